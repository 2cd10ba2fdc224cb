/*
 * Mutable holder for one holding's detail data, filled and read by other code, with no logic of
 * its own apart from toString. Most text fields have an array counterpart of the same name, and
 * further arrays carry Desc and Amt texts. A few arrays start empty and the rest start null, so a
 * reader must know which group a field belongs to before touching its length.
 */
package com.garnebex.djcoretrade.holding.list.model;

public class HoldingDetailEntry {
    /**
     * toString prints xqID but leaves tradeID out.
     */
    public String xqID;
    public String tradeID;
    /**
     * Both default to 0 and are left out of toString.
     */
    public int sst;
    public int st;

    /**
     * toString prints this group except qtyInfoBS13 and qtyInfoBS14.
     */
    public String qtyInfoTT11;
    public String qtyInfoTT12;
    public String buttonTT;
    public String qtyInfo1;
    public String qtyInfo0;
    public String qtyInfo;
    public String qtyInfo11;
    public String qtyInfo12;
    public String buttonQTY;
    public String qtyInfoBS11;
    public String qtyInfoBS12;
    public String qtyInfoBS13;
    public String qtyInfoBS14;
    public String buttonBS;
    public String qtyInfoOT11;
    public String qtyInfoOT12;
    public String buttonOT;
    /**
     * Neither these nor any later scalar field appears in toString.
     */
    public String qtyInfoTT13;
    public String qtyInfoTT14;
    public String qtyInfo13;
    public String qtyInfo14;
    public String qtyInfo13Desc;
    public String qtyInfo14Desc;

    public String qtyInfoOT13;
    public String qtyInfoOT14;
    public String qtyInfoEMGType;

    public String qtyInfoValue12;

    public String currency;
    public String kind;
    public String strCommNameDesc;
    /**
     * Defaults to 0 until set.
     */
    public int lotSize;

    public String qtyInfo11Desc;
    public String qtyInfo12Desc;

    /**
     * These three start as empty arrays, so iterating over an unfilled entry yields nothing
     * instead of throwing.
     */
    public String[] arQtyInfo1 = new String[0];
    public String[] arQtyInfo0 = new String[0];
    public String[] arQtyInfo = new String[0];
    /**
     * Null until assigned, so reading length on an unfilled entry throws NullPointerException, as
     * it does for every other array here that has no initialiser.
     */
    public String[] arQtyInfo11;
    public String[] arQtyInfo12;
    public String[] arQtyInfo13;
    public String[] arQtyInfo14;

    public String[] arQtyInfoTT13;
    public String[] arQtyInfoTT14;
    public String[] arQtyInfoValue12;
    public String[] arQtyInfoBS13;
    public String[] arQtyInfoBS14;

    public String[] arQtyInfoOT13;
    public String[] arQtyInfoOT14;
    public String[] arQtyInfoTT11;
    public String[] arQtyInfoTT12;
    public String[] arQtyInfoBS11;
    public String[] arQtyInfoBS12;
    public String[] arQtyInfoOT11;
    public String[] arQtyInfoOT12;

    public String[] arQtyInfoEMGType;
    public String[] arButtonTT;
    public String[] arButtonQTY;
    public String[] arButtonBS;
    public String[] arButtonOT;
    public String[] arKind;

    /**
     * Null until assigned, apart from the four Desc arrays initialised below.
     */
    public String[] aryQtyInfoDesc;
    public String[] aryQtyInfo1Desc;
    public String[] aryQtyInfo2Desc;
    public String[] aryQtyInfo3Desc;
    public String[] aryQtyInfo4Desc;
    public String[] aryQtyInfo5Desc;

    /**
     * Initialised empty, like the three arQtyInfo arrays above.
     */
    public String[] aryQtyInfo11Desc = new String[0];
    public String[] aryQtyInfo12Desc = new String[0];
    public String[] aryQtyInfo13Desc = new String[0];
    public String[] aryQtyInfo14Desc = new String[0];

    public String[] aryQtyInfo0Desc;
    public String[] aryQtyInfo1Amt;
    public String[] aryQtyInfo2Amt;
    public String[] aryQtyInfo3Amt;
    public String[] aryQtyInfo4Amt;
    public String[] aryQtyInfo5Amt;
    public String[] aryQtyInfo0Amt;
    public String[] aryQtyRealOrderDesc;
    public String[] aryQtyUnlimitDesc;

    public String[] aryButtonDesc;

    public String buttonQtyDesc;
    /**
     * Starts empty, while aryButtonDesc stays null.
     */
    public String[] aryButtonQtyDesc = new String[0];

    public String[] arySRQty0Desc;
    public String[] aryBRQty0Desc;
    public String[] aryORQty0Desc;
    public String[] aryLAORDQTY0Desc;
    public String[] aryICtlQty0Desc;
    public String[] aryOCtlQty0Desc;

    public String[] aryAmtDesc;
    public String[] aryPriceDesc;

    public String[] aryLSML04001Desc;
    public String[] aryLSML04003Desc;
    public String[] aryLSSL0400Desc;

    public String[] aryKindDesc;

    /**
     * Prints only the identifiers and the first group of scalar fields; the arrays, tradeID, sst,
     * st and the later scalars are skipped.
     */
    @Override
    public String toString() {
        return "HoldingDetailDataEntry{" +
                ", xqID=" + xqID +
                ", qtyInfoTT11=" + qtyInfoTT11 +
                ", qtyInfoTT12=" + qtyInfoTT12 +
                ", buttonTT=" + buttonTT +
                ", qtyInfo1=" + qtyInfo1 +
                ", qtyInfo0=" + qtyInfo0 +
                ", qtyInfo=" + qtyInfo +
                ", qtyInfo11=" + qtyInfo11 +
                ", qtyInfo12=" + qtyInfo12 +
                ", buttonQTY=" + buttonQTY +
                ", qtyInfoBS11=" + qtyInfoBS11 +
                ", qtyInfoBS12=" + qtyInfoBS12 +
                ", buttonBS=" + buttonBS +
                ", qtyInfoOT11=" + qtyInfoOT11 +
                ", qtyInfoOT12=" + qtyInfoOT12 +
                ", buttonOT=" + buttonOT +
                '}';
    }
}
