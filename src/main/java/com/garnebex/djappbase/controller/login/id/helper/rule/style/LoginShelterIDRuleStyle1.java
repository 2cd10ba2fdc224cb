/*
 * Masks a login ID for display. It keeps at most four characters unmasked, split between the start
 * and the end with any odd one at the end, and replaces every other character with STRING_MASK.
 */
package com.garnebex.djappbase.controller.login.id.helper.rule.style;

import com.garnebex.djcore.util.DjHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 帳號遮蔽規則樣式物件，最多保留4碼不遮蔽(前後各半)，其餘字元以 STRING_MASK 取代
 */
public class LoginShelterIDRuleStyle1 extends BaseLoginShelterIDRuleStyle {
    private static final Logger logger = LoggerFactory.getLogger(LoginShelterIDRuleStyle1.class);

    private static final int NUM_DISPLAY_ID_NO_STAR = 4;

    @Override
    public String getLoginDisplayID(String strID) {

        if (!DjHelper.isNullOrEmpty(strID)) {
            int numIDNoStar = NUM_DISPLAY_ID_NO_STAR;
            if (strID.length() < NUM_DISPLAY_ID_NO_STAR) {
                numIDNoStar = strID.length();
            }
            int numStar = strID.length() - numIDNoStar;
            if (numStar < 0) {
                numStar = 0;
            }
            // Example: "A123456789" keeps 4 and masks 6, with head 2 and tail 2, giving "A1", six
            // mask characters, then "89"; "abc" keeps all 3 as head 1 and tail 2, so it comes back
            // unchanged.
            int numIDNoStarHead = numIDNoStar / 2;
            int numIDNoStarBottom = numIDNoStar - numIDNoStarHead;
            StringBuilder sbID = new StringBuilder();
            sbID.append(strID.substring(0, numIDNoStarHead));
            for (int i = 0; i < numStar; i++) {
                sbID.append(STRING_MASK);
            }
            sbID.append(strID.substring(strID.length() - numIDNoStarBottom, strID.length()));
            // The masked ID is written to the debug log.
            logger.debug("getLoginDisplayID, dispID={}", sbID.toString());
            return sbID.toString();
        }
        // Null or empty input is returned as is.
        return strID;
    }
}
