package com.garnebex.djcoreview.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

/**
 * A DJTabBar in a horizontal scroller: tabs keep their own widths, and the selected page's tab
 * is scrolled into view when the pager changes page.
 */
public class DJSlidingTabBar extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    protected DJTabBar mTabBar;
    protected ViewPager mViewPager;

    public DJSlidingTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJSlidingTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // The tab bar takes the same XML attributes, so its item layout and colours are set here.
        mTabBar = new DJTabBar(context, attrs, defStyle);
        // The attributes also carry this view's id, which the inner bar must not share.
        mTabBar.setId(View.NO_ID);
        mTabBar.setSupportHScrollView(true);
        addView(mTabBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public DJTabBar getTabBar() {
        return mTabBar;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mTabBar.setViewPager(viewPager);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
    }

    /**
     * Scrolls so the tab at the index stands whole in view, as near the centre as the ends allow.
     */
    public void scrollToTab(int index) {
        View tab = mTabBar.getTabView(index);
        if (tab == null) {
            return;
        }
        int target = tab.getLeft() + mTabBar.getLeft() - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(Math.max(0, target), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        scrollToTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
