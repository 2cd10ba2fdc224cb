package stub.quote;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the quote server's market: the symbols, trades and news of one trading day, read
 * from the files in stubs/stub/quote/data (market.properties, symbols.txt, trades.txt, oddtrades.txt:
 * the stocks' odd-lot trades in their intraday odd-lot session, news.txt, pastnews.txt: headlines
 * of earlier days).
 * Trades are played one at a time in time order; quotes, ticks, minute bars and price-volume
 * histograms are computed from the trades played so far, news items show once the market clock
 * (the time of the last played trade) reaches their time, and alert conditions are checked
 * against each played trade. Prices are kept as integers scaled by the symbol's decimals, as the
 * quote server sends them.
 */
public class Market {

	/** Where the data files are, unless the caller names another folder. */
	public static final String DATA_DIR = "stubs/stub/quote/data";

	/** Something that happened while a trade was played, for the server to push to its refs. */
	public interface Listener {
		void onTrade(Book book, Trade trade);
		void onNews(String topic, News item);
		void onAlert(Alert alert, Trade trade);
	}

	public static class Trade {
		public final String key;
		public final int time;       // HHMMSS
		public final long price;     // scaled
		public final long volume;
		/** 1 outer (at a higher price than the last), -1 inner (lower), 0 neither; set when played. */
		public int side;
		/** 1-based number of the trade in its symbol's day. */
		public int index;
		/** An odd-lot trade (volume in shares), played on the symbol's odd-lot book. */
		public boolean odd;

		Trade(String key, int time, long price, long volume) {
			this.key = key;
			this.time = time;
			this.price = price;
			this.volume = volume;
		}
	}

	/** One row of the price-volume histogram. */
	public static class PriceVolume {
		public long in, out, neutral;
		public long total() { return in + out + neutral; }
	}

	public static class News {
		public final String topic;
		public final int time;       // HHMMSS
		public final String title, related, content;
		public int index;            // 1-based within its topic

		News(String topic, int time, String title, String related, String content) {
			this.topic = topic;
			this.time = time;
			this.title = title;
			this.related = related;
			this.content = content;
		}
	}

	/** An alert condition (its id as the web service names it): the symbol's last price at or above (">=") or at or below ("<=") a price. */
	public static class Alert {
		public final String sensorId, condId, key, op;
		public final long price;
		public boolean hit;
		public int gidx;
		/** The condition as its alert message tells it (the condition's name and its value). */
		public String desc = "";
		public Trade trade;

		Alert(String sensorId, String condId, String key, String op, long price) {
			this.sensorId = sensorId;
			this.condId = condId;
			this.key = key;
			this.op = op;
			this.price = price;
		}

		boolean meets(long last) {
			return ">=".equals(op) ? last >= price : last <= price;
		}
	}

	/** One symbol: its reference data and what its played trades add up to. */
	public static class Book {
		public final String key, name;
		public final int market, subtype, scale, decimals;
		public final long ref, step;
		public final int open, close;          // HHMM of the session
		/** The key of the symbol a warrant, future or option is of; "" for none. */
		public String underlying = "";
		public final List<Trade> ticks = new ArrayList<>();
		public final TreeMap<Long, PriceVolume> pvh = new TreeMap<>();
		public long first, high, low, last, volume, amount, in, out;
		public int time;

		Book(String key, String name, int market, int subtype, int scale, int decimals, long ref, long step, int open, int close) {
			this.key = key;
			this.name = name;
			this.market = market;
			this.subtype = subtype;
			this.scale = scale;
			this.decimals = decimals;
			this.ref = ref;
			this.step = step;
			this.open = open;
			this.close = close;
		}

		void play(Trade t) {
			int side = 0;
			if (!ticks.isEmpty()) {
				side = t.price > last ? 1 : t.price < last ? -1 : ticks.get(ticks.size() - 1).side;
			}
			t.side = side;
			t.index = ticks.size() + 1;
			if (ticks.isEmpty()) {
				first = high = low = t.price;
			}
			high = Math.max(high, t.price);
			low = Math.min(low, t.price);
			last = t.price;
			time = t.time;
			volume += t.volume;
			amount += t.price * t.volume;
			PriceVolume pv = pvh.computeIfAbsent(t.price, p -> new PriceVolume());
			if (side > 0) {
				out += t.volume;
				pv.out += t.volume;
			} else if (side < 0) {
				in += t.volume;
				pv.in += t.volume;
			} else {
				pv.neutral += t.volume;
			}
			ticks.add(t);
		}

		public boolean hasTrades() { return !ticks.isEmpty(); }

		/** Minutes from the session open to a trade time (HHMMSS). */
		public int minutesFromOpen(int hhmmss) {
			return (hhmmss / 10000 * 60 + hhmmss / 100 % 100) - (open / 100 * 60 + open % 100);
		}

		/** The minute bars of `freq` minutes, keyed by their start in minutes from the open. */
		public TreeMap<Integer, long[]> bars(int freq) {
			TreeMap<Integer, long[]> bars = new TreeMap<>();
			for (Trade t : ticks) {
				int m = Math.max(0, minutesFromOpen(t.time)) / freq * freq;
				long[] b = bars.get(m);
				if (b == null) {
					// open, high, low, close, volume, amount
					bars.put(m, new long[] {t.price, t.price, t.price, t.price, t.volume, t.price * t.volume});
				} else {
					b[1] = Math.max(b[1], t.price);
					b[2] = Math.min(b[2], t.price);
					b[3] = t.price;
					b[4] += t.volume;
					b[5] += t.price * t.volume;
				}
			}
			return bars;
		}

		/** Limit prices: the reference price plus or minus ten percent, on the price step. */
		public long upLimit() { return ref + ref / 10 / step * step; }
		public long downLimit() { return ref - ref / 10 / step * step; }

		/** The volume traded at a price so far, at least 1: the size shown at that bid/ask level. */
		public long sizeAt(long price) {
			PriceVolume pv = pvh.get(price);
			return pv == null ? 1 : Math.max(1, pv.total());
		}

		/** Time of the extreme price (the first trade at it), HHMMSS. */
		public int timeOf(long price) {
			for (Trade t : ticks) {
				if (t.price == price) return t.time;
			}
			return time;
		}
	}

	public final int tdate;
	public final Map<String, Book> books = new LinkedHashMap<>();
	/** The stocks' odd-lot books (their odd-lot session's trades), by the same keys. */
	public final Map<String, Book> oddBooks = new LinkedHashMap<>();
	public final Map<String, List<News>> news = new LinkedHashMap<>();
	/** Headlines of earlier days (pastnews.txt), by topic and date: "XNU8 20231229". */
	private final Map<String, List<News>> pastNews = new LinkedHashMap<>();
	private final List<Trade> script = new ArrayList<>();
	private final List<News> newsScript = new ArrayList<>();
	private final List<Alert> alerts = new ArrayList<>();
	/** The system announcements (push message type 6, announcements.txt): {id, yyyyMMdd-HHmmss, title, gidx}; gidx counts on with the alerts'. */
	public final List<String[]> announcements = new ArrayList<>();
	private int nextTrade = 0;
	private int nextNews = 0;
	private int clock;              // HHMMSS of the last played trade
	private int repeated;           // trades played again after the day's
	private int hits = 0;
	private Listener listener;

	private Market(int tdate, int clock) {
		this.tdate = tdate;
		this.clock = clock;
	}

	public static Market load() throws IOException {
		return load(new File(System.getProperty("stub.quote.data", DATA_DIR)));
	}

	/**
	 * Reads the folder's files and plays the trades up to the time named by `played` in
	 * market.properties.
	 */
	public static Market load(File dir) throws IOException {
		Properties props = new Properties();
		try (java.io.Reader r = Files.newBufferedReader(new File(dir, "market.properties").toPath(), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		Market m = new Market(Integer.parseInt(props.getProperty("tdate").trim()), 0);
		// key | name | market | subtype | scale | decimals | reference price | price step | open HHMM | close HHMM | underlying
		for (String[] f : rows(new File(dir, "symbols.txt"), 11)) {
			int dec = Integer.parseInt(f[5]);
			m.books.put(f[0], new Book(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), dec,
					scaled(f[6], dec), scaled(f[7], dec), Integer.parseInt(f[8]), Integer.parseInt(f[9])));
			m.books.get(f[0]).underlying = f[10];
		}
		// key | HHMMSS | price | volume
		for (String[] f : rows(new File(dir, "trades.txt"), 4)) {
			Book b = m.books.get(f[0]);
			if (b == null) throw new IOException("trade for an unknown symbol " + f[0]);
			m.script.add(new Trade(f[0], Integer.parseInt(f[1]), scaled(f[2], b.decimals), Long.parseLong(f[3])));
		}
		// key | HHMMSS | price | volume (shares): odd-lot trades, played in time order with the others
		File odd = new File(dir, "oddtrades.txt");
		for (String[] f : odd.exists() ? rows(odd, 4) : new ArrayList<String[]>()) {
			Book b = m.books.get(f[0]);
			if (b == null) throw new IOException("odd-lot trade for an unknown symbol " + f[0]);
			m.oddBooks.computeIfAbsent(f[0], k -> new Book(b.key, b.name, b.market, b.subtype, b.scale, b.decimals, b.ref, b.step, b.open, b.close));
			Trade t = new Trade(f[0], Integer.parseInt(f[1]), scaled(f[2], b.decimals), Long.parseLong(f[3]));
			t.odd = true;
			m.script.add(t);
		}
		// topic | HHMMSS | title | related symbols | content
		for (String[] f : rows(new File(dir, "news.txt"), 5)) {
			m.newsScript.add(new News(f[0], Integer.parseInt(f[1]), f[2], f[3], f[4]));
		}
		m.newsScript.sort((a, b) -> Integer.compare(a.time, b.time));
		// yyyyMMdd | topic | HHMMSS | title | related symbols | content
		File past = new File(dir, "pastnews.txt");
		for (String[] f : past.exists() ? rows(past, 6) : new ArrayList<String[]>()) {
			List<News> l = m.pastNews.computeIfAbsent(f[1] + " " + f[0], k -> new ArrayList<>());
			l.add(new News(f[1], Integer.parseInt(f[2]), f[3], f[4], f[5]));
			l.get(l.size() - 1).index = l.size();
		}
		m.script.sort((a, b) -> Integer.compare(a.time, b.time));
		// id | yyyyMMdd-HHmmss | title (the web stand-in serves each one's text under its id)
		File announced = new File(dir, "announcements.txt");
		for (String[] f : announced.exists() ? rows(announced, 3) : new ArrayList<String[]>()) m.announcements.add(new String[] {f[0], f[1], f[2], String.valueOf(++m.hits)});
		int played = Integer.parseInt(props.getProperty("played", "0").trim());
		while (m.nextTrade < m.script.size() && m.script.get(m.nextTrade).time <= played) {
			m.playNext();
		}
		m.clock = Math.max(m.clock, played);
		m.releaseNews();
		return m;
	}

	static List<String[]> rows(File file, int columns) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (f.length != columns) throw new IOException(file.getName() + ": " + columns + " columns expected: " + line);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			out.add(f);
		}
		return out;
	}

	/** "600.5" with 2 decimals gives 60050. */
	public static long scaled(String price, int decimals) {
		return new BigDecimal(price).movePointRight(decimals).setScale(0, RoundingMode.UNNECESSARY).longValueExact();
	}

	public synchronized void setListener(Listener l) {
		listener = l;
	}

	public synchronized Book book(String key) {
		return books.get(key);
	}

	/** The symbol's odd-lot book, or null when it has no odd-lot trades. */
	public synchronized Book oddBook(String key) {
		return oddBooks.get(key);
	}

	public synchronized int clock() {
		return clock;
	}

	/** The news of a topic that the clock has reached, oldest first. */
	public synchronized List<News> news(String topic) {
		List<News> l = news.get(topic);
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	/** The news of a topic on a day: that of the market's day, or an earlier day's. */
	public synchronized List<News> news(String topic, int date) {
		return date == tdate ? news(topic) : new ArrayList<>(pastNews.getOrDefault(topic + " " + date, new ArrayList<>()));
	}

	/** True while there are trades to play: the day's, then (the market going on) their repeats. */
	public synchronized boolean hasMoreTrades() {
		return !script.isEmpty();
	}

	/**
	 * Plays the next trade of the day: the symbol's book takes it, the news up to its time are
	 * released and the alert conditions are checked. After the day's trades the market goes on:
	 * they are played again in their order, each one second after the last played trade, so
	 * prices stay those of the data. Returns it, or null when there are no trades.
	 */
	public synchronized Trade playNext() {
		if (script.isEmpty()) return null;
		Trade t;
		if (nextTrade < script.size()) {
			t = script.get(nextTrade++);
		} else {
			Trade again = script.get(repeated++ % script.size());
			t = new Trade(again.key, nextSecond(clock), again.price, again.volume);
			t.odd = again.odd;
		}
		Book b = (t.odd ? oddBooks : books).get(t.key);
		b.play(t);
		clock = Math.max(clock, t.time);
		if (listener != null) listener.onTrade(b, t);
		releaseNews();
		for (Alert a : alerts) {
			if (!a.hit && !t.odd && a.key.equals(t.key) && a.meets(t.price)) {
				fire(a, t);
			}
		}
		return t;
	}

	/** HHMMSS one second later. */
	static int nextSecond(int hhmmss) {
		int seconds = hhmmss / 10000 * 3600 + hhmmss / 100 % 100 * 60 + hhmmss % 100 + 1;
		return seconds / 3600 * 10000 + seconds / 60 % 60 * 100 + seconds % 60;
	}

	private void releaseNews() {
		while (nextNews < newsScript.size() && newsScript.get(nextNews).time <= clock) {
			News n = newsScript.get(nextNews++);
			List<News> l = news.computeIfAbsent(n.topic, k -> new ArrayList<>());
			l.add(n);
			n.index = l.size();
			if (listener != null) listener.onNews(n.topic, n);
		}
	}

	private void fire(Alert a, Trade t) {
		a.hit = true;
		a.trade = t;
		a.gidx = ++hits;
		if (listener != null) listener.onAlert(a, t);
	}

	/**
	 * Sets an alert condition (as the app's alert settings give it): when a played trade of the
	 * symbol meets it, an alert message goes to the connections that ref the sensor id. A
	 * condition that the present last price already meets is not fired until a trade meets it.
	 */
	public synchronized Alert setAlert(String sensorId, String condId, String key, String op, String price) {
		Book b = books.get(key);
		if (b == null) throw new IllegalArgumentException("unknown symbol " + key);
		if (!">=".equals(op) && !"<=".equals(op)) throw new IllegalArgumentException("op must be >= or <=: " + op);
		Alert a = new Alert(sensorId, condId, key, op, scaled(price, b.decimals));
		alerts.add(a);
		return a;
	}

	/** The alerts of a sensor that have fired, in the order they fired. */
	public synchronized List<Alert> hits(String sensorId) {
		List<Alert> out = new ArrayList<>();
		for (Alert a : alerts) {
			if (a.hit && a.sensorId.equals(sensorId)) out.add(a);
		}
		out.sort((x, y) -> Integer.compare(x.gidx, y.gidx));
		return out;
	}
}
