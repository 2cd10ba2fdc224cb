/*
 * Packs byte arrays into one buffer as length-prefixed blocks and reads them back by position or
 * by key.
 */
package dj.sec;

import dj.logger.DJLog;
import dj.util.ByteArrayOutputStreamUtil;
import dj.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

public class Blocks {
  public static BigInteger readBigInteger(byte[] dat, int ix) {
    byte[] ext = readBlock(dat, ix);
    return new BigInteger(ext);
  }

  public static byte[] writeBlocks(byte[]... blocks) {
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for (byte[] blk : blocks) {
        // Null is written as length -1 with no payload, still taking a position.
        int len = blk == null ? -1 : blk.length;
        ByteArrayOutputStreamUtil.w_array(bos, Bytes.int2Bytes(len));
        if (len >= 0) {
          ByteArrayOutputStreamUtil.w_array(bos, blk);
        }
      }
      bos.flush();
      return bos.toByteArray();
    } catch (IOException e) {
      DJLog.assertException(e);
      return null;
    }
  }

  /**
   * Each skipped block advances 4 plus its length; e.g. with [1,2] then null, readBlock(dat, 1)
   * reaches offset 6, reads -1 and returns null.
   */
  public static byte[] readBlock(byte[] dat, int ix) {
    int tot = dat.length;
    int cur = 0;
    int len = Bytes.bytes2Int(dat, cur);
    for (int i = 0; i < ix; i++) {
      if (len < 0) len = 0;
      cur += len + 4;
      if (cur >= tot) {
        return null;
      }
      len = Bytes.bytes2Int(dat, cur);
    }
    if (len < 0) return null;

    cur += 4;
    return Arrays.copyOfRange(dat, cur, cur + len);
  }

  /**
   * Even-position blocks are keys, each followed by its value; the scan stops at the first null
   * key block.
   */
  public static byte[] readBlock(byte[] dat, String key) {
    byte[] keyval = key.getBytes();
    int ix = 0;
    while (true) {
      byte[] bs = readBlock(dat, ix);
      if (bs == null) break;

      if (Arrays.equals(keyval, bs)) {
        return readBlock(dat, ix + 1);
      }
      ix += 2;
    }
    return null;
  }
}
