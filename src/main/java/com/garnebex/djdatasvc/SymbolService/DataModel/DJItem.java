/*
 * Item element for one product entry. ID and Name are required attributes; the other seven are
 * optional and stay null when absent.
 */
package com.garnebex.djdatasvc.SymbolService.DataModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Item", strict = false)
public class DJItem {

    //商品代碼
    @Attribute
    public String ID;
    //商品名稱
    @Attribute
    public String Name;
    @Attribute(required = false)
    public String Type;
    //商品代碼
    @Attribute(required = false)
    public String CID;
    //外部交易所代碼
    @Attribute(required = false)
    public String SymbolEx;
    //商品關聯CID清單
    @Attribute(required = false)
    public String RelCIDList;
    //商品Month
    @Attribute(required = false)
    public String Month;

    /**
     * WarrantType and GType are kept as raw strings; nothing in this class interprets them.
     */
    @Attribute(required = false)
    public String WarrantType;
    @Attribute(required = false)
    public String GType;
}
