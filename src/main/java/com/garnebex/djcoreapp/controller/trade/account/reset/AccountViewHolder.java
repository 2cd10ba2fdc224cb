/*
 * A row holder showing an account name and a checkbox. The checkbox carries the row's item as its
 * tag and uses the one click listener supplied by the adapter.
 */
package com.garnebex.djcoreapp.controller.trade.account.reset;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;

public class AccountViewHolder extends RecyclerView.ViewHolder {
    private TextView mAccountTextView;
    private CheckBox mCheckBox;

    public AccountViewHolder(View itemView, View.OnClickListener checkBoxClickListener) {
        super(itemView);
        // Tapping anywhere on the row clicks the checkbox. The box toggles and the shared listener
        // runs just as for a direct tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.performClick();
            }
        });
        mAccountTextView = itemView.findViewById(AppResources.IdRes.id_trade_account_reset_list_item_accountTextView);
        mCheckBox = itemView.findViewById(AppResources.IdRes.id_trade_account_reset_list_item_checkBox);
        mCheckBox.setOnClickListener(checkBoxClickListener);
    }

    public void bind(TradeAccountItem item, boolean highlight) {
        mAccountTextView.setText(item.getAccountName());
        // The tag lets the shared listener identify the row. setChecked does not fire the click
        // listener, so binding never changes the selection.
        mCheckBox.setTag(item);
        mCheckBox.setChecked(highlight);
    }
}
