/*
 * Binds a section header row. It shows the subtitle the item resolves from the context, and hides
 * the spacer view when the header sits at position 0, so only later headers have space above them.
 */
package com.garnebex.djcoreapp.controller.trade.defaultaccount;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;

public class SubtitleViewHolder extends RecyclerView.ViewHolder {

    private View mMarginView;

    private TextView mSubtitleTextView;

    public SubtitleViewHolder(View itemView) {
        super(itemView);
        mMarginView = itemView.findViewById(IdRes.id_trade_Account_set_default_account_subtitleMarginView);
        mSubtitleTextView = (TextView) itemView.findViewById(IdRes.id_trade_Account_set_default_account_subtitleTextView);
    }

    public void bind(SubtitleItem subtitleItem, int position) {
        mMarginView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        mSubtitleTextView.setText(subtitleItem.getSubtitle(itemView.getContext()));
    }
}
