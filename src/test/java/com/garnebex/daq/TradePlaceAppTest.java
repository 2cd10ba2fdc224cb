package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.BadgeButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

/**
 * The trade page as a user meets it after the login: its five tabs (place, order, match, holding,
 * more) with the place tab open on the stock order box; a symbol typed into the box is looked up
 * at the stand-ins and shown with its name and its trading unit.
 */
public class TradePlaceAppTest extends AppDriver {

	@Test
	public void opensTheStockOrderBoxAndTakesASymbol() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();

		DaqStockTradePlaceMode place = waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);
		System.out.println("place: " + save("trade-place.png"));
		// the account bar names the account, light on the dark page, with no stray check box or radio button
		TradeQueryToolbarView bar = await(() -> find(place, TradeQueryToolbarView.class));
		TextView account = await(() -> shownText(bar, "9801-9801234"));
		assertTrue("no account in the bar", account != null && Color.luminance(account.getCurrentTextColor()) > 0.5f);
		assertNull("a stray box in the account bar", find(bar, CompoundButton.class));
		assertEquals(Arrays.asList("Trade place", "Trade order query", "Trade match query", "Trade holding query",
				"Trade more options"), texts(activity.findViewById(R.id.id_trade_toolbar_page_button_holder)));
		assertEquals(Arrays.asList("Buy", "Sell"), await(() -> texts(shown(place, R.id.id_action_type_bs))));

		// the user types the symbol into the box's symbol field and submits it
		TradeOrderSelectSymbolControlV2 symbol = await(() -> find(place, TradeOrderSelectSymbolControlV2.class));
		assertNotNull("no symbol field", symbol);
		EditText symbolText = find(symbol, EditText.class);
		symbolText.setText("2330");
		symbolText.onEditorAction(EditorInfo.IME_ACTION_DONE);

		TextView name = await(() -> findText(symbol, "台積電"));
		System.out.println("symbol: " + save("trade-place-symbol.png"));
		assertNotNull("the symbol's name is not shown", name);
		assertEquals("台積電 2330", name.getText().toString());
		// nothing typed left drawn over it; the clear and order words read on their grounds
		assertEquals("", symbolText.getText().toString());
		for (int id : new int[] {R.id.id_trade_order_bottom_btn_left, R.id.id_trade_order_bottom_btn_right}) assertTrue(contrast(shown(place, id)) > 3);
		// the symbol's trading unit (shares a lot) from its symbol information
		assertEquals("1000", await(() -> {
			TextView unit = (TextView) shown(place, R.id.id_tradebar_trade_unit_value);
			return unit != null && "1000".equals(unit.getText().toString()) ? "1000" : null;
		}));
		// one lot bought at 605: its cost line, the trade stand-in's total (605000 and the fee 862)
		shown(place, R.id.id_action_type_buy).performClick();
		fill(place, "605", "1");
		String cost = await(() -> "605862".equals(TradeProductAppTest.seenText(place, R.id.id_tradebar_info_calcstock_value)) ? "605862" : null);
		System.out.println("cost: " + save("trade-place-cost.png"));
		assertEquals("605862", cost);
		// the order button's words read on the buy side's ground, and on the sell side's
		assertTrue(contrast(shown(place, R.id.id_trade_order_bottom_btn_right)) >= 4.5);
		shown(place, R.id.id_action_type_sell).performClick();
		TextView sell = await(() -> shownText(place, activity.getString(R.string.string_trade_sell)));
		System.out.println("sell side: " + save("trade-place-sell.png"));
		assertTrue(contrast(sell) >= 4.5);
	}

	/**
	 * A buy of 2330 within its limits, quantity 1: the confirm dialog shows the order with its
	 * trade date, the trade stand-in takes it and fills it, and the app says so; then a sell.
	 */
	@Test
	public void buysAndSellsTheSymbol() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		// the quantity shows its default, 1 (the broker file's DefaultTradeVolume for a board lot)
		EditText qty = find(shown(place, R.id.id_tradebar_qtyselect_picker), EditText.class);
		assertNotNull("the quantity does not show its default 1", await(() -> "1".equals(qty.getText().toString()) ? qty : null));

		Dialog confirm = order(place, R.id.id_action_type_buy, "605", "1");
		System.out.println("buy confirm: " + saveWindow(confirm.getWindow().getDecorView(), "trade-buy-confirm.png"));
		assertTrue(seenText(confirm, R.id.id_trade_order_confirm_info_tt_ot).contains("Bid"));
		assertEquals("605Price unit", seenText(confirm, R.id.id_trade_order_confirm_info_price));
		assertEquals("1Stock unit", seenText(confirm, R.id.id_trade_order_confirm_info_qty));
		assertTrue(seenText(confirm, R.id.id_trade_order_confirm_info_tdate).matches("\\d{4}/\\d{2}/\\d{2}.*"));
		// the title and the send word in the side's colour, read on the dialog's ground
		assertTrue(contrast(confirm.findViewById(R.id.id_trade_order_confirm_title)) > 3);
		assertTrue(contrast(confirm.findViewById(R.id.id_trade_order_confirm_send_btn)) > 3);
		Dialog done = send(confirm);
		System.out.println("bought: " + saveWindow(done.getWindow().getDecorView(), "trade-buy-done.png"));
		assertEquals("Order success message box title", seenText(done, R.id.id_basic_popup13_messageTextView));
		assertEquals("Query order", seenText(done, R.id.id_basic_dialog_confirmTextView));
		done.findViewById(R.id.id_basic_popup13_close).performClick();

		confirm = order(place, R.id.id_action_type_sell, "600", "1");
		System.out.println("sell confirm: " + saveWindow(confirm.getWindow().getDecorView(), "trade-sell-confirm.png"));
		assertTrue(seenText(confirm, R.id.id_trade_order_confirm_info_tt_ot).contains("Ask"));
		assertEquals("600Price unit", seenText(confirm, R.id.id_trade_order_confirm_info_price));
		done = send(confirm);
		assertEquals("Order success message box title", seenText(done, R.id.id_basic_popup13_messageTextView));
	}

	/** The symbol field as a user uses it: a tap on its name line, 2317 typed, the suggestion picked; the name line shows it with nothing typed over it. */
	@Test
	public void picksASymbolFromTheSuggestions() throws Exception {
		TradeOrderSelectSymbolControlV2 symbol = find(openStockBox(), TradeOrderSelectSymbolControlV2.class);
		findText(symbol, "台積電").performClick();
		EditText symbolText = find(symbol, EditText.class);
		symbolText.setText("2317");
		View list = activity.findViewById(R.id.id_autosuggestion_edittext_controller);
		TextView row = await(() -> shownText(list, "2317"));
		System.out.println("suggestions: " + save("trade-symbol-list.png"));
		((View) row.getParent()).performClick();
		assertNotNull(await(() -> shownText(symbol, "鴻海 2317")));
		System.out.println("picked: " + save("trade-symbol-picked.png"));
		assertEquals("", symbolText.getText().toString());
		assertNull(shownText(list, "2317"));
	}

	/** 聯發科 2454, a stock of the quote stand-in's: typed into the box and bought, taken and filled at the trade stand-in's last price (the quote's reference 900, as none of its trades is played at the start). */
	@Test
	public void buysAStockOfTheQuoteStandIn() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		TradeOrderSelectSymbolControlV2 symbol = find(place, TradeOrderSelectSymbolControlV2.class);
		findText(symbol, "台積電").performClick();
		EditText symbolText = find(symbol, EditText.class);
		symbolText.setText("2454");
		symbolText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNotNull(await(() -> shownText(symbol, "聯發科 2454")));
		EditText price = find(shown(place, R.id.id_tradebar_priceselect_picker), EditText.class);
		assertNotNull("the box does not put in 2454's price", await(() -> price.getText().toString().startsWith("9") ? price : null));
		Dialog done = send(order(place, R.id.id_action_type_buy, "910", "1"));
		System.out.println("2454 bought: " + saveWindow(done.getWindow().getDecorView(), "trade-2454-done.png"));
		assertEquals("Order success message box title", seenText(done, R.id.id_basic_popup13_messageTextView));
		done.findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade match query").performClick();
		List<String> row = onlyRow(activity.getWindow().getDecorView());
		System.out.println("2454 filled: " + save("trade-2454-fill.png"));
		assertEquals(Arrays.asList("2454.TW", "B", "900", "1"), row.subList(0, 4));
	}

	/** The box's one set/odd row, labelled; Odd chosen, a buy of 300 shares is confirmed in odd lots and filled as 300 shares. */
	@Test
	public void buysAnOddLot() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		List<View> odd = new ArrayList<>();
		collect(place, View.class, odd);
		odd.removeIf(v -> v.getId() != R.id.id_tt_odd_btn);
		System.out.println("set/odd: " + save("trade-odd-box.png"));
		assertEquals(1, odd.size());
		assertEquals(Arrays.asList("Trade type set", "Trade type odd"), texts((View) odd.get(0).getParent()));
		odd.get(0).performClick();
		Dialog confirm = order(place, R.id.id_action_type_buy, "605", "300");
		System.out.println("odd confirm: " + saveWindow(confirm.getWindow().getDecorView(), "trade-odd-confirm.png"));
		assertEquals("300Odd unit", seenText(confirm, R.id.id_trade_order_confirm_info_qty));
		send(confirm).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade match query").performClick();
		List<String> row = onlyRow(activity.getWindow().getDecorView());
		System.out.println("odd fill: " + save("trade-odd-fill.png"));
		assertEquals(Arrays.asList("2330.TW", "B", "602", "300"), row.subList(0, 4));
	}

	/** The box on its black ground: the chosen side in the checked colour; the price field opens the app's keyboard, whose keys type the price; the up-limit key enters its price type. */
	@Test
	public void typesThePriceOnTheKeyboard() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		shown(place, R.id.id_action_type_sell).performClick();
		System.out.println("box: " + save("trade-box.png"));
		TextView sell = findText(shown(place, R.id.id_action_type_sell), "Sell"), buy = findText(shown(place, R.id.id_action_type_buy), "Buy");
		assertTrue(Color.luminance(buy.getCurrentTextColor()) > 0.3 && sell.getCurrentTextColor() != buy.getCurrentTextColor());
		assertTrue(Color.luminance(((TextView) shown(place, R.id.id_tradebar_trade_unit_label)).getCurrentTextColor()) > 0.5);
		EditText price = find(shown(place, R.id.id_tradebar_priceselect_picker), EditText.class);
		price.performClick();
		View keys = await(() -> seen(activity.findViewById(R.id.id_numeric_keyboard_layout_v4)) ? activity.findViewById(R.id.id_numeric_keyboard_layout_v4) : null);
		for (String key : new String[] {"C", "6", "0", "1"}) keys.findViewWithTag(key).performClick();
		System.out.println("keyboard: " + save("trade-keyboard.png"));
		assertEquals("601", price.getText().toString());
		findText(keys, "OK").performClick();
		assertNotNull(await(() -> activity.findViewById(R.id.id_trade_keyboard_holder_layout).isShown() ? null : keys));
		shown(place, R.id.id_five_price_up_limit_button_text_view).performClick();
		String upLimit = activity.getString(R.string.string_uplimit_price);
		assertEquals(upLimit, await(() -> upLimit.equals(price.getText().toString()) ? upLimit : null));
	}

	/** A quantity over the most the trade stand-in takes for a board-lot order: the box refuses it with its message. */
	@Test
	public void refusesAQuantityOverTheMaximum() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		Dialog before = ShadowDialog.getLatestDialog();
		shown(place, R.id.id_action_type_buy).performClick();
		fill(place, "605", "600");
		shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog refused = dialogAfter(before);
		assertNotNull("no message", refused);
		System.out.println("refused: " + saveWindow(refused.getWindow().getDecorView(), "trade-qty-refused.png"));
		assertEquals("Action message over max order quantity(499Stock unit)", seenText(refused, R.id.id_basic_popup6_messageTextView));
	}

	/** A quantity typed with a point, 1.5: the box takes it and refuses the order with its message. */
	@Test
	public void refusesADecimalQuantity() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		Dialog before = ShadowDialog.getLatestDialog();
		shown(place, R.id.id_action_type_buy).performClick();
		fill(place, "605", "1.5");
		shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog refused = dialogAfter(before);
		assertNotNull("no message", refused);
		assertEquals("Action message empty quantity", await(() -> {
			String msg = seenText(refused, R.id.id_basic_popup6_messageTextView);
			return msg.isEmpty() ? null : msg;
		}));
	}

	/**
	 * After a filled buy and a working one, the Order tab lists both with their symbol, side,
	 * price, quantities (ordered, filled, working), state and order number.
	 */
	@Test
	public void listsTheOrders() throws Exception {
		ListView list = listTwoOrders(this);
		System.out.println("orders: " + save("trade-orders.png"));
		assertEquals(Arrays.asList("2330.TW", "B", "605.0", "1", "1", "0", "Filled", "X0001"), rowTexts(list.getChildAt(0)));
		assertEquals(Arrays.asList("2330.TW", "B", "590.0", "2", "0", "2", "Working", "X0002", "Tradebutton type2"), rowTexts(list.getChildAt(1)));
		// still the five tabs (the holding tab is renamed for the product, not added again), the match tab with its badge
		assertEquals(Arrays.asList("Trade place", "Trade order query", "Trade match query", "1", "Trade holding query",
				"Trade more options"), texts(activity.findViewById(R.id.id_trade_toolbar_page_button_holder)));
	}

	/**
	 * After a filled buy, the Match tab lists the fill with its symbol, side, price (the trade
	 * stand-in fills at its last price, 602 in prices.txt), quantity, time and order number.
	 */
	@Test
	public void listsTheFills() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade match query").performClick();

		ListView list = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? l : null;
		});
		assertNotNull("no fill rows", list);
		System.out.println("fills: " + save("trade-fills.png"));
		List<String> row = rowTexts(list.getChildAt(0));
		assertEquals(Arrays.asList("2330.TW", "B", "602", "1"), row.subList(0, 4));
		assertTrue(row.get(4), row.get(4).matches("\\d{2}:\\d{2}:\\d{2}"));
		assertEquals("X0001", row.get(5));
		// the fill's symbol cell opens the quote sheet
		Dialog before = ShadowDialog.getLatestDialog();
		TradeQueryAppTest.cell(list.getChildAt(0), 40106).performClick();
		Dialog sheet = dialogAfter(before);
		System.out.println("fill quote sheet: " + saveWindow(sheet.getWindow().getDecorView(), "trade-fill-quote-sheet.png"));
		assertNotNull(shownText(sheet.getWindow().getDecorView(), "Chart"));
	}

	/** After a filled buy of one lot, the Holding tab lists the position: symbol, lots and average price. */
	@Test
	public void listsTheHolding() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade holding query").performClick();

		ListView list = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? l : null;
		});
		System.out.println("holding: " + save("trade-holding.png"));
		assertNotNull("no holding rows", list);
		// symbol (over its order cell), lots, average price
		assertEquals(Arrays.asList("2330.TW", "Trade query to place stk", "1", "602"), rowTexts(list.getChildAt(0)).subList(0, 4));
	}

	/**
	 * After a buy that fills and one that rests, the Match tab's badge counts the unread match
	 * notice (the trade stand-in's match notices, model 1 of djs:trade.V1); the other tabs show none.
	 */
	@Test
	public void countsTheMatchOnTheTabBadge() throws Exception {
		DaqStockTradePlaceMode place = openStockBox();
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		send(order(place, R.id.id_action_type_buy, "590", "2")).findViewById(R.id.id_basic_popup13_close).performClick();

		TextView badge = await(() -> {
			TextView b = ((BadgeButton) tab(activity, "Trade match query")).getTopBadge();
			return seen(b) ? b : null;
		});
		// the notices come in at the top, over the tab bar: the user swipes them up and away
		View notices = shown(activity.getWindow().getDecorView(), R.id.id_msn_single_message_layout);
		System.out.println("notices: " + save("trade-notices.png"));
		long t = android.os.SystemClock.uptimeMillis();
		notices.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		notices.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50, 0));
		notices.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 0, 0));
		System.out.println("badge: " + save("trade-badge.png"));
		assertNotNull("no badge on the Match tab", badge);
		assertEquals("1", badge.getText().toString());
		assertTrue(!seen(((BadgeButton) tab(activity, "Trade order query")).getTopBadge()));
	}

	/** A seen text's contrast (1 to 21) with the ground drawn under it, the nearest shape behind it. */
	static double contrast(View text) {
		assertTrue(seen(text) && ((TextView) text).getText().length() > 0);
		View v = text;
		while (!(v.getBackground() instanceof GradientDrawable)) v = (View) v.getParent();
		float a = Color.luminance(((TextView) text).getCurrentTextColor());
		float b = Color.luminance(((GradientDrawable) v.getBackground()).getColor().getDefaultColor());
		return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
	}

	/** The texts a list row shows, left to right: its text views' and its drawn fields' values. */
	/** The texts of the one row of the query list shown under v, once it lists one row (else null). */
	static List<String> onlyRow(View v) throws InterruptedException {
		return await(() -> {
			ListView l = (ListView) shown(v, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? rowTexts(l.getChildAt(0)) : null;
		});
	}

	static List<String> rowTexts(View row) {
		List<String> out = new ArrayList<>();
		collectRowTexts(row, out);
		return out;
	}

	static void collectRowTexts(View v, List<String> out) {
		if (!seen(v)) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof FieldTextView && ((FieldTextView) v).getChildCount() == 0 && ((FieldTextView) v).getField() != null
				&& !((FieldTextView) v).getField().value.isEmpty()) {
			out.add(((FieldTextView) v).getField().value);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectRowTexts(((ViewGroup) v).getChildAt(i), out);
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
	}

	DaqStockTradePlaceMode openStockBox() throws Exception {
		return openStockBox(this);
	}

	/** Logs in, opens the trade page and takes 2330 into the stock order box. */
	static DaqStockTradePlaceMode openStockBox(AppDriver app) throws Exception {
		return openStockBox(app, app.startLoggedIn());
	}

	/** Opens the trade page from the main tabs and takes 2330 into the stock order box. */
	static DaqStockTradePlaceMode openStockBox(AppDriver app, XToolbarView tabs) throws Exception {
		tabs.findViewWithTag("Trade").performClick();
		DaqStockTradePlaceMode place = app.waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);
		TradeOrderSelectSymbolControlV2 symbol = await(() -> find(place, TradeOrderSelectSymbolControlV2.class));
		EditText symbolText = find(symbol, EditText.class);
		symbolText.setText("2330");
		symbolText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNotNull(await(() -> findText(symbol, "台積電")));
		// the box puts in the last price once it has the symbol's quote
		assertNotNull(await(() -> {
			EditText price = find(shown(place, R.id.id_tradebar_priceselect_picker), EditText.class);
			return price != null && price.getText().length() > 0 ? price : null;
		}));
		return place;
	}

	/** Types the price (null: the one the box put in) and the quantity into the box, as the user does on its number fields. */
	static void fill(DaqStockTradePlaceMode place, String price, String qty) {
		if (price != null) find(shown(place, R.id.id_tradebar_priceselect_picker), EditText.class).setText(price);
		find(shown(place, R.id.id_tradebar_qtyselect_picker), EditText.class).setText(qty);
	}

	/** Chooses the side, fills the box and presses its order button: the confirm dialog, once shown. */
	/** A filled buy (605 x 1) and a working one (590 x 2), then the Order tab: its list once it holds both rows. */
	static ListView listTwoOrders(AppDriver app) throws Exception {
		DaqStockTradePlaceMode place = openStockBox(app);
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		send(order(place, R.id.id_action_type_buy, "590", "2")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(app.activity, "Trade order query").performClick();

		ListView list = await(() -> {
			ListView l = (ListView) shown(app.activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 2 ? l : null;
		});
		assertNotNull("no order rows", list);
		return list;
	}

	static Dialog order(DaqStockTradePlaceMode place, int side, String price, String qty) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		shown(place, side).performClick();
		fill(place, price, qty);
		View send = shown(place, R.id.id_trade_order_bottom_btn_right);
		assertTrue("the order button is disabled", send.isEnabled());
		send.performClick();
		Dialog confirm = dialogAfter(before);
		assertNotNull("no confirm dialog", confirm);
		return confirm;
	}

	/** Presses the confirm dialog's send button: the dialog that reports the order's fate. */
	static Dialog send(Dialog confirm) throws Exception {
		confirm.findViewById(R.id.id_trade_order_confirm_send_btn).performClick();
		return await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != confirm && d.isShowing() && !seenText(d, R.id.id_basic_popup13_messageTextView).isEmpty()
					&& d.findViewById(R.id.id_basic_popup13_progressBar).getVisibility() != View.VISIBLE ? d : null;
		});
	}

	/** The text of a view of the dialog, when the user sees it (shown, laid out with a size); else "". */
	static String seenText(Dialog d, int id) {
		View v = d.findViewById(id);
		return v instanceof TextView && seen(v) ? ((TextView) v).getText().toString() : "";
	}

	/** The shown view of the id under the root (the boxes of other products may hold one too). */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shown(((ViewGroup) v).getChildAt(i), id);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The trade page's tab that shows the name (its badge button, the view that takes the tap). */
	static View tab(android.app.Activity activity, String name) {
		View bar = activity.findViewById(R.id.id_trade_toolbar_page_button_holder);
		View v = findText(bar, name);
		while (v != null && v.getParent() != bar) v = (View) v.getParent();
		return v;
	}

	static List<String> texts(View bar) {
		List<TextView> views = new ArrayList<>();
		if (bar != null) collect(bar, TextView.class, views);
		List<String> out = new ArrayList<>();
		for (TextView t : views) if (t.getText().length() > 0) out.add(t.getText().toString());
		return out;
	}

	static <T extends View> void collect(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
	}
}
