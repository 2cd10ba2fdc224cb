package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.place.future.DaqFutureTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;

/**
 * The trade page's Place tab with its product bar (stock, futures, options, overseas): each
 * product's order box, as a user opens it from the bar.
 */
public class TradeProductAppTest extends AppDriver {

	@Test
	public void opensTheFuturesBox() throws Exception {
		XToolbarView tabs = startLoggedIn();
		tabs.findViewWithTag("Trade").performClick();
		View bar = await(() -> TradePlaceAppTest.shown(activity.getWindow().getDecorView(), R.id.id_trade_page_mode_tab_bar));
		assertNotNull("no product bar", bar);
		assertEquals(Arrays.asList("Stock", "Future", "Option", "Oversea"), await(() -> TradePlaceAppTest.texts(bar)));
		findText(bar, "Future").performClick();
		DaqFutureTradePlaceMode place = waitFor(DaqFutureTradePlaceMode.class);
		System.out.println("futures: " + save("trade-future.png"));
		dump(activity.getWindow().getDecorView(), "");
		assertNotNull("no futures box", place);
	}

	static void dump(View v, String indent) {
		if (!v.isShown()) return;
		String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		String id = "";
		try { if (v.getId() > 0) id = " " + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
		System.out.println("DUMP " + indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight() + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
	}

	/** As the app's exit does: the trade connection's service is released, so none of its status reaches the next test's app. */
	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
	}
}
