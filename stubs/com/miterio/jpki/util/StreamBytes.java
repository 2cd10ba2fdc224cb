/*
 * Stand-in for the JPKI vendor SDK's stream helper (com.miterio.jpki), which no registry serves:
 * only the member this app calls.
 */
package com.miterio.jpki.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class StreamBytes {

    private StreamBytes() {
    }

    /** Reads the stream to its end; an I/O error is rethrown unchecked. */
    public static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
