package stub.trade;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the broker's back office behind the trade ("spot") server: the users and their
 * accounts (data/accounts.txt), the order rules by product type (data/rules.properties: price
 * step, price limit around the reference price, quantity range), the prices orders are matched
 * against (data/prices.txt, and for the other stocks the quote stand-in serves its reference and
 * last price; or a price set while running), and per account the orders, their
 * fills and the holdings those fills make. A limit order that reaches the last price fills at
 * once at that price, as many as rest there (prices.txt's fourth column, else all of it), and
 * the rest works on; one that does not rests in the book until a price set later reaches it.
 * Orders and fills are dated by the trading day of the quote stand-in (its market.properties' tdate).
 */
public class TradeBook {

	/** Hears of every change to an account's orders, fills and holdings. */
	public interface Listener {
		void onOrderChanged(Account account, Order order, Fill fill);
	}

	public static class Account {
		public final int rid, type, modelId;
		public final String aid, branch;
		public final List<Order> orders = new CopyOnWriteArrayList<>();
		public final List<Fill> fills = new CopyOnWriteArrayList<>();
		/** Holdings by symbol. */
		public final Map<String, Holding> holdings = new LinkedHashMap<>();

		Account(int rid, int type, String aid, String branch, int modelId) {
			this.rid = rid;
			this.type = type;
			this.aid = aid;
			this.branch = branch;
			this.modelId = modelId;
		}
	}

	public static class User {
		public final String id, name;
		volatile String password;
		public final List<Account> accounts = new ArrayList<>();

		User(String id, String password, String name) {
			this.id = id;
			this.password = password;
			this.name = name;
		}

		public boolean checkPassword(String p) {
			return password.equals(p);
		}
	}

	public static class Order {
		public int rid;
		public String token, displayNo, symbol, bs, tdate, time;
		public int tt, ot, cond, priceType, qty, qtyMatched, qtyCancelled;
		public BigDecimal price;
		/** 0 working, 1 filled, 2 cancelled. */
		public int state;

		public int working() {
			return qty - qtyMatched - qtyCancelled;
		}

		public String stateText() {
			return state == 1 ? "Filled" : state == 2 ? "Cancelled" : qtyMatched > 0 ? "Partly filled" : "Working";
		}
	}

	public static class Fill {
		public int rid, orderRid, qty;
		public String symbol, bs, time, tdate;
		public int tt;
		public BigDecimal price;
		/** Profit or loss realised by the part of the fill that closed a position. */
		public BigDecimal realized = BigDecimal.ZERO;
		/** Shares or contracts of the fill that closed a position. */
		public long closed;
	}

	public static class Holding {
		public String symbol;
		/** Shares (stocks) or contracts; negative for a short position. */
		public long qty;
		public BigDecimal cost = BigDecimal.ZERO;

		public BigDecimal avgPrice() {
			return qty == 0 ? BigDecimal.ZERO : cost.divide(BigDecimal.valueOf(qty), 4, BigDecimal.ROUND_HALF_UP);
		}
	}

	/** Why an order was refused: a code and a message, as the client shows them. */
	public static class Refusal extends Exception {
		public final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, BigDecimal[]> prices = new LinkedHashMap<>();   // xqId -> {ref, last}
	/** The stocks (market 1 of the exchange TW) of the quote stand-in's data, as its market stands at its start, by the app's xqId ("2454.TW"). */
	final Map<String, stub.quote.Market.Book> quoteStocks = new LinkedHashMap<>();
	private final Map<String, Integer> resting = new LinkedHashMap<>();   // xqId -> shares (contracts) one match fills at the last price
	private final Properties rules = new Properties();
	private volatile Listener listener;
	private int nextOrderRid = 1, nextFillRid = 1;
	/** The trading day (yyyyMMdd): the quote stand-in's, as both stand for one market. */
	public String day;

	/** The time of day in the format: the running quote stand-in's market clock (one market), else the machine's. */
	public static String time(String format) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		stub.quote.QuoteStub quote = stub.quote.QuoteStub.running();
		if (quote != null) {
			int clock = quote.market().clock();
			cal.set(java.util.Calendar.HOUR_OF_DAY, clock / 10000);
			cal.set(java.util.Calendar.MINUTE, clock / 100 % 100);
			cal.set(java.util.Calendar.SECOND, clock % 100);
		}
		return new SimpleDateFormat(format).format(cal.getTime());
	}

	public static TradeBook load(File dir) throws IOException {
		TradeBook b = new TradeBook();
		for (String line : lines(new File(dir, "accounts.txt"))) {
			String[] f = line.split("\\|");
			User u = new User(f[0], f[1], f[2]);
			for (String a : f[3].split(",")) {
				String[] p = a.split(":");
				u.accounts.add(new Account(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p[2], p[3], Integer.parseInt(p[4])));
			}
			b.users.put(u.id, u);
		}
		for (String line : lines(new File(dir, "prices.txt"))) {
			String[] f = line.split("\\|");
			b.prices.put(f[0], new BigDecimal[] {new BigDecimal(f[1]), new BigDecimal(f[2])});
			if (f.length > 3) b.resting.put(f[0], Integer.parseInt(f[3]));
		}
		// the stocks that only the quote stand-in lists: its reference, and its last price at its start (else the reference)
		stub.quote.Market quote = stub.quote.Market.load();
		for (stub.quote.Market.Book s : quote.books.values())
			if (s.market == 1 && s.key.endsWith(",1")) b.quoteStocks.put(s.key.replace(",1", ".TW"), s);
		for (Map.Entry<String, stub.quote.Market.Book> e : b.quoteStocks.entrySet()) {
			stub.quote.Market.Book s = e.getValue();
			BigDecimal ref = BigDecimal.valueOf(s.ref, s.decimals).stripTrailingZeros();
			b.prices.putIfAbsent(e.getKey(), new BigDecimal[] {ref, s.hasTrades() ? BigDecimal.valueOf(s.last, s.decimals).stripTrailingZeros() : ref});
		}
		try (java.io.Reader r = Files.newBufferedReader(new File(dir, "rules.properties").toPath(), StandardCharsets.UTF_8)) {
			b.rules.load(r);
		}
		b.day = String.valueOf(quote.tdate);
		return b;
	}

	/** The data files beside this class in the source tree (stubs/stub/trade/data). */
	public static TradeBook load() throws IOException {
		return load(defaultDataDir());
	}

	public static File defaultDataDir() {
		String base = System.getProperty("stub.trade.data");
		if (base != null) return new File(base);
		File f = new File("stubs/stub/trade/data");
		return f.isDirectory() ? f : new File(System.getProperty("user.dir"), "stubs/stub/trade/data");
	}

	static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<>();
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			l = l.trim();
			if (!l.isEmpty() && !l.startsWith("#")) out.add(l);
		}
		return out;
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public synchronized User user(String id) {
		return users.get(id);
	}

	public synchronized void changePassword(User u, String newPassword) {
		u.password = newPassword;
	}

	/** The user who has the account aid at the branch, or null. */
	public synchronized User owner(String aid, String branch) {
		for (User u : users.values())
			for (Account a : u.accounts)
				if (a.aid.equals(aid) && a.branch.equals(branch)) return u;
		return null;
	}

	public synchronized Account account(String aid) {
		for (User u : users.values())
			for (Account a : u.accounts)
				if (a.aid.equals(aid)) return a;
		return null;
	}

	public synchronized BigDecimal lastPrice(String symbol) {
		BigDecimal[] p = prices.get(symbol);
		return p == null ? null : p[1];
	}

	public synchronized BigDecimal refPrice(String symbol) {
		BigDecimal[] p = prices.get(symbol);
		return p == null ? null : p[0];
	}

	/** Checks an order against the rules of its product type; throws the refusal. */
	public synchronized void check(int tt, String symbol, String bs, BigDecimal price, int priceType, int qty) throws Refusal {
		BigDecimal[] p = prices.get(symbol);
		if (p == null) throw new Refusal("E_SYMBOL", "Unknown symbol " + symbol);
		if (!"B".equals(bs) && !"S".equals(bs)) throw new Refusal("E_BS", "Buy or sell is missing");
		int[] q = qtyRange(tt);
		if (qty < q[0] || qty > q[1]) throw new Refusal("E_QTY", "Quantity must be from " + q[0] + " to " + q[1]);
		if (priceType != 0) return;   // market and limit-up/down orders take the book's price
		if (price == null || price.signum() <= 0) throw new Refusal("E_PRICE", "Price must be above zero");
		BigDecimal step = tickAt(tt, symbol, price);
		if (price.remainder(step).signum() != 0)
			throw new Refusal("E_TICK", "Price " + price.stripTrailingZeros().toPlainString() + " is not on the price step "
					+ step.stripTrailingZeros().toPlainString());
		int limit = Integer.parseInt(rules.getProperty("limit." + tt, "0"));
		if (limit > 0) {
			// a spread's band is its near leg's (p[2]), around the spread's reference
			BigDecimal band = p[p.length > 2 ? 2 : 0].multiply(BigDecimal.valueOf(limit)).divide(BigDecimal.valueOf(100));
			if (price.compareTo(p[0].add(band)) > 0 || price.compareTo(p[0].subtract(band)) < 0)
				throw new Refusal("E_LIMIT", "Price is outside the limits " + p[0].subtract(band).toPlainString()
						+ " - " + p[0].add(band).toPlainString());
		}
	}

	BigDecimal tickAt(int tt, String symbol, BigDecimal price) {
		// a symbol of a kind of its own (kind.<xqId>, e.g. an ETF) takes that kind's steps (tick.<tt>.<kind>) where the rules give them
		String table = rules.getProperty("tick." + tt + "." + rules.getProperty("kind." + symbol, ""), rules.getProperty("tick." + tt, "*:0.01"));
		BigDecimal step = BigDecimal.ONE;
		for (String part : table.split(",")) {
			String[] s = part.split(":");
			step = new BigDecimal(s[1]);
			if (s[0].equals("*") || price.compareTo(new BigDecimal(s[0])) < 0) break;
		}
		return step;
	}

	int[] qtyRange(int tt) {
		String[] r = rules.getProperty("qty." + tt, "1:999999").split(":");
		return new int[] {Integer.parseInt(r[0]), Integer.parseInt(r[1])};
	}

	/** A number from the rules file, or the default given. */
	BigDecimal rule(String key, String def) {
		return new BigDecimal(rules.getProperty(key, def).trim());
	}

	int lot(int tt) {
		return Integer.parseInt(rules.getProperty("lot." + tt, "1"));
	}

	/** A text setting from the rules file, or the default given. */
	String setting(String key, String def) {
		return rules.getProperty(key, def).trim();
	}

	/** Takes a checked order into the account's book and matches it; returns it. */
	public Order place(Account a, String token, int tt, int ot, int cond, String symbol, String bs, BigDecimal price,
			int priceType, int qty) throws Refusal {
		Order o;
		synchronized (this) {
			check(tt, symbol, bs, price, priceType, qty);
			o = new Order();
			o.rid = nextOrderRid++;
			o.token = token;
			o.displayNo = String.format("X%04d", o.rid);
			o.tt = tt;
			o.ot = ot;
			o.cond = cond;
			o.symbol = symbol;
			o.bs = bs;
			o.priceType = priceType;
			o.price = priceType == 0 ? price : lastPrice(symbol);
			o.qty = qty;
			o.tdate = day;
			o.time = time("HH:mm:ss");
			a.orders.add(o);
		}
		notify(a, o, null);
		match(a, o);
		return o;
	}

	/**
	 * A two-leg order (the app sends both legs with their sides; the order's side is the second
	 * leg's): a calendar spread of two futures months, or an option strategy's two strikes. One
	 * order on "near/far", whose reference and last price are the second leg's less the first's
	 * (legs of opposite sides: far month less near, or the bought call less the sold one of a bull
	 * call spread) or the two added (legs of one side, as a straddle); matched as any other order.
	 */
	public Order placeSpread(Account a, String token, int tt, int ot, int cond, String near, String far, String bs1, String bs,
			BigDecimal price, int priceType, int qty) throws Refusal {
		String symbol = near + "/" + far;
		synchronized (this) {
			BigDecimal[] p1 = prices.get(near), p2 = prices.get(far);
			if (p1 == null || p2 == null) throw new Refusal("E_SYMBOL", "Unknown spread " + symbol);
			int sign = bs.equals(bs1) ? 1 : -1;
			prices.put(symbol, new BigDecimal[] {p2[0].add(p1[0].multiply(BigDecimal.valueOf(sign))),
					p2[1].add(p1[1].multiply(BigDecimal.valueOf(sign))), p1[0]});
		}
		return place(a, token, tt, ot, cond, symbol, bs, price, priceType, qty);
	}

	/** Changes the working quantity (down to what is filled), the price, or cancels. */
	public Order modify(Account a, int orderRid, int action, int qty, BigDecimal price) throws Refusal {
		Order o = find(a, orderRid);
		synchronized (this) {
			if (o == null) throw new Refusal("E_ORDER", "No such order");
			if (o.state != 0) throw new Refusal("E_STATE", "The order is no longer working");
			if (action == 1) {   // cancel
				o.qtyCancelled += o.working();
				o.state = 2;
			} else if (action == 0) {   // reduce quantity by qty
				if (qty <= 0 || qty > o.working()) throw new Refusal("E_QTY", "Can reduce by 1 to " + o.working());
				o.qtyCancelled += qty;
				if (o.working() == 0) o.state = 2;
			} else {   // new price
				check(o.tt, o.symbol, o.bs, price, 0, Math.max(o.working(), qtyRange(o.tt)[0]));
				o.price = price;
			}
		}
		notify(a, o, null);
		if (action == 2) match(a, o);
		return o;
	}

	public Order find(Account a, int orderRid) {
		for (Order o : a.orders)
			if (o.rid == orderRid) return o;
		return null;
	}

	/** Sets a symbol's last price and matches the orders it now reaches. */
	public void setPrice(String symbol, BigDecimal last) {
		synchronized (this) {
			BigDecimal[] p = prices.get(symbol);
			if (p == null) prices.put(symbol, new BigDecimal[] {last, last});
			else p[1] = last;
		}
		List<Account> all = new ArrayList<>();
		synchronized (this) {
			for (User u : users.values()) all.addAll(u.accounts);
		}
		for (Account a : all)
			for (Order o : a.orders)
				if (o.symbol.equals(symbol)) match(a, o);
	}

	/** Fills the working quantity, up to what rests at the last price, at that price when the order's price reaches it. */
	private void match(Account a, Order o) {
		Fill f;
		synchronized (this) {
			BigDecimal last = lastPrice(o.symbol);
			if (o.state != 0 || last == null || o.working() <= 0) return;
			boolean reaches = "B".equals(o.bs) ? o.price.compareTo(last) >= 0 : o.price.compareTo(last) <= 0;
			if (!reaches) return;
			f = new Fill();
			f.rid = nextFillRid++;
			f.orderRid = o.rid;
			f.qty = Math.min(o.working(), resting.containsKey(o.symbol) ? resting.get(o.symbol) / lot(o.tt) : o.working());
			f.symbol = o.symbol;
			f.bs = o.bs;
			f.price = last;
			f.tt = o.tt;
			f.tdate = o.tdate;
			f.time = time("HH:mm:ss");
			o.qtyMatched += f.qty;
			if (o.working() == 0) o.state = 1;
			a.fills.add(f);
			Holding h = a.holdings.get(o.symbol);
			if (h == null) {
				h = new Holding();
				h.symbol = o.symbol;
				a.holdings.put(o.symbol, h);
			}
			long units = (long) f.qty * lot(o.tt);
			long signed = "B".equals(f.bs) ? units : -units;
			if (h.qty != 0 && Long.signum(h.qty) != Long.signum(signed)) {
				// Closing: the cost leaves at the average price of what was held.
				long closed = Math.min(Math.abs(h.qty), units);
				f.closed = closed;
				f.realized = last.subtract(h.avgPrice()).multiply(BigDecimal.valueOf(Long.signum(h.qty) * closed));
				h.cost = h.cost.subtract(h.avgPrice().multiply(BigDecimal.valueOf(Long.signum(h.qty) * closed)));
				long opened = units - closed;
				h.qty += signed;
				if (opened > 0) h.cost = last.multiply(BigDecimal.valueOf(h.qty));
			} else {
				h.qty += signed;
				h.cost = h.cost.add(last.multiply(BigDecimal.valueOf(signed)));
			}
			if (h.qty == 0) a.holdings.remove(o.symbol);
		}
		notify(a, o, f);
	}

	private void notify(Account a, Order o, Fill f) {
		Listener l = listener;
		if (l != null) l.onOrderChanged(a, o, f);
	}
}
