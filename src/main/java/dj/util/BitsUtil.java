/*
 * Converts 2, 4 or 8 byte values; both directions walk bytes from high to low, and endianness only
 * picks each byte's slot.
 */
package dj.util;

/**
 * Fixed-width conversions between primitives and bytes, big-endian when bBigEndian is true,
 * little-endian otherwise.
 */
public class BitsUtil {
	/**
	 * Masking with 0xFF keeps each byte unsigned, so {0x12, 0x34} at size 2 gives 0x1234
	 * big-endian and 0x3412 little-endian. An nIndex plus nSize past the array's end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static long read(byte[] bytes, int nIndex, int nSize, boolean bBigEndian) {
		long v = 0;
		for (int i = 0; i < nSize; i++) {
			int b = bytes[nIndex + (bBigEndian ? i : nSize - 1 - i)] & 0xFF;
			v = (v << 8) | b;
		}
		return v;
	}

	/**
	 * Only the low nSize bytes of v are kept, so int2Bytes(-1) yields four 0xFF bytes.
	 */
	static byte[] write(long v, int nSize, boolean bBigEndian) {
		byte[] ret = new byte[nSize];
		for (int i = 0; i < nSize; i++) {
			byte b = (byte) (v >> (8 * (nSize - 1 - i)));
			ret[bBigEndian ? i : nSize - 1 - i] = b;
		}
		return ret;
	}

	public static int bytes2Int(byte[] bytes, int nIndex, boolean bBigEndian) {
		return (int) read(bytes, nIndex, 4, bBigEndian);
	}

	public static short bytes2Short(byte[] bytes, int nIndex, boolean bBigEndian) {
		return (short) read(bytes, nIndex, 2, bBigEndian);
	}

	/**
	 * bytes2Short gives -2 for {0xFF, 0xFE} big-endian, while bytes2Char gives 65534, since char
	 * is unsigned.
	 */
	public static char bytes2Char(byte[] bytes, int nIndex, boolean bBigEndian) {
		return (char) read(bytes, nIndex, 2, bBigEndian);
	}

	public static long bytes2Long(byte[] bytes, int nIndex, boolean bBigEndian) {
		return read(bytes, nIndex, 8, bBigEndian);
	}

	public static byte[] int2Bytes(int value, boolean bBigEndian) {
		return write(value, 4, bBigEndian);
	}

	public static byte[] short2Bytes(short value, boolean bBigEndian) {
		return write(value, 2, bBigEndian);
	}

	public static byte[] char2Bytes(char value, boolean bBigEndian) {
		return write(value, 2, bBigEndian);
	}

	public static byte[] long2Bytes(long value, boolean bBigEndian) {
		return write(value, 8, bBigEndian);
	}
}
