package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.ta.param.TAParam_FastKD;
import com.garnebex.djcoreview.ta.param.TAParam_KD;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastKDConverter extends KDConverter {
    private final static Logger logger = LoggerFactory.getLogger(FastKDConverter.class);
    /**
     * Map fast K to the base's RSV line key and fast D to its K line key; getValue and
     * getObjectCountAt route params 0 and 1 through these.
     */
    public int INDEX_FASTKD_KVALUE = INDEX_RSV;
    public int INDEX_FASTKD_DVALUE = INDEX_KVALUE;

    protected boolean mDefaultRSVAdded = false;
    @Override
    public boolean setConvertReady() {
        super.setConvertReady();
        // The base's return value is ignored.
        this.mbIsConvertReady = false;

        if (true == mKLineInfo.mbHistDataFinished && !mDefaultRSVAdded) {
            this.fullConvertKD();
            mDefaultRSVAdded = true;
        }
        this.mbIsConvertReady = true;
        return true;
    }

    // Appends a default RSV of 50 once the history has finished loading.
    private boolean fullConvertKD() {
        ArrayList<Double> arrayRSV = (ArrayList<Double>) this.mLineMap.get(INDEX_RSV);
        if (arrayRSV == null) {
            logger.debug("arrayRSV is invalid");
            return false;
        }
        // The default is skipped on an empty list, yet the caller still sets mDefaultRSVAdded, so
        // no default is added later until reset.
        if (arrayRSV.size() == 0) {
            logger.debug("arrayRSV: no data in list, return.");
            return true;
        }
        arrayRSV.add(50.0);
        return true;
    }

    @Override
    public int getObjectCountAt(int param) {
        if (this.mLineMap == null)
            return 0;
        // A param outside the line count yields 0.
        if (param < 0 || param >= mParam.getLineCount())
            return 0;

        ArrayList<Double> tempArray = null;
        // Any param other than 0 or 1 leaves tempArray null and yields 0.
        if (param == 0) {
            tempArray = (ArrayList<Double>) this.mLineMap.get(INDEX_FASTKD_KVALUE);
        } else if (1 == param) {
            tempArray = (ArrayList<Double>) this.mLineMap.get(INDEX_FASTKD_DVALUE);
        }

        if (tempArray == null) {
            return 0;
        } else {
            return tempArray.size();
        }
    }

    @Override
    public double getValue(int index, int param) {
        if (this.mLineMap == null)
            return ERROR_VALUE;
        if (param < 0 || param >= mParam.getLineCount())
            return ERROR_VALUE;

        ArrayList<Double> tempArray = null;
        if (param == 0) {
            tempArray = (ArrayList<Double>) this.mLineMap.get(INDEX_FASTKD_KVALUE);
        } else if (1 == param) {
            tempArray = (ArrayList<Double>) this.mLineMap.get(INDEX_FASTKD_DVALUE);
        }

        if (tempArray != null && index >= 0 && index < tempArray.size()) {
            return tempArray.get(index);
        } else {
            return ERROR_VALUE;
        }
    }

    @Override
    public boolean setParam(TAParam param) {
        // Any other indicator type is rejected before the base param changes.
        if (param.getTAType() != TechnicalIndicator.FastKD)
            return false;

        TAParam_FastKD paramFastKD = (TAParam_FastKD) param;
        TAParam_KD paramKD = new TAParam_KD();
        paramKD.mDay = paramFastKD.mDay;
        paramKD.mRSVWeight = paramFastKD.mRSVWeight;
        paramKD.mKWeight = 1;
        boolean isKDParamSetResult = super.setParam(paramKD);
        if (!isKDParamSetResult) {
            return false;
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        // Cleared so the default RSV can be appended again after the next history load.
        mDefaultRSVAdded = false;
    }
}
