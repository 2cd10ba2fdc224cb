/*
 * Subclasses the symbol control to record the names handed to showRowSymbols, gives it a
 * SymbolInfoWrapper and then calls SymbolInfoWrapper.destroy(), and checks that
 * setOptionMSymbolData draws each row with its own leg's name.
 */
package com.garnebex.djcoreapp.view.place.orderbox.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;

/** Two option legs handed to the control: each row is drawn with its own leg's name. */
@RunWith(RobolectricTestRunner.class)
public class DaqTradeOrderFOSelectSymbolControlTest {

	@Test
	public void eachRowShowsItsLegsNameBeforeTheReplies() {
		Application app = RuntimeEnvironment.getApplication();
		AppDebug.setContext(app);
		// A default preferences object is stored before the control is built.
		AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());
		String[] rows = new String[2];
		// The attribute set comes from Robolectric; the override captures both names instead of
		// drawing the rows.
		DaqTradeOrderFOSelectSymbolControl control = new DaqTradeOrderFOSelectSymbolControl(app, Robolectric.buildAttributeSet().build()) {
			@Override
			protected void showRowSymbols(String name1, OrderSide bs1, String name2, OrderSide bs2) {
				rows[0] = name1;
				rows[1] = name2;
			}
		};
		// a wrapper whose requests are dropped: the rows keep the selection's own names
		control.mSymbolInfoWrapper = SymbolInfoWrapper.create(null);
		// The field keeps the object create returned; destroy runs before any selection is set.
		SymbolInfoWrapper.destroy();
		SymbolSelection legs = new SymbolSelection();
		legs.mFirstSymbolID = "TXO17500A4.TF";
		legs.mFirstSymbolName = "17500 call";
		legs.mSecondSymbolID = "TXO17600A4.TF";
		legs.mSecondSymbolName = "17600 call";
		// The assertions follow with no looper idle, so showRowSymbols must be called
		// synchronously inside this call.
		control.setOptionMSymbolData(legs);
		assertEquals("17500 call", rows[0]);
		assertEquals("17600 call", rows[1]);
	}
}
