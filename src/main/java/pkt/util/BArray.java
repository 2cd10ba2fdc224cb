/*
 * Represents a byte range as an array plus offset and length, so slicing, trimming and splitting
 * give new views over the same buffer instead of copies. Copies are made only by getBytes,
 * concate/append and fromHexString. Search methods return positions relative to the view's own
 * start, and every index passed in is relative to it as well. On top of this sit parsers for
 * MSON-style packet values (numbers, keys, hex, escaped strings), CRLF line splitting, big-endian
 * 16-bit reads and hex dump helpers.
 */
package pkt.util;

import dj.logger.DJLog;
import dj.util.ByteArrayOutputStreamUtil;
import dj.util.ByteUtil;
import dj.util.MyString;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import pkt.def.XType;
import pkt.enums.PacketCode;
import pkt.java.PacketDecodeException;

/**
 * <pre>
 * 以 offset(off) + length 來表示 byte array.
 * 
 * 減少不必要的 {@link System#arraycopy}.
 * 
 * others, 提供好用的功能.
 * </pre>
 */
public class BArray {

    /**
     * Separator used by getLines; it is encoded with the platform default charset.
     */
    static byte[] CRLF = "\r\n".getBytes();

    public final static byte[] sm_empty_bytes = new byte[0];
    /**
     * Shared zero-length instance returned by empty(); with length 0 no setByte call can change
     * it.
     */
    final static BArray sm_empty = new BArray(sm_empty_bytes);

    // --------------------------------------------------------------------
    byte[] m_byData;
    int m_nOff, m_nLength;

    /**
     * Wraps pszBuffer[nOffset, length].
     */
    public BArray(byte[] pszBuffer, int nOffset, int length) {
        // The array is kept, not copied, so writes through setByte are seen by every view over the
        // same buffer.
        m_byData = pszBuffer;
        m_nOff = nOffset;
        m_nLength = length;
        // Only the end is checked against the buffer; a negative offset or length is not rejected
        // here.
        int nLast = nOffset + length;
        // always check index
        if (nLast > pszBuffer.length) {
            throw new ArrayIndexOutOfBoundsException(nLast);
        }
    }

    /**
     * length is pszBuffer.length.
     */
    public BArray(byte[] pszBuffer) {
        this(pszBuffer, 0, pszBuffer.length);
    }

    // --------------------------------------------------------------------
    public BArray(byte ch) {
        this(new byte[] { ch }, 0, 1);
    }

    public static BArray empty() {
        return sm_empty;
    }

    // --------------------------------------------------------------------
    public byte[] getBytes() {
        // Returns a fresh copy, so callers may change it without touching the shared buffer.
        if (m_nLength == 0)
            return new byte[0];
        byte[] pszBuffer = new byte[m_nLength];
        ByteUtil.copy(m_byData, m_nOff, pszBuffer, 0, m_nLength);
        return pszBuffer;
    }

    public byte[] getBytes(int off, int length) {
        // Rejects a negative offset or length and any range ending past this view.
        checkParam(off, length);
        if (length == 0)
            return new byte[0];
        if (length + off > m_nLength)
            length = m_nLength - off;
        byte[] pszBuffer = new byte[length];
        ByteUtil.copy(m_byData, m_nOff + off, pszBuffer, 0, length);
        return pszBuffer;
    }

    public byte getByte(int i) {
        // Bounds are checked against the view length, not the backing array, so bytes outside the
        // view stay unreachable.
        if (i < 0 || i >= m_nLength)
            throw new ArrayIndexOutOfBoundsException(i);
        return m_byData[m_nOff + i];
    }

    public void setByte(int i, byte b) {
        if (i < 0 || i >= m_nLength)
            throw new ArrayIndexOutOfBoundsException(i);
        m_byData[m_nOff + i] = b;
    }

    public int size() {
        return m_nLength;
    }

    /**
     * src src_begin + len 不可大於 this.
     */
    public void copyInto(int src_begin, byte[] dst, int dst_begin, int len) {
        // Only the end of the source range is checked; dst bounds are left to the copy.
        int nLast = src_begin + len;
        if (nLast > m_nLength)
            throw new ArrayIndexOutOfBoundsException(nLast);
        ByteUtil.copy(m_byData, src_begin + m_nOff, dst, dst_begin, len);
    }

    public int indexOf(byte b) {
        return indexOf(0, new byte[] { b });
    }

    public int indexOf(byte[] b) {
        return indexOf(0, b);
    }

    public int indexOf(int off, byte[] tokens) {
        // The search is limited to this view, with its last index passed as m_nOff + m_nLength -
        // 1, and a found position is moved back to be relative to the view.
        int nRet = ByteUtil.indexOf(m_byData, off + m_nOff, m_nOff + m_nLength - 1, tokens);
        if (nRet >= 0)
            nRet -= m_nOff;
        return nRet;
    }

    /**
     * 內容相等者 才是相等.
     */
    public boolean isEqual(BArray bArray) {
        if (bArray.m_nLength != m_nLength)
            return false;
        // Same length, array and offset means the same bytes, so the byte compare is skipped.
        if (bArray.m_byData == this.m_byData && bArray.m_nOff == this.m_nOff)
            return true;
        return ByteUtil.equals(this.m_byData, this.m_nOff, bArray.m_byData, bArray.m_nOff, this.m_nLength);
    }

    /**
     * Trim 將字串開頭及結尾為 whitespace(空白、CR、LF... etc.) 都去掉.
     * 
     * @return always return a instance.
     */
    public BArray trim() {
        int nSize = size();
        int nBegin = 0;
        for (; nBegin < nSize; nBegin++) {
            // Each byte is cast to char, so only ASCII values can match Character.isWhitespace;
            // for "  ab \r\n" the first loop stops at 2.
            if (!Character.isWhitespace((char) m_byData[m_nOff + nBegin])) {
                break;
            }
        }
        if (nBegin >= nSize) {
            // An all-whitespace or empty view gives a new empty instance, not sm_empty.
            return new BArray(new byte[0], 0, 0);
        }
        int nEnd = nSize - 1;
        for (; nEnd > -1; nEnd--) {
            if (!Character.isWhitespace((char) m_byData[m_nOff + nEnd])) {
                break;
            }
        }

        // For "  ab \r\n" nEnd stops at 3, giving a view at offset 2 with length 2 over the same
        // buffer.
        return new BArray(m_byData, m_nOff + nBegin, nEnd - nBegin + 1);
    }

    // --------------------------------------------------------------------
    public BArray sub(int beginOff) {
        // Passing m_nLength as the end makes this the tail from beginOff.
        return sub(beginOff, m_nLength);
    }

    public BArray sub(int beginOff, int lastOff) {
        // Only the end is clamped: sub(2, 10) on a 5-byte view gives offset +2 and length 3, while
        // beginOff is used as given.
        int nLO = (lastOff > m_nLength) ? m_nLength : lastOff;
        return new BArray(m_byData, m_nOff + beginOff, nLO - beginOff);
    }

    public BArray right(int right_length) {
        // right(2) on "abcde" gives "de".
        return sub(size() - right_length);
    }

    // --------------------------------------------------------------------
    public static BArray concate(BArray... b) {
        // Every part is copied out before joining, so the result owns a new buffer.
        byte[][] abSub = new byte[b.length][];
        for (int i = 0; i < b.length; i++) {
            abSub[i] = b[i].getBytes();
        }
        return new BArray(ByteUtil.concate(abSub));
    }

    public BArray append(BArray... b) {
        BArray[] abMerge = new BArray[b.length + 1];
        abMerge[0] = this;
        // Puts this view first, so the result is this followed by the arguments in order.
        System.arraycopy(b, 0, abMerge, 1, b.length);
        return concate(abMerge);
    }

    // --------------------------------------------------------------------
    public BArray[] split2(byte[] token) {
        int pos = indexOf(token);
        if (pos >= 0) {
            // The second part starts at the token itself: splitting "a=b" on "=" gives "a" and
            // "=b".
            return new BArray[] { sub(0, pos), sub(pos) };
        } else {
            return new BArray[] { this };
        }
    }

    // --------------------------------------------------------------------
    public List<BArray> trimSplit2(int token) {
        return trimSplit((byte) token, 1);
    }

    public List<BArray> trimSplit(byte token) {
        return trimSplit(new byte[] { token });
    }

    public List<BArray> trimSplit(byte token, int limit) {
        return trimSplit(new byte[] { token }, limit);
    }

    public List<BArray> trimSplit(byte[] token) {
        return trimSplit(token, Integer.MAX_VALUE);
    }

    /**
     * Parts are sub-views and are not trimmed. With limit n at most n separators are consumed, and
     * whatever follows the last of them becomes one extra part.
     */
    public List<BArray> trimSplit(byte[] token, int limit) {
        ArrayList<BArray> l = new ArrayList<BArray>();
        int pos_s = 0;
        int pos_e;
        for (int i = 0; (pos_e = indexOf(pos_s, token)) >= 0; i++) {
            l.add(sub(pos_s, pos_e));
            // Skips past the whole token so the next search starts after it.
            pos_s = pos_e + token.length;
            // For "k:v:w" with ':' and limit 1, "k" is added, the loop stops, and the else branch
            // adds "v:w".
            if (i + 1 >= limit)
                break;
        }

        if (pos_e < 0) {
            // A non-empty trailing part is added here; an empty one (pos_s equal to size) is
            // not.
            if (pos_s < size()) {
                pos_e = size();
                l.add(sub(pos_s, pos_e));
            }
        } else {
            // limit reached: the rest goes in as the last part
            l.add(sub(pos_s));
        }

        return l;
    }

    public List<String> getLines() {
        ArrayList<String> l = new ArrayList<String>();
        int uPos = 0;
        // Each step jumps two bytes past the CRLF found; a trailing CRLF gives no empty last line,
        // so "a\r\nb" and "a\r\nb\r\n" both yield "a" and "b".
        for (int uNext = 0; uPos < size(); uPos = uNext + 2) {
            // uNext comes back relative to the view, so it can be used straight as the end of sub.
            uNext = this.indexOf(uPos, CRLF);
            if (uNext < 0) { // if didn't find CRLF
                // 剩下的全部丟進去
                BArray bs = this.sub(uPos);
                l.add(bs.toString());
                break;
            } else {
                BArray bs = this.sub(uPos, uNext);
                l.add(bs.toString());
            }
        }
        return l;
    }

    void checkParam(int off, int length) {
        if (length < 0)
            throw new ArrayIndexOutOfBoundsException(length);
        if (off < 0)
            throw new ArrayIndexOutOfBoundsException(off);
        int lastIndex = off + length;
        if (lastIndex > m_nLength)
            throw new ArrayIndexOutOfBoundsException(lastIndex);
    }

    // --------------------------------------------------------------------
    public int getMsonIntValue() throws PacketDecodeException {
        // The cast works only when getMsonNumberValue returns an Integer.
        return (Integer) getMsonNumberValue();
    }

    /**
     * @throws PacketDecodeException
     */
    public Object getMsonNumberValue() throws PacketDecodeException {
        try {
            String rs;
            // An empty view makes getByte(0) throw, and that is rewrapped below as a
            // PacketDecodeException.
            if (getByte(0) == PacketCode.MINUS.m_nValue) {
                // The MINUS code byte stands in for a leading '-' and is replaced with one before
                // parsing.
                rs = "-" + sub(1).toString();
            } else {
                rs = this.toString();
            }

            boolean is_float = false;
            int i = rs.indexOf(PacketCode.FloatingPoint.getValue());
            if (i >= 0) {
                // The FloatingPoint code marks the decimal point; swapping in '.' and setting
                // is_float selects floating-point parsing.
                rs = rs.substring(0, i) + "." + rs.substring(i + 1);
                is_float = true;
            }
            Object ret = XType.getStringNumberValue(rs, is_float);

            if (ret == null) {
                throw new PacketDecodeException("Number 值錯誤，值：" + rs);
            } else {
                return ret;
            }
        } catch (Exception e) {
            // Any exception thrown in the block, including parse and index errors, leaves as a
            // PacketDecodeException carrying the original as text.
            throw new PacketDecodeException("decode packet exception, e=" + e);
        }
    }

    /**
     * for packet def.
     */
    public int getMsonKeyValue() throws PacketDecodeException {
        try {
            String rs = this.toString();
            // Keys must arrive quoted as decimal text, e.g. "\"12\"" gives 12. Only
            // NumberFormatException is converted below.
            DJLog.assertLog(rs.charAt(0) == '\"' && rs.charAt(rs.length() - 1) == '\"', "Key 值需需要使用雙引號 quote 起來");
            String v = rs.substring(1, rs.length() - 1);
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new PacketDecodeException(e.getMessage());
        }
    }

    /**
     * MSON Hex 值, e.g. ffee
     */
    public int getMsonHexValue() throws PacketDecodeException {
        try {
            // Parses the whole view as base 16, e.g. "ffee" gives 65518.
            return Integer.parseInt(this.toString(), 16);
        } catch (NumberFormatException e) {
            throw new PacketDecodeException(e.getMessage());
        }
    }

    /**
     * MSON string 值, e.g. "ABCD.
     */
    public String getMsonStringValue() throws PacketDecodeException {
        try {
            if (this.size() == 0)
                return "";
            // A leading StringEscape byte means the rest is decimal byte values separated by that
            // same code; each value keeps its low 8 bits and the bytes are decoded as UTF-8.
            if (getByte(0) == PacketCode.StringEscape.m_nValue) {
                List<BArray> l = sub(1).trimSplit((byte) PacketCode.StringEscape.m_nValue);
                byte[] ab = new byte[l.size()];

                for (int i = 0; i < ab.length; i++) {
                    ab[i] = (byte) (Integer.parseInt(l.get(i).toString()) & 0xff);
                }
                return ByteUtil.newString(ab, "UTF-8");
            } else {
                // 在 decoder 時，就已經處理好 trim quote
                return this.toString();
            }
        } catch (NumberFormatException e) {
            throw new PacketDecodeException(e.getMessage());
        }
    }

    // --------------------------------------------------------------------
    /**
     * get int from 2 bytes(big endian).
     */
    public int get2BytesInt() {
        return get2BytesInt(0);
    }

    public int get2BytesInt(int nOff) {
        // Masking with 0xff stops sign extension: bytes 0x01 0x02 give 258, and 0xff 0x00 give
        // 65280.
        return ((getByte(nOff) & 0xff) << 8) | (getByte(nOff + 1) & 0xff);
    }

    // --------------------------------------------------------------------

    public static byte[] fromHexString(String hex_string) {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        // Takes two hex digits at a time and skips one optional space, so "0a ff" gives bytes 0x0a
        // and 0xff; an odd digit count makes substring throw.
        for (int n = 0, length = hex_string.length(); n < length;) {
            int nOld = n;
            n += 2;
            int i = Integer.parseInt(hex_string.substring(nOld, n), 16);
            ByteArrayOutputStreamUtil.w_int(ba, (byte) (i & 0xff)); // convert to byte.

            if (n >= length)
                break;
            char ch = hex_string.charAt(n);
            if (ch == ' ') {
                n++;
            }
        }
        return ba.toByteArray();
    }

    public String toHexString_noSpace() {
        return _toHexString(false);
    }

    public String toHexString() {
        return _toHexString(true);
    }

    String _toHexString(boolean bSplitBySpace) {
        MyString ms = new MyString();
        // The separator is set only after the first byte, so the output has no leading space:
        // 0x0a, 0xff gives "0a ff".
        String space = "";
        for (int i = 0; i < m_nLength; i++) {
            // byte -> int
            int n = m_byData[m_nOff + i] & 0xff;
            ms.print(space);
            // Pads values below 0x10 to two lower-case digits.
            if (n < 0x10) {
                ms.print("0" + Integer.toHexString(n));
            } else {
                ms.print(Integer.toHexString(n));
            }
            if (bSplitBySpace)
                space = " ";
        }
        return ms.toString();
    }

    // --------------------------------------------------------------------
    /** 將 byte array 內容轉換成對應的 string. */
    @Override
    public String toString() {
        // Decodes with the platform default charset.
        return new String(m_byData, m_nOff, m_nLength);
    }

    public String toString(String strEncoding) {
        return ByteUtil.newString(m_byData, m_nOff, m_nLength, strEncoding);
    }

    public String toString(int nOff, int length, String strEncoding) {
        checkParam(nOff, length);
        return ByteUtil.newString(m_byData, m_nOff + nOff, length, strEncoding);
    }

    /**
     * Debug information, don't show content.
     */
    public String toString_old() {
        // Shows only the view bounds and buffer size, never the bytes.
        return "m_nOff=" + m_nOff + " m_nLength=" + m_nLength + " m_byData.length=" + m_byData.length;
    }
}
