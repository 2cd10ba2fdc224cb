package pkt.codec;

import pkt.codec.msgpack.InvalidMsgPackDataException;
import pkt.codec.msgpack.MsgPack;
import pkt.java.CompressMode;
import pkt.util.BArray;

/**
 * Packs a MsgPackObject with MsgPack and prefixes a single mode byte. The body is gzipped when the
 * caller forces gzip, or under AutoSelect when the packed size is at least 1000 bytes.
 */
public class MsgPackEncoder
{
    public static byte[] encode(MsgPackObject msp, CompressMode force_mode) throws InvalidMsgPackDataException
    {
        // Null input gives an empty array with no mode byte at all.
        if(msp == null)
        {
            return new byte[0];
        }

        byte[] bytes = MsgPack.pack(msp);

        // Any other mode, including NoCompress, leaves the body as is; under AutoSelect, 999
        // packed bytes stay uncompressed while 1000 are gzipped.
        CompressMode compress_mode = CompressMode.NoCompress;
        if(force_mode == CompressMode.GzipCompress)
        {
            compress_mode = CompressMode.GzipCompress;
        }
        else if(force_mode == CompressMode.AutoSelect && bytes.length>=1000)
        {
            compress_mode = CompressMode.GzipCompress;
        }

        // The byte written is the chosen mode, not force_mode, so AutoSelect itself never appears
        // in the output.
        BArray bary = new BArray(compress_mode.getByte());
        bary = compress_mode == CompressMode.GzipCompress ? bary.append(new BArray(dj.util.GzipCodec.gzip(bytes))) : bary.append(new BArray(bytes));
        return bary.getBytes();
    }
}
