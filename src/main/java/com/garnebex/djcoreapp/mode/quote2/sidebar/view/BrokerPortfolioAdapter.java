/*
 * Shows a flat list of broker portfolio entries, each drawn either as a section title or as an
 * account row depending on its mIsTitle flag. setDisplayItems copies the given items into the
 * adapter's own list, and getCount and getItemViewType read from that list. getView inflates one
 * of two layouts for a new row and keeps its text view in a ViewHolder stored as the view's tag,
 * so a recycled row skips the lookup. Each bind sets the display text, and title rows also get a
 * top margin that depends on their position.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources.DimenRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.ArrayList;
import java.util.List;

public class BrokerPortfolioAdapter extends BaseAdapter {
    protected Context mContext;

    private static final int DISPLAY_TYPE_TITLE = 0;
    private static final int DISPLAY_TYPE_ACCOUNT = 1;

    /**
     * Owned by the adapter; setDisplayItems refills this same list instead of replacing the
     * reference.
     */
    protected List<PortfolioAccountItem> mBrokerPortfolioDisplayItems = new ArrayList<>();

    public BrokerPortfolioAdapter(Context context) {
        mContext = context;
    }

    public void setDisplayItems(List<PortfolioAccountItem> items) {
        // Clears and then copies, so the adapter keeps only the element references and later
        // changes to the caller's list do not alter it; a null argument makes addAll throw.
        mBrokerPortfolioDisplayItems.clear();
        mBrokerPortfolioDisplayItems.addAll(items);
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the constants 0 and 1, so the ListView keeps a separate recycle pool
        // per layout and a convertView always has the layout its type needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to BaseAdapter's default type of 0, which is the title
        // type.
        PortfolioAccountItem item = position < mBrokerPortfolioDisplayItems.size() ? mBrokerPortfolioDisplayItems.get(position) : null;
        if (item != null) {
            if (item.mIsTitle) {
                return DISPLAY_TYPE_TITLE;
            } else {
                return DISPLAY_TYPE_ACCOUNT;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return mBrokerPortfolioDisplayItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (itemViewType) {
                case DISPLAY_TYPE_TITLE:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(LayoutRes.layout_import_broker_portfolio_item_title, null);
                    holder.mTextView = convertView.findViewById(IdRes.id_import_broker_portfolio_item_textview);
                    break;
                case DISPLAY_TYPE_ACCOUNT:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(LayoutRes.layout_import_broker_portfolio_item_account, null);
                    holder.mTextView = convertView.findViewById(IdRes.id_import_broker_portfolio_item_textview);
                    break;
            }

            if (convertView != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder also keeps the item bound to this row.
        PortfolioAccountItem item = holder.mBrokerPortfolioDisplayItem = mBrokerPortfolioDisplayItems.get(position);
        holder.mTextView.setText(item.mDisplayText);

        // The margin is set again on every bind because views are recycled: a title view first
        // shown at position 3 gets 24dp, and if reused at position 0 it is reset to 12dp. The cast
        // requires the title text view's parent in its layout to be a LinearLayout.
        if (itemViewType == DISPLAY_TYPE_TITLE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mTextView.getLayoutParams();
            if (position == 0) {
                layoutParams.topMargin = ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_size_12dp);
            } else {
                layoutParams.topMargin = ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_size_24dp);
            }
            holder.mTextView.setLayoutParams(layoutParams);
        }

        return convertView;
    }

    /**
     * Caches the looked-up text view per row, plus the item last bound to it.
     */
    static class ViewHolder {
        ShadowTextView mTextView;
        PortfolioAccountItem mBrokerPortfolioDisplayItem;
    }
}
