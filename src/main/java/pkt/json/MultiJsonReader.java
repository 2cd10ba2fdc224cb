/*
 * A Reader over an in-memory string that tracks its position, so getRemain returns the unread
 * tail. A mark has no read-ahead limit, and reset returns to it only once.
 */
package pkt.json;

import java.io.IOException;
import java.io.Reader;

public class MultiJsonReader extends Reader
{
	int m_nPos = 0;
	int m_nMark = -1;
	String m_sData;
	int m_nLength;
	
	public MultiJsonReader(String sData)
	{
		m_sData = sData;
		m_nLength = sData.length();
	}
	
	@Override
	public int read()
	{
		if (m_nPos >= m_nLength)
			return -1;
		
		char ch = m_sData.charAt(m_nPos);
		m_nPos++;
		return ch;
	}
	
	void mark()
	{
		m_nMark = m_nPos;
	}
	
	@Override
	public void mark(int readAheadLimit)
	{
		mark();
	}
	
	@Override
	public void reset()
	{
		// Without a live mark, including a second reset after the first, the position stays
		// unchanged instead of the reset throwing.
		if (m_nMark >= 0)
		{
			m_nPos = m_nMark;
			m_nMark = -1;
		}
	}
	
	public String getRemain()
	{
		return m_sData.substring(m_nPos);
	}

	@Override
	public void close() throws IOException
	{
		
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		int nRead = 0;
		// Reads until len chars or the end, returning -1 when no chars remain at end of data.
		for (int i = 0; i < len; i++)
		{
			int c = read();
			if (c < 0)
				break;
			
			cbuf[off + i] = (char)c;
			nRead++;
		}
		// A request for zero chars returns 0 even at the end.
		return (nRead == 0 && len > 0) ? -1 : nRead;
	}

	@Override
	public boolean markSupported()
	{
		return true;
	}
}
