/*
 * Splits a text into JSON objects and wraps any non-blank text before, between or after them in
 * error entries. The constructor does all the work, cutting the text from the front on each pass.
 * A tail that fails to parse is kept as the remainder.
 */
package pkt.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * 一个或多个JSON对象，或JSON之间有错误的数据
 */
public class MultiJson
{
	List<JSONObject> 	m_aJsonObj	= new ArrayList<>();
	String 				m_sRemain	= "";

	public MultiJson(final String sText)
	{
		String sString = sText;
		try
		{
			while (!sString.equals(""))
			{
				// For input x{"a":1}, the first pass stores x as an error entry and cuts the text
				// at the brace, and the next pass parses the object.
				int nPos = sString.indexOf("{");
				if (nPos < 0)
				{
					if (!sString.trim().equals(""))
					{
						m_aJsonObj.add(new ErrorJsonObject(sString));
					}
					m_sRemain	= "";
					break;
				}
				else if (nPos > 0)
				{
					String sErr = sString.substring(0, nPos);
					if (!sErr.trim().equals(""))
					{
						m_aJsonObj.add(new ErrorJsonObject(sErr));
					}
					sString = sString.substring(nPos);
				}
				else
				{
					JSONTokener jsonTokener = new JSONTokener(sString);
					m_aJsonObj.add(new JSONObject(jsonTokener));
					if (!jsonTokener.more())
					{
						m_sRemain = "";
						break;
					}
					StringBuilder sbRest = new StringBuilder();
					// JSONTokener.next returns 0 at the end of input, and the loop also stops at a
					// backslash, dropping everything after it.
					for (char c = jsonTokener.next(); c != 0 && c != '\\'; c = jsonTokener.next())
					{
						sbRest.append(c);
					}
					sString = sbRest.toString();
					m_sRemain = sString;
				}

			}

		} catch (JSONException e)
		{
			// Objects found so far stay in the list, and the text from the failing brace onward
			// becomes the remainder.
			m_sRemain = sString;
		} catch (StackOverflowError e)
		{
			// Deep nesting overflows the recursive parser, so the whole unparsed text becomes one
			// error entry.
			if (!sString.trim().equals(""))
			{
				m_aJsonObj.add(new ErrorJsonObject(sString));
			}
			m_sRemain = "";
		}
	}

	public List<JSONObject> getJsons()
	{
		return m_aJsonObj;
	}

	public String getRemain()
	{
		return m_sRemain;
	}
	public boolean hasRemain()
	{
		return !m_sRemain.equals("");
	}

}
