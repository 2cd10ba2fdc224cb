/*
 * Drives the flash-order settings controller through init, start and resume for a member logged in
 * against a local web stub, then checks the page's rows and that toggling the switch and
 * confirming from the title bar persists the new value. setUp starts the stub, looks up the
 * service point through the name server, builds the web servers from it and logs in. It then
 * installs fresh preferences, the shipped setting config and a broker config into AppObjectStore
 * and TradeDataService, keeping the earlier objects; tearDown puts those back, constructs a new
 * TradeAuthManager and stops the stub. The test reaches private fields by reflection and writes
 * the user's original flag back in its finally block.
 */
package com.garnebex.djcoreapp.controller.setting.lightingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djdatasvc.trade.TradeDataService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.web.WebData;
import stub.web.WebStub;

/**
 * Job 33 (flash order), its settings page: the main frame's openLightingOrderSetting creates the
 * controller; it lists the flash-order settings of the shipped setting_config.json, and the
 * user's switch of flash order, saved from the title bar, lands in the app preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class LightingOrderSettingTest {

	/**
	 * Gives each test an empty folder for the stub's assets; JUnit deletes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started in setUp and stopped in tearDown, so every test talks to its own stub instance.
	 */
	private WebStub stub;
	/**
	 * The store entries found before setUp replaces them; tearDown puts them back as they were,
	 * null included, so later tests in the same JVM see the earlier objects.
	 */
	private Object previousPreference, previousSettingConfig;
	/**
	 * The TradeDataService broker config as it was before setUp overwrote the field; tearDown
	 * restores it.
	 */
	private BrokerConfig previousBrokers;

	/**
	 * Only TradeSvc returns a real object, the TradeDataManager singleton; every other service is
	 * null and notifications are ignored, so the controller's lifecycle calls must not need them.
	 */
	class Host implements ModeHost {
		@Override public String getModeHostID() { return "setting"; }
		@Override public SystemStatus UserSvc() { return null; }
		@Override public QuoteService QuoteSvc() { return null; }
		@Override public DataManager SymbolSvc() { return null; }
		@Override public TradeDataManager TradeSvc() { return TradeDataManager.getInstance(); }
		@Override public DataStorage BundleManager() { return null; }
		@Override public void onModeWindowNotify(Object source, ModeAction action, List<?> params, Object userData) { }
	}

	/**
	 * Opens a file under appfiles in the Robolectric application's assets; callers close the
	 * stream with try-with-resources.
	 */
	private static InputStream asset(String name) throws Exception {
		return RuntimeEnvironment.getApplication().getAssets().open("appfiles/" + name);
	}

	@Before
	public void setUp() throws Exception {
		// The application context is registered with AppDebug and AppContextHolder before any
		// store, stub or service call uses it.
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AppContextHolder.initialize(app);
		AppContextHolder.setAppBuildInfo(new AppConfig());
		// the member login (the flash settings are per logged-in user), as StrategyMonitorTest does it
		File assets = tmp.newFolder("assets");
		new File(assets, "appfiles").mkdirs();
		// The stub reads from WebData.DATA_DIR plus the temp assets folder; its url() becomes the
		// only address in the third argument of ServerRegistry.configure below.
		stub = new WebStub(new WebData(new File(WebData.DATA_DIR), assets)).start(0, 0, 0, 0, 0);
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.resetModels();
		ServerRegistry.configure(null, null, new String[] {stub.url()}, null);
		// A one-slot array lets the anonymous callback hand its result out: the parsed
		// ElemServicePoint, or the exception from parsing or the request, and null while no answer
		// has come.
		final Object[] point = new Object[1];
		WebServiceHelper.getNameServerModel().getService("DAQ", new RequestCallback<String>() {
			@Override public void onSuccess(Response<String> r) {
				try { point[0] = DjHelper.readXml(ElemServicePoint.class, r.getStream()); } catch (Exception e) { point[0] = e; }
			}
			@Override public void onError(ServiceException e) { point[0] = e; }
		});
		// Polls at most 500 times, idling the main looper so posted callbacks run, then sleeping
		// 20 ms, about ten seconds in all; a timeout simply falls through with the slot still
		// null.
		for (int i = 0; i < 500 && point[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A stored exception makes this cast throw ClassCastException, and an empty slot makes the
		// field access throw NullPointerException, so a failed lookup stops setUp here.
		ServerManager.buildWebServers(((ElemServicePoint) point[0]).Services.itmes);
		// Constructed before getInstance() is used below; tearDown constructs another the same
		// way.
		new TradeAuthManager();
		LoginInfo info = new LoginInfo();
		info.mUserID = "demo";
		info.mMima = "demo1234";
		// Called directly on the test thread; setUp continues only after it returns.
		TradeAuthManager.getInstance().login(info);
		// Read before the puts below so tearDown can restore exactly what was there.
		previousPreference = AppObjectStore.get(DataTableType.AppPreference);
		previousSettingConfig = AppObjectStore.get(DataTableType.SettingConfig);
		// The user's preferences as the app's start leaves them once stored (BaseApp.initPreference).
		AppPreferences preferences = new AppPreferences();
		// The same user id is set later on a fresh AppPreferences before restoreFromStore, so the
		// test reads back what this user's save wrote.
		preferences.setUserId("demo");
		preferences.setPreferenceReady(true);
		preferences.save();
		AppObjectStore.put(DataTableType.AppPreference, preferences);
		// The page's rows come from this config; the test expects the keys lightingOrder and
		// orderConfirm among them.
		try (InputStream is = asset("setting_config.json")) {
			AppObjectStore.put(DataTableType.SettingConfig, SettingsConfig.fromStream(is));
		}
		TradeDataService trade = TradeDataService.getService();
		previousBrokers = trade.mBrokerConfig;
		try (InputStream is = asset("BROKER_CFG_JSN_TW.json")) {
			// The asset is read whole and decoded as UTF-8 before parsing, and the result is
			// assigned straight to the service's field.
			trade.mBrokerConfig = BrokerConfig.fromJson(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@After
	public void tearDown() {
		// Restores the objects saved in setUp, so a test in this class cannot leak its preferences
		// or setting config.
		AppObjectStore.put(DataTableType.AppPreference, previousPreference);
		AppObjectStore.put(DataTableType.SettingConfig, previousSettingConfig);
		TradeDataService.getService().mBrokerConfig = previousBrokers;
		new TradeAuthManager();   // drops the session
		// The stub stops only after the session has been replaced.
		stub.stop();
	}

	@Test
	public void theFlashOrderSwitchIsListedAndItsChangeIsSaved() throws Exception {
		// Built on the application context rather than an activity.
		LightingOrderSettingController page = new LightingOrderSettingController(RuntimeEnvironment.getApplication());
		// the user's stored choice, as the page restored it
		boolean before = ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isLightingOrderEnable();
		// The lifecycle calls run in this order; the matching stop and destroy sit in the finally
		// block so the page is torn down even when an assertion fails.
		page.init(new Host());
		page.start();
		page.resume();
		try {
			// Runs work the lifecycle posted to the main looper before the views are inspected.
			shadowOf(Looper.getMainLooper()).idle();
			// The map is private, so it is read by reflection; renaming the field makes
			// getDeclaredField throw NoSuchFieldException.
			Field items = LightingOrderSettingController.class.getDeclaredField("mItemViewMap");
			items.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<String, SettingView<?>> views = (Map<String, SettingView<?>>) items.get(page);
			// The failure message lists the keys the page did build.
			assertTrue(views.keySet().toString(), views.containsKey("lightingOrder"));
			assertTrue(views.keySet().toString(), views.containsKey("orderConfirm"));
			// The switch is looked up by id inside the lightingOrder row's own container, not the
			// whole page.
			CompoundButton flash = views.get("lightingOrder").getContainer().findViewById(AppResources.IdRes.id_widget_more_setting_switch_item_switch);
			assertNotNull(flash);
			// The switch must start at the stored value captured before init.
			assertEquals(before, flash.isChecked());

			// Toggles the switch; the title bar's right text view, reached through two private
			// fields, is then clicked to confirm.
			flash.performClick();
			Field bar = LightingOrderSettingController.class.getDeclaredField("mTitleBar");
			bar.setAccessible(true);
			Field right = TitleBar.class.getDeclaredField("mRightTextView");
			right.setAccessible(true);
			((View) right.get(bar.get(page))).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// A fresh object restored from the store, so the assertion checks the persisted value
			// rather than the in-memory preferences in AppObjectStore.
			AppPreferences stored = new AppPreferences();
			stored.setUserId("demo");
			stored.restoreFromStore();
			assertEquals(!before, stored.isLightingOrderEnable());
		} finally {
			page.stop();
			page.destroy();
			// Writes the original flag back into the shared preferences object and saves it, so
			// the stored value is unchanged for later runs even after a failure.
			AppPreferences reset = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
			reset.setLightingOrderEnable(before);
			reset.save();
		}
	}
}
