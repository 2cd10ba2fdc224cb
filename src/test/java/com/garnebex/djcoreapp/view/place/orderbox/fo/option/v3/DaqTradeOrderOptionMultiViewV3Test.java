/*
 * Makes a two-leg option order view through an anonymous subclass whose confirm method fills the
 * protected account and trade-id fields and calls buildConfirmEntry, then checks each leg's trade
 * id lands in its own slot of the entry.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djmodetrade2.view.model.OrderEntry;

/** A two-leg option order's confirm entry carries each leg's own trade id. */
@RunWith(RobolectricTestRunner.class)
public class DaqTradeOrderOptionMultiViewV3Test {

	@Test
	public void theSecondLegTakesTheSecondTradeId() {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		// A default preferences object is stored before the view is built.
		AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());
		var view = new DaqTradeOrderOptionMultiViewV3(app, null) {
			OrderEntry confirm(PairLotSizeResult ids) {
				// The account is a dynamic proxy answering null to every call; if
				// buildConfirmEntry called a TradeAccount method returning a primitive, that null
				// would throw NullPointerException.
				mSelectAccount = (TradeAccount) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TradeAccount.class}, (p, m, a) -> null);
				mTradeIDResult = ids;
				return buildConfirmEntry(OrderSide.B);
			}
		};
		PairLotSizeResult ids = new PairLotSizeResult();
		ids.tradeID1 = "TXO17500A4";
		ids.tradeID2 = "TXO17600A4";
		// The ids are set before buildConfirmEntry runs, so both legs read them from the same
		// result object.
		OrderEntry entry = view.confirm(ids);
		assertEquals("TXO17500A4", entry.tradeId1);
		assertEquals("TXO17600A4", entry.tradeId2);
	}
}
