/*
 * Wraps one string as a leaf element that encodes as a string marker, the value, then a delimiter,
 * with the UTF-8 bytes as its content. BCD output writes those bytes directly when the BCD codec
 * accepts them, and otherwise writes every byte as an escape code followed by its decimal value.
 */
package pkt.codec;

import dj.logger.DJLog;
import dj.util.ByteArrayOutputStreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import pkt.enums.PacketCode;
import pkt.util.BArray;
import pkt.util.NumUtil;

class StringElement extends SimpleElement
{
    /* ======================
     * member data
     * ====================== */
    String  m_sValue;
    
    /* ======================
     * constructor
     * ====================== */
    StringElement(String fieldName, String value)
    {
        this.m_bIsCompressElement = true;

        this.m_sValue = value;
        // A null value is rejected at construction, and the message names the field so the source
        // of the missing value can be found.
        if(this.m_sValue == null)
        {
            throw new NullPointerException("Encode String 出現 null 值！ "
                    + "最常見到的情況，是沒有設定 omit 欄位。 field ="+fieldName);
        }

        // The element encodes as three members in this order: the string control marker, this
        // value, and the delimiter that ends it.
        m_aMember = new MsonElement[]
        { 
            ControlElement.string,
            this,
            ControlElement.delimit,
        };
    }

  
    /* ======================
     * basic funciton
     * ====================== */
    @Override
    String getMsonString()
    {
        return this.m_sValue;
    }
    
    @Override
    byte[] getMsonBytes()
    {
        try
        {
            if(this.m_sValue == null)
                return BArray.sm_empty_bytes;
            else
                return this.m_sValue.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
    }
    
        
    @Override
    int getSelfBytesRoughSize()
    {
        if(this.m_sValue == null)
            return 0;

        // The rough size is the exact UTF-8 length, so "ab" gives 2 and a single three-byte
        // character gives 3.
        return this.getMsonBytes().length;
    }
   

    @Override
    void writeSelfBCD(BCDOutputStream stream) throws BCDException 
    {
        try
        {
            if(false == this.canSelfBCD())
                throw new BCDException("String 無法使用 BCD 壓縮，"
                        + "string value =" + this.m_sValue);

            byte[] bufs = this.getMsonBytes();
            if(BCDCodec.canEncode(bufs))
            {
                // 可以使用 BCD 編碼，因此直接寫出。
                stream.w_array(bufs);
            }
            else
            {
                // 無法使用 BCD 編碼，只好使用 string Escape 編碼。
                ByteArrayOutputStream border = new ByteArrayOutputStream();

                // Each byte is escaped on its own: the StringEscape code is written first, then
                // the byte as an unsigned number, so a byte of -28 is passed on as 228.
                for(int i = 0, s = bufs.length; i<s; i++)
                {
                    ByteArrayOutputStreamUtil.w_int(border, 
                            PacketCode.StringEscape.m_nValue);

                    ByteArrayOutputStreamUtil.w_array(border, 
                            NumUtil.getDecBytes(bufs[i] & 0xFF));
                }
                stream.w_array(border.toByteArray());
            }

        }
        catch(Exception er){ DJLog.assertException(er); }                
    }
}
