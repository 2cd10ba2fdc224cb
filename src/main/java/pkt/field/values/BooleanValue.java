/*
 * Wraps a boolean field value, boxed to Boolean inside SimpleValue.
 */
package pkt.field.values;

public class BooleanValue extends SimpleValue
{

	public BooleanValue(boolean bValue)
	{
		super(bValue);
	}
}
