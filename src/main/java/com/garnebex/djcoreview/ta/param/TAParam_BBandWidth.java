/*
 * Provides the band-width variant of the one-group band settings: it reuses every field and
 * command of the base, only fixes the indicator type, and keeps copies and comparisons within this
 * subclass.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

@SuppressWarnings("unused")
public class TAParam_BBandWidth extends TAParam_BBandOneGroupBase{

    public TAParam_BBandWidth() {
        super();
        m_TAType = TechnicalIndicator.BBandWidth;
    }

    public TAParam_BBandWidth(TAParam_BBandWidth para) {
        super(para);
        m_TAType = TechnicalIndicator.BBandWidth;
    }

    @Override
    public TAParam copy() {
        return new TAParam_BBandWidth(this);
    }

    @Override
    public boolean equals(Object another) {
        if ((another instanceof TAParam_BBandWidth) == false)
            return false;
        else
            return super.equals(another);
    }
}
