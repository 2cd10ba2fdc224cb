/*
 * Runs the app's own web clients, under Robolectric, against a WebStub server, and checks each
 * reply once it is parsed with the app's XML or JSON models. start() builds a small asset tree,
 * starts the stub and registers its URL as the only name server. It then asks that name server for
 * service points, so ServerManager's web servers point at the stub before any test runs. Got turns
 * each asynchronous callback into a blocking read of up to 10 seconds. loginAs stores the login in
 * ServerManager's static session, which later user-data, alert and strategy calls read; logging in
 * as another account replaces it.
 */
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
import com.garnebex.djcore.data.field.FieldQuery;
import com.garnebex.djcore.data.field.OrderField;
import com.garnebex.djcore.data.field.SortOrder;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.field.result.RowResult;
import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyResultData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyResultInData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBEvent2;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBRelation;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDBWarrant;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJFutureMakeData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJFutureSplitData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsDetail;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsHeadline;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJNewsSearch;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSort;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeFutureInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJTradeOptionInfoData;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.DJSymbolCheckData;
import com.garnebex.djdatasvc.SymbolService.search.SymbolQueryBuilder;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolHistory;
import com.garnebex.djdatasvc.SymbolService.Component.TechIndicatorData;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djmodesymbol.supportpressure.table.PressureResult;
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
import com.garnebex.djdatasvc.SymbolService.DataModel.DJPortfolioList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJRecentSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolSearch;
import com.garnebex.djdatasvc.WebService.DataModel.DJBundle;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.WebService.DataModel.DJMemberInfo;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyInfo;
import com.garnebex.djdatasvc.WebService.DataModel.DJOptionStrategyType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.djdatasvc.WebService.service.file.FileService;
import com.garnebex.djdatasvc.WebService.userMsg.UserMsgService;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

/**
 * The web stand-in through the app's own client code: the name server is the one the app's
 * setting names (ServerRegistry.configure, as BaseApp does with config/server_config.json), the
 * web server the one the name server's reply gives ServerManager, and the calls are
 * WebServiceHelper's models (GenericService, LoginService, FileService, QuoteServiceApi,
 * UserMsgService, LogRequester) on the app's WebServiceManager (Retrofit, OkHttp) with its
 * service option, their replies read with the app's models; a login is taken up by DJMemberInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class WebStubAppClientTest {

	/**
	 * A new folder for each test, removed after it, so start() rebuilds the asset tree every time.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started in start() and stopped in stop(), so each test has its own running server.
	 */
	WebStub stub;

	/** One reply (or error) of an app call. */
	static class Got implements RequestCallback<String> {
		/**
		 * Holds either a Response or a ServiceException, whichever callback fired. It is
		 * unbounded, so the client's callback thread never blocks on add. Tests make a new Got
		 * before each call, so a reply left over from an earlier call is never read as the current
		 * one.
		 */
		final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<>();

		@Override
		public void onSuccess(Response<String> r) {
			// Queued as-is; reply() later casts it back to Response<String>.
			q.add(r);
		}

		@Override
		public void onError(ServiceException e) {
			// Errors include non-2xx statuses such as 304, 401 and 404, as the tests read them
			// through error().getStatusCode().
			q.add(e);
		}

		/**
		 * Blocks for up to 10 seconds. A queued ServiceException is rethrown, so the test fails
		 * with the service's own error. A timeout yields null, which is not a ServiceException and
		 * so reaches the "no reply" assertion instead of the cast.
		 */
		@SuppressWarnings("unchecked")
		Response<String> reply() throws Exception {
			Object o = q.poll(10, TimeUnit.SECONDS);
			if (o instanceof ServiceException) throw (ServiceException) o;
			assertNotNull("no reply", o);
			return (Response<String>) o;
		}

		/**
		 * The counterpart of reply() for calls that must fail. A successful Response, or null on a
		 * timeout, fails the assertion, and the message shows what arrived.
		 */
		ServiceException error() throws Exception {
			Object o = q.poll(10, TimeUnit.SECONDS);
			assertTrue("expected an error, got " + o, o instanceof ServiceException);
			return (ServiceException) o;
		}
	}

	/**
	 * The order matters. The client is set up and the name server registered before the
	 * service-point query, and buildWebServers must run before any test reads ServerManager's
	 * current servers.
	 */
	@Before
	public void start() throws Exception {
		// The app's shipped files, as src/main/assets/appfiles holds them: a filemap.xml entry
		// and a plain file.
		File assets = tmp.newFolder("assets");
		// filemap.xml maps the ID theme.json to cfg/theme.json, while SPREAD is a plain file with
		// no map entry. The bundle test expects both of them listed, SPREAD first.
		File appfiles = new File(assets, "appfiles");
		new File(appfiles, "cfg").mkdirs();
		Files.write(new File(appfiles, "filemap.xml").toPath(),
				"<FileList><File ID=\"theme.json\" Path=\"cfg/theme.json\"/></FileList>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(appfiles, "cfg/theme.json").toPath(), "{\"theme\":\"dark\"}".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(appfiles, "SPREAD").toPath(), "spread".getBytes(StandardCharsets.UTF_8));
		// The stub reads its data from WebData.DATA_DIR and its shipped files from this asset
		// folder. Ports 4530 and 4531 come back in the login reply as the real-time and WS ports,
		// which servicePointsLeadToTheStandIns checks.
		stub = new WebStub(new WebData(new File(WebData.DATA_DIR), assets)).start(0, 4530, 4531, 4600, 4601);

		// Initialised before any WebServiceHelper model is used, since every call below goes
		// through WebServiceManager.
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.setJDKey("");
		WebServiceHelper.setAppVer("1.0"); // as BaseApp does: every call then carries AppVer
		// Called in every test's setup, after the key and version are set and before the server
		// list is configured below.
		WebServiceHelper.resetModels();
		// Only the name-server slot gets a URL, the stub's own. The other slots stay null, so the
		// web servers can come only from the service-point reply.
		ServerRegistry.configure(null, null, new String[]{stub.url()}, null);

		// The name server query (StartupController.loadServicePoint), whose reply names the web server.
		Got got = new Got();
		// Blocks on the reply, and a failure here fails every test in setup.
		WebServiceHelper.getNameServerModel().getService("DAQ", got);
		ElemServicePoint point = DjHelper.readXml(ElemServicePoint.class, got.reply().getStream());
		// Fills ServerManager's web-server list from the reply's entries.
		// servicePointsLeadToTheStandIns then sees the stub's URL as both the current web server
		// and the current Xtm web server.
		ServerManager.buildWebServers(point.Services.itmes);
	}

	@After
	public void stop() {
		// Shuts the server down so the next test's start() can bind the same fixed ports again.
		stub.stop();
	}

	/** A reply header, its name in any case (as WebServiceHelper.getValueIgnoreCase reads it). */
	static String header(Map<String, String> headers, String name) {
		// A linear scan where the first case-insensitive match wins, and null comes back when no
		// header matches. The tests spell names differently, for example "X-Xqmsvc-Userdata-Rev"
		// and "X-XQMSVC-LASTMODIFIED".
		for (Map.Entry<String, String> e : headers.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
		return null;
	}

	/**
	 * Returns the parsed reply whether the login worked or not. A refused password is not a
	 * ServiceException: it comes back as a result whose error field is set, as
	 * loginChecksThePassword shows.
	 */
	static DJLoginResultMSvc login(String account, String password) throws Exception {
		Got got = new Got();
		WebServiceHelper.getSvcModel(false).login(account, password, "DAQ", "1.0", "15", "device-1", got);
		return DjHelper.readXml(DJLoginResultMSvc.class, got.reply().getStream());
	}

	/** A login taken up as the app does: its market servers, then the member's session and JDKey. */
	static DJMemberInfo loginAs(String account, String password) throws Exception {
		// applyLoginResult runs before DJMemberInfo is built, so the market servers of this login
		// are current when the member's session and JDKey are taken up.
		DJLoginResultMSvc r = login(account, password);
		ServerManager.applyLoginResult(r);
		return new DJMemberInfo(r);
	}

	@Test
	public void servicePointsLeadToTheStandIns() throws Exception {
		// Both current servers come from the service-point reply read in start(), before any
		// login.
		assertEquals(stub.url(), ServerManager.getCurrentWebServer().mWebServer);
		assertEquals(stub.url(), ServerManager.getCurrentXtmWebServer().mWebServer);
		// The market data of the login reply: the quote stand-in's ports, the alert host here.
		loginAs("demo", "demo1234");
		// Read only after loginAs, because the market server comes from the login reply rather
		// than the service points.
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
		DJMemberInfo member = new DJMemberInfo(ok);
		assertEquals("demo", member.getUserFullID());
		assertEquals("XQM", member.getDataSet());
		assertTrue(member.hasAutoTradeAuth());
		assertTrue(member.isValidExch(Exchange.TF));
		assertFalse(member.isValidExch(Exchange.US));
		// The session kept from this login is 32 characters long, and its auto-logout time lies in
		// the future.
		assertEquals(32, ServerManager.mSessionSvc.length());
		assertTrue(ServerManager.mDateAutologout > System.currentTimeMillis());

		// The wrong password returns error code 1001 and no jdAuth, so a DJMemberInfo built from
		// it would have no authorisation.
		DJLoginResultMSvc refused = login("demo", "wrong");
		assertEquals("1001", refused.error.Code);
		assertEquals("帳號或密碼錯誤", refused.error.Msg);
		assertNull(refused.jdAuth);
	}

	@Test
	public void bundleListThenFile() throws Exception {
		// One FileService serves both the bundle list and single files, keyed by the last
		// argument: a bundle ID or a file ID.
		FileService files = WebServiceHelper.getGetFileModel(false);
		Got got = new Got();
		// An empty mark asks for the full list unconditionally.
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
		// The single file's last-modified header must equal the one the bundle listed for
		// theme.json, index 1 of the list, so a client can compare the two to decide whether to
		// download again.
		assertEquals(bundle.mFiles.get(1).getLastModified(), header(r.getHeaders(), "X-XQMSVC-LASTMODIFIED"));

		got = new Got();
		// getFile takes no mark, and an ID missing from both the map and the asset folder gives
		// 404.
		files.getFile("DAQ", "nothing.json", got);
		assertEquals(404, got.error().getStatusCode());
	}

	@Test
	public void userDataWrittenThenRead() throws Exception {
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		Got got = new Got();
		// Before any login there is no session, so reading user data is refused with 401.
		api.getBrowseHistory("DAQ", "user", "", got);
		assertEquals(401, got.error().getStatusCode());

		// HistorySymbolManager's calls: the member's id and the session of the login reply.
		DJMemberInfo demo = loginAs("demo", "demo1234");
		got = new Got();
		// The first write of this account's browse history sets its revision to 1, and the reply
		// carries that in a header.
		api.setBrowseHistory(demo.getEncryptUserFullID(), "", ServerManager.mSessionSvc, "{\"list\":[{\"time\":\"\",\"symbol\":\"2330.TW\"}]}", got);
		assertEquals("1", header(got.reply().getHeaders(), "X-Xqmsvc-Userdata-Rev"));
		got = new Got();
		// The same user ID and session read back what was written, with the same revision.
		api.getBrowseHistory(demo.getEncryptUserFullID(), "", ServerManager.mSessionSvc, got);
		Response<String> r = got.reply();
		assertEquals("1", header(r.getHeaders(), "X-Xqmsvc-Userdata-Rev"));
		assertEquals(Arrays.asList("2330.TW"), DJRecentSymbolList.loadFromStream(r.getStream()).getSymbolIDs());

		// Another account does not see it.
		DJMemberInfo trader = loginAs("trader", "trade5678");
		// loginAs replaced ServerManager.mSessionSvc with the trader's session. Revision 0 then
		// means nothing is stored for that account, so stored data is kept per account.
		got = new Got();
		api.getBrowseHistory(trader.getEncryptUserFullID(), "", ServerManager.mSessionSvc, got);
		assertEquals("0", header(got.reply().getHeaders(), "X-Xqmsvc-Userdata-Rev"));
	}

	/** A partial update of the symbol list, as PortfolioService.parsePartialUpdateDataFromSymbolGroup writes it. */
	static String listUpdate(String id, String name, String value, boolean delete) throws Exception {
		// Builds DJSymbolListData, which holds one DJSymbolList, which holds one DJPortfolioList.
		// Null name or value fields stay null in the XML, and the server treats them as unchanged.
		// setDelete marks the list for removal instead.
		DJPortfolioList l = new DJPortfolioList();
		l.ID = id;
		l.Name = name;
		l.Value = value;
		if (delete) l.setDelete();
		DJSymbolList sl = new DJSymbolList();
		sl.portfolioLists = new java.util.ArrayList<>(Arrays.asList(l));
		DJSymbolListData data = new DJSymbolListData();
		data.symbolLists = new java.util.ArrayList<>(Arrays.asList(sl));
		return DjHelper.toXml(data);
	}

	@Test
	public void symbolListSyncedByList() throws Exception {
		// PortfolioService's calls: partial updates (answered with the lists and their symbols), then a list's symbols.
		String user = loginAs("demo", "demo1234").getEncryptUserFullID();
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		Got got = new Got();
		// Three writes follow, each answered with the lists. List 1 is created with two symbols,
		// then list 2 with one symbol, then list 1 is renamed with a null value.
		api.replaceSymbolList("100", "DAQ", user, ServerManager.mSessionSvc, listUpdate("1", "自選1", "2330.TW,2317.TW", false), got);
		got.reply();
		got = new Got();
		api.replaceSymbolList("100", "DAQ", user, ServerManager.mSessionSvc, listUpdate("2", "自選2", "0050.TW", false), got);
		got.reply();
		got = new Got();
		api.replaceSymbolList("100", "DAQ", user, ServerManager.mSessionSvc, listUpdate("1", "長期", null, false), got);
		// The reply traces the three writes. The overall Rev is 3, one per write. List 1's Version
		// is 2, as it was written twice. Its Value still holds both symbols, because the rename
		// sent null.
		DJSymbolList headers = DjHelper.readXml(DJSymbolListData.class, got.reply().getStream()).symbolLists.get(0);
		assertEquals("3", headers.Rev);
		assertEquals(Arrays.asList("長期", "2", "2330.TW,2317.TW"), Arrays.asList(headers.portfolioLists.get(0).Name, headers.portfolioLists.get(0).Version, headers.portfolioLists.get(0).Value));

		got = new Got();
		// Asks for the symbols of group 1 at version 2 only, so the reply holds just that one
		// list.
		api.getSymbolList("DAQ", user, ServerManager.mSessionSvc, "GroupID=1;Version=2;List=Y", got);
		DJSymbolList one = DjHelper.readXml(DJSymbolListData.class, got.reply().getStream()).symbolLists.get(0);
		assertEquals(1, one.portfolioLists.size());
		assertEquals("2330.TW,2317.TW", one.portfolioLists.get(0).Value);

		got = new Got();
		// Deleting list 1 leaves only list 2 in the reply.
		api.replaceSymbolList("100", "DAQ", user, ServerManager.mSessionSvc, listUpdate("1", null, null, true), got);
		DJSymbolList left = DjHelper.readXml(DJSymbolListData.class, got.reply().getStream()).symbolLists.get(0);
		assertEquals(Arrays.asList("2"), Arrays.asList(left.portfolioLists.get(0).ID));
		assertEquals(1, left.portfolioLists.size());
	}

	@Test
	public void symbolSearchFollowsTokenAndExchanges() throws Exception {
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		Got got = new Got();
		// SymbolDataManager.requestSymbolSearch: a token, b filter, type data set, c allowed exchanges.
		api.getFeatureQuotes("台", "0", "XQM", "TW", "0", "1", new String[0], got);
		DJSymbolSearch found = DjHelper.readXml(DJSymbolSearch.class, got.reply().getStream());
		java.util.List<String> ids = new java.util.ArrayList<>();
		// Collects the IDs in reply order, since the assertion compares an ordered list.
		for (int i = 0; i < found.mItems.size(); i++) ids.add(found.mItems.get(i).ID);
		// The TW symbols and warrants named with 台, not the futures (TF).
		assertEquals(Arrays.asList("2330.TW", "0050.TW", "03012P.TW", "03013P.TW", "03014Q.TW"), ids);
	}

	@Test
	public void alertSubscriptionsKeptPerAccount() throws Exception {
		String user = loginAs("demo", "demo1234").getEncryptUserFullID();
		// AlertService's calls, on the alert host of the login reply.
		UserMsgService alerts = WebServiceHelper.getAlertUserDataModel();
		Cond cond = new Cond();
		cond.CondID = "1001";
		cond.SymID = "2330.TW";
		cond.setActType(ActionType.ADD);
		CondsUpload upload = new CondsUpload();
		upload.APPID = "DAQ";
		upload.UID = "";
		upload.setConds(Arrays.asList(cond));
		Got got = new Got();
		alerts.setUserConditionData(GsonUtil.toJson(upload), user, got);
		CondsResponse added = GsonUtil.fromJson(got.reply().getData(), CondsResponse.class);
		assertEquals(0, added.Status);
		String subId = added.Conds.get(0).SubID;

		got = new Got();
		alerts.enableUserSubscribe("DAQ", user, subId, "0", got);
		assertEquals(0, GsonUtil.fromJson(got.reply().getData(), SimpleResponse.class).Status);
		got = new Got();
		alerts.getUserSubscribe("DAQ", user, got);
		SubscribeStore store = GsonUtil.fromJson(got.reply().getData(), SubscribeStore.class);
		store.postProcess();
		assertEquals(1, store.UsedConds);
		assertEquals(ActionType.DISABLE, store.getActType(subId));

		// A condition the server does not offer is refused; another account has none of these.
		cond.CondID = "9999";
		got = new Got();
		alerts.setUserConditionData(GsonUtil.toJson(upload), user, got);
		assertTrue(GsonUtil.fromJson(got.reply().getData(), CondsResponse.class).Status != 0);
		user = loginAs("trader", "trade5678").getEncryptUserFullID();
		got = new Got();
		alerts.getUserSubscribe("DAQ", user, got);
		assertEquals(0, GsonUtil.fromJson(got.reply().getData(), SubscribeStore.class).UsedConds);
	}

	@Test
	public void userLogUploadedWithTheServersKey() throws Exception {
		// XqmUserLogger's steps: fetch the public key, wrap a fresh AES key with it, upload.
		LogRequester log = WebServiceHelper.getUserModel();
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

	/** One getdata reply, read with the app's model. */
	static <T> T read(Class<T> model, Got got) throws Exception {
		return DjHelper.readXml(model, got.reply().getStream());
	}

	@Test
	public void symbolDatabaseRepliesFromTheData() throws Exception {
		// SymbolDataManager.queryWarrant/queryRelation/queryEvent2: op 5, 6, 7.
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		Got got = new Got();
		// op 5: the warrants of 2330.TW come back as one comma-joined V2 value, in the order the
		// data lists them.
		api.getTypedQuotesByKey("2330.TW", "1", "XQM", got);
		assertEquals("03012P.TW,03013P.TW,03014Q.TW", read(DJDBWarrant.class, got).Data.Item.V2);
		got = new Got();
		// op 6: the relation reply groups items. The first group's V1 labels it, and each item
		// pairs a V1 with a related symbol in V2.
		api.getKeyedQuotes("2330.TW", "1", "XQM", got);
		DJDBRelation rel = read(DJDBRelation.class, got);
		assertEquals("上市", rel.Data.ItemGroup.get(0).V1);
		assertEquals(Arrays.asList("半導體", "2454.TW"), Arrays.asList(rel.Data.ItemGroup.get(0).Item.get(0).V1, rel.Data.ItemGroup.get(0).Item.get(0).V2));
		got = new Got();
		// op 7: only one event of 2317.TW falls in the reply, hence the size check.
		api.getKeyedQuotesByType("2317.TW", "1", "XQM", got);
		DJDBEvent2 ev = read(DJDBEvent2.class, got);
		assertEquals(Arrays.asList("20240110", "營收公布"), Arrays.asList(ev.Data.Item.get(0).D, ev.Data.Item.get(0).V1));
		assertEquals(1, ev.Data.Item.size());
	}

	@Test
	public void sortFollowsTheQuoteStandInsPrices() throws Exception {
		// SymbolDataManager.placeOrder: symbols "code.exch" by field 6 (reference price), descending (2).
		Got got = new Got();
		// The request is the symbols, then "|" and a second part, then ";field;order;0". Only the
		// part before "|" is sorted by field 6, descending, giving 2330, 0050, 2317, while 2412.1
		// after the "|" keeps its place.
		WebServiceHelper.getDataModel().getTypeLangTimeData("", "", "", "2317.1,2330.1,0050.1|2412.1;6;2;0", "XQM", "TW", got);
		assertEquals("2330.1,0050.1,2317.1|2412.1", read(DJSymbolSort.class, got).ID);
		// createSymbolSort: the symbols of a group's list (the sidebar's "1,TSE,TSE_24": subgroup and list), ascending.
		got = new Got();
		// An empty symbol part with a group and subgroup sorts that group's list instead, in
		// ascending order here.
		WebServiceHelper.getDataModel().getTypeLangTimeData("TSE", "TSE_24", "", ";6;1;0", "XQM", "TW", got);
		assertEquals("2330.1,2454.1", read(DJSymbolSort.class, got).ID);
	}

	@Test
	public void symbolNewsThenItsText() throws Exception {
		// NewsManager.requestSymbolNews (op 12) in the two days to 20240102, then fetchArticle (op 16) by its token.
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		Got got = new Got();
		// Asks for stock news of 2330.TW from the XN and JN providers, two days up to the given
		// day. The reply is newest first.
		api.getGroupedQuotes("2330.TW", "stock", "XN,JN", "20240102", "2", "XQM", "TW", got);
		DJNewsHeadline heads = read(DJNewsHeadline.class, got);
		assertEquals(Arrays.asList("台積電法說會日期公布", "台股開盤前瞻：電子權值股受關注"),
				Arrays.asList(heads.Data.News.get(0).Headline, heads.Data.News.get(1).Headline));
		// Builds the article token as Provider_Date_SeqNo from the first headline, the form op 16
		// expects.
		String token = heads.Data.News.get(0).Provider + "_" + heads.Data.News.get(0).Date + "_" + heads.Data.News.get(0).SeqNo;
		got = new Got();
		// Fetches the text by that token. The relations in the reply name the company the headline
		// is about.
		api.getTypeLangQuotesAlt(token, "0", "XQM", "TW", got);
		DJNewsDetail detail = read(DJNewsDetail.class, got);
		assertEquals("台積電公布本季法說會將於下月舉行。", detail.News.Detail);
		assertEquals("台積電", detail.News.Relations.get(0).Items.get(0).Name);
		// NewsManager.createNewsSearch (op 11): titles or texts holding the keyword, newest first.
		got = new Got();
		// The keyword search returns matches newest first, so the first hit's title is checked.
		api.getTypeLangTimeSpanData("營收", "10", "XQM", "TW", "20240102", got);
		assertEquals("鴻海公布上月營收", read(DJNewsSearch.class, got).mItems.get(0).Item.get(0).Title);
	}

	@Test
	public void contractsAndSpreadsFromTheContractList() throws Exception {
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		Got got = new Got();
		// The futures contract list, in data order. Its first contract has two items.
		api.getCategoryData("XQM", got);
		DJTradeFutureInfoData fut = read(DJTradeFutureInfoData.class, got);
		assertEquals(Arrays.asList("FITXN", "MXF"), Arrays.asList(fut.mContracts.mContracts.get(0).mID, fut.mContracts.mContracts.get(1).mID));
		assertEquals(2, fut.mContracts.mContracts.get(0).mItems.size());
		got = new Got();
		// Index 2 asks for the option contracts. Each month's items pair strikes with call and put
		// symbols, and the test reads the call of the second strike.
		api.getIndexedData(2, "XQM", got);
		DJTradeOptionInfoData opt = read(DJTradeOptionInfoData.class, got);
		assertEquals("CDO", opt.mEOptionContracts.mContracts.get(0).mID);
		assertEquals("CDO600A4.TF", opt.mEOptionContracts.mContracts.get(0).mMonths.get(0).mItems.get(1).mCall);
		// FutureSymbolRequest.requestMake/requestSplit (op 24).
		got = new Got();
		api.getSubjectPairData("FITX*1.TF", "FITX*2.TF", "XQM", got);
		assertEquals("FITX*1/*2.TF", read(DJFutureMakeData.class, got).mItem.mID);
		got = new Got();
		// op 24, split: the spread ID is taken back apart into its legs, each with its own
		// contract month.
		api.getSubjectData("FITX*1/*2.TF", "XQM", got);
		DJFutureSplitData legs = read(DJFutureSplitData.class, got);
		assertEquals(Arrays.asList("FITX*1.TF", "202402"), Arrays.asList(legs.mItems.get(0).mID, legs.mItems.get(1).mMonth));
	}

	@Test
	public void symbolCheckNewSharesAndSupportPressure() throws Exception {
		QuoteServiceApi api = WebServiceHelper.getDataModel();
		// setTradeFilter (op 28): a code on the markets asked for, none elsewhere.
		Got got = new Got();
		// The code 2330 is checked on markets "1,3". It exists only on market 1, so only that
		// market is returned.
		api.getTypeQuotes("2330", "1,3", "XQM", got);
		DJSymbolCheckData check = read(DJSymbolCheckData.class, got);
		assertEquals(Arrays.asList("1", "2330"), Arrays.asList(check.mExchData.get(0).ID, check.mExchData.get(0).mItem.ID));
		got = new Got();
		// With market 3 alone nothing matches, and mExchData stays null rather than becoming an
		// empty list.
		api.getTypeQuotes("2330", "3", "XQM", got);
		assertNull(read(DJSymbolCheckData.class, got).mExchData);
		// refresh (op 29): the new shares, read as StockSubscriptionInfo reads them.
		got = new Got();
		api.getOp29Data(got);
		// Parsed from the reply string with readXmlString rather than from the stream, as
		// StockSubscriptionInfo reads it.
		QuoteItemResult ipo = DjHelper.readXmlString(QuoteItemResult.class, got.reply().getData());
		assertEquals(3, ipo.dataList.size());
		assertEquals(Arrays.asList("6901.TW", "20240110", "2.15"), Arrays.asList(ipo.dataList.get(0).V1, ipo.dataList.get(0).V8, ipo.dataList.get(0).V23));
		// setOption (op 31): the quote stand-in's day prices around the last price.
		got = new Got();
		// The support and pressure levels come from the quote data's day prices. The first item of
		// the first date is the upper level.
		api.getTypeXqmData("2330.TW", "1", got);
		PressureResult pr = DjHelper.readXmlString(PressureResult.class, got.reply().getData());
		assertEquals("2330.TW", pr.mDataList.get(0).mSymbolID);
		assertEquals(Arrays.asList("壓力", "660.00", "漲停"), Arrays.asList(pr.mDataList.get(0).mDateList.get(0).mItemList.get(0).mType,
				pr.mDataList.get(0).mDateList.get(0).mItemList.get(0).mPrice, pr.mDataList.get(0).mDateList.get(0).mItemList.get(0).mDesc));
	}

	@Test
	public void warrantSearchThroughTheQueryBuilder() throws Exception {
		// WarrantQuoteViewController.WarrantSearchTask: conditions as fields, the rows by callback.
		LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<>();
		// Conditions and sort order are set as fields. Rows arrive through the callback
		// asynchronously, so they go through the queue below.
		new SymbolQueryBuilder().withField(StockField.BaseID, "2330").withField(StockField.Kind, "C")
				.withOrder(OrderField.EP, SortOrder.D)
				.setCallback(new FieldQuery.FieldQueryCallback() {
					@Override
					public void onFieldAdded(FieldQuery query, RowResult result) {
						q.add(result);
					}

					@Override
					public void onQueryChanged(FieldQuery query, String e) {
						// A query-changed message is queued as a String, which fails the RowResult
						// check below with its text shown.
						q.add(e);
					}
				});
		Object got = q.poll(10, TimeUnit.SECONDS);
		assertTrue("got " + got, got instanceof RowResult);
		RowResult rows = (RowResult) got;
		// Both call warrants of 2330 are returned, ordered by EP descending.
		assertEquals(Arrays.asList("03013P.TW", "03012P.TW"), Arrays.asList(rows.mRows.get(0).ID, rows.mRows.get(1).ID));
	}

	@Test
	public void autoStrategiesOfTheAccount() throws Exception {
		// SymbolDataManager.loadAutoStrategies: the outer Result, then its text read again.
		String user = loginAs("demo", "demo1234").getEncryptUserFullID();
		Got got = new Got();
		// Needs the session from loginAs, so the strategies belong to the demo account.
		WebServiceHelper.getDataModel().getAutoStrategyByUser("DAQ", user, got);
		DJAutoStrategyResultData outer = read(DJAutoStrategyResultData.class, got);
		// contentText holds XML as text inside the outer reply, so it is parsed a second time with
		// a Persister using AnnotationStrategy, the annotation-driven converters that
		// DJAutoStrategyResultInData relies on.
		DJAutoStrategyResultInData in = new org.simpleframework.xml.core.Persister(new org.simpleframework.xml.convert.AnnotationStrategy())
				.read(DJAutoStrategyResultInData.class, outer.contentText);
		assertEquals(Arrays.asList("XS1", "2330.TW,2317.TW", "2"), Arrays.asList(in.symbolList.get(0).strategyList.get(0).ID,
				in.symbolList.get(0).strategyList.get(0).Value, in.symbolList.get(0).strategyList.get(0).Flag));
		assertEquals(2, in.symbolList.get(0).strategyList.size());
	}

	@Test
	public void optionStrategyOfTwoLegs() throws Exception {
		// OptionStrategyView.requestOptionStrategyInfo, then SymbolDataManager.dispatchArgs (the legs' strategy).
		Got got = new Got();
		// The strategy catalogue: groups, each with named strategies.
		WebServiceHelper.getSvcModel(false).getOptionStrategyInfo(got);
		assertEquals("買權多頭價差", read(DJOptionStrategyInfo.class, got).mData.mGroupList.get(0).mElemStrategyList.get(0).mName);
		got = new Got();
		// Selling the higher strike and buying the lower strike is recognised as type 11.
		WebServiceHelper.getSvcModel(false).getOptionStrategyType("TXO17600A4.TF", OrderSide.S, "TXO17500A4.TF", OrderSide.B, got);
		assertEquals("11", read(DJOptionStrategyType.class, got).mData.mStrategy.mType);
		got = new Got();
		// The same legs bought on both sides are not recognised as that strategy and come back as
		// -1.
		WebServiceHelper.getSvcModel(false).getOptionStrategyType("TXO17600A4.TF", OrderSide.B, "TXO17500A4.TF", OrderSide.B, got);
		assertEquals("-1", read(DJOptionStrategyType.class, got).mData.mStrategy.mType);
	}

	@Test
	public void historyReadBySymbolHistory() throws Exception {
		// cache2.SymbolDataManager.requestHist (op 13): daily bars, newest first, the quote stand-in's day on top.
		Got got = new Got();
		// Asks for up to 1024 daily bars. loadData returns how many it read, and 128 is all the
		// data holds for 2330.TW.
		WebServiceHelper.getDataModel().getMarketQuotes("2330.TW", 1, FreqType.D.getVersionCode(), "", "", 1024, 0, "XQM", "TW", got);
		SymbolHistory days = new SymbolHistory(FreqType.D, 0);
		assertEquals(128, days.loadData(got.reply().getStream()));
		assertEquals(Arrays.asList(20240102L, 20231229L), Arrays.asList(days.getPoint(0).date, days.getPoint(1).date));
		// Point 1, the bar before the newest, is compared to its close.
		assertEquals(600.0, days.getPoint(1).close, 0.001);
		// Monthly: December's bars make one, its volume their sum.
		got = new Got();
		WebServiceHelper.getDataModel().getMarketQuotes("2330.TW", 1, FreqType.M.getVersionCode(), "", "", 1024, 0, "XQM", "TW", got);
		SymbolHistory months = new SymbolHistory(FreqType.M, 0);
		// The daily bars fold into 7 months, newest first, so point 1 is the month before the
		// latest.
		assertEquals(7, months.loadData(got.reply().getStream()));
		double december = 0;
		// Sums field 6, the volume, of every 2330.TW line in history.txt whose date starts with
		// the checked month's prefix. That sum must equal the monthly bar's volume.
		for (String line : Files.readAllLines(new File(WebData.DATA_DIR, "history.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("2330.TW|202312")) december += Double.parseDouble(line.split("\\|")[6]);
		}
		assertEquals(december, ((HistItem) months.getPoint(1)).volume, 0.001);
	}

	@Test
	public void tradedValueReadByTechIndicatorData() throws Exception {
		// cache2.SymbolDataManager.requestTA (op 14A) for the chart's value line, TA type 59: oldest first, a day's
		// value its volume in shares times its mean price; monthly, the sum of the month's days.
		Got got = new Got();
		// TA type 59 is requested monthly. Unlike the bars above, items come oldest first, so item
		// 6 is the latest month and item 5 the one before.
		WebServiceHelper.getDataModel().getMarketQuotesById("2330.TW", 1, 59, FreqType.M.getVersionCode(), "", "", 0, "", "XQM", "TW", got);
		TechIndicatorData months = new TechIndicatorData(FreqType.M, 59, 213, "");
		assertTrue(months.loadFromStream(got.reply().getStream()));
		assertEquals(7, months.getItemCount());
		assertEquals(20240102L, months.getItem(6).date);
		// The acknowledged date equals the newest item's date.
		assertEquals(20240102L, months.getAckDate());
		double december = 0;
		for (String line : Files.readAllLines(new File(WebData.DATA_DIR, "history.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			// Each day's value is volume × 1000 × the mean of the four price fields. For example,
			// volume 10 and prices 600, 610, 590 and 600 give 10 × 1000 × 600 = 6,000,000. The
			// month's value is the sum of its days, compared within 1.
			if (line.startsWith("2330.TW|202312")) december += Double.parseDouble(f[6]) * 1000
					* (Double.parseDouble(f[2]) + Double.parseDouble(f[3]) + Double.parseDouble(f[4]) + Double.parseDouble(f[5])) / 4;
		}
		assertEquals(december, months.getItem(5).values.get(0), 1);
		// A data indicator the stand-in has no data for (open interest, TA type 22) is not found.
		got = new Got();
		// Type 22 has no data in the stub, so the call fails with 404 through onError.
		WebServiceHelper.getDataModel().getMarketQuotesById("2330.TW", 1, 22, FreqType.D.getVersionCode(), "", "", 0, "", "XQM", "TW", got);
		assertEquals(404, got.error().getStatusCode());
	}

	/** The symbols a strategy of a GetStrategyResult reply selects. */
	static java.util.Set<String> selected(com.google.gson.JsonObject reply, String strategyId) {
		// Walks Result.FilterResult and takes every entry whose ID matches, adding each of its
		// Result rows' Sym. A TreeSet sorts and removes duplicates, so several entries with the
		// same ID merge, and an unknown ID gives an empty set.
		java.util.Set<String> out = new java.util.TreeSet<>();
		for (com.google.gson.JsonElement e : reply.getAsJsonObject("Result").getAsJsonArray("FilterResult")) {
			if (!e.getAsJsonObject().get("ID").getAsString().equals(strategyId)) continue;
			for (com.google.gson.JsonElement r : e.getAsJsonObject().getAsJsonArray("Result")) out.add(r.getAsJsonObject().get("Sym").getAsString());
		}
		return out;
	}

	@Test
	public void stockScreeningByStrategy() throws Exception {
		// StrategyService (as StrategyCheckSum calls it): the strategies, the stocks each selects, a package's stocks.
		String user = loginAs("demo", "demo1234").getEncryptUserFullID();
		com.garnebex.djdatasvc.WebService.service.strategy.StrategyService svc = WebServiceHelper.getWebStockStrategyModel();
		Got got = new Got();
		// An empty last-modified asks for the full strategy list.
		svc.getStrategyInfo("DAQ", user, "", got);
		Response<String> info = got.reply();
		assertEquals("S01", com.google.gson.JsonParser.parseString(info.getData()).getAsJsonObject().getAsJsonObject("Result")
				.getAsJsonArray("Strategy").get(0).getAsJsonObject().get("StrategyID").getAsString());
		got = new Got();
		// Sending back the reply's own last-modified header gets 304, delivered to onError.
		svc.getStrategyInfo("DAQ", user, header(info.getHeaders(), "X-USERMSGSVC-LASTMODIFIED"), got);
		assertEquals(304, got.error().getStatusCode());

		got = new Got();
		// Results are read for the demo account's session set up by loginAs.
		svc.getStrategyResult("DAQ", user, "1", "1", "", "", got);
		com.google.gson.JsonObject result = com.google.gson.JsonParser.parseString(got.reply().getData()).getAsJsonObject();
		// Above and below the 5-day mean split the stocks with history between them.
		java.util.Set<String> both = new java.util.TreeSet<>(selected(result, "S01"));
		both.addAll(selected(result, "S02"));
		assertEquals(new java.util.TreeSet<>(Arrays.asList("0050.TW", "2317.TW", "2330.TW")), both);
		// The broker's package P01 holds the stocks both of its strategies select.
		java.util.Set<String> p01 = new java.util.TreeSet<>(selected(result, "S01"));
		p01.retainAll(selected(result, "S03"));
		got = new Got();
		svc.getStrategyPackage("DAQ", user, 0, "", got);
		// The first package of the list must be P01, with its StockList equal to that
		// intersection.
		com.google.gson.JsonObject pkg = com.google.gson.JsonParser.parseString(got.reply().getData()).getAsJsonObject().getAsJsonObject("Result").getAsJsonArray("StocksPackageList").get(0).getAsJsonObject();
		assertEquals("P01", pkg.get("ID").getAsString());
		java.util.Set<String> stocks = new java.util.TreeSet<>();
		for (com.google.gson.JsonElement e : pkg.getAsJsonArray("StockList")) stocks.add(e.getAsString());
		assertEquals(p01, stocks);
	}
}
