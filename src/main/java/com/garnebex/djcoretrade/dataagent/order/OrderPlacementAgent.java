/*
 * Order-placement sub-service that creates new-order and modify-order requests and acts as their
 * OrderHost by lending them its ServiceRef. Single-order requests are built, sent and then
 * returned. Batch requests send from their constructors. Each returned ActiveCheck therefore
 * already has a command in flight, and calling isActive on it issues a cancel.
 */
package com.garnebex.djcoretrade.dataagent.order;

import com.garnebex.djcoretrade.holding.request.ActiveCheck;
import com.garnebex.djcoretrade.holding.request.RequestFactory;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderBatch;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderPlacementAgent extends BaseSubSvc implements OrderHost, RequestFactory {
    private static final Logger logger = LoggerFactory.getLogger(OrderPlacementAgent.class);

    public OrderPlacementAgent(TradeServiceHost host) {
        super(host);

        // Tags this sub-service with the order-placement type for the base class.
        mSubSvcType = SubSvcType.OrderPlacement;
    }

    @Override
    public ActiveCheck createRequest(NewOrder v, CertSignature certSignature, RequestListener callback) {
        NewOrderRequest req = new NewOrderRequest(this, v, certSignature, callback);
        // send must follow construction, since the single-order constructor does not send.
        req.send();
        return req;
    }

    @Override
    public ActiveCheck createBatchRequest(ArrayList<OrderBatch<NewOrder>> batches, RequestListener callback) {
        // No send call here, because the batch constructor already sends.
        return new NewOrderRequest(this, batches, callback);
    }

    public ActiveCheck submitModOrder(ModifyOrder order, CertSignature certSignature, RequestListener callback) {

        ModOrderRequest req = new ModOrderRequest(this, order, certSignature, callback);
        req.send();
        return req;
    }

    public ActiveCheck batchModOrder(ArrayList<OrderBatch<ModifyOrder>> batches, RequestListener callback) {
        return new ModOrderRequest(this, batches, callback);
    }

    @Override
    protected String onStart() {
        // Returns this fixed string to the base class on start.
        return "djs:trade.V1";
    }

    @Override
    public ServiceRef getSvcRef() {
        // mSvcRef is inherited from BaseSubSvc; requests read it on each send or cancel, so they
        // use whatever reference it holds at that moment.
        return mSvcRef;
    }
}
