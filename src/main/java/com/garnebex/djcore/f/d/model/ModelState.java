/*
 * Snapshot of a model's range, anchor, init and ref mode, which ModelConfig.loadFrom reads; init
 * defaults to Dirty and refMode to null.
 */
package com.garnebex.djcore.f.d.model;

public class ModelState {
    public ModelConfig.RefMode refMode;
    public int start;
    public int end;
    public boolean fixStart;
    public boolean fixEnd;
    public boolean enableAnchor;
    public int anchor;
    public ModelConfig.InitMode init;

    /**
     * Default is Dirty
     */
    public ModelState() {
        init = ModelConfig.InitMode.Dirty;
    }
}
