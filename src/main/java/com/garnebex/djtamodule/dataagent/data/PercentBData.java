/*
 * Computes the Bollinger %B line and its moving average on top of the band lines built by the
 * superclass, with index 0 holding the newest bar. A full conversion in calcExtra rebuilds both
 * lines from the middle band, the first upper band and the first lower band, and appendHist simply
 * reruns fullConvert. updateRealtimeExtra instead pads the front of both lines for newly inserted
 * realtime bars and recomputes only the reported realtime range. calculateMovingAverage fills the
 * average line from older to newer indexes, so each value can be derived from the one just
 * computed at index+1.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_PercentB;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PercentBData extends BBandCalc
{

    private static final Logger logger = LoggerFactory.getLogger(PercentBData.class);

    // 計算結果
    protected int INDEX_PERCENTB = 0;
    protected int INDEX_PERCENTBMA = 1;

    /**
     * When true, the moving-average pass in calcExtra covers maFreq-1 fewer slots.
     */
    private boolean mbShowSMA_ShowAfterPercentB = false;


    @Override
    protected boolean calcBBand()
    {
        return super.calcBBand();
    }

    @Override
    protected void fullConvert()
    {
        super.fullConvert();
    }

    @Override
    public boolean markConvertReady()
    {
        return super.markConvertReady();

    }

    @Override
    protected boolean calcExtra()
    {
        TAParam_PercentB param = (TAParam_PercentB) mParam;
        // 開始計算%B

        // 從5個band Line中抓出來，計算%B
        ArrayList<Double> arrMA = mBBand_Info_Map.get(INDEX_MA);
        ArrayList<Double> arrUpper1 = mBBand_Info_Map.get(INDEX_UB1);
        ArrayList<Double> arrLower1 = mBBand_Info_Map.get(INDEX_LB1);

        // 要知道收盤價格
        ArrayList<KLineItem> arrKItems = (ArrayList<KLineItem>) mKLineInfo.getObjects();
        ArrayList<Double> arrClose = extractCloses(arrKItems);

        // 中線的個數
        int size = arrMA.size();
        ArrayList<Double> arrPercentB = mLineMap.get(INDEX_PERCENTB);

        arrPercentB.clear();
        // The line is padded with size zero entries first, so each remove/add pair below replaces
        // a slot in place instead of shifting later values.
        prependLineZeros(INDEX_PERCENTB, size);
        for( int i = 0 ; i < size && i < arrClose.size() ; i ++ )
        {
            // %B = (目前的收盤價 - 下軌)／(上軌 - 下軌)
            double ub1 = arrUpper1.get(i);
            double lb1 = arrLower1.get(i);
            double close = arrClose.get(i);
            double pB = 0;
            // A flat band (upper equals lower) would divide by zero, so %B stays 0 there. Example:
            // close 105, lower 100 and upper 110 give 100*5/10 = 50; a close above the upper band
            // gives more than 100.
            if (ub1 - lb1 != 0)
            {
                pB = 100 * (close - lb1) / (ub1 - lb1);
            }
            arrPercentB.remove(i);
            arrPercentB.add(i, pB);
        }

        // 計算%B的ma
        // 從%B的ma可以看出哪些要補0，要塞入數組
        ArrayList<Double> arrPercentBMA = mLineMap.get(INDEX_PERCENTBMA);
        arrPercentBMA.clear();
        // 設定這裡是為了只算maFreq以後的部份
        if( mbShowSMA_ShowAfterPercentB )
        {
            // Example: 100 slots with maFreq 5 leave 96, the number of slots that have a full
            // window.
            size -= param.m_maFreq - 1;   // 扣掉補0的
        }
        prependLineZeros(INDEX_PERCENTBMA, size);

        calculateMovingAverage(arrPercentB, arrPercentBMA, param.m_maFreq, 0, size-1);

        return true;
    }

    @Override
    protected boolean appendBand()
    {
        return true;
    }

    @Override
    protected boolean appendExtra()
    {
        return true;
    }

    /**
     * 有新的歷史資料時，重新全部計算
     * @param matchCount
     * @return true if success.
     */
    @Override
    protected boolean appendHist(int matchCount)
    {

        fullConvert();

        return true;
    }

    /**
     * 更新用realtime方式填入結果
     * @return true if success.
     */
    @Override
    protected boolean updateRealtime()
    {

        super.updateRealtime();

        return true;
    }

    @Override
    protected boolean updateRealtimeBand()
    {
        super.updateRealtimeBand();

        return true;
    }

    @Override
    protected boolean updateRealtimeExtra()
    {
        // A value of -1 in either bound means there is no realtime range to recompute, which
        // counts as success.
        int nUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        int nUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if( -1 == nUpdateIndex_Start || -1 == nUpdateIndex_End )
        {
            return true;
        }

        TAParam_PercentB param = (TAParam_PercentB) mParam;
        mKLineInfo.getObjectCount();
        // 需要補算的數量
        // Update信息包含著已經存入DB的分時資料，所以需要考慮在內
        int fillCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;

        // 要知道收盤價格
        ArrayList<KLineItem> arrKItems = (ArrayList<KLineItem>) mKLineInfo.getObjects();
        ArrayList<Double> arrClose = extractCloses(arrKItems);
        // 開始計算%B

        // 從5個band Line中抓出來，計算%B
        ArrayList<Double> arrMA = mBBand_Info_Map.get(INDEX_MA);
        ArrayList<Double> arrUpper1 = mBBand_Info_Map.get(INDEX_UB1);
        ArrayList<Double> arrLower1 = mBBand_Info_Map.get(INDEX_LB1);
        // 算%B
        ArrayList<Double> arrPercentB = mLineMap.get(INDEX_PERCENTB);
        // 算%B的ma
        ArrayList<Double> arrPercentBMA = mLineMap.get(INDEX_PERCENTBMA);

        // 要算到最後一個資料就要有效數量的資料才能算，所以這裡要減掉一些
        int nEffectiveCount = arrMA.size() - param.m_period + 1;

        // 先把不用算但要補0的部分補0
        prependLineZeros(INDEX_PERCENTB, fillCount);

        // 計算即時%B
        int end = nUpdateIndex_End + 1; // 由於是算now-1的所以要加回來
        // The range end is taken one past the realtime end and clamped to the last effective
        // index.
        if( end >= nEffectiveCount )
        {
            end = nEffectiveCount - 1;
        }
        for( int i = nUpdateIndex_Start ; i <= end ; i ++ )
        {
            // %B = (目前的收盤價 - 下軌)／(上軌 - 下軌)
            double ub1 = arrUpper1.get(i);
            double lb1 = arrLower1.get(i);
            double close = arrClose.get(i);
            double pB = 0;
            if (ub1 - lb1 != 0)
            {
                pB = 100 * (close - lb1) / (ub1 - lb1);
            }
            arrPercentB.remove(i);
            arrPercentB.add(i, pB);
        }

        // %B的ma也要補0
        prependLineZeros(INDEX_PERCENTBMA, fillCount);

        // 算平均
        calculateMovingAverage(arrPercentB, arrPercentBMA, param.m_maFreq, nUpdateIndex_Start, end);

        return true;
    }

    @Override
    protected void clearBandLists()
    {
        super.clearBandLists();

        if( null != mLineMap )  //有可能類別還沒初始化前就呼叫。
        {
            int nLineCount = mLineMap.size();
            ArrayList<Double> workSet = null;
            for (int i = 0; i < nLineCount; ++i)
            {
                workSet = mLineMap.get(i);
                workSet.clear();
            }
        }
    }

    /**
     * 由結束點往起始點計算週期天數的MA，並塞到對應的陣列中
     * 用特殊邏輯來提高效能
     * @param arrMA 原始陣列，為輸入方式
     * @param arrDestMA 結果陣列
     * @param freq 要算幾天
     * @param startIndex 起始Index
     * @param endIndex 結束Index
     * @return
     */
    protected boolean calculateMovingAverage(ArrayList<Double> arrMA, ArrayList<Double> arrDestMA, int freq, int startIndex, int endIndex)
    {
        //假設日期由最近日到最久日
        int nLast = arrMA.size() - 1;

        // The source is ordered newest first, so the window for index i covers i..i+freq-1 toward
        // older data; the loop runs from nEnd down to nBegin so the average at i+1 already exists
        // when i needs it.
        int nBegin = startIndex;
        int nEnd = endIndex;

        Double prevMA = 0.0;

        // 做邊界Check，如果開始大於結束就表示不需要算了
        if( nEnd > nLast )
        {
            nEnd = nLast;
        }
        // After the end is clamped to the source, an empty range returns true without writing
        // anything.
        if( nBegin > nEnd )
        {
            return true;
        }

        ERROR_VALUE.doubleValue();

        int nIndex = nEnd;
        for( ; nIndex >= nBegin ; )
        {
            // Example: 10 values with freq 3 give nLast 9 and nBack 6; indexes 7 to 9 use
            // averageAt over what remains, index 6 is averaged directly, and indexes 0 to 5 roll
            // from the average one bar older.
            int nBack = nLast - freq;

            // 資料不夠算一整個週期，就只算剩下的平均
            if( nIndex > nBack )
            {
                // Near the oldest end fewer than freq values may remain, yet averageAt still
                // divides by freq.
                prevMA = averageAt( freq , arrMA,  nIndex) ;
                // 結果塞回去預留的位置
                arrDestMA.remove(nIndex);
                arrDestMA.add(nIndex, prevMA);
            }
            // 數據已滿足可計算ma狀態, 當前位置的strMa資料需參考比他還舊一個bar的ma結果
            else
            {
                if( nBack == nIndex )   // 特殊情形，表示沒有前一個ma值，只能直接算
                {
                    prevMA = calculateAverage(freq, arrMA, nIndex).doubleValue();
                    arrDestMA.remove(nIndex);
                    arrDestMA.add(nIndex, prevMA);

                }
                else
                {
                    // Rolling update: the window at nIndex+1 spans nIndex+1..nIndex+freq, so the
                    // value at nIndex+freq leaves and the value at nIndex enters; if the
                    // destination has no entry at nIndex+1, that average is computed directly
                    // instead.
                    int nFrom = nIndex + 1;
                    // 前一個ma值，若結果陣列還沒有就直接算
                    Double prevDestMA = Double.valueOf(nFrom >= arrDestMA.size()
                            ? calculateAverage(freq, arrMA, nIndex).doubleValue()
                            : arrDestMA.get(nFrom).doubleValue());
                    prevMA = updateAverage(freq, prevDestMA, arrMA.get( nIndex + freq ), arrMA.get(nIndex));
                    arrDestMA.remove(nIndex);
                    arrDestMA.add(nIndex, prevMA );
                }
            }
            // Index要減一，因為最新資料在0
            --nIndex;
        }
        return true;
    }


    /**
     * 用來算特定天數的平均值
     * @param maFreq 要算幾天的平均
     * @param srcArray 原始數據
     * @param startPos 在srcArray中的起始位置
     * @return 平均值
     */
    public Double averageAt( int maFreq, ArrayList<Double> srcArray, int startPos)
    {
        // A null or empty source yields ERROR_VALUE instead of an average.
        if(  srcArray == null || srcArray.size() == 0)
        {
            logger.debug("calculateSpecialAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nSrcCount = srcArray.size();
        int nI = startPos;
        int nCount = 0;
        Double sValue = 0.0;
        // Sums at most maFreq values starting at startPos and stops at the end of the array, but
        // the divisor is always maFreq; e.g. maFreq 5 with only 40 and 60 left gives 20.
        for (; nI < nSrcCount && nCount < maFreq; ++nI, ++nCount)  //取得近N日之值
        {
            sValue += srcArray.get( nI );
        }
        Double sAvg = sValue / maFreq;

        return sAvg;
    }

}
