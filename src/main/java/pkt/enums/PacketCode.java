/*
 * Maps single-byte packet control codes to names, with a SparseArray built once at class load for
 * lookup by code in getType.
 */
package pkt.enums;

import android.util.SparseArray;

public enum PacketCode
{
	DELIMIT('\0')// 0
	, START('\1') // 1
	, END('\2') // 2
	, MINUS('\3')// 3
	, STRING('\4')// 4
	, ARRAY('\5')// 5
	, OBJECT('\6')// 6
	, COMPRESS('\7')// 7

	, TypeEnd('\0') // 0
	, BYTES('\7') // 7
	, StringEscape('\3') // 3
	, FloatingPoint('\4'); // 4

	public int m_nValue;

	PacketCode(int value)
	{
		m_nValue = value;
	}

	public int getValue()
	{
		return m_nValue;
	}

	public static PacketCode getType(int value)
	{
		return hmPktCode.get(value);
	}

	static SparseArray<PacketCode> hmPktCode = new SparseArray<PacketCode>();
	static
	{
		for (PacketCode fieldType : PacketCode.values())
		{
			// Only constants before TypeEnd are indexed, since the later ones reuse codes;
			// getType(7) therefore yields COMPRESS, not BYTES, and getType returns null for a code
			// with no entry.
			if (fieldType == TypeEnd)
				break;
			hmPktCode.put(fieldType.getValue(), fieldType);
		}
	}

}
