/*
 * Base for leaf elements whose value is supplied by subclasses both as text and as raw bytes; the
 * text, byte and BCD writers all emit that one value with no nesting, indentation or compression.
 */
package pkt.codec;

import dj.logger.DJLog;
import dj.util.ByteArrayOutputStreamUtil;
import dj.util.MyString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pkt.java.CompressMode;

abstract class SimpleElement extends MsonElement
{
    abstract String getMsonString();
    
    @Override
    void writeSelfMsonString(MyString out, int deep, boolean needSpace)
    {
        out.print(this.getMsonString());
    }
    
    abstract byte[] getMsonBytes();
    
    
    @Override
    void writeSelfMsonBytes(ByteArrayOutputStream stream, CompressMode compressMode) throws IOException
    {
        /* 防呆，如果不是 no compress 紀錄 warning */
        if(!compressMode.isNoComperss())
            DJLog.assertFalse("ControlElement 的 writeSelfBytes 的 compress mode 一定需要是 NoCompress!");

        // Only the no-compress mode is expected here; any other mode is logged through
        // DJLog.assertFalse, and the raw bytes are still written unchanged.
        ByteArrayOutputStreamUtil.w_array(stream, this.getMsonBytes());
    }
    
    @Override
    boolean canSelfBCD()
    {
        return true;
    }
    @Override
    void writeSelfBCD(BCDOutputStream stream) throws BCDException
    {
        /* 防呆機制，但不應該看到。 */
        if (false == this.canSelfBCD()) {
            throw new BCDException(this.getClass().getName() + " 無法使用 BCD 壓縮， value=" + this.getMsonString());
        }
        // The bytes are handed to the BCD stream as they are, with no conversion by this class.
        stream.w_array(this.getMsonBytes());
    }
}
