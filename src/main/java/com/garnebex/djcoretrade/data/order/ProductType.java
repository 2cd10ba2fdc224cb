package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcoretrade.defaults.TradeUtil;

public enum ProductType implements VersionedItem {
    /**
     * None is -999 and ALL is -1, so neither can clash with real codes, which start at 0.
     */
    None(-999), ALL(-1),
    /**
     * Codes are not in enum order: STK_QUOTE_ODD is 7 and STK_AFTER is 2.
     */
    STK_NORMAL(0), STK_ODD(1), STK_QUOTE_ODD(7), STK_AFTER(2),
    F_FUTURE(3),
    F_OPTION(4), STK_EMG(5), STK_EMG_ODD(6),
    SUB_HK(100), SUB_JP(101), SUB_US(102), SUB_SHHK(108), SUB_SZHK(109),
    OF_FUTURE(300);

    static IdItemMap<ProductType> _lookupTable = new IdItemMap<>(values());
    protected int m_value;

    private ProductType(int value) {
        m_value = value;
    }

    /**
     * Get the corresponding ProductType code int.
     * @return code The code of ProductType like 0,1,2,3,4,102
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }

    public int getValue() {
        return getVersionCode();
    }

    /**
     * Get the ProductType based on the code.
     * @param code The code of ProductType like 0,1,2,3,4,102
     * @return ProductType item looked up by the code.
     */
    public static ProductType fromCode(int code) {
        return _lookupTable.get(code);
    }

    /**
     * Get the ProductType based on the code string. It will return "None" if this is not a number string.
     * @param type Such as "0", "1", "102".
     * @return ProductType item looked up by the code, or "None" if it is not a number string.
     */
    public static ProductType fromString(String type) {
        // The numeric check keeps parseInt from throwing on text input.
        if (TradeUtil.isNumeric(type)) {
            return _lookupTable.get(Integer.parseInt(type));
        }
        return None;
    }

    /**
     * Get the ProductType of the matching one. If the code is not found, then return the defaultType provided.
     * @param code Such as 0,1,102
     * @param defaultType The default type will be returned if the input code is not included in the expected ProductTypes.
     * @return The matching one or defaultType
     */
    public static ProductType fromCodeOrDefault(int code, ProductType defaultType) {
        return _lookupTable.getOrDefault(code, defaultType);
    }

    /**
     * Check if the item is set.
     * @param item The product type item
     * @return true if it is neither null nor "None".
     */
    public static boolean isPresent(ProductType item) {
        return ((item != null) && (item != None));
    }
}
