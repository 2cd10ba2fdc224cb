/*
 * Wraps a byte array field value; SimpleValue stores the same array reference, not a copy.
 */
package pkt.field.values;

public class BytesValue extends SimpleValue
{
	public BytesValue(byte[] sValue)
	{
		super(sValue);
	}
}
