package pkt.codec;

import pkt.def.XType;

/**
 * A decoded number. Text types take its decimal text, because flat-mode encoding writes strings
 * that look like ints as ints.
 */
abstract class DNumber<T extends Number> extends DValue<Object>
{
	@Override
	public abstract T getValue();

	@Override
	public boolean isMatch(XType type)
	{
		return type != XType.XBytes;
	}

	@Override
	public Object getValue_byType(XType type)
	{
		Number n = getValue();
		switch (type)
		{
		case XString:  return n.toString();
		case XInteger: return n.intValue();
		case XLong:    return n.longValue();
		case XFloat:   return n.floatValue();
		case XDouble:  return n.doubleValue();
		case XBoolean: return n.doubleValue() != 0;
		default:       return n;
		}
	}
}
