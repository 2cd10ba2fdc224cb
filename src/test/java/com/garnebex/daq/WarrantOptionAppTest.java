package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.dalnoro.DJSymbolSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.QuoteMode;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.quote.warrant.WarrantSearchView;
import com.garnebex.djcoreapp.mode.quote.warrant.broker.BrokerSearchLayout;
import com.garnebex.djcoreapp.mode.quote.warrant.subject.SubjectLayout;
import com.garnebex.djcoreapp.mode.quote2.option.TQuoteView2;
import com.garnebex.djcoreapp.mode.quote2.toolbar.QuoteSettingView2;
import com.garnebex.djcoreapp.mode.quote2.warrant.WarrantView2;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;

import stub.quote.Market;

/**
 * The warrant search, reached from the quote tab's group list: it lists the warrants the web
 * service finds with their prices from the quote stand-in, and its filter narrows them.
 */
public class WarrantOptionAppTest extends AppDriver {

	@Test
	public void warrantSearchListsTheFilteredWarrantsWithPrices() throws Exception {
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW\"/></SymbolList></Result>").getBytes(StandardCharsets.UTF_8), 1);
		QuoteMode quote = openGroup("權證", "權證搜尋");
		WarrantView2 warrants = waitFor(WarrantView2.class);
		assertNotNull("no warrant list", warrants);
		Market market = stubs.quote.market();
		ListView list = warrants.findViewById(R.id.id_quote_listview);
		// no condition set: every warrant the web service knows, each with its last price from the quote stand-in
		List<String> expected = new ArrayList<>();
		for (String[] w : new String[][] {{"台積電元大4C購01", "03012P,1"}, {"台積電凱基4B購02", "03013P,1"},
				{"台積電群益4C售01", "03014Q,1"}, {"鴻海元大4C購01", "03020P,1"}}) {
			expected.add(w[0] + " " + QuoteListAppTest.price(market, w[1]));
		}
		List<String> shown = await(() -> QuoteListAppTest.rows(list).size() == 4 && QuoteListAppTest.rows(list).containsAll(expected) ? QuoteListAppTest.rows(list) : null);
		System.out.println("warrant search: " + save("warrant-search.png"));
		if (shown == null) dump(warrants, "");
		assertNotNull("the warrants are not listed with prices: " + QuoteListAppTest.rows(list), shown);
		// the title names the group, with its arrow; the menu's rows are seen, each with its word
		FieldTextView title = quote.findViewById(R.id.id_quote_tool_bar_main_text);
		assertEquals("權證搜尋", title.getField().value);
		assertSeen(quote.findViewById(R.id.id_quote_tool_bar_down_arrow));
		quote.findViewById(R.id.id_quote_tool_bar_more).performClick();
		QuoteSettingView2 menu = await(() -> PortfolioEditAppTest.popup(QuoteSettingView2.class));
		assertNotNull("no menu", menu);
		for (String row : new String[] {"重新整理", "設定篩選條件", "重新命名", "Warrant action saveas", "加入自選"}) assertNotNull("the menu's row " + row + " is not seen", shownText(menu, row));
		System.out.println("warrant menu: " + saveWindow(menu.getRootView(), "warrant-menu.png"));
		// 加入自選: the four warrants listed to tick; 鴻海元大4C購01 ticked and completed is kept in the user's group
		menu.findViewById(R.id.id_quote_setting_add_portfolio_row).performClick();
		DJSymbolSearchMode search = waitFor(DJSymbolSearchMode.class);
		TextView hon = await(() -> shownText(search, "鴻海元大4C購01"));
		assertNotNull("the warrants are not listed to add", hon);
		for (String w : new String[] {"台積電元大4C購01", "台積電凱基4B購02", "台積電群益4C售01"}) assertNotNull(w + " is not listed to add", shownText(search, w));
		System.out.println("warrant add to portfolio: " + save("warrant-add-portfolio.png"));
		((View) hon.getParent()).findViewById(R.id.id_symbol_search_add).performClick();
		assertNotNull("no add bar", await(() -> seen(search.findViewById(R.id.id_search_symbol_add_multi_page_to_portfolio_add)) ? "shown" : null));
		System.out.println("warrant add to portfolio ticked: " + save("warrant-add-portfolio-ticked.png"));
		search.findViewById(R.id.id_symbol_search_add_portfoio_complete).performClick();
		SymbolSearchAppTest.pickGroup(this, "warrant-add-portfolio");
		assertNotNull("the warrant is not kept in the group", await(() -> new String(stubs.web.data().getUserData("guest", "XQ.SymbolList", "").body, StandardCharsets.UTF_8).contains("03020P.TW") ? "kept" : null));
		assertNotNull("the warrant list is not back", await(() -> seen(warrants) ? warrants : null));

		// the filter's Reset, disabled while no condition is set: its word readable on its grey ground
		warrants.findViewById(R.id.id_warrant_filter_button).performClick();
		WarrantSearchView filter = waitFor(WarrantSearchView.class);
		TextView reset = await(() -> {
			TextView v = filter.findViewById(R.id.id_warrant_search_clean_all_condition);
			return v != null && seen(v) && !v.isEnabled() ? v : null;
		});
		assertNotNull("Reset is not shown disabled", reset);
		Bitmap drawn = drawn(reset);
		double ground = Color.luminance(drawn.getPixel(drawn.getWidth() / 2, 1)), word = Color.luminance(reset.getCurrentTextColor());
		assertTrue("Reset's word is not readable while disabled", (Math.max(ground, word) + 0.05) / (Math.min(ground, word) + 0.05) >= 4.5);
		System.out.println("warrant filter reset: " + save("warrant-filter-reset.png"));

		// the user sets 認購/認售 to 認購 and completes
		pick(1, "認購");
		List<String> calls = Arrays.asList(expected.get(0), expected.get(1), expected.get(3));
		List<String> filtered = await(() -> QuoteListAppTest.rows(list).size() == 3 && QuoteListAppTest.rows(list).containsAll(calls) ? QuoteListAppTest.rows(list) : null);
		System.out.println("warrant calls: " + save("warrant-search-calls.png"));
		assertNotNull("the call warrants are not listed: " + QuoteListAppTest.rows(list), filtered);
		TextView condition = warrants.findViewById(R.id.id_warrant_condition_desc);
		assertEquals("the condition line does not name the chosen kind", "認購", condition.getWidth() > 0 && condition.isShown() ? condition.getText().toString() : "");

		// 認售 of the issuer 元大 (its two warrants are calls): none found
		warrants.findViewById(R.id.id_warrant_filter_button).performClick();
		choose(1, "認售");
		WarrantSearchView page = waitFor(WarrantSearchView.class);
		ListView conditions = page.findViewById(R.id.id_warrant_search_listview);
		conditions.performItemClick(conditions.getChildAt(2), 2, 0);
		BrokerSearchLayout brokers = waitFor(BrokerSearchLayout.class);
		assertNotNull("no issuer list", brokers);
		ListView brokerRows = brokers.findViewById(R.id.id_warrant_search_broker_listview);
		TextView issuer = await(() -> shownText(brokerRows, "元大"));
		assertNotNull("the issuer 元大 is not offered", issuer);
		assertSeen(brokers.findViewById(R.id.id_warrant_search_broker_cancel));
		View complete = brokers.findViewById(R.id.id_warrant_search_broker_complete);
		assertSeen(complete);
		brokerRows.performItemClick(brokerRows.getChildAt(1), 1, 0);
		idle();
		assertSeen(brokerRows.getChildAt(1).findViewById(R.id.id_warrant_search_broker_select_image));
		System.out.println("warrant issuers: " + save("warrant-issuers.png"));
		complete.performClick();
		idle();
		page.findViewById(R.id.id_warrant_search_complete_button).performClick();
		idle();
		View noData = warrants.findViewById(R.id.id_quote_no_mode_view);
		List<String> none = await(() -> QuoteListAppTest.rows(list).isEmpty() && noData.isShown() && noData.getWidth() > 0 ? QuoteListAppTest.rows(list) : null);
		System.out.println("warrant none: " + save("warrant-search-none.png"));
		assertNotNull("a filter that finds nothing is not shown as such: " + QuoteListAppTest.rows(list), none);

		// 認購 of the issuers 元大 (kept picked) and 凱基: their three call warrants
		warrants.findViewById(R.id.id_warrant_filter_button).performClick();
		page = choose(1, "認購");
		conditions = page.findViewById(R.id.id_warrant_search_listview);
		conditions.performItemClick(conditions.getChildAt(2), 2, 0);
		brokers = waitFor(BrokerSearchLayout.class);
		ListView issuers = brokers.findViewById(R.id.id_warrant_search_broker_listview);
		assertNotNull("the issuer 凱基 is not offered", await(() -> shownText(issuers, "凱基")));
		issuers.performItemClick(issuers.getChildAt(2), 2, 0);
		brokers.findViewById(R.id.id_warrant_search_broker_complete).performClick();
		idle();
		page.findViewById(R.id.id_warrant_search_complete_button).performClick();
		assertNotNull("two issuers' warrants are not listed: " + QuoteListAppTest.rows(list), await(() -> QuoteListAppTest.rows(list).size() == 3 && QuoteListAppTest.rows(list).containsAll(calls) ? list : null));
		System.out.println("warrant two issuers: " + save("warrant-search-issuers.png"));

		// 標的: the underlyings' picker filters by the typed name; 鴻海 leaves its one warrant
		warrants.findViewById(R.id.id_warrant_filter_button).performClick();
		page = waitFor(WarrantSearchView.class);
		conditions = page.findViewById(R.id.id_warrant_search_listview);
		conditions.performItemClick(conditions.getChildAt(0), 0, 0);
		SubjectLayout subjects = waitFor(SubjectLayout.class);
		assertNotNull("no underlying picker", subjects);
		((ClearableEditText) subjects.findViewById(R.id.id_warrant_search_subject_edittext)).setText("鴻");
		ListView bases = subjects.findViewById(R.id.id_warrant_search_subject_listview);
		assertNotNull("鴻海 is not found by its name", await(() -> bases.getChildCount() == 1 ? shownText(bases, "鴻海") : null));
		bases.performItemClick(bases.getChildAt(0), 0, 0);
		idle();
		System.out.println("warrant underlyings: " + save("warrant-underlyings.png"));
		subjects.findViewById(R.id.id_warrant_search_subject_complete).performClick();
		idle();
		page.findViewById(R.id.id_warrant_search_complete_button).performClick();
		assertNotNull("the underlying's warrant is not listed: " + QuoteListAppTest.rows(list), await(() -> QuoteListAppTest.rows(list).equals(List.of(expected.get(3))) ? list : null));
		System.out.println("warrant underlying: " + save("warrant-search-underlying.png"));
	}

	@Test
	public void optionChainListsCallsAndPutsByStrike() throws Exception {
		openGroup("選擇權", "臺指選擇權");
		TQuoteView2 chain = waitFor(TQuoteView2.class);
		assertNotNull("no option chain", chain);
		Market market = stubs.quote.market();
		ListView list = chain.findViewById(R.id.id_widget_t_quote_listview);
		// the web service's first month of TXO: each strike with its call's and its put's last price from the quote stand-in
		List<String> expected = new ArrayList<>();
		for (String strike : new String[] {"17500", "17600", "17700"}) {
			expected.add(last(market, "TXO" + strike + "A4,3") + " " + strike + " " + last(market, "TXO" + strike + "M4,3"));
		}
		List<String> shown = await(() -> chainRows(list).equals(expected) ? chainRows(list) : null);
		System.out.println("option chain: " + save("option-chain.png"));
		if (shown == null) dump(chain, "");
		assertNotNull("the strikes are not listed with call and put prices: " + chainRows(list), shown);
		for (int id : new int[] {R.id.id_widget_t_quote_month_previous, R.id.id_widget_t_quote_month_next}) assertNotNull("a month button has no image", find(chain.findViewById(id), ImageView.class));
		TextView month = chain.findViewById(R.id.id_widget_t_quote_week);
		assertEquals("2024年01月", month.getText().toString().trim());
		// the title row: the spot index on top, and after the loop's turn (5 s) the contract's future, each with its last price
		ViewGroup title = chain.findViewById(R.id.id_widget_t_quote_title_view);
		List<String> spot = Arrays.asList("加權指數", QuoteListAppTest.price(market, "TSE,1"));
		assertNotNull("the title row does not show the index: " + top(title), await(() -> top(title).containsAll(spot) ? title : null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		List<String> future = Arrays.asList("台指期", last(market, "FITX*1,3"));
		List<String> futureShown = await(() -> top(title).containsAll(future) ? top(title) : null);
		System.out.println("option chain future: " + save("option-chain-future.png"));
		assertNotNull("the title row does not show the future: " + top(title), futureShown);

		// the next month: its two strikes, each with its call's and its put's last price
		chain.findViewById(R.id.id_widget_t_quote_month_next).performClick();
		List<String> next = new ArrayList<>();
		for (String strike : new String[] {"17500", "17600"}) {
			next.add(last(market, "TXO" + strike + "B4,3") + " " + strike + " " + last(market, "TXO" + strike + "N4,3"));
		}
		List<String> nextShown = await(() -> chainRows(list).equals(next) ? chainRows(list) : null);
		System.out.println("option chain next month: " + save("option-chain-month.png"));
		assertNotNull("the next month's strikes are not listed with prices: " + chainRows(list), nextShown);
		assertEquals("2024年02月", month.getText().toString().trim());
	}

	/** The stand-in's last price of the symbol, with its decimals. */
	static String last(Market market, String key) {
		Market.Book book = market.book(key);
		return BigDecimal.valueOf(book.last, book.decimals).toPlainString();
	}

	/** Each shown row of the chain as "call strike put": the call's 成交 (next to the strike), the strike, the put's 成交. */
	static List<String> chainRows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView strike = row.findViewById(R.id.id_t_quote_price);
			List<AbsBaseTextView> calls = fields(row.findViewById(R.id.id_t_quote_call_row), new ArrayList<>());
			List<AbsBaseTextView> puts = fields(row.findViewById(R.id.id_t_quote_put_row), new ArrayList<>());
			if (strike != null && strike.getWidth() > 0 && !calls.isEmpty() && !puts.isEmpty()) {
				rows.add(calls.get(calls.size() - 1).getText() + " " + strike.getText() + " " + puts.get(0).getText());
			}
		}
		return rows;
	}

	/** The seen field texts of the title row's top child (the one drawn last). */
	static List<String> top(ViewGroup title) {
		List<String> texts = new ArrayList<>();
		if (title.getChildCount() == 0) return texts;
		for (AbsBaseTextView f : fields(title.getChildAt(title.getChildCount() - 1), new ArrayList<>())) texts.add(f.getText().toString());
		return texts;
	}

	/** The field texts under v that are seen (width and height above 0), in order. */
	static List<AbsBaseTextView> fields(View v, List<AbsBaseTextView> found) {
		if (v instanceof AbsBaseTextView) {
			if (v.getWidth() > 0 && v.getHeight() > 0 && v.isShown()) found.add((AbsBaseTextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), found);
		}
		return found;
	}

	/** On the filter page: the condition row at the position, the choice named so in its sheet, then 完成. */
	void pick(int row, String choice) throws Exception {
		WarrantSearchView page = choose(row, choice);
		page.findViewById(R.id.id_warrant_search_complete_button).performClick();
		idle();
	}

	/** On the filter page: the condition row at the position, the choice named so in its sheet. */
	WarrantSearchView choose(int row, String choice) throws Exception {
		WarrantSearchView page = waitFor(WarrantSearchView.class);
		assertNotNull("no warrant filter page", page);
		ListView conditions = page.findViewById(R.id.id_warrant_search_listview);
		assertNotNull("no conditions", await(() -> conditions.getChildCount() > row ? conditions : null));
		System.out.println("warrant filter: " + save("warrant-filter.png"));
		TextView all = conditions.getChildAt(0).findViewById(R.id.id_warrant_search_condition_status);
		assertTrue("the status 'all' is not readable", seen(all) && all.getCurrentTextColor() == activity.getColor(R.color.color_Warrant_Search_text_default));
		assertNotNull("no clear-all button", shownText(page.findViewById(R.id.id_warrant_search_clean_all_condition), activity.getString(R.string.string_UIT_Reset)));
		conditions.performItemClick(conditions.getChildAt(row), row, 0);
		// among the sheet's items (its title names the condition, as 認購/認售)
		TextView item = await(() -> ShadowDialog.getLatestDialog() == null ? null : shownText(ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content), choice));
		assertNotNull("no choice " + choice, item);
		item.performClick();
		idle();
		return page;
	}

	static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** From the quote tab, as a user does: the toolbar's title opens the groups; the tab, then the row. */
	QuoteMode openGroup(String tab, String name) throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A05").performClick();
		QuoteMode quote = waitFor(QuoteMode.class);
		assertNotNull("no quote page", quote);
		FieldTextView title = quote.findViewById(R.id.id_quote_tool_bar_main_text);
		assertNotNull("no group title", await(() -> title.getWidth() > 0 ? title : null));
		title.performClick();
		GroupNavigationView4 groups = waitFor(GroupNavigationView4.class);
		assertNotNull("no group list", groups);
		// the tab of the sidebar's group: its text sits in the tab view that takes the press
		((View) findText(groups, tab).getParent()).performClick();
		AbsBaseTextView item = await(() -> SymbolPageAppTest.findField(groups, name));
		System.out.println("groups: " + save("warrant-groups.png"));
		if (item == null) dump(groups, "");
		assertNotNull("the group " + name + " is not listed", item);
		View row = (View) item.getParent();
		ListView groupRows = (ListView) row.getParent();
		groupRows.performItemClick(row, groupRows.getPositionForView(row), 0);
		return quote;
	}

	static void dump(View v, String indent) {
		String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : v instanceof AbsBaseTextView ? " f'" + ((AbsBaseTextView) v).getText() + "'" : "";
		if (v.getVisibility() != View.VISIBLE) return;
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
	}
}
