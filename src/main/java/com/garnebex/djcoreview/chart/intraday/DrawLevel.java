/*
 * Gives the chart drawing layers ordered integer values, and fromValue maps an integer back to its
 * constant through a map filled once when the class loads.
 */
package com.garnebex.djcoreview.chart.intraday;

import java.util.HashMap;

public enum DrawLevel {
    /**
     * None and All take Integer.MIN_VALUE and Integer.MAX_VALUE, which bracket the ordered layers
     * 0 to 6.
     */
    None(0x80000000),
    Background(0),
    FrameBackground(1),
    Grid(2),
    Data(3),
    HighLow(4),
    Coordinate(5),
    LookupPrice(6),
    All(0x7fffffff);

    /**
     * Returns null for any integer that matches no constant.
     */
    public static DrawLevel fromValue(int levelValue) {
        return hmLevel.get(levelValue);
    }

    private static HashMap<Integer, DrawLevel> hmLevel = new HashMap<>();
    static {
        for (DrawLevel drawLevel : DrawLevel.values()) {
            hmLevel.put(drawLevel.getValue(), drawLevel);
        }
    }

    private DrawLevel(int level) { m_nLevel = level; }

    public int getValue() { return m_nLevel; }

    private int m_nLevel;
}
