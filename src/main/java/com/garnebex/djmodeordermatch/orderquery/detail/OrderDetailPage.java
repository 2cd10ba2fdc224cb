/*
 * Presents the order detail list. Once the trade account is logged in, a symbol change fetches the
 * account's trade service, obtains an order-query PlainView from it and hands that view to the
 * OrderQueryAgent, through which the rows are read. refreshActiveRange requests data for the
 * stored query parameter, and each page reply arrives in onComplete2, which reports the covered
 * rows to the quote listener and then signals the order listener. The entry agent must be an
 * OrderQueryAgent set before onSymbolChanged, and refreshActiveRange needs an earlier
 * onSymbolChanged to have created mTradeDataEntry.
 */
package com.garnebex.djmodeordermatch.orderquery.detail;

import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.schema.SortOptions;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.plain.query.PlainViewFactory;
import com.garnebex.djcoretrade.plain.query.PlainPageRequest;
import com.garnebex.djcoretrade.plain.query.PlainRidQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;

public class OrderDetailPage extends QuoteBasePresenter implements ResponseCallback
{
    /**
     * Called after each received page with the agent that now wraps the query results.
     */
    public interface OrderDetailListener {
        void onOrderQueryReady(OrderQueryAgent agent);
    }

    protected EntryAgent mTradeEntryAgent;
    protected DataProvider mTSSvc;
    protected TradeAccount mTradeAccount;
    protected PlainRidQueryParam mOrderDetailQueryParam;
    protected OrderDetailListener mOrderDetailListenser;

    public void setTradeQueryController(EntryAgent controller)
    {
        mTradeEntryAgent = controller;
    }

    public void setOrderDetailListener(OrderDetailListener listener) {
        mOrderDetailListenser = listener;
    }

    public void setTradeAccount5(TradeAccount account) {
        mTradeAccount = account;
    }

    public void setOrderDetailQueryParam(PlainRidQueryParam dateRangeQueryParam) {
        mOrderDetailQueryParam = dateRangeQueryParam;
    }

    @Override
    public void onSymbolChanged(String symbol)
    {
        // Without an account, or with a login state other than LOGINED, no query is started and
        // mTradeDataEntry keeps its earlier value.
        if (mTradeAccount == null) return;

        if (mTradeAccount.getLoginState() != LoginState.LOGINED) {
            return;
        }

        mTSSvc = DataAgentFactory.getTradeManager((Object) null).getTradeSvc(mTradeAccount.getTSID());
        PlainViewFactory qp = (PlainViewFactory) mTSSvc.getService(SubSvcType.OrderQuery);
        // The page passes itself as the callback, so replies come back through onComplete2,
        // onError and onSuccess.
        mTradeDataEntry = qp.queryPlainEntries(mTradeAccount.getAccKey(), this);

        ((OrderQueryAgent) mTradeEntryAgent).setTradeDataEntry(mTradeDataEntry);
    }

    /**
     * Set only by onSymbolChanged and read by refreshActiveRange, which has no null check.
     */
    PlainView<PlainRidQueryParam> mTradeDataEntry;

    @Override
    public void refreshActiveRange()
    {
        // Reissues the query with mOrderDetailQueryParam and throws NullPointerException if
        // onSymbolChanged has not yet obtained a view.
        mTradeDataEntry.setItem(mOrderDetailQueryParam, -1);
    }

    @Override
    public void onRowUpdate(int maxRange, ModeRange currentRange, ModeRange activeRange, SortOptions.SortItem sortItem) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void clearState() {
    }

    @Override
    public void updateRange(ModeRange currentRange, ModeRange activeRange) {
    }

    @Override
    public boolean isRowSelected(int row) {
        return true;
    }

    @Override
    public void onPause() {
        mTradeEntryAgent.onPause();
    }

    @Override
    public void setActive(boolean active) {
        // Activation reloads through the agent and deactivation releases it.
        if (active == true) {
            mTradeEntryAgent.reload();
        }
        else {
            mTradeEntryAgent.release();
        }
    }

    @Override
    public boolean isTradable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public BillingQueryAgent createBillingApi() {
        return null;
    }

    @Override
    public void onComplete2(Object source, Object request) {
        // notify the listener of the rows covered by the received page
        PlainPageRequest page = (PlainPageRequest) request;
        int begin = page.mStartIndex, end = page.mEndIndex;
        // Indexes are inclusive at both ends: a page with mStartIndex 10 and mEndIndex 14 yields
        // the five indexes 10 to 14; an mEndIndex below mStartIndex - 1 makes this allocation
        // throw NegativeArraySizeException.
        int[] updating_indexes = new int[end - begin + 1];

        int ii = 0;
        for (int i = begin; i <= end; i++, ii++)
            updating_indexes[ii] = i;

        // The quote listener hears about the rows, with 0 as its first argument, before the order
        // listener receives the agent.
        if (mQuoteServiceListener != null)
            mQuoteServiceListener.onFieldsUpdated(0, updating_indexes);
        if (mOrderDetailListenser != null) {
            mOrderDetailListenser.onOrderQueryReady((OrderQueryAgent)mTradeEntryAgent);
        }
    }

    @Override
    public void onError(Object source, NamedItem error) {
        // Errors go to the quote listener's onSymbolData and are dropped when no listener is set.
        if (mQuoteServiceListener != null)
            mQuoteServiceListener.onSymbolData(source, error);

    }

    @Override
    public void onSuccess(Object source, Object tag, CommandStatus status) {
        // As in onError, the listener may be unset.
        if (mQuoteServiceListener != null)
            mQuoteServiceListener.onSymbolDataUpdate(tag, status);
    }

}
