/*
 * Builds and runs the popup filter panel for a billing view. showFilterWindow inflates the panel
 * into this controller, fills its list from an adapter made by the billing helper and wires the
 * refresh button; attachView then shows that popup at an anchor view. Choices come back through
 * onItemClick or onQueryChanged, which write into the filter group's value map, recompute the
 * display labels and hand the map to the operation controller set with setOperController.
 */
package com.garnebex.djmodebilling2.view.controller.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoreview.widget.h.PopupView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.view.view.filter.BillingFilterSummaryDetailSubView;
import com.garnebex.djmodebilling2.view.view.filter.TradeBillingMultiFilterSettingItemView;

/**
 * Adds the popup layout and list click handling to the filter state and preference logic inherited
 * from BillingFilterControllerBase.
 */
public class BillingFilterController extends BillingFilterControllerBase implements AdapterView.OnItemClickListener {

    public BillingFilterController(Context context, QueryConfig modelConfig) {
        super(context, modelConfig);
    }

    @Override
    public void showFilterWindow(final int topBase) {
        // A new popup is built on every call, and attachView shows only the one from the latest
        // call.
        mPopWindow = new PopupView(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a non-null root is passed, inflate attaches the layout to this controller and
        // returns this controller itself, so layout and this are the same view group.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_billing_filter_container, this);
        mPopWindow.setContentView(layout);
        mPopWindow.setFocusable(false);
        mSettingView = (ListView) layout.findViewById(R.id.id_trade_billing_filter_setting_view);

        // The adapter receives this controller as its listener; when the helper returns null the
        // list is hidden and no footer or item listener is installed.
        BaseAdapter adapter = ((BillingModeBase)BillingConfigManager.getInstance().getBillingHelper()).createBillingAdapter(mContext, mModelConfig, this);
        if(null !=adapter) {
            mSettingView.setVisibility(VISIBLE);
            mSettingView.setAdapter(adapter);

            View formDivider;
            // mFilterConfig is read here, so updateModel must have set it first. With a
            // {SummaryDetail} custom tag the footer is a vertical stack of a 1sp divider and a
            // summary-detail sub view; otherwise it is the divider alone.
            if(mFilterConfig.hasCustomTag("{SummaryDetail}")) {
                formDivider = new LinearLayout(mContext);
                ((LinearLayout) formDivider).setOrientation(LinearLayout.VERTICAL);

                View filterSeperator = new View(mContext);
                ViewUtils.setBackgroundColorRes(mContext, filterSeperator, R.color.trade_setting_divider);
                FrameLayout.LayoutParams filterSeperatorParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        mContext.getResources().getDimensionPixelSize(R.dimen.dimen_size_1sp)
                );
                filterSeperator.setLayoutParams(filterSeperatorParams);
                ViewUtils.addView((ViewGroup) formDivider, filterSeperator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));


                BillingFilterSummaryDetailSubView itemFormView = new BillingFilterSummaryDetailSubView(mContext);
                // The sub view is bound to the first filter group and to its custom key tagged
                // {SummaryDetail}, and reports changes back to this controller.
                itemFormView.bind(mModelConfig.getFilter(0), mModelConfig.getFilter(0).findCustomKeyByTag("{SummaryDetail}"), BillingFilterController.this);
                ViewUtils.addView((ViewGroup) formDivider, itemFormView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                formDivider = new View(mContext);
                ViewUtils.setBackgroundColorRes(mContext, formDivider, R.color.trade_setting_divider);
                FrameLayout.LayoutParams formDividerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        mContext.getResources().getDimensionPixelSize(R.dimen.dimen_size_1sp)
                );
                formDivider.setLayoutParams(formDividerParams);
            }
            mSettingView.addFooterView(formDivider);
            mSettingView.setOnItemClickListener(this);
        } else {
            mSettingView.setVisibility(GONE);
        }

        ViewGroup refreshButton = (ViewGroup) layout.findViewById(R.id.id_trade_billing_filter_refresh);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before the refresh is delegated, and the delegation is skipped
                // while no operation controller is set.
                mPopWindow.dismiss();
                if(mOperationController!=null) {
                    mOperationController.onRefresh2();
                }
            }
        });
    }

    @Override
    public void onRefresh2() {
        if(mOperationController!=null) {
            mOperationController.onRefresh2();
        }
    }

    @Override
    public void attachView(View anchor) {
        // Does nothing until showFilterWindow has created the popup; the popup is centred on the
        // anchor.
        if(mPopWindow!=null) {
            mPopWindow.show(anchor, true, PopupView.PopupAlignment.ALIGN_CENTER);
        }
    }

    @Override
    public void refreshModel(String fSrc, QueryConfig modelConfig) {
        // Unlike the base refreshModel, this one only asks the billing helper for an adapter and
        // notifies it of a data change; it restores no preferences and applies no filter.
        BaseAdapter adapter = ((BillingModeBase)BillingConfigManager.getInstance().getBillingHelper()).createBillingAdapter(mContext, mModelConfig, this);
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    //ListView item click handler
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Multi-filter rows handle the selection themselves after the popup closes. Every other
        // row is single-choice and carries its filter key and value as view tags under the two ids
        // read below.
        if(view instanceof TradeBillingMultiFilterSettingItemView) {
            //關閉PopupView
            mPopWindow.dismiss();
            ((TradeBillingMultiFilterSettingItemView)view).onItemSelected(position);
        } else {
            //非TradeBillingMultiFilterSettingItemView為單選項目
            view.setSelected(true);
            mPopWindow.dismiss();
            //取得選項的key value值
            String key = (String)view.getTag(R.id.id_filter_main_setting_type);
            String value = (String)view.getTag(R.id.id_filter_main_setting_value);

            //更新filter隱藏key value值
            mFilterConfig.getFilterTypeMap().put(key, value);
            // The tag pair is written into the value map before labels are recomputed; unlike the
            // base onQueryChanged, nothing is saved to preferences here.
            updateDisplayValues();

            //發生filter選項改變的事件
            if(mOperationController!=null) {
                mOperationController.applyFilter(mFilterConfig.getFilterTypeMap(), true);
            }
        }
    }

    @Override
    public void onQueryChanged(String key, String value) {
        // The popup must already exist. Keys with no label yet get their raw value as a
        // provisional one before updateDisplayValues runs. Unlike the base handler, this one
        // neither saves preferences nor drops the key hidden for datePeriod.
        mPopWindow.dismiss();

        mFilterConfig.getFilterTypeMap().put(key, value);
        for(String k : mFilterConfig.getFilterTypeMap().keySet()) {
            if(mFilterConfig.getFilterDisplayTypeMap().containsKey(k)) continue;
            mFilterConfig.getFilterDisplayTypeMap().put(k, mFilterConfig.getFilterTypeMap().get(k));
        }

        updateDisplayValues();
        if(mOperationController!=null) {
            mOperationController.applyFilter(mFilterConfig.getFilterTypeMap(), true);
        }
    }
}
