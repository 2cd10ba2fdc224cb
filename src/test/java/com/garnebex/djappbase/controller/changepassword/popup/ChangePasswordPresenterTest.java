package com.garnebex.djappbase.controller.changepassword.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;

import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AssetLoader;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.TcpEndPoint;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;
import com.garnebex.djdatasvc.trade.TradeDataService;

import stub.trade.TradeBook;
import stub.trade.TradeStub;

/**
 * Job 4, change password (the pop-up form a login that must change its password gets, and its
 * presenter) against the trade stand-in: the
 * broker's ChangePwdDefine asks for the last four ID digits; a form failing a check is refused on
 * its field with nothing sent; a good one changes the password on the server, the stored login
 * keeps the new one, and the user is asked to log out.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordPresenterTest {

	interface Condition { boolean met(); }

	static void waitFor(Condition c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!c.met() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", c.met());
	}

	/** What the pop-up view shows. */
	static class Form implements ChangePasswordContract.FormView {
		final List<String> shown = new ArrayList<>();
		@Override public void showMessageDialog(String title, String message) { shown.add("message " + title); }
		@Override public void showPasswordForm(LoginType type, LoginInfo info, int digits) { shown.add("form " + type + " " + digits); }
		@Override public void showError(int errorCode) { shown.add("error " + errorCode); }
		@Override public void onChangeSuccess() { shown.add("sending"); }
		@Override public void showLogoutDialog(boolean isMainAccount) { shown.add("logout " + isMainAccount); }
	}

	TradeStub stub;
	TradeAuthManager auth;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AssetLoader.setContext(app);
		AppContextHolder.initialize(app);
		AppContextHolder.setAppBuildInfo(new AppConfig());
		SpotSocketChannel.resetChannelGroup();
		stub = new TradeStub(TradeBook.load(), TradeStub.readKeyPair(TradeStub.appKeyFile())).start(0, 0);
		TradeServiceHost.initDataService();
		SpotSvcSiteManager sites = new SpotSvcSiteManager();
		SpotSvcSiteManager.SpotSvcSite site = new SpotSvcSiteManager.SpotSvcSite();
		site.mTSID = "T1";
		BrokerEntry entry = new BrokerEntry("g1", "stand-in");
		entry.addEndPoint(new TcpEndPoint(TradeStub.HOST + ":" + stub.tcpPort()));
		site.mListSvcLocation.add(entry);
		sites.mSpotSvcSiteMap.put("T1", site);
		TradeServiceHost.addSpotListener(sites);
		TradeServiceHost.getDataAgent().getSpotDataService("T1");
		waitFor(() -> TradeServiceHost.getConnectionStatus("T1") == SpotConnectionManager.SpotStatus.Connected_Continued_OK, 10000);
		TradeDataService.getService().mBrokerConfig = BrokerConfig.fromJson("{\"Configuration\":{\"Brokers\":{\"Broker\":[{\"TSID\":\"T1\","
				+ "\"ChangePwdDefine\":{\"SupportChangePwd\":\"1\",\"IIDVerifyNumber\":\"4\",\"IsPwdForTradeAccount\":\"0\"}}]}}}");
		auth = new TradeAuthManager();   // as the main frame makes it
	}

	@After
	public void tearDown() {
		TradeDataService.getService().mBrokerConfig = null;
		auth.dispose();
		new TradeAuthManager();   // a fresh manager without this test's session for whoever asks next
		TradeServiceHost.releaseDataService();
		SpotSocketChannel.closeChannelGroup(1000);
		stub.stop();
	}

	static ChangePasswordContract.PasswordForm form(String old, String pw, String confirm, String iid) {
		ChangePasswordContract.PasswordForm f = new ChangePasswordContract.PasswordForm();
		f.oldPassword = old;
		f.newPassword = pw;
		f.confirmPassword = confirm;
		f.iidVerify = iid;
		return f;
	}

	@Test
	public void refusedFormsStayLocalAndAGoodOneChangesThePassword() throws Exception {
		LoginInfo info = new LoginInfo();
		info.mTSID = "T1";
		info.mLoginType = LoginType.PID;
		info.mUserID = "A123456789";
		info.mMima = "1234";

		Form view = new Form();
		ChangePasswordPresenter presenter = new ChangePasswordPresenter(view);
		presenter.setLoginParam(info);
		presenter.start();
		assertEquals("form PID 4", view.shown.get(0));

		presenter.submitPasswordChange(form("1234", "4321", "4322", "6789"));   // confirm differs
		presenter.submitPasswordChange(form("1234", "4321", "4321", ""));       // ID digits missing
		presenter.submitPasswordChange(form("1234", "4321", "4321", "1234"));   // not the ID's last four
		presenter.submitPasswordChange(form("1234", "4321", "4321", "6789"));
		waitFor(() -> view.shown.size() == 6, 10000);
		assertEquals("[form PID 4, error 4, error 5, error 6, sending, logout true]", view.shown.toString());
		assertEquals("4321", info.mMima);
	}

	/**
	 * The form the broker's ChangePwdDefine asks for: IsPwdForTradeAccount "1" changes the trade
	 * account's (AID) password, any other value the person's (PID), none at all the pop-up's own
	 * AID; MDJ always uses PID; an unreadable IIDVerifyNumber asks for no ID digits, so any
	 * entry passes that check.
	 */
	@Test
	public void loginTypeAndCheckDigitsFollowTheBroker() {
		TradeDataService.getService().mBrokerConfig = BrokerConfig.fromJson("{\"Configuration\":{\"Brokers\":{\"Broker\":["
				+ "{\"TSID\":\"B1\",\"ChangePwdDefine\":{\"IIDVerifyNumber\":\"x\",\"IsPwdForTradeAccount\":\"1\"}},"
				+ "{\"TSID\":\"B2\",\"ChangePwdDefine\":{\"IIDVerifyNumber\":\"2\"}},"
				+ "{\"TSID\":\"MDJ\",\"ChangePwdDefine\":{\"IsPwdForTradeAccount\":\"1\"}}]}}}");
		Form view = new Form();
		for (String tsid : new String[] {"B1", "B2", "MDJ"}) {
			LoginInfo info = new LoginInfo();
			info.mTSID = tsid;
			info.mUserID = "A123456789";
			ChangePasswordPresenter presenter = new ChangePasswordPresenter(view);
			presenter.setLoginParam(info);
			presenter.start();
			if (tsid.equals("B1")) presenter.submitPasswordChange(form("1", "", "", "zz"));
		}
		assertEquals("[form AID 0, error 2, form AID 2, form PID 0]", view.shown.toString());
	}
}
