package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.QuoteMode;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.SubGroupView3;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingView2;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import stub.quote.Market;

/**
 * The quote lists as a user sees them: the quote tab (A05) lists the sidebar's first group with
 * each symbol's name and its prices from the quote stand-in in the columns of the title table,
 * a price follows the trades the stand-in plays, the toolbar's title opens the sidebar's groups
 * where another group is chosen, and a tap on a column header sorts the rows by that column; the
 * toolbar's search and more buttons open the search page and the menu.
 */
public class QuoteListAppTest extends AppDriver {

	@Test
	public void quoteListShowsPricesFollowsTradesChangesGroupAndSorts() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A05").performClick();
		QuoteMode quote = waitFor(QuoteMode.class);
		assertNotNull("no quote page", quote);
		Market market = stubs.quote.market();

		// the sidebar's first group (半導體): each row its name and the last price in the 成交 column
		ListView list = quote.findViewById(R.id.id_quote_listview);
		assertNotNull("the header has no 成交 column", await(() -> SymbolPageAppTest.findField(quote.findViewById(R.id.id_quote_header_info), "成交")));
		assertNotNull("no price of 台積電", await(() -> rows(list).contains("台積電 " + price(market, "2330,1")) ? rows(list) : null));
		// 聯發科's price follows the trades the stand-in plays
		String first = await(() -> cell(list, "聯發科"));
		assertNotNull("no row of 聯發科", first);
		assertNotNull("聯發科's price does not follow the trades", await(() -> {
			String now = cell(list, "聯發科");
			return now != null && !now.equals(first) && now.equals(price(market, "2454,1")) ? now : null;
		}));
		// the toolbar's title (a field view: it draws its field) names the group
		FieldTextView title = quote.findViewById(R.id.id_quote_tool_bar_main_text);
		assertTrue("the title is not seen", title.getWidth() > 0 && title.getHeight() > 0);
		assertEquals("半導體", title.getField().value);
		System.out.println("quote list: " + save("quote-list.png"));

		// the toolbar's title opens the sidebar's groups; the user picks ETF, then 台灣50成分股
		title.performClick();
		GroupNavigationView4 groups = waitFor(GroupNavigationView4.class);
		assertNotNull("no group list", groups);
		// the groups start at the top of their page: no blank band above them
		AbsBaseTextView semi = await(() -> SymbolPageAppTest.findField(groups, "半導體"));
		int[] page = new int[2], semiRow = new int[2];
		find(groups, SubGroupView3.class).getLocationOnScreen(page);
		((View) semi.getParent()).getLocationOnScreen(semiRow);
		assertEquals("a blank band above the groups", page[1], semiRow[1]);
		((View) findText(groups, "ETF").getParent()).performClick();
		AbsBaseTextView etf50 = await(() -> SymbolPageAppTest.findField(groups, "台灣50成分股"));
		assertNotNull("the ETF groups are not listed", etf50);
		// its close image is seen, and the current tab's title is marked in the indicator's blue
		assertTrue("the close has no image", seen(groups.findViewById(R.id.id_quote_sidebar_close)) && ((ImageView) groups.findViewById(R.id.id_quote_sidebar_close)).getDrawable() != null);
		assertEquals("the current tab is not marked", 0xFF79C8FF, findText(groups, "ETF").getCurrentTextColor());
		android.widget.TextView listed = findText(groups, "上市"), etfTab = findText(groups, "ETF");
		assertTrue("the tab titles run together", ((View) listed.getParent()).getRight() - listed.getPaddingRight() + 8 <= ((View) etfTab.getParent()).getLeft() + etfTab.getPaddingLeft());
		drawn(groups);   // a frame: the pager's scroll to the tab ends, the indicator follows
		System.out.println("quote groups: " + save("quote-groups.png"));
		View row = (View) etf50.getParent();
		ListView groupRows = (ListView) row.getParent();
		groupRows.performItemClick(row, groupRows.getPositionForView(row), 0);
		List<String> etf = Arrays.asList("台積電", "鴻海", "聯發科");
		assertNotNull("the chosen group is not listed", await(() -> names(list).equals(etf) ? names(list) : null));
		assertEquals("台灣50成分股", title.getField().value);

		// a tap on the header 成交 sorts the rows by the last price, highest first
		SymbolPageAppTest.findField(quote.findViewById(R.id.id_quote_header_info), "成交").performClick();
		assertNotNull("the rows are not sorted by 成交", await(() -> names(list).equals(Arrays.asList("聯發科", "台積電", "鴻海")) ? names(list) : null));
		System.out.println("quote sorted: " + save("quote-sorted.png"));
		// a tap on a row's name opens its action sheet: the symbol, its actions, buy, sell and cancel, each in words
		Dialog before = ShadowDialog.getLatestDialog();
		firstField(list.getChildAt(0).findViewById(R.id.id_quote_info_row_header_container)).performClick();
		View sheet = dialogAfter(before).getWindow().getDecorView();
		assertNotNull("the action sheet does not name the symbol", await(() -> SymbolPageAppTest.findField(sheet, "聯發科 2454")));
		System.out.println("quote action sheet: " + saveWindow(sheet, "quote-action-sheet.png"));
		for (String word : new String[] {"Chart", "Add to portfolio", "Quote action sheet buy", "Quote action sheet sell", "取消"}) assertNotNull("the action sheet does not show " + word, shownText(sheet, word));
		sheet.findViewById(R.id.quote_action_sheet_cancel).performClick();

		// the toolbar's search and more buttons, seen: search opens the search page, more the menu
		View search = quote.findViewById(R.id.id_quote_tool_bar_search), more = quote.findViewById(R.id.id_quote_tool_bar_more);
		assertSeen(search);
		assertSeen(more);
		search.performClick();
		assertNotNull("no search page", waitFor(DJSymbolSearchMode.class));
		System.out.println("quote search: " + save("quote-search.png"));
		activity.onBackPressed();
		more.performClick();
		QuoteSettingView2 menu = await(() -> PortfolioEditAppTest.popup(QuoteSettingView2.class));
		assertNotNull("no menu", menu);
		for (String word : new String[] {"單行", "加入自選", "Quote setting add frequency", "Quote field setting"}) assertNotNull("the menu's row " + word + " is not seen", shownText(menu, word));
		System.out.println("quote menu: " + saveWindow(menu.getRootView(), "quote-menu.png"));
		// 格陣: the rows show their symbols side by side, each grid with its name and price
		menu.findViewById(R.id.id_quote_setting_grid_row).performClick();
		assertNotNull("no grid of 台積電 with its price", await(() -> {
			AbsBaseTextView name = SymbolPageAppTest.findField(list, "台積電"), last = SymbolPageAppTest.findField(list, price(market, "2330,1"));
			return name != null && seen(name) && last != null && seen(last) ? last : null;
		}));
		System.out.println("quote grid: " + save("quote-grid.png"));
	}

	/** The symbol's last price as the list shows it (two decimals). */
	static String price(Market market, String key) {
		return String.format("%.2f", market.book(key).last / 100.0);
	}

	/** Each shown row of the list as "name price": its fixed column, then its first scrolling column. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			AbsBaseTextView name = firstField(row.findViewById(R.id.id_quote_info_row_header_container));
			AbsBaseTextView price = firstField(row.findViewById(R.id.id_quote_info_row_info_container));
			if (name != null && price != null) rows.add(name.getText() + " " + price.getText());
		}
		return rows;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (String row : rows(list)) names.add(row.substring(0, row.indexOf(' ')));
		return names;
	}

	/** The 成交 cell of the row of the symbol named so, or null. */
	static String cell(ListView list, String name) {
		for (String row : rows(list)) if (row.startsWith(name + " ")) return row.substring(name.length() + 1);
		return null;
	}

	/** The first field text under v that is seen (width and height above 0). */
	static AbsBaseTextView firstField(View v) {
		if (v instanceof AbsBaseTextView) return v.getWidth() > 0 && v.getHeight() > 0 && v.isShown() ? (AbsBaseTextView) v : null;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsBaseTextView t = firstField(((ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		}
		return null;
	}
}
