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
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;

import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.ContentType;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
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
			assertEquals("<p>disclaimer 2</p>", ReflectionHelpers.getField(popups.get(1), "mData"));   // the newer file's text
		} finally {
			announce.reset();
			files.deleteAllFiles();
		}
	}

	/** The start screen's announcement (BEFORE_LOGIN) with the broker list loaded and no one logged in yet. */
	@Test
	public void beforeLoginAnnouncementShownWithNoUserSession() {
		FileStore files = AppContextHolder.getFileStore(TSID);
		files.updateFileContent("1000", "<p>before login</p>".getBytes(StandardCharsets.UTF_8), new Date(1700000000000L), ContentType.HTML, false);
		final BrokerConfiguration brokers = new BrokerConfiguration();
		brokers.brokers = new BrokerList();
		TradeDataManager trade = TradeDataManager.getInstance();
		AccountService account = AccountService.getInstance();
		ReflectionHelpers.setStaticField(TradeDataManager.class, "gInstance", new TradeDataManager() {
			@Override public BrokerConfiguration getTradeCache() { return brokers; }
		});
		new TradeAuthManager();   // no user session
		AnnounceManager announce = new AnnounceManagerImpl(RuntimeEnvironment.getApplication(), TSID);
		try {
			assertTrue(announce.showIfChanged(AnnounceManager.BEFORE_LOGIN, null));
		} finally {
			announce.reset();
			files.deleteAllFiles();
			ReflectionHelpers.setStaticField(TradeDataManager.class, "gInstance", trade);
			ReflectionHelpers.setStaticField(AccountService.class, "gIAuthAccountSvc", account);
		}
	}
}
