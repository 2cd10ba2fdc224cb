package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.tabs.TabLayout;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.setting.lightingorder.LightingOrderSettingController;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.mode.trade.more.flash.FlashPlaceMatchAvgView;
import com.garnebex.djcoreapp.mode.trade.more.flash.FlashPlaceMode;
import com.garnebex.djcoreapp.mode.trade.more.flash.FlashPlaceOrderConditionView;
import com.garnebex.djcoreapp.mode.trade.more.flash.FlashPlaceStepOrderSettingView;
import com.garnebex.djcoreapp.view.place.BatchOrderConfirmView;
import com.garnebex.djcoreapp.mode.trade.more.flash.PriceRecycleView;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.trade.symbolselect.widget.flash.FlashPlaceTradeSelectMenu;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.fivepricekeyboard.TradeFivePriceKeyboardV3;
import com.garnebex.djcoreview.widget.text.FieldTextView;

/**
 * The flash (ladder) order as a user reaches it: settings → 閃電下單 switched on and saved, then
 * the stock order box's five-price keyboard with 2330 and its flash button.
 */
@Config(qualifiers = "w411dp-h891dp")
public class FlashOrderAppTest extends AppDriver {

	@Test
	public void placesAnOrderOnTheLadder() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		// home → menu → settings → 閃電下單: the switch on, saved with the title bar's right text
		View menuButton = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		menuButton.performClick();
		Dialog menu = await(ShadowDialog::getLatestDialog);
		findText(menu.getWindow().getDecorView(), activity.getString(R.string.home_page_settings_setting)).performClick();
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		((View) await(() -> findText(settings, "閃電下單")).getParent()).performClick();
		LightingOrderSettingController lighting = waitFor(LightingOrderSettingController.class);
		// the switch row's name and description readable on the row's own ground
		for (int id : new int[] {R.id.id_widget_more_setting_switch_item_nameTextView, R.id.id_widget_more_setting_switch_item_descTextView}) {
			TextView text = await(() -> shownText(lighting.findViewById(id), ""));
			float ground = Color.luminance(((ColorDrawable) ((View) text.getParent()).getBackground()).getColor());
			assertTrue((Color.luminance(text.getCurrentTextColor()) + 0.05) / (ground + 0.05) > 3);
		}
		lighting.findViewById(R.id.id_widget_more_setting_switch_item_switch).performClick();
		System.out.println("lighting order on: " + save("flash-setting.png"));
		lighting.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		await(() -> seen(lighting) ? null : lighting);
		settings.findViewById(R.id.id_common_titleBar_leftImageView).performClick();

		// Trade → the stock box with 2330: its keyboard's flash button, enabled, opens the ladder
		DaqStockTradePlaceMode place = TradePlaceAppTest.openStockBox(this, tabs);
		View flash = find(place, TradeFivePriceKeyboardV3.class).findViewById(R.id.id_five_price_flash_place);
		assertNotNull("the flash button is not seen", shownText(flash, "閃電下單"));
		assertTrue(flash.isEnabled());
		System.out.println("box: " + save("flash-box.png"));
		flash.performClick();
		FlashPlaceMode mode = waitFor(FlashPlaceMode.class);
		assertNotNull("no flash order page", mode);
		PriceRecycleView ladder = await(() -> find(mode, PriceRecycleView.class));
		// the ladder centred on the quote stand-in's last price (609), a price a row, the book's sizes beside them
		View last = await(() -> row(ladder, "609.00"));
		assertNotNull("the last price is not on the ladder", last);
		for (String price : new String[] {"612.00", "611.00", "610.00", "608.00", "607.00", "606.00", "605.00"}) {
			assertNotNull(price, await(() -> row(ladder, price)));   // the ladder may still be scrolling to its centre
		}
		System.out.println("ladder: " + save("flash-ladder.png"));
		// the title bar's back and menu with their image, order query with its word; the quantity picker's - and +
		assertTrue(seen(find(mode.findViewById(R.id.id_flash_place_back), ImageView.class)));
		assertTrue(seen(find(mode.findViewById(R.id.id_flash_place_menu), ImageView.class)));
		assertNotNull(shownText(mode.findViewById(R.id.id_flash_place_order_query), activity.getString(R.string.string_trade_order_query)));
		View picker = mode.findViewById(R.id.id_flash_place_order_condition_qty_picker);
		assertNotNull(shownText(picker.findViewById(R.id.id_xnumberpicker_button_decrease_group), "-"));
		assertNotNull(shownText(picker.findViewById(R.id.id_xnumberpicker_button_increase_group), "+"));

		// the quantity shows its default, 1, once the symbol's trade id comes in; a tap on
		// 605's buy cell: confirmed, taken and filled by the trade stand-in
		EditText qty = find(mode.findViewById(R.id.id_flash_place_order_condition_qty_picker), EditText.class);
		assertNotNull("the quantity is not seen", qty);
		assertNotNull("the quantity does not show its default 1", await(() -> seen(qty) && "1".equals(qty.getText().toString()) ? qty : null));
		Dialog before = ShadowDialog.getLatestDialog();
		row(ladder, "605.00").findViewById(R.id.id_flash_place_row_bid_order).performClick();
		Dialog confirm = dialogAfter(before);
		assertNotNull("no confirm", confirm);
		assertEquals("605.00Price unit", text(confirm, R.id.id_trade_order_confirm_info_price));
		assertEquals("1Stock unit", text(confirm, R.id.id_trade_order_confirm_info_qty));
		confirm.findViewById(R.id.id_trade_order_confirm_send_btn).performClick();
		// the trade stand-in fills it at its last price (602): the fill's notice comes in over the ladder
		View decor = activity.getWindow().getDecorView();
		TextView filled = await(() -> shownText(decor, "X0001"));
		System.out.println("ladder with the fill: " + save("flash-filled.png"));
		assertNotNull("no fill notice", filled);
		assertNotNull(shownText(decor, "Filled"));
		assertNotNull(shownText(decor, "Cash 台積電"));
		assertNotNull(shownText(decor, "602"));
		// the ladder shows the order at its price: 605's buy cell its lot matched, "(1)"
		assertNotNull("605's buy cell does not show the fill", cell(ladder, "605.00", R.id.id_flash_place_row_bid_order, "(1)"));

		// a sell of that lot at 614, above the last price: it works on, and 614's sell cell shows it, "1(0)"
		await(() -> row(ladder, "614.00")).findViewById(R.id.id_flash_place_row_ask_order).performClick();
		Dialog sell = dialogAfter(confirm);
		assertEquals("614.00Price unit", text(sell, R.id.id_trade_order_confirm_info_price));
		sell.findViewById(R.id.id_trade_order_confirm_send_btn).performClick();
		TextView working = cell(ladder, "614.00", R.id.id_flash_place_row_ask_order, "1(0)");
		System.out.println("ladder with the orders: " + save("flash-ladder-orders.png"));
		assertNotNull("614's sell cell does not show the working order", working);
		assertTrue(seen(working));

		// the bottom panel's third page, the match average: its cells seen within the page, titled
		FlashPlaceMatchAvgView avg = panel(mode, 2, FlashPlaceMatchAvgView.class);
		System.out.println("match average: " + save("flash-match-avg.png"));
		assertNotNull("the match average page is not shown", avg);
		Rect page = new Rect(), cell = new Rect();
		avg.getGlobalVisibleRect(page);
		for (int id : new int[] {R.id.id_flash_place_match_avg_qty_title, R.id.id_flash_place_match_avg_qty, R.id.id_flash_place_match_avg_cost_title,
				R.id.id_flash_place_short_value, R.id.id_flash_place_match_avg_profit_title, R.id.id_flash_place_match_avg_profit}) {
			View c = avg.findViewById(id);
			assertTrue("a cell off the page", seen(c) && c.getGlobalVisibleRect(cell) && page.contains(cell));
		}
		assertNotNull(shownText(avg, activity.getString(R.string.string_flash_place_match_avg_qty)));

		// the fifth page, step orders, switched on: a sell at 616 is two, 616 and a step up 617, which the batch confirm lists
		FlashPlaceStepOrderSettingView step = panel(mode, 4, FlashPlaceStepOrderSettingView.class);
		assertNotNull("the step order page is not shown", step);
		step.findViewById(R.id.id_flash_place_step_order_switch).performClick();
		System.out.println("step orders: " + save("flash-step-order.png"));
		assertNotNull(shownText(step, activity.getString(R.string.string_flash_place_step_order_switch_on)));
		// its setting: a count of two picked, then cancelled; switched off and on again, the count stays one
		Dialog shown = ShadowDialog.getLatestDialog();
		step.findViewById(R.id.id_flash_place_step_order_container).performClick();
		Dialog setting = dialogAfter(shown);
		assertNotNull("no step order setting", setting);
		((ViewGroup) setting.findViewById(R.id.id_popup11_second_grid_layout)).getChildAt(1).performClick();
		setting.cancel();
		for (int i = 0; i < 2; i++) step.findViewById(R.id.id_flash_place_step_order_switch).performClick();
		row(ladder, "616.00").findViewById(R.id.id_flash_place_row_ask_order).performClick();
		BatchOrderConfirmView batch = waitFor(BatchOrderConfirmView.class);
		assertNotNull("no batch confirm", batch);
		assertNotNull(await(() -> shownText(batch, "617.00")));
		System.out.println("batch confirm: " + save("flash-batch-confirm.png"));
		assertNotNull(shownText(batch, "616.00"));
		assertNull("the cancelled count is used", shownText(batch, "618.00"));
		assertNotNull(shownText(batch, activity.getString(R.string.string_UIT_Confirm)));
		batch.findViewById(R.id.id_batch_order_cancel).performClick();

		// the notices closed, the symbol name opens the symbol picker: its tabs with their words, its close image
		await(() -> seen(batch) ? null : batch);
		closeNotices(decor);
		mode.findViewById(R.id.id_flash_place_symbol_name).performClick();
		FlashPlaceTradeSelectMenu symbols = waitFor(FlashPlaceTradeSelectMenu.class);
		assertNotNull("no symbol picker", symbols);
		assertNotNull(shownText(symbols, activity.getString(R.string.string_stock)));
		assertNotNull(shownText(symbols, activity.getString(R.string.string_option)));
		assertTrue(seen(symbols.findViewById(R.id.id_flash_place_trade_select_menu_container_close)));
		// its recent page, for a user with no history yet, says it has no data
		TextView noData = await(() -> shownText(symbols, activity.getString(R.string.string_SYM_SymbolSearchNoData)));
		System.out.println("symbol picker: " + save("flash-symbol-picker.png"));
		assertNotNull("the recent page shows no no-data words", noData);
		// its stock page lists the trade groups (SymbolTradeStock_XQM); 2317 searched there and picked
		symbols.findViewById(R.id.id_flash_place_trade_select_menu_container_tab_stock).performClick();
		View pages = symbols.findViewById(R.id.id_flash_place_trade_select_menu_container_viewpager);
		assertNotNull(await(() -> shownText(pages, "上市")));
		ClearableEditText keyword = find(pages, ClearableEditText.class);
		System.out.println("symbol picker's stock page: " + save("flash-symbol-picker-stock.png"));
		// its search field seen with its hint, readable on the ground
		assertEquals(activity.getString(R.string.string_SYM_SymbolSearchHint), String.valueOf(keyword.getEditText().getHint()));
		assertTrue("the search field is not seen", seen(keyword.getEditText()) && contrast(keyword.getEditText()) >= 4.5);
		keyword.getEditText().setText("2317");
		((View) await(() -> shownText(pages, "鴻海")).getParent()).performClick();
		// the ladder and the title follow it: 鴻海's prices about its reference 100.50, readable on the dark ground
		for (String price : new String[] {"101.00", "100.50", "100.00"}) {
			assertTrue(price, contrast(await(() -> row(ladder, price)).findViewById(R.id.id_flash_place_row_price)) >= 4.5);
		}
		System.out.println("picked: " + save("flash-picked.png"));
		assertNotNull(shownText(mode.findViewById(R.id.id_flash_place_symbol_name), "鴻海 2317"));
		// the quantity shows its default 1 again, as on the first symbol; raised with + to 2 and a buy at 101.00
		// sent on 鴻海: the trade stand-in fills it, whose notice names it
		step.findViewById(R.id.id_flash_place_step_order_switch).performClick();
		FlashPlaceOrderConditionView condition = panel(mode, 1, FlashPlaceOrderConditionView.class);
		assertNotNull("the quantity does not show its default 1", await(() -> "1".equals(qty.getText().toString()) ? qty : null));
		condition.findViewById(R.id.id_xnumberpicker_button_increase).performClick();
		assertNotNull("+ does not raise the quantity to 2", await(() -> seen(qty) && "2".equals(qty.getText().toString()) ? qty : null));
		System.out.println("picked, quantity 2: " + save("flash-picked-qty.png"));
		Dialog shownBefore = ShadowDialog.getLatestDialog();
		row(ladder, "101.00").findViewById(R.id.id_flash_place_row_bid_order).performClick();
		Dialog buy = dialogAfter(shownBefore);
		assertEquals("101.00Price unit", text(buy, R.id.id_trade_order_confirm_info_price));
		assertEquals("2Stock unit", text(buy, R.id.id_trade_order_confirm_info_qty));
		buy.findViewById(R.id.id_trade_order_confirm_send_btn).performClick();
		assertNotNull("no fill of 鴻海", await(() -> shownText(decor, "Cash 鴻海")));
		System.out.println("filled: " + save("flash-picked-filled.png"));
		// the picker opened again: its recent page lists 鴻海, the symbol picked
		closeNotices(decor);
		mode.findViewById(R.id.id_flash_place_symbol_name).performClick();
		FlashPlaceTradeSelectMenu again = waitFor(FlashPlaceTradeSelectMenu.class);
		TextView recent = await(() -> shownText(again, "鴻海"));
		System.out.println("recent: " + save("flash-symbol-picker-recent.png"));
		assertNotNull("the recent page does not list 鴻海", recent);
		// the picker closed, order query lists 鴻海's order only, not 台積電's
		again.findViewById(R.id.id_flash_place_trade_select_menu_container_close).performClick();
		mode.findViewById(R.id.id_flash_place_order_query).performClick();
		ListView orders = await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(decor, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 && TradePlaceAppTest.rowTexts(l.getChildAt(0)).contains("2317.TW") ? l : null;
		});
		System.out.println("order list: " + save("flash-order-list.png"));
		assertNotNull("the order list does not show 鴻海's order alone", orders);
		assertEquals(1, orders.getChildCount());
	}

	/** Closes the notices at the top, one by one, as they lie over the page's top. */
	static void closeNotices(View decor) throws InterruptedException {
		await(() -> {
			View close = TradePlaceAppTest.shown(decor, R.id.id_msn_closeImageView);
			if (close == null) return decor;
			close.performClick();
			return null;
		});
	}

	/** The drawn view's highest contrast (1 to 21) with the window's ground. */
	static double contrast(View v) {
		Bitmap b = drawn(v);
		double most = 1, ground = Color.luminance(0xFF1C1C1E);
		for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) {
			if (Color.alpha(b.getPixel(x, y)) < 255) continue;
			double l = Color.luminance(b.getPixel(x, y));
			most = Math.max(most, (Math.max(l, ground) + 0.05) / (Math.min(l, ground) + 0.05));
		}
		return most;
	}

	/** The flash page's bottom panel at the tab, once it shows the page of the type. */
	static <T extends View> T panel(FlashPlaceMode mode, int tab, Class<T> type) throws Exception {
		((TabLayout) mode.findViewById(R.id.id_flash_place_bottom_panel_tab_layout)).getTabAt(tab).select();
		View pager = mode.findViewById(R.id.id_flash_place_bottom_panel);
		return await(() -> {
			T v = find(pager, type);
			return v != null && v.getLeft() == pager.getScrollX() ? v : null;
		});
	}

	/** The ladder's order cell at the price, once it shows the text. */
	TextView cell(ViewGroup ladder, String price, int id, String text) throws Exception {
		return await(() -> {
			View r = row(ladder, price);
			TextView t = r == null ? null : r.findViewById(id);
			return t != null && text.equals(t.getText().toString()) ? t : null;
		});
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The ladder's row seen at the price. */
	static View row(ViewGroup ladder, String price) {
		for (int i = 0; i < ladder.getChildCount(); i++) {
			View r = ladder.getChildAt(i);
			FieldTextView p = r.findViewById(R.id.id_flash_place_row_price);
			if (seen(r) && p.getField() != null && price.equals(p.getField().value)) return r;
		}
		return null;
	}

	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
		TradeSettingHelper.clearInstance();
	}
}
