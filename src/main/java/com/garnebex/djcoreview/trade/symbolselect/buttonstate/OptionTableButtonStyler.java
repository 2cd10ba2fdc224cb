/*
 * Styles and enables the option-table buttons of an order box from what the user has already
 * picked. refresh greys out and disables every tagged button in the call and put tables of the
 * snapshot given to setStrategyData. clear restyles the opposite table through loadBackgrounds,
 * then the selection table. Both passes act only when the selected side is sell: they compare each
 * button's month, strike and short-period tags with the selected month, strike and earlier picks
 * in mSelectOptionStrategyData, enable matches with the sell background and disable the rest.
 */
package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableHolder;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OptionTableSnapshot;
import com.garnebex.djcoreview.trade.symbolselect.orderbox.OrderBoxBase;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.Map;

/**
 * Adds snapshot-driven disabling and sell-side enable rules on top of OrderBoxBase, whose tag
 * keys, backgrounds and selection data it reuses.
 */
public class OptionTableButtonStyler extends OrderBoxBase
{
	/**
	 * Snapshot holding the call and put tables; setStrategyData fills it, refresh reads its tables
	 * and month list, and resetState nulls it.
	 */
	protected OptionTableSnapshot mInitStrategyData;
	public OptionTableButtonStyler(Context context)
	{
		super(context);
	}
	
	@Override
	public void resetState()
	{
		super.resetState();
		// Dropped after the base reset, so refresh expects setStrategyData to supply a new
		// snapshot before it runs again.
		mInitStrategyData = null;
	}

	@Override
	public void refresh()
	{
		//===Refresh CallTable===//
		{
			TableLayout table = mInitStrategyData.mCallTable;
			int row = table.getChildCount();
			// Columns are bounded by the month list size, not the row's child count, so each row
			// must hold at least one cell per month.
			int monthSize = mInitStrategyData.mMonthList.size();

			//TupleType: button
			for(int i = 0; i < row; ++i)
			{
				TableRow tr = (TableRow)table.getChildAt(i);

				for(int j = 0; j < monthSize; ++j)
				{
					LinearLayout ll = (LinearLayout)tr.getChildAt(j);
					// Index 0 of each cell is styled here, whereas clear and loadBackgrounds style
					// index 1 of their cells.
					ImageButton btn = (ImageButton)ll.getChildAt(0);
					// Untagged cells are skipped; every tagged button is disabled with the
					// buy-disabled background whatever the current selection is.
					if (btn.getTag(ID_TAG1) != null)
					{
						setButtonBackground(btn, mBuyDisableBG);
						btn.setEnabled(false);
					}
				}
			}
		}
		//===Refresh PutTable===//
		{
			// Same pass as for the call table, applied to the put table.
			TableLayout table = mInitStrategyData.mPutTable;
			int row = table.getChildCount();
			int monthSize = mInitStrategyData.mMonthList.size();
			
			//TupleType: button
			for(int i = 0; i < row; ++i)
			{
				TableRow tr = (TableRow)table.getChildAt(i);

				for(int j = 0; j < monthSize; ++j)
				{
					LinearLayout ll = (LinearLayout)tr.getChildAt(j);
					ImageButton btn = (ImageButton)ll.getChildAt(0);
					if (btn.getTag(ID_TAG1) != null)
					{
						setButtonBackground(btn, mBuyDisableBG);
						btn.setEnabled(false);
					}
				}
			}
		}
	}

	@Override
	protected void setStrategyData(Object data) 
	{
		super.setStrategyData(data);
		
		// Other data types still reach the base class but leave the current snapshot unchanged.
		if (data instanceof OptionTableSnapshot)
		{
			mInitStrategyData = (OptionTableSnapshot)data;
		}
	}

	@Override
	public void clear()
	{
		// Without selection data there is nothing to compare against, so no button changes.
		if (mSelectOptionStrategyData == null)
			return;
		///=====Clear State=====///
		TableLayout table = mSelectOptionStrategyData.mSelectTable;
		int m_cCTableRow = table.getChildCount();
		int monthSize = mSelectOptionStrategyData.mMonthList.size();

		String m_sOOrderMonthID = mSelectOptionStrategyData.mSelectMonthID;
		String m_sStrikePriceID = mSelectOptionStrategyData.mSelectExercise;
		OrderSide m_sOrderBSID = mSelectOptionStrategyData.mSelectBS;
		boolean isMono = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> pair = mSelectOptionStrategyData.mSelectedPair;
		SparseArray<MultiOptionSelector.SelectedItem> doublePair = mSelectOptionStrategyData.mDoublePair;
		// The opposite table is restyled first, then the loop below restyles the selection table
		// from the same selection values.
		loadBackgrounds();
		
		//TupleType: button
		for(int i = 0; i < m_cCTableRow; ++i)
		{
			TableRow tr = (TableRow)table.getChildAt(i);
			
			for(int j = 0; j < monthSize; ++j)
			{
				LinearLayout ll = (LinearLayout)tr.getChildAt(j);
				ImageButton btn = (ImageButton)ll.getChildAt(1);

				Object monthIdTag = btn.getTag(ID_TAG1);
				Object strikeTag = btn.getTag(ID_TAG2);
				Object isShotTag = btn.getTag(ID_TAG7);
				
				// Cells without a month tag keep their current background and enabled state.
				if (monthIdTag == null)
					continue;
				
				// A non-numeric strike becomes 0, so a selected "17000" and a tag "17000.0" both
				// give 17000f and match, while a non-numeric selected strike matches only tags
				// that are also non-numeric or zero.
				float strikePrice = TradeUtil.isNumeric(m_sStrikePriceID) ? Float.parseFloat(m_sStrikePriceID) : 0;
				String strikeSID = strikeTag != null ? strikeTag.toString() : "";
				float strikeQID = TradeUtil.isNumeric(strikeSID) ? Float.parseFloat(strikeSID) : 0;
				// A missing short-period tag counts as not short period.
				boolean isShortPeriodQID = isShotTag != null ? (boolean)isShotTag : false;

				//賣 (1).沒點過任何鈕 (2). 只點 Buy (3). 只點Sell (4). 有沖銷鈕
				if (m_sOrderBSID.equals(OrderSide.S))
				{
					// Only a sell selection restyles buttons, other sides leave every button as it
					// was. With nothing picked, a checked button enables every sell button;
					// otherwise only the cell in the selected month at the selected strike stays
					// enabled.
					if (pair.size() == 0 && doublePair.size() == 0) //(1)沒點過任何鈕
					{
						if (!isMono)
						{
							if (monthIdTag.equals(m_sOOrderMonthID))
							{
								if (strikeQID == strikePrice)
								{
									setButtonBackground(btn, mSellBG);
									btn.setEnabled(true);
								}
								else
								{
									setButtonBackground(btn, mSellDisableBG);
									btn.setEnabled(false);
								}
							}
							else
							{
								setButtonBackground(btn, mSellDisableBG);
								btn.setEnabled(false);
							}
						}
						else  //true
						{
							setButtonBackground(btn, mSellBG);
							btn.setEnabled(true);
						}
					}
					else if (!isMono) //(2)只點 Buy，只能點與B同月同履約價
					{
						if (monthIdTag.equals(m_sOOrderMonthID))
						{
							if (strikeQID == strikePrice)
							{
								setButtonBackground(btn, mSellBG);
								btn.setEnabled(true);
							}
							else
							{
								setButtonBackground(btn, mSellDisableBG);
								btn.setEnabled(false);
							}
						}
						else
						{
							setButtonBackground(btn, mSellDisableBG);
							btn.setEnabled(false);
						}
					}
					else //有沖銷S 只能點與S同月/同月短天期 同履約價
					{
						// Reached only when the button is checked and something is already picked;
						// the month and period of the sell pick decide which buttons stay enabled.
						String B_Month_ID = pair.get(OrderSide.S).mMonthId;
						boolean B_IsShortPeriod = pair.get(OrderSide.S).mIsShotPeriod;
						
						if (!monthIdTag.equals(B_Month_ID)) //S所在月不是在該月份 (A mksSell)
						{
							// Across months the pair must mix periods: a short-period sell pick
							// allows only non-short buttons at the same strike, a longer one only
							// short-period buttons at the same strike.
							if (B_IsShortPeriod)
							{
								if (isShortPeriodQID == false && strikeQID == strikePrice)
								{
									setButtonBackground(btn, mSellBG);
									btn.setEnabled(true);
								}
								else
								{
									setButtonBackground(btn, mSellDisableBG);
									btn.setEnabled(false);
								}
							}
							else//長天期 (B mksSell)
							{
								if (isShortPeriodQID == true && strikeQID == strikePrice)
								{
									setButtonBackground(btn, mSellBG);
									btn.setEnabled(true);
								}
								else
								{
									setButtonBackground(btn, mSellDisableBG);
									btn.setEnabled(false);
								}
							}
						}
						else //S1與S2的月份相同 能點價格 (Ｃ mksSell)
						{
							if (strikeQID == strikePrice)
							{
								setButtonBackground(btn, mSellBG);
								btn.setEnabled(true);
							}
							else
							{
								setButtonBackground(btn, mSellDisableBG);
								btn.setEnabled(false);
							}
						}
					}
				}
			}
		}
	}

	//恢復背景狀態
	private void loadBackgrounds()
	{
		// Returns without change when there is no selection data, the same guard clear applies
		// first.
		if (mSelectOptionStrategyData == null)
			return;

		///=====Clear State=====///
		TableLayout table = mSelectOptionStrategyData.mOppositeTable;
		// Works on the opposite table and uses the selection's own short-period flag instead of a
		// pick from the pair.
		int m_cCTableRow = table.getChildCount();
		int monthSize = mSelectOptionStrategyData.mMonthList.size();

		String m_sOOrderMonthID = mSelectOptionStrategyData.mSelectMonthID;
		String m_sStrikePriceID = mSelectOptionStrategyData.mSelectExercise;
		OrderSide m_sOrderBSID = mSelectOptionStrategyData.mSelectBS;
		boolean isShortPeriodBID = mSelectOptionStrategyData.mIsShortPeriod;
		boolean isMono = mSelectOptionStrategyData.mSelectButtonIsChecked;
		Map<OrderSide, MultiOptionSelector.SelectedItem> pair = mSelectOptionStrategyData.mSelectedPair;
		SparseArray<MultiOptionSelector.SelectedItem> doublePair = mSelectOptionStrategyData.mDoublePair;

		//TupleType: button
		for(int i = 0; i < m_cCTableRow; ++i)
		{
			TableRow tr = (TableRow)table.getChildAt(i);

			for(int j = 0; j < monthSize; ++j)
			{
				LinearLayout ll = (LinearLayout)tr.getChildAt(j);
				// Index 1 of each cell holds the button, as in clear.
				ImageButton btn = (ImageButton)ll.getChildAt(1);

				Object monthIdTag = btn.getTag(ID_TAG1);
				Object strikeTag = btn.getTag(ID_TAG2);
				Object isShotTag = btn.getTag(ID_TAG7);

				if (monthIdTag == null)
					continue;

				float strikePrice = TradeUtil.isNumeric(m_sStrikePriceID) ? Float.parseFloat(m_sStrikePriceID) : 0;
				String strikeSID = strikeTag != null ? strikeTag.toString() : "";
				float strikeQID = TradeUtil.isNumeric(strikeSID) ? Float.parseFloat(strikeSID) : 0;
				boolean isShortPeriodQID = isShotTag != null ? (boolean)isShotTag : false;

				//賣 (1).沒點過任何鈕 (2). 只點 Buy &沒有沖銷 (3). 只點Sell (4). 有沖銷鈕
				if (m_sOrderBSID.equals(OrderSide.S))
				{
					if (pair.size() == 0 && doublePair.size() == 0) //(1)沒點過任何鈕
					{
						// With nothing picked only a checked button changes anything here,
						// enabling every sell button; an unchecked one leaves the opposite table
						// as it was.
						if (isMono)
						{
							setButtonBackground(btn, mSellBG);
							btn.setEnabled(true);
						}
					}
					else if (pair.size() > 0 && doublePair.size() != 2 && !isMono) //已點的鈕(B三種transaction), 是否在同月份 => 暗著
					{
						// Reached only when there is a pick, the button is unchecked and the
						// double-pair array does not hold exactly two entries; every other case
						// leaves the opposite table untouched.
						if (!monthIdTag.equals(m_sOOrderMonthID))
						{
							//已點的鈕(B) 屬於近月 => 只有相同履約價且非短天期可點
							if (isShortPeriodBID)
							{
								if (isShortPeriodQID == false && strikeQID == strikePrice)
								{
									setButtonBackground(btn, mSellBG);
									btn.setEnabled(true);
								}
								else
								{
									setButtonBackground(btn, mSellDisableBG);
									btn.setEnabled(false);
								}
							}
							else//已點的鈕(B) 屬於遠月 => 只有相同履約價且短天期可點
							{
								if (isShortPeriodQID == true && strikeQID == strikePrice)
								{
									setButtonBackground(btn, mSellBG);
									btn.setEnabled(true);
								}
								else
								{
									setButtonBackground(btn, mSellDisableBG);
									btn.setEnabled(false);
								}
							}
						}
						else //月份相同 => 只有相同履約價可以點
						{
							if (strikeQID == strikePrice)
							{
								setButtonBackground(btn, mSellBG);
								btn.setEnabled(true);
							}
							else
							{
								setButtonBackground(btn, mSellDisableBG);
								btn.setEnabled(false);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean matches(SymbolSelection data)
	{
		// Accepts the selection only when its second call/put type equals the Call option name; a
		// null selection is rejected.
		return (data != null && data.mSecondCPType.equals(OptionType.Call.getName()));
	}
}
