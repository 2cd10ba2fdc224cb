/*
 * Backs an order-query list screen for one trade account and also sends order changes from that
 * screen. startQuery asks the trade service's order-query factory for a PlainView entry, choosing
 * detail rows in flash-place mode. updateRange and refreshActiveRange pull pages into that entry.
 * Each finished page is turned into a run of row indexes for mQuoteServiceListener. The
 * modification paths sign requests through CertCenter, set a cookie, submit through the placement
 * service and keep the handle in mPlacementRequest. A pending change-price order is resubmitted
 * from a later page update once its order row shows up, unless the timeout task clears it first.
 */
package com.garnebex.djmodeordermatch.orderquery.detail;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.view.View;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderBatch;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderRequest;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.dataagent.order.OrderPlacementAgent;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.holding.list.core.DataSource;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainPageRequest;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoretrade.plain.query.PlainViewFactory;
import com.garnebex.djcoretrade.holding.request.ActiveCheck;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.schema.SortOptions.SortItem;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.ModeRange;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;
import com.garnebex.djmodeordermatch.AppResources;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderQueryView extends QuoteBasePresenter implements ResponseCallback {
    private static final Logger logger = LoggerFactory.getLogger(com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView.class);
    private static final int CHANGE_PRICE_TIMEOUT = 30000;

    protected EntryAgent mTradeEntryAgent;
    protected PlainView<PlainQueryParam> mTradeDataEntry;
    protected PlainQueryParam mQueryParam;
    /**
     * Passed unchanged to setItem on every refresh; it stays -1 until setInitCount is called.
     */
    private int mInitCount = -1;
    protected OrderQueryServiceListener mTradeOrderQueryServiceListener;

    // 快速改價流程
    protected Handler mHandler;
    /**
     * A pending change-price order lives in mChangePriceTask. The timeout runnable clears it, and
     * a successful resubmission in onComplete2 removes the runnable from mHandler; both paths null
     * all three fields.
     */
    protected ChangePriceTimeoutTask mChangePriceTimeOutRunnable;
    protected ChangePriceTask mChangePriceTask;

    /**
     * Handle of the last placement, modification or batch submission; clearPlacementRequest drops
     * it.
     */
    private ActiveCheck mPlacementRequest; // 下單流程
    /**
     * Read only by startQuery, so a change takes effect at the next query.
     */
    private boolean mIsFlashPlaceMode;

    public void setTradeQueryController(EntryAgent value) {
        this.mTradeEntryAgent = value;
    }

    public void setTradeAccount3(TradeAccount tradeAccount) {
        this.mTradeAccount = tradeAccount;
    }

    public TradeAccount getTradeAccount() {
        return mTradeAccount;
    }

    public void setQueryParam(PlainQueryParam queryOption) {
        mQueryParam = queryOption;
    }

    public void setTradeOrderQueryServiceListener(OrderQueryServiceListener tradeOrderQueryServiceListener) {
        mTradeOrderQueryServiceListener = tradeOrderQueryServiceListener;
    }

    public PlainView<PlainQueryParam> getTradeDataEntry() {
        return mTradeDataEntry;
    }

    public void setInitCount(int count) {
        this.mInitCount = count;
    }

    public void setFlashPlaceMode(boolean value) {
        mIsFlashPlaceMode = value;
    }

    @Override
    public DataSource getQueryParam() {
        return mTradeDataEntry;
    }

    @Override
    public void onResume() {

    }

    /**
     * Returns true only when a new entry was created and handed to the agent. The agent must be an
     * OrderQueryAgent or the cast below throws.
     */
    protected boolean startQuery() {
        if (mTradeEntryAgent == null || mTradeAccount == null || mTSSvc == null) {
            return false;
        }

        PlainViewFactory viewFactory = (PlainViewFactory)mTSSvc.getService(SubSvcType.OrderQuery);
        if (viewFactory == null) {
            logger.error("ITSOrderQuerySvc is null");
            return false;
        }

        // The previous entry gets onStart and is then dropped before the login check, so a
        // logged-out account ends with no entry at all.
        if (mTradeDataEntry != null) {
            mTradeDataEntry.onStart();
            mTradeDataEntry = null;
        }

        if (mTradeAccount == null || mTradeAccount.getLoginState() != LoginState.LOGINED) {
            return false;
        }

        // Flash-place mode asks for detail rows; the normal list asks for plain rows. Both are
        // keyed by the account key and report back to this object.
        if (mIsFlashPlaceMode) {
            mTradeDataEntry = viewFactory.queryPlainDetails(mTradeAccount.getAccKey(), this);
        } else {
            mTradeDataEntry = viewFactory.queryPlains(mTradeAccount.getAccKey(), this);
        }

        ((OrderQueryAgent)mTradeEntryAgent).setTradeDataEntry(mTradeDataEntry);

        return true;
    }

    @Override
    public void onSymbolChanged(String symbol) {
        if (mTradeAccount == null) {
            return;
        }
        if (mTradeAccount.getLoginState() != LoginState.LOGINED) {
            if (mTradeDataEntry != null) {
                mTradeDataEntry.onStart();
                mTradeDataEntry = null;
            }
            return;
        }
        if (mTradeAccount != null) {
            connectTradeService(mTradeAccount.getTSID());
        }
        startQuery();
    }

    @Override
    public void refreshActiveRange() {
        if (mTradeDataEntry != null) {
            mTradeDataEntry.setItem(mQueryParam, mInitCount);
        }
    }

    @Override
    public void onPause() {
        // The entry reference is dropped only when an agent is set; without one, pausing leaves it
        // in place.
        if (mTradeEntryAgent != null) {
            mTradeEntryAgent.onPause();
            mTradeDataEntry = null;
        }
    }

    @Override
    public void onRefresh() {
        // Restores the sort saved by the last successful "sort" command before reloading, so a
        // refresh keeps the user's ordering; mQueryParam must already be set.
        mQueryParam.mSortParam = mLastSortParam;
        refreshActiveRange();
    }

    @Override
    public void setActive(boolean active) {
        if (mTradeDataEntry != null) {
            if (active) {
                // Activation reloads the agent and, when the inherited mNeedReRefAction flag is
                // set, forces a full refresh. Deactivation releases the agent. Nothing happens
                // before an entry exists.
                mTradeEntryAgent.reload();
                if (mNeedReRefAction) {
                    mQueryParam.mRefresh = true;
                    refreshActiveRange();
                }
            } else {
                mTradeEntryAgent.release();
            }
        }
    }

    @Override
    public void updateRange(ModeRange activeRange, ModeRange cacheRange) {
        if (mTradeDataEntry != null && activeRange != null) {
            // The entry is asked for the rows from activeRange start to end; cacheRange is not
            // used here.
            mTradeDataEntry.loadPage(mQueryParam, new Pair<>(activeRange.getStart(), activeRange.getEnd()));
        }
    }

    @Override
    public void onRowUpdate(int position, ModeRange activeRange, ModeRange cacheRange, SortItem type) {

    }

    @Override
    public void clearState() {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isTradable() {
        return false;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isRowSelected(int pos) {
        return true;
    }

    @Override
    public void onSuccess(Object source, Object responseObj, CommandStatus status) {
        // The sort is recorded for every response. Only a "sort" command also saves a new
        // SortOption built from the current sort param, which onRefresh later restores.
        recordSortParam(status, mQueryParam.mSortParam);

        if (status.param.cmd.equals("sort")) {
            mLastSortParam = new SortOption(mQueryParam.mSortParam);
        }

        mQuoteServiceListener.onSymbolDataUpdate(responseObj, status);
    }

    // onDataUpdate
    @Override
    public void onComplete2(Object source, Object responseObj) {
        // The response must be a PlainPageRequest. Its end index is inclusive: start 10 and end 14
        // give len 5 and pageData {10, 11, 12, 13, 14}, which is passed with the version-changed
        // flag.
        PlainPageRequest pageRequestData = (PlainPageRequest) responseObj;

        logger.info("onDataUpdate startIndex = {}, endIndex = {}", pageRequestData.mStartIndex, pageRequestData.mEndIndex);
        int len = pageRequestData.mEndIndex - pageRequestData.mStartIndex + 1;
        int[] pageData = new int[len];
        int test = pageRequestData.mStartIndex;
        for (int i = 0; i < len; i ++) {
            pageData[i] = test++;
        }

        mQuoteServiceListener.onFieldsUpdatedFlagged(0, pageData, pageRequestData.mVersionChanged);

        if (mTradeQueryController != null) {
            mTradeQueryController.updateQueryDateTime();
            mTradeQueryController.onQueryReset();
        }

        // try to change price here
        if (mChangePriceTask != null
                && mChangePriceTask.getChangePriceRid() != -1) {
            if (mChangePriceTask.tryPlaceChangePrice()) {
                mChangePriceTask = null;

                // Once the order has gone out, the pending timeout is cancelled so it cannot later
                // reset a finished task or report a timeout.
                if (mHandler != null && mChangePriceTimeOutRunnable != null) {
                    mHandler.removeCallbacks(mChangePriceTimeOutRunnable);
                    mHandler = null;
                    mChangePriceTimeOutRunnable = null;
                }
            }
        }
    }

    @Override
    public void onError(Object context, NamedItem status) {
        if (mQuoteServiceListener != null) {
            mQuoteServiceListener.onSymbolData(context, status);
        }
    }

    /**
     * A null account pauses the agent and forgets the account. A logged-out account drops the
     * entry but keeps the previous account object. A different AID discards the old entry before
     * the new account is stored.
     */
    public void updateTradeAccount(TradeAccount account) {
        TradeAccount oldAccount = mTradeAccount;

        if (account == null) {
            if (mTradeEntryAgent != null) {
                mTradeEntryAgent.onPause();
                mTradeDataEntry = null;
            }
            mTradeAccount = null;
            return;
        }
        if (account.getLoginState() != LoginState.LOGINED) {
            if (mTradeDataEntry != null) {
                mTradeDataEntry.onStart();
                mTradeDataEntry = null;
            }
            return;
        }
        if (oldAccount != null
                && !oldAccount.getAID().equals(account.getAID())) {
            if (mTradeDataEntry != null) {
                mTradeDataEntry.onStart();
                mTradeDataEntry = null;
            }
        }
        mTradeAccount = account;
        connectTradeService(mTradeAccount.getTSID());
        // The range is refreshed only when startQuery actually built a new entry.
        boolean ret = startQuery();
        if (ret) {
            refreshActiveRange();
        }
    }

    public interface OrderQueryServiceListener {
        void onChangePriceTimeout();
    }


    /**
     * Always returns false. An account without a CA uses an empty CertSignature. A signing
     * failure, or the apply-dialog branch, leaves ca null, and placeOrderMod then submits nothing.
     */
    public boolean signOrderMod(OrderEntry order, ModifyOrder orderMod, RequestListener callback,
                                ICertFlowCallback caFlowCallback) {

        if (mTradeAccount == null) {
            return false;
        }

        CertSignature ca = null;
        if (!mTradeAccount.hasCA()) {
            ca = new CertSignature();

        } else if (isCertRequired(mTradeAccount)) {
            ca = signOrderData(mTradeAccount, orderMod, caFlowCallback);
        } else {
            showCertApplyDialog(FullScreenHelper.getActivity(), mTradeAccount, caFlowCallback);
        }

        placeOrderMod(orderMod, ca, false, callback);

        return false;
    }

    /**
     * Without a CA on the account, the modification goes out at once under an empty signature;
     * otherwise this runs the signing or apply-dialog step, and the send follows the signature in
     * the flow callback. Always returns false.
     */
    public boolean signOrderModAsync(OrderEntry order, ModifyOrder orderMod, RequestListener callback,
                                     ICertFlowCallback caFlowCallback) {
        if (mTradeAccount == null) {
            return false;
        }

        if (!mTradeAccount.hasCA()) {
            placeOrderMod(orderMod, new CertSignature(), false, callback);
        } else if (isCertRequired(mTradeAccount)) {
            signOrderData(mTradeAccount, orderMod, caFlowCallback);
        } else {
            showCertApplyDialog(FullScreenHelper.getActivity(), mTradeAccount, caFlowCallback);
        }

        return false;
    }

    /**
     * Nothing is submitted when ca is null. The cookie is set only when CertCenter has an
     * operation callback registered; otherwise the modification goes out with its existing cookie.
     */
    public void placeOrderMod(ModifyOrder orderMod, CertSignature ca, boolean isTw, RequestListener callback) {
        connectTradeService(mTradeAccount.getTSID());
        OrderPlacementAgent placementAgent = (OrderPlacementAgent)mTSSvc.getService(SubSvcType.OrderPlacement);
        if (ca != null) {
            ICertOperationCallback certCallback = CertCenter.getInstance().getOperationCallback();
            if (certCallback != null) {
                String orderModCookie = certCallback.getOrderModCookie(mTradeAccount, orderMod, ca, null);
                orderMod.cookie = orderModCookie;
            }
            mPlacementRequest = placementAgent.submitModOrder(orderMod, ca, callback);
        }
    }

    /**
     * The send happens inside the cookie callback and only on NOERROR. Without an operation
     * callback, or on any error result, nothing is submitted and the caller is not told.
     */
    public void placeOrderModAsync(final ModifyOrder orderMod, final CertSignature ca, boolean isTw, final RequestListener callback) {
        connectTradeService(mTradeAccount.getTSID());
        if (ca != null) {
            ICertOperationCallback certCallback = CertCenter.getInstance().getOperationCallback();
            if (certCallback != null) {
                certCallback.getOrderModCookie(mTradeAccount, orderMod, ca, null,
                        new ICertOperationResultCallback() {
                            @Override
                            public void onComplete(TradeAccount tradeAcc, ICertOperationResult result) {
                                if (result != null && result.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                                    orderMod.cookie = (String) result.resultData();

                                    OrderPlacementAgent placementAgent = (OrderPlacementAgent)mTSSvc.getService(SubSvcType.OrderPlacement);
                                    mPlacementRequest = placementAgent.submitModOrder(orderMod, ca, callback);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The first order alone is signed, and that one signature is shared by the whole batch. Unlike
     * signOrderData, only NOERROR is accepted here, so a will-expire result sends nothing. Returns
     * true only when the batch was submitted.
     */
    public boolean placeOrders(ArrayList<ModifyOrder> orders, RequestListener callback, ICertFlowCallback flowCallback) {
        if (mTradeAccount == null || orders == null
                || orders.size() == 0) {
            return false;
        }

        CertSignature ca = null;
        if (!mTradeAccount.hasCA()) {
            ca = new CertSignature();
        } else {
            ICertOperationResult result = CertCenter.getInstance().signData(mTradeAccount, orders.get(0), flowCallback, CASignType.UNDEFINED);
            if (result.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                ca = (CertSignature)result.resultData();
            }
        }

        connectTradeService(mTradeAccount.getTSID());

        OrderPlacementAgent placementAgent = (OrderPlacementAgent)mTSSvc.getService(SubSvcType.OrderPlacement);
        if (ca != null) {
            // 設定 cookie
            ICertOperationCallback certCallback = CertCenter.getInstance().getOperationCallback();
            if (certCallback != null) {
                for (int i = 0; i < orders.size(); i++) {
                    ModifyOrder orderMod = orders.get(i);
                    String cookie = certCallback.getOrderModCookie(mTradeAccount, orderMod, ca, null);
                    orderMod.cookie = cookie;
                }
            }

            // All orders go out as a single OrderBatch carrying the shared signature.
            ArrayList<OrderBatch<ModifyOrder>> listOfOrders = new ArrayList<>();
            OrderBatch<ModifyOrder> group = new OrderBatch<>();
            group.orders = orders;
            group.ca = ca;
            listOfOrders.add(group);
            mPlacementRequest = placementAgent.batchModOrder(listOfOrders, callback);
            return true;
        }
        return false;
    }

    public void clearPlacementRequest() {
        mPlacementRequest = null;
    }

    /**
     * Holds a new order waiting to be placed once the order with mCurrentChangePriceRid appears as
     * a non-detail row in the list.
     */
    class ChangePriceTask {
        protected int mCurrentChangePriceRid;
        protected NewOrder mOrderNew;
        protected CertSignature mCA;
        protected RequestListener mOrderPlacementCallback;

        public int getChangePriceRid() {
            return mCurrentChangePriceRid;
        }

        public void resetChangePrice() {
            mCurrentChangePriceRid = -1;
            mOrderNew = null;
            mCA = null;
            mOrderPlacementCallback = null;
        }

        /**
         * Scans every row of the current entry. The first non-detail row whose order rid matches
         * gets the new order's quantity set to that order's qtyMax, then the new order is
         * submitted and the task's state is cleared. Returning false tells onComplete2 to keep
         * waiting.
         */
        public boolean tryPlaceChangePrice() {
            // 先檢查是否已經有肥訂單的資料，如果有，重新下單
            // 否則就等下一次onDataUpdate
            if (mTradeDataEntry == null) {
                return false;
            }
            for (int i = 0; i < mTradeDataEntry.getCount(); i++) {
                PlainOptions v = (PlainOptions) mTradeDataEntry.getItemAt(i);
                OrderEntry o = v.getOrder();
                if (o != null && o.rid == mCurrentChangePriceRid && !v.isDetail()) {
                    mCurrentChangePriceRid = -1;
                    OrderPlacementAgent placementAgent = (OrderPlacementAgent)mTSSvc.getService(SubSvcType.OrderPlacement);
                    mOrderNew.qty = o.qtyMax;
                    mPlacementRequest = placementAgent.createRequest(mOrderNew, mCA, mOrderPlacementCallback);
                    mOrderNew = null;
                    mCA = null;
                    mOrderPlacementCallback = null;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Clears the pending change-price state and nulls mHandler, so a later page update neither
     * places the order nor tries to cancel this runnable. The listener is then notified, if one is
     * set.
     */
    class ChangePriceTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (mChangePriceTask != null) {
                mChangePriceTask.resetChangePrice();
                mChangePriceTask = null;
            }
            mHandler = null;
            mChangePriceTimeOutRunnable = null;

            if (mTradeOrderQueryServiceListener != null) {
                mTradeOrderQueryServiceListener.onChangePriceTimeout();
            }
        }
    }

    @Override
    public BillingQueryAgent createBillingApi() {
        return null;
    }

    /**
     * Always true in this class, so signOrderMod and signOrderModAsync reach the apply-dialog
     * branch only when a subclass overrides this method.
     */
    public boolean isCertRequired(TradeAccount tradeAccount) {
        return true;
    }

    /**
     * Besides NOERROR, an ERR_CAWILLEXPIRED result is also treated as usable, and its result data
     * is returned as the signature; every other code yields null.
     */
    public CertSignature signOrderData(TradeAccount account, OrderRequest order, ICertFlowCallback caFlowCallback) {
        boolean executeNextFlow = true;
        ICertOperationResult result = CertCenter.getInstance().signData(account, order, caFlowCallback, CASignType.UNDEFINED);
        if (result.resultCode() != ICertOperationResult.CertResultCode.NOERROR &&
                result.resultCode() != ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED) {
            executeNextFlow = false;
        }
        if (executeNextFlow == false) {
            return null;
        } else {
            CertSignature ca = (CertSignature) result.resultData();
            return ca;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an action. The secondary action shows
     * the notice, and the main action starts the APPLY certificate flow with the caller's
     * callback.
     */
    public void showCertApplyDialog(final Context context, final TradeAccount account, final ICertFlowCallback caAccessor) {
        TitleMessageDialog2 certChallengeDialog = new TitleMessageDialog2(context);
        certChallengeDialog.getDialog().setCancelable(false);

        certChallengeDialog.setSubAction(AppResources.StringRes.string_msg_ca_apply_hint_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCaNotice(context);
            }
        });

        certChallengeDialog.setMainAction(AppResources.StringRes.string_msg_ca_apply_hint_yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CertCenter.getInstance().performCertFlow(CertFlowContext.FlowCode.APPLY, account, caAccessor);
            }
        });

        certChallengeDialog.show();
    }

    private void showCaNotice(Context context) {
        String m_title = context.getString(AppResources.StringRes.messageBoxTitle);
        String m_msg = context.getString(AppResources.StringRes.string_widget_ca_notice);

        TitleMessageDialog m_dialog = DialogFactory.getInstance().createTitleMessageDialog(context)
                .setTitle(m_title)
                .setMessage(m_msg);
        // The notice closes on back but not on a touch outside it.
        m_dialog.getDialog().setCancelable(true);
        m_dialog.getDialog().setCanceledOnTouchOutside(false);
        m_dialog.apply();
    }
}
