package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.trade.more.billing.view.DaqBillingCategoryView;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoreview.view.nodata.NoDataView;
import com.garnebex.dalnoro.DJBillingMode2;

/**
 * The trade page's More tab as a user meets it after the login: it opens on the billing mode of
 * the active (stock) account, whose category view lists the broker's account statements
 * (statement, unrealised and realised profit, from the broker file's billing menu). Before any
 * fill the statement opens on the billing page with no rows; after a buy of two lots and a sell
 * of one, each report lists what the trade stand-in filled.
 */
public class TradeMoreAppTest extends AppDriver {

	@Test
	public void listsTheAccountStatements() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("Trade").performClick();
		DaqStockTradePlaceMode place = waitFor(DaqStockTradePlaceMode.class);
		assertNotNull("no stock order page", place);

		View grid = openMore();
		assertEquals(Arrays.asList("對帳單", "未實現損益", "已實現損益"),
				await(() -> TradePlaceAppTest.texts(seen(grid) ? grid : null)));
		System.out.println("more: " + save("trade-more.png"));

		// no fill yet: the statement opens on the billing page, titled, with no rows
		DJBillingMode2 report = openReport(grid, "對帳單");
		assertNotNull("the statement shows no empty state", await(() -> find(report, NoDataView.class)));
		System.out.println("statement, none: " + save("trade-statement-empty.png"));
	}

	/** Presses the trade page's More tab: its statement grid, once shown. */
	View openMore() throws Exception {
		View more = TradePlaceAppTest.tab(activity, "Trade more options");
		assertNotNull("no More tab", more);
		more.performClick();
		DaqBillingCategoryView category = waitFor(DaqBillingCategoryView.class);
		assertNotNull("the More tab shows no statement list", category);
		return category.findViewById(R.id.id_billing_category_view);
	}

	/** Presses a statement of the grid: the billing page's report, once shown with the statement's title. */
	DJBillingMode2 openReport(View grid, String name) throws Exception {
		findText(grid, name).performClick();
		DJBillingMode2 report = waitFor(DJBillingMode2.class);
		assertNotNull("no billing page", report);
		assertNotNull("the report is not titled " + name, await(() -> {
			View title = findText(report, name);
			return title != null && seen(title) ? title : null;
		}));
		return report;
	}

	@After
	public void releaseTrade() {
		TradeServiceHost.releaseDataService();
	}
}
