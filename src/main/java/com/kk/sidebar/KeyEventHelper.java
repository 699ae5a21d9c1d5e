package com.kk.sidebar;

import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;

public final class KeyEventHelper {

    /**
     * The handler must not be null. Both runnables run on its thread, the second no sooner than 20
     * ms after posting.
     */
    public static void simulateKeyPress(Handler handler) {
        long now = SystemClock.uptimeMillis();
        // builds a back key event and turns it into a key up; the result is not dispatched
        KeyEvent keys = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK,
                0, 0, -1, 0, 72, 1);
        KeyEvent.changeAction(keys, KeyEvent.ACTION_UP);

        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 20L);
    }
}
