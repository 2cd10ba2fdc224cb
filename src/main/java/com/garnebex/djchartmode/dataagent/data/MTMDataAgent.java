package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_MTM;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MTM 動量指標的資料轉換
 * 使用 數值陣列集 index 的 0 儲存 mtm 值 集合
 * 使用 數值陣列集 index 的 1 儲存 mtm sma 集合
 */
public class MTMDataAgent extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(MTMDataAgent.class);

    protected int INDEX_MTM = 0;
    protected int INDEX_MTM_SMA = 1; //MTM 的 SMA 線

    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 1;

    /**
     * 此 Converter 支援增量更新
     */
    @Override
    public boolean setConvertReady() {
        //先決條件檢查
        if(false == isReady()) {
            return false;
        }

        super.setConvertReady();

        //需判斷及處理情況
        //mLastConvertRTItemCount=0, mLastConvertHistItemCount=0 => RT,Hist item count==0, RT資料完全更新或尚未啟動
        if(0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) {
            this.markConverted(); //轉換同步,不需進行 setConvertReady() 的後續處理
            return true;
        }
        //mLastConvertRTExistInDB 記錄前次 convert 時,info 的 RT 資料,是否存在 db
        //判斷 info RT 資料的轉換狀態
        if(!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) {
            //info 的 RT tick 資料被轉移到 db 內, convert 資料需要改為 full convert
            this.markConverted();
            return true;
        }

        //判斷需新增的 hist item(s)
        int nHistItems = mKLineInfo.getHistItems().size();
        if(nHistItems > mLastConvertHistItemCount) {
            //hist item 個數有改變，需要進行 full-range 的資料 convert
            this.markConverted(); //轉換同步, 不需進行 setConvertReady() 的後續處理
            return true;
        }

        if(false == mLastConvertRTExistInDB) {
            //目前是 RT tick item(s) 尚未被整併到 hist item(s)
            int range_st = mKLineInfo.getRTUpdateStart();
            int range_end = mKLineInfo.getRTUpdateEnd();
            if((-1 != range_st) && (-1 != range_end)) {
                this.convertRTItemsPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //保留 param 關鍵數值
        mLastParam = mParam.copy();
        //update curr convert. info relate item range
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        mbIsConvertReady = true;
        return true;
    }

    //執行 full convert 並同步轉換狀態
    private void markConverted() {
        //full convert
        this.fullConvertMTM();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        if(true == bRTExistInDB) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTExistInDB;
        //保留 param 關鍵數值
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    //執行 Full convert
    private boolean fullConvertMTM() {
        TAParam_MTM t_param = (TAParam_MTM)mParam;
        int nObjectCount = mKLineInfo.getObjectCount();

        int dayCount = t_param.mDay;
        // Day counts outside 1 to 720 are rejected and leave the lines unchanged.
        if((LIMIT_DAY_MIN > dayCount) || (LIMIT_DAY_MAX < dayCount)) {
            logger.debug("fullConvert, param error : mtmFreq = {}", dayCount);
            return false;
        }

        //n days average
        if(nObjectCount <= dayCount) {
            mLineMap.get(INDEX_MTM).clear();
            mLineMap.get(INDEX_MTM_SMA).clear();
            return true;
        }

        //----------- MTM 與 SMA 線建立 ------------
        //先補 0 值, 再於範圍內重新計算
        //----------- 1. MTM 線 -------------
        ArrayList<Double> mtm_array_data = mLineMap.get(INDEX_MTM);
        mtm_array_data.clear();
        int all_item_count = nObjectCount;
        // For example, 30 items with a day count of 10 give 20 MTM slots, and then 20-10+1 = 11
        // SMA slots.
        int count = all_item_count - dayCount;
        this.appendZeros(INDEX_MTM, count);
        int s_idx = 0;
        int end_idx = mtm_array_data.size()- 1;
        // The slots are filled with zeros first, so recalcMTMRange can replace each one by index.
        this.recalcMTMRange(s_idx, end_idx);

        //----------- 2. MTM SMA 線 -------------
        ArrayList<Double> mtm_sma_array_data = mLineMap.get(INDEX_MTM_SMA);
        mtm_sma_array_data.clear();
        all_item_count = nObjectCount - dayCount;
        count = all_item_count - dayCount + 1;
        this.appendZeros(INDEX_MTM_SMA, count);
        s_idx = 0;
        end_idx = mtm_sma_array_data.size() - 1;
        this.calculateSMARange(mtm_array_data, mtm_sma_array_data, dayCount,
                                s_idx, end_idx);

        return true;
    }

    //執行 convert(place for relative RT (K line) item(s) be added )
    private boolean convertRTItemsPart() {
        int range_st = mKLineInfo.getRTUpdateStart();
        int range_end = mKLineInfo.getRTUpdateEnd();
        if((-1 == range_st) || (-1 == range_end)) {
            return true;
        }

        TAParam_MTM t_param = (TAParam_MTM)mParam;
        int nObjectCount = mKLineInfo.getObjectCount();
        // This is the number of items added ahead of the previously converted range. Both lines
        // are padded at the front to their expected length before the recalculation.
        int hist_update_start = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;

        int dayCount = t_param.mDay;
        if((LIMIT_DAY_MIN > dayCount) || (LIMIT_DAY_MAX < dayCount)) {
            logger.debug("convertRTItemsPart, param error : mtmFreq = {}", dayCount);
            return false;
        }

        //n days average
        if(nObjectCount < dayCount) {
            return true;
        }

        //----------- MTM 線 -------------
        ArrayList<Double> mtm_array_data = mLineMap.get(INDEX_MTM);
        //添加 0 值
        this.prependZeros(INDEX_MTM, (nObjectCount - dayCount) - mtm_array_data.size()); //matchToInfoSize
        //修正 s_idx~end_idx of mtm_array_data，重新賦值
        this.recalcMTMRange(range_st, range_end);

        //----------- MTM SMA 線 -------------
        ArrayList<Double> mtm_sma_array_data = mLineMap.get(INDEX_MTM_SMA);
        //添加 0 值
        this.prependZeros(INDEX_MTM_SMA, (nObjectCount - dayCount - dayCount + 1) - mtm_sma_array_data.size()); //matchToInfoSize
        //修正 s_idx~end_idx of mtm_sma_array_data，重新賦值
        calculateSMARange(mtm_array_data, mtm_sma_array_data, dayCount,
                        range_st, range_end);

        return true;
    }

    /*在更新範圍內，重新計算 MTM 數值資料
     * range_st, range_end 是原始 K 線資料 index
     * 提醒, 此 mtm_arrayData 數值資料集的 index, 須與 K 線資料 index 保
     * 持對應一致(1對1, 更新時再計算時 初始 range 會多修正一個 index, 即 range_st--)
     */
    private boolean recalcMTMRange(int range_st, int range_end) {
        int nObjectCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> objects = mKLineInfo.getObjects();
        ArrayList<Double> mtm_array_data = mLineMap.get(INDEX_MTM);
        int dayCount = ((TAParam_MTM)mParam).mDay;
        // This is the last index that still has an item dayCount positions after it.
        int linedata_end_idx = nObjectCount - dayCount - 1;

        int range_idx_st = range_st;
        int range_idx_end = range_end;
        if(range_idx_end > linedata_end_idx) {
            //超過了取得最後期數據的 items 順序範圍
            range_idx_end = linedata_end_idx;
        }

        if(range_idx_st > 0) {
            // The range is widened by one earlier item so that the value just before the update
            // range is also refreshed.
            range_idx_st--; //此 loop 多取前 1 個 item
        }

        for(int idx= range_idx_end; idx >= range_idx_st; idx--) {
            KLineItem curr_item = objects.get(idx);
            KLineItem item_mdays_before = objects.get(idx + dayCount);
            // MTM is the close at idx minus the close dayCount items later.
            double mtm = curr_item.mClose - item_mdays_before.mClose;

            //確保 mtm 數值的 index 與 K 線 item 對應, 所以取代為新值
            mtm_array_data.remove(idx);
            mtm_array_data.add(idx, mtm);
        } //end of for

        return true;
    }

    /*在更新範圍內，重新計算 MTM SMA 數值資料
     * mtm_marray_data 與 mtm_sma_array_data 分別代表
     * 原始資料集與 sma 計算後的結果集
     */
    protected boolean calculateSMARange(ArrayList<Double> mtm_marray_data, ArrayList<Double> mtm_sma_array_data,
                                     int mtmDays, int range_idx_st, int range_idx_end)
    {
        // This is the highest index whose full window of mtmDays values fits in the source array.
        int first_sma_item_idx = mtm_marray_data.size() - mtmDays;
        if(range_idx_end > first_sma_item_idx) {
            range_idx_end = first_sma_item_idx;
        }

        if(range_idx_st > range_idx_end) {
            return true;
        }

        int end_idx = range_idx_end;
        Double dblAverage;
        // The starting value is a direct average at the last full window. Otherwise it is the next
        // SMA value, which the backward rolling step then adjusts.
        if(end_idx == first_sma_item_idx) {
            //第一個可計算 sma 的 index, 直接算平均值, 以利後續計算
            dblAverage = this.calculateAverage(mtmDays, mtm_marray_data, end_idx);
        } else { //end_idx < first_sma_item_idx
            if((end_idx+1) >= mtm_sma_array_data.size()) {
                //下一個 sma item 尚不存在, 直接計算
                dblAverage = this.calculateAverage(mtmDays, mtm_marray_data, end_idx);
            }
            else { //下一個 sma item 已計算
                dblAverage = mtm_sma_array_data.get(end_idx+1);
            }
        }

        // The loop walks backward, so each SMA is derived from the SMA at idx+1. This matches
        // rollingAverage's head and tail order.
        for(int idx= range_idx_end; idx >= range_idx_st; idx--) {
            if((end_idx == idx) && (end_idx == first_sma_item_idx)) {
                //表，為第一個可計算 sma 的結尾的 index
                mtm_sma_array_data.remove(idx); //不能用 set
                mtm_sma_array_data.add(idx, dblAverage);
            }
            else {
                dblAverage = this.rollingAverage(mtmDays, dblAverage, mtm_marray_data.get(idx+mtmDays), mtm_marray_data.get(idx));
                //注意!變數在迴圈內
                //確保array與info所在index與order是維持一致的(1對1且無重複),
                // 所以 remove 該舊值, add 此新值
                mtm_sma_array_data.remove(idx);
                mtm_sma_array_data.add(idx, dblAverage);
            }
         } //end of for

        return true;
    }

    //計算 srcArray 從 lastUpdateIndex 起 maFreq 個值的平均
    public Double calculateAverage(int maFreq, ArrayList<Double> srcArray, int lastUpdateIndex)
    {
        if((null == srcArray) || (0 == srcArray.size())) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int nSize = srcArray.size();
        if(maFreq <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        int nTermBegin = lastUpdateIndex;
        int nTermEnd = nTermBegin + maFreq;
        if(nTermEnd > nSize) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double dblTotal = 0.0;
        for(int index = nTermBegin; index < nTermEnd; index++) {
            dblTotal += srcArray.get(index);
        }
        //計算SMA
        return dblTotal/maFreq;
    }

    //移動平均計算只需要修改對應週期資料即可
    public Double rollingAverage(int maFreq, Double curr_maValue, Double head, Double tail)
    {
        return curr_maValue - (head-tail) / maFreq ;
    }

    //在線的開頭依序添加 0 值
    private void prependZeros(int lineIndex, int nAddCount) {
        // A zero or negative count adds nothing.
        if(0 >= nAddCount) {
            return;
        }
        ArrayList<Double> tmp_line = mLineMap.get(lineIndex);
        Double invValue = 0.0;
        for(int index = 0; index < nAddCount; index++) {
            tmp_line.add(0, invValue); //注意!! item 數一致時, 改 index=0
        }
    }

    //Append n 個 0 值
    private void appendZeros(int lineIndex, int nAddCount) {
        if(0 >= nAddCount) {
            return;
        }
        ArrayList<Double> tmp_line = mLineMap.get(lineIndex);
        Double invValue = 0.0;
        for(int index = 0; index < nAddCount; index++) {
            tmp_line.add(invValue);
        }
    }
}
