/*
 * Drives a holdings list for one trade account. It keeps the selected account, filter map, summary
 * mode and sort on a single OffsetQueryParam, and opens a live OffsetView from the account's
 * OIQuery service. Account and filter changes go through requestQuery, which closes the old view
 * and opens a new one. Sort and refresh changes go through refreshActiveRange, which pushes the
 * current parameters into the view. The view answers through the ResponseCallback methods:
 * onComplete2 reports changed rows to the base listener, and onSuccess and onError forward results
 * and errors. The first refreshActiveRange call builds the parameters and starts the query itself.
 */
package com.garnebex.djmodeordermatch.holding.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount.FilterModel;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.BrokerFilters.FilterType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SortOption.SortDirection;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.offset.query.OffsetPageRequest;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.offset.query.OffsetViewFactory;
import com.garnebex.djcoretrade.schema.SortOptions.SortItem;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;

public class TradeHoldingQueryFutServiceAdapter extends QuoteBasePresenter implements ResponseCallback
{
    private final static Logger logger = LoggerFactory.getLogger(TradeHoldingQueryFutServiceAdapter.class);
    /**
     * Service that creates the views. It is fetched again from the account's trade service on
     * every request for a logged-in account.
     */
    OffsetViewFactory mSvc;
    /**
     * The live view for the current query. requestQuery and the logout paths call onStart on it
     * and null it before a new one is opened, so at most one is held.
     */
    OffsetView<OffsetQueryParam> mTradeDataEntry;
    /**
     * One parameter object reused by every request. The filter map, summary mode, sort field and
     * direction, and refresh flag all live on it. It is null until ensureQueryParam runs.
     */
    protected OffsetQueryParam m_OIqp;
    protected TradeAccount mTradeAccount;
    /**
     * Set until the first refreshActiveRange, which uses it to run onSymbolChanged once. It is
     * cleared even if that call returned early because no account was set yet.
     */
    protected boolean mStartService = true;
    protected EntryAgent mTradeEntryAgent;
    /**
     * When non-null, this map replaces the broker-configured filter items in onSymbolChanged.
     */
    protected HashMap<String,String> mFilterMap;
    /**
     * Copied into the parameters' refresh flag on each refreshActiveRange. sortBy and applyFilters
     * clear it, and setActive sets it.
     */
    protected boolean mIsRefreshRequest;
    /**
     * Null means no summary mode. onSymbolChanged then skips the broker model lookup and keeps the
     * parameters' old summary value, and requestQuery uses the unfiltered queryOffsets.
     */
    protected SummaryMode mFilterTypeSum;

    public TradeHoldingQueryFutServiceAdapter()
    {
        super();
    }

    public void setTradeQueryController(EntryAgent dataAdapter)
    {
        mTradeEntryAgent = dataAdapter;
    }

    /**
     * The same account with an unchanged login state returns without touching the query. A
     * logged-out account only closes the current view. Otherwise a different account closes the
     * old view, and requestQuery opens one for the account's holding model id. A null account also
     * reaches requestQuery, which closes any view and opens none.
     */
    public void setSelectedAccount(TradeAccount selectedAcc, boolean isLoginStateNotChange)
    {
        TradeAccount lastSelectedAcc = mTradeAccount;
        mTradeAccount = selectedAcc;

        if(mTradeAccount != null)
        {
            boolean sameAcc = 	lastSelectedAcc != null &&
                    lastSelectedAcc.getAID().equals(mTradeAccount.getAID());
            logger.info("TradeHoldingQueryFutServiceAdapter setSelectedAccount sameAcc: {}, isLoginStateNotChange: {}",
                    sameAcc,
                    isLoginStateNotChange);
            if( lastSelectedAcc != null &&
                    lastSelectedAcc.getAID().equals(mTradeAccount.getAID()) &&
                    isLoginStateNotChange)
            {
                return;
            }
            // requestQuery would stop at the same login check, so the view is closed here and
            // nothing is reopened.
            if(mTradeAccount.getLoginState() != LoginState.LOGINED)
            {
                if(mTradeDataEntry != null)
                {
                    mTradeDataEntry.onStart();
                    mTradeDataEntry = null;
                }
                return;
            }
            if( lastSelectedAcc != null &&
                    !lastSelectedAcc.getAID().equals(mTradeAccount.getAID()))
            {
                if(mTradeDataEntry != null)
                {
                    mTradeDataEntry.onStart();
                    mTradeDataEntry = null;
                }
            }
        }
        requestQuery(TradeUtil.getModelIdByType(FilterType.Holding, mTradeAccount, mFilterTypeSum));
    }

    /**
     * The map is also kept, so onSymbolChanged can apply it when the parameters are built later.
     */
    public void setFilterMap(HashMap<String,String> fMap)
    {
        mFilterMap = fMap;
        if(m_OIqp != null)
        {
            m_OIqp.setFilterMap(mFilterMap);
        }
    }

    public void setSummaryMode(SummaryMode mode)
    {
        mFilterTypeSum = mode;
    }

    /**
     * Builds the filters from the account's broker config unless an explicit map was set, stores
     * the summary mode, then reopens the view through requestQuery.
     */
    @Override
    public void onSymbolChanged(String symbolCode)
    {
        if(mTradeAccount == null)
        {
            return;
        }
        ensureQueryParam();

        FilterAccount account_filter = null;
        String symbolFilter = null;
        // The model id is looked up only when a summary mode is set. Without one, symbolFilter
        // stays null and is passed that way to findModel and requestQuery.
        if(mTradeAccount != null && mFilterTypeSum != null)
        {
            account_filter = BrokerFilters.findAccountFilter(FilterType.Holding, mTradeAccount);
            if(account_filter != null)
            {
                symbolFilter = TradeUtil.getModelId(account_filter, mFilterTypeSum);
            }
        }

        // Items keep their config order, and a later item with the same key replaces the earlier
        // value. If no item is valid, setFilterMap is never called and the parameters keep their
        // previous map.
        if (mFilterMap == null)
        {
            List<FilterItem> items;
            FilterModel modelFMap = BrokerFilters.findModel(account_filter, symbolFilter);
            if (modelFMap != null)
            {
                items = modelFMap.getFilterItems();
                // All valid items are collected into one filter map, so every valid item stays in
                // effect.
                LinkedHashMap<String, String> filterMap = new LinkedHashMap<>();
                for (FilterItem filterItem : items)
                {
                    if (filterItem != null && filterItem.isValid())
                    {
                        filterMap.put(filterItem.mFilterKey, filterItem.mFilterID);
                        m_OIqp.setFilterMap(filterMap);
                    }
                }
            }
        }
        else
        {
            m_OIqp.setFilterMap(mFilterMap);
        }

        if(mFilterTypeSum != null)
        {
            m_OIqp.mFilterSum = mFilterTypeSum;
        }

        requestQuery(symbolFilter);
    }

    /**
     * Closes the current view first, so a logged-out account or a missing service leaves no view
     * open. For a logged-in account it fetches the OIQuery service by the account's TSID. Sum mode
     * opens the view narrowed by symbolFilter; any other mode opens the full list. The new view is
     * handed to the controller, which must be a HoldingTradeDataAdapter.
     */
    private void requestQuery(String symbolFilter)
    {
        if(mTradeDataEntry != null)
        {
            mTradeDataEntry.onStart();
            mTradeDataEntry = null;
        }
        if(mTradeAccount != null)
        {
            if(mTradeAccount.getLoginState() != LoginState.LOGINED)
            {
                return;
            }
            mSvc = (OffsetViewFactory)
                            DataAgentFactory.getTradeManager( null).getTradeSvc(mTradeAccount.getTSID()).
                                    getService(SubSvcType.OIQuery);
        }
        if(mTradeAccount != null && mSvc != null)
        {
            if(mFilterTypeSum == SummaryMode.Sum)
            {
                mTradeDataEntry =
                        mSvc.queryOffsetsBy(mTradeAccount.getAccKey(), this, symbolFilter);
            }
            else
            {
                mTradeDataEntry =
                        mSvc.queryOffsets(mTradeAccount.getAccKey(), this);
            }

            if(mTradeEntryAgent != null)
            {
                ((HoldingTradeDataAdapter)mTradeEntryAgent).setTradeDataEntry(mTradeDataEntry);
            }
        }

    }

    // Makes the query parameters, unsorted, when no request has made them yet.
    private void ensureQueryParam()
    {
        if(m_OIqp == null)
        {
            m_OIqp = new OffsetQueryParam();
            m_OIqp.mSortParam.mDirection = SortDirection.None;
        }
    }

    /**
     * Changes only the sort on the shared parameters and pushes them to the current view; no new
     * view is opened. The refresh flag is cleared, so the push is not marked as a refresh.
     */
    public void sortBy(int fid, SortDirection direction)
    {
        ensureQueryParam();
        m_OIqp.mSortParam.mFID = fid;
        m_OIqp.mSortParam.mDirection = direction;
        mIsRefreshRequest = false;
        refreshActiveRange();
    }

    /**
     * Clears the sort without sending anything; the cleared sort goes out with the next
     * refreshActiveRange. Does nothing before the parameters exist.
     */
    public void resetSort()
    {
        if(m_OIqp != null)
        {
            m_OIqp.mSortParam.mFID = 0;
            m_OIqp.mSortParam.mDirection = SortDirection.None;
        }
    }

    /**
     * The model id is computed from the new mode. The sort field is reset to 0, but its direction
     * is kept.
     */
    public void applyFilters(HashMap<String, String> filterMap, SummaryMode mode)
    {
        mFilterMap = filterMap;
        mFilterTypeSum = mode;
        ensureQueryParam();
        // The view is rebuilt before the query so the query goes to the view for the new filters.
        m_OIqp.setFilterMap(filterMap);
        m_OIqp.mFilterSum = mode;
        m_OIqp.mSortParam.mFID = 0; // reset sorts
        mIsRefreshRequest = false;
        requestQuery(TradeUtil.getModelIdByType(FilterType.Holding, mTradeAccount, mFilterTypeSum));
        refreshActiveRange();
    }

    /**
     * Returns null until the parameters exist.
     */
    public SortDirection getSortDirection()
    {
        return m_OIqp != null ? m_OIqp.mSortParam.mDirection : null;
    }

    public void setRefreshRequest(boolean isRefreshRequest)
    {
        mIsRefreshRequest = isRefreshRequest;
    }

    @Override
    public void onPause()
    {
        if(mTradeEntryAgent != null)
        {
            mTradeEntryAgent.onPause();
            // After pause the controller is null, so setActive and requestQuery skip it until a
            // new controller is set.
            mTradeEntryAgent = null;
        }
    }

    /**
     * The first call runs onSymbolChanged("") to build the parameters and open the view. Each call
     * then copies the refresh flag and hands the parameters to the current view with -1 as the
     * second argument. With no parameters or no view, nothing is sent.
     */
    @Override
    public void refreshActiveRange()
    {
        if(mStartService)
        {
            onSymbolChanged("");
            mStartService = false;
        }
        if(m_OIqp != null && mTradeDataEntry != null)
        {
            if(mIsRefreshRequest)
            {
                m_OIqp.mRefresh = true;
            }
            else
            {
                m_OIqp.mRefresh = false;
            }
            mTradeDataEntry.setItem(m_OIqp,-1);
        }
    }

    /**
     * Puts back the base class's mLastSortParam as the sort, then resends through
     * refreshActiveRange.
     */
    @Override
    public void onRefresh()
    {
        m_OIqp.mSortParam = mLastSortParam;
        refreshActiveRange();
    }

    /**
     * A page is reported only if its filter string has the same '&'-separated parts as the current
     * parameters, in any order. So "a=1&b=2" matches "b=2&a=1", while a page from an older filter
     * is only logged. A matching page reports every row from start to end inclusive: start 10 and
     * end 12 give count 3 and rows {10, 11, 12}.
     */
    @Override
    public void onComplete2(Object reqId, Object result)
    {
        OffsetPageRequest req = (OffsetPageRequest) result;
        logger.info("onDataUpdate startIndex = {}, endIndex = {}", req.mStartIndex, req.mEndIndex);

        Vector<String> queryParams = new Vector<String>(Arrays.asList(req.mQueryParam.getFilterParam().split("&")));
        Vector<String> noneQueryParams = new Vector<String>(Arrays.asList(m_OIqp.getFilterParam().split("&")));
        if(queryParams.size() == noneQueryParams.size() && queryParams.containsAll(noneQueryParams))
        {
            int count = req.mEndIndex - req.mStartIndex + 1;
            int[] rowIndexes = new int[count];
            int i = req.mStartIndex;
            for(int j = 0; j < count; j++)
            {
                rowIndexes[j] = i;
                i++;
            }
            mQuoteServiceListener.onFieldsUpdated(0, rowIndexes);
        }
        else
        {
            logger.info("onDataUpdate, different filter params");
        }
    }

    /**
     * Errors are passed on only when a base listener is set.
     */
    @Override
    public void onError(Object reqIds, NamedItem error)
    {
        if(mQuoteServiceListener != null)
        {
            mQuoteServiceListener.onSymbolData(reqIds, error);
        }
    }

    /**
     * Does nothing unless both a view and a controller exist. Becoming active reloads the
     * controller and, when the base flag mNeedReRefAction is set, resends the query marked as a
     * refresh. Becoming inactive releases the controller.
     */
    @Override
    public void setActive(boolean active)
    {
        if(mTradeDataEntry != null && mTradeEntryAgent != null)
        {
            if(active)
            {
                mTradeEntryAgent.reload();
                if(mNeedReRefAction)
                {
                    setRefreshRequest(true);
                    refreshActiveRange();
                }
            }
            else
            {
                mTradeEntryAgent.release();
            }
        }
    }

    /**
     * Along with the next four methods, fixes the list as not enabled, not multi-select and not
     * tradable, with no title and no billing API.
     */
    @Override
    public boolean isEnabled()
    {
        return false;
    }

    @Override
    public boolean isMultiSelect()
    {
        return false;
    }

    @Override
    public boolean isTradable()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public BillingQueryAgent createBillingApi()
    {
        return null;
    }

    /**
     * Hands the status and current sort to the base recordSortParam before forwarding the result
     * to the listener.
     */
    @Override
    public void onSuccess(Object reqIds, Object result,
                          CommandStatus status)
    {
        recordSortParam(status, m_OIqp.mSortParam);
        mQuoteServiceListener.onSymbolDataUpdate(result, status);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void clearState() {
    }

    @Override
    public void onRowUpdate(int rowIndex, ModeRange oldRange,
                            ModeRange newRange, SortItem quoteSortItem) {
    }

    @Override
    public void updateRange(ModeRange oldRange, ModeRange newRange) {

    }

    /**
     * Reports every row as selected.
     */
    @Override
    public boolean isRowSelected(int row) {
        return true;
    }
}
