/*
 * Tracks a two-leg option pick made by tapping buy and sell buttons in two tables of option cells,
 * and turns the pair into a strategy. Each button carries its data in view tags. onLeftItemChecked
 * and onRightItemChecked read those tags, toggle the button, and file a SelectedItem in
 * mSelectedPair, keyed by order side, or in mDoublePair when a second leg of the same side
 * arrives. After each tap the shared state is checked for completeness, listeners get the detected
 * strategy and the chosen pair, and an order box from OrderBoxFactory redraws the tapped item.
 * resetSelection undoes all picks; release drops every reference, and nothing else may be called
 * after it.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget.option.multi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.model.OptionSymbol;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxFactory;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.strategy.orderbox.OptionTableStrategyData;
import com.garnebex.djcoreview.view.ResourceIds.DrawableRes;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiOptionSelector
{
	private static final Logger logger = LoggerFactory.getLogger(MultiOptionSelector.class);
	private final String TAG = getClass().getSimpleName();
	
    /**
     * View tag keys read from each option button: TAG0 month name, TAG1 month id (resetSelection
     * also uses it to tell real buttons from empty cells), TAG2 exercise price text, TAG3
     * OrderSide, TAG4 OptionType, TAG5 checked flag, TAG6 OptionSymbol, TAG7 short-period flag,
     * TAG8 MonthInfo.
     */
    protected static final int ID_TAG0 = IdRes.tag_key0;
	protected static final int ID_TAG1 = IdRes.tag_key1;
	protected static final int ID_TAG2 = IdRes.tag_key2;
	protected static final int ID_TAG3 = IdRes.tag_key3;
	protected static final int ID_TAG4 = IdRes.tag_key4;
	protected static final int ID_TAG5 = IdRes.tag_key5;
	protected static final int ID_TAG6 = IdRes.tag_key6;
	protected static final int ID_TAG7 = IdRes.tag_key7;
	protected static final int ID_TAG8 = IdRes.tag_key8;

	/**
	 * Months shown as table columns; getMonthItem searches it by month id, and resetSelection uses
	 * its size as the number of cells per row.
	 */
	protected List<MonthInfo> mMonthsList = null;
	
	protected Context mContext = null;
	
	protected Strategy mSelectStrategyType;

	// mSelectedPair(買賣權對) 以買賣別為key；雙買或雙賣時兩筆選取項目存於 mDoublePair 的 0、1 兩個key
	protected Map<OrderSide, SelectedItem> mSelectedPair = null;
	/**
	 * Filled only when a second leg of an already taken side is checked. Key 0 is the earlier leg,
	 * which also stays in mSelectedPair, and key 1 is the newer one. Keys are fixed, so removing
	 * key 0 leaves key 1 in place.
	 */
	protected SparseArray<SelectedItem> mDoublePair = null;

	protected TableLayout mLeftTable = null;
	protected TableLayout mRightTable = null;
	
	/**
	 * True while the right or the left table holds a checked leg; passed to the strategy listener
	 * and, as the opposite-side flag, to the order box.
	 */
	protected boolean mIsRightSelected = false;
	protected boolean mIsLeftSelected = false;
	
	/**
	 * Either flag alone makes isSelectionComplete true, and while one is set the pair reported to
	 * listeners comes from mDoublePair instead of mSelectedPair.
	 */
	protected boolean mIsDoubleBuy = false;
	protected boolean mIsDoubleSell = false;
	
	/**
	 * Loaded once in the constructor; the handlers swap buttons between the unchecked and checked
	 * backgrounds on each tap.
	 */
	protected Drawable mSellBG = null;
	protected Drawable mBuyBG = null;

	protected Drawable mSellCheckBG = null;
	protected Drawable mBuyCheckBG = null;
	
	protected Drawable mSellDisableBG = null;
	protected Drawable mBuyDisableBG = null;
	
	protected OnStrategyDetectedListener mStrategyDetectedListener = null;
	
	/** 商品選取完成 */
	protected OnSymbolSelectedListener mSymbolSelectedCompletedListener = null;
	
	/**
	 * 供子類別使用
	 */
	public MultiOptionSelector ()
	{}
	
	/**
	 * Keeps the given list and tables by reference, so release later clears that same list and
	 * empties those same tables. The table passed as buyCallTable becomes the left table, and
	 * sellPutTable becomes the right.
	 */
	public MultiOptionSelector (List<MonthInfo> monthsList, 
			TableLayout buyCallTable, TableLayout sellPutTable, Context c)
	{
		mMonthsList = monthsList;
		mLeftTable = buyCallTable;
		mRightTable = sellPutTable;
		
		mContext = c;
		
		mSellBG = mContext.getResources ().getDrawable (DrawableRes.bg_trade_order_box_future_m_sell_button_enable);
		mBuyBG = mContext.getResources ().getDrawable (DrawableRes.bg_trade_order_box_future_m_buy_button_enable);
		mSellCheckBG = mContext.getResources ().getDrawable (DrawableRes.bg_trade_order_box_future_m_sell_button_enable);
		mBuyCheckBG = mContext.getResources ().getDrawable (DrawableRes.bg_trade_order_box_future_m_buy_button_enable);
		
		mSellDisableBG = mContext.getResources ().getDrawable (DrawableRes.bg_trade_order_box_future_m_sell_button_disable);
		mBuyDisableBG = mContext.getResources ().getDrawable (DrawableRes.bg_trade_order_box_future_m_buy_button_disable);
		
		// 有序Map，取出來的順序與放入的順序一樣
		mSelectedPair = new LinkedHashMap<> ();
		mDoublePair = new SparseArray<> ();
	}
	
	/**
	 * 商品交叉選取偵測監聽設定
	 *
	 */
	public interface OnStrategyDetectedListener
	{
		void onStrategyDetected (Strategy strategyType, boolean leftOptionSelected, boolean rightOptionSelected);
	}
	
	public void setStrategyDetectedListener (OnStrategyDetectedListener listener)
	{
		this.mStrategyDetectedListener = listener;
	}

    /**
     * 選取商品完成監聽事件
     */
	public interface OnSymbolSelectedListener {
        void onSymbolSelected (Pair<SelectedItem, SelectedItem> pair);
    }
	
	public void setSymbolSelectedCompletedListener (OnSymbolSelectedListener l)
	{
		this.mSymbolSelectedCompletedListener = l;
	}

	/**
	 * Clears the month list passed to the constructor (the caller's own list, not a copy) and
	 * removes every row from both tables, then nulls all fields. After this, the handlers,
	 * resetSelection and dispatchStrategy would hit null fields.
	 */
	public void release ()
	{
		if (mMonthsList != null) {
			mMonthsList.clear ();
			mMonthsList = null;
		}

		if (mSelectedPair != null) {
			mSelectedPair.clear ();
			mSelectedPair = null;
		}

		if (mDoublePair != null) {
			mDoublePair.clear ();
			mDoublePair = null;
		}

		if (mLeftTable != null) {
			mLeftTable.removeAllViews ();
			mLeftTable = null;
		}

		if (mRightTable != null) {
			mRightTable.removeAllViews ();
			mRightTable = null;
		}
		mSellBG = null;
		mBuyBG = null;
		mSellCheckBG = null;
		mBuyCheckBG = null;
		mSellDisableBG = null;
		mBuyDisableBG = null;

		mStrategyDetectedListener = null;
		mSymbolSelectedCompletedListener = null;
		mContext = null;
	}

	public void onRightItemChecked (View v, Strategy strategy)
	{
		// isChecked is the state before this tap. The tag is flipped below, yet notifyItemChecked
		// still receives this earlier value.
		OrderSide buySellType = (OrderSide) v.getTag ( ID_TAG3 );
		Boolean isChecked = (Boolean) v.getTag ( ID_TAG5 );
		String monthId = v.getTag ( ID_TAG1 ).toString ();
		String monthName = v.getTag ( ID_TAG0 ).toString ();
		MonthInfo monthInfo = (MonthInfo) v.getTag ( ID_TAG8 );
		String exercise = v.getTag ( ID_TAG2 ).toString ();
		boolean isShortPeriod = (Boolean) v.getTag ( ID_TAG7 );

		// The month id must be present in mMonthsList; otherwise getMonthItem returns null and
		// reading its year name throws.
		MonthInfo monthItem = getMonthItem ( monthId );
		
		SelectedItem item = new SelectedItem ();
		item.mMonthId = monthId;
		item.mExercise = exercise;
		item.mIsShotPeriod = isShortPeriod;
		item.mYearName = monthItem.getYearName ();
		item.mWeekName = monthItem.getWeekName ();
		item.mMonthName = v.getTag ( ID_TAG0 ).toString ();
		item.mBuySellType = (OrderSide) v.getTag ( ID_TAG3 );
		item.mCallPutType = (OptionType) v.getTag (ID_TAG4);
		item.mFullProduct = (OptionSymbol) v.getTag (ID_TAG6);
		item.mMonthItem = monthItem;
		
		// Checking: the first leg of a side goes into mSelectedPair. A second leg of the same side
		// copies the first into slot 0 and itself into slot 1 of mDoublePair, leaving
		// mSelectedPair unchanged. Example: buy A then buy B gives mSelectedPair {B: A} and
		// mDoublePair {0: A, 1: B}.
		if ( ! isChecked ) {
			if ( buySellType.equals ( OrderSide.B ) ) {
				setViewBackground(v, mBuyCheckBG);
				v.setTag ( ID_TAG5, true );
				
				if ( mSelectedPair.get ( OrderSide.B ) == null )
					mSelectedPair.put ( OrderSide.B, item );
				else {
					mDoublePair.put ( 0, mSelectedPair.get ( OrderSide.B ));
					mDoublePair.put ( 1, item );					
					mIsDoubleBuy = true;
				}
			} else {
				setViewBackground(v, mSellCheckBG);
				v.setTag ( ID_TAG5, true );
				
				if ( mSelectedPair.get ( OrderSide.S) == null )
					mSelectedPair.put ( OrderSide.S, item );
				else {
					mDoublePair.put ( 0, mSelectedPair.get ( OrderSide.S ));
					mDoublePair.put ( 1, item );
										
					mIsDoubleSell = true;
				}
			}
			mIsRightSelected = true;
		} else {
			// Unchecking a buy: the branch depends on whether a double buy exists and whether the
			// left table also holds a leg. Every branch clears mIsRightSelected except the last,
			// which keeps it true while any leg remains in mSelectedPair.
			if ( buySellType.equals ( OrderSide.B ) ) {
				setViewBackground(v, mBuyBG);
				v.setTag ( ID_TAG5, false );
				
				// With a double buy, removeSelectedItem drops the unchecked leg and moves the
				// remaining one back into mSelectedPair; without one, the buy entry is simply
				// removed.
				if ( mIsDoubleBuy || mIsLeftSelected ) {
					if ( mIsDoubleBuy && mIsLeftSelected ) {
						removeSelectedItem ( item );
						mIsDoubleBuy = false;
						mIsRightSelected = false;
					}
					else if ( ! mIsDoubleBuy && mIsLeftSelected ) {
						mSelectedPair.remove ( OrderSide.B );
						mIsRightSelected = false;
					} else {
						removeSelectedItem ( item );
						mIsDoubleBuy = false;
						mIsRightSelected = false;
					}
				}
				else {
					mSelectedPair.remove ( OrderSide.B );
					
					if ( mSelectedPair.get ( OrderSide.B ) == null &&
							mSelectedPair.get ( OrderSide.S ) == null)
						mIsRightSelected = false;
					else mIsRightSelected = true;
				}
			} else {
				// The sell side mirrors the buy branch above, using mIsDoubleSell in place of
				// mIsDoubleBuy.
				setViewBackground(v, mSellBG);
				v.setTag ( ID_TAG5, false );
				
				if ( mIsDoubleSell || mIsLeftSelected ) {
					if ( mIsDoubleSell && mIsLeftSelected ) {
						removeSelectedItem ( item );
						mIsDoubleSell = false;
						mIsRightSelected = false;
					}
					else if ( ! mIsDoubleSell && mIsLeftSelected ) {
						mSelectedPair.remove ( OrderSide.S );
						mIsRightSelected = false;
					} else {
						removeSelectedItem ( item );
						mIsDoubleSell = false;
						mIsRightSelected = false;
					}
				}
				else {						
					mSelectedPair.remove ( OrderSide.S );
					
					if ( mSelectedPair.get ( OrderSide.B ) == null &&
							mSelectedPair.get ( OrderSide.S ) == null)
						mIsRightSelected = false;
					else mIsRightSelected = true;
				}
			}
		}
		
		// Listeners are told first, from the state just updated; then the order box redraws the
		// tapped cell. The right table goes in as the clicked table and the left as the opposite
		// one, with mIsLeftSelected as the opposite flag.
		notifySelectionChanged (isSelectionComplete ());
		
		notifyItemChecked ( strategy, monthInfo, monthId, exercise, buySellType, isChecked, mRightTable, mLeftTable, mIsLeftSelected, isShortPeriod );
	}
	
	/**
	 * Same handling as onRightItemChecked with the tables swapped: it sets mIsLeftSelected and
	 * tests mIsRightSelected when deciding how to undo a leg.
	 */
	public void onLeftItemChecked (View v, Strategy strategy)
	{
		OrderSide buySellType = (OrderSide) v.getTag ( ID_TAG3 );
		Boolean isChecked = (Boolean) v.getTag ( ID_TAG5 );
		String monthId = v.getTag ( ID_TAG1 ).toString ();
		String exercise = v.getTag ( ID_TAG2 ).toString ();
		MonthInfo monthInfo = (MonthInfo) v.getTag ( ID_TAG8 );
		boolean isShortPeriod = (Boolean) v.getTag ( ID_TAG7 );
		
		MonthInfo monthItem = getMonthItem ( monthId );
		
		SelectedItem item = new SelectedItem ();
		item.mYearName = monthItem.getYearName ();
		item.mWeekName = monthItem.getWeekName ();
		item.mMonthId = monthId;
		item.mExercise = exercise;
		item.mIsShotPeriod = isShortPeriod;
		item.mMonthName = v.getTag ( ID_TAG0 ).toString ();
		item.mBuySellType = (OrderSide) v.getTag ( ID_TAG3 );
		item.mCallPutType = (OptionType) v.getTag (ID_TAG4);
		item.mFullProduct = (OptionSymbol) v.getTag (ID_TAG6);
		item.mMonthItem = monthItem;
		
		if ( ! isChecked ) {
			if ( buySellType.equals ( OrderSide.B) ) {
				setViewBackground(v, mBuyCheckBG);
				v.setTag ( ID_TAG5, true );
				
				if ( mSelectedPair.get ( OrderSide.B ) == null )
					mSelectedPair.put ( OrderSide.B, item );
				else {
					mDoublePair.put ( 0, mSelectedPair.get ( OrderSide.B ));
					mDoublePair.put ( 1, item );					
					mIsDoubleBuy = true;
				}
			} else {
				setViewBackground(v, mSellCheckBG);
				v.setTag ( ID_TAG5, true );

				if ( mSelectedPair.get ( OrderSide.S) == null )
					mSelectedPair.put ( OrderSide.S, item );
				else {
					mDoublePair.put ( 0, mSelectedPair.get ( OrderSide.S) );
					mDoublePair.put ( 1, item );					
					mIsDoubleSell = true;
				}
			}
			mIsLeftSelected = true;
		} else {
			if ( buySellType.equals ( OrderSide.B ) ) {
				setViewBackground(v, mBuyBG);
				v.setTag ( ID_TAG5, false );
				
				if ( mIsDoubleBuy || mIsRightSelected ) {
					if ( mIsDoubleBuy && mIsRightSelected ) {
						removeSelectedItem ( item );
						mIsDoubleBuy = false;
						mIsLeftSelected = false;
					}
					else if ( ! mIsDoubleBuy && mIsRightSelected ) {
						mSelectedPair.remove ( OrderSide.B );
						mIsLeftSelected = false;
					} else {
						removeSelectedItem ( item );
						mIsDoubleBuy = false;
						mIsLeftSelected = false;
					}
				}
				else {	
					mSelectedPair.remove ( OrderSide.B );
					
					if ( mSelectedPair.get ( OrderSide.B ) == null &&
							mSelectedPair.get ( OrderSide.S ) == null)
						mIsLeftSelected = false;
					else mIsLeftSelected = true;
				}
			} else {
				setViewBackground(v, mSellBG);
				v.setTag ( ID_TAG5, false );
				
				// This sell branch tests its cases in a different order from the buy branch, but
				// the three outcomes match it.
				if ( ! mIsDoubleSell && ! mIsRightSelected ) {
					mSelectedPair.remove ( OrderSide.S );
					
					if ( mSelectedPair.get ( OrderSide.B ) == null &&
							mSelectedPair.get ( OrderSide.S ) == null)
						mIsLeftSelected = false;
					else mIsLeftSelected = true;
				}
				else if ( ! mIsDoubleSell && mIsRightSelected ) {
					mSelectedPair.remove ( OrderSide.S);
					mIsLeftSelected = false;
				} else {
					removeSelectedItem ( item );
					mIsDoubleSell = false;
					mIsLeftSelected = false;
				}
			}
		}
	
		notifySelectionChanged(isSelectionComplete());
		
		// The left table is passed as the clicked table and the right one as the opposite.
		notifyItemChecked ( strategy, monthInfo, monthId, exercise, buySellType, isChecked, mLeftTable, mRightTable, mIsRightSelected, isShortPeriod);
	}
	
	/**
	 * Matches legs on month id, exercise, side and call/put type only, and expects both keys 0 and
	 * 1 in mDoublePair. Example: with {0: A, 1: B} and A unchecked, i=0 matches A and removes it;
	 * i=1 still finds B, because key removal doesn't shift keys, and B replaces A under buy in
	 * mSelectedPair.
	 */
	private void removeSelectedItem (SelectedItem item)
	{
		SelectedItem tmpItem = null;
		OrderSide buySellType;
		OptionType callPutType;
		String monthId, exercise;
		
		for ( int i = 0; i < 2; i++ ) {
			tmpItem = mDoublePair.get ( i );

			monthId = tmpItem.mMonthId;
			exercise = tmpItem.mExercise;
			
			buySellType = tmpItem.mBuySellType;
			callPutType = tmpItem.mCallPutType;
			
			if ( monthId.equals ( item.mMonthId ) &&
					exercise.equals ( item.mExercise )  &&
					buySellType.equals ( item.mBuySellType ) &&
					callPutType.equals ( item.mCallPutType )) {
				mDoublePair.remove ( i );
				logger.debug (TAG + "handleRemoveSelectedItem : " + i );
			} else {
				// 未被取消的那一筆放回 mSelectedPair
				if ( buySellType.equals ( OrderSide.B )) {
					mSelectedPair.put ( OrderSide.B, tmpItem );
				}
				else {
					mSelectedPair.put ( OrderSide.S, tmpItem );
				}
			}			
		}

		// Runs on every call, so the double state always ends here, whether or not a leg matched.
		mDoublePair.clear();
	}
	
	/**
	 * 將兩個選取項目籃子清空，並將所有有效按鈕還原為未選取、可點選的狀態。本函式是公開API，對外開放。
	 */
	public void resetSelection ()
	{
		// The row count comes from the right table and is used for the left one too. Both tables
		// need at least that many rows, and each row needs one LinearLayout per month, with the
		// buy button at child 0 and the sell button at child 1.
		int tableNumber = mRightTable.getChildCount ();
		int monthNumber = mMonthsList.size ();

		mIsDoubleBuy = false;
		mIsDoubleSell = false;

		mIsLeftSelected = false;
		mIsRightSelected = false;

		mSelectedPair.clear ();
		mDoublePair.clear ();

		for ( int i = 0; i < tableNumber; i++ ) {
			TableRow rightRow = (TableRow) mRightTable.getChildAt ( i );
			TableRow leftRow = (TableRow) mLeftTable.getChildAt ( i );

			for ( int j = 0; j < monthNumber; j++ ) {

				LinearLayout rightLayout = (LinearLayout) rightRow.getChildAt ( j );
				ImageButton rightBuyButton = (ImageButton) rightLayout.getChildAt ( 0 );
				ImageButton rightSellButton = (ImageButton) rightLayout.getChildAt ( 1 );

				LinearLayout leftLayout = (LinearLayout) leftRow.getChildAt ( j );
				ImageButton leftBuyButton = (ImageButton) leftLayout.getChildAt ( 0 );
				ImageButton leftSellButton = (ImageButton) leftLayout.getChildAt ( 1 );

				// Only cells whose two buttons both carry a month id are reset; cells without one
				// keep their look and enabled state.
				if ( rightBuyButton.getTag ( ID_TAG1 ) != null &&
						rightSellButton.getTag ( ID_TAG1 ) != null ) {

					setViewBackground(rightBuyButton, mBuyBG);
					rightBuyButton.setTag ( ID_TAG5, false );
					rightBuyButton.setEnabled ( true );
					
					setViewBackground(rightSellButton, mSellBG);
					rightSellButton.setTag ( ID_TAG5, false );
					rightSellButton.setEnabled ( true );
				}

				if ( leftBuyButton.getTag ( ID_TAG1 ) != null &&
						leftSellButton.getTag ( ID_TAG1 ) != null ) {

					setViewBackground(leftBuyButton, mBuyBG);
					leftBuyButton.setTag ( ID_TAG5, false );
					leftBuyButton.setEnabled ( true );
					
					setViewBackground(leftSellButton, mSellBG);
					leftSellButton.setTag ( ID_TAG5, false );
					leftSellButton.setEnabled ( true );
				}
				
			}
		}
	}

	/**
	 * 準備要顯示在下單籃子上的商品資訊
	 */
	protected OptionTableHolder createStrategyParams (List<MonthInfo> monthsList, MonthInfo monthInfo, String monthId, String exercise,
							OrderSide buySellType, boolean checked, TableLayout buyCallTable, TableLayout sellPutTable, boolean isOppositeItemSelected, boolean isShortPeriod )
	{
		// Call and put tables are always the left and right fields; the tables passed in become
		// the selected and opposite tables. The holder gets this selector's own map instances, not
		// copies, so it sees later changes, while the double flags are copied as values.
		OptionTableHolder ph = new OptionTableStrategyData ();
		ph.mCallTable = mLeftTable;
		ph.mPutTable = mRightTable;
		ph.mSelectTable = buyCallTable;
		ph.mOppositeTable = sellPutTable;
		ph.mMonthList = monthsList;
		ph.mSelectMonthItem = monthInfo;
		ph.mSelectMonthID = monthId;
		ph.mSelectExercise = exercise;
		ph.mSelectBS = buySellType;
		ph.mSelectButtonIsChecked = checked;
		ph.mIsOppositeItemSelected = isOppositeItemSelected;
		ph.mIsShortPeriod = isShortPeriod;

		ph.mSelectedPair = mSelectedPair;
		ph.mDoublePair = mDoublePair;
		ph.mIsDoubleBuy = mIsDoubleBuy;
		ph.mIsDoubleSell = mIsDoubleSell;

		return ph;
	}

	/**
	 * 各跨期策略自畫部分實作
	 */
	public void dispatchStrategy (Strategy strategy)
	{
		if (strategy == null) {
			return;
		}

		// A strategy the factory has no order box for yields null, and nothing is drawn.
		OrderBoxBase action = OrderBoxFactory.create ( mContext, strategy );

		if (action == null) {
			return;
		}

		// Only the two tables and the month list are passed here, none of the current selection.
		OptionTableSnapshot ps = createPairParams ( mLeftTable, mRightTable, mMonthsList );
		action.bind ( ps );
		action.refresh ();
	}

	/**
	 * 將買賣權表格與月份清單包裝成參數
	 */
	protected OptionTableSnapshot createPairParams (TableLayout buyCallTable, TableLayout sellPutTable, List<MonthInfo> monthsList )
	{
		OptionTableSnapshot ps = new OptionTableSnapshot ();
		ps.mCallTable = buyCallTable;
		ps.mPutTable = sellPutTable;
		ps.mMonthList = monthsList;
		return ps;
	}

	protected void notifyItemChecked (Strategy targetStrategy, MonthInfo monthInfo, String monthId, String exercise,
					  OrderSide buySellType, boolean checked, TableLayout buyCallTable, TableLayout sellPutTable, boolean isOppositeItemSelected, boolean isShortPeriod )
	{
		logger.debug ( TAG + "RightTableItemChecked monthId :  " + monthId + " exercise: " + exercise );
		logger.debug ( TAG + "RightTableItemChecked monthId : mIsDoubleSell " + mIsDoubleSell);

		// A null strategy falls back to the custom box, so the tap is still drawn.
		Strategy strategyType = (targetStrategy == null) ? Strategy.StrategyCustom : targetStrategy;

		OrderBoxBase action = OrderBoxFactory.create ( mContext, strategyType );
		
		if (action == null)
			return;
		
		action.bind ( createStrategyParams ( mMonthsList, monthInfo, monthId, exercise, buySellType, checked, buyCallTable, sellPutTable, isOppositeItemSelected, isShortPeriod) );
		action.drawCheckedItem ();
	}
	
	/**
	 * A single leg, or none, gives false; two legs on opposite sides, or any double, give true.
	 */
	public boolean isSelectionComplete ()
	{
		if ( mIsDoubleBuy ) {
			return true;
		}
		
		if ( mIsDoubleSell ) {
			return true;
		}
		
		if ( ! mIsDoubleBuy &&
			 ! mIsDoubleSell &&
			 mSelectedPair.get ( OrderSide.B ) != null &&
			 mSelectedPair.get ( OrderSide.S ) != null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * When the selection is complete, the strategy listener gets the strategy derived from the two
	 * legs, and otherwise StrategyNone. In both cases it also gets the two table flags.
	 */
	private void notifySelectionChanged (boolean hasSelection)
	{
		if ( hasSelection ) {
			Strategy strategy = null;
			Collection<SelectedItem> values = null;
			
			if ( ! mIsDoubleBuy && ! mIsDoubleSell ) {
				values = mSelectedPair.values ();
				strategy = getStrategyFromPair ( mSelectedPair.get ( OrderSide.B ), mSelectedPair.get ( OrderSide.S ));
				
			} else {
				if ( mIsDoubleBuy ) {
					strategy = getStrategyFromPair ( mDoublePair.get ( 0 ), mDoublePair.get ( 1 ));
				}
				else if ( mIsDoubleSell ) {
					strategy = getStrategyFromPair ( mDoublePair.get ( 0 ), mDoublePair.get ( 1 ));
				}
			}
			
			if ( mStrategyDetectedListener != null )
				mStrategyDetectedListener.onStrategyDetected (strategy, mIsLeftSelected, mIsRightSelected);
			
			if ( mSymbolSelectedCompletedListener != null ) {
				Pair<SelectedItem, SelectedItem> p = null;
				
				if ( ! mIsDoubleBuy && ! mIsDoubleSell ) {
					// Complete without a double means both B and S keys exist, so two next() calls
					// succeed. The pair follows LinkedHashMap insertion order, not buy first: sell
					// picked, then buy, gives (sell, buy). A key removed and added again moves to
					// the end.
					Iterator<SelectedItem> it = mSelectedPair.values ().iterator ();
					p = new Pair<> (it.next(), it.next());
					strategy = getStrategyFromPair ( mSelectedPair.get ( OrderSide.B ), mSelectedPair.get ( OrderSide.S ));
					mSymbolSelectedCompletedListener.onSymbolSelected ( p );
				} else {
					if ( mIsDoubleBuy ) {
						// In the double case the earlier leg, slot 0, comes first and the newer
						// leg, slot 1, second.
						p = new Pair<> (mDoublePair.get ( 0 ), mDoublePair.get ( 1 ));
						mSymbolSelectedCompletedListener.onSymbolSelected ( p );
					} else if ( mIsDoubleSell ) {
						p = new Pair<> (mDoublePair.get ( 0 ), mDoublePair.get ( 1 ));
						mSymbolSelectedCompletedListener.onSymbolSelected ( p );
					}
				}
			}
		}
		else {
			if ( mStrategyDetectedListener != null )
				mStrategyDetectedListener.onStrategyDetected (Strategy.StrategyNone, mIsLeftSelected, mIsRightSelected);
		}
	}

	/**
	 * 商品選取項目結構; 用來將選擇的合約月份、履約價、商品種類(BS/CP)記錄下來，並與其它選取項目做交叉比對
	 */
	public class SelectedItem
	{
		/**
		 * Inner class, so each item holds a reference to its selector. The handlers fill it from
		 * the button tags and from the month found by id.
		 */
		public String mYearName = null;
		public String mMonthName = null;
		public String mWeekName = null;

		/**
		 * These four fields are the only ones removeSelectedItem compares to find the unchecked
		 * leg.
		 */
		public String mMonthId = null;
		public String mExercise = null;
		public OptionType mCallPutType = null;
		public OrderSide mBuySellType = null;

		public OptionSymbol mFullProduct = null;
		public boolean mIsShotPeriod = false;

		public MonthInfo mMonthItem = null;
	}
	
    /**
     * Derives a strategy from a stored selection rather than from tapped cells. Null input gives
     * StrategyNone, as does exercise text that doesn't parse as a number; end dates pass through
     * as long values.
     */
    public Strategy getStrategyFromInfo (SymbolSelection info)
    {
        if (info == null) {
            return Strategy.StrategyNone;
        }

        logger.debug ( "getOptionStrategyName, info.mEndDate1={}, info.mEndDate2={}",
                info.mEndDate1, info.mEndDate2 );

        long month1 = info.mEndDate1;
        long month2 = info.mEndDate2;

        String ammS1 = info.mFirstCPType;
        String ammS2 = info.mSecondCPType;

        OrderSide bs1 = info.mFirstBS;
        OrderSide bs2 = info.mSecondBS;

        double exe1 = 0.0;
        double exe2 = 0.0;

        try {
            exe1 = Double.parseDouble ( info.mFirstExercise );
            exe2 = Double.parseDouble ( info.mSecondExercise );

        } catch (NumberFormatException nfe) {
            logger.error ( "{}", nfe );
            nfe.printStackTrace ();
            return Strategy.StrategyNone;
        }

        return TradeViewHelper.strategyFor ( bs1, ammS1, exe1, month1, bs2, ammS2, exe2, month2 );
    }

    /**
     * Looks up each leg's month for its end date, which must parse as an int, and parses both
     * exercise prices as doubles; any NumberFormatException gives StrategyNone. Example: exercise
     * text "17500" becomes 17500.0. Both month ids must be in mMonthsList.
     */
    private Strategy getStrategyFromPair (SelectedItem item1, SelectedItem item2)
    {
        MonthInfo monthInfo1 = getMonthItem ( item1.mMonthId );
        MonthInfo monthInfo2 = getMonthItem ( item2.mMonthId );

        String ammS1 = item1.mCallPutType.getName();
        String ammS2 = item2.mCallPutType.getName();

        OrderSide bs1 = item1.mBuySellType;
        OrderSide bs2 = item2.mBuySellType;

        double exe1 = 0.0;
        double exe2 = 0.0;
        int month1 = 0;
        int month2 = 0;

        try {
            exe1 = parseExercise (item1.mExercise);
            exe2 = parseExercise (item2.mExercise);
            month1 = Integer.valueOf ( monthInfo1.getEndDate () );
            month2 = Integer.valueOf ( monthInfo2.getEndDate () );
        } catch ( NumberFormatException nfe ) {
            logger.error ( "{}", nfe );
            nfe.printStackTrace ();
            return Strategy.StrategyNone;
        }
        return TradeViewHelper.strategyFor ( bs1, ammS1, exe1, month1, bs2, ammS2, exe2, month2 );
    }

    /**
     * Linear search that returns the first month whose id equals monthId, or null when none
     * matches or the list is empty.
     */
    private MonthInfo getMonthItem (String monthId)
	{
		MonthInfo monthItem = null;

		for ( int i = 0; i < mMonthsList.size (); i++ ) {
			monthItem = mMonthsList.get ( i );

			if ( monthItem.getMonthId ().equals ( monthId ) ) {
				return monthItem;
			}
		}

		return null;
	}

	private double parseExercise (String str)
	{
	    return Double.valueOf (str);
    }

	/**
	 * Protected, so a subclass can change how a button background is applied; every background
	 * change in this class goes through here.
	 */
	protected void setViewBackground(View v, Drawable bg) {
		ViewUtils.setBackground(v, bg);
	}
}
