package pkt.def;

import org.json.JSONObject;

import pkt.codec.PktBase64;

/**
 * The value types a packet carries in maps and plain-value arrays.
 */
public enum XType {
	XString(String.class),
	XInteger(Integer.class),
	XLong(Long.class),
	XBoolean(Boolean.class),
	XFloat(Float.class),
	XDouble(Double.class),
	XBytes(byte[].class),
	XAny(Object.class);

	final Class<?> m_javaClass;

	XType(Class<?> javaClass) {
		m_javaClass = javaClass;
	}

	public Class<?> getJavaClass() {
		return m_javaClass;
	}

	/**
	 * The type of a value, or null for null and unsupported values. With bAllowAny an unsupported
	 * value is XAny instead.
	 */
	public static XType getType(Object obj, boolean bAllowAny) {
		if (obj instanceof String) return XString;
		if (obj instanceof Integer) return XInteger;
		if (obj instanceof Long) return XLong;
		if (obj instanceof Boolean) return XBoolean;
		if (obj instanceof Float) return XFloat;
		if (obj instanceof Double) return XDouble;
		if (obj instanceof byte[]) return XBytes;
		return bAllowAny && obj != null ? XAny : null;
	}

	/**
	 * The value in a form that org.json takes: bytes become base64 text, null becomes
	 * JSONObject.NULL; everything else is kept.
	 */
	public static Object getCompliantValue(Object obj) {
		if (obj == null) return JSONObject.NULL;
		if (obj instanceof byte[]) return PktBase64.encode((byte[]) obj);
		return obj;
	}

	/**
	 * Parses decimal text: an Integer when it fits, else a Long; with bFloat a Double. Returns
	 * null when the text is not a number.
	 */
	public static Object getStringNumberValue(String s, boolean bFloat) {
		try {
			if (bFloat)
				return Double.valueOf(s);
			long l = Long.parseLong(s);
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
				return (int) l;
			return l;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
