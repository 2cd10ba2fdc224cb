/*
 * Trade account kinds with the integer codes the server sends, exposed as the version code. Both
 * lookups resolve a constant through a table built from all values and fall back to None.
 */
package com.garnebex.djcore.data.account;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum AccountType implements VersionedItem {
    None(0),
    Stock(1),
    Future(2),
    Sub(3),
    OverseaFuture(4);

    static IdItemMap<AccountType> _lookupTable = new IdItemMap<>(values());

    protected int m_value;

    AccountType(int value) {
        this.m_value = value;
    }

    public static AccountType fromString(String serverValue) {
        AccountType result;
        try {
            int accountTypeID = Integer.parseInt(serverValue);
            result = _lookupTable.getOrDefault(accountTypeID, None);
        } catch (Exception e) {
            result = None;
        }
        return result;
    }


    public static AccountType fromValue(int value) {
        return _lookupTable.getOrDefault(value, None);
    }

    @Override
    public int getVersionCode() {
        return this.m_value;
    }
}
