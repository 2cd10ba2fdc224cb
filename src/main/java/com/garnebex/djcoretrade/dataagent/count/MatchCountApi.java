/*
 * Contract for subscribing listeners to match counts per account, rid and product type, reading a
 * count directly, and refreshing one entry.
 */
package com.garnebex.djcoretrade.dataagent.count;

import com.garnebex.djcoretrade.data.order.ProductType;

public interface MatchCountApi {

    public void subscribe(CountListener callback, String account, String rid, ProductType type);

    public void refreshCount(String account, String rid, ProductType type);

    public int countOf(String account, String rid, ProductType type);

    public void unsubscribe(CountListener callback, String account, String rid, ProductType type);
}
