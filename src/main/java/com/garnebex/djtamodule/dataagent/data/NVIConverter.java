/*
 * Computes a negative-volume-index line over the bars in the object list of mKLineInfo, stored as
 * Doubles in the mLineMap entry at INDEX_NVI. Values are built from the last bar backwards: the
 * last bar is 1.0, and each earlier bar takes the value of the next bar, moved by the relative
 * close change only when its volume is lower. markConvertReady chooses between a full rebuild and
 * an incremental pass over the realtime update range. It bases that choice on the item counts and
 * the in-DB flag saved by the previous convert.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NVIConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(NVIConverter.class);

    /**
     * Position of the NVI line in mLineMap; both calculateNVIAt and padFront write to that list.
     */
    public int INDEX_NVI = 0;

    @Override
    public boolean markConvertReady() {
        if (!isInputValid()) {
            return false;
        }
        super.markConvertReady();

        // A full rebuild runs on the first convert, when both saved counts are zero, and when
        // realtime bars have just become covered by history.
        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) || (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {
            fullRecalculate();
            return true;
        }

        // Any growth in the history count also forces a full rebuild, since the incremental pass
        // only covers realtime ranges.
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            fullRecalculate();
            return true;
        }

        // Incremental work happens only while realtime bars sit ahead of history and mKLineInfo
        // reports a realtime update range.
        if (false == mLastConvertRTExistInDB) {
            int update_index_rt_start = mKLineInfo.getRTUpdateStart();
            int update_index_rt_end = mKLineInfo.getRTUpdateEnd();
            if (-1 != update_index_rt_start && -1 != update_index_rt_end) {
                // recalculate by last
                calculateIncremental();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //update last param processed
        mLastParam = mParam.copy();

        // Without a rebuild, the ranges are copied from mKLineInfo, so the NVI line reports the
        // same changed span as the bars.
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        //set convert ready
        mbIsConvertReady = true;
        return true;
    }


    /**
     * 重新設定。
     */
    private void fullRecalculate() {
        calculateAll();

        //set the same item count as rt items, 0 if rt info exists in db.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRtInfoExistInes = mKLineInfo.isRTInfoExistInDB();
        if (true == bRtInfoExistInes) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRtInfoExistInes;
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        // After a rebuild, the whole list counts as changed history and no realtime range is
        // reported.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;

    }


    /**
     * 重算所有資料。
     *
     * @return 狀態，是否完成。
     */
    private boolean calculateAll() {
        // get the items list size of timeAxis
        int timeAxisSize = mKLineInfo.getObjectCount();

        // clear the all line
        clearLines();
        //pad front before lines are added.
        padFront(timeAxisSize);

        // calculate nvi
        for (int i = timeAxisSize - 1; i >= 0; i--) {
            // Runs from the last bar to the first because each value is built from the one after
            // it; the zeros padded above give every index a slot to replace.
            calculateNVIAt(i);
        }
        return true;
    }


    /**
     * 與上次計算的差異完成增量資料更新。
     *
     * @return 狀態，是否完成。
     */
    private boolean calculateIncremental() {
        int update_index_rts = mKLineInfo.getRTUpdateStart();
        int update_index_rte = mKLineInfo.getRTUpdateEnd();

        if (-1 != update_index_rts && -1 != update_index_rte) {

            // Pads by the number of realtime bars added since the last convert so old values stay
            // aligned with their bars. For example, position 7 against a saved count of 5 inserts
            // two zeros; zero or a negative difference adds nothing.
            padFront(mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount);

            // recalculate nvi from end to start of the range
            for (int i = update_index_rte; i >= update_index_rts; i--) {
                // Runs end to start again, so index i reads an already updated value at i+1.
                calculateNVIAt(i);
            }
        }

        return true;
    }


    /**
     * 清除所有資料(值)。
     */
    private void clearLines() {
        for (int i = 0, size = mLineMap.size(); i < size; i++) {
            ((ArrayList<?>) mLineMap.get(i)).clear();
        }
    }


    /**
     * 計算指定位置資料。<br>
     *
     * @param _index 索引值。
     * @return 狀態，是否成功。true：成功，false：失敗。
     */
    private boolean calculateNVIAt(final int _index) {
        ArrayList<Object> arrayTimeAxis = mKLineInfo.getObjects();
        int timeAxisSize = arrayTimeAxis.size();
        if (_index < 0 || timeAxisSize <= _index) {
            logger.debug("calculateNVI : error index.");
            return false;
        }

        // nvi
        KLineItem curItem, nextItem;
        double curClose, nextClose, curVolume, prevVolume, prevNVI;
        @SuppressWarnings("unchecked")
        ArrayList<Double> arrayNVI = (ArrayList<Double>) mLineMap.get(INDEX_NVI);

        // The last bar is the base and gets the value 1.0.
        if (timeAxisSize - 1 == _index) //last item
        {
            arrayNVI.remove(_index);
            arrayNVI.add(_index, 1.0);
        } else {
            nextItem = (KLineItem) arrayTimeAxis.get(_index + 1);
            nextClose = nextItem.mClose;
            prevVolume = nextItem.mVolume;
            prevNVI = arrayNVI.get(_index + 1).doubleValue();

            curItem = (KLineItem) arrayTimeAxis.get(_index);
            curClose = curItem.mClose;
            curVolume = curItem.mVolume;

            // Only a volume lower than the next bar's moves the value, by the relative close
            // change. For example, next value 1.0, next close 10 and current close 11 give 1.1.
            // Otherwise, or when the next close is 0, the next value carries over unchanged.
            if (curVolume < prevVolume) {
                if (0.0 != nextClose) {
                    prevNVI = prevNVI + (curClose - nextClose) / nextClose;
                }
            }

            // Removing and then adding at the same index overwrites in place, so the list must
            // already have an entry at _index.
            arrayNVI.remove(_index);
            arrayNVI.add(_index, Double.valueOf(prevNVI));
        }
        return true;
    }


    /**
     * 在陣列前方插入指定變數個數。
     *
     * @param _size 數量。
     */
    private void padFront(int _size) {
        if (_size <= 0) {
            return;
        }

        Double defaultItem = 0.0;
        @SuppressWarnings("unchecked")
        ArrayList<Double> arrayNVI = (ArrayList<Double>) mLineMap.get(INDEX_NVI);

        for (int i = 0; i < _size; i++) {
            // Zeros go in at index 0, which shifts existing values toward the end.
            arrayNVI.add(0, defaultItem);
        }
    }

}
