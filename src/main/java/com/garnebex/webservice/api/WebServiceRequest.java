/*
 * Describes what a runner needs to send a request and report back: options, callback executor,
 * full URL, one of four HttpMethod2 values, headers, query parameters, body and callback.
 */
package com.garnebex.webservice.api;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface WebServiceRequest < ResponseClass > {


    enum HttpMethod2 {
        GET,
        POST,
        PUT,
        DELETE
    };

    ServiceOption getServiceOption();
    ExecutorService getCallbackExecutor();



    String getUrl();
    HttpMethod2 getMethod();

    Map<String, String> getHeaders();
    Map<String,String> getQueryParams();

    String getBody();

    RequestCallback<ResponseClass> getRequestCallback();

}
