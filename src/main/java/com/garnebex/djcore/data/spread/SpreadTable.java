package com.garnebex.djcore.data.spread;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tick-size tables of all market types, by type.
 */
public class SpreadTable {
    private final Map<Integer, Spread> mSpreads = new ConcurrentHashMap<>();

    public void put(Spread spread) {
        mSpreads.put(spread.getType(), spread);
    }

    /**
     * The table of type; a type the table does not hold gets a single band of one unit in the
     * last of precision decimals.
     */
    public Spread getSpread(int type, int precision) {
        Spread spread = mSpreads.get(type);
        if (spread != null) {
            return spread;
        }
        int scale = Math.max(0, precision);
        double step = BigDecimal.ONE.movePointLeft(scale).doubleValue();
        return new Spread(type, scale,
                Collections.singletonList(new Spread.Band(-Double.MAX_VALUE, Double.MAX_VALUE, step)));
    }

    public int count() {
        return mSpreads.size();
    }
}
