/*
 * Wraps two GET calls to the web service. Each builds a new BaseRequest from the RequestConfigurer
 * given at construction, sets the path and query parameters, attaches the caller's callback,
 * executes at once and returns the request.
 */
package com.garnebex.djdatasvc.WebService.autotrade;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.WebServiceRequest;

public class AutoTradeApi {

    /**
     * Set once in the constructor and applied to every request this instance builds.
     */
    private RequestConfigurer mRequestSetting;

    public AutoTradeApi(RequestConfigurer requestConfigurer) {
        this.mRequestSetting = requestConfigurer;
    }

    public <T> BaseRequest<T> getAutoTradeList(String a, String b, String c, RequestCallback<T> callback){
        return new BaseRequest<T>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/GetAutoTradeList")
                .addQueryParam("a", (Object) a)
                .addQueryParam("b", (Object) b)
                .addQueryParam("c", (Object) c)
                .setRequestCallback(callback)
                .execute();
    }

    public <T> BaseRequest<T> setAutoTradeState(String a, String b, String c, boolean d, boolean e, RequestCallback<T> callback){
        return new BaseRequest<T>()
                .configure(mRequestSetting)
                .setMethod(WebServiceRequest.HttpMethod2.GET)
                .setPath("/SetAutoTradeState")
                .addQueryParam("a", (Object) a)
                .addQueryParam("b", (Object) b)
                .addQueryParam("c", (Object) c)
                .addQueryParam("d", (Object) (d ? "1" : "0"))
                .addQueryParam("e", (Object) (e ? "1" : "0"))
                .setRequestCallback(callback)
                .execute();
    }
}
