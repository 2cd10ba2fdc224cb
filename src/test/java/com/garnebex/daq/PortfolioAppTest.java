package com.garnebex.daq;

import static com.garnebex.daq.QuoteListAppTest.price;
import static com.garnebex.daq.QuoteListAppTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import stub.quote.Market;

/**
 * The portfolio tab (A99) as a user sees it: the user's watch group saved on the web service,
 * each symbol with its last price from the quote stand-in in the 成交 column.
 */
public class PortfolioAppTest extends AppDriver {

	@Test
	public void listsTheSavedGroupWithPrices() throws Exception {
		// the user's watch group as saved on the web service (its no-auth session is the guest's)
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW,2317.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		assertNotNull("no portfolio page", portfolio);
		// the first opening's hint toast: its text and its action, on its ground
		View hint = NewsAppTest.popup(R.id.id_widget_custom_ui_toast_actionTextView);
		assertNotNull("no color setting hint", hint);
		assertSeen(AppDriver.shownText(hint, activity.getString(R.string.string_color_setting_hint)));
		assertSeen(AppDriver.shownText(hint, activity.getString(R.string.string_color_setting_hint_action)));
		System.out.println("portfolio hint: " + saveWindow(hint.getRootView(), "portfolio-hint.png"));
		// the import prompt (an input dialog): its title, message and both answers seen on its ground
		Dialog prompt = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		assertNotNull("no import prompt", prompt);
		View decor = prompt.getWindow().getDecorView();
		for (int text : new int[] {R.string.string_portfolio_import_broker_portfolio_popup_desc, R.string.string_portfolio_import_broker_portfolio_first_import_yes,
				R.string.string_portfolio_import_broker_portfolio_first_import_no}) {
			assertSeen(await(() -> AppDriver.shownText(decor, activity.getString(text))));
		}
		// its title (BrokerPortfolioImporter) names the user's broker by its XTName
		assertSeen(await(() -> AppDriver.shownText(decor, activity.getString(R.string.string_portfolio_import_broker_portfolio_first_import_hint, "TISC"))));
		System.out.println("portfolio import: " + saveWindow(decor, "portfolio-import.png"));
		Market market = stubs.quote.market();
		ListView list = portfolio.findViewById(R.id.id_quote_listview);
		// the saved group's symbols, each with its last price in the 成交 column (read as the rows are, the market plays on)
		assertNotNull("the saved group is not listed with prices", await(() -> rows(list).equals(Arrays.asList("台積電 " + price(market, "2330,1"),
				"鴻海 " + price(market, "2317,1"))) ? rows(list) : null));
		FieldTextView title = portfolio.findViewById(R.id.id_quote_tool_bar_main_text);
		assertEquals("電子股", title.getField().value);
		System.out.println("portfolio list: " + save("portfolio-list.png"));
	}

}
