package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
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

	void type(String text) {
		ClearableEditText input = activity.findViewById(R.id.id_search_edittext);
		input.getEditText().setText(text);
	}

	@Test
	public void aCodeOrANameFindsTheSymbolThatOpensAndANameThatMatchesNothingShowsTheEmptyState() throws Exception {
		DJSymbolSearchMode search = openSearch();
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		type("不存在的公司");
		View empty = await(() -> {
			View v = search.findViewById(R.id.id_search_symbol_no_data_view);
			return v != null && v.isShown() && v.getHeight() > 0 ? v : null;
		});
		assertNotNull("no empty state", empty);
		System.out.println("symbol search empty: " + save("symbol-search-empty.png"));

		type("2330");
		assertNotNull("not found by code", await(() -> NewsAppTest.shownText(results, "台積電")));
		System.out.println("symbol search by code: " + save("symbol-search-code.png"));

		type("鴻海");
		TextView name = await(() -> NewsAppTest.shownText(results, "鴻海"));
		assertNotNull("not found by name", name);
		assertNotNull("no code of the name", await(() -> NewsAppTest.shownText(results, "2317")));
		System.out.println("symbol search by name: " + save("symbol-search-name.png"));

		int position = results.getPositionForView(name);
		results.performItemClick(results.getChildAt(position - results.getFirstVisiblePosition()), position, position);
		DJSymbolTitleMode title = waitFor(DJSymbolTitleMode.class);
		assertNotNull("no symbol page", title);
		assertNotNull("no symbol name in the title", await(() -> findText(title, "鴻海")));
		System.out.println("symbol page from search: " + save("symbol-search-page.png"));
	}
}
