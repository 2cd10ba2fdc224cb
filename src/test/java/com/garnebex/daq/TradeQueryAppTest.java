package com.garnebex.daq;

import static com.garnebex.daq.TradePlaceAppTest.listTwoOrders;
import static com.garnebex.daq.TradePlaceAppTest.onlyRow;
import static com.garnebex.daq.TradePlaceAppTest.openStockBox;
import static com.garnebex.daq.TradePlaceAppTest.order;
import static com.garnebex.daq.TradePlaceAppTest.rowTexts;
import static com.garnebex.daq.TradePlaceAppTest.seenText;
import static com.garnebex.daq.TradePlaceAppTest.send;
import static com.garnebex.daq.TradePlaceAppTest.shown;
import static com.garnebex.daq.TradePlaceAppTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.trade.pages.DaqTradePageContainer;
import com.garnebex.djcoreapp.mode.trade.place.future.DaqFutureTradePlaceMode;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.widget.button.BadgeButton;
import com.garnebex.djcoreview.widget.text.FieldTextView;

/**
 * The trade page's queries after orders: the order list draws its symbols readable on its dark
 * rows and opens an order's detail, and the holding list prices the position at the quote
 * stand-in's price and leads from its row to a sell of it in the order box.
 */
public class TradeQueryAppTest extends AppDriver {

	/** After a filled buy and a working one, the order list draws each row's symbol light on the dark row; a tap on a row opens its detail page, which lists the order's new step with its state; its modify cell opens the modify page, where a confirmed cancel shows the order cancelled in the list. */
	@Test
	public void showsTheOrdersSymbols() throws Exception {
		ListView list = listTwoOrders(this);
		System.out.println("orders: " + save("trade-orders-symbol.png"));
		for (int i = 0; i < 2; i++) {
			TextView symbol = findText(cell(list.getChildAt(i), 40005), "2330.TW");
			assertNotNull("no symbol in row " + i, symbol);
			assertTrue("the symbol is not seen", seen(symbol));
			assertEquals(Color.WHITE, symbol.getCurrentTextColor());
		}

		// the user taps the working order's price: its detail opens
		cell(list.getChildAt(1), 40010).performClick();
		View detail = await(() -> find(activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.order.view.OrderQueryDetailView.class));
		assertNotNull("no order detail", detail);
		ListView steps = await(() -> {
			ListView l = (ListView) shown(detail, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? l : null;
		});
		// the page as drawn (the trade notices' banner lies over the window's top)
		android.graphics.Bitmap page = drawn(detail);
		System.out.println("detail: " + write(page, save("trade-order-detail.png")));
		assertNotNull("no step in the order's detail", steps);
		// its one step: the new order of 2 lots at 590, none matched yet, at its time, and the order's state (40068)
		List<String> step = rowTexts(steps.getChildAt(0));
		assertEquals(java.util.Arrays.asList("New", "2", "-", "590"), step.subList(0, 4));
		assertTrue(step.get(4), step.get(4).matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Working", step.get(5));

		// its back image pressed: back on the list, the user taps the working order's modify cell (40001): its modify page opens
		assertSeen(find(detail.findViewById(R.id.id_order_query_detail_back), android.widget.ImageView.class));
		// beside the back image and under the steps the page's own ground, not the query page's bar
		assertEquals(0xFF, Color.alpha(page.getPixel(page.getWidth() - 2, detail.findViewById(R.id.id_order_query_detail_back).getHeight() / 2)));
		assertEquals(0xFF, Color.alpha(page.getPixel(page.getWidth() / 2, page.getHeight() - 2)));
		detail.findViewById(R.id.id_order_query_detail_back).performClick();
		assertNotNull("the detail stays", await(() -> detail.getParent() == null ? detail : null));
		View modify = openModify(this);
		System.out.println("modify: " + save("trade-order-modify.png"));
		assertTrue("no cancel button on the modify page", seen(modify.findViewById(R.id.btn_del_order)));

		// the user cancels it: the cancel button, the action button, and the confirm's main action
		modify.findViewById(R.id.btn_del_order).performClick();
		confirm(modify);
		// the trade stand-in cancels it, and the list shows the order cancelled: its 2 lots cancelled, none working
		List<String> cancelled = awaitWorkingRow(r -> r.contains("Cancelled"));
		System.out.println("cancelled: " + save("trade-order-cancelled.png"));
		assertNotNull("the working order is not shown cancelled", cancelled);
		assertEquals(java.util.Arrays.asList("2330.TW", "B", "590.0", "2", "0", "0", "Cancelled", "X0002"), cancelled.subList(0, 8));
	}

	/** The working order's price changed on its modify page: the trade stand-in takes the new price, which the list shows. */
	@Test
	public void modifiesThePrice() throws Exception {
		listTwoOrders(this);
		View modify = openModify(this);
		modify.findViewById(R.id.btn_mod_price).performClick();
		android.widget.EditText box = await(() -> {
			View picker = shown(modify, R.id.price_select_picker);
			return picker == null ? null : find(picker, android.widget.EditText.class);
		});
		assertNotNull("no price box on the modify page", box);
		// the picker holds a price, which + and the five-price keys change
		String[] was = {await(() -> box.getText().length() > 0 ? box.getText().toString() : null)};
		assertNotNull("the price picker is empty", was[0]);
		for (View key : new View[] {shown(shown(modify, R.id.price_select_picker), R.id.id_xnumberpicker_button_increase), shown(modify, R.id.id_five_price_up_limit_button_text_view)}) {
			key.performClick();
			was[0] = await(() -> box.getText().length() > 0 && !box.getText().toString().equals(was[0]) ? box.getText().toString() : null);
			assertNotNull("the price does not change", was[0]);
		}
		box.setText("595");
		System.out.println("modify price: " + save("trade-order-modify-price.png"));
		// the confirm: its title on top, each value beside its label, cancel and send side by side
		Dialog confirm = confirmDialog(modify);
		System.out.println("modify confirm: " + saveWindow(confirm.getWindow().getDecorView(), "trade-order-modify-confirm.png"));
		View price = confirm.findViewById(R.id.id_del_mod_confirm_ori_price);
		assertEquals("Trade delete mod title change price", seenText(confirm, R.id.id_del_mod_confirm_title_tv));
		assertTrue(confirm.findViewById(R.id.id_del_mod_confirm_title_tv).getBottom() <= confirm.findViewById(R.id.id_del_mod_confirm_symbol1_tv).getTop());
		assertEquals("Price", ((TextView) ((ViewGroup) price.getParent()).getChildAt(0)).getText().toString());
		assertTrue(seenText(confirm, R.id.id_del_mod_confirm_ori_price).startsWith("595"));
		View send = confirm.findViewById(R.id.id_input_dialog_mainActionTextView);
		assertEquals(send.getParent(), confirm.findViewById(R.id.id_input_dialog_subActionTextView).getParent());
		send.performClick();
		// 2330 at 595 still below the stand-in's last price (602): the order keeps working at its new price
		List<String> row = awaitWorkingRow(r -> r.contains("595.0"));
		System.out.println("modified: " + save("trade-order-price-modified.png"));
		assertNotNull("the new price is not listed", row);
		assertEquals(java.util.Arrays.asList("2330.TW", "B", "595.0", "2", "0", "2", "Working", "X0002"), row.subList(0, 8));
	}

	/** The working order's quantity reduced by one lot on its modify page: the list shows one lot cancelled, one working; a cancel then confirms the one lot working. */
	@Test
	public void reducesTheQuantity() throws Exception {
		listTwoOrders(this);
		View modify = openModify(this);
		modify.findViewById(R.id.btn_mod_volumn).performClick();
		android.widget.EditText box = await(() -> {
			View picker = shown(modify, R.id.qty_select_picker);
			return picker == null ? null : find(picker, android.widget.EditText.class);
		});
		assertNotNull("no quantity box on the modify page", box);
		String qty = await(() -> box.getText().length() > 0 ? box.getText().toString() : null);
		shown(modify, R.id.qty_select_picker).findViewById(R.id.id_xnumberpicker_button_increase).performClick();
		assertNotNull("the quantity does not change", await(() -> qty != null && box.getText().length() > 0 && !box.getText().toString().equals(qty) ? qty : null));
		box.setText("1");
		System.out.println("modify qty: " + save("trade-order-modify-qty.png"));
		confirm(modify);
		List<String> row = awaitWorkingRow(r -> r.size() > 5 && "1".equals(r.get(5)));
		System.out.println("reduced: " + save("trade-order-qty-reduced.png"));
		assertNotNull("the reduced quantity is not listed", row);
		assertEquals(java.util.Arrays.asList("2330.TW", "B", "590.0", "2", "0", "1", "Working", "X0002"), row.subList(0, 8));
		// then cancelled: the confirm names the lot still working, not the 2 ordered
		View again = openModify(this);
		again.findViewById(R.id.btn_del_order).performClick();
		Dialog cancel = confirmDialog(again);
		System.out.println("cancel confirm: " + saveWindow(cancel.getWindow().getDecorView(), "trade-order-cancel-confirm.png"));
		assertEquals("1", seenText(cancel, R.id.id_del_mod_confirm_qty));
	}

	/**
	 * A buy filled at once: its confirm dates it on the quote stand-in's trading day (its market clock in the
	 * morning session, so a trade, not a pre-order for the next day); the fill's row on the Match tab opens
	 * its detail page, which lists that fill at a time of the market clock.
	 */
	@Test
	public void opensAFillsDetail() throws Exception {
		DaqStockTradePlaceMode place = openStockBox(this);
		Dialog confirm = order(place, R.id.id_action_type_buy, "605", "1");
		String day = await(() -> seenText(confirm, R.id.id_trade_order_confirm_info_tdate).startsWith("20") ? seenText(confirm, R.id.id_trade_order_confirm_info_tdate) : null);
		assertEquals("2024/01/02 Custom trade", day);
		send(confirm).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade match query").performClick();
		View price = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? cell(l.getChildAt(0), 40103) : null;
		});
		assertNotNull("no fill row", price);
		price.performClick();
		View detail = await(() -> find(activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.match.view.DaqTradeMatchQueryDetailView.class));
		assertNotNull("no fill detail", detail);
		List<String> fill = onlyRow(detail);
		// the page as drawn (the trade notices' banner lies over the window's top)
		System.out.println("fill detail: " + write(drawn(detail), save("trade-fill-detail.png")));
		assertNotNull("no fill in its detail", fill);
		assertEquals(java.util.Arrays.asList("2330.TW", "B", "602", "1"), fill.subList(0, 4));
		// filled after the trades played at the start (09:10:00), by the clock now
		String time = fill.get(4).replace(":", "");
		assertTrue(fill.get(4), time.compareTo("091000") >= 0 && time.compareTo(String.format("%06d", stubs.quote.market().clock())) <= 0);
		assertEquals("X0001", fill.get(5));
		assertSeen(find(detail.findViewById(R.id.id_trade_query_detail_back), android.widget.ImageView.class));
	}

	/** A buy of 8 lots where the trade stand-in has 5 resting at its last price (prices.txt): the list shows it partly filled, 5 filled and 3 working. */
	@Test
	public void listsAPartlyFilledOrder() throws Exception {
		DaqStockTradePlaceMode place = openStockBox(this);
		send(order(place, R.id.id_action_type_buy, "605", "8")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade order query").performClick();
		List<String> row = onlyRow(activity.getWindow().getDecorView());
		System.out.println("partly filled: " + save("trade-order-partly-filled.png"));
		assertNotNull("no order row", row);
		assertEquals(java.util.Arrays.asList("2330.TW", "B", "605.0", "8", "5", "3", "Partly filled", "X0001"), row.subList(0, 8));
		// the tab's more image: its sheet's symbol search opens the search page, its field and buttons seen
		Dialog before = ShadowDialog.getLatestDialog();
		shown(activity.getWindow().getDecorView(), R.id.id_orderquery_more).performClick();
		TextView item = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d.isShowing() ? shownText(d.getWindow().getDecorView(), activity.getString(R.string.string_trade_query_search_symbol)) : null;
		});
		item.performClick();
		View search = await(() -> shown(activity.getWindow().getDecorView(), R.id.id_trade_query_symbol_search_edit_text));
		// the page as drawn (the trade notices' banner lies over the window's top)
		System.out.println("symbol search: " + write(drawn(find(activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.TradeQuerySymbolSearchView.class)), save("trade-query-symbol-search.png")));
		assertTrue(seen(search) && seen(activity.findViewById(R.id.id_trade_query_symbol_search_close)) && seen(activity.findViewById(R.id.id_trade_query_symbol_search_look)));
	}

	/** Taps the working order's modify cell (40001, the second row's) on the order list: its modify page, once open. */
	static View openModify(AppDriver app) throws Exception {
		View modifyCell = await(() -> {
			ListView l = (ListView) shown(app.activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 2 ? cell(l.getChildAt(1), 40001) : null;
		});
		assertNotNull("no modify cell on the working order", modifyCell);
		modifyCell.performClick();
		View modify = await(() -> find(app.activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.order.view.OrderDelModController.class));
		assertNotNull("no modify page", modify);
		return modify;
	}

	/** Presses the modify page's action button and the confirm dialog's main action. */
	static void confirm(View modify) throws Exception {
		confirmDialog(modify).findViewById(R.id.id_input_dialog_mainActionTextView).performClick();
	}

	/** Presses the modify page's action button: its confirm dialog, once shown. */
	static Dialog confirmDialog(View modify) throws Exception {
		modify.findViewById(R.id.doAction_btn).performClick();
		Dialog confirm = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.id_del_mod_confirm_title_tv) != null ? d : null;
		});
		assertNotNull("no confirm dialog", confirm);
		return confirm;
	}

	/** The second row of the order list once it shows what the test waits for. */
	List<String> awaitWorkingRow(java.util.function.Predicate<List<String>> shows) throws Exception {
		return await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			List<String> row = l != null && l.getChildCount() == 2 ? rowTexts(l.getChildAt(1)) : null;
			return row != null && shows.test(row) ? row : null;
		});
	}

	/** The shown cell of the field id in a list row. */
	static View cell(View v, int fid) {
		if (v instanceof FieldTextView && seen(v) && Integer.valueOf(fid).equals(v.getTag(R.id.id_quote_tag_fid))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = cell(((ViewGroup) v).getChildAt(i), fid);
				if (found != null) return found;
			}
		return null;
	}

	/** After a filled buy of one lot, the holding row shows the quote stand-in's price and the profit at it. */
	@Test
	public void pricesTheHolding() throws Exception {
		DaqStockTradePlaceMode place = openStockBox(this);
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade holding query").performClick();

		ListView list = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 && rowTexts(l.getChildAt(0)).size() == 6
					&& !"-".equals(rowTexts(l.getChildAt(0)).get(5)) ? l : null;
		});
		System.out.println("holding: " + save("trade-holding-priced.png"));
		assertNotNull("no priced holding row", list);
		// symbol (and its order cell), lots, average price, the quote's price, and the value of the 1000 shares at it (the app's calcNetQtyProfit)
		List<String> row = rowTexts(list.getChildAt(0));
		assertEquals(java.util.Arrays.asList("2330.TW", "Trade query to place stk", "1", "602"), row.subList(0, 4));
		assertTrue(row.get(4), row.get(4).matches("\\d+\\.\\d{2}"));
		assertEquals(String.format("%,.2f", Double.parseDouble(row.get(4)) * 1000), row.get(5));
		// the tab's more image and landscape word; the row's symbol cell opens the quote sheet
		assertNotNull(((android.widget.ImageView) shown(activity.getWindow().getDecorView(), R.id.id_orderquery_more)).getDrawable());
		assertNotNull(shownText(shown(activity.getWindow().getDecorView(), R.id.id_order_query_rotate_dock), "Landscape"));
		Dialog before = ShadowDialog.getLatestDialog();
		cell(list.getChildAt(0), 40200).performClick();
		Dialog sheet = dialogAfter(before);
		System.out.println("holding quote sheet: " + saveWindow(sheet.getWindow().getDecorView(), "trade-holding-quote-sheet.png"));
		assertNotNull(shownText(sheet.getWindow().getDecorView(), "Chart"));
	}

	/** After a filled buy of one lot, the holding row's order cell opens the place tab's stock box on a sell of that lot, which the trade stand-in takes. */
	@Test
	public void sellsTheHoldingFromItsRow() throws Exception {
		DaqStockTradePlaceMode place = openStockBox(this);
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade holding query").performClick();
		View orderCell = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? cell(l.getChildAt(0), 40201) : null;
		});
		assertNotNull("no order cell on the holding row", orderCell);
		orderCell.performClick();

		// the place tab's stock box, on 2330, with Sell chosen (its order button a sell) and the lot held as its quantity
		View sell = await(() -> {
			View s = shown(place, R.id.id_action_type_sell);
			return s instanceof android.widget.Checkable && ((android.widget.Checkable) s).isChecked() ? s : null;
		});
		System.out.println("holding to order: " + save("trade-holding-to-sell.png"));
		assertNotNull("Sell is not chosen in the box", sell);
		assertTrue(seen(sell));
		assertEquals(java.util.Arrays.asList("Sell"), TradePlaceAppTest.texts(sell));
		assertEquals(java.util.Arrays.asList("Trade sell"), TradePlaceAppTest.texts(shown(place, R.id.id_trade_order_bottom_btn_right)));
		assertNotNull(findText(place, "台積電 2330"));
		assertEquals("1", find(shown(place, R.id.id_tradebar_qtyselect_picker), android.widget.EditText.class).getText().toString());

		// the user sends it: the confirm shows a sell (Ask) of 1, and the trade stand-in takes it
		Dialog before = ShadowDialog.getLatestDialog();
		shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog confirm = dialogAfter(before);
		assertNotNull("no confirm dialog", confirm);
		String side = await(() -> seenText(confirm, R.id.id_trade_order_confirm_info_tt_ot).isEmpty() ? null : seenText(confirm, R.id.id_trade_order_confirm_info_tt_ot));
		assertTrue(side, side.contains("Ask"));
		assertEquals("1Stock unit", seenText(confirm, R.id.id_trade_order_confirm_info_qty));
		assertEquals("Order success message box title", seenText(send(confirm), R.id.id_basic_popup13_messageTextView));
	}

	/** After buys of 2330 and 0050, 0050 sold off from its holding row's order cell: the Holding tab lists 2330 alone. */
	@Test
	public void listsTheOtherHoldingAfterASellOff() throws Exception {
		DaqStockTradePlaceMode place = openStockBox(this);
		send(order(place, R.id.id_action_type_buy, "605", "1")).findViewById(R.id.id_basic_popup13_close).performClick();
		android.widget.EditText symbol = find(find(place, com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2.class), android.widget.EditText.class);
		symbol.setText("0050");
		symbol.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertNotNull(await(() -> findText(place, "元大台灣50")));
		// bought at the price the box puts in, the quote stand-in's last (an ETF's, on its step of 0.05, e.g. 130.35)
		assertNotNull(await(() -> find(shown(place, R.id.id_tradebar_priceselect_picker), android.widget.EditText.class).getText().toString().startsWith("130.") ? place : null));
		send(order(place, R.id.id_action_type_buy, null, "3")).findViewById(R.id.id_basic_popup13_close).performClick();
		tab(activity, "Trade holding query").performClick();
		View orderCell = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			for (int i = 0; l != null && l.getChildCount() == 2 && i < 2; i++)
				if (rowTexts(l.getChildAt(i)).contains("0050.TW")) return cell(l.getChildAt(i), 40201);
			return null;
		});
		assertNotNull("no order cell on the 0050 row", orderCell);
		orderCell.performClick();
		assertNotNull(await(() -> "3".equals(find(shown(place, R.id.id_tradebar_qtyselect_picker), android.widget.EditText.class).getText().toString()) ? place : null));
		// the sell of the 3 lots at the trade stand-in's last, 130 (at the quote stand-in's, above it, the sell would rest)
		assertEquals("Order success message box title", seenText(send(order(place, R.id.id_action_type_sell, "130", "3")), R.id.id_basic_popup13_messageTextView));
		tab(activity, "Trade holding query").performClick();
		List<String> row = onlyRow(activity.getWindow().getDecorView());
		System.out.println("holding after sell-off: " + save("trade-holding-after-selloff.png"));
		assertNotNull("no holding row after the sell-off", row);
		assertEquals(java.util.Arrays.asList("2330.TW", "Trade query to place stk", "1"), row.subList(0, 3));
	}

	/** Logs in, opens the futures account's Place tab and buys two FITX*1 at 17020, which the trade stand-in fills. */
	private void buyTwoNearFutures() throws Exception {
		startLoggedIn().findViewWithTag("Trade").performClick();
		findText(await(() -> shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar)), "Future").performClick();
		DaqFutureTradePlaceMode place = waitFor(DaqFutureTradePlaceMode.class);
		assertEquals("TISC F001-F9801234", await(() -> TradeProductAppTest.seenText(place, R.id.id_account_select_text)));
		shown(place, R.id.id_tradebar_symbolselect_control).performClick();
		TextView month = await(() -> findText(activity.getWindow().getDecorView(), "2024/01"));
		((View) month.getParent()).findViewById(R.id.id_trade_select_symbol_future_list_left_btn).performClick();
		android.widget.EditText price = await(() -> {
			android.widget.EditText p = find(shown(place, R.id.id_tradebar_priceselect_btn), android.widget.EditText.class);
			return p != null && p.getText().length() > 0 ? p : null;
		});
		price.setText("17020");
		find(shown(place, R.id.id_tradebar_qtyselect_picker), android.widget.EditText.class).setText("2");
		Dialog before = ShadowDialog.getLatestDialog();
		shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		send(dialogAfter(before)).findViewById(R.id.id_basic_popup13_close).performClick();
	}

	/** Two FITX*1 bought on the futures account at 17020 (filled): its Order and Match tabs list the order and the fill in words, and the fill's row opens its detail. */
	@Test
	public void listsTheFuturesOrderAndFill() throws Exception {
		buyTwoNearFutures();

		tab(activity, "Trade order query").performClick();
		List<String> order = onlyRow(activity.getWindow().getDecorView());
		System.out.println("futures orders: " + save("trade-future-orders.png") + " " + order);
		assertNotNull("no futures order row", order);
		assertEquals(java.util.Arrays.asList("FITX*1.TF", "B", "17020.0", "2", "2", "0", "Filled", "X0001"), order.subList(0, 8));
		// the order's row opens its detail, which lists its step
		cell(((ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview)).getChildAt(0), 40010).performClick();
		View orderDetail = await(() -> find(activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.order.view.OrderQueryDetailView.class));
		assertNotNull("no order detail", orderDetail);
		List<String> step = await(() -> {
			ListView l = (ListView) shown(orderDetail, R.id.id_quote_listview);
			return l != null && l.getChildCount() > 0 ? rowTexts(l.getChildAt(0)) : null;
		});
		System.out.println("futures order detail: " + write(drawn(orderDetail), save("trade-future-order-detail.png")) + " " + step);
		assertNotNull("no step in the order's detail", step);
		assertEquals(java.util.Arrays.asList("New", "2"), step.subList(0, 2));
		orderDetail.findViewById(R.id.id_order_query_detail_back).performClick();

		tab(activity, "Trade match query").performClick();
		View fillPrice = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? cell(l.getChildAt(0), 40103) : null;
		});
		ListView fills = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
		System.out.println("futures fills: " + save("trade-future-fills.png") + " " + (fills == null ? null : rowTexts(fills.getChildAt(0))));
		assertNotNull("no futures fill row", fillPrice);
		assertEquals(java.util.Arrays.asList("FITX*1.TF", "B", "17020", "2"), rowTexts(fills.getChildAt(0)).subList(0, 4));
		fillPrice.performClick();
		View detail = await(() -> find(activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.match.view.DaqTradeMatchQueryDetailView.class));
		assertNotNull("no fill detail", detail);
		List<String> fill = onlyRow(detail);
		System.out.println("futures fill detail: " + write(drawn(detail), save("trade-future-fill-detail.png")) + " " + fill);
		assertNotNull("no fill in its detail", fill);
		assertEquals(java.util.Arrays.asList("FITX*1.TF", "B", "17020", "2"), fill.subList(0, 4));
	}

	/**
	 * Two contracts of the near futures month (FITX*1) bought and filled at the trade stand-in's last, 17020: the
	 * Holding tab on the futures account lists the position (its side, lots and average price); a tap on its lots
	 * opens the position's detail page with the fill that opened it.
	 */
	@Test
	public void listsTheFuturesPosition() throws Exception {
		buyTwoNearFutures();
		tab(activity, "Trade holding query").performClick();
		ListView list = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 && cell(l.getChildAt(0), 40308) != null ? l : null;
		});
		System.out.println("futures holding: " + save("trade-holding-futures.png"));
		assertNotNull("no position row", list);
		// the symbol, side, lots, average price, last price and the profit at it (the trade stand-in's)
		assertEquals(java.util.Arrays.asList("FITX*1.TF", "B", "2", "17020", "17020", "0"), rowTexts(list.getChildAt(0)));
		cell(list.getChildAt(0), 40308).performClick();
		View detail = await(() -> find(activity.getWindow().getDecorView(), com.garnebex.djcoreapp.mode.trade.query.holding.view.DaqTradeHoldingQueryDetailView.class));
		assertNotNull("no position detail", detail);
		List<String> fill = onlyRow(detail);
		System.out.println("futures position detail: " + write(drawn(detail), save("trade-holding-futures-detail.png")));
		assertEquals(java.util.Arrays.asList("FITX*1.TF", "B", "2", "17020", "2024/01/02", "X0001"), fill.subList(0, 6));
		// back on the list, its Detail chip: the position's fills, each with its date and order number
		detail.findViewById(R.id.id_trade_query_detail_back).performClick();
		findText(activity.getWindow().getDecorView(), "Trade setting filter detail").performClick();
		List<String> fills = await(() -> {
			ListView l = (ListView) shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 && rowTexts(l.getChildAt(0)).contains("X0001") ? rowTexts(l.getChildAt(0)) : null;
		});
		System.out.println("futures holding fills: " + save("trade-holding-futures-fills.png"));
		assertEquals(java.util.Arrays.asList("FITX*1.TF", "B", "2", "17020", "2024/01/02", "X0001"), fills);
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
		// and its trade page is terminated, so the next test's page is the only one the full-screen views go to
		for (Object page : new java.util.ArrayList<>(EventBus.getReceivers("TRADE_OPEN_FULLSCREEN")))
			if (page instanceof DaqTradePageContainer) ((DaqTradePageContainer) page).terminate();
		// and its main frame no longer opens the futures search page (as TradeProductAppTest.releaseTrade)
		for (Object frame : new java.util.ArrayList<>(EventBus.getReceivers("TRADE_FO_OPEN_SEARCH")))
			EventBus.unregister("TRADE_FO_OPEN_SEARCH", frame);
	}
}
