package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonObject;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djmodealert.AlertConditionSettingViewContainer;
import com.garnebex.djmodealert.AlertSensorView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djcoreapp.controller.alert.AlertSearchMode;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;

import stub.quote.Market;
import stub.web.WebData;

/**
 * Job 21 in the logged-in app against the stand-ins: the alert monitor as the settings open it
 * (OPEN_ALERT_SETTING), a price alert added through the condition setting (its symbol picked in
 * the symbol search), saved on the web service and listed, then deleted.
 */
public class AlertAppTest extends AppDriver {

	/** The web session's account (the no-auth login of the trade login): where the stand-in keeps the alerts. */
	static final String ACCOUNT = "guest";

	@BeforeClass
	public static void marketSteppedByTheTest() {
		System.setProperty("stub.quote.play", "0");
	}

	View shownById(int id) throws InterruptedException {
		return await(() -> {
			View v = activity.findViewById(id);
			return v != null && v.isShown() ? v : null;
		});
	}

	List<WebData.Subscription> alertsOnServer() {
		return stubs.web.data().subscriptions.getOrDefault(ACCOUNT, new ArrayList<>());
	}

	/**
	 * As the settings' alert item opens the alert monitor: a price alert of 2330.TW at or above
	 * 600 added through the condition setting (its symbol picked in the symbol search) and saved.
	 * Returns the monitor's list.
	 */
	ListView setPriceAlert() throws Exception {
		// the settings' alert item: the monitor over the tabs
		List<Object> args = new ArrayList<>(Arrays.asList(null, false, true, PageTransition.in_right_out_right));
		UrlCommand open = new UrlCommand(CommandId.OPEN_ALERT_SETTING);
		open.mUserObj = args;
		CommandBus.dispatchCommand(open);
		View add = shownById(R.id.id_alert_monitor_add);
		assertNotNull("no alert monitor", add);
		ListView rows = activity.findViewById(R.id.id_alert_monitor_view_list);
		assertEquals(0, rows.getCount());

		// add: the condition setting opens on the first condition the server offers
		add.performClick();
		AlertConditionSettingViewContainer setting = await(() -> find(activity.getWindow().getDecorView(), AlertConditionSettingViewContainer.class));
		assertNotNull("no condition setting", setting);
		// the form laid out: title, cancel and save over the symbol pane and the first condition
		assertNotNull("no title", await(() -> shownText(setting, "Alert condition setting title")));
		assertNotNull("no save", shownText(setting, "儲存"));
		assertNotNull("no condition", shownText(setting, "成交價大於等於"));
		// the symbol pane opens the search; 2330 found there and tapped is handed back to the form
		assertNotNull("no symbol hint", shownText(setting, "商品搜尋"));
		setting.findViewById(R.id.alert_condition_setting_symbol_pane).performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		assertNotNull("no symbol search", search);
		((ClearableEditText) activity.findViewById(R.id.id_search_edittext)).getEditText().setText("2330");
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		TextView found = await(() -> shownText(results, "台積電"));
		assertNotNull("2330 is not found", found);
		System.out.println("alert symbol search: " + save("alert-symbol-search.png"));
		// a row tapped before the quote server's symbol info is in hands back the code alone
		assertNotNull(await(() -> SymbolDataManager.getInstance().getSymbol(Exchange.TW, "2330", false).hasMarketType() ? "in" : null));
		int position = results.getPositionForView(found);
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		assertNotNull("the symbol is not handed back", await(() -> shownText(setting, "台積電")));
		assertEquals("2330.TW", setting.findViewById(R.id.alert_condition_setting_symbol_tv).getTag());
		EditText price = await(() -> find(setting, EditText.class));
		assertNotNull("no price field", price);
		price.setText("600");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("alert setting: " + save("alert-setting.png"));
		View saveSetting = setting.findViewById(R.id.alert_condition_setting_title_save);
		assertTrue(saveSetting.isEnabled());
		saveSetting.performClick();
		return rows;
	}

	/** After the login, the price alert set and fired by the quote stand-in's trades: its hits. */
	List<Market.Alert> firedAlert() throws Exception {
		assertNotNull(startLoggedIn());
		ListView rows = setPriceAlert();
		assertNotNull("not saved", await(() -> alertsOnServer().isEmpty() ? null : alertsOnServer()));
		String sensor = alertsOnServer().get(0).subId;
		// the trades played once the monitor lists the alert (the app refs its sensor then; a hit before the ref reaches no one)
		assertNotNull("not listed", await(() -> shownText(rows, "成交價大於等於600")));
		List<Market.Alert> fired = await(() -> {
			stubs.quote.playNext();
			return stubs.quote.market().hits(sensor);
		});
		assertNotNull("the stand-in's trades do not fire it", fired);
		return fired;
	}

	@Test
	public void aPriceAlertIsSetListedAndDeleted() throws Exception {
		assertNotNull(startLoggedIn());
		ListView rows = setPriceAlert();

		// saved on the server, the setting closes and the monitor lists it
		assertNotNull("setting not closed", await(() -> find(activity.getWindow().getDecorView(), AlertConditionSettingViewContainer.class) == null ? "closed" : null));
		// the row and its header name the symbol (its name, not its quote key)
		assertNotNull("not listed by its name", await(() -> shownText(rows, "2330 台積電") == null ? null : shownText(rows.findViewById(R.id.id_alert_monitor_list_item_symbol_name), "台積電")));
		assertEquals(1, alertsOnServer().size());
		JsonObject saved = alertsOnServer().get(0).cond;
		assertEquals("1001", saved.get("CondID").getAsString());
		assertEquals("2330.TW", saved.get("SymID").getAsString());
		assertEquals("600", saved.get("Param_Val").getAsString());
		// the page's controls seen with their words or images; the row shows the alert's value
		assertNotNull("the row does not show its value", await(() -> shownText(rows, "成交價大於等於600")));
		for (int id : new int[] {R.id.id_alert_monitor_add, R.id.id_alert_monitor_show_delete_state, R.id.id_alert_monitor_close, R.id.id_alert_monitor_delete, R.id.id_alert_monitor_title}) {
			assertSeen(activity.findViewById(id));
		}
		System.out.println("alert monitor: " + save("alert-monitor.png"));

		// delete: the delete mode, the row's delete button, save
		activity.findViewById(R.id.id_alert_monitor_show_delete_state).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View delete = await(() -> {
			View v = rows.findViewById(R.id.id_alert_monitor_list_item_delete_state_btn_delete);
			return v != null && seen(v) ? v : null;
		});
		assertNotNull("no delete button on the row", delete);
		assertSeen(activity.findViewById(R.id.id_alert_monitor_title_cancel));
		System.out.println("alert monitor delete: " + save("alert-monitor-delete.png"));
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.id_alert_monitor_title_save).performClick();
		assertNotNull("not deleted on the server", await(() -> alertsOnServer().isEmpty() ? "gone" : null));
		assertNotNull("the monitor still lists it", await(() -> findText(rows, "台積電") == null ? "gone" : null));
	}

	/**
	 * Job 36: the saved alert reaches the quote stand-in as a sensor the app refs; the stand-in's
	 * trades (going on after its day's) fire it; the real-time message panel shows the new message
	 * (the symbol, its price, the condition), and the alert page X01 (the settings menu's
	 * syspage://X01) lists it: the symbol's name and code and the time it fired.
	 */
	@Test
	public void aPriceAlertFiresAndX01ListsItsMessage() throws Exception {
		List<Market.Alert> fired = firedAlert();
		// the real-time message panel over the monitor while the message is new (it goes after the
		// dismiss delay of the settings): the symbol's price line and the condition
		TextView line1 = await(() -> {
			TextView t = activity.findViewById(R.id.id_msn_messageTextView1);
			return t != null && seen(t) && t.getText().length() > 0 ? t : null;
		});
		assertNotNull("the message panel shows no message", line1);
		TextView line2 = activity.findViewById(R.id.id_msn_messageTextView2);
		System.out.println("panel: [" + line1.getText() + "] [" + line2.getText() + "] " + save("alert-panel.png"));
		// the symbol, the price label and the price it fired at, as the quote stand-in's decimals give it
		assertEquals("台積電 現價" + java.math.BigDecimal.valueOf(fired.get(0).trade.price, 2), line1.getText().toString());
		assertTrue("the condition is not seen in the panel", seen(line2));
		assertEquals("成交價大於等於 600", line2.getText().toString());
		CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
		CommandBus.dispatchCommand(UrlParser.parseUrl("syspage://X01"));
		AlertSensorView x01 = waitFor(AlertSensorView.class);
		assertNotNull("no alert page", x01);
		TextView name = await(() -> {
			TextView t = findText(x01, "台積電");
			return t != null && seen(t) ? t : null;
		});
		assertNotNull("the alert's message is not listed", name);
		View row = (View) name.getParent().getParent().getParent();
		// the symbol's code (2330.TW shown as 2330, not the quote key) and the condition; the announcements by their titles
		assertEquals("2330", ((TextView) row.findViewById(R.id.id_warning_list_item_symbol_id)).getText().toString());
		assertSeen(shownText(row, "成交價大於等於"));
		String time = String.format("%06d", fired.get(0).trade.time);
		assertNotNull("no time on the row", findText(row, time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4)));
		assertNotNull("no announcement's title", await(() -> shownText(x01, "系統維護公告")));
		File list = save("alert-list.png");
		// the page itself (the message panel still lies over its toolbar)
		System.out.println("alert list: " + list + " " + write(drawn(x01), new File(list.getParentFile(), "alert-page.png")));
		// the toolbar's four buttons drawn with their images; the options pop-up's three rows with their words
		for (int id : new int[] {R.id.id_alert_back_btn, R.id.id_alert_menu_btn, R.id.id_alert_btn_search, R.id.id_alert_btn_option}) {
			assertTrue("a toolbar button is not drawn", seen(x01.findViewById(id)) && NewsAppTest.drawsLight(x01.findViewById(id)));
		}
		x01.findViewById(R.id.id_alert_btn_option).performClick();
		View options = NewsAppTest.popup(R.id.id_alert_subscribe_setting);
		assertNotNull("no options pop-up", options);
		for (int id : new int[] {R.id.id_alert_push_notify_setting, R.id.id_alert_sensor_subscribe_setting, R.id.id_alert_subscribe_setting}) {
			assertTrue("an option has no word", seen(options.findViewById(id)) && ((TextView) options.findViewById(id)).getText().length() > 0);
		}
		System.out.println("alert options: " + saveWindow(options.getRootView(), "alert-options.png"));
		// 警示管理: the alerts' header names the symbol across the row, beside its count
		options.findViewById(R.id.id_alert_subscribe_setting).performClick();
		TextView header = await(() -> {
			TextView t = activity.findViewById(R.id.id_alert_monitor_list_view_header_name);
			return t != null && seen(t) ? t : null;
		});
		assertNotNull("no header of the alerts", header);
		System.out.println("alert management: " + save("alert-management.png"));
		assertTrue("the header's name is squeezed into a column", header.getLineCount() <= 3 && header.getWidth() > ((View) header.getParent()).getWidth() / 2);
	}

	/**
	 * Job 36: a buy of 2330 that the trade stand-in fills: the real-time message panel shows the
	 * fill (the match notices of the trade service): its state, order type and symbol, price and lots.
	 */
	@Test
	public void aFillShowsInTheMessagePanel() throws Exception {
		// the panel plays the match tone: Robolectric's media player plays a sound it is told the length of
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		DaqStockTradePlaceMode place = TradePlaceAppTest.openStockBox(this);
		TradePlaceAppTest.send(TradePlaceAppTest.order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		TextView symbol = await(() -> {
			TextView t = activity.findViewById(R.id.id_msn_symbolTextView1);
			return t != null && seen(t) && t.getText().length() > 0 ? t : null;
		});
		assertNotNull("the message panel shows no fill", symbol);
		View fill = (View) symbol.getParent().getParent();
		System.out.println("fill panel: " + save("alert-fill-panel.png"));
		assertEquals("Cash 台積電", symbol.getText().toString());
		assertSeen(shownText(fill, "Filled"));
		assertEquals("1", ((TextView) fill.findViewById(R.id.id_msn_quantityTextView)).getText().toString());
		TextView price = fill.findViewById(R.id.id_msn_priceTextView);
		assertSeen(price);
		assertTrue("no fill price: " + price.getText(), price.getText().toString().matches("60\\d(\\.\\d+)?"));
	}

	/**
	 * Job 36: on X01 the search button opens the search page on its alert tab; the symbol's name
	 * typed and searched, the results page lists the messages that hold it (the quote stand-in
	 * answers the message history for the keyword): the symbol and the price it fired at.
	 */
	@Test
	public void x01SearchesTheAlertMessages() throws Exception {
		List<Market.Alert> fired = firedAlert();
		CommandBus.dispatchCommand(UrlParser.parseUrl("syspage://X01"));
		AlertSensorView x01 = waitFor(AlertSensorView.class);
		assertNotNull("no alert page", x01);
		AlertSearchMode results = searchX01(x01, "台積電", null);
		assertNotNull("no search results page", results);
		TextView name = await(() -> AppDriver.shownText(results, "台積電"));
		System.out.println("alert search: " + save("alert-search.png"));
		assertNotNull("the message is not found", name);
		assertTrue("the result is dark on the page's dark ground", android.graphics.Color.luminance(name.getCurrentTextColor()) > 0.5f);
		assertNotNull("no price on the row", AppDriver.shownText(results, java.math.BigDecimal.valueOf(fired.get(0).trade.price, 2).toPlainString()));
		// the page's own ground (not X01's rows through it)
		assertEquals(activity.getColor(R.color.Background), drawn(results).getPixel(1, results.getHeight() - 1));
		// a keyword no message holds: the no-result message on the screen
		CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
		AlertSearchMode none = searchX01(x01, "鴻海", results);
		TextView noResult = await(() -> none == null ? null : shownText(none, activity.getString(R.string.string_sensor_no_search_result)));
		System.out.println("alert search none: " + save("alert-search-none.png"));
		assertTrue("no no-result message on the screen", noResult != null && onScreen(noResult));
	}

	/** On X01, the search button pressed and the keyword searched: the results page opened over X01 (not the alert tab), other than the one given. */
	AlertSearchMode searchX01(AlertSensorView x01, String word, AlertSearchMode before) throws Exception {
		View search = await(() -> TradePlaceAppTest.shown(x01, R.id.id_alert_btn_search));
		assertNotNull("no search button", search);
		search.performClick();
		View box = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_search_edittext));
		assertNotNull("no search page", box);
		EditText keyword = ((ClearableEditText) box).getEditText();
		keyword.setText(word);
		keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		return await(() -> {
			AlertSearchMode page = find(activity.getWindow().getDecorView(), AlertSearchMode.class);
			return page != before ? page : null;
		});
	}

	/** Within the window's height: not pushed below the screen. */
	static boolean onScreen(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1] + v.getHeight() <= v.getRootView().getHeight();
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@org.junit.After
	public void releaseTrade() {
		com.garnebex.djcoretrade.service.TradeServiceHost.releaseDataService();
	}
}
