package tw.com.norvato;

/**
 * Base64 (RFC 2045) as the certificate and PFX texts use it, over the platform's
 * android.util.Base64 (java.util.Base64 needs API 26): encodeLines breaks lines at 76 characters
 * with CRLF; decode and decodeLines skip line breaks and other whitespace.
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeLines(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.CRLF);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	public static byte[] decodeLines(String s) {
		return decode(s);
	}
}
