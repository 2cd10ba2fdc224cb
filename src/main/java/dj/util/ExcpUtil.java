package dj.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class ExcpUtil {
	/** The stack trace as printStackTrace writes it. */
	public static String getStackTrace(Throwable tx) {
		StringWriter sw = new StringWriter();
		tx.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
