package pkt.json;

import java.util.Iterator;

import org.json.JSONException;

import org.json.JSONObject;

/**
 * A JSONObject whose PacketJSONString values are written as the JSON text they hold, not as
 * quoted strings, so an envelope can carry an already encoded packet as an object.
 */
public class PacketJSONObject extends JSONObject
{
	@Override
	public String toString()
	{
		try
		{
			return _toString();
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	String _toString() throws JSONException
	{
		StringBuilder sb = new StringBuilder("{");
		Iterator<String> it = keys();
		boolean bFirst = true;
		while (it.hasNext())
		{
			String key = it.next();
			Object value = opt(key);
			if (!bFirst)
				sb.append(',');
			bFirst = false;
			sb.append(JSONObject.quote(key)).append(':');
			if (value instanceof PacketJSONString)
				sb.append(value.toString());
			else if (value instanceof String)
				sb.append(JSONObject.quote((String) value));
			else if (value instanceof Number)
				sb.append(JSONObject.numberToString((Number) value));
			else
				sb.append(String.valueOf(value));
		}
		return sb.append('}').toString();
	}
}
