/*
 * Drives the alert web requests: it downloads the condition catalog; loads, adds, removes and
 * toggles the user's subscriptions; and applies alert changes pushed by the server. Each request
 * goes through UserMsgService with a ServiceCallback. The callback marks the event kind busy,
 * records the reply's LastUpdate header, parses the JSON body and posts a DataEvent of that kind.
 * Listeners such as onSymbolDataEventCallback release the busy mark and react. start registers for
 * those events and posts refresh, and the GetAlertCondition reply then triggers
 * fetchUserSubscribes. Pushed packets are filtered to the Alert type and parsed on the main thread
 * into Cond arrays, which are handed to the subscription repository.
 */
package com.garnebex.djdatasvc.SymbolService.alert;

import android.content.Context;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.alert.AlertCondResponse;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.AlertItemView;
import com.garnebex.djcore.data.alert.AlertPanelView;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.alert.AlertSettingView;
import com.garnebex.djcore.data.alert.AlertViewFactory;
import com.garnebex.djcore.data.alert.BaseResult;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.CondsRequest;
import com.garnebex.djcore.data.alert.CondsResponse;
import com.garnebex.djcore.data.alert.CondsResult;
import com.garnebex.djcore.data.alert.CondsUpload;
import com.garnebex.djcore.data.alert.SimpleResponse;
import com.garnebex.djcore.data.alert.SubscribeStore;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.SubscriptionState;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.DataEventDispatcher.SymbolDataListener;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.StringUtil2;
import com.garnebex.djdatasvc.SymbolService.BusyCounter;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.userMsg.UserMsgService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.UserDataUpdatePacket;

/**
 * AlertController
 *
 */
public class AlertService  implements AlertController, SymbolDataListener {

    private static final Logger logger = LoggerFactory.getLogger(AlertService.class);

    /**
     * Static, so one factory is shared by every instance; while it is null, each create method
     * returns null.
     */
    private static AlertViewFactory mICreateAlertListView = null;

    /**
     * Supplies the encrypted user ID. uploadUserConditions and fetchUserSubscribes log and return
     * when it is null.
     */
    private DataProvider mAppSvcHost = null;
    /**
     * Re-read from the build info before each request, so it only holds the ID used by the most
     * recent call.
     */
    private String mAppID = "";
    /**
     * Refreshed from the data source before each request that needs it.
     */
    private String mUserID = ""; //注意!這是加密後的user，不是usergroup

    public AlertService() {
    }

    /**
     * Must be set before the first GetAlertCondition reply arrives, otherwise fetchUserSubscribes
     * logs an error and the subscriptions are not loaded.
     */
    public void setAppSvcHost(DataProvider host) {
        mAppSvcHost = host;
    }


    public void start() {
        DataEventDispatcher.addListener(this);
        // Loads the condition list first; its GetAlertCondition reply then triggers
        // fetchUserSubscribes, so subscriptions are always loaded after conditions. Asked once the
        // listener registrations queued on the main thread have run: a reply that comes before the
        // dispatcher listens would be lost.
        MainThread.post(this::refresh);
    }

    /**
     * Only stops event delivery; requests already issued are not cancelled.
     */
    public void stop(){
        DataEventDispatcher.removeListener(this);
    }

    public static void setCreateAlertListView(AlertViewFactory creator) {
        mICreateAlertListView = creator;
    }

    @Override
    public AlertItemView createItemView(Context context, ModeHost host, String key) {
        if(mICreateAlertListView != null)
            return mICreateAlertListView.createItemView(context, host, key);
        return null;
    }


    @Override
    public AlertPanelView createPanelView(Context context, DataManager dataMgr, String key) {
        if(mICreateAlertListView != null)
            return mICreateAlertListView.createPanelView(context, dataMgr, key);
        return null;
    }

    @Override
    public AlertSettingView createSettingView(Context context) {
        if(mICreateAlertListView != null)
            return mICreateAlertListView.createSettingView(context);
        return null;
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        // Undoes the acquire made in ServiceCallback's constructor for this event kind, and runs
        // for every event before the switch.
        BusyCounter.release(event.mKind);
        boolean updateResult = false;
        switch (event.mKind) {
            case PushMsgDefinition:
                // A push-message definition event reloads the conditions only when the SC_Alert
                // type is among the visible push types.
                if(PushMsgRegistry.getInstance().hasVisibleType(PushMsgType.SC_Alert.getName())) {
                    updateResult = true;
                }
                break;
            case GetAlertCondition:
                // Runs on every GetAlertCondition event whatever its payload, which is what chains
                // the subscription load after the condition list.
                fetchUserSubscribes();
                break;
        }

        if(updateResult) {
            refresh();
        }
    }

    /**
     * Runs on the caller's thread and only filters; parsing is deferred to the main thread.
     * m_userdata_type must be a decimal integer, because parseInt sits outside the try and would
     * throw NumberFormatException out of this method.
     */
    public void onUserDataUpdate(UserDataUpdatePacket pkt) {
        String app = pkt.m_app;
        String ggid = pkt.m_jduser;
        String user = pkt.m_user;
        String lastUpdate = pkt.m_lastUpdate;
        int type = Integer.parseInt(pkt.m_userdata_type);

        NotifyType dataType = NotifyType.None;
        try {
            // A code that fromValue cannot map ends processing after a log line.
            dataType = NotifyType.fromValue(type);
        } catch (Exception e) {
            logger.error("Unknown UserDataChangeType {}", type);
            return;
        }
        if(!(dataType == NotifyType.Alert)) {
            return;
        }

        // Packets without a payload are dropped here, so processUpdateData can assume a non-empty
        // string.
        if(pkt.m_updatedata == null || pkt.m_updatedata.isEmpty()) {
            return;
        }
        // Posted so that parsing, the repository update and the refresh all run on the main
        // thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                processUpdateData(pkt);
            }
        });

    }

    /**
     * The payload has the form "action@items@stamp". Items are separated by '#', and each item is
     * "key:value;key:value;". Any parse error is caught and logged, and the packet is then
     * dropped.
     */
    protected void processUpdateData(UserDataUpdatePacket pkt) {
        try {
            String lastUpdate = pkt.m_lastUpdate;
            String updateData = pkt.m_updatedata;
            logger.debug("doUpdateMrtSymbolData {}", updateData);
            String[] elements = updateData.split("@");
            ActionType actType = ActionType.fromValue(elements[0]);
            // For this action the catalog is reloaded and listeners are notified without any
            // per-item work; the reload then chains a subscription reload through the
            // GetAlertCondition event.
            if(actType == ActionType.CONDITION_LIST_CHANGE) { // 所有條件變更或重設，重新下載Condition
                refresh();
                SymbolDataManager.getInstance().postUserDataUpdate(new Object[]{NotifyType.Alert, lastUpdate});
                return;
            }

            Cond[] condItems = null;
            String userSep = "";
            // The third part, when present, goes to saveAlerts. saveAlerts compares it with the
            // LastUpdate header last stored for the matching request kind and skips the push when
            // they are equal.
            if(elements.length > 2) {
                userSep = elements[2];
            }
            if(elements.length > 1) {
                elements = elements[1].split("#");
            }
            if(elements.length > 0) {
                condItems = new Cond[elements.length];
                for(int i=0;i<elements.length;i++) {
                    String item = elements[i];
                    if(item.endsWith(";"))
                        item = item.substring(0, item.length() - 1);
                    // key:value;key:value 轉為 JSON 物件
                    item = "{\"" + item + "\"}";
                    // Example: "SubID:12;CondID:7;" loses its trailing ';' to become
                    // "SubID:12;CondID:7", is wrapped as {"SubID:12;CondID:7"}, and becomes
                    // {"SubID":"12","CondID":"7"}. A ':' or ';' inside a value would therefore be
                    // read as a separator.
                    item = item.replace(":", "\":\"").replace(";", "\",\"");
                    condItems[i] = GsonUtil.fromJson(item, Cond.class);
                }
            }
            boolean updateResult = false;
            // When no repository is available, the parsed items are discarded and nothing is
            // posted.
            AlertRepository orderMgr = SymbolDataManager.getInstance().getSubscribeManager();
            if(orderMgr != null) {
                updateResult = orderMgr.saveAlerts(actType, condItems, userSep);
            }

            // Listeners hear about the push only when saveAlerts reports that the store changed.
            if(updateResult) {
                SymbolDataManager.getInstance().postUserDataUpdate(new Object[]{NotifyType.Alert, lastUpdate});
            }
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    /**
     * Only the conditions are requested here; subscriptions follow when the GetAlertCondition
     * reply comes back.
     */
    public void refresh() {
        fetchConditionList();
    }

    public void fetchConditionList() {
        UserMsgService alertModel = WebServiceHelper.getAlertUserDataModel();
        mAppID = AppContextHolder.getAppBuildInfo().getAppID();
        String appID = mAppID;
        if(alertModel != null) {
            // The callback later posts GetAlertCondition carrying an AlertCondResponse, or
            // carrying null when the request fails.
            alertModel.getAlertCondition(appID, new ServiceCallback(DataEventKind.GetAlertCondition, AlertCondResponse.class, true, null));
        }
    }

    @Override
    public void addAlert(Cond cond) {
        List<Cond> condList = new ArrayList<Cond>();
        condList.add(cond);
        // Sends the single condition through the list upload, so its reply is handled exactly like
        // a batch.
        uploadUserConditions(condList);
    }

    public void uploadUserConditions(List<Cond> condList) {

        if(mAppSvcHost == null) {
            logger.error("setUserConditionData mAppSvcHost is null");
            return;
        }
        mAppID = AppContextHolder.getAppBuildInfo().getAppID();
        // Only reached with a host set.
        mUserID = mAppSvcHost.getDataSource().getStatusInfo().getEncryptUserFullID();
        CondsUpload request = new CondsUpload();
        request.APPID = mAppID;
        // The body's UID stays empty; the user ID travels as a separate argument of the call.
        request.UID = "";
        request.setConds(condList);
        String uploadJson = GsonUtil.toJson(request);
        logger.debug("setUserConditionData {}", uploadJson);
        UserMsgService alertModel = WebServiceHelper.getAlertUserDataModel();
        if(alertModel != null) {
            // condList travels as upload data, so the parsed CondsResponse has it in mUploadData
            // when postProcess runs.
            alertModel.setUserConditionData(uploadJson, mUserID, new ServiceCallback(DataEventKind.SetUserConditionData, CondsResponse.class, true, condList));
        }
    }

    /**
     * Called from onSymbolDataEventCallback after each condition-list event, and needs the host
     * set first.
     */
    public void fetchUserSubscribes() {
        if(mAppSvcHost == null) {
            logger.error("uploadUserConditionData mAppSvcHost is null");
            return;
        }
        mAppID = AppContextHolder.getAppBuildInfo().getAppID();
        mUserID = mAppSvcHost.getDataSource().getStatusInfo().getEncryptUserFullID();
        UserMsgService alertModel = WebServiceHelper.getAlertUserDataModel();
        if(alertModel != null) {
            alertModel.getUserSubscribe(mAppID, mUserID, new ServiceCallback(DataEventKind.GetUserSubscribe, SubscribeStore.class, true, null));
        }
    }

    @Override
    public void removeAlert(String subID) {
        List<String> subIDList = new ArrayList<String>();
        subIDList.add(subID);
        setSymbols(subIDList);
    }

    /**
     * Sends a removal request for the given subscription IDs. A null or empty list sends nothing
     * and posts no event.
     */
    @Override
    public void setSymbols(List<String> subIDList) {
        if(subIDList != null && subIDList.size() > 0) {
            mAppID = AppContextHolder.getAppBuildInfo().getAppID();
            mUserID = mAppSvcHost.getDataSource().getStatusInfo().getEncryptUserFullID();
            CondsRequest request = new CondsRequest();
            request.APPID = mAppID;
            request.UID = mUserID;
            request.setSubIds(subIDList);
            String uploadJson = GsonUtil.toJson(request);
            logger.debug("uploadRemoveUserSubscribe {}", uploadJson);
            UserMsgService alertModel = WebServiceHelper.getAlertUserDataModel();
            if(alertModel != null) {
                // The CondsRequest is attached as upload data and ends up in the reply's
                // mUploadData.
                alertModel.removeUserSubscribe(mAppID, mUserID, uploadJson, new ServiceCallback(DataEventKind.RemoveUserSubscribe, CondsResult.class, true, request));
            }
        }
    }

    @Override
    public void setAlertEnabled(String subID, boolean enabled) {
        logger.debug("enableUserSubscribe {} {}", subID, enabled);
        mAppID = AppContextHolder.getAppBuildInfo().getAppID();
        mUserID = mAppSvcHost.getDataSource().getStatusInfo().getEncryptUserFullID();
        UserMsgService alertModel = WebServiceHelper.getAlertUserDataModel();
        if(alertModel != null) {
            // The flag is sent as "1" or "0". The SubscriptionState returns as the reply's
            // mUploadData so that the EnableUserSubscribe handler knows which ID and state to
            // apply.
            alertModel.enableUserSubscribe(mAppID, mUserID, subID, enabled?"1":"0", new ServiceCallback(DataEventKind.EnableUserSubscribe, SimpleResponse.class, true, new SubscriptionState(subID, enabled)));
        }
    }

    @Override
    public String getLastUpdate(DataEventKind kind) {
        // Returns "" until a successful reply of that kind has been seen.
        return ServiceCallback.getLastUpdate(kind);
    }

    
    /**
     * One instance per request. Construction marks the kind busy, and both onSuccess and onError
     * post a DataEvent of the same kind.
     */
    static class ServiceCallback<T> implements RequestCallback<String> {

        /**
         * Static, so every request shares it; each success overwrites the entry for its kind,
         * storing "" when the header is absent.
         */
        public static HashMap<DataEventKind, String> mLastUpdateMap = new HashMap<DataEventKind, String>(); //記住每個事件最後回應的LastUpdate
        protected Class<T> mClass;
        protected boolean mIsJson;
        protected DataEventKind mNotifyEvent;
        protected Object mUploadData = null;

        /**
         * Callers build the callback inline as a call argument, so the busy mark is taken before
         * the request is sent.
         */
        public ServiceCallback(DataEventKind notifyEvent, Class<T> cls, boolean isJson, Object uploadData) {
            mNotifyEvent = notifyEvent;
            mClass = cls;
            mUploadData = uploadData;
            mIsJson = isJson;
            BusyCounter.acquire(mNotifyEvent);
        }

        static String getLastUpdate(DataEventKind kind) {
            if(mLastUpdateMap.containsKey(kind)) {
                return mLastUpdateMap.get(kind);
            }
            // Returns "" rather than null so that callers can call equals on the result directly.
            return "";
        }

        /**
         * The method's own T hides the class's T. It reads the whole stream as UTF-8, returns null
         * on any read or parse failure, and always closes the stream.
         */
        public <T> T parseJson(InputStream in, Class<T> cls) {
            try {
                String json = AppFileUtil.readText(in, Charsets.UTF_8);
                logger.debug("{} : {} {}", mNotifyEvent, cls, json);
                return GsonUtil.fromJson(json, cls);
            } catch (Exception e) {
                logger.error("readJsonResultToObject fail {}", e);
                return null;
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    logger.error("readJsonResultToObject close fail {}", e);
                }
            }
        }

        /**
         * Called only on the paths where mClass is null, where a boolean is posted instead of a
         * parsed object.
         */
        protected void notifyResult(boolean allow) {
            EventBus.post(new DataEvent(mNotifyEvent, allow));
        }

        /**
         * Compares whole keys ignoring case, so "lastupdate" matches "LastUpdate". Null or empty
         * keys are skipped, and "" is returned when nothing matches.
         */
        private String getHeaderIgnoreCase(Map<String, String> headers, String partialkey) {
            if(headers != null && headers.size() > 0) {
                for(String key : headers.keySet()) {
                    if(DjHelper.isNullOrEmpty(key))
                        continue;
                    if(key.compareToIgnoreCase(partialkey) == 0) {
                        return headers.get(key);
                    }
                }
            }

            return "";
        }

        @Override
        public void onSuccess(Response<String> response) {
            Object result = null;
            try {
                String lastUpdate = getHeaderIgnoreCase(response.getHeaders(), "LastUpdate");
                // Stored before parsing, so a reply whose body fails to parse still updates the
                // remembered stamp.
                mLastUpdateMap.put(mNotifyEvent, lastUpdate);
                logger.debug("{} lastUpdate {}", mNotifyEvent, lastUpdate);
                if (mClass == null) {
                    logger.debug("{} {}", mNotifyEvent, AppFileUtil.readText(response.getStream(), Charsets.UTF_8));
                    notifyResult(true);
                    return;
                }
                // Every request in this class passes isJson true, so the XML branch is not taken
                // from here.
                result = mIsJson ? parseJson(response.getStream(), mClass) :
                        DjHelper.readXml(mClass, response.getStream());
                // The upload data is attached before postProcess runs, so postProcess sees what
                // was sent.
                if (result != null && result instanceof BaseResult) {
                    logger.debug("result != null, do AlertDataBase.initial()");
                    ((BaseResult) result).mUploadData = mUploadData;
                    ((BaseResult) result).postProcess();
                } else {
                    logger.debug("result == null ");
                }
            } catch (Exception e) {
                logger.error("{} fail {}", mNotifyEvent, e);
            }
            // Posted even after an exception, with a result that may be null, so each request
            // yields one event.
            EventBus.post(new DataEvent(mNotifyEvent, result));
        }

        @Override
        public void onError(ServiceException ex) {
            // A timeout and any other failure differ only in the log message; both post a null
            // result.
            if(StringUtil2.isTimeout(ex)) {
                logger.debug("{} use local data.", mNotifyEvent);
            } else {
                logger.debug("{} failure {}", mNotifyEvent, ex);
            }

            if(mClass == null) {
                notifyResult(false);
                return;
            }

            // A null payload is the failure signal, so listeners must handle a null mTypeObj.
            EventBus.post(new DataEvent(mNotifyEvent, null));
        }
    }

}
