/*
 * End-to-end tests of the app's trade client against a TradeStub started for each test. setUp
 * fills the app's static context holders, starts the stub with the key pair from the app's key
 * file, starts the data service and registers sites T1 and T2 on the stub's TCP port. The helpers
 * build on each other: connect waits for a site to reach Connected_Continued_OK, login sends a
 * TradeLogin through an AuthServiceAgent and waits for its callback, and tradeService combines
 * both into a TradeSvc whose sub-services place orders, fill grids and answer information queries.
 * Every asynchronous result is awaited with waitFor, which idles the main looper between polls;
 * tearDown releases the service, closes the channel group and then stops the stub.
 */
package stub.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import com.garnebex.djcore.base.request.BaseRequest;
import com.garnebex.djcore.base.request.PasswordChangeRequest;
import com.garnebex.djcore.base.request.TradeLogin;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.IDataRow;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.billing.BillingRequestFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingModelFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.BillingSpotAgentRow;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotAgentImpl;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderParams;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderProperty;
import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.data.schema.field.TradeFieldSchema;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.info.InfoQueryAgent;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.dataagent.command.UriRequestFactory;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.order.OrderPlacementAgent;
import com.garnebex.djcoretrade.dataagent.tdate.TDateAgent;
import com.garnebex.djcoretrade.dataagent.tdate.TDateRecord;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceManager;
import com.garnebex.djcoretrade.dataagent.trade.TradeSvc;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.model.BaseModel;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.net.endpoint.WebSocketEndPoint;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.service.auth.AuthServiceAgent;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's trade client against the trade stand-in: TradeServiceHost loads the RSA key the app
 * ships (config/RSA, made by the stand-in) and connects through SpotConnectionManager with the
 * secure handshake; AuthServiceAgent logs in (TradeLogin); TradeSvc's OrderPlacementAgent places
 * orders; the order and holding grids come back through the ServiceRef's models.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeStubAppClientTest {

	/**
	 * A check that may throw, so conditions can call grid and model accessors that declare checked
	 * exceptions.
	 */
	interface Condition { boolean met() throws Exception; }

	/**
	 * Polls every 10 ms until the condition holds or the time runs out, so the condition may be
	 * evaluated many times and must tolerate repeated calls; the timeout surfaces as an assertion
	 * failure, not an exception.
	 */
	static void waitFor(Condition c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.met() && System.currentTimeMillis() < end) {
			// Runs the tasks queued on the main looper, so replies the client posts there can
			// change what the condition sees; without it those replies would never be processed.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle and check after the loop, so a result posted just as the time ran out
		// still counts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", c.met());
	}

	/**
	 * Created in setUp and stopped in tearDown; tests also move its book's prices and read how
	 * many handshakes it refused.
	 */
	private TradeStub stub;

	@Before
	public void setUp() throws Exception {
		// The app's static holders get the context and build info before any trade service is
		// created, so later code that reads them finds them set.
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AssetLoader.setContext(app);
		AppContextHolder.initialize(app);
		AppContextHolder.setAppBuildInfo(new AppConfig());
		SpotSocketChannel.resetChannelGroup();   // as the app's start (BaseApp) does
		// The stub takes its key pair from the same key file the client loads, so the handshake
		// succeeds unless a test swaps the client key; its ports are read back afterwards with
		// tcpPort and wsUrl.
		stub = new TradeStub(TradeBook.load(), TradeStub.readKeyPair(TradeStub.appKeyFile())).start(0, 0);
		// The data service must exist before sites are added and before getDataAgent is called in
		// connect.
		TradeServiceHost.initDataService();
		SpotSvcSiteManager sites = new SpotSvcSiteManager();
		// Both sites point at the same stub endpoint; T1 carries the logins and orders, and T2
		// lets the refused-key test change one site's key without touching T1.
		for (String tsid : new String[] {"T1", "T2"}) {
			SpotSvcSiteManager.SpotSvcSite site = new SpotSvcSiteManager.SpotSvcSite();
			site.mTSID = tsid;
			BrokerEntry entry = new BrokerEntry("g1", "stand-in");
			// The endpoint address is the stub's host and the port it actually bound.
			entry.addEndPoint(new TcpEndPoint(TradeStub.HOST + ":" + stub.tcpPort()));
			site.mListSvcLocation.add(entry);
			sites.mSpotSvcSiteMap.put(tsid, site);
		}
		// Registration only supplies locations; a site's connection is awaited later, after
		// connect asks for its service.
		TradeServiceHost.addSpotListener(sites);
	}

	@After
	public void tearDown() {
		// The client side is shut down first, giving the channel group 1000 ms to close, and the
		// server goes last.
		TradeServiceHost.releaseDataService();
		SpotSocketChannel.closeChannelGroup(1000);
		stub.stop();
	}

	/**
	 * Asking for a site's service must return an object; the helper then waits up to 30 s for the
	 * status and hands back the provider the logins use.
	 */
	private ServiceProvider connect(String tsid) throws Exception {
		ServiceProvider provider = TradeServiceHost.getDataAgent();
		assertNotNull(provider.getSpotDataService(tsid));
		waitFor(() -> TradeServiceHost.getConnectionStatus(tsid) == SpotConnectionManager.SpotStatus.Connected_Continued_OK, 30000);
		return provider;
	}

	/**
	 * The host hands the agent the shared provider and ignores removal, so one agent can send
	 * several commands in a row, as the password test does.
	 */
	private static AuthServiceAgent authAgent(ServiceProvider provider) {
		AuthServiceAgent agent = new AuthServiceAgent(new AuthServiceAgent.AuthHost() {
			@Override public ServiceProvider getServiceProvider() { return provider; }
			@Override public void removeAgent(AuthServiceAgent a) { }
		}, "T1", 0);
		agent.attachStatusCallback((sender, result) -> { }, false);
		return agent;
	}

	/**
	 * Each call through this overload uses a fresh agent.
	 */
	private TradeLogin login(ServiceProvider provider, String user, String password) throws Exception {
		return login(authAgent(provider), user, password);
	}

	/**
	 * The agent fills in the very TradeLogin passed to it, so the caller reads mSucceed, mError
	 * and mUIDAccount from the returned object once the callback has stored the finished request
	 * in the one-element array.
	 */
	private TradeLogin login(AuthServiceAgent agent, String user, String password) throws Exception {
		TradeLogin login = new TradeLogin("T1");
		login.mLoginType = LoginType.PID;
		login.mUserID = user;
		login.mMima = password;
		BaseRequest[] done = new BaseRequest[1];
		agent.sendCommand(login, (sender, request) -> done[0] = request, false);
		waitFor(() -> done[0] != null, 30000);
		return login;
	}

	/**
	 * One successful login shows the account list; a second agent then gets E_LOGIN for a wrong
	 * password, rejects a password change with a wrong old password, accepts the right one and
	 * logs in with the new password.
	 */
	@Test
	public void handshakeWithTheShippedKeyThenTradeLoginAndAWrongPasswordRefused() throws Exception {
		ServiceProvider provider = connect("T1");

		TradeLogin ok = login(provider, "A123456789", "1234");
		assertTrue(ok.mSucceed);
		assertEquals("A123456789", ok.mUserFullID);
		assertEquals(3, ok.mUIDAccount.getAccounts().size());
		assertEquals("9801234", ok.mUIDAccount.getAccounts().get(0).getAID());

		// This agent is reused for the wrong login, both password changes and the final login.
		AuthServiceAgent agent = authAgent(provider);
		TradeLogin wrong = login(agent, "A123456789", "9999");
		assertFalse(wrong.mSucceed);
		assertEquals("E_LOGIN", ((ErrorInfo) wrong.mError).getCode());

		// Password change: refused with a wrong old password, then done; the new one logs in.
		PasswordChangeRequest badOld = new PasswordChangeRequest("0", "A123456789", "0000", "4321", PasswordType.NET, "0");
		// The old password 1234 matches the account, so this change succeeds; badOld's 0000 does
		// not.
		PasswordChangeRequest change = new PasswordChangeRequest("0", "A123456789", "1234", "4321", PasswordType.NET, "0");
		// Without a callback the agent waits for the reply, which comes on the main thread.
		Thread t = new Thread(() -> {
			agent.sendCommand(badOld, null, false);
			agent.sendCommand(change, null, false);
		});
		// The blocking sends run off the main thread so their replies can be processed while
		// waitFor idles the main looper; the thread ends only after both replies are in.
		t.start();
		waitFor(() -> !t.isAlive(), 30000);
		assertFalse(badOld.mSucceed);
		assertTrue(change.mSucceed);
		// After the change only 4321 is the account's password.
		assertTrue(login(agent, "A123456789", "4321").mSucceed);
	}

	/**
	 * A second site map gives T1 the stub's WebSocket URL as its only endpoint, and a login must
	 * still succeed through connect.
	 */
	@Test
	public void theWebSocketEndPointConnectsAndLogsIn() throws Exception {
		SpotSvcSiteManager sites = new SpotSvcSiteManager();
		SpotSvcSiteManager.SpotSvcSite site = new SpotSvcSiteManager.SpotSvcSite();
		site.mTSID = "T1";
		BrokerEntry entry = new BrokerEntry("g1", "stand-in");
		entry.addEndPoint(new WebSocketEndPoint(stub.wsUrl()));
		site.mListSvcLocation.add(entry);
		sites.mSpotSvcSiteMap.put("T1", site);
		TradeServiceHost.addSpotListener(sites);
		assertTrue(login(connect("T1"), "A123456789", "1234").mSucceed);
	}

	/**
	 * T2's key is replaced with the private key of a freshly generated pair, so the stub must
	 * refuse the handshake and the site must not reach the connected state.
	 */
	@Test
	public void aClientWithAnotherKeyIsRefused() throws Exception {
		SpotConnectionManager.CertificateMap keys = new SpotConnectionManager.CertificateMap();
		keys.put("T2", TradeStub.newKeyPair().getPrivate().getEncoded());
		TradeServiceHost.getDataService().setRsaCertificate(keys);
		assertNotNull(TradeServiceHost.getDataAgent().getSpotDataService("T2"));
		waitFor(() -> stub.refused() > 0, 30000);
		assertFalse(TradeServiceHost.getConnectionStatus("T2") == SpotConnectionManager.SpotStatus.Connected_Continued_OK);
	}

	/** Collects the order responses the placement agent hands back. */
	static class Responses implements RequestListener {
		/**
		 * Keyed by the request's token; a later response for the same token replaces the earlier
		 * one, and the map may be written from other threads while the test polls it.
		 */
		final Map<String, OrderResponse> byToken = new ConcurrentHashMap<>();
		@Override public void onResponse(String token, boolean finish, OrderResponse r) { byToken.put(token, r); }
		@Override public void onError(NamedItem e) { }
		@Override public void onStatusChanged(CancelStatus s) { }
	}

	/**
	 * A limit, normal-stock order on account 9801234; accType uses the core AccountType and ot the
	 * trade AccountType, which are different enums.
	 */
	private static NewOrder order(String token, String symbol, OrderSide bs, double price, int qty) {
		NewOrder o = new NewOrder();
		o.token = token;
		o.accType = com.garnebex.djcore.data.account.AccountType.Stock;
		o.ot = AccountType.STOCK;
		o.aid = "9801234";
		o.symbol = symbol;
		o.bs1 = bs;
		o.tt = ProductType.STK_NORMAL;
		o.pt = PriceType.LIMIT;
		o.price = price;
		o.qty = qty;
		return o;
	}

	/**
	 * Linear scan returning the first row whose cell at column equals value, or null for a null
	 * model or no match; value must not be null because equals is called on it.
	 */
	private static IDataRow rowWith(BaseModel model, int column, Object value) {
		for (int i = 0; model != null && i < model.getRowCount(); i++) {
			IDataRow r = model.getRow(i);
			if (r != null && value.equals(r.atPos(column))) return r;
		}
		return null;
	}

	/** Logs in and builds the app's trade service (its sub-services ref their URIs). */
	private TradeSvc tradeService() throws Exception {
		// Connects T1, logs in, and gives the TradeSvc a manager that returns the provider and
		// that login's single account list for any site id.
		ServiceProvider provider = connect("T1");
		TradeLogin login = login(provider, "A123456789", "1234");
		ArrayList<UserAccountData> accounts = new ArrayList<>();
		accounts.add(login.mUIDAccount);
		return new TradeSvc("T1", "stand-in", new TradeServiceManager() {
			@Override public ServiceProvider getDataAgent() { return provider; }
			@Override public ArrayList<UserAccountData> getAccounts(String tsid) { return accounts; }
		});
	}

	/**
	 * Limit 600 rests and 600.3 fails the price step with E_TICK; the resting order shows in the
	 * order grid, fills into holdings after the price drops to 599, and the trade date service
	 * then answers.
	 */
	@Test
	public void orderPlacedFoundInTheOrderGridFilledIntoHoldingsAndOffTickRefused() throws Exception {
		TradeSvc trade = tradeService();
		OrderPlacementAgent placement = trade.getService(SubSvcType.OrderPlacement);
		Responses responses = new Responses();

		// 600 is below the last price 602: the order rests in the book.
		placement.createRequest(order("t1", "2330.TW", OrderSide.B, 600, 1), null, responses);
		// 600.3 is off the 1 step that applies from 500 to 1000.
		placement.createRequest(order("t2", "2330.TW", OrderSide.B, 600.3, 1), null, responses);
		waitFor(() -> responses.byToken.size() == 2, 30000);
		assertEquals(OrderState.OK, responses.byToken.get("t1").state);
		assertEquals(OrderState.Error, responses.byToken.get("t2").state);
		assertEquals("E_TICK", ((ErrorInfo) responses.byToken.get("t2").error).getCode());

		// The order query: a grid ref on the account's order model, then the query command.
		ServiceRef ref = placement.getSvcRef();
		// Model ids are the account's base of 100 plus the model constant.
		int orders = 100 + MidModelFactory.MID_ORDERQUERY, holdings = 100 + MidModelFactory.MID_STOCK_HOLDING_DETAIL;
		// Both grid refs are set up before the query command, so the rows it brings land in models
		// already referenced.
		ref.createSpotRef(MidModelFactory.newGridModelByMid(orders, new Pair<>(0, 50)), null).ref3();
		ref.createSpotRef(MidModelFactory.newGridModelByMid(holdings, new Pair<>(0, 50)), null).ref3();
		ref.sendCommand(ServiceCommands.buildQueryCommand(orders), (s, c, st) -> { }, 1);
		// Column 18 holds the order's token, which is how the tests find their own rows.
		waitFor(() -> rowWith(ref.getModel(orders), 18, "t1") != null, 30000);
		IDataRow placed = rowWith(ref.getModel(orders), 18, "t1");
		assertEquals("2330.TW", placed.getString(7));
		assertEquals(1, placed.getInt(14));   // current quantity (ordered less cancelled)
		// Before the fill the holdings grid stays empty.
		assertEquals(0, ref.getModel(holdings).getRowCount());

		// The price comes down to the order: it fills, and the holding shows 1 lot of 1000 shares.
		stub.book().setPrice("2330.TW", new BigDecimal("599"));
		// Holdings rows are found by symbol in column 0.
		waitFor(() -> rowWith(ref.getModel(holdings), 0, "2330.TW") != null, 30000);
		IDataRow held = rowWith(ref.getModel(holdings), 0, "2330.TW");
		assertEquals("1", held.getString(7));   // lots (qtyinfo11)
		assertEquals(1000, held.getInt(31));   // shares a lot (lotSize)
		assertEquals("599", held.getString(45));   // average price (avgPriceDesc)
		waitFor(() -> rowWith(ref.getModel(orders), 18, "t1").getInt(12) == 1, 30000);   // matched

		// The trade date the order form takes comes from dj:tdate.V1.
		TDateAgent tdates = trade.getService(SubSvcType.TDate);
		// createOrder gives null until the trade-date data has arrived, hence the wait.
		waitFor(() -> tdates.createOrder(ProductType.STK_NORMAL, "2330.TW") != null, 30000);
		assertNotNull(((TDateRecord) tdates.createOrder(ProductType.STK_NORMAL, "2330.TW")).getOrderDate());
		trade.dispose();
	}

	/**
	 * A 2-lot sell rests at 105, is repriced to 103.5 and cancelled, and a second cancel is
	 * rejected.
	 */
	@Test
	public void aRestingOrderIsRepricedThenCancelled() throws Exception {
		TradeSvc trade = tradeService();
		OrderPlacementAgent placement = trade.getService(SubSvcType.OrderPlacement);
		ServiceRef ref = placement.getSvcRef();
		int orders = 100 + MidModelFactory.MID_ORDERQUERY;
		ref.createSpotRef(MidModelFactory.newGridModelByMid(orders, new Pair<>(0, 50)), null).ref3();
		Responses responses = new Responses();
		placement.createRequest(order("s1", "2317.TW", OrderSide.S, 105, 2), null, responses);
		waitFor(() -> rowWith(ref.getModel(orders), 18, "s1") != null, 30000);
		// Column 0 of the order row is the key that modifications address.
		int rid = rowWith(ref.getModel(orders), 18, "s1").getInt(0);

		placement.submitModOrder(modify("m1", rid, OrderAction.ChangePrice, 103.5), null, responses);
		// Column 9 shows the new price once the change is applied.
		waitFor(() -> rowWith(ref.getModel(orders), 18, "s1").getDouble(9) == 103.5, 30000);
		assertEquals(OrderState.OK, responses.byToken.get("m1").state);

		placement.submitModOrder(modify("m2", rid, OrderAction.Cancel, 0), null, responses);
		// After the cancel, column 15 reads 2 and column 13 still 2, so the current quantity in
		// column 14 is 2 − 2 = 0.
		waitFor(() -> rowWith(ref.getModel(orders), 18, "s1").getInt(15) == 2, 30000);
		assertEquals(0, rowWith(ref.getModel(orders), 18, "s1").getInt(14));
		assertEquals(2, rowWith(ref.getModel(orders), 18, "s1").getInt(13));
		// A cancelled order cannot be changed again.
		placement.submitModOrder(modify("m3", rid, OrderAction.Cancel, 0), null, responses);
		waitFor(() -> responses.byToken.containsKey("m3"), 30000);
		assertEquals("E_STATE", ((ErrorInfo) responses.byToken.get("m3").error).getCode());
		trade.dispose();
	}

	/**
	 * The order key is the grid's column 0 value; the cancels pass price 0.
	 */
	private static ModifyOrder modify(String token, int rid, OrderAction action, double price) {
		ModifyOrder m = new ModifyOrder();
		m.token = token;
		m.orderKey = rid;
		m.action = action;
		m.accType = com.garnebex.djcore.data.account.AccountType.Stock;
		m.aid = "9801234";
		m.tt = ProductType.STK_NORMAL;
		m.pt = PriceType.LIMIT;
		m.price = price;
		return m;
	}

	/**
	 * A buy at 602 fills at once, the price moves to 610 and a sell fills there; the billing
	 * service then reports a statement of both fills and a realised profit.
	 */
	@Test
	public void billingReportsTheStatementAndTheRealisedProfitOfTheFills() throws Exception {
		TradeSvc trade = tradeService();
		OrderPlacementAgent placement = trade.getService(SubSvcType.OrderPlacement);
		Responses responses = new Responses();
		placement.createRequest(order("b1", "2330.TW", OrderSide.B, 602, 1), null, responses);   // at the last price: fills
		waitFor(() -> responses.byToken.containsKey("b1"), 30000);
		stub.book().setPrice("2330.TW", new BigDecimal("610"));
		placement.createRequest(order("s1", "2330.TW", OrderSide.S, 610, 1), null, responses);
		waitFor(() -> responses.byToken.containsKey("s1"), 30000);

		ServiceRef billing = TradeServiceHost.getDataAgent().getSpotDataService("T1").getSpotService();
		// The billing URI is referenced before commands are sent on it.
		billing.ref2(UriRequestFactory.createRequest("djs:billing"), null);
		Map<Integer, CommandStatus> replies = new ConcurrentHashMap<>();
		// The callback stores the status under the tag given as the last argument, so the
		// statement reply is read with 1 and the profit reply with 2.
		billing.sendCommand(BillingRequestFactory.createDetailRequest(160, ""), (r, id, st) -> replies.put((Integer) id, st), 1);
		billing.sendCommand(BillingRequestFactory.createProfitRequest(162, ""), (r, id, st) -> replies.put((Integer) id, st), 2);
		waitFor(() -> replies.size() == 2, 30000);

		// Read as the app's billing agent reads these replies (SpotOrderAgent.onData -> DetailsResult).
		DetailsResult statement = new DetailsResult(new TradeSchemaHelper("djs:billing"), "0060");
		// The reply is parsed as it is by the app's billing agent under the statement name 0060.
		assertTrue(statement.parseData((String) replies.get(1).data));
		assertEquals(2, statement.getDetailsCount());
		assertEquals("2330.TW", statement.getRowValue(1, "xqId"));
		assertEquals("S", statement.getRowValue(1, "bs"));
		// One lot of 1000 shares at 610 gives an amount of 610000.
		assertEquals(610000.0, ((Number) statement.getRowValue(1, "amount")).doubleValue(), 1e-9);
		assertEquals(869.0, ((Number) statement.getRowValue(1, "fee")).doubleValue(), 1e-9);    // 0.1425 %, rounded down
		assertEquals(1830.0, ((Number) statement.getRowValue(1, "tax")).doubleValue(), 1e-9);   // 0.3 % on a stock sale
		// Row 0 is the buy, which carries no tax; its fee is 602000 × 0.001425 = 857.85, kept as
		// 857, so the net is 607301 − 602857 = 4444.
		assertEquals(0.0, ((Number) statement.getRowValue(0, "tax")).doubleValue(), 1e-9);
		// The statement's total: the sale's net less the purchase with its fee.
		assertEquals((610000 - 869 - 1830) - (602000 + 857), ((Number) statement.getValueByName("net")).doubleValue(), 1e-9);
		DetailsResult realised = new DetailsResult(new TradeSchemaHelper("djs:billing"), "0062");
		assertTrue(realised.parseData((String) replies.get(2).data));
		assertEquals(1, realised.getDetailsCount());
		// Profit is (610 − 602) × 1000 = 8000, with fees and tax left out.
		assertEquals(8000.0, ((Number) realised.getRowValue(0, "profit")).doubleValue(), 1e-9);

		// The statement grid as the app's billing agent loads it (BillingQueryAgent.sendQuery, then
		// onResponse -> SpotAgentImpl.loadRows): the rows are taken only for the query they answer.
		int statementMid = 160;   // the account's model base 100 + the statement's 60, as BillingModelFactory.computeMid gives
		// The grid for the statement model is referenced before the kind request, so its rows
		// arrive in a model the test can count.
		billing.createSpotRef(BillingModelFactory.createModelInfo(statementMid, "0060", new Pair<>(0, 50)), null).ref3();
		billing.sendCommand(BillingRequestFactory.createKindRequest(statementMid, -1, BillingQueryParam.DataMode.Spot.getValue()),
				(r, id, st) -> { }, 3);
		// Both fills must reach the grid before the agent reads it.
		waitFor(() -> billing.getModel(statementMid).getRowCount() == 2, 30000);
		TradeFieldSchemaManager fields = TradeFieldSchemaManager.getInstance();
		String tsid = fields.getTSID();
		// The schema manager's current TSID and schema are saved here and put back in finally, so
		// the changes below do not outlive this test.
		TradeFieldSchema global = fields.getSchemaFor("stub.billing.before");
		try {
			// While the global schema is empty, the helper is given the billing ref's own schema.
			fields.setGlobalSchema(TradeFieldSchema.parse("{}"));
			fields.setTSID("stub.billing");
			TradeSchemaHelper schema = new TradeSchemaHelper("djs:billing");
			schema.setServiceSchema(billing.getSchema());
			SpotOrderProperty property = new SpotOrderProperty();
			property.setSpotParamMidName("0060");
			// Name 0060 and id 60 match the grid model 160, which is 100 plus 60.
			property.setSpotParamMid(60);
			SpotAgentImpl.updateSchema(schema, property);   // as SpotOrderAgentFactory.onEvent does
			SpotAgentImpl rows = new SpotAgentImpl(property);
			SpotOrderParams params = new SpotOrderParams();
			params.mDataMode = BillingQueryParam.DataMode.Spot;
			SpotDataUpdateStatus update = new SpotDataUpdateStatus();
			// The update reports two rows with both marked as changed, matching the grid.
			update.rowCount = 2;
			update.updateRowIndices = new int[] {0, 1};
			// (the ref's own push repeats the grid's last query; the rows are taken once the answer to this one is in)
			waitFor(() -> rows.loadRows(params, billing.getModel(statementMid), update) != null, 30000);
			assertEquals(2, rows.getRowCount());
			BillingSpotAgentRow sale = (BillingSpotAgentRow) rows.getRow(1);
			assertEquals("S", sale.getField("bs"));
			assertEquals(610000.0, ((Number) sale.getField("amount")).doubleValue(), 1e-9);
			// With another query's parameters a fresh agent takes no rows and returns null.
			params.setExtra("query", "kind=2");   // another query's rows are not this grid's
			assertEquals(null, new SpotAgentImpl(property).loadRows(params, billing.getModel(statementMid), update));
		} finally {
			fields.setGlobalSchema(global);
			fields.setTSID(tsid);
		}
		trade.dispose();
	}

	/**
	 * The information service answers margin ratio and quota for a known symbol, E_SYMBOL for an
	 * unknown one, and margin amounts for a future and a calendar spread.
	 */
	@Test
	public void marginQuotaComesFromTheInformationService() throws Exception {
		TradeSvc trade = tradeService();
		InfoQueryAgent info = trade.getService(SubSvcType.InfoQuery);
		Map<String, MarginInfoResult> results = new ConcurrentHashMap<>();
		Map<String, StrResult> calcs = new ConcurrentHashMap<>();
		TradeService.TradeCallback callback = new TradeService.TradeCallback() {
			@Override public void onStrResult(TradeService s, StrResult r, Object tag) { calcs.put((String) tag, r); }
			// Results are keyed by symbolID, so the error for NONE.TW still arrives under its own
			// symbol.
			@Override public void onInfoResult(TradeService s, MarginInfoResult r) { results.put(r.symbolID, r); }
			@Override public void onOverseaResult(TradeService s, OverseaItemMapResult r) { }
			@Override public void onLotSizeResult(TradeService s, PairLotSizeResult r) { }
		};
		info.requestSimple("9801234", "2330.TW", callback);
		info.requestSimple("9801234", "NONE.TW", callback);
		waitFor(() -> results.size() == 2, 30000);
		assertEquals(60, results.get("2330.TW").info.longRatio);
		assertEquals(1000, results.get("2330.TW").info.longQuota);
		assertEquals("E_SYMBOL", ((ErrorInfo) results.get("NONE.TW").error).getCode());

		// The futures calculation: 2 contracts at 17020 x 200, 13.5 % initial margin.
		info.sendQueryByTrade("FITX*1.TF", AccountType.F_OPENINT, 2, "", callback, "fut");
		waitFor(() -> calcs.containsKey("fut"), 30000);
		// 2 × 17020 × 200 = 6808000, and 13.5 % of that is 919080.
		assertEquals("919080", calcs.get("fut").strResult);
		// A calendar spread's: its far leg's, 1 contract at 17050 x 200.
		info.sendQueryByTrade("FITX*1/*2.TF", AccountType.F_OPENINT, 1, "", callback, "spread");
		waitFor(() -> calcs.containsKey("spread"), 30000);
		// 1 × 17050 × 200 = 3410000, and 13.5 % of that is 460350.
		assertEquals("460350", calcs.get("spread").strResult);
		trade.dispose();
	}

	/**
	 * One option-spread pair, one unknown symbol and one overseas symbol list go out together;
	 * three callbacks are expected.
	 */
	@Test
	public void tradeIdsLotSizesAndSymbolItemsComeFromTheInformationService() throws Exception {
		TradeSvc trade = tradeService();
		InfoQueryAgent info = trade.getService(SubSvcType.InfoQuery);
		Map<String, Object> got = new ConcurrentHashMap<>();
		TradeService.TradeCallback callback = new TradeService.TradeCallback() {
			@Override public void onStrResult(TradeService s, StrResult r, Object tag) { }
			@Override public void onInfoResult(TradeService s, MarginInfoResult r) { }
			@Override public void onOverseaResult(TradeService s, OverseaItemMapResult r) { got.put("items", r); }
			// Lot-size results are keyed by the first symbol, except that a result carrying an
			// error is stored under the key error.
			@Override public void onLotSizeResult(TradeService s, PairLotSizeResult r) { got.put(r.error == null ? r.symbolID1 : "error", r); }
		};
		// An option spread's two legs (OptionMBaseController), an unknown symbol, the symbol list of
		// an overseas order (DefaultOrderValidator.requestTradeIds).
		info.requestWithType("FITX*1.TF", "TXO17000L6.TF", 2, callback, null);
		info.requestWithType("NONE.TF", "", 2, callback, null);
		info.requestSymbolList(Arrays.asList("AAPL.US", "NONE.US"), null, callback, null);
		waitFor(() -> got.size() == 3, 30000);

		PairLotSizeResult pair = (PairLotSizeResult) got.get("FITX*1.TF");
		assertEquals("TXF", pair.tradeID1);
		assertEquals("TXO17000L6", pair.tradeID2);
		assertEquals(6, pair.st1);
		assertEquals(9, pair.st2);
		assertEquals(1, pair.lotSize1);
		assertEquals("E_SYMBOL", ((ErrorInfo) ((PairLotSizeResult) got.get("error")).error).getCode());
		OverseaItemMapResult items = (OverseaItemMapResult) got.get("items");
		// NONE.US gets no entry, so only AAPL.US is in the map.
		assertEquals(1, items.mOverseaItemMap.size());
		assertEquals("AAPL", items.mOverseaItemMap.get("AAPL.US").tradeId);
		assertEquals("USD", items.mOverseaItemMap.get("AAPL.US").currencyCode);
		assertEquals("190", items.mOverseaItemMap.get("AAPL.US").preClose);
		trade.dispose();
	}
}
