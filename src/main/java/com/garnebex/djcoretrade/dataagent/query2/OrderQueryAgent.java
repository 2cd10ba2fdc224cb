/*
 * Runs a single-record order detail query for one trade account and exposes the result through the
 * PlainView interface. query checks the agent's state, marks it as requesting and swaps in a new
 * OrderDetailQueryAgent holder when the parameters differ; sendRequest then sends one detail
 * command through the host's service reference, tagged with a sequence number from m_cmdTracker.
 * The result arrives in onData, which hands the status to the holder and notifies readiness.
 * getCount, getRecord and getItemAt all read from whichever holder is current.
 */
package com.garnebex.djcoretrade.dataagent.query2;

import android.util.Pair;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.request.SeqTracker;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainPageRequest;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainRidQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderQueryAgent extends TradeDataAgent
        implements PlainView, SpotDataListener {
    private static final Logger logger
        = LoggerFactory.getLogger(OrderQueryAgent.class);
    // 查詢結果使用的處理者
    protected OrderDetailQueryAgent m_holder;
    // 目前正在查詢的查詢參數
    protected PlainRidQueryParam m_queryParam = null;
    /**
     * Set true by query and set false only once onData accepts a response id through m_cmdTracker.
     */
    protected boolean m_querying = false;
    /**
     * Cleared at each sendRequest before a new sequence number is taken for the detail command.
     */
    protected SeqTracker m_cmdTracker = new SeqTracker();
    /**
     * Stays null when the constructor finds no trade account.
     */
    protected String mModelName;
    protected TradeSchemaHelper mTradeSchema;
    /**
     * 實現 PlainView 的抽象函式
     * @param p    QueryParam
     * @param row  在List中的index
     */
    @Override
    public void setItem(Object p, int row) {
        // The object must be a PlainRidQueryParam, or the cast throws ClassCastException.
        query((PlainRidQueryParam) p, row);
    }

    /**
     * 實現 PlainView 的抽象函式
     * @param row  在List中的index
     */
    @Override
    public FieldLookup getItemAt(int row) {
        return getRecord(row);
    }

    /**
     * 實現 PlainView 的抽象函式
     */
    @Override
    public Object getItem() {
        return getQueryParam();
    }

    public OrderQueryAgent(AgentHost host, int accKey,
                           TradeSchemaHelper tradeSchema, ResponseCallback cb)
    {
        super(host, accKey, cb);
        // mTradeAccount is read only after the super constructor has run; when it is null, query
        // later returns without sending anything.
        if (mTradeAccount == null) {
            logger.error("Cannot find valid TradeAccount. " +
                    "AccKey={}", accKey);
        } else {
            mModelName = TradeUtil.getOrderModelId(mTradeAccount);
        }
        mTradeSchema = tradeSchema;
        // The holder is created here so getCount and getRecord work before any query has been
        // made.
        m_holder = new OrderDetailQueryAgent(mTradeSchema, mModelName);
    }

    @Override
    public void onSchema(TradeSchemaHelper schema) {
        // Only the current holder gets the new schema; a holder that query creates later is built
        // from mTradeSchema instead.
        m_holder.setSchema(schema);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
    }

    @Override
    public void onData(ServiceRef ref, Object id, CommandStatus status) {
        if (mDisposed)
            return;
        // A failed status is reported without touching the tracker, so m_querying stays true and
        // the holder keeps its old rows.
        if (status.statusCode != 0) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }
        // id must be an Integer, or the cast throws; responses the tracker does not release are
        // dropped.
        if (!m_cmdTracker.release(((Integer)id).intValue()))
            return;
        m_querying = false;
        m_holder.update2(status);
        // Notifies with the stored parameters and the values 0 and 1.
        notifyReady(new PlainPageRequest(m_queryParam, 0, 1));
    }


    /**
     * 取得目前最後的查詢參數
     * @return  最後的查詢參數，如果沒有查詢則會是 null
     */
    public PlainRidQueryParam getQueryParam() {
        return m_queryParam;
    }
    /**
     * @param queryParam 用什麼參數來查詢
     * @param row  在List中的index
     */
    public void query(PlainRidQueryParam queryParam, int row ) {
        if (mDisposed)
            return;
        if (mTradeAccount == null)
            return;
        // All three early returns leave the state, m_querying and m_queryParam unchanged.
        if (mSuspend) {
            logger.error("calling mIsQuery when suspend !");
            return;
        }
        setState(BasePresenter.View2.ViewState.Requesting);
        m_querying = true;
        // 查詢參數相同時沿用原本的 m_holder
        if (m_queryParam == null || !m_queryParam.equals(queryParam))
            m_holder = new OrderDetailQueryAgent(mTradeSchema, mModelName);
        sendRequest(queryParam, row);
    }

    @Override
    public int getCount() {
        return m_holder.getCount();
    }

    public PlainOptions getRecord(int row) {
        return m_holder.getRow(row);
    }

    @Override
    public void reset() {
        // m_queryParam is kept, so a later query with equal parameters reuses the cleared holder.
        if (m_holder != null)
            m_holder.clear();
    }

    private void sendRequest(PlainRidQueryParam param, int row) {
        // The copy constructor stores a separate object, which later equals checks compare
        // against.
        m_queryParam = new PlainRidQueryParam(param);
        m_cmdTracker.clear();
        ServiceRef ref = mHost.getSvcRef();

        // Passing this as the listener routes the reply to onData with the sequence number as its
        // id.
        ref.sendCommand(ServiceCommands.buildDetailCommand
                (MidModelFactory.resolveMid(mTradeAccount),
                        m_queryParam.mRID), this, m_cmdTracker.nextSeq());
    }

    @Override
    public void loadPage(PlainQueryParam param, Pair spotRange) {

    }

    @Override
    public String getRid() {
        return null;
    }
}
