/*
 * Static helpers for raw byte arrays: hex text in both directions, big-endian int and long
 * packing, slicing, searching, concatenation, and bit access where bit 0 is the high bit of byte
 * 0. readObject is the framing path over an InputStream. It reads a 4-byte length with readBytes
 * and getInt, then the body with readBytes, and bytes2Object deserializes that body, accepting
 * only InterfacePacket. setBits packs its value with getBytes(int) and moves single bits through
 * getBit and setBit. Every method is static and keeps no state between calls.
 */
package dj.util;

import dj.logger.DJLog;
import dj.logger.DJLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;

import pkt.java.InterfacePacket;

public class ByteUtil {
	/**
	 * Reads the bytes as a signed big-endian BigInteger and prints it in base 16. Leading zero
	 * bytes vanish, and a first byte at or above 0x80 gives a '-' prefix; for example {0x01,0x0A}
	 * becomes "10a". Null or empty input returns "" before any BigInteger is built.
	 */
	public static String toHex(byte[] bytes) {
		try {
			if (bytes != null && bytes.length >= 1) {
				BigInteger bi = new BigInteger(bytes);
				return bi.toString(16);
			}
			return "";
		} catch (NumberFormatException e) {
			DJLog.assertException(e);
			return "";
		}
	}

	public static String toHexString(final byte[] bytes) {
		return toHexString(bytes, false);
	}

	/**
	 * Masks each byte to 0..255 and prints it as hex, prefixing "0" when the value is below 10.
	 * The separator starts empty and becomes " " only after the first byte, so there is no leading
	 * space: {0x05,0x1F} with bSpace gives "05 1f". A null array throws NullPointerException.
	 */
	public static String toHexString(final byte[] bytes, boolean bSpace) {
		int nLen = bytes.length;
		MyString str = new MyString();
		String space = "";
		for (int i = 0; i < nLen; i++) {
			int nValue = bytes[i] & 0xFF;
			str.print(space);
			if (nValue < 10) {
				str.print("0" + Integer.toHexString(nValue));
			} else {
				str.print(Integer.toHexString(nValue));
			}
			if (bSpace) {
				space = " ";
			}
		}
		return str.toString();
	}

	/**
	 * Parses the text in base 16 with BigInteger, whose toByteArray returns the minimal
	 * two's-complement form. So "1f" gives {0x1F}, but "ff" gives {0x00,0xFF} with an added sign
	 * byte. Text that does not parse is reported and yields an empty array.
	 */
	public static byte[] fromHex(String str) {
		try {
			BigInteger bi = new BigInteger(str, 16);
			return bi.toByteArray();
		} catch (NumberFormatException e) {
			DJLog.assertException(e);
			return new byte[0];
		}
	}

	public static String newString(byte[] bytes, String charsetName) {
		return newString(bytes, 0, bytes.length, charsetName);
	}

	/**
	 * If the charset name is not supported, the bytes are decoded with the platform default
	 * charset instead of failing.
	 */
	public static String newString(byte[] bytes, int offset, int length, String charsetName) {
		try {
			return new String(bytes, offset, length, charsetName);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, offset, length);
		}
	}

	/**
	 * Uses Java serialization into memory. A non-serializable object raises
	 * NotSerializableException, which is an IOException, so the result is null after the report.
	 */
	public static byte[] object2Bytes(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			bytes.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			DJLog.assertException(e);
		}
		return null;
	}

	/**
	 * ValidatingObjectInputStream accepts only the exact class name InterfacePacket, and any other
	 * class in the stream is rejected. Every failure, such as a rejected class or truncated data,
	 * is reported and returns null.
	 */
	public static InterfacePacket bytes2Object(final byte[] bytes) {
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			ValidatingObjectInputStream ois = new ValidatingObjectInputStream(stream);
			ois.accept(InterfacePacket.class);
			return (InterfacePacket) ObjectInputStreamUtil.ro(ois);
		} catch (Exception e) {
			DJLogger.getLogger(ByteUtil.class).assertFalse("bytes2Object");
		}
		return null;
	}

	/**
	 * Copies up to nLength bytes from nOffset, clamping the length to what remains. For a 10-byte
	 * array, offset 8 and length 5 give 2 bytes, and an offset at or past the end gives an empty
	 * array. A negative offset reaches arraycopy and throws.
	 */
	public static byte[] getBytes(byte bytes[], int nOffset, int nLength) {
		if (nOffset > bytes.length) {
			return new byte[0];
		} else {
			if ((nLength + nOffset) > bytes.length) {
				nLength = bytes.length - nOffset;
			}
			byte[] bytesRet = new byte[nLength];
			System.arraycopy(bytes, nOffset, bytesRet, 0, nLength);
			return bytesRet;
		}
	}

	public static byte[] getBytes(byte[] bytes, int nOffset) {
		return getBytes(bytes, nOffset, bytes.length - nOffset);
	}

	public static int getInt(byte[] bytes) {
		return getInt(bytes, 0);
	}

	/**
	 * Reads four bytes from nOffset as a big-endian int, masking each to 0..255 so sign extension
	 * cannot set higher bits: {0x00,0x00,0x01,0x02} gives 258. nOffset+3 must be inside the array.
	 */
	public static int getInt(byte[] bytes, int nOffset) {
		int nAns = 0;
		nAns |= 0xFF & bytes[nOffset + 0];
		nAns <<= 8;
		nAns |= 0xFF & bytes[nOffset + 1];
		nAns <<= 8;
		nAns |= 0xFF & bytes[nOffset + 2];
		nAns <<= 8;
		nAns |= 0xFF & bytes[nOffset + 3];
		return nAns;
	}

	/**
	 * Accumulates nCount bytes in big-endian order: {0x01,0x02} with nCount 2 gives 258, and
	 * nCount 0 gives 0. Past four bytes, the earliest bytes are shifted out of the int.
	 */
	public static int getIntValue(byte[] bytes, int nStart, int nCount) {
		int nAns = 0;
		for (int i = 0; i < nCount; i++) {
			nAns = nAns << 8; // 每位取8bits (一個byte)
			nAns += 0xFF & bytes[i + nStart];
		}
		return nAns;
	}

	public static long getLong(byte[] bytes) {
		return getLong(bytes, 0);
	}

	/**
	 * The masks are long literals, so each byte is widened to long before it is shifted. With an
	 * int mask, shifts of 32 or more would wrap modulo 32.
	 */
	public static long getLong(byte[] bytes, int nOffset) {
		long lAns = 0;
		lAns |= ((0xFFl & bytes[nOffset + 0]) << 56);
		lAns |= ((0xFFl & bytes[nOffset + 1]) << 48);
		lAns |= ((0xFFl & bytes[nOffset + 2]) << 40);
		lAns |= ((0xFFl & bytes[nOffset + 3]) << 32);
		lAns |= ((0xFFl & bytes[nOffset + 4]) << 24);
		lAns |= ((0xFFl & bytes[nOffset + 5]) << 16);
		lAns |= ((0xFFl & bytes[nOffset + 6]) << 8);
		lAns |= 0xFFl & bytes[nOffset + 7];
		return lAns;
	}

	/*
	 * 取得 int 的 byte 表示
	 */
	public static byte[] getIntBytes(int nValue) {
		return getBytes(nValue);
	}

	/**
	 * Writes the big-endian form of nValue into the first four slots of nBytes, which must hold at
	 * least four.
	 */
	public static void getIntBytes(int nValue, byte[] nBytes) {
		byte[] nTemp = getIntBytes(nValue);
		for (int i = 0; i < 4; i++) {
			nBytes[i] = nTemp[i];
		}
	}

	/**
	 * Decodes two hex digits into each output byte: "0aff" gives {0x0A,0xFF}. A pair that is not
	 * valid hex makes the whole result null, and an odd length makes the last substring run past
	 * the end and throw.
	 */
	public static byte[] fromByteString(String str) {
		int len = str.length();
		byte[] buf = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			try {
				int value = Integer.parseInt(str.substring(i, i + 2), 16);
				buf[i / 2] = (byte) value;
			} catch (NumberFormatException e) {
				return null;
			}
		}

		return buf;
	}

	/**
	 * Inverse of fromByteString: two lowercase hex digits per byte, with no separator and a "0"
	 * pad for single digits.
	 */
	public static String toByteString(byte[] bytes) {
		MyString str = new MyString();
		for (byte b : bytes) {
			String c = Integer.toHexString(b & 0xFF);
			if (c.length() == 1) {
				c = "0" + c;
			}
			str.print(c);
		}
		return str.toString();
	}

	public static void copy(byte[] aSrc, int nSrcStartIndex, byte[] aDest, int nDestStartIndex, int nLength) {
		_copy(aSrc, nSrcStartIndex, aDest, nDestStartIndex, nLength);
	}

	static void _copy(byte[] aSrc, int nSrcStartIndex, byte[] aDest, int nDestStartIndex, int nLength) {
		System.arraycopy(aSrc, nSrcStartIndex, aDest, nDestStartIndex, nLength);
	}

	public static byte[] sub(final byte[] aSrc, int nStartIndex) {
		return sub(aSrc, nStartIndex, aSrc.length);
	}

	/**
	 * nEndIndex is exclusive and clamped to the array length, so a 5-byte array with sub(1, 10)
	 * copies indices 1..4. A start beyond the clamped end gives a negative size and throws.
	 */
	public static byte[] sub(final byte[] aSrc, int nStartIndex, int nEndIndex) {
		int nLength = ((nEndIndex > aSrc.length) ? aSrc.length : nEndIndex) - nStartIndex;
		byte[] aRet = new byte[nLength];
		copy(aSrc, nStartIndex, aRet, 0, nLength);
		return aRet;
	}

	public static int indexOf(final byte[] aSrc, final byte[] aTarget) {
		return indexOf(aSrc, 0, aTarget);
	}

	public static int indexOf(final byte[] aSrc, int nSrcStartIndex, final byte[] aTarget) {
		return indexOf(aSrc, nSrcStartIndex, aSrc.length - 1, aTarget);
	}

	/**
	 * nSrcStopIndex is the last index a match may cover, so the last candidate start is stop -
	 * target.length + 1. With a 6-byte source and a 2-byte target, the default stop of 5 tests
	 * starts 0..4. An empty target matches at nSrcStartIndex, and a null source returns -1.
	 */
	public static int indexOf(final byte[] aSrc, int nSrcStartIndex, int nSrcStopIndex, final byte[] aTarget) {
		if (aSrc == null) {
			return -1;
		}
		int nStop = nSrcStopIndex - aTarget.length + 1;
		for (int i = nSrcStartIndex; i <= nStop; i++) {
			if (equals(aSrc, i, aTarget, 0, aTarget.length)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sums the lengths first to size the result once, then copies each array in argument order. No
	 * arguments give an empty array, and a null element throws.
	 */
	public static byte[] concate(byte[]... aList) {
		int nLength = 0;
		for (int i = 0; i < aList.length; i++) {
			nLength += aList[i].length;
		}
		byte[] aRet = new byte[nLength];
		int nTarget = 0;
		for (int i = 0; i < aList.length; i++) {
			System.arraycopy(aList[i], 0, aRet, nTarget, aList[i].length);
			nTarget += aList[i].length;
		}
		return aRet;
	}

	/**
	 * Null inputs count as empty, and each length is clamped to what remains after its start: a
	 * 3-byte a with aStart 1 and aLength 5 contributes 2 bytes.
	 */
	public static byte[] concateBytes(byte[] a, int aStart, int aLength, byte[] b, int bStart, int bLength) {
		if (a == null) {
			a = new byte[0];
		}
		if (b == null) {
			b = new byte[0];
		}
		if (a.length < aStart + aLength) {
			aLength = a.length - aStart;
		}
		if (b.length < bStart + bLength) {
			bLength = b.length - bStart;
		}

		byte[] nRet = new byte[aLength + bLength];
		System.arraycopy(a, aStart, nRet, 0, aLength);
		System.arraycopy(b, bStart, nRet, aLength, bLength);
		return nRet;
	}

	/*
	 * byte 第 nBitOffset 到 nBitOffset+nBitRange 位元所代表的值 int
	 */
	public static int getBits(byte[] nBytes, int nBitOffset, int nBitRange) {
		// Each bit is shifted in, so the first one read becomes the most significant. For {0xB0}
		// (1011 0000), offset 1 and range 3 read 0,1,1 and return 3.
		int nRet = 0;
		for (int i = 0; i < nBitRange; i++) {
			nRet = (nRet << 1) + getBit(nBytes, nBitOffset + i);
		}
		return nRet;
	}

	/**
	 * Bit offset 10 selects byte 1 and mask 0x20. Case 7 returns the masked low bit directly,
	 * because it is already 0 or 1.
	 */
	public static int getBit(byte[] nBytes, int nBitOffset) {
		int nValue = nBytes[nBitOffset / 8] & 0x000000FF;
		int nShift = nBitOffset % 8;
		switch (nShift) {
		case 0:
			return ((nValue & 0x00000080) > 0) ? 1 : 0;
		case 1:
			return ((nValue & 0x00000040) > 0) ? 1 : 0;
		case 2:
			return ((nValue & 0x00000020) > 0) ? 1 : 0;
		case 3:
			return ((nValue & 0x00000010) > 0) ? 1 : 0;
		case 4:
			return ((nValue & 0x00000008) > 0) ? 1 : 0;
		case 5:
			return ((nValue & 0x00000004) > 0) ? 1 : 0;
		case 6:
			return ((nValue & 0x00000002) > 0) ? 1 : 0;
		case 7:
			return (nValue & 0x00000001);
		}
		return 0;
	}

	/**
	 * nMax becomes 2^nBitRange - 1, so range 3 gives 7. A negative value or one above nMax is
	 * reported, and nothing is written.
	 */
	public static void setBits(byte[] nBytes, int nBitOffset, int nBitRange, int nValue) {
		if (nValue < 0) {
			DJLogger.getLogger(ByteUtil.class).assertFalse("setBits nValue不能為負值");
			return;
		}
		int nMax = 0x00000001;
		for (int i = 1; i < nBitRange; i++) {
			nMax = (nMax << 1) + 1;
		}
		if (nValue > nMax) {
			DJLogger.getLogger(ByteUtil.class).assertFalse("setBits nValue超過最大值，最大值=" + nMax + "  nValue=" + nValue);
			return;
		}

		// getBytes(int) returns a 4-byte big-endian buffer, so the low nBitRange bits of nValue
		// start at bit 32 - nBitRange. Value 5 with range 3 copies bits 29..31 (1,0,1) to
		// nBitOffset onward.
		byte nBuf[] = getBytes(nValue);
		int nTemp = 4 * 8 - nBitRange;
		for (int i = 0; i < nBitRange; i++) {
			setBit(nBytes, nBitOffset + i, getBit(nBuf, nTemp + i));
		}
	}

	/**
	 * Sets a bit with an OR mask or clears it with the inverted AND mask, using the same bit
	 * numbering as getBit. A value other than 0 or 1, or a negative offset, is reported and leaves
	 * the array untouched.
	 */
	static void setBit(byte[] nBytes, int nBitOffset, int nValue) {
		if ((nValue != 0) && (nValue != 1)) {
			DJLogger.getLogger(ByteUtil.class).assertFalse("setBit nValue 需為 0 或 1");
			return;
		}
		if (nBitOffset < 0) {
			DJLogger.getLogger(ByteUtil.class).assertFalse("setBit nBitOffset 需 >= 0");
			return;
		}
		int nIndex = nBitOffset / 8; // 第幾個 byte
		int nValueTmp = nBytes[nIndex] & 0x000000FF; // byte 轉成 int
		int nShift = nBitOffset % 8; // 該 byte 的第幾個 bit
		if (nValue == 1) { // 設定目標為 1
			switch (nShift) {
			case 0:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000080);
				break;
			case 1:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000040);
				break;
			case 2:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000020);
				break;
			case 3:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000010);
				break;
			case 4:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000008);
				break;
			case 5:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000004);
				break;
			case 6:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000002);
				break;
			case 7:
				nBytes[nIndex] = (byte) (nValueTmp | 0x00000001);
				break;
			}
		} else { // 設定目標為 0
			switch (nShift) {
			case 0:
				nBytes[nIndex] = (byte) (nValueTmp & 0x0000007F);
				break;
			case 1:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000BF);
				break;
			case 2:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000DF);
				break;
			case 3:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000EF);
				break;
			case 4:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000F7);
				break;
			case 5:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000FB);
				break;
			case 6:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000FD);
				break;
			case 7:
				nBytes[nIndex] = (byte) (nValueTmp & 0x000000FE);
				break;
			}
		}
	}

	/**
	 * Two nulls count as equal; a single null does not.
	 */
	public static boolean equals(final byte[] a, final byte[] b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * There are no null or bounds checks, so the caller must keep both ranges inside their arrays;
	 * nLength 0 returns true.
	 */
	public static boolean equals(final byte[] a, int aStart, final byte[] b, int bStart, int nLength) {
		for (int i = 0; i < nLength; i++) {
			if (a[i + aStart] != b[i + bStart]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads to end of stream in 8192-byte chunks and closes the input stream on success, so the
	 * caller gives up the stream.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			int nRead = in.read(buffer);
			if (nRead < 0) {
				break;
			}
			ByteArrayOutputStreamUtil.w_array(out, buffer, 0, nRead);
		}
		byte[] bytes = out.toByteArray();
		in.close();
		out.close();
		return bytes;
	}

	public static byte[] readBytes(InputStream in, int nLength) throws IOException {
		return readBytes(in, nLength, false);
	}

	/**
	 * Without bWait, returns null unless available() already reports nLength bytes, so the call
	 * does not block on a partial frame. The buffer starts at min(nLength, 8192) and doubles up to
	 * nLength as it fills, so 20000 grows 8192, 16384, 20000. End of stream before nLength bytes
	 * throws IOException.
	 */
	public static byte[] readBytes(InputStream in, int nLength, boolean bWait) throws IOException {
		if (nLength < 0) {
			throw new IOException("Invalid length " + nLength);
		}
		int nAvailable = in.available();
		if (bWait == false) {
			if (nLength > nAvailable) {
				return null;
			}
		}
		byte[] aRet = new byte[Math.min(nLength, 8192)];
		int nRead = 0;
		while (nRead < nLength) {
			if (nRead == aRet.length) {
				aRet = Arrays.copyOf(aRet, (int) Math.min((long) nLength, (long) aRet.length * 2));
			}
			int nTemp = in.read(aRet, nRead, aRet.length - nRead);
			if (nTemp < 0) {
				throw new IOException("Connection Disconnect");
			}
			nRead += nTemp;
		}
		return aRet;
	}

	public static Object readObject(InputStream in) throws IOException {
		return readObject(in, true);
	}

	/**
	 * A frame is a 4-byte big-endian length followed by that many serialized bytes. If the header
	 * or the body is not yet available, at most the header has been consumed, and reset rewinds it
	 * for a later call. The stream therefore must support mark and reset.
	 */
	public static InterfacePacket readObject(InputStream in, boolean bWait) throws IOException {
		in.mark(10000);
		// The header is always read without waiting, even when bWait is true.
		byte[] bytes = readBytes(in, 4);
		if (bytes == null) {
			in.reset();
			return null;
		}
		int nLength = getInt(bytes);
		bytes = readBytes(in, nLength, bWait);
		if (bytes == null) {
			in.reset();
			return null;
		}
		return bytes2Object(bytes);
	}

	/**
	 * Big-endian, so 258 gives {0,0,1,2}; this is the inverse of getInt.
	 */
	public static byte[] getBytes(int nValue) {
		return new byte[] { (byte) ((nValue & 0xFF000000) >>> 24), (byte) ((nValue & 0x00FF0000) >>> 16), (byte) ((nValue & 0x0000FF00) >>> 8),
				(byte) (nValue & 0x000000FF) };
	}

	/**
	 * Big-endian over eight bytes; this is the inverse of getLong.
	 */
	public static byte[] getBytes(long l) {
		return new byte[] { (byte) (l >> 56), (byte) (l >> 48), (byte) (l >> 40), (byte) (l >> 32), (byte) (l >> 24), (byte) (l >> 16), (byte) (l >> 8), (byte) l };
	}
}
