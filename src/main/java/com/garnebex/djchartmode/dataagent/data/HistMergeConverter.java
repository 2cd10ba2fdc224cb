/*
 * Builds the merged candle list for a chart by joining stored history items with live quote
 * candles, then reports which index ranges of the shown list changed. checkAckDate runs first. It
 * fills mCombineItems and compares the first live quote's date with the acknowledged date to
 * decide whether that quote is already stored (mbRTInfoExistInDB). setConvertReady then compares
 * mCombineItems against mObjects, the shown list, and sets the history and real-time update and
 * add ranges. The flags mIsDataNotReady and mNeedResetList carry state between the two calls, so
 * the first complete data set clears the shown list.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.util.DateUtils;

/**
 * 線編譯器轉換器，用於合併歷史資料與即時資料
 */
public class HistMergeConverter extends KLineDataAgent
{
    private static final Logger logger = LoggerFactory.getLogger(HistMergeConverter.class);
    /**
     * Parses eight-digit date strings in year, month, day order, as found in both history and
     * quote items.
     */
    private SimpleDateFormat mSDF = null;

    public HistMergeConverter()
    {
        mSDF = new SimpleDateFormat("yyyyMMdd");
    }

    @Override
    public boolean checkAckDate(String symbol)
    {
        // With either list empty no date comparison is possible, so history and live candles are
        // simply joined and the data is marked not ready; the method still returns true.
        if((0 == mRTItems.size()) || (0 == mHistItems.size()))
        {
            fillCombineItems();
            mIsDataNotReady = true;
            logger.debug("mergeHistItemWithRTItem():mIsDataNotReady = true");
            return true;
        }

        if(true == mIsDataNotReady)
        {
            // First call with both lists filled after a not-ready phase, so setConvertReady must
            // rebuild the shown list from scratch.
            mIsDataNotReady = false;
            mNeedResetList = true;
        }
        KLineItem kloItemQuote = mRTItems.get(0);

        String ackDate;
        // An acknowledged date of "0" means none was given, so the first history item's date is
        // used instead.
        if(mAckDate.equals("0"))
            ackDate = "" + ((HistItem) mHistItems.get(0)).date;
        else
            ackDate = mAckDate;

        // Both dates start as the current time; if parsing fails the exception is only logged and
        // that value is kept for the comparisons below.
        Date dateQuote = new Date();
        Date dateProtox = new Date();
        try {
            dateQuote = mSDF.parse(kloItemQuote.mDate);
            dateProtox = mSDF.parse(ackDate);
        }
        catch(Exception e)
        {
            logger.debug("mergeHistItemWithRTItem exception : ", e.toString());
        }
        KLineItem mklo = null;
        // Only history items go into the combined list on this path, and live candles are not
        // appended, unlike in fillCombineItems. Null history entries are skipped, so the combined
        // list can be shorter than mHistItems.
        mCombineItems.clear();
        mbRTInfoExistInDB = false;
        int nSizeOfHistItems = mHistItems.size();
        for(int i=0; i<nSizeOfHistItems; i++)
        {
            HistItem hItem = (HistItem) mHistItems.get(i);
            if(null != hItem) {
                mklo = new KLineItem("" + hItem.date, hItem.open, hItem.high, hItem.low, hItem.close, hItem.volume);
                mCombineItems.add(mklo);
            }
            else
            {
                logger.info("Hanlde mHistItems, symbolI={}, hItem=null, i={}, ", symbol, i);
                continue;
            }
        }

        if(0 == DateUtils.compareDates(dateQuote, dateProtox))
        {
            mbRTInfoExistInDB = true;
            return true;
        }

        // The quote is newer than the acknowledged day, so it is not yet stored; onNewerQuote is
        // called and its result is ignored.
        if(DateUtils.compareDates(dateQuote, dateProtox) > 0)
        {
            onNewerQuote();
            mbRTInfoExistInDB = false;
            return true;
        }

        // Remaining case: the quote is older than the acknowledged day. It is treated as stored,
        // and true is returned on every path.
        logger.debug("mergeHistItemWithRTItem - error case!!, Quote date is in DB already.");
        mbRTInfoExistInDB = true;
        return true;
    }

    /**
     * Copies every non-null history item, then every live quote item, into new KLineItem objects
     * in that order, and marks the quote as not stored.
     */
    private void fillCombineItems()
    {
        mCombineItems.clear();
        KLineItem combineItem = null;
        KLineItem kloItemQuote = null;
        int nSizeOfHistItems = mHistItems.size();
        mbRTInfoExistInDB = false;
        for(int i=0; i<nSizeOfHistItems; i++)
        {
            HistItem hItem = (HistItem) mHistItems.get(i);
            if(null != hItem) {
                combineItem = new KLineItem("" + hItem.date, hItem.open, hItem.high, hItem.low, hItem.close, hItem.volume);
                mCombineItems.add(combineItem);
            }
            else
            {
                logger.info("Hanlde mHistItems, hItem=null, i={}, ", i);
                continue;
            }
        }

        int nSizeOfQuoteItems = mRTItems.size();
        for(int i=0; i<nSizeOfQuoteItems; i++)
        {
            kloItemQuote = mRTItems.get(i);
            combineItem = new KLineItem("" + kloItemQuote.mDate, kloItemQuote.mOpen, kloItemQuote.mHigh,
                    kloItemQuote.mLow, kloItemQuote.mClose, kloItemQuote.mVolume);
            mCombineItems.add(combineItem);
        }
    }

    @Override
    public boolean setConvertReady()
    {
        // mCombineItems was built by checkAckDate; the diff below copies it into mObjects.
        super.setConvertReady();
        if(null == mCombineItems)
            return false;

        // need to reset list
        if(true == mNeedResetList)
        {
            // Clearing here makes the empty-list branch below copy everything again.
            mObjects.clear();
            mNeedResetList = false;
            logger.debug("doConvert():clear mObjects.");
        }

        // Empty shown list: the whole list is history to repaint, with nothing live to update or
        // add; an empty combined list gives -1 for both ends.
        if(0 == mObjects.size())
        {
            mObjects.addAll(mCombineItems);   // copy all klineitem from combine list to data list
            if(0 == mObjects.size())
            {
                mHistUpdateIndex_Start = -1;
                mHistUpdateIndex_End = -1;
            }
            else
            {
                mHistUpdateIndex_Start = 0;
                mHistUpdateIndex_End = mObjects.size() -1;
            }

            // no items to update in RT line
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;

            // nothing to add in RT line
            mRTAddIndex_Start = -1;
            mRTAddIndex_End = -1;

            mbIsConvertReady = true;
            mLastConvertRTExistInDB = mbRTInfoExistInDB;
            return true;
        }

        int nSrcCount = mCombineItems.size();
        int nDestCount = mObjects.size();

        // Growth is repainted from the old end, so with 5 shown and 8 combined items the history
        // range is 5 to 7; otherwise the full shown list, 0 to size-1, is repainted.
        if(nDestCount < nSrcCount)
        {
            mHistUpdateIndex_Start = nDestCount;
            mHistUpdateIndex_End = nSrcCount - 1;
            logger.debug("doConvert()_mHistUpdateIndex_Start={}, mHistUpdateIndex_End={}",
                    mHistUpdateIndex_Start, mHistUpdateIndex_End);
        }
        else if(nDestCount == nSrcCount)
        {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = nDestCount - 1;
        }
        else if(nDestCount > nSrcCount)
        {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = nDestCount - 1;
        }

        // The first items of both lists are compared, and a differing date there means a new
        // candle at the front.
        KLineItem klo1 = mCombineItems.get(0);
        KLineItem klo2 = (KLineItem)mObjects.get(0);

        if(false == klo1.mDate.equals(klo2.mDate))   // date different case
        {
            // Only the combined list's first item is copied and prepended, the whole list is
            // repainted, and the real-time update and add ranges both become 0 to 0.
            KLineItem newKLO = new KLineItem();
            newKLO.copyFrom(mCombineItems.get(0));
            mObjects.add(0, newKLO);
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mObjects.size() - 1;

            // for settle state from simulate to normal.
            mRTUpdateIndex_Start = 0;
            mRTUpdateIndex_End = 0;
            mRTAddIndex_Start = 0;
            mRTAddIndex_End = 0;

            logger.debug("doConvert(): date different. settle state from simulate to Normal.");
        }
        else    //date same
        {
            logger.debug("doConvert(): date is the same.");
            // Same day with changed values: the front item is replaced by the combined list's own
            // object, not a copy, and only index 0 is flagged as updated.
            if(false == klo2.equalsData(klo1))
            {
                logger.debug("doConvert(): date is the same but value is different.");
                mObjects.remove(0);
                mObjects.add(0, mCombineItems.get(0));
                mRTUpdateIndex_Start = 0;
                mRTUpdateIndex_End = 0;
                mRTAddIndex_Start = -1;
                mRTAddIndex_End = -1;
            }

            // Extra combined items beyond the old length are appended; with 5 shown and 8
            // combined, items 5 to 7 are added. When values and length are unchanged, this method
            // leaves the real-time ranges unassigned.
            if(nDestCount < nSrcCount)
            {
                mObjects.addAll(nDestCount, mCombineItems.subList(nDestCount, mCombineItems.size()));
                logger.debug("doConvert()_mObjects.size={}, nDestCount={}, nSrcCount={}", mObjects.size(), nDestCount, nSrcCount);
            }
            else
            {
                logger.debug("doConvert():nDestCount >= nSrcCount, no need merge.");
            }
        }

        // When the quote moved from stored to not stored, everything is repainted and RT ranges
        // are cleared; this End is the last index, size minus one.
        if((true == mLastConvertRTExistInDB) && (false == mbRTInfoExistInDB))
        {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = getObjects().size() - 1;

            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
            mRTAddIndex_Start = -1;
            mRTAddIndex_End = -1;
        }

        // Position of the first history item: after the live candles when the quote is not stored,
        // or 0 when it already is.
        mLastUpdateFirstHistItemPosition = mRTItems.size();
        if(true == mbRTInfoExistInDB)
            mLastUpdateFirstHistItemPosition = 0;

        mbIsConvertReady = true;
        // Remembered so the next call can detect the quote changing from stored to not stored.
        mLastConvertRTExistInDB = mbRTInfoExistInDB;
        return true;
    }

    /**
     * Hook that checkAckDate calls when the live quote is newer than the acknowledged day; here it
     * only returns true.
     */
    public boolean onNewerQuote()
    {
        return true;
    }
}
