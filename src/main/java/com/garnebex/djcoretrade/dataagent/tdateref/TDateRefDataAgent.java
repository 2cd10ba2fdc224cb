/*
 * Maintains a trading-date reference feed for products and hands its rows to registered listeners.
 * Once the host supplies the service reference, onSvcRefSet creates and references a SpotRef, and
 * onEvent passes the schema to TDateRefRecord so rows can be parsed. query sends a command and, on
 * a successful reply, stores a result under the reply's cookie. Later notifyData calls for the
 * SpotRef's model parse the updated rows into TDateRefRecord copies, attach them to that stored
 * result and push it to every listener. Errors from the reference, from parsing or from the base
 * service reach listeners through onQueryError.
 */
package com.garnebex.djcoretrade.dataagent.tdateref;

import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.f.d.model.ModelConfig;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.tradequery.TradeQuery;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TDate reference data agent
 */
public class TDateRefDataAgent extends BaseSubSvc implements TradeQuery, SpotDetailListener
{
	private static final Logger logger = LoggerFactory.getLogger(TDateRefDataAgent.class);

	/** reference of specific model for TDate information */
	protected SpotRef mSpotRef;

	protected CopyOnWriteArrayList<QueryResultListener> mListStatusCB = new CopyOnWriteArrayList<QueryResultListener>(); // records the all listeners of TDate records
	protected volatile ConcurrentHashMap<Integer, TDateRefRecord> mTDateRefMap = new ConcurrentHashMap<>(); // records the all TDate of products
	protected HashMap<Object, QueryResult> mQueryTDateRefMap = new HashMap<Object, QueryResult>(); // records the TDate information of the last query
	/**
	 * Cookie of the last successful query reply. notifyData delivers data only while it is set,
	 * and query resets it to null whenever a new command goes out.
	 */
	private Object mActiveCookie;

	public TDateRefDataAgent(TradeServiceHost host)
	{
		super(host);
		mSubSvcType = SubSvcType.TDateRef;
		mActiveCookie = null;
	}

	@Override
	protected String onStart()
	{
		return "dj:tdate.V1";
	}
	
	@Override
	protected void onSvcRefSet()
	{
		// ref3 starts the reference whose row updates arrive in notifyData and whose status
		// arrives in onDetail.
		ModelConfig config = MidModelFactory.flashPlaceModel();
		mSpotRef = mSvcRef.createSpotRef(config, this);
		mSpotRef.ref3();
	}

	@Override
	protected void clearSvcRef()
	{
		if (mSpotRef != null)
		{
			// Unreferencing before dropping the SpotRef also makes notifyData ignore later
			// updates, since it returns when mSpotRef is null.
			mSpotRef.unref3();
			mSpotRef = null;
		}
	}

	@Override
	protected void onError(NamedItem error)
	{
		notifyError3(error);
	}

	@Override
	public void registerCallback(QueryResultListener listener)
	{
		logger.debug("TRACE_TDATE_REF_UPDATE, addStatusCallback, callback={}", listener);

		// Duplicate registrations are ignored, so a listener is notified once per event. The
		// copy-on-write list lets listeners be added or removed while a notification loop runs.
		if (!mListStatusCB.contains(listener))
		{
			mListStatusCB.add(listener);
		}
	}

	@Override
	public void unregisterCallback(QueryResultListener listener)
	{
		logger.debug("TRACE_TDATE_REF_UPDATE, removeStatusCallback, callback={}", listener);

		mListStatusCB.remove(listener);
	}

	@Override
	public void query(ProductType[] tts, String[] symbolIds, QueryCallback callback, Object cookie)
	{
		// gen param
		ModelRequest command = ServiceCommands.buildTdateRefCommand(tts, symbolIds);
		final String param = command.param;
		logger.debug("TRACE_TDATE_REF, queryTDateRefInfo, tts={}, symbolIds={}, param={}", tts, symbolIds, param);

		// Clearing the cookie here means model updates that arrive before this command's reply are
		// not delivered.
		mActiveCookie = null;
		mSvcRef.sendCommand(command, new SpotDataListener()
		{
			@Override
			public void onData(ServiceRef service, Object cookie, CommandStatus ret)
			{
				QueryResult queryResult = new QueryResult();
				queryResult.bValid = false;

				// A nonzero status yields an invalid result carrying the error and leaves the
				// stored query map untouched. Success replaces the whole map, so only the newest
				// query's result is kept; bValid stays false until notifyData attaches rows.
				if (ret.statusCode != 0)
				{
					queryResult.error = new ErrorInfo(ret.errCode, ret.errMessage);
				} else
				{
					mActiveCookie = cookie;
					mQueryTDateRefMap.clear();
					queryResult.strParam = param;
					queryResult.queryId = symbolIds;
					queryResult.cookie = cookie;
					mQueryTDateRefMap.put(mActiveCookie, queryResult);
				}

				// The per-call callback is invoked on both success and failure; registered
				// listeners are not notified here.
				dispatchQueryResult(callback, queryResult, cookie);
			}
		}, cookie);
	}

	private void dispatchQueryResult(QueryCallback listener, QueryResult result, Object cookie)
	{
		listener.onQueryComplete(this, result, cookie);
	}

	@Override
	public void onDetail(SpotRef spotRef, SpotRefStatus status)
	{
		// Only failures reach listeners; a successful detail status is ignored.
		if (!status.success)
		{
			notifyError3(new ErrorInfo(status.errCode, status.errMessage));
		}
	}

	@Override
	public void onDetailUpdate(SpotRef spotRef, SpotRefStatus status)
	{

	}

	@Override
	public void onSummary(SpotRef spotRef, SpotUnrefStatus status)
	{

	}

	/**
	 * The data callback of the model, it recorded the TDate of the
	 * query and notified all listeners
	 */
	@Override
	public void notifyData(int model_id, SpotDataUpdateStatus status)
	{
		// Updates for any other model id, or arriving after clearSvcRef, are ignored.
		if (mSpotRef == null || model_id != mSpotRef.getMidId())
			return;

		if (mDisposed)  //already monitoring, receiving data, but user already called dispose()
			return;
		BaseModel model = mSvcRef.getModel(model_id);

		// The map is cleared first, so it holds only the rows of this update rather than an
		// accumulation.
		mTDateRefMap.clear();
		boolean needUpdate = parseUpdateRows(model, status);
		if (needUpdate)
		{
			// record the latest TDate of query, then dispatch all TDate records to all listeners 
			if (mActiveCookie == null)
			{
				logger.info("onModelDataUpdate, mActiveCookie is null.");
				return;
			}

			// If no result was stored for the cookie, result is null and listeners receive null.
			// Each record is copied, so listeners keep records separate from mTDateRefMap, which
			// the next update clears.
			QueryResult result = mQueryTDateRefMap.get(mActiveCookie);
			if (result != null)
			{
				result.mTDateRefResult.clear();
				result.bValid = true;
				for (Integer keyMidKeyIndex : mTDateRefMap.keySet())
				{
					TDateRefRecord record = mTDateRefMap.get(keyMidKeyIndex);
					TDateRefRecord copyRecord = record.copyTo(new TDateRefRecord());
					result.mTDateRefResult.add(copyRecord);

					logger.debug("TRACE_TDATE_REF, onModelDataUpdate, TDateRefRecord={}", copyRecord);
				}
			}
			notifyTDateRefUpdate(result);
		}
	}

	@Override
	public void onEvent(SchemaSet schema)
	{
		// Must arrive before rows are parsed: without the schema, TDateRefRecord.fromRow fails and
		// returns null, and those rows are skipped.
		TDateRefRecord.setServiceSchema(schema);
	}

	/**
	 * Parses the updated TDate rows
	 * 
	 * @param model
	 *            Reference model
	 * @param status
	 *            update status
	 * @return true if updated
	 */
	private boolean parseUpdateRows(BaseModel model, SpotDataUpdateStatus status)
	{
		// A null index array is reported to listeners as an error and yields no update.
		if (status.updateRowIndices == null)
		{
			notifyError3(new ErrorInfo(ErrorCode.E_EXCEPTION.getCode(), "parseTDateRef fail, updateRowIndices is null."));
			return false;
		}

		boolean needUpdate = false;
		try
		{
			for (int row : status.updateRowIndices)
			{
				// A row that fails to parse gives null and is skipped. An exception instead
				// abandons the remaining rows and returns false, though rows already put stay in
				// the map.
				TDateRefRecord tDateRecord = TDateRefRecord.fromRow(model.getRow(row));
				if (tDateRecord != null)
				{
					mTDateRefMap.put(tDateRecord.getRowId(), tDateRecord);
					needUpdate = true;
				}
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			logger.error("parseTDateRef exception:{}", ex);
			// We have an exception condition here
			notifyError3(new ErrorInfo(ErrorCode.E_EXCEPTION.getCode(), ex.getMessage()));
			needUpdate = false;
		}
		return needUpdate;
	}

	/** Notifies all listeners about update TDate records of query */
	private void notifyTDateRefUpdate(QueryResult result)
	{
		logger.debug("TRACE_TDATE_REF_UPDATE, notifyTDateRefUpdate, mListStatusCB.size={}", mListStatusCB.size());

		for (QueryResultListener callback : mListStatusCB)
		{
			try
			{
				// Each listener's exception is caught and logged, so the remaining listeners are
				// still called.
				callback.onQueryResult(this, result);
			} catch (Exception ex)
			{
				ex.printStackTrace();
				logger.error("onDataUpdate exception:{}", ex);
			}
		}
	}

	private void notifyError3(NamedItem error)
	{
		for (QueryResultListener callback : mListStatusCB)
		{
			try
			{
				callback.onQueryError(this, error);
			} catch (Exception ex)
			{
				ex.printStackTrace();
				logger.error("onDataError exception:{}", ex);
			}
		}
	}
}
