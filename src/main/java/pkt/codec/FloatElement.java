/*
 * Encodes a float as a compressed element that stores only its magnitude, with a leading minus
 * control element for negatives and a trailing delimiter. In the binary form the decimal point is
 * replaced by the PacketCode.FloatingPoint byte.
 */
package pkt.codec;

import dj.util.ByteUtil;

import pkt.enums.PacketCode;
import pkt.util.NumUtil;

class FloatElement extends SimpleElement
{
	float m_fValue;

	FloatElement(float f)
	{
		m_bIsCompressElement = true;
		m_fValue = f;
		// The sign moves into the minus control element, so m_fValue is never negative after
		// construction; for example, -2.5 becomes [minus, this holding 2.5, delimit].
		if(m_fValue < 0)
		{
			m_aMember = new MsonElement[]{ControlElement.minus, this, ControlElement.delimit};
			m_fValue = - m_fValue;
		}
		else
		{
			m_aMember = new MsonElement[]{this, ControlElement.delimit};
		}
	}

	@Override
	String getMsonString() {
		String str = NumUtil.getDecString(m_fValue);
		int point_index = str.indexOf(".");
		if(point_index>=0)
		{
			str = str.substring(0, point_index) + "<0x04>" + str.substring(point_index + 1);
		}
		return str;
	}

	@Override
	byte[] getMsonBytes()
	{
		String str= NumUtil.getDecString(m_fValue);
		// The decimal text is split at its first "." and the FloatingPoint byte goes in its place.
		// Text with no point is emitted unchanged.
		int point_index = str.indexOf(".");
		if(point_index>=0)
		{
			return ByteUtil.concate(str.substring(0, point_index).getBytes(),
					new byte[] {(byte) PacketCode.FloatingPoint.getValue()},
					str.substring(point_index + 1).getBytes());
		}
		else
		{
			return str.getBytes();
		}
	}

	@Override
	int getSelfBytesRoughSize() {
		return 8;   //精确值是变长的
	}

}
