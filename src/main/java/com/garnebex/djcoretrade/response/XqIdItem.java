/*
 * Reads the xqId key from JSON; optString gives an empty string when the key is missing.
 */
package com.garnebex.djcoretrade.response;

import org.json.JSONObject;

public class XqIdItem {
    private static final String KEY_XQID_ITEM_XQID = "xqId";

    public XqIdItem(JSONObject jsonObject) {
        xqId = jsonObject.optString(KEY_XQID_ITEM_XQID);
    }

    public String xqId;
}
