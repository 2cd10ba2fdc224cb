/*
 * Parses a JSON object response into a map from each top-level key to its value, turning the array
 * under "details" into a DetailsList and keeping other values as parsed. Readers fetch a field of
 * one detail row by its name, or by a schema index that TradeSchemaHelper resolves to a name for
 * the stored query model. A failed parse leaves a message in getParseFailReason, and reset empties
 * the map and restores the default message.
 */
package com.garnebex.djcoretrade.data.response;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsResult {
    protected String KEY_DETAILS = "details";  // fixed

    //              resultType:JSONArray object_details
    protected HashMap<String, Object> mDetailsResultMap;

    protected TradeSchemaHelper mTradeFIDSchema = null;
    protected String mQueryModelName = null;

    // default reason
    protected String INITIAL_FAIL_REASON = "No Fail.";
    // parse Data fail reason
    protected String mParseFailReason = INITIAL_FAIL_REASON;


    public DetailsResult( TradeSchemaHelper tradeFIDSchema, String queryModelName ) {
        mDetailsResultMap = new HashMap<String, Object>();
        mTradeFIDSchema = tradeFIDSchema;
        mQueryModelName = queryModelName;
    }

    public void reset() {
        mDetailsResultMap.clear();
        mParseFailReason = INITIAL_FAIL_REASON;
    }

    public boolean parseData(String data) {
        if ( data == null ){
            mParseFailReason = "DetailsCmdResult parseData fail, jsonData is null.";
            return false;
        }

        // Clearing here stops keys from an earlier response mixing with this one; the fail reason
        // is not cleared, so only reset restores the default message.
        mDetailsResultMap.clear();

        try {
            // escape raw line breaks so they survive JSON parsing
            String fixedData = data.replace("\n", "\\n" );
            JSONObject jsonObj = new JSONObject(fixedData);

            int itemCount = jsonObj.length();
            for (int i = 0; i< itemCount; i++) {
                String key =jsonObj.names().getString(i);
                Object value =jsonObj.get(jsonObj.names().getString(i));
                if ( key.compareTo(KEY_DETAILS) == 0 ){
                    DetailsList list = new DetailsList(mTradeFIDSchema, mQueryModelName );
                    // The cast expects "details" to hold an array; any other value type throws
                    // ClassCastException, which the JSONException handler below does not catch.
                    if ( list.parseData( ( JSONArray ) value ) == false ){
                        mParseFailReason = list.getParseFailReason();
                        return false;
                    }
                    mDetailsResultMap.put( key, list );
                } else {
                    mDetailsResultMap.put( key, value );
                }
            }
        } catch (JSONException e) {
            mParseFailReason = "DetailsCmdResult JSONException, error = [" + e.getMessage() + "]";
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Object getDetailBySchema( int idx, int fidIdx){
        // The schema turns the model name and field index into a field name, so this is getDetail
        // with that lookup done first; it needs a non-null schema.
        return getDetail( idx, mTradeFIDSchema.getFieldName( mQueryModelName, fidIdx ) );
    }

    public Object getDetail( int idx, String fid ){
        Object value = mDetailsResultMap.get( KEY_DETAILS );
        if ( value == null )
            return null;

        DetailsList list = (DetailsList)value;

        return list.getDetail( idx, fid );
    }

    public int getItemCount(){

        // With no parsed "details" entry the count is 0, so looping up to getItemCount is possible
        // before any successful parse.
        DetailsList list = (DetailsList )mDetailsResultMap.get( KEY_DETAILS );

        if ( list == null )
            return 0;

        return list.size();
    }

    public String getParseFailReason(){
        return mParseFailReason;
    }
}
