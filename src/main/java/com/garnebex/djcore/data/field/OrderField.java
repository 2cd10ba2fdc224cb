/*
 * Lists the keys a query can order by; each constant carries a string equal to its own name,
 * returned by getValue.
 */
package com.garnebex.djcore.data.field;

public enum OrderField {
    ID("ID"), BID("BID"), D("D"),
    VLR("VLR"), TV("TV"), YV("YV"), VA5("VA5"),
    IOM("IOM"), PD("PD"), DIV("DIV"),
    P("P"), PCR("PCR"),
    RD("RD"), SH("SH"), EP("EP");
    private String mValue;
    OrderField(String value) {
        this.mValue = value;
    }

    public String getValue() { return mValue; }
} // end of OrderField
