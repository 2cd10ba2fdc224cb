package stub.quote;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.garnebex.djcore.util.symbol.SymbolId;

import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.GetMinTickHistPacket;
import pkts.GetNewsContentPacket;
import pkts.GetNewsHistPacket;
import pkts.GetNewsStatusPacket;
import pkts.GetPVHPacket;
import pkts.GetQuotePacket;
import pkts.GetSymInfoPacket;
import pkts.GetTickHistPacket;
import pkts.GetXsSensorHistPacket;
import pkts.MinTickHistUpdatePacket;
import pkts.MinTickRefPacket;
import pkts.MinTickUpdatePacket;
import pkts.NewsContentUpdatePacket;
import pkts.NewsHistUpdatePacket;
import pkts.NewsRefPacket;
import pkts.NewsStatusUpdatePacket;
import pkts.NewsUpdatePacket;
import pkts.PVHRefPacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteRefPacket;
import pkts.QuoteUpdatePacket;
import pkts.RefStatusPacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickRefPacket;
import pkts.TickUpdatePacket;
import pkts.UserDataUpdatePacket;
import pkts.XsSensorHistUpdatePacket;
import pkts.XsSensorRefPacket;
import pkts.XsSensorUpdatePacket;

/**
 * Stand-in for one client connection of the quote server: it answers the packets the app's quote
 * client (SymbolPacketHandler) sends, echoing each request's seq in its reply, keeps the
 * connection's quote, tick, minute-bar, price-volume, news and sensor refs, and builds the
 * updates that QuoteStub pushes to the connections that ref a symbol.
 */
public class QuoteSession {

	/** Where this connection's packets go (a TCP channel or a WebSocket), framed in the order sent. */
	public interface Sink {
		void send(BasePacket packet);
	}

	/** Error codes of the replies: NoTick is the client's own ResponseCode "T003". */
	static final String ERR_SYMBOL = "S001", ERR_NOTICK = "T003", ERR_NONEWS = "N002";
	static final int TICK_PRICE = 1;          // QuoteDataType.Price
	static final int TICK_ODD = 58;           // QuoteDataType.OddPrice: odd-lot trades
	static final int TICK_INDICATOR = 55;     // QuoteDataType.ChartRealTimeIndicator: the day's minutes of the trend chart's indicators
	static final int SENSOR_ALERT_TYPE = 3;   // PushMsgType SC_Alert

	final Market market;
	final Sink sink;
	volatile boolean connected;
	volatile String appId = "", jdUserId = "";
	// Written by the connection's thread, read by the thread that plays the trades.
	final Set<String> quoteRefs = ConcurrentHashMap.newKeySet();
	final Map<String, Set<Integer>> tickRefs = new ConcurrentHashMap<>();
	final Map<String, Set<String>> minTickRefs = new ConcurrentHashMap<>();  // key -> "mtype:freq"
	final Set<String> pvhRefs = ConcurrentHashMap.newKeySet();
	/** Each news topic with its count of refs: the app refs a topic for each list that shows it (NewsRef per key). */
	final Map<String, Integer> newsRefs = new ConcurrentHashMap<>();
	final Set<String> sensorRefs = ConcurrentHashMap.newKeySet();

	public QuoteSession(Market market, Sink sink) {
		this.market = market;
		this.sink = sink;
	}

	void send(BasePacket p) {
		sink.send(p);
	}

	/** Handles one packet from the client. Returns false when the connection is to be closed. */
	public boolean onPacket(BasePacket p) {
		switch (p.getPacketType()) {
			case Connect: {
				ConnectPacket c = (ConnectPacket) p;
				ConnectStatusPacket s = new ConnectStatusPacket(c.m_seq, Omits.OmitString, Omits.OmitString);
				s.m_serverid = 1;
				connected = true;
				appId = c.m_appid == null ? "" : c.m_appid;
				jdUserId = c.m_jduserid == null ? "" : c.m_jduserid;
				// a login without a JD user id (a broker's): the user is the account the web stand-in's login reply put in XQMRT.Extra
				if (jdUserId.isEmpty() && c.m_extra != null && !c.m_extra.isEmpty()) jdUserId = "J" + c.m_extra;
				send(s);
				break;
			}
			case Alive: {
				AlivePacket a = (AlivePacket) p;
				send(new AliveStatusPacket(a.m_seq, serverTime(), a.m_omit_count ? 0 : a.m_count));
				break;
			}
			case Disconnect:
				return false;
			case QuoteRef: onQuoteRef((QuoteRefPacket) p); break;
			case GetQuote: {
				GetQuotePacket g = (GetQuotePacket) p;
				// the quote service asks by its own key ("2330.TW"); the books are kept by the fixed one
				SymbolId key = SymbolId.parseKey(g.m_id, false);
				Market.Book b = market.book(g.m_id.indexOf(',') < 0 && key.mExchID != null ? SymbolId.formatKey(key.mBaseID, key.mExchID, true) : g.m_id);
				send(b == null ? quoteError(g.m_seq, g.m_id) : quote(b, g.m_seq, true));
				break;
			}
			case GetSymInfo: {
				GetSymInfoPacket g = (GetSymInfoPacket) p;
				send(symInfo(g.m_id, g.m_seq));
				break;
			}
			case TickRef: onTickRef((TickRefPacket) p); break;
			case GetTickHist: onGetTickHist((GetTickHistPacket) p); break;
			case MinTickRef: onMinTickRef((MinTickRefPacket) p); break;
			case GetMinTickHist: onGetMinTickHist((GetMinTickHistPacket) p); break;
			case PVHRef: {
				PVHRefPacket r = (PVHRefPacket) p;
				for (String id : r.m_id.split(";")) {
					if (id.startsWith("-")) {
						pvhRefs.remove(id.substring(1));
					} else {
						if (market.book(id) != null) pvhRefs.add(id);
						send(pvh(id, r.m_seq, null));
					}
				}
				break;
			}
			case GetPVH: {
				GetPVHPacket g = (GetPVHPacket) p;
				send(pvh(g.m_id, g.m_seq, null));
				break;
			}
			case NewsRef: onNewsRef((NewsRefPacket) p); break;
			case GetNewsStatus: {
				GetNewsStatusPacket g = (GetNewsStatusPacket) p;
				send(new NewsStatusUpdatePacket(g.m_seq, Omits.OmitString, Omits.OmitString, g.m_id, Omits.OmitInt,
						new NewsStatusUpdatePacket.Data(market.tdate, market.news(g.m_id).size())));
				break;
			}
			case GetNewsHist: onGetNewsHist((GetNewsHistPacket) p); break;
			case GetNewsContent: onGetNewsContent((GetNewsContentPacket) p); break;
			case XsSensorRef: {
				XsSensorRefPacket r = (XsSensorRefPacket) p;
				for (String id : r.m_id.split("[;,]")) {
					if (id.startsWith("-")) sensorRefs.remove(id.substring(1));
					else if (!id.isEmpty()) sensorRefs.add(id);
				}
				send(new RefStatusPacket(r.m_seq, Omits.OmitString, Omits.OmitString, RefStatusPacket.ErrorSymbol.Omit));
				break;
			}
			case GetXsSensorHist: onGetXsSensorHist((GetXsSensorHistPacket) p); break;
			default:
				break;
		}
		return true;
	}

	String serverTime() {
		return String.format("%d-%06d", market.tdate, market.clock());
	}

	// ---------------------------------------------------------------- quotes

	private void onQuoteRef(QuoteRefPacket r) {
		RefStatusPacket.ErrorSymbol bad = new RefStatusPacket.ErrorSymbol();
		for (String id : r.m_id.split(";")) {
			if (id.isEmpty()) continue;
			if (id.startsWith("-")) {
				quoteRefs.remove(id.substring(1));
				continue;
			}
			Market.Book b = market.book(id);
			send(symInfo(id, r.m_seq));
			if (b == null) {
				bad.add(id);
				continue;
			}
			quoteRefs.add(id);
			send(quote(b, r.m_seq, true));
		}
		send(new RefStatusPacket(r.m_seq, Omits.OmitString, Omits.OmitString, bad.size() == 0 ? RefStatusPacket.ErrorSymbol.Omit : bad));
	}

	SymInfoUpdatePacket symInfo(String id, int seq) {
		Market.Book b = market.book(id);
		SymInfoUpdatePacket s = new SymInfoUpdatePacket();
		s.m_seq = seq;
		s.m_id = id;
		s.m_omit_infoExtend = true;
		if (b == null) {
			s.m_err = ERR_SYMBOL;
			s.m_msg = "no such symbol";
			s.m_omit_info = true;
			s.m_chksum = "";
			return s;
		}
		s.m_omit_err = true;
		s.m_omit_msg = true;
		s.m_info.put(7001, b.name);
		s.m_info.put(7008, b.name);   // its full name, which the order boxes show
		s.m_info.put(7002, b.market);
		s.m_info.put(7003, b.subtype);
		s.m_info.put(7004, b.scale);
		s.m_info.put(7005, b.decimals);
		s.m_info.put(7006, b.market == 1 ? 1000 : 1);   // the lot size: a stock's lot is 1000 shares
		s.m_info.put(7009, b.key.split(",")[0]);   // the exchange's trade id: the code of "code,exchange"
		s.m_info.put(7010, String.format("%04d%04d", b.open, b.close));
		// stocks (market 1) trade odd lots intraday in the same session
		if (b.market == 1) s.m_info.put(7045, String.format("%04d%04d", b.open, b.close));
		// the lists of its warrants (7037), futures (7038) and options (7039): "1,kind,code", which the web stand-in's group items answer
		for (Market.Book r : market.books.values()) {
			if (!r.underlying.equals(b.key)) continue;
			int fid = r.market == 6 ? 7038 : r.market == 9 ? 7039 : 7037;
			s.m_info.put(fid, "1," + (fid == 7037 ? "WARRANT" : fid == 7038 ? "FUTURE" : "OPTION") + "," + b.key.split(",")[0]);
		}
		s.m_chksum = Integer.toString((b.key + b.name + b.market + b.decimals + b.ref).hashCode() & 0x7fffffff);
		return s;
	}

	QuoteUpdatePacket quoteError(int seq, String id) {
		QuoteUpdatePacket q = new QuoteUpdatePacket(seq, ERR_SYMBOL, "no such symbol", id, Omits.OmitInt, QuoteUpdatePacket.Data.Omit);
		q.m_omit_snap = true;
		return q;
	}

	/** The symbol's quote as computed from its trades so far; seq < 0 for a push. */
	QuoteUpdatePacket quote(Market.Book b, int seq, boolean snap) {
		QuoteUpdatePacket.QuteHeader h = new QuoteUpdatePacket.QuteHeader();
		synchronized (market) {
			h.put(5, "0");                    // settle state: normal
			h.put(6, Long.toString(b.ref));   // previous close
			h.put(39, Long.toString(b.ref));  // reference price
			h.put(10, Long.toString(b.upLimit()));
			h.put(11, Long.toString(b.downLimit()));
			if (b.hasTrades()) {
				h.put(7, Long.toString(b.first));
				h.put(8, Long.toString(b.high));
				h.put(9, Long.toString(b.low));
				h.put(47, Integer.toString(b.time));
				h.put(48, Long.toString(b.last));
				h.put(51, Long.toString(b.ticks.get(b.ticks.size() - 1).volume));
				h.put(52, Long.toString(b.volume));
				// turnover (成交值) in dollars: price times shares (a stock's lot 1000, as 7006); an index's volumes are the turnover in 萬元
				h.put(150, b.market == 2 ? Long.toString(b.volume * 10000) : java.math.BigDecimal.valueOf(b.amount * (b.market == 1 ? 1000 : 1), b.decimals).toBigInteger().toString());
				h.put(14, Long.toString(b.in));
				h.put(15, Long.toString(b.out));
				h.put(78, Long.toString(b.last - b.ref));
				if (b.market != 2) {   // an index (market 2) has no order book: no levels, no best bid and ask
					levels(h, b, 17);
					h.put(6006, h.get(17));   // the best bid and ask (買進/賣出, QuoteFields): the first of the five levels
					h.put(6007, h.get(27));
				}
			}
			Market.Book o = market.oddBook(b.key);
			if (o != null && o.hasTrades()) {
				// the odd-lot session: last price, change, volume, total, time, the day's open, high, low, limits
				h.put(30022, Long.toString(o.last));
				h.put(30023, Long.toString(o.last - o.ref));
				h.put(30026, Long.toString(o.ticks.get(o.ticks.size() - 1).volume));
				h.put(30027, Long.toString(o.volume));
				h.put(30028, Integer.toString(o.time));
				h.put(850, Long.toString(o.ref));
				h.put(866, Long.toString(o.first));
				h.put(851, Long.toString(o.high));
				h.put(852, Long.toString(o.low));
				h.put(853, Long.toString(o.upLimit()));
				h.put(854, Long.toString(o.downLimit()));
				levels(h, o, 827);   // its five levels: bid prices 827-831, sizes 832-836, ask prices 837-841, sizes 842-846
				h.put(855, Long.toString(o.in));    // its in and out volumes (shares), as 14/15 of the board lot
				h.put(856, Long.toString(o.out));
			}
		}
		QuoteUpdatePacket q = new QuoteUpdatePacket(seq < 0 ? Omits.OmitInt : seq, Omits.OmitString, Omits.OmitString, b.key, Omits.OmitInt,
				new QuoteUpdatePacket.Data(h, new QuoteUpdatePacket.Ticks(), market.tdate));
		q.m_snap = snap ? 1 : 0;
		q.m_omit_snap = false;
		return q;
	}

	/** Five levels of the book from field `first` on (bid prices, bid sizes, ask prices, ask sizes, five each): bid i at the last price less i-1 steps, ask i above it by i steps. */
	private static void levels(QuoteUpdatePacket.QuteHeader h, Market.Book b, int first) {
		for (int i = 0; i < 5; i++) {
			long bid = b.last - i * b.step, ask = b.last + (i + 1) * b.step;
			h.put(first + i, Long.toString(bid));
			h.put(first + 5 + i, Long.toString(b.sizeAt(bid)));
			h.put(first + 10 + i, Long.toString(ask));
			h.put(first + 15 + i, Long.toString(b.sizeAt(ask)));
		}
	}

	// ---------------------------------------------------------------- ticks

	private void onTickRef(TickRefPacket r) {
		for (String id : r.m_id.split(";")) {
			if (id.startsWith("-")) {
				Set<Integer> s = tickRefs.get(id.substring(1));
				if (s != null) s.remove(r.m_tick);
				continue;
			}
			Market.Book b = tickBook(id, r.m_tick);
			if (b == null) {
				send(tickError(r.m_seq, id, market.book(id) == null ? ERR_SYMBOL : ERR_NOTICK));
				continue;
			}
			tickRefs.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(r.m_tick);
			int n = b.ticks.size();
			int count = r.m_omit_prefetch || r.m_prefetch <= 0 ? n : r.m_prefetch;
			send(ticks(b, r.m_seq, Math.max(1, n - count + 1), n, r.m_tick));
		}
	}

	/** The book whose trades a tick request of that type asks for (the odd-lot book for odd-lot trades); null when none. */
	private Market.Book tickBook(String id, int tick) {
		return tick == TICK_ODD ? market.oddBook(id) : tick == TICK_PRICE || tick == TICK_INDICATOR ? market.book(id) : null;
	}

	private void onGetTickHist(GetTickHistPacket g) {
		Market.Book b = tickBook(g.m_id, g.m_tick);
		if (b == null) {
			send(tickError(g.m_seq, g.m_id, market.book(g.m_id) == null ? ERR_SYMBOL : ERR_NOTICK));
			return;
		}
		int n = b.ticks.size();
		int start = g.m_omit_start || g.m_start < 1 ? 1 : Math.min(g.m_start, n);
		int end = g.m_omit_end || g.m_end < 1 || g.m_end > n ? n : g.m_end;
		if (start > end) start = end;
		send(new TickHistUpdatePacket(g.m_id, Omits.OmitInt, new TickHistUpdatePacket.Data(g.m_tick, market.tdate, n == 0 ? 0 : 1, n, start, end)));
		send(ticks(b, g.m_seq, start, end, g.m_tick));
	}

	TickUpdatePacket tickError(int seq, String id, String err) {
		return new TickUpdatePacket(seq, err, "no ticks", id, Omits.OmitInt, TickUpdatePacket.Data.Omit);
	}

	/** Trades start..end (1-based) of the day (of the tick type: trades or odd-lot trades) as a time tick list of time (47), price (48), volume (51); for tick 55 the day's minutes (indicators). */
	TickUpdatePacket ticks(Market.Book b, int seq, int start, int end, int type) {
		if (type == TICK_INDICATOR) return indicators(b, seq, -1, Integer.MAX_VALUE);
		TickUpdatePacket.TimeTickList l = new TickUpdatePacket.TimeTickList("47", "48", "51");
		int n;
		synchronized (market) {
			n = b.ticks.size();
			for (int i = start; i <= end && i <= n; i++) {
				Market.Trade t = b.ticks.get(i - 1);
				l.add(Integer.toString(t.time));
				l.add(Long.toString(t.price));
				l.add(Long.toString(t.volume));
			}
		}
		if (n == 0) start = end = 0;
		TickUpdatePacket.Tick tick = new TickUpdatePacket.Tick();
		tick.m_time = new TickUpdatePacket.TimeTick(type, market.tdate, 1, n == 0 ? 0 : 1, n, start, end, 0, 3, l);
		tick.enable_time();
		return new TickUpdatePacket(seq < 0 ? Omits.OmitInt : seq, Omits.OmitString, Omits.OmitString, b.key, Omits.OmitInt, new TickUpdatePacket.Data(tick));
	}

	/**
	 * The day's minutes whose start (minutes from the open) lies in from..to, as records of tick
	 * type 55 at each minute's last trade: its time (47), the day's inner and outer volume to it
	 * (14, 15: trades at the bid and at the ask, as the quote's), the sizes of the five bid and the
	 * five ask levels as the quote shows them then (41, 43: each the volume traded at its price so
	 * far, at least 1) and the day's average price (77: value over volume).
	 */
	TickUpdatePacket indicators(Market.Book b, int seq, int from, int to) {
		TickUpdatePacket.TimeTickList l = new TickUpdatePacket.TimeTickList("47", "14", "15", "41", "43", "77");
		int n = 0, start = 0, end = 0;
		synchronized (market) {
			Map<Long, Long> traded = new HashMap<>();
			long in = 0, out = 0, volume = 0, amount = 0;
			for (int i = 0; i < b.ticks.size(); i++) {
				Market.Trade t = b.ticks.get(i);
				traded.merge(t.price, t.volume, Long::sum);
				if (t.side > 0) out += t.volume;
				else if (t.side < 0) in += t.volume;
				volume += t.volume;
				amount += t.price * t.volume;
				int m = Math.max(0, b.minutesFromOpen(t.time));
				if (i + 1 < b.ticks.size() && Math.max(0, b.minutesFromOpen(b.ticks.get(i + 1).time)) == m) continue;
				n++;
				if (m < from || m > to) continue;
				if (start == 0) start = n;
				end = n;
				long bids = 0, asks = 0;
				for (int k = 0; k < 5; k++) {
					bids += Math.max(1, traded.getOrDefault(t.price - k * b.step, 0L));
					asks += Math.max(1, traded.getOrDefault(t.price + (k + 1) * b.step, 0L));
				}
				l.add(Integer.toString(t.time / 100 * 100));
				l.add(Long.toString(in));
				l.add(Long.toString(out));
				l.add(Long.toString(bids));
				l.add(Long.toString(asks));
				l.add(Long.toString(Math.round((double) amount / volume)));
			}
		}
		TickUpdatePacket.Tick tick = new TickUpdatePacket.Tick();
		tick.m_time = new TickUpdatePacket.TimeTick(TICK_INDICATOR, market.tdate, 1, n == 0 ? 0 : 1, n, start, end, 0, 6, l);
		tick.enable_time();
		return new TickUpdatePacket(seq < 0 ? Omits.OmitInt : seq, Omits.OmitString, Omits.OmitString, b.key, Omits.OmitInt, new TickUpdatePacket.Data(tick));
	}

	// ---------------------------------------------------------------- minute bars

	/** FreqType version codes to minutes: Min/TICK 1, MIN_1 2, MIN_5 3, MIN_10 4, MIN_15 5, MIN_30 6, MIN_60 7. */
	static int minutes(int freq) {
		switch (freq) {
			case 3: return 5;
			case 4: return 10;
			case 5: return 15;
			case 6: return 30;
			case 7: return 60;
			default: return 1;
		}
	}

	static int hhmm(int minutes) {
		return minutes / 60 * 100 + minutes % 60;
	}

	private void onMinTickRef(MinTickRefPacket r) {
		int freq = r.m_omit_freq ? 1 : r.m_freq;
		for (String id : r.m_id.split(";")) {
			if (id.startsWith("-")) {
				Set<String> s = minTickRefs.get(id.substring(1));
				if (s != null) s.remove(r.m_mtype + ":" + freq);
				continue;
			}
			Market.Book b = market.book(id);
			if (b == null) {
				send(minTickError(r.m_seq, id, r.m_mtype, freq));
				continue;
			}
			minTickRefs.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(r.m_mtype + ":" + freq);
			send(minTicks(b, r.m_seq, r.m_mtype, freq, -1, Integer.MAX_VALUE));
		}
	}

	private void onGetMinTickHist(GetMinTickHistPacket g) {
		int freq = g.m_omit_freq ? 1 : g.m_freq;
		Market.Book b = market.book(g.m_id);
		if (b == null) {
			send(minTickError(g.m_seq, g.m_id, g.m_mtype, freq));
			return;
		}
		int from = g.m_omit_start || g.m_start < 0 ? -1 : toMinutes(g.m_start);
		int to = g.m_omit_end || g.m_end < 0 ? Integer.MAX_VALUE : toMinutes(g.m_end);
		MinTickUpdatePacket m = minTicks(b, g.m_seq, g.m_mtype, freq, from, to);
		MinTickUpdatePacket.Data d = m.m_data;
		send(new MinTickHistUpdatePacket(g.m_id, Omits.OmitInt, freq,
				new MinTickHistUpdatePacket.Data(d.m_tdate, d.m_tradetime, d.m_first, d.m_last, d.m_start, d.m_end)));
		send(m);
	}

	static int toMinutes(int hhmm) {
		return hhmm / 100 * 60 + hhmm % 100;
	}

	MinTickUpdatePacket minTickError(int seq, String id, String mtype, int freq) {
		return new MinTickUpdatePacket(seq, ERR_SYMBOL, "no such symbol", id, mtype, Omits.OmitInt, freq, MinTickUpdatePacket.Data.Omit);
	}

	/**
	 * The minute bars whose start (minutes from the open) lies in from..to. Each bar is its start
	 * as HHMM from the open, then for "Close" its close, for "OHLC" open, high, low, close, then
	 * "volume-odd-lot volume" (lots, and the minute's odd-lot shares: the app's field 229); "L2" also carries the best bid and ask before and the day's volume to the bar's end after (the app's field 52, total quantity).
	 */
	MinTickUpdatePacket minTicks(Market.Book b, int seq, String mtype, int freq, int from, int to) {
		int mins = minutes(freq);
		MinTickUpdatePacket.MinTickData l = new MinTickUpdatePacket.MinTickData();
		int first = 0, last = 0, start = -1, end = 0;
		long low, high;
		int lowTime, highTime;
		synchronized (market) {
			TreeMap<Integer, long[]> bars = b.bars(mins);
			Market.Book ob = market.oddBook(b.key);
			TreeMap<Integer, long[]> odd = ob == null ? new TreeMap<>() : ob.bars(mins);
			if (!bars.isEmpty()) {
				first = bars.firstKey();
				last = bars.lastKey();
			}
			long total = 0;
			for (Map.Entry<Integer, long[]> e : bars.entrySet()) {
				int m = e.getKey();
				long[] v = e.getValue();
				total += v[4];
				if (m < from || m > to) continue;
				if (start < 0) start = m;
				end = m;
				l.add(Integer.toString(hhmm(m)));
				if ("L2".equals(mtype)) {
					l.add(Long.toString(v[3]));
					l.add(Long.toString(v[3] + b.step));
					l.add(Long.toString(v[4]));
				}
				if (!"Close".equals(mtype)) {
					l.add(Long.toString(v[0]));
					l.add(Long.toString(v[1]));
					l.add(Long.toString(v[2]));
				}
				l.add(Long.toString(v[3]));
				long[] o = odd.get(m);
				l.add(v[4] + "-" + (o == null ? 0 : o[4]));
				if ("L2".equals(mtype)) l.add(Long.toString(total));
			}
			low = b.hasTrades() ? b.low : b.ref;
			high = b.hasTrades() ? b.high : b.ref;
			lowTime = hhmm(Math.max(0, b.minutesFromOpen(b.timeOf(low))));
			highTime = hhmm(Math.max(0, b.minutesFromOpen(b.timeOf(high))));
		}
		if (start < 0) start = end = 0;
		MinTickUpdatePacket.Data d = new MinTickUpdatePacket.Data(market.tdate, b.open, hhmm(first), hhmm(last), hhmm(start), hhmm(end),
				0, (int) low, (int) high, lowTime, highTime, 1, l);
		d.m_basedate = market.tdate;
		return new MinTickUpdatePacket(seq < 0 ? Omits.OmitInt : seq, Omits.OmitString, Omits.OmitString, b.key, mtype, Omits.OmitInt, freq, d);
	}

	// ---------------------------------------------------------------- price-volume histogram

	/** The histogram rows (price, inner, outer, neutral volume) of all prices, or of one price. */
	PVHUpdatePacket pvh(String id, int seq, Long onlyPrice) {
		Market.Book b = market.book(id);
		if (b == null) {
			return new PVHUpdatePacket(seq, ERR_SYMBOL, "no such symbol", id, Omits.OmitInt, PVHUpdatePacket.Data.Omit);
		}
		PVHUpdatePacket.PVHData l = new PVHUpdatePacket.PVHData();
		int count;
		synchronized (market) {
			for (Map.Entry<Long, Market.PriceVolume> e : b.pvh.entrySet()) {
				if (onlyPrice != null && !onlyPrice.equals(e.getKey())) continue;
				Market.PriceVolume v = e.getValue();
				l.add(Long.toString(e.getKey()));
				l.add(Long.toString(v.in));
				l.add(Long.toString(v.out));
				l.add(Long.toString(v.neutral));
			}
			count = b.pvh.size();
		}
		PVHUpdatePacket.Data d = new PVHUpdatePacket.Data(market.tdate, 1, Omits.OmitInt, Omits.OmitInt, 0, l);
		d.m_omit_totalpkts = true;
		d.m_omit_pktid = true;
		PVHUpdatePacket p = new PVHUpdatePacket(seq < 0 ? Omits.OmitInt : seq, Omits.OmitString, Omits.OmitString, id, Omits.OmitInt, d);
		p.m_count = count;
		return p;
	}

	// ---------------------------------------------------------------- news

	private void onNewsRef(NewsRefPacket r) {
		for (String id : r.m_id.split(";")) {
			if (id.startsWith("-")) {
				newsRefs.computeIfPresent(id.substring(1), (k, n) -> n > 1 ? n - 1 : null);
				continue;
			}
			newsRefs.merge(id, 1, Integer::sum);
			List<Market.News> l = market.news(id);
			send(news(id, r.m_seq, l, 1, l.size()));
		}
	}

	private void onGetNewsHist(GetNewsHistPacket g) {
		List<Market.News> l = market.news(g.m_id, g.m_tdate);
		int[] r = range(l.size(), g.m_omit_start ? 0 : g.m_start, g.m_omit_end ? 0 : g.m_end);
		send(new NewsHistUpdatePacket(g.m_id, Omits.OmitInt, new NewsHistUpdatePacket.Data(g.m_tdate, l.isEmpty() ? 0 : 1, l.size(), r[0], r[1])));
		send(news(g.m_id, g.m_seq, l, r[0], r[1], g.m_tdate));
	}

	private void onGetNewsContent(GetNewsContentPacket g) {
		List<Market.News> l = market.news(g.m_id);
		int[] r = range(l.size(), g.m_omit_start ? 0 : g.m_start, g.m_omit_end ? 0 : g.m_end);
		NewsContentUpdatePacket.NewsData nd = new NewsContentUpdatePacket.NewsData();
		for (int i = r[0]; i >= 1 && i <= r[1]; i++) {
			nd.add(new NewsContentUpdatePacket.News(l.get(i - 1).time, l.get(i - 1).content));
		}
		NewsContentUpdatePacket.Data d = new NewsContentUpdatePacket.Data(market.tdate, l.isEmpty() ? 0 : 1, l.size(), r[0], r[1], 0, nd);
		send(l.isEmpty()
				? new NewsContentUpdatePacket(g.m_seq, ERR_NONEWS, "no news", g.m_id, Omits.OmitInt, d)
				: new NewsContentUpdatePacket(g.m_seq, Omits.OmitString, Omits.OmitString, g.m_id, Omits.OmitInt, d));
	}

	/** A 1-based index range within 1..n; 0 or out-of-range bounds take the ends. */
	static int[] range(int n, int start, int end) {
		if (n == 0) return new int[] {0, 0};
		int s = start < 1 || start > n ? 1 : start;
		int e = end < 1 || end > n ? n : end;
		return new int[] {Math.min(s, e), e};
	}

	/** News items start..end (1-based) of a topic; seq < 0 for a push. */
	NewsUpdatePacket news(String topic, int seq, List<Market.News> l, int start, int end) {
		return news(topic, seq, l, start, end, market.tdate);
	}

	/** News items start..end (1-based) of a topic on the day tdate. */
	NewsUpdatePacket news(String topic, int seq, List<Market.News> l, int start, int end, int tdate) {
		NewsUpdatePacket.NewsData nd = new NewsUpdatePacket.NewsData();
		for (int i = start; i >= 1 && i <= end && i <= l.size(); i++) {
			Market.News n = l.get(i - 1);
			NewsUpdatePacket.News item = new NewsUpdatePacket.News(n.time, n.title, n.related);
			item.m_omit_imgurl = true;
			nd.add(item);
		}
		NewsUpdatePacket.Data d = new NewsUpdatePacket.Data(tdate, l.isEmpty() ? 0 : 1, l.size(), start, end, 0, nd);
		return new NewsUpdatePacket(seq < 0 ? Omits.OmitInt : seq, Omits.OmitString, Omits.OmitString, topic, Omits.OmitInt, d);
	}

	// ---------------------------------------------------------------- alerts ("XS sensor")

	XsSensorUpdatePacket alert(Market.Alert a) {
		XsSensorUpdatePacket x = new XsSensorUpdatePacket();
		omitAll(x);
		Market.Book b = market.book(a.key);
		x.m_type = Integer.toString(SENSOR_ALERT_TYPE);
		x.m_gidx = a.gidx;
		x.m_sensor_id = a.sensorId;
		// the message names the symbol by its id (2330.TW), as the app's rows and filters read it; the books are kept by the fixed key
		x.m_symbol_id = SymbolId.parseKey(a.key, true).toKey(false);
		x.m_symbol_name = b.name;
		x.m_time = String.format("%d-%06d", market.tdate, a.trade.time);
		x.m_triggertime = x.m_time;
		x.m_omit_triggertime = false;
		// the message's prices are decimal strings, shown as they come (the packet has no scale field)
		x.m_price = java.math.BigDecimal.valueOf(a.trade.price, b.decimals).toPlainString();
		x.m_total = Long.toString(a.trade.volume);
		x.m_omit_total = false;
		x.m_vol = Long.toString(a.trade.volume);
		x.m_omit_vol = false;
		x.m_preclose = java.math.BigDecimal.valueOf(b.ref, b.decimals).toPlainString();
		x.m_omit_preclose = false;
		// its change (漲跌) from the previous close and that change in percent (漲跌幅), as the rows show them
		x.m_ratio = java.math.BigDecimal.valueOf(a.trade.price - b.ref, b.decimals).toPlainString();
		x.m_omit_ratio = false;
		x.m_ratiochange = java.math.BigDecimal.valueOf((a.trade.price - b.ref) * 100).divide(java.math.BigDecimal.valueOf(b.ref), 2, java.math.RoundingMode.HALF_UP).toPlainString();
		x.m_omit_ratiochange = false;
		x.m_condid = a.condId;
		x.m_omit_condid = false;
		x.m_desc = a.desc;
		x.m_omit_desc = false;
		// the alert's sensor is named by its condition, as the list's rows name it
		x.m_sensor_name = a.desc;
		x.m_omit_sensor_name = false;
		return x;
	}

	private void onGetXsSensorHist(GetXsSensorHistPacket g) {
		XsSensorHistUpdatePacket h = new XsSensorHistUpdatePacket();
		omitAll(h);
		h.m_seq = g.m_seq;
		h.m_omit_d = false;
		// the query's filter comes back with the answer, as the app matches it to its request
		h.m_filter = g.m_filter;
		h.m_omit_filter = g.m_filter == null;
		List<Market.Alert> hits = new ArrayList<>();
		// no ids: the sensors this connection refs; a type list without the alerts' type: none of them
		String ids = g.m_id == null || g.m_id.isEmpty() ? String.join(";", sensorRefs) : g.m_id;
		List<String> types = g.m_type == null ? new ArrayList<String>() : java.util.Arrays.asList(g.m_type.split(","));
		boolean alertType = g.m_omit_type || g.m_type == null || types.contains(Integer.toString(SENSOR_ALERT_TYPE));
		if (alertType) for (String id : ids.split("[;,]")) hits.addAll(market.hits(id));
		// the system announcements, when the query names their type (6)
		List<String[]> notes = new ArrayList<>(types.contains("6") ? market.announcements : new ArrayList<String[]>());
		// a page: the messages after startgidx and before endgidx (the app asks on from the oldest it holds)
		int after = g.m_omit_startgidx || Omits.isOmit(g.m_startgidx) ? 0 : g.m_startgidx;
		int before = g.m_omit_endgidx || Omits.isOmit(g.m_endgidx) || g.m_endgidx <= 0 ? Integer.MAX_VALUE : g.m_endgidx;
		hits.removeIf(a -> a.gidx <= after || a.gidx >= before);
		// a keyword (the filter's Token, 999=): the messages whose symbol's name or id holds it; announcements have neither
		String token = "";
		for (String kv : (g.m_filter == null ? "" : g.m_filter).split(";")) if (kv.startsWith("999=")) token = kv.substring(4).toLowerCase();
		final String keyword = token;
		if (!keyword.isEmpty()) {
			hits.removeIf(a -> !market.book(a.key).name.toLowerCase().contains(keyword) && !a.key.toLowerCase().contains(keyword));
			notes.clear();
		}
		notes.removeIf(n -> Integer.parseInt(n[3]) <= after || Integer.parseInt(n[3]) >= before);
		XsSensorHistUpdatePacket.Data d = h.m_d;
		d.m_servercount = hits.size() + notes.size();
		for (String[] n : notes) {
			XsSensorHistUpdatePacket.Row row = new XsSensorHistUpdatePacket.Row();
			omitAll(row);
			row.m_type = "6";
			row.m_gidx = Integer.parseInt(n[3]);
			row.m_sensor_id = "";
			row.m_symbol_id = "";
			row.m_symbol_name = row.m_price = "";
			row.m_time = row.m_triggertime = n[1];
			// the title is the announcement's description and its name, as the rows of the alert page name it
			row.m_desc = row.m_sensor_name = n[2];
			row.m_msgid = n[0];
			row.m_hascontent = 1;
			row.m_omit_time = row.m_omit_price = row.m_omit_triggertime = row.m_omit_desc = row.m_omit_msgid = row.m_omit_hascontent = row.m_omit_sensor_name = false;
			d.m_l.add(row);
		}
		for (Market.Alert a : hits) {
			XsSensorHistUpdatePacket.Row row = new XsSensorHistUpdatePacket.Row();
			omitAll(row);
			XsSensorUpdatePacket x = alert(a);
			row.m_type = x.m_type;
			row.m_gidx = x.m_gidx;
			row.m_sensor_id = x.m_sensor_id;
			row.m_symbol_id = x.m_symbol_id;
			row.m_symbol_name = x.m_symbol_name;
			row.m_time = x.m_time;
			row.m_price = x.m_price;
			row.m_ratio = x.m_ratio;
			row.m_ratiochange = x.m_ratiochange;
			row.m_sensor_name = x.m_sensor_name;
			row.m_omit_time = false;
			row.m_omit_price = false;
			row.m_omit_ratio = row.m_omit_ratiochange = false;
			row.m_omit_sensor_name = false;
			d.m_l.add(row);
		}
		d.m_count = hits.size() + notes.size();
		d.m_startidx = d.m_count == 0 ? 0 : 1;
		d.m_endidx = d.m_count;
		send(h);
	}

	/** Marks every optional field of a packet object omitted; the caller then clears the flags of those it fills. */
	static void omitAll(Object o) {
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == boolean.class && f.getName().startsWith("m_omit_") && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					try {
						f.setAccessible(true);
						f.setBoolean(o, true);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- pushes

	/** A played trade: the updates of the symbol for what this connection refs. */
	void push(Market.Book b, Market.Trade t) {
		if (quoteRefs.contains(b.key)) send(quote(market.book(b.key), -1, false));
		Set<Integer> tr = tickRefs.get(b.key);
		if (t.odd) {
			if (tr != null && tr.contains(TICK_ODD)) send(ticks(b, -1, t.index, t.index, TICK_ODD));
			return;
		}
		if (tr != null && tr.contains(TICK_PRICE)) send(ticks(b, -1, t.index, t.index, TICK_PRICE));
		if (tr != null && tr.contains(TICK_INDICATOR)) {
			int m = Math.max(0, b.minutesFromOpen(t.time));
			send(indicators(b, -1, m, m));
		}
		Set<String> mr = minTickRefs.get(b.key);
		if (mr != null) {
			for (String r : new ArrayList<>(mr)) {
				String[] f = r.split(":");
				int freq = Integer.parseInt(f[1]);
				int m = Math.max(0, b.minutesFromOpen(t.time)) / minutes(freq) * minutes(freq);
				send(minTicks(b, -1, f[0], freq, m, m));
			}
		}
		if (pvhRefs.contains(b.key)) send(pvh(b.key, -1, t.price));
	}

	void pushNews(String topic) {
		if (!newsRefs.containsKey(topic)) return;
		List<Market.News> l = market.news(topic);
		send(news(topic, -1, l, l.size(), l.size()));
	}

	/** A change of the user's saved data (type as the client's NotifyType value, version), for the user's connections. */
	void pushUserData(String jdUserId, String type, String lastUpdate, String fileType) {
		if (!connected || !this.jdUserId.equals(jdUserId)) return;
		UserDataUpdatePacket u = new UserDataUpdatePacket(appId, jdUserId, jdUserId, type, lastUpdate, fileType == null ? Omits.OmitString : fileType);
		u.m_updatedata = "";
		u.m_omit_updatedata = false;
		send(u);
	}

	void pushAlert(Market.Alert a) {
		if (sensorRefs.contains(a.sensorId)) send(alert(a));
	}
}
