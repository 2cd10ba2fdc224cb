/*
 * Turns a count of seconds into text of days, hours, minutes and seconds with the localized unit
 * strings, recursing on the remainder and skipping zero remainders; for example 3725 gives 1 hour,
 * 2 minutes, 5 seconds, and 3600 gives just 1 hour.
 */
package com.garnebex.djcore.util;

import android.content.Context;

import com.garnebex.djcore.Res.StringIds;

public class DurationFormatter {
	private static final int MINUTES = 60;
	private static final int HOUR = 3600;
	private static final int DAY = 3600 * 24;

	public static String formatDuration(Context context, int duration) {
		// Zero and negative inputs also end here, so 0 gives 0 followed by the seconds string.
		if (duration < MINUTES) {
			return duration + context.getString(StringIds.string_second);
		}
		if (duration < HOUR) {
			return duration / 60 + context.getString(StringIds.string_minutes) + (duration % 60 > 0 ? formatDuration(context, duration % 60) : "");
		}
		if (duration < DAY) {
			return duration / 3600 + context.getString(StringIds.string_hour) + (duration % 3600 > 0 ? formatDuration(context, duration % 3600) : "");
		}
		return duration / DAY + context.getString(StringIds.string_day) + (duration % DAY > 0 ? formatDuration(context, duration % DAY) : "");
	}
}
