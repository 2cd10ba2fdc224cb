/*
 * Maps a style name to the class name of a login-ID masking style, and as the default style
 * returns the ID unchanged. Example: style "1" gives this package's LoginShelterIDRuleStyle1; null
 * or empty gives this class's name.
 */
package com.garnebex.djappbase.controller.login.id.helper.rule.style;

import com.garnebex.djcore.util.DjHelper;

public class BaseLoginShelterIDRuleStyle {
    /**
     * 帳號遮蔽規則樣式類別名稱的前綴
     */
    private static final String CUSTOM_STYLE_NAME = "LoginShelterIDRuleStyle";

    public static final char STRING_MASK = '\u2022';

    public String getLoginDisplayID(String strID) {
        return strID;
    }

    public static String getStyleClassName(String styleName2) {
        String className = BaseLoginShelterIDRuleStyle.class.getName();
        if (DjHelper.isNullOrEmpty(styleName2)) {
            return className;
        }
        return className.replace(BaseLoginShelterIDRuleStyle.class.getSimpleName(), CUSTOM_STYLE_NAME + styleName2);
    }
}
