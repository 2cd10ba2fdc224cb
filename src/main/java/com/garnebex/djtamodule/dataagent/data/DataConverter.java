/*
 * Holds the state that indicator converters share: the object list, the current and previous
 * TAParam, a ready flag, and the history and real-time update index ranges, where -1 means no
 * range. Subclasses fill these fields during markConvertReady, and readers query them through the
 * getters. clear3 resets the list, the params and the flags under mClearLock but leaves the index
 * ranges alone; resetIndexes sets those back to -1.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.chart2.IndicatorType;

public class DataConverter {
	private static final Logger logger = LoggerFactory.getLogger(DataConverter.class);
	public final static Double ERROR_VALUE = DataConstants.INVALID_VALUE;
	public enum ConverterType {
		CONVERTER_BASE(0),
		CONVERTER_KLINE(1),
		CONVERTER_INDEX(2),
		CONVERTER_DATA(3)
		;
		/**
		 * Numeric code for each type, set only through the constructor.
		 */
		private int value = 0;
		
		private ConverterType(int value) {
			this.value = value;
		}
	}

	protected ConverterType mConverterType  = ConverterType.CONVERTER_BASE;
	protected ArrayList mObjects = null;
	public IndicatorType mModelID = IndicatorType.MID_None;
	protected TAParam mParam = null;
	protected TAParam mLastParam = null;
	protected boolean mbIsConvertReady = false;
	/**
	 * Guards clear3 only. The other methods read and write the same fields without it.
	 */
	protected Object mClearLock = new Object();

	protected int mHistUpdateIndex_Start = -1;
    protected int mHistUpdateIndex_End = -1;
    protected int mRTUpdateIndex_Start = -1;
    protected int mRTUpdateIndex_End = -1;
    protected int mRTAddIndex_Start = -1;
    protected int mRTAddIndex_End = -1;

	protected boolean mLastConvertRTExistInDB = false;

	public void setModelID(IndicatorType chartID) {
		this.mModelID = chartID;
	}

	public IndicatorType getModelID() {
		return mModelID;
	}

	public boolean setParam (TAParam param) {
		if( param == null ) {
			logger.debug("setParam:param is null");
			return false;
		}

		// mLastParam is refreshed with a copy of the outgoing mParam only when it was already set.
		// After construction or clear3, the first call therefore leaves it null.
		if (mLastParam != null) {
			mLastParam = mParam.copy();
		}
		this.mParam = param;

		return true;
	}

	public TAParam getParam() {
		return mParam;
	}

	public void setConverterType(ConverterType type) {
		mConverterType = type;
	}

	public ConverterType getConverterType() {
		return mConverterType;
	}

	public boolean isConvertReady() {
		return mbIsConvertReady;
	}

	public void clear3() {
		synchronized (mClearLock) {
			if (mObjects != null) {
				mObjects.clear();
			}
			mParam = null;
			mLastParam = null;
			mbIsConvertReady = false;
			mLastConvertRTExistInDB = false;
		}
	}

	/**
	 * displayCount is ignored, and the result equals getObjectCount.
	 */
	public int getObjectCountFor(int displayCount){
		return getObjectCount();
	}

    /**
     * Returns 0 when no list has been set.
     */
    public int getObjectCount() {
        if (this.mObjects == null) {
            return 0;
        }
        return this.mObjects.size();
    }

	/**
	 * displayCount is ignored, and the result equals getItemCount, which counts the same list as
	 * getObjectCount.
	 */
	public int getItemCountFor(int displayCount){
		return getItemCount();
	}

	public boolean setConvertReady(boolean isConvertReady) {
		mbIsConvertReady = isConvertReady;

		return true;
	}

    public int getItemCount() {
        if (this.mObjects == null) {
            return 0;
        }
        return this.mObjects.size();
    }

    public ArrayList getObjects() {
    	return mObjects;
    }

    public int getHistUpdateStart() {
    	return mHistUpdateIndex_Start;
    }

    public int getHistUpdateEnd() {
    	return mHistUpdateIndex_End;
    }

    public int getRTUpdateStart() {
    	return mRTUpdateIndex_Start;
    }

    public int getRTUpdateEnd() {
    	return mRTUpdateIndex_End;
    }

    public int getRTAddStart() {
    	return mRTAddIndex_Start;
    }

    public int getRTAddEnd() {
    	return mRTAddIndex_End;
    }

    protected void resetIndexes() {
    	mHistUpdateIndex_Start = -1;
        mHistUpdateIndex_End = -1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
        mRTAddIndex_Start = -1;
        mRTAddIndex_End = -1;
    }

    /**
     * The base version only sets the ready flag and always returns true.
     */
    public boolean markConvertReady() {
        mbIsConvertReady = true;
        return true;
    }

	/**
	 * The base version returns 0.0 for any index and series.
	 */
	public double getValueAt(int index, int snIndex){
		return 0.0D;
	}
}
