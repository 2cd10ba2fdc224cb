package stub.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.CondsResponse;
import com.garnebex.djcore.data.alert.CondsUpload;
import com.garnebex.djcore.data.alert.SimpleResponse;
import com.garnebex.djcore.data.alert.SubscribeStore;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcore.util.userlogger.crypto.AesEncryptor;
import com.garnebex.djcore.util.userlogger.crypto.RsaEncryptor;
import com.garnebex.djcore.util.userlogger.datamodel.LogResult;
import com.garnebex.djcore.util.userlogger.datamodel.PublicKeyResult;
import com.garnebex.djcore.util.userlogger.request.LogRequester;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJRecentSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSearch;
import com.garnebex.djdatasvc.WebService.DataModel.DJBundle;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.DataModel.JDAuth;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.djdatasvc.WebService.service.file.FileService;
import com.garnebex.djdatasvc.WebService.service.generic.GenericService;
import com.garnebex.djdatasvc.WebService.userMsg.UserMsgService;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.BaseRequest;
import com.garnebex.webservice.RequestConfigurer;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.api.ServiceOption;
import com.garnebex.webservice.api.WebServiceRequest;

/**
 * The web stand-in through the app's own client code: the name server is the one the app's
 * setting names (ServerRegistry.configure, as BaseApp does with config/server_config.json), the
 * web server the one the name server's reply gives ServerManager, and the calls are the app's
 * GenericService, FileService and QuoteServiceApi on the app's WebServiceManager (Retrofit,
 * OkHttp), their replies read with the app's models. The login goes as LoginService.login
 * sends it (that class is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class WebStubAppClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	WebStub stub;
	/** The default headers of every call, as WebServiceHelper.setJDKey fills them. */
	final Map<String, String> headers = new HashMap<>();

	/** One reply (or error) of an app call. */
	static class Got implements RequestCallback<String> {
		final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<>();

		@Override
		public void onSuccess(Response<String> r) {
			q.add(r);
		}

		@Override
		public void onError(ServiceException e) {
			q.add(e);
		}

		@SuppressWarnings("unchecked")
		Response<String> reply() throws Exception {
			Object o = q.poll(10, TimeUnit.SECONDS);
			if (o instanceof ServiceException) throw (ServiceException) o;
			assertNotNull("no reply", o);
			return (Response<String>) o;
		}

		ServiceException error() throws Exception {
			Object o = q.poll(10, TimeUnit.SECONDS);
			assertTrue("expected an error, got " + o, o instanceof ServiceException);
			return (ServiceException) o;
		}
	}

	@Before
	public void start() throws Exception {
		// The app's shipped files, as src/main/assets/appfiles holds them: a filemap.xml entry
		// and a plain file.
		File assets = tmp.newFolder("assets");
		File appfiles = new File(assets, "appfiles");
		new File(appfiles, "cfg").mkdirs();
		Files.write(new File(appfiles, "filemap.xml").toPath(),
				"<FileList><File ID=\"theme.json\" Path=\"cfg/theme.json\"/></FileList>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(appfiles, "cfg/theme.json").toPath(), "{\"theme\":\"dark\"}".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(appfiles, "SPREAD").toPath(), "spread".getBytes(StandardCharsets.UTF_8));
		stub = new WebStub(new WebData(new File(WebData.DATA_DIR), assets)).start(0, 4530, 4531, 4600, 4601);

		WebServiceManager.init(new ServiceOption() {
			@Override
			public Integer getTimeout() {
				return 10000;
			}

			@Override
			public Map<String, String> getDefaultHeaders() {
				return headers;
			}

			@Override
			public Map<String, String> getDefaultQueryParams() {
				return null;
			}
		});
		ServerRegistry.configure(null, null, new String[]{stub.url()}, null);

		// The name server query (StartupController.loadServicePoint), whose reply names the web server.
		Got got = new Got();
		new GenericService(config(ServerRegistry.getCurrentServer())).getService("DAQ", got);
		ElemServicePoint point = DjHelper.readXml(ElemServicePoint.class, got.reply().getStream());
		ServerManager.buildWebServers(point.Services.itmes);
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** A reply header, its name in any case (as WebServiceHelper.getValueIgnoreCase reads it). */
	static String header(Map<String, String> headers, String name) {
		for (Map.Entry<String, String> e : headers.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	static RequestConfigurer config(String url) {
		return new RequestConfigurer.Builder().setBaseUrl(url).build();
	}

	RequestConfigurer web() {
		return config(ServerManager.getCurrentWebServer().mWebServer);
	}

	/** LoginService.login's request. */
	DJLoginResultMSvc login(String account, String password) throws Exception {
		Got got = new Got();
		new BaseRequest<String>().configure(web()).setMethod(WebServiceRequest.HttpMethod2.GET)
				.setPath("/login.aspx?enc=1").addQueryParam("a", account).addQueryParam("b", password)
				.addQueryParam("c", "DAQ").addQueryParam("d", "1.0").addQueryParam("e", "15")
				.addQueryParam("uuid", "device-1").setRequestCallback(got).execute();
		return DjHelper.readXml(DJLoginResultMSvc.class, got.reply().getStream());
	}

	/** Logs in and keeps the JDKey as the JD-COOKIE header, as DJMemberInfo.setActiveJDAuth does. */
	void loginAs(String account, String password) throws Exception {
		DJLoginResultMSvc r = login(account, password);
		ServerManager.applyLoginResult(r);
		ServerManager.applyLoginItems(r.pList);
		headers.put("JD-COOKIE", JDAuth.from(r.jdAuth).getJDKey());
	}

	@Test
	public void servicePointsLeadToTheStandIns() throws Exception {
		assertEquals(stub.url(), ServerManager.getCurrentWebServer().mWebServer);
		assertEquals(stub.url(), ServerManager.getCurrentXtmWebServer().mWebServer);
		// The market data of the login reply: the quote stand-in's ports, the alert host here.
		loginAs("demo", "demo1234");
		ServerManager.MarketServer m = ServerManager.getCurrentMarketServer();
		assertEquals("127.0.0.1", m.mRTServer);
		assertEquals(4530, m.mRTPort);
		assertEquals(4531, m.mWSPort);
		assertEquals(stub.url(), m.mSymbolAlertServer);
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		DJLoginResultMSvc ok = login("demo", "demo1234");
		assertNull(ok.error);
		JDAuth auth = JDAuth.from(ok.jdAuth);
		assertEquals("demo", auth.getUserFullID());
		assertEquals("XQM", auth.getDataSet());
		assertTrue(auth.hasAutoTradeAuth());
		assertTrue(auth.isExchValid(Exchange.TF));
		assertFalse(auth.isExchValid(Exchange.US));
		ServerManager.applyLoginItems(ok.pList);
		assertEquals(32, ServerManager.mSessionSvc.length());
		assertTrue(ServerManager.mDateAutologout > System.currentTimeMillis());

		DJLoginResultMSvc refused = login("demo", "wrong");
		assertEquals("1001", refused.error.Code);
		assertEquals("帳號或密碼錯誤", refused.error.Msg);
		assertNull(refused.jdAuth);
	}

	@Test
	public void bundleListThenFile() throws Exception {
		FileService files = new FileService(web());
		Got got = new Got();
		files.getFileWithLastModified("", "DAQ", "SystemDataX", got);
		Response<String> r = got.reply();
		DJBundle bundle = DjHelper.readXml(DJBundle.class, r.getStream());
		assertEquals("SystemDataX", bundle.mBundleID);
		assertEquals(Arrays.asList("SPREAD", "theme.json"), Arrays.asList(bundle.mFiles.get(0).ID, bundle.mFiles.get(1).ID));
		// The list is unchanged: the caller's mark gets 304, which the app's client hands to onError.
		String mark = header(r.getHeaders(), "X-XQMSVC-LASTMODIFIED");
		got = new Got();
		files.getFileWithLastModified(mark, "DAQ", "SystemDataX", got);
		assertEquals(304, got.error().getStatusCode());

		got = new Got();
		files.getFileWithLastModified("", "DAQ", "theme.json", got);
		r = got.reply();
		assertEquals("{\"theme\":\"dark\"}", r.getData());
		assertEquals(bundle.mFiles.get(1).getLastModified(), header(r.getHeaders(), "X-XQMSVC-LASTMODIFIED"));

		got = new Got();
		files.getFile("DAQ", "nothing.json", got);
		assertEquals(404, got.error().getStatusCode());
	}

	@Test
	public void userDataWrittenThenRead() throws Exception {
		QuoteServiceApi api = new QuoteServiceApi(web());
		Got got = new Got();
		api.getBrowseHistory("DAQ", "user", "", got);
		assertEquals(401, got.error().getStatusCode());

		loginAs("demo", "demo1234");
		got = new Got();
		api.setBrowseHistory("DAQ", "user", ServerManager.mSessionSvc, "{\"list\":[{\"time\":\"\",\"symbol\":\"2330.TW\"}]}", got);
		assertEquals("1", header(got.reply().getHeaders(), "X-Xqmsvc-Userdata-Rev"));
		got = new Got();
		api.getBrowseHistory("DAQ", "user", ServerManager.mSessionSvc, got);
		Response<String> r = got.reply();
		assertEquals("1", header(r.getHeaders(), "X-Xqmsvc-Userdata-Rev"));
		assertEquals(Arrays.asList("2330.TW"), DJRecentSymbolList.loadFromStream(r.getStream()).getSymbolIDs());

		// Another account does not see it.
		loginAs("trader", "trade5678");
		got = new Got();
		api.getBrowseHistory("DAQ", "user", ServerManager.mSessionSvc, got);
		assertEquals("0", header(got.reply().getHeaders(), "X-Xqmsvc-Userdata-Rev"));
	}

	@Test
	public void symbolSearchFollowsTokenAndExchanges() throws Exception {
		QuoteServiceApi api = new QuoteServiceApi(web());
		Got got = new Got();
		// SymbolDataManager.requestSymbolSearch: a token, b filter, type data set, c allowed exchanges.
		api.getFeatureQuotes("台", "0", "XQM", "TW", "0", "1", new String[0], got);
		DJSymbolSearch found = DjHelper.readXml(DJSymbolSearch.class, got.reply().getStream());
		assertEquals(2, found.mItems.size());
		assertEquals(Arrays.asList("2330.TW", "0050.TW"), Arrays.asList(found.mItems.get(0).ID, found.mItems.get(1).ID));
	}

	@Test
	public void alertSubscriptionsKeptPerAccount() throws Exception {
		loginAs("demo", "demo1234");
		// AlertService's calls, on the alert host of the login reply.
		UserMsgService alerts = new UserMsgService(config(ServerManager.getCurrentMarketServer().mSymbolAlertServer));
		Cond cond = new Cond();
		cond.CondID = "1001";
		cond.SymID = "2330.TW";
		cond.setActType(ActionType.ADD);
		CondsUpload upload = new CondsUpload();
		upload.APPID = "DAQ";
		upload.UID = "";
		upload.setConds(Arrays.asList(cond));
		Got got = new Got();
		alerts.setUserConditionData(GsonUtil.toJson(upload), "user", got);
		CondsResponse added = GsonUtil.fromJson(got.reply().getData(), CondsResponse.class);
		assertEquals(0, added.Status);
		String subId = added.Conds.get(0).SubID;

		got = new Got();
		alerts.enableUserSubscribe("DAQ", "user", subId, "0", got);
		assertEquals(0, GsonUtil.fromJson(got.reply().getData(), SimpleResponse.class).Status);
		got = new Got();
		alerts.getUserSubscribe("DAQ", "user", got);
		SubscribeStore store = GsonUtil.fromJson(got.reply().getData(), SubscribeStore.class);
		store.postProcess();
		assertEquals(1, store.UsedConds);
		assertEquals(ActionType.DISABLE, store.getActType(subId));

		// A condition the server does not offer is refused; another account has none of these.
		cond.CondID = "9999";
		got = new Got();
		alerts.setUserConditionData(GsonUtil.toJson(upload), "user", got);
		assertTrue(GsonUtil.fromJson(got.reply().getData(), CondsResponse.class).Status != 0);
		loginAs("trader", "trade5678");
		got = new Got();
		alerts.getUserSubscribe("DAQ", "user", got);
		assertEquals(0, GsonUtil.fromJson(got.reply().getData(), SubscribeStore.class).UsedConds);
	}

	@Test
	public void userLogUploadedWithTheServersKey() throws Exception {
		// XqmUserLogger's steps: fetch the public key, wrap a fresh AES key with it, upload.
		LogRequester log = new LogRequester(web());
		Got got = new Got();
		log.getPublicKey("0", got);
		PublicKeyResult key = DjHelper.readXml(PublicKeyResult.class, got.reply().getStream());
		String publicKey = key.PublicKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").trim();
		byte[] aesKey = new byte[16];
		new java.security.SecureRandom().nextBytes(aesKey);
		StringBuilder hex = new StringBuilder();
		for (byte b : RsaEncryptor.encrypt(aesKey, publicKey)) hex.append(String.format("%02X", b));
		got = new Got();
		log.uploadData("act", hex.toString(), "1", "0", "UTF8", AesEncryptor.encrypt(aesKey, "{\"acts\":[1]}"), got);
		assertEquals("0", DjHelper.readXml(LogResult.class, got.reply().getStream()).Code);
		assertEquals(Arrays.asList("{\"acts\":[1]}"), stub.userLogs);

		got = new Got();
		log.uploadData("act", "00", "1", "0", "UTF8", "x", got);
		assertEquals("-1", DjHelper.readXml(LogResult.class, got.reply().getStream()).Code);
	}
}
