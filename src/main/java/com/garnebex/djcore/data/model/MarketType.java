package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

/**
 * Market (st) of a symbol, as the quote server sends it in field 7002.
 */
public enum MarketType implements VersionedItem {
    ST_NONE(0),
    TW_STOCK(1),
    TW_TSE(2),
    TW_SECTOR(3),
    TW_ADV(4),
    TW_DJSECTOR(5),
    TW_FUTURE(6),
    TW_FUTURESPOT(7),
    TW_OPTIONSPOT(8),
    TW_OPTION(9),
    SG_FUTURE(10),
    SG_FUTURESPOT(11),
    INDEX(12),
    STOCK(13),
    FOREX(14),
    FUTURE(15),
    TW_EMGSTOCK(16),
    FUTURESPOT(17),
    DRSTOCK(18);

    private final int mValue;

    MarketType(int value) {
        mValue = value;
    }

    @Override
    public int getVersionCode() {
        return mValue;
    }

    public int getValue() {
        return mValue;
    }

    /*
     * The market value under the names the modes read it by.
     */
    public int getCode() { return mValue; }
    public int getMarketCode() { return mValue; }
    public int getTypeCode() { return mValue; }
    public int getQuoteType() { return mValue; }
    public int getMarketType() { return mValue; }
    public int getTradeUnit() { return mValue; }
    public int getVolumeUnit() { return mValue; }
    public int getSymbolId() { return mValue; }

    /**
     * No market given; the same constant as ST_NONE.
     */
    public static final MarketType UNDEFINE = ST_NONE;

    static IdItemMap<MarketType> BY_VALUE_MAP = new IdItemMap<MarketType>(MarketType.values());

    /**
     * An unknown market value gives ST_NONE.
     */
    public static MarketType fromValue(int value) {
        return BY_VALUE_MAP.getOrDefault(value, ST_NONE);
    }

    public static MarketType fromCode(int code) {
        return fromValue(code);
    }
}
