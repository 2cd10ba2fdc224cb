package com.garnebex.djcoretrade.dataagent.billing;

/** 由 spot 資料列解析出的屬性 */
public abstract class BillingAttr {

}
