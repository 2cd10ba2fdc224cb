/*
 * Converts byte arrays to and from gzip format in memory; an IOException is passed to
 * DJLog.assertException and gives null.
 */
package dj.util;

import dj.logger.DJLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec {

	public static byte[] gzip(byte[] data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The initializer runs after the superclass constructor, so the inherited Deflater def
			// already exists and is set to BEST_SPEED before any data is written.
			GZIPOutputStream gzip = new GZIPOutputStream(bos) {
				{
					def.setLevel(Deflater.BEST_SPEED);
				}
			};
			// Write errors are only logged inside writeAll, so a failed write can still return a short
			// result.
			OutputStreamUtil.writeAll(gzip,data);
			gzip.flush();
			// close writes the gzip trailer, so toByteArray must come after it.
			gzip.close();
			bos.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			DJLog.assertException(e);
			return null;
		}
	}

	public static byte[] gunzip(byte[] data) {
		try {
			GZIPInputStream gzipIn = new GZIPInputStream(
					new ByteArrayInputStream(data));
			return ByteUtil.readStream(gzipIn);
		} catch (IOException e) {
			DJLog.assertException(e);
			return null;
		}
	}
}
