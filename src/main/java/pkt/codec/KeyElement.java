package pkt.codec;

import dj.util.MyString;

import pkt.util.NumUtil;

/**
 * Encodes a numeric key code as an uncompressed decimal element with no trailing delimiter; a
 * negative code gets a minus element before it. The readable text form also shows the JSON key in
 * brackets when one was given.
 */
class KeyElement extends SimpleElement
{
	int m_nValue;
	String m_sJsonKey;


	KeyElement(String sJsonKey, int n)
	{
		m_bIsCompressElement = false;
		m_sJsonKey = sJsonKey;
		m_nValue = n;
		if(n<0)
		{
			m_nValue = -n;
			m_aMember = new MsonElement[]{ControlElement.minus,this};
		}
		else
		{
			m_aMember = new MsonElement[]{this};
		}
	}
	
	@Override
	String getMsonString() {
		return NumUtil.getDecString(m_nValue);
	}

	@Override
	byte[] getMsonBytes() {
		return NumUtil.getDecBytes(m_nValue);
	}

	@Override
	void writeSelfMsonString(MyString mmsson, int nLevel, boolean bMutiLine)
	{
		mmsson.print(getMsonString());
		if(null != m_sJsonKey)
		{
			mmsson.print("[" + m_sJsonKey + "]");
		}
	}

	@Override
	int getSelfBytesRoughSize() {
		return 8;
	}
}
