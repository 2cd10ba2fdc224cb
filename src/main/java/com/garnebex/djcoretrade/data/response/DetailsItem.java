package com.garnebex.djcoretrade.data.response;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One response row, holding every JSON field, keyed by FID name, with its raw value.
 */
public class DetailsItem {
    //              FID:value
    protected HashMap<String, Object> mDetails = new HashMap<>();

    protected TradeSchemaHelper mTradeFIDSchema = null;
    protected String mQueryModelName = null;
	// default reason
    protected String INITIAL_FAIL_REASON = "No Fail.";
	// parse Data fail reason
	protected String mParseFailReason = INITIAL_FAIL_REASON;

    public DetailsItem(TradeSchemaHelper tradeFIDSchema, String queryModelName ) {
        mTradeFIDSchema = tradeFIDSchema;
        mQueryModelName = queryModelName;
    }

    public Object getDetail( String fid ){
        return mDetails.get( fid );
    }

    /**
     * Fields are added to mDetails without clearing it first, so parsing again merges keys, and
     * later values overwrite earlier ones.
     */
    public boolean parseData(JSONObject jsonObj) {
        if ( jsonObj == null ){
            mParseFailReason = "DetailsCmdItem parseData fail, jsonObj is null.";
            return false;
        }

        try {
            // names() on an object with no keys may give null in org.json, so the count comes from
            // length() and names() is only read inside the loop.
            int itemCount = jsonObj.length();
            for (int i = 0; i < itemCount; i++) {
                String key =jsonObj.names().getString(i);
                mDetails.put( key, jsonObj.get( jsonObj.names().getString(i) ) );
            }
        } catch (JSONException e) {
            mParseFailReason = "DetailsCmdItem JSONException, error = [" + e.getMessage() + "]";
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getParseFailReason() {
        return mParseFailReason;
    }
}
