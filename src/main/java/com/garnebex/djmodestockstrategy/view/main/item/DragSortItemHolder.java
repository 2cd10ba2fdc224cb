package com.garnebex.djmodestockstrategy.view.main.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

/**
 * A row of the package edit list (drag to sort, swipe to remove): the package name and its
 * category. The row carries this holder as its tag so a recycled row is bound through it.
 */
public class DragSortItemHolder {

    private final Context mContext;
    private TextView mNameView;
    private TextView mCategoryView;

    public DragSortItemHolder(Context context) {
        mContext = context;
    }

    public View createView() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mNameView = new TextView(mContext);
        row.addView(mNameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCategoryView = new TextView(mContext);
        row.addView(mCategoryView);
        row.setTag(this);
        return row;
    }

    public void bindStrategy(StockPackage pkg) {
        mNameView.setText(pkg.getName());
        mCategoryView.setText(pkg.getCategory());
    }
}
