/*
 * Callbacks an order view uses to reach its host. Through them the view reads and updates the
 * TradeAccount for an account type, sets the order side, and submits orders, optionally with a
 * ViewEventListener. It also shows or hides stock info, asks for a refresh and checks whether the
 * host is ready.
 */
package com.garnebex.djmodetrade2.view;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.data.order.OrderSide;

public interface TradeOrderViewHost {

    TradeAccount getOrderInfo(AccountType tmpOrdertype);

    void updateOrderInfo(TradeAccount orderInfo, boolean clearSelectedClientAccountState);

    void setOrderSide(OrderSide min);

    void submitOrder(AccountType type, ProductType tradeType, String method);

    ModeHost getIMostHost();

    void refreshView();

    boolean isReady();

    void showStockInfo(boolean isVisible, String favorId, SettleState state,
                       String mAgrhVal, String emgVAl);

    void submitOrderWithListener(final AccountType orderType, ProductType type,
                                 String method, final ViewEventListener listener);
}
