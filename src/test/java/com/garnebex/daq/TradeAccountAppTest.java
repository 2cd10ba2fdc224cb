package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcoreapp.controller.trade.account.certificate.CertStatusView;
import com.garnebex.djcoreapp.controller.trade.account.select.broker.BrokerSelectView;
import com.garnebex.djcoreapp.controller.trade.account.select.group.GroupSelectView;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeAccountLoginView;
import com.garnebex.djcoreapp.controller.trade.accountoverview.AccountOverviewLayout;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;

/**
 * Job 51, the trade accounts of an app member (the XQ member demo of the web stand-in, logged in
 * on the login screen's own account): the trade page's account bar opens the overview of the real
 * and simulated accounts; a TISC account is added from its title's sheet through the broker list
 * and the broker's login page (a wrong password refused with the app's message), listed logged in
 * with its detail, named by the trade page's account bar and orders from it are filled; logged
 * out from its detail, its row opens its login page again; deleted, the trade page's account bar
 * names it no more. A simulated account is added through a campus group (trade system SYSCAMPUS,
 * the trade stand-in's campus.txt): a branch's login dialog, then the Sim tab lists it.
 */
public class TradeAccountAppTest extends AppDriver {

	XToolbarView tabs;

	@Test
	public void theOverviewShowsItsTabsAndTheBrokersToChoose() throws Exception {
		AccountOverviewLayout overview = overview();
		System.out.println("overview: " + save("trade-account-overview.png"));
		assertNotNull(shownText(overview, activity.getString(R.string.string_trade_account_manager)));
		TextView real = shownText(overview, activity.getString(R.string.string_trade_account_realAccount));
		assertTrue("the real tab is not chosen", real.isSelected());
		for (String broker : new String[] {"TISC", "PSCAP"}) {
			View row = (View) shownText(overview, broker).getParent();
			assertSeen(row.findViewById(R.id.id_trade_account_broker_list_item_imageView));
		}
		shownText(overview, activity.getString(R.string.string_trade_account_simAccount)).performClick();
		assertNotNull(await(() -> shownText(overview, activity.getString(R.string.string_trade_account_addSimAccount))));
		assertNull("the real list is still shown", shownText(overview, "TISC"));
		System.out.println("sim accounts: " + save("trade-account-overview-sim.png"));
	}

	@Test
	public void aTiscAccountIsAddedAndOrdersFromItAreFilled() throws Exception {
		AccountOverviewLayout overview = overview();
		TradeAccountLoginView login = brokerLogin(overview, "TISC", "A123456789");
		Dialog refused = logIn(login, "0000");
		System.out.println("refused: " + saveWindow(refused, "trade-account-refused.png"));
		assertNotNull("no message", shownText(refused.getWindow().getDecorView(), "Wrong user or password (E_LOGIN)"));
		assertSeen(refused.findViewById(R.id.id_basic_popup4_close));
		refused.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();
		View button = login.findViewById(R.id.id_trade_account_login_loginTextView);
		assertTrue("the login page is not usable again", seen(button) && button.isEnabled()
				&& login.findViewById(R.id.id_common_loading_rootLayout).getVisibility() != View.VISIBLE);

		View row = loggedIn(login, "1234", "Test Trader");
		assertNull("listed as not logged in", shownText(row, activity.getString(R.string.string_trade_acc_not_login)));
		row.performClick();
		CertStatusView detail = waitFor(CertStatusView.class);
		assertNotNull("no account detail", detail);
		assertNotNull(await(() -> shownText(detail, "9801-9801234")));
		System.out.println("detail: " + save("trade-account-detail.png"));
		detail.findViewById(R.id.id_common_titleBar_leftImageView).performClick();
		assertNotNull(await(() -> detail.getParent() == null ? detail : null));

		// back on the trade page: its account bar names the account; a buy of 2330 from it is filled
		overview.findViewById(R.id.id_common_titleBar_leftImageView).performClick();
		DaqStockTradePlaceMode place = TradePlaceAppTest.openStockBox(this, tabs);
		assertEquals("TISC 9801-9801234", ((TextView) activity.findViewById(R.id.id_account_select_text)).getText().toString());
		TradePlaceAppTest.send(TradePlaceAppTest.order(place, R.id.id_action_type_buy, "605", "1"))
				.findViewById(R.id.id_basic_popup13_close).performClick();
		TradePlaceAppTest.tab(activity, "Trade match query").performClick();
		ListView fills = await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? l : null;
		});
		System.out.println("filled: " + save("trade-account-filled.png"));
		assertNotNull("no fill", fills);
		assertEquals(Arrays.asList("2330.TW", "B", "602", "1"), TradePlaceAppTest.rowTexts(fills.getChildAt(0)).subList(0, 4));
	}

	@Test
	public void aLoggedOutPscapAccountsRowOpensItsLoginPage() throws Exception {
		AccountOverviewLayout overview = overview();
		loggedIn(brokerLogin(overview, "PSCAP", "P123456789"), "2468", "PSCAP Trader").performClick();
		CertStatusView detail = waitFor(CertStatusView.class);
		assertNotNull("no account detail", detail);
		// the detail's sheet (PSCAP's ChangePwdDefine read): log this account out, confirmed
		detail.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		Dialog sheet = await(ShadowDialog::getLatestDialog);
		System.out.println("detail sheet: " + saveWindow(sheet, "trade-account-detail-sheet.png"));
		shownText(sheet.getWindow().getDecorView(), activity.getString(R.string.trade_acc_logout_this_trade_account)).performClick();
		Dialog confirm = dialogAfter(sheet);
		assertNotNull("no logout confirmation", confirm);
		confirm.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();

		String notLoggedIn = activity.getString(R.string.string_trade_acc_not_login);
		TextView row = await(() -> detail.getParent() == null ? shownText(overview, notLoggedIn) : null);
		assertNotNull("the account is not listed as not logged in", row);
		System.out.println("logged out: " + save("trade-account-logged-out.png"));
		assertNotNull(shownText((View) row.getParent(), "PSCAP Trader"));
		((View) row.getParent().getParent()).performClick();
		TradeAccountLoginView again = await(() -> {
			TradeAccountLoginView l = find(activity.getWindow().getDecorView(), TradeAccountLoginView.class);
			return l != null && l.isEnabled() ? l : null;
		});
		assertNotNull("the row does not open its login page", again);
		System.out.println("login again: " + save("trade-account-login-again.png"));
		assertSeen(again.findViewById(R.id.id_trade_account_login_passwordEditText));
		assertNotNull(shownText(again, activity.getString(R.string.string_LOG_XTLogin)));
		loggedIn(again, "2468", "PSCAP Trader").performClick();
		assertNotNull("listed as not logged in", await(() -> shownText(overview, notLoggedIn) == null ? overview : null));

		// deleted from its detail's sheet, confirmed: logged out in the background, the overview lists it no more at once
		Dialog before = ShadowDialog.getLatestDialog();
		waitFor(CertStatusView.class).findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		Dialog menu = dialogAfter(before);
		await(() -> shownText(menu.getWindow().getDecorView(), activity.getString(R.string.trade_acc_delete_this_trade_account))).performClick();
		Dialog ask = dialogAfter(menu);
		System.out.println("delete: " + saveWindow(ask, "trade-account-delete.png"));
		long pressed = System.currentTimeMillis();
		ask.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();
		assertTrue("the delete held the page", System.currentTimeMillis() - pressed < 10000);
		assertNotNull("still listed", await(() -> shownText(overview, "PSCAP Trader") == null ? overview : null));
		System.out.println("deleted: " + save("trade-account-deleted.png"));
		// gone from the trade page too: with no account left, its account bar asks for one
		overview.findViewById(R.id.id_common_titleBar_leftImageView).performClick();
		TextView bar = activity.findViewById(R.id.id_account_select_text);
		TextView asks = await(() -> seen(bar) && bar.getText().toString().equals(activity.getString(R.string.string_login_hint)) ? bar : null);
		assertNotNull("the bar names a deleted account: " + bar.getText(), asks);
		System.out.println("trade page: " + save("trade-account-deleted-bar.png"));
	}

	@Test
	public void addsASimulatedAccountThroughAGroup() throws Exception {
		AccountOverviewLayout overview = overview();
		addCampusAccount(overview);
		overview.findViewWithTag("SimAccount").performClick();
		TextView row = await(() -> shownText(overview, "Campus Trader"));
		System.out.println("sim account: " + save("trade-account-sim-listed.png"));
		assertNotNull("the simulated account is not listed", row);
		assertSeen(shownText(overview, "北區大學聯盟/"));
		assertSeen(shownText(overview, "財金"));
		assertSeen(shownText(overview, "add sim account"));
	}

	/**
	 * After a filled buy from the campus account, its Order, Match and Holding tabs
	 * list the order, the fill and the position (the trade stand-in's models 700, 711, 721).
	 */
	@Test
	public void theCampusAccountsTabsShowItsOrderFillAndHolding() throws Exception {
		AccountOverviewLayout overview = overview();
		addCampusAccount(overview);
		overview.findViewById(R.id.id_common_titleBar_leftImageView).performClick();
		DaqStockTradePlaceMode place = TradePlaceAppTest.openStockBox(this, tabs);
		assertNotNull(shownText(activity.findViewById(R.id.id_account_select), "9901234"));
		TradePlaceAppTest.send(TradePlaceAppTest.order(place, R.id.id_action_type_buy, "605", "1"))
				.findViewById(R.id.id_basic_popup13_close).performClick();
		String[][] tabRows = {{"Trade order query", "2330.TW", "B", "605.0", "1", "1", "0", "Filled"}, {"Trade match query", "2330.TW", "B", "602", "1"},
				{"Trade holding query", "2330.TW", "Trade query to place stk", "1", "602"}};
		for (String[] t : tabRows) {
			TradePlaceAppTest.tab(activity, t[0]).performClick();
			ListView list = await(() -> {
				ListView l = (ListView) TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
				return l != null && l.getChildCount() == 1 && !TradePlaceAppTest.rowTexts(l.getChildAt(0)).contains("-") ? l : null;
			});
			System.out.println(t[0] + ": " + save("trade-account-campus-" + t[0].split(" ")[1] + ".png"));
			assertNotNull("no row (priced) on " + t[0], list);
			List<String> row = TradePlaceAppTest.rowTexts(list.getChildAt(0));
			assertEquals(row.toString(), Arrays.asList(t).subList(1, t.length), row.subList(0, t.length - 1));
		}
	}

	/** The overview's add sheet, add sim account, 北區大學聯盟's 財金學系: S123456789 logged in, the group page closed. */
	void addCampusAccount(AccountOverviewLayout overview) throws Exception {
		overview.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		Dialog sheet = await(ShadowDialog::getLatestDialog);
		TextView addSim = await(() -> shownText(sheet.getWindow().getDecorView(), "add sim account"));
		assertNotNull("no add sim account in the sheet", addSim);
		addSim.performClick();

		// the groups, each with its arrow, under the search field; a group's branches under its name
		GroupSelectView groups = waitFor(GroupSelectView.class);
		assertNotNull("no groups", await(() -> shownText(groups, "北區大學聯盟")));
		System.out.println("groups: " + save("trade-account-sim-groups.png"));
		assertSeen(shownText(groups, "南區大學聯盟"));
		assertSeen(groups.findViewById(R.id.id_trade_account_group_list_item_arrowImageView));
		assertSeen(groups.findViewById(R.id.id_trade_account_select_group_searchEditText));
		assertSeen(groups.findViewById(R.id.id_common_titleBar_rightImageView));
		((View) shownText(groups, "北區大學聯盟").getParent()).performClick();
		TextView branch = await(() -> shownText(groups, "財金學系"));
		assertNotNull("no branches", branch);
		assertSeen(shownText(groups.findViewById(R.id.id_trade_account_select_group_selectedGroupLayout), "北區大學聯盟"));
		System.out.println("branches: " + save("trade-account-sim-branches.png"));
		((View) branch.getParent()).performClick();

		// the login dialog: its title, the branch picked, the fields, its words and close image
		View d = dialogAfter(sheet).getWindow().getDecorView();
		((TextView) d.findViewById(R.id.id_widget_login_dialog_idEditText)).setText("S123456789");
		((TextView) d.findViewById(R.id.id_widget_login_dialog_passwordEditText)).setText("1357");
		System.out.println("login dialog: " + saveWindow(d, "trade-account-sim-login.png"));
		for (String word : new String[] {"Trade account add account", "財金學系", "S123456789", "取消", "XT login"})
			assertSeen(shownText(d, word));
		assertSeen(d.findViewById(R.id.id_widget_login_dialog_passwordEditText));
		assertSeen(d.findViewById(R.id.id_widget_login_dialog_cancelImageView));
		d.findViewById(R.id.id_widget_login_dialog_loginTextView).performClick();

		// logged in, the page closed: the Sim tab lists the account under its group
		assertNotNull("the login dialog stays open", await(() -> d.isShown() ? null : d));
		groups.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		finishSlideOut(groups);
	}

	@Test
	public void aStudentIsRefusedOnABranchNotHis() throws Exception {
		AccountOverviewLayout overview = overview();
		overview.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		Dialog sheet = await(ShadowDialog::getLatestDialog);
		await(() -> shownText(sheet.getWindow().getDecorView(), "add sim account")).performClick();
		GroupSelectView groups = waitFor(GroupSelectView.class);
		((View) await(() -> shownText(groups, "南區大學聯盟")).getParent()).performClick();
		((View) await(() -> shownText(groups, "企管學系")).getParent()).performClick();
		// S123456789 is a student of C0101 (財金學系), not of C0201: the dialog shows the stand-in's refusal
		View d = dialogAfter(sheet).getWindow().getDecorView();
		((TextView) d.findViewById(R.id.id_widget_login_dialog_idEditText)).setText("S123456789");
		((TextView) d.findViewById(R.id.id_widget_login_dialog_passwordEditText)).setText("1357");
		d.findViewById(R.id.id_widget_login_dialog_loginTextView).performClick();
		assertNotNull("no refusal", await(() -> shownText(d, "Wrong user or password")));
		System.out.println("refused: " + saveWindow(d, "trade-account-sim-refused.png"));
		assertSeen(shownText(d, "企管學系"));
	}

	/** Logs in as the XQ member, opens the trade page and presses its account bar: the overview, once shown. */
	AccountOverviewLayout overview() throws Exception {
		tabs = startAsMember();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		TextView bar = await(() -> shownText(activity.getWindow().getDecorView(), activity.getString(R.string.string_login_hint)));
		assertNotNull("no account bar", bar);
		View toolbar = bar;
		while (!(toolbar instanceof TradeQueryToolbarView)) toolbar = (View) toolbar.getParent();
		toolbar.findViewById(R.id.id_account_select).performClick();
		AccountOverviewLayout overview = await(() -> {
			AccountOverviewLayout o = find(activity.getWindow().getDecorView(), AccountOverviewLayout.class);
			return o != null && shownText(o, "TISC") != null ? o : null;
		});
		assertNotNull("no account overview", overview);
		return overview;
	}

	/** The overview's add sheet, add real account, the broker from the broker list: its login page with the account typed. */
	TradeAccountLoginView brokerLogin(AccountOverviewLayout overview, String broker, String account) throws Exception {
		overview.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		Dialog sheet = await(ShadowDialog::getLatestDialog);
		System.out.println("sheet: " + saveWindow(sheet, "trade-account-sheet.png"));
		for (int item : new int[] {R.string.string_trade_account_addSimAccount, R.string.string_trade_account_deleteSubAccount, R.string.string_UIT_Cancel}) {
			assertNotNull(shownText(sheet.getWindow().getDecorView(), activity.getString(item)));
		}
		shownText(sheet.getWindow().getDecorView(), activity.getString(R.string.string_trade_account_addRealAccount)).performClick();
		BrokerSelectView brokers = waitFor(BrokerSelectView.class);
		assertNotNull("no broker list", brokers);
		TextView tisc = await(() -> shownText(brokers, broker));
		System.out.println("brokers: " + save("trade-account-brokers.png"));
		assertSeen(((View) tisc.getParent()).findViewById(R.id.id_trade_account_broker_list_item_imageView));
		((View) tisc.getParent()).performClick();
		TradeAccountLoginView login = waitFor(TradeAccountLoginView.class);
		assertNotNull("no login page", login);
		((TextView) login.findViewById(R.id.id_trade_account_login_accountEditText)).setText(account);
		assertSeen(login.findViewById(R.id.id_trade_account_login_imageView));
		assertSeen(login.findViewById(R.id.id_trade_account_login_passwordEditText));
		assertNotNull(shownText(login, activity.getString(R.string.string_LOG_XTLogin)));
		return login;
	}

	/** Types the password and presses the login button: the dialog that follows, or null (none within the wait). */
	Dialog logIn(TradeAccountLoginView login, String password) throws Exception {
		((TextView) login.findViewById(R.id.id_trade_account_login_passwordEditText)).setText(password);
		System.out.println("login: " + save("trade-account-login.png"));
		Dialog before = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.id_trade_account_login_loginTextView).performClick();
		return dialogAfter(before);
	}

	/** Logs in with the right password: the account's row (its user's name) in the overview, once listed. */
	View loggedIn(TradeAccountLoginView login, String password, String user) throws Exception {
		((TextView) login.findViewById(R.id.id_trade_account_login_passwordEditText)).setText(password);
		login.findViewById(R.id.id_trade_account_login_loginTextView).performClick();
		TextView name = await(() -> {
			AccountOverviewLayout o = login.getParent() == null ? find(activity.getWindow().getDecorView(), AccountOverviewLayout.class) : null;
			return o != null ? shownText(o, user) : null;
		});
		assertNotNull("the account is not listed", name);
		System.out.println("logged in: " + save("trade-account-logged-in.png"));
		return (View) name.getParent().getParent();
	}

	/** A dialog as the screen shows it, after layout: over the dimmed page, at the bottom or in the middle. */
	File saveWindow(Dialog dialog, String name) throws Exception {
		File png = save(name);   // the frames that lay out what changed are run first
		View page = activity.getWindow().getDecorView(), decor = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		page.draw(canvas);
		canvas.drawColor(0x99000000);
		boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
		canvas.translate((page.getWidth() - decor.getWidth()) / 2f, bottom ? page.getHeight() - decor.getHeight() : (page.getHeight() - decor.getHeight()) / 2f);
		decor.draw(canvas);
		return write(bitmap, png);
	}

	/** As the app's exit and logout do: the trade connection's service and the logins are released, so none reaches the next test's app. */
	@After
	public void releaseTrade() {
		TradeAuthManager.getInstance2().logout(AccountListener.LogoutReason.FromUser);
		shadowOf(Looper.getMainLooper()).idle();
		TradeServiceHost.releaseDataService();
	}
}
