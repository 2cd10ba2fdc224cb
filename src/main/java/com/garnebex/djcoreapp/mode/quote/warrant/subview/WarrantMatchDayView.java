/*
 * Shows an overlay panel for picking a min/max range from a Condition's item list with a two-thumb
 * range bar. bind stores the condition, maps each item Value to its position, labels the ticks
 * with item Names, places the thumbs from the condition's "left;right" SetValue, and adds
 * recent-use records as tappable rows that reapply a stored range. Each range change updates the
 * min/max labels and which of them show. Complete writes the chosen pair back into SetValue,
 * passes the condition to the listener's copyCondition and then dismisses; Cancel only dismisses.
 * bind must run before any range callback, since those read the tick labels it builds.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.subview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchListener;
import com.garnebex.djcoreapp.warrant.XRangeBar;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own click listener for both buttons and as the range bar's listener, both
 * registered in initViews.
 */
public class WarrantMatchDayView extends RelativeLayout implements View.OnClickListener, ConditionBindable,
														XRangeBar.OnRangeBarChangeListener {

	private static final Logger logger = LoggerFactory.getLogger(WarrantMatchDayView.class);

	protected static final int LAYOUT_WARRANT_MATCH_DAY_VIEW = LayoutRes.layout_warrant_search_match_day_view;

	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_TITLE = IdRes.id_warrant_search_match_day_title;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_COMPLETE_BTN = IdRes.id_warrant_search_match_day_complete;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_CANCEL_BTN = IdRes.id_warrant_search_match_day_cancel;

	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY = IdRes.id_warrant_search_match_day_min_day;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_TEXT = IdRes.id_warrant_search_match_day_min_day_text;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_RANGE_TEXT = IdRes.id_warrant_search_match_day_min_day_range_text;

	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY = IdRes.id_warrant_search_match_day_max_day;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_TEXT = IdRes.id_warrant_search_match_day_max_day_text;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_RANGE_TEXT = IdRes.id_warrant_search_match_day_max_day_range_text;

	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_RANGE = IdRes.id_warrant_search_match_day_range;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_RANGE_BAR = IdRes.id_warrant_search_match_day_rangebar;

	protected ViewGroup mContentView = null;

	protected Context mContext = null;

	protected LayoutInflater mInflater = null;

	protected AutoFitTextView mTitle = null;
	protected XButton mCompleteBtn = null;
	protected XButton mCancelBtn = null;

	protected TextView mMatchDayMinDay = null;
	protected TextView mMatchDayMinDayText = null;

	protected TextView mMatchDayMinDayRangeText = null;

	protected TextView mMatchDayMaxDay = null;
	protected TextView mMatchDayMaxDayText = null;

	protected TextView mMatchDayMaxDayRangeText = null;

	protected TextView mMatchDayRange = null;

	protected XRangeBar mRangeBar = null;

	protected LinearLayout mUseRecentLayout = null;

	/**
	 * The condition being edited; bind replaces it, and saveSetValue writes the chosen range into
	 * its SetValue in place before handing it to the listener.
	 */
	protected Condition mEditCondition = null;

	/**
	 * Maps each item Value to its index in items, so stored "left;right" strings can be turned
	 * into thumb indices; if two items share a Value, the later index wins.
	 */
	protected HashMap<String, Integer> mValueIndexMap = new HashMap<String, Integer>();

	/**
	 * Tick labels built from item Names, indexed the same way as items and the bar's thumbs; null
	 * until a condition with at least one item is bound.
	 */
	protected String[] mGraduationText = null;

	protected WarrantSearchListener mOnWarrantSubViewListener = null;

	/**
	 * May be null, in which case no recent-use rows are built and row clicks do nothing.
	 */
	protected WarrantSearchHistory mWarrantRecentUse = null;

	public WarrantMatchDayView(Context context, WarrantSearchHistory recentUse,
								WarrantSearchListener onWarrantSubViewListener) {

		super(context);

		mContext = context;
		mWarrantRecentUse = recentUse;

		mOnWarrantSubViewListener = onWarrantSubViewListener;

		// The inflater must be set before initViews, which uses it to inflate the layout.
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initViews();

	}

	private void initViews() {

		// Inflated without a parent and then attached by addView, so the findViewById calls below
		// search this view's own child tree.
		mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_MATCH_DAY_VIEW, null);

		// Consume all touches so they do not reach the views underneath
		mContentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		addView(mContentView);

		Typeface fontHelvetica = Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_hight_oblique.otf");

		mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_TITLE);
		mTitle.setText(getResources().getString(StringRes.string_warrant_search_match_day_title));
		mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_COMPLETE_BTN);
		mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_CANCEL_BTN);
		mCompleteBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		mMatchDayMinDay = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY);
		mMatchDayMinDayText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_TEXT);
		mMatchDayMinDayRangeText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_RANGE_TEXT);
		mMatchDayMinDay.setTypeface(fontHelvetica);

		mMatchDayMaxDay = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY);
		mMatchDayMaxDayText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_TEXT);
		mMatchDayMaxDayRangeText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_RANGE_TEXT);
		mMatchDayMaxDay.setTypeface(fontHelvetica);

		Typeface timeNewRomanBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/time_new_roman_bold.ttf");

		mMatchDayRange = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_RANGE);
		mMatchDayRange.setTypeface(timeNewRomanBold);

		mRangeBar = (XRangeBar) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_RANGE_BAR);
		mRangeBar.setOnRangeBarChangeListener(this);

		mUseRecentLayout = (LinearLayout) findViewById(AppResources.IdRes.id_warrant_search_match_day_use_recent_view);

	}

	@Override
	public void bind(Condition condition) {

		// Order matters: updateRangeBar and the recent-use row clicks read mValueIndexMap, so
		// fillValueIndexMap must fill it first.
		mEditCondition = condition;

		fillValueIndexMap();

		updateRangeBar();

		fillRecentUse();

	}

	private void fillValueIndexMap() {
		for (int i = 0; i < mEditCondition.items.size(); i++) {
			mValueIndexMap.put(mEditCondition.items.get(i).Value, i);
		}
	}

	private void updateRangeBar() {

		// With an empty item list nothing is set on the bar, and mGraduationText keeps whatever it
		// held before.
		if (mEditCondition.items.size() > 0) {

			mGraduationText = new String[mEditCondition.items.size()];

			for (int i = 0; i < mEditCondition.items.size(); i++) {
				mGraduationText[i] = mEditCondition.items.get(i).Name;
			}

			mRangeBar.setNumText(mGraduationText);

			// A SetValue equal to AllValue means no restriction, so the thumbs span from the first
			// tick to the last.
			if (mEditCondition.AllValue.equals(mEditCondition.SetValue)) {
				mRangeBar.setThumbIndices(0, mEditCondition.items.size() - 1);
			} else {

				// Otherwise SetValue is read as "left;right" item Values, the format saveSetValue
				// writes; for items with Values 30, 60, 90, the SetValue "30;90" gives indices 0
				// and 2. A value with only one part leaves the thumbs unchanged.
				String[] values = mEditCondition.SetValue.split(";");

				int length = values.length;

				if (values.length < 2) {
					return;
				}

				setThumbIndicesOrEnds(mValueIndexMap.get(values[0]), mValueIndexMap.get(values[1]));

			}

		}

	}

	private void fillRecentUse() {

		if (mWarrantRecentUse == null) {
			return;
		}

		List<RecordValue> records = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();

		for (int i = 0; i < records.size(); i++) {

			String titleText = ConditionTextFormatter.formatConditionValue(mEditCondition.ID, records.get(i).getValue(), mEditCondition);

			ViewGroup rowView = createRecentUseRow(titleText);

			// Rows are added in record-list order and tagged with their position, which the row's
			// click handler passes to setRangeBarRange to fetch the same record again.
			rowView.setTag(i);

			mUseRecentLayout.addView(rowView);

		}

	}

	private ViewGroup createRecentUseRow(String titleText) {

		LinearLayout rowView = (LinearLayout) mInflater.inflate(LayoutRes.layout_warrant_search_use_recent_row_view, null);

		TextView title = (TextView) rowView.findViewById(IdRes.warrant_filter_out_money_use_recent_text);

		title.setText(titleText);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Margins are in pixels, leaving a 5 px gap above each row.
		layoutParams.setMargins(0, 5, 0, 0);

		rowView.setLayoutParams(layoutParams);

		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Integer index = (Integer) v.getTag();

				setRangeBarRange(index);

			}
		});

		return rowView;

	}

	private void setRangeBarRange(int index) {

		if (mWarrantRecentUse != null) {

			// The record list is looked up again here, so the tag index points at the intended
			// record only while the history keeps the order it had when the rows were built.
			RecordValue values = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList().get(index);

			// Uses the same "left;right" parsing as updateRangeBar; records with fewer than two
			// parts are ignored.
			String[] split = values.getValue().split(";");

			if (split.length < 2) {
				return;
			}

			setThumbIndicesOrEnds(mValueIndexMap.get(split[0]), mValueIndexMap.get(split[1]));

		}

	}

	/**
	 * Values missing from the map (null) fall back to the ends: left to 0, right to the last item
	 * index. With 5 items the right fallback is 4.
	 */
	private void setThumbIndicesOrEnds(Integer leftIndex, Integer rightIndex) {
		mRangeBar.setThumbIndices(leftIndex == null ? 0 : leftIndex,
				rightIndex == null ? mEditCondition.items.size() - 1 : rightIndex);
	}

	@Override
	public void onClick(View clickView) {
		int clickId = clickView.getId();
		// Complete saves before dismissing so that copyCondition receives the updated SetValue;
		// Cancel dismisses without touching the condition.
		if (clickId == ID_WARRANT_SEARCH_MATCH_DAY_VIEW_COMPLETE_BTN) {

			saveSetValue();

			mOnWarrantSubViewListener.onDismiss();

		} else if (clickId == ID_WARRANT_SEARCH_MATCH_DAY_VIEW_CANCEL_BTN) {

			mOnWarrantSubViewListener.onDismiss();

		}
	}

	@Override
	public void onRangeChanged(XRangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

		// Thumb indices index straight into mGraduationText, so the tick labels set in bind must
		// cover every index the bar can report.
		mMatchDayMinDay.setText(mGraduationText[leftThumbIndex]);
		mMatchDayMaxDay.setText(mGraduationText[rightThumbIndex]);

		updateVisibility();

	}

	/**
	 * Picks one of four layouts from whether each thumb sits at an end. With 5 ticks: left 0 and
	 * right 4 show only the all-value text; 2 and 4 show the min day with the more-than text; 0
	 * and 3 show the max day with the less-than text; 1 and 3 show both days joined by "~".
	 */
	private void updateVisibility() {

		int leftThumbIndex = mRangeBar.getLeftIndex();
		int rightThumbIndex = mRangeBar.getRightIndex();

		// Despite its name this holds the last tick index, for example 4 on a bar with 5 ticks.
		int tickCount = mRangeBar.getTickCount() - 1;

		if (leftThumbIndex == 0 && rightThumbIndex == tickCount) {

			setMinDayVisible(false);
			setMaxDayVisible(false);
			setRangeVisible(true);

			setMinDayRangeTextVisible(false);
			setMaxDayRangeTextVisible(false);

			mMatchDayRange.setText(getResources().getString(StringRes.string_warrant_search_match_day_all_value));

		} else if (leftThumbIndex != 0 && rightThumbIndex == tickCount) {

			setMinDayVisible(true);
			setMaxDayVisible(false);
			setRangeVisible(false);

			setMinDayRangeTextVisible(true);
			setMaxDayRangeTextVisible(false);

			mMatchDayMinDayRangeText.setText(getResources().getString(StringRes.string_warrant_search_match_day_more_than));

		} else if (leftThumbIndex == 0 && rightThumbIndex != tickCount) {

			setMinDayVisible(false);
			setMaxDayVisible(true);
			setRangeVisible(false);

			setMinDayRangeTextVisible(false);
			setMaxDayRangeTextVisible(true);

			mMatchDayMaxDayRangeText.setText(getResources().getString(StringRes.string_warrant_search_match_day_less_than));

		} else if (leftThumbIndex != 0 && rightThumbIndex != tickCount) {

			setMinDayVisible(true);
			setMaxDayVisible(true);
			setRangeVisible(true);

			setMinDayRangeTextVisible(false);
			setMaxDayRangeTextVisible(false);

			mMatchDayRange.setText("~");

		}

	}

	private void saveSetValue() {

		int leftThumbIndex = mRangeBar.getLeftIndex();
		int rightThumbIndex = mRangeBar.getRightIndex();

		// Stores the chosen pair as "leftValue;rightValue". The full range is also written this
		// way, as the first and last Values rather than AllValue: items 30, 60, 90 give "30;90".
		String setValue = mEditCondition.items.get(leftThumbIndex).Value + ";" + mEditCondition.items.get(rightThumbIndex).Value;

		mEditCondition.SetValue = setValue;

		mOnWarrantSubViewListener.copyCondition(mEditCondition);

	}

	/**
	 * Toggles only between VISIBLE and INVISIBLE, so the layout keeps its space; a view in any
	 * other state, such as GONE, is left as it is. The label follows the day view and is switched
	 * based on the day view's current state.
	 */
	private void setMinDayVisible(boolean isVisible) {
		if (isVisible) {
			if (mMatchDayMinDay.getVisibility() == View.INVISIBLE) {
				mMatchDayMinDay.setVisibility(View.VISIBLE);
				mMatchDayMinDayText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mMatchDayMinDay.getVisibility() == View.VISIBLE) {
				mMatchDayMinDay.setVisibility(View.INVISIBLE);
				mMatchDayMinDayText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same VISIBLE/INVISIBLE toggle, applied to the min-day range text alone.
	 */
	private void setMinDayRangeTextVisible(boolean isVisible) {
		if (isVisible) {
			if (mMatchDayMinDayRangeText.getVisibility() == View.INVISIBLE) {
				mMatchDayMinDayRangeText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mMatchDayMinDayRangeText.getVisibility() == View.VISIBLE) {
				mMatchDayMinDayRangeText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Works like setMinDayVisible, for the max day and its label.
	 */
	private void setMaxDayVisible(boolean isVisible) {
		if (isVisible) {
			if (mMatchDayMaxDay.getVisibility() == View.INVISIBLE) {
				mMatchDayMaxDay.setVisibility(View.VISIBLE);
				mMatchDayMaxDayText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mMatchDayMaxDay.getVisibility() == View.VISIBLE) {
				mMatchDayMaxDay.setVisibility(View.INVISIBLE);
				mMatchDayMaxDayText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same toggle, applied to the max-day range text alone.
	 */
	private void setMaxDayRangeTextVisible(boolean isVisible) {
		if (isVisible) {
			if (mMatchDayMaxDayRangeText.getVisibility() == View.INVISIBLE) {
				mMatchDayMaxDayRangeText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mMatchDayMaxDayRangeText.getVisibility() == View.VISIBLE) {
				mMatchDayMaxDayRangeText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same toggle, for the middle text that shows either the all-value string or "~".
	 */
	private void setRangeVisible(boolean isVisible) {
		if (isVisible) {
			if (mMatchDayRange.getVisibility() == View.INVISIBLE) {
				mMatchDayRange.setVisibility(View.VISIBLE);
			}
		} else {
			if (mMatchDayRange.getVisibility() == View.VISIBLE) {
				mMatchDayRange.setVisibility(View.INVISIBLE);
			}
		}
	}

}
