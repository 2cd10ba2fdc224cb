/*
 * A ValueCell whose state is a PriceTrend, as TickRow.getFeature expects.
 */
package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcoretrade.calculate.PriceTrend;

/**
 * 组合TickRow的每一格一般数据
 */
public class TextCell extends ValueCell {
    public TextCell(String value, PriceTrend f) {
        super(value, f);
    }

}
