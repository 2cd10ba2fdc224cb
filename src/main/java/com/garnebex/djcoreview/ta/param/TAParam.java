package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public abstract class TAParam {
    public static final int InvalidLineNum = -1;
    private boolean m_enable = false;

    public int m_TAFreq = 7;
    private int []drawSequence;
    public enum UIPattern {
        Pattern1,
        Pattern2,
        Pattern3
    }
    abstract public boolean fromValues(Object[] values);
    abstract public Object[] toValues();

    public abstract TAParam copy();
    public abstract boolean equals(Object another);

    public boolean isEnable() { return m_enable; }
    public void enable() { m_enable = true; }
    public void disable() { m_enable = false; }

    public abstract TechnicalIndicator getTAType();
    public String buildCommand() {
        return ParamDescriber.describeEnable(this);
    }

    abstract public int getLineCount();
    abstract public boolean isLineEnable(int lineIndex);

    /**
     * Maps a line index from definition order to the index used when drawing.
     * @param lineIndex : index to be mapped
     * @return mapped index
     */
    abstract public int getLineMappingIndex(int lineIndex);

    /**
     * Order in which the lines are drawn; identity order unless overridden.
     * @return array of line indexes in drawing order
     */
    public int[] getDrawingSequence() {
        // Built lazily on first call and cached, so the length is fixed by getLineCount() at that
        // moment. Callers share the same array, so writing into it changes the order for every
        // later call.
        if (drawSequence == null) {
            drawSequence = new int[getLineCount()];

            for (int idx = 0; idx < getLineCount(); idx++)
                drawSequence[idx] = idx;
        }

        return drawSequence;
    }

    /**
     * Shares the cached array with getDrawingSequence(), so both always return the same identity
     * order unless a subclass overrides them.
     */
    public int[] getDrawingLookupSequence() {
        if (drawSequence == null) {
            drawSequence = new int[getLineCount()];

            for (int idx = 0; idx < getLineCount(); idx++)
                drawSequence[idx] = idx;
        }

        return drawSequence;
    }

    /**
     * Base rule accepts any parameter set; subclasses may narrow it.
     */
    public boolean IsParamValid() {
        return true;
    }

}
