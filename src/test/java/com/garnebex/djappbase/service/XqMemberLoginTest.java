package com.garnebex.djappbase.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.login.LoginHelper;
import com.garnebex.djcoreapp.controller.login.LoginTypes;
import com.garnebex.djcoreapp.controller.login.PushLoginController;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.djdatasvc.trade.TradeDataService;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import stub.web.WebData;
import stub.web.WebStub;

/**
 * Job 3, the XQ member login of the first login screen (LoginXqtView's presenter
 * PushLoginController, its LoginHelper and TradeAuthManager) against the web stand-in's
 * login.aspx: a right password gives the member's session and the logged-in state, a wrong one
 * the server's refusal on the screen and no login.
 */
@RunWith(RobolectricTestRunner.class)
public class XqMemberLoginTest {

	/** What the login screen is told, one entry per call. */
	static class Screen implements LoginTypes.LoginViewContract {
		/**
		 * Unbounded queue. A success adds the same session from each of the three success
		 * callbacks it gets, so the test reads only the first entry.
		 */
		final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
		@Override public void showErrorCode(LoginErrorType errorType) { results.add(errorType); }
		@Override public void showInvalidField(LoginErrorType errorType) { results.add(errorType); }
		@Override public void showBiometricLogin(LoginInfo loginInfo) { }
		@Override public void showLoading() { }
		@Override public void hideLoading() { }
		@Override public void showLoginError(NamedItem error) { results.add(error); }
		@Override public void onLoginSuccess(UserSession us, LoginInfo loginInfo) { results.add(us); }
		@Override public void onLoginCompleted(UserSession us, LoginInfo loginInfo) { results.add(us); }
		@Override public void onLoginFinished(UserSession us, LoginInfo loginInfo) { results.add(us); }
		@Override public void setLoginEnabled(boolean enabled) { }
		@Override public void setBiometricEnabled(boolean enabled) { }
		@Override public void prepareLoginParam(LoginTypes.LoginViewParam loginInfo) { }
		@Override public void showMessage(String title, String message) { }

		/** The next thing shown; replies come to the main thread. */
		Object next() throws InterruptedException {
			// next waits at most 15 s. Each pass idles the main looper so posted replies reach the
			// callbacks, then sleeps 10 ms so background threads can move on.
			long end = System.currentTimeMillis() + 15000;
			while (results.isEmpty() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// On timeout this returns null, and the caller's instanceof check then fails with the
			// null in its message.
			return results.poll();
		}
	}

	WebStub stub;
	TradeAuthManager auth;
	Screen screen;
	PushLoginController presenter;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AssetLoader.setContext(app);
		AppContextHolder.initialize(app);
		AppContextHolder.setAppBuildInfo(new AppConfig());
		// try-with-resources closes the asset stream once the broker config is parsed.
		try (InputStream in = new FileInputStream(WebData.ASSETS_DIR + "/appfiles/BROKER_CFG_JSN_TW.json")) {
			TradeDataService.getService().mBrokerConfig = BrokerConfig.load(in);
		}
		stub = new WebStub(WebData.load()).start(0, 0, 0, 0, 0);
		WebServiceManager.init(WebServiceHelper.serviceOption);
		WebServiceHelper.resetModels();
		// The stub's URL is the only address given here, so the name-server lookup below goes to
		// the stub.
		ServerRegistry.configure(null, null, new String[]{stub.url()}, null);
		// the name server's service points name the web server (StartupController.loadServicePoint)
		final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
		// The callback queues either the response or the ServiceException, so the poll below gets
		// exactly one result.
		WebServiceHelper.getNameServerModel().getService("DAQ", new RequestCallback<String>() {
			@Override public void onSuccess(Response<String> r) { got.add(r); }
			@Override public void onError(ServiceException e) { got.add(e); }
		});
		@SuppressWarnings("unchecked")
		Response<String> points = (Response<String>) got.poll(10, TimeUnit.SECONDS);
		// The web servers are built from the service points' XML before the presenter exists, so
		// its login requests have a server to go to.
		ServerManager.buildWebServers(DjHelper.readXml(ElemServicePoint.class, points.getStream()).Services.itmes);

		auth = new TradeAuthManager();   // as the main frame makes it
		screen = new Screen();
		LoginHelper helper = new LoginHelper(app, new LoginStore(new EncryptedPreference(app, "xq_login_test")));
		presenter = new PushLoginController(TradeSystem.XQ.getSID(), screen, helper);
	}

	@After
	public void tearDown() {
		// The login test leaves a session behind. It is disposed and reset first, then the key,
		// models and stub are cleared, stopping the stub last.
		auth.dispose();
		auth.resetSession();
		TradeDataService.getService().mBrokerConfig = null;
		WebServiceHelper.setJDKey("");
		WebServiceHelper.resetModels();
		stub.stop();
	}

	/** The login screen's fields as LoginXqtView.buildLoginParam fills them. */
	static LoginInfo fields(String account, String password) {
		LoginInfo info = new LoginInfo();
		info.mLoginType = LoginType.PID;
		info.mUserID = account;
		info.mMima = password;
		// The TSID comes from the AppConfig set in setUp, so fields only works after setUp.
		info.mTSID = AppContextHolder.getAppBuildInfo().getTSID();
		return info;
	}

	@Test
	public void rightPasswordLogsTheMemberInAndAWrongOneIsRefused() throws Exception {
		// The wrong password goes first, so isLoggedIn is checked while no session exists. The
		// refusal arrives through showLoginError as a NamedItem carrying the server's code and
		// text.
		presenter.login(fields("demo", "wrong"));
		Object refused = screen.next();
		assertTrue("refusal expected, got " + refused, refused instanceof NamedItem);
		assertEquals("1001", ((NamedItem) refused).getCode());
		assertEquals("帳號或密碼錯誤", ((NamedItem) refused).getName());
		assertFalse(auth.isLoggedIn());

		// The same presenter is reused after the refusal, so a refused attempt must not block a
		// later one.
		presenter.login(fields("demo", "demo1234"));
		Object session = screen.next();
		assertTrue("session expected, got " + session, session instanceof UserSession);
		UserSession member = (UserSession) session;
		assertEquals("demo", member.getUserFullID());
		assertEquals("XQM", member.getDataSet());
		assertTrue(member.hasAutoTradeAuth());
		assertTrue(auth.isLoggedIn());
		assertSame(member, auth.getUserInfo());
		assertEquals(TradeSystem.XQ.getSID(), auth.getCurrentLogin().mTSID);
		// the web calls from now on carry the member's key and the quote server gets its session
		assertEquals(member.getJDKey(), WebServiceHelper.serviceOption.getDefaultHeaders().get("JD-COOKIE"));
		// The quote server's session string must be 32 characters long.
		assertEquals(32, ServerManager.mSessionSvc.length());
	}
}
