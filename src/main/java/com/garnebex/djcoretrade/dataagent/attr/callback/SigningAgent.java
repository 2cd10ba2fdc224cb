/*
 * Sends a signed contract request for an order and routes the server's replies, and also serves
 * the contract list query run by its base class. executeSigning records the caller's listener, the
 * message id and the sign id. It then calls sendSignRequest, which builds one order item, wraps it
 * in an order request that carries the account signature, puts that in a batch, encodes the batch
 * with MsgPackEncoder and sends it under a new sequence token. onData splits the replies three
 * ways. Detail results go to the details callback. The first order reply after executeSigning goes
 * to the signing result listener. Anything else goes to the query callback or the error path.
 */
package com.garnebex.djcoretrade.dataagent.attr.callback;

import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.dataagent.billing.BaseRowAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.BillingRequestFactory;
import com.garnebex.djcoretrade.dataagent.billing.BillingRow;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.DetailsResult;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.BatchOrderRequest;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.OrderItem;
import com.garnebex.djcoretrade.dataagent.order.OrderMessages.OrderRequest;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.spotlistener.SpotDataListener;
import com.garnebex.djcoretrade.spotref.ServiceRef;
import com.garnebex.djcoretrade.spotref.ServiceRef.CommandToken;
import com.garnebex.djcoretrade.request.SeqTracker;

import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.codec.MsgPackEncoder;
import pkt.java.CompressMode;

public class SigningAgent extends BillingQueryAgent<QueryAttributes, ContractInfo, SigningRequest> implements SpotDataListener
{
    private static final Logger logger = LoggerFactory.getLogger(SigningAgent.class);
    /**
     * Static, so each new agent's constructor and each setTradeSchema call replace the helper used
     * by all agents.
     */
    protected static TradeSchemaHelper mTradeSchema = null;
    /**
     * Hands out the command tokens and releases them when replies arrive, and onData uses that
     * release to end the querying state.
     */
    protected SeqTracker mCmdTracker = new SeqTracker();
    protected int mNewCmdToken;
    protected CommandToken mNewCmdPacketRequest;
    protected RequestListener mOrderCallback = null;
    protected boolean mHandleSigning = false;
    private int mMid = 0;
    /**
     * Set by executeSigning and cleared by the first order reply, which marks which reply belongs
     * to the signing listener.
     */
    private boolean mIsExecuteSigning = false;
    private String mCurrentSignID = "";
    private ResponseListener mSigningResultCallback = null;

    /**
     * Passes 92 and "0092" to the base class, and SigningManager matches incoming update keys
     * against the same 92.
     */
    public SigningAgent(AgentHost host, int accKey, ResponseCallback qry, TradeSchemaHelper tradeSchema)
    {
        super(host, accKey, qry, 92, "0092");
        mTradeSchema = tradeSchema;
    }

    /**
     * Hands the shared static schema helper to the base class.
     */
    @Override
    protected TradeSchemaHelper clearSvcRef()
    {
        return mTradeSchema;
    }

    public void setSigningResultCallback(ResponseListener cb)
    {
        mSigningResultCallback = cb;
    }

    /**
     * Sets every piece of state before sending, so a fast reply already sees the listener, message
     * id and sign id; the token is set to -1 until sendSignRequest assigns a real one.
     */
    public void executeSigning(NewOrder order, CertSignature oAccSignature, RequestListener orderCB, int mid, String signId)
    {
        mNewCmdToken = -1;
        mOrderCallback = orderCB;
        mMid = mid;
        mHandleSigning = true;
        mIsExecuteSigning = true;
        mCurrentSignID = signId;
        sendSignRequest(order, oAccSignature, signId);
    }

    private void sendSignRequest(NewOrder orderInfo, CertSignature oAccSignature, String xqId1)
    {
        //build signing request
        String acc = orderInfo.aid;
        // buildSignContract returns null when no account signature is given, and that null is then
        // put into the batch.
        OrderRequest trxReq = buildSignContract(new OrderItem[]{buildOrderItem(orderInfo, xqId1)}, 0, acc, oAccSignature);

        byte[] sendData = null;
        BatchOrderRequest oSign = buildSignPacket(new OrderRequest[]{trxReq});

        //encode packet
        try
        {
            sendData = MsgPackEncoder.encode(oSign, CompressMode.NoCompress);
        } catch (Exception e)
        {
            // If encoding throws, the exception is logged and sendData stays null, and the command
            // below is still sent.
            logger.error("{}", e);
        }

        //取得服務描述物件
        ServiceRef svc = mHost.getSvcRef();

        //生成Request Token
        mNewCmdToken = mCmdTracker.nextSeq();
        //建立下單  Request
        mNewCmdPacketRequest = svc.sendCommand(BillingRequestFactory.createOrderRequest(mMid, sendData), this, mNewCmdToken);
    }

    /**
     * Copies the required order fields directly and copies optional ones only when they are
     * non-null, so any unset field keeps OrderItem's default. Enum-like fields are sent as their
     * version codes. An exception is printed, and the item is packed anyway with whatever was set
     * before it.
     */
    private OrderItem buildOrderItem(NewOrder orderInfo, String xqId1)
    {
        OrderItem oItem = new OrderItem();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            oItem.token = orderInfo.token;
            oItem.aid = orderInfo.aid;
            oItem.xqId1 = xqId1;
            oItem.payCurrency = orderInfo.esCurrency;

            if(orderInfo.symbol2 != null){
                oItem.xqId2 = orderInfo.symbol2;
            }
            if(orderInfo.bs1 != null){
                oItem.bs1 = orderInfo.bs1.toString();
            }
            if(orderInfo.bs2 != null){
                oItem.bs2 = orderInfo.bs2.toString();
            }
            oItem.price = orderInfo.price;
            oItem.qty = orderInfo.qty;
            if(orderInfo.tt != null){
                oItem.tt = orderInfo.tt.getVersionCode();
            }
            if(orderInfo.pt != null){
                oItem.priceType = orderInfo.pt.getVersionCode();
            }
            if(orderInfo.cond != null){
                oItem.cond = orderInfo.cond.getVersionCode();
            }
            if(orderInfo.ot != null){
                oItem.ot = orderInfo.ot.getVersionCode();
            }
            if(orderInfo.gtcDate != null){
                oItem.gtcDate = orderInfo.gtcDate;
            }
            String tDate = "";
            oItem.tDate = tDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        oItem.pack();
        return oItem;
    }

    /**
     * sendSignRequest always passes type 0. The signature text and data are copied only when
     * present, and the request is packed before it is returned.
     */
    private OrderRequest buildSignContract(OrderItem[] arrItems, int oprType, String acc, CertSignature oAccSignature)
    {
        OrderRequest trxReq = new OrderRequest();
        trxReq.addOrders(arrItems);
        trxReq.type = oprType;
        trxReq.aid = acc;
        if (oAccSignature != null)
        {
            if (oAccSignature.signString != null)
            {
                trxReq.dataToSign = oAccSignature.signString;
            }
            if (oAccSignature.signData != null)
            {
                trxReq.dataSignature = oAccSignature.signData;
            }
            trxReq.pack();
            return trxReq;
        }
        return null;
    }

    /**
     * Packs the batch after adding the requests, so the requests must be complete at this point.
     */
    private BatchOrderRequest buildSignPacket(OrderRequest[] oOrderRequests)
    {
        BatchOrderRequest oSign = new BatchOrderRequest();
        oSign.addBatchOrders(oOrderRequests);
        oSign.pack();
        return oSign;
    }

    /**
     * Copies the request so that later changes by the caller do not alter the query in progress.
     */
    @Override
    protected SigningRequest buildQueryParam(SigningRequest param)
    {
        return copyRequest(param);
    }

    @Override
    public ContractInfo getRow(int index)
    {
        return toSpotRange(index);
    }

    /**
     * Makes a new AttributeParser on every call instead of reusing one.
     */
    @Override
    protected BaseRowAgent<QueryAttributes, ContractInfo, SigningRequest> getSvcRef()
    {
        return new AttributeParser();
    }

    /**
     * Counts the rows held by the base class's holder, which are the rows toSpotRange can return.
     */
    public int getItemCount()
    {
        return mHolder.getRowCount();
    }

    public ContractInfo toSpotRange(int index)
    {
        return mHolder.getRow(index);
    }

    /**
     * A disposed agent drops every reply, so no callback runs and the token is not released.
     */
    @Override
    public void onData(ServiceRef svc, Object token, CommandStatus status)
    {
        if (mDisposed)
        {
            return;
        }

        if (status.param != null && status.param.cmd != null && status.param.cmd.equals("detail"))
        {
            if (mDetailsQueryResult != null)
            {
                mDetailsQueryResult = null;
            }
            // Any earlier result is replaced, and the data must be a String for parseData.
            mDetailsQueryResult = new DetailsResult(mTradeSchema, mModelName);
            boolean bparse = mDetailsQueryResult.parseData((String) status.data);
            if (mDetailsQueryCallback != null)
            {
                if (bparse)
                {
                    mDetailsQueryCallback.onResult4(svc, mDetailsQueryResult);
                }
                else
                {
                    mDetailsQueryCallback.onError(svc, mDetailsQueryResult.getParseFailReason());
                }
            }
        }
        else
        {
            // processed stays false unless the signing listener takes the reply. The flag is
            // cleared before the switch, so only the first order reply after executeSigning can
            // reach the listener, whatever its status code.
            boolean processed = false;
            // As in the detail branch, cmd is checked for null before it is compared.
            if (status.param != null && status.param.cmd != null && status.param.cmd.equals("order") && mIsExecuteSigning)
            {
                //確認是否有結果資料回到StatusCallback

                mIsExecuteSigning = false;
                // For example, a reply with status 0 and a listener set calls onData with the
                // stored sign id; a reply with -1 sends errCode and errMessage to onError2. In
                // both cases the token is released further down.
                switch (status.statusCode)
                {
                    case 0: // Status OK
                    {
                        if (mSigningResultCallback != null)
                        {
                            processed = true;
                            mSigningResultCallback.onData(svc, mCurrentSignID);
                        }
                    }
                    break;
                    case -1: // ERROR
                    {
                        if (mSigningResultCallback != null)
                        {
                            processed = true;
                            mSigningResultCallback.onError2(svc, new ErrorInfo(status.errCode, status.errMessage));
                        }
                    }
                    break;
                    // Any other status code falls through to the generic handling below.
                    default:
                    {
                        processed = false;
                    }
                }
            }

            if (!processed)
            {
                if (status.statusCode == 0)
                {
                    mQueryEntryCB.onSuccess(svc, token, status);
                }
                else
                { // ERROR
                    // This return skips the token release, so mQuerying stays as it was after an
                    // error here.
                    notifyError(new ErrorInfo(status.errCode, status.errMessage));
                    return;
                }
            }

            // A token must be an Integer; mQuerying goes false only when release returns true.
            if (mCmdTracker.release((Integer) token))
            {
                mQuerying = false;
            }
        }
    }

    public boolean isDisposed()
    {
        return mDisposed;
    }

    /**
     * Also reloads the parser's field tables from the new helper, so schema changes reach newly
     * parsed rows.
     */
    public static void setTradeSchema(TradeSchemaHelper schemaHelper)
    {
        mTradeSchema = schemaHelper;
        AttributeParser.loadFields(mTradeSchema);
    }

    protected SigningRequest copyRequest(SigningRequest param)
    {
        return new SigningRequest(param);
    }
}
