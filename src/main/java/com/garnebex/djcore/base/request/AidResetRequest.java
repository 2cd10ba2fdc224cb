/*
 * Builds a reset request for a set of aid entries and reads back which of them failed. The body
 * lists the types and aids comma-joined. parseResponse reads the status and user, then collects
 * each requested aid whose reply value is "0". Exceptions thrown from parsing reach
 * BaseRequest.handleStatus, which records them as a parse error.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.util.StringUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AidResetRequest extends BaseRequest {
    private static final Logger logger = LoggerFactory.getLogger(AidResetRequest.class);
    
    private List<Integer> mAidTypeList;
    private String mIID;
    private List<String> mResetAIDList;
    
    private String mResponseStatus;
    private String mUser;
    private List<String> mResetFailAIDList = new ArrayList<String>();
    
    private static final String RESPONSE_STATUS = "responseStatus";
    private static final String USER = "user";
    private static final String AID = "aid";

    public AidResetRequest(List<Integer> aidTypeList, String iid, List<String> aidList) {
        mAidTypeList = aidTypeList;
        mIID = iid;
        mResetAIDList = aidList;
    }
    
    @Override
    public String buildRequestBody() {
        StringBuffer sbAIDList = new StringBuffer();
        StringBuffer sbAIDTypeList = new StringBuffer();
        
        // Both lists must be non-null; an empty list gives an empty field.
        for(String aid:mResetAIDList){
            sbAIDList.append(aid);
            sbAIDList.append(",");
        }
        
        // Drops the trailing comma; the guard keeps deleteCharAt from being given -1 when the list
        // was empty.
        if(sbAIDList.length()>0) sbAIDList.deleteCharAt(sbAIDList.length()-1);
        
        for(Integer aidType:mAidTypeList){
            sbAIDTypeList.append(aidType);
            sbAIDTypeList.append(",");
        }
        
        if(sbAIDTypeList.length()>0) sbAIDTypeList.deleteCharAt(sbAIDTypeList.length()-1);
        
        // Only user and the joined aid string go through StringUtil2.encode, and the types are
        // written raw. For example, types [1, 3] and aids ["A", "B"] give mode=1,3, with aid built
        // from "A,B".
        return String.format("mode=%s&user=%s&aid=%s", sbAIDTypeList.toString(), StringUtil2.encode(mIID),
               StringUtil2.encode(sbAIDList.toString()));
    }
    
    @Override
    protected void parseResponse(JSONObject jo) throws Exception {
        // A null object returns quietly, leaving status and user null and the fail list unchanged.
        if(jo==null) return;

        try {
            // Both responseStatus and user are required. If either is missing, the catch below
            // logs the error and passes it on to the caller.
            mResponseStatus = jo.getString(RESPONSE_STATUS);
            mUser =  jo.getString(USER);
            // Only aids from the request are looked up, so extra keys in the reply are ignored,
            // and an aid missing from the reply is not counted as failed.
            if(jo.has(AID)){
                JSONObject joAID =  jo.getJSONObject(AID);
                
                for(String aid:mResetAIDList){
                    if(joAID.has(aid) && joAID.getString(aid).compareToIgnoreCase("0")==0){ //0:fail
                        mResetFailAIDList.add(aid);
                    }
                }
            }
        } catch (Exception e) {
            // parse error
            logger.error("login parse error:{}", e);
            e.printStackTrace();
            throw e;
        }
        
    }

    public String getResponseStatus() {
        return mResponseStatus;
    }

    public List<String> getResetFailAIDList() {
        return mResetFailAIDList;
    }
    
}
