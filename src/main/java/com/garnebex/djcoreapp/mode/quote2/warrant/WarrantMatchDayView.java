/*
 * Edits a day-range condition with a two-thumb range bar whose ticks are the condition's items,
 * and shows a row of recently used ranges. bind stores the Condition and maps each item Value to
 * its tick index. It then places the thumbs from SetValue, a "lower;upper" pair of item values,
 * and builds the recent items. Moving a thumb refreshes the day labels and clears the recent
 * highlight, and tapping a recent item moves the thumbs to its stored pair. The complete button
 * writes the chosen pair back into SetValue and passes the condition to the listener, while cancel
 * only dismisses.
 */
package com.garnebex.djcoreapp.mode.quote2.warrant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources.DrawableRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.mode.quote.warrant.subview.ConditionBindable;
import com.garnebex.djcoreapp.warrant.XRangeBar;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarrantMatchDayView extends LinearLayout implements View.OnClickListener, ConditionBindable, XRangeBar.OnRangeBarChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(WarrantMatchDayView.class);
    protected LayoutInflater mLayoutInflater = null;
    protected TextView mTitle = null;
    protected TextView mCompleteBtn = null;
    protected TextView mCancelBtn = null;
    protected TextView mMatchDayMinDay = null;
    protected TextView mMatchDayMinDayText = null;
    protected TextView mMatchDayMinDayRangeText = null;
    protected TextView mMatchDayMaxDay = null;
    protected TextView mMatchDayMaxDayText = null;
    protected TextView mMatchDayMaxDayRangeText = null;
    protected TextView mMatchDayRange = null;
    protected TextView mNoLimitText = null;
    protected XRangeBar mRangeBar = null;
    protected LinearLayout mStartTextContainer;
    protected LinearLayout mEndTextContainer;
    protected LinearLayout mUseRecentLayout = null;
    protected Condition mEditCondition = null;
    /**
     * Maps each item's Value to its position in items, so a stored "lower;upper" string can be
     * turned into thumb indices.
     */
    protected HashMap<String, Integer> mValueIndexMap = new HashMap<String, Integer>();
    /**
     * Tick labels, one Name per item, indexed like the thumbs; onRangeChanged reads it, so it
     * holds data only once bind has seen a non-empty item list.
     */
    protected String[] mGraduationText = null;
    protected WarrantSearchListener mOnWarrantSubViewListener = null;
    protected WarrantSearchHistory mWarrantRecentUse = null;
    /**
     * The recent-item view shown as selected, or null. A thumb move deselects it but keeps the
     * reference, so the next tap on a recent item clears it again before selecting the new one.
     */
    protected View mActiveRecentItem = null;

    public WarrantMatchDayView(Context context, WarrantSearchHistory recentHistory, WarrantSearchListener onWarrantSubViewListener) {
        super(context);
        this.mWarrantRecentUse = recentHistory;
        this.mOnWarrantSubViewListener = onWarrantSubViewListener;
        setupViews();
    }

    private void setupViews() {
        // The inflater is kept in a field because createRecentItemView reuses it for every recent
        // item.
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout's views to this LinearLayout, so the findViewById calls below find
        // them as its children.
        mLayoutInflater.inflate(LayoutRes.layout_quote_warrant_match_day2, this);

        // Being clickable, the panel consumes touches on its empty areas instead of letting them
        // reach views behind it.
        setClickable(true);
        setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setBackgroundDrawable(getContext(), this, DrawableRes.bg_black);

        mTitle = (TextView) findViewById(IdRes.id_warrant_search_title);
        mTitle.setText(getResources().getString(StringRes.string_warrant_search_match_day_title));
        mCompleteBtn = (TextView) findViewById(IdRes.id_warrant_search_complete_button);
        mCancelBtn = (TextView) findViewById(IdRes.id_warrant_search_cancel_button);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mStartTextContainer = (LinearLayout) findViewById(IdRes.id_warrant_search_start_text_container);
        mMatchDayMinDay = (TextView) findViewById(IdRes.id_warrant_search_start_text);
        mMatchDayMinDayText = (TextView) findViewById(IdRes.id_warrant_search_start_text_unit);
        mMatchDayMinDayText.setVisibility(View.VISIBLE);
        mMatchDayMinDayRangeText = (TextView) findViewById(IdRes.id_warrant_search_start_upper_text);
        mEndTextContainer = (LinearLayout) findViewById(IdRes.id_warrant_search_end_text_container);
        mMatchDayMaxDay = (TextView) findViewById(IdRes.id_warrant_search_end_text);
        mMatchDayMaxDayText = (TextView) findViewById(IdRes.id_warrant_search_end_text_unit);
        mMatchDayMaxDayText.setVisibility(View.VISIBLE);
        mMatchDayMaxDayRangeText = (TextView) findViewById(IdRes.id_warrant_search_end_upper_text);
        mMatchDayRange = (TextView) findViewById(IdRes.id_warrant_search_range_text);
        mNoLimitText = (TextView) findViewById(IdRes.id_warrant_search_range_no_limit);

        mRangeBar = (XRangeBar) findViewById(IdRes.id_warrant_search_rangebar);
        mRangeBar.setBarGradient(false);
        mRangeBar.setOnRangeBarChangeListener(this);

        mUseRecentLayout = (LinearLayout) this.findViewById(IdRes.id_warrant_search_use_recent_container);
    }

    @Override
    public void bind(Condition model) {
        mEditCondition = model;
        // The value-to-index map must be filled before updateRangeBar, which converts SetValue
        // through it.
        fillValueIndexMap();
        updateRangeBar();
        fillRecentItems();
    }

    private void fillValueIndexMap() {
        for (int i = 0; i < mEditCondition.items.size(); i++)
            mValueIndexMap.put(mEditCondition.items.get(i).Value, i);
    }

    private void updateRangeBar() {
        // With no items the bar keeps its labels and thumbs, and mGraduationText stays as it was.
        if (mEditCondition.items.size() > 0) {
            mGraduationText = new String[mEditCondition.items.size()];
            for (int i = 0; i < mEditCondition.items.size(); i++)
                mGraduationText[i] = mEditCondition.items.get(i).Name;
            mRangeBar.setNumText(mGraduationText);

            // When SetValue equals AllValue the whole span is chosen, so the thumbs go to the
            // first and last tick, for example 0 and 4 for five items.
            if (mEditCondition.AllValue.equals(mEditCondition.SetValue)) {
                mRangeBar.setThumbIndices(0, mEditCondition.items.size() - 1);
            } else {
                // Otherwise SetValue is read as "A;B". If A and B are the Values of items 1 and 3,
                // the thumbs go to 1 and 3; a value without a ';' leaves the thumbs where they
                // are.
                String[] segments = mEditCondition.SetValue.split(";");
                int size = segments.length;

                if (segments.length < 2)
                    return;

                setThumbIndicesOrEnds(mValueIndexMap.get(segments[0]), mValueIndexMap.get(segments[1]));
            }
        }
    }

    private void fillRecentItems() {
        if (mWarrantRecentUse == null)
            return;

        // The list's order defines the index tags the recent views carry.
        List<RecordValue> recentList = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();

        // The current value and each recent value go through the same formatter, so they are
        // compared as displayed text, ignoring case.
        String selectedValue = ConditionTextFormatter.formatConditionValue(mEditCondition.ID, mEditCondition.SetValue, mEditCondition);

        for (int i = 0; i < recentList.size(); i++) {
            String recentValue = ConditionTextFormatter.formatConditionValue(mEditCondition.ID, recentList.get(i).getValue(), mEditCondition);

            View recentItemView = this.createRecentItemView(recentValue);
            // The tag is the position in the record list; setRangeBarRange reads that record again
            // by this index.
            recentItemView.setTag(i);

            // Only the first recent item that matches the current selection is highlighted, and an
            // empty formatted selection matches none.
            if (mActiveRecentItem == null && !DjHelper.isNullOrEmpty(selectedValue) && selectedValue.equalsIgnoreCase(recentValue)) {
                mActiveRecentItem = recentItemView;
                recentItemView.setSelected(true);
            }

            mUseRecentLayout.addView(recentItemView);
        }
    }

    private View createRecentItemView(String content) {

        // Passing the container with attachToRoot false gives the item the container's layout
        // params without adding it; fillRecentItems adds it.
        ShadowTextView textview = (ShadowTextView) mLayoutInflater.inflate(LayoutRes.layout_warrant_search_recent_item2, mUseRecentLayout, false);
        textview.setText(content);
        textview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only one recent item stays highlighted: the previous one is cleared before the
                // tapped one takes its place.
                if (mActiveRecentItem != null)
                    mActiveRecentItem.setSelected(false);

                mActiveRecentItem = view;
                setRangeBarRange((Integer) view.getTag());
                // Selecting after the thumbs move keeps this item highlighted even if the move
                // reports a range change, which clears the active item.
                view.setSelected(true);
            }

        });
        return textview;
    }

    private void setRangeBarRange(int index) {
        if (mWarrantRecentUse == null)
            return;

        // The record list is fetched again rather than stored, so index must still fit the current
        // list for this condition ID.
        List<RecordValue> recent = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
        RecordValue value = recent.get(index);
        String[] values = value.getValue().split(";");

        // A stored value without two ';'-separated parts leaves the thumbs unchanged; parts not
        // found in the map fall back to the ends.
        if (values.length >= 2)
            setThumbIndicesOrEnds(mValueIndexMap.get(values[0]), mValueIndexMap.get(values[1]));
    }

    /**
     * Unknown values (null) fall back to the outer ends of the range: the lower to 0, the upper to
     * the last tick index, items.size()-1 (with 5 items that is 4, the top tick).
     */
    private void setThumbIndicesOrEnds(Integer fromRange, Integer toRange) {
        mRangeBar.setThumbIndices(fromRange == null ? 0 : fromRange,
                toRange == null ? mEditCondition.items.size() - 1 : toRange);
    }

    @Override
    public void onClick(View v) {
        // Complete writes the range back before dismissing; cancel dismisses without touching the
        // condition, so SetValue keeps its bound value.
        if (v.getId() == IdRes.id_warrant_search_complete_button) {
            applySelectedRange();
            mOnWarrantSubViewListener.onDismiss();
        } else if (v.getId() == IdRes.id_warrant_search_cancel_button) {
            mOnWarrantSubViewListener.onDismiss();
        }
    }

    @Override
    public void onRangeChanged(XRangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        // A manual thumb move no longer matches a recent entry, so its highlight is dropped.
        if (mActiveRecentItem != null)
            mActiveRecentItem.setSelected(false);

        // The indices come from the bar and must lie within mGraduationText, which has one entry
        // per tick.
        mMatchDayMinDay.setText(mGraduationText[leftThumbIndex]);
        mMatchDayMaxDay.setText(mGraduationText[rightThumbIndex]);
        updateRangeLabels();
    }

    /**
     * With 5 ticks, 0..4 shows only the no-limit text, and 2..4 shows the start value with the
     * more-than label. 0..2 shows the end value with the less-than label, and 1..3 shows both
     * values plus the range text. The four branches cover every left/right combination, so exactly
     * one runs.
     */
    private void updateRangeLabels() {
        int leftIndex = mRangeBar.getLeftIndex();
        int rightIndex = mRangeBar.getRightIndex();
        // upperIndex is the last tick, 4 when there are 5 ticks.
        int upperIndex = mRangeBar.getTickCount() - 1;

        if (leftIndex == 0 && rightIndex == upperIndex) {
            mStartTextContainer.setVisibility(View.INVISIBLE);
            mEndTextContainer.setVisibility(View.INVISIBLE);
            mMatchDayRange.setVisibility(View.INVISIBLE);
            mMatchDayMinDayRangeText.setVisibility(View.INVISIBLE);
            mMatchDayMaxDayRangeText.setVisibility(View.INVISIBLE);
            mNoLimitText.setVisibility(View.VISIBLE);
        } else if (leftIndex != 0 && rightIndex == upperIndex) {
            mStartTextContainer.setVisibility(View.VISIBLE);
            mEndTextContainer.setVisibility(View.INVISIBLE);
            mMatchDayRange.setVisibility(View.INVISIBLE);
            mMatchDayMinDayRangeText.setVisibility(View.VISIBLE);
            mMatchDayMaxDayRangeText.setVisibility(View.INVISIBLE);
            mMatchDayMinDayRangeText.setText(getResources().getString(StringRes.string_warrant_search_match_day_more_than));
            mNoLimitText.setVisibility(View.INVISIBLE);
        } else if (leftIndex == 0 && rightIndex != upperIndex) {
            mStartTextContainer.setVisibility(View.INVISIBLE);
            mEndTextContainer.setVisibility(View.VISIBLE);
            mMatchDayRange.setVisibility(View.INVISIBLE);
            mMatchDayMinDayRangeText.setVisibility(View.INVISIBLE);
            mMatchDayMaxDayRangeText.setVisibility(View.VISIBLE);
            mMatchDayMaxDayRangeText.setText(getResources().getString(StringRes.string_warrant_search_match_day_less_than));
            mNoLimitText.setVisibility(View.INVISIBLE);
        } else if (leftIndex != 0 && rightIndex != upperIndex) {
            mStartTextContainer.setVisibility(View.VISIBLE);
            mEndTextContainer.setVisibility(View.VISIBLE);
            mMatchDayRange.setVisibility(View.VISIBLE);
            mMatchDayMinDayRangeText.setVisibility(View.INVISIBLE);
            mMatchDayMaxDayRangeText.setVisibility(View.INVISIBLE);
            mNoLimitText.setVisibility(View.INVISIBLE);
        }
    }

    private void applySelectedRange() {
        int leftIndex = mRangeBar.getLeftIndex();
        int rightIndex = mRangeBar.getRightIndex();

        // Writes the same "lower;upper" form that updateRangeBar parses, using item Values rather
        // than display Names; thumbs 1 and 3 give items[1].Value + ";" + items[3].Value.
        mEditCondition.SetValue = mEditCondition.items.get(leftIndex).Value + ";" + mEditCondition.items.get(rightIndex).Value;
        // The listener receives this same Condition object, so SetValue is updated before it is
        // passed on.
        mOnWarrantSubViewListener.copyCondition(mEditCondition);
    }

}
