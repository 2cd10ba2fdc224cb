package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqSymbolChartMode;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.mode.DJSymbolTitleMode;

import stub.quote.Market;

/**
 * The symbol page as a user reaches it: a tap on a row of the portfolio opens the symbol's page
 * (DaqSymbolPage) with its name and last price from the quote stand-in in the title, and its
 * tabs (trend, ticks, data) with the trend chart.
 */
public class SymbolPageAppTest extends AppDriver {

	@Test
	public void opensTheSymbolPageFromThePortfolio() throws Exception {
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
		assertNotNull("no symbol name in the title", await(() -> findText(title, "台積電")));
		// the last price the quote stand-in has played for the symbol
		Market.Book book = stubs.quote.market().book("2330,1");
		assertNotNull("the title shows no last price", await(() -> findField(title, String.format("%.2f", book.last / 100.0))));
		View page = activity.getWindow().getDecorView();
		System.out.println("symbol page: " + save("symbol-page.png"));

		// the page's tabs, as the symbol page configuration lists them: trend, ticks, data
		for (String tab : new String[] {"1", "2", "5"}) assertNotNull("no tab " + tab, page.findViewWithTag(tab));
		assertNotNull("no trend chart", waitFor(DaqSymbolChartMode.class));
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
