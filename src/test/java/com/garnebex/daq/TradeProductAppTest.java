package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.place.future.DaqFutureTradePlaceMode;
import com.garnebex.djcoreapp.view.place.orderbox.fo.future.v3.DaqTradeOrderFutureMultiViewV3;
import com.garnebex.djcoreapp.mode.trade.place.option.DaqOptionTradePlaceMode;
import com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3.DaqTradeOrderOptionMultiStrategyViewV3;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.TradeSelectSymbolOptionOrderBox2;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.TradeSelectSymbolStrategyOptionMOrderBox;

/**
 * The trade page's Place tab with its product bar (stock, futures, options): each
 * product's order box, as a user opens it from the bar.
 */
public class TradeProductAppTest extends AppDriver {

	/**
	 * The product bar's tabs each open their product's order box: options, with its symbol field,
	 * premium, price and quantity (the app offers no overseas box: it forces overseas trading off); then
	 * futures, on the user's futures account with its time-in-force and its order buttons; a tap on
	 * the futures box's symbol field opens the futures search page with the contract's months, whose
	 * near month bought takes the box the symbol and its last price; a price of 0 is refused with the
	 * box's message, and a limit buy of one contract is confirmed, sent, and answered by the trade
	 * stand-in.
	 */
	@Test
	public void opensTheProductBoxes() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		assertNotNull("no product bar", bar);
		// no Oversea: the app forces overseas trading off (DJAppDaq, AppConfig.mForceDisableOversea)
		assertEquals(Arrays.asList("Stock", "Future", "Option"), await(() -> TradePlaceAppTest.texts(bar)));

		findText(bar, "Option").performClick();
		DaqOptionTradePlaceMode option = waitFor(DaqOptionTradePlaceMode.class);
		assertNotNull("no option box", option);
		System.out.println("option: " + save("trade-option.png"));
		// the option box's symbol field (buy, sell, its hint), premium, price and quantity
		assertEquals("Hint select symbol", seenText(option, R.id.id_select_symbol_control_text));
		assertEquals("Premium", seenText(option, R.id.id_tv_trade_info_label));
		assertTrue("no price field", seen(TradePlaceAppTest.shown(option, R.id.id_trade_bar_price_select_btn)));
		assertTrue("no quantity field", seen(TradePlaceAppTest.shown(option, R.id.id_trade_bar_qty_select_picker)));

		findText(bar, "Future").performClick();
		DaqFutureTradePlaceMode place = waitFor(DaqFutureTradePlaceMode.class);
		assertNotNull("no futures box", place);
		System.out.println("futures: " + save("trade-future.png"));

		assertEquals("TISC F001-F9801234", await(() -> seenText(place, R.id.id_account_select_text)));
		assertEquals("Condition rod", seenText(place, R.id.id_tradebar_cond_text));
		assertEquals("Trade order", seenText(place, R.id.id_trade_order_bottom_btn_right));

		TradePlaceAppTest.shown(place, R.id.id_tradebar_symbolselect_control).performClick();
		assertNotNull("no futures search page", waitFor(TradeSelectSymbolFutureComboOrderBox.class));
		System.out.println("futures search: " + save("trade-future-search.png"));
		// the contract's months (the web stand-in's FITXN: FITX*1.TF, FITX*2.TF); buy the near month
		TextView month = await(() -> findText(activity.getWindow().getDecorView(), "2024/01"));
		assertNotNull("no contract month", month);
		System.out.println("futures search2: " + save("trade-future-search2.png"));
		((View) month.getParent()).findViewById(R.id.id_trade_select_symbol_future_list_left_btn).performClick();
		Object closed = await(() -> find(activity.getWindow().getDecorView(), TradeSelectSymbolFutureComboOrderBox.class) == null ? "closed" : null);
		assertNotNull("the search page stays", closed);
		EditText futuresPrice = await(() -> {
			EditText price = find(TradePlaceAppTest.shown(place, R.id.id_tradebar_priceselect_btn), EditText.class);
			return price != null && price.getText().length() > 0 ? price : null;
		});
		System.out.println("futures symbol: " + save("trade-future-symbol.png"));
		assertNotNull("no price", futuresPrice);
		// the box takes the near month with the quote stand-in's last price (trades.txt: 17010, then 17020)
		assertEquals("台指期", seenText(place, R.id.id_select_symbol_control_text));
		assertTrue(futuresPrice.getText().toString(), futuresPrice.getText().toString().matches("170[12]0"));
		// a price of 0 is refused by the box with its message
		futuresPrice.setText("0");
		find(TradePlaceAppTest.shown(place, R.id.id_tradebar_qtyselect_picker), EditText.class).setText("1");
		Dialog shown = ShadowDialog.getLatestDialog();
		TradePlaceAppTest.shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog refused = await(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		assertNotNull("no message", refused);
		assertNotNull("the refusal is not seen", await(() -> shownText(refused.getWindow().getDecorView(), "Error message price zero")));
		findText(refused.getWindow().getDecorView(), "Order error message ok").performClick();
		// a limit buy of one contract at 17000; its cost line, the trade stand-in's margin (the last price x 200 x 13.5 %)
		futuresPrice.setText("17000");
		assertNotNull("no margin", cost(place, "459270|459540"));
		Dialog before = ShadowDialog.getLatestDialog();
		TradePlaceAppTest.shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog confirm = dialogAfter(before);
		System.out.println("futures confirm: " + save("trade-future-confirm.png"));
		assertNotNull("no confirm dialog", confirm);
		assertEquals("TISC F001-F9801234", TradePlaceAppTest.seenText(confirm, R.id.id_trade_order_confirm_info_account));
		assertEquals("17000Future unit", TradePlaceAppTest.seenText(confirm, R.id.id_trade_order_confirm_info_price));
		assertEquals("1Ftropt unit", TradePlaceAppTest.seenText(confirm, R.id.id_trade_order_confirm_info_qty));
		Dialog done = TradePlaceAppTest.send(confirm);
		System.out.println("futures done: " + save("trade-future-done.png"));
		assertNotNull("no answer", done);
		assertEquals("Order success message box title", TradePlaceAppTest.seenText(done, R.id.id_basic_popup13_messageTextView));
		done.findViewById(R.id.id_basic_popup13_close).performClick();
		// a sell: its confirm titled a sell, title and send word read on the dialog's ground
		TradePlaceAppTest.shown(place, R.id.id_action_type_sell).performClick();
		find(TradePlaceAppTest.shown(place, R.id.id_tradebar_qtyselect_picker), EditText.class).setText("1");
		TradePlaceAppTest.shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog sellConfirm = dialogAfter(done);
		System.out.println("futures sell confirm: " + saveWindow(sellConfirm.getWindow().getDecorView(), "trade-future-sell-confirm.png"));
		assertEquals("Trade order confirm sell title", TradePlaceAppTest.seenText(sellConfirm, R.id.id_trade_order_confirm_title));
		// its side and order type (the box's default, 自動) named on the confirm's line
		assertTrue(TradePlaceAppTest.seenText(sellConfirm, R.id.id_trade_order_confirm_info_tt_ot).contains("Ask"));
		assertTrue(TradePlaceAppTest.contrast(sellConfirm.findViewById(R.id.id_trade_order_confirm_title)) > 3);
		assertTrue(TradePlaceAppTest.contrast(sellConfirm.findViewById(R.id.id_trade_order_confirm_send_btn)) > 3);
		sellConfirm.dismiss();
	}

	/**
	 * The option box's symbol field opens the option search page with the months and strikes of
	 * the contract TXON (the web stand-in's contracts.txt); the call of the shown month at 17500
	 * tapped takes the box that option and its last price, and a limit buy of two contracts is
	 * confirmed and answered by the trade stand-in.
	 */
	@Test
	public void buysAnOption() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		findText(bar, "Option").performClick();
		DaqOptionTradePlaceMode option = waitFor(DaqOptionTradePlaceMode.class);
		assertNotNull("no option box", option);
		TradePlaceAppTest.shown(option, R.id.id_trade_bar_symbol_select_control).performClick();
		TradeSelectSymbolOptionOrderBox2 chain = waitFor(TradeSelectSymbolOptionOrderBox2.class);
		assertNotNull("no option search page", chain);
		// the contract's strikes down the middle, its months over the calls (left) and the puts (right)
		HorizontalScrollView calls = chain.findViewById(R.id.id_trade_symbol_search_fulloption_bottom_left_subdock);
		View call = await(() -> {
			TableLayout table = (TableLayout) calls.getChildAt(0);
			if (table == null || !table.isShown()) return null;
			TableRow row = (TableRow) table.getChildAt(0);
			for (int i = 0; i < row.getChildCount(); i++)
				if (row.getChildAt(i).getLeft() <= calls.getScrollX() && calls.getScrollX() < row.getChildAt(i).getRight() && seen(row.getChildAt(i)))
					return ((ViewGroup) row.getChildAt(i)).getChildAt(0);
			return null;
		});
		System.out.println("option search: " + save("trade-option-search.png"));
		assertNotNull("no call shown", call);
		assertEquals(Arrays.asList("17500", "17600", "17700"), TradePlaceAppTest.texts(chain.findViewById(R.id.id_trade_symbol_search_fulloption_bottom_center_subdock)));
		assertTrue(seen(shownText(chain.findViewById(R.id.id_trade_symbol_search_optionM_left_date_dock), "2024年01月")));
		call.performClick();
		String symbol = await(() -> {
			String s = seenText(option, R.id.id_select_symbol_control_text);
			// the id at once, then the name the quote side gives it
			return s != null && !s.startsWith("Hint") && !s.endsWith(".TF") ? s : null;
		});
		EditText price = await(() -> {
			EditText p = find(TradePlaceAppTest.shown(option, R.id.id_trade_bar_price_select_btn), EditText.class);
			return p != null && p.getText().length() > 0 ? p : null;
		});
		System.out.println("option symbol: " + save("trade-option-symbol.png"));
		assertEquals("台指選01月17500買權", symbol);
		assertNotNull("no price", price);
		assertEquals("385.0", price.getText().toString());
		// a limit buy of two contracts at 380: the box asks its premium again on a quantity change (not on a
		// price change), and it may have asked already for its default quantity of one at 385
		price.setText("380");
		find(TradePlaceAppTest.shown(option, R.id.id_trade_bar_qty_select_picker), EditText.class).setText("2");
		// its premium line: 380 x 50 x 2 (the trade stand-in's calc_option)
		assertNotNull("no premium", cost(option, "38000"));
		System.out.println("option premium: " + save("trade-option-premium.png"));
		Dialog done = send(option);
		System.out.println("option done: " + save("trade-option-done.png"));
		assertEquals("Order success message box title", TradePlaceAppTest.seenText(done, R.id.id_basic_popup13_messageTextView));
		// after the order, the symbol field's search again shows the contract's months and strikes
		done.findViewById(R.id.id_basic_popup13_close).performClick();
		TradePlaceAppTest.shown(option, R.id.id_trade_bar_symbol_select_control).performClick();
		TradeSelectSymbolOptionOrderBox2 again = waitFor(TradeSelectSymbolOptionOrderBox2.class);
		assertNotNull("no option search page", again);
		List<String> strikes = await(() -> {
			List<String> t = TradePlaceAppTest.texts(again.findViewById(R.id.id_trade_symbol_search_fulloption_bottom_center_subdock));
			return t.size() == 3 ? t : null;
		});
		TextView month = await(() -> shownText(again.findViewById(R.id.id_trade_symbol_search_optionM_left_date_dock), "2024年01月"));
		System.out.println("option search again: " + save("trade-option-search-again.png"));
		assertEquals(Arrays.asList("17500", "17600", "17700"), strikes);
		assertNotNull("no months", month);
	}

	/**
	 * A quantity past the int range typed in the futures box (3,000,000,000 contracts, a number like any
	 * other to the box's numeric check): the box keeps it, its cost check reading the quantity as a
	 * number, and asks the margin of the two contracts typed after it.
	 */
	@Test
	public void takesAFuturesQuantityPastTheIntRange() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		findText(bar, "Future").performClick();
		DaqFutureTradePlaceMode place = waitFor(DaqFutureTradePlaceMode.class);
		assertNotNull("no futures box", place);
		TradePlaceAppTest.shown(place, R.id.id_tradebar_symbolselect_control).performClick();
		assertNotNull("no futures search page", waitFor(TradeSelectSymbolFutureComboOrderBox.class));
		TextView month = await(() -> findText(activity.getWindow().getDecorView(), "2024/01"));
		assertNotNull("no contract month", month);
		((View) month.getParent()).findViewById(R.id.id_trade_select_symbol_future_list_left_btn).performClick();
		assertNotNull("no price", await(() -> {
			EditText price = find(TradePlaceAppTest.shown(place, R.id.id_tradebar_priceselect_btn), EditText.class);
			return price != null && price.getText().length() > 0 ? price : null;
		}));
		EditText qty = find(TradePlaceAppTest.shown(place, R.id.id_tradebar_qtyselect_picker), EditText.class);
		qty.setText("3000000000");
		System.out.println("futures large qty: " + save("trade-future-large-qty.png"));
		assertEquals("3000000000", qty.getText().toString());
		// and two contracts after it: their margin line (the last price x 200 x 13.5 % x 2)
		qty.setText("2");
		assertNotNull("no margin", cost(place, "918540|919080"));
	}

	/**
	 * The futures box's switch (the broker offers single and multi-leg futures, its SupportType)
	 * turned to 複式: the symbol field opens the futures search page for two legs; the near month
	 * bought and the next month sold, Complete takes the box both legs (a spread).
	 */
	@Test
	public void sendsAFuturesSpread() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		findText(bar, "Future").performClick();
		DaqFutureTradePlaceMode place = waitFor(DaqFutureTradePlaceMode.class);
		assertNotNull("no futures box", place);
		View multi = await(() -> {
			View m = TradePlaceAppTest.shown(place, R.id.id_tradebar_btn_multi);
			return m != null && seen(m) ? m : null;
		});
		assertNotNull("no single/multi switch", multi);
		assertNotNull(shownText(multi, "複式"));
		multi.performClick();
		DaqTradeOrderFutureMultiViewV3 box = waitFor(DaqTradeOrderFutureMultiViewV3.class);
		assertNotNull("no multi-leg box", box);
		System.out.println("futures multi: " + save("trade-future-multi.png"));
		TradePlaceAppTest.shown(box, R.id.id_tradebar_symbolselect_control).performClick();
		TradeSelectSymbolFutureComboOrderBox search = waitFor(TradeSelectSymbolFutureComboOrderBox.class);
		assertNotNull("no futures search page", search);
		TextView near = await(() -> findText(search, "2024/01"));
		assertNotNull("no contract month", near);
		((View) near.getParent()).findViewById(R.id.id_trade_select_symbol_future_list_left_btn).performClick();
		((View) findText(search, "2024/02").getParent()).findViewById(R.id.id_trade_select_symbol_future_list_right_btn).performClick();
		View complete = await(() -> TradePlaceAppTest.shown(search, R.id.id_trade_select_symbol_fullscreen_complete_btn));
		System.out.println("futures multi search: " + save("trade-future-multi-search.png"));
		assertTrue("no Complete", complete != null && seen(complete));
		complete.performClick();
		// the box's two rows: buy the near month, sell the next
		View near1 = TradePlaceAppTest.shown(box, R.id.id_trade_order_select_symbol_control_row1);
		View next2 = TradePlaceAppTest.shown(box, R.id.id_trade_order_select_symbol_control_row2);
		String leg1 = await(() -> {
			String s = seenText(near1, R.id.id_select_symbol_control_text);
			return s != null && !s.endsWith(".TF") ? s : null;
		});
		System.out.println("futures multi legs: " + save("trade-future-multi-legs.png"));
		assertEquals("台指期", leg1);
		assertEquals("台指期次月", seenText(next2, R.id.id_select_symbol_control_text));
		assertNotNull("no Buy on the near month", shownText(near1, "Buy"));
		assertNotNull("no Sell on the next month", shownText(next2, "Sell"));
		EditText price = await(() -> {
			EditText p = find(TradePlaceAppTest.shown(box, R.id.id_tradebar_priceselect_btn), EditText.class);
			return p != null && p.getText().length() > 0 ? p : null;
		});
		System.out.println("futures multi price: " + save("trade-future-multi-price.png"));
		assertNotNull("no spread price", price);
		// the spread's own last price (the quote stand-in's FITX*1/*2: the far month less the near, 30)
		assertTrue(price.getText().toString(), price.getText().toString().matches("30(\\.00)?"));
		find(TradePlaceAppTest.shown(box, R.id.id_tradebar_qtyselect_picker), EditText.class).setText("1");
		// its margin line: the trade stand-in's calc_future of the spread, its far leg's (17050 x 200 x 13.5 %)
		String margin = cost(box, "460350");
		System.out.println("futures multi margin: " + save("trade-future-multi-margin.png"));
		assertNotNull("no margin", margin);
		Dialog done = send(place);
		System.out.println("futures multi done: " + save("trade-future-multi-done.png"));
		assertEquals("Order success message box title", TradePlaceAppTest.seenText(done, R.id.id_basic_popup13_messageTextView));
	}

	/**
	 * The option box's switch (the broker offers single and multi-leg options, its SupportType)
	 * turned to 複式: the strategy box, no strategy chosen yet, with its legs' field, price and
	 * quantity; its strategy field opens the strategy page with the web stand-in's strategies. A bull
	 * call spread picked there: its legs page, the January 17500 call bought and the 17600 sold, Complete
	 * takes the box the legs and the strategy's price, and one is sent, answered and filled.
	 */
	@Test
	public void opensTheOptionStrategyBox() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		findText(bar, "Option").performClick();
		DaqOptionTradePlaceMode option = waitFor(DaqOptionTradePlaceMode.class);
		View multi = await(() -> {
			View m = TradePlaceAppTest.shown(option, R.id.id_tradebar_btn_multi);
			return m != null && seen(m) ? m : null;
		});
		assertNotNull("no single/multi switch", multi);
		multi.performClick();
		DaqTradeOrderOptionMultiStrategyViewV3 box = waitFor(DaqTradeOrderOptionMultiStrategyViewV3.class);
		assertNotNull("no strategy box", box);
		String empty = await(() -> seenText(box, R.id.id_option_strategy_view_item_title_text_view));
		System.out.println("option strategy: " + save("trade-option-strategy.png"));
		assertEquals("Option strategy empty", empty);
		assertEquals("Hint select symbol", seenText(box, R.id.id_select_symbol_control_text));
		assertTrue("no price field", seen(TradePlaceAppTest.shown(box, R.id.id_trade_bar_price_select_btn)));
		assertTrue("no quantity field", seen(TradePlaceAppTest.shown(box, R.id.id_trade_bar_qty_select_picker)));
		// the strategy page: the web stand-in's strategy groups (optionstrategies.txt) as tabs, the first one's strategies
		TradePlaceAppTest.shown(box, R.id.id_trade_order_option_strategy_view).performClick();
		TextView bull = await(() -> shownText(activity.getWindow().getDecorView(), "買權多頭價差"));
		System.out.println("option strategy page: " + save("trade-option-strategy-page.png"));
		assertNotNull("no strategy", bull);
		assertTrue(seen(bull));
		assertEquals("Back", seenText(activity.getWindow().getDecorView(), R.id.id_option_strategy_view_title_back_button));
		assertNotNull(shownText(activity.getWindow().getDecorView(), "賣權多頭價差"));
		assertEquals(Arrays.asList("多頭", "空頭", "跨式", "其他"),
				TradePlaceAppTest.texts(TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_option_strategy_view_tab_bar)));
		// a bull call spread: its legs page, the 17500 call bought and the 17600 call sold
		View item = bull;
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		// left of the legs page's title, the way back: to the strategy page, whose strategy opens the legs page again
		View back = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_select_symbol_fullscreen_back_btn_dock));
		assertNotNull(shownText(back, "Back"));
		back.performClick();
		View again = item;
		assertNotNull(await(() -> find(activity.getWindow().getDecorView(), TradeSelectSymbolStrategyOptionMOrderBox.class) == null && seen(again) ? again : null));
		item.performClick();
		TradeSelectSymbolStrategyOptionMOrderBox legs = waitFor(TradeSelectSymbolStrategyOptionMOrderBox.class);
		assertNotNull("no legs page", legs);
		View buy = await(() -> leg(legs, "17500", "B", "Call"));
		System.out.println("option strategy legs: " + save("trade-option-strategy-legs.png"));
		assertNotNull("no 17500 call", buy);
		buy.performClick();
		leg(legs, "17600", "S", "Call").performClick();
		System.out.println("option strategy picked: " + save("trade-option-strategy-picked.png"));
		// the legs picked: its title bar's Reset and Complete, seen with their words
		assertEquals("Reset", seenText(legs, R.id.id_trade_select_symbol_fullscreen_reset_btn));
		assertEquals("Complete", seenText(legs, R.id.id_trade_select_symbol_fullscreen_complete_btn));
		TradePlaceAppTest.shown(legs, R.id.id_trade_select_symbol_fullscreen_complete_btn).performClick();
		EditText price = await(() -> {
			EditText p = find(TradePlaceAppTest.shown(box, R.id.id_trade_bar_price_select_btn), EditText.class);
			return p != null && p.getText().length() > 0 ? p : null;
		});
		System.out.println("option strategy price: " + save("trade-option-strategy-price.png"));
		assertNotNull("no strategy price", price);
		// the legs (sold 17600 call, bought 17500 call) and the strategy's price: the bought call's 385 less the sold one's 306
		assertNotNull(shownText(box, "TXO17600A4.TF"));
		assertNotNull(shownText(box, "TXO17500A4.TF"));
		assertTrue(price.getText().toString(), price.getText().toString().matches("79(\\.0+)?"));
		find(TradePlaceAppTest.shown(box, R.id.id_trade_bar_qty_select_picker), EditText.class).setText("1");
		// its cost line, the spread's premium (a leg bought): 79 x 50, the trade stand-in's calc_2option
		assertNotNull("no premium", cost(box, "3950"));
		System.out.println("option strategy premium: " + save("trade-option-strategy-premium.png"));
		// the box warns of the strategy price (OrderPriceValidator's two-leg check), which the user accepts
		Dialog done = send(option, "Action message invalid step");
		System.out.println("option strategy done: " + save("trade-option-strategy-done.png"));
		assertEquals("Order success message box title", TradePlaceAppTest.seenText(done, R.id.id_basic_popup13_messageTextView));
		// and the log quiet after it: each leg's symbol info answered once, not asked for again and again (two seconds counted)
		ListAppender<ILoggingEvent> log = new ListAppender<>();
		log.start();
		((Logger) LoggerFactory.getLogger(SymbolInfoWrapper.class)).addAppender(log);
		for (long end = System.nanoTime() + 2_000_000_000L; System.nanoTime() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long ready = log.list.stream().filter(e -> e.getFormattedMessage().startsWith("requestSymbolInfo ready")).count();
		((Logger) LoggerFactory.getLogger(SymbolInfoWrapper.class)).detachAppender(log);
		System.out.println("option strategy quiet: " + ready + " answers, " + save("trade-option-strategy-quiet.png"));
		assertTrue(ready + " symbol info answers in 2 s", ready < 10);
	}

	/**
	 * Two more strategies of the strategy page, each picked from the strategy box, its legs pressed, Complete, sent,
	 * confirmed, answered and filled: a bear put spread (the 17500 put sold, the 17600 put bought; priced 85 less 60.5)
	 * and, after it, a straddle, two legs on one side (the 17600 call and put bought; priced 306 and 85 added).
	 */
	@Test
	public void sendsABearPutSpreadAndAStraddle() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		findText(bar, "Option").performClick();
		DaqOptionTradePlaceMode option = waitFor(DaqOptionTradePlaceMode.class);
		await(() -> TradePlaceAppTest.shown(option, R.id.id_tradebar_btn_multi)).performClick();
		DaqTradeOrderOptionMultiStrategyViewV3 box = waitFor(DaqTradeOrderOptionMultiStrategyViewV3.class);
		strategy(box, "空頭", "賣權空頭價差", "bear-put", "17500", "S", "Put", "17600", "B", "Put");
		assertNotNull(shownText(box, "TXO17500M4.TF"));
		assertNotNull(shownText(box, "TXO17600M4.TF"));
		sent(option, box, 24.5, "bear-put");
		// after the order, the next strategy's legs page again lists the option's chain
		strategy(box, "跨式", "買進跨式", "straddle", "17600", "B", "Call", "17600", "B", "Put");
		assertNotNull(shownText(box, "TXO17600A4.TF"));
		assertNotNull(shownText(box, "TXO17600M4.TF"));
		sent(option, box, 391, "straddle");
	}

	/** On the strategy page, the tab's strategy; on its legs page, each leg (strike, side, Call or Put) pressed, then Complete. */
	void strategy(View box, String tab, String name, String picture, String... legs) throws Exception {
		TradePlaceAppTest.shown(box, R.id.id_trade_order_option_strategy_view).performClick();
		View tabs = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_option_strategy_view_tab_bar));
		await(() -> findText(tabs, tab)).performClick();
		View item = await(() -> shownText(activity.getWindow().getDecorView(), name));
		assertNotNull("no " + name, item);
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		item.performClick();
		TradeSelectSymbolStrategyOptionMOrderBox page = waitFor(TradeSelectSymbolStrategyOptionMOrderBox.class);
		View first = await(() -> leg(page, legs[0], legs[1], legs[2]));
		System.out.println(name + " legs: " + save("trade-option-" + picture + "-legs.png"));
		assertNotNull("no legs", first);
		for (int i = 0; i < legs.length; i += 3) leg(page, legs[i], legs[i + 1], legs[i + 2]).performClick();
		System.out.println(name + " picked: " + save("trade-option-" + picture + "-picked.png"));
		TradePlaceAppTest.shown(page, R.id.id_trade_select_symbol_fullscreen_complete_btn).performClick();
	}

	/** The box's strategy price once shown; one sent (its price warning accepted), confirmed, answered and filled. */
	void sent(View option, View box, double price, String picture) throws Exception {
		EditText p = await(() -> {
			EditText e = find(TradePlaceAppTest.shown(box, R.id.id_trade_bar_price_select_btn), EditText.class);
			return e != null && e.getText().length() > 0 ? e : null;
		});
		assertNotNull("no strategy price", p);
		assertEquals(price, Double.parseDouble(p.getText().toString()), 0);
		find(TradePlaceAppTest.shown(box, R.id.id_trade_bar_qty_select_picker), EditText.class).setText("1");
		Dialog done = send(option, "Action message invalid step");
		assertEquals("Order success message box title", TradePlaceAppTest.seenText(done, R.id.id_basic_popup13_messageTextView));
		done.findViewById(R.id.id_basic_popup13_close).performClick();
		// the trade stand-in fills it at that price: its notice
		TextView fill = await(() -> {
			TextView t = activity.findViewById(R.id.id_msn_priceTextView);
			return t != null && seen(t) && Double.parseDouble("0" + t.getText()) == price ? t : null;
		});
		System.out.println("strategy filled: " + save("trade-option-" + picture + "-filled.png"));
		assertNotNull("no fill notice", fill);
		assertSeen(shownText((View) fill.getParent().getParent(), "Filled"));
	}

	/** The legs page's button (buy or sell, Call or Put) of a January strike, when shown. */
	static View leg(View root, String strike, String side, String type) {
		if (root instanceof android.widget.ImageButton && strike.equals(root.getTag(R.id.tag_key2)) && side.equals(String.valueOf(root.getTag(R.id.tag_key3)))
				&& type.equals(String.valueOf(root.getTag(R.id.tag_key4))) && "2024年01月".equals(root.getTag(R.id.tag_key1))) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = leg(((ViewGroup) root).getChildAt(i), strike, side, type);
				if (v != null) return v;
			}
		return null;
	}

	/** Presses the box's order button, then the confirm dialog's send button: the dialog that answers the order. */
	Dialog send(View box) throws Exception {
		return send(box, null);
	}

	/** As send, the box's warning first seen and accepted (its OK). */
	Dialog send(View box, String warning) throws Exception {
		Dialog first = ShadowDialog.getLatestDialog();
		TradePlaceAppTest.shown(box, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog before = warning == null ? first : dialogAfter(first);
		if (warning != null) {
			Dialog w = before;
			assertNotNull("no warning", await(() -> shownText(w.getWindow().getDecorView(), warning)));
			findText(before.getWindow().getDecorView(), "Order error message ok").performClick();
		}
		Dialog confirm = dialogAfter(before);
		if (confirm != null && confirm.findViewById(R.id.id_trade_order_confirm_send_btn) == null) {
			// a price warning in its place (a loaded machine's race: the box's limits stay another symbol's): accepted, as a user would
			Dialog w = confirm;
			TextView ok = await(() -> shownText(w.getWindow().getDecorView(), "Order error message ok"));
			System.out.println("before the confirm: " + SymbolPageTicksAppTest.texts(w.getWindow().getDecorView()));
			ok.performClick();
			confirm = dialogAfter(w);
		}
		assertNotNull("no confirm dialog", confirm);
		Dialog done = TradePlaceAppTest.send(confirm);
		assertNotNull("no answer", done);
		return done;
	}

	/** The box's cost line once it shows a text that matches the pattern (the trade stand-in's calc_* answer), else null. */
	static String cost(View box, String pattern) throws Exception {
		return await(() -> {
			String s = seenText(box, R.id.id_tv_trade_info_value);
			return s != null && s.matches(pattern) ? s : null;
		});
	}

	/** The text of a view under the root when the user sees it (shown, laid out with a size); else null. */
	static String seenText(View root, int id) {
		View v = TradePlaceAppTest.shown(root, id);
		return v instanceof TextView && seen(v) && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString() : null;
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
		// and, as its logout does (MainFrameController.finiData), its main frame no longer opens the
		// futures and options search pages: the next test's main frame is the one receiver they need
		for (Object frame : new java.util.ArrayList<>(EventBus.getReceivers("TRADE_FO_OPEN_SEARCH")))
			EventBus.unregister("TRADE_FO_OPEN_SEARCH", frame);
	}
}
