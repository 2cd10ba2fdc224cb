/*
 * Shows a touch-blocking panel where the user picks a match-day range from a condition's ordered
 * items with a two-thumb range bar, and writes the pick back to the condition as
 * "leftValue;rightValue". The constructor inflates and wires the layout. The caller then calls
 * setWarrantSearchCondition before updateRangeBar or loadRecentUse, since both read mEditCondition
 * and the value-to-index map it builds. Thumb moves come back through onRangeChanged, which
 * refreshes the min/max labels. Tapping a recent-use row moves the thumbs, while the complete
 * button commits the range and notifies the listener, and cancel only notifies.
 */
package com.garnebex.djcoreapp.warrant;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.warrantsearch.RecordValue;
import com.garnebex.djcore.data.warrantsearch.WarrantSearchHistory;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.util.ConditionTextFormatter;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.text.AutoFitTextView;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener for the complete and cancel buttons and as the range bar's change
 * listener, so both callbacks below are routed here.
 */
public class WarrantMatchDayView extends RelativeLayout implements View.OnClickListener, XRangeBar.OnRangeBarChangeListener {
	
	private final static Logger logger = LoggerFactory.getLogger(WarrantMatchDayView.class);
	
	protected static final int LAYOUT_WARRANT_MATCH_DAY_VIEW = AppResources.LayoutRes.layout_warrant_search_match_day_view;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_TITLE = AppResources.IdRes.id_warrant_search_match_day_title;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_match_day_complete;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_CANCEL_BTN = AppResources.IdRes.id_warrant_search_match_day_cancel;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY = AppResources.IdRes.id_warrant_search_match_day_min_day;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_TEXT = AppResources.IdRes.id_warrant_search_match_day_min_day_text;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_RANGE_TEXT = AppResources.IdRes.id_warrant_search_match_day_min_day_range_text;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY = AppResources.IdRes.id_warrant_search_match_day_max_day;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_TEXT = AppResources.IdRes.id_warrant_search_match_day_max_day_text;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_RANGE_TEXT = AppResources.IdRes.id_warrant_search_match_day_max_day_range_text;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_VIEW_RANGE = AppResources.IdRes.id_warrant_search_match_day_range;
	protected static final int ID_WARRANT_SEARCH_MATCH_DAY_RANGE_BAR = AppResources.IdRes.id_warrant_search_match_day_rangebar;
	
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
	

	protected Condition mEditCondition = null;
	/**
	 * Maps each item's Value to its position in items, letting stored "a;b" strings be turned back
	 * into thumb indices; if two items share a Value the later index wins, and entries are added
	 * to, not cleared, when a new condition is set.
	 */
	protected HashMap<String, Integer> mValueIndexMap = new HashMap<String, Integer>();
	/**
	 * Tick labels index-aligned with items; stays null until updateRangeBar runs with at least one
	 * item, and onRangeChanged indexes into it with thumb positions.
	 */
	protected String[] mGraduationText = null;
	
	protected WarrantSearchListener mSearchConditionChangeListener  = null;

	protected WarrantSearchHistory mWarrantRecentUse = null;
	
	public WarrantMatchDayView(Context context, WarrantSearchHistory recent, WarrantSearchListener listener) {
		super(context);
		mContext = context;
		mWarrantRecentUse = recent;
		mSearchConditionChangeListener = listener;
		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initViews();
	}
	
	private void initViews() {
		// Inflated with a null parent, so the layout's root layout_ attributes are not applied and
		// addView below gives it default parameters.
		mContentView = (ViewGroup)mInflater.inflate(LAYOUT_WARRANT_MATCH_DAY_VIEW, null);
		// consume all touches so they do not reach the views underneath
		mContentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The content must be attached before the findViewById calls that follow, because they
		// search this view's children.
		this.addView(mContentView);
		final Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_hight_oblique.otf");
		
		mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_TITLE);
		mTitle.setText(this.getResources().getString(AppResources.StringRes.string_warrant_search_match_day_title));
		mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_COMPLETE_BTN);
		mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_CANCEL_BTN);
		mCompleteBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		
		mMatchDayMinDay = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY);
		mMatchDayMinDayText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_TEXT);
		mMatchDayMinDayRangeText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MIN_DAY_RANGE_TEXT);
		mMatchDayMinDay.setTypeface(font);
		
		mMatchDayMaxDay = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY);
		mMatchDayMaxDayText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_TEXT);
		mMatchDayMaxDayRangeText = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_MAX_DAY_RANGE_TEXT);
		mMatchDayMaxDay.setTypeface(font);
		
		Typeface font2 = Typeface.createFromAsset(mContext.getAssets(), "fonts/time_new_roman_bold.ttf");
		mMatchDayRange = (TextView) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_VIEW_RANGE);
		mMatchDayRange.setTypeface(font2);
		
		mRangeBar = (XRangeBar) findViewById(ID_WARRANT_SEARCH_MATCH_DAY_RANGE_BAR);
		// Without this registration thumb moves would not reach onRangeChanged and the labels
		// would never update.
		mRangeBar.setOnRangeBarChangeListener(this);
		
		mUseRecentLayout = (LinearLayout)findViewById(AppResources.IdRes.id_warrant_search_match_day_use_recent_view);
		
	}
	
	/**
	 * Must be called before updateRangeBar, loadRecentUse or any button or thumb callback, all of
	 * which dereference mEditCondition.
	 */
	public void setWarrantSearchCondition(Condition condition) {
		mEditCondition = condition;
		buildValueIndexMap();
	}
	
	private void buildValueIndexMap() {
		for (int i=0; i<mEditCondition.items.size(); i++) {
			mValueIndexMap.put(mEditCondition.items.get(i).Value, i);
		}
	}
	
	/**
	 * Builds tick labels from item Names, then places the thumbs: when SetValue equals AllValue
	 * the thumbs span everything, e.g. 3 items give indices 0 and 2; otherwise SetValue such as
	 * "5;10" is split and each part is looked up in mValueIndexMap. With no items nothing changes.
	 */
	public void updateRangeBar() {
		if (mEditCondition.items.size() > 0) {
			mGraduationText = new String[mEditCondition.items.size()];
			
			for (int i=0; i<mEditCondition.items.size(); i++) {
				mGraduationText[i] = mEditCondition.items.get(i).Name;
			}
			
			mRangeBar.setNumText(mGraduationText);
			
			if (mEditCondition.AllValue.equals(mEditCondition.SetValue)) {
				mRangeBar.setThumbIndices(0, mEditCondition.items.size()-1);
			}
			else {
				String[] setValues = mEditCondition.SetValue.split(";");
				int count = setValues.length;
				// A SetValue with no ';' leaves the thumbs where the bar already had them.
				if (setValues.length < 2) {
					return;
				}
				
				// A part that is not a known Value gives null from the map, which the helper turns
				// into the matching end of the bar.
				setThumbIndicesOrEnds(mValueIndexMap.get(setValues[0]), mValueIndexMap.get(setValues[1]));
			}
		}
	}
	
	/**
	 * Adds one tappable row per stored record for this condition's ID; rows are appended, so a
	 * second call adds a second set below the first.
	 */
	public void loadRecentUse() {
		if (mWarrantRecentUse == null) {
			return;
		}
		
		List<RecordValue> values = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
		
		ViewGroup recentRow = null;
		for (int i=0; i<values.size(); i++) {
			// Only the formatted text is shown; the raw record value is recovered later through
			// the row's tag index.
			String displayValue = ConditionTextFormatter.formatConditionValue(mEditCondition.ID, values.get(i).getValue(), mEditCondition);
			recentRow = createRecentUseRow(displayValue);
			// The tag is the record's position in the list, which setRangeBarRange uses to fetch
			// the raw value again on tap.
			recentRow.setTag(i);
			mUseRecentLayout.addView(recentRow);
		}
	}
	
	private ViewGroup createRecentUseRow(String text) {
		ViewGroup recentRow = (LinearLayout)mInflater.inflate(AppResources.LayoutRes.layout_warrant_search_use_recent_row_view, null);
		TextView recentText = (TextView) recentRow.findViewById(AppResources.IdRes.warrant_filter_out_money_use_recent_text);
		recentText.setText(text);
		// Row fills its parent's width and height, with a 5-pixel top margin to space it from the
		// previous row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 5, 0, 0);
		recentRow.setLayoutParams(layoutParams);
		recentRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Integer tag set in loadRecentUse unboxes to the record index here.
				setRangeBarRange((Integer) v.getTag());
			}
			
		});
		
		return recentRow;
	}
	
	/**
	 * Re-reads the record list at tap time and indexes it by the row's position, so this relies on
	 * the list order matching what loadRecentUse saw. A value like "3;7" moves the thumbs to the
	 * indices of items "3" and "7"; a value without ';' is ignored.
	 */
	private void setRangeBarRange(int recentUseIndex) {
		if (mWarrantRecentUse == null) {
			return;
		}
		
		List<RecordValue> recentValues = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
		String value = recentValues.get(recentUseIndex).getValue();
		
		String[] values = value.split(";");
		if (values.length < 2) {
			return;
		}
		
		setThumbIndicesOrEnds(mValueIndexMap.get(values[0]), mValueIndexMap.get(values[1]));
	}

	/**
	 * An unknown left value (null) starts the range at the first item; an unknown right value
	 * falls back to the last item index (for example, 2 for items 0 to 2).
	 */
	private void setThumbIndicesOrEnds(Integer indexL, Integer indexR) {
		mRangeBar.setThumbIndices(indexL == null ? 0 : indexL,
				indexR == null ? mEditCondition.items.size() - 1 : indexR);
	}

	/**
	 * Complete writes the range into the condition before signalling finish; cancel skips the
	 * write, so SetValue keeps its previous value.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ID_WARRANT_SEARCH_MATCH_DAY_VIEW_COMPLETE_BTN) {
			commitRangeSelection();
			mSearchConditionChangeListener.onSearchFinished();
		}
		else if (v.getId() == ID_WARRANT_SEARCH_MATCH_DAY_VIEW_CANCEL_BTN) {
			mSearchConditionChangeListener.onSearchFinished();
		}
	}

	/**
	 * Thumb indices are used directly as positions in mGraduationText, so updateRangeBar must have
	 * run first.
	 */
	@Override
	public void onRangeChanged(XRangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
		mMatchDayMinDay.setText(mGraduationText[leftThumbIndex]);
		mMatchDayMaxDay.setText(mGraduationText[rightThumbIndex]);
		updateRangeLabels();
	}
	
	/**
	 * Picks one of four label layouts from the bar's current thumbs. With 5 ticks (maxIndex 4):
	 * left 0, right 4 shows only the all-value text; left 2, right 4 shows the min day with the
	 * more-than caption; left 0, right 2 shows the max day with the less-than caption; left 1,
	 * right 3 shows min, "~" and max.
	 */
	private void updateRangeLabels() {
		int leftIndex = mRangeBar.getLeftIndex();
		int rightIndex = mRangeBar.getRightIndex();
		// The right end is taken from the bar's tick count, not from items, so the two must agree
		// for the all-value case to be detected.
		int maxIndex = mRangeBar.getTickCount() - 1;
		
		if (leftIndex == 0 && rightIndex == maxIndex) {
			setMinDayVisible(false);
			setMaxDayVisible(false);
			setRangeTextVisible(true);
			setMinDayRangeTextVisible(false);
			setMaxDayRangeTextVisible(false);
			mMatchDayRange.setText(this.getResources().getString(AppResources.StringRes.string_warrant_search_match_day_all_value));
		}
		else if (leftIndex != 0 && rightIndex == maxIndex) {
			setMinDayVisible(true);
			setMaxDayVisible(false);
			setRangeTextVisible(false);
			setMinDayRangeTextVisible(true);
			setMaxDayRangeTextVisible(false);
			mMatchDayMinDayRangeText.setText(this.getResources().getString(AppResources.StringRes.string_warrant_search_match_day_more_than));
		}
		else if (leftIndex == 0 && rightIndex != maxIndex) {
			setMinDayVisible(false);
			setMaxDayVisible(true);
			setRangeTextVisible(false);
			setMinDayRangeTextVisible(false);
			setMaxDayRangeTextVisible(true);
			mMatchDayMaxDayRangeText.setText(this.getResources().getString(AppResources.StringRes.string_warrant_search_match_day_less_than));
		}
		else if (leftIndex != 0 && rightIndex != maxIndex) {
			setMinDayVisible(true);
			setMaxDayVisible(true);
			setRangeTextVisible(true);
			setMinDayRangeTextVisible(false);
			setMaxDayRangeTextVisible(false);
			mMatchDayRange.setText("~");
		}
	}
	
	/**
	 * Stores the selection as the two item Values joined by ';', e.g. left 0 and right 2 over
	 * Values "A","B","C" gives "A;C"; a full-range pick is stored as this pair too, not as
	 * AllValue.
	 */
	private void commitRangeSelection() {
		int leftIndex = mRangeBar.getLeftIndex();
		int rightIndex = mRangeBar.getRightIndex();
		
		mEditCondition.SetValue = mEditCondition.items.get(leftIndex).Value + ";" + mEditCondition.items.get(rightIndex).Value;
		
		// The listener receives the same Condition object that was edited in place.
		mSearchConditionChangeListener.onConditionChanged(mEditCondition);
	}
	
	/**
	 * Each visibility setter flips only between VISIBLE and INVISIBLE, keeping the view's space so
	 * the layout does not shift; a view in GONE is left untouched. The min day value and its
	 * caption change together, keyed on the value view's state.
	 */
	private void setMinDayVisible(boolean visible) {
		if (visible) {
			if (mMatchDayMinDay.getVisibility() == View.INVISIBLE) {
				mMatchDayMinDay.setVisibility(View.VISIBLE);
				mMatchDayMinDayText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mMatchDayMinDay.getVisibility() == View.VISIBLE) {
				mMatchDayMinDay.setVisibility(View.INVISIBLE);
				mMatchDayMinDayText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setMinDayRangeTextVisible(boolean visible) {
		if (visible) {
			if (mMatchDayMinDayRangeText.getVisibility() == View.INVISIBLE) {
				mMatchDayMinDayRangeText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mMatchDayMinDayRangeText.getVisibility() == View.VISIBLE) {
				mMatchDayMinDayRangeText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Mirrors setMinDayVisible for the max day value and its caption, keyed on the value view's
	 * state.
	 */
	private void setMaxDayVisible(boolean visible) {
		if (visible) {
			if (mMatchDayMaxDay.getVisibility() == View.INVISIBLE) {
				mMatchDayMaxDay.setVisibility(View.VISIBLE);
				mMatchDayMaxDayText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mMatchDayMaxDay.getVisibility() == View.VISIBLE) {
				mMatchDayMaxDay.setVisibility(View.INVISIBLE);
				mMatchDayMaxDayText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setMaxDayRangeTextVisible(boolean visible) {
		if (visible) {
			if (mMatchDayMaxDayRangeText.getVisibility() == View.INVISIBLE) {
				mMatchDayMaxDayRangeText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mMatchDayMaxDayRangeText.getVisibility() == View.VISIBLE) {
				mMatchDayMaxDayRangeText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setRangeTextVisible(boolean visible) {
		if (visible) {
			if (mMatchDayRange.getVisibility() == View.INVISIBLE) {
				mMatchDayRange.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mMatchDayRange.getVisibility() == View.VISIBLE) {
				mMatchDayRange.setVisibility(View.INVISIBLE);
			}
		}
	}
}
