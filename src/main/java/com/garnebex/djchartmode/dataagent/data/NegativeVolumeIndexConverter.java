/*
 * Computes a Negative Volume Index line over the merged bars, where index 0 is the newest bar and
 * size-1 the oldest. setConvertReady compares item counts and the realtime-in-DB flag remembered
 * from the previous convert. From that comparison it chooses a full rebuild (finishConvert, which
 * calls calculateAll) or a recalculation of only the realtime update range (calculateIncremental).
 * calculateNVI reads the value at index+1, so every loop runs from older, higher indices down to
 * newer ones. Afterwards the parameter and update ranges are recorded for the next call and for
 * the chart.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * NVI（負量指標）Converter
 *
 */
public class NegativeVolumeIndexConverter extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(NegativeVolumeIndexConverter.class);

    /**
     * 結果有1條線，NVI
     */
    public int INDEX_NVI = 0;

    @Override
    public boolean setConvertReady() {
         
        // Returns without changing any recorded state when there is no data.
        if (false == this.isReady()) {
            // 沒有資料了，還算什麼？
            return false;
        }
        
        super.setConvertReady();
        
        // 如果前次merge後的合併資料Item = 0. 進行完整算出
        // 有無RT = 前次無RT, 本次有RT 進行完整算出
        // 進行完整算出, 設定更新區段
        if (((0 == mLastConvertRTItemCount) && (0 == mLastConvertHistItemCount)) ||
                (false == mLastConvertRTExistInDB) && (true == mKLineInfo.isRTInfoExistInDB())) {
            // A full rebuild happens when nothing was converted before, or when realtime data was
            // separate last time but now lies inside history.
            finishConvert();
            return true;
        }
        
        // histItem count增加, 進行完整
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount ) {
            // 歷史有資料更新. 需要進行完整算出
            finishConvert();
            // More history items than at the last convert means the oldest-to-newest chain
            // changed, so every value is recomputed.
            return true;            
        }
    
        // 本次有RT, 以RT的range進行部分算出
        if (false == mLastConvertRTExistInDB) {
            // 取得KI, Table 中的 更新 Range
            int startUpdate = mKLineInfo.getRTUpdateStart();
            int endUpdate = mKLineInfo.getRTUpdateEnd();
            
            if ((-1 != startUpdate) && (-1 != endUpdate)) {
                calculateIncremental();
                // The realtime count is recorded so that the next incremental call can work out
                // how many new front slots to pad.
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }
        // Hist item不增加. rtItem會有增加
        
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        mbIsConvertReady = true;
        return true;
    }
    
    private void finishConvert() {
        
        // The whole line is rebuilt before the counts below are recorded, so the next call
        // compares against what was just computed.
        this.calculateAll();
        
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean curRTExistInDB  = mKLineInfo.isRTInfoExistInDB();       
        // RT 合併在 Hist中
        if (true == curRTExistInDB) {
            // When realtime data is reported as part of history, the stored realtime count is 0,
            // so a later addLen is measured from 0.
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = curRTExistInDB;
        
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        // The history range covers every merged object, and -1 marks an empty realtime range.
        mHistUpdateIndex_End = this.mKLineInfo.getObjects().size()-1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }
    
    private boolean calculateAll() {
        
        // After clearing, padLineStart(size) fills the line with size zeros so calculateNVI can
        // replace each slot in place. The loop then runs from the oldest slot, which is set to 1,
        // toward index 0.
        int size = mKLineInfo.getObjectCount();

        // 先把線的陣列清空
        clearLines();
        
        // 先填入 0
        padLineStart(size);
        
        // 依序算出 NVI
        for (int i = size-1; i >= 0; i--) {
            calculateNVI(i);
        }

        return true;
        
     }
    
    /**
     * 只算出受即時線影響的結果
     * 增加影響index前面的內容
     */
    private boolean calculateIncremental() {
        
        // Recomputes only the realtime update range; values outside it are kept, only shifted by
        // the padding.
        int rtItemUpdateStart = mKLineInfo.getRTUpdateStart();
        int rtItemUpdateEnd   = mKLineInfo.getRTUpdateEnd();     
        
        int curRTPositionInMergedItem = mKLineInfo.getLastUpdateFirstHistItemPosition();
        
        if ((-1 == rtItemUpdateStart) || (-1 == rtItemUpdateEnd)) {
            return true;
        }
        /*
         * 例如前次FirstHistItemPosition為0，這次為1.
         * 等於內部hist轉為即時, 那麼addLen就會是(1 - 0) = 1, 
         * 需要多push該數量的值到前面去
         */
        int addLen = curRTPositionInMergedItem - (mLastConvertRTItemCount);
        // A zero or negative addLen adds nothing, because padLineStart ignores it.
        padLineStart(addLen);
        
        // 算出 NVI
        for (int i = rtItemUpdateEnd ; i >= rtItemUpdateStart; i--) {
            // Running from the end of the range down to its start lets each index read the already
            // updated value at index+1.
            calculateNVI(i);
        }
        return true;
    }
    
    private void clearLines() {
        // Every line in mLineMap is emptied, not only the NVI line.
        int lineCount = mLineMap.size();
        for (int i = 0; i < lineCount; i++) {
            ArrayList<Object> line = (ArrayList<Object>) mLineMap.get(i);
            line.clear();
        }
    }
    
    /**
     * 以後一筆（較舊）資料的收盤、量與 NVI 算出 index 位置的 NVI
     */
    private boolean calculateNVI(int index) {
        // The NVI line must already have an entry at index and at index+1, otherwise the remove
        // and get below throw IndexOutOfBoundsException.
        ArrayList<Object> mergedItems = this.mKLineInfo.getObjects(); 
        int size = mergedItems.size();
        
        // index 超出範圍，離開
        if ((index < 0) || ( size <= index)) {
            logger.debug("calculateNVI : error index."); //$NON-NLS-1$
            return false;
        }
        
        ArrayList<Object> arrayNVI = (ArrayList<Object>) this.mLineMap.get(INDEX_NVI);
        
        // The oldest bar has no earlier bar to compare with and always starts the chain at 1.
        if (size-1 == index) {
            // 最後一筆（最舊）NVI 起始值為 1
            arrayNVI.remove(index);
            arrayNVI.add(index, Double.valueOf(1));  
            return true;
        } 
        
        // index+1 is the previous, older bar.
        KLineItem klItemLastModifiedDate = (KLineItem) mergedItems.get(index + 1);
        double lastModifiedDateClose = klItemLastModifiedDate.mClose;
        double lastModifiedDateVolume = klItemLastModifiedDate.mVolume;       
        double lastModifiedDateNVI = (Double)arrayNVI.get(index + 1);        
        
        KLineItem klItem = (KLineItem) mergedItems.get(index);
        double curClose = klItem.mClose;
        double curVolume = klItem.mVolume;
         
        // NVI
        double NVI = 0;
        // For example, a previous close of 100, volume 5000 and NVI 1.0, with a current close of
        // 102 and volume 4000, gives 1.0 + 0.02 = 1.02. With volume 6000 the value stays 1.0. A
        // previous close of 0 also keeps the previous value and avoids dividing by zero.
        if ((curVolume < lastModifiedDateVolume) && (0 != lastModifiedDateClose)) {
            // 本日量小於前日量，執行NVI 公式
            NVI = lastModifiedDateNVI + (curClose - lastModifiedDateClose) / lastModifiedDateClose;
            
        } else {
            // 其他狀況，沿用昨日值
            NVI = lastModifiedDateNVI;
        }
        
        // Removing and then inserting replaces the value at index without changing the line
        // length.
        arrayNVI.remove(index);
        arrayNVI.add(index, Double.valueOf(NVI));
        return true;
    }
    
    /**
     * 在 NVI 線的最前面補入 iPadLeft 個 0
     */
    private void padLineStart(int iPadLeft) {
        if (iPadLeft <= 0) {
            // 根本沒東西要塞
            return;
        }

        ArrayList<Object> arrayNVI = (ArrayList<Object>) mLineMap.get(INDEX_NVI);
        
        Double zero = 0.0;

        // 塞在最前面
        for (int i = 0; i < iPadLeft; i++) {
            // Each insert at 0 shifts existing values right, so after padding the old entries sit
            // iPadLeft slots later.
            arrayNVI.add(0, zero);
        }
                
        return;
    }
}
