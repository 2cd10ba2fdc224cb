/*
 * Computes the Positive Volume Index as a single line in mLineMap, with index 0 holding the newest
 * bar and the oldest bar fixed at 1.0. Each value is derived from the one for the next older bar,
 * so both the full build and the realtime update walk indexes from high to low after padding the
 * line with zeros. markConvertReady rebuilds everything on the first run, when realtime data
 * becomes stored or when new history arrives, and otherwise recomputes only the reported realtime
 * range.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 價量指標算法(PVI)
 *  cf. Positive Volume Index
 *
 * 最舊的一筆設為1。
 * 之後每一筆若成交量大於前一筆，則PVI = 前一筆PVI + (當筆收盤價 - 前一筆收盤價) / 前一筆收盤價，
 * 否則沿用前一筆的PVI。
 */

public class PviData extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(PviData.class);

    public int INDEX_PVI = 0;


    @Override
    public boolean markConvertReady()
    {
        boolean bhasData = isInputValid();
        if (!bhasData)
        {
            return false;
        }
        super.markConvertReady();

        if ( 0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount  ||  //初次轉換
             ( !mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB() )) //RTInfoExistInDB 從 false 變為 true
        {
            finishConvert();
            return true;
        }

        int newHistItems = mKLineInfo.getHistItems().size();
        // New history changes the oldest values and every newer value depends on them, so a full
        // rebuild is used instead of appending.
        if( newHistItems > mLastConvertHistItemCount )
        {
            finishConvert();
            return true;
        }

        // RTInfo尚未存入DB時，補算即時資料
        if( !mLastConvertRTExistInDB )
        {
            int rtupdateStart = mKLineInfo.getRTUpdateStart();
            int rtupdateEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != rtupdateStart && -1 != rtupdateEnd)
            {
                calculateRealtimePvi();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;

        return true;
    }

    /**
     *整個計算過程，先清空 所有 mLineMap 資料後，再從0開始計算
     */
    private void finishConvert()
    {
        calculateAllPvi();
        // 紀錄轉換完成的數量
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        // 如果有存入 DB，紀錄要記成0
        boolean bRTInfoExistInDB = mKLineInfo.isRTInfoExistInDB();
        if( true == bRTInfoExistInDB )    // 跟內存沒有連續性了，所以歸0。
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
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1 ;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }


    /**
     * 計算全部
     * @return
     */
    private boolean calculateAllPvi()
    {
        int nKItemCount = mKLineInfo.getObjectCount();

        // 要先clear，不然有可能會有重算的資料疊加上來
        clearLines();

        // 補0
        prependZeros(nKItemCount);

        // 計算每天的pvi
        for (int i = nKItemCount - 1; i >= 0; --i)
        {
            calculatePviAt(i);
        }
        return true;
    }

    /**
     * 計算即時的資料
     * @return
     */
    private boolean calculateRealtimePvi()
    {
        int nUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        int nUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if (-1 == nUpdateIndex_Start || -1 == nUpdateIndex_End)
        {
            return true;
        }


        // 需要補算的數量
        // Update信息包含著已經存入DB的分時資料，所以需要考慮在內
        int fillCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;

        // 先把不用算但要補0的部分補0
        prependZeros(fillCount);
        // 計算即時pvi
        for (int i = nUpdateIndex_End; i >= nUpdateIndex_Start; --i)
        {
            calculatePviAt(i);
        }
        return true;
    }

    private void clearLines()
    {
        int nLineCount = mLineMap.size();
        ArrayList<Double> workSet = null;
        for (int i = 0; i < nLineCount; ++i)
        {
            workSet = mLineMap.get(i);
            workSet.clear();
        }
    }

    /**
     * 計算index位置的PVI，並塞回PVI線中
     * @param index
     * @return false if index is out of range
     */
    private boolean calculatePviAt(int index)
    {
        ArrayList<Object> arrKItems = mKLineInfo.getObjects();
        int nKItemCount = arrKItems.size();

        // The index must lie within the K-line items; otherwise nothing is written and false is
        // returned.
        if ( index < 0 || !(nKItemCount > index) )
        {
            logger.debug("calculatePVI : error index.");
            return false;
        }

        //量趨根據昨天與今天成交量比較，決定價量趨勢
        ArrayList<Double> workSet = mLineMap.get(INDEX_PVI);

        // 最初一天PVI為1
        if( (nKItemCount - 1) == index )
        {
            workSet.remove( index );
            workSet.add( index, 1.0 );   // Pvi item預設初值
            return true;
        }
        // 其他只要看今天和昨天就可以了
        KLineItem prevItem = (KLineItem) arrKItems.get(index + 1);
        double sClose = prevItem.mClose;
        double sVolToday = prevItem.mVolume;
        double sPviYesterday = workSet.get(index + 1);   //PVI根據昨日的Value
        KLineItem curItem = (KLineItem) arrKItems.get(index);
        double sCloseT = curItem.mClose;
        double sVolT = curItem.mVolume;
        // 當日 交易量 > 昨日交易量
        if ( sVolT > sVolToday && 0 != sClose )
        {

            sPviYesterday = sPviYesterday + ((sCloseT - sClose) / sClose);
        }

        workSet.remove( index );
        workSet.add( index, sPviYesterday );

        return true;
    }

    /**
     * 在PVI線的開頭補count個0
     * @param count 要補的個數
     */
    private void prependZeros(int count)
    {
        // Zero or negative counts add nothing.
        if( count <= 0 )
        {
            return;
        }
        // Pvi從後面往前面算，所以往前方加0就好了
        ArrayList<Double> workSet = mLineMap.get(INDEX_PVI);

        Double emptyValue = 0.0;
        for (int i = 0; i < count; i++)
        {
            workSet.add( 0, emptyValue );
        }
    }
}
