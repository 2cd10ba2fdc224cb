/*
 * Turns numeric frequency codes into display labels. Codes 1 to 6 become minute counts (1, 5, 10,
 * 15, 30, 60) followed by the themed minute suffix. Codes 7 to 12 return themed text for day,
 * week, month and their "Adj" variants, and any other code gives an empty string. isValidFrequency
 * accepts only the six minute codes, so it rejects codes 7 to 12 even though frequencyLabel has
 * labels for them. Both methods are static and share no state, and label text is read from the
 * ThemeManager singleton on every call.
 */
package com.garnebex.djcoreview.ta.param;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;

public class FrequencyLabels {

    // 1~6 為分鐘頻率
    public static boolean isValidFrequency(int frequency) {
        // Inclusive on both ends: 0 and 7 fail, while 1 and 6 pass.
        return (frequency >= 1 && frequency <= 6);
    }

    /**
     * The code is not the minute count itself: for example, frequencyLabel(4) gives "15" plus the
     * minute suffix, and frequencyLabel(6) gives "60" plus the suffix.
     */
    public static String frequencyLabel(int frequency) {
        String result;
        switch (frequency) {
            case 1:
                result = "1";
                result = result + ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMin);
                return result;
            case 2:
                result = "5";
                result = result + ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMin);
                return result;
            case 3:
                result = "10";
                result = result + ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMin);
                return result;
            case 4:
                result = "15";
                result = result + ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMin);
                return result;
            case 5:
                result = "30";
                result = result + ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMin);
                return result;
            case 6:
                result = "60";
                result = result + ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMin);
                return result;
            case 7:
                return ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqDay);
            case 8:
                return ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqWeek);
            case 9:
                return ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqMonth);
            case 10:
                return ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqAdjDay);
            case 11:
                return ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqAdjWeek);
            case 12:
                return ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_FreqAdjMonth);
            // Unknown codes, including 0 and negatives, produce "" rather than null, so callers
            // can concatenate the result without a null check.
            default:
                return "";
        }
    }
}
