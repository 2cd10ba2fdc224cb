package com.garnebex.djappbase.controller.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.UrlCommand;

/**
 * Job 23, announcements: a broker's announcement file, cached as the trade server's file service
 * stores it (content, date, type), is shown as a pop-up by the announce controller that the
 * trade views make (TradeViewFactory.createController) once per file date: asked again it stays
 * closed, and a newer file shows again. A type with no file shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceManagerTest {

	static final String TSID = "ANNTEST";
	final List<Object> popups = new ArrayList<>();

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AppContextHolder.initialize(app);
	}

	@Test
	public void shownOncePerFileDate() {
		Application app = RuntimeEnvironment.getApplication();
		FileStore files = AppContextHolder.getFileStore(TSID);
		files.updateFileContent("1012", "<p>disclaimer</p>".getBytes(StandardCharsets.UTF_8), new Date(1700000000000L), ContentType.HTML, false);

		AnnounceManager announce = new AnnounceManagerImpl(app, TSID);
		announce.setPageHost(new PageWindowListener() {
			@Override public void onModeWindowNotify(Object window, ModeAction action, List<?> structures, Object param) {
				if (action == ModeAction.StartFullScreenPopupView) popups.add(param);
			}
			@Override public void onCommand(UrlCommand command) { }
		});
		try {
			assertFalse(announce.showIfChanged(AnnounceManager.OVERSEA_AUTHORIZATION, null));   // no file of that type
			assertTrue(announce.showIfChanged(AnnounceManager.DISCLAIMER, null));
			assertEquals(1, popups.size());
			assertTrue(popups.get(0) instanceof AnnounceView);

			assertFalse(announce.showIfChanged(AnnounceManager.DISCLAIMER, null));
			assertEquals(1, popups.size());

			files.updateFileContent("1012", "<p>disclaimer 2</p>".getBytes(StandardCharsets.UTF_8), new Date(1800000000000L), ContentType.HTML, false);
			assertTrue(announce.showIfChanged(AnnounceManager.DISCLAIMER, null));
			assertEquals(2, popups.size());
		} finally {
			announce.reset();
			files.deleteAllFiles();
		}
	}
}
