/*
 * Shows one row per security group from getSecurities, each carrying its TSID, group ID and group
 * name. Tapping a row opens that subgroup, shows loading and applies input code 7. The close
 * button picks a return code from how many groups and accounts exist. Both paths stop listening
 * for key events, and onDismiss2 re-enables the close button and listens again.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.button.XButton;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SimulatedSecurityView extends TradeAccSelectBaseView {

    /**
     * Built inside the superclass constructor through loadItems. It must stay without a field
     * initializer, or that value would overwrite the list after super returns.
     */
    private List<TradeSubgroupSecurityView> mSecurityItemList;
    private SimulatedSecurityListAdapter mSecurityListAdapter;

    public SimulatedSecurityView(Context context, TradeAccViewContract tradeAccManager) {
        super(context, tradeAccManager);
    }

    @Override
    protected void loadItems() {
        mSecurityItemList = new ArrayList<>();

        List<SecurityGroupItem> securityGroupItems = mTradeAccManager.getSecurities();
        for (SecurityGroupItem info : securityGroupItems) {
            mSecurityItemList.add(new TradeSubgroupSecurityView(getContext(), info.getTSID(), info.getGroupID(), info.getGroupName()));
        }
    }

    @Override
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(AppResources.LayoutRes.layout_trade_acc_select_subgroup_security,
                this, true);

        mSecurityListAdapter = new SimulatedSecurityListAdapter();
        mSecurityListView = (ListView) rootView.findViewById(AppResources.IdRes.id_trade_acc_select_simulated_security_list);
        mSecurityListAdapter.setSecurityItemList(mSecurityItemList);
        mSecurityListView.setAdapter(mSecurityListAdapter);
        mSecurityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is passed as the subgroup index; rows follow the order
                // returned by getSecurities.
                mTradeAccManager.showSubGroupAt(position);
                mTradeAccManager.setLoadingVisible(true);
                applySimulatedLogin();
            }
        });

        mCloseBtn = (XButton) rootView.findViewById(AppResources.IdRes.id_trade_acc_select_simulated_close_btn);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSimulated();
            }
        });
    }

    @Override
    public void onDismiss2() {
        mCloseBtn.setEnabled(true);
        EventBus.register("CALLBACK_KEYEVENT", this);
    }

    private void closeSimulated() {
        mCloseBtn.setEnabled(false);
        EventBus.unregister("CALLBACK_KEYEVENT", this);

        int reInputType;

        // More than one account group returns code 2; otherwise any account gives 3, else 1. For
        // example, one group and zero accounts yields setInputBounds(1, 10, 2, 4).
        if (mTradeAccManager.getAccountGroups().size() > 1) {
            reInputType = 2;
        } else if (mTradeAccManager.getAccounts().size() > 0) {
            reInputType = 3;
        } else {
            reInputType = 1;
        }

        mTradeAccManager.setInputBounds(reInputType, 10, 2, 4);
    }

    @Override
    public void setRegisterKeyEvent(boolean isRegister) {
    }

    private void applySimulatedLogin() {
        // Uses the same second argument, 10, as closeSimulated, while the security-select screen
        // passes 2.
        mTradeAccManager.setInputBounds(7, 10, 2, 4);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }
}
