package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcoretrade.defaults.TradeUtil;

/**
 * Codes are not contiguous: 4 and 5 are skipped, and AON is 6.
 */
public enum TimeInForce implements VersionedItem {
    None(0), ROD(1), FOK(2), IOC(3),
    AON(6);

    static IdItemMap<TimeInForce> _lookupTable = new IdItemMap<>(values());
    protected int m_value;

    private TimeInForce(int value) {
        m_value  = value;
    }

    /**
     * Get the TimeInForce based on the code. It will return "None" if the code is not expected.
     * @param code The code of TimeInForce like 0,1,2,3,6
     * @return TimeInForce item the expected one or "None" if it is not expected.
     */
    public static TimeInForce fromCode(int code) {
        // Unknown codes fall back to None rather than null, so callers need no null check.
        return _lookupTable.getOrDefault(code, None);
    }

    /**
     * Get the TimeInForce based on the code string. It will return "None" if this is not a number string.
     * @param code The string of TimeInForce code like "0","1","2","3","6"
     * @return TimeInForce item looked up by the code, or "None" if it is not a number string.
     */
    public static TimeInForce fromString(String code) {
        // The numeric check guards parseInt against a NumberFormatException on text such as "ROD".
        if (TradeUtil.isNumeric(code)) {
            int iCode = Integer.parseInt(code);
            // Unlike fromCode, a number with no entry here gives the plain table result rather
            // than falling back to None.
            return _lookupTable.get(iCode);
        }
        return None;
    }

    /**
     * Get the corresponding TimeInForce code int.
     * @return code The code of TimeInForce like 0,1,2,3,6
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }

    /**
     * Check if the item is set.
     * @param item An TimeInForce item in most case
     * @return true if it is neither null nor "None".
     */
    public static boolean isPresent(TimeInForce item) {
        return ((item != null) && (item != None));
    }
}
