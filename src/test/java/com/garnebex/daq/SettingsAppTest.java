package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djappbase.controller.mainframe.RegularLogoutTimer;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.variant.TiscLoginView;
import com.garnebex.djcoreapp.controller.setting.connectstatus.ConnectStatusView;
import com.garnebex.djcoreapp.controller.setting.mvp.SettingView;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage;
import com.garnebex.djcoreapp.controller.setting.trade.SettingFragmentView;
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
		pushSettings(settings);
		orderHint(settings);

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
		assertSeen(((View) findText(connection, "127.0.0.1:18081").getParent()).findViewById(R.id.id_setting_value_button_item_nameTextView));
		activity.onBackPressed();
		// the broker's UserGuideLink and AnnounceLink: the web stand-in's pages, in the app
		helpPage(info, "使用者教學", "http://127.0.0.1:18080/page?id=guide", "settings-user-guide.png");
		helpPage(info, "免責聲明", "http://127.0.0.1:18080/page?id=disclaimer", "settings-disclaimer.png");

		// the server's logout time passed: the timed logout's message, its confirm button leads to the login screen
		ServerManager.mDateAutologout = 1;
		RegularLogoutTimer timer = new RegularLogoutTimer();
		timer.start();
		timer.run();
		Dialog logout = await(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ids_logout_autologout)) != null ? ShadowDialog.getLatestDialog() : null);
		assertEquals(activity.getString(R.string.string_UIT_Confirm), TradePlaceAppTest.seenText(logout, R.id.id_basic_dialog_confirmTextView));
		logout.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();
		timer.stop();
		TiscLoginView login = waitFor(TiscLoginView.class);
		assertNotNull("no login screen", login);
		// its password area: the broker's PasswordCenter (AddSubUserLoginDefine Urls), the web stand-in's page, in the app
		login.findViewById(R.id.id_login_xt_pid_modifyPasswordTextView).performClick();
		String url = "http://127.0.0.1:18080/page?id=password";
		assertNotNull("no in-app password page", await(() -> {
			InAppWebView w = find(activity.getWindow().getDecorView(), InAppWebView.class);
			return w != null && url.equals(shadowOf((WebView) w.findViewById(R.id.id_widget_inapp_webview_browser)).getLastLoadedUrl()) ? w : null;
		}));
		System.out.println("password area: " + save("login-password-area.png"));
	}

	/** 委託變動提示 (a value row, its arrow seen): the logged-in broker's row (PUSHMSG_DEF's Brokers), switched off and saved (Complete). */
	void orderHint(SystemSettingPage settings) throws Exception {
		TextView row = await(() -> shownText(settings, "委託變動提示"));
		assertNotNull("no row 委託變動提示", row);
		assertSeen(((View) row.getParent()).findViewById(R.id.id_setting_value_button_item_arrowImageView));
		((View) row.getParent()).performClick();
		SettingFragmentView hint = waitFor(SettingFragmentView.class);
		TextView tisc = await(() -> shownText(hint, "TISC"));
		assertNotNull("no row of the logged-in broker", tisc);
		SwitchCompat on = ((View) tisc.getParent().getParent()).findViewById(R.id.id_widget_more_setting_switch_item_switch);
		assertTrue(on.isChecked());
		on.performClick();
		System.out.println("order hint: " + save("settings-order-hint.png"));
		hint.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		assertFalse(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowOrderHintFor("TISC"));
		await(() -> seen(hint) ? null : hint);
	}

	/** Taps the system information row: an in-app web page titled as the row loads the address, which the web stand-in serves as a page titled as the row; its close button returns. */
	void helpPage(SettingPage info, String row, String url, String png) throws Exception {
		TextView name = await(() -> shownText(info, row));
		assertNotNull("no row " + row, name);
		((View) name.getParent()).performClick();
		// Robolectric's web view has no engine: its loaded URL is what it shows
		InAppWebView web = await(() -> {
			InAppWebView w = find(activity.getWindow().getDecorView(), InAppWebView.class);
			return w != null && url.equals(shadowOf((WebView) w.findViewById(R.id.id_widget_inapp_webview_browser)).getLastLoadedUrl()) ? w : null;
		});
		assertNotNull("no in-app page of " + url, web);
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h1>" + row + "</h1>"));
		}
		System.out.println(row + ": " + save(png));
		// the title bar: the row's title, and its close button back to the page
		TextView title = web.findViewById(R.id.id_widget_inapp_webview_title_text);
		assertSeen(title);
		assertEquals(row, title.getText().toString());
		View close = web.findViewById(R.id.id_widget_inapp_webview_close);
		assertSeen(close);
		close.performClick();
		assertNotNull("not back from " + row, await(() -> find(activity.getWindow().getDecorView(), InAppWebView.class) == null ? shownText(info, row) : null));
	}

	/**
	 * 資訊推播: the push types of PUSHMSG_DEF as rows; 系統公告 switched off is kept (the page opened
	 * again shows it off); 個股警示's arrow opens the alert monitor.
	 */
	void pushSettings(SystemSettingPage settings) throws Exception {
		SettingView push = openPushSettings(settings, null);
		for (String type : new String[] {"策略雷達", "個股警示", "成交回報", "委託回報", "系統公告", "自動交易連線"}) {
			assertNotNull("no push type " + type, shownText(push, type));
		}
		SwitchCompat news = pushSwitch(push, "系統公告");
		assertTrue(news.isChecked());
		news.performClick();
		news.requestRectangleOnScreen(new Rect(0, 0, news.getWidth(), news.getHeight()), true);
		assertFalse(((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).isShowPushNotificationFor("6"));
		System.out.println("push settings: " + save("settings-push.png"));
		activity.onBackPressed();
		SettingView again = openPushSettings(settings, push);
		SwitchCompat kept = pushSwitch(again, "系統公告");
		assertFalse("系統公告 is on again", kept.isChecked());
		kept.requestRectangleOnScreen(new Rect(0, 0, kept.getWidth(), kept.getHeight()), true);
		assertTrue(pushSwitch(again, "個股警示").isChecked());
		System.out.println("push settings again: " + save("settings-push-kept.png"));
		View arrow = ((View) shownText(again, "個股警示").getParent().getParent()).findViewById(R.id.id_setting_switch_item_arrowImageView);
		assertSeen(arrow);
		arrow.performClick();
		assertNotNull("no alert monitor", await(() -> {
			View add = activity.findViewById(R.id.id_alert_monitor_add);
			return add != null && seen(add) ? add : null;
		}));
		System.out.println("alert monitor: " + save("settings-push-alert.png"));
		activity.onBackPressed();
	}

	/** Taps the settings' 資訊推播 row: its page, another than the one before. */
	SettingView openPushSettings(SystemSettingPage settings, SettingView before) throws Exception {
		TextView row = await(() -> shownText(settings, "資訊推播"));
		assertNotNull("no row 資訊推播", row);
		((View) row.getParent()).performClick();
		SettingView push = await(() -> {
			SettingView p = find(activity.getWindow().getDecorView(), SettingView.class);
			return p != before && p != null && shownText(p, "系統公告") != null ? p : null;
		});
		assertNotNull("no push settings", push);
		return push;
	}

	/** The switch of the push settings' row of the name. */
	static SwitchCompat pushSwitch(SettingView push, String name) {
		return ((View) shownText(push, name).getParent().getParent()).findViewById(R.id.id_widget_more_setting_switch_item_switch);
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
