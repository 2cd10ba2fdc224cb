package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * [名稱] 技術指標資料轉換類別
 * [功能] 計算各類技術指標的資料與轉換的比較泛用類別
 */
public class IndicatorConverter extends DataConverter {

    /** log 工具  */
    private static final Logger logger = LoggerFactory.getLogger(IndicatorConverter.class);

    /** 關聯的 K 線物件  */
    protected KLineDataAgent mKLineInfo = null;
    /** 儲存指標顯示陣列的 map 物件，key 為 index，對應 value 為 arrayList 物件  */
    protected HashMap<Integer, ArrayList> mLineMap = null;
    /** Map 物件的 synchronized 鎖定物件  */
    protected Object mLineMapLock = new Object();

    /**
     * 設定一個 K 線的資料來源物件
     * @param converter                   Kline DataConverter
     */
    public void setKLineInfo(DataConverter converter) {

        // The cast fails with ClassCastException if converter is not a KLineDataAgent; passing null is
        // allowed and makes isInputValid return false.
        mKLineInfo = (KLineDataAgent) converter;
    }

    /**
     * 檢查 K 線資料、參數與線條 map 是否可用
     * @return      boolean     是否可進行轉換
     */
    protected boolean isInputValid() {

        // All four checks must pass before any conversion; mLineMap is only built by setParam, so
        // a converter with no param set is rejected here.
        if ( mKLineInfo == null ) {
            logger.debug("TAConverter_Indicator:mKLineInfo is null");
            return false;
        }
        if ( mKLineInfo.getObjectCount() == 0 ) {
            logger.debug("TAConverter_Indicator:mKLineInfo is empty.");
            return false;
        }
        if ( mParam == null ) {
            logger.debug("TAConverter_Indicator:no param.");
            return false;
        }
        if ( mLineMap == null ) {
            logger.debug("TAConverter_Indicator:mLineMap is null, need to set param to initial it.");
            return false;
        }

        return true;
    }

    /**
     * 初始化 HashMap mLineMap，建立對應指標顯示線條數量的資料陣列 map
     * @return      boolean     建立是否完成
     */
    protected boolean initLineMap() {

        // Builds a fresh map on every call, dropping any lists held before. Keys are Integer line
        // indexes 0..getLineCount()-1, each with its own empty list.
        synchronized (mLineMapLock) {

            mLineMap = new HashMap();
            int iCount = mParam.getLineCount();

            // 以線條 index 作為 key，建立各線條的資料陣列
            for (int i=0; i < iCount; i++) {

                ArrayList list = new ArrayList();
                mLineMap.put(i, list);
            }

            return true;
        }
    }

    /**
     * 釋放 HashMap mLineMap 與內部各項目的記憶體
     * @return      boolean     釋放是否完成
     */
    protected boolean releaseLineMap() {

        // Calling this twice, or before setParam, is harmless.
        if ( mLineMap == null )
            return true;

        // Relies on keys being exactly 0..size-1 as initLineMap creates them; a missing key would
        // give a null list and a NullPointerException on clear.
        int iCount = mLineMap.size();

        for (int i=0; i<iCount; i++) {

            ArrayList list = mLineMap.get(i);
            list.clear();
        }

        for (int i=0; i<iCount; i++)
            mLineMap.remove(i);

        // Setting null makes isInputValid fail until setParam builds the map again.
        mLineMap = null;

        return true;
    }

    // --------------------------------------------------------------------------
    // ---- override methods ----------------------------------------------------
    // --------------------------------------------------------------------------

    /**
     * 設定指標的參數物件，主要用於解析 TAParam 參數後，建立 HashMap 類別
     * 用以儲存指標的顯示陣列
     * @param param 指標的參數物件
     * @return      boolean 設定是否成功
     */
    @Override
    public boolean setParam(TAParam param) {

        // The lock is reentrant, so initLineMap can take it again from inside this block.
        synchronized (mLineMapLock) {

            if ( super.setParam(param) == false )
                return false;

            // An existing map is kept even if the new param has a different line count; only
            // clear3 drops it so the next setParam rebuilds it.
            if ( mLineMap == null ) {

                initLineMap();
            }

            return true;
        }
    }

    /**
     * 清除資料結構
     */
    @Override
    public void clear3() {

        synchronized (mLineMapLock) {

            super.clear3();

            releaseLineMap();
        }
    }

    /**
     * 取得指定線條編號的資料項目數量
     * @param lineIndex 線條編號
     * @return          int 資料項目數量
     */
    @Override
    public int getObjectCountFor(int lineIndex) {

        synchronized (mLineMapLock) {

            if ( mLineMap == null )
                return 0;
            if ( mParam == null )
                return 0;

            // Bounds come from the current param's line count, not the map size, so the two must
            // agree.
            if ( lineIndex < 0 || lineIndex >= mParam.getLineCount() )
                return 0;

            ArrayList list = mLineMap.get(lineIndex);
            if ( list == null )
                return 0;

            return list.size();
        }
    }

    /**
     * 取得 arrayList 的項目數
     * @param lineIndex 顯示線條編號
     * @return          int 項目數
     */
    @Override
    public int getItemCountFor(int lineIndex) {

        synchronized (mLineMapLock) {

            if ( mLineMap == null )
                return 0;
            if ( mParam == null )
                return 0;

            if ( lineIndex < 0 || lineIndex >= mParam.getLineCount() )
                return 0;

            ArrayList list = mLineMap.get(lineIndex);
            if ( list == null )
                return 0;

            return list.size();
        }
    }

    /**
     * 取得指定日期與編號的資料數值
     * @param index     資料日期索引編號
     * @param lineIndex 資料線條編號
     * @return          double 資料數值
     */
    @Override
    public double getValueAt(int index, int lineIndex) {

        synchronized (mLineMapLock) {

            if ( mLineMap == null )
                return ERROR_VALUE;
            // Unlike the other failure paths, a missing param returns 0 rather than ERROR_VALUE,
            // so callers cannot tell it apart from a real zero.
            if ( mParam == null )
                // 參數尚未設定時回傳 0
                return 0;

            if ( lineIndex < 0 || lineIndex >= mParam.getLineCount() )
                return ERROR_VALUE;

            ArrayList list = mLineMap.get(lineIndex);
            if ( list == null)
                return ERROR_VALUE;

            if ( index < 0 || index >= list.size() )
                return ERROR_VALUE;

            try {

                // A null element makes the unboxing throw; the catch below turns that, or any
                // other element type, into ERROR_VALUE.
                return (Double)list.get(index);
            }
            catch ( Exception e ) {

                logger.info("<TA>no need to handle. index({}), e={}", index, e.toString());
                return ERROR_VALUE;
            }
        }
    }
}
