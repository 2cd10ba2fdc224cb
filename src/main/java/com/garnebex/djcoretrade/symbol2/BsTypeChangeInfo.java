/*
 * Pairs a changed symbol query with a single order side.
 */
package com.garnebex.djcoretrade.symbol2;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;

public class BsTypeChangeInfo
{
    public SymbolQuery changeSymbolData;
    public OrderSide bsType;
}
