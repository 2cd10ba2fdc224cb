/*
 * Holds one parsed DetailsItem per element of a JSON array, keyed by the element's index as a
 * decimal string, and reads single field values back by index and field name. getDetail finds
 * nothing until parseData has filled the items, and each parse empties the previous items first.
 */
package com.garnebex.djcoretrade.data.response;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsList {
    //              list Index:DetailsItem
    protected HashMap<String, DetailsItem> mItems = new HashMap<String, DetailsItem>();

    protected TradeSchemaHelper mTradeFIDSchema = null;
    protected String mQueryModelName = null;
	// default reason
    protected String INITIAL_FAIL_REASON = "No Fail.";
	// parse Data fail reason
	protected String mParseFailReason = INITIAL_FAIL_REASON;

    public DetailsList( TradeSchemaHelper tradeFIDSchema, String queryModelName ) {
        mTradeFIDSchema = tradeFIDSchema;
        mQueryModelName = queryModelName;
    }

    public boolean parseData(JSONArray jsonArray) {
        if ( jsonArray == null ){
            mParseFailReason = "DetailsCmdList parseData fail, jsonArray is null.";
            return false;
        }

        // Clearing first keeps items from an earlier array from surviving under the same index
        // keys.
        mItems.clear();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                DetailsItem item = new DetailsItem(mTradeFIDSchema, mQueryModelName);
                if (item.parseData(jobj) == false) {
                    mParseFailReason = item.getParseFailReason();
                    return true;
                }
                // Keys are the decimal index, so element 2 is stored under "2", and getDetail
                // rebuilds the same string to find it.
                String key = "" + i;
                mItems.put(key, item);
            }
        } catch (JSONException e) {
            mParseFailReason = "DetailsCmdList JSONException, error = [" + e.getMessage() + "]";
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Object getDetail( int idx, String fid ){
        // An index at or past the item count gives null; a negative index passes this check, then
        // misses in the map and also gives null.
        if ( idx >= mItems.size() )
            return null;

        String key = "" + idx;
        DetailsItem detailsItem = mItems.get( key );
        if ( detailsItem == null )
            return null;
        return detailsItem.getDetail( fid );
    }

    public int size() {
        return mItems.size();
    }

    public String getParseFailReason() {
		return mParseFailReason;
	}
}
