package com.garnebex.djappbase.service.urlscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 43 (URL-scheme deep links): the patterns UrlLauncherFactory builds from the CustomURLScheme
 * rules and from the launcher shortcuts, and how an incoming URI is scored against them
 * (CustomUrlRegistry.matchCustomUrlPattern takes the highest positive score).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomUrlMatchTest {

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		AppContextHolder.initialize(app);
	}

	private static CustomUrl rule(String customUrl, String cmdUrl) {
		// as UrlLauncherFactory.loadCustomUrlScheme registers a match-url rule
		return new CustomUrl(new CustomUrl.CmdUrlSource(cmdUrl), customUrl, true);
	}

	@Test
	public void aRuleMatchesItsFixedParamsAnyCaseOfSchemeAndHostAndMayLackItsVariables() {
		CustomUrl quote = rule("xqm://OPEN?Page=Quote&SymbolID=[SymbolID]", "djcmd://OpenSymbol?SymbolID=[SymbolID]");
		CustomUrl news = rule("xqm://OPEN?Page=News", "djcmd://News");

		Uri link = Uri.parse("XQM://open?Page=Quote&SymbolID=2330.TW");
		assertTrue(quote.matches2(link));
		assertEquals(2, quote.score);          // key and value of Page
		assertFalse(news.matches2(link));      // Page differs

		assertTrue(quote.matches2(Uri.parse("xqm://open?Page=Quote")));   // rules allow a missing variable

		assertFalse(quote.matches2(Uri.parse("xqm://trade?Page=Quote")));
		assertEquals(CustomUrl.SCORE_IRRELEVANT, quote.score);
		assertFalse(quote.matches2(Uri.parse("xqm://open?SymbolID=2330.TW")));   // Page missing
		assertEquals(0, quote.score);

		// A pattern without a query refuses any URI that carries one; the same text matches fully.
		CustomUrl plain = new CustomUrl("K1", "xqm://home");
		assertFalse(plain.matches2(Uri.parse("xqm://home?Page=Quote")));
		assertTrue(plain.matches2(Uri.parse("xqm://home")));
		assertEquals(CustomUrl.SCORE_MAX, plain.score);
	}

	@Test
	public void aShortcutPatternNeedsEveryVariableExceptTheNullableOnes() {
		// a launcher shortcut's custom url (UrlLauncherFactory.toCustomUrl): variables are required
		CustomUrl order = new CustomUrl("ORDER", "xqm://trade?Page=Order&AID=[AID]&Qty=[Qty]");
		assertTrue(order.matches2(Uri.parse("xqm://trade?Page=Order&AID=9801234&Qty=2")));
		assertEquals(4, order.score);
		assertTrue(order.matches2(Uri.parse("xqm://trade?Page=Order&Qty=2")));   // AID is nullable
		assertFalse(order.matches2(Uri.parse("xqm://trade?Page=Order&AID=9801234")));   // Qty is not
	}
}
