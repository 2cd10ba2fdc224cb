/*
 * Derives schema cache keys from a TSID for SchemaCache, which also uses each key as a
 * raw-resource name.
 */
package com.garnebex.djcoretrade.cache;

public class CacheKeys {
    private static final String TRADEPREFIX = "trade.";
    private static final String QUOTEPREFIX = "quote.";

    public static String buildKey(String tsid, boolean isQuote) {
        String[] tokens = tsid.split(":");
        // A TSID without exactly one colon, or with nothing after its colon, is used unchanged.
        if (tokens.length != 2) {
            return tsid;
        }
        String rightPart = tokens[1];
        String prefix = prefixFor(isQuote);
        // Every dot becomes an underscore, including the prefix's own: "A:Spot.X" with isQuote
        // true gives "quote.spot.x" and then "quote_spot_x".
        return (prefix + rightPart.toLowerCase()).replaceAll("\\.", "_");
    }

    private static String prefixFor(boolean isQuote) {
        if (isQuote) {
            return QUOTEPREFIX;
        }

        return TRADEPREFIX;
    }
}
