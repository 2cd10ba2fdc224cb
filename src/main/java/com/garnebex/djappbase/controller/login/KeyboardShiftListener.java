/*
 * Receives a vertical distance: positive to shift, negative to undo it.
 */
package com.garnebex.djappbase.controller.login;

public interface KeyboardShiftListener {

    void shiftBy(int dist);
}
