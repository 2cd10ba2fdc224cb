package pkt.codec;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pkt.def.XType;

/**
 * A decoded value, whichever format it came from (Mson, JSON or MsgPack). Key is the key type of
 * that format's objects (Integer for Mson, String for JSON, Object for MsgPack); a scalar has none.
 */
public abstract class DValue<Key>
{
	public abstract Object getValue();

	/** Negates a number read after the Mson minus code; other values are not numbers. */
	public void setMinus()
	{
		throw new UnsupportedOperationException("minus on a value that is not a number: " + this);
	}

	/** Whether this value can stand for a value of the given type. */
	public boolean isMatch(XType type)
	{
		return type == XType.XAny;
	}

	/** This value as the Java type of the given type; see isMatch. */
	public Object getValue_byType(XType type)
	{
		return getValue();
	}

	@Override
	public String toString()
	{
		return String.valueOf(getValue());
	}

	/**
	 * Wraps a value read by org.json or by MsgPack.unpack; null and JSONObject.NULL give null.
	 */
	@SuppressWarnings("rawtypes")
	public static DValue object2DValue(Object obj)
	{
		if (obj == null || obj == JSONObject.NULL) return null;
		if (obj instanceof DValue) return (DValue) obj;
		if (obj instanceof String) return new DString((String) obj);
		if (obj instanceof Integer || obj instanceof Short || obj instanceof Byte) return new DInt(((Number) obj).intValue());
		if (obj instanceof Long)
		{
			long l = (Long) obj;
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return new DInt((int) l);
			return new DLong(l);
		}
		if (obj instanceof Float) return new DFloat((Float) obj);
		if (obj instanceof Double) return new DDouble((Double) obj);
		if (obj instanceof Boolean) return new DBoolean((Boolean) obj);
		if (obj instanceof byte[]) return new DBytes((byte[]) obj);
		if (obj instanceof JSONObject) return new JsonDObject((JSONObject) obj);
		if (obj instanceof JSONArray) return new JsonDArray((JSONArray) obj);
		if (obj instanceof Map) return new MsgPackDObject((Map) obj);
		if (obj instanceof List) return new MsgPackDArray((List) obj);
		throw new IllegalArgumentException("DValue.object2DValue, type not supported: " + obj.getClass().getName());
	}
}
