package dj.util;

import java.io.ByteArrayOutputStream;

/**
 * Writes to a ByteArrayOutputStream, which never throws on write.
 */
public class ByteArrayOutputStreamUtil {

	public static void w_array(ByteArrayOutputStream bo, byte[] data) {
		bo.write(data, 0, data.length);
	}

	public static void w_array(ByteArrayOutputStream bo, byte[] data, int off, int len) {
		bo.write(data, off, len);
	}

	/** Writes the low eight bits of v. */
	public static void w_int(ByteArrayOutputStream bo, int v) {
		bo.write(v);
	}
}
