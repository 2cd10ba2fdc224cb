package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;

public enum AccountType implements VersionedItem {
    /**
     * Codes repeat across groups: 0 is None, STK_CASH, F_OPENINT and STOCK. A code only has
     * meaning together with STOCK or FUTOPT.
     */
    None(0), STK_CASH(0), STK_MARGIN_LONG(1), STK_MARGIN_SHORT(2), STK_DAYTRADE(16), STK_SELL_SHORT(17),
    F_OPENINT(0), F_OFFSET(1), F_AUTO(2), F_DAYTRADE(4),
    STOCK(0), FUTOPT(1);

    protected int m_value;

    private AccountType(int value) {
        m_value = value;
    }

    /**
     * Get one of the account type items using type int and codeString like "0","1","2","16", "17","4"
     * @param type int of STOCK or FUTOPT
     * @param codeString the account type code as a number string
     * @return one of the account type items
     */
    public static AccountType fromCodeString(int type, String codeString) {
        return fromCodes( type, Integer.parseInt( codeString ) );
    }

    /**
     * Get one of the account type items using type int and code int like 0,1,2,16,17,4
     * @param type The code of STOCK or FUTOPT
     * @param code the account type code
     * @return the matching account type item, or "None" if there is no match
     */
    public static AccountType fromCodes(int type, int code) {
        // Code 0 always maps to STK_CASH, never None, even though None also carries 0.
        if (type == STOCK.getVersionCode()) {
            if (code == STK_CASH.getVersionCode()) {
                return STK_CASH;
            }
            else if (code == STK_MARGIN_LONG.getVersionCode()) {
                return STK_MARGIN_LONG;
            }
            else if (code == STK_MARGIN_SHORT.getVersionCode()) {
                return STK_MARGIN_SHORT;
            }
            else if (code == STK_DAYTRADE.getVersionCode()) {
                return STK_DAYTRADE;
            }
            else if (code == STK_SELL_SHORT.getVersionCode()) {
                return STK_SELL_SHORT;
            }
            else {
                return None;
            }
        }
        else if(type == FUTOPT.getVersionCode()) {
            if (code == F_OPENINT.getVersionCode()) {
                return F_OPENINT;
            }
            else if (code == F_OFFSET.getVersionCode()) {
                return F_OFFSET;
            }
            else if (code == F_AUTO.getVersionCode()) {
                return F_AUTO;
            }
            else if (code == F_DAYTRADE.getVersionCode()) {
                return F_DAYTRADE;
            }
            return None;
        }
        return None;
    }

    /**
     * Get the corresponding AccountType code int.
     * @return code The code of AccountType like 0,1,2,16,17,4,0,1
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }

    /**
     * Check if the item is set.
     * @param item An AccountType item
     * @return true if it is neither null nor "None".
     */
    public static boolean isPresent(AccountType item) {
        return ((item != null) && (item != None));
    }
}
