package com.garnebex.djmodetrade2;

public enum TradeInfoType {
    //現股融資融券, 金額試算
    TRADE_INFO_COST,
    //現股融資融券, 股票計價單位
    TRADE_INFO_UNIT,
    // 回傳StockMarginInfo 的全部資料
    TRADE_INFO_STOCK_MARGIN_INFO,
    // 現股融資融券, 警訊欄位
    TRADE_INFO_MARK_WARNING_MSG_DESC,
    //融券放空提示
    TRADE_INFO_MARK_SHORT_SELL_DESC,
    //當日沖銷提示
    TRADE_INFO_MARK_DT,
    // 現股融資融券, 注意事項
    TRADE_INFO_MARGES_DESC,
    /**
     * Main control description for the stock.
     */
    TRADE_INFO_MAIN_CONTROL_DESC,
    //額度總顯示
    TRADE_INFO_QUOTA_DISPLAY_ALL,
}
