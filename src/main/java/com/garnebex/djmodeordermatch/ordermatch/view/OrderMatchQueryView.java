/*
 * Drives an order-match query list by getting a match-query service through the trade service
 * connection for the current trade account, then asking it for either a summary view or a detail
 * view, depending on the query parameter's summary mode. The resulting entry is handed to the
 * trade entry agent, which must be an OrderMatchTradeDataAdapter because of the casts. Account
 * switches, symbol changes and filter changes drop the held entry and build a new one, while
 * refreshes and range changes push the shared query parameter into that entry. Response callbacks
 * forward results and errors to the quote service listener, and setQueryParam and
 * setTradeEntryAgent must be called before any of these paths run.
 */
package com.garnebex.djmodeordermatch.ordermatch.view;

import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.DataSource;
import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchViewFactory;
import com.garnebex.djcoretrade.match.query.MatchPageRequest;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.schema.SortOptions.SortItem;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.view.quote.ModeRange;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderMatchQueryView extends QuoteBasePresenter implements ResponseCallback {
    private static final Logger logger = LoggerFactory.getLogger(OrderMatchQueryView.class);
    /**
     * Cached match-query service, cleared by onPause; applyFilter fetches it again only when it is
     * null.
     */
    MatchViewFactory mSvc;
    protected MatchView<MatchQueryParam> mTradeDataEntry;
    protected EntryAgent mTradeEntryAgent;
    protected MatchQueryParam mQueryParam;
    /**
     * Count passed with the query parameter on every refreshActiveRange; it stays -1 until
     * setInitCount is called.
     */
    private int mInitCount = -1;

    public void setTradeEntryAgent(EntryAgent tradeEntryAgent) {
        this.mTradeEntryAgent = tradeEntryAgent;
    }

    /**
     * Sets the inherited account field without touching the held entry, unlike switchTradeAccount,
     * which also rebuilds it.
     */
    public void setTradeAccount2(TradeAccount tradeAccount) {
        this.mTradeAccount = tradeAccount;
    }

    public void setQueryParam(MatchQueryParam queryParam) {
        this.mQueryParam = queryParam;
    }

    public void setInitCount(int count) {
        this.mInitCount = count;
    }

    @Override
    public DataSource getQueryParam() {
        // Returns the live match view, or null when no entry is held.
        return this.mTradeDataEntry;
    }

    @Override
    public void clearState() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isTradable() {
        return false;
    }

    @Override
    public BillingQueryAgent createBillingApi() {
        return null;
    }

    @Override
    public void onSymbolChanged(String symbol) {
        // The symbol argument is not used; the entry is rebuilt for the current account whenever
        // the account is present and logged in.
        if (this.mTradeAccount == null) {
            return;
        }
        // When the account is not logged in, onStart is called on any held entry and the field is
        // cleared, so later refreshes and range loads do nothing.
        if (this.mTradeAccount.getLoginState() != LoginState.LOGINED) {
            if (this.mTradeDataEntry != null) {
                this.mTradeDataEntry.onStart();
                this.mTradeDataEntry = null;
            }
            return;
        }
        // Connecting by the account's service ID makes mTSSvc point at the right service before
        // the match-query sub-service is looked up.
        this.connectTradeService(this.mTradeAccount.getTSID());
        mSvc = (MatchViewFactory) mTSSvc.getService(SubSvcType.MatchQuery);
        if (mSvc == null) {
            logger.error("ITSMatchQuerySvc is null");
            return;
        }
        // Any entry already held is released before a new one is created.
        if (this.mTradeDataEntry != null) {
            this.mTradeDataEntry.onStart();
            this.mTradeDataEntry = null;
        }
        // Sum mode asks for the summary view and every other mode asks for the detail view;
        // mQueryParam must already be set or this throws.
        if (this.mQueryParam.filterSum == SummaryMode.Sum) {
            this.mTradeDataEntry = mSvc.queryMatches(this.mTradeAccount.getAccKey(), this);
        } else {
            this.mTradeDataEntry = mSvc.queryMatchDetails(this.mTradeAccount.getAccKey(), this);
        }
        ((OrderMatchTradeDataAdapter) this.mTradeEntryAgent).setTradeDataEntry(this.mTradeDataEntry);
    }

    @Override
    public void onPause() {
        // The entry field is cleared only when an agent is present, but the service is always
        // dropped.
        if (this.mTradeEntryAgent != null) {
            this.mTradeEntryAgent.onPause();
            this.mTradeDataEntry = null;
        }
        this.mSvc = null;
    }

    @Override
    public void refreshActiveRange() {
        if (this.mTradeDataEntry != null) {
            // Both the shared query parameter and mInitCount go to the entry, so any changes to
            // sortParam, refresh or the filter map take effect here.
            this.mTradeDataEntry.setItem(this.mQueryParam, this.mInitCount);
        }
    }

    @Override
    public void onRefresh() {
        // Copies the last recorded sort (see recordSortParam in onSuccess) into the query before
        // reloading.
        this.mQueryParam.sortParam = this.mLastSortParam;
        this.refreshActiveRange();
    }

    @Override
    public boolean isRowSelected(int rowIndex) {
        return true;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public void onRowUpdate(int rowIndex, ModeRange r, ModeRange range, SortItem data) {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onComplete2(Object action, Object data) {
        MatchPageRequest svcData = (MatchPageRequest) data;
        logger.info("onDataUpdate startIndex = {}, endIndex = {}", svcData.mStartIndex, svcData.mEndIndex);
        // The indices are inclusive, so startIndex 5 and endIndex 9 give count 5 and dataRange
        // {5,6,7,8,9}; endIndex must be at least startIndex - 1, which gives an empty array.
        int count = svcData.mEndIndex - svcData.mStartIndex + 1;
        int[] dataRange = new int[count];
        int index = svcData.mStartIndex;
        for (int i = 0; i < count; ++i) {
            dataRange[i] = index++;
        }
        this.mQuoteServiceListener.onFieldsUpdatedFlagged(0, dataRange, svcData.mVersionChanged);

        // After the listener has been told about the rows, the query controller, if one is set,
        // refreshes its timestamp and resets its query state.
        if (this.mTradeQueryController != null) {
            this.mTradeQueryController.updateQueryDateTime();
            this.mTradeQueryController.onQueryReset();
        }
    }

    @Override
    public void onError(Object action, NamedItem error) {
        if (mQuoteServiceListener != null) {
            this.mQuoteServiceListener.onSymbolData(action, error);
        }
    }

    @Override
    public void setActive(boolean active) {
        if (this.mTradeDataEntry != null) {
            // Activating reloads the agent and re-queries only when the inherited mNeedReRefAction
            // flag is set, with refresh=true marking the request as a forced refresh; deactivating
            // releases the agent.
            if (active) {
                mTradeEntryAgent.reload();
                if (this.mNeedReRefAction) {
                    this.mQueryParam.refresh = true;
                    this.refreshActiveRange();
                }
            } else {
                mTradeEntryAgent.release();
            }
        }
    }

    @Override
    public void updateRange(final ModeRange range, ModeRange range2) {
        // Only the first range is used; its start and end are passed as a pair to load that page.
        if (this.mTradeDataEntry != null && range != null) {
            this.mTradeDataEntry.loadPage(this.mQueryParam, new Pair<>(range.getStart(), range.getEnd()));
        }
    }

    public void switchTradeAccount(TradeAccount account) {
        TradeAccount lastAccount = mTradeAccount;
        // A null account clears the entry and the account, so the later account-based paths return
        // early.
        if (account == null) {
            if (this.mTradeDataEntry != null) {
                this.mTradeDataEntry.onStart();
                this.mTradeDataEntry = null;
            }
            this.mTradeAccount = account;
        } else {
            // A logged-out account drops the entry but leaves the previous account in place.
            if (account.getLoginState() != LoginState.LOGINED) {
                if (this.mTradeDataEntry != null) {
                    this.mTradeDataEntry.onStart();
                    this.mTradeDataEntry = null;
                }
                return;
            }

            // a different account was selected: drop the old entry
            if (lastAccount != null && !lastAccount.getAID().equals(account.getAID())) {
                if (this.mTradeDataEntry != null) {
                    this.mTradeDataEntry.onStart();
                    this.mTradeDataEntry = null;
                }
            }

            this.connectTradeService(account.getTSID());
            mSvc = (MatchViewFactory) mTSSvc.getService(SubSvcType.MatchQuery);
            // The account is stored only once the service is found; otherwise the previous account
            // stays and only an error is logged.
            if (mSvc != null) {
                this.mTradeAccount = account;
                if (this.mTradeDataEntry != null) {
                    this.mTradeDataEntry.onStart();
                    this.mTradeDataEntry = null;
                }

                if (this.mTradeAccount != null) {
                    if (this.mTradeAccount.getLoginState() != LoginState.LOGINED) {
                        return;
                    }

                    if (this.mQueryParam.filterSum == SummaryMode.Sum) {
                        this.mTradeDataEntry = mSvc.queryMatches(this.mTradeAccount.getAccKey(), this);
                    } else {
                        this.mTradeDataEntry = mSvc.queryMatchDetails(this.mTradeAccount.getAccKey(), this);
                    }
                    ((OrderMatchTradeDataAdapter) this.mTradeEntryAgent).setTradeDataEntry(this.mTradeDataEntry);
                    // The new entry is filled right away, unlike onSymbolChanged, which waits for
                    // a later refresh or range update.
                    this.refreshActiveRange();
                }
            } else {
                logger.error("ITSMatchQuerySvc is null");
            }
        }
    }

    public void applyFilter(SummaryMode filterType, HashMap<String, String> params) {
        // The mode is stored before the account check, so it is already in force when a later
        // symbol change or account switch builds the entry.
        this.mQueryParam.filterSum = filterType;
        if (this.mTradeAccount == null) {
            return;
        }

        if (this.mTradeDataEntry != null) {
            this.mTradeDataEntry.onStart();
            this.mTradeDataEntry = null;
        }

        if (this.mTradeAccount != null) {
            if (this.mTradeAccount.getLoginState() != LoginState.LOGINED) {
                return;
            }
        }

        // A cached service is reused as it is, without connecting again for the account's service
        // ID.
        if (mSvc == null) {
            this.connectTradeService(this.mTradeAccount.getTSID());
            mSvc = (MatchViewFactory) mTSSvc.getService(SubSvcType.MatchQuery);
            if (mSvc == null) {
                logger.error("ITSMatchQuerySvc is null");
                return;
            }
        }
        if (this.mQueryParam.filterSum == SummaryMode.Sum) {
            // This reuses the service from the last successful switch or symbol change, or
            // fetches it again when onPause has cleared it.
            this.mTradeDataEntry = mSvc.queryMatches(this.mTradeAccount.getAccKey(), this);
        } else {
            this.mTradeDataEntry = mSvc.queryMatchDetails(this.mTradeAccount.getAccKey(), this);
        }
        ((OrderMatchTradeDataAdapter) this.mTradeEntryAgent).setTradeDataEntry(this.mTradeDataEntry);
        // The new entry gets its first data through requeryWithParams, which sets the filter map
        // and then refreshes.
        this.requeryWithParams(params);
    }

    public void requeryWithParams(HashMap<String, String> params) {
        // The map replaces the filters on the shared parameter; nothing is loaded unless an entry
        // is held.
        this.mQueryParam.setFilterMap(params);
        this.refreshActiveRange();
    }

    @Override
    public void onSuccess(Object params, Object svcData, CommandStatus info) {
        // The sort that was in effect is recorded together with the status, so onRefresh can apply
        // it again later.
        this.recordSortParam(info, mQueryParam.sortParam);

        mQuoteServiceListener.onSymbolDataUpdate(svcData, info);
    }
}
