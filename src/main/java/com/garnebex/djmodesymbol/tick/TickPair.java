/*
 * Pairs two Integers for the tick list. The first value tells appended history apart from new
 * ticks, and the second is the row count.
 */
package com.garnebex.djmodesymbol.tick;

import com.garnebex.djcore.util.Pair2;

/**
 * 儲存成交明細起始時間與目前筆數的資料
 */
public class TickPair extends Pair2<Integer, Integer> {
    /**
     * 建構式
     */
    public TickPair() {
        // The default (0, 0) is what applyDataUpdate treats as an empty list.
        super(0, 0);
    }

    public TickPair(Integer dataValue, Integer sizeValue) {
        super(dataValue, sizeValue);
    }

    /**
     * Unboxes the row count, so a null second value throws.
     */
    public int getSecondValue() {
        return second.intValue();
    }

    @Override
    public String toString() {
        String result = "DJSymbolTickPair";
        result += "(";
        result += first;
        result += ", ";
        result += second;
        result += ")";
        return result;
    }
}
