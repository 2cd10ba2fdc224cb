package dj.util;

import java.nio.charset.Charset;

/**
 * The charsets the code names.
 */
public class Charsets {
	public static final Charset UTF_8 = Charset.forName("UTF-8");
	public static final Charset US_ASCII = Charset.forName("US-ASCII");
}
