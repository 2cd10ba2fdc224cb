package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import com.garnebex.dalnoro.DJAlertMode2;
import com.garnebex.dalnoro.DJNewsMode2;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutPagerMode;

/**
 * The main frame's command routing as a user meets it after the login: a home shortcut whose
 * target is a syspage, the alert page X01 (the settings menu's syspage://X01), and in-app web
 * pages.
 */
public class MainFrameAppTest extends AppDriver {

	/** A text shown (with a size) in the activity's window, once there. */
	TextView shownText(String part) throws InterruptedException {
		return await(() -> {
			TextView t = findText(activity.getWindow().getDecorView(), part);
			return t != null && t.isShown() && t.getWidth() > 0 && t.getHeight() > 0 ? t : null;
		});
	}

	/** Presses the home page's shortcut of the given text. */
	void pressShortcut(String text) throws InterruptedException {
		HomeShortcutPagerMode shortcuts = waitFor(HomeShortcutPagerMode.class);
		assertNotNull("no shortcuts", shortcuts);
		TextView item = await(() -> findText(shortcuts, text));
		assertNotNull("no shortcut " + text, item);
		((View) item.getParent()).performClick();
	}

	@Test
	public void syspageCommandsOpenTheirPagesTheAlertPageAmongThem() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		// a home shortcut whose target is syspage://N01
		pressShortcut("新聞");
		DJNewsMode2 news = waitFor(DJNewsMode2.class);
		assertNotNull("no news page", news);
		assertNotNull(findText(news, activity.getString(R.string.string_instant_news_title)));
		System.out.println("syspage: " + save("mainframe-syspage.png"));

		// the settings menu's item 警示 (XQM_CFG_TW.xml: syspage://X01)
		CommandBus.dispatchCommand(UrlParser.parseUrl("syspage://X01"));
		assertNotNull("no alert page", waitFor(DJAlertMode2.class));
		// its title, and the message types of the push definitions (PUSHMSG_DEF) in its sidebar
		assertNotNull(shownText(activity.getString(R.string.ids_all_alert)));
		assertNotNull(findText(activity.getWindow().getDecorView(), "個股警示"));
		assertNotNull(findText(activity.getWindow().getDecorView(), "系統公告"));
		System.out.println("alert page: " + save("mainframe-alert.png"));
	}

	@Test
	public void theIpoShortcutsDeepLinkOpensItsPage() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		assertNotNull(waitFor(HomeShortcutPagerMode.class));
		// djcmd://open?ShortCut=IPO: the shortcut's command with its own page=..., joined by the link's query
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("djcmd://open?ShortCut=IPO")));
		assertNotNull("the link does not open the IPO page", shownText("鑽石投資 (6901)"));
		System.out.println("IPO deep link: " + save("mainframe-deeplink-ipo.png"));
	}

	@Test
	public void aWebPageOpensInTheAppOnlyInsideTheWhiteList() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		// outside the white list the web stand-in gives (/GetWebViewWhiteList): the system's browser gets it
		String outside = "http://www.example.com/";
		UrlCommand refused = new UrlCommand(CommandId.OPEN_BROWSER);
		refused.mUrl = outside;
		CommandBus.dispatchCommand(refused);
		Intent browser = await(() -> shadowOf(activity).getNextStartedActivity());
		assertNotNull("the page outside the white list goes nowhere", browser);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());
		assertNull("opened in the app", find(activity.getWindow().getDecorView(), InAppWebView.class));

		String page = "http://127.0.0.1:18080/XQLite";
		UrlCommand open = new UrlCommand(CommandId.OPEN_BROWSER);
		open.mUrl = page;
		CommandBus.dispatchCommand(open);
		InAppWebView web = waitFor(InAppWebView.class);
		assertNotNull("no in-app web page", web);
		// Robolectric's web view has no engine and is laid out at 0 px: its loaded URL is what it shows
		WebView view = web.findViewById(R.id.id_widget_inapp_webview_browser);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		System.out.println("web page: " + save("mainframe-web.png"));
	}

	@Test
	public void theStartUpAndTheMemberLoginReadOnTheDarkGround() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		// the member login: its ground, the account's and the password's hints, the password hidden, the boxes' words, the brokers by name
		assertEquals(Color.parseColor("#1C1C1E"), drawn(login).getPixel(1, login.getHeight() - 2));
		TextView account = login.findViewById(R.id.id_login_xqt_accountEditText), password = login.findViewById(R.id.id_login_xqt_passwordEditText);
		assertEquals(activity.getString(R.string.string_LOG_XQAccountHint), account.getHint().toString());
		assertEquals(activity.getString(R.string.string_trade_account_passwordHint), password.getHint().toString());
		assertTrue("password shown", password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertSeen(shownText(login, activity.getString(R.string.string_LOG_XTRememberAccount)));
		TextView broker = (TextView) ((ViewGroup) ((ViewGroup) login.findViewById(R.id.id_login_xqt_loginBrokerRecyclerView)).getChildAt(0)).getChildAt(0);
		assertTrue("no broker's name", seen(broker) && broker.length() > 0 && NewsAppTest.drawsLight(broker));
		System.out.println("member login: " + save("app-login-member.png"));
		// logged in, the start-up goes on with its progress text, light on the dark ground
		logIn(login, "A123456789", "1234");
		TextView progress = await(() -> { TextView t = activity.findViewById(R.id.id_startup_progress_text); return seen(t) && t.length() > 0 ? t : null; });
		System.out.println("start-up: " + save("app-startup.png"));
		assertTrue("progress text not light", progress != null && NewsAppTest.drawsLight(progress));
	}
}
