/*
 * Runs the strategy monitor mode for a member logged in against a local web stub and checks a
 * successful listing and, with the stub stopped, the error shown instead. start brings up the
 * stub, looks up the service point through the name server, builds the web servers from it and
 * logs in; stop constructs a new TradeAuthManager and stops the stub. Each test takes the mode
 * through init, start and resume, waits with await, which pumps the main looper, for the
 * asynchronous result, and stops and destroys the mode in finally. find searches a view tree for a
 * TextView with exact text.
 */
package com.garnebex.djcoreapp.mode.xsat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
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

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import stub.web.WebData;
import stub.web.WebStub;

/**
 * Job 28, the auto-trade strategy monitor: the monitor mode (StrategyMonitorFragment, opened by
 * OPEN_XSAT) of a member logged in through TradeAuthManager, against the web stand-in. Shown, it
 * asks for the member's strategies and lists those that run; a stopped one is left out (it is
 * listed only once the user stopped it here). The running row shows the strategy, its account,
 * its state and when it started; the desktop that runs it reports, so no connection warning.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyMonitorTest {

	/**
	 * Gives each test an empty folder for the stub's assets; JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Created in start; the error test stops it early, so stop() then calls stop on an already
	 * stopped stub.
	 */
	WebStub stub;

	/**
	 * Every service, TradeSvc included, is null and notifications are ignored; only the host id is
	 * given.
	 */
	static class Host implements ModeHost {
		@Override public String getModeHostID() { return "xsat"; }
		@Override public SystemStatus UserSvc() { return null; }
		@Override public QuoteService QuoteSvc() { return null; }
		@Override public DataManager SymbolSvc() { return null; }
		@Override public TradeDataManager TradeSvc() { return null; }
		@Override public DataStorage BundleManager() { return null; }
		@Override public void onModeWindowNotify(Object source, ModeAction action, List<?> params, Object userData) { }
	}

	/**
	 * Tries up to 500 rounds: idle the main looper so posted callbacks run, evaluate the
	 * condition, sleep 20 ms, about ten seconds in all. Boolean.TRUE.equals treats a null result
	 * as false, and a timeout throws an AssertionError naming what was awaited.
	 */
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
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AppContextHolder.initialize(app);
		AppContextHolder.setAppBuildInfo(new AppConfig());
		File assets = tmp.newFolder("assets");
		new File(assets, "appfiles").mkdirs();
		stub = new WebStub(new WebData(new File(WebData.DATA_DIR), assets)).start(0, 0, 0, 0, 0);
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.resetModels();
		ServerRegistry.configure(null, null, new String[] {stub.url()}, null);
		// A one-slot array lets the callback hand out the parsed ElemServicePoint or the
		// exception; null means no answer yet.
		final Object[] point = new Object[1];
		WebServiceHelper.getNameServerModel().getService("DAQ", new RequestCallback<String>() {
			@Override public void onSuccess(Response<String> r) {
				try { point[0] = DjHelper.readXml(ElemServicePoint.class, r.getStream()); } catch (Exception e) { point[0] = e; }
			}
			@Override public void onError(ServiceException e) { point[0] = e; }
		});
		// Times out with "service point" in the message when neither callback fires.
		await("service point", () -> point[0] != null);
		// A stored exception fails here with ClassCastException before any server is built.
		ServerManager.buildWebServers(((ElemServicePoint) point[0]).Services.itmes);
		// the member login (TSID of the home system) as the login screen does it, off the UI thread
		new TradeAuthManager();   // a fresh one, as the main frame makes at start
		LoginInfo info = new LoginInfo();
		info.mUserID = "demo";
		info.mMima = "demo1234";
		// Called on the test thread; the tests start only after it returns.
		TradeAuthManager.getInstance().login(info);
	}

	@After
	public void stop() {
		new TradeAuthManager();   // drops the session
		stub.stop();
	}

	@Test
	public void monitorListsTheRunningStrategies() throws Exception {
		// Built on the application context rather than an activity.
		StrategyMonitorFragment mode = new StrategyMonitorFragment(RuntimeEnvironment.getApplication());
		mode.init(new Host());
		mode.start();
		mode.resume();
		try {
			// Looked up once; the wait below re-reads the adapter's count on each round until a
			// row appears.
			RecyclerView list = mode.findViewById(AppResources.IdRes.id_xsat_view_recyclerView);
			await("strategies", () -> list.getAdapter().getItemCount() > 0);
			assertEquals(View.VISIBLE, list.getVisibility());
			// Exactly one row is expected from the stub's strategy data.
			assertEquals(1, list.getAdapter().getItemCount());
			// one running strategy: "stop all" is offered
			assertTrue(mode.findViewById(AppResources.IdRes.id_xsat_view_stopAllTextView).isEnabled());
			assertEquals(View.GONE, mode.findViewById(AppResources.IdRes.id_xsat_view_connectionErrorView).getVisibility());
			// the row as the screen lays it out
			list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, 1920);
			View row = list.findViewHolderForAdapterPosition(0).itemView;
			// find returns null when no TextView in the row shows exactly this text.
			assertNotNull(find(row, "均線突破"));
			assertNotNull(find(row, "示範證券"));
			Application app = RuntimeEnvironment.getApplication();
			// The expected state and start-time texts come from the app's string resources, the
			// second formatted with the start time, so the check follows the current translation.
			assertNotNull(find(row, app.getString(AppResources.StringRes.string_xsat_processing)));
			assertNotNull(find(row, app.getString(AppResources.StringRes.string_xsat_start_time_xxx, "2026/12/11 08:30")));
			// The running row offers its own stop button.
			assertTrue(row.findViewById(AppResources.IdRes.id_xsat_list_item_strategyStopTextView).isEnabled());
		} finally {
			// The mode is stopped and destroyed even when an assertion fails, and the looper is
			// idled to run what teardown posted.
			mode.stop();
			mode.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Depth-first, in child order, returning the first match; contentEquals compares characters
	 * only, so a styled text still matches its plain string.
	 */
	static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** The service does not answer: the monitor shows its request error and no list. */
	@Test
	public void unreachableServiceShowsTheRequestError() throws Exception {
		// Stopping the stub before the mode is created makes its first request fail.
		stub.stop();
		StrategyMonitorFragment mode = new StrategyMonitorFragment(RuntimeEnvironment.getApplication());
		mode.init(new Host());
		mode.start();
		mode.resume();
		try {
			// The status text view's id comes from the common view library's resources, not
			// AppResources.
			TextView status = mode.findViewById(com.garnebex.djcoreview.view.ResourceIds.IdRes.id_common_status_statusTextView);
			String error = RuntimeEnvironment.getApplication().getString(AppResources.StringRes.string_xsat_request_error);
			// Waits until the status shows exactly the request-error string.
			await("error", () -> error.contentEquals(status.getText()));
			RecyclerView list = mode.findViewById(AppResources.IdRes.id_xsat_view_recyclerView);
			// The list stays empty after the error.
			assertEquals(0, list.getAdapter().getItemCount());
		} finally {
			mode.stop();
			mode.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
