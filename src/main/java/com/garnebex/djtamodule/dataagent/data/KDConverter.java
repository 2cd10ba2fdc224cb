/*
 * Computes the KD indicator into three lines of the inherited line map: RSV, K and D.
 * markConvertReady chooses between a full recompute (fullConvertAll, then computeRSV,
 * computeKValue, computeDValue) and an incremental pass over the K-line source's real-time update
 * range (updateRSVRange, updateKRange, updateDRange). It chooses using the converted item counts
 * and the DB flag kept between calls. Each line is indexed like the K-line list, and each K or D
 * value is smoothed from the value at the next higher index. Once history is finished, a 50 seed
 * is appended to K and D and the hist update range is widened to include it.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_KD;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * [名稱] KD 指標資料轉換類別
 * [功能] 計算 KD 指標的資料與轉換
 *
 * 歷史資料使用完整轉換，即時資料依 K 線資料物件提供的更新區段做增量轉換。
 */
public class KDConverter extends ConverterBase {

    /** log 工具  */
    private static final Logger logger = LoggerFactory.getLogger(KDConverter.class);

    /** 指標陣列的 index，K 值、D 值與 RSV */
    public int INDEX_KVALUE = 0;
    /**
     * These are the keys into mLineMap; RSV sits at key 2, so the map needs at least three entries
     * before computeRSV will run.
     */
    public int INDEX_DVALUE = 1;
    public int INDEX_RSV = 2;

    /** 限制的最大日期天數 -> 720  */
    public int LIMIT_DAY_MAX = 720;

    /** 限制的最小日期天數 -> 2  */
    public int LIMIT_DAY_MIN = 2;

    /** 旗標：是否已加入預設 KD 值  */
    protected boolean mDefaultKDValueAdded = false;

    /** 旗標：KD 指標是否已進行過完整轉換  */
    protected boolean mbKDFullConvert = false;

    // --------------------------------------------------------------------------
    // ---- override methods ----------------------------------------------------
    // --------------------------------------------------------------------------

    /**
     * 設定目前 parameter 是否已轉換完畢，若要進行轉換，則準備轉換需要的資料
     * @return      轉換是否完成
     */
    @Override
    public boolean markConvertReady() {

        // 檢查資料來源物件
        if( !isInputValid() )
            return false;

        // --------------------------------------------------
        // 參數改變時，重設轉換記錄，之後需要完整重算
        // --------------------------------------------------
        boolean bParamChanged = false;
        // The mLastParam check keeps the first call from counting as a parameter change, since
        // isParamChanged reports a change whenever nothing has been copied yet.
        if ( mLastParam != null && true == isParamChanged(0)) {

            // Zeroing both counts makes the nothing-converted test below pass, which sends a
            // changed parameter down the full-recompute path.
            mLastConvertRTItemCount = 0;
            mLastConvertHistItemCount = 0;

            // 需要重新加入預設 KD 值
            mDefaultKDValueAdded = false;

            bParamChanged = true;
        }

        // The base preparation runs after the reset, and its return value is not used here.
        super.markConvertReady();

        // 尚未轉換過任何資料時，重設預設 KD 值旗標
        if( mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0 )
            mDefaultKDValueAdded = false;

        // ---------------------------------------------------------------------------------------------
        // 以下情況進行完整重算：
        // 1. 尚未轉換過任何資料
        // 2. 即時資料由不存在於 DB 變為存在於 DB
        // ---------------------------------------------------------------------------------------------
        if( (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) ||
            (mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB()) ) {

            // fullConvertAll copies the param, sets the update range and adds the end seed itself,
            // so this path returns without reaching the code below.
            fullConvertAll();

            return true;
        }

        // 比較 Hist items 的數量變化，增加的情況需要作完整重算
        if ( mKLineInfo.getHistItems().size() > mLastConvertHistItemCount ) {

            // A longer history list means items were added that the incremental path cannot cover,
            // since that path only touches the real-time range.
            fullConvertAll();

            return true;
        }

        // 即時資料不存在於 DB 時，只重算即時資料的更新區段
        if( !mLastConvertRTExistInDB ) {

            int iStart = mKLineInfo.getRTUpdateStart();
            int iEnd = mKLineInfo.getRTUpdateEnd();

            // A -1 at either end means no real-time items changed, so nothing is recomputed and
            // the stored RT count is left unchanged.
            if( -1 != iStart && -1 != iEnd ){

                // The result of the incremental pass is not checked; the RT count is updated
                // either way.
                prepareIncremental();
                // 將已轉換的即時資料數量記錄更新
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        if ( mParam == null )
            return false;

        // --------------------------------------------------
        // copy param
        // --------------------------------------------------
        mLastParam = mParam.copy();

        // ================================================
        // Init Index for TA Updation
        // ================================================
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if(bParamChanged){

            // 參數改變，所有K線重算
            int iCount = mKLineInfo.getObjects().size();

            // A parameter change marks every K-line item, from 0 through count - 1, as updated and
            // sets the real-time range to -1.
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = iCount-1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        // ================================================
        // 歷史資料完成後，在最後加入預設 KD 值 50，
        // 並且 Hist end + 1，更新到最後一筆
        // ================================================
        if ( true == mKLineInfo.mbHistDataFinished ) {

            if ( mDefaultKDValueAdded == false ) {

                // addEndKD appends one entry to K and D, so the hist end index grows by one to
                // reach it. The flag keeps later calls from appending a second seed.
                addEndKD();
                mHistUpdateIndex_End++;

                // -----------------------------
                mDefaultKDValueAdded = true;
                // -----------------------------
            }
        }

        // 設定旗標，參數已轉換完畢
        mbIsConvertReady = true;

        return true;
    }

    /**
     * 流程：Full convert 所有的資料
     * @return          整個 fullConvert 流程是否成功
     */
    private boolean fullConvertAll() {

        // Clearing K and D is needed because computeKValue and computeDValue return early when
        // their list already matches their input in length, which would keep stale values. RSV is
        // cleared inside computeRSV.
        mDefaultKDValueAdded = false;
        if ( null != mLineMap.get( INDEX_KVALUE ) )
            mLineMap.get( INDEX_KVALUE ).clear();
        if ( null != mLineMap.get( INDEX_DVALUE ) )
            mLineMap.get( INDEX_DVALUE ).clear();
        // 完整計算 RSV、K 值與 D 值
        prepareFull();

        // 指標轉換旗標
        mbKDFullConvert = true;

        // The RT count is stored as 0 when RT data is in the DB. markConvertReady compares the
        // stored hist count to detect growth, and uses the stored DB flag to detect RT data moving
        // into the DB.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        boolean bRTInfoExistAtDB = mKLineInfo.isRTInfoExistInDB();
        if( true == bRTInfoExistAtDB ) {

            mLastConvertRTItemCount = 0;
        }

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;

        // -----------------
        // 狀態記錄
        // -----------------
        mLastConvertRTExistInDB = bRTInfoExistAtDB;

        // ---------------------------------

        if ( mParam == null )
            return false;

        // ---------------------------------

        // --------------------------------------------------
        // copy param
        // --------------------------------------------------
        mLastParam = mParam.copy();

        // ================================================
        // Init Index for TA Updation
        // ================================================
        mHistUpdateIndex_Start = 0;
        // After a full pass the whole K-line list, from 0 to size - 1, is the hist update range,
        // and the RT range is -1 to -1.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;

        // ================================================
        // 歷史資料完成後，在最後加入預設 KD 值 50，
        // 並且 Hist end + 1，更新到最後一筆
        // ================================================
        if ( true == mKLineInfo.mbHistDataFinished ) {

            if ( mDefaultKDValueAdded == false ) {

                addEndKD();
                mHistUpdateIndex_End++;

                // -----------------------------
                mDefaultKDValueAdded = true;
                // -----------------------------
            }
        }

        // -----------------------------------
        // 設定旗標，參數已轉換完畢
        // -----------------------------------
        mbIsConvertReady = true;

        return true;
    }

    /**
     * 流程：準備 Full convert KD 資料
     * @return      準備是否已完成
     */
    private boolean prepareFull() {

        // Each step reads the line the previous one filled, so RSV, K, D must run in this order;
        // the first failure stops the chain.
        if( !computeRSV() )
            return false;

        if( !computeKValue() )
            return false;

        if( !computeDValue() )
            return false;

        return true;
    }

    /**
     * 流程：準備 incremental convert KD 資料
     * @return          準備是否已完成
     */
    private boolean prepareIncremental() {

        // Same order as prepareFull; each step reads values the previous step has just rewritten.
        if( !updateRSVRange() )
            return false;

        if( !updateKRange() )
            return false;

        if( !updateDRange() )
            return false;

        return true;
    }

    /**
     * 計算 RSV 數值與陣列
     * @return          計算是否完成
     */
    private boolean computeRSV(){

        // 取得日期參數
        int day = getDay();

        // 取得目前的 K 線資料數量
        int count = mKLineInfo.getObjectCount();

        // With fewer items than the day window no RSV can be formed. This returns true before the
        // clear, so the RSV list is left as it was.
        if( count < day ){

            logger.debug("prepareFullRSV:no enough information to generate RSV.");
            return true;
        }
        if ( mParam == null ) {

            return false;
        }

        // 檢查是否有保留出來儲存 RSV 的顯示陣列
        if( mParam.getLineCount() > mLineMap.size() ) {

            logger.debug("prepareFullRSV:RSV should be line2, it seems mLineMap create error.");
            return false;
        }

        // 取得 K 線陣列，其內容物件為 KLineItem
        ArrayList array = mKLineInfo.getObjects();

        // 取得 RSV 陣列
        ArrayList RSVArray = mLineMap.get( INDEX_RSV );
        // 清空資料
        RSVArray.clear();

        // After the clear arrayCount is 0, so RSV gets count - day + 1 entries, one per full
        // window. For example, 10 items with day 9 give entries at indexes 0 and 1, covering
        // windows 0..8 and 1..9.
        int arrayCount = RSVArray.size();
        int indexCount = count - arrayCount - day + 1;

        for( int index = arrayCount; index < arrayCount + indexCount; index++ ){

            Double value = null;

            // 計算 Extremum
            Pair2 ex = getExtremum(day, array, index);

            if( ex != null ) {

                // RSV at an index uses that item's close and the window that starts at it.
                value = calcRSV(ex, ((KLineItem)array.get(index)).mClose);
            }

            if( value != null )
                RSVArray.add(value);
        }

        return true;
    }

    /**
     * 計算 K 值與 K 值陣列
     * @return          計算是否完成
     */
    private boolean computeKValue(){

        // 取得 RSV 陣列
        ArrayList RSVArray = mLineMap.get( INDEX_RSV );

        // 取得 K 值陣列
        ArrayList KValueArray = mLineMap.get( INDEX_KVALUE );

        // 檢查陣列是否為空
        if ( RSVArray == null || KValueArray == null ) {
            logger.debug("prepareFullKValue:RSV or K array is invalid");
            return false;
        }

        // check array size
        if ( RSVArray.size() == KValueArray.size() )
            return true;

        // 清空資料
        KValueArray.clear();

        // RSV 權重
        int N = getRSVWeight();

        // 取得資料數目
        int arrayCount = RSVArray.size();
        // 初始 K 值為 50
        double lastK = 50.0;

        // K = ((N-1)*昨天K值 + 今天RSV值)/N
        double dLast = N - 1;
        // The walk starts at the highest index with K seeded at 50 and moves toward 0. Inserting
        // each result at index 0 keeps K aligned with its RSV. For example, with N = 3 and a last
        // RSV of 80: (2 * 50 + 80) / 3 = 60, which then feeds the next lower index.
        for( int index = arrayCount - 1; index >= 0; index-- ){

            double dCurRSV = (Double)RSVArray.get(index);
            double dCurK = 0.0;

            dCurK = (dLast*lastK + dCurRSV)/N;

            // 從陣列後端往前計算，所以加入到 index 0
            KValueArray.add( 0, dCurK );

            lastK = dCurK;
        }

        return true;
    }

    /**
     * 計算 D 值與 D 值陣列
     * @return          計算是否完成
     */
    private boolean computeDValue(){

        // 取得 K 值陣列
        ArrayList KValueArray = mLineMap.get( INDEX_KVALUE );

        // 取得 D 值陣列
        ArrayList DValueArray = mLineMap.get( INDEX_DVALUE );

        // 檢查陣列是否為空
        if ( KValueArray == null || DValueArray == null ) {
            logger.debug("prepareFullDValue:K or D array is invalid");
            return false;
        }

        // check array size
        if ( KValueArray.size() == DValueArray.size() )
            return true;

        // 清空資料
        DValueArray.clear();

        // K 值權重
        int M = getKWeight();

        // 取得資料數目
        int arrayCount = KValueArray.size();
        // 初始 D 值為 50
        double lastD = 50.0;

        // D = ((M-1)*昨天D值 + 今天K值)/M
        double dLast = M - 1;
        // This is the same recursion with weight M applied to K and seeded at D = 50. For example,
        // with M = 3 and K = 60: (2 * 50 + 60) / 3 ≈ 53.33.
        for( int index = arrayCount - 1; index >= 0; index-- ){

            double dCurK = (Double)KValueArray.get(index);
            double dCurD = 0.0;

            dCurD = (dLast*lastD + dCurK)/M;

            // 從陣列後端往前計算，所以加入到 index 0
            DValueArray.add( 0, dCurD );

            lastD = dCurD;
        }

        return true;
    }

    /**
     * 計算並更新 RSV 範圍陣列
     * @return          更新是否完成
     */
    private boolean updateRSVRange(){

        int iStart = mKLineInfo.getRTUpdateStart();
        int iEnd = mKLineInfo.getRTUpdateEnd();

        if( -1 == iStart || -1 == iEnd )
            return true;

        // 取得目前的 K 線資料數量
        int count = mKLineInfo.getObjectCount();

        // 需要在陣列前端補上的項目數量
        int iCalculateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition();

        // The result is the number of 0.0 placeholders prepended below, which shifts the old
        // entries to match the grown K-line list. For example, a position of 5 with 3 converted RT
        // items prepends 2.
        iCalculateIndex = iCalculateIndex - mLastConvertRTItemCount;

        // 取得日期參數
        int day = getDay();

        if( day <= 0 )
            return false;

        if( count < day ){

            return true;
        }

        // 取得 K 線陣列，其內容物件為 KLineItem
        ArrayList array = mKLineInfo.getObjects();

        // 取得 RSV 陣列
        ArrayList RSVArray = mLineMap.get( INDEX_RSV );

        // ================
        // 設定新增的項目為 0，以免不連續
        // ================
        for( int i=0; i<iCalculateIndex; i++ )
            RSVArray.add(0, 0.0);

        // 重新計算的範圍，起點不超過陣列最後一筆
        int indexCount = iEnd + 1;
        // The rebuild starts one past iEnd, capped at the last index, and runs down to iStart. An
        // entry whose window would run past the list end keeps its old value, because getExtremum
        // returns null.
        if( indexCount >= RSVArray.size() )
            indexCount = RSVArray.size() - 1;

        // 由後往前重算範圍內的 RSV
        for( int index = indexCount; index >= iStart; index-- ) {

            // 計算 Extremum
            Pair2 ex = getExtremum(day, array, index);
            Double value = null;

            if( ex != null ) {

                value = calcRSV(ex, ((KLineItem)array.get(index)).mClose);
            }

            if( value != null ){

                // The remove-then-add pair replaces the value at that index without shifting the
                // others.
                RSVArray.remove(index);
                RSVArray.add(index, value);
            }
        }

        return true;
    }

    /**
     * 計算並更新 K 值形成的陣列
     * @return          更新是否完成
     */
    private boolean updateKRange(){

        int iStart = mKLineInfo.getRTUpdateStart();
        int iEnd = mKLineInfo.getRTUpdateEnd();

        if( -1 == iStart || -1 == iEnd )
            return true;

        // 取得目前的 K 線資料數量
        int count = mKLineInfo.getObjectCount();

        // 需要在陣列前端補上的項目數量
        int iCalculateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition();

        iCalculateIndex = iCalculateIndex - mLastConvertRTItemCount;

        // 取得日期參數
        int day = getDay();

        if( day <= 0 )
            return false;

        if( count < day ) {

            return true;
        }

        // 取得 K 值陣列
        ArrayList KValueArray = mLineMap.get( INDEX_KVALUE );

        // ================
        // 設定新增的項目為 0，以免不連續
        // ================
        for( int i=0; i<iCalculateIndex; i++ )
            KValueArray.add(0, 0.0);

        // 取得 RSV 陣列
        ArrayList RSVArray = mLineMap.get( INDEX_RSV );

        // RSV 權重
        int N = getRSVWeight();

        // K = ((N-1)*昨天K值 + 今天RSV值)/N
        double dLast = N - 1;

        // 重新計算的範圍，起點不超過陣列最後一筆
        int indexCount = iEnd + 1;
        if( indexCount >= KValueArray.size() )
            indexCount = KValueArray.size() - 1;

        // Going from high to low index lets each K use the already rewritten K at index + 1 as its
        // previous value.
        for( int index = indexCount; index >= iStart; index-- ){

            // The highest entry has no index + 1 to draw from, so it is left unchanged.
            if( index+1 >= KValueArray.size() ) {

                continue;
            }

            double dCurRSV = (Double)RSVArray.get(index);
            double dLastK = (Double)KValueArray.get(index+1);

            double dCurK = 0.0;
            dCurK = (dLast*dLastK + dCurRSV)/N;

            KValueArray.remove(index);
            KValueArray.add(index, dCurK);
        }

        return true;
    }

    /**
     * 計算並更新 D 值形成的陣列
     * @return          更新是否完成
     */
    private boolean updateDRange(){

        int iStart = mKLineInfo.getRTUpdateStart();
        int iEnd = mKLineInfo.getRTUpdateEnd();

        if( -1 == iStart || -1 == iEnd )
            return true;

        // 取得目前的 K 線資料數量
        int count = mKLineInfo.getObjectCount();

        // 需要在陣列前端補上的項目數量
        int iCalculateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition();

        iCalculateIndex = iCalculateIndex - mLastConvertRTItemCount;

        // 取得日期參數
        int day = getDay();

        if( day <= 0 )
            return false;

        if( count < day )
            return true;

        // 取得 K 值陣列
        ArrayList KValueArray = mLineMap.get( INDEX_KVALUE );

        // 取得 D 值陣列
        ArrayList DValueArray = mLineMap.get( INDEX_DVALUE );

        // ================
        // 設定新增的項目為 0，以免不連續
        // ================
        for( int i=0; i<iCalculateIndex; i++ )
            DValueArray.add(0, 0.0);

        // K 值權重
        int M = getKWeight();

        // D = ((M-1)*昨天D值 + 今天K值)/M
        double dLast = M - 1;

        // 重新計算的範圍，起點不超過陣列最後一筆
        int indexCount = iEnd + 1;
        if( indexCount >= DValueArray.size() )
            indexCount = DValueArray.size() - 1;

        // D at each index comes from K at that index and the freshly rewritten D at index + 1,
        // walked high to low as in updateKRange.
        for( int index = indexCount; index >= iStart; index-- ){

            if( index+1 >= DValueArray.size() ) {
                continue;
            }

            double dCurK = (Double)KValueArray.get(index);
            double dLastD = (Double)DValueArray.get(index+1);

            double dCurD = 0.0;
            dCurD = (dLast*dLastD + dCurK)/M;

            DValueArray.remove(index);
            DValueArray.add(index, dCurD);
        }

        return true;
    }

    /**
     * 於 K 值與 D 值陣列末端加入預設的 50 值資料
     * @return      加入是否完成
     */
    private boolean addEndKD() {

        ArrayList KValueArray = mLineMap.get( INDEX_KVALUE );
        ArrayList DValueArray = mLineMap.get( INDEX_DVALUE );

        // 檢查陣列是否為空
        if ( KValueArray == null || DValueArray == null ) {
            logger.debug("addEndKD:K or D array is invalid");
            return false;
        }

        // 檢查是否一筆資料都沒有
        if( KValueArray.size() == 0 || DValueArray.size() == 0 ) {
            // With either list empty there is nothing to extend. True is still returned, and
            // markConvertReady sets its added flag regardless.
            logger.debug("addEndKD: no data in list, return.");
            return true;
        }

        // 在 K、D 陣列最後加入預設值 50
        KValueArray.add( 50.0 );
        DValueArray.add( 50.0 );

        return true;
    }

    /**
     * 取得陣列 srcArray，從 startIndex 開始算，到 startIndex + maFreq 的最大與最小值，並以 Pair2 合在一起回傳
     * @param maFreq        日期資料參數
     * @param startIndex    開始位置 index 參數
     * @param srcArray      原始陣列
     * @return              若無結果，例如陣列太短、沒有資料，回傳 null，否則回傳 Pair2
     */
    private Pair2 getExtremum(int maFreq, ArrayList<KLineItem> srcArray, int startIndex) {

        if ( (srcArray == null) || (srcArray.size() == 0) ) {
            logger.debug("getExtremum-srcArray is invalid.");
            return null;
        }

        int iArraySize = srcArray.size();

        double maxValue = 0;
        double minValue = 0;

        if ( maFreq <= 0 ) {

            logger.debug("getExtremum:maFreq is an invalid value.");
            return null;
        }

        // 最後的 key 值，超過陣列邊界則無法計算
        int lastKey = startIndex + maFreq;

        // The window covers startIndex through startIndex + maFreq - 1. For example, maFreq 3 at
        // startIndex 4 in a list of 6 would need index 6, so it returns null.
        if ( lastKey > iArraySize ) {

            logger.debug("getExtremum-srcArray not enough data");
            return null;
        }

        for (int i = startIndex; i < lastKey; i++) {

            KLineItem item = srcArray.get(i);
            double high = item.mHigh;
            double low = item.mLow;

            // 尋找最大的 high 與最小的 low
            if ( i == startIndex ) {

                // The first item seeds both extremes, so no sentinel starting value is needed.
                maxValue = high;
                minValue = low;

            } else {

                if ( maxValue < high )
                    maxValue = high;

                if ( minValue > low )
                    minValue = low;
            }
        }

        return new Pair2(maxValue, minValue);
    }

    /**
     * 使用最大與最小值計算 RSV
     * @param extremums     最大與最小值
     * @param close         收盤價
     * @return              RSV 結果
     */
    private Double calcRSV(Pair2 extremums, double close){

        double maxValue = (Double)extremums.first;
        double minValue = (Double)extremums.second;

        double value;
        // Equal high and low would divide by zero, so a flat window gets the midpoint 50. For
        // example, high 12, low 8 and close 11 give (11 - 8) / (12 - 8) * 100 = 75.
        if(maxValue != minValue)
            value = (close - minValue)/(maxValue - minValue)*100;
        else
            value = 50f;

        return value;
    }

    /**
     * 檢查參數是否改變，mLastParam 為 null 視為改變
     * @param level     未使用
     * @return          參數是否改變
     */
    protected boolean isParamChanged(int level) {

        if ( mLastParam == null )
            return true;
        if ( mParam == null )
            return false;

        // level is ignored. Only day, RSV weight and K weight are compared, and both params must
        // be TAParam_KD or the casts throw ClassCastException.
        boolean bChanged = false;
        TAParam_KD param1 = (TAParam_KD)mParam;
        TAParam_KD param2 = (TAParam_KD)mLastParam;

        // 檢測日期參數是否更動
        bChanged |= param1.mDay != param2.mDay;
        // 檢測 RSV 權重參數是否更動
        bChanged |= param1.mRSVWeight != param2.mRSVWeight;
        // 檢測 K 權重參數是否更動
        bChanged |= param1.mKWeight != param2.mKWeight;

        return bChanged;
    }

    /**
     * 會把類別對應的變數都給清乾淨
     */
    @Override
    public void clear3() {

        super.clear3();

        // Resetting the seed flag lets the next conversion append the 50 seed again.
        mDefaultKDValueAdded = false;
        mbKDFullConvert = false;
    }

    // 取得日期參數
    protected int getDay() {

        // These getters cast mParam, so it must be a non-null TAParam_KD.
        return ((TAParam_KD)mParam).mDay;
    }

    // 取得 RSV 權重
    protected int getRSVWeight() {

        return ((TAParam_KD)mParam).mRSVWeight;
    }

    // 取得 K 值權重
    protected int getKWeight() {

        return ((TAParam_KD)mParam).mKWeight;
    }

}
