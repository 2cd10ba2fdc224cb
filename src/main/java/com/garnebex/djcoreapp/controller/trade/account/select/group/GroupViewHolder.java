/*
 * Binds one provider row: the name text, an arrow shown for group rows, and the item's id stored
 * as the row's tag.
 */
package com.garnebex.djcoreapp.controller.trade.account.select.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.controller.trade.account.select.ProviderItem;

public class GroupViewHolder extends RecyclerView.ViewHolder {

  private TextView mNameTextView;
  private ImageView mArrowImageView;

  public GroupViewHolder(View itemView, View.OnClickListener listener) {
    super(itemView);

    // The shared click listener is attached once here; it can tell rows apart by the tag that bind
    // sets.
    itemView.setOnClickListener(listener);
    mNameTextView = (TextView)itemView.findViewById(IdRes.id_trade_account_group_list_item_nameTextView);
    mArrowImageView = (ImageView)itemView.findViewById(IdRes.id_trade_account_group_list_item_arrowImageView);
  }

  public void bind(ProviderItem item) {
    itemView.setTag(item.getTsid());
    mNameTextView.setText(item.getName());
    // INVISIBLE rather than GONE keeps the arrow's space in the layout for branch rows.
    mArrowImageView.setVisibility(item.getType() == 1 ? View.VISIBLE : View.INVISIBLE);
  }
}
