/*
 * Password-change form for one trade account, shown in a ViewController-managed container and
 * driven by AccountModifyPasswordController. The container calls setData with a
 * ModifyPasswordParam. That registers this view for match-report callbacks, gives the login
 * parameters to the presenter and starts it; recycle removes the registration. After a successful
 * change, showLogoutDialog runs the full flow for the current user, or first logs out only the
 * edited account. The confirmation then either broadcasts LOGOUT or refreshes the account list and
 * hides the container.
 */
package com.garnebex.djcoreapp.controller.trade.modifypassword;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewParam;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;

public class ModifyPasswordView extends ChangePasswordView
        implements KeyEventListener, ViewContainer,
        MatchReportCallbacks.MatchReportListener {

    /**
     * Taken from the singleton in the constructor and used only to refresh accounts after a
     * non-global logout.
     */
    private TradeAccountManager mAccountManager;
    /**
     * Owner of this view in the account container; only hide, release and reset are called on it
     * here.
     */
    private ViewController mViewController;


    public ModifyPasswordView(Context context, ViewController viewController) {
        super(context);
        mViewController = viewController;
        mAccountManager = TradeAccountManager.getInstance();
    }


    @Override
    protected ChangePasswordContract.Presenter createPresenter() {
        return new AccountModifyPasswordController(this);
    }

    @Override
    protected void setBrokerNameViews(LoginInfo loginInfo) {
        // The check uses the TSID of the signed-in user. The broker name shown comes from the
        // cached broker list, keyed by the edited account's TSID.
        if (TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID())) {
            mViewHolder.mBrokerNameTextView.setVisibility(View.VISIBLE);
            mViewHolder.mBrokerNameDivider.setVisibility(View.VISIBLE);
            BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache()
                    .brokers.getBroker(loginInfo.mTSID);
            mViewHolder.mBrokerNameTextView.setText(broker.name);
        } else {
            mViewHolder.mBrokerNameTextView.setVisibility(View.GONE);
            mViewHolder.mBrokerNameDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLogoutDialog(boolean isAll) {
        // isAll is true when the edited account is the current user, as decided by
        // AccountModifyPasswordController.
        if (isAll) {
            super.showLogoutDialog(true);
        } else {
            logoutSubAccount();
        }
    }

    /**
     * Clears mIsSaveMima on the login parameters before logging that account out. The dialog is
     * shown whether the logout succeeds, reports an error or throws, so the user always reaches
     * the confirmation step.
     */
    private void logoutSubAccount() {
        try {
            mPresenter.getLoginParam().mIsSaveMima = false;
            TradeAuthManager.getInstance2().logout(mPresenter.getLoginParam(), new TaskCallback() {
                @Override
                public void onTaskSuccessful(String requestID, String message, Object result) {
                    // ModifyPasswordView.super calls the base dialog directly. Calling
                    // showLogoutDialog(false) on this would re-enter this override and start
                    // logoutSubAccount again.
                    ModifyPasswordView.super.showLogoutDialog(false);
                }

                @Override
                public void onTaskError(String requestID, String message, String errorCode, String errorMsg) {
                    ModifyPasswordView.super.showLogoutDialog(false);
                }
            });
        } catch (Exception e) {
            logger.error("logoutSubAccount:{}", e.getMessage());
            super.showLogoutDialog(false);
        }
    }


    @Override
    protected void onLogoutConfirmed(boolean isLogout) {
        // true releases this view and broadcasts LOGOUT. false keeps the session, refreshes the
        // account list after the single-account logout and hides the container.
        if (isLogout) {
            onClose();
            CommandBus.dispatchCommandId(CommandId.LOGOUT); //登出
        } else {
            if (mAccountManager != null) {
                mAccountManager.refreshAccounts();
            }
            mViewController.hide();
        }
    }


    @Override
    protected void onClose() {
        hideKeyboard();

        mViewController.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only BACK is consumed. While mCanClose is false the key is swallowed without closing,
        // and any other key returns false so other listeners can handle it.
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mCanClose) {
                    onBackClicked();
                }

                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
        // A notification tap hands control back to the container's reset instead of going through
        // the form's back handling.
        mViewController.reset();
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true; //必須實作此方法 ,永遠return true
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getViewID() {
        // Same ID that ModifyPasswordParam.getViewID2 returns.
        return "TRADE_ACC_MODIFY_PASSWORD";
    }


    @Override
    public void setData(Object data) {
        // Any other data type is ignored, leaving the listener unregistered and the presenter not
        // started.
        if (!(data instanceof ModifyPasswordParam)) {
            return;
        }
        MatchReportCallbacks.addListener(this);
        // The login parameters must be set before start, because doChangePassword reads them from
        // the presenter.
        mPresenter.setLoginParam(((ModifyPasswordParam) data).mLoginParam);
        mPresenter.start();
    }

    @Override
    public void recycle() {
        MatchReportCallbacks.removeListener(this);
        hideKeyboard();
    }

    @Override
    public void onChangeSuccess() {
        // Locks the form after a successful change: button disabled, loading shown and focus
        // cleared.
        hideKeyboard();
        setButtonStatus(false);
        showLoading(true);
        clearFocus();
    }

    @Override
    protected void hideKeyboard() {
        // Without a context the system service lookup is skipped.
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    //======================================================================================================================
    //內部類別
    //======================================================================================================================
    public static class ModifyPasswordParam implements ViewParam {

        /**
         * Unboxed from the constructor's Integer, so a null animationID throws
         * NullPointerException there.
         */
        private int mAnimationID;
        public LoginInfo mLoginParam;

        public ModifyPasswordParam(Integer animationID, LoginInfo loginInfo) {
            mAnimationID = animationID;
            mLoginParam = loginInfo;
        }

        @Override
        public String getViewID2() {
            return "TRADE_ACC_MODIFY_PASSWORD";
        }

        @Override
        public String getViewKey() {
            // Appends the account's TSID to the view ID, for example TSID "X" gives
            // "TRADE_ACC_MODIFY_PASSWORDX", so each trade system has its own key.
            return getViewID2() + getTSID();
        }

        @Override
        public Integer getAnimationID() {
            return mAnimationID;
        }

        public String getTSID() {
            // Throws NullPointerException if the param was built with a null LoginInfo.
            return mLoginParam.mTSID;
        }
    }
}
