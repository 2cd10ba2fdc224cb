package dj.util;

/**
 * Time text helpers.
 */
public class TimeUtil {
	/**
	 * Turns a raw quote time of digits, HHmmss with its leading zero possibly dropped and any
	 * fraction of a second after it, into "HH:mm:ss" (for example "93015" into "09:30:15", and
	 * "093015123" into "09:30:15"). Text that is not such a time is returned as it is.
	 */
	public static String transTime(String raw) {
		if (raw == null) return null;
		String s = raw.trim();
		if (s.length() == 0) return raw;
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) return raw;
		}
		if (s.length() < 6) {
			s = "000000".substring(s.length()) + s;
		} else {
			s = s.substring(0, 6);
		}
		return s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6);
	}
}
