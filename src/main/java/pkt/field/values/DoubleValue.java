/*
 * Wraps a double field value, boxed to Double inside SimpleValue.
 */
package pkt.field.values;

public class DoubleValue extends SimpleValue
{
	public DoubleValue(double fValue)
	{
		super(fValue);
	}
}
