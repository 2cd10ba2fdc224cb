/*
 * Defines integer view identifiers as constants and, as a Gson-readable object, pairs one id with
 * a name; the tick submode lookup in UIConfig returns lists of these objects.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.Since;

public class ViewType {

    /**
     * The values are not contiguous: 6 is unused and the largest is 999, so code should compare
     * against the named constants rather than iterate a range.
     */
    public static final int Chart = 0x01;
    public static final int Quote = 0x02;
    public static final int TickList = 0x03;
    public static final int OddAfterHours = 4;
    public static final int PVH = 5;
    public static final int SupportPressure = 7;
    public static final int Warrant = 8;
    public static final int RefSymbol = 9;
    public static final int Event = 32;
    public static final int BidAskQueue = 25;
    public static final int Industry = 27;
    public static final int SimulatedTickList = 40;
    public static final int Strategy = 41;
    public static final int FivePrice = 42;
    public static final int QuoteChart = 36;
    public static final int EmgQuote = 999;

    @Since(1.0)
    public int id;

    @Since(1.0)
    public String name;
}
