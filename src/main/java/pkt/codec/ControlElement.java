/*
 * Writes a single control byte of the Mson format; its text form shows the code in angle brackets
 * for display.
 */
package pkt.codec;

import pkt.enums.PacketCode;

/**
 * One control byte of the Mson format (delimiter, minus, string, array, object, ...).
 */
class ControlElement extends SimpleElement
{
	/**
	 * These instances are shared by every element that frames its output with them, so a
	 * ControlElement holds no state besides its code.
	 */
	static final ControlElement delimit = new ControlElement(PacketCode.DELIMIT);
	static final ControlElement minus = new ControlElement(PacketCode.MINUS);
	static final ControlElement string = new ControlElement(PacketCode.STRING);
	static final ControlElement array = new ControlElement(PacketCode.ARRAY);
	static final ControlElement object = new ControlElement(PacketCode.OBJECT);

	PacketCode m_code;

	ControlElement(PacketCode code)
	{
		m_code = code;
		m_bIsCompressElement = false;
		m_aMember = new MsonElement[]{this};
	}

	@Override
	String getMsonString()
	{
		return "<0x0" + m_code.getValue() + ">";
	}

	@Override
	byte[] getMsonBytes()
	{
		return new byte[]{(byte)m_code.getValue()};
	}

	@Override
	boolean canSelfBCD()
	{
		// True only when the code byte is one of the five codes that BCDCodec packs.
		return BCDCodec.canEncode(getMsonBytes());
	}

	@Override
	int getSelfBytesRoughSize()
	{
		return 1;
	}
}
