/*
 * Holds the settings of one model reference (type, range bounds, anchor, init and ref mode) with
 * defaults of SOLO, ACTIVE and Dirty. loadFrom takes the range, anchor, init and ref mode from a
 * ModelState and leaves name, mid and type as they were.
 */
package com.garnebex.djcore.f.d.model;

import com.garnebex.djcore.f.d.schema.ModelType;

public class ModelConfig {
    public String modelName;
    public int mid;
    public ModelType modelType;
    public int start;
    public int end;
    public boolean fixStart;
    public boolean fixEnd;
    public boolean enableAnchor;
    public int anchor;
    public InitMode init;
    public RefMode refMode;

    public ModelConfig() {
        modelType = ModelType.SOLO;
        refMode = RefMode.ACTIVE;
        init = InitMode.Dirty;
    }
    /**
     * Copies every setting except modelName, which stays null.
     */
    public ModelConfig(ModelConfig other) {
        modelType = other.modelType;
        mid = other.mid;
        refMode = other.refMode;
        init = other.init;
        start = other.start;
        end = other.end;
        fixStart = other.fixStart;
        fixEnd = other.fixEnd;
        enableAnchor = other.enableAnchor;
        anchor = other.anchor;
    }

    /**
     * Load state from model state.
     * @param state state
     */
    public void loadFrom(ModelState state) {
        refMode = state.refMode;
        start = state.start;
        end = state.end;
        fixStart = state.fixStart;
        fixEnd = state.fixEnd;
        enableAnchor = state.enableAnchor;
        anchor = state.anchor;
        init = state.init;
    }

    public enum RefMode {
        /**
         * toString gives the one-letter form, A or P, rather than the constant name.
         */
        ACTIVE("A"),
        PAUSE("P");

        private String m_fieldValue;

        RefMode(String fieldValue) {
            m_fieldValue = fieldValue;
        }

        @Override
        public String toString() {
            return m_fieldValue;
        }
    }

    public enum InitMode {
        /**
         * getCode gives 0, 1 or 2 in declaration order.
         */
        Dirty(0),
        All(1),
        None(2);

        private int m_nCode;

        InitMode(int nCode) {
            m_nCode = nCode;
        }

        public int getCode() {
            return m_nCode;
        }
    }
}
