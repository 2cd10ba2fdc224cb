package com.garnebex.dalnoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djmodesearch.R2;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import pkt.field.values.Omits;
import pkts.ConnectPacket;
import stub.web.WebData;
import stub.web.WebStub;

/**
 * Job 20, news search: the news search mode as a page creates it, with the app's symbol service
 * (SymbolDataManager) as its host hands it in. Typing a keyword asks the web stand-in for news
 * keywords (/getdata.aspx op 15); the keywords come back through the event bus into the
 * suggestion list; choosing one asks the host to open the news list for it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchModeAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	WebStub stub;
	Object oldConnPkt;
	final List<Object[]> notified = new ArrayList<>();

	class Host implements ModeHost {
		@Override public String getModeHostID() { return "news"; }
		@Override public SystemStatus UserSvc() { return null; }
		@Override public QuoteService QuoteSvc() { return null; }
		@Override public DataManager SymbolSvc() { return SymbolDataManager.getInstance(); }
		@Override public TradeDataManager TradeSvc() { return null; }
		@Override public DataStorage BundleManager() { return null; }
		@Override public void onModeWindowNotify(Object source, ModeAction action, List<?> params, Object userData) {
			notified.add(new Object[] {action, params});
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
		AppDebug.setContext(RuntimeEnvironment.getApplication());   // as the app does at start
		AppContextHolder.initialize(RuntimeEnvironment.getApplication());
		DataEventDispatcher.forceResume();   // as the main frame does when it shows: data events flow to the modes
		SymbolDataManager sdm = SymbolDataManager.getInstance();
		sdm.setDataSet("TW");
		// what onConnectPacket keeps for the requests (the quote connection itself is not needed here)
		Field f = SymbolDataManager.class.getDeclaredField("mConnPkt");
		f.setAccessible(true);
		oldConnPkt = f.get(sdm);
		f.set(sdm, new ConnectPacket(0, "app", "user", "key", "token", "session", "1.0", "zh_TW", Omits.OmitString));
	}

	@After
	public void stop() throws Exception {
		Field f = SymbolDataManager.class.getDeclaredField("mConnPkt");
		f.setAccessible(true);
		f.set(SymbolDataManager.getInstance(), oldConnPkt);
		stub.stop();
	}

	@Test
	public void keywordSuggestionsOpenTheNewsList() throws Exception {
		DJNewsSearchMode mode = new DJNewsSearchMode(RuntimeEnvironment.getApplication());
		mode.init(new Host());
		mode.start();
		mode.resume();
		try {
			mode.action(ModeEvent.SearchByKeyWord, null, Arrays.asList("台股"), null);
			ListView list = (ListView) mode.findViewById(R2.Id.id_news_search_keyword_listview);
			await("suggestions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(2, list.getAdapter().getCount());   // the phrases of the stand-in's news titles holding it
			list.performItemClick(null, 1, 1);
			assertEquals(2, notified.size());
			assertEquals(ModeAction.EndFullScreenPopupView, notified.get(0)[0]);
			assertEquals(ModeAction.StartNewsSearch, notified.get(1)[0]);
			assertEquals(Arrays.asList("台股封關"), notified.get(1)[1]);
		} finally {
			mode.stop();
			mode.destroy();
			shadowOf(Looper.getMainLooper()).idle();   // the mode's listener leaves the data events
		}
	}
}
