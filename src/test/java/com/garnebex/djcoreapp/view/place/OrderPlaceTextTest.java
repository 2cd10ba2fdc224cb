package com.garnebex.djcoreapp.view.place;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;

/** The confirm text of an order as the batch confirm builds it from the order's trade type. */
@RunWith(RobolectricTestRunner.class)
public class OrderPlaceTextTest {

	/** An after-hours cash buy: the after-hours tag, cash and buy, not the emerging-market label. */
	@Test
	public void confirmsAnAfterHoursOrderAsAStockOrder() {
		Context c = RuntimeEnvironment.getApplication();
		OrderEntry order = new OrderEntry();
		order.tt = ProductType.STK_AFTER;
		assertEquals(c.getString(AppResources.StringRes.string_trade_order_confirm_stk_tt_after)
				+ c.getString(AppResources.StringRes.string_trade_order_confirm_stk_ot_cash) + c.getString(AppResources.StringRes.string_GEN_Bid),
				OrderPlaceText.buildOrderConfirmText(c, null, OrderPlaceText.toProductType(order), order.tt, AccountType.STK_CASH, null, OrderSide.B));
	}
}
