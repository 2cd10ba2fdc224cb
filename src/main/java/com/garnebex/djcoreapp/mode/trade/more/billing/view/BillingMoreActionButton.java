/*
 * Provides the extra-action control of a billing page. Depending on the billing helper, it shows a
 * menu button, shows a help button, or hides itself. Menu choices arrive in onItemClick2. They
 * open full-screen pickers for symbols, portfolio groups or stocks, switch the target view to help
 * or attribute pages, or edit the quote columns. Picked symbols and groups come back through
 * onResultReceived and applySymbolGroup. Both write the xqIds entry into the filter controller's
 * value and display maps and reapply the filter on the target view. init must run first, and
 * setSymbolGroup must run before the group picker opens.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.billing.BillingController;
import com.garnebex.djcoreapp.mode.quote.sidebar.GroupNavigationView3;
import com.garnebex.djcoreapp.mode.quote2.sidebar.trade.PortfolioSidebarMode;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.trade.more.billing.DaqTradeBillingNativeController;
import com.garnebex.djcoreapp.mode.trade.query.TradeQuerySymbolSearchView;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolGroup;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.controller2.BillingQuoteView;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BillingMoreActionButton extends FrameLayout implements ResultReceiver, ActionSheet.OnItemClickListener {

    private QueryConfig mModelConfig;
    private BillingFilterControllerBase mFilterController;
    private TradeQuerySymbolSearchView mTradeQuerySymbolSearchView;
    private TradeBillingViewControllerBase mTargetView;
    /**
     * Must be set with setSymbolGroup before the group picker opens, because that case reads its
     * code. applySymbolGroup uses a local variable of the same name, not this field.
     */
    private SymbolTree mSymbolGroup;
    /**
     * Last group row picked in the group sidebar, used to preselect it next time; clearSelection
     * resets it to null.
     */
    private SymbolNode mLastSelectedGroupRowData;
    protected DataCategory mGroupCategory = DataCategory.SidebarPortfolio;
    private BillingModeBase mBillingHelper;
    /**
     * Both are filled by applySymbolGroup, and mParamSetName becomes the label shown for the group
     * filter.
     */
    private List<String> mSymbolIDList;
    private String mParamSetName;

    private View mMoreActionBtn;
    private View mHelpActionBtn;

    public BillingMoreActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillingMoreActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onResultReceived(SymbolQuery symbolQuery) {

            // replace filter value
            if (mFilterController != null) {
                HashMap<String, String> filterTypeConfig = mFilterController.getFilterTypeConfig();
                // Overwrites any earlier xqIds value, so a searched symbol replaces a previous
                // group or symbol choice; xqId is left as it is.
                filterTypeConfig.put("xqIds", symbolQuery.symbolBaseInfo.getSymbolId());

                // The display text is name(id): for example, a symbol named Alpha with id 1234.TW
                // shows as Alpha(1234.TW).
                String filterDisplayStr = String.format("%s(%s)", new Object[]{symbolQuery.symbolBaseInfo.getSymbolName(), symbolQuery.symbolBaseInfo.getSymbolId()});
                mFilterController.getFilterDisplayTypeConfig().put("xqIds", filterDisplayStr);

                // mTargetView is used only when a filter controller exists, so init must have set
                // both.
                mTargetView.applyFilter(filterTypeConfig, true);
            }

    }

    public void init(QueryConfig queryConfig, BillingFilterControllerBase controller, TradeQuerySymbolSearchView tradeQuerySymbolSearchView, TradeBillingViewControllerBase targetView) {

        mModelConfig = queryConfig;
        mFilterController = controller;
        mTradeQuerySymbolSearchView = tradeQuerySymbolSearchView;
        mTargetView = targetView;

        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance()
                .getBillingHelper();

        // view
        LayoutInflater factory = LayoutInflater.from(this.getContext());
        View view = factory.inflate(AppResources.LayoutRes.layout_billing_more_action_dock, this, true);
        mMoreActionBtn = view.findViewById(AppResources.IdRes.id_billing_native_more_action);
        mHelpActionBtn = view.findViewById(AppResources.IdRes.id_billing_native_help_action);

        // Extend items take priority: the menu button shows, and help becomes INVISIBLE but keeps
        // its layout space. If only trading can be opened, help shows instead. With neither, the
        // whole control is GONE.
        if (((BillingController)this.mBillingHelper).hasExtendItems(this.mModelConfig.mViewID, this.mModelConfig)) {

            mMoreActionBtn.setVisibility(View.VISIBLE);
            mHelpActionBtn.setVisibility(View.INVISIBLE);

            mMoreActionBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu();
                }
            });

        } else if (((BillingController)this.mBillingHelper).canOpenTrade(this.mModelConfig.mViewID, this.mModelConfig)) {

            mMoreActionBtn.setVisibility(View.INVISIBLE);
            mHelpActionBtn.setVisibility(View.VISIBLE);

            mHelpActionBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelp();
                }
            });

        } else {
            setVisibility(View.GONE);
        }
    }

    public void setSymbolGroup(SymbolTree symbolGroup) {
        mSymbolGroup = symbolGroup;
    }

    public void clearSelection() {
        mLastSelectedGroupRowData = null;
    }

    private void showMoreMenu() {

        BillingActionSheet actionSheet = null;

        // View IDs ending in _Detail use the detail list of extended functions; all others use the
        // normal list.
        if (mModelConfig.mViewID.endsWith("_Detail")) {
            actionSheet = new BillingActionSheet(this.getContext(), mModelConfig, mModelConfig.mExtendFuncDetailList, "", this);
        } else {
            actionSheet = new BillingActionSheet(this.getContext(), mModelConfig, mModelConfig.mExtendFuncList, "", this);

        }

        // The symbol search writes "xqId", the symbol and group filters "xqIds"; either one is a
        // symbol filter.
        HashMap<String, String> filterTypeConfig = this.mFilterController.getFilterTypeConfig();
        // xqIds is used unless it is null or empty. For example, an empty xqIds with xqId 1234.TW
        // passes 1234.TW to the sheet.
        actionSheet.layoutItems()
                .setFilterValue(DjHelper.isNullOrEmpty(filterTypeConfig.get("xqIds")) ? filterTypeConfig.get("xqId") : filterTypeConfig.get("xqIds"))
                .show();

    }

    /**
     * Builds the help view ID from the model name and opens it in the target view with the current
     * filter controller. For example, a model named Order opens BILLING_Order_Help.
     */
    private void showHelp() {
        // Help
        String targetViewID = "BILLING_" + this.mModelConfig.mModelName + "_Help";
        this.mBillingHelper.updateView(mTargetView, targetViewID, mModelConfig, this.mFilterController, null);
    }

    @Override
    public void onItemClick2(int id, int tag) {
        // The action comes from the item's tag, not its id.
        BillingActionSheet.ActionType actionType = BillingActionSheet.ActionType.fromValue(tag);
        switch (actionType) {
            case FILTER_SYMBOL:
                // Without a search view this choice does nothing. A symbol picked in the search
                // comes back through onResultReceived.
                if (mTradeQuerySymbolSearchView == null) {
                    return;
                }
                this.mBillingHelper.getBillingModel().showFullScreenPopup(this, mTradeQuerySymbolSearchView);
                break;
            case FILTER_SYMBOL_GROUP:
                // Each click builds a new sidebar presenter and group view and links them both
                // ways before loading groups.
                PortfolioSidebarMode portfolioSidebarMode = new PortfolioSidebarMode(this.getContext(), this.mBillingHelper.getModeHost());
                BillingSymbolGroupView groupNavView = new BillingSymbolGroupView(getContext());
                portfolioSidebarMode.attachView(groupNavView);
                groupNavView.setPresenter(portfolioSidebarMode);
                groupNavView.setTitle(AppResources.StringRes.string_billing_filter_symbol_group_title);
                groupNavView.setISymbolService(this.mBillingHelper.getModeHost().SymbolSvc());

                AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
                String key = GroupType.Portfolio + PreferenceKey.QUOTE_GROUP_PARENT_NAME.getKey();
                // Reads the user's saved parent-group index for portfolios; a missing or
                // non-numeric value gives -1.
                int selectedGroupIdx = DjHelper.parseIntOr(AppContextHolder.getAppSetting().getString(appPreferences.getUserKeyFor(key),
                        false), -1);

                // Requires mSymbolGroup to be set, because its code is passed here.
                portfolioSidebarMode.loadGroups(
                        GroupType.Portfolio,
                        selectedGroupIdx,
                        "",
                        this.mSymbolGroup.getCode());

                // Restores the previously picked group row, which is null after clearSelection or
                // before any pick.
                portfolioSidebarMode.setSelectedGroup(mLastSelectedGroupRowData);
                portfolioSidebarMode.setSymbolGroup(mSymbolGroup);

                if (mLastSelectedGroupRowData != null) {
                    groupNavView.setSelectedSymbol(mLastSelectedGroupRowData.getSymbol());
                }

                // ui control
                groupNavView.setViewListener(new GroupNavigationView4.ViewListener() {
                    @Override
                    public void onCloseClicked() {
                        BillingMoreActionButton.this.mBillingHelper.getBillingModel().endFullScreenPopup(this);
                    }

                    @Override
                    public void onSettingClicked() {
                    }
                });

                // data function
                groupNavView.setGroupNavViewEventListener(new GroupNavigationView3.OnGroupSelectedListener() {
                    @Override
                    public void onGroupSelected(SymbolNode groupRowData, boolean bGarneBex) {

                        // 如果是moneydj group ,則需要關閉類別選單
                        if (bGarneBex) {
                            // The popup is ended only when the flag is true. In either case the
                            // group is applied and remembered.
                            BillingMoreActionButton.this.mBillingHelper.getBillingModel().endFullScreenPopup(this);
                        }

                        applySymbolGroup(groupRowData.getGroupInfo());

                        mLastSelectedGroupRowData = groupRowData;

                    }
                });

                this.mBillingHelper.getBillingModel().showFullScreenPopup(this, groupNavView);
                break;

            case FILTER_SYMBOL_STOCK:
                SearchParams params = new SearchParams();
                params.mIsSymbolTradeStockEmg = false;
                params.mUseObj = this;

                // The stock search opens only when exactly one receiver is registered under
                // TRADE_OPEN_SEARCH; with none or several, nothing happens. This object is passed
                // as the ResultReceiver, so a chosen stock arrives in onResultReceived.
                LinkedList<Object> objObj = EventBus.getReceivers("TRADE_OPEN_SEARCH");
                if (objObj.size() == 1) {
                    ((TradeDataHandler) objObj.get(0)).handleResultWithSource(this, ProductType.Stock, new TradeRefreshListener() {
                        @Override
                        public void refresh() {

                        }
                    }, params, BillingMoreActionButton.this, "");
                }
                break;

            case FILTER_ALL_SYMBOL:
                if (mFilterController != null) {
                    HashMap<String, String> filterTypeConfig = mFilterController.getFilterTypeConfig();
                    // Removes "xqId" and "xqIds" from both the value and display maps, then
                    // reapplies the filter to show all symbols.
                    filterTypeConfig.remove("xqId");
                    mFilterController.getFilterDisplayTypeConfig().remove("xqId");
                    filterTypeConfig.remove("xqIds");
                    mFilterController.getFilterDisplayTypeConfig().remove("xqIds");

                    this.mTargetView.applyFilter(filterTypeConfig, true);

                    // Only the native billing controller has a symbol search to dismiss.
                    if (mTargetView instanceof DaqTradeBillingNativeController) {
                        ((DaqTradeBillingNativeController) this.mTargetView).dismissSymbolSearch();
                    }

                }
                break;

            case TOTAL_ATTR:
                // Uses the same naming as help with an _Attribute suffix, for example
                // BILLING_Order_Attribute.
                String targetViewID = "BILLING_" + this.mModelConfig.mModelName + "_Attribute";
                this.mBillingHelper.updateView(this.mTargetView, targetViewID, mModelConfig, this.mFilterController, null);
                break;

            case FUNCTION_DESCRIPTION:
                showHelp();
                break;

            case TITLE_SETTING:
                // Column editing and reset apply only when the target's content is a
                // BillingQuoteView; other content ignores these items.
                if (this.mTargetView.getContentViewController() instanceof BillingQuoteView) {
                    ((BillingQuoteView) this.mTargetView.getContentViewController()).openFieldEdit();
                }
                break;

            case RESET:
                if (this.mTargetView.getContentViewController() instanceof BillingQuoteView) {
                    ((BillingQuoteView) this.mTargetView.getContentViewController()).resetFields();
                }
                break;

            default:
                break;
        }
    }

    public void applySymbolGroup(GroupInfo selectedGroup) {

        // A local QuoteSymbolGroup reads the rows of the chosen group in mGroupCategory, which
        // defaults to the sidebar portfolio category.
        QuoteSymbolGroup mSymbolGroup = new QuoteSymbolGroup();
        mSymbolGroup.setSymbolService(this.mBillingHelper.getModeHost().SymbolSvc());
        mSymbolGroup.setGroupCategory(mGroupCategory);
        mSymbolGroup.getRowsFor(this.mGroupCategory, selectedGroup.getGroupId());

        // replace filter value
        if (mFilterController != null) {

            HashMap<String, String> filterTypeConfig = mFilterController.getFilterTypeConfig();
            // When getRows returns null, xqIds keeps its old value. The label still takes
            // mParamSetName, which then holds an earlier group's name or null.
            if (mSymbolGroup.getRows() != null) {
                mSymbolIDList = SymbolUtils.nonEmptyFirsts(mSymbolGroup.getRows());

                mParamSetName = selectedGroup.getName();

                StringBuilder symbols = new StringBuilder();
                //取得報價代號+市場,如:2330.TW
                for (String id : mSymbolIDList) {
                    // Only ids ending in TW are kept and joined with commas. For example, 1234.TW,
                    // ABC.US and 5678.TW give 1234.TW,5678.TW. If none match, xqIds becomes an
                    // empty string.
                    if (!id.endsWith("TW")) {
                        continue;
                    }
                    if (!symbols.toString().isEmpty()) {
                        symbols.append(",");
                    }
                    symbols.append(id);
                }

                filterTypeConfig.put("xqIds", symbols.toString());
            }

            String filterDisplayStr = mParamSetName;
            mFilterController.getFilterDisplayTypeConfig().put("xqIds", filterDisplayStr);

            // The target view reloads with the group's symbols as the filter.
            mTargetView.applyFilter(filterTypeConfig, true);
        }

    }

}
