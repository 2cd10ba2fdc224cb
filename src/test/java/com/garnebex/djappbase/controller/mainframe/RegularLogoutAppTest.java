package com.garnebex.djappbase.controller.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Intent;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemItem;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.session.SessionDataService;

/**
 * Job 5, timed auto-logout: the login reply's XQMSvc.AutoLogoutTime (on the server's clock) is
 * armed by the regular-logout service as the main frame binds and starts it after login; the
 * minute check lets the session run before that time and sends LOGOUT (ForceLogout_AutoLogout)
 * once it has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class RegularLogoutAppTest {

	final LinkedBlockingQueue<UrlCommand> commands = new LinkedBlockingQueue<>();
	ServiceController<RegularLogoutService> service;

	@After
	public void tearDown() {
		if (service != null) {
			service.get().stopRegularLogout();
			service.destroy();
		}
		CommandBus.setCommandHost(null);
		ServerManager.mDateAutologout = -1;
		SessionDataService.getInstance4().setServerTime(new Date());
	}

	@Test
	public void logsOutOnceTheServersLogoutTimeHasPassed() throws Exception {
		CommandBus.setCommandHost(commands::add);
		// The server clock runs an hour ahead of this device; the session ends 2 s after login.
		Date server = new Date(System.currentTimeMillis() + 3600_000L);
		SessionDataService.getInstance4().setServerTime(server);
		ElemItem item = new ElemItem();
		item.Key = "XQMSvc.AutoLogoutTime";
		item.Value = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(server.getTime() + 2000));
		ServerManager.applyLoginItems(Arrays.asList(item));

		service = Robolectric.buildService(RegularLogoutService.class).create();
		RegularLogoutService.LocalBinder binder = (RegularLogoutService.LocalBinder) service.get().onBind(new Intent());
		binder.getService().startRegularLogout();

		// The first minute's check, before the logout time: the session goes on.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertNull(commands.poll(300, TimeUnit.MILLISECONDS));

		Thread.sleep(2100);   // the logout time passes (whole seconds on the wire: at most 2 s)
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		UrlCommand logout = commands.poll(5, TimeUnit.SECONDS);
		assertEquals(CommandId.LOGOUT, logout.mCmdID);
		assertEquals(AccountListener.LogoutReason.ForceLogout_AutoLogout, logout.mUserObj);
		assertEquals(-1, ServerManager.mDateAutologout);
	}
}
