/*
 * Names field annotation kinds, each with a long name and a two-letter short name, plus tests for
 * the three known kinds; UnknownField answers false to all three tests.
 */
package pkt.enums;

public enum SpotFieldAnnotType
{
	AttrField("AttrField", "AF")
	, SoloField("SoloField", "SF")
	, RowField("RowField", "RF")
	, UnknownField("UnknownField", "UF");

	SpotFieldAnnotType(String fieldName, String FieldShortName)
	{
		m_sAbbr = fieldName;
		m_sShortName = FieldShortName;
	}

	/**
	 * Holds the long name, the first constructor argument, which toFieldAnnotLongName returns.
	 */
	String m_sAbbr;
	String m_sShortName;

	public boolean isAttrField()
	{
		return (this == AttrField);
	}

	public boolean isSoloField()
	{
		return (this == SoloField);
	}

	public boolean isRowField()
	{
		return (this == RowField);
	}

	public String toFieldAnnotShortName()
	{
		return m_sShortName;
	}

	public String toFieldAnnotLongName()
	{
		return m_sAbbr;
	}
}
