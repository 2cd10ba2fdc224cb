package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.setting.color.ColorSettingView;
import com.garnebex.djcoreapp.controller.setting.presenter.TradeSettingView2;
import com.garnebex.djcoreapp.controller.setting.quotefield.QuoteFieldEditView;
import com.garnebex.djcoreapp.controller.setting.quotefield.QuoteFieldSettingPage;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.mode.quote2.QuoteMode;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.service.TradeServiceHost;

/**
 * The settings pages beyond the list, as a user reaches them from the home page's settings button
 * (menu → settings): the colour setting switched and seen on a price of the quote list (A05); a
 * quote field chosen in 報價欄位設定 and seen among the quote list's columns; a trade setting kept
 * after a logout and a new login.
 */
public class SettingPagesAppTest extends AppDriver {

	@Test
	public void theHighContrastColoursAreSeenOnThePricesOfTheQuoteList() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A05").performClick();
		QuoteMode quote = waitFor(QuoteMode.class);
		assertNotNull("no quote page", quote);
		ListView list = quote.findViewById(R.id.id_quote_listview);
		// a price that went up or down: drawn in the default colours of up (field colour 2) and down (3)
		assertNotNull("no price drawn in the default up/down colours", await(() -> upDownPrice(list, false)));
		System.out.println("quote colours: " + save("settings-colour-before.png"));

		// home → settings → 色彩設定 → 高對比
		tabs.findViewWithTag("Home").performClick();
		openFromHomeMenu(R.string.home_page_settings_setting);
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", settings);
		((View) await(() -> findText(settings, "色彩設定")).getParent()).performClick();
		ColorSettingView colours = waitFor(ColorSettingView.class);
		assertNotNull("no colour setting page", colours);
		View highContrast = colours.findViewById(R.id.id_setting_colorsetting_high_contrast);
		assertTrue("the high contrast choice is not seen", seen(highContrast));
		highContrast.performClick();
		assertTrue("high contrast is not chosen", highContrast.isSelected());
		System.out.println("colour setting: " + save("settings-colour.png"));
		// back from the colour page and the settings page to the quote list
		back(colours);
		back(settings);
		tabs.findViewWithTag("A05").performClick();
		assertNotNull("no price drawn in the high contrast up/down colours", await(() -> upDownPrice(list, true)));
		System.out.println("quote colours switched: " + save("settings-colour-after.png"));

		// home → settings → 回復預設值: asked first, then reset and logged out
		tabs.findViewWithTag("Home").performClick();
		openFromHomeMenu(R.string.home_page_settings_setting);
		SystemSettingPage again = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", again);
		TextView reset = await(() -> findText(again, "回復預設值"));
		assertTrue("the reset row is not seen", seen(reset));
		reset.performClick();
		String question = activity.getString(R.string.string_setting_reset_system_setting_desc);
		Dialog confirm = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), question) != null ? d : null;
		});
		assertNotNull("no confirmation of the reset", confirm);
		System.out.println("reset asked: " + save("settings-reset.png"));
		confirm.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();
		LoginXqtView login = waitFor(LoginXqtView.class);
		assertNotNull("not logged out after the reset", login);
		// logged in again: 色彩設定 is back on its default choice
		logIn(login, "A123456789", "1234");
		XToolbarView tabsAgain = waitFor(XToolbarView.class);
		assertNotNull("no main tabs after the reset", tabsAgain);
		tabsAgain.findViewWithTag("Home").performClick();
		openFromHomeMenu(R.string.home_page_settings_setting);
		SystemSettingPage afterReset = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page after the reset", afterReset);
		((View) await(() -> findText(afterReset, "色彩設定")).getParent()).performClick();
		ColorSettingView coloursAgain = waitFor(ColorSettingView.class);
		assertNotNull("no colour setting page after the reset", coloursAgain);
		assertTrue("the default colours are not chosen after the reset", coloursAgain.findViewById(R.id.id_setting_colorsetting_default).isSelected());
		assertTrue("high contrast is still chosen after the reset", !coloursAgain.findViewById(R.id.id_setting_colorsetting_high_contrast).isSelected());
		System.out.println("colours reset: " + save("settings-colour-reset.png"));
		// and the quote list's prices are drawn in the default colours again
		back(coloursAgain);
		back(afterReset);
		tabsAgain.findViewWithTag("A05").performClick();
		QuoteMode quoteAgain = waitFor(QuoteMode.class);
		assertNotNull("no quote page after the reset", quoteAgain);
		ListView listAgain = quoteAgain.findViewById(R.id.id_quote_listview);
		AbsBaseTextView priceAgain = await(() -> upDownPrice(listAgain, false));
		System.out.println("quote colours after the reset: " + save("settings-colour-reset-quotes.png"));
		assertNotNull("no price drawn in the default up/down colours after the reset", priceAgain);
	}

	@Test
	public void aQuoteFieldChosenIsSeenInTheQuoteListsColumns() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("A05").performClick();
		QuoteMode quote = waitFor(QuoteMode.class);
		assertNotNull("no quote page", quote);
		View header = quote.findViewById(R.id.id_quote_header_info);
		assertNotNull("the header has no 成交 column", await(() -> column(header, "成交")));
		assertNull("代碼 is shown before it is chosen", column(header, "代碼"));

		// home → settings → 報價欄位設定 → 一般商品欄位: the fields of the quote list, 代碼 not ticked
		tabs.findViewWithTag("Home").performClick();
		openFromHomeMenu(R.string.home_page_settings_setting);
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", settings);
		((View) await(() -> findText(settings, "報價欄位設定")).getParent()).performClick();
		QuoteFieldSettingPage fieldPage = waitFor(QuoteFieldSettingPage.class);
		assertNotNull("no quote field page", fieldPage);
		((View) await(() -> findText(fieldPage, "一般商品欄位")).getParent()).performClick();
		QuoteFieldEditView edit = waitFor(QuoteFieldEditView.class);
		assertNotNull("no quote field editor", edit);
		ListView fields = edit.findViewById(R.id.id_quote_field_option_table);
		// 代碼, the last row, is scrolled to
		assertNotNull("no fields listed", await(() -> fields.getCount() > 0 ? fields : null));
		fields.setSelection(fields.getCount() - 1);
		TextView code = await(() -> {
			TextView t = findText(fields, "代碼");
			return t != null && seen(t) ? t : null;
		});
		assertNotNull("代碼 is not offered", code);
		assertTrue("代碼 is not seen", seen(code));
		View row = (View) code.getParent();
		fields.performItemClick(row, fields.getPositionForView(row), 0);
		System.out.println("quote fields: " + save("settings-quote-fields.png"));
		// 儲存 (the title bar's right text), then back to the quote list
		edit.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		await(() -> seen(edit) ? null : edit);
		back(fieldPage);
		back(settings);
		tabs.findViewWithTag("A05").performClick();
		assertNotNull("the chosen field is not a column of the quote list", await(() -> column(header, "代碼")));
		System.out.println("quote list with the chosen field: " + save("settings-quote-fields-list.png"));
	}

	@Test
	public void aTradeSettingIsKeptAfterALogoutAndANewLogin() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		// home → settings → 交易設定: the stock order's confirmation switched and saved (the title bar's right text)
		SwitchCompat confirm = tradeConfirmSwitch(tabs);
		boolean confirmed = confirm.isChecked();
		confirm.performClick();
		TradeSettingView2 trade = waitFor(TradeSettingView2.class);
		System.out.println("trade settings: " + save("settings-trade.png"));
		// its title bar: the words 取消 and Complete, no image under either
		assertSeen(trade.findViewById(R.id.id_common_titleBar_leftTextView));
		assertTrue(!seen(trade.findViewById(R.id.id_common_titleBar_leftImageView)) && !seen(trade.findViewById(R.id.id_common_titleBar_rightImageView)));
		trade.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		await(() -> seen(trade) ? null : trade);
		back(waitFor(SystemSettingPage.class));
		// home → menu → logout, confirmed; logged in again: the switch is as saved
		tabs.findViewWithTag("Home").performClick();
		openFromHomeMenu(activity.getString(R.string.home_page_settings_logout, ""));
		String question = activity.getString(R.string.string_GEN_LogoutMessage);
		TextView ok = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), question) != null
					? findText(d.getWindow().getDecorView(), activity.getString(R.string.messageBoxConfirm)) : null;
		});
		assertNotNull("no logout question", ok);
		ok.performClick();
		XToolbarView tabsAgain = logInAgain("A123456789", "1234");
		assertNotNull("no main tabs after the new login", tabsAgain);
		SwitchCompat again = tradeConfirmSwitch(tabsAgain);
		System.out.println("trade settings after a new login: " + save("settings-trade-login.png"));
		assertTrue("the trade setting is not kept after a new login", again.isChecked() != confirmed);
	}

	/**
	 * As the app's exit does: the trade connection's service is released, so none of its status
	 * reaches the next test's app; nor does the trade settings' helper, bound to this app's
	 * preferences (a new process starts without it).
	 */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
		TradeSettingHelper.clearInstance();
	}

	/** Home → settings → 交易設定: the switch of the stock order's confirmation, once seen. */
	SwitchCompat tradeConfirmSwitch(XToolbarView tabs) throws Exception {
		tabs.findViewWithTag("Home").performClick();
		openFromHomeMenu(R.string.home_page_settings_setting);
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", settings);
		((View) await(() -> findText(settings, "交易設定")).getParent()).performClick();
		TradeSettingView2 trade = waitFor(TradeSettingView2.class);
		assertNotNull("no trade settings", trade);
		TextView stock = await(() -> {
			TextView t = findText(trade, "股票");
			return t != null && seen(t) ? t : null;
		});
		assertNotNull("no row of the stock order's confirmation", stock);
		return ((View) stock.getParent().getParent()).findViewById(R.id.id_widget_more_setting_switch_item_switch);
	}


	/** The header's column of that title, when seen. */
	static AbsBaseTextView column(View header, String title) {
		AbsBaseTextView field = SymbolPageAppTest.findField(header, title);
		return field != null && seen(field) ? field : null;
	}

	/** Presses the home page's settings button and the menu entry of the given text. */
	void openFromHomeMenu(int entry) throws Exception {
		openFromHomeMenu(activity.getString(entry));
	}

	void openFromHomeMenu(String entry) throws Exception {
		View button = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		assertNotNull("no settings button", button);
		button.performClick();
		Dialog menu = await(ShadowDialog::getLatestDialog);
		TextView item = findText(menu.getWindow().getDecorView(), entry);
		assertNotNull("no menu entry", item);
		item.performClick();
	}

	/** Presses the page's title bar back button, and waits until the page is no longer seen. */
	void back(View page) throws Exception {
		page.findViewById(R.id.id_common_titleBar_leftImageView).performClick();
		await(() -> seen(page) ? null : page);
	}

	/**
	 * The first price cell (the row's first scrolling column) whose field goes up or down and whose
	 * drawn pixels hold that colour of the default or high contrast set (colours.xml), or null.
	 */
	AbsBaseTextView upDownPrice(ListView list, boolean highContrast) {
		for (int i = 0; i < list.getChildCount(); i++) {
			AbsBaseTextView price = QuoteListAppTest.firstField(list.getChildAt(i).findViewById(R.id.id_quote_info_row_info_container));
			if (!(price instanceof FieldTextView) || ((FieldTextView) price).getField() == null) continue;
			int index = ((FieldTextView) price).getField().color;
			int colour;
			if (index == 2) {
				colour = activity.getColor(highContrast ? R.color.high_contrast_color_field_index_02_fg : R.color.color_field_index_02_fg);
			} else if (index == 3) {
				colour = activity.getColor(highContrast ? R.color.high_contrast_color_field_index_03_fg : R.color.color_field_index_03_fg);
			} else {
				continue;
			}
			if (drawsIn(price, colour)) return price;
		}
		return null;
	}

	/** Whether the view's drawn text holds the colour: pixels of its hue, of some cover (the text's edges are smoothed). */
	static boolean drawsIn(View v, int colour) {
		Bitmap bitmap = drawn(v);
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				if (Color.alpha(pixel) > 0x80 && Math.abs(Color.red(pixel) - Color.red(colour)) <= 8
						&& Math.abs(Color.green(pixel) - Color.green(colour)) <= 8 && Math.abs(Color.blue(pixel) - Color.blue(colour)) <= 8) {
					return true;
				}
			}
		}
		return false;
	}
}
