/*
 * Runs a match detail query for one trade account. loadPage or setItem records the parameters and
 * page range, then sendRequests opens or re-ranges a spot subscription and sends filter, sort and
 * optional query commands in one batch. Each command carries a sequence number from m_cmdTracker
 * that onData releases; until all are released, m_querying stays set and onResponse ignores data
 * updates. Accepted updates are parsed into m_holder and announced as a MatchPageRequest for the
 * updated range. When logged in, onStart drops an existing subscription, and resume and suspend
 * select or deselect its range window.
 */
package com.garnebex.djcoretrade.dataagent.query;

import android.util.Pair;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.data.response.ResultListener;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.match.query.MatchPageRequest;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchSummaryView;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.request.SeqTracker;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchDetailQueryAgent extends TradeDataAgent implements MatchView<MatchQueryParam>
        , SpotDataListener, SpotDetailListener
{
    private static final Logger logger = LoggerFactory.getLogger(MatchDetailQueryAgent.class);
    protected String mModelName = null;
    /**
     * Holds parsed rows and attributes; loadPage replaces it with a fresh instance when the filter
     * changes.
     */
    protected MatchQueryData m_holder = null;
    protected MatchQueryParam m_queryParam = null;
    /**
     * Entry range
     */
    protected Pair<Integer, Integer> m_spotRange;

    /**
     * If is querying, in case of querying repeatly
     */
    protected boolean m_querying = false;

    protected TradeSchemaHelper mTradeSchema;

    /**
     * Match spot ref.
     */
    protected SpotRef m_spotRef = null;

    /**
     * Command tracker
     */
    protected SeqTracker m_cmdTracker = new SeqTracker();

    /**
     * Details command query callback.
     */
    protected ResultListener mDetailsCmdQueryCallback = null;

    public MatchDetailQueryAgent(AgentHost host, int accKey, TradeSchemaHelper tradeSchema, ResponseCallback callback) {
        super(host, accKey, callback);

        // Without a trade account the model name stays null, and the holder is still created with
        // that null name.
        if (mTradeAccount == null) {
            logger.error("Cannot find valid TradeAccount. AccKey={}", accKey);
        } else {
            mModelName = TradeUtil.getModelIdByType(BrokerFilters.FilterType.Match, mTradeAccount, SummaryMode.Detail);
        }
        this.mTradeSchema = tradeSchema;
        m_holder = new MatchQueryData(mTradeSchema, mModelName);
    }

    @Override
    public void onSchema(TradeSchemaHelper schema) {
        m_holder.setSchema(schema);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Dropping the ref makes the next sendRequests create and ref a new one instead of
        // re-ranging the old one.
        if (mTradeAccount != null && mTradeAccount.getLoginState() == LoginState.LOGINED) {
            if(null != m_spotRef){
                m_spotRef.unref3();
                m_spotRef = null;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The current range window is selected again on resume and deselected on suspend. Both
        // are skipped when no ref or range exists yet.
        refreshSpotRange(true);
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        refreshSpotRange(false);
    }

    @Override
    public void onSummary(SpotRef spotRef, SpotUnrefStatus status)
    {
    }

    @Override
    public void onDetail(SpotRef spotRef, SpotRefStatus status) {
        if (mDisposed) {
            return;
        }

        // Only failures are acted on here; data rows are handled in onResponse.
        if (!status.success) {
            // Communication error
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    public void onDetailUpdate(SpotRef spotRef, SpotRefStatus status) {
        if (mDisposed) {
            return;
        }

        if (!status.success) {
            // Communication error
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(ServiceRef svcRef, int midId
            , SpotDataUpdateStatus status) {
        // Updates for any other mid id, including those of a dropped ref, are ignored.
        if (m_spotRef != null && m_spotRef.getMidId() == midId) {
            if (mDisposed) {
                return;
            }

            Pair<Integer, Integer> indexRange = null;

            // Updates are skipped until onData has released every command sequence from the last
            // sendRequests.
            if (m_querying) {
                return;
            }

            try {
                BaseModel model = svcRef.getModel(midId);
                // A parse failure is reported as a spot parse error and leaves indexRange null, so
                // the state still becomes DataReady but no page is announced.
                indexRange = m_holder.parseResult(m_queryParam, model, status);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("parse MatchDetailQueryData exception:{}", e);
                notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage()));
            }

            setState(BasePresenter.View2.ViewState.DataReady);

            // A null range, from a dropped or failed reply, or a suspended agent announces
            // nothing.
            if (indexRange != null && !mSuspend) {
                notifyReady(new MatchPageRequest(m_queryParam
                        , indexRange.first, indexRange.second));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onData(ServiceRef svcRef, Object tag, CommandStatus status) {
        if (mDisposed) {
            return;
        }

        // A failed command is reported and its sequence number is not released, so it never clears
        // m_querying.
        if (status.statusCode != 0) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }

        mQueryEntryCB.onSuccess(svcRef, tag, status);

        // m_querying clears only when the tracker reports that no sequence is outstanding, which
        // lets onResponse parse again.
        if (m_cmdTracker.release((Integer) tag)) {
            // All done.
            m_querying = false;
        }
    }

    @Override
    public MatchQueryParam getItem() {
        return m_queryParam;
    }

    @Override
    public void setItem(MatchQueryParam param, int position) {
        // Position 3 becomes the range (-3,-1) through rangeForPosition.
        loadPage(param, rangeForPosition(position));
    }

    @Override
    public void loadPage(final MatchQueryParam param, final Pair<Integer, Integer> indices) {
        if (mDisposed) {
            return;
        }

        if (mTradeAccount == null) {
            return;
        }

        if (mSuspend) {
            logger.error("calling mIsQuery when suspend !");
            return;
        }

        // The state and the querying flag are set before any command goes out, so updates arriving
        // in between are ignored by onResponse.
        setState(BasePresenter.View2.ViewState.Requesting);
        m_querying = true;
        // A different filter string or filterSum starts a fresh holder, so old rows are not mixed
        // into the new result; a first load, or a change only in sort or refresh, keeps the
        // holder.
        if (param != null && m_queryParam != null) {
            if (!
                    (param.getFilterParam().equals(m_queryParam.getFilterParam()) && param.filterSum == m_queryParam.filterSum)) {
                m_holder = new MatchQueryData(mTradeSchema, mModelName);
            }
        }

        setQueryAndRange(param, indices);
    }

    @Override
    public int getCount() {
        return m_holder.size();
    }

    @Override
    public MatchSummaryView getItemAt(int row) {
        return m_holder.getEntry(row);
    }

    @Override
    public MatchQueryAttr getDataAgent() {
        return m_holder.getAttr();
    }

    @Override
    public void addEntry(ResultListener callback) {
        mDetailsCmdQueryCallback = callback;
    }

    @Override
    public void refresh() {
        // Clears cached rows only; no request is sent.
        if (m_holder != null) {
            m_holder.clear();
        }
    }

    private void setQueryAndRange(MatchQueryParam param, Pair<Integer, Integer> range) {
        m_queryParam = new MatchQueryParam(param);
        // The tracker is reset before sendRequests draws new sequence numbers.
        m_cmdTracker.clear();

        m_spotRange = range;
        sendRequests();
    }

    private void sendRequests() {
        ServiceRef svcRef = mHost.getSvcRef();
        // Subscription changes and all commands of one load are grouped between startBatch and
        // endBatch.
        svcRef.startBatch();
        int midId = MidModelFactory.matchMid(false, mTradeAccount);
        // The first load creates and refs the spot ref with the range; later loads re-ref it with
        // the new range window selected.
        if (m_spotRef == null) {
            m_spotRef = svcRef.createSpotRef(MidModelFactory.newMatchModel(mTradeAccount,
                    false, midId, m_spotRange), this);
            m_spotRef.ref3();
        } else {
            m_spotRef.reref2(MidModelFactory.newRangeWindow(m_spotRange, true));
        }
        // Each command gets its own sequence from the tracker, which comes back as the tag in
        // onData.
        svcRef.sendCommand(ServiceCommands.buildFilterAlt3Command(midId,
                m_queryParam.getFilterParam()), this, m_cmdTracker.nextSeq());
        svcRef.sendCommand(ServiceCommands.buildSortAlt2Command(midId,
                m_queryParam.sortParam, mTradeSchema, mModelName), this, m_cmdTracker.nextSeq());
        // The query command goes out only when the parameters ask for a refresh, adding a third
        // sequence to wait for.
        if (m_queryParam.refresh) {
            svcRef.sendCommand(ServiceCommands.buildQuery2Command(midId), this, m_cmdTracker.nextSeq());
        }
        svcRef.endBatch();
    }

    /**
     * Calculate range for position.
     * @param nth position.
     * @return range for position.
     */
    private Pair<Integer, Integer> rangeForPosition(int nth)
    {
        // Negative positions map to (0,-1); otherwise the first bound is the negated position,
        // e.g. 0 gives (0,-1) and 5 gives (-5,-1).
        if (nth < 0) {
            return new Pair<Integer, Integer>(0, -1);
        }

        return new Pair<Integer, Integer>(-1 * nth, -1);
    }

    private void refreshSpotRange(boolean select) {
        if (m_spotRef != null && m_spotRange != null) {
            m_spotRef.reref2(MidModelFactory.newRangeWindow(m_spotRange, select));
        }
    }
}
