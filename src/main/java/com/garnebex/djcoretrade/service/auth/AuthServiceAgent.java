/*
 * Manages one authentication command channel for a trade system, built on its spot data service.
 * attachStatusCallback opens the channel once and registers the agent as tick listener, so
 * reference failures and service-end events become AuthStatusResult reports. The sendCommand
 * overloads turn login, logout, reset, password change, identity, signature and password-check
 * requests into ModelRequests sent over that channel. A command with an AuthCommandCallback
 * completes asynchronously; a command without one blocks the caller until the reply arrives or the
 * timeout expires. Results are delivered on the replying thread, or through mHandler messages when
 * UI notification is chosen, and start() disposes the agent so that nothing is delivered
 * afterwards.
 */
package com.garnebex.djcoretrade.service.auth;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.base.request.BaseRequest;
import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.base.request.LoginRequest;
import com.garnebex.djcore.base.request.LogoutRequest;
import com.garnebex.djcore.base.request.PasswordChangeRequest;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.base.request.UserIdentityRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.sync.WaitEvent;
import com.garnebex.djcore.util.MainHandler;
import com.garnebex.djcore.util.ResponseMessage;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.request.trade.AuthRequestFactory;
import com.garnebex.djcoretrade.request.trade.TradeRequestFactory;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;
import com.garnebex.djcoretrade.spotlistener.SpotTickListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthServiceAgent extends BasePresenter
        implements Handler.Callback, SpotTickListener
{
    private static final Logger logger = LoggerFactory.getLogger(AuthServiceAgent.class);

    /**
     * Static, so the value set through setJDKey is shared by every agent.
     */
    private static String mJDKey;

    /**
     * Milliseconds a synchronous command waits for its reply: 30000, unless the constructor
     * receives a positive timeout.
     */
    private int commandTimeout = 30000;

    /**
     * True only when the constructor found a spot data service; for XQ it is always false.
     */
    protected Boolean mIsTradeSpotReady = false;

    //region Handle Message

    protected MainHandler mHandler;

    private AuthHost mAuthSvcHost;

    private String mTSID;

    private SpotProvider mSvcSpotData;

    private ServiceRef mSvcRef;

    private AuthStatusCallback mAuthSvcStatusCB;

    /**
     * Chosen in attachStatusCallback. When true, status reports go through mHandler instead of
     * running on the thread that raised them.
     */
    private boolean mUINotify;

    /**
     * Carries one command through its round trip: it is passed as user data to the service
     * reference, handed back to the SpotDataListener, and then reaches either the callback or the
     * waiting caller.
     */
    private class AuthCommandHolder
    {
        /**
         * 執行指令
         */
        public BaseRequest mAuthCmd;

        /**
         * Null marks a synchronous command; in that case eventDone is set instead.
         */
        public AuthCommandCallback callback;
        public boolean uiNotify;
        // used by synchronous call
        public WaitEvent eventDone;

        public AuthCommandHolder(BaseRequest authCmd, AuthCommandCallback callback, boolean uiNotify, WaitEvent eventDone)
        {
            this.callback = callback;
            this.uiNotify = uiNotify;
            this.eventDone = eventDone;
            mAuthCmd = authCmd;
        }
    }

    /**
     * Set once by start() and never cleared; every delivery path checks it and drops results after
     * disposal.
     */
    private boolean mDisposed;

    /**
     * For XQ no spot data service is looked up, so the agent stays not ready, with no handler and
     * the default timeout. Otherwise the handler is built and a positive timeout replaces the
     * default; a failure while building the handler is only printed, which leaves mHandler null.
     */
    public AuthServiceAgent(AuthHost svcHost, String tsID, int timeout)
    {
        mAuthSvcHost = svcHost;
        mTSID = tsID;
        if (tsID.equals(TradeSystem.XQ.getSID()))
            mSvcSpotData = null;
        else
        {
            mSvcSpotData = mAuthSvcHost.getServiceProvider().getSpotDataService(mTSID);
        }
        if (mSvcSpotData != null)
        {
            mIsTradeSpotReady = true;
            // create message handler
            try
            {
                mHandler = new MainHandler(this);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (timeout > 0)
                commandTimeout = timeout;
        }
        else
            mIsTradeSpotReady = false;
    }

    /**
     * 取得交易Host
     */
    public interface AuthHost
    {
        /**
         * 取得服務提供者.
         */
        ServiceProvider getServiceProvider();

        /**
         * Called by the agent while it disposes itself in start().
         */
        void removeAgent(AuthServiceAgent manager);


    }

    /**
     * 設定 JDKey
     */
    public static void setJDKey(String jdKey)
    {
        mJDKey = jdKey;
    }

    /**
     * The shown code sets this flag only in the constructor. Check it before attachStatusCallback,
     * which needs the spot data service.
     */
    public Boolean isTradeSpotReady()
    {
        return mIsTradeSpotReady;
    }

    @Override
    public void start()
    {
        // Disposes the agent. Only the first call has any effect; later calls return at once.
        if (mDisposed)
            return;

        // Marked disposed before the host removal and channel close, so replies that race with the
        // teardown are already dropped by the delivery checks.
        mDisposed = true;
        mAuthSvcHost.removeAgent(this);

        try
        {
            if (null != mSvcRef)
                closeCommandService();
        }
        catch (Exception ex)
        {
            logger.error("fini() exception={}", ex);
        }
    }

    /**
     * 建立AuthStatus通知訊息物件
     */
    private void notifyServiceStatus(boolean reason, String errCode, String errMsg)
    {
        // The online flag decides the reason: false always maps to ServiceRefFail, while true maps
        // through the error code. With UI notification the result is posted as MSG_SERVICE_STATUS
        // and delivered later from handleMessage.
        AuthStatusResult result = new AuthStatusResult(reason, errCode, errMsg);
        if (mUINotify)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SERVICE_STATUS, new ResponseMessage(null, result)));
        else
            deliverStatus(result);
    }

    /**
     * 推送AuthStatus通知訊息
     */
    private void deliverStatus(AuthStatusResult result)
    {
        // Checked again here because a message posted before disposal may be handled after it.
        // Exceptions thrown by the status callback are logged rather than propagated.
        if (mDisposed)
            return;
        try
        {
            mAuthSvcStatusCB.onAuthStatus(this, result);
        }
        catch (Exception ex)
        {
            logger.error("doNotifyStatusError callback exception={}", ex);
        }
    }

    /**
     * 建立log in complete通知訊息物件
     */
    private void dispatchAuthCommand(AuthCommandHolder holder)
    {
        // with a callback, the callback will deliver status,
        // however, if callback not provided, take care of releasing the waiting
        if (holder.callback == null)
        {
            holder.eventDone.signal();
            return;
        }

        // Every command sent with a callback gets its completion notification.
        if (holder.uiNotify)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_AUTH_COMMAND_COMPLETE, new ResponseMessage(null, holder)));
        else
            notifyAuthComplete(holder);
    }

    /**
     * 推送log in complete通知訊息
     */
    private void notifyAuthComplete(AuthCommandHolder holder)
    {
        // Same disposal check as in deliverStatus, because a queued MSG_AUTH_COMMAND_COMPLETE can
        // be handled after start().
        if (mDisposed)
            return;
        try
        {
            holder.callback.onAuthCommand(this, holder.mAuthCmd);
        }
        catch (Exception ex)
        {
            logger.error("doNotifyLoginComplete callback exception={}", ex);
        }
    }

    //endregion

    /**
     * SpotTickListener Implementation
     */

    //region SpotTickListener Implementation

    @Override
    public void onOpen(ServiceRef serviceRef)
    {

    }

    @Override
    public void onDepth(ServiceRef serviceRef, ServiceRefStatus status)
    {
        // Only a failed reference is reported, and it is reported as offline, which gives
        // ServiceRefFail; a successful reference produces no report.
        if (!status.success)
            notifyServiceStatus(false, status.errCode, status.errMessage);
    }

    @Override
    public void onQuote(ServiceRef serviceRef, ServiceEndStatus status)
    {
        if (mDisposed)
            return;
        // A service-end event is reported as online, so its error code selects the AuthReason. For
        // example, a code equal to ServiceEndAuto's code yields ServiceEndAuto.
        notifyServiceStatus(true, status.errCode, status.errMessage);
    }

    @Override
    public void onTrade(ServiceRef serviceRef, ServiceUnrefStatus status)
    {

    }

    @Override
    public void onUpdate(int tickType, SpotDataUpdateStatus cmdStatus)
    {

    }

    @Override
    public void onClose(ServiceRef serviceRef)
    {

    }

    @Override
    public void onReset(ServiceRef serviceRef)
    {

    }

    //endregion

    /**
     * Implement of Handler.Callback
     */

    //region Handler.Callback Implementation

    private static final int MSG_SERVICE_STATUS = 5;
    private static final int MSG_AUTH_COMMAND_COMPLETE = 6;

    @Override
    public boolean handleMessage(Message msg)
    {
        // Each message object is a ResponseMessage whose param holds the payload built in
        // notifyServiceStatus or dispatchAuthCommand.
        if (msg.what == MSG_SERVICE_STATUS)
        {
            ResponseMessage rspdMsg = (ResponseMessage) msg.obj;
            deliverStatus((AuthStatusResult) rspdMsg.param);
            return true;
        }

        // A command completion goes back through notifyAuthComplete, which checks disposal again
        // before invoking the callback.
        if (msg.what == MSG_AUTH_COMMAND_COMPLETE)
        {
            ResponseMessage rspdMsg = (ResponseMessage) msg.obj;
            notifyAuthComplete((AuthCommandHolder) rspdMsg.param);
            return false;
        }
        return false;
    }

    //endregion

    //region Connection

    public void attachStatusCallback(AuthStatusCallback callback, boolean uiNotify)
    {
        // While a channel is open, only the first call takes effect; later calls keep the earlier
        // callback and mode. The agent must be trade-spot ready, because the channel comes from
        // the spot data service.
        if (mSvcRef != null)
            return;

        mAuthSvcStatusCB = callback;
        mUINotify = uiNotify;

        connectCommandService();
    }

    protected void connectCommandService()
    {
        // The tick listener is set before ref2 is issued, so events raised by the reference
        // request reach this agent.
        mSvcRef = mSvcSpotData.getSpotService();
        mSvcRef.setSpotTickListener(this);

        mSvcRef.ref2(AuthRequestFactory.createAuthRequest(false), null);
    }

    //endregion

    //region Command Send

    /**
     * 送出登入指令
     *
     * @param cmd      登入指令物件
     * @param callback 送出登入指令結果通知
     */
    public void sendCommand(LoginRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        // if the service is in unref state, re-establish the connection
        if (mSvcRef != null && mSvcRef.isUnref())
            connectCommandService();

        // Only login reopens an unreferenced channel; the other commands are sent on mSvcRef as it
        // stands, so attachStatusCallback must have run first.
        performAuthCommand(TradeRequestFactory.createAddUserRequest(cmd), cmd, callback, uiNotify);
    }

    /**
     * 送出登出指令
     *
     * @param cmd      登出指令物件
     * @param callback 送出登出指令結果通知
     */
    public void sendCommand(LogoutRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        performAuthCommand(TradeRequestFactory.createRemoveUserRequest(cmd), cmd, callback, uiNotify);
    }

    /**
     * 送出解除卡片指令
     *
     * @param cmd      解除卡片指令物件
     * @param callback 送出解除卡片指令結果通知
     */
    public void sendCommand(AidResetRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        performAuthCommand(TradeRequestFactory.createResetUserRequest(cmd), cmd, callback, uiNotify);
    }

    /**
     * 送出變更密碼指令
     *
     * @param cmd      變更密碼指令物件
     * @param callback 送出變更密碼指令結果通知
     */
    public void sendCommand(PasswordChangeRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        performAuthCommand(TradeRequestFactory.createChangePwdRequest(cmd), cmd, callback, uiNotify);
    }

    /**
     * 送出取得身分證件號碼指令
     *
     * @param cmd      取得身分證件號碼指令物件
     * @param callback 送出取得身分證件號碼指令結果通知
     */
    public void sendCommand(UserIdentityRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        performAuthCommand(TradeRequestFactory.createGetBidRequest(cmd), cmd, callback, uiNotify);
    }

    /**
     * 送出驗證電子簽章指令
     *
     * @param cmd      驗證電子簽章指令物件
     * @param callback 送出驗證電子簽章指令結果通知
     */
    public void sendCommand(SignatureVerifyRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        performAuthCommand(TradeRequestFactory.createCheckCaSignRequest(cmd), cmd, callback, uiNotify);
    }

    /**
     * 送出驗證密碼指令
     *
     * @param cmd      驗證密碼指令物件
     * @param callback 送出驗證密碼指令結果通知
     */
    public void sendCommand(CommandRequest cmd, AuthCommandCallback callback, boolean uiNotify)
    {
        performAuthCommand(TradeRequestFactory.createCheckPwdRequest(cmd), cmd, callback, uiNotify);
    }

    protected void performAuthCommand(ModelRequest request, BaseRequest authCmd, AuthCommandCallback callback, boolean uiNotify)
    {
        // A WaitEvent exists only for synchronous calls, where no callback is given. With a
        // callback, the method returns right after sending.
        WaitEvent eventDone = (callback == null) ?
                new WaitEvent(false) : null;

        final AuthCommandHolder holder = new AuthCommandHolder(authCmd, callback, uiNotify, eventDone);

        SpotDataListener listener = new SpotDataListener()
        {
            @Override
            public void onData(ServiceRef sender, Object userData, CommandStatus status)
            {
                // The holder is recovered from userData, the same object passed to sendCommand
                // below.
                AuthCommandHolder holder = (AuthCommandHolder) userData;
                // After disposal the reply is dropped, so a synchronous caller waits out its
                // timeout and its request ends with E_TIMEOUT.
                if (mDisposed)
                    return;

                // The request records the reply status before anyone is notified, so both
                // callbacks and synchronous callers read the outcome from the request object.
                holder.mAuthCmd.handleStatus(status);
                dispatchAuthCommand(holder);
            }
        };

        mSvcRef.sendCommand(request, listener, holder);
        if (callback == null)
        {
            // synchronous call
            try
            {
                // Blocks for at most commandTimeout, for example 30000 ms by default. If nothing
                // has signalled by then, the request is marked E_TIMEOUT; an interrupted or failed
                // wait is treated the same way.
                if (!eventDone.await(commandTimeout, TimeUnit.MILLISECONDS))
                {
                    authCmd.setError(ErrorCode.E_TIMEOUT);
                    logger.info("performAuthCommand：Timeout has occurred !!");
                }
            }
            catch (Exception ex)
            {
                logger.error("Service send command {} wait exception={}", holder.mAuthCmd, ex);
                authCmd.setError(ErrorCode.E_TIMEOUT);
            }
        }
    }

    //endregion

    /**
     * 關閉 command live
     */
    private void closeCommandService()
    {
        // Unreferences and releases the channel, then clears mSvcRef so that attachStatusCallback
        // can open a new one.
        if (mSvcRef != null)
        {
            mSvcRef.unref2();
            mSvcRef.release();
            mSvcRef = null;
        }
    }

    /**
     * Receives AuthStatusResult reports, either on the reporting thread or from handleMessage,
     * depending on the uiNotify flag given to attachStatusCallback.
     */
    public interface AuthStatusCallback
    {
        /**
         * 交易服務狀態更新通知
         */
        void onAuthStatus(AuthServiceAgent sender, AuthStatusResult statusResult);
    }

    /**
     * Invoked only for commands sent with a non-null callback, after the reply status has been
     * applied to the request.
     */
    public interface AuthCommandCallback
    {
        /**
         * 交易服務指令結果通知
         */
        void onAuthCommand(AuthServiceAgent sender, BaseRequest request);
    }
}
