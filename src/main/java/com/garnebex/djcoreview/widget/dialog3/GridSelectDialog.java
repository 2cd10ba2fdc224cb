/*
 * Dialog offering two groups of single-choice options laid out in FlexboxLayouts, each option an
 * inflated TextView tagged with its index. setOptions must run before setSelectedIndexes, since
 * selection looks up children by position. Tapping an item or presetting indexes moves the
 * selected state within that group and stores the index. It then asks the SummaryProvider, when
 * one is set, for new summary text built from both indexes. Stored indexes start at 0, so a
 * summary requested before any choice in a group uses 0 for that group.
 */
package com.garnebex.djcoreview.widget.dialog3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.List;

public class GridSelectDialog extends AbstractInputDialog {
    protected TextView mTvTitle;
    protected TextView mTvSummary;
    protected TextView mTvFirstTitle;
    protected TextView mTvSecondTitle;
    protected FlexboxLayout mFirstGridLayout;
    protected FlexboxLayout mSecondGridLayout;

    /**
     * Currently selected view and its index for the first group; the view is kept so the next
     * choice can clear its selected state.
     */
    protected View mTVFirstSelected;
    protected int mFirstSelectedIndex;

    protected SummaryProvider mDialogListener;
    protected View mTVSecondSelected;
    protected int mSecondSelectedIndex;
    /**
     * Pixel size given to every option item. It is set only after super() returns, so both values
     * are still 0 while initContentViews runs, and grid filling must wait until setOptions.
     */
    private int mItemWidth;
    private int mItemHeight;

    @Override
    protected int getLayoutResId() {
        return ResourceIds.LayoutIds.layout_input_popup11;
    }

    public GridSelectDialog(Context context) {
        super(context);
        // getDimensionPixelOffset truncates to whole pixels; e.g. 78sp at a scaled density of 1.5
        // gives 117 px, and the 36sp height gives 54 px.
        mItemWidth = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.dimen_size_78sp);
        mItemHeight = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.dimen_size_36sp);
    }

    @Override
    protected void initContentViews(View contentView) {
        mTvTitle = (TextView) contentView.findViewById(ResourceIds.IdRes.id_popup_title);
        mTvSummary = (TextView) contentView.findViewById(ResourceIds.IdRes.id_popup11_summary);
        mTvFirstTitle = (TextView) contentView.findViewById(ResourceIds.IdRes.id_popup11_first_title);
        mTvSecondTitle = (TextView) contentView.findViewById(ResourceIds.IdRes.id_popup11_second_title);
        mFirstGridLayout = (FlexboxLayout) contentView.findViewById(ResourceIds.IdRes.id_popup11_first_grid_layout);
        mSecondGridLayout = (FlexboxLayout) contentView.findViewById(ResourceIds.IdRes.id_popup11_second_grid_layout);
    }

    public void setDialogListener(SummaryProvider dialogListener) {
        mDialogListener = dialogListener;
    }

    public void setTitle(int title) {
        mTvTitle.setText(title);
    }

    public void setFirstTitle(int titleId) {
        mTvFirstTitle.setText(titleId);
    }

    public void setSecondTitle(int titleId) {
        mTvSecondTitle.setText(titleId);
    }

    public void setSummary(String summary) {
        mTvSummary.setText(summary);
    }

    /**
     * Existing items are not removed, so a second call appends a new set whose tags start again at
     * 0.
     */
    public void setOptions(List<String> firstOptions, List<String> secondOptions) {
        populateGrid(firstOptions, mFirstGridLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared by every item of the group: it clears the old highlight, marks the tapped
                // view and reads its index back from the tag set in populateGrid.
                if (mTVFirstSelected != null)
                    mTVFirstSelected.setSelected(false);
                mTVFirstSelected = v;
                mTVFirstSelected.setSelected(true);
                mFirstSelectedIndex = (int) mTVFirstSelected.getTag();
                updateSummary();
            }
        });

        populateGrid(secondOptions, mSecondGridLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTVSecondSelected != null)
                    mTVSecondSelected.setSelected(false);
                mTVSecondSelected = v;
                mTVSecondSelected.setSelected(true);
                mSecondSelectedIndex = (int) mTVSecondSelected.getTag();
                updateSummary();
            }
        });
    }

    /**
     * Each index selects only when it is below that group's child count; e.g. with three options,
     * 2 picks the last one while 3 leaves the group unhighlighted.
     */
    public void setSelectedIndexes(int selectedFirstIndex, int selectedSecondIndex) {
        // 處理第一個選項
        if (mTVFirstSelected != null)
            mTVFirstSelected.setSelected(false);

        if (selectedFirstIndex < mFirstGridLayout.getChildCount()) {
            mTVFirstSelected = mFirstGridLayout.getChildAt(selectedFirstIndex);
            mTVFirstSelected.setSelected(true);
            mFirstSelectedIndex = selectedFirstIndex;
        }

        // 處理第二個選項
        if (mTVSecondSelected != null)
            mTVSecondSelected.setSelected(false);

        if (selectedSecondIndex < mSecondGridLayout.getChildCount()) {
            mTVSecondSelected = mSecondGridLayout.getChildAt(selectedSecondIndex);
            mTVSecondSelected.setSelected(true);
            mSecondSelectedIndex = selectedSecondIndex;
        }

        // The summary is refreshed once, after both groups are handled.
        updateSummary();
    }

    /**
     * This has no effect when no SummaryProvider is set. setSelectedIndexes also calls it, so a
     * preset selection refreshes the summary.
     */
    protected void updateSummary() {
        if (mDialogListener != null) {
            mTvSummary.setText(mDialogListener.getSummary(mFirstSelectedIndex, mSecondSelectedIndex));
        }
    }

    protected void populateGrid(List<String> labels, FlexboxLayout container, View.OnClickListener onClick) {
        // One fixed width and height is used for all items; a null label list leaves the container
        // untouched.
        ViewGroup.LayoutParams fbLayout = new ViewGroup.LayoutParams(mItemWidth, mItemHeight);

        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                View radioItemView = createRadioItem(labels.get(i));
                // The tag stores the position so the click handler can recover the index without
                // searching.
                radioItemView.setTag(i);
                radioItemView.setOnClickListener(onClick);

                container.addView(radioItemView, fbLayout);
            }
        }
    }

    protected View createRadioItem(String label) {
        // Inflated without attaching, so the item's size comes from the params populateGrid passes
        // to addView.
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.layout_input_dialog_element_non_group_radio_item, null, false);
        view.setText(label);

        return view;
    }

    /**
     * Supplies the summary text for the current pair of indexes; it is called on each click and
     * from setSelectedIndexes.
     */
    public interface SummaryProvider {
        String getSummary(int firstSelectedIndex, int secondSelectedIndex);
    }
}
