/*
 * Serves one account's trade list as a HoldingDataSource by keeping a spot subscription and
 * feeding a MatchHolder. startQuery leads to sendQueries, which in one batch creates or re-ranges
 * the spot and sends filter, sort and optional refresh commands, each tagged with a sequence from
 * m_cmdTracker. While m_querying is true, onResponse drops spot updates; onData clears the flag
 * when m_cmdTracker.release returns true. Accepted updates go through MatchHolder.applyUpdate, and
 * the changed range is sent with notifyReady unless the agent is suspended. onResume and onSuspend
 * re-apply the last range.
 */
package com.garnebex.djcoretrade.dataagent.match;

import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.base.BasePresenter.View2.ViewState;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.model.HoldingDataSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingRecord;
import com.garnebex.djcoretrade.holding.list.model.HoldingValueSource;
import com.garnebex.djcoretrade.holding.list.model.PageRequest;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.request.SeqTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchQueryAgent extends TradeDataAgent implements HoldingDataSource, SpotDataListener, SpotDetailListener
{
	private static final Logger logger = LoggerFactory.getLogger(MatchQueryAgent.class);

	protected HoldingQuery m_queryParam = null;
	protected MatchHolder m_holder;
	protected boolean m_querying = false; // true: sent query command to trade server
	protected SpotRef m_spotRef = null;
	protected SeqTracker m_cmdTracker = new SeqTracker();
	protected TradeSchemaHelper mTradeSchema;
	/**
	 * Holds the range from the last sendQueries; it is null until then, and while it is null
	 * updateSpotRange does nothing.
	 */
	protected Pair<Integer, Integer> m_spotRange;

	public MatchQueryAgent(AgentHost host, int accKey, TradeSchemaHelper schemaSvc, final ResponseCallback queryEntryCB) {
		super(host, accKey, queryEntryCB);
		if (mTradeAccount == null)
			logger.error("Cannot find valid TradeAccount. AccKey={}", accKey);
		
		mTradeSchema = schemaSvc;
		m_holder = new MatchHolder(mTradeSchema);
	}

	@Override
	public void onSchema(TradeSchemaHelper schemaSvc) {
		m_holder.setSchema(schemaSvc);
	}

	@Override
	public void onStart() {
		super.onStart();
		// When logged in, an existing spot is released and dropped, so the next sendQueries
		// creates a fresh one with ref3 instead of calling reref2.
		if (mTradeAccount != null && mTradeAccount.getLoginState() == LoginState.LOGINED && m_spotRef != null) {
			m_spotRef.unref3();
			m_spotRef = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On resume the spot range is reapplied without clearing; on suspend it is reapplied with
		// clearing.
		updateSpotRange(false);
	}

	@Override
	protected void onSuspend() {
		super.onSuspend();
		updateSpotRange(true);
	}

	@Override
	public void setItem(Object query, int topIndex) {
		startQuery((HoldingQuery)query, topIndex);
	}

	@Override
	public FieldLookup getItemAt(int row) {
		return getHolderItem(row);
	}
	
	@Override
	public Object getItem() {
		return getQueryParam();
	}

	@Override
	public void onDetail(SpotRef spotRef, SpotRefStatus status) {
		if (mDisposed)
			return;

		if (!status.success) {
			notifyError(new ErrorInfo(status.errCode, status.errMessage));
		}
	}

	@Override
	public void onDetailUpdate(SpotRef spotRef, SpotRefStatus status) {
		if (mDisposed)
			return;

		if (!status.success) {
			notifyError(new ErrorInfo(status.errCode, status.errMessage));
		}
	}

	@Override
	public void onResponse(ServiceRef svcRef, int id, SpotDataUpdateStatus update) {
		// The checks run in this order: no spot, a different model id, disposed, then queries
		// still outstanding; each returns without touching the holder.
		if (m_spotRef == null)
			return;

		// Throw away response from a different spot.
		if (m_spotRef.getMidId() != id)
			return;

		if (mDisposed)
			return;

		Pair<Integer, Integer> updateRow = null;
		if (m_querying)
			return;

		try {
			final BaseModel model = svcRef.getModel(id);
			// A null result (filter mismatch or short attribute row) leaves updateRow null, so
			// nothing is sent to notifyReady.
			updateRow = m_holder.applyUpdate(m_queryParam, model, update);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("parse MatchQueryData exception:{}", e);
			notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage()));
		}

		// The state becomes DataReady even after a parse error or a mismatch; only a non-null
		// range while not suspended reaches the view.
		setState(ViewState.DataReady);
		if (updateRow != null && !mSuspend) {
			notifyReady(new PageRequest(m_queryParam, updateRow.first, updateRow.second));
		}
	}

	@Override
	public void onData(ServiceRef svcRef, Object extra, CommandStatus cmdStatus) {
		
		if (mDisposed)
			return;
		
		// A failed command returns before the tracker is released, so m_querying stays true and
		// spot updates keep being dropped.
		if (cmdStatus.statusCode != 0) {
			notifyError(new ErrorInfo(cmdStatus.errCode, cmdStatus.errMessage));
			return;
		}

		mQueryEntryCB.onSuccess(svcRef, extra, cmdStatus);
		
		// extra is the Integer sequence passed to sendCommand in sendQueries.
		if (m_cmdTracker.release((Integer) extra)) {
			m_querying = false;
		}
	}

	@Override
	public void onSummary(SpotRef spotRef, SpotUnrefStatus spotUnrefStatus) {
	}

	public HoldingQuery getQueryParam() {
		return m_queryParam;
	}

	public void startQuery(HoldingQuery queryParam, final int topIndex) {
		if (mDisposed)
			return;

		if (mTradeAccount == null)
			return;

		if (mSuspend) {
			logger.error("calling mIsQuery when suspend !");
			return;
		}

		// The state is set and m_querying raised before any command is sent, so updates that
		// arrive mid-query are ignored by onResponse.
		setState(ViewState.Requesting);

		m_querying = true;
		if (m_holder == null)
			m_holder = new MatchHolder(mTradeSchema);

		sendQueries(queryParam, topIndex);
	}

	@Override
	public int getCount() {
		return m_holder.getCount();
	}

	public HoldingValueSource<HoldingRecord> getHolderItem(int index) {
		return m_holder.getItem(index);
	}

	private void sendQueries(HoldingQuery queryParam, final int offset) {
		// A new HoldingQuery built from queryParam is kept for filter matching in onResponse and
		// for notifyReady.
		m_queryParam = new HoldingQuery(queryParam);
		
		// The tracker is cleared before this batch's commands take their sequence numbers.
		m_cmdTracker.clear();

		ServiceRef svcRef = mHost.getSvcRef();
		svcRef.startBatch();

		// Resets Spot Range.
		m_spotRange = computeSpotRange(offset);

		// Sets spot and ranges
		int type = MidModelFactory.getAccountType(mTradeAccount);
		// The first query creates and refs the spot with the range; later queries keep the spot
		// and only call reref2 with a new range frame, passing true.
		if (m_spotRef == null) {
			m_spotRef = svcRef.createSpotRef(MidModelFactory.newSpotModel(mTradeAccount, type, m_spotRange), this);
			m_spotRef.ref3();
		} else {
			m_spotRef.reref2(MidModelFactory.newRangeFrame(m_spotRange, true));
		}

		// The filter, sort and optional refresh commands each take a new sequence, so onData can
		// track all of them.
		svcRef.sendCommand(ServiceCommands.buildFilterAltCommand(type, m_queryParam.getFilterParam()), this, m_cmdTracker.nextSeq());
		svcRef.sendCommand(ServiceCommands.buildSortField22Command(type, m_queryParam.mSortParam, mTradeSchema), this,
				m_cmdTracker.nextSeq());
		if (m_queryParam.mRefresh) {
			svcRef.sendCommand(ServiceCommands.buildQueryAltCommand(type), this, m_cmdTracker.nextSeq());
		}

		svcRef.endBatch();
	}

	/**
	 * A negative topIndex gives (0,-1); otherwise the index is negated, so topIndex 20 gives
	 * (-20,-1).
	 */
	private Pair<Integer, Integer> computeSpotRange(int topIndex) {
		if (topIndex < 0) {
			return new Pair<Integer, Integer>(0, -1);
		}
		return new Pair<Integer, Integer>(topIndex * -1, -1);
	}

	private void updateSpotRange(boolean isclear) {
		if (m_spotRef != null && m_spotRange != null) {
			// The flag passed is the inverse: onResume passes true and onSuspend passes false to
			// newRangeFrame.
			m_spotRef.reref2(MidModelFactory.newRangeFrame(m_spotRange, !isclear));
		}
	}

}
