/*
 * A decoded long; DValue.object2DValue makes one only for a Long outside the int range.
 */
package pkt.codec;

public class DLong extends DNumber<Long>
{
	long m_value;

	public DLong(long value)
	{
		m_value = value;
	}

	@Override
	public Long getValue()
	{
		return m_value;
	}

	@Override
	public void setMinus()
	{
		m_value = -m_value;
	}
}
