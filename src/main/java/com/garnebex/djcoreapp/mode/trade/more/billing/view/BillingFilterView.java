/*
 * Shows the filter controls for a billing query as either a combo box or a tab bar. initFilter
 * picks one from the query configuration and the billing helper. The setting-view callbacks and
 * refresh go only to a child that is visible, so a hidden widget never receives values. initFilter
 * must run first: until then both children are null and every forwarded call does nothing.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.billing.BillingController;
import com.garnebex.djcoreapp.mode.trade.more.billing.BillingFilterController;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

public class BillingFilterView extends FrameLayout implements BillingFilterController.FilterSettingView {

    protected BillingTabBarWrapper mFilterTabBar =null;
    protected BillingPopupComboBoxWrapper mFilterComboBox =null;
    protected QueryConfig mModelConfig;
    protected BillingModeBase mBillingHelper =null;

    public BillingFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillingFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The helper comes from the shared config manager. initFilter later casts it to
        // BillingController to count the filters.
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
    }

    public void initFilter(QueryConfig modelConfig) {

        this.mModelConfig =modelConfig;

        LayoutInflater.from(getContext())
                .inflate(AppResources.LayoutRes.layout_daq_billing_filter, this, true);

        // filter , 包含tabbar and combobox
        mFilterTabBar = (BillingTabBarWrapper) this.findViewById(AppResources.IdRes.id_billing_native_filter_tabbar);
        mFilterComboBox = (BillingPopupComboBoxWrapper) this.findViewById(AppResources.IdRes.id_billing_native_filter_combobox);

        // visible = false 時不需要任何filter
        if (this.mModelConfig.getFilter(0).hasSelectableFilter()) {

            // Widgets are chosen only when the first filter has selectable values: several filters
            // get the combo box, a single one gets the tab bar. Otherwise both children keep the
            // visibility set in the layout.
            if (((BillingController)mBillingHelper).hasMultipleFilters(this.mModelConfig.mViewID, modelConfig)) {   // 使用combobox filter
                mFilterComboBox.setVisibility(View.VISIBLE);
                mFilterTabBar.setVisibility(View.GONE);

                mFilterComboBox.setup(this.mModelConfig);
            } else {   // 使用tab bar filter
                mFilterTabBar.setVisibility(View.VISIBLE);
                mFilterComboBox.setVisibility(View.GONE);

                mFilterTabBar.setup(this.mModelConfig);
            }
        }

        // The view hides itself when neither child ends up visible, and shows itself otherwise.
        setVisibility(!getVisbility()?View.GONE:View.VISIBLE);
    }

    @Override
    public void setHostFilterController(BillingFilterControllerBase controller) {

        // Each child is checked on its own, so a child receives the controller only while it is
        // VISIBLE.
        if (isViewVisible(mFilterComboBox)) {
            mFilterComboBox.setHostFilterController(controller);
        }
        if (isViewVisible(mFilterTabBar)) {
            mFilterTabBar.setHostFilterController(controller);
        }

    }

    @Override
    public void updateFilterValue(String qValue, String v_value, String cacheKey) {

        if (isViewVisible(mFilterComboBox)) {
            mFilterComboBox.updateFilterValue(qValue, v_value, cacheKey);
        }
        if (isViewVisible(mFilterTabBar)) {
            mFilterTabBar.updateFilterValue(qValue, v_value, cacheKey);
        }

    }

    public void refresh() {

        if (isViewVisible(mFilterComboBox)) {
            mFilterComboBox.restoreSelections();
        }
        if (isViewVisible(mFilterTabBar)) {
            mFilterTabBar.restoreSelections();
        }

    }

    @Override
    public void resetFilterValue() {

        if (isViewVisible(mFilterComboBox)) {
            mFilterComboBox.resetFilterValue();
        }
        if (isViewVisible(mFilterTabBar)) {
            mFilterTabBar.resetFilterValue();
        }

    }

    /**
     * True when at least one filter widget is showing. initFilter also uses it to set this view's
     * own visibility.
     */
    public boolean getVisbility() {
        return isViewVisible(mFilterComboBox) || isViewVisible(mFilterTabBar);
    }

    public boolean isViewVisible(View v) {
        // The null check makes calls made before initFilter harmless no-ops.
        return v != null && v.getVisibility() == View.VISIBLE;
    }


}
