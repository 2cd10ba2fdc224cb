/*
 * Hosts an account-settings web controller inside a layout with a close button, and starts that
 * controller on onDismiss2. A caller first supplies the account manager with setITradeAccManager
 * and the controller with addAccountSettingView. onDismiss2 then looks up the logged-in trade
 * account and builds billing parameters from that account's "0590" query config. It hands those
 * parameters and the account to the controller and creates and starts it. The close button and a
 * back key-up both ask the manager to switch page mode; the class is marked deprecated.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djmodebilling2.view.controller.TradeBillingControllerHolder;

import java.util.ArrayList;

@Deprecated
public class TradeManageAccountSettingContainer extends RelativeLayout implements KeyEventListener, TradeKeyEventHandler {

    private XButton mCloseBtn;
    private RelativeLayout mManagerAccountViewContainer;
    private TradeBillingWebHostController mTradeManageAccountSettingView = null;
    private TradeAccViewContract mTradeAccManager;

    public TradeManageAccountSettingContainer(Context context) {
        super(context);
        this.initViews();
    }

    public TradeManageAccountSettingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public TradeManageAccountSettingContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    private void initViews() {
        // Inflates straight into this view, so the lookups below search the inflated children.
        LayoutInflater.from(this.getContext()).inflate( AppResources.LayoutRes.layout_trade_acc_manage_account_setting, this);

        this.mCloseBtn = (XButton) this.findViewById( AppResources.IdRes.close_btn );
        this.mManagerAccountViewContainer = (RelativeLayout) this.findViewById(AppResources.IdRes.trade_acc_manage_account_setting_web_container);

        this.mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeManageAccountSettingContainer.this.close();
            }
        });

    }

    public void setITradeAccManager(TradeAccViewContract mTradeAccManager){
        this.mTradeAccManager = mTradeAccManager;
    }

    public void addAccountSettingView(TradeBillingWebHostController view){
        // Only the latest controller is kept for onDismiss2; calling this twice adds both views to
        // the container.
        mTradeManageAccountSettingView = view;
        this.mManagerAccountViewContainer.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDismiss2() {
        // Does nothing until a controller has been added. Past this check the manager must already
        // be set, since it is used without a null check.
        if (mTradeManageAccountSettingView != null) {

            LoginInfo loginInfo = mTradeAccManager.getCurrentAccount();
            // Finds the stored trade account whose TSID and user ID match the current login.
            TradeAccount account = mTradeAccManager.getLoginData().findTradeAccount(loginInfo.mTSID,loginInfo.mUserID);

            String tagQueryType = "BILLING_0590";
            // The config map is chosen by the account's TSID, and the query entry by the key
            // "0590".
            QueryConfig queryConfig = BillingConfigManager.getInstance().getConfigMap(account.getTSID()).get("0590");
            TradeBillingControllerHolder params = new TradeBillingControllerHolder(getContext(), UrlScheme.HTTP, queryConfig);
            params.setHostController(mTradeManageAccountSettingView);
            // The parameters point back to the host controller and are given no extra item list.
            params.initControllers(account, tagQueryType, queryConfig, (ArrayList) null);

            // Parameters are set before create, and the account before start.
            mTradeManageAccountSettingView.setParams(params);
            mTradeManageAccountSettingView.create();
            mTradeManageAccountSettingView.setTradeOrderActiveAccount(account);
            mTradeManageAccountSettingView.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down is left to the default RelativeLayout handling; closing happens on key-up.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up closes and consumes the event; other keys return false so they go on
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.close();
            return true;
        }
        return false;
    }

    protected void close() {
        // With no manager set, closing does nothing.
        if (this.mTradeAccManager != null) {
            this.mTradeAccManager.setPageMode(11, 4);
        }
    }

    @Override
    public void setRegisterKeyEvent(boolean isRegisterKeyEvent) {

    }
}
