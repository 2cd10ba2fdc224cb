/*
 * Returns an InetAddress's textual IP address through a Method looked up once at class load; any
 * failure, including a null address or a failed lookup, gives null.
 */
package com.garnebex.djcore.util;

import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * 以reflect取得InetAddress中的getHostAddress函數
 */
public class InetAddressUtil {
    private static Method getHostAddressMethod = null;
    static {
        try {
            getHostAddressMethod = InetAddress.class.getMethod("getHostAddress");
        } catch (Exception e) {
        }
    }
    public static String getHostAddressString(InetAddress address) {
        try {
            return (String)getHostAddressMethod.invoke(address);
        } catch (Exception e) {
            return null;
        }
    }
}
