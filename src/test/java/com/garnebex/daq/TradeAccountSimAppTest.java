package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;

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
 * image and the sheet's add sim account open the trade stand-in's groups (campus.txt, trade system
 * SYSCAMPUS), a group its branches, a branch the login dialog, where the campus student
 * S123456789 logs in; the overview's Sim tab lists the account (its name, group and branch).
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
		assertNotNull("no account bar", await(() -> shownText(activity.getWindow().getDecorView(), "Login hint")));
		activity.findViewById(R.id.id_account_select).performClick();
		AccountOverviewLayout overview = waitFor(AccountOverviewLayout.class);
		assertNotNull("no account overview", overview);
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
		overview.findViewWithTag("SimAccount").performClick();
		TextView row = await(() -> shownText(overview, "Campus Trader"));
		System.out.println("sim account: " + save("trade-account-sim-listed.png"));
		assertNotNull("the simulated account is not listed", row);
		assertSeen(shownText(overview, "北區大學聯盟/"));
		assertSeen(shownText(overview, "財金"));
		assertSeen(shownText(overview, "add sim account"));
	}
}
