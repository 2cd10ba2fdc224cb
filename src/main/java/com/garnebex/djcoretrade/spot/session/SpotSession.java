/*
 * Wraps a Channel2 as one session with the server and registers itself as that channel's listener.
 * It sends BasePackets framed as InterfacePackets that carry a version string and a packet number.
 * Received bytes go as CutTasks to a TaskExecutor, which runs them through the session's single
 * BinPacketCutter and passes each packet to a SpotSessionListener. setCallback must be called
 * before connect2. After disconnect stops the channel and the executor, data, packet and error
 * events are dropped.
 */
package com.garnebex.djcoretrade.spot.session;

import com.garnebex.djcore.data.AppDebug;

import com.garnebex.djcoretrade.spot.channel.Channel2;
import com.garnebex.djcoretrade.spot.channel.ChannelListener;
import com.garnebex.djcoretrade.transport.executor.TaskExecutor;

import dj.util.DJInt;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.cutter.BinPacketCutter;
import pkt.java.BasePacket;
import pkt.java.ErrorPacket;
import pkt.java.InterfacePacket;

import pkts.ContinuePacket;

/**
 * SpotSession 表示一个和Server进行的会话
 */
public class SpotSession implements ChannelListener {

    private static final Logger logger = LoggerFactory.getLogger(SpotSession.class);
    private static final int COST_MEASUREMENT_THREADHOLD = 100;

    private static final String CUTTER_WORKER = "CutterWorker";
    private static final String PKT_WORKER = "PktWorker";


    /**
     * Packet version used by the one-argument constructor and written into every outgoing
     * InterfacePacket.
     */
    static final String XQM_PACKET_VER = "C3";

    private Channel2 mChannel    = null;
    private SpotSessionListener mCallback  = null;
    private BinPacketCutter mCutter;
    private TaskExecutor mCutterWorker;
    /**
     * Counter behind nextPno; each send takes one number from it.
     */
    private DJInt mPno = new DJInt(-1, "Pno");  // packet number
    /**
     * Set once by disconnect; the receive paths check it and drop events once it is set.
     */
    private boolean mDisconnect = false;
    private String mPacketVer = null;


    public SpotSession(Channel2 channel)
    {
        this(channel,  XQM_PACKET_VER);
    }

    /**
     * Registers this session as the channel's listener. The socket channels accept only the first
     * listener, so a channel cannot later be given to a second session.
     */
    public SpotSession(Channel2 channel, String packetVer)
    {
        mChannel = channel;
        mPacketVer = packetVer;
        mChannel.setListener(this);
        mCutter = new BinPacketCutter();
        mCutterWorker = createCutterWorker(CUTTER_WORKER);
    }

    private TaskExecutor createCutterWorker(String name) {
        return new TaskExecutor(name);
    }

    public void setCallback(SpotSessionListener callback)
    {
        // Accepts only the first non-null callback; a null or a second callback is logged and
        // ignored.
        if (callback != null && mCallback == null)
            mCallback = callback;
        else
            logger.error("callback should be set exactly once.");
    }

    /**
     * 连接到服务器
     */
    public void connect2() throws Exception {

        // Without a callback, state and packet events would have nowhere to go, so connect2
        // refuses and only logs.
        if (mCallback == null) {
            logger.error("callback is not set properly.");
            return;
        }

        if (mChannel == null) {
            logger.error("channel is not set properly.");
            return;
        }

        // 只能connect一次
        if (mChannel.getState() != Channel2.ChannelState.None) {
            logger.error("calling connect() more than once.");
            return;
        }
        if (AppDebug.isDebuggable()) { logger.debug("===== TradeSpot channel connect"); }

        // Connect runs asynchronously; the result arrives later through onConnectStateChanged.
        mChannel.connect3();
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        // The flag is checked and set under the lock, so only the first of several concurrent or
        // repeated calls closes the channel and disposes the cutter worker.
        synchronized (this) {
            if (mDisconnect) {
                return;
            }
            mDisconnect = true;

            mChannel.disconnect2();
            if (mCutterWorker != null) {
                mCutterWorker.dispose();
            }
        }
    }

    /**
     * Returns the channel's last connect error, for example the ChannelConnectError exception
     * after a failed connect, or null.
     */
    public Exception getException() {
        return mChannel.getError();
    }

    public InterfacePacket send (BasePacket packet) throws Exception {
        InterfacePacket pack = null;

        // The number is drawn even when there is no channel to send on.
        int pno = nextPno();
        if (mChannel != null) {
            pack  = new InterfacePacket(mPacketVer, pno, packet);
            // The write listener is given the same packet number, so a write result can be tied to
            // this packet.
            SpotWriteListener listener = new SpotWriteListener(pno, mChannel.toString());
            // The socket channel only logs and drops the bytes unless it is in ConnectOK, so a
            // non-null return does not mean the packet was written.
            mChannel.send(pack.toBinary(), listener);
        }

        return pack;
    }


    /**
     * Connect state changed
     */
    @Override
    public void onConnectStateChanged(Channel2 channel, Channel2.ChannelState channelState) {
        try {
            // State changes reach the callback even after disconnect, because the mDisconnect
            // check comes after this call; callback exceptions are only logged.
            mCallback.onConnectStateChanged2(this, channelState);
        }
        catch (Exception e) {
            logger.error("callback onConnectStateChanged has exception={}", e);
        }

        synchronized (this) {
            if (mDisconnect) {
                return;
            }

            if (channelState == Channel2.ChannelState.Disconnected) {
            }

        }
    }


    /**
     * Data received
     * @param channel The channel
     * @param data The new data
     */
    @Override
    public void onDataReceived(Channel2 channel, byte[] data) {
        if (mDisconnect) {
            return;
        }

        dispatchBytes(data);
    }

    void dispatchBytes(byte[] data) {
        // Cutting and dispatching run on the CutterWorker executor as a CutTask, not on the
        // channel's calling thread.
        mCutterWorker.execute(new CutTask(this, data));
    }

    void handlePacket(BasePacket packet) {
        dispatchPacket(packet);
    }

    void dispatchPacket(BasePacket packet) {
        if (mDisconnect) {
            return;
        }

        try {
            // ErrorPacket goes to onErrorPacket, and each packet inside a ContinuePacket goes to
            // onPacket in order. An exception from the callback ends the loop, so the remaining
            // inner packets are not delivered.
            if (packet instanceof ErrorPacket)
            {
                mCallback.onErrorPacket(this, ((ErrorPacket) packet));
            }
            else if (packet instanceof ContinuePacket) {
                Iterable<BasePacket> packs = ((ContinuePacket) packet).m_packets;
                for (BasePacket pack : packs) {
                    mCallback.onPacket(this, pack);
                }
            }
            else {
                mCallback.onPacket(this, packet);
            }

        } catch (Exception e) {
            logger.error("callback onPacket notify has exception={}", e);
        }

    }

    /**
     * Exception caught
     * @param channel The channel
     * @param e The exception
     */
    @Override
    public void onError(Channel2 channel, Exception e) {
        if (mDisconnect) {
            return;
        }

        try {
            mCallback.onException2(this, e);
        } catch (Exception ex) {
            logger.error("callback onException has exception={}", ex);
        }

    }


    /**
     * Returns null when putData or cut throws; CutTask then delivers nothing for these bytes.
     */
    List<BasePacket> cutPackets(byte[] data) {
        List<BasePacket> packets = null;
        try {
            try {
                // One cutter instance serves the whole session, so bytes from successive reads all
                // go into the same cutter before cut.
                mCutter.putData(data);
                packets = mCutter.cut();
            } catch (Exception e) {
                logger.error("CutPacket has exception={}", e);
            }
        } finally {
        }

        return packets;
    }


    int nextPno() {
        // Asks the DJInt counter for its next value, passing 99 and 0.
        return mPno.nextOrClear(99, 0);
    }



    @Override  //Object
    public String toString() {
        // Delegates to the channel, giving for example "<TCP somehost @2>" for a
        // SpotSocketChannel.
        return String.format("%s", mChannel.toString());
    }


    // runnable 封包 切割任务的类
    static class CutTask implements Runnable {

        /**
         * Raw bytes from one channel read, cut as a unit when the task runs.
         */
        protected final byte[]		    m_bytes;

        protected final SpotSession	    m_channel;

        public CutTask(SpotSession channel, byte[] bytes) {
            m_bytes		    = bytes;
            m_channel		= channel;
        }

        @Override  //Runnable
        public void run() {
            if (m_channel != null) {
                List<BasePacket> packets = m_channel.cutPackets(m_bytes);
                // A null list from a failed cut is skipped; otherwise packets are handled in the
                // order the cutter returned them.
                if (packets != null) {
                    for (BasePacket packet : packets) { m_channel.handlePacket(packet);	}
                }
            }
        }
    }

}
