/*
 * Enum of chart frequencies, each with an integer code that fromValue resolves through an
 * IdItemMap. TICK reuses Min's code and Max reuses IncEmergingYear's, so codes are not unique. The
 * static helpers convert between the six minute frequencies and minute counts, and map daily,
 * weekly and monthly types to their IncEmerging counterparts.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum FreqType implements VersionedItem {
    /**
     * An enum constant can read only constants declared before it, because later ones are still
     * null while it is built; TICK therefore gets 1 and Max gets 22.
     */
    Min(1), TICK(Min.getVersionCode()), MIN_1(2), MIN_5(3), MIN_10(4),
    MIN_15(5), MIN_30(6), MIN_60(7), D(8), W(9),
    M(10), ADJ_D(11), ADJ_W(12), ADJ_M(13), Quarter(14),
    HalfYear(15), Year(16),
    IncEmergingD(17), IncEmergingW(18), IncEmergingM(19),
    IncEmergingQuarter(20), IncEmergingHalfYear(21), IncEmergingYear(22),
    Max(IncEmergingYear.getVersionCode())
    ;

    static IdItemMap<FreqType> BY_VALUE_MAP = new IdItemMap<>(FreqType.values());
    private int value = 0;

    private FreqType(int value) {
        this.value = value;
    }

    @Override
    public int getVersionCode() {
        return value;
    }

    /**
     * Every non-minute type, such as D or TICK, falls to the default and reports 1, the same as
     * MIN_1; a null argument makes the switch throw NullPointerException.
     */
    public static int getMinutes(FreqType freqType) {
        switch(freqType) {
            case MIN_1:
                return 1;

            case MIN_5:
                return 5;

            case MIN_10:
                return 10;

            case MIN_15:
                return 15;

            case MIN_30:
                return 30;

            case MIN_60:
                return 60;

            default:
                return 1;
        }
    }


    /**
     * Unlisted counts such as 2 or 45 fall back to MIN_1, so fromMinutes(getMinutes(f)) returns f
     * only for the six MIN_ types.
     */
    public static FreqType fromMinutes(int minutes) {
        switch(minutes) {
            case 1:
                return MIN_1;

            case 5:
                return MIN_5;

            case 10:
                return MIN_10;

            case 15:
                return MIN_15;

            case 30:
                return MIN_30;

            case 60:
                return MIN_60;

            default:
                return MIN_1;
        }
    }

    /**
     * Only D, W and M are mapped; any other type, including ADJ_D or an IncEmerging one, comes
     * back unchanged.
     */
    public static FreqType toIncEmerging(FreqType freqType) {
        if (freqType==FreqType.D) {
            freqType = FreqType.IncEmergingD;
        } else if (freqType==FreqType.W) {
            freqType = FreqType.IncEmergingW;
        } else if (freqType==FreqType.M) {
            freqType = FreqType.IncEmergingM;
        }

        return freqType;
    }

    public int getValue() {
        return getVersionCode();
    }

    /** The type with this value, or null; a shared value gives the later type. */
    public static FreqType fromValue(int value) {
        return BY_VALUE_MAP.get(value);
    }
}
