package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.PopupQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.sa.sawebpage.SaSymbolWebMode;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqSymbolChartMode;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djcoreapp.controller.symbol.subpage.DaqOddSymbolInfoSubPage;
import com.garnebex.djmodesymbol.pvh.DJPVHVolumeListView;
import com.garnebex.djmodesymbol.pvh.DJPvhFullPricePopupView;
import com.garnebex.mode.DJSymbolFivePriceMode;
import com.garnebex.mode.DJSymbolTitleMode;

import stub.quote.Market;

/**
 * The symbol page as a user reaches it: a tap on a row of the portfolio opens the symbol's page
 * (DaqSymbolPage) with its name and last price from the quote stand-in in the title, its tabs
 * (trend, ticks, price volume, alert, data) with the trend chart, and the next symbol of the group;
 * the ticks tab's five bid/ask levels; the price volume histogram; the data tab's pages, one opened on
 * the web stand-in; the odd-lot page from the summary's odd-lot button.
 */
@Config(qualifiers = "w411dp-h891dp")   // a phone of today: the title's name, price and best bid/ask side by side
public class SymbolPageAppTest extends AppDriver {

	/** Logs in, opens the portfolio and taps its first row (2330.TW): the symbol page's title, once it names the symbol. */
	static DJSymbolTitleMode openSymbolPage(AppDriver d) throws Exception {
		return openSymbolPage(d, "2330.TW,2317.TW", "台積電");
	}

	/** As above, with the watch group's symbols; the title once it names the first (named so). */
	static DJSymbolTitleMode openSymbolPage(AppDriver d, String symbols, String name) throws Exception {
		// the user's watch group as saved on the web service (its no-auth session is the guest's)
		d.stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"" + symbols + "\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		XToolbarView tabs = d.startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = d.waitFor(PortfolioQuoteMode.class);
		assertNotNull("no portfolio page", portfolio);
		ListView rows = await(() -> {
			ListView l = find(portfolio, ListView.class);
			return l != null && l.getChildCount() > 0 ? l : null;
		});
		assertNotNull("no rows shown in the portfolio", rows);
		// a tap on the first row's price (2330.TW, 成交): its symbol page
		QuoteListAppTest.firstField(rows.getChildAt(0).findViewById(R.id.id_quote_info_row_info_container)).performClick();
		DJSymbolTitleMode title = d.waitFor(DJSymbolTitleMode.class);
		assertNotNull("no symbol page", title);
		assertNotNull("no symbol name in the title", await(() -> shownText(title, name)));
		return title;
	}

	@Test
	public void showsTheIndexSummary() throws Exception {
		DJSymbolTitleMode title = openSymbolPage(this, "TSE.TW", "加權指數");
		View page = activity.getWindow().getDecorView();
		// the index's volumes: the market's turnover in 萬元, shown in 億 (單量 to two decimals, the others whole); 成交值 that turnover in dollars
		Market.Book book = stubs.quote.market().book("TSE,1");
		List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
		Object same = await(() -> {
			expected.clear();
			shown.clear();
			synchronized (stubs.quote.market()) {
				expected.add(BigDecimal.valueOf(book.ticks.get(book.ticks.size() - 1).volume, 4).setScale(2, RoundingMode.HALF_UP).toPlainString());
				for (long v : new long[] {book.volume, book.in, book.out}) expected.add(BigDecimal.valueOf(v, 4).setScale(0, RoundingMode.HALF_UP).toPlainString());
				expected.add(Long.toString(book.volume * 10000));
			}
			for (String label : new String[] {"單量", "總量", "內盤", "外盤", "成交值"}) {
				TextView l = shownText(page, label);
				List<String> row = l == null ? List.of() : SymbolPageTicksAppTest.texts((View) l.getParent());
				shown.add(row.indexOf(label) < 0 || row.indexOf(label) + 1 >= row.size() ? "" : row.get(row.indexOf(label) + 1));
			}
			return shown.equals(expected) ? shown : null;
		});
		System.out.println("index summary " + shown + ": " + save("symbol-page-index.png"));
		assertNotNull("the index's volumes are not the stand-in's in 億: " + shown + ", not " + expected, same);
		// an index has no order book: the title's bid and ask show no price
		List<String> bidAsk = new ArrayList<>(fieldTexts(title, R.id.id_symbol_title_mode_buy_price_text_view));
		bidAsk.addAll(fieldTexts(title, R.id.id_symbol_title_mode_sell_price_text_view));
		assertTrue("the index's title shows a bid/ask: " + bidAsk, bidAsk.size() == 2 && bidAsk.stream().noneMatch(t -> t.matches(".*\\d.*")));
	}

	@Test
	public void opensTheSymbolPageFromThePortfolio() throws Exception {
		DJSymbolTitleMode title = openSymbolPage(this);
		// the last price the quote stand-in has played for the symbol
		Market.Book book = stubs.quote.market().book("2330,1");
		assertNotNull("the title shows no last price", await(() -> findField(title, String.format("%.2f", book.last / 100.0))));
		// its best bid and ask (6006/6007: the stand-in's first levels) beside their labels; back, previous, next, search and add-to-portfolio each with an image or a word
		assertNotNull("the title's best bid/ask are not the stand-in's", await(() -> fieldTexts(title, R.id.id_symbol_title_mode_buy_price_text_view).equals(List.of(price(book.last)))
				&& fieldTexts(title, R.id.id_symbol_title_mode_sell_price_text_view).equals(List.of(price(book.last + book.step))) ? title : null));
		for (int id : new int[] {R.id.id_symbol_title_mode_buy_text_view, R.id.id_symbol_title_mode_sell_text_view}) assertSeen(title.findViewById(id));
		for (int id : new int[] {R.id.id_symbol_title_mode_button_back, R.id.id_symbol_title_mode_previous_symbol, R.id.id_symbol_title_mode_next_symbol, R.id.id_symbol_title_mode_symbol_search, R.id.id_page_title_bar_add_portfolio}) assertSeen(((ViewGroup) title.findViewById(id)).getChildAt(0));
		View page = activity.getWindow().getDecorView();
		// the page's tabs, as the symbol page configuration lists them: trend, ticks, price volume, alert, data
		for (String tab : new String[] {"1", "2", "6", "3", "5"}) assertNotNull("no tab " + tab, page.findViewWithTag(tab));
		assertNotNull("no trend chart", waitFor(DaqSymbolChartMode.class));
		System.out.println("symbol page: " + save("symbol-page.png"));
		// the summary's warrant button (the quote stand-in's symbol info 7037): the full-screen quote of 2330's warrants
		View warrant = await(() -> seen(page.findViewById(R.id.id_mode_quote_summary_related_symbol_view_warrant_button)) ? page.findViewById(R.id.id_mode_quote_summary_related_symbol_view_warrant_button) : null);
		assertNotNull("no warrant button", warrant);
		warrant.performClick();
		PopupQuoteMode warrants = waitFor(PopupQuoteMode.class);
		assertNotNull("no list of warrants", warrants);
		List<String> names = new ArrayList<>();
		for (Market.Book b : stubs.quote.market().books.values()) if (b.underlying.equals("2330,1")) names.add(b.name);
		assertNotNull("the list is not 2330's warrants: " + names, await(() -> {
			List<String> shown = QuoteListAppTest.names(warrants.findViewById(R.id.id_quote_listview));
			return shown.equals(names) ? shown : null;
		}));
		System.out.println("warrants: " + save("symbol-page-warrants.png"));
		activity.onBackPressed();

		// the ticks tab: the five bid/ask levels
		await(() -> (View) page.findViewWithTag("2")).performClick();
		DJSymbolFivePriceMode fivePrice = waitFor(DJSymbolFivePriceMode.class);
		assertNotNull("no bid/ask levels", fivePrice);
		// the quote stand-in's five levels: bid i at the last price less i-1 steps, ask i above it by i steps
		assertNotNull("the bid/ask levels are not the stand-in's", await(() -> {
			List<String> bids = fieldTexts(fivePrice, R.id.id_mode_symbol_bid_price), asks = fieldTexts(fivePrice, R.id.id_mode_symbol_ask_price);
			return bids.size() == 5 && asks.size() == 5 && bids.get(0).equals(price(book.last)) && bids.get(4).equals(price(book.last - 4 * book.step))
					&& asks.get(0).equals(price(book.last + book.step)) && asks.get(4).equals(price(book.last + 5 * book.step)) ? bids : null;
		}));
		System.out.println("bid/ask: " + save("symbol-page-ticks.png"));

		// the price volume tab: the histogram of the day's volume at each price the quote stand-in has traded
		page.findViewWithTag("6").performClick();
		DJPVHVolumeListView histogram = waitFor(DJPVHVolumeListView.class);
		assertNotNull("no price volume histogram", histogram);
		int bar = activity.getColor(R.color.color_default_14);
		assertNotNull("the histogram draws no volume bar", await(() -> {
			Bitmap drawn = Bitmap.createBitmap(histogram.getWidth(), histogram.getHeight(), Bitmap.Config.ARGB_8888);
			histogram.draw(new Canvas(drawn));
			int bars = 0;
			for (int x = 0; x < drawn.getWidth(); x++) for (int y = 0; y < drawn.getHeight(); y++) if (drawn.getPixel(x, y) == bar) bars++;
			return bars > 500 ? bars : null;
		}));
		System.out.println("price volume: " + save("symbol-page-pvh.png"));

		// the data tab: the symbol's web pages (SymbolWebData_2020), one opened on the web stand-in for 2330
		page.findViewWithTag("5").performClick();
		TextView basic = await(() -> shownText(page, "基本資料"));
		assertNotNull("the data tab lists no page", basic);
		System.out.println("data tab: " + save("symbol-page-data.png"));
		basic.performClick();
		SaSymbolWebMode web = waitFor(SaSymbolWebMode.class);
		assertNotNull("no symbol web page", web);
		// Robolectric's web view has no engine: its loaded URL is what it shows
		WebView view = web.findViewById(R.id.id_sa_symbol_web_mode_web_view);
		String url = await(() -> shadowOf(view).getLastLoadedUrl());
		assertNotNull("the web page loads nothing", url);
		assertTrue("not the symbol's page on the web stand-in: " + url, url.startsWith("http://127.0.0.1:18080/symbolinfo?api=Basic&id=2330"));
		// the page the web stand-in serves there names the symbol
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue("the web stand-in's page does not name the symbol: " + html, html.contains("台積電"));
		}
		System.out.println("data page " + url + ": " + save("symbol-page-data-web.png"));
		// its title bar: back, previous and next symbol seen, the page's title among them
		for (int id : new int[] {R.id.id_sa_symbol_web_mode_back_button, R.id.id_sa_symbol_web_mode_previous_symbol_click_trigger, R.id.id_sa_symbol_web_mode_next_symbol_click_trigger}) assertSeen(web.findViewById(id));
		assertNotNull("the web page's title does not name the symbol and the page", shownText(web, "台積電 基本資料"));
		activity.onBackPressed();

		// the next symbol of the group: 2317 鴻海 with its own price
		title.findViewById(R.id.id_symbol_title_mode_next_symbol).performClick();
		assertNotNull("no next symbol in the title", await(() -> shownText(title, "鴻海")));
		Market.Book next = stubs.quote.market().book("2317,1");
		assertNotNull("the title shows no last price of the next symbol", await(() -> findField(title, String.format("%.2f", next.last / 100.0))));
		System.out.println("next symbol: " + save("symbol-page-next.png"));
		// its price volume tab: each bar at its price's row (the bottom of the price's label)
		page.findViewWithTag("6").performClick();
		int current = activity.getColor(R.color.color_default_16);
		assertNotNull("a bar of 2317 is not level with its price", await(() -> {
			DJPVHVolumeListView h = find(page, DJPVHVolumeListView.class);
			ViewGroup labels = ((View) h.getParent()).findViewById(R.id.id_mode_symbol_pvh_volume_price_holder);
			Bitmap drawn = Bitmap.createBitmap(h.getWidth(), h.getHeight(), Bitmap.Config.ARGB_8888);
			h.draw(new Canvas(drawn));
			int bars = 0;
			for (int y = 1; y < drawn.getHeight(); y++) if ((drawn.getPixel(2, y) == bar || drawn.getPixel(2, y) == current) && drawn.getPixel(2, y - 1) != drawn.getPixel(2, y)) bars++;
			List<String> level = new ArrayList<>();
			for (int i = 0; i < labels.getChildCount(); i++) {
				View l = labels.getChildAt(i);
				int row = (int) (l.getY() + l.getHeight()) - 3;
				if (seen(l) && row < drawn.getHeight() && (drawn.getPixel(2, row) == bar || drawn.getPixel(2, row) == current)) level.add(((AbsBaseTextView) l).getText());
			}
			return bars >= 3 && level.size() == bars ? level : null;
		}));
		System.out.println("price volume of 2317: " + save("symbol-page-pvh-next.png"));
		// its button All prices: 2317's full price list, each traded price's row with the quote stand-in's volume there and its share of the day's
		await(() -> seen(page.findViewById(R.id.id_symbol_mode_pvh_title_bar_more_button)) ? (View) page.findViewById(R.id.id_symbol_mode_pvh_title_bar_more_button) : null).performClick();
		DJPvhFullPricePopupView all = waitFor(DJPvhFullPricePopupView.class);
		assertNotNull("no full price list", all);
		assertNotNull("the full price list's title does not name 2317", await(() -> shownText(all, "鴻海")));
		assertNotNull("the full price list's rows are not the stand-in's volumes", await(() -> {
			RecyclerView table = all.findViewById(R.id.id_mode_symbol_pvh_table);
			int rows = 0;
			synchronized (stubs.quote.market()) {
				long day = next.pvh.values().stream().mapToLong(Market.PriceVolume::total).sum();
				for (int i = 0; i < table.getChildCount(); i++) {
					List<String> row = SymbolPageTicksAppTest.texts(table.getChildAt(i));
					Market.PriceVolume pv = row.isEmpty() ? null : next.pvh.get(Math.round(Double.parseDouble(row.get(0)) * 100));
					if (pv == null) continue;
					String share = BigDecimal.valueOf(pv.total()).divide(BigDecimal.valueOf(day), 5, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100)).setScale(1, RoundingMode.HALF_UP) + "%";
					if (!row.contains(Long.toString(pv.total())) || !row.contains(share)) return null;
					rows++;
				}
			}
			return rows >= 3 ? rows : null;
		}));
		System.out.println("all prices of 2317: " + save("symbol-page-pvh-all.png"));
	}

	/** The data tab's web page: a link with no query string that no installed app views is dropped, and the page stays. */
	@Test
	public void keepsTheDataPageOnALinkNoAppViews() throws Exception {
		openSymbolPage(this);
		View page = activity.getWindow().getDecorView();
		page.findViewWithTag("5").performClick();
		TextView basic = await(() -> shownText(page, "基本資料"));
		assertNotNull("the data tab lists no page", basic);
		basic.performClick();
		SaSymbolWebMode web = waitFor(SaSymbolWebMode.class);
		assertNotNull("no symbol web page", web);
		WebView view = web.findViewById(R.id.id_sa_symbol_web_mode_web_view);
		assertNotNull("the web page loads nothing", await(() -> shadowOf(view).getLastLoadedUrl()));
		// as on a phone with no mail app: no activity resolves the link's intent
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue("the link is not taken by the page", shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:service@127.0.0.1"));
		assertTrue("the web page is gone", web.isShown());
	}

	static String price(long scaled) {
		return String.format("%.2f", scaled / 100.0);
	}

	/** The texts of the shown field views (with a size) under v that have the id, top to bottom. */
	static List<String> fieldTexts(View v, int id) {
		List<String> texts = new ArrayList<>();
		collectFields(v, id, texts);
		return texts;
	}

	static void collectFields(View v, int id, List<String> texts) {
		if (v.getId() == id && v instanceof AbsBaseTextView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) texts.add(((AbsBaseTextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectFields(((ViewGroup) v).getChildAt(i), id, texts);
		}
	}

	@Test
	public void opensTheOddLotPage() throws Exception {
		DJSymbolTitleMode board = openSymbolPage(this);
		board.getRootView().findViewById(R.id.id_mode_quote_summary_related_symbol_view_odd_symbol_button).performClick();
		DaqOddSymbolInfoSubPage odd = waitFor(DaqOddSymbolInfoSubPage.class);
		assertNotNull("no odd-lot page", odd);
		DJSymbolTitleMode title = await(() -> {
			DJSymbolTitleMode t = find(activity.getWindow().getDecorView(), DJSymbolTitleMode.class);
			return t != null && t != board ? t : null;
		});
		assertNotNull("no title on the odd-lot page", title);
		assertNotNull("no symbol name in the odd-lot title", await(() -> shownText(title, "台積電")));
		// its tabs: trend and ticks, shown (the page covers them with its no-data view for a symbol without odd lots)
		for (String tab : new String[] {"1", "2"}) assertNotNull("no tab " + tab, await(() -> {
			View t = odd.findViewWithTag(tab);
			return t != null && t.isShown() && !((View) odd.getParent().getParent()).findViewById(R.id.id_symbol_page_sub_page_no_data).isShown() ? t : null;
		}));
		// the title's price: the last of the quote stand-in's odd-lot trades of 2330
		Market.Book oddBook = stubs.quote.market().oddBook("2330,1");
		assertNotNull("the odd-lot title shows no odd-lot price", await(() -> findField(title, price(oddBook.last))));
		idle(2000);
		System.out.println("odd lot: " + save("symbol-page-odd.png"));
		// the ticks tab: the odd-lot trades, each row with its price and volume (shares)
		odd.findViewWithTag("2").performClick();
		androidx.recyclerview.widget.RecyclerView list = await(() -> {
			androidx.recyclerview.widget.RecyclerView l = odd.getRootView().findViewById(R.id.id_symobl_tick_list);
			return l != null && l.isShown() && l.getChildCount() > 0 ? l : null;
		});
		assertNotNull("the odd-lot tick list shows no row", list);
		idle(1000);
		System.out.println("odd-lot ticks: " + save("symbol-page-odd-ticks.png"));
		List<String> row = SymbolPageTicksAppTest.texts(list.getChildAt(0));
		List<Market.Trade> trades;
		synchronized (stubs.quote.market()) {
			trades = new ArrayList<>(oddBook.ticks);
		}
		assertTrue("the first row is no odd-lot trade of the stand-in: " + row,
				trades.stream().anyMatch(t -> row.contains(price(t.price)) && row.contains(Long.toString(t.volume))));
		// the odd-lot page's summary button leads back to the board lot
		TextView toBoard = odd.findViewById(R.id.id_mode_quote_summary_related_symbol_view_odd_symbol_button);
		assertTrue("the odd-lot page's button does not name the board lot", seen(toBoard) && toBoard.getText().toString().equals(activity.getString(R.string.string_relate_board)));
		toBoard.performClick();
		assertNotNull("the button does not open the board lot", await(() -> odd.isShown() ? null : shownText(board.getRootView(), activity.getString(R.string.string_relate_odd))));
		System.out.println("board lot again: " + save("symbol-page-odd-board.png"));
	}

	/** Runs the main looper for about the given time. */
	static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}


	/** A shown field text (the app's own text view) that reads exactly so. */
	static AbsBaseTextView findField(View v, String text) {
		if (v instanceof AbsBaseTextView && v.isShown() && text.equals(((AbsBaseTextView) v).getText())) return (AbsBaseTextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsBaseTextView t = findField(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
