/*
 * init has an empty body, so calling it does nothing.
 */
package dj.util;

public class Log4JUtil {
	public static void init( String jarPos) {
	}
}
