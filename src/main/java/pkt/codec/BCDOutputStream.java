/*
 * Checks each write with BCDCodec.canEncode, so bytes that cannot be packed fail at once, and
 * packs the whole buffer only in toBytes.
 */
package pkt.codec;

import java.io.ByteArrayOutputStream;

/**
 * Collects Mson bytes and packs them with BCDCodec.
 */
public class BCDOutputStream
{
	ByteArrayOutputStream m_bo = new ByteArrayOutputStream();

	public void w_array(byte[] bytes) throws BCDException
	{
		if (!BCDCodec.canEncode(bytes))
			throw new BCDException("無法使用 BCD 編碼的資料");
		m_bo.write(bytes, 0, bytes.length);
	}

	public byte[] toBytes() throws BCDException
	{
		// Packing the collected bytes as one block means nibbles pair across write boundaries, and
		// an odd total is padded only at the very end.
		return BCDCodec.encode(m_bo.toByteArray());
	}
}
