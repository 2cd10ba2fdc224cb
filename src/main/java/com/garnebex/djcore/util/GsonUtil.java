/*
 * Wraps one shared Gson instance for reading and writing JSON, calling fromJson and toJson through
 * Method handles looked up once at class load. Input from a stream flows through readJson, then
 * fromJson, then fromJsonWith. Failures are logged and come back as null, or as "" from toJson,
 * instead of being thrown.
 */
package com.garnebex.djcore.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dj.util.Charsets;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonUtil {
    private static final Logger logger = LoggerFactory.getLogger(GsonUtil.class);
    private static Gson mGson = null;
    private static Method fromJsonMethod = null;
    private static Method fromJsonTypeMethod = null;
    private static Method toJsonMethod = null;
    private static final double _VERSION = 1.0;
    static {
        mGson = new GsonBuilder().setVersion(_VERSION).create();

        try {
            fromJsonMethod = Gson.class.getMethod("fromJson", String.class, Class.class);
            fromJsonTypeMethod = Gson.class.getMethod("fromJson", String.class, Type.class);
            toJsonMethod = Gson.class.getMethod("toJson", Object.class);
        } catch(Exception e) {
        }
    }
    /**
     * Returns "{}" when the text is empty or reading fails, so parsing gives an object with
     * default fields rather than null. readText closes the stream.
     */
    public static String readJson(InputStream stream) {
        try {
            String json = AppFileUtil.readText(stream, Charsets.UTF_8);
            if (json != null && !json.isEmpty()) return json;
        } catch (Exception e) {
            logger.error("readStreamToJson exception: {}",e);
        }
        return "{}";
    }
    /**
     * The stream is closed in every case; a null stream gives null.
     */
    public static <T> T fromStream(InputStream stream,Class<T> clz) {
        if (stream == null) return null;
        T obj = null;
        try {
            obj = fromJson(readJson(stream), clz);
        } catch (Exception ex) {
            logger.error("{}",ex);
        } finally {
            DjHelper.closeQuietly(stream);
        }
        return obj;
    }
    public static <T> T fromJson(String json,Class<T> clz) {
        try {
            if (!isValidJson(json)) return null;
            return fromJsonWith(mGson,json, clz);
        } catch (Exception e) {
            logger.error("{}",e);
        }
        return null;
    }
    /**
     * Gson's own exceptions arrive wrapped in InvocationTargetException, so the target is logged
     * to show the real parse error.
     */
    public static <T> T fromJsonWith(Gson gson,String json,Class<T> clz) {
        try {
            if (!isValidJson(json)) return null;
            return (T)fromJsonMethod.invoke(gson,json,clz);
        } catch (InvocationTargetException e) {
            logger.error("{}",e.getTargetException());
        } catch (Exception e) {
            logger.error("{}",e);
        }
        return null;
    }
    /**
     * Returns "" when serialization fails.
     */
    public static String toJson(Object obj) {
        String json = "";
        try {
            json = (String)toJsonMethod.invoke(mGson,obj);
        } catch(Exception e) {
            logger.error("toJson error {} {}",obj,e);
        }
        return json;
    }

    private static boolean isValidJson(String json) {
        return true;
    }
}
