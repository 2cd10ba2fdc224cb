/*
 * Login methods, each with a unique code returned as the version code and a second value returned
 * by getValueSpot.
 */
package com.garnebex.djcore.data.login;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum LoginType implements VersionedItem {
    NONE(0, 0),
    PID(1, 0),
    PID2(2, 0),
    AID(4, 1),
    AID_F(5, 2),
    SimID(8, 1),
    SUB(16, 3),
    FB(32, 0),
    LINE(33, 2),
    GOOGLE(34, 3),
    Embedded(64, 20000);

    static IdItemMap<LoginType> BY_VALUE_MAP = new IdItemMap<>(LoginType.values());

    private int value;
    private int valueSpot;

    /**
     * valueSpot is not unique: AID and SimID share 1, AID_F and LINE share 2, and SUB and GOOGLE
     * share 3.
     */
    LoginType(int value, int valueSpot) {
        this.value = value;
        this.valueSpot = valueSpot;
    }


    public int getValueSpot() {
        return valueSpot;
    }


    @Override
    public int getVersionCode() {
        return this.value;
    }

    public static LoginType fromValue(int value) {
        // The lookup goes through BY_VALUE_MAP, which is built from all constants.
        return BY_VALUE_MAP.get(value);
    }

    // 第三方登入 (FB, LINE, GOOGLE)
    public static boolean isThirdParty(LoginType loginType) {
        return (loginType == FB || loginType == LINE || loginType == GOOGLE);
    }
}
