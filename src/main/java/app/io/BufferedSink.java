/*
 * Declares the write side of a buffered byte stream: an okio Sink that is also a NIO
 * WritableByteChannel, with its backing Buffer and an OutputStream view exposed. The write methods
 * return a BufferedSink, so calls can be chained, and emit and flush are declared separately from
 * the writes.
 */
package app.io;

import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();

    long writeAll(Source source) throws IOException;

    BufferedSink writeByteString(ByteString byteString) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    @Override void flush() throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeLong(long v) throws IOException;

    BufferedSink writeLongLe(long v) throws IOException;

    BufferedSink emit() throws IOException;

    OutputStream outputStream();

    BufferedSink writeBytes(byte[] source) throws IOException;

    BufferedSink writeBytesRange(byte[] source, int offset, int byteCount) throws IOException;
}
