/*
 * A decoded double; setMinus negates it in place when the Mson minus code came before it.
 */
package pkt.codec;

public class DDouble extends DNumber<Double>
{
	double m_value;

	public DDouble(double value)
	{
		m_value = value;
	}

	@Override
	public Double getValue()
	{
		return m_value;
	}

	@Override
	public void setMinus()
	{
		m_value = -m_value;
	}
}
