/*
 * Row holder for the add-account entry. The click listener is attached once at creation, and bind
 * either shows the item's title or hides the whole row in delete mode.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;

public class AddAccountViewHolder extends RecyclerView.ViewHolder {
    private TextView mDescTextView;

    public AddAccountViewHolder(View pItemView, View.OnClickListener pItemClickListener) {
        super(pItemView);
        pItemView.setOnClickListener(pItemClickListener);

        mDescTextView = pItemView.findViewById(AppResources.IdRes.id_trade_account_list_addAccount_descTextView);
    }

    public void bind(AddAccountItem pItem, boolean pIsDeleteMode) {
        if (pIsDeleteMode) {
            // Hidden in delete mode, with the text cleared so a recycled row keeps no stale title.
            itemView.setVisibility(View.GONE);
            mDescTextView.setText("");
        } else {
            itemView.setVisibility(View.VISIBLE);
            mDescTextView.setText(pItem.getTitle(itemView.getContext()));
        }
    }
}
