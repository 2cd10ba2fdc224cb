package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djappbase.controller.mainframe.PageContainerHolder;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.DaqBillingCategoryView;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djmodebilling2.controller.BillingWindowController;
import com.garnebex.djcoreview.trade.view.DatePeriodView;
import com.garnebex.djcoreview.view.nodata.NoDataView;

/**
 * The trade page's More tab as a user meets it after the login: it opens on the billing mode of
 * the active (stock) account, whose category view lists the broker's account statements
 * (statement, unrealised and realised profit, from the broker file's billing menu). Before any
 * fill the statement opens on the billing page with no rows; after a buy of two lots and a sell
 * of one, each report lists what the trade stand-in filled.
 */
public class TradeMoreAppTest extends AppDriver {

	@Test
	public void listsTheAccountStatements() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		assertNotNull("no stock order page", waitFor(DaqStockTradePlaceMode.class));

		View grid = openMore();
		assertEquals(Arrays.asList("對帳單", "未實現損益", "已實現損益"),
				await(() -> TradePlaceAppTest.texts(seen(grid) ? grid : null)));
		System.out.println("more: " + save("trade-more.png"));
		// the statements and the manage-account button's word light on the page's dark ground
		assertTrue(dark(findText(grid, "對帳單")));
		assertTrue(dark(shownText(activity.getWindow().getDecorView(), "Trade account manager")));

		// no fill yet: the statement opens on the billing page, titled, with no rows
		View report = openReport(grid, "對帳單");
		assertNotNull("the statement shows no empty state", await(() -> find(report, NoDataView.class)));
		System.out.println("statement, none: " + save("trade-statement-empty.png"));
		// its close image, and its account bar naming the account
		assertNotNull(((android.widget.ImageView) TradePlaceAppTest.shown(report, R.id.id_billing_native_close)).getDrawable());
		View accountBar = TradePlaceAppTest.shown(report, R.id.id_billing_native_account_list_view);
		assertEquals("TISC 9801-9801234", await(() -> shownText(accountBar, "9801-9801234")).getText().toString());
	}

	/**
	 * After a buy of two lots and a sell of one (both filled by the trade stand-in at its last
	 * price, 602), the statement lists the two fills with their columns: symbol, date, time, side,
	 * lots, price, amount, fee, tax and net.
	 */
	@Test
	public void listsTheStatementAfterFills() throws Exception {
		View report = openReport(buyTwoSellOne(), "對帳單");
		ListView list = await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(report, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 2 && seen(l) ? l : null;
		});
		System.out.println("statement: " + save("trade-statement.png"));
		assertNotNull("the statement lists no two rows", list);
		assertTrue("the column titles are not on a dark ground", dark(TradePlaceAppTest.shown(report, R.id.id_quote_header_title)));
		assertTrue("the second row is cut off by the list", list.getChildAt(1).getBottom() <= list.getHeight());
		// the symbol (the fixed column), the trade date and time, the side and the lots; the
		// price, amount, fee, tax and net columns follow to the right, off the narrow screen
		List<String> buy = TradePlaceAppTest.rowTexts(list.getChildAt(0));
		List<String> sell = TradePlaceAppTest.rowTexts(list.getChildAt(1));
		assertEquals(Arrays.asList("2330.TW", "B", "2"), Arrays.asList(buy.get(0), buy.get(3), buy.get(4)));
		assertEquals(Arrays.asList("2330.TW", "S", "1"), Arrays.asList(sell.get(0), sell.get(3), sell.get(4)));
		for (List<String> row : Arrays.asList(buy, sell)) {
			assertTrue(row.get(1), row.get(1).matches("\\d{8}"));
			assertTrue(row.get(2), row.get(2).matches("\\d{2}:\\d{2}:\\d{2}"));
		}
	}

	/**
	 * The statement's filter (今日 by default, the broker file's Filter of 0060): after the two
	 * fills of the market's day (the quote stand-in's, where the pickers end, the trade stand-in's
	 * too), a chosen range of earlier days (自訂, the date period picker) shows no rows, and a
	 * range ending on that day lists them again.
	 */
	@Test
	public void listsNoFillsOutsideTheDateRange() throws Exception {
		View report = openReport(buyTwoSellOne(), "對帳單");
		assertNotNull("the statement lists no two rows", await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(report, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 2 && seen(l) ? l : null;
		}));
		View bar = TradePlaceAppTest.shown(report, R.id.id_billing_native_filter_tabbar);
		assertEquals(Arrays.asList("今日", "近一週", "近一月", "自訂"), TradePlaceAppTest.texts(bar));
		// the app's day is the market's once the quote stand-in's first alive reply (30 s on) sets its clock
		assertNotNull(await(() -> new SimpleDateFormat("yyyyMMdd").format(SystemStatus.getInstance().getLastUpdate()).equals(stubs.trade.book().day) ? bar : null));
		DatePeriodView picker = pickDays(findText(bar, "自訂"), 20, 10);
		System.out.println("picker: " + save("trade-statement-period.png"));
		View ok = picker.findViewById(R.id.date_period_ok);
		assertTrue("the picker's confirm button is not seen", seen(ok) && ok.getBottom() <= picker.getHeight());
		View start = picker.findViewById(R.id.date_period_date_picker_start);
		assertTrue("the picker's words are not light on its dark ground", android.graphics.Color.luminance(((TextView) ok).getCurrentTextColor()) > 0.5f
				&& android.graphics.Color.luminance(find(start, android.widget.EditText.class).getCurrentTextColor()) > 0.5f && android.graphics.Color.luminance(drawn(start).getPixel(1, 1)) < 0.1f);
		ok.performClick();
		assertNotNull("the range is not shown", await(() -> shownText(bar, range)));
		assertNotNull("the range shows no empty state", await(() -> find(report, NoDataView.class)));
		System.out.println("statement, range: " + save("trade-statement-range.png"));

		// the range's tab pressed again, the day before the market's to that day: the two fills
		pickDays(shownText(bar, range), 1, 0).findViewById(R.id.date_period_ok).performClick();
		assertNotNull("the range is not shown", await(() -> shownText(bar, range)));
		assertNotNull("the market's day does not list the two fills", await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(report, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 2 && seen(l) ? l : null;
		}));
		System.out.println("statement, the day: " + save("trade-statement-day.png"));
		findText(bar, "今日").performClick();   // the billing config keeps the filter chosen for the app's run
	}

	String range;

	/** The custom range's tab pressed: the picker set from and to so many days before the last day it offers (the market's); the range it will show kept. */
	DatePeriodView pickDays(View tab, int fromDaysBefore, int toDaysBefore) throws Exception {
		tab.performClick();
		DatePeriodView picker = waitFor(DatePeriodView.class);
		assertNotNull("no date period picker", picker);
		range = pick(picker.findViewById(R.id.date_period_date_picker_start), fromDaysBefore) + "-\n" + pick(picker.findViewById(R.id.date_period_date_picker_end), toDaysBefore);
		return picker;
	}

	/** The picker set so many days before its last day: that day, yyyyMMdd. */
	static String pick(DatePicker p, int daysBefore) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(p.getMaxDate());
		c.add(Calendar.DAY_OF_MONTH, -daysBefore);
		p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/**
	 * After a buy of two lots and a sell of one at the trade stand-in's price (602), the
	 * unrealised report lists the lot held: symbol, 1000 shares, average price and cost (the
	 * last price, value and profit follow to the right).
	 */
	@Test
	public void listsTheUnrealisedProfit() throws Exception {
		List<String> held = reportRow(openReport(buyTwoSellOne(), "未實現損益"));
		System.out.println("unrealised: " + held + " " + save("trade-unrealised.png"));
		assertEquals(Arrays.asList("2330.TW", "1000", "602.0", "602000.0"), held.subList(0, 4));
	}

	/** The realised report lists the sell that closed one lot: symbol, date, side and lots. */
	@Test
	public void listsTheRealisedProfit() throws Exception {
		List<String> closed = reportRow(openReport(buyTwoSellOne(), "已實現損益"));
		System.out.println("realised: " + closed + " " + save("trade-realised.png"));
		assertEquals(Arrays.asList("2330.TW", "S", "1"), Arrays.asList(closed.get(0), closed.get(2), closed.get(3)));
		assertTrue(closed.get(1), closed.get(1).matches("\\d{8}"));
	}

	/**
	 * A report closed by its close button gives the statement grid back, and the report opened
	 * next lists its rows: the statement's two fills, closed, then the realised report's sell.
	 */
	@Test
	public void opensAnotherReportAfterClosingOne() throws Exception {
		View grid = buyTwoSellOne();
		View report = openReport(grid, "對帳單");
		assertNotNull("the statement lists no two rows", await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(report, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 2 && seen(l) ? l : null;
		}));
		TradePlaceAppTest.shown(report, R.id.id_billing_native_close).performClick();
		assertNotNull("the close button does not give the statement grid back",
				await(() -> seen(grid) && findText(grid, "已實現損益") != null ? grid : null));
		System.out.println("closed: " + save("trade-report-closed.png"));
		List<String> closed = reportRow(openReport(grid, "已實現損益"));
		System.out.println("realised, second: " + closed + " " + save("trade-realised-second.png"));
		assertEquals(Arrays.asList("2330.TW", "S", "1"), Arrays.asList(closed.get(0), closed.get(2), closed.get(3)));
	}

	/** A buy of two lots and a sell of one, both filled; then the More tab's statement grid. */
	View buyTwoSellOne() throws Exception {
		DaqStockTradePlaceMode place = TradePlaceAppTest.openStockBox(this);
		TradePlaceAppTest.send(TradePlaceAppTest.order(place, R.id.id_action_type_buy, "605", "2"))
				.findViewById(R.id.id_basic_popup13_close).performClick();
		TradePlaceAppTest.send(TradePlaceAppTest.order(place, R.id.id_action_type_sell, "600", "1"))
				.findViewById(R.id.id_basic_popup13_close).performClick();
		return openMore();
	}

	/** The texts of a report's one row, once the list shows it. */
	static List<String> reportRow(View report) throws Exception {
		ListView list = await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(report, R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 && seen(l) ? l : null;
		});
		assertNotNull("the report lists no row", list);
		return TradePlaceAppTest.rowTexts(list.getChildAt(0));
	}

	/** A seen view drawn on a dark ground (the window's pixel at its top left corner) in a light text colour, if a text. */
	boolean dark(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return seen(v) && android.graphics.Color.luminance(drawn(activity.getWindow().getDecorView()).getPixel(at[0] + 1, at[1] + 1)) < 0.1
				&& (!(v instanceof TextView) || android.graphics.Color.luminance(((TextView) v).getCurrentTextColor()) > 0.5);
	}

	/** Presses the trade page's More tab: its statement grid, once shown. */
	View openMore() throws Exception {
		View more = TradePlaceAppTest.tab(activity, "Trade more options");
		assertNotNull("no More tab", more);
		more.performClick();
		DaqBillingCategoryView category = waitFor(DaqBillingCategoryView.class);
		assertNotNull("the More tab shows no statement list", category);
		return category.findViewById(R.id.id_billing_category_view);
	}

	/**
	 * Presses a statement of the grid: the window, once the billing page shows the statement's
	 * title (shown by the billing page container).
	 */
	View openReport(View grid, String name) throws Exception {
		findText(grid, name).performClick();
		View window = activity.getWindow().getDecorView();
		assertNotNull("no billing page titled " + name, await(() -> shownText(window, name) instanceof TextView
				&& shownText(window, name).getId() == R.id.id_billing_native_title ? "" : null));
		return window;
	}

	/**
	 * The trade service is released; the billing views' id stack and the page stack holder (which
	 * keeps the first stack it is given) are emptied as a new process holds them: the billing
	 * close button asks both for the report on top.
	 */
	@After
	public void releaseTrade() throws Exception {
		TradeServiceHost.releaseDataService();
		BillingWindowController.getInstance().clearAllBillingState();
		java.lang.reflect.Field stack = PageContainerHolder.class.getDeclaredField("gPageContainerStack");
		stack.setAccessible(true);
		stack.set(null, null);
	}
}
