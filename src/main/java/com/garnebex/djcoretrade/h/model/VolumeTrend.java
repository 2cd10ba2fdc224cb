/*
 * Up, down and even volume states for cells, each carrying two numbers.
 */
package com.garnebex.djcoretrade.h.model;

import com.garnebex.djcore.theme.IntegerProvider;

public enum VolumeTrend implements IntegerProvider {
    VolumeUp(2, 8), VolumeDown(3, 7), VolumeEven(1, 6);

    int m_updown;
    int m_color;

    VolumeTrend(int updown, int color) {
        m_updown = updown;
        m_color = color;
    }

    /**
     * Reports the second number, so VolumeUp yields 8.
     */
    @Override
    public int getValue() {
        return m_color;
    }
}
