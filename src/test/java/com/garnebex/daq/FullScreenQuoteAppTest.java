package com.garnebex.daq;

import static com.garnebex.daq.QuoteListAppTest.price;
import static com.garnebex.daq.QuoteListAppTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.List;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.PopupQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingView2;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import stub.quote.Market;
import stub.web.WebData;

/**
 * The full-screen quote (FullScreenQuoteController) that a djcmd://openQuotePage link opens: the
 * link's group with each symbol's last price from the quote stand-in; its menu adds the group to
 * the frequent groups, and 加入自選 adds one of its symbols to the user's group.
 */
public class FullScreenQuoteAppTest extends AppDriver {

	@Test
	public void listsTheGroupOfItsLink() throws Exception {
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW\"/></SymbolList></Result>").getBytes(UTF_8), 1);
		assertNotNull("no main tabs", startLoggedIn());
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
		// add frequency: the group saved among the user's frequent groups; the menu then offers to remove it
		menu.findViewById(R.id.id_quote_setting_add_freq_row).performClick();
		assertNotNull("the group is not saved as frequent", await(() -> userData("XQM.FreqUsedQuote").contains("台灣50成分股") ? "saved" : null));
		quote.findViewById(R.id.id_quote_tool_bar_more).performClick();
		QuoteSettingView2 again = await(() -> PortfolioEditAppTest.popup(QuoteSettingView2.class));
		assertNotNull("the menu does not offer to remove the frequent group", await(() -> shownText(again, "Quote setting remove frequency")));
		// 加入自選: the group's symbols, cancel and complete in words; 鴻海 ticked and completed is kept in the user's group
		again.findViewById(R.id.id_quote_setting_add_portfolio_row).performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		TextView hon = await(() -> shownText(search, "鴻海"));
		assertNotNull("the group's symbols are not listed", hon);
		for (String word : new String[] {"台積電", "聯發科", "取消", "Complete"}) assertNotNull(word + " is not seen", shownText(search, word));
		System.out.println("add to portfolio: " + save("quote-add-portfolio.png"));
		((View) hon.getParent()).findViewById(R.id.id_symbol_search_add).performClick();
		assertNotNull("no add bar", await(() -> seen(search.findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_add)) ? "shown" : null));
		System.out.println("add to portfolio ticked: " + save("quote-add-portfolio-ticked.png"));
		search.findViewById(R.id.id_symbol_search_add_portfoio_complete).performClick();
		SymbolSearchAppTest.pickGroup(this, "quote-add-portfolio");
		assertNotNull("鴻海 is not kept in the group", await(() -> userData("XQ.SymbolList").contains("2317.TW") ? "kept" : null));
		back.performClick();
		assertNotNull("the back button leaves the full-screen quote open", await(() -> seen(quote) ? null : quote));
	}

	/** The web stand-in's record of the user's data of the type, or "". */
	String userData(String type) {
		WebData.UserItem item = stubs.web.data().getUserData("guest", type, "");
		return item == null ? "" : new String(item.body, UTF_8);
	}
}
