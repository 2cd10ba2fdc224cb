/*
 * Turns K-line items into five CDP price lines: AH, NH, CDP, NL and AL. Output index i is computed
 * from the high, low and close of the item at index i+1, so each line holds one value fewer than
 * there are items. markConvertReady does a full rebuild when nothing has been converted yet or
 * real-time data has just become stored in the DB. Otherwise it appends values for new history
 * items and then recomputes the real-time update range in place. calculateCDPValue inserts into
 * all five lists at the same index, and padLines and removeLineAt also act on all five, which
 * keeps the lists the same length.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppDebug;

/**
 * 類別：轉換器-逆勢操作CDP<br>
 * 功能：轉成CDP線<br>
 */
public class CdpConverter extends ConverterBase
{
    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////
    private final static Logger logger = LoggerFactory.getLogger(CdpConverter.class);

    //////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////
    /*
     CDP 公式﹕
         CDP=(最高價＋最低價＋收盤價 * 2)/4
         AH=CDP＋(最高價－最低價)
         NH=CDP * 2－最低價
         NL=CDP * 2－最高價
         AL=CDP －(最高價－最低價)
     */

    //索引值
    public int INDEX_AH = 0;
    /**
     * These indexes are also the mLineMap keys that every helper uses to fetch the five output
     * lists.
     */
    public int INDEX_NH = 1;
    public int INDEX_CDP = 2;
    public int INDEX_NL = 3;
    public int INDEX_AL = 4;

    //////////////////////////////////////////////////////////////////////
    // Methods / Override
    //////////////////////////////////////////////////////////////////////
    /**
     * 啟動資料轉換
     *
     * @return 回傳是否啟動資料轉換成功
     */
    @Override
    public boolean markConvertReady()
    {
        //---檢查條件
        if (!isInputValid())
            return false;

        //---執行父類
        super.markConvertReady();

        ////////////////////////////////////////////////////
        //找出改變位置與資料填補
        //  1. 沒資料，全部填
        //  2. 即時價更新覆蓋且 有盤後單位 ，全填
        //  3. 即時價更新覆蓋且 沒盤後單位 ，歷史+即時
        ////////////////////////////////////////////////////

        //--- 沒資料的填表
        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
            || (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()))
        {
            // After the rebuild, the counts, the DB flag and a parameter copy are recorded so the
            // next call can take the incremental paths.
            fullConvert();
            //--- 註記紀錄資訊
            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

            boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
            // With real-time data stored in the DB the real-time count is recorded as 0, and the
            // DB flag recorded below turns off the in-place real-time path on later calls.
            if (true == bRTExistInDB)
            {
                mLastConvertRTItemCount = 0;
            }

            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
            mbIsConvertReady = true;
            mLastConvertRTExistInDB = bRTExistInDB;
            mLastParam = mParam.copy();

            //---保存更新資訊(歷史、即時)
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End   = -1;

            return true;
        }

        //--- 歷史資料部分區段增量更新
        int nNewHistItemCount = mKLineInfo.getHistItems().size();
        // New history items sit at the end of the object list, so convertHistPart only appends
        // output values after the stored ones.
        if (nNewHistItemCount > mLastConvertHistItemCount)
        {
            convertHistPart();
            mLastConvertHistItemCount = nNewHistItemCount;
        }

        //--- 即時資料部分區段覆蓋更新
        if (!mLastConvertRTExistInDB)
        {
            int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
            int nRTUpdateEnd   = mKLineInfo.getRTUpdateEnd();
            // A value of -1 at either end means no real-time range changed, so the stored lines
            // stay as they are.
            if (-1 != nRTUpdateStart && -1 != nRTUpdateEnd)
            {
                convertRTPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        ////////////////////////////////////////////////////
        //轉換完成，結束
        ////////////////////////////////////////////////////
        mLastParam = mParam.copy();

        //---保存更新資訊(歷史、即時)
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        //---啟動資料轉換成功
        mbIsConvertReady = true;

        return true;
    }

    /**
     * 轉換全部(歷史+即時)
     *
     * @return 回傳是否執行成功
     */
    private boolean fullConvert()
    {
        //取得基礎資料
        int nObjCount = mKLineInfo.getObjectCount();

        //清除線資料
        clearLineMap();

        //計算行情值
        for (int i = 0; i < nObjCount - 1; i++)
        {
            // The loop stops at nObjCount-2 because output i reads item i+1. With 4 items, outputs
            // 0, 1 and 2 come from items 1, 2 and 3, and item 0 gets none. Each insert lands at
            // the current end of the just-cleared lists.
            calculateCDPValue(i, i + 1);
        }

        return true;
    }

    /**
     * 轉換歷史資料部份
     *
     * @return 回傳是否執行成功
     */
    private boolean convertHistPart()
    {
        //1. 取得歷史資料異動部(Append、Update)數量
        int nUpdateCount = mKLineInfo.getObjectCount() - mKLineInfo.getRTItemCount();

        // The line length minus the real-time count is the number of history outputs already
        // stored. New outputs continue from the end of the lists.
        int nLastIndex = mLineMap.get(INDEX_AH).size() - mKLineInfo.getRTItemCount();

        //--- 從上次計算的位置開始
        int nStartOfObject = nLastIndex + mKLineInfo.getRTItemCount();

        // Example: 2 real-time and 5 history items gave 6 outputs. With 8 history items nTemp is
        // 8-(6-2)-1 = 3, so outputs 6, 7 and 8 come from items 7, 8 and 9, again one fewer than
        // the 10 items.
        int nTemp = nUpdateCount - (nStartOfObject - mKLineInfo.getRTItemCount())-1;
        int nStart = nStartOfObject;
        for (int i = nStart ; i < nStart+nTemp; i++)
        {
            calculateCDPValue(i,i+1);
        }

        return true;
    }

    /**
     * 轉換即時資料變動部份
     *
     * @return 回傳是否執行成功
     */
    private boolean convertRTPart()
    {
        //--- 取得即時覆蓋範圍
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTUpdateStart || -1 == nRTUpdateEnd)
        {
            return true;
        }

        //--- 前緣新增的即時資料數量，先補0
        int nUpdateCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        // A positive difference means real-time items were added in front. Padding every line with
        // that many zeros at index 0 moves the old values to their new indexes before the range is
        // recomputed.
        padLines(nUpdateCount);
        // Each index is removed first and then re-inserted by calculateCDPValue at the same
        // position, so the list length stays the same. The oldest item has no older reference
        // item and no stored value, so it is skipped.
        for (int i=Math.min(nRTUpdateEnd, mKLineInfo.getObjectCount() - 2) ; i >= nRTUpdateStart;i--)
        {
            removeLineAt(i);
            calculateCDPValue(i,i+1);
        }

        return true;
    }

    /**
     * Map Value清除
     */
    private void clearLineMap()
    {
        ArrayList<Double> arrayResult = null;
        // This walks keys 0..size-1 of mLineMap, which covers INDEX_AH..INDEX_AL when the map
        // holds exactly those five lists.
        int nSize = mLineMap.size();
        for (int i = 0; i < nSize; i++)
        {
            arrayResult = (ArrayList<Double>)mLineMap.get(i);
            arrayResult.clear();
        }
    }

    /**
     * mLineMap 前端補0
     * @param nCancelCount 需前端補回來的數量
     */
    private void padLines(int nCancelCount)
    {
        // A zero or negative count, meaning no new items in front, leaves the lists unchanged.
        if (0 >= nCancelCount)
            return;

        ArrayList<Double> AHList  = (ArrayList<Double>)mLineMap.get(INDEX_AH);
        ArrayList<Double> NHList  = (ArrayList<Double>)mLineMap.get(INDEX_NH);
        ArrayList<Double> CDPList  = (ArrayList<Double>)mLineMap.get(INDEX_CDP);
        ArrayList<Double> NLList  = (ArrayList<Double>)mLineMap.get(INDEX_NL);
        ArrayList<Double> ALList  = (ArrayList<Double>)mLineMap.get(INDEX_AL);

        Double fZeroValue = 0.0;
        for (int i = 0; i < nCancelCount; i++)
        {
            AHList.add(0,  fZeroValue);
            NHList.add(0,  fZeroValue);
            CDPList.add(0,  fZeroValue);
            NLList.add(0,  fZeroValue);
            ALList.add(0,  fZeroValue);
        }
    }

    /**
     * mLineMap 移除指定位置出的資料
     * @param nIndex 需移除的位置
     */
    private void removeLineAt(int nIndex)
    {
        // A negative index is ignored. Otherwise the same index is removed from all five lists so
        // they stay aligned.
        if (0 > nIndex)
            return;

        ArrayList<Double> AHList  = (ArrayList<Double>)mLineMap.get(INDEX_AH);
        ArrayList<Double> NHList  = (ArrayList<Double>)mLineMap.get(INDEX_NH);
        ArrayList<Double> CDPList  = (ArrayList<Double>)mLineMap.get(INDEX_CDP);
        ArrayList<Double> NLList  = (ArrayList<Double>)mLineMap.get(INDEX_NL);
        ArrayList<Double> ALList  = (ArrayList<Double>)mLineMap.get(INDEX_AL);

        AHList.remove(nIndex);
        NHList.remove(nIndex);
        CDPList.remove(nIndex);
        NLList.remove(nIndex);
        ALList.remove(nIndex);
    }


    /**
     * 計算CDP值
     *
     * @param nLineOutIndex 計算完成輸出Index
     * @param nRefStartIndex 參考的K線Index
     *
     * @return 回傳計算是否成功
     */
    private boolean calculateCDPValue(int nLineOutIndex, int nRefStartIndex)
    {
        //--- 準備資料
        ArrayList<Object> arrayKLine = mKLineInfo.getObjects();

        //--- 檢查索引超邊界
        if (nRefStartIndex < 0 || arrayKLine.size() -1 < nRefStartIndex)
        {
            // An out-of-range reference index writes nothing to any list and makes the method
            // return false.
            if (AppDebug.isDebuggable())
                logger.debug("convertCDPValue : error index.");
            return false;
        }

        KLineItem mKLineItem = (KLineItem)arrayKLine.get(nRefStartIndex);

        double dHighPrice = mKLineItem.mHigh;
        double dLowPrice = mKLineItem.mLow;
        double dClosePrice = mKLineItem.mClose;

        // The high-low range is added to and subtracted from CDP to give AH and AL.
        double dHighToLow = dHighPrice - dLowPrice;

        //--- 輸出Array
        ArrayList<Double> AHList  = (ArrayList<Double>)mLineMap.get(INDEX_AH);
        ArrayList<Double> NHList  = (ArrayList<Double>)mLineMap.get(INDEX_NH);
        ArrayList<Double> CDPList  = (ArrayList<Double>)mLineMap.get(INDEX_CDP);
        ArrayList<Double> NLList  = (ArrayList<Double>)mLineMap.get(INDEX_NL);
        ArrayList<Double> ALList  = (ArrayList<Double>)mLineMap.get(INDEX_AL);

        //計算行情值
        Double fCDP = (dHighPrice + dLowPrice + dClosePrice * 2f) / 4f;
        // Example: high 10, low 6 and close 8 give CDP (10+6+16)/4 = 8, AH 12, NH 10, NL 6 and AL
        // 4.
        Double fAH = fCDP + dHighToLow;
        Double fNH = fCDP * 2f - dLowPrice;
        Double fNL = fCDP * 2f - dHighPrice;
        Double fAL = fCDP - dHighToLow;

        //save value
        AHList.add(nLineOutIndex, fAH);
        // Values are inserted rather than set at nLineOutIndex. fullConvert and convertHistPart
        // write at the current list end, and convertRTPart removes the index first.
        NHList.add(nLineOutIndex, fNH);
        CDPList.add(nLineOutIndex, fCDP);
        NLList.add(nLineOutIndex, fNL);
        ALList.add(nLineOutIndex, fAL);

        return true;
    }


}
