package stub.web;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the XQM web service's back end: its accounts, symbols, groups, news and bundles,
 * read from the files in stubs/stub/web/data (web.properties, accounts.txt,
 * symbols.txt, groups.txt, news.txt, bundles.txt, announcements.txt,
 * alertconds.txt, brokerlists.txt, autotrade.txt, warrants.txt, events.txt, contracts.txt,
 * ipos.txt, optionstrategies.txt, history.txt, strategies.txt, strategypackages.txt, pages.txt), and what it
 * keeps while it runs: the sessions that logins open, each account's user data with its revision,
 * device tokens and alert subscriptions. The files served by /getfile.aspx are the ones the app
 * ships under src/main/assets/appfiles (its filemap.xml ids and the plain files there).
 */
public class WebData {

	/** Where the data files are, unless the caller names another folder. */
	public static final String DATA_DIR = "stubs/stub/web/data";
	/** Where the app's shipped files are. */
	public static final String ASSETS_DIR = "src/main/assets";

	public static class Account {
		public final String id, name, dataSet, exchs, defExchs, features, email;
		volatile String password;

		Account(String[] f) {
			id = f[0];
			password = f[1];
			name = f[2];
			dataSet = f[3];
			exchs = f[4];
			defExchs = f[5];
			features = f.length > 6 ? f[6] : "";
			email = f.length > 7 ? f[7] : "";
		}

		public boolean isGuest() {
			return password.isEmpty();
		}
	}

	/** What a login opens: the keys the app sends back with each later call. */
	public static class Session {
		public final Account account;
		/** JDKey (sent back as the JD-COOKIE header), XQMSvc.Session (param c), XQMRT.Session. */
		public final String jdKey, svcSession, rtSession;
		public final long expires;

		Session(Account account, String jdKey, String svcSession, String rtSession, long expires) {
			this.account = account;
			this.jdKey = jdKey;
			this.svcSession = svcSession;
			this.rtSession = rtSession;
			this.expires = expires;
		}
	}

	public static class Symbol {
		public final String id, name, kind, gType;
		public final List<String> groups = new ArrayList<>();

		Symbol(String[] f) {
			id = f[0];
			name = f[1];
			kind = f[2];
			gType = f[3];
			if (f.length > 4) for (String g : f[4].split(";")) if (!g.isEmpty()) groups.add(g);
		}
	}

	public static class GroupList {
		public final String type, subId, subName, id, name;

		GroupList(String[] f) {
			type = f[0];
			subId = f[1];
			subName = f[2];
			id = f[3];
			name = f[4];
		}
	}

	public static class News {
		public final String provider, date, time, title, related, text;
		/** Its place among the items of its provider and date (1, 2, ...), set on loading. */
		public int seqNo;

		News(String[] f) {
			provider = f[0];
			date = f[1];
			time = f[2];
			title = f[3];
			related = f.length > 4 ? f[4] : "";
			text = f.length > 5 ? f[5] : "";
		}

		/** The id the app asks the item by: provider_date_SeqNo. */
		public String guid() {
			return provider + "_" + date + "_" + seqNo;
		}
	}

	/** One saved item of user data and its revision. */
	public static class UserItem {
		public final byte[] body;
		public final int rev;

		UserItem(byte[] body, int rev) {
			this.body = body;
			this.rev = rev;
		}
	}

	/** An alert subscription of an account (/UserMsgSvc). */
	public static class Subscription {
		public final String subId;
		public final com.google.gson.JsonObject cond;

		public Subscription(String subId, com.google.gson.JsonObject cond) {
			this.subId = subId;
			this.cond = cond;
		}
	}

	public final Properties props = new Properties();
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final List<Symbol> symbols = new ArrayList<>();
	public final List<GroupList> groups = new ArrayList<>();
	public final List<News> news = new ArrayList<>();
	public final List<String[]> bundles = new ArrayList<>();
	public final List<String[]> announcements = new ArrayList<>();
	public final List<String[]> alertConds = new ArrayList<>();
	public final List<String[]> brokerLists = new ArrayList<>();
	/** warrants.txt, events.txt, contracts.txt, ipos.txt, optionstrategies.txt, history.txt, strategies.txt, strategypackages.txt rows. */
	public final List<String[]> warrants = new ArrayList<>(), events = new ArrayList<>(), contracts = new ArrayList<>(), ipos = new ArrayList<>(),
			optionStrategies = new ArrayList<>(), history = new ArrayList<>(), strategies = new ArrayList<>(), strategyPackages = new ArrayList<>();
	/** pages.txt rows: the plain pages of the broker's links and the banners. */
	public final List<String[]> pages = new ArrayList<>();
	/** "target|account" → the account's symbol list as uploaded to a platform or broker (/UploadSymbolListTo*). */
	public final Map<String, byte[]> uploadedLists = new ConcurrentHashMap<>();
	/** Auto-trade strategies (autotrade.txt rows); the state (last field) changes as they are started and stopped. */
	public final List<String[]> autoTrade = new java.util.concurrent.CopyOnWriteArrayList<>();
	public final File assetsDir;

	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** account → "d|h" → item. */
	private final Map<String, Map<String, UserItem>> userData = new ConcurrentHashMap<>();
	/** account → device id → "token|types". */
	public final Map<String, Map<String, String>> deviceTokens = new ConcurrentHashMap<>();
	/** account → subscriptions in the order they were made. */
	public final Map<String, List<Subscription>> subscriptions = new ConcurrentHashMap<>();
	/** account → ids of the announcements read (the badge counts the rest). */
	public final Map<String, java.util.Set<String>> readAnnouncements = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextSubId = 1;

	public WebData(File dataDir, File assetsDir) throws IOException {
		this.assetsDir = assetsDir;
		try (Reader r = Files.newBufferedReader(new File(dataDir, "web.properties").toPath(), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		for (String[] f : rows(new File(dataDir, "accounts.txt"))) accounts.put(f[0], new Account(f));
		for (String[] f : rows(new File(dataDir, "symbols.txt"))) symbols.add(new Symbol(f));
		for (String[] f : rows(new File(dataDir, "groups.txt"))) groups.add(new GroupList(f));
		for (String[] f : rows(new File(dataDir, "news.txt"))) {
			News n = new News(f);
			for (News o : news) if (o.provider.equals(n.provider) && o.date.equals(n.date)) n.seqNo = Math.max(n.seqNo, o.seqNo);
			n.seqNo++;
			news.add(n);
		}
		bundles.addAll(rows(new File(dataDir, "bundles.txt")));
		announcements.addAll(rows(new File(dataDir, "announcements.txt")));
		alertConds.addAll(rows(new File(dataDir, "alertconds.txt")));
		brokerLists.addAll(rows(new File(dataDir, "brokerlists.txt")));
		autoTrade.addAll(rows(new File(dataDir, "autotrade.txt")));
		warrants.addAll(rows(new File(dataDir, "warrants.txt")));
		events.addAll(rows(new File(dataDir, "events.txt")));
		contracts.addAll(rows(new File(dataDir, "contracts.txt")));
		ipos.addAll(rows(new File(dataDir, "ipos.txt")));
		optionStrategies.addAll(rows(new File(dataDir, "optionstrategies.txt")));
		history.addAll(rows(new File(dataDir, "history.txt")));
		strategies.addAll(rows(new File(dataDir, "strategies.txt")));
		strategyPackages.addAll(rows(new File(dataDir, "strategypackages.txt")));
		pages.addAll(rows(new File(dataDir, "pages.txt")));
	}

	public static WebData load() throws IOException {
		return new WebData(new File(DATA_DIR), new File(ASSETS_DIR));
	}

	/** The rows of a "|"-separated file, without blank and "#" lines. */
	static List<String[]> rows(File f) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			out.add(line.split("\\|", -1));
		}
		return out;
	}

	public String prop(String key) {
		return props.getProperty(key, "");
	}

	// ---- sessions

	String newKey() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	/** Opens a session for the account; the keys are new random values. */
	public Session open(Account a) {
		long hours = Long.parseLong(prop("session.hours").isEmpty() ? "8" : prop("session.hours"));
		Session s = new Session(a, newKey(), newKey(), newKey(), System.currentTimeMillis() + hours * 3600_000L);
		sessions.put(s.jdKey, s);
		return s;
	}

	/** The live session whose JDKey or XQMSvc.Session is the given key, or null. */
	public Session find(String key) {
		if (key == null || key.isEmpty()) return null;
		Session s = sessions.get(key);
		if (s == null) {
			for (Session x : sessions.values()) if (x.svcSession.equals(key)) s = x;
		}
		if (s != null && s.expires < System.currentTimeMillis()) {
			sessions.remove(s.jdKey);
			return null;
		}
		return s;
	}

	/** The live sessions of an account. */
	public List<Session> sessionsOf(Account a) {
		List<Session> out = new ArrayList<>();
		for (Session s : sessions.values()) if (s.account == a && s.expires >= System.currentTimeMillis()) out.add(s);
		return out;
	}

	public void close(Session s) {
		sessions.remove(s.jdKey);
	}

	/** The account when the password is its password (the guest account has none), else null. */
	public Account check(String account, String password) {
		Account a = accounts.get(account);
		if (a == null || a.isGuest() || !a.password.equals(password)) return null;
		return a;
	}

	public boolean changePassword(String account, String oldPassword, String newPassword) {
		Account a = check(account, oldPassword);
		if (a == null || newPassword == null || newPassword.isEmpty()) return false;
		a.password = newPassword;
		return true;
	}

	// ---- user data

	static String userKey(String d, String h) {
		return d + "|" + (h == null ? "" : h);
	}

	public UserItem getUserData(String account, String d, String h) {
		Map<String, UserItem> m = userData.get(account);
		return m == null ? null : m.get(userKey(d, h));
	}

	/** Stores the body as the account's item and returns its new revision (one more than before). */
	public synchronized int setUserData(String account, String d, String h, byte[] body) {
		Map<String, UserItem> m = userData.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
		UserItem old = m.get(userKey(d, h));
		int rev = old == null ? 1 : old.rev + 1;
		m.put(userKey(d, h), new UserItem(body, rev));
		return rev;
	}

	/** Stores the body as the account's item at the given revision. */
	public void putUserData(String account, String d, String h, byte[] body, int rev) {
		userData.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(userKey(d, h), new UserItem(body, rev));
	}

	/** Deletes the account's items of type d (and item h if given); returns how many went. */
	public int deleteUserData(String account, String d, String h) {
		Map<String, UserItem> m = userData.get(account);
		if (m == null) return 0;
		int n = 0;
		for (String k : new ArrayList<>(m.keySet())) {
			if (h != null && !h.isEmpty() ? k.equals(userKey(d, h)) : k.startsWith(d + "|")) {
				m.remove(k);
				n++;
			}
		}
		return n;
	}

	public synchronized String newSubId() {
		return "S" + (nextSubId++);
	}

	// ---- files

	/** File id → file, from appfiles/filemap.xml and the plain files under appfiles/. */
	public Map<String, File> files() {
		Map<String, File> out = new LinkedHashMap<>();
		File dir = new File(assetsDir, "appfiles");
		File[] list = dir.listFiles();
		if (list != null) {
			java.util.Arrays.sort(list);
			for (File f : list) if (f.isFile() && !f.getName().equals("filemap.xml")) out.put(f.getName(), f);
		}
		File map = new File(dir, "filemap.xml");
		if (map.isFile()) {
			try {
				javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
				org.w3c.dom.NodeList nodes = dbf.newDocumentBuilder().parse(map).getElementsByTagName("File");
				for (int i = 0; i < nodes.getLength(); i++) {
					org.w3c.dom.Element e = (org.w3c.dom.Element) nodes.item(i);
					File f = new File(dir, e.getAttribute("Path"));
					if (f.isFile()) out.put(e.getAttribute("ID"), f);
				}
			} catch (Exception e) {
				// an unreadable file map lists nothing more
			}
		}
		return out;
	}

	/** The file ids of a bundle (bundles.txt), or null when no line names the bundle. */
	public List<String> bundle(String bundleId) {
		for (String[] b : bundles) {
			if (!glob(b[0]).matcher(bundleId).matches()) continue;
			List<String> ids = new ArrayList<>();
			for (String id : files().keySet()) {
				for (String p : b[1].split(";")) {
					if (!p.isEmpty() && glob(p).matcher(id).matches() && !ids.contains(id)) ids.add(id);
				}
			}
			return ids;
		}
		return null;
	}

	static Pattern glob(String p) {
		String[] parts = p.split("\\*", -1);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) b.append(".*");
			b.append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(b.toString());
	}

	/** The last-modified mark of some content: the hex MD5 of its bytes. */
	public static String mark(byte[] content) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(content));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02X", x));
		return s.toString();
	}
}
