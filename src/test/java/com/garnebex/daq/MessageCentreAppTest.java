package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import com.garnebex.djcoreapp.R;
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
		System.out.println("message centre: " + save("mainframe-messages.png"));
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

}
