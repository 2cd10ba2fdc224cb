package com.garnebex.djcore.util;

import com.garnebex.webservice.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

/**
 * Helpers for web-service requests: encoding of query values and the reading of a failed call.
 */
public class StringUtil2 {
    private static final int HTTP_NOT_MODIFIED = 304;
    private static final int HTTP_NOT_FOUND = 404;

    /**
     * URL-encodes a query value as UTF-8; null becomes the empty string.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNotModified(ServiceException ex) {
        return ex != null && ex.getStatusCode() == HTTP_NOT_MODIFIED;
    }

    public static boolean isNotFound(ServiceException ex) {
        return ex != null && ex.getStatusCode() == HTTP_NOT_FOUND;
    }

    /**
     * The call got no answer in time (the socket timed out).
     */
    public static boolean isTimeout(ServiceException ex) {
        if (ex == null) {
            return false;
        }
        for (Throwable t = ex.getCause(); t != null; t = t.getCause()) {
            if (t instanceof SocketTimeoutException) {
                return true;
            }
        }
        return false;
    }

}
