package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.controller.trade.account.certificate.CertStatusView;
import com.garnebex.djcoreapp.controller.trade.account.list.AccountListView;
import com.garnebex.djcoreapp.controller.trade.defaultaccount.DefaultAccountView;
import com.garnebex.djcoreapp.controller.trade.modifypassword.ModifyPasswordViewController;
import com.garnebex.djcoretrade.data.setting.DefaultTradeAccountHandler;

/**
 * The login account's jobs as a user reaches them from the settings: the password changed (a
 * wrong old password refused, the ID's check digits asked for); the trade accounts listed, their
 * detail, a default account set.
 */
public class AccountAppTest extends AppDriver {

	/** Presses the home page's settings button and the menu entry of the given text. */
	void openFromHomeMenu(XToolbarView tabs, int entry) throws Exception {
		tabs.findViewWithTag("Home").performClick();
		View button = await(() -> activity.findViewById(R.id.id_main_page_title_bar_btn_right_2));
		assertNotNull("no settings button", button);
		button.performClick();
		pressInDialog(activity.getString(entry));
	}

	/** Presses the entry of the given text in the dialog last shown. */
	void pressInDialog(String text) throws Exception {
		TextView item = await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
		});
		assertNotNull("no entry " + text, item);
		item.performClick();
	}

	/** The text of the dialog last shown once it holds the part, else null. */
	String dialogText(String part) throws Exception {
		TextView text = await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), part);
		});
		return text == null ? null : text.getText().toString();
	}

	static void type(View form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	@Test
	public void thePasswordIsChangedAndAWrongOldOneRefused() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		openFromHomeMenu(tabs, R.string.home_page_settings_system_info);
		SettingPage info = waitFor(SettingPage.class);
		assertNotNull("no system information page", info);
		// the account row, then the change-password entry of its menu
		TextView account = await(() -> findText(info, activity.getString(R.string.string_setting_login_account)));
		assertNotNull("no account row", account);
		((View) account.getParent()).performClick();
		pressInDialog(activity.getString(R.string.string_setting_changePassword));

		ModifyPasswordViewController form = waitFor(ModifyPasswordViewController.class);
		assertNotNull("no change-password page", form);
		TextView accountLabel = await(() -> findText(form, "A123456789"));
		assertNotNull("no account on the form", accountLabel);
		// the broker asks for the ID's last four digits
		View idCheck = form.findViewById(R.id.id_changePassword_idVerifyLayout);
		assertTrue("no check-digit field", idCheck.isShown());
		// the three fields' hints, their show-password toggles drawn
		int[][] fields = {{R.id.id_changePassword_oldPwdEditText, R.string.string_TRA_Original_Password, R.id.id_changePassword_oldPwdVisibleChangeView},
				{R.id.id_changePassword_passwordEditText, R.string.string_TRA_New_Password, R.id.id_changePassword_newPwdVisibleChangeView},
				{R.id.id_changePassword_confirmPwdEditText, R.string.string_TRA_New_Password_Confirm, R.id.id_changePassword_confirmPwdVisibleChangeView}};
		for (int[] f : fields) {
			assertEquals(activity.getString(f[1]), ((TextView) form.findViewById(f[0])).getHint().toString());
			View toggle = form.findViewById(f[2]);
			assertTrue("a toggle draws nothing", seen(toggle) && Color.alpha(drawn(toggle).getPixel(toggle.getWidth() / 2, toggle.getHeight() / 2)) == 255);
		}
		System.out.println("change password form: " + save("account-password-form.png"));

		// a wrong old password: the server refuses
		type(form, R.id.id_changePassword_oldPwdEditText, "9999");
		type(form, R.id.id_changePassword_passwordEditText, "4321");
		type(form, R.id.id_changePassword_confirmPwdEditText, "4321");
		type(form, R.id.id_changePassword_idEditText, "6789");
		System.out.println("change password: " + save("account-password.png"));
		form.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		String refused = dialogText("Wrong password");
		System.out.println("refused: " + refused);
		assertNotNull("wrong old password not refused", refused);
		pressDialogButton();

		// the ID's last four digits as the rule asks: a wrong one is the form's own error
		type(form, R.id.id_changePassword_oldPwdEditText, "1234");
		type(form, R.id.id_changePassword_idEditText, "1234");
		form.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		TextView idError = form.findViewById(R.id.id_changePassword_idErrorTextView);
		assertEquals(activity.getString(R.string.string_password_invalid_iid), idError.getText().toString());
		assertTrue("check-digit error not seen", seen(idError));

		type(form, R.id.id_changePassword_idEditText, "6789");
		form.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		String changed = dialogText(activity.getString(R.string.string_password_change_password_success_and_logout));
		assertNotNull("password not changed", changed);
		System.out.println("changed: " + changed);

		// the app logs out; the next login takes the new password
		pressDialogButton();
		assertNotNull("new password not accepted", logInAgain("A123456789", "4321"));
	}

	@Test
	public void theTradeAccountsAreListedWithTheirDetailAndADefaultAccountIsSet() throws Exception {
		// the trade stand-in's second user, with two stock accounts
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		logIn(login, "B223456789", "5678");
		XToolbarView tabs = waitFor(XToolbarView.class);
		assertNotNull("no main tabs", tabs);
		openFromHomeMenu(tabs, R.string.home_page_settings_setting);
		SystemSettingPage settings = waitFor(SystemSettingPage.class);
		assertNotNull("no settings page", settings);
		TextView row = await(() -> findText(settings, "輔助帳戶管理"));
		assertNotNull("no account management row", row);
		((View) row.getParent()).performClick();

		// the list: the logged-in user with the broker's name in the title
		AccountListView list = waitFor(AccountListView.class);
		assertNotNull("no account list", list);
		TextView user = list.findViewById(R.id.id_trade_acc_accountTextView);
		assertEquals("Second Trader", user.getText().toString());
		assertTrue("user not seen", seen(user));
		assertTrue("the user is dark on the dark page", Color.luminance(user.getCurrentTextColor()) > 0.5f);
		TextView title = findText(list, activity.getString(R.string.string_trade_account_xxx_account_manager, "TISC"));
		assertTrue("no title", title != null && seen(title) && Color.luminance(title.getCurrentTextColor()) > 0.5f);
		assertTrue("the title runs into the logout word", title.getRight() <= list.findViewById(R.id.id_common_titleBar_rightTextView).getLeft());
		System.out.println("accounts: " + save("account-list.png"));

		// the detail: the user's two stock accounts
		list.findViewById(R.id.id_trade_acc_accountLayout).performClick();
		CertStatusView detail = waitFor(CertStatusView.class);
		assertNotNull("no account detail", detail);
		for (String account : new String[] {"9801-9805678", "9802-9806789"}) {
			TextView text = await(() -> findText(detail, account));
			assertNotNull("no account " + account, text);
			assertTrue("account " + account + " not seen", seen(text));
		}
		System.out.println("account detail: " + save("account-detail.png"));
		detail.findViewById(R.id.id_common_titleBar_leftImageView).performClick();
		finishSlideOut(detail);

		// the default account: the second stock account chosen and saved
		View setDefault = await(() -> seen(list) ? list.findViewById(R.id.id_trade_acc_setDefaultAccountButton) : null);
		assertNotNull("no set-default button", shownText(setDefault, activity.getString(R.string.string_trade_account_setDefaultAccount)));
		setDefault.performClick();
		DefaultAccountView defaults = waitFor(DefaultAccountView.class);
		assertNotNull("no default-account page", defaults);
		TextView stock = await(() -> findText(defaults, "9806789"));
		assertNotNull("no stock account to choose", stock);
		assertTrue("stock account not seen", seen(stock));
		System.out.println("default account: " + save("account-default.png"));
		// each row: its account, light on the dark page, one radio button beside it and no check box
		ViewGroup line = (ViewGroup) stock.getParent();
		assertTrue("the account is dark on the dark page", Color.luminance(stock.getCurrentTextColor()) > 0.5f);
		assertEquals(2, line.getChildCount());
		assertTrue("no radio button", line.getChildAt(1) instanceof RadioButton && seen(line.getChildAt(1)));
		assertTrue("the row is " + line.getHeight() + " px high", line.getHeight() < 100);
		line.performClick();
		defaults.findViewById(R.id.id_common_titleBar_rightTextView).performClick();
		assertEquals("9806789", DefaultTradeAccountHandler.getInstance().getDefaultAccount(AccountType.Stock));
	}

	/** Presses the main (confirm) button of the dialog last shown. */
	void pressDialogButton() throws Exception {
		View button = await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) return null;
			View main = dialog.findViewById(R.id.id_input_dialog_mainActionTextView);
			return main != null ? main : dialog.findViewById(R.id.id_basic_dialog_confirmTextView);
		});
		assertNotNull("no dialog button", button);
		button.performClick();
	}
}
