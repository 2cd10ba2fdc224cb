/*
 * Drives one spot trading connection. SpotConnHandler reports status changes here, and they are
 * turned into ConnectState and SessionState for the registered listener. Outgoing requests are
 * queued on a PacketRequestSender, whose thread writes them back through writePacket. Incoming
 * packets reach the packet callback on the main thread. Lifecycle fields are guarded by m_lock;
 * connect must come first, and after disconnect the instance cannot connect again, because its
 * state is no longer None.
 */
package com.garnebex.djcoretrade.connection;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoretrade.net.endpoint.ConnSetting;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.packet.PacketService;
import com.garnebex.djcoretrade.packet.PacketService.PacketCallback;
import com.garnebex.djcoretrade.packet.PacketService.PacketRequest;
import com.garnebex.djcoretrade.spot.connection.SpotConnHandler;
import com.garnebex.djcoretrade.spot.connection.SpotConnManager;
import com.garnebex.djcoretrade.spotlistener.ConnectState;
import com.garnebex.djcoretrade.spotlistener.SessionState;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;
import com.garnebex.djcoretrade.spotref.SpotDataManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

public class SpotService implements SpotConnManager.ConnManagerCallback,
        PacketService, PacketRequestSender.WritePacketApi {

    private static final Logger logger = LoggerFactory.getLogger(SpotService.class);

    public interface ConnectionStateCallback {
        /**
         * 當現貨連線狀態發生變化時應呼叫此方法
         * @param sender : 觸發此方法的物件
         * @param connState : 目前連線狀態
         * @param continueState : 是否是初始連線或者重新連線
         * @param EndPoint : 服務器連線資料
         * @param connectIp : 目前連線的Ip
         */
        void onConnStateChanged(SpotService sender, ConnectState connState, SessionState continueState,
                                    ConnectionInfo EndPoint, String connectIp);
    }

    private String mTSID;
    private final Object m_lock = new Object();
    private ConnectionInfo m_EndPoint;
    private ConnectState m_connState = ConnectState.None;
    private SessionState m_continueState = SessionState.None;
    /**
     * Counts every Connected report over the service's life; only the first one marks the session
     * as First.
     */
    private int m_connectedCount;
    private ConnectionStateCallback m_callback;
    private SpotConnHandler mSpotConnectionHandler;
    /**
     * Set once by disconnect; after that, requests and status changes are ignored.
     */
    private boolean m_disconnect;

    private PacketCallback m_pktSvcCallback;
    private SpotDataManager mSpotDataManager;
    private PacketRequestSender m_packetSender;

    public SpotService(String tsid) {
        // The service owns its data manager, sender and handler, and passes itself to the handler
        // and to the data manager as their packet service.
        mSpotDataManager = new SpotDataManager();
        m_packetSender = new PacketRequestSender();

        mTSID = tsid;
        mSpotConnectionHandler = new SpotConnHandler(this);
        mSpotDataManager.setPacketService(this);
    }

    public void connect(ConnSetting cfg) throws Exception {
        synchronized (m_lock) {
            // Only a call made in the initial None state proceeds; later calls, even after
            // disconnect, just log.
            if (m_connState != ConnectState.None) {
                logger.error("connect() is called more than once.");
                return;
            }

            m_connState = ConnectState.Connecting;
            // The sender thread starts before the handler connects, so requests queued early wait
            // until setConnected(true) lets the thread send.
            m_packetSender.start(this);

            mSpotConnectionHandler.connect(cfg);
        }
    }

    public void disconnect(boolean immediate) {
        synchronized (m_lock) {
            if (m_connState == ConnectState.None) {
                logger.error("calling disconnect() without calling connect()");
                return;
            }

            if (m_disconnect) { // Ensure disconnect() is called only once
                return;
            }
            m_disconnect = true;

            m_connState = ConnectState.Disconnected;
            m_continueState = SessionState.None;

            // The sender is stopped before the handler disconnects, so its thread has ended, or
            // two seconds have passed, before the connection goes away.
            m_packetSender.stop();

            mSpotConnectionHandler.disconnect(immediate);

            m_callback = null;
            m_pktSvcCallback = null;
            m_EndPoint = null;

            // Once the data manager is finished its reference is dropped, and getDataReader
            // returns null from then on.
            mSpotDataManager.finish();
            mSpotDataManager = null;
            m_packetSender = null;
            mSpotConnectionHandler = null;
        }
    }

    public void refresh() {
        synchronized (m_lock) {
            mSpotConnectionHandler.requestBackgroundReconnect();
        }
    }

    public void suspend(){
        if (AppDebug.isDebuggable()){
            logger.debug("spot service: enter suspend mode");
        }
        // Sending stops first, so nothing is written while the handler and timeouts are paused.
        m_packetSender.suspend();
        mSpotConnectionHandler.suspend();
        mSpotDataManager.pauseTimeout();
    }

    public void resume(){
        if (AppDebug.isDebuggable()){
            logger.debug("spot service: leave suspend mode");
        }

        mSpotConnectionHandler.resume(); // before packets are to be sent AND received
        mSpotDataManager.resumeTimeout();
        // The sender resumes last and wakes its thread only if requests are waiting.
        m_packetSender.resume();
    }

    public SpotProvider getDataReader() {
        return mSpotDataManager;
    }

    public void setCallback(ConnectionStateCallback callback) {
        // A listener can be set once; a null or second callback is refused with an error log.
        if (callback == null || m_callback != null) {
            logger.error("callback can be set exactly once.");
            return;
        }

        m_callback = callback;
    }

    @Override
    public void setPacketCallback(PacketCallback callback) {
        if (callback == null || m_pktSvcCallback != null) {
            logger.error("callback can be set exactly once.");
            return;
        }

        m_pktSvcCallback = callback;
    }

    @Override
    public void sendRequest(PacketRequest req) {
        synchronized (m_lock) {
            // After disconnect, requests are dropped without notice.
            if (m_disconnect) {
                return;
            }

            m_packetSender.enqueue(req);
        }
    }

    /**
     * Fields are updated and copied under m_lock, and the data manager, sender and listener are
     * then called outside the lock.
     */
    @Override
    public void onConnectionStatusChanged(SpotConnManager.ConnState state, boolean isX,
                                          ConnectionInfo EndPoint) {
        boolean isChanged = false;
        ConnectState oldState;
        SessionState continueState;
        ConnectState connState;
        SpotDataManager dataManager;
        PacketRequestSender packetSender;

        synchronized (m_lock) {
            if (m_disconnect) {
                return;
            }

            oldState = m_connState;
            m_EndPoint = EndPoint;

            switch (state) {
                case Connecting:
                    m_connState = ConnectState.Connecting;
                    m_continueState = SessionState.None;
                    break;
                case Connected:
                    m_connectedCount++;
                    m_connState = ConnectState.Connected;

                    // The first Connected gives First. Later ones give OK when isX is set and Fail
                    // otherwise. For example, a second Connected with isX false brings the count
                    // to 2 and yields Fail.
                    if (m_connectedCount == 1)
                        m_continueState = SessionState.First;
                    else if (isX)
                        m_continueState = SessionState.OK;
                    else
                        m_continueState = SessionState.Fail;

                    SpotConnManager connManager = mSpotConnectionHandler.getSpotConnManager();
                    if (connManager != null) {
                        // Server time is seeded from the manager's last active time on every
                        // Connected report.
                        mSpotDataManager.setServerTime(connManager.getLastActiveTime());
                    }

                    break;
                case Disconnected:
                    m_connState = ConnectState.Disconnected;
                    m_continueState = SessionState.None;
                    break;
            }
            // Only a change of ConnectState counts: two Connected reports in a row still raise the
            // counter but notify nobody.
            isChanged = oldState != m_connState;
            continueState = m_continueState;
            connState = m_connState;
            dataManager = mSpotDataManager;
            packetSender = m_packetSender;

            logger.info("onConnectionStatusChanged: state = {}, continueState = {}, EndPoint = {}",
                    state, oldState, m_EndPoint);
        }

        if (!isChanged)
            return;

        // On Fail, cached data and queued requests are discarded before the sender is marked
        // connected, so none of them are sent on the new connection.
        if (continueState == SessionState.Fail) {
            dataManager.clear();
            packetSender.clearQueue();
        }

        // the sender only pushes requests while connected
        packetSender.setConnected((connState == ConnectState.Connected));

        fireConnStateChange();
    }

    private void fireConnStateChange() {
        // The listener gets the current fields and the handler's server address; any exception it
        // throws is only logged.
        try {
            logger.info("fireConnStateChange: state = {}, continueState = {}, EndPoint = {}",
                    m_connState, m_continueState, m_EndPoint);
            m_callback.onConnStateChanged(this, m_connState, m_continueState, m_EndPoint,
                    mSpotConnectionHandler.getServerAddress());
        } catch (Exception e) {
            logger.error("calling onSpotSvcConnStateChange() exception={}", e);
        }
    }

    @Override
    public String getTsid() {
        return mTSID;
    }

    @Override
    public void onPacketAvailable(BasePacket pkt) {
        final BasePacket f_pkt = pkt;
        // Delivery moves to the main thread, and the callback is read only when the task runs, so
        // packets arriving after disconnect are dropped.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (m_pktSvcCallback != null) {
                    m_pktSvcCallback.onPacket(f_pkt);
                }
            }
        });
    }

    @Override
    public void writePacket(final BasePacket pkt, boolean forQuote) {
        // Called on the sender thread, with forQuote taken from the request's isValid(). The null
        // check covers writes after disconnect has cleared the handler, and exceptions are logged
        // so the sender keeps going.
        try {
            if (mSpotConnectionHandler != null) {
                mSpotConnectionHandler.writeSpotPacket(pkt, forQuote);
            }
        } catch (Exception e) {
            logger.error("scm writeSpotPacket exception={}", e);
        }
    }
}
