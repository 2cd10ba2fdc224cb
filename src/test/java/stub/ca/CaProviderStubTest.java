package stub.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcoretrade.data.cert.CAChcaProvider;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CAUrlChcaBuilder;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.DataAgentManager;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.response.TextResponse;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djdatasvc.trade.TradeDataService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.norvato.chtcalib.Chtcalib;

/**
 * djcoretrade's CHCA provider against the CA stand-in (CaGatewayStub's CAMgm.aspx). The CA server
 * is the broker's CASetting (CAType CHCA, Server = the stand-in's loopback URL); the provider's
 * camgm command goes to the trade service of its TSID, which here relays it to that CA server as
 * the trade server does.
 */
@RunWith(RobolectricTestRunner.class)
public class CaProviderStubTest {

    static final String TSID = "CTS";

    private CaGatewayStub stub;
    private final HashMap<CertFlowContext.FlowCode, String> apis = new HashMap<>();
    private Activity activity;
    private final List<CertFlowContext> done = new ArrayList<>();
    private final List<ICertOperationResult> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDebug.setContext(app);
        AssetLoader.setContext(app);
        AppContextHolder.initialize(app);
        AppContextHolder.setAppBuildInfo(new AppConfig());
        new Clock();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stub = new CaGatewayStub(new File("stubs/stub/ca/data")).start(0);
        TradeDataService.getService().mBrokerConfig = BrokerConfig.fromJson("{\"Configuration\":{\"Brokers\":{\"Broker\":[{\"TSID\":\"" + TSID
                + "\",\"CASetting\":{\"CAType\":[{\"Name\":\"CHCA\",\"Server\":\"" + stub.baseUrl() + "\"}]}}]}}}");
        relayTradeService();
        for (CertFlowContext.FlowCode code : CertFlowContext.FlowCode.values()) {
            apis.put(code, "CAMgm.aspx"); // DJAppDaq's caAPIsCHCA: every flow goes to CAMgm.aspx
        }
        CertCenter.getInstance().setOperationCallback((ICertOperationCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICertOperationCallback.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "onGetAppActivity":
                            return activity;
                        case "onGetCAAppID":
                            return AppContextHolder.getAppBuildInfo().getAppIDNoDevice();
                        case "isUseCAIDasPassword":
                            return true;
                        case "onGetProviderClassName":
                            return CAChcaProvider.class.getName();
                        case "onGetProviderLibClassImpl": // as ChtCertPlugin gives for CTS
                            return Chtcalib.class;
                        case "getEncryptUserFullIDForFileName":
                            return args[0];
                        case "onCertFlowPrepareData": // as CertOperationCallback does, with the app's API table
                            return new CAUrlChcaBuilder(caServer(), apis).buildData(TSID, (CertFlowContext) args[1]);
                        case "onCertFlowNotify":
                            if (((CertFlowContext) args[1]).status == CertFlowContext.FlowStatus.SUCCESS) {
                                done.add((CertFlowContext) args[1]);
                            }
                            return null;
                        case "onCertFlowError":
                            errors.add((ICertOperationResult) args[1]);
                            return null;
                        default:
                            return m.getReturnType() == boolean.class ? false : null;
                    }
                }));
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        CertCenter.getInstance().setOperationCallback(null);
        TradeDataService.getService().mBrokerConfig = null;
        agents().remove(DataAgentFactory.class.getName());
        Clock.clear();
    }

    @Test
    public void applyGetsCertificateIssuedByTheStandInCa() throws Exception {
        CAChcaProvider provider = provider();
        ICertOperationResult sent = provider.caApply(account("A123456789"), null);

        assertEquals(ICertOperationResult.CertResultCode.NOERROR, sent.resultCode());
        assertTrue(String.valueOf(errors), errors.isEmpty());
        assertEquals(1, done.size());
        assertEquals(CertFlowContext.FlowCode.APPLY, done.get(0).code);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode((String) done.get(0).data.get(CertFlowContext.FlowDataKey.CERT))));
        cert.verify(CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(stub.caCertificate().getEncoded())).getPublicKey());
        assertTrue(cert.getSubjectX500Principal().getName(), cert.getSubjectX500Principal().getName().contains("CN=A123456789-00"));
        assertTrue(new File(CertCenter.getInstance().getCAFolder(TSID), "A123456789.info").isFile());
    }

    @Test
    public void applyOfUnknownApplicantIsRefusedWithTheCaCode() throws Exception {
        provider().caApply(account("Z999999999"), null);

        assertTrue(done.isEmpty());
        assertEquals(1, errors.size());
        assertEquals(ICertOperationResult.CertResultCode.ERR_PROVIDER_CODE, errors.get(0).resultCode());
        assertTrue(errors.get(0).resultMsg(), errors.get(0).resultMsg().endsWith("[301]"));
    }

    private CAChcaProvider provider() {
        return (CAChcaProvider) CertCenter.getInstance().getCertProvider(TSID, "CHCA");
    }

    private static TradeAccount account(String caId) {
        TradeAccount.CAAccountData ca = new TradeAccount.CAAccountData();
        ca.mCATypeID = CertAuthority.CHCA;
        ca.mCAID = caId;
        ca.mCAKey = "";
        return (TradeAccount) Proxy.newProxyInstance(TradeAccount.class.getClassLoader(), new Class<?>[] {TradeAccount.class},
                (proxy, m, args) -> "getTSID".equals(m.getName()) ? TSID : "getCAAccData".equals(m.getName()) ? ca : null);
    }

    /** The trade service of TSID relays camgm commands to the broker's CA server, as the trade server does. */
    private void relayTradeService() throws Exception {
        TradeService relay = (TradeService) Proxy.newProxyInstance(TradeService.class.getClassLoader(), new Class<?>[] {TradeService.class},
                (proxy, m, args) -> {
                    if (!"requestCAMGMFS".equals(m.getName())) {
                        throw new UnsupportedOperationException(m.getName());
                    }
                    TextResponse response = new TextResponse();
                    response.setResponse(post((String) args[0], (String) args[1]));
                    ((TradeService.CAMGMResultCallback) args[2]).onCAMGMResult((TradeService) proxy, response, args[3]);
                    return null;
                });
        DataProvider svc = (DataProvider) Proxy.newProxyInstance(DataProvider.class.getClassLoader(), new Class<?>[] {DataProvider.class},
                (proxy, m, args) -> args != null && args[0] == SubSvcType.InfoQuery ? relay : null);
        relaySvc = svc;
        // Made without its constructor, which registers with the logged-in user's AccountService.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        TradeManagerService manager = (TradeManagerService) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, RelayManager.class);
        DataAgentFactory factory = new DataAgentFactory() {
            @Override
            protected TradeManagerService getOrCreateTradeManager(Object target) {
                return manager;
            }
        };
        agents().put(DataAgentFactory.class.getName(), factory);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> agents() throws Exception {
        Field agents = DataAgentManager.class.getDeclaredField("mDataAgentMap");
        agents.setAccessible(true);
        return (Map<String, Object>) agents.get(DataAgentManager.getInstance());
    }

    /** The CA server of the broker's CASetting (CertOperationCallback.getCAServer). */
    private static String caServer() {
        return ServerConfigManager.getCaServer(TradeDataManager.getInstance().getTradeCache().brokers.findBroker(TSID))
                .findCaType(CertAuthority.CHCA).server;
    }

    /** POST of the command to CAMgm.aspx on the CA server the broker's CASetting names. */
    private String post(String headerPairs, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(caServer() + "/CAMgm.aspx").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        for (Map.Entry<String, String> h : CaGatewayStub.query(headerPairs).entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(CaGatewayStub.readAll(in), StandardCharsets.UTF_8);
        }
    }

    static DataProvider relaySvc;

    /** The trade manager whose service for TSID is the relay. */
    static class RelayManager extends TradeManagerService {
        RelayManager() {
            super(null);
        }

        @Override
        public DataProvider getTradeSvc(String tsid) {
            return TSID.equals(tsid) ? relaySvc : null;
        }
    }

    /** The app's clock for the request's timestamp. */
    static class Clock extends SystemStatus {
        Clock() {
            gInstance = this;
        }

        static void clear() {
            gInstance = null;
        }

        @Override
        public int getStatusCode(PreferenceKey code) {
            return 0;
        }

        @Override
        public UserSession getStatusInfo() {
            return null;
        }

        @Override
        public boolean isStatusFlagSet(int flag) {
            return false;
        }

        @Override
        public boolean isPacketValid(Exchange status) {
            return true;
        }

        @Override
        public int getStatusLevel(int status) {
            return 0;
        }

        @Override
        public Date getLastUpdate() {
            return new Date();
        }

        @Override
        public boolean isConnected() {
            return true;
        }
    }
}
