/*
 * Abstract base for one indicator's parameter set, with an on/off flag, a string-array round trip
 * through fromValues and toValues, per-line count, mapping and enable queries, and copy and
 * equality. buildCommand starts from the text that TAParamEnableText.getEnableText(this) produces.
 * Subclasses add "&key=value" pairs to it only while enabled. The drawing order is built lazily
 * and cached in one field shared by both sequence getters. printUserLog sends the subclass's
 * display string to UserLogDispatcher.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public abstract class TAParam {
    private boolean m_enable = false;
    public static final int InvalidLineNum = -1;
    public int m_TAFreq = 7;
    public enum UIPattern {
        Pattern1,Pattern2,Pattern3
    }

    public TAParam() { }

    public boolean isEnable() {
        return m_enable;
    }
    public void enable() {
        this.m_enable = true;
    }
    public void disable() {
        this.m_enable = false;
    }

    /**
     *
     * @return build a command of a TA (設定TA)
     */
    public String buildCommand() {
        return TAParamEnableText.getEnableText(this);
    }

    public abstract boolean fromValues(final Object[] args_);

    public abstract Object[] toValues();

    public abstract int getLineCount();

    public abstract int getLineMappingIndex(int SrcIndex_);

    public abstract boolean isLineEnable(int lineIndex_);

    @Override
    public abstract boolean equals(Object obj);

    private int[] drawSequence = null;

    public abstract TechnicalIndicator getTAType();

    public abstract TAParam copy();

    /**
     *
     * @return 預設依line順序繪製 (0..getLineCount()-1)
     */
    public int[] getDrawingSequence() {
        // On the first call this builds the identity order for the current getLineCount(), for
        // example {0,1,2} for three lines, and caches it. Later changes to the line count are not
        // reflected.
        if (drawSequence == null) {

            drawSequence = new int[getLineCount()];

            for (int i=0; i<getLineCount(); i++) {
                drawSequence[i] = i;
            }
        }

        return drawSequence ;
    }

    /**
     * Returns the same cached array as getDrawingSequence, so whichever getter runs first builds
     * it, and a change to one result is seen through the other.
     */
    public int[] getDrawingLookupSequence() {
        if (drawSequence == null) {

            drawSequence = new int[getLineCount()];

            for (int i=0; i<getLineCount(); i++) {
                drawSequence[i] = i;
            }
        }

        return drawSequence;
    }

    /**
     * This hook returns the key unchanged; subclasses override it to append their settings.
     */
    protected String composeDisplayString(final String TAText_) {
        return TAText_;
    }

    public void printUserLog(final int startLine_, final String key_) {

        String eventName = composeDisplayString(key_);

        // The third argument is always passed as null.
        UserLogDispatcher.logEventWithDetails(this, startLine_, null, eventName);
    }

    public boolean IsParamValid() {
        return true;
    }


}
