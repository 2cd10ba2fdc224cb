/*
 * A decoded float, made from a MsgPack float 32; setMinus negates it in place.
 */
package pkt.codec;

public class DFloat extends DNumber<Float>
{
	float m_value;

	public DFloat(float value)
	{
		m_value = value;
	}

	@Override
	public Float getValue()
	{
		return m_value;
	}

	@Override
	public void setMinus()
	{
		m_value = -m_value;
	}
}
