/*
 * Merges minute-level history bars and realtime bars into one list for display, and works out
 * which index ranges changed. checkAckDate rebuilds mCombineItems: it compares the minute of the
 * last realtime bar with the minute of the first history bar to decide whether history already
 * covers the realtime bars. It puts copies of the realtime bars first only when history does not
 * cover them, then appends every history bar as a KLineItem. markConvertReady runs afterwards and
 * copies mCombineItems into mObjects. It sets the hist, realtime-update and realtime-add ranges,
 * either for the whole list or from what changed since the previous call, using
 * mLastUpdateFirstHistItemPosition and mLastConvertRTExistInDB saved by that call.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.OhlcvBar;
import com.garnebex.djcore.util.DateUtils;

/**
 * 將歷史的1分線資料與即時線資料，根據時間先後合併至mCombineItems裡面。
 */
public class MinKLineConverter extends KLineDataAgent {
    private static final Logger logger = LoggerFactory.getLogger(MinKLineConverter.class);

    /**
     * Parses twelve-character minute keys in yyyyMMddHHmm form, for both the last realtime bar and
     * the history bars.
     */
    private SimpleDateFormat mSDF;

    public MinKLineConverter() {
        mSDF = new SimpleDateFormat("yyyyMMddHHmm");
    }

    @Override
    public boolean checkAckDate(String ack_date) {
        // These hold the fields of the current history bar; the first-bar check uses them, and
        // then each pass of the merge loop below reuses them.
        String hItemDate = null;
        long hItemTime = 0;
        double hItemOpen = 0;
        double hItemHigh = 0;
        double hItemLow = 0;
        double hItemClose = 0;
        double hItemVolume = 0;

        int combineItemTotal = mRTItems.size();
        int index_h = 0;

        // The in-DB comparison needs one bar from each list. Otherwise the else branch marks the
        // data not ready, and the combined list holds whatever realtime and history bars exist.
        if (mRTItems.size() > 0 && mHistItems.size() > 0) {
            // we must reset the list since realtime info exist after data is ready.
            if (true == mIsDataNotReady) {
                //set data invalid to data ready
                mIsDataNotReady = false;
                // Going from not ready to ready sets mNeedResetList, so the next markConvertReady
                // rebuilds every display range once.
                mNeedResetList = true;
            }
            mCombineItems.clear();
            //reset the flag, it is decided below by comparing the dates.
            mbRTInfoExistInDB = false;

            // The mDate of the last realtime bar needs at least twelve characters. A shorter one
            // makes substring throw inside the try below; the catch then leaves both dates at
            // their initial values.
            KLineItem last_hi = mRTItems.get(mRTItems.size() - 1);
            // mSegFlag 0 means history entries are IntradayOhlcBar keyed by date; otherwise they are
            // OhlcvBar keyed by segDate.
            if (0 == mSegFlag) {
                // Only the type of the first entry is checked; the merge loop below casts every
                // entry to the same type.
                if (!(mHistItems.get(0) instanceof IntradayOhlcBar)) {
                    logger.info("<TA> TAConverter_MinKLine:cannot cast, not HistItemMin. do nothing.");
                    return false;
                }
                IntradayOhlcBar firstHistItemMin = (IntradayOhlcBar) mHistItems.get(0);
                hItemTime = firstHistItemMin.time;
                // The time is zero-padded to four digits so the key has twelve characters; for
                // example, time 905 becomes 0905 after the eight-digit date.
                hItemDate = firstHistItemMin.date + padLeft("" + hItemTime, 4);
            } else {
                if (!(mHistItems.get(0) instanceof OhlcvBar)) {
                    logger.info("<TA> TAConverter_MinKLine:cannot cast, not HistItemMinSeg. do nothing.");
                    return false;
                }
                OhlcvBar firstHistItemMinSeg = (OhlcvBar) mHistItems.get(0);
                hItemTime = firstHistItemMinSeg.time;
                hItemDate = firstHistItemMinSeg.segDate + padLeft("" + hItemTime, 4);
            }

            Date dt_rt_item;
            Date dt_h_item;
            dt_rt_item = new Date();
            dt_h_item = new Date();
            try {
                dt_rt_item = mSDF.parse(last_hi.mDate.substring(0, 12));
                dt_h_item = mSDF.parse(hItemDate);
            } catch (Exception e) {
                if (AppDebug.isDebuggable()) {
                    logger.debug("mergeHistItemWithRTItem exception : ", e.toString());
                }
            }
            // realtime items not later than the first history item are already stored in db.
            if (DateUtils.compareDates(dt_rt_item, dt_h_item) <= 0) {
                mbRTInfoExistInDB = true;
            } else if (DateUtils.compareDates(dt_rt_item, dt_h_item) > 0) {
                mbRTInfoExistInDB = false;
            }
        } else {
            //set rt info not exist in db to include all rtItems
            mbRTInfoExistInDB = false;
            //set data invalid
            mIsDataNotReady = true;
            mCombineItems.clear();

        }

        //add content of mRTItems to mCombineItems indicated by flag mbRTInfoExistInDB
        if (false == mbRTInfoExistInDB) {

            // Realtime bars go first, in mRTItems order, each as a new KLineItem filled by
            // copyFrom; every history bar is appended after them.
            combineItemTotal = mRTItems.size();
            for (int i = 0; i < combineItemTotal; i++) {
                KLineItem rt_hi = mRTItems.get(i);
                KLineItem rtItem_copy = new KLineItem();

                rtItem_copy.copyFrom(rt_hi);

                mCombineItems.add(rtItem_copy);

            }

        }

        int HistItemTotal = mHistItems.size();
        // Null history entries are logged and skipped, so the combined list can be shorter than
        // both source lists together.
        for (index_h = 0; index_h < HistItemTotal; index_h++) {
            if (0 == mSegFlag) {

                IntradayOhlcBar temp;
                IntradayOhlcBar hItemMin;

                temp = (IntradayOhlcBar) mHistItems.get(index_h);
                hItemMin = temp;

                if (null == hItemMin) {
                    logger.info("hMinItemMin is null, not display, mHistItems total={}, i={}", HistItemTotal, index_h);
                    continue;
                }

                hItemTime = hItemMin.time;

                hItemOpen = hItemMin.open;
                hItemHigh = hItemMin.high;
                hItemLow = hItemMin.low;
                hItemClose = hItemMin.close;
                hItemVolume = hItemMin.volume;

                hItemDate = hItemMin.date + padLeft("" + hItemTime, 4);

            } else {
                OhlcvBar temp;
                OhlcvBar hItemMinSeg;

                temp = (OhlcvBar) mHistItems.get(index_h);
                hItemMinSeg = temp;

                if (null == hItemMinSeg) {
                    logger.info("hMinItemMinSeg is null, not display, mHistItems total={}, i={}", HistItemTotal, index_h);
                    continue;
                }

                hItemTime = hItemMinSeg.time;

                hItemOpen = hItemMinSeg.open;
                hItemHigh = hItemMinSeg.high;
                hItemLow = hItemMinSeg.low;
                hItemClose = hItemMinSeg.close;
                hItemVolume = hItemMinSeg.volume;

                hItemDate = hItemMinSeg.segDate + padLeft("" + hItemTime, 4);

            }

            // History bars are stored under the same twelve-character minute key built above, so
            // they match the realtime key format.
            KLineItem hItem = new KLineItem(hItemDate + "", hItemOpen, hItemHigh, hItemLow, hItemClose, hItemVolume);

            mCombineItems.add(hItem);
        }
        // Only the two type checks above return false; every other path rebuilds mCombineItems and
        // returns true.
        return true;
    }


    /**
     * Must run after checkAckDate; it turns the rebuilt mCombineItems into mObjects and the index
     * ranges that mark what changed.
     */
    @Override
    public boolean markConvertReady() {
        super.markConvertReady();
        if (null == mCombineItems) {
            return false;
        }

        {
            boolean bResetObjectList = false;
            if (true == mNeedResetList) {
                // Setting the position to -1 forces the full-rebuild branch below.
                mLastUpdateFirstHistItemPosition = -1;

                mNeedResetList = false;

                //set options to perform recalculation all, not recalculation by pointer indicated.
                bResetObjectList = true;

                if (AppDebug.isDebuggable()) {
                    logger.debug("doConvert():clear mObjects.");
                }
            }

            if (-1 == mLastUpdateFirstHistItemPosition) {
                //重設畫面相關陣列內容，並加入所有節點
                //無條件清空所有的畫面顯示用陣列
                mObjects.clear();
                //無條件將重組後的節點加入至畫面顯示用陣列中
                mObjects.addAll(mCombineItems);

                //設定Hist起始位置為0，結束位置為最後節點
                mHistUpdateIndex_Start = 0;
                // In a full rebuild the hist range spans every combined bar, for example 0..119
                // for 120 bars.
                mHistUpdateIndex_End = mCombineItems.size() - 1;

                //if mObjects' size = 0, we set hist range = (-1,-1) to prevent adapter to add items to null mObjects.
                if (mObjects.size() == 0) {
                    mHistUpdateIndex_Start = -1;
                    mHistUpdateIndex_End = -1;
                }

                mRTUpdateIndex_Start = -1;
                mRTUpdateIndex_End = -1;
                // The add range defaults to 0..0 here, unless the reset below clears it.
                mRTAddIndex_Start = 0;
                mRTAddIndex_End = 0;

                //表示要重設所有相關之變數狀態，包括rt
                if (true == bResetObjectList) {
                    mHistUpdateIndex_Start = -1;
                    mHistUpdateIndex_End = -1;

                    //if rt info exist in db, we set rt range = (-1,-1),
                    //so only hist items will be added.
                    if (mbRTInfoExistInDB) {
                        mRTUpdateIndex_Start = -1;
                        mRTUpdateIndex_End = -1;
                    } else {
                        mRTUpdateIndex_Start = 0;
                        mRTUpdateIndex_End = mRTItems.size() - 1;
                    }
                    mRTAddIndex_Start = -1;
                    mRTAddIndex_End = -1;
                }

                // A full rebuild consumes any pending server range, so a stale one is not applied
                // on a later incremental call.
                mServerRTItemUpdateRange_Start = -1;
                mServerRTItemUpdateRange_End = -1;

            } else {
                //依照漸次更新的邏輯實作
                if (true == mbRTInfoExistInDB) {
                    mRTUpdateIndex_Start = -1;
                    mRTUpdateIndex_End = -1;
                    mRTAddIndex_Start = -1;
                    mRTAddIndex_End = -1;
                } else if (mLastUpdateFirstHistItemPosition != mRTItems.size()) {
                    //rt item count changed since last convert.
                    mRTUpdateIndex_Start = 0;
                    mRTUpdateIndex_End = mRTItems.size() - mLastUpdateFirstHistItemPosition - 1;
                    mRTAddIndex_Start = 0;
                    mRTAddIndex_End = mRTItems.size() - mLastUpdateFirstHistItemPosition - 1;
                } else if (-1 != mServerRTItemUpdateRange_Start && -1 != mServerRTItemUpdateRange_End) {
                    //map the server update range onto mRTItems indexes.
                    int RTItemTotal = mRTItems.size();
                    mRTUpdateIndex_Start = RTItemTotal - mServerRTItemUpdateRange_End + mInternalSkipTickCount - 1; //minus 1 more
                    mRTUpdateIndex_End = RTItemTotal - mServerRTItemUpdateRange_Start - 1;

                    // The clamps keep start within 0..size-1 and end not below start; with no
                    // realtime bars, both become -1.
                    if (mRTUpdateIndex_Start < 0) {
                        if (AppDebug.isDebuggable()) {
                            logger.debug("doConvert-mRTUpdateIndex_Start < 0, set it from [{}] to [0]", mRTUpdateIndex_Start);
                        }
                        mRTUpdateIndex_Start = 0;
                    }

                    if (RTItemTotal <= mRTUpdateIndex_Start) {
                        if (AppDebug.isDebuggable()) {
                            logger.debug("doConvert-mRTUpdateIndex_Start >= mRTItems.size(), set it from [{}] to [{}]", mRTUpdateIndex_Start, RTItemTotal);
                        }
                        mRTUpdateIndex_Start = RTItemTotal - 1;
                    }

                    if (mRTUpdateIndex_Start > mRTUpdateIndex_End) {
                        if (AppDebug.isDebuggable()) {
                            logger.debug("doConvert-mRTUpdateIndex_End invalid, set it from [{}] to [{}]", mRTUpdateIndex_End, mRTUpdateIndex_Start);
                        }
                        mRTUpdateIndex_End = mRTUpdateIndex_Start;
                    }

                    if (RTItemTotal == 0) {
                        mRTUpdateIndex_Start = -1;
                        mRTUpdateIndex_End = -1;
                    }

                    // The server range is cleared so it is applied only once.
                    mServerRTItemUpdateRange_Start = -1;
                    mServerRTItemUpdateRange_End = -1;

                    mRTAddIndex_Start = -1;
                    mRTAddIndex_End = -1;
                }

                //the index starts from hist instead of rt
                int objectCountDifference = mObjects.size() - mLastUpdateFirstHistItemPosition;
                int hListUpdateLength = mHistItems.size() - objectCountDifference;

                if (hListUpdateLength > 0) {
                    mHistUpdateIndex_Start = mHistItems.size() - hListUpdateLength;
                    mHistUpdateIndex_End = mHistItems.size() - 1;
                }

                //if all ranges are equal to -1 while there are items,
                //update the whole list so the view does not get an empty mObjects.
                if (-1 == mHistUpdateIndex_Start && -1 == mHistUpdateIndex_End &&
                        -1 == mRTUpdateIndex_Start && -1 == mRTUpdateIndex_End &&
                        -1 == mRTAddIndex_Start && -1 == mRTAddIndex_End &&
                        mCombineItems.size() > 0) {
                    mHistUpdateIndex_Start = 0;
                    mHistUpdateIndex_End = mCombineItems.size() - 1;
                    if (AppDebug.isDebuggable()) {
                        logger.debug("doConvert:reset range for all -1 and size > 0.");
                    }
                }

                mObjects.clear();
                mObjects.addAll(mCombineItems);
            }

            //當RT info從存在db變為不存在db時，需要重新計算全部
            if (true == mLastConvertRTExistInDB && !mbRTInfoExistInDB) {
                mHistUpdateIndex_Start = 0;
                mHistUpdateIndex_End = getObjects().size() - 1;

                mRTUpdateIndex_Start = -1;
                mRTUpdateIndex_End = -1;

                mRTAddIndex_Start = -1;
                mRTAddIndex_End = -1;
            }

        }

        //record the rt item count before rt items have been merged into hist items.
        mLastUpdateFirstHistItemPosition = mRTItems.size();
        //if rt info exist in db, the count is 0.
        if (true == mbRTInfoExistInDB) {
            mLastUpdateFirstHistItemPosition = 0;
        }

        // An empty list records -1, so the next call takes the full-rebuild branch.
        if (mObjects.size() == 0) {
            mLastUpdateFirstHistItemPosition = -1;
        }

        mbIsConvertReady = true;

        //remember whether rt info existed in db for the next convert.
        mLastConvertRTExistInDB = mbRTInfoExistInDB;

        return true;
    }


    /**
     * Left-pads with zeros up to total_char characters; null is treated as empty first, and longer
     * strings come back unchanged. For example, ("905",4) gives "0905" and ("12345",4) gives
     * "12345".
     */
    private String padLeft(String src, int total_char) {
        String dst = (null == src ? "" : src);
        int len = dst.length();
        if (len >= total_char) {
            return dst;
        }
        int tmp = total_char - len;
        for (int i = 0; i < tmp; i++) {
            dst = "0" + dst;
        }
        return dst;
    }

}
