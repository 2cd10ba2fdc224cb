package com.garnebex.djchartmode.dataagent.data;

import android.util.SparseArray;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_SAR;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 停損反轉點(Parabolic SAR)
 */
public class ParabolicSARAgent extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(ParabolicSARAgent.class);

    /**
     * Trend codes are stored in the trend list as doubles through getDoubleValue and read back
     * through fromValue, so the numeric values must stay distinct.
     */
    protected enum SARTrend {
        TREND_NONE(0),
        TREND_UP(1),
        TREND_DOWN(2);

        private int mValue = 0;
        /**
         * Filled by the static block below once all constants exist; SparseArray is Android's
         * int-keyed map.
         */
        static SparseArray<SARTrend> hmMap = new SparseArray<>();

        /**
         * The double is truncated to int before lookup; a code with no constant, such as 3, maps
         * to TREND_NONE, and a padding 0 is TREND_NONE's own code.
         */
        public static SARTrend fromValue(double mValue) {
            SARTrend subjectTypeValue = hmMap.get((int) mValue);
            if (subjectTypeValue == null) {
                return TREND_NONE;
            }
            return subjectTypeValue;
        }

        // private constructor so can't be called from elsewhere
        private SARTrend(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public double getDoubleValue() {
            return (double) mValue;
        }

        //values() can't be used inside the enum constructor, so the lookup map is filled here
        static {
            for (SARTrend s : SARTrend.values()) {
                hmMap.put(s.getValue(), s);
            }
        }
    }

    /**
     * One bar's state as read back by getSARInfo or built by getDefaultSARInfo; fields stay at
     * DataConstants.INVALID_VALUE and TREND_NONE until set.
     */
    protected class SARInfo {
        SARTrend mSARTrend = SARTrend.TREND_NONE;
        double mdEP = DataConstants.INVALID_VALUE;// Extreme Point 極端價格
        double mdSAR = DataConstants.INVALID_VALUE;
        double mdAF = DataConstants.INVALID_VALUE;// Acceleration Factor 加速因子
    }

    /**
     * Raw map from INDEX_EP, INDEX_AF and INDEX_TREND to ArrayLists of Double; created lazily by
     * initSARInfoMap and dropped by reset.
     */
    protected HashMap mSAR_Info_Map = null;
    protected int INDEX_EP = 0;
    protected int INDEX_AF = 1;
    protected int INDEX_TREND = 2;
    /**
     * Indexes mLineMap, not mSAR_Info_Map, so sharing the value 0 with INDEX_EP does not clash.
     */
    protected int INDEX_SAR = 0;

    /**
     * Inclusive bounds on the raw TAParam_SAR fields, checked by isSARParamValid before any
     * calculation.
     */
    protected double LIMIT_AF_START_MIN = 0.00;
    protected double LIMIT_AF_START_MAX = 0.10;
    protected double LIMIT_AF_ACC_MIN = 0.01;
    protected double LIMIT_AF_ACC_MAX = 0.10;
    protected double LIMIT_AF_HIGHEST_MIN = 0.01;
    protected double LIMIT_AF_HIGHEST_MAX = 1.00;
    /**
     * Only reset writes this field; calculateSAR tracks the trend in a local variable.
     */
    SARTrend mSARTrend = SARTrend.TREND_NONE;

    @Override
    public boolean setConvertReady() {

        if (!isReady()) {
            return false;
        }

        // The info map must exist before any branch below reads it, including after reset has set
        // it to null.
        initSARInfoMap();

        super.setConvertReady();


        //第一次計算
        if (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0
                || true != mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) {
            convertFullAndMark();
            return true;
        }

        // Any change to the history bars forces a full rebuild, because every stored value
        // depends on the bars after it.
        if (mKLineInfo.getHistItems().size() != mLastConvertHistItemCount
                || -1 != mKLineInfo.getHistUpdateStart() && -1 != mKLineInfo.getHistUpdateEnd()) {
            convertFullAndMark();
            return true;
        }

        //歷史資料沒異動，檢查即時資料部分，如果即時資料不存在，尾巴往上接
        if (true != mLastConvertRTExistInDB) {
            int nRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
            int nRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
            if (-1 != nRTUpdateIndex_Start && -1 != nRTUpdateIndex_End) {
                convertRTItemsPart();
                // The saved count is refreshed only after the partial conversion, which needs the
                // old count to size the front padding.
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }


        //複製參數
        mLastParam = mParam.copy();

        //是否所有歷史資料都需要重畫？
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

        //是否所有即時資料都需要重畫？
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        //資料準備完成
        mbIsConvertReady = true;
        return true;
    }

    /**
     * Runs fullConvert and then records the counts, database flag and parameter copy that the next
     * setConvertReady compares against; with real-time data in the database the saved real-time
     * count is 0, and the whole range is marked for redraw.
     */
    private void convertFullAndMark() {
        fullConvert();

        //記錄轉換資料的筆數，用來保留重新轉換的來源資訊
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTExist = mKLineInfo.isRTInfoExistInDB();
        if (true == bRTExist) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        //資料準備完成
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTExist;

        //複製參數
        mLastParam = mParam.copy();

        //記錄更新資料的範圍
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    private boolean fullConvert() {
        int nSrcCount = mKLineInfo.getObjectCount();
        // Rejected parameters return false before anything is cleared, so the lists keep their
        // previous values.
        if (!isSARParamValid()) {
            logger.debug("fullConvert, param invalid");
            return false;
        }
        ArrayList ep_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_EP);
        ArrayList af_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_AF);
        ArrayList trend_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_TREND);
        ArrayList target_array = mLineMap.get(INDEX_SAR);

        ep_info_array.clear();
        af_info_array.clear();
        trend_info_array.clear();
        target_array.clear();

        // Passing the last index as the end selects calculateSAR's seeding path, which fills the
        // cleared lists by inserting at the front: with 3 bars, bar 2 goes in first, then bars 1
        // and 0 are inserted ahead of it, ending in index order.
        calculateSAR(0, nSrcCount - 1);
        return true;
    }

    private boolean convertRTItemsPart() {
        int nRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        int nRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        //沒有更新資料
        if (-1 == nRTUpdateIndex_Start || -1 == nRTUpdateIndex_End) {
            return true;
        }

        // New real-time bars are inserted at the front of the bar list, so this many zero entries
        // are prepended to each of the four lists to keep indices aligned; zero or a negative
        // difference prepends nothing.
        int nNeedAddItemCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        if (!isSARParamValid()) {
            logger.debug("convertRTItemsPart, param invalid");
            return false;
        }

        // The end is moved one bar later so the bar after the range provides its seed state;
        // when that reaches the last bar, the whole SAR is redone instead, and nothing is
        // padded first.
        if (nRTUpdateIndex_End + 1 >= mKLineInfo.getObjectCount() - 1)
            return fullConvert();

        ArrayList ep_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_EP);
        ArrayList af_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_AF);
        ArrayList trend_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_TREND);
        ArrayList target_array = mLineMap.get(INDEX_SAR);

        prependZeros(ep_info_array, nNeedAddItemCount);
        prependZeros(af_info_array, nNeedAddItemCount);
        prependZeros(trend_info_array, nNeedAddItemCount);
        prependZeros(target_array, nNeedAddItemCount);

        // Here nEnd is end + 1, so calculateSAR seeds from the stored state at end + 2 and
        // replaces entries end + 1 down to start in place.
        calculateSAR(nRTUpdateIndex_Start, nRTUpdateIndex_End + 1);
        return true;
    }

    private boolean calculateSAR(int nStartIndex, int nEndIndex) {
        TAParam_SAR sar_param = (TAParam_SAR) mParam;

        // Parameters become whole percentages truncated to int, e.g. 0.02 gives 2; every AF update
        // below works in these units and divides by 100 when applied to prices.
        int nStart = (int) (sar_param.mStart * 100);
        int nAccumulate = (int) (sar_param.mAccumulate * 100);
        int nHighest = (int) (sar_param.mHighest * 100);

        //送入參數
        double dbAF, dbSAR, dbEP, dbLastHigh, dbLastLow;
        SARTrend sarTrend = SARTrend.TREND_NONE;

        //獲取價格資料
        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();

        //最後一根 K 棒的 index
        int nSize = mKLineInfo.getObjectCount() - 1;
        int nEnd = nEndIndex;

        //是否已經是最後一根K棒
        int bLast = 0;
        // An end past the last bar is clamped to it; reaching the last bar selects the seeding
        // path, which inserts entries instead of replacing them.
        if (nEnd > nSize) {
            nEnd = nSize;
        }
        if (nEnd == nSize) {
            bLast = 1;
        }

        if (1 == bLast) {
            // With no bars getDefaultSARInfo returns null and nothing is written, yet the method
            // still reports success.
            ParabolicSARAgent.SARInfo mInfo = getDefaultSARInfo(sar_param);
            if (mInfo == null) {
                return true;
            }

            //最後一根K棒，要預算
            dbAF = nStart;
            dbSAR = mInfo.mdSAR;
            dbEP = mInfo.mdEP;
            sarTrend = mInfo.mSARTrend;

            //此項在最後一筆不需要用到
            dbLastHigh = 0;
            dbLastLow = 0;
        } else {
            //不是最後一根K棒，取得下一根 K 棒的資料
            ParabolicSARAgent.SARInfo mInfo = getSARInfo(nEnd + 1);
            if (mInfo == null) {
                return true;
            }
            dbAF = mInfo.mdAF;
            dbSAR = mInfo.mdSAR;
            dbEP = mInfo.mdEP;
            sarTrend = mInfo.mSARTrend;

            dbLastHigh = srcArray.get(nEnd + 1).mHigh;
            dbLastLow = srcArray.get(nEnd + 1).mLow;
        }

        ArrayList ep_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_EP);
        ArrayList af_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_AF);
        ArrayList trend_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_TREND);
        ArrayList target_array = mLineMap.get(INDEX_SAR);

        for (int i = nEnd; i >= nStartIndex; i--) {
            //最後一根K棒，直接填入預設值
            if (i == nEnd && i == nSize) {
                //直接將最後一根K棒的資料填入
                ep_info_array.add(nStartIndex, dbEP);
                af_info_array.add(nStartIndex, dbAF);
                target_array.add(nStartIndex, dbSAR);
                trend_info_array.add(nStartIndex, sarTrend.getDoubleValue());

                //跑下一圈的資料
                dbLastHigh = srcArray.get(i).mHigh;
                dbLastLow = srcArray.get(i).mLow;
                continue;
            }

            Double getSAR = 0d;

            //取得當根 K 棒資料
            double curHigh = srcArray.get(i).mHigh;
            double curLow = srcArray.get(i).mLow;

            // The reversal test uses the previous bar's low or high, while the current bar only
            // extends the extreme point. Example in an up trend with SAR 100, EP 110, AF 2, step
            // 2, cap 20 and previous low 105: no reversal, SAR becomes 100 + 2 * (110 - 100) / 100
            // = 100.2, and a current high of 112 raises AF to 4 and EP to 112.
            if (sarTrend == SARTrend.TREND_UP) { //判斷前一筆趨勢為上漲
                if (dbSAR > dbLastLow) {
                    // On reversal AF restarts at the step value, not the start value, and the new
                    // SAR moves from the old extreme point toward the previous low by AF percent
                    // of the gap.
                    sarTrend = SARTrend.TREND_DOWN;
                    dbAF = nAccumulate;
                    dbSAR = dbEP - dbAF * (dbEP - dbLastLow) / 100; //(底點 - 最近最低) ×AF
                    dbEP = dbLastLow;
                    if (curLow < dbLastLow) {
                        dbAF += nAccumulate;
                        if (dbAF > nHighest) {
                            dbAF = nHighest;
                        }
                        dbEP = curLow;
                    }
                } else {
                    getSAR = dbAF * (dbEP - dbSAR) / 100; //前一筆波峰 - 前一筆SAR * AF
                    dbSAR = dbSAR + getSAR;
                    if (curHigh > dbEP) {
                        dbAF += nAccumulate;
                        if (dbAF > nHighest) {
                            dbAF = nHighest;
                        }
                        dbEP = curHigh;
                    }
                }
            } else { //判斷下跌趨勢
                if (dbSAR < dbLastHigh) {
                    sarTrend = SARTrend.TREND_UP;
                    dbAF = nAccumulate;
                    dbSAR = dbEP + dbAF * (dbLastHigh - dbEP) / 100;
                    dbEP = dbLastHigh;
                    if (curHigh > dbLastHigh) {
                        dbAF += nAccumulate;
                        if (dbAF > nHighest) {
                            dbAF = nHighest;
                        }
                        dbEP = curHigh;
                    }
                } else {
                    getSAR = dbAF * (dbSAR - dbEP) / 100;
                    dbSAR = dbSAR - getSAR;
                    if (curLow < dbEP) {
                        dbAF += nAccumulate;
                        if (dbAF > nHighest) {
                            dbAF = nHighest;
                        }
                        dbEP = curLow;
                    }
                }
            }

            //最後一根K棒時，資料插入在起始位置
            if (1 == bLast) {
                // On the seeding path each value is inserted at nStartIndex, ahead of the later
                // bars already inserted, so the lists grow into index order; otherwise the
                // existing entry at i is replaced.
                ep_info_array.add(nStartIndex, dbEP);
                af_info_array.add(nStartIndex, dbAF);
                target_array.add(nStartIndex, dbSAR);
                trend_info_array.add(nStartIndex, sarTrend.getDoubleValue());
            } else {
                //先清除舊資料，再插入新資料
                ep_info_array.remove(i);
                af_info_array.remove(i);
                target_array.remove(i);
                trend_info_array.remove(i);

                ep_info_array.add(i, dbEP);
                af_info_array.add(i, dbAF);
                target_array.add(i, dbSAR);
                trend_info_array.add(i, sarTrend.getDoubleValue());
            }

            //準備下一圈的資料
            dbLastHigh = curHigh;
            dbLastLow = curLow;
        }

        return true;
    }

    //向ArrayList前面補0
    private void prependZeros(ArrayList<Double> array, int nCount) {
        // A zero or negative count leaves the list unchanged; each insertion at 0 shifts all
        // existing entries up by one.
        if (nCount <= 0) {
            return;
        }

        Double zero = 0d;
        for (int i = 0; i < nCount; i++) {
            array.add(0, zero);
        }
    }

    private void initSARInfoMap() {
        // Built once, giving keys INDEX_EP through INDEX_TREND (0 to 2) an empty list each; later
        // calls keep the existing data.
        if (mSAR_Info_Map == null) {
            mSAR_Info_Map = new HashMap();
            for (int i = INDEX_EP; i <= INDEX_TREND; i++) {
                ArrayList buf = new ArrayList();
                mSAR_Info_Map.put(i, buf);
            }
        }
    }

    protected boolean isSARParamValid() {
        if (mParam == null) {
            return false;
        }
        TAParam_SAR sar_param = (TAParam_SAR) mParam;

        double dbStart = sar_param.mStart;
        double dbAccumulate = sar_param.mAccumulate;
        double dbHighest = sar_param.mHighest;
        // All bounds are inclusive: start 0.02, step 0.02 and maximum 0.20 pass, while a step of 0
        // or a maximum above 1.00 fails.
        if (LIMIT_AF_START_MIN > dbStart ||
                LIMIT_AF_START_MAX < dbStart ||
                LIMIT_AF_ACC_MIN > dbAccumulate ||
                LIMIT_AF_ACC_MAX < dbAccumulate ||
                LIMIT_AF_HIGHEST_MIN > dbHighest ||
                LIMIT_AF_HIGHEST_MAX < dbHighest
                ) {
            return false;
        }
        return true;
    }

    /**
     * Seeds the last bar: null or empty bars give null, and a single bar starts a down trend with
     * SAR at its high and EP at its low.
     */
    protected ParabolicSARAgent.SARInfo getDefaultSARInfo(TAParam_SAR sar_param) {
        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();

        if (srcArray == null) {
            logger.debug("getDefaultSARInfo, srcArray null.");
            return null;
        }

        int nSize = srcArray.size();
        if (0 == nSize) {
            logger.debug("getDefaultSARInfo, nSize=0.");
            return null;
        }

        if (1 == nSize) {
            double curHigh;
            double curLow;
            curHigh = srcArray.get(0).mHigh;
            curLow = srcArray.get(0).mLow;

            ParabolicSARAgent.SARInfo mInfo = new ParabolicSARAgent.SARInfo();
            mInfo.mSARTrend = SARTrend.TREND_DOWN;
            mInfo.mdSAR = curHigh;
            mInfo.mdEP = curLow;
            mInfo.mdAF = (int) (sar_param.mStart * 100);
            return mInfo;
        }

        ParabolicSARAgent.SARInfo mInfo = new ParabolicSARAgent.SARInfo();
        int nLastId = srcArray.size() - 1;
        double curHigh = srcArray.get(nLastId).mHigh;
        double curLow = srcArray.get(nLastId).mLow;
        // Compares the last bar with the bar before it in the list: a higher high on that earlier
        // index starts an up trend with SAR at the last bar's low and EP at its high, otherwise a
        // down trend with those two swapped; AF is the truncated start percentage, e.g. 0.02 gives
        // 2.
        double lastHigh = srcArray.get(nLastId - 1).mHigh;

        if (lastHigh > curHigh) {
            mInfo.mSARTrend = SARTrend.TREND_UP;
            mInfo.mdSAR = curLow;
            mInfo.mdEP = curHigh;
        } else {
            mInfo.mSARTrend = SARTrend.TREND_DOWN;
            mInfo.mdSAR = curHigh;
            mInfo.mdEP = curLow;
        }

        mInfo.mdAF = (int) (sar_param.mStart * 100);
        return mInfo;
    }

    protected ParabolicSARAgent.SARInfo getSARInfo(int nIndex) {
        ArrayList ep_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_EP);
        ArrayList af_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_AF);
        ArrayList trend_info_array = (ArrayList) mSAR_Info_Map.get(INDEX_TREND);
        ArrayList target_array = mLineMap.get(INDEX_SAR);

        // Returns null unless nIndex lies within each of the four lists.
        if (nIndex < 0 || ep_info_array.size() - 1 < nIndex) {
            logger.debug("getSARInfo, id out of range.");
            return null;
        }
        if (nIndex < 0 || af_info_array.size() - 1 < nIndex) {
            logger.debug("getSARInfo, id out of range.");
            return null;
        }
        if (nIndex < 0 || trend_info_array.size() - 1 < nIndex) {
            logger.debug("getSARInfo, id out of range.");
            return null;
        }
        if (nIndex < 0 || target_array.size() - 1 < nIndex) {
            logger.debug("getSARInfo, id out of range.");
            return null;
        }
        ParabolicSARAgent.SARInfo mInfo = new ParabolicSARAgent.SARInfo();
        mInfo.mdEP = (Double) ep_info_array.get(nIndex);
        mInfo.mdAF = (Double) af_info_array.get(nIndex);
        mInfo.mdSAR = (Double) target_array.get(nIndex);
        // The stored double trend code is mapped back through fromValue, so a padding 0 reads as
        // TREND_NONE.
        mInfo.mSARTrend = SARTrend.fromValue((Double) trend_info_array.get(nIndex));
        return mInfo;
    }

    @Override
    public void reset() {
        super.reset();
        mSARTrend = SARTrend.TREND_NONE;

        if (mSAR_Info_Map != null) {
            // nSize is read before any removal so each key 0 to 2 is visited; the map is then
            // nulled and rebuilt empty by initSARInfoMap on the next setConvertReady.
            int nSize = mSAR_Info_Map.size();
            for (int i = 0; i < nSize; i++) {
                ((ArrayList) mSAR_Info_Map.get(i)).clear();
            }
            for (int i = 0; i < nSize; i++) {
                mSAR_Info_Map.remove(i);
            }
            mSAR_Info_Map = null;
        }
    }

}
