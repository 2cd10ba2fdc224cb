package pkt.codec;

import dj.logger.DJLog;
import dj.util.ByteArrayOutputStreamUtil;
import dj.util.MyString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pkt.enums.CompressMethod;
import pkt.enums.PacketCode;
import pkt.java.CompressMode;
import pkt.java.Statis;
import pkt.util.NumUtil;

abstract class MsonElement {
    MsonElement[] m_aMember;
    boolean m_bIsCompressElement = false;

    abstract void writeSelfMsonString(MyString out, int nSpace, boolean bShowKey);

    abstract void writeSelfMsonBytes(ByteArrayOutputStream bo, CompressMode compressMode) throws IOException;

    abstract void writeSelfBCD(BCDOutputStream bac) throws BCDException;
    abstract boolean canSelfBCD();

  /** When write packet, use this value to decide write compress data or not. */
    abstract int getSelfBytesRoughSize();

  void tabPrint(MyString out, int nSpace)
  {
    for (int i = 0; i < nSpace; ++i)
      out.print("  ");
  }

  /**
   * Recursively calls each member's writeSelfMsonString (JSON tab view output), including child elements and this.
   */
  final void writeMsonString(MyString out, int nSpace, boolean bShowKey)
  {
    if (bShowKey && (this instanceof ComplexElement))
    {
      out.println();
      tabPrint(out, nSpace + 1);

      out.print("[" + ((ComplexElement)this).m_sJsonKey + "**]");
    }

      for (MsonElement obj : this.m_aMember)
      {
        if (obj == this)
          writeSelfMsonString(out, nSpace, bShowKey);
        else
          obj.writeMsonString(out, nSpace, bShowKey);
      }

      if (bShowKey && (this instanceof ComplexElement))
      {
        out.println();
        tabPrint(out, nSpace + 1);

        out.print("[**" + ((ComplexElement)this).m_sJsonKey + "]");
      }
  }

  /**
   * Recursively writes each member's bytes (with compress or not), including child elements and this.
   * @param bo output stream, all elements write into this.
   * @param compressMode depending on your choose, write bytes with no-compress, auto, or force mode.
   * @throws IOException
   */
  final void writeBytes(ByteArrayOutputStream bo, CompressMode compressMode) throws IOException
  {
    if (compressMode.isNoComperss() || !m_bIsCompressElement)
    {
      Statis.sm_nForceUncompressEncode++;
      writeNonCompress(bo); //no compress mode
    }
    else
    {
      if (compressMode == CompressMode.GzipCompress) // force gzip
      {
        getSelfBytesRoughSize();

        Statis.sm_nForceGzipEncode++;
        byte[] bData = _getNoCompressBytes();
        _writeGzipCompress(bo, _getGzipCompressBytes(bData));
      }
      else if (compressMode == CompressMode.BCDCompress) // force BCD
      {
        getSelfBytesRoughSize();

        if (canBCD())
        {
          try
          {
            Statis.sm_nForceBCDEncode++;
            _writeBCDCompress(bo, _getBCDCompressBytes());
          }
          catch (BCDException e) // should not happen when canBCD() == true. just in case.
          {
            DJLog.assertException(e);
          }
        }
        else
        {
          Statis.sm_nAutoUncompressEncode++;
          writeNonCompress(bo);
        }
      }
      else // compress auto mode. if the rough size is at least 1000, use gzip automatically.
      {
        if (getSelfBytesRoughSize() >= 1000)
        {
          Statis.sm_nAutoGzipEncode++;
          byte[] bData = _getNoCompressBytes();
          _writeGzipCompress(bo, _getGzipCompressBytes(bData));
        }
        else
        {
          Statis.sm_nAutoUncompressEncode++;
          ByteArrayOutputStreamUtil.w_array(bo, _getNoCompressBytes());
        }
      }
    }
  }

  /**
   * Recursively writes each member's uncompressed bytes, including child elements and this.
   */
  final void writeNonCompress(ByteArrayOutputStream bo) throws IOException
  {
      for (MsonElement obj : this.m_aMember)
      {
        if (obj == this)
          writeSelfMsonBytes(bo, CompressMode.NoCompress);
        else
          obj.writeBytes(bo, CompressMode.NoCompress);
      }
  }

  /**
   * Recursively calls each member's writeSelfBCD, including child elements and this.
   * @param bc output stream obj.
   * @throws BCDException
   */
  final void writeBCD(BCDOutputStream bc) throws BCDException
  {
    for (int i = 0, nCount = m_aMember.length; i < nCount; i++)
    {
        MsonElement obj = m_aMember[i];
        if (obj == this)
          writeSelfBCD(bc);
        else
          obj.writeBCD(bc);
    }
  }

  final boolean canBCD()
  {
      for (MsonElement obj : m_aMember)
      {
        if (obj == this)
        {
          if (!canSelfBCD()) return false;
        }
        else
        {
          if (!obj.canBCD()) return false;
        }
      }

    return true;
  }

  /// Compress Funcs : Do not override any of them, those are final.
  final byte[] _getNoCompressBytes() throws IOException
  {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    writeNonCompress(bo);
    return bo.toByteArray();
  }

  final byte[] _getBCDCompressBytes() throws BCDException
  {
    BCDOutputStream bc = new BCDOutputStream();
    writeBCD(bc);
    return bc.toBytes();
  }

  final byte[] _getGzipCompressBytes(byte[] bNoCompressBytes)
  {
    return GzipCodec.gzip(bNoCompressBytes);
  }

  final void _writeBCDCompress(ByteArrayOutputStream bo, byte[] bPackBytes) throws IOException
  {
    ByteArrayOutputStreamUtil.w_int(bo, PacketCode.COMPRESS.m_nValue);
    ByteArrayOutputStreamUtil.w_int(bo, CompressMethod.BCD.m_nValue);

    ByteArrayOutputStreamUtil.w_array(bo, bPackBytes);
    ByteArrayOutputStreamUtil.w_int(bo, PacketCode.DELIMIT.m_nValue);
  }

  final void _writeGzipCompress(ByteArrayOutputStream bo, byte[] bGzipBytes) throws IOException
  {
    byte[] count = NumUtil.getHexBytes(bGzipBytes.length);

    // write gzipCompress buffer
    ByteArrayOutputStreamUtil.w_int(bo, PacketCode.COMPRESS.m_nValue);
    ByteArrayOutputStreamUtil.w_int(bo, CompressMethod.GZIP.m_nValue);

    ByteArrayOutputStreamUtil.w_array(bo, count);
    ByteArrayOutputStreamUtil.w_int(bo, PacketCode.DELIMIT.m_nValue);

    ByteArrayOutputStreamUtil.w_array(bo, bGzipBytes);
  }
}
