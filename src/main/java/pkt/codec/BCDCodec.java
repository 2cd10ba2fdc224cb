package pkt.codec;

import java.io.ByteArrayOutputStream;

/**
 * Packs Mson text made only of decimal digits and the codes 0x00, 0x03, 0x04, 0x05, 0x06 two
 * symbols to a byte, high nibble first. Digits '0'..'9' are nibbles 1..10 and the five codes
 * 11..15; nibble 0 pads an odd count. A packed byte is therefore never 0x00, so a packed block
 * ends at the first delimiter (MsonDecoder.decodeBCD).
 */
public class BCDCodec
{
	static final byte[] sm_aCodes = {0x00, 0x03, 0x04, 0x05, 0x06};

	static int toNibble(byte b)
	{
		if (b >= '0' && b <= '9')
			return b - '0' + 1;
		for (int i = 0; i < sm_aCodes.length; i++)
		{
			if (sm_aCodes[i] == b)
				return 11 + i;
		}
		return -1;
	}

	static byte fromNibble(int n) throws BCDException
	{
		if (n >= 1 && n <= 10)
			return (byte)('0' + n - 1);
		if (n >= 11 && n <= 15)
			return sm_aCodes[n - 11];
		throw new BCDException("BCD nibble 錯誤: " + n);
	}

	public static boolean canEncode(byte[] bytes)
	{
		for (byte b : bytes)
		{
			if (toNibble(b) < 0)
				return false;
		}
		return true;
	}

	public static byte[] encode(byte[] bytes) throws BCDException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream((bytes.length + 1) / 2);
		for (int i = 0; i < bytes.length; i += 2)
		{
			int hi = toNibble(bytes[i]);
			int lo = i + 1 < bytes.length ? toNibble(bytes[i + 1]) : 0;
			if (hi < 0 || lo < 0)
				throw new BCDException("無法使用 BCD 編碼的 byte, index=" + i);
			bo.write((hi << 4) | lo);
		}
		return bo.toByteArray();
	}

	/** Padding is allowed only in the low nibble of the last byte. */
	public static byte[] decode(byte[] bytes) throws BCDException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			int hi = (bytes[i] >> 4) & 0x0F;
			int lo = bytes[i] & 0x0F;
			bo.write(fromNibble(hi));
			if (lo == 0 && i == bytes.length - 1)
				break;
			bo.write(fromNibble(lo));
		}
		return bo.toByteArray();
	}
}
