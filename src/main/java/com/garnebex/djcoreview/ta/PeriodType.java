/*
 * Maps integer period codes to FreqType values and back, and classifies codes as minute-based or
 * adjusted. Codes 1 to 12 are ordered so that both checks are simple range tests.
 */
package com.garnebex.djcoreview.ta;

import com.garnebex.djcore.data.model.FreqType;

public class PeriodType {
    public static final int None = 0;
    public static final int Min_1 = 1;
    public static final int Min_5 = 2;
    public static final int Min_10 = 3;
    public static final int Min_15 = 4;
    public static final int Min_30 = 5;
    public static final int Min_60 = 6;
    public static final int Day = 7;
    public static final int Week = 8;
    public static final int Month = 9;
    public static final int AdjDay = 10;
    public static final int AdjWeek = 11;
    public static final int AdjMonth = 12;
    /**
     * One past the last period code.
     */
    public static final int FREQMAX = 13;

    public static FreqType toPeriod(int value) {
        switch (value) {
            case Min_1:
                return FreqType.MIN_1;
            case Min_5:
                return FreqType.MIN_5;
            case Min_10:
                return FreqType.MIN_10;
            case Min_15:
                return FreqType.MIN_15;
            case Min_30:
                return FreqType.MIN_30;
            case Min_60:
                return FreqType.MIN_60;
            case Day:
                return FreqType.D;
            case Week:
                return FreqType.W;
            case Month:
                return FreqType.M;
            case AdjDay:
                return FreqType.ADJ_D;
            case AdjWeek:
                return FreqType.ADJ_W;
            case AdjMonth:
                return FreqType.ADJ_M;

            // Any other code, including None and FREQMAX, maps to FreqType.Min. Min has no case in
            // toCode, so the round trip comes back as 0 (None).
            default:
                return FreqType.Min;
        }
    }

    public static  int toCode(FreqType value){
        // Switching on a null FreqType throws NullPointerException; values that are not listed
        // return 0, the None code.
        switch(value){
            case MIN_1:
                return Min_1;
            case MIN_5:
                return Min_5;
            case MIN_10:
                return Min_10;
            case MIN_15:
                return Min_15;
            case MIN_30:
                return Min_30;
            case MIN_60:
                return Min_60;
            case D:
                return Day;
            case W:
                return Week;
            case M:
                return Month;
            case ADJ_D:
                return AdjDay;
            case ADJ_W:
                return AdjWeek;
            case ADJ_M:
                return AdjMonth;

            default:
                return 0;
        }
    }

    public static boolean isMinutePeriod(int freqType) {
        // Relies on codes 1 to 6 being the minute periods. For example, 5 (Min_30) is true and 7
        // (Day) is false.
        return (freqType >= Min_1 && freqType <= Min_60);
    }

    public static boolean isAdjustedPeriod(int freqType) {
        // Codes 10 to 12 are the adjusted day, week and month periods, so 9 (Month) is false.
        return (freqType >= AdjDay && freqType <= AdjMonth);
    }

}
