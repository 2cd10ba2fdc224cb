package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	class	ChartDataConverter
 *
 *	轉換資料, 需要不同 by data 轉換需求
 */
public class ChartDataConverter {

    private static final Logger logger = LoggerFactory.getLogger(ChartDataConverter.class);
    /**
     * 資料轉換類型
     */
    public enum ConverterType {
        /**
         * The int values are stored but never read in this class.
         */
        CONVERTER_BASE(0),      // base class
        CONVERTER_KLINE(1),     // K 線類資料
        CONVERTER_INDEX(2),     // 指數類資料
        CONVERTER_DATA(3);      // 明細類資料

        private int value = 0;

        private ConverterType(int value) {
            this.value = value;
        }
    }

    /**
     * 基本值
     */
    public static final Double ERROR_VALUE = DataConstants.INVALID_VALUE;

    /**
     * 資料轉換器
     */
    protected ConverterType mConverterType = ConverterType.CONVERTER_BASE;
    /**
     * 資料集
     */
    protected ArrayList<Object> mObjects = null;
    /**
     * 產生該資料的 modelID
     */
    public IndicatorMid mModelID = IndicatorMid.MID_None;
    /**
     * 當前參數
     */
    protected ChartParam mParam = null;
    /**
     * 最後更新的參數
     */
    protected ChartParam mLastParam = null;
    /**
     * 是否作完基本 convert 動作
     */
    protected boolean mbIsConvertReady = false;
    /**
     * 暫存當前符號資訊
     */
    protected StockDetail mSymbolInfo = null;
    /**
     * 暫存上次符號代碼
     */
    protected String mLastSymbolID = "";
    /**
     * 強制完全重轉
     */
    protected boolean mbNeedReconvert = false;

    /**
     *	建構子
     */
    public ChartDataConverter() {
    }


    /**
     * function name: setModelID
     *
     * description:
     *			設定 model id
     * @param modelID
     */
    public void setModelID(IndicatorMid modelID) {
        mModelID = modelID;
    }

    /**
     * function name: getModelID
     *
     * description:
     *			取得 model id
     * @return
     */
    public IndicatorMid getModelID() {
        return mModelID;
    }

    /**
     * function name: setParam
     *
     * description:
     *			設定經過轉換的當前資料參數
     * @param param
     */
    public boolean setParam(ChartParam param) {
        // A null param is rejected and leaves the current param unchanged.
        if (param == null) {
            logger.debug("setParam:param is null");
            return false;
        }
        // The old param is copied only when mLastParam is already non-null. reset sets it to null,
        // so after reset it is never filled here.
        if (mLastParam != null) {
            mLastParam = mParam.copy();          // 拷貝一分參數
        }
        mParam = param;

        return true;
    }

    /**
     * function name: setConverterType
     *
     * description:
     *			設定轉換類別, child class 實做該函式
     * @param convertType
     */
    public void setConverterType(ConverterType convertType) {
        mConverterType = convertType;
    }

    /**
     * function name: getConverterType
     *
     * description:
     *			取得轉換類別, child class 實做該函式
     */
    public ConverterType getConverterType() {
        return mConverterType;
    }

    /**
     * function name: setNeedReconvert
     *
     * description:
     *			設定 Converter 是否需要重算歸零
     * @param need
     */
    public void setNeedReconvert(boolean need) {
        mbNeedReconvert = need;
    }

    /**
     * function name: reset
     *
     * description:
     *			重設, child class 實做該函式
     */
    public void reset() {
        // Clears the list in place instead of replacing it, so holders of the same list see it
        // empty. The symbol info, last symbol id and reconvert flag are kept.
        if (mObjects != null) {
            mObjects.clear();
        }
        mParam = null;
        mLastParam = null;
        mbIsConvertReady = false;
    }

    /**
     * function name: getDataCountFor
     *
     * description:
     * 		取得資料筆數...子圖可能有多條線, 根據狀況實做
     * @param id
     * @return 資料資料筆數
     */
    public int getDataCountFor(final int id) {
        // The default ignores id; converters with lines of different lengths override this.
        return getDataCount();
    }

    /**
     * function name: getDataCount
     *
     * description:
     * 		取得資料筆數
     *
     * @return 資料資料筆數
     */
    public int getDataCount() {
        // Returns 0 before any data is set.
        if (mObjects == null) {
            return 0;
        }
        return mObjects.size();
    }

    /**
     * function name: convert
     *
     * description:
     *			實際轉換入口, child class 實做該函式, 實做至少要作的事有
     *		1. 確認 mbIsConvertReady 被設定
     *		2. 呼叫本 function，做基本 data 轉換
     * @param symbolInfo
     * @return
     */
    public boolean convert(StockDetail symbolInfo) {
        logger.info("<CHART> Converter({}), doConvert", mModelID.getMid());
        mSymbolInfo = symbolInfo;       //	通常需要用到這幾個東西
        mbIsConvertReady = true;        //	通常需要有這個
        return true;
    }


    /**
     * function name: getValueAt
     *
     * description:
     * 		取得某線某點的值, 根據狀況實做
     * @param id
     * @param index
     * @return 數值
     */
    public double getValueAt(final int id, final int index) {
        return 0.0;
    }

    /**
     * function name: getSecondaryValueAt
     *
     * description:
     * 		取得副數值, 根據狀況實做
     * @param id
     * @param index
     * @return 數值
     */
    public double getSecondaryValueAt(final int id, int index) {
        return 0.0;
    }

    /**
     * function name: getIndexAt
     *
     * description:
     * 		取得某線某點上某數值代表的索引值, 根據狀況實做
     * @param index
     * @return
     */
    public int getIndexAt(final int index) {
        return -1;
    }

    /**
     * function name: findIndex
     *
     * description:
     * 		依時間尋找 in array X 中幾個 index 處，根據狀況實做
     * @param dateTime
     * @param x1
     * @return
     */
    public int findIndex(int dateTime, int x1) {
        return -1;
    }


    /**
     * function name: getRange
     *
     * description:
     *			取得數值範圍
     * @return
     */
    public Pair2<Double, Double> getRange() {
        // The default has no range; callers must handle null.
        return null;
    }

}
