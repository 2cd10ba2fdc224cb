/*
 * Band-width variant of the single-group band parameters. It inherits the settings, serialization
 * and command building, sets its own indicator type in both constructors, and overrides copy,
 * equality and the display text.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_BBandWidth extends TAParam_BBandOneGroupBase {
    public TAParam_BBandWidth() {
        super();
        m_TAType = TechnicalIndicator.BBandWidth;
    }

    public TAParam_BBandWidth(final TAParam_BBandWidth param_) {
        super(param_);
        // The base copy constructor does not copy the type, so it is set here again.
        m_TAType = TechnicalIndicator.BBandWidth;
    }



    @Override
    public TAParam copy() {
        return  new TAParam_BBandWidth(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Anything that is not this class is rejected before the four shared settings are compared
        // in the base class.
        if (!(obj instanceof TAParam_BBandWidth)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    protected String composeDisplayString(final String TAText_) {
        // With the defaults and key "K" this gives "K (20,2.00,2.00,3)".
        final String bboll = "%s (%d,%.2f,%.2f,%d)";
        return String.format(bboll, TAText_, m_period, m_upPercent, m_downPercent, m_maFreq);
    }
}
