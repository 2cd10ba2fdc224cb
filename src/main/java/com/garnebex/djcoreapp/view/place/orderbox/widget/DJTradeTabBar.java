/*
 * A DJTabBar variant whose addTab builds each tab either from the custom item layout set on the
 * bar or from a default toolbar button layout. Each new tab is tagged with its title and uses the
 * bar itself as its click listener. It is added to the item container with layout params chosen by
 * mode and recorded in mModeTextViewMap under its title.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

public class DJTradeTabBar extends DJTabBar {

    public DJTradeTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJTradeTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null and adds nothing for a null or empty title. Otherwise it returns the tab's root
     * view and its text view; the text view is null when a custom layout has no TextView at its
     * root or among its direct children.
     */
    @Override
    protected Pair<View, TextView> addTab(String title) {
        if (title == null || title.isEmpty()) {
            return null;
        }

        initStyle();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View rootView = null;
        TextView tabItemTextView = null;
        if (mTabItemLayoutID > 0) {
            // Inflating against the container without attaching lets the root keep its XML layout
            // params. These are reused below, cast to LinearLayout params.
            rootView = layoutInflater.inflate(mTabItemLayoutID, mTabItemContainerLayout, false);

            if (rootView instanceof TextView) {
                tabItemTextView = (TextView) rootView;
            } else if (rootView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) rootView;
                // Only direct children are searched, and the first TextView wins; nested text
                // views are not found.
                for (int i = 0; i< vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    if (child instanceof TextView) {
                        tabItemTextView = (TextView) child;
                        break;
                    }
                }
            }

            if (mIsSetTextColor && (tabItemTextView != null)) {
                tabItemTextView.setTextColor(mTextColorStateList);
            }

        } else {
            // The default layout's root must itself be a TextView. Its text color is always set,
            // unlike the custom branch, where mIsSetTextColor decides.
            rootView = layoutInflater.inflate(AppResources.LayoutRes.layout_trade_page_toolbar_btn, null);
            TextView itemTextView = (TextView) rootView;
            tabItemTextView = itemTextView;
            itemTextView.setGravity(Gravity.CENTER);
            itemTextView.setTextColor(mTextColorStateList);
        }

        rootView.setTag(title);
        rootView.setOnClickListener(this);
        ViewGroup.LayoutParams lp;

        if (mTabItemLayoutID > 0) {
            lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        } else if (mSupportHScrollView) {
            if (mTabWidth > 0) {
                lp = new LinearLayout.LayoutParams(mTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            // Without scrolling, width 0 plus weight 1 splits the container evenly; for example,
            // three tabs each get a third of the width.
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            ((LinearLayout.LayoutParams) lp).weight = 1.0f;
        }

        mTabItemContainerLayout.addView(rootView, lp);
        // A repeated title replaces the earlier map entry, while both views stay in the container.
        mModeTextViewMap.put(title, tabItemTextView);
        return new Pair<>(rootView, tabItemTextView);
    }
}
