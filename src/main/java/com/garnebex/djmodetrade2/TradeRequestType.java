package com.garnebex.djmodetrade2;

/**
 * 交易請求類型列舉
 */
public enum TradeRequestType {
    TYPE_COST_STOCK,              // 股票試算
    TYPE_CANCEL_COST,             // 取消試算
    TYPE_COST_FUTURE,             // 期貨試算
    TYPE_COST_OPTION,             // 選擇權試算
    /**
     * No comment in the original; kept next to TYPE_COST_OPTION as a separate option cost request
     * type.
     */
    TYPE_COST_OPTION_M,
    TYPE_COST_OVERSEA,            // 海外試算
    TYPE_STOCK_MARGIN_INFO,       // 股票融資融券資訊
    TYPE_TRADE_ID,                // 單筆交易ID
    TYPE_TRADE_IDS,               // 多筆交易ID
    TYPE_SYMBOL_INFO,             // 商品資訊
    TYPE_MAKE_FUTURE_SYMBOL,      // 組成期貨商品代碼
    TYPE_TRADE_PRICE,             // 交易價格
    TYPE_CANCEL_PRICE,            // 取消價格
    TYPE_TDATE,                   // 交易日期
    /**
     * Declaration order sets each constant's ordinal, so reordering changes ordinal() values.
     */
    TYPE_QTY_LIMIT                // 數量限制
}
