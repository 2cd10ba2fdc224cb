/*
 * Holds the seventeen colored text cells of a bid/ask summary and lets callers reach them by the
 * Field_ index constants. Each cell is created once as a private field and gathered in declaration
 * order into mFieldMapping. That array is then copied into mFields, so key i maps to
 * mFieldMapping[i]. The constructor builds this mapping and then gives each cell a fixed color
 * key; reset() clears every cell and gives them the same keys again. Adapters read cells through
 * getField() and pass the returned objects straight to their views.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary;

import android.util.SparseArray;

import com.garnebex.djcore.field.ColorTextField;

public class BASummaryFields{
	static public final int Field_BidSize = 0;
	static public final int Field_BidTransaction = 1;
	static public final int Field_BidAverage = 2;
	static public final int Field_AskSize = 3;
	static public final int Field_AskTransaction = 4;
	static public final int Field_AskAverage = 5;
	static public final int Field_MakeSize = 6;
	static public final int Field_MakeTransaction = 7;
	static public final int Field_MakeAverage = 8;
	static public final int Field_BADiffSize = 9;
	static public final int Field_BADiffTransaction = 10;
	static public final int Field_BADiffAverage = 11;
	static public final int Field_UpStocks = 12;
	static public final int Field_DownStocks = 13;
	static public final int Field_EqualStocks = 14;
	static public final int Field_UpLimitStocks = 15;
	static public final int Field_DownLimitStocks = 16;
	/**
	 * Equals the number of entries in mFieldMapping. initFieldMapping reads
	 * mFieldMapping[0..Field_Max-1], so raising this without adding a cell throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static public final int Field_Max = 17;
	// mapping ui to data
	// key: index, value : field
	public SparseArray<ColorTextField> mFields = new SparseArray<ColorTextField>();
	
	private ColorTextField mTotalBidContract = new ColorTextField();
	private ColorTextField mTotalBidSize = new ColorTextField();
	private ColorTextField mTotalBidAverage = new ColorTextField();
	private ColorTextField mTotalAskContract = new ColorTextField();
	private ColorTextField mTotalAskSize = new ColorTextField();
	private ColorTextField mTotalAskAverage = new ColorTextField();
	private ColorTextField mTotalMatchContract = new ColorTextField();
	private ColorTextField mTotalMatchSize = new ColorTextField();
	private ColorTextField mTotalMatchAverage = new ColorTextField();
	private ColorTextField mTotalDeltaContract = new ColorTextField();
	private ColorTextField mTotalDeltaSize = new ColorTextField();
	private ColorTextField mTotalDeltaAverage = new ColorTextField();
	private ColorTextField mUpStk = new ColorTextField();
	private ColorTextField mDownStk = new ColorTextField();
	private ColorTextField mEvenStk = new ColorTextField();
	private ColorTextField mUpLimitStk = new ColorTextField();
	private ColorTextField mDownLimitStk = new ColorTextField();
	
	/**
	 * A cell's position in this array is its Field_ index, so the order must follow the constants:
	 * index 0 (Field_BidSize) is mTotalBidSize and index 1 (Field_BidTransaction) is
	 * mTotalBidContract. The array must stay declared after the cells, because field initializers
	 * run in textual order and any cell declared later would still be null here.
	 */
	private ColorTextField mFieldMapping[] = {
			mTotalBidSize, mTotalBidContract, mTotalBidAverage,
			mTotalAskSize, mTotalAskContract, mTotalAskAverage,
			mTotalMatchSize, mTotalMatchContract, mTotalMatchAverage,
			mTotalDeltaSize, mTotalDeltaContract, mTotalDeltaAverage,
			mUpStk, mDownStk, mEvenStk, mUpLimitStk, mDownLimitStk
					};
	
	private String m_symbolID = "";
	
	public BASummaryFields() {
		initFieldMapping();
		applyColors();
	}
	
	private void initFieldMapping() {
		for(int i = 0; i < Field_Max; i++) {
			mFields.put(i, mFieldMapping[i]);
		}
	}
	
	/**
	 * Bid cells and up counts get key 2, ask cells and down counts get key 3, and match, delta and
	 * unchanged counts get key 1.
	 */
	private void applyColors() {
		// 1: 平盤顏色, 2: 漲, 3: 跌
		mTotalBidContract.color = 2;
		mTotalBidSize.color = 2;
		mTotalBidAverage.color = 2;
		
		mTotalAskContract.color = 3;
		mTotalAskSize.color = 3;
		mTotalAskAverage.color = 3;
		
		mTotalMatchContract.color = 1;
		mTotalMatchSize.color = 1;
		mTotalMatchAverage.color = 1;
		
		mTotalDeltaContract.color = 1;
		mTotalDeltaSize.color = 1;
		mTotalDeltaAverage.color = 1;
		
		mUpStk.color = 2;
		mDownStk.color = 3;
		mEvenStk.color = 1;
		mUpLimitStk.color = 2;
		mDownLimitStk.color = 3;
	}
	
	public void reset() {
		for(int i = 0; i < mFields.size(); i++) {
			mFields.valueAt(i).clear();
		}
		// Keys are assigned again after clearing, so each cell ends with its fixed key whatever
		// clear() leaves in color.
		applyColors();
	}
	
	/**
	 * Returns null for any index outside 0..Field_Max-1, because SparseArray.get yields null for
	 * an absent key.
	 */
	public ColorTextField getField(int field){
		return mFields.get(field);
	}
}
