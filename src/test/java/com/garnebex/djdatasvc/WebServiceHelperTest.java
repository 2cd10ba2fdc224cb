/*
 * Starts a loopback HTTP server on a free port that answers each request with "<Result/>" and
 * queues one line per request, then drives the helper's data and name-server models against it.
 * The data-service test points the login reply's web server at the loopback and checks the path,
 * parameters and cookie header; the name-server test configures two servers and counts uses
 * between releases. Settings the tests change are set back after each one.
 */
package com.garnebex.djdatasvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's web service clients against a loopback server: the data service on the web server of
 * the login reply with the session cookie and app version, the name servers from the settings,
 * and the move to the next name server after three uses.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceHelperTest {
    private HttpServer server;
    private String base;
    /**
     * A blocking queue, because the handler runs on the server's threads while the test waits on
     * poll.
     */
    private final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();

    private static final RequestCallback<String> IGNORE = new RequestCallback<String>() {
        public void onSuccess(Response<String> response) { }
        public void onError(ServiceException e) { }
    };

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only paths under /svc get the JD-COOKIE value appended, so name-server lines stay
            // exact method-and-URI strings for assertEquals.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (ex.getRequestURI().getPath().startsWith("/svc") ? " cookie=" + ex.getRequestHeaders().getFirst("JD-COOKIE") : ""));
            byte[] out = "<Result/>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        WebServiceManager.init(WebServiceHelper.serviceOption);
        WebServiceHelper.resetModels();
    }

    @After
    public void stop() {
        // The key and version are set through static calls, so they are cleared here to keep them
        // out of the next test.
        WebServiceHelper.setJDKey(null);
        WebServiceHelper.setAppVer(null);
        server.stop(0);
    }

    @Test
    public void dataServiceCarriesSessionAndVersion() throws Exception {
        // Swaps only the XQM web address of the shared reply for this server's /svc path; the rest
        // of the reply is read unchanged.
        String reply = ServerChoiceTest.LOGIN_REPLY.replace("http://127.0.0.1:8081/svc", base + "/svc");
        ServerManager.buildWebServers(DjHelper.readXmlString(DJLoginResultMSvc.class, reply).services);
        WebServiceHelper.setJDKey("K1");
        WebServiceHelper.setAppVer("7.1");

        WebServiceHelper.getDataModel().getTypeLangData("CXU8", "TW", "zh", IGNORE);
        String request = seen.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("GET /svc/getdata.aspx?op=8&"));
        assertTrue(request, request.endsWith(" cookie=K1"));
        for (String param : new String[]{"a=CXU8", "type=TW", "lang=zh", "AppVer=7.1"}) {
            // Each parameter is matched with a leading "&", so their order does not matter, but
            // none may be the first one after the "?".
            assertTrue(request, request.contains("&" + param));
        }
    }

    @Test
    public void nameServersRotateAfterThreeUses() throws Exception {
        ServerRegistry.configure(null, null, new String[]{base + "/ns1", base + "/ns2"}, null);
        ServerRegistry.resetServer();
        WebServiceHelper.resetModels();
        // Uses 0, 1 and 2 each get a model, send one request to ns1 and release it; the fourth
        // request, S3, is expected at ns2.
        for (int i = 0; i < 3; i++) {
            WebServiceHelper.getNameServerModel().getService("S" + i, IGNORE);
            assertEquals("GET /ns1/getservice?a=S" + i, seen.poll(10, TimeUnit.SECONDS));
            WebServiceHelper.releaseNameServerModel();
        }
        WebServiceHelper.getNameServerModel().getService("S3", IGNORE);
        assertEquals("GET /ns2/getservice?a=S3", seen.poll(10, TimeUnit.SECONDS));
    }
}
