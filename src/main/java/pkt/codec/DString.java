/*
 * A decoded string, which may stand for a string, bytes, boolean or number field; callers check
 * isMatch before asking getValue_byType for that type.
 */
package pkt.codec;

import pkt.def.XType;

/**
 * A decoded string. It stands for bytes as base64 text (JSON), and for a number when the text is
 * one.
 */
public class DString extends DValue<Object>
{
	String m_value;

	public DString(String value)
	{
		m_value = value;
	}

	@Override
	public String getValue()
	{
		return m_value;
	}

	@Override
	public boolean isMatch(XType type)
	{
		switch (type)
		{
		case XString:
		case XBytes:
		case XAny:
			return true;
		case XBoolean:
			// Only the exact lowercase words match a boolean field.
			return "true".equals(m_value) || "false".equals(m_value);
		case XInteger:
			// An integer field also needs Integer.parseInt to accept the text, so "3000000000"
			// matches a long field but not an integer field.
			return XType.getStringNumberValue(m_value, false) != null && isInt(m_value);
		default:
			return XType.getStringNumberValue(m_value, type == XType.XFloat || type == XType.XDouble) != null;
		}
	}

	private static boolean isInt(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	public Object getValue_byType(XType type)
	{
		switch (type)
		{
		// Bytes are read as base64 through PktBase64, which throws IllegalArgumentException on a
		// character outside its alphabet.
		case XBytes:   return CodecUtil.unbase64(m_value);
		// These parse without any guard, so text that isMatch rejects makes parseInt and the
		// others throw NumberFormatException.
		case XInteger: return Integer.parseInt(m_value);
		case XLong:    return Long.parseLong(m_value);
		case XFloat:   return Float.parseFloat(m_value);
		case XDouble:  return Double.parseDouble(m_value);
		case XBoolean: return Boolean.parseBoolean(m_value);
		default:       return m_value;
		}
	}
}
