package pkt.codec;

import pkt.util.NumUtil;

/**
 * Encodes an int as a compressed decimal element: its magnitude digits followed by a delimiter,
 * with a minus control element in front for negative values.
 */
class IntElement extends SimpleElement
{
	int m_nValue;

	IntElement(int n)
	{
		m_bIsCompressElement = true;
		m_nValue = n;
		// For example, -42 becomes [minus, this holding 42, delimit], while 42 becomes [this,
		// delimit].
		if(m_nValue < 0)
		{
			m_aMember = new MsonElement[]{ControlElement.minus, this, ControlElement.delimit};
			m_nValue = - m_nValue;
		}
		else
		{
			m_aMember = new MsonElement[]{this, ControlElement.delimit};
		}
	}

	@Override
	String getMsonString()
	{
		return NumUtil.getDecString(m_nValue);
	}

	@Override
	byte[] getMsonBytes()
	{
		return NumUtil.getDecBytes(m_nValue);
	}

	@Override
	int getSelfBytesRoughSize() {
		return 8;
	}

}
