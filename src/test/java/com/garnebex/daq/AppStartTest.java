package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.dalnoro.DJNewsMode2;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.controller.mainframe.RegularLogoutService;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.login.variant.TiscLoginView;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.QuoteMode;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import stub.StubLauncher;

/**
 * The app started as the launcher does (DJDaqActivity with its Application DJAppDaq) against the
 * stand-ins on loopback: start-up reads the name server, the files, the broker configuration and
 * the version, and ends on the login screen. Its broker's login with an account of the trade
 * stand-in (handshake, djs:auth, then the web service's login) leads to the main tabs, each of
 * which opens by its toolbar button; a wrong password is refused with the app's message. The screens are saved as PNGs in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DJAppDaq.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	StubLauncher stubs;
	DJDaqActivity activity;

	@Before
	public void start() throws Exception {
		SpotSocketChannel.resetChannelGroup();   // as the app's start (BaseApp) does
		stubs = StubLauncher.start(StubLauncher.WEB_PORT);
		// The host binds the main frame's logout service; Robolectric hands over the service's binder.
		Application app = RuntimeEnvironment.getApplication();
		RegularLogoutService svc = Robolectric.setupService(RegularLogoutService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RegularLogoutService.class), svc.onBind(null));
	}

	@After
	public void stop() {
		stubs.stop();
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Runs the main looper until the value is there (not null, not empty) or 60 s have passed. */
	static <T> T await(Supplier<T> value) throws InterruptedException {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
		T found = value.get();
		while (isMissing(found) && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			found = value.get();
		}
		return found;
	}

	static boolean isMissing(Object value) {
		return value == null || (value instanceof List && ((List<?>) value).isEmpty());
	}

	/** A shown view of the type in the activity's window, once there. */
	<T extends View> T waitFor(Class<T> type) throws InterruptedException {
		return await(() -> find(activity.getWindow().getDecorView(), type));
	}

	LoginXqtView startToLogin() throws InterruptedException {
		activity = Robolectric.buildActivity(DJDaqActivity.class).setup().get();
		// the device's network is up: the system tells the app's network callbacks so
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
			callback.onAvailable(cm.getActiveNetwork());
		}
		return waitFor(LoginXqtView.class);
	}

	/**
	 * As a user does: presses the broker on the login screen, then fills the broker's login screen
	 * (account and password) and presses its login button.
	 */
	TiscLoginView logIn(LoginXqtView login, String account, String password) throws Exception {
		RecyclerView brokers = login.findViewById(R.id.id_login_xqt_loginBrokerRecyclerView);
		brokers.getChildAt(0).performClick();
		TiscLoginView broker = waitFor(TiscLoginView.class);
		assertNotNull("no login screen of the broker", broker);
		((TextView) broker.findViewById(R.id.id_login_xt_pid_accountEditText)).setText(account);
		((TextView) broker.findViewById(R.id.id_login_xt_pid_mimaEditText)).setText(password);
		System.out.println("login screen of the broker: " + save("app-login-broker.png"));
		broker.findViewById(R.id.id_login_xt_pid_loginTextView).performClick();
		return broker;
	}

	/** The activity's window as the screen shows it, written as a PNG into the build directory. */
	File save(String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// the build directory (target/ unless -Dbuild.dir is given): where the build put the resource table
		Properties config = new Properties();
		try (InputStream in = AppStartTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		File dir = new File(config.getProperty("android_resource_apk")).getParentFile();
		File png = new File(dir, name);
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** The tags of the toolbar's buttons: the ids of the main tab pages, left to right. */
	static List<Object> tabIds(XToolbarView tabs) {
		List<Object> ids = new ArrayList<>();
		collectTags(tabs, ids);
		return ids;
	}

	static void collectTags(View v, List<Object> ids) {
		if (v.getTag() instanceof String) {
			ids.add(v.getTag());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTags(((ViewGroup) v).getChildAt(i), ids);
		}
	}

	@Test
	public void logsInToTheMainTabs() throws Exception {
		// the user's watch groups as saved on the web service (its no-auth session is the guest's)
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW,2317.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		System.out.println("login screen: " + save("app-login.png"));

		logIn(login, "A123456789", "1234");
		XToolbarView tabs = waitFor(XToolbarView.class);
		assertNotNull("no main tabs", tabs);
		// the tab pages of the main controller, left to right
		assertEquals(Arrays.asList("Home", "A99", "A05", "N01", "Trade"), await(() -> tabIds(tabs)));
		assertEquals("A123456789", TradeAuthManager.getInstance().getUserInfo().getUserID());
		System.out.println("main tabs: " + save("app-main.png"));

		// each main tab as a user opens it: its button in the toolbar
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		assertNotNull("no portfolio page", portfolio);
		// the user's watch group from the web service, with its two symbols
		assertNotNull("the user's group is not listed", await(() -> {
			ListView rows = find(portfolio, ListView.class);
			return rows != null && rows.getCount() == 2 ? rows : null;
		}));
		System.out.println("portfolio: " + save("app-portfolio.png"));

		tabs.findViewWithTag("A05").performClick();
		assertNotNull("no quote page", waitFor(QuoteMode.class));
		System.out.println("quote: " + save("app-quote.png"));

		tabs.findViewWithTag("N01").performClick();
		assertNotNull("no news page", waitFor(DJNewsMode2.class));
		System.out.println("news: " + save("app-news.png"));

		// the trade tab opens the trade page over the tabs, with its own tab bar
		tabs.findViewWithTag("Trade").performClick();
		assertNotNull("no trade page", waitFor(DJTabBar.class));
		System.out.println("trade: " + save("app-trade.png"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		TiscLoginView broker = logIn(login, "A123456789", "9999");

		Dialog shown = await(ShadowDialog::getLatestDialog);
		assertNotNull("no message", shown);
		// the app's message: the server's words with its code in parentheses
		TextView message = findText(shown.getWindow().getDecorView(), "(E_LOGIN)");
		assertNotNull("no refusal in the message", message);
		System.out.println("refused: " + message.getText());
		assertTrue(broker.isShown());
		assertNull(find(activity.getWindow().getDecorView(), XToolbarView.class));
	}

	static TextView findText(View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), part);
				if (t != null) return t;
			}
		}
		return null;
	}
}
