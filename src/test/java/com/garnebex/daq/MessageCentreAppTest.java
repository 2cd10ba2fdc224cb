package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.messagecenter.list.AnnounceView;
import com.garnebex.djcoreapp.mode.home.shortcut.HomeShortcutPagerMode;

/**
 * The message centre as a user opens it after the login (its home shortcut), and a deep link
 * (djcmd://open?ShortCut=...) from outside the app that opens the page of its shortcut key.
 */
public class MessageCentreAppTest extends AppDriver {

	/** A text shown (with a size) in the activity's window, once there. */
	TextView shownText(String part) throws InterruptedException {
		return await(() -> {
			TextView t = findText(activity.getWindow().getDecorView(), part);
			return t != null && t.isShown() && t.getWidth() > 0 && t.getHeight() > 0 ? t : null;
		});
	}

	/** Presses the home page's shortcut of the given text. */
	void pressShortcut(String text) throws InterruptedException {
		HomeShortcutPagerMode shortcuts = waitFor(HomeShortcutPagerMode.class);
		assertNotNull("no shortcuts", shortcuts);
		TextView item = await(() -> findText(shortcuts, text));
		assertNotNull("no shortcut " + text, item);
		((View) item.getParent()).performClick();
	}

	@Test
	public void theMessageCentreOpensWithItsMessageList() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		pressShortcut("訊息中心");
		// its title bar (the common title bar in its layout) and its list of all message types
		assertNotNull("no message centre title", shownText(activity.getString(R.string.string_message_center_messageCenter)));
		assertNotNull("no message types", shownText(activity.getString(R.string.string_message_center_page_all)));
		// its search field (hint and icon) and its long and short filters, with their words
		EditText search = activity.findViewById(R.id.symbol_message_page_searchEditText);
		assertSeen(search);
		assertEquals(activity.getString(R.string.string_message_center_search_hint), search.getHint().toString());
		assertSeen(activity.findViewById(R.id.symbol_message_page_searchImageView));
		assertNotNull(shownText(activity.getString(R.string.string_message_center_filter_long)));
		assertNotNull(shownText(activity.getString(R.string.string_message_center_filter_short)));
		System.out.println("message centre: " + save("mainframe-messages.png"));
		// its type picker: each type a row, its check box beside its name
		activity.findViewById(R.id.symbol_message_page_switchTypeLayout).performClick();
		View picker = await(() -> {
			View list = activity.findViewById(R.id.id_select_message_type_recyclerView);
			return list != null && seen(list) ? list : null;
		});
		assertNotNull("no type picker", picker);
		TextView type = await(() -> AppDriver.shownText(picker, activity.getString(R.string.string_message_center_system_announce)));
		assertNotNull("系統公告 is not among the types", type);
		View box = ((View) type.getParent()).findViewById(R.id.id_select_message_type_item_checkBox);
		assertSeen(box);
		assertTrue("the check box is not beside the name", box.getRight() <= type.getLeft() && box.getBottom() > type.getTop());
		assertNotNull(shownText(activity.getString(R.string.string_UIT_Confirm)));
		System.out.println("message types: " + save("message-centre-types.png"));
	}

	@Test
	public void aDeepLinkOpensItsShortcutsPage() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("djcmd://open?ShortCut=MSG"));
		ResolveInfo to = activity.getPackageManager().resolveActivity(link, 0);
		assertNotNull("no activity takes the link", to);
		assertEquals(DJDaqActivity.class.getName(), to.activityInfo.name);
		// a key no shortcut has: ignored, the home page stays
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("djcmd://open?ShortCut=NOPE")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(waitFor(HomeShortcutPagerMode.class));
		assertNull(findText(activity.getWindow().getDecorView(), activity.getString(R.string.string_message_center_messageCenter)));
		// the shortcut key MSG: the message centre
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, link);
		assertNotNull("the link does not open the message centre", shownText(activity.getString(R.string.string_message_center_messageCenter)));
		System.out.println("deep link: " + save("mainframe-deeplink.png"));
	}

	/**
	 * The message centre's list, over all its pages (系統公告 among them), lists the quote stand-in's
	 * system announcements (push messages of type 6); a tap on one opens it (AnnounceView): its
	 * title and the web stand-in's text of it.
	 */
	@Test
	public void theMessageCentreListsAndOpensTheAnnouncements() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		pressShortcut("訊息中心");
		TextView title = shownText("系統維護公告");
		assertNotNull("no announcement listed", title);
		View row = (View) title.getParent();
		assertNotNull("no announcement row", AppDriver.shownText(row, activity.getString(R.string.string_message_center_system_announce)));
		assertNotNull("the other announcement is not listed", shownText("新功能上線"));
		System.out.println("announcements: " + save("message-centre-announcements.png"));
		row.performClick();
		AnnounceView announce = waitFor(AnnounceView.class);
		assertNotNull("the announcement does not open", announce);
		WebView text = await(() -> {
			WebView w = announce.findViewById(R.id.id_message_center_personal_message_announce_webView);
			return w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null ? w : null;
		});
		assertNotNull("the announcement's text is not loaded", text);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("本週六凌晨系統維護"));
		assertNotNull(AppDriver.shownText(announce, "系統維護公告"));
		System.out.println("announcement: " + save("message-centre-announcement.png"));
	}

	/**
	 * A second tap on the message centre (ActivateClick) leaves its list working: a keyword search
	 * (announcements hold none) still empties it, and clearing the keyword lists the announcement again.
	 */
	@Test
	public void aSecondTapKeepsTheListWorking() throws Exception {
		assertNotNull("no main tabs", startLoggedIn());
		pressShortcut("訊息中心");
		assertNotNull("no announcement listed", shownText("系統維護公告"));
		waitFor(com.garnebex.dalnoro.DJMessageCenterMode.class).action(com.garnebex.djcore.mode.ModeEvent.ActivateClick, null, null, null);
		EditText search = activity.findViewById(R.id.symbol_message_page_searchEditText);
		search.setText("2330");
		assertNotNull("the search does not reach the list after the tap",
				await(() -> AppDriver.shownText(activity.getWindow().getDecorView(), "系統維護公告") == null ? Boolean.TRUE : null));
		search.setText("");
		assertNotNull("the announcement is not listed again", shownText("系統維護公告"));
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@org.junit.After
	public void releaseTrade() {
		com.garnebex.djcoretrade.service.TradeServiceHost.releaseDataService();
	}
}
