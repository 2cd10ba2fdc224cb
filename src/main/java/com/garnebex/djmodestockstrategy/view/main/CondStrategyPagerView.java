package com.garnebex.djmodestockstrategy.view.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djdatasvc.WebService.DataModel.TabInfo;
import com.garnebex.djmodestockstrategy.adapter.SubTypePagerAdapter;
import com.garnebex.djmodestockstrategy.model.StrategyIndex;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * One page of a condition group: the condition packages of one type, one list per sub folder
 * (SubTypePagerAdapter), with a row of sub folder names above them when the type has sub folders.
 * clear() takes the lists off the pager (their rows drop their quotes); the lists come back when
 * the page is attached again.
 */
public class CondStrategyPagerView extends LinearLayout {

    private final ViewPager mPager;
    private final SubTypePagerAdapter mAdapter;
    private final LinearLayout mSubFolderBar;

    public CondStrategyPagerView(Context context, StrategyIndex strategyGroup, TabInfo.Type type) {
        super(context);
        setOrientation(VERTICAL);

        mSubFolderBar = new LinearLayout(context);
        mSubFolderBar.setOrientation(HORIZONTAL);
        HorizontalScrollView barScroller = new HorizontalScrollView(context);
        barScroller.addView(mSubFolderBar);
        addView(barScroller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        mAdapter = new SubTypePagerAdapter(context, strategyGroup, type);
        mPager.setAdapter(mAdapter);
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        buildSubFolderBar(strategyGroup, type);
    }

    private void buildSubFolderBar(StrategyIndex strategyGroup, TabInfo.Type type) {
        if (strategyGroup == null || type == null || strategyGroup.getStrategyMap().get(type.Type) == null) {
            mSubFolderBar.setVisibility(GONE);
            return;
        }
        // The pages follow the sub folder indexes in ascending order (as in SubTypePagerAdapter);
        // a type whose only index is -1 has no sub folders and one page.
        SortedSet<Integer> subTypeIdxs = new TreeSet<>(strategyGroup.getStrategyMap().get(type.Type).keySet());
        if (subTypeIdxs.size() < 2) {
            mSubFolderBar.setVisibility(GONE);
            return;
        }
        Map<Integer, String> names = strategyGroup.getSubFolderNameMap().get(type.Type);
        int page = 0;
        for (Integer idx : subTypeIdxs) {
            final int target = page++;
            String name = names == null ? null : names.get(idx);
            TextView label = new TextView(getContext());
            label.setText(name == null ? "" : name);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(target);
                }
            });
            mSubFolderBar.addView(label);
        }
    }

    public void setData(List<StockPackage> pkgs) {
        mAdapter.setItems(pkgs);
    }

    public void setHideProductList(boolean isHide) {
        mAdapter.setIndicatorVisible(isHide);
    }

    public void clear() {
        mPager.setAdapter(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPager.getAdapter() == null) {
            mPager.setAdapter(mAdapter);
        }
    }
}
