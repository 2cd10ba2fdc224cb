/*
 * Receives a finished PvhTask; PvhTask.run() passes itself to onResult when a callback is set.
 */
package com.garnebex.djmodesymbol.pvh.calc;

public interface PvhCallback {
    public void onResult(PvhTask task);
}
