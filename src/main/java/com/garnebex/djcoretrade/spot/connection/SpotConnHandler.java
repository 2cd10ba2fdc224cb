/*
 * Routes SpotConnManager work onto one WorkerThread: the public methods and callbacks here only
 * post a message code with its arguments, and handleMessage unpacks them and calls the manager on
 * that thread. The handler registers itself as the manager's channel callback, reconnect callback
 * and status callback. Channel events, delayed reconnects and status or packet notifications
 * therefore all pass through the same queue before reaching the manager or the outer
 * ConnManagerCallback. A disconnect message tears the manager down and stops the thread.
 */
package com.garnebex.djcoretrade.spot.connection;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.thread.WorkerThread;
import com.garnebex.djcoretrade.net.endpoint.ConnSetting;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.spot.SpotChannelCallback;
import com.garnebex.djcoretrade.spot.SpotConnection;
import com.garnebex.djcoretrade.spot.connection.SpotConnManager.ConnManagerCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.java.BasePacket;

public class SpotConnHandler implements Handler.Callback, SpotChannelCallback, SpotConnManager.ReconnectCallback, SpotConnManager.ConnManagerCallback
{
    private static final Logger logger = LoggerFactory.getLogger(SpotConnHandler.class);

    /**
     * Its queue serializes the calls into mSpotConnManager made from handleMessage.
     */
    private WorkerThread mTaskExecutor = null;
    private SpotConnManager mSpotConnManager = null;
    /**
     * Outer listener; cleared on disconnect, so it is checked both before posting and again when
     * the message is handled.
     */
    private ConnManagerCallback mSpotConnManagerCallback = null;

    /**
     * Each code selects one handleMessage branch; the arguments given to send for a code must
     * match the order and types cast there.
     */
    private static final int MESSAGE_connect = 1;
    private static final int MESSAGE_disconnect = 2;
    private static final int MESSAGE_disconnectBeforeReconnect = 3;
    private static final int MESSAGE_suspend = 4;
    private static final int MESSAGE_resume = 5;
    private static final int MESSAGE_writeSpotPacket = 6;
    private static final int MESSAGE_checkDisconnectedAndReconnect = 7;
    private static final int MESSAGE_onConnectStateChanged = 8;
    private static final int MESSAGE_onPacketAvailable = 9;
    private static final int MESSAGE_onPacketError = 10;
    private static final int MESSAGE_onException = 11;
    private static final int MESSAGE_onReceiveRawPacket = 12;
    private static final int MESSAGE_onConnectionStatusChanged = 13;
    private static final int MESSAGE_doReconnect = 14;
    private static final int MESSAGE_needBackgroudReconnect = 15;
    private static final int MESSAGE_onPacketAvailable_one_parameter = 16;

    public SpotConnHandler(ConnManagerCallback connManagerCallback)
    {
        mSpotConnManagerCallback = connManagerCallback;
        // Passing this as the ConnManagerCallback makes the manager's status and packet
        // notifications come back here to be re-posted.
        mSpotConnManager = new SpotConnManager(this);
        mSpotConnManager.setSpotChannelCallback(this);
        mSpotConnManager.setReconnectCallback(this);

        mTaskExecutor = new WorkerThread("SpotConnectionHandler");
        // Started only after the manager is wired, so no message reaches handleMessage before the
        // callbacks are set.
        mTaskExecutor.start(this);
    }

    public SpotConnManager getSpotConnManager() {
        return mSpotConnManager;
    }

    public void connect(ConnSetting connSetting)
    {
        mTaskExecutor.send(MESSAGE_connect, connSetting);
    }

    public void disconnect(boolean forceLogout)
    {
        // The boolean arrives in handleMessage as a Boolean and is passed to manager.disconnect as
        // its force flag.
        mTaskExecutor.send(MESSAGE_disconnect, forceLogout);
    }

    public void suspend()
    {
        mTaskExecutor.send(MESSAGE_suspend);
    }

    public void resume()
    {
        mTaskExecutor.send(MESSAGE_resume);
    }

    public void writeSpotPacket(BasePacket packet, boolean resendDisabled)
    {
        mTaskExecutor.send(MESSAGE_writeSpotPacket, packet, resendDisabled);
    }

    /*
    * SpotChannel callbacks.
    */

    @Override
    public void onConnectStateChanged(SpotConnection channel, SpotConnection.ConnectState connectState)
    {
        // Channel events are re-posted instead of handled directly, so the manager's
        // onConnectStateChanged runs on the worker thread like every other queued manager call.
        mTaskExecutor.send(MESSAGE_onConnectStateChanged, channel, connectState);
    }

    @Override
    public void onPacketAvailable(SpotConnection channel, BasePacket packet)
    {
        mTaskExecutor.send(MESSAGE_onPacketAvailable, channel, packet);
    }

    @Override
    public void onPacketError(SpotConnection channel, BasePacket packet)
    {
        mTaskExecutor.send(MESSAGE_onPacketError, channel, packet);
    }

    @Override
    public void onException(SpotConnection channel, Exception exception)
    {
        mTaskExecutor.send(MESSAGE_onException, channel, exception);
    }

    @Override
    public void onRawPacketReceived(SpotConnection channel, BasePacket packet)
    {
        // A false result from send only leads to a debug-build log of the packet that was not
        // queued.
        boolean rc = mTaskExecutor.send(MESSAGE_onReceiveRawPacket, channel, packet);
        if (!rc) {
            if (AppDebug.isDebuggable()) {
                logger.debug("onReceiveRawPacket {}", packet);
            }
        }
    }

    @Override
    public void onConnectionStatusChanged(SpotConnManager.ConnState state, boolean fastResume, ConnectionInfo connection)
    {
        if (mSpotConnManagerCallback != null) {
            mTaskExecutor.send(MESSAGE_onConnectionStatusChanged, state, fastResume, connection);
        }
    }

    @Override
    public void onPacketAvailable(BasePacket packet)
    {
        if (mSpotConnManagerCallback != null) {
            mTaskExecutor.send(MESSAGE_onPacketAvailable_one_parameter, packet);
        }
    }

    /**
     * Reconnect
     * @param delaySecs - delay before reconnecting
     */
    @Override
    public void scheduleReconnect(int delaySecs)
    {
        if (AppDebug.isDebuggable()) {
            logger.debug("**Spot scheduleReconnect after: {}", delaySecs);
        }
        // The manager calls this with its setting's retryInterval; when the delay passes,
        // doReconnect runs doConnect, which opens a new channel.
        mTaskExecutor.sendDelayed(MESSAGE_doReconnect, delaySecs);
    }

    public void requestBackgroundReconnect()
    {
        if (AppDebug.isDebuggable()) {
            logger.debug("**Spot needbackgroundReconnect");
        }
        // Handled by manager.close(), which drops the session data, closes the channel and
        // schedules a reconnect, unless the manager is already disconnected.
        mTaskExecutor.send(MESSAGE_needBackgroudReconnect);
    }

    /*
     * Handler.Callback implementation
     */

    @Override
    public boolean handleMessage(Message msg)
    {
        try {
            // Arguments are read back by index in the order they were given to send.
            Object[] args = (Object[])msg.obj;
            switch (msg.what) {
                case MESSAGE_connect:
                    mSpotConnManager.connect((ConnSetting) args[0]);
                    return true;
                case MESSAGE_disconnect:
                    mSpotConnManager.disconnect((Boolean) args[0]);
                    // Teardown order matters: the manager disconnects first, then the thread is
                    // stopped and both references are dropped. Later queued messages then find a
                    // null manager, and their exception is caught and logged below.
                    if (!mSpotConnManager.isConnected()) {
                        mTaskExecutor.dispose();
                    }
                    mTaskExecutor.stop();
                    mSpotConnManager = null;
                    mSpotConnManagerCallback = null;
                    return true;
                case MESSAGE_disconnectBeforeReconnect:
                    return true;
                case MESSAGE_suspend:
                    mSpotConnManager.suspend();
                    return true;
                case MESSAGE_resume:
                    mSpotConnManager.resume();
                    return true;
                case MESSAGE_writeSpotPacket:
                    mSpotConnManager.writeSpotPacket((BasePacket) args[0], (Boolean) args[1]);
                    return true;
                case MESSAGE_checkDisconnectedAndReconnect:
                    mSpotConnManager.retryIfDisconnected();
                    return true;
                case MESSAGE_onConnectStateChanged:
                    mSpotConnManager.onConnectStateChanged((SpotConnection)args[0], (SpotConnection.ConnectState)args[1]);
                    return true;
                case MESSAGE_onPacketAvailable:
                    mSpotConnManager.onPacketAvailable((SpotConnection)args[0], (BasePacket) args[1]);
                    return true;
                case MESSAGE_onPacketError:
                    mSpotConnManager.onPacketError((SpotConnection)args[0], (BasePacket)args[1]);
                    return true;
                case MESSAGE_onException:
                    mSpotConnManager.onException((SpotConnection)args[0], (Exception)args[1]);
                    return true;
                case MESSAGE_onReceiveRawPacket:
                    mSpotConnManager.onRawPacketReceived((SpotConnection)args[0], (BasePacket)args[1]);
                    return true;
                case MESSAGE_onConnectionStatusChanged:
                    // Rechecked because a disconnect handled after this message was queued sets
                    // the callback to null.
                    if (mSpotConnManagerCallback != null) {
                        mSpotConnManagerCallback.onConnectionStatusChanged(
                                (SpotConnManager.ConnState)args[0], (boolean)args[1], (ConnectionInfo)args[2]);
                    }
                    return true;
                case MESSAGE_doReconnect:
                    // If opening fails, doConnect closes the channel and schedules again, which
                    // repeats every retryInterval until a connect succeeds or the manager is
                    // disconnected.
                    mSpotConnManager.doConnect();
                    return true;
                case MESSAGE_needBackgroudReconnect:
                    mSpotConnManager.close();
                    return true;
                case MESSAGE_onPacketAvailable_one_parameter:
                    if (mSpotConnManagerCallback != null) {
                        mSpotConnManagerCallback.onPacketAvailable((BasePacket) args[0]);
                    }
                    return true;
            }
        } catch (Exception e) {
            // Bad casts and exceptions thrown by the manager are logged here rather than
            // propagated out of the worker thread.
            logger.error("{}", e);
        }
        // Reached for an unknown code or after an exception.
        return false;
    }

    public String getServerAddress()
    {
        // Returns an empty string once disconnect has cleared the manager; the manager itself also
        // returns empty when it holds no session data.
        String result = "";

        if (mSpotConnManager != null)
        {
            return mSpotConnManager.getServerAddress();
        }

        return result;
    }
}
