/*
 * Matches response packets to the request packets that caused them. track stamps a request with a
 * new sequence number, drawn from a generator shared by every tracker, and stores the pending call
 * under that number. onResponse reads the number back from a response, checks its packet type, and
 * hands both packets to the stored callback. An entry stays pending until its callback returns
 * true, so one request can receive several responses; clearAll drops everything still pending.
 */
package com.garnebex.djcoretrade.request;

import com.garnebex.djcore.data.PacketLogger;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.FieldInfo;
import pkt.java.BasePacket;

public class PacketTracker {
    private final static Logger logger = LoggerFactory.getLogger(PacketTracker.class);

    /**
     * One outstanding request: the request packet, the response type expected for it, and the
     * callback to run.
     */
    class PendingCall {
        public BasePacket packetCalling;
        public int ptReturn;
        public PacketCallback callback;

        public PendingCall(BasePacket packetCalling, int ptReturn, PacketCallback callback) {
            this.packetCalling = packetCalling;
            this.ptReturn = ptReturn;
            this.callback = callback;
        }
    }

    public interface PacketCallback {
        boolean onReturn(BasePacket packetReturn, BasePacket packetCalling);
    }

    /**
     * The sequence is written into the request under call_seq and read from the response under key
     * code RET_SEQ.
     */
    private final static FieldInfo CALL_SEQ = FieldInfo.call_seq;
    private final static int RET_SEQ = 2;
    private final static SequenceGenerator m_generator = new SequenceGenerator();

    /**
     * Response types this tracker accepts; filled once in the constructor and only read
     * afterwards.
     */
    private HashSet<Integer> m_setOfRespPackets = new HashSet<Integer>();
    ConcurrentHashMap<Integer, PendingCall> m_map = new ConcurrentHashMap<Integer, PendingCall>();

    public PacketTracker(int[] ptReturns) {
        for (int i = 0, length = ptReturns.length; i < length; ++i) {
            m_setOfRespPackets.add(ptReturns[i]);
        }
    }

    /**
     * A response type not given to the constructor is only logged; the packet is then left
     * unstamped, nothing is stored, and the callback never runs. Otherwise the packet's call_seq
     * field is overwritten with the new number.
     */
    public void track(BasePacket packetCalling, int ptReturn, PacketCallback callback) {
        if (!m_setOfRespPackets.contains(ptReturn)) {
            logger.error("trackPacket exception. Client pass an unexpected packet type:[{}]", ptReturn);
            return;
        }

        int seq = m_generator.nextId();

        packetCalling.setFieldValue(CALL_SEQ, seq);
        PendingCall pc = new PendingCall(packetCalling, ptReturn, callback);
        m_map.put(seq, pc);
    }

    /*
    客戶端收到回覆封包時，視封包的 seq 與內容決定是否通知呼叫端
    如果回應封包在預期之內，就回傳 true
    否則回傳 false
     */
    public boolean onResponse(BasePacket packetReturn) {
        if (!m_setOfRespPackets.contains(packetReturn.get_pt())) {
            return false;
        }

        //get seq from response
        int seq = (Integer) packetReturn.GetValueByKeyCode(RET_SEQ);

        // An unknown sequence number, such as one whose call already completed or was cleared, is
        // reported as unexpected.
        PendingCall pc = m_map.get(seq);
        if (pc == null) {
            return false;
        }

        BasePacket packetCalling = pc.packetCalling;

        // A matching number with the wrong response type is logged and returns false without
        // running the callback, and the pending entry is kept.
        if (packetReturn.get_pt() != pc.ptReturn) {
            logger.error("PacketTracker error: same seq with mismatch pt. ptCall={}, ptRet={}, expected={}",
                    packetCalling.get_pt(), packetReturn.get_pt(), pc.ptReturn);
            logger.error("PacketTracker error: ptCall={}, ptRet={}",
                    PacketLogger.packetToJson(packetCalling), PacketLogger.packetToJson(packetReturn));
            return false;
        }

        // The entry is removed only when the callback returns true; false keeps it for further
        // responses with the same number. A callback exception is logged, leaves the entry in
        // place, and still counts as an expected response.
        try {
            if (pc.callback.onReturn(packetReturn, packetCalling)) {
                m_map.remove(seq);
            }
        } catch (Exception e) {
            logger.error("PacketTracker callback exception={}", e);
        }

        return true;
    }

    public void clearAll() {
        m_map.clear();
    }
}
