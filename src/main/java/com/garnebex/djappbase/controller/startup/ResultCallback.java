package com.garnebex.djappbase.controller.startup;

/**
 * Callback interface for receiving a raw string result.
 */

public interface ResultCallback {

    /**
     * Receives the raw string result and processes it.
     * @param result
     */

    public void onResult2(String result);

}
