/*
 * Starts a loopback HttpServer on a free port, points WebServiceManager at it with default headers
 * and query parameters, and sends BaseRequest calls whose callbacks complete futures that each
 * test waits on. The default handler records the raw query and the cookie header in a shared
 * future, so a test can check what the client put on the wire once the reply has arrived. Tests
 * that need a different reply body swap the root context before sending.
 */
package com.garnebex.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.api.ServiceOption;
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

/**
 * How a reply reaches the callback: a typed callback gets the JSON body parsed into its type, a
 * String callback the raw text; per-request query parameters and headers join the defaults.
 */
public class ServiceResponseTest {
    private HttpServer server;
    private String baseUrl;
    /**
     * Only the first request to reach the default handler fills this future; later complete calls
     * are ignored, so it holds only that request's query.
     */
    private final CompletableFuture<String> seen = new CompletableFuture<>();

    /**
     * The target type for typed callbacks; its field names match the keys of the JSON body the
     * default handler sends.
     */
    public static class Strategy {
        String id;
        int count;
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the server
        // address to build baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The raw query keeps parameters as sent, and appending the header value lets one
            // string show both the per-request and the default values.
            seen.complete(ex.getRequestURI().getRawQuery() + " cookie=" + ex.getRequestHeaders().getFirst("JD-COOKIE"));
            byte[] out = "{\"id\":\"S1\",\"count\":3}".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the bytes written, and closing the exchange ends the
            // reply.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Setup calls init before every test, so each test starts from these options.
        WebServiceManager.init(new ServiceOption() {
            public Integer getTimeout() { return 5000; }
            public Map<String, String> getDefaultHeaders() { return Collections.singletonMap("JD-COOKIE", "key1"); }
            public Map<String, String> getDefaultQueryParams() { return Collections.singletonMap("AppVer", "9"); }
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void typedCallbackGetsParsedJsonAndStringCallbackGetsRawText() throws Exception {
        final CompletableFuture<Object> typed = new CompletableFuture<>();
        new BaseRequest<Strategy>().setBaseUrl(baseUrl).setPath("/UserMsgSvc/GetStrategyInfo")
                .addQueryParam("a", "app").setRequestCallback(new RequestCallback<Strategy>() {
                    public void onSuccess(Response<Strategy> response) { typed.complete(response.getData()); }
                    public void onError(ServiceException e) { typed.complete(e); }
                }).execute();
        // The future holds either the parsed object or a ServiceException, so if onError ran, this
        // cast throws and the test fails here.
        Strategy s = (Strategy) typed.get(10, TimeUnit.SECONDS);
        assertEquals("S1", s.id);
        assertEquals(3, s.count);
        String query = seen.get(10, TimeUnit.SECONDS);
        // The recorded string is the assertion message, so a failure shows the real query. Both
        // the per-request a=app and the default AppVer=9 must be present, and the cookie value
        // must come from the default headers.
        assertTrue(query, query.contains("a=app") && query.contains("AppVer=9") && query.endsWith("cookie=key1"));

        final CompletableFuture<Object> raw = new CompletableFuture<>();
        // The callback type is String, so the same JSON body arrives as text without being parsed
        // into an object.
        new BaseRequest<String>().setBaseUrl(baseUrl).setPath("/getdata.aspx?op=8")
                .setRequestCallback(new RequestCallback<String>() {
                    public void onSuccess(Response<String> response) { raw.complete(response.getData()); }
                    public void onError(ServiceException e) { raw.complete(e); }
                }).execute();
        assertEquals("{\"id\":\"S1\",\"count\":3}", raw.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void stringCallbackGetsTheTextWithItsLineBreaks() throws Exception {
        // HttpServer refuses a second context on a path that is already bound, so the setup
        // handler is removed before the new one is added.
        server.removeContext("/");
        server.createContext("/", ex -> {
            byte[] out = "line 1\r\nline 2".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        final CompletableFuture<Object> raw = new CompletableFuture<>();
        new BaseRequest<String>().setBaseUrl(baseUrl).setPath("/x")
                .setRequestCallback(new RequestCallback<String>() {
                    public void onSuccess(Response<String> response) { raw.complete(response.getData()); }
                    public void onError(ServiceException e) { raw.complete(e); }
                }).execute();
        // The server sends CRLF, but the callback receives only LF, so the String path drops the
        // carriage return.
        assertEquals("line 1\nline 2", raw.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void bodyThatIsNotJsonGivesNullForATypedCallback() throws Exception {
        server.removeContext("/");
        server.createContext("/", ex -> {
            byte[] out = "<Result/>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        final CompletableFuture<Object> typed = new CompletableFuture<>();
        new BaseRequest<Strategy>().setBaseUrl(baseUrl).setPath("/x")
                .setRequestCallback(new RequestCallback<Strategy>() {
                    public void onSuccess(Response<Strategy> response) { typed.complete(String.valueOf(response.getData())); }
                    public void onError(ServiceException e) { typed.complete(e); }
                }).execute();
        // String.valueOf turns null data into the text "null". That keeps a null result distinct
        // from an error, which would complete the future with the exception instead.
        assertEquals("null", typed.get(10, TimeUnit.SECONDS));
    }
}
