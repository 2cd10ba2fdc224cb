package stub;

import stub.ca.CaGatewayStub;
import stub.quote.Market;
import stub.quote.QuoteStub;
import stub.trade.TradeBook;
import stub.trade.TradeStub;
import stub.web.WebData;
import stub.web.WebStub;

/**
 * Starts the three stand-ins together, for the app's start command and for tests: the trade
 * ("spot") server first (it relays the CA providers' camgm commands to a CA stand-in,
 * stub.ca.CaGatewayStub, started with it on any free port), then the quote server (a trade played every second), then the name
 * server and XQM web service on the web port (the app's config/server_config.json names
 * http://127.0.0.1:18080), whose service points name the other two's ports. The files are read
 * from the working directory's stubs/ and src/main/assets, so it is run from the project root.
 *
 * Alone: {@code mvn -q test -Dtest=StubServe [-Dstub.args=webPort]} (default 18080): the codec
 * needs the Robolectric sandbox (src/test/java/stub/StubServe runs this main there).
 */
public class StubLauncher {

	public static final int WEB_PORT = 18080;
	/** The trade stand-in's port when the web one is fixed: the app's broker file (appfiles/BROKER_CFG_JSN_TW.json) names it. */
	public static final int TRADE_PORT = 18081;
	/** The CA stand-in's port when the web one is fixed: the app's server settings (config/server_config.json) name it. */
	public static final int CA_PORT = 18082;

	public final TradeStub trade;
	public final QuoteStub quote;
	public final WebStub web;
	/** The CA stand-in the trade stand-in relays the CA providers' camgm commands to. */
	public final CaGatewayStub ca;

	private StubLauncher(TradeStub trade, QuoteStub quote, WebStub web, CaGatewayStub ca) {
		this.ca = ca;
		this.trade = trade;
		this.quote = quote;
		this.web = web;
	}

	/** Starts the three on loopback, the web stand-in on webPort (0 = any), the others on any free ports; the quote stand-in plays a trade a second (stub.quote.play ms, 0: only on playNext()). */
	public static StubLauncher start(int webPort) throws Exception {
		TradeStub trade = new TradeStub(TradeBook.load(), TradeStub.readKeyPair(TradeStub.appKeyFile())).start(webPort == WEB_PORT ? TRADE_PORT : 0, 0);
		QuoteStub quote = null;
		CaGatewayStub ca = null;
		try {
			ca = new CaGatewayStub(new java.io.File("stubs/stub/ca/data")).start(webPort == WEB_PORT ? CA_PORT : 0);
			trade.caGateway(ca);
			quote = new QuoteStub(Market.load()).start(0, 0, Long.getLong("stub.quote.play", 1000));
			WebStub web = new WebStub(WebData.load()).start(webPort, quote.tcpPort(), quote.wsPort(), trade.tcpPort(), trade.wsPort());
			return new StubLauncher(trade, quote, web, ca);
		} catch (Exception e) {
			if (ca != null) ca.stop();
			if (quote != null) quote.stop();
			trade.stop();
			throw e;
		}
	}

	/** Stops the three, the web stand-in first. */
	public void stop() {
		web.stop();
		quote.stop();
		trade.stop();
		ca.stop();
	}

	public static void main(String[] args) throws Exception {
		StubLauncher s = start(args.length > 0 ? Integer.parseInt(args[0]) : WEB_PORT);
		System.out.println("web stand-in: " + s.web.url());
		System.out.println("quote stand-in: tcp " + QuoteStub.HOST + ":" + s.quote.tcpPort() + ", " + s.quote.wsUrl());
		System.out.println("trade stand-in: tcp " + TradeStub.HOST + ":" + s.trade.tcpPort() + ", " + s.trade.wsUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}
}
