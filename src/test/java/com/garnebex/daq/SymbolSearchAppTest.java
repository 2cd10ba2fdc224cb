package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.portfolio2.EditPortfolioView2;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;
import com.garnebex.mode.DJSymbolTitleMode;


/**
 * Symbol search as a user reaches it: the home page's search button opens the search page on its
 * symbol tab; a typed code or name lists the web stand-in's matching symbols, a tap on one opens
 * its symbol page; a name that matches nothing shows the empty state; a symbol opened is in the
 * history when the page opens again; the stock order box's search page puts the symbol found into
 * the box.
 */
public class SymbolSearchAppTest extends AppDriver {

	/** The home page's search button: the search page on its symbol tab. */
	DJSymbolSearchMode openSearch() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		return openSearch(tabs);
	}

	DJSymbolSearchMode openSearch(XToolbarView tabs) throws Exception {
		tabs.findViewWithTag("Home").performClick();
		View button = await(() -> {
			View b = activity.findViewById(R.id.id_main_page_title_bar_btn_right_1);
			return b != null && b.isShown() ? b : null;
		});
		assertNotNull("no search button", button);
		button.performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		assertNotNull("no symbol search", search);
		return search;
	}

	/** On the group list that an add opens: the user's group 電子股 picked and saved (the title bar's right button). */
	static void pickGroup(AppDriver app, String picture) throws Exception {
		EditPortfolioView2 groups = app.waitFor(EditPortfolioView2.class);
		assertNotNull("no group to add to", groups);
		View group = await(() -> {
			View name = PortfolioEditAppTest.seenById(app.activity.getWindow().getDecorView(), R.id.id_item_symbol_group_name);
			return name != null && "電子股".equals(String.valueOf(((FieldTextView) name).getField().value)) ? name : null;
		});
		System.out.println("groups: " + app.save(picture + "-groups.png"));
		assertNotNull("the user's group is not offered", group);
		View groupRow = group;
		while (!(groupRow.getParent() instanceof ListView)) groupRow = (View) groupRow.getParent();
		ListView groupList = (ListView) groupRow.getParent();
		groupList.performItemClick(groupRow, groupList.getPositionForView(groupRow), 0);
		System.out.println("group picked: " + app.save(picture + "-group-picked.png"));
		PortfolioEditAppTest.seenById(groups, R.id.id_portfolio_edit_button).performClick();
	}

	/** The list's row that holds the view. */
	static View rowOf(ListView list, View inRow) {
		View v = inRow;
		while (v.getParent() != list) v = (View) v.getParent();
		return v;
	}

	void type(String text) {
		ClearableEditText input = activity.findViewById(R.id.id_search_edittext);
		input.getEditText().setText(text);
	}

	@Test
	public void aCodeOrANameFindsTheSymbolThatOpensAndANameThatMatchesNothingShowsTheEmptyState() throws Exception {
		DJSymbolSearchMode search = openSearch();
		View tabBar = activity.findViewById(R.id.id_search_page_tab_bar);
		assertNotNull("the symbol tab is not titled", shownText(tabBar, "商品搜尋"));
		assertNotNull("the news tab is not titled", shownText(tabBar, "新聞搜尋"));
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		type("不存在的公司");
		View empty = await(() -> {
			View v = search.findViewById(R.id.id_search_symbol_no_data_view);
			return v != null && v.isShown() && v.getHeight() > 0 ? shownText(v, activity.getString(R.string.string_SYM_SymbolSearchNoData)) : null;
		});
		assertNotNull("no empty state with its word", empty);
		System.out.println("symbol search empty: " + save("symbol-search-empty.png"));

		type("2330");
		TextView found = await(() -> shownText(results, "台積電"));
		assertNotNull("not found by code", found);
		// the row: code and name on one line, light on the dark list
		TextView code = shownText(rowOf(results, found), "2330");
		assertNotNull("the row shows no code", code);
		assertTrue("code and name are not on one line", code.getTop() < found.getBottom() && found.getTop() < code.getBottom());
		assertTrue("the code is dark on the dark list", Color.luminance(code.getCurrentTextColor()) > 0.5f);
		System.out.println("symbol search by code: " + save("symbol-search-code.png"));

		type("鴻海");
		TextView name = await(() -> shownText(results, "鴻海"));
		assertNotNull("not found by name", name);
		assertNotNull("no code of the name", await(() -> shownText(results, "2317")));
		System.out.println("symbol search by name: " + save("symbol-search-name.png"));

		int position = results.getPositionForView(name);
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		DJSymbolTitleMode title = waitFor(DJSymbolTitleMode.class);
		assertNotNull("no symbol page", title);
		assertNotNull("no symbol name in the title", await(() -> findText(title, "鴻海")));
		System.out.println("symbol page from search: " + save("symbol-search-page.png"));
	}
	@Test
	public void aSymbolFoundIsAddedToAPortfolioGroup() throws Exception {
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		DJSymbolSearchMode search = openSearch();
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		type("2412");
		TextView found = await(() -> shownText(results, "中華電"));
		assertNotNull("2412 is not found", found);
		// the row's add button ticks it, the bar's add button asks for the group
		View tick = rowOf(results, found).findViewById(R.id.id_symbol_search_add);
		assertTrue("the row's add button is not seen", seen(tick));
		assertEquals("the add button is not drawn at its image's size", ((ImageView) tick).getDrawable().getIntrinsicHeight(), tick.getHeight());
		tick.performClick();
		View add = await(() -> {
			View v = search.findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_add);
			return seen(v) ? v : null;
		});
		assertNotNull("no add button for the ticked symbol", add);
		System.out.println("symbol search ticked: " + save("symbol-search-ticked.png"));
		add.performClick();
		pickGroup(this, "symbol-search");
		XToolbarView tabs = await(() -> find(activity.getWindow().getDecorView(), EditPortfolioView2.class) == null
				? find(activity.getWindow().getDecorView(), XToolbarView.class) : null);
		assertNotNull("the group list stays", tabs);
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		ListView list = portfolio.findViewById(R.id.id_quote_listview);
		List<String> names = await(() -> QuoteListAppTest.names(list).equals(Arrays.asList("台積電", "中華電")) ? QuoteListAppTest.names(list) : null);
		System.out.println("symbol search added: " + save("symbol-search-added.png"));
		assertNotNull("the symbol is not in the group: " + QuoteListAppTest.names(list), names);
	}

	@Test
	public void aSymbolOpenedFromTheSearchIsListedInTheHistory() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		DJSymbolSearchMode search = openSearch(tabs);
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		type("2330");
		TextView found = await(() -> shownText(results, "台積電"));
		assertNotNull("2330 is not found", found);
		int position = results.getPositionForView(found);
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		DJSymbolTitleMode page = waitFor(DJSymbolTitleMode.class);
		assertNotNull("no symbol page", page);
		activity.onBackPressed();
		await(() -> seen(page) ? null : page);
		// the search page again: it opens on the history (SymbolSearch_XQM's group RECENTSYMBOL, 最近瀏覽), which lists 2330
		DJSymbolSearchMode again = openSearch(tabs);
		TextView history = await(() -> shownText(again.findViewById(R.id.id_symbol_search_title), "最近瀏覽"));
		assertNotNull("the search page does not open on the history", history);
		TextView listed = await(() -> shownText(again.findViewById(R.id.id_symbol_search_navigation_viewpager), "台積電"));
		System.out.println("symbol search history: " + save("symbol-search-history.png"));
		ImageView back = again.findViewById(R.id.id_symbol_search_back_button);
		assertTrue("the history's back has no image", seen(back) && back.getDrawable() != null);
		ClearableEditText bar = again.findViewById(R.id.id_symbol_search_edittext);
		assertTrue("the search bar's text or hint is dark on the dark page", seen(bar) && Color.luminance(bar.getEditText().getCurrentTextColor()) > 0.5f && Color.luminance(bar.getEditText().getCurrentHintTextColor()) > 0.2f);
		assertNotNull("the symbol opened is not in the history", listed);
		// closed again (back): the page no longer takes the search results of the next test's app
		activity.onBackPressed();
		await(() -> seen(again) ? null : again);
	}

	@Test
	public void aSymbolFoundFromTheOrderBoxsSearchLandsInTheBox() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		DaqStockTradePlaceMode place = waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);
		TradeOrderSelectSymbolControlV2 symbol = await(() -> find(place, TradeOrderSelectSymbolControlV2.class));
		assertNotNull("no symbol field", symbol);
		// the symbol field's search button: the search page in its stock trade mode
		View searchButton = symbol.findViewById(R.id.id_select_symbol_control_search_btn_dock);
		assertTrue("the search button is not seen", seen(searchButton));
		searchButton.performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		assertNotNull("no symbol search from the order box", search);
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		type("2330");
		TextView found = await(() -> shownText(results, "台積電"));
		System.out.println("symbol search from the box: " + save("symbol-search-trade.png"));
		assertNotNull("2330 is not found", found);
		int position = results.getPositionForView(found);
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		TextView name = await(() -> {
			TextView t = findText(symbol, "台積電");
			return t != null && seen(t) ? t : null;
		});
		System.out.println("order box with the symbol found: " + save("symbol-search-trade-box.png"));
		assertNotNull("the box does not show the symbol found", name);
		assertEquals("台積電 2330", name.getText().toString());
	}

	@Test
	public void theOrderBoxsSearchOffersNoAddToPortfolio() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		DaqStockTradePlaceMode place = waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);
		TradeOrderSelectSymbolControlV2 symbol = await(() -> find(place, TradeOrderSelectSymbolControlV2.class));
		assertNotNull("no symbol field", symbol);
		symbol.findViewById(R.id.id_select_symbol_control_search_btn_dock).performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		assertNotNull("no symbol search from the order box", search);
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		type("2412");
		TextView found = await(() -> shownText(results, "中華電"));
		assertNotNull("2412 is not found", found);
		System.out.println("order box search row: " + save("symbol-search-trade-row.png"));
		// a symbol not in any group: its row in the order box's search has no add-to-portfolio button
		boolean offered = seen(rowOf(results, found).findViewById(R.id.id_symbol_search_add));
		// closed again (back): the page no longer takes the search results of the next test's app
		activity.onBackPressed();
		await(() -> seen(search) ? null : search);
		assertFalse("the order box's search offers an add to a portfolio", offered);
	}

	/**
	 * As the app's exit does: the trade connection's service is released, so none of its status
	 * reaches the next test's app, and so are the named receivers (TRADE_OPEN_SEARCH: the main frame
	 * of this app, which a new process would not hold).
	 */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
		com.garnebex.djcore.base.eventbus.EventBus.clear();
	}
}
