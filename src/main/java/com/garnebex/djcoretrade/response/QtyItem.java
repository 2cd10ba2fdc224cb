/*
 * Holds tt, xqId, tradeId and min and max values, filled either from explicit arguments or from a
 * JSON object.
 */
package com.garnebex.djcoretrade.response;

import org.json.JSONObject;

import pkt.field.values.Omits;

public class QtyItem {
    private static final String KEY_QTY_ITEM_TT = "tt";
    private static final String KEY_QTY_ITEM_XQID = "xqId";
    private static final String KEY_QTY_ITEM_TRADEID = "tradeId";
    private static final String KEY_QTY_ITEM_MIN = "min";
    private static final String KEY_QTY_ITEM_MAX = "max";

    public QtyItem(int tt, String xqId, String tradeId, int min, int max) {
        this.tt = tt;
        this.xqId = xqId;
        this.tradeId = tradeId;
        this.min = min;
        this.max = max;
    }

    /**
     * optInt yields 0 for a missing tt, min or max, so JSON input never keeps the Omits.OmitInt
     * defaults.
     */
    public QtyItem(JSONObject jsonObject) {
        tt = jsonObject.optInt(KEY_QTY_ITEM_TT);
        xqId = jsonObject.optString(KEY_QTY_ITEM_XQID);
        tradeId = jsonObject.optString(KEY_QTY_ITEM_TRADEID);
        min = jsonObject.optInt(KEY_QTY_ITEM_MIN);
        max = jsonObject.optInt(KEY_QTY_ITEM_MAX);
    }

    /**
     * Field initializers run before either constructor body, and both constructors assign tt, min
     * and max, so these defaults are always overwritten.
     */
    public int tt = Omits.OmitInt;

    public String xqId;

    public String tradeId;

    public int min = Omits.OmitInt;

    public int max = Omits.OmitInt;
}
