/*
 * Caches the Class objects found by name under a lock on the map, so each name is loaded once. A
 * failed lookup returns null and is not cached, so it is tried again.
 */
package pkt.util;

import dj.logger.DJLog;

import java.util.HashMap;

/**
 * static class Map class name to {@link Class}.
 */
public class ClassUtil {

    static HashMap<String, Class<?>> hmClass = new HashMap<String, Class<?>>();

    public static Class<?> getJavaClass(String strClassName) {
        synchronized (hmClass) {
            Class<?> c = hmClass.get(strClassName);
            if (c == null) {
                try {
                    c = Class.forName(strClassName);
                    hmClass.put(strClassName, c);
                } catch (ClassNotFoundException e) {
                    DJLog.assertException(e);
                    c = null;
                }
            }
            return c;
        }
    }

}
