/*
 * Sends order-modification commands to a trading service and turns its JSON replies into
 * ModifyResponse objects for a RequestListener. A request is built from either one ModifyOrder or
 * a list of OrderBatch groups. The single-order form sends nothing until send() is called, while
 * the batch form encodes and sends from its constructor. Both paths copy each order into a message
 * item and group the items per account with an optional signature. They pack the groups into one
 * BatchModifyRequest, encode it with MessagePack and pass it to the ServiceRef supplied by the
 * OrderHost. Replies arrive in onData and cancel outcomes in onSpotEvent, and a SeqTracker hands
 * out and releases the sequence numbers that tag each command.
 */
package com.garnebex.djcoretrade.dataagent.order;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.base.presenter.BaseViewImpl;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.holding.request.ActiveCheck;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.ModifyResponse;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderBatch;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.command.ServiceCommands;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.BatchModifyRequest;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotlistener.SpotEventListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.ServiceRef.CommandToken;
import com.garnebex.djcoretrade.request.SeqTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.codec.MsgPackEncoder;
import pkt.java.CompressMode;

/**
 * The instance registers itself as both data and event listener, so every reply and cancel notice
 * for the commands it sends comes back into this same object.
 */
public class ModOrderRequest extends BaseViewImpl implements ActiveCheck, SpotEventListener, SpotDataListener {
    private static final Logger logger = LoggerFactory.getLogger(ModOrderRequest.class);

    /**
     * Keys read from the reply JSON in onData; optString and optInt give an empty string or 0 when
     * a key is absent.
     */
    private static final String PROP_TOKEN      = "token";
    private static final String PROP_DISPLAYNO  = "displayNo";
    private static final String PROP_ISPREORDER = "isPreOrder";
    private static final String PROP_STATE      = "state";
    private static final String PROP_ERRORCODE  = "errorCode";
    private static final String PROP_ERRORMSG   = "errorMsg";

    protected OrderHost m_host;
    protected RequestListener m_callback;
    /**
     * Sequence number of the modify command; it stays -1 until a command is sent, and isActive
     * relies on that value to tell whether anything went out.
     */
    protected int m_nModCmdToken;
    /**
     * Handle returned by sendCommand; isActive passes it to cancelCommand.
     */
    protected CommandToken mModCmdPacketRequest;
    /**
     * Sequence number shared by the cancel requests from isActive; onSpotEvent releases it.
     */
    protected int m_nCancelCmdToken;
    /**
     * Every handle in this list is cancelled together with the main handle in isActive.
     */
    protected List<CommandToken> mModCmdPacketRequests;
    /**
     * Order used by getServiceName; only the single-order constructor sets it.
     */
    protected ModifyOrder mOrderMod;
    protected CertSignature mCA;

    /**
     * Orders keyed by token; when two orders share a token, only the last one put is kept.
     */
    protected Map<String, ModifyOrder> m_OrderModMap;
    /**
     * Parsed replies keyed by the token in the reply.
     */
    protected Map<String, ModifyResponse> m_OrderModeResultMap;

    protected SeqTracker m_cmdTracker;

    /**
     * Single-order form: stores the order and signature but does not send, so the caller must call
     * send() afterwards; mModCmdPacketRequest stays unset until then.
     */
    public ModOrderRequest(OrderHost agent, ModifyOrder mod, CertSignature certSignature, RequestListener callback) {
        m_OrderModMap = new HashMap<>();
        m_OrderModeResultMap = new HashMap<>();
        m_cmdTracker = new SeqTracker();
        m_host = agent;
        m_callback = callback;
        // mod must not be null, since its token is read here.
        m_OrderModMap.put(mod.token, mod);
        m_nModCmdToken = -1;
        m_nCancelCmdToken = -1;
        mModCmdPacketRequests = new ArrayList<>();
        mOrderMod = mod;
        mCA = certSignature;
    }

    /**
     * Batch form: indexes every order of every batch by token and then sends straight away, so the
     * object is returned with a command already in flight.
     */
    public ModOrderRequest(OrderHost agent, ArrayList<OrderBatch<ModifyOrder>> batches,  RequestListener callback) {
        m_OrderModMap = new HashMap<>();
        m_OrderModeResultMap = new HashMap<>();
        m_cmdTracker = new SeqTracker();
        m_host = agent;
        m_callback = callback;
        for (int i = 0; i < batches.size(); i++) {
            OrderBatch batch = batches.get(i);
            for (int j = 0; j < batch.orders.size(); j++) {
                // OrderBatch is used raw here, so each element is cast to ModifyOrder.
                ModifyOrder t = (ModifyOrder)batch.orders.get(j);
                m_OrderModMap.put(t.token, t);
            }
        }
        m_nModCmdToken = -1;
        mModCmdPacketRequest = null;
        m_nCancelCmdToken = -1;
        mModCmdPacketRequests = new ArrayList<>();
        // This runs last because sendBatch assigns m_nModCmdToken and mModCmdPacketRequest and
        // hands this object over as listener, so the other fields must already be set.
        sendBatch(batches);
    }

    @Override
    public void onStart()
    {
        // Only the two token maps are cleared; the sent command, its handles and sequence numbers
        // are left as they are.
        m_OrderModMap.clear();
        m_OrderModeResultMap.clear();

    }

    //////////////////////////////////////////////////////////////////////
    // ActiveCheck interface                                    //
    @Override
    public boolean isActive() {
        // A value of -1 means no modify command was ever sent, so there is nothing to cancel.
        if (m_nModCmdToken == -1)
            return false;

        ServiceRef ref = m_host.getSvcRef();

        // One new sequence number is used for every cancel issued below, and onSpotEvent later
        // releases that same number.
        m_nCancelCmdToken = m_cmdTracker.nextSeq();
        ref.cancelCommand(mModCmdPacketRequest, this, m_nCancelCmdToken);
        for(CommandToken token : mModCmdPacketRequests)
        {
            ref.cancelCommand(token,this, m_nCancelCmdToken);
        }
        // true means cancel requests were issued, not that the command has completed.
        return true;
    }
    // ActiveCheck interface                                    //
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // SpotDataListener interface                                    //
    @Override
    public void onData(ServiceRef source, Object token, CommandStatus status) {
        // A non-zero status code goes straight to onError with the status error fields, and the
        // payload is not parsed.
        if (status.statusCode != 0) {
            m_callback.onError(new ErrorInfo(status.errCode, status.errMessage));
            return;
        }

        final ModifyResponse newResponse = new ModifyResponse();
        // The number is released before parsing starts, so it is freed even when the JSON below
        // fails.
        m_cmdTracker.release(m_nModCmdToken);
        try {
            // status.data must be a JSON string; any other type throws here and ends in the catch
            // block.
            JSONObject jobj = new JSONObject((String) status.data);
            newResponse.token = jobj.optString(PROP_TOKEN);
            newResponse.dispNo  = jobj.optString(PROP_DISPLAYNO);
            // A reply without a display number counts as malformed: the thrown exception lands in
            // the catch block, so the listener gets onError instead of onResponse.
            if (DjHelper.isNullOrEmpty(newResponse.dispNo)) {
                throw new Exception("missing mDispNo");
            }
            // Only 1 means a pre-order; any other value, including the 0 from a missing key, gives
            // false.
            newResponse.isPreOrder = jobj.optInt(PROP_ISPREORDER) == 1;
            newResponse.state = OrderState.fromValue(jobj.optInt(PROP_STATE));
            final String errCode = jobj.optString(PROP_ERRORCODE);
            final String errMsg  = jobj.optString(PROP_ERRORMSG);
            // An ErrorInfo is always attached, holding empty strings when the reply carries no
            // error fields.
            newResponse.error = new ErrorInfo(errCode, errMsg);
            // A later reply with the same token replaces the earlier entry.
            m_OrderModeResultMap.put(newResponse.token, newResponse);

            // isFinish from the status is passed to the listener unchanged.
            m_callback.onResponse(newResponse.token, status.isFinish, newResponse);
        }
        catch(Exception e) {
            e.printStackTrace();
            logger.error("Exception in update()={}", e);
            // The listener is told of the failure through onError.
            m_callback.onError(new ErrorInfo("", String.valueOf(e.getMessage())));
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

    private OrderMessages.ModifyOrderItem copyOrder(ModifyOrder order) {
        // Maps a ModifyOrder field by field onto a message item; enum fields become their version
        // codes, and the trade date becomes a year-month-day digit string with no separators, or
        // empty when absent.
        OrderMessages.ModifyOrderItem newOrder = new OrderMessages.ModifyOrderItem();

        // Any exception here, such as from a null action, tt or pt, is logged, and the partly
        // filled item is still packed and returned.
        try {
            newOrder.token = order.token;
            newOrder.rid = order.orderKey;
            newOrder.type = order.action.getVersionCode();
            final String sDate;
            if (order.tdate != null) {
                // A new formatter is made for each call because SimpleDateFormat is not
                // thread-safe.
                SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");
                sDate = dateFmt.format(order.tdate);
            }
            else
                sDate = "";

            newOrder.tDate = sDate;
            newOrder.aid = order.aid;
            newOrder.tt = order.tt.getVersionCode();
            newOrder.qty = order.qty;
            // cond is optional; when it is null the item keeps its own default.
            if (order.cond != null)
                newOrder.cond = order.cond.getVersionCode();
            newOrder.price = order.price;
            newOrder.priceType = order.pt.getVersionCode();
            // The boolean flag is encoded as 1 or 0.
            if (order.isPreOrder)
                newOrder.preOrder = 1;
            else
                newOrder.preOrder = 0;

            newOrder.session = order.session;
            newOrder.cookie = order.cookie;
            newOrder.tradeId1 = order.tradeId1;
            newOrder.tradeId2 = order.tradeId2;
            newOrder.orderNo = order.orderNo;
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.error("TSNewOrderEntry::CopyNewOrder Excption={}", e);
        }
        // pack sits outside the try, so it also runs after a failed copy.
        newOrder.pack();
        return newOrder;
    }

    /**
     * Wraps items under one account type and id; signature parts are copied only when present, so
     * a null ca, or a null part of one, leaves the message defaults.
     */
    private OrderMessages.ModifyRequest buildOrderGroup(OrderMessages.ModifyOrderItem[] orders, int accountType, String accountId, CertSignature ca) {
        OrderMessages.ModifyRequest ms = new OrderMessages.ModifyRequest();

        ms.addModifys(orders);
        ms.type = accountType;
        ms.aid = accountId;
        if(ca != null) {
            if(ca.signString != null)
            {
                ms.dataToSign = ca.signString;
            }
            if(ca.signData != null)
            {
                ms.dataSignature = ca.signData;
            }
        }
        // Packed only after every field is set.
        ms.pack();
        return ms;
    }

    /**
     * Puts all account groups into one top-level message, so a single command carries them all.
     */
    private BatchModifyRequest buildRequest(OrderMessages.ModifyRequest[] modifies) {
        BatchModifyRequest bm = new BatchModifyRequest();
        bm.addBatchModifies(modifies);
        bm.pack();
        return bm;
    }

    /**
     * The sequence number is taken before sending so that onData can release it; the payload
     * itself is built by getServiceName during the call.
     */
    public void send() {
        ServiceRef ref = m_host.getSvcRef();

        m_nModCmdToken = m_cmdTracker.nextSeq();
        mModCmdPacketRequest = ref.sendCommand(getServiceName(), this, m_nModCmdToken);
    }

    /**
     * Builds the single-order command: defaults are filled into mOrderMod in place, and the order
     * is then wrapped as a one-item group inside a one-group batch and MessagePack-encoded.
     */
    public ModelRequest getServiceName() {
        byte[] modi = null;
        // This must come before accType is read, since a null accType would throw on
        // getVersionCode; it also changes the caller's ModifyOrder object.
        fillDefaults(mOrderMod);
        int type = mOrderMod.accType.getVersionCode();
        String account = mOrderMod.aid;
        OrderMessages.ModifyOrderItem order1 = copyOrder(mOrderMod);

        OrderMessages.ModifyOrderItem [] order = { order1 };
        OrderMessages.ModifyRequest ms = buildOrderGroup(order, type, account, mCA);
        final BatchModifyRequest bm = buildRequest(new OrderMessages.ModifyRequest[] { ms });

        try {
            // If encoding fails, the error is logged and modi stays null, and that null is still
            // passed to buildModifyCommand.
            modi = MsgPackEncoder.encode(bm, CompressMode.NoCompress);
        }
        catch (Exception e) {
            logger.error("{}", e);
        }
        return ServiceCommands.buildModifyCommand(modi);
    }

    /**
     * Replaces null fields in place with empty strings or None values; a null action becomes
     * OrderAction.Cancel.
     */
    private void fillDefaults(ModifyOrder order) {
        if(order.token == null)
            order.token = "";
        if(order.accType == null)
            order.accType = AccountType.None;
        if(order.action == null)
            order.action = OrderAction.Cancel;
        if(order.aid == null)
            order.aid = "";
        if(order.tt == null)
            order.tt = ProductType.None;
        if(order.pt == null)
            order.pt = PriceType.None;
        if(order.cond == null)
            order.cond = TimeInForce.None;
        if(order.orderNo == null)
            order.orderNo = "";
    }

    /**
     * Builds one group per batch, taking the account type and id from the batch's first order; for
     * example, batches of 2 and 3 orders give groups of 2 and 3 items in one encoded message and
     * one sendCommand call.
     */
    private void sendBatch(ArrayList<OrderBatch<ModifyOrder>> batches) {
        OrderMessages.ModifyRequest[] modifies = new OrderMessages.ModifyRequest[batches.size()];
        for (int i = 0; i < batches.size(); i++) {
            OrderBatch batch = batches.get(i);
            // An empty batch keeps type 0 and an empty account and yields a group with no items.
            int type = 0;
            String account = "";
            OrderMessages.ModifyOrderItem[] orders = new OrderMessages.ModifyOrderItem[batch.orders.size()];
            for (int j = 0; j < batch.orders.size(); j++) {
                ModifyOrder t = (ModifyOrder)batch.orders.get(j);
                if (j == 0) {
                    // fillDefaults is not applied on this path, so the first order of each batch
                    // needs a non-null accType.
                    type = t.accType.getVersionCode();
                    account = t.aid;
                }

                orders[j] = copyOrder(t);
            }

            modifies[i] = buildOrderGroup(orders, type, account, batch.ca);
        }

        // Holds the encoded payload; it stays null if encoding fails.
        byte[] cancel = null;
        final BatchModifyRequest bm = buildRequest(modifies);
        try {
            cancel = MsgPackEncoder.encode(bm, CompressMode.NoCompress);
        }
        catch (Exception e) {
            logger.error("{}", e);
        }

        ServiceRef r = m_host.getSvcRef();
        // As in send(), the number is taken just before sendCommand so that the reply can release
        // it.
        m_nModCmdToken = m_cmdTracker.nextSeq();
        mModCmdPacketRequest = r.sendCommand(ServiceCommands.buildModifyCommand(cancel), this, m_nModCmdToken);
    }
}
