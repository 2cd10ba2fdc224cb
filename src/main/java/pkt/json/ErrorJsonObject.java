/*
 * Marks text that could not be read as JSON: an empty JSONObject that keeps the raw text and
 * prints it with an "Error: " prefix.
 */
package pkt.json;

import org.json.JSONObject;

public class ErrorJsonObject extends JSONObject
{
	String m_sData;
	ErrorJsonObject(String sData)
	{
		m_sData = sData;
	}
	public String getData()
	{
		return m_sData;
	}
	
	@Override
	public String toString()
	{
		return "Error: " + m_sData;
	}
}
