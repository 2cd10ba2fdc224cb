/*
 * Turns a frequency code from 1 to 12 into display text built from theme UI strings, and reports
 * which codes are minute-based.
 */
package com.garnebex.djtamodule.tacoreview.ta.param;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds.StringResources;

public class TAFreqText {
	/**
	 * Codes 1 to 6 map to 1, 5, 10, 15, 30 and 60 minutes; for example, code 3 yields "10"
	 * followed by the minute unit text.
	 */
	public static String getFreqText(int freq) {
		String freqStr = "";

		// A code outside 1 to 12 matches no case, so the method returns the empty string.
		switch (freq) {
		case 1:
			freqStr = "1" + ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMin);
			break;
		case 2:
			freqStr = "5" + ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMin);
			break;
		case 3:
			freqStr = "10" + ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMin);
			break;
		case 4:
			freqStr = "15" + ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMin);
			break;
		case 5:
			freqStr = "30" + ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMin);
			break;
		case 6:
			freqStr = "60" + ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMin);
			break;

		// Codes 7 to 12 take their whole text from a theme string, with no numeric prefix.
		case 7:
			freqStr = ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqDay);
			break;
		case 8:
			freqStr = ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqWeek);
			break;
		case 9:
			freqStr = ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqMonth);
			break;
		case 10:
			freqStr = ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqAdjDay);
			break;
		case 11:
			freqStr = ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqAdjWeek);
			break;
		case 12:
			freqStr = ThemeManager.getInstance().getUIText(StringResources.string_TAT_FreqAdjMonth);
			break;
		}
		return freqStr;
	}

	/**
	 * True for exactly the codes that get a minute count prefixed in getFreqText.
	 */
	public static boolean isMinuteFreq(int freq) {
		return freq >= 1 && freq <= 6;
	}
}
