/*
 * Listener for key presses and releases, each returning a boolean for the event.
 */
package com.garnebex.djcore.base.callbacks;

import android.view.KeyEvent;

public interface KeyEventListener {
    public boolean onKeyDown(int keyCode, KeyEvent event);
    public boolean onKeyUp(int keyCode, KeyEvent event);
}
