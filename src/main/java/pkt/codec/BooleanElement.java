package pkt.codec;

/**
 * Mson has no boolean: true is written as the number 1, false as 0, and read back as ints.
 */
class BooleanElement extends SimpleElement
{
	boolean m_bValue;

	BooleanElement(boolean b)
	{
		m_bIsCompressElement = true;
		m_bValue = b;
		m_aMember = new MsonElement[]{this, ControlElement.delimit};
	}

	@Override
	String getMsonString()
	{
		return m_bValue ? "1" : "0";
	}

	@Override
	byte[] getMsonBytes()
	{
		return new byte[]{(byte)(m_bValue ? '1' : '0')};
	}

	@Override
	int getSelfBytesRoughSize()
	{
		return 2;
	}
}
