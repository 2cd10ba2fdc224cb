/*
 * Merges history bars with real-time bars into mCombineItems, then folds that list into mObjects
 * and records which index ranges changed. checkAckDate rebuilds mCombineItems and compares the
 * first real-time date with the ack date to flag whether the real-time bar is in the DB.
 * markConvertReady works from that list. It either copies the whole list or patches the first item
 * and appends new tail items, then sets the hist, RT and RT-add update ranges and
 * mLastUpdateFirstHistItemPosition.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.util.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealTimeMergeConverter extends KLineDataAgent {
    private static final Logger logger = LoggerFactory.getLogger(RealTimeMergeConverter.class);

    private SimpleDateFormat mSDF = null;

    public RealTimeMergeConverter() {
        mSDF = new SimpleDateFormat("yyyyMMdd");
    }

    // Merges history items with real-time items into mCombineItems.
    @Override
    public boolean checkAckDate(String symbolId) {
        // With either list empty, both are concatenated, history first, and the data is flagged
        // not ready; the call still returns true.
        if (0 == mRTItems.size() || 0 == mHistItems.size()) {
            buildCombineItems();
            mIsDataNotReady = true;
            logger.debug("mergeHistItemWithRTItem():mIsDataNotReady = true");
            return true;
        }
        // On the first call after data becomes available, mNeedResetList makes markConvertReady
        // clear mObjects and copy everything again.
        if (true == mIsDataNotReady) {
            mIsDataNotReady = false;
            mNeedResetList = true;
        }
        KLineItem rtItem = mRTItems.get(0);
        String strAckDate = mAckDate;
        // An ack date of "0" falls back to the first history item's date.
        if (mAckDate.equals("0")) {
            strAckDate = ((HistItem) mHistItems.get(0)).date + "";
        }
        Date RTDate = new Date();
        Date ackFirstDate = new Date();
        // If a parse fails, that date keeps the current time set when it was created.
        try {
            RTDate = mSDF.parse(rtItem.mDate);
            ackFirstDate = mSDF.parse(strAckDate);
        } catch (Exception e) {
            // DO NOT throw exception if date format is incorrect.
            logger.debug("mergeHistItemWithRTItem exception : {}", e.toString());
        }
        // This path copies only history bars. Null entries are skipped and logged, so the combined
        // list can be shorter than mHistItems.
        mCombineItems.clear();
        mbRTInfoExistInDB = false;
        int nHistCount = mHistItems.size();
        for (int i = 0; i < nHistCount; i++) {
            HistItem hItem = (HistItem) mHistItems.get(i);
            if (null != hItem) {
                KLineItem histInfo = new KLineItem(hItem.date + "", hItem.open,
                        hItem.high, hItem.low, hItem.close, hItem.volume);
                mCombineItems.add(histInfo);
            } else {
                logger.info("Hanlde mHistItems, symbolI={}, hItem=null, i={}, ", symbolId, i);
            }
        }
        // A matching date flags the real-time bar as in the DB. A later real-time date flags it as
        // not in the DB, and an earlier one as in the DB.
        if (0 == DateUtils.compareDates(RTDate, ackFirstDate)) {
            mbRTInfoExistInDB = true;
            return true;
        }
        if (0 < DateUtils.compareDates(RTDate, ackFirstDate)) {
            fullConvert();
            mbRTInfoExistInDB = false;
            return true;
        }
        // Real-time date is earlier than the ack date.
        logger.debug("mergeHistItemWithRTItem - error case!!, Quote date is in DB already.");
        mbRTInfoExistInDB = true;
        return true;
    }

    private void buildCombineItems() {
        mCombineItems.clear();
        mbRTInfoExistInDB = false;
        int nHistCount = mHistItems.size();
        for (int i = 0; i < nHistCount; i++) {
            HistItem hItem = (HistItem) mHistItems.get(i);
            if (null != hItem) {
                KLineItem histInfo = new KLineItem("" + hItem.date, hItem.open,
                        hItem.high, hItem.low, hItem.close, hItem.volume);
                mCombineItems.add(histInfo);
            } else {
                logger.info( "Hanlde mHistItems, hItem=null, i={}, ", i);
            }
        }
        int nRtCount = mRTItems.size();
        for (int i = 0; i < nRtCount; i++) {
            KLineItem rtItem = mRTItems.get(i);
            KLineItem rtHist = new KLineItem("" + rtItem.mDate, rtItem.mOpen, rtItem.mHigh, rtItem.mLow,
                    rtItem.mClose, rtItem.mVolume);
            mCombineItems.add(rtHist);
        }
    }

    @Override
    public boolean markConvertReady() {
        super.markConvertReady();    // Class KLineDataAgent method
        if (null == mCombineItems) {
            return false;
        }
        if (true == mNeedResetList) {
            mObjects.clear();
            mNeedResetList = false;
            logger.debug("doConvert():clear mObjects.");
        }
        // An empty mObjects, whether new or just reset, takes the whole combined list. If the
        // combined list is also empty, the history range stays at -1, -1.
        if (0 == mObjects.size()) {
            // First conversion: copy all combined items.
            mObjects.addAll(mCombineItems);
            if (0 == mObjects.size()) {
                mHistUpdateIndex_Start = -1;
                mHistUpdateIndex_End = -1;
            } else {
                mHistUpdateIndex_Start = 0;
                mHistUpdateIndex_End = mObjects.size() - 1;
            }
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
            mRTAddIndex_Start = -1;
            mRTAddIndex_End = -1;
            mbIsConvertReady = true;
            mLastConvertRTExistInDB = mbRTInfoExistInDB;
            return true;
        }
        int nSrcCount = mCombineItems.size();
        int nDestCount = mObjects.size();
        // Growth marks only the new tail: 100 objects and 103 combined items give the range 100 to
        // 102. Otherwise the whole list is marked.
        if (nDestCount < nSrcCount) {
            mHistUpdateIndex_Start = nDestCount;
            mHistUpdateIndex_End = nSrcCount - 1;
            logger.debug("doConvert()_mHistUpdateIndex_Start={}, mHistUpdateIndex_End={}", mHistUpdateIndex_Start, mHistUpdateIndex_End);
        } else if (nDestCount == nSrcCount) {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = nDestCount - 1;
         } else if (nDestCount > nSrcCount) {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = nDestCount - 1;
        }
        KLineItem combineItem = mCombineItems.get(0);
        KLineItem dstItem = (KLineItem) mObjects.get(0);
        // When the first dates differ, a combined date older than the current first object is not
        // added; otherwise a copy is prepended. Either way, the whole list is marked as
        // history-updated, and index 0 is marked for RT and RT-add.
        if (!combineItem.mDate.equals(dstItem.mDate)) {
            // The first item's date changed.
            Date RTDate = new Date();
            Date ackFirstDate = new Date();
            try {
                RTDate = mSDF.parse(combineItem.mDate);
                ackFirstDate = mSDF.parse(dstItem.mDate);
            } catch (Exception e) {
                logger.error("<TA> doConvert() convert date exception : {}", e.toString());
                // A parse failure returns false before the converter is marked ready.
                return false;
            }
            if (0 > DateUtils.compareDates(RTDate, ackFirstDate)) {
                logger.info("<TA> doConvert(): date different. settle state from simulate to Normal or ackDate changed, do not add item.");
            } else {
                KLineItem rtHist = new KLineItem();
                rtHist.copyFrom(mCombineItems.get(0));
                mObjects.add(0, rtHist);
                logger.info("<TA> doConvert(): date different. settle state from simulate to Normal or ackDate changed, add item.");
            }
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mObjects.size() - 1;
            mRTUpdateIndex_Start = 0;
            mRTUpdateIndex_End = 0;
            mRTAddIndex_Start = 0;
            mRTAddIndex_End = 0;
        } else {
            logger.debug("doConvert(): date is the same.");
            // Changed values on the same date put the combined item itself at index 0, so both
            // lists then share that object.
            if (!dstItem.hasSameValues(combineItem)) {
                logger.debug("doConvert(): date is the same but value is different.");
                mObjects.remove(0);
                mObjects.add(0, mCombineItems.get(0));
                mRTUpdateIndex_Start = 0;
                mRTUpdateIndex_End = 0;
                mRTAddIndex_Start = -1;
                mRTAddIndex_End = -1;
            }
            if (nDestCount < nSrcCount) {
                // Appends the combined items past the old end, such as indexes 100 to 102 when
                // growing from 100 to 103.
                mObjects.addAll(nDestCount, mCombineItems.subList(nDestCount, mCombineItems.size()));
                logger.debug("doConvert()_mObjects.size={}, nDestCount={}, nSrcCount={}", mObjects.size(), nDestCount, nSrcCount);
            } else {
                logger.debug("doConvert():nDestCount >= nSrcCount, no need merge.");
            }
        }
        // When the real-time bar moved out of the DB state, the whole list is marked for a history
        // refresh; the end is the last index, size minus one.
        if (true == mLastConvertRTExistInDB && false == mbRTInfoExistInDB) {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
            mRTAddIndex_Start = -1;
            mRTAddIndex_End = -1;
            logger.info("<TA> doConvert():mLastConvertRTExistInDB({}), mbRTInfoExistInDB({}).", mLastConvertRTExistInDB, mbRTInfoExistInDB);
        }
        // Holds the real-time item count, or 0 when the real-time bar is flagged in the DB.
        mLastUpdateFirstHistItemPosition = mRTItems.size();
        if (true == mbRTInfoExistInDB) {
            mLastUpdateFirstHistItemPosition = 0;
        }
        mbIsConvertReady = true;
        // Saved so the next call can detect the in-DB to not-in-DB change checked above.
        mLastConvertRTExistInDB = mbRTInfoExistInDB;
        return true;
    }

    /**
     * Called by checkAckDate when the real-time date is later than the ack date; it does no work
     * and returns true.
     */
    public boolean fullConvert() {
        return true;
    }
}
