/*
 * Holds one wrapped object as a field value and turns plain Java values into the matching typed
 * wrapper; a null wrapped value makes toString return null.
 */
package pkt.field.values;

import pkt.field.values.array.BaseArray;

public class SimpleValue extends BaseValue
{
	private static final long serialVersionUID = 1L;
	Object m_value = null;

	protected SimpleValue(Object oValue)
	{
		m_value = oValue;
	}

	public Object getValue()
	{
		return m_value;
	}

	@Override
	public String toString()
	{
		if (m_value == null)
			return null;
		return m_value.toString();
	}

	/**
	 * Checks run in order, so an existing SimpleValue is returned unchanged; boxed primitives,
	 * strings, byte arrays and BaseArray instances each get their own wrapper, while null or any
	 * other class throws.
	 */
	public static SimpleValue obj2StructElement(Object value)
	{
		if (value == null)
			throw new NullPointerException("SimpleValue cannot be null!");
		if (value instanceof SimpleValue)
			return (SimpleValue) value;
		if (value instanceof String)
			return new StringValue((String) value);
		if (value instanceof Integer)
			return new IntValue((Integer) value);
		if (value instanceof Long)
			return new LongValue((Long) value);
		if (value instanceof Float)
			return new FloatValue((Float) value);
		if (value instanceof Double)
			return new DoubleValue((Double) value);
		if (value instanceof Boolean)
			return new BooleanValue((Boolean) value);
		if (value instanceof byte[])
			return new BytesValue((byte[]) value);

		if (value instanceof BaseArray)
		{
			return new ArrayValue((BaseArray<?>) value);
		}

		throw new RuntimeException(value.getClass().getName() + " is not a valid Value Type");

	}


	/**
	 * Equality compares the wrapped objects, so new IntValue(5) equals both another IntValue(5)
	 * and a plain Integer 5, and hashCode likewise comes from the wrapped object.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof SimpleValue){
			return getValue().equals(((SimpleValue) o).getValue());
		}else{
			return getValue().equals(o);
		}
	}

	@Override
	public int hashCode() {
		return m_value == null ? 0 : m_value.hashCode();
	}
}
