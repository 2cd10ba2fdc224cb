/*
 * Chooses and switches the login screen shown to the user. init builds a LoginStore over the app
 * settings and a hidden XQ login view. attachView adds that view to the container and picks, from
 * the last saved login parameters, the XQ view itself or a broker-specific view opened as a
 * full-screen popup through the page host. Clicking a broker in the XQ view, or pressing back in a
 * broker view, switches mLoginView; created views are cached by TSID in mLoginViewMap. init must
 * run before attachView, and attachView before the other LoginContract calls, which forward to
 * mLoginView.
 */
package com.garnebex.djcoreapp.controller.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.controller.login.LoginContract;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreapp.controller.login.variant.CtsLoginView;
import com.garnebex.djcoreapp.controller.login.variant.KgiapLoginView;
import com.garnebex.djcoreapp.controller.login.variant.PscapLoginView;
import com.garnebex.djcoreapp.controller.login.variant.TiscLoginView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginViewManager implements LoginContract {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private Context mContext;
    private LoginStore mLastParamSetting;

    private PageWindowListener mPageHost;
    // the currently shown login view and the XQ login view
    private BaseLoginView mLoginView;
    private LoginXqtView mXQTLoginView;

    /**
     * Views already created, keyed by TSID; the XQ view is entered under XQ's SID once it is
     * selected or shown. refresh releases and empties it.
     */
    private Map<String, BaseLoginView> mLoginViewMap;

    private LoginContract.LoginCallback mLoginActioncallback;
    /**
     * One-shot flag shared by all instances: the next selectLoginView shows the XQ view and resets
     * it to false.
     */
    private static boolean gForceShowXQLoginView;

    public LoginViewManager() {
        mLoginViewMap = new HashMap<String, BaseLoginView>();
    }

    public static void setForceShowXQLoginView(boolean gForceShowXQLoginView) {
        LoginViewManager.gForceShowXQLoginView = gForceShowXQLoginView;
    }

    /**
     * mPageHost is set before createXQLoginView runs, since the XQ view is constructed with it.
     */
    @Override
    public void init(Context context, PageWindowListener listener) {
        this.mContext = context;
        this.mPageHost = listener;
        this.mLastParamSetting = new LoginStore(AppContextHolder.getAppSetting());
        mXQTLoginView = createXQLoginView(mContext, mLastParamSetting);
    }

    /**
     * The XQ view is added to the container even when a broker view is chosen, and stays GONE in
     * that case until showXQLoginView makes it visible. Both branches trigger the saved login; a
     * broker view is then handed to the host as a full-screen popup with animation id 0.
     */
    @Override
    public void attachView(ViewGroup container) {
        container.addView(mXQTLoginView);
        mLoginView = selectLoginView();
        if (mLoginView == mXQTLoginView) {
            mLoginView.triggerSavedLogin();
            mLoginView.setVisibility(View.VISIBLE);
        } else {
            mLoginView.triggerSavedLogin();
            List<Integer> animIds = new ArrayList<>();
            animIds.add(0);
            mPageHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, animIds, mLoginView);
        }
    }

    /**
     * Only the current view gets the callback here; views added to the map later receive
     * mLoginActioncallback at that point.
     */
    @Override
    public void setLoginCallback(LoginCallback callback) {
        this.mLoginActioncallback = callback;
        mLoginView.setLoginActionCallback(callback);
    }

    @Override
    public void clear() {
        mLoginView.onShown();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void setInputEnabled(boolean enabled){
        mLoginView.setIsAutoShowKeyboard(enabled);
    }

    @Override
    public void handleGcmMessage(XpnsMessage message, boolean isFromGCM) {
        mLoginView.handlePushMessage(message);
    }

    /**
     * Starts the current view's auto-login; the views themselves are released in refresh.
     */
    @Override
    public void release() {
        mLoginView.triggerAutoLogin();
    }

    @Override
    public void onLoginRequest(UserSession user, LoginInfo param) {
        mLoginView.submitLoginResult(user, param);
    }

    /**
     * Drops the page host reference and calls release on every cached view before emptying the
     * map; mLoginView still points at the last shown view.
     */
    @Override
    public void refresh() {
        mPageHost = null;
        if (mLoginViewMap != null) {
            for (BaseLoginView loginView : mLoginViewMap.values()) {
                loginView.release();
            }
        }
        mLoginViewMap.clear();
    }

    /**
     * Falls back to the XQ view when nothing is saved, when the force flag is set, when the saved
     * TSID is not in the cached broker list, or when createLoginViewFor has no view class for it.
     * Example: a saved mTSID for CTS that is listed as a broker yields a new CtsLoginView stored
     * under that TSID.
     */
    private BaseLoginView selectLoginView() {
        LoginInfo loginParam = mLastParamSetting.loadLoginParam();
        if (loginParam == null || gForceShowXQLoginView) {
            gForceShowXQLoginView = false;
            mLoginViewMap.put(TradeSystem.XQ.getSID(), mXQTLoginView);
            return mXQTLoginView;
        }

        BaseLoginView tradeLoginView = null;
        if (hasBroker(loginParam.mTSID)) {
            tradeLoginView = createLoginViewFor(mContext, mPageHost, mLastParamSetting,
                    loginParam.mTSID);
        }
        if (tradeLoginView == null) {
            mLoginViewMap.put(TradeSystem.XQ.getSID(), mXQTLoginView);
            return mXQTLoginView;
        } else {
            mLoginViewMap.put(loginParam.mTSID, tradeLoginView);
            return tradeLoginView;
        }
    }


    /**
     * Returns false if the broker configuration, its brokers or the inner list is null; otherwise
     * true on the first broker whose tsid equals the argument.
     */
    private boolean hasBroker(String tsid) {
        TradeDataManager tradeCache = TradeDataManager.getInstance();
        BrokerConfiguration broker = tradeCache.getTradeCache();
        if (broker == null || broker.brokers == null || broker.brokers.brokers == null) {
            return false;
        }

        for (BrokerList.Broker broker1 : broker.brokers.brokers) {
            if (broker1.tsid.equals(tsid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view starts GONE; attachView or showXQLoginView makes it visible. Clicks on items whose
     * tag is not a BrokerList.Broker, including a null tag, are ignored.
     */
    private LoginXqtView createXQLoginView(Context context, LoginStore loginStore) {
        LoginXqtView loginView = new LoginXqtView(context, mPageHost, loginStore);
        loginView.setBrokerListItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(v.getTag() instanceof BrokerList.Broker)) {
                    return;
                }
                BrokerList.Broker broker = (BrokerList.Broker) v.getTag();
                onBrokerSelected(broker.tsid);
            }
        });
        loginView.setVisibility(View.GONE);
        return loginView;
    }

    /**
     * TSIDs that isXqOrMdj accepts share the single XQ view; any other goes to a per-TSID view.
     */
    private void onBrokerSelected(String tsid) {
        if (TradeSystem.isXqOrMdj(tsid)) {
            showXQLoginView();
        } else {
            showLoginViewFor(tsid);
        }
    }

    /**
     * Does nothing if the XQ view is already current. When a broker view was chosen at attach, the
     * XQ view is not yet in the map on its first switch, so it is registered, given the callback,
     * has its saved login triggered and is made visible; later switches skip that. The old view
     * stops move listening before mLoginView is replaced.
     */
    private void showXQLoginView() {
        if (mLoginView == mXQTLoginView) {
            return;
        }
        if (!mLoginViewMap.containsKey(TradeSystem.XQ.getSID())) {
            mLoginViewMap.put(TradeSystem.XQ.getSID(), mXQTLoginView);
            mXQTLoginView.setLoginActionCallback(mLoginActioncallback);
            mXQTLoginView.triggerSavedLogin();
            mXQTLoginView.setVisibility(View.VISIBLE);
        }

        mLoginView.stopMoveListening();
        mLoginView = mXQTLoginView;
        mLoginView.onShown();
    }

    /**
     * A cached view is reused as is; a new one is registered and given the callback before its
     * delayed saved login. A TSID without a view class leaves the current view unchanged. The
     * chosen view is shown as a full-screen popup using the in_right_out_right transition's
     * ordinal.
     */
    private void showLoginViewFor(String tsid) {
        BaseLoginView loginView;
        if (mLoginViewMap.containsKey(tsid)) {
            loginView = mLoginViewMap.get(tsid);
        } else {
            loginView = createLoginViewFor(mContext, mPageHost, mLastParamSetting, tsid);
            if (loginView == null) {
                return;
            }
            mLoginViewMap.put(tsid, loginView);
            loginView.setLoginActionCallback(mLoginActioncallback);

            // Runs after a 300 ms delay and acts on the newly created view.
            final BaseLoginView createdView = loginView;
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createdView.triggerSavedLogin();
                }
            }, 300);
        }

        mLoginView.stopMoveListening();
        mLoginView = loginView;
        mLoginView.onShown();

        List<Integer> aniList = new ArrayList<Integer>();
        aniList.add(PageTransition.in_right_out_right.ordinal());
        mPageHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, aniList, mLoginView);

    }

    /**
     * Maps the TSID through TradeSystem.fromId to one of four view classes; any other system gives
     * null, which callers treat as having no broker view. Each created view sends its back presses
     * to mLoginViewBackPressedListener.
     */
    private BaseLoginView createLoginViewFor(Context context, PageWindowListener host, LoginStore paramSetting,
            String TSID) {
        BaseLoginView newView;
        switch (TradeSystem.fromId(TSID)) {
            case TISC:
                newView = new TiscLoginView(context, host, paramSetting);
                break;
            case PSCAP:
                newView = new PscapLoginView(context, host, paramSetting);
                break;
            case CTS:
                newView = new CtsLoginView(context, host, paramSetting);
                break;
            case KGIAP:
                newView = new KgiapLoginView(context, host, paramSetting);
                break;
            default:
                newView = null;
                break;
        }
        if (newView != null) {
            newView.setOnBackPressedListener(mLoginViewBackPressedListener);
        }
        return newView;
    }

    /**
     * Created at construction, so it exists before any broker view is built. It routes back
     * presses through onBrokerSelected with XQ's SID and returns false.
     */
    private BackPressListener mLoginViewBackPressedListener = new BackPressListener() {
        @Override
        public boolean onBackPressed() {
            onBrokerSelected(TradeSystem.XQ.getSID());
            return false;
        }
    };
}
