/*
 * Parameters for the %B indicator. It reuses the parent's one-group band fields, sets its own
 * defaults (period 20, up and down 2, MA 10) and tags itself with the PercentB type.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.data.model.TechnicalIndicator;

public class TAParam_PercentB extends TAParam_BBandOneGroupBase {

    public TAParam_PercentB() {
        m_period = 20;
        m_upPercent = 2;
        m_downPercent = 2;
        m_maFreq = 10;
        m_TAType = TechnicalIndicator.PercentB;
    }

    public TAParam_PercentB(TAParam_PercentB org) {
        super(org);
        // Set again after super(org) so that a copy carries the PercentB type.
        m_TAType = TechnicalIndicator.PercentB;
    }

    @Override
    public TAParam copy() {
        return new TAParam_PercentB(this);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof TAParam_PercentB)) {
            return false;
        }
        return super.equals(obj);
    }
}
