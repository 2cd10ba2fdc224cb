/*
 * Decodes a binary MSON packet into a map from int keys to values, one token per pass of `decode`.
 * At top level each entry is a key, a DELIMIT and a value. Inside an open array or object, values
 * are read one after another. Arrays and objects push a `MsonContainer` with an element count onto
 * the `PacketResult` stack, and later values fill the top container. `refreshStack` pops
 * containers once they are full and attaches them to their parent or to the map. Compressed
 * payloads come back as decompressed bytes with a null value, and are then decoded again as
 * ordinary tokens.
 */
package pkt.codec;

import dj.logger.DJLog;

import java.util.List;

import pkt.enums.CompressMethod;
import pkt.enums.PacketCode;
import pkt.java.PacketDecodeException;
import pkt.java.Statis;
import pkt.util.BArray;

public class MsonDecoder {
  /**
   * Pairs one decoded value with the bytes still left to read; a null `m_value` means `m_bLeft`
   * holds decompressed bytes that must be decoded again.
   */
  static class DecodeResult
  {
    BArray m_bLeft;
    DValue<?> m_value;

    DecodeResult() {}
    DecodeResult(BArray bLeft, DValue<?> value)
    {
      m_bLeft = bLeft;
      m_value = value;
    }

    /**
     * Wraps a boxed Java value in the matching `DValue`; any type not listed throws a
     * `RuntimeException`, not a `PacketDecodeException`.
     */
    static DecodeResult create(BArray bLeft, Object obj)
    {
      DecodeResult dr = new DecodeResult();
      dr.m_bLeft = bLeft;

      if      (obj instanceof String)  dr.m_value = new DString((String)obj);
      else if (obj instanceof Integer) dr.m_value = new DInt((int)obj);
      else if (obj instanceof Long)    dr.m_value = new DLong((long)obj);
      else if (obj instanceof Float)   dr.m_value = new DFloat((float)obj);
      else if (obj instanceof Double)  dr.m_value = new DDouble((double)obj);
      else if (obj instanceof Boolean) dr.m_value = new DBoolean((boolean)obj);
      else if (obj instanceof byte[])  dr.m_value = new DBytes((byte[])obj);
      else throw new RuntimeException("DecodeResult construction error, not support type, obj="+obj);

      return dr;
    }

    /**
     * A negative number is sent as the MINUS code followed by the magnitude, so the positive value
     * is built first and then marked negative.
     */
    static DecodeResult createMinus(BArray bLeft, Object obj)
    {
      DecodeResult r = create(bLeft, obj);
      r.m_value.setMinus();
      return r;
    }
  }

/**
 * Each pass consumes one key/value or one in-container value, then lets `refreshStack` close
 * finished containers; the loop ends when no bytes remain.
 */
static MsonDMap decode(BArray bPacket) throws PacketDecodeException
  {
    PacketResult pr = new PacketResult();

    while (true)
    {
      BArray bLeft = bPacket;
      if (bLeft.size() == 0) break;

      DecodeResult dr;
      dr=null;

      // At top level the bytes before a DELIMIT are the key and the bytes after it start the
      // value; a packet with no DELIMIT here is rejected.
      if (pr.stackIsEmpty()) // if stack is empty, this time should be decoding key or value.
      {
        List<BArray> sp = bLeft.trimSplit2(PacketCode.DELIMIT.getValue());
        if (sp.size() == 2)
        {
          // An empty key means a stray leading DELIMIT, which is dropped so the next pass starts
          // at the following byte.
          if (sp.get(0).size() == 0) // no key, skip the delimit.
          {
            bPacket = sp.get(1);
            continue;
          }
          else
          {
            // `setKey` throws if a key is still waiting for its value, if the key is 0, or if the
            // key is already in the map.
            pr.setKey(sp.get(0).getMsonIntValue()); // set key.

            dr = decodeValue("", sp.get(1));
            // A compressed value returns null with the decompressed bytes as the remainder, so
            // those bytes are decoded once more to get the real value.
            if (dr.m_value == null)
              dr = decodeValue("", dr.m_bLeft);
          }
        }
        else
          throw new PacketDecodeException("Error, decode packet\uff0c\u6709 Key \u4f46\u6c92\u6709\u5c0d\u61c9\u7684 Value\u3002");
      }
      else  // stack is not empty，this time should be decoding value.
      {
        // Inside a container the mode string follows the top container's kind and is passed to the
        // array, object and compress decoders.
        String mode = "object";
        if (pr.peekStack().isArray()) mode = "array";
        dr = decodeValue(mode, bLeft);
      }

      // After an ARRAY or OBJECT code come the element count and a DELIMIT, then the elements
      // themselves.
      if (dr.m_value instanceof MsonDArray || dr.m_value instanceof MsonDObject)
      {
        List<BArray> sp = dr.m_bLeft.trimSplit2(PacketCode.DELIMIT.getValue());
        int count = sp.get(0).getMsonIntValue();
        // An array or object with nothing after its count is valid only when the count is 0, for
        // example an empty array at the very end of the packet.
        if (sp.size()==1 && count > 0)
          throw new PacketDecodeException("Error\uff0c"+(dr.m_value instanceof MsonDArray ? "Array" : "Object")+"\u5f8c\u9762\u6c92\u6709\u8cc7\u6599"); // 沒有後面資料時，Array 或 Object 的數量必須為 0

        if (dr.m_value instanceof MsonDArray)
          pr.pushStack(new MsonContainer((MsonDArray)dr.m_value, count));
        else
          pr.pushStack(new MsonContainer((MsonDObject)dr.m_value, count));

        // When nothing follows, one DELIMIT is put back: an empty container is full at once, and
        // `refreshStack` must then consume a separator after it.
        dr.m_bLeft = sp.size() == 1 ? new BArray((byte)PacketCode.DELIMIT.getValue()) : sp.get(1); // 補上 0x00
      }
      else
        pr.setValue(dr.m_value); // when the stack is empty, key is reset to 0 after set value.

      // Pops every full container and consumes one DELIMIT per pop; the bytes it returns start the
      // next pass.
      bLeft = pr.refreshStack(dr.m_bLeft);
      bPacket=bLeft;

      if (bPacket.size() == 0)
        break;
    }

    return pr.getResult();
  }
  /**
   * 解出一個值。m_value 為 null 表示解出的是壓縮資料，需要再解一次。
   *
   * @param mode 可用 "", "array", "object" 這幾個字串
   * @param bAry The bytes array.
   * @return the result of DecodeResult
   */
  static DecodeResult decodeValue(String mode, BArray bAry) throws PacketDecodeException
  {
    // Running out of bytes where a value is expected means the packet is truncated.
    if (bAry.size() == 0) throw new PacketDecodeException("Error\uff0c\u61c9\u8a72\u662f\u503c\u7684\u5730\u65b9\uff0c\u537b\u6c92\u6709\u4efb\u4f55\u8cc7\u6599>");
    DecodeResult dr = null;
    // `getType` returns null for a first byte that is not a packet code, and such bytes are read
    // as an unprefixed number.
    PacketCode pc = PacketCode.getType(bAry.getByte(0));

    if (pc != null)
    {
      BArray bAfterCode = bAry.sub(1);     //去掉 PacketCode 這一個 byte.
      switch (pc)
      {
      // The structural codes DELIMIT, START and END can never begin a value.
      case DELIMIT: throw new PacketDecodeException("Error\uff0c\u61c9\u8a72\u662f\u503c\u7684\u5730\u65b9\uff0c\u51fa\u73fe DELIMIT<0x00>");
      case START  : throw new PacketDecodeException("Error\uff0c\u61c9\u8a72\u662f\u503c\u7684\u5730\u65b9\uff0c\u51fa\u73fe START<0x01>");
      case END    : throw new PacketDecodeException("Error\uff0c\u61c9\u8a72\u662f\u503c\u7684\u5730\u65b9\uff0c\u51fa\u73fe END<0x02>");

      case MINUS  : dr = decodeMinus(bAfterCode); break;
      case STRING : dr = decodeString(bAfterCode); break;
      // Arrays and objects return an empty container and leave the bytes untouched; `decode`
      // itself reads the count that follows.
      case ARRAY  : dr = decodeArray(mode, bAfterCode); break;
      case OBJECT : dr = decodeObject(mode, bAfterCode); break;
      case COMPRESS: dr = decodeCompress(mode, bAfterCode); break;

      default     : throw new PacketDecodeException("Error\uff0c\u61c9\u8a72\u662f\u503c\u7684\u5730\u65b9\uff0c\u51fa\u73fe\u6c92\u6709\u8655\u7406\u7684\u60c5\u6cc1");
      }
    }
    else // plain number
    {
      dr = decodeNumber(bAry);
    }

    return dr;
  }

  /**
   * Parses the number before the next DELIMIT; with no DELIMIT the whole input is the number and
   * the remainder is empty, which ends the decode loop.
   */
  static DecodeResult decodeNumber(BArray bAry) throws PacketDecodeException
  {
    List<BArray> sp = bAry.trimSplit2(PacketCode.DELIMIT.getValue());
    Object obj = sp.get(0).getMsonNumberValue();

    if (sp.size() == 1) // 沒有後面資料
      return DecodeResult.create(BArray.empty(), obj);
    return DecodeResult.create(sp.get(1), obj);
  }

  /**
   * Same layout as a plain number, but the result is marked negative.
   */
  static DecodeResult decodeMinus(BArray bAry) throws PacketDecodeException
  {
    List<BArray> sp = bAry.trimSplit2(PacketCode.DELIMIT.getValue());
    Object obj = sp.get(0).getMsonNumberValue();

    if (sp.size() == 1) // 沒有後面資料
      return DecodeResult.createMinus(BArray.empty(), obj);
    return DecodeResult.createMinus(sp.get(1), obj);
  }

  /**
   * Reads the string bytes up to the next DELIMIT, and the rest becomes the remainder.
   */
  static DecodeResult decodeString(BArray bAry) throws PacketDecodeException
  {
    List<BArray> sp = bAry.trimSplit2(PacketCode.DELIMIT.getValue());
    String str = sp.get(0).getMsonStringValue();

    if (sp.size() == 1) // 沒有後面資料
      return DecodeResult.create(BArray.empty(), str);
    return DecodeResult.create(sp.get(1), str);
  }

  static DecodeResult decodeArray(String mode, BArray bAry) throws PacketDecodeException
  {
    MsonDArray dArray = new MsonDArray();
    return new DecodeResult(bAry, dArray); // m_bLeft = bAry, m_value = dArray
  }

  static DecodeResult decodeObject(String mode, BArray bAry) throws PacketDecodeException
  {
    MsonDObject dObject = new MsonDObject();

    return new DecodeResult(bAry, dObject); // m_bLeft = bAry, m_value = dObject
  }

  /**
   * The byte after the COMPRESS code picks the method: BYTES, BCD or GZIP; any other value throws.
   */
  static DecodeResult decodeCompress(String mode, BArray bAry) throws PacketDecodeException
  {
    if (bAry.size() == 0) throw new PacketDecodeException("Error\uff0cCompress<0x07> \u8cc7\u6599\u5f8c\u9762\u6c92\u6709\u8cc7\u6599");
    byte bCompressMethodNum = bAry.getByte(0);  // 壓縮模式 GZIP_COMPRESS or BYTES_COMPRESS 等等
    BArray bAfterCompress = bAry.sub(1);    // 去掉壓縮模式這一個 byte。

    if      (bCompressMethodNum == CompressMethod.BYTES.m_nValue) return decodeBytes(mode, bAfterCompress);
    else if (bCompressMethodNum == CompressMethod.BCD.m_nValue) return decodeBCD(mode, bAfterCompress);
    else if (bCompressMethodNum == CompressMethod.GZIP.m_nValue)return decodeGzip(mode, bAfterCompress);
    else throw new PacketDecodeException("Error\uff0cCompress<0x07> \u8cc7\u6599\u5f8c\u9762\u7684 method \u503c\u932f\u8aa4\uff0cmethod = "+bCompressMethodNum);
  }

  /**
   * BCD data runs up to a DELIMIT, matching the encoder's COMPRESS, BCD, packed bytes, DELIMIT
   * layout. The expanded bytes are joined to the rest by one DELIMIT and returned with a null
   * value, so the caller decodes them again.
   */
  static DecodeResult decodeBCD(String mode, BArray bAry) throws PacketDecodeException
  {
    Statis.sm_nBCDDecode++;

    List<BArray> s2 = bAry.trimSplit2(PacketCode.DELIMIT.getValue());

    if (s2.size()==1)
      throw new PacketDecodeException("Error\uff0cBCD \u58d3\u7e2e\u8cc7\u6599<0x07>\u5f8c\u9762\u6c92\u6709<0x00> \u6a19\u793a\u7d50\u5c3e");
    else
    {
      byte[] b1 = BCDCodec.decode(s2.get(0).getBytes());
      BArray bAfter = new BArray(b1).append(new BArray((byte)PacketCode.DELIMIT.getValue()), s2.get(1)); // 補上 0x00

      return new DecodeResult(bAfter, null);
    }
  }

  /**
   * Raw bytes may themselves contain DELIMIT, so they carry a hex length before a DELIMIT instead
   * of ending at one. For example, with a count of 3 and a data part of `a b c DELIMIT x`, the
   * value is `abc`, the DELIMIT is skipped and `x` is left.
   */
  static DecodeResult decodeBytes(String mode, BArray bAry) throws PacketDecodeException
  {
    List<BArray> s2 = bAry.trimSplit2(PacketCode.DELIMIT.getValue());

    if (s2.size()==1)
      throw new PacketDecodeException("Error\uff0cBytes \u8cc7\u6599<0x07>\u5f8c\u9762\u6c92\u6709<0x00>");

      int count = s2.get(0).getMsonHexValue();

      BArray bDataPart = s2.get(1);

      // The length must fit in the bytes that follow, or the packet is rejected.
      if (count > bDataPart.size())
        throw new PacketDecodeException("Error\uff0cBytes \u58d3\u7e2e\u8cc7\u6599\uff0ccount \u503c\u6bd4\u5f8c\u9762\u7684\u8cc7\u6599\u9084\u5927\uff0ccount="+count+" size="+bDataPart.size());

      BArray b2 = bDataPart.sub(0, count);
      BArray bAfter= bDataPart.sub(count);

      // skip the 0x00 delimit after the data, if there is one.
      if (bAfter.size()>0 && bAfter.getByte(0)==PacketCode.DELIMIT.m_nValue) // advance one byte.
        bAfter = bAfter.sub(1);

      byte[] b1 = b2.getBytes();

      pkt.codec.DBytes ds = new pkt.codec.DBytes(b1);
      return new DecodeResult(bAfter, ds);
  }

  /**
   * The layout matches `_writeGzipCompress`: a hex length, a DELIMIT, then exactly that many gzip
   * bytes with no DELIMIT after them. Once unzipped, a DELIMIT is inserted so the last token of
   * the unzipped data ends before the remainder.
   */
  static DecodeResult decodeGzip(String mode, BArray bAry) throws PacketDecodeException
  {
    Statis.sm_nGzipDecode++;

    List<BArray> s2 = bAry.trimSplit2(PacketCode.DELIMIT.getValue());
    int count;

    if (s2.size()==1)
      throw new PacketDecodeException("Error\uff0cGzip \u58d3\u7e2e\u8cc7\u6599<0x07>\u5f8c\u9762\u6c92\u6709<0x00>");
    else
    {
      count = s2.get(0).getMsonHexValue();

      BArray bDataPart = s2.get(1);

      if (count > bDataPart.size())
        throw new PacketDecodeException("Error\uff0cGzip \u58d3\u7e2e\u8cc7\u6599\uff0ccount \u503c\u6bd4\u5f8c\u9762\u7684\u8cc7\u6599\u9084\u5927\uff0ccount="+count+" size="+bDataPart.size());

      BArray b2 = bDataPart.sub(0, count);
      BArray bAfter= bDataPart.sub(count);

      byte[] b1 = GzipCodec.gunzip(b2.getBytes());
      // after gunzip, a 0x00 is added between the data and the rest.
      BArray bAfter2 = new BArray(b1).append(new BArray((byte)PacketCode.DELIMIT.getValue()), bAfter);

      return new DecodeResult(bAfter2, null);
    }
  }

  /**
   * With `bMustHasDelimit` set, it checks through `DJLog.assertLog` that a DELIMIT comes first and
   * then drops the first byte. Otherwise it drops a leading DELIMIT only if one is there.
   */
  static BArray advanceDelimit(BArray bAry, boolean bMustHasDelimit)
  {
    if (bMustHasDelimit)
    {
      DJLog.assertLog(bAry.size() > 0 && bAry.getByte(0) == PacketCode.DELIMIT.m_nValue, "\u6b64\u8655\u9700\u8981 Object \u6216 Array \u7684 element \u7684\u7d50\u675f\u7b26\u865f 0x00\uff0c\u4f46\u6c92\u6709\u767c\u73fe");
      return bAry.sub(1);
    }
    else
      return
          bAry.size() > 0 && bAry.getByte(0) == PacketCode.DELIMIT.m_nValue ? // advance 0x00 delimit
              bAry.sub(1) : bAry;
  }
}
