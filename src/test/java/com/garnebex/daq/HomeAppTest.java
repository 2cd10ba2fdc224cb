package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.home.advertisement.AdvertisementModeWidget;
import com.garnebex.djcoreapp.mode.home.marketindex.MarketIndexMode;
import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutPagerMode;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetMode;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidgetSettingView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodelauncher.bookmark.ShortcutEditorView;

/**
 * The home page the app lands on after the login, built as HomePageInfo names its sections: the
 * shortcuts of the launcher data, then the widgets (the Taiwan index with its price from the quote
 * stand-in, the real-time news, the global indices), above them the banner of the web stand-in's
 * banner list, which opens its page; its widget settings (the home menu) switch a widget off and
 * on again.
 */
public class HomeAppTest extends AppDriver {

	@Test
	public void homeShowsItsWidgetsWithData() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		View home = activity.getWindow().getDecorView();
		assertEquals(Arrays.asList("6", "2", "5", "3", "4"), awaitIds(home, "6", "2", "5", "3", "4"));

		HomeShortcutPagerMode shortcuts = find(home, HomeShortcutPagerMode.class);
		assertNotNull("no quote shortcut", findText(shortcuts, "報價"));

		assertNotNull(findText(find(home, MarketIndexMode.class), "加權指數"));
		assertNotNull("the index without its price", indexPrice(home));
		System.out.println("home: " + save("app-home.png"));

		// widget settings (home menu): 國際指數 switched off, the home page without it; then on again
		switchWidget("國際指數");
		assertEquals(Arrays.asList("6", "2", "5", "3"), awaitIds(home, "6", "2", "5", "3"));
		assertNotNull("the index without its price", indexPrice(home));
		System.out.println("home without 4: " + save("home-widget-off.png"));
		switchWidget("國際指數");
		assertEquals(Arrays.asList("6", "2", "5", "3", "4"), awaitIds(home, "6", "2", "5", "3", "4"));
		openBanner(home);
	}

	/**
	 * Each widget's title bar (its name, the more image where it has a page) above its content; the
	 * widgets 即時新聞, 國際指數, 外匯 (switched on) with their headlines and prices, 新股申購 (switched
	 * on) its symbols or its no-data word.
	 */
	@Test
	public void widgetsShowTheirNamesAndContent() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		View home = activity.getWindow().getDecorView();
		switchWidget("外匯");
		switchWidget("新股申購");
		assertEquals(Arrays.asList("6", "2", "5", "3", "4", "12", "11"), awaitIds(home, "6", "2", "5", "3", "4", "12", "11"));
		for (String[] w : new String[][] {{"3", "即時新聞", "鴻海公布上月營收", null}, {"4", "國際指數", "道瓊工業指數", "37562.81"}, {"12", "外匯", "美元/新台幣", "31.482"}, {"11", "新股申購", "", null}}) {
			HomeWidgetMode widget = widget(home, w[0]);
			TextView name = widget.findViewById(R.id.id_home_widget_name);
			assertSeen(name);
			assertEquals(w[1], name.getText().toString());
			View content = (View) widget.findViewById(R.id.id_home_widget_container).getParent();
			assertTrue(w[1] + " under its content", ((View) name.getParent()).getBottom() <= content.getTop());
			// 新股申購 lists the offerings open today, none of the stand-in's: its no-data word
			String text = w[2].isEmpty() ? activity.getString(R.string.string_home_widget_no_data) : w[2];
			assertNotNull(w[1] + " shows nothing", await(() -> shownText(content, text)));
			FieldTextView price = w[3] == null ? null : await(() -> find(content, FieldTextView.class).getField() != null && w[3].equals(find(content, FieldTextView.class).getField().value) ? find(content, FieldTextView.class) : null);
			assertTrue(w[1] + " without its price", w[3] == null || price != null);
		}
		assertSeen(widget(home, "3").findViewById(R.id.id_home_widget_title_bar_btn_r1));
		System.out.println("home widgets: " + write(drawn((View) widget(home, "3").getParent()), save("home-widgets.png")));
		// off again: the widget settings outlive the test (HomeWidgetSettingMode's static Config)
		switchWidget("外匯");
		switchWidget("新股申購");
		assertEquals(Arrays.asList("6", "2", "5", "3", "4"), awaitIds(home, "6", "2", "5", "3", "4"));
	}

	/**
	 * Home menu → edit shortcut: the launcher's editor on the home's shortcuts; 新聞 and 選股 added
	 * (their add badges), OK: the home's shortcut widget shows these two favourites; 自選 added, Cancel:
	 * still the two.
	 */
	@Test
	public void editShortcutSetsTheHomeFavourites() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		View home = activity.getWindow().getDecorView();
		List<String> two = Arrays.asList("新聞", "選股"), shown = Arrays.asList("捷徑", "新聞", "選股");
		for (boolean ok : new boolean[] {true, false}) {
			openFromHomeMenu(R.string.home_page_settings_edit_shortcut);
			ShortcutEditorView editor = waitFor(ShortcutEditorView.class);
			assertNotNull("no shortcut editor", editor);
			ViewGroup pages = editor.findViewById(R.id.id_launcher_shortcut_mode_editor_container);
			List<String> favourites = ok ? Arrays.asList() : two;
			assertNotNull("the favourites not in the editor", await(() -> TradePlaceAppTest.rowTexts(pages.getChildAt(0)).equals(favourites) ? pages : null));
			for (String name : ok ? two : Arrays.asList("自選")) {
				View cell = (View) await(() -> shownText(pages.getChildAt(1), name)).getParent().getParent();
				assertSeen(cell.findViewById(R.id.id_shortcut_page_grid_item_delete));
				cell.findViewById(R.id.id_shortcut_page_grid_item_delete).performClick();
			}
			System.out.println("shortcut editor: " + save(ok ? "home-shortcut-editor.png" : "home-shortcut-editor-cancel.png"));
			editor.findViewById(ok ? R.id.id_shortcut_mode_editor_ok : R.id.id_shortcut_mode_editor_cancel).performClick();
			HomeShortcutPagerMode widget = find(home, HomeShortcutPagerMode.class);
			assertNotNull("the favourites not on the home", await(() -> !seen(editor) && TradePlaceAppTest.rowTexts(widget).equals(shown) ? widget : null));
		}
		System.out.println("home favourites: " + save("home-favourites.png"));
	}

	/** The Taiwan index's last price from the quote stand-in's trades (17825.32 .. 17880.41), once shown. */
	static FieldTextView indexPrice(View home) throws InterruptedException {
		return await(() -> {
			MarketIndexMode index = find(home, MarketIndexMode.class);
			FieldTextView f = index == null ? null : find(index, FieldTextView.class);
			return f != null && f.getField() != null && f.getField().value != null && f.getField().value.matches("178[0-9]{2}\\.[0-9]{2}") ? f : null;
		});
	}

	/** Opens the widget settings, taps the check button of the widget named so, and completes. */
	void switchWidget(String name) throws Exception {
		openFromHomeMenu(R.string.home_page_settings_widget_setting);
		HomeWidgetSettingView settings = waitFor(HomeWidgetSettingView.class);
		assertNotNull("no widget settings", settings);
		TextView row = await(() -> shownText(settings, name));
		assertNotNull("no row of " + name, row);
		View check = ((View) row.getParent()).findViewById(R.id.id_home_widget_check_btn);
		assertSeen(check);
		check.performClick();
		View complete = settings.findViewById(R.id.id_widget_setting_complete);
		assertSeen(complete);
		System.out.println("widget settings: " + save("home-widget-settings.png"));
		complete.performClick();
	}

	/**
	 * The banner (the broker's AdLink: the web stand-in's banner list): its picture, linked to its
	 * page; the link tapped (the web view hands it to its client) opens the page in the app.
	 */
	void openBanner(View home) throws Exception {
		AdvertisementModeWidget widget = find(home, AdvertisementModeWidget.class);
		WebView banner = widget.findViewById(R.id.id_mode_advertisement_webview);
		// Robolectric's web view has no engine and is laid out at 0 px: the room it is measured to
		// and the page it is given are what it shows
		assertTrue(banner.getMeasuredHeight() > 0);
		String ad = await(() -> shadowOf(banner).getLastLoadData() != null ? shadowOf(banner).getLastLoadData().data : null);
		String link = "http://127.0.0.1:18080/page?id=event";
		assertTrue(ad, ad.contains("<a href='" + link + "'><img src='http://127.0.0.1:18080/bannerimage?id=event' />"));
		// the engine tells the page is drawn: the loading bar goes
		shadowOf(banner).getWebViewClient().onPageFinished(banner, null);
		assertFalse(seen(widget.findViewById(R.id.id_mode_advertisement_progress)));
		System.out.println("banner: " + save("home-banner.png"));
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
		InAppWebView web = waitFor(InAppWebView.class);
		assertNotNull("the banner opens no page", web);
		assertEquals(link, shadowOf((WebView) web.findViewById(R.id.id_widget_inapp_webview_browser)).getLastLoadedUrl());
		try (java.io.InputStream in = new java.net.URL(link).openStream()) {
			String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h1>新戶開戶優惠</h1>"));
		}
		System.out.println("banner page: " + save("home-banner-page.png"));
	}

	/** The home section of the widget id. */
	static HomeWidgetMode widget(View v, String id) {
		if (v instanceof HomeWidgetMode) return id.equals(((HomeWidgetMode) v).getWidgetID()) ? (HomeWidgetMode) v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			HomeWidgetMode w = widget(((ViewGroup) v).getChildAt(i), id);
			if (w != null) return w;
		}
		return null;
	}

	/** The widget ids shown once they are the expected ones (or after the wait, as they are). */
	static List<String> awaitIds(View home, String... expected) throws InterruptedException {
		List<String> ids = await(() -> widgetIds(home).equals(Arrays.asList(expected)) ? widgetIds(home) : null);
		return ids != null ? ids : widgetIds(home);
	}

	/** The widget ids of the home sections shown, top to bottom. */
	static List<String> widgetIds(View v) {
		List<String> ids = new ArrayList<>();
		collectWidgetIds(v, ids);
		return ids;
	}

	static void collectWidgetIds(View v, List<String> ids) {
		if (v instanceof HomeWidgetMode) {
			if (v.isShown()) ids.add(((HomeWidgetMode) v).getWidgetID());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWidgetIds(((ViewGroup) v).getChildAt(i), ids);
		}
	}
}
