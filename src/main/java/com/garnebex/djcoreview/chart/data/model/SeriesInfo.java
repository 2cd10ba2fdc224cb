/*
 * Summary of a data series used before display: symbol, period frequency, high and low prices as
 * text, the 0-based positions of those prices in the data, and volume unit, style and factor. All
 * values are fixed by the constructor; only the two indices and the volume settings have getters.
 */
package com.garnebex.djcoreview.chart.data.model;

/**
 * 彙總資訊，顯示前處理需要的資訊
 */
public class SeriesInfo {

    private String mSymbolId;       //代號
    private int mPeriodFreq;        //資料週期
    private String mHighPrice;      //最高價
    private String mLowPrice;       //最低價
    private int mHighPriceIndex;    //最高價位於第幾筆資料，從0開始
    private int mLowPriceIndex;     //最低價位於第幾筆資料，從0開始
    private String mVolumeUnit;     //量單位
    /**
     * The constructor always replaces these initial values of 0 and 1, so an object carries
     * whatever style and factor the caller passed.
     */
    private int mVolumeStyle = 0;   //量的算法
    private double mVolumeFactor = 1; //量的單位

    //建構子
    public SeriesInfo(String symbolId,
                      int freq,
                      String high,
                      String low,
                      int highPriceIndex,
                      int lowPriceIndex,
                      String volumeUnit,
                      int volumeStyle,
                      double volumeFactor) {
        
        super();
        this.mSymbolId = symbolId;
        this.mPeriodFreq = freq;
        this.mHighPrice = high;
        this.mLowPrice = low;
        this.mHighPriceIndex = highPriceIndex;
        this.mLowPriceIndex = lowPriceIndex;
        this.mVolumeUnit = volumeUnit;
        this.mVolumeStyle = volumeStyle;
        this.mVolumeFactor = volumeFactor;

    }
    
    public int getHighPriceIndex() {
        return mHighPriceIndex;
    }
    
    public int getLowPriceIndex() {
        return mLowPriceIndex;
    }
    
    public double getVolumeFactor() {
        return mVolumeFactor;
    }
    
    public int getVolumeStyle() {
        return mVolumeStyle;
    }
    
    public String getVolumeUnit() {
        return mVolumeUnit;
    }
    
}
