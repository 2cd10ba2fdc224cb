/*
 * Manages a single full-screen container (the main dock) that stacks account pages, cached by
 * integer page code and swapped in and out with slide animations, while holding the account,
 * broker and sub-group lists and the selection indices that those pages read back through the
 * TradeAccViewContract methods. init must run first: it inflates the dock, stores the context,
 * creates the lists and loads them, registers for match-report callbacks and opens the first page
 * from the params. Login and logout results are broadcast to event-bus receivers after a short
 * delay and refresh the cached account pages. The flow ends through exitTrade, either after the
 * exit animation or on a match-report notification click, and release drops the caches and the
 * dock but keeps the singleton itself.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewAnimationListener;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks.MatchReportListener;
import com.garnebex.djcoretrade.dataagent.subcompany.SubGroupAgent;
import com.garnebex.djcoretrade.service.ResultCallback;
import com.garnebex.djcoretrade.response.SubGroupResult;
import com.garnebex.djcoretrade.response.SubGroupResult.SubGroup;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 交易帳號設定完能台 控制器.
 */
@Deprecated
public class TradeAccountController implements TradeAccViewContract, MatchReportListener, ResultCallback {

    /**
     * Created lazily by getInstance and never reset here; release clears its state but not this
     * reference, so a later getInstance returns the same object, which needs init again.
     */
    private static TradeAccountController gInstance;

    /**
     * Page cache keyed by the boxed integer page code. It is null before init and after release,
     * and getOrCreatePage then returns null for every code.
     */
    private HashMap<Object, View> mViewMap;
    /**
     * Cleared and refilled in place by loadAccounts, so a list returned earlier by getAccounts
     * reflects later reloads.
     */
    private List<LoginInfo> mAllAccList;
    /**
     * Brokers offered for adding an account: those whose tsid is in the build's TSID list and for
     * which isAccountAvailable reports false.
     */
    private List<SecurityLoginInfo> mSecurityIteimList;
    /**
     * The first entry, when found, is the system campus broker with an empty group id and name;
     * onResult appends one entry per sub group after it.
     */
    private List<SecurityGroupItem> mSubGroupSecurityItemList;
    /**
     * Set by switchViews to the entering page, including null when only a page leaves
     * (setPageMode), which sends onBackKeyUp to its fallback branch.
     */
    private View mCurrentView;
    private AccountService mAuthAccountSvc;
    private Context mContext;

    /**
     * Created and started once in loadSubGroupSecurityItems and reused for later requests until
     * release.
     */
    private SubGroupAgent mSubGroupInfoController;
    private ViewGroup mMainDock;

    private boolean mIsAddNewAccount;

    /**
     * 是否顯示帳號設定能台
     */
    private boolean mIsShowTradeAcc;

    /**
     * True when the params carry a nonzero isFromLauncher; reported by isSecurityMode and used by
     * handleParams to pick the change-password route.
     */
    private boolean mIsFromLauncher;

    /**
     * Written only by setLoadingVisible and read only by isLoggedIn.
     */
    private boolean mIsLaunchLoginFromSecurity;

    /**
     * Range is checked only when read: getCurrentAccount resets an out-of-range account index to
     * 0, getCurrentGroup returns null, and getCurrentSecurity falls back to the first item.
     */
    int mSelectedAccountIndex = 0;
    int mSelectedSecurityIndex = 0;
    int mSelectedSubGroupSecurityIndex = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance;
     * login and logout broadcasts run there.
     */
    Handler mLoginOutHandler = new Handler();

    /**
     * Default Constructor
     */
    private TradeAccountController() {
    }

    /**
     * Callers must call init on the returned object before any page method, since the page cache,
     * dock and context are set only there.
     */
    public static TradeAccountController getInstance() {
        if (gInstance == null) {
            gInstance = new TradeAccountController();
        }
        return gInstance;
    }

    // [ View controller ]
    @Override
    public void setInputBounds(int inAccPage, int outAccPage, int inAnim, int outAnim) {
        // Page codes that getOrCreatePage does not know yield null views; animation codes outside
        // the known set fall to the default animations.
        switchViews(getOrCreatePage(inAccPage), getOrCreatePage(outAccPage),
                createInAnimation(inAnim), createOutAnimation(outAnim));
    }

    @Override
    public void setPageMode(int outAccPage, int outAnim) {
        // Only the leaving page animates, and the current page becomes null.
        switchViews(null, getOrCreatePage(outAccPage), null, createOutAnimation(outAnim));
    }

    @Override
    public void updateAccountItem(int inAccPage, int inAnim) {
        // Only the entering page animates; the previous current page is not animated out and stays
        // in the dock beneath it.
        switchViews(getOrCreatePage(inAccPage), null, createInAnimation(inAnim), null);
    }

    @Override
    public void showPage(int pos) {
        // Stores the account index read by getCurrentAccount, which is where its range is checked.
        mSelectedAccountIndex = pos;
    }

    @Override
    public void selectAccountIndex(int pos) {
        // Stores the index read by getCurrentGroup.
        mSelectedSecurityIndex = pos;
    }

    @Override
    public void showSubGroupAt(int pos) {
        // Stores the index read by getCurrentSecurity.
        mSelectedSubGroupSecurityIndex = pos;
    }

    @Override
    public LoginInfo getCurrentAccount() {
        // For example, with two accounts and index 5 the index becomes 0 and the first account is
        // returned; with an empty list get(0) throws IndexOutOfBoundsException, so callers need at
        // least one account.
        if (mSelectedAccountIndex >= mAllAccList.size() || mSelectedAccountIndex < 0) {
            mSelectedAccountIndex = 0;
        }
        return mAllAccList.get(mSelectedAccountIndex);
    }

    @Override
    public void resetForm() {
        // The sub-group index is left unchanged.
        mSelectedAccountIndex = 0;
        mSelectedSecurityIndex = 0;
    }

    @Override
    public List<LoginInfo> getAccounts() {
        // Builds and loads the list only when it is null, as after release; otherwise returns the
        // existing list without reloading.
        if (mAllAccList == null) {
            mAllAccList = new ArrayList<>();
            loadAccounts();
        }
        return mAllAccList;
    }

    @Override
    public void finishAccountPage() {
        // Code 4 maps to the slide-out-to-bottom animation; its listener calls exitTrade when it
        // ends.
        Animation animation = createOutAnimation(4);
        animation.setAnimationListener(new ExitAnimationListener());
        // With no current page, the account list page (code 3) is attached, made current and
        // animated out; if the cache is gone the page is null, nothing animates and exitTrade
        // never runs.
        if (mCurrentView == null) {
            mCurrentView = getOrCreatePage(3);
            if (mCurrentView != null) {
                if (isNotAttached(mMainDock, mCurrentView)) {
                    ViewUtils.addView(mMainDock, mCurrentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                ((TradeKeyEventHandler) mCurrentView).onDismiss2();
                mCurrentView.startAnimation(animation);
            }
        } else {
            mCurrentView.startAnimation(animation);
        }
    }

    @Override
    public void showDefaultPage() {
        // Shows the account list (code 3) when any account exists, else the add-account page (code
        // 1). If the chosen page is already current, it slides in from the bottom with no page
        // animating out.
        View page = getOrCreatePage(getAccounts().size() > 0 ? 3 : 1);
        switchViews(page, page == mCurrentView ? null : mCurrentView,
                createInAnimation(1), createOutAnimation(4));
    }

    @Override
    public AccountService getLoginData() {
        // Assigned by loadAccounts, so it is null until accounts have been loaded once.
        return mAuthAccountSvc;
    }

    @Override
    public void setCurrentAccount(LoginInfo ldis) {
        // getOrCreatePage builds and caches the account list page if it does not exist yet, so
        // this call may construct it.
        if (getOrCreatePage(3) != null) {
            ((AccountListView) getOrCreatePage(3)).setAccLogoutStatusByParam(ldis);
        }
    }

    @Override
    public void refreshAccounts() {
        // Accounts are reloaded in place before the pages refresh so they read the new entries;
        // the list page (3) and login status page (8) are created on demand if not yet cached.
        loadAccounts();
        if (getOrCreatePage(3) != null) {
            ((AccountListView) getOrCreatePage(3)).refresh();
        }
        if (getOrCreatePage(8) != null) {
            ((TradeAccLoginStatusView) getOrCreatePage(8)).refresh();
        }
    }

    @Override
    public void addAccountView(View v, int type) {
        // Only types 1 to 4 have a gradient; any other type leaves the view's background
        // unchanged.
        ShapeDrawable.ShaderFactory shaderFactory = createGradientFactory(type);

        if (shaderFactory == null) {
            return;
        }

        // Converts 4 dp to pixels; at a display density of 2.0 this gives 8.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources().getDisplayMetrics());
        applyGradient(v, shaderFactory, radius);
    }

    /**
     * @param v              the view to apply the gradient
     * @param shaderFactory  The factory of the shader (gradient drawing format)
     * @param cornerRoundRad The corner radius of the gradient area
     */
    private static void applyGradient(View v, ShapeDrawable.ShaderFactory shaderFactory, int cornerRoundRad) {
        // The PaintDrawable asks the shader factory for a new shader whenever its size changes, so
        // the gradient always spans the view's current height.
        Drawable[] drawableLayers = new Drawable[1];
        PaintDrawable shape = new PaintDrawable();
        shape.setShape(new RectShape());
        shape.setShaderFactory(shaderFactory);
        // A positive radius makes PaintDrawable draw a rounded rectangle in place of the plain
        // RectShape set above.
        shape.setCornerRadius(cornerRoundRad);
        drawableLayers[0] = shape;
        ViewUtils.setBackground(v, new LayerDrawable(drawableLayers));
    }

    @Override
    public void showConfirmDialog(final String tsid, final String userID, final boolean isFirstLogin) {
        // Broadcasts a login result to every receiver registered under TRADE_ACC_LOGIN_LOGOUT,
        // passing the tsid, the user id and whether this is the first login.
        Runnable notifyLoginSuccessAction = new Runnable() {
            @Override
            public void run() {
                // Notify all observers that the trade account has logged in.
                LinkedList<Object> list = EventBus.getReceivers("TRADE_ACC_LOGIN_LOGOUT");
                if (list != null) {
                    // The cast is unchecked, so every receiver under this key must implement
                    // TaskCallback; any other type fails with ClassCastException when the loop
                    // reaches it.
                    for (TaskCallback observer : (LinkedList<TaskCallback>) (Object) list) {
                        observer.onTaskSuccessful(tsid, userID, isFirstLogin);
                    }
                }
            }
        };

        // When this runs on the handler's own thread, observers are called only after this method,
        // including the account refresh below, has returned.
        mLoginOutHandler.postDelayed(notifyLoginSuccessAction, 100);

        refreshAccounts();
        // The same command is dispatched on both the login and the logout path.
        CommandBus.dispatchCommandId(CommandId.SET_XTM_DEVICE_TOKEN);
    }

    @Override
    public void showMessage(final String entrySizeTsid, final String acc) {
        // Uses the same event key as the login broadcast; the null third argument lets observers
        // tell logout from login, which passes a boxed boolean.
        Runnable notifyLogoutCallback = new Runnable() {
            @Override
            public void run() {
                // Notify all observers that the trade account has logged out.
                LinkedList<Object> list = EventBus.getReceivers("TRADE_ACC_LOGIN_LOGOUT");
                if (list != null) {
                    for (TaskCallback observer : (LinkedList<TaskCallback>) (Object) list) {
                        observer.onTaskSuccessful(entrySizeTsid, acc, null);
                    }
                }
            }
        };

        mLoginOutHandler.postDelayed(notifyLogoutCallback, 100);

        refreshAccounts();
        CommandBus.dispatchCommandId(CommandId.SET_XTM_DEVICE_TOKEN);
    }

    @Override
    public SecurityLoginInfo getCurrentGroup() {
        SecurityLoginInfo item = null;
        // Returns null when the index is out of range, rather than resetting it as
        // getCurrentAccount does.
        if (mSelectedSecurityIndex < mSecurityIteimList.size() && mSelectedSecurityIndex >= 0) {
            item = mSecurityIteimList.get(mSelectedSecurityIndex);
        }
        return item;
    }

    @Override
    public SecurityGroupItem getCurrentSecurity() {
        SecurityGroupItem item;
        // Falls back to the first item; when the list is empty, for instance after getSecurities
        // has replaced it while sub groups are disabled, get(0) throws IndexOutOfBoundsException.
        if (mSelectedSubGroupSecurityIndex < mSubGroupSecurityItemList.size()
                && mSelectedSubGroupSecurityIndex >= 0) {
            item = mSubGroupSecurityItemList.get(mSelectedSubGroupSecurityIndex);
        } else {
            item = mSubGroupSecurityItemList.get(0);
        }
        return item;
    }

    @Override
    public List<SecurityLoginInfo> getAccountGroups() {
        // init already creates and loads this list; the lazy branch only runs after release.
        if (mSecurityIteimList == null) {
            mSecurityIteimList = new ArrayList<>();
            loadSecurityItems();
        }
        return mSecurityIteimList;
    }

    @Override
    public List<SecurityGroupItem> getSecurities() {
        // While sub-group security is disabled, each call replaces the list with a new empty one
        // and discards items loaded in init; while it is enabled and the list is null, an empty
        // list is made without loading.
        if (!AppContextHolder.getAppBuildInfo().mEnableSubGroupSecurity
                || mSubGroupSecurityItemList == null) {
            mSubGroupSecurityItemList = new ArrayList<>();
        }
        return mSubGroupSecurityItemList;
    }

    @Override
    public boolean isLoggedIn() {
        return mIsLaunchLoginFromSecurity;
    }

    @Override
    public boolean isSubGroupMode() {
        // Read from the build info on every call, not cached.
        return AppContextHolder.getAppBuildInfo().mEnableSubGroupSecurity;
    }

    @Override
    public void setLoadingVisible(boolean tag) {
        mIsLaunchLoginFromSecurity = tag;

    }

    @Override
    public boolean isSecurityMode() {
        return mIsFromLauncher;
    }

    @Override
    public TradeKeyEventHandler getPageHandler(int viewID) {
        // Unknown codes give null, which the cast passes through unchanged; known pages must
        // implement TradeKeyEventHandler.
        return (TradeKeyEventHandler) getOrCreatePage(viewID);
    }

    public View getMainDock() {
        // Inflated in init without a parent; null before init and after release.
        return mMainDock;
    }

    /**
     * Attached only by finishAccountPage, so the trade flow ends once the exit animation finishes.
     */
    private class ExitAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            exitTrade();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * The context and dock are set first because the pages built in handleParams need both. Each
     * list is created before its load, since loadSecurityItems and loadAccounts return early on
     * null. The sub-group list is not reset here, so a second init without release skips its
     * reload.
     */
    public void init(Context context, HashMap<String, String> params) {
        mMainDock = (ViewGroup) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                AppResources.LayoutRes.layout_trade_account_controller, null);
        mContext = context;
        // Lets onBackKeyUp fall back to the account list page while this screen is showing;
        // exitTrade clears it.
        mIsShowTradeAcc = true;

        mSecurityIteimList = new ArrayList<>();

        mViewMap = new HashMap<>();

        mAllAccList = new ArrayList<>();
        loadSecurityItems();
        loadSubGroupSecurityItems();
        loadAccounts();

        // Removed again only in exitTrade.
        MatchReportCallbacks.addListener(this);

        handleParams(params);
    }

    /**
     * With null params, the account list or the add page slides in from the bottom, depending on
     * whether any account is loaded. Otherwise each key is parsed with the fallback given to
     * DjHelper.parseIntOr. Params that parse to INACCPAGE 2, OUTACCPAGE 3, INANIM 2 and OUTANIM 5
     * slide the security selector in from the right and the account list out to the left.
     */
    public void handleParams(HashMap<String, String> params) {
        if (params == null) {
            mIsFromLauncher = false;
            if (mAllAccList.size() > 0) {
                switchViews(getOrCreatePage(3), null,
                        createInAnimation(1), null);
            } else {
                switchViews(getOrCreatePage(1), null,
                        createInAnimation(1), null);
            }
        } else {
            // The current index is the fallback, so a missing INDEX keeps the previous selection.
            mSelectedAccountIndex = DjHelper.parseIntOr(params.get("INDEX"), mSelectedAccountIndex);
            mIsFromLauncher = DjHelper.parseIntOr(params.get("isFromLauncher"), 0) != 0;
            int inAccPage = DjHelper.parseIntOr(params.get("INACCPAGE"), -1);
            // A page code of -1 gives a null view, and an animation code of -1 gives the default
            // animation.
            int outAccPage = DjHelper.parseIntOr(params.get("OUTACCPAGE"), -1);
            int inAnim = DjHelper.parseIntOr(params.get("INANIM"), -1);
            int outAnim = DjHelper.parseIntOr(params.get("OUTANIM"), -1);
            // page 9: change password
            if (inAccPage == 9) {
                // From the launcher, the account list is placed first with no slide, then page 9
                // is added over it by the call below.
                if (mIsFromLauncher) {
                    updateAccountItem(3, 0);
                } else {
                    ChangePasswordView v = (ChangePasswordView) getOrCreatePage(inAccPage);
                    // True only when changePwdType is present and parses to 1.
                    boolean isWithdraw =
                            params.get("changePwdType") != null
                            && DjHelper.parseIntOr(params.get("changePwdType"), 0) == 1;

                    // Pages are cached, so a withdraw type and account id set by an earlier call
                    // stay on the page when this branch is skipped.
                    if (v != null && isWithdraw) {
                        v.setChangePwdType(PasswordType.WITHDRAW);
                        v.setCurAID(params.get("aid"));
                    }
                }

                // Code 0 selects the default in-animation.
                updateAccountItem(inAccPage, 0);
            } else {
                switchViews(getOrCreatePage(inAccPage), getOrCreatePage(outAccPage),
                        createInAnimation(inAnim), createOutAnimation(outAnim));
            }
        }
    }

    /**
     * Back key.
     *
     * @return 是否要攔截事件不往下繼續傳遞 (true:不往下傳遞).
     */
    public boolean onBackKeyUp() {
        // The key is passed with a null KeyEvent, and the page's result decides whether the back
        // key is consumed.
        if (mCurrentView != null) {
            return mCurrentView.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        } else if (mIsShowTradeAcc) {
            // With no current page while the screen is showing, the account list page becomes
            // current without being attached to the dock.
            mCurrentView = getOrCreatePage(3);
            return mCurrentView.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        } else {
            return false;
        }
    }

    /**
     * Each known type builds a vertical four-stop gradient with stops at 0, 0.5, 0.55 and 1, so
     * the colour changes over a thin band just below the middle; for a height of 200 px that band
     * covers rows 100 to 110.
     */
    private static ShapeDrawable.ShaderFactory createGradientFactory(int type) {
        if (type == 1) {
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    // Integer division comes before the float conversion; width 101 gives 50.
                    // Start and end share this x, so the gradient runs straight from top to
                    // bottom.
                    float centerX = width / 2;

                    return new LinearGradient(centerX, 0, centerX, height,
                            new int[]{
                                    0xFF8E8E8E,
                                    0xFF505050,
                                    0xFF353535,
                                    0xFF000000},
                            new float[]{
                                    0F,
                                    0.5F,
                                    0.55F,
                                    1.0F},
                            Shader.TileMode.REPEAT);
                }
            };
        } else if (type == 4) {
            // Same stops as type 1 with the four colours in reverse order.
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    float centerX = width / 2;

                    return new LinearGradient(centerX, 0, centerX, height,
                            new int[]{
                                    0xFF000000,
                                    0xFF353535,
                                    0xFF505050,
                                    0xFF8E8E8E},
                            new float[]{
                                    0F,
                                    0.5F,
                                    0.55F,
                                    1.0F},
                            Shader.TileMode.REPEAT);
                }
            };
        } else if (type == 2) {
            // Same geometry and stops as the other types, with its own colours.
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    float centerX = width / 2;

                    return new LinearGradient(centerX, 0, centerX, height,
                            new int[]{
                                    0xFFC19B1E,
                                    0xFF8A6A00,
                                    0xFF6C5604,
                                    0xFF433500},
                            new float[]{
                                    0F,
                                    0.5F,
                                    0.55F,
                                    1.0F},
                            Shader.TileMode.REPEAT);
                }
            };
        } else if (type == 3) {
            // Same geometry and stops as the other types, with its own colours.
            return new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    float centerX = width / 2;

                    return new LinearGradient(centerX, 0, centerX, height,
                            new int[]{
                                    0xFFFF3C30,
                                    0xFFE82B1F,
                                    0xFFD21207,
                                    0xFFE31E12},
                            new float[]{
                                    0F,
                                    0.5F,
                                    0.55F,
                                    1.0F},
                            Shader.TileMode.REPEAT);
                }
            };
        }
        // A null factory makes addAccountView return without touching the view.
        return null;
    }

    /**
     * Rebuilds the list in place. With a build TSID list of A and B, brokers A, B and C, and A
     * already available, only B is added, using the login type and remember-password flag from the
     * broker's addSubUserLoginDefine.
     */
    private void loadSecurityItems() {
        if (mSecurityIteimList == null) {
            return;
        }
        mSecurityIteimList.clear();
        List<String> tsid_filter_list = AppContextHolder.getAppBuildInfo().getListTSID();
        for (Broker broker : TradeDataManager.getInstance().getTradeCache().brokers.brokers) {
            if (tsid_filter_list.contains(broker.tsid) && !TradeAuthManager.getInstance2()
                    .isAccountAvailable(broker.tsid)) {
                SecurityLoginInfo item = new SecurityLoginInfo(broker.tsid,
                        broker.addSubUserLoginDefine.loginType,
                        broker.addSubUserLoginDefine.rememberPwd);
                mSecurityIteimList.add(item);
            }
        }
    }

    private void loadSubGroupSecurityItems() {
        // Runs only when the list is null, on the first init or after release, so the campus entry
        // and the sub-group request are made once per lifetime of the list.
        if (mSubGroupSecurityItemList == null) {
            mSubGroupSecurityItemList = new ArrayList<>();

            // add mySecurity Account first.
            BrokerList brokers = TradeDataManager.getInstance().getTradeCache().brokers;
            if (brokers != null) {
                Broker broker = brokers.findBroker(DjHelper.getSysCampusName());
                if (broker != null) {
                    // Here the login type comes from the broker itself, not from its
                    // addSubUserLoginDefine.
                    SecurityGroupItem item = new SecurityGroupItem(broker.tsid, broker.loginType,
                            broker.addSubUserLoginDefine.rememberPwd);
                    item.setGroupID("");
                    item.setGroupName("");
                    mSubGroupSecurityItemList.add(item);
                }
            }
            // Created and started once, then reused for later requests until release shuts it
            // down.
            if (mSubGroupInfoController == null) {
                mSubGroupInfoController = new SubGroupAgent();
                mSubGroupInfoController.start();
            }
            // A fresh token is made for each request and is not kept here.
            Object token = new Object();
            mSubGroupInfoController.requestSubGroupInfo(TradeAccountController.this, token);
        }
    }

    @Override
    public void onResult(SubGroupResult subGroupResult) {
        // Appends one item per sub group, all with the campus broker's tsid, login type and
        // remember-password flag and differing only in group id and name. Nothing is added when
        // the broker is missing, and a second result appends again without clearing earlier
        // entries.
        BrokerList brokers = TradeDataManager.getInstance().getTradeCache().brokers;
        if (brokers != null) {
            Broker broker = brokers.findBroker(DjHelper.getSysCampusName());
            if (broker != null) {
                for (SubGroup subGroup : subGroupResult.mSubGroupList) {
                    SecurityGroupItem item = new SecurityGroupItem(broker.tsid, broker.loginType,
                            broker.addSubUserLoginDefine.rememberPwd);
                    item.setGroupID(subGroup.groupID);
                    item.setGroupName(subGroup.groupName);
                    mSubGroupSecurityItemList.add(item);
                }
            }
        }

        // The account list page is created on demand if it is not cached yet.
        if (getOrCreatePage(3) != null) {
            ((AccountListView) getOrCreatePage(3)).refresh();
        }
    }

    /**
     * Does nothing when the list is null. SHOW_ALL_ACCOUNTS defaults to true, which loads every
     * login; otherwise the current login comes first, followed by the sub-account logins for each
     * build TSID, and the list stays empty when there is no current login.
     */
    private void loadAccounts() {
        if (mAllAccList == null) {
            return;
        }
        mAllAccList.clear();
        // Reassigned on every load, so getLoginData returns the service from the latest load.
        mAuthAccountSvc = TradeAuthManager.getInstance2();

        if (AppConfig.getBooleanParameter("SHOW_ALL_ACCOUNTS", true)) {
            mAllAccList.addAll(mAuthAccountSvc.getAllLogins());
        } else {
            LoginInfo main = mAuthAccountSvc.getCurrentLogin();
            if (main != null) {
                mAllAccList.add(main);
                List<String> tsids = AppContextHolder.getAppBuildInfo().getListTSID();
                for (String tsid : tsids) {
                    mAllAccList.addAll(TradeAuthManager.getInstance2().getSubAccountLoginParams(tsid));
                }
            }
        }
    }

    /**
     * Pages and lists are kept; only release drops them.
     */
    private void exitTrade() {
        MatchReportCallbacks.removeListener(this);
        mIsShowTradeAcc = false;
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }

    /**
     * Afterwards getOrCreatePage returns null for every code and getAccounts rebuilds a list on
     * demand. The match-report listener and the singleton reference are left untouched, so init
     * must run again before pages are used.
     */
    public void release() {
        if (mViewMap != null) {
            mViewMap.clear();
            mViewMap = null;
        }

        if (mSecurityIteimList != null) {
            mSecurityIteimList.clear();
            mSecurityIteimList = null;
        }

        if (mSubGroupSecurityItemList != null) {
            mSubGroupSecurityItemList.clear();
            mSubGroupSecurityItemList = null;
        }

        if (mSubGroupInfoController != null) {
            mSubGroupInfoController.release();
            mSubGroupInfoController = null;
        }

        if (mAllAccList != null) {
            mAllAccList.clear();
            mAllAccList = null;
        }

        mCurrentView = null;

        mMainDock = null;
    }

    /**
     * Codes 1, 2 and 3 slide in from the bottom, right and left; every other code uses the
     * no-slide animation, so this never yields null.
     */
    private Animation createInAnimation(int type) {
        Animation animation = null;
        switch (type) {
            case 1:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_in_from_bottom);
                break;

            case 2:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_in_from_right);
                break;

            case 3:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_in_from_left);
                break;

            default:
                animation = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_none);
                break;
        }
        return animation;
    }

    /**
     * Codes 4, 5 and 6 slide out to the bottom, left and right; every other code falls to a
     * default animation, so this never yields null.
     */
    private Animation createOutAnimation(int type) {
        Animation animation = null;
        switch (type) {
            case 4:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_out_to_bottom);
                break;

            case 5:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_out_to_left);
                break;

            case 6:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_out_to_right);
                break;

            default:
                animation = AnimationUtils.loadAnimation(mContext,
                        AppResources.AnimRes.slide_in_from_bottom);
                break;
        }
        return animation;
    }

    /**
     * Each code maps to its own cached instance; codes 4, 5 and 6 therefore hold three separate
     * quote views. Unknown codes return before caching, so they give null on every call.
     */
    private View getOrCreatePage(int viewID) {
        if (mViewMap == null) {
            return null;
        }
        View view;
        if (mViewMap.containsKey(viewID)) {
            view = mViewMap.get(viewID);
        } else {
            switch (viewID) {
                case 3:
                    view = new AccountListView(mContext, TradeAccountController.this);
                    break;
                case 1:
                    view = new TradeAccAddView(mContext, TradeAccountController.this);
                    break;
                case 2:
                    view = new SecuritySelectView(mContext, TradeAccountController.this);
                    break;
                case 4:
                case 5:
                case 6:
                    view = BaseApp.getInstance().createQuoteView(mContext);
                    break;
                case 7:
                    // Sub-group mode is read when the page is first built; the cached view is not
                    // rebuilt if the mode changes later.
                    if (isSubGroupMode()) {
                        view = BaseApp.getInstance().createTradeView(mContext);
                    } else {
                        view = BaseApp.getInstance().createQuoteView(mContext);
                    }
                    break;
                case 8:
                    view = new TradeAccLoginStatusView(mContext, TradeAccountController.this);
                    break;
                case 9:
                    view = BaseApp.getInstance().createMainView(mContext);
                    break;
                case 10:
                    view = new SimulatedSecurityView(mContext, TradeAccountController.this);
                    break;
                case 11:
                    view = createAccountSettingPage();
                    break;
                default:
                    return null;
            }
            setupPageView(view);
            mViewMap.put(viewID, view);
        }
        return view;
    }

    /**
     * Wraps the billing web host in the account setting container, with this singleton as its
     * manager.
     */
    private View createAccountSettingPage() {
        TradeBillingWebHostController webView = new TradeBillingWebHostController(mContext);
        TradeManageAccountSettingContainer top = new TradeManageAccountSettingContainer(mContext);
        top.setITradeAccManager(TradeAccountController.getInstance());
        top.addAccountSettingView(webView);
        return top;
    }

    private void setupPageView(View view) {
        // A clickable view consumes touches, which, together with the background set below, keeps
        // stacked pages from reacting through the page on top.
        view.setClickable(true);
        ViewUtils.setBackground(view, mContext.getResources().getDrawable(AppResources.DrawableRes.bg_black));
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Compares by identity with each direct child of the dock.
     */
    private boolean isNotAttached(ViewGroup parent, View child) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == child) {
                return false;
            }
        }
        return true;
    }

    /**
     * The current page is set before anything else, even to null. The entering page is attached if
     * needed and gets onDismiss2. Each started animation carries a ViewAnimationListener built
     * from the dock, the view and whether that view is entering.
     */
    private void switchViews(View into, View out, Animation inAnimation, Animation outAnimation) {
        mCurrentView = into;
        if (into != null) {
            if (isNotAttached(mMainDock, into)) {
                ViewUtils.addView(mMainDock, into, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            ((TradeKeyEventHandler) mCurrentView).onDismiss2();
        }

        if (into != null && out != null && inAnimation != null && outAnimation != null) {
            inAnimation.setAnimationListener(new ViewAnimationListener(mMainDock, into, true));
            outAnimation.setAnimationListener(new ViewAnimationListener(mMainDock, out, false));
            // Both animations start in the same call, so the leaving and entering pages move
            // together.
            out.startAnimation(outAnimation);
            into.startAnimation(inAnimation);
        } else if (into != null && inAnimation != null) {
            inAnimation.setAnimationListener(new ViewAnimationListener(mMainDock, into, true));
            into.startAnimation(inAnimation);
        } else if (out != null && outAnimation != null) {
            outAnimation.setAnimationListener(new ViewAnimationListener(mMainDock, out, false));
            out.startAnimation(outAnimation);
        }
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        // Tapping a match-report notification ends the flow at once, without the exit animation.
        exitTrade();
    }

    @Override
    public boolean isEditing() {
        // Returns the flag stored by setInteractive.
        return mIsAddNewAccount;
    }

    @Override
    public void setInteractive(boolean tag) {
        mIsAddNewAccount = tag;
    }

    @Override
    public boolean isAccountValid(LoginInfo loginInfo) {
        // True only for a non-null login whose tsid DjHelper reports as the system campus or the
        // system trade tsid.
        boolean isSpecialLogin = false;
        if (loginInfo != null && (DjHelper.isSysCampus(loginInfo.mTSID)
                || DjHelper.isSysTrade(loginInfo.mTSID))) {
            isSpecialLogin = true;
        }
        return isSpecialLogin;
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Returns true on every call.
        return true;
    }
}
