package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.dalnoro.DJNewsMode2;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginXqtView;
import com.garnebex.djcoreapp.controller.login.variant.TiscLoginView;
import com.garnebex.djcoreapp.mode.quote2.PortfolioQuoteMode;
import com.garnebex.djcoreapp.mode.quote2.QuoteMode;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

/**
 * The app started as the launcher does (DJDaqActivity with its Application DJAppDaq) against the
 * stand-ins on loopback, to the login screen; the broker's login leads to the main tabs, each of
 * which opens by its toolbar button; a wrong password is refused with the app's message.
 */
public class AppStartTest extends AppDriver {

	@Test
	public void logsInToTheMainTabs() throws Exception {
		// the user's watch groups as saved on the web service (its no-auth session is the guest's)
		stubs.web.data().putUserData("guest", "XQ.SymbolList", "", ("<Result><SymbolList Rev=\"1\">"
				+ "<List ID=\"1\" Name=\"電子股\" Version=\"1\" Value=\"2330.TW,2317.TW\"/></SymbolList></Result>")
				.getBytes(StandardCharsets.UTF_8), 1);
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		System.out.println("login screen: " + save("app-login.png"));
		assertNotNull("no member login button", shownText(login.findViewById(R.id.id_login_xqt_loginTextView), "登入"));

		logIn(login, "A123456789", "1234");
		XToolbarView tabs = waitFor(XToolbarView.class);
		assertNotNull("no main tabs", tabs);
		// the tab pages of the main controller, left to right
		assertEquals(Arrays.asList("Home", "A99", "A05", "N01", "Trade"), await(() -> tabIds(tabs)));
		assertEquals("A123456789", TradeAuthManager.getInstance().getUserInfo().getUserID());
		System.out.println("main tabs: " + save("app-main.png"));

		// each main tab as a user opens it: its button in the toolbar
		tabs.findViewWithTag("A99").performClick();
		PortfolioQuoteMode portfolio = waitFor(PortfolioQuoteMode.class);
		assertNotNull("no portfolio page", portfolio);
		// the user's watch group from the web service, with its two symbols
		assertNotNull("the user's group is not listed", await(() -> {
			ListView rows = find(portfolio, ListView.class);
			return rows != null && rows.getCount() == 2 ? rows : null;
		}));
		System.out.println("portfolio: " + save("app-portfolio.png"));

		tabs.findViewWithTag("A05").performClick();
		assertNotNull("no quote page", waitFor(QuoteMode.class));
		System.out.println("quote: " + save("app-quote.png"));

		tabs.findViewWithTag("N01").performClick();
		assertNotNull("no news page", waitFor(DJNewsMode2.class));
		System.out.println("news: " + save("app-news.png"));

		// the trade tab opens the trade page over the tabs, with its own tab bar
		tabs.findViewWithTag("Trade").performClick();
		assertNotNull("no trade page", waitFor(DJTabBar.class));
		System.out.println("trade: " + save("app-trade.png"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		TiscLoginView broker = logIn(login, "A123456789", "9999");

		Dialog shown = await(ShadowDialog::getLatestDialog);
		assertNotNull("no message", shown);
		// the app's message: the server's words with its code in parentheses
		TextView message = findText(shown.getWindow().getDecorView(), "(E_LOGIN)");
		assertNotNull("no refusal in the message", message);
		System.out.println("refused: " + message.getText());
		assertTrue(broker.isShown());
		assertNotNull("no login button", shownText(broker.findViewById(R.id.id_login_xt_pid_loginTextView), activity.getString(R.string.string_LOG_XTLogin)));
		assertNull(find(activity.getWindow().getDecorView(), XToolbarView.class));
	}

	@Test
	public void aTapOnTheRightEndOfTheEmptyAccountFieldFocusesIt() throws Exception {
		LoginXqtView login = startToLogin();
		assertNotNull("no login screen", login);
		EditText account = login.findViewById(R.id.id_login_xqt_accountEditText);
		account.setText("");
		login.findViewById(R.id.id_login_xqt_passwordEditText).requestFocus();
		// where the field's clean icon shows once it has text
		float x = account.getWidth() - account.getPaddingRight() - 2, y = account.getHeight() / 2f;
		account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		account.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue("the account field is not focused", account.isFocused());
	}

}
