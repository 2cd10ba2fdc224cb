/*
 * Converts numbers to text or bytes, using prebuilt decimal and upper-case hex byte tables for 0
 * to 1000 and building other values on demand. Hit and miss counters record how often the tables
 * were used, and a per-value miss map is filled only while sm_bEnableMeter is set. getHitInfo
 * reports these counts.
 */
package pkt.util;

import dj.util.MyString;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * <pre>
 * Number -> byte[]  有間接對應表, 從資料量上來說 不會有很多.
 * </pre>
 */
public class NumUtil {
    // --------------------------------------------------------------------
    static int sm_nDecMaxValue = 1001; // 要對照表只做到 1000
    /**
     * Indexed by the value itself, so entry i holds the ASCII digits of i.
     */
    static byte[][] sm_abDec;

    static int sm_nHexMaxValue = 1001; // 要對照表只做到 1000
    static byte[][] sm_abHex;

    static {
        // Runs after the table size fields above are set, so init() sees 1001 and not 0.
        init();
    }

    static void init() {
        sm_abDec = new byte[sm_nDecMaxValue][];
        for (int i = 0; i < sm_nDecMaxValue; i++) {
            sm_abDec[i] = Integer.toString(i).getBytes();
        }

        sm_abHex = new byte[sm_nHexMaxValue][];
        for (int i = 0; i < sm_nHexMaxValue; i++) {
            sm_abHex[i] = Integer.toHexString(i).toUpperCase().getBytes();
        }
    }

    // --------------------------------------------------------------------
    public static byte[] getDecBytes(int i) {
        if (i >= 0 && i < sm_nDecMaxValue) {
            sm_lDecHit++;
            // Returns the shared table array, so a caller that changes it changes the table for
            // every later call.
            return sm_abDec[i];
        } else {
            sm_lDecNotHit++;
            if (sm_bEnableMeter) {
                Integer cnt = sm_hmDecNotHit.get((long) i);
                if (cnt == null)
                    cnt = 0;
                sm_hmDecNotHit.put((long) i, cnt + 1);
            }
            return Integer.toString(i).getBytes();
        }
    }

    /**
     * Uses the same decimal table as the int overload; values below 0 or from 1001 up are built as
     * new arrays.
     */
    public static byte[] getDecBytes(long l) {
        if (l >= 0 && l < sm_nDecMaxValue) {
            sm_lDecHit++;
            return sm_abDec[(int) l];
        } else {
            sm_lDecNotHit++;
            if (sm_bEnableMeter) {
                Integer cnt = sm_hmDecNotHit.get(l);
                if (cnt == null)
                    cnt = 0;
                sm_hmDecNotHit.put(l, cnt + 1);
            }
            return Long.toString(l).getBytes();
        }
    }

    // --------------------------------------------------------------------
    public static byte[] getHexBytes(int i) {
        if (i >= 0 && i < sm_nHexMaxValue) {
            sm_lHexHit++;
            // Returns the shared table array, e.g. 255 gives the bytes of "FF".
            return sm_abHex[i];
        } else {
            sm_lHexNotHit++;
            return Integer.toHexString(i).toUpperCase().getBytes();
        }
    }

    // --------------------------------------------------------------------
    public static String getHexString(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    public static String getDecString(int i) {
        return Integer.toString(i);
    }

    public static String getDecString(long l) {
        return Long.toString(l);
    }

    public static String getDecString(float f) {
        String ret = Float.toString(f);
        // Avoids scientific notation: 1e10f prints as "1.0E10" and is redone through BigDecimal as
        // "10000000000", the exact value of the float.
        if (ret.indexOf('E') >= 0) {
            return new BigDecimal(f).toString();
        }
        return ret;
    }

    public static String getDecString(double d) {
        String ret = Double.toString(d);
        if (ret.indexOf('E') >= 0) {
            return new BigDecimal(d).toString();
        }
        return ret;
    }

    // --------------------------------------------------------------------
    static long sm_lDecHit = 0;
    static long sm_lDecNotHit = 0;
    static long sm_lHexHit = 0;
    static long sm_lHexNotHit = 0;

    /**
     * Keyed by each missed decimal value, counting its misses; it stays empty while
     * sm_bEnableMeter is false.
     */
    static HashMap<Long, Integer> sm_hmDecNotHit = new HashMap<Long, Integer>();
    static boolean sm_bEnableMeter = false;

    public static String getHitInfo() {
        MyString ms = new MyString();
        ms.println("DecHit=" + sm_lDecHit + " DecNotHit=" + sm_lDecNotHit + " HexHit=" + sm_lHexHit + " HexNotHit=" + sm_lHexNotHit);
        for (Long l : sm_hmDecNotHit.keySet()) {
            ms.println("    " + l + " -> " + sm_hmDecNotHit.get(l));
        }
        return ms.toString();
    }
}
