package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.setting.connectstatus.ConnectStatusView;
import com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage;

/**
 * The quote server switched in the connection status (home → menu → system info → 連線狀態):
 * the web stand-in names two quote locations that lead to the quote stand-in; the user taps the
 * current one's name, picks the other, and the app connects to the quote stand-in again. (Its own
 * class: the connection status page stays a listener of the app's key events.)
 */
public class QuoteServerSwitchAppTest extends AppDriver {

	@Test
	public void theQuoteServerSwitchedReconnectsToTheQuoteStandIn() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Home").performClick();
		View button = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		assertNotNull("no settings button", button);
		button.performClick();
		Dialog menu = await(ShadowDialog::getLatestDialog);
		findText(menu.getWindow().getDecorView(), activity.getString(R.string.home_page_settings_system_info)).performClick();
		SettingPage info = waitFor(SettingPage.class);
		assertNotNull("no system information page", info);
		((View) await(() -> findText(info, "連線狀態")).getParent()).performClick();
		ConnectStatusView connection = waitFor(ConnectStatusView.class);
		assertNotNull("no connection status page", connection);
		String quoteAddress = "127.0.0.1:" + stubs.quote.tcpPort();
		TextView current = await(() -> findText(connection, "Loopback quote server"));
		assertNotNull("no quote server row", current);
		assertNotNull("not connected to the quote stand-in", await(() -> findText(connection, quoteAddress)));
		String other = current.getText().toString().endsWith(" 2") ? "Loopback quote server" : "Loopback quote server 2";

		// the current server's name opens the other servers; the user picks the other one
		((View) current.getParent()).performClick();
		Dialog sheet = await(() -> ShadowDialog.getLatestDialog() != menu ? ShadowDialog.getLatestDialog() : null);
		assertNotNull("no quote servers offered", sheet);
		TextView choice = await(() -> {
			TextView t = findText(sheet.getWindow().getDecorView(), "Loopback quote server");
			return t != null && t.getText().toString().equals(other) ? t : null;
		});
		assertNotNull("the other quote server is not offered", choice);
		System.out.println("quote servers: " + save("settings-quote-servers.png"));
		choice.performClick();
		// the page names the chosen server, and the app is connected to the quote stand-in again
		assertNotNull("the chosen server is not shown", await(() -> {
			TextView t = findText(connection, "Loopback quote server");
			return t != null && seen(t) && t.getText().toString().equals(other) ? t : null;
		}));
		assertNotNull("not connected to the quote stand-in again", await(() -> stubs.quote.connections() > 0 ? findText(connection, quoteAddress) : null));
		assertTrue(stubs.quote.connections() > 0);
		System.out.println("quote server switched: " + save("settings-quote-server-switched.png"));
	}
}
