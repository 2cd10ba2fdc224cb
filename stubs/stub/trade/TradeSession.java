package stub.trade;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pkt.cipher.Alg;
import pkt.cipher.ClientPktCipher;
import pkt.codec.MsgPackDecoder;
import pkt.enums.PayloadType;
import pkt.field.values.Omits;
import pkt.field.values.struct.FullCarry;
import pkt.field.values.struct.FullRow;
import pkt.field.values.struct.ICarry;
import pkt.field.values.struct.SimpleCarry;
import pkt.java.BasePacket;
import pkt.java.CodecFormat;
import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.BatchPacket;
import pkts.CommandPacket;
import pkts.CommandStatusPacket;
import pkts.EncryptPacket;
import pkts.GridSpotRefPacket;
import pkts.GridSpotUpdatePacket;
import pkts.HelloChallengePacket;
import pkts.HelloPacket;
import pkts.HelloResponsePacket;
import pkts.HelloStatusPacket;
import pkts.ResumePacket;
import pkts.ResumeStatusPacket;
import pkts.SchemaUpdatePacket;
import pkts.ServiceRefPacket;
import pkts.ServiceRefStatusPacket;
import pkts.ServiceUnrefPacket;
import pkts.ServiceUnrefStatusPacket;
import pkts.SoloSpotRefPacket;
import pkts.SpotRefStatusPacket;

/**
 * One client connection of the trade ("spot") server stand-in: the server half of the app's
 * SecureHandshaker (Hello -> HelloChallenge; RSA-encrypted HelloResponse -> RSA-encrypted
 * HelloStatus carrying the AES session key; a client whose response does not decrypt with the
 * stand-in's key, or does not return the challenge, is refused and closed), keep-alive, and the
 * services the app refs by URI (ServiceRef -> ServiceRefStatus + SchemaUpdate, grid spot refs,
 * Command -> CommandStatus):
 * <ul>
 * <li>djs:auth: addUser (trade login against the book's users, or for an account login (AID) the owner of the account and
 * branch sent; a wrong password, or a branch (bid) where the user has no account, is refused),
 * removeUser, changePWD, checkPWD; getgroupinfo, getbrokerinfo (the campus groups and branches, or the branches of
 * the broker whose own key opened the handshake, TradeCampus);</li>
 * <li>djs:trade.V1: order, modify (MsgPack bodies as the app's OrderMessages pack them), query,
 * detail, filter, sort, calc_stock, qtyLimit; per account the grid models orders (modelId+0),
 * fills (modelId+11), holdings (modelId+21) and futures/options positions (modelId+30, each its fills +31; detail gives a position's fills), pushed as GridSpotUpdate to the refs on them
 * whenever an order, fill or holding changes; the order and match notices (models 0, 1: TradeNotices).</li>
 * </ul>
 * Other URIs are refused with a ServiceRefStatus error. Replies to encrypted packets go back
 * AES-encrypted.
 */
public class TradeSession implements TradeBook.Listener {

	/** Where the session's packets go (framed by the server, numbered 0..99 in order). */
	public interface Sink {
		void send(BasePacket p);

		void close();
	}

	static final PayloadType BIN = PayloadType.Binary;
	static final CodecFormat MSGPACK = CodecFormat.MsgPack;
	static final int MID_ORDERS = 0, MID_FLASH_ORDERS = 1, MID_FILLS = 11, MID_HOLDINGS = 21;
	static final String ORDER_FIELDS = "rid:integer;tDate:string;time:string;aid:string;tt:integer;ot:integer;cond:integer;"
			+ "xqId1:string;bs:string;price:double;priceType:integer;qOriginal:integer;qMatched:integer;qCancelled:integer;"
			+ "qCurrent:integer;state:integer;stateDesc:string;displayNo:string;token:string"
			// the names the app's order list reads each row by (OrderListAgent.OrderItem.bindRow)
			+ ";canDelete:integer;canModifyQty:integer;canModifyPrice:integer;canDetail:integer;xqid1:string;xqid2:string;"
			+ "tradeId1:string;tradeId2:string;bs1:string;bs2:string;qMax:integer;qCancel:integer;rejectPrice:double;"
			+ "isPreOrder:integer;isFail:integer;matchFlag:string;rejectFlag:string;EMGType:string;orderNo:string;cid:string"
			+ ";qOriginalDesc:string;qMaxDesc:string;qCurrentDesc:string;qMatchedDesc:string;qCancelDesc:string;currencyDesc:string;"
			+ "lotSize:integer;rejectPriceDesc:string;sessionDesc:string;session:string;sellOverDesc:string;canCalcLotSize:integer;"
			+ "tDateDesc:string;qCancelConfirmDesc:string;qCurrentConfirmDesc:string;qOriginalConfirmDesc:string;"
			+ "qMatchedConfirmDesc:string;qMaxConfirmDesc:string;tradingSessionDesc:string;st:integer;sst:integer;"
			+ "orderType1Desc:string;orderType2Desc:string;priceDesc:string";
	static final String FILL_FIELDS = "rid:integer;orderRid:integer;xqId:string;bs:string;qty:integer;price:double;time:string"
			// the names the app's match list reads each row by (MatchDetailAgent, MatchQueryData)
			+ ";groupid:integer;tt:integer;xqid1:string;xqid2:string;bs1:string;bs2:string;sessionDesc:string;tDateDesc:string;"
			+ "tradingSessionDesc:string;tDate:string;aid:string;displayNo:string;qtyDesc:string;priceDesc:string;amount:double;"
			+ "amountDesc:string;currencyDesc:string;lotSize:integer;kind:integer;canDetail:integer;st:integer;sst:integer;"
			+ "orderType1Desc:string";
	static final String HOLDING_FIELDS = "xqId:string;qty:integer;avgPrice:double;cost:double;last:double;value:double;pl:double";
	/** The holding grid of the trade queries (model 21): the names the app's holding list reads each row by (QtyInfoAgent). */
	static final String HOLDING_QUERY_FIELDS = "xqid:string;tradeid:string;qtyinfoTT11:string;qtyinfoTT12:string;qtyinfoTT13:string;"
			+ "qtyinfoTT14:string;buttonTT:string;qtyinfo11:string;qtyinfo12:string;qtyinfo13:string;qtyinfo14:string;buttonQty:string;"
			+ "qtyinfoValue12:string;qtyinfoBS11:string;qtyinfoBS12:string;qtyinfoBS13:string;qtyinfoBS14:string;buttonBS:string;"
			+ "qtyinfoOT11:string;qtyinfoOT12:string;qtyinfoOT13:string;qtyinfoOT14:string;buttonOT:string;qtyInfoEMGType:string;"
			+ "kind:string;qtyInfo0Amt:string;qtyInfo1Amt:string;qtyInfo2Amt:string;qtyInfo3Amt:string;qtyInfo4Amt:string;"
			+ "qtyInfo5Amt:string;lotSize:integer;st:integer;sst:integer;currency:string;qtyInfo1:string;qtyInfo0:string;qtyInfo:string;"
			+ "qtyInfo11Desc:string;qtyInfo12Desc:string;qtyInfo13Desc:string;qtyInfo14Desc:string;buttonQtyDesc:string;"
			+ "commNameDesc:string;qtyDesc:string;avgPriceDesc:string;lastDesc:string;plDesc:string";

	/** The futures and options positions (djs:trade.V1 models 30, one row a position, and 31, one row an opening fill): the names OptionPositionAgent and PositionDataAgent read. */
	static final int MID_POSITIONS = 30, MID_POSITION_FILLS = 31;
	static final String POSITION_FIELDS = "rid:integer;groupid:integer;tt:integer;otOffset:integer;bs:string;xqid1:string;xqid2:string;"
			+ "bs1:string;bs2:string;commName1Desc:string;commName2Desc:string;qty:integer;qtyOffset:integer;bsOffset:string;ttOffset:integer;"
			+ "currency:string;contractValue:double;avgPrice:double;avgPrice2:double;avgPriceDesc:string;avgPrice2Desc:string;refPrice1:string;"
			+ "refPrice2:double;dividendIDQty:integer;originalBasis:double;adjustedBasis:double;premiumDesc:string;canDetail:integer;"
			+ "canOffset:integer;tDateDesc:string;orderNoDesc:string;dayTradeDesc:string";

	static final java.util.Set<String> SERVED = new java.util.HashSet<>(Arrays.asList("djs:auth", "djs:trade.V1",
			"dj:tdate.V1", "dj:information.V1", "dj:pushnotification", "dj:app.V1", "djs:billing"));
	/** djs:billing models, at the account's model base plus: statement (fills with costs), unrealised, realised. */
	static final int MID_STATEMENT = 60, MID_UNREALISED = 61, MID_REALISED = 62;
	static final String STATEMENT_FIELDS = "tDate:string;time:string;xqId:string;bs:string;qty:integer;price:double;"
			+ "amount:double;fee:double;tax:double;net:double";
	static final String REALISED_FIELDS = "tDate:string;xqId:string;bs:string;qty:integer;price:double;profit:double";
	static final String TDATE_FIELDS = "rid:integer;tt:integer;state:integer;tDate:string;idList:string;session:string";
	/** dj:tdate.V1's model 1 (mid 1): the trade date of each symbol a tdateRef command asked for (TDateRefRecord). */
	static final String TDATE_REF_FIELDS = "rid:integer;tt:integer;xqId:string;tradeId:string;state:integer;tDate:string;session:string";
	static final String FILE_FIELDS = "rid:integer;fileId:string;lastModified:string;mimeType:string;status:integer;"
			+ "fileSize:integer;displayType:integer";
	/** The product types (tt codes) trade dates are given for. */
	static final int[] TDATE_TTS = {0, 1, 2, 3, 4, 102};

	private enum State { Hello, Challenged, Ok, Refused }

	private final TradeBook book;
	private final byte[] publicKey;
	private final byte[] magic;
	private final Sink sink;
	private State state = State.Hello;
	private byte[] random;
	private final ClientPktCipher aes = new ClientPktCipher();
	private final SecureRandom rnd = new SecureRandom();
	private String clientApp;
	private int aliveCount;
	/** Refs by sid: their URI. */
	private final Map<Integer, String> refs = new ConcurrentHashMap<>();
	/** Grid spot refs: {sid, mid, spid}. */
	private final List<int[]> spotRefs = new CopyOnWriteArrayList<>();
	/** djs:billing: the query each billing model last answered (mid -> param); a query without param repeats it. */
	private final Map<Integer, String> billingQueries = new ConcurrentHashMap<>();
	/** djs:trade.V1 grids: the filter and the sort each model was last asked for (mid -> param). */
	private final Map<Integer, String> gridFilters = new ConcurrentHashMap<>(), gridSorts = new ConcurrentHashMap<>();
	/** dj:tdate.V1 tdateRef: the product types and ids last asked ({tts, xqIds, tradeIds}, ';'-separated). */
	private volatile String[] tdateRefAsked = {"", "", ""};
	/** Push tokens the app registered (dj:pushnotification add_token): id/device -> token|enable. */
	final Map<String, String> pushTokens = new ConcurrentHashMap<>();
	/** The users logged in on this connection. */
	private final List<TradeBook.User> users = new CopyOnWriteArrayList<>();

	/** The app's data files by id, for dj:app.V1. */
	private final java.util.function.Supplier<Map<String, java.io.File>> files;

	/** dj:information.V1's gettradeid and the CA relay (camgm, camgmfs, camgmtw); set by TradeStub. */
	volatile TradeInfo info;
	/** djs:auth's campus groups and branches (getgroupinfo, getbrokerinfo); set by TradeStub. */
	volatile TradeCampus campus;
	/** The brokers' own keys (tsid -> public key; the app's config/RSA/private_key.der.&lt;tsid&gt;); set by TradeStub. */
	volatile Map<String, byte[]> brokerKeys = new LinkedHashMap<>();
	/** The broker whose own key opened the handshake ("" for the shared key): getbrokerinfo answers its branches. */
	private String broker = "";

	/**
	 * @param magic the magic token a Hello must carry, or null to take any.
	 * @param files the app's data files by id (dj:app.V1's file list and getfile).
	 */
	public TradeSession(TradeBook book, byte[] publicKey, byte[] magic, java.util.function.Supplier<Map<String, java.io.File>> files,
			Sink sink) {
		this.book = book;
		this.files = files;
		this.publicKey = publicKey;
		this.magic = magic;
		this.sink = sink;
	}

	public boolean isReady() {
		return state == State.Ok;
	}

	public String clientApp() {
		return clientApp;
	}

	/** Handles one packet from the client; false when the connection is to be closed. */
	public boolean onPacket(BasePacket p) {
		try {
			return handle(p, false);
		} catch (Exception e) {
			return refuse("E_INTERNAL", String.valueOf(e));
		}
	}

	private boolean handle(BasePacket p, boolean encrypted) throws Exception {
		if (p instanceof HelloPacket) {
			HelloPacket h = (HelloPacket) p;
			if (state != State.Hello) return refuse("E_STATE", "Hello twice");
			if (magic != null && !Arrays.equals(magic, h.m_magic)) return refuse("E_MAGIC", "Unknown client");
			clientApp = h.m_app;
			random = new byte[16];
			rnd.nextBytes(random);
			state = State.Challenged;
			sink.send(new HelloChallengePacket(h.m_seq, random, "RSA"));
			return true;
		}
		if (p instanceof EncryptPacket) {
			EncryptPacket e = (EncryptPacket) p;
			if (state == State.Challenged && "RSA".equals(e.m_etype)) return onHelloResponse(e);
			if (state == State.Ok && "AES".equals(e.m_etype)) {
				BasePacket inner;
				synchronized (aes) {   // pushes from the book's threads encrypt with the same cipher
					inner = aes.de_crypt(e, BIN, MSGPACK);
				}
				return handle(inner, true);
			}
			return refuse("E_HANDSHAKE", "Unexpected encrypted packet");
		}
		if (state != State.Ok) return refuse("E_HANDSHAKE", "Handshake first");
		if (p instanceof AlivePacket) {
			send(new AliveStatusPacket(((AlivePacket) p).m_seq, now("yyyyMMdd-HHmmss"), ++aliveCount), false);
		} else if (p instanceof ResumePacket) {
			send(new ResumeStatusPacket(((ResumePacket) p).m_seq, now("yyyyMMdd-HHmmss")), encrypted);
		} else if (p instanceof BatchPacket) {
			for (BasePacket inner : ((BatchPacket) p).m_packets) handle(inner, encrypted);
		} else if (p instanceof ServiceRefPacket) {
			onServiceRef((ServiceRefPacket) p, encrypted);
		} else if (p instanceof ServiceUnrefPacket) {
			ServiceUnrefPacket u = (ServiceUnrefPacket) p;
			refs.remove(u.m_sid);
			spotRefs.removeIf(r -> r[0] == u.m_sid);
			send(new ServiceUnrefStatusPacket(u.m_seq, 0, Omits.OmitString, Omits.OmitString, u.m_sid), encrypted);
		} else if (p instanceof GridSpotRefPacket) {
			GridSpotRefPacket g = (GridSpotRefPacket) p;
			spotRefs.add(new int[] {g.m_sid, g.m_mid, g.m_spid});
			send(new SpotRefStatusPacket(g.m_seq, 0, g.m_sid, g.m_mid, g.m_spid, g.m_mode, g.m_start, g.m_end, 0,
					Omits.OmitString, Omits.OmitString, Omits.OmitInt), encrypted);
			pushGrid(g.m_sid, g.m_mid);
		} else if (p instanceof SoloSpotRefPacket) {
			SoloSpotRefPacket s = (SoloSpotRefPacket) p;
			send(new SpotRefStatusPacket(s.m_seq, 0, s.m_sid, s.m_mid, s.m_spid, s.m_mode, Omits.OmitInt, Omits.OmitInt, -1,
					"E_MODEL", "No solo model " + s.m_mid, Omits.OmitInt), encrypted);
		} else if (p instanceof CommandPacket) {
			onCommand((CommandPacket) p, encrypted);
		}
		return true;
	}

	private boolean onHelloResponse(EncryptPacket e) {
		// the shared key first, then each broker's own: the key that opens the response names the broker
		Map<String, byte[]> keys = new LinkedHashMap<>();
		keys.put("", publicKey);
		keys.putAll(brokerKeys);
		ClientPktCipher rsa = null;
		BasePacket inner = null;
		for (Map.Entry<String, byte[]> k : keys.entrySet()) {
			try {
				rsa = new ClientPktCipher();
				rsa.initAsymKila(Alg.RSA, k.getValue());
				inner = rsa.de_crypt(e, BIN, MSGPACK);
			} catch (Exception ex) {
				inner = null;
			}
			broker = k.getKey();
			if (inner instanceof HelloResponsePacket && Arrays.equals(random, ((HelloResponsePacket) inner).m_random)) break;
		}
		if (inner == null) return refuse("E_AUTH", "Hello response does not decrypt");
		if (!(inner instanceof HelloResponsePacket) || !Arrays.equals(random, ((HelloResponsePacket) inner).m_random))
			return refuse("E_AUTH", "Hello response does not answer the challenge");
		byte[] key = new byte[16];
		rnd.nextBytes(key);
		HelloStatusPacket ok = new HelloStatusPacket(((HelloResponsePacket) inner).m_seq, 0, Omits.OmitString, Omits.OmitString,
				"cid-" + Integer.toHexString(rnd.nextInt()), 0, key, 0, now("yyyyMMdd-HHmmss"));
		ok.m_address = "127.0.0.1";
		sink.send(rsa.encryptAsym(ok, Alg.RSA, BIN, MSGPACK));
		aes.initAESKila(key);
		state = State.Ok;
		return true;
	}

	/** Sends a plain HelloStatus error and ends the connection. */
	private boolean refuse(String code, String msg) {
		State was = state;
		state = State.Refused;
		if (was != State.Ok) {
			sink.send(new HelloStatusPacket(0, 3, code, msg, "", 0, new byte[0], 0, now("yyyyMMdd-HHmmss")));
		}
		sink.close();
		return false;
	}

	private void send(BasePacket p, boolean encrypted) {
		if (encrypted) {
			try {
				synchronized (aes) {
					sink.send(aes.encryptAES(p, BIN, MSGPACK));
				}
			} catch (Exception e) {
				sink.close();
			}
		} else {
			sink.send(p);
		}
	}

	// ---- services ----

	private void onServiceRef(ServiceRefPacket r, boolean encrypted) {
		String uri = r.m_uri;
		if (!SERVED.contains(uri)) {
			send(new ServiceRefStatusPacket(r.m_seq, -1, "E_URI", "Service " + uri + " is not served here", r.m_sid), encrypted);
			return;
		}
		refs.put(r.m_sid, uri);
		send(new ServiceRefStatusPacket(r.m_seq, 0, Omits.OmitString, Omits.OmitString, r.m_sid), encrypted);
		if (!r.m_omit_schemaUpdate && r.m_schemaUpdate == 1) send(schema(r.m_sid, uri), encrypted);
	}

	private SchemaUpdatePacket schema(int sid, String uri) {
		SchemaUpdatePacket s = new SchemaUpdatePacket();
		s.m_sid = sid;
		s.m_shash = uri + "#" + users.size();
		if ("dj:tdate.V1".equals(uri)) s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("0", "Grid", 0, "", TDATE_FIELDS));
		if ("dj:tdate.V1".equals(uri)) s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("1", "Grid", 1, "", TDATE_REF_FIELDS));
		if ("dj:app.V1".equals(uri)) s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("0", "Grid", 0, "", FILE_FIELDS));
		if ("djs:billing".equals(uri)) {
			for (TradeBook.Account a : accounts()) {
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("0060", "Grid", a.modelId + MID_STATEMENT, TradeBilling.ATTRS, STATEMENT_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("0061", "Grid", a.modelId + MID_UNREALISED, TradeBilling.ATTRS, HOLDING_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("0062", "Grid", a.modelId + MID_REALISED, TradeBilling.ATTRS, REALISED_FIELDS));
			}
		}
		if ("djs:trade.V1".equals(uri)) {
			for (TradeBook.Account a : accounts()) {
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("0", "Grid", a.modelId + MID_ORDERS, TradeQueries.ATTRS, ORDER_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("1", "Grid", a.modelId + MID_FLASH_ORDERS, TradeQueries.ATTRS, ORDER_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("11", "Grid", a.modelId + MID_FILLS, TradeQueries.ATTRS, FILL_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("21", "Grid", a.modelId + MID_HOLDINGS, TradeQueries.ATTRS, HOLDING_QUERY_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("30", "Grid", a.modelId + MID_POSITIONS, TradeQueries.ATTRS, POSITION_FIELDS));
				s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("31", "Grid", a.modelId + MID_POSITION_FILLS, TradeQueries.ATTRS, POSITION_FIELDS));
			}
			s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("orderMsn", "Grid", TradeNotices.MID_ORDER_NOTICES, "", TradeNotices.ORDER_FIELDS));
			s.m_modelSchemas.add(new SchemaUpdatePacket.SchemaData("matchMsn", "Grid", TradeNotices.MID_MATCH_NOTICES, "", TradeNotices.MATCH_FIELDS));
		}
		return s;
	}

	private List<TradeBook.Account> accounts() {
		List<TradeBook.Account> out = new ArrayList<>();
		for (TradeBook.User u : users) out.addAll(u.accounts);
		return out;
	}

	private TradeBook.Account accountByAid(String aid) {
		for (TradeBook.Account a : accounts())
			if (a.aid.equals(aid)) return a;
		return null;
	}

	private TradeBook.Account accountByMid(int mid) {
		for (TradeBook.Account a : accounts())
			if (mid >= a.modelId && mid < a.modelId + 100) return a;
		return null;
	}

	private void onCommand(CommandPacket c, boolean encrypted) throws Exception {
		String uri = refs.get(c.m_sid);
		Map<String, String> q = query(c.m_omit_param ? "" : c.m_param);
		if ("djs:auth".equals(uri)) {
			auth(c, q, encrypted);
		} else if ("djs:trade.V1".equals(uri)) {
			trade(c, q, encrypted);
		} else if ("djs:billing".equals(uri)) {
			billing(c, encrypted);
		} else if ("dj:pushnotification".equals(uri) && "add_token".equals(c.m_cmd)) {
			if (q.getOrDefault("token", "").isEmpty()) status(c, -1, "E_TOKEN", "No token", null, encrypted);
			else {
				pushTokens.put(q.getOrDefault("id", "") + "/" + q.getOrDefault("deviceid", ""), q.get("token") + "|" + q.get("enable"));
				status(c, 0, null, null, null, encrypted);
			}
		} else if ("dj:tdate.V1".equals(uri) && "tdateRef".equals(c.m_cmd)) {
			// the answer is model 1's rows, pushed after the reply (the app takes them for the query replied to)
			tdateRefAsked = new String[] {q.getOrDefault("tts", ""), q.getOrDefault("xqIds", ""), q.getOrDefault("tradeIds", "")};
			status(c, 0, null, null, null, encrypted);
			for (int[] r : spotRefs)
				if (r[0] == c.m_sid && r[1] == 1) pushGrid(r[0], r[1]);
		} else if ("dj:information.V1".equals(uri) && "qtyLimit".equals(c.m_cmd)) {
			trade(c, q, encrypted);   // the order box asks here for the quantity range of a product type
		} else if ("dj:information.V1".equals(uri) && "quota".equals(c.m_cmd)) {
			quota(c, q, encrypted);
		} else if ("dj:information.V1".equals(uri) && c.m_cmd.startsWith("calc_")) {
			calc(c, q, encrypted);
		} else if ("dj:app.V1".equals(uri) && "getfile".equals(c.m_cmd)) {
			getFile(c, q.getOrDefault("file", ""), encrypted);
		} else if ("dj:information.V1".equals(uri) && info != null && TradeInfo.serves(c.m_cmd)) {
			TradeInfo.Reply r = info.answer(c.m_cmd, q, c.m_omit_param ? "" : c.m_param,
					!c.m_omit_data && c.m_data instanceof SimpleCarry ? ((SimpleCarry) c.m_data).getValue() : null);
			if (r.code != 0) status(c, r.code, r.err, r.msg, null, encrypted);
			else if (r.data instanceof byte[]) send(new CommandStatusPacket(c.m_seq, 0, c.m_sid, Omits.OmitInt, 0, 1, Omits.OmitString,
					Omits.OmitString, Omits.OmitString, Omits.OmitString, new SimpleCarry(r.data)), encrypted);
			else status(c, 0, null, null, (String) r.data, encrypted);
		} else if (uri != null) {
			status(c, -1, "E_CMD", "Command " + c.m_cmd + " is not served on " + uri, null, encrypted);
		} else {
			status(c, -1, "E_SID", "No service ref " + c.m_sid, null, encrypted);
		}
	}

	private void status(CommandPacket c, int code, String err, String msg, String json, boolean encrypted) {
		status(c, code, err, msg, json, true, encrypted);
	}

	private void status(CommandPacket c, int code, String err, String msg, String json, boolean finish, boolean encrypted) {
		CommandStatusPacket s = new CommandStatusPacket(c.m_seq, 0, c.m_sid, c.m_omit_mid ? Omits.OmitInt : c.m_mid, code,
				finish ? 1 : 0, code == 0 ? Omits.OmitString : err, code == 0 ? Omits.OmitString : msg, Omits.OmitString,
				Omits.OmitString, json == null ? Omits.OmitCarry : new SimpleCarry(json));
		send(s, encrypted);
	}

	private void auth(CommandPacket c, Map<String, String> q, boolean enc) throws Exception {
		// an account login (mode 4 AID, 5 AID_F) names the account and its branch, not the user
		String mode = q.getOrDefault("mode", "");
		TradeBook.User u = "4".equals(mode) || "5".equals(mode) ? book.owner(q.getOrDefault("user", ""), q.getOrDefault("bid", ""))
				: book.user(q.getOrDefault("user", ""));
		switch (c.m_cmd) {
			case "addUser": {
				String pw = q.getOrDefault("password", ""), bid = q.getOrDefault("bid", "");
				if (u == null || !u.checkPassword(pw) || !bid.isEmpty() && u.accounts.stream().noneMatch(a -> a.branch.equals(bid))) {
					status(c, -1, "E_LOGIN", "Wrong user or password", null, enc);
					return;
				}
				if (!users.contains(u)) users.add(u);
				status(c, 0, null, null, loginJson(u).toString(), enc);
				for (Map.Entry<Integer, String> r : refs.entrySet())
					if ("djs:trade.V1".equals(r.getValue()) || "djs:billing".equals(r.getValue())) send(schema(r.getKey(), r.getValue()), true);
				return;
			}
			case "removeUser":
				if (u != null) users.remove(u);
				else users.clear();
				status(c, 0, null, null, null, enc);
				return;
			case "changePWD":
				if (u == null || !u.checkPassword(q.getOrDefault("oldPassword", ""))) {
					status(c, -1, "E_PASSWORD", "Wrong password", null, enc);
				} else if (q.getOrDefault("newPassword", "").length() < 4) {
					status(c, -1, "E_NEWPASSWORD", "The new password is too short", null, enc);
				} else {
					book.changePassword(u, q.get("newPassword"));
					status(c, 0, null, null, null, enc);
				}
				return;
			case "getgroupinfo":
				status(c, 0, null, null, campus.groups(), enc);
				return;
			case "getbrokerinfo":
				status(c, 0, null, null, campus.branches(q.get("groupId"), broker), enc);
				return;
			case "checkPWD":
				if (u == null || !u.checkPassword(q.getOrDefault("password", ""))) status(c, -1, "E_PASSWORD", "Wrong password", null, enc);
				else status(c, 0, null, null, null, enc);
				return;
			default:
				status(c, -1, "E_CMD", "Command " + c.m_cmd + " is not served here", null, enc);
		}
	}

	/** The login reply the app's TradeLogin parses. */
	private JSONObject loginJson(TradeBook.User u) throws Exception {
		JSONObject j = new JSONObject();
		j.put("uid", "uid-" + u.id);
		j.put("userId", u.id);
		j.put("name", u.name);
		// the session key (JDKey): the app splits its first and last 16 bytes into an AES key and IV
		byte[] token = new byte[16];
		rnd.nextBytes(token);
		j.put("token", String.format("%032x", new java.math.BigInteger(1, token)));
		j.put("exch", "1,2,3,12");
		j.put("defExch", "1");
		j.put("invest", "N");
		j.put("dataKey", "");
		j.put("dataSet", book.setting("login.dataSet", ""));
		j.put("news", book.setting("login.news", ""));
		JSONArray clients = new JSONArray();
		for (TradeBook.Account a : u.accounts) {
			JSONObject o = new JSONObject();
			o.put("rid", a.rid);
			o.put("type", a.type);
			o.put("aid", a.aid);
			o.put("bid", a.branch);
			o.put("id", u.id);
			o.put("name", u.name);
			o.put("modelId", a.modelId);
			o.put("rowKey", a.branch + "-" + a.aid);
			o.put("dispAid", a.branch + "-" + a.aid);
			// the account's certificate holder (the app's CA checks read it for every account);
			// this broker takes the stand-in's orders unsigned (caVerify 0) but from the users of
			// rules.properties' login.caVerify, whose certificate is of the CA login.caType names
			o.put("caId", u.id);
			boolean signs = signs(u);
			o.put("caVerify", signs ? 1 : 0);
			if (signs) o.put("caType", book.setting("login.caType", ""));
			clients.put(o);
		}
		j.put("currentClient", clients);
		return j;
	}

	private void trade(CommandPacket c, Map<String, String> q, boolean enc) throws Exception {
		switch (c.m_cmd) {
			case "order":
				placeOrders(c, enc);
				return;
			case "modify":
				modifyOrders(c, enc);
				return;
			case "query": {
				TradeBook.Account a = accountByMid(c.m_mid);
				if (a == null) {
					status(c, -1, "E_MODEL", "No model " + c.m_mid, null, enc);
					return;
				}
				status(c, 0, null, null, null, enc);
				for (int[] r : spotRefs)
					if (r[1] == c.m_mid) pushGrid(r[0], r[1]);
				return;
			}
			case "detail": {
				TradeBook.Account a = accountByMid(c.m_mid);
				if (a != null && c.m_mid == a.modelId + MID_FILLS) {
					// a fill row's detail (its groupid, the fill's rid): that fill, as the match detail list reads it
					status(c, 0, null, null, fillDetailJson(a, parseInt(q.get("groupId"), -1)).toString(), enc);
					return;
				}
				if (a != null && (c.m_mid == a.modelId + MID_POSITIONS || c.m_mid == a.modelId + MID_POSITION_FILLS)) {
					// a position's detail (its groupid): its opening fills, as the holding detail page reads them
					JSONArray details = new JSONArray();
					for (Object[] r : rows(a, MID_POSITION_FILLS))
						if (c.m_mid == a.modelId + MID_POSITION_FILLS ? r[1].equals(parseInt(q.get("groupId"), -1)) : (r[6].toString().isEmpty() ? r[5] : r[5] + "/" + r[6]).equals(positionOf(a, parseInt(q.get("groupId"), -1))))
							details.put(new JSONObject().put("xqid1", r[5]).put("bs1", r[7]).put("bs", r[4]).put("qty", String.valueOf(r[11]))
									.put("avgPriceDesc", r[19]).put("tDateDesc", r[29]).put("orderNoDesc", r[30]));
					status(c, 0, null, null, new JSONObject().put("details", details).toString(), enc);
					return;
				}
				TradeBook.Order o = a == null ? null : book.find(a, parseInt(q.get("rid"), -1));
				if (o == null) status(c, -1, "E_ORDER", "No such order", null, enc);
				else status(c, 0, null, null, detailJson(a, o).toString(), enc);
				return;
			}
			case "filter":
			case "sort":
				status(c, accountByMid(c.m_mid) == null ? -1 : 0, "E_MODEL", "No model " + c.m_mid, null, enc);
				// the grid again, its attribute row naming the filter and sort now asked (TradeQueries)
				(c.m_cmd.equals("filter") ? gridFilters : gridSorts).put(c.m_mid, c.m_omit_param || c.m_param == null ? "" : c.m_param);
				for (int[] r : spotRefs)
					if (r[1] == c.m_mid) pushGrid(r[0], r[1]);
				return;
			case "qtyLimit": {
				int[] r = book.qtyRange(parseInt(q.get("tt"), 0));
				status(c, 0, null, null, new JSONObject().put("tt", parseInt(q.get("tt"), 0)).put("min", r[0]).put("max", r[1]).toString(), enc);
				return;
			}
			case "calc_stock":
			case "calc_rc":
			case "calc_future":
			case "calc_option":
			case "calc_2option":
				calc(c, q, enc);
				return;
			default:
				status(c, -1, "E_CMD", "Command " + c.m_cmd + " is not served here", null, enc);
		}
	}

	/**
	 * djs:billing: query pushes the model to its refs; cost, costDetail, profit and detail answer
	 * with the model's rows and totals (TradeBilling.detailsReply); getmenu lists the account's models.
	 */
	private void billing(CommandPacket c, boolean enc) throws Exception {
		TradeBook.Account a = accountByMid(c.m_mid);
		int off = a == null ? -1 : c.m_mid - a.modelId;
		if ("getmenu".equals(c.m_cmd) && a != null) {
			JSONArray menu = new JSONArray().put(new JSONObject().put("mid", a.modelId + MID_STATEMENT).put("name", "0060").put("title", "Statement"))
					.put(new JSONObject().put("mid", a.modelId + MID_UNREALISED).put("name", "0061").put("title", "Unrealised"))
					.put(new JSONObject().put("mid", a.modelId + MID_REALISED).put("name", "0062").put("title", "Realised"));
			status(c, 0, null, null, menu.toString(), enc);
			return;
		}
		if (off != MID_STATEMENT && off != MID_UNREALISED && off != MID_REALISED) {
			status(c, -1, "E_MODEL", "No billing model " + c.m_mid, null, enc);
			return;
		}
		switch (c.m_cmd) {
			case "query":
				if (!c.m_omit_param && c.m_param != null) billingQueries.put(c.m_mid, c.m_param);
				status(c, 0, null, null, null, enc);
				for (int[] r : spotRefs)
					if (r[1] == c.m_mid) pushGrid(r[0], r[1]);
				return;
			case "cost":
			case "costDetail":
			case "profit":
			case "detail":
			case "filter":
			case "sort": {
				String fields = off == MID_STATEMENT ? STATEMENT_FIELDS : off == MID_REALISED ? REALISED_FIELDS : HOLDING_FIELDS;
				// As the app's DetailsResult reads it: {"details": [rows], totals}.
				String reply = TradeBilling.detailsReply(fields, rows(a, off)).toString();
				status(c, 0, null, null, c.m_cmd.equals("filter") || c.m_cmd.equals("sort") ? null : reply, enc);
				return;
			}
			default:
				status(c, -1, "E_CMD", "Command " + c.m_cmd + " is not served on djs:billing", null, enc);
		}
	}

	/** The MsgPack body of an order or modify command: Object[]{bytes, 2} as the app sends it. */
	private static Map body(CommandPacket c) throws Exception {
		ICarry d = c.m_data;
		Object v = d instanceof FullCarry ? ((FullCarry) d).getValues()[0] : d instanceof SimpleCarry ? ((SimpleCarry) d).getValue() : null;
		if (!(v instanceof byte[])) throw new IllegalArgumentException("no order body");
		return MsgPackDecoder.decode((byte[]) v);
	}

	private static Object key(Map m, int k) {
		Object v = m.get(k);
		if (v == null) v = m.get((long) k);
		if (v == null) v = m.get(String.valueOf(k));
		return v;
	}

	private static String str(Map m, int k) {
		Object v = key(m, k);
		return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v == null ? "" : v.toString();
	}

	private static int num(Map m, int k) {
		Object v = key(m, k);
		return v instanceof Number ? ((Number) v).intValue() : parseInt(v == null ? null : v.toString(), 0);
	}

	private static BigDecimal dec(Map m, int k) {
		Object v = key(m, k);
		return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString()).stripTrailingZeros();
	}

	private void placeOrders(CommandPacket c, boolean enc) throws Exception {
		List<JSONObject> replies = new ArrayList<>();
		for (Object g : (List) key(body(c), 1)) {
			Map group = (Map) g;
			String groupAid = str(group, 3);
			for (Object i : (List) key(group, 1)) {
				Map item = (Map) i;
				String token = str(item, 1);
				String aid = str(item, 3).isEmpty() ? groupAid : str(item, 3);
				JSONObject r = new JSONObject().put("token", token).put("isPreOrder", 0);
				TradeBook.Account a = accountByAid(aid);
				try {
					if (a == null) throw new TradeBook.Refusal("E_ACCOUNT", "Account " + aid + " is not logged in");
					if (!signedAsAsked(a, group)) throw new TradeBook.Refusal("E_SIGN", "憑證簽章驗證失敗");
					TradeBook.Order o = str(item, 6).isEmpty() ? book.place(a, token, num(item, 4), num(item, 12), num(item, 13), str(item, 5), str(item, 7),
							dec(item, 10), num(item, 11), num(item, 9))
							: book.placeSpread(a, token, num(item, 4), num(item, 12), num(item, 13), str(item, 5), str(item, 6), str(item, 7), str(item, 8),
							dec(item, 10), num(item, 11), num(item, 9));
					r.put("displayNo", o.displayNo).put("state", 0).put("stateMsg", o.stateText()).put("rid", o.rid);
				} catch (TradeBook.Refusal e) {
					r.put("displayNo", "").put("state", -1).put("stateMsg", e.getMessage()).put("errorCode", e.code).put("errorMsg", e.getMessage());
				}
				replies.add(r);
			}
		}
		for (int i = 0; i < replies.size(); i++)
			status(c, 0, null, null, replies.get(i).toString(), i == replies.size() - 1, enc);
	}

	/** Whether the user is one of rules.properties' login.caVerify, whose orders the broker wants signed. */
	private boolean signs(TradeBook.User u) {
		return Arrays.asList(book.setting("login.caVerify", "").split(",")).contains(u.id);
	}

	/**
	 * The orders (and their changes) of a user of rules.properties' login.caVerify carry their signature (the group's
	 * data to sign and its signature), which the CA stand-in checks with the certificate it issued
	 * them; other users' orders go unsigned.
	 */
	private boolean signedAsAsked(TradeBook.Account a, Map group) {
		for (TradeBook.User u : users) {
			if (u.accounts.contains(a) && signs(u)) {
				TradeInfo i = info;
				return i != null && i.ca != null && i.ca.verify(u.id, str(group, 4), str(group, 5));
			}
		}
		return true;
	}

	private void modifyOrders(CommandPacket c, boolean enc) throws Exception {
		List<JSONObject> replies = new ArrayList<>();
		for (Object g : (List) key(body(c), 1)) {
			Map group = (Map) g;
			for (Object i : (List) key(group, 1)) {
				Map item = (Map) i;
				String token = str(item, 1);
				JSONObject r = new JSONObject().put("token", token).put("isPreOrder", 0);
				TradeBook.Account a = accountByAid(str(item, 5).isEmpty() ? str(group, 3) : str(item, 5));
				try {
					if (a == null) throw new TradeBook.Refusal("E_ACCOUNT", "Account is not logged in");
					if (!signedAsAsked(a, group)) throw new TradeBook.Refusal("E_SIGN", "憑證簽章驗證失敗");
					TradeBook.Order o = book.modify(a, num(item, 2), num(item, 3), num(item, 7), dec(item, 9));
					r.put("displayNo", o.displayNo).put("state", o.state == 2 ? -3 : 0).put("stateMsg", o.stateText());
				} catch (TradeBook.Refusal e) {
					// The app reads a modify reply without a display number as malformed.
					TradeBook.Order o = a == null ? null : book.find(a, num(item, 2));
					r.put("displayNo", o == null ? "-" : o.displayNo).put("state", -1).put("stateMsg", e.getMessage())
							.put("errorCode", e.code).put("errorMsg", e.getMessage());
				}
				replies.add(r);
			}
		}
		for (int i = 0; i < replies.size(); i++)
			status(c, 0, null, null, replies.get(i).toString(), i == replies.size() - 1, enc);
	}

	private JSONObject detailJson(TradeBook.Account a, TradeBook.Order o) throws Exception {
		JSONObject j = new JSONObject();
		j.put("rid", o.rid).put("tDate", o.tdate.substring(0, 4) + "/" + o.tdate.substring(4, 6) + "/" + o.tdate.substring(6))
				.put("tt", o.tt).put("ot", o.ot).put("cond", o.cond).put("bs", o.bs).put("bs1", o.bs).put("xqId1", o.symbol)
				.put("displayNo", o.displayNo).put("qOriginal", o.qty).put("price", o.price.doubleValue())
				.put("priceType", o.priceType).put("isFail", 0).put("code", "").put("codeMsg", o.stateText());
		JSONArray details = new JSONArray();
		details.put(new JSONObject().put("rid", 1).put("actionDesc", "New").put("qOriginalDesc", String.valueOf(o.qty))
				.put("price1Desc", o.price.toPlainString()).put("createTimeDesc", o.time).put("stateDesc", o.stateText()));
		for (TradeBook.Fill f : a.fills)
			if (f.orderRid == o.rid)
				details.put(new JSONObject().put("rid", details.length() + 1).put("actionDesc", "Fill")
						.put("qMatched1Desc", String.valueOf(f.qty)).put("price1Desc", f.price.toPlainString())
						.put("createTimeDesc", f.time).put("stateDesc", "Filled"));
		j.put("details", details.toString());
		return j;
	}

	private JSONObject fillDetailJson(TradeBook.Account a, int rid) throws Exception {
		JSONArray details = new JSONArray();
		for (TradeBook.Fill f : a.fills)
			if (f.rid == rid) {
				TradeBook.Order o = book.find(a, f.orderRid);
				details.put(new JSONObject().put("xqid1", f.symbol).put("bs", f.bs).put("priceDesc", f.price.toPlainString())
						.put("qtyDesc", String.valueOf(f.qty)).put("time", f.time).put("displayNo", o == null ? "" : o.displayNo));
			}
		return new JSONObject().put("details", details);
	}

	/** Pushes a whole grid model (orders, fills or holdings of an account) to one ref. */
	private void pushGrid(int sid, int mid) {
		String uri = refs.get(sid);
		List<Object[]> rows;
		if ("dj:tdate.V1".equals(uri) && mid == 1) {
			rows = tdateRefRows();
		} else if ("dj:tdate.V1".equals(uri)) {
			rows = tdateRows();
		} else if ("dj:app.V1".equals(uri)) {
			rows = fileRows();
		} else if ("djs:trade.V1".equals(uri) && (mid == TradeNotices.MID_ORDER_NOTICES || mid == TradeNotices.MID_MATCH_NOTICES)) {
			pushNotices(sid, mid, null);
			return;
		} else {
			TradeBook.Account a = accountByMid(mid);
			if (a == null) return;
			rows = rows(a, mid - a.modelId);
		}
		GridSpotUpdatePacket.Rows out = new GridSpotUpdatePacket.Rows();
		for (int i = 0; i < rows.size(); i++) out.add(new GridSpotUpdatePacket.RowData(i, new FullRow(rows.get(i))));
		send(new GridSpotUpdatePacket(sid, mid, rows.size(), "djs:billing".equals(uri)
				? TradeBilling.attributes(billingQueries.getOrDefault(mid, ""), book.day) : "djs:trade.V1".equals(uri)
				? TradeQueries.attributes(gridFilters.getOrDefault(mid, ""), gridSorts.getOrDefault(mid, ""), book.day) : Omits.OmitAttr, out),
				uri != null && uri.startsWith("djs:"));
	}

	/**
	 * The trade date of each product type: the book's day while the market is open (weekdays 08:30 to
	 * 13:30 by the quote stand-in's market clock, state 0 = trade), else the next weekday with orders taken as pre-orders (state 1).
	 */
	private List<Object[]> tdateRows() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(Integer.parseInt(book.day.substring(0, 4)), Integer.parseInt(book.day.substring(4, 6)) - 1, Integer.parseInt(book.day.substring(6)));
		int dow = cal.get(java.util.Calendar.DAY_OF_WEEK);
		int hhmm = Integer.parseInt(TradeBook.time("HHmm")), minute = hhmm / 100 * 60 + hhmm % 100;
		boolean weekday = dow != java.util.Calendar.SATURDAY && dow != java.util.Calendar.SUNDAY;
		boolean open = weekday && minute >= 8 * 60 + 30 && minute <= 13 * 60 + 30;
		if (!open) {
			if (weekday && minute > 13 * 60 + 30 || !weekday) cal.add(java.util.Calendar.DATE, 1);
			while (cal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY
					|| cal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY)
				cal.add(java.util.Calendar.DATE, 1);
		}
		String tdate = new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < TDATE_TTS.length; i++) rows.add(new Object[] {i + 1, TDATE_TTS[i], open ? 0 : 1, tdate, "", "0"});
		return rows;
	}

	/** The trade date of each symbol tdateRef asked for, by its product type, as tdateRows gives it. */
	private List<Object[]> tdateRefRows() {
		String[] tts = tdateRefAsked[0].split(";", -1), xqIds = tdateRefAsked[1].split(";", -1), tradeIds = tdateRefAsked[2].split(";", -1);
		List<Object[]> rows = new ArrayList<>();
		for (int i = 0; i < tts.length && !tts[i].isEmpty(); i++) {
			int tt = parseInt(tts[i], 0);
			for (Object[] d : tdateRows())
				if ((Integer) d[1] == tt)
					rows.add(new Object[] {i + 1, tt, i < xqIds.length ? xqIds[i] : "", i < tradeIds.length ? tradeIds[i] : "", d[2], d[3], d[5]});
		}
		return rows;
	}

	/** The app's data files (dj:app.V1's file list): id, last modified, mime type, ready, size. */
	private List<Object[]> fileRows() {
		List<Object[]> rows = new ArrayList<>();
		int rid = 1;
		for (Map.Entry<String, java.io.File> e : files.get().entrySet()) {
			java.io.File f = e.getValue();
			rows.add(new Object[] {rid++, e.getKey(), new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(f.lastModified())),
					mime(f.getName()), 0, (int) f.length(), 1});
		}
		return rows;
	}

	static String mime(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".json") ? "application/json" : n.endsWith(".xml") ? "text/xml" : n.endsWith(".html") ? "text/html"
				: n.endsWith(".png") ? "image/png" : "application/octet-stream";
	}

	private void getFile(CommandPacket c, String id, boolean enc) throws Exception {
		java.io.File f = files.get().get(id);
		if (f == null) {
			status(c, -1, "E_FILE", "No file " + id, null, enc);
			return;
		}
		byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
		JSONObject resp = new JSONObject().put("statuscode", 200)
				.put("lastmodified", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(f.lastModified())))
				.put("total", data.length);
		CommandStatusPacket s = new CommandStatusPacket(c.m_seq, 0, c.m_sid, Omits.OmitInt, 0, 1, Omits.OmitString,
				Omits.OmitString, mime(f.getName()), resp.toString(), new SimpleCarry(data));
		send(s, enc);
	}

	/**
	 * The order calculations, each answered as the one number the box shows on its line (the boxes
	 * show the reply's text as it is): calc_stock / calc_rc the total (amount, fee 0.1425 %, tax 0.3 %
	 * on a sale), calc_future the initial margin of qty contracts at the last price (a spread's: its far
	 * leg's), calc_option and calc_2option the premium of the leg(s) at the price given, or the margin
	 * when the leg (both legs) is sold; multipliers and margin rates from the rules (mult.&lt;tt&gt;, margin.&lt;tt&gt;).
	 */
	private void calc(CommandPacket c, Map<String, String> q, boolean enc) throws Exception {
		int qty = parseInt(q.get("qty"), 0);
		String out;
		switch (c.m_cmd) {
			case "calc_future": {
				// a calendar spread (FITX*1/*2.TF) is margined as its far leg, the leg whose side the order takes
				BigDecimal last = book.lastPrice(q.getOrDefault("xqId", "").replaceAll("\\*\\d+/\\*", "*"));
				if (last == null) {
					status(c, -1, "E_SYMBOL", "Unknown symbol " + q.get("xqId"), null, enc);
					return;
				}
				BigDecimal value = last.multiply(book.rule("mult.3", "200")).multiply(BigDecimal.valueOf(qty));
				out = value.multiply(book.rule("margin.3", "0.135")).setScale(0, BigDecimal.ROUND_UP).toPlainString();
				break;
			}
			case "calc_option":
			case "calc_2option": {
				BigDecimal price = new BigDecimal(q.getOrDefault("price", "0"));
				BigDecimal premium = price.multiply(book.rule("mult.4", "50")).multiply(BigDecimal.valueOf(qty));
				boolean sold = "S".equals(q.get("bs")) || "S".equals(q.get("bs1")) && "S".equals(q.get("bs2"));
				out = (sold ? premium.add(book.rule("margin.4", "0").multiply(BigDecimal.valueOf(qty))) : premium).stripTrailingZeros().toPlainString();
				break;
			}
			default: {
				int tt = parseInt(q.get("tt"), 0);
				BigDecimal amount = new BigDecimal(q.getOrDefault("price", "0")).multiply(BigDecimal.valueOf((long) qty * book.lot(tt)));
				BigDecimal fee = amount.multiply(new BigDecimal("0.001425")).setScale(0, BigDecimal.ROUND_DOWN);
				BigDecimal tax = "S".equals(q.get("bs")) ? amount.multiply(new BigDecimal("0.003")).setScale(0, BigDecimal.ROUND_DOWN) : BigDecimal.ZERO;
				BigDecimal total = "S".equals(q.get("bs")) ? amount.subtract(fee).subtract(tax) : amount.add(fee);
				out = total.stripTrailingZeros().toPlainString();
			}
		}
		status(c, 0, null, null, out, enc);
	}

	/** Margin and short-sale quotas of the symbols asked (dj:information.V1 quota), from the prices. */
	private void quota(CommandPacket c, Map<String, String> q, boolean enc) throws Exception {
		JSONObject out = new JSONObject();
		for (String id : q.getOrDefault("xqIds", "").split("[;,]")) {
			if (id.isEmpty()) continue;
			BigDecimal ref = book.refPrice(id);
			if (ref == null) continue;
			boolean big = ref.compareTo(BigDecimal.TEN) >= 0;
			out.put(id, new JSONObject().put("marge1", big ? "60" : "0").put("qty1", big ? "1000" : "0")
					.put("marge2", big ? "90" : "0").put("qty2", big ? "500" : "0").put("dt", "1").put("dtDesc", "Day trade allowed")
					.put("mark", "").put("markShortSell", big ? "1" : "0"));
		}
		if (out.length() == 0) status(c, -1, "E_SYMBOL", "No quota for " + q.get("xqIds"), null, enc);
		else status(c, 0, null, null, out.toString(), enc);
	}

	private List<Object[]> rows(TradeBook.Account a, int offset) {
		List<Object[]> rows = new ArrayList<>();
		if (offset == MID_ORDERS || offset == MID_FLASH_ORDERS) {
			// the orders of the symbol and product type the grid's filter names (the order list's xqId, the
			// broker file's CustomUIFilter, empty for all; the flash page's listing, mid + 1, its xqId and tt)
			Map<String, String> f = query(gridFilters.get(a.modelId + offset));
			for (TradeBook.Order o : a.orders) {
				if (!f.getOrDefault("xqId", "").isEmpty() && !o.symbol.equals(f.get("xqId")) || f.containsKey("tt") && !String.valueOf(o.tt).equals(f.get("tt"))) continue;
				int open = o.state == 0 ? 1 : 0;
				rows.add(new Object[] {o.rid, o.tdate, o.time, a.aid, o.tt, o.ot, o.cond, o.symbol, o.bs, o.price.doubleValue(),
						o.priceType, o.qty, o.qtyMatched, o.qtyCancelled, o.qty - o.qtyCancelled, o.state, o.stateText(), o.displayNo, o.token,
						open, open, open, 1, o.symbol, "", o.symbol.replaceAll("\\..*", ""), "", o.bs, "", o.working(), o.qtyCancelled, 0.0,
						0, 0, o.qtyMatched == 0 ? "" : o.working() > 0 ? "1" : "2", "", "", o.displayNo, "",
						// the quantities as the list shows them (in lots), the order's date and kind
						String.valueOf(o.qty), String.valueOf(o.working()), String.valueOf(o.working()), String.valueOf(o.qtyMatched),
						String.valueOf(o.qtyCancelled), "TWD", book.lot(o.tt), "", "", "", "", 0,
						o.tdate.substring(0, 4) + "/" + o.tdate.substring(4, 6) + "/" + o.tdate.substring(6), "", "", "", "", "", "",
						o.tt <= 2 ? 1 : 0, 0, o.ot == 0 ? "Cash" : "Margin", "", o.price.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()});
			}
		} else if (offset == MID_FILLS) {
			for (TradeBook.Fill f : a.fills) {
				TradeBook.Order o = null;
				for (TradeBook.Order each : a.orders) if (each.rid == f.orderRid) o = each;
				BigDecimal amount = f.price.multiply(BigDecimal.valueOf((long) f.qty * book.lot(f.tt)));
				rows.add(new Object[] {f.rid, f.orderRid, f.symbol, f.bs, f.qty, f.price.doubleValue(), f.time,
						f.rid, f.tt, f.symbol, "", f.bs, "", "", f.tdate.substring(0, 4) + "/" + f.tdate.substring(4, 6) + "/" + f.tdate.substring(6), "",
						f.tdate, a.aid, o == null ? "" : o.displayNo, String.valueOf(f.qty), f.price.toPlainString(), amount.doubleValue(),
						amount.toPlainString(), "TWD", book.lot(f.tt), 0, 1, 0, 0, o == null || o.ot == 0 ? "Cash" : "Margin"});
			}
		} else if (offset == MID_STATEMENT) {
			String[] range = statementRange(query(billingQueries.get(a.modelId + MID_STATEMENT)), book.day);
			for (TradeBook.Fill f : a.fills) {
				if (f.tdate.compareTo(range[0]) < 0 || f.tdate.compareTo(range[1]) > 0) continue;
				BigDecimal amount = f.price.multiply(BigDecimal.valueOf((long) f.qty * book.lot(f.tt)));
				BigDecimal fee = amount.multiply(new BigDecimal("0.001425")).setScale(0, BigDecimal.ROUND_DOWN);
				BigDecimal tax = "S".equals(f.bs) && f.tt <= 2 ? amount.multiply(new BigDecimal("0.003")).setScale(0, BigDecimal.ROUND_DOWN) : BigDecimal.ZERO;
				BigDecimal net = "S".equals(f.bs) ? amount.subtract(fee).subtract(tax) : amount.add(fee).negate();
				rows.add(new Object[] {f.tdate, f.time, f.symbol, f.bs, f.qty, f.price.doubleValue(), amount.doubleValue(),
						fee.doubleValue(), tax.doubleValue(), net.doubleValue()});
			}
		} else if (offset == MID_REALISED) {
			for (TradeBook.Fill f : a.fills)
				if (f.closed > 0)
					rows.add(new Object[] {f.tdate, f.symbol, f.bs, f.qty, f.price.doubleValue(), f.realized.doubleValue()});
		} else if (offset == MID_HOLDINGS) {
			// one row a position, its cash kind (0) in the first of the per-kind columns: lots, the side and kind that close it;
			// the shares held (qtyInfo0Amt, qtyInfo1Amt) and none bought or sold today (qtyInfo4Amt, qtyInfo5Amt)
			synchronized (book) {
				for (TradeBook.Holding h : a.holdings.values()) {
					int tt = 1;
					for (TradeBook.Fill f : a.fills) if (f.symbol.equals(h.symbol)) tt = f.tt;
					long lots = h.qty / book.lot(tt);
					BigDecimal last = book.lastPrice(h.symbol);
					BigDecimal value = last.multiply(BigDecimal.valueOf(h.qty));
					BigDecimal avg = h.avgPrice().stripTrailingZeros();
					String q = String.valueOf(lots), close = h.qty > 0 ? "S" : "B", shares = String.valueOf(h.qty);
					rows.add(new Object[] {h.symbol, h.symbol.replaceAll("\\..*", ""), String.valueOf(tt), "", "", "", String.valueOf(tt),
							q, "", "", "", q, value.toPlainString(), close, "", "", "", close, "0", "", "", "", "0", "",
							"0", shares, shares, "", "", "0", "0", book.lot(tt), 0, 0, "TWD", q, q, q,
							q, "", "", "", q, h.symbol, q, avg.toPlainString(), last.toPlainString(), value.subtract(h.cost).toPlainString()});
				}
			}
		} else if (offset == MID_POSITIONS || offset == MID_POSITION_FILLS) {
			// a position (model 30, its groupid its place among the holdings) or the fills that opened what is held, the latest first
			// (31, its groupid the fill's rid)
			synchronized (book) {
				int g = 0;
				for (TradeBook.Holding h : a.holdings.values()) {
					g++;
					String[] legs = h.symbol.split("/");
					String side = h.qty > 0 ? "B" : "S", leg2 = legs.length > 1 ? legs[1] : "";
					BigDecimal last = book.lastPrice(h.symbol);
					long held = Math.abs(h.qty);
					for (int i = a.fills.size() - 1; i >= 0 && held > 0; i--) {
						TradeBook.Fill f = a.fills.get(i);
						if (!f.symbol.equals(h.symbol) || !f.bs.equals(side)) continue;
						long units = Math.min(held, (long) f.qty * book.lot(f.tt) - f.closed);
						if (units <= 0) continue;
						held -= units;
						TradeBook.Order o = book.find(a, f.orderRid);
						int lots = (int) ((offset == MID_POSITIONS ? Math.abs(h.qty) : units) / book.lot(f.tt));
						BigDecimal avg = offset == MID_POSITIONS ? h.avgPrice().stripTrailingZeros() : f.price;
						rows.add(new Object[] {offset == MID_POSITIONS ? g : f.rid, offset == MID_POSITIONS ? g : f.rid, f.tt, 0, side, legs[0], leg2, side,
								leg2.isEmpty() ? "" : side, info == null ? legs[0] : info.nameOf(legs[0]), leg2.isEmpty() || info == null ? leg2 : info.nameOf(leg2),
								lots, lots, "B".equals(side) ? "S" : "B", f.tt, "TWD", book.rule("mult." + f.tt, "1").doubleValue(), avg.doubleValue(), 0.0,
								avg.toPlainString(), "", last.toPlainString(), 0.0, 0, 0.0, 0.0, // the profit at the last price
								last.subtract(avg).multiply(book.rule("mult." + f.tt, "1")).multiply(BigDecimal.valueOf("B".equals(side) ? lots : -lots)).stripTrailingZeros().toPlainString(), 1, 1,
								f.tdate.substring(0, 4) + "/" + f.tdate.substring(4, 6) + "/" + f.tdate.substring(6), o == null ? "" : o.displayNo, ""});
						if (offset == MID_POSITIONS) break;
					}
				}
			}
		} else if (offset == MID_UNREALISED) {
			synchronized (book) {
				for (TradeBook.Holding h : a.holdings.values()) {
					BigDecimal last = book.lastPrice(h.symbol);
					BigDecimal value = last.multiply(BigDecimal.valueOf(h.qty));
					rows.add(new Object[] {h.symbol, (int) h.qty, h.avgPrice().doubleValue(), h.cost.doubleValue(), last.doubleValue(),
							value.doubleValue(), value.subtract(h.cost).doubleValue()});
				}
			}
		}
		return rows;
	}

	/** The symbol of the account's position with the groupid (its place among the holdings, from 1), else null. */
	private String positionOf(TradeBook.Account a, int groupId) {
		int g = 0;
		synchronized (book) {
			for (TradeBook.Holding h : a.holdings.values())
				if (++g == groupId) return h.symbol;
		}
		return null;
	}

	/** Book changes reach the refs on the account's models. */
	@Override
	public void onOrderChanged(TradeBook.Account a, TradeBook.Order o, TradeBook.Fill f) {
		if (!accounts().contains(a)) return;
		for (int[] r : spotRefs) {
			int off = r[1] - a.modelId;
			if (off == MID_ORDERS || off == MID_FLASH_ORDERS || (f != null && (off == MID_FILLS || off == MID_HOLDINGS || off == MID_STATEMENT
					|| off == MID_UNREALISED || off == MID_REALISED || off == MID_POSITIONS || off == MID_POSITION_FILLS))) pushGrid(r[0], r[1]);
			if ("djs:trade.V1".equals(refs.get(r[0])) && (r[1] == TradeNotices.MID_ORDER_NOTICES
					|| r[1] == TradeNotices.MID_MATCH_NOTICES && f != null)) pushNotices(r[0], r[1], r[1] == TradeNotices.MID_ORDER_NOTICES ? o : f);
		}
	}

	/** A notice model of djs:trade.V1 (TradeNotices): all its rows, or only the row of the order or fill that changed. */
	private void pushNotices(int sid, int mid, Object changed) {
		List<TradeNotices.Notice> notices = TradeNotices.notices(accounts(), mid);
		GridSpotUpdatePacket.Rows out = new GridSpotUpdatePacket.Rows();
		for (int i = 0; i < notices.size(); i++) {
			TradeNotices.Notice n = notices.get(i);
			if (changed == null || changed == (mid == TradeNotices.MID_ORDER_NOTICES ? n.order : n.fill))
				out.add(new GridSpotUpdatePacket.RowData(i, new FullRow(TradeNotices.row(n, i, info == null ? n.order.symbol : info.nameOf(n.order.symbol)))));
		}
		send(new GridSpotUpdatePacket(sid, mid, notices.size(), Omits.OmitAttr, out), true);
	}

	static Map<String, String> query(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue;
			try {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				m.put(kv.substring(0, i), kv.substring(i + 1));
			}
		}
		return m;
	}

	/**
	 * The trade dates {from, to} a statement query asks for: datePeriod=yyyyMMdd-yyyyMMdd, or
	 * kind=N for the last N days up to the trading day (0: that day); kind=-1 (the app's query without a filter) for all.
	 */
	static String[] statementRange(Map<String, String> q, String day) {
		String period = q.getOrDefault("datePeriod", "");
		if (period.matches("\\d{8}-\\d{8}")) return period.split("-");
		int days = parseInt(q.get("kind"), -1);
		java.time.format.DateTimeFormatter ymd = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
		return new String[] {days < 0 ? "" : java.time.LocalDate.parse(day, ymd).minusDays(days).format(ymd), "99999999"};
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}
}
