package stub.quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.simpleframework.xml.core.Persister;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSnapshot;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolInfo;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDirectory;
import com.garnebex.djdatasvc.SymbolService.DataModel.ElemXml.EDirExchType;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.net.ConnectState;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.session.SessionDataService;

import pkt.field.values.Omits;
import pkt.java.InterfacePacket;
import pkts.ConnectPacket;
import pkts.GetSymInfoPacket;

/**
 * The app's quote client (SymbolDataManager with its SymbolPacketHandler and symbol caches)
 * pointed at the quote stand-in by a login reply: it connects, gets the computed quote of a
 * symbol it refs and its ticks with a tick history, and takes the answer for a symbol the
 * stand-in does not hold.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStubSymbolDataManagerTest {

	QuoteStub stub;
	SymbolDataManager sdm;

	static void await(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			if (Boolean.TRUE.equals(cond.call())) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	@Before
	public void connect() throws Exception {
		stub = new QuoteStub(Market.load()).start(0, 0, 0);
		String xml = "<Result MID=\"1\" Time=\"20240102-091000\"><Services><Service Type=\"MarketData\" TS=\"1\">"
				+ "<ServiceLocation ID=\"1\" Name=\"stub\"><Server Type=\"RT\" Value=\"" + System.getProperty("stub.quote.rt") + "\"/>"
				+ "<Server Type=\"WS\" Value=\"" + stub.wsUrl() + "\"/></ServiceLocation></Service></Services></Result>";
		ServerManager.applyLoginResult(new Persister().read(DJLoginResultMSvc.class, xml));
		SessionDataService.getInstance4();   // the app's system status, which the connect packet reads
		sdm = SymbolDataManager.getInstance();
		sdm.setDataSet("TW");
		sdm.onConnectPacket(new ConnectPacket(0, "app", "user", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString));
		EDirExchType tw = new EDirExchType();
		tw.mID = "1";
		tw.mCode = "TW";
		tw.mName = "TW";
		tw.mQuote = "1";
		tw.mTrade = "1";
		tw.mAlert = "1";
		tw.mTradeTime = "09001330";
		DJDirectory dir = new DJDirectory();
		dir.mExchs = new ArrayList<>(java.util.Arrays.asList(tw));
		dir.mGroups = new ArrayList<>();
		dir.mNews = new ArrayList<>();
		sdm.loadDirectory(dir, null, null, "");
		await("connect", () -> NetManager.getInstance().getNetMrtMgr().mConnState == ConnectState.ConnectOK);
	}

	@After
	public void stop() throws Exception {
		NetManager.getInstance().disconnect(false);
		for (int i = 0; i < 100 && stub.connections() > 0; i++) Thread.sleep(20);
		stub.stop();
	}

	@Test
	public void quoteTicksAndAnUnknownSymbol() throws Exception {
		sdm.getSymbol(Exchange.TW, "2330", true);
		sdm.getSymbol(Exchange.TW, "9999", true);
		await("symbol info", () -> sdm.getSymbol(Exchange.TW, "2330", false).hasMarketType());
		SymbolInfo info = sdm.getSymbol(Exchange.TW, "2330", false);
		assertEquals(2, info.getPrecision());

		sdm.refSymbolQuote(Exchange.TW, "2330", false);
		await("quote", () -> {
			QuoteSnapshot q = sdm.getSymbolComponent(Exchange.TW, "2330");
			return q != null && !"".equals(q.getValue(48));
		});
		QuoteSnapshot quote = sdm.getSymbolComponent(Exchange.TW, "2330");
		assertEquals("60600", quote.getValue(48));
		assertEquals("60100", quote.getValue(9));
		assertEquals("2763", quote.getValue(52));

		// The unknown symbol's info came back with an error: no market type, and the request
		// no longer waits for its reply (its key is free again).
		assertFalse(sdm.getSymbol(Exchange.TW, "9999", false).hasMarketType());
		GetSymInfoPacket again = new GetSymInfoPacket(900, "9999,1");
		assertTrue(NetManager.getInstance().getNetMrtMgr().queuePacket("GetSymInfo9999,1", new InterfacePacket("C3", 900, again)));
		NetManager.getInstance().getNetMrtMgr().removeQueuedPacket(900);

		QuoteSeries ticks = sdm.getSymbolTick(Exchange.TW, "2330", QuoteDataType.Price);
		sdm.refTick(Exchange.TW, "2330", QuoteDataType.Price, false, 3);
		await("ticks", () -> {
			sdm.updateTick(ticks, 0, 0);
			return ticks.getRecordCount() == 3;
		});
		assertEquals("90958", ticks.getRecord(7).getValue(47));
		// a tick history for the two trades before them
		sdm.forceTickHistory(ticks, 3, 4);
		await("tick history", () -> {
			sdm.updateTick(ticks, 0, 0);
			return ticks.getFirstKey() == 3;
		});
		assertEquals("60100", ticks.getRecord(3).getValue(48));
		assertEquals("300", ticks.getRecord(4).getValue(51));
	}

	/**
	 * The quote service that the app's lists use: a subscribed symbol's table, computed from the
	 * stand-in's trades, reaches its listener formatted in the symbol's decimals.
	 */
	@Test
	public void quoteServiceTable() throws Exception {
		EventBus.init();   // as the main frame does at start: the quote service hears the data manager through it
		AppObjectStore.put(DataTableType.SpreabTable, new SpreadTable());   // the app's data loader puts the spread table
		AppDebug.setContext(RuntimeEnvironment.getApplication());   // and the app sets the context its formats read
		DJQuoteService svc = DJQuoteService.getInstance();
		svc.initialize();
		AtomicReference<QuoteTable> last = new AtomicReference<>();
		svc.addListener(new QuoteService.CalculateFieldListener() {
			@Override public int[] getCalculateFieldID() { return new int[] {48, 9}; }
			@Override public void onQuoteTableUpdate(String symbol, QuoteTable table) {
				if ("2330.TW".equals(symbol)) last.set(table);
			}
		});
		svc.subscribe("2330.TW");
		try {
			await("quote table", () -> {
				ShadowSystemClock.advanceBy(Duration.ofMillis(100));   // the service batches updates with a delayed message
								return last.get() != null && "606.00".equals(last.get().getValue(48).getFieldValue());   // 60600 in the symbol's 2 decimals
			});
			assertEquals("601.00", svc.getQuoteTable("2330.TW").getValue(9).getFieldValue());
		} finally {
			svc.terminate();
		}
	}
}
