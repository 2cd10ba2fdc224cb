/*
 * Builds a moving average of closing prices plus up to three upper and three lower bands offset by
 * fixed percentages, kept as parallel lists in mLineMap. setConvertReady is the entry point. It
 * either rebuilds everything through markConverted and fullConvertLines, or updates incrementally:
 * convertHistItemsPart appends new averages and convertRTItemsPart recomputes the live span in
 * place. The inherited counters, DB flag, parameter snapshot and update ranges record what was
 * converted last time and choose the path on the next call. Each average at index i covers closes
 * i through i+period-1.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_MAChannel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MA 通道的資料轉換
 */
public class MAChannelDataAgent extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(MAChannelDataAgent.class);

    /**
     * Line slots: 0 holds the average, 1 to 3 the upper bands and 4 to 6 the lower bands, which is
     * the split mParamLineMax yields for seven lines.
     */
    protected int INDEX_MA = 0;
    protected int INDEX_UB1 = 1;
    protected int INDEX_UB2 = 2;
    protected int INDEX_UB3 = 3;
    protected int INDEX_LB1 = 4;
    protected int INDEX_LB2 = 5;
    protected int INDEX_LB3 = 6;

    /**
     * Index of the last upper band, -1 until setConvertReady first derives it from the parameter;
     * it is only computed while still -1.
     */
    protected int mParamLineMax = -1;

    /**
     * 此 Converter 支援增量更新
     */
    @Override
    public boolean setConvertReady() {
        //先決條件檢查
        if(false == isReady()) {
            return false;
        }

        if(-1 == mParamLineMax) {
            TAParam_MAChannel t_param = (TAParam_MAChannel)mParam;
            mParamLineMax = (t_param.getLineCount() - 1)/2;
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

        //判斷參數是否改變
        if(true == isParamChanged()) {
            //參數有變，需要更新所有資料
            this.markConverted(); //轉換同步,不需進行 setConvertReady() 的後續處理
            return true;
        }

        //判斷需新增的 hist item(s)
        int nHistItems = mKLineInfo.getHistItems().size();
        // New history items only need the missing averages appended; existing entries are kept,
        // unlike the full rebuild paths above.
        if(nHistItems > mLastConvertHistItemCount) {
            this.convertHistItemsPart();
            mLastConvertHistItemCount = nHistItems;
        }
        //else,nHistItems == mLastConvertHistItemCount, 為已轉換情況

        if(false == mLastConvertRTExistInDB) {
            //目前是 RT tick item(s) 尚未被整併到 hist item(s)
            int range_st = mKLineInfo.getRTUpdateStart();
            int range_end = mKLineInfo.getRTUpdateEnd();
            // Both bounds set means the info reports an RT update span; -1 in either means there
            // is nothing to recompute.
            if((-1!=range_st) && (-1!=range_end)) {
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
        this.fullConvertLines();
        // The result of fullConvertLines is not checked, so these counters are synced even when
        // the lines were left empty.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        if(true == bRTExistInDB) {
            // Once the RT data sits in the DB, zero pending RT items are recorded, matching the
            // flag stored below.
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTExistInDB;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        // The whole object range counts as updated, and -1 marks that no RT span is pending.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    //執行 MA 通道的轉換(Full convert)
    private boolean fullConvertLines() {
        // Rebuilds every line from scratch: all lists are cleared, then one average per full
        // window is appended, so n objects with period p give n-p+1 entries, e.g. 10 objects and
        // period 5 give 6.
        TAParam_MAChannel t_param = (TAParam_MAChannel)mParam;
        int nObjectCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> objects = mKLineInfo.getObjects();
        int period = t_param.m_period;
        this.clearLines();
        // A non-positive period would divide by zero, so the lines are left empty.
        if(period <= 0)
        {
            return false;
        }
        // Fewer objects than one period leave all lines empty and report failure.
        if(nObjectCount < period)
        {
            return false;
        }

        int nLineCount = t_param.getLineCount();
        int up_percent = t_param.m_upPercent;
        int down_percent = t_param.m_downPercent;
        // Despite the comment, this is the index of the last upper band; lines above it are lower
        // bands.
        int mid_idx = this.mParamLineMax; //中線 index

        //MA 線
        ArrayList<Double> arrayDataMA = mLineMap.get(INDEX_MA);
        int org_size = arrayDataMA.size();
        // After clearLines org_size is 0, so count reduces to objects - period + 1.
        int count = nObjectCount - org_size - period +1;
        for(int index = org_size; index < org_size + count; index++)
        {
            Double dblAverage = null;
            if(0 == index) {
                // The first entry is summed directly because there is no previous average to roll
                // from.
                dblAverage = this.calculateAverage(period, objects, index);
            }
            else {
                // Later entries roll the previous average by dropping close[index-1] and adding
                // close[index+period-1]; e.g. previous 12, dropped 10, added 15 with period 5
                // gives 12-(10-15)/5 = 13.
                dblAverage = this.rollingAverage(period, arrayDataMA.get(index-1),
                        objects.get(index-1).mClose, objects.get(index+period-1).mClose);
            }

            if(null != dblAverage) {
                arrayDataMA.add(dblAverage);
            }
            //UB1~3, LB1~3 線
            for(int line_index = INDEX_UB1; line_index < nLineCount; line_index++) {
                if(t_param.isLineEnable(line_index)) {
                    int warn_idx = line_index; //warning 線的 index, 不分上下, 從 1~3
                    if(line_index > mid_idx) { //為 下線 情況
                        warn_idx -= mid_idx;
                    }
                    Double dblLine = 1.0;
                    if(line_index <= mid_idx) { //上線 UB1~3
                        // Upper band k sits k*up_percent percent above the average, e.g. band 2
                        // with up_percent 5 gives factor 1.10.
                        dblLine = (100+ (warn_idx * up_percent)) /100.0;
                    }
                    else { //下線 LB1~3
                        // Lower band k sits k*down_percent percent below the average, e.g. band 2
                        // with down_percent 5 gives factor 0.90.
                        dblLine = (100- warn_idx * down_percent) /100.0;
                    }
                    // Disabled bands get nothing appended, so their lists stay empty while enabled
                    // ones track the average list index for index.
                    mLineMap.get(line_index).add(dblAverage * dblLine);
                }
            } //end of for(line_index=...)
        } //end of for(index=org_size...)

        return true;
    }

    //執行 MA 通道的轉換(place for relative K line part OHLC changed and/or item(s) be added )
    private boolean convertHistItemsPart() {
        // Appends averages for windows that became complete since the last conversion, without
        // recomputing existing entries; a non-positive period fails, and a history shorter than
        // one period succeeds with nothing built yet.
        TAParam_MAChannel t_param = (TAParam_MAChannel)mParam;
        int nObjectCount = mKLineInfo.getObjectCount();
        int first_nUpdateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition(); //last_update_st
        int arraySize = nObjectCount - first_nUpdateIndex;

        ArrayList<KLineItem> objects = mKLineInfo.getObjects();
        int period = t_param.m_period;
        if(period <= 0)
        {
            return false;
        }
        if(nObjectCount < period)
        {
            return true; //表尚未建立
        }

        int nLineCount = t_param.getLineCount();
        int up_percent = t_param.m_upPercent;
        int down_percent = t_param.m_downPercent;
        int mid_idx = this.mParamLineMax; //中線 index

        //MA 線
        ArrayList<Double> arrayDataMA = mLineMap.get(INDEX_MA);
        int s_idx = first_nUpdateIndex;
        int org_size = arrayDataMA.size() - s_idx;
        // The update position cancels out: count = objects - current averages - period + 1, e.g.
        // 12 objects, 6 averages and period 5 append 2 entries at indexes 6 and 7.
        int count = arraySize - org_size - period + 1;
        for(int index = org_size+s_idx; index < org_size+s_idx+count; index++)
        {
            Double dblAverage = null;
            // Only reached when the average list was empty, so there is no earlier average to roll
            // from.
            if(0 == index) {
                dblAverage = this.calculateAverage(period, objects, index);
            }
            else {
                dblAverage = this.rollingAverage(period, arrayDataMA.get(index-1),
                            objects.get(index-1).mClose, objects.get(index+period-1).mClose);
            }

            if(null != dblAverage) {
                arrayDataMA.add(dblAverage);
            }

            //Warning 線
            for(int line_index = INDEX_UB1; line_index < nLineCount; line_index++) {
                if(t_param.isLineEnable(line_index)) {
                    int warn_idx = line_index; //warning 線的 index, 不分上下, 從 1~3
                    if(line_index > mid_idx) { //為 下線 情況
                        warn_idx -= mid_idx;
                    }
                    Double dblLine = 1.0;
                    if(line_index <= mid_idx) { //上線 UB1~3
                        dblLine = (100+ (warn_idx * up_percent)) /100.0;
                    }
                    else { //下線 LB1~3
                        dblLine = (100- warn_idx * down_percent) /100.0;
                    }
                    mLineMap.get(line_index).add(dblAverage * dblLine);
                }
            } //end of for(line_index=...)
        } //end of for(index=org_size...)

        return true;
    }

    //執行 MA 通道的轉換(place for relative RT (K line) item(s) be added )
    private boolean convertRTItemsPart() {
        // Recomputes averages in place over the span the live items changed, walking from the
        // newest index back to range_st so each rolling step starts from an already refreshed
        // neighbour.
        int range_st = mKLineInfo.getRTUpdateStart(); //last_RT_update_st
        int range_end = mKLineInfo.getRTUpdateEnd(); //last_RT_update_end
        if((-1==range_st) || (-1==range_end)) {
            return true;
        }

        TAParam_MAChannel t_param = (TAParam_MAChannel)mParam;
        int nObjectCount = mKLineInfo.getObjectCount();
        int first_nUpdateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition(); //last_update_st
        // The front padding count is the first updated history position minus the RT items counted
        // last time; zero or a negative result adds nothing.
        int hist_update_start = first_nUpdateIndex - mLastConvertRTItemCount;
        ArrayList<KLineItem> objects = mKLineInfo.getObjects();
        int period = t_param.m_period;
        if(period <= 0)
        {
            return false;
        }

        if(nObjectCount < period)
        {
            return true; //表尚未建立
        }

        int nLineCount = t_param.getLineCount();
        int up_percent = t_param.m_upPercent;
        int down_percent = t_param.m_downPercent;
        int mid_idx = this.mParamLineMax; //中線 index

        //MA 線
        ArrayList<Double> arrayDataMA = mLineMap.get(INDEX_MA);
        //add 0 value to front
        this.prependZeros(hist_update_start);

        int s_idx = range_st;
        // The walk starts one past range_end but is capped at the last average index; e.g. with 6
        // averages and range 4 to 5, end_idx becomes 5.
        int end_idx = range_end + 1; //each array size increase
        if(end_idx >= arrayDataMA.size()) {
            end_idx = arrayDataMA.size() - 1; //適用 range 連續更新情況
        }
        for(int index = end_idx; index >= s_idx; index--)
        {
            Double dblAverage = null;
            // The last entry has no later neighbour, so it is summed directly from closes index
            // through index+period-1.
            if(index+1 >= arrayDataMA.size()) {
                dblAverage = this.calculateAverage(period, objects, index);
            }
            else {
                // Rolling backwards drops close[index+period] and adds close[index], so the result
                // covers the same window as the forward pass.
                dblAverage = this.rollingAverage(period, arrayDataMA.get(index+1),
                        objects.get(index+period).mClose, objects.get(index).mClose);
            }
            //移除目前修改的 index 的 converted 資料
            this.removeLineItem(index);

            //add result
            if(null != dblAverage) {
                // The old entry at index was removed from every enabled line just above, so this
                // insert replaces it and list positions stay aligned with the objects.
                arrayDataMA.add(index, dblAverage);
            } else {
                // A missing average is stored as the invalid marker so the average list keeps its
                // length.
                arrayDataMA.add(index, DataConstants.INVALID_VALUE);
            }

            //Warning 線
            for(int line_index = INDEX_UB1; line_index < nLineCount; line_index++) {
                if(t_param.isLineEnable(line_index)) {
                    int warn_idx = line_index; //warning 線的 index, 不分上下, 從 1~3
                    if(line_index > mid_idx) { //為 下線 情況
                        warn_idx -= mid_idx;
                    }
                    Double dblLine = 1.0;
                    if(line_index <= mid_idx) { //上線 UB1~3
                        dblLine = (100+ (warn_idx * up_percent)) /100.0;
                    }
                    else { //下線 LB1~3
                        dblLine = (100- warn_idx * down_percent) /100.0;
                    }
                    // Bands are inserted at the same index so each band stays aligned with the
                    // average it was derived from.
                    mLineMap.get(line_index).add(index, dblAverage * dblLine);
                }
            } //end of for(line_index=...)
        } //end of for(index=end_idx...)

        return true;
    }

    //計算 srcArray 從 lastUpdateIndex 起 maFreq 筆收盤價的平均
    public Double calculateAverage(int maFreq, ArrayList<KLineItem> srcArray, int lastUpdateIndex)
    {
        // Averages the closes starting at lastUpdateIndex over maFreq items, e.g. closes 10 to 14
        // with maFreq 5 give 60/5 = 12. It returns ERROR_VALUE for a null or empty list, a
        // non-positive period, or a window running past the end.
        if((null == srcArray) || (0 == srcArray.size()))
        {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int nSize = srcArray.size();
        if(maFreq <= 0)
        {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        int nTermBegin = lastUpdateIndex;
        int nTermEnd = nTermBegin + maFreq;
        // The window is [lastUpdateIndex, lastUpdateIndex+maFreq), so its end must not exceed
        // nSize.
        if(nTermEnd > nSize)
        {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }
        Double dblTotal = 0.0;
        for(int index = nTermBegin; index < nTermEnd; index++)
        {
            dblTotal += srcArray.get(index).mClose;
        }

        return dblTotal / maFreq;
    }

    //移動平均計算只需要修改對應週期資料即可
    public Double rollingAverage(int maFreq, Double curr_maValue, Double head, Double tail) {
        // Shifts the average by one item, removing head's share and adding tail's, e.g. 12 - (10 -
        // 15)/5 = 13.
        return curr_maValue - (head-tail) / maFreq ;
    }

    //判斷參數是否與前次轉換時不同
    private boolean isParamChanged() {
        // Having no snapshot yet counts as a change, so the first incremental pass rebuilds
        // everything.
        if(null == mLastParam) {
            return true;
        }

        TAParam_MAChannel tParam = (TAParam_MAChannel)mParam;
        // TAParam_MAChannel.equals decides equality, so only the fields it compares can trigger a
        // rebuild.
        if(false == tParam.equals((TAParam_MAChannel)mLastParam)) {
            return true;
        }

        return false;
    }

    //清除所有線的資料
    private void clearLines() {
        if(null == mLineMap) {
            return;
        }

        // Clears every line, enabled or not.
        for(int i=0, nSize = mLineMap.size(); i<nSize; i++) {
            mLineMap.get(i).clear();
        }
    }

    //在各啟用線的開頭添加 0 值
    private void prependZeros(int nAddCount) {
        if(0 >= nAddCount) {
            return;
        }

        if(null == mLineMap) {
            return;
        }
        TAParam_MAChannel t_param = (TAParam_MAChannel)mParam;

        //add to MA, UB1~3, LB1~3 line
        Double invValue = 0.0;
        // Pads with 0.0 rather than the invalid marker, and only on enabled lines.
        for(int line_idx=0, nSize = mLineMap.size(); line_idx<nSize; line_idx++) {
            if(true == t_param.isLineEnable(line_idx)) {
                for(int n = 0; n < nAddCount; n++)
                    mLineMap.get(line_idx).add(0, invValue); //注意!! item 數一致時, 改 index=0
            }
        }
    }

    //移除各啟用線在 nIndex 的資料
    private void removeLineItem(int nIndex) {
        // Negative indexes are ignored and leave every line untouched.
        if(0 > nIndex) {
            return;
        }
        if(null == mLineMap) {
            return;
        }
        TAParam_MAChannel t_param = (TAParam_MAChannel)mParam;

        for(int line_idx=0, nSize = mLineMap.size(); line_idx<nSize; line_idx++) {
            if(true == t_param.isLineEnable(line_idx)) {
                // Removal touches only enabled lines, matching how prependZeros and the band loops
                // treat them.
                mLineMap.get(line_idx).remove(nIndex);
            }
        }
    }
}// end of class
