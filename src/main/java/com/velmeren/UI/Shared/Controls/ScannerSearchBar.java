/*
 * Lays out a weighted search field beside a camera button, forwards every text change to the
 * listener, and sends the field's text as scanner input when Enter is pressed. A key listener
 * marks whether the latest non-Enter key came from the input device named in Settings.
 * shouldLoadSearchResults exposes that mark so the listener can skip searching on scanner
 * keystrokes. The camera button and Enter call the listener without a null check, so it must be
 * set before either is used.
 */
package com.velmeren.UI.Shared.Controls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmeren.Helpers.Settings;
import com.velmeren.R;

/**
 * A search field that also takes scans (Enter ends one) and a button that reads a barcode with
 * the camera. Keys typed by the registered key-event scanner device do not search as they arrive.
 */
public class ScannerSearchBar extends LinearLayout {
    /**
     * The Settings key holding the input device name of the key-event scanner.
     */
    public static final String KEY_EVENT_SCANNER_DEVICE = "KES_DEVICE";

    public interface ScannerSearchBarListener {
        void onSearchQueryChanged(String query);

        void processScannerInput(String scanData, boolean allowSearchingOnServer, boolean longPressed);

        boolean getBarcodeFromCamera();
    }

    private final EditText mSearchEditText;
    private ScannerSearchBarListener mListener;
    private String mScannerDeviceName;
    /**
     * True while the keys arriving come from the scanner device; cleared when Enter finishes a
     * scan.
     */
    private boolean mScanning;

    public ScannerSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchEditText = new EditText(context);
        mSearchEditText.setId(R.id.search_edit_text);
        mSearchEditText.setSingleLine();
        mSearchEditText.setHint(R.string.scanner_search_hint);
        // Width 0 with weight 1 lets the field take all the width the camera button leaves.
        addView(mSearchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageButton cameraButton = new ImageButton(context);
        cameraButton.setId(R.id.camera_button);
        cameraButton.setImageResource(android.R.drawable.ic_menu_camera);
        cameraButton.setOnClickListener(v -> mListener.getBarcodeFromCamera());
        addView(cameraButton);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onSearchQueryChanged(s.toString());
                }
            }
        });
        mSearchEditText.setOnKeyListener((v, keyCode, event) -> {
            InputDevice device = event.getDevice();
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                // A view's key listener runs before the field handles the key, so the mark is set
                // before the resulting text change reaches onSearchQueryChanged. With no device
                // name stored, equals(null) is false and no key counts as scanned.
                mScanning = device != null && device.getName().equals(mScannerDeviceName);
            }
            // Returning false lets the key still reach the field, so scanned characters are typed
            // as usual.
            return false;
        });
        // Hardware Enter reports both its down and up events here.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // A null event is a soft-keyboard action. Of the hardware pair only the down event
            // passes, so each Enter processes the text once, and returning true consumes both
            // events.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                // Cleared first so that later typing is searched again.
                mScanning = false;
                mListener.processScannerInput(mSearchEditText.getText().toString(), true, false);
            }
            return true;
        });
        initializeKeyEventScanner();
    }

    public void setScannerSearchBarListener(ScannerSearchBarListener listener) {
        mListener = listener;
    }

    public void initializeKeyEventScanner() {
        // Read at construction; call again after the setting changes so that a newly chosen device
        // takes effect.
        mScannerDeviceName = Settings.getString(KEY_EVENT_SCANNER_DEVICE);
    }

    public boolean shouldLoadSearchResults() {
        return !mScanning;
    }

    public TextView getSearchTextView() {
        return mSearchEditText;
    }

    public void setText(String text) {
        mSearchEditText.setText(text);
    }

    public void clear() {
        setText("");
    }

    public void focusOnSearch(boolean focus) {
        if (focus) {
            mSearchEditText.requestFocus();
        } else {
            mSearchEditText.clearFocus();
        }
    }

    /**
     * Waits for the screen to settle, e.g. a closing dialog giving the focus back.
     */
    public void focusOnSearchWithDelay() {
        // Runs 300 ms after posting, on this view's handler.
        postDelayed(() -> focusOnSearch(true), 300);
    }
}
