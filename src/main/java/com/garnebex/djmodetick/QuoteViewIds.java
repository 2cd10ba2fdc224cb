/*
 * Integer ids for the tick quote views, plus a lookup of the ids that a given array lacks.
 */
package com.garnebex.djmodetick;

public class QuoteViewIds {
    public static final int QuoteViewEx = 0;
    public static final int InOutSizeRationBar = 1;
    public static final int BAQuote = 2;
    public static final int TSEBASummary = 3;
    public static final int EmgBASummary = 4;
    public static final int PVH = 5;
    public static int[] ALL_VIEW_ID = new int[] { InOutSizeRationBar, BAQuote, TSEBASummary, EmgBASummary, PVH};
    /**
     * Returns the values 0 to 4 that are absent from viewIds, in ascending order: {1, 3} gives {0,
     * 2, 4}. Entries must be distinct and within 0 to 4; otherwise the result size no longer
     * matches the count of missing ids.
     */
    public static int[] getMissingViewIds(int[] viewIds)
    {
        int[] missingIds = new int[5-viewIds.length];
        int ai = 0;
        for (int i = 0; i< 5; i++) {
            boolean exist = false;
            for ( int id : viewIds) {
                if ( i == id ) {
                    exist = true;
                    break;
                }
            }
            if ( !exist ) {
                missingIds[ai++] = i;
            }
        }
        return missingIds;
    }
}
