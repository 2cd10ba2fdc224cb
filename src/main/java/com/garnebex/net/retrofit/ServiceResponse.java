/*
 * Wraps a Retrofit response as the webservice Response type by copying its status code, URL and
 * headers and buffering the whole body into memory at construction. Each getStream call returns a
 * new stream over that buffer, and getData parses it on first use, as text or as JSON into the
 * type given to the constructor.
 */
package com.garnebex.net.retrofit;

import com.garnebex.webservice.ResponseUtils;

import retrofit2.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装retrofit的Response
 *
 */

public class ServiceResponse<ResponseClass> implements com.garnebex.webservice.api.Response<ResponseClass> {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private Response<ResponseBody> mResponse;
    private Type mType;
    private Map<String, String> mResponseHeaders;
    private ResponseClass mResult;
    private String mUrl;
    /**
     * Holds the complete body; it stays null when there was no body or reading failed, and then
     * getStream and getData return null.
     */
    private ByteArrayOutputStream responseOutput;
    private int mStatusCode;


    public ServiceResponse(Response<ResponseBody> response, Type type) {
        mResponse = response;
        mType = type;

        mStatusCode = mResponse.code();
        mUrl = mResponse.raw().request().url().toString();

        saveBody(mResponse.body());
        copyHeaders(mResponse.headers());
    }

    private void saveBody(ResponseBody body) {
        if (body != null) {
            try {
                responseOutput = ResponseUtils.readBytes(body.byteStream());
            } catch (Exception e) {
                logger.error("Create Response Output Error:{}", e);
            }
        }
    }

    private void copyHeaders(Headers headers) {
        mResponseHeaders = new HashMap<>();
        // Header names can repeat, and put keeps only the last value, so two Set-Cookie lines
        // leave just the second.
        for (int i = 0; i < headers.size(); i++) {
            String key = headers.name(i);
            if (key.length() == 0) {
                continue;
            }
            mResponseHeaders.put(key, headers.value(i));
        }
    }


    @Override
    public String getText() {
        return mUrl;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mResponseHeaders;
    }

    @Override
    public InputStream getStream() {
        return responseOutput == null ? null : new ByteArrayInputStream(responseOutput.toByteArray());

    }

    @Override
    public ResponseClass getData() {
        // The result is cached only when non-null, so a null result is parsed again on every call.
        if (mResult == null) {
            mResult = (ResponseClass) parseBody(getStream(), mType);
        }
        return mResult;
    }

    private Object parseBody(InputStream responseStream, Type type)  {
        if (responseStream == null) {
            return null;
        }
        Object resultString;
        try {
            resultString = ResponseUtils.readString(responseStream, Charset.forName("UTF-8"));
        } catch (Exception e) {
            logger.error("Parse Result Error:{}", e);
            return null;
        }
        // A null, Object or String type returns the body text; any other type is decoded from JSON
        // by ResponseUtils.
        if (type == null || type == Object.class || type == String.class) {
            return resultString;
        } else {
            return ResponseUtils.fromJson(resultString.toString(), type);
        }
    }


}
