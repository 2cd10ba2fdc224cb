/*
 * Callback that receives submitted input as strings; EditTextDialog passes its field text as one
 * argument.
 */
package com.garnebex.djcoreview.widget.dialog3;

public interface InputValueCallback {
    void onInputSubmitted(String... args);
}
