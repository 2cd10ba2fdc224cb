/*
 * Drives the app's main screen: it registers the home, portfolio, quote and news pages plus a
 * trade slot, builds one bottom-toolbar view per page id, and routes toolbar taps and the back key
 * between those pages. Toolbar set-up runs in order: getToolbarItems lists the ids, then
 * onCreateItem inflates a view for each id through the addToolbarItemById overloads. Each time the
 * screen is shown, handleShow runs a chained startup sequence (announcement, biometric prompt,
 * certificate and login checks). While that sequence runs, the inherited mPendingCustomUrlLaunch
 * flag holds back any stored custom URL command, and setPendingCustomUrlLaunch replays it once the
 * flag is cleared.
 */
package com.garnebex.djcoreapp.controller.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djappbase.controller.announce.AnnounceViewListener;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.widget.AppStatusButton;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.main.type.PageType;
import com.garnebex.djcoreapp.controller.home.main.HomePage;
import com.garnebex.djcoreapp.controller.main.page.news.NewsPage;
import com.garnebex.djcoreapp.controller.main.page.portfolio.PortfolioPage;
import com.garnebex.djcoreapp.controller.main.page.quote.QuotePage;
import com.garnebex.djcoreapp.controller.login.biometric.LoginResultListener;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.procedure.ChainedProcedure;
import com.garnebex.djcoreview.procedure.Callback;
import com.garnebex.djcoreview.procedure.Procedure;
import com.garnebex.djcoreview.procedure.Step;
import com.garnebex.djcoreview.widget.button.SquareImageViewByHeight;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPageController extends MainController {
    private static final Logger logger = LoggerFactory.getLogger(MainPageController.class);

    /**
     * Kept so that a second handleShow can see a chain that is still running and skip it; after
     * start() this holds whatever start() returns.
     */
    private Procedure mStartupProcedure;
    /**
     * Set before the login-fail dialog is first shown, so this controller instance shows that
     * dialog at most once.
     */
    private boolean mHasToastErrorAccount = false;
    private boolean mHasShowDisclaimer = false;
    private boolean mHasShowOverseaAuth = false;

    @Override
    protected void initServices() {
        super.initServices();
        // Called only for its side effect; the returned instance is discarded.
        TradeSettingHelper.getInstance();
    }

    @Override
    protected void initialize() {
        // register the main customized pages
        addCustomizedPage(PageType.HOME.getName(), new HomePage(PageType.HOME.getName()));
        addCustomizedPage(PageType.PORTFOLIO.getName(), new PortfolioPage(PageType.PORTFOLIO.getName()));
        addCustomizedPage(PageType.QUOTE.getName(), new QuotePage(PageType.QUOTE.getName()));
        addCustomizedPage(PageType.NEWS.getName(), new NewsPage(PageType.NEWS.getName()));
        // No page object is registered for trade, because a tap on the trade item opens the trade
        // page through the host in onItemClick rather than through queuePage.
        addCustomizedPage(PageType.TRADE.getName(), (PageBase)null);
    }

    @Override
    protected PageBase getCustomizedPage(String pageId) {
        return super.getCustomizedPage(pageId);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        mToolbarView.setLinesVisible(true);
    }

    @Override
    protected List<XToolbarView.Item> getToolbarItems() {
        // Each id listed here must be one that onCreateItem handles, otherwise onCreateItem
        // returns false for it.
        List<XToolbarView.Item> itemList = new ArrayList<>();
        itemList.add(new XToolbarView.Item(PageType.HOME.getName()));
        itemList.add(new XToolbarView.Item(PageType.PORTFOLIO.getName()));
        itemList.add(new XToolbarView.Item(PageType.QUOTE.getName()));
        itemList.add(new XToolbarView.Item(PageType.NEWS.getName()));
        itemList.add(new XToolbarView.Item(PageType.TRADE.getName()));
        return itemList;
    }

    @Override
    public boolean onCreateItem(String pageId) {
        PageType pageType = PageType.fromValue(pageId);
        switch (pageType) {
            case HOME:
                // The home item is built by sendUserLog, which picks its icon and label from the
                // logged-in trading system, unlike the fixed resources used for the other items.
                sendUserLog(pageId);
                break;
            case PORTFOLIO:
                addToolbarItemById(pageId, AppResources.DrawableRes.drawable_main_menu_portfolio, AppResources.StringRes.main_menu_portfolio);
                break;
            case QUOTE:
                addToolbarItemById(pageId, AppResources.DrawableRes.drawable_main_menu_quote, AppResources.StringRes.main_menu_quote);
                break;
            case TRADE:
                addToolbarItemById(pageId, AppResources.DrawableRes.drawable_main_menu_trade, AppResources.StringRes.main_menu_trade);
                break;
            case NEWS:
                addToolbarItemById(pageId, AppResources.DrawableRes.drawable_main_menu_news, AppResources.StringRes.main_menu_news);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Builds the home toolbar item. For example, a SINO session whose broker has the shortName "X"
     * gets icon_home_sino labelled "X". If that shortName is empty, the label stays the
     * main_menu_home text. With no session, tsid stays empty.
     */
    protected void sendUserLog(String pageId) {
        UserSession userInfo = TradeAuthManager.getInstance2().getUserInfo();
        String tsid = "";
        if (userInfo != null) {
            tsid = userInfo.getTSID();
        }

        String brokerName = getString(AppResources.StringRes.main_menu_home);
        // For Xq or Mdj systems the broker lookup is skipped, so the label keeps the generic home
        // text.
        if (!TradeSystem.isXqOrMdj(tsid)) {
            BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(tsid);
            if (broker != null && !DjHelper.isNullOrEmpty(broker.shortName)) {
                brokerName = broker.shortName;
            }
        }

        switch (TradeSystem.fromId(tsid)) {
            case SINO:
                addToolbarItemById(pageId, AppResources.DrawableRes.icon_home_sino, brokerName);
                break;

            case PSCAP:
                addToolbarItemById(pageId, AppResources.DrawableRes.icon_home_pscap, brokerName);
                break;

            case TISC:
                addToolbarItemById(pageId, AppResources.DrawableRes.icon_home_tisc, brokerName);
                break;

            // Systems without their own icon ignore brokerName and use the generic icon and label.
            default:
                addToolbarItemById(pageId, AppResources.DrawableRes.drawable_main_menu_home, AppResources.StringRes.main_menu_home);
                break;
        }
    }

    /**
     * Resolves the string resource, then defers to the String overload.
     */
    private void addToolbarItemById(String pageId, int drawableId, int textId) {
        addToolbarItemById(pageId, drawableId, getString(textId));
    }

    private void addToolbarItemById(String pageId, int drawableId, String text) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View item = li.inflate(AppResources.LayoutRes.layout_main_tool_bar_item, null);
        // The page id is stored as the view's tag, which links the view to its page.
        item.setTag(pageId);
        SquareImageViewByHeight image = (SquareImageViewByHeight) item.findViewById(AppResources.IdRes.id_main_tool_bar_item_image);
        TextView textView = (TextView) item.findViewById(AppResources.IdRes.id_main_tool_bar_item_text);

        image.setBackgroundResource(drawableId);

        // A null or empty label hides the text view, so only the icon is shown.
        if (DjHelper.isNullOrEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }

        mToolbarView.addItemView(item, 1f);
    }

    @Override
    public View onItemClick(View itemView, String pageId, String transition, View transView) {
        PageType pageType = PageType.fromValue(pageId);
        // Ids that PageType does not recognise return the tapped view unchanged and do nothing.
        if (pageType == null) return itemView;

        switch (pageType) {
            case HOME:
                logUserAction(this, UserLogConstants.PageId.MAIN_TOOL_BAR_HOME.getValue());
                queuePage(pageId, (HashMap)null, (Object)null);
                break;
            case PORTFOLIO:
                logUserAction(this, UserLogConstants.PageId.MAIN_TOOL_BAR_PORTFOLIO.getValue());
                queuePage(pageId, (HashMap)null, (Object)null);
                break;
            case QUOTE:
                logUserAction(this, UserLogConstants.PageId.MAIN_TOOL_BAR_QUOTE.getValue());
                queuePage(pageId, (HashMap)null, (Object)null);
                break;
            case TRADE:
                logUserAction(this, UserLogConstants.PageId.MAIN_TOOL_BAR_TRADE.getValue());
                // This override is empty in this class, so the call has no effect here.
                updateTradeBadge();
                TradeParams param = TradeUtil.createTradeParamsWithMode(TradeParams.TradeMode.Place);
                // When mMatchCount is positive, the trade page opens in Match mode, and
                // mResetToPlace is turned off so the Place mode set above is not restored.
                if (mMatchCount > 0) {
                    param.mResetToPlace = false;
                    param.mTradeMode = TradeParams.TradeMode.Match;
                }

                mIPageContainerHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, param);
                // The trade branch returns transView instead of the tapped view, because no page
                // is queued for it.
                itemView = transView;
                break;
            case NEWS:
                logUserAction(this, UserLogConstants.PageId.MAIN_TOOL_BAR_NEWS.getValue());
                queuePage(pageId, (HashMap)null, (Object)null);
                break;
        }

        return itemView;
    }

    @Override
    protected void handleShow(final boolean firstLaunch) {
        // Runs on every show, even when the re-entry guard below returns early.
        initAnnounce();

        // A chain that is still running is not replaced; otherwise the steps and their dialogs
        // would run twice.
        if (mStartupProcedure != null && mStartupProcedure.isRunning()) return;

        // custom URL commands are held back until the startup steps have run
        mStartupProcedure = ChainedProcedure.create(null, new Step<Object, Boolean>() {
            @Override
            public void execute(Object arg, Callback<Boolean> callback) {
                // Step 1 sets the pending flag, so a custom URL command stays held until step 4
                // clears the flag.
                setPendingCustomUrlLaunch(true);
                callback.emit(null);
            }
        }).then(new Step<Boolean, Object>() {
            @Override
            public void execute(Boolean preConditionMetArg, final Callback<Object> callback) {
                // The chain waits for the announcement to be dismissed. The listener removes
                // itself on dismissal so it emits only once.
                if (MainPageController.this.showAnnounceIfNeeded()) {
                    mAnnounceController.setAnnounceViewListener(new AnnounceViewListener() {
                        @Override
                        public void onDismissed() {
                            mAnnounceController.setAnnounceViewListener((AnnounceViewListener) null);
                            callback.emit(null);
                        }
                    });
                } else {
                    callback.emit(null);
                }
            }
        }).then(new Step<Object, Object>() {
            @Override
            public void execute(Object arg, final Callback<Object> callback) {
                // When showBiometricLoginAnnounce returns true the chain goes on right away; when
                // it returns false, it goes on only from the result callback, whether or not the
                // user turned biometric login on.
                if (MainPageController.this.showBiometricLoginAnnounce(new LoginResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        // This callback continues the chain whatever the value of success.
                        callback.emit(null);
                    }
                })) {
                    callback.emit(null);
                }
            }
        }).then(new Step<Object, Object>() {
            @Override
            public void execute(Object arg, final Callback<Object> callback) {

                // Certificate and login-fail checks run only after the announcement and biometric
                // steps. Clearing the pending flag afterwards replays any held custom URL command.
                checkCertificate(firstLaunch);
                checkBiometricLogin(firstLaunch);

                setPendingCustomUrlLaunch(false);
                callback.emit(null);
            }
        });

        // The chain is started from a task posted to the main thread, not from inside handleShow.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                mStartupProcedure = mStartupProcedure.start();
            }
        });
    }

    // show trade account login exception alert dialog if something went wrong
    private void checkBiometricLogin(final boolean firstLaunch) {
        if (firstLaunch && !mHasToastErrorAccount) {
            mHasToastErrorAccount = true;

            showLoginFailNotify(getActivity());
        }
    }

    /**
     * Lists the sub-accounts whose login failed. For example, one failed account gives its own
     * message with the masked id; two give the generic multi-account message; none shows no
     * dialog.
     */
    private void showLoginFailNotify(final Context context) {

        StringBuilder notify = new StringBuilder();
        int failCount = 0;
        List<LoginInfo> infoList = TradeAuthManager.getInstance2().getSubAccountLoginParams(AppContextHolder.getAppBuildInfo().getAppId());
        for (LoginInfo info : infoList) {
            if (!info.mIsLoginFail) continue;

            // A newline goes only between entries, never before the first one.
            if (failCount > 0) {
                notify.append("\n");
            }

            String account = LoginIdMasker.getDisplayId(AppContextHolder.getAppBuildInfo().getAppId(), info.mUserID);
            notify.append(context.getString(AppResources.StringRes.trade_acc_loginFailNotify, account));

            failCount += 1;
        }

        if (failCount <= 0) {
            return;
        }

        String msgText;
        if (failCount == 1) {
            msgText = notify.toString();
        } else {
            msgText = context.getString(AppResources.StringRes.trade_acc_multiLoginFailNotify);
        }

        DialogFactory.getInstance()
                .createIconMessageDialog(context)
                .setMessage(msgText)
                .setConfirmButton(AppResources.StringRes.trade_acc_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button sends the command that opens the account assist
                        // screen.
                        CommandBus.dispatchCommandId(CommandId.OPEN_ASSIST_ACCOUNT);
                    }
                })
                .apply();
    }

    private void setPendingCustomUrlLaunch(boolean pendingFlag) {
        mPendingCustomUrlLaunch = pendingFlag;
        // Clearing the flag sends the held command once and then drops it, so it is not replayed
        // again.
        if (!mPendingCustomUrlLaunch && mCustomUrlCmd != null) {
            mIPageContainerHost.onModeWindowNotify(this, ModeAction.Command, null, mCustomUrlCmd);
            mCustomUrlCmd = null;
        }
    }

    @Override
    public void loadHomePage() {
        // The toolbar highlight is moved to home before the home page is queued.
        mToolbarView.selectItem(PageType.HOME.getName());
        queuePage(PageType.HOME.getName(), (HashMap)null, (Object)null);
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        // Keeps the selected toolbar item in step with the page that is actually shown.
        if (mCurrentDJPageBase != null) {
            mToolbarView.selectItem(mCurrentDJPageBase.getPageID());
        }
    }

    @Override
    public boolean onBackPressed() {
        // The base class gets the back key first. After that, a page other than home goes back to
        // home and the key is consumed. On home, or with no current page, this returns false.
        boolean handled = super.onBackPressed();
        if (handled) {
            return handled;
        }

        // go back to the home page when another page is shown
        if (mCurrentDJPageBase != null) {
            String pageId = mCurrentDJPageBase.getPageID();
            if (!PageType.HOME.getName().equals(pageId)) {
                loadHomePage();
                return true;
            }
        }

        return false;
    }

    @Override
    protected void updateAlertBadge() {
    }

    @Override
    protected void updateTradeBadge() {
    }

    @Override
    protected AppStatusButton getStatusButton() {
        return null;
    }

    @Override
    protected String getPageTag() {
        return "MainPageMainController";
    }

    /**
     * These overloads fill a missing action and param with empty strings before passing the event
     * to UserLogDispatcher.
     */
    protected static void logUserAction(Object page, int viewId) {
        logUserAction(page, viewId, "");
    }

    protected static void logUserAction(Object page, int viewId, String action) {
        logUserAction(page, viewId, action, "");
    }

    protected static void logUserAction(Object page, int viewId, String action, String param) {
        UserLogDispatcher.logEventWithDetails(page, viewId, action, param);
    }
}
