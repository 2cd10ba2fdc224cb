package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_KDJ;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDJDataAgent extends KDConverter {
    private final static Logger logger = LoggerFactory.getLogger(KDJDataAgent.class);

    public int INDEX_JVALUE = 3;

    /**
     * Copied at the start of markConvertReady: the history count decides whether J is rebuilt in
     * full, and the real-time count offsets the zero padding in prepareFull.
     */
    protected int mLastConvertRTItemCountForKDJ = 0;
    protected int mLastConvertHistItemCountForKDJ = 0;

    public KDJDataAgent() {
        super();

    }

    @Override
    public boolean markConvertReady() {
        // The inherited counts are copied before super.markConvertReady() is called, so the checks
        // below see their values from before that call.
        mLastConvertRTItemCountForKDJ = mLastConvertRTItemCount;
        mLastConvertHistItemCountForKDJ = mLastConvertHistItemCount;

        super.markConvertReady();

        // Any ready flag set by the superclass is dropped while J is recomputed, and each of the
        // three return paths below raises it again.
        this.mbIsConvertReady = false;

        // When mbKDFullConvert is set, J is rebuilt from all K and D values.
        if(true == this.mbKDFullConvert) {
            this.fullConvertAll();
            this.mbIsConvertReady = true;
            return true;
        }

        // More history items than at the previous conversion, for example 120 now against 100
        // saved, also takes the full rebuild; equal or fewer fall through to the partial update.
        if(mKLineInfo.getHistItems().size() > mLastConvertHistItemCountForKDJ) {
            this.fullConvertAll();
            this.mbIsConvertReady = true;
            return true;
        }

        // J is patched in place only when the previous real-time data was not in the database and
        // a real-time update segment exists; otherwise J stays as it is.
        if(false == mLastConvertRTExistInDB) {
            int segStart = mKLineInfo.getRTUpdateStart();
            int segEnd = mKLineInfo.getRTUpdateEnd();
            if(-1 == segStart || -1 == segEnd) {

            } else {
                this.prepareFull();
            }

        }

        this.mbIsConvertReady = true;

        return true;
    }

    /**
     * Clears J and rebuilds it with one value per K index, so J ends up the same size as K.
     * Returns false and leaves J untouched when K or D is missing or their sizes differ; an empty
     * K returns true and also leaves J untouched.
     */
    private boolean fullConvertAll() {
        ArrayList<Double> arrayK;
        ArrayList<Double> arrayD;
        ArrayList<Double> arrayJ;
        arrayK = (ArrayList<Double>) mLineMap.get(this.INDEX_KVALUE);
        arrayD = (ArrayList<Double>) mLineMap.get(this.INDEX_DVALUE);
        arrayJ = (ArrayList<Double>) mLineMap.get(this.INDEX_JVALUE);

        if((null == arrayK) || (null == arrayD) || (arrayK.size() != arrayD.size())) {
            logger.debug("fullConvertJValue: Invalid K or D array.");
            return false;
        }

        if(0 == arrayK.size() || 0 == arrayK.size()) {
            logger.debug("fullConvertJValue:K or D size is 0, no need to do convert.");
            return true;
        }

        int start = 0;
        int end = arrayK.size();


        arrayJ.clear();

        // The J formula is read once from the parameters before the loop, not once per item.
        boolean threeKTwoD = this.prepareIncremental();

        Double dTemp = 0.0;
        for(int i = start; i < end; i++) {
            dTemp = this.computeJ(threeKTwoD, arrayK.get(i), arrayD.get(i));
            arrayJ.add(dTemp);
        }

        return true;
    }

    /**
     * Patches J for the real-time segment only: it pads the front of J with zeros, then recomputes
     * J at every index from segEnd down to segStart inclusive. It returns true without changing
     * anything when either segment bound is -1.
     */
    private boolean prepareFull() {
        int segStart = mKLineInfo.getRTUpdateStart();
        int segEnd = mKLineInfo.getRTUpdateEnd();
        if(-1 == segStart || -1 == segEnd) {
            return true;
        }

        ArrayList<Double> arrayK;
        ArrayList<Double> arrayD;
        ArrayList<Double> arrayJ;
        arrayK = (ArrayList<Double>) mLineMap.get(this.INDEX_KVALUE);
        arrayD = (ArrayList<Double>) mLineMap.get(this.INDEX_DVALUE);
        arrayJ = (ArrayList<Double>) mLineMap.get(this.INDEX_JVALUE);

        if((null == arrayJ) || (null == arrayK) || (null == arrayD) || (arrayK.size() != arrayD.size())) {
            logger.debug("convertJValueHistItemsPart: Invalid K, D or J array.");
            return false;
        }

        if(0 == arrayK.size() || 0 == arrayK.size()) {
            logger.debug("convertJValueHistItemsPart:K or D size is 0, no need to do convert.");
            return true;
        }

        // The padding count is the first updated history position minus the real-time count saved
        // at the last conversion. For 105 and 100, five zeros are prepended, which shifts the
        // existing J values right by five; a result of zero or less adds nothing.
        int i = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCountForKDJ;
        for(int j = 0; j < i; j++){
            arrayJ.add(0, 0.0);
        }


        int start;
        int end;
        start = segStart;
        end = segEnd;

        boolean threeKTwoD = this.prepareIncremental();

        Double dTemp = 0.0;
        // Walks the segment from its end back to its start; recomputed values are written at
        // index k.
        for(int k = end; k >= start; k--) {
            dTemp = this.computeJ(threeKTwoD, arrayK.get(k), arrayD.get(k));
            arrayJ.set(k, dTemp);
        }


        return true;
    }

    /**
     * Returns the size of the stored list behind the visible line indexFromLeft. It returns 0 when
     * the map or parameters are missing, when the index is outside the parameter's line count, or
     * when no list is stored under the mapped key.
     */
    @Override
    public int getObjectCountFor(int indexFromLeft) {
        synchronized (mClearLock) {
            if(null == mLineMap) {
                return 0;
            }

            if(null == mParam) {
                return 0;
            }

            if(indexFromLeft < 0 || indexFromLeft >= mParam.getLineCount()) {
                return 0;
            }

            // lines 2 and 3 are stored at swapped positions in mLineMap
            ArrayList<Double> array = null;
            // Indices 0 and 1 read their own keys; an index of 4 or more that the line count still
            // allows finds no array and yields 0.
            if(1 >= indexFromLeft) {
                array = (ArrayList<Double>) mLineMap.get(indexFromLeft);
            } else if(2 == indexFromLeft) {
                array = (ArrayList<Double>) mLineMap.get(3);
            } else if(3 == indexFromLeft) {
                array = (ArrayList<Double>) mLineMap.get(2);
            }

            if(null == array) {
                return 0;
            }

            return array.size();
        }
    }

    /**
     * Uses the same line mapping as getObjectCountFor. It returns ERROR_VALUE for a missing map,
     * missing parameters, a missing line, or an item index outside 0 to size-1.
     */
    @Override
    public double getValueAt(int itemIndex, int indexFromLeft) {
        synchronized (mClearLock) {
            if(null == mLineMap) {
                return ERROR_VALUE;
            }

            if(null == mParam) {
                return ERROR_VALUE;
            }

            if(indexFromLeft < 0 || indexFromLeft >= mParam.getLineCount()) {
                return ERROR_VALUE;
            }

            // lines 2 and 3 are stored at swapped positions in mLineMap
            ArrayList<Double> array = null;
            if(1 >= indexFromLeft) {
                array = (ArrayList<Double>) mLineMap.get(indexFromLeft);
            } else if(2 == indexFromLeft) {
                array = (ArrayList<Double>) mLineMap.get(3);
            } else if(3 == indexFromLeft) {
                array = (ArrayList<Double>) mLineMap.get(2);
            }

            if(null == array) {
                return ERROR_VALUE;
            }

            if(itemIndex < 0 || itemIndex >= array.size()) {
                return ERROR_VALUE;
            }

            // Any exception from the read, such as a null element being unboxed to double, is
            // logged at info level and turned into ERROR_VALUE.
            try {
                return array.get(itemIndex);
            } catch (Exception e) {
                logger.info("<TA>KDJ-no need to handle. index({}), e={}", itemIndex, e.toString());
                return ERROR_VALUE;
            }
        }
    }

    @Override
    public void clear3() {
        // The superclass clear runs first, then the KDJ-specific saved counts go back to 0.
        super.clear3();

        mLastConvertRTItemCountForKDJ = 0;
        mLastConvertHistItemCountForKDJ = 0;
    }

    @Override
    protected boolean isParamChanged(int mode) {
        // With no previous parameters, the settings count as changed, so a first conversion always
        // sees a change. With no current parameters, nothing counts as changed. Otherwise day, RSV
        // weight, K weight and the J setting are compared.
        if(null == mLastParam) {
            return true;
        }

        if(null == mParam) {
            return false;
        }

        TAParam_KDJ mParam = (TAParam_KDJ) this.mParam;
        TAParam_KDJ mLastParam = (TAParam_KDJ) this.mLastParam;
        return (mParam.mDay != mLastParam.mDay) || (mParam.mRSVWeight != mLastParam.mRSVWeight) || (mParam.mKWeight != mLastParam.mKWeight) || (mParam.mJ != mLastParam.mJ);
    }

    @Override
    protected int getDay() {
        return ((TAParam_KDJ)mParam).mDay;
    }

    @Override
    protected int getRSVWeight() {
        return ((TAParam_KDJ)mParam).mRSVWeight;
    }

    @Override
    protected int getKWeight() {
        return ((TAParam_KDJ)mParam).mKWeight;
    }

    /**
     * Example: K 60 and D 50 give 3*60 - 2*50 = 80 in 3k2d mode and 3*50 - 2*60 = 30 otherwise.
     */
    private Double computeJ(boolean threeKTwoD, Double dK, Double dD) {
        Double dJ = 0.0;
        if(true == threeKTwoD) {
            dJ = 3*dK - 2*dD;
        } else {
            dJ = 3*dD - 2*dK;
        }

        return dJ;
    }

    /**
     * True only when the J setting equals "3k2d" exactly, case-sensitive; any other text selects
     * 3D - 2K.
     */
    private boolean prepareIncremental() {

        boolean threeKTwoD;

        threeKTwoD = ((TAParam_KDJ)mParam).mJ.equals("3k2d");

        return  threeKTwoD;
    }
}
