/*
 * Immutable wrapper around a string, whose toString returns it unchanged.
 */
package pkt.json;

public class PacketJSONString
{
	final protected String m_sString;

	public PacketJSONString(String sString)
	{
		m_sString = sString;
	}

	@Override
	public String toString()
	{
		return m_sString;
	}

}
