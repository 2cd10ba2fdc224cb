/*
 * Supplies list rows that pair a label with an amount, built in code rather than inflated from a
 * layout. getView creates a two-column row only when no recycled view is offered, and keeps its
 * two text views in a Holder stored as the row's tag so reused rows skip lookup. setGainLossList
 * swaps the backing list that getCount and getItem read.
 */
package com.garnebex.djcoreapp.mode.trade.query.holding.view;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the gain/loss popup: one row per pair, the label (pair.first) on the left and the
 * amount (pair.second) on the right.
 */
public class GainLossAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Pair<String, String>> mGainLossList = new ArrayList<>();

    public GainLossAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list shows no rows.
     */
    public void setGainLossList(List<Pair<String, String>> gainLossList) {
        // A null list becomes an empty one, so getCount and getItem never dereference null.
        mGainLossList = gainLossList != null ? gainLossList : new ArrayList<Pair<String, String>>();
    }

    @Override
    public int getCount() {
        return mGainLossList.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return mGainLossList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            holder = new Holder();
            holder.mTitle = new TextView(mContext);
            holder.mValue = new TextView(mContext);
            holder.mValue.setGravity(Gravity.END);
            // Zero width with weight 1 on both views gives each column half the row width.
            row.addView(holder.mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(holder.mValue, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.setTag(holder);
            convertView = row;
        } else {
            // Recycled rows can only be rows built above, so their tag is always a Holder.
            holder = (Holder) convertView.getTag();
        }

        Pair<String, String> item = getItem(position);
        // A null pair writes empty text, which also clears old text left on a recycled row.
        holder.mTitle.setText(item != null ? item.first : "");
        holder.mValue.setText(item != null ? item.second : "");
        return convertView;
    }

    private static class Holder {
        TextView mTitle;
        TextView mValue;
    }
}
