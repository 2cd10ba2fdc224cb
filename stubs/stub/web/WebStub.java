package stub.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the name server and the XQM/XTM web service (survey/network.md §1 A, B, §3): the
 * HTTP servers that the app's Retrofit clients (webservice.BaseRequest, djdatasvc GenericService,
 * LoginService, FileService, QuoteServiceApi, UserMsgService, AutoTradeApi) call. One loopback
 * HTTP server answers both, at a port chosen at start (0 = any free port):
 * <ul>
 * <li>/getservice.aspx, /getservice: the service points, XML ElemServicePoint: this web service
 * (Server Type XQM and XTM), the quote stand-in (MarketData: RT "host:port", WS) and the trade
 * stand-in (XQMSpot: TCP "host:port", WS), all on loopback at the ports given at start;</li>
 * <li>/login.aspx, /noauthlogin.aspx, /trustlogin.aspx, /changepassword.aspx,
 * /GetOtherPlatformUserOnline: accounts checked against accounts.txt (the password as sent in b);
 * the reply (DJLoginResultMSvc) carries the market-data services, the
 * sessions (PList) and the JDAuth; a refused login gets an Err;</li>
 * <li>/getfile.aspx: bundle lists (DJBundle) and the files the app ships, with their
 * X-XQMSVC-LASTMODIFIED mark (304 when the caller already has it);</li>
 * <li>/page, /banner, /bannerimage: the broker's links (BROKER_CFG_JSN_TW.json UserGuideLink, PasswordCenter,
 * AnnounceLink, AdLink): a plain page of pages.txt by its id, the home page's banner list (XML
 * BannerResponse) of the pages marked as banners, and each banner's picture;</li>
 * <li>/getuserdata.aspx, /setuserdata.aspx (kept per account with a revision,
 * X-Xqmsvc-Userdata-Rev; the symbol list XQ.SymbolList by list, with versions, as the app's
 * PortfolioService syncs it; favourite indicators never saved, XQ.FavIndicator, and a browse history never saved,
 * XQM.BrowseHistory, an empty list), /DeleteUserData, /MergeSymbolList, /SetDeviceToken.aspx,
 * /GetPushMsgSubscribe.aspx, /getdata.aspx (symbol search op 2 and 22, groups op 4 (and a symbol's related lists) and 21,
 * news op 8, news keywords op 15; the other ops, /gettwwarrantsvc.aspx and
 * /GetXSAutoStrategyByUser.aspx in WebDataOps);</li>
 * <li>/UserMsgSvc/*: alert conditions, subscriptions per account, announcements, badge count,
 * and the stock screening of StrategyService (in WebDataOps);</li>
 * <li>/GetAutoTradeList, /SetAutoTradeState, /SendXQUrlEmail, /GetWebViewWhiteList,
 * /UploadSymbolListTo{SysJust,KGI}, the option strategies (WebDataOps), and the
 * user-log upload (/Usr/getpublickey.aspx, /Usr/data.aspx), bug reports (/Usr/ReportBug.aspx).</li>
 * <li>/symbolinfo: a symbol's data page (the symbol page's data tab, SymbolWebData_2020), an HTML
 * page naming the symbol of symbols.txt and the page asked for (api); /XQLite: the desktop app's
 * page (the broker's download link), a plain page naming its address.</li>
 * </ul>
 * A call after login is tied to its account by the JD-COOKIE header (the JDKey) or the
 * XQMSvc.Session in param c; the data comes from stubs/stub/web/data (see WebData).
 *
 * Alone: {@code java stub.web.WebStub [webPort [quoteTcpPort [quoteWsPort [spotTcpPort
 * [spotWsPort [dataDir [assetsDir]]]]]]]}.
 */
public class WebStub {

	public static final String HOST = "127.0.0.1";
	static final String REV = "X-Xqmsvc-Userdata-Rev";
	static final String LASTMODIFIED = "X-XQMSVC-LASTMODIFIED";
	/** The saved data types the quote server announces, with the app's NotifyType value (SymbolHistory, LauncherFavApp). */
	static final Map<String, String> NOTIFY_TYPES = Map.of("XQM.BrowseHistory", "3", "XQM.FavAppV1", "16");

	private final WebData data;
	private final WebDataOps ops;
	private HttpServer server;
	private ExecutorService pool;
	private int quoteTcpPort, quoteWsPort, spotTcpPort, spotWsPort;
	/** The key pair of the user-log upload (/Usr): the app wraps its AES key with the public key. */
	private final java.security.KeyPair logKeys;
	/** The user logs uploaded, decrypted (JSON text), in order. */
	public final List<String> userLogs = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** E-mails the SendXQUrlEmail call would have sent, in order. */
	public final List<String> mails = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Bug reports filed (/Usr/ReportBug.aspx, the JSON body as sent), in order; the n-th got number n. */
	public final List<JsonObject> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
	private static volatile WebStub running;

	public WebStub(WebData data) {
		this.data = data;
		this.ops = new WebDataOps(this);
		try {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			logKeys = g.generateKeyPair();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public WebData data() {
		return data;
	}

	/**
	 * Starts listening on loopback; 0 for webPort picks a free one (see port()). The other ports
	 * are where the quote stand-in (TCP, WebSocket) and the trade stand-in (TCP, WebSocket) listen,
	 * for the service points this server hands out.
	 */
	public WebStub start(int webPort, int quoteTcpPort, int quoteWsPort, int spotTcpPort, int spotWsPort) throws IOException {
		this.quoteTcpPort = quoteTcpPort;
		this.quoteWsPort = quoteWsPort;
		this.spotTcpPort = spotTcpPort;
		this.spotWsPort = spotWsPort;
		server = HttpServer.create(new InetSocketAddress(HOST, webPort), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		// Where a launcher finds it (the app's setting: ServerRegistry.configure, server_config.json).
		System.setProperty("stub.web.url", url());
		running = this;
		return this;
	}

	/** The stand-in started last in this JVM and not yet stopped, or null. */
	public static WebStub running() {
		return running;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The address the name server names for the web service (and the alert host). */
	public String url() {
		return "http://" + HOST + ":" + port();
	}

	public void stop() {
		if (running == this) running = null;
		if (server != null) server.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	// ---- requests and replies

	static class Req {
		String method, path;
		final Map<String, String> query = new LinkedHashMap<>();
		Map<String, List<String>> headers;
		byte[] body;

		String q(String k) {
			String v = query.get(k);
			return v == null ? "" : v;
		}

		String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
			}
			return "";
		}

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static class Reply {
		int status = 200;
		String type = "text/xml; charset=utf-8";
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];

		static Reply xml(String s) {
			Reply r = new Reply();
			r.body = s.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply html(String s) {
			Reply r = xml(s);
			r.type = "text/html; charset=utf-8";
			return r;
		}

		static Reply json(JsonElement e) {
			Reply r = new Reply();
			r.type = "application/json; charset=utf-8";
			r.body = new Gson().toJson(e).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply status(int code, String text) {
			Reply r = xml(text);
			r.status = code;
			return r;
		}

		Reply header(String k, String v) {
			headers.put(k, v);
			return this;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Req q = new Req();
			q.method = ex.getRequestMethod();
			q.path = ex.getRequestURI().getPath();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String kv : raw.split("&")) {
					if (kv.isEmpty()) continue;
					int i = kv.indexOf('=');
					String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
					String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
					q.query.put(k, v);
				}
			}
			q.headers = ex.getRequestHeaders();
			q.body = readAll(ex.getRequestBody());
			r = route(q);
		} catch (Exception e) {
			r = Reply.status(500, result(err("500", String.valueOf(e))));
		}
		for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
		ex.getResponseHeaders().set("Content-Type", r.type);
		boolean noBody = r.status == 304 || r.status == 204;
		ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
		if (!noBody) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.body);
			}
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	Reply route(Req q) throws Exception {
		String p = q.path.toLowerCase(Locale.ROOT);
		if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		switch (p) {
			case "/getservice.aspx":
			case "/getservice":
				return getService(q);
			case "/login.aspx":
				return login(q);
			case "/noauthlogin.aspx":
				return noAuthLogin(q);
			case "/trustlogin.aspx":
				return trustLogin(q);
			case "/changepassword.aspx":
				return changePassword(q);
			case "/getotherplatformuseronline":
				return otherPlatformOnline(q);
			case "/getfile.aspx":
				return getFile(q);
			case "/getuserdata.aspx":
				return getUserData(q);
			case "/setuserdata.aspx":
				return setUserData(q);
			case "/deleteuserdata":
				return deleteUserData(q);
			case "/mergesymbollist":
				return mergeSymbolList(q);
			case "/setdevicetoken.aspx":
				return setDeviceToken(q);
			case "/getpushmsgsubscribe.aspx":
				return getPushMsgSubscribe(q);
			case "/getdata.aspx":
				return getData(q);
			case "/gettwwarrantsvc.aspx":
				return ops.warrantSearch(q);
			case "/getxsautostrategybyuser.aspx":
				return ops.autoStrategies(q);
			case "/getoptionstrategyinfo.aspx":
				return ops.optionStrategies();
			case "/getoptionstrategytype.aspx":
				return ops.optionStrategyType(q.q("a"), q.q("b"), q.q("c"), q.q("d"));
			case "/uploadsymbollisttosysjust":
			case "/uploadsymbollisttokgi":
				return uploadSymbolList(p.substring("/uploadsymbollistto".length()), q);
			case "/getautotradelist":
				return getAutoTradeList(q);
			case "/setautotradestate":
				return setAutoTradeState(q);
			case "/sendxqurlemail":
				return sendXqUrlEmail(q);
			case "/getwebviewwhitelist":
				return webViewWhiteList();
			case "/page":
				return page(q.q("id"), false);
			case "/bannerimage":
				return page(q.q("id"), true);
			case "/banner":
				return banners();
			case "/usr/getpublickey.aspx":
				return publicKey();
			case "/usr/data.aspx":
				return userLog(q);
			case "/usr/reportbug.aspx":
				return reportBug(q);
			case "/symbolinfo":
				return symbolInfo(q.q("api"), q.q("id"));
			case "/xqlite":
				return xqLite(q);
			default:
				if (p.startsWith("/usermsgsvc/")) return userMsg(p.substring("/usermsgsvc/".length()), q);
				return Reply.status(404, result(err("404", "no such call: " + q.path)));
		}
	}

	/** A symbol's data page: its name and code, and the page (api) asked for. */
	Reply symbolInfo(String api, String id) {
		for (WebData.Symbol sym : data.symbols) {
			if (sym.id.equalsIgnoreCase(id)) {
				return Reply.html("<html><body><h1>" + x(sym.name) + " " + x(sym.id) + "</h1><p>" + x(api) + "</p></body></html>");
			}
		}
		return Reply.status(404, result(err("404", "no such symbol: " + id)));
	}

	/** The desktop app's page (the broker's XQLiteDownloadLink): a plain page with the address it was asked at. */
	Reply xqLite(Req q) {
		return Reply.html("<html><body><h1>XQ Lite</h1><p>http://" + x(q.header("Host")) + x(q.path) + "</p></body></html>");
	}

	// ---- XML pieces

	static String x(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	static String time() {
		return now("yyyyMMdd-HHmmss");
	}

	/** A message id: the time with milliseconds. */
	static String mid() {
		return now("yyyyMMddHHmmssSSS");
	}

	static String err(String code, String msg) {
		return "<Err><Code>" + x(code) + "</Code><Msg>" + x(msg) + "</Msg><Desc><![CDATA[" + msg + "]]></Desc></Err>";
	}

	/** A Result element with MID and Time around the inner XML. */
	static String result(String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result MID=\"" + mid() + "\" Time=\"" + time() + "\">" + inner + "</Result>";
	}

	static String server(String type, String value) {
		return "<Server Type=\"" + x(type) + "\" Value=\"" + x(value) + "\"/>";
	}

	String location(String key, String servers) {
		return "<ServiceLocation ID=\"" + x(data.prop(key + ".id")) + "\" Name=\"" + x(data.prop(key + ".name")) + "\">" + servers + "</ServiceLocation>";
	}

	/**
	 * The quote stand-in's service: where the app's quote connection and alerts go. Two locations
	 * (quote, quote2 of web.properties) lead to the same stand-in, for the app's quote-server switch.
	 */
	String marketDataService() {
		String servers = server("RT", quoteTcpPort > 0 ? HOST + ":" + quoteTcpPort : System.getProperty("stub.quote.rt", HOST + ":0"))
				+ server("WS", quoteWsPort > 0 ? "ws://" + HOST + ":" + quoteWsPort + "/" : System.getProperty("stub.quote.ws", "ws://" + HOST + ":0/"))
				+ server("WEB", url())
				+ server("SYMBOLALERT", url())
				+ server("NEWS", url());
		return "<Service Type=\"MarketData\" TS=\"0\">" + location("quote", servers) + location("quote2", servers) + "</Service>";
	}

	// ---- name server

	Reply getService(Req q) {
		if (q.q("a").isEmpty()) return Reply.xml(result(err("1", "no service id")));
		String services = "<Services>"
				+ "<Service Type=\"XQM\" TS=\"0\">" + location("web", server("XQM", url())) + "</Service>"
				+ "<Service Type=\"XTM\" TS=\"0\">" + location("web", server("XTM", url())) + "</Service>"
				+ marketDataService()
				+ "<Service Type=\"XQMSpot\" TS=\"0\">" + location("spot",
				server("TCP", spotTcpPort > 0 ? HOST + ":" + spotTcpPort : System.getProperty("stub.spot.tcp", HOST + ":0"))
						+ server("WS", spotWsPort > 0 ? "ws://" + HOST + ":" + spotWsPort + "/" : System.getProperty("stub.spot.ws", "ws://" + HOST + ":0/"))) + "</Service>"
				+ "</Services>";
		return Reply.xml(result(services));
	}

	// ---- login

	Reply refused() {
		return Reply.xml(result(err(data.prop("login.refused.code"), data.prop("login.refused.msg"))));
	}

	/** The login reply of a new session of the account, for the app (c = app id). */
	Reply loggedIn(WebData.Account a, String appId) {
		WebData.Session s = data.open(a);
		String logout = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date(s.expires));
		StringBuilder exch = new StringBuilder("<ExchAuth>");
		String start = now("yyyyMMdd");
		for (String id : a.exchs.split("[,\\s]+")) {
			if (id.isEmpty()) continue;
			exch.append("<Exch ID=\"").append(x(id)).append("\" StartDate=\"").append(start)
					.append("\" EndDate=\"99991231\" Valid=\"Y\" Delay=\"N\" EOD=\"N\"/>");
		}
		exch.append("</ExchAuth>");
		String auth = "<JDAuth>"
				+ "<JDUserID>" + x("J" + a.id) + "</JDUserID>"
				+ "<JDKey>" + s.jdKey + "</JDKey>"
				+ "<App>" + x(appId) + "</App>"
				+ "<Exch>" + x(a.exchs) + "</Exch>"
				+ "<DefExch>" + x(a.defExchs) + "</DefExch>"
				+ "<AppID>" + x(appId) + "</AppID>"
				+ "<DataSet>" + x(a.dataSet) + "</DataSet>"
				+ "<UserID>" + x(a.id) + "</UserID>"
				+ (a.features.isEmpty() ? "" : "<Features>" + x(a.features) + "</Features>")
				+ (a.features.contains("AUTOTRADE") ? "<XSAuth>AUTOTRADE</XSAuth>" : "")
				+ (a.email.isEmpty() ? "" : "<UserEmail>" + x(a.email) + "</UserEmail>")
				+ "<AppAuth><App ID=\"" + x(appId) + "\" StartDate=\"" + start + "\" EndDate=\"99991231\" Valid=\"Y\"/></AppAuth>"
				+ exch
				+ "</JDAuth>";
		String plist = "<PList>"
				+ "<Item Key=\"XQMRT.Session\" Value=\"" + s.rtSession + "\"/>"
				+ "<Item Key=\"XQMSvc.Session\" Value=\"" + s.svcSession + "\"/>"
				+ "<Item Key=\"XQMRT.Extra\" Value=\"" + x(a.id) + "\"/>"
				+ "<Item Key=\"XQMSvc.AutoLogoutTime\" Value=\"" + logout + "\"/>"
				+ "</PList>";
		return Reply.xml(result("<Services>" + marketDataService() + "</Services>" + plist + auth));
	}

	Reply login(Req q) {
		WebData.Account a = data.check(q.q("a"), q.q("b"));
		return a == null ? refused() : loggedIn(a, q.q("c"));
	}

	/** The guest login: the account without a password. */
	Reply noAuthLogin(Req q) {
		for (WebData.Account a : data.accounts.values()) {
			if (a.isGuest()) return loggedIn(a, q.q("c"));
		}
		return refused();
	}

	/** A trust key is the JDKey of a live session: the account logs in again without its password. */
	Reply trustLogin(Req q) {
		WebData.Session s = data.find(q.q("a"));
		return s == null ? refused() : loggedIn(s.account, q.q("b"));
	}

	Reply changePassword(Req q) {
		if (!data.changePassword(q.q("a"), q.q("e"), q.q("b"))) return refused();
		return Reply.xml(result(""));
	}

	/** "1" when the caller's account is logged in by another session too (another platform), else "0". */
	Reply otherPlatformOnline(Req q) {
		WebData.Session s = session(q);
		if (s == null) return noSession();
		Reply r = new Reply();
		r.type = "text/plain; charset=utf-8";
		r.body = (data.sessionsOf(s.account).size() > 1 ? "1" : "0").getBytes(StandardCharsets.UTF_8);
		return r;
	}

	// ---- files

	Reply getFile(Req q) throws IOException {
		String id = q.q("b");
		String have = q.header(LASTMODIFIED);
		List<String> bundle = data.bundle(id);
		Map<String, File> files = data.files();
		if (bundle != null) {
			StringBuilder list = new StringBuilder();
			StringBuilder all = new StringBuilder();
			for (String fid : bundle) {
				String mark = WebData.mark(Files.readAllBytes(files.get(fid).toPath()));
				list.append("<File ID=\"").append(x(fid)).append("\" LastModified=\"").append(mark).append("\"/>");
				all.append(fid).append('=').append(mark).append(';');
			}
			String mark = WebData.mark((id + ":" + all).getBytes(StandardCharsets.UTF_8));
			if (mark.equalsIgnoreCase(have)) return Reply.status(304, "").header(LASTMODIFIED, mark);
			return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Bundle ID=\"" + x(id) + "\">" + list + "</Bundle>")
					.header(LASTMODIFIED, mark);
		}
		File f = files.get(id);
		if (f == null) return Reply.status(404, result(err("404", "no file " + id)));
		byte[] content = Files.readAllBytes(f.toPath());
		String mark = WebData.mark(content);
		if (mark.equalsIgnoreCase(have)) return Reply.status(304, "").header(LASTMODIFIED, mark);
		Reply r = new Reply();
		r.type = "application/octet-stream";
		r.body = content;
		return r.header(LASTMODIFIED, mark);
	}

	// ---- user data

	/** The account of a call made after login (JD-COOKIE header, else the session in param c), or null. */
	WebData.Session session(Req q) {
		WebData.Session s = data.find(q.header("JD-COOKIE"));
		return s != null ? s : data.find(q.q("c"));
	}

	Reply noSession() {
		return Reply.status(401, result(err("401", "not logged in")));
	}

	Reply getUserData(Req q) throws Exception {
		WebData.Session s = session(q);
		if (s == null) return noSession();
		WebData.UserItem item = data.getUserData(s.account.id, q.q("d"), q.q("h"));
		String rev = item == null ? "0" : String.valueOf(item.rev);
		if (SYMBOL_LIST.equals(q.q("d")) && !q.q("i").isEmpty()) {
			if (item != null && rev.equals(q.header(REV))) return Reply.status(304, "").header(REV, rev);
			return symbolListReply(s.account.id, q.q("i"));
		}
		// The caller names the revision it has in one header or the other (getFreqUsedQuote).
		if (item != null && (rev.equals(q.header(REV)) || rev.equals(q.header(LASTMODIFIED)))) {
			return Reply.status(304, "").header(REV, rev);
		}
		Reply r = new Reply();
		// favourite indicators (the TA chart's, and the trend chart's under h) never saved: an empty list, in the wrapper of the app's uploads;
		// a browse history never saved: an empty list, as the app uploads one (HistorySymbolManager)
		r.body = item != null ? item.body : "XQ.FavIndicator".equals(q.q("d")) ? result("<FavIndicator Version=\"100\"/>").getBytes(StandardCharsets.UTF_8)
				: "XQM.BrowseHistory".equals(q.q("d")) ? "{\"list\":[]}".getBytes(StandardCharsets.UTF_8) : new byte[0];
		return r.header(REV, rev).header(LASTMODIFIED, rev);
	}

	Reply setUserData(Req q) throws Exception {
		WebData.Session s = session(q);
		if (s == null) return noSession();
		if (SYMBOL_LIST.equals(q.q("d"))) {
			// The app sends the lists it changed (PortfolioService's partial update), g=2 or g=4 alike.
			org.w3c.dom.Document body = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(q.body));
			org.w3c.dom.Element attrs = first(body, "SymbolList");
			applySymbolList(s.account.id, lists(attrs), attrs);
			// the lists as saved, with their symbols: the app's merge takes each list's Value from the reply
			return symbolListReply(s.account.id, "List=Y");
		}
		int rev = data.setUserData(s.account.id, q.q("d"), q.q("h"), q.body);
		// The quote server tells the user's connections (UserDataUpdate) of the data types the app
		// takes one of (its NotifyType value), as the real one does.
		stub.quote.QuoteStub quote = stub.quote.QuoteStub.running();
		String type = NOTIFY_TYPES.get(q.q("d"));
		if (quote != null && type != null) quote.pushUserData("J" + s.account.id, type, String.valueOf(rev), q.q("h").isEmpty() ? null : q.q("h"));
		return Reply.xml(result("")).header(REV, String.valueOf(rev)).header(LASTMODIFIED, String.valueOf(rev));
	}

	/** Body: DeleteUserDataInfo JSON, {"DeleteList":[{"DataType":d,"ItemID":h}...]}. */
	Reply deleteUserData(Req q) {
		WebData.Session s = session(q);
		if (s == null) return noSession();
		JsonObject o = JsonParser.parseString(q.bodyText()).getAsJsonObject();
		int n = 0;
		if (o.has("DeleteList") && o.get("DeleteList").isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray("DeleteList")) {
				JsonObject d = e.getAsJsonObject();
				n += data.deleteUserData(s.account.id, str(d, "DataType"), str(d, "ItemID"));
			}
		}
		return Reply.xml(result("<Count>" + n + "</Count>"));
	}

	// ---- the symbol list (XQ.SymbolList: DJSymbolListData XML, Result / SymbolList / List)

	static final String SYMBOL_LIST = "XQ.SymbolList";

	/** The account's symbol list, or an empty one. */
	org.w3c.dom.Document symbolList(String account) throws Exception {
		WebData.UserItem item = data.getUserData(account, SYMBOL_LIST, "");
		javax.xml.parsers.DocumentBuilder db = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		if (item == null || item.body.length == 0) {
			return db.parse(new org.xml.sax.InputSource(new java.io.StringReader("<Result><SymbolList Rev=\"0\"/></Result>")));
		}
		return db.parse(new java.io.ByteArrayInputStream(item.body));
	}

	static org.w3c.dom.Element first(org.w3c.dom.Document doc, String tag) {
		org.w3c.dom.NodeList l = doc.getElementsByTagName(tag);
		return l.getLength() > 0 ? (org.w3c.dom.Element) l.item(0)
				: (org.w3c.dom.Element) doc.getDocumentElement().appendChild(doc.createElement(tag));
	}

	static List<org.w3c.dom.Element> lists(org.w3c.dom.Element symbolList) {
		List<org.w3c.dom.Element> out = new ArrayList<>();
		org.w3c.dom.NodeList l = symbolList.getElementsByTagName("List");
		for (int i = 0; i < l.getLength(); i++) out.add((org.w3c.dom.Element) l.item(i));
		return out;
	}

	static String xml(org.w3c.dom.Node node) throws Exception {
		java.io.StringWriter out = new java.io.StringWriter();
		javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new javax.xml.transform.dom.DOMSource(node), new javax.xml.transform.stream.StreamResult(out));
		return out.toString();
	}

	/**
	 * Applies an update (the app's partial update: a List per changed list, Delete="1" to remove
	 * one, no Value when its symbols are unchanged) to the account's symbol list: each list
	 * changed gets its Version one higher, the symbol list its Rev; lists keep the order of their
	 * SortIdx. Returns the new revision.
	 */
	int applySymbolList(String account, List<org.w3c.dom.Element> changes, org.w3c.dom.Element attrs) throws Exception {
		org.w3c.dom.Document doc = symbolList(account);
		org.w3c.dom.Element root = first(doc, "SymbolList");
		if (attrs != null && attrs.hasAttribute("DefaultIdx")) root.setAttribute("DefaultIdx", attrs.getAttribute("DefaultIdx"));
		for (org.w3c.dom.Element c : changes) {
			String id = c.getAttribute("ID");
			org.w3c.dom.Element old = null;
			for (org.w3c.dom.Element e : lists(root)) if (e.getAttribute("ID").equals(id)) old = e;
			if ("1".equals(c.getAttribute("Delete"))) {
				if (old != null) root.removeChild(old);
				continue;
			}
			org.w3c.dom.Element e = old != null ? old : (org.w3c.dom.Element) root.appendChild(doc.createElement("List"));
			e.setAttribute("ID", id);
			for (String a : new String[]{"Name", "Flag", "SortIdx", "Value"}) if (c.hasAttribute(a)) e.setAttribute(a, c.getAttribute(a));
			if (!e.hasAttribute("Value")) e.setAttribute("Value", "");
			int version = old == null || old.getAttribute("Version").isEmpty() ? 0 : Integer.parseInt(old.getAttribute("Version"));
			e.setAttribute("Version", String.valueOf(version + 1));
		}
		List<org.w3c.dom.Element> all = lists(root);
		all.sort(java.util.Comparator.comparingInt(e -> e.getAttribute("SortIdx").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(e.getAttribute("SortIdx"))));
		for (org.w3c.dom.Element e : all) root.appendChild(e);
		WebData.UserItem item = data.getUserData(account, SYMBOL_LIST, "");
		int rev = item == null ? 1 : item.rev + 1;
		root.setAttribute("Rev", String.valueOf(rev));
		data.putUserData(account, SYMBOL_LIST, "", xml(doc).getBytes(StandardCharsets.UTF_8), rev);
		return rev;
	}

	/**
	 * The account's symbol list as the tag i asks ("GroupID=A,B;Version=1,2;List=Y"): the lists
	 * named (all when none is named), with their symbols when lists are named or List=Y, else
	 * only their headers (ID, Name, Version...).
	 */
	Reply symbolListReply(String account, String tag) throws Exception {
		List<String> ids = new ArrayList<>();
		boolean values = false;
		for (String part : tag.split(";")) {
			if (part.startsWith("GroupID=")) for (String id : part.substring(8).split(",")) if (!id.isEmpty()) ids.add(id);
			if (part.equals("List=Y")) values = true;
		}
		org.w3c.dom.Document doc = symbolList(account);
		org.w3c.dom.Element root = first(doc, "SymbolList");
		for (org.w3c.dom.Element e : lists(root)) {
			if (!ids.isEmpty() && !ids.contains(e.getAttribute("ID"))) root.removeChild(e);
			else if (ids.isEmpty() && !values) e.removeAttribute("Value");
		}
		Reply r = Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml(doc));
		return r.header(REV, root.getAttribute("Rev"));
	}

	/**
	 * Adds the broker portfolio of trade system e (brokerlists.txt) to the account's symbol list,
	 * replacing a list of the same id, and answers the merged list.
	 */
	Reply mergeSymbolList(Req q) throws Exception {
		WebData.Session s = session(q);
		if (s == null) return noSession();
		String[] broker = null;
		for (String[] b : data.brokerLists) if (b[0].equals(q.q("e"))) broker = b;
		if (broker == null) return Reply.status(404, result(err("404", "no broker portfolio of " + q.q("e"))));
		org.w3c.dom.Element list = symbolList(s.account.id).createElement("List");
		list.setAttribute("ID", broker[1]);
		list.setAttribute("Name", broker[2]);
		list.setAttribute("Value", broker[3]);
		applySymbolList(s.account.id, java.util.Collections.singletonList(list), null);
		return symbolListReply(s.account.id, "List=Y");
	}

	/** Copies the caller's symbol list to the platform or broker named by the path; the reply counts its lists. */
	Reply uploadSymbolList(String target, Req q) throws Exception {
		WebData.Session s = session(q);
		if (s == null) return noSession();
		WebData.UserItem item = data.getUserData(s.account.id, SYMBOL_LIST, "");
		byte[] list = item == null ? new byte[0] : item.body;
		data.uploadedLists.put(target + "|" + s.account.id, list);
		return Reply.xml(result("<Count>" + lists(first(symbolList(s.account.id), "SymbolList")).size() + "</Count>"));
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	// ---- push

	/** a app, b user, c device id, d OS version, e token, f enabled types. Reply: DJDeviceTokenResult. */
	Reply setDeviceToken(Req q) {
		WebData.Session s = session(q);
		String owner = s != null ? s.account.id : q.q("b");
		if (q.q("e").isEmpty()) return Reply.xml(result(err("3", "no device token")));
		data.deviceTokens.computeIfAbsent(owner, k -> new java.util.concurrent.ConcurrentHashMap<>())
				.put(q.q("c"), q.q("e") + "|" + q.q("f"));
		return Reply.xml(result("<data><![CDATA[" + q.q("c") + "]]></data>"));
	}

	/**
	 * c: the push types asked for (comma list); reply PushMsgConfig: for each type a Data with the
	 * user's saved alert conditions (their SubIDs, the sensors the quote stand-in alerts under) as
	 * its Strategies, so the app refs them.
	 */
	Reply getPushMsgSubscribe(Req q) {
		List<WebData.Subscription> subs = data.subscriptions.getOrDefault(owner(q, q.q("b")), java.util.Collections.emptyList());
		StringBuilder items = new StringBuilder();
		for (String t : q.q("c").split(",")) {
			items.append("<Data Type=\"").append(x(t.trim())).append("\"><Strategies>");
			for (WebData.Subscription sub : subs) {
				items.append("<Strategy><ID>").append(x(sub.subId)).append("</ID><Name>").append(x(str(sub.cond, "SymID"))).append("</Name></Strategy>");
			}
			items.append("</Strategies></Data>");
		}
		return Reply.xml(result(items.toString()));
	}

	// ---- data

	Reply getData(Req q) throws IOException {
		String op = q.q("op");
		switch (op) {
			case "2":
				return searchSymbols(q.q("a"), q.q("c"), null, "", Integer.MAX_VALUE);
			case "22": {
				int max;
				try {
					max = Integer.parseInt(q.q("c"));
				} catch (NumberFormatException e) {
					max = Integer.MAX_VALUE;
				}
				return searchSymbols(q.q("a"), "", kindOf(q.q("b")), q.q("gid"), max <= 0 ? Integer.MAX_VALUE : max);
			}
			case "4":
				return groupItems(q.q("a"), q.q("b"), q.q("c"));
			case "21":
				return selectGroups(q.q("a"));
			case "8":
				return newsList(q.q("a"));
			case "15": {
				int max;
				try {
					max = Integer.parseInt(q.q("b"));
				} catch (NumberFormatException e) {
					max = 0;
				}
				return newsKeywords(q.q("a"), max <= 0 ? Integer.MAX_VALUE : max);
			}
			default:
				return ops.getData(q);
		}
	}

	/** SymbolSelectType names (op 22 b) → the kinds of symbols.txt. */
	static String kindOf(String selectType) {
		switch (selectType) {
			case "tradeSymbolSelectStock": return "stock";
			case "tradeSymbolSelectEmg": return "emg";
			case "tradeSymbolSelectFuture": return "future";
			case "tradeSymbolSelectOption": return "option";
			case "tradeSymbolSelectStockEmg": return "stock,emg";
			default: return "";
		}
	}

	/**
	 * Symbols whose id or name holds the token (case ignored), of the exchanges in exchs (the
	 * comma list the app is allowed, "" = any), of the kinds given (null = any), in group gid
	 * ("" = any), at most max of them. Reply: DJSymbolSearch.
	 */
	Reply searchSymbols(String token, String exchs, String kinds, String gid, int max) {
		String t = token.toUpperCase(Locale.ROOT);
		List<String> allowed = new ArrayList<>();
		for (String e : exchs.split(",")) if (!e.trim().isEmpty()) allowed.add(e.trim());
		StringBuilder items = new StringBuilder();
		int n = 0;
		for (WebData.Symbol s : data.symbols) {
			if (n >= max) break;
			if (!t.isEmpty() && !s.id.toUpperCase(Locale.ROOT).contains(t) && !s.name.toUpperCase(Locale.ROOT).contains(t)) continue;
			if (kinds != null && !("," + kinds + ",").contains("," + s.kind + ",")) continue;
			if (!gid.isEmpty() && !s.groups.contains(gid)) continue;
			if (!allowed.isEmpty() && !allowed.contains(String.valueOf(exchangeId(s.id)))) continue;
			items.append("<Item ID=\"").append(x(s.id)).append("\" Name=\"").append(x(s.name))
					.append("\" Type=\"").append(x(s.kind)).append("\" GType=\"").append(x(s.gType)).append("\"/>");
			n++;
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Time=\"" + time() + "\">" + items + "</Result>");
	}

	/** The numeric exchange of a "base.EXCH" id (the app's Exchange ids), 0 when unknown. */
	static int exchangeId(String id) {
		String e = id.substring(id.lastIndexOf('.') + 1);
		String[] names = {"", "TW", "TE", "TF", "SG", "FX", "FS", "HK", "SH", "SZ", "KS", "JP", "US"};
		for (int i = 1; i < names.length; i++) if (names[i].equals(e)) return i;
		return 0;
	}

	/**
	 * The order-entry symbol groups of a SymbolSelectType (a): each group list holding symbols of
	 * that kind, with those symbols; an option contract of contracts.txt is typed by its category
	 * (OptionIndex, OptionStock), which the order box reads. Reply: DJCustomGroup.
	 */
	Reply selectGroups(String selectType) {
		String kinds = "," + kindOf(selectType) + ",";
		String expires = now("yyyyMMdd") + "-235959";
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Time=\"" + time()
				+ "\" Expires=\"" + expires + "\"><GroupList ID=\"" + x(selectType) + "\" Expires=\"" + expires + "\">");
		for (WebData.GroupList g : data.groups) {
			StringBuilder items = new StringBuilder();
			for (WebData.Symbol s : data.symbols) {
				if (!s.groups.contains(g.id) || !kinds.contains("," + s.kind + ",")) continue;
				String type = s.kind;
				for (String[] c : data.contracts) if (c[0].equals("O") && c[2].equals(s.id)) type = c[1].equals("1") ? "OptionIndex" : "OptionStock";
				items.append("<Item ID=\"").append(x(s.id)).append("\" Name=\"").append(x(s.name))
						.append("\" Type=\"").append(x(type)).append("\" GType=\"").append(x(s.gType)).append("\"/>");
			}
			if (items.length() > 0) {
				out.append("<Group ID=\"").append(x(g.id)).append("\" Name=\"").append(x(g.name)).append("\">").append(items).append("</Group>");
			}
		}
		return Reply.xml(out.append("</GroupList></Result>").toString());
	}

	/** Group lists of type a (subgroup b, list c; "" = all). Reply: DJGroupItems. */
	Reply groupItems(String type, String subId, String listId) {
		String expires = now("yyyyMMdd") + "-235959";
		Map<String, StringBuilder> subs = new LinkedHashMap<>();
		Map<String, String> subNames = new LinkedHashMap<>();
		for (WebData.GroupList g : data.groups) {
			if (!g.type.equals(type)) continue;
			if (!subId.isEmpty() && !g.subId.equals(subId)) continue;
			if (!listId.isEmpty() && !g.id.equals(listId)) continue;
			List<String> ids = new ArrayList<>();
			for (WebData.Symbol s : data.symbols) if (s.groups.contains(g.id)) ids.add(s.id);
			subNames.put(g.subId, g.subName);
			subs.computeIfAbsent(g.subId, k -> new StringBuilder()).append("<Item ID=\"").append(x(g.id))
					.append("\" Name=\"").append(x(g.name)).append("\" List=\"").append(x(String.join(",", ids))).append("\"/>");
		}
		// a symbol's related list, as the quote stand-in's symbol info names it (1,WARRANT|FUTURE|OPTION,code): its warrants (warrants.txt) or the futures or options on it (contracts.txt)
		java.util.Set<String> related = new java.util.LinkedHashSet<>();
		for (String[] w : data.warrants) if (subId.equals("WARRANT") && w[2].startsWith(listId + ".")) related.add(w[0]);
		for (String[] c : data.contracts) {
			if (subId.equals("FUTURE") && c[0].equals("F") && c[3].startsWith(listId + ".")) related.add(c[4]);
			if (subId.equals("OPTION") && c[0].equals("O") && c[4].startsWith(listId + ".")) for (String k : c[11].split(";")) related.addAll(java.util.Arrays.asList(k.split(":")).subList(1, 3));
		}
		if (subs.isEmpty() && type.equals("1") && !related.isEmpty()) {
			subNames.put(subId, subId);
			String of = data.symbols.stream().filter(s -> s.id.startsWith(listId + ".")).map(s -> s.name).findFirst().orElse(listId);
			String name = of + (subId.equals("WARRANT") ? "權證" : subId.equals("FUTURE") ? "期貨" : "選擇權");
			subs.put(subId, new StringBuilder("<Item ID=\"" + x(listId) + "\" Name=\"" + x(name) + "\" List=\"" + x(String.join(",", related)) + "\"/>"));
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Expires=\"" + expires + "\" Time=\"" + time() + "\">");
		out.append("<Group Type=\"").append(x(type)).append("\" Expires=\"").append(expires).append("\">");
		for (Map.Entry<String, StringBuilder> e : subs.entrySet()) {
			out.append("<Subgroup ID=\"").append(x(e.getKey())).append("\" Name=\"").append(x(subNames.get(e.getKey())))
					.append("\" Expires=\"").append(expires).append("\">").append(e.getValue()).append("</Subgroup>");
		}
		out.append("</Group></Result>");
		return Reply.xml(out.toString());
	}

	/**
	 * Keywords holding the token: symbol names and the phrases of news titles (split at spaces and
	 * punctuation), each once, at most max. Reply: DJNewsKeywordSearch.
	 */
	Reply newsKeywords(String token, int max) {
		java.util.Set<String> words = new java.util.LinkedHashSet<>();
		for (WebData.Symbol s : data.symbols) words.add(s.name);
		for (WebData.News n : data.news) {
			for (String w : n.title.split("[\\s\\p{Punct}：，。、！？（）「」]+")) if (!w.isEmpty()) words.add(w);
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Time=\"" + time() + "\"><List>");
		int n = 0;
		for (String w : words) {
			if (n >= max) break;
			if (token.isEmpty() || !w.contains(token)) continue;
			out.append("<Keyword>").append(x(w)).append("</Keyword>");
			n++;
		}
		return Reply.xml(out.append("</List></Result>").toString());
	}

	/**
	 * For each provider of a (comma list), the count of its news items per date. Reply: DJNewsList.
	 * On the quote stand-in's trading day only the items its market clock has reached count, as
	 * that stand-in serves them (its news and GetNewsHist).
	 */
	Reply newsList(String providers) {
		String expires = now("yyyyMMdd") + "-235959";
		stub.quote.QuoteStub quote = stub.quote.QuoteStub.running();
		stub.quote.Market market = quote == null ? null : quote.market();
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Expires=\"" + expires + "\">");
		for (String p : providers.split(",")) {
			if (p.trim().isEmpty()) continue;
			Map<String, Integer> perDate = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
			for (WebData.News n : data.news) {
				boolean released = market == null || !n.date.equals(String.valueOf(market.tdate)) || Integer.parseInt(n.time) <= market.clock();
				if (n.provider.equals(p.trim()) && released) perDate.merge(n.date, 1, Integer::sum);
			}
			out.append("<Data Provider=\"").append(x(p.trim())).append("\" Expires=\"").append(expires).append("\">");
			for (Map.Entry<String, Integer> e : perDate.entrySet()) {
				out.append("<Item Date=\"").append(e.getKey()).append("\" Count=\"").append(e.getValue()).append("\"/>");
			}
			out.append("</Data>");
		}
		out.append("</Result>");
		return Reply.xml(out.toString());
	}

	// ---- auto trade, e-mail

	/** The account a call names: the session's, else the user id in the given param. */
	String accountOf(Req q, String userParam) {
		WebData.Session s = session(q);
		return s != null ? s.account.id : q.q(userParam);
	}

	/** a function id, b user, c state filter ("" = all): the account's strategies (StoppedListResponse). */
	Reply getAutoTradeList(Req q) {
		String account = accountOf(q, "b");
		JsonArray list = new JsonArray();
		for (String[] t : data.autoTrade) {
			if (!t[0].equals(account)) continue;
			if (!q.q("c").isEmpty() && !q.q("c").equals(t[7])) continue;
			JsonObject o = new JsonObject();
			o.addProperty("ID", t[1]);
			o.addProperty("Name", t[2]);
			o.addProperty("AccType", t[3]);
			o.addProperty("TSID", t[4]);
			o.addProperty("AccDisplayName", t[5]);
			o.addProperty("TradeAccount", t[6]);
			o.addProperty("State", t[7]);
			o.addProperty("StartTime", t.length > 9 ? t[9] : "");
			o.addProperty("EndTime", t.length > 10 ? t[10] : "");
			list.add(o);
		}
		JsonObject result = new JsonObject();
		result.addProperty("Time", time());
		result.addProperty("IsMonitor", 1);
		// the desktop running the strategies reports to the monitor: no warning of a lost desktop sent (1 would be)
		result.addProperty("IsSentWarnMsg", 0);
		result.addProperty("ComputerName", data.prop("autotrade.computer"));
		result.addProperty("AppID", q.q("a"));
		result.addProperty("UserID", account);
		result.add("List", list);
		JsonObject r = new JsonObject();
		r.add("Result", result);
		return Reply.json(r);
	}

	/**
	 * a function id, b user, c strategy id ("" = all of the account's), d run (1) or stop (0), e
	 * clear orders: the strategies' states become running (2) or stopped (0). Reply:
	 * StopStrategyResponse, with an Err when no strategy matched.
	 */
	Reply setAutoTradeState(Req q) {
		String account = accountOf(q, "b");
		int n = 0;
		for (int i = 0; i < data.autoTrade.size(); i++) {
			String[] t = data.autoTrade.get(i);
			if (!t[0].equals(account) || (!q.q("c").isEmpty() && !q.q("c").equals(t[1]))) continue;
			String[] u = t.clone();
			u[7] = "1".equals(q.q("d")) ? "2" : "0";
			if (u.length > 10) u["1".equals(q.q("d")) ? 9 : 10] = time();
			data.autoTrade.set(i, u);
			n++;
		}
		JsonObject result = new JsonObject();
		result.addProperty("MID", (int) (System.currentTimeMillis() % 1000000));
		result.addProperty("Time", time());
		result.addProperty("Msg", n + " strategies " + ("1".equals(q.q("d")) ? "started" : "stopped"));
		if (n == 0) {
			JsonObject e = new JsonObject();
			e.addProperty("Code", "1");
			e.addProperty("Msg", "no strategy " + q.q("c"));
			result.add("Err", e);
		}
		JsonObject r = new JsonObject();
		r.add("Result", result);
		return Reply.json(r);
	}

	/** a: the address to send the download link to; the stand-in keeps it in mails. */
	Reply sendXqUrlEmail(Req q) {
		String to = q.q("a");
		if (!to.matches("[^@\\s]+@[^@\\s]+")) return Reply.xml(result(err("4", "bad address " + to)));
		mails.add(to);
		return Reply.xml(result("<data><![CDATA[" + to + "]]></data>"));
	}

	/**
	 * A bug report (POST, JSON: time, tel, email, type, desc, id, photoFormat, photo and log in
	 * Base64). Reply: the sequence number it was filed under, or Err 1 when type or desc is missing.
	 */
	Reply reportBug(Req q) {
		JsonObject report = JsonParser.parseString(q.bodyText()).getAsJsonObject();
		if (!report.has("type") || !report.has("desc")) return Reply.xml(result(err("1", "type and desc are required")));
		synchronized (reports) {
			reports.add(report);
			return Reply.xml(result("<SeqNo>" + reports.size() + "</SeqNo>"));
		}
	}

	/** The in-app web view's allowed and blocked domains (JSON UrlFilterResponse). */
	Reply webViewWhiteList() {
		JsonObject list = new JsonObject();
		list.addProperty("Url", data.prop("webview.allow"));
		list.addProperty("Block", data.prop("webview.block"));
		JsonObject result = new JsonObject();
		result.add("WhiteList", list);
		result.addProperty("Time", time());
		JsonObject r = new JsonObject();
		r.add("Result", result);
		return Reply.json(r);
	}

	/** A page of pages.txt: a plain HTML page with its title and text, or as a banner's picture (SVG) its title on a solid ground. */
	Reply page(String id, boolean image) {
		for (String[] f : data.pages) {
			if (!f[0].equals(id)) continue;
			if (!image) return Reply.html("<html><head><title>" + x(f[1]) + "</title></head><body><h1>" + x(f[1]) + "</h1><p>" + x(f[2]) + "</p></body></html>");
			Reply r = Reply.xml("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"600\" height=\"180\"><rect width=\"600\" height=\"180\" fill=\"#1E3A5F\"/><text x=\"30\" y=\"105\" font-size=\"48\" fill=\"#FFFFFF\">" + x(f[1]) + "</text></svg>");
			r.type = "image/svg+xml";
			return r;
		}
		return Reply.status(404, result(err("404", "no such page: " + id)));
	}

	/** The banner list (BannerResponse): each page marked as a banner, its picture and the page it opens. */
	Reply banners() {
		StringBuilder b = new StringBuilder("<root><bannerlist>");
		for (String[] f : data.pages) {
			if (!"1".equals(f[3])) continue;
			b.append("<item><imagepath>").append(x(url() + "/bannerimage?id=" + f[0])).append("</imagepath><imageurl>")
					.append(x(url() + "/page?id=" + f[0])).append("</imageurl></item>");
		}
		return Reply.xml(b.append("</bannerlist></root>").toString());
	}

	// ---- user log (/Usr)

	/** The RSA public key (X.509, Base64 in PEM markers) and the largest upload (PublicKeyResult). */
	Reply publicKey() {
		String key = java.util.Base64.getEncoder().encodeToString(logKeys.getPublic().getEncoded());
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Code=\"0\" ServerTime=\"" + time() + "\">"
				+ "<PublicKey><![CDATA[-----BEGIN PUBLIC KEY-----" + key + "-----END PUBLIC KEY-----]]></PublicKey>"
				+ "<MaximumSizeKB Value=\"" + x(data.prop("userlog.maxkb")) + "\"/></Result>");
	}

	/**
	 * An upload: b the AES key wrapped with the public key (hex), the body the log encrypted with
	 * it (AES/ECB, Base64). Reply LogResult: Code 0 when it was read and kept, -1 when it cannot be
	 * decrypted, -2 when it is larger than the limit.
	 */
	Reply userLog(Req q) {
		String code = "0";
		String error = "";
		if (q.body.length > Integer.parseInt(data.prop("userlog.maxkb")) * 1024) {
			code = "-2";
			error = "too large";
		} else {
			try {
				String hex = q.q("b");
				byte[] wrapped = new byte[hex.length() / 2];
				for (int i = 0; i < wrapped.length; i++) wrapped[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(javax.crypto.Cipher.DECRYPT_MODE, logKeys.getPrivate());
				byte[] aesKey = rsa.doFinal(wrapped);
				javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
				aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(aesKey, "AES"));
				byte[] plain = aes.doFinal(java.util.Base64.getMimeDecoder().decode(q.body));
				userLogs.add(new String(plain, StandardCharsets.UTF_8));
			} catch (Exception e) {
				code = "-1";
				error = String.valueOf(e);
			}
		}
		return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Result Code=\"" + code + "\" ServerTime=\"" + time() + "\">"
				+ (error.isEmpty() ? "" : "<Error>" + x(error) + "</Error>") + "</Result>");
	}

	// ---- /UserMsgSvc (alerts, announcements)

	/** The key alert data is kept under: the account, or the user param when no session is known. */
	String owner(Req q, String userParam) {
		WebData.Session s = session(q);
		return s != null ? s.account.id : userParam;
	}

	/**
	 * Hands a saved price condition (1001: last at or above, 1002: at or below the first of Param_Val) of a
	 * symbol the quote stand-in holds (SymID as its key) to the running quote stand-in, under the
	 * condition's SubID as the sensor id, so its alert message comes when a trade meets it; the message
	 * tells the condition by its name in the offered conditions and its value.
	 */
	static void alertQuote(JsonObject c, List<String[]> conds) {
		stub.quote.QuoteStub quote = stub.quote.QuoteStub.running();
		String op = "1001".equals(str(c, "CondID")) ? ">=" : "1002".equals(str(c, "CondID")) ? "<=" : null;
		if (quote == null || op == null) return;
		try {
			// the app names the symbol by its id ("2330.TW"); the quote stand-in's books are kept by the fixed key ("2330,1")
			String sym = str(c, "SymID");
			com.garnebex.djcore.util.symbol.SymbolId key = com.garnebex.djcore.util.symbol.SymbolId.parseKey(sym, false);
			if (sym.indexOf(',') < 0 && key.mExchID != null) sym = com.garnebex.djcore.util.symbol.SymbolId.formatKey(key.mBaseID, key.mExchID, true);
			String value = str(c, "Param_Val").split(",")[0];
			stub.quote.Market.Alert a = quote.market().setAlert(str(c, "SubID"), str(c, "CondID"), sym, op, value);
			for (String[] cond : conds) {
				if (cond[2].equals(str(c, "CondID"))) a.desc = cond[3] + " " + value;
			}
		} catch (IllegalArgumentException e) {
			// a symbol the quote stand-in does not hold, or no price: kept, never alerted
		}
	}

	/** Tells the user's quote connections that the subscriptions changed (UserDataUpdate PushMsgSubscribe, of the sensors "1"). */
	static void subscriptionsChanged(String owner) {
		stub.quote.QuoteStub quote = stub.quote.QuoteStub.running();
		if (quote != null) quote.pushUserData("J" + owner, "5", time(), "1");
	}

	Reply userMsg(String call, Req q) {
		JsonObject r = new JsonObject();
		r.addProperty("Status", 0);
		r.addProperty("StatusMsg", "");
		int total = Integer.parseInt(data.prop("alert.max").isEmpty() ? "20" : data.prop("alert.max"));
		switch (call) {
			case "getalertcondition": {
				JsonArray out = new JsonArray();
				for (String[] c : data.alertConds) {
					JsonObject o = new JsonObject();
					o.addProperty("TypeID", c[0]);
					o.addProperty("TypeName", c[1]);
					o.addProperty("CondID", c[2]);
					o.addProperty("CondName", c[3]);
					o.addProperty("Des", c[4]);
					o.addProperty("SuppSym", c[5]);
					if (c.length > 11) {
						o.addProperty("Enable", c[6]);
						JsonObject param = new JsonObject();
						param.addProperty("Param_Title", c[7]);
						JsonArray params = new JsonArray();
						params.add(param);
						o.add("Params", params);
						o.addProperty("TriggerTitle", c[8]);
						o.addProperty("TriggerNames", c[9]);
						o.addProperty("TriggerQuotas", c[10]);
						o.addProperty("TriggerDefault", c[11]);
					}
					if (c.length > 12) o.addProperty("SubTypeID", c[12]);
					out.add(o);
				}
				r.add("AlertConds", out);
				r.addProperty("TotalConds", total);
				r.addProperty("UsedConds", data.subscriptions.getOrDefault(owner(q, ""), java.util.Collections.emptyList()).size());
				return Reply.json(r).header("LastUpdate", time());
			}
			case "setuserconditiondata": {
				List<WebData.Subscription> subs = data.subscriptions.computeIfAbsent(owner(q, q.q("b")), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
				JsonObject body = JsonParser.parseString(q.bodyText()).getAsJsonObject();
				JsonArray out = new JsonArray();
				JsonArray conds = body.has("Conds") && body.get("Conds").isJsonArray() ? body.getAsJsonArray("Conds") : new JsonArray();
				String unknown = null;
				for (JsonElement e : conds) {
					String id = str(e.getAsJsonObject(), "CondID");
					boolean known = false;
					for (String[] c : data.alertConds) known |= c[2].equals(id);
					if (!known) unknown = id;
				}
				if (unknown != null) {
					r.addProperty("Status", 2);
					r.addProperty("StatusMsg", "no condition " + unknown);
				} else if (subs.size() + conds.size() > total) {
					r.addProperty("Status", 1);
					r.addProperty("StatusMsg", "too many conditions");
				} else {
					for (JsonElement e : conds) {
						JsonObject c = e.getAsJsonObject().deepCopy();
						c.addProperty("SubID", data.newSubId());
						c.addProperty("UpdateTime", time());
						subs.add(new WebData.Subscription(c.get("SubID").getAsString(), c));
						out.add(c);
						alertQuote(c, data.alertConds);
					}
					subscriptionsChanged(owner(q, q.q("b")));
				}
				r.addProperty("TotalConds", total);
				r.addProperty("UsedConds", subs.size());
				r.add("Conds", out);
				return Reply.json(r).header("LastUpdate", time());
			}
			case "getusersubscribe": {
				List<WebData.Subscription> subs = data.subscriptions.getOrDefault(owner(q, q.q("b")), java.util.Collections.emptyList());
				JsonArray out = new JsonArray();
				for (WebData.Subscription s : subs) out.add(s.cond.deepCopy());
				r.addProperty("TotalConds", total);
				r.addProperty("UsedConds", subs.size());
				r.add("Subs", out);
				return Reply.json(r).header("LastUpdate", time());
			}
			case "removeusersubscribe": {
				List<WebData.Subscription> subs = data.subscriptions.getOrDefault(owner(q, q.q("b")), new ArrayList<>());
				JsonObject body = JsonParser.parseString(q.bodyText()).getAsJsonObject();
				JsonArray out = new JsonArray();
				JsonArray conds = body.has("Conds") && body.get("Conds").isJsonArray() ? body.getAsJsonArray("Conds") : new JsonArray();
				for (JsonElement e : conds) {
					String subId = str(e.getAsJsonObject(), "SubID");
					boolean gone = subs.removeIf(s -> s.subId.equals(subId));
					JsonObject o = new JsonObject();
					o.addProperty("ReqID", str(e.getAsJsonObject(), "ReqID"));
					o.addProperty("SubID", subId);
					o.addProperty("Status", gone ? "0" : "1");
					out.add(o);
				}
				subscriptionsChanged(owner(q, q.q("b")));
				r.addProperty("TotalConds", total);
				r.addProperty("UsedConds", subs.size());
				r.add("Conds", out);
				return Reply.json(r).header("LastUpdate", time());
			}
			case "enableusersubscribe": {
				String subId = q.q("c");
				boolean found = false;
				for (WebData.Subscription s : data.subscriptions.getOrDefault(owner(q, q.q("b")), java.util.Collections.emptyList())) {
					if (s.subId.equals(subId)) {
						// The state is the condition's ActType, as Cond.setEnable keeps it (4 on, 5 off).
						s.cond.addProperty("ActType", "1".equals(q.q("d")) ? "4" : "5");
						s.cond.addProperty("UpdateTime", time());
						found = true;
					}
				}
				if (!found) {
					r.addProperty("Status", 1);
					r.addProperty("StatusMsg", "no subscription " + subId);
				}
				r.addProperty("SubID", subId);
				return Reply.json(r).header("LastUpdate", time());
			}
			case "getannouncementmsg": {
				// c: the message id ("" = all of them); a message returned counts as read.
				JsonArray out = new JsonArray();
				java.util.Set<String> read = data.readAnnouncements.computeIfAbsent(owner(q, q.q("b")), k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
				for (String[] a : data.announcements) {
					if (!q.q("c").isEmpty() && !q.q("c").equals(a[0])) continue;
					JsonObject o = new JsonObject();
					o.addProperty("MsgID", a[0]);
					o.addProperty("MsgIdx", Long.parseLong(a[0]));
					o.addProperty("AppIDs", q.q("a"));
					o.addProperty("CreateTime", a[1]);
					o.addProperty("Type", "A");
					o.addProperty("Title", a[2]);
					o.addProperty("Msg", a[3]);
					out.add(o);
					read.add(a[0]);
				}
				r.addProperty("Time", time());
				r.add("Result", out);
				return Reply.json(r);
			}
			case "getbadgecount": {
				java.util.Set<String> read = data.readAnnouncements.getOrDefault(owner(q, q.q("b")), java.util.Collections.emptySet());
				int unread = 0;
				for (String[] a : data.announcements) if (!read.contains(a[0])) unread++;
				r.addProperty("Count", unread);
				return Reply.json(r);
			}
			default:
				return ops.strategy(call, q);
		}
	}

	public static void main(String[] args) throws Exception {
		int webPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int quoteTcp = args.length > 1 ? Integer.parseInt(args[1]) : 4530;
		int quoteWs = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		int spotTcp = args.length > 3 ? Integer.parseInt(args[3]) : 0;
		int spotWs = args.length > 4 ? Integer.parseInt(args[4]) : 0;
		File dataDir = new File(args.length > 5 ? args[5] : WebData.DATA_DIR);
		File assets = new File(args.length > 6 ? args[6] : WebData.ASSETS_DIR);
		WebStub stub = new WebStub(new WebData(dataDir, assets)).start(webPort, quoteTcp, quoteWs, spotTcp, spotWs);
		System.out.println("web stand-in: " + stub.url());
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		Thread.currentThread().join();
	}
}
