/*
 * A decoded boolean, as JSON or MsgPack give it; it can also stand for a string field.
 */
package pkt.codec;

import pkt.def.XType;

public class DBoolean extends DValue<Object>
{
	boolean m_value;

	public DBoolean(boolean value)
	{
		m_value = value;
	}

	@Override
	public Boolean getValue()
	{
		return m_value;
	}

	@Override
	public boolean isMatch(XType type)
	{
		// A string field takes the boolean as "true" or "false" text; numeric types do not match.
		return type == XType.XBoolean || type == XType.XString || type == XType.XAny;
	}

	@Override
	public Object getValue_byType(XType type)
	{
		return type == XType.XString ? String.valueOf(m_value) : m_value;
	}
}
