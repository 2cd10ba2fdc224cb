/*
 * Recomputes which buy and sell buttons in an option price grid are enabled, and with which
 * background, once one leg of a two-leg order is picked. refresh greys out unavailable cells using
 * the snapshot kept by setStrategyData. clear walks every cell of the selection table and sets
 * each button from the selected side, the selected exercise price, the checked flag, the selected
 * month and any leg already chosen on the opposite side. resetState drops the kept snapshot, so
 * refresh needs a new setStrategyData call first.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoretrade.dataagent.model.MonthInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.List;
import java.util.Map;

public class OptionButtonStrategy2 extends OrderBoxBase {
	/**
	 * Snapshot from the last setStrategyData call whose data was an OptionTableSnapshot; refresh
	 * reads its call table and month list, and resetState sets it back to null.
	 */
	protected OptionTableSnapshot mInitStrategyData;
	
	public OptionButtonStrategy2(Context a_context) {
		super(a_context);

	}
	
	@Override
	public boolean matches(SymbolSelection selection) {
		return false;
	}
	
	@Override
	public void resetState(){ 
		super.resetState();
		mInitStrategyData = null;
	}
	
	private void loadBackgrounds(){}
	
	@Override
	public void refresh(){
		// Reads the kept snapshot directly, so setStrategyData must have supplied an
		// OptionTableSnapshot since the last resetState.
		disableUnavailable(mInitStrategyData.mCallTable, mInitStrategyData.mMonthList);
	}
	
	@Override
	protected void setStrategyData(Object a_data) {
		// The base class always receives the data, but only an OptionTableSnapshot is also kept
		// here; any other data leaves an earlier snapshot in place.
		super.setStrategyData(a_data);
		if(a_data instanceof OptionTableSnapshot)
			mInitStrategyData = (OptionTableSnapshot)a_data;
	}
	
	@Override
	public void clear() {
		// Without a current selection there is nothing to compare cells against, so every button
		// keeps its state.
		if(mSelectOptionStrategyData == null)
			return;
		
		TableLayout table = mSelectOptionStrategyData.mSelectTable;
		int rows = table.getChildCount();
		// Rows come from the table's children but columns from the month list size. Each row must
		// therefore hold at least one cell per month, each a LinearLayout with the buy button at
		// index 0 and the sell button at index 1.
		int cols = mSelectOptionStrategyData.mMonthList.size();
		String selectexercise = mSelectOptionStrategyData.mSelectExercise;
		String selectMonthID = mSelectOptionStrategyData.mSelectMonthID;
		List<MonthInfo> monthlist= mSelectOptionStrategyData.mMonthList;
		OrderSide selectBS = mSelectOptionStrategyData.mSelectBS ;
		boolean 		selectbtnchecked = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> mapSelectedPair = mSelectOptionStrategyData.mSelectedPair;

		
		this.loadBackgrounds();
		
		// Each cell is decided on its own from the shared selection values. If the selected side
		// is neither B nor S, no button changes.
		for (int i = 0; i < rows; i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < cols; j++) {
				//----各個按紐----
				LinearLayout cell = (LinearLayout) row.getChildAt(j);
				ImageButton btnbuy = (ImageButton) cell.getChildAt(0);
				ImageButton btnsell = (ImageButton) cell.getChildAt(1);
		
				//----各個按紐屬性----
				Object btnTagIDbuy = btnbuy.getTag(ID_TAG1);//monthId
				Object btnTagIDsell = btnsell.getTag(ID_TAG1);//monthId
				Object btnbuyobj = btnbuy.getTag(ID_TAG2);//buy price
				Object btnsellobj = btnsell.getTag(ID_TAG2);//sell price
				Object btnTagbuy = btnbuy.getTag(ID_TAG8);//monthInfo
				Object btnTagsell = btnsell.getTag(ID_TAG8);//monthInfo

				
				// Cells whose buttons carry no month ID tag are left untouched.
				if (btnTagIDbuy == null || btnTagIDsell == null) continue;

				
				// A non-numeric selected exercise price falls back to 0.
				boolean bExercise = TradeUtil.isNumeric(selectexercise);
				
				float exercise = 0;
				if(bExercise)
					exercise = Float.parseFloat(selectexercise);
				
				String btnbuyobjtext = "";
				if (btnbuyobj != null)
					btnbuyobjtext = btnbuyobj.toString();
				
				// Prices use the same fallback. With a non-numeric selected exercise price and a
				// button that has no price tag, both values are 0, so the equality tests below
				// treat that button as matching.
				float btnbuyprice = 0;
				if(TradeUtil.isNumeric(btnbuyobjtext))
					btnbuyprice = Float.parseFloat(btnbuyobjtext);
				
				MonthInfo btnbuymonth = null;
				if (btnTagbuy != null)
					btnbuymonth = (MonthInfo) btnTagbuy;

				
				String btnsellobjtext = "";
				if (btnsellobj != null )
					btnsellobjtext = btnsellobj.toString();
				
				float btnsellprice = 0;
				
				if(TradeUtil.isNumeric(btnsellobjtext))
					btnsellprice = Float.parseFloat(btnsellobjtext);
			
				MonthInfo btnsellmonth = null;
				if (btnTagsell != null) {
					btnsellmonth = (MonthInfo) btnTagsell;
				}

				//----買進鈕被主動按下----
				if (selectBS.equals(OrderSide.B)) {
					// With buy selected and no sell leg chosen, unchecked mode enables only two
					// kinds of button. In the selected month it is a buy at the matching price. In
					// other months it is a sell at that price which isOrderLimited does not block.
					// Checked mode enables both buttons in every cell.
					if (mapSelectedPair.get(OrderSide.S) == null) {
						//----一般模式下(非同步)----
						if (selectbtnchecked == false) {
							
							//同一月份
							if (btnTagIDbuy.equals(selectMonthID)) {
								// 買進價格 與 履約價相同
								if (btnbuyprice == exercise){
									setButtonBackground(btnbuy, mBuyBG);
									btnbuy.setEnabled(true);
									
								}
									
								else {
									setButtonBackground(btnbuy, mBuyDisableBG);
									btnbuy.setEnabled(false);								
								}
								
								setButtonBackground(btnsell, mSellDisableBG);
								btnsell.setEnabled(false);
								
							} else {
								setButtonBackground(btnbuy, mBuyDisableBG);
								btnbuy.setEnabled(false);
								
								//----Sell價格 與 履約價相同，改變背景----
								if (!isOrderLimited(mSelectOptionStrategyData.mSelectMonthItem, btnsell)
										&& (btnsellprice == exercise)
										) {
									setButtonBackground(btnsell, mSellBG);
									btnsell.setEnabled(true);
									
								} else {
									setButtonBackground(btnsell, mSellDisableBG);
									btnsell.setEnabled(false);
								}
							}
							
						}
						//----並行模式下(同步)----
						else {
							//同一月份
							if (btnTagIDbuy.equals(selectMonthID)) {
								
								setButtonBackground(btnbuy, mBuyBG);
								btnbuy.setEnabled(true);
								
								if (btnbuyprice != exercise) {
									setButtonBackground(btnbuy, mBuyBG);
									btnbuy.setEnabled(true);
								}
								
								setButtonBackground(btnsell, mSellBG);
								btnsell.setEnabled(true);

							}
							//----不同月份----
							else {	
								//----改變Buy與Sell背景----
								setButtonBackground(btnbuy, mBuyBG);
								btnbuy.setEnabled(true);
								setButtonBackground(btnsell, mSellBG);
								btnsell.setEnabled(true);
							}
							
						}

					}else {
						// A sell leg is already chosen, so only buy buttons change here and sell
						// buttons keep their state. In the selected month, checked mode leaves the
						// buy button as it is.
						if (btnTagIDbuy.equals(selectMonthID)) {
							//----非同步時 Buy價格 與 履約價相同，改變背景----
							if (selectbtnchecked == false) {
								if (btnbuyprice == exercise) {
									setButtonBackground(btnbuy, mBuyBG);
									btnbuy.setEnabled(true);
								} else {
									setButtonBackground(btnbuy, mBuyDisableBG);
									btnbuy.setEnabled(false);
								}
							}
						} else {
							//----不同月份----
							if (selectbtnchecked == false) {
								//---將buy的背景改成disable 
								setButtonBackground(btnbuy, mBuyDisableBG);
								btnbuy.setEnabled(false);	
							}else{
								// Here isOrderLimited must return true against the chosen sell
								// leg's month, as in the buy check of the sell-side unchecked
								// branch. Sell buttons, by contrast, are enabled only when it
								// returns false.
								MonthInfo tag1 = mapSelectedPair.get(OrderSide.S).mMonthItem;
								//----且與已按下的s鈕同一價格與履約相同，改變背景----
								if (isOrderLimited(tag1, btnbuy) && (btnbuyprice == exercise)) {
									setButtonBackground(btnbuy, mBuyBG);
									btnbuy.setEnabled(true);
								} else {
									setButtonBackground(btnbuy, mBuyDisableBG);
									btnbuy.setEnabled(false);
								}
							}
						}
					}
					
				}else if (selectBS.equals(OrderSide.S)) {	
					// With sell selected and no buy leg chosen, unchecked mode enables the
					// matching-price sell in the selected month. In other months it enables buy
					// buttons at that price for which isOrderLimited returns true against the
					// selected month item.
					if (mapSelectedPair.get(OrderSide.B) == null) {
						//----一般模式下(非同步)----
						if (selectbtnchecked == false) {
							//同一月份
							if (btnTagIDsell.equals(selectMonthID)) {
								
								// Sell價格 與 履約價相同，改變背景
								if (btnsellprice == exercise){
									setButtonBackground(btnsell, mSellBG);
									btnsell.setEnabled(true);
									
								}

								else {
									setButtonBackground(btnsell, mSellDisableBG);
									btnsell.setEnabled(false);
								}
								
								setButtonBackground(btnbuy, mBuyDisableBG);
								btnbuy.setEnabled(false);
								
								
							} else {
								//----不同月份----
								//----同時Buy與Sell改變背景----
								if ( isOrderLimited(mSelectOptionStrategyData.mSelectMonthItem, btnbuy) && (btnbuyprice == exercise)) {
									setButtonBackground(btnbuy, mBuyBG);
									btnbuy.setEnabled(true);
									
								} else {
									setButtonBackground(btnbuy, mBuyDisableBG);
									btnbuy.setEnabled(false);
								}
								
								setButtonBackground(btnsell, mSellDisableBG);
								btnsell.setEnabled(false);
							}
						//----並行模式下(同步)----
						} else {							
							// 同月份 (依買進鈕的月份判斷)
							if (btnTagIDbuy.equals(selectMonthID)) {								
								// In checked mode the month test uses the buy button's month ID,
								// and both buttons end enabled in every cell whatever their price.
								setButtonBackground(btnsell, mSellBG);
								btnsell.setEnabled(true);
								
								if (btnsellprice != exercise) {
									setButtonBackground(btnsell, mSellBG);
									btnsell.setEnabled(true);
								}
								
								setButtonBackground(btnbuy, mBuyBG);
								btnbuy.setEnabled(true);
								
							
							} else {
								//----不同月份----
								//----改變Buy與Sell背景----
								setButtonBackground(btnbuy, mBuyBG);
								btnbuy.setEnabled(true);
								setButtonBackground(btnsell, mSellBG);
								btnsell.setEnabled(true);
							
							}
						}
					}else {
						// A buy leg is already chosen, so only sell buttons change here. In the
						// selected month, checked mode leaves them as they are.
						if(btnTagIDsell.equals(selectMonthID)){
							//----非同步時 Sell價格 與 履約價相同，改變背景----
							if (selectbtnchecked == false) {
								if (btnsellprice == exercise) {
									setButtonBackground(btnsell, mSellBG);
									btnsell.setEnabled(true);
								} else {
									setButtonBackground(btnsell, mSellDisableBG);
									btnsell.setEnabled(false);
								}
							}
						}else {
							if (selectbtnchecked == false) {
								//---將sell的背景改成disable 
								setButtonBackground(btnsell, mSellDisableBG);
								btnsell.setEnabled(false);	
							}
							else {
								// A sell in another month is enabled only if isSamePosition is
								// also false for the chosen buy leg's month, a check the buy side
								// does not make.
								MonthInfo tag1 = mapSelectedPair.get(OrderSide.B).mMonthItem;
								//----不同月份----
								 if (isOrderLimited(tag1, btnsell) == false && isSamePosition(tag1, btnsell) == false && (btnsellprice == exercise)) {
									setButtonBackground(btnsell, mSellBG);
									btnsell.setEnabled(true);
								} else {
									setButtonBackground(btnsell, mSellDisableBG);
									btnsell.setEnabled(false);
								}
							}
						}
					}
				}
			}
		}
	}
	
}
