/*
 * Holds the views of one account row: a label and a radio button. A radio-button tap is forwarded
 * to the row, so both reach the single listener the adapter passed in, and that listener reads the
 * TradeAccountItem that bind stored as the row tag. The label may carry a broker short-name prefix
 * taken from the cached broker data.
 */
package com.garnebex.djcoreapp.controller.trade.defaultaccount;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    private TextView mAccountTextView;

    private RadioButton mRadioButton;

    public AccountViewHolder(View itemView, View.OnClickListener itemClickListener) {
        super(itemView);
        itemView.setOnClickListener(itemClickListener);
        mAccountTextView = (TextView) itemView.findViewById(IdRes.id_trade_account_set_default_account_accountTextView);
        mRadioButton = (RadioButton) itemView.findViewById(IdRes.id_trade_account_set_default_account_radioButton);
        // Forwarding the radio button's click to the row sends it down the same path as a row tap,
        // so the adapter's map decides the checked state.
        mRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.performClick();
            }
        });
    }

    public void bind(TradeAccountItem tradeAccountItem, boolean isDefaultAccount) {
        // The adapter's click listener reads this tag to find the tapped account, so it must be
        // set on every bind.
        itemView.setTag(tradeAccountItem);
        mAccountTextView.setText(titleOf(tradeAccountItem));
        mRadioButton.setChecked(isDefaultAccount);
        // Skips the check animation, so a rebound or recycled row shows its new state at once.
        mRadioButton.jumpDrawablesToCurrentState();
    }

    private String titleOf(TradeAccountItem tradeAccountItem) {
        boolean xqOrMDJ = TradeSystem.isXqOrMdj(TradeAuthManager.getInstance().getUserInfo().getTSID());
        // The prefix appears only when the signed-in user's system passes isXqOrMdj and the
        // account's own system is not a system-trade one.
        boolean showTSID = xqOrMDJ && !TradeSystem.isSystemTrade(tradeAccountItem.getTradeAccount().getTSID());
        String title = "";
        if (showTSID) {
            BrokerList.Broker broker = null;
            BrokerConfiguration tradeCache = TradeDataManager.getInstance().getTradeCache();
            if (tradeCache != null && tradeCache.getBrokerMap() != null) {
                broker = tradeCache.getBrokerMap().get(tradeAccountItem.getTradeAccount().getTSID());
            }
            // A broker short name "AB" with account name "123" gives "AB-123". With no cache, no
            // broker map or no matching broker, the title is just the account name.
            if (broker != null) {
                title = title + broker.shortName;
                title = title + "-";
            }
        }
        title = title + tradeAccountItem.getAccountName();
        return title;
    }
}
