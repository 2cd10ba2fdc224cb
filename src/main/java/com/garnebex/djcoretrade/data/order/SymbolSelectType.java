package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum SymbolSelectType implements VersionedItem {
    None(0), tradeSymbolSelectStock(1), tradeSymbolSelectEmg(2), tradeSymbolSelectFuture(3), tradeSymbolSelectOption(4),
    tradeSymbolSelectStockEmg(5);

    /**
     * The table is filled in a static block once values() is available.
     */
    static IdItemMap<SymbolSelectType> BY_VALUE_MAP;
    static {
        BY_VALUE_MAP = new IdItemMap<>(values());
    }
    private int value = 0;

    private SymbolSelectType(int value){
        this.value = value;
    }

    /**
     * Get the corresponding SymbolSelectType code int.
     * @return code The code of SymbolSelectType like 0,1,2,3,4,5
     */
    @Override
    public int getVersionCode(){
        return value;
    }


    /**
     * Get the SymbolSelectType based on the code.
     * @param code The code of SymbolSelectType like 0,1,2,3,4,5
     * @return SymbolSelectType item looked up by the code.
     */
    public static SymbolSelectType fromCode(int code) {
        return BY_VALUE_MAP.get(code);
    }
}
