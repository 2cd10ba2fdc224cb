/*
 * Describes the field value types a packet supports, each with a type name and the Java classes
 * its values may take; the first class is the type's own representation and the rest are accepted
 * substitutes. Lookup goes by name, with an optional s_ prefix for optional fields, or by class,
 * and the validity checks only test whether a lookup finds a type. The simple and multi-simple
 * groups split scalar types from their array forms, with TObjects kept apart from both.
 */
package pkt.enums;

import pkt.field.values.array.BooleanArray;
import pkt.field.values.array.BytesArray;
import pkt.field.values.array.DoubleArray;
import pkt.field.values.array.FloatArray;
import pkt.field.values.array.GenericArray;
import pkt.field.values.array.IntegerArray;
import pkt.field.values.array.LongArray;
import pkt.field.values.array.ObjectArray;
import pkt.field.values.array.StringArray;

public enum SpotFieldType
{

	TString("string", String.class)
	, TStrings("strings", StringArray.class, GenericArray.class)

	, TInteger("integer", int.class, Integer.class, long.class, Long.class)
	, TIntegers("integers", IntegerArray.class, LongArray.class, GenericArray.class)

	, TLong("long", long.class, Long.class, int.class, Integer.class)
	, TLongs("longs", LongArray.class, IntegerArray.class, GenericArray.class)

	, TFloat("float", float.class, Float.class, double.class, Double.class, int.class, Integer.class)
	, TFloats("floats", FloatArray.class, DoubleArray.class, GenericArray.class, IntegerArray.class)

	, TDouble("double", double.class, Double.class,float.class, Float.class,int.class, Integer.class,long.class, Long.class)
	, TDoubles("doubles", DoubleArray.class, FloatArray.class, GenericArray.class,IntegerArray.class,LongArray.class)

	, TBoolean("boolean", boolean.class, Boolean.class, int.class, Integer.class)
	, TBooleans("Booleans", BooleanArray.class, GenericArray.class, IntegerArray.class)

	, TBytes("bytes", byte[].class)
	, TBytess("bytess", BytesArray.class, GenericArray.class)

	, TObjects("objects", ObjectArray.class, GenericArray.class, StringArray.class)
	;


	Class<?>[] m_aClass;
	String m_sType;

	private SpotFieldType(String sType, Class<?>... aClass)
	{
		m_aClass = aClass;
		m_sType = sType;
	}

	/**
	 * An optional field's name gains the s_ prefix, so integer becomes s_integer, which
	 * getType(String) strips again before matching.
	 */
	public String getTypeName(boolean bOptional)
	{
		if (bOptional)
		{
			return "s_" + m_sType;
		}
		return m_sType;
	}

	public boolean isSimpleType()
	{
		return this == TString || this == TInteger || this == TLong || this== TFloat || this== TDouble || this == TBoolean || this== TBytes;
	}

	public boolean isMultiSimpleType()
	{
		return this == TStrings || this == TIntegers || this == TLongs || this == TFloats || this == TDoubles || this == TBooleans || this==TBytess;
	}

	public boolean isObjectArrayType(){
		return this == TObjects;
	}

	/**
	 * Uses isInstance, so a boxed Integer matches through Integer.class; primitive class entries
	 * such as int.class never match an object.
	 */
	public boolean isAllowValue(Object value)
	{
		for (Class<?> cls : m_aClass)
		{
			if (cls.isInstance(value))
				return true;
		}
		return false;
	}

	public static SpotFieldType getType(Class<?> cls)
	{
		// The first pass matches only each type's primary class, so long.class gives TLong even
		// though TInteger also lists it.
		for (SpotFieldType gt : SpotFieldType.values())
		{
			if (gt.m_aClass[0] == cls)
				return gt;
		}

		// The second pass takes the first declared type listing the class anywhere, so
		// GenericArray.class gives TStrings; failing that, any subclass of ObjectArray maps to
		// TObjects, and otherwise the result is null.
		for (SpotFieldType gt : SpotFieldType.values())
		{
			for (Class<?> cls1 : gt.m_aClass)
			{
				if (cls == cls1)
					return gt;
			}
		}
		if(TObjects.m_aClass[0].isAssignableFrom(cls)){
			return TObjects;
		}
		return null;
	}

	public static SpotFieldType getType(String sValue)
	{
		if (sValue.startsWith("s_"))
			sValue = sValue.substring(2);
		for (SpotFieldType gt : SpotFieldType.values())
		{
			if (sValue.equalsIgnoreCase(gt.m_sType))
				return gt;
		}
		return null;
	}

	public static boolean isValidType(String sValue)
	{
		return (getType(sValue) != null);
	}

	public static boolean isValidType(Class<?> cls)
	{
		return (getType(cls) != null);
	}

	public static boolean isValidValue(Object obj)
	{
		return isValidType(obj.getClass());
	}
}
