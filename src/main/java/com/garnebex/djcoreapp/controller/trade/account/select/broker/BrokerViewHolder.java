/*
 * Holds one broker row, and the whole row takes the shared click listener. bind tags the row with
 * the tsid, loads the banner drawable by name and shows the broker name.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.broker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.select.BannerProvider;

public class BrokerViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImageView;
    private TextView mNameTextView;

    public BrokerViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        bindViews(itemView, clickListener);
    }

    private void bindViews(View itemView, View.OnClickListener clickListener) {
        // The listener reads the tag set in bind, so the tag and the listener must stay on the
        // same itemView.
        itemView.setOnClickListener(clickListener);

        mImageView = (ImageView) itemView.findViewById(AppResources.IdRes.id_trade_account_broker_list_item_imageView);
        mNameTextView = (TextView) itemView.findViewById(AppResources.IdRes.id_trade_account_broker_list_item_nameTextView);
    }

    public void bind(BannerProvider provider) {
        itemView.setTag(provider.getTsid());

        // banner drawable is looked up by its resource name
        String resName = provider.getBannerResName();
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        int resId = itemView.getContext().getResources().getIdentifier(resName, "drawable", itemView.getContext().getPackageName());

        mImageView.setImageResource(resId);
        mNameTextView.setText(provider.getName());
    }
}
