package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_FastKD;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_KD;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class FastKdConverter
 * @brief Convert KLineInfo to FastKD data.
 */
public class FastKdConverter extends KDConverter {
    private static final Logger logger = LoggerFactory.getLogger(FastKdConverter.class);

    public int INDEX_FASTKD_KVALUE = INDEX_RSV;	// "K" line uses the RSV line
    public int INDEX_FASTKD_DVALUE = INDEX_KVALUE;	// "D" line uses the K value line

    // add RSV:50 when history done
    protected boolean mDefaultRSVAdded = false;

    @Override
    public boolean markConvertReady() {
        super.markConvertReady();

        // add RSV:50 when history done
        mbIsConvertReady = false;	// will convert in the below code
        // The append happens at most once per clear3 cycle: the flag is set even when
        // fullConvertAll appended nothing or returned false.
        if (true == mKLineInfo.mbHistDataFinished && false == mDefaultRSVAdded) {
            fullConvertAll();
            mDefaultRSVAdded = true;	// reset only by clear3()
        }

        mbIsConvertReady = true;
        return true;
    }

    /**
     * Append the default RSV value 50 to a non-empty RSV line.
     */
    private boolean fullConvertAll() {
        ArrayList<Double> arrayRSV = mLineMap.get(INDEX_RSV);
        if (null == arrayRSV) {
            logger.debug("arrayRSV is invalid");
            return false;
        }
        // An empty RSV line gets no default value, and since the caller still sets
        // mDefaultRSVAdded, none is added later until clear3.
        if (0 == arrayRSV.size()) {
            logger.debug("arrayRSV: no data in list, return.");
            return true;
        }

        // Add default value here
        Double value = 50.0;
        arrayRSV.add(value);
        return true;
    }

    /**
     * @return the object count of the "K" or "D" line
     */
    @Override
    public int getObjectCountFor(int line)
    {
        synchronized (mClearLock) {
            if (mLineMap == null) {
                return 0;
            }
            if (mParam == null) {
                return 0;
            }

            // Any line outside the range 0 to getLineCount() minus 1 reports 0 items, as does a
            // missing map entry.
            int lineCount = mParam.getLineCount();
            if (line < 0 || line >= lineCount) {
                return 0;
            }

            ArrayList<Double> desArray = null;
            if (line == 0) {
                desArray = mLineMap.get(INDEX_FASTKD_KVALUE);
            } else if (1 == line) {
                desArray = mLineMap.get(INDEX_FASTKD_DVALUE);
            }

            if (null == desArray) {
                return 0;
            }

            return desArray.size();
        }
    }

    /**
     * @return the value for ("K" or "D")
     */
    @Override
    public double getValueAt(int index, int line)
    {
        synchronized (mClearLock) {
            if (mLineMap == null) {
                return ERROR_VALUE;
            }
            if (mParam == null) {
                return ERROR_VALUE;
            }

            int lineCount = mParam.getLineCount();
            if (line < 0 || line >= lineCount) {
                return ERROR_VALUE;
            }

            ArrayList<Double> desArray = null;
            if (line == 0) {
                desArray = mLineMap.get(INDEX_FASTKD_KVALUE);
            } else if (1 == line) {
                desArray = mLineMap.get(INDEX_FASTKD_DVALUE);
            }

            if (null == desArray) {
                return ERROR_VALUE;
            }
            // An out-of-range index returns ERROR_VALUE; for example, index 5 on a 5-item line is
            // rejected here before get is called.
            if (index < 0 || index >= desArray.size()) {
                return ERROR_VALUE;
            }

            double value = ERROR_VALUE;
            try {
                value = desArray.get(index);
            } catch (Exception e) {
                logger.info("<TA>FastKD-no need to handle. index({}), e={}", index, e.toString());
            }

            return value;
        }
    }

    @Override
    public boolean setParam(TAParam param)
    {
        // Only FastKD parameters are accepted; any other type returns false and leaves the current
        // parameters untouched.
        if (param.getTAType() != TechnicalIndicator.FastKD)
        {
            return false;
        }
        TAParam_FastKD fastkdparam = (TAParam_FastKD)param;

        TAParam_KD kdParam = new TAParam_KD();
        kdParam.mDay = fastkdparam.mDay;
        kdParam.mRSVWeight = fastkdparam.mRSVWeight;
        // K weight is fixed at 1, while day and RSV weight come from the fast parameters.
        kdParam.mKWeight = 1;

        return super.setParam(kdParam);
    }

    // reset mDefaultRSVAdded.
    @Override
    public void clear3() {
        super.clear3();

        // Cleared after the parent reset so the next ready call with finished history appends 50
        // again.
        mDefaultRSVAdded = false;
    }
}
