/*
 * Hosts every page the app pushes on mDJPageContainerStack, and turns commands, mode
 * notifications, trade search callbacks and push messages into those pages. UrlCommands go through
 * handleCommand, switched on mCmdID, and ModeAction notifications go through
 * handleModeWindowNotify; both hand off to open* and show* helpers. Those helpers build a page or
 * view, wrap plain views in a FullScreenPageContainer (remembered in mFullScreenStackMap), and
 * push it with a PageTransition. navigateBack reverses this: it pops the top page, clears the
 * open-state flags and updates the back-button icon. initData and finiData pair up the shared
 * trade singletons, EventBus registrations and cached containers. Pending mXPNSMessage data is
 * replayed only in AppState.Main, after popping back to the main controller.
 */
package com.garnebex.djcoreapp.controller.mainframe;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.mainframe.MainFrameControllerBase;
import com.garnebex.djappbase.controller.main.MainController;
import com.garnebex.djappbase.controller.symbol2.SymbolPageContainerBase;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.FullScreenPageContainer;
import com.garnebex.djappbase.page.FullScreenModePageContainer;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.urlscheme.CustomUrlRegistry;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewLoader;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.account.AccountListener.LogoutReason;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.alert.AlertCallback;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.SubscribeType;
import com.garnebex.djcore.data.pushmsg.PushMsgInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.base.callbacks.AppStateCallback.AppState;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.IntentUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlBuilder;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.alert.monitor.AlertMonitorController;
import com.garnebex.djcoreapp.controller.alert.token.TokenTask;
import com.garnebex.djcoreapp.controller.main.MainPageController;
import com.garnebex.djcoreapp.controller.news.NewsModeController;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioController2;
import com.garnebex.djcoreapp.controller.sa.StockSubscriptionPage;
import com.garnebex.djcoreapp.controller.sa.UrlSaMenuPage;
import com.garnebex.djcoreapp.controller.search.DefaultSearchPageController;
import com.garnebex.djcoreapp.controller.search.SearchPageController;
import com.garnebex.djcoreapp.controller.setting.SystemAboutView;
import com.garnebex.djcoreapp.controller.setting.SystemMsgView;
import com.garnebex.djcoreapp.controller.setting.color.ColorSettingView;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.setting.quotefield.QuoteFieldEditParams;
import com.garnebex.djcoreapp.controller.setting.quotefield.QuoteFieldEditView;
import com.garnebex.djcoreapp.controller.setting.reportbug.ReportBugView;
import com.garnebex.djcoreapp.controller.setting.connectstatus.ConnectStatusView;
import com.garnebex.djcoreapp.controller.setting.presenter.TradeSettingView2;
import com.garnebex.djcoreapp.controller.setting.xml.help.ElemPanel;
import com.garnebex.djcoreapp.controller.setting.xml.help.HelpImageInfo;
import com.garnebex.djcoreapp.controller.stockstrategy.StockStrategyPageFactory;
import com.garnebex.djcoreapp.controller.trade.TradePageContainer;
import com.garnebex.djcoreapp.controller.trade.account.AttachViewParam;
import com.garnebex.djcoreapp.controller.trade.account.AttachViewParams;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountPage;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentView;
import com.garnebex.djcoreapp.mode.portfolio.EditPortfolioMode;
import com.garnebex.djcoreapp.mode.portfolio.PortfolioContract.AddPortfolioListener;
import com.garnebex.djcoreapp.mode.portfolio2.EditPortfolioMode2;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchPage;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaSymbolWebMode;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaUrlWebMode;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPageParam;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPresenter;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPagePresenter;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPageController;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaWebPageModel;
import com.garnebex.djcoreapp.mode.symbol.info.DaqSymbolInfoMode;
import com.garnebex.djcoreapp.mode.trade.more.flash.FlashPlaceMode;
import com.garnebex.djmodebilling2.controller.BillingWindowController;
import com.garnebex.djcoreapp.mode.xqpc.XQPCDownloadMode;
import com.garnebex.djcoreapp.mode.xsat.StrategyMonitorFragment;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;
import com.garnebex.djcoretrade.data.cert.ICertActivateCallback;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.bidask.TradeBidAskEntry;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQueryRef;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.order.tracking.TradeEventTracker;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemDefaultSymbolItem;
import com.garnebex.dalnoro.DJMessageCenterMode;
import com.garnebex.dalnoro.DJStockSubscriptionMode;
import com.garnebex.djmodealert.AlertConditionSettingViewContainer;

import dj.util.Triple;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定義mainFrame控制器類別
 */
public class MainFrameController extends MainFrameControllerBase implements TradeDataCallback, TradeDataHandler {

    /**
     * Used for ModeAction.SymbolSearchStackMode and brought to top rather than added.
     * initSearchPage terminates any earlier instance first, so each search starts on a new
     * controller. The SEARCH command reaches it only while it exists.
     */
    protected SearchPageController mSearchPageContainer = null;                      //Symbol Search Container
    /**
     * Serves ModeAction.SymbolSearch, the path every trade search callback below ends in. A new
     * controller is built for each search, unless a page of the same class is already on the
     * stack; in that case the notification is dropped.
     */
    protected DefaultSearchPageController mSearchPageContainerAddMode = null;               //有新增功能的Symbol Search Container

    /**
     * A plain FullScreenPageContainer whose content is the TradeSymbolSelectView handed over with
     * FOSearchBox. onDataReady pops it once that view reports data ready. destroyFOSearchBox only
     * drops the reference and does not terminate it.
     */
    protected FullScreenPageContainer mFOSearchBoxPageContainer = null;                          //Future Option Symbol Search Container

    /**
     * Created as an EditPortfolioMode2 by initEditPortfolio. openEditPortfolio, editPortfolioGroup
     * and showEditPortfolio all dereference it, so they need it to have been created first.
     */
    protected EditPortfolioMode mEditPortfolioMode = null;                        //Edit Portfolio

    /**
     * Built once through createTradePageContainer and reused by openTradePage, including for
     * TradeOrder and TradeMatch pushes. It is terminated and dropped only in finiData.
     */
    protected TradePageContainer mDJTradePageContainer = null;
    /**
     * Built once through createBillingPageContainer and reused by openBillingPage. It is
     * terminated and dropped in finiData.
     */
    protected TradePageContainer mDJBillingPageContainer = null;

    /**
     * Rebuilt on every StartNewsSearch: initNewsSearchPage terminates any earlier controller
     * before creating a new one.
     */
    protected NewsModeController mDJNewsSearchPageController = null;
    /**
     * Created once by initInstantNewsPage and then reused by every OPEN_INSTANT_NEWS command.
     */
    protected NewsModeController mDJInstantNewsPageController = null;

    /**
     * Created on the first EditWarrantFilter. Later filters reuse it with its first conditions
     * until navigateBack destroys it while mIsWarrantFilterOpened is set.
     */
    protected DJPageFragment mDJWarrantPageContainer = null;
    /**
     * Container used only for TradeParams with mIsTradeOrderOnly. A later normal trade request
     * pops it first through NAV_BACK.
     */
    protected TradePageContainer mDJTradeOnlyPageContainer = null;
    /**
     * Created lazily by openQuotePage through createQuoteModeController. It is terminated and
     * dropped in finiData.
     */
    protected FullScreenModePageContainer mFullScreenQuoteModeController = null;
    /**
     * Created lazily by openPortfolioQuotePage through createPortfolioQuoteModeController. It is
     * terminated and dropped in finiData.
     */
    protected FullScreenModePageContainer mFullScreenPortfolioQuoteModeController = null;

    /**
     * Created once by openStrategySetting. Later calls pop any pages above it instead of pushing a
     * second copy.
     */
    private StockStrategyPageFactory mStockStrategyPageContainer;

    /**
     * Cached so that openSystemStatus can look it up in mFullScreenStackMap and skip opening a
     * second status page while one is already shown.
     */
    private ConnectStatusView mSystemStatusView = null;
    private ColorSettingView settingView = null;

    /**
     * Presenter for SymbolSa pages, built on first use by openSaWebPage and closed in finiData.
     */
    protected SaWebPresenter mSaSymbolWebModePresenter;
    /**
     * Presenter for UrlSa pages, built on first use by openSaWebPage and closed in finiData.
     */
    protected SaWebPresenter mSaURLWebModePresenter;

    /**
     * Reused across openFlashPlace calls. Each call sets its account type, trade type, symbol ID
     * and event callback again before showing it.
     */
    protected FlashPlaceMode mFlashPlaceMode;
    /**
     * Set by StartNewsContentView. In this class it is cleared only by finiData.
     */
    protected boolean mIsNewsContentViewOpened = false;
    /**
     * Set by StartNewsSearchContentView and cleared by clearNewsSearchFlag when a search-mode
     * NewsContentView is popped.
     */
    protected boolean mIsNewsSearchContentViewOpened = false;
    /**
     * 判斷目前是否正在開啟NewsSearch 畫面
     */
    protected boolean mIsNewsSearchOpened = false;

    /**
     * 判斷目前是否正在編輯投資組合畫面
     */
    protected boolean mIsEditPortfolioOpened = false;


    /**
     * 判斷目前是否正在開啟整張表的Warrant Filter 畫面
     */
    protected boolean mIsWarrantFilterOpened = false;

    /**
     * 目前是否已開啟僅顯示交易委託的交易頁面
     */
    protected boolean mIsTradeOnlyOpened = false;



    /**
     * While true, processXpnsMessage leaves mXPNSMessage pending. A PauseProcessXPNS notification
     * with false clears the flag and processes the pending message at once.
     */
    protected boolean mIsPauseProcessXPNS = false;

    private static final Logger logger = LoggerFactory.getLogger(MainFrameController.class);

    /**
     * Registered on the ACCELEROMETER_ROTATION system setting when TA chart mode is entered, and
     * unregistered when it ends and in finiData. Each change of the setting reapplies the
     * orientation. The no-argument Handler binds to the looper of the thread that constructs the
     * controller.
     */
    private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            applyRotationSetting();
        }
    };

    /**
     * mMainController is cast to MainPageController, WarrantDataListener and SettingChangeListener
     * throughout this class, so the controller returned here must implement all of them.
     */
    @Override
    protected MainController createMainController() {
        return new MainPageController();
    }

    /**
     * super.initData runs first. The symbol page is only queued here, and the trade price,
     * quantity-limit and bid/ask singletons are created with the quote and symbol services.
     * finiData destroys the same singletons and unregisters the same event names.
     */
    @Override
    protected void initData() {
        super.initData();
        // Runs asynchronously, so code that runs right after initData must not expect
        // mSymbolPageContainer to exist yet.
        initSymbolPage();
        TradePriceQuery.create(DJQuoteService.getInstance(), BaseApp.getInstance().getSymbolDataService());
        TradePriceQueryRef.create(DJQuoteService.getInstance(), BaseApp.getInstance().getSymbolDataService());
        QtyLimitManager.create();
        TradeBidAskEntry.initialize(BaseApp.getInstance().getSymbolDataService());
        // the billing views open their pages and popups through the main frame
        BillingWindowController.getInstance().setModeWindowNotify(this);
        // These event names must match the unregister calls in finiData exactly, or the controller
        // stays registered after teardown.
        EventBus.register("TRADE_OPEN_SEARCH", this);
        EventBus.register("TRADE_FO_OPEN_SEARCH", this);
    }

    /**
     * Creating the symbol page is posted to MainThread, so mSymbolPageContainer is still null
     * right after initData returns.
     */
    protected void initSymbolPage(){     //以TaskRunner非同步建立商品頁容器
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // Goes through the overridable factory, which sets this controller as host before
                // the first openSymbol call.
                mSymbolPageContainer = createSymbolPageContainer();
                mSymbolPageContainer.openSymbol((OpenSymbolRequest)null); //進入首頁開啟
            }
        });
    }

    /**
     * The rotation observer is unregistered before super.finiData, whether or not TA chart mode
     * registered it.
     */
    @Override
    protected void finiData() {
        mContext.getContentResolver().unregisterContentObserver(mRotationObserver);
        super.finiData();
        // Terminates and nulls the cached edit, search-add, search and trade-only pages, so the
        // next init call builds new ones.
        destroyEditPortfolio();
        destroySearchAddMode();
        destroySearchPage();
        destroyTradeOnlyPage();

        // The open-state flags go back to false so a restarted frame does not see stale page
        // state.
        mIsEditPortfolioOpened = false;

        mIsNewsSearchOpened = false;
        mIsNewsContentViewOpened = false;
        mIsNewsSearchContentViewOpened = false;

        if (mEditPortfolioMode != null) {
            mEditPortfolioMode.destroy();
        }

        // Each remaining container is terminated first and nulled below, so the lazy creators
        // rebuild them after the next initData.
        terminatePage(mDJTradePageContainer);
        terminatePage(mDJBillingPageContainer);

        terminatePage(mDJNewsSearchPageController);
        terminatePage(mDJInstantNewsPageController);

        terminatePage(mDJWarrantPageContainer);
        terminatePage(mDJTradeOnlyPageContainer);

        // 新單式報價完全銷毀
        terminatePage(mFullScreenQuoteModeController);
        terminatePage(mFullScreenPortfolioQuoteModeController);

        mFOSearchBoxPageContainer = null;
        mEditPortfolioMode = null;

        mDJTradePageContainer = null;
        mDJBillingPageContainer = null;

        mDJNewsSearchPageController = null;
        mDJInstantNewsPageController = null;

        mDJWarrantPageContainer = null;
        mDJTradeOnlyPageContainer = null;

        // 新單式報價頁面設定為null
        mFullScreenQuoteModeController = null;
        mFullScreenPortfolioQuoteModeController = null;

        // The presenters are closed and dropped so the next openSaWebPage builds them again for a
        // new context.
        if (mSaSymbolWebModePresenter != null) {
            mSaSymbolWebModePresenter.close();
            mSaSymbolWebModePresenter = null;
        }

        if (mSaURLWebModePresenter != null) {
            mSaURLWebModePresenter.close();
            mSaURLWebModePresenter = null;
        }

        mSystemStatusView = null;

        // Static and shared state is cleared: the portfolio controller instance, the price,
        // quantity and bid/ask singletons from initData, active accounts, account manager state,
        // message selection and tracked account pairs.
        PortfolioController2.clearInstance();
        TradePriceQuery.destroy();
        TradePriceQueryRef.destroy();
        QtyLimitManager.destroy();
        TradeBidAskEntry.release();
        ActiveAccountManager.clearActiveAccounts();
        TradeAccountManager.getInstance().reset();
        com.garnebex.djcoreapp.controller.message.list.SymbolMessagePage.clearSelection();
        TradeEventTracker.resetAccountPairs();

        EventBus.unregister("TRADE_OPEN_SEARCH", this);
        EventBus.unregister("TRADE_FO_OPEN_SEARCH", this);
    }

    /**
     * Fills the caller's SearchParams in place, so searchInput must be non-null and keeps these
     * values afterwards. The list ID, mode "1", product type and userData as the animation
     * callback go in, and then a SymbolSearch notification follows.
     */
    @Override
    public void handleResultWithSource(Object data, ProductType type, TradeRefreshListener refresh,
                             SearchParams searchInput, Object userData, String listSearchType) {

        searchInput.mListID = listSearchType;
        searchInput.mModeID = "1";
        searchInput.mTradeType = type;
        searchInput.mAnimationCallback = userData;
        this.onModeWindowNotify(data, ModeAction.SymbolSearch, null, searchInput);
    }

    /**
     * userData is cast to AnimatorListener, so any other non-null type throws ClassCastException.
     * useth travels in mUseObj to the search page opened through SymbolSearch.
     */
    @Override
    public void handleResult(Object data, ProductType type, TradeRefreshListener refresh, ResultReceiver useth, Object userData, String listSearchType) {

        SearchParams searchInput = new SearchParams();

        searchInput.mListID = listSearchType;
        searchInput.mModeID = "1";
        searchInput.mTradeType = type;
        searchInput.mAnimationCallback = (android.animation.Animator.AnimatorListener) userData;
        searchInput.mUseObj = useth;

        this.onModeWindowNotify(data, ModeAction.SymbolSearch, null, searchInput);

    }

    /**
     * Like handleResult, with overseaData carried along as well. The SH/SZ flag is set only when
     * exchList holds exactly two entries, the string values of Exchange.SH and Exchange.SZ. A
     * three-entry list that includes both leaves the flag false.
     */
    @Override
    public void handleResultWithOptions(Object data, ProductType type, TradeRefreshListener refresh, ResultReceiver useth, Object userData, String listSearchType, OverseaDataParam overseaData) {

        SearchParams searchInput = new SearchParams();

        searchInput.mListID = listSearchType;
        searchInput.mModeID = "1";
        searchInput.mTradeType = type;
        searchInput.mAnimationCallback = (android.animation.Animator.AnimatorListener) userData;
        searchInput.mOverseaDataParam = overseaData;
        searchInput.mUseObj = useth;

        //檢查是否為陸股搜尋
        if(overseaData != null && overseaData.exchList != null && overseaData.exchList.size() == 2 && overseaData.exchList.contains(String.valueOf(Exchange.SH.getValue()))
                && overseaData.exchList.contains(String.valueOf(Exchange.SZ.getValue()))){

            searchInput.mIsOverseaSymbolTradeSHSZ = true;
        }

        this.onModeWindowNotify(data, ModeAction.SymbolSearch, null, searchInput);

    }

    /**
     * Maps the option TradeSide to the widget TradeSide through getVersionCode; a null side stays
     * null. Passing no widget always sends the request down the SymbolSearch branch.
     */
    @Override
    public void notifyResult(Object data, ProductType type, TradeRefreshListener refresh, Object userData, String listSearchType, com.garnebex.djcore.data.trade.option.TradeSide side, String optionMonthID) {
        notifyResultWithWidget(data, type, refresh, userData, listSearchType, side != null ? TradeSide.fromValue(side.getVersionCode()) : null, optionMonthID, null);
    }

    /**
     * Only Future, FutureM, Option and OptionM are handled; other product types are ignored. With
     * a widget, the widget is set up with the symbol service, product type, listeners, group ID
     * and side, and shown as an FOSearchBox page. Without one, a SymbolSearch request is built
     * instead.
     */
    @Override
    public void notifyResultWithWidget(Object data, ProductType type, TradeRefreshListener refresh,
                                       Object userData, String listSearchType,
                                       TradeSide side,
                                       String optionMonthID, TradeSymbolSelectView widget) {

        switch (type) {
            case Future:
            case FutureM:
            case Option:
            case OptionM:
                if (widget != null) {
                    widget.setISymbolSvc(BaseApp.getInstance().getSymbolDataService());
                    widget.setTradeType(type);
                    widget.setCloseTradeSymbolSearchListener(refresh);
                    widget.setOnTradeSymbolSelectedListener(userData);
                    widget.setGroupId(listSearchType);
                    widget.setFutureTradeMode(side);
                    // The configured widget itself becomes the Input; the FOSearchBox case sets it
                    // as the content view of a new container.
                    this.onModeWindowNotify(data, ModeAction.FOSearchBox, null, widget);
                } else {
                    SearchParams searchInput = new SearchParams();

                    searchInput.mListID = listSearchType;
                    searchInput.mModeID = "1";
                    searchInput.mTradeType = type;
                    // The side is turned back into the option TradeSide by value; with no side the
                    // request keeps its default.
                    if (side != null) {
                        searchInput.mFutureMTradeType = com.garnebex.djcore.data.trade.option.TradeSide.fromValue(side.getVersionCode());
                    }
                    searchInput.mOptionMonthID = optionMonthID;
                    searchInput.mUseObj = userData;

                    this.onModeWindowNotify(data, ModeAction.SymbolSearch, null, searchInput);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the FOSearchBox page opened above once the top page is a full-screen container
     * showing a TradeSymbolSelectView. Any other top page is left as it is.
     */
    @Override
    public void onDataReady() {
        DJPageFragment currentContainer = mDJPageContainerStack.getCurrentPage();

        if (
                (currentContainer instanceof FullScreenPageContainer) &&
                        (((FullScreenPageContainer) currentContainer).getContentView() instanceof TradeSymbolSelectView)) {
            navigateBack();
        }
    }


    /**
     * destroySearchAddMode always leaves the field null, so the check below always passes and each
     * call yields a new controller hosted by this frame.
     */
    protected void initSearchAddMode() {
        destroySearchAddMode();
        if (mSearchPageContainerAddMode == null) {
            mSearchPageContainerAddMode = new DefaultSearchPageController();
            mSearchPageContainerAddMode.setPageContainerHost(this);
        }
    }

    /**
     * Same pattern as initSearchAddMode: terminate the old instance, then create a new one with
     * this frame as host.
     */
    protected void initSearchPage() {
        destroySearchPage();
        if (mSearchPageContainer == null) {
            mSearchPageContainer = new SearchPageController();
            mSearchPageContainer.setPageContainerHost(this);
        }
    }


    /**
     * The earlier container is dropped without terminate, and a new empty one is hosted here. Its
     * content view is set by the FOSearchBox case.
     */
    protected void initFOSearchBox() {
        destroyFOSearchBox();
        if (mFOSearchBoxPageContainer == null) {
            mFOSearchBoxPageContainer = new FullScreenPageContainer();
            mFOSearchBoxPageContainer.setPageContainerHost(this);
        }
    }

    /**
     * Creates the mode only when none exists. Callers that need a clean editor call
     * destroyEditPortfolio first, as EditPortfolio, EditPortfolioItem and non-search AddPortfolio
     * do.
     */
    protected void initEditPortfolio() {
        if (mEditPortfolioMode == null) {
            mEditPortfolioMode = new EditPortfolioMode2(mContext);
        }
    }

    /**
     * Always rebuilds: any earlier news search controller is terminated before a new one is
     * created.
     */
    protected void initNewsSearchPage() {
        if (mDJNewsSearchPageController != null) {
            terminatePage(mDJNewsSearchPageController);
        }
        mDJNewsSearchPageController = createNewsController();
        mDJNewsSearchPageController.setPageContainerHost(this);
    }

    /**
     * Unlike initNewsSearchPage, this keeps an existing controller and only creates one when none
     * exists.
     */
    protected void initInstantNewsPage() {
        if (mDJInstantNewsPageController == null) {
            mDJInstantNewsPageController = createNewsController();
            mDJInstantNewsPageController.setPageContainerHost(this);
        }
    }

    /**
     * Builds the page only when none exists. A second call with other p_Parameters keeps the first
     * conditions until destroyWarrantPage runs. The initial listener is the main controller.
     */
    protected void showWarrantFilter(List<?> p_Parameters) {
        if (mDJWarrantPageContainer == null) {
            WarrantSearchPage warrantPage = new WarrantSearchPage();
            warrantPage.setWarrantSearchOptionListener((WarrantDataListener) mMainController);
            warrantPage.setPageContainerHost(this);
            warrantPage.setConditionData(p_Parameters);
            mDJWarrantPageContainer = warrantPage;
        }
    }

    /**
     * Terminate-then-null, so a later openTradeOnlyPage builds a new container.
     */
    protected void destroyTradeOnlyPage() {
        if (mDJTradeOnlyPageContainer != null) {
            mDJTradeOnlyPageContainer.terminate();
            mDJTradeOnlyPageContainer = null;
        }
    }

    /**
     * Terminate-then-null. initSearchAddMode depends on this to always start from null.
     */
    protected void destroySearchAddMode() {
        if (mSearchPageContainerAddMode != null) {
            mSearchPageContainerAddMode.terminate();
            mSearchPageContainerAddMode = null;
        }
    }

    /**
     * Terminate-then-null. initSearchPage depends on this to always start from null.
     */
    protected void destroySearchPage() {
        if (mSearchPageContainer != null) {
            mSearchPageContainer.terminate();
            mSearchPageContainer = null;
        }
    }


    /**
     * Drops the container without terminating it; nothing else is released here.
     */
    protected void destroyFOSearchBox() {
        if (mFOSearchBoxPageContainer != null) {
            mFOSearchBoxPageContainer = null;
        }
    }

    /**
     * Calls destroy on the mode before dropping it, so its resources are released before the next
     * initEditPortfolio.
     */
    protected void destroyEditPortfolio() {
        if (mEditPortfolioMode != null) {
            mEditPortfolioMode.destroy();
            mEditPortfolioMode = null;
        }
    }

    /**
     * Called from navigateBack while mIsWarrantFilterOpened is set, so the next filter builds a
     * new page with new conditions.
     */
    protected void destroyWarrantPage() {
        if (mDJWarrantPageContainer != null) {
            mDJWarrantPageContainer.terminate();
            mDJWarrantPageContainer = null;
        }
    }


    /**
     * Switches the existing mode into edit display and pushes it. mEditPortfolioMode must already
     * exist.
     */
    protected void openEditPortfolio() {
        mEditPortfolioMode.showEditMode();
        showEditPortfolio();
    }

    /**
     * Targets a single portfolio group by list ID before pushing the same editor view.
     */
    protected void editPortfolioGroup(String listID) {
        mEditPortfolioMode.setEditGroupListID(listID);
        showEditPortfolio();
    }

    /**
     * The view is detached from any earlier parent first, because an Android View can have only
     * one parent and adding it again would throw IllegalStateException. It is then pushed as a
     * full-screen stack view.
     */
    protected void showEditPortfolio() {
        ViewGroup parent = (ViewGroup) mEditPortfolioMode.getParent();
        if (parent != null) {
            parent.removeView(mEditPortfolioMode);
        }

        List<Integer> params = new ArrayList<Integer>();
        params.add(3);
        this.onModeWindowNotify(this, ModeAction.StartFullScreenStackView, params, mEditPortfolioMode);
    }

    /**
     * mDJWarrantPageContainer must already exist, so showWarrantFilter runs first. A null listener
     * falls back to the main controller. The page slides in from the bottom.
     */
    protected void showWarrantPage(WarrantDataListener listener) {
        if (listener != null)
            ((WarrantSearchPage) mDJWarrantPageContainer).setWarrantSearchOptionListener(listener);
        else {
            ((WarrantSearchPage) mDJWarrantPageContainer).setWarrantSearchOptionListener((WarrantDataListener) mMainController);
        }
        mDJPageContainerStack.add(mDJWarrantPageContainer, PageTransition.in_bottom_out_bottom);
    }

    /**
     * 消除NewsSearch狀態
     */
    private void clearNewsSearchFlag( View p_MainContentView )
    {
        // Only a popped NewsContentView whose tag equals the NEWS_MODE_SEARCH value clears the
        // flag. Untagged views and plain news views leave it set.
        if( (p_MainContentView instanceof NewsContentView) )
        {
            //假如是搜尋的新聞詳細內容要設定無效
            if( p_MainContentView.getTag() != null )
            {
                if( p_MainContentView.getTag().equals(com.garnebex.djcoreapp.mode.news.newshelper.NewsHelper.NewsMode.NEWS_MODE_SEARCH.getValue()) )
                {
                    mIsNewsSearchContentViewOpened = false;
                }
            }
        }
    }

    /**
     * 系統內部處理指令
     *
     * @param CmdA01
     */
    @Override
    protected void handleCommand(UrlCommand CmdA01) {
        // A null command is logged with a new Exception so the stack trace shows the caller, and
        // then ignored before super handles anything.
        if( CmdA01 == null ) {
            logger.error( "djCmd is null {}",new Exception());
            return;
        }
        // The base class handles every non-null command first; the switch below adds this frame's
        // own handling.
        super.handleCommand(CmdA01);
        switch (CmdA01.mCmdID) {
            case NAV: {     //導航
                // Acts only on SYSPAGE-scheme commands: it unwinds the stack to one page and hands
                // the command to the main controller.
                this.handleSysPageCommand(CmdA01);
                break;
            }
            case NAV_BACK: {        //從堆疊彈出1個DJPage，並把這頁Destroy
                // Goes through this class's navigateBack, which also clears the news, warrant and
                // full-screen map state for the popped page.
                this.navigateBack();

                break;
            }
            case SEARCH: {      //開啟搜尋
                // Dropped until a SymbolSearchStackMode notification has created the search page.
                if (mSearchPageContainer != null) {
                    mSearchPageContainer.handleCommand(CmdA01);
                }
                break;
            }
            case PORTFOLIO_EDIT: {      //開啟編輯投資組合
                // Calls openEditPortfolio directly, without initEditPortfolio, so it relies on an
                // edit mode created earlier.
                openEditPortfolio();

                break;
            }
            case SYS_PHONE_SETTING:
            case SYS_SETTING: {          //系統設定
                this.openSystemSetting();
                break;
            }
            case LOGOUT: {      //登出
                // Defaults to a user-initiated logout unless mUserObj carries a LogoutReason, such
                // as DiffUser from the different-user dialog.
                LogoutReason li = LogoutReason.FromUser;
                if (CmdA01.mUserObj instanceof LogoutReason) {
                    li = (LogoutReason) CmdA01.mUserObj;
                }
                handleLogoutReason(li);
                break;
            }
            case EXIT_APP: {        //跳出本APP
                // mCtx is passed as an Object; openBrowserWindow reads it only as the app-link
                // flag when it is a Boolean.
                openBrowserWindow(CmdA01.mCtx);

                break;
            }
            case SYSTEM_INFO: {     //System Info
                this.openSystemInfo();
                break;
            }
            case SYS_STATUS: {      //System Status
                this.openSystemStatus();
                break;
            }
            case SYS_MESSAGE: {      //System Message
                this.openSystemMsg();
                break;
            }
            case ABOUT: {           //關於app
                this.openAbout();
                break;
            }
            case HELP: {        //開啟使用說明
                this.openHelp();
                break;
            }
            case FEEDBACK: {        //開啟意見反應
                this.openFeedback();
                break;
            }
            case OPEN_ASSIST_TRADEPAGE: {
                this.openAssistTrade(CmdA01);
                break;
            }
            case OPEN_TRADE_SETTING_PAGE: {
                this.openTradeSetting();
                break;
            }

            case OPEN_LIGHTING_ORDER_SETTING_PAGE:{
                this.openLightingOrderSetting(CmdA01.mUserObj);
                break;
            }

            case OPEN_ASSIST_BILLINGPAGE: {
                this.openAssistBilling(CmdA01);
                break;
            }
            case OPEN_ASSIST_MESSAGE_CENTER: {
                this.openMessageCenterCmd(CmdA01);
                break;
            }
            case OPEN_MESSAGE_ANNOUNCE: {
                this.showMessageCenterAnnounce(CmdA01.mArgs);
                break;
            }

            case ANNOUNCE:{
                openAnnounce(CmdA01);
                break;
            }
            case OPEN_ASSIST_SYMBOL_PAGE: {
                this.openAssistSymbol(CmdA01);
                break;
            }
            case OPEN_SYMBOLHTML_PAGE:{
                this.openSymbolHtml(CmdA01);
                break;
            }
            case OPEN_ASSIST_ACCOUNT: {
                this.openAssistAccount(CmdA01);
                break;
            }
            case SHOW_LOGIN_TRADE_ACCOUNT: {
                this.showLoginTradeAccount(CmdA01);
                break;
            }
            case SHOW_REAL_TRADE_ACCOUNT_DETAIL: {
                this.showRealTradeAccountDetail(CmdA01);
                break;
            }

            case NAV_WEB: {         //開啟外部網址
                this.openExternalUrl(CmdA01.mUrl);
                break;
            }
            case CHANGE_MIMA: {     //開啟修改密碼
                this.openChangeMima(CmdA01);
                break;
            }
            case TRADE_CHANGE_MIMA: {     //開啟修改密碼
                openTradeChangePassword(CmdA01.mArgs);
                break;
            }
            case NOTIFY_ENTER_TA_CHARTMODE: {
                // mUserObj true starts following the system auto-rotate setting; false stops and
                // locks portrait. A null mUserObj does nothing.
                enterTAChartMode(CmdA01);
            }
            break;
            //開啟系統設定
            case ANDROID_SYSTEM_SETTING: {
                // Opens the system settings screen with request code 0.
                mContext.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                break;
            }
            case POPUP_ONLINESIGNING_WINDOW: { //popup線上簽署webview
                this.openBrowserWindow(CmdA01);
                break;
            }
            case PUSH_NOTIFY_SETTING: {
                // The Boolean cast lets null through, and openPushNotifySetting treats null the
                // same as true (popup).
                openPushNotifySetting((Boolean) CmdA01.mUserObj);
                break;
            }
            case OPEN_INVESTMENT_ADVISER_NOTIFICATION_SETTING: {
                openInvestmentAdviserSetting((Boolean) CmdA01.mUserObj);
                break;
            }
            case OPEN_AUTO_TRADE_NOTIFICATION_SETTING:{
                openAutoTradeSetting((Boolean) CmdA01.mUserObj);
                break;
            }
            case CA_ACTIVATE:{
                // mUserObj must be a list with a TradeAccount at index 0 and an
                // ICertActivateCallback at index 1.
                showCertActivate((ArrayList<Object>) CmdA01.mUserObj);
            }

            break;
            case OPEN_STOCK_SUBSCRIPTION_PAGE:
                // The page argument is read from mArgs, so mArgs must be non-null. An empty or
                // missing value opens nothing.
                String param = CmdA01.mArgs.get("page");
                logger.debug("onExecCommand, OPEN_STOCK_SUBSCRIPTION_PAGE, cmdUrl={}", param);
                if (!DjHelper.isEmpty(param)) {
                    openStockSubscription(param);
                }
                break;
            case OPEN_SA_URL_PAGE:
                // param is declared in the case above; a switch shares one scope, so it is simply
                // reassigned here.
                param = CmdA01.mArgs.get("listGroupID");
                logger.debug("onExecCommand, OPEN_SA_URL_PAGE, listGroupID={}", param);
                if (!DjHelper.isEmpty(param)) {
                    openSaUrlPage(param);
                }
                break;
            case SIGN_CONSENT: {//popup線上簽署webview
                this.openBrowserWindow(CmdA01);
                break;
            }
            case APPLICATION_DETAIL_SETTING:
                // Builds a package:<application id> URI so the settings app shows this app's
                // detail screen.
                Uri packageURI = Uri.parse(String.format("package:%s", mContext.getApplicationContext().getPackageName()));
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                mContext.startActivityForResult(intent, 0);
                break;
            case OPEN_SENSOR_SETTING:
                // Passes mUserObj as is; only a Boolean value changes openBrowserWindow's app-link
                // flag.
                openBrowserWindow(CmdA01.mUserObj);
                break;
            case OPEN_ALERT_SETTING:
                // mUserObj is the showAlertMonitor list: symbol filter, delete mode, popup flag
                // and PageTransition.
                showAlertMonitor((List) CmdA01.mUserObj);
                break;
            case OPEN_STRATEGY_SETTING:
                openStrategySetting(CmdA01);
                break;
            case OPEN_INSTANT_NEWS:
                openInstantNews(CmdA01);
                break;
            case SWITCH_QUOTE_SERVER:
                switchQuoteServer(CmdA01);
                break;
            case OPEN_QUOTE_PAGE:
                openQuotePage(CmdA01);
                break;
            case OPEN_PORTFOLIO_QUOTE_PAGE:
                openPortfolioQuotePage(CmdA01);
                break;
            case OPEN_XSAT:
                openXsat();
                break;
            case SHOW_XSAT_CONNECTION:
                // The cast unboxes mUserObj, so a null value throws NullPointerException.
                showXsatConnection((boolean)CmdA01.mUserObj);
                break;
            case OPEN_XQPC:
                // Opens the download mode page unless it is already on top.
                openXqpc((Map) CmdA01.mArgs);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the strategy monitor is already the top page. Without auto-trade
     * authorization, only an explanatory dialog is shown.
     */
    private void openXsat() {
        if (mDJPageContainerStack.getCurrentPage() instanceof FullScreenPageContainer
                && ((FullScreenPageContainer) mDJPageContainerStack.getCurrentPage())
                .getContentView() instanceof StrategyMonitorFragment) {
            //do nothing
        } else {
            if (TradeAuthManager.getInstance2().getUserInfo().hasAutoTradeAuth()) {
                showFullScreenView(new StrategyMonitorFragment(this.mContext));
            } else {
                DialogFactory.getInstance().createTitleMessageDialog(mContext)
                        .setTitleRes(R.string.string_xsat_no_auth)
                        .setMessageRes(R.string.string_xsat_no_auth_tip)
                        .setConfirmTextRes(R.string.string_xsat_i_got_it)
                        .apply();
            }
        }
    }
    /**
     * Returns when XQPCDownloadMode is already shown on top, so repeated commands do not stack
     * copies.
     */
    private void openXqpc(Map p_Map){
        if (mDJPageContainerStack.getCurrentPage() instanceof FullScreenPageContainer
                && ((FullScreenPageContainer) mDJPageContainerStack.getCurrentPage())
                .getContentView() instanceof XQPCDownloadMode) {
            return;
        }else {
            showFullScreenView(new XQPCDownloadMode(this.mContext));
        }
    }

    /**
     * The status reaches the page only while the strategy monitor is on top, as an AppDefined
     * action named "XSAT_CONNECTION_ACTION"; otherwise it is dropped.
     */
    private void showXsatConnection(boolean status) {
        if (mDJPageContainerStack.getCurrentPage() instanceof FullScreenPageContainer
                && ((FullScreenPageContainer) mDJPageContainerStack.getCurrentPage())
                .getContentView() instanceof StrategyMonitorFragment) {
            mDJPageContainerStack.getCurrentPage()
                    .dispatchModeAction(ModeEvent.AppDefined, "XSAT_CONNECTION_ACTION", null, status);
        }
    }

    @Override
    protected void handleModeWindowNotify(Object Data, ModeAction mode, List<?> Parameter, Object Input) {
        // listId is shared by the AddPortfolio, EditPortfolioItem and RemoveUnreadSensor cases.
        String listId = "";

         switch(mode){
            case OpenSymbolPage:{        //開啟商品info頁
                this.blockTouchBriefly();
                // Input that is not an OpenSymbolRequest is ignored. mInDayTradeOdd selects the
                // odd-lot symbol page container.
                if (Input instanceof OpenSymbolRequest) {
                    OpenSymbolRequest request = (OpenSymbolRequest) Input;
                    if (request.mInDayTradeOdd) {
                        showOddSymbolPage(request);
                    } else {
                        showSymbolPage(request);
                    }
                }
                break;
            }
            case SymbolSearch:{      //開啟上方搜尋頁
                // The duplicate check compares canonical class names on the stack. The early
                // return also skips blockTouchBriefly.
                if ((mSearchPageContainerAddMode != null) && mDJPageContainerStack.containsPageClass(mSearchPageContainerAddMode.getClass().getCanonicalName())) {
                    //若搜尋頁已經開啟，就不新增pageStack
                    return;
                }
                this.blockTouchBriefly();

                this.initSearchAddMode();
                mDJPageContainerStack.add(mSearchPageContainerAddMode, PageTransition.in_bottom_out_bottom);
                mSearchPageContainerAddMode.startSearch(Parameter, Input);
                break;
            }
            case SymbolSearchStackMode:{
                this.blockTouchBriefly();

                this.initSearchPage();
                // bringToTop either moves an existing page up or pushes it; here the page is
                // always a new controller.
                mDJPageContainerStack.bringToTop(mSearchPageContainer, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
                mSearchPageContainer.startSearch(Parameter, Input);
                break;
            }
            case FOSearchBox: {
                this.blockTouchBriefly();
                this.initFOSearchBox();
                // Input must be a View, normally the TradeSymbolSelectView from
                // notifyResultWithWidget.
                mFOSearchBoxPageContainer.setContentView((View) Input);
                mDJPageContainerStack.add(mFOSearchBoxPageContainer, PageTransition.in_right_out_right);

               break;
            }
            case StartNewsContentView:{       //Start New Mode:load URL page using FullScreenWebView
                // The flag is set before the view is shown, so code reacting to the push already
                // sees it.
                mIsNewsContentViewOpened = true;
                showFullScreenView((View)Input);
                break;
            }
            case StartNewsSearchContentView:{       //Start New Mode:load URL page using FullScreenWebView
                mIsNewsSearchContentViewOpened = true;
                showFullScreenView((View)Input);
                break;
            }
            case StartFullScreenStackView:{        //Start a view and push to view stack
                showFullScreenView((View)Input);
                break;
            }
            case StartFullScreenPopupView:{        //Start a view and push to view stack as popup style
                // Parameter may carry a PageTransition ordinal and a popup style, as read by
                // showFullScreenPopup.
                showFullScreenPopup(Parameter, (View)Input);
                break;
            }
            case EndFullScreenPopupView:{        //End Popup View
                blockTouchBriefly();
                // Pops whatever page is on top, so this should only arrive while the popup is the
                // top page.
                navigateBack();
                onPageStackChanged();
                break;
            }
            case AddPortfolio:{         //新增項目至投資組合
                this.blockTouchBriefly();
                mIsEditPortfolioOpened = true;
                boolean isSearch = false;
                List<String> addList = null;

                // Parameter layout: [0] list ID, [1] list of IDs to add, [2] isSearch flag. For
                // example ["L1"] gives addList ["L1"] and isSearch false, so a new editor enters
                // add mode and is shown. [id, list, true] reuses the current editor and only
                // reports the search result.
                if (Parameter != null && Parameter.size() > 0) {
                    listId = (String) Parameter.get(0);
                    if (Parameter.size() > 1) {
                        addList = (List) Parameter.get(1);
                    }
                    if(Parameter.size() > 2) {
                        isSearch = (boolean) Parameter.get(2);
                    }
                }

                // A single list ID with no explicit list becomes a one-element list.
                if (addList == null && !DjHelper.isEmpty(listId)) {
                    addList = new ArrayList<String>();
                    addList.add(listId);
                }

                if (!isSearch) {
                    this.destroyEditPortfolio();        //如果在addMode時收到此Event, 則不要destroy. 以保留searchBox對象
                    this.initEditPortfolio();
                }

                if (Input instanceof AddPortfolioListener) {
                    // The listener is attached before add mode or search completion, so it sees
                    // the outcome.
                    mEditPortfolioMode.setAddPortfolioListener((AddPortfolioListener) Input);
                }
                if (isSearch) {
                    mEditPortfolioMode.setSearchComplete(addList);
                } else {
                    // An empty or missing list opens nothing in the non-search path.
                    if (addList != null && addList.size() > 0) {
                        mEditPortfolioMode.setAddMode(addList);

                        this.showEditPortfolio();
                    }
                }
                break;
            }
            case EditPortfolio:{        //編輯投資組合
                this.blockTouchBriefly();
                mIsEditPortfolioOpened = true;
                // The editor is always rebuilt here, so edits from an earlier session do not carry
                // over.
                this.destroyEditPortfolio();
                this.initEditPortfolio();
                this.openEditPortfolio();
                break;
            }
            case EditPortfolioItem:{        //編輯投資組合群組
                this.blockTouchBriefly();
                mIsEditPortfolioOpened = true;
                this.destroyEditPortfolio();
                this.initEditPortfolio();

                // Parameter must be non-null with the group's list ID first.
                listId = (String) Parameter.get(0);
                this.editPortfolioGroup(listId);
                break;
            }
            case OpenTradePage:{      //開啟交易頁
                this.blockTouchBriefly();;
                // Input must be a non-null TradeParams.
                TradeParams tp = (TradeParams) Input;
                if (tp.mIsTradeOrderOnly) {
                    mIsTradeOnlyOpened = true;
                    openTradeOnlyPage(tp);
                } else {
                    // A normal trade request while the trade-only page is open pops that page
                    // through NAV_BACK before opening the full trade page.
                    if (mIsTradeOnlyOpened) {
                        UrlCommand djCmd = new UrlCommand();
                        djCmd.mCmdID = CommandId.NAV_BACK;
                        this.execCommand(djCmd);
                        mIsTradeOnlyOpened = false;
                    }
                    openTradePage(tp);
                }

                break;
            }
            case OpenBillingPage:{      //開啟交易頁
                this.blockTouchBriefly();
                this.openBillingPage((TradeParams) Input);
                break;
            }

            case CommandID:{          //send command
                if(Input != null){
                    // The CommandId comes from Input when present, otherwise from the first
                    // Parameter element.
                    execCommand(new UrlCommand((CommandId)Input));
                }else{
                    execCommand(new UrlCommand((CommandId)Parameter.get(0)));
                }
                break;
            }

            case OpenTradeAccount:{      //開啟交易帳號管理頁
                this.blockTouchBriefly();
                // Goes through the command path, ending in openAssistAccount.
                execCommand(new UrlCommand(CommandId.OPEN_ASSIST_ACCOUNT));
                break;
            }

            case StartNewsSearch:{      //Load News Search
                this.blockTouchBriefly();
                mIsNewsSearchOpened = true;
                this.initNewsSearchPage();
                // A new controller is created by initNewsSearchPage and brought to top before it
                // navigates.
                mDJPageContainerStack.bringToTop(mDJNewsSearchPageController, PageTransition.in_right_out_right, PageTransition.in_left_out_left);

                UrlCommand cmd2 = UrlParser.parseUrl(String.format("syspage://N01?%s=%s&%s=%s", "KEYWORD",
                        Parameter.get(0), "HasBackButton", Boolean.TRUE.toString()));
                mDJNewsSearchPageController.navigatePage(cmd2);
                break;
            }
            case SensorSearchResult:{       //Sensor搜尋結果
                this.blockTouchBriefly();
                if(mMainController != null){
                    ((MainPageController)mMainController).handleAlertKeyword(Parameter);
                }
                break;
            }
            case SC_SensorSettingWebView:{
                this.blockTouchBriefly();
                // Input is passed through; only a Boolean affects openBrowserWindow.
                openBrowserWindow(Input);
                break;
            }
            case PushNotifySetting: {
                this.blockTouchBriefly();
                this.openPushNotifySetting((Boolean) Input);
                break;
            }
            case PushMsgAction: {
                // Returns to the main page, then handles the push on the MainThread.
                this.handlePushMsgAction(Parameter);
                break;
            }
            case PushMsgOnOff: {
                // Forwarded as a command; this class's handleCommand has no case for it beyond
                // super.
                execCommand(new UrlCommand(CommandId.PUSH_MSG_ON_OFF));
                break;
            }
            case RemoveUnreadSensor:{
                // Parameter must hold the symbol ID first; its unread messages are removed.
                listId = (String)Parameter.get(0);
                mMainController.setEnableAnnounceHint(listId);
                break;
            }
            case PopupWebviewWindowExecuteLoadURLCommand:{
                UrlCommand djCmd = new UrlCommand(CommandId.POPUP_WEBVIEW_WINDOW_EXECUTE_LOADURL_COMMAND);
                // Input rides along as mUserObj of the load-URL command.
                djCmd.mUserObj = Input;
                execCommand(djCmd);
                break;
            }
            case PopupWebviewWindow:{
                if (Input == null)return;
                // Input must be a HashMap. It is ignored when it has neither a WebView under
                // "WEBVIEWOBJ" nor a String under "URL".
                HashMap inputMap = (HashMap)Input;
                boolean hasWebView = (WebView) inputMap.get("WEBVIEWOBJ") instanceof WebView;
                String url = (String) inputMap.get("URL");

                if(url == null && !hasWebView){
                    return;
                }

                // Only the URL goes into the options; it may be null when just a WebView was
                // given. App links are processed and the extra hosts list is "*".
                InAppWebViewOptions webUrlOption = new InAppWebViewOptions(url);
                webUrlOption.setProcessAppLink(true);
                final String[] supportAcctType = {"*"};
                webUrlOption.setExtraHosts(supportAcctType);
                UrlCommand djCmd = new UrlCommand(CommandId.OPEN_BROWSER);
                djCmd.mUserObj = webUrlOption;
                // Sent through CommandBus rather than execCommand.
                CommandBus.dispatchCommand(djCmd);

                break;
            }
            case NotifyEnterTAChartMode:{
                this.blockTouchBriefly();
                // A null Input returns before the command is built; the Boolean is read by
                // enterTAChartMode.
                if(Input == null)
                    return;
                UrlCommand djCmd = new UrlCommand(CommandId.NOTIFY_ENTER_TA_CHARTMODE);
                djCmd.mUserObj = Input;
                execCommand(djCmd);
                break;
            }
            case NotifyCharModeConfigChanged:{
                this.blockTouchBriefly();
                DJPageFragment container = mDJPageContainerStack.getCurrentPage();

                if(null != container){
                    // Parameter layout: [0] Configuration, [1] main ViewGroup, [2] TA chart view.
                    // Both orientations update the symbol title view.
                    Configuration config = (Configuration)Parameter.get(0);
                    ViewGroup mainView = (ViewGroup)Parameter.get(1);
                    View taChartView = (View)Parameter.get(2);
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        container.dispatchModeAction(ModeEvent.UpdateSymbolTitleView, this,
                                Parameter, Input);
                    } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) { // 画面为纵向时, 移动taChart回原部位
                        container.dispatchModeAction(ModeEvent.UpdateSymbolTitleView, this,
                                Parameter, Input);
                        // In portrait the chart view is detached from its current parent and put
                        // back at index 0 of id_symboltitle_dock_1, since a view can have only one
                        // parent.
                        if(taChartView != null){
                            if( taChartView.getParent() != null){
                                ((ViewGroup)taChartView.getParent()).removeView(taChartView);
                            }

                            ((ViewGroup)mainView.findViewById(R.id.id_symboltitle_dock_1)).addView(taChartView, 0);
                        }
                    }

                }

                break;
            }
            case PopupOnlineSigningWindow: {//线上签署
                this.blockTouchBriefly();
                UrlCommand djCmd = new UrlCommand(CommandId.POPUP_ONLINESIGNING_WINDOW);
                djCmd.mUserObj = Input;
                //系统支援帐号类别
                if (Input != null) {
                    // The "PARAM_SUPPORT_ACCOUNT_TYPE" map, when present, is copied into a new
                    // mArgs map; Input is still passed whole as mUserObj.
                    HashMap supportAccTypeBundle = (HashMap) ((HashMap) Input).get("PARAM_SUPPORT_ACCOUNT_TYPE");
                    if (null != supportAccTypeBundle) {
                        djCmd.mArgs = new HashMap<>();
                        djCmd.mArgs.putAll(supportAccTypeBundle);
                    }
                }
                this.execCommand(djCmd);
                break;
            }

            case EditWarrantFilter:{      //編輯Warrant條件
                this.blockTouchBriefly();
                // The flag makes navigateBack destroy the warrant page, so the next filter gets a
                // new page.
                mIsWarrantFilterOpened = true;
                if (Parameter == null) {
                    this.showWarrantFilter(null);
                } else {
                    this.showWarrantFilter(Parameter);
                }
                // A null Input makes showWarrantPage fall back to the main controller as listener.
                showWarrantPage((WarrantDataListener)Input);
                break;
            }
            case MsnShowSymbolState:{
                // The match-report update goes to the main controller with the raw Parameter list.
                if(mMainController != null){
                    ((MainPageController)mMainController).updateMatchReport(Parameter);
                }
                break;
            }
            case SC_AlertConditionSettingView: {
                this.blockTouchBriefly();
                // Parameter must follow the layout read by showAlertConditionSetting; Input is the
                // AlertCallback.
                this.showAlertConditionSetting(Parameter, Input);
                break;
            }
            case SC_AlertMonitorView: {
                this.blockTouchBriefly();
                this.showAlertMonitor(Parameter);
                break;
            }


            // Accepts either a UrlCommand or a URL string; any other input type makes the cast
            // throw.
            case Command:{    //command dispatcher, compatible with executeJS
                // A UrlCommand runs as given; a String is parsed as a URL first.
                if (Input instanceof UrlCommand) {
                    execCommand((UrlCommand) Input);
                } else {
                    this.execCommand(UrlParser.parseUrl((String) Input));
                }
                break;
            }
            case ShowTouchEventCatchView:{  //開關攔截所有點擊事件的View
                // The Boolean is unboxed, so a null Input throws. INVISIBLE keeps the view's
                // layout space.
                if((Boolean)Input) //開
                    mCatchTouchView.setVisibility(View.VISIBLE);
                else{// 關
                    mCatchTouchView.setVisibility(View.INVISIBLE);
                }

                break;
            }


            case OpenBrowser:{
                UrlCommand djCmd = new UrlCommand(CommandId.OPEN_BROWSER);
                // Options turn into their own command through toCommand; a String becomes the URL
                // of a plain OPEN_BROWSER command.
                if (Input instanceof InAppWebViewOptions) {
                    djCmd = ((InAppWebViewOptions) Input).toCommand();
                } else {
                    djCmd.mUrl = (String) Input;
                }

                execCommand(djCmd);
                break;
            }

            case LauncherLaunchItem: {
                // Input must be a MenuItem2.
                launchItem((MenuItem2) Input);
                break;
            }

            case RelateSymbolGroupId: {
                // Parameter's first element is the list ID for a syspage A05 command.
                handleRelateSymbolGroup(Data, mode, Parameter, Input);
                break;
            }
            case OpenQuoteFieldEdit: {
                this.blockTouchBriefly();
                // QuoteFieldEditParams opens the quote field editor; anything else is treated as
                // the trade field Parameter list.
                if (Input instanceof QuoteFieldEditParams) {
                    this.openQuoteFieldEdit((QuoteFieldEditParams) Input);
                } else {
                    this.openTradeFieldEdit(Parameter);
                }
                break;
            }
            case OpenMessageCenter: {
                // A Map Input becomes message center parameters; other inputs open it without any.
                openMessageCenter(Input);
                break;
            }
            case StatusBarHide: {
                // Hiding drops the container's top margin to 0; showing restores it to the status
                // bar height. Each also updates FullScreenHelper's full-screen state.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.mFragmentContainer.getLayoutParams();
                params.topMargin = 0;
                this.mFragmentContainer.setLayoutParams(params);
                FullScreenHelper.setFullScreen(true);
                break;
            }
            case StatusBarShow:{
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.mFragmentContainer.getLayoutParams();
                params.topMargin = ViewUtils.getStatusBarHeight(mContext);
                this.mFragmentContainer.setLayoutParams(params);
                FullScreenHelper.setFullScreen(false);
                break;
            }
            case PendingDisplayRTMsg:{
                // The Boolean is unboxed, so a null Input throws while the instant message view
                // exists.
                if(mInstantMessageView != null){
                    mInstantMessageView.updatePendingDisplay((Boolean)Input);
                }
                break;
            }
            case OpenStockSubscriptionMode: {
                blockTouchBriefly();
                DJStockSubscriptionMode stockSubscriptionMode = this.createStockSubscriptionMode();
                // Parameter layout: [0] show delete view, [1] popup (true) or stack view (false),
                // [2] PageTransition. For example [false, true, in_right_out_right] opens a popup
                // sliding in from the right.
                if ((Parameter != null) && (Parameter.size() > 0)) {
                    stockSubscriptionMode.setIsShowDeleteView((Boolean) Parameter.get(0));
                }
                ModeAction startViewMode = ModeAction.StartFullScreenPopupView;

                if ((Parameter != null) && (Parameter.size() > 1)) {
                    startViewMode = ((Boolean) Parameter.get(1)) ? ModeAction.StartFullScreenPopupView : ModeAction.StartFullScreenStackView;
                }

                List<Integer> popParam = null;
                if ((Parameter != null) && (Parameter.size() > 2) && (Parameter.get(2) instanceof PageTransition)) {
                    popParam = new ArrayList<Integer>();
                    // The transition is passed on as its ordinal, the form showFullScreenPopup
                    // reads.
                    popParam.add(((PageTransition) Parameter.get(2)).ordinal());
                }

                this.onModeWindowNotify(this, startViewMode, popParam, stockSubscriptionMode);
                break;
            }
            case OpenQuotePage: {
                handleOpenQuotePage(Data, mode, Parameter, Input);
                break;
            }
            case ShowProcessingMsn: {
                if(mMainController == null){
                    return;
                }
                // CharSequence Input sets only the message; Pair2 is (position, message); Triple
                // is (position, title, message). For example Pair2(2, "done") gives pos 2, title
                // "" and message "done". Other inputs show an empty message at position -1.
                CharSequence title = "";
                CharSequence msg = "";
                int pos = -1;
                if( Input instanceof CharSequence ) {           //Only message
                    msg = (CharSequence)Input;
                }
                else if( Input instanceof Pair2 ) {             //Position & Message
                    Pair2 param = (Pair2)Input;
                    pos = (Integer) param.first;
                    msg = (CharSequence) param.second;
                }
                else if( Input instanceof Triple ) {            //Position, Title & Message
                    Triple param = (Triple)Input;
                    pos = (Integer) param.get1();
                    title = (CharSequence) param.get2();
                    msg = (CharSequence) param.get3();
                }
                mMainController.setMatchReportMessage(pos, title, msg);
                break;
            }
            case HideProcessingMsn:{
                if(mMainController == null){
                    return;
                }
                // Hides the processing message by pausing the main controller's pane.
                mMainController.pausePane();
                break;
            }
            case PauseProcessXPNS:{
                // Non-Boolean input is ignored. Only a false value triggers an immediate
                // processing pass.
                if( Input instanceof Boolean ) {
                    mIsPauseProcessXPNS = (Boolean)Input;
                    if( !mIsPauseProcessXPNS ) {
                        processXpnsMessage();
                    }
                }
                break;
            }
            case OpenFlashPlace:{
                // Parameter must hold AccountType and ProductType, with an optional symbol ID and
                // event listener.
                openFlashPlace(Parameter);
                break;
            }

            case QueryAccountHoldingInfo:{

                // At least two elements are required: [0] UserAccountData and [1] TradeAccount.
                // Null entries are skipped.
                if (Parameter == null || Parameter.size() < 2) {
                    return;
                }

                UserAccountData accountData = (UserAccountData) Parameter.get(0);
                TradeAccount tradeAccount = (TradeAccount) Parameter.get(1);

                if(null != mMainController
                        && accountData != null
                        && tradeAccount != null) {
                    ((MainPageController) mMainController).updateHoldingAccount(accountData.getTSID(), tradeAccount);
                }
                break;
            }
            case ChangeAllHoldingInfoRefStatus:{

                if (Parameter == null || Parameter.size() < 1) {
                    return;
                }

                // The first element is unboxed later by setHoldingEnabled, so a null value may
                // throw there.
                Boolean isRefresh = (Boolean) Parameter.get(0);

                if(null != mMainController) {
                    ((MainPageController) mMainController).setHoldingEnabled(isRefresh);
                }
                break;
            }
            case OpenSaWebPage:
                // Input must be a SaWebPageParam; other types are logged and ignored.
                this.openSaWebPage(Input);
                break;
            case OpenColorSetting:
                openColorSetting();
                break;
            default:
                break;
        }
    }

    /**
     * 開啟新版SA網頁
     */
    protected void openSaWebPage( Object p_WebDate )
    {
        // Only SaWebPageParam input is accepted; any other type is logged and ignored.
        if(!( p_WebDate instanceof SaWebPageParam ))
        {
            logger.error( "openSaWebPage：參數類型必須是SaWebPageParam" );
            return;
        }

        //取得參數
        SaWebPresenter saWebPresenter = null;
        SaWebPageParam saWebData = (SaWebPageParam)p_WebDate;
        // Each SA type keeps its own presenter, created on first use. UrlSa pairs its mode with a
        // SaWebPageModel and SymbolSa with a SaWebPageController.
        switch( saWebData.getSaType() )
        {
            case UrlSa:
            {
                if( mSaURLWebModePresenter == null )
                {
                    mSaURLWebModePresenter = new SaWebPagePresenter( new SaUrlWebMode(mContext), new SaWebPageModel() );
                }
                saWebPresenter = mSaURLWebModePresenter;
                break;
            }
            case SymbolSa:
            {
                if( mSaSymbolWebModePresenter == null )
                {
                    mSaSymbolWebModePresenter = new SaWebPagePresenter( new SaSymbolWebMode(mContext), new SaWebPageController() );
                }
                saWebPresenter = mSaSymbolWebModePresenter;
                break;
            }
            default:
                break;
        }

        //檢查載入網頁必要條件
        View saWebContentView = saWebPresenter.getContentView();
        // Without a content view nothing can be shown, so the call stops before the parameters are
        // applied.
        if( saWebContentView == null )
        {
            logger.error( "openSaWebPage：ContentView為Null" );
            return;
        }

        //執行載入網頁
        saWebPresenter.setSaParams( saWebData );

        //當只要是更新網頁的時候，不往堆疊推送
        if( saWebData.isNeedStack() )
        {
            logger.info( "openSaWebPage：Stack更新頁面 非開新頁面" );
            return;
        }

        //推送網頁到堆疊
        FullScreenPageContainer saWebPageContainer = new FullScreenPageContainer();
        saWebPageContainer.setPageContainerHost(this);
        saWebPageContainer.setContentView( saWebContentView );
        mDJPageContainerStack.bringToTop( saWebPageContainer, PageTransition.in_right_out_right, PageTransition.in_left_out_left );
    }

    protected void openMessageCenter(Object Input) {
        DJMessageCenterMode mode = new DJMessageCenterMode(mContext);
        // Every entry of a Map input is copied into the mode as a string parameter; other inputs
        // open the message center without any.
        if (Input instanceof Map) {
            Map<String, String> params = (Map)Input;
            for (String key : params.keySet()) {
                mode.addParameter(key, params.get(key));
            }
        }
        showFullScreenView(mode);
    }

    protected void openBrowserWindow(Object url) {
        // Only a Boolean argument changes the app-link flag. No URL is put on the options; they
        // carry a TokenTask loader titled with ids_warning_strategy_title, no menu, and a slide-in
        // from the right.
        boolean isProcessWebViewWindowOpenAppLinkFlag = false;
        if(url instanceof Boolean)
        {
            isProcessWebViewWindowOpenAppLinkFlag = (boolean)url;
        }
        InAppWebViewOptions options = new InAppWebViewOptions();
        InAppWebViewLoader strategyExecuteClient = new TokenTask();
        strategyExecuteClient.setTitle(mContext.getString(R.string.ids_warning_strategy_title), true);
        options.setUrlLoader(strategyExecuteClient);
        options.setMatchReportNotificationAction( (short)3 );
        options.setProcessAppLink( isProcessWebViewWindowOpenAppLinkFlag );
        options.setMenuOptions((InAppWebViewOptions.MenuOption[]) null);
        options.setInOutAnim(PageTransition.in_right_out_right);
        this.onModeWindowNotify( this, ModeAction.OpenBrowser, null, options );
    }

    /**
     * 警示条件设置页
     * @param Parameter
     * @param Input
     */
    protected void showAlertConditionSetting(List<?> Parameter, Object Input) {
        // Parameter layout: [0] edit state, [1] Cond or null, [2] symbol ID, [3] receive email,
        // [4] SymbolInfo or null. Optional [5] symbol changeable, [6] single condition and [7] sub
        // ID. Elements 0 to 4 are read unconditionally.
        int pos = 0;
        Cond condElem = null;
        String symbolID = "";
        String subID = "";
        String recvEmail = "";
        boolean isEditState = false;
        boolean isChangeable = true;
        boolean singleCond = false;

        int condID = 0;
        int valueInt = 0;
        if (Parameter != null) {
            isEditState = (Boolean) Parameter.get(0);
            condElem = (Cond) Parameter.get(1);
            symbolID = (String)Parameter.get(2);
            recvEmail = (String)Parameter.get(3);
            com.garnebex.djcore.data.model.SymbolInfo symbolData = (com.garnebex.djcore.data.model.SymbolInfo) Parameter.get(4);
            // A null SymbolInfo leaves all three values at 0 before they are converted with
            // MarketType.fromValue and Exchange.fromValue.
            if( symbolData != null ) {
                condID = symbolData.getMarketType();
                valueInt = symbolData.getSubType();
                pos = symbolData.getExchangeID();
            }
            if(Parameter.size() > 5) {
                isChangeable = (boolean) Parameter.get(5);
            }
            if (Parameter.size() > 6) {
                singleCond = (boolean) Parameter.get(6);
            }
            if (Parameter.size() > 7) {
                subID = (String) Parameter.get(7);
            }
        }

        AlertCallback listener = (AlertCallback) Input;
        AlertConditionSettingViewContainer conditionSettingView = new AlertConditionSettingViewContainer(mContext);

        conditionSettingView.setAlertConditionSettingViewListener(listener);
        conditionSettingView.setModeWindowHost(this);
        conditionSettingView.setIAlertSvc(SymbolDataManager.getInstance().getAlertController());
        conditionSettingView.getAlertConditionSettingView().showAlertSetting(SymbolDataManager.getInstance().getAlertConditionSvc(),
                condElem, symbolID, recvEmail,
                MarketType.fromValue(condID), valueInt, Exchange.fromValue(pos));
        conditionSettingView.setEditState(isEditState);
        // The setter is only called to lock the symbol; the view's default is left when it is
        // changeable.
        if (!isChangeable) {
            conditionSettingView.setSymbolChangeable(isChangeable);
        }
        // A sub ID applies only to a new condition (no Cond given) and only when non-empty.
        if (condElem == null && !subID.equals("")) {
            conditionSettingView.getAlertConditionSettingView().setSubID(subID);
        }
        FullScreenPageContainer fullScreenPage = new FullScreenPageContainer();
        fullScreenPage.setContentView(conditionSettingView);

        // A single condition slides in from the bottom as an added page; otherwise the page is
        // brought to top from the right.
        if (singleCond) {
            mDJPageContainerStack.add(fullScreenPage, PageTransition.in_bottom_out_bottom);
        } else {
            mDJPageContainerStack.bringToTop(fullScreenPage, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
        }
    }

    /**
     * 警示监视页
     * @param param
     */
    protected void showAlertMonitor(List<?> param) {
        AlertMonitorController view = new AlertMonitorController(this.mContext, this);
        FullScreenPageContainer fullScreenPage = new FullScreenPageContainer();
        boolean singleCond = false;
        PageTransition stackAnim = null;

        // param layout: [0] symbol filter, [1] mute flag (enters delete mode), [2] popup flag, [3]
        // PageTransition. For example ["S1", false, true] filters on S1 and adds a popup that
        // slides in from the bottom.
        if (param != null) {
            if (param.size() > 0) {
                view.applySymbolFilter((String) param.get(0));
            }

            if (param.size() > 1) {
                boolean isMute = (Boolean) param.get(1);
                if (isMute) {
                    view.enterDeleteMode();
                }
            }

            if (param.size() > 2) {
                singleCond = (boolean) param.get(2);
                view.setPopup(singleCond);
            }
            if (param.size() > 3) {
                Object object = param.get(3);
                if((object instanceof PageTransition)) {
                    stackAnim = (PageTransition)object;
                }
            }
        }

        fullScreenPage.setContentView(view.getView());
        if (singleCond) {
            // A missing or non-PageTransition fourth element falls back to in_bottom_out_bottom.
            mDJPageContainerStack.add(fullScreenPage, (stackAnim == null)?PageTransition.in_bottom_out_bottom:stackAnim);
        } else {
            mDJPageContainerStack.bringToTop(fullScreenPage, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
        }
    }

    protected void openPushNotifySetting(Boolean isStart) {
        com.garnebex.djcoreapp.controller.setting.mvp.SettingView pushNotifySetting = new com.garnebex.djcoreapp.controller.setting.mvp.SettingView(mContext);
        pushNotifySetting.setIModeWindowNotify(this);
        pushNotifySetting.setSettingChangeListener((SettingChangeListener) mMainController);

        // 判断Popup -or- Normal 启动
        if ((isStart != null) && (isStart == false)) {
            this.onModeWindowNotify(this, ModeAction.StartFullScreenStackView, null, pushNotifySetting);
        } else {
            List<Integer> param = new ArrayList<Integer>();
            param.add(PageTransition.in_right_out_right.ordinal());
            this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, param, pushNotifySetting);
        }
    }

    /**
     * Same launch rule as openPushNotifySetting, but the popup gets no parameters, so
     * showFullScreenPopup uses its default bottom transition.
     */
    protected void openInvestmentAdviserSetting(Boolean isStart) {
        com.garnebex.djcoreapp.controller.setting.system2.SystemSettingView investmentAdviserSetting =
                new com.garnebex.djcoreapp.controller.setting.system2.SystemSettingView(mContext
                        , PushMsgType.SC_Investment_Adviser);
        investmentAdviserSetting.setTitle(mContext.getString(R.string.string_setting_investment_adviser_notification_setting));
        investmentAdviserSetting.setSettingChangeListener((SettingChangeListener) mMainController);

        // 判断Popup -or- Normal 启动
        if ((isStart != null) && (isStart == false)) {
            this.onModeWindowNotify(this, ModeAction.StartFullScreenStackView, null, investmentAdviserSetting);
        } else {
            this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, investmentAdviserSetting);
        }
    }

    /**
     * Same launch rule as openPushNotifySetting; the popup slides in from the right.
     */
    protected void openAutoTradeSetting(Boolean isStart) {
        com.garnebex.djcoreapp.controller.setting.system2.SystemSettingView autoTradeSetting =
                new com.garnebex.djcoreapp.controller.setting.system2.SystemSettingView(mContext
                        , PushMsgType.SC_Auto_Trade);
        autoTradeSetting.setTitle(mContext.getString(R.string.string_setting_auto_trade_notification_setting));
        autoTradeSetting.setSettingChangeListener((SettingChangeListener) mMainController);

        // 判断Popup -or- Normal 启动
        if ((isStart != null) && (isStart == false)) {
            this.onModeWindowNotify(this, ModeAction.StartFullScreenStackView, null, autoTradeSetting);
        } else {
            List<Integer> param = new ArrayList<Integer>();
            param.add(PageTransition.in_right_out_right.ordinal());
            this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, param, autoTradeSetting);
        }
    }


    /**
     * A null tp is ignored. The container is created once, and the params are copied so the
     * caller's object is not changed and a missing account is filled in.
     */
    protected void openTradePage(TradeParams tp) {
        if (tp == null) {
            return;
        }
        if (this.mDJTradePageContainer == null) {
            this.mDJTradePageContainer = createTradePageContainer();
            this.mDJTradePageContainer.setPageContainerHost(this);
        }
        TradeParams copy = copyTradeParams(tp);

        Drawable icon;
        //回首頁模式時使用返回圖示，否則使用目前頁面的圖示
        if(mJumpBackToHomePage){
            icon = loadDrawableByName("navi_general_back_btn");
        }
        else{
            icon = loadDrawableByName(mDJPageContainerStack.getCurrentPage().getBackButtonResName());
        }
        // The background icon is updated only when the trade page is not already on top.
        if(mDJPageContainerStack.getCurrentPage() != mDJTradePageContainer)
            mDJTradePageContainer.onBackgroundChanged(icon);
        mDJTradePageContainer.setPendingTradeOrder(copy);

        // Non-negative animation styles from tp are converted with PageTransition.fromValue;
        // negative ones fall back to sliding in from the right and out to the left. For example
        // mAnimationStyleIn = -1 gives in_right_out_right.
        mDJPageContainerStack.bringToTop(mDJTradePageContainer, (tp.mAnimationStyleIn >= 0)?PageTransition.fromValue(tp.mAnimationStyleIn):PageTransition.in_right_out_right,
                (tp.mAnimationStyleOut >= 0)?PageTransition.fromValue(tp.mAnimationStyleOut):PageTransition.in_left_out_left); //Back Push Stack
    }

    /**
     * Works like openTradePage, but with the billing container and fixed transitions.
     */
    protected void openBillingPage(TradeParams tp) {
        if (tp == null) {
            return;
        }
        if (this.mDJBillingPageContainer == null) {
            this.mDJBillingPageContainer = createBillingPageContainer();
            this.mDJBillingPageContainer.setPageContainerHost(this);
        }
        tp = copyTradeParams(tp);

        Drawable icon;
        //回首頁模式時使用返回圖示，否則使用目前頁面的圖示
        if(mJumpBackToHomePage){
            icon = loadDrawableByName("navi_general_back_btn");
        }
        else{
            icon = loadDrawableByName(mDJPageContainerStack.getCurrentPage().getBackButtonResName());
        }
        if(mDJPageContainerStack.getCurrentPage() != mDJBillingPageContainer)
            mDJBillingPageContainer.onBackgroundChanged(icon);
        mDJBillingPageContainer.setPendingTradeOrder(tp);

        mDJPageContainerStack.bringToTop(mDJBillingPageContainer, PageTransition.in_right_out_right,
                PageTransition.in_left_out_left); //Back Push Stack
    }

    private void openMessageCenterCmd(UrlCommand djCmd) {
        // The command's args map reaches openMessageCenter as its Input.
        onModeWindowNotify(this, ModeAction.OpenMessageCenter, null, djCmd.mArgs);
    }

    private void showAnnouncement(SensorPushMsg pushObject){
        // The two keys are the ones showMessageCenterAnnounce reads when the OPEN_MESSAGE_ANNOUNCE
        // command comes back.
        UrlCommand djCmd = new UrlCommand(CommandId.OPEN_MESSAGE_ANNOUNCE);
        djCmd.putArg("messageCenterAnnounceMsgKey", pushObject.mMsgid);
        djCmd.putArg("messageCenterAnnounceMsgTitleKey", pushObject.mDesc);
        CommandBus.dispatchCommand(djCmd);
    }

    private void openInstantNews(UrlCommand djCmd){
        // The command's mCtx is set to the NEWS page name before the instant news controller
        // navigates with it.
        djCmd.mCtx = com.garnebex.djcoreapp.controller.main.type.PageType.NEWS.getName();
        this.blockTouchBriefly();;
        this.initInstantNewsPage();
        mDJPageContainerStack.bringToTop(mDJInstantNewsPageController, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
        mDJInstantNewsPageController.navigatePage(djCmd);
        UserLogDispatcher.logEvent( this, UserLogConstants.PageId.PAGE_NEWS.getValue() );
    }


    /**
     * Null in gives null out. Otherwise the copy keeps the caller's account, or takes the active
     * account and its type when none was set. For example a TradeParams with no account and active
     * account A gives a copy with A and A's account type.
     */
    private TradeParams copyTradeParams(TradeParams p_Params) {
        TradeParams copy = null;

        if (p_Params != null) {
            copy = new TradeParams();
            copy.copyFrom(p_Params);
            boolean bNeedUpdate = (copy.mTradeAccount == null);
            if(bNeedUpdate){
                copy.mTradeAccount = ActiveAccountManager.getActiveAccount();
                if(copy.mTradeAccount != null)
                    copy.mAccountType = copy.mTradeAccount.getAccountType();
            }
        }

        return copy;
    }

    /**
     * Unlike openTradePage, the caller's TradeParams object is handed to the container without
     * copying.
     */
    protected void openTradeOnlyPage(TradeParams tp) {
        if (this.mDJTradeOnlyPageContainer == null) {
            this.mDJTradeOnlyPageContainer = new TradePageContainer();
            this.mDJTradeOnlyPageContainer.setPageContainerHost(this);
        }

        Drawable icon;
        //回首頁模式時使用返回圖示，否則使用目前頁面的圖示
        if(mJumpBackToHomePage){
            icon = loadDrawableByName("navi_general_back_btn");
        }
        else{
            icon = loadDrawableByName(mDJPageContainerStack.getCurrentPage().getBackButtonResName());
        }
        if(mDJPageContainerStack.getCurrentPage() != mDJTradeOnlyPageContainer)
            mDJTradeOnlyPageContainer.onBackgroundChanged(icon);
        mDJTradeOnlyPageContainer.setPendingTradeOrder(tp);

        mDJPageContainerStack.bringToTop(mDJTradeOnlyPageContainer, PageTransition.in_right_out_right,
                PageTransition.in_left_out_left); //Back Push Stack
    }
    /**
     * Reuses the top page when it is already a TradeAccountPage. Otherwise a new page is added
     * with no transition. Params apply only when obj is AttachViewParams.
     */
    public void openTradeAccountPage(final Object obj) {

        boolean bPushNewPage = false;
        TradeAccountPage tmpPage;
        if( mDJPageContainerStack.getCurrentPage() instanceof TradeAccountPage ){
            tmpPage = (TradeAccountPage)mDJPageContainerStack.getCurrentPage();
        }else{
            tmpPage = new TradeAccountPage();
            bPushNewPage = true;
        }

        if(obj instanceof AttachViewParams){
            tmpPage.setParam((AttachViewParams)obj);
        }

        if(bPushNewPage) {
            mDJPageContainerStack.add(tmpPage, PageTransition.none);
        }


    }

    private void openFlashPlace(List<?> Parameter) {
        if (mFlashPlaceMode == null) {
            mFlashPlaceMode = new FlashPlaceMode(mContext);
        }
        // Parameter layout: [0] AccountType, [1] ProductType, [2] optional symbol ID (defaults to
        // ""), [3] optional ViewEventListener.
        com.garnebex.djcore.data.account.AccountType accModel = (com.garnebex.djcore.data.account.AccountType) Parameter.get(0);
        ProductType productType = (ProductType)Parameter.get(1);
        String requestSymbolId = "";
        if (Parameter.size() > 2) {
            requestSymbolId = (String) Parameter.get(2);
        }
        com.garnebex.djmodetrade2.view.ViewEventListener onEventCallback = null;
        if (Parameter.size() > 3) {
            onEventCallback = (com.garnebex.djmodetrade2.view.ViewEventListener) Parameter.get(3);
        }
        mFlashPlaceMode.setAccountType(accModel);
        mFlashPlaceMode.setTradeType(productType);
        mFlashPlaceMode.setRequestSymbolId(requestSymbolId);
        // The mode is flagged to open on start before it is shown as a full-screen stack view.
        mFlashPlaceMode.setOnStartIsOpen(true);
        mFlashPlaceMode.setOnEventCallback(onEventCallback);
        List<Integer> startParam = new ArrayList<Integer>();
        startParam.add(2);
        onModeWindowNotify(this, ModeAction.StartFullScreenStackView, startParam, mFlashPlaceMode);

        UserLogDispatcher.logEventWithTag( this, UserLogConstants.PageId.PAGE_FLASH_PLACE.getValue(), "" );
    }
    /**
     * 開啟使用者設定頁
     */
    protected void openSystemSetting() {
        // Uses showFullScreenPopup directly rather than a ModeAction notification; the page slides
        // in from the right.
        com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage setting = new com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage(mContext);
        setting.setSettingChangeListener((SettingChangeListener) mMainController);
        setting.setPageContainHost( this );
        List<Integer> param = new ArrayList<Integer>();
        param.add(PageTransition.in_right_out_right.ordinal());
        this.showFullScreenPopup(param, setting);
    }

    protected void openChangeMima(UrlCommand djCmd) {
        // A new password page slides in from the bottom on each command.
        com.garnebex.djcoreapp.controller.trade.MainAccChangePasswordPage page = new com.garnebex.djcoreapp.controller.trade.MainAccChangePasswordPage();
        page.setPageContainerHost(this);
        mDJPageContainerStack.add(page, PageTransition.in_bottom_out_bottom);
    }

    private void openTradeChangePassword(HashMap<String, String> args) {
        // INACCPAGE is always set. When args exist, changePwdType becomes "1" if it matches
        // PasswordType.WITHDRAW's name ignoring case and "0" otherwise; a missing type counts as
        // "0". aid is copied as given.
        HashMap<String,String> extras = new HashMap<String,String>();
        extras.put("INACCPAGE", String.valueOf(9));
        if (args != null) {
            String changePwdType = args.get("changePwdType");
            if (changePwdType == null) {
                changePwdType = "";
            }
            extras.put("changePwdType", changePwdType.equalsIgnoreCase(
                    com.garnebex.djcore.data.login.PasswordType.WITHDRAW.getName()) ? "1" : "0");
            extras.put("aid", args.get("aid"));
        }
        com.garnebex.djcoreapp.controller.trade.TradeAccPage page = new com.garnebex.djcoreapp.controller.trade.TradeAccPage();
        page.setPageContainerHost(this);
        page.setParams(extras);
        mDJPageContainerStack.add(page, PageTransition.in_bottom_out_bottom);
    }

    private void showCertActivate(List<Object> objects) {
        // objects must hold the TradeAccount at index 0 and the activation callback at index 1.
        com.garnebex.djcoreapp.controller.trade.login.CertActivatePage page = new com.garnebex.djcoreapp.controller.trade.login.CertActivatePage();
        page.setPageContainerHost(this);
        page.setAcc((TradeAccount)objects.get(0));
        page.setCallback2((ICertActivateCallback)objects.get(1));
        mDJPageContainerStack.add(page, PageTransition.in_bottom_out_bottom);
    }

    private void openSaUrlPage( String listGroupID ) {
        // A new menu page is built on each call and brought to top from the right.
        UrlSaMenuPage saUrlController = createUrlSaMenuPage();
        saUrlController.setPageContainerHost(this);
        saUrlController.setListGroupID( listGroupID );
        saUrlController.addAnimationStyle(this);
        mDJPageContainerStack.bringToTop( saUrlController, PageTransition.in_right_out_right, PageTransition.in_left_out_left );
    }


    private void openStockSubscription( String p_CmdUrl )
    {
        // A new page is built on each call and slides in from the bottom.
        StockSubscriptionPage stockSubscriptionPage = createStockSubscriptionPage();
        stockSubscriptionPage.setPageContainerHost(this);
        stockSubscriptionPage.setCmdUrl( p_CmdUrl );
        mDJPageContainerStack.bringToTop( stockSubscriptionPage, PageTransition.in_bottom_out_bottom, PageTransition.in_left_out_left );
    }

    protected void openRecentSymbol() {
        // If the recent-symbol group is not available, the method returns with mOpenSymbolHtmlPage
        // unchanged; onEvent calls it again when the RECENTSYMBOL group items arrive.
        SymbolTree recentGroupData = BaseApp.getInstance().getSymbolDataService().findRequestWithOptions(DataCategory.Sidebar, new SymbolType("RECENTSYMBOL"));
        if (recentGroupData == null) {
            return;
        }
        // Cleared once the group exists, so later group events do not reopen the page.
        mOpenSymbolHtmlPage = false;
        String symbolId = "";
        if (recentGroupData.getPairs().size() > 0) {
            symbolId = (String) ((Pair2) recentGroupData.getPairs().get(0)).first;
        }
        // The group is released right after its first pair is read.
        BaseApp.getInstance().getSymbolDataService().releaseGroup(recentGroupData);
        if (DjHelper.isEmpty(symbolId)) {
            // With no recent symbol, the configured default symbol is used. With neither, nothing
            // opens.
            ElemDefaultSymbolItem defaultSymbol = BaseApp.getInstance().getAppConfig().mUIConfig.mDefaultSymbol.getDefaultSymbolItem();
            if (defaultSymbol!= null) {
                symbolId = defaultSymbol.mSymbolID;
            }
        }

        //給新的Mode開啟商品頁使用
        if(DjHelper.isEmpty(symbolId)){
            return;
        }
        this.openSymbolPage(symbolId);
    }

    protected void openSymbolPage(String symbolId) {
        // An unknown ID opens nothing. For a known ID the market type and sub type are read, the
        // key is released, and the symbol page opens in SymbolSA mode.
        SymbolKey symbolKeyItem = BaseApp.getInstance().getSymbolDataService().getSymbolKeyItem(symbolId);
        OpenSymbolRequest request = null;
        if (symbolKeyItem != null) {
            StockDetail symbolData = symbolKeyItem.getStockDetail();

            MarketType aST = symbolData.getSymbolType();
            int iSST = symbolData.getSubSymbolType();
            BaseApp.getInstance().getSymbolDataService().releaseSymbolKey(symbolKeyItem);

            request = new OpenSymbolRequest();
            request.mSymbolID = symbolId;
            request.mST = aST;
            request.mSST = iSST;
            request.mModeID = SymbolModes.Mode.SymbolSA.getName();

            this.showSymbolPage(request);
        }
    }

    protected void openSystemMsg() {
        // The view fills its parent and loads its page before it is pushed.
        SystemMsgView sysMsgV = new SystemMsgView(mContext, null);
        sysMsgV.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        sysMsgV.loadSystemMsgPage();
        this.showFullScreenView(sysMsgV);
    }

    protected void openAbout() {
        SystemAboutView aboutV = new SystemAboutView(mContext, null);
        aboutV.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        aboutV.loadAbout();
        this.showFullScreenView(aboutV);
    }

    protected void openHelp() {
        // The help file IDs are resolved, and cached, before the guide view is built.
        com.garnebex.djcoreapp.controller.setting.SystemGuideView helpV = new com.garnebex.djcoreapp.controller.setting.SystemGuideView(mContext, this.getHelpFileIDs());
        helpV.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        this.showFullScreenView(helpV);
    }

    protected String[] getHelpFileIDs() {
        // The cache counts only when non-empty, so an empty result parses the bundle again on the
        // next call.
        if (this.mHelpFileIDs == null || this.mHelpFileIDs.length <= 0) {
            AppConfig config = BaseApp.getInstance().getAppBuildInfo();
            InputStream inputStream = null;
            // A missing "HELP" stream gives an empty array.
            inputStream = BaseApp.getInstance().getBundleManager().openStream("HELP");
            if (inputStream != null) {
                List<String> ids = new ArrayList<String>();
                HelpImageInfo helpImages = null;
                try {
                    // A parse failure is printed and treated like a missing file; the stream is
                    // closed in every case.
                    helpImages = DjHelper.parseXml(HelpImageInfo.class, inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                    helpImages = null;
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        logger.error("{}", e);
                    }
                }
                if (helpImages != null) {
                    for (ElemPanel item : helpImages.PanelList) {
                        // Each ID is the panel's ImageID, a dot, and the build's resource type
                        // value. For ImageID "A" and resource type value 2 that gives "A.2".
                        ids.add(String.format("%s.%d", item.ImageID, config.mResType.getValue()));
                    }
                    mHelpFileIDs = ids.toArray(new String[ids.size()]);
                } else {
                    mHelpFileIDs = new String[0];
                }
            } else {
                mHelpFileIDs = new String[0];
            }
        }
        return this.mHelpFileIDs;
    }

    protected void openFeedback() {
        // The feedback view fills its parent and opens as a popup sliding in from the right.
        ReportBugView advise = new ReportBugView(mContext);
        advise.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        List<Integer> params = new ArrayList<Integer>();
        params.add(PageTransition.in_right_out_right.ordinal());
        this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, advise);
    }

    protected void openSystemInfo() {
        com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage systemInfo = new com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage(mContext);
        // The main controller is set as the page host before it opens as a popup from the right.
        systemInfo.setPageHost(mMainController);
        List<Integer> params = new ArrayList<Integer>();
        params.add(PageTransition.in_right_out_right.ordinal());
        this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, systemInfo);
    }

    protected void openSystemStatus() {
        // One status view is kept. It is pushed only when it is not already a key in
        // mFullScreenStackMap; navigateBack removes the key, so it can open again later.
        if(mSystemStatusView == null)
            mSystemStatusView = new ConnectStatusView(this.mContext);

        ConnectStatusView systemStatus = mSystemStatusView;

        if (!mFullScreenStackMap.keySet().contains(systemStatus)) {
            List<Integer> params = new ArrayList<Integer>();
            params.add(PageTransition.in_right_out_right.ordinal());
            // Calls handleModeWindowNotify directly instead of onModeWindowNotify.
            this.handleModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, systemStatus);
        }
    }

    protected void openColorSetting(){
        ColorSettingView colorSettingView = new ColorSettingView(mContext);

        // A colour change is forwarded to the main controller, when there is one.
        colorSettingView.setOnColorSettingChangedListener( new ColorSettingView.OnColorSettingChangedListener() {
            @Override
            public void onColorSettingChanged() {
                if(mMainController != null){
                    ((MainPageController)mMainController).onColorSettingChanged();
                }
            }
        });

        List<Integer> params = new ArrayList<Integer>();
        params.add(PageTransition.in_right_out_right.ordinal());
        this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, colorSettingView);
    }

    protected void openTradeSetting(){
        // A new trade setting view opens as a popup sliding in from the right.
        TradeSettingView2 tradeSettingView = new TradeSettingView2(mContext);

        List<Integer> params = new ArrayList<Integer>();
        params.add(PageTransition.in_right_out_right.ordinal());
        this.showFullScreenPopup(params, tradeSettingView);
    }

    protected void openLightingOrderSetting(Object Input){
        com.garnebex.djcoreapp.controller.setting.lightingorder.LightingOrderSettingController orderSettingView = new com.garnebex.djcoreapp.controller.setting.lightingorder.LightingOrderSettingController(mContext);

        com.garnebex.djcoreapp.controller.setting.lightingorder.SettingPageConfig param = null;
        List<Integer> startParam = null;
        // A SettingPageConfig input supplies an optional transition, a popup-or-stack choice and a
        // change listener. Without it, the default popup opens with no listener.
        if( Input instanceof com.garnebex.djcoreapp.controller.setting.lightingorder.SettingPageConfig ) {
            param = (com.garnebex.djcoreapp.controller.setting.lightingorder.SettingPageConfig)Input;
            if( param.getAnimationStyle() != null ) {
                startParam = new ArrayList<Integer>();
                startParam.add( param.getAnimationStyle().ordinal() );
            }
        }

        if( param == null ) {
            showFullScreenPopup( (List<Integer>)null, orderSettingView );
        }
        else if( param.isPop() ) {
            orderSettingView.setOptionChangeListener( param.getListener() );
            showFullScreenPopup( startParam, orderSettingView );
        }
        else {
            orderSettingView.setOptionChangeListener( param.getListener() );
            showFullScreenView( orderSettingView );
        }
    }

    @Override
    public void onEvent(DataEvent dataEvent) {
        super.onEvent(dataEvent);

        // Debug logging is written only when AppDebug enables it.
        if(AppDebug.isLogEnabled())
            logger.debug("MainFrameController onDataEvent {}", dataEvent.mKind);
        switch (dataEvent.mKind) {
            case GroupItems: {
                // mTypeObj must be a String list ID. A RECENTSYMBOL update reopens the recent
                // symbol only while openSymbolHtml is waiting for it.
                String listID = (String)dataEvent.mTypeObj;
                if (this.mOpenSymbolHtmlPage && listID.equals("RECENTSYMBOL")) {
                    this.openRecentSymbol();
                }
                break;
            }
            case FavIndicator: {
                // The FavIndicator result is only logged.
                if (dataEvent.mTypeObj != null) {
                    if ((Boolean) dataEvent.mTypeObj) {
                        logger.debug("FavIndicator query success");
                    }
                    else {
                        logger.debug("FavIndicator query fail");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void handleSystemEvent(SystemEvent systemEvent) {
        super.handleSystemEvent(systemEvent);
        switch(systemEvent.mKind) {
            case ReUploadPortfolio: {       //上傳投資組合失敗, 是否再試一次
                // Offers a retry dialog after a failed portfolio upload; confirming calls
                // savePortfolio again, and cancelling or tapping outside dismisses it.
                TitleMessageDialog dialog = DialogFactory.getInstance().createTitleMessageDialog(mContext);
                dialog.setCancelVisible(true);
                dialog.getDialog().setCancelable(true);
                dialog.getDialog().setCanceledOnTouchOutside(true);
                dialog.setMessage(ThemeManager.getInstance().getUIText(R.string.string_portfolio_upload_msg));
                dialog.setConfirmText(ThemeManager.getInstance().getUIText(R.string.string_UIT_Retry));
                dialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SymbolDataManager.getInstance().savePortfolio();
                    }
                });
                dialog.apply();
                break;
            }
            default:
                break;
        }
    }
    protected void handlePushMsg(final PushMsgInfo pushInfo, final String symbolID, final Object data) {

        // For SC_Alert pushes the handle type is the type name plus the condition's TypeID and
        // SubTypeID, skipping nulls. For example a name "N" with TypeID "T" and no SubTypeID gives
        // "NT". Any exception drops the push after logging it.
        if( pushInfo.getType() == PushMsgType.SC_Alert ) {
            try {
                SensorPushMsg sensorMsg = (SensorPushMsg) pushInfo;
                AlertDataSource alertSvc = SymbolDataManager.getInstance().getAlertConditionSvc();
                if(alertSvc != null) {
                    AlertCondition elemCC =  alertSvc.getCondition(sensorMsg.mCondID);
                    if( elemCC != null ) {
                        String handleType = pushInfo.getType().getName();
                        if (elemCC.TypeID != null) {
                            handleType += elemCC.TypeID;
                        }

                        if( elemCC.SubTypeID!= null ) {
                            handleType += elemCC.SubTypeID;
                        }
                        this.dispatchPushMsg(handleType, pushInfo, symbolID, data);
                        return;
                    }
                }
            } catch (Exception e) {
                logger.error( "{}", e);
                return;
            }
        }
        // Non-alert pushes, or alerts whose condition is not found, use the plain type name.
        this.dispatchPushMsg(pushInfo.getType().getName(), pushInfo, symbolID, data);
    }

    /**
     * symbolData stays null with an empty symbol ID, or with an ID that has no key item.
     */
    protected void dispatchPushMsg(String handleType, PushMsgInfo pushInfo, String symbolID, Object data) {
        // The registry maps the handle type to the SubscribeType that decides which page opens.
        SubscribeType handleState = PushMsgRegistry.getInstance().getAction(handleType);
        StockDetail symbolData = null;
        if (symbolID != null && !symbolID.isEmpty()) {
            SymbolKey symbolKeyItem = BaseApp.getInstance().getSymbolDataService().getSymbolKeyItem(symbolID);
            if (symbolKeyItem != null) {
                symbolData = symbolKeyItem.getStockDetail();
                // The key item is released as soon as the detail has been read.
                BaseApp.getInstance().getSymbolDataService().releaseSymbolKey(symbolKeyItem);
            }
        }
        this.dispatchPushType(handleState, symbolData, pushInfo, data);
    }

    protected void dispatchPushType(SubscribeType handleState, StockDetail symbolData
            , PushMsgInfo pushData, Object data) {
        // Every symbol page opened from a push starts in SymbolSummary mode, with the push data as
        // its user object.
        SymbolModes.Mode modeID = SymbolModes.Mode.SymbolSummary;
        Object userObject = data;
        switch (handleState) {
            case SymbolSensor:
            case InvestmentAdviser:
            case AutoTrade:
                // The strings "41", "36", "3" and "4" are passed as given to openSymbolPage;
                // news pushes do not go to the recent list.
                this.openSymbolPage(symbolData, modeID, "41", userObject, "RECENTSYMBOL");
                break;

            case SymbolChart:
                this.openSymbolPage(symbolData, modeID, "36", userObject, "RECENTSYMBOL");
                break;

            case SymbolTick:
                this.openSymbolPage(symbolData, modeID, "3", userObject, "RECENTSYMBOL");
                break;

            case SymbolNews:
                this.openSymbolPage(symbolData, modeID, "4", userObject, "");
                break;

            case TradeOrder:{
                // Trade pushes open the shared trade page in order or match mode; copyTradeParams
                // fills in the active account.
                TradeParams tp = new TradeParams();
                tp.mTradeMode = TradeParams.TradeMode.Order;
                this.openTradePage(tp);
                break;
            }
            case TradeMatch:{
                TradeParams tp = new TradeParams();
                tp.mTradeMode = TradeParams.TradeMode.Match;
                this.openTradePage(tp);
                break;
            }
            case Announcement:
                // Announcements open only for SensorPushMsg data, so the null pushInfo passed by
                // dispatchXpnsMessage shows nothing here.
                if(pushData instanceof SensorPushMsg){
                    this.showAnnouncement((SensorPushMsg) pushData);
                }
                break;
            case XSAT:
                openXsat();
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty list does nothing. Otherwise it returns to the home page, then handles the
     * push on the MainThread so it runs after that.
     */
    protected void handlePushMsgAction(List<?> param) {
        if (param == null || param.size() == 0) {

        } else {
            this.popToPage(mMainController);
            String symbolID = "";
            Object pushObject = null;
            // The first element must be a PushMsgInfo. Symbol-type pushes are cast to
            // SensorPushMsg to read their symbol ID.
            final PushMsgInfo data = (PushMsgInfo) param.get(0);
            if (PushMsgType.isSymbolType(data.getType())) {
                symbolID = ((SensorPushMsg) data).mSymbolID;
            }

            // The extra push object is taken only when the list has exactly two elements.
            if (param.size() == 2) {
                pushObject = param.get(1);
            }
            // Copied into finals so the posted Runnable can use them.
            final String symbolIDTmp = symbolID;
            final Object pushObjectTmp = pushObject;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    handlePushMsg(data, symbolIDTmp, pushObjectTmp);
                }
            });
        }
    }

    @Override
    protected void processXpnsMessage() {        //處理待處理的xpns message
        // The caller is recorded even when the message cannot be processed yet.
        if (mXPNSMessage != null) {
            mXPNSMessageCaller = mXPNSMessage.mCaller;
        }

        // Processing needs AppState.Main and no pause; otherwise mXPNSMessage stays pending for a
        // later call.
        if (this.mAppCurState == AppState.Main
                && mIsPauseProcessXPNS == false) {
            if (mXPNSMessage == null) {
                return;
            }

            // The message moves into mXPNSMessageTmp and the pending slot is cleared, so a second
            // call does not handle it twice.
            mXPNSMessageTmp = mXPNSMessage.copy();
            mXPNSMessage = null;

            // Auto-login applies when the message names a user with a valid ID type. The match is
            // case-insensitive: user "abc" matches a login of "ABC", and no user ID counts as the
            // same user.
            mIsAutoLogin = (!DjHelper.isEmpty(mXPNSMessageTmp.mUserID)) && mXPNSMessageTmp.isValidIdType();
            boolean isSameUserID = (mIsAutoLogin) ? this.isSameUser(mXPNSMessageTmp.mUserID) : true;

            this.popToPage(mMainController);
            // A different user is dispatched without asking only after the skip-logout preference
            // was stored; otherwise the dialog decides.
            if (this.isSkipLogout() || isSameUserID) {
                this.dispatchXpnsMessage();
            } else {
                this.showDiffUserDialog();
                return;
            }
        }
    }

    private void dispatchXpnsMessage() {
        // Posted so that the pop to the main page above runs first.
        MainThread.post(new Runnable() {

            @Override
            public void run() {
                UrlCommand djCmd = null;

                if (mXPNSMessageTmp == null) {
                    return;
                }
                mXPNSMessageCaller = mXPNSMessageTmp.mCaller;
                // Checked in order: a custom URL request becomes its command; else a non-empty
                // mDJCmd is parsed; else the message type name, sub type and condition type are
                // joined into a handle type with no push info.
                if (mXPNSMessageTmp instanceof CustomUrlRegistry.CustomUrlRequest) {
                    djCmd = CustomUrlRegistry.convertToCmdUrl(((CustomUrlRegistry.CustomUrlRequest)
                            mXPNSMessageTmp).mSrc);
                    execCommand(djCmd);
                } else if (mXPNSMessageTmp.mDJCmd != null
                        && !mXPNSMessageTmp.mDJCmd.isEmpty()) {
                    djCmd = UrlParser.parseUrl(mXPNSMessageTmp.mDJCmd);
                    execCommand(djCmd);
                } else {
                    String handleType = String.format("%s%s%s", mXPNSMessageTmp.mMsgType.getName(),
                            mXPNSMessageTmp.mSubType, mXPNSMessageTmp.mCondType);
                    dispatchPushMsg(handleType, null,
                            mXPNSMessageTmp.mSymbolID, null);
                }

                // Cleared after handling so a late run finds nothing to dispatch.
                mXPNSMessageTmp = null;
            }
        });
    }

    private void showDiffUserDialog() {

        buildDiffUserDialog()
                .setResultCallback(new MessageBox.ResultCallback() {
                    @Override
                    public void onResult(MessageBox.DialogResult Button, Object user) {
                        // Either button puts the message back into the pending slot, so it is not
                        // lost.
                        mXPNSMessage = mXPNSMessageTmp;
                        if (Button == MessageBox.DialogResult.IDOK) {
                            try {
                                // OK marks the message for forced login and logs out with
                                // DiffUser; the pending message stays for processing after that.
                                mXPNSMessage.mForceLogin = true;
                                handleLogoutReason(LogoutReason.DiffUser);

                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error("{}", e);

                            }
                        } else {
                            // Cancel stores APP_SKIP_LOGOUT and clears the user ID. On the next
                            // pass mIsAutoLogin is false, isSameUserID is true, and the message is
                            // dispatched.
                            AppContextHolder.getPreferenceStore().putBoolean3(PreferenceKey.APP_SKIP_LOGOUT, true);
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    mXPNSMessage.mUserID = "";
                                    processXpnsMessage();
                                }
                            });

                        }
                    }

                });

    }

    private MessageBox buildDiffUserDialog(){
        // The user ID is added directly after the message text; 17 is Gravity.CENTER.
        return MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                .setType(MessageBox.MessageType.MB_OKCANCEL)
                .setTitleWithSeparator(mContext.getResources().getString(R.string.app_name), 17, false)
                .setMessage(mContext.getResources().getString(R.string.string_diff_user_login_msg) + mXPNSMessageTmp.mUserID, 17)
                .setButtonText(MessageBox.ButtonType.OK, R.string.messageBoxLogout)
                .setButtonText(MessageBox.ButtonType.CANCEL, R.string.messageBox_no)
                .build();
    }

    /**
     * Persisted: once set by Cancel, later different-user messages are dispatched without asking.
     */
    private boolean isSkipLogout() {
        return AppContextHolder.getPreferenceStore().getBoolean(PreferenceKey.APP_SKIP_LOGOUT);
    }

    private boolean isSameUser(String userID) {
        // Returns false when nobody is logged in; otherwise compares the IDs ignoring case.
        LoginInfo account = TradeAuthManager.getInstance2().getLoginInfo();
        return (account != null) && userID.equalsIgnoreCase(account.mUserID);
    }

    /**
     * These factories are overridable hooks; the lazy creators in this class call them, so a
     * subclass can supply its own containers.
     */
    protected TradePageContainer createTradePageContainer() {
        return new TradePageContainer();
    }

    protected TradePageContainer createBillingPageContainer() {
        return new com.garnebex.djcoreapp.controller.billing.BillingPageContainer();
    }

    protected NewsModeController createNewsController() {
        return new NewsModeController();
    }

    protected UrlSaMenuPage createUrlSaMenuPage() {
        return new UrlSaMenuPage();
    }

    protected StockSubscriptionPage createStockSubscriptionPage() {
        return new StockSubscriptionPage();
    }
    protected DJStockSubscriptionMode createStockSubscriptionMode() {
        return new DJStockSubscriptionMode(mContext);
    }

    /////////////////////////////////////////////////////////////////////////////////////////

    protected void handleSysPageCommand(UrlCommand djCmd) {
        // Non-SYSPAGE commands are ignored. NAV_BACK repeats until getSecondPage is null, leaving
        // at most one page, before the launcher is hidden and the main controller gets the
        // command.
        if (djCmd.mScheme == UrlScheme.SYSPAGE) {
            while(mDJPageContainerStack.getSecondPage() != null) {
                handleCommand(new UrlCommand(CommandId.NAV_BACK));
            }
            mMainController.setLauncherVisible(false);
            mMainController.onCommand(djCmd);
        }
    }
    protected void navigateBack()
    {
        logger.debug("TEST_DESTROY, NAV_BACK, mIsNewsSearchOpened={}, mIsNewsSearchContentViewOpened={}",
                mIsNewsSearchOpened, mIsNewsSearchContentViewOpened);

        // The system web view window is hidden before anything is popped.
        if( mSystemWebViewWindow != null )
        {
            mSystemWebViewWindow.setVisible(false);
        }

        // The warrant page is destroyed before the pop while its flag is set.
        if (mIsWarrantFilterOpened) {
            destroyWarrantPage();
            mIsWarrantFilterOpened = false;
        }

        DJPageFragment finishContainer = mDJPageContainerStack.popTop();
        Drawable icon = null;
        String tmpLableStr = "";

        // After the pop, the page below the new top gives the icon, which is the page Back would
        // return to from there.
        DJPageFragment preContainer = mDJPageContainerStack.getSecondPage();
        if (preContainer != null) {
            tmpLableStr = preContainer.getBackButtonResName();
            icon = loadDrawableByName(tmpLableStr);
        }

        // Popping the news search controller ends news search mode.
        if (finishContainer == mDJNewsSearchPageController) {
            mIsNewsSearchOpened = false;
        }
        if (finishContainer != null && finishContainer instanceof FullScreenPageContainer) {

            FullScreenPageContainer fullScreen = (FullScreenPageContainer) finishContainer;
            View tmpView = fullScreen.getContentView();
            logger.debug("TEST_DESTROY, NAV_BACK, view={}, View.tag={}", tmpView, tmpView.getTag());
            clearNewsSearchFlag(tmpView);

            // The view's map entry is removed so showFullScreenView and openSystemStatus build a
            // new container next time; the container is marked for destroy.
            mFullScreenStackMap.remove(tmpView);
            fullScreen.markForDestroy();

        }

        // Orientation is rechecked before the new top page gets its background icon.
        onPageStackChanged();

        if (mDJPageContainerStack.getCurrentPage() != null) {
            mDJPageContainerStack.getCurrentPage().onBackgroundChanged(icon);
        }
    }



    /**
     * 開啟交易頁
     */
    protected void openAssistTrade(final UrlCommand djCmd) {
        // Starts in Place mode with mResetToPlace false; without args the trade page opens with
        // just that.
        TradeParams tp = TradeUtil.createTradeParamsWithMode(TradeParams.TradeMode.Place);

        tp.mResetToPlace = false;
        if (djCmd.mArgs == null) {
            this.openTradePage(tp);
            return;
        }

        // An explicit TradeMode argument is converted with fromValue; otherwise Place.
        if (djCmd.mArgs.containsKey("TradeMode")) {        //TradeMode
            tp.mTradeMode = TradeParams.TradeMode.fromValue(djCmd.mArgs.get("TradeMode"));
        } else {
            tp.mTradeMode = TradeParams.TradeMode.Place;
        }

        tp.mCmdUrl = djCmd.mArgs.get("page");

        if (djCmd.mArgs.containsKey("BS")) {       //Buy/Sell Side
            // The side comes from OrderSide.fromString on the "BS" argument.
            tp.setBS(OrderSide.fromString(djCmd.mArgs.get("BS")));
        }

        if (djCmd.mArgs.containsKey("TradeType")) {        //ProductType
            String urlCmd = djCmd.mArgs.get("TradeType");
            if (!DjHelper.isEmpty(urlCmd)) {
                // Integer.decode accepts decimal, hex such as "0x10" or octal text; other text
                // throws NumberFormatException.
                tp.setTradeType(ProductType.fromValue(Integer.decode(urlCmd)));
            }
        }

        // ST and SST pick the trade type through TradeUtil, replacing a TradeType set above. A
        // missing ST means ST_NONE and a missing SST means -1.
        if (djCmd.mArgs.containsKey("ST")) {        //Market Type
            String par1 = djCmd.mArgs.get("ST");
            String par2 = djCmd.mArgs.get("SST");

            MarketType noneST = MarketType.ST_NONE;
            MarketType aST = !DjHelper.isEmpty(par1) ? MarketType.fromValue(Integer.decode(par1)) : noneST;
            int iSST = !DjHelper.isEmpty(par2) ? Integer.decode(par2) : -1;

            tp.setTradeType(TradeUtil.getTradeType(aST.getValue(), iSST));
        }

        // A known symbol sets the trade type last, from its own market and sub type, so it wins
        // over TradeType and ST. For example args with TradeType and SymbolID take the trade type
        // from the symbol.
        if (djCmd.mArgs.containsKey("SymbolID")) {
            String tmpSymbolID = djCmd.mArgs.get("SymbolID");
            SymbolKey symbolKeyItem = SymbolDataManager.getInstance().getSymbolKeyItem(tmpSymbolID);

            // The key item is released once its data is read; an unknown symbol opens the page
            // without symbol data.
            if (symbolKeyItem == null) {
                this.openTradePage(tp);
                return;
            }
            StockDetail symbolData = symbolKeyItem.getStockDetail();
            SymbolDataManager.getInstance().releaseSymbolKey(symbolKeyItem);
            // If the symbol's data is not ready, the whole command is retried after 100 ms through
            // handleCommand while the user is logged in; each retry looks the symbol up again.
            if (!symbolData.isReady()) {//NO_DATA query symbol realtimeData again
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsLogin) {
                            logger.debug("redo OPEN_ASSIST_TRADEPAGE {}", djCmd.mUrl);
                            handleCommand(djCmd);
                        }
                    }
                }, 100L);
                return;
            }

            TradeSymbolInfo symbolInfo
                    = new TradeSymbolInfo(symbolData);
            tp.setSymbolBaseInfos(symbolInfo, null);
            tp.setTradeType(TradeUtil.getTradeType(symbolInfo.getMarketType(), symbolInfo.getSubType())); //改为以symbolData判断tradeCat

        }

        this.openTradePage(tp);

    }


    /**
     * 開啟商品頁
     *
     * @param djCmd
     */
    protected void openAssistSymbol(UrlCommand djCmd) {
        // mArgs must be non-null. Index is used only when ModeID is missing or empty.
        String symbolID = djCmd.mArgs.get("SymbolID");
        String modeID = djCmd.mArgs.get("ModeID");
        String subModeID = djCmd.mArgs.get("SubModeID");
        String groupSymbolIDs = djCmd.mArgs.get("GroupSymbolIDs");
        Object subModeData = djCmd.mUserObj;

        //支援以Index指定要開啟的頁面
        if( ( ( modeID == null ) ||(modeID.isEmpty()) ) && djCmd.mArgs.containsKey( "Index" ) ) {

            SymbolModes.Mode modeTmp = SymbolModes.Mode.fromIndexString(djCmd.mArgs.get("Index"));

            switch( modeTmp ) {
                case SymbolSummary:
                    //info頁
                    modeID = com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType.INFO.getName();
                    break;
                case SymbolTA:
                    //ta頁
                    modeID = com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType.TA.getName();
                    break;
                // SymbolSA opens the info page on its data feed. A parameter carrying the
                // basic-information title is built when the command had no user object.
                case SymbolSA:
                    modeID = com.garnebex.djcoreapp.controller.symbol.kind.SymbolInfoType.INFO.getName();
                    subModeID = com.garnebex.djcoreapp.controller.symbol.kind.SymbolFeedType.DATA.getName();
                    if(subModeData == null){
                        DaqSymbolInfoMode.SASymbolViewParameter tmp = new
                                DaqSymbolInfoMode.SASymbolViewParameter();
                        subModeData = tmp;
                        tmp.mSAPageName = ThemeManager.getInstance().getUIText(R.string.string_symbol_sa_basic_information);
                    }
                    break;
                default:
                    break;
            }
        }

        // An empty SymbolID opens nothing.
        if (!DjHelper.isEmpty(symbolID)) {
            OpenSymbolRequest request = new OpenSymbolRequest();
            request.mSymbolID = symbolID;
            request.mModeID = modeID;
            request.mSubModeID = subModeID;
            request.mUserObject = subModeData;
            request.mGroupSymbolIDs = groupSymbolIDs;

            this.showSymbolPage(request);
        }
    }

    protected void openAssistBilling(UrlCommand djCmd) {
        // The billing helper, cast to BillingModeBase, builds the TradeParams; a null result is
        // ignored by openBillingPage.
        TradeParams tp = ((com.garnebex.djmodebilling2.BillingModeBase)
                com.garnebex.djcoretrade.config.BillingConfigManager.getInstance().getBillingHelper())
                .buildTradeMode(djCmd);
        openBillingPage(tp);


    }

    protected void openAnnounce(UrlCommand djCmd){
        // The controller is built for the current user's TSID. Only an Integer mUserObj shows an
        // announcement.
        com.garnebex.djappbase.controller.announce.AnnounceManager controller = BaseApp.getInstance().createController(mContext
                ,TradeAuthManager.getInstance2().getUserInfo().getTSID());
        controller.setPageContainerHost(this);
        if (djCmd.mUserObj instanceof Integer) {
            controller.showAnnouncement(((Integer)djCmd.mUserObj).intValue()
                    ,null);
        }
    }

    protected void openSymbolHtml(UrlCommand djCmd){
        // Without a SymbolID the recent symbol opens, or once the group data arrives, through the
        // flag set below.
        String symbolID = djCmd.mArgs.get("SymbolID");
        if(!DjHelper.isEmpty(symbolID)){
            this.openSymbolPage(symbolID);
        }else{
            this.mOpenSymbolHtmlPage = true;
            this.openRecentSymbol();
        }
    }

    protected void openAssistAccount(UrlCommand djCmd) {
        // mUserObj is used as page params only when it is AttachViewParams.
        openTradeAccountPage(djCmd.mUserObj);
    }

    protected void showLoginTradeAccount(UrlCommand djCmd) {
        // The page opens straight on the account selection view, without its default root view.
        AttachViewParams params = new AttachViewParams();
        params.addViewParam(new AttachViewParam(
                "TRADE_ACC_SELECT_GROUP"
                ,null));
        params.isShowDefaultRootView = false;
        openTradeAccountPage(params);
    }

    protected void showRealTradeAccountDetail(UrlCommand djCmd) {
        // Only a logged-in LoginInfo for which TradeSystem.isXqOrMdj is false opens the detail
        // page; others are ignored.
        if(djCmd.mUserObj instanceof LoginInfo
                && ((LoginInfo) djCmd.mUserObj).mIsLogined
                && !TradeSystem.isXqOrMdj(((LoginInfo) djCmd.mUserObj).mTSID)) {

            com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailView.Params2 accountParam
                    = new com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailView.Params2(
                    "TRADE_ACC_DETAIL_REAL"
                    ,null);
            accountParam.loginParam = (LoginInfo) djCmd.mUserObj;

            AttachViewParams params = new AttachViewParams();
            params.addViewParam(accountParam);
            params.isShowDefaultRootView = false;
            openTradeAccountPage(params);
        }
    }

    protected void enterTAChartMode(UrlCommand djCmd)
    {
        if(djCmd.mUserObj == null)
            return;
        if((Boolean)djCmd.mUserObj)
        {
            // The observer also watches descendant URIs, and the current setting is applied at
            // once so the chart follows it without waiting for a change.
            mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    true,
                    mRotationObserver);
            if(AppDebug.isLogEnabled())
                logger.debug("<TA> registerContentObserver onCommandEnterTaChartMode");
            applyRotationSetting();

        }
        else
        {
            mContext.getContentResolver().unregisterContentObserver(mRotationObserver);
            if(AppDebug.isLogEnabled())
                logger.debug("<TA> unregisterContentObserver onCommandEnterTaChartMode");
            // Leaving chart mode stops watching and locks portrait.
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A full-screen view tagged as supporting landscape follows the rotation setting when it comes
     * on top of the page stack.
     */
    protected void onPageStackChanged() {
        DJPageFragment top = mDJPageContainerStack.getCurrentPage();
        if (top instanceof FullScreenPageContainer) {
            View content = ((FullScreenPageContainer) top).getContentView();
            // Boolean.TRUE.equals treats a missing or non-Boolean tag as not supported. This
            // method does not reset orientation when such a page leaves the top.
            if (content != null && Boolean.TRUE.equals(content.getTag(R.id.id_activity_is_support_landscape))) {
                applyRotationSetting();
            }
        }
    }

    private void applyRotationSetting()
    {
        try {
            // Any non-zero setting counts as on: on follows the sensor, off locks portrait.
            int autoRotateOn = (Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) != 0) ? 1 : 0;

            //如果系统有设定自动旋转，则依感应器旋转，否则固定为直向
            if( autoRotateOn != 0 )
            {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            else
            {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
            logger.error(e.getMessage());
        }
    }
    protected void openStrategySetting(UrlCommand djCmd){
        blockTouchBriefly();
        // A PKG_VIEW_CODE_URL argument opens the description web page instead of the strategy
        // page.
        if(djCmd.mArgs != null && djCmd.mArgs.containsKey("PKG_VIEW_CODE_URL")){
            this.openStrategyPkgView((Map) djCmd.mArgs);
            return;
        }
        //原始策略程式页
        if (mStockStrategyPageContainer == null) {
            mStockStrategyPageContainer = new StockStrategyPageFactory();
            mStockStrategyPageContainer.setPageContainerHost(this);
        }
        // Pages above an existing strategy page are popped until it is on top, so there is only
        // one copy and its position is reused.
        while(mDJPageContainerStack.contains(mStockStrategyPageContainer)
                && mStockStrategyPageContainer != mDJPageContainerStack.getCurrentPage()) {
            //若堆栈中已有策略页，先弹出其上方的页面
            mDJPageContainerStack.popTop();
        }
        mDJPageContainerStack.bringToTop(mStockStrategyPageContainer, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
        // Args and user object are queued to the page after it is on top.
        mStockStrategyPageContainer.queuePage("StockStrategyPageContainer", djCmd.mArgs, djCmd.mUserObj);

    }

    private void openStrategyPkgView(Map package4View){      //开启策略说明页
        // The description URL is also the only extra host, the title and strategy string come from
        // the same map, and the menu is an empty array.
        String staticUrl = (String) package4View.get("PKG_VIEW_CODE_URL");
        InAppWebViewOptions option = new InAppWebViewOptions(staticUrl);
        option.setTitle((String)package4View.get("PKG_VIEW_CODE_TITLE"));
        option.setProcessAppLink(true);
        option.setExtraHosts(new String[]{staticUrl});
        option.setUrlLoader( new com.garnebex.djcoreapp.controller.strategy.StrategyWebClient(staticUrl, (String) package4View.get("PKG_VIEW_CODE_CON_STRATEGY_OBJ_STR")));
        option.setMenuOptions(new InAppWebViewOptions.MenuOption[0]);
        openWebView(option);
    }


    /**
     * IDs with a dot are packages: not installed opens the store, url2 opens with user data, else
     * the app starts with a bundle. Login data is added only for IDs containing "garnebex".
     */
    protected void launchItem(MenuItem2 item) {
        if (item.id.contains(".")) {
            PackageManager pm = mContext.getPackageManager();
            // A package with no launch intent goes to the store through openMarketUrl.
            Intent intent = pm.getLaunchIntentForPackage(item.id);
            if (intent == null) {
                this.openMarketUrl(item.id, item.url);
            } else {
                if (item.url2 != null && !item.url2.isEmpty()) {
                    this.openUrlWithUser(item.url2);
                } else {
                    Bundle bundle = new Bundle();

                    if (item.id.contains("garnebex")) {
                        LoginInfo li = TradeAuthManager.getInstance2().getLoginInfo();
                        if (li != null) {
                            bundle.putString("UID", li.mUserID);
                            // When the encoding succeeds, the second value goes under "Date" and
                            // the first, if non-null, under "PWD", with "IDType" set.
                            Pair2 eis = BaseApp.getInstance().getCredentialHelper().encodePassword(li.mUserID, li.mMima);
                            if (eis != null) {
                                bundle.putString("Date", (String) eis.second);

                                if (eis.first != null) {
                                    bundle.putString("PWD", (String) eis.first);
                                }
                                bundle.putString("IDType", "XQ");
                            }
                        }
                    }

                    // The item URL goes under "djcmd", together with the caller package and an
                    // init request ID, in one bundle extra.
                    bundle.putString("caller", mContext.getPackageName());
                    bundle.putString("djcmd", item.url);
                    bundle.putString("garnebex_init_page_request_id", "xpns_request_init");
                    IntentUtil.putBundleExtra(intent, "garnebex_init_page_bundle", bundle);
                    // setFlags replaces whatever flags the launch intent had; addFlags then keeps
                    // SINGLE_TOP and adds NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        } else {
            // IDs without a dot are treated as app URLs and go through openUrlCommand.
            this.openUrlCommand(item.url);
        }
    }

    protected void openMarketUrl(String appID, String url) {
        // The market intent is started only when some activity resolves it. Otherwise the web
        // store page opens for an empty url, or the item's own URL.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appID));
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        } else if (url.isEmpty()) {
            openBrowser("http://play.google.com/store/apps/details?id=" + appID);
        } else {
            openBrowser(url);
        }

    }

    protected void openUrlWithUser(String url) {
        // [AppID] is always replaced. [Date], [UID], [PWD] and [IDType] are replaced only when
        // logged in and the encoding succeeds; other placeholders stay as written. For example
        // "x?u=[UID]" with user "ab" becomes "x?u=ab".
        url = url.replace("[AppID]", Uri.encode(AppContextHolder.getAppBuildInfo().getAppID()));
        LoginInfo li = TradeAuthManager.getInstance2().getLoginInfo();
        if (li != null) {
            Pair2 eis = BaseApp.getInstance().getCredentialHelper().encodePassword(li.mUserID, li.mMima);
            if (eis != null) {
                url = url.replace("[Date]", Uri.encode((String) eis.second));
                url = url.replace("[UID]", Uri.encode(li.mUserID));
                if (eis.first != null)
                    url = url.replace("[PWD]", Uri.encode((String) eis.first));
                url = url.replace("[IDType]", "XQ");
            }
        }

        Uri uri = Uri.parse(url);
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    protected void openUrlCommand(String url) {
        UrlCommand djCmd = UrlParser.parseUrl(url);
        // http and https open in the browser, and a HELP command does nothing. Otherwise TEL goes
        // to CommandBus, LOGOUT asks for confirmation, and anything else runs as a command.
        if (djCmd.mScheme == UrlScheme.HTTP
                || djCmd.mScheme == UrlScheme.HTTPS) {
            this.openBrowser(djCmd.mUrl);
        } else if (djCmd.mCmdID != CommandId.HELP) {
            if (djCmd.mScheme == UrlScheme.TEL) {
                CommandBus.dispatchCommand(djCmd);
            } else if (djCmd.mCmdID == CommandId.LOGOUT) {
                com.garnebex.djappbase.support.LogoutDialog.showLogoutConfirm(mContext);
            } else {
                this.execCommand(UrlParser.parseUrl(url));
            }
        }
    }

    protected void openBrowser(String url) {
        // Routed through execCommand as OPEN_BROWSER rather than starting an Intent here.
        UrlCommand djCmd = new UrlCommand(CommandId.OPEN_BROWSER);
        djCmd.mUrl = url;
        execCommand(djCmd);
    }

    protected void handleRelateSymbolGroup(Object Data, ModeAction mode,
                                           List<?> Parameter, Object Input) {
        if (Parameter == null || Parameter.size() == 0) {
            return;
        }

        Object firstParam = Parameter.get(0);
        String key = "";
        if (firstParam instanceof String) {
            key = (String) firstParam;
        }
        String url = "syspage://A05?ListID=" + (String) Parameter.get(0) + "&forceChange=true";
        execCommand(UrlParser.parseUrl(url));

    }
    protected QuoteFieldEditView createQuoteFieldEditView() {
        QuoteFieldEditView view = new QuoteFieldEditView(mContext);
        // Save and cancel both close the popup through EndFullScreenPopupView, which pops the top
        // page.
        view.setOnButtonClickListener(new QuoteFieldEditView.OnQuoteFieldEditListener() {
            @Override
            public void onSave() {
                onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }

            @Override
            public void onCancel() {
                onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
            }
        });
        return view;
    }
    protected void openQuoteFieldEdit(QuoteFieldEditParams param) {
        QuoteFieldEditView view = this.createQuoteFieldEditView();
        // A failure in setEditParams is logged and the popup is still shown.
        try {
            view.setEditParams(param);
        } catch (Exception e) {
            logger.error("open quotefield setting fail. {}, {}", param.titleKey, e.getMessage());
        }

        List<Integer> params = new ArrayList<Integer>();
        params.add(PageTransition.in_right_out_right.ordinal());
        this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, view);
    }

    protected void openTradeFieldEdit(List<?> Parameter) {
        // Parameter layout: [0] account type, then optional grid key, TradeMode, column ID and
        // bid/ask flag (default true).
        String accType = (String)Parameter.get(0);
        String gridKey = null;
        if (Parameter.size() > 1) {
            gridKey = (String)Parameter.get(1);
        }

        TradeParams.TradeMode tradeMode = null;
        if (Parameter.size() > 2) {
            tradeMode = (TradeParams.TradeMode)Parameter.get(2);
        }

        String columnId = null;
        if (Parameter.size() > 3) {
            columnId = (String)Parameter.get(3);
        }

        boolean asBidAsk = true;
        if (Parameter.size() > 4) {
            asBidAsk = (Boolean)Parameter.get(4);
        }

        QuoteFieldEditView view = this.createQuoteFieldEditView();
        try {
            view.setTradeParams(accType, gridKey, tradeMode, columnId, asBidAsk);
        } catch (Exception e) {
            logger.error("open quotefield setting fail. {}, {}", accType, e.getMessage());
        }
        this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);
    }

    protected void showFullScreenView(View view) {
        this.blockTouchBriefly();

        FullScreenPageContainer fullScreenWindow;
        // A view already in the map gets its old container back, so it is moved up rather than
        // wrapped twice.
        if (mFullScreenStackMap.containsKey(view)) {
            fullScreenWindow = mFullScreenStackMap.get(view);
        } else {
            fullScreenWindow = new FullScreenPageContainer();
            fullScreenWindow.setPageContainerHost(this);
            mFullScreenStackMap.put(view, fullScreenWindow);
            fullScreenWindow.setContentView(view);
        }

        mDJPageContainerStack.bringToTop(fullScreenWindow, PageTransition.in_right_out_right,
                PageTransition.in_left_out_left); //Back Push Stack
    }

    protected void showFullScreenPopup(List<?> params, View view) {
        this.blockTouchBriefly();

        // Always a new container. Its map entry replaces any earlier one for the same view.
        FullScreenPageContainer fullScreenWindow = new FullScreenPageContainer();
        fullScreenWindow.setPageContainerHost(this);
        fullScreenWindow.setContentView(view);

        PageTransition startStyle = PageTransition.in_bottom_out_bottom;
        // The first element is a PageTransition ordinal, with a bottom slide by default. For
        // example [in_right_out_right.ordinal()] slides in from the right.
        if (params != null && params.size() > 0) {
            // The first parameter is a PageTransition ordinal; the second, if present, is the popup
            // style.
            startStyle = PageTransition.values()[(Integer)params.get(0)];
            if (params.size() > 1) {
                fullScreenWindow.setPopupStyle(((Integer) params.get(1)).intValue());
            }
        }

        // Normal Back Push Stack
        mDJPageContainerStack.add(fullScreenWindow, startStyle);
        mFullScreenStackMap.put(view, fullScreenWindow);
    }

    /**
     * 轉換QuoteServer
     */
    protected void switchQuoteServer(UrlCommand djCmd) {
        // Missing args or an empty ServerID are ignored.
        if (djCmd.mArgs == null) {
            return;
        }

        String serverID = djCmd.mArgs.get("ServerID");
        if(serverID == null || serverID.isEmpty()) {
            return;
        } else {
            logger.info(" switch to quoter server : {}", serverID);
            // Only a successful update posts a WebUserApi SystemEvent with the current user model.
            if(SymbolDataManager.getInstance().handleSymbolUpdate(serverID)) {
                logger.info("switchQuoteServer {}", serverID);
                com.garnebex.djcore.event.EventBus.post(
                        new SystemEvent(
                                SystemEvent.SystemEventKind.WebUserApi,
                                WebServiceHelper.getUserModel()));
            }
        }
    }

    /**
     * Public and overridable, so subclasses can supply their own quote container.
     */
    public FullScreenModePageContainer createQuoteModeController()
    {
        return new com.garnebex.djcoreapp.controller.fullscreen.FullScreenQuoteController();
    }

    protected FullScreenModePageContainer createPortfolioQuoteModeController()
    {
        return new com.garnebex.djcoreapp.controller.fullscreen.FullScreenPortfolioQuoteController();
    }

    protected void openQuotePage(UrlCommand djCmd)
    {
        // The container is created once. New args are applied before it is brought to top, so a
        // reused page shows the new list.
        if( mFullScreenQuoteModeController == null ) {
            mFullScreenQuoteModeController = createQuoteModeController();
            mFullScreenQuoteModeController.setPageContainerHost(this);
        }

        if( mFullScreenQuoteModeController != null ) {
            mFullScreenQuoteModeController.showWithParams( djCmd.mArgs );
            mDJPageContainerStack.bringToTop(mFullScreenQuoteModeController, PageTransition.in_right_out_right, PageTransition.in_left_out_left); //Back Push Stack
        }
    }

    protected void openPortfolioQuotePage(UrlCommand djCmd)
    {
        // The container is created once. New args are applied before it is brought to top, so a
        // reused page shows the new list.
        if( mFullScreenPortfolioQuoteModeController == null ) {
            mFullScreenPortfolioQuoteModeController = createPortfolioQuoteModeController();
            mFullScreenPortfolioQuoteModeController.setPageContainerHost(this);
        }

        if( mFullScreenPortfolioQuoteModeController != null ) {
            mFullScreenPortfolioQuoteModeController.showWithParams( djCmd.mArgs );
            mDJPageContainerStack.bringToTop(mFullScreenPortfolioQuoteModeController, PageTransition.in_right_out_right, PageTransition.in_left_out_left); //Back Push Stack
        }
    }

    protected void handleOpenQuotePage(Object Data, ModeAction mode, List<?> Parameter, Object Input) {
        // The first element must be a String list ID; other types are logged and ignored.
        if (Parameter == null || Parameter.size() == 0) {
            return;
        }

        Object firstParam = Parameter.get(0);
        String key = "";
        if (firstParam instanceof String) {
            key = (String) firstParam;
        } else {
            logger.error("onModeWindowNotify_OpenQuotePage parameter type error {}",firstParam);
            return;
        }

        // The OPEN_QUOTE_PAGE command is rebuilt with ListID and forceChange=true and run through
        // execCommand, which leads to openQuotePage.
        String url = UrlBuilder.buildUrl(UrlScheme.DJCMD, CommandId.OPEN_QUOTE_PAGE.getName());
        UrlCommand djcmd = UrlParser.parseUrl(url);
        djcmd.putArg("ListID", key);
        djcmd.putArg("forceChange", "true");
        execCommand(djcmd);

    }
    /**
     * 開啟訊息中心的公告
     */
    protected void showMessageCenterAnnounce( HashMap<String, String> messageArgs )
    {
        // Reads the same two keys that showAnnouncement puts on the command. An empty message ID
        // opens nothing.
        String msgId = messageArgs.get( "messageCenterAnnounceMsgKey" );
        String msgTitle = messageArgs.get( "messageCenterAnnounceMsgTitleKey" );

        if (DjHelper.isEmpty( msgId )) return;

        com.garnebex.djcoreapp.controller.messagecenter.list.AnnounceView messageCenterAnnounce
                = new com.garnebex.djcoreapp.controller.messagecenter.list.AnnounceView(mContext,this);
        // The view is pushed before it starts loading the announcement.
        this.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, messageCenterAnnounce );
        messageCenterAnnounce.showAnnouncement( msgId, msgTitle );
    }

    @Override
    protected SymbolPageContainerBase createSymbolPageContainer() {
        // Hosted by this frame; initSymbolPage opens it with a null request on first display.
        SymbolPageContainerBase container = new com.garnebex.djcoreapp.controller.symbol.DaqSymbolPageContainer();
        container.setPageContainerHost(this);

        return container;
    }

    @Override
    protected SymbolPageContainerBase createOddSymbolPageContainer() {
        // The odd-lot container uses the same class and host as the regular symbol page container.
        SymbolPageContainerBase container
                = new com.garnebex.djcoreapp.controller.symbol.DaqSymbolPageContainer();
        container.setPageContainerHost(this);

        return container;
    }

    @Override
    protected void releasePages() {
        super.releasePages();
    }
}
