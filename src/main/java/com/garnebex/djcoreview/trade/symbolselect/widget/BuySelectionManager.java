/*
 * Tracks, for each contract row, whether its left (buy) and right (sell) legs can be picked and
 * whether they are picked. setBuySelection and setSellSelection mirror each other. Picking a leg
 * disables the same side on every other row and the other side on that row, so one row never holds
 * both legs. Unpicking re-enables that side. It re-enables the other side of the given row only
 * when no leg on the other side is picked anywhere.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcoreview.trade.symbolselect.state.LegStateCopy;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

public class BuySelectionManager{
	private static final Logger logger = LoggerFactory.getLogger(BuySelectionManager.class);

	/**
	 * One state per row, in the same order as the contract list, so adapter positions index
	 * straight into it.
	 */
	protected List<LegStateCopy>	mDataList	= null;

	public BuySelectionManager(List<ContractDetail> dataList) {
		mDataList = new ArrayList<LegStateCopy>();
		for(int i=0; i<dataList.size(); i++){
			// Every row starts with both flags on.
			mDataList.add(new LegStateCopy(dataList.get(i), true, true));
		}
	}

	public LegStateCopy getSymbolState(int position){
		return mDataList.get(position);
	}

	/**
	 * 更新Buy leg的選取狀態
	 * @param position
	 * @param lock true時取消選取，false時選取該列Buy leg
	 */
	public void setBuySelection(int position, boolean lock){
		// Set when any row has its right leg picked. Such a pick keeps the given row's right leg
		// disabled after the unpick.
		boolean hadSellLock = false;
		for(int i=0; i<mDataList.size(); i++){
			if(lock){
				if(!mDataList.get(i).isRightSelected()){//還沒被Lock住的SellLocK,都恢復可以被選擇
					mDataList.get(i).setLeftSelected(false);
					mDataList.get(i).setLeftStatus(true);

				}else{//被sellLock的
					hadSellLock = true;
				}
			}else{
				// Picking clears and disables this row's right leg. Other rows' right flags are
				// left unchanged.
				if(i == position){
					mDataList.get(i).setLeftSelected(true);
					mDataList.get(i).setLeftStatus(true);
					mDataList.get(i).setRightSelected(false);
					mDataList.get(i).setRightStatus(false);

				}else{//未被選取的狀態
					mDataList.get(i).setLeftSelected(false);
					mDataList.get(i).setLeftStatus(false);
				}
			}

		}

		// 沒有被sell lock時，恢復該列Sell leg可選狀態
		if(!hadSellLock && lock){
			// Example with three rows: pick left at 1, then right at 2. Unpicking left at 1
			// re-enables left on rows 0 and 1, leaves row 2 alone, and skips this step, so row 1's
			// right stays disabled.
			mDataList.get(position).setRightSelected(false);
			mDataList.get(position).setRightStatus(true);
		}
	}
	public void setSellSelection(int position, boolean lock){
		// Mirror of setBuySelection with left and right swapped. hadBuyLock keeps the given row's
		// left leg disabled while any left leg is picked.
		boolean hadBuyLock = false;
		for(int i=0; i<mDataList.size(); i++){
			if(lock){
				if(mDataList.get(i).isLeftSelected()){//被buyLock的
					hadBuyLock = true;
				}else{//還沒被Lock住的buyLock,都恢復可以被選擇
					mDataList.get(i).setRightSelected(false);
					mDataList.get(i).setRightStatus(true);
				}
			}else{
				if(i == position){
					mDataList.get(i).setRightSelected(true);
					mDataList.get(i).setRightStatus(true);
					mDataList.get(i).setLeftSelected(false);
					mDataList.get(i).setLeftStatus(false);

				}else{//未被選取的狀態
					mDataList.get(i).setRightSelected(false);
					mDataList.get(i).setRightStatus(false);
				}
			}
		}
		// 沒有被buy lock時，恢復該列Buy leg可選狀態
		if(!hadBuyLock && lock){
			mDataList.get(position).setLeftSelected(false);
			mDataList.get(position).setLeftStatus(true);
		}
	}
}
