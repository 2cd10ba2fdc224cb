package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garnebex.daq.cert.CaCertManager;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.login.subcompany.SubCompanyView;
import com.garnebex.djcoreapp.controller.login.variant.PscapLoginView;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.controller.trade.account.certificate.CertStatusView;
import com.garnebex.djcoreapp.controller.trade.account.list.AccountListView;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoreapp.mode.trade.query.order.view.OrderDelModController;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;
import com.velrilio.capitalcertlib.CapitalCertManager;

/**
 * The certificate of a trade account as a user reaches it from the settings' account management:
 * the broker's certificate state asked for and shown with the buttons the broker allows, a
 * certificate applied for, activated and signing an order; and the login list's second broker.
 */
public class CertificateAppTest extends AppDriver {
	XToolbarView tabs;

	/** Home → settings → 輔助帳戶管理 → the account's detail, for the user logged in. */
	CertStatusView openAccountDetail(XToolbarView tabs) throws Exception {
		tabs.findViewWithTag("Home").performClick();
		View button = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		assertNotNull("no settings button", button);
		button.performClick();
		TextView entry = await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing() ? null
					: findText(dialog.getWindow().getDecorView(), activity.getString(R.string.home_page_settings_setting));
		});
		assertNotNull("no settings entry", entry);
		entry.performClick();
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", settings);
		TextView row = await(() -> findText(settings, "輔助帳戶管理"));
		assertNotNull("no account management row", row);
		((View) row.getParent()).performClick();
		AccountListView list = waitFor(AccountListView.class);
		assertNotNull("no account list", list);
		list.findViewById(R.id.id_trade_acc_accountLayout).performClick();
		return waitFor(CertStatusView.class);
	}

	/**
	 * The trade stand-in's second user B223456789 (the broker wants the orders signed, caVerify 1)
	 * logs in and opens the account's detail; the certificate is applied for there (the broker's
	 * gateway, the CA stand-in, issues it), activated with the holder's birthday and shown valid.
	 */
	CertStatusView certified() throws Exception {
		AlertDialog activate = activation("79", "1", "15");
		activate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// activated: the apply flow's message, then the state valid with its dates and serial, delete offered
		String applied = activity.getString(R.string.caMsg_title_getCA_capital_hx) + " 完成!";
		Dialog done = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView message = d == activate || !d.isShowing() ? null : findText(d.getWindow().getDecorView(), applied);
			return message != null && seen(message) ? d : null;
		});
		assertNotNull("no message that the certificate is applied for", done);
		System.out.println("applied: " + saveWindow(done.getWindow().getDecorView(), "cert-applied.png"));
		done.findViewById(R.id.id_basic_dialog_confirmTextView).performClick();
		String valid = activity.getString(R.string.ca_valid_capital_hx);
		TextView status = detail.findViewById(R.id.id_trade_account_detail_certStatusTextView);
		assertEquals(valid, await(() -> valid.equals(status.getText().toString()) ? valid : null));
		return detail;
	}

	CertStatusView detail;

	/** B223456789 logs in, applies for the certificate from the account's detail: its activation dialog with the birthday typed. */
	AlertDialog activation(String year, String month, String day) throws Exception {
		// the trade stand-in's second user: the broker wants the orders signed (caVerify 1)
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		logIn(login, "B223456789", "5678");
		tabs = waitFor(XToolbarView.class);
		assertNotNull("no main tabs", tabs);
		detail = openAccountDetail(tabs);
		assertNotNull("no account detail", detail);

		// the TISC broker's certificate state, asked for the account: none yet, the apply button offered
		TextView status = detail.findViewById(R.id.id_trade_account_detail_certStatusTextView);
		assertNotNull("no certificate state", await(() -> seen(status) ? status.getText().toString() : null));
		assertEquals(activity.getString(R.string.no_ca), status.getText().toString());
		TextView apply = detail.findViewById(R.id.id_trade_acc_applyCertButton);
		assertTrue("apply button not seen", seen(apply));
		assertEquals(activity.getString(R.string.caMsg_title_apply_btn), apply.getText().toString());
		System.out.println("certificate: " + save("cert-none.png"));

		// applied for: the gateway issues it and asks for the holder's birthday (year of the ROC) to activate it
		apply.performClick();
		AlertDialog activate = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
		});
		assertNotNull("no activation dialog", activate);
		assertEquals("B223456789", ((TextView) activate.findViewById(R.id.certstartup_txt_ID)).getText().toString());
		((TextView) activate.findViewById(R.id.certstartup_edit_Year)).setText(year);
		((TextView) activate.findViewById(R.id.certstartup_edit_Month)).setText(month);
		((TextView) activate.findViewById(R.id.certstartup_edit_day)).setText(day);
		for (int label : new int[] {R.string.string_widget_ca_activate_year_text, R.string.string_widget_ca_activate_month_text, R.string.string_widget_ca_activate_day_text}) {
			assertNotNull("a date field without its label", shownText(activate.getWindow().getDecorView(), activity.getString(label)));
		}
		System.out.println("activation: " + saveWindow(activate.getWindow().getDecorView(), "cert-activate.png"));
		return activate;
	}

	/** A birthday not the holder's: the gateway's refusal (Big5) read as it is written, its main action worded (查看帳號). */
	@Test
	public void aWrongBirthdayIsRefused() throws Exception {
		AlertDialog activate = activation("80", "02", "29");
		activate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog refused = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != activate && d.isShowing() && findText(d.getWindow().getDecorView(), "生日資料不符") != null ? d : null;
		});
		System.out.println("refused: " + saveWindow(refused.getWindow().getDecorView(), "cert-refused.png"));
		assertSeen(findText(refused.getWindow().getDecorView(), "999,生日資料不符"));
		assertEquals(activity.getString(R.string.caMsg_error_main_action_text_capital_hx), TradePlaceAppTest.seenText(refused, R.id.id_input_dialog_mainActionTextView));
	}

	/**
	 * The certificate from none to a signed order: applied for from the account's detail (the
	 * broker's gateway, the CA stand-in, issues it), activated with the holder's birthday, shown
	 * valid with its dates and serial (light on the dark detail), then a buy whose signature the trade stand-in has its CA
	 * verify before it takes the order.
	 */
	@Test
	public void aCertificateIsAppliedForActivatedAndSignsABuy() throws Exception {
		CertStatusView detail = certified();
		TextView apply = detail.findViewById(R.id.id_trade_acc_applyCertButton);
		TextView serial = detail.findViewById(R.id.id_trade_acc_certSerialTextView);
		assertTrue("no serial", seen(serial) && serial.getText().toString().matches("[0-9A-F]+"));
		TextView until = detail.findViewById(R.id.id_trade_acc_certEndDateTextView);
		assertTrue("no end date", seen(until) && until.getText().toString().matches("\\d{4}/\\d{2}/\\d{2}"));
		// drawn light on the detail's dark background
		int light = activity.getColor(R.color.color_trade_acc_text_light);
		assertEquals(light, serial.getCurrentTextColor());
		assertEquals(light, until.getCurrentTextColor());
		assertTrue("delete not offered", seen(detail.findViewById(R.id.id_trade_acc_deleteCertButton)));
		assertFalse("apply still offered", seen(apply));
		System.out.println("valid: " + save("cert-valid.png"));

		// a buy of 2330 on the trade page: signed, taken by the trade stand-in once its CA verifies the signature
		Dialog sent = buy("605", "1");
		System.out.println("signed buy: " + saveWindow(sent.getWindow().getDecorView(), "cert-signed-buy.png"));
		assertEquals("Order success message box title", TradePlaceAppTest.seenText(sent, R.id.id_basic_popup13_messageTextView));
	}

	/**
	 * The detail's delete button: asked to confirm, the certificate's files are removed and the
	 * detail shows no certificate again, with the apply button.
	 */
	@Test
	public void theDetailDeletesTheCertificate() throws Exception {
		CertStatusView detail = certified();
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.id_trade_acc_deleteCertButton).performClick();
		Dialog ask = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d.isShowing() && d.findViewById(R.id.id_input_popup9_titleTextView) != null ? d : null;
		});
		assertNotNull("no delete confirm", ask);
		assertEquals(activity.getString(R.string.caMsg_title_deleteCA_capital_hx), TradePlaceAppTest.seenText(ask, R.id.id_input_popup9_titleTextView));
		System.out.println("delete: " + saveWindow(ask.getWindow().getDecorView(), "cert-delete.png"));
		assertEquals(activity.getString(R.string.string_UIT_Confirm), TradePlaceAppTest.seenText(ask, R.id.id_input_dialog_mainActionTextView));
		ask.findViewById(R.id.id_input_dialog_mainActionTextView).performClick();
		TextView status = detail.findViewById(R.id.id_trade_account_detail_certStatusTextView);
		String none = activity.getString(R.string.no_ca);
		assertEquals(none, await(() -> none.equals(status.getText().toString()) ? none : null));
		System.out.println("deleted: " + save("cert-deleted.png"));
		assertTrue("apply not offered", seen(detail.findViewById(R.id.id_trade_acc_applyCertButton)));
		assertFalse("delete still offered", seen(detail.findViewById(R.id.id_trade_acc_deleteCertButton)));
		assertFalse("dates still shown", seen(detail.findViewById(R.id.id_trade_acc_certEndDateTextView)));
	}

	/**
	 * The holder's first certificate is issued for 30 days and 15 s (the CA stand-in's
	 * holders.txt): the detail shows it ending a month on. 15 s later it ends within 30 days; the
	 * app's next start, with the certificate's files kept, has the certificate library find it
	 * ending (the gateway's status 31) and renew it: the detail shows a new serial ending a year on.
	 */
	@Test
	public void aCertificateEndingSoonIsRenewedAtTheNextStart() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);
		CertStatusView detail = certified();
		TextView until = detail.findViewById(R.id.id_trade_acc_certEndDateTextView);
		TextView serial = detail.findViewById(R.id.id_trade_acc_certSerialTextView);
		assertEquals(day.format(new Date(System.currentTimeMillis() + 30 * 86400000L)), await(() -> seen(until) ? until.getText().toString() : null));
		String first = serial.getText().toString();
		System.out.println("ending soon: " + save("cert-ending.png"));

		// 15 s on, the app's process ends (its trade service and certificate state go, as releaseTrade lets
		// them go at a test's end) and the app starts again with its files kept, at the broker's login screen
		Thread.sleep(15000);
		activity.finish();
		releaseTrade();
		activity = Robolectric.buildActivity(DJDaqActivity.class).setup().get();
		tabs = logInAgain("B223456789", "5678");
		CertStatusView renewed = openAccountDetail(tabs);
		assertNotNull("no account detail at the new start", renewed);
		TextView untilNow = renewed.findViewById(R.id.id_trade_acc_certEndDateTextView);
		String yearOn = day.format(new Date(System.currentTimeMillis() + 365 * 86400000L));
		assertEquals(yearOn, await(() -> seen(untilNow) && yearOn.equals(untilNow.getText().toString()) ? yearOn : null));
		TextView serialNow = renewed.findViewById(R.id.id_trade_acc_certSerialTextView);
		assertTrue("no new serial", seen(serialNow) && serialNow.getText().toString().matches("[0-9A-F]+") && !first.equals(serialNow.getText().toString()));
		TextView status = renewed.findViewById(R.id.id_trade_account_detail_certStatusTextView);
		assertTrue("not shown valid", seen(status) && activity.getString(R.string.ca_valid_capital_hx).equals(status.getText().toString()));
		System.out.println("renewed: " + save("cert-renewed.png"));
	}

	/**
	 * A working order of the signing user cancelled from the order list's modify page: the cancel
	 * is signed with the certificate, the trade stand-in has its CA verify it, and the list shows
	 * the order cancelled.
	 */
	@Test
	public void aWorkingOrderIsCancelledSigned() throws Exception {
		View modify = modifyPageOfAWorkingOrder();
		modify.findViewById(R.id.btn_del_order).performClick();
		List<String> cancelled = sendChange(modify, "Cancelled");
		System.out.println("signed cancel: " + save("cert-signed-cancel.png"));
		assertNotNull("the working order is not shown cancelled", cancelled);
		assertEquals(Arrays.asList("2330.TW", "B", "590.0", "2", "0", "0", "Cancelled"), cancelled.subList(0, 7));
	}

	/** The same working order's price changed from 590 to 595 on the modify page, signed and verified alike. */
	@Test
	public void aWorkingOrdersPriceIsChangedSigned() throws Exception {
		View modify = modifyPageOfAWorkingOrder();
		modify.findViewById(R.id.btn_mod_price).performClick();
		EditText box = await(() -> {
			View picker = TradePlaceAppTest.shown(modify, R.id.price_select_picker);
			return picker == null ? null : find(picker, EditText.class);
		});
		assertNotNull("no price box on the modify page", box);
		box.setText("595");
		List<String> changed = sendChange(modify, "595.0");
		System.out.println("signed price change: " + save("cert-signed-price.png"));
		assertNotNull("the working order is not shown at its new price", changed);
		assertEquals(Arrays.asList("2330.TW", "B", "595.0", "2", "0", "2", "Working"), changed.subList(0, 7));
	}

	/** Certified, a buy of 2 lots at 590 (under the last price: it stays working), and its modify page from the order list. */
	View modifyPageOfAWorkingOrder() throws Exception {
		certified();
		buy("590", "2").findViewById(R.id.id_basic_popup13_close).performClick();
		TradePlaceAppTest.tab(activity, "Trade order query").performClick();
		View modifyCell = await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			return l != null && l.getChildCount() == 1 ? TradeQueryAppTest.cell(l.getChildAt(0), 40001) : null;
		});
		assertNotNull("no modify cell on the working order", modifyCell);
		modifyCell.performClick();
		View modify = await(() -> find(activity.getWindow().getDecorView(), OrderDelModController.class));
		assertNotNull("no modify page", modify);
		return modify;
	}

	/** The modify page's action confirmed; the order's row once the list shows the text. */
	List<String> sendChange(View modify, String shown) throws Exception {
		modify.findViewById(R.id.doAction_btn).performClick();
		Dialog confirm = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.id_del_mod_confirm_title_tv) != null ? d : null;
		});
		assertNotNull("no confirm of the change", confirm);
		confirm.findViewById(R.id.id_input_dialog_mainActionTextView).performClick();
		return await(() -> {
			ListView l = (ListView) TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_quote_listview);
			List<String> row = l != null && l.getChildCount() == 1 ? TradePlaceAppTest.rowTexts(l.getChildAt(0)) : null;
			return row != null && row.contains(shown) ? row : null;
		});
	}

	/** The trade page's service and page are let go after each test, as TradeQueryAppTest does. */
	@After
	public void releaseTrade() {
		new TradeQueryAppTest().releaseTrade();
		// and, as the process's end does, the certificate centre (its providers and progress dialog),
		// the library's instance and the account it was initialised for go (the next test's app has
		// new, empty files)
		ReflectionHelpers.setStaticField(CertCenter.class, "gInstance", new CertCenter());
		CapitalCertManager.instance = null;
		ReflectionHelpers.setStaticField(CaCertManager.class, "mActiveAccount", null);
	}

	/** A buy of 2330 from the trade page's stock box; the answer the app shows to it. */
	Dialog buy(String price, String qty) throws Exception {
		tabs.findViewWithTag("Trade").performClick();
		DaqStockTradePlaceMode place = waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);
		TradeOrderSelectSymbolControlV2 symbol = await(() -> find(place, TradeOrderSelectSymbolControlV2.class));
		EditText symbolText = find(symbol, EditText.class);
		symbolText.setText("2330");
		symbolText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertNotNull("2330 not taken", await(() -> findText(symbol, "台積電")));
		TradePlaceAppTest.shown(place, R.id.id_action_type_buy).performClick();
		TradePlaceAppTest.fill(place, price, qty);
		Dialog before = ShadowDialog.getLatestDialog();
		TradePlaceAppTest.shown(place, R.id.id_trade_order_bottom_btn_right).performClick();
		Dialog confirm = dialogAfter(before);
		assertNotNull("no confirm dialog", confirm);
		Dialog sent = TradePlaceAppTest.send(confirm);
		assertNotNull("no answer to the order", sent);
		return sent;
	}

	/** The login list's second broker, PSCAP: its login screen (account and ID tabs). */
	PscapLoginView pscapLogin() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		RecyclerView brokers = login.findViewById(R.id.id_login_xqt_loginBrokerRecyclerView);
		assertNotNull("no PSCAP on the login list", await(() -> brokers.getChildCount() > 1 ? brokers.getChildAt(1) : null));
		brokers.getChildAt(1).performClick();
		PscapLoginView broker = waitFor(PscapLoginView.class);
		assertNotNull("no login screen of PSCAP", broker);
		return broker;
	}

	@Test
	public void theSecondBrokerOfTheLoginListHasItsLoginScreen() throws Exception {
		// the broker file lists PSCAP after TISC: its login screen (account and ID) logs in its user
		PscapLoginView broker = pscapLogin();
		assertHints(broker, R.id.id_login_xt_aid_pid_pidAccountEditText, R.id.id_login_xt_aid_pid_pidMimaEditText);
		System.out.println("PSCAP login hints: " + save("login-pscap-hints.png"));
		// the remember box worded from the start; the AID tab's password types worded
		assertNotNull("no remember word", shownText(broker, activity.getString(R.string.string_login_xt_rememberPID)));
		ViewGroup types = (ViewGroup) ((ViewGroup) broker.findViewById(R.id.id_login_xt_aid_pid_bannerTabLayout)).getChildAt(0);
		types.getChildAt(1).performClick();
		for (int word : new int[] {R.string.string_login_xt_netPassword, R.string.string_login_xt_voicePassword, R.string.string_login_xt_rememberAccount})
			assertNotNull(activity.getString(word), await(() -> shownText(broker, activity.getString(word))));
		// the branch row above the account names PSCAP's branch (the trade stand-in's branches.txt)
		assertNotNull("no branch", await(() -> shownText(broker.findViewById(R.id.id_login_xt_aid_pid_subCompanyTextView), "9803")));
		System.out.println("PSCAP AID login: " + save("login-pscap-aid.png"));
		types.getChildAt(0).performClick();
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_pidAccountEditText)).setText("P123456789");
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_pidMimaEditText)).setText("2468");
		System.out.println("PSCAP login: " + save("login-pscap.png"));
		assertNotNull("no login button", shownText(broker.findViewById(R.id.id_login_xt_aid_pid_loginTextView), activity.getString(R.string.string_LOG_XTLogin)));
		broker.findViewById(R.id.id_login_xt_aid_pid_loginTextView).performClick();
		assertNotNull("PSCAP login not accepted", waitFor(XToolbarView.class));
	}

	@Test
	public void pscapsAccountLogsInOnTheBranchPicked() throws Exception {
		// the AID tab: the branch row opens the picker of PSCAP's branches, 9803 picked
		PscapLoginView broker = pscapLogin();
		((ViewGroup) ((ViewGroup) broker.findViewById(R.id.id_login_xt_aid_pid_bannerTabLayout)).getChildAt(0)).getChildAt(1).performClick();
		TextView row = await(() -> shownText(broker.findViewById(R.id.id_login_xt_aid_pid_subCompanyLayout), "9803"));
		assertNotNull("no branch row", row);
		((View) row.getParent()).performClick();
		SubCompanyView picker = waitFor(SubCompanyView.class);
		assertNotNull("no branch picker", picker);
		TextView branch = await(() -> shownText(picker.findViewById(R.id.id_select_subcompany_recyclerView), "9803"));
		assertNotNull("9803 not listed", branch);
		assertSeen(shownText(picker, activity.getString(R.string.string_login_select_sub_company)));
		assertSeen(picker.findViewById(R.id.id_select_subcompany_searchEditText));
		assertSeen(picker.findViewById(R.id.id_common_titleBar_rightImageView));
		System.out.println("branch picker: " + save("login-pscap-branches.png"));
		((View) branch.getParent()).performClick();
		assertNotNull("the picker stays", await(() -> picker.isShown() ? null : picker));
		assertSeen(shownText(broker.findViewById(R.id.id_login_xt_aid_pid_subCompanyLayout), "9803"));

		// account 9807654 at 9803: a wrong password refused, then the right one logs in to the account
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_aidAccountEditText)).setText("9807654");
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_aidMimaEditText)).setText("1111");
		Dialog before = ShadowDialog.getLatestDialog();
		broker.findViewById(R.id.id_login_xt_aid_pid_loginTextView).performClick();
		Dialog refused = dialogAfter(before);
		assertNotNull("no refusal", refused);
		assertNotNull("no refusal", findText(refused.getWindow().getDecorView(), "(E_LOGIN)"));
		refused.dismiss();
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_aidMimaEditText)).setText("2468");
		broker.findViewById(R.id.id_login_xt_aid_pid_loginTextView).performClick();
		tabs = waitFor(XToolbarView.class);
		assertNotNull("PSCAP account login not accepted", tabs);
		tabs.findViewWithTag("Trade").performClick();
		TextView bar = await(() -> {
			TextView b = activity.findViewById(R.id.id_account_select_text);
			return b != null && seen(b) && b.getText().toString().contains("9803-9807654") ? b : null;
		});
		System.out.println("PSCAP account: " + save("login-pscap-aid-account.png"));
		assertNotNull("the trade page does not name the account", bar);
	}
}
