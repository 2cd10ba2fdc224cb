/*
 * Gets an HttpURLConnection's response stream through a Method looked up once at class load.
 * Returns null on any failure, such as an error status that makes getInputStream throw or a failed
 * lookup.
 */
package com.garnebex.djcore.util;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

/**
 * 以reflect取得HttpURLConnection中的getInputStream函數
 */
public class HttpStreamUtil {
    private static Method getInputStreamMethod = null;
    static {
        try {
            getInputStreamMethod = HttpURLConnection.class.getMethod("getInputStream");
        } catch (Exception e) {
        }
    }
    public static InputStream getConnectionStream(HttpURLConnection urlConn) {
        try {
            return (InputStream)getInputStreamMethod.invoke(urlConn);
        } catch (Exception e) {
            return null;
        }
    }
}
