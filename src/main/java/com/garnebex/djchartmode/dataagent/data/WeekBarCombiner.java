/*
 * Folds the newest real-time bar into the first combined weekly bar when both fall in the same
 * week; otherwise it starts a new combined bar at the front. onNewerQuote reads mRTItems[0] and
 * mHistItems[0], compares their dates through isSameWeek, and edits mCombineItems at index 0.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeekBarCombiner extends HistMergeConverter
{
	// Special support RT date/item merge with last DB K-line item
	private static final Logger logger = LoggerFactory.getLogger(WeekBarCombiner.class);
	@Override
	public boolean onNewerQuote() 
	{
		KLineItem rtItem = mRTItems.get(0);	

		// Both dates start as the current time, and a failed parse is ignored, leaving that value
		// in place.
		Date rtDate= new Date();
		Date dbDate= new Date();
		// The history date is concatenated into a string so it can be parsed with the same
		// yyyyMMdd pattern as the real-time date.
		String strHistFirstDate = "" + mHistItems.get(0).date;
		SimpleDateFormat format = DateUtils.getFormat("yyyyMMdd");
		try
		{			
			 rtDate = format.parse(rtItem.mDate);
	         dbDate = format.parse(strHistFirstDate);

		}catch(Exception ex){
		}	

		if(true == isSameWeek(dbDate,rtDate))
		{
			// 合併
			KLineItem item = mCombineItems.get(0);
			String d = item.mDate;
			double o = item.mOpen;
			double h = item.mHigh;
			double l = item.mLow;
			double c = item.mClose;
			double v = item.mVolume;
	
			// The merge keeps the first bar's date and open, widens high and low, takes the
			// real-time close and adds the volumes. Example: o10 h12 l9 v100 merged with h13 l10
			// c12.5 v20 gives o10 h13 l9 c12.5 v120.
			if(rtItem.mHigh > h)
				h = rtItem.mHigh;
			
			if(rtItem.mLow < l)
				l = rtItem.mLow;
			
			v += rtItem.mVolume;
			
			item = new KLineItem(d, o, h, l, rtItem.mClose, v);
			mCombineItems.remove(0);
			mCombineItems.add(0, item);
		}
		else
		{
			// A bar from a different week goes in front as a new item built from the real-time
			// values.
			KLineItem item = new KLineItem(rtItem.mDate + "", rtItem.mOpen, rtItem.mHigh, rtItem.mLow, rtItem.mClose, rtItem.mVolume);
			mCombineItems.add(0, item);
		}
		
		return true;
	}

	/**
	 * The same week number in two different years counts as different weeks (DateUtils.isSameWeek).
	 */
	public boolean isSameWeek(Date date1,Date date2)
    {
        return DateUtils.isSameWeek(date1, date2);
    }

}
