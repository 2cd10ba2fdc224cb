/*
 * Places a list of order entries as one batch of new orders for the current account. start
 * converts the entries to NewOrder objects and gets a certificate signature through
 * CertFlowHelper. It then gives every order a token and cookie and submits them together as a
 * single OrderBatch carrying that signature. It returns true only when submitPlacement returned
 * without throwing; an empty list, a missing trade service or no usable signature each yield
 * false.
 */
package com.garnebex.djmodetrade2.order;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderBatch;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.neworder.BatchOrderPlacementHandler;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.holding.request.RequestFactory;

import java.util.ArrayList;
import java.util.List;

public class BatchNewOrderHandler extends BatchOrderPlacementHandler {
    private Context mContext;

    public BatchNewOrderHandler(Context context, List<OrderEntry> orderList, TradeAccount tradeAccount,
                                boolean waiveConfirmPopup, ICertFlowCallback callback) {
        super(orderList, tradeAccount, waiveConfirmPopup, callback);
        mContext = context;
    }

    @Override
    public boolean start() {
        if (mOrderList == null || mOrderList.size() <= 0) {
            return false;
        }

        // The cancel flag and token list are cleared on each start, so tokens from an earlier run
        // are not mixed with this batch's.
        isCanceled = false;
        mOrderTokenList.clear();

        DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID());
        if (provider == null) {
            return false;
        }

        // complete the new-order from the order entry
        ArrayList<NewOrder> orders = new ArrayList<>(mOrderList.size());
        convertOrders(mOrderList, orders);

        RequestFactory requestFactory = (RequestFactory) provider.getService(SubSvcType.OrderPlacement);
        CertSignature certificate = null;

        // An account without CA submits with an empty CertSignature. With a valid certificate only
        // the first order is signed, and that signature covers the whole batch; if signOrder
        // returns null, nothing is sent. Otherwise the apply dialog is shown and certificate stays
        // null, so start returns false.
        if (!mCurrentAccount.hasCA()) {
            certificate = new CertSignature(); // do not have the Certificate
        } else if (CertFlowHelper.isCertValid(mCurrentAccount)) {
            // have the valid certificate, sign the order
            certificate = CertFlowHelper.signOrder(mCurrentAccount, orders.get(0), mICertFlowCallback);
        } else {
            // certificate not usable, shall pop up apply box
            CertFlowHelper.showCertRequiredDialog(mContext, mCurrentAccount, mICertFlowCallback, orders.get(0));
        }

        boolean hasSubmitted = false;

        if (certificate != null) {
            try {
                for (NewOrder item : orders) {
                    // generate a token for each order
                    String token = String.valueOf(java.lang.System.identityHashCode(new java.lang.Object()));
                    mOrderTokenList.add(token);
                    item.token = token;
                    item.cookie = getOrderCookie(mCurrentAccount, item, certificate, null);
                }

                // all orders are submitted together as a single order group
                ArrayList<OrderBatch<NewOrder>> groupList = new ArrayList<>(orders.size());

                OrderBatch<NewOrder> group = new OrderBatch<>();
                group.orders = orders;
                group.ca = certificate;
                groupList.add(group);

                submitPlacement(requestFactory, groupList, certificate);
                hasSubmitted = true;
            } catch (Exception e) {
                logger.error("BatchNewOrderHandler start() error, ex.msg={}", e.getMessage());
            }
        } else {
            hasSubmitted = false;
        }

        return hasSubmitted;
    }
}
