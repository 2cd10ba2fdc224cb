/*
 * Sets the background and enabled state of the buttons in the option tables for a strategy
 * selection, using a snapshot of the table state. setStrategyData keeps an OptionTableSnapshot for
 * refresh. refresh greys out and disables tagged buttons in the call and put tables. clear first
 * calls loadBackgrounds on the opposite table, then updates the select table's bid buttons. Both
 * read the inherited mSelectOptionStrategyData: selected month, exercise price, side, checked flag
 * and the two quote collections. resetState drops the snapshot, so refresh needs setStrategyData
 * to run again before it can be used.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;

import java.util.Map;

public class OptionButtonStrategy extends OrderBoxBase {

	/**
	 * Set only when setStrategyData receives an OptionTableSnapshot, and null after resetState;
	 * refresh dereferences it without a check.
	 */
	protected OptionTableSnapshot mInitStrategyData;
	
	public OptionButtonStrategy(Context context) {
		super(context);
	}

	@Override
	public void resetState() {
		super.resetState();
		// Runs after the base reset so a stale snapshot is not reused by refresh.
		mInitStrategyData = null;
	}
	
	/**
	 * 重置Sell Button
	 */
	@Override
	public void refresh() {
		//Call -------------------
		TableLayout tableLayout = mInitStrategyData.mCallTable;
		// Columns are bounded by the month list, not the row's child count, so each row must hold
		// at least one LinearLayout per month with the button at child index 1.
		int rowCount = tableLayout.getChildCount();
		int colCount = mInitStrategyData.mMonthList.size();
		
		for(int row = 0; row < rowCount; row++) {
			TableRow r = (TableRow)tableLayout.getChildAt(row);

			for(int col = 0; col < colCount; col++) {
				LinearLayout l = (LinearLayout)r.getChildAt(col);
				ImageButton b = (ImageButton)l.getChildAt(1);
				
				// Only buttons carrying ID_TAG1 are changed, and only towards disabled; nothing in
				// this pass re-enables a button.
				if(b.getTag(ID_TAG1) != null) { //Disable
					setButtonBackground(b, mSellDisableBG);
					b.setEnabled(false);
				}
			}
		}

		//Put -------------------
		tableLayout = mInitStrategyData.mPutTable;
		// Same pass as the call table, applied to the put table with the same cell layout.
		rowCount = tableLayout.getChildCount();
		colCount = mInitStrategyData.mMonthList.size();
		
		for(int row = 0; row < rowCount; row++) {
			TableRow r = (TableRow)tableLayout.getChildAt(row);

			for(int col = 0; col < colCount; col++) {
				LinearLayout l = (LinearLayout)r.getChildAt(col);
				ImageButton b = (ImageButton)l.getChildAt(1);
				
				if(b.getTag(ID_TAG1) != null) { //Disable
					setButtonBackground(b, mSellDisableBG);
					b.setEnabled(false);
				}
			}
		}
	}

	@Override
	protected void setStrategyData(Object tableSnapshot) {
		super.setStrategyData(tableSnapshot);
		// The base class sees every object, but a non-snapshot argument leaves any earlier
		// mInitStrategyData in place.
		if (tableSnapshot instanceof OptionTableSnapshot) {
			mInitStrategyData = (OptionTableSnapshot) tableSnapshot;
		}
	}

	@Override
	public boolean matches(SymbolSelection selection) {
		// A null selection and any type other than the Call name give false.
		return selection != null && selection.mSecondCPType.equals(OptionType.Call.getName());
	}

	@Override
	public void clear() {
		// Without select data neither the select table nor, via loadBackgrounds, the opposite
		// table is touched.
		if (mSelectOptionStrategyData == null) return;
		//Select Table
		TableLayout selTableLayout = mSelectOptionStrategyData.mSelectTable;
		int rowCount = selTableLayout.getChildCount();
		int colCount = mSelectOptionStrategyData.mMonthList.size();
		String selMonthId = mSelectOptionStrategyData.mSelectMonthID;
		String selExercise = mSelectOptionStrategyData.mSelectExercise;
		OrderSide selBsFlag = mSelectOptionStrategyData.mSelectBS;
		boolean selectButtonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;
		SparseArray<MultiOptionSelector.SelectedItem> doublePair = mSelectOptionStrategyData.mDoublePair;
		// The opposite table is updated before the select table, from the same snapshot values.
		loadBackgrounds();
		for(int row = 0; row < rowCount; row++) {
			TableRow r = (TableRow)selTableLayout.getChildAt(row);
			for(int col = 0; col < colCount; col++) {
				LinearLayout l = (LinearLayout)r.getChildAt(col);
				// Index 0 is the bid button and index 1 the ask; only the bid is restyled below.
				ImageButton bid = (ImageButton)l.getChildAt(0);
				ImageButton ask = (ImageButton)l.getChildAt(1);
				//----------------------------------------- bid
				Object idTag1 = bid.getTag(ID_TAG1);
				Object idTag2 = bid.getTag(ID_TAG2);
				Object idTag7 = bid.getTag(ID_TAG7);
				if(idTag1 != null) {
					// Non-numeric text falls back to 0, so two non-numeric values compare equal.
					// Example: exercise "12.5" and tag "12.5" both parse to 12.5f and match; "--"
					// and "" both become 0f and also match.
					float exercise = 0f;
					if(TradeUtil.isNumeric(selExercise)) {
						exercise = Float.parseFloat(selExercise);
					}
					String bidPrice = "";
					if(idTag2 != null) {
						bidPrice = idTag2.toString();
					}
					float price = 0f;
					if(TradeUtil.isNumeric(bidPrice)) {
						price = Float.parseFloat(bidPrice);
					}
					boolean isShot = false;
					if(idTag7 != null) {
						// ID_TAG7 must hold a Boolean; any other tag type fails the cast.
						isShot = (boolean)idTag7;
					}
					//先判斷BS
					if(selBsFlag.equals(OrderSide.B)) {
						if( selectedPair.size() == 0 && doublePair.size() == 0 ) { //沒報價
							// Unchecked: a bid is enabled only in the selected month and at the
							// selected exercise price.
							if(!selectButtonIsChecked) {
								if(idTag1.equals(selMonthId)) { //月份相等的
									if(price == exercise) {
										setButtonBackground(bid, mBuyBG);
										bid.setEnabled(true);
									} else {
										setButtonBackground(bid, mBuyDisableBG);
										bid.setEnabled(false);
									}
								} else { //月份不相等的
									setButtonBackground(bid, mBuyDisableBG);
									bid.setEnabled(false);
								}
							} else { /*selectButtonIsChecked == true*/
								// Checked with no quotes: every tagged bid is enabled regardless
								// of month or price.
								setButtonBackground(bid, mBuyBG);
								bid.setEnabled(true);
							}
						} else { //有至少一筆報價
							if(!selectButtonIsChecked) {
								if(idTag1.equals(selMonthId)) { //月份相等的
									if(price == exercise) {
										setButtonBackground(bid, mBuyBG);
										bid.setEnabled(true);
									} else {
										setButtonBackground(bid, mBuyDisableBG);
										bid.setEnabled(false);
									}
								} else { //月份不相等的
									setButtonBackground(bid, mBuyDisableBG);
									bid.setEnabled(false);
								}
							} else { /*selectButtonIsChecked == true*/
								// Reaching here requires at least one quote; if mSelectedPair has
								// no B entry, the selected month and the snapshot's short-period
								// flag are used instead, as in loadBackgrounds().
								MultiOptionSelector.SelectedItem buyItem = selectedPair.get(OrderSide.B);
								String buyMonthId = buyItem != null ? buyItem.mMonthId : selMonthId;
								boolean buyShot = buyItem != null ? buyItem.mIsShotPeriod : mSelectOptionStrategyData.mIsShortPeriod;
								// In another month, the short-period flag of the buy leg picks the
								// opposite kind of line. Example: the buy leg is short-period, the
								// cell isShot is false and price 100 equals exercise 100, so it is
								// enabled; with isShot true it is disabled.
								if(!idTag1.equals(buyMonthId)) { //不同月
									if(buyShot) { //主要為短線
										if(!isShot && (price == exercise)) {
											setButtonBackground(bid, mBuyBG);
											bid.setEnabled(true);
										} else {
											setButtonBackground(bid, mBuyDisableBG);
											bid.setEnabled(false);
										}
									} else { //主要為近月線
										if(isShot && (price == exercise)) {
											setButtonBackground(bid, mBuyBG);
											bid.setEnabled(true);
										} else {
											setButtonBackground(bid, mBuyDisableBG);
											bid.setEnabled(false);
										}
									}
								} else {
									// Same month as the buy leg: only the exercise price decides.
									if(price == exercise) {
										setButtonBackground(bid, mBuyBG);
										bid.setEnabled(true);
									} else {
										setButtonBackground(bid, mBuyDisableBG);
										bid.setEnabled(false);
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
	 * Updates bid buttons in the opposite table with the same tag parsing as clear. Unlike clear,
	 * several branches leave a button as it was instead of setting it.
	 */
	private void loadBackgrounds() {
		if (mSelectOptionStrategyData == null) return;
		//Opposite Table
		TableLayout oppsTableLayout = mSelectOptionStrategyData.mOppositeTable;
		int rowCount = oppsTableLayout.getChildCount();
		int colCount = mSelectOptionStrategyData.mMonthList.size();
		String selMonthId = mSelectOptionStrategyData.mSelectMonthID;
		String selExercise = mSelectOptionStrategyData.mSelectExercise;
		OrderSide selBsFlag = mSelectOptionStrategyData.mSelectBS;
		boolean shotPeriod = mSelectOptionStrategyData.mIsShortPeriod;
		boolean selectButtonIsChecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> selectedPair = mSelectOptionStrategyData.mSelectedPair;
		SparseArray<MultiOptionSelector.SelectedItem> doublePair = mSelectOptionStrategyData.mDoublePair;
		for(int row = 0; row < rowCount; row++) {
			TableRow r = (TableRow)oppsTableLayout.getChildAt(row);
			for(int col = 0; col < colCount; col++) {
				LinearLayout l = (LinearLayout)r.getChildAt(col);
				ImageButton bid = (ImageButton)l.getChildAt(0);
				//----------------------------------------- bid
				Object idTag1 = bid.getTag(ID_TAG1);
				Object idTag2 = bid.getTag(ID_TAG2);
				Object idTag7 = bid.getTag(ID_TAG7);
				if(idTag1 != null) {
					float exercise = 0f;
					if(TradeUtil.isNumeric(selExercise)) {
						exercise = Float.parseFloat(selExercise);
					}
					String bidPrice = "";
					if(idTag2 != null) {
						bidPrice = idTag2.toString();
					}
					float price = 0f;
					if(TradeUtil.isNumeric(bidPrice)) {
						price = Float.parseFloat(bidPrice);
					}
					boolean isShot = false;
					if(idTag7 != null) {
						isShot = (boolean)idTag7;
					}
					//先判斷BS
					if(selBsFlag.equals(OrderSide.B)) {
						// With no quotes, only the checked state enables bids; unchecked leaves
						// them unchanged.
						if( selectedPair.size() == 0 && doublePair.size() == 0 ) { //沒報價
							if(selectButtonIsChecked) {
								setButtonBackground(bid, mBuyBG);
								bid.setEnabled(true);
							}
						} else { //有至少一筆報價
							// Acts only when selectedPair has an entry and doublePair does not
							// hold exactly two. Example: one selected item and an empty doublePair
							// qualifies, while a doublePair of size 2 skips the update.
							if(selectedPair.size() > 0 && doublePair.size() != 2) { //尚有報價未選
								// The checked case is not handled here, so those bids keep their
								// state.
								if(!selectButtonIsChecked) {
									if(idTag1.equals(selMonthId)) { //月份相等的
										if(price == exercise) {
											setButtonBackground(bid, mBuyBG);
											bid.setEnabled(true);
						
										} else {
											setButtonBackground(bid, mBuyDisableBG);
											bid.setEnabled(false);
										}
									} else { //月份不相等的
										// For other months the snapshot's mIsShortPeriod decides,
										// enabling only the opposite kind of line at the selected
										// exercise price.
										if(shotPeriod) { //主要為短線
											if(!isShot && (price == exercise)) {
												setButtonBackground(bid, mBuyBG);
												bid.setEnabled(true);
						
											} else {
												setButtonBackground(bid, mBuyDisableBG);
												bid.setEnabled(false);
											}
										} else { //主要為近月線
											if(isShot && (price == exercise)) {
												setButtonBackground(bid, mBuyBG);
												bid.setEnabled(true);
						
											} else {
												setButtonBackground(bid, mBuyDisableBG);
												bid.setEnabled(false);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
}
