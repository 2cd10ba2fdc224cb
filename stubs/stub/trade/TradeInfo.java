package stub.trade;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.ca.CaGatewayStub;

/**
 * The trade stand-in's dj:information.V1 commands that look up the broker's own data or pass a
 * request on (TradeSession hands them here):
 * <ul>
 * <li>gettradeid with xqId1/xqId2 (InfoQueryAgent.requestWithType): the broker's trade ids, lot
 * sizes and markets of one or two symbols, {"tradeId1", "tradeId2", "lotSize1", "lotSize2",
 * "st1", "st2", "sst1", "sst2"}; an unknown symbol is refused (E_SYMBOL);</li>
 * <li>gettradeid with xqIds or tradeIds (InfoQueryAgent.requestSymbolList): an object keyed by
 * the ids asked (xqId or trade id) of {xqId, tradeId, exchId, name, nameC, nameCFull,
 * currencyCode, st, sst, preClose, lotSize}, the ids the broker does not know left out;</li>
 * <li>checksymbol, searchsymbol with exchIds, token, count (InfoQueryAgent's overseas symbol
 * check and search): an array of the symbols of those exchanges (the app's exchange codes, read
 * from the xqId's suffix) whose trade id is the token (checksymbol) or starts with it.
 * <li>camgm, camgmfs, camgmtw (the CA providers' requestCAMGMFS, requestWithIntegerCallback,
 * requestFilter): the command's param (the X-XT-* header pairs) and data (the form) go to the
 * CA stand-in (CaGatewayStub.camgm), its reply text comes back as the command's bytes; without a
 * CA the command is refused (E_CA).</li>
 * </ul>
 * The symbols are data/symbols.txt (xqId|tradeId|exchId|st|sst|lotSize|currency|name|nameC) and
 * the other stocks the quote stand-in serves;
 * the previous close is the book's reference price.
 */
public class TradeInfo {

	/** The reply of one command: code 0 with data (a JSON String or the bytes), or an error. */
	public static class Reply {
		public final int code;
		public final String err, msg;
		public final Object data;

		Reply(int code, String err, String msg, Object data) {
			this.code = code;
			this.err = err;
			this.msg = msg;
			this.data = data;
		}

		static Reply ok(Object data) {
			return new Reply(0, null, null, data);
		}

		static Reply error(String err, String msg) {
			return new Reply(-1, err, msg, null);
		}
	}

	static class Symbol {
		String xqId, tradeId, currency, name, nameC;
		int exchId, st, sst, lotSize;
	}

	private final TradeBook book;
	private final Map<String, Symbol> byXqId = new LinkedHashMap<>();
	private final Map<String, Symbol> byTradeId = new LinkedHashMap<>();
	volatile CaGatewayStub ca;

	public TradeInfo(TradeBook book, File dataDir) throws IOException {
		this.book = book;
		File f = new File(dataDir, "symbols.txt");
		if (!f.isFile()) return;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\|", -1);
			Symbol s = new Symbol();
			s.xqId = p[0];
			s.tradeId = p[1];
			s.exchId = Integer.parseInt(p[2]);
			s.st = Integer.parseInt(p[3]);
			s.sst = Integer.parseInt(p[4]);
			s.lotSize = Integer.parseInt(p[5]);
			s.currency = p[6];
			s.name = p[7];
			s.nameC = p[8];
			byXqId.put(s.xqId, s);
			byTradeId.put(s.tradeId, s);
		}
		// the other stocks the quote stand-in serves: a board lot, its name
		for (Map.Entry<String, stub.quote.Market.Book> e : book.quoteStocks.entrySet()) {
			if (byXqId.containsKey(e.getKey())) continue;
			Symbol s = new Symbol();
			s.xqId = e.getKey();
			s.tradeId = e.getValue().key.replace(",1", "");
			s.exchId = 1;
			s.st = e.getValue().market;
			s.sst = e.getValue().subtype;
			s.lotSize = book.lot(0);
			s.currency = "TWD";
			s.name = s.nameC = e.getValue().name;
			byXqId.put(s.xqId, s);
			byTradeId.put(s.tradeId, s);
		}
	}

	/** The symbol's name as the app shows it (nameC), or its trade id when symbols.txt does not list it. */
	String nameOf(String xqId) {
		Symbol s = byXqId.get(xqId);
		return s != null ? s.nameC : xqId.replaceAll("\\..*", "");
	}

	/** The CA the camgm commands go to (null: refused). */
	public void setCa(CaGatewayStub ca) {
		this.ca = ca;
	}

	public static boolean serves(String cmd) {
		return "gettradeid".equals(cmd) || "checksymbol".equals(cmd) || "searchsymbol".equals(cmd) || "camgm".equals(cmd) || "camgmfs".equals(cmd) || "camgmtw".equals(cmd);
	}

	/** Answers one command; q is its param read as a query string, param and data as sent. */
	public Reply answer(String cmd, Map<String, String> q, String param, Object data) throws Exception {
		if ("gettradeid".equals(cmd)) {
			return q.containsKey("xqId1") ? pair(xqId(q.get("xqId1")), xqId(q.getOrDefault("xqId2", ""))) : list(q);
		}
		if ("checksymbol".equals(cmd) || "searchsymbol".equals(cmd)) {
			return search(q, "checksymbol".equals(cmd));
		}
		CaGatewayStub gateway = ca;
		if (gateway == null) return Reply.error("E_CA", "No CA server for " + cmd);
		String form = data instanceof byte[] ? new String((byte[]) data, StandardCharsets.UTF_8) : data == null ? "" : data.toString();
		return Reply.ok(gateway.camgm(param == null ? "" : param, form).getBytes(StandardCharsets.UTF_8));
	}

	/** An id asked by its bare code (the flash order's "2330", exchId 0): the xqId of that code on an exchange ("2330.TW"). */
	private String xqId(String id) {
		if (id.isEmpty() || byXqId.containsKey(id)) return id;
		for (String x : byXqId.keySet()) if (x.startsWith(id + ".")) return x;
		return id;
	}

	private Reply pair(String xqId1, String xqId2) throws Exception {
		Symbol s1 = byXqId.get(xqId1);
		Symbol s2 = xqId2.isEmpty() ? null : byXqId.get(xqId2);
		if (s1 == null) return Reply.error("E_SYMBOL", "Unknown symbol " + xqId1);
		if (s2 == null && !xqId2.isEmpty()) return Reply.error("E_SYMBOL", "Unknown symbol " + xqId2);
		JSONObject j = new JSONObject();
		j.put("tradeId1", s1.tradeId).put("lotSize1", s1.lotSize).put("st1", s1.st).put("sst1", s1.sst);
		j.put("tradeId2", s2 == null ? "" : s2.tradeId).put("lotSize2", s2 == null ? 0 : s2.lotSize)
				.put("st2", s2 == null ? 0 : s2.st).put("sst2", s2 == null ? 0 : s2.sst);
		return Reply.ok(j.toString());
	}

	private Reply list(Map<String, String> q) throws Exception {
		boolean byTrade = !q.containsKey("xqIds");
		JSONObject out = new JSONObject();
		for (String id : q.getOrDefault(byTrade ? "tradeIds" : "xqIds", "").split(",")) {
			Symbol s = (byTrade ? byTradeId : byXqId).get(id.trim());
			if (s == null) continue;
			out.put(id.trim(), item(s));
		}
		return Reply.ok(out.toString());
	}

	private JSONObject item(Symbol s) throws Exception {
		BigDecimal ref = book.refPrice(s.xqId);
		return new JSONObject().put("xqId", s.xqId).put("tradeId", s.tradeId).put("exchId", s.exchId)
					.put("name", s.name).put("nameC", s.nameC).put("nameCFull", s.nameC).put("currencyCode", s.currency)
					.put("st", s.st).put("sst", s.sst).put("preClose", ref == null ? "" : ref.toPlainString())
					.put("lotSize", s.lotSize);
	}

	/** The app's exchange codes (Exchange), by the suffix of an xqId "base.EXCH". */
	private static final List<String> EXCHANGES = Arrays.asList("", "TW", "TE", "TF", "SG", "FX", "FS", "HK", "SH", "SZ", "KS", "JP", "US");

	private Reply search(Map<String, String> q, boolean exact) throws Exception {
		List<String> exchIds = Arrays.asList(q.getOrDefault("exchIds", "").split(","));
		String token = q.getOrDefault("token", "").trim().toUpperCase(Locale.ROOT);
		int max;
		try {
			max = Integer.parseInt(q.getOrDefault("count", ""));
		} catch (NumberFormatException e) {
			max = Integer.MAX_VALUE;
		}
		JSONArray out = new JSONArray();
		for (Symbol s : byXqId.values()) {
			if (out.length() >= max) break;
			String exch = String.valueOf(EXCHANGES.indexOf(s.xqId.substring(s.xqId.lastIndexOf('.') + 1)));
			String id = s.tradeId.toUpperCase(Locale.ROOT);
			if (!exchIds.contains(exch) || (exact ? !id.equals(token) : !id.startsWith(token))) continue;
			out.put(item(s));
		}
		return Reply.ok(out.toString());
	}
}
