/*
 * Builds the Alligator indicator lines from K-line data. Each item's median price, (high+low)/2,
 * feeds a smoothed moving average (SMMA) for each line, and each drawn line reads that series a
 * fixed number of positions further on. markConvertReady rebuilds everything on the first
 * conversion, when real-time data has moved into the database, or when history items were added;
 * otherwise it patches only the real-time update range. The median prices and each line's SMMA
 * series stay index-aligned with the K-line objects, so new real-time items are first inserted as
 * zero placeholders at the front and then overwritten in place. The SMMA recursion runs from the
 * last index toward index 0.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Aligator;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlligatorConverter extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(AlligatorConverter.class);

    /**
     * Median price per K-line item. It is kept index-aligned with mKLineInfo.getObjects() so
     * that the real-time path can overwrite entries in place.
     */
    protected ArrayList<Double> mMedianPrices = new ArrayList<>();

    /**
     * Full SMMA series per line, keyed by the Integer line index and created lazily by
     * initAlligatorMap; when computed, each list has one entry per median price, and the drawn
     * line in mLineMap is derived from it.
     */
    protected HashMap mAlligator_Info_Map = null;

    protected int SMOOTHING_INDEX_JAW  = 0;
    protected int SMOOTHING_INDEX_TEETH= 1;
    protected int SMOOTHING_INDEX_LIP  = 2;

    protected int FREQ_JAW             = 13;
    protected int FREQ_TEETH           = 8;
    protected int FREQ_LIP             = 5;

    protected int GETDAYS_JAW          = 8;
    protected int GETDAYS_TEETH        = 5;
    protected int GETDAYS_LIP          = 3;

    protected int[] SMOOTHING_ARRAY    = {0, 1, 2};
    /**
     * Periods and offsets are looked up by line index 0, 1, 2, in the same order as the scalar
     * fields above, so the parameter's line count must not exceed the array length.
     */
    protected int[] FREQ_ARRAY         = {13, 8, 5};
    /**
     * Number of positions a drawn line is read past its SMMA series: drawn entry k is SMMA entry
     * k+getDays.
     */
    protected int[] GETDAYS_ARRAY      = {8, 5, 3};

    /**
     * Returns false only for invalid input; a failed calculation inside a full or partial
     * conversion still returns true and marks the converter ready.
     */
    @Override
    public boolean markConvertReady()
    {
        // Without valid input nothing is recomputed and the ready flag is left as it was.
        if ( !isInputValid() )
            return false;
        
        // Created only once; clear3 drops the map, so a later call rebuilds it with the current
        // line count.
        initAlligatorMap();
        super.markConvertReady();
        // && binds tighter than ||, so a full rebuild happens either on the first conversion (both
        // counts zero) or when real-time data has moved into the database since the last
        // conversion.
        if ( 0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount ||
                (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) )
        {
            // full update
            fullConvert();
            return true;
        }

        int nHistItemCount = mKLineInfo.getHistItems().size();
        // Any growth in history items rebuilds every series rather than patching, since the
        // partial path only handles the real-time update range.
        if ( nHistItemCount > mLastConvertHistItemCount )
        {
            fullConvert();
            return true;
        }

        // Real-time items are patched only if they were not taken from the database at the last
        // conversion; -1 in either bound means there is no pending update range.
        if ( !mLastConvertRTExistInDB )
        {
            int nRTStart = mKLineInfo.getRTUpdateStart();
            int nRTEnd = mKLineInfo.getRTUpdateEnd();
            if ( -1 != nRTStart && -1 != nRTEnd )
            {
                convertRTItemsPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // Records the parameters and the update ranges reported by the K-line info, so later calls
        // compare against what this pass converted.
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        mbIsConvertReady = true;
        return true;
    }

    /**
     * Recomputes all lines, then stores the counts, the database flag and the parameters as the
     * baseline for later incremental calls; the whole object range is reported as updated and no
     * real-time range.
     */
    private void fullConvert()
    {
        calcFullLines();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bLastConvertRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        if ( true == bLastConvertRTExistInDB )
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bLastConvertRTExistInDB;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size()-1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Rebuilds the median prices, each line's SMMA series and each drawn line from scratch. A line
     * whose period exceeds the item count is skipped before its lists are cleared, so it keeps its
     * previous SMMA series and drawn line; a line with enough items for its period but not for
     * period plus offset ends with an empty drawn line.
     */
    private boolean calcFullLines()
    {
        TAParam_Aligator theParam = ( TAParam_Aligator )mParam;
        int nItemCount = mKLineInfo.getItemCount();
        // Cleared first because prepareMPArray appends and the list must start at index 0 to match
        // the K-line objects; with zero items the range 0..-1 is rejected and the method returns
        // false.
        mMedianPrices.clear();
        if ( !prepareMPArray(0,nItemCount-1) )
            return false;

        ArrayList<Double> srcArray;
        int nLineCount = theParam.getLineCount();
        int line;
        for ( line = 0; line < nLineCount; line++ )
        {
            int nFreq = FREQ_ARRAY[line];
            if ( 0 > nFreq)
            {
                if ( AppDebug.isDebuggable() )
                    logger.debug("fullConvert, param error : nFreq = {}", nFreq );
                return false;
            }
            if ( nItemCount < nFreq )
                continue;
            ArrayList<Double> infoArray = ( ArrayList<Double> )mAlligator_Info_Map.get( line );
            infoArray.clear();

            srcArray = mMedianPrices;
            // Full-range SMMA over all median prices, so infoArray ends up the same length as
            // mMedianPrices.
            calcSmmaFull(srcArray,infoArray,nFreq,0,srcArray.size()-1);
            ArrayList<Double> lineArray = (ArrayList<Double>)mLineMap.get(line);
            lineArray.clear();
            int getDays = GETDAYS_ARRAY[line];
            int infoArrayCount = infoArray.size();
            // Example: 30 items, period 13 and offset 8 give startPos 9, so drawn entries 0..9 are
            // SMMA entries 8..17; the last period-1 SMMA entries, nearest the seed, are not drawn.
            int startPos = infoArray.size()-FREQ_ARRAY[line]-getDays;
            if ( infoArrayCount < nFreq+getDays )
                continue;
            // Walking pos downward while inserting at index 0 keeps the drawn line in index order:
            // lineArray[k] equals infoArray[k+getDays].
            for ( int pos = startPos; pos >= 0; pos-- )
            {
                int infoPos = pos+getDays;
                if ( infoPos >= 0 && infoPos < infoArrayCount )
                    lineArray.add(0,infoArray.get(infoPos));
            }
        }
        return true;
    }

    /**
     * Patches the arrays for the real-time update range instead of rebuilding them. Items added
     * since the last conversion are inserted as zeros at the front of the median prices, SMMA
     * series and drawn lines, then entries nRTStart through nRTEnd+1 are recomputed in place; if a
     * line's SMMA series differs in length from the median prices, everything is rebuilt through
     * calcFullLines and its result is returned.
     */
    private boolean convertRTItemsPart()
    {
        int nRTStart = mKLineInfo.getRTUpdateStart();
        int nRTEnd = mKLineInfo.getRTUpdateEnd();
        if ( -1 != nRTStart && -1 != nRTEnd )
        {
            TAParam_Aligator theParam = ( TAParam_Aligator )mParam;
            int nItemCount = mKLineInfo.getItemCount();
            // Number of real-time items added since the last conversion; zero or a negative value
            // inserts nothing.
            int nEmptyCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

            // Placeholders keep the existing median prices at the same index as their K-line
            // objects; prepareMPArrayRT then overwrites the update range.
            prependZeros( mMedianPrices, nEmptyCount );

            if ( !prepareMPArrayRT(nRTStart,nRTEnd) )
                return false;

            ArrayList<Double> srcArray;
            int nLineCount = theParam.getLineCount();
            int line;
            for ( line = 0; line < nLineCount; line++ )
            {
                int nFreq = FREQ_ARRAY[line];
                if ( 0 > nFreq)
                {
                    if ( AppDebug.isDebuggable() )
                        logger.debug("convertRTItemsPart, param error : nFreq = {}", nFreq );
                    return false;
                }
                if ( nItemCount < nFreq )
                    continue;
                ArrayList<Double> infoArray = ( ArrayList<Double> )mAlligator_Info_Map.get( line );
                prependZeros(infoArray,nEmptyCount);
                // A line skipped while the items were fewer than its period has no SMMA yet.
                if ( infoArray.size() != mMedianPrices.size() )
                    return calcFullLines();

                srcArray = mMedianPrices;
                // The end is nRTEnd+1, so the entry just past the update range is recomputed too,
                // seeded from the stored SMMA entry after it.
                calcSmmaRange(srcArray,infoArray,nFreq,nRTStart,nRTEnd+1);
                ArrayList<Double> lineArray = (ArrayList<Double>)mLineMap.get(line);
                prependZeros(lineArray,nEmptyCount);
                int getDays = GETDAYS_ARRAY[line];
                int infoArrayCount = infoArray.size();
                if ( infoArrayCount < nFreq+getDays )
                    continue;
                // Same mapping as the full build, lineArray[pos] = infoArray[pos+getDays], applied
                // only to positions that already exist in the drawn line; remove followed by add
                // at the same index replaces the entry.
                for ( int pos = nRTEnd+1; pos >= nRTStart; pos-- )
                {
                    int infoPos = pos+getDays;
                    int lineCount = lineArray.size();
                    if ( infoPos >= 0 && infoPos < infoArrayCount && pos < lineCount )
                    {
                        Double data = infoArray.get(infoPos);
                        lineArray.remove(pos);
                        lineArray.add(pos,data);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Inserts nCount zeros at index 0, shifting the existing entries toward the end; a zero or
     * negative count leaves the list unchanged.
     */
    private void prependZeros( ArrayList<Double> arrayList,
                               int nCount )
    {
        if ( 0 >= nCount )
            return;
        Double zero = 0.0d;
        for ( int pos = 0; pos < nCount; pos++ )
            arrayList.add(0, zero);
    }
    
    /**
     * Appends the median price of each K-line object from nStart to nEnd inclusive, e.g. high 11
     * and low 9 give 10. The range must lie inside getObjects(); otherwise nothing is appended and
     * false is returned. Callers clear mMedianPrices first so the indices match.
     */
    private boolean prepareMPArray( int nStart,
                                    int nEnd )
    {
        ArrayList<Object> klineArray = mKLineInfo.getObjects();
        int nArraySize = klineArray.size();
        if ( 0 > nStart || nArraySize <= nEnd || nStart > nEnd )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("prepareMPArray-param error, nStart = {}, nEnd = {}",nStart, nEnd );
            return false;
        }
        nEnd = (nEnd <= nArraySize-1)?nEnd:(nArraySize-1);
        int pos;
        KLineItem theItem;
        Double medianPrice;
        for ( pos = nStart; pos <= nEnd; pos++ )
        {
            theItem = (KLineItem)klineArray.get(pos);
            medianPrice = (theItem.mHigh+theItem.mLow)/2d;
            mMedianPrices.add( medianPrice );
        }
        return true;
    }

    /**
     * Same median calculation as prepareMPArray, but it overwrites entries at the same indices, so
     * mMedianPrices must already hold at least nEnd+1 entries.
     */
    private boolean prepareMPArrayRT( int nStart,
                                      int nEnd )
    {
        ArrayList<Object> klineArray = mKLineInfo.getObjects();
        int nArraySize = klineArray.size();
        if ( 0 > nStart || nArraySize <= nEnd || nStart > nEnd )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("prepareMPArray_RT-param error, nStart = {}, nEnd = {}",nStart, nEnd );
            return false;
        }
        nEnd = (nEnd <= nArraySize-1)?nEnd:(nArraySize-1);
        int pos;
        KLineItem theItem;
        Double medianPrice;
        for ( pos = nStart; pos <= nEnd; pos++ )
        {
            theItem = (KLineItem)klineArray.get(pos);
            medianPrice = (theItem.mHigh+theItem.mLow)/2d;
            mMedianPrices.remove(pos);
            mMedianPrices.add(pos,medianPrice);
        }
        return true;
    }

    /**
     * Computes the SMMA over source positions nStart..nValidEnd and inserts each result at the
     * front of infoArray, so the values end up in index order. The seed is the last source value,
     * and each earlier position i gets (previous*(n-1)+src[i])/n; e.g. with period 5, seed 10 and
     * a price of 12 give (10*4+12)/5 = 10.4.
     */
    protected boolean calcSmmaFull( ArrayList<Double> srcArray,
                                    ArrayList<Double> infoArray,
                                    int nFreq,
                                    int nStart,
                                    int nValidEnd )
    {
        int nArraySize = srcArray.size();
        // An end past the array is clamped, so an empty source returns before the seed is read.
        nValidEnd = ( nValidEnd <= (nArraySize-1) )?nValidEnd:(nArraySize-1);
        if ( nStart > nValidEnd )
            return true;

        // calculate SMMA for big enough total data, because SMMA is a loop function
        double SMMA = srcArray.get(nArraySize-1);
        for ( int i = nValidEnd; i >= nStart; i-- )
        {
            if ( nValidEnd == i )
            {
                infoArray.add(0,SMMA);
                continue;
            }

            double midPrice = srcArray.get(i);
            SMMA = (SMMA*(nFreq-1)+midPrice)/nFreq;
            infoArray.add(0,SMMA);
        }
        return true;
    }

    /**
     * Recomputes SMMA entries nStart..nValidEnd in an infoArray that is already index-aligned with
     * srcArray. The seed is the last source value when the range reaches the end, otherwise the
     * stored SMMA just after the range, so entries outside the range are reused unchanged.
     */
    protected boolean calcSmmaRange( ArrayList<Double> srcArray,
                                     ArrayList<Double> infoArray,
                                     int nFreq,
                                     int nStart,
                                     int nValidEnd )
    {
        int nArraySize = srcArray.size();
        nValidEnd = ( nValidEnd <= (nArraySize-1) )?nValidEnd:(nArraySize-1);
        if ( nStart > nValidEnd )
            return true;
        
        double SMMA;
        if ( nValidEnd == (nArraySize-1) )
            SMMA = srcArray.get(nArraySize-1);
        else
            SMMA = infoArray.get(nValidEnd+1);
        for ( int i = nValidEnd; i >= nStart; i-- )
        {
            // The last position holds the seed itself, as in calcSmmaFull.
            if ( i == (nArraySize-1) )
            {
                infoArray.remove(i);
                infoArray.add(i,SMMA);
                continue;
            }

            double midPrice = srcArray.get(i);
            SMMA = (SMMA*(nFreq-1)+midPrice)/nFreq;
            infoArray.remove(i);
            infoArray.add(i,SMMA);
        }
        return true;
    }

    /**
     * Creates one empty list per parameter line, keyed by Integer index; it does nothing while a
     * map already exists.
     */
    private void initAlligatorMap()
    {
        if ( null != mAlligator_Info_Map )
            return;
        mAlligator_Info_Map = new HashMap();
        int nLineCount = mParam.getLineCount();
        for ( int line = 0; line < nLineCount; line++ )
        {
            ArrayList<Double> alligatorInfo = new ArrayList();
            mAlligator_Info_Map.put( line, alligatorInfo );
        }
    }

    /**
     * Empties and discards the SMMA series so the next markConvertReady recreates the map, then
     * lets the base class clear its own state.
     */
    @Override
    public void clear3()
    {
        int nLineCount;
        if ( null != mAlligator_Info_Map )
        {
            // The key count is read before any removal, and keys are taken to be 0..size-1 as
            // initAlligatorMap creates them.
            nLineCount = mAlligator_Info_Map.size();
            for ( int x = 0; x < nLineCount; x++ )
            {
                ArrayList<Double> theLine = (ArrayList<Double>)mAlligator_Info_Map.get(x);
                theLine.clear();
            }
            for ( int y = 0; y < nLineCount; y++ )
                mAlligator_Info_Map.remove(y);
            mAlligator_Info_Map = null;
        }
        super.clear3();
    }
}
