/*
 * Plain mutable state for one option order-box table: the four TableLayouts, the month list, the
 * current side, exercise and month picks, and the selected leg pairs. All fields are public and
 * read or written directly; OrderBoxBase.setStrategyData keeps a reference to an instance handed
 * in through bind.
 */
package com.garnebex.djcoreview.trade.symbolselect.orderbox;

import android.util.SparseArray;
import android.widget.TableLayout;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector.SelectedItem;

import java.util.List;
import java.util.Map;

public class OptionTableHolder {
	public TableLayout mSelectTable;
	public TableLayout mOppositeTable;
	public TableLayout mCallTable;
	public TableLayout mPutTable;
	public List<MonthInfo> mMonthList;

	public OrderSide mSelectBS;
	public boolean mIsShortPeriod;
	public boolean mSelectButtonIsChecked;
	public String mSelectExercise;
	public MonthInfo mSelectMonthItem;
	public String mSelectMonthID;
	public boolean mIsOppositeItemSelected;

	/**
	 * The selected items, keyed by buy/sell side.
	 */
	public Map<OrderSide,SelectedItem> mSelectedPair = null;

	/**
	 *  The selected items of a double buy or double sell.
	 */
	public SparseArray<SelectedItem> mDoublePair = null;
	/**
	 * Both flags start false; mDoublePair stays null until something assigns it, whatever these
	 * flags hold.
	 */
	public boolean mIsDoubleBuy = false;
	public boolean mIsDoubleSell = false;

}
