package pkt.codec;

import dj.logger.DJLog;
import dj.util.MyString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import pkt.java.CompressMode;

public class MsonEncoder {

    /**
     * 輸出 MSON 的文字表示。
     *
     * @param mson the mson data obj.
     * @param tabSpace tab space size
     * @param bShowKey if showing JsonKey
     * @return string
     */
    public static String encodeMsonString(Mson mson, int tabSpace, boolean bShowKey)
    {
        MyString msonString = new MyString();
        for (MsonElement obj : mson.m_alElement) {
            obj.writeMsonString(msonString, tabSpace, bShowKey);
        }

        return msonString.toString();
    }

    /**
     * @param mson the mson
     * @param compressMode the compress mode
     * @return byte[], or null on IOException
     */
    public static byte[] encodeBytes(Mson mson, CompressMode compressMode)
    {
            try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                for (MsonElement obj : mson.m_alElement) {
                    obj.writeBytes(bo, compressMode);
                }

                byte bResult[] = bo.toByteArray();
                return bResult;
            }
            catch (IOException e)
            {
                DJLog.assertException(e);
                return null;
            }
        }

    public static int getRoughSize(Mson mson)
    {
        return mson.getRoughSize();
    }

    public static boolean canBCD(Mson mson)
    {
        for (MsonElement obj : mson.m_alElement) {
            if (!obj.canBCD()) return false;
        }
        return true;
    }
}
