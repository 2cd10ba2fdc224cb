package com.garnebex.djcoreapp.mode.trade.place;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreapp.mode.trade.place.future.DaqFutureTradePlaceMode;
import com.garnebex.djcoreapp.mode.trade.place.stock.DaqStockTradePlaceMode;
import com.garnebex.djcoretrade.defaults.TradeParams;

/**
 * Which order page takes an "open the order page" request (a holding or quote handing a symbol
 * to the place tab): each product's page takes its own product, the stock page also emerging
 * stock, any page a request of no product, none a missing request.
 */
@RunWith(RobolectricTestRunner.class)
public class TradePlaceModeOptionTest {

	private static TradeParams request(ProductType type) {
		TradeParams p = new TradeParams();
		p.mTradeType = type;
		return p;
	}

	@Test
	public void eachPageTakesItsOwnProductsRequests() {
		Context context = RuntimeEnvironment.getApplication();
		DaqTradePlaceModeBase stock = new DaqStockTradePlaceMode(context, null);
		DaqTradePlaceModeBase future = new DaqFutureTradePlaceMode(context, null);

		assertTrue(stock.isAcceptedOption(request(ProductType.Stock)));
		assertTrue(stock.isAcceptedOption(request(ProductType.EmgStock)));
		assertFalse(stock.isAcceptedOption(request(ProductType.Future)));
		assertTrue(future.isAcceptedOption(request(ProductType.Future)));
		assertFalse(future.isAcceptedOption(request(ProductType.EmgStock)));
		assertFalse(future.isAcceptedOption(request(ProductType.Option)));

		assertTrue(stock.isAcceptedOption(request(ProductType.None)));
		assertTrue(future.isAcceptedOption(request(ProductType.None)));
		assertFalse(stock.isAcceptedOption(null));
	}
}
