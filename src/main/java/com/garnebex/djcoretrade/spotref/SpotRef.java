/*
 * Tracks one spot subscription for a model on a ServiceRef and drives its ref, reref and unref
 * requests through the service's request queue. ref3 (or markInternalRef, when the ref is recorded
 * without a request) must come first, since reref2 and unref3 only log an error before that. Each
 * call enqueues a task that builds its packet when it is constructed. Responses return through
 * each task's checkResponse to the on...Status handlers, which record the start and end of
 * successful ref statuses and pass statuses to the optional SpotDetailListener. After unref3,
 * queued ref and reref tasks yield no packet and ref statuses are dropped, while the unref summary
 * still reaches the listener.
 */
package com.garnebex.djcoretrade.spotref;

import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.f.d.schema.ModelType;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;

import pkts.GridSpotRefPacket;
import pkts.GridSpotRerefPacket;
import pkts.ServiceRefPacket;
import pkts.SoloSpotRefPacket;
import pkts.SoloSpotRerefPacket;
import pkts.SpotRefStatusPacket;
import pkts.SpotUnrefPacket;
import pkts.SpotUnrefStatusPacket;

public class SpotRef {
    private static final Logger logger = LoggerFactory.getLogger(SpotRef.class);

    private ServiceRef  m_svcRef;
    private int         m_spid;
    private ModelConfig   m_param;
    private SpotDetailListener  m_callback;

    /**
     * Set once by ref3 or markInternalRef and never cleared; reref2 and unref3 require it.
     */
    private boolean     m_ref;
    /**
     * Set by unref3 and never cleared; it blocks repeated unref calls, makes queued ref and reref
     * tasks return no packet, and drops later ref statuses.
     */
    private boolean     m_unref;

    /**
     * Start and end from the last successful ref or reref status; both stay Omits.OmitInt until
     * one arrives, and only toString reads them.
     */
    private int         m_spotStart = Omits.OmitInt;
    private int         m_spotEnd   = Omits.OmitInt;

    public SpotRef(ServiceRef svcRef, int spid, final ModelConfig param, SpotDetailListener callback) {
        m_svcRef = svcRef;
        m_spid = spid;
        // Held as its own ModelConfig instance, so loadFrom in reref2 changes this object and not
        // the caller's param.
        m_param = new ModelConfig(param);
        m_callback = callback; // could be null
    }

    public int getSpid() { return m_spid; }
    public int getMid()  { return m_param.mid; }

    /**
     * Enqueues the first ref at most once, and a second call only logs. RefTask builds its packet
     * as it is constructed, so the session ID and m_param as they are now are what get sent.
     */
    public void ref3() {
        if (m_ref) {
            logger.error("SpotRef ref() call 超過 1次 !!");
            return;
        }

        m_ref = true;
        m_svcRef.enqueueRequest(new RefTask());
    }

    /**
     * Merges args into m_param before constructing the ReRefTask, because the task builds its
     * packet in its field initializer; swapping the two steps would send the old parameters. It
     * can repeat, and it still enqueues after unref3, though that task then yields no packet.
     */
    public void reref2(final ModelState args) {
        if (!m_ref) {
            logger.error("SpotRef reref() call before ref() !!");
            return;
        }

        m_param.loadFrom(args);
        m_svcRef.enqueueRequest(new ReRefTask());
    }

    /**
     * m_unref is set before anything else, so queued ref and reref tasks see it when asked for
     * their packets; the ref is detached from the service through removeSpotRef before the unref
     * is enqueued.
     */
    public void unref3() {
        if (!m_ref) {
            logger.error("SpotRef unref() call before ref() !!");
            return;
        }

        if (m_unref) // 連續呼叫的話, skip 掉
            return;

        m_unref = true;
        m_svcRef.removeSpotRef(this);
        m_svcRef.enqueueRequest(new UnrefTask());
    }

    public int getMidId() {
        return m_param.mid;
    }

    public ModelType getModelType() {
        return m_param.modelType;
    }

    // ============================= inner task ======================================
    private class RefTask implements SpotDataManager.SpotRequest {
        /**
         * Built once, when ref3 constructs the task, not when the queue asks for it.
         */
        BasePacket m_packet = buildRefPacket();

        @Override
        public boolean isEncrypt() {
            return m_svcRef.isEncrypt();
        }

        @Override
        public BasePacket buildPacket() {
            // Returns null in place of the packet when the service is dead or this ref was already
            // unreferenced.
            if (m_svcRef.isDead())
                return null;
            if (m_unref)
                return null;
            return m_packet;
        }

        @Override
        public int getTimeout() {
            return PacketDef.SpotRefStatus.get_pt();
        }

        @Override
        public boolean checkResponse(BasePacket response, BasePacket request) {
            // A packet of any other type is logged and still reported as done, the same as a
            // matching status.
            if (response.get_pt() != PacketDef.SpotRefStatus.get_pt()) {
                logger.error("internal error: expecting SpotRefStatusPacket, get:[{}]", response.get_pt());
                return true; //done
            }
            onSpotRefStatus((SpotRefStatusPacket) response);
            return true; //done
        }

        private BasePacket buildRefPacket() {
            // SOLO models send only session, model, mode, init and spid; every other model type
            // gets the grid packet, which also carries start, end and the optional flags.
            if (getModelType() == ModelType.SOLO) {
                SoloSpotRefPacket pkt = new SoloSpotRefPacket();
                pkt.m_sid   = m_svcRef.getSessionID();
                pkt.m_mid   = m_param.mid;
                pkt.m_mode  = m_param.refMode.toString();
                pkt.set_init(m_param.init.getCode());
                pkt.m_spid  = m_spid;

                return pkt;
            }

            GridSpotRefPacket pkt = new GridSpotRefPacket();
            pkt.m_sid       = m_svcRef.getSessionID();
            pkt.m_mid       = m_param.mid;
            pkt.m_mode      = m_param.refMode.toString();
            pkt.set_init(m_param.init.getCode());
            pkt.m_spid      = m_spid;
            pkt.m_start     = m_param.start;
            pkt.m_end       = m_param.end;
            // Flags are sent as 1 when set and as Omits.OmitInt otherwise; anchor carries its
            // value only when enableAnchor is set, otherwise OmitInt.
            pkt.set_fixstart(m_param.fixStart? 1 : Omits.OmitInt);
            pkt.set_fixend(m_param.fixEnd? 1 : Omits.OmitInt);
            pkt.set_anchor(m_param.enableAnchor? m_param.anchor : Omits.OmitInt);
            return pkt;
        }

    }

    private class ReRefTask implements SpotDataManager.SpotRequest {
        /**
         * Reflects m_param after reref2's loadFrom, because the task is built after that call.
         */
        BasePacket m_packet = buildRerefPacket();

        @Override
        public boolean isEncrypt() {
            return m_svcRef.isEncrypt();
        }

        @Override
        public BasePacket buildPacket() {
            if (m_svcRef.isDead())
                return null;
            if (m_unref)        // unref 後, 不會再發 reref
                return null;
            return m_packet;
        }

        @Override
        public int getTimeout() {
            return PacketDef.SpotRefStatus.get_pt();
        }

        @Override
        public boolean checkResponse(BasePacket response, BasePacket request) {
            if (response.get_pt() != PacketDef.SpotRefStatus.get_pt()) {
                logger.error("internal error: expecting SpotRefStatusPacket, get:[{}]", response.get_pt());
                return true; //done
            }

            onSpotRerefStatus((SpotRefStatusPacket) response);
            return true; //done
        }

        private BasePacket buildRerefPacket() {
            if (getModelType() == ModelType.SOLO) {
                SoloSpotRerefPacket pkt = new SoloSpotRerefPacket();
                pkt.m_sid       = m_svcRef.getSessionID();
                pkt.m_mid       = m_param.mid;
                pkt.m_spid      = m_spid;
                pkt.m_mode      = m_param.refMode.toString();
                pkt.set_init(m_param.init.getCode());
                return pkt;
            }

            GridSpotRerefPacket pkt = new GridSpotRerefPacket();
            pkt.m_sid       = m_svcRef.getSessionID();
            pkt.m_mid       = m_param.mid;
            pkt.m_mode      = m_param.refMode.toString();
            pkt.m_spid      = m_spid;
            pkt.m_start     = m_param.start;
            pkt.m_end       = m_param.end;
            pkt.set_fixstart(m_param.fixStart? 1 : Omits.OmitInt);
            pkt.set_fixend(m_param.fixEnd? 1 : Omits.OmitInt);
            pkt.set_anchor(m_param.enableAnchor? m_param.anchor : Omits.OmitInt);
            pkt.set_init(m_param.init.getCode());
            return pkt;
        }
    }

    private class UnrefTask implements SpotDataManager.SpotRequest {
        /**
         * Unlike the other two tasks, buildPacket does not check m_unref, because unref3 has
         * already set it before it creates this task.
         */
        SpotUnrefPacket m_packet = buildUnrefPacket();

        @Override
        public boolean isEncrypt() {
            return m_svcRef.isEncrypt();
        }

        @Override
        public BasePacket buildPacket() {
            if (m_svcRef.isDead())  // nop if sessionRef already dead
                return null;
            return m_packet;
        }

        @Override
        public int getTimeout() {
            return PacketDef.SpotUnrefStatus.get_pt();
        }

        @Override
        public boolean checkResponse(BasePacket response, BasePacket request) {
            if (response.get_pt() != PacketDef.SpotUnrefStatus.get_pt()) {
                logger.error("internal error: expecting SpotUnrefStatusPacket, get:[{}]", response.get_pt());
                return true; //done
            }
            onSpotUnrefStatus((SpotUnrefStatusPacket) response);
            return true; //done
        }

        private SpotUnrefPacket buildUnrefPacket() {
            SpotUnrefPacket pkt = new SpotUnrefPacket();
            pkt.m_sid   = m_svcRef.getSessionID();
            pkt.m_mid   = m_param.mid;
            pkt.m_spid  = m_spid;

            return pkt;
        }
    }

    /**
     * Describes this ref as a SpotRefData entry of a ServiceRefPacket. For SOLO models the range
     * fields are marked omitted; otherwise they are filled with the same values and flag encoding
     * as the grid ref packet. Unlike the ref packets, no init code is set.
     */
    ServiceRefPacket.SpotRefData buildRefData() {
        ServiceRefPacket.SpotRefData  data = new ServiceRefPacket.SpotRefData();
        data.m_mid   = getMid();
        data.m_spid  = getSpid();
        data.m_mode  = m_param.refMode.toString();

        if (m_param.modelType == ModelType.SOLO) {
            data.m_omit_start   = true;
            data.m_omit_end     = true;
            data.m_omit_fixstart= true;
            data.m_omit_fixend  = true;
            data.m_omit_anchor  = true;
        } else {
            data.set_start(m_param.start);
            data.set_end(m_param.end);
            data.set_fixstart(m_param.fixStart? 1 : Omits.OmitInt);
            data.set_fixend(m_param.fixEnd? 1 : Omits.OmitInt);
            data.set_anchor(m_param.enableAnchor? m_param.anchor : Omits.OmitInt);
        }
        return data;
    }

    /**
     * Records the ref without enqueueing a RefTask, so reref2 and unref3 are accepted afterwards;
     * it is refused with an error log if a ref is already recorded.
     */
    void markInternalRef() {
        if (m_ref) {
            logger.error("setInternalRef() expects no ref.");
            return;
        }

        m_ref = true;
    }

    // on spot-driven
    void onSpotRefStatus(SpotRefStatusPacket packet) {
        if (m_unref)    // 保護已利用 unref() SpotRef去執行 finalize 的 listener, 不再接收到任何 statusdata
            return;

        SpotRefStatus status = new SpotRefStatus(packet);
        applySpotRange(status);
        if (m_callback != null) {
            try {
                m_callback.onDetail(this, status);
            } catch (Exception ex) {
                logger.error("calling onSpotRefStatusPacket exception=[{}]", ex);
            }
        }
    }

    // on spot-driven
    private void onSpotRerefStatus(SpotRefStatusPacket packet) {
        if (m_unref)    // 保護已利用 unref() SpotRef去執行 finalize 的 listener, 不再接收到任何 statusdata
            return;

        SpotRefStatus status = new SpotRefStatus(packet);
        applySpotRange(status);
        if (m_callback != null) {
            try {

                m_callback.onDetailUpdate(this, status);
            } catch (Exception ex) {
                logger.error("calling onSpotRerefStatusPacket exception=[{}]", ex);
            }
        }
    }

    // on spot-driven
    private void onSpotUnrefStatus(SpotUnrefStatusPacket packet) {
        SpotUnrefStatus status = new SpotUnrefStatus(packet);
        if (m_callback != null) {
            try {
                m_callback.onSummary(this, status);
            } catch (Exception ex) {
                logger.error("calling onSpotUnrefStatusPacket exception=[{}]", ex);
            }
        }
    }

    /**
     * A failed status leaves the previous range in place; for example, a successful ref with start
     * 10 and end 20 followed by a failed reref keeps 10 and 20.
     */
    private void applySpotRange(SpotRefStatus status) {
        if (!status.success)
            return;

        m_spotStart = status.start;
        m_spotEnd   = status.end;
    }

    // ================= misc =========================
    @Override
    public String toString() {
        if (m_svcRef == null)
            return "m_svcRef is null???";
        // Before any successful status, s and e print the numeric value of Omits.OmitInt.
        return String.format("<SpotRef: uri=%s, sid=%d mid=%d spid=%d type=%s s=%d e=%d>",
            m_svcRef.getUri(),
            m_svcRef.getSessionID(), getMid(), getSpid(), getModelType(), m_spotStart, m_spotEnd);
    }

}
