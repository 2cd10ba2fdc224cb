package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.garnebex.djappbase.controller.mainframe.RegularLogoutService;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;

import stub.StubLauncher;

/**
 * The app started as the launcher does (DJDaqActivity with its Application DJAppDaq) against the
 * stand-ins on loopback: start-up reads the name server, the files, the broker configuration and
 * the version, and ends on the login screen with the broker the configuration names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DJAppDaq.class)
public class AppStartTest {

	StubLauncher stubs;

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

	@Test
	public void startsToTheLoginScreen() throws Exception {
		DJDaqActivity activity = Robolectric.buildActivity(DJDaqActivity.class).setup().get();
		LoginXqtView login = null;
		for (int i = 0; i < 300 && login == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			login = find(activity.getWindow().getDecorView(), LoginXqtView.class);
		}
		assertNotNull("no login screen", login);
	}
}
