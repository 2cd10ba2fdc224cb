/*
 * A panel for choosing a lower and an upper bound from a condition's ordered items with a
 * two-thumb range bar, labelling the chosen span and offering recently used ranges as tappable
 * shortcuts. The constructor inflates the layout and wires the listeners, and setCondition must
 * run before any interaction because it fills the value-to-index map, the tick labels, the thumbs
 * and the recent rows. Thumb moves go through onRangeChanged, which rewrites the price texts and
 * the wording. Complete writes the chosen span into the condition as "start;end" and hands it to
 * the listener before dismissing, while cancel only dismisses.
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
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.mode.quote.warrant.outmoney.ConditionListener;
import com.garnebex.djcoreapp.mode.quote.warrant.outmoney.OutMoneyView;
import com.garnebex.djcoreapp.warrant.XRangeBar;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click handler for the two buttons, as the condition receiver, and as the range
 * bar's change listener.
 */
public class WarrantInOutMoneyView extends LinearLayout implements View.OnClickListener
        , ConditionListener
        , XRangeBar.OnRangeBarChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(OutMoneyView.class);
    protected LayoutInflater mLayoutInflater;

    protected TextView mTitle = null;
    protected TextView mCompleteBtn = null;
    protected TextView mCancelBtn = null;

    protected TextView mOutMoneyPrice = null;//　上方所選價格
    protected TextView mOutMoneyText = null;//　上方所選字
    protected TextView mInMoneyPrice = null;//   下方所選價格
    protected TextView mInMoneyText = null;//　下方所選字
    protected TextView mOutMoneyRange = null; //　實周範圍
    protected TextView mNoLimitText = null; //　完全不限ˋ字

    protected XRangeBar mRangeBar = null;
    protected LinearLayout mUseRecentLayout = null;

    protected Condition mEditCondition = null;
    /**
     * Maps each item's Value string to its position in the condition's items. If two items share a
     * Value, the later index wins because put overwrites.
     */
    protected HashMap<String, Integer> mValueIndexMap = new HashMap<String, Integer>();
    /**
     * One label per tick, in the same order as the items, so a thumb index reads its label
     * directly.
     */
    protected String[] mGraduationText = null;
    protected WarrantSearchListener mWarrantSubViewListener = null;

    protected WarrantSearchHistory mWarrantRecentUse = null;
    /**
     * The one highlighted recent-item view, or null while none has been chosen or matched.
     */
    protected View mActiveRecentItem = null;

    public WarrantInOutMoneyView(Context context,
                                 WarrantSearchHistory history,
                                 WarrantSearchListener listener) {
        super(context);
        mWarrantSubViewListener = listener;
        mWarrantRecentUse = history;
        initViews();
    }

    private void initViews() {
        // Kept for inflating recent-item rows later in createRecentItemView.
        mLayoutInflater =
                (LayoutInflater) this.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as root attaches the inflated children to this layout, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_quote_warrant_inout2, this);
        // A clickable view consumes touches, so taps on empty parts of the panel do not fall
        // through to views behind it.
        setClickable(true);

        this.setOrientation(LinearLayout.VERTICAL);
        ViewUtils.applyBackground(getContext(), this, AppResources.DrawableRes.bg_black);
        mTitle = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_title);
        mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_out_money_title));
        mCompleteBtn = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_complete_button);
        mCancelBtn = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_cancel_button);
        mCompleteBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mOutMoneyPrice = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_start_text);
        mOutMoneyText = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_start_upper_text);
        mInMoneyPrice = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_end_text);
        mInMoneyText = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_end_upper_text);
        mOutMoneyRange = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_range_text);
        mNoLimitText = (TextView) this.findViewById(AppResources.IdRes.id_warrant_search_range_no_limit);

        mRangeBar = (XRangeBar) this.findViewById(AppResources.IdRes.id_warrant_search_rangebar);
        mRangeBar.setBarGradient(true);
        mRangeBar.setOnRangeBarChangeListener(this);

        mUseRecentLayout = (LinearLayout) this.findViewById(AppResources.IdRes.id_warrant_search_use_recent_container);
    }

    @Override
    public void setCondition(Condition condition) {
        // Order matters: updateRangeBar looks positions up in the map filled first, and
        // onRangeChanged reads mGraduationText, which updateRangeBar sets.
        mEditCondition = condition;
        fillValueIndexMap();
        updateRangeBar();
        fillRecentItems();
    }

    private void fillValueIndexMap() {
        for (int i = 0; i < mEditCondition.items.size(); i++) {
            mValueIndexMap.put(mEditCondition.items.get(i).Value, i);
        }
    }

    private void updateRangeBar() {
        // With no items nothing is set up and mGraduationText stays null.
        if (mEditCondition.items.size() > 0) {
            mGraduationText = new String[mEditCondition.items.size()];
            for (int i = 0; i < mEditCondition.items.size(); i++) {
                mGraduationText[i] = mEditCondition.items.get(i).Name;
            }
            mRangeBar.setNumText(mGraduationText);

            // When SetValue equals AllValue the whole span is selected, so the thumbs go to both
            // ends; with 5 items that is indices 0 and 4.
            if (mEditCondition.AllValue.equals(mEditCondition.SetValue)) {
                mRangeBar.setThumbIndices(0, mEditCondition.items.size() - 1);
            } else {
                // SetValue otherwise holds two item Values joined by ";". With fewer than two
                // parts the thumbs are left where they are.
                String[] startAndEnd = mEditCondition.SetValue.split(";");
                if (startAndEnd.length < 2) {
                    return;
                }
                Integer start = mValueIndexMap.get(startAndEnd[0]);
                Integer end = mValueIndexMap.get(startAndEnd[1]);

                // A Value missing from the map falls back to the matching end of the bar instead
                // of leaving the range half set.
                if (start == null) {
                    start = 0;
                }
                if (end == null) {
                    end = mEditCondition.items.size() - 1;
                }
                mRangeBar.setThumbIndices(start, end);
            }
        }
    }

    private void fillRecentItems() {
        if (mWarrantRecentUse != null) {
            List<RecordValue> recordValues =
                    mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
            // The current SetValue is formatted the same way as each recent record, so the two
            // display texts can be compared case-insensitively.
            String selectedValue = ConditionTextFormatter
                    .formatConditionValue(mEditCondition.ID,
                            mEditCondition.SetValue,
                            mEditCondition);
            for (int i = 0; i < recordValues.size(); i++) {
                String valueName = ConditionTextFormatter.formatConditionValue(mEditCondition.ID, recordValues.get(i).getValue(), mEditCondition);
                View convertView = createRecentItemView(valueName);
                // The tag holds the row's position in the record list, which the click handler
                // uses to fetch the same record again.
                convertView.setTag(i);
                // Only the first matching row is highlighted, since mActiveRecentItem is non-null
                // after that.
                if (mActiveRecentItem == null) {
                    if (!DjHelper.isNullOrEmpty(selectedValue) && selectedValue.equalsIgnoreCase(valueName)) {
                        mActiveRecentItem = convertView;
                        convertView.setSelected(true);
                    }
                }
                mUseRecentLayout.addView(convertView);
            }
        }
    }

    private View createRecentItemView(String value) {
        // Inflating with attachToRoot false takes layout params from the container but leaves
        // adding the row to fillRecentItems.
        ShadowTextView textView = (ShadowTextView) mLayoutInflater.inflate(AppResources.LayoutRes.layout_warrant_search_recent_item2, mUseRecentLayout, false);
        textView.setText(value);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the previous highlight first keeps at most one row selected. The tapped
                // row is selected after the thumbs move, so it stays highlighted even if the move
                // is reported to onRangeChanged.
                if (mActiveRecentItem != null) {
                    mActiveRecentItem.setSelected(false);
                }
                mActiveRecentItem = v;
                setRangeBarRange((Integer) v.getTag());
                v.setSelected(true);
            }
        });
        return textView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.id_warrant_search_complete_button) {
            // The span is written back and copied to the listener before onDismiss, so the
            // listener receives the updated SetValue.
            applySelectedRange();
            mWarrantSubViewListener.onDismiss();
        } else if (v.getId() == AppResources.IdRes.id_warrant_search_cancel_button) {
            mWarrantSubViewListener.onDismiss();
        }
    }

    @Override
    public void onRangeChanged(XRangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
        // A thumb move clears the highlight on the last chosen recent row, but the reference is
        // kept for the next tap to reset.
        if (mActiveRecentItem != null) {
            mActiveRecentItem.setSelected(false);
        }
        // Sign characters and surrounding spaces are stripped for the price text, e.g. "+10%"
        // shows as "10%". The wording set by updateMoneyLabels carries the direction instead.
        mOutMoneyPrice.setText(mGraduationText[leftThumbIndex].replace("-", "").replace("+", "").trim());
        mInMoneyPrice.setText(mGraduationText[rightThumbIndex].replace("-", "").replace("+", "").trim());
        updateMoneyLabels();
    }

    private void applySelectedRange() {
        int leftIndex = mRangeBar.getLeftIndex();
        int rightIndex = mRangeBar.getRightIndex();
        // Built in the same "start;end" form of item Values that updateRangeBar and
        // setRangeBarRange split on ";".
        mEditCondition.SetValue = mEditCondition.items.get(leftIndex).Value + ";" + mEditCondition.items.get(rightIndex).Value;
        mWarrantSubViewListener.copyCondition(mEditCondition);
    }


    private void updateMoneyLabels() {
        int horizontalMin = mRangeBar.getLeftIndex();
        int horizontalMax = mRangeBar.getRightIndex();
        // Last tick index, not the tick count: with 9 ticks it is 8, and center is 8 / 2 = 4.
        int tickCount = mRangeBar.getTickCount() - 1;
        int center = Math.abs(tickCount / 2);

        String leftText = mGraduationText[horizontalMin];
        String rightText = mGraduationText[horizontalMax];
        int zeroIndex = getZeroIndex();

        // Four cases, chosen by whether each thumb sits at its end. Both at the ends shows only
        // the no-limit text.
        if (horizontalMin == 0 && horizontalMax == tickCount) {
            mOutMoneyText.setVisibility(INVISIBLE);
            mOutMoneyPrice.setVisibility(INVISIBLE);
            mInMoneyText.setVisibility(INVISIBLE);
            mInMoneyPrice.setVisibility(INVISIBLE);
            mOutMoneyRange.setVisibility(INVISIBLE);
            mNoLimitText.setVisibility(VISIBLE);
        } else if (horizontalMin != 0 && horizontalMax == tickCount) {
            // only a lower bound is selected
            mOutMoneyText.setVisibility(VISIBLE);
            mOutMoneyPrice.setVisibility(VISIBLE);
            mInMoneyText.setVisibility(INVISIBLE);
            mInMoneyPrice.setVisibility(INVISIBLE);
            mOutMoneyRange.setVisibility(INVISIBLE);
            mNoLimitText.setVisibility(INVISIBLE);
            // A lower bound on the "0%" tick uses the at-money wording. Otherwise a bound right of
            // the zero tick uses the in-money wording and one at or left of it uses the out-money
            // wording.
            if (leftText.equalsIgnoreCase("0%")) {
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_at_money));
            } else if (horizontalMin > zeroIndex) {
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_in_money));
            } else {
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_out_money));
            }
        } else if (horizontalMin == 0 && horizontalMax != tickCount) {
            // only an upper bound is selected
            mOutMoneyText.setVisibility(INVISIBLE);
            mOutMoneyPrice.setVisibility(INVISIBLE);
            mInMoneyText.setVisibility(VISIBLE);
            mInMoneyPrice.setVisibility(VISIBLE);
            mOutMoneyRange.setVisibility(INVISIBLE);
            mNoLimitText.setVisibility(INVISIBLE);
            // Mirror of the lower-bound case: an upper bound left of the zero tick reads as
            // out-money, and one at or right of it, other than "0%" itself, reads as in-money.
            if (rightText.equalsIgnoreCase("0%")) {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_at_money));
            } else if (horizontalMax < zeroIndex) {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_out_money));
            } else {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_in_money));
            }
        } else if (horizontalMin != 0 && horizontalMax != tickCount) {

            mOutMoneyText.setVisibility(VISIBLE);
            mOutMoneyPrice.setVisibility(VISIBLE);
            mInMoneyText.setVisibility(VISIBLE);
            mInMoneyPrice.setVisibility(VISIBLE);
            mNoLimitText.setVisibility(INVISIBLE);

            // With both bounds inside, a "0%" end decides the wording first. After that the
            // comparison uses the centre tick rather than the zero tick. With 9 ticks (center 4),
            // a minimum of 5 gives in-money on both labels, a maximum of 3 gives out-money on
            // both, and a span across the centre gets one of each.
            if (leftText.equalsIgnoreCase("0%")) {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_at_money));
            } else if (rightText.equalsIgnoreCase("0%")) {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_at_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
            } else if (horizontalMin > center) {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
            } else if (horizontalMax < center) {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
            } else {
                mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
                mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
            }
            mOutMoneyRange.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the last index whose label is exactly "0%", matched case-sensitively, or 0 when no
     * label matches. With no match, any lower bound above 0 takes the in-money branch.
     */
    private int getZeroIndex() {
        int index = 0;
        for (int i = 0; i < mGraduationText.length; i++) {
            if (mGraduationText[i].equals("0%")) {
                index = i;
            }
        }
        return index;
    }

    private void setRangeBarRange(int itemIndex) {
        if (mWarrantRecentUse != null) {
            List<RecordValue> recordValues =
                    mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
            // Reads the same record list that fillRecentItems used to tag the rows, so itemIndex
            // matches only while that list is unchanged.
            String[] results = recordValues.get(itemIndex).getValue().split(";");
            if (results.length >= 2) {
                Integer start = mValueIndexMap.get(results[0]);
                Integer end = mValueIndexMap.get(results[1]);
                // The thumbs move only when both Values are known items. Otherwise the bar keeps
                // its current range, although the tapped row is still highlighted.
                if (start != null && end != null) {
                    mRangeBar.setThumbIndices(start, end);
                }
            }
        }
    }
}
