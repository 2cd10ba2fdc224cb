/*
 * Runs the app's CA providers against the CA stub, through the app's trade service logged in to
 * the trade stub, which relays the CA commands. setUp gives the app a context, a Clock and an
 * Activity, and starts CaGatewayStub from its data directory. It installs a broker config whose
 * CASetting points every CA type at the stub's base URL, then builds the relay with
 * relayTradeService. A dynamic proxy answers as the ICertOperationCallback: successful flows go to
 * done and errors to errors. Each test starts a provider call and waits with waitFor until one of
 * these lists, the stub's holder, or a file changes. tearDown disposes, stops and clears each
 * piece so the next test starts from its own state.
 */
package stub.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ca.crypto.lib.CertCryptoLib;
import com.ca.sdk.core.CaLibrary;
import com.garnebex.djcore.base.request.BaseRequest;
import com.garnebex.djcore.base.request.TradeLogin;

import com.garnebex.djcore.crypto.CertAuthority;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcoretrade.data.cert.CAChcaProvider;
import com.garnebex.djcoretrade.data.cert.CAFscaKGIProvider;
import com.garnebex.djcoretrade.data.cert.CAFscaProvider;
import com.garnebex.djcoretrade.data.cert.CATwcaProvider;
import com.garnebex.djcoretrade.data.cert.CATwcaSINOProvider;
import com.garnebex.djcoretrade.data.cert.CAUrlFscaBuilder;
import com.garnebex.djcoretrade.data.cert.CAUrlTwcaBuilder;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.CAUrlChcaBuilder;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.cert.ICertServerStatusCallback;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.DataAgentManager;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceManager;
import com.garnebex.djcoretrade.dataagent.trade.TradeSvc;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.service.auth.AuthServiceAgent;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;
import com.garnebex.djdatasvc.trade.TradeDataService;
import com.twca.crypto.twcalib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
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

import org.spongycastle.asn1.x500.X500Name;

import stub.trade.TradeBook;
import stub.trade.TradeStub;
import tw.com.norvato.chtcalib.Chtcalib;

/**
 * djcoretrade's CA providers (CHCA, TWCA, FSCA) against the CA stand-in (CaGatewayStub's CAMgm).
 * Each provider's camgm/camgmtw command goes, as in the app, through the trade service of its
 * TSID (the app's TradeSvc, logged in to the trade stand-in), and the trade stand-in relays it to
 * the CA stand-in. The broker's CASetting names the CA server (the stand-in's loopback URL).
 */
@RunWith(RobolectricTestRunner.class)
public class CaProviderStubTest {

    /**
     * The one TSID shared by the broker config, the spot site, the login, the URL builders and
     * RelayManager; all of them must use the same value.
     */
    static final String TSID = "CTS";

    private CaGatewayStub stub;
    private TradeStub trade;
    private TradeSvc tradeSvc;
    /**
     * Flow code to API page, filled in setUp so every code maps to CAMgm.aspx; the URL builders in
     * onCertFlowPrepareData read it.
     */
    private final HashMap<CertFlowContext.FlowCode, String> apis = new HashMap<>();
    private Activity activity;
    /**
     * Only flows notified with status SUCCESS are added; errors collects the onCertFlowError
     * results.
     */
    private final List<CertFlowContext> done = new ArrayList<>();
    private final List<ICertOperationResult> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDebug.setContext(app);
        AssetLoader.setContext(app);
        AppContextHolder.initialize(app);
        AppContextHolder.setAppBuildInfo(new AppConfig());
        // The constructor stores the instance in SystemStatus's gInstance, and tearDown clears it
        // with Clock.clear.
        new Clock();
        // The Activity handed to providers through onGetAppActivity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub is started on port 0, and its URL is read back with baseUrl() for the broker
        // config.
        stub = new CaGatewayStub(new File("stubs/stub/ca/data")).start(0);
        // One broker of this TSID whose CASetting lists CHCA, TWCA and FSCA, each at the stub's
        // base URL; caServer reads the entry back for a given CA type.
        TradeDataService.getService().mBrokerConfig = BrokerConfig.fromJson("{\"Configuration\":{\"Brokers\":{\"Broker\":[{\"TSID\":\"" + TSID
                + "\",\"CASetting\":{\"CAType\":[{\"Name\":\"CHCA\",\"Server\":\"" + stub.baseUrl() + "\"},{\"Name\":\"TWCA\",\"Server\":\""
                + stub.baseUrl() + "\"},{\"Name\":\"FSCA\",\"Server\":\"" + stub.baseUrl() + "\"}]}}]}}}");
        // Runs after the stub is started because the trade stub is given it as its CA gateway.
        relayTradeService();
        for (CertFlowContext.FlowCode code : CertFlowContext.FlowCode.values()) {
            apis.put(code, "CAMgm.aspx"); // DJAppDaq's caAPIs tables: every flow goes to CAMgm.aspx
        }
        // The proxy dispatches on the method name; args are the callback method's arguments, so
        // args[1] is the CertAuthority in the provider lookups and the flow context in the
        // notifications.
        CertCenter.getInstance().setOperationCallback((ICertOperationCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICertOperationCallback.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "onGetAppActivity":
                            return activity;
                        case "onGetCAAppID":
                            return AppContextHolder.getAppBuildInfo().getAppIDNoDevice();
                        case "isUseCAIDasPassword":
                            return true;
                        // TWCA and FSCA get their own provider class, and any other authority gets
                        // the CHCA provider.
                        case "onGetProviderClassName": // as CertOperationCallback maps them
                            return args[1] == CertAuthority.TWCA ? CATwcaProvider.class.getName()
                                    : args[1] == CertAuthority.FSCA ? CAFscaProvider.class.getName() : CAChcaProvider.class.getName();
                        case "onGetProviderLibClassImpl": // as ChtCertPlugin, TwcaCertFlow and UserDataConfirmCertFlow give
                            return args[1] == CertAuthority.TWCA ? twcalib.class : args[1] == CertAuthority.FSCA ? CertCryptoLib.class : Chtcalib.class;
                        // The CA id itself becomes the file name, so an apply for A123456789
                        // writes A123456789.info, which the tests look for.
                        case "getEncryptUserFullIDForFileName":
                            return args[0];
                        // Looked up by flow code in apiNames, with "" for codes not in the map;
                        // the SINO test swaps in its own map.
                        case "getCertApiName": // DJAppDaq's caAPIsName (TwcaCertFlow's for SINO)
                            return apiNames.getOrDefault(args[0], "");
                        case "getCertStatusString":
                            return String.valueOf(args[0]);
                        // Chooses the URL builder by the provider's CA type, each given the server
                        // from caServer and the shared apis table, and builds the request data for
                        // this TSID and flow.
                        case "onCertFlowPrepareData": { // as CertOperationCallback does, with the app's API table
                            ICertProvider provider = (ICertProvider) args[0];
                            String server = caServer(provider.getCAType());
                            CertFlowContext ctx = (CertFlowContext) args[1];
                            return provider.getCAType() == CertAuthority.TWCA ? new CAUrlTwcaBuilder(server, apis).buildData(TSID, ctx)
                                    : provider.getCAType() == CertAuthority.FSCA ? new CAUrlFscaBuilder(server, apis).buildData(TSID, ctx)
                                    : new CAUrlChcaBuilder(server, apis).buildData(TSID, ctx);
                        }
                        // Notifications with any other status are ignored, so done holds only
                        // completed flows.
                        case "onCertFlowNotify":
                            if (((CertFlowContext) args[1]).status == CertFlowContext.FlowStatus.SUCCESS) {
                                done.add((CertFlowContext) args[1]);
                            }
                            return null;
                        case "onCertFlowError":
                            errors.add((ICertOperationResult) args[1]);
                            return null;
                        // Methods not handled here return false when the return type is boolean,
                        // since returning null for a primitive boolean would throw; all other
                        // types get null.
                        default:
                            return m.getReturnType() == boolean.class ? false : null;
                    }
                }));
    }

    /**
     * Default flow-code names; apiNames points here unless a test assigns a new map, which leaves
     * this shared map unchanged for later tests.
     */
    static final Map<Object, String> API_NAMES = new HashMap<>();
    private Map<Object, String> apiNames = API_NAMES;

    static {
        API_NAMES.put(CertFlowContext.FlowCode.APPLY, "CGMS_applyCert");
        API_NAMES.put(CertFlowContext.FlowCode.DELETE, "CGMS_revokeCert");
        API_NAMES.put(CertFlowContext.FlowCode.EXTEND, "CGMS_renewCert");
        API_NAMES.put(CertFlowContext.FlowCode.CHKCASTATUS, "CGMS_queryCert");
        API_NAMES.put(CertFlowContext.FlowCode.REGCA, "CGMS_regcert");
    }

    @After
    public void tearDown() throws Exception {
        // tradeSvc stays null if setUp failed before relayTradeService built it.
        if (tradeSvc != null) {
            tradeSvc.dispose();
        }
        TradeServiceHost.releaseDataService();
        SpotSocketChannel.closeChannelGroup(1000);
        trade.stop();
        stub.stop();
        // Clears the callback, broker config, registered factory and Clock so no state carries
        // into the next test.
        CertCenter.getInstance().setOperationCallback(null);
        TradeDataService.getService().mBrokerConfig = null;
        // Removes the factory that relayTradeService put under DataAgentFactory's class name.
        agents().remove(DataAgentFactory.class.getName());
        Clock.clear();
    }

    interface Condition {
        boolean met();
    }

    /**
     * Waits up to fifteen seconds, idling the main looper every 10 ms so posted callbacks run. It
     * idles once more after the loop, and fails with "timed out" if the condition never held.
     */
    static void waitFor(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", c.met());
    }

    @Test
    public void applyGetsCertificateIssuedByTheStandInCa() throws Exception {
        // caApply's returned result only reports that the request went out; the issued certificate
        // arrives later through onCertFlowNotify into done.
        CAChcaProvider provider = (CAChcaProvider) provider(CertAuthority.CHCA);
        ICertOperationResult sent = provider.caApply(account("A123456789", CertAuthority.CHCA), null);
        waitFor(() -> !done.isEmpty() || !errors.isEmpty());

        assertEquals(ICertOperationResult.CertResultCode.NOERROR, sent.resultCode());
        assertTrue(String.valueOf(errors), errors.isEmpty());
        assertEquals(1, done.size());
        assertEquals(CertFlowContext.FlowCode.APPLY, done.get(0).code);
        // The CERT entry is Base64 in MIME form and decodes to an X.509 certificate. verify throws
        // unless the stub's CA key signed it.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode((String) done.get(0).data.get(CertFlowContext.FlowDataKey.CERT))));
        cert.verify(CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(stub.caCertificate().getEncoded())).getPublicKey());
        // The subject CN is the CA id followed by "-00", the holder's common name.
        assertTrue(cert.getSubjectX500Principal().getName(), cert.getSubjectX500Principal().getName().contains("CN=A123456789-00"));
        // The .info file sits in CertCenter's CA folder for this TSID and is named by the CA id.
        assertTrue(new File(CertCenter.getInstance().getCAFolder(TSID), "A123456789.info").isFile());
    }

    @Test
    public void applyOfUnknownApplicantIsRefusedWithTheCaCode() throws Exception {
        // Z999999999 is not a holder of the stub, so the apply is refused and no flow completes.
        provider(CertAuthority.CHCA).caApply(account("Z999999999", CertAuthority.CHCA), null);
        waitFor(() -> !errors.isEmpty());

        assertTrue(done.isEmpty());
        assertEquals(1, errors.size());
        assertEquals(ICertOperationResult.CertResultCode.ERR_PROVIDER_CODE, errors.get(0).resultCode());
        // The message ends with the CA's refusal code in brackets, checked as "[301]".
        assertTrue(errors.get(0).resultMsg(), errors.get(0).resultMsg().endsWith("[301]"));
    }

    /**
     * TWCA's server status (camgmtw, CGMS_queryCert): no certificate asks for an apply; one that
     * ends within 30 days asks for a renewal (EXTEND).
     */
    @Test
    public void twcaServerStatusAsksForApplyThenForRenewal() throws Exception {
        // No certificate has been issued yet, so the status is ERR_NOCA and the next flow offered
        // is APPLY.
        ICertOperationResult none = serverStatus(CertAuthority.TWCA, "A123456789");
        assertEquals(ICertOperationResult.CertResultCode.ERR_NOCA, none.resultCode());
        assertEquals(CertFlowContext.FlowCode.APPLY, ((ICertOperationResult.CertStatusData) none.resultData()).mFlowCode);

        // A certificate lasting 10 days falls within the 30-day window, giving ERR_CAWILLEXPIRED
        // and the EXTEND flow.
        issue("A123456789", 10L);
        ICertOperationResult ending = serverStatus(CertAuthority.TWCA, "A123456789");
        assertEquals(ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED, ending.resultCode());
        assertEquals(CertFlowContext.FlowCode.EXTEND, ((ICertOperationResult.CertStatusData) ending.resultData()).mFlowCode);
    }

    /**
     * TWCA's apply: the status query allows it, the app makes the key and CSR (twcalib) and sends
     * CGMS_applyCert; the stand-in checks the CSR and issues the holder's certificate.
     */
    @Test
    public void twcaApplyHasTheStandInIssueTheCertificate() throws Exception {
        TradeAccount account = account("A123456789", CertAuthority.TWCA);
        // The birthday must match the holder's entry in holders.txt for the stub to issue.
        account.getCAAccData().mBirthday = "19850307"; // holders.txt
        ICertProvider twca = provider(CertAuthority.TWCA);
        twca.setTradeAccount(account);
        assertEquals(ICertOperationResult.CertResultCode.NOERROR, twca.caApply(account, null).resultCode());
        // Success is judged by the stub's holder record gaining a certificate, not by the done
        // list.
        waitFor(() -> stub.holders.get("A123456789").cert != null || !errors.isEmpty());

        assertTrue(String.valueOf(errors), errors.isEmpty());
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(stub.holders.get("A123456789").cert.getEncoded()));
        assertTrue(cert.getSubjectX500Principal().getName(), cert.getSubjectX500Principal().getName().contains("CN=A123456789"));
    }

    /** TWCA's apply: the certificate the stand-in issues is kept as the holder's PFX. */
    @Test
    public void twcaApplyKeepsTheIssuedCertificate() throws Exception {
        File pfx = new File(CertCenter.getInstance().getCAFolder(TSID), "A123456789.info");
        // Checking that the file is absent first shows that its later presence comes from this
        // apply.
        assertFalse(pfx.exists());
        pfx.getParentFile().mkdirs(); // as CertCenter makes it with the provider
        TradeAccount account = account("A123456789", CertAuthority.TWCA);
        account.getCAAccData().mBirthday = "19850307"; // holders.txt
        ICertProvider twca = provider(CertAuthority.TWCA);
        twca.setTradeAccount(account);
        assertEquals(ICertOperationResult.CertResultCode.NOERROR, twca.caApply(account, null).resultCode());
        waitFor(() -> pfx.isFile() || !errors.isEmpty());

        assertTrue(String.valueOf(errors), errors.isEmpty());
    }

    /**
     * FSCA's apply: the status query allows it, the app makes the key and CSR and sends
     * CGMS_applyCert; the certificate the stand-in issues is kept as the holder's PFX.
     */
    @Test
    public void fscaApplyKeepsTheIssuedCertificate() throws Exception {
        File pfx = new File(CertCenter.getInstance().getCAFolder(TSID), "A123456789.info");
        assertFalse(pfx.exists());
        pfx.getParentFile().mkdirs(); // as CertCenter makes it with the provider
        ICertOperationResult sent = provider(CertAuthority.FSCA).caApply(account("A123456789", CertAuthority.FSCA), null);
        waitFor(() -> !done.isEmpty() || !errors.isEmpty());

        assertEquals(ICertOperationResult.CertResultCode.NOERROR, sent.resultCode());
        assertTrue(String.valueOf(errors), errors.isEmpty());
        assertEquals(CertFlowContext.FlowCode.APPLY, done.get(0).code);
        assertTrue(pfx.isFile());
    }

    /**
     * FSCA's server status (camgm, CGMS_queryCert with PID): a valid certificate of an activated
     * holder is in order; a revoked one must be applied for again.
     */
    @Test
    public void fscaServerStatusOfValidThenRevokedCertificate() throws Exception {
        // 365 days lies beyond the 30-day window, so the certificate is in order with NOERROR.
        issue("A123456789", 365L);
        ICertOperationResult valid = serverStatus(CertAuthority.FSCA, "A123456789");
        assertEquals(ICertOperationResult.CertResultCode.NOERROR, valid.resultCode());

        // The stub marks revocation by serial number; the next query gives ERR_CANCELED and offers
        // APPLY again.
        stub.revoked.add(stub.holders.get("A123456789").cert.getSerialNumber());
        ICertOperationResult revoked = serverStatus(CertAuthority.FSCA, "A123456789");
        assertEquals(ICertOperationResult.CertResultCode.ERR_CANCELED, revoked.resultCode());
        assertEquals(CertFlowContext.FlowCode.APPLY, ((ICertOperationResult.CertStatusData) revoked.resultData()).mFlowCode);
    }

    /**
     * SINO's TWCA provider sends its step name (TwcaCertFlow's GetFnStatus) and form unsealed
     * through camgmtw; a valid certificate is in order.
     */
    @Test
    public void sinoServerStatusOfAValidCertificate() throws Exception {
        // Only this test's apiNames is replaced; API_NAMES keeps its entries for other tests.
        apiNames = new HashMap<>();
        apiNames.put(CertFlowContext.FlowCode.CHKCASTATUS, "GetFnStatus");
        CATwcaSINOProvider sino = new CATwcaSINOProvider();
        // The provider is made and initialised directly rather than fetched through
        // CertCenter.getCertProvider.
        sino.init(CertCenter.getInstance(), TSID, twcalib.class);
        issue("A123456789", 365L);
        assertEquals(ICertOperationResult.CertResultCode.NOERROR, serverStatus(sino, "A123456789").resultCode());
    }

    /**
     * KGI's FSCA provider sends "CertType=CGMS_queryCert" and its form unsealed through camgmfs; a
     * holder not yet activated whose certificate ends within 30 days must activate it first.
     */
    @Test
    public void kgiServerStatusAsksToActivate() throws Exception {
        CAFscaKGIProvider kgi = new CAFscaKGIProvider();
        kgi.init(CertCenter.getInstance(), TSID, CaLibrary.class);
        // B223456789 is not yet activated, and with 10 days left the status asks for the ACTIVATE
        // flow.
        issue("B223456789", 10L);
        ICertOperationResult result = serverStatus(kgi, "B223456789");
        assertEquals(ICertOperationResult.CertResultCode.ERR_CAACTIVATE, result.resultCode());
        assertEquals(CertFlowContext.FlowCode.ACTIVATE, ((ICertOperationResult.CertStatusData) result.resultData()).mFlowCode);
    }

    private ICertOperationResult serverStatus(CertAuthority ca, String caId) throws Exception {
        return serverStatus(provider(ca), caId);
    }

    /** The provider's getServerStatus for the holder, through the trade stand-in. */
    private ICertOperationResult serverStatus(ICertProvider provider, String caId) throws Exception {
        // The error callback adds null, so assertNotNull below fails with "status check failed"
        // instead of returning no result.
        List<ICertOperationResult> results = new ArrayList<>();
        ICertServerStatusCallback cb = new ICertServerStatusCallback() {
            @Override
            public void onStatusCheckError() {
                results.add(null);
            }

            @Override
            public void onStatusCheckSuccess(ICertProvider certProvider, ICertOperationResult result) {
                results.add(result);
            }
        };
        // Passes CertCenter's callback, which is the proxy installed in setUp, so URL building and
        // API names come from there.
        provider.getServerStatus(account(caId, provider.getCAType()), TSID, CertCenter.getInstance().getOperationCallback(), cb);
        waitFor(() -> !results.isEmpty());
        assertNotNull("status check failed", results.get(0));
        return results.get(0);
    }

    /** The CA stand-in's certificate for the holder (CN id-00), ending in the days given. */
    private void issue(String id, long days) throws Exception {
        // id must be one of the stub's holders; holders.get returns null otherwise and
        // h.commonName() throws.
        CaGatewayStub.Holder h = stub.holders.get(id);
        // Issued under the stub's CA subject for a fresh RSA public key; the private key is not
        // kept because the status queries only look at the certificate.
        h.cert = stub.issue(new X500Name("CN=" + h.commonName()), stub.caCert.getSubject(),
                java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic(), days);
    }

    private static ICertProvider provider(CertAuthority ca) {
        // CertCenter's provider for this TSID and authority, as the tests use in the app.
        return CertCenter.getInstance().getCertProvider(TSID, ca);
    }

    private static TradeAccount account(String caId, CertAuthority type) {
        TradeAccount.CAAccountData ca = new TradeAccount.CAAccountData();
        ca.mCATypeID = type;
        ca.mCAID = caId;
        ca.mCAKey = "";
        // The proxy answers only getTSID, getCAAccData and getPID, the last with the CA id; any
        // other method gets null.
        return (TradeAccount) Proxy.newProxyInstance(TradeAccount.class.getClassLoader(), new Class<?>[] {TradeAccount.class},
                (proxy, m, args) -> "getTSID".equals(m.getName()) ? TSID : "getCAAccData".equals(m.getName()) ? ca
                        : "getPID".equals(m.getName()) ? caId : null);
    }

    /**
     * The app's trade service of TSID: TradeSvc, logged in to the trade stand-in, which relays the
     * CA providers' commands to the CA stand-in.
     */
    private void relayTradeService() throws Exception {
        SpotSocketChannel.resetChannelGroup();   // as the app's start (BaseApp) does
        // The trade stub is built from the trade book and the app key pair, with caGateway(stub)
        // so it relays CA commands to the CA stub.
        trade = new TradeStub(TradeBook.load(), TradeStub.readKeyPair(TradeStub.appKeyFile())).caGateway(stub).start(0, 0);
        TradeServiceHost.initDataService();
        SpotSvcSiteManager sites = new SpotSvcSiteManager();
        SpotSvcSiteManager.SpotSvcSite site = new SpotSvcSiteManager.SpotSvcSite();
        site.mTSID = TSID;
        BrokerEntry entry = new BrokerEntry("g1", "stand-in");
        entry.addEndPoint(new TcpEndPoint(TradeStub.HOST + ":" + trade.tcpPort()));
        site.mListSvcLocation.add(entry);
        sites.mSpotSvcSiteMap.put(TSID, site);
        TradeServiceHost.addSpotListener(sites);
        ServiceProvider provider = TradeServiceHost.getDataAgent();
        assertNotNull(provider.getSpotDataService(TSID));
        // The login below needs the spot connection in Connected_Continued_OK first.
        waitFor(() -> TradeServiceHost.getConnectionStatus(TSID) == SpotConnectionManager.SpotStatus.Connected_Continued_OK);
        // The agent's host returns the same service provider and ignores removal; the status
        // callback attached next does nothing.
        AuthServiceAgent agent = new AuthServiceAgent(new AuthServiceAgent.AuthHost() {
            @Override public ServiceProvider getServiceProvider() { return provider; }
            @Override public void removeAgent(AuthServiceAgent a) { }
        }, TSID, 0);
        agent.attachStatusCallback((sender, result) -> { }, false);
        TradeLogin login = new TradeLogin(TSID);
        login.mLoginType = LoginType.PID;
        login.mUserID = "A123456789";
        login.mMima = "1234";
        BaseRequest[] loggedIn = new BaseRequest[1];
        // The command callback stores the finished request; login.mSucceed must be true once it
        // arrives.
        agent.sendCommand(login, (sender, request) -> loggedIn[0] = request, false);
        waitFor(() -> loggedIn[0] != null);
        assertTrue(login.mSucceed);
        // The login's account is the only one getAccounts gives TradeSvc, for any tsid.
        ArrayList<UserAccountData> accounts = new ArrayList<>();
        accounts.add(login.mUIDAccount);
        tradeSvc = new TradeSvc(TSID, "stand-in", new TradeServiceManager() {
            @Override public ServiceProvider getDataAgent() { return provider; }
            @Override public ArrayList<UserAccountData> getAccounts(String tsid) { return accounts; }
        });
        // RelayManager reads the service from this static field, because its instance is made
        // without running any constructor or field initialiser.
        relaySvc = tradeSvc;
        // Made without its constructor, which registers with the logged-in user's AccountService.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        // allocateInstance makes the RelayManager object without calling its constructor.
        TradeManagerService manager = (TradeManagerService) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, RelayManager.class);
        // The factory returns the one RelayManager for every target, so the providers' commands
        // reach relaySvc.
        DataAgentFactory factory = new DataAgentFactory() {
            @Override
            protected TradeManagerService getOrCreateTradeManager(Object target) {
                return manager;
            }
        };
        // DataAgentManager keeps factories in its private mDataAgentMap; this entry replaces any
        // under the same name until tearDown removes it.
        agents().put(DataAgentFactory.class.getName(), factory);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> agents() throws Exception {
        // Reflection opens the private map, and the cast assumes string keys.
        Field agents = DataAgentManager.class.getDeclaredField("mDataAgentMap");
        agents.setAccessible(true);
        return (Map<String, Object>) agents.get(DataAgentManager.getInstance());
    }

    /** The CA server of the broker's CASetting (CertOperationCallback.getCAServer). */
    private static String caServer(CertAuthority ca) {
        // Finds this TSID's broker in the trade cache and returns the server of the CASetting
        // entry for the CA type, the stub's base URL set in setUp.
        return ServerConfigManager.getCaServer(TradeDataManager.getInstance().getTradeCache().brokers.findBroker(TSID))
                .findCaType(ca).server;
    }

    static DataProvider relaySvc;

    /** The trade manager whose service for TSID is the app's TradeSvc. */
    static class RelayManager extends TradeManagerService {
        RelayManager() {
            super(null);
        }

        @Override
        public DataProvider getTradeSvc(String tsid) {
            // Only this TSID has a trade service; every other id gets null.
            return TSID.equals(tsid) ? relaySvc : null;
        }
    }

    /** The app's clock for the request's timestamp. */
    static class Clock extends SystemStatus {
        Clock() {
            // Installing itself as SystemStatus's shared instance makes the app read its answers
            // from this object.
            gInstance = this;
        }

        static void clear() {
            gInstance = null;
        }

        /**
         * The remaining overrides answer fixed values: status code and level 0, no session, no
         * flags set, every packet valid, always connected, and the current time as the last
         * update.
         */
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
