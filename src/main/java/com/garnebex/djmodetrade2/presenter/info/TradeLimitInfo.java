/*
 * Public-field holder passed to TradeMode.checkOrderQty; the limits, quantity and lot size are
 * kept as text, and tradeType and tt are two different ProductType enums.
 */
package com.garnebex.djmodetrade2.presenter.info;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

public class TradeLimitInfo {
    public com.garnebex.djcore.data.trade.ProductType tradeType;
    public ProductType tt;
    public String strDownLimit;
    public String strUpLimit;
    public String strQty;
    public String strLotSize;
    public TradeAccount tradeAccount;
    public TradeSymbolInfo symbolInfo;
}
