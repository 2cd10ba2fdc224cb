/*
 * Holds request fields as string key/value pairs filled by a parser; getValue returns an empty
 * string for a key that was never put, though a key put with a null value still returns null.
 */
package com.garnebex.djmodebilling2.request;

import java.util.HashMap;

public class RequestData {
    public static final String REQUEST_METHOD_GET = "get";
    public static final String REQUEST_METHOD_POST = "post";
    public static final String WEB_DATAKEY_ENC = "X-XT-EncKey";
    public static final String WEB_DATAKEY_METHOD = "method";
    public static final String WEB_DATAKEY_RESOURCE = "resource";
    public static final String WEB_DATAKEY_BODY = "body";

    protected HashMap<String, String> mWebDataMap = new HashMap<>();

    public void putValue(String key, String value)
    {
        mWebDataMap.put(key, value);
    }

    public String getValue(String key)
    {
        if (mWebDataMap.containsKey(key))
        {
            return mWebDataMap.get(key);
        }

        return "";
    }
}
