package pkt.codec;

/**
 * Base64 (RFC 4648 alphabet, with padding, no line breaks) as the JSON packet format carries
 * bytes. Written out here because java.util.Base64 needs API 26 and android.util.Base64 is absent
 * off Android.
 */
public class PktBase64
{
	static final char[] sm_aChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	static final int[] sm_aValues = new int[128];
	static
	{
		java.util.Arrays.fill(sm_aValues, -1);
		for (int i = 0; i < sm_aChars.length; i++)
			sm_aValues[sm_aChars[i]] = i;
	}

	public static String encode(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder((bytes.length + 2) / 3 * 4);
		for (int i = 0; i < bytes.length; i += 3)
		{
			int n = (bytes[i] & 0xFF) << 16;
			if (i + 1 < bytes.length) n |= (bytes[i + 1] & 0xFF) << 8;
			if (i + 2 < bytes.length) n |= bytes[i + 2] & 0xFF;
			sb.append(sm_aChars[(n >> 18) & 63]).append(sm_aChars[(n >> 12) & 63]);
			sb.append(i + 1 < bytes.length ? sm_aChars[(n >> 6) & 63] : '=');
			sb.append(i + 2 < bytes.length ? sm_aChars[n & 63] : '=');
		}
		return sb.toString();
	}

	/**
	 * Skips white space; stops at the first '='. Throws IllegalArgumentException on any other
	 * character outside the alphabet.
	 */
	public static byte[] decode(String s)
	{
		java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream(s.length() * 3 / 4);
		int n = 0, nBits = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '=') break;
			if (Character.isWhitespace(c)) continue;
			int v = c < 128 ? sm_aValues[c] : -1;
			if (v < 0) throw new IllegalArgumentException("not base64: " + c);
			n = (n << 6) | v;
			nBits += 6;
			if (nBits >= 8)
			{
				nBits -= 8;
				bo.write((n >> nBits) & 0xFF);
			}
		}
		return bo.toByteArray();
	}
}
