/*
 * Intercepts key-down events while handling is on, appending each key's Unicode character to a
 * buffer and passing the event and buffer to the listener; Enter hands the collected text over and
 * clears the buffer. Key-ups, and all keys while handling is off, pass through untouched. A
 * listener must be set before handling is turned on.
 */
package com.velmeren.UI.Shared.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Collects typed keys (a scanner acting as a keyboard) until Enter, while key events are handled.
 */
public class KeyInputReadyFrameLayout extends FrameLayout {
    public interface KeyInputListener {
        /**
         * Each key pressed, with the input collected so far; true consumes the key.
         */
        boolean onKeyEvent(KeyEvent keyEvent, String scannedData);
        void onKeyInputCompleted(String scannedData);
    }

    private final StringBuilder mInput = new StringBuilder();
    private KeyInputListener mListener;
    private boolean mHandleKeyEvents;

    public KeyInputReadyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyInputListener(KeyInputListener listener) {
        mListener = listener;
    }

    public void setHandleKeyEvents(boolean handleKeyEvents) {
        mHandleKeyEvents = handleKeyEvents;
        // Turning handling on or off drops any half-collected input.
        mInput.setLength(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mHandleKeyEvents || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            String input = mInput.toString();
            mInput.setLength(0);
            mListener.onKeyInputCompleted(input);
            return true;
        }
        int character = event.getUnicodeChar();
        // Keys with no character, such as shift alone, add nothing, e.g. scanning "A1" then Enter
        // delivers "A1".
        if (character != 0) {
            mInput.append((char) character);
        }
        return mListener.onKeyEvent(event, mInput.toString()) || super.dispatchKeyEvent(event);
    }
}
