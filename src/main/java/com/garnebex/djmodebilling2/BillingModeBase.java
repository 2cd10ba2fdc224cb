/*
 * Base class for a billing (report) mode, which shows query screens for the trading account
 * currently in use. Each screen is resolved in a fixed order: the current account's TSID selects
 * the broker in the trade cache, the account's type selects the billing account and its menu
 * items, and an item's URL scheme decides which abstract open method the subclass runs. Per-view
 * BillingDataProvider and BillingFieldFactory instances are cached under a "<TSID>_<viewID>" key
 * and reused. Open view controllers are kept on a stack that the present, dialog and close methods
 * push and pop, with the top entry treated as the current view. The button queries answer per-row
 * questions from tags set on the row's button view.
 */
package com.garnebex.djmodebilling2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.field.FieldDefinition;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.TradeButtonField;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.billing.BillingRequestHandler;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djmodebilling2.controller.BillingColumnType;
import com.garnebex.djmodebilling2.controller.BillingDataProvider;
import com.garnebex.djmodebilling2.controller.BillingFieldFactory;
import com.garnebex.djmodebilling2.controller.BillingFieldFactory2;
import com.garnebex.djmodebilling2.controller.BillingOrderController;
import com.garnebex.djmodebilling2.controller.BillingOrderHandler;
import com.garnebex.djmodebilling2.controller.BillingWindowController;
import com.garnebex.djmodebilling2.view.BillingPageView;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;
import com.garnebex.djmodebilling2.view.adapter.BillingInfoAdapter;
import com.garnebex.djmodebilling2.view.controller.TradeBillingFooterController;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;
import com.garnebex.djmodebilling2.view.view.BillingListView;
import com.garnebex.djmodebilling2.widget.TradeButtonField2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the current account, the root view, the BillingWindowController that does the
 * on-screen work, and the handlers that open a billing URL or action.
 */
abstract public class BillingModeBase  implements BillingRequestHandler, SpotConnectionManager.StatusChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(BillingModeBase.class);
    public static final String BILLING_CFG_PREFIX = "BILLING";

    protected final String FIELD_WIDTH_UNIT_STR = "國";
    protected final String PRICE_FIELD_CLASS_TYPE = "PriceItem";
    protected final String PRICECHANGE_FIELD_CLASS_TYPE = "PriceChangeItem";

    protected final int LISTVIEW_FIELD_WIDTH_EQUAL = 1;
    protected final int LISTVIEW_FIELD_WIDTH_WRAP = 2;

    /**
     * Set only by bindModeHost; the present and close methods pass it to openDefaultTradePage, so
     * bindModeHost must run before any of them.
     */
    protected ModeHost mModeHost;
    protected boolean mIsFromLauncher = false;
    protected boolean mIsBillingDetailOnly = false;
    /**
     * While true, getCurrentBillingView never returns null: with an empty stack it builds a fresh
     * root view instead.
     */
    protected boolean mIsModeCreated = true;

    protected HashMap<String, HashMap<String, String>> mBillingDetailParamMap = null;

    protected HashMap<String, HashMap<String, String>> mBillingCostParamMap = null;
    protected HashMap<String, HashMap<String, String>> mBillingCaleParamMap = null;

    protected HashMap<String, HashMap<String, String>> mBillingQueryAssetParamMap = null;
    protected HashMap<String, HashMap<String, String>> mBillingCaleAssetParamMap = null;

    protected HashMap<String, HashMap<String, String>> mBillingProfitParamMap = null;
    protected Map<String, TradeBillingViewControllerBase> mBillingSubviewMap = new HashMap<String, TradeBillingViewControllerBase>();

    protected HashMap<String, HashMap<String, String>> mBillingCostDetailParamMap = null;
    /**
     * Views in the order they were opened; the top entry is the current view, and each close or
     * dismiss pops exactly one entry.
     */
    protected Stack<TradeBillingViewControllerBase> mCurBillingViewList = new Stack<TradeBillingViewControllerBase>();

    /**
     * Providers are cached by "<TSID>_<viewID>", or by the bare view id when there is no current
     * account, so each view loads its model only once.
     */
    protected HashMap<String, BillingDataProvider> mModelDataProvider = new HashMap<String, BillingDataProvider>();
    /**
     * Uses the same key scheme as the provider cache; releaseModelFieldFactory removes entries by
     * that key.
     */
    protected HashMap<String, BillingFieldFactory> mModelFieldFactory = new HashMap<String, BillingFieldFactory>();

    protected TradeBillingViewControllerBase mBillingCategoryView;

    /**
     * initialize runs from this constructor, so an overriding initialize sees subclass fields
     * before their own initializers have run.
     */
    public BillingModeBase(AppConfig appConfig) {
        initialize(appConfig);
    }

    // 供子類別覆寫的初始化
    protected void initialize(AppConfig appConfig) {
    }


    /**
     * Returns the template unchanged when it is null or empty, when values is null, or when
     * splitting on "%" does not give exactly values.length pieces. Otherwise each "%" is replaced
     * in turn by the next non-null value; for example "%d%" with ["1","2"] splits into ["", "d"]
     * and becomes "1d2".
     */
    protected String fillPlaceholders(String template, String[] values) {
        if (DjHelper.isNullOrEmpty(template) || values == null) return template;

        // String.split drops trailing empty pieces, so a trailing "%" adds nothing to the count.
        String[] segments = template.split("%");
        if (segments.length != values.length) return template;

        String result = template;
        for (String value : values) {
            // A null value is skipped and leaves its "%" in place, so the next non-null value
            // fills that slot.
            if (value != null) {
                // replaceFirst reads its second argument as a regex replacement, so a "$" or "\"
                // inside a value is given special meaning.
                result = result.replaceFirst("%", value);
            }
        }
        return result;
    }

    /**
     * The root view built here gets the host but is not pushed onto the view stack.
     */
    public void bindModeHost(ModeHost host) {
        this.mModeHost = host;

        TradeBillingViewControllerBase rootView = this.createRootView();
        rootView.setModeHost(host);
    }

    public ModeHost getModeHost() {
        return this.mModeHost;
    }

    public void setModeCreated(boolean created) {
        this.mIsModeCreated = created;
    }

    // 顯示 Billing View
    public void showBillingView(String modeName, String accountType, EntryAgent agent) {
        // The account type string is used as the key into the current TSID's config map; a missing
        // key gives a null config, and the provider is then cached under "<TSID>_" plus the empty
        // view id.
        QueryConfig query = getAccountConfig(accountType);
        BillingDataProvider provider = getModelDataProvider(query);

        provider.bindEntryAgent(modeName, agent);
    }

    /**
     * 依交易參數開始交易模式
     */
    public abstract void startTradeMode(final TradeParams tradeParams);

    /**
     * 建立交易模式 - 從 URL 提供建構
     */
    public TradeParams buildTradeMode(final UrlCommand urlCommand) {
        // The mode code comes from the "billingmode" argument of the parsed URL command.
        String modeCode = urlCommand.mArgs.get("billingmode");
        String url = urlCommand.mUrl;

        return this.createBillingTradeMode(modeCode, url);
    }

    /**
     * Builds TradeParams for a detail-only billing screen. As a side effect it also opens the
     * matching menu item through the helper registered with BillingConfigManager.
     */
    protected TradeParams createBillingTradeMode(String modeCode, String url) {
        AccountType accType;
        // Any failure here falls back to Stock: a null code, an empty code (substring throws) or
        // an unknown first letter.
        try {
            accType = AccountType.fromString(modeCode.substring(0, 1));
        }
        catch (Exception e) {
            accType = AccountType.Stock;
        }

        BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount billingAccount = findBillingAccount();

        List<BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem> menuItems = getMenuItemList(billingAccount);

        BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem matchedItem = null;
        // The first menu item whose id contains the code wins, so with code "1000" an item
        // "BILLING_1000" matches, and so does any longer id that contains "1000".
        for (BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem item2 : menuItems) {
            if (item2.id.contains(modeCode)) {
                matchedItem = item2;
                break;
            }
        }

        // With no matching menu item, an item is built through the nested inner-class chain, with
        // id "BILLING" plus the code and the caller's URL.
        if (matchedItem == null) {
            matchedItem = (new BrokerList()).new Broker().new BillingConfig().new BillingMenuConfig().new BillingAccount().new BillingMenuItem();
            matchedItem.id = BILLING_CFG_PREFIX + modeCode;
            matchedItem.Url = url;
        }

        TradeParams result = new TradeParams();
        result.mTradeMode = TradeParams.TradeMode.Billing;
        result.mIsBillingDetailOnly = true;
        // All "BILLING" text is removed from the id, so "BILLING_1000" gives "_1000" while a built
        // id "BILLING1000" gives "1000".
        result.mBillingModeName = matchedItem.id.replaceAll(BILLING_CFG_PREFIX, "");

        // The registered helper may be a different instance from this one; when none is
        // registered, nothing is opened and only the params are returned.
        BillingModeBase billingModeBase = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        if (billingModeBase != null) {
            billingModeBase.openBilling(billingAccount, matchedItem, true);
        }
        return result;
    }

    /**
     * Returns null when the account has no TSID, the trade cache has no broker for it, the
     * broker's account list is null, or no entry matches.
     */
    public BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount findBillingAccount() {
        BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount billingAccount = null;

        TradeAccount account = getCurrentAccount();

        String TSID = account.getTSID();
        BrokerConfiguration brokerConfiguration = TradeDataManager.getInstance().getTradeCache();

        if (!DjHelper.isNullOrEmpty(TSID)) {
            BrokerList.Broker broker = brokerConfiguration.brokers.get(TSID);
            if (broker != null) {
                if (broker.billing.billingMenu.accountList != null) {
                    List<BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount> billingAccounts = broker.billing.billingMenu.accountList;
                    for (BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount billingAccount2 : billingAccounts) {
                        int billAccType = billingAccount2.type;
                        // A billing account matches when its numeric type equals the version code
                        // of the current account's type; the first match wins.
                        if (billAccType == account.getAccType().getVersionCode()) {
                            billingAccount = billingAccount2;
                            break;
                        }
                    }
                }
            }
        }

        return billingAccount;
    }

    // 以伴名查詢 billing config
    public QueryConfig getAccountConfig(String accountType) {
        HashMap<String, QueryConfig> accConfigMap = null;
        TradeAccount tradeAccount = getCurrentAccount();

        // With no current account, the empty TSID is used for the lookup.
        String tsid = (tradeAccount == null ? "" : tradeAccount.getTSID());

        BillingConfigManager billingConfigManager = BillingConfigManager.getInstance();
        accConfigMap = billingConfigManager.getConfigMap(tsid);

        QueryConfig accConfig = null;
        // Both a missing map for the TSID and a missing entry for the type give null.
        if (accConfigMap != null) {
            accConfig = accConfigMap.get(accountType);
        }
        return accConfig;
    }

    // 將 billingAccount 的 MenuItem 取出為 List
    public List<BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem> getMenuItemList(BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount billingAccount) {
        // Always returns a new list, empty when the account or its menu list is null, so callers
        // can loop over it without null checks.
        List<BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem> billingMenuItems = new ArrayList<BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem>();
        if (billingAccount != null && billingAccount.menuItemList != null) {
            billingMenuItems.addAll(billingAccount.menuItemList);
        }
        return billingMenuItems;
    }

    // 將產生的 View 放入 Stack
    public void addBillingView(TradeBillingViewControllerBase view) {
        // contains uses equals, so the same controller is never pushed twice.
        if (!this.mCurBillingViewList.contains(view)) {
            this.mCurBillingViewList.add(view);
        }
    }

    public void clearBillingViews() {
        // Each view's onDestroy2 runs before the stack is emptied.
        for (TradeBillingViewControllerBase billingView : this.mCurBillingViewList) {
            billingView.onDestroy2();
        }
        if (this.mCurBillingViewList != null) {
            this.mCurBillingViewList.clear();
        }
    }

    public TradeBillingViewControllerBase getCurrentBillingView() {
        // The root view built here is returned without being pushed, so each call with an empty
        // stack builds a new one.
        if (this.mIsModeCreated) {
            if (this.mCurBillingViewList == null || this.mCurBillingViewList.isEmpty()) {
                return this.createRootView();
            }
        }

        // Reached only when mode creation is off; an empty stack then gives null.
        if (this.mCurBillingViewList == null || this.mCurBillingViewList.isEmpty()) {
            return null;
        }
        return this.mCurBillingViewList.peek();
    }

    abstract public TradeBillingViewControllerBase createRootView();

    public int getBillingViewCount() {
        return this.mCurBillingViewList.size();
    }

    // 開啟報表 view
    public void openBilling(BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount billingAccount, final BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem billingItem, boolean isProfitOnly) {
        // This flag is recorded before any check, so it is updated even when billingItem is null.
        this.mIsFromLauncher = isProfitOnly;

        if (billingItem != null) {
            UrlScheme urlScheme = UrlParser.parseUrl(billingItem.Url).mScheme;

            String itemId = billingItem.id;
            // This one menu id is remapped to the numeric view id "2052" before the prefix is
            // stripped.
            if (itemId.equalsIgnoreCase("BILLING_WITHDRAWING")) { // 出金查詢
                itemId = "2052";
            }

            // "BILLING_1000" becomes "_1000" and then "1000"; an id without the prefix, such as
            // "2052", stays as it is.
            String viewID = itemId.replace("BILLING", "").replaceFirst("_", "");

            TradeAccount account = this.getCurrentAccount();
            if (account != null) {
                String TSID = account.getTSID();

                HashMap<String, QueryConfig> modelConfigMap = BillingConfigManager.getInstance().getConfigMap(TSID);
                QueryConfig modelConfig = modelConfigMap.get(viewID);

                String strBillingTitle = "";
                if (modelConfig != null) {
                    strBillingTitle = modelConfig.mBillingTitleStr;
                }

                // Web URLs go to openBillingUrlWithParam along with the full URL. Other schemes
                // use Url2 as an action when it is present, and otherwise openBillingUrl.
                if (urlScheme == UrlScheme.HTTP || urlScheme == UrlScheme.HTTPS) {
                    this.openBillingUrlWithParam(viewID, urlScheme, AccountType.fromValue(billingAccount.type), billingItem.Url);
                } else {
                    if (!DjHelper.isNullOrEmpty(billingItem.Url2)) {
                        onBillingAction(viewID, billingItem.Url2);
                    }
                    else {
                        this.openBillingUrl(viewID, urlScheme, AccountType.fromValue(billingAccount.type));
                    }
                }
            } else {
                // With no current account, nothing opens and only an error is logged.
                logger.error("account is null, will not show billingView");
            }
        }
    }

    /**
     * 取得第一個有效帳號
     */
    public TradeAccount findDefaultAccount() {
        // Returns the first account of the first active user that has a non-empty account list, or
        // null.
        AccountService acctService = AccountService.getInstance();

        TradeAccount result = null;
        // Users whose account list is null or empty are skipped, and the search moves on to the
        // next user.
        for (UserAccountData userAcct : acctService.getActiveAccounts()) {
            ArrayList<TradeAccount> tAccounts = userAcct.getAccounts();
            if (tAccounts == null) {
                continue;
            }
            if (tAccounts.size() > 0) {
                return tAccounts.get(0);
            }
        }
        return result;
    }

    public TradeAccount findAccountByType(AccountType accType) {
        // Walks the TSIDs in the order the trade manager lists them and returns the first account
        // of the given type; TSIDs without a provider are skipped.
        TradeManagerService tradeManagerService = DataAgentFactory.getTradeManager((Object) null);

        TradeAccount result = null;
        for (String tSID : tradeManagerService.getTSIDList()) {
            DataProvider provider = tradeManagerService.getTradeSvc(tSID);
            if (provider == null) {
                continue;
            }
            ArrayList<TradeAccount> accounts = provider.getAccountQuery().getGroupsByType(accType);
            if (accounts == null) {
                continue;
            }
            if (accounts.size() > 0) {
                return accounts.get(0);
            }
        }
        return result;
    }

    public abstract void onAccountChanged(TradeAccount account);

    // 開啟另一個報表
    public abstract void openBillingUrl(String accType, UrlScheme urlScheme, AccountType accountType);

    public abstract void openBillingUrlWithParam(String accType, UrlScheme urlScheme, AccountType accountType, String strUrl);

    public abstract void onBillingAction(String actionUrl, String param);

    // 返回上一頁
    public abstract void goBack(String viewId);

    /**
     * The schema lookup uses the empty TSID when there is no current account.
     */
    public TradeFieldSchema getPriceCache() {
        TradeAccount account = this.getCurrentAccount();

        String tsid = (account == null ? "" : account.getTSID());

        return TradeFieldSchemaManager.getInstance().getSchemaFor(tsid);
    }

    public String buildFilterString(QueryConfig config, BillingFilterControllerBase controllerBase) {
        String retString = "";

        BrokerConfiguration brokerConfiguration = TradeDataManager.getInstance().getTradeCache();
        // Returns "" when the trade cache or its broker map is missing, or when no broker exists
        // for the current TSID.
        if (brokerConfiguration == null || brokerConfiguration.brokers == null) {
            return retString;
        }

        TradeAccount account = this.getCurrentAccount();

        String tsid = account.getTSID();
        BrokerList.Broker broker = brokerConfiguration.brokers.get(tsid);
        if (broker == null) {
            return retString;
        }

        // The filter keys are joined with commas; an empty key set falls back to "kind", and the
        // value list is then empty.
        String s = TextUtils.join(",", controllerBase.getFilterTypeConfig().keySet());

        if (DjHelper.isNullOrEmpty(s)) {
            s = "kind";
        }

        StringBuilder valueBuilder = new StringBuilder();
        // The values are built by walking keySet again in the same way, so they line up with the
        // keys by position as long as getFilterTypeConfig returns the same unchanged map. A null
        // value leaves an empty slot, so {kind→"1", date→null} gives values "1," in the map's key
        // order.
        for (String key : controllerBase.getFilterTypeConfig().keySet()) {
            if (valueBuilder.length() > 0) {
                valueBuilder.append(",");
            }
            String value = controllerBase.getFilterTypeConfig().get(key);
            if (value != null) {
                valueBuilder.append(value);
            }
        }

        // The broker builds the request parameter from the view id with "BILLING_" removed, the
        // key list and the value list.
        retString = broker.buildFilterParam(config.mViewID.replace("BILLING_", ""), s, valueBuilder.toString());
        return retString;
    }

    public abstract boolean isBillingEnabled(String accType);

    public abstract boolean isTradeEnabled(String accType);

    public abstract TradeBillingFooterController createModeController(final Context context, final String accType, final QueryConfig config);

    public BillingOrderHandler createTradeFieldModel(final QueryConfig config) {
        BillingOrderHandler orderHandler = null;
        TradeSystem tradeSystem = TradeSystem.fromId(config.mTSID);

        // Only the TISC trade system gets BillingOrderController; every other system gets the
        // plain BillingOrderHandler.
        switch (tradeSystem) {
            case TISC: {
                orderHandler = new BillingOrderController(config);
                break;
            }
            default: {
                orderHandler = new BillingOrderHandler(config);
                break;
            }
        }

        return orderHandler;
    }

    abstract public TradeAccount getCurrentAccount();

    /**
     * Looks up the cached provider for this view, or creates one, loads its model and caches it.
     * Later calls for the same key return that same instance.
     */
    public BillingDataProvider getModelDataProvider(QueryConfig config) {
        BillingDataProvider modelDataProvider = null;

        TradeAccount account = this.getCurrentAccount();
        // With TSID "CTS" and view "1000" the key is "CTS_1000". With no account the key is the
        // bare view id, or "" when config is also null.
        String viewKey = (account == null ? (config == null ? "" : config.mViewID) : account.getTSID() + '_' + config.mViewID);

        modelDataProvider = mModelDataProvider.get(viewKey);
        if (modelDataProvider == null) {
            modelDataProvider = new BillingDataProvider();
            // A provider made for a null config is cached without loading any model.
            if (config != null)
            {
                if (config.mQuoteRef)
                {
                    // The third loadModel argument follows the config's mQuoteRef flag; the first
                    // two arguments are the same in both branches.
                    modelDataProvider.loadModel(config.mModelName , true , true);
                }
                else
                {
                    modelDataProvider.loadModel(config.mModelName, true, false);
                }
            }
            mModelDataProvider.put(viewKey , modelDataProvider);
        }

        return modelDataProvider;
    }

    /**
     * The sub view a tap on a row opens: "<viewID>_Detail" when the row's "canDetail" value is
     * positive, else "" (nowhere to go).
     */
    public String getTargetViewName(QueryConfig config, BillingColumnType columnType, View listcell, View trunk, View button, int row, int column) {
        if (config == null) {
            return "";
        }
        BillingDataProvider modelDataProvider = getModelDataProvider(config);
        if (modelDataProvider.getInt(config.mViewID, columnType, "canDetail", row) > 0) {
            return config.mViewID + "_Detail";
        }
        return "";
    }

    /**
     * Drops the cached field factory of the view, so the next getModelFieldFactory builds it anew
     * (after its title table was reloaded).
     */
    public void releaseModelFieldFactory(QueryConfig config) {
        TradeAccount account = this.getCurrentAccount();
        // This key must be built exactly as in getModelFieldFactory, or the remove misses the
        // cached entry.
        String viewKey = (account == null ? config.mViewID : account.getTSID() + '_' + config.mViewID);
        mModelFieldFactory.remove(viewKey);
    }

    public BillingFieldFactory getModelFieldFactory(QueryConfig config) {
        BillingFieldFactory fieldFactory = null;

        TradeAccount account = this.getCurrentAccount();

        String tsid = (account == null ? "" : account.getTSID());
        String viewKey = (account == null ? config.mViewID : account.getTSID() + '_' + config.mViewID);

        fieldFactory = mModelFieldFactory.get(viewKey);
        if (fieldFactory == null) {
            // The "CTS" trade system gets BillingFieldFactory2; any other TSID, including the
            // empty one used when there is no account, gets BillingFieldFactory.
            switch (tsid)
            {
                case "CTS" :
                    fieldFactory = new BillingFieldFactory2();
                    break;

                default :
                    fieldFactory = new BillingFieldFactory();
                    break;
            }
            mModelFieldFactory.put(viewKey, fieldFactory);
        }

        return fieldFactory;
    }

    abstract public BillingWindowController getBillingModel();

    public abstract void refreshBillingState();

    @Override
    public DetailsResult createSpotAgent(final TradeSchemaHelper schemaHelper, final String data) {
        return new DetailsResult(schemaHelper, data);
    }

    public boolean canShowDetailButton(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        boolean canShow = false;

        // A null button gives false without touching the data provider.
        if (button != null) {
            Object detailButtonField = button.getTag(R.id.id_billing_detail_trade_button_field);
            // The detail tag must hold one of the two trade button field types; any other tagged
            // object counts as no button.
            if (detailButtonField != null && (detailButtonField instanceof TradeButtonField || detailButtonField instanceof TradeButtonField2)) {
                QueryConfig queryConfig = getAccountConfig(accType);
                BillingDataProvider modelDataProvider = getModelDataProvider(queryConfig);

                // Unlike getTargetViewName, the data key here is the cell type, and the provider
                // is the one cached for the config of accType.
                int canDetail = modelDataProvider.getInt(cellType, columnType, "canDetail", row);
                if (canDetail > 0) {
                    canShow = true;
                }
            }
        }

        return canShow;
    }

    public boolean canShowChangeButton(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        return false;
    }

    public boolean canShowModifyButton(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        return false;
    }

    public boolean hasAdjustButton(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        // The adjust button counts as present when its tag is set to anything non-null.
        return (button == null ? false : button.getTag(R.id.id_billing_adjust_trade_button_field) != null);
    }

    public Field getOrderTradeButtonField(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        if (button != null) {
            // The tag is cast directly, so it must hold a Field or null; null comes back when the
            // button was never tagged.
            Object fieldObj = button.getTag(R.id.id_billing_order_trade_button_field);
            return (Field) fieldObj;
        }

        return null;
    }

    public Field getMarginLongTradeButtonField(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        if (button != null) {
            Object fieldObj = button.getTag(R.id.id_billing_margin_long_trade_button_field);
            return (Field) fieldObj;
        }

        return null;
    }

    public Field getMarginShortTradeButtonField(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        if (button != null) {
            Object fieldObj = button.getTag(R.id.id_billing_margin_short_trade_button_field);
            return (Field) fieldObj;
        }

        return null;
    }

    public Field getSymbolMenuPopupField(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        if (button != null) {
            Object fieldObj = button.getTag(R.id.id_billing_symbol_menu_popup_field);
            return (Field) fieldObj;
        }

        return null;
    }

    public Field getCustomTradeButtonField(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        return null;
    }

    /**
     * The base always answers with the wrap mode; subclasses can override this per account type.
     */
    public int getFieldWidthMode(String accType) {
        return LISTVIEW_FIELD_WIDTH_WRAP;
    }

    public boolean canShowKeyboardButton(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        return false;
    }

    public boolean canShowFullButton(String cellType, BillingColumnType columnType, String accType, View listcell, View trunk, View button, int row) {
        return false;
    }

    /**
     * 計算 field 顯示寬度
     */
    public int measureTextWidth(final FieldDefinition fieldDefinition, int mTextSize, int fieldWidthAlgo) {
        // Outside wrap mode the result is a character count rather than pixels: the sample
        // string's length plus one, so "0000/00/00" gives 11.
        if (fieldWidthAlgo != LISTVIEW_FIELD_WIDTH_WRAP) {
            return fieldDefinition.getWidth(-1).length() + 1;
        }

        String testString = fieldDefinition.getWidth(-1);
        // This date-shaped sample is replaced by a localized resource string before it is
        // measured.
        if (testString.equals("0000/00/00")) {
            testString = FullScreenHelper.getActivity().getResources().getString(R.string.estWidthText_Text_5);
        }

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(mTextSize);

        // The widths are measured in pixels at the given text size and cut to int; the field is
        // made wide enough for both the sample value and its localized display label.
        int ret1 = (int) textPaint.measureText(testString);
        int ret2 = (int) textPaint.measureText(fieldDefinition.getDisplay(AppContextHolder.getAppBuildInfo().getLocale().toString()));

        ret1 = Math.max(ret1, ret2);

        return ret1;

    }

    public abstract BillingFilterControllerBase createController(final Context context, final String accType, final QueryConfig config);

    abstract public View createView(final String accType, final QueryConfig config, final BillingFilterControllerBase controllerBase, final BillingPageView pageView);

    abstract public BillingInfoAdapter createListAdapter(final QueryConfig config, final BillingListView listView);

    abstract public BaseAdapter createBillingAdapter(final Context context, final QueryConfig config, final BillingFilterControllerBase controllerBase);

    abstract public void showDataView(Object billingContext, final String accType);

    public String getTitleText(String accType, QueryConfig config, BillingFilterControllerBase controllerBase) {

        // Expects at least one title key list with at least one key; the base ignores the account
        // type and the filter controller.
        String keyString = config.mTitleKeyList.get(0).get(0);

        return keyString;
    }

    public HashMap<String, String> getFilterConfig(QueryConfig config, BillingFilterControllerBase controllerBase) {

        return controllerBase.getFilterTypeConfig();
    }

    public String getQueryConditionText(QueryConfig config, BillingFilterControllerBase controllerBase) {
        String strQueryCondTextFmt = FullScreenHelper.getActivity().getResources().getString(R.string.string_billing_filter_cond_text_format);

        String queryCondition = controllerBase.getQueryCondition();

        String retString = "";
        // With an empty or null condition the result is "", otherwise the condition is put into
        // the localized format string.
        if (!DjHelper.isNullOrEmpty(queryCondition)) {
            retString = String.format(strQueryCondTextFmt, queryCondition);
        }
        return retString;
    }

    abstract public void refreshView(Object billingContext, final String accType, final QueryConfig config, final int currentOpenPos, final BillingFilterControllerBase controllerBase, final BillingPageView pageView);

    abstract public void updateView(Object billingContext, final String accType, final QueryConfig config, final BillingFilterControllerBase controllerBase, final BillingPageView pageView);

    abstract public boolean needsRefresh(final String accType);

    /**
     * The window controller is first reset to its default trade page, then shows the popup, and
     * the view is pushed last. The view must be a TradeBillingViewControllerBase or the cast
     * throws.
     */
    public void presentView(Object billingContext, final String key, final View viewToPresent) {
        getBillingModel().openDefaultTradePage(mModeHost);
        getBillingModel().showPopupFor(billingContext, key, viewToPresent);

        this.addBillingView((TradeBillingViewControllerBase) viewToPresent);
    }

    public void presentSubview(final String key, final View viewToPresent) {
        getBillingModel().openFullScreen(key, viewToPresent);

        this.addBillingView((TradeBillingViewControllerBase) viewToPresent);
    }

    /**
     * The top stack entry is popped whichever view was passed in; unlike the dialog dismiss path,
     * no onDestroy2 is called here.
     */
    public void closeView(final View registoredVIew) {
        getBillingModel().openDefaultTradePage(mModeHost);
        getBillingModel().closeFullScreen(registoredVIew);
        // This guard keeps an empty stack from throwing EmptyStackException on pop.
        if (!this.mCurBillingViewList.isEmpty()) {
            this.mCurBillingViewList.pop();
        }
    }

    public void closeCurrentView() {
        getBillingModel().openDefaultTradePage(mModeHost);
        getBillingModel().popBillingViewId();
        if (!this.mCurBillingViewList.isEmpty()) {
            this.mCurBillingViewList.pop();
        }
    }

    /**
     * Ends the full-screen popup for the context if one is open, then pops one stack entry when
     * the stack is not empty.
     */
    public void removeView(Object billingContext) {
        getBillingModel().openDefaultTradePage(mModeHost);
        getBillingModel().endFullScreenPopupIfOpen(billingContext);

        if (!this.mCurBillingViewList.isEmpty()) {
            this.mCurBillingViewList.pop();
        }
    }

    public void showDialogView(Object billingContext, final String key, final View AlertView) {
        // billingContext must be a View, because the dialog is sized from it.
        View parentView = (View) billingContext;
        ViewGroup.LayoutParams lyParams = new ViewGroup.LayoutParams(0, 0);

        // The dialog is 70% of the parent's width and 60% of its height, cut to int, so a 1000×800
        // parent gives 700×480.
        lyParams.width = (int) (parentView.getWidth() * 0.7);
        lyParams.height = (int) (parentView.getHeight() * 0.6);

        getBillingModel().showSubDialog((Object) this, key, AlertView, lyParams, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss, the view is destroyed and one stack entry is popped, but only when
                // the dialog's view is a billing view controller.
                if (AlertView instanceof TradeBillingViewControllerBase) {
                    ((TradeBillingViewControllerBase) AlertView).onDestroy2();
                    if (!mCurBillingViewList.isEmpty()) {
                        mCurBillingViewList.pop();
                    }
                }
            }
        });

        // The push happens after showSubDialog returns, and the cast throws for any other kind of
        // view.
        this.addBillingView((TradeBillingViewControllerBase) AlertView);
    }

    public void refreshModeData(Object billingContext) {
        // Only dismisses the topmost dialog for the context; the view stack is not changed here.
        getBillingModel().dismissTopDialog(billingContext);
    }

    public boolean isSupportedBillingCode(String accType) {

        // Exactly these six full codes, each with the "BILLING_" prefix, are supported; any other
        // string, including one without the prefix, gives false.
        switch (accType) {
            case "BILLING_1000":
            case "BILLING_1011":
            case "BILLING_2000":
            case "BILLING_2011":
            case "BILLING_3000":
            case "BILLING_3011":
                return true;

            default:
                return false;
        }
    }

}
