/*
 * Defines sentinel values meaning that a field is absent, and isOmit overloads that test for them.
 * Primitive sentinels are extreme numbers such as Integer.MIN_VALUE, so that number cannot be sent
 * as a real value. Object sentinels are single shared instances compared by reference.
 */
package pkt.field.values;

import pkt.field.values.struct.IAttr;
import pkt.field.values.struct.ICarry;
import pkt.field.values.struct.ISolo;
import pkt.field.values.struct.SimpleAttr;
import pkt.field.values.struct.SimpleCarry;
import pkt.field.values.struct.SimpleSolo;
import pkt.param.Params;
import pkt.param.VParams;

public class Omits
{
	// 以下默认值代表该属性不存在
	public static String OmitString = new String("");
	public static int OmitInt = Integer.MIN_VALUE;
	public static long OmitLong = Long.MIN_VALUE;
	public static double OmitFloat = Float.MIN_VALUE;
	public static double OmitDouble = Double.MIN_VALUE;
	public static byte[] OmitBytes = new byte[] {};
	public static boolean OmitBoolean = new Boolean(false);
	public static SimpleValue OmitSimple = new SimpleValue("[Omit]");

	/**
	 * The carry, attr and solo sentinels all wrap the same OmitSimple value.
	 */
	public static ICarry OmitCarry = new SimpleCarry(OmitSimple);

	public static IAttr OmitAttr = new SimpleAttr(OmitSimple);
	public static ISolo OmitSolo = new SimpleSolo(OmitSimple);

	public static Params OmitParam = Params.getOmit();
	public static VParams OmitVParam = new VParams();

	public static boolean isOmit(int value)
	{
		return (value == OmitInt);
	}

	public static boolean isOmit(long value)
	{
		return (value == OmitLong);
	}

	/**
	 * A string counts as omitted when it is null or empty, compared by content, so any empty
	 * string qualifies.
	 */
	public static boolean isOmit(String value)
	{
		return (value == null || OmitString.equals(value));
	}

	public static boolean isOmit(float value)
	{
		return (value == OmitFloat);
	}

	public static boolean isOmit(double value)
	{
		return (value == OmitDouble);
	}

	public static boolean isOmit(byte[] value)
	{
		return (value == null || OmitBytes.equals(value));
	}

	/**
	 * Only the exact shared sentinel counts here; a separately built object with equal content is
	 * treated as present.
	 */
	public static boolean isOmit(ISolo value)
	{
		return (value == OmitSolo);
	}

	public static boolean isOmit(IAttr value)
	{
		return (value == OmitAttr);
	}

	public static boolean isOmit(ICarry value)
	{
		return (value == OmitCarry);
	}

	public static boolean isOmit(SimpleValue value)
	{
		return (value == OmitSimple);
	}

	public static boolean isOmit(Params value)
	{
		return (value == OmitParam);
	}

	public static boolean isOmit(VParams value)
	{
		return (value == OmitVParam);
	}
}
