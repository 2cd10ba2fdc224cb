/*
 * Turns a row of the current billing view into a new or modify order, has it signed with the
 * account's certificate, and then submits it through the view's spot order agent. placeOrder and
 * modifyOrder pick a builder by the view ID in mModelConfig. They then either sign at once or show
 * a missing-certificate dialog, and both routes report back through an ICertFlowCallback. Only an
 * automation notify with NOERROR and a CertSignature payload moves on to sendNewOrderCert or
 * sendModOrderCert. Those fetch an order cookie from CertCenter's operation callback and, once it
 * completes, pass the order and signature to the SpotOrderAgent, whose replies reach the shared
 * mOrderResultListener.
 */
package com.garnebex.djmodebilling2.controller;

import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderAgent;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.holding.request.RequestFactory;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djmodebilling2.entry.SpotEntryAgentHolder;

import java.util.HashMap;

/**
 * Adds the order-sending flow on top of BillingOrderHandler, whose fields (mModelConfig,
 * mCurrentAccount, mBillingDataProvider, mOrderResultListener) and helpers carry all shared state.
 */
public class BillingOrderController extends BillingOrderHandler {
    public BillingOrderController(QueryConfig modelConfig) {
        super(modelConfig);
    }

    /**
     * The return value only says whether signing was started; the order outcome arrives later
     * through mOrderResultListener. For example, view "BILLING_2053" with a CA-equipped account
     * and an available cert calls signOrder and returns true before any reply.
     */
    @Override
    public boolean placeOrder(int iRow, HashMap<String, String> args) {
        NewOrder orderNew = null;

        // A view ID outside these five cases leaves orderNew null, and sendNewOrderCert later
        // drops a null order and returns false, so nothing is sent.
        switch (mModelConfig.mViewID) {
            case "BILLING_1005":
                orderNew = buildBankAmountOrder(iRow, args);
                break;
            case "BILLING_2052":
                orderNew = buildTradeOrder(iRow, args);
                break;
            case "BILLING_2053":
                orderNew = buildBankOrder(iRow, args);
                break;
            case "BILLING_3052":
                orderNew = buildBankNoOrder(iRow, args);
                break;
            case "BILLING_3053":
                orderNew = buildInstantBankOrder(iRow, args);
                break;
        }


        // For an account without a CA, no signing or sending happens, and the call reports
        // failure.
        if(!mCurrentAccount.hasCA()){
            new CertSignature();
            return false;
        }

        // The anonymous callback can only capture effectively final locals, hence this copy of
        // orderNew.
        final NewOrder finalOrderNew = orderNew;
        ICertFlowCallback flowCallback = new ICertFlowCallback() {
            @Override
            public void onAutomationCertFlowNotify(ICertOperationResult resultCA) {
                // Error, cancel and plain notify events are ignored, so a failed or cancelled
                // signing ends silently with no listener call.
                if (resultCA != null)
                    if ((resultCA.resultCode() == ICertOperationResult.CertResultCode.NOERROR)) {
                        if (resultCA.resultData() instanceof CertSignature) {
                            CertSignature finalCa = (CertSignature) resultCA.resultData();
                            sendNewOrderCert(finalCa, finalOrderNew);
                        }
                    }
            }

            @Override
            public void onCertFlowError(CertFlowContext certFlowCtx, ICertOperationResult resultCA) {

            }

            @Override
            public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext certFlowCtx) {

            }

            @Override
            public void onCertFlowCancel() {

            }
        };

        // Both branches share flowCallback, so signing directly and signing after the missing-cert
        // dialog end in the same send step.
        if (isCertAvailable(mCurrentAccount))
            signOrder(mCurrentAccount, finalOrderNew, flowCallback);
        else
            showCertMissingDialog(FullScreenHelper.getActivity(), mCurrentAccount, flowCallback);

        return true;
    }


    /**
     * Only view "BILLING_1005" builds a modify (cancel) order. Any other view leaves orderMod
     * null, so sendModOrderCert sends nothing. This method returns false on every path, including
     * after signing has been started.
     */
    @Override
    public boolean modifyOrder(int iRow, HashMap<String, String> args) {
        ModifyOrder orderMod = null;

        switch (mModelConfig.mViewID) {
            case "BILLING_1005":
                orderMod = buildCancelOrder(iRow, args);
                break;
        }

        if(!mCurrentAccount.hasCA()){
            new CertSignature();
            return false;
        }

        // Captured for the same reason as finalOrderNew in placeOrder.
        final ModifyOrder finalOrderMod = orderMod;
        ICertFlowCallback flowCallback = new ICertFlowCallback() {
            @Override
            public void onAutomationCertFlowNotify(ICertOperationResult resultCA) {
                if (resultCA != null)
                    if ((resultCA.resultCode() == ICertOperationResult.CertResultCode.NOERROR)) {
                        if (resultCA.resultData() instanceof CertSignature) {
                            CertSignature finalCa = (CertSignature) resultCA.resultData();
                            sendModOrderCert(finalCa, finalOrderMod);
                        }
                    }
            }

            @Override
            public void onCertFlowError(CertFlowContext certFlowCtx, ICertOperationResult resultCA) {

            }

            @Override
            public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext certFlowCtx) {
            }

            @Override
            public void onCertFlowCancel() {

            }

        };

        if (isCertAvailable(mCurrentAccount))
            signOrder(mCurrentAccount, finalOrderMod, flowCallback);
        else
            showCertMissingDialog(FullScreenHelper.getActivity(), mCurrentAccount, flowCallback);

        return false;
    }

    /**
     * Returns true once the cookie request has been issued, and false when the signature, the
     * order or CertCenter's operation callback is null. The actual placement happens later, inside
     * onComplete.
     */
    public boolean sendNewOrderCert(final CertSignature finalCa, final NewOrder finalOrderNew) {
        if (finalCa != null && finalOrderNew != null) {

            // If no operation callback is registered with CertCenter, nothing is sent and the
            // method falls through to return false.
            ICertOperationCallback certOperationCallback = CertCenter.getInstance().getOperationCallback();
            if (certOperationCallback != null) {
                certOperationCallback.getOrderNewCookie(
                        mCurrentAccount,
                        finalOrderNew,
                        finalCa,
                        null,
                        new ICertOperationResultCallback() {
                            @Override
                            public void onComplete(final TradeAccount accountData, ICertOperationResult operationResult) {

                                // The certificate is checked again on the account handed back with
                                // the cookie, because it may have changed while the cookie was
                                // being fetched.
                                if(operationResult == null || !isCertAvailable(accountData))
                                    return;

                                // The placement agent is looked up for mCurrentAccount, not for
                                // the accountData given to onComplete.
                                RequestFactory requestAgent = getOrderPlacementAgent(mCurrentAccount);

                                if (requestAgent != null) {
                                    // The entry agent for this view ID is cast to SpotEntryAgent;
                                    // a view whose entry agent is of another type would fail here
                                    // with a ClassCastException inside the callback.
                                    SpotOrderAgent spotOrderAgent =
                                            ((SpotEntryAgentHolder.SpotEntryAgent) mBillingDataProvider.getEntryAgent(mModelConfig.mViewID)).
                                                    getSpotEntry();
                                    if(spotOrderAgent != null)
                                        spotOrderAgent.placeNewOrder(requestAgent, finalOrderNew, finalCa, new RequestListener() {
                                            @Override
                                            public void onResponse(String dataset, boolean iResult, OrderResponse orderResp) {
                                                // Only a successful response is forwarded, and
                                                // clearOrderResultListener follows it. A response
                                                // with iResult false gets no listener call here.
                                                if (iResult == true) {
                                                    if (mOrderResultListener != null)
                                                        mOrderResultListener.onOrderResult(dataset, iResult, orderResp);
                                                    clearOrderResultListener();
                                                }
                                            }

                                            @Override
                                            public void onStatusChanged(CancelStatus iStatus) {
                                                // A status change goes to onOrderError and leaves
                                                // the listener in place, so later responses can
                                                // still reach it.
                                                if (mOrderResultListener != null)
                                                    mOrderResultListener.onOrderError(iStatus);

                                            }

                                            @Override
                                            public void onError(NamedItem errorItem) {
                                                if (mOrderResultListener != null) {
                                                    // Passes the error's code and name to
                                                    // onOrderCompleted; the listener is not cleared here
                                                    // either.
                                                    mOrderResultListener.onOrderCompleted(
                                                            errorItem.getCode(),
                                                            errorItem.getName());
                                                }
                                            }
                                        });
                                }
                            }
                        });
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors sendNewOrderCert for a ModifyOrder: it fetches the cookie with getOrderModCookie and
     * sends through SpotOrderAgent.modifyOrder. It returns true only when the cookie request was
     * issued.
     */
    public boolean sendModOrderCert(final CertSignature finalCa, final ModifyOrder finalOrderMod) {
        if (finalCa != null && finalOrderMod != null) {

            ICertOperationCallback certOperationCallback = CertCenter.getInstance().getOperationCallback();
            if (certOperationCallback != null) {
                certOperationCallback.getOrderModCookie(
                        mCurrentAccount,
                        finalOrderMod,
                        finalCa,
                        null,
                        new ICertOperationResultCallback() {
                            @Override
                            public void onComplete(final TradeAccount accountData, ICertOperationResult operationResult) {

                                // As in the new-order path, the certificate is rechecked on the
                                // account returned with the cookie before anything is sent.
                                if(operationResult == null || !isCertAvailable(accountData))
                                    return;

                                RequestFactory requestAgent = getOrderPlacementAgent(mCurrentAccount);
                                if (requestAgent != null) {
                                    SpotOrderAgent spotOrderAgent =
                                            ((SpotEntryAgentHolder.SpotEntryAgent) mBillingDataProvider.getEntryAgent(mModelConfig.mViewID)).
                                                    getSpotEntry();
                                    if(spotOrderAgent != null)
                                        spotOrderAgent.modifyOrder(requestAgent, finalOrderMod, finalCa, new RequestListener() {
                                            @Override
                                            public void onResponse(String dataset, boolean iResult, OrderResponse orderResp) {
                                                // Success is forwarded and followed by
                                                // clearOrderResultListener; a failed response is
                                                // dropped, and status changes and errors go to the
                                                // listener without clearing it.
                                                if (iResult == true) {
                                                    if (mOrderResultListener != null)
                                                        mOrderResultListener.onOrderResult(dataset, iResult, orderResp);
                                                    clearOrderResultListener();
                                                }
                                            }

                                            @Override
                                            public void onStatusChanged(CancelStatus iStatus) {
                                                if (mOrderResultListener != null)
                                                    mOrderResultListener.onOrderError(iStatus);
                                            }

                                            @Override
                                            public void onError(NamedItem errorItem) {
                                                if (mOrderResultListener != null)
                                                    mOrderResultListener.onOrderCompleted(
                                                            errorItem.getCode(),
                                                            errorItem.getName());
                                            }
                                        });
                                }
                            }
                        });
                return true;
            }
        }
    return false;
    }
}
