package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.trade.account.select.group.GroupSelectView;
import com.garnebex.djcoreapp.controller.trade.accountoverview.AccountOverviewLayout;

/**
 * A simulated account added by the app member (demo) through a campus group: the overview's add
 * image, the sheet's add sim account, the trade stand-in's groups (campus.txt), a group's branches,
 * the login dialog with the campus student S123456789, and the Sim tab listing the account.
 */
public class TradeAccountSimAppTest extends AppDriver {

	@Test
	public void addsASimulatedAccountThroughAGroup() throws Exception {
		LoginXqtView login = startToLogin();
		((TextView) login.findViewById(R.id.id_login_xqt_accountEditText)).setText("demo");
		((TextView) login.findViewById(R.id.id_login_xqt_passwordEditText)).setText("demo1234");
		login.findViewById(R.id.id_login_xqt_loginTextView).performClick();
		XToolbarView tabs = waitFor(XToolbarView.class);
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		TextView bar = await(() -> shownText(activity.getWindow().getDecorView(), "Login hint"));
		assertNotNull("no account bar", bar);
		activity.findViewById(R.id.id_account_select).performClick();
		AccountOverviewLayout overview = await(() -> { View v = activity.getWindow().getDecorView(); return any(v, AccountOverviewLayout.class); });
		assertNotNull("no account overview", overview);
		overview.findViewById(R.id.id_common_titleBar_rightImageView).performClick();
		Dialog sheet = await(ShadowDialog::getLatestDialog);
		findText(sheet.getWindow().getDecorView(), "add sim account").performClick();

		GroupSelectView groups = await(() -> any(activity.getWindow().getDecorView(), GroupSelectView.class));
		await(() -> shownText(groups, "北區大學聯盟"));
		System.out.println("groups: " + save("trade-account-sim-groups.png"));
		assertNotNull("no groups", groups);
		assertTrue(seen(shownText(groups, "南區大學聯盟")));
		((View) shownText(groups, "北區大學聯盟").getParent()).performClick();
		TextView branch = await(() -> shownText(groups, "財金學系"));
		System.out.println("branches: " + save("trade-account-sim-branches.png"));
		assertNotNull("no branches", branch);
		((View) branch.getParent()).performClick();

		Dialog dialog = dialogAfter(sheet);
		View d = dialog.getWindow().getDecorView();
		((TextView) d.findViewById(R.id.id_widget_login_dialog_idEditText)).setText("S123456789");
		((TextView) d.findViewById(R.id.id_widget_login_dialog_passwordEditText)).setText("1357");
		System.out.println("login dialog: " + saveWindow(d, "trade-account-sim-login.png"));
		d.findViewById(R.id.id_widget_login_dialog_loginTextView).performClick();

		TextView row = await(() -> shownText(overview, "S123456789"));
		System.out.println("sim account: " + save("trade-account-sim-listed.png"));
		assertNotNull("the simulated account is not listed", row);
	}

	static <T extends View> T any(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = any(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
