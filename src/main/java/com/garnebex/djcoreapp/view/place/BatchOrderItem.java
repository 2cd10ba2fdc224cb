/*
 * Plain mutable data for one confirmation row; the adapter and item view read its public fields
 * directly, and updateTDate fills mTDate later.
 */
package com.garnebex.djcoreapp.view.place;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;

public class BatchOrderItem {

    public TradeAccount mITradeAccount;
    public OrderEntry mOrderEntry;
    public SymbolQuery mChangeSymbolData;
    public TradeOrder mTDate;
    public boolean mIsNeedCheckTDate;
    public String priceDesc;


}
