/*
 * Turns the bar series in mKLineInfo into the three MACD lines kept in mLineMap. A weighted price
 * per bar goes into mArrayPt, and two exponential averages of it, one short-period and one
 * long-period, go into the lists held by mEMAMap. DIF is their difference, the MACD line is an
 * exponential average of DIF, and OSC is DIF minus MACD. markConvertReady must run first: it
 * builds mEMAMap, chooses a full rebuild through restartConvert or an in-place update of the
 * realtime range through convertRealTime, and records which slots changed. Each recursion runs
 * from the highest index down, and slots for new bars are opened at index 0.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MACD;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MACD conversion
 *
 */
public class MACDConverter extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(MACDConverter.class);

    /**
     * These are keys of the three output lists in mLineMap. getValueAt(int,int) accepts a key only
     * if it is below mParam.getLineCount().
     */
    public int INDEX_DIF = 0;
    public int INDEX_MACD = 1;
    public int INDEX_OSC = 2;

    /**
     * These are keys of mEMAMap: INDEX_EMA1 holds the short-period average of mArrayPt and
     * INDEX_EMA2 the long-period one. fullConvert and convertRealTime loop over the literals 0 and
     * 1 instead of these fields.
     */
    public int INDEX_EMA1 = 0;  //EMA temp 1
    public int INDEX_EMA2 = 1;

    /**
     * This is the inclusive range that each period in TAParam_MACD must fall in. fullConvert
     * returns false before touching any list otherwise; for example, periods 12, 26 and 9 pass,
     * while 0 or 361 fail.
     */
    public int LIMIT_DAY_MAX = 360;
    public int LIMIT_DAY_MIN = 1;

    //store Pt array.
    protected ArrayList<Double> mArrayPt = new ArrayList<Double>();
    /**
     * These lists use the same indexing as mArrayPt and are reached through mEMAMap rather than
     * directly.
     */
    protected ArrayList<Double> mArrayEMA1 = new ArrayList<Double>();
    protected ArrayList<Double> mArrayEMA2 = new ArrayList<Double>();
    /**
     * The map is created lazily by markConvertReady and set back to null by clear3, so a later
     * markConvertReady wraps the same two lists again. It is a raw type, so each read needs a
     * cast.
     */
    protected HashMap mEMAMap = null;

    @Override
    public boolean markConvertReady()
    {
        //is convertable
        if (false == super.isInputValid())
            return false;

        // The map must exist before restartConvert, because fullConvert reads both lists from it
        // without a null check.
        if (null == mEMAMap)
        {
            mEMAMap = new HashMap<Integer, ArrayList<Double>>();

            mEMAMap.put(INDEX_EMA1, mArrayEMA1); //fast
            mEMAMap.put(INDEX_EMA2, mArrayEMA2); //slow
        }

        super.markConvertReady();

        //nothing converted yet
        if (mLastConvertRTItemCount == 0 &&
            mLastConvertHistItemCount == 0)
        {
            // A full rebuild happens on the first run, when realtime data starts being kept in the
            // DB, or when the history has grown. Each of these paths returns before the
            // incremental step below.
            restartConvert();
            return true;
        }
        //狀態有切換(由無跑馬燈資料變成有)
        else if (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())
        {
            restartConvert();
            return true;
        }
        //已轉換bar數小於 目前歷史資料的筆數
        else if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount)
        {
            //refresh
            restartConvert();
            return true;
        }

        //is realtime data-part
        if (false == mLastConvertRTExistInDB)
        {
            // The incremental update applies only while realtime data is not in the DB; -1 at
            // either end of the range means there is no pending realtime update.
            final int nSrcStart = mKLineInfo.getRTUpdateStart();
            final int nSrcEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != nSrcStart && -1 != nSrcEnd)
            {
                convertRealTime();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //no parameter
        if (null == mParam)
            return false;

        //update lastParam
        mLastParam = mParam.copy();

        // Copies the changed history and realtime ranges of this pass so that readers can tell
        // which slots were rewritten.
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;

        return true;
    }

    private void restartConvert()
    {
        //perform full convert
        fullConvert();

        // The realtime count is set to 0 when realtime data is in the DB, so a later
        // convertRealTime takes its insert count from the first history position alone.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        final boolean bRTInfoExist = mKLineInfo.isRTInfoExistInDB();
        if (true == bRTInfoExist)
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTInfoExist;

        if (null == mParam)
            return;

        //cache latest param
        mLastParam = mParam.copy();

        //update for hint
        mHistUpdateIndex_Start = 0;
        // After a rebuild every slot counts as changed, and -1 marks that no separate realtime
        // range remains.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;

        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * do full convert
     */
    private boolean fullConvert()
    {
        if (null == mParam)
            return false;

        TAParam_MACD param = (TAParam_MACD)mParam;

        // The clearing and all later steps run only after the period check, so a bad parameter
        // leaves the previous lines intact.
        final int nNetItemCount = mKLineInfo.getObjectCount();

        //check param
        if (LIMIT_DAY_MIN > param.mDIF_SHORT || LIMIT_DAY_MAX < param.mDIF_SHORT ||
            LIMIT_DAY_MIN > param.mDIF_LONG || LIMIT_DAY_MAX < param.mDIF_LONG ||
            LIMIT_DAY_MIN > param.mMACD || LIMIT_DAY_MAX < param.mMACD)
        {
            logger.debug("fullConvert, param error.");
            return false;
        }

        //clear old values
        mArrayPt.clear();

        //clear EMA data
        ArrayList<Double> arrayRT1 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA1);
        ArrayList<Double> arrayRT2 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA2);
        arrayRT1.clear();
        arrayRT2.clear();

        //clear old lines
        ArrayList<Double> lineDIF = (ArrayList<Double>) mLineMap.get(INDEX_DIF);
        ArrayList<Double> lineMACD = (ArrayList<Double>) mLineMap.get(INDEX_MACD);
        ArrayList<Double> lineOSC = (ArrayList<Double>) mLineMap.get(INDEX_OSC);
        lineDIF.clear();
        lineMACD.clear();
        lineOSC.clear();

        //prepare Pt
        preparePtArray(0, nNetItemCount-1);

        //set RT1, RT2
        final int[] arrayFreq = new int[] { param.mDIF_SHORT, param.mDIF_LONG };
        for (int nIndex = 0; nIndex < 2; nIndex++)  //INDEX_EMA1, INDEX_EMA2
        {
            ArrayList<Double> arrayRT = (ArrayList<Double>) mEMAMap.get(nIndex);
            int nTempStart = 0;
            int nTempEnd = mArrayPt.size() - 1;
            // Each average is seeded with the highest-index price. Because nTempEnd is the last
            // index, calculateEMA stores that seed there unchanged and smooths downward from it to
            // index 0.
            double dbPrevDay = mArrayPt.get(mArrayPt.size()-1);
            calculateEMA(mArrayPt, arrayRT, arrayFreq[nIndex], nTempStart, nTempEnd, dbPrevDay);
        }

        //set DIF
        prepareDIFArray(0, arrayRT2.size() - 1);

        //set MACD
        int nTempStart = 0;
        int nTempEnd = lineDIF.size() - 1;
        // The signal line averages DIF with period mMACD and is seeded with 0.0 rather than a
        // price. Its highest slot therefore holds 0.0, unless 0.0 equals
        // DataConstants.INVALID_VALUE, in which case the last DIF value is used.
        calculateEMA(lineDIF, lineMACD, param.mMACD, nTempStart, nTempEnd, 0.0);

        //set OSC
        prepareOSCArray(0, lineMACD.size() - 1);

        return true;
    }

    /**
     * do convert real time data
     */
    private boolean convertRealTime()
    {
        final int nSrcStart = mKLineInfo.getRTUpdateStart();
        final int nSrcEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nSrcStart || -1 == nSrcEnd)
            return true;

        if (null == mParam)
            return false;

        final TAParam_MACD param = (TAParam_MACD)mParam;

        // nModCount below counts the bars prepended since the last realtime pass: the first
        // history position minus the realtime count recorded then, so 5 - 3 gives 2. Each list
        // gets that many zeros at index 0, which keeps the old values aligned with their bars
        // before the range is recomputed.
        final int nNetItemCount = mKLineInfo.getObjectCount();

        //prepare new lines
        final int nModCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount; //insert count
        ArrayList<Double> lineDIF = (ArrayList<Double>) mLineMap.get(INDEX_DIF);
        ArrayList<Double> lineMACD = (ArrayList<Double>) mLineMap.get(INDEX_MACD);
        ArrayList<Double> lineOSC = (ArrayList<Double>) mLineMap.get(INDEX_OSC);

        //pt
        insertLeadingZeros(mArrayPt, nModCount);
        // The end is passed as nSrcEnd+1, so the slot just past the update range is rewritten too.
        // An end equal to the list size is accepted and clamped by each callee.
        preparePtArray(nSrcStart, nSrcEnd+1);

        if (null == mParam)
            return false;

        //rt
        final TAParam_MACD param2 = (TAParam_MACD)mParam;
        final int[] arrayFreq = new int[] { param2.mDIF_SHORT, param2.mDIF_LONG };
        for (int nIndex = 0; nIndex < 2; nIndex++)  //INDEX_EMA1, INDEX_EMA2
        {
            ArrayList<Double> arrayRT = (ArrayList<Double>) mEMAMap.get(nIndex);
            insertLeadingZeros(arrayRT, nModCount);

            // This seed only matters when the range reaches the last index. Otherwise calculateEMA
            // seeds from the stored slot just after the range.
            double dbPrevDay = mArrayPt.get(mArrayPt.size()-1);
            calculateEMA(mArrayPt, arrayRT, arrayFreq[nIndex], nSrcStart, nSrcEnd+1, dbPrevDay);
        }

        //dif
        insertLeadingZeros(lineDIF, nModCount);
        prepareDIFArray(nSrcStart, nSrcEnd+1);

        //macd
        insertLeadingZeros(lineMACD, nModCount);
        calculateEMA(lineDIF, lineMACD, param2.mMACD, nSrcStart, nSrcEnd+1, 0.0);

        //osc
        insertLeadingZeros(lineOSC, nModCount);
        prepareOSCArray(nSrcStart, nSrcEnd+1);

        return true;
    }

    //pt
    private boolean preparePtArray(int nSrcStart, int nSrcEnd)
    {
        final ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();

        final int nSrcSize = srcArray.size();

        // An end equal to the size is allowed and clamped below. A start past the end, which
        // includes an empty source list, returns false with nothing changed.
        if (nSrcStart < 0 || nSrcEnd > nSrcSize || nSrcStart > nSrcEnd)
        {
            logger.debug("preparePtArray-param error, nStart = {}, nEnd = {}", nSrcStart, nSrcEnd);
            return false;
        }

        //check end position
        if (nSrcEnd > nSrcSize - 1)
            nSrcEnd = nSrcSize - 1;

        // Append mode applies when the range reaches the last source index: values are inserted at
        // nSrcStart while walking backwards. For example, range 0..2 inserts v2, then v1 before
        // it, then v0, giving v0, v1, v2 in source order. Otherwise each slot is overwritten in
        // place.
        boolean isAppend = (nSrcEnd == (nSrcSize-1)) ? true : false;

        Double dblValue = 0.0;
        for (int nIndex = nSrcEnd; nIndex >= nSrcStart; nIndex--)
        {
            dblValue = getValueAt(srcArray, nIndex);

            if (true == isAppend)
            {
                mArrayPt.add(nSrcStart, dblValue);
            }
            else
            {
                mArrayPt.remove(nIndex);
                mArrayPt.add(nIndex, dblValue);
            }
        }

        return true;
    }

    //dif
    private boolean prepareDIFArray(int nSrcStart, int nSrcEnd)
    {
        final ArrayList<Double> arrayRT1 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA1);
        final ArrayList<Double> arrayRT2 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA2);

        final ArrayList<Double> lineDIF = (ArrayList<Double>) mLineMap.get(INDEX_DIF);

        // The range is checked against the long average's size and written with the same
        // append-or-overwrite rule as preparePtArray.
        final int nSrcSize = arrayRT2.size();

        if (nSrcStart < 0 || nSrcEnd > nSrcSize || nSrcStart > nSrcEnd)
        {
            logger.debug("prepareDIFArray-param error, nStart = {}, nEnd = {}", nSrcStart, nSrcEnd);
            return false;
        }

        //check end position
        if (nSrcEnd > nSrcSize - 1)
            nSrcEnd = nSrcSize - 1;

        boolean isAppend = (nSrcEnd == (nSrcSize-1)) ? true : false;

        Double dblDIF = 0.0;
        for (int nIndex = nSrcEnd; nIndex >= nSrcStart; nIndex--)
        {
            // DIF at an index is the short average minus the long average there; for example, 10.4
            // - 10.1 gives 0.3.
            dblDIF = arrayRT1.get(nIndex) - arrayRT2.get(nIndex);

            if (true == isAppend)
            {
                lineDIF.add(nSrcStart, dblDIF);
            }
            else
            {
                lineDIF.remove(nIndex);
                lineDIF.add(nIndex, dblDIF);
            }
        }

        return true;
    }

    //osc
    private boolean prepareOSCArray(int nSrcStart, int nSrcEnd)
    {
        final ArrayList<Double> lineDIF = (ArrayList<Double>) mLineMap.get(INDEX_DIF);
        final ArrayList<Double> lineMACD = (ArrayList<Double>) mLineMap.get(INDEX_MACD);
        final ArrayList<Double> lineOSC = (ArrayList<Double>) mLineMap.get(INDEX_OSC);

        final int nSrcSize = lineMACD.size();

        if (nSrcStart < 0 || nSrcEnd > nSrcSize || nSrcStart > nSrcEnd)
        {
            logger.debug("prepareOSCArray-param error, nStart = {}, nEnd = {}", nSrcStart, nSrcEnd);
            return false;
        }

        //check end position
        if (nSrcEnd > nSrcSize - 1)
            nSrcEnd = nSrcSize - 1;

        boolean isAppend = (nSrcEnd == (nSrcSize-1)) ? true : false;

        Double dblOSC = 0.0;
        for (int nIndex = nSrcEnd; nIndex >= nSrcStart; nIndex--)
        {
            // OSC is DIF minus the signal line at the same index; for example, 0.8 - 0.5 gives
            // 0.3.
            dblOSC = lineDIF.get(nIndex) - lineMACD.get(nIndex);

            if (true == isAppend)
            {
                lineOSC.add(nSrcStart, dblOSC);
            }
            else
            {
                lineOSC.remove(nIndex);
                lineOSC.add(nIndex, dblOSC);
            }
        }

        return true;
    }

    /**
     * Returns the weighted price (2*close + high + low)/4; for example, close 10, high 12 and low
     * 8 give 40/4 = 10. A position outside the list yields DataConstants.INVALID_VALUE.
     */
    protected Double getValueAt(ArrayList<KLineItem> srcArray, int nPos)
    {
        if (nPos >= 0 && nPos < srcArray.size())
        {
            KLineItem item = srcArray.get(nPos);

            //(C+C+H+L) / 4
            return (item.mClose * 2.0 + item.mHigh + item.mLow) / 4.0;
        }

        return DataConstants.INVALID_VALUE;
    }

    /**
     * Fills dstArray from nEnd down to nStart with EMA = prev + k*(src - prev), where k =
     * 2/(nFreq+1) and prev is the value at the next higher index. For example, nFreq 3 gives k
     * 0.5, and prev 10 with src 12 gives 11. nEnd is clamped to the last source index, and an
     * empty or inverted range returns true with no change.
     */
    protected boolean calculateEMA(ArrayList<Double> srcArray, ArrayList<Double> dstArray,
                                   int nFreq, int nStart, int nEnd, double dbPrevDay)
    {
        final int nSrcSize = srcArray.size();

        //check end position
        if (nEnd > nSrcSize - 1)
            nEnd = nSrcSize - 1;

        //check start position
        if (nStart > nEnd)
            return true;

        if (nEnd < 0)
            return true;

        //insert or assign
        boolean isAppend = false;
        // Append mode (nEnd is the last index) inserts each value at nStart, so the block ends up
        // in source order. Any other range overwrites existing slots.
        if (nEnd == (nSrcSize-1))
            isAppend = true;

        //last one, get yesterday value
        if (nEnd == (nSrcSize - 1))
        {
            if (DataConstants.INVALID_VALUE != dbPrevDay)
            {
                //dbPrevDay is valid, use this value
            }
            else
            {
                //for first time
                dbPrevDay = srcArray.get(nSrcSize - 1);
            }
        }
        else
        {
            if (nEnd + 1 >= dstArray.size())
                dbPrevDay = srcArray.get(nEnd + 1);
            else
                dbPrevDay = dstArray.get(nEnd + 1);
        }

        //k値
        Double k = 2.0 / (nFreq + 1);

        //計算EMA
        double dbEMA = 0;
        for (int nIndex = nEnd; nIndex >= nStart; nIndex--)
        {
            if (nEnd == nIndex)
            {
                //如果前一天無資料，不t算EMA
                if (nEnd == (nSrcSize-1))
                {
                    dstArray.add(nStart, dbPrevDay);
                    continue;
                }
            }

            //valid
            dbEMA = dbPrevDay + k * (srcArray.get(nIndex) - dbPrevDay);

            //set
            if (true == isAppend)
            {
                dstArray.add(nStart, dbEMA);
            }
            else
            {
                //check boundary
                if (nIndex >= dstArray.size())
                {
                    logger.info("calculateEMA:RT part Out of Boundary.");
                }
                else
                {
                    dstArray.remove(nIndex);
                    dstArray.add(nIndex, dbEMA);
                }
            }

            //update
            dbPrevDay = dbEMA;
        }

        return true;
    }

    /**
     * Shifts every existing value up by nCount slots; a zero or negative count leaves the list
     * unchanged.
     */
    private void insertLeadingZeros(ArrayList<Double> arrayValues, int nCount)
    {
        if (nCount <= 0)
            return;

        Double value = 0.0;
        for (int i = 0; i < nCount; i++)
        {
            arrayValues.add(0, value);
        }
    }

    @Override
    public int getObjectCountFor(int nLineIndex)
    {
        synchronized (mClearLock) {
            if (null == mLineMap)
                return 0;

            ArrayList<Double> line = (ArrayList<Double>) mLineMap.get(nLineIndex);
            if (null == line)
                return 0;

            if (null == mParam)
                return 0;

            // The count leaves out the highest mDIF_LONG+1 slots; for example, 100 values with a
            // long period of 26 give 73. This matches the cutoff in getValueAt.
            final int nOffset = ((TAParam_MACD) mParam).mDIF_LONG;
            return line.size() - nOffset - 1;
        }
    }

    @Override
    public double getValueAt(int nPos, int nLineIndex)
    {
        synchronized (mClearLock) {
            if (null == mLineMap)
                return ERROR_VALUE;

            if (null == mParam)
                return ERROR_VALUE;

            if (nLineIndex < 0 || nLineIndex >= mParam.getLineCount())
                return ERROR_VALUE;

            final ArrayList<Double> line = (ArrayList<Double>) mLineMap.get(nLineIndex);
            if (null == line)
                return ERROR_VALUE;

            //valid position
            if (nPos < 0 || nPos >= line.size())
                return ERROR_VALUE;

            if (null == mParam)
                return ERROR_VALUE;

            final int nOffset = ((TAParam_MACD) mParam).mDIF_LONG;
            // Positions from size - mDIF_LONG - 1 upward, which are the slots nearest the EMA
            // seed, read as ERROR_VALUE. The catch below turns any failed read into ERROR_VALUE as
            // well.
            if (nPos >= line.size() - nOffset - 1)
                return ERROR_VALUE;

            try {
                return line.get(nPos);
            } catch (Exception e) {
                logger.info("<TA>MACD-no need to handle. index({}), e={}", nPos, e.toString());
                return ERROR_VALUE;
            }
        }
    }

    @Override
    public void clear3()
    {
        super.clear3();

        // Both lists are emptied and then detached, and the map is nulled so that the next
        // markConvertReady wraps mArrayEMA1 and mArrayEMA2 in a fresh map.
        if (mEMAMap != null) {
            //clear the lists
            for (int nIndex = INDEX_EMA1; nIndex <= INDEX_EMA2; nIndex++) {
                ArrayList<Double> line = (ArrayList<Double>) mEMAMap.get(nIndex);
                line.clear();
            }

            //remove
            for (int nIndex = 0; nIndex <= INDEX_EMA2; nIndex++) {
                mEMAMap.remove(nIndex);
            }

            mEMAMap = null;
        }
    }

}
