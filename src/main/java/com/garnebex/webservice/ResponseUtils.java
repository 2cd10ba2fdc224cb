/*
 * Static helpers that turn a response stream into bytes or text, and text into typed objects with
 * one shared Gson instance. getResponseType finds the target type from a reference object's
 * generic declaration, for fromJson to parse into.
 */
package com.garnebex.webservice;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import dj.util.ByteArrayOutputStreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseUtils {

    private static Logger logger = LoggerFactory.getLogger(ResponseUtils.class);

    private static Gson mGson = new Gson();

    /**
     * Returns null for a null stream. Otherwise it copies in 1024-byte chunks until read returns
     * -1, and the finally block closes the buffer even when a read throws.
     */
    public static ByteArrayOutputStream readBytes (InputStream isbs)
            throws IOException {

        ByteArrayOutputStream o = null;
        if (isbs == null) {
            return null;
        }

        try {
            o = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int l = 0;

            while ((l = isbs.read(buf)) > -1) {
                ByteArrayOutputStreamUtil.w_array(o, buf, 0, l);
            }

            o.flush();
        } finally {
            if (o!=null) {
                o.close();
            }
        }

        return o;
    }

    public static String readString ( InputStream is, Charset charset)
            throws Exception {

        StringBuilder sb = new StringBuilder();
        BufferedReader rd = null;

        try {

            rd = new BufferedReader(new InputStreamReader(is, charset));
            String line;
            String sep = "";
            // ReflectReader returns null on a read error as well as at end of stream, so an error
            // ends the loop with the text read so far. An empty stream gives "".
            while ((line = ReflectReader.readLine(rd)) != null ) {
                // Lines are joined with "\n", so "a\r\nb" is read as "a\nb".
                sb.append(sep).append(line);
                sep = "\n";
            }
        } finally {
            if (rd!=null) {
                rd.close();
            }
        }

        return sb.toString();
    }

    /**
     * Prefers the first type argument of the first implemented interface, so an anonymous
     * RequestCallback<User> yields User. Otherwise it uses the superclass's first type argument,
     * and it returns null only when there is no superclass.
     */
    public static Type getResponseType ( Object class_reference ) {

        Type[] genericInterfaces = class_reference.getClass().getGenericInterfaces();
        if (genericInterfaces.length!=0) {
            return ((ParameterizedType)genericInterfaces[0]).getActualTypeArguments()[0];
        }

        Type genericSuperClass = class_reference.getClass().getGenericSuperclass();
        if (genericSuperClass==null) {
            return null;
        }

        return ((ParameterizedType)genericSuperClass).getActualTypeArguments()[0];
    }

    /**
     * Only JSON syntax errors are caught, logged and turned into null; other exceptions propagate
     * to the caller.
     */
    public static <T> T fromJson (String resultString, Type type ){
        try {
            return mGson.fromJson(resultString, type);
        } catch (JsonSyntaxException ex) {
            logger.error("Parse JsonString Error:{}", ex);
        }

        return null;
    }
}
