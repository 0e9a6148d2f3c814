package com.velmeren.UI.Shared.Components;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyInputReadyFrameLayoutTest {
    @Test
    public void collectsKeysUntilEnterOnlyWhileHandling() {
        List<String> seen = new ArrayList<>();
        KeyInputReadyFrameLayout layout = new KeyInputReadyFrameLayout(RuntimeEnvironment.getApplication(), null);
        layout.setKeyInputListener(new KeyInputReadyFrameLayout.KeyInputListener() {
            @Override
            public boolean onKeyEvent(KeyEvent keyEvent, String scannedData) {
                seen.add(scannedData);
                return false;
            }

            @Override
            public void onKeyInputCompleted(String scannedData) {
                seen.add("done " + scannedData);
            }
        });

        press(layout, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_ENTER);
        layout.setHandleKeyEvents(true);
        press(layout, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of("a", "a7", "done a7", "b", "done b"), seen);
    }

    private static void press(KeyInputReadyFrameLayout layout, int... keyCodes) {
        for (int keyCode : keyCodes) {
            layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }
}
