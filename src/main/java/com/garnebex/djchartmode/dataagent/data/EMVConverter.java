/*
 * Maintains two lines in the line map: an EMV series built from pairs of adjacent items
 * (difference of high/low midpoints, scaled by FACTOR, times the bar range, divided by volume),
 * and a simple moving average of that series over mParam.mDay values. setConvertReady chooses
 * among a full rebuild (resetConvert, then convertAllEMV), an append when history grows
 * (convertHistPart) and a patch over the realtime update range (convertRealtimePart). The compute
 * helpers walk indexes from high to low and overwrite existing slots, so the lists are first
 * padded with zeros by appendZeros or prependZeros. After each pass the parameter copy and update
 * index ranges are recorded.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_EMV;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMVConverter extends ReconvertBaseConverter
{
	private final static Logger logger = LoggerFactory.getLogger(EMVConverter.class);
	/**
	 * Keys into mLineMap, which createLineMap fills with keys 0 to getLineCount()-1.
	 */
	protected int INDEX_EMV = 0;
	protected int INDEX_EMV_SMA = 1;
	/**
	 * Accepted range for mDay; a value outside it makes each convert step log and return false
	 * without touching either line.
	 */
	protected int LIMIT_DAY_MAX = 720;
	protected int LIMIT_DAY_MIN = 1;
    protected final int FACTOR = 10000;

	@Override
	public boolean setConvertReady()
	{
		if ( !isReady() )
			return false;

		// The base call zeroes both counters when history is empty or when realtime items first
		// appear, which sends control into the full rebuild just below.
		super.setConvertReady();

		if ( 0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
		{
			resetConvert();
			return true;
		}

		// Once realtime data is reported in the DB when it was not at the last convert, the whole
		// series is rebuilt instead of patched.
		if ( false == mLastConvertRTExistInDB )
		{
			if ( true == mKLineInfo.isRTInfoExistInDB() )
			{
				resetConvert();
				return true;
			}
		}

		int histItemCount = mKLineInfo.getHistItems().size();
		// Unlike the moving-average converter, history growth appends incrementally here. The
		// realtime step, the parameter copy and the update ranges follow it below.
		if ( histItemCount > mLastConvertHistItemCount )
		{
			convertHistPart();
			mLastConvertHistItemCount = histItemCount;
		}

		// The realtime patch runs only when the last convert saw realtime data outside the DB, and
		// a -1 on either end of the update range means there is nothing to patch.
		if ( !mLastConvertRTExistInDB )
		{
			int rtUpdateStart = mKLineInfo.getRTUpdateStart();
			int rtUpdateEnd = mKLineInfo.getRTUpdateEnd();
			if ( -1 != rtUpdateStart && -1 != rtUpdateEnd )
			{
				convertRealtimePart();
				mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
			}
		}

		// Recorded after all changes so callers read the ranges of this pass.
		mLastParam = mParam.copy();
		mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
		mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
		mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
		mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

		mbIsConvertReady = true;
		return true;
	}


	/**
	 * Rebuilds both lines and resets the bookkeeping: the realtime count is stored as 0 when
	 * realtime info is in the DB, the history range spans every object (0 to size-1), and -1 marks
	 * an empty realtime range.
	 */
	private void resetConvert()
	{
		convertAllEMV();
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

		boolean infoExist = mKLineInfo.isRTInfoExistInDB();
		if ( true == infoExist )
			mLastConvertRTItemCount = 0;

		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
		mbIsConvertReady = true;
		mLastConvertRTExistInDB = infoExist;
		mLastParam = mParam.copy();

		mHistUpdateIndex_Start = 0;
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
		mRTUpdateIndex_Start = -1;
		mRTUpdateIndex_End = -1;
	}

	/**
	 * Example with histCount 10 and mDay 3: the EMV list gets 9 zeros (one per adjacent pair),
	 * filled by computeEMV(0, 8); the SMA list gets 9-3+1 = 7 zeros, filled for indexes 0..6. If
	 * histCount is at most mDay, the lists are left as they were, not cleared.
	 */
	private boolean convertAllEMV()
	{
		TAParam_EMV mParam = (TAParam_EMV)this.mParam;
		int histCount = mKLineInfo.getObjectCount();

		int maFreq = mParam.mDay;
		if ( maFreq < LIMIT_DAY_MIN || maFreq > LIMIT_DAY_MAX )
		{
			logger.debug("fullConvert, param error : emvFreq = {}", maFreq);
			return false;
		}
		else if ( histCount <= maFreq )
		{
			return true;
		}

		ArrayList<Double> arrayEMV = (ArrayList<Double>)this.mLineMap.get(INDEX_EMV);
		arrayEMV.clear();
		// histCount-1 slots, because each EMV value needs item i and item i+1.
		appendZeros(INDEX_EMV, histCount-1);
		computeEMV(0, arrayEMV.size()-1);

		ArrayList<Double> arrayEMVMA = (ArrayList<Double>)this.mLineMap.get(INDEX_EMV_SMA);
		arrayEMVMA.clear();
		// Number of full mDay windows over the EMV values, i.e. EMV count minus mDay plus one.
		int remHistCount = (histCount - 1) - maFreq + 1;
		appendZeros(INDEX_EMV_SMA, remHistCount);
		computeSMARange(arrayEMV, arrayEMVMA, maFreq, 0, arrayEMVMA.size()-1);
		return true;
	}

	/**
	 * Grows both lines by emvDiff = histCount - lastHist - lastRT slots. Recomputing starts at the
	 * former last index, so the old tail entry is recalculated along with the new slots.
	 */
	private boolean convertHistPart()
	{
		int histCount = mKLineInfo.getObjectCount();
		int maFreq = ((TAParam_EMV)mParam).mDay;
		if ( maFreq < LIMIT_DAY_MIN || maFreq > LIMIT_DAY_MAX )
		{
			logger.debug("fullConvert, param error : emvFreq = {}", maFreq);
			return false;
		}
		else if ( histCount <= maFreq )
		{
			return true;
		}

		int lastConvertHistItemCount = mLastConvertHistItemCount;
		int lastConvertRTItemCount = mLastConvertRTItemCount;

		ArrayList<Double> arrayEMV = (ArrayList<Double>)this.mLineMap.get(INDEX_EMV);
		// Taken before appending, so it points at the old last element.
		int emvUpdateStart = arrayEMV.size()-1;
		int emvDiff = (histCount - lastConvertHistItemCount - lastConvertRTItemCount);
		appendZeros(INDEX_EMV, emvDiff);
		computeEMV(emvUpdateStart, arrayEMV.size()-1);

		ArrayList<Double> arrayEMVMA = (ArrayList<Double>)this.mLineMap.get(INDEX_EMV_SMA);
		int emvmaUpdateStart = arrayEMVMA.size()-1;
		appendZeros(INDEX_EMV_SMA, emvDiff);
		computeSMARange(arrayEMV, arrayEMVMA, maFreq, emvmaUpdateStart, arrayEMVMA.size()-1);
		return true;
	}

	private boolean convertRealtimePart()
	{
		int rtUpdateStart = mKLineInfo.getRTUpdateStart();
		int rtUpdateEnd = mKLineInfo.getRTUpdateEnd();
		if ( -1 == rtUpdateStart || -1 == rtUpdateEnd )
			return true;

		TAParam_EMV mParam = (TAParam_EMV)this.mParam;
		int itemCount = mKLineInfo.getObjectCount();
		int firstHistIdx = mKLineInfo.getLastUpdateFirstHistItemPosition();

		// A value of zero or below makes prependZeros do nothing.
		int diffIndex = firstHistIdx - mLastConvertRTItemCount;
		int maFreq = mParam.mDay;
		if ( maFreq < LIMIT_DAY_MIN || maFreq > LIMIT_DAY_MAX )
		{
			logger.debug("convertRTItemsPart, param error : emvFreq = {}", maFreq);
			return false;
		}
		else if ( itemCount < maFreq )
		{
			return true;
		}

		ArrayList<Double> arrayEMV = (ArrayList<Double>) this.mLineMap.get(INDEX_EMV);
		// Realtime items sit at the front, so new slots go in at index 0 and shift existing values
		// to higher indexes before the update range is recomputed.
		prependZeros(INDEX_EMV, diffIndex);
		computeEMV(rtUpdateStart, rtUpdateEnd);

		ArrayList<Double> arrayEMVMA = (ArrayList<Double>)this.mLineMap.get(INDEX_EMV_SMA);
		prependZeros(INDEX_EMV_SMA, diffIndex);
		computeSMARange(arrayEMV, arrayEMVMA, maFreq, rtUpdateStart, rtUpdateEnd);

		return true;
	}


	// Each EMV value compares an item's mid price with the one at the next index.
	private boolean computeEMV(int start, int end)
	{
        // Each slot is overwritten by remove and add, so the list size is unchanged and must
        // already reach index end.
        int itemCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> arraySrc = mKLineInfo.getObjects();

		ArrayList<Double> arrayEMV = (ArrayList<Double>)this.mLineMap.get(INDEX_EMV);
		// The end is clamped to itemCount - 2, because arraySrc.get(i+1) reads the item after
		// end.
		if ( end <= (itemCount - 2) )
            end = end;
        else
            end = itemCount - 2;
		// Moved back one because the entry at start-1 reads item start, which lies in the updated
		// range.
		if ( start > 0 )
            start--;

		for (int i = end; i >= start; i-- )
		{
            KLineItem curItem = arraySrc.get(i+1);
            double curAvgPrice = ( curItem.mHigh + curItem.mLow) / 2;
            KLineItem lastItem = arraySrc.get(i);
            double lastAvgPrice = ( lastItem.mHigh + lastItem.mLow) / 2;
            double diff = lastAvgPrice - curAvgPrice;
            double diffHL = lastItem.mHigh - lastItem.mLow;
            double dVolume = lastItem.mVolume;

			double emv = 0;
			// Zero volume yields 0 rather than dividing.
			if ( 0 != dVolume )
				emv = (diff*FACTOR) * diffHL / dVolume;

            arrayEMV.remove(i);
            arrayEMV.add(i, emv);
		}

		return true;
	}


	/**
	 * Writes into arrayDest[i] the mean of arraySrc[i..i+maFreq-1], for i from end down to start,
	 * with end capped at the last full window, size-maFreq. The seed is a full average at that
	 * last window, otherwise arrayDest[end+1], and each step rolls the window back by one. Example
	 * with src [1,2,3,4] and maFreq 2: the seed at index 2 is 3.5; index 1 gives 3.5-(4-2)/2 =
	 * 2.5; index 0 gives 2.5-(3-1)/2 = 1.5.
	 */
	protected boolean computeSMARange(
			ArrayList<Double> arraySrc,
			ArrayList<Double> arrayDest,
			int maFreq,
			int start,
			int end) {

		int maItemCount = arraySrc.size() - maFreq;
		if ( end > maItemCount )
			end = maItemCount;
		if ( start > end )
			return true;

		double lastMAVal;
		double curMAVal;
		if ( end == maItemCount )
		{
			lastMAVal = calculateAverage(maFreq,arraySrc, end);
		}
		else
		{
			// No stored value after end, so the seed falls back to a full average at end.
			if ( end + 1 >= arrayDest.size() )
				lastMAVal = calculateAverage(maFreq,arraySrc, end);
			else
				lastMAVal = arrayDest.get(end+1);
		}

		for (int i = end ; i >= start; i-- )
		{
			if ( end == i && end == maItemCount )
			{
				curMAVal = lastMAVal;
				arrayDest.remove(i);
				arrayDest.add(i, curMAVal);
			}
			else
			{
				// Rolling back drops src[i+maFreq] from the window and adds src[i].
				Double preValue = arraySrc.get(i+maFreq);
				Double newValue = arraySrc.get(i);
				curMAVal = updateRollingAverage(maFreq, lastMAVal, preValue, newValue);
				lastMAVal = curMAVal;
				arrayDest.remove(i);
				arrayDest.add(i, curMAVal);
			}
		}

		return true;
	}

	/**
	 * Mean of maFreq values starting at posIndex. Returns ERROR_VALUE for a null or empty source,
	 * a maFreq of zero or below, or a window past the end; for example, posIndex 2 with maFreq 3
	 * needs at least 5 values.
	 */
	public Double calculateAverage(int maFreq, ArrayList<Double> arraySrc, int posIndex)
	{
		if ( arraySrc == null || arraySrc.size() == 0 )
		{
			logger.debug("calculateAverage-srcArray is invalid.");
			return ERROR_VALUE;
		}

		int count = arraySrc.size();

		if (maFreq <= 0)
		{
			logger.debug("calculateAverage:maFreq is an invalid value.");
			return ERROR_VALUE;
		}

		if ( (posIndex + maFreq) > count)
		{
			logger.debug("calculateAverage-srcArray not enough data");
			return ERROR_VALUE;
		}

		Double average = 0.0;

		int endIndex = posIndex + maFreq;
		for (int i = posIndex; i < endIndex; i++)
		{
			average += arraySrc.get(i);
		}

		average /= maFreq;
		return average;
	}

	/**
	 * Result is avg minus (third argument minus fourth argument) divided by freq.
	 */
	public Double updateRollingAverage(int freq, Double avg, Double newValue, Double preValue) {
		return avg - ((newValue - preValue) / freq);
	}

	/**
	 * Inserts diff zeros at index 0; a diff of zero or below leaves the list unchanged.
	 */
	private void prependZeros(int index, int diff)
	{
		if ( diff <= 0 )
			return;

		ArrayList<Double> arrayDest = (ArrayList<Double>)this.mLineMap.get(index);
		Double doubleValue = 0.0;
		for ( int i = 0 ; i < diff ; i++ )
			arrayDest.add(0, doubleValue);
	}

	/**
	 * Adds diff zeros at the end; a diff of zero or below leaves the list unchanged.
	 */
	private void appendZeros(int index, int diff)
	{
		if ( diff <= 0 )
			return;

		ArrayList<Double> arrayDest = (ArrayList<Double>)this.mLineMap.get(index);
		Double doubleValue = 0.0;
		for ( int i = 0 ; i < diff ; i++ )
			arrayDest.add(doubleValue);
	}

}
