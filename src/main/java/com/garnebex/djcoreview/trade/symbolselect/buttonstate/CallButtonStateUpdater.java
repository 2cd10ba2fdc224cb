/*
 * Turns the buy and sell ImageButtons of option quote tables on or off, cell by cell, so that only
 * legs that fit the current selection stay clickable. Each row holds one LinearLayout per
 * month-list entry. In each cell, child 0 is buy and child 1 is sell, tagged with a month id
 * (ID_TAG1), a price (ID_TAG2) and a Boolean data flag (ID_TAG7). refresh works from the snapshot
 * kept by setStrategyData. clear reads the live selection, restyles the opposite table through
 * loadBackgrounds, then restyles the selected table.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;

import java.util.Map;

public class CallButtonStateUpdater extends OrderBoxBase {

	/**
	 * Holds the argument of the last setStrategyData call that was an OptionTableSnapshot; refresh
	 * reads its call table, put table and month list.
	 */
	protected OptionTableSnapshot mInitStrategyData;

	public CallButtonStateUpdater(Context context) {
		super(context);
	}
	
	@Override
	public void resetState()
	{
		super.resetState();
		// refresh reads this field without a null check, so after a reset it needs setStrategyData
		// to store a new snapshot first.
		mInitStrategyData = null;
	}

	/**
	 * Disables the buy button of every call-table cell and the sell button of every put-table cell
	 * whose button has a month id under ID_TAG1. The other button of each cell and untagged cells
	 * keep their current state.
	 */
	@Override
	public void refresh() {
		// 凍結「買進」鈕
		TableLayout tableLayout = mInitStrategyData.mCallTable;
		int rowCount = tableLayout.getChildCount();
		// Columns come from the month list size, not from each row's child count, so every row
		// must hold at least one cell per month or the cast chain fails on a null child.
		int columnCount = mInitStrategyData.mMonthList.size();
		for (int i = 0; i < rowCount; i++) {
			TableRow tableRow = (TableRow) tableLayout.getChildAt(i);
			for (int j = 0; j < columnCount; j++) {
				LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(j);

				// [0]: Buy, [1]: Sell
				ImageButton button1 = (ImageButton) linearLayout.getChildAt(0);
				
                Object tag1 = button1.getTag(ID_TAG1);
                if(tag1 != null)
                {
                	setButtonBackground(button1, mBuyDisableBG);
    				button1.setEnabled(false);
                }
			}
		}

		// 凍結「賣出」鈕
		tableLayout = mInitStrategyData.mPutTable;
		rowCount = tableLayout.getChildCount();
		columnCount = mInitStrategyData.mMonthList.size();

		for (int i = 0; i < rowCount; i++) {
			TableRow tableRow = (TableRow) tableLayout.getChildAt(i);

			for (int j = 0; j < columnCount; j++) {
				LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(j);

				// [0]: Buy, [1]: Sell
				ImageButton button1 = (ImageButton) linearLayout.getChildAt(1);
				
                Object tag1 = button1.getTag(ID_TAG1);
                if(tag1 != null)
                {
                	setButtonBackground(button1, mSellDisableBG);
    				button1.setEnabled(false);
                }
			}
		}
	}

	/**
	 * Stores the argument as the refresh snapshot only when it is an OptionTableSnapshot; any
	 * other type leaves the previous snapshot in place.
	 */
	@Override
	protected void setStrategyData(Object strategyData) {
		super.setStrategyData(strategyData);
		if(strategyData instanceof OptionTableSnapshot)
		{
			mInitStrategyData = (OptionTableSnapshot) strategyData;
		}
	}

	/**
	 * Recomputes which buttons of the selected table are enabled. It uses the chosen side, month
	 * and exercise price, whether the chosen button is checked, and the legs already paired. Does
	 * nothing when no selection data is set.
	 */
	@Override
	public void clear() {
		if(mSelectOptionStrategyData == null)
		{
			return;
		}
		TableLayout tableLayout = mSelectOptionStrategyData.mSelectTable;
		int rowCount = tableLayout.getChildCount();
		int columnCount = mSelectOptionStrategyData.mMonthList.size();
		String selectMonthId = mSelectOptionStrategyData.mSelectMonthID;
		String selectPrice = mSelectOptionStrategyData.mSelectExercise;
		OrderSide selectSide = mSelectOptionStrategyData.mSelectBS;
		boolean selectButtonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;
		// The opposite table is restyled before the selected table; both passes read the same
		// selection fields.
		this.loadBackgrounds();

		for (int i = 0; i < rowCount; i++) {
			TableRow tableRow = (TableRow) tableLayout.getChildAt(i);

			for (int j = 0; j < columnCount; j++) {
				LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(j);

				// [0]: Buy, [1]: Sell
				ImageButton button1 = (ImageButton) linearLayout.getChildAt(0);
				ImageButton button2 = (ImageButton) linearLayout.getChildAt(1);

				Object monthId1 = button1.getTag(ID_TAG1);
				Object monthId2 = button2.getTag(ID_TAG1);

				//有時會沒有資料跟報價
				Object price1 = button1.getTag(ID_TAG2);
				Object price2 = button2.getTag(ID_TAG2);
				
				//接收是否有資料
                Object tag1 = button1.getTag(ID_TAG7);
                Object tag2 = button2.getTag(ID_TAG7);


				// Cells lacking a month id on either button are skipped and keep their state.
				if (monthId1 != null && monthId2 != null) {
					// Missing or non-numeric prices count as 0, so a priceless cell matches a
					// selection whose exercise is also non-numeric: selectPrice "abc" and price1
					// null both give 0 and compare equal.
					float selectPriceValue = 0;
					if (TradeUtil.isNumeric(selectPrice)) {
						selectPriceValue = Float.parseFloat(selectPrice);
					}
					float price1Value = 0;
					if (TradeUtil.isNumeric(price1 != null ? price1.toString() : "")) {
						price1Value = Float.parseFloat(price1 != null ? price1.toString() : "");
					}
					float price2Value = 0;
					if (TradeUtil.isNumeric(price2 != null ? price2.toString() : "")) {
						price2Value = Float.parseFloat(price2 != null ? price2.toString() : "");
					}
                    
					//判斷買賣是否有資料
					boolean tag11 = false;
					// When present, ID_TAG7 must hold a Boolean or the cast throws; an absent flag
					// counts as no data.
					if(tag1 != null)
					{
						tag11 = (Boolean)tag1;
					}
					
					boolean tag22 = false;
					if(tag2 != null)
					{
						tag22 = (Boolean)tag2;
					}

					// A side other than B or S leaves the cell unchanged; for B or S, selectedPair
					// must be non-null.
					if (selectSide.equals(OrderSide.B)) {
						// No sell leg paired yet. While unchecked, only the buy at the chosen
						// month and price stays enabled, and other months lose both buttons. Once
						// checked, every buy is enabled and sells are untouched.
						if (selectedPair.get(OrderSide.S) == null) {
							if (!selectButtonIsChecked) {
								// 只凍結必要的「賣出」鈕，「買進」鈕維持原貌。
								if (monthId1.equals(selectMonthId)) {
									if (price1Value == selectPriceValue) {
										setButtonBackground(button1, mBuyBG);
										button1.setEnabled(true);
									} else {
										setButtonBackground(button1, mBuyDisableBG);
										button1.setEnabled(false);
									}
								} else {
									setButtonBackground(button1, mBuyDisableBG);
									button1.setEnabled(false);
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								}
							} else {
								// 只凍結必要的「賣出」鈕，「買進」鈕全亮。
								setButtonBackground(button1, mBuyBG);
								button1.setEnabled(true);
							}
						} else {// 已經點不同日：
							// With a sell leg paired, the unchecked case leaves sell buttons of
							// other months untouched.
							if (!selectButtonIsChecked) {
								// 只凍結必要的「賣出」鈕，「買進」鈕維持原貌。
								if (monthId1.equals(selectMonthId)) {
									if (price1Value == selectPriceValue) {
										setButtonBackground(button1, mBuyBG);
										button1.setEnabled(true);
									} else {
										setButtonBackground(button1, mBuyDisableBG);
										button1.setEnabled(false);
									}
								} else {
									setButtonBackground(button1, mBuyDisableBG);
									button1.setEnabled(false);
								}
							} else {
								// Outside the paired sell leg's month, buy needs both data and a
								// matching price, and sell is closed; inside it, only the price
								// counts. Example: exercise 100, cell in another month priced 100
								// with ID_TAG7 false ends with both buttons disabled.
								if (!monthId1.equals(selectedPair.get(OrderSide.S).mMonthId)) {
									if(tag11 && price1Value == selectPriceValue)	//判斷委買有單才開啟
									{
										setButtonBackground(button1, mBuyBG);
										button1.setEnabled(true);
									}else
									{
										setButtonBackground(button1, mBuyDisableBG);
										button1.setEnabled(false);
									}
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								} else {
									if (price1Value == selectPriceValue) {
										setButtonBackground(button1, mBuyBG);
										button1.setEnabled(true);
									} else {
										setButtonBackground(button1, mBuyDisableBG);
										button1.setEnabled(false);
									}
								}
							}
						}
					} else if (selectSide.equals(OrderSide.S)) {
						// Mirrors the buy branch with the two buttons' roles swapped: the sell
						// button is tested against the chosen month and price, and a paired buy
						// leg decides which months keep sell open.
						if (selectedPair.get(OrderSide.B) == null) {
							if (!selectButtonIsChecked) {
								// 只凍結必要的「賣出」鈕，「買進」鈕維持原貌。
								if (monthId2.equals(selectMonthId)) {
									if (price2Value == selectPriceValue) {
										setButtonBackground(button2, mSellBG);
										button2.setEnabled(true);
									} else {
										setButtonBackground(button2, mSellDisableBG);
										button2.setEnabled(false);
									}
								} else {
									setButtonBackground(button1, mBuyDisableBG);
									button1.setEnabled(false);
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								}
							} 
							else 
							{
								// 只凍結必要的「賣出」鈕，「買進」鈕全亮。
								setButtonBackground(button2, mSellBG);
								button2.setEnabled(true);
							}
						} 
						else 
						{// 已經點不同日：
							if (!selectButtonIsChecked) {
								// 只凍結必要的「賣出」鈕，「買進」鈕維持原貌。
								if (monthId2.equals(selectMonthId)) {
									if (price2Value == selectPriceValue) {
										setButtonBackground(button2, mSellBG);
										button2.setEnabled(true);
									} else {
										setButtonBackground(button2, mSellDisableBG);
										button2.setEnabled(false);
									}
								} else {
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								}
							} else {
								// Months other than the paired buy leg's month close buy and open
								// sell only with data and a matching price.
								if (!monthId2.equals(selectedPair.get(OrderSide.B).mMonthId)) {
									setButtonBackground(button1, mBuyDisableBG);
									button1.setEnabled(false);
									if(tag22 && price2Value == selectPriceValue)	//判斷委賣有單才開啟
									{
										setButtonBackground(button2, mSellBG);
										button2.setEnabled(true);
									}else
									{
										setButtonBackground(button2, mSellDisableBG);
										button2.setEnabled(false);
									}
								} else {
									if (price2Value == selectPriceValue) {
										setButtonBackground(button2, mSellBG);
										button2.setEnabled(true);
									} else {
										setButtonBackground(button2, mSellDisableBG);
										button2.setEnabled(false);
									}
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Styles the table opposite the selection, but only while the pair is one-sided. That means an
	 * opposite put table with a chosen sell and no buy leg, or an opposite call table with a
	 * chosen buy and no sell leg. Otherwise no button changes.
	 */
	private void loadBackgrounds() {
		if(mSelectOptionStrategyData == null)
		{
			return;
		}
		TableLayout tableLayout = mSelectOptionStrategyData.mOppositeTable;
		int rowCount = tableLayout.getChildCount();
		int columnCount = mSelectOptionStrategyData.mMonthList.size();
		String selectMonthId = mSelectOptionStrategyData.mSelectMonthID;
		String selectPrice = mSelectOptionStrategyData.mSelectExercise;
		OrderSide selectSide = mSelectOptionStrategyData.mSelectBS;
		boolean selectButtonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;

		for (int i = 0; i < rowCount; i++) {
			TableRow tableRow = (TableRow) tableLayout.getChildAt(i);

			for (int j = 0; j < columnCount; j++) {
				LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(j);

				// [0]: Buy, [1]: Sell
				ImageButton button1 = (ImageButton) linearLayout.getChildAt(0);
				ImageButton button2 = (ImageButton) linearLayout.getChildAt(1);

				Object monthId1 = button1.getTag(ID_TAG1);
				Object monthId2 = button2.getTag(ID_TAG1);
				Object price1 = button1.getTag(ID_TAG2);
				Object price2 = button2.getTag(ID_TAG2);
                Object tag1 = button1.getTag(ID_TAG7);
                Object tag2 = button2.getTag(ID_TAG7);

				if (monthId1 != null && monthId2 != null) {
					float selectPriceValue = 0;
					if (TradeUtil.isNumeric(selectPrice)) {
						selectPriceValue = Float.parseFloat(selectPrice);
					}
					float price1Value = 0;
					if (TradeUtil.isNumeric(price1 != null ? price1.toString() : "")) {
						price1Value = Float.parseFloat(price1 != null ? price1.toString() : "");
					}
					float price2Value = 0;
					if (TradeUtil.isNumeric(price2 != null ? price2.toString() : "")) {
						price2Value = Float.parseFloat(price2 != null ? price2.toString() : "");
					}

					//判斷買賣是否有資料
					boolean tag11 = false;
					if(tag1 != null)
					{
						tag11 = (Boolean)tag1;
					}
					
					boolean tag22 = false;
					if(tag2 != null)
					{
						tag22 = (Boolean)tag2;
					}
					

					// 還要判斷臨時表格是不是 Put Table?
					if (mSelectOptionStrategyData.mOppositeTable == mSelectOptionStrategyData.mPutTable) {
						if (selectSide.equals(OrderSide.S) && selectedPair.get(OrderSide.B) == null) {
							if (!selectButtonIsChecked) {
								// At the chosen month only the price decides the buy button; in
								// other months buy also needs data, and sell is closed. Example:
								// exercise 50, other-month cell priced 50 with data true gets buy
								// enabled, sell disabled.
								if (monthId1.equals(selectMonthId)) {
									if (price1Value == selectPriceValue) {
										setButtonBackground(button1, mBuyBG);
										button1.setEnabled(true);
									} else {
										setButtonBackground(button1, mBuyDisableBG);
										button1.setEnabled(false);
									}
								} else {
									if(tag11 && price1Value == selectPriceValue)	//判斷委買有單才開啟
									{
										setButtonBackground(button1, mBuyBG);
										button1.setEnabled(true);
									}else
									{
										setButtonBackground(button1, mBuyDisableBG);
										button1.setEnabled(false);
									}
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								}
							} else {
								// Once the chosen button is checked, every buy in the opposite put
								// table opens regardless of month, price or data.
								setButtonBackground(button1, mBuyBG);
								button1.setEnabled(true);
							}
						}
					} else if (mSelectOptionStrategyData.mOppositeTable == mSelectOptionStrategyData.mCallTable
							&& selectSide.equals(OrderSide.B)
							&& selectedPair.get(OrderSide.S) == null) {
						// Same rules as the put branch, applied to the sell button of the opposite
						// call table, with buy closed in other months.
						if (!selectButtonIsChecked) {
							if (monthId2.equals(selectMonthId)) {
								if (price2Value == selectPriceValue) {
									setButtonBackground(button2, mSellBG);
									button2.setEnabled(true);
								} else {
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								}
							} else {
								setButtonBackground(button1, mBuyDisableBG);
								button1.setEnabled(false);
								if(tag22 && price2Value == selectPriceValue)	//判斷委賣有單才開啟
								{
									setButtonBackground(button2, mSellBG);
									button2.setEnabled(true);
								}else
								{
									setButtonBackground(button2, mSellDisableBG);
									button2.setEnabled(false);
								}
							}
						} else {
							setButtonBackground(button2, mSellBG);
							button2.setEnabled(true);
						}
					}

				}
			}
		}
	}

	/**
	 * Claims the selection only when its second contract type equals the name of OptionType.Call;
	 * a null selection gives false.
	 */
	@Override
	public boolean matches(SymbolSelection symbolSelection) {
		return symbolSelection != null && symbolSelection.mSecondCPType.equals(OptionType.Call.getName());
	}
}
