/*
 * Places new orders with a trading service and turns its JSON replies into CancelResponse objects
 * for a RequestListener. The single-order form sends only when send() is called, and the batch
 * form built from OrderBatch groups encodes and sends from its constructor. Both paths copy each
 * order into an OrderItem and group the items per account with an optional signature. They pack
 * the groups into one BatchOrderRequest, encode it with MessagePack and send it through the
 * OrderHost's ServiceRef with this object as listener. onData parses replies, onSpotEvent reports
 * cancel outcomes and isActive cancels the command in flight, while a SeqTracker numbers each
 * command and releases its number.
 */
package com.garnebex.djcoretrade.dataagent.order;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.base.presenter.BaseViewImpl;
import com.garnebex.djcoretrade.holding.request.ActiveCheck;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.data.order2.CancelResponse;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderBatch;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.BatchOrderRequest;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.OrderItem;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.OrderRequest;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotEventListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.ServiceRef.CommandToken;
import com.garnebex.djcoretrade.request.SeqTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.codec.MsgPackEncoder;
import pkt.java.CompressMode;

//////////////////////////////////////////////////////////////////////////
//                    NewOrderRequest class                        //
public class NewOrderRequest extends BaseViewImpl implements ActiveCheck, SpotEventListener, SpotDataListener {
    private static final Logger logger = LoggerFactory.getLogger(NewOrderRequest.class);

    /**
     * Keys read from the reply JSON; besides the fields used for modifies, a state message is also
     * read.
     */
    private static final String PROP_TOKEN = "token";
    private static final String PROP_DISPLAYNO = "displayNo";
    private static final String PROP_ISPREORDER = "isPreOrder";
    private static final String PROP_STATE = "state";
    private static final String PROP_STATE_MSG = "stateMsg";
    private static final String PROP_ERRORCODE = "errorCode";
    private static final String PROP_ERRORMSG = "errorMsg";

    protected OrderHost m_host;
    protected RequestListener m_callback;
    /**
     * Stays -1 until a command is sent; isActive checks for that value.
     */
    protected int m_nNewCmdToken;
    /**
     * Handle from sendCommand that isActive cancels.
     */
    protected CommandToken mNewCmdPacketRequest;
    /**
     * Sequence number for the cancel request; onSpotEvent releases it.
     */
    protected int m_nCancelCmdToken;
    /**
     * Order used by getServiceName; only the single-order constructor sets it.
     */
    protected NewOrder mOrderNew;
    protected CertSignature mCA;

    /**
     * Orders keyed by token; a duplicate token keeps the last order.
     */
    protected Map<String, NewOrder> mOrderNewMap;
    /**
     * Parsed replies keyed by the token in the reply.
     */
    protected Map<String, CancelResponse> mOrderNewResultMap;

    protected SeqTracker m_cmdTracker;

    /**
     * Single-order form: stores the order and signature without sending, so the caller must call
     * send().
     */
    public NewOrderRequest(OrderHost host, NewOrder order, CertSignature certSignature, RequestListener callback) {
        mOrderNewMap = new HashMap<>();
        mOrderNewResultMap = new HashMap<>();
        m_cmdTracker = new SeqTracker();
        m_host = host;
        m_callback = callback;
        // order must not be null, since its token is read here.
        mOrderNewMap.put(order.token, order);
        m_nNewCmdToken = -1;
        m_nCancelCmdToken = -1;
        mOrderNew = order;
        mCA = certSignature;
    }

    /**
     * Batch form: indexes every order by token, then sends at once from the constructor.
     */
    public NewOrderRequest(OrderHost host, ArrayList<OrderBatch<NewOrder>> batches, RequestListener callback) {
        mOrderNewMap = new HashMap<>();
        mOrderNewResultMap = new HashMap<>();
        m_cmdTracker = new SeqTracker();
        m_host = host;
        m_callback = callback;
        for (int i = 0; i < batches.size(); i++) {
            OrderBatch batch = batches.get(i);
            for (int j = 0; j < batch.orders.size(); j++) {
                // OrderBatch is used raw here, so each element is cast.
                NewOrder t = (NewOrder) batch.orders.get(j);
                mOrderNewMap.put(t.token, t);
            }
        }
        m_nNewCmdToken = -1;
        mNewCmdPacketRequest = null;
        m_nCancelCmdToken = -1;
        // Runs after the other fields are set, because it assigns the command fields and registers
        // this object as listener.
        sendBatch(batches);
    }

    @Override
    public void onStart() {
        // Clears only the token maps; the command state is left as it is.
        mOrderNewMap.clear();
        mOrderNewResultMap.clear();
    }

    //////////////////////////////////////////////////////////////////////
    // ActiveCheck interface                                    //
    @Override
    public boolean isActive() {
        // With no command sent there is nothing to cancel, so false is returned.
        if (m_nNewCmdToken == -1)
            return false;

        ServiceRef ref = m_host.getSvcRef();

        // A fresh sequence number tags the cancel, and onSpotEvent releases it.
        m_nCancelCmdToken = m_cmdTracker.nextSeq();
        ref.cancelCommand(mNewCmdPacketRequest, this, m_nCancelCmdToken);

        // true only means a cancel was issued.
        return true;
    }
    // ActiveCheck interface                                    //
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // SpotDataListener interface                                    //
    @Override
    public void onData(ServiceRef source, Object token, CommandStatus status) {
        final CancelResponse newResponse;


        // Here a missing payload, not a status code, marks failure: the sequence number is
        // released and the status error code and message go to onError.
        if (status.data == null) {
            m_cmdTracker.release(m_nNewCmdToken);
            m_callback.onError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        } else {
            newResponse = new CancelResponse();
            // Released before parsing, so a parse failure still frees the number.
            m_cmdTracker.release(m_nNewCmdToken);
            try {
                // status.data must be a JSON string; any other type throws and is reported by the
                // catch block.
                JSONObject jobj = new JSONObject((String) status.data);
                newResponse.token = jobj.optString(PROP_TOKEN);
                newResponse.dispNo = jobj.optString(PROP_DISPLAYNO);
                // Only 1 means a pre-order; a missing key reads as 0 and gives false.
                newResponse.isPreOrder = (jobj.optInt(PROP_ISPREORDER) == 1);
                newResponse.state = OrderState.fromValue(jobj.optInt(PROP_STATE));
                // An absent state message becomes an empty string.
                newResponse.stateMsg = jobj.optString(PROP_STATE_MSG);
                final String errCode = jobj.optString(PROP_ERRORCODE);
                final String errMsg = jobj.optString(PROP_ERRORMSG);
                // An ErrorInfo is always attached, holding empty strings when the reply has no
                // error fields.
                newResponse.error = new ErrorInfo(errCode, errMsg);
                // A later reply with the same token replaces the stored one.
                mOrderNewResultMap.put(newResponse.token, newResponse);

                // isFinish is forwarded to the listener unchanged.
                m_callback.onResponse(newResponse.token, status.isFinish, newResponse);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("Exception in update()={}", e);
                // The listener is told of the failure through onError.
                m_callback.onError(new ErrorInfo("", String.valueOf(e.getMessage())));
            }
        }
    }
    // SpotDataListener interface                                    //
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // SpotEventListener interface                                    //
    @Override
    public void onSpotEvent(ServiceRef source, CommandToken token, Object request, CancelStatus status) {
        // Forwards the cancel outcome, then frees the sequence number taken in isActive.
        m_callback.onStatusChanged(status);
        m_cmdTracker.release(m_nCancelCmdToken);
    }
    // SpotEventListener interface                                    //
    //////////////////////////////////////////////////////////////////////

    private OrderItem copyOrder(NewOrder order) {
        // Copies a NewOrder onto a message item; each optional and enum field is null-checked, so
        // null fields keep the item's defaults, and the trade date becomes a year-month-day digit
        // string or empty.
        OrderItem newOrder = new OrderItem();

        try {
            newOrder.token = order.token;
            newOrder.aid = order.aid;
            // The primary symbol is copied without a null check, unlike the second leg.
            newOrder.xqId1 = order.symbol;
            if (order.symbol2 != null)
                newOrder.xqId2 = order.symbol2;
            if (order.bs1 != null)
                newOrder.bs1 = order.bs1.toString();
            if (order.bs2 != null)
                newOrder.bs2 = order.bs2.toString();
            newOrder.price = order.price;
            newOrder.qty = order.qty;
            if (order.tt != null)
                newOrder.tt = order.tt.getVersionCode();
            if (order.pt != null)
                newOrder.priceType = order.pt.getVersionCode();
            if (order.cond != null)
                newOrder.cond = order.cond.getVersionCode();
            if (order.ot != null)
                newOrder.ot = order.ot.getVersionCode();
            if (order.gtcDate != null)
                newOrder.gtcDate = order.gtcDate;
            final String sDate;
            if (order.tdate != null) {
                // A new formatter is made for each call because SimpleDateFormat is not
                // thread-safe.
                SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");
                sDate = dateFmt.format(order.tdate);
            } else
                sDate = "";

            newOrder.tDate = sDate;

            newOrder.session = order.session;
            newOrder.cookie = order.cookie;

            if (order.esCurrency != null)
                newOrder.payCurrency = order.esCurrency;

            // pack is inside the try here, so an exception on an earlier line leaves the returned
            // item unpacked.
            newOrder.pack();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("TSNewOrderEntry::CopyNewOrder Excption={}", e);
        }
        return newOrder;
    }

    /**
     * Wraps items under one account; signature parts are copied only when present.
     */
    private OrderRequest buildOrderGroup(OrderItem[] orders, int accountType, String accountId, CertSignature ca) {
        OrderRequest os = new OrderRequest();

        os.addOrders(orders);
        os.type = accountType;
        os.aid = accountId;
        if (ca != null) {
            if (ca.signString != null) {
                os.dataToSign = ca.signString;
            }
            if (ca.signData != null) {
                os.dataSignature = ca.signData;
            }
        }
        os.pack();
        return os;
    }

    /**
     * Puts every account group into one top-level message for a single command.
     */
    private BatchOrderRequest buildRequest(OrderRequest[] orders) {
        BatchOrderRequest bo = new BatchOrderRequest();
        bo.addBatchOrders(orders);
        bo.pack();
        return bo;
    }

    /**
     * The sequence number is taken before the payload is built, and sendCommand is called only
     * when a command object was produced.
     */
    public void send() {
        ServiceRef ref = m_host.getSvcRef();

        m_nNewCmdToken = m_cmdTracker.nextSeq();
        ModelRequest r = getServiceName();
        if (r != null)
            mNewCmdPacketRequest = ref.sendCommand(r, this, m_nNewCmdToken);
    }

    /**
     * No defaults are filled on this path, so mOrderNew.accType must be non-null before this runs;
     * the order is wrapped as one item in one group in one batch.
     */
    public ModelRequest getServiceName() {
        byte[] placement = null;
        int type = mOrderNew.accType.getVersionCode();
        String account = mOrderNew.aid;
        OrderItem order0 = copyOrder(mOrderNew);

        OrderItem[] orders = {order0};
        final OrderRequest os = buildOrderGroup(orders, type, account, mCA);
        final BatchOrderRequest bo = buildRequest(new OrderRequest[]{os});

        try {
            // On failure the error is logged and placement stays null, and that null is still
            // passed to buildOrderCommand.
            placement = MsgPackEncoder.encode(bo, CompressMode.NoCompress);
        } catch (Exception e) {
            logger.error("{}", e);
        }
        return ServiceCommands.buildOrderCommand(placement);
    }

    /**
     * One group per batch, with the account type and id taken from its first order; for example,
     * three batches of 1, 4 and 2 orders give three groups holding 1, 4 and 2 items in one message
     * and one sendCommand call.
     */
    private void sendBatch(ArrayList<OrderBatch<NewOrder>> batches) {
        OrderRequest[] orders = new OrderRequest[batches.size()];
        for (int i = 0; i < batches.size(); i++) {
            OrderBatch batch = batches.get(i);
            // An empty batch keeps type 0 and an empty account and yields a group with no items.
            int type = 0;
            String account = "";
            OrderItem[] subOrders = new OrderItem[batch.orders.size()];
            for (int j = 0; j < batch.orders.size(); j++) {
                NewOrder order = (NewOrder) batch.orders.get(j);
                if (j == 0) {
                    // The first order of each batch needs a non-null accType, as no defaults are
                    // filled here.
                    type = order.accType.getVersionCode();
                    account = order.aid;
                }
                subOrders[j] = copyOrder(order);
            }
            orders[i] = buildOrderGroup(subOrders, type, account, batch.ca);
        }

        byte[] placement = null;
        final BatchOrderRequest bo = buildRequest(orders);
        try {
            placement = MsgPackEncoder.encode(bo, CompressMode.NoCompress);
        } catch (Exception e) {
            logger.error("{}", e);
        }

        ServiceRef s = m_host.getSvcRef();

        // Taken just before sendCommand so that onData can release it.
        m_nNewCmdToken = m_cmdTracker.nextSeq();
        mNewCmdPacketRequest = s.sendCommand(ServiceCommands.buildOrderCommand(placement), this, m_nNewCmdToken);
    }
}
// NewOrderRequest class                        //
//////////////////////////////////////////////////////////////////////////
