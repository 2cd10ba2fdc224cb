/*
 * Extends the base holding list controller with a third list, for Sub (oversea) accounts, next to
 * the stock and future lists. setupViews builds that list after the base views, and setFilterMaps
 * loads all three; setIModeHost and setFilterMaps use the oversea controller without a null check,
 * so they need setupViews to have run. setSelectedAccount routes Sub accounts to the oversea list
 * by swapping the list container and the gain/loss container, and gives other accounts to the
 * base. The pause, resume, refresh, auto-update and destroy overrides forward to the oversea
 * controller. The filter map passed in is kept so that an empty list can offer to clear a symbol
 * filter.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.query.TradeQueryListener;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.djcoreview.view.nodata.NoDataView2;
import com.garnebex.djcoreview.view.quote.QuoteBaseView;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djmodeordermatch.holding.view.HoldingProfitCalculator;
import com.garnebex.djmodeordermatch.holding.view.HoldingProfitCalculator2;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingGainLossView;
import com.garnebex.djmodeordermatch.holding.view.TradeHoldingQueryListViewController;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holding lists of the Daq app: the stock list (with the gain/loss popup), the future list (with
 * its detail popup) and, for Sub accounts, the oversea list. An empty list filtered by a symbol
 * offers an action that asks the host to clear the symbol filter.
 */
public class DaqTradeHoldingQueryListViewController extends TradeHoldingQueryListViewController {
    private static final Logger logger = LoggerFactory.getLogger(DaqTradeHoldingQueryListViewController.class);

    /**
     * Implemented by the host; called when the user taps the show-all action of an empty, filtered
     * list.
     */
    public interface TradeHoldingQueryActionListener {
        void onClearSymbolFilter();
    }

    /**
     * Null until setupViews runs and again after destroy, which is why some methods check it.
     */
    protected TradeHoldingQueryController2 mOverseaListViewController;
    protected TradeHoldingGainLossView mOverseaGainLossView;
    protected HoldingGainLossPopup mGainLossDialog;
    /**
     * Fallback used by getShownAccountType while no account is selected.
     */
    protected AccountType mAccountType;
    protected TradeQueryListener mTradeQueryListViewActionListener;
    protected TradeHoldingQueryActionListener mTradeHoldingQueryActionListener;
    /**
     * Last stock filter map given to setSelectedAccount or setTitleForType; hasFilterSymbol reads
     * it when an empty list becomes visible.
     */
    protected HashMap<String, String> mCurrentFilterMap;
    /**
     * Key under which mCurrentFilterMap holds the symbol filter.
     */
    protected String mFilterSymbolKey;

    public DaqTradeHoldingQueryListViewController(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DaqTradeHoldingQueryListViewController(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    /**
     * Must be set before setFilterMaps, because the lists hand it to their adapters when built.
     */
    public void setTradeQueryListViewActionListener(TradeQueryListener listener) {
        mTradeQueryListViewActionListener = listener;
    }

    public void setTradeHoldingQueryActionListener(TradeHoldingQueryActionListener listener) {
        mTradeHoldingQueryActionListener = listener;
    }

    public void setFilterSymbolKey(String filterSymbolKey) {
        mFilterSymbolKey = filterSymbolKey;
    }

    /**
     * Builds and loads the three lists and gives each its filter map, as reloadHoldings does for the
     * stock and future lists.
     */
    public void setFilterMaps(HashMap<String, String> stockFilterMap,
                              HashMap<String, String> futureFilterMap,
                              HashMap<String, String> overseaFilterMap,
                              SummaryMode futSummaryMode) {
        // The stock and future filters go through reloadHoldings; the oversea list is loaded first
        // and then gets its own filter.
        reloadHoldings(stockFilterMap, futureFilterMap, futSummaryMode);

        mOverseaListViewController.load();
        mOverseaListViewController.setFilterMap(overseaFilterMap);
    }

    /**
     * In layout edit mode only the base views are built, so the oversea controller stays null.
     */
    @Override
    protected void setupViews(HashMap<String, String> filterMap, SummaryMode summaryMode) {
        super.setupViews(filterMap, summaryMode);
        if (isInEditMode())
            return;

        initOverseaList();
    }

    @Override
    protected void initStockList(HashMap<String, String> filterMap) {
        // The title key depends on the filter, and the list gets the query controller and then the
        // action listener through changeGroup.
        String titleId = buildStkTitleKey(filterMap);

        TradeHoldingQueryListView stkListView = new TradeHoldingQueryListView(getContext(), createQuoteListView(), titleId, mEntryTitleConfig, mEntryFieldConfig);
        stkListView.changeGroup(mTradeQueryController);
        stkListView.changeGroup(mTradeQueryListViewActionListener);
        mStkListViewController = stkListView;

        // The gain/loss view is added only when the app config enables it; it is attached after
        // mStkListViewController has been assigned.
        if (AppConfig.mEnableHoldingStkGainLossView) {
            mStkGainLossView = new TradeHoldingGainLossView(mContext);
            mStkGainLossView.setHoldingProfitHelper(new HoldingProfitCalculator2());
            mStkListViewController.setTradeHoldingGainLossView(mStkGainLossView);
            updateStkGainLossTitle(filterMap);
        }

        // The popup lists the gain/loss per buy date of the holding; the list feeds it on updates.
        mGainLossDialog = new HoldingGainLossPopup(mContext);
        stkListView.setGainLossDialog(mGainLossDialog);
        // The QuoteListView returned here gets the clear-filter action on its no-data view.
        initNoDataAction(stkListView.flushPendingUpdates());
    }

    @Override
    protected void initFutList(SummaryMode futSummaryMode) {
        // Unlike the stock list, the future list always gets a gain/loss view, with the future
        // description and HoldingProfitCalculator rather than HoldingProfitCalculator2.
        String titleId = buildFutTitleKey(futSummaryMode);

        TradeHoldingQueryDetailListView futListView = new TradeHoldingQueryDetailListView(getContext(), createQuoteListView(), titleId, mEntryTitleConfig, mEntryFieldConfig);
        futListView.setTradeQueryController(mTradeQueryController);
        futListView.changeGroup(mTradeQueryListViewActionListener);
        mQuoteListViewController = futListView;

        mFutGainLossView = new TradeHoldingGainLossView(mContext);
        mFutGainLossView.setEnablePremiumsDesc(AppConfig.mEnableHoldingFutGainLossPremiumsDesc);
        mFutGainLossView.setGainLossTitle(com.garnebex.djmodeordermatch.AppResources.StringRes.trade_holding_query_gainloss_fut_desc);
        mFutGainLossView.setHoldingProfitHelper(new HoldingProfitCalculator());
        mQuoteListViewController.setTradeHoldingGainLossView(mFutGainLossView);
        initNoDataAction(futListView.flushPendingUpdates());
    }

    protected void initOverseaList() {
        // Always titled with TITLE_KEY_SUB; it is put into the list container only when a Sub
        // account is selected.
        mOverseaListViewController = new TradeHoldingQueryController2(getContext(), createQuoteListView(), TITLE_KEY_SUB, mEntryTitleConfig, mEntryFieldConfig);
        mOverseaListViewController.changeGroup(mTradeQueryController);

        mOverseaGainLossView = new TradeHoldingGainLossView(mContext);
        mOverseaGainLossView.setHoldingProfitHelper(new HoldingProfitCalculator2());
        // Assigned to the field directly, and shown in mGainLossContainer only by
        // setSelectedAccount.
        mOverseaListViewController.mTradeHoldingGainLossView = mOverseaGainLossView;
        initNoDataAction(mOverseaListViewController.getQuoteListView());
    }

    /**
     * While a symbol filter is applied, the empty list shows the no-result hint and an action that
     * asks the host to clear the filter; otherwise it keeps its own hint.
     */
    protected void initNoDataAction(QuoteListView listView) {
        // Only a NoDataView2 has an action and a hint to switch; other no-data views keep their
        // behaviour.
        NoDataView view = listView.getNoDataView();
        if (!(view instanceof NoDataView2)) {
            return;
        }
        NoDataView2 noDataView = (NoDataView2) view;
        noDataView.getActionTextView().setText(AppResources.StringRes.string_trade_query_show_all_symbol);
        noDataView.setVisibilityChangedListener(new NoDataView2.VisibilityChangedListener() {
            // Captured on the first callback, before this listener has ever replaced the hint, so
            // it holds the list's own hint. Example: first shown with a filter, the original hint
            // is saved and then replaced; later shown without a filter, the saved hint is
            // restored.
            String oriHintText = null;

            @Override
            public void onVisibilityChanged(int visibility, NoDataView2 v) {
                if (oriHintText == null) {
                    oriHintText = v.getHintTextView().getText().toString();
                }
                // Only becoming visible changes anything; hiding leaves the texts as they are.
                if (visibility == VISIBLE) {
                    if (hasFilterSymbol()) {
                        v.getActionTextView().setVisibility(View.VISIBLE);
                        v.setHintText(AppResources.StringRes.string_trade_query_filter_no_result_hint);
                    } else {
                        v.getActionTextView().setVisibility(View.INVISIBLE);
                        v.setHintText(oriHintText);
                    }
                }
            }
        });
        noDataView.getActionTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing.
                if (mTradeHoldingQueryActionListener != null) {
                    mTradeHoldingQueryActionListener.onClearSymbolFilter();
                }
            }
        });
    }

    /**
     * Example: a map holding an empty value under mFilterSymbolKey gives false, as does a null map
     * or a null key.
     */
    protected boolean hasFilterSymbol() {
        return mCurrentFilterMap != null && mFilterSymbolKey != null
                && !DjHelper.isNullOrEmpty(mCurrentFilterMap.get(mFilterSymbolKey));
    }

    protected boolean isOversea(TradeAccount account) {
        // A null account is never treated as oversea.
        return account != null && account.getAccType() == AccountType.Sub;
    }

    @Override
    public void setIModeHost(ModeHost modeHost) {
        super.setIModeHost(modeHost);
        // The oversea controller gets the same host as the base lists.
        mOverseaListViewController.setModeHost(modeHost);
    }

    /**
     * A Sub account shows the oversea list. Leaving it, the account is handed to the base as if
     * none was selected before, so the base puts the stock or future list back in the container.
     */
    @Override
    public void setSelectedAccount(TradeAccount account, HashMap<String, String> stkFilterMap) {
        // Recorded before branching, so the no-data view sees the new filter whichever list ends
        // up shown.
        mCurrentFilterMap = stkFilterMap;
        TradeAccount oldAccount = mISelectedAccount;

        if (!isOversea(account)) {
            if (isOversea(oldAccount)) {
                // The oversea list drops its account before the base takes over the container.
                mOverseaListViewController.setSelectedAccount(null, true);
                mISelectedAccount = null;
            }
            super.setSelectedAccount(account, stkFilterMap);
            return;
        }

        logger.info("DaqTradeHoldingQueryListViewController setSelectedAccount oversea");
        mISelectedAccount = account;
        // Done on every call, even for the account already shown.
        mQuoteListViewContainer.setVisibility(VISIBLE);
        if (mHoldingCatchTouchView != null) {
            mHoldingCatchTouchView.setVisibility(INVISIBLE);
        }
        // Same account: the container already holds the oversea list, so it is not rebuilt or
        // reloaded.
        if (oldAccount == account)
            return;

        // The oversea list replaces whatever list the container held and fills it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mQuoteListViewContainer.removeAllViews();
        mQuoteListViewContainer.addView(mOverseaListViewController.getQuoteListView(), params);

        mOverseaListViewController.setFilterMap(stkFilterMap);
        mOverseaListViewController.setSelectedAccount(account, true);
        mOverseaListViewController.isReady();
        // While the oversea list is shown, the stock list is cleared and the future list reset.
        mStkListViewController.clearQuoteList();
        mQuoteListViewController.resetList();
        mTitleKey = mOverseaListViewController.getTitleId();

        // Skipped when the layout has no gain/loss container; otherwise the oversea gain/loss view
        // replaces the current one at the fixed holding gain/loss height.
        if (mGainLossContainer != null) {
            int gainLossH = mContext.getResources().getDimensionPixelSize(com.garnebex.djmodeordermatch.AppResources.DimenRes.holding_query_gainloss_height);
            mGainLossContainer.removeAllViews();
            mGainLossContainer.addView(mOverseaGainLossView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gainLossH));
        }
    }

    @Override
    public void setTitleForType(AccountType accType, HashMap<String, String> stkFilterMap) {
        mCurrentFilterMap = stkFilterMap;
        // For Sub, the title key is recomputed from the selected account and the filter and
        // applied to the oversea list; other types go to the base.
        if (accType == AccountType.Sub) {
            mTitleKey = getTitleKeyFor(mISelectedAccount, stkFilterMap);
            mOverseaListViewController.applyFilter(stkFilterMap, mTitleKey);
        } else {
            super.setTitleForType(accType, stkFilterMap);
        }
    }

    @Override
    public String getTitleKey() {
        // The null check covers calls after destroy.
        if (isOversea(mISelectedAccount) && mOverseaListViewController != null) {
            return mOverseaListViewController.getTitleId();
        }
        return super.getTitleKey();
    }

    public TradeHoldingQueryController2 getOverseaListViewController() {
        return mOverseaListViewController;
    }

    public HoldingGainLossPopup getGainLossDialog() {
        return mGainLossDialog;
    }

    /**
     * True while the future list shows the detail of a holding.
     */
    public boolean isDetailShowing() {
        if (getShownAccountType() == AccountType.Future && mQuoteListViewController != null) {
            // The cast holds because initFutList always assigns a TradeHoldingQueryDetailListView
            // to mQuoteListViewController.
            return ((TradeHoldingQueryDetailListView) mQuoteListViewController).isDetailViewPopup();
        }
        return false;
    }

    /**
     * Requests the shown list again with its current filter.
     */
    public void refreshList() {
        // For a Sub account this becomes requestData on the oversea list; otherwise the base
        // refreshes.
        setSubTitleRefresh(true);
    }

    /**
     * The shown list shows the login, logging-in or not-logged-in state of the account.
     */
    public void setLoginState(LoginState loginState) {
        QuoteBaseView listView = getShownListViewController();
        // Without a list for the shown type, the state change is dropped.
        if (listView != null) {
            listView.onLoginStateChanged(loginState);
        }
    }

    /**
     * The selected account's type, or the mode's account type while no account is selected.
     */
    protected AccountType getShownAccountType() {
        // Example: with no account selected and mAccountType Future, the future list counts as
        // shown.
        return mISelectedAccount != null ? mISelectedAccount.getAccType() : mAccountType;
    }

    /**
     * Sub selects the oversea list and Future the future list; any other type, null included,
     * selects the stock list.
     */
    protected QuoteBaseView getShownListViewController() {
        AccountType type = getShownAccountType();
        if (type == AccountType.Sub) {
            return mOverseaListViewController;
        } else if (type == AccountType.Future) {
            return mQuoteListViewController;
        }
        return mStkListViewController;
    }

    @Override
    protected void pauseListRefresh() {
        // While the oversea list is shown, only it is cleared and the base pause is skipped.
        if (isOversea(mISelectedAccount)) {
            mOverseaListViewController.clearQuoteList();
            return;
        }
        super.pauseListRefresh();
    }

    @Override
    protected void resumeListRefresh() {
        // Likewise only the oversea list resumes; the base lists stay as pauseListRefresh left
        // them.
        if (isOversea(mISelectedAccount)) {
            if (mOverseaListViewController != null)
                mOverseaListViewController.isReady();
            return;
        }
        super.resumeListRefresh();
    }

    @Override
    protected void setSubTitleRefresh(boolean isRefresh) {
        // Sub accounts request data from the oversea list only.
        if (isOversea(mISelectedAccount)) {
            mOverseaListViewController.requestData(isRefresh);
            return;
        }
        super.setSubTitleRefresh(isRefresh);
    }

    @Override
    public void pauseControllers() {
        // Unlike pauseListRefresh, this pauses the base lists and the oversea list whatever
        // account is shown.
        super.pauseControllers();
        if (mOverseaListViewController != null) {
            mOverseaListViewController.clearQuoteList();
        }
    }

    @Override
    public void resumeControllers() {
        // Resumes the base lists and the oversea list whatever account is shown.
        super.resumeControllers();
        if (mOverseaListViewController != null) {
            mOverseaListViewController.isReady();
        }
    }

    @Override
    public void setAutoUpdate(boolean b) {
        super.setAutoUpdate(b);
        // The oversea list follows the same auto-update flag as the base lists.
        if (mOverseaListViewController != null) {
            mOverseaListViewController.reloadAfterLogin(b);
        }
    }

    @Override
    public void destroy() {
        // The oversea controller is destroyed and nulled first, so later null-checked calls skip
        // it; both listeners are dropped only after the base has been destroyed.
        if (mOverseaListViewController != null) {
            mOverseaListViewController.destroy();
            mOverseaListViewController = null;
        }
        if (mOverseaGainLossView != null)
            mOverseaGainLossView.release();

        super.destroy();
        mTradeQueryListViewActionListener = null;
        mTradeHoldingQueryActionListener = null;
    }
}
