/*
 * Fetches the group list from a spot data service for the system campus name and passes the parsed
 * groups to a ResultCallback. start obtains a service reference from SubGroupServiceFactory and
 * refs it with an auth request. requestSubGroupInfo reconnects if the reference is gone, sends the
 * group info command, and parses the JSON array reply into SubGroupResult entries. The tick
 * listener methods are empty, and release unrefs and drops the reference.
 */
package com.garnebex.djcoretrade.dataagent.subcompany;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcoretrade.dataagent.auth.AuthRequestFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.response.SubGroupResult;
import com.garnebex.djcoretrade.service.ResultCallback;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubGroupAgent implements SpotTickListener {

    private static final Logger logger = LoggerFactory.getLogger(SubGroupAgent.class);
    private String mTSID;
    /**
     * Null until createService succeeds and again after release; getService recreates it on
     * demand.
     */
    private ServiceRef mSubGroupServiceRef = null;

    public SubGroupAgent(){
        // The TSID is read once here, so a later change to the campus name does not reach this
        // agent.
        mTSID = DjHelper.getSysCampusName();
    }

    public void start(){
        initService();
    }

    private void initService(){
        createService();
    }

    private void createService(){

        SubGroupService svc = SubGroupServiceFactory.createService(null, mTSID);

        if (svc == null) {
            logger.error("initInformationSvc error: SubGroupNotifyMgr.createSvc null");
            return;
        }

        // This agent is passed as the service's tick listener.
        mSubGroupServiceRef = svc.obtainService(this);

        if (mSubGroupServiceRef != null) {
            ModelRef ref = AuthRequestFactory.createAuthRequest();
            // The auth request is sent with its schema cleared and no reference object.
            ref.schema = null;
            mSubGroupServiceRef.ref2(ref, null);
        }
    }

    private ServiceRef getService(){

        // Recreates the reference when it is missing or unref'd; returns null if the factory
        // yields no service.
        if( mSubGroupServiceRef == null || mSubGroupServiceRef.isUnref())
            createService();

        return mSubGroupServiceRef;
    }

    public void requestSubGroupInfo(ResultCallback callback, Object refobj) {

        // With no service, the callback gets an empty result with no groups and no error,
        // synchronously.
        if( getService() == null ){
            callback.onResult(new SubGroupResult());
            return;
        }

        ModelRequest request = ServiceCommands.buildGroupInfoCommand();

        getService().sendCommand(request, new SpotDataListener() {
            @Override
            public void onData(ServiceRef serviceRef, Object refobj, CommandStatus status) {

                SubGroupResult result = new SubGroupResult();

                // A nonzero status code skips parsing and copies the service's error code and
                // message into the result.
                if (status.statusCode != 0)
                    result.error = new ErrorInfo(status.errCode, status.errMessage);
                else {
                    try {
                        // Malformed JSON makes the parser return a result carrying a parse error.
                        result = parseSubGroupInfo((String) status.data);
                    } catch (Exception e) {
                        // Catches failures outside JSONException, such as a ClassCastException
                        // when status.data is not a String.
                        result.error = new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
                    }
                }

                callback.onResult(result);
            }
        }, refobj);
    }

    /**
     * A missing groupId or groupName in any entry aborts the whole parse and returns a result
     * carrying the parse error.
     */
    private SubGroupResult parseSubGroupInfo(String jsonInfo) {
        // An empty array yields an empty group list with no error; every element must be a JSON
        // object.
        SubGroupResult subGroupResult = new SubGroupResult();
        try {

            JSONArray array = new JSONArray(jsonInfo);
            JSONObject object;

            for (int i = 0; i < array.length(); i++) {

                object = array.getJSONObject(i);

                SubGroupResult.SubGroup group = new SubGroupResult.SubGroup();

                // The reply key is "groupId", while the result field is groupID.
                group.groupID = object.getString("groupId");
                group.groupName = object.getString("groupName");

                subGroupResult.mSubGroupList.add(group);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            logger.error("parseSubGroupInfo, error.msg={}", e.getMessage());
            subGroupResult = new SubGroupResult();
            subGroupResult.error = new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage());
        }

        return subGroupResult;
    }

    /**
     * unref2 runs before release, and nulling the field makes the next getService create a new
     * reference.
     */
    public void release() {

        if( mSubGroupServiceRef != null ){
            mSubGroupServiceRef.unref2();
            mSubGroupServiceRef.release();
            mSubGroupServiceRef = null;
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
    public void onUpdate(int msgType,SpotDataUpdateStatus updateStatus) {}
    @Override
    public void onClose(ServiceRef ref){}
}
