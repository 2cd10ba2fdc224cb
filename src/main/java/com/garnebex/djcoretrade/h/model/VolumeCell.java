/*
 * A ValueCell whose state is a VolumeTrend, read back by TickRow.getUpDownState.
 */
package com.garnebex.djcoretrade.h.model;

/**
 * 组合TickRow 成交量的那一个轴
 */
public class VolumeCell extends ValueCell {
    public VolumeCell(String value, VolumeTrend f) {
        super(value, f);
    }

}
