/*
 * Lists compression methods keyed by a character code; getMethod scans the constants for an equal
 * code and returns null when none matches.
 */
package pkt.enums;

public enum CompressMethod
{
	BYTES('0')// 48
	, BCD('1')
	, GZIP('2');

	public int m_nValue;

	CompressMethod(int value)
	{
		m_nValue = value;
	}

	public static CompressMethod getMethod(int value)
	{
		for (CompressMethod gt : CompressMethod.values())
		{
			if (gt.m_nValue == value)
				return gt;
		}
		return null;
	}

	public int getValue()
	{
		return m_nValue;
	}
}
