/*
 * Bottom strip of tab indicators for the home modes, built in code from one of two layouts chosen
 * by a style attribute. The constructor inflates that layout before looking up the TabLayout, so
 * the lookup finds the added child. Tabs only respond to touches while a selection listener is
 * set; setOnTabSelectedListener rebuilds the tabs so this stays in step.
 */
package com.garnebex.djcoreapp.mode.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.garnebex.djcoreapp.AppResources;

public class HomeModeBottomTabView extends FrameLayout {
    /**
     * Null if the inflated layout lacks id_mode_bottom_tab; setTabCount checks for this.
     */
    protected final TabLayout mTab;

    /**
     * 1 selects the rectangle layout, 0 the dot layout.
     */
    protected int mStyle = 1;

    protected TabLayout.OnTabSelectedListener mTabSelectedListener;

    /**
     * Consumes every touch, so a tab view never reacts to taps or shows a press effect.
     */
    protected final View.OnTouchListener _DisableClickEffect = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true; // Disable return
        }
    };

    public HomeModeBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the lookup below, since it adds the view that holds the TabLayout.
        this.initAttributes(context, attrs);
        mTab = (TabLayout) this.findViewById(AppResources.IdRes.id_mode_bottom_tab);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        int tabLayoutRes = AppResources.LayoutRes.layout_home_mode_bottom_tab_dot;
        int tabLayoutHeightRes = 0;
        int tabLayoutMargin = 0;
        // Without attributes, or if reading them throws, the default style 1 is kept.
        if(attrs != null) {
            try {
                TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.HomeBottomTab);
                String _layoutStyle = ta.getString(AppResources.Styleable.HomeBottomTab_tab_style);
                ta.recycle();

                // A missing attribute keeps the default; "1" gives style 1, and any other string
                // gives style 0.
                if (_layoutStyle != null) {
                    if ("1".equals(_layoutStyle)) {
                        this.mStyle = 1;
                    } else {
                        this.mStyle = 0;
                    }
                }
            }
            catch (Exception ex) {
                // noop
            }
        }

        if (this.mStyle == 0) {
            tabLayoutRes = AppResources.LayoutRes.layout_home_mode_bottom_tab_dot;
            tabLayoutHeightRes = toPixels(AppResources.DimenRes.dimen_home_mode_dot_height);
        }
        else if (this.mStyle == 1) {
            tabLayoutRes = AppResources.LayoutRes.layout_home_mode_bottom_tab_rectangle;
            tabLayoutHeightRes = toPixels(AppResources.DimenRes.dimen_home_mode_bottom_tabs_height);
            tabLayoutMargin = toPixels(AppResources.DimenRes.dimen_home_mode_bottom_tabs_margin);
        }

        // Inflated with no parent, so it has no layout params until they are set below.
        View tabLayout = inflate(context, tabLayoutRes, null);
        int itemHeight = toPixels(AppResources.DimenRes.dimen_size_20dp);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This view's own height is fixed to the 20dp resource, separate from the inner tab
        // layout's height.
        layoutParams.height = itemHeight;
        this.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams tabLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLayoutParams.height = tabLayoutHeightRes;
        // The margin is applied above and below only; it stays 0 for the dot style.
        tabLayoutParams.setMargins(0, tabLayoutMargin, 0, tabLayoutMargin);
        tabLayout.setLayoutParams(tabLayoutParams);
        this.addView(tabLayout);
    }

    /**
     * Removes and recreates all tabs, so any earlier selection and touch handling are rebuilt from
     * scratch.
     */
    public void setTabCount(int pCount) {
        if (this.mTab != null) {
            this.mTab.removeAllTabs();
            for (int i = 0; i < pCount; i++) {
                TabLayout.Tab tab = this.mTab.newTab();

                // Without a listener, tabs are indicators only and taps are swallowed.
                if (this.mTabSelectedListener == null) {
                    tab.view.setOnTouchListener(_DisableClickEffect);
                }

                this.mTab.addTab(tab);
            }

            // A single tab is hidden but keeps its space; zero or several tabs stay visible.
            if (pCount == 1) {
                this.mTab.setVisibility(View.INVISIBLE);
            }
            else {
                this.mTab.setVisibility(View.VISIBLE);
            }
        }
    }

    public void selectTab(int pIndex) {
        // Indices at or past the tab count are ignored.
        if (pIndex < mTab.getTabCount()) {
            TabLayout.Tab tab = mTab.getTabAt(pIndex);
            // Guards against any index getTabAt does not resolve to a tab.
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Replaces the previous listener rather than adding another, so at most one is attached
     * through this method.
     */
    public void setOnTabSelectedListener(TabLayout.OnTabSelectedListener listener) {
        TabLayout.OnTabSelectedListener oldListener = this.mTabSelectedListener;
        if (oldListener != null) {
            mTab.removeOnTabSelectedListener(oldListener);
        }

        this.mTabSelectedListener = listener;

        if (mTabSelectedListener != null) {
            mTab.addOnTabSelectedListener(mTabSelectedListener);
        }

        // Rebuilds the existing tabs whenever a listener was added or removed, so their touch
        // blocking matches whether a listener is now set.
        if (this.mTabSelectedListener != null || oldListener != null) {
            if (mTab.getTabCount() > 0) {
                setTabCount(mTab.getTabCount());
            }
        }
    }

    /**
     * Converts a dimension resource to whole pixels using the current display metrics.
     */
    protected int toPixels(int resId) {
        return this.getContext().getResources().getDimensionPixelSize(resId);
    }
}
