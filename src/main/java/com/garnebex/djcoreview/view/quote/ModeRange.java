/*
 * Holds a start int, an end int and a RefMode, set once in the constructor; with no setters, they
 * can only be read back through the three getters.
 */
package com.garnebex.djcoreview.view.quote;

import com.garnebex.djcore.f.d.model.ModelConfig.RefMode;

public class ModeRange {
    private int m_Start;
    private int m_End;
    private RefMode m_Mode;

    public ModeRange(int argStart, int argEnd, RefMode argMode) {
        this.m_Start = argStart;
        this.m_End = argEnd;
        this.m_Mode = argMode;
    }

    public int getStart() {
        return m_Start;
    }

    public int getEnd() {
        return m_End;
    }

    public RefMode getMode() {
        return m_Mode;
    }

}
