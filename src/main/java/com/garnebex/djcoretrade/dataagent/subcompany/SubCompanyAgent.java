/*
 * Fetches a broker's branch list from a spot data service and hands the parsed branches to a
 * callback. The constructor loads localized stock and future labels from ThemeManager. start
 * obtains a service reference through SubCompanyServiceFactory and refs it with an auth request.
 * requestSubCompanyInfo reconnects if that reference is gone, sends the broker info command, and
 * turns the JSON array reply into SubCompanyResult branches whose display text carries the label.
 * The tick listener methods are empty, and release unrefs and drops the reference.
 */
package com.garnebex.djcoretrade.dataagent.subcompany;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcoretrade.ResourceIds;
import com.garnebex.djcoretrade.dataagent.auth.AuthRequestFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.response.SubCompanyCallback;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubCompanyAgent implements SpotTickListener{

    private static final Logger logger = LoggerFactory.getLogger(SubCompanyAgent.class);
    /**
     * The codes "S" and "F" are matched against each branch's type field in formatBranchDisp.
     */
    public enum BranchType {
        TYPE_STOCK("S"),
        TYPE_FUTURE("F");

        public String m_type;

        BranchType(String type){
            this.m_type = type;
        }

        public String getType(){
            return this.m_type;
        }
    };
    private String mTSID;
    private String mStockTypeString;
    private String mFutureTypeString;
    /**
     * Null until connectService succeeds and again after release; getService rebuilds it on
     * demand.
     */
    private ServiceRef mSubCompanyServiceRef = null;

    public SubCompanyAgent(String tsid){
        mTSID = tsid;
        loadTypeStrings();
    }

    private void loadTypeStrings(){

        mStockTypeString = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_trade_subcompany_stock);
        mFutureTypeString = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_trade_subcompany_future);
    }

    public void start(){

        initService();
    }

    private void initService(){
        connectService();
    }

    private void connectService(){

        // The TSID given at construction selects the spot data provider through the factory's
        // static TSID.
        SubCompanyService svc = SubCompanyServiceFactory.createService(null, mTSID);

        if (svc == null) {
            logger.error("initInformationSvc error: SubCompanyNotifyMgr.createSvc null");
            return;
        }

        // This agent is passed as the service's tick listener.
        mSubCompanyServiceRef = svc.obtainService(this);

        if (mSubCompanyServiceRef != null) {
            ModelRef ref = AuthRequestFactory.createAuthRequest();

            // The auth request from AuthRequestFactory is sent with its schema cleared and no
            // reference object.
            ref.schema = null;

            mSubCompanyServiceRef.ref2(ref, null);
        }
    }

    private ServiceRef getService(){

        // Reconnects when the reference is missing or already unref'd; it can still return null if
        // the factory yields no service.
        if( mSubCompanyServiceRef == null || mSubCompanyServiceRef.isUnref())
            connectService();

        return mSubCompanyServiceRef;
    }

    public void requestSubCompanyInfo(SubCompanyCallback callback, Object refobj, String brocode) {

        // With no service, the callback gets an empty result with no branches and no error,
        // synchronously on the caller's thread.
        if( getService() == null ){
            callback.onResult(new SubCompanyResult());
            return;
        }

        ModelRequest request = ServiceCommands.buildBrokerInfoCommand(brocode);

        // With a live reference, this second getService call returns the same reference without
        // reconnecting.
        getService().sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef serviceRef, Object refobj, CommandStatus status) {

                SubCompanyResult result = new SubCompanyResult();

                // A nonzero status code skips parsing and copies the service's error code and
                // message into the result.
                if (status.statusCode != 0)
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                else {
                    try {
                        // parseSubCompanyInfo reports malformed JSON as a result with an error.
                        result = parseSubCompanyInfo((String) status.data);
                    } catch (Exception e) {
                        // Reached by failures the parser does not catch itself, such as a
                        // ClassCastException when status.data is not a String.
                        result.error = new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                deliverResult(callback, result);
            }
        }, refobj);
    }

    private void deliverResult(SubCompanyCallback callback, SubCompanyResult returnPair){
        callback.onResult(returnPair);
    }

    /**
     * Expects a JSON array of objects, each requiring type, mode, branchID, branchName and
     * branchDisp; branchDispXQM is optional and becomes "" when absent. A missing required key or
     * a non-object element ends the loop and returns a fresh result holding only the parse error,
     * so branches parsed before it are discarded. An empty array gives an empty list with no
     * error.
     */
    private SubCompanyResult parseSubCompanyInfo(String jsonInfo) {
        SubCompanyResult subCompanyResult = new SubCompanyResult();
        try {

            JSONArray array = new JSONArray(jsonInfo);
            JSONObject object;

            for (int i = 0; i < array.length(); i++) {

                object = array.getJSONObject(i);

                SubCompanyResult.Branch branch = new SubCompanyResult.Branch();
                String type;

                branch.type =  type = object.getString("type");
                branch.mode = object.getString("mode");
                branch.branchID = object.getString("branchID");
                branch.branchName = object.getString("branchName");
                branch.branchDisp = formatBranchDisp(type,
                        object.getString("branchDisp"));
                branch.branchDispXQM = object.optString("branchDispXQM");

                subCompanyResult.mSubCompanyList.add(branch);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            logger.error("parseSubCompanyInfo, error.msg={}", e.getMessage());
            subCompanyResult = new SubCompanyResult();
            subCompanyResult.error = new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
        }

        return subCompanyResult;
    }

    // Prefixes the branch display text with the localized stock or future label.
    private String formatBranchDisp(String type ,String branchDisp){

        // Example: type "S" and branchDisp "0012" give the stock label, "-", then "0012"; an
        // unrecognized type returns the text unchanged, and a null type or empty display text
        // gives "".
        if( type == null || DjHelper.isNullOrEmpty(branchDisp ) )
            return "";

        if ( type.equals( BranchType.TYPE_STOCK.getType() ) )
            branchDisp = mStockTypeString + "-"+ branchDisp;
        else if( type.equals(BranchType.TYPE_FUTURE.getType() ) )
            branchDisp = mFutureTypeString + "-" + branchDisp;

        return branchDisp;
    }

    /**
     * unref2 runs before release, and the field is nulled so the next getService connects anew.
     */
    public void release() {

        if( mSubCompanyServiceRef != null ){
            mSubCompanyServiceRef.unref2();
            mSubCompanyServiceRef.release();
            mSubCompanyServiceRef = null;
        }
    }

    // implements SpotTickListener
    @Override
    public void onReset(ServiceRef ref) {}
    @Override
    public void onOpen(ServiceRef ref) {}
    @Override
    public void onQuote(ServiceRef ref, ServiceEndStatus status) {}
    @Override
    public void onDepth(ServiceRef ref, ServiceRefStatus status){}
    @Override
    public void onTrade(ServiceRef ref, ServiceUnrefStatus status) {}
    @Override
    public void onUpdate(int msgType, SpotDataUpdateStatus updateStatus) {}
    @Override
    public void onClose(ServiceRef ref){}
}
