package pkt.codec;

import java.util.HashMap;
import java.util.Map;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.codec.msgpack.MsgPack;
import pkt.java.CompressMode;
import pkt.util.BArray;

/**
 * Reads the byte layout MsgPackEncoder writes. The first byte names the compression mode and the
 * rest is the MessagePack body, which is gunzipped when that mode is gzip. The unpacked root is
 * returned as a Map.
 */
public class MsgPackDecoder
{
    public static Map decode(byte[] bytes) throws InvalidMsgPackDataException
    {
        // Null or empty input gives an empty map instead of an error.
        if(bytes == null || bytes.length==0)
        {
            return new HashMap();
        }
        BArray bary = new BArray(bytes);
        CompressMode compress_mode = CompressMode.getCompressMode(bary.getByte(0));
        // The mode byte is dropped before decompressing, so only the body reaches gunzip or
        // unpack.
        bary = bary.sub(1);


        byte[] body_bytes;
        if(compress_mode == CompressMode.GzipCompress)
        {
            body_bytes = GzipCodec.gunzip(bary.getBytes());
        }
        else
        {
            body_bytes = bary.getBytes();
        }

        return (Map) MsgPack.unpack(body_bytes);
    }


}
