/*
 * Turns per-day institutional figures into two chart lines, net buy minus sell and a total line,
 * and answers value lookups for them. fullConvert2 rebuilds both lines and a running sum of the
 * totals. addEmptyFirstItems pads all three lists at the front so their indexes stay aligned.
 * getValue reads these lists; outside TW_TSE it picks the running sum for the total line, and on
 * TW_TSE it scales every value.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;

/**
 * 三大法人買賣超線轉換器，有兩條線：買賣超與總買賣超（非台灣市場時取累加值），
 * 所以覆寫轉換演算法和取值方式。
 */
public class NetBuySellLineConverter extends TADataIndicatorConverter
{
    private static final Logger logger = LoggerFactory.getLogger(NetBuySellLineConverter.class);

    protected int INDEX_NETBUYSELL = 0;                         // 買賣超作為第一條線
    protected int INDEX_GRANDTOTAL = 1;                         // 非台灣市場，累加買賣超作為第二條線
    protected int SOURCE_INDEX_BUY = 0;
    protected int SOURCE_INDEX_SELL = 1;
    protected int SOURCE_INDEX_GRANDTOTAL = 2;

    private ArrayList<Double> mNonTSEAccumulate = new ArrayList<Double>();

    @Override
    protected boolean fullConvert2()
    {
        // 檢查是否有提供正確的線數量
        if(mParam.getLineCount() > mLineMap.size())
        {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        // No source items leaves the converter not ready, but this is still reported as success.
        if(0 == mTAItems.size())
        {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList arrayNetBuySell = mLineMap.get(INDEX_NETBUYSELL);
        ArrayList arrayGrandTotal = mLineMap.get(INDEX_GRANDTOTAL);   // 總買賣超

        if((null == arrayNetBuySell) || (null == arrayGrandTotal))
        {
            logger.debug("fullConvert:arrayNetBuySell or arrayGrandTotal is invalid");
            return false;
        }

        arrayNetBuySell.clear();
        arrayGrandTotal.clear();
        mNonTSEAccumulate.clear();
        int nCount = mTAItems.size();
        Double dAccumulated = 0.0;
        // Walking from the last item to index 0 and inserting at the front keeps outputs in source
        // order, while the sum grows from the last index. Totals 3, 2, 5 at indexes 0 to 2 give
        // sums 10, 7, 5.
        for(int i=(nCount-1); i>=0; i--)
        {
            Double dBuy = mTAItems.get(i).values.get(SOURCE_INDEX_BUY).doubleValue();
            Double dSell = mTAItems.get(i).values.get(SOURCE_INDEX_SELL).doubleValue();
            arrayNetBuySell.add(0, dBuy - dSell);
            Double dTotal = mTAItems.get(i).values.get(SOURCE_INDEX_GRANDTOTAL).doubleValue();
            arrayGrandTotal.add(0, dTotal);
            dAccumulated += dTotal;
            mNonTSEAccumulate.add(0, dAccumulated);
        }

        mbIsConvertReady = true;
        return true;
    }

    // 開頭有好多筆空資料要插入
    @Override
    protected boolean addEmptyFirstItems(int emptyFirstItems)
    {
        if(0 == emptyFirstItems)
            return true;

        ArrayList arrayNetBuySell = mLineMap.get(INDEX_NETBUYSELL);
        ArrayList arrayGrandTotal = mLineMap.get(INDEX_GRANDTOTAL);   // 總買賣超
        if((null == arrayNetBuySell) || (null == arrayGrandTotal))
        {
            logger.debug("addEmptyFirstItem:arrayNetBuySell or arrayGrandTotal is invalid");
            return false;
        }

        // All three lists get the same number of invalid markers, so one index means the same day
        // in each.
        Double dEmpty = DataConstants.INVALID_VALUE;
        for(int i=0; i<emptyFirstItems; i++)
        {
            arrayNetBuySell.add(0, dEmpty);
            arrayGrandTotal.add(0, dEmpty);
            mNonTSEAccumulate.add(0, dEmpty);
        }
        return true;
    }

    @Override
    public double getValue(int nindex, int nIndexLine)
    {
        if(null == mLineMap)
            return ERROR_VALUE;

        if((nIndexLine < 0) || (nIndexLine >= mParam.getLineCount()))
            return ERROR_VALUE;

        ArrayList arrayLine = mLineMap.get(nIndexLine);

        if((nindex < 0) || (nindex >= arrayLine.size()))
        {
            return ERROR_VALUE;
        }

        double dValue;
        // For the total line, TW_TSE uses the stored daily total; other markets read the running
        // sum, whose size is checked separately.
        if(INDEX_GRANDTOTAL == nIndexLine)
        {
            if(MarketType.TW_TSE == mST)
                dValue = (double)arrayLine.get(nindex);
            else    // 累加
            {
                if((nindex < 0) || (nindex >= mNonTSEAccumulate.size()))
                    return ERROR_VALUE;
                dValue = (double)mNonTSEAccumulate.get(nindex);
            }
        }
        else
        {
            dValue = (double) arrayLine.get(nindex);
        }

        if(ERROR_VALUE.doubleValue() == dValue)
            return ERROR_VALUE;

        // 台灣市場法人買賣超專用
        if(MarketType.TW_TSE == mST)
            dValue *= 100000000;    // 億元

        return dValue;
    }
}
