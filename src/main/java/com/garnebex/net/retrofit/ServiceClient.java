/*
 * Runs WebServiceRequest objects as asynchronous HTTP calls through one Retrofit interface
 * covering GET, POST, PUT and DELETE, with request bodies sent as plain strings through the
 * scalars converter. execute routes each request by method to a do* helper, which merges headers
 * and query parameters, and enqueueCall records the call under its tag before enqueueing it.
 * ResponseCallback hands each outcome to handleResponse or handleFailure, which drop results whose
 * tracked call was cancelled and otherwise deliver a ServiceResponse or a ServiceException to the
 * request's callback, on its executor when one is set. A per-request timeout travels as an
 * internal header that TimeoutInterceptor reads and strips.
 */
package com.garnebex.net.retrofit;

import com.garnebex.webservice.ResponseUtils;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.ServiceOption;
import com.garnebex.webservice.api.ServiceRunner;
import com.garnebex.webservice.api.WebServiceRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用Retrofit实现的ServiceRunner
 *
 */

public class ServiceClient implements ServiceRunner {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Header name used only inside this client to carry a per-request timeout in milliseconds from
     * buildHeaders to TimeoutInterceptor, which removes it before the request goes out.
     */
    private final static String TIME_OUT_HEAD_KEY = "TIME_OUT_HEAD_KEY";
    private ServiceOption mServiceOption;
    /**
     * Maps a caller's tag to its latest in-flight call; it is concurrent because callers add
     * entries while callback threads remove them, and reusing a tag overwrites the earlier entry.
     */
    private Map<Object, Call<ResponseBody>> mRequestMap;

    private HttpApi mService;

	//唯一Interface
    interface HttpApi {
        @GET
        Call<ResponseBody> getRequest(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

        @POST
        Call<ResponseBody> postRequest(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body String body);

        @DELETE
        Call<ResponseBody> deleteRequest(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

        @PUT
        Call<ResponseBody> putRequest(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body String body);


    }

    public ServiceClient(ServiceOption option) {
        mRequestMap = new ConcurrentHashMap<>();
        mServiceOption = option;

        // mServiceOption must already be assigned here, because buildHttpClient reads the field as
        // well as its argument.
        mService = new Retrofit.Builder()
			.baseUrl("https://webtest.example/svc/")
			.client(buildHttpClient(mServiceOption))
			.addConverterFactory(ScalarsConverterFactory.create())
			.build()
			.create(HttpApi.class);

    }


    private OkHttpClient buildHttpClient(ServiceOption option) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status, timing and size, without headers or
        // bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // TimeoutInterceptor is added first, so the logging interceptor and the network only ever
        // see the request after the internal timeout header has been stripped.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
			.addInterceptor(new TimeoutInterceptor())
			.addInterceptor(loggingInterceptor);

        // Without a client timeout OkHttp's defaults stay; a value of 3000 sets connect, read and
        // write limits of 3000 ms each, which a per-request header can still override for a single
        // call.
        if (option != null && mServiceOption.getTimeout() != null) {

            builder.connectTimeout(option.getTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(option.getTimeout(), TimeUnit.MILLISECONDS)
				.writeTimeout(option.getTimeout(), TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }


    @Override
    public void execute(Object tag, WebServiceRequest requestInfo) {
        dispatch(tag, requestInfo);
    }

    private void dispatch(Object tag, WebServiceRequest requestInfo) {
        // A method other than these four falls to default, so no call is made and the callback
        // never hears back.
        switch (requestInfo.getMethod()) {
            case GET:
                doGet(tag, requestInfo);
                break;

            case POST:
                doPost(tag, requestInfo);
                break;

            case PUT:
                doPut(tag, requestInfo);
            	break;
            case DELETE:
                doDelete(tag, requestInfo);
            	break;
            default:
                break;
        }
    }

    private void doGet(Object tag, WebServiceRequest requestInfo) {

        Call<ResponseBody> call = mService.getRequest(requestInfo.getUrl(), buildHeaders(requestInfo), buildParams(requestInfo));
        enqueueCall(tag, call, requestInfo);

    }

    private void doPost(Object tag, WebServiceRequest requestInfo) {
        // POST and PUT send getBody as a raw string body; GET and DELETE send none.
        Call<ResponseBody> call = mService.postRequest(requestInfo.getUrl(), buildHeaders(requestInfo), buildParams(requestInfo), requestInfo.getBody());
        enqueueCall(tag, call, requestInfo);
    }

    private void doPut(Object tag, WebServiceRequest requestInfo) {
        Call<ResponseBody> call = mService.putRequest(requestInfo.getUrl(), buildHeaders(requestInfo), buildParams(requestInfo), requestInfo.getBody());
        enqueueCall(tag, call, requestInfo);
    }
    private void doDelete(Object tag, WebServiceRequest requestInfo) {
        Call<ResponseBody> call = mService.deleteRequest(requestInfo.getUrl(), buildHeaders(requestInfo), buildParams(requestInfo));
        enqueueCall(tag, call, requestInfo);
    }



    private Map<String, String> buildHeaders(WebServiceRequest requestInfo) {
        // Builds a fresh map per call, layered as request headers, then the timeout header, then
        // default headers; later puts win, so a default "Accept" header replaces the request's own
        // "Accept".
        Map<String, String> headers = new HashMap<>();
        if (requestInfo.getHeaders() != null) {
            headers.putAll(requestInfo.getHeaders());
        }

        // 设置timeout特别处理，添加到timeout header 
        if (requestInfo.getServiceOption() != null && requestInfo.getServiceOption().getTimeout() != null) {
            // Only the request's own option supplies this header; the client-wide timeout is
            // applied through the OkHttpClient settings instead. A timeout of 5000 becomes the
            // string "5000", which TimeoutInterceptor parses back.
            headers.put(TIME_OUT_HEAD_KEY, String.valueOf(requestInfo.getServiceOption().getTimeout()));
        }

        // The two default sources are alternatives, not merged: a request option with any default
        // headers hides all of the client's default headers.
        if (requestInfo.getServiceOption() != null && requestInfo.getServiceOption().getDefaultHeaders() != null) {
            headers.putAll(requestInfo.getServiceOption().getDefaultHeaders());
        } else if (mServiceOption != null && mServiceOption.getDefaultHeaders() != null) {
            headers.putAll(mServiceOption.getDefaultHeaders());
        }


        return headers;
    }


    private Map<String, String> buildParams(WebServiceRequest requestInfo) {
        // Same layering as buildHeaders: defaults are put last and override a request parameter of
        // the same name, and only one default source applies.
        Map<String, String> params = new HashMap<>();
        if (requestInfo.getQueryParams() != null) {
            params.putAll(requestInfo.getQueryParams());
        }

        if (requestInfo.getServiceOption() != null && requestInfo.getServiceOption().getDefaultQueryParams() != null) {
            params.putAll(requestInfo.getServiceOption().getDefaultQueryParams());
        } else if (mServiceOption != null && mServiceOption.getDefaultQueryParams() != null) {
            params.putAll(mServiceOption.getDefaultQueryParams());
        }

        // Retrofit refuses a null query map; an empty one adds no parameters.
        return params;
    }


    private void enqueueCall(Object tag, Call<ResponseBody> call, WebServiceRequest requestInfo) {

        try {
            // call.request() builds the OkHttp request and can throw when it cannot be created;
            // the failure is only logged here, and enqueue then reports it through onFailure.
            logger.info("Process Request: {}", call.request().url().toString());
        } catch (Exception e) {
            logger.error("Process Request error:{}", e);
        }

        // Tracking precedes enqueue so the entry exists before any callback can run removeRequest;
        // the other order could leave a stale entry after a fast response.
        trackRequest(tag, call);
        call.enqueue(new ResponseCallback(tag, requestInfo));
    }


    private void trackRequest(Object tag, Call<ResponseBody> call) {
        // Untagged calls are never tracked, so they are never recognised as cancelled and their
        // outcome is always delivered.
        if (tag != null) {
            mRequestMap.put(tag, call);
        }
    }

    /**
     * Removes the tag's entry and returns whether the stored call was cancelled. When that returns
     * true, the caller skips delivery entirely. A null tag is never tracked and always returns
     * false.
     */
    private boolean removeRequest(Object tag) {
        if (tag == null) {
            return false;
        }

        Call<ResponseBody> cancellableCall = mRequestMap.get(tag);
        mRequestMap.remove(tag);
        return cancellableCall != null && cancellableCall.isCanceled();

    }

    private void handleResponse(Response<ResponseBody> response, Object tag, WebServiceRequest requestInfo) {
        if (removeRequest(tag)) {
            // A cancelled call's body is closed unread so its connection is released, and no
            // callback is invoked.
            ResponseBody unreadBody = response.isSuccessful() ? response.body() : response.errorBody();
            if (unreadBody != null) {
                unreadBody.close();
            }
            return;
        }

        // Exceptions from building the ServiceResponse or from a callback run on this thread are
        // caught and delivered through deliverError, so an onSuccess that throws without an
        // executor is followed by onError.
        try {
            if (response.isSuccessful()) {
                deliverSuccess(response, requestInfo);
            } else {
                handleHttpError(response, requestInfo);
            }
        } catch (Exception e) {
            deliverError(requestInfo, wrapException(requestInfo, e));
        }


    }

    private void handleFailure(Object tag, WebServiceRequest requestInfo, Throwable t) {
        // Transport failures are dropped when the tracked call reports cancelled; untagged
        // failures always reach deliverError.
        if (removeRequest(tag)) {
            return;
        }

        deliverError(requestInfo, wrapException(requestInfo, t));

    }

    //发送成功
    private <E> void deliverSuccess(Response<ResponseBody> response, WebServiceRequest<E> requestInfo) {
        if (requestInfo.getRequestCallback() != null) {
            // The ServiceResponse constructor reads the whole body into memory, so the network
            // body is consumed here on this thread even when the callback later runs on an
            // executor.
            ServiceResponse<E> responseInfo = new ServiceResponse<>(response,
				ResponseUtils.getResponseType(requestInfo.getRequestCallback()));

            try {
                logger.info("On Request Success: {}", response.raw().request().url().toString());
            } catch (Exception e) {
                logger.info("On Request Success Log Error: {}", e.getMessage());
            }

            // With no executor the callback runs on the thread that delivered Retrofit's callback.
            if (requestInfo.getCallbackExecutor() == null) {

                requestInfo.getRequestCallback().onSuccess(responseInfo);
            } else {

                postSuccess(requestInfo.getCallbackExecutor(), requestInfo.getRequestCallback(), responseInfo);
            }
        } else if (response.body() != null) {
            // With no callback the body is closed so the connection is released.
            response.body().close();
        }
    }

    private void postSuccess(ExecutorService executor, final RequestCallback requestCallback, final com.garnebex.webservice.api.Response responseInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestCallback.onSuccess(responseInfo);
            }
        });
    }

    private void handleHttpError(Response<ResponseBody> response, WebServiceRequest requestInfo) {
        deliverError(requestInfo, toServiceException(response));
    }

    private void deliverError(WebServiceRequest requestInfo, ServiceException serviceException) {
        // Every error is logged, even when there is no callback to receive it.
        logger.error("On Request Error:{}", serviceException.getMessage());
        if (requestInfo.getRequestCallback() != null) {
            if (requestInfo.getCallbackExecutor() == null) {
                requestInfo.getRequestCallback().onError(serviceException);
            } else {

                postError(requestInfo.getCallbackExecutor(), requestInfo.getRequestCallback(), serviceException);
            }
        }
    }

    private void postError(ExecutorService executor, final RequestCallback requestCallback, final ServiceException serviceException) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestCallback.onError(serviceException);
            }
        });
    }

    /**
     * Turns a non-2xx response into an error carrying the status code and the error body read as
     * UTF-8; if reading fails the message stays "", so a 500 with an unreadable body gives code
     * 500 and an empty message.
     */
    private ServiceException toServiceException(Response<ResponseBody> response)  {
        String errorMsg = "";
        if (response.errorBody() != null) {
            try {
                errorMsg = ResponseUtils.readString(response.errorBody().byteStream(), Charset.forName("UTF-8"));
            } catch (Exception e) {
                logger.error("Parse Response Error:{}", e);
            }
        }

        ServiceException serviceException = new ServiceException(response.code(), errorMsg);
        serviceException.setUrl(response.raw().request().url().toString());
        serviceException.setRequestString(response.raw().request().toString());
        return serviceException;
    }

    /**
     * Used when no HTTP response exists or delivery threw; the URL and request text come from the
     * caller's request info rather than the request OkHttp sent.
     */
    private ServiceException wrapException(WebServiceRequest requestInfo, Throwable t) {
        ServiceException ex = new ServiceException(t);

        ex.setUrl(requestInfo.getUrl());
        ex.setRequestString("URL: " + requestInfo.getUrl() + "\n" + "Body: " + requestInfo.getBody());
        return ex;
    }

    /**
     * Carries the tag and request info of one enqueued call into Retrofit's callbacks and holds no
     * other state.
     */
    class ResponseCallback implements Callback<ResponseBody> {
        private Object mTag;
        private WebServiceRequest mRequestInfo;

        ResponseCallback(Object tag, WebServiceRequest requestInfo) {
            mTag = tag;
            mRequestInfo = requestInfo;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            handleResponse(response, mTag, mRequestInfo);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            handleFailure(mTag, mRequestInfo, throwable);
        }


    }

	// 自定义拦截器
    private static class TimeoutInterceptor implements Interceptor {

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            String timeOutHeadValue = request.header(TIME_OUT_HEAD_KEY);


            Request.Builder requestBuilder = request.newBuilder();
            // The header is removed unconditionally, so it never reaches the server even when its
            // value is unusable.
            requestBuilder.removeHeader(TIME_OUT_HEAD_KEY);

            Integer timeout = null;
            // A value that is not an integer, such as "5s", is ignored and the call keeps the
            // client's timeouts.
            if (timeOutHeadValue != null) {
                try {
                    timeout = Integer.valueOf(timeOutHeadValue);
                } catch (NumberFormatException e) {
                    //ignore
                }
            }

            if (timeout == null) {

                return chain.proceed(requestBuilder.build());
            } else {
                // These timeouts apply only to this chain, so "2000" gives this one call 2000 ms
                // limits while the shared client keeps its own.
                return chain.withConnectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .withReadTimeout(timeout, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(timeout, TimeUnit.MILLISECONDS)
                    .proceed(requestBuilder.build());
            }

        }
    }


}
