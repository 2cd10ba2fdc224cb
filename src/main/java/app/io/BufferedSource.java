/*
 * Declares the read side of a buffered byte stream: an okio Source that is also a NIO
 * ReadableByteChannel, with its backing Buffer and an InputStream view exposed. Its methods read
 * fixed-width integers, byte arrays, byte strings and text, or inspect pending data through
 * request, require, exhausted, rangeEquals and indexOfByte.
 */
package app.io;

import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    long readAll(Sink sink) throws IOException;

    String readUtf8(long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;

    String readString(Charset charset) throws IOException;

    void readFully(byte[] sink) throws IOException;

    boolean rangeEquals(long offset, ByteString bytes) throws IOException;

    boolean request(long byteCount) throws IOException;

    InputStream inputStream();

    byte[] readByteArray(long byteCount) throws IOException;

    long indexOfByte(byte b) throws IOException;

    byte readByte() throws IOException;

    void require(long byteCount) throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    short readShortLe() throws IOException;

    int readIntLe() throws IOException;

    long readLong() throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    String readUtf8Line() throws IOException;

    /**
     * Takes no count, unlike the overload above that reads a given number of bytes.
     */
    byte[] readByteArray() throws IOException;

    boolean exhausted() throws IOException;

}
