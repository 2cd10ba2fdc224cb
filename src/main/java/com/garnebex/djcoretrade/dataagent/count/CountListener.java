/*
 * Callback that receives a new match count for one account, rid and product type.
 */
package com.garnebex.djcoretrade.dataagent.count;

import com.garnebex.djcoretrade.data.order.ProductType;

public interface CountListener {
    public void onCountChanged(String account, String rid, ProductType type, int count);
}
