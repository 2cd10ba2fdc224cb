package com.garnebex.djdatasvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ServerType;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The name servers from the settings, and the quote and web servers taken from the login reply:
 * which one is current, the defaults, and the fail-over to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

    static final String LOGIN_REPLY =
            "<Result MID=\"1\" Time=\"20240105-093000\"><Err/>"
            + "<Services>"
            + "<Service Type=\"XQM\"><ServiceLocation ID=\"W1\" Name=\"web one\">"
            + "<Server Type=\"DB\" Value=\"http://db.loopback/x\"/>"
            + "<Server Type=\"XQM\" Value=\"http://127.0.0.1:8081/svc\"/></ServiceLocation>"
            + "<ServiceLocation ID=\"W2\" Name=\"web two\"><Server Type=\"XQM\" Value=\"\"/></ServiceLocation></Service>"
            + "<Service Type=\"MarketData\">"
            + "<ServiceLocation ID=\"M1\" Name=\"quote one\">"
            + "<Server Type=\"RT\" Value=\"127.0.0.1:14530\"/>"
            + "<Server Type=\"WS\" Value=\"wss://127.0.0.1/rt\"/>"
            + "<Server Type=\"SYMBOLALERT\" Value=\"http://127.0.0.1:8082\"/></ServiceLocation>"
            + "<ServiceLocation ID=\"M2\" Name=\"quote two\">"
            + "<Server Type=\"RT\" Value=\"localhost\"/>"
            + "<Server Type=\"WS\" Value=\"ws://localhost:9001/rt\"/></ServiceLocation></Service>"
            + "<Service Type=\"MarketData\"><ServiceLocation ID=\"M9\" Name=\"ignored\">"
            + "<Server Type=\"RT\" Value=\"10.0.0.9:1\"/></ServiceLocation></Service>"
            + "</Services>"
            + "<PList><Item Key=\"XQMRT.Session\" Value=\"S1\"/><Item Key=\"XQMRT.Extra\" Value=\"E1\"/>"
            + "<Item Key=\"XQMSvc.AutoLogoutTime\" Value=\"20240105-180000\"/></PList>"
            + "</Result>";

    /** The login reply read as the app reads it gives the quote servers, their ports, and the session items. */
    @Test
    public void loginReplyGivesMarketServers() throws Exception {
        DJLoginResultMSvc reply = DjHelper.readXmlString(DJLoginResultMSvc.class, LOGIN_REPLY);
        ServerManager.mSessionRT = "old";
        ServerManager.applyLoginResult(reply);

        assertEquals("S1", ServerManager.mSessionRT);
        assertEquals("E1", ServerManager.mExtraRT);
        assertTrue(ServerManager.mDateAutologout > 0);

        // only the first MarketData service counts
        ServerManager.resetMarketIndex();
        ServerManager.MarketServer first = ServerManager.getCurrentMarketServer();
        assertEquals("M1", first.mID);
        assertEquals("127.0.0.1", first.mRTServer);
        assertEquals(14530, first.mRTPort);
        assertEquals(443, first.mWSPort);                 // wss without a port
        assertEquals("http://127.0.0.1:8082", first.mSymbolAlertServer);

        assertTrue(ServerManager.nextMarketServer());
        ServerManager.MarketServer second = ServerManager.getCurrentMarketServer();
        assertEquals("localhost", second.mRTServer);
        assertEquals(4530, second.mRTPort);               // RT without a port
        assertEquals(9001, second.mWSPort);
        assertEquals(1, ServerManager.getOtherMarketServers().size());

        // past the last server: no next, and the current one wraps to the first
        assertFalse(ServerManager.nextMarketServer());
        assertEquals("M1", ServerManager.getCurrentMarketServer().mID);
        assertTrue(ServerManager.switchMarketServer("M2"));
        assertFalse(ServerManager.switchMarketServer("M9"));
    }

    /** Web servers are the XQM entries with a value; the host comes from the entries read up to it. */
    @Test
    public void webServersFromXqmEntries() throws Exception {
        DJLoginResultMSvc reply = DjHelper.readXmlString(DJLoginResultMSvc.class, LOGIN_REPLY);
        ServerManager.buildWebServers(reply.services);

        ServerManager.WebServer web = ServerManager.getCurrentWebServer();
        assertEquals("W1", web.mID);
        assertEquals("http://127.0.0.1:8081/svc", web.mWebServer);
        assertEquals("127.0.0.1", web.mHost);
        assertFalse(ServerManager.nextWebServer());       // W2's XQM value is empty: one server only
        assertFalse(ServerManager.hasXtmWebServers());
        assertEquals("", ServerManager.getCurrentXtmWebServer().mWebServer);

        ServerManager.buildWebServers(null);
        assertEquals("", ServerManager.getCurrentWebServer().mWebServer);
    }

    /** The name-server lists from the settings replace the defaults; the start is one of them, and the list runs out. */
    @Test
    public void nameServersFromSettings() {
        String[] prod = {"http://127.0.0.1:8080/a", "http://127.0.0.1:8080/b", "http://127.0.0.1:8080/c"};
        ServerRegistry.configure(null, null, prod, null);
        assertTrue(ServerRegistry.isXtm());
        assertEquals(ServerType.RTM, ServerRegistry.getServerType());
        assertNull(ServerRegistry.getServerList(ServerType.UAT));
        assertTrue(ServerRegistry.isDefaultServers());
        ServerRegistry.setServerDescs(null, null, new String[]{"A", "B", "C"}, null);
        assertEquals("B", ServerRegistry.getServerNames(ServerType.RTM)[1]);

        Set<String> seen = new HashSet<>();
        ServerRegistry.resetServer();
        do {
            seen.add(ServerRegistry.getCurrentServer());
        } while (ServerRegistry.nextServer());
        assertEquals(new HashSet<>(Arrays.asList(prod)), seen);
        assertEquals(prod[0], ServerRegistry.getCurrentServer());   // wraps after the last
        assertEquals("127.0.0.1", ServerRegistry.getCurrentHost());
    }
}
