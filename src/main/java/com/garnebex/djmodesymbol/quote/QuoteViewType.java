/*
 * Integer ids for the quote sub-views; ALL_VIEW_ID lists each id except QuoteViewEx.
 */
package com.garnebex.djmodesymbol.quote;

public class QuoteViewType {

    public static final int QuoteViewEx = 0;

    public static final int InOutSizeRationBar = 1;
    public static final int BAQuote = 2;
    public static final int TSEBASummary = 3;
    public static final int EmgBASummary = 4;
    public static final int PVH = 5;
    public static final int SPTable = 6;

    /**
     * Ids in ascending order, from 1 to 6.
     */
    public static int[] ALL_VIEW_ID = new int[] {
            InOutSizeRationBar,
            BAQuote,
            TSEBASummary,
            EmgBASummary,
            PVH,
            SPTable
    };
}
