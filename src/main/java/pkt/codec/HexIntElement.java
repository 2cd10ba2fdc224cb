package pkt.codec;

import pkt.util.NumUtil;

/**
 * Holds an int emitted as hexadecimal text through NumUtil, as a single uncompressed member with
 * no sign or delimiter element.
 */
class HexIntElement extends SimpleElement
{
	int m_nValue;

	HexIntElement(int n)
	{
		m_bIsCompressElement = false;
		m_nValue = n;
		m_aMember = new MsonElement[]{this};
	}
	
	@Override
	String getMsonString()
	{
		return NumUtil.getHexString(m_nValue);
	}

	@Override
	byte[] getMsonBytes()
	{
		return NumUtil.getHexBytes(m_nValue);
	}

	@Override
	boolean canSelfBCD()
	{
		// BCD eligibility is judged on the exact hex bytes this element would emit.
		return BCDCodec.canEncode(getMsonBytes());
	}

	@Override
	int getSelfBytesRoughSize() {
		return 8;
	}

}
