/*
 * Hosts a stack of trade-account screens inside one full-size FrameLayout and shows one screen at
 * a time. removeAttachView and addAnimation create or reuse a screen, push the previous one onto
 * mViewStack and slide the new one in. popToView is reached through addAttachView, hide, release
 * and reset; it pops back toward a target ID and animates only the topmost exit. When nothing is
 * left to pop, closeCurrentView slides the last screen out and dispatches NAV_BACK on the
 * CommandBus. init must run first, because the navigation methods return early while mRootView is
 * null, and refresh drops the root so init is needed again.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garnebex.djappbase.controller.changepassword.ChangePasswordControllerFactory;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.defaultaccount.DefaultAccountView;
import com.garnebex.djcoreapp.controller.trade.account.delete.DeleteAccountView;
import com.garnebex.djcoreapp.controller.trade.account.certificate.CertStatusView;
import com.garnebex.djcoreapp.controller.trade.account.detail.sim.AccountDetailSimView;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeLoginKey;
import com.garnebex.djcoreapp.controller.trade.accountlogin.brand.CtsLoginView;
import com.garnebex.djcoreapp.controller.trade.accountlogin.brand.KgiapLoginView;
import com.garnebex.djcoreapp.controller.trade.accountlogin.brand.PscapLoginView;
import com.garnebex.djcoreapp.controller.trade.accountlogin.brand.SinoLoginView;
import com.garnebex.djcoreapp.controller.trade.accountlogin.brand.TiscLoginView;
import com.garnebex.djcoreapp.controller.trade.modifypassword.ModifyPasswordView;
import com.garnebex.djcoreapp.controller.trade.accountoverview.AccountOverviewLayout;
import com.garnebex.djcoreapp.controller.trade.account.list.AccountListView;
import com.garnebex.djcoreapp.controller.trade.account.reset.AccountResetView;
import com.garnebex.djcoreapp.controller.trade.account.select.broker.BrokerSelectView;
import com.garnebex.djcoreapp.controller.trade.account.select.group.GroupSelectView;

import java.util.HashMap;
import java.util.Stack;

public class TradeAccControllerImpl implements ViewController {

    /**
     * View IDs matched by the switch in createView; callers pass the string value through
     * getViewID2.
     */
    public final static String TRADE_ACC_OVERVIEW              = "TRADE_ACC_OVERVIEW";
    public static final String TRADE_ACC_XT_ACC_LIST_VIEW      = "TRADE_ACC_XT_ACCOUNT_LIST_VIEW";
    public final static String TRADE_ACC_DETAIL_REAL           = "TRADE_ACC_DETAIL_REAL";
    public final static String TRADE_ACC_DETAIL_SIM            = "TRADE_ACC_DETAIL_SIM";
    public final static String TRADE_ACC_MODIFY_PASSWORD       = "TRADE_ACC_MODIFY_PASSWORD";
    public final static String TRADE_ACC_SET_DEFAULT_ACCOUNT   = "TRADE_ACC_SET_DEFAULT_ACCOUNT";
    public final static String TRADE_ACC_SELECT_BROKER         = "TRADE_ACC_SELECT_BROKER";
    public static final String TRADE_ACC_SELECT_GROUP          = "TRADE_ACC_SELECT_GROUP";
    public static final String TRADE_ACC_LOGIN_REAL_ACCOUNT    = "TRADE_ACC_LOGIN_REAL_ACCOUNT";
    public static final String TRADE_ACC_RESET                 = "TRADE_ACC_RESET";
    public static final String TRADE_ACC_DELETE_ACCOUNT        = "TRADE_ACC_DELETE_ACCOUNT";
    /**
     * Screens beneath mCurrentView, pushed by removeAttachView and popped by popToView; the top is
     * the screen a single pop reveals.
     */
    private Stack<ViewContainer> mViewStack = new Stack<>();
    /**
     * Created screens keyed by getViewKey, so revisiting a key reuses the same instance and its
     * state; only refresh clears it.
     */
    private HashMap<String, ViewContainer> mViewMap = new HashMap<>();
    private Context mContext;
    private ViewGroup mRootView;
    private ViewContainer mCurrentView;
    /**
     * ID that hide and reset pop back to; empty means no root, which lets the first attached view
     * claim it in showInitialViews.
     */
    private String mRootViewID = "";

    public TradeAccControllerImpl() {
    }

    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * Sends a back key-up with a null event to the current screen and returns whether the screen
     * consumed it; TradeAccountPage uses this as its back-press answer. Returns false when no
     * screen is current.
     */
    @Override
    public boolean isShowing() {
        if (mCurrentView != null) {
            return mCurrentView.getView().onKeyUp(KeyEvent.KEYCODE_BACK, null);
        }
        return false;
    }

    @Override
    public void init(Context context, AttachViewParams attachViewParams) {
        mContext = context;
        mRootView = createRootLayout(context);
        showInitialViews(attachViewParams);
    }

    /**
     * A FrameLayout filling its parent, so every screen's view is laid over the same area.
     */
    protected ViewGroup createRootLayout(Context context) {
        ViewGroup layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * The default root is the account overview when isXqOrMdj accepts the user's TSID, otherwise
     * the account list. Example: null params push the default root sliding in from the right (2).
     * With params, isShowDefaultRootView first pushes the default root with ID 0, which
     * enterAnimation maps to no movement; then each listed param is pushed in order, so the last
     * one ends up visible.
     */
    public void showInitialViews(AttachViewParams attachViewParams) {
        // Cleared first so the isNullOrEmpty check below can tell whether a default root was
        // chosen.
        mRootViewID = "";
        String defaultID = TRADE_ACC_XT_ACC_LIST_VIEW;
        if(TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID()))
            defaultID = TRADE_ACC_OVERVIEW;
        if (attachViewParams == null || attachViewParams.attachViewParamList.isEmpty()) {
            mRootViewID = defaultID;
            addAnimation(mRootViewID, 2);
        } else {
            if (attachViewParams.isShowDefaultRootView) {
                mRootViewID = defaultID;
                addAnimation(mRootViewID, 0);
            }
            for (int i = 0; i < attachViewParams.attachViewParamList.size(); i++) {
                ViewParam attachViewParam = attachViewParams.attachViewParamList.get(i);
                if (i == 0) {
                    // 如果沒有預設樹根,則將第一個被顯示的ViewID定義為樹根
                    if (DjHelper.isNullOrEmpty(mRootViewID)) {
                        mRootViewID = attachViewParam.getViewID2();
                    }
                }
                removeAttachView(attachViewParam);
            }
        }
    }

    /**
     * Pushes each listed screen in order on top of whatever is showing; the root ID stays as it
     * was.
     */
    @Override
    public void show(AttachViewParams attachViewParams) {
        for (int i = 0; i < attachViewParams.attachViewParamList.size(); i++) {
            removeAttachView(attachViewParams.attachViewParamList.get(i));
        }
    }

    /**
     * Pops back to the root screen. If the root ID is empty or not on the stack, popping runs
     * until the stack is empty and closeCurrentView then ends the page.
     */
    @Override
    public void hide() {
        popToView(mRootViewID, null);
    }

    /**
     * Walks back through mViewStack, recycling each screen it leaves. It stops when mCurrentView
     * has popToViewID (compared ignoring case), or after exactly one pop when the target is null.
     * Example: stack [A, B] with C showing and target A: C is recycled and slides out, B becomes
     * current, then B is recycled and removed without animation, leaving A. An animationID of 0
     * removes every left screen without animation; null defaults to 6, which slides out to the
     * right.
     */
    private void popToView(String popToViewID, Integer animationID) {
        if (mRootView == null) {
            return;
        }
        if (mCurrentView != null) {
            if (popToViewID != null && popToViewID.equals(mCurrentView.getViewID())) {
                return;// 已在此節點直接回傳
            }
            boolean firstProcess = true;
            boolean reachedTarget;
            do {
                // 已無上一層畫面時，關閉目前畫面並返回上一頁
                if (mViewStack.isEmpty()) {
                    closeCurrentView();
                    return;
                }
                ViewContainer lastView = mCurrentView;
                lastView.recycle();
                mCurrentView = mViewStack.pop();

                reachedTarget = popToViewID == null || popToViewID.equalsIgnoreCase(mCurrentView.getViewID());
                if (animationID == null) {
                    animationID = 6;
                }
                // 只有最上層畫面播放離場動畫，其餘直接移除
                if (firstProcess && animationID != 0) {
                    Animation animationOut = exitAnimation(animationID);
                    runTransition(null, null, lastView.getView(), animationOut);
                    firstProcess = false;
                } else {
                    mRootView.removeView(lastView.getView());
                }
            } while (!reachedTarget);
        }
    }

    /**
     * With a null target popToView stops after one pop, so this goes back one screen, or closes
     * the page when nothing is beneath.
     */
    @Override
    public void release() {
        popToView(null, null);
    }

    /**
     * Navigates back rather than adding: it pops to the param's view ID using the param's
     * animation ID, and a null param is ignored.
     */
    @Override
    public void addAttachView(ViewParam viewParam) {
        if (viewParam == null) {
            return;
        }
        popToView(viewParam.getViewID2(), viewParam.getAnimationID());
    }

    /**
     * Wraps the ID and enter animation in an AttachViewParam and pushes that screen through
     * removeAttachView.
     */
    @Override
    public void addAnimation(String viewID, Integer animationID) {
        removeAttachView(new AttachViewParam(viewID, animationID));
    }

    /**
     * Pushes a screen. createView builds or reuses it, the current screen goes onto mViewStack,
     * setData hands over the param, and the new screen runs its enter animation (default 2, slide
     * from the right). Nothing happens when the root is gone, the ID is unknown, or the requested
     * screen is already current, so repeating the same request does not stack it twice in a row.
     */
    @Override
    public void removeAttachView(ViewParam viewParam) {
        if (mRootView == null || viewParam == null) {
            return;
        }
        ViewContainer view = createView(viewParam);
        if (view == null || view == mCurrentView) {
            return;
        }
        if (mCurrentView != null) {
            mViewStack.push(mCurrentView);// 因任一時間只有一個可視畫面，故將之前的暫存到堆疊，等待返回
        }
        mCurrentView = view;
        mCurrentView.setData(viewParam);

        int animationID = viewParam.getAnimationID() == null ? 2 : viewParam.getAnimationID();
        Animation animationIn = enterAnimation(animationID);
        runTransition(mCurrentView.getView(), animationIn, null, null);
    }

    /**
     * For each side that has both a view and an animation, attaches a ViewAnimationListener, calls
     * showView on it and then starts the animation; the flag is true for the incoming view and
     * false for the outgoing one.
     */
    private void runTransition(View curView, Animation curAnimation,
                               View preView, Animation preAnimation) {
        if (curView != null && preView != null
                && curAnimation != null && preAnimation != null) {// 移動切換動畫
            ViewAnimationListener listener =
                    new ViewAnimationListener(mRootView, curView, true);
            listener.showView();
            curAnimation.setAnimationListener(listener);
            listener = new ViewAnimationListener(mRootView, preView, false);
            listener.showView();
            preAnimation.setAnimationListener(listener);
            preView.startAnimation(preAnimation);
            curView.startAnimation(curAnimation);
        } else if (curView != null && curAnimation != null) {// 動畫進入
            ViewAnimationListener listener =
                    new ViewAnimationListener(mRootView, curView, true);
            listener.showView();
            curAnimation.setAnimationListener(listener);
            curView.startAnimation(curAnimation);
        } else if (preView != null && preAnimation != null) {// 動畫結束
            ViewAnimationListener listener =
                    new ViewAnimationListener(mRootView, preView, false);
            listener.showView();
            preAnimation.setAnimationListener(listener);
            preView.startAnimation(preAnimation);
        }
    }

    /**
     * Looks up the cache by getViewKey but chooses the class by getViewID2, so two params with the
     * same ID and different keys get separate instances. Each new screen receives this controller,
     * is styled once and is cached. A null result is never cached, so the next request tries
     * again; this covers unknown IDs and login or password requests for unsupported brokers.
     */
    private ViewContainer createView(ViewParam viewParam) {
        ViewContainer view;
        String viewID = viewParam.getViewID2();
        if (mViewMap.containsKey(viewParam.getViewKey())) {// 已產生過
            view = mViewMap.get(viewParam.getViewKey());
        } else {// 產生新的
            switch (viewID) {
                case TRADE_ACC_OVERVIEW:
                    view = new AccountOverviewLayout(mContext, this);
                    break;
                case TRADE_ACC_DELETE_ACCOUNT:
                    view = new DeleteAccountView(mContext, this);
                    break;
                case TRADE_ACC_DETAIL_REAL:
                    view = new CertStatusView(mContext, this);
                    break;
                case TRADE_ACC_DETAIL_SIM:
                    view = new AccountDetailSimView(mContext, this);
                    break;
                case TRADE_ACC_LOGIN_REAL_ACCOUNT:
                    view = createLoginView(viewParam);
                    break;
                case TRADE_ACC_MODIFY_PASSWORD:
                    view = createModifyPasswordView(viewParam);
                    break;
                case TRADE_ACC_RESET:
                    view = new AccountResetView(mContext, this);
                    break;
                case TRADE_ACC_SELECT_BROKER:
                    view = new BrokerSelectView(mContext, this);
                    break;
                case TRADE_ACC_SELECT_GROUP:
                    view = new GroupSelectView(mContext, this);
                    break;
                case TRADE_ACC_SET_DEFAULT_ACCOUNT:
                    view = new DefaultAccountView(mContext, this);
                    break;
                case TRADE_ACC_XT_ACC_LIST_VIEW:
                    view = new AccountListView(mContext, this);
                    break;
                default:
                    return null;
            }
            if (view != null) {
                styleView(view.getView());
                mViewMap.put(viewParam.getViewKey(), view);
            }
        }
        return view;
    }

    @Nullable
    private ViewContainer createModifyPasswordView(ViewParam viewParam) {
        if (!(viewParam instanceof ModifyPasswordView.ModifyPasswordParam)) {
            return null;
        }
        ModifyPasswordView.ModifyPasswordParam param = (ModifyPasswordView.ModifyPasswordParam) viewParam;
        String brokerId = param.getTSID();
        TradeSystem brokerName = TradeSystem.fromId(brokerId);
        ViewContainer view;
        switch (brokerName) {
            case CTS:
            case TISC:
            case SYSCAMPUS:
            case PSCAP:
                ModifyPasswordView modifyPasswordView = new ModifyPasswordView(mContext, this);
                modifyPasswordView.setActionInterceptor(ChangePasswordControllerFactory.createController(brokerId));
                view = modifyPasswordView;
                break;
            default:
                return null;
        }
        return view;
    }

    @Nullable
    private ViewContainer createLoginView(ViewParam viewParam) {
        if (!(viewParam instanceof TradeLoginKey)) {
            return null;
        }
        TradeLoginKey tradeLoginKey = (TradeLoginKey) viewParam;
        String brokerId = tradeLoginKey.getBrokerID();
        TradeSystem brokerName = TradeSystem.fromId(brokerId);
        ViewContainer view;
        switch (brokerName) {
            case CTS:
                view = new CtsLoginView(mContext, this);
                break;
            case PSCAP:
                view = new PscapLoginView(mContext, this);
                break;
            case TISC:
                view = new TiscLoginView(mContext, this);
                break;
            case SINO:
                view = new SinoLoginView(mContext, this);
                break;
            case KGIAP:
                view = new KgiapLoginView(mContext, this);
                break;
            default:
                return null;
        }

        return view;
    }

    /**
     * Making the view clickable lets it consume taps, so they do not reach screens beneath it in
     * the frame. It also gets the shared background colour, and a LinearLayout is forced to
     * vertical orientation.
     */
    private void styleView(View view) {
        if (view == null) {
            return;
        }
        view.setClickable(true);
        view.setBackgroundColor(ContextCompat.getColor(mContext, AppResources.ColorRes.color_trade_acc_view_bg));
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        }
    }

    // Animation methods
    private Animation enterAnimation(int animationID) {
        Animation animationInResult;
        // Enter IDs are 1 to 3; 0 and any other value load slide_none, so the screen appears
        // without moving.
        switch (animationID) {
            case 1:// 由下方滑入
                animationInResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_in_from_bottom);
                break;
            case 2:// 由右方滑入
                animationInResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_in_from_right);
                break;
            case 3:// 由左方滑入
                animationInResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_in_from_left);
                break;
            default:// 直接停留
                animationInResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_none);
                break;
        }
        return animationInResult;
    }

    private Animation exitAnimation(int animationID) {
        Animation animationOutResult;
        // Exit IDs are 4 to 6; popToView and closeCurrentView fall back to 6, which slides out to
        // the right.
        switch (animationID) {
            case 4:// 向下方滑出
                animationOutResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_out_to_bottom);
                break;
            case 5:// 向左方滑出
                animationOutResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_out_to_left);
                break;
            case 6:// 向右方滑出
                animationOutResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_out_to_right);
                break;
            default:
                animationOutResult = AnimationUtils.loadAnimation(mContext, AppResources.AnimRes.slide_in_from_bottom);
                break;
        }
        return animationOutResult;
    }

    /**
     * Pops to the root with animation 0, so every left screen is removed at once. closeCurrentView
     * then slides the remaining screen out, dispatches NAV_BACK and clears the root ID.
     */
    @Override
    public void reset() {
        popToView(mRootViewID, 0);
        closeCurrentView();
    }

    /**
     * Starts the closing slide only when the current view has no animation or its animation has
     * ended, so a running transition is not cut off. The root ID is cleared either way.
     */
    private void closeCurrentView() {
        if (mCurrentView != null && mCurrentView.getView() != null
                && (mCurrentView.getView().getAnimation() == null || mCurrentView.getView().getAnimation().hasEnded())) {
            Animation animation = exitAnimation(6);
            animation.setAnimationListener(mCloseAnimationListener);
            mCurrentView.getView().startAnimation(animation);
        }
        mRootViewID = "";
    }

    /**
     * When the closing slide ends, the screen that is current at that moment is set to GONE and
     * NAV_BACK is dispatched.
     */
    private Animation.AnimationListener mCloseAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mCurrentView.getView().setVisibility(View.GONE);
            notifyPageBack();
        }
    };

    private void notifyPageBack() {
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }

    /**
     * Drops every cached and stacked screen and the root view. Afterwards the navigation methods
     * return early until init builds a new root.
     */
    @Override
    public void refresh() {
        if (mViewMap != null)
            mViewMap.clear();
        mViewStack.clear();
        mRootView = null;
        mCurrentView = null;
    }
}
