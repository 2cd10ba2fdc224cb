package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.setting.reportbug.ReportBugView;
import com.garnebex.djcoreapp.controller.setting.systeminfo.SettingPage;
import com.garnebex.djcoreapp.mode.xqpc.XQPCDownloadMode;

/**
 * The desktop-app download page (a djcmd://openXQPC link) and the bug report (the home page's
 * menu, system information, its bug report row), each against the web stand-in. In this order:
 * after the bug report's test, a further start of the app in the same JVM did not reach the
 * broker's login screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedbackAppTest extends AppDriver {

	@Test
	public void a_theDesktopDownloadPageShowsTheLinkAndMailsIt() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		// a djcmd://openXQPC link, as a page or a deep link issues it
		CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_XQPC));
		XQPCDownloadMode download = waitFor(XQPCDownloadMode.class);
		assertNotNull("no download page", download);
		// the link from the broker's configuration, the address field and the submit button, seen
		TextView url = download.findViewById(R.id.id_xqpc_download_url);
		assertTrue(url.getText().toString(), url.getText().toString().endsWith("/XQLite"));
		TextView email = download.findViewById(R.id.id_xqpc_input_email);
		View submit = download.findViewById(R.id.id_xqpc_btn_submit);
		assertSeen(url);
		assertSeen(email);
		assertEquals(activity.getString(R.string.string_widget_bug_report_email_hint), String.valueOf(email.getHint()));
		System.out.println("download page: " + save("app-xqpc-page.png"));
		assertSeen(submit);
		email.setText("no mail");
		assertFalse("a bad address can be sent", submit.isEnabled());
		email.setText("user@mail.test");
		assertTrue(submit.isEnabled());
		submit.performClick();
		// the web stand-in's /SendXQUrlEmail answers; the user is told the mail is sent
		String sent = activity.getString(R.string.string_xqpc_download_sent_mail_success);
		TextView told = await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null ? null : shownText(d.getWindow().getDecorView(), sent);
		});
		assertNotNull("no sent message", told);
		assertEquals(Arrays.asList("user@mail.test"), stubs.web.mails);
		System.out.println("download: " + save("app-xqpc.png"));
	}

	@Test
	public void b_aBugReportIsFiledAndTheUserGetsItsNumber() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Home").performClick();
		openFromHomeMenu(R.string.home_page_settings_system_info);
		SettingPage info = waitFor(SettingPage.class);
		TextView row = await(() -> findText(info, "問題回報"));
		assertNotNull("no bug report row", row);
		((View) row.getParent()).performClick();
		ReportBugView shown = waitFor(ReportBugView.class);
		assertNotNull("no bug report form", shown);
		System.out.println("report form: " + save("app-report-form.png"));
		for (int word : new int[] {R.string.string_UIT_Submit, R.string.string_widget_bug_report_issue_type, R.string.string_widget_bug_report_attach_file, R.string.string_widget_bug_report_attach_photo})
			assertSeen(shownText(shown, activity.getString(word)));
		assertEquals(activity.getString(R.string.string_widget_bug_report_phone_hint), ((TextView) shown.findViewById(R.id.id_widget_report_bug_phoneEditText)).getHint().toString());
		// its close image leads back to the system information it was opened from
		View close = shown.findViewById(R.id.id_common_titleBar_rightImageView);
		assertSeen(close);
		close.performClick();
		assertNotNull("not back on the system information", await(() -> find(activity.getWindow().getDecorView(), ReportBugView.class) == null && seen(info) ? info : null));
		System.out.println("report closed: " + save("app-report-closed.png"));
		((View) row.getParent()).performClick();
		ReportBugView form = await(() -> { ReportBugView f = find(activity.getWindow().getDecorView(), ReportBugView.class); return f != shown ? f : null; });
		assertNotNull("no bug report form", form);
		// sent empty: the message box, its title over its message over its OK, light on its ground
		form.findViewById(R.id.id_widget_bug_report_sendTextView).performClick();
		TextView empty = await(() -> { Dialog d = ShadowDialog.getLatestDialog(); return d == null || !d.isShowing() ? null : shownText(d.getWindow().getDecorView(), activity.getString(R.string.string_widget_bug_report_content_type_err_msg_empty)); });
		assertNotNull("no message for the empty report", empty);
		View box = empty.getRootView(), title = box.findViewById(R.id.id_message_box_title), ok = ((ViewGroup) box.findViewById(R.id.id_message_box_button_dock)).getChildAt(0);
		System.out.println("report empty: " + saveWindow(box, "app-report-empty.png"));
		int[] t = new int[2], m = new int[2], o = new int[2];
		title.getLocationInWindow(t); empty.getLocationInWindow(m); ok.getLocationInWindow(o);
		assertTrue("not title over message over OK", seen(title) && seen(ok) && t[1] < m[1] && m[1] < o[1]);
		int ground = drawn((View) empty.getParent()).getPixel(1, 1);
		assertTrue("no dark ground", Color.alpha(ground) == 255 && Color.luminance(ground) < 0.1f);
		assertTrue("title or message not light", NewsAppTest.drawsLight(title) && NewsAppTest.drawsLight(empty));
		ok.performClick();

		// the form as a user fills it: contact, the issue type from its list, the description
		((TextView) form.findViewById(R.id.id_widget_report_bug_phoneEditText)).setText("0912345678");
		((TextView) form.findViewById(R.id.id_widget_report_bug_emailEditText)).setText("user@mail.test");
		form.findViewById(R.id.id_widget_report_bug_issueTypeLayout).performClick();
		Dialog types = await(ShadowDialog::getLatestDialog);
		TextView type = findText(types.getWindow().getDecorView(), "報價問題");
		assertNotNull("no issue type to choose", type);
		type.performClick();
		((TextView) form.findViewById(R.id.id_widget_bug_report_isueContentEditText)).setText("報價沒有更新");
		((CheckBox) form.findViewById(R.id.id_widget_bug_report_attachFileCheckBox)).setChecked(false);
		form.findViewById(R.id.id_widget_bug_report_sendTextView).performClick();

		// the web service files it; the user is told its number
		String done = activity.getString(R.string.string_widget_bug_report_result_success_msgbox_message_prefix) + "1";
		assertNotNull("no filing message", await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || d == types ? null : findText(d.getWindow().getDecorView(), done);
		}));
		assertEquals(1, stubs.web.reports.size());
		assertEquals("報價問題", stubs.web.reports.get(0).get("type").getAsString());
		assertTrue(stubs.web.reports.get(0).get("desc").getAsString().endsWith("報價沒有更新"));
		assertEquals("A123456789", stubs.web.reports.get(0).get("id").getAsString());
		System.out.println("report: " + save("app-report.png"));
	}
}
