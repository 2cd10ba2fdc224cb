package com.garnebex.daq;

import static com.garnebex.daq.QuoteListAppTest.price;
import static com.garnebex.daq.QuoteListAppTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.portfolio2.EditPortfolioView2;
import com.garnebex.djcoreapp.mode.portfolio2.PortfolioItemView2;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingView2;

import stub.quote.Market;

/**
 * Portfolio editing as a user does it: A99's menu opens the edit screen, the group's symbols are
 * listed, one is removed and saved on the web service, and A99 lists the group without it.
 */
public class PortfolioEditAppTest extends AppDriver {

	@Test
	public void removesASymbolThroughTheEditScreen() throws Exception {
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW,2317.TW,2454.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		ListView list = portfolio.findViewById(R.id.id_quote_listview);
		assertNotNull("the saved group is not listed", await(() -> rows(list).size() == 3 ? rows(list) : null));
		// A99's menu, then its row 編輯投資組合
		portfolio.findViewById(R.id.id_quote_tool_bar_more).performClick();
		QuoteSettingView2 menu = await(() -> popup(QuoteSettingView2.class));
		assertNotNull("no menu", menu);
		View editRow = menu.findViewById(R.id.id_quote_setting_edit_portfolio_row);
		assertTrue("the menu's edit row is not seen", seen(editRow));
		editRow.performClick();
		EditPortfolioView2 edit = waitFor(EditPortfolioView2.class);
		assertNotNull("no edit screen", edit);
		// the group's row, tapped: its symbols
		ListView groups = edit.findViewById(R.id.id_portfolio_list_table);
		View groupRow = await(() -> groups.getChildCount() > 0 && seen(groups.getChildAt(0)) ? groups.getChildAt(0) : null);
		assertNotNull("no group row", groupRow);
		System.out.println("portfolio edit groups: " + save("portfolio-edit-groups.png"));
		groups.performItemClick(groupRow, 0, 0);
		PortfolioItemView2 items = waitFor(PortfolioItemView2.class);
		assertNotNull("no symbol list", items);
		RecyclerView symbols = items.findViewById(R.id.id_portfolio_table);
		assertEquals(Arrays.asList("2330", "2317", "2454"), await(() -> symbolIds(symbols).size() == 3 ? symbolIds(symbols) : null));
		System.out.println("portfolio edit symbols: " + save("portfolio-edit-symbols.png"));
		// 2317 removed, then saved
		symbols.getChildAt(1).findViewById(R.id.id_portfolio_item_list_item_remove_image).performClick();
		assertEquals(Arrays.asList("2330", "2454"), await(() -> symbolIds(symbols).size() == 2 ? symbolIds(symbols) : null));
		items.findViewById(R.id.id_portfolio_edit_button).performClick();
		// back on A99: the group without 2317
		Market market = stubs.quote.market();
		assertNotNull("the edited group is not listed", await(() -> rows(list).equals(Arrays.asList("台積電 " + price(market, "2330,1"),
				"聯發科 " + price(market, "2454,1"))) && find(activity.getWindow().getDecorView(), EditPortfolioView2.class) == null ? rows(list) : null));
		System.out.println("portfolio edited: " + save("portfolio-edited.png"));
	}

	/** The symbol ids of the edit screen's shown rows. */
	static List<String> symbolIds(RecyclerView symbols) {
		List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < symbols.getChildCount(); i++) {
			TextView id = symbols.getChildAt(i).findViewById(R.id.id_item_symbol_id);
			if (seen(id)) ids.add(id.getText().toString());
		}
		return ids;
	}

	/** A shown view of the type in a popup window. */
	static <T extends View> T popup(Class<T> type) {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			T t = find(root, type);
			if (t != null) return t;
		}
		return null;
	}

}
