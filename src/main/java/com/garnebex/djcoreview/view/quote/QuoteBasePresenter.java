/*
 * Abstract base for quote presenters that stores the collaborators a concrete presenter is wired
 * with, such as the trade query controller and quote listener, plus the trade service and account
 * it works against. setTradeAccount looks up the trade service for the account's service id before
 * keeping the account. recordSortParam keeps a separate SortOption for the last sort command. The
 * lifecycle hooks and getQueryParam are empty defaults for subclasses to override, while each
 * subclass must supply createBillingApi.
 */
package com.garnebex.djcoreview.view.quote;

import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.holding.list.core.DataSource;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoreview.trade.query.TradeQueryListener;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

public abstract class QuoteBasePresenter implements QuoteViewCallback{

    /**
     * 物件就緒callback
     *
     */
    public interface ReadyCallback{
    }
    protected TradeQueryListener mTradeQueryController;
    protected QuoteListener   mQuoteServiceListener;
    protected DataProvider mTSSvc;
    protected TradeAccount  mTradeAccount;
    protected SortOption mLastSortParam;
    protected ReadyCallback mOnSymbolInfoReadyListener;
    /**
     * Set by setNeedReRefAction; this class only stores it.
     */
    protected boolean mNeedReRefAction ;

    public QuoteBasePresenter() {

    }

    public void setNeedReRefAction(boolean need) {
        mNeedReRefAction = need;
    }

    public void setTradeQueryController(TradeQueryListener controller)
    {
        mTradeQueryController = controller;
    }

    public void setQuoteServiceListener(QuoteListener listener)
    {
        mQuoteServiceListener = listener;
    }

    /**
     * Shows the start-service error text from the theme's UI strings in a message box on the
     * activity that FullScreenHelper returns.
     */
    public void showServiceStartError() {
        MessageBox.MessageBoxFactory.showMessage(
                FullScreenHelper.getActivity(), ThemeManager.getInstance().getUIText(
                        ResourceIds.StringResources.string_err_msg_start_service), false);
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    public void onRefresh() {
    }

    protected void connectTradeService(String strTSID)
    {
        // The trade manager is fetched with a null argument and asked for the service by id; the
        // result replaces any service held before.
        mTSSvc = DataAgentFactory.getTradeManager(null).getTradeSvc(strTSID);
    }

    protected void setTradeAccount(TradeAccount acct)
    {
        // Trade service which attaches to given TradeAccount
        connectTradeService(acct.getTSID());
        // The account is stored only after its service is looked up, and acct must be non-null
        // because its service id is read first.
        mTradeAccount = acct;
    }

    protected void recordSortParam(CommandStatus status, SortOption selected){
        // Only commands named sort update the stored option; status.param.cmd must be non-null,
        // and a new SortOption object is built from selected rather than keeping the caller's
        // reference.
        if(status.param.cmd.equals("sort")){
            mLastSortParam = new SortOption(selected);
        }
    }

    public abstract BillingQueryAgent createBillingApi();

    public DataSource getQueryParam() {
        // No query parameters by default, so callers must handle null unless a subclass overrides
        // this.
        return null;
    }
}
