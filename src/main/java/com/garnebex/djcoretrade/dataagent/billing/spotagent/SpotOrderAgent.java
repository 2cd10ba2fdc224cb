/*
 * Sends spot new-order and modify-order commands for one trade account and routes the server's
 * replies back to the caller, while also serving detail queries through the billing query agent it
 * extends. placeNewOrder and modifyOrder each set exactly one of two mode flags and store the
 * listener. They then build a batch holding one signed order group, encode it with MsgPackEncoder
 * and send it under a fresh tracker sequence number. onData sends error statuses to the listener
 * or to notifyError, sends detail, profit and costDetail replies to the details callback, and
 * passes other replies to the handler chosen by the mode flag. The token, listener and flags are
 * single fields that each order call overwrites, so one agent tracks one order command at a time.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import android.util.Log;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.f.d.model.ModelRequest;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.request.RequestFactory;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.data.order2.CancelResponse;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.ModifyResponse;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.billing.BillingModelFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingRequestFactory;
import com.garnebex.djcoretrade.dataagent.order.NewOrderRequest;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.BatchModifyRequest;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.BatchOrderRequest;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.ModifyOrderItem;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.ModifyRequest;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.OrderItem;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.OrderRequest;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.codec.MsgPackEncoder;
import pkt.java.CompressMode;

/**
 * 現貨下單
 */
public class SpotOrderAgent extends BillingQueryAgent<AttributeItem, BillingSpotAgentRow, SpotOrderParams> implements SpotDataListener {

    private static final Logger logger = LoggerFactory.getLogger(NewOrderRequest.class);

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Handle returned by the most recent sendCommand call; every send replaces it.
     */
    protected ServiceRef.CommandToken mNewCmdPacketRequest;
    /**
     * Tracker sequence number of the pending order command; reset to -1 when an order or modify
     * call starts, then released by the reply handlers and by the error path in onData.
     */
    protected int m_nCmdToken;
    /**
     * Listener of the most recent order or modify call; each call replaces it, and onData reads it
     * for every order reply and order error.
     */
    protected RequestListener mCallback;
    /**
     * Static, so all agents share one schema helper; every constructor and every configure call
     * overwrites it, and the last write is what detail parsing and sort requests use.
     */
    protected static TradeSchemaHelper mTradeSchema;
    protected SpotOrderProperty mProperty = null;

    /**
     * placeNewOrder and modifyOrder each set exactly one of these two flags; onData uses them to
     * pick the reply handler and clears both on a finishing reply or an order error.
     */
    protected boolean mbIsHandleOrderNew = false;     //處理下委託單
    protected boolean mbIsHandleOrderMod = false;     // 處理改單

    /**
     * Parsed replies keyed by the token in the reply; a repeated token replaces the earlier entry,
     * and this class never removes entries.
     */
    protected Map<String, CancelResponse> mOrderNewResultMap = new HashMap<String, CancelResponse>();
    protected Map<String, ModifyResponse> m_OrderModeResultMap = new HashMap<String, ModifyResponse>();


    /**
     * JSON keys read from order and modify replies.
     */
    private static final String PROP_TOKEN = "token";
    private static final String PROP_ISPREORDER = "isPreOrder";
    private static final String PROP_STATE = "state";
    private static final String PROP_ERRORCODE = "errorCode";
    private static final String PROP_ERRORMSG = "errorMsg";
    private static final String PROP_DISPLAYNO = "displayNo";

    /**
     * Registers with the base agent under the property's spot model id and name, so property must
     * be non-null because both are read before it is stored.
     */
    public SpotOrderAgent(AgentHost host, int tradeAccount,
                          ResponseCallback responseCallback, TradeSchemaHelper tradeSchemaHelper, SpotOrderProperty property) {
        super(host, tradeAccount, responseCallback, property.getSpotParamMid(), property.getSpotParamMidName());

        mProperty = property;
        mTradeSchema = tradeSchemaHelper;
    }

    /**
     * Sets the shared schema helper and passes it with the property to SpotAgentImpl;
     * SpotOrderAgentFactory calls this when a schema set arrives.
     */
    public static void configure(final TradeSchemaHelper schemaHelper, SpotOrderProperty property) {

        mTradeSchema = schemaHelper;

        SpotAgentImpl.updateSchema(schemaHelper, property);

    }

    /**
     * Builds a new SpotAgentImpl from the property on each call instead of caching one.
     */
    @Override
    protected com.garnebex.djcoretrade.dataagent.billing.BaseRowAgent<AttributeItem, BillingSpotAgentRow, SpotOrderParams> getSvcRef() {
        return new SpotAgentImpl(mProperty);
    }

    /**
     * The copy constructor shares the source's extra map, so setExtra on either object changes
     * both.
     */
    @Override
    protected SpotOrderParams buildQueryParam(SpotOrderParams spotOrderParams) {
        return new SpotOrderParams(spotOrderParams);
    }

    /**
     * Returns the shared schema helper, which getAccount passes into the sort request.
     */
    @Override
    protected TradeSchemaHelper clearSvcRef() {
        return mTradeSchema;
    }

    public void modifyOrder(RequestFactory requestFactory, ModifyOrder modifyOrder, CertSignature certSignature, RequestListener requestListener) {
        m_nCmdToken = -1;
        mCallback = requestListener;

        mbIsHandleOrderNew = false;
        mbIsHandleOrderMod = true;

        sendModifyOrder(modifyOrder, certSignature);
    }

    public void placeNewOrder(RequestFactory requestFactory, NewOrder newOrder, CertSignature certSignature, RequestListener mCallback) {
        m_nCmdToken = -1;
        this.mCallback = mCallback;
        this.mbIsHandleOrderNew = true;     // true表示處理下委託單回覆
        this.mbIsHandleOrderMod = false;

        this.sendNewOrder(newOrder,certSignature);
    }

    /**
     * Wraps the single order item in one signed group and one batch, encodes it uncompressed, and
     * sends it under the model id computed from the trade account and base mid, with this agent as
     * the reply listener.
     */
    private void sendNewOrder(NewOrder newOrder, CertSignature cert) {
        byte[] data = null;
        int type = newOrder.accType.getVersionCode();
        String aid = newOrder.aid;

        OrderItem OrderItem1 = buildNewOrderItem(newOrder);
        OrderRequest OrderRequest1 = buildNewOrderGroup(new OrderItem[]{OrderItem1}, type, aid, cert);

        BatchOrderRequest mBatchRequest = buildNewOrderRequest(new OrderRequest[]{OrderRequest1});
        // If encoding throws, the exception is only logged and the send below still runs with data
        // left null.
        try {
            data = MsgPackEncoder.encode(mBatchRequest, CompressMode.NoCompress);
        } catch (Exception e) {
            logger.error("{}", e);
        }
        ServiceRef serviceRef = mHost.getSvcRef();
        // A new sequence number is taken before sending so the reply handlers can release it.
        m_nCmdToken = mCmdTracker.nextSeq();
        mNewCmdPacketRequest = serviceRef.sendCommand(BillingRequestFactory.createOrderRequest(BillingModelFactory.computeMid(mTradeAccount,mBaseMid), data),this,m_nCmdToken);
    }

    /**
     * Copies order fields into a wire item, turning enums into their version codes and buy/sell
     * sides into strings; optional fields are copied only when non-null, so the item keeps its
     * defaults otherwise.
     */
    private OrderItem buildNewOrderItem(NewOrder newOrder) {
        OrderItem OrderItem = new OrderItem();
        // Any exception stops the copying and is printed; the item is still packed and returned
        // with whatever fields were set before it.
        try {
            OrderItem.token = newOrder.token;
            OrderItem.aid = newOrder.aid;
            OrderItem.xqId1 = newOrder.symbol;
            OrderItem.timeType = newOrder.timeType;
            if (newOrder.symbol2 != null) {
                OrderItem.xqId2 = newOrder.symbol2;
            }
            if (newOrder.bs1 != null) {
                OrderItem.bs1 = newOrder.bs1.toString();
            }
            if (newOrder.bs2 != null) {
                OrderItem.bs2 = newOrder.bs2.toString();
            }
            OrderItem.price = newOrder.price;
            OrderItem.qty = newOrder.qty;
            if (newOrder.tt != null) {
                OrderItem.tt = newOrder.tt.getVersionCode();
            }
            if (newOrder.pt != null) {
                OrderItem.priceType = newOrder.pt.getVersionCode();
            }
            if (newOrder.esCurrency != null) {
                OrderItem.payCurrency = newOrder.esCurrency;
            }
            if (newOrder.cond != null) {
                OrderItem.cond = newOrder.cond.getVersionCode();
            }
            if (newOrder.ot != null) {
                OrderItem.ot = newOrder.ot.getVersionCode();
            }
            if (newOrder.gtcDate != null) {
                OrderItem.gtcDate = newOrder.gtcDate;
            }
            if (newOrder.cookie != null) {
                OrderItem.cookie = newOrder.cookie;
            }
            if (newOrder.session != null) {
                OrderItem.session = newOrder.session;
            }
            if (newOrder.tdate != null) {
                // Formats the trade date as an eight-digit year, month and day string.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                OrderItem.tDate = dateFormat.format(newOrder.tdate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        OrderItem.pack();
        return OrderItem;
    }

    /**
     * Returns null when no certificate is given; otherwise it copies whichever of the signed text
     * and the signature are present and packs the group.
     */
    private OrderRequest buildNewOrderGroup(OrderItem[] orderItems, int type, String aid, CertSignature cert) {
        OrderRequest orderGroup = new OrderRequest();
        orderGroup.addOrders(orderItems);
        orderGroup.type = type;
        orderGroup.aid = aid;
        if (cert != null) {
            if (cert.signString != null) {
                orderGroup.dataToSign = cert.signString;
            }
            if (cert.signData != null) {
                orderGroup.dataSignature = cert.signData;
            }
            orderGroup.pack();
            return orderGroup;
        }
        return null;
    }

    private BatchOrderRequest buildNewOrderRequest(OrderRequest[] groups) {
        BatchOrderRequest request = new BatchOrderRequest();
        request.addBatchOrders(groups);
        request.pack();
        return request;
    }

    /**
     * Works like sendNewOrder, except that the send is inside the try block, so an encoding
     * failure skips sending and leaves m_nCmdToken at -1.
     */
    private void sendModifyOrder(final ModifyOrder modifyOrder,CertSignature cert) {
        final int type = modifyOrder.accType.getVersionCode();
        final String aid = modifyOrder.aid;

        ModifyOrderItem ModifyOrderItem = buildModifyOrderItem(modifyOrder);
        ModifyRequest ModifyRequest = buildModifyOrderGroup(new ModifyOrderItem[]{ModifyOrderItem}, type, aid, cert);
        BatchModifyRequest mBatchRequest = buildModifyOrderRequest(new ModifyRequest[]{ModifyRequest});
        byte[] data = null;
        try {
            data = MsgPackEncoder.encode(mBatchRequest, CompressMode.NoCompress);
            ServiceRef serviceRef = mHost.getSvcRef();
            m_nCmdToken = mCmdTracker.nextSeq();
            mNewCmdPacketRequest = serviceRef.sendCommand(BillingRequestFactory.createModifyRequest(BillingModelFactory.computeMid(mTradeAccount,mBaseMid), data),this,m_nCmdToken);
        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    /**
     * Builds the modify item with type and preOrder fixed at zero and the order key as rid; the
     * trade, price and condition codes and the cookie are copied only when non-null.
     */
    private ModifyOrderItem buildModifyOrderItem(ModifyOrder modifyOrder) {
        ModifyOrderItem ModifyOrderItem = new ModifyOrderItem();
        try {
            ModifyOrderItem.type = 0;
            ModifyOrderItem.preOrder = 0;
            ModifyOrderItem.price = modifyOrder.price;
            ModifyOrderItem.qty = modifyOrder.qty;
            ModifyOrderItem.token = modifyOrder.token;
            ModifyOrderItem.rid = modifyOrder.orderKey;
            ModifyOrderItem.aid = modifyOrder.aid;
            if (modifyOrder.tt != null) {
                ModifyOrderItem.tt = modifyOrder.tt.getVersionCode();
            }
            if (modifyOrder.pt != null) {
                ModifyOrderItem.priceType = modifyOrder.pt.getVersionCode();
            }
            if (modifyOrder.cond != null) {
                ModifyOrderItem.cond = modifyOrder.cond.getVersionCode();
            }
            if (modifyOrder.cookie != null) {
                ModifyOrderItem.cookie = modifyOrder.cookie;
            }
            if (modifyOrder.tdate != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                ModifyOrderItem.tDate = dateFormat.format(modifyOrder.tdate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ModifyOrderItem.pack();
        return ModifyOrderItem;
    }

    /**
     * Works like buildNewOrderGroup: null without a certificate, otherwise a packed group carrying
     * the signed text and the signature when they are present.
     */
    private ModifyRequest buildModifyOrderGroup(ModifyOrderItem[] ModifyOrderItems, int type, String aid, CertSignature cert) {
        ModifyRequest ModifyRequest = new ModifyRequest();
        ModifyRequest.addModifys(ModifyOrderItems);
        ModifyRequest.type = type;
        ModifyRequest.aid = aid;
        if (cert != null) {
            if (cert.signString != null) {
                ModifyRequest.dataToSign = cert.signString;
            }
            if (cert.signData != null) {
                ModifyRequest.dataSignature = cert.signData;
            }
            ModifyRequest.pack();
            return ModifyRequest;
        }
        return null;
    }

    private BatchModifyRequest buildModifyOrderRequest(ModifyRequest[] groups) {
        BatchModifyRequest request = new BatchModifyRequest();
        request.addBatchModifies(groups);
        request.pack();
        return request;
    }

    /**
     * <pre>{@code
     * 處理掛單委託回應的內容
     * }</pre>
     */
    private void handleNewOrderResponse(ServiceRef serviceRef, Object id, CommandStatus status) {
        CancelResponse response = new CancelResponse();
        // Releases the tracked token on every reply routed here, including non-finishing ones,
        // before parsing.
        mCmdTracker.release(m_nCmdToken);
        try {
            // Expects status.data to be a JSON string. A cast or parse failure falls to the catch
            // block, which reports an error to the callback.
            JSONObject jsonObj = new JSONObject((String) status.data);

            response.token = jsonObj.optString(PROP_TOKEN);
            // Missing keys read as 0 or the empty string, so an absent isPreOrder gives false and
            // an absent state is looked up as 0.
            response.isPreOrder = jsonObj.optInt(PROP_ISPREORDER) == 1 ? true : false;
            response.state = OrderState.fromValue(jsonObj.optInt(PROP_STATE));

            String error1 = jsonObj.optString(PROP_ERRORCODE);
            String error2 = jsonObj.optString(PROP_ERRORMSG);
            // An ErrorInfo is attached even on success, built from whatever error code and message
            // the reply holds.
            response.error = new ErrorInfo(error1, error2);

            this.mOrderNewResultMap.put(response.token, response);
            // status.isFinish is passed through so the listener can tell the last reply of the
            // command from earlier ones.
            this.mCallback.onResponse(response.token, status.isFinish, response);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "Exception in update()={}", ex);
            // Parse failures reach the listener as an error with an empty code and the exception
            // text.
            this.mCallback.onError(new ErrorInfo("", String.valueOf(ex)));
        }
    }


    /**
     * <pre>{@code
     * 處理改單回應的內容
     * }</pre>
     */
    private void handleModifyOrderResponse(ServiceRef serviceRef, Object id, CommandStatus status) {

        // Mirrors handleNewOrderResponse field for field, but stores the result in the modify
        // result map.
        ModifyResponse response = new ModifyResponse();
        mCmdTracker.release(m_nCmdToken);

        try {
            JSONObject jsonObj = new JSONObject((String) status.data);

            response.token = jsonObj.optString(PROP_TOKEN);
            response.isPreOrder = jsonObj.optInt(PROP_ISPREORDER) == 1 ? true : false;
            response.state = OrderState.fromValue(jsonObj.optInt(PROP_STATE));

            String error1 = jsonObj.optString(PROP_ERRORCODE);
            String error2 = jsonObj.optString(PROP_ERRORMSG);
            response.error = new ErrorInfo(error1, error2);

            this.m_OrderModeResultMap.put(response.token, response);
            this.mCallback.onResponse(response.token, status.isFinish, response);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("TAG", "Exception in update()={}", ex);
            this.mCallback.onError(new ErrorInfo("", String.valueOf(ex)));
        }
    }

    /**
     * A non-zero status is reported before any routing and returns early; an order error also
     * releases the token and clears the mode flags.
     */
    @Override
    public void onData(ServiceRef serviceRef, Object id, CommandStatus status) {
        // The base class sees every status first, including errors and order replies.
        super.onData(serviceRef, id, status);

        if (status.statusCode != 0) {
            // error
            boolean isQuery = status.param != null && status.param.cmd != null && onUriEvent(status.param.cmd);
            boolean isOrder = !isQuery && (mbIsHandleOrderNew || mbIsHandleOrderMod);
            if (isOrder && mCallback != null) {
                mCallback.onError(new ErrorInfo(status.errCode, status.errMessage));
            } else {
                notifyError(new ErrorInfo(status.errCode, status.errMessage));
            }
            if (isOrder) {
                mCmdTracker.release(m_nCmdToken);
                mbIsHandleOrderNew = false;
                mbIsHandleOrderMod = false;
            }
            return;
        }

        if (status.param != null && status.param.cmd != null && onUriEvent(status.param.cmd)) {

            if (mDetailsQueryResult != null) {
                mDetailsQueryResult = null;
            }
            // A fresh details result is created for each query reply, so the previous one is
            // dropped.
            mDetailsQueryResult = BillingConfigManager.getInstance().getBillingHelper().createSpotAgent(mTradeSchema, mModelName);
            // With no data the result counts as parsed, and an unparsed details object is passed
            // to onResult4.
            boolean result = true;
            if (status.data != null) {
                result = mDetailsQueryResult.parseData((String) status.data);
            }

            // Without a registered details callback the result is only kept in
            // mDetailsQueryResult.
            if (mDetailsQueryCallback != null) {
                if (result) {
                    mDetailsQueryCallback.onResult4(serviceRef, mDetailsQueryResult);
                } else {
                    mDetailsQueryCallback.onError(serviceRef, mDetailsQueryResult.getParseFailReason());
                }
            }
            // Query replies return before the flag reset below, so a pending order stays pending.
            return;
        } else if (true == this.mbIsHandleOrderNew) {  // 現貨新委託
            this.handleNewOrderResponse(serviceRef, id, status);

        } else if (true == this.mbIsHandleOrderMod) {  // 現貨改單
            this.handleModifyOrderResponse(serviceRef, id, status);
        }

        // Cleared once the finishing reply is routed, so partial replies reach the same handler.
        if (status.isFinish) {
            mbIsHandleOrderNew = false;
            mbIsHandleOrderMod = false;
        }

    }

    /**
     * True for the three detail query commands; cmd must be non-null, which both callers check
     * first.
     */
    private boolean onUriEvent(String cmd) {
        return cmd.equals("detail") ||
                cmd.equals("profit") ||
                cmd.equals("costDetail");
    }

    /**
     * Builds a sort request for the given mid from the current query params' sort param, the model
     * name and the shared schema helper.
     */
    @Override
    public ModelRequest getAccount(int mid) {
        return BillingRequestFactory.createSortRequestAlt(mid, mQueryParam.getSortParam(), mModelName, clearSvcRef());
    }
}
