/*
 * Shows a panel where the user picks a range over the condition's ordered options with a two-thumb
 * range bar, then writes the chosen pair back into the condition. setCondition must be called
 * after construction: it maps option values to positions, loads option names as tick labels,
 * places the thumbs from the condition's current value and adds rows for recently used values.
 * When the bar reports a change, the two price labels are refreshed and updateLabelVisibility
 * picks which labels show and their wording from where the thumbs sit relative to the ends and the
 * "0%" tick. Complete stores the pair, hands the condition to the listener and dismisses; Cancel
 * only dismisses; tapping a recent row moves the thumbs to that stored pair.
 */
package com.garnebex.djcoreapp.mode.quote.warrant.outmoney;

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
 * 出入價比分頁
 *
 */
public class OutMoneyView extends RelativeLayout implements View.OnClickListener, ConditionListener, XRangeBar.OnRangeBarChangeListener {
  private static final Logger logger = LoggerFactory.getLogger(OutMoneyView.class);

  /**
   * Layout and view ids resolved through AppResources; onClick compares the clicked view's id
   * against the two button ids below.
   */
  protected static final int LAYOUT_WARRANT_OUT_MONEY_VIEW = AppResources.LayoutRes.layout_warrant_search_out_money_view;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_TITLE = AppResources.IdRes.id_warrant_search_out_money_title;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_COMPLETE_BTN = AppResources.IdRes.id_warrant_search_out_money_complete;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_CANCEL_BTN = AppResources.IdRes.id_warrant_search_out_money_cancel;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_PRICE = AppResources.IdRes.id_warrant_search_out_money_price;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_TEXT = AppResources.IdRes.id_warrant_search_out_money_text;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_PRICE = AppResources.IdRes.id_warrant_search_in_money_price;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_TEXT = AppResources.IdRes.id_warrant_search_in_money_text;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_VIEW_RANGE = AppResources.IdRes.id_warrant_search_out_money_range;
  protected static final int ID_WARRANT_SEARCH_OUT_MONEY_RANGE_BAR = AppResources.IdRes.id_warrant_search_out_money_rangebar;
  protected ViewGroup mContentView;
  protected Context mContext;
  protected LayoutInflater mInflater;
  protected AutoFitTextView mTitle;   // title
  protected XButton mCompleteBtn;     // 完成button
  protected XButton mCancelBtn;       // 取消button
  protected TextView mOutMoneyPrice;  // 出價
  protected TextView mOutMoneyText;   // 出價前面的字
  protected TextView mInMoneyPrice;   // 進價
  protected TextView mInMoneyText;    // 進價前面的字
  protected TextView mOutMoneyRange;  // 進出價範圍橫槓
  protected XRangeBar mRangeBar;      // 出入價範圍橫槓
  protected LinearLayout mUseRecentLayout;  // 過去使用紀錄
  // 設定給出入價比的資訊
  protected Condition mEditCondition;
  /**
   * Maps each option's Value string to its position in items, so stored "left;right" strings can
   * be turned back into thumb indices; if two items share a Value, the later index overwrites the
   * earlier one.
   */
  protected HashMap<String, Integer> mValueIndexMap = new HashMap<String, Integer>();
  // 出入價比刻度的文字
  protected String[] mGraduationText;
  // listener (便於回呼)
  protected WarrantSearchListener mWarrantSubViewListener;
  // 權證條件設定最近使用資訊
  protected WarrantSearchHistory mWarrantRecentUse;

  /**
   * Constructor
   *
   * @param warrantRecentUse     最近使用紀錄
   * @param warrantSubViewListener listener instance
   */
  public OutMoneyView(Context context, WarrantSearchHistory warrantRecentUse, WarrantSearchListener warrantSubViewListener) {
    super(context);

    mContext = context;
    mWarrantSubViewListener = warrantSubViewListener;
    mWarrantRecentUse = warrantRecentUse;

    // The inflater must exist before initViews, which inflates the root layout and the recent rows
    // with it.
    mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    initViews();
  }

  /**
   * 從layout描出view
   */
  private void initViews() {
    // root layout
    mContentView = (ViewGroup) mInflater.inflate(LAYOUT_WARRANT_OUT_MONEY_VIEW, null);
    // 吃掉touch event，不讓點擊傳到下一層
    mContentView.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        return true;
      }
    });
    // The inflated layout is added as a child before any findViewById call, since those lookups
    // search this view's children.
    addView(mContentView);

    // fonts
    Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_hight_oblique.otf");

    // set title
    mTitle = (AutoFitTextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_TITLE);
    mTitle.setText(getResources().getString(AppResources.StringRes.string_warrant_search_out_money_title));

    // 完成button
    mCompleteBtn = (XButton) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_COMPLETE_BTN);
    mCancelBtn = (XButton) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_CANCEL_BTN);
    // Both buttons share this view as their click handler; onClick tells them apart by id.
    mCompleteBtn.setOnClickListener(this);
    mCancelBtn.setOnClickListener(this);
    // 出入價比(出價)
    mOutMoneyPrice = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_PRICE);
    mOutMoneyText = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_OUT_TEXT);
    // Both price values use the oblique font; the range label below gets the bold font instead.
    mOutMoneyPrice.setTypeface(typeface);
    // 出入價比(進價)
    mInMoneyPrice = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_PRICE);
    mInMoneyText = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_IN_TEXT);
    mInMoneyPrice.setTypeface(typeface);
    // 出入價比刻度
    typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/time_new_roman_bold.ttf");
    mOutMoneyRange = (TextView) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_VIEW_RANGE);
    mOutMoneyRange.setTypeface(typeface);
    // 出入價比範圍選單
    mRangeBar = (XRangeBar) findViewById(ID_WARRANT_SEARCH_OUT_MONEY_RANGE_BAR);
    mRangeBar.setBarGradient(true);
    // Thumb movements are reported back to onRangeChanged, which refreshes the labels.
    mRangeBar.setOnRangeBarChangeListener(this);

    // Container that fillRecentUse appends one row per recent record into.
    mUseRecentLayout = (LinearLayout) findViewById(AppResources.IdRes.id_warrant_search_out_money_use_recent_view);
  }

  /**
   * 傳遞要搜尋的類別及條件
   *
   * @param condition
   */
  @Override
  public void setCondition(Condition condition) {
    mEditCondition = condition;
    // The map is filled before setupRangeBar because placing the thumbs from SetValue looks up
    // indices in it; fillRecentUse comes last and only adds rows.
    fillValueIndexMap();
    setupRangeBar();
    fillRecentUse();
  }

  /**
   * 填入過去使用紀錄
   */
  private void fillRecentUse() {
    // Without a history object no recent rows are added.
    if (mWarrantRecentUse != null) {
      List<RecordValue> valueList = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList();
      ViewGroup recent;
      for (int i = 0; i < valueList.size(); i++) {
        // Turns the raw stored value into display text for the row, using this condition's ID and
        // definition.
        String value = ConditionTextFormatter.formatConditionValue(mEditCondition.ID, valueList.get(i).getValue(), mEditCondition);
        recent = createRecentRow(value);
        // tag用來做recent的index
        recent.setTag(i);
        mUseRecentLayout.addView(recent);
      }
    }
  }

  /**
   * 將每個選項value與位置index對照表填入hashmap
   */
  private void fillValueIndexMap() {
    // Index i is the same position used for the tick labels, so a map hit is directly a thumb
    // index.
    for (int i = 0; i < mEditCondition.items.size(); i++) {
      mValueIndexMap.put(mEditCondition.items.get(i).Value, i);
    }
  }

  /**
   * 設定range bar
   */
  private void setupRangeBar() {
    // With no items the bar gets no labels and no thumb positions.
    if (mEditCondition.items.size() > 0) {
      // 設定刻度數字
      mGraduationText = new String[mEditCondition.items.size()];
      for (int i = 0; i < mEditCondition.items.size(); i++) {
        mGraduationText[i] = mEditCondition.items.get(i).Name;
      }
      // 將選項設到range bar
      mRangeBar.setNumText(mGraduationText);

      // 設定選取的範圍
      // 目前選取的值
      if (mEditCondition.AllValue.equals(mEditCondition.SetValue)) {
        // SetValue equal to AllValue means no restriction, so the thumbs span the whole bar; with
        // 7 items they go to 0 and 6.
        mRangeBar.setThumbIndices(0, mEditCondition.items.size() - 1);
      } else {
        // get location
        String[] value = mEditCondition.SetValue.split(";");
        // SetValue is expected as "left;right", e.g. "a;b" gives two parts; with fewer than two
        // parts the thumbs are left where the bar already has them.
        if (value.length < 2) {
          return;
        }
        Integer leftIndex = mValueIndexMap.get(value[0]);
        Integer rightIndex = mValueIndexMap.get(value[1]);
        // check null, not in map
        leftIndex = (leftIndex == null ? 0 : leftIndex);
        rightIndex = (rightIndex == null ? mEditCondition.items.size() - 1 : rightIndex);
        // 設定到RangeBar
        mRangeBar.setThumbIndices(leftIndex, rightIndex);
      }
    }
  }

  // --- overrides ---
  @Override
  public void onClick(View view) {
    // 確定點了完成button
    if (view.getId() == ID_WARRANT_SEARCH_OUT_MONEY_VIEW_COMPLETE_BTN) {
      // The selection is written and passed to the listener before dismissing, so the listener
      // receives the updated condition first.
      applySelection();
      mWarrantSubViewListener.onDismiss();
    } else if (view.getId() == ID_WARRANT_SEARCH_OUT_MONEY_VIEW_CANCEL_BTN) {
      mWarrantSubViewListener.onDismiss();
    }
  }

  @Override
  public void onRangeChanged(XRangeBar rangeBar, int leftIndex, int rightIndex) {
    // Labels show the tick name with every "-" and "+" removed and trimmed, so "-10%" shows as
    // "10%"; the side is carried by the wording that updateLabelVisibility sets.
    mOutMoneyPrice.setText(mGraduationText[leftIndex].replace("-", "").replace("+", "").trim());
    mInMoneyPrice.setText(mGraduationText[rightIndex].replace("-", "").replace("+", "").trim());
    updateLabelVisibility();
  }

  /**
   * 產生最近使用紀錄的單行view
   *
   * @param text 內容文字
   */
  private ViewGroup createRecentRow(String text) {
    // inflate
    LinearLayout recentRow;
    // The row is inflated without a parent, so its layout params are set explicitly below.
    recentRow = (LinearLayout) mInflater.inflate(AppResources.LayoutRes.layout_warrant_search_use_recent_row_view, null);

    // 設定文字
    TextView recentText = (TextView) recentRow.findViewById(AppResources.IdRes.warrant_filter_out_money_use_recent_text);
    recentText.setText(text);

    // 設定上下間距
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    // Adds a 5-pixel gap above each row so stacked rows do not touch.
    params.setMargins(0, 5, 0, 0);
    recentRow.setLayoutParams(params);
    // 設定點選事件
    recentRow.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag set in fillRecentUse is the row's record index, used to fetch the same record
        // again.
        setRangeBarRange((Integer)v.getTag());
      }
    });
    return recentRow;
  }

  // view state control
  private void applySelection() {
    int leftIndex = mRangeBar.getLeftIndex();
    int rightIndex = mRangeBar.getRightIndex();
    // Stores the two chosen items' Values joined by ";", e.g. values "x" and "y" give "x;y", the
    // same format setupRangeBar and setRangeBarRange split.
    mEditCondition.SetValue = mEditCondition.items.get(leftIndex).Value + ";" + mEditCondition.items.get(rightIndex).Value;
    // notify listener
    mWarrantSubViewListener.copyCondition(mEditCondition);
  }

  /**
   * Picks one of four label layouts from whether the left thumb is at the first tick and the right
   * thumb at the last; the four branches cover every combination, so exactly one runs.
   */
  private void updateLabelVisibility() {
    int leftIndex = mRangeBar.getLeftIndex();
    int rightIndex = mRangeBar.getRightIndex();
    int maxIndex = mRangeBar.getTickCount() - 1;
    // Integer half of the last index; with 9 ticks maxIndex is 8 and midIndex 4.
    int midIndex = Math.abs(maxIndex / 2);
    int zeroIndex;
    String leftText = mGraduationText[leftIndex];
    String rightText = mGraduationText[rightIndex];

    // find zero index
    zeroIndex = getZeroIndex();

    // set visibility and form text
    if (leftIndex == 0 && rightIndex == maxIndex) {
      // all value
      mOutMoneyText.setVisibility(View.INVISIBLE);
      // Both thumbs at the ends: the price fields are hidden and only the range label shows, with
      // the "all" text.
      mOutMoneyPrice.setVisibility(View.INVISIBLE);
      mInMoneyText.setVisibility(View.INVISIBLE);
      mInMoneyPrice.setVisibility(View.INVISIBLE);
      mOutMoneyRange.setVisibility(View.VISIBLE);
      // 顯示全部
      mOutMoneyRange.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_all_value));
    } else if (leftIndex != 0 && rightIndex == maxIndex) {
      // range more than min
      mOutMoneyText.setVisibility(View.VISIBLE);
      // Only a lower bound remains, so only the out side shows; the wording is at-money when the
      // left tick is "0%", in-money when it lies right of the zero tick, otherwise out-money. With
      // ticks "-20%","-10%","0%","10%","20%" the zero index is 2, so left index 3 gives the
      // in-money wording.
      mOutMoneyPrice.setVisibility(View.VISIBLE);
      mInMoneyText.setVisibility(View.INVISIBLE);
      mInMoneyPrice.setVisibility(View.INVISIBLE);
      mOutMoneyRange.setVisibility(View.INVISIBLE);
      // check restrict value
      if (leftText.equalsIgnoreCase("0%")) {
        // at money
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_at_money));
      } else if (leftIndex > zeroIndex) {
        // in money
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_in_money));
      } else {
        // out money
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_more_than_out_money));
      }
    } else if (leftIndex == 0 && rightIndex != maxIndex) {
      // range less than max
      mOutMoneyText.setVisibility(View.INVISIBLE);
      // Mirror of the previous case: only the upper bound shows; "0%" gives at-money, a right
      // index left of the zero tick gives out-money, otherwise in-money.
      mOutMoneyPrice.setVisibility(View.INVISIBLE);
      mInMoneyText.setVisibility(View.VISIBLE);
      mInMoneyPrice.setVisibility(View.VISIBLE);
      mOutMoneyRange.setVisibility(View.INVISIBLE);
      // check restrict value
      if (rightText.equalsIgnoreCase("0%")) {
        // at money
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_at_money));
      } else if (rightIndex < zeroIndex) {
        // out money
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_out_money));
      } else {
        // in money
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_less_than_in_money));
      }
    } else if (leftIndex != 0 && rightIndex != maxIndex) {
      // default
      mOutMoneyText.setVisibility(View.VISIBLE);
      // Both thumbs are inside, so both sides and a "~" separator show. mOutMoneyText carries the
      // left bound's wording and mInMoneyText the right's; a "0%" on either side gives that side
      // at-money, otherwise this branch compares the indices with midIndex, not zeroIndex: both
      // past mid gives in/in, both before mid gives out/out, straddling gives out/in.
      mOutMoneyPrice.setVisibility(View.VISIBLE);
      mInMoneyText.setVisibility(View.VISIBLE);
      mInMoneyPrice.setVisibility(View.VISIBLE);
      if (leftText.equalsIgnoreCase("0%")) {
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_at_money));
      } else if (rightText.equalsIgnoreCase("0%")) {
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_at_money));
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
      } else if (leftIndex > midIndex) {
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
      } else if (rightIndex < midIndex) {
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
      } else {
        mInMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_in_money));
        mOutMoneyText.setText(getResources().getString(AppResources.StringRes.string_warrant_search_pd_ratio_out_money));
      }
      mOutMoneyRange.setVisibility(View.VISIBLE);
      mOutMoneyRange.setText("~");
    }
  }

  /**
   * 找出0等於第幾個index
   *
   * @return 第幾個index
   */
  private int getZeroIndex() {
    // Stays 0 when no tick reads exactly "0%"; if several do, the last match wins because the loop
    // does not stop early.
    int zeroIndex = 0;
    for (int i = 0; i < mGraduationText.length; i++) {
      if (mGraduationText[i].equals("0%")) {
        zeroIndex = i;
      }
    }
    return zeroIndex;
  }

  /**
   * 設定範圍
   *
   * @param recentIndex 要使用第幾個
   */
  private void setRangeBarRange(int recentIndex) {
    if (mWarrantRecentUse != null) {
      // Re-fetches the record list for this condition and takes the entry at the row's index,
      // splitting its value into left and right parts.
      String[] values = mWarrantRecentUse.findRecord(mEditCondition.ID).getRecordList().get(recentIndex).getValue().split(";");
      // Thumbs move only when both parts exist and both are known option values; otherwise the bar
      // is left unchanged.
      if (values.length >= 2 && mValueIndexMap.containsKey(values[0]) && mValueIndexMap.containsKey(values[1])) {
        mRangeBar.setThumbIndices(mValueIndexMap.get(values[0]), mValueIndexMap.get(values[1]));
      }
    }
  }
}
