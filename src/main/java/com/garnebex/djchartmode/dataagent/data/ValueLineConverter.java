/*
 * Copies one source value per TA item into a single value line, and pads the front of that line
 * with quote values chosen by the K-line period. fullConvert2 rebuilds the line at INDEX_VALUE
 * from mTAItems, reading the slot returned by getSourceIndex. addEmptyFirstItems then prepends
 * entries at index 0 or merges into the entry already there. Subclasses can reassign the two index
 * fields or override getSourceIndex to read another slot or line.
 */
package com.garnebex.djchartmode.dataagent.data;

import app.chart2.IndicatorType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 數值線的資料收集Converter, 可被繼承的父Converter
 * 
 */
public class ValueLineConverter extends TADataIndicatorConverter
{
	private static final Logger logger = LoggerFactory.getLogger(ValueLineConverter.class);
	
	protected int INDEX_VALUE = 0; ///< 必需要有值

	protected int INDEX_SOURCE_VALUE = 0; ///< 要取哪個來源值
	
	@Override
	protected boolean fullConvert2()
    {
		// Fails before anything is touched when the parameters ask for more lines than the map
		// holds.
		if(mParam.getLineCount() > mLineMap.size())
		{
			logger.debug("fullConvert: check line count error.");
			return false;
		}
		// With no TA items the line is left as it is and marked not ready, but the call still
		// counts as success.
		if(mTAItems.size() == 0)
		{
			mbIsConvertReady = false;
			return true;
		}
		
		// for INDEX_VALUE
		ArrayList<Double> arrayValue = mLineMap.get(INDEX_VALUE);
		if(arrayValue == null)
		{
			logger.debug("fullConvert:arrayValue is invalid");
			return false;
		}
		arrayValue.clear();
		int count = mTAItems.size();
		int nSourceIndex = getSourceIndex();
		// Walking from the last item down and inserting at 0 keeps the order of mTAItems; values
		// a, b, c are inserted as c, then b, then a.
		for( int i = count - 1; i >= 0; i-- ) 
		{
			arrayValue.add(0, mTAItems.get(i).values.get(nSourceIndex).doubleValue());
		}
		
		mbIsConvertReady = true;
		return true;
	}
	
	/**
	 * 依K線週期在前端補上報價值
	 */
	@Override
	protected boolean addEmptyFirstItems(int nCount)
	{
		ArrayList<Double> arrayData = mLineMap.get(INDEX_VALUE);
		if(arrayData == null)
		{
			logger.debug("addEmptyFirstItem:arrayValue is invalid");
			return false;
		}
		
		IndicatorType nModelID = mKLineInfo.getModelID();
		if(IndicatorType.MID_DayData == nModelID ||IndicatorType.MID_AdjDayData == nModelID)
		{
			double quoteValue = mKLineInfo.getQuoteVolumePrice();		
			for(int i = 0; i < nCount; i++)
				arrayData.add(0, quoteValue);
		}
		else if(IndicatorType.MID_WeekData == nModelID || IndicatorType.MID_AdjWeekData == nModelID
				|| IndicatorType.MID_MonthData == nModelID || IndicatorType.MID_AdjMonthData == nModelID)
		{
			double quoteValue = mKLineInfo.getQuoteVolumePrice();
			
			// On weekly or monthly data a count of 0 adds the quote value into the existing first
			// entry, unless daily data was already merged into the database bar.
			if(0 == nCount)
			{
				// 是否有合併過日資料
				if(!mKLineInfo.isTADataDBMerged())
				{
					Double newValue = arrayData.get(0) + quoteValue;
					arrayData.remove(0); 
					arrayData.add(0, newValue);
				}
			}
			else
			{
				// Any non-zero count prepends a single quote value, not nCount of them.
				arrayData.add(0, quoteValue);
			}			
		}
		else
		{			
			logger.debug("addEmptyFirstItem:error KLine model id.");
		}		
		
		return true;
	}	
	
	protected int getSourceIndex()
	{
		return INDEX_SOURCE_VALUE;
	}
}
