/*
 * Reads a whole byte stream or character reader into memory as a byte array or a string, throwing
 * NullPointerException for null input before any read. Byte and Reader reads go through StreamCopy
 * into in-memory sinks, while the string-from-stream variants decode the bytes returned by
 * StreamBytes.readAll.
 */
package com.miterio.io;

import com.miterio.jpki.util.StreamBytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public final class StreamUtils {
  private static String readString(InputStream inputStream) {
    if (inputStream == null) {
      throw new NullPointerException();
    } else {
      byte[] bytes = StreamBytes.readAll(inputStream);
      // Decodes with the platform default charset, so the same bytes can give different text on
      // different devices.
      return new String(bytes);
    }
  }

  private static String readString(InputStream inputStream, String charset) throws UnsupportedEncodingException {
    if (inputStream == null) {
      throw new NullPointerException();
    } else {
      byte[] bytes = StreamBytes.readAll(inputStream);
      // An unknown charset name raises UnsupportedEncodingException here, after the stream has
      // already been read.
      return new String(bytes, charset);
    }
  }

  public static byte[] readBytes(InputStream inputStream) throws IOException {
    if (inputStream == null) {
      throw new NullPointerException();
    } else {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      StreamCopy.copy(inputStream, output);
      return output.toByteArray();
    }
  }

  private static String readString(Reader input) throws IOException {
    if (input == null) {
      throw new NullPointerException();
    } else {
      StringWriter writer = new StringWriter();
      StreamCopy.copy(input, writer);
      return writer.toString();
    }
  }
}
