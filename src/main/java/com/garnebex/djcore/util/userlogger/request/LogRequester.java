/*
 * Builds and immediately executes the two log web requests: a GET for a public key and a POST of
 * log data. Each request is configured from the RequestConfigurer given at construction and
 * reports through the caller's callback.
 */
package com.garnebex.djcore.util.userlogger.request;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

public class LogRequester {
    private RequestConfigurer mRequestSetting;

    public LogRequester(RequestConfigurer requestConfigurer) {
        mRequestSetting = requestConfigurer;
    }
    /**
     * GETs /Usr/getpublickey.aspx with keyType as query parameter type; the returned request is
     * already executing.
     */
    public BaseRequest<String> getPublicKey(String keyType, RequestCallback<String> requestCallback) {
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/Usr/getpublickey.aspx")
                .addQueryParam("type", keyType)
                .setRequestCallback(requestCallback)
                .execute();
    }
    /**
     * POSTs encryptBody to /Usr/data.aspx, with url, userID, mobileID, mobilePF and encryptkey as
     * query parameters a, b, c, d and enc.
     */
    public BaseRequest<String> uploadData(String url, String userID, String mobileID, String mobilePF, String encryptkey, String encryptBody, RequestCallback<String> requestCallback) {
        return new BaseRequest<String>().configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.POST)
                .setPath("/Usr/data.aspx")
                .addQueryParam("a", url)
                .addQueryParam("b", userID)
                .addQueryParam("c", mobileID)
                .addQueryParam("d", mobilePF)
                .addQueryParam("enc", encryptkey)
                .setBody(encryptBody)
                .setRequestCallback(requestCallback)
                .execute();
    }
}
