/*
 * Wraps an int field value, boxed to Integer inside SimpleValue.
 */
package pkt.field.values;

public class IntValue extends SimpleValue
{
	public IntValue(int nValue)
	{
		super(nValue);
	}
}
