/*
 * Keeps one static callback reference, which clearCallback resets to null.
 */
package com.garnebex.djmodesearch.warning;

public class SearchCallbackHolder {

    public interface CallbackListener {

    }

    protected static CallbackListener mCallback = null;

    public static void clearCallback() {
        mCallback = null;
    }

}
