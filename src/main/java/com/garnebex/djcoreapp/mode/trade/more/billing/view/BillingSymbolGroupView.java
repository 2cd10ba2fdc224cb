/*
 * Symbol-group side panel for the billing screen, reusing the group navigation base class with its
 * own layout, tab colours and sub-group pages. initViews finds each view by id in the layout that
 * inflateLayout adds, so that layout must already be inflated when it runs. Keyboard show and hide
 * events expand, then collapse, the sub-group page on screen. Taps on the close icon are forwarded
 * to the view listener.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.sidebar.GroupNavigationView3;
import com.garnebex.djcoreapp.mode.quote.sidebar.SubGroupView2;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.SubGroupView3;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.quote.NonScrollableViewPager;
import com.garnebex.djcoreview.widget.SlidingTabLayout;

public class BillingSymbolGroupView extends GroupNavigationView4 {
    /**
     * Loading indicator found in the billing layout.
     */
    private View mLoadingView;

    public BillingSymbolGroupView(Context context) {
        super(context);
    }

    public BillingSymbolGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillingSymbolGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateLayout() {
        // Inflates into this view itself, so the ids used in initViews are found among its
        // children.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_billing_symbolgroup_view, this);
    }

    @Override
    protected void initViews() {
        mSlidingTabLayout = (SlidingTabLayout) findViewById(ResourceIds.IdRes.id_quote_sidebar_tabs);
        mViewPager = (NonScrollableViewPager) findViewById(ResourceIds.IdRes.id_quote_sidebar_view_pager);
        mSlidingTabLayout.setTabViewIds(AppResources.LayoutRes.layout_sidebar_group_title2, AppResources.IdRes.id_sidebar_title_text);
        mTitleTv = (TextView) findViewById(AppResources.IdRes.id_quote_sidebar_title);
        mCloseIv = (ImageView)findViewById(AppResources.IdRes.id_quote_sidebar_close);
        mLoadingView = findViewById(AppResources.IdRes.id_quote_loading);

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return 0;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });

        // This colorizer replaces the one set just above: the indicator uses color_default_30 and
        // the divider colour is 0.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(mContext, ResourceIds.ColorIds.color_default_30);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });

        // The pager gets its adapter before setViewPager links the tab strip to it.
        mGroupPagerAdapter = new GroupNavigationView3.GroupPagerAdapter();
        mViewPager.setAdapter(mGroupPagerAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

        mKeyboardStateWatcher = new SoftKeyboardHelper(this, new SoftKeyboardHelper.KeyboardStateListener() {
            @Override
            public void onKeyboardShown() {
                // Pages carry the tag "SubGroupView" plus their index, so this finds the page on
                // screen; it is expanded by the keyboard height and remembered for the hide event.
                final SubGroupView2 subGroupView = (SubGroupView2) mViewPager.findViewWithTag("SubGroupView"+mViewPager.getCurrentItem());
                if (subGroupView != null) {
                    mResizedSubGroupView = subGroupView;
                    subGroupView.setExpanded(true, mKeyboardStateWatcher.getKeyboardHeight());
                }
            }

            @Override
            public void onKeyboardHidden() {
                // The remembered page is collapsed rather than the current one, so a page left
                // while the keyboard was open still returns to normal; clearing it makes a
                // repeated hide do nothing.
                if (mResizedSubGroupView != null) {
                    mResizedSubGroupView.setExpanded(false, 0);
                    mResizedSubGroupView = null;
                }
            }
        });

        mCloseIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the close tap is ignored.
                if (mViewListener != null) {
                    mViewListener.onCloseClicked();
                }
            }
        });
    }

    @Override
    protected SubGroupView2 createSubGroupView() {
        // Pages are SubGroupView3 instances with their action text hidden.
        SubGroupView3 subGroupView3 = new SubGroupView3(mContext);
        subGroupView3.setActionTextViewVisibility(false);
        return subGroupView3;
    }

    @Override
    public void setViewListener(ViewListener listener){
        mViewListener = listener;
    }

}
