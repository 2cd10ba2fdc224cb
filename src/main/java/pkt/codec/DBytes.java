/*
 * Decoded raw bytes, as MsgPack bin gives them; they stand only for a bytes field or any value.
 */
package pkt.codec;

import pkt.def.XType;

public class DBytes extends DValue<Object>
{
	byte[] m_value;

	public DBytes(byte[] value)
	{
		m_value = value;
	}

	@Override
	public byte[] getValue()
	{
		return m_value;
	}

	@Override
	public boolean isMatch(XType type)
	{
		return type == XType.XBytes || type == XType.XAny;
	}

	@Override
	public String toString()
	{
		// Shows only the length, so logs never print the content.
		return "bytes(" + m_value.length + ")";
	}
}
