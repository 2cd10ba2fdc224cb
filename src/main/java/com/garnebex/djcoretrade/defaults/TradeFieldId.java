package com.garnebex.djcoretrade.defaults;

/**
 * Ids of the fields on the order entry screen.
 */
public enum TradeFieldId {
    FIELD_ID_SYMBOL_NAME,  //商品名稱
    FIELD_ID_QTY,  //數量
    FIELD_ID_BUTTON_GROUP,
    FIELD_ID_PRICE,  //價格
    FIELD_ID_INFO,  //帳戶資訊
    FIELD_ID_BS,  //買賣
    FIELD_ID_TT_GROUP,  //證券、期權  Group
    FIELD_ID_OT_GROUP,
    FIELD_ID_COND_GROUP,  //Condition  Group
    FIELD_ID_ORDER_BTN_GROUP,  //送出、重設 Group

    FIELD_ID_OVERSEA_AREA_GROUP,
    FIELD_ID_OVERSEA_CURRENCY_GROUP
}
