/*
 * Keeps the real login id behind a masked input field and produces its masked display form. A
 * static map shared by all callers holds one real id per field key. updateMaskedId replays each
 * text edit onto the stored id, taking the characters shown as bullets from the previous value.
 * getDisplayId instantiates the masking rule class named in configuration.
 */
package com.garnebex.djappbase.controller.login.id.helper;

import com.garnebex.djappbase.controller.login.id.helper.rule.style.BaseLoginShelterIDRuleStyle;
import com.garnebex.djcore.data.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支援代碼遮蔽編輯時的真實ID管理
 */
public class LoginIdMasker {

    protected final static Logger logger = LoggerFactory.getLogger(LoginIdMasker.class);

    public static final String SPLIT_DISPLAY_ID_KEY = ",";
    /**
     * Entries stay until removeRealId removes them.
     */
    private static Map<String, String> mRealIDMap = new HashMap<>();


    /**
     * 取得指定的身分證規則
     */
    private static String getStyleClassName() {
        String namingRule = BaseLoginShelterIDRuleStyle.getStyleClassName(
                AppConfig.getStringParameter("LOGIN_SHELTER_ID_RULE", ""));
        return namingRule;
    }


    public static void putRealId(String key, String realId) {
        mRealIDMap.put(key, realId);
    }

    public static String getDisplayId(String broker, String realID) {
        try {
            // The class name comes from the LOGIN_SHELTER_ID_RULE parameter. Any failure, such as
            // an unknown class or one that is not a rule style, falls back to the base rule.
            BaseLoginShelterIDRuleStyle ruleStyle = (BaseLoginShelterIDRuleStyle) Class.forName(getStyleClassName()).newInstance();
            if (ruleStyle != null) {
                return ruleStyle.getLoginDisplayID(realID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BaseLoginShelterIDRuleStyle().getLoginDisplayID(realID);
    }


    /**
     * 當編輯內容被異動時，更新對應的真實ID
     *
     * @param count 被取代的字數
     * @param after 新添加的字數
     */
    public static void updateMaskedId(String key, String inputText, int start, int count, int after) {
        if (key == null || inputText == null) return;
        String org = mRealIDMap.get(key);
        // Text that matches the stored id, ignoring case, leaves the map untouched, and an emptied
        // field resets the stored id to an empty string.
        if (inputText.equalsIgnoreCase(org)) return;
        if (inputText.length() == 0) {
            mRealIDMap.put(key, "");
            return;
        }
        String realId = org;
        int startPos;
        int endPos;
        //處理刪除內容
        if (count > 0) {
            // Removes count characters at start, one deleteCharAt per position, which requires a
            // stored id for this key. When count exceeds the length of that id, after characters
            // are removed instead.
            startPos = start;
            endPos = startPos + count;
            if (count > org.length()) {
                endPos = startPos + after;
            }
            for (int i = start; i < endPos; i++) {
                StringBuilder sb = new StringBuilder(realId).deleteCharAt(start);
                realId = sb.toString();
            }
            mRealIDMap.put(key, realId);
        }
        //處理添加內容，遮蔽字元取原本的真實ID
        if (after > 0) {
            // At each inserted position j, the old real character is used when the input shows a
            // bullet there and the old id is long enough; otherwise the typed character is used.
            // The character is inserted when the input is longer than the id built so far, or
            // overwrites otherwise. Example: stored A123, input A1234, start 4, count 0, after 1:
            // the input is longer and '4' is not a bullet, so '4' is inserted at index 4, giving
            // A1234.
            for (int j = start; j < start + after; j++) {
                StringBuilder sb = new StringBuilder(realId == null ? "" : realId);
                if (inputText.length() > sb.toString().length()) {
                    if (inputText.charAt(j) == '\u2022' && j < org.length()) {
                        sb.replace(j, j, String.valueOf(org.charAt(j)));
                    } else {
                        sb.replace(j, j, String.valueOf(inputText.charAt(j)));
                    }
                } else {
                    if (inputText.charAt(j) == '\u2022' && j < org.length()) {
                        sb.setCharAt(j, org.charAt(j));
                    } else {
                        sb.setCharAt(j, inputText.charAt(j));
                    }
                }
                realId = sb.toString();
            }
            mRealIDMap.put(key, realId);
        }
    }

    public static String getRealId(String key) {
        return mRealIDMap.get(key);
    }

    public static void removeRealId(String key) {
        if (mRealIDMap.containsKey(key)) {
            mRealIDMap.remove(key);
        }
    }
}
