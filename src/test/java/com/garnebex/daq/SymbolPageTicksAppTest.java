package com.garnebex.daq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqOddSymbolInfoSubPage;
import com.garnebex.mode.DJSymbolFivePriceModeInDayTradeOdd;
import com.garnebex.mode.DJSymbolTickMode;
import com.garnebex.mode.DJSymbolTickModeInDayTradeOddMode;
import com.garnebex.mode.DJSymbolTitleMode;
import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djmodesymbol.fiveprice.rationbar.DJInOutSizeRationBarView;

import stub.quote.Market;

/**
 * The symbol page's ticks tab: the quote stand-in's trades of 2330 listed with their time, price
 * and volume; the summary's volume labels. (A class of its own: see SymbolPageAlertAppTest.)
 */
@Config(qualifiers = "w411dp-h891dp")
public class SymbolPageTicksAppTest extends AppDriver {

	@Test
	public void listsTheTicks() throws Exception {
		SymbolPageAppTest.openSymbolPage(this);
		View page = activity.getWindow().getDecorView();
		// the summary's labels (fieldtable.json's names of XQM.uiconfig.json's fields), the volumes and turnover among them
		for (String label : new String[] {"開盤", "最高", "最低", "昨收", "單量", "總量", "成交值", "內盤", "外盤"}) assertNotNull("no summary label " + label, await(() -> shownText(page, label)));
		// 成交值 in dollars: the stand-in's price (two decimals) times volume (lots of 1,000 shares), summed
		Market.Book book = stubs.quote.market().book("2330,1");
		assertNotNull("成交值 is not the stand-in's turnover in dollars", await(() -> SymbolPageAppTest.findField(page, Long.toString(book.amount * 1000 / 100))));
		page.findViewWithTag("2").performClick();
		DJSymbolTickMode ticks = waitFor(DJSymbolTickMode.class);
		assertNotNull("no tick list", ticks);
		RecyclerView list = await(() -> {
			RecyclerView l = (RecyclerView) page.findViewById(R.id.id_symobl_tick_list);
			return l != null && l.isShown() && l.getChildCount() > 0 ? l : null;
		});
		assertNotNull("the tick list shows no row", list);
		SymbolPageAppTest.idle(1000);
		System.out.println("ticks: " + save("symbol-page-tick-rows.png"));
		// the headers (Time, Bid, Ask, Price, Volume) each over its column; neither the no-data view nor the progress bar over the rows
		View tickPage = (View) list.getParent().getParent();
		ViewGroup header = tickPage.findViewById(R.id.id_symbol_tick_field_linearlayout), first = (ViewGroup) list.getChildAt(0);
		for (int i = 0, c = 0; i < first.getChildCount(); i++) {
			if (!seen(first.getChildAt(i))) continue;
			View h = header.getChildAt(c++);
			assertTrue("header " + c + " is not over its column", seen(h) && ((TextView) h).length() > 0 && h.getLeft() == first.getChildAt(i).getLeft());
		}
		assertFalse("the no-data view shows over the rows", seen(tickPage.findViewById(R.id.id_symbol_tick_list_nodata_linearlayout)));
		assertFalse("the progress bar shows over the rows", seen(tickPage.findViewById(R.id.id_symbol_tick_list_progressbar)));
		// each row: the time, price and volume of one of the quote stand-in's trades of 2330, the latest first
		List<Market.Trade> trades;
		synchronized (stubs.quote.market()) {
			trades = new ArrayList<>(book.ticks);
		}
		int shown = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> row = texts(list.getChildAt(i));
			System.out.println("row " + i + ": " + row);
			if (row.isEmpty()) continue;
			Market.Trade trade = null;
			for (Market.Trade t : trades) if (row.get(0).equals(String.format("%02d:%02d:%02d", t.time / 10000, t.time / 100 % 100, t.time % 100))) trade = t;
			assertNotNull("a row with no trade of the stand-in: " + row, trade);
			assertTrue("the row's price and volume are not the trade's: " + row, row.contains(SymbolPageAppTest.price(trade.price)) && row.contains(Long.toString(trade.volume)));
			shown++;
		}
		assertTrue("fewer than five tick rows shown", shown >= 5);
	}

	@Test
	public void showsTheOddLotLevels() throws Exception {
		SymbolPageAppTest.openSymbolPage(this).getRootView().findViewById(R.id.id_mode_quote_summary_related_symbol_view_odd_symbol_button).performClick();
		DaqOddSymbolInfoSubPage odd = waitFor(DaqOddSymbolInfoSubPage.class);
		assertNotNull("no odd-lot page", odd);
		TextView open = await(() -> findText(odd, activity.getString(R.string.string_mode_quote_summary_odd_in_day_trade_open))), desc = odd.findViewById(R.id.id_mode_quote_summary_related_symbol_view_desc);
		assertTrue("the summary's label or 盤中零股 is dark on the dark page", seen(open) && seen(desc) && android.graphics.Color.luminance(open.getCurrentTextColor()) > 0.5f && android.graphics.Color.luminance(desc.getCurrentTextColor()) > 0.5f);
		await(() -> (View) odd.findViewWithTag("2")).performClick();
		DJSymbolFivePriceModeInDayTradeOdd levels = waitFor(DJSymbolFivePriceModeInDayTradeOdd.class);
		assertNotNull("no odd-lot bid/ask levels", levels);
		// the five levels a side, whole on the screen, the totals under them and the ratio bar under the totals
		View rows = levels.findViewById(R.id.id_baqueue_listview), totals = levels.findViewById(R.id.id_baqueue_sum), bar = levels.findViewById(R.id.id_symbol_page_five_price_mode_inoutsize_rationbar);
		// the quote stand-in's odd-lot book: bid i at its last price less i-1 steps, ask i above it by i steps
		Market.Book book = stubs.quote.market().oddBook("2330,1");
		assertNotNull("not the odd-lot book's five levels a side", await(() -> {
			List<String> bids = SymbolPageAppTest.fieldTexts(rows, R.id.id_mode_symbol_bid_price), asks = SymbolPageAppTest.fieldTexts(rows, R.id.id_mode_symbol_ask_price);
			return bids.size() == 5 && asks.size() == 5 && bids.get(0).equals(SymbolPageAppTest.price(book.last)) && asks.get(4).equals(SymbolPageAppTest.price(book.last + 5 * book.step)) ? rows : null;
		}));
		System.out.println("odd-lot levels: " + save("symbol-page-odd-levels.png"));
		assertTrue("the levels, totals and ratio bar are not whole, one under the other", whole(rows) && whole(totals) && whole(bar) && top(totals) >= top(rows) + rows.getHeight() && top(bar) >= top(totals) + totals.getHeight());
		// the ratio bar: the shares of the odd-lot book's in and out volumes (855/856: its trades at the bid and at the ask), in/(in+out) to two decimals,
		// each side's bar drawn from the middle over its share of its half
		TextView in = bar.findViewById(R.id.id_symbol_inout_rationbar_insize_text), out = bar.findViewById(R.id.id_symbol_inout_rationbar_outsize_text);
		assertNotNull("the ratio bar does not show the odd-lot in/out shares", await(() -> {
			synchronized (stubs.quote.market()) {
				return showsShares(bar, book) ? in : null;
			}
		}));
		View dock = ((ViewGroup) bar.findViewById(R.id.id_symbol_inout_rationbar_dock)).getChildAt(0);   // the dock's bars, under its texts
		android.graphics.Bitmap drawn = drawn(dock);
		int half = dock.getWidth() / 2, y = dock.getHeight() / 2, inDrawn = 0, outDrawn = 0;
		for (int x = 0; x < half; x++) if (drawn.getPixel(x, y) == 0xFF616066) inDrawn++;
		for (int x = half; x < dock.getWidth(); x++) if (drawn.getPixel(x, y) == 0xFF00695C) outDrawn++;
		float inShare = Float.parseFloat(in.getText().toString().replace("%", "")), outShare = Float.parseFloat(out.getText().toString().replace("%", ""));
		System.out.println("odd-lot ratio bar: " + in.getText() + " " + inDrawn + " px, " + out.getText() + " " + outDrawn + " px of " + half + " a side; " + save("symbol-page-odd-ratio.png"));
		assertTrue("the bars are not drawn over their shares of their halves", Math.abs(inDrawn - inShare / 100 * half) <= 2 && Math.abs(outDrawn - outShare / 100 * half) <= 2);
	}

	/** The quote stand-in's day with odd-lot trades of 2412, whose board lot has not traded. */
	@BeforeClass
	public static void oddLotTradesOf2412() throws Exception {
		java.nio.file.Path data = java.nio.file.Files.createTempDirectory("quote-data");
		for (java.io.File f : new java.io.File(Market.DATA_DIR).listFiles()) java.nio.file.Files.copy(f.toPath(), data.resolve(f.getName()));
		java.nio.file.Files.write(data.resolve("oddtrades.txt"), "2412,1|090130|120.50|60\n2412,1|090430|121.50|10\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		System.setProperty("stub.quote.data", data.toString());
	}

	/** 2330's ticks tab, then 2412 from the title's search: its bar without 2330's shares (its board lot has not traded), its odd-lot page with its own levels, trades and shares. */
	@Test
	public void showsTheNextSymbolsOwnSharesAndAnOddLotWithoutBoardLotTrades() throws Exception {
		DJSymbolTitleMode title = SymbolPageAppTest.openSymbolPage(this);
		View page = activity.getWindow().getDecorView();
		page.findViewWithTag("2").performClick();
		assertNotNull("2330's ratio bar shows no shares", await(() -> shares(page)));
		System.out.println("2330's bar: " + save("symbol-page-ratio-2330.png"));
		title.findViewById(R.id.id_symbol_title_mode_symbol_search).performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		((ClearableEditText) activity.findViewById(R.id.id_search_edittext)).getEditText().setText("2412");
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		int position = results.getPositionForView(await(() -> shownText(results, "中華電")));
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		// 2412's quote in (昨收 120.00): no shares on its bar, neither its own nor 2330's
		assertNotNull("no quote of 2412", await(() -> shownText(find(page, DJSymbolTitleMode.class), "中華電") != null && texts(page).contains("120.00") ? page : null));
		SymbolPageAppTest.idle(1000);
		System.out.println("2412's bar: " + save("symbol-page-ratio-2412.png"));
		assertTrue("2412's bar shows shares: " + shares(page), shares(page).isEmpty());
		// its odd-lot page: the quote stand-in's odd-lot book of 2412 (the class's data): its open, its five levels a side, its trades (the latest first), its shares
		PortfolioEditAppTest.seenById(page, R.id.id_mode_quote_summary_related_symbol_view_odd_symbol_button).performClick();
		DaqOddSymbolInfoSubPage odd = waitFor(DaqOddSymbolInfoSubPage.class);
		// its ticks tab, pressed till it shows (a press before the page is set up is lost)
		assertNotNull("no odd-lot ticks tab", await(() -> {
			View tab = odd.findViewWithTag("2");
			if (tab != null) tab.performClick();
			return find(odd, DJSymbolFivePriceModeInDayTradeOdd.class);
		}));
		Market.Book book = stubs.quote.market().oddBook("2412,1");
		assertNotNull("2412's odd-lot page lacks its open, levels, trades or shares: " + texts(odd), await(() -> {
			View bar = odd.findViewById(R.id.id_symbol_page_five_price_mode_inoutsize_rationbar), ticks = find(odd, DJSymbolTickModeInDayTradeOddMode.class);
			RecyclerView list = ticks == null ? null : ticks.findViewById(R.id.id_symobl_tick_list);
			if (list == null) return null;
			List<String> shown = texts(odd), bids = SymbolPageAppTest.fieldTexts(odd, R.id.id_mode_symbol_bid_price), asks = SymbolPageAppTest.fieldTexts(odd, R.id.id_mode_symbol_ask_price), rows = new ArrayList<>(), trades = new ArrayList<>();
			for (int i = 0; i < list.getChildCount(); i++) {
				List<String> row = texts(list.getChildAt(i));
				if (!row.isEmpty()) rows.add(row.get(0) + " " + row.get(row.size() - 2) + " " + row.get(row.size() - 1));
			}
			synchronized (stubs.quote.market()) {
				for (Market.Trade t : book.ticks) trades.add(0, String.format("%02d:%02d:%02d", t.time / 10000, t.time / 100 % 100, t.time % 100) + " " + SymbolPageAppTest.price(t.price) + " " + t.volume);
				return shown.contains("開盤") && shown.get(shown.indexOf("開盤") + 1).equals(SymbolPageAppTest.price(book.first)) && bids.size() == 5 && asks.size() == 5 && bids.get(0).equals(SymbolPageAppTest.price(book.last))
						&& asks.get(4).equals(SymbolPageAppTest.price(book.last + 5 * book.step)) && rows.equals(trades) && showsShares(bar, book) ? odd : null;
			}
		}));
		System.out.println("2412's odd-lot page: " + save("symbol-page-odd-2412.png"));
	}

	/** The percent texts seen on the page's ratio bar. */
	static List<String> shares(View page) {
		List<String> shares = new ArrayList<>();
		View bar = find(page, DJInOutSizeRationBarView.class);
		for (String t : bar == null ? shares : texts(bar)) if (t.endsWith("%")) shares.add(t);
		return shares;
	}

	/** The ratio bar shows the shares of the book's in and out volumes, in/(in+out) to two decimals; called with the market's lock held. */
	static boolean showsShares(View bar, Market.Book book) {
		TextView in = bar.findViewById(R.id.id_symbol_inout_rationbar_insize_text), out = bar.findViewById(R.id.id_symbol_inout_rationbar_outsize_text);
		java.math.BigDecimal inShare = book.in + book.out == 0 ? null : java.math.BigDecimal.valueOf(book.in * 100).divide(java.math.BigDecimal.valueOf(book.in + book.out), 2, java.math.RoundingMode.HALF_UP);
		return inShare != null && seen(in) && seen(out) && in.getText().toString().equals(inShare + "%") && out.getText().toString().equals(java.math.BigDecimal.valueOf(100).subtract(inShare) + "%");
	}

	/** Seen with all its height on the screen. */
	static boolean whole(View v) {
		android.graphics.Rect r = new android.graphics.Rect();
		return seen(v) && v.getGlobalVisibleRect(r) && r.height() == v.getHeight();
	}

	static int top(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at[1];
	}

	/** The texts of the shown text views (with a size) under v, left to right. */
	static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
			if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
			if (v instanceof AbsBaseTextView) texts.add(((AbsBaseTextView) v).getText());
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}
}
