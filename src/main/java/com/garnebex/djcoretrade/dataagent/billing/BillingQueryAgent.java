/*
 * Sends batched billing queries, holds a spot reference over a row range, and loads returned rows
 * into a holder that callers page through. queryByIndex or queryByRange marks a query in progress,
 * takes a new holder and calls sendQuery. sendQuery builds the parameters, creates or re-ranges
 * the spot reference, and sends one command for each flag set, tagged with a tracker sequence
 * number. onData passes each result to the query callback and clears the in-progress flag when the
 * tracker's release returns true. Until then onResponse drops spot updates; afterward it loads
 * them and notifies readiness.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import android.util.Pair;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.f.d.model.ModelState;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderCallback;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeDataAgent;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.request.SeqTracker;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotDetailListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.SpotRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BillingQueryAgent<Attr extends BillingAttr, Row extends BillingRow, QueryParam extends BillingQueryParam>
        extends TradeDataAgent
        implements SpotDataListener, SpotDetailListener {

    private static final Logger logger = LoggerFactory.getLogger(BillingQueryAgent.class);

    /**
     * Model name passed into the model info when the spot reference is created, and into the sort
     * request.
     */
    protected String mModelName;

    /**
     * Base model id; sendQuery combines it with the trade account through
     * BillingModelFactory.computeMid to get the id used for commands and for the spot reference.
     */
    protected int mBaseMid;

    /**
     * 目前查詢參數，收到查詢通知一律使用此參數來處理
     */
    protected QueryParam mQueryParam = null;

    /**
     * 是否正在查詢中
     */
    protected boolean mQuerying = false;

    /**
     * Created by the first query and reused by later ones; onResponse accepts only updates whose
     * mid matches this reference's mid, and onStart releases it.
     */
    protected SpotRef mSpotRef = null;

    /**
     * Replaced at the start of each query; while it is null, getRowCount returns 0 and getRow
     * returns null.
     */
    protected BaseRowAgent<Attr, Row, QueryParam> mHolder;

    /**
     * 目前詢號範圍
     */
    protected Pair<Integer, Integer> mSpotRange;

    /**
     * 命令追縱
     */
    protected SeqTracker mCmdTracker = new SeqTracker();

    /**
     * order details查詢後callback
     */
    protected SpotOrderCallback mDetailsQueryCallback = null;

    /**
     * Reset before each cost-detail, detail or profit command is sent.
     */
    protected DetailsResult mDetailsQueryResult = null;

    /**
     * Produces the parameters stored in mQueryParam from the ones the caller passed in; sendQuery
     * reads its flags from the result.
     */
    protected abstract QueryParam buildQueryParam(QueryParam oldParam);

    /**
     * Supplies the schema helper passed to the sort request in getAccount.
     */
    protected abstract TradeSchemaHelper clearSvcRef();

    /**
     * Supplies the new holder taken at the start of each query.
     */
    protected abstract BaseRowAgent<Attr, Row, QueryParam> getSvcRef();

    public BillingQueryAgent(AgentHost host, int accKey, ResponseCallback evtCallback, int baseSpotMid, String modelName) {
        super(host, accKey, evtCallback);
        mBaseMid = baseSpotMid;
        mModelName = modelName;
    }

    /**
     * Releases any spot reference still held, so the next query creates a new one through
     * createSpotRef instead of re-ranging the old one.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mSpotRef != null) {
            mSpotRef.unref3();
            mSpotRef = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing before the first query, because both the reference and the range are still
        // null then.
        refreshSpotRange(true);
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
        // On suspend the current range is reapplied without the refresh flag; resume reapplies
        // it with the flag set.
        refreshSpotRange(false);
    }

    /**
     * Clears the holder's rows without sending a new query; does nothing before the first query.
     */
    public void refresh() {
        if (mHolder != null) {
            mHolder.clear();
        }
    }

    @Override
    public void onDetail(SpotRef spotRef, SpotRefStatus succStatus) {
        if (mDisposed) {
            return;
        }
        // Only failures are reported; a successful status is ignored here and in onDetailUpdate.
        if (!succStatus.success) {
            notifyError(new ErrorInfo(succStatus.errCode, succStatus.errMessage));
        }
    }

    @Override
    public void onDetailUpdate(SpotRef spotRef, SpotRefStatus refStatus) {
        if (mDisposed) {
            return;
        }
        if (!refStatus.success) {
            notifyError(new ErrorInfo(refStatus.errCode, refStatus.errMessage));
        }
    }

    @Override
    public void onSummary(SpotRef spotRef, SpotUnrefStatus refStatus) {
    }

    /**
     * Loads an update only when it is for the current spot reference's mid, the agent is not
     * disposed and no query is in progress. A parse exception is reported as a spot-parse error.
     * Readiness is notified only when loadRows returns a non-null range, so a failed load notifies
     * nothing.
     */
    @Override
    public void onResponse(ServiceRef svcRef, int mid, SpotDataUpdateStatus success) {
        // check dispatch spot
        if (mSpotRef == null || mSpotRef.getMidId() != mid) {
            return;
        }
        if (mDisposed) {
            return;
        }
        if (mQuerying) {
            return;
        }

        Pair<Integer,Integer> competeRange = null;
        try {
            BaseModel model = svcRef.getModel(mid);
            competeRange = mHolder.loadRows(mQueryParam, model, success);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parse OrderQueryData exception:{}", e);
            notifyError(new ErrorInfo(ServiceErrorCode.E_SPOTPARSEERROR.getCode(), e.getMessage()));
        }
        if (competeRange != null) {
            notifyReady(new QueryUpdate<>(mQueryParam, success));
        }
    }

    /**
     * The result goes to the query callback before the tracker is consulted. The token is the
     * sequence number given in sendQuery, so the int cast relies on it being an Integer.
     */
    @Override
    public void onData(ServiceRef svcRef, Object token, CommandStatus pStatus) {
        if (mDisposed) {
            return;
        }
        mQueryEntryCB.onSuccess(svcRef, token, pStatus);

        if (mCmdTracker.release((int) token)) {
            mQuerying = false;
        }
    }

    /**
     * 取得此service name
     *
     * @return 此service name
     */
    public String disposeEntries() {
        // getInfoQuery uses this name to find the data provider.
        return mHost.getServiceName();
    }

    /**
     * 取得此agent使用中的帳號編碼
     *
     * @return 帳號編碼
     */
    public int getAccKey() {
        return mAccKey;
    }

    /**
     * A request code of QUERY_NONE together with a non-empty "query" extra lets the extra text
     * drive the request. Otherwise the request code does; for example, QUERY_NONE with no extra
     * still takes the kind-request path with code -1. Both paths pass the data-mode name, which is
     * "spot" when no mode is set.
     */
    public ModelRequest buildQuery(int mid, QueryParam param) {
        ModelRequest modelRequest;
        if (param.getRequestCode() == BillingQueryParam.QUERY_NONE && !DjHelper.isNullOrEmpty(param.getExtra("query"))) {
            // in this case request code will useless
            modelRequest = BillingRequestFactory.createQueryRequestWithMode(mid, param.getExtra("query"), param.getDataModeName());
        } else {
            modelRequest = BillingRequestFactory.createKindRequest(mid, param.getRequestCode(), param.getDataModeName());
        }
        return modelRequest;
    }

    /**
     * Reads the sort option from mQueryParam, which must already be set; sendQuery assigns it
     * before calling this.
     */
    public ModelRequest getAccount(int mid){
        return BillingRequestFactory.createSortRequest(mid, mQueryParam.getSortParam(),mModelName, clearSvcRef());
    }

    
    /**
     * 依詢號位置查詢
     *
     * @param nSpotNo 要詢號的目標位置
     */
    public void queryByIndex(QueryParam pQueryParm, int nSpotNo) {
        // send query command
        // create spot range + determine rows count
        Pair<Integer, Integer> range = toSpotRange(nSpotNo);				  //範圍
        // For example, position 20 queries range (0, 20), while a negative position gives (0, -1).
        queryByRange(pQueryParm, range);
    }

    /**
     * Returns quietly when disposed or with no trade account, and logs an error while suspended.
     * Otherwise the in-progress flag is set before sending, so onResponse drops spot updates until
     * onData clears the flag.
     */
    public void queryByRange(QueryParam pQueryParm, Pair<Integer, Integer> range) {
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
        setState(BasePresenter.View2.ViewState.Requesting);
        mQuerying = true;
        // A new holder is taken every time, so rows from the previous query are not kept.
        mHolder = getSvcRef();
        sendQuery(pQueryParm, range);
    }

    /**
     * 讓前端查詢詢號結果後列數
     *
     * @return 行數
     */
    public int getRowCount() {
        return mHolder == null ? 0 : mHolder.getRowCount();
    }

    /**
     * 取得單列資料
     *
     * @param nRowIndex 列的索引
     * @return 列資料
     */
    public Row getRow(int nRowIndex) {
        return mHolder == null ? null : mHolder.getRow(nRowIndex);
    }

    public BaseRowAgent getHolder() {
        return mHolder;
    }

    /**
     * Parses attributes from the first row of the model currently behind the spot reference.
     * Returns null before a query, or when reading or parsing throws, which is logged as a
     * warning.
     */
    public Attr getAttr() {
        if (mHolder != null && mSpotRef != null) {
            try {
                ServiceRef ref = mHost.getSvcRef();
                BaseModel model = ref.getModel(mSpotRef.getMidId());
                return mHolder.parseAttr(model.getFirstRow());
            } catch (Exception e) {
                logger.warn("getAttr exception = {}", e);
            }
        }
        return null;
    }

    /**
     * 取得明細查詢連線
     *
     * @return 此交易服務的明細查詢
     */
    public TradeService getInfoQuery() {
        // Returns the provider's info-query service, or null when the service name is empty or no
        // provider is found for it.
        String serviceName = disposeEntries();
        if (!DjHelper.isNullOrEmpty(serviceName)) {
            DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(serviceName);
            if (dataProvider != null) {
                return (TradeService) dataProvider.getService(SubSvcType.InfoQuery);
            }
        }
        return null;
    }

    public void setDetailsQueryCallback(SpotOrderCallback detailsQueryCallback) {
        mDetailsQueryCallback = detailsQueryCallback;
    }

    public DetailsResult getDetailsQueryResult() {
        return mDetailsQueryResult;
    }

    private void sendQuery(QueryParam oldParm, Pair<Integer, Integer> spotRange) {
        // Flags are read from the built parameters, while each request's extra string comes from
        // the caller's parameters. The tracker is cleared first so sequence numbering restarts for
        // this query. All commands go out between startBatch and endBatch in a fixed order:
        // filter, sort, refresh, spot-filter menu, query, cost, cost detail, detail, profit, cale,
        // query asset, cale asset, portal.
        mQueryParam = buildQueryParam(oldParm);
        mCmdTracker.clear();
        ServiceRef ref = mHost.getSvcRef();
        ref.startBatch();
        // spot need map mid to account index
        int realMid = BillingModelFactory.computeMid(mTradeAccount, mBaseMid);
        mSpotRange = spotRange;
        // The first query creates the reference with full model info and takes a reference on it.
        // Later queries pass only new range info, with the refresh flag set to true.
        if (mSpotRef == null) {
            mSpotRef = ref.createSpotRef(BillingModelFactory.createModelInfo(realMid, mModelName, spotRange), this);
            mSpotRef.ref3();
        } else {
            // 只變更ModelState跟Range, ModelInfo不變
            mSpotRef.reref2(BillingModelFactory.createRangeInfo(spotRange, true));
        }

        // 關鍵字查詢
        if (mQueryParam.isFilter()) {
            ModelRequest searchRequest = BillingRequestFactory.createFilterRequest(realMid, mQueryParam.getQueryCode());
            ref.sendCommand(searchRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isNativeBillingEntry()) {
            ref.sendCommand(getAccount(realMid), this, mCmdTracker.nextSeq());
        }

        // 刷新列表
        if (mQueryParam.isRefresh()) {
            ModelRequest request = BillingRequestFactory.createQueryRequest(realMid);
            ref.sendCommand(request, this, mCmdTracker.nextSeq());
        }

        // 抓關鍵字過濾下拉選項
        if (mQueryParam.isGetSpotFilter()) {
            ModelRequest request = BillingRequestFactory.createMenuRequest(realMid);
            ref.sendCommand(request, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isQuery()) {
            ref.sendCommand(buildQuery(realMid, oldParm),this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isCost()) {
            ModelRequest modelRequest = BillingRequestFactory.createCostRequest(realMid, oldParm.getExtra("cost"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isCostDetail()) {
            // Reset before the command is sent; the detail and profit branches below do the same.
            if (mDetailsQueryResult != null) {
                mDetailsQueryResult.reset();
            }
            ModelRequest modelRequest = BillingRequestFactory.createCostDetailRequest(realMid, oldParm.getExtra("costDetail"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isDetail()) {
            if (mDetailsQueryResult != null) {
                mDetailsQueryResult.reset();
            }
            ModelRequest modelRequest = BillingRequestFactory.createDetailRequest(realMid, oldParm.getExtra("detail"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isProfit()) {
            if (mDetailsQueryResult != null) {
                mDetailsQueryResult.reset();
            }
            ModelRequest modelRequest = BillingRequestFactory.createProfitRequest(realMid, oldParm.getExtra("profit"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isCale()) {
            ModelRequest modelRequest = BillingRequestFactory.createCaleRequest(realMid, oldParm.getExtra("cale"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isQueryAsset()) {
            ModelRequest modelRequest = BillingRequestFactory.createQueryAssetRequest(realMid, oldParm.getExtra("queryasset"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isCaleAsset()) {
            ModelRequest modelRequest = BillingRequestFactory.createCalcAssetRequest(realMid, oldParm.getExtra("caleasset"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        if (mQueryParam.isPortal()) {
            ModelRequest modelRequest = BillingRequestFactory.createPortalRequest(realMid, oldParm.getExtra("portal"));
            ref.sendCommand(modelRequest, this, mCmdTracker.nextSeq());
        }

        ref.endBatch();
    }

    /**
     * 分頁轉輪詢區間
     *
     * @param nSpotNo 位置
     * @return 區間
     */
    private Pair<Integer, Integer> toSpotRange(int nSpotNo) {
        // Every range starts at 0.
        return nSpotNo < 0 ? new Pair<>(0, -1) : new Pair<>(0, nSpotNo);
    }

    /**
     * 変更目前的詢號範圍
     *
     * @param bRefresh 傳給範圍設定的旗標
     */
    private void refreshSpotRange(boolean bRefresh) {
        // Does nothing until a query has set both the reference and the range.
        if (mSpotRef != null && mSpotRange != null) {
            mSpotRef.reref2(BillingModelFactory.createRangeInfo(mSpotRange, bRefresh));
        }
    }
}
