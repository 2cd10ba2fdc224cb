/*
 * Collects an ordered list of typed elements that MsonEncoder later turns into a text form or a
 * byte array, and estimates its encoded size. Public print methods build on package-private _add
 * helpers: a keyed entry is written as a key element (a name with a code, or a bare map code), a
 * DELIMIT control element, then the value element, while plain elements are a single value. Every
 * append clears the cached rough size, so getRoughSize sums again on its next call. The member
 * counter is kept apart from the element list, because one logical member can span up to three
 * elements.
 */
package pkt.codec;

import dj.logger.DJLog;

import java.util.ArrayList;

import pkt.def.XType;
import pkt.enums.PacketCode;
import pkt.java.CompressMode;
import pkt.java.PacketEncodeException;

abstract public class Mson {
	/**
	 * Elements in append order; nothing in this class removes or reorders them.
	 */
	ArrayList<MsonElement> m_alElement = new ArrayList<MsonElement>();
	/**
	 * Logical member count, not the element count: printIntPair appends three elements but adds
	 * one here, and printMsonValue adds none.
	 */
	int m_nMember = 0;
	/**
	 * Cached result of getRoughSize; zero means not yet computed.
	 */
	protected int m_nSize = 0;
	
	// ------------------------------------------------------------------------
	// public method
	// ------------------------------------------------------------------------
	
	/** 转字符串 */
	public String toString(int nTab, boolean bShortName) {
		// The text form is built by MsonEncoder from this object's element list, with nTab and
		// bShortName passed through unchanged.
		return MsonEncoder.encodeMsonString(this, nTab, bShortName);
	}
	
	/** 重置大小计算（内部使用） */
	protected void resetSizeCache() {
		m_nSize = 0;
	}
	
	/**
	 * 将 Mson 编码成字节数组
	 * @param k 压缩方式
	 */
	public byte[] toBytes(CompressMode k) {
		return MsonEncoder.encodeBytes(this, k);
	}
	
	/**
	 * 获取 Mson 粗略的字节大小
	 * @return Mson 粗略的字节大小
	 */
	public int getRoughSize() {
		// Zero is the not-cached marker, so a list whose estimates sum to zero, such as an empty
		// one, is summed again on every call.
		if (m_nSize!=0) {
			return m_nSize;
		}
		int nSize = 0;
		for (MsonElement x : m_alElement) {
			nSize += x.getSelfBytesRoughSize();	
		}
		// Stays cached until the next append calls resetSizeCache.
		m_nSize = nSize;
		return nSize;
	}
	
	/**
	 * 内部使用，判断是否 BCD
	 * @return true BCD / false 非 BCD
	 */
	public boolean canBCD() {
		return MsonEncoder.canBCD(this);
	}
	
	@Override
	public String toString() {
		return toString(0, false);
	}
	
	// ------------------------------------------------------------------------
	// internal method
	// ------------------------------------------------------------------------
	
	void _addInt(int n) {
		m_alElement.add(new IntElement(n));
		// Every helper clears the cache after appending, so getRoughSize never returns a total
		// that misses the new element.
		resetSizeCache();
	}
	
	void _addLong(long l) {
		m_alElement.add(new LongElement(l));
		resetSizeCache();
	}
	
	void _addFloat(float f) {
		m_alElement.add(new FloatElement(f));
		resetSizeCache();
	}
	
	void _addDouble(double d) {
		m_alElement.add(new DoubleElement(d));
		resetSizeCache();
	}
	
	void _addBoolean(boolean b) {
		m_alElement.add(new BooleanElement(b));
		resetSizeCache();
	}
	
	void _addBytes(String strKey, byte[] bytes) {
		m_alElement.add(new BytesElement(strKey, bytes));
		resetSizeCache();
	}
	
	void _addHexInt(int n) {
		m_alElement.add(new HexIntElement(n));
		resetSizeCache();
	}
	
	void _addKey(String strKey, int n) {
		m_alElement.add(new KeyElement(strKey, n));
		resetSizeCache();
	}
	
	void _addMapKey(int n) {
		m_alElement.add(new MapKeyElement(n));
		resetSizeCache();
	}
	
	void _addString(String strKey, String strValue) {
		m_alElement.add(new StringElement(strKey, strValue));
		resetSizeCache();
	}
	
	void _addObject(String strKey, Mson obj) {
		m_alElement.add(new ObjectElement(strKey, obj));
		resetSizeCache();
	}
	
	void _addArray(String strKey, Mson obj) {
		m_alElement.add(new ArrayElement(strKey, obj));
		resetSizeCache();
	}
	
	/**
	 * Unlike the other helpers this one is public; it appends a nested Mson as a single element
	 * and does not touch the member count.
	 */
	public void _addComplex(String strKey, Mson mson) {
		m_alElement.add(new ComplexElement(strKey, mson));
		resetSizeCache();
	}

	void _addControl(PacketCode eChar) {
		m_alElement.add(new ControlElement(eChar));
		resetSizeCache();
	}
	
	// ------------------------------------------------------------------------
	// public method
	// ------------------------------------------------------------------------
	
	public void controlStart() {
		_addControl(PacketCode.START);
	}
	
	public void controlEnd() {
		_addControl(PacketCode.END);
	}
	
	/**
	 * Only bumps the counter; code that appends through the _add helpers directly must call this
	 * itself to keep the count in step with logical members.
	 */
	public void incMember() {
		m_nMember++;
	}
	
	/**
	 * 自加成员计数
	 * @param n 自加个数
	 */
	public void incMember(int n) {
		m_nMember+=n;
	}
	
	/**
	 * 获取成员计数
	 * @return 成员计数
	 */
	public int getMember() {
		return m_nMember;
	}
	
	public void printIntElement(int n) {
		_addInt(n);
		incMember();
	}
	
	public void printLongElement(long l) {
		_addLong(l);
		incMember();
	}
	
	public void printBooleanElement(boolean b) {
		_addBoolean(b);
		incMember();
	}
	
	public void printFloatElement(float f) {
		_addFloat(f);
		incMember();
	}
	
	public void printDoubleElement(double d) {
		_addDouble(d);
		incMember();
	}
	
	public void printBytesElement(String strKey, byte[] bytes) {
		_addBytes(strKey, bytes);
		incMember();
	}
	
	public void printStringElement(String strKey, String strValue) {
		_addString(strKey, strValue);
		incMember();
	}
	
	public void printIFStringValue(String strKey, String strValue) throws PacketEncodeException {
		// Appends the value straight to the list rather than through a helper, then a DELIMIT; the
		// cache is still cleared because _addControl resets it.
		m_alElement.add(new NoPrefix_StringElement(strKey, strValue));
		_addControl(PacketCode.DELIMIT);
		incMember();
	}
	
	public void printHexElement(int n) {
		// A hex value is followed by DELIMIT, giving two elements for one member.
		_addHexInt(n);
		_addControl(PacketCode.DELIMIT);
		incMember();
	}
	
	/**
	 * Adds a nested Mson without incrementing the member count, unlike printObjectElement and
	 * printArrayElement.
	 */
	public void printMsonValue(String strKey, Mson mson) {
		_addComplex(strKey, mson);
	}
	
	public void printObjectElement(String strKey, MsonObject obj) {
		_addObject(strKey, obj);
		incMember();
	}
	
	public void printArrayElement(String strKey, MsonArray array) {
		_addArray(strKey, array);
		incMember();
	}
	
	// → ObjectValue
	public void printIntExtendField(int nCode, int n) {
		// Keyed by numeric code only: for example printIntExtendField(5, 7) appends
		// MapKeyElement(5), DELIMIT and IntElement(7), and raises the member count by one.
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		_addInt(n);
		incMember();
	}
	
	// → ObjectValue
	public void printLongExtendField(int nCode, long l) {
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		_addLong(l);
		incMember();
	}
	
	// → ObjectValue
	public void printBooleanExtendField(int nCode, boolean b) {
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		_addBoolean(b);
		incMember();
	}
	
	// → ObjectValue
	public void printFloatExtendField(int nCode, float f) {
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		_addFloat(f);
		incMember();
	}
	
	// → ObjectValue
	public void printDoubleExtendField(int nCode, double d) {
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		_addDouble(d);
		incMember();
	}

	// → ObjectValue
	public void printStringExtendField(int nCode, String strValue) {
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		// The value element gets a null key because the code in the MapKeyElement already
		// identifies the field.
		_addString(null, strValue);
		incMember();
	}
	
	// → ObjectValue
	public void printBytesExtendField(int nCode, byte[] bytes) {
		_addMapKey(nCode);
		_addControl(PacketCode.DELIMIT);
		_addBytes(null, bytes);
		incMember();
	}
	
	// → ObjectPair
	public void printIntPair(String strKey, int nCode, int n) {
		// The KeyElement carries both the name and the code, followed by DELIMIT and then the
		// value.
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addInt(n);
		incMember();
	}
	
	// → ObjectPair
	public void printLongPair(String strKey, int nCode, long l) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addLong(l);
		incMember();
	}
	
	// → ObjectPair
	public void printBooleanPair(String strKey, int nCode, boolean b) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addBoolean(b);
		incMember();
	}
	
	// → ObjectPair
	public void printFloatPair(String strKey, int nCode, float f) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addFloat(f);
		incMember();
	}
	
	// → ObjectPair
	public void printDoublePair(String strKey, int nCode, double d) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addDouble(d);
		incMember();
	}

	// → ObjectPair
	public void printStringPair(String strKey, int nCode, String strValue) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		// String, bytes, array and object pairs also pass the name to the value element; the
		// numeric and boolean pairs have no place for it.
		_addString(strKey, strValue);
		incMember();
	}
	
	// → ObjectPair
	public void printBytesPair(String strKey, int nCode, byte[] bytes) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addBytes(strKey, bytes);
		incMember();
	}
	
	// → ObjectPair
	public void printArrayPair(String strKey, int nCode, MsonArray array) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addArray(strKey, array);
		incMember();
	}
	
	// → ObjectPair
	public void printObjectPair(String strKey, int nCode, MsonObject obj) {
		_addKey(strKey, nCode);
		_addControl(PacketCode.DELIMIT);
		_addObject(strKey, obj);
		incMember();
	}
	
	/*
	 * 高级接口
	 */
	
	public void printExtendField(int nCode, Object obj) {
		// Classifies the boxed value; an unsupported type is reported through DJLog.assertFalse
		// and nothing is appended.
		XType k = XType.getType(obj, false);
		if (k==null) {
			DJLog.assertFalse("mson_printExtendField error, not support type: obj="+obj);
			return;
		}
		switch (k) {
		// Each case unboxes and forwards to the typed extend-field method, which adds the map key,
		// DELIMIT and value as one member.
		case XString:
			printStringExtendField(nCode, (String)obj);
			break;
		case XInteger:
			printIntExtendField(nCode, (Integer)obj);
			break;
		case XLong:
			printLongExtendField(nCode, (Long)obj);
			break;
		case XBoolean:
			printBooleanExtendField(nCode, (Boolean)obj);
			break;
		case XFloat:
			printFloatExtendField(nCode, (Float)obj);
			break;
		case XDouble:
			printDoubleExtendField(nCode, (Double)obj);
			break;
		case XBytes:
			printBytesExtendField(nCode, (byte[])obj);
			break;
		// XAny appends nothing and leaves the member count unchanged.
		case XAny:
			break;
		// Other XType values have no extend-field form here; they are reported and skipped.
		default:
			DJLog.assertFalse("mson_printExtendField error, not support type: type="+k+" obj="+obj);
			break;
		}
	}
	
	public void printPair(String strKey, int nCode, Object obj) {
		// Same dispatch as printExtendField, but each case writes a named pair through the
		// matching typed pair method.
		XType k = XType.getType(obj, false);
		if (k==null) {
			DJLog.assertFalse("mson_printPair error, not support type: obj="+obj);
			return;
		}
		switch (k) {
		case XString:
			printStringPair(strKey, nCode, (String)obj);
			break;
		case XInteger:
			printIntPair(strKey, nCode, (Integer)obj);
			break;
		case XLong:
			printLongPair(strKey, nCode, (Long)obj);
			break;
		case XBoolean:
			printBooleanPair(strKey, nCode, (Boolean)obj);
			break;
		case XFloat:
			printFloatPair(strKey, nCode, (Float)obj);
			break;
		case XDouble:
			printDoublePair(strKey, nCode, (Double)obj);
			break;
		case XBytes:
			printBytesPair(strKey, nCode, (byte[])obj);
			break;
		case XAny:
			break;
		default:
			DJLog.assertFalse("mson_printPair error, not support type: type="+k+" obj="+obj);
			break;
		}
	}
	
	public void printElement(String strKey, Object obj) {
		// Nested arrays and objects are matched before the XType lookup and become a single
		// element with one member.
		if (obj instanceof MsonArray) {
			printArrayElement(strKey, (MsonArray)obj);
			return;
		} else if (obj instanceof MsonObject) {
			printObjectElement(strKey, (MsonObject)obj);
			return;
		}
		XType k = XType.getType(obj, false);
		if (k==null) {
			DJLog.assertFalse("mson_printElement error, not support type: obj="+obj);
			return;
		}
		switch (k) {
		case XString:
			printStringElement(strKey, (String)obj);
			break;
		// Numeric and boolean values drop strKey, since their element types take no name.
		case XInteger:
			printIntElement((Integer)obj);
			break;
		case XLong:
			printLongElement((Long)obj);
			break;
		case XBoolean:
			printBooleanElement((Boolean)obj);
			break;
		case XFloat:
			printFloatElement((Float)obj);
			break;
		case XDouble:
			printDoubleElement((Double)obj);
			break;
		case XBytes:
			printBytesElement(strKey, (byte[])obj);
			break;
		case XAny:
			break;
		default:
			DJLog.assertFalse("mson_printElement error, not support type: type="+k+" obj="+obj);
			break;
		}
	}
}
