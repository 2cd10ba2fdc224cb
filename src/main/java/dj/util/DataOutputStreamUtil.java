/*
 * Writes values to a DataOutputStream through Method objects looked up once by reflection. Each
 * writer invokes its method and logs any exception instead of throwing. An IOException from the
 * stream arrives wrapped in InvocationTargetException, so it never reaches the caller.
 */
package dj.util;

import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataOutputStreamUtil {
	final static private Logger logger = LoggerFactory.getLogger(DataOutputStreamUtil.class);

	private static Method writeByteMethod = null;
	private static Method writeFloatMethod = null;
	private static Method writeDoubleMethod = null;
	private static Method writeShortMethod = null;
	private static Method writeIntMethod = null;
	private static Method writeLongMethod = null;
	private static Method writeArrayMethod = null;
	private static Method writeBytesMethod = null;

	static {
		// All lookups share one try, so if one fails, the ones after it stay null and their
		// writers log a NullPointerException on every call.
		try {
			writeByteMethod = DataOutputStream.class.getMethod("write", int.class);
			writeFloatMethod = DataOutputStream.class.getMethod("writeFloat", float.class);
			writeDoubleMethod = DataOutputStream.class.getMethod("writeDouble", double.class);
			writeShortMethod = DataOutputStream.class.getMethod("writeShort", int.class);
			writeIntMethod = DataOutputStream.class.getMethod("writeInt", int.class);
			writeLongMethod = DataOutputStream.class.getMethod("writeLong", long.class);
			writeArrayMethod = DataOutputStream.class.getMethod("write", byte[].class);
			writeBytesMethod = DataOutputStream.class.getMethod("writeBytes", String.class);
		} catch (Exception e) {
			logger.error("{}", e.getLocalizedMessage());
		}
	}

	/**
	 * write(int) emits only the low 8 bits of nValue, so 0x1FF writes 0xFF.
	 */
	public static void w(DataOutputStream stream, int nValue) {
		try {
			writeByteMethod.invoke(stream, nValue);
		} catch (Exception e) {
			logger.error("w {}", e.getLocalizedMessage());
		}
	}

	public static void w_float(DataOutputStream stream, float lfValue) {
		try {
			writeFloatMethod.invoke(stream, lfValue);
		} catch (Exception e) {
			logger.error("w_float {}", e.getLocalizedMessage());
		}
	}

	public static void w_double(DataOutputStream stream, double lfValue) {
		try {
			writeDoubleMethod.invoke(stream, lfValue);
		} catch (Exception e) {
			logger.error("w_double {}", e.getLocalizedMessage());
		}
	}

	/**
	 * writeShort emits the low 16 bits of nValue, high byte first.
	 */
	public static void w_short(DataOutputStream stream, int nValue) {
		try {
			writeShortMethod.invoke(stream, nValue);
		} catch (Exception e) {
			logger.error("w_short {}", e.getLocalizedMessage());
		}
	}

	/**
	 * writeInt emits four bytes, high byte first.
	 */
	public static void w_int(DataOutputStream stream, int nValue) {
		try {
			writeIntMethod.invoke(stream, nValue);
		} catch (Exception e) {
			logger.error("w_int {}", e.getLocalizedMessage());
		}
	}

	/**
	 * writeLong emits eight bytes, high byte first.
	 */
	public static void w_long(DataOutputStream stream, long nValue) {
		try {
			writeLongMethod.invoke(stream, nValue);
		} catch (Exception e) {
			logger.error("w_long {}", e.getLocalizedMessage());
		}
	}

	public static void w_array(DataOutputStream stream, byte[] bytes) {
		try {
			// The array is wrapped explicitly so that it reaches write(byte[]) as its single
			// argument.
			writeArrayMethod.invoke(stream, new Object[] { bytes });
		} catch (Exception e) {
			logger.error("w_array {}", e.getLocalizedMessage());
		}
	}

	/**
	 * writeBytes emits only the low byte of each char, so characters above 0xFF lose their high
	 * byte.
	 */
	public static void w_string(DataOutputStream stream, String value) {
		try {
			writeBytesMethod.invoke(stream, value);
		} catch (Exception e) {
			logger.error("w_string {}", e.getLocalizedMessage());
		}
	}
}
