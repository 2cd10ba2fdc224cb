/*
 * Lists the keys a push-message filter map can hold, each tied to a fixed integer code returned as
 * its version code, with an IdItemMap built from every constant.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum PushFilterKey implements VersionedItem {
    SymbolID(1),
    BSFlag(2),
    SensorID(3),
    CondSubID(4),
    FilterFlag(5),
    SymbolKeyword(998),
    Token(999);

    private int value = 0; 
    private PushFilterKey(int value) { 
        this.value = value; 
    } 

    @Override
    public int getVersionCode() {
        return this.value;
    }

    static IdItemMap<PushFilterKey> BY_VALUE_MAP = new IdItemMap<>(PushFilterKey.values());
}
