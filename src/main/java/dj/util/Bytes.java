/*
 * Converts UUIDs, Dates and primitive values to and from byte arrays, delegating each primitive to
 * BitsUtil with the flag true. A UUID becomes two long encodings joined by ByteUtil.concate, most
 * significant half first, 16 bytes in all. A Date is stored as its millisecond time as a long.
 */
package dj.util;

import java.util.Date;
import java.util.UUID;

public class Bytes { 
	public static byte[] uuid2Bytes(final UUID uuid) {
		long nMost = uuid.getMostSignificantBits();
		long nLeast = uuid.getLeastSignificantBits();
		return ByteUtil.concate(long2Bytes(nMost), long2Bytes(nLeast));
	}
	
	/**
	 * Reads the most significant half at nStartIndex and the least significant half Long.BYTES (8)
	 * later, matching the order uuid2Bytes writes them.
	 */
	public static UUID bytes2Uuid(final byte[] aData, int nStartIndex) {
		long nMost = bytes2Long(aData, nStartIndex);
		long nLeast = bytes2Long(aData, nStartIndex + Long.BYTES);
		return new UUID(nMost, nLeast);
	}
	
	public static byte[] date2Bytes(final Date date) {
		return long2Bytes(date.getTime());
	}
	
	/**
	 * Rebuilds the Date from the millisecond long stored at nStartIndex.
	 */
	public static Date bytes2Date(final byte[] aData, int nStartIndex) {
		long nTime = bytes2Long(aData, nStartIndex);
		return new Date(nTime);
	}	
	
	public static Date bytes2Date(final byte[] aData) {
		return bytes2Date(aData, 0);
	}	
	
	public static int bytes2Int(byte[] bytes, int nIndex) {
		return BitsUtil.bytes2Int(bytes, nIndex, true);
	}	
	
	public static short bytes2Short(byte[] bytes, int nIndex) {
		return BitsUtil.bytes2Short(bytes, nIndex, true);
	}	
	
	public static byte[] short2Bytes(short value) {
		return BitsUtil.short2Bytes(value, true);
	}	
	
	public static char bytes2Char(byte[] bytes, int nIndex) {
		return BitsUtil.bytes2Char(bytes, nIndex, true);
	}	
	
	public static byte[] char2Bytes(char value) {
		return BitsUtil.char2Bytes(value, true);
	}	
	
	public static byte[] int2Bytes(int value) {
		return BitsUtil.int2Bytes(value, true);
	}	
	
	public static long bytes2Long(byte[] bytes, int nIndex) {
		return BitsUtil.bytes2Long(bytes, nIndex, true);
	}	
	
	public static byte[] long2Bytes(long value) {
		return BitsUtil.long2Bytes(value, true);
	}
	
}
