/*
 * Runs a paged match query over a service connection and exposes the resulting rows held by a
 * MatchDetailAgent. loadPage copies the query and range, then sendQuery sends one batch: it
 * creates or re-windows the SpotRef, then sends filter, sort and optional refresh and group-detail
 * commands, each tagged with a sequence number. onData handles command replies, parsing "detail"
 * replies into a DetailsResult for the entry callback, and clears m_querying when the tracker
 * reports a release. onResponse applies model updates only while no query is outstanding and
 * notifies a MatchPageRequest for the changed rows. Resume and suspend re-window the SpotRef with
 * continued set to true or false.
 */
package com.garnebex.djcoretrade.dataagent.query;

import android.util.Log;
import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.response.DetailsResult;
import com.garnebex.djcoretrade.data.response.ResultListener;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.match.query.MatchPageRequest;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.request.SeqTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpotQueryAgent extends TradeDataAgent implements MatchView, SpotDataListener, SpotDetailListener {
    private static final Logger logger = LoggerFactory.getLogger(SpotQueryAgent.class);

    protected TradeSchemaHelper mTradeSchema;

    /**
     * Holds the parsed rows and query attributes; loadPage replaces it when the filter or
     * filterSum changes.
     */
    protected MatchDetailAgent m_holder;
    protected MatchQueryParam m_queryParam = null;
    /**
     * Row window of the latest query, reused by updateSpotRange on resume and suspend.
     */
    protected Pair<Integer, Integer> m_spotRange;
    /**
     * Set in loadPage and cleared in onData; while it is true, onResponse ignores model updates.
     */
    protected boolean m_querying = false;
    protected SpotRef m_spotRef = null;
    /**
     * Gives a sequence number to each command sent in sendQuery; onData releases them by reply id.
     */
    protected SeqTracker m_cmdTracker = new SeqTracker();

    protected String mModelName;
    protected ResultListener mDetailsCmdQueryCallback = null;
    protected DetailsResult mDetailsCmdResult = null;

    public SpotQueryAgent(AgentHost host, int accKey, TradeSchemaHelper schema, ResponseCallback callback) {
        super(host, accKey, callback);

        // Without a trade account mModelName stays null, yet the detail agent is still built with
        // it.
        if (mTradeAccount == null) {
            logger.error("Cannot find valid TradeAccount. AccKey={}", accKey);
        } else {
            mModelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Match, mTradeAccount, SummaryMode.Sum);
        }

        mTradeSchema = schema;
        m_holder = new MatchDetailAgent(mTradeSchema, mModelName);
    }

    @Override
    public void onSchema(TradeSchemaHelper schemaHelper) {
        m_holder.setSchema(schemaHelper);
    }

    @Override
    public void setItem(Object source, int position) {
        // The source must be a MatchQueryParam, and the position is used as the page size.
        query((MatchQueryParam) source, position);
    }

    @Override
    public FieldLookup getItemAt(int position) {
        return getItem(position);
    }

    @Override
    public Object getItem() {
        return getQueryParam();
    }

    @Override
    public void onStart() {
        super.onStart();

        // When logged in, any old SpotRef is dropped, so the next sendQuery creates a new one with
        // ref3 instead of re-windowing.
        if (mTradeAccount != null && mTradeAccount.getLoginState() == LoginState.LOGINED) {
            if (null != m_spotRef) {
                m_spotRef.unref3();
                m_spotRef = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSpotRange(true);
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        updateSpotRange(false);
    }

    @Override
    public void refresh() {
        // Only clears cached rows; no command is sent.
        if (null != m_holder)
            m_holder.clear();
    }

    @Override
    public void onDetail(SpotRef spotRef, SpotRefStatus status) {
        if (this.mDisposed)
            return;

        // Only failures are acted on, through notifyError; successful statuses are ignored.
        if (!status.success) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    public void onDetailUpdate(SpotRef spotRef, SpotRefStatus status) {
        if (this.mDisposed)
            return;

        if (!status.success) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    public void onSummary(SpotRef spotRef, SpotUnrefStatus status) {
    }

    @Override
    public void onResponse(ServiceRef svcRef, int modelId, SpotDataUpdateStatus status) {
        // Ignores updates for other models, or any update before the first query has created a
        // SpotRef.
        if (m_spotRef == null || m_spotRef.getMidId() != modelId)
            return;

        if (this.mDisposed)
            return;

        // Updates arriving while the latest batch's commands are outstanding are ignored.
        if (m_querying)
            return;

        // The version is captured before applying the update, so a change can be detected
        // afterwards.
        String oriVersion = "";
        if (null != m_holder && null != m_holder.getQueryAttr()) {
            oriVersion = m_holder.getQueryAttr().mVersion;
        }

        Pair<Integer, Integer> updateIndex = null;
        try {
            BaseModel baseModel = svcRef.getModel(modelId);
            // If parsing throws, updateIndex stays null: the error is reported, the state still
            // becomes DataReady, and no page is notified.
            updateIndex = m_holder.applyUpdate(m_queryParam, baseModel, status);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parse MatchQueryData exception:{}", e);
            notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage()));
        }

        setState(BasePresenter.View2.ViewState.DataReady);

        // A suspended agent records the update but notifies nothing.
        if (updateIndex != null && !mSuspend) {
            String newVersion = "";
            if(null != m_holder && null != m_holder.getQueryAttr()){
                newVersion = m_holder.getQueryAttr().mVersion;
            }

            MatchPageRequest queryPageReq = new MatchPageRequest(m_queryParam, updateIndex.first, updateIndex.second);

            //query之後模組的version若與原本不同，標記此次請求的version已變更
            Log.i("test", "oriVersion:" + oriVersion + ", newVersion:" + newVersion);
            // Only a non-empty new version that differs, ignoring case, marks the change. For
            // example, "3" then "4" sets the flag, while an empty new version never does.
            if(!DjHelper.isNullOrEmpty(newVersion) && !newVersion.equalsIgnoreCase(oriVersion)){
                queryPageReq.mVersionChanged = true;
            }

            notifyReady(queryPageReq);
        }
    }

    @Override
    public void onData(ServiceRef svcRef, Object reqId, CommandStatus status) {
        if (this.mDisposed) {
            return;
        }

        if (status.statusCode != 0) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }

        // A "detail" reply replaces any earlier result with a new DetailsResult; the callback gets
        // the result on success or its parse-fail reason otherwise.
        if (status.param != null && status.param.cmd != null && status.param.cmd.equals("detail")) {
            if (mDetailsCmdResult != null)
                mDetailsCmdResult = null;

            mDetailsCmdResult = new DetailsResult(mTradeSchema, "");
            boolean parseResult = mDetailsCmdResult.parseData((String) status.data);
            if (mDetailsCmdQueryCallback != null) {
                if (parseResult) {
                    mDetailsCmdQueryCallback.onSuccess(svcRef, mDetailsCmdResult);
                } else {
                    mDetailsCmdQueryCallback.onFailure(svcRef, mDetailsCmdResult.getParseFailReason());
                }
            }
        } else {
            mQueryEntryCB.onSuccess(svcRef, reqId, status);
        }

        // m_querying is cleared only when the tracker's release reports true for this reply's id.
        if (m_cmdTracker.release((int) reqId)) {
            m_querying = false;
        }
    }

    public MatchQueryParam getQueryParam() {
        return m_queryParam;
    }

    public void query(MatchQueryParam queryParam, int pageSize) {
        // For example, a page size of 20 becomes the window (0,20), and a negative size becomes
        // (0,-1).
        Pair<Integer, Integer> range = toSpotRange(pageSize);

        loadPage(queryParam, range);
    }

    @Override
    public void loadPage(MatchQueryParam queryParam, Pair loadRange) {
        // A disposed, account-less or suspended agent sends nothing and keeps its previous state.
        if (this.mDisposed)
            return;

        if (null == mTradeAccount) {
            return;
        }

        if (mSuspend) {
            logger.error("calling mIsQuery when suspend !");
            return;
        }

        setState(BasePresenter.View2.ViewState.Requesting);
        m_querying = true;

        // A changed filter or filterSum discards cached rows by building a new holder; if either
        // query is null, the holder is kept.
        if (queryParam != null && m_queryParam != null) {
            if (!queryParam.getFilterParam().equals(m_queryParam.getFilterParam()) ||
                    queryParam.filterSum != m_queryParam.filterSum) {
                m_holder = new MatchDetailAgent(mTradeSchema, mModelName);
            }
        }

        applyQuery(queryParam, loadRange);
    }

    //region -- Data Source --

    @Override
    public int getCount() {
        return m_holder.getCount();
    }

    public MatchSummaryView getItem(int position) {
        return m_holder.getRowAt(position);
    }

    @Override
    public MatchQueryAttr getDataAgent() {
        return m_holder.getQueryAttr();
    }

    @Override
    public void addEntry(ResultListener callback) {
        // Holds a single callback for parsed detail results; a later call replaces it.
        mDetailsCmdQueryCallback = callback;
    }

    //endregion -- Data Source --

    private void applyQuery(MatchQueryParam queryParam, Pair<Integer, Integer> rangeIndex) {
        // Stores a copy, so later changes by the caller do not affect m_queryParam.
        m_queryParam = new MatchQueryParam(queryParam);
        // The tracker is cleared before the new batch draws its sequence numbers.
        m_cmdTracker.clear();

        m_spotRange = rangeIndex;
        sendQuery(queryParam);
    }

    private void sendQuery(MatchQueryParam queryParam) {
        Log.i("test", "query:" + this);

        logger.info("query range:{}~{}", m_spotRange.first, m_spotRange.second);

        ServiceRef svr = mHost.getSvcRef();
        // All the commands below go out between startBatch and endBatch as one batch.
        svr.startBatch();

        int windowMid = MidModelFactory.matchMid(true, mTradeAccount);
        // The first query creates the SpotRef with the window; later queries only re-window it
        // with continued set to true.
        if (m_spotRef == null) {
            m_spotRef = svr.createSpotRef(MidModelFactory.newMatchModel(mTradeAccount, true, windowMid, m_spotRange), this);
            m_spotRef.ref3();
        } else {
            m_spotRef.reref2(MidModelFactory.newRangeWindow(m_spotRange, true));
        }

        // Filter is sent before sort, and each command takes its own sequence from the tracker.
        svr.sendCommand(ServiceCommands.buildFilterAlt3Command(windowMid, queryParam.getFilterParam()), this, m_cmdTracker.nextSeq());
        svr.sendCommand(ServiceCommands.buildSortAltCommand(windowMid, queryParam.sortParam, mTradeSchema, mModelName), this, m_cmdTracker.nextSeq());

        if (queryParam.refresh) {
            svr.sendCommand(ServiceCommands.buildQuery2Command(windowMid), this, m_cmdTracker.nextSeq());
        }

        if (queryParam.queryDetail) {

            // Any previous detail result is reset before a new group-detail command for this rid
            // is sent.
            if (mDetailsCmdResult != null) {
                mDetailsCmdResult.reset();
            }

            svr.sendCommand(ServiceCommands.buildGroupDetailCommand(windowMid, queryParam.rid), this, m_cmdTracker.nextSeq());
        }

        svr.endBatch();
    }

    private Pair<Integer, Integer> toSpotRange(int pageSize) {
        if (pageSize < 0)
            return new Pair<>(0, -1);

        return new Pair<>(0, pageSize);
    }

    /**
     * continued selects the window flavour: true on resume, false on suspend. Nothing happens
     * before the first query.
     */
    private void updateSpotRange(boolean continued) {
        if (null == m_spotRef || null == m_spotRange) {
            return;
        }

        m_spotRef.reref2(MidModelFactory.newRangeWindow(m_spotRange, continued));
    }
}
