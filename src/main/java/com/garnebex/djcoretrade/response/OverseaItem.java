/*
 * Maps one JSON object describing an instrument into public fields. Both constructors read the
 * same keys with optString and optInt, so a missing key yields an empty string or 0 instead of an
 * exception. Only lotSize is read strictly, and it is then turned into text.
 */
package com.garnebex.djcoretrade.response;

import org.json.JSONObject;

public class OverseaItem {
    private static final String KEY_OVERSEA_ITEM_XQID = "xqId";
    private static final String KEY_OVERSEA_ITEM_TRADEID = "tradeId";
    private static final String KEY_OVERSEA_ITEM_NAME = "name";
    private static final String KEY_OVERSEA_ITEM_NAME_CHINESE = "nameC";
    private static final String KEY_OVERSEA_ITEM_NAME_CHINESE_FULL = "nameCFull";
    private static final String KEY_OVERSEA_CURRENCY_CODE = "currencyCode";
    private static final String KEY_OVERSEA_EXCHID = "exchId";
    private static final String KEY_OVERSEA_ST = "st";
    private static final String KEY_OVERSEA_SST = "sst";
    private static final String KEY_OVERSEA_PRECLOSE = "preClose";
    private static final String KEY_OVERSEA_LOTSIZE = "lotSize";


    public String xqId;

    public String tradeId;

    public String name;

    public String nameC;

    public String nameCFull;

    public String currencyCode;

    public String preClose;

    public int st;

    public int sst;

    public int exchId;

    public String lotSize;

    public OverseaItem(JSONObject jsonObject) {
        xqId = jsonObject.optString(KEY_OVERSEA_ITEM_XQID);
        tradeId = jsonObject.optString(KEY_OVERSEA_ITEM_TRADEID);
        name = jsonObject.optString(KEY_OVERSEA_ITEM_NAME);
        nameC = jsonObject.optString(KEY_OVERSEA_ITEM_NAME_CHINESE);
        nameCFull = jsonObject.optString(KEY_OVERSEA_ITEM_NAME_CHINESE_FULL);
        currencyCode = jsonObject.optString(KEY_OVERSEA_CURRENCY_CODE);
        // optString also turns a number into its text, so a numeric preClose still arrives as a
        // String.
        preClose = jsonObject.optString(KEY_OVERSEA_PRECLOSE);
        // optInt returns 0 when the key is absent or its value cannot be read as a number.
        st = jsonObject.optInt(KEY_OVERSEA_ST);
        sst = jsonObject.optInt(KEY_OVERSEA_SST);
        exchId = jsonObject.optInt(KEY_OVERSEA_EXCHID);
        // getInt throws on a missing or non-numeric lotSize, and the catch turns that into an
        // empty string. A value of 100, or the text "100", becomes "100", while 12.7 is cut to
        // "12".
        try {
            lotSize = String.valueOf(jsonObject.getInt(KEY_OVERSEA_LOTSIZE));
        } catch (Exception e) {
            lotSize = "";
        }
    }

    /**
     * The key argument is not read; this constructor fills the same fields from jsonObject as the
     * one above.
     */
    public OverseaItem(String key, JSONObject jsonObject) {
        xqId = jsonObject.optString(KEY_OVERSEA_ITEM_XQID);
        tradeId = jsonObject.optString(KEY_OVERSEA_ITEM_TRADEID);
        name = jsonObject.optString(KEY_OVERSEA_ITEM_NAME);
        nameC = jsonObject.optString(KEY_OVERSEA_ITEM_NAME_CHINESE);
        nameCFull = jsonObject.optString(KEY_OVERSEA_ITEM_NAME_CHINESE_FULL);
        currencyCode = jsonObject.optString(KEY_OVERSEA_CURRENCY_CODE);
        preClose = jsonObject.optString(KEY_OVERSEA_PRECLOSE);
        st = jsonObject.optInt(KEY_OVERSEA_ST);
        sst = jsonObject.optInt(KEY_OVERSEA_SST);
        exchId = jsonObject.optInt(KEY_OVERSEA_EXCHID);
        try {
            lotSize = String.valueOf(jsonObject.getInt(KEY_OVERSEA_LOTSIZE));
        } catch (Exception e) {
            lotSize = "";
        }
    }
}
