/*
 * Abstract paged query agent that drives a server-side model through a spot reference and a series
 * of commands. startQuery marks the agent as querying, then doQuery, in one batch, creates or
 * re-ranges the spot reference and sends filter and sort commands, plus optional refresh and
 * detail commands, each tagged with a sequence number from m_cmdTracker. onData routes command
 * replies: "detail" replies are parsed into a DetailsResult for the detail callback, and all
 * others go to mQueryEntryCB. m_querying is cleared only when the tracker releases a token. Until
 * then onResponse drops model updates; after that it asks the holder for the changed rows and
 * announces the page range. Subclasses supply the holder and the account kind.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import android.util.Pair;

import com.garnebex.djcore.data.account.BaseTradeAccount;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.base.BasePresenter.View2.ViewState;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.data.response.DetailsResult;
import com.garnebex.djcoretrade.data.response.ResultListener;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.request.SeqTracker;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.offset.query.OffsetPageRequest;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.offset.query.OffsetSummaryView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseQueryAgent2 extends TradeDataAgent
        implements OffsetView, SpotDataListener, SpotDetailListener {

    /**
     * Adapts OffsetView to startQuery; args must be an OffsetQueryParam or the cast throws.
     */
    @Override
    public void setItem(Object args, int startPos) {
        startQuery((OffsetQueryParam) args, startPos);
    }

    @Override
    public FieldLookup getItemAt(int pos) {
        return getPage(pos);
    }

    @Override
    public Object getItem() {
        return getQueryParam();
    }

    /**
     * The returned kind names the spot model and is passed to every command built in doQuery.
     */
    abstract int getAccountKind(BaseTradeAccount account);

    private static final Logger logger =
            LoggerFactory.getLogger(OptionQueryTask.class);

    protected TradeSchemaHelper mTradeSchema;
    protected OffsetQueryParam m_queryParam = null;
    protected boolean m_querying = false;
    protected SpotRef m_spotRef = null;
    /**
     * Hands out the tokens that are attached to commands and returned to onData.
     */
    protected SeqTracker m_cmdTracker = new SeqTracker();

    @Override
    public PremiumHolder getAgent() {
        return m_holder.getQueryAttr();
    }

    protected BaseQueryAgent m_holder;

    @Override
    public void addEntry(ResultListener cb) {
        // Replaces any earlier listener; only replies to the "detail" command reach it.
        mDetailsCmdQueryCallback = cb;

    }

    @Override
    public void onSchema(TradeSchemaHelper schema) {
        m_holder.setSchema(schema);
    }

    public BaseQueryAgent2(AgentHost host, int accountType, TradeSchemaHelper tradeSchema, ResponseCallback delegate) {
        super(host, accountType, delegate);

        // Construction goes on without an account; startQuery later returns early while
        // mTradeAccount is null.
        if (mTradeAccount == null) {
            logger.error("Cannot find valid TradeAccount. AccKey={}", accountType);
        }

        mTradeSchema = tradeSchema;
        // Runs inside the base constructor, so a subclass's createHolder override must not depend
        // on the subclass's own fields.
        m_holder = createHolder(tradeSchema);
    }

    public abstract BaseQueryAgent createHolder(TradeSchemaHelper schema);

    @Override
    public void onStart() {
        super.onStart();

        // Once logged in, any existing spot reference is released and dropped, so the next doQuery
        // creates a fresh one through createSpotRef.
        if (mTradeAccount != null && mTradeAccount.getLoginState() == LoginState.LOGINED) {
            if (m_spotRef != null) {
                m_spotRef.unref3();
                m_spotRef = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume adds the range band back and onSuspend removes it; both do nothing until a query
        // has set a range.
        updateSpotRange(true);
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        updateSpotRange(false);
    }

    @Override
    public void onDetail(SpotRef ref, SpotRefStatus status) {
        if (mDisposed)
            return;

        // Only failures are acted on; a successful status is ignored.
        if (!status.success)
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
    }

    @Override
    public void onSummary(SpotRef ref, SpotUnrefStatus status) {
    }

    @Override
    public void onDetailUpdate(SpotRef ref, SpotRefStatus status) {
        if (mDisposed)
            return;

        if (!status.success)
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
    }

    @Override
    public void onResponse(ServiceRef svcRef, int spotRefId,
                           SpotDataUpdateStatus status) {

        // Updates for any spot reference other than the current one are ignored.
        if (m_spotRef != null && m_spotRef.getMidId() == spotRefId) {
            if (mDisposed)
                return;

            // Updates are dropped while tracked commands are still outstanding.
            if (m_querying)
                return;

            Pair<Integer, Integer> range = null;
            try {
                BaseModel data = svcRef.getModel(spotRefId);
                range = m_holder.queryRows(m_queryParam, data, status);
            } catch (Exception ex) {
                ex.printStackTrace();
                logger.error("parse OIQueryData exception:{}", ex);
                // After a parse failure the state still becomes DataReady, but range stays null,
                // so no page is announced.
                notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), ex.getMessage()));
            }

            setState(ViewState.DataReady);

            // While suspended, the state changes but no page is announced.
            if (range == null || mSuspend)
                return;

            notifyReady(new OffsetPageRequest(m_queryParam, range.first, range.second));
        }
    }

    protected Pair<Integer, Integer> m_spotRange;

    @Override
    public void onData(ServiceRef svcRef, Object token,
                       CommandStatus status) {
        if (mDisposed)
            return;

        // A failed command returns before the token release below, so m_querying stays set.
        if (status.statusCode != 0) {
            notifyError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }

        boolean ok;

        if (status.param != null && status.param.cmd != null &&
                status.param.cmd.equals("detail")) {

            if (mDetailsCmdResult != null)
                mDetailsCmdResult = null;
            // Each detail reply replaces the previous result with a newly parsed one.
            mDetailsCmdResult = new DetailsResult(mTradeSchema, "");
            ok = mDetailsCmdResult.parseData((String) status.data);
            if (mDetailsCmdQueryCallback != null)
                if (ok)
                    mDetailsCmdQueryCallback.onSuccess(svcRef, mDetailsCmdResult);
                else
                    mDetailsCmdQueryCallback.onFailure(svcRef, mDetailsCmdResult.getParseFailReason());
        } else
            mQueryEntryCB.onSuccess(svcRef, token, status);

        // Tokens are the int sequence numbers from nextSeq, unboxed here.
        int tk = (int) token;
        if (m_cmdTracker.release(tk)) {
            m_querying = false;
        }
    }

    public OffsetQueryParam getQueryParam() {
        return m_queryParam;
    }

    public void startQuery(OffsetQueryParam qp, final int startPos) {
        if (mDisposed)
            return;

        if (mTradeAccount == null)
            return;

        // A query is refused while suspended, and the view state is left unchanged.
        if (mSuspend) {
            logger.error("calling mIsQuery when suspend !");
            return;
        }

        // The flag is set before any command is sent, so onResponse ignores updates that arrive in
        // the meantime.
        setState(ViewState.Requesting);
        m_querying = true;

        if (m_spotRef != null) {
        }

        doQuery(qp, startPos);
    }

    @Override
    public int getCount() {
        return m_holder.getCount();
    }

    public OffsetSummaryView getPage(int pos) {

        return m_holder.getRow(pos);
    }

    protected DetailsResult mDetailsCmdResult;
    protected ResultListener mDetailsCmdQueryCallback = null;

    private void doQuery(OffsetQueryParam qp,
                         final int startPos) {
        // Keeps a new OffsetQueryParam built from qp rather than qp itself.
        m_queryParam = new OffsetQueryParam(qp);
        // Resets tracking before the new commands take their sequence numbers.
        m_cmdTracker.clear();

        ServiceRef svcRef = mHost.getSvcRef();
        // The spot reference change and all commands go out between startBatch and endBatch.
        svcRef.startBatch();

        // Saved so that onResume and onSuspend can add and remove the same band later.
        m_spotRange = buildSpotRange(startPos);
        int acctKind = getAccountKind(mTradeAccount);

        // The first query creates and references the named model. Later queries only apply the new
        // range band with add set to true.
        if (m_spotRef == null) {
            m_spotRef = svcRef.createSpotRef(MidModelFactory.newNamedModel(acctKind, m_holder.getModelName(), m_spotRange), this);
            m_spotRef.ref3();
        } else {
            m_spotRef.reref2(MidModelFactory.newRangeBand(m_spotRange, true));
        }

        svcRef.sendCommand(ServiceCommands.buildFilterAlt2Command(acctKind, m_queryParam.getFilterParam()), this, m_cmdTracker.nextSeq());

        svcRef.sendCommand(ServiceCommands.buildSortBySymbolCommand(acctKind, m_holder.getModelName(), m_queryParam.mSortParam, mTradeSchema), this, m_cmdTracker.nextSeq());

        if (m_queryParam.mRefresh)
            svcRef.sendCommand(ServiceCommands.buildQuery3Command(acctKind), this, m_cmdTracker.nextSeq());

        // Clears any earlier detail result, then requests the group detail for qp.mRid from the
        // caller's parameter.
        if (m_queryParam.mQueryDetail) {

            if (mDetailsCmdResult != null)
                mDetailsCmdResult.reset();

            svcRef.sendCommand(ServiceCommands.buildGroupDetailCommand(acctKind, qp.mRid), this, m_cmdTracker.nextSeq());

        }


        svcRef.endBatch();
    }

    // The range starts at the negated position; a negative position starts at 0.
    private Pair<Integer, Integer> buildSpotRange(int startPos) {
        // Worked values: startPos 20 gives (-20, -1), 0 gives (0, -1), and -5 also gives (0, -1).
        if (startPos < 0) {
            return new Pair<Integer, Integer>(0, -1);
        } else {

            startPos *= -1;
            return new Pair<Integer, Integer>(startPos, -1);
        }
    }

    /**
     * Does nothing before the first doQuery, because m_spotRef and m_spotRange are still null.
     */
    private void updateSpotRange(boolean add) {
        if (m_spotRef != null && m_spotRange != null) {
            m_spotRef.reref2(MidModelFactory.newRangeBand(m_spotRange, add));
        }
    }
}
