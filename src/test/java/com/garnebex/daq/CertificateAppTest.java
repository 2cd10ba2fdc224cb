package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.login.variant.PscapLoginView;
import com.garnebex.djcoreapp.controller.setting.system3.SystemSettingPage;
import com.garnebex.djcoreapp.controller.trade.account.certificate.CertStatusView;
import com.garnebex.djcoreapp.controller.trade.account.list.AccountListView;

/**
 * The certificate of a trade account as a user reaches it from the settings' account management:
 * the broker's certificate state asked for and shown with the buttons the broker allows.
 */
public class CertificateAppTest extends AppDriver {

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

	@Test
	public void theCertificateStateIsShownWithTheApplyButton() throws Exception {
		// the trade stand-in's second user: the broker wants the orders signed (caVerify 1)
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		logIn(login, "B223456789", "5678");
		XToolbarView tabs = waitFor(XToolbarView.class);
		assertNotNull("no main tabs", tabs);
		CertStatusView detail = openAccountDetail(tabs);
		assertNotNull("no account detail", detail);

		// the TISC broker's certificate state, asked for the account: none yet, the apply button offered
		TextView status = detail.findViewById(R.id.id_trade_account_detail_certStatusTextView);
		assertNotNull("no certificate state", await(() -> seen(status) ? status.getText().toString() : null));
		assertEquals(activity.getString(R.string.no_ca), status.getText().toString());
		TextView apply = detail.findViewById(R.id.id_trade_acc_applyCertButton);
		assertTrue("apply button not seen", seen(apply));
		assertEquals(activity.getString(R.string.caMsg_title_apply_btn), apply.getText().toString());
		System.out.println("certificate: " + save("cert-none.png"));
	}

	@Test
	public void theSecondBrokerOfTheLoginListHasItsLoginScreen() throws Exception {
		// the broker file lists PSCAP after TISC: its login screen (account and ID) logs in its user
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		RecyclerView brokers = login.findViewById(R.id.id_login_xqt_loginBrokerRecyclerView);
		assertNotNull("no PSCAP on the login list", await(() -> brokers.getChildCount() > 1 ? brokers.getChildAt(1) : null));
		brokers.getChildAt(1).performClick();
		PscapLoginView broker = waitFor(PscapLoginView.class);
		assertNotNull("no login screen of PSCAP", broker);
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_pidAccountEditText)).setText("P123456789");
		((TextView) broker.findViewById(R.id.id_login_xt_aid_pid_pidMimaEditText)).setText("2468");
		System.out.println("PSCAP login: " + save("login-pscap.png"));
		broker.findViewById(R.id.id_login_xt_aid_pid_loginTextView).performClick();
		assertNotNull("PSCAP login not accepted", waitFor(XToolbarView.class));
	}
}
