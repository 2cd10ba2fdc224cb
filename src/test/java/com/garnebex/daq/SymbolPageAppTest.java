package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqSymbolChartMode;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djcoreapp.R;
import com.garnebex.mode.DJSymbolFivePriceMode;
import com.garnebex.mode.DJSymbolTickMode;
import com.garnebex.mode.DJSymbolTitleMode;

import stub.quote.Market;

/**
 * The symbol page as a user reaches it: a tap on a row of the portfolio opens the symbol's page
 * (DaqSymbolPage) with its name and last price from the quote stand-in in the title, and its
 * tabs (trend, ticks, data) with the trend chart.
 */
@Config(qualifiers = "w411dp-h891dp")   // a phone of today: the title's name, price and best bid/ask side by side
public class SymbolPageAppTest extends AppDriver {

	/** Logs in, opens the portfolio and taps its first row (2330.TW): the symbol page's title, once it names the symbol. */
	DJSymbolTitleMode openSymbolPage() throws Exception {
		// the user's watch group as saved on the web service (its no-auth session is the guest's)
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW,2317.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		assertNotNull("no portfolio page", portfolio);
		ListView rows = await(() -> {
			ListView l = find(portfolio, ListView.class);
			return l != null && l.getChildCount() > 0 ? l : null;
		});
		assertNotNull("no rows shown in the portfolio", rows);

		// a tap on the first row's price (2330.TW, 成交): its symbol page
		QuoteListAppTest.firstField(rows.getChildAt(0).findViewById(R.id.id_quote_info_row_info_container)).performClick();
		DJSymbolTitleMode title = waitFor(DJSymbolTitleMode.class);
		assertNotNull("no symbol page", title);
		TextView name = await(() -> shownText(title, "台積電"));
		if (name == null) dump(title, "");
		assertNotNull("no symbol name in the title", name);
		return title;
	}

	@Test
	public void opensTheSymbolPageFromThePortfolio() throws Exception {
		DJSymbolTitleMode title = openSymbolPage();
		// the last price the quote stand-in has played for the symbol
		Market.Book book = stubs.quote.market().book("2330,1");
		assertNotNull("the title shows no last price", await(() -> findField(title, String.format("%.2f", book.last / 100.0))));
		View page = activity.getWindow().getDecorView();
		// the page's tabs, as the symbol page configuration lists them: trend, ticks, data
		for (String tab : new String[] {"1", "2", "5"}) assertNotNull("no tab " + tab, page.findViewWithTag(tab));
		assertNotNull("no trend chart", waitFor(DaqSymbolChartMode.class));
		System.out.println("symbol page: " + save("symbol-page.png"));
		dump(page, "");

		// the next symbol of the group: 2317 鴻海 with its own price
		title.findViewById(R.id.id_symbol_title_mode_next_symbol).performClick();
		assertNotNull("no next symbol in the title", await(() -> shownText(title, "鴻海")));
		Market.Book next = stubs.quote.market().book("2317,1");
		assertNotNull("the title shows no last price of the next symbol", await(() -> findField(title, String.format("%.2f", next.last / 100.0))));
		System.out.println("next symbol: " + save("symbol-page-next.png"));
	}

	@Test
	public void showsBidAskAndTicks() throws Exception {
		openSymbolPage();
		View page = activity.getWindow().getDecorView();
		page.findViewWithTag("2").performClick();
		DJSymbolFivePriceMode fivePrice = waitFor(DJSymbolFivePriceMode.class);
		assertNotNull("no bid/ask levels", fivePrice);
		DJSymbolTickMode ticks = waitFor(DJSymbolTickMode.class);
		assertNotNull("no ticks", ticks);
		idle(3000);
		System.out.println("ticks: " + save("symbol-page-ticks.png"));
		dump(page, "");
	}

	/** Runs the main looper for about the given time. */
	static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** A text view with a size, shown, whose text holds the part. */
	static TextView shownText(View v, String part) {
		if (v instanceof TextView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = shownText(((ViewGroup) v).getChildAt(i), part);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void dump(View v, String ind) {
		String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		if (v instanceof AbsBaseTextView) t = " F'" + ((AbsBaseTextView) v).getText() + "'";
		System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + t);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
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
