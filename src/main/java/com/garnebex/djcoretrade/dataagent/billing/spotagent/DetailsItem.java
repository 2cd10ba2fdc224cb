/*
 * One detail record. parseData copies each key and value of a JSON object into a map that
 * getDetail reads back. On failure it returns false and leaves a reason for getParseFailReason
 * instead of throwing.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsItem {
	protected HashMap<String, Object> mDetails = new HashMap<String, Object>();
	protected TradeSchemaHelper mTradeFIDSchema = null;
	protected String mQueryModelName = null;
	
	protected String INITIAL_FAIL_REASON = "No Fail.";
	/**
	 * Only a failure overwrites this reason, and a later successful parse does not restore the
	 * initial text.
	 */
	protected String mParseFailReason = INITIAL_FAIL_REASON;
	
	public DetailsItem(TradeSchemaHelper tradeFIDSchema, String queryModelName){
		mTradeFIDSchema = tradeFIDSchema;
		mQueryModelName = queryModelName;
	}
	
    public Object getDetail(String Key) {
    	return mDetails.get(Key);
    }
	/**
	 * Entries are added to whatever the map already holds, and a key repeated across calls keeps
	 * its latest value.
	 */
	public boolean parseData(JSONObject jsonObj) {
		if(jsonObj == null){
			mParseFailReason = "BillingDetailsItem parseData fail, jsonObj is null.";
			return false;
		}
		
		try {
			String fidName;
			Object obj;
			// An empty JSONObject makes names() return null, so names() is only
			// read inside the loop, which does not run when there are no keys.
			int sz = jsonObj.length();
			for(int i=0; i<sz; i++){
				fidName = jsonObj.names().getString(i);
				obj = jsonObj.get(jsonObj.names().getString(i));
				mDetails.put(fidName, obj);
			}
		} catch (JSONException e) {
			// Entries copied before the exception remain in the map.
			mParseFailReason = "BillingDetailsItem JSONException, error = [" + e.getMessage() + "]";
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
    
	public String getParseFailReason(){
		return mParseFailReason;
	}
}
