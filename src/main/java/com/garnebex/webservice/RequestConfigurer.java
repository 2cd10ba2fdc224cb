/*
 * Carries a reusable set of optional request settings and copies them onto requests. A Builder
 * collects values, build wraps that same Builder, and apply copies each non-null value through the
 * request's own setters, so unset values leave the request's defaults alone. The Builder is held
 * by reference, so changes made to it after build still reach later apply calls.
 */
package com.garnebex.webservice;

import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.ServiceOption;
import com.garnebex.webservice.api.WebServiceRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class RequestConfigurer {

    private Builder mBuilder;

    private RequestConfigurer(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Headers and query maps are assigned by reference, so requests configured from one instance
     * share those maps, and addHeader on one request shows in the others. The callback cast is
     * unchecked because the Builder stores a raw RequestCallback.
     */
    public <T extends BaseRequest<ResponseClass>, ResponseClass> T apply(BaseRequest<ResponseClass> request) {

        if (mBuilder.mServiceOption!=null) {
            request.setServiceOption(mBuilder.mServiceOption);
        }

        if (mBuilder.mCallbackExecutor!=null) {
            request.setCallbackExecutor(mBuilder.mCallbackExecutor);
        }

        if (mBuilder.mBaseUrl!=null) {
            request.setBaseUrl(mBuilder.mBaseUrl);
        }

        if (mBuilder.mPath!=null) {
            request.setPath(mBuilder.mPath);
        }

        if (mBuilder.mMethod!=null) {
            request.setMethod(mBuilder.mMethod);
        }

        if (mBuilder.mHeaders!=null) {
            request.setHeaders(mBuilder.mHeaders);
        }

        if (mBuilder.mQueryParams!=null) {
            request.setQueryParams(mBuilder.mQueryParams);
        }

        if (mBuilder.mBody!=null) {
            request.setBody(mBuilder.mBody);
        }

        if (mBuilder.mRequestCallback!=null){
            request.setRequestCallback((RequestCallback<ResponseClass>) mBuilder.mRequestCallback);
        }

        return (T)request;
    }

    public static class Builder {
        private ServiceOption mServiceOption;
        private ExecutorService mCallbackExecutor;
        private Map<String, String> mHeaders;
        private Map<String, String> mQueryParams;
        private RequestCallback mRequestCallback;
        private String mBaseUrl;
        private String mPath;
        private WebServiceRequest.HttpMethod2 mMethod;
        private String mBody;

        /**
         * Every field starts null, meaning not set. Only the service option, callback executor and
         * base URL have setters here, so the rest stay null and apply skips them.
         */
        public Builder() {
            mServiceOption = null;
            mCallbackExecutor = null;
            mHeaders = null;
            mQueryParams = null;
            mRequestCallback = null;
            mBaseUrl = null;
            mPath = null;
            mMethod = null;
            mBody = null;
        }

        public Builder setServiceOption(ServiceOption serviceOption) {
            mServiceOption = serviceOption;
            return this;
        }

        public Builder setCallbackExecutor(ExecutorService executor) {
            mCallbackExecutor = executor;
            return this;
        }

        public Builder setBaseUrl(String url) {
            mBaseUrl = url;
            return this;
        }

        public RequestConfigurer build() {
            return new RequestConfigurer(this);
        }
    }

}
