/*
 * Builds the filter controls for a trade query screen from a FilterList. It uses one of two
 * layouts: a row of tappable text views, one per valid filter item, with a single view marked
 * selected at a time; or one group view per filter group, which opens an action sheet listing that
 * group's items. For the Match and Holding modules it can also add a Sum/Detail choice. Each
 * choice is reported through FilterSelectListener, and the Sum/Detail items go to their own
 * callback. The setters must be called before populateFilters, because that method reads the flags
 * while it builds the views.
 */
package com.garnebex.djcoreapp.mode.trade.query;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.FilterGroup;
import com.garnebex.djcore.data.trade.FilterItem;
import com.garnebex.djcore.data.trade.FilterList;
import com.garnebex.djcore.util.BrokerFilters.FilterType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;

import java.util.HashMap;
import java.util.Map;

public class DaqQueryFilterView extends LinearLayout {
    /**
     * The group behind the action sheet that is currently open. The sheet's item click and its
     * dismiss listener both reset it to null.
     */
    private FilterGroup mActionSheetFilterGroup;
    /**
     * The one text view that currently carries the selected state. It is shared by the filter
     * items and the Sum/Detail views.
     */
    private View mActiveFilterView;
    private boolean mForceUseMultiFilterView;
    private boolean mEnableFilterTypeSum;
    /**
     * Null is treated the same as Sum wherever this field is read.
     */
    private SummaryMode mFilterTypeSum = SummaryMode.Sum;
    private FilterSelectListener mOnFilterSelectListener;


    public interface FilterSelectListener {
        void onFilterSelected(FilterItem filter);
        void onSummaryDetailSelected(FilterItem filter);
    }

    public DaqQueryFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqQueryFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFilterSelectListener(FilterSelectListener listener) {
        mOnFilterSelectListener = listener;
    }

    public void setForceUseMultiFilterView(boolean force) {
        mForceUseMultiFilterView = force;
    }

    public void setEnableFilterTypeSum(boolean enable) {
        mEnableFilterTypeSum = enable;
    }

    public void setFilterTypeSum(SummaryMode type) {
        mFilterTypeSum = type;
    }

    /**
     * Returns without doing anything if the account, list or map is null; the module is not
     * checked. Views are added to the existing children, which are not removed first.
     */
    public void populateFilters(TradeAccount account, FilterType module, FilterList filterList, HashMap<String, String> activeIdMap) {
        if (filterList == null || activeIdMap == null || account == null) {
            return;
        }
        // Becomes true when the list holds exactly one group and that group is either null or has
        // exactly one filter. In that case the filter items themselves are skipped, and only the
        // Sum/Detail controls can appear.
        boolean onlyFilterExistValid = false;
        if(filterList.size()==1) {
            FilterGroup filterGroup = filterList.get(0);
            if (filterGroup != null && (filterGroup.mFilters == null || filterGroup.mFilters.size() != 1)){
                onlyFilterExistValid = false;
            }else{
                onlyFilterExistValid = true;
            }
        }

        // Because && binds tighter than ||, the last term means "one group, Sum enabled, and not
        // the single-item case". For example, one group with three items and Sum enabled gives
        // grouped views, while one group with a single item and Sum enabled gives flat Sum and
        // Detail text views.
        if (filterList.size() > 1 || mForceUseMultiFilterView || filterList.size() == 1 && mEnableFilterTypeSum && !onlyFilterExistValid) {
            addGroupedFilterViews(account, module, filterList, activeIdMap, onlyFilterExistValid);
        } else {
            addFilterViews(account, module, filterList, activeIdMap, onlyFilterExistValid);
        }
    }

    /**
     * For a flat text view, clicks the first child whose FilterItem ID matches, so the highlight
     * and the listener behave as they would on a real tap. For a group view, only groups keyed
     * "kind" are handled: the listener is notified and the label is updated.
     */
    public void selectFilter(String filterID) {
        if (DjHelper.isNullOrEmpty(filterID)) {
            return;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            Object tag = view.getTag();

            if (tag instanceof FilterItem) {
                FilterItem filterItem = (FilterItem) tag;

                if (filterID.equals(filterItem.mFilterID)) {
                    view.callOnClick();
                    break;
                }
            } else if (tag instanceof FilterGroup) {
                FilterGroup group = (FilterGroup) tag;

                // kind 群組需同步更新顯示文字
                if ("kind".equals(group.mFilterKey)) {
                    for (FilterItem item : group.mFilters) {
                        if (filterID.equals(item.mFilterID)) {
                            notifySelected(item);

                            if (view instanceof DaqFilterGroupView) {
                                ((DaqFilterGroupView) view).setText(item.mDisplayText);
                            }
                            // This break only leaves the item loop, so later children are still
                            // examined.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A view is selected when activeIdMap maps the item's key to the item's ID; a missing key
     * gives null, and the view is not selected. If several items match, each one passes through
     * setActiveFilterView, so the last of them keeps the highlight.
     */
    private void addFilterViews(TradeAccount account, FilterType module, FilterList filterList, HashMap<String, String> activeIdMap, boolean onlyFilterExistValid) {
        boolean selected;

        if (!onlyFilterExistValid) {
            for (FilterGroup group : filterList) {
                if (group == null || group.mFilters == null) {
                    continue;
                }

                for (FilterItem filterItem : group.mFilters) {
                    if (filterItem == null || !filterItem.isValid()) {
                        continue;
                    }

                    String id = activeIdMap.get(filterItem.mFilterKey);
                    selected = filterItem.mFilterID.equals(id);
                    addView(createFilterTextView(filterItem, selected, false));
                }
            }
        }

        // The Match and Holding cases do the same thing. Any other module returns here, so no
        // Sum/Detail views are added.
        if (mEnableFilterTypeSum) {
            String filterID = "";
            String detailID = "";

            switch (module) {
                case Match:
                    filterID = TradeUtil.getModelIdByType(module, account, SummaryMode.Sum);
                    detailID = TradeUtil.getModelIdByType(module, account, SummaryMode.Detail);
                    break;
                case Holding:
                    filterID = TradeUtil.getModelIdByType(module, account, SummaryMode.Sum);
                    detailID = TradeUtil.getModelIdByType(module, account, SummaryMode.Detail);
                    break;
                default:
                    return;
            }
            FilterItem sumItem = new FilterItem(SummaryMode.Sum.name(), filterID, getContext().getResources().getString(AppResources.StringRes.trade_setting_filter_sum));
            FilterItem detailItem = new FilterItem(SummaryMode.Detail.name(), detailID, getContext().getResources().getString(AppResources.StringRes.trade_setting_filter_detail));

            // Exactly one of the pair starts selected: Detail only when the mode is Detail,
            // otherwise Sum. Because the highlight is shared, this pair takes it over from any
            // filter item selected above.
            View sumView = createFilterTextView(sumItem, mFilterTypeSum == null || mFilterTypeSum==SummaryMode.Sum, true);
            selected = mFilterTypeSum != null && mFilterTypeSum == SummaryMode.Detail;
            View detailView = createFilterTextView(detailItem, selected, true);

            addView(sumView);
            addView(detailView);
        }
    }

    /**
     * Adds one group view per non-empty group, labelled with the matching item. When
     * findSelectedIndex returns -1, the label falls back to item 0. For example, with no active ID
     * for a group of "A", "B", the label shows "A".
     */
    private void addGroupedFilterViews(TradeAccount account, FilterType module, FilterList filterList, HashMap<String, String> activeIdMap, boolean onlyFilterExistValid) {
        if (!onlyFilterExistValid) {
            for (FilterGroup groupItem : filterList) {
                if (groupItem == null || groupItem.mFilters == null || groupItem.mFilters.size() == 0) {
                    continue;
                }

                int selectedIndex = findSelectedIndex(groupItem, activeIdMap);
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                FilterItem selectFilter = groupItem.mFilters.get(selectedIndex);
                addView(createGroupView(groupItem, selectFilter, false));
            }
        }

        if (mEnableFilterTypeSum) {
            String filterID = "";
            String detailID = "";

            switch (module) {
                case Match:
                    filterID = TradeUtil.getModelIdByType(module, account, SummaryMode.Sum);
                    detailID = TradeUtil.getModelIdByType(module, account, SummaryMode.Detail);
                    break;
                case Holding:
                    filterID = TradeUtil.getModelIdByType(module, account, SummaryMode.Sum);
                    detailID = TradeUtil.getModelIdByType(module, account, SummaryMode.Detail);
                    break;
                default:
                    return;
            }
            FilterItem sumItem = new FilterItem(SummaryMode.Sum.name(), filterID, getContext().getResources().getString(AppResources.StringRes.trade_setting_filter_sum));
            FilterItem detailItem = new FilterItem(SummaryMode.Detail.name(), detailID, getContext().getResources().getString(AppResources.StringRes.trade_setting_filter_detail));

            // The Sum/Detail pair is wrapped in a group built here, so its view opens the same
            // action sheet as any listed group.
            FilterGroup groupItem = new FilterGroup();
            groupItem.mFilters.add(sumItem);
            groupItem.mFilters.add(detailItem);

            View groupView;
            if (mFilterTypeSum == null || mFilterTypeSum == SummaryMode.Sum) {
                groupView = createGroupView(groupItem, sumItem, true);
            } else {
                groupView = createGroupView(groupItem, detailItem, true);
            }
            addView(groupView);
        }
    }

    /**
     * Returns true only when some entry has both the item's key and the item's ID. It scans every
     * entry rather than doing a lookup by key.
     */
    private boolean matchesSelection(HashMap<String, String> activeIdMap, FilterItem filterItem) {
        for (Map.Entry<String, String> entry : activeIdMap.entrySet()) {
            if (filterItem.mFilterKey.equals(entry.getKey()) && filterItem.mFilterID.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first valid item that matches the active selection. It returns -1
     * when nothing matches or when the group or its list is null.
     */
    private int findSelectedIndex(FilterGroup filterGroup, HashMap<String, String> activeIdMap) {
        if (filterGroup != null && filterGroup.mFilters != null) {
            for (int i = 0; i < filterGroup.mFilters.size(); i++) {
                FilterItem filterItem = filterGroup.mFilters.get(i);

                if (filterItem != null && filterItem.isValid() && this.matchesSelection(activeIdMap, filterItem)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The group is stored as the view's tag, and showFilterSheet reads it back from there.
     * isSummaryDetail decides which listener callback a pick from the sheet will trigger.
     */
    private View createGroupView(FilterGroup filterGroup, FilterItem defaultFilter, boolean isSummaryDetail) {
        DaqFilterGroupView groupView = (DaqFilterGroupView) LayoutInflater.from(getContext()).
                inflate(AppResources.LayoutRes.layout_daq_trade_query_filter_group, this, false);

        groupView.setTag(filterGroup);
        groupView.setText(defaultFilter.mDisplayText);
        groupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSheet((DaqFilterGroupView) v, isSummaryDetail);
            }
        });
        return groupView;
    }

    /**
     * The sheet tracks the current choice by its display text, not by its ID. Every item whose
     * text equals the current label, ignoring case, is shown in the Selected colour.
     */
    private void showFilterSheet(final DaqFilterGroupView groupView, final boolean isSummaryDetail) {
        final FilterGroup filterGroup = (FilterGroup) groupView.getTag();
        mActionSheetFilterGroup = filterGroup;

        ActionSheet actionSheet = new ActionSheet(getContext()).create();
        ActionSheet.OnItemClickListener listener = new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick2(int tag, int index) {
                // The index is checked against the group's size. If the field has already been
                // cleared, the click changes nothing.
                if (mActionSheetFilterGroup != null && index < mActionSheetFilterGroup.mFilters.size()) {
                    FilterItem selectedFilter = mActionSheetFilterGroup.mFilters.get(index);
                    if (isSummaryDetail) {
                        notifySummaryDetailSelected(selectedFilter);
                    } else {
                        notifySelected(selectedFilter);
                    }
                    groupView.setText(selectedFilter.mDisplayText);
                }

                mActionSheetFilterGroup = null;
            }
        };

        // Each item's position i is passed with it, and the click listener uses that position to
        // look the item up in mActionSheetFilterGroup.
        for (int i = 0; i < filterGroup.mFilters.size(); ++i) {
            FilterItem filterItem = filterGroup.mFilters.get(i);

            // 設定 selected color
            ActionSheet.ItemColor color = ActionSheet.ItemColor.Normal;
            String text = groupView.getText().toString(); // 目前顯示值

            if (filterItem.mDisplayText.equalsIgnoreCase(text)) {
                color = ActionSheet.ItemColor.Selected;
            }

            actionSheet.addItem(filterItem.mDisplayText, color, listener, i);
        }

        actionSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActionSheetFilterGroup = null;
            }
        });
        actionSheet.show();
    }

    /**
     * A tap moves the highlight to the tapped view and then notifies the listener with the view's
     * tagged FilterItem.
     */
    private View createFilterTextView(FilterItem filterItem, boolean isDefaultFilter, final boolean isSummaryDetail) {
        TextView filterView = (TextView) LayoutInflater.from(getContext()).
                inflate(AppResources.LayoutRes.layout_daq_trade_query_filter_textview, this, false);

        filterView.setTag(filterItem);
        filterView.setText(filterItem.mDisplayText);
        filterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveFilterView(v);
                FilterItem selectedFilter = (FilterItem) v.getTag();
                if (isSummaryDetail) {
                    notifySummaryDetailSelected(selectedFilter);
                } else {
                    notifySelected(selectedFilter);
                }
            }
        });

        // Marking the default view selected here does not notify the listener; only clicks do.
        if (isDefaultFilter) {
            setActiveFilterView(filterView);
        }

        return filterView;
    }

    /**
     * Keeps a single selected view: the previous one is cleared before newView is set. newView
     * must not be null.
     */
    private void setActiveFilterView(View newView) {
        if (mActiveFilterView != null) {
            mActiveFilterView.setSelected(false);
        }

        mActiveFilterView = newView;
        mActiveFilterView.setSelected(true);
    }

    /**
     * Does nothing when no listener has been set, which is also true of
     * notifySummaryDetailSelected.
     */
    private void notifySelected(FilterItem selectedFilter) {
        if (mOnFilterSelectListener != null) {
            mOnFilterSelectListener.onFilterSelected(selectedFilter);
        }
    }

    private void notifySummaryDetailSelected(FilterItem selectedFilter) {
        if (mOnFilterSelectListener != null) {
            mOnFilterSelectListener.onSummaryDetailSelected(selectedFilter);
        }
    }
}
