/*
 * Runs MyStrategyPresenter against a raw-socket HTTP server on loopback that always answers with a
 * JSON result holding no package list and a last-modified header of "m1", recording the
 * last-modified header each request carried. Setup points the only market server's symbol alert
 * address at that socket, resets the strategy checksum and gives TradeAuthManager a proxy user
 * session; teardown undoes these and closes the socket. The test refreshes once, waits for the
 * error message, refreshes again, and checks that the second request carried no checksum.
 */
package com.garnebex.djmodestockstrategy.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djmodestockstrategy.api.StrategyCheckSum;
import com.garnebex.djmodestockstrategy.mvp.contract.ReportContract;
import com.garnebex.webservice.WebServiceManager;

/**
 * The broker's strategy packages (MyStrategyPresenter) through the app's web client: a reply
 * whose body has no package list keeps the checksum of the last list held, so the next refresh
 * asks for the list again instead of being told it is unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class MyStrategyPresenterTest {

    ServerSocket server;
    /**
     * One entry per connection in arrival order, written on the server thread and read on the test
     * thread, hence a copy-on-write list.
     */
    final List<String> checksums = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        AppContextHolder.initialize(RuntimeEnvironment.getApplication());
        AppContextHolder.setAppBuildInfo(new AppConfig());
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // one plain HTTP/1.1 reply per connection, the header named exactly as the app reads it
            while (!server.isClosed()) {
                try (Socket c = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                    String checksum = "";
                    // Header lines are read up to the blank line that ends them; the body is never
                    // read.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // The name is compared in lower case, and 26 is the length of
                        // "x-usermsgsvc-lastmodified:"; a request without the header records "".
                        if (line.toLowerCase().startsWith("x-usermsgsvc-lastmodified:")) checksum = line.substring(26).trim();
                    }
                    checksums.add(checksum);
                    byte[] body = "{\"Result\":{}}".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = c.getOutputStream();
                    // Content-Length and Connection: close let the client read exactly the body
                    // and stop, so every request arrives on a newly accepted socket.
                    out.write(("HTTP/1.1 200 OK\r\nX-USERMSGSVC-LASTMODIFIED: m1\r\nContent-Type: application/json\r\n"
                            + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }
        }).start();
        ServerManager.MarketServer market = new ServerManager.MarketServer();
        market.mSymbolAlertServer = "http://127.0.0.1:" + server.getLocalPort();
        ArrayList<ServerManager.MarketServer> markets = new ArrayList<>();
        markets.add(market);
        // The static list is set directly, giving a single market server whose symbol alert
        // address is this socket.
        ReflectionHelpers.setStaticField(ServerManager.class, "mItemList", markets);
        WebServiceManager.init(WebServiceHelper.serviceOption);
        WebServiceHelper.resetModels();
        StrategyCheckSum.getInstance().reset();
        // Every String-returning method of the proxy session answers "demo"; every other method
        // returns null.
        UserSession user = (UserSession) Proxy.newProxyInstance(UserSession.class.getClassLoader(),
                new Class<?>[] {UserSession.class}, (p, m, a) -> m.getReturnType() == String.class ? "demo" : null);
        ReflectionHelpers.setField(new TradeAuthManager(), "mUserSession", user);
    }

    @After
    public void stop() throws IOException {
        new TradeAuthManager();
        StrategyCheckSum.getInstance().reset();
        ReflectionHelpers.setStaticField(ServerManager.class, "mItemList", null);
        WebServiceHelper.resetModels();
        // Closing the socket makes the blocked accept throw, and the isClosed check then ends the
        // server loop.
        server.close();
    }

    @Test
    public void aReplyWithoutItsListLeavesTheNextRefreshToFetchItAgain() throws Exception {
        final List<String> shown = new CopyOnWriteArrayList<>();
        ReportContract.ReportBrowser view = (ReportContract.ReportBrowser) Proxy.newProxyInstance(
                ReportContract.ReportBrowser.class.getClassLoader(),
                new Class<?>[] {ReportContract.ReportBrowser.class}, (p, m, a) -> {
                    shown.add(m.getName());
                    return null;
                });
        MyStrategyPresenter presenter = new MyStrategyPresenter(view);
        presenter.refresh();
        // the reply without its list ends in the error message
        for (int i = 0; i < 500 && !shown.contains("showErrorMessage"); i++) {
            // Up to 500 rounds of 10 ms: idling runs tasks posted to the main looper, and the
            // sleep gives the reply from the server thread time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shown.contains("showErrorMessage"));
        presenter.refresh();
        // Only the server has to see the second request, so this wait sleeps without idling the
        // looper.
        for (int i = 0; i < 500 && checksums.size() < 2; i++) Thread.sleep(10);
        assertEquals(2, checksums.size());
        // the failed reply's checksum is not sent, so the server cannot answer 304
        assertEquals("", checksums.get(1));
    }
}
