/*
 * Drives a holdings list for one trade account through the account's HoldingOverseaQuery service.
 * It keeps the filter map, sort and refresh flag on a single HoldingQuery and opens a live
 * HoldingDataSource for the account. Account and filter changes go through requestQuery, which
 * closes the old source and creates a new one. Sort and refresh changes go through
 * refreshActiveRange, which pushes the current query into the source. The source answers through
 * the ResponseCallback methods, and results, changed rows and errors go on to the base listener.
 * There is no summary mode, so every request uses the same unfiltered createSource call.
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
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount.FilterModel;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.BrokerFilters.FilterType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SortOption.SortDirection;
import com.garnebex.djcoretrade.holding.list.model.HoldingDataSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingSourceFactory;
import com.garnebex.djcoretrade.holding.list.model.PageRequest;
import com.garnebex.djcoretrade.schema.SortOptions.SortItem;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;

public class TradeHoldingQueryOverseaServiceAdapter extends QuoteBasePresenter implements ResponseCallback
{
    private final static Logger logger = LoggerFactory.getLogger(TradeHoldingQueryOverseaServiceAdapter.class);
    /**
     * Source factory, fetched again from the account's trade service on every request for a
     * logged-in account.
     */
    HoldingSourceFactory mSvc;
    /**
     * The live source for the current query. It is closed with onStart and nulled before a new one
     * is made, so at most one is held.
     */
    HoldingDataSource mTradeDataEntry;
    /**
     * One query object reused by every request, carrying the filter map, sort and refresh flag. It
     * is null until ensureQueryParam runs.
     */
    protected HoldingQuery mQueryParam;
    protected TradeAccount mTradeAccount;
    /**
     * Set until the first refreshActiveRange, which uses it to run onSymbolChanged once. It is
     * cleared even if that call returned early for lack of an account.
     */
    protected boolean mStartService = true;
    protected EntryAgent mTradeEntryAgent;
    /**
     * When non-null, this map replaces the filter items from the account's custom symbol filter
     * model.
     */
    protected HashMap<String,String> mFilterMap;
    /**
     * Copied into the query's refresh flag on each refreshActiveRange. sortBy and applyFilters
     * clear it, and setActive sets it.
     */
    protected boolean mIsRefreshRequest;

    public TradeHoldingQueryOverseaServiceAdapter()
    {
        super();
    }

    public void setTradeQueryController(EntryAgent dataAdapter)
    {
        mTradeEntryAgent = dataAdapter;
    }

    /**
     * The same account with an unchanged login state returns at once. A logged-out account only
     * closes the current source. A different logged-in account closes the old source before
     * requestQuery creates a new one. A null account still reaches requestQuery, which closes any
     * source and creates none.
     */
    public void setSelectedAccount
            (TradeAccount selectedAcc,
             boolean isLoginStateNotChange)
    {
        TradeAccount lastSelectedAcc = mTradeAccount;
        mTradeAccount = selectedAcc;
        if(mTradeAccount != null)
        {
            boolean sameAcc =	lastSelectedAcc != null
                    && lastSelectedAcc.getAID()
                    .equals(mTradeAccount.getAID());
            logger.info(
                    "TradeHoldingQueryOverseaServiceAdapter setSelectedAccount sameAcc: {}, isLoginStateNotChange: {}",
                    sameAcc, isLoginStateNotChange);
            if( lastSelectedAcc != null
                    && lastSelectedAcc.getAID().equals(mTradeAccount.getAID())
                    && isLoginStateNotChange)
            {
                return;
            }
            if(mTradeAccount.getLoginState() !=
                    LoginState.LOGINED)
            {
                if(mTradeDataEntry != null)
                {
                    mTradeDataEntry.onStart();
                    mTradeDataEntry = null;
                }
                return;
            }
            else if( lastSelectedAcc != null &&
                    !lastSelectedAcc.getAID().equals(mTradeAccount.getAID()))
            {
                if(mTradeDataEntry != null)
                {
                    mTradeDataEntry.onStart();
                    mTradeDataEntry = null;
                }
            }
        }
        requestQuery();
    }

    /**
     * The map is also kept, so onSymbolChanged applies it when the query is built later.
     */
    public void setFilterMap(HashMap<String, String> fMap)
    {
        mFilterMap = fMap;

        if(mQueryParam != null)
        {
            mQueryParam.setFilterMap(mFilterMap);
        }
    }

    /**
     * Without an explicit map, the filters come from the holding model that matches the account's
     * custom symbol filter. Either way, the source is then recreated through requestQuery.
     */
    @Override
    public void onSymbolChanged(String symbolCode)
    {
        if(mTradeAccount == null)
        {
            return;
        }
        ensureQueryParam();
        if (mFilterMap == null)
        {
            List<FilterItem> items;
            if(mTradeAccount != null)
            {
                // Items keep their config order, and a later item with the same key replaces the
                // earlier value. If none is valid, the query keeps its previous map.
                String symbolFilter = TradeUtil.getCustomSymbolFilter(mTradeAccount, null);
                FilterModel modelFMap =
                        BrokerFilters.findModelFor(FilterType.Holding, mTradeAccount,symbolFilter);
                if (modelFMap != null)
                {
                    items = modelFMap.getFilterItems();
                    // All valid items are collected into one filter map.
                    LinkedHashMap<String, String> filterMap = new LinkedHashMap<>();
                    for (FilterItem filterItem : items)
                    {
                        if (filterItem != null && filterItem.isValid())
                        {
                            filterMap.put(filterItem.mFilterKey, filterItem.mFilterID);
                            mQueryParam.setFilterMap(filterMap);
                        }
                    }
                }
            }
        }
        else
        {
            mQueryParam.setFilterMap(mFilterMap);
        }

        requestQuery();
    }

    /**
     * Closes the current source first, so a logged-out account or a missing service leaves none
     * open. For a logged-in account it fetches the HoldingOverseaQuery service by TSID and creates
     * a source for the account key. It then hands the source to the controller, which must be a
     * TradeDataEntryAdapter.
     */
    private void requestQuery()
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
            mSvc = (HoldingSourceFactory)
                            DataAgentFactory.getTradeManager( null).getTradeSvc(mTradeAccount.getTSID()).
                                    getService(SubSvcType.HoldingOverseaQuery);
        }
        if(mTradeAccount != null && mSvc != null)
        {
            mTradeDataEntry =
                    mSvc.createSource(mTradeAccount.getAccKey(),this);
            if(mTradeEntryAgent != null)
            {
                ((TradeDataEntryAdapter)mTradeEntryAgent).setTradeDataEntry(mTradeDataEntry);
            }
        }
    }

    // Makes the query parameters, unsorted, when no request has made them yet.
    private void ensureQueryParam()
    {
        if(mQueryParam == null)
        {
            mQueryParam = new HoldingQuery();
            mQueryParam.mSortParam.mDirection = SortDirection.None;
        }
    }

    /**
     * Changes only the sort on the shared query and pushes it to the current source without
     * recreating it. The refresh flag is cleared, so the push is not marked as a refresh.
     */
    public void sortBy(int fid, SortDirection direction)
    {
        ensureQueryParam();
        mQueryParam.mSortParam.mFID = fid;
        mQueryParam.mSortParam.mDirection = direction;
        mIsRefreshRequest = false;
        refreshActiveRange();
    }

    /**
     * Returns null until the query exists.
     */
    public SortDirection getSortDirection()
    {
        return mQueryParam != null ? mQueryParam.mSortParam.mDirection : null;
    }

    /**
     * The sort field is reset to 0 with its direction kept. The source is recreated before
     * refreshActiveRange sends it the new filters.
     */
    public void applyFilters(HashMap<String, String> filterMap)
    {
        mFilterMap = filterMap;
        ensureQueryParam();
        mQueryParam.setFilterMap(filterMap);
        mQueryParam.mSortParam.mFID = 0; // reset sorts
        mIsRefreshRequest = false;
        requestQuery();
        refreshActiveRange();
    }

    public void setRefreshRequest(boolean isRefreshRequest)
    {
        mIsRefreshRequest = isRefreshRequest;
    }

    /**
     * After this, setActive skips all work until a new controller is set.
     */
    @Override
    public void onPause()
    {
        if(mTradeEntryAgent != null)
        {
            mTradeEntryAgent.onPause();
            mTradeEntryAgent = null;
        }
    }

    /**
     * The first call runs onSymbolChanged("") to build the query and create the source. Each call
     * then copies the refresh flag and hands the query to the current source with -1 as the second
     * argument. Nothing is sent without both of them.
     */
    @Override
    public void refreshActiveRange()
    {
        if(mStartService)
        {
            onSymbolChanged("");
            mStartService = false;
        }
        if(mQueryParam != null && mTradeDataEntry != null)
        {
            if(mIsRefreshRequest)
            {
                mQueryParam.mRefresh = true;
            }
            else
            {
                mQueryParam.mRefresh = false;
            }
            mTradeDataEntry.setItem(mQueryParam,-1);
        }
    }

    /**
     * Puts back the base class's mLastSortParam as the sort before resending.
     */
    @Override
    public void onRefresh()
    {
        mQueryParam.mSortParam = mLastSortParam;
        refreshActiveRange();
    }

    /**
     * A page counts only if its filter string has the same '&'-separated parts as the current
     * query, in any order; otherwise it is only logged. Rows are reported from start to end
     * inclusive: start 0 and end 4 give count 5 and rows {0, 1, 2, 3, 4}.
     */
    @Override
    public void onComplete2(Object reqId, Object result)
    {
        PageRequest req = (PageRequest) result;
        logger.info("onDataUpdate startIndex = {}, endIndex = {}", req.mStartIndex, req.mEndIndex);

        Vector<String> queryParams =
                new Vector<String>(Arrays.asList(req.mQueryParam.getFilterParam().split("&")));
        Vector<String> noneQueryParams =
                new Vector<String>(Arrays.asList(mQueryParam.getFilterParam().split("&")));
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
     * Needs both a source and a controller. Becoming active reloads the controller and, when the
     * base flag mNeedReRefAction is set, resends the query marked as a refresh. Becoming inactive
     * releases the controller.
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
     * Hands the status and current sort to the base recordSortParam, then forwards the result to
     * the listener.
     */
    @Override
    public void onSuccess(Object reqIds, Object result,
                          CommandStatus status)
    {
        recordSortParam(status, mQueryParam.mSortParam);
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
