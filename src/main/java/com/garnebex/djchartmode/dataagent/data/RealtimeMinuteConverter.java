/*
 * Builds the combined minute-bar list for intraday charts and works out which parts of the chart
 * need redrawing. checkAckDate compares the last realtime bar's time with the first history bar's
 * yyyyMMddHHmm to decide whether realtime data is already covered by history. It then rebuilds
 * mCombineItems: copies of the realtime bars, only when not covered, followed by one bar per
 * history item. setConvertReady reads that list and flag, copies the list into mObjects and sets
 * the history, realtime-update and realtime-add index ranges. It also remembers
 * mLastUpdateFirstHistItemPosition and the covered flag for the next call. History items are
 * IntradayOhlcBar when mSegFlag is 0, and OhlcvBar keyed by segDate otherwise.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.OhlcvBar;
import com.garnebex.djcore.util.DateUtils;

/**
 * 
 * 專為分、秒線即時線而設置的 DataAgent
 * 
 */
public class RealtimeMinuteConverter extends KLineDataAgent {

    private static final Logger logger = LoggerFactory.getLogger(RealtimeMinuteConverter.class);
    /**
     * Minute-precision pattern matching the 12-character date-plus-time strings built below.
     */
    private SimpleDateFormat mSDF = null;
    
    public RealtimeMinuteConverter() {
        mSDF = new SimpleDateFormat("yyyyMMddHHmm"); //$NON-NLS-1$
    }
    

    @Override
	public boolean checkAckDate(String yyyymmdd) {
    	
    	String hisDate = "";
    	Date dHis, dRT;
    	
        // 檢查historyData與即時資料，取出即時資料最後一筆與歷史資料第一筆的時間
        // 依時間比較結果決定即時資料是否已存在於歷史資料
        if ((mRTItems.size() > 0) && (mHistItems.size() > 0)) {
        	
        	// After an earlier call saw one side empty, the first call with data on both sides
        	// asks setConvertReady for a full list reset.
        	if (true == mIsDataNotReady) {
        		mIsDataNotReady = false;
        		mNeedResetList = true;
        	}
        	// 先清空Hist與即時的share data区段（所有data）
        	
        	mCombineItems.clear();

            // Starts from "not covered" so a failed comparison cannot leave the previous result in
            // place.
            mbRTInfoExistInDB = false;

            // 取出即時資料的最後一筆
            KLineItem rti = mRTItems.get(mRTItems.size()-1);

            if (0 == mSegFlag) {// 不分段

	            // 取出歷史資料的第一筆 -->
	            IntradayOhlcBar hi = (IntradayOhlcBar) mHistItems.get(0);
	            hisDate = "" + hi.date;
	            String hisTime = hi.time+"";
	            // For example, date 20200116 and time 905 become "0905", giving "202001160905".
	            hisDate = hisDate + padLeft(hisTime,4);
            } else {//分段

	            // 取出歷史資料的第一筆 -->
	            OhlcvBar hi = (OhlcvBar) mHistItems.get(0);
	            hisDate = "" + hi.segDate;
	            String hisTime = hi.time+"";
	            hisDate = hisDate + padLeft(hisTime,4);
            }
            
            dRT = new Date();
            dHis = new Date();
            try {
                // If the realtime date is shorter than 12 characters, substring throws; the
                // exception is caught and both dates stay at the moment of the call.
                dRT = mSDF.parse(rti.mDate.substring(0, 12));
                dHis = mSDF.parse(hisDate);
            } catch (Exception e) {
                logger.debug("mergeHistItemWithRTItem exception : ", e.toString()); //$NON-NLS-1$
            }
 
            // Realtime counts as covered when compareDates returns zero or less. The else-if
            // covers every remaining case, so the flag is always set on this path.
            if (DateUtils.compareDates(dRT, dHis) <= 0) {
                mbRTInfoExistInDB = true;
            } else if (DateUtils.compareDates(dRT, dHis) > 0) {
                mbRTInfoExistInDB = false;
            }

        } else {
            // One side is empty, so the next call that has both sides will trigger a reset.
            mbRTInfoExistInDB = false;
            mIsDataNotReady = true;
            
        	// 先清空Hist與即時的share data区段（所有data）
            mCombineItems.clear();
        }


        /*
         * 如果即時線資料未存在於histItem，則將現有資料插入 mCombineItems 前面
         */
        if (false == mbRTInfoExistInDB) {
            // 取出即時資料
            for (int j = 0; j < mRTItems.size(); j++) {
                // Realtime bars go first, each as a new KLineItem filled by copyFrom rather than
                // the same instance. History therefore starts at index mRTItems.size() in the
                // combined list.
                KLineItem rti = mRTItems.get(j);

                KLineItem clone = new KLineItem();
                clone.copyFrom(rti);
                mCombineItems.add(clone);
            }
        }
        // 取出歷史資料

		String mDate = "";
		double mOpen = 0;
		double mHigh = 0;
		double mLow = 0;
		double mClose = 0;
		double mVolume = 0;
		
        for (int i = 0; i < mHistItems.size(); i++) {
            Object hi = null;
            if(0 == mSegFlag){// 不分段

            	hi = mHistItems.get(i);
            	
            	// Null history entries are logged and skipped, so the combined list can hold fewer
            	// history bars than mHistItems.
            	if(hi == null){
    	     		logger.info("hMinItemMin is null, not display, mHistItems total={}, i={}", mHistItems.size(), i);
    	     		continue;
    	     	}

        		mDate = "" + ((IntradayOhlcBar)hi).date;
        		String mTime = ((IntradayOhlcBar)hi).time+"";
        		mDate = mDate + padLeft(mTime,4);
        		mOpen = ((IntradayOhlcBar)hi).open;
        		mHigh = ((IntradayOhlcBar)hi).high;
        		mLow = ((IntradayOhlcBar)hi).low;
        		mClose = ((IntradayOhlcBar)hi).close;
        		mVolume = ((IntradayOhlcBar)hi).volume;
            }else{//分段

            	hi = mHistItems.get(i);
            	
            	if(hi == null){
    	     		logger.info("hMinItemMinSeg is null, not display, mHistItems total={}, i={}", mHistItems.size(), i);
            		continue;
            	}

        		mDate = "" + (((OhlcvBar)hi).segDate);
        		String mTime = (((OhlcvBar)hi).time+"");
        		mDate = mDate + padLeft(mTime,4);
        		mOpen = ((OhlcvBar)hi).open;
        		mHigh = ((OhlcvBar)hi).high;
        		mLow = ((OhlcvBar)hi).low;
        		mClose = ((OhlcvBar)hi).close;
        		mVolume = ((OhlcvBar)hi).volume;
            	
            }
               
            // Each history item becomes a new bar whose date is the date followed by the time
            // padded to 4 digits.
            mCombineItems.add(new KLineItem(mDate, mOpen, mHigh, mLow, mClose, mVolume));
            }

        return true;
    }

    @Override
	public boolean setConvertReady() {

        // The superclass step runs first; the combined list is checked afterwards.
        super.setConvertReady();

        if (null == mCombineItems) {
            return false;
        }

        // 給圖 FullConvert, PushConvert 的旗標。
        boolean bResetList = false;
        // A pending reset forces the full path below by making the last position -1.
        if (true == mNeedResetList) {
            mLastUpdateFirstHistItemPosition = -1;
            bResetList = true;
            mNeedResetList = false;
            logger.debug("doConvert():clear mObjects.");
        }

        /********************************************
         * 判斷圖的繪圖状态
         *              
         ********************************************/
        /*
         * 由mLastUpdateFirstHistItemPosition判斷是否要進行完整畫面更新或pushConvert更新.
         * mLastUpdateFirstHistItemPosition = -1 ，表示先前資料為0，需要完整更新.
         */

        if (-1 == mLastUpdateFirstHistItemPosition) {// 第一次加載. 或reset List後,
        	 // Full path: mObjects is replaced by the whole combined list and the history range
        	 // covers all of it.
        	 mObjects.clear();
             mObjects.addAll(mCombineItems);
             
            // mHist更新範圍進行全部更新
             mHistUpdateIndex_Start = 0;
             mHistUpdateIndex_End = mCombineItems.size() - 1;
             
             // With no data, -1 marks every history index as not to be drawn.
             if (mObjects.size() == 0) {
            	 // 资料完全没有的狀況下
                 mHistUpdateIndex_Start = -1;
                 mHistUpdateIndex_End = -1;
             } 
             
             mRTUpdateIndex_Start = -1;
             mRTUpdateIndex_End = -1;
             mRTAddIndex_Start = 0;
             mRTAddIndex_End = 0;
             
             // After a reset, history is not redrawn by range, and the realtime add range spans
             // every realtime bar, 0 to size-1.
             if (bResetList == true) {
                 mHistUpdateIndex_Start  = -1;
                 mHistUpdateIndex_End = -1;
                 mRTUpdateIndex_Start = -1;
                 mRTUpdateIndex_End = -1;
                 mRTAddIndex_Start = 0;
                 mRTAddIndex_End = mRTItems.size() - 1;
             }

             // The server update range is consumed here so it is not applied again.
             mServerRTItemUpdateRange_Start = -1;
             mServerRTItemUpdateRange_End = -1;
        } else {
            /********************************************
             * 判斷 mRTUpdateIndex
             ********************************************/
            if (true == mbRTInfoExistInDB) {//如果即時資料存在
                // 圖不需要更新即時圖的部分
            	mRTUpdateIndex_Start = -1;
            	// Realtime data lies inside history, so there is no realtime range to update or
            	// add.
            	mRTUpdateIndex_End = -1;
                mRTAddIndex_Start = -1;
                mRTAddIndex_End = -1;

            } else if (mLastUpdateFirstHistItemPosition != mRTItems.size()) {//lastConvert与RTItem的总资料不相同
                // 表示實時資訊更新
                mRTUpdateIndex_Start = 0;
                // If the last convert had 3 realtime bars in front and there are now 5, both
                // ranges become 0 to 1, the two newest front bars.
                mRTUpdateIndex_End = mRTItems.size() - mLastUpdateFirstHistItemPosition - 1;
                mRTAddIndex_Start = 0;
                mRTAddIndex_End = mRTItems.size() - mLastUpdateFirstHistItemPosition - 1;
            } else if ((-1 == mServerRTItemUpdateRange_Start) || (-1 == mServerRTItemUpdateRange_End)) {
                // 本次即時線沒更新，或是非部分更新
            } else {
                int s = mRTItems.size();
                // Server positions are mapped onto the newest-first list as s-1-k, with the start
                // shifted by mInternalSkipTickCount. For example, s=10, a server range of 2 to 4
                // and no skip give 5 to 7.
                mRTUpdateIndex_Start = s - mServerRTItemUpdateRange_End + this.mInternalSkipTickCount - 1;
                mRTUpdateIndex_End = s - mServerRTItemUpdateRange_Start - 1;

                // 防呆. 如果更新範圍計算錯誤. 導致圖更新範圍超過或低於實際的長度. 自動進行修正.
                if (mRTUpdateIndex_Start < 0) {
                    logger.debug("doConvert-mRTUpdateIndex_Start < 0, "
                            + "set it from [{}] to [0]", mRTUpdateIndex_Start);
                    // The clamps below keep start within 0..s-1 and end at least equal to start.
                    // An empty realtime list resets both to -1.
                    mRTUpdateIndex_Start = 0;
                }
                if (s <= mRTUpdateIndex_Start) {
                    logger.debug("doConvert-mRTUpdateIndex_Start >= mRTItems.size(), "
                            + "set it from [{}] to [{}]", mRTUpdateIndex_Start, s);
                    mRTUpdateIndex_Start = s-1;
                }
                if (mRTUpdateIndex_Start > mRTUpdateIndex_End) {

                    logger.debug("doConvert-mRTUpdateIndex_End invalid, set it from [{}] to [{}]", mRTUpdateIndex_End, mRTUpdateIndex_Start);
                    mRTUpdateIndex_End = mRTUpdateIndex_Start;			                	         
                }
                if(s == 0){
                	mRTUpdateIndex_Start = -1;
                	mRTUpdateIndex_End = -1;
                }

                // The server range and add range are cleared so a later call without a new server
                // range does nothing partial.
                mServerRTItemUpdateRange_Start = -1;
                mServerRTItemUpdateRange_End = -1;
                mRTAddIndex_Start = -1;
                mRTAddIndex_End = -1;

            }

            /********************************************
             * 判斷 mHistUpdateIndex
             ********************************************/
            int addLen = mObjects.size() - mLastUpdateFirstHistItemPosition;//外部
            int histHistCount = mHistItems.size() - addLen;//内部
            // 本歷史線內部差幾根
            
            if (histHistCount > 0) {
                mHistUpdateIndex_Start = mHistItems.size() - histHistCount;
                mHistUpdateIndex_End = mHistItems.size() - 1;
            }

            // 所有範圍都是 -1 但仍有資料時，全部歷史範圍重新更新
            if ((-1 == mHistUpdateIndex_Start) && (-1 == mHistUpdateIndex_End) && (-1 == mRTUpdateIndex_Start)
                    && (-1 == mRTUpdateIndex_End) && (-1 == mRTAddIndex_Start) && (-1 == mRTAddIndex_End) && (mCombineItems.size() > 0)) {

                // When no range was set this time but data exists, the whole combined list is
                // marked for a history update so the chart is not left stale.
                mHistUpdateIndex_Start = 0;
                mHistUpdateIndex_End = mCombineItems.size()-1;
                logger.debug("doConvert:reset range for all -1 and size > 0.");
            }

            /********************************************
             * 三個索引判斷完畢
             ********************************************/
        	mObjects.clear();
            // mObjects is replaced only after the ranges are computed, because addLen needs the
            // previous size.
            mObjects.addAll(mCombineItems);
        }

        /********************************************
         * 即時資料由存在histItem變為不存在時，全部歷史範圍重新更新
         ********************************************/
        if ((true == mLastConvertRTExistInDB) && (false == mbRTInfoExistInDB)) {
            // Realtime data moved out of history, so the whole list is redrawn as history and the
            // realtime ranges are cleared.
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = this.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
            mRTAddIndex_Start = -1;
            mRTAddIndex_End = -1;
        }
        /******************************************
         * 記錄本次合併後歷史資料的起始位置
         ******************************************/
        mLastUpdateFirstHistItemPosition = mRTItems.size();
        if (true == mbRTInfoExistInDB) {
            mLastUpdateFirstHistItemPosition = 0;
        }
        if (mObjects.size() == 0) {
            mLastUpdateFirstHistItemPosition = -1;
        }
        
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = mbRTInfoExistInDB;
        return true;
    }
    
    
    
    /**
	 * 給string左邊補0至指定長度
	 */
	private String padLeft(String str, int length) {
	    // A null string is treated as empty and padded to all zeros, and a string already at the
	    // length or longer is returned unchanged. For example, ("5", 4) gives "0005".
	    if(str == null)
	        str = "";
	
	    int curlen = str.length();
	    if(curlen >= length)
	        return str;
	
	    int addlen = length - curlen;
	    for(int i=0; i<addlen; i++)
	        str = "0" + str;
	
	    return str;
	}
}
