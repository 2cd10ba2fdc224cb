/*
 * Builds a chain of steps as linked nodes, each pointing back to its parent. then stores a step on
 * the current node and returns a new child node, which is also the callback that step reports to.
 * When a node's emit is called, it clears the parent's running flag and runs its own step with the
 * child as callback, so output moves forward node by node. start on any node climbs to the root
 * that create built, and the root runs the first step.
 */
package com.garnebex.djcoreview.procedure;

public class ChainedProcedure<Input> implements Procedure<Input>, Callback<Input> {
    private ChainedProcedure mParentProcedure;
    private Step<Input ,?> mStep;
    private Callback mController;
    protected boolean mIsRunning;

    public ChainedProcedure() {

    }

    public static <FirstInput, FirstOutput> Procedure<FirstOutput> create(final FirstInput input, final Step<FirstInput, FirstOutput> step) {
        ChainedProcedure uiProcedure = new ChainedProcedure();
        uiProcedure.setParent(new ChainedProcedure() {
            @Override
            public Procedure start() {
                mIsRunning = true;
                // The first step reports into uiProcedure, whose emit runs the step attached by
                // the first then.
                step.execute(input, uiProcedure);
                return this;
            }

            @Override
            public boolean isRunning() {
                return mIsRunning;
            }
        });
        return uiProcedure;
    }

    public void setParent(ChainedProcedure parent) {
        mParentProcedure = parent;
    }

    public void setRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    @Override
    public boolean isRunning() {
        // A node that is not running itself defers to its parent, so a later node reports running
        // while an earlier step is still waiting to emit.
        return !mIsRunning && mParentProcedure != null ? mParentProcedure.isRunning() : mIsRunning;
    }

    @Override
    public <Output> Procedure<Output> then(Step<Input, Output> step) {
        // A second call on the same node replaces both the step and the child it reports to.
        mStep = step;
        ChainedProcedure<Output> procedure = new ChainedProcedure<Output>();
        procedure.setParent(this);
        mController = procedure;
        return procedure;
    }

    @Override
    public void emit(Input input) {
        if (mParentProcedure != null)
            mParentProcedure.setRunning(false);
        // The last node has no step, so emitting into it ends the chain.
        if (mStep != null) {
            mIsRunning = true;
            mStep.execute(input, mController);
        }
    }

    @Override
    public Procedure start() {
        // Calls are passed upward until they reach the root from create, which has no parent and
        // overrides start.
        if (null != mParentProcedure) {
            mParentProcedure.start();
        }
        return this;
    }
}
