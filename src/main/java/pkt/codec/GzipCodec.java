/*
 * Compresses and decompresses whole byte arrays in memory with the java.util.zip GZIP streams; any
 * IOException is logged and null is returned instead of throwing.
 */
package pkt.codec;

import dj.logger.DJLog;
import dj.util.ByteUtil;
import dj.util.OutputStreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec
{

    public static byte[] gzip(byte[] data)
    {
        try
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // The anonymous subclass's initializer sets the protected Deflater to best compression
            // before any data is written.
            GZIPOutputStream go = new GZIPOutputStream(bo)
            {
                {
                    def.setLevel(Deflater.BEST_COMPRESSION);
                }
            };
            OutputStreamUtil.writeAll(go, data);
            go.flush();
            // close writes the gzip trailer, so the buffer is read only afterwards; reading it
            // earlier would give incomplete output.
            go.close();
            bo.flush();
            return bo.toByteArray();
        }
        catch (IOException e)
        {
            DJLog.assertException(e);
            return null;
        }

    }

    public static byte[] gunzip(byte[] data)
    {
        try
        {
            ByteArrayInputStream bo = new ByteArrayInputStream(data);
            // Reads the whole decompressed stream. Input that is not valid gzip raises
            // IOException, which yields null.
            return ByteUtil.readStream(new GZIPInputStream(bo));
        }
        catch (IOException e)
        {
            DJLog.assertException(e);
            return null;
        }

    }
}
