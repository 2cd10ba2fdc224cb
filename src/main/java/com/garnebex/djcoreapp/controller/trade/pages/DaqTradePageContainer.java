/*
 * Hosts the trading screen. It registers five trade pages under their TradeMode names, builds a
 * tab bar from them, and switches pages when tabs are clicked or pending trade orders arrive.
 * createContentView inflates the layout once, then runs initTabs and initTradeServices.
 * initTradeServices creates the shared symbol-data entries, registers EventBus listeners and
 * subscribes to match counts for every account. Match count callbacks feed refreshCount, which
 * updates the badge on the match tab. terminate undoes those registrations, and leaveTrade clears
 * the static symbol filter so the next dispatch returns to the Place page.
 */
package com.garnebex.djcoreapp.controller.trade.pages;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountGroup;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.TradePageContainer;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.callback.StateNotifier;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.checksymbol.TradeCheckSymbolEntry;
import com.garnebex.djcoretrade.dataagent.count.CountListener;
import com.garnebex.djcoretrade.dataagent.group.TradeSymbolGroupEntry;
import com.garnebex.djcoretrade.dataagent.search.TradeKeywordSearchEntry;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoreview.trade.Refreshable;
import com.garnebex.djcoreview.trade.Releasable;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionControlSymbolDataEntry;
import com.garnebex.djcoreview.widget.button.BadgeButton;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqTradePageContainer extends TradePageContainer
        implements EventBus.EventListener, TradeScreenHost, StateNotifier.StateListener,
        CountListener, StatusListener, Refreshable, ViewAttachListener, Releasable,
        DJTabBar.TabClickListener {
    private static final Logger logger = LoggerFactory.getLogger(DaqTradePageContainer.class);
    protected TradeManagerService mTradeManagerSvc;
    protected View mBackButton = null;
    protected FrameLayout mKeyboardLayout = null;
    protected FrameLayout mAutoSuggestionEdittextControlLayout = null;
    protected FrameLayout mFullScreenHolder = null;
    /**
     * Tab id that last queued a page. A second click on the same id opens that page's option menu
     * instead of queuing it again; leaveTrade clears it.
     */
    protected String mLastTabID = "";

    /**
     * Total unread match count over all accounts, as last read by refreshCount.
     */
    protected int mMatchCount = 0;
    /**
     * Written by setIgnoreMatchCount and by onStateChanged with its unlocked flag.
     */
    protected boolean mIngoreMatchCount = false;

    /**
     * When true, the next dispatchPendingTradeOrder shows the Place page, even if an order is
     * pending. leaveTrade sets it; showTradeMode and Billing orders in setPendingTradeOrder clear
     * it.
     */
    protected boolean mResetToPlace = false;
    protected boolean mInitFinished = false;
    protected ProductType mActiveTradeType;
    /**
     * Static filter shared by all instances; leaveTrade resets all three to null or empty.
     */
    public static ProductType gFilterTradeType = null;
    public static String gFilterSymbolId = "";
    public static String gFilterSymbolName = "";
    /**
     * Hidden in landscape and shown again in portrait by onModeWindowNotify.
     */
    protected ViewGroup mHeaderDock;


    protected DJTabBar mPageTabBar;
    private final ProductType INIT_TRADETYPE = ProductType.Stock;

    /**
     * Each page is stored under its TradeMode name, and that name is also the tab id used by
     * initTabs, onTabBarItemClick and showTradeMode. The Billing mode maps to the more-options
     * page.
     */
    @Override
    protected void initialize() {
        addCustomizedPage(TradeParams.TradeMode.Place.getName(), new PlaceTradePage(TradeParams.TradeMode.Place.getName()));
        addCustomizedPage(TradeParams.TradeMode.Order.getName(), new QueryOrderTradePage(TradeParams.TradeMode.Order.getName()));
        addCustomizedPage(TradeParams.TradeMode.Match.getName(), new QueryMatchTradePage(TradeParams.TradeMode.Match.getName()));
        addCustomizedPage(TradeParams.TradeMode.Holding.getName(), new HoldingTradePage(TradeParams.TradeMode.Holding.getName()));
        addCustomizedPage(TradeParams.TradeMode.Billing.getName(), new MoreTradePage(TradeParams.TradeMode.Billing.getName()));

        this.addCustomizedPageNameId(TradeParams.TradeMode.Place.getName(), AppResources.StringRes.string_trade_place);
        this.addCustomizedPageNameId(TradeParams.TradeMode.Order.getName(), AppResources.StringRes.string_trade_order_query);
        this.addCustomizedPageNameId(TradeParams.TradeMode.Match.getName(), AppResources.StringRes.string_trade_match_query);
        this.addCustomizedPageNameId(TradeParams.TradeMode.Holding.getName(), AppResources.StringRes.string_trade_holding_query);

        this.addCustomizedPageNameId(TradeParams.TradeMode.Billing.getName(), AppResources.StringRes.string_trade_more_options);
    }

    @Override
    protected PageBase getCustomizedPage(String modeDetail) {
        PageBase targetPage = super.getCustomizedPage(modeDetail);

        return targetPage;
    }

    /**
     * Pages come only from the customized page map, so this factory path logs an error and returns
     * null.
     */
    @Override
    protected PageBase createPage() {
        logger.error("should not be here");
        return null;
    }

    /**
     * Builds the view only while mViewDock is null. Later calls return the cached view without
     * rerunning tab or service setup, so listeners are registered once per view.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        if (mViewDock == null) {
            mViewDock = inflater.inflate(AppResources.LayoutRes.layout_daq_trade_page_container, container);
            mHeaderDock = (ViewGroup) mViewDock.findViewById(AppResources.IdRes.id_trade_header_dock);
            mPageTabBar = (DJTabBar) mViewDock.findViewById(AppResources.IdRes.id_trade_toolbar_page_button_holder);
            mPageTabBar.addTabClickListener(this);
            mBackButton = mViewDock.findViewById(AppResources.IdRes.id_trade_toolbar_back);

            // The first press closes the trade keyboard if it is open. Only a press with the
            // keyboard closed leaves trading, clearing state through leaveTrade before navigating
            // back.
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TradeKeyboardController.isKeyboardOpen()) {
                        TradeKeyboardController.closeKeyboard();
                    } else {
                        leaveTrade();
                        navigateBack();
                    }
                }
            });

            // Runs before initTradeServices so that the refreshCount at its end can find the match
            // tab on mPageTabBar.
            initTabs();

            initTradeServices();

            mInitFinished = true;
        }

        return mViewDock;
    }

    /**
     * Creates the symbol-data entries from the app's symbol data service, looks up the holder
     * layouts and registers listeners on EventBus. It then reads the badge cap from resources and
     * subscribes to and refreshes the match counts. unregisterListeners pairs each creation and
     * registration here with a release or unregister call.
     */
    private void initTradeServices() {
        TradeCheckSymbolEntry.getInstance(BaseApp.getInstance().getSymbolDataService());
        TradeSymbolGroupEntry.createInstance(BaseApp.getInstance().getSymbolDataService());

        AutoSuggestionControlSymbolDataEntry.createInstance(BaseApp.getInstance().getSymbolDataService());
        TradeKeywordSearchEntry.create(BaseApp.getInstance().getSymbolDataService());

        mFullScreenHolder = mViewDock.findViewById(AppResources.IdRes.id_trade_fullscreen_holder);

        mKeyboardLayout = mViewDock.findViewById(AppResources.IdRes.id_trade_keyboard_holder_layout);
        mAutoSuggestionEdittextControlLayout = mViewDock.findViewById(AppResources.IdRes.id_trade_autosuggestion_edittext_holder_layout);

        //Keyboard控制區的伸張全屏模式
        EventBus.register("TRADE_OPEN_FULLSCREEN", this);

        // Of the events this container registers for, onEvent acts only on
        // CALLBACK_SYMBOL_TO_TRADE_ORDER.
        EventBus.register("CALLBACK_OPEN_TRADE_PAGE", this);
        EventBus.register("CALLBACK_SYMBOL_TO_TRADE_ORDER", this);

        // These two holder layouts are registered as listeners themselves, not this container.
        // unregisterListeners must pass the same instances, so the fields are nulled only after
        // unregistering.
        EventBus.register("KeyboardControllerFrameLayout", mKeyboardLayout);
        EventBus.register("AutoSuggestionControllerFrameLayout", mAutoSuggestionEdittextControlLayout);

        EventBus.register("TRADE_OPEN_MANAGE_ACCOUNT", this);
        EventBus.register("change_to_trade_match_query", this);
        EventBus.register("TRADE_GET_ACTIVE_ACCOUNT", this);
        EventBus.register("TRADE_SYNC_ACCOUNT", this);

        // Must be read before refreshCount, which compares the count against this cap.
        mMaxUnreadMatchCount = getContext().getResources().getInteger(AppResources.IntegerRes.max_unread_matchcount);
        mMaxUnreadMatchCountDescription = getContext().getResources().getString(AppResources.StringRes.string_max_unread_match_count_description);

        //初始化各帳號的成交數量(委/成不存,只有成交需要)
        this.loadAccountCounts();
        this.refreshCount();
    }

    /**
     * Adds one tab per customized page, keyed by page name and titled through
     * getCustomizedPageName, in the map's key order. With the old query UI the item layout is set
     * before each tab: a down-arrow layout for Order and Holding, a badge layout for Match, and a
     * plain layout otherwise. refreshCount shows the badge only when the Match tab view is a
     * BadgeButton.
     */
    protected void initTabs() {
        for (String key : mCustomizedPageMap.keySet()) {
            if (!AppConfig.mEnableNewTradeQueryUI) {

                if (key.equals(TradeParams.TradeMode.Order.getName()) || key.equals(TradeParams.TradeMode.Holding.getName())) {
                    mPageTabBar.setTabItemLayoutID(AppResources.LayoutRes.layout_trade_mode_button_down_arrow);
                } else if (key.equals(TradeParams.TradeMode.Match.getName())) {
                    mPageTabBar.setTabItemLayoutID(AppResources.LayoutRes.layout_trade_mode_button_badge);
                } else {
                    mPageTabBar.setTabItemLayoutID(AppResources.LayoutRes.layout_trade_page_tab);
                }
            }
            mPageTabBar.setTabName(key, getCustomizedPageName(this.getContext(), key));
        }

        // The name-id map is cleared once tab titles are set. Later title changes go through
        // updateTabTitle.
        this.mCustomizedPageNameIDMap = null;
    }

    /**
     * 設定登入或切換券商時載入券商抬頭用的帳號與各別帳號的成交數量
     */
    protected void loadAccountCounts() {
        // Fetches the trade manager lazily and adds this container as account listener only once,
        // because this method also runs on every onAccountAdded.
        if (mTradeManagerSvc == null) {
            mTradeManagerSvc = DataAgentFactory.getTradeManager("");
            mTradeManagerSvc.addAccountChangeListener(this);
        }

        //重新加入成交檢查
        for (String brokerId : mTradeManagerSvc.getTSIDList()) {
            for (UserAccountData accountGroup : mTradeManagerSvc.getAccounts(brokerId)) {
                for (TradeAccount tradeAccount : accountGroup.getAccounts()) {
                    mTradeManagerSvc.getMatchCountApi().subscribe(this, brokerId, String.valueOf(tradeAccount.getAccKey()), com.garnebex.djcoretrade.data.order.ProductType.ALL);
                }
            }
        }
    }

    /**
     * A new account needs its own match count subscription before the badge total is recomputed.
     */
    @Override
    public void onAccountAdded(Object sender, String brokerId, String account) {
        loadAccountCounts();
        refreshCount();
    }

    @Override
    public void onAccountRemoved(Object sender, String brokerId, String account) {

    }

    /**
     * Any single account's change triggers a full recount. refreshCount reads the total over all
     * accounts, so the per-account arguments are not used.
     */
    @Override
    public void onCountChanged(String brokerId, String account, com.garnebex.djcoretrade.data.order.ProductType productType, int count) {
        refreshCount();
    }

    /**
     * Shows the unread match count of every account on the match tab's badge: above
     * mMaxUnreadMatchCount the overflow text, none at 0.
     */
    protected void refreshCount() {
        // Empty broker and account ids ask for the combined count.
        mMatchCount = mTradeManagerSvc.getMatchCountApi().countOf("", "", com.garnebex.djcoretrade.data.order.ProductType.ALL);
        View tab = mPageTabBar.getTabViewByName(TradeParams.TradeMode.Match.getName());
        // When the Match tab is missing or is not a BadgeButton, mMatchCount is still updated but
        // nothing is shown.
        if (!(tab instanceof BadgeButton)) {
            return;
        }
        TextView badge = ((BadgeButton) tab).getTopBadge();
        if (mMatchCount > 0) {
            // With a cap of 99, a count of 5 shows "5", 99 shows "99" and 150 shows the overflow
            // description.
            badge.setText(mMatchCount > mMaxUnreadMatchCount ? mMaxUnreadMatchCountDescription : String.valueOf(mMatchCount));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private int mMaxUnreadMatchCount;
    private String mMaxUnreadMatchCountDescription;
    /**
     * Container top margin saved when landscape arrives, so portrait can restore it. A margin of 0
     * is not saved, so a repeated landscape notification keeps the first saved value.
     */
    private int mOriModeContainerTopMargin;

    /**
     * Handles two AppDefined notifications itself and does not forward them to the superclass.
     * onConfigurationChanged hides the header and zeroes the container's top margin in landscape,
     * and restores both otherwise. onTradeTypeChanged retitles the Holding tab. Every other
     * notification goes to the superclass.
     */
    @Override
    public void onModeWindowNotify(Object modeWindow, ModeAction action, List<?> arguments, Object data) {
        if (action == ModeAction.AppDefined) {
            if (data.equals("onConfigurationChanged")) {
                Configuration config = (Configuration) arguments.get(0);
                ViewGroup container = (ViewGroup) this.mLayout.findViewById(getContainerId());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mHeaderDock.setVisibility(View.GONE);
                    if (params.topMargin != 0) {
                        mOriModeContainerTopMargin = params.topMargin;
                    }
                    params.topMargin = 0;
                    container.setLayoutParams(params);
                } else {
                    params.topMargin = mOriModeContainerTopMargin;
                    container.setLayoutParams(params);
                    mHeaderDock.setVisibility(View.VISIBLE);
                }
            } else if (data.equals("onTradeTypeChanged")) {
                ProductType productType = (ProductType) arguments.get(0);
                // Future, FutureM, Option and OptionM get the futures holding title. Every other
                // type, OverseaFuture included, gets the plain holding title.
                switch (productType) {
                    case Future:
                    case FutureM:
                    case Option:
                    case OptionM:
                        if (mPageTabBar != null) {
                            mPageTabBar.updateTabTitle(TradeParams.TradeMode.Holding.getName(), ThemeManager.getInstance().getUIText(AppResources.StringRes.string_trade_holding_query_future));
                        }
                        break;
                    default:
                        if (mPageTabBar != null) {
                            mPageTabBar.updateTabTitle(TradeParams.TradeMode.Holding.getName(), ThemeManager.getInstance().getUIText(AppResources.StringRes.string_trade_holding_query));
                        }
                        break;
                }
            } else {
                super.onModeWindowNotify(modeWindow, action, arguments, data);
            }
        } else {
            super.onModeWindowNotify(modeWindow, action, arguments, data);
        }
    }

    /**
     * Unregisters before the superclass terminates, so the symbol entries and subscriptions from
     * initTradeServices are released first.
     */
    @Override
    public void terminate() {
        unregisterListeners();

        super.terminate();
    }

    /**
     * Mirrors loadAccountCounts and initTradeServices. It unsubscribes match counts over the same
     * broker and account walk, removes each EventBus registration with the same listener
     * instances, and only then nulls the holder fields.
     */
    private void unregisterListeners() {
        if (mTradeManagerSvc != null) {
            mTradeManagerSvc.removeAccountChangeListener(this);
            for (String brokerId : mTradeManagerSvc.getTSIDList()) {
                for (UserAccountData accountGroup : mTradeManagerSvc.getAccounts(brokerId)) {
                    for (TradeAccount tradeAccount : accountGroup.getAccounts()) {
                        mTradeManagerSvc.getMatchCountApi().unsubscribe(this, brokerId, String.valueOf(tradeAccount.getAccKey()), com.garnebex.djcoretrade.data.order.ProductType.ALL);
                    }
                }
            }
        }

        EventBus.unregister("TRADE_OPEN_FULLSCREEN", this);
        EventBus.unregister("CALLBACK_OPEN_TRADE_PAGE", this);
        EventBus.unregister("CALLBACK_SYMBOL_TO_TRADE_ORDER", this);
        EventBus.unregister("KeyboardControllerFrameLayout", mKeyboardLayout);
        EventBus.unregister("AutoSuggestionControllerFrameLayout", mAutoSuggestionEdittextControlLayout);
        EventBus.unregister("TRADE_OPEN_MANAGE_ACCOUNT", this);
        EventBus.unregister("TRADE_GET_ACTIVE_ACCOUNT", this);
        EventBus.unregister("change_to_trade_match_query", this);
        EventBus.unregister("TRADE_SYNC_ACCOUNT", this);

        mFullScreenHolder = null;
        mKeyboardLayout = null;
        mAutoSuggestionEdittextControlLayout = null;

        // Each entry is released with the call that pairs with how initTradeServices created it.
        TradeCheckSymbolEntry.destroy();
        TradeSymbolGroupEntry.release();
        AutoSuggestionControlSymbolDataEntry.release();

        TradeKeywordSearchEntry.destroy();

    }

    /**
     * Unpauses the quote service each time the trade screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        DJQuoteService service = DJQuoteService.getInstance();
        service.setPaused(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean canNavigateBack() {
        return super.canNavigateBack();
    }

    /**
     * Follows the same order as the back button: an open keyboard consumes the press. Otherwise
     * trading state is cleared, the superclass gets a chance to handle back, and if it declines
     * the container navigates back itself. The press is always reported as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (TradeKeyboardController.isKeyboardOpen()) {
            TradeKeyboardController.closeKeyboard();
            return true;
        } else {
            leaveTrade();
        }

        if (super.onBackPressed()) {
            return true;
        } else {
            navigateBack();
            return true;
        }
    }

    /**
     * Resets per-visit state so the next dispatchPendingTradeOrder opens the Place page with no
     * symbol filter, then sends LeaveTrade to the mode window.
     */
    protected void leaveTrade() {
        mResetToPlace = true;
        gFilterTradeType = null;
        gFilterSymbolId = "";
        gFilterSymbolName = "";
        // Clearing this makes the next tab click queue its page rather than open the option menu.
        mLastTabID = "";

        this.dispatchModeAction(ModeEvent.LeaveTrade, this, null, null);
    }

    /**
     * Does nothing before the view exists. A pending order's own mResetToPlace, when set,
     * overrides the container flag. If the reset flag is then true, Place is shown; with no order
     * nothing happens; otherwise the order's mode is shown. Example: after leaveTrade, an
     * Order-mode order with no mResetToPlace of its own opens Place, with that order passed as
     * page data.
     */
    @Override
    protected void dispatchPendingTradeOrder() {
        if (mViewDock == null) return;
        if (mSymbolToTradeOrder != null && mSymbolToTradeOrder.mResetToPlace != null) {
            mResetToPlace = mSymbolToTradeOrder.mResetToPlace;
        }
        if (mResetToPlace) {
            showTradeMode(TradeParams.TradeMode.Place);
            return;
        } else if (mSymbolToTradeOrder == null) {
            return;
        }
        showTradeMode(mSymbolToTradeOrder.mTradeMode);
    }

    /**
     * Selects the mode's tab when the tab bar exists and queues the page with the pending order as
     * data. It then clears the reset flag and the pending order, so a repeated dispatch does
     * nothing until a new order arrives.
     */
    private void showTradeMode(TradeParams.TradeMode tradeMode) {
        if (mPageTabBar != null) {
            mPageTabBar.performTabClickByName(tradeMode.getName());
        }
        queuePage(tradeMode.getName(), null, mSymbolToTradeOrder);
        mResetToPlace = false;
        mSymbolToTradeOrder = null;
    }

    /**
     * A Billing order clears the reset flag after the superclass stores it, so the container flag
     * alone does not force the next dispatch to Place.
     */
    @Override
    public void setPendingTradeOrder(TradeParams tstp) {
        super.setPendingTradeOrder(tstp);

        if (tstp.mTradeMode == TradeParams.TradeMode.Billing) {
            mResetToPlace = false;
        }
    }

    /**
     * A symbol sent to trade becomes the pending order and is dispatched at once. Before the view
     * is built, dispatch returns without touching it.
     */
    @Override
    public void onEvent(String eventName, String sender, Object data) {
        if (eventName.equals("CALLBACK_SYMBOL_TO_TRADE_ORDER")) {
            setPendingTradeOrder((TradeParams) data);
            dispatchPendingTradeOrder();
        }
    }

    /**
     * Maps the integer to a TradeMode by its string form and ignores unknown values. Known modes
     * are selected through mPageTabBar, so the view must already exist.
     */
    @Override
    public void showScreen(int main) {
        TradeParams.TradeMode tradeMode = TradeParams.TradeMode.fromValue(String.valueOf(main));
        if (tradeMode != null) {
            mPageTabBar.performTabClickByName(tradeMode.getName());
        }
    }

    @Override
    public void setIgnoreMatchCount(boolean ignore) {
        mIngoreMatchCount = ignore;
    }

    @Override
    public TradeAccount getActiveAccount() {
        return ActiveAccountManager.getActiveAccount();
    }

    @Override
    public void setActiveAccount(TradeAccount account) {

    }

    @Override
    public void setActiveTradeType(ProductType tradeType) {
        mActiveTradeType = tradeType;
    }

    /**
     * Writes the same flag as setIgnoreMatchCount, so whichever of the two calls comes last wins.
     */
    @Override
    public void onStateChanged(boolean unlocked) {
        mIngoreMatchCount = unlocked;
    }

    /**
     * Moves a component into the full-screen holder so that it fills it, ignoring null. The
     * component is first removed from any current parent, because Android refuses to add a view
     * that already has one. mFullScreenHolder is set in initTradeServices and nulled on terminate.
     */
    @Override
    public void onAttach2(ViewGroup component) {
        if (component == null) return;

        if (component.getParent() != null) {
            ((ViewGroup) component.getParent()).removeView(component);
        }

        mFullScreenHolder.addView(component, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDetach2(ViewGroup component) {
        mFullScreenHolder.removeView(component);
    }

    @Override
    public boolean onPreTabBarItemClick(int index, String tabId, View v) {
        return false;
    }

    /**
     * Clicking the tab already shown sends that page ShowOptionPopupMenu with the tab view.
     * Clicking another tab remembers it and queues its page with mActiveTradeType as data.
     * Example: Order then Order again opens Order's menu, while Order then Match queues Match.
     */
    @Override
    public void onTabBarItemClick(int index, String tabId, View v) {
        if (this.mLastTabID.equals(tabId)) {
            PageBase page = mPageMap.get(tabId);
            if (page != null) {
                page.action(ModeEvent.ShowOptionPopupMenu, DaqTradePageContainer.this, null, v);
            }
        } else {
            this.mLastTabID = tabId;
            queuePage(tabId, null, mActiveTradeType);
        }
    }

    /**
     * Sends the open-assist-account command through onModeWindowNotify. Its action is CommandID,
     * not AppDefined, so it goes straight to the superclass.
     */
    @Override
    public void release() {
        logger.debug("openManageAccount");
        List<Object> i = new ArrayList<>();
        i.add(CommandId.OPEN_ASSIST_ACCOUNT);
        this.onModeWindowNotify(this, ModeAction.CommandID, i, null);
    }

    /**
     * Also goes through onModeWindowNotify as a CommandID, carrying the open-trade-setting-page
     * command to the superclass.
     */
    @Override
    public void refresh() {
        List<Object> i = new ArrayList<>();
        i.add(CommandId.OPEN_TRADE_SETTING_PAGE);
        this.onModeWindowNotify(this, ModeAction.CommandID, i, null);
    }

    @Override
    protected String getPageTag() {
        return "DaqTradePageContainer";
    }

}
