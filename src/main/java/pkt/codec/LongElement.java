package pkt.codec;

import pkt.util.NumUtil;

/**
 * Encodes a long like the int element does: a compressed decimal magnitude with a trailing
 * delimiter, preceded by a minus element for negatives, with a rough size of 16 bytes.
 */
class LongElement extends SimpleElement
{
	long m_lValue;

	LongElement(long l)
	{
		m_bIsCompressElement = true;
		m_lValue = l;
		// For example, -7 becomes [minus, this holding 7, delimit], and m_lValue keeps only the
		// magnitude.
		if(m_lValue < 0)
		{
			m_aMember = new MsonElement[]{ControlElement.minus, this, ControlElement.delimit};
			m_lValue = - m_lValue;
		}
		else
		{
			m_aMember = new MsonElement[]{this, ControlElement.delimit};
		}
	}


	@Override
	String getMsonString() {
		return NumUtil.getDecString(m_lValue);
	}

	@Override
	byte[] getMsonBytes() {
		return NumUtil.getDecBytes(m_lValue);
	}

	@Override
	int getSelfBytesRoughSize() {
		return 16;
	}
}
