/*
 * Extends the app base with trade-side screens, built by overridden factory methods that the base
 * class calls. initApp runs the base setup first. It then creates the billing handler and
 * registers it with BillingConfigManager. Last, it fills the ID set that isPageSupported checks
 * against. The quote and trade views both call getLoginTypeAndTsid, which reads the shared
 * TradeAccountController singleton to pick a login form and its TSID. onPostInit hands the
 * certificate callback field to CertCenter, and onPostConfig loads the UI config stream from the
 * bundle manager.
 */
package com.garnebex.djcoreapp.tradeview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.announce.AnnounceManager;
import com.garnebex.djappbase.controller.announce.AnnounceManagerImpl;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordControllerFactory;
import com.garnebex.djappbase.controller.changepassword.popup.ChangePasswordPopupView;
import com.garnebex.djappbase.controller.login.LoginContract;
import com.garnebex.djappbase.controller.login.LoginFragment;
import com.garnebex.djappbase.controller.login.LoginController;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataFileIds;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.billing.BillingController;
import com.garnebex.djcoreapp.controller.trade.modifypassword.ModifyPasswordViewController;
import com.garnebex.djcoreapp.controller.trade.TradeAccountController;
import com.garnebex.djcoreapp.controller.trade.login.BranchLoginView;
import com.garnebex.djcoreapp.controller.trade.login.GameLoginForm;
import com.garnebex.djcoreapp.controller.trade.login.IidLoginForm;
import com.garnebex.djcoreapp.controller.trade.ChangePasswordView;
import com.garnebex.djcoreapp.mode.config.XtmUIConfig;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.dataagent.billing.BillingRequestHandler;
import com.garnebex.djcoretrade.config.BillingConfigManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 交易UI Factory類
 */
public class TradeViewFactory extends BaseApp {
    /**
     * Stays null unless a subclass assigns it, and onPostInit passes whatever it holds at that
     * moment to CertCenter.
     */
    protected ICertOperationCallback mCertCallback = null;

    /**
     * Null until initApp fills it, and isPageSupported treats null as allowing every page.
     */
    protected Set<String> mSupportBrokerSet;
    /**
     * Holds the same controller instance that createBillingHelper also registers with
     * BillingConfigManager.
     */
    protected BillingRequestHandler mBillingHelper;

    /**
     * 初始化
     */
    @Override
    public void initApp(Activity mainActivity) throws Exception {
        // Base setup runs before createBillingHelper reads mAppBuildInfo on the next line.
        super.initApp(mainActivity);

        mBillingHelper = createBillingHelper(mAppBuildInfo);

        // 支援的券商有那些
        mSupportBrokerSet = getServiceOption();
    }

    /**
     * By default the set holds one entry, the build's app ID, and subclasses may override this to
     * add more.
     */
    protected Set<String> getServiceOption() {
        Set<String> serviceOption = new HashSet<>();

        serviceOption.add(AppContextHolder.getAppBuildInfo().getAppID());

        return serviceOption;
    }

    @Override
    protected void onPostInit() {
        // A null callback is passed through unchanged when no subclass has set one.
        CertCenter.getInstance().setOperationCallback(mCertCallback);
    }

    /**
     * 建立登入畫面
     */
    @Override
    public LoginContract createLoginController() {
        // A default-broker build gets LoginFragment; every other build gets LoginController.
        if (mAppBuildInfo.isDefaultBroker()) {
            return new LoginFragment();
        } else {
            return new LoginController();
        }
    }

    /**
     * 建立修改密碼畫面
     */
    @Override
    public View createMainView(Context context) {
        // The view is bound to the TradeAccountController singleton rather than a new controller.
        return new ChangePasswordView(context, TradeAccountController.getInstance());
    }


    /**
     * 建立修改密碼畫面
     */
    @Override
    public View createHomeView(Context context) {
        ModifyPasswordViewController controller = new ModifyPasswordViewController(context);

        // The interceptor is keyed by the TSID of the current TradeAuthManager user, so a
        // user-info object must exist when this view is built.
        controller.setActionInterceptor(
                ChangePasswordControllerFactory.createController(TradeAuthManager.getInstance2().getUserInfo().getTSID())
        );
        return controller;
    }

    /**
     * 取得登入類別與ＴＳＩＤ
     * 0:登入類別
     * 1:TSID
     * @return Pair2
     */
    public Pair2<LoginType, String> getLoginTypeAndTsid() {
        // These defaults survive when the user is logged in but has no current group, or logged
        // out with no selected account.
        LoginType type = LoginType.PID;
        String tsid = AppContextHolder.getAppBuildInfo().getFirstTSID();
        TradeAccountController controller = TradeAccountController.getInstance();
        if (controller.isLoggedIn()) {
            // 已登入
            if (controller.getCurrentGroup() != null) {
                // For example, if the user is logged in, the group's TSID is a sys campus per
                // DjHelper, and editing is on, the type and TSID come from the current security;
                // otherwise they come from the group itself.
                if (DjHelper.isSysCampus(controller.getCurrentGroup().getTSID()) && controller.isEditing()) {
                    type = controller.getCurrentSecurity().getUILoginType();
                    tsid = controller.getCurrentSecurity().getTSID();
                } else {
                    type = controller.getCurrentGroup().getUILoginType();
                    tsid = controller.getCurrentGroup().getTSID();
                }
            }
        } else {
            // 沒登入
            if (controller.getCurrentAccount() != null) {
                // 選定證券帳號
                type = controller.getCurrentAccount().mLoginType;
                // When logged out, the selected account's stored type and TSID override the
                // defaults.
                tsid = controller.getCurrentAccount().mTSID;
            }
        }

        return Pair2.of(type, tsid);
    }

    /**
     * 建立行情頁畫面
     */
    @Override
    public View createQuoteView(Context context) {
        View view = null;
        Pair2<LoginType, String> pair = getLoginTypeAndTsid();

        LoginType loginType = pair.first;
        String tsid = pair.second;

        // PID2 builds BranchLoginView and SimID builds GameLoginForm; PID and any other type fall
        // through to IidLoginForm.
        if (loginType == LoginType.PID2) {
            view = new BranchLoginView(context, TradeAccountController.getInstance(), tsid);
        } else if (loginType == LoginType.SimID) {
            view = new GameLoginForm(context, TradeAccountController.getInstance(), tsid);
        } else {
            view = new IidLoginForm(context, TradeAccountController.getInstance(), tsid);
        }

        return view;
    }

    @Override
    public View createDefaultView(Context context, TradeAccount account) {
        // Returns null for every account, so callers receive no view from this method.
        return null;
    }

    /**
     * 建立交易頁畫面
     */
    @Override
    public View createTradeView(Context context) {
        View view = null;
        Pair2<LoginType, String> pair = getLoginTypeAndTsid();

        LoginType loginType = pair.first;
        String tsid = pair.second;

        // Only SimID yields a view (GameLoginForm); every other login type returns null, which
        // callers must handle.
        if (loginType == LoginType.SimID) {
            view = new GameLoginForm(context, TradeAccountController.getInstance(), tsid);
        } else {
            view = null;
        }

        return view;
    }

    /**
     * 建立訊息面板
     */
    @Override
    public View createPageView(Context context, LoginInfo loginInfo) {
        return createChangePasswordPopup(context, loginInfo);
    }

    protected View createChangePasswordPopup(Context context, LoginInfo loginInfo) {
        ChangePasswordPopupView view   = new ChangePasswordPopupView(context, loginInfo);
        // The interceptor is built from loginInfo's TSID, so loginInfo must be non-null here.
        view.setActionInterceptor(ChangePasswordControllerFactory.createController(loginInfo.mTSID));

        return view;
    }

    public BillingRequestHandler createBillingHelper(AppConfig appBuildInfo) {
        BillingController controller = new BillingController(appBuildInfo);
        // Registering here lets code that goes through BillingConfigManager reach the same
        // controller stored in mBillingHelper.
        BillingConfigManager.getInstance().setBillingHelper(controller);
        return controller;
    }

    /**
     * 建立公告內容
     */
    @Override
    public AnnounceManager createController(Context context, String announceInfo) {
        return new AnnounceManagerImpl(context, announceInfo);
    }

    /**
     * 檢查 config data
     * 取出相關資料
     */
    @Override
    protected void onPostConfig() {

        // UI Config
        XtmUIConfig.load(mBundleMgr.openStream(DataFileIds.getXtmUIConfigFileName()));

    }

    @Override
    public boolean isPageSupported(String pageId) {
        // With the default set, isPageSupported returns true only when pageId equals the build's
        // app ID and false for any other ID; before initApp it returns true.
        return mSupportBrokerSet == null || mSupportBrokerSet.contains(pageId);
    }
}
