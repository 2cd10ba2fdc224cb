/*
 * Wraps a float field value, boxed to Float inside SimpleValue.
 */
package pkt.field.values;

public class FloatValue extends SimpleValue
{
	private static final long serialVersionUID = 1L;


	public FloatValue(float fValue)
	{
		super(fValue);
	}
}
