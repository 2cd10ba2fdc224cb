/*
 * Wraps an array of field values as a single value, keeping the array itself as the wrapped
 * object.
 */
package pkt.field.values;

import pkt.field.values.array.BaseArray;

public class ArrayValue extends SimpleValue
{

	private static final long serialVersionUID = 1L;


	public ArrayValue(BaseArray<?> oValue)
	{
		super(oValue);
	}
}
