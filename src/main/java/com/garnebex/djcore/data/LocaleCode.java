/*
 * Maps region codes to locale folder names. fromValue matches the code case-sensitively, so "tw"
 * or null fall through to Default, whose code and folder are both empty strings.
 */
package com.garnebex.djcore.data;

public enum LocaleCode {
    TW("TW", "zh-tw"),
    CN("CN", "zh-cn"),
    EN("EN", "en-us"),
    Default("", "");


    private String m_value;
    private String m_folder;

    private LocaleCode(String txt, String folder) {
        m_value = txt;
        m_folder = folder;
    }

    public static LocaleCode fromValue(String source) {
        for (LocaleCode sc : LocaleCode.values()) {
            if (sc.m_value.equals(source)) {
                return sc;
            }
        }
        return Default;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
