/*
 * Runs BaseRequest calls against a loopback HttpServer that writes the method, URI, a timeout
 * header and the request body into a future. The server answers 404 for paths ending in "missing"
 * and 200 otherwise. One test checks the wire form of a POST; the other checks that an HTTP error
 * reaches onError as a ServiceException.
 */
package com.garnebex.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.api.ServiceOption;
import com.garnebex.webservice.api.WebServiceRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A request built by BaseRequest runs through WebServiceManager's Retrofit client against a loopback server. */
public class WebServiceRequestTest {
    private HttpServer server;
    private String baseUrl;
    /**
     * Only the first request to reach the handler completes this future.
     */
    private final CompletableFuture<String> seen = new CompletableFuture<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.complete(ex.getRequestMethod() + " " + ex.getRequestURI() + " timeoutHeader="
                    + ex.getRequestHeaders().getFirst("TIME_OUT_HEAD_KEY") + " body=" + body);
            // The status is chosen from the path so one handler serves both tests. The two bodies
            // differ, so the error test can find the body text in the exception message.
            int code = ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200;
            byte[] out = (code == 200 ? "hello" : "not here").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        WebServiceManager.init(new ServiceOption() {
            public Integer getTimeout() { return 5000; }
            // No default headers are given, and the POST test shows the timeout header is absent
            // from the request the server receives.
            public Map<String, String> getDefaultHeaders() { return null; }
            public Map<String, String> getDefaultQueryParams() { return Collections.singletonMap("app", "xqm"); }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * One callback type serves both tests: success completes with the String data and failure with
     * the exception, so the caller tells them apart by the type it gets back.
     */
    private static class Result implements RequestCallback<String> {
        final CompletableFuture<Object> done = new CompletableFuture<>();
        public void onSuccess(Response<String> response) { done.complete(response.getData()); }
        public void onError(ServiceException e) { done.complete(e); }
    }

    @Test
    public void postCarriesBodyAndDefaultParamsAndDropsTimeoutHeader() throws Exception {
        Result cb = new Result();
        new BaseRequest<String>().setBaseUrl(baseUrl).setPath("/svc/echo")
                .setMethod(WebServiceRequest.HttpMethod2.POST).setBody("a=1")
                .setRequestCallback(cb).execute();
        assertEquals("hello", cb.done.get(10, TimeUnit.SECONDS));
        // The default query parameter is appended to the path even though the request set none.
        // The timeout header reads null, meaning it never reached the server, and the form body
        // arrives unchanged.
        assertEquals("POST /svc/echo?app=xqm timeoutHeader=null body=a=1", seen.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void httpErrorReachesOnErrorWithStatusAndBody() throws Exception {
        Result cb = new Result();
        new BaseRequest<String>().setBaseUrl(baseUrl).setPath("missing").setRequestCallback(cb).execute();
        Object r = cb.done.get(10, TimeUnit.SECONDS);
        // If onSuccess ran, the future holds a String and this cast throws, failing the test.
        ServiceException e = (ServiceException) r;
        assertEquals(404, e.getStatusCode());
        // The exception message ends with the body of the error reply.
        assertTrue(e.getMessage().endsWith("not here"));
    }
}
