package com.garnebex.djcoretrade.plain.query;

import com.garnebex.djcoretrade.data.order2.OrderDetail;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.schema.FieldLookup;

public interface PlainOptions extends FieldLookup {
    // data query
    boolean isRefreshing();
    boolean isSorted();
    boolean isEnabled();
    boolean isDetail();
    OrderEntry getOrder();
    int getCount();
    /**
     * row runs from zero to below getCount().
     */
    OrderDetail getItem(int row);

    /**
     * The order of this row, as getOrder gives it.
     */
    default OrderEntry getOrderEntry() {
        return getOrder();
    }
}
