/*
 * Holds the seventeen ColorTextField values of a bid/ask summary, each keyed by one of the Field_
 * constants. The constructor maps every constant to its field through mFieldMapping into the
 * SparseArray mFields and sets each field's color code. getField hands the stored field itself to
 * the adapters, so a change to a field shows in the next bound row. clear2 empties every field and
 * sets the color codes again.
 */
package com.garnebex.djmodetick.view.basummary;

import android.util.SparseArray;

import com.garnebex.djcore.field.ColorTextField;

public class TickSummaryFields {
	/**
	 * Keys run consecutively from 0, so they also act as indices into mFieldMapping; there, the
	 * Transaction keys select the Contract fields.
	 */
	public static final int Field_BidSize = 0;
	public static final int Field_BidTransaction = 1;
	public static final int Field_BidAverage = 2;
	public static final int Field_AskSize = 3;
	public static final int Field_AskTransaction = 4;
	public static final int Field_AskAverage = 5;
	public static final int Field_MakeSize = 6;
	public static final int Field_MakeTransaction = 7;
	public static final int Field_MakeAverage = 8;
	public static final int Field_BADiffSize = 9;
	public static final int Field_BADiffTransaction = 10;
	public static final int Field_BADiffAverage = 11;
	
	public static final int Field_UpStocks = 12;
	public static final int Field_DownStocks = 13;
	public static final int Field_EqualStocks = 14;
	public static final int Field_UpLimitStocks = 15;
	public static final int Field_DownLimitStocks = 16;
	
	/**
	 * Count of keys; it must equal the length of mFieldMapping, because initFieldMap reads indices
	 * 0 to Field_Max-1.
	 */
	public static final int Field_Max = 17;

	public SparseArray<ColorTextField> mFields = new SparseArray<ColorTextField>();

	/**
	 * Java runs field initializers in textual order, so these must be declared before
	 * mFieldMapping for the array to hold these instances rather than nulls.
	 */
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

	// indexed by the Field_ constants
	private ColorTextField[] mFieldMapping = new ColorTextField[]{
		mTotalBidSize,
		mTotalBidContract,
		mTotalBidAverage,
		mTotalAskSize,
		mTotalAskContract,
		mTotalAskAverage,
		mTotalMatchSize,
		mTotalMatchContract,
		mTotalMatchAverage,
		mTotalDeltaSize,
		mTotalDeltaContract,
		mTotalDeltaAverage,
		mUpStk,
		mDownStk,
		mEvenStk,
		mUpLimitStk,
		mDownLimitStk
	};
	
	private String m_symbolID = "";
	
	public TickSummaryFields() {
		initFieldMap();
		resetColors();
	}
	
	private void initFieldMap() {
		for(int i=0; i<Field_Max; i++) {
			mFields.put(i, mFieldMapping[i]);
		}
	}
	
	private void resetColors() {
		// Color codes by group: bid fields and the up counts use 2, ask fields and the down counts
		// use 3, and the rest use 1.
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
	
	public void clear2() {
		for(int i=0; i<mFields.size(); i++) {
			// valueAt walks the stored values in key order and reaches each of the 17 fields.
			mFields.valueAt(i).clear();
		}
		// The color codes are set again after the values are cleared, so each field ends with its
		// group's code.
		resetColors();
	}	
	
	public ColorTextField getField(int key) {
		// Keys outside 0 to 16 return null from the SparseArray, which the bid/ask adapter shows
		// as an empty cell.
		return mFields.get(key);
	}

}
