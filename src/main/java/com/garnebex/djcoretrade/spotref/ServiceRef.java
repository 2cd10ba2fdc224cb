/*
 * Manages one session's reference to a remote service and turns caller actions into SpotRequest
 * objects handed to SpotDataManager. ref2 sends the ref request first. Until its status reply
 * reports success, every other request is held back and then replayed in order, unless startBatch
 * has opened a batch, in which case requests are collected and sent together by endBatch. Incoming
 * packets reach dispatch, which either stores them in block mode or routes them to handlers that
 * update the per-model objects built from the schema and report to the SpotTickListener.
 * CommandToken pairs a command with its status replies and an optional timeout, and a lock decides
 * whether the final result or the timeout reaches the caller first.
 */
package com.garnebex.djcoretrade.spotref;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelRef;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.util.IntKeyMap;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotlistener.SpotEventListener;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;
import com.garnebex.djcoretrade.spotref.SpotDataManager.SpotRequest;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.request.TimeoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.field.values.SimpleValue;
import pkt.field.values.struct.FullCarry;
import pkt.field.values.struct.SimpleCarry;
import pkt.java.BasePacket;

import pkts.BatchPacket;
import pkts.CommandCancelPacket;
import pkts.CommandPacket;
import pkts.CommandStatusPacket;
import pkts.GridDataPacket;
import pkts.GridSpotChangePacket;
import pkts.GridSpotUpdatePacket;
import pkts.InfoUpdatePacket;
import pkts.SchemaUpdatePacket;
import pkts.ServiceEndPacket;
import pkts.ServiceRefPacket;
import pkts.ServiceRefStatusPacket;
import pkts.ServiceUnrefPacket;
import pkts.ServiceUnrefStatusPacket;
import pkts.SoloSpotUpdatePacket;
import pkts.SpotRefStatusPacket;

/**
 *  Spot Data core:
 *
 *  public API is:
 *  ref2()
 *  unref2()
 *  createSpotRef()
 *  sendCommand()
 *  startBatch()
 *  endBatch()
 */
public class ServiceRef {

    private static final Logger logger = LoggerFactory.getLogger(ServiceRef.class);

    /**
     * Owner that assigns spot ids, sends requests and tracks timeouts; release sets it to null, so
     * nothing that sends or registers may run after release.
     */
    private SpotDataManager mMgrSpotData;
    private int mSessionID;
    private String mTSID;
    /**
     * Set by the first ref2 and never reset, so ref2 takes effect only once per instance, even
     * after unref2.
     */
    private boolean mIsRef;
    /**
     * Set by unref2 or markUnrefInternal; once true, packet handlers drop input and the request
     * objects build null packets.
     */
    private boolean mIsUnref;
    /**
     * True only between a successful ref status reply and a successful unref status reply;
     * enqueueRequest uses it to decide whether a request may go out now or must wait.
     */
    protected boolean mIsRefSuccess;
    /**
     * Copy of the ModelRef given to ref2, null before that, which is why getUri and isEncrypt fall
     * back to null and false.
     */
    private ModelRef mSvcRefParam;
    /**
     * Taken from the ref2 parameter when it has one, and replaced by every schema update that
     * parses to a non-empty set.
     */
    private SchemaSet mSvcSchema;
    private IntKeyMap<BaseModel> mMapModel = new IntKeyMap<>();
    private IntKeyMap<SpotRef> mMapSpotRef = new IntKeyMap<>();
    /**
     * SpotRefs grouped by model id; a group is removed as soon as it is empty, so a missing key
     * means no SpotRef uses that model.
     */
    private IntKeyMap<CopyOnWriteArrayList<SpotRef>> m_mapMidRef = new IntKeyMap<>();
    private boolean mIsBatchPacketMode;
    /**
     * Created on the first request after startBatch and handed whole to the manager by endBatch.
     */
    private ArrayList<SpotDataManager.SpotRequest> mBatchRequestList;
    /**
     * Requests made before the ref succeeded, kept in call order and replayed by
     * handleServiceRefStatus.
     */
    private ArrayList<SpotDataManager.SpotRequest> mBatchSpotRefRequestList;
    private SpotTickListener mSvcRefEventCB;
    /**
     * Exists only between beginProcBatch and endProcBatch in normal mode; volatile so other
     * threads see it set or cleared.
     */
    private volatile BatchContext mProcBatchCtx;

    /**
     * While true, dispatch stores packets instead of handling them; mListBlocks must then be
     * non-null whenever no BatchPacket is open, because dispatch adds to it without a check.
     */
    protected boolean mIsBlockPacket = false;
    protected ArrayList<BasePacket> mListBlocks = null;
    protected BatchPacket mPktBlockBatch = null;

    /**
     * Only stores its arguments; nothing is sent until ref2.
     */
    public ServiceRef(SpotDataManager manager, int sid, String tsid) {
        mMgrSpotData = manager;
        mSessionID = sid;
        mTSID = tsid;
    }

    public void setSpotTickListener(SpotTickListener listener) {
        mSvcRefEventCB = listener;
    }

    public int getSessionID() {
        return mSessionID;
    }

    /**
     * Only the first call has effect. The SpotRefs given here are marked internal and travel
     * inside the ref packet itself rather than as separate requests; a null list yields a packet
     * with the spot refs omitted. A schema in the parameter is kept so that buildModels can use it
     * once the ref succeeds.
     */
    public void ref2(ModelRef param, List<SpotRef> listSpotRef) {
        if (mIsRef) {
            logger.error("ServiceRef ref() call 超過 1次 !!");
            return;
        }

        mIsUnref = false;
        mIsRef = true;
        mSvcRefParam = new ModelRef(param);

        if (param.schema != null) {
            mSvcSchema = param.schema;
        }

        List<SpotRef> spotRefList = new ArrayList<>();
        if (listSpotRef != null) {
            for(SpotRef ref : listSpotRef) {
                if (!(ref instanceof SpotRef)) {
                    logger.error("ref() does not accept non-SpotRef implementation.");
                    continue;
                }

                spotRefList.add (ref);
            }
        }

        for(SpotRef spot : spotRefList) {
            spot.markInternalRef();
        }

        // ServiceRefRequest passes the ref-success check in enqueueRequest, but between startBatch
        // and endBatch it still joins the batch list.
        enqueueRequest(new ServiceRefRequest(spotRefList));
    }



    /**
     * Needs a prior ref2, and repeated calls do nothing. Local maps are cleared and the manager
     * forgets this session at once, before any server reply. The unref packet goes out only if the
     * ref had succeeded; otherwise nothing is sent, and a late ref status is dropped because
     * mIsUnref is already set, so held requests are never replayed.
     */
    public void unref2() {
        if (!mIsRef) {
            logger.error("ServiceRef沒有被 ref() 卻 call unref() !!");
            return;
        }

        if (mIsUnref) {
            return;
        }

        mIsUnref = true;
        clearMaps();
        mMgrSpotData.removeServiceRef(mSessionID);  //remove service ref from data manager

        if (mIsRefSuccess) {    //前面 ref() 有成功的才做 unref()
            enqueueRequest(new ServiceUnrefRequest());
        }
    }

    /**
     * Drops the links to the manager and the listener; any method that uses either must not run
     * after this.
     */
    public void release() {
        mMgrSpotData = null;
        mSvcRefEventCB = null;
    }

    /**
     * Registers the SpotRef locally only; no request is sent here.
     */
    public SpotRef createSpotRef(ModelConfig param, SpotDetailListener listener) {
        SpotRef spotRef = addSpotRef(param, listener);   //create SpotRef
        logger.info("createSpotRef:{}", spotRef);
        return spotRef;
    }

    public SchemaSet getSchema() {
        return mSvcSchema;
    }

    /**
     * Returns null once unref is set. The token registers its timeout when it is built, not when
     * its packet goes out, so time spent waiting in a batch or for the ref to succeed counts
     * against the timeout.
     */
    public CommandToken sendCommand(ModelRequest request, SpotDataListener callback, Object cookie) {
        if (mIsUnref) {
            if (request != null) {
                logger.error("sendCommand error, service in unref, {} {}", getUri(), request.cmd);
            }
            else {
                logger.error("sendCommand error, service in unref {}", getUri());
            }
            return null;
        }

        CommandToken token = new CommandToken(request, callback, cookie);    //create CommandToken
        enqueueRequest(token);

        return token;
    }

    /**
     * Accepts only a CommandToken from sendCommand. The cancel packet is built when the request is
     * sent, from the command packet's sequence number at that moment; a sequence number of 0
     * yields no packet.
     */
    public void cancelCommand(Object requestToken, SpotEventListener callback, Object cookie) {
        if (mIsUnref) {
            logger.error("cancelCommand error, service in unref, {} {}", getUri(), requestToken);
            return;
        }

        if (!(requestToken instanceof CommandToken)) {
            logger.error("Invalid commandToken");
            return;
        }

        enqueueRequest(new CancelCommandRequest((CommandToken)requestToken, callback, cookie));
    }

    public String getUri() {
        return mSvcRefParam != null ? mSvcRefParam.uri : null;
    }

    public boolean isEncrypt() {
        return mSvcRefParam != null ? mSvcRefParam.encrypt : false;
    }

    /**
     * Batches do not nest; a second call only logs. While a batch is open, every request is
     * collected whether or not the ref has succeeded.
     */
    public void startBatch() {
        if (mIsBatchPacketMode) {
            logger.error("mIsBatchPacketMode is {}", mIsBatchPacketMode);
            return;
        }

        mIsBatchPacketMode = true;
        mBatchRequestList = null;
    }

    public void endBatch() {
        if (!mIsBatchPacketMode) {
            logger.error("mIsBatchPacketMode is {}", mIsBatchPacketMode);
            return;
        }

        // Batched requests go to the manager in one sendRequests call and bypass the hold for ref
        // success, so a batch ended before the ref reply is sent at once; an empty batch sends
        // nothing.
        mIsBatchPacketMode = false;

        if (mBatchRequestList != null && mBatchRequestList.size() > 0)
            mMgrSpotData.sendRequests(mSessionID, mBatchRequestList);
        mBatchRequestList = null;
    }

    public boolean isUnref() {
        return mIsUnref;
    }

    /**
     * Only sets the flag: the maps stay filled, the manager still holds this session and no unref
     * packet is sent.
     */
    public void markUnrefInternal() {
        logger.info("ServiceRef:sid={} {} is unrefInternal", mSessionID, getUri() );
        mIsUnref = true;
    }

    /**
     * The id comes from the manager's nextSid; the new SpotRef is put both in the id map and in
     * its model's group.
     */
    private SpotRef addSpotRef(ModelConfig param, SpotDetailListener callback) {
        int sid = mMgrSpotData.nextSid();  //取得此 ServiceRef 底下 SpotRef id (asigned by Manager)
        SpotRef spotRef = new SpotRef(this, sid, param, callback);
        mMapSpotRef.put(spotRef.getSpid(), spotRef);
        addToMidRef(spotRef);
        return spotRef;
    }

    // Remove SpotRef from this ServiceRef
    void removeSpotRef(SpotRef spotRef) {
        // Removes the SpotRef from both lookup maps; no packet is sent from here.
        mMapSpotRef.remove(spotRef.getSpid());
        removeFromMidRef(spotRef);

        logger.info("removeSpotRef:{}", spotRef);
    }

    /**
     * CopyOnWriteArrayList lets a group be iterated while SpotRefs are added to it or removed from
     * it.
     */
    private void addToMidRef(SpotRef spotref) {
        CopyOnWriteArrayList<SpotRef> refList = m_mapMidRef.get(spotref.getMid());
        if (refList != null) {
            refList.add(spotref);
        } else {
            refList = new CopyOnWriteArrayList<>();
            refList.add(spotref);
            m_mapMidRef.put(spotref.getMid(), refList);
        }
    }

    /**
     * Returns the model id when its last SpotRef was removed and the group was dropped, and -1
     * otherwise, including when the model had no group.
     */
    private int removeFromMidRef(SpotRef spotref) {
        // remove SpotRef from the list of its mid
        int mid = spotref.getMid();
        CopyOnWriteArrayList<SpotRef> listSpotRef = m_mapMidRef.get(mid);
        if (listSpotRef != null) {
            listSpotRef.remove(spotref);
            if (listSpotRef.isEmpty()) {
                m_mapMidRef.remove(mid);
                return mid;
            }
        } else
            logger.error("Internal error. removeModelSpotRef()的mid({}) 沒有任何spotref !!", mid);

        return -1;
    }

    /**
     * Puts a new BaseModel for every id in the schema, replacing any existing model with that id
     * and its state. Models whose ids are not in the schema stay in the map; handleSchemaUpdate
     * removes them. Does nothing without a schema.
     */
    private void buildModels() {
        if (mSvcSchema == null) {
            return;
        }

        Iterator<Integer> iMid = mSvcSchema.getIds().iterator();
        while (iMid.hasNext()) {
            int mid = iMid.next();
            SchemaSet.ModelSchema schema = mSvcSchema.get(mid);
            if (schema == null) {
                continue;
            }
            mMapModel.put(mid, BaseModel.create(mid, schema.getType(), schema));
        }
    }

    /**
     * Leaves the pending request lists untouched.
     */
    private void clearMaps() {
        mMapModel.clear();
        mMapSpotRef.clear();
        m_mapMidRef.clear();
    }

    /**
     * Same flag as isUnref.
     */
    boolean isDead() {
        return mIsUnref;
    }

    public BaseModel getModel(int mid) {
        return mMapModel.get(mid);
    }

    /**
     * Three paths: inside a batch the request is appended; the ref request or any request after
     * ref success goes straight to the manager; anything else waits in mBatchSpotRefRequestList.
     * Example: ref2, then sendCommand before the reply: the command waits, and on success it is
     * passed through here again, so it lands in the batch list if a batch is open by then.
     */
    void enqueueRequest(SpotRequest request) {
        if (mIsBatchPacketMode) {
            if (this.mBatchRequestList == null)
                this.mBatchRequestList = new ArrayList<SpotRequest>();
            this.mBatchRequestList.add(request);
        } else {
            if(request instanceof ServiceRefRequest || mIsRefSuccess) {
                mMgrSpotData.sendRequest(mSessionID, request);
            }
            else {
                if(this.mBatchSpotRefRequestList == null)
                    this.mBatchSpotRefRequestList = new ArrayList<SpotRequest>();
                this.mBatchSpotRefRequestList.add(request);
            }
        }
    }

    // Batch Proc Mode 開始，指示需要 Bath Packet 的

    void beginProcBatch() {
        // Normal mode creates a fresh context and calls the listener's onClose, logging any
        // exception so packet processing goes on; block mode instead opens a BatchPacket that
        // later dispatched packets are collected into.
        if (!isBlockMode()) {
            mProcBatchCtx = new BatchContext();


            if (mSvcRefEventCB != null) {
                try {
                    mSvcRefEventCB.onClose(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("onProcBatchStart exception={}", e);
                }
            }
        } else {
            mPktBlockBatch = new BatchPacket();
        }


    }

    /**
     * Pairs with beginProcBatch. Normal mode calls onReset, then clears the context; block mode
     * appends the open BatchPacket to mListBlocks as a single entry, only when both exist.
     */
    void endProcBatch() {
        if (!isBlockMode()) {
            if (mSvcRefEventCB != null) {
                try {
                    mSvcRefEventCB.onReset(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("onProcBatchEnd exception={}", e);
                }
            }
            mProcBatchCtx = null;
        } else {
            if (mPktBlockBatch != null && mListBlocks != null) {
                mListBlocks.add(mPktBlockBatch);
                mPktBlockBatch = null;
            }
        }
    }

    public boolean isBlockMode() {
        return mIsBlockPacket;
    }


    /**
     * ServiceRefStatus, ServiceUnrefStatus and CommandStatus packets are not routed here; they
     * reach the checkResponse methods of the request objects.
     */
    void dispatch(BasePacket packet) {
        if (isBlockMode()) { // block mode: collect the packets instead of handling them
            if (mPktBlockBatch != null)
                mPktBlockBatch.m_packets.add(packet);
            else
                mListBlocks.add(packet);
            return;
        }

        switch (packet.getPacketType()) {
            case ServiceEnd:
                handleServiceEnd((ServiceEndPacket)packet);
                break;
            case SchemaUpdate:
                handleSchemaUpdate((SchemaUpdatePacket)packet);
                break;
            case SpotRefStatus:
                handleSpotRefStatus((SpotRefStatusPacket)packet);
                break;
            case GridSpotUpdate:
                handleGridSpotUpdate((GridSpotUpdatePacket)packet);
                break;
            case GridSpotChange:
                handleGridSpotChange( (GridSpotChangePacket)packet);
                break;
            case SoloSpotUpdate:
                handleSoloSpotUpdate((SoloSpotUpdatePacket)packet);
                break;
            case GridData:
                handleGridData((GridDataPacket)packet);
                break;
            case InfoUpdate:
                handleInfoUpdate((InfoUpdatePacket)packet);
                break;

            // Any other packet type, such as a status packet sent here by mistake, is only logged.
            default:
                logger.error("Unknown type = {} packet:{}", packet.getPacketType(), packet.toJsonString());
                break;
        }
    }

    /**
     * A parse failure or an empty schema leaves the old schema and models in place. Otherwise
     * models are rebuilt from the new schema, models whose ids the new schema lacks are removed,
     * every remaining model gets its schema from the new set, and the listener's onOpen is called
     * last.
     */
    private void handleSchemaUpdate(SchemaUpdatePacket packet) {
        if ( mIsUnref )
            return;

        SchemaSet schemaSet = null;
        try {
            SchemaSet.SchemaParser parser = new SchemaSet.SchemaParser();
            schemaSet = parser.fromPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Internal error. fail to parse ServiceSchema packet:{}", e);
            return;
        }

        if (schemaSet.size() <= 0)
            return;

        mSvcSchema = schemaSet;
        buildModels();

        // Ids are collected first and removed after the loop, because removing while walking the
        // map by index would skip entries.
        ArrayList<Integer> listRemoveModel = new ArrayList<>();
        for(int i=0; i<mMapModel.size(); i++) {
            BaseModel model = mMapModel.valueAt(i);
            SchemaSet.ModelSchema schema = mSvcSchema.get(model.getModelID());
            if(schema == null) {
                listRemoveModel.add(model.getModelID());
                logger.error("onSchemaUpdate cannot find ModelSchema for mid={} will remove this model", model.getModelID());
            } else {
                model.setSchema(schema);
            }
        }
        for(Integer nId : listRemoveModel)   //clean dead model
            mMapModel.remove(nId);

        if (mSvcRefEventCB != null) {
            try {
                // 呼叫 ServiceRef 的 Callback，將訊號往上傳
                mSvcRefEventCB.onOpen(this);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("calling onServiceRefStatusPacket exception=[{}]", e);
            }
        }

    }

    /**
     * Only logs the packet, and only in debuggable builds.
     */
    private void handleInfoUpdate(InfoUpdatePacket packet) {
        if(AppDebug.isDebuggable())
            logger.debug("** TODO ** onInfoUpdatePacket:{} {}", packet, packet.toJsonString());
    }

    /**
     * Packets without sorder are dropped, and a status for an unknown spot id is ignored.
     */
    private void handleSpotRefStatus(SpotRefStatusPacket packet) {
        if (mIsUnref) {
            logger.error("onSpotRefStatusPacket error, service in unref, {}", getUri());
            return;
        }

        if (packet.m_omit_sorder) {
            logger.error("Internal error. SpotRefStatusPacket without sorder should be tracked.");
            return;
        }

        SpotRef spotRef = findSpotRef(packet.m_spid);
        if (spotRef != null) {
            spotRef.onSpotRefStatus(packet);
        }

    }

    /**
     * Updates for a model id not in the map are ignored, and a null result means there is nothing
     * to report. The listener is called without a null check or try here, so a listener must be
     * set once updates flow, and its exceptions propagate to the caller of dispatch.
     */
    private void handleGridSpotUpdate(GridSpotUpdatePacket packet) {
        if (mIsUnref) {
            logger.error("onGridSpotUpdatePacket error, service in unref, {}", getUri());
            return;
        }

        BaseModel model = getModel(packet.m_mid);
        if (model == null)
            return;
        SpotDataUpdateStatus update = model.applyGridSpotUpdate(packet);
        if (update == null)
            return;

        update.svcUri = getUri();
        mSvcRefEventCB.onUpdate(packet.m_mid, update);  //onUpdate

    }

    /**
     * Only logs; the packet changes no state.
     */
    private void handleGridSpotChange(GridSpotChangePacket packet) {
        logger.debug("** TODO ** onGridSpotChangePacket:{} {}", packet, packet.toJsonString());
    }

    /**
     * Same path as handleGridSpotUpdate, with applySoloSpotUpdate producing the result.
     */
    private void handleSoloSpotUpdate(SoloSpotUpdatePacket packet) {
        if (mIsUnref) {
            logger.error("onSoloSpotUpdatePacket error, service in unref, {}", getUri());
            return;
        }

        BaseModel model = getModel(packet.m_mid);
        if (model == null)
            return;
        SpotDataUpdateStatus update = model.applySoloSpotUpdate(packet);
        if (update == null)
            return;

        update.svcUri = getUri();
        mSvcRefEventCB.onUpdate(packet.m_mid, update);  //onUpdate

    }

    /**
     * Same path as handleGridSpotUpdate, with applyGridData producing the result.
     */
    private void handleGridData(GridDataPacket packet) {
        if (mIsUnref) {
            logger.error("onGridGetDataPacket error, service in unref, {}", getUri());
            return;
        }

        BaseModel model = getModel(packet.m_mid);
        if (model == null)
            return;
        SpotDataUpdateStatus update = model.applyGridData(packet);
        if (update == null)
            return;

        update.svcUri = getUri();
        mSvcRefEventCB.onUpdate(packet.m_mid, update);  //onUpdate

    }

    /**
     * Passes a ServiceEndStatus to the listener's onQuote; the flags stay as they are, so further
     * packets are still handled.
     */
    private void handleServiceEnd(ServiceEndPacket packet) {
        if (mIsUnref) {
            return;
        }

        if (mSvcRefEventCB != null) {
            try {
                ServiceEndStatus status = new ServiceEndStatus(packet);
                mSvcRefEventCB.onQuote(this, status);    //onServiceEnd
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("calling onServiceEnd exception=[{}]", e);
            }
        }

    }


    /**
     * Called from ServiceRefRequest.checkResponse. On success the flag is set before the replay,
     * so each held request goes straight to the manager, or into an open batch, instead of being
     * held again. The listener's onDepth gets the status whether the ref succeeded or failed.
     */
    private void handleServiceRefStatus(ServiceRefStatusPacket packet) {
        if (mIsUnref) {
            logger.error("onServiceRefStatusPacket error, service in unref, {}", getUri());
            return;
        }

        ServiceRefStatus status = new ServiceRefStatus(packet);

        if (status.success) {
            if(AppDebug.isDebuggable())
                logger.debug("<<<<<< onServiceRefStatusPacket {}", packet.get_sid());

            mIsRefSuccess = true;

            buildModels();

            // send the requests held back until ref succeeded
            if(mBatchSpotRefRequestList != null) {
                // Replayed in the order the requests were made.
                for (SpotRequest req : this.mBatchSpotRefRequestList)
                    enqueueRequest(req);
            }
            mBatchSpotRefRequestList = null;
        }

        if (mSvcRefEventCB != null) {
            try {
                // 呼叫 ServiceRef 的 Callback，將訊號往上傳
                mSvcRefEventCB.onDepth(this, status);   //onServiceRefStatus
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("calling onServiceRefStatusPacket exception=[{}]", e);
            }
        }

    }

    /**
     * No mIsUnref check here, because unref2 sets that flag before the unref request is sent and
     * the reply must still be reported to onTrade.
     */
    private void handleServiceUnrefStatus(ServiceUnrefStatusPacket packet) {
        ServiceUnrefStatus status = new ServiceUnrefStatus(packet);
        if (status.success) {
            mIsRefSuccess = false;
            if(AppDebug.isDebuggable())
                logger.debug("<<<<<< onServiceUnrefStatusPacket {}", packet.get_sid());
        }

        if (mSvcRefEventCB != null) {
            try {
                mSvcRefEventCB.onTrade(this, status);   //onServiceUnrefStatus
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("calling onServiceUnrefStatusPacket exception=[{}]", e);
            }
        }
    }

    private SpotRef findSpotRef(int spotRefID) {
        return mMapSpotRef.get(spotRefID);
    }

    @Override
    public String toString() {
        return String.format("<ServiceRef: uri=%s, sid=%d>", getUri(), getSessionID());
    }

    /**
     * The packet is built in the constructor from mSvcRefParam, which ref2 sets before creating
     * this request.
     */
    private class ServiceRefRequest implements SpotDataManager.SpotRequest {

        ServiceRefPacket m_packet;
        public ServiceRefRequest(List<SpotRef> listSpotRef) {
            m_packet = buildRefPacket(listSpotRef);
        }
        @Override
        public boolean isEncrypt() {
            return ServiceRef.this.isEncrypt();
        }
        /**
         * Returns null once unref is set, so a ref still waiting to go out yields no packet.
         */
        @Override
        public BasePacket buildPacket() {
            if (mIsUnref)
                return null;
            return m_packet;
        }
        @Override
        public int getTimeout() {
            return PacketDef.ServiceRefStatus.get_pt();
        }
        /**
         * Returns true for every reply; a reply of the wrong type is only logged.
         */
        @Override
        public boolean checkResponse(BasePacket statusPacket, BasePacket requestPacket) {
            if (statusPacket.get_pt() != PacketDef.ServiceRefStatus.get_pt()) {
                logger.error("internal error: expecting ServiceRefStatusPacket, get:[{}]", statusPacket.get_pt());
                return true;
            }

            handleServiceRefStatus((ServiceRefStatusPacket)statusPacket);
            return true;
        }
        /**
         * A schema update is requested (1) only when ref2 got no schema; with a schema the field
         * is omitted. A null param becomes an empty string, and the boolean options become 0 or 1.
         * Example: no schema and bInitOnRef true give schemaUpdate 1 and initOnRef 1.
         */
        private ServiceRefPacket buildRefPacket(List<SpotRef> listSpotRef) {
            ServiceRefPacket packet = new ServiceRefPacket();
            packet.m_uri = mSvcRefParam.uri;
            packet.m_param = mSvcRefParam.param != null ? mSvcRefParam.param : "";
            packet.m_omit_vaparams = true;
            packet.m_sid = mSessionID;
            packet.set_schemaUpdate(mSvcRefParam.schema != null ? Omits.OmitInt : 1);
            packet.m_omit_dataUpdate = true;
            packet.m_omit_initOnRef = false;
            packet.m_initOnRef = mSvcRefParam.bInitOnRef ? 1 : 0;
            packet.set_updateOnRowCount(mSvcRefParam.receiveRowCountAlways ? 1 : 0);
            packet.m_omit_shash = true;
            packet.m_omit_snapshot = true;
            packet.set_updateOnAttr(mSvcRefParam.attributeUpdateMode.getValue());

            if (listSpotRef == null || listSpotRef.size() == 0) {
                packet.m_omit_spotRefs = true;
            } else {
                packet.m_omit_spotRefs = false;
                packet.m_spotRefs = new ServiceRefPacket.SpotRefDatas();
                for (SpotRef item : listSpotRef) {
                    packet.m_spotRefs.add(item.buildRefData());
                }
            }

            return packet;
        }
    }

    /**
     * Unlike the other requests, buildPacket does not check mIsUnref, since this request is only
     * created after unref2 has set it.
     */
    private class ServiceUnrefRequest implements SpotDataManager.SpotRequest {

        ServiceUnrefPacket m_packet;
        public ServiceUnrefRequest() {
            m_packet = buildUnrefPacket();
        }
        @Override
        public boolean isEncrypt() {
            return ServiceRef.this.isEncrypt();
        }
        @Override
        public BasePacket buildPacket() {
            return m_packet;
        }
        @Override
        public int getTimeout() {
            return PacketDef.ServiceUnrefStatus.get_pt();
        }
        @Override
        public boolean checkResponse(BasePacket statusPacket, BasePacket requestPacket) {
            if (statusPacket.get_pt() != PacketDef.ServiceUnrefStatus.get_pt()) {
                logger.error("internal error: expecting ServiceUnrefStatusPacket, get:[{}]", statusPacket.get_pt());
                return true;
            }

            handleServiceUnrefStatus((ServiceUnrefStatusPacket)statusPacket);
            return true;
        }
        private ServiceUnrefPacket buildUnrefPacket() {
            ServiceUnrefPacket packet = new ServiceUnrefPacket();
            packet.m_sid = mSessionID;
            return packet;
        }
    }

    /**
     * m_finish and m_timeout are read and written under the token's own lock, because status
     * replies and the timeout tracker can call into the token from different threads.
     */
    public class CommandToken implements SpotDataManager.SpotRequest, TimeoutManager.TimeoutCallback {
        ModelRequest m_param;
        CommandPacket m_packet;
        SpotDataListener m_callback;
        Object m_cookie;
        boolean m_finish;
        boolean m_timeout;

        public CommandToken(ModelRequest param, SpotDataListener callback, Object cookie) {
            m_param = param;
            m_packet = buildCommandPacket(param);
            m_callback = callback;
            m_cookie = cookie;

            // enqueue for timeout
            if (m_param.timeout > 0) {
                // Registered only for a positive timeout, multiplied by 1000 before scaleTimeout,
                // so a timeout of 5 is passed in as 5000.
                mMgrSpotData.getTimeoutTracker().addTimeout(this, mMgrSpotData.scaleTimeout(m_param.timeout * 1000));
            }

        }

        //SpotRequest implement
        @Override
        public boolean isEncrypt() {
            return ServiceRef.this.isEncrypt();
        }
        /**
         * Null after unref or after a timeout, so a command that timed out while waiting is never
         * sent.
         */
        @Override
        public BasePacket buildPacket() {
            if (mIsUnref)
                return null;

            if (m_timeout)
                return null;

            return m_packet;
        }
        @Override
        public int getTimeout() {
            return PacketDef.CommandStatus.get_pt();
        }
        /**
         * Returns m_finish: false for a status that is not final, and false also when building the
         * status throws before m_finish is set. The caller's onData runs outside the lock, on the
         * thread that delivers the reply.
         */
        @Override
        public boolean checkResponse(BasePacket statusPacket, BasePacket requestPacket) {
            if (mIsUnref) {
                logger.error("onReturnPacket error, service in unref, {}", getUri());
                return true;
            }

            if (statusPacket.get_pt() != PacketDef.CommandStatus.get_pt()) {
                logger.error("internal error: expecting CommandStatusPacket, get:[{}]", statusPacket.get_pt());
                return true;
            }

            try {
                CommandStatus status = new CommandStatus((CommandStatusPacket)statusPacket, m_param);

                // remove from timeout if already finished
                synchronized (this) {
                    // m_finish is set before m_timeout is checked, so a later onTimeout sees it
                    // and stays silent. Once a timeout has been reported, replies are dropped; a
                    // final status removes the timeout, while intermediate ones leave it armed.
                    m_finish = status.isFinish;
                    if (m_timeout)
                        return true; // already returned to user

                    // remove timeout
                    if (m_finish)
                        mMgrSpotData.getTimeoutTracker().removeTimeout(this);
                }

                // return to user
                m_callback.onData(ServiceRef.this, m_cookie, status);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("calling onReturn exception=[{}]", e);
            }

            return m_finish;
        }

        //TimeoutCallback implement
        @Override
        public void onTimeout(TimeoutManager tracker) {
            // Returns when the command already finished. Otherwise it marks the timeout under the
            // lock, so later replies are dropped.
            if (mIsUnref) {
                logger.error("onTimeout error, service in unref, {}", getUri());
                return;
            }

            // sync the concurrency of two callbacks
            synchronized (this) {
                // already done
                if (m_finish)
                    return;

                // The caller is then told through MainThread.post, so timeout results run on the
                // main thread while reply results run on the thread that delivers the reply.
                m_timeout = true;
            }

            // callback in main thread
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // build timeout status
                    CommandStatus status = buildTimeoutStatus();

                    // return to user
                    m_callback.onData(ServiceRef.this, m_cookie, status);
                }
            });
        }

        /**
         * A status built without a packet: statusCode -1 plus the code and name of E_TIMEOUT.
         */
        private CommandStatus buildTimeoutStatus() {
            CommandStatus status = new CommandStatus();
            status.statusCode = -1;
            status.errCode = ErrorCode.E_TIMEOUT.getCode();
            status.errMessage = ErrorCode.E_TIMEOUT.getName();
            return status;
        }
        /**
         * Null data omits the data field; an Object[] becomes a FullCarry with one value per
         * element, so {1, "a"} gives two values; any other object becomes a SimpleCarry. The
         * timeout is copied even when it is 0.
         */
        private CommandPacket buildCommandPacket(ModelRequest param) {
            CommandPacket packet = new CommandPacket();
            packet.m_sid = mSessionID;
            packet.set_mid(param.modelID);
            packet.m_cmd = param.cmd;
            packet.set_param(param.param);
            packet.m_omit_vaparams = true;
            if (param.data == null) {
                packet.m_omit_data = true;
            } else {
                packet.m_omit_data = false;
                // build carry
                if (param.data instanceof Object[]) {
                    FullCarry carry = new FullCarry(new SimpleValue[0]);
                    Object[] dataArray = (Object[])param.data;
                    for(Object item : dataArray)
                        carry.addValue(item);
                    packet.m_data = carry;
                } else {
                    packet.m_data = new SimpleCarry(param.data);
                }
            }

            packet.set_timeout(param.timeout);

            return packet;
        }
    }

    /**
     * Keeps the original token rather than a packet, because the cancel packet is built only when
     * sent.
     */
    private class CancelCommandRequest implements SpotDataManager.SpotRequest {
        CommandToken m_originalRequest;
        SpotEventListener m_callback;
        Object m_cookie;

        public CancelCommandRequest(CommandToken originalRequest, SpotEventListener callback, Object cookie) {
            m_originalRequest = originalRequest;
            m_callback = callback;
            m_cookie = cookie;
        }
        @Override
        public boolean isEncrypt() {
            return ServiceRef.this.isEncrypt();
        }
        @Override
        public BasePacket buildPacket() {
            if (mIsUnref) {
                logger.error("getPacket error, service in unref, {}", getUri());
                return null;
            }

            return buildCancelPacket(m_originalRequest);
        }
        @Override
        public int getTimeout() {
            return PacketDef.CommandStatus.get_pt();
        }
        /**
         * The listener gets the original token, its cookie and a CancelStatus. Returns true for
         * every reply, and exceptions from the listener are only logged.
         */
        @Override
        public boolean checkResponse(BasePacket statusPacket, BasePacket requestPacket) {
            if (mIsUnref) {
                logger.error("onReturnPacket error, service in unref, {}", getUri());
                return true;
            }

            if (statusPacket.get_pt() != PacketDef.CommandStatus.get_pt()) {
                logger.error("internal error: expecting CommandStatusPacket, get:[{}]", statusPacket.get_pt());
                return true;
            }

            try {
                CancelStatus status = new CancelStatus((CommandStatusPacket)statusPacket);
                m_callback.onSpotEvent(ServiceRef.this, m_originalRequest, m_cookie, status);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("calling onCancelReturn exception=[{}]", e);
            }
            return true;
        }
        /**
         * Returns null while the command packet's m_seq is still 0; otherwise the cancel names
         * that sequence number and this session.
         */
        private BasePacket buildCancelPacket(CommandToken command) {
            if (command.m_packet.m_seq == 0)
                return null;

            CommandCancelPacket packet = new CommandCancelPacket();
            packet.m_pseq = command.m_packet.m_seq;
            packet.m_sid = mSessionID;
            return packet;
        }
    }
}
