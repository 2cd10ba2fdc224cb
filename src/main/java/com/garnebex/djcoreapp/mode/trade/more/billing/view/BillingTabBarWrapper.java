/*
 * Builds a horizontal row of equal-width tab bars, one per displayable filter in the first filter
 * group of a QueryConfig, and keeps the selected tabs in step with the host filter controller.
 * setup must run first, since restoreSelections and resetFilterValue read mModelConfig and the
 * type tag setup puts on each bar. Both of those do nothing until setHostFilterController has
 * supplied a controller. Tapping a tab either asks the controller for a date-period picker, or
 * records the tab's key in the group's type map and passes the map to the controller. A chosen
 * period comes back through updateFilterValue, which rewrites the period tab's label.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.billing.BillingFilterController;
import com.garnebex.djcoretrade.config.FilterGroup;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

/**
 * 篩選條件列，包含多個 DJTabBar，
 * with key-value pairs and provides data for filter type controller and UI.
 */
public class BillingTabBarWrapper extends LinearLayout implements BillingFilterController.FilterSettingView {
    private Context mContext;
    /**
     * Host controller: its filter type config is read and updated by restore, reset and tab taps.
     */
    private BillingFilterControllerBase mFilterController;
    /**
     * Config given to setup; restore and reset look up filters in its first group by each bar's
     * stored type.
     */
    private QueryConfig mModelConfig;

    public BillingTabBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillingTabBarWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initOrientation();
    }

    @Override
    public void setHostFilterController(BillingFilterControllerBase filterController) {
        mFilterController = filterController;
    }

    @Override
    public void updateFilterValue(String type, String value, String dataArrayName) {
        // Only the "datePeriod" array name has an effect, so the tab listener's call with an empty
        // name leaves the bar untouched.
        if (dataArrayName.equals("datePeriod")) {
            // Tabbar for filtering trading record time interval
            DJTabBar tabBar = (DJTabBar) getChildAt(0);
            // Two hyphen-separated parts are shown on two lines, e.g. "a-b" becomes "a-", a
            // newline, then "b"; parts after the second are dropped and a value without a hyphen
            // is shown as is.
            String[] arr = value.split("-");
            if (arr.length > 1) {
                value = arr[0] + "-\n" + arr[1];
            }
            TextView tv = (TextView)tabBar.getTabViewByName(dataArrayName);
            // The period label uses the smaller date-period text size.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_trade_billing_date_period_filter_text_size));
            tv.setText(value);
        }
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds every bar from the given config; earlier children are removed first.
     */
    public void setup(QueryConfig model) {
        removeAllViews();
        mModelConfig = model;
        final FilterGroup filterConfig = model.getFilter(0);

        int i = 0;
        for (final String key : filterConfig.getRawFilterMap().keySet()) {
            final QueryFilter filter = filterConfig.getRawFilterMap().get(key);
            // Filters with no value, or with a special tag, get no bar.
            if (filter == null || filter.isEmptyValue()) {
                continue;
            }
            if (filter.isSpecialTag()) {
                continue;
            }
            DJTabBar tabBar = createTabBar();
            tabBar.setTag(AppResources.IdRes.id_filter_main_setting_type, key);

            // Each pair's first becomes the tab uid, compared with "datePeriod" and stored as the
            // filter value; second is the tab label.
            for (Pair2 tab : filter.getPairList()) {
                tabBar.setTabName((String) tab.first, (String) tab.second);
            }
            tabBar.addTabClickListener(new DJTabBar.TabClickListener() {
                @Override
                public void onTabBarItemClick(int position, String tab_uid, View target) {
                    final String typeKey = key;
                    String selectedVal = tab_uid;

                    // The period tab hands its current label to the picker instead of changing the
                    // filter; the chosen range returns through updateFilterValue.
                    if (selectedVal.equals("datePeriod")) {
                        //show period picker
                        ((BillingFilterController)mFilterController).showDatePeriodPicker(typeKey, ((ShadowTextView) target).getText().toString());
                    } else {
                        updateFilterValue(typeKey, selectedVal,"");
                        filterConfig.getFilterTypeMap().put(typeKey, selectedVal);

                        if (mFilterController != null) {
                            // Any non-period choice clears a custom period from the controller's
                            // config before the map is sent.
                            mFilterController.getFilterTypeConfig().remove("datePeriod");
                            mFilterController.onDataReceived(filterConfig.getFilterTypeMap());
                        }
                    }
                }

                @Override
                public boolean onPreTabBarItemClick(int position, String tab_uid, View target) {
                    return false;
                }
            });

            // Zero width with weight 1 gives each bar an equal share of the row, and each bar
            // after the first gets a left gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i > 0) {
                layoutParams.leftMargin = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_5sp);
            }
            addView(tabBar, layoutParams);
            i++;
        }
    }

    /**
     * Re-selects the tab in each bar from the controller's saved config and writes the key at the
     * resolved index back into that config.
     */
    public void restoreSelections() {
        if (mFilterController == null) {
            return;
        }
        String type;
        String value;
        for (int i = 0; i < getChildCount(); i++) {
            DJTabBar tabBar = (DJTabBar) getChildAt(i);
            type = (String) tabBar.getTag(AppResources.IdRes.id_filter_main_setting_type);
            value = mFilterController.getFilterTypeConfig().get(type);
            // With no saved value for this bar's type, a non-empty "datePeriod" value takes over:
            // the lookup below then uses the "datePeriod" filter, and updateFilterValue relabels
            // the period tab in the first bar.
            if (value == null) {
                // fall back to a custom date period
                String periodValue = mFilterController.getFilterTypeConfig().get("datePeriod");
                if (!DjHelper.isNullOrEmpty(periodValue)) {
                    type = "datePeriod";
                    value = periodValue;
                    updateFilterValue(type, value,type);
                }
            }
            QueryFilter filter = mModelConfig.getFilter(0).getRawFilterMap().get(type);

            if (filter != null) {
                // The saved value is turned into a tab index, and the key at that index replaces
                // the saved value.
                int selectedIndex = filter.indexOfKey(value);
                tabBar.setSelectedTab(selectedIndex);
                mFilterController.getFilterTypeConfig().put(type, filter.getKeyAt(selectedIndex));
            }
        }
    }

    @Override
    public void resetFilterValue() {
        if (mFilterController == null) {
            return;
        }
        String type;
        String value;
        for (int i = 0; i < getChildCount(); i++) {
            DJTabBar tabBar = (DJTabBar) getChildAt(i);
            type = (String) tabBar.getTag(AppResources.IdRes.id_filter_main_setting_type);
            value = mFilterController.getFilterTypeConfig().get(type);
            if (value == null) {
                // fall back to a custom date period
                String periodValue = mFilterController.getFilterTypeConfig().get("datePeriod");
                if (!DjHelper.isNullOrEmpty(periodValue)) {
                    type = "datePeriod";
                    value = periodValue;
                    updateFilterValue(type, value,type);
                }
            }
            QueryFilter filter = mModelConfig.getFilter(0).getRawFilterMap().get(type);
            if (filter != null) {
                tabBar.setSelectedTab(filter.indexOfKey(value));
            }
        }
    }

    /**
     * Inflated without a parent, so setup supplies the layout params when it adds the bar;
     * subclasses can return a different bar.
     */
    protected DJTabBar createTabBar() {
        return (DJTabBar) LayoutInflater.from(mContext).inflate(AppResources.LayoutRes.layout_billing_filter_tabbar,null);
    }
}
