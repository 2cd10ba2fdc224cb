/*
 * Mson element for a double value. A negative number is emitted as a separate minus control
 * element ahead of its magnitude, and the element is always followed by a delimiter. The decimal
 * point is written as a dedicated marker in both the text and byte forms.
 */
package pkt.codec;

import dj.util.ByteUtil;

import pkt.enums.PacketCode;
import pkt.util.NumUtil;

/**
 * 雙浮點數的 Packet 元素
 *
 *
 */
class DoubleElement extends SimpleElement
{

	double m_dValue;

	/**
	 * Example: -2.5 gives the members minus, this and delimit with m_dValue set to 2.5, while 2.5
	 * gives just this and delimit.
	 */
	DoubleElement( double dValue )
	{
		m_bIsCompressElement = true;
		m_dValue = dValue;

		//處理負數
		if( dValue < 0 )
		{
			m_aMember = new MsonElement[]{ ControlElement.minus , this , ControlElement.delimit };
			m_dValue = -m_dValue;//取絕對值
		}
		else
		{
			m_aMember = new MsonElement[]{ this , ControlElement.delimit };
		}
	}

	@Override
	String getMsonString()
	{
		// Only the first "." is replaced: "2.5" becomes "2<0x04>5", and a decimal string without a
		// point, such as "3", is returned unchanged.
		String dec = NumUtil.getDecString( m_dValue );
		int idx = dec.indexOf( "." );
		if( idx < 0 )
			return dec;
		return dec.substring( 0 , idx ) + "<0x04>" + dec.substring( idx+1 );
	}


	@Override
	byte[] getMsonBytes()
	{
		String dec = NumUtil.getDecString( m_dValue );
		int idx = dec.indexOf( "." );
		if( idx < 0 )
			return dec.getBytes();
		// The byte form uses the digit bytes on each side of the point, joined by the
		// PacketCode.FloatingPoint byte.
		return ByteUtil.concate( dec.substring( 0 , idx ).getBytes() , new byte[]{ (byte)PacketCode.FloatingPoint.getValue() } , dec.substring( idx+1 ).getBytes() );
	}


	//估算大約需要的size
	@Override
	int getSelfBytesRoughSize()
	{
		// A fixed estimate used whatever the value's size.
		return 16;
	}

}
