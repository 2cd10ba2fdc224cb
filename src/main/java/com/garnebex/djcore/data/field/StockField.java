/*
 * Names the fields a stock query can filter on, as FieldQuery.withField takes them, and maps
 * strings back to constants. Each constant's string equals its constant name, and many come in
 * groups of three: a base name plus forms ending in S and E. getName exposes that string through
 * NamedItem, and fromValue resolves a string through a lookup built once from all the constants.
 */
package com.garnebex.djcore.data.field;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum StockField implements NamedItem {
    SID("SID"), BaseID("BaseID"),
    EKind("EKind"), BrokerID("BrokerID"),
    EPrice("EPrice"), EPriceS("EPriceS"), EPriceE("EPriceE"),

    Kind("Kind"), Kind2("Kind2"),
    BAS("BAS"), BAE("BAE"), BARatio("BARatio"), BARatioS("BARatioS"), BARatioE("BARatioE"),
    Share("Share"), ShareS("ShareS"), ShareE("ShareE"),
    MatchD("MatchD"), MatchDS("MatchDS"), MatchDE("MatchDE"),
    PDRatio("PDRatio"), PDRatioS("PDRatioS"), PDRatioE("PDRatioE"),
    IV("IV"), IVS("IVS"), IVE("IVE"),
    HV("HV"), HVS("HVS"), HVE("HVE"),
    H_I("H_I"), H_IVS("H_IVS"), H_IVE("H_IVE"),
    EGR("EGR"), EGRS("EGRS"), EGRE("EGRE"),

    WPrice("WPrice"), WPriceS("WPriceS"), WPriceE("WPriceE"),
    WBid("WBid"), WBidS("WBidS"), WBidE("WBidE"),
    WAsk("WAsk"), WAskS("WAskS"), WAskE("WAskE"),
    WVol("WVol"), WVolS("WVolS"), WVolE("WVolE"),
    WPreV1("WPreV1"), WPreV1S("WPreV1S"), WPreV1E("WPreV1E"),
    WPreV3("WPreV3"), WPreV3S("WPreV3S"), WPreV3E("WPreV3E"),
    WPreV5("WPreV5"), WPreV5S("WPreV5S"), WPreV5E("WPreV5E"),
    S_BIV("S_BIV"), S_BIVS("S_BIVS"), S_BIVE("S_BIVE"),
    WPreA("WPreA"), WPreAS("WPreAS"), WPreAE("WPreAE"),
    Delta("Delta"), DeltaS("DeltaS"), DeltaE("DeltaE"),
    Count("Count"),
    PublishDay("PublishDay"), PublishDayS("PublishDayS"), PublishDayE("PublishDayE"),
    DivideDay("DivideDay"), DivideDayS("DivideDayS"), DivideDayE("DivideDayE"),
    Listing("Listing"), ListingDayS("ListingDayS"), ListingDayE("ListingDayE"),
    OutstandingRate("OutstandingRate"), OutstandingRateS("OutstandingRateS"), OutstandingRateE("OutstandingRateE"),
    ReOrder("ReOrder"), OrderBy("OrderBy"),
    ;

    private String mValue;

    StockField(String value) {
        this.mValue = value;
    } // end of constructor

    /**
     * Java initializes every enum constant before this static field, so values() here already
     * holds the complete set; the field is package-private, so any code in this package can read
     * it directly.
     */
    static NamedMap<StockField> BY_VALUE_MAP = new NamedMap<>(values());

    @Override
    public String getName() { return mValue; }

    /**
     * Delegates to BY_VALUE_MAP, so the result for an unknown or null string is whatever
     * NamedMap.get returns for it.
     */
    public static StockField fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    } // end of fromValue()
} // end of StockField enum
