/*
 * Connects a trade account to a shared signing manager taken from the trade service, keeps one
 * signing entry and one reusable query request, and relays the entry's callbacks to listeners the
 * caller sets. setTradeAccount is the entry point: it derives the IDs, resets the request to the
 * all-lists query, looks up the trade service and binds the manager, while refresh repeats only
 * the last two steps. The manager field is static, so every instance shares it, but each instance
 * keeps its own entry, request and listeners. requestData2 and sendRequest do nothing until
 * binding has produced an entry. Query results go to the query callback, parse results to the
 * data-parse callback, and details results to the details callback, each only when that callback
 * is set.
 */
package com.garnebex.djcoreview.view.onlinesigning.spot;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.attr.callback.DetailResponseListener;
import com.garnebex.djcoretrade.dataagent.attr.callback.ResponseListener;
import com.garnebex.djcoretrade.dataagent.attr.callback.SigningAgent;
import com.garnebex.djcoretrade.dataagent.attr.callback.SigningManager;
import com.garnebex.djcoretrade.dataagent.attr.callback.SigningRequest;
import com.garnebex.djcoretrade.dataagent.attr.callback.SignItem;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderCallback;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements all three callback interfaces so that it can pass itself to the manager in
 * getOrCreateEntry and to the entry in requestData2, then forward each event to the matching
 * listener field.
 */
public class SpotOnlineSigningController implements SpotOrderCallback, DetailResponseListener, ResponseCallback {
    private static final Logger logger = LoggerFactory.getLogger(SpotOnlineSigningController.class);
    /**
     * Static, so a bind or detach from any instance affects every other instance; it is replaced
     * only when null or disposed.
     */
    private static SigningManager mOnlineSigningSpotcontrollSubSvc = null;
    private TradeAccount mTradeAccount;
    /**
     * Stay at these defaults until a non-null account is set.
     */
    private String mTSID = "";
    private int mMID = 0;
    /**
     * Kind that selects the list query; setQueryKind turns any other kind into a detail query.
     */
    public static String QUERY_ALL_LISTS = "-1";
    /**
     * Null until bindSubService runs, and requestData2, sendRequest and isSvcIdle all check it.
     */
    protected SigningAgent mOnlineSigningSpotControllEntry;
    private SigningRequest mOnlineSigningSpotControllParam;
    private DetailResponseListener mDataParseStatusCallback = null;
    private ResponseCallback mQueryCallback = null;
    private ResponseListener mSigningResultCallback = null;
    private SpotOrderCallback mDetailsQueryCallback = null;
    protected DataProvider mTSSvc;

    /**
     * A null account is only logged and leaves all state as it was. initTradeService must run
     * before bindSubService, because binding reads mTSSvc and mTradeAccount.
     */
    public void setTradeAccount(TradeAccount ta) {
        if (ta == null) {
            logger.debug("ITradeAccount is null.");
            return;
        }

        mTradeAccount = ta;
        // The account's model ID plus 92, e.g. model ID 8 gives 100; sendRequest passes this value
        // to executeSigning.
        mMID = mTradeAccount.getModelID() + 92;
        mTSID = mTradeAccount.getTSID();
        setQueryKind(QUERY_ALL_LISTS);
        initTradeService(mTSID);
        bindSubService();
    }

    /**
     * Acts on the shared manager, so it clears the active account and sign lists for every
     * instance. Only the query and data-parse listeners are cleared; the signing result and
     * details listeners stay set.
     */
    public void detach() {
        if (mOnlineSigningSpotcontrollSubSvc != null) {
            mOnlineSigningSpotcontrollSubSvc.removeAgent((DetailResponseListener) null);
            mOnlineSigningSpotcontrollSubSvc.setActiveAccount(null);
            mOnlineSigningSpotcontrollSubSvc.clearSignLists();
        }

        mDataParseStatusCallback = null;
        mQueryCallback = null;
    }

    /**
     * Needs a prior setTradeAccount, since bindSubService dereferences mTradeAccount.
     */
    public void refresh() {
        initTradeService(mTSID);
        bindSubService();
    }

    /**
     * Returns true when no entry is bound; otherwise it returns the manager's isEntryDisposed
     * result.
     */
    public boolean isSvcIdle() {
        if (mOnlineSigningSpotControllEntry != null) {
            return mOnlineSigningSpotcontrollSubSvc.isEntryDisposed();
        }
        return true;
    }

    public void setDataParseStatusCallback(DetailResponseListener callback) {
        mDataParseStatusCallback = callback;
    }

    public void setQueryCallback(ResponseCallback callback) {
        mQueryCallback = callback;
    }

    /**
     * The entry receives this callback only inside bindSubService, so a callback set after binding
     * takes effect at the next refresh or setTradeAccount.
     */
    public void setSigningResultCallback(ResponseListener callback) {
        mSigningResultCallback = callback;
    }

    public void setDetailsQueryCallback(SpotOrderCallback callback) {
        mDetailsQueryCallback = callback;
    }

    /**
     * Reuses one request object and resets its sort to field 0 with no direction. For example,
     * kind "-1" gives document ID "kind=-1" with mIsDetail false, while kind "5" gives "kind=5"
     * with mIsDetail true.
     */
    public void setQueryKind(String kind) {
        if (mOnlineSigningSpotControllParam == null) {
            mOnlineSigningSpotControllParam = new SigningRequest();
        }

        mOnlineSigningSpotControllParam.mIsQuery = true;
        mOnlineSigningSpotControllParam.mIsDetail = false;
        mOnlineSigningSpotControllParam.getSortParam().mFID = 0;
        mOnlineSigningSpotControllParam.getSortParam().mDirection = SortOption.SortDirection.None;
        String sID = String.format("kind=%s", kind);

        // kind must not be null, because compareTo is called on it; the match is an exact string
        // comparison.
        if (kind.compareTo(QUERY_ALL_LISTS) != 0) {
            mOnlineSigningSpotControllParam.mIsDetail = true;
        }

        mOnlineSigningSpotControllParam.setQueryDocumentId(sID);
    }

    public void requestData2() {
        if ((mOnlineSigningSpotControllEntry == null) || (mOnlineSigningSpotControllParam == null)) {
            logger.debug("requestData()::mOnlineSigningSpotControllEntry or mOnlineSigningSpotControllParam is null ");
            return;
        }
        // Registers this instance so that onResult4 and onError(ServiceRef, String) arrive here
        // and are forwarded to mDetailsQueryCallback.
        mOnlineSigningSpotControllEntry.setDetailsQueryCallback(this);
        // -1 is passed straight through as the second argument of queryByIndex.
        mOnlineSigningSpotControllEntry.queryByIndex(mOnlineSigningSpotControllParam, -1);
    }

    /**
     * Hands the list to the manager to fill and returns the same reference; the list is returned
     * untouched when no manager is bound.
     */
    public ArrayList<SignItem> updateList(ArrayList<SignItem> items) {
        if (mOnlineSigningSpotcontrollSubSvc != null) {
            mOnlineSigningSpotcontrollSubSvc.fillSignItems(items);
        }
        return items;
    }

    /**
     * Silently does nothing when no entry is bound; mMID is added to the caller's arguments.
     */
    public void sendRequest(NewOrder order, CertSignature certSig, RequestListener callback, String location) {
        if (mOnlineSigningSpotControllEntry != null) {
            mOnlineSigningSpotControllEntry.executeSigning(order, certSig, callback, mMID, location);
        }
    }

    // Reuses the shared "0092" sub service unless it is missing or disposed.
    protected void bindSubService() {
        if (mOnlineSigningSpotcontrollSubSvc == null || mOnlineSigningSpotcontrollSubSvc.isEntryDisposed()) {
            mOnlineSigningSpotcontrollSubSvc = (SigningManager) mTSSvc.getService("0092");
        }

        // mTradeAccount must be non-null from here on; this instance is dropped from the manager
        // before getOrCreateEntry passes it in again.
        mOnlineSigningSpotcontrollSubSvc.removeAgent(this);
        mOnlineSigningSpotcontrollSubSvc.setActiveAccount(mTradeAccount);
        mOnlineSigningSpotControllEntry = mOnlineSigningSpotcontrollSubSvc.getOrCreateEntry(mTradeAccount.getAccKey(), this);
        mOnlineSigningSpotControllEntry.setSigningResultCallback(mSigningResultCallback);
    }

    protected void initTradeService(String strTSID) {
        // Fetched again on each setTradeAccount and refresh, using the stored TSID.
        mTSSvc = DataAgentFactory.getTradeManager(null).getTradeSvc(strTSID);
    }

    /**
     * Each relay only logs when its listener is null.
     */
    @Override
    public void onSuccess(Object userObj, Object cmdId, CommandStatus status) {
        logger.debug("onReturn");
        if (mQueryCallback != null) {
            mQueryCallback.onSuccess(userObj, cmdId, status);
        }
    }

    @Override
    public void onComplete2(Object userObj, Object cmdId) {
        if (mQueryCallback != null) {
            mQueryCallback.onComplete2(userObj, cmdId);
        }
        logger.debug("onDataUpdate");
    }

    @Override
    public void onError(Object userObj, NamedItem error) {
        // error must not be null, because it is read for logging before the listener check.
        logger.debug("onDataError code = {}, msg = {}", error.getCode(), error.getName());
        if (mQueryCallback != null) {
            mQueryCallback.onError(userObj, error);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onDetailData(Object varUserObj, Object varCmdId) {
        logger.debug("onDataParseReady");
        if (mDataParseStatusCallback != null) {
            mDataParseStatusCallback.onDetailData(varUserObj, varCmdId);
        }
    }

    @Override
    public void onDetailError(Object userObj, NamedItem error) {
        logger.debug("onDataParseFail");
        if (mDataParseStatusCallback != null) {
            mDataParseStatusCallback.onDetailError(userObj, error);
        }
    }

    @Override
    public void onResult4(ServiceRef serviceRef, DetailsResult result) {
        logger.debug("onDetailsQueryReady");
        if (mDetailsQueryCallback != null) {
            mDetailsQueryCallback.onResult4(serviceRef, result);
        }
    }

    /**
     * Separated from onError(Object, NamedItem) by its parameter types; it goes to the details
     * listener, not the query listener.
     */
    @Override
    public void onError(ServiceRef serviceRef, String error) {
        logger.debug("onDetailsQueryFail");
        if (mDetailsQueryCallback != null) {
            mDetailsQueryCallback.onError(serviceRef, error);
        }
    }
}
