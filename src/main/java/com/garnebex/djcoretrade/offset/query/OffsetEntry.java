package com.garnebex.djcoretrade.offset.query;

import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;

/**
 * One offset row; leg 1 is the closing side and leg 2 the opening side, with Desc fields holding
 * display text.
 */
public class OffsetEntry {
    public String tDateDesc; //成交日期
    public String xqId1; //報價代號 #平倉1
    public String bs1Desc;//買賣別
    public OrderSide bs1;
    public String qtyDesc; //數量
    public int qty;
    public String premiumDesc; //權利金
    public String xqId2; //報價代號 #建倉2
    public String bs2Desc;//買賣別
    public OrderSide bs2;
    public String orderNoDesc; //委託書號-%d
    public String dayTradeDesc; //盤別
    public String currencyDesc; //幣別
    public boolean canOffset; // 可沖銷
    public boolean canDetail; // 是否需要回報明細

    //原API欄位
    public Double avgPrice1; //平倉均價
    public Double avgPrice2; //建倉均價

    public String avgPrice2Desc; //建倉均價
    public String avgPriceDesc; //平倉均價

    public String tradeid1; //委託書號
    public String tradeid2; //委託書號

    public String commName1Desc; //商品名稱
    public String commName2Desc; //商品名稱

    public AccountType otOffset; //沖銷控制的顯示用
    public ProductType ttOffset;

    public int rid;
    public ProductType tt;
    public OrderSide bs;
    public OrderSide bsOffset;
    public String bsDesc;

    /**
     * Ratios before and after adjustment, kept as Double so they can stay null.
     */
    public Double originalBasis; //原始成數
    public Double adjustedBasis; //調整後成數
    public String refPrice1Desc; //結算價
    public String refPrice2Desc; //現價
    public Double refPrice1; //結算價
    public Double refPrice2; //現價
    public String currency;
    public double contractValue;  //契約價值
    public int dividendlDQty;  //股利發放基數
    public int qtyOffset; //沖銷庫存數量
}
