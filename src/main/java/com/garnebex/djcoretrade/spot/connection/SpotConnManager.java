package com.garnebex.djcoretrade.spot.connection;

import com.garnebex.djcoretrade.defaults.SpotPacketDumper;
import com.garnebex.djcoretrade.handshake.AbstractHandshaker;
import com.garnebex.djcoretrade.handshake.HandshakeFactory;
import com.garnebex.djcoretrade.handshake.SecureHandshaker;
import com.garnebex.djcoretrade.handshake.ServerConnectHandshaker;
import com.garnebex.djcoretrade.net.endpoint.ConnAuthConfig;
import com.garnebex.djcoretrade.net.endpoint.ConnSetting;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.session.SessionInfo;
import com.garnebex.djcoretrade.session.SpotSessionHandler;
import com.garnebex.djcoretrade.spot.SpotChannel;
import com.garnebex.djcoretrade.spot.SpotChannelCallback;
import com.garnebex.djcoretrade.spot.SpotConnection;
import com.garnebex.djcoretrade.spot.session.SpotSession;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

/**
 * Manages one SPOT connection at a time: opens channels, closes them and asks for reconnects. It
 * is also its own default channel callback, and it ignores callbacks from any channel other than
 * the current one.
 */
public class SpotConnManager implements SpotChannelCallback {
    private static final Logger logger = LoggerFactory.getLogger(SpotConnManager.class);
    private SpotEndPointSelector m_channelFactory;
    private SpotChannel m_spotChannel;
    /**
     * The channel closed last. It is handed to the next SpotChannel when that one is built, then
     * cleared, so only one previous channel is ever kept.
     */
    private SpotChannel m_preSpotChannel;
    private final ConnManagerCallback m_callback;
    private SessionInfo m_sessionData;
    public interface ConnManagerCallback
    {
        void onConnectionStatusChanged(ConnState state, boolean fast, ConnectionInfo connection);
        void onPacketAvailable(BasePacket packet);
    }

    public enum ConnState {
        None,
        Connecting,
        Connected,
        Disconnected,
    }

    private boolean mContinued;

    private ConnState mConnState;
    /**
     * Callback that is notified with SPOT events (packet received, etc.)
     */
    private SpotChannelCallback mSpotChannelCallback = this;
    /**
     * Receive the callback for scheduling a reconnect event.
     */
    private ReconnectCallback mNeedToReconnectCallback = null;
    /**
     * Connection setting parameters
     */
    private ConnSetting mConnSetting;
    /**
     * Passed to each handshaker that is created
     */
    private HandshakeFactory mHandshakeFactory;

    /**
     * State for managing if the connection was disconnected (by user).
     */
    private boolean mDisconnect;

    /**
     * State for managing if the connection was suspended.
     */
    private boolean mSuspended;

    public SpotConnManager(ConnManagerCallback connManagerCallback) {
        m_callback = connManagerCallback;
    }

    /**
     * NOTE: This must be called before connect()
     */
    public void setSpotChannelCallback(SpotChannelCallback callback) {
        mSpotChannelCallback = callback;
    }

    /**
     * NOTE: This must be called before connect()
     */
    public void setReconnectCallback(ReconnectCallback retryCallback) {
        mNeedToReconnectCallback = retryCallback;
    }

    /**
     * Initiate a connection to SPOT
     */
    public void connect(ConnSetting connSetting) throws Exception {
        // A non-null setting marks that connect() has already run. A second call is ignored and
        // cannot replace the endpoint selector.
        if (mConnSetting != null) {
            logger.error("Internal error. Calling connect() more than once.");
            return;
        }
        ConnAuthConfig authConfig = connSetting.getAuthSetting();
        // Nothing is stored before this early return, so a later connect() call with a valid
        // setting can still proceed.
        if (connSetting.useHandshake && (authConfig == null) ) {
            logger.error("Use auth but no set the auth config");
            return;
        }
        mConnSetting = connSetting; // save in member variable for auto-reconnect reuse
        m_channelFactory = new SpotEndPointSelector(connSetting);

        if(mConnSetting.useHandshake) {
            mHandshakeFactory = new HandshakeFactory(connSetting.getAuthSetting());
        }

        // connect SPOT.
        doConnect();
    }

    public void disconnect(boolean force)
    {
        if (mDisconnect) {
            return;
        }
        // Set before closeChannel() so the Disconnected state change it causes is not reported.
        // updateConnState() stays quiet once mDisconnect is true.
        mDisconnect = true;
        closeChannel(force);
    }

    /**
     * Drops the session, closes the channel and schedules a reconnect
     */
    public void close() {
        if (mDisconnect) {
            return;
        }
        // Dropping the session data means the next openSpotChannel() connects with null session
        // data instead of continuing the old session.
        m_sessionData = null;

        closeChannel(false);
        scheduleReconnect();
    }

    public boolean isConnected() {
        return mConnState == ConnState.Connected;
    }

    public void writeSpotPacket(BasePacket packet, boolean flush) throws Exception {
        if (m_spotChannel != null) {
            SpotPacketDumper.enqueueSend(packet, m_spotChannel.toString());
            m_spotChannel.sendPacket(packet, flush);
        }
        else {
            logger.error("writeSpotPacket when SpotChannel is not connected");
        }
    }

    public Date getLastActiveTime() {
        if (m_spotChannel != null)
            return m_spotChannel.getServerTime();
        return new Date(); //default can use current time.
    }

    public void suspend() {
        if (mDisconnect) {
            return;
        }
        mSuspended = true;
        // The selector is disposed of on suspend. resume() only calls resetErrors() on it, and
        // connect() refuses to build a new one.
        m_channelFactory.dispose();
        // A connected channel is only paused so it can be resumed later. A channel that is still
        // connecting is closed instead.
        if (isConnected()) {
            m_spotChannel.suspend();
        } else {
            closeChannel(false);
        }
    }

    public void resume() {
        if (mDisconnect) {
            return;
        }
        mSuspended = false;
        m_channelFactory.resetErrors();
        if (isConnected() && m_spotChannel != null) {
            m_spotChannel.resume();
        } else {
            scheduleReconnect();
        }
    }

    /*
    * SpotChannelCallback implementation.
    *
    * Note: Only callbacks from the current spot channel are handled.
    */
    @Override
    public void onConnectStateChanged(SpotConnection spotConnection, SpotConnection.ConnectState connectState) {
        ConnState connState = ConnState.Connecting;
        // Read before the validity check. The SpotConnected case reads it again after
        // reportResult(false).
        ConnectionInfo connection = m_channelFactory.getCurrentEndPoint();

        if (!isValidChannel(spotConnection))
            return;

        logger.info("Spot: Connect state changed={}", connectState);

        boolean handleConnState = false;
        boolean isFastConn = false;
        if (connectState != null) {
            switch (connectState) {
                case ChannelConnectError:
                case SpotConnectError:
                case Disconnected:
                    // A null current channel means it is already closed. Repeated error events
                    // then cause no second reconnect.
                    if (m_spotChannel != null) {
                        closeChannel(false);
                        scheduleReconnect();
                        // Set the flag to indicate to UI that connecting will continue.
                        handleConnState = true;
                    }
                    break;

                case SpotConnected:
                    // Passing false reports the endpoint as successful. scheduleReconnect() passes
                    // true to move on to the next endpoint.
                    m_channelFactory.reportResult(false);
                    // Get connection for current endpoint
                    connection = m_channelFactory.getCurrentEndPoint();
                    m_sessionData = m_spotChannel.getSessionData();
                    connState = ConnState.Connected;
                    // isContinue on the returned session marks a fast resume. Only then are
                    // unacknowledged packets sent again; otherwise the sent queue is cleared.
                    if (m_sessionData != null && m_sessionData.isContinue) {
                        isFastConn = true;
                    }
                    handleConnState = true;
                    break;
            }
        }

        // Notify anyone interested of the connect status changed event.
        if (handleConnState) {
            if (m_spotChannel != null) {
                // A Connected state together with the fast flag resends packets after the last
                // ack. An error or a fresh connect clears the sent packets.
                if (connState == ConnState.Connected && isFastConn) {
                    m_spotChannel.resendAfterLastAck();
                } else {
                    m_spotChannel.clearSentPackets();
                }
            }

            updateConnState(connState, isFastConn, connection);
        }
    }

    @Override
    public void onRawPacketReceived(SpotConnection spotConnection, BasePacket packet) {
        if (!isValidChannel(spotConnection))
            return;

        // The last client PNO is tracked only while connected, so packets seen during the
        // handshake do not move it.
        if (isConnected()) {
            if (m_sessionData != null) {
                m_sessionData.lastClientPNO = packet.getPNO();
                logger.info("Spot: update session lastClientPNO={}", m_sessionData.lastClientPNO);
            }
            else {
                logger.error("Spot: update session isConnected={} sessionData={}", isConnected(), m_sessionData);
            }
        }
    }

    @Override
    public void onPacketAvailable(SpotConnection spotConnection, BasePacket packet) {
        if (!isValidChannel(spotConnection))
            return;

        try {
            SpotPacketDumper.enqueueRecv(packet, spotConnection.toString());
            // Pass packets on to the callback.
            m_callback.onPacketAvailable(packet);
        } catch (Exception e) {
            logger.error("calling onPacketAvailable exception={}", e);
        }
    }

    @Override
    public void onPacketError(SpotConnection spotConnection, BasePacket packet) {
        if (!isValidChannel(spotConnection))
            return;
        // Retry on this fatal error
        logger.error("onPacketError. Will retry. Channel={} Packet={}, content = {}", spotConnection, packet, packet.toJsonString());
        closeChannel(false);
        scheduleReconnect();
    }

    @Override
    public void onException(SpotConnection spotConnection, Exception exception) {
        if (!isValidChannel(spotConnection))
            return;
        // Retry on this fatal error
        logger.error("onException. Will retry. Channel={} Exception={}", spotConnection, exception);
        closeChannel(false);
        scheduleReconnect();
    }
    /*
    * Reconnect
    */

    public static interface ReconnectCallback {
        /**
         * Schedule a reconnect (task, etc.)
         * @param delaySecs - delay before reconnecting
         */
        void scheduleReconnect(int delaySecs);
    }

    public void retryIfDisconnected() {
        // Retries only when the state is Disconnected. The Connecting state set by
        // scheduleReconnect() keeps this from queuing a second retry.
        if (!mDisconnect && !mSuspended && this.mConnState == ConnState.Disconnected) {
            // Not currently connected. Retry instead of doing nothing.
            scheduleReconnect();
        }
    }

    /*
     * Opens a new spot channel on the current connection, unless disconnected or suspended.
     */

    private void openSpotChannel() throws Exception
    {
        // A delayed reconnect message can arrive after disconnect() or suspend(). This check stops
        // it from opening a channel.
        if (mDisconnect || mSuspended) {
            return;
        }
        SpotSession spotSession = new SpotSession(m_channelFactory.getCurrentConnection());
        // Create a handler and configure timeouts from the connection setting
        SpotSessionHandler.SessionTimeouts timeouts = new SpotSessionHandler.SessionTimeouts();
        timeouts.ConnectTimeout = mConnSetting.timeoutHandshaking;
        timeouts.AliveTimeout = mConnSetting.timeoutAlive;
        timeouts.IdleTimeout = mConnSetting.timeoutServerIdle;
        timeouts.ResumeTimeout = mConnSetting.timeoutResumeAck;

        // Initialize session handler and start it with the handshaker
        SpotSessionHandler sessionHandler = new SpotSessionHandler(timeouts);

        /*
            The handshaker depends on whether the connection setting uses a handshake.
         */
        AbstractHandshaker handshaker = null;
        if (mConnSetting.useHandshake) {
            handshaker = new SecureHandshaker();
        } else {
            handshaker = new ServerConnectHandshaker();
        }
        handshaker.setChannel(spotSession);
        handshaker.setFactory(mHandshakeFactory);
        sessionHandler.setHandshake(handshaker);

        // Start a connection to a SPOT instance
        m_spotChannel = new SpotChannel(spotSession, sessionHandler, m_preSpotChannel);
        m_preSpotChannel = null;
        logger.info("Connecting to {}", m_spotChannel);
        // Receive callbacks on SpotChannelCallback at different stages of the connection
        m_spotChannel.setSpotChannelCallback(mSpotChannelCallback);
        // A null session (after close() or before the first connect) starts a fresh session.
        // Otherwise the saved session is passed to try continuing it.
        m_spotChannel.connect(m_sessionData);

        //report connection status change
        updateConnState(ConnState.Connecting, false, m_channelFactory.getCurrentEndPoint());
    }

    private void closeChannel(boolean isClearSession) {
        ConnectionInfo connection = m_channelFactory.getCurrentEndPoint();
        logger.info("doDisconnect({}) on m_spotChannel={}", isClearSession, m_spotChannel);
        if (m_spotChannel != null) {
            try {
                m_spotChannel.disconnect(isClearSession);
            } catch (Exception e) {
                logger.error("disconnect spotchannel exception={}", e);
            } finally {
                // The channel is retired even if disconnect() throws. Later callbacks from it then
                // fail isValidChannel().
                m_preSpotChannel = m_spotChannel;
                m_spotChannel = null;
            }
        }

        // Always set to Disconnected, even with no channel. A state that was already Disconnected
        // does not notify again.
        updateConnState(ConnState.Disconnected, false, connection);
    }

    public void doConnect() {
        try {
            openSpotChannel();
        } catch (Exception e) {
            logger.error("doConnect() exception={}", e);
            closeChannel(false);
            // Connect failed, retry.
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        // Many disconnect events can arrive together. Being connected means another path has
        // already recovered, so no retry is queued.
        if (isConnected()) { // we may get a lot of spot disconnected events and there may be already
            // reconnecting in other threads
            return;
        }

        // Choose next endpoint.
        m_channelFactory.reportResult(true);
        updateConnState(ConnState.Connecting, false, m_channelFactory.getCurrentEndPoint());

        // Ask UI layer to schedule a reconnect.
        logger.info("scheduleReconnect() after [{}]", mConnSetting.retryInterval);
        if (mNeedToReconnectCallback != null) {
            // retryInterval is passed unchanged. SpotConnHandler uses it as the delay for the
            // reconnect message.
            mNeedToReconnectCallback.scheduleReconnect(mConnSetting.retryInterval);
        } else {
            logger.error("INeedToReconnectCallback() not set!");
        }
    }

    /**
     * Change to the new state and notify anyone interested when applicable (and the state has changed)
     * @param newState - new state
     * @param fastResume - only valid to true when newState == Connected.
     */
    private void updateConnState(ConnState newState, boolean fastResume, ConnectionInfo connection) {
        // Only a real state change notifies. A fastResume change on its own, within the same
        // state, is not reported.
        boolean stateChanged = (newState != mConnState);

        mConnState = newState;
        mContinued = fastResume;

        // Only notify when the endPoint wasn't manually (by user) disconnected and state has really changed.
        if (!mDisconnect && stateChanged) {
            try {
                m_callback.onConnectionStatusChanged(newState, fastResume, connection);
            }
            catch (Exception e) {
                logger.error("calling onConnectionStatusChanged() exception={}", e);
            }
        }
    }

    /**
     * Checks if this SpotConnManager received a valid callback.
     * A valid callback comes from the current spot channel while not disconnected.
     *
     * @return - true if callback is valid.
     */
    private boolean isValidChannel(SpotConnection channel) {
        if (mDisconnect || channel == null || m_spotChannel == null) {
            logger.error("checkIsValidSpotChannel. disconnect={} channel={} m_spotChannel={}", mDisconnect, channel, m_spotChannel);
            return false;
        }

        // Note: Only really expecting callbacks to come from m_spotChannel.
        //
        if (channel != m_spotChannel) {
            logger.error("Not current spot channel, drop callback. channel={} m_spotChannel={}", channel, m_spotChannel);
            return false;
        }

        return true;
    }

    public String getServerAddress() {
        String serverIP = "";
        if (m_sessionData != null)
        {
            serverIP = m_sessionData.serverAddress;
        }
        return serverIP;
    }
}
