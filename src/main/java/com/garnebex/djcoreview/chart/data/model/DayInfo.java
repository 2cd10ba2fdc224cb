/*
 * Holds one trading day's chart context for a symbol: trade schedule, high and low prices as text,
 * previous close, limit prices, open price, volume unit, style and factor, and where the day's
 * high and low fall. Everything is fixed by the constructor and read through getters, except the
 * two index fields, which locateHighLowIndices can fill in later from a list of bars by matching
 * the stored HHMMSS times.
 */
package com.garnebex.djcoreview.chart.data.model;

import com.garnebex.djcore.util.tradetime.TradeSchedule;

import java.util.List;

/**
 * 當日狀況資訊，當日行情所需要繪圖和計算的資訊
 */
@SuppressWarnings("unused")
public class DayInfo {

    String mSymbolID; //商品ID
    TradeSchedule mTradeTime;   //交易時段
    String mHighPrice;          //最高價
    String mLowPrice;           //最低價
    double mPreClose;           //昨收價
    double mUpLimit;            //漲停板
    double mDownLimit;          //跌停板
    String mVolumeUnit;         //量單位
    int mVolumeStyle;           //量的算法
    double mVolumeFactor;       //量的單位
    double mOpenPrice;          //開盤價
    int mHighPriceIndex;        //最高價位於第幾筆資料，從0開始
    int mLowPriceIndex;         //最低價位於第幾筆資料，從0開始
    int mHighHHMMSS;            //最高價是哪個時間，格式：HHMMSS
    int mLowHHMMSS;             //最低價是哪個時間，格式：HHMMSS

    //建構子
    public DayInfo(TradeSchedule tradeTime,
                   String symbolID,
                   String high,
                   String low,
                   double preClose,
                   double upLimit,
                   double downLimit,
                   double openPrice,
                   String volumeUnit,
                   int volumeStyle,
                   double volumeFactor,
                   int highPriceIndex,
                   int lowPriceIndex,
                   int highHHMMSS,
                   int lowHHMMSS) {

        super();

        this.mTradeTime = tradeTime;
        this.mSymbolID = symbolID;
        this.mHighPrice = high;
        this.mLowPrice = low;
        this.mPreClose = preClose;
        this.mUpLimit = upLimit;
        this.mDownLimit = downLimit;
        this.mVolumeUnit = volumeUnit;
        this.mVolumeStyle = volumeStyle;
        this.mVolumeFactor = volumeFactor;
        this.mOpenPrice = openPrice;
        this.mHighPriceIndex = highPriceIndex;
        this.mLowPriceIndex = lowPriceIndex;
        this.mHighHHMMSS = highHHMMSS;
        this.mLowHHMMSS = lowHHMMSS;
    }

    /**
     * Scans bars in order, skipping the Empty placeholder by identity, and records the position of
     * any bar whose integer time equals the stored high or low time. With both indices at -1, high
     * time 90100, low time 90000 and bar times 90000, 90100, 90200, index 0 sets the low, index 1
     * sets the high, and the scan stops. A time with no matching bar leaves its index as the
     * constructor set it.
     */
    public void locateHighLowIndices(List<BarPoint> bars){
        // 依最高/最低價的時間，找出其在資料中的索引；兩者都找到即停止
        for(int i=0; i < bars.size(); i++){
            BarPoint barPoint = bars.get(i);
            if(barPoint == BarPoint.Empty) continue;
            if(barPoint.getTime() == mHighHHMMSS)
                this.mHighPriceIndex = i;
            if(barPoint.getTime() == mLowHHMMSS)
                this.mLowPriceIndex = i;

            // The stop treats -1 as not found, so it waits for both matches only when the
            // constructor passed -1; if both indices came in non-negative, the scan ends at the
            // first bar that is not Empty. A repeated time seen before the stop moves its index to
            // the later bar.
            if(mHighPriceIndex != -1 && mLowPriceIndex != -1) break;
        }
    }

    public TradeSchedule getTradeTime() {
        return mTradeTime;
    }

    public double getUpLimit() {
        return mUpLimit;
    }

    public double getDownLimit() {
        return mDownLimit;
    }

    public double getPreClose() {
        return mPreClose;
    }

    public String getHighPrice() {
        return this.mHighPrice;
    }

    public String getLowPrice() {
        return mLowPrice;
    }

    public int getHighPriceIndex() {
        return mHighPriceIndex;
    }

    public int getLowPriceIndex() {
        return mLowPriceIndex;
    }

    public int getHighHHMMSS() {
        return mHighHHMMSS;
    }

    public int getLowHHMMSS() {
        return mLowHHMMSS;
    }

    public double getVolumeFactor() {
        return mVolumeFactor;
    }

    public double getOpenPrice() {
        return mOpenPrice;
    }

    public int getVolumeStyle() {
        return mVolumeStyle;
    }

    public String getVolumeUnit() {
        return mVolumeUnit;
    }

}
