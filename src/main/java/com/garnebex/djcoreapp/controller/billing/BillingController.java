/*
 * Acts as the application's billing mode: it builds the statement pages, their filter and list
 * adapters, their detail, help and footer views, and their request URLs, and it handles account
 * changes, deep-link actions and back navigation. State inherited from BillingModeBase ties these
 * together: a category root view, a stack of open billing view controllers, a cache of subview
 * controllers keyed by trade system and view id, and per-config data providers. Requests reach
 * buildRequestUrl, which picks a URL template that initialize registered and fills it from the
 * selected row. The new-UI flag in AppConfig decides, at each creation point, between the Daq/new
 * controller classes and the original statement classes. refreshBillingState tears all of this
 * down so the next createRootView starts fresh.
 */
package com.garnebex.djcoreapp.controller.billing;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.mainframe.PageContainerHolder;
import com.garnebex.djappbase.page.FullScreenPageContainer;
import com.garnebex.djappbase.page.PageContainer;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.billing.BillingFilterController;
import com.garnebex.djcoreapp.mode.trade.more.billing.BillingWebController;
import com.garnebex.djcoreapp.mode.trade.more.billing.DaqTradeBillingNativeController;
import com.garnebex.djcoreapp.mode.trade.more.billing.DaqTradeBillingOnlineCreditController;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.BillingHelpView;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.DaqBillingCategoryView;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.FilterGroup;
import com.garnebex.djcoretrade.config.ItemList;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.widget.listview.QuoteHorizontalScrollView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingWindowController;
import com.garnebex.djmodebilling2.controller2.BillingDetailController;
import com.garnebex.djmodebilling2.controller2.BillingQuoteConfig;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.adapter.BillingInfoAdapter;
import com.garnebex.djmodebilling2.view.adapter.DetailsAdapter;
import com.garnebex.djmodebilling2.view.controller.TradeBillingControllerHolder;
import com.garnebex.djmodebilling2.view.controller.TradeBillingFooterController;
import com.garnebex.djmodebilling2.view.controller.TradeBillingNativeController;
import com.garnebex.djmodebilling2.view.controller.TradeBillingNativeController2;
import com.garnebex.djmodebilling2.view.controller.TradeBillingNotSupportController;
import com.garnebex.djmodebilling2.view.controller.TradeBillingOnlineCreditController;
import com.garnebex.djmodebilling2.view.controller.TradeBillingWebController;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;
import com.garnebex.djmodebilling2.view.view.BillingCategoryView;
import com.garnebex.djmodebilling2.view.view.BillingListView;
import com.garnebex.djmodebilling2.view.view.BillingListView2;
import com.garnebex.djmodebilling2.view.view.filter.FilterAdapter;
import com.garnebex.djmodebilling2.view.view.filter.MultiFilterAdapter;
import com.garnebex.djmodebilling2.view.view.footer.TradeBillingFooterVerticalView;
import com.garnebex.djmodebilling2.view.view.footer.TradeBillingFooterView;

import com.garnebex.djcoreview.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclass that plugs this app's view ids, layouts and URL templates into the generic billing
 * mode; most methods override BillingModeBase hooks that the mode framework calls.
 */
public class BillingController extends BillingModeBase {
    private static final Logger logger = LoggerFactory.getLogger(BillingController.class);
    protected HashMap<String, QueryConfig> mServiceConfig;

    /**
     * Set from every connection status change and pushed to the top billing view, so it reflects
     * the latest spot link state, not a sticky failure.
     */
    protected boolean mIsNetFail = false;
    /**
     * Set true when a billing subview is opened by URL and cleared again in goBack once a view has
     * been closed.
     */
    protected boolean mIsShowItemView = false;
    protected boolean mIsAllAccLogout = false;

    /**
     * Application context taken once at construction; most factory methods use it even when a
     * Context argument is passed in.
     */
    protected Context mContext;

    public BillingController(AppConfig config) {
        super(config);
        this.mContext = BaseApp.getInstance().getContext();

    }

    /**
     * Registers the detail URL templates, keyed first by schema TSID ("" for the shared default,
     * "CTS" for that system) and then by detail view id; buildRequestUrl only looks up these two
     * outer keys.
     */
    @Override
    protected void initialize(AppConfig appConfig) {
        // Detail map
        mBillingDetailParamMap = new HashMap<>();
        // Each template holds one % per value its parameter builder returns: two for the default
        // 1020 detail, three for the CTS 1020 detail, one each for the CTS 1021 and 1065 details.
        HashMap<String, String> paramsMapByTsid = new HashMap<>();
        paramsMapByTsid.put("BILLING_1020_Detail", "kind=%&xqId=%");
        mBillingDetailParamMap.put("", paramsMapByTsid);
        paramsMapByTsid = new HashMap<>();
        paramsMapByTsid.put("BILLING_1020_Detail", "kind=%&xqId=%&mode=%");
        paramsMapByTsid.put("BILLING_1021_Detail", "p0=%");
        paramsMapByTsid.put("BILLING_1065_Detail", "p0=%");
        mBillingDetailParamMap.put("CTS", paramsMapByTsid);
    }

    /**
     * Resolves the template for the schema and view, builds the matching parameter array from the
     * current row of the account's data provider, and fills it in; any combination without a
     * template yields an empty string.
     */
    @Override
    public String buildRequestUrl(String dbSchemaTsid,
                                  String viewId,
                                  String accID,
                                  int curRow,
                                  HashMap<String, String>filterConfig,
                                  HashMap<String, String>userParams) {
        String url = "";
        // Campus and trade schema ids share the "" template bucket, so after this line only "" or
        // "CTS" can find a bucket.
        if (DjHelper.isSysCampus(dbSchemaTsid) || DjHelper.isSysTrade(dbSchemaTsid)) {
            dbSchemaTsid = "";
        }

        // Example: TSID "CTS" and viewId "BILLING_1021_Detail" find a template, but TSID "" with
        // that viewId finds none, so requestUrl is null and the method returns "".
        if (mBillingDetailParamMap.get(dbSchemaTsid) != null) {
            String requestUrl = mBillingDetailParamMap.get(dbSchemaTsid).get(viewId);    //获取url
            BillingDataProvider billingHelper = getModelDataProvider(getAccountConfig(accID));
            String[] params = null;
            if (!DjHelper.isNullOrEmpty(requestUrl)) {

                // The inner default branch is only reachable with the "" bucket, because "CTS" is
                // the only other outer key; in the "" bucket only the 1020 detail has a template.
                switch (viewId) {
                    case "BILLING_1020_Detail":
                        switch (dbSchemaTsid) {
                            case "CTS":
                                params = buildOrderModeParams(billingHelper, curRow, userParams);
                                break;
                            default:
                                params = buildOrderParams(billingHelper, curRow, userParams);
                        }
                        break;
                    case "BILLING_1021_Detail":
                        switch (dbSchemaTsid) {
                            case "CTS":
                                params = buildTradeIdParams(billingHelper, curRow, userParams); //atlantisCTS物件時的 param
                                break;
                        }
                        break;
                    case "BILLING_1065_Detail":
                        switch (dbSchemaTsid) {
                            case "CTS":
                                params = buildTradeDateParams(billingHelper, curRow, userParams);   //billingView 1065 Detail，需用到的 param
                                break;
                        }
                        break;
                }

                // The filled URL replaces the empty default only when a template was found; params
                // stays null only if the viewId has a template but no case below, which none of
                // the registered ones do.
                url = fillPlaceholders(requestUrl, params);
            }

        }

        return url;
    }

    /**
     * Builds the two values for the default 1020 template: order type and xqId from the selected
     * row, each turned into "" when missing.
     */
    private String[] buildOrderParams(BillingDataProvider billingHelper, int curRow, HashMap<String, String>userParams) {
        String[] params = {"", ""};
        params[0] = emptyIfNull(billingHelper.getValue("BILLING_1020", BillingColumnType.GENERAL_ROW, "orderType", curRow));
        params[1] = emptyIfNull(billingHelper.getValue("BILLING_1020", BillingColumnType.GENERAL_ROW, "xqId", curRow));
        return params;
    }
    /**
     * Same as buildOrderParams plus a third value, the caller's "mode" entry; userParams must
     * therefore be non-null on the CTS 1020 path, and a missing mode becomes "".
     */
    private String[] buildOrderModeParams(BillingDataProvider billingHelper, int curRow, HashMap<String, String>userParams) {
        String[] params = {"", "", ""};
        params[0] = emptyIfNull(billingHelper.getValue("BILLING_1020", BillingColumnType.GENERAL_ROW, "orderType", curRow));
        params[1] = emptyIfNull(billingHelper.getValue("BILLING_1020", BillingColumnType.GENERAL_ROW, "xqId", curRow));
        params[2] = userParams.get("mode") != null ? userParams.get("mode") : "";
        return params;
    }
    /**
     * Joins tradeId and the integer orderType with an underscore, e.g. tradeId "A7" and orderType
     * 2 give "A7_2".
     */
    private String[] buildTradeIdParams(BillingDataProvider billingHelper, int curRow, HashMap<String, String>userParams) {
        String[] params = {""};
        params[0] = String.format("%s_%s",
                billingHelper.getValue("BILLING_1021", BillingColumnType.GENERAL_ROW, "tradeId", curRow),
                billingHelper.getInt("BILLING_1021", BillingColumnType.GENERAL_ROW, "orderType", curRow));
        return params;
    }
    /**
     * Joins tradeId, orderType and tDateDesc with underscores after stripping every slash from
     * tDateDesc; e.g. "A7", 2 and "1/2/3" give "A7_2_123".
     */
    private String[] buildTradeDateParams(BillingDataProvider billingHelper, int curRow, HashMap<String, String>userParams) {
        String[] params = {""};
        params[0] = billingHelper.getValue("BILLING_1065", BillingColumnType.GENERAL_ROW, "tradeId", curRow)+ "_" +
                billingHelper.getInt("BILLING_1065", BillingColumnType.GENERAL_ROW, "orderType", curRow) +"_" +
                billingHelper.getValue("BILLING_1065", BillingColumnType.GENERAL_ROW, "tDateDesc", curRow)
                        .replaceAll("/","");
        return params;

    }

    /**
     * Creates the category root view once and reuses it; the new-UI flag is read only at that
     * first call, and the view is rebuilt only after refreshBillingState clears it.
     */
    @Override
    public TradeBillingViewControllerBase createRootView()
    {
        if(mBillingCategoryView == null){
            // 第二版交易新UI 使用新UI
            if ( AppConfig.mEnableNewTradeQueryUI) {
                mBillingCategoryView = new DaqBillingCategoryView(mContext);
            }
            else {
                mBillingCategoryView = new BillingCategoryView(mContext);
            }
        }

        return mBillingCategoryView;
    }

    /**
     * The three detail ids get a DetailsAdapter; every other id gets a BillingInfoAdapter, and
     * both kinds are wired identically by configureListView before return.
     */
    @Override
    public BillingInfoAdapter createListAdapter(QueryConfig config, BillingListView listView) {

        BillingInfoAdapter listAdapter;
        switch (config.mViewID) {
            case "BILLING_1020_Detail":
            case "BILLING_1021_Detail":
            case "BILLING_1065_Detail":
                listAdapter = new DetailsAdapter(config);
                break;
            case "BILLING_2000":
            case "BILLING_2011":
            case "BILLING_2060":
            case "BILLING_2061":
                // Mutates the caller's config, not a copy, then deliberately falls through to the
                // default case so these four ids still get a plain BillingInfoAdapter in
                // multi-line mode.
                config.mIsMultiLineMode = true;
            default:
                listAdapter = new BillingInfoAdapter(config);
                break;
        }

        configureListView(listAdapter, config, listView);

        return listAdapter;
    }

    /**
     * Chooses the filter adapter from the first filter group: no selectable filter returns null, a
     * single filter gets FilterAdapter, and multiple filters get MultiFilterAdapter unless the
     * group carries the {SummaryDetail} tag without a datePeriod filter.
     */
    @Override
    public BaseAdapter createBillingAdapter(Context context, QueryConfig config,
                                            BillingFilterControllerBase pFilterController) {
        FilterGroup filterGroup = config.getFilter(0);
        if(filterGroup.hasSelectableFilter()) {
            if (filterGroup.hasMultiFilter()) {
                // Example: a multi-filter group tagged {SummaryDetail} and lacking datePeriod
                // falls to FilterAdapter; adding datePeriod to that group switches it to
                // MultiFilterAdapter.
                if(!filterGroup.hasCustomTag("{SummaryDetail}") || filterGroup.containsFilter("datePeriod"))
                    return new MultiFilterAdapter(mContext, config, pFilterController);
                else
                    return new FilterAdapter(mContext, config, pFilterController);
            }
            else
                return new FilterAdapter(mContext, config, pFilterController);
        }

        return null;
    }

    /**
     * Binds an adapter to the current account, view id, quote popups, data provider and its list
     * view; createListAdapter calls this for both adapter kinds.
     */
    protected void configureListView(BillingInfoAdapter listAdapter,
                                     QueryConfig config,
                                     BillingListView listView) {
        listAdapter.setSelectedAccount(getCurrentAccount());
        listAdapter.setFieldViewId(config.mViewID);
        listAdapter.initQuotePopups(mModeHost);

        listAdapter.setIsBlockListView(config.mIsBlockListView);
        listAdapter.setBillingListView(listView);
        listAdapter.setBillingDataProvider(getModelDataProvider(config));

        // The list's content listener is used both as the horizontal scroll listener and as the
        // touch listener, so the object it returns must be a
        // QuoteHorizontalScrollView.ScrollListener or this cast throws.
        listAdapter.setContentScrollListener((QuoteHorizontalScrollView.ScrollListener) listView.getContentScrollListener());

        listAdapter.setContentHsvTouchListener(listView.getContentScrollListener());
    }

    /**
     * Every caller shares the same BillingWindowController singleton, so top-view checks and
     * clearAllBillingState act on one global billing state.
     */
    @Override
    public BillingWindowController getBillingModel()
    {
        return BillingWindowController.getInstance();
    }

    /**
     * The context and viewId arguments are not used; the controller is built from mContext and the
     * config, with the class chosen by the new-UI flag.
     */
    @Override
    public BillingFilterControllerBase createController(Context context, String viewId, QueryConfig config) {
        BillingFilterControllerBase filterController;

        // 第二版交易新UI 使用新UI
        if ( AppConfig.mEnableNewTradeQueryUI ) {
            filterController = new BillingFilterController(mContext, config);
        } else {
            // 原對帳單UI
            filterController = new com.garnebex.djmodebilling2.view.controller.filter.BillingFilterController(mContext, config);
        }

        return filterController;
    }


    /**
     * Unlike most factories here, this one builds the footer controller with the Context the
     * caller passes.
     */
    @Override
    public TradeBillingFooterController createModeController(Context context, String viewId, QueryConfig config) {
        TradeBillingFooterController controller = new TradeBillingFooterController(context, viewId, config);

        return controller;
    }

    /**
     * Builds the title key: BILLING_1020 prefers the filter's "kind" value, BILLING_2011 and a
     * 1020 without kind append the filter's "type" value, and every other id is returned
     * unchanged.
     */
    @Override
    public String getTitleText(String viewId, QueryConfig config, BillingFilterControllerBase filterHelper)
    {
        SparseArray<Vector<String>> titleKeyList = config.mTitleKeyList;
        String titleKey = titleKeyList.get(0).get(0);
        switch (viewId)
        {
            case "BILLING_1020":
                if(filterHelper!=null) {
                    //確認單加髒值
                    String kind = filterHelper.getFilterTypeConfig().get("kind");
                    if(!DjHelper.isNullOrEmpty(kind))
                        return viewId+"_"+kind;
                }break;
            case "BILLING_2011":
                break;
            default:
                return viewId;
        }
        //一般流程加髒值
        if(filterHelper!=null) {
            // Example: BILLING_2011 with type "A" yields "BILLING_2011_A"; BILLING_1020 with kind
            // "3" already returned "BILLING_1020_3" above and never reaches here.
            String type = filterHelper.getFilterTypeConfig().get("type");
            if(!DjHelper.isNullOrEmpty(type))
                viewId = viewId+"_"+type;
        }

        return viewId;
    }

    /**
     * Returns the filter helper's type map after normalising it for native layouts; web-data and
     * web-URL layouts get the map exactly as the helper returned it.
     */
    @Override
    public HashMap<String, String> getFilterConfig(QueryConfig config, BillingFilterControllerBase filterHelper) {

        HashMap<String, String> filterMap = filterHelper.getFilterTypeConfig();
        if (config.mLayoutType != QueryConfig.UIDISPLAY_TYPE_WEBVIEW_DATA &&
                config.mLayoutType != QueryConfig.UIDISPLAY_TYPE_WEBVIEW_URL){
            // Filter為空時以-1補上kind
            if (filterMap.isEmpty()) filterMap.put("kind", String.valueOf(-1));
            else {
                // filterKey names the filter that must not be back-filled below: with "kind"
                // present, datePeriod is dropped; with only datePeriod present, kind is excluded
                // instead.
                String filterKey = "";
                if (filterMap.containsKey("kind")) {
                    filterKey = "datePeriod";
                    filterMap.remove("datePeriod");
                } else if (filterMap.containsKey("datePeriod")) {
                    filterKey = "kind";
                    filterMap.remove("kind");
                }
                // Every raw filter key still absent gets its default from getFilterKeyAt(key, -1),
                // except datePeriod and filterKey; e.g. {kind:1} against raw keys kind,
                // datePeriod, type ends as {kind:1, type:<default>}.
                for (String key : config.getFilter(0).getRawFilterMap().keySet()) {
                    if (!key.equals("datePeriod") && !filterMap.containsKey(key) && !key.equals(filterKey)) {
                        filterMap.put(key, config.getFilter(0).getFilterKeyAt(key, -1));
                    }
                }
            }
        }
        return filterMap;
    }


    /**
     * The active account is stored even when null, but the title table's TSID is only switched for
     * a real account, so it keeps the previous system after a null change.
     */
    @Override
    public void onAccountChanged(TradeAccount account) {

        // 儲存 Active Account.
        ActiveAccountManager.setActiveAccount(account);

        if(account != null)
        {
            TradeTitleTableManager.getInstance().setTSID(account.getTSID());
        }
    }



    /**
     * Returns the stored active account only if it matches an account in one of the active user
     * bindings; otherwise it falls back to findDefaultAccount.
     */
    @Override
    public TradeAccount getCurrentAccount()
    {
        TradeAccount account = ActiveAccountManager.getActiveAccount();

        // 檢查是否有在已綁定的帳號內.

        List<UserAccountData> usrAccountList = AccountService.getInstance().getActiveAccounts();

        // Scans every bound user and every account under it; a user whose account list is null is
        // skipped rather than failing.
        for(UserAccountData userAccount : usrAccountList) {

            ArrayList<TradeAccount> accountList = userAccount.getAccounts();

            if(accountList != null) {
                for (final TradeAccount acc : accountList)
                    if (acc.isSameAccount(account))
                        return account;
            }
        }

        return findDefaultAccount();
    }


    /**
     * Records that the mode was opened from outside and whether only the detail is wanted; goBack
     * later reads both flags to decide how to close.
     */
    @Override
    public void startTradeMode(TradeParams tradeParams)
    {
        mIsFromLauncher = true;
        mIsBillingDetailOnly = tradeParams.mIsBillingDetailOnly;
        // With no open billing views the options go to the root category view, if one exists yet.
        if(mCurBillingViewList == null || mCurBillingViewList.isEmpty())
        {
            if(mBillingCategoryView != null)
            {
                mBillingCategoryView.setOpenTradePageOption(tradeParams);
            }
        }

        // With open views the options go to the peeked view, and that view is presented again only
        // when getBillingViewCount reports exactly one.
        if(mCurBillingViewList != null && mCurBillingViewList.size() > 0)
        {
            mCurBillingViewList.peek().setOpenTradePageOption(tradeParams);

            if(getBillingViewCount() == 1)
            {
                presentSubview(mCurBillingViewList.peek().getViewID(), mCurBillingViewList.peek());
            }
        }
    }

    /**
     * Without a page container stack billing counts as enabled; with one, it is enabled only when
     * the current page is a billing or full-screen container and the model reports viewID as its
     * top billing view.
     */
    @Override
    public boolean isBillingEnabled(String viewID) {

        PageContainer pageContainer = PageContainerHolder.getPageContainerStack();

        if(pageContainer != null ) {
            Object pageView = pageContainer.getCurrentPage();

            if (pageView instanceof BillingPageContainer || pageView instanceof FullScreenPageContainer) {
                return getBillingModel().isTopBillingView(viewID);
            }

            return false;
        }

        return true;
    }

    /**
     * Opens a billing subview by view id, reusing a cached controller for the same trade system
     * and view; every call retags the controller and adds it to the open billing views.
     */
    @Override
    public void openBillingUrl(String viewID, UrlScheme urlScheme, AccountType supportAct) {

        mIsShowItemView = true;
        String key;
        TradeAccount account = getCurrentAccount();

        // Example key: TSID "CTS" and viewID "1020" give "CTS1020", so each trade system keeps its
        // own cached controller; without an account the bare view id is used.
        if(account == null )
        {
            key = viewID;
        }
        else
        {
            key = account.getTSID() + viewID;
        }

        TradeBillingViewControllerBase controller = mBillingSubviewMap.get(key);

        // A new controller loads its data once before caching, while a cached one is only resumed
        // through onShow2, so its earlier data is kept.
        if(controller == null)
        {
            controller = createSubviewController(viewID, supportAct, urlScheme);
            controller.loadData();
            mBillingSubviewMap.put(key, controller);
        }
        else
        {
            controller.onShow2();
        }

        controller.setTag(viewID);

        addBillingView(controller);
    }

    /**
     * Picks the subview controller class from the config's layout type and wires it through a
     * TradeBillingControllerHolder; the new-UI flag chooses the Daq or new class versus the
     * original one in each branch.
     */
    protected TradeBillingViewControllerBase createSubviewController(String viewID, AccountType supportAct, UrlScheme urlScheme) {
        TradeBillingViewControllerBase controller = null;
        QueryConfig config = getAccountConfig(viewID);
        String layoutKey = "BILLING_" + viewID;
        if(config != null) {
            // List, equity, profile and subscription layouts all share the native list controller;
            // only equity changes the config first.
            if (config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_LIST ||
                    config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_EQUITY ||
                    config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_PROFILE ||
                    config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_ST_SUBSCRIPTION) {

                // Hiding the header writes into the shared account config, so later users of this
                // config also see it hidden.
                if (config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_EQUITY)
                    config.mIsHideHeader = true;

                TradeBillingNativeController nativeController = null;
                // 第二版交易新UI 使用新UI
                if ( AppConfig.mEnableNewTradeQueryUI ) {
                    nativeController = new DaqTradeBillingNativeController(mContext);
                }
                else {
                    // 原對帳單UI
                    nativeController = new TradeBillingNativeController(mContext);
                }

                // The holder gets its host controller before initControllers runs, and the
                // controller receives the holder only afterwards via setParams.
                TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, config);
                holder.setHostController(nativeController);
                holder.initControllers(getCurrentAccount(), layoutKey, config, (ArrayList) null);

                nativeController.setParams(holder);
                controller = nativeController;
            }
            else if (config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_WEBVIEW_DATA ||
                    config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_WEBVIEW_URL) {
                TradeBillingWebController webController = null;
                // 第二版交易新UI 使用新UI
                if ( AppConfig.mEnableNewTradeQueryUI ) {
                    webController = new BillingWebController(mContext);
                }
                else {
                    // 原對帳單UI
                    webController = new TradeBillingWebController(mContext);
                }

                // Web layouts use the holder constructor that also takes the URL scheme; the
                // native and online-credit branches do not pass one.
                TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, urlScheme, config);
                holder.setHostController(webController);
                holder.initControllers(getCurrentAccount(), layoutKey, config, (ArrayList) null);

                webController.setParams(holder);

                controller = webController;
            }
            else if (config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_FO_ONLINECREDIT) {
                TradeBillingOnlineCreditController webController = null;

                // 第二版交易新UI 使用新UI
                if ( AppConfig.mEnableNewTradeQueryUI ) {
                    webController = new DaqTradeBillingOnlineCreditController(mContext);
                }
                else {
                    // 原對帳單UI
                    webController = new TradeBillingOnlineCreditController(mContext);
                }

                TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, config);
                holder.setHostController(webController);
                // Both online-credit branches initialise with an empty layout key instead of
                // "BILLING_" + viewID.
                holder.initControllers(getCurrentAccount(), "", config, (ArrayList) null);

                webController.setParams(holder);

                controller = webController;
            }
            else if (config.mLayoutType == QueryConfig.UIDISPLAY_TYPE_SUB_ONLINECREDIT) {
                TradeBillingOnlineCreditController webController = null;
                // 第二版交易新UI 使用新UI
                if (AppConfig.mEnableNewTradeQueryUI) {
                    webController = new DaqTradeBillingOnlineCreditController(mContext);
                }
                else {
                    // 原對帳單UI
                    webController = new TradeBillingOnlineCreditController(mContext);
                }

                TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, config);
                holder.setHostController(webController);
                holder.initControllers(getCurrentAccount(), "", config, (ArrayList) null);

                webController.setParams(holder);

                controller = webController;
            }
        }

        // A missing config or any unlisted layout type ends in the not-supported controller, which
        // still receives the possibly null config.
        if( controller == null)
            controller = new TradeBillingNotSupportController(mContext, "", config);

        return controller;
    }

    /**
     * Always uses the original web controller whatever the new-UI flag says; the config comes from
     * the current account's TSID, so that account must be non-null.
     */
    @Override
    public void openBillingUrlWithParam(String viewID, UrlScheme urlScheme, AccountType supportAct, String urlParam) {
        // 第二版交易新UI 不使用新UI
        // 原對帳單UI
        TradeBillingWebController webController = new TradeBillingWebController(mContext);

        String tsid = getCurrentAccount().getTSID();
        QueryConfig config = BillingConfigManager.getInstance().getConfigMap(tsid).get(viewID);

        // When no config exists for viewID nothing is created or shown.
        if(config != null) {
            String layoutKey = "BILLING_" + viewID;
            TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, urlScheme, config);
            holder.setHostController(webController);
            holder.initControllers(getCurrentAccount(), layoutKey, config, (ArrayList) null);

            webController.setParams(holder);
            // The URL is loaded before the controller is presented under the "BILLING_" layout
            // key.
            webController.loadUrl(urlParam);

            presentSubview(layoutKey, webController);
        }
    }

    /**
     * Parses an action URL raised inside a billing page and forwards it to the mode host:
     * assist-trade pages open a trade window, consent requests open online signing, and other
     * commands are ignored.
     */
    @Override
    public void onBillingAction(String viewID, String urlParam) {

        String tsid = getCurrentAccount().getTSID();
        QueryConfig config = BillingConfigManager.getInstance().getConfigMap(tsid).get(viewID);

        UrlCommand cmd = UrlParser.parseUrl(urlParam);

        switch (cmd.mCmdID)
        {
            // The order-only trade page takes its command URL from the "page" argument and its
            // title from the view's config, so config must exist for this command.
            case OPEN_ASSIST_TRADEPAGE:
                TradeParams tradeParams = new TradeParams();
                tradeParams.mTradeMode = TradeParams.TradeMode.Place;
                tradeParams.mCmdUrl = cmd.mArgs.get("page");
                String supportTradeType = cmd.mArgs.get("supporttype");
                // supporttype is applied only when present and accepted by
                // TradeUtil.isPositiveNumber; otherwise mSupportTradeType keeps its TradeParams
                // default.
                if(supportTradeType != null && TradeUtil.isPositiveNumber(supportTradeType))
                    tradeParams.mSupportTradeType = Integer.valueOf(supportTradeType);
                tradeParams.mIsTradeOrderOnly = true;
                tradeParams.mBillingTitleStr = config.mBillingTitleStr;
                mModeHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, tradeParams);
                break;
            // The signing window gets the current account plus the full argument map of the
            // command.
            case SIGN_CONSENT:
                HashMap<String, Object> extData = new HashMap<>();
                extData.put("ACTIVE_ACCOUNT", getCurrentAccount());
                extData.put("PARAM_SUPPORT_ACCOUNT_TYPE", cmd.mArgs);
                mModeHost.onModeWindowNotify(this, ModeAction.PopupOnlineSigningWindow, null, extData);
                break;
            default:
                break;
        }
    }

    /**
     * With the new UI, builds a space-separated condition line from the last-modify time and the
     * xqId and xqIds display values; without a filter helper it returns "", and with the old UI
     * the base class builds the text.
     */
    @Override
    public String getQueryConditionText(QueryConfig config, BillingFilterControllerBase filterHelper) {
        if ( AppConfig.mEnableNewTradeQueryUI ) {
            // 第二版交易頁面新UI 使用新條件字表示, 以空白分隔
            if (filterHelper != null) {
                String viewId = config.mViewID;

                switch (viewId) {
                    case "BILLING_1020":
                        break;

                    case "BILLING_2011":
                        break;
                }

                StringBuilder conditionTextBuilder = new StringBuilder();

                // The builder is freshly created, so the check always passes and the last-modify
                // time always leads the line, with newlines flattened to spaces.
                if (conditionTextBuilder.toString().isEmpty()) {
                    // before the report's first answer there is no attribute row yet
                    String lastDataTime = emptyIfNull(getModelDataProvider(config).getValue(
                            config.mViewID,
                            BillingColumnType.GENERAL_ATTR,
                            "lastModifyTime")).replaceAll("\n", " ");

                    conditionTextBuilder.insert(0, lastDataTime);
                }

                // A space is added only when text already exists; e.g. an empty time and xqId
                // "ABC" give "ABC", while time "a\nb" gives "a b ABC".
                String queryCondition = filterHelper.getDisplayValue("xqId");

                if (!DjHelper.isNullOrEmpty(queryCondition)) {
                    if (!DjHelper.isNullOrEmpty(conditionTextBuilder.toString()))
                        conditionTextBuilder.append(" ");
                    conditionTextBuilder.append(queryCondition);
                }

                queryCondition = filterHelper.getDisplayValue("xqIds");

                if (!DjHelper.isNullOrEmpty(queryCondition)) {
                    if (!DjHelper.isNullOrEmpty(conditionTextBuilder.toString()))
                        conditionTextBuilder.append(" ");
                    conditionTextBuilder.append(queryCondition);
                }

                return conditionTextBuilder.toString();
            }
            return "";
        }

        return super.getQueryConditionText(config, filterHelper);
    }

    /**
     * Builds a detail page for the three detail view ids and returns null for any other id; the
     * caller's config is cloned so the detail's view id and disabled swipe refresh stay local.
     */
    public View createDetailView(
            String viewId,
            QueryConfig config,
            int selectedRow,
            BillingFilterControllerBase filterHelper,
            BillingPageView pageView) {

        // copy config
        QueryConfig cloneQueryConfig = new QueryConfig(config);
        cloneQueryConfig.mViewID = viewId;
        cloneQueryConfig.mEnableSwipeRefresh = false;

        // The inflated layout's root must be a BillingListView2 or the cast fails; for unsupported
        // ids it is inflated and then discarded.
        BillingListView2 listView = (BillingListView2) LayoutInflater.from(mContext)
                .inflate(AppResources.LayoutRes.layout_daq_billing_listview, null);

        TradeBillingControllerHolder holder =null;
        View detailView = null;
        switch (viewId) {
            case "BILLING_1020_Detail":
            case "BILLING_1021_Detail":
            case "BILLING_1065_Detail":
                TradeBillingNativeController2 controller = new TradeBillingNativeController2(mContext);
                holder = new TradeBillingControllerHolder(mContext, cloneQueryConfig);
                // Order matters: the footer is set up from the filter helper first, then the
                // detail layout controller is attached, and only then are the holder's controllers
                // initialised and handed to the native controller.
                holder.initFooterOnly(getCurrentAccount(), viewId, cloneQueryConfig, filterHelper);
                // The detail controller gets the selected row and filter helper, and is updated
                // with the current account before the holder uses it.
                BillingViewListener layoutController =
                        new BillingDetailController(
                                viewId,
                                new BillingQuoteConfig(mContext, cloneQueryConfig, listView, controller),
                                selectedRow, filterHelper);
                ((BillingDetailController) layoutController).updateData(getCurrentAccount());
                holder.setTradeBillingViewController(layoutController);
                holder.initControllers(getCurrentAccount(), viewId,  cloneQueryConfig, (ArrayList) null);
                controller.setParams(holder);
                // Data is loaded and the controller started before the trade-order account is set,
                // so the view is fully built when returned.
                controller.loadData();
                controller.onStart();
                controller.setTradeOrderActiveAccount(getCurrentAccount()); // 設定下單用的ID.
                detailView = controller;
                break;
            default:
                return null;
        }
        return detailView;
    }


    /**
     * Builds either a help view (ids ending in "_Help") or a footer view (the root id plus
     * "_Footer" with attribute items); anything else returns null.
     */
    @Override
    public View createView(
            String viewId,
            QueryConfig config,
            BillingFilterControllerBase filterHelper,
            BillingPageView pageView) {

        // copy config
        QueryConfig cloneQueryConfig = new QueryConfig(config);
        cloneQueryConfig.mEnableSwipeRefresh = false;

        if(viewId.endsWith("_Help")){

            // The help page keeps the original root view id for its footer and controllers, while
            // only the cloned config carries the help id.
            String rootViewId = config.mViewID;
            cloneQueryConfig.mViewID = viewId;
            TradeBillingNativeController2 controller = new TradeBillingNativeController2(mContext);
            TradeBillingControllerHolder holder = new TradeBillingControllerHolder(mContext, cloneQueryConfig);
            // The footer is initialised from the caller's original config, not the clone, unlike
            // createDetailView.
            holder.initFooterOnly(getCurrentAccount(), rootViewId, config, filterHelper);
            BillingHelpView helpView = new BillingHelpView(mContext, rootViewId, cloneQueryConfig, filterHelper, controller);
            helpView.setSelectedAccount(getCurrentAccount());
            holder.setTradeBillingViewController(helpView);
            holder.initControllers(getCurrentAccount(), rootViewId,  cloneQueryConfig, (ArrayList) null);
            controller.setParams(holder);
            controller.loadData();
            controller.onStart();
            controller.setTradeOrderActiveAccount(getCurrentAccount()); // 設定下單用的ID.
            return controller;
        }

        // 以getAttrItems判斷是否有footer顯示，Config->attrUI->item
        String footerViewId = cloneQueryConfig.mViewID + "_Footer";
        // Attribute items for the config's TSID decide whether a footer exists at all; a null or
        // empty array means no footer even for a matching id.
        ItemList[] itemList = cloneQueryConfig.mAttrItem.getAttrs(cloneQueryConfig.mTSID);
        if (viewId.equals(footerViewId) && itemList != null && itemList.length > 0) {

            TradeSystem ts = TradeSystem.fromId(config.mTSID);
            // Only PSCAP's BILLING_1061 footer uses the vertical layout; every other system or
            // footer id falls through to the horizontal footer below.
            switch (ts) {
                case PSCAP:
                    if (footerViewId.equals("BILLING_1061_Footer")) {
                        TradeBillingFooterVerticalView billingFooterView = new TradeBillingFooterVerticalView(mContext);
                        billingFooterView.bindModel(cloneQueryConfig, filterHelper);
                        return billingFooterView;
                    }
                    break;
                default:
                    break;
            }

            TradeBillingFooterView billingFooterView =
                    new TradeBillingFooterView(mContext);
            billingFooterView.bindModel(cloneQueryConfig, filterHelper);
            return billingFooterView;
        }

        return null;

    }


    /**
     * Builds and presents a detail view only when the model does not report viewId as the top
     * billing view; presentView receives null when the id is not a detail id.
     */
    @Override
    public void refreshView(Object sender, String viewId, QueryConfig config, int selectedRow, BillingFilterControllerBase filterHelper, BillingPageView pageView) {
        if (isNotSupported(viewId)) {
            presentView(this, viewId, createDetailView(viewId, config, selectedRow, filterHelper, pageView));
        }
    }

    /**
     * Same gate as refreshView; help views open as a dialog on behalf of sender, while all others,
     * including a null result, go to presentView.
     */
    @Override
    public void updateView(Object sender, String viewId, QueryConfig config, BillingFilterControllerBase filterHelper, BillingPageView pageView) {
        if (isNotSupported(viewId)) {
            View view = createView(viewId, config, filterHelper, pageView);

            if (viewId.endsWith("_Help"))
                showDialogView(sender, viewId, view);
            else {
                presentView(this, viewId, view);
            }
        }
    }

    /**
     * True whenever the model does not report viewId as its top billing view; refreshView and
     * updateView act only in that case.
     */
    protected boolean isNotSupported(String viewId) {
        return !(getBillingModel().isTopBillingView(viewId));
    }


    /**
     * Shows the data view by removing whatever view sender presented on top of it; viewId is not
     * used.
     */
    @Override
    public void showDataView(Object sender, String viewId) {
        removeView(sender);
    }

    /**
     * Closes the top billing view or, with none open, just sends a NAV_BACK command to the mode
     * host.
     */
    @Override
    public void goBack(String viewId) {
        if(mCurBillingViewList != null && !mCurBillingViewList.isEmpty())
        {
            UrlScheme urlScheme = mCurBillingViewList.peek().getDJUrlScheme();

            // HTTP and HTTPS pages are not paused here; every other scheme, including app-internal
            // ones, is paused before closing.
            if(urlScheme != UrlScheme.HTTPS && urlScheme != UrlScheme.HTTP)
                mCurBillingViewList.peek().onPause();

            // The helper comes from the config manager and is cast to BillingModeBase, so it may
            // be a different instance from this controller.
            BillingModeBase billingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();

            // When opened from outside for the full page, the whole billing page container is
            // removed instead of stepping back one view.
            if(mIsFromLauncher && !mIsBillingDetailOnly)
            {
                billingHelper.closeCurrentView();

                final Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        //移除對帳單或其他 pagecontainer
                        PageContainerHolder.getPageContainerStack().removeByPageId(AppResources.IdRes.id_billing_page_container);
                    }
                };
                // Removal runs on the main thread 500 ms later rather than at once, after
                // closeCurrentView has run.
                MainThread.postDelayed(action, 500L);
            }
            else
            {
                // Inside the app, back navigation is sent first, then the top view is closed and
                // the root view gets the current account for ordering; mBillingCategoryView must
                // already exist here.
                List<CommandId> parameters = new ArrayList<>();
                parameters.add(CommandId.NAV_BACK);
                mModeHost.onModeWindowNotify(this, ModeAction.CommandID, parameters, null);

                billingHelper.closeView(mCurBillingViewList.peek());

                mBillingCategoryView.setTradeOrderActiveAccount(getCurrentAccount()); // 設定下單用的ID.
            }
            mIsShowItemView = false;
        }
        else
        {
            List<CommandId> parameters = new ArrayList<>();
            parameters.add(CommandId.NAV_BACK);
            mModeHost.onModeWindowNotify(this, ModeAction.CommandID, parameters, null);
        }
    }


    /**
     * Recomputes the network-failure flag from the spot status and pushes it only to the top open
     * view; views underneath keep their old value.
     */
    @Override
    public void onStatusChange(
            Object sender,
            String tabTitleID,
            SpotStatus status,
            ConnectionInfo info) {
        mIsNetFail = SpotStatus.isConnectedState(status) == false;

        if(mCurBillingViewList != null && !mCurBillingViewList.isEmpty())
            mCurBillingViewList.peek().setNetworkStatus(mIsNetFail);
    }

    /**
     * Destroys the root view and every open view, then clears the subview cache, data providers,
     * field factory and the shared model state, so the next open rebuilds everything from scratch.
     */
    @Override
    public void refreshBillingState() {
        if(mBillingCategoryView != null) {
            mBillingCategoryView.onDestroy2();
            mBillingCategoryView = null;
        }

        if(mCurBillingViewList != null) {
            for (TradeBillingViewControllerBase controller : mCurBillingViewList) {
                controller.onDestroy2();
            }
            mCurBillingViewList.clear();
        }

        if(mBillingSubviewMap != null)
            mBillingSubviewMap.clear();

        if(mModelDataProvider != null)
            mModelDataProvider.clear();

        if(mModelFieldFactory != null)
            mModelFieldFactory.clear();

        getBillingModel().clearAllBillingState();
    }

    /**
     * True when the first filter group has more than one filter or the config forces a combo box,
     * e.g. one filter with mFilterShowComboBox set still returns true.
     */
    public boolean hasMultipleFilters(String viewId, QueryConfig config)
    {
        FilterGroup filterGroup = config.getFilter(0);

        if(filterGroup.getFilterMap().size() > 1 || config.mFilterShowComboBox)
        {
            return true;
        }

        return false;
    }


    /**
     * Always false for every view and config in this app.
     */
    public boolean canOpenTrade(String viewId, QueryConfig config)
    {
        return false;
    }

    /**
     * True when the first filter group has custom filters or the first extend-function list is
     * non-empty.
     */
    public boolean hasExtendItems(String viewID, QueryConfig config)
    {
        boolean hasExtend = !config.getFilter(0).getCustomFilterMap().isEmpty();

        // Any exception while reading mExtendFuncList, such as a missing list or no first entry,
        // leaves the result based on custom filters alone.
        try{
            hasExtend |= !config.mExtendFuncList.get(0).isEmpty();
        }catch (Exception e)
        {
            // do nothing
        }

        return hasExtend;
    }

    /**
     * Every view is always reported as needing a refresh.
     */
    @Override
    public boolean needsRefresh(String viewId) {
        return true;
    }

    /**
     * Trading is reported enabled for every view id.
     */
    @Override
    public boolean isTradeEnabled(String viewId) {
        return true;
    }

    /**
     * Returns an empty body for every view; the request parameters here go through buildRequestUrl
     * instead.
     */
    @Override
    public String buildRequestBody(String dbSchemaTsid,
                                     String viewId,
                                     String accID,
                                     int curRow,
                                     HashMap<String, String> filterConfig,
                                     HashMap<String, String> userParams) {
        return "";
    }

    /**
     * Every error is logged, including an empty one, but a warning toast is shown only for
     * non-empty text.
     */
    @Override
    public void onNotify(String error) {
        logger.warn("billing request error: {}", error);
        if (!DjHelper.isNullOrEmpty(error)) {
            ToastHelper.showWarning(mContext, error);
        }
    }

    /**
     * Maps the controller's view id to its page id for the user log; a null controller becomes ""
     * and, like any id not listed, only logs a warning.
     */
    public void logPageView(TradeBillingViewControllerBase controller){
        String curView = controller != null ? controller.getViewID() : "";
        switch (curView) {
            case "BILLING_1060":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1060.getValue());
                break;
            case "BILLING_1061":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1061.getValue());
                break;
            case "BILLING_1011":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1011.getValue());
                break;
            case "BILLING_1020":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1020.getValue());
                break;
            case "BILLING_1065":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1065.getValue());
                break;
            case "BILLING_1021":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1021.getValue());
                break;
            case "BILLING_1067":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_1067.getValue());
                break;
            case "BILLING_2011":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_2011.getValue());
                break;
            case "BILLING_2060":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_2060.getValue());
                break;
            case "BILLING_2050":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_2050.getValue());
                break;
            case "BILLING_2061":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_2061.getValue());
                break;
            case "BILLING_2067":
                UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_BILLING_MODEL_2067.getValue());
                break;
            // Detail, help and footer ids are not listed, so opening them lands here.
            default:
                logger.warn("not support this billing view: {}", curView);
                break;
        }
    }

    /**
     * Null-safe text used by the parameter builders and the condition line so missing values
     * become "" rather than "null" or an exception.
     */
    protected String emptyIfNull(String value) {
        return value == null ? "" : value;
    }



}
