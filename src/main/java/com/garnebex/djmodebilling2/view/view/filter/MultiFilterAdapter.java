/*
 * Shows one row per filter type instead of one per option, reusing the maps and controller set up
 * by FilterAdapter. Each row is a TradeBillingMultiFilterSettingItemView tagged with its type key.
 * When a controller is present, the row is also tagged with the value key currently chosen for
 * that type. The row displays the filter's text for that chosen value.
 */
package com.garnebex.djmodebilling2.view.view.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.ArrayList;

public class MultiFilterAdapter extends FilterAdapter {

    public MultiFilterAdapter(Context ctx, QueryConfig config, BillingFilterControllerBase filterController) {
        super(ctx, config, filterController);
    }

    @Override
    public int getCount() {
        if(mFilterConfig != null) {
            // Counts every filter type key, e.g. three types give three rows.
            return mFilterConfig.keySet().size();
        }else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TradeBillingMultiFilterSettingItemView view;
        MultiItemViewHolder viewHolder;

        //第一次產生View
        if(convertView == null){
            view = createItemView();
            viewHolder = new MultiItemViewHolder(view);
            view.setTag(viewHolder);
        }
        //重複利用View
        else{
            view = (TradeBillingMultiFilterSettingItemView)convertView;
            viewHolder = (MultiItemViewHolder)convertView.getTag();
        }

        // Copying the keys into a list turns the map's insertion order into a position index.
        ArrayList<String> filterKeys = new ArrayList<>(mFilterConfig.keySet());

        //決定Filter條件的順序
        String filterKey = "";
        if(position < filterKeys.size()){
            filterKey = filterKeys.get(position);
        }
        // An out-of-range position leaves the key empty, and the row is then bound only if the map
        // holds a filter under that empty key.
        QueryFilter filter = mFilterConfig.get(filterKey);

        if(filter != null){
            view.setTag(BillingResources.id.id_filter_main_setting_type, filterKey);

            // Without a controller the key stays empty and no value tag is set, so the text is
            // whatever getDisplayValue returns for an empty key.
            String key = "";
            if(mFilterController != null) {
                key = mFilterController.getFilterTypeConfig().get(filterKey);
                view.setTag(BillingResources.id.id_filter_main_setting_value, key);
            }

            viewHolder.bindValue(filter.getDisplayValue(key));
        }

        return view;
    }

    private TradeBillingMultiFilterSettingItemView createItemView(){
        return  new TradeBillingMultiFilterSettingItemView(mContext, mConfig, mFilterController);
    }

    //ViewHolder, 文字顯示交由TradeBillingMultiFilterSettingItemView處理
    private class MultiItemViewHolder {
        private TradeBillingMultiFilterSettingItemView mItemView;

        MultiItemViewHolder(TradeBillingMultiFilterSettingItemView view) {
            mItemView = view;
        }

        public void bindValue(String value) {
            mItemView.setText(value);
        }
    }
}
