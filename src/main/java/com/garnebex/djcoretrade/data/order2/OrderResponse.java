/*
 * Base result of an order request, holding its state, any error and identifiers; CancelResponse
 * and ModifyResponse extend it without additions.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcore.event.NamedItem;

import java.util.Date;

public class OrderResponse {
    public String dispNo;
    public NamedItem error;
    public OrderState state;
    public String stateMsg;
    public Date createDateTime;
    public String token;
    public boolean isPreOrder;
}
