/*
 * Lists one row per account group from the contract, and on a tap selects that group and passes
 * the chosen login type's input code to setInputBounds. The base constructor calls loadItems
 * before initView, so the row list exists by the time the adapter receives it. Selecting and
 * closing both stop listening for key events. onDismiss2 re-enables the close button and starts
 * listening again.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SecuritySelectView extends TradeAccSelectBaseView {

    /**
     * Filled during the superclass constructor. Giving this field an initializer would reset it
     * after loadItems ran, because field initializers run after super returns.
     */
    private List<SecurityItemView> mSecurityIteimList;
    private SecurityListAdapter mSecurityListAdapter;

    public SecuritySelectView(Context context, TradeAccViewContract tradeAccManager) {
        super(context, tradeAccManager);
    }

    @Override
    protected void loadItems() {
        mSecurityIteimList = new ArrayList<>();

        List<SecurityLoginInfo> securityLogins = mTradeAccManager.getAccountGroups();

        for (SecurityLoginInfo securityLoginInfo : securityLogins) {
            mSecurityIteimList.add(new SecurityItemView(getContext(), securityLoginInfo.getTSID()));
        }
    }

    @Override
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_trade_acc_select_security, this, true);

        mSecurityListAdapter = new SecurityListAdapter();
        mSecurityListView = (ListView) rootView.findViewById(AppResources.IdRes.id_trade_acc_select_security_list);
        mSecurityListAdapter.setSecurityItemList(mSecurityIteimList);
        mSecurityListView.setAdapter(mSecurityListAdapter);
        mSecurityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used as the account index, which matches because rows are
                // built in the order returned by getAccountGroups.
                mTradeAccManager.selectAccountIndex(position);
                mTradeAccManager.setLoadingVisible(true);

                SecurityItemView itemView = (SecurityItemView) view;
                selectLoginType(itemView.getUILoginType());
            }
        });

        mCloseBtn = (XButton) rootView.findViewById(AppResources.IdRes.id_trade_acc_select_close_btn);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelect();
            }
        });
    }

    private void closeSelect() {
        // The button ignores taps until onDismiss2 re-enables it.
        mCloseBtn.setEnabled(false);
        EventBus.unregister("CALLBACK_KEYEVENT", this);

        int reInputType;
        // With at least one account on file the code is 3, otherwise 1. For example, two accounts
        // yield setInputBounds(3, 2, 2, 4).
        if (mTradeAccManager.getAccounts().size() > 0) {
            reInputType = 3;
        } else {
            reInputType = 1;
        }
        mTradeAccManager.setInputBounds(reInputType, 2, 2, 4);
    }

    @Override
    public void onDismiss2() {
        mCloseBtn.setEnabled(true);
        EventBus.register("CALLBACK_KEYEVENT", this);
    }

    @Override
    public void setRegisterKeyEvent(boolean isRegister) {
    }

    private void selectLoginType(LoginType uiLoginType) {

        // A SimID login while editing uses code 10 instead of the mapped code; every other case
        // goes through LoginTypeCodes.toCode.
        if (uiLoginType == LoginType.SimID && mTradeAccManager.isEditing()) {
            mTradeAccManager.setInputBounds(10, 2, 2, 4);
        } else {
            mTradeAccManager.setInputBounds(TradeAccViewContract.LoginTypeCodes.toCode(uiLoginType), 2, 2, 4);
        }

        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }
}
