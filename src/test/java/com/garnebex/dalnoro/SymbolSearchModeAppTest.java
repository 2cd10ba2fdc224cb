package com.garnebex.dalnoro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.djmodesearch.R;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import pkt.field.values.Omits;
import pkts.ConnectPacket;
import stub.web.WebData;
import stub.web.WebStub;

/**
 * Job 12, symbol search: the symbol search mode as the search page creates it (list id, then the
 * trade type "none"), with the app's symbol service as its host hands it in, after a member login
 * at the web stand-in. A typed name asks the stand-in for matching symbols of the member's
 * exchanges; they fill the result list, and choosing one opens its symbol page.
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolSearchModeAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	WebStub stub;
	TradeAuthManager auth;
	final List<Object[]> notified = new ArrayList<>();

	class Host implements ModeHost {
		@Override public String getModeHostID() { return "search"; }
		@Override public SystemStatus UserSvc() { return SessionDataService.getInstance4(); }
		@Override public QuoteService QuoteSvc() { return null; }
		@Override public DataManager SymbolSvc() { return SymbolDataManager.getInstance(); }
		@Override public TradeDataManager TradeSvc() { return null; }
		@Override public DataStorage BundleManager() { return null; }
		@Override public void onModeWindowNotify(Object source, ModeAction action, List<?> params, Object userData) {
			notified.add(new Object[] {action, params, userData});
		}
	}

	static void await(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call())) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	@Before
	public void start() throws Exception {
		File assets = tmp.newFolder("assets");
		new File(assets, "appfiles").mkdirs();
		stub = new WebStub(new WebData(new File(WebData.DATA_DIR), assets)).start(0, 0, 0, 0, 0);
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.resetModels();
		ServerRegistry.configure(null, null, new String[] {stub.url()}, null);
		final Object[] point = new Object[1];
		WebServiceHelper.getNameServerModel().getService("DAQ", new RequestCallback<String>() {
			@Override public void onSuccess(Response<String> r) {
				try { point[0] = DjHelper.readXml(ElemServicePoint.class, r.getStream()); } catch (Exception e) { point[0] = e; }
			}
			@Override public void onError(ServiceException e) { point[0] = e; }
		});
		await("service point", () -> point[0] != null);
		ServerManager.buildWebServers(((ElemServicePoint) point[0]).Services.itmes);
		AppDebug.setContext(RuntimeEnvironment.getApplication());
		AppContextHolder.initialize(RuntimeEnvironment.getApplication());
		AppContextHolder.setAppBuildInfo(new AppConfig());   // as the app's start does
		EventBus.init();

		// The member login (XQ: TSID ""), and the member as the main frame keeps it on login.
		auth = new TradeAuthManager();
		LoginInfo info = new LoginInfo();
		info.mUserID = "trader";
		info.mMima = "trade5678";
		List<String> login = new ArrayList<>();
		auth.login(info, new TaskCallback() {
			@Override public void onTaskSuccessful(String from, String action, Object obj) { login.add("ok"); }
			@Override public void onTaskError(String from, String action, String code, String msg) { login.add(code + " " + msg); }
		}, true);
		await("login", () -> !login.isEmpty());
		assertEquals("[ok]", login.toString());
		SessionDataService.getInstance4().setMemberInfo(auth.getUserInfo());

		SymbolDataManager sdm = SymbolDataManager.getInstance();
		sdm.setDataSet("TW");
		// what onConnectPacket keeps for the requests (the quote connection itself is not needed here)
		Field f = SymbolDataManager.class.getDeclaredField("mConnPkt");
		f.setAccessible(true);
		f.set(sdm, new ConnectPacket(0, "app", "user", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString));
	}

	@After
	public void stop() {
		FullScreenHelper.setActivity(null);
		SessionDataService.getInstance4().setMemberInfo(null);
		auth.dispose();
		new TradeAuthManager();   // a fresh manager without this test's session for whoever asks next
		stub.stop();
	}

	@Test
	public void aTypedNameListsTheMatchingSymbols() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FullScreenHelper.setActivity(activity);   // as the host activity does
		DJSymbolSearchMode mode = new DJSymbolSearchMode(activity);
		mode.init(new Host());
		mode.start();
		mode.resume();
		try {
			mode.action(ModeEvent.ChangeListID, null, new ArrayList<Object>(Arrays.asList("")), null);
			mode.action(ModeEvent.SearchTradeTypeChange, null, new ArrayList<Object>(Arrays.asList(ProductType.None)), null);
			mode.action(ModeEvent.SearchByKeyWord, null, Arrays.asList(" 台積電 "), null);
			ListView list = (ListView) mode.findViewById(R.id.id_symbol_search_list);
			await("results", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			// 台積電 and its three warrants, in the stand-in's order
			assertEquals(4, list.getAdapter().getCount());
			// choosing one opens its symbol page
			list.performItemClick(null, 0, 0);
			Object[] open = notified.get(notified.size() - 1);
			assertEquals(ModeAction.OpenSymbolPage, open[0]);
		} finally {
			mode.stop();
			mode.destroy();
		}
	}
}
