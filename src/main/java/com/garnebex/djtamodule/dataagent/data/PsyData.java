/*
 * Builds psychological-line (PSY) values: for each configured day count, the percentage of up
 * moves within that many bar-to-bar comparisons. Closing prices, ordered newest first, are first
 * turned into one up/down flag per adjacent pair in mPriceUpDownArray, and every PSY value is
 * counted from those flags, so the flags must be brought up to date before a line is computed.
 * markConvertReady picks the path: a full rebuild on the first run or when realtime data has just
 * become stored, appendPsy for new history at the old end, prependPsy for new realtime bars at the
 * front, then calculateLine for each line whose day count changed.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Psy;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//心理線
public class PsyData extends ConverterBase
{

    private static final Logger logger = LoggerFactory.getLogger(PsyData.class);
    /**
     * Accepted range of day counts; a count outside it makes the conversion methods return false
     * and calculatePsy return ERROR_VALUE.
     */
    private int LIMIT_FREQ_MIN_DAY = 2;
    private int LIMIT_FREQ_MAX_DAY = 90;

    /**
     * One flag per adjacent pair of bars, index i comparing bar i with the older bar i+1; it lives
     * outside mLineMap, so clear3 has to clear it separately.
     */
    ArrayList<Boolean> mPriceUpDownArray = new ArrayList<Boolean>();

    @Override
    public boolean markConvertReady()
    {
        boolean bhasData = isInputValid();
        if (!bhasData)
        {
            return false;
        }

        super.markConvertReady();

        // A full rebuild also runs when the realtime items switch to being stored, after which the
        // in-memory realtime count is recorded as 0.
        if (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount ||  //初次轉換
                ( !mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB() )) //RTInfoExistInDB 從 false 變為 true
        {
            calculateAllLines();
            // 紀錄轉換完成的數量
            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            // 如果有存入 DB，紀錄要記成0
            boolean bRTInfoExistInDB = mKLineInfo.isRTInfoExistInDB();
            if( true == bRTInfoExistInDB )
            {
                mLastConvertRTItemCount = 0;
            }
            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
            mbIsConvertReady = true;
            // 記錄前次是否有RTInfo已經存在DB的狀態
            mLastConvertRTExistInDB = bRTInfoExistInDB;
            mLastParam = mParam.copy();
            // 設定Update資訊
            mHistUpdateIndex_Start = 0;
            // After a full rebuild the whole bar range is reported as updated and the realtime
            // range as none.
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1 ;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
            return true;
        }

        int newHistItems = mKLineInfo.getHistItems().size();
        // New history items extend the older end of the data and are handled incrementally by
        // appendPsy.
        if( newHistItems > mLastConvertHistItemCount )
        {
            appendPsy();    // 增量update
            mLastConvertHistItemCount = newHistItems;
        }

        // RTInfo尚未存入DB時，補算即時資料
        if( !mLastConvertRTExistInDB )
        {
            int rtupdateStart = mKLineInfo.getRTUpdateStart();
            int rtupdateEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != rtupdateStart && -1 != rtupdateEnd)
            {
                prependPsy();   //將archive中新增的即時資料補算
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // 只有參數改變時才查
        boolean bParamChanged = false;
        // Runs after appendPsy and prependPsy, which skip changed lines, so each changed line is
        // rebuilt here in full from the already updated flags.
        if (mLastParam != null)
        {
            int nFreqDayCount = mParam.getLineCount();
            for (int j = 0; j < nFreqDayCount; ++j)
            {
                if (true == isLineChanged(j) )
                {
                    calculateLine(j);
                    bParamChanged = true;
                }
            }
        }

        mLastParam = mParam.copy();
        // The reported update ranges are copied from the K-line info unless a line changed, in
        // which case they are widened below to the whole range.
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if (true == bParamChanged)  //有線改變全算
        {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1 ;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        mbIsConvertReady = true;

        return true;
    }

    /**
     * 計算全部
     * @return
     */
    private boolean calculateAllLines()
    {
        TAParam_Psy param = (TAParam_Psy) mParam;

        int nKItemCount = mKLineInfo.getObjectCount();
        ArrayList< KLineItem > arrKItems = (ArrayList<KLineItem>) mKLineInfo.getObjects();
        //重新算升跌陣列，判斷->升算1，跌算0
        // 要先clear，不然有可能會有重算的資料疊加上來
        mPriceUpDownArray.clear();
        //計算升跌
        boolean bRet = computeUpDown(arrKItems, 0, nKItemCount - mPriceUpDownArray.size() - 1);
        if (bRet == false)
        {
            return false;
        }
        else
        {
            ArrayList<Double> workSet = null;
            int nFreqDayCount = param.getLineCount();
            int remainingUpDownArraySize = 0;    // 剩下的PriceUpDownArray要處理的數量
            remainingUpDownArraySize = mPriceUpDownArray.size();
            for (int i = 0; i < nFreqDayCount; ++i)
            {
                int nMaFreq = param.mDays[i];  //取對移動平均日的天數
                //判斷輸入之資料交易日期
                if (LIMIT_FREQ_MIN_DAY > nMaFreq || LIMIT_FREQ_MAX_DAY < nMaFreq)
                {
                    return false;
                }

                // 有資料才算
                if( remainingUpDownArraySize >= nMaFreq )
                {
                    workSet = mLineMap.get(i);
                    // 要先clear，不然有可能會有重算的資料疊加上來
                    workSet.clear();
                    int count = workSet.size();
                    // 需要跳過個數
                    int skipCount = count ;
                    // 需要處理個數
                    int processCount = remainingUpDownArraySize - skipCount - nMaFreq + 1;
                    for (int j = skipCount; j < (skipCount + processCount); ++j)
                    {
                        Double sMa = calculatePsy(nMaFreq, mPriceUpDownArray, j );  //計算該週期的PSY值
                        if (sMa != null)
                        {
                            workSet.add( sMa );
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 根據傳進來的LineIndex的參數來算PSY
     * @param lineIndex
     * @return true if success
     */
    private boolean calculateLine(int lineIndex)
    {
        TAParam_Psy param = (TAParam_Psy) mParam;
        int nKItemCount = mKLineInfo.getObjectCount();
        mKLineInfo.getObjects();

        int nFreqDayCount = param.getLineCount();
        if(lineIndex < 0 || lineIndex >= nFreqDayCount)
        {
            return false;
        }

        int nMaFreq = param.mDays[lineIndex];  //取對移動平均日的天數
        //判斷輸入之資料交易日期
        if (LIMIT_FREQ_MIN_DAY > nMaFreq || LIMIT_FREQ_MAX_DAY < nMaFreq)
        {
            return false;
        }

        ArrayList<Double> workSet = mLineMap.get(lineIndex);
        // 要先clear，不然有可能會有重算的資料疊加上來
        workSet.clear();
        // Lines with fewer items than the period are left empty and count as success.
        if(nKItemCount < nMaFreq)
        {
            return true;
        }

        int count = workSet.size();
        // 需要跳過個數
        int skipCount = count ;
        // 需要處理個數, counted from the up/down flags as in the full conversion
        int processCount = mPriceUpDownArray.size() - skipCount - nMaFreq + 1;
        for (int j = skipCount; j < (skipCount + processCount); ++j)
        {
            Double sMa = calculatePsy(nMaFreq, mPriceUpDownArray, j );  //計算該週期的PSY值
            if (sMa != null)
            {
                workSet.add( sMa );
            }
        }

        return true;
    }

    /**
     * 在尾部append資料
     * @return
     */
    private boolean appendPsy()
    {
        TAParam_Psy param = (TAParam_Psy) mParam;

        int nKItemCount = mKLineInfo.getObjectCount();
        // nKItemCount now counts only the bars from the first history position on.
        nKItemCount = nKItemCount - mKLineInfo.getLastUpdateFirstHistItemPosition();   //由於以分時K線取代日K的資料已經覆蓋掉原先的日K線，故原先DB的資料要扣掉
        ArrayList< KLineItem > arrKItems = (ArrayList<KLineItem>) mKLineInfo.getObjects();
        // Number of new flags to append at the old end: history bars minus 1 minus history flags
        // already held; e.g. 105 bars, first history position 5 and 95 flags give 100-90-1 = 9 new
        // flags starting at index 95.
        int processPos = nKItemCount -
                (mPriceUpDownArray.size() - mKLineInfo.getLastUpdateFirstHistItemPosition()) - 1;
        //計算升跌
        boolean bRet = computeUpDown(arrKItems, mPriceUpDownArray.size(), processPos);
        if (bRet == false)
        {
            return false;
        }
        else
        {
            ArrayList<Double> workSet = null;
            int nFreqDayCount = param.getLineCount();
            for (int i = 0; i < nFreqDayCount; ++i)
            {
                // 如果有線被改變了，參數改變全算也會重算全部，所以這裡不用做
                if( true == isLineChanged(i) )
                {
                    continue;
                }
                int nMaFreq = param.mDays[i];  //取對移動平均日的天數
                //判斷輸入之資料交易日期
                if (LIMIT_FREQ_MIN_DAY > nMaFreq || LIMIT_FREQ_MAX_DAY < nMaFreq)
                {
                    return false;
                }

                // 有資料才算
                if( nKItemCount >= nMaFreq )
                {
                    workSet = mLineMap.get(i);
                    // skipCount is how many history-based PSY values the line already holds, so
                    // the loop starts at index workSet.size() and only appends.
                    int skipCount = workSet.size() - mKLineInfo.getLastUpdateFirstHistItemPosition();
                    int addCount = nKItemCount - skipCount - nMaFreq + 1;
                    for (int j = mKLineInfo.getLastUpdateFirstHistItemPosition() + skipCount;
                            j < (mKLineInfo.getLastUpdateFirstHistItemPosition() + skipCount + addCount); ++j )
                    {
                        Double sMa = calculatePsy( nMaFreq, mPriceUpDownArray, j );  //計算該週期的PSY值
                        if ( sMa != null)
                        {
                            workSet.add(sMa);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 在開頭Insert資料
     * @return
     */
    private boolean prependPsy()
    {

        int nUpdateStart = mKLineInfo.getRTUpdateStart();
        int nUpdateEnd = mKLineInfo.getRTUpdateEnd();

        if (-1 == nUpdateStart || -1 == nUpdateEnd)
        {
            return true;
        }

        TAParam_Psy param = (TAParam_Psy) mParam;
        int nKItemCount = mKLineInfo.getObjectCount();
        // 需要補算的數量
        // Update信息包含著已經存入DB的分時資料，所以需要考慮在內
        int fillCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
        ArrayList< KLineItem > arrKItems = (ArrayList<KLineItem>) mKLineInfo.getObjects();
        // 先把不用算但要補0的部分補0
        for (int i = 0; i < fillCount; ++i)
        {
            // The inserted flags keep the existing flags aligned with their bars; the realtime
            // range among them is recomputed right after.
            mPriceUpDownArray.add( 0, false);//預設值設成false
        }
        // The third argument is a count, so flags nUpdateStart to nUpdateEnd are rewritten in
        // place.
        boolean bRet = computeUpDown(arrKItems, nUpdateStart, nUpdateEnd - nUpdateStart + 1 );
        if (bRet == false)
        {
            return false;
        }
        else
        {
            ArrayList<Double> workSet = null;
            int nFreqDayCount = param.getLineCount();
            for (int i = 0; i < nFreqDayCount; ++i)
            {
                // 如果有線被改變了，參數改變全算也會重算全部，所以這裡不用做
                if( true == isLineChanged(i) )
                {
                    continue;
                }
                int nMaFreq = param.mDays[i];  //取對移動平均日的天數
                //判斷輸入之資料交易日期
                if (LIMIT_FREQ_MIN_DAY > nMaFreq || LIMIT_FREQ_MAX_DAY < nMaFreq)
                {
                    return false;
                }

                // 有資料才算
                if( nKItemCount >= nMaFreq )
                {
                    workSet = mLineMap.get(i);
                    // 先把不用算但要補0的部分補0
                    for (int j = 0; j < fillCount; ++j)
                    {
                        workSet.add( 0, 0.0 );
                    }

                    // Recomputes from one index past the realtime end, clamped to the line's last
                    // slot, down to nUpdateStart; each slot is removed and re-added at the same
                    // index, so the line length does not change.
                    int end = nUpdateEnd + 1;
                    if( end >= workSet.size() )
                    {
                        end = workSet.size() - 1;
                    }
                    for ( int j = end; j >= nUpdateStart; --j)
                    {
                        Double sMa = calculatePsy(nMaFreq, mPriceUpDownArray, j);  //計算該週期的PSY值
                        workSet.remove( j );    // 先Remove出來
                        if (sMa != null)
                        {
                            workSet.add( j, sMa);
                        }
                        else    // 算例外就add個錯誤值
                        {
                            workSet.add( j, DataConstants.INVALID_VALUE );
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 比較相鄰兩筆的收盤價，並塞給升降率的陣列
     * @param arrKItems KLineItem陣列
     * @param startIndex 起始Index
     * @param count 需要處理的個數
     * @return
     */
    public boolean computeUpDown(ArrayList<KLineItem> arrKItems, int startIndex, int count)
    {
        boolean bRsp = true;
        // Every i in the range needs bar i+1, so arrKItems must hold at least startIndex+count+1
        // items.
        for (int i = startIndex; i < startIndex + count; ++i)    //両資料比較後，再放入升跌陣列
        {
            Double sYday = arrKItems.get(i).mClose;
            Double sTody = arrKItems.get(i + 1).mClose;
            // True means the bar at i closed higher than the bar at i+1, which is the older one,
            // so true marks an up move into bar i.
            Boolean bUpDown = sYday > sTody ? true : false;
            // Indexes beyond the current flags are appended and the others overwritten, so an
            // appending range has to start at the current end of the flag list.
            if (i >= mPriceUpDownArray.size())
            {
                mPriceUpDownArray.add(bUpDown);
            }
            else //appendPSY的狀況
            {
                mPriceUpDownArray.remove(i);
                mPriceUpDownArray.add(i, bUpDown);
            }
        }
        return bRsp;
    }

    /**
     * 計算PSY
     * @param maFreq 要算幾天的PSY
     * @param srcArray 原始數據
     * @param startPos 在srcArray中的起始位置
     * @return PSY value
     */
    public Double calculatePsy(int maFreq, ArrayList<Boolean> srcArray, int startPos)
    {
        if (srcArray == null || srcArray.size() == 0)
        {
            logger.debug("calculatePSY-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nSrcCount = srcArray.size();
        if (LIMIT_FREQ_MIN_DAY > maFreq || LIMIT_FREQ_MAX_DAY < maFreq)
        {
            logger.debug("calculatePSY:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        // The window covers flags startPos..startPos+maFreq-1, and all of them must exist.
        if (startPos + maFreq > nSrcCount)
        {
            logger.debug("calculatePSY-srcArray not enough data");
            return ERROR_VALUE;
        }
        int upCount = 0;
        //計算升跌
        for (int i = startPos; i < startPos + maFreq; ++i)
        {
            if (srcArray.get(i) == true)//條件成立，則計數Up數量
            {
                ++upCount;
            }
        }

        // e.g. 3 up flags among 5 give 60.0.
        return ((double)upCount / (double)maFreq) * 100.0;
    }

    /**
     * 用來檢查這條線的參數有無改變
     * 改變才要做不全算的處理（時間比較短）
     * @param lineIndex
     * @return true if changed
     */
    protected boolean isLineChanged(int lineIndex)
    {
        // Without a previous parameter copy every line counts as changed.
        if( null == mLastParam )
        {
            return true;
        }

        // 檢查相關參數是否被改變
        TAParam_Psy param = (TAParam_Psy) mParam;
        TAParam_Psy lastParam = (TAParam_Psy) mLastParam;

        // 檢查day是否相同
        return param.mDays[lineIndex] != lastParam.mDays[lineIndex];
    }

    @Override
    public void clear3()
    {
        super.clear3();
        // 升降率的陣列要另外clear，沒有放在運算的linemap中
        mPriceUpDownArray.clear();
    }
}
