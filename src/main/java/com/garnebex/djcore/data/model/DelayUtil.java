/*
 * Turns a quote delay, given as minutes in an int or a numeric string, into a delay flag, a
 * DelayType and display text. A value of 0 means no delay, -1 (DELAY_CLOSE) and 1440 (DELAY_EOD)
 * are special cases, and any other positive number is that many minutes. The string methods reject
 * null, empty or unparsable text, then defer to the int versions.
 */
package com.garnebex.djcore.data.model;

import android.content.Context;

import com.garnebex.djcore.DataAgentManager;
import com.garnebex.djcore.theme.ThemeManager;

public class DelayUtil {
    public static final int DELAY_NO = 0;
    /**
     * No method here gives -2 a case of its own: it falls to the default branches, so it yields
     * Normal, empty text and isDelayed false.
     */
    public static final int DELAY_LESS_TIC = -2;
    public static final int DELAY_CLOSE = -1;
    public static final int DELAY_EOD = 1440;


    public static boolean isValidValue(String strValue) {
        if ((strValue==null) || (strValue.isEmpty()) || (strValue.equals("-"))) {
            return false;
        }

        return true;
    }

    /**
     * The result is whatever isDelayed returns: "0" and "-2" give false, "-1" and "15" give true,
     * and text that fails to parse gives false.
     */
    public static boolean isValidIntValue(String strDelay) {
        if ((strDelay==null) || (strDelay.isEmpty())) {
            return false;
        }

        try {
            return isDelayed(Integer.parseInt(strDelay));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDelayText(Context context, String strDelay) {
        // The "-" placeholder is rejected here, before parseInt would throw on it.
        if (!isValidValue(strDelay)) {
            return "";
        }

        try {
            return getDelayTextForMinutes(context, Integer.parseInt(strDelay));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDelayTextForMinutes(Context context, int minutes) {
        String strText = "";

        switch (minutes) {
            case DELAY_CLOSE:
                strText = ThemeManager.getInstance().getUIText(
                        DataAgentManager.StringIds.string_quote_delay_close);
                break;

            case DELAY_EOD:
                strText = ThemeManager.getInstance().getUIText(
                        DataAgentManager.StringIds.string_quote_delay_1440_min);
                break;

            case DELAY_NO:
                break;

            default:
                // DELAY_EOD catches 1440 before the default branch, so only other positive counts
                // reach the per-minute template. For example, 15 is passed as the template's
                // format argument. Negative codes other than -1 stay empty.
                if (minutes > 0) {
                    strText = String.format(ThemeManager.getInstance().getUIText(
                            DataAgentManager.StringIds.string_quote_delay_x_min), minutes);
                }
                break;
        }

        return strText;
    }

    public static DelayType getDelayType(String strDelay) {
        if (!isValidValue(strDelay)) {
            return DelayType.Normal;
        }

        try {
            return getDelayTypeForMinutes(Integer.parseInt(strDelay));
        } catch (Exception e) {
            return DelayType.Normal;
        }
    }

    public static DelayType getDelayTypeForMinutes(int minutes) {
        switch (minutes) {
            case DELAY_CLOSE:
                return DelayType.CLOSE;
            case DELAY_EOD:
                return DelayType.EOD;
            case DELAY_NO:
                return DelayType.Normal;
            default:
                if (minutes > 0) {
                    return DelayType.Delay;
                }
                return DelayType.Normal;
        }
    }

    /**
     * The result agrees with getDelayTypeForMinutes: true exactly where that method returns CLOSE,
     * EOD or Delay, and false for 0 and for every other negative value.
     */
    public static boolean isDelayed(int minutes) {
        if (minutes==0)
            return false;

        if (minutes==DELAY_EOD)
            return true;

        if (minutes==DELAY_CLOSE)
            return true;

        if (minutes>0)
            return true;

        return false;
    }
}
