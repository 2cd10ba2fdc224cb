/*
 * Static helpers that trim, validate and look up portfolio group names.
 */
package com.garnebex.djcoreapp.mode.portfolio;

import com.garnebex.djcore.data.model.SymbolTree;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortfolioUtils {

    /**
     * Regex character class of backslash, slash, colon, asterisk, question mark, double quote,
     * angle brackets, pipe, single quote and ampersand.
     */
    protected static final String INVALID_STRING = "[\\\\/:*?\"<>|'&]";

    public static String trimString(String orgStr) {
        if (orgStr != null)
            return orgStr.trim();
        else
            return orgStr;
    }

    /**
     * Null is invalid, and any one forbidden character anywhere rejects the name. For example,
     * "A/B" gives false and "" gives true.
     */
    public static boolean isValidName(String name) {
        if (name == null)
            return false;
        else {
            Pattern p = Pattern.compile(INVALID_STRING);
            Matcher m = p.matcher(name);
            if (m.find()) {
                return false;
            } else {
                return true;
            }
        }

    }

    /**
     * Compares group names by exact, case-sensitive equality; a null list gives false.
     */
    public static boolean containsName(List<SymbolTree> list,String name) {
        boolean isContains = false;
        if(list != null){
            for(SymbolTree item : list){
                String groupName = item.getGroupInfo().getName();
                if(groupName.equals(name)) {
                    isContains = true;
                    break;
                }
            }
        }

        return isContains;
    }
}
