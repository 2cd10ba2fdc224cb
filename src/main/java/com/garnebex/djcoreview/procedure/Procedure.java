/*
 * A chain of steps: then appends one step, and start runs the chain.
 */
package com.garnebex.djcoreview.procedure;

public interface Procedure<Input> {
    public Procedure start();

    public <Output> Procedure<Output> then(Step<Input,Output> step);

    public boolean isRunning();
}
