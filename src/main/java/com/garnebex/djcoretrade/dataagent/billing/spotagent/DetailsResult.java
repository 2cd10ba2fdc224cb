/*
 * Parses a JSON response string into a map of its top-level keys, turning the "details" array into
 * a DetailsList so that row values can be read by row index and field name. The fid-based getters
 * first turn a fid into a field name with getCodeFieldName for the query model, then look that
 * name up in the map. reset clears both the map and the fail reason.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsResult {
	
	protected String KEY_DETAILS = "details";
	
	protected HashMap<String, Object> mDetailsResultMap = new HashMap<String, Object>();
	protected TradeSchemaHelper mTradeFIDSchema = null;
	protected String mQueryModelName = null;
	
	protected String INITIAL_FAIL_REASON = "No Fail.";
	protected String mParseFailReason = INITIAL_FAIL_REASON;
	
	public DetailsResult(TradeSchemaHelper tradeFIDSchema, String queryModelName){
		mTradeFIDSchema = tradeFIDSchema;
		mQueryModelName = queryModelName;
	}
	
	public void reset(){
		mDetailsResultMap.clear();
		// Only reset restores the initial reason, because parseData clears the map but leaves any
		// earlier reason in place.
		mParseFailReason = INITIAL_FAIL_REASON;
	}
	
	public boolean parseData(String rawString) {
		if(rawString == null){
			mParseFailReason = "BillingDetailsResult parseData fail, jsonData is null.";
			return false;
		}
		
		mDetailsResultMap.clear();
		
		try {
			String fidName;
			Object obj;
			// Text that is not a JSON object, such as "[]" or "", throws JSONException and the
			// method returns false.
			JSONObject jsonObj = new JSONObject(rawString);
			int sz = jsonObj.length();
			for(int i=0; i<sz; i++){
				fidName = jsonObj.names().getString(i);
				obj = jsonObj.get(jsonObj.names().getString(i));
				// Matches only the exact, case-sensitive key "details".
				if(fidName.compareTo(KEY_DETAILS) == 0){
					DetailsList list = new DetailsList(mTradeFIDSchema, mQueryModelName);
					// A "details" value that is not a JSON array throws ClassCastException, which
					// the JSONException handler does not catch, so it propagates out of parseData.
					if(!list.parseData((JSONArray) obj)){
						mParseFailReason = list.getParseFailReason();
						// The failure is recorded and reported, and the remaining keys are not
						// processed.
						return false;
					}
					mDetailsResultMap.put(fidName, list);
				}else{
					mDetailsResultMap.put(fidName, obj);
				}
			}
		} catch (JSONException e) {
			mParseFailReason = "BillingDetailsResult JSONException, error = [" + e.getMessage() + "]";
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public Object getValueByFid(int fid){
		return getValueByName(mTradeFIDSchema.getCodeFieldName(mQueryModelName, fid));
	}
	public Object getValueByName(String fidName){
		return mDetailsResultMap.get(fidName);
	}
	
	public Object getRowValueByFid(int row, int fid){
		return getRowValue(row, mTradeFIDSchema.getCodeFieldName(mQueryModelName, fid));
	}
	public Object getRowValue(int row, String fidField){
		
        // Returns null when there is no "details" key, when parsing stopped before reaching it, or
        // when the row is out of range.
        Object details = getValueByName(KEY_DETAILS);
        
        if (details == null) {
            return null;
        }
        
    	return ((DetailsList)details).getValue(row, fidField);
		
	}
	
	public int getDetailsCount(){
		// parseData only ever stores a DetailsList under "details", so this cast holds, and an
		// absent key counts as zero rows.
		DetailsList result = ((DetailsList)getValueByName(KEY_DETAILS));
		if(result == null)
			return 0;
		return result.getSize();
	}
	
	public String getParseFailReason(){
		return mParseFailReason;
	}
}
