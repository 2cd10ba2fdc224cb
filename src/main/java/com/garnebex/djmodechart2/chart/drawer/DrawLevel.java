/*
 * Gives each drawing layer an integer order, from Background at 0 up to LookupPrice at 6, with
 * None and All at the int extremes, and maps an integer back to its layer.
 */
package com.garnebex.djmodechart2.chart.drawer;

import java.util.HashMap;

/**
 * @class DrawLevel
 * @brief 繪圖的層級
 */
public enum DrawLevel {
    None(Integer.MIN_VALUE),

    Background(0),
    FrameBackground(1),
    Grid(2),
    Data(3),
    HighLow(4),
    Coordinate(5),
    LookupPrice(6),

    All(Integer.MAX_VALUE);

    /**
     * Looks the layer up in the static table; any integer with no layer, such as 7, yields null.
     */
    public static DrawLevel fromLevel(int level) {
        return hmLevel.get(level);
    }

    /**
     * Filled once, at class load, by the static block below.
     */
    private static HashMap<Integer, DrawLevel> hmLevel = new HashMap<Integer, DrawLevel>();
    static {
        for (DrawLevel l : DrawLevel.values()) {
            hmLevel.put(l.getLevel(), l);
        }
    }

    private int m_nLevel;

    DrawLevel(int nLevel) { m_nLevel = nLevel; }

    public int getLevel() { return m_nLevel; }
}
