/*
 * Builds an HTTP request description through chained setters and hands it to WebServiceManager for
 * running. Each setter stores one value and returns this, cast to whatever subtype T the caller's
 * context infers, so subclass chains keep their type. Fields start as empty strings, GET and empty
 * maps, and configure can overwrite several of them at once from a RequestConfigurer. The getters
 * implement WebServiceRequest, which is what the runner reads. execute and executeWith need
 * WebServiceManager.init to have run first.
 */
package com.garnebex.webservice;

import com.google.gson.Gson;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.ServiceOption;
import com.garnebex.webservice.api.WebServiceRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class BaseRequest <ResponseClass> implements WebServiceRequest <ResponseClass> {

    protected Gson mGson;
    protected ServiceOption mServiceOption;
    protected ExecutorService mCallbackExecutor;

    protected Map<String,String> mHeaders;
    protected Map<String,String> mQueryParams;
    protected String mBaseUrl;
    protected String mPath;
    protected HttpMethod2 mMethod;
    protected String mBody;
    protected boolean mUseXTMServer;
    protected RequestCallback<ResponseClass> mRequestCallback;

    public BaseRequest()
    {
        mGson = new Gson();

        mHeaders = new HashMap<>();
        mQueryParams = new HashMap<>();

        mBaseUrl = "";
        mPath = "";
        mMethod = HttpMethod2.GET;
        mBody = "";
        mUseXTMServer = false;
    }

    public < T extends BaseRequest<ResponseClass> > T configure(RequestConfigurer configurer)
    {
        configurer.apply(this);
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setServiceOption(ServiceOption serviceOption) {
        mServiceOption = serviceOption;
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setCallbackExecutor(ExecutorService executor) {
        mCallbackExecutor = executor;
        return (T)this;
    }

    /**
     * Replaces the whole map rather than merging, and keeps the caller's map itself. A null map
     * stays null until addHeader creates a new one.
     */
    public < T extends BaseRequest<ResponseClass> > T setHeaders(Map<String, String> headers) {
        mHeaders = headers;
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T addHeader (String name, String value) {
        if (mHeaders==null) {
            mHeaders = new HashMap<>();
        }

        mHeaders.put(name, value);
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setQueryParams(Map<String, String> params)
    {
        mQueryParams = params;
        return (T)this;
    }

    /**
     * Values go through String.valueOf, so 5 becomes "5" and null becomes "null". A repeated name
     * overwrites the earlier value.
     */
    public < T extends BaseRequest<ResponseClass> > T addQueryParam (String name, Object value) {
        if (mQueryParams==null) {
            mQueryParams = new HashMap<>();
        }

        mQueryParams.put(name, String.valueOf(value));
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setBaseUrl(String url)
    {
        mBaseUrl = url;
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setPath(String path)
    {
        mPath = path;
        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setMethod(HttpMethod2 method) {
        mMethod = method;
        return (T)this;
    }

    /**
     * Strings are stored as they are, not JSON-quoted. Anything else is serialized by Gson, e.g. a
     * Map holding a=1 becomes {"a":1}.
     */
    public < T extends BaseRequest<ResponseClass> > T setBody (Object body)
    {
        if (body instanceof String) {
            mBody = (String)body;
        } else {
            mBody = mGson.toJson(body);
        }

        return (T)this;
    }

    public < T extends BaseRequest<ResponseClass> > T setRequestCallback (RequestCallback<ResponseClass> callback){
        mRequestCallback = callback;
        return (T)this;
    }

    protected String getBaseUrl()
    {
        return mBaseUrl;
    }

    protected String getPath() { return mPath; }

    @Override
    public ServiceOption getServiceOption() { return mServiceOption; }

    @Override
    public ExecutorService getCallbackExecutor() { return mCallbackExecutor; }

    @Override
    public String getUrl()
    {
        String url = getBaseUrl();
        if (url.endsWith("/") && getPath().startsWith("/")) {
            url = url.substring(0, url.length()-1);
        }
        url += getPath();
        return url;
    }

    @Override
    public HttpMethod2 getMethod() {
        return mMethod;
    }

    @Override
    public Map<String, String> getHeaders() { return mHeaders; }

    @Override
    public Map<String, String> getQueryParams() { return mQueryParams; }

    @Override
    public String getBody()
    {
        return mBody;
    }

    @Override
    public RequestCallback<ResponseClass> getRequestCallback(){
        return mRequestCallback;
    }


    /**
     * Passes this request's toString() text as the reference object; executeWith lets the caller
     * pass its own object instead. Both return this for further chaining.
     */
    public < T extends BaseRequest<ResponseClass> > T execute()
    {
        String executeFrom = this.toString();
        WebServiceManager.execute(executeFrom, this);
        return (T)this;
    }


    public < T extends BaseRequest<ResponseClass> > T executeWith(Object class_reference)
    {
        WebServiceManager.execute(class_reference, this);
        return (T)this;
    }
}
