/*
 * Drives a subscription-based order list over a row range for one trade account. query and setItem
 * lead to loadPage, which swaps in a new OrderListAgent holder when the parameters change;
 * sendRequest then, inside one batch on the host's service reference, creates or re-ranges a
 * single spot subscription and sends filter, sort and optionally query commands. onData passes
 * each command result to mQueryEntryCB and clears m_querying once the tracker accepts an id. Only
 * after that does onResponse fold model updates into the holder and notify the view with the
 * changed row range, marking version changes. The stored range is applied again as inactive on
 * suspend and active on resume.
 */
package com.garnebex.djcoretrade.dataagent.query2;

import android.util.Log;
import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.request.SeqTracker;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainPageRequest;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RangedOrderQueryAgent extends TradeDataAgent
        implements PlainView, SpotDataListener, SpotDetailListener {
    private static final Logger logger
            = LoggerFactory.getLogger(RangedOrderQueryAgent.class);
    // Spot內容的查詢處理者
    protected OrderListAgent m_holder;
    // 目前正在查詢的查詢參數
    protected PlainQueryParam m_queryParam = null;
    /**
     * While true, onResponse drops every model update; loadPage sets it and onData clears it.
     */
    protected boolean m_querying = false;
    /**
     * One subscription serves the whole agent across holder swaps; it is created on the first
     * subscribeData and released in onStart.
     */
    protected SpotRef m_spotRef = null;
    protected SeqTracker m_cmdTracker = new SeqTracker();
    protected String mModelName;
    protected TradeSchemaHelper mTradeSchema;
    /**
     * The last range subscribed. It is applied again on suspend or resume to change the
     * subscription state.
     */
    protected Pair<Integer, Integer> m_spotRange;
    /**
     * 實現 PlainView 的抽象函式
     * @param p    QueryParam
     * @param row  在List中的index
     */
    @Override
    public void setItem(Object p, int row) {
        // The object must be a PlainQueryParam, or the cast throws ClassCastException.
        query((PlainQueryParam) p, row);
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

    public RangedOrderQueryAgent(AgentHost host, int accKey,
                                 TradeSchemaHelper tradeSchema, ResponseCallback cb) {
        super(host, accKey, cb);
        if (mTradeAccount == null) {
            logger.error("Cannot find valid TradeAccount. " +
                    "AccKey={}", accKey);
        } else {
            mModelName = TradeUtil.getOrderModelId(mTradeAccount);
        }
        mTradeSchema = tradeSchema;
        // The holder is created here so getCount, getRecord and getRid work before any query.
        m_holder = new OrderListAgent(mTradeSchema, mModelName);
    }

    @Override
    public void onSchema(TradeSchemaHelper schema) {
        // Only the current holder gets this schema; a holder that loadPage creates later is built
        // from mTradeSchema.
        m_holder.setSchema(schema);
    }

    /**
     * 已登入時釋放舊的 Spot 訂閱
     */
    @Override
    public void onStart() {
        super.onStart();
        // The old subscription is released only when the account is logged in and one exists.
        // Clearing the field makes the next subscribeData build a new one with createSpotRef and
        // ref3 instead of reref2.
        if (mTradeAccount != null &&
                mTradeAccount.getLoginState() == LoginState.LOGINED &&
                m_spotRef != null) {
            // 發生Re login的情況時要在這裡呼叫
            m_spotRef.unref3();
            m_spotRef = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored range with the suspend flag false on resume, and with true on
        // suspend.
        refreshSpotRange(false);
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        refreshSpotRange(true);
    }

    @Override
    public void onDetail(SpotRef ref, SpotRefStatus status) {
        if (mDisposed)
            return;
        // Successful detail statuses are silent; only failures reach notifyError.
        if (!status.success)
        notifyError(new ErrorInfo(status.errCode, status.errMessage));
    }

    @Override
    public void onDetailUpdate(SpotRef ref, SpotRefStatus status) {
        if (mDisposed)
            return;
        if (!status.success)
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
    }
    @Override
    public void onSummary(SpotRef ref, SpotUnrefStatus status) {

    }

    @Override
    public void onResponse(ServiceRef ref, int modelId, SpotDataUpdateStatus status){
        // Updates arriving before any subscription, or for another model id, are ignored.
        if (m_spotRef == null || modelId != m_spotRef.getMidId())
            return;
        if (mDisposed)
            return;
        if (m_querying)  // 避免產生不相干的GridData
            return;
        Pair<Integer, Integer> r = null;
        // The version is captured before updateRows so a change can be detected afterwards.
        String oldVersion = m_holder.getVersion();
        try {
            BaseModel model = ref.getModel(modelId);
            r = m_holder.updateRows(m_queryParam, model, status);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parse OrderQueryData exception:{}", e);
            notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage()));
        }
        setState(BasePresenter.View2.ViewState.DataReady);
        // While suspended the holder is updated and the state set, but the view gets no page
        // request.
        if (r == null || mSuspend) {
            return;
        }
        PlainPageRequest req = new PlainPageRequest(m_queryParam,
                r.first.intValue(), r.second.intValue());
        String newVer = m_holder.getVersion();
        Log.i("test", "oriVersion:"+oldVersion+", newVersion:"+newVer);
        // A change is flagged only when the new version is non-empty and differs ignoring case;
        // for example, old "a" and new "A" count as unchanged.
        if (!DjHelper.isNullOrEmpty(newVer) &&
                !newVer.equalsIgnoreCase(oldVersion)) {
            req.mVersionChanged = true;
        }
        notifyReady(req);
    }


    @Override
    public void onData(ServiceRef ref, Object id, CommandStatus status) {
        if (mDisposed)
            return;
        // An error leaves m_querying true, so onResponse keeps dropping updates until a later id
        // is accepted.
        if (status.statusCode != 0) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }
        // mQueryEntryCB receives every successful result, including ones the tracker does not
        // release.
        mQueryEntryCB.onSuccess(ref, id, status);
        if (!m_cmdTracker.release(((Integer)id).intValue()))
            return;
        m_querying = false;
    }


    /**
     * 取得目前最後的查詢參數
     * @return  最後的查詢參數，如果沒有查詢則會是 null
     */
    public PlainQueryParam getQueryParam() {
        return m_queryParam;
    }
    /**
     * @param param 用什麼參數來查詢
     * @param row  在List中的index
     */
    public void query(PlainQueryParam param, int row ) {
        // The row becomes a range starting at 0; see makeSpotRange.
        loadPage(param, makeSpotRange(row));
    }

    /**
     * 以指定的範圍查詢
     * @param param 用什麼參數來查詢
     * @param spotRange 訂閱的資料範圍
     */
    @Override
    public void loadPage(PlainQueryParam param,
                         Pair spotRange) {
        if (mDisposed)
            return;
        if (mTradeAccount == null)
            return;
        if (mSuspend) {
            logger.error("calling mIsQuery when suspend !");
            return;
        }
        setState(BasePresenter.View2.ViewState.Requesting);
        m_querying = true;
        // view 的情況如果一樣就不需要 make new m_holder
        // 因為有另外一個 position 決定範圍
        if (m_queryParam == null || !m_queryParam.equals(param)) {
            // Changing the parameters replaces the rows but keeps m_spotRef, which subscribeData
            // only re-ranges.
            m_holder = new OrderListAgent(mTradeSchema, mModelName);
        }
        sendRequest(param, spotRange);
    }

    @Override
    public int getCount() {
        return m_holder.getListSize();
    }

    public PlainOptions getRecord(int row) {
        return m_holder.getItem(row);
    }

    @Override
    public String getRid() {
        return m_holder.mCommListStr;
    }

    @Override
    public void reset() {
        if (m_holder != null)
            m_holder.clear();
    }

    ////////////////// private methods //////////////////////////
    private void sendRequest(PlainQueryParam param, Pair<Integer, Integer>
            spotRange) {
        m_queryParam = new PlainQueryParam(param);
        m_cmdTracker.clear();
        ServiceRef ref = mHost.getSvcRef();
        ref.startBatch();
        // The range is stored first so refreshSpotRange can apply it again on suspend and resume.
        m_spotRange = spotRange;
        subscribeData(ref, spotRange);
        ref.endBatch();
    }

    protected int getAccKey() {
        // The resolved mid is used as the content key for the subscription and for every command.
        return MidModelFactory.resolveMid(mTradeAccount);
    }

    private void subscribeData(ServiceRef ref, Pair<Integer, Integer>
            spotRange) {
        logger.info("active range:{}~{}", spotRange.first, spotRange.second);
        int contentKey = getAccKey();
        // Only the first call creates the subscription over the range; later calls just move it
        // with an active span.
        if (m_spotRef == null) {
            // m_spotRef是整個Agent都共享的, 與m_holder無關
            m_spotRef = ref.createSpotRef(MidModelFactory.newGridModel(mTradeAccount,
                    contentKey, spotRange), this);
            m_spotRef.ref3();
        }
        else {
            m_spotRef.reref2(MidModelFactory.newRangeSpan(spotRange, true));
        }

        // 第1順位,行為1: 套用過濾條件
        ref.sendCommand(ServiceCommands.buildFilterCommand(contentKey,
                m_queryParam.getFilterParam()), this, m_cmdTracker.nextSeq());

        // 第2順位,行為1: 套用排序條件
        ref.sendCommand(ServiceCommands.buildSortCommand(contentKey,
                m_queryParam.mSortParam, mTradeSchema, mModelName), this, m_cmdTracker.nextSeq());

        // 第3順位,行為1: 下送查詢
        if (m_queryParam.mRefresh) {
            ref.sendCommand(ServiceCommands.buildQueryCommand(contentKey), this, m_cmdTracker.nextSeq());
        }
    }

    private Pair<Integer, Integer> makeSpotRange(int row) {
        Integer rowIdx = 0;
        // Negative rows clamp to -1: row 20 gives (0, 20), row 0 gives (0, 0) and row -3 gives (0,
        // -1).
        Integer end = row < 0 ? -1 : row;
        return new Pair<Integer, Integer>(rowIdx, end);
    }

    private void refreshSpotRange(boolean suspend) {
        // Does nothing until a subscription and a range both exist.
        if (m_spotRef == null || m_spotRange == null)
            return;
        // The flag is inverted, so suspend passes false to newRangeSpan and resume passes true.
        ModelState dynState = MidModelFactory
                .newRangeSpan(m_spotRange, !suspend);
        m_spotRef.reref2(dynState);
    }

}
