/*
 * Computes the on-balance volume line for the chart's candles, where each point is derived from
 * the neighbour at index+1 and the last index is the starting point. setConvertReady chooses
 * between a full recalculation and an incremental pass over the real-time update range, using
 * counts and a stored flag kept from the previous conversion, and then publishes update ranges.
 * padFront keeps the line as long as the candle list, so values can be written in place.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On-Balance Volume (OBV)
 * 累積量轉換器
 */
public class ObvConverter extends ReconvertBaseConverter
{
    private static final Logger logger = LoggerFactory.getLogger(ObvConverter.class);
    public int INDEX_OBV = 0;

    @Override
    public boolean setConvertReady()
    {
        if(false == isReady())
            return false;

        super.setConvertReady();

        // A full recalculation runs when nothing has been converted yet, or when the live quote
        // has just become part of stored history.
        if( ((0 == mLastConvertRTItemCount) && (0 == mLastConvertHistItemCount)) ||
                // 之前沒有 rt info 資料，現在有，需要全部重新計算
                ((false == mLastConvertRTExistInDB) && (true == mKLineInfo.isRTInfoExistInDB())) )
        {
            // do a full convert instead of an incremental.
            fullRecalculate();
            return true;
        }

        // 若有歷史資料增加時，採用全算
        if((mKLineInfo.getHistItems().size()) > mLastConvertHistItemCount)
        {
            // do a full convert instead of an incremental.
            fullRecalculate();
            return true;
        }

        // 之前沒有 rt info 時，只計算 RT 更新區間
        if(false == mLastConvertRTExistInDB)
        {
            int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
            int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
            if((-1 != nRTUpdateStart) && (-1 != nRTUpdateEnd))
            {
                // 根據這次新增內容，更新 mLastConvertRTItemCount
                calculateIncremental();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

            }
        }

        mLastParam = mParam.copy();
        // 設定更新區間
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        //  設定有新資料增加
        mbIsConvertReady = true;
        return true;
    }

    /**
     * 全部重算
     */
    private void fullRecalculate()
    {
        calculateFull();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTInfoExistInDB = mKLineInfo.isRTInfoExistInDB();
        // A stored quote leaves no real-time items to remember, so the count is kept at 0.
        if(true == bRTInfoExistInDB)
            mLastConvertRTItemCount = 0;
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTInfoExistInDB;
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    private boolean calculateFull()
    {
        int nObjectsCount = mKLineInfo.getObjectCount();
        // 全部重新計算
        clearLines();
        // 開頭幾個空點
        padFront(nObjectsCount);

        // Runs from the last index down to 0 because each point reads the value at index+1. The
        // line is first padded with zeros to the candle count, so each write replaces an existing
        // entry.
        for(int i=(nObjectsCount-1); i>=0; i--)
        {
            calculateObvAt(i);
        }

        return true;
    }

    private boolean calculateIncremental()
    {
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();

        if((-1 == nRTUpdateStart) || (-1 == nRTUpdateEnd))
            return true;

        // 新增幾個空點
        padFront(mKLineInfo.getRTItemCount() - mLastConvertRTItemCount);
        // fewer real-time points than last time: as many are taken off the front
        ArrayList obvLine = mLineMap.get(INDEX_OBV);
        for(int i = mKLineInfo.getRTItemCount(); i < mLastConvertRTItemCount && !obvLine.isEmpty(); i++)
            obvLine.remove(0);
        // 增量計算，由右到左
        for(int i=nRTUpdateEnd; i>=nRTUpdateStart; i--)
        {
            calculateObvAt(i);
        }

        return true;
    }

    private void clearLines()
    {
        ArrayList list = null;
        int nLineCount = mLineMap.size();
        for(int i=0; i<nLineCount; i++)
        {
            list = mLineMap.get(i);
            list.clear();
        }
    }

    /**
     * 計算單一資料位置的 OBV 值
     *
     */
    private boolean calculateObvAt(int nIndex)
    {
        ArrayList objects = mKLineInfo.getObjects();
        int nObjectsCount = objects.size();

        if((0 <= nIndex) && (nObjectsCount > nIndex))
        {
            ArrayList obvLine = mLineMap.get(INDEX_OBV);
            Double dValue;
            // The last candle starts the line at 0.
            if(nObjectsCount-1 == nIndex)
            {
                dValue = 0.0;
                obvLine.remove(nIndex);
                obvLine.add(nIndex, dValue);    // initial
            }
            else
            {
                double dPreviousClose = ((KLineItem)objects.get(nIndex+1)).mClose;
                double dOBV = (Double)obvLine.get(nIndex+1);
                double dClose = ((KLineItem)objects.get(nIndex)).mClose;
                double dVolume = ((KLineItem)objects.get(nIndex)).mVolume;
                // A rising close adds the day's volume, a falling close subtracts it, and an equal
                // close keeps it: OBV 1000, close 10 after 9, volume 200 gives 1200.
                if(dClose > dPreviousClose)
                    dOBV += dVolume;
                else if(dClose < dPreviousClose)
                    dOBV -= dVolume;

                // Written by remove then insert, so an entry must already exist at this index.
                obvLine.remove(nIndex);
                obvLine.add(nIndex, dOBV);
            }

            return true;
        }
        else
        {
            logger.debug("calculateOBV : error index.");
            return false;
        }
    }

    //開頭加上幾個空資料點
    private void padFront(int nPointCount)
    {
        // Zero or negative counts add nothing.
        if(nPointCount <= 0)
            return;

        ArrayList obvLine = mLineMap.get(INDEX_OBV);
        Double dEmpty = 0.0;

        for(int i=0; i<nPointCount; i++)
        {
            obvLine.add(0, dEmpty);
        }
    }
}
