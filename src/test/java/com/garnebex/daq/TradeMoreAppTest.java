package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import android.view.View;

import org.junit.Test;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.DaqBillingCategoryView;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;

/**
 * The trade page's More tab as a user meets it after the login: it opens on the billing mode of
 * the active (stock) account, whose category view lists the broker's account statements
 * (statement, unrealised and realised profit, from the broker file's billing menu).
 */
public class TradeMoreAppTest extends AppDriver {

	@Test
	public void listsTheAccountStatements() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		assertNotNull("no stock order page", waitFor(DaqStockTradePlaceMode.class));

		View more = findText(activity.findViewById(R.id.id_trade_toolbar_page_button_holder), "Trade more options");
		assertNotNull("no More tab", more);
		more.performClick();

		DaqBillingCategoryView category = waitFor(DaqBillingCategoryView.class);
		assertNotNull("the More tab shows no statement list", category);
		View grid = category.findViewById(R.id.id_billing_category_view);
		assertEquals(Arrays.asList("對帳單", "未實現損益", "已實現損益"),
				await(() -> TradePlaceAppTest.texts(seen(grid) ? grid : null)));
		System.out.println("more: " + save("trade-more.png"));
	}
}
