/*
 * Base sensor push subscription: it queries the web service for the user's subscribed strategies,
 * keeps their IDs, tells the push host to add or remove them, and turns incoming and history
 * packets into event-bus events. Init calls onRefresh, which runs requestSubscription. The async
 * callback passes the IDs to updateSensorIDs, which unsubscribes the old set, swaps the list,
 * posts a subscribe event and subscribes the new set. Subclasses change behaviour by overriding
 * getSensorIDs and requestSubscription, since the other steps read the list through getSensorIDs.
 */
package com.garnebex.djdatasvc.SymbolService.pushsub;

import android.text.TextUtils;

import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.pushmsg.PushMsgDataList;
import com.garnebex.djcore.data.pushmsg.PushMsgListenerAdapter;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.PushQueryParams;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.pushmsg.model.xml.PushMsgConfig;
import com.garnebex.djcore.data.pushmsg.model.xml.PushTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.StrategyDef;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

import pkts.XsSensorHistUpdatePacket;
import pkts.XsSensorUpdatePacket;

public class SensorSubscription extends PushMsgListenerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(SensorSubscription.class);
    public static final int HISTQUERY_SIZE = 16;
    private static final String gIndexString = "gidx=";
    /**
     * The list is static, so every instance that does not override getSensorIDs shares this one
     * list.
     */
    protected static List<String> gSensorIDs = Collections.synchronizedList(new ArrayList<String>());
    protected PushMsgType mPushMsgType = PushMsgType.SC_Sensor;

    public SensorSubscription() {
        mPushMsgType = PushMsgType.SC_Sensor;
    }

    public void setPushMsgType(PushMsgType type) {
        mPushMsgType = type;
    }

    @Override
    public void onInit() {
        onRefresh();
    }

    @Override
    public void onClose() {
        // The removal is sent before the clear because refreshSensors reads the current list and
        // returns early when it is empty.
        refreshSensors(false);
        getSensorIDs().clear();
    }

    @Override
    public Object[] getItems() {
        return getSensorIDs().toArray();
    }

    protected void requestSubscription() {
        queryItems(PushMsgType.SC_Sensor, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    PushMsgConfig result = DjHelper.readXml(PushMsgConfig.class, response.getStream());
                    if (result.mPushMsgTypeDefs == null)
                        return;
                    // IDs from every SC_Sensor entry accumulate here, and updateSensorIDs runs
                    // inside the loop, so each such entry with strategies replaces the list with
                    // all IDs gathered so far. A null mPushMsgTypeDefs, or no matching entry,
                    // leaves the list as it was.
                    ArrayList<String> sensorList = new ArrayList();
                    for (PushTypeDef typeDef : result.mPushMsgTypeDefs) {
                        PushMsgType typeEnum = PushMsgType.fromValue(typeDef.mType);
                        switch (typeEnum.getEnum()) {
                            case SC_Sensor:
                                if (typeDef.mStrategies != null) {
                                    for (StrategyDef s : typeDef.mStrategies) {
                                        sensorList.add(s.mID);
                                    }
                                    updateSensorIDs(sensorList);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                } catch (Exception ex) {
                    logger.error("Push sensor subscription parse fail", ex);
                }
            }

            @Override
            public void onError(ServiceException e) {
                logger.info("Push sensor updateSubscribe fail {}", DjHelper.toErrorResult(e));
            }
        });
    }

    @Override
    public void onRefresh() {
        requestSubscription();
    }

    protected void updateSensorIDs(ArrayList<String> sensorList) {
        logger.debug("updateSensorIDs {}", sensorList);

        // Old IDs must be removed while they are still in the list; clearing first would make
        // refreshSensors return early and leave them subscribed on the host.
        refreshSensors(false);
        // sensor token list
        getSensorIDs().clear();
        getSensorIDs().addAll(sensorList);

        postSubscribeEvent();

        refreshSensors(true);
    }

    protected void postSubscribeEvent() {
        // Always posts SC_Sensor as the payload, whatever this instance's type.
        EventBus.post(new DataEvent(DataEvent.DataEventKind.PushMsgSubscribe, PushMsgType.SC_Sensor));
    }

    protected String joinSensorIDs(String delim) {
        // Iterating a synchronized list needs its lock held, so this keeps concurrent adds or
        // clears from breaking the join.
        synchronized (getSensorIDs()) {
            return TextUtils.join(delim, getSensorIDs());
        }
    }

    protected void refreshSensors(boolean add) {
        logger.debug("refSensor {} {}", getSensorIDs(), add);

        if (getSensorIDs().isEmpty())
            return;

        // sensor token
        String malFormedSensorIDs = "";
        // Example: IDs [a, b] give "a;b" to subscribe and "-a;-b" to unsubscribe; the leading
        // minus marks every ID for removal.
        if (add) {
            malFormedSensorIDs = joinSensorIDs(";");
        } else {
            malFormedSensorIDs = "-" + joinSensorIDs(";-");
        }
        logger.debug("refSensor {} {}", malFormedSensorIDs, add);

        // Sent with SC_Sensor as the type for every subclass, not with mPushMsgType.
        SymbolDataManager.getInstance().getCHHost().sendXsSensorRef(PushMsgType.SC_Sensor, malFormedSensorIDs, "");
    }

    @Override
    public void onPacket(BasePacket packet) {
        // Assumes an XsSensorUpdatePacket; any other packet type fails the cast with a
        // ClassCastException.
        SensorPushMsg pushMsg = new SensorPushMsg((XsSensorUpdatePacket) packet);
        EventBus.post(new DataEvent(DataEvent.DataEventKind.PushMsgDataUpdate, pushMsg));
    }

    @Override
    public void onPacketSent(BasePacket packet) {
        XsSensorHistUpdatePacket p = (XsSensorHistUpdatePacket) packet;
        // A non-null m_msg marks a server error, which is logged, and no history event is posted.
        if (p.m_msg != null) {
            logger.error("Push sensor hist error: {}[{}]", p.m_msg, p.m_err);
            return;
        }
        PushMsgDataList extData = new PushMsgDataList(mPushMsgType);
        XsSensorHistUpdatePacket.Data d = p.m_d;
        PushQueryParams extInfo = (PushQueryParams) extData.mDataInfo;
        extInfo.mTotalCount = d.m_servercount;
        extInfo.mCount = d.m_count;
        extInfo.mIndexBegin = d.m_startidx;
        extInfo.mIndexEnd = d.m_endidx;
        extInfo.mFilter = p.m_filter != null ? p.m_filter : "";
        // Recovers the full 64-bit gidx that appendGidx put at the end of the filter. The
        // substring runs to the end of the string, so Long.decode only succeeds while the gidx=
        // token stays last. Example: filter "f;gidx=8589934597" sets mDataKey to 8589934597.
        int gidxStart = extInfo.mFilter.indexOf(gIndexString);
        if (gidxStart >= 0) {
            extInfo.mDataKey = Long.decode(extInfo.mFilter.substring(gidxStart + gIndexString.length()));
        }
        // Each row is added at the front, so the list ends up in reverse packet order. An empty
        // result still posts an event, with no rows.
        if (d.m_count > 0 && d.m_l != null) {
            for (XsSensorHistUpdatePacket.Row row : d.m_l) {
                SensorPushMsg pushMsg = new SensorPushMsg(row);
                extData.addFirst(pushMsg);
                logger.debug("msgid: " + pushMsg.getTag());
            }
        }
        EventBus.post(new DataEvent(DataEvent.DataEventKind.PushMsgDataHistUpdate, extData));
    }

    protected String appendGidx(String originalFilter, long gidx) {
        // Example: filter "f" with gidx 5 gives "f;gidx=5".
        return String.format("%s;%s%d", originalFilter, gIndexString, gidx);
    }

    protected List<String> getSensorIDs() {
        return gSensorIDs;
    }

    @Override
    public void onStatus(long gidx, long seq, int count, String filter) {
        // The full value rides in the filter so onPacketSent can restore it. Example: gidx
        // 8589934597, which is 2 << 32 plus 5, is sent as index 2 with the filter suffix
        // gidx=8589934597; INVALID_GINDEX is passed as is.
        String malFormedSensorIDs = joinSensorIDs(";");
        // the upper 32 bits of gidx are sent as the global index
        SymbolDataManager.getInstance().getCHHost().sendXsSensorHist(mPushMsgType, malFormedSensorIDs, gidx != DataConstants.INVALID_GINDEX ? (int) (gidx >> 32) : DataConstants.INVALID_GINDEX, seq, count, false, appendGidx(filter, gidx));
    }

    @Override
    public void onError(long gidx, long seq, int count, String filter) {
        String malFormedSensorIDs = joinSensorIDs(";");
        // Same request as onStatus, except that the boolean argument is true.
        SymbolDataManager.getInstance().getCHHost().sendXsSensorHist(mPushMsgType, malFormedSensorIDs, gidx != DataConstants.INVALID_GINDEX ? (int) (gidx >> 32) : DataConstants.INVALID_GINDEX, seq, count, true, appendGidx(filter, gidx));
    }

    @Override
    public void onPacketReceived(BasePacket packet) {
        // Posts PushMsgSunrise with SC_Sensor without reading the packet.
        EventBus.post(new DataEvent(DataEvent.DataEventKind.PushMsgSunrise, PushMsgType.SC_Sensor));
    }

    @Override
    public void onReset() {
        // Sends removals for the current IDs but keeps the list, so onDestroy can send the same
        // list back as additions.
        refreshSensors(false);
    }

    @Override
    public void onDestroy() {
        refreshSensors(true);
    }

    @Override
    public void queryItems(PushMsgType type, RequestCallback<String> callback) {
        // The request carries the app ID, the encrypted full user ID from the app service host's
        // status, and the type parameter built by buildTypeParam.
        AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        SystemStatus systemStatus = SymbolDataManager.getInstance().getAppSvcHost().getDataSource();
        WebServiceHelper.getDataModel().getPushMsgSubscribe(appConfig.getAppID(), systemStatus.getStatusInfo().getEncryptUserFullID(),
                buildTypeParam(type), callback);
    }

    protected String buildTypeParam(PushMsgType type) {
        // Example: a type with children A, B and C yields "A,B,C"; a type without children yields
        // its own name.
        if (type.hasChildren()) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < type.getChildren().length; i++) {
                buf.append(type.getChildren()[i].getName());
                if (i < type.getChildren().length - 1)
                    buf.append(",");
            }
            return buf.toString();
        } else
            return type.getName();
    }

}
