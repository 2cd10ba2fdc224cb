/*
 * Merges the newest realtime bar into the combined daily bar list, treating index 0 of each list
 * as the newest item. If the first realtime item and the first history item fall in the same year
 * and month, the head of mCombineItems is replaced by a merged bar. Otherwise a new bar copied
 * from the realtime values is put in front. A date that fails to parse stays at the moment of the
 * call.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.util.DateUtils;

/**
 * 即時資料與歷史第一筆同年月時合併，否則新增於最前
 *
 */
public class DailyRealtimeMerger extends HistMergeConverter {
    private static final Logger logger = LoggerFactory.getLogger(DailyRealtimeMerger.class);

    @Override
    public boolean onNewerQuote() {
    	
        // 通常就是一個Object
        KLineItem rti = this.mRTItems.get(0);
        // Only the first history item matters here: its date, parsed as yyyyMMdd, decides whether
        // realtime and history share a month.
        HistItem hItem = (HistItem) this.mHistItems.get(0);
        String hisDate = ""+hItem.date;
        Date dHis, dRT;
        dRT = new Date();
        dHis = new Date();
        SimpleDateFormat sdf = DateUtils.getFormat("yyyyMMdd");
        try {
            dRT = sdf.parse(rti.mDate);
            dHis = sdf.parse(hisDate);
        } catch (Exception ignored) {
        }

        // 判斷realtime與histItems是否同年月，如果同，執行合併。
        if(true == DateUtils.isSameYearMonth(dHis,dRT)){
	        // 把rti的Close與histItems的Date、OHL
	        // copy 到箭頭所指的位置
	        String date = this.mCombineItems.get(0).mDate;
	        double open = this.mCombineItems.get(0).mOpen;
	        double high = this.mCombineItems.get(0).mHigh;
	        double low = this.mCombineItems.get(0).mLow;
	        double close = this.mCombineItems.get(0).mClose;
	        double vol = this.mCombineItems.get(0).mVolume;
	
	        // 高低點如果merge後會更高或更低，讓他更高或更低
	        if (rti.mHigh > high) {
	            high = rti.mHigh;
	        }
	        if (rti.mLow < low) {
	            low = rti.mLow;
	        }
	
	        // 量加總
	        vol = vol + rti.mVolume;
	
	        // The merged bar keeps the head's date and open, widens high and low, takes the
	        // realtime close and sums the volumes. For example, head 10/12/9 with volume 500 plus
	        // realtime high 13, low 9.5, close 12.5, volume 200 gives 10/13/9/12.5 with volume
	        // 700.
	        KLineItem i_conclusion = new KLineItem(date, open, high, low, rti.mClose, vol);
	        // Removing and re-adding at index 0 swaps the head in place, so the list size does not
	        // change on the same-month path.
	        this.mCombineItems.remove(0);
	        this.mCombineItems.add(0, i_conclusion);
        }else{
        	
	        // For a different month, the realtime bar becomes a new head and the combined list
	        // grows by one.
	        KLineItem i_conclusion = new KLineItem(""+rti.mDate, rti.mOpen, rti.mHigh, rti.mLow, rti.mClose, rti.mVolume);
	        
	        this.mCombineItems.add(0, i_conclusion);	
        }

        // Both paths report success; nothing here returns false.
        return true;
    }

}
