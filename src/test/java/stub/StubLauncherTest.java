/*
 * Before each test, starts the stubs with StubLauncher.start and reaches them through the app's
 * own service code. start first sets the app context, then points ServerRegistry at the web stub's
 * URL. It fetches the DAQ service point, builds the web servers from it, and logs in, so
 * ServerManager and member describe the stubs before any test runs. stop releases the trade data
 * service and the socket channel group before stopping the stubs. Got turns an app callback into a
 * blocking reply, and Reader collects decoded packets from a raw socket to the quote stub.
 */
package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.CondsResponse;
import com.garnebex.djcore.data.alert.CondsUpload;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.WebService.DataModel.DJMemberInfo;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemService;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import pkt.cutter.BinPacketCutter;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.InterfacePacket;
import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.RefStatusPacket;
import pkts.XsSensorRefPacket;
import pkts.UserDataUpdatePacket;
import pkts.XsSensorUpdatePacket;

import stub.quote.QuoteStub;
import stub.trade.TradeStub;

/**
 * The three stand-ins started by the launcher and reached as the app reaches them: the name
 * server that the app's setting names (ServerRegistry.configure), its service points and the
 * login's market servers read by the app's models (ServerManager), the trade server reached with
 * the app's spot connection, and an alert condition saved through the app's UserMsgService
 * that brings the quote stand-in's alert message.
 */
@RunWith(RobolectricTestRunner.class)
public class StubLauncherTest {

	/**
	 * Set anew in start for each test; the tests read the stubs' ports and URL from it rather than
	 * from fixed values.
	 */
	StubLauncher stubs;
	ElemServicePoint point;
	DJMemberInfo member;

	/** One reply of an app call. */
	static class Got implements RequestCallback<String> {
		/**
		 * Receives one entry per callback: either the Response or the ServiceException.
		 */
		final LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<>();

		@Override
		public void onSuccess(Response<String> r) {
			q.add(r);
		}

		@Override
		public void onError(ServiceException e) {
			q.add(e);
		}

		@SuppressWarnings("unchecked")
		Response<String> reply() throws Exception {
			// Waits up to ten seconds. A ServiceException is rethrown so the test fails with the
			// server's error, and null means no callback arrived.
			Object o = q.poll(10, TimeUnit.SECONDS);
			if (o instanceof ServiceException) throw (ServiceException) o;
			assertNotNull("no reply", o);
			return (Response<String>) o;
		}
	}

	@Before
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AssetLoader.setContext(app);
		AppContextHolder.initialize(app);
		AppContextHolder.setAppBuildInfo(new AppConfig());
		// The group is reset before use because stop closes it with closeChannelGroup after each
		// test.
		SpotSocketChannel.resetChannelGroup();   // as the app's start (BaseApp) does
		stubs = StubLauncher.start(0);

		// The web service setup runs before any model is fetched. configure gets only a URL list
		// holding the web stub's address, so the name server lookup below goes to that stub.
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.setJDKey("");
		WebServiceHelper.resetModels();
		ServerRegistry.configure(null, null, new String[]{stubs.web.url()}, null);
		Got got = new Got();
		WebServiceHelper.getNameServerModel().getService("DAQ", got);
		// The returned XML becomes the service point, whose services feed ServerManager here and
		// the XQMSpot lookup in the first test.
		point = DjHelper.readXml(ElemServicePoint.class, got.reply().getStream());
		ServerManager.buildWebServers(point.Services.itmes);
		got = new Got();
		// The login reply is applied to ServerManager, so the current market server and
		// mSessionSvc used by the tests come from the stubs.
		WebServiceHelper.getSvcModel(false).login("demo", "demo1234", "DAQ", "1.0", "15", "device-1", got);
		DJLoginResultMSvc login = DjHelper.readXml(DJLoginResultMSvc.class, got.reply().getStream());
		ServerManager.applyLoginResult(login);
		member = new DJMemberInfo(login);
	}

	@After
	public void stop() {
		// The trade service and its channels are released before the stubs stop.
		TradeServiceHost.releaseDataService();
		SpotSocketChannel.closeChannelGroup(1000);
		stubs.stop();
	}

	@Test
	public void servicePointsLeadToTheLiveStandIns() throws Exception {
		assertEquals(stubs.web.url(), ServerManager.getCurrentWebServer().mWebServer);
		ServerManager.MarketServer m = ServerManager.getCurrentMarketServer();
		assertEquals(stubs.quote.tcpPort(), m.mRTPort);
		assertEquals(stubs.quote.wsPort(), m.mWSPort);
		// Opens a raw socket to the market server named by the login and polls up to 100 times 20
		// ms, two seconds, until the quote stub counts the connection.
		try (Socket s = new Socket(m.mRTServer, m.mRTPort)) {
			for (int i = 0; i < 100 && stubs.quote.connections() == 0; i++) Thread.sleep(20);
			assertEquals(1, stubs.quote.connections());
		}

		// The XQMSpot location's TCP server, as the app's broker site, passes the secure handshake.
		String spot = null;
		// If several services have type XQMSpot, the first server of the first location of the
		// last one is kept.
		for (ElemService s : point.Services.itmes) {
			if ("XQMSpot".equals(s.Type)) spot = s.locations.get(0).Servers.get(0).Value;
		}
		assertEquals(TradeStub.HOST + ":" + stubs.trade.tcpPort(), spot);
		TradeServiceHost.initDataService();
		SpotSvcSiteManager sites = new SpotSvcSiteManager();
		SpotSvcSiteManager.SpotSvcSite site = new SpotSvcSiteManager.SpotSvcSite();
		site.mTSID = "T1";
		BrokerEntry entry = new BrokerEntry("g1", "stand-in");
		entry.addEndPoint(new TcpEndPoint(spot));
		site.mListSvcLocation.add(entry);
		sites.mSpotSvcSiteMap.put("T1", site);
		TradeServiceHost.addSpotListener(sites);
		assertNotNull(TradeServiceHost.getDataAgent().getSpotDataService("T1"));
		// The loop idles the main looper on each pass so that work posted to it runs, and gives up
		// after thirty seconds; the assertion then reports the last status.
		long end = System.currentTimeMillis() + 30000;   // a loaded machine takes its time
		while (TradeServiceHost.getConnectionStatus("T1") != SpotConnectionManager.SpotStatus.Connected_Continued_OK
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(SpotConnectionManager.SpotStatus.Connected_Continued_OK, TradeServiceHost.getConnectionStatus("T1"));
	}

	/**
	 * A price condition saved through the app's alert service fires at the quote stand-in's next
	 * trade of the symbol; user data saved through the app's data service is announced to the
	 * user's quote connection.
	 */
	@Test
	public void savedAlertAndUserDataReachTheQuoteConnection() throws Exception {
		try (Socket s = new Socket(QuoteStub.HOST, stubs.quote.tcpPort())) {
			s.setSoTimeout(5000);
			// The connect packet goes in an InterfacePacket "C3" with sequence 1; the reader must
			// see ConnectStatusPacket before any ref is sent.
			s.getOutputStream().write(new InterfacePacket("C3", 1,
					new ConnectPacket(1, "DAQ", "Jdemo", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString)).toBinary());
			Reader r = new Reader(s.getInputStream());
			r.next(ConnectStatusPacket.class);
			// the market goes on by itself: a condition that fired before its ref is saved anew
			String sensor;
			// Sequence 1 went to the connect packet, so refs start at 2 and each pass takes the
			// next one.
			int seq = 2;
			// Each pass saves a new condition through the alert model, refs its sensor, and waits
			// for RefStatusPacket. If the market already shows hits for that sensor, the condition
			// fired before the ref and the pass repeats.
			do {
				Cond cond = new Cond();
				cond.CondID = "1002";              // last at or below
				cond.SymID = "2330,1";
				cond.setParamVals(new String[]{"999.00"});
				cond.setActType(ActionType.ADD);
				CondsUpload upload = new CondsUpload();
				upload.APPID = "DAQ";
				upload.UID = "";
				upload.setConds(Arrays.asList(cond));
				Got got = new Got();
				// The reply's Status must be 0, and the first condition's SubID is the sensor id
				// to ref.
				WebServiceHelper.getAlertUserDataModel().setUserConditionData(GsonUtil.toJson(upload), "demo", got);
				CondsResponse added = GsonUtil.fromJson(got.reply().getData(), CondsResponse.class);
				assertEquals(0, added.Status);
				sensor = added.Conds.get(0).SubID;
				s.getOutputStream().write(new InterfacePacket("C3", seq, new XsSensorRefPacket(seq, sensor)).toBinary());
				seq++;
				r.next(RefStatusPacket.class);
			} while (!stubs.quote.market().hits(sensor).isEmpty());
			while (stubs.quote.market().hits(sensor).isEmpty()) assertTrue(stubs.quote.playNext());
			// Reader.next skips packets of other types but keeps them, so the sensor update is
			// found even if other packets arrive first.
			XsSensorUpdatePacket x = r.next(XsSensorUpdatePacket.class);
			assertEquals(sensor, x.m_sensor_id);
			assertEquals("2330.TW", x.m_symbol_id);

			Got got = new Got();
			// The browse history is saved for the member's encrypted id and the login's session
			// service; only the reply's arrival is checked.
			WebServiceHelper.getDataModel().setBrowseHistory(member.getEncryptUserFullID(), "", ServerManager.mSessionSvc,
					"{\"list\":[{\"time\":\"\",\"symbol\":\"2330.TW\"}]}", got);
			got.reply();
			UserDataUpdatePacket u;
			// Earlier UserDataUpdatePackets of other types are read and dropped until one of type
			// "3" arrives.
			do u = r.next(UserDataUpdatePacket.class); while (!"3".equals(u.m_userdata_type));   // SymbolHistory, after the conditions' own
			assertEquals("1", u.m_lastUpdate);
		}
	}

	/** Reads the stand-in's frames with the codec's cutter. */
	static class Reader {
		final InputStream in;
		/**
		 * The cutter keeps partial frames between reads and yields only complete packets.
		 */
		final BinPacketCutter cutter = new BinPacketCutter();
		/**
		 * Packets already decoded but not yet asked for, in arrival order.
		 */
		final List<BasePacket> read = new ArrayList<>();

		Reader(InputStream in) {
			this.in = in;
		}

		<T extends BasePacket> T next(Class<T> type) throws Exception {
			while (true) {
				// The buffer is searched first, and the first packet of the asked type is removed
				// and returned, so a later call for another type still finds its own.
				for (int i = 0; i < read.size(); i++) {
					if (type.isInstance(read.get(i))) return type.cast(read.remove(i));
				}
				byte[] buf = new byte[8192];
				// Blocks until data arrives; with the five-second socket timeout the read fails
				// instead of hanging, and -1 means the stub closed the stream.
				int n = in.read(buf);
				if (n < 0) throw new java.io.EOFException();
				// Only the n bytes read are handed to the cutter.
				cutter.putData(Arrays.copyOf(buf, n));
				read.addAll(cutter.cut());
			}
		}
	}
}
