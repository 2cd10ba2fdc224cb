/*
 * Parses a JSON array of objects into DetailsItem entries keyed by array position as a string
 * ("0", "1", ...). getValue then fetches one field of row n from these entries. DetailsResult
 * builds one of these for its "details" key.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsList {
	
	protected HashMap<String, DetailsItem> mItems = new HashMap<String, DetailsItem>();
	protected TradeSchemaHelper mTradeFIDSchema = null;
	protected String mQueryModelName = null;
	
	protected String INITIAL_FAIL_REASON = "No Fail.";
	protected String mParseFailReason = INITIAL_FAIL_REASON;
	
	public DetailsList(TradeSchemaHelper tradeFIDSchema, String queryModelName){
		mTradeFIDSchema = tradeFIDSchema;
		mQueryModelName = queryModelName;
	}
	
	public boolean parseData(JSONArray jsonArr) {
		if(jsonArr == null){
			mParseFailReason = "BillingDetailsList parseData fail, jsonArray is null.";
			return false;
		}
		
		// Clearing first means the map holds only rows from this call, and after a failure only
		// the rows parsed before it.
		mItems.clear();
		
		try {
			DetailsItem item;
			JSONObject jsonObj;
			int sz = jsonArr.length();
			for(int i=0; i<sz; i++){
				// An element that is not a JSON object throws JSONException here, which ends
				// parsing with false.
				jsonObj = jsonArr.getJSONObject(i);
				item = new DetailsItem(mTradeFIDSchema, mQueryModelName);
				
				// When an item fails, its reason is recorded and the loop stops, but true is
				// returned, so the caller sees success with only the rows before that item.
				if(!item.parseData(jsonObj)){
					mParseFailReason = item.getParseFailReason();
					return true;
				}
				
				mItems.put(""+i, item);
			}
		} catch (JSONException e) {
			mParseFailReason = "BillingDetailsList JSONException, error = [" + e.getMessage() + "]";
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
    public Object getValue(int rowIndex, String fidField) {
                
        // A negative index passes this check, finds no matching key and returns null from the
        // lookup below.
        if (rowIndex >= mItems.size()) {
            return null;
        }
     
        String valueString = "" + rowIndex;
        DetailsItem result = mItems.get(valueString);
        if (result == null) {
            return null;
        }
        
    	return result.getDetail(fidField);
    }
    
    public int getSize(){
    	return mItems.size();
    }
    
	public String getParseFailReason(){
		return mParseFailReason;
	}
}
