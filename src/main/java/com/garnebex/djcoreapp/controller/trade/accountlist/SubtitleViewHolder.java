/*
 * Holder for a group heading row: it shows the item's subtitle text and a spacer above the heading
 * that separates groups.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;

/**
 * 分群標題
 */
public class SubtitleViewHolder extends RecyclerView.ViewHolder {
    private View mBlockMarginView; //群組上方預留空格，讓群組和群組之間有隔開
    private TextView mSubtitleTextView;

    public SubtitleViewHolder(View pItemView) {
        super(pItemView);

        mBlockMarginView = pItemView.findViewById(AppResources.IdRes.id_trade_account_list_subtitle_blockMarginView);
        mSubtitleTextView = pItemView.findViewById(AppResources.IdRes.id_trade_account_list_subtitle_subTitleTextView);
    }

    /**
     * pPosition is the adapter position, so only a subtitle at the very top of the list drops its
     * spacer; later subtitles keep the gap from the rows above them.
     */
    public void bind(SubtitleItem pItem, int pPosition) {
        mSubtitleTextView.setText(pItem.getSubtitle(itemView.getContext()));
        mBlockMarginView.setVisibility(pPosition == 0 ? View.GONE : View.VISIBLE); //第一組要隱藏
    }
}
