/*
 * Wraps a String field value, stored unchanged as the wrapped object.
 */
package pkt.field.values;

public class StringValue extends SimpleValue
{
	public StringValue(String sValue)
	{
		super(sValue);
	}
}
