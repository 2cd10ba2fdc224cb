/*
 * Copies bytes or characters from a source to a destination through fixed 4096-element buffers and
 * returns how many units moved; the byte-array overload wraps its array and hands it to the stream
 * copy. Destinations are flushed but neither side is closed, so callers keep ownership of both
 * streams.
 */
package com.miterio.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class StreamCopy {
    private static final int BUFFER_SIZE = 4096;

    private static int copy(byte[] in, OutputStream out) throws IOException {
        return copy(new ByteArrayInputStream(in), out);
    }

    public static int copy(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream is = new BufferedInputStream(in, BUFFER_SIZE);
        BufferedOutputStream os = new BufferedOutputStream(out, BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE];
        int size = 0;

        int len;
        // Reads until end of stream and adds each chunk length, so a 10000-byte input gives 4096 +
        // 4096 + 1808 = 10000.
        while((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
            size += len;
        }

        // Needed because the buffered wrapper is dropped on return; without the flush, up to 4096
        // bytes could stay unwritten in it.
        os.flush();
        return size;
    }

    public static int copy(Reader input, Writer output) throws IOException {
        BufferedReader is = new BufferedReader(input);
        BufferedWriter os = new BufferedWriter(output);
        char[] buffer = new char[BUFFER_SIZE];
        int size = 0;

        int len;
        while((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
            size += len;
        }

        os.flush();
        return size;
    }
}
