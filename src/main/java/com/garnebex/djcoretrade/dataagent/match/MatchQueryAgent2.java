/*
 * Runs one match query for a trade account and keeps a spot subscription whose rows feed a
 * QtyInfoAgent holder. startQuery copies the query. In one service batch it then creates or
 * re-ranges the spot ref and sends filter, sort and, if asked, query commands, each tagged with a
 * sequence number from m_cmdTracker. onData acknowledges those commands and clears m_querying once
 * the tracker reports a release; until then onResponse ignores spot updates. Spot updates for the
 * current mid are parsed by the holder, and the changed row range is announced through notifyReady
 * unless the agent is suspended. Suspend and resume re-send the saved spot range with the pause
 * state flipped.
 */
package com.garnebex.djcoretrade.dataagent.match;

import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.base.BasePresenter.View2.ViewState;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.request.SeqTracker;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailEntry;
import com.garnebex.djcoretrade.holding.list.model.HoldingItemSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingTextSource;
import com.garnebex.djcoretrade.holding.list.model.PageRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchQueryAgent2 extends TradeDataAgent implements HoldingTextSource, SpotDataListener,
    SpotDetailListener {
  private static final Logger logger = LoggerFactory.getLogger(MatchQueryAgent2.class);
  /**
   * Holds the parsed rows and the summary strings returned by the text getters; startQuery creates
   * a new one only if this is null.
   */
  protected QtyInfoAgent m_holder;

  @Override
  public void setItem(Object item, int pos) {
    // Casts without checking, so an item that is not a HoldingQuery throws ClassCastException; pos
    // becomes the start passed to computeSpotRange.
    startQuery((HoldingQuery)item, pos);
  }

  @Override
  public FieldLookup getItemAt(int pos) {
    return getMatchItem(pos);
  }

  @Override
  public Object getItem() {
    return getQueryParam();
  }

  /**
   * Copy of the last query sent; it is passed to the holder on every spot update and carried in
   * each PageRequest.
   */
  protected HoldingQuery m_queryParam = null;

  /**
   * True from startQuery until onData sees the tracker release a sequence; while true, onResponse
   * drops spot updates.
   */
  protected boolean m_querying = false;

  /**
   * Created by the first sendQueries call and re-ranged by later ones; onStart drops it when the
   * account is logged in, so the next query creates a new one.
   */
  protected SpotRef m_spotRef = null;
  /**
   * Issues the sequence numbers used as user tags on each command, and matches them back in
   * onData.
   */
  protected SeqTracker m_cmdTracker = new SeqTracker();

  /**
   * Last range from computeSpotRange, kept so suspend and resume can re-send it; it is null until
   * the first query, and updateSpotRange does nothing then.
   */
  protected Pair<Integer, Integer> m_spotRange;
  protected TradeSchemaHelper mTradeSchema;

  public MatchQueryAgent2(AgentHost host, int tradeAccountKey, TradeSchemaHelper schema,
      ResponseCallback callback) {
    super(host, tradeAccountKey, callback);
    if (mTradeAccount == null) {
      logger.error("Cannot find valid TradeAccount. AccKey={}", tradeAccountKey);
    }

    mTradeSchema = schema;
    m_holder = new QtyInfoAgent(schema);
  }

  @Override
  public void onSchema(TradeSchemaHelper schema) {
    // Only the holder gets the new schema; mTradeSchema keeps the constructor's helper, which is
    // still used for new holders and for sort commands.
    m_holder.setSchema(schema);
  }

  @Override
  public void onStart() {
    super.onStart();
    // The spot ref is released only for a logged-in account; otherwise any existing ref is kept.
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
    // Runs after super.onResume(), so the spot range is re-sent unpaused; the pause flag is false
    // here.
    updateSpotRange(false);
  }

  @Override
  protected void onSuspend() {
    super.onSuspend();
    // Runs after super.onSuspend() and re-sends the saved range with pause set, so the frame is
    // built with false as its second argument.
    updateSpotRange(true);
  }

  @Override
  public void onDetail(SpotRef ref, SpotRefStatus status) {
    if (mDisposed) {
      return;
    }

    // A failed detail status is forwarded as an error; a successful one needs no action here.
    if (!status.success) {
      this.notifyError(new ErrorInfo(status.errCode, status.errMessage));
    }
  }

  @Override
  public void onDetailUpdate(SpotRef ref, SpotRefStatus status) {

    if (mDisposed) {
      return;
    }

    if (!status.success) {
      this.notifyError(new ErrorInfo(status.errCode, status.errMessage));
    }

  }

  @Override
  public void onResponse(ServiceRef serviceRef, int midId, SpotDataUpdateStatus updateStatus) {

    // Updates for any other mid, or updates that arrive before a spot ref exists, are ignored.
    if ((null != m_spotRef) && (m_spotRef.getMidId() == midId)) {

      if (mDisposed) {
        return;
      }

      Pair<Integer, Integer> updateRange = null;
      if (m_querying) {
        // still query should not update the list!
        return;
      }
      try {
        BaseModel datarows = serviceRef.getModel(midId);
        // The holder returns the changed row range or null; on null nothing is announced.
        updateRange = m_holder.update(m_queryParam, datarows, updateStatus);
      } catch (Exception ex) {
        ex.printStackTrace();
        logger.error("parse MatchQueryData exception:{}", ex);
        // After a parse failure updateRange stays null, so the state still moves to DataReady but
        // no page is announced.
        notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), ex.getMessage()));
      }

      setState(ViewState.DataReady);

      if (updateRange != null) {
        // While suspended the data stays in the holder but listeners are not told; resume only
        // re-sends the range.
        if (!mSuspend) {
          notifyReady(new PageRequest(m_queryParam, updateRange.first, updateRange.second));
        }
      }

    }

  }

  @Override
  public void onData(ServiceRef serviceRef, Object userTag, CommandStatus status) {
    if (mDisposed) {
      return;
    }

    // Any non-zero status reports an error and returns before the tracker is touched.
    if (status.statusCode != 0) {
      notifyError(new ErrorInfo(status.errCode, status.errMessage));
      return;
    }

    mQueryEntryCB.onSuccess(serviceRef, userTag, status);
    // userTag is the Integer sequence attached in sendQueries; m_querying clears only when release
    // returns true for it.
    if (m_cmdTracker.release((Integer)userTag)) {
      m_querying = false;
    }
  }


  public HoldingQuery getQueryParam() {
    return m_queryParam;
  }

  public void startQuery(HoldingQuery query, int start) {
    if (mDisposed) {
      return;
    }

    if (mTradeAccount == null) {
      return;
    }

    // Queries are refused while suspended, and state and m_querying are left unchanged.
    if (mSuspend) {
      logger.error("calling mIsQuery when suspend !");
      return;
    }

    // State and flag are set before sending, so spot updates that arrive during the batch are
    // ignored by onResponse.
    setState(ViewState.Requesting);
    m_querying = true;
    if (m_holder == null) {
      m_holder = new QtyInfoAgent(mTradeSchema);
    }

    sendQueries(query, start);

  }

  @Override
  public int getCount() {
    // Delegates to the holder; the constructor creates the holder, so this works before any query.
    return m_holder.size();
  }

  public HoldingItemSource<HoldingDetailEntry> getMatchItem(int pos) {
    return m_holder.getItem(pos);
  }

  @Override
  public String getPrimaryText() {
    return m_holder.mCommListStr;
  }

  @Override
  public String getSecondaryText() {
    return m_holder.mAmtDescStr;
  }

  @Override
  public String getTertiaryText() {
    return m_holder.mCurrencyDescStr;
  }

  /**
   * Copies the query and clears earlier sequence tracking. It then sends everything between
   * startBatch and endBatch, so the spot range and commands go out together. With mRefresh true
   * three sequences are issued (filter, sort, query); otherwise two are issued.
   */
  private void sendQueries(HoldingQuery oQuery, int start) {
    // keep the query param
    m_queryParam = new HoldingQuery(oQuery);

    // reset command tracking
    m_cmdTracker.clear();

    // send commands
    ServiceRef serviceRef = mHost.getSvcRef();
    serviceRef.startBatch();
    // set spot range
    m_spotRange = computeSpotRange(start);
    // Mid id of this account's holding model; the spot ref and every command use it.
    int midId = MidModelFactory.holdingMid(false, mTradeAccount);
    if (m_spotRef == null) {
      // First query only: builds the model frame with the range and takes a reference on the new
      // spot ref.
      ModelConfig frame = MidModelFactory.newHoldingModel(mTradeAccount, false, midId, m_spotRange);
      m_spotRef = serviceRef.createSpotRef(frame, this);
      m_spotRef.ref3();
    } else {
      // Later queries keep the same ref and send only a new range frame, passing true as
      // updateSpotRange does when not paused.
      m_spotRef.reref2(MidModelFactory.newRangeFrame(m_spotRange, true));
    }

    // filter
    serviceRef.sendCommand(ServiceCommands.buildFilterAltCommand(midId, m_queryParam.getFilterParam()), this,
        m_cmdTracker.nextSeq());

    // sort
    serviceRef.sendCommand(
        ServiceCommands.buildSortField21Command(midId, m_queryParam.mSortParam, mTradeSchema), this,
        m_cmdTracker.nextSeq());

    // query
    if (m_queryParam.mRefresh) {
      // Sent only when the query asks for a refresh; filter and sort are sent on every query.
      serviceRef.sendCommand(ServiceCommands.buildQueryAltCommand(midId), this,
          m_cmdTracker.nextSeq());
    }

    serviceRef.endBatch();
  }

  /**
   * Returns (0, -1) for a negative start and (-start, -1) otherwise; for example, start 3 gives
   * (-3, -1) and start -2 gives (0, -1).
   */
  private Pair<Integer, Integer> computeSpotRange(int start) {
    int spotSize = -1;
    if (start < 0) {
      return new Pair<Integer, Integer>(0, spotSize);
    } else {
      return new Pair<Integer, Integer>(start * -1, spotSize);
    }
  }

  /**
   * Re-sends the saved range with !pause as the frame's second argument; does nothing before the
   * first query or without a spot ref.
   */
  private void updateSpotRange(boolean pause) {
    if (m_spotRef != null) {
      if (m_spotRange != null) {
        m_spotRef.reref2(MidModelFactory.newRangeFrame(m_spotRange, !pause));
      }
    }
  }

  @Override
  public void onSummary(SpotRef ref, SpotUnrefStatus status) {}

}
