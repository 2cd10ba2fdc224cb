/*
 * Base for a trade query agent that reports results to one ResponseCallback and is owned by an
 * AgentHost. The host drives it through the TradeAgentListener callbacks, while the view lifecycle
 * (suspend, resume, dispose) toggles two flags. Once disposed, suspend and resume do nothing, and
 * disposal runs only once whichever side starts it. Subclasses override the empty hooks and call
 * notifyReady, notifyUpdate or notifyError to push results to the callback.
 */
package com.garnebex.djcoretrade.dataagent.base2;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.base.presenter.BaseViewImpl;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.data.account.BaseTradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeDataAgent extends BaseViewImpl implements BasePresenter.View, TradeAgentListener {
    private static final Logger logger = LoggerFactory.getLogger(TradeDataAgent.class);

    protected final static int QUERYMSG_DATAUPDATE = 1;
    protected final static int QUERYMSG_DATAERROR = 2;

    protected AgentHost mHost;
    protected ResponseCallback mQueryEntryCB;

    // query para.
    protected int mAccKey = 0;
    protected BaseTradeAccount mTradeAccount;

    // flags
    protected boolean mDisposed;
    protected boolean mSuspend;

    public TradeDataAgent(AgentHost host, int accKey, ResponseCallback cb) {
        mHost = host;
        mQueryEntryCB = cb;

        mAccKey = accKey;
        // An account key of 0 skips the host lookup, so mTradeAccount stays null for such an
        // agent.
        if (accKey != 0) {
            mTradeAccount = (BaseTradeAccount) host.getAccount(accKey);
        }
    }

    @Override
    public void dispose() {
        disposeAgent(false);
    }

    @Override
    public void suspend() {
        if (mDisposed) {
            return;
        }

        // Repeated suspend calls fire onSuspend only once until a resume clears the flag; resume
        // likewise fires onResume only after a suspend.
        if (mSuspend) {
            return;
        }

        mSuspend = true;

        onSuspend();
    }

    @Override
    public void resume() {
        if (mDisposed) {
            return;
        }

        if (!mSuspend) {
            return;
        }

        mSuspend = false;

        onResume();
    }

    @Override
    public void onDispose() {
        disposeAgent(true);
    }

    @Override
    public void onEvent(NamedItem i) {
        notifyError(i);
    }

    /**
     * isManualDispose is true when the host started disposal through onDispose, so the agent does
     * not call back into removeAgent. A dispose from the view side detaches itself from the host
     * instead. Either way mHost ends up null, so no host call may follow disposal.
     */
    protected void disposeAgent(boolean isManualDispose) {
        if (mDisposed) {
            return;
        }

        mDisposed = true;

        release();

        if (!isManualDispose) {
            mHost.removeAgent(this);
        }

        mHost = null;
    }

    /**
     * Subclasses drop what a new start must build again; the base has nothing to drop.
     */
    @Override
    public void onStart() {
    }

    protected void onSuspend() {
    }

    protected void onResume() {
    }

    /**
     * Also clears the callback, so notifyEntriesError becomes a no-op after release.
     */
    protected void release() {
        // 放棄(如果有)掉一個查詢，結束
        setState(ViewState.Dispose);

        mTradeAccount = null;
        mQueryEntryCB = null;
    }

    @Override
    public void onSchema(TradeSchemaHelper tradeSchema) {

    }

    @Override
    public void onResponse(ServiceRef svcRef, int queryMsg, SpotDataUpdateStatus updateStatus) {

    }

    /**
     * The view is marked DataReady before the callback runs, so the callback already sees the
     * ready state.
     */
    protected void notifyReady(Object updateOut) {
        setState(ViewState.DataReady);

        notifyUpdate(updateOut);
    }

    protected void notifyUpdate(Object updateOut) {
        try {
            // Any exception thrown here, by the callback or by a callback already cleared in
            // release, is caught and logged and never reaches the caller.
            mQueryEntryCB.onComplete2(this, updateOut);
        } catch (Exception ex) {
            logger.error("onDataUpdate exception={}", ex);
        }
    }

    protected void notifyError(NamedItem i) {
        // The error is recorded on the view state first, then forwarded to the callback if one is
        // still attached.
        setError(i);

        notifyEntriesError(i);
    }

    protected void notifyEntriesError(NamedItem i) {
        try {
            if (mQueryEntryCB != null) {
                mQueryEntryCB.onError(this, i);
            }
        } catch (Exception ex) {
            logger.error("onDataError exception={}", ex);
        }
    }
}
