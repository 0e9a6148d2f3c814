/*
 * Provides a base screen that reads keyed-in scanner input, passes it to subclass hooks to parse
 * and register, and tracks a three-state Default, Processing and Error machine. Input is accepted
 * only in Default. onRegisterTag moves to Processing, and the subclass ends a run by calling
 * handleProcessingResult or showError. An error stays until its alert is dismissed, and then the
 * state returns to Default. Each state change tells the EventListener and redraws, so a hosting
 * dialog can lock cancellation while the scanner is busy.
 */
package com.velmeren.UI.Shared.Tag;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velmeren.R;
import com.velmeren.UI.Shared.Components.ICAlertDialog;
import com.velmeren.UI.Shared.Components.KeyInputReadyFrameLayout;
import com.velmeren.isskit.UI.Components.Navigation.ICFragment;

public abstract class TagScannerFragment extends ICFragment implements KeyInputReadyFrameLayout.KeyInputListener {
    protected ImageView mImageView;
    private ProgressBar mProgressBar;
    protected TextView mScannerDescrTextView;
    private KeyInputReadyFrameLayout mKeyInputReadyLayout;

    /**
     * Default accepts scans. Processing covers the time from input until a result arrives. Error
     * lasts while an error alert is open.
     */
    private enum State {
        Default,
        Processing,
        Error
    }

    private State mState = State.Default;
    /**
     * The listener is told before this fragment's own view is refreshed. The listener set on the
     * fragment is expected to be this class's EventListener, because it is cast to that type.
     */
    private void setState(State state) {
        mState = state;
        if (getListener() != null) {
            ((EventListener) getListener()).onStateChanged();
        }
        invalidateView();
    }

    public boolean isDefaultState() {
        return mState == State.Default;
    }

    public TagScannerFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_scanner, container, false);

        mImageView = view.findViewById(R.id.image_view);
        mProgressBar = view.findViewById(R.id.progress_view);
        mScannerDescrTextView = view.findViewById(R.id.scanner_descr_text_view);
        mKeyInputReadyLayout = view.findViewById(R.id.key_input_layout);
        mKeyInputReadyLayout.setKeyInputListener(this);

        // Applies the starting Default state, with the image shown and the progress bar hidden.
        invalidateView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key input is handled only while the fragment is resumed. onPause turns it off again.
        mKeyInputReadyLayout.setHandleKeyEvents(true);
        // Focus is needed so the scanner's key events reach this layout.
        mKeyInputReadyLayout.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        mKeyInputReadyLayout.setHandleKeyEvents(false);
    }

    /**
     * The progress bar shows in both Processing and Error; only Default shows the image.
     */
    protected void invalidateView() {
        boolean isDefaultState = isDefaultState();
        mImageView.setVisibility(isDefaultState ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(isDefaultState ? View.GONE : View.VISIBLE);
    }

    protected abstract String parseScannedData(String tagCode);
    protected abstract void processingScannedData(String tagCode);

    private void onRegisterTag(String tagCode) {
        setState(State.Processing);
        // Whitespace around the scanned text is removed before parsing, so a trailing newline from
        // the scanner does not become part of the code.
        final String fixedTagCode = tagCode.trim();

        String id = parseScannedData(fixedTagCode);
        // An empty or null result stops the run here. The subclass is expected to have called
        // showError already, which moves the state on from Processing.
        if (TextUtils.isEmpty(id)) return;

        processingScannedData(id);
    }

    protected void handleProcessingResult(boolean success, String message, String tag) {
        if (success) {
            // The state goes back to Default before the toast and the listener callback, so a
            // hosting dialog becomes cancelable again first.
            setState(State.Default);
            ICAlertDialog.toastMessage(R.string.tag_registered);
            if (getListener() != null) {
                ((EventListener) getListener()).onTagRegistered(tag);
            }
        } else {
            showError(message);
        }
    }

    protected void showError(String message) {
        // Error blocks new scans until the alert is dismissed, and the dismiss handler then
        // restores Default.
        setState(State.Error);
        AlertDialog dialog = ICAlertDialog.error(message, R.string.app_general_ok);
        dialog.setOnDismissListener(dialogInterface -> setState(State.Default));
    }

    // region KeyInputListener
    @Override
    public boolean onKeyEvent(KeyEvent keyEvent, String scannedData) {
        // Returns false for every raw key event; only completed input in onKeyInputCompleted is
        // acted on.
        return false;
    }

    @Override
    public void onKeyInputCompleted(String scannedData) {
        // Scans that arrive while a previous one is processing or an error is shown are dropped,
        // so one tag is never submitted twice at once.
        if (mState != State.Default) return;
        onRegisterTag(scannedData);
    }
    // endregion

    public interface EventListener extends ICFragment.EventListener {
        /**
         * Receives the tag code that was processed successfully.
         */
        void onTagRegistered(String code);
        /**
         * Called on every state transition, including the return to Default.
         */
        void onStateChanged();
    }

}
