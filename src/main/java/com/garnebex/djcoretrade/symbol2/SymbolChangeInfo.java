/*
 * Pairs a changed symbol query with a Pair2 of order sides.
 */
package com.garnebex.djcoretrade.symbol2;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;

public class SymbolChangeInfo
{
    public SymbolQuery changeSymbolData;
    public Pair2<OrderSide, OrderSide> bsTypePair;
}
