/*
 * Packs a value tree into MessagePack bytes and unpacks them back. pack walks the value
 * recursively into one output buffer, picking the shortest header for each number, string, map and
 * array. unpack runs a Reader that keeps one cursor across its recursive reads and fails when the
 * data ends early, uses a type code it does not know, or leaves bytes over after the single
 * top-level value.
 */
package pkt.codec.msgpack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MessagePack (the current specification, str and bin apart) for the values packets carry: null,
 * Boolean, Integer, Long, Short, Byte, Float, Double, String, byte[], Map, List/Collection and
 * Object[]. Integers are written in the smallest form; unpacking gives an Integer when the value
 * fits one, else a Long, a Float for float 32, a Double for float 64, a String for str, a byte[]
 * for bin, a HashMap for a map and an ArrayList for an array.
 */
public class MsgPack
{
	public static byte[] pack(Object obj) throws InvalidMsgPackDataException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pack(obj, out);
		return out.toByteArray();
	}

	public static Object unpack(byte[] bytes) throws InvalidMsgPackDataException
	{
		if (bytes == null)
			throw new InvalidMsgPackDataException("no data");
		Reader r = new Reader(bytes);
		Object obj = r.read();
		// The data must hold exactly one value; anything after it is rejected, not ignored.
		if (r.m_nPos != bytes.length)
			throw new InvalidMsgPackDataException("extra bytes after the value: " + (bytes.length - r.m_nPos));
		return obj;
	}

	@SuppressWarnings("rawtypes")
	static void pack(Object obj, ByteArrayOutputStream out) throws InvalidMsgPackDataException
	{
		// Boolean is tested before the number types; integer types of every width share one path
		// through packLong.
		if (obj == null)
			out.write(0xC0);
		else if (obj instanceof Boolean)
			out.write((Boolean) obj ? 0xC3 : 0xC2);
		else if (obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte)
			packLong(((Number) obj).longValue(), out);
		else if (obj instanceof Float)
		{
			out.write(0xCA);
			writeBE(Float.floatToIntBits((Float) obj), 4, out);
		}
		else if (obj instanceof Double)
		{
			out.write(0xCB);
			writeBE(Double.doubleToLongBits((Double) obj), 8, out);
		}
		else if (obj instanceof String)
		{
			byte[] b = ((String) obj).getBytes(StandardCharsets.UTF_8);
			// A UTF-8 length below 32 fits the fixstr header, so "abc" packs as A3 61 62 63;
			// longer strings use str 8, 16 or 32.
			if (b.length < 32)
				out.write(0xA0 | b.length);
			else
				writeHeader(b.length, 0xD9, 0xDA, 0xDB, out);
			out.write(b, 0, b.length);
		}
		else if (obj instanceof byte[])
		{
			byte[] b = (byte[]) obj;
			// bin has no fix form, so even an empty array gets a two-byte header, C4 00.
			writeHeader(b.length, 0xC4, 0xC5, 0xC6, out);
			out.write(b, 0, b.length);
		}
		else if (obj instanceof Map)
		{
			Map<?, ?> m = (Map) obj;
			// Maps and arrays have a fix form for fewer than 16 entries and no 8-bit form, hence
			// code8 -1.
			if (m.size() < 16)
				out.write(0x80 | m.size());
			else
				writeHeader(m.size(), -1, 0xDE, 0xDF, out);
			for (Map.Entry<?, ?> e : m.entrySet())
			{
				pack(e.getKey(), out);
				pack(e.getValue(), out);
			}
		}
		else if (obj instanceof Collection || obj instanceof Object[])
		{
			// An Object[] is viewed as a List so both kinds share the array header and loop.
			Collection<?> c = obj instanceof Collection ? (Collection) obj : java.util.Arrays.asList((Object[]) obj);
			if (c.size() < 16)
				out.write(0x90 | c.size());
			else
				writeHeader(c.size(), -1, 0xDC, 0xDD, out);
			for (Object o : c)
				pack(o, out);
		}
		else
			throw new InvalidMsgPackDataException("MsgPack cannot pack " + obj.getClass().getName());
	}

	/**
	 * Nonnegative values take unsigned forms and negative ones signed forms, each the shortest
	 * that fits: 200 packs as CC C8, 300 as CD 01 2C, -5 as the single byte FB, and -100 as D0 9C.
	 */
	static void packLong(long v, ByteArrayOutputStream out)
	{
		if (v >= 0)
		{
			if (v < 128) out.write((int) v);
			else if (v < 0x100) { out.write(0xCC); writeBE(v, 1, out); }
			else if (v < 0x10000) { out.write(0xCD); writeBE(v, 2, out); }
			else if (v < 0x100000000L) { out.write(0xCE); writeBE(v, 4, out); }
			else { out.write(0xCF); writeBE(v, 8, out); }
		}
		else
		{
			// Negative fixint is the low byte of -32..-1, which always lies in E0..FF.
			if (v >= -32) out.write((int) (v & 0xFF));
			else if (v >= Byte.MIN_VALUE) { out.write(0xD0); writeBE(v, 1, out); }
			else if (v >= Short.MIN_VALUE) { out.write(0xD1); writeBE(v, 2, out); }
			else if (v >= Integer.MIN_VALUE) { out.write(0xD2); writeBE(v, 4, out); }
			else { out.write(0xD3); writeBE(v, 8, out); }
		}
	}

	/** A length in the 8, 16 or 32 bit form; code8 -1 means the type has no 8 bit form. */
	static void writeHeader(int n, int code8, int code16, int code32, ByteArrayOutputStream out)
	{
		// A 40-byte string gets D9 28; a 300-entry map gets DE 01 2C.
		if (code8 >= 0 && n < 0x100) { out.write(code8); writeBE(n, 1, out); }
		else if (n < 0x10000) { out.write(code16); writeBE(n, 2, out); }
		else { out.write(code32); writeBE(n, 4, out); }
	}

	static void writeBE(long v, int nBytes, ByteArrayOutputStream out)
	{
		// Big-endian, keeping only the low nBytes bytes, so -100 written in one byte is 9C.
		for (int i = nBytes - 1; i >= 0; i--)
			out.write((int) (v >> (8 * i)) & 0xFF);
	}

	/**
	 * A single cursor over the input; every nested read advances m_nPos, which unpack then checks
	 * against the length.
	 */
	static class Reader
	{
		byte[] m_bytes;
		int m_nPos = 0;

		Reader(byte[] bytes)
		{
			m_bytes = bytes;
		}

		int u8() throws InvalidMsgPackDataException
		{
			if (m_nPos >= m_bytes.length)
				throw new InvalidMsgPackDataException("MsgPack data cut short at " + m_nPos);
			return m_bytes[m_nPos++] & 0xFF;
		}

		/**
		 * Reads an unsigned big-endian value; eight bytes with the top bit set come out negative.
		 */
		long be(int nBytes) throws InvalidMsgPackDataException
		{
			long v = 0;
			for (int i = 0; i < nBytes; i++)
				v = (v << 8) | u8();
			return v;
		}

		/** A signed big-endian value of nBytes. */
		long sbe(int nBytes) throws InvalidMsgPackDataException
		{
			long v = be(nBytes);
			int nShift = 64 - 8 * nBytes;
			// The left shift moves the sign bit to bit 63 and the arithmetic right shift spreads
			// it, so 9C read as one byte gives -100.
			return (v << nShift) >> nShift;
		}

		byte[] raw(long n) throws InvalidMsgPackDataException
		{
			// Rejecting a length beyond the remaining bytes stops a bad header from allocating a
			// huge array.
			if (n < 0 || n > m_bytes.length - m_nPos)
				throw new InvalidMsgPackDataException("MsgPack length " + n + " beyond the data at " + m_nPos);
			byte[] b = new byte[(int) n];
			System.arraycopy(m_bytes, m_nPos, b, 0, (int) n);
			m_nPos += (int) n;
			return b;
		}

		static Object number(long v)
		{
			// Results that fit an int come back as Integer, others as Long, whatever header
			// carried them.
			if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
				return (int) v;
			return v;
		}

		Object read() throws InvalidMsgPackDataException
		{
			int c = u8();
			if (c <= 0x7F) return c;
			// Negative fixint: FB minus 0x100 gives -5.
			if (c >= 0xE0) return c - 0x100;
			if ((c & 0xF0) == 0x80) return map(c & 0x0F);
			if ((c & 0xF0) == 0x90) return array(c & 0x0F);
			// Fixstr spans A0..BF, so three type bits are masked instead of four.
			if ((c & 0xE0) == 0xA0) return str(c & 0x1F);
			switch (c)
			{
			case 0xC0: return null;
			case 0xC2: return Boolean.FALSE;
			case 0xC3: return Boolean.TRUE;
			case 0xC4: return raw(be(1));
			case 0xC5: return raw(be(2));
			case 0xC6: return raw(be(4));
			case 0xCA: return Float.intBitsToFloat((int) be(4));
			case 0xCB: return Double.longBitsToDouble(be(8));
			case 0xCC: return number(be(1));
			case 0xCD: return number(be(2));
			case 0xCE: return number(be(4));
			case 0xCF:
			{
				long v = be(8);
				// A uint 64 above Long.MAX_VALUE reads as negative and cannot be held, so it is
				// refused.
				if (v < 0) throw new InvalidMsgPackDataException("uint 64 beyond a long");
				return number(v);
			}
			case 0xD0: return number(sbe(1));
			case 0xD1: return number(sbe(2));
			case 0xD2: return number(sbe(4));
			case 0xD3: return number(sbe(8));
			case 0xD9: return str(be(1));
			case 0xDA: return str(be(2));
			case 0xDB: return str(be(4));
			case 0xDC: return array(be(2));
			case 0xDD: return array(be(4));
			case 0xDE: return map(be(2));
			case 0xDF: return map(be(4));
			default:
				// Codes not listed here, such as ext types, are rejected with their position.
				throw new InvalidMsgPackDataException("MsgPack type not supported: 0x" + Integer.toHexString(c) + " at " + (m_nPos - 1));
			}
		}

		String str(long n) throws InvalidMsgPackDataException
		{
			return new String(raw(n), StandardCharsets.UTF_8);
		}

		List<Object> array(long n) throws InvalidMsgPackDataException
		{
			// Each element takes at least one byte, so a count larger than the remaining bytes
			// must be wrong; the check also bounds the preallocated capacity.
			if (n > m_bytes.length - m_nPos)
				throw new InvalidMsgPackDataException("MsgPack array of " + n + " beyond the data");
			ArrayList<Object> list = new ArrayList<Object>((int) n);
			for (long i = 0; i < n; i++)
				list.add(read());
			return list;
		}

		Map<Object, Object> map(long n) throws InvalidMsgPackDataException
		{
			if (n > m_bytes.length - m_nPos)
				throw new InvalidMsgPackDataException("MsgPack map of " + n + " beyond the data");
			HashMap<Object, Object> m = new HashMap<Object, Object>();
			for (long i = 0; i < n; i++)
			{
				Object k = read();
				// The key is read before its value; a repeated key keeps the later value.
				m.put(k, read());
			}
			return m;
		}
	}
}
