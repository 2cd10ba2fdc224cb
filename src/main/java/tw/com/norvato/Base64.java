package tw.com.norvato;

/**
 * Base64 (RFC 2045) as the certificate and PFX texts use it: encodeLines breaks lines at 76
 * characters; decode and decodeLines skip line breaks and other whitespace.
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeLines(byte[] data) {
		return java.util.Base64.getMimeEncoder(76, "\r\n".getBytes()).encodeToString(data) + "\r\n";
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	public static byte[] decodeLines(String s) {
		return decode(s);
	}
}
