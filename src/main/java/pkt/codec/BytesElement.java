/*
 * Encodes raw bytes unchanged, never compressed and never packed as BCD; the text form is only for
 * display and shows the bytes as base64.
 */
package pkt.codec;

import dj.util.ByteUtil;

import pkt.enums.CompressMethod;
import pkt.enums.PacketCode;
import pkt.util.NumUtil;

/**
 * Raw bytes: the compress code, the BYTES method, the length in hex, a delimiter, the bytes and a
 * delimiter (MsonDecoder.decodeBytes).
 */
class BytesElement extends SimpleElement
{
	String m_sJsonKey;
	byte[] m_bytes;

	BytesElement(String sJsonKey, byte[] bytes)
	{
		// A null value fails here, at construction, with the field's JSON key in the message,
		// instead of later while writing.
		if (bytes == null)
			throw new NullPointerException("Encode Bytes 出現 null 值！ field =" + sJsonKey);
		m_bIsCompressElement = false;
		m_sJsonKey = sJsonKey;
		m_bytes = bytes;
		m_aMember = new MsonElement[]{this};
	}

	@Override
	String getMsonString()
	{
		return "<0x07>0" + NumUtil.getHexString(m_bytes.length) + "<0x00>" + CodecUtil.base64(m_bytes) + "<0x00>";
	}

	@Override
	byte[] getMsonBytes()
	{
		// The hex length comes before the data, and the data may hold any byte value, including
		// the delimiter code.
		return ByteUtil.concate(
				new byte[]{(byte)PacketCode.COMPRESS.getValue(), (byte)CompressMethod.BYTES.getValue()},
				NumUtil.getHexBytes(m_bytes.length),
				new byte[]{(byte)PacketCode.DELIMIT.getValue()},
				m_bytes,
				new byte[]{(byte)PacketCode.DELIMIT.getValue()});
	}

	@Override
	boolean canSelfBCD()
	{
		// BCD packs only digits and five codes, so arbitrary bytes can never take part.
		return false;
	}

	@Override
	int getSelfBytesRoughSize()
	{
		// The 8 extra bytes roughly cover the two codes, the hex length and both delimiters.
		return m_bytes.length + 8;
	}
}
