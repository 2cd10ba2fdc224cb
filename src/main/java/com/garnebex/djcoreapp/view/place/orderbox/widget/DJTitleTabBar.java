/*
 * A horizontal bar with an optional title label followed by a tab bar, set up from XML attributes.
 * The constructor reads the title text, color, size and an optional tab item layout from the
 * styled attributes, then inflates the child layout and applies them. The title is hidden when its
 * text is null or empty, and the tab bar's left margin leaves room for the title only while it is
 * shown. The public methods pass tab content, listeners and selection to the inner DJTabBar, which
 * callers can also reach directly through getTab.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.List;

public class DJTitleTabBar extends FrameLayout {
    protected TextView mTitle;
    protected DJTabBar mTabBar;

    protected String mTitleText;                    // Attribute: title text.
    protected int mTitleTextColor;                  // Attribute: title text color.
    protected int mTitleTextSize;                   // Attribute: title text size.
    protected int mTabItemLayoutID;                 // Attribute: tab item custom layout id.

    public DJTitleTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DJTitleTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are resolved through the style chain given by defStyleAttr. The finally block
        // recycles the pooled TypedArray even if one of the lookups throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.DJTitleTabBar, defStyleAttr, 0);
        try {
            Resources res = context.getResources();
            mTitleText = typedArray.getString(AppResources.Styleable.DJTitleTabBar_titleText);
            // When the attribute is absent, the color falls back to a default color resource, and
            // the size to a default dimension rounded to whole pixels.
            mTitleTextColor = typedArray.getColor(AppResources.Styleable.DJTitleTabBar_titleTextColor,
                    res.getColor(AppResources.ColorRes.color_title_tabbar_default_title_text_color));
            mTitleTextSize = typedArray.getDimensionPixelSize(AppResources.Styleable.DJTitleTabBar_titleTextSize,
                    res.getDimensionPixelOffset(AppResources.DimenRes.dimen_title_tabbar_default_title_text_size));
            // Zero means no custom tab item layout was given, and initView only forwards positive
            // ids.
            mTabItemLayoutID = typedArray.getResourceId(AppResources.Styleable.DJTitleTabBar_tabItemLayoutID, 0);
        } finally {
            typedArray.recycle();
        }

        // This must run after the attributes are read, because initView uses every field set
        // above.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_widget_title_tabbar, this);

        mTitle = (TextView) findViewById(AppResources.IdRes.id_widget_title_tabbar_title);
        mTabBar = (DJTabBar) findViewById(AppResources.IdRes.id_widget_title_tabbar_tab);

        // Null or empty text hides the title, so the tabs can take its place.
        if (!DjHelper.isNullOrEmpty(mTitleText)) {
            setTitleVisible(true);
            mTitle.setText(mTitleText);
        } else {
            setTitleVisible(false);
        }

        if (mTabItemLayoutID > 0) {
            mTabBar.setTabItemLayoutID(mTabItemLayoutID);
        }

        // Color and size are always applied; the size is already in pixels.
        mTitle.setTextColor(mTitleTextColor);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);

    }


    /**
     * This only acts when the visibility actually changes, so repeating a call with the same value
     * leaves the margin alone. Showing the title sets the tab bar's left margin to the title width
     * dimension, converted by ViewUtils.toPixelSize, so the tabs start after the title. Hiding it
     * uses GONE and sets the margin to 0. The tab bar's layout params must be MarginLayoutParams,
     * or the cast fails.
     */
    private void setTitleVisible(boolean visible) {
        if (visible) {
            if (mTitle.getVisibility() != View.VISIBLE) {
                mTitle.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mTabBar.getLayoutParams();
                layoutParams.leftMargin = ViewUtils.toPixelSize(getContext(), getContext().getResources().getDimension(AppResources.DimenRes.width_title_tabbar_title));
            }
        } else {
            if (mTitle.getVisibility() == View.VISIBLE) {
                mTitle.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mTabBar.getLayoutParams();
                layoutParams.leftMargin = 0;
            }
        }
    }

    /**
     * The enabled state is passed on to both children so their own enabled styling follows the
     * container.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mTitle.setEnabled(enabled);
        mTabBar.setEnabled(enabled);
    }

    /**
     * A null or empty list leaves the current tabs untouched. Otherwise all tabs are cleared
     * first, then the first and second values of each non-null pair are passed to setTabName in
     * list order. Null entries are skipped.
     */
    public void setTabItemList(List<Pair2<String, String>> optionList) {
        if (optionList != null && optionList.size() > 0) {
            mTabBar.clearTabs();
            for (Pair2<String, String> tabItem: optionList) {
                if (tabItem != null) {
                    mTabBar.setTabName(tabItem.first, tabItem.second);
                }
            }
        }
    }

    /**
     * Does nothing if the tab bar view was not found in the inflated layout.
     */
    public void setTabBarOnClickListener(DJTabBar.TabClickListener listener) {
        if (mTabBar != null) {
            mTabBar.addTabClickListener(listener);
        }
    }

    public void setOnTabBarItemSelectedListener(DJTabBar.TabSelectedListener listener) {
        if (mTabBar != null) {
            mTabBar.setSelectedListener(listener);
        }
    }

    /**
     * Null or empty names are ignored. Selection by name goes through performTabClickByName, while
     * selectTabAt uses setSelectedTab.
     */
    public void selectTab(String name) {
        if (!DjHelper.isNullOrEmpty(name)) {
            mTabBar.performTabClickByName(name);
        }
    }

    /**
     * Negative positions are ignored; no upper bound is checked here.
     */
    public void selectTabAt(int position) {
        if (position >= 0) {
            mTabBar.setSelectedTab(position);
        }
    }

    public DJTabBar getTab() {
        return mTabBar;
    }
}
