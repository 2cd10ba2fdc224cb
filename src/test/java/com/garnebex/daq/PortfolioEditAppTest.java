package com.garnebex.daq;

import static com.garnebex.daq.QuoteListAppTest.price;
import static com.garnebex.daq.QuoteListAppTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.portfolio2.EditPortfolioView2;
import com.garnebex.djcoreapp.mode.portfolio2.PortfolioItemView2;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingView2;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import stub.quote.Market;

/**
 * Portfolio editing as a user does it: A99's menu opens the edit screen, the group's symbols are
 * listed, one is removed, one added through the symbol search (the add row), the group is saved on the
 * web service, and A99 lists the group as edited, and so again after a logout and a new login.
 */
public class PortfolioEditAppTest extends AppDriver {

	@Test
	public void removesASymbolThroughTheEditScreen() throws Exception {
		// The Value attribute holds the group's symbols in order, comma separated with their .TW
		// suffix; that order is the one the edit screen is later expected to show.
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW,2317.TW,2454.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		ListView list = portfolio.findViewById(R.id.id_quote_listview);
		// Only the count is awaited here, since names and prices fill in as quotes arrive.
		assertNotNull("the saved group is not listed", await(() -> rows(list).size() == 3 ? rows(list) : null));
		// A99's menu
		portfolio.findViewById(R.id.id_quote_tool_bar_more).performClick();
		// The menu opens in its own window, outside the activity's decor view, so the helper below
		// searches every window's root rather than the activity.
		QuoteSettingView2 menu = await(() -> popup(QuoteSettingView2.class));
		assertNotNull("no menu", menu);
		// its rows of the list's styles and fields, then 編輯投資組合
		for (String row : new String[] {"單行", "多行", "格陣", activity.getString(R.string.string_QUO_QuoteFieldSetting)}) {
			assertNotNull("the menu's row " + row + " is not seen", shownText(menu, row));
		}
		View editRow = menu.findViewById(R.id.id_quote_setting_edit_portfolio_row);
		assertTrue("the menu's edit row is not seen", seen(editRow));
		editRow.performClick();
		EditPortfolioView2 edit = waitFor(EditPortfolioView2.class);
		assertNotNull("no edit screen", edit);
		// the group's row, tapped: its symbols
		ListView groups = edit.findViewById(R.id.id_portfolio_list_table);
		// Only one group was seeded, so the list's first child is that group; it is clicked as
		// position 0 once it is seen.
		View groupRow = await(() -> groups.getChildCount() > 0 && seen(groups.getChildAt(0)) ? groups.getChildAt(0) : null);
		assertNotNull("no group row", groupRow);
		System.out.println("portfolio edit groups: " + save("portfolio-edit-groups.png"));
		groups.performItemClick(groupRow, 0, 0);
		PortfolioItemView2 items = waitFor(PortfolioItemView2.class);
		assertNotNull("no symbol list", items);
		RecyclerView symbols = items.findViewById(R.id.id_portfolio_table);
		// Expected order follows the saved Value: 2330, 2317, 2454.
		assertEquals(Arrays.asList("2330", "2317", "2454"), await(() -> symbolIds(symbols).size() == 3 ? symbolIds(symbols) : null));
		System.out.println("portfolio edit symbols: " + save("portfolio-edit-symbols.png"));
		// 2317 removed, then saved
		symbols.getChildAt(1).findViewById(R.id.id_portfolio_item_list_item_remove_image).performClick();
		// Waiting for two ids lets the list rebind after the removal before the order is compared.
		assertEquals(Arrays.asList("2330", "2454"), await(() -> symbolIds(symbols).size() == 2 ? symbolIds(symbols) : null));
		// the add row: the symbol search, where 2412 is found, ticked and added
		items.findViewById(R.id.id_add_portfolio_item_row).performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		assertNotNull("no symbol search from the add row", search);
		// The field is looked up on the activity and cast to ClearableEditText; typing goes
		// through its inner EditText.
		ClearableEditText input = await(() -> {
			View v = activity.findViewById(R.id.id_search_edittext);
			return v != null && seen(v) ? (ClearableEditText) v : null;
		});
		assertNotNull("no search field", input);
		input.getEditText().setText("2412");
		ListView results = search.findViewById(R.id.id_symbol_search_list);
		TextView found = await(() -> shownText(results, "中華電"));
		assertNotNull("2412 is not found", found);
		// The add button of the row holding 中華電 ticks that symbol; only after a tick does the
		// multi-page add button become seen.
		View tick = SymbolSearchAppTest.rowOf(results, found).findViewById(R.id.id_symbol_search_add);
		assertTrue("the row's add button is not seen", seen(tick));
		tick.performClick();
		View add = await(() -> {
			View v = search.findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_add);
			return seen(v) ? v : null;
		});
		assertNotNull("no add button for the ticked symbol", add);
		System.out.println("portfolio edit search: " + save("portfolio-edit-search.png"));
		add.performClick();
		PortfolioItemView2 itemsAgain = waitFor(PortfolioItemView2.class);
		assertNotNull("the symbol list is not shown again", itemsAgain);
		RecyclerView symbolsAgain = itemsAgain.findViewById(R.id.id_portfolio_table);
		// The added symbol is appended after the remaining ones, giving 2330, 2454, 2412.
		assertEquals(Arrays.asList("2330", "2454", "2412"), await(() -> symbolIds(symbolsAgain).size() == 3 ? symbolIds(symbolsAgain) : null));
		System.out.println("portfolio edit added: " + save("portfolio-edit-added.png"));
		itemsAgain.findViewById(R.id.id_portfolio_edit_button).performClick();
		// saved: the edit screen closes, or is back on its group list, where it is closed
		assertNotNull("the edit screen stays on the symbols", await(() -> find(activity.getWindow().getDecorView(), EditPortfolioView2.class) == null
				|| seenById(edit, R.id.id_portfolio_list_table) != null ? edit : null));
		View close = seenById(edit, R.id.id_portfolio_cancel_button);
		if (close != null) close.performClick();
		assertNotNull("the edit screen stays", await(() -> find(activity.getWindow().getDecorView(), EditPortfolioView2.class) == null ? list : null));
		// back on A99: the group without 2317, with 2412, 台積電 at the stand-in's last price (read as the row is, the market plays on)
		Market market = stubs.quote.market();
		// Names are matched apart from prices, because prices move. Only the first row's price is
		// checked, with price(market, "2330,1") recomputed on each poll so a changed market is
		// read again.
		List<String> edited = await(() -> QuoteListAppTest.names(list).equals(Arrays.asList("台積電", "聯發科", "中華電"))
				&& rows(list).get(0).equals("台積電 " + price(market, "2330,1")) ? rows(list) : null);
		System.out.println("portfolio edited: " + save("portfolio-edited.png"));
		assertNotNull("the edited group is not listed at the stand-in's price (" + price(market, "2330,1") + "): " + rows(list), edited);

		// logged out (home → menu → logout) and in again: A99 lists the group as saved
		tabs.findViewWithTag("Home").performClick();
		View menuButton = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		assertNotNull("no menu button", menuButton);
		menuButton.performClick();
		// The logout text takes one format argument; passing an empty string gives the text the
		// menu item shows.
		String logout = activity.getString(R.string.home_page_settings_logout, "");
		TextView logoutItem = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() ? findText(d.getWindow().getDecorView(), logout) : null;
		});
		assertNotNull("no logout in the menu", logoutItem);
		logoutItem.performClick();
		String ok = activity.getString(R.string.messageBoxConfirm);
		String question = activity.getString(R.string.string_GEN_LogoutMessage);
		// The confirm button is taken only from a dialog that holds the logout question, so a
		// button of the earlier menu dialog is never pressed.
		TextView confirm = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), question) != null ? findText(d.getWindow().getDecorView(), ok) : null;
		});
		assertNotNull("no logout question", confirm);
		confirm.performClick();
		// The same three names must show after the fresh login, with no edit done in this session.
		XToolbarView tabsAgain = logInAgain("A123456789", "1234");
		assertNotNull("no main tabs after the new login", tabsAgain);
		tabsAgain.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolioAgain = waitFor(PortfolioQuoteMode.class);
		assertNotNull("no portfolio after the new login", portfolioAgain);
		ListView listAgain = portfolioAgain.findViewById(R.id.id_quote_listview);
		List<String> saved = await(() -> QuoteListAppTest.names(listAgain).equals(Arrays.asList("台積電", "聯發科", "中華電")) ? rows(listAgain) : null);
		System.out.println("portfolio after a new login: " + save("portfolio-edited-login.png"));
		assertNotNull("the saved group is not listed after a new login: " + rows(listAgain), saved);
	}

	/** The symbol ids of the edit screen's shown rows. */
	static List<String> symbolIds(RecyclerView symbols) {
		// Ids are collected in child order, which is the order the rows appear on screen.
		List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < symbols.getChildCount(); i++) {
			TextView id = symbols.getChildAt(i).findViewById(R.id.id_item_symbol_id);
			// Only seen children count, so a bound but hidden row adds no id.
			if (seen(id)) ids.add(id.getText().toString());
		}
		return ids;
	}

	/** The seen view of that id under the root. */
	static View seenById(View root, int id) {
		// The root is checked before its children, so the first seen match in depth-first tree
		// order is returned; a view with the id that is not seen is passed over.
		if (root.getId() == id && seen(root)) return root;
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = seenById(((android.view.ViewGroup) root).getChildAt(i), id);
				if (v != null) return v;
			}
		}
		// Null means no seen view with that id, which the callers above use to tell which screen
		// is showing.
		return null;
	}

	/** A shown view of the type in a popup window. */
	static <T extends View> T popup(Class<T> type) {
		// Window views include the roots of the activity, its dialogs and its pop-ups; the first
		// root holding a view of the type wins, so the activity's own tree can also match.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			T t = find(root, type);
			if (t != null) return t;
		}
		// Null when no window holds a view of that type yet.
		return null;
	}

}
