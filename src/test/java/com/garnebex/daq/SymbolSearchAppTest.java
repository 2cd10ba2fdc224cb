package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.portfolio2.EditPortfolioView2;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.mode.DJSymbolTitleMode;


/**
 * Symbol search as a user reaches it: the home page's search button opens the search page on its
 * symbol tab; a typed code or name lists the web stand-in's matching symbols, a tap on one opens
 * its symbol page; a name that matches nothing shows the empty state.
 */
public class SymbolSearchAppTest extends AppDriver {

	/** The home page's search button: the search page on its symbol tab. */
	DJSymbolSearchMode openSearch() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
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
			return v != null && v.isShown() && v.getHeight() > 0 ? v : null;
		});
		assertNotNull("no empty state", empty);
		System.out.println("symbol search empty: " + save("symbol-search-empty.png"));

		type("2330");
		assertNotNull("not found by code", await(() -> shownText(results, "台積電")));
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
		tick.performClick();
		View add = await(() -> {
			View v = search.findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_add);
			return seen(v) ? v : null;
		});
		assertNotNull("no add button for the ticked symbol", add);
		System.out.println("symbol search ticked: " + save("symbol-search-ticked.png"));
		add.performClick();
		EditPortfolioView2 groups = waitFor(EditPortfolioView2.class);
		assertNotNull("no group to add to", groups);
		View group = await(() -> {
			View name = PortfolioEditAppTest.seenById(activity.getWindow().getDecorView(), R.id.id_item_symbol_group_name);
			return name != null && "電子股".equals(String.valueOf(((FieldTextView) name).getField().value)) ? name : null;
		});
		System.out.println("symbol search groups: " + save("symbol-search-groups.png"));
		assertNotNull("the user's group is not offered", group);
		View groupRow = group;
		while (!(groupRow.getParent() instanceof ListView)) groupRow = (View) groupRow.getParent();
		ListView groupList = (ListView) groupRow.getParent();
		groupList.performItemClick(groupRow, groupList.getPositionForView(groupRow), 0);
		System.out.println("symbol search group picked: " + save("symbol-search-group-picked.png"));
		// saved (the title bar's right button): A99 lists the group with 2412
		PortfolioEditAppTest.seenById(groups, R.id.id_portfolio_edit_button).performClick();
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
}
