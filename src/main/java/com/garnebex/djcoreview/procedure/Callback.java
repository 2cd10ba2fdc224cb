/*
 * Receives a step's result; emit hands the value to the next stage.
 */
package com.garnebex.djcoreview.procedure;

public interface  Callback<Output> {
    public void emit(Output o);
}
