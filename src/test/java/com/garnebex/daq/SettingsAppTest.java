package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.controller.mainframe.RegularLogoutTimer;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.variant.TiscLoginView;
import com.garnebex.djcoreapp.controller.setting.connectstatus.ConnectStatusView;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage;
import com.garnebex.djdatasvc.net.ServerManager;

/**
 * Settings as a user reaches them: the home page's settings button and its menu, the settings
 * page with its rows, the system information page and from it the connection status.
 */
public class SettingsAppTest extends AppDriver {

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

	@Test
	public void theSettingsListTheirRowsTheLogoutTimeIsChosenAndTheConnectionStatusShowsTheServers() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Home").performClick();

		openFromHomeMenu(R.string.home_page_settings_setting);
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", settings);
		System.out.println("settings: " + save("app-settings.png"));
		// the rows of the system, quote and trade groups, and the reset button
		for (String row : new String[] {"自動登出時間", "色彩設定", "報價欄位設定", "成交回報提示", "交易設定", "回復預設值"}) {
			assertNotNull("no row " + row, findText(settings, row));
		}
		chooseLogoutTime(settings);

		openFromHomeMenu(R.string.home_page_settings_system_info);
		SettingPage info = waitFor(SettingPage.class);
		assertNotNull("no system information page", info);
		TextView status = await(() -> findText(info, "連線狀態"));
		assertNotNull("no connection status row", status);
		((View) status.getParent()).performClick();
		ConnectStatusView connection = waitFor(ConnectStatusView.class);
		assertNotNull("no connection status page", connection);
		System.out.println("connection: " + save("app-connection.png"));
		// the trade stand-in the app is logged in to, and the quote stand-in
		assertNotNull("no trade server", await(() -> findText(connection, "127.0.0.1:18081")));

		// the server's logout time passed: the timed logout's message, its confirm button leads to the login screen
		ServerManager.mDateAutologout = 1;
		RegularLogoutTimer timer = new RegularLogoutTimer();
		timer.start();
		timer.run();
		Dialog logout = await(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ids_logout_autologout)) != null ? ShadowDialog.getLatestDialog() : null);
		assertEquals(activity.getString(R.string.string_UIT_Confirm), TradePlaceAppTest.seenText(logout, R.id.id_basic_dialog_confirmTextView));
		logout.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();
		timer.stop();
		assertNotNull("no login screen", waitFor(TiscLoginView.class));
	}

	/** The logout time row: its choices (setting_config.json's LogoutTime) in a sheet, the one chosen shown in the row and kept. */
	void chooseLogoutTime(SystemSettingPage settings) throws Exception {
		Dialog menu = ShadowDialog.getLatestDialog();
		TextView row = await(() -> findText(settings, "自動登出時間"));
		assertNotNull("no logout time row", row);
		((View) row.getParent()).performClick();
		// the choices of setting_config.json's LogoutTime in a sheet
		Dialog sheet = await(() -> ShadowDialog.getLatestDialog() != menu ? ShadowDialog.getLatestDialog() : null);
		assertNotNull("no logout time choices", sheet);
		TextView choice = await(() -> findText(sheet.getWindow().getDecorView(), "60分鐘"));
		assertNotNull("no choice of 60 minutes", choice);
		System.out.println("logout time choices: " + save("settings-logout-time.png"));
		choice.performClick();
		// the row shows the chosen time, and the app keeps it
		TextView value = await(() -> {
			TextView t = findText(settings, "60分鐘");
			return t != null && t.isShown() && t.getWidth() > 0 ? t : null;
		});
		assertNotNull("the row does not show the chosen time", value);
		assertEquals(60, ((com.garnebex.djcore.data.AppPreferences) com.garnebex.djcore.data.AppObjectStore.get(com.garnebex.djcore.data.DataTableType.AppPreference)).getAutoLogoutPeriod());
		System.out.println("logout time: " + save("settings-logout-time-chosen.png"));
	}
}
