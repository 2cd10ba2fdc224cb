/*
 * Holds base state for the indicator converters: the active and last-used parameters, the output
 * list and a ready flag. It also keeps a flag for whether real-time info was in the database at
 * the last conversion, plus index ranges for the history and real-time entries the last pass
 * updated. The ADI and AR converters fill this state in their setConvertReady, and callers read
 * the ranges through the getters. Each range uses -1 on both ends to mean none.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam;

import app.chart2.IndicatorType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataConverter  {

	private static final Logger logger = LoggerFactory.getLogger(DataConverter.class);
	/**
	 * Shared marker for an invalid value, taken from DataConstants.INVALID_VALUE.
	 */
	public static final Double ERROR_VALUE = DataConstants.INVALID_VALUE;

	public static enum ConverterType {
		CONVERTER_BASE(0),
		CONVERTER_KLINE(1),
		CONVERTER_INDEX(2),
		CONVERTER_DATA(3);

		private int value = 0;
		ConverterType(int value) {
			this.value = value;
		}
	}

	protected ConverterType mConverterType = ConverterType.CONVERTER_BASE;
	protected ArrayList mObjects = null;		//for return object. ex. Double, Boolean, String...
	public IndicatorType mModelID = IndicatorType.MID_None;
	protected TAParam mParam = null;
	protected TAParam mLastParam = null;				//work with mParam for check process is run by the last param.
	protected boolean mbIsConvertReady = false;

	protected int mHistUpdateIndex_Start = -1;
	protected int mHistUpdateIndex_End   = -1;
	protected int mRTUpdateIndex_Start   = -1;
	protected int mRTUpdateIndex_End     = -1;
	protected int mRTAddIndex_Start = -1;
	protected int mRTAddIndex_End = -1;

	protected boolean mLastConvertRTExistInDB = false;	//for real time data

	public void setModelID(IndicatorType id) { mModelID = id; }
	public IndicatorType getModelID() { return mModelID; }

	///set Param for work. return false if operation failed.
	public boolean setParam(TAParam param) {
		if(null == param) {
			logger.debug("setParam:param is null");
			return false;
		}
		// The current parameter is copied only once a last parameter exists, so before the first
		// conversion mLastParam stays null; this step needs mParam to be non-null whenever
		// mLastParam is.
		if(null != mLastParam) {
			mLastParam = mParam.copy();
		}
		// Stores the caller's object itself, not a copy.
		mParam = param;
		return true;
	}

	public TAParam getParam() { return mParam; }

	public void setConverterType(ConverterType type) { mConverterType = type; }
	public ConverterType getConverterType() { return mConverterType; }

	public boolean isConvertReady() {
		return mbIsConvertReady;
	}

	/**
	 * Clears the outputs, both parameters and both flags; the update index ranges are left as they
	 * are, and resetUpdateIndexes clears those separately.
	 */
	public void reset() {
		if(null != mObjects) {
			mObjects.clear();
		}
		mParam = null;
		mLastParam = null;
		mbIsConvertReady = false;
		mLastConvertRTExistInDB = false;
	}

	// the index is ignored here
	public int getObjectCountAt(int idx) {
		return getObjectCount();
	}

	public int getObjectCount() {
		if(null == mObjects) return 0;
		return mObjects.size();
	}

	public ArrayList getObjects() { return mObjects; }

	public int getHistUpdateStart() { return mHistUpdateIndex_Start; }
	public int getHistUpdateEnd() { return mHistUpdateIndex_End; }
	public int getRTUpdateStart() { return mRTUpdateIndex_Start; }
	public int getRTUpdateEnd() { return mRTUpdateIndex_End; }
	public int getRTAddStart() { return mRTAddIndex_Start; }
	public int getRTAddEnd() { return mRTAddIndex_End; }

	protected void resetUpdateIndexes() {
		mHistUpdateIndex_Start = -1;
		mHistUpdateIndex_End = -1;
		mRTUpdateIndex_Start = -1;
		mRTUpdateIndex_End = -1;
		mRTAddIndex_Start = -1;
		mRTAddIndex_End = -1;
	}

	/**
	 * This base version only raises the flag; the ADI and AR converters override it to run their
	 * conversion first.
	 */
	public boolean setConvertReady() {
		mbIsConvertReady = true;
		return true;
	}

	//to override.
	public double getValue(int index, int lineIdx) {
		return 0.0;
	}
}
