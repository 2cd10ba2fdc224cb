/*
 * Feeds an Android list with the selectable options of one filter type. The constructor takes the
 * filter maps from the query config's first filter group. getCount and getView then read only the
 * first key of that map, giving one row per option pair. Each row is a
 * TradeBillingFilterSettingItemView whose view tags carry the filter type key and the option key.
 * Its selected state mirrors the value the filter controller currently holds for that type.
 */
package com.garnebex.djmodebilling2.view.view.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.config.QueryFilter;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.view.controller.filter.BillingFilterControllerBase;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class FilterAdapter extends BaseAdapter {

    protected Context mContext;
    protected QueryConfig mConfig;

    //該model的名稱
    protected String mModelName;
    /**
     * 由Config帶進來的Host
     */
    protected ModeHost mModeHost;

    /**
     * 目前filter條件, Item的數量以此為主
     */
    protected LinkedHashMap<String, QueryFilter> mFilterConfig;

    /**
     * 自訂Filter, 目前沒有用
     */
    protected LinkedHashMap<String, QueryFilter> mCustomFilterConfig;

    protected BillingFilterControllerBase mFilterController;

    public FilterAdapter(Context ctx, QueryConfig config, BillingFilterControllerBase filterController) {
        mContext = ctx;
        mConfig = config;

        mModelName = mConfig.mModelName;
        mModeHost = mConfig.mModeHost;

        // Only filter group 0 is read; the maps keep insertion order, which decides which key
        // counts as first.
        mFilterConfig = mConfig.getFilter(0).getFilterMap();
        mCustomFilterConfig = mConfig.getFilter(0).getCustomFilterMap();

        mFilterController = filterController;
    }

    @Override
    public int getCount() {
        // The count is the pair-list size of the first filter key, the only key getView shows.
        // For example, two keys with 3 and 2 pairs give 3 rows.
        int cnt = 0;
        Iterator<String> it = mFilterConfig.keySet().iterator();
        if(it.hasNext()){
            String key = it.next();
            cnt += mFilterConfig.get(key).getPairList().size();
        }
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object; getView stores the type and option keys as keyed view tags
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TradeBillingFilterSettingItemView view;
        ItemViewHolder viewHolder;

        //第一次產生View
        if(convertView == null){
            view = createItemView();
            viewHolder = new ItemViewHolder(view);
            // The holder goes under the plain tag, while the keyed tags set below live in a
            // separate slot, so binding a row does not overwrite its holder.
            view.setTag(viewHolder);
        }
        //重複利用View
        else{
            view = (TradeBillingFilterSettingItemView)convertView;
            viewHolder = (ItemViewHolder)convertView.getTag();
        }

        //只使用第一個Filter條件
        String filterKey = "";
        // Takes the first key in insertion order, the same key getCount counts.
        Iterator<String> it = mFilterConfig.keySet().iterator();
        if(it.hasNext()){
            filterKey = it.next();
        }
        QueryFilter filter = null;
        // A position beyond that key's option list leaves filter null, and the row is returned
        // without rebinding.
        if(position < mFilterConfig.get(filterKey).getPairList().size()){
            filter = mFilterConfig.get(filterKey);
        }


        if(filter != null){
            // getKeyAt gives the option key used for matching, and getValueAt gives its display
            // text; both are indexed by row position.
            String key = filter.getKeyAt(position);
            view.setTag(BillingResources.id.id_filter_main_setting_type, filterKey);
            view.setTag(BillingResources.id.id_filter_main_setting_value, key);

            //與目前Filter設定相同的Item設為選取
            if(mFilterController != null){
                // Selection is set on every bind because a recycled row may still carry another
                // position's state; e.g. if the controller maps this type to the key at row 2,
                // only row 2 is selected.
                if(key.equals(mFilterController.getFilterTypeConfig().get(filterKey))){
                    view.setSelected(true);
                }else{
                    view.setSelected(false);
                }
            }

            viewHolder.bindValue(filter.getValueAt(position));
        }

        return view;
    }

    private TradeBillingFilterSettingItemView createItemView(){
        return  new TradeBillingFilterSettingItemView(mContext, mConfig, mFilterController);
    }

    //ViewHolder, 文字顯示交由TradeBillingFilterSettingItemView處理
    private class ItemViewHolder {
        private TradeBillingFilterSettingItemView mItemView;

        ItemViewHolder(TradeBillingFilterSettingItemView view) {
            mItemView = view;
        }

        public void bindValue(String value) {
            mItemView.setText(value);
        }
    }
}
