/*
 * A decoded int; DValue.object2DValue also makes one from a Short, Byte or Long that fits.
 */
package pkt.codec;

public class DInt extends DNumber<Integer>
{
	int m_value;

	public DInt(int value)
	{
		m_value = value;
	}

	@Override
	public Integer getValue()
	{
		return m_value;
	}

	@Override
	public void setMinus()
	{
		m_value = -m_value;
	}
}
