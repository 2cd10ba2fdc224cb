package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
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
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.controller.mainframe.RegularLogoutService;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.login.variant.TiscLoginView;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;

import stub.StubLauncher;

/**
 * Drives the app as a user does, for the tests that start the whole app (each such test class,
 * named *AppTest or AppStartTest, runs in its own JVM): the app started as the launcher does
 * (DJDaqActivity with its Application DJAppDaq) against the stand-ins on loopback: start-up reads the name server, the files, the broker configuration and
 * the version, and ends on the login screen. Its broker's login with an account of the trade
 * stand-in (handshake, djs:auth, then the web service's login) leads to the main tabs, each of
 * which opens by its toolbar button. The screens are saved as PNGs in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DJAppDaq.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppDriver {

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
		// The host's media player plays the app's sounds (res/raw, as the trade notices' tone): Robolectric's takes any source.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void stop() throws InterruptedException {
		stubs.stop();
		// the app's threads see the closed connections and post their status changes now, to the queue that the
		// host clears after the test, not to the next test's (whose app has no user yet: an NPE on its first idle)
		Thread.sleep(500);
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && seen(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Shown and given room on the screen: a view laid out at 0 px is not seen. */
	static boolean seen(View v) {
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
	}

	/** Fails unless the view is there and seen. */
	static void assertSeen(View v) {
		assertNotNull(v);
		assertTrue(seen(v));
	}

	/** Fails unless a broker's login screen's empty account and password fields are seen with their hints. */
	static void assertHints(View page, int account, int password) {
		for (int[] f : new int[][] {{account, R.string.string_LOG_XTAccountHint}, {password, R.string.string_trade_account_passwordHint}}) {
			TextView field = page.findViewById(f[0]);
			assertSeen(field);
			assertEquals(field.getContext().getString(f[1]), String.valueOf(field.getHint()));
		}
	}

	/** A text view seen under v whose text holds the part. */
	static TextView shownText(View v, String part) {
		if (v instanceof TextView && seen(v) && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = shownText(((ViewGroup) v).getChildAt(i), part);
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

	/** The dialog shown after the one given (the latest, once it is another and showing), or null after the wait. */
	static Dialog dialogAfter(Dialog before) throws InterruptedException {
		return await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d.isShowing() ? d : null;
		});
	}

	/** The view as drawn. */
	static Bitmap drawn(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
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
		assertHints(broker, R.id.id_login_xt_pid_accountEditText, R.id.id_login_xt_pid_mimaEditText);
		((TextView) broker.findViewById(R.id.id_login_xt_pid_accountEditText)).setText(account);
		((TextView) broker.findViewById(R.id.id_login_xt_pid_mimaEditText)).setText(password);
		System.out.println("login screen of the broker: " + save("app-login-broker.png"));
		broker.findViewById(R.id.id_login_xt_pid_loginTextView).performClick();
		return broker;
	}

	/** On the broker's login screen that a logout or a new start shows, logs in: the main tabs, once shown. */
	XToolbarView logInAgain(String account, String password) throws Exception {
		TiscLoginView login = waitFor(TiscLoginView.class);
		assertNotNull("no broker's login screen", login);
		((TextView) login.findViewById(R.id.id_login_xt_pid_accountEditText)).setText(account);
		((TextView) login.findViewById(R.id.id_login_xt_pid_mimaEditText)).setText(password);
		login.findViewById(R.id.id_login_xt_pid_loginTextView).performClick();
		return waitFor(XToolbarView.class);
	}

	/** Starts the app and logs in with the trade stand-in's account: the main tabs, once shown. */
	XToolbarView startLoggedIn() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		logIn(login, "A123456789", "1234");
		return waitFor(XToolbarView.class);
	}

	/** Starts the app and logs in on the login screen's own account, the XQ member demo of the web stand-in: the main tabs, once shown. */
	XToolbarView startAsMember() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		((TextView) login.findViewById(R.id.id_login_xqt_accountEditText)).setText("demo");
		((TextView) login.findViewById(R.id.id_login_xqt_passwordEditText)).setText("demo1234");
		login.findViewById(R.id.id_login_xqt_loginTextView).performClick();
		return waitFor(XToolbarView.class);
	}

	/**
	 * A page removed at the end of its slide-out (the trade account pages) stays among its parent's
	 * disappearing children here: the host ends the animation and clears it without a frame, while
	 * a device lets the page go on the frame that ends it. Those pages are let go.
	 */
	static void letGo(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) letGo(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The activity's window as the screen shows it, written as a PNG into the build directory. */
	File save(String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// after layout: the frames that lay out what changed are run first
		for (int i = 0; i < 10 && (i == 0 || decor.isLayoutRequested()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		letGo(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// the build directory (target/ unless -Dbuild.dir is given): where the build put the resource table
		Properties config = new Properties();
		try (InputStream in = AppDriver.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return write(bitmap, new File(new File(config.getProperty("android_resource_apk")).getParentFile(), name));
	}

	/** The bitmap written as a PNG. */
	static File write(Bitmap bitmap, File png) throws Exception {
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** A window of its own (a dialog) as the screen shows it, after layout. */
	File saveWindow(View decor, String name) throws Exception {
		File png = save(name);   // the frames that lay out what changed are run first
		letGo(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return write(bitmap, png);
	}

	/**
	 * Runs a page's slide-out to its end, as the screen's frames do: a view animation steps when a
	 * frame draws its view, on the frame's drawing time, which Robolectric's window does not move
	 * on. Its time run out, the next frame ends it, which removes the page; the frame after no
	 * longer draws it.
	 */
	void finishSlideOut(View page) throws Exception {
		Animation slide = page.getAnimation();
		assertNotNull("the page does not slide out", slide);
		slide.setStartTime(-slide.computeDurationHint());
		View decor = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(frame));
		assertNotNull("the page is not removed", await(() -> page.getParent() == null ? page : null));
		decor.draw(new Canvas(frame));
	}

	/** Presses the home page's settings button and the menu entry of the given text. */
	void openFromHomeMenu(int entry) throws Exception {
		View button = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		assertNotNull("no settings button", button);
		button.performClick();
		Dialog menu = await(ShadowDialog::getLatestDialog);
		TextView item = findText(menu.getWindow().getDecorView(), activity.getString(entry));
		assertNotNull("no menu entry", item);
		item.performClick();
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
