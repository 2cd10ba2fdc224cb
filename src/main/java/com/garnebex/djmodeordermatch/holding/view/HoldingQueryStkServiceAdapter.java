/*
 * Turns account, filter and sort state into HoldingQuery requests for a holding detail source, and
 * relays the replies to the quote listener. mQueryParam holds the filter, sort and refresh flag.
 * mTradeDataEntry is the live source, rebuilt by createDataEntry whenever the account, login or
 * filter changes, and handed to the entry agent. The first refreshActiveRange runs onSymbolChanged
 * to load filters and build the source; later calls only send mQueryParam with setItem. Replies
 * come back through ResponseCallback: onSuccess forwards status to the listener, and onComplete2
 * forwards the row range only when its filter matches the current one.
 */
package com.garnebex.djmodeordermatch.holding.view;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount.FilterModel;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailSourceFactory;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingTextSource;
import com.garnebex.djcoretrade.holding.list.model.PageRequest;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingQueryStkServiceAdapter extends QuoteBasePresenter implements ResponseCallback {

    private static final Logger logger = LoggerFactory.getLogger(HoldingQueryStkServiceAdapter.class);

    /**
     * Service looked up per account TSID in createDataEntry; it is kept when the account becomes
     * null, but no source is built without an account.
     */
    HoldingDetailSourceFactory      mSvc;
    HoldingTextSource               mTradeDataEntry;

    protected boolean               mIsRefreshRequest = false;
    protected TradeAccount          mTradeAccount;
    protected EntryAgent            mTradeEntryAgent;
    protected HashMap<String, String> mFilterMap;
    protected HoldingQuery          mQueryParam;

    /**
     * True until the first refreshActiveRange, which runs onSymbolChanged once to set up params
     * and source.
     */
    protected boolean               mStartService = true;

    public HoldingQueryStkServiceAdapter() {
        super();
    }



    public void setTradeQueryController(EntryAgent tradeController) {
        mTradeEntryAgent = tradeController;
    }



    public void setTradeAccount(TradeAccount account, boolean isLoginStateNotChange) {
        TradeAccount oldAccount = mTradeAccount;
        mTradeAccount = account;
        if (mTradeAccount != null) {
            boolean isSameAcc = oldAccount != null && oldAccount.getAID().equals(mTradeAccount.getAID());
            logger.info("TradeHoldingQueryStkServiceAdapter setSelectedAccount sameAcc: {}, isLoginStateNotChange: {}", isSameAcc, isLoginStateNotChange);
            // Same AID with login state unchanged keeps the current source and returns without
            // rebuilding.
            if (oldAccount != null && oldAccount.getAID().equals(mTradeAccount.getAID()) && isLoginStateNotChange) {
                return;
            }
            // For an account that is not logged in, the old source gets onStart and is dropped,
            // and no new one is made.
            if (mTradeAccount.getLoginState() != LoginState.LOGINED) {
                if (mTradeDataEntry != null) {
                    mTradeDataEntry.onStart();
                    mTradeDataEntry = null;
                }
                return;
            }
            // A different account drops the old source before createDataEntry; a null account also
            // reaches createDataEntry, which then drops the source and builds none.
            if (oldAccount != null && !oldAccount.getAID().equals(mTradeAccount.getAID())) {
                if (mTradeDataEntry != null) {
                    mTradeDataEntry.onStart();
                    mTradeDataEntry = null;
                }
            }
        }
        createDataEntry();
    }



    /**
     * Updates the stored map and the query params only; no request is sent.
     */
    public void setFilterMap(HashMap<String, String> filter) {
        mFilterMap = filter;
        if (mQueryParam != null) {
            mQueryParam.setFilterMap(mFilterMap);
        }
    }

    @Override
    public void onSymbolChanged(String mScrollDir) {
        // No params are built until an account is set.
        if (mTradeAccount == null)
            return;
        ensureQueryParam();
        // With no filter map, the broker summary's valid filter items are collected into one map.
        if (mFilterMap == null) {
            if (mTradeAccount != null) {
                String filter = TradeUtil.getCustomSymbolFilter(mTradeAccount, null);
                FilterModel summary = BrokerFilters.findModelFor(BrokerFilters.FilterType.Holding, mTradeAccount, filter);
                if (summary != null) {
                    LinkedHashMap<String, String> myMap = new LinkedHashMap<>();
                    for (FilterItem item: summary.getFilterItems()) {
                        if (item != null && item.isValid()) {
                            myMap.put(item.mFilterKey, item.mFilterID);

                            // The same map object is set on each valid item, so the params end up
                            // holding every valid item in the summary's order.
                            mQueryParam.setFilterMap(myMap);
                        }
                    }
                }
            }
        } else
            mQueryParam.setFilterMap(mFilterMap);

        createDataEntry();
    }

    /**
     * 創建UI Source
     */
    private void createDataEntry() {
        // Any existing source gets onStart and is dropped before a new one is built, so at most
        // one is held.
        if (mTradeDataEntry != null) {
            logState("createDataEntry");
            mTradeDataEntry.onStart();
            mTradeDataEntry = null;
        }
        if (mTradeAccount != null) {
            // Not logged in: returns with no source, so refreshActiveRange sends nothing.
            if (mTradeAccount.getLoginState() != LoginState.LOGINED)
                return;
            mSvc = (HoldingDetailSourceFactory)DataAgentFactory.getTradeManager((Object) null)
                    .getTradeSvc(mTradeAccount.getTSID()).getService(SubSvcType.HoldingQuery);
        }
        if (mTradeAccount != null && mSvc != null) {
            // This presenter is the callback for the new source, and the agent is switched to it.
            mTradeDataEntry = mSvc.createDetailSource(mTradeAccount.getAccKey(), this);
            if (mTradeEntryAgent != null) {
                ((TradeDataHandleAdapter)mTradeEntryAgent).setTradeDataEntry(mTradeDataEntry);
            }
        }
    }



    // Makes the query parameters, unsorted, when no request has made them yet.
    private void ensureQueryParam() {
        if (mQueryParam == null) {
            mQueryParam = new HoldingQuery();
            mQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;
        }
    }

    public void setSort(int sortFid, SortOption.SortDirection mDirection) {
        // mQueryParam is normally made by onSymbolChanged; before the first request it is made
        // here so the sort is kept.
        ensureQueryParam();
        mQueryParam.mSortParam.mFID = sortFid;
        mQueryParam.mSortParam.mDirection = mDirection;
        // Sort requests always go out with mRefresh false.
        mIsRefreshRequest = false;
        refreshActiveRange();
    }



    /**
     * Resets the sort to field 0 and None without sending a request.
     */
    public void clearSort() {
        if (mQueryParam != null) {
            mQueryParam.mSortParam.mFID = 0;
            mQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;
        }
    }



    /**
     * Returns null before any query params exist.
     */
    public SortOption.SortDirection getSortDirection() {
        if (mQueryParam != null) {
            return mQueryParam.mSortParam.mDirection;
        }
        return null;
    }



    public void reloadWithFilter(HashMap<String, String>  newFilter) {
        mFilterMap = newFilter;
        ensureQueryParam();
        mQueryParam.setFilterMap(mFilterMap);
        // The sort field is reset to 0 but the direction is kept; the source is rebuilt before the
        // request goes out.
        mQueryParam.mSortParam.mFID = 0;
        mIsRefreshRequest = false;
        createDataEntry();
        refreshActiveRange();
    }



    public void setRefreshRequest(boolean isRefreshRequest) {
        mIsRefreshRequest =isRefreshRequest;
    }


    @Override
    public void onPause() {
        // The agent is paused and dropped, so setActive neither reloads nor releases it
        // afterwards.
        if (mTradeEntryAgent != null) {
            mTradeEntryAgent.onPause();
            logState("endQuoteService");
            mTradeEntryAgent = null;
        }
    }



    @Override
    public void refreshActiveRange() {
        // The first request loads the filter params and creates the data source.
        if (mStartService) {
            onSymbolChanged("");
            mStartService = false;
        }
        // Nothing is sent while the params or the source are missing, for example when the account
        // is not logged in.
        if (mQueryParam != null && mTradeDataEntry != null) {
            if (mIsRefreshRequest) {
                mQueryParam.mRefresh = true;
            } else {
                mQueryParam.mRefresh = false;
            }
            mTradeDataEntry.setItem(mQueryParam, -1);
            logState("requestQuoteData");
        }
    }



    @Override
    public void onRefresh() {
        // Restores the sort from mLastSortParam, which onSuccess fills through recordSortParam,
        // before re-requesting.
        mQueryParam.mSortParam = mLastSortParam;
        refreshActiveRange();
    }



    @Override
    public void onSuccess(Object model, Object cmd, CommandStatus status) {
        // mQueryParam must exist here; it is created before any request is sent.
        recordSortParam(status, mQueryParam.mSortParam);
        mQuoteServiceListener.onSymbolDataUpdate(cmd, status);
    }



    @Override
    public void onComplete2(Object model, Object param) {
        PageRequest paramRequest = (PageRequest) param;
        logger.info("onDataUpdate startIndex = {}, endIndex = {}", paramRequest.mStartIndex, paramRequest.mEndIndex);

        // Filter strings are split on "&" and compared as equally sized collections, so order does
        // not matter: "a=1&b=2" matches "b=2&a=1". Stale replies for an older filter are only
        // logged.
        Vector<String> subLeftVect = new Vector<String>(Arrays.asList(paramRequest.mQueryParam.getFilterParam().split("&")));
        Vector<String> subRightVect = new Vector<String>(Arrays.asList(mQueryParam.getFilterParam().split("&")));

        if (subLeftVect.size() == subRightVect.size() && subLeftVect.containsAll(subRightVect)) {
            // Indices run from start to end inclusive; for example, start 20 and end 29 give ten
            // entries, 20 through 29.
            int[] idx = new int[paramRequest.mEndIndex - paramRequest.mStartIndex + 1];
            int count=0;
            for (int i = paramRequest.mStartIndex; i <= paramRequest.mEndIndex; i++) {
                idx[count]=i;
                count++;
            }
            mQuoteServiceListener.onFieldsUpdated(0, idx);
        }  else{
            logger.info("onDataUpdate, different filter params");
        }
    }



    @Override
    public void onError(Object comp, NamedItem param) {
        if (mQuoteServiceListener != null)
            mQuoteServiceListener.onSymbolData(comp, param);
    }



    @Override
    public void setActive(boolean active) {
        // Does nothing when no source exists.
        if (mTradeDataEntry != null) {
            logState("setQuoteActive");
            if (active) {
                // onPause clears mTradeEntryAgent while the source stays set.
                if (mTradeEntryAgent != null) {
                    mTradeEntryAgent.reload();
                }
                // When mNeedReRefAction is set, reactivating sends a request with the refresh flag
                // on.
                if (mNeedReRefAction) {
                    setRefreshRequest(true);
                    refreshActiveRange();
                }
            } else if (mTradeEntryAgent != null) {
                mTradeEntryAgent.release();
            }
        }
    }

    /**
     *  暫未使用
     */
    @Override
    public void onRowUpdate(int row, ModeRange oldVisibleRange, ModeRange newVisibleRange, SortOptions.SortItem sort) {

    }

    /**
     *  暫未使用
     */
    @Override
    public void updateRange(ModeRange oldRange, ModeRange newRange) {

    }

    /**
     *  暫未使用
     */
    @Override
    public String getTitle() {
        return null;
    }


    /**
     *  暫未使用
     */
    @Override
    public boolean isEnabled() {
        return false;
    }


    /**
     *  暫未使用
     */
    @Override
    public boolean isMultiSelect() {
        return false;
    }


    /**
     *  暫未使用
     */
    @Override
    public boolean isRowSelected(int position) {
        return true;
    }


    /**
     *  暫未使用
     */
    @Override
    public boolean isTradable() {
        return false;
    }


    /**
     *  暫未使用
     */
    @Override
    public void clearState() {
    }


    /**
     *  暫未使用
     */
    @Override
    public void onResume() {

    }

    /**
     * 暫未使用
     */
    @Override
    public BillingQueryAgent createBillingApi() {
        return null;
    }

    /**
     * Logs the account TSID and login state, either of which may be null, with the given prefix.
     */
    private void logState(String prefix){

        LoginState loginState = null;
        if(mTradeAccount != null){
            loginState = mTradeAccount.getLoginState();
        }
        String accountTSID = null;
        if(mTradeAccount != null) {
            accountTSID = mTradeAccount.getTSID();
        }
        logger.info(
                "Hold Stk >> " + prefix +" accountTSID:{}, loginState:{}", accountTSID, loginState);
    }
}
