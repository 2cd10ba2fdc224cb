/*
 * Real-account screen built on AccountListView. It supplies its layout and a RealAccountPresenter,
 * and labels the add button to open broker selection. A select-broker tip is visible only while
 * the presenter reports no real rows. Clicked items that are strings are treated as trade-system
 * ids.
 */
package com.garnebex.djcoreapp.controller.trade.account.manage.list.real;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeLoginKey;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListContract;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListView;

import java.util.List;

/**
 * 實體交易帳戶集合View
 */
@SuppressWarnings("WeakerAccess")
public class RealAccountView extends AccountListView {

    /* Views */
    private View mSelectBrokerTipLayout;

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_trade_account_real_account_list;
    }

    @Override
    protected AccountListContract.AccountPresenter createPresenter (AccountListContract.AccountView view) {
        return new RealAccountPresenter(view);
    }

    public RealAccountView(Context context, ViewGroup container, ViewController viewController) {
        super(context, container, viewController);
    }

    @Override
    protected void initViews(Context context, final View rootView) {
        super.initViews(context, rootView);
        // showAccounts uses this field without a null check, so initViews has to run before any
        // rows are shown.
        mSelectBrokerTipLayout = rootView.findViewById(AppResources.IdRes.id_trade_account_real_account_list_selectBrokerTipLayout);
    }

    @Override
    protected void initAddAccountView(TextView addAccountTextView) {
        addAccountTextView.setText(AppResources.StringRes.string_trade_account_addRealAccount);
        addAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens broker selection by key through the view controller, passing no extra
                // data.
                mViewController.addAnimation("TRADE_ACC_SELECT_BROKER", null);
            }
        });
    }

    @Override
    protected void onItemClick(Object data) {
        // A String payload is taken as a trade-system id; any other payload goes to the parent's
        // item handling.
        if (data instanceof String) {
            selectBroker((String) data);
        } else {
            super.onItemClick(data);
        }
    }

    public void selectBroker(String tsid) {

        Broker broker = TradeAccountManager.getInstance().getBroker(tsid);
        // Ids with no known broker are ignored.
        if (broker == null) return;
        TradeLoginKey loginKey = new TradeLoginKey(tsid, 2);

        // Detaches any view attached under the key built from this id and 2.
        mViewController.removeAttachView(loginKey);

    }

    @Override
    public void showAccounts(List<ItemType> items, boolean hasItems) {
        // hasItems is false when the presenter substituted placeholders; with no real logins, for
        // example, the tip becomes visible and the list shows brokers instead.
        super.showAccounts(items, hasItems);
        // 顯示/隱藏: 選擇券商提示區
        mSelectBrokerTipLayout.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

}
