package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.place.future.DaqFutureTradePlaceMode;
import com.garnebex.djcoreapp.mode.trade.place.option.DaqOptionTradePlaceMode;
import com.garnebex.djcoreapp.mode.trade.place.oversea.DaqOverseaTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;

/**
 * The trade page's Place tab with its product bar (stock, futures, options, overseas): each
 * product's order box, as a user opens it from the bar.
 */
public class TradeProductAppTest extends AppDriver {

	/**
	 * The product bar's tabs each open their product's order box: options and overseas, then
	 * futures, on the user's futures account with its time-in-force and its order buttons; a tap on
	 * the futures box's symbol field opens the futures search page.
	 */
	@Test
	public void opensTheProductBoxes() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		assertNotNull("no product bar", bar);
		assertEquals(Arrays.asList("Stock", "Future", "Option", "Oversea"), await(() -> TradePlaceAppTest.texts(bar)));

		findText(bar, "Option").performClick();
		assertNotNull("no option box", waitFor(DaqOptionTradePlaceMode.class));
		System.out.println("option: " + save("trade-option.png"));
		findText(bar, "Oversea").performClick();
		DaqOverseaTradePlaceMode oversea = waitFor(DaqOverseaTradePlaceMode.class);
		assertNotNull("no oversea box", oversea);
		System.out.println("oversea: " + save("trade-oversea.png"));
		// the broker's overseas area (BROKER_CFG_JSN_TW.json OverseaSetting) and the symbol field
		TextView area = findText(oversea, "美股");
		assertTrue("the overseas area is not seen", area != null && seen(area));
		assertNotNull("no symbol field", find(oversea, TradeOrderSelectSymbolControlV2.class));

		findText(bar, "Future").performClick();
		DaqFutureTradePlaceMode place = waitFor(DaqFutureTradePlaceMode.class);
		assertNotNull("no futures box", place);
		System.out.println("futures: " + save("trade-future.png"));
		assertEquals("TISC F001-F9801234", await(() -> seenText(place, R.id.id_account_select_text)));
		assertEquals("Condition rod", seenText(place, R.id.id_tradebar_cond_text));
		assertEquals("Trade order", seenText(place, R.id.id_trade_order_bottom_btn_right));

		TradePlaceAppTest.shown(place, R.id.id_tradebar_symbolselect_control).performClick();
		assertNotNull("no futures search page", waitFor(TradeSelectSymbolFutureComboOrderBox.class));
		System.out.println("futures search: " + save("trade-future-search.png"));
	}

	/** The text of a view under the root when the user sees it (shown, laid out with a size); else null. */
	static String seenText(View root, int id) {
		View v = TradePlaceAppTest.shown(root, id);
		return v instanceof TextView && seen(v) && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString() : null;
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
	}
}
