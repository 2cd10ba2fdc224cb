/*
 * Password kinds, each with a one-letter server code returned by getName.
 */
package com.garnebex.djcore.data.login;

import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcore.util.NamedMap;

public enum PasswordType implements NamedItem {
    NET("L"), VOICE("V"), WITHDRAW("W");

    static NamedMap<PasswordType> mValueMap = new NamedMap<>(PasswordType.values());

    private String mValue;

    PasswordType(String flag) {
        mValue = flag;
    }

    @Override
    public String getName() {
        return mValue;
    }


    public static PasswordType fromCode(String code) {
        // Looks the code up in mValueMap, which is built from all constants.
        return mValueMap.get(code);
    }
}
