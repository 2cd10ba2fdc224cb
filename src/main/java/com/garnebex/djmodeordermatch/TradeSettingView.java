/*
 * Settings panel for a trade list: it shows filter rows, sum/detail tabs, and refresh and
 * title-setting rows, and forwards taps to a TradeSettingListener. bindFilterData picks the broker
 * filter model for an account and builds the filter rows. With one group, each valid item becomes
 * its own row. With several groups, each group shows one selected item with a more icon that opens
 * an action sheet of that group's choices. Filter views carry their FilterItem as tag, which
 * onClick uses to route them, and a choice from the sheet is reported through onItemClick2.
 */
package com.garnebex.djmodeordermatch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.FilterGroup;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.FilterList;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.FilterConfig.FilterAccount.FilterModel;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog.ActionSheet.ItemColor;

import java.util.HashMap;
import java.util.Map;

public class TradeSettingView extends LinearLayout implements View.OnClickListener, ActionSheet.OnItemClickListener {
    protected LinearLayout mFilterContainer;
    protected TextView mTvSum;
    protected TextView mTvDetail;
    protected LinearLayout mRowRefresh;
    protected LinearLayout mRowSetting;
    protected TextView mTvRefresh;
    protected TextView mTvSetting;
    protected LinearLayout mSumDetailContainer;
    /**
     * Holds the groups from the bound model. It stays null until bindFilterData finds a model with
     * a non-empty filter.
     */
    protected FilterList mTradeQueryFilterGroups;
    protected TradeSettingListener mListener;
    /**
     * Pixel height of each filter row, read from trade_setting_item_height in initViews.
     */
    protected int mRowHeight;

    /**
     * The group whose choices the open action sheet lists. showFilterPopup sets it, and
     * onItemClick2 clears it after a choice.
     */
    protected FilterGroup currentFilterGroup;
    /**
     * True when the bound model has more than one group. It switches both how rows are rendered
     * and what a filter tap does.
     */
    protected boolean mIsMultiFilterMode;

    public TradeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void bindFilterData( TradeAccount account, String tag, BrokerFilters.FilterType type, HashMap<String, String> queryParamCache ) {
        FilterModel model = BrokerFilters.findModelFor(type, account, tag);
        // Without a model, or with an empty filter string, nothing is rendered and earlier state
        // stays as it was.
        if (model == null || DjHelper.isNullOrEmpty(model.filter)) return;

        mTradeQueryFilterGroups = model.getFilterList();
        mIsMultiFilterMode = mTradeQueryFilterGroups.size() > 1;
        if( mIsMultiFilterMode == true ) {
            renderMultiFilterGroups(queryParamCache);
        }
        else {
            renderFilterRows(queryParamCache);
        }
    }

    private void renderFilterRows( HashMap<String, String> queryParamCache ) {

        // 如果 group == 1 的話，它的 items 也會只有一個的情況
        if( mTradeQueryFilterGroups != null
                && mTradeQueryFilterGroups.size() == 1
                && mTradeQueryFilterGroups.get(0) != null
                && mTradeQueryFilterGroups.get(0).mFilters != null
                && mTradeQueryFilterGroups.get(0).mFilters.size() == 1 )
        {
            // A lone group with a lone item shows no filter rows. The sum/detail block gets the
            // no-filter top margin instead.
            mFilterContainer.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSumDetailContainer.getLayoutParams();
            params.topMargin = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.trade_setting_no_filter_top_margin);
            mSumDetailContainer.setLayoutParams(params);

            return ;
        }

        mFilterContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mSumDetailContainer.getLayoutParams();
        // With filter rows shown, the sum/detail block's top margin is set to one item height.
        params.topMargin = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.trade_setting_item_height);
        mSumDetailContainer.setLayoutParams(params);

        // Every valid item across all groups is appended as its own row of mRowHeight.
        for( FilterGroup group : mTradeQueryFilterGroups ) {
            if( group == null || group.mFilters == null ) {
                continue;
            }

            for( FilterItem item : group.mFilters ) {
                if( item == null || item.isValid() == false ) {
                    continue;
                }
                View v = null;
                // A key missing from the cache yields null, which equals no id, so that row stays
                // unselected.
                String selectedFilterID = queryParamCache.get(item.mFilterKey);
                boolean selected = item.mFilterID.equals(selectedFilterID);
                boolean showMore = false;
                v = createFilterView(item, selected, showMore);
                mFilterContainer.addView(v, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        mRowHeight
                ));
            }
        }
    }

    /**
     * Adds at most one row per group: the first valid item the cache marks as selected, shown with
     * its more icon.
     */
    private void renderMultiFilterGroups( HashMap<String, String> queryParamCache ) {
        for( FilterGroup group : mTradeQueryFilterGroups ) {
            if( group == null || group.mFilters == null ) {
                continue;
            }

            for( int i = 0; i < group.mFilters.size(); i ++ ) {
                FilterItem item = group.mFilters.get(i);
                if( item == null || item.isValid() == false ) {
                    continue;
                }

                boolean selected = isFilterSelected(queryParamCache, item);
                // When nothing has matched by the last index, the group's first item is shown
                // instead. For example, a cache value matching none of items A, B and C falls back
                // to A.
                if( selected == false && i == group.mFilters.size() - 1 ) {
                    item = group.mFilters.get(0);
                    selected = true;
                }

                if( selected == true ) {
                    mFilterContainer.addView(createFilterView(item, true, true), new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            mRowHeight
                    ));
                    break;
                }
            }
        }
    }

    /**
     * Scans every cache entry for one whose key and value equal the filter's key and id. An empty
     * cache returns false.
     */
    private boolean isFilterSelected( HashMap<String, String> queryParamCache, FilterItem filter ) {

        for( Map.Entry<String, String> q : queryParamCache.entrySet() ) {
            if( filter.mFilterKey.equals(q.getKey()) && filter.mFilterID.equals(q.getValue()) ) {
                return true;
            }
        }

        return false;
    }

    private View createFilterView(FilterItem item, boolean selected, boolean showMore) {
        View result = null;
        // The view is inflated without a parent; callers attach it with their own row layout
        // params.
        result = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.trade_filter_textview, null);
        TextView txType = (TextView)result.findViewById(AppResources.IdRes.trade_filter_text);
        txType.setTag(item);
        txType.setText(item.mDisplayText);
        txType.setOnClickListener(this);
        // Rows with the more icon never show the selected state on their text, even though
        // multi-group rows are passed as selected.
        if( selected && showMore == false ) {
            txType.setSelected(true);
        }

        // set 展開 icon
        ImageView ivMore = (ImageView)result.findViewById(AppResources.IdRes.trade_filter_more_icon);
        // The icon carries the same tag, so tapping it also reaches the filter branch of onClick.
        ivMore.setOnClickListener(this);
        ivMore.setVisibility(showMore? View.VISIBLE : View.GONE);
        ivMore.setTag(item);

        return result;
    }

    //-----------------------------------------------//
    // Multi filter mode 實作
    //-----------------------------------------------//

    private void showFilterPopup( final FilterItem item ) {
        ActionSheet actionSheet = new ActionSheet(getContext()).create();
        actionSheet = actionSheet.setCancelable(false).setCancelOnTouchOutside(true);

        // The group is found by filter key, and the first group with that key is used.
        for( FilterGroup group : mTradeQueryFilterGroups ) {
            if( group.mFilterKey.equals(item.mFilterKey) ) {
                currentFilterGroup = group;
                break;
            }
        }

        if( currentFilterGroup != null && currentFilterGroup.mFilters != null ) {

            for (int i = 0; i < currentFilterGroup.mFilters.size(); i++) {
                FilterItem filter = currentFilterGroup.mFilters.get(i);

                ItemColor color = ItemColor.Normal;
                // The tapped item is highlighted, matched by id, among its group's choices.
                if( filter.mFilterID.equals(item.mFilterID) ) {
                    color = ItemColor.Selected;
                }

                // Each entry passes its index i. onItemClick2 indexes currentFilterGroup.mFilters
                // by the reported position, so entries are added in list order.
                actionSheet.addItem(filter.mDisplayText, color, this, i);
            }

            actionSheet.show();
        }
    }

    public void updateTabState( boolean isSumVisible, SummaryMode summaryMode )
    {
        // Selection follows the summary mode, and a mode other than Sum or Detail leaves both tabs
        // unselected. Both tabs share the visibility given by isSumVisible.
        mTvSum.setSelected(summaryMode == SummaryMode.Sum);
        mTvDetail.setSelected(summaryMode == SummaryMode.Detail);
        mTvSum.setVisibility(isSumVisible ? View.VISIBLE : View.GONE);
        mTvDetail.setVisibility(isSumVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener( TradeSettingListener listener ) {
        mListener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.trade_setting_view, this);

        mFilterContainer = (LinearLayout)findViewById(AppResources.IdRes.setting_filter_container);
        mTvSum = (TextView)findViewById(AppResources.IdRes.setting_filter_sum_text);
        mTvDetail = (TextView)findViewById(AppResources.IdRes.setting_filter_detail_text);
        mRowRefresh = (LinearLayout) findViewById(AppResources.IdRes.setting_row_refresh_text);
        mRowSetting = (LinearLayout) findViewById(AppResources.IdRes.setting_row_title_setting_text);
        mTvRefresh = (TextView) findViewById(AppResources.IdRes.setting_refresh_text);
        mTvSetting = (TextView) findViewById(AppResources.IdRes.setting_title_setting_text);
        mSumDetailContainer = (LinearLayout) findViewById(AppResources.IdRes.setting_filter_sum_detail_container);

        mTvSum.setOnClickListener(this);
        mTvDetail.setOnClickListener(this);
        mTvRefresh.setOnClickListener(this);
        mTvSetting.setOnClickListener(this);
        // Taps anywhere on the refresh and setting rows are forwarded as clicks on their text
        // views. They reach onClick with those views' ids.
        mRowRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvRefresh.performClick();
            }
        });
        mRowSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvSetting.performClick();
            }
        });

        mRowHeight = getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.trade_setting_item_height);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, every tap is ignored, including opening the filter sheet.
        if( mListener == null ) return;

        // A FilterItem tag marks a filter view. In multi-group mode it opens the group's sheet;
        // otherwise the item goes straight to the listener.
        FilterItem item = (FilterItem) view.getTag();
        if( item != null ) {
            if( mIsMultiFilterMode == true ) {
                showFilterPopup(item);
            }
            else {
                mListener.onFilterClick(item);
            }
            return;
        }


        final int viewID = view.getId();

        if( viewID == AppResources.IdRes.setting_filter_sum_text ) {
            mListener.onSumClick();
        }
        else if( viewID == AppResources.IdRes.setting_filter_detail_text ) {
            mListener.onDetailClick();
        }
        else if ( viewID == AppResources.IdRes.setting_refresh_text ) {
            mListener.onRefreshClick();
        }
        else if ( viewID == AppResources.IdRes.setting_title_setting_text ) {
            mListener.onSettingClick();
        }
    }

    @Override
    public void onItemClick2(int requestCode, int position) {
        // The position indexes the group saved when the sheet opened, and that group is cleared
        // before the listener is called.
        FilterItem item = currentFilterGroup.mFilters.get(position);
        currentFilterGroup = null;

        if( mListener != null ) {
            mListener.onFilterClick(item);
        }
    }

    /**
     * Callbacks for the panel's taps. onFilterClick receives the chosen FilterItem in both
     * single-group and multi-group modes.
     */
    public interface TradeSettingListener {
        void onFilterClick( FilterItem item );
        void onSumClick();
        void onDetailClick();
        void onRefreshClick();
        void onSettingClick();
    }
}
