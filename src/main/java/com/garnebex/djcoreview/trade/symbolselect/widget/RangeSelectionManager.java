/*
 * Keeps left (buy) and right (sell) leg states per contract row so that the picks form an ordered
 * range. Picking a left leg at p disables unpicked right legs on rows up to p. Picking a right leg
 * at p disables unpicked left legs from p on. Unpicking scans the current flags rather than the
 * given position and re-enables what the remaining picks allow. The first row never regains a
 * right leg and the last row never regains a left one.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcoreview.trade.symbolselect.state.LegState;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

public class RangeSelectionManager {

	private static final Logger logger = LoggerFactory.getLogger(FuturOrderButtonAdapter.class);

	private final String TAG = this.getClass().getSimpleName();
	protected List<LegState>	mDataList	= null;

	public RangeSelectionManager(List<ContractDetail> dataList) {
		mDataList = new ArrayList<LegState>();
		for(int i=0; i<dataList.size(); i++){
			// A single-row list takes this branch only, so its one row gets (true, false).
			if(i == 0){//最小列的情況
				LegState legState = new LegState(dataList.get(i), true, false);
				mDataList.add(legState);
			}else if(i == dataList.size() - 1){//最大列的情況
				// The first row gets (true, false) and the last (false, true). This matches the
				// unlock resets: right legs from index 1 on, left legs up to the second-to-last
				// row.
				mDataList.add(new LegState(dataList.get(i), false, true));
			}else{//除開最大小列的情況
				mDataList.add(new LegState(dataList.get(i), true, true));
			}
		}
	}

	public LegState getSymbolState(int position){
		return mDataList.get(position);
	}

	/**
	 * 當使用者選取左下，更新該列右下與之前所有行的左下狀態，
	 * 依lock狀況決定狀態
	 * @param position
	 * @param lock
	 */
	public void setBuySelection(int position, boolean lock){
		if(!lock){
			for(int i=0; i<mDataList.size(); i++){
				//該位置左下被選取
				if(i == position){
					mDataList.get(i).setLeftStatus(true);
					mDataList.get(i).setLeftSelected(true);
				}else{//未被選取的狀態
					mDataList.get(i).setLeftStatus(false);
					mDataList.get(i).setLeftSelected(false);
				}
				//該列右下未被sell lock，賦予不可選狀態
				if(i <= position && !mDataList.get(i).isRightSelected()){
					mDataList.get(i).setRightStatus(false);
					mDataList.get(i).setRightSelected(false);
				}
			}
		}else{
			// -1 means none is picked, so the loops guarded by these indexes do nothing.
			int lastSelectedIndexL = -1;//最後一個類型為左邊被選取的位置
			int lastSelectedIndexR = -1;//最後一個類型為右邊被選取的位置

			boolean noSelectLock = true;//沒被sell leg的Lock住
			for(int i=0; i<mDataList.size(); i++){
				//找出左下最後被選取的index
				if(mDataList.get(i).isLeftSelected()){
					lastSelectedIndexL = i;
				}
				//找出右下最後被選取的index
				if(mDataList.get(i).isRightSelected()){
					lastSelectedIndexR = i;
					noSelectLock = false;
				}
			}
			for(int i=0; i<mDataList.size(); i++){
				//最後左下被選取的行（含）之前，恢復左下可選且取消選取
				if(i <= lastSelectedIndexL){
					mDataList.get(i).setLeftStatus(true);
					mDataList.get(i).setLeftSelected(false);
				}
			}
			if(noSelectLock){//沒被sell leg的Lock住,恢復所有leg都可以被選狀態，除了兩個
				for(int i=1; i<mDataList.size(); i++){
					mDataList.get(i).setRightStatus(true);
					mDataList.get(i).setRightSelected(false);
				}
				for(int i=0; i<mDataList.size()-1; i++){
					mDataList.get(i).setLeftStatus(true);
					mDataList.get(i).setRightSelected(false);
				}
			}else{
				// Example with four rows, left at 1 and right at 3: unpicking left re-enables left
				// on rows 0 to 2. Row 3 stays disabled from the right pick's rule.
				for(int i=0; i<mDataList.size(); i++){
					if(i < lastSelectedIndexR){
						mDataList.get(i).setLeftStatus(true);
						mDataList.get(i).setLeftSelected(false);
					}
				}
			}
		}
	}


	public void setSellSelection(int position, boolean lock){
		if(!lock){
			for(int i=0; i<mDataList.size(); i++){
				//該位置右下被選取
				if(i == position){
					mDataList.get(i).setRightStatus(true);
					mDataList.get(i).setRightSelected(true);

				}else{//未被選取的狀態
					mDataList.get(i).setRightStatus(false);
					mDataList.get(i).setRightSelected(false);
				}
				//該列左下未被buy lock，賦予不可選狀態
				if(i >= position && !mDataList.get(i).isLeftSelected()){
					mDataList.get(i).setLeftStatus(false);
					mDataList.get(i).setLeftSelected(false);
				}
			}
		}else{
			// Starts at 0, not -1. With no left pick, rows from 1 on get their right leg back and
			// row 0 stays without one.
			int lastSelectedIndexL = 0;//最後一個類型為左邊被選取的位置

			boolean noSelectLock = true;//沒被buy leg的Lock住
			for(int i=0; i<mDataList.size(); i++){
				//找出左下最後被選取的index
				if(mDataList.get(i).isLeftSelected()){
					lastSelectedIndexL = i;
					noSelectLock = false;
				}
			}
			for(int i=0; i<mDataList.size(); i++){
				//最後左下被選取的行之後，恢復右下可選且取消選取
				if(i > lastSelectedIndexL){
					mDataList.get(i).setRightStatus(true);
					mDataList.get(i).setRightSelected(false);
				}
			}
			if(noSelectLock){//沒被buy leg的Lock住,恢復左下可以被選狀態，除了最後一列
				for(int i=0; i<mDataList.size()-1; i++){
					mDataList.get(i).setLeftStatus(true);
					mDataList.get(i).setLeftSelected(false);
				}
			}
		}
	}
}
