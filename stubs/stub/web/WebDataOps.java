package stub.web;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.quote.Market;
import stub.quote.QuoteStub;

/**
 * Stand-in for the XQM web service's data calls beyond symbol search, groups and news lists
 * (survey/network.md §3, "Data"): the /getdata.aspx ops that djdatasvc's SymbolDataManager,
 * cache2.SymbolDataManager, NewsManager and FutureSymbolRequest call through QuoteServiceApi
 * (3 group types, 5 warrants of a symbol, 6 related symbols, 7 calendar events, 9 sort, 11 news
 * search, 12 a symbol's news, 13 price history in SymbolHistory's binary records, 14A a data
 * indicator's records (WebTaData), 16 a news
 * text, 19 option and 23 future contracts, 24 future spread make/split, 28 symbol check, 29/30
 * new shares, 31 support and pressure prices), the warrant search (/gettwwarrantsvc.aspx,
 * SymbolQueryBuilder), the auto-trade strategy lists (/GetXSAutoStrategyByUser.aspx),
 * LoginService's option strategies (/GetOptionStrategyInfo.aspx, /GetOptionStrategyType.aspx:
 * the strategy two option legs make) and StrategyService's stock screening (/UserMsgSvc/
 * GetStrategyInfo, GetStrategyResult, GetStrategyPackage: strategies.txt run over daily bars).
 * Each reply is what its reader (the DataModel classes) reads, computed from the stand-in's data
 * files (WebData) and, for prices, from the quote stand-in's market (the running one, else one
 * loaded from its data files).
 */
class WebDataOps {

	private final WebStub stub;
	private final WebData data;
	private Market market;

	WebDataOps(WebStub stub) {
		this.stub = stub;
		this.data = stub.data();
	}

	static String x(String s) {
		return WebStub.x(s);
	}

	static String expires() {
		return WebStub.now("yyyyMMdd") + "-235959";
	}

	/** A Result element with the given attributes around the inner XML. */
	static String result(String attrs, String inner) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result " + attrs + ">" + inner + "</Result>";
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + x(value) + "\"";
	}

	static WebStub.Reply notFound(String what) {
		return WebStub.Reply.status(404, WebStub.result(WebStub.err("404", what)));
	}

	WebStub.Reply getData(WebStub.Req q) throws java.io.IOException {
		switch (q.q("op")) {
			case "3": return stub.groupItems(q.q("a"), "", "");
			case "5": return warrantsOf(q.q("a"));
			case "6": return relations(q.q("a"));
			case "7": return events(q.q("a"));
			case "9": return sort(q.q("a"), q.q("b"), q.q("d"));
			case "11": return newsSearch(q.q("a"), q.q("b"), q.q("time"));
			case "12": return symbolNews(q.q("a"), q.q("c"), q.q("d"), q.q("e"));
			case "13": return history(q);
			case "14A": return new WebTaData(this).answer(q);
			case "16": return newsText(q.q("a"));
			case "19": return options(q.q("a"));
			case "23": return futures();
			case "24": return q.q("sid2").isEmpty() ? split(q.q("sid1")) : make(q.q("sid1"), q.q("sid2"));
			case "28": return checkSymbol(q.q("a"), q.q("b"));
			case "29": return ipos(false);
			case "30": return ipos(true);
			case "31": return supportPressure(q.q("a"));
			default: return notFound("no getdata op " + q.q("op"));
		}
	}

	// ---- symbols and their ids

	WebData.Symbol symbol(String id) {
		for (WebData.Symbol s : data.symbols) if (same(s.id, id)) return s;
		return null;
	}

	static String name(WebData.Symbol s) {
		return s == null ? "" : s.name;
	}

	/** A symbol's web id ("2330.TW") from any of the app's forms: "2330.TW", "2330.1", "2330,1". */
	static String webId(String id) {
		String[] names = {"", "TW", "TE", "TF", "SG", "FX", "FS", "HK", "SH", "SZ", "KS", "JP", "US"};
		int i = Math.max(id.lastIndexOf('.'), id.lastIndexOf(','));
		if (i < 0 || !id.substring(i + 1).matches("\\d+")) return id;
		int e = Integer.parseInt(id.substring(i + 1));
		return id.substring(0, i) + "." + (e > 0 && e < names.length ? names[e] : String.valueOf(e));
	}

	/** Whether a data file's id is the symbol asked for (in any form, or by its bare code). */
	static boolean same(String dataId, String asked) {
		return dataId.equalsIgnoreCase(webId(asked)) || asked.matches("[^.,]+") && base(dataId).equalsIgnoreCase(asked);
	}

	static String base(String webId) {
		int i = webId.lastIndexOf('.');
		return i < 0 ? webId : webId.substring(0, i);
	}

	/** The quote stand-in's market: the running one, else one loaded from its data files. */
	synchronized Market market() {
		QuoteStub q = QuoteStub.running();
		if (q != null) return q.market();
		if (market == null) {
			try {
				market = Market.load();
			} catch (java.io.IOException e) {
				return null;
			}
		}
		return market;
	}

	/** The quote stand-in's book of a symbol (keyed "base,exchange id"), or null. */
	Market.Book book(String id) {
		Market m = market();
		String w = webId(id);
		return m == null ? null : m.book(base(w) + "," + WebStub.exchangeId(w));
	}

	static String price(long scaled, int decimals) {
		return java.math.BigDecimal.valueOf(scaled, decimals).toPlainString();
	}

	// ---- warrants, relations, events (DJDBWarrant, DJDBRelation, DJDBEvent2)

	WebStub.Reply warrantsOf(String id) {
		List<String> ids = new ArrayList<>();
		for (String[] w : data.warrants) if (same(w[2], id)) ids.add(w[0]);
		String item = ids.isEmpty() ? "" : "<Item" + attr("V1", String.valueOf(ids.size())) + attr("V2", String.join(",", ids)) + "/>";
		return WebStub.Reply.xml(result(attr("Expires", expires()).trim(), "<Data DBType=\"5\"" + attr("ID", id) + ">" + item + "</Data>"));
	}

	/** The symbol's lists (groups.txt) by subgroup, each with the other symbols of that list. */
	WebStub.Reply relations(String id) {
		Map<String, StringBuilder> groups = new LinkedHashMap<>();
		for (WebData.GroupList g : data.groups) {
			WebData.Symbol s = symbol(id);
			if (s == null || !s.groups.contains(g.id)) continue;
			List<String> others = new ArrayList<>();
			for (WebData.Symbol o : data.symbols) if (o != s && o.groups.contains(g.id)) others.add(o.id);
			groups.computeIfAbsent(g.subName, k -> new StringBuilder()).append("<Item").append(attr("V1", g.name)).append(attr("V2", String.join(",", others))).append("/>");
		}
		StringBuilder out = new StringBuilder("<Data DBType=\"6\"" + attr("ID", id) + ">");
		for (Map.Entry<String, StringBuilder> e : groups.entrySet()) out.append("<ItemGroup").append(attr("V1", e.getKey())).append(">").append(e.getValue()).append("</ItemGroup>");
		return WebStub.Reply.xml(result(attr("Expires", expires()).trim(), out.append("</Data>").toString()));
	}

	WebStub.Reply events(String id) {
		StringBuilder out = new StringBuilder("<Data DBType=\"7\"" + attr("ID", id) + ">");
		for (String[] e : data.events) {
			if (!same(e[0], id)) continue;
			out.append("<Item").append(attr("D", e[1])).append(attr("V1", e[2])).append(attr("V2", e[3])).append(attr("Color", e[4])).append("/>");
		}
		return WebStub.Reply.xml(result(attr("Expires", expires()).trim(), out.append("</Data>").toString()));
	}

	// ---- sort (DJSymbolSort)

	/** A quote field of a book, as the quote stand-in sends it (QuoteSession), or null. */
	static Long field(Market.Book b, int id) {
		if (b == null) return null;
		switch (id) {
			case 6: case 39: return b.ref;
			case 10: return b.upLimit();
			case 11: return b.downLimit();
			default: break;
		}
		if (!b.hasTrades()) return null;
		switch (id) {
			case 7: return b.first;
			case 8: return b.high;
			case 9: return b.low;
			case 14: return b.in;
			case 15: return b.out;
			case 47: return (long) b.time;
			case 48: return b.last;
			case 52: return b.volume;
			case 78: return b.last - b.ref;
			case 229: return b.amount;
			default: return null;
		}
	}

	/**
	 * filter "symbols;field;order;simulate": the symbols ("2330.1,2317.1|..."; none = those of
	 * the lists of subgroup a (the app's group key "type,subgroup,list" less its type) in list b) sorted within each "|" part by the quote
	 * field, ascending (1) or descending (2); symbols without the value go last.
	 */
	WebStub.Reply sort(String group, String subgroup, String filter) {
		String[] f = filter.split(";", -1);
		if (f.length < 3) return notFound("bad sort filter " + filter);
		String symbols = f[0];
		if (symbols.isEmpty()) {
			List<String> ids = new ArrayList<>();
			for (WebData.GroupList g : data.groups) {
				if (!group.isEmpty() && !g.subId.equals(group)) continue;
				if (!subgroup.isEmpty() && !g.subId.equals(subgroup) && !g.id.equals(subgroup)) continue;
				for (WebData.Symbol s : data.symbols) {
					String n = base(s.id) + "." + WebStub.exchangeId(s.id);
					if (s.groups.contains(g.id) && !ids.contains(n)) ids.add(n);
				}
			}
			symbols = String.join(",", ids);
		}
		int fieldId = Integer.parseInt(f[1]);
		int order = Integer.parseInt(f[2]);
		List<String> parts = new ArrayList<>();
		for (String part : symbols.split("\\|", -1)) {
			List<String> ids = new ArrayList<>(java.util.Arrays.asList(part.split(",")));
			ids.removeIf(String::isEmpty);
			if (order != 0) {
				Comparator<Long> values = order == 2 ? Comparator.reverseOrder() : Comparator.naturalOrder();
				ids.sort(Comparator.comparing((String id) -> field(book(id), fieldId), Comparator.nullsLast(values)));
			}
			parts.add(String.join(",", ids));
		}
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim(), "<ID>" + x(String.join("|", parts)) + "</ID>"));
	}

	// ---- news (DJNewsSearch, DJNewsHeadline, DJNewsDetail)

	static String when(WebData.News n) {
		return n.date + n.time;
	}

	/** News whose title or text holds the keyword, on or before day (yyyyMMdd, "" = any), newest first, at most count. */
	WebStub.Reply newsSearch(String keyword, String count, String day) {
		List<WebData.News> found = new ArrayList<>();
		for (WebData.News n : data.news) {
			if (!day.isEmpty() && n.date.compareTo(day) > 0) continue;
			if (keyword.isEmpty() || n.title.contains(keyword) || n.text.contains(keyword)) found.add(n);
		}
		found.sort(Comparator.comparing(WebDataOps::when).reversed());
		int max = count.matches("\\d+") && Integer.parseInt(count) > 0 ? Integer.parseInt(count) : Integer.MAX_VALUE;
		StringBuilder out = new StringBuilder("<List>");
		for (WebData.News n : found.subList(0, Math.min(max, found.size()))) {
			out.append("<News").append(attr("Guid", n.guid())).append(attr("Date", when(n))).append(attr("Title", n.title)).append("/>");
		}
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim() + attr("Expires", expires()), out.append("</List>").toString()));
	}

	/** News of a symbol from the providers (comma list, "" = all), in the days ending at date. */
	WebStub.Reply symbolNews(String id, String providers, String date, String days) {
		DateTimeFormatter ymd = DateTimeFormatter.ofPattern("yyyyMMdd");
		LocalDate end = date.isEmpty() ? LocalDate.now() : LocalDate.parse(date, ymd);
		String start = end.minusDays(Math.max(1, days.isEmpty() ? 1 : Integer.parseInt(days)) - 1).format(ymd);
		List<String> from = new ArrayList<>();
		for (String p : providers.split(",")) if (!p.trim().isEmpty()) from.add(p.trim());
		List<WebData.News> found = new ArrayList<>();
		for (WebData.News n : data.news) {
			boolean related = false;
			for (String r : n.related.split(";")) related |= !r.isEmpty() && same(r, id);
			if (!related) continue;
			if (!from.isEmpty() && !from.contains(n.provider)) continue;
			if (n.date.compareTo(start) >= 0 && n.date.compareTo(end.format(ymd)) <= 0) found.add(n);
		}
		found.sort(Comparator.comparing(WebDataOps::when).reversed());
		StringBuilder out = new StringBuilder("<Data" + attr("Provider", providers) + attr("ID", id) + attr("StartDate", start) + attr("EndDate", end.format(ymd)) + ">");
		for (WebData.News n : found) {
			out.append("<News").append(attr("Date", n.date)).append(attr("Time", n.time)).append(attr("SeqNo", String.valueOf(n.seqNo)))
					.append(attr("Guid", n.guid())).append(attr("Provider", n.provider)).append(attr("Related", n.related.replace(';', ',')))
					.append("><Headline><![CDATA[").append(n.title).append("]]></Headline></News>");
		}
		return WebStub.Reply.xml(result(attr("Expires", expires()).trim(), out.append("</Data>").toString()));
	}

	/** The text of the news item whose Guid is the token, with its related symbols. */
	WebStub.Reply newsText(String token) {
		for (WebData.News n : data.news) {
			if (!n.guid().equals(token)) continue;
			StringBuilder rel = new StringBuilder("<Relation Type=\"Stock\">");
			for (String r : n.related.split(";")) if (!r.isEmpty()) rel.append("<Item").append(attr("ID", r)).append(attr("Name", name(symbol(r)))).append("/>");
			return WebStub.Reply.xml(result(attr("Expires", expires()).trim(), "<News" + attr("Date", when(n)) + attr("SeqNo", String.valueOf(n.seqNo))
					+ attr("Provider", n.provider) + attr("Guid", n.guid()) + "><Detail><![CDATA[" + n.text + "]]></Detail>" + rel + "</Relation></News>"));
		}
		return notFound("no news " + token);
	}

	// ---- futures and options (DJTradeFutureInfoData, DJTradeOptionInfoData, DJFutureMakeData, DJFutureSplitData)

	/** The option contracts of a category (1 index, 2 stock), each with its months and strikes. */
	WebStub.Reply options(String category) {
		Map<String, StringBuilder> months = new LinkedHashMap<>();
		Map<String, String[]> heads = new LinkedHashMap<>();
		for (String[] c : data.contracts) {
			if (!c[0].equals("O") || !c[1].equals(category)) continue;
			heads.putIfAbsent(c[2], c);
			StringBuilder m = months.computeIfAbsent(c[2], k -> new StringBuilder());
			m.append("<Month").append(attr("ID", c[7])).append(attr("Name", c[8])).append(attr("ShortName", c[9])).append(attr("ListID", c[6]))
					.append(attr("EndDate", c[10])).append(">");
			for (String strike : c[11].split(";")) {
				String[] s = strike.split(":");
				m.append("<Row").append(attr("ExPrice", s[0])).append(attr("Name", s[0])).append(attr("C", s[1])).append(attr("P", s[2])).append("/>");
			}
			m.append("</Month>");
		}
		StringBuilder out = new StringBuilder("<Contracts" + attr("Cat", category) + ">");
		for (Map.Entry<String, StringBuilder> e : months.entrySet()) {
			String[] c = heads.get(e.getKey());
			out.append("<Contract").append(attr("Name", c[3])).append(attr("ID", c[2])).append(attr("ListID", c[6])).append(attr("FutureID", c[5]))
					.append(attr("SpotID", c[4])).append(">").append(e.getValue()).append("</Contract>");
		}
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim() + attr("Expires", expires()), out.append("</Contracts>").toString()));
	}

	WebStub.Reply futures() {
		Map<String, StringBuilder> items = new LinkedHashMap<>();
		Map<String, String[]> heads = new LinkedHashMap<>();
		for (String[] c : data.contracts) {
			if (!c[0].equals("F")) continue;
			heads.putIfAbsent(c[1], c);
			items.computeIfAbsent(c[1], k -> new StringBuilder()).append("<Item").append(attr("ID", c[4])).append(attr("Name", c[5]))
					.append(attr("Year", c[6])).append(attr("Month", c[7])).append("/>");
		}
		StringBuilder out = new StringBuilder("<Contracts Cat=\"1\">");
		for (Map.Entry<String, StringBuilder> e : items.entrySet()) {
			String[] c = heads.get(e.getKey());
			out.append("<Contract").append(attr("ID", c[1])).append(attr("Name", c[2])).append(attr("SpotID", c[3])).append(">").append(e.getValue()).append("</Contract>");
		}
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim() + attr("Expires", expires()), out.append("</Contracts>").toString()));
	}

	/** The future row of a symbol id (contracts.txt F), or null. */
	String[] future(String id) {
		for (String[] c : data.contracts) if (c[0].equals("F") && c[4].equalsIgnoreCase(id)) return c;
		return null;
	}

	String symbolAttrs(String id, String name) {
		WebData.Symbol s = symbol(id);
		return attr("ID", id) + attr("Name", name) + attr("ExchID", String.valueOf(WebStub.exchangeId(id))) + attr("ST", s == null ? "3" : s.gType) + attr("SST", "0");
	}

	/** The spread of two legs, or the future of contract sid1 in month sid2 (yyyyMM or MM). */
	WebStub.Reply make(String sid1, String sid2) {
		String found = null, name = null;
		for (String[] c : data.contracts) {
			if (c[0].equals("S") && (c[3] + c[4]).equalsIgnoreCase(sid1 + sid2) || c[0].equals("S") && (c[4] + c[3]).equalsIgnoreCase(sid1 + sid2)) {
				found = c[1];
				name = c[2];
			} else if (found == null && c[0].equals("F") && c[1].equalsIgnoreCase(sid1) && (sid2.equals(c[6] + c[7]) || sid2.equals(c[7]))) {
				found = c[4];
				name = c[5];
			}
		}
		if (found == null) return notFound("no future of " + sid1 + " " + sid2);
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim() + attr("Expires", expires()), "<Item" + symbolAttrs(found, name) + "/>"));
	}

	/** The legs of a spread. */
	WebStub.Reply split(String id) {
		for (String[] c : data.contracts) {
			if (!c[0].equals("S") || !c[1].equalsIgnoreCase(id)) continue;
			StringBuilder out = new StringBuilder();
			for (String leg : new String[]{c[3], c[4]}) {
				String[] f = future(leg);
				out.append("<Item").append(symbolAttrs(leg, f == null ? name(symbol(leg)) : f[5]))
						.append(attr("CID", f == null ? "" : f[1])).append(attr("Month", f == null ? "" : f[6] + f[7])).append("/>");
			}
			return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim() + attr("Expires", expires()), out.toString()));
		}
		return notFound("no spread " + id);
	}

	// ---- symbol check (DJSymbolCheckData), new shares (QuoteItemResult), support and pressure (PressureResult)

	/** The symbol whose code is a, on one of the exchanges b (comma list of ids, "" = any). */
	WebStub.Reply checkSymbol(String code, String exchs) {
		List<String> allowed = new ArrayList<>();
		for (String e : exchs.split(",")) if (!e.trim().isEmpty()) allowed.add(e.trim());
		for (WebData.Symbol s : data.symbols) {
			String e = String.valueOf(WebStub.exchangeId(s.id));
			if (!base(s.id).equalsIgnoreCase(code) || !allowed.isEmpty() && !allowed.contains(e)) continue;
			return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim(), "<Exch" + attr("ID", e) + "><Item" + attr("ID", base(s.id)) + attr("Name", s.name) + "/></Exch>"));
		}
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim(), ""));
	}

	/** ipos.txt rows as Items (V1...): all of them, or the auctions only (V4 競拍). */
	WebStub.Reply ipos(boolean auctions) {
		StringBuilder out = new StringBuilder();
		for (String[] r : data.ipos) {
			if (auctions && !"競拍".equals(r[3])) continue;
			out.append("<Item");
			for (int i = 0; i < r.length; i++) if (!r[i].isEmpty()) out.append(attr("V" + (i + 1), r[i]));
			out.append("/>");
		}
		return WebStub.Reply.xml(result(attr("Time", WebStub.time()).trim(), out.toString()));
	}

	/**
	 * The day's prices of a symbol from the quote stand-in (reference, open, high, low, limits),
	 * each a support (below the last price) or a pressure (above it).
	 */
	WebStub.Reply supportPressure(String id) {
		Market.Book b = book(id);
		if (b == null) return notFound("no quote of " + id);
		long last = b.hasTrades() ? b.last : b.ref;
		String[][] levels = {{"漲停", String.valueOf(b.upLimit())}, {"跌停", String.valueOf(b.downLimit())}, {"昨收", String.valueOf(b.ref)},
				{"開盤", b.hasTrades() ? String.valueOf(b.first) : null}, {"最高", b.hasTrades() ? String.valueOf(b.high) : null}, {"最低", b.hasTrades() ? String.valueOf(b.low) : null}};
		StringBuilder out = new StringBuilder("<Data" + attr("ID", id) + " DBType=\"31\"><Date" + attr("V", String.valueOf(market().tdate)) + ">");
		for (String[] l : levels) {
			if (l[1] == null) continue;
			long p = Long.parseLong(l[1]);
			out.append("<Item").append(attr("V1", p > last ? "壓力" : p < last ? "支撐" : "成交")).append(attr("V2", price(p, b.decimals))).append(attr("V3", l[0])).append("/>");
		}
		return WebStub.Reply.xml(result(attr("Expires", expires()).trim(), out.append("</Date></Data>").toString()));
	}

	// ---- warrant search (/gettwwarrantsvc.aspx: TextValue around RowResult)

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Body "Field=value&..." (StockField names): BaseID (underlying), Kind (C/P, ALL both), BrokerID (issuers, ";" between),
	 * EPriceS/EPriceE (exercise price range), Count, OrderBy ("field,A|D;..."; ID, BID, EP, RD the
	 * last trading day). Reply: the warrants' ids as Rows, in a CDATA of the outer Result.
	 */
	WebStub.Reply warrantSearch(WebStub.Req q) throws Exception {
		Map<String, String> f = new LinkedHashMap<>();
		for (String kv : q.bodyText().split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		List<String[]> rows = new ArrayList<>();
		for (String[] w : data.warrants) {
			String baseId = f.getOrDefault("BaseID", "");
			if (!baseId.isEmpty() && !w[2].equalsIgnoreCase(baseId) && !base(w[2]).equalsIgnoreCase(baseId)) continue;
			if (!f.getOrDefault("Kind", "").isEmpty() && !f.get("Kind").equalsIgnoreCase("ALL") && !w[3].equalsIgnoreCase(f.get("Kind"))) continue;
			if (!f.getOrDefault("BrokerID", "").isEmpty() && !java.util.Arrays.asList(f.get("BrokerID").split(";")).contains(w[4])) continue;
			if (num(w[5]) < num(f.getOrDefault("EPriceS", "")) || num(w[5]) > num(f.getOrDefault("EPriceE", ""))) continue;
			rows.add(w);
		}
		Comparator<String[]> order = null;
		for (String o : f.getOrDefault("OrderBy", "").split(";")) {
			String[] p = o.split(",");
			if (p.length < 2) continue;
			int col = p[0].equals("BID") ? 4 : p[0].equals("EP") ? 5 : p[0].equals("RD") ? 6 : 0;
			Comparator<String[]> c = col == 5 ? Comparator.comparingDouble((String[] w) -> num(w[5])) : Comparator.comparing((String[] w) -> w[col]);
			if (p[1].equals("D")) c = c.reversed();
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null) rows.sort(order);
		int max = f.getOrDefault("Count", "").matches("\\d+") ? Integer.parseInt(f.get("Count")) : Integer.MAX_VALUE;
		StringBuilder inner = new StringBuilder("<Result" + attr("UpdateTime", WebStub.time()) + ">");
		for (String[] w : rows.subList(0, Math.min(max, rows.size()))) inner.append("<Row").append(attr("ID", w[0])).append(attr("UpdateTime", WebStub.time())).append("/>");
		return WebStub.Reply.xml(result(attr("MID", WebStub.mid()).trim() + attr("Time", WebStub.time()), "<![CDATA[" + inner + "</Result>]]>"));
	}

	// ---- auto-trade strategies (/GetXSAutoStrategyByUser.aspx: DJAutoStrategyResultData around DJAutoStrategyResultInData)

	/** The caller's auto-trade strategies (autotrade.txt) as one symbol list, each with its symbols; Flag is its state. */
	WebStub.Reply autoStrategies(WebStub.Req q) {
		String account = stub.accountOf(q, "b");
		StringBuilder inner = new StringBuilder("<Result status=\"0\" Version=\"1\"><SymbolList" + attr("AppID", q.q("a")) + attr("UserID", account)
				+ attr("Version", "1") + attr("Expires", expires()) + ">");
		for (String[] t : data.autoTrade) {
			if (!t[0].equals(account)) continue;
			inner.append("<List").append(attr("ID", t[1])).append(attr("Name", t[2])).append(attr("Value", t.length > 8 ? t[8] : "")).append(attr("Flag", t[7])).append("/>");
		}
		return WebStub.Reply.xml(result(attr("MID", WebStub.mid()).trim() + attr("Time", WebStub.time()), "<![CDATA[" + inner + "</SymbolList></Result>]]>"));
	}

	// ---- option strategies (DJOptionStrategyInfo, DJOptionStrategyType)

	/** The strategies of optionstrategies.txt by group. */
	WebStub.Reply optionStrategies() {
		Map<String, StringBuilder> groups = new LinkedHashMap<>();
		for (String[] r : data.optionStrategies) {
			groups.computeIfAbsent(r[0], k -> new StringBuilder("<Group" + attr("ID", r[0]) + attr("Name", r[1]) + attr("ShortName", r[2]) + ">"))
					.append("<Strategy").append(attr("ID", r[3])).append(attr("Name", r[4])).append("/>");
		}
		StringBuilder out = new StringBuilder("<Data>");
		for (StringBuilder g : groups.values()) out.append(g).append("</Group>");
		return WebStub.Reply.xml(result(attr("MID", WebStub.mid()).trim() + attr("Time", WebStub.time()), out.append("</Data>").toString()));
	}

	/** An option of contracts.txt: { type C/P, strike, month id }, or null. */
	String[] option(String id) {
		String b = base(webId(id));
		for (String[] c : data.contracts) {
			if (!c[0].equals("O")) continue;
			for (String strike : c[11].split(";")) {
				String[] s = strike.split(":");
				if (base(s[1]).equalsIgnoreCase(b)) return new String[]{"C", s[0], c[7]};
				if (base(s[2]).equalsIgnoreCase(b)) return new String[]{"P", s[0], c[7]};
			}
		}
		return null;
	}

	static String relation(double a, double b) {
		return a < b ? "<" : a == b ? "=" : ">";
	}

	/**
	 * The strategy of two legs (symbol, side B/S): the rule of optionstrategies.txt that the
	 * legs meet in either order, else the custom strategy (-1).
	 */
	WebStub.Reply optionStrategyType(String id1, String bs1, String id2, String bs2) {
		String[] a = option(id1), b = option(id2);
		String[] found = null;
		for (int turn = 0; turn < 2 && found == null && a != null && b != null; turn++) {
			String[] x = turn == 0 ? a : b, y = turn == 0 ? b : a;
			String legs = x[0] + (turn == 0 ? bs1 : bs2) + y[0] + (turn == 0 ? bs2 : bs1);
			String rel = relation(num(x[1]), num(y[1])) + "|" + relation(num(x[2]), num(y[2]));
			for (String[] r : data.optionStrategies) if (r[6].equals(legs) && (r[7] + "|" + r[8]).equals(rel)) found = r;
		}
		String strategy = found == null ? "<Strategy Type=\"-1\" Name=\"自定義策略\" Desc=\"\"/>"
				: "<Strategy" + attr("Type", found[3]) + attr("Name", found[4]) + attr("Desc", found[5]) + "/>";
		return WebStub.Reply.xml(result(attr("MID", WebStub.mid()).trim() + attr("Time", WebStub.time()),
				"<Data" + attr("ID1", id1) + attr("BS1", bs1) + attr("ID2", id2) + attr("BS2", bs2) + ">" + strategy + "</Data>"));
	}

	// ---- price history (op 13: SymbolHistory.loadData reads a FileHeader, then records)

	/** A symbol's daily bars { date, 0, open, high, low, close, volume }, oldest first: history.txt, then the quote stand-in's day if asked. */
	List<double[]> dailyBars(String id, boolean today) {
		List<double[]> days = new ArrayList<>();
		for (String[] r : data.history) {
			if (r[0].equalsIgnoreCase(id)) days.add(new double[]{Long.parseLong(r[1]), 0, num(r[2]), num(r[3]), num(r[4]), num(r[5]), num(r[6])});
		}
		Market.Book b = book(id);
		if (today && b != null) {
			synchronized (market()) { // the quote stand-in plays its trades on its own thread
				double s = Math.pow(10, b.decimals);
				if (b.hasTrades()) days.add(new double[]{market().tdate, 0, b.first / s, b.high / s, b.low / s, b.last / s, b.volume});
			}
		}
		return days;
	}

	/** The period a day falls in, for a FreqType code of a day or longer (D, W, M, quarter, half year, year). */
	static long period(long yyyymmdd, int freq) {
		LocalDate d = LocalDate.parse(String.valueOf(yyyymmdd), DateTimeFormatter.ofPattern("yyyyMMdd"));
		switch (freq) {
			case 9: case 12: case 18: return d.toEpochDay() - d.getDayOfWeek().getValue();
			case 10: case 13: case 19: return d.getYear() * 100L + d.getMonthValue();
			case 14: case 20: return d.getYear() * 10L + (d.getMonthValue() - 1) / 3;
			case 15: case 21: return d.getYear() * 10L + (d.getMonthValue() - 1) / 6;
			case 16: case 22: return d.getYear();
			default: return yyyymmdd;
		}
	}

	/**
	 * a symbol, c FreqType code, d the date the caller's records reach back to, f at most this
	 * many, g 1 for closes only. Day and longer bars come from history.txt plus the quote
	 * stand-in's day, minute bars from its trades; newest first, days up to d, minutes before d.
	 */
	WebStub.Reply history(WebStub.Req q) throws java.io.IOException {
		String id = webId(q.q("a"));
		int freq = Integer.parseInt(q.q("c"));
		boolean closeOnly = "1".equals(q.q("g"));
		int max = q.q("f").matches("\\d+") ? Integer.parseInt(q.q("f")) : Integer.MAX_VALUE;
		long upTo = q.q("d").matches("\\d+") ? Long.parseLong(q.q("d")) : Long.MAX_VALUE;
		Market.Book b = book(id);
		List<double[]> rows = new ArrayList<>(); // date, time (HHmm), open, high, low, close, volume; oldest first
		if (freq >= 8) {
			for (double[] d : dailyBars(id, true)) {
				double[] last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
				if (last != null && period((long) last[0], freq) == period((long) d[0], freq)) {
					last[0] = d[0];
					last[3] = Math.max(last[3], d[3]);
					last[4] = Math.min(last[4], d[4]);
					last[5] = d[5];
					last[6] += d[6];
				} else {
					rows.add(d.clone());
				}
			}
			rows.removeIf(r -> r[0] > upTo);
		} else if (b != null) {
			int[] minutes = {1, 1, 1, 5, 10, 15, 30, 60};
			double s = Math.pow(10, b.decimals);
			java.util.TreeMap<Integer, long[]> bars;
			synchronized (market()) {
				bars = b.bars(minutes[Math.max(0, Math.min(7, freq))]);
			}
			for (Map.Entry<Integer, long[]> e : bars.entrySet()) {
				int t = b.open / 100 * 60 + b.open % 100 + e.getKey();
				long[] v = e.getValue();
				rows.add(new double[]{market().tdate, t / 60 * 100 + t % 60, v[0] / s, v[1] / s, v[2] / s, v[3] / s, v[4]});
			}
			rows.removeIf(r -> r[0] >= upTo);
		}
		java.util.Collections.reverse(rows);
		rows = rows.subList(0, Math.min(max, rows.size()));
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		boolean day = freq >= 8;
		long[] head1 = {128, 1, Long.parseLong(WebStub.now("yyyyMMdd") + "235959")};
		for (long v : head1) out.writeLong(v);
		out.write(java.util.Arrays.copyOf(base(id).getBytes(java.nio.charset.StandardCharsets.US_ASCII), 16));
		Market m = market();
		long[] head2 = {freq, m == null ? 0 : m.tdate, 1, rows.size(), (day ? 8 : 16) + (closeOnly ? 8 : 40), 0, 0, 0, 0, rows.size()};
		for (long v : head2) out.writeLong(v);
		for (double[] r : rows) {
			out.writeLong((long) r[0]);
			if (!day) out.writeLong((long) r[1]);
			if (!closeOnly) for (int i = 2; i < 5; i++) out.writeDouble(r[i]);
			out.writeDouble(r[5]);
			if (!closeOnly) out.writeDouble(r[6]);
		}
		WebStub.Reply reply = new WebStub.Reply();
		reply.type = "application/octet-stream";
		reply.body = bytes.toByteArray();
		return reply;
	}

	// ---- stock screening (/UserMsgSvc strategy calls: StrategyIndex, FilterResultResponse, StockPackageResponse)

	/** The quote stand-in's trading day, and its clock as yyyyMMdd-HHmmss (when the screening's data last changed). */
	String tradeDay() {
		Market m = market();
		return m == null ? WebStub.now("yyyyMMdd") : String.valueOf(m.tdate);
	}

	String updated() {
		Market m = market();
		return m == null ? WebStub.time() : String.format(Locale.US, "%d-%06d", m.tdate, m.clock());
	}

	static double mean(List<double[]> bars, int from, int to, int col) {
		double sum = 0;
		for (int i = from; i < to; i++) sum += bars.get(i)[col];
		return sum / (to - from);
	}

	/** Whether a symbol's daily bars (oldest first) meet a rule of strategies.txt. */
	static boolean meets(String rule, List<double[]> bars) {
		String[] r = rule.split(":");
		int n = Integer.parseInt(r[1]), last = bars.size() - 1;
		if (bars.size() < n + 1) return false;
		switch (r[0]) {
			case "close>ma": return bars.get(last)[5] > mean(bars, last + 1 - n, last + 1, 5);
			case "close<ma": return bars.get(last)[5] < mean(bars, last + 1 - n, last + 1, 5);
			case "vol>ma": return bars.get(last)[6] > mean(bars, last - n, last, 6);
			case "up":
				for (int i = last - n + 1; i <= last; i++) if (bars.get(i)[5] <= bars.get(i - 1)[5]) return false;
				return true;
			default: return false;
		}
	}

	/** The symbols (stocks only, or all) that meet every strategy named, each with its last close. */
	Map<String, String> screen(List<String> strategyIds, boolean stocksOnly, boolean today) {
		Map<String, String> out = new LinkedHashMap<>();
		for (WebData.Symbol s : data.symbols) {
			if (stocksOnly && !s.kind.equals("stock")) continue;
			List<double[]> bars = dailyBars(s.id, today);
			boolean all = !bars.isEmpty();
			for (String[] st : data.strategies) if (strategyIds.contains(st[0])) all &= meets(st[6], bars);
			if (all) out.put(s.id, String.format(Locale.US, "%.2f", bars.get(bars.size() - 1)[5]));
		}
		return out;
	}

	/**
	 * A JSON reply with the checksum of its content (X-USERMSGSVC-LASTMODIFIED); 304 when the
	 * caller sent the same one.
	 */
	static WebStub.Reply checked(WebStub.Req q, com.google.gson.JsonObject o, com.google.gson.JsonElement content) {
		String mark = WebData.mark(new com.google.gson.Gson().toJson(content).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if (mark.equals(q.header("X-USERMSGSVC-LASTMODIFIED"))) return WebStub.Reply.status(304, "").header("X-USERMSGSVC-LASTMODIFIED", mark);
		return WebStub.Reply.json(o).header("X-USERMSGSVC-LASTMODIFIED", mark);
	}

	WebStub.Reply strategy(String call, WebStub.Req q) {
		com.google.gson.JsonObject result = new com.google.gson.JsonObject();
		result.addProperty("Time", WebStub.time());
		switch (call) {
			case "getstrategyinfo": {
				com.google.gson.JsonArray list = new com.google.gson.JsonArray();
				for (String[] st : data.strategies) {
					com.google.gson.JsonObject o = new com.google.gson.JsonObject();
					o.addProperty("StrategyName", st[1]);
					o.addProperty("StrategyID", st[0]);
					o.addProperty("GroupType", Integer.parseInt(st[2]));
					o.addProperty("FormatName", st[1]);
					o.addProperty("BuySellType", Integer.parseInt(st[5]));
					o.addProperty("SubFolder", st[3]);
					o.addProperty("SubFolderIdx", Integer.parseInt(st[4]));
					o.addProperty("SortIdx", st[0]);
					com.google.gson.JsonObject combination = new com.google.gson.JsonObject();
					combination.addProperty("RealID", st[0]);
					combination.add("Param", new com.google.gson.JsonArray());
					com.google.gson.JsonArray combinations = new com.google.gson.JsonArray();
					combinations.add(combination);
					com.google.gson.JsonObject params = new com.google.gson.JsonObject();
					params.add("Range", new com.google.gson.JsonArray());
					params.add("Combination", combinations);
					o.add("ParamInfo", params);
					list.add(o);
				}
				result.addProperty("ExpireTime", expires());
				result.add("Strategy", list);
				com.google.gson.JsonObject r = new com.google.gson.JsonObject();
				r.add("Result", result);
				return checked(q, r, list);
			}
			case "getstrategyresult": {
				// c: 1 stocks only (GET_STRATEGY_RT_SHOW_STOCK_ONLY), d: 1 with the day's trades (GET_STRATEGY_RT_NEW).
				com.google.gson.JsonArray items = new com.google.gson.JsonArray();
				for (String[] st : data.strategies) {
					com.google.gson.JsonObject item = new com.google.gson.JsonObject();
					item.addProperty("ID", st[0]);
					item.addProperty("Date", tradeDay());
					com.google.gson.JsonArray field = new com.google.gson.JsonArray(), type = new com.google.gson.JsonArray(), rows = new com.google.gson.JsonArray();
					field.add("收盤價");
					type.add("double");
					for (Map.Entry<String, String> e : screen(java.util.Collections.singletonList(st[0]), "1".equals(q.q("c")), "1".equals(q.q("d"))).entrySet()) {
						com.google.gson.JsonObject row = new com.google.gson.JsonObject();
						row.addProperty("Sym", e.getKey());
						com.google.gson.JsonArray values = new com.google.gson.JsonArray();
						values.add(e.getValue());
						row.add("Result", values);
						rows.add(row);
					}
					item.add("Field", field);
					item.add("FieldType", type);
					item.add("Result", rows);
					item.addProperty("UpdateTime", updated());
					items.add(item);
				}
				result.add("FilterResult", items);
				com.google.gson.JsonObject r = new com.google.gson.JsonObject();
				r.add("Result", result);
				return checked(q, r, items);
			}
			case "getstrategypackage": {
				// c: 0 the broker's packages, else the caller's own; each with its strategies and the stocks meeting them all.
				String owner = "0".equals(q.q("c")) ? "0" : stub.accountOf(q, "b");
				com.google.gson.JsonArray items = new com.google.gson.JsonArray();
				for (String[] p : data.strategyPackages) {
					if (!p[0].equals(owner)) continue;
					com.google.gson.JsonObject item = new com.google.gson.JsonObject();
					item.addProperty("ID", p[1]);
					item.addProperty("Name", p[2]);
					item.addProperty("TradingDate", tradeDay());
					item.addProperty("UpdateTime", updated());
					com.google.gson.JsonArray stocks = new com.google.gson.JsonArray();
					for (String sym : screen(java.util.Arrays.asList(p[3].split(",")), true, true).keySet()) stocks.add(sym);
					item.add("StockList", stocks);
					item.addProperty("StkCount", stocks.size());
					com.google.gson.JsonArray strategies = new com.google.gson.JsonArray();
					for (String id : p[3].split(",")) {
						for (String[] st : data.strategies) {
							if (!st[0].equals(id)) continue;
							com.google.gson.JsonObject s = new com.google.gson.JsonObject();
							s.addProperty("ID", st[0]);
							s.addProperty("GroupType", Integer.parseInt(st[2]));
							s.addProperty("UpdateTime", Integer.parseInt(tradeDay()));
							strategies.add(s);
						}
					}
					item.add("StrategyList", strategies);
					item.addProperty("StrategyCount", strategies.size());
					items.add(item);
				}
				result.add("StocksPackageList", items);
				com.google.gson.JsonObject r = new com.google.gson.JsonObject();
				r.add("Result", result);
				return checked(q, r, items);
			}
			default:
				return notFound("no UserMsgSvc call " + call);
		}
	}
}
