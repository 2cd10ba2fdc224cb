/*
 * One unit of work: it takes an input and reports its result through a callback.
 */
package com.garnebex.djcoreview.procedure;

public interface Step<Input,Output> {
    public void execute(Input input, Callback<Output> callback);
}
