/*
 * Plain holder of one symbol's display, trading and pricing fields, all strings except gType.
 */
package com.garnebex.djcore.data.model;

public class SymbolDetail
{
    public String symbolID;        //商品ID
    public String dispID;          //顯示用商品碼
    public String dispName;        //顯示用商品抬頭
    public OptionKey gType;
    public String tradeID;         //交易用商品碼
    public String currencyCode;    //幣別代碼
    public String preClose;        //昨收價
    public String lotsize;
}
