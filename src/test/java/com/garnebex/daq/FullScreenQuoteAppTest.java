package com.garnebex.daq;

import static com.garnebex.daq.QuoteListAppTest.price;
import static com.garnebex.daq.QuoteListAppTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.PopupQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingView2;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import stub.quote.Market;

/**
 * The full-screen quote (FullScreenQuoteController) that a djcmd://openQuotePage link opens: the
 * link's group with each symbol's last price from the quote stand-in.
 */
public class FullScreenQuoteAppTest extends AppDriver {

	@Test
	public void listsTheGroupOfItsLink() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		// a djcmd://openQuotePage link, as a page or a deep link issues it: the group 台灣50成分股
		CommandBus.dispatchCommand(UrlParser.parseUrl("djcmd://openQuotePage?ListID=1,ETF,ETF_0050"));
		PopupQuoteMode quote = waitFor(PopupQuoteMode.class);
		assertNotNull("no full-screen quote", quote);
		Market market = stubs.quote.market();
		ListView list = quote.findViewById(R.id.id_quote_listview);
		assertNotNull("the group is not listed with prices", await(() -> {
			List<String> rows = rows(list);
			return rows.size() == 3 && rows.get(0).equals("台積電 " + price(market, "2330,1"))
					&& rows.get(1).equals("鴻海 " + price(market, "2317,1")) && rows.get(2).startsWith("聯發科 ") ? rows : null;
		}));
		FieldTextView title = quote.findViewById(R.id.id_quote_tool_bar_main_text);
		assertEquals("台灣50成分股", title.getField().value);
		View back = quote.findViewById(R.id.id_quote_tool_bar_back);
		assertSeen(back);
		System.out.println("full-screen quote: " + save("quote-full-screen.png"));
		// its menu: each row with its word
		quote.findViewById(R.id.id_quote_tool_bar_more).performClick();
		QuoteSettingView2 menu = await(() -> PortfolioEditAppTest.popup(QuoteSettingView2.class));
		assertNotNull("no menu", menu);
		for (String word : new String[] {"加入自選", "Quote setting add frequency", "單行"}) assertNotNull("the menu's row " + word + " is not seen", shownText(menu, word));
		System.out.println("full-screen quote menu: " + saveWindow(menu.getRootView(), "quote-full-screen-menu.png"));
		menu.findViewById(R.id.id_quote_setting_single_row).performClick();
		back.performClick();
		assertNotNull("the back button leaves the full-screen quote open", await(() -> seen(quote) ? null : quote));
	}

}
