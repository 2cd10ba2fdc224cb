/*
 * Callback that receives a single String result through onResult.
 */
package com.garnebex.djcoreview.view.c;

public interface StringCallback {
    void onResult(String value);
}
