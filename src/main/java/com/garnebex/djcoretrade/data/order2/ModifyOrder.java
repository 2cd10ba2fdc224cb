/*
 * Request to change an existing order, picked out by its order number and trade IDs, with action
 * giving the kind of change; the constructor tags it MOD.
 */
package com.garnebex.djcoretrade.data.order2;

public class ModifyOrder extends OrderRequest {
    public String orderNo;
    public String tradeId1;
    public String tradeId2;
    public OrderAction action;
    public boolean isPreOrder;
    public int orderKey;
    public String session;
    public String cookie = "";

    public ModifyOrder() {
        this.formType = FormType.MOD;
    }
}
