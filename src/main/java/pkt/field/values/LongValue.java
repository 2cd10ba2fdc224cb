/*
 * Wraps a long field value, boxed to Long inside SimpleValue.
 */
package pkt.field.values;

public class LongValue extends SimpleValue
{
	public LongValue(long nValue)
	{
		super(nValue);
	}
}
