/*
 * Keeps one BR line (key INDEX_BR in mLineMap) in step with the K-line items in mKLineInfo, and
 * updates it in parts rather than rebuilding it on every call. markConvertReady takes one path per
 * call: a full rebuild on the first call, or when real-time data has just appeared in the
 * database. Otherwise it appends for new history items and then patches the real-time range. Each
 * path first sizes the line with 0.0 placeholders, added at the end for history and at the front
 * for real-time items, and then fills it through calculateBRRange. The converted counts and update
 * indices in the base class carry state from one call to the next.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BR;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BRConverter extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(BRConverter.class);

    /**
     * Key of the BR line in mLineMap. LIMIT_DAY_MIN and LIMIT_DAY_MAX below are the inclusive
     * bounds for the period mDay, and every conversion path checks them.
     */
    protected int INDEX_BR = 0;
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 2;

    @Override
    public boolean markConvertReady() {
        // Invalid input returns false before this class touches its counts or the line.
        if (!isInputValid())
            return false;
        super.markConvertReady();

        // The full convert returns right after its work. A history append falls through to the
        // real-time patch and the range update in the same call.
        if (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0 ||
                (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {

            //first time init the whole BR
            fullConvert();
            return true;
        }

        //check if any new history items appended
        int nCurrentHistItemCount = mKLineInfo.getHistItems().size();
        // Only a growing history count triggers an append. An equal or smaller count leaves the
        // line and the stored count as they are.
        if (nCurrentHistItemCount > mLastConvertHistItemCount)
        {
            appendBR();
            mLastConvertHistItemCount = nCurrentHistItemCount;
        }

        //add,replace,remove real time K items
        if (!mLastConvertRTExistInDB) {
            int nConvStart = mKLineInfo.getRTUpdateStart();
            int nConvEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != nConvStart && -1 != nConvEnd) {
                convertRTPart();
                // Storing the real-time count here lets the next convertRTPart insert slots only
                // for real-time items added after this point.
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // The parameter copy and the four range indices record what this call covered.
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;

        return true;
    }

    private void fullConvert()
    {
        calculateBRFull();

        // A real-time set that is already stored in the database is recorded as 0 converted
        // real-time items.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bIsRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        if (true == bIsRTExistInDB) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bIsRTExistInDB;
        mLastParam = mParam.copy();

        // A full rebuild marks every item as updated and clears the real-time range to -1.
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size()-1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;

    }

    private boolean calculateBRFull()
    {
        TAParam_BR ParamObj = (TAParam_BR) mParam;

        int nItemCount = mKLineInfo.getItemCount();

        int nLineDatNum = ParamObj.mDay;
        // A period outside 2..720 stops the conversion and returns false without changing the
        // line.
        if (LIMIT_DAY_MIN > nLineDatNum || LIMIT_DAY_MAX < nLineDatNum) {
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert, param error : brFreq = {}",nLineDatNum);
            return false;
        }
        // When there are no more items than the period, not even one BR value fits, so the line is
        // left untouched and true is returned.
        if (nItemCount <= nLineDatNum)
            return true;

        ArrayList<Object> refArray = (ArrayList<Object>) mLineMap.get(INDEX_BR);
        refArray.clear();

        // One slot per full window, all set to 0.0 and then overwritten. For example, 30 items
        // with period 26 give 5 slots, indices 0 to 4.
        appendEmpty(INDEX_BR,nItemCount - nLineDatNum + 1);
        calculateBRRange(0,refArray.size() - 1);

        return true;
    }

    /**
     * 追加BR线
     */
    private boolean appendBR()
    {
        int nItemCount = mKLineInfo.getItemCount();

        TAParam_BR ParamObj = (TAParam_BR) mParam;

        int nLineDatNum = ParamObj.mDay;
        if (LIMIT_DAY_MIN > nLineDatNum || LIMIT_DAY_MAX < nLineDatNum) {
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert, param error : brFreq = {}",nLineDatNum);
            return false;
        }

        if (nItemCount <= nLineDatNum)
            return true;

        int nOldItemCount = mLastConvertHistItemCount;
        int nOldRTItemCount = mLastConvertRTItemCount;

        ArrayList<Object> refArray = (ArrayList<Object>) mLineMap.get(INDEX_BR);

        // The old last entry is recomputed along with the new ones, and calculateBRRange steps
        // back one more. With 5 entries and 3 new items, the line grows to 8 and indices 3 to 7
        // are recomputed, clipped to item count minus period.
        int nStartIndex = 0;
        if (refArray.size() > 0)
            nStartIndex = refArray.size() - 1;

        // The new items are the total minus both counts recorded at the last conversion.
        int nNewItemCount = nItemCount - nOldItemCount - nOldRTItemCount;
        appendEmpty(INDEX_BR,nNewItemCount);

        int nEndIndex = 0;
        if (refArray.size() > 0)
            nEndIndex = refArray.size() - 1;

        calculateBRRange(nStartIndex,nEndIndex);

        return true;
    }

    /**
     * 更新即时BR线（更新即时K线的情况）
     */
    private boolean convertRTPart()
    {
        int nConvStart = mKLineInfo.getRTUpdateStart();
        int nConvEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nConvStart || -1 == nConvEnd)
            return true;

        TAParam_BR ParamObj = (TAParam_BR) mParam;

        int nItemCount = mKLineInfo.getItemCount();
        // Only real-time growth adds slots; prependEmpty ignores a zero or negative difference.
        int nToAppendItemCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        int nLineDatNum = ParamObj.mDay;
        if (LIMIT_DAY_MIN > nLineDatNum || LIMIT_DAY_MAX < nLineDatNum) {
            if (AppDebug.isDebuggable())
                logger.debug("convertRTItemsPart, param error : brFreq = {}",nLineDatNum);
            return false;
        }

        if (nItemCount <= nLineDatNum)
            return true;

        ArrayList<Object> refArray = (ArrayList<Object>) mLineMap.get(INDEX_BR);

        prependEmpty(INDEX_BR,nToAppendItemCount);

        calculateBRRange(nConvStart,nConvEnd);

        return true;
    }

    /**
     * Recomputes BR values at line indices nFrom..nTo, walking from nTo down. The slots must
     * already exist, since each value replaces one through remove and add.
     */
    private boolean calculateBRRange(int nFrom,int nTo)
    {
        int nItemCount = mKLineInfo.getItemCount();
        ArrayList<KLineItem> abKLineInfo = mKLineInfo.getObjects();

        ArrayList<Object> refBRArray = (ArrayList<Object>) mLineMap.get(INDEX_BR);

        TAParam_BR ParamObj = (TAParam_BR) mParam;
        int nBRFreq = ParamObj.mDay;

        // The bound is the last full window. For example, 30 items with a period of 26 give 4.
        int nMaxIndex_Valid = nItemCount - nBRFreq;

        if (nTo > nMaxIndex_Valid)
            nTo = nMaxIndex_Valid;

        // Stepping back one index also refreshes the entry just before the requested range.
        if (nFrom > 0)
            nFrom -= 1;

        for (int i = nTo; i >= nFrom; i--) {
            double dbSumD = 0.0;
            double dbSumDPlusUl = 0.0;

            // Each term pairs the low and high of item i+iBR with the close of item i+iBR+1.
            // dbSumD adds close minus low and dbSumDPlusUl adds high minus close. With period 2:
            // low 9, high 12 and next close 10, then low 8, high 11 and next close 10. Both sums
            // are 3, so BR = 3*100/3 = 100.
            for (int iBR = 0; iBR < nBRFreq; iBR ++)
            {
                // The window stops at the last item, because no close follows it.
                if (i + iBR + 1 >= nItemCount)
                    break;

                double dbClose = abKLineInfo.get(i + iBR + 1).mClose;
                double dbDl = abKLineInfo.get(i + iBR).mLow;
                double dbUl = abKLineInfo.get(i + iBR).mHigh;

                dbSumD += dbClose - dbDl;
                dbSumDPlusUl += dbUl - dbClose;
            }

            double dbBRRT = 0.0d;
            // A zero denominator inside the valid range gives the fixed value 1000.0 in place of a
            // division by zero.
            if (0.0 != dbSumD) {
                dbBRRT = dbSumDPlusUl * 100 / dbSumD;
            } else {
                if (i > nMaxIndex_Valid)
                    dbBRRT = 0.0;
                else
                    dbBRRT = 1000.0;
            }

            refBRArray.remove(i);
            refBRArray.add(i, dbBRRT);
        }
        return true;
    }

    private void prependEmpty(int nLine,int nCount)
    {
        if (nCount <= 0)
            return;

        ArrayList<Object> refArray = (ArrayList<Object>) mLineMap.get(nLine);

        for (int i = 0; i < nCount; i ++) {
            refArray.add(0, 0.0);
        }
    }
    private void appendEmpty(int nLine,int nCount)
    {
        if (nCount <= 0)
            return;

        ArrayList<Object> refArray = (ArrayList<Object>) mLineMap.get(nLine);

        for (int i = 0; i < nCount; i ++) {
            refArray.add(0.0);
        }
    }

}
