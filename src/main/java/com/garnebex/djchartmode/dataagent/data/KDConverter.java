/*
 * Computes the stochastic KD indicator from the K-line items in mKLineInfo into three lists in
 * mLineMap: RSV at key 2, K at key 0 and D at key 1. setConvertReady chooses between a full
 * rebuild (fullConvertKD) and an incremental pass over the real-time update range
 * (convertRTItems). Both paths run RSV, then K, then D, because each stage reads the list the
 * previous stage wrote. Afterwards the parameters and item counts are recorded, and the changed
 * index range is published through the mHistUpdateIndex_* and mRTUpdateIndex_* fields. K and D are
 * smoothings seeded with 50 and worked from the highest index down, so each value depends on the
 * one at index+1.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_KD;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDConverter extends ReconvertBaseConverter {
    private final static Logger logger = LoggerFactory.getLogger(KDConverter.class);

    /**
     * Keys into mLineMap. RSV is kept as a list of its own so the incremental pass can read it
     * back.
     */
    public int INDEX_KVALUE = 0;
    public int INDEX_DVALUE = 1;
    public int INDEX_RSV = 2;

    public int LIMIT_DAY_MAX = 720;
    public int LIMIT_DAY_MIN = 2;

    /**
     * True once the trailing 50 has been appended to K and D after history loading finishes; it
     * keeps addEndKD to one run per rebuild.
     */
    protected boolean mDefaultKDValueAdded = false;
    /**
     * Set by fullConvertKD and cleared only by reset(); KDJConverter reads it to tell that the KD
     * lists were rebuilt.
     */
    protected boolean mbKDFullConvert = false;

    @Override
    public boolean setConvertReady() {
        if (!isReady())
            return false;

        boolean bResetAll = false;

        // A new day count or weight invalidates every stored value. Zeroing the counts here forces
        // the full rebuild below, and bResetAll later widens the published range to all items.
        if (null != mLastParam && true == isParamChanged(0)) {
            bResetAll = true;
            mLastConvertRTItemCount = 0;
            mLastConvertHistItemCount = 0;
            mDefaultKDValueAdded = false;
        }

        super.setConvertReady();

        // super.setConvertReady() may also have zeroed the counts, in which case the trailing 50
        // must be appended again.
        if (0 == this.mLastConvertRTItemCount && 0 == this.mLastConvertHistItemCount)
            mDefaultKDValueAdded = false;

        // Rebuild on the first conversion, or when real-time data has just appeared in the
        // database; fullConvertKD then records a real-time count of 0.
        if (0 == this.mLastConvertRTItemCount
                && 0 == this.mLastConvertHistItemCount
                || false == this.mLastConvertRTExistInDB
                && true == this.mKLineInfo.isRTInfoExistInDB()
                ) {
            fullConvertKD();
            return true;
        }

        // New history items shift every RSV window, so patching only the real-time range would not
        // be enough.
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            // recalculate the full chart.
            fullConvertKD();
            return true;
        }

        // recalculate RT hist-items part.
        if (false == mLastConvertRTExistInDB) {
            int startIndex = mKLineInfo.getRTUpdateStart();
            int endIndex = mKLineInfo.getRTUpdateEnd();
            if (-1 != startIndex && -1 != endIndex) {
                convertRTItems();
                // Lets the next incremental pass know how many real-time items were inserted at
                // the front since this one.
                this.mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // Snapshot that isParamChanged compares against on the next call.
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if (true == bResetAll) {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        // Once history loading is done, one 50 is appended to K and D and the published end index
        // grows by one to cover it.
        if (true == mKLineInfo.mbHistDataFinished) {
            if (false == mDefaultKDValueAdded) {
                addEndKD();
                mHistUpdateIndex_End++;
                mDefaultKDValueAdded = true;
            }
        }

        mbIsConvertReady = true;

        return true;

    }

    /**
     * When real-time data lives in the database, the stored real-time count is 0, so later passes
     * see no items as newly inserted.
     */
    private boolean fullConvertKD() {

        mDefaultKDValueAdded = false;
        if (null != mLineMap.get(INDEX_KVALUE))
            mLineMap.get(INDEX_KVALUE).clear();
        if (null != mLineMap.get(INDEX_DVALUE))
            mLineMap.get(INDEX_DVALUE).clear();
        prepareFullKD();

        mbKDFullConvert = true;
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        if (true == bRTExistInDB)
            mLastConvertRTItemCount = 0;
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTExistInDB;
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;

        if (true == mKLineInfo.mbHistDataFinished) {
            if (false == mDefaultKDValueAdded) {
                addEndKD();
                mHistUpdateIndex_End++;
                mDefaultKDValueAdded = true;
            }
        }

        return true;

    }

    /**
     * The order matters because K is smoothed from RSV and D from K; a failure stops the chain.
     */
    private boolean prepareFullKD() {
        if (false == prepareFullRSV()) {
            return false;
        }

        if (false == prepareFullKValue()) {
            return false;
        }

        if (false == prepareFullDValue()) {
            return false;
        }

        return true;

    }

    private boolean convertRTItems() {
        if (false == updateRSVRange()) {
            return false;
        }

        if (false == updateKValueRange()) {
            return false;
        }

        if (false == updateDValueRange()) {
            return false;
        }

        return true;

    }

    /**
     * RSV at index i uses the close of item i and the high/low of items i to i+day-1, so
     * objectCount-day+1 values exist. With 10 objects and day 9, only indices 0 and 1 are filled.
     */
    private boolean prepareFullRSV() {

        int preDay = getDay();

        int objectCount = mKLineInfo.getObjectCount();
        if (objectCount < preDay) {
            logger.debug("prepareFullRSV:no enough information to generate RSV.");
            return true;
        }

        if (mParam.getLineCount() > mLineMap.size()) {
            logger.debug("prepareFullRSV:RSV should be line2, it seems mLineMap create error.");
            return false;
        }

        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();

        ArrayList<Double> destArray = mLineMap.get(INDEX_RSV);
        destArray.clear();

        // destArray was just cleared, so this is always 0.
        int startIndex = destArray.size();
        int itemsToAdd = (objectCount - startIndex) - preDay + 1;
        for (int i = startIndex; i < startIndex + itemsToAdd; i++) {
            Pair2 pair = getExtremum(preDay, srcArray, i);
            Double rsv = null;
            if (null != pair) {
                KLineItem item = srcArray.get(i);
                rsv = calcRSV(pair, item.mClose);
            }
            if (null != rsv) {
                destArray.add(rsv);
            }
        }

        return true;
    }

    /**
     * K[i] = (RSV[i] + K[i+1]*(w-1))/w, where w is the RSV weight and 50 stands in past the last
     * index. Inserting at the front keeps K index-aligned with RSV. With w=3 and RSV 80 at the
     * last index, K there is (80+50*2)/3 = 60.
     */
    private boolean prepareFullKValue() {
        ArrayList<Double> arrayRSV = mLineMap.get(INDEX_RSV);
        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);
        if (null == arrayRSV || null == arrayK) {
            logger.debug("prepareFullKValue:RSV or K array is invalid");
            return false;
        }

        int totalNumber = arrayRSV.size();
        if (totalNumber == arrayK.size()) {
            return true;
        }

        arrayK.clear();
        int ma = getRSVWeight();
        double lastK = 50;
        int itemCount = arrayRSV.size();
        double avg, value;
        for (int i = itemCount - 1; i >= 0; i--) {
            avg = lastK;
            value = (arrayRSV.get(i) + avg * (ma - 1)) / ma;
            lastK = value;
            arrayK.add(0, value);
        }

        return true;

    }

    /**
     * Same smoothing applied to K with the K weight: D[i] = (K[i] + D[i+1]*(w-1))/w, seeded with
     * 50.
     */
    private boolean prepareFullDValue() {
        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);
        ArrayList<Double> arrayD = mLineMap.get(INDEX_DVALUE);
        if (null == arrayK || null == arrayD) {
            logger.debug("prepareFullDValue:K or D array is invalid");
            return false;
        }

        int totalNumber = arrayK.size();
        if (totalNumber == arrayD.size()) {
            return true;
        }

        arrayD.clear();
        int ma = getKWeight();
        double lastD = 50;
        double avg, value;
        int itemCount = arrayK.size();
        for (int i = itemCount - 1; i >= 0; i--) {
            avg = lastD;
            value = (arrayK.get(i) + avg * (ma - 1)) / ma;
            lastD = value;
            arrayD.add(0, value);
        }

        return true;

    }

    /**
     * First prepends one 0.0 per real-time item added since the last conversion, so existing
     * values move to their items' new indices. For example, going from 3 real-time items to 5
     * inserts two zeros, and the old index 0 moves to 2. The update range is then recomputed.
     */
    private boolean updateRSVRange() {

        int startIndex = mKLineInfo.getRTUpdateStart();
        int endIndex = mKLineInfo.getRTUpdateEnd();
        if (-1 == startIndex || -1 == endIndex) {
            return true;
        }

        int totalNumber = mKLineInfo.getObjectCount();
        int rtItemCount = mKLineInfo.getRTItemCount();
        int idxDist = rtItemCount - mLastConvertRTItemCount;

        int preDay = getDay();
        if (preDay <= 0) {
            return false;
        }

        if (totalNumber < preDay) {
            return true;
        }

        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
        ArrayList<Double> arrayRSV = mLineMap.get(INDEX_RSV);
        Pair2 pair;
        KLineItem item;
        Double rsv;

        int index;
        for (int i = 0; i < idxDist; i++) {
            arrayRSV.add(0, 0.0);
        }

        // One index past endIndex is included, clamped to the list end. A slot whose window does
        // not fit keeps its 0.0.
        index = endIndex + 1;
        if (index >= arrayRSV.size())
            index = arrayRSV.size() - 1;

        for (int i = index; i >= startIndex; i--) {
            pair = getExtremum(preDay, srcArray, i);
            rsv = null;
            if (null != pair) {
                item = srcArray.get(i);
                rsv = calcRSV(pair, item.mClose);
            }
            if (null == rsv) {
                continue;
            }
            arrayRSV.remove(i);
            arrayRSV.add(i, rsv);
        }

        return true;

    }

    /**
     * Walking downward means K[i+1] is already refreshed before K[i] reads it. The last index has
     * no successor, so it keeps its stored value.
     */
    private boolean updateKValueRange() {
        int startIndex = mKLineInfo.getRTUpdateStart();
        int endIndex = mKLineInfo.getRTUpdateEnd();
        if (-1 == startIndex || -1 == endIndex) {
            return true;
        }

        int totalNumber = mKLineInfo.getObjectCount();
        int rtItemCount = mKLineInfo.getRTItemCount();
        int idxDist = rtItemCount - mLastConvertRTItemCount;

        int preDay = getDay();
        if (preDay <= 0) {
            return false;
        }

        if (totalNumber < preDay) {
            return true;
        }

        ArrayList<Double> arrayRSV = mLineMap.get(INDEX_RSV);
        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);

        double avg, value;

        for (int i = 0; i < idxDist; i++) {
            arrayK.add(0, 0.0);
        }

        int ma = getRSVWeight();

        int index = endIndex + 1;
        if (index >= arrayK.size())
            index = arrayK.size() - 1;

        for (int i = index; i >= startIndex; i--) {
            index = i + 1;
            if (index >= arrayK.size())
                continue;
            avg = arrayK.get(index);
            value = (arrayRSV.get(i) + avg * (ma - 1)) / ma;
            arrayK.remove(i);
            arrayK.add(i, value);
        }
        return true;

    }

    /**
     * Mirrors updateKValueRange, going from K to D with the K weight; it relies on K having been
     * refreshed first.
     */
    private boolean updateDValueRange() {

        int startIndex = mKLineInfo.getRTUpdateStart();
        int endIndex = mKLineInfo.getRTUpdateEnd();
        if (-1 == startIndex || -1 == endIndex) {
            return true;
        }

        int totalNumber = mKLineInfo.getObjectCount();
        int rtItemCount = mKLineInfo.getRTItemCount();
        int idxDist = rtItemCount - mLastConvertRTItemCount;

        int preDay = getDay();
        if (preDay <= 0) {
            return false;
        }

        if (totalNumber < preDay) {
            return true;
        }

        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);
        ArrayList<Double> arrayD = mLineMap.get(INDEX_DVALUE);

        double avg, value;
        for (int i = 0; i < idxDist; i++) {
            arrayD.add(0, 0.0);
        }

        int ma = getKWeight();

        int index = endIndex + 1;
        if (index >= arrayD.size())
            index = arrayD.size() - 1;

        for (int i = index; i >= startIndex; i--) {
            index = i + 1;
            if (index >= arrayD.size())
                continue;
            avg = arrayD.get(index);
            value = (arrayK.get(i) + avg * (ma - 1)) / ma;
            arrayD.remove(i);
            arrayD.add(i, value);
        }
        return true;

    }

    /**
     * Appends 50, the same seed the smoothing starts from, to the end of K and D. Empty lists are
     * left empty.
     */
    private boolean addEndKD() {
        ArrayList<Double> arrayK = mLineMap.get(INDEX_KVALUE);
        ArrayList<Double> arrayD = mLineMap.get(INDEX_DVALUE);
        if (null == arrayK || null == arrayD) {
            logger.debug("addEndKD:K or D array is invalid");
            return false;
        }

        if (0 == arrayK.size() || 0 == arrayD.size()) {
            logger.debug("addEndKD: no data in list, return.");
            return true;
        }

        Double value = 50.0;
        arrayK.add(value);
        arrayD.add(value);

        return true;

    }

    /**
     * Returns (highest high, lowest low) over the maFreq items starting at startIndex. It returns
     * null if the list is empty, maFreq is not positive, or the window would run past the end.
     */
    private Pair2 getExtremum(int maFreq, ArrayList<KLineItem> srcArray, int startIndex) {

        if (null == srcArray || 0 == srcArray.size()) {
            logger.debug("getExtremum-srcArray is invalid.");
            return null;
        }

        int capacity = srcArray.size();
        if (maFreq <= 0) {
            logger.debug("getExtremum:maFreq is an invalid value.");
            return null;
        }

        if (startIndex + maFreq > capacity) {
            logger.debug("getExtremum-srcArray not enough data");
            return null;
        }

        double max = 0;
        double min = 0;
        double high, low;
        KLineItem item;
        for (int index = startIndex; index < (startIndex + maFreq); index++) {
            item = srcArray.get(index);
            high = item.mHigh;
            low = item.mLow;

            if (index == startIndex) {
                max = high;
                min = low;
            } else {
                if (max < high)
                    max = high;
                if (min > low)
                    min = low;
            }
        }

        return new Pair2<Double, Double>(max, min);

    }

    /**
     * Gives the close's position within the range as a percentage: max 20, min 10 and close 18
     * gives 80. A flat range would divide by zero, so it yields 50.
     */
    private Double calcRSV(Pair2 pair, double currPrice) {
        double max = (Double) pair.first;
        double min = (Double) pair.second;
        double rsv = 50;
        if (max != min) {
            rsv = ((currPrice - min) / (max - min)) * 100;
        }
        return rsv;
    }

    /**
     * With no previous snapshot, everything counts as changed.
     */
    protected boolean isParamChanged(int type) {
        if (null == mLastParam)
            return true;

        TAParam_KD param = (TAParam_KD) mParam;
        TAParam_KD lastParam = (TAParam_KD) mLastParam;

        if (param.mDay != lastParam.mDay
                || param.mRSVWeight != lastParam.mRSVWeight
                || param.mKWeight != lastParam.mKWeight
                ) {
            return true;
        }

        return false;

    }

    @Override
    public void reset() {
        super.reset();
        mDefaultKDValueAdded = false;
        mbKDFullConvert = false;
    }

    protected int getDay(){
        TAParam_KD param = (TAParam_KD) mParam;
        return param.mDay;
    }

    protected int getRSVWeight(){
        TAParam_KD param = (TAParam_KD) mParam;
        return param.mRSVWeight;
    }

    protected int getKWeight(){
        TAParam_KD param = (TAParam_KD) mParam;
        return param.mKWeight;
    }

}
