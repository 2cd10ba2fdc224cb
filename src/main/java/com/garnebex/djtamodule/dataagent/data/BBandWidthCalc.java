/*
 * Extends the band calculation with two lines in mLineMap. The first is the band width as a
 * percentage of the average, (UB - LB) * 100 / MA per slot; the second is an exponential moving
 * average of that width over m_maFreq. New historical data triggers a complete rebuild instead of
 * an append. Realtime updates recompute only the reported range, after the base class has
 * prepended slots to the band lists. Clearing the band lists also clears every line list, so a
 * full rebuild starts both from empty.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BBandWidth;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BBandWidthCalc extends BBandCalc {


    private static final Logger logger = LoggerFactory.getLogger(BBandWidthCalc.class);

    /**
     * Keys into mLineMap: 0 is the width line and 1 is its EMA.
     */
    protected int INDEX_BBAMDWIDTH = 0;
    protected int INDEX_BBAMDWIDTH_EMA = 1;

    /**
     * When true, the EMA line stops m_maFreq-1 slots short of the end, so each EMA value can start
     * from a full window. It is false as initialized.
     */
    private boolean mbShowEMA_ShowAfterBBandWidth = false;


    public BBandWidthCalc()
    {
        super();
    }

    @Override
    public boolean markConvertReady()
    {
        return super.markConvertReady();
    }

    @Override
    protected void fullConvert()
    {
        super.fullConvert();
    }
    @Override
    protected boolean calcBBand()
    {
        return super.calcBBand();
    }

    @Override
    protected boolean calcExtra()
    {

        TAParam_BBandWidth taParam_BBandWidthSet = (TAParam_BBandWidth)mParam;
        ArrayList listMa = mBBand_Info_Map.get(INDEX_MA);
        ArrayList listUB = mBBand_Info_Map.get(INDEX_UB1);
        ArrayList listLB = mBBand_Info_Map.get(INDEX_LB1);
        ArrayList listBBAMDWIDTH = mLineMap.get(INDEX_BBAMDWIDTH);
        ArrayList listBBAMDWIDTH_EMA = mLineMap.get(INDEX_BBAMDWIDTH_EMA);
        int iSize = listMa.size();
        // The width list is cleared and refilled with iSize zeros so that each slot can then be
        // replaced by index.
        listBBAMDWIDTH.clear();
        prependLineZeros(INDEX_BBAMDWIDTH, iSize);

        //Calculate.
        //先求出同一範圍的的結果
        for(int iIndex=0; iIndex<iSize; iIndex++)
        {
            // For example, UB 12, LB 8 and MA 10 give (4*100)/10 = 40.
            double doubleDensity = (((Double)listUB.get(iIndex)-(Double)listLB.get(iIndex)) * 100) /
                    (Double)listMa.get(iIndex);
            listBBAMDWIDTH.remove(iIndex);
            listBBAMDWIDTH.add(iIndex, doubleDensity);
        }
        listBBAMDWIDTH_EMA.clear();

        // For example, 20 slots with m_maFreq 5 leave 16 EMA slots.
        if(mbShowEMA_ShowAfterBBandWidth==true)
            iSize = iSize - taParam_BBandWidthSet.m_maFreq + 1;//最近的值iSize要扣除計算所需要的因子.

        prependLineZeros(INDEX_BBAMDWIDTH_EMA, iSize);
        // With the flag off, the range ends at the last width slot, so calculateEma seeds there
        // and works toward index 0. An empty MA list gives the range 0..-1, and nothing is
        // computed.
        calculateEma(listBBAMDWIDTH, listBBAMDWIDTH_EMA, taParam_BBandWidthSet.m_maFreq, 0, iSize-1);

        return true;
    }

    @Override
    protected boolean appendHist(int iObjectCountAfterAddedHist)
    {
        // New history rebuilds both the bands and the lines, which is why appendBand and
        // appendExtra do nothing here.
        fullConvert();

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
        int iRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        int iRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if(-1!=iRTUpdateIndex_Start && -1!=iRTUpdateIndex_End)
        {
            TAParam_BBandWidth taParam_BBandWidthSet = (TAParam_BBandWidth)mParam;
            mKLineInfo.getObjectCount();

            // This runs before updateRealtime stores the new realtime count, so it matches the
            // number of slots updateRealtimeBand prepended to the band lists.
            int iRTCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;

            ArrayList listMa = mBBand_Info_Map.get(INDEX_MA);
            ArrayList listUB = mBBand_Info_Map.get(INDEX_UB1);
            ArrayList listLB = mBBand_Info_Map.get(INDEX_LB1);

            ArrayList listBBAMDWIDTH = mLineMap.get(INDEX_BBAMDWIDTH);
            ArrayList listBBAMDWIDTH_EMA = mLineMap.get(INDEX_BBAMDWIDTH_EMA);

            int iSize = listMa.size();

            // The width line grows at its head by the same count, so its indices match the band
            // lists again.
            prependLineZeros(INDEX_BBAMDWIDTH, iRTCount);

            // Like the band step, this recomputes one slot past the reported end, clamped to the
            // last slot.
            int iUpdateSlotEnd =  iRTUpdateIndex_End+1;
            if(iUpdateSlotEnd>=iSize)
                iUpdateSlotEnd = iSize-1;

            //Calculate.
            //先求出同一範圍的的結果
            for(int iIndex=iRTUpdateIndex_Start; iIndex<=iUpdateSlotEnd; iIndex++)
            {
                double doubleDensity = (((Double)listUB.get(iIndex)-(Double)listLB.get(iIndex)) * 100) /
                        (Double)listMa.get(iIndex);
                listBBAMDWIDTH.remove(iIndex);
                listBBAMDWIDTH.add(iIndex, doubleDensity);
            }

            prependLineZeros(INDEX_BBAMDWIDTH_EMA, iRTCount);
            // The EMA is recomputed only over the range, seeded from the existing EMA value just
            // above it.
            calculateEma(listBBAMDWIDTH, listBBAMDWIDTH_EMA, taParam_BBandWidthSet.m_maFreq, iRTUpdateIndex_Start, iUpdateSlotEnd);
        }
        return true;
    }


    @Override
    protected void clearBandLists()
    {
        super.clearBandLists();

        if(null!=mLineMap)
        {
            int iSize = mLineMap.size();
            for(int iIndex=0;iIndex<iSize;iIndex++)
            {
                ArrayList list = mLineMap.get(iIndex);
                list.clear();
            }
        }
    }

    /**
     * Fills listOutput from iUpdateIndex_End down to iUpdateIndex_Start with multiplier 2/(iN+1).
     * If the end is the last index, the source value itself is the seed and is stored there.
     * Otherwise the seed is the existing output at end+1, or the mean of iN source values from the
     * end when the output is too short. For example, iN=9 gives 0.2, so a previous value of 40 and
     * a source of 50 give 42. Each slot is replaced by remove and add, so the output must already
     * hold every index in the range.
     */
    protected boolean calculateEma(ArrayList<Double> srcArray, ArrayList<Double> listOutput, int iN, int iUpdateIndex_Start, int iUpdateIndex_End)
    {
        int iSrcArraySize = srcArray.size();
        int iLastIndex = iSrcArraySize-1;

        if(mbShowEMA_ShowAfterBBandWidth==true)
        {
            iLastIndex = iSrcArraySize-iN;//修正計算終點
            if(iUpdateIndex_End>iLastIndex)
                iUpdateIndex_End = iLastIndex;
        }


        // An empty or inverted range returns true with no change.
        if(iUpdateIndex_Start>iUpdateIndex_End)
        {
            return true;
        }

        double doublePrevValue;
        double doubleCurrentValue;

        if(iUpdateIndex_End==iLastIndex)
        {
            doublePrevValue=srcArray.get(iUpdateIndex_End);
        }
        else
        {
            int iNewEMA_Index = iUpdateIndex_End+1;
            if(iNewEMA_Index>=listOutput.size())
            {
                doublePrevValue = calculateAverage(iN, srcArray, iUpdateIndex_End);
            }
            else
                doublePrevValue = listOutput.get(iNewEMA_Index);
        }

        //Calculate RT
        Double doubleMultiplier = 2.0/(iN+1);
        // Descends because each EMA value depends on the value at index+1, which must be computed
        // first.
        for(int iIndex=iUpdateIndex_End; iIndex>=iUpdateIndex_Start;iIndex--)
        {
            if(iUpdateIndex_End==iIndex && iUpdateIndex_End==iLastIndex)
            {
                listOutput.remove(iIndex);
                listOutput.add(iIndex, doublePrevValue);
            }
            else
            {
                doubleCurrentValue = doublePrevValue + (doubleMultiplier*(srcArray.get(iIndex) - doublePrevValue));
                listOutput.remove(iIndex);
                listOutput.add(iIndex, doubleCurrentValue);
                doublePrevValue = doubleCurrentValue;
            }
        }
        return true;
    }


}
