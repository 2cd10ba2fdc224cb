/*
 * Connects an order-listing view to the flash-order screen and keeps a per-price summary of the
 * listed orders. The constructor prepares an unsorted, refreshing query parameter and a filter
 * map. setActiveTraceAccount binds that parameter, the query agent and the account to the view,
 * and queryOrders then narrows the filter and reloads. Each time the view reports rows,
 * onFieldsUpdated rebuilds mOrderDataMap into PriceLevel buckets. findOrderRows and the cancel and
 * reprice methods then read those buckets, turn the rows into ModifyOrder requests with
 * toOrderRequest, and submit them through the view. Responses and errors are forwarded to the
 * registered FlashPlaceOrderListener.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.FillStatus;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.ModifyOrder;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.request.RequestListener;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoreview.view.quote.QuoteListener;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryAgent;
import com.garnebex.djmodeordermatch.orderquery.detail.OrderQueryView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashPlaceOrderHelper implements ICertFlowCallback, RequestListener, QuoteListener {

    protected static final Logger logger = LoggerFactory.getLogger(FlashPlaceOrderHelper.class);

    /**
     * The same map object is handed to mOrderQueryParam through setFilterMap. "kind" is fixed at
     * construction, while "tt" and "xqId" are rewritten on every queryOrders call.
     */
    private HashMap<String, String> mOrderQueryFilter = new HashMap<>();
    private OrderQueryView mOrderQueryServiceAdapter;
    private EntryAgent mTradeEntryAgent;
    /**
     * Keyed by the parsed price, so lookups need exact double equality. "10.5" and "10.50" both
     * parse to 10.5 and hit the same bucket.
     */
    private HashMap<Double, PriceLevel> mOrderDataMap = new HashMap<>();
    private PlainQueryParam mOrderQueryParam;
    private FlashPlaceOrderListener mFlashPlaceOrderQueryListener;
    /**
     * Localized market-price text, used to recognise price cells that are not numbers.
     */
    private String mMarketPriceStr;

    /**
     * The query parameter is only attached to the view later, in setActiveTraceAccount.
     * Registering this object as the view's listener is what routes row updates into
     * onFieldsUpdated.
     */
    public FlashPlaceOrderHelper() {
        mMarketPriceStr = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_market_price);
        mOrderQueryServiceAdapter = new OrderQueryView();
        mOrderQueryServiceAdapter.setFlashPlaceMode(true);
        mTradeEntryAgent = new OrderQueryAgent();
        mOrderQueryParam = new PlainQueryParam();
        mOrderQueryParam.mSortParam.mFID = 0;
        mOrderQueryParam.mSortParam.mDirection = SortOption.SortDirection.None;
        mOrderQueryParam.mRefresh = true;
        mOrderQueryFilter.put("kind", "100");
        mOrderQueryServiceAdapter.setQuoteServiceListener(this);
    }

    public void setFlashPlaceOrderListener(FlashPlaceOrderListener flashPlaceOrderQueryListener) {
        mFlashPlaceOrderQueryListener = flashPlaceOrderQueryListener;
    }

    /**
     * 設定查詢委託單帳號
     */
    public void setActiveTraceAccount(TradeAccount account) {
        // A null account is accepted. It is only dereferenced for logging, and the value itself is
        // passed to the view unchanged.
        String accId = account != null ? account.getAccount() : null;
        logger.info("setActiveTraceAccount, init FlashPlaceOrderQueryHelper with account:" + accId);
        mOrderQueryServiceAdapter.setQueryParam(mOrderQueryParam);
        mOrderQueryServiceAdapter.setTradeQueryController(mTradeEntryAgent);
        mOrderQueryServiceAdapter.setTradeAccount3(account);
        mOrderQueryServiceAdapter.onSymbolChanged((String) null);
    }

    /**
     * 更新委託單帳號
     */
    public void setOrderAccount(TradeAccount account) {
        // Swaps the account on the existing view without binding the parameter and agent again.
        mOrderQueryServiceAdapter.updateTradeAccount(account);
    }

    /**
     * Does nothing for a null or empty code. The map is reused between calls, so "tt" is removed
     * when the product type is null or None; otherwise a previous query's product filter would
     * persist. The symbol always overwrites "xqId" before the view reloads its range.
     */
    public void queryOrders(String stockCode, ProductType productType) {
        if (mOrderQueryServiceAdapter != null && !DjHelper.isNullOrEmpty(stockCode)) {


            if (null != productType && productType != ProductType.None) {
                mOrderQueryFilter.put("tt", String.valueOf(productType.getVersionCode()));
            } else {

                mOrderQueryFilter.remove("tt");


            }
            mOrderQueryFilter.put("xqId", stockCode);

            mOrderQueryParam.setFilterMap(mOrderQueryFilter);

            mOrderQueryServiceAdapter.refreshActiveRange();
        }
    }

    /**
     * Collects every cancellable row (isDetail) on one side across all price buckets. Any side
     * other than B, including null, selects the ask lists. HashMap iteration makes the order of
     * the cancel requests unspecified. The listener is told only when placeOrders reports
     * submission.
     */
    public void cancelAllOrders(AccountType accountType, OrderSide buySell) {
        if (mOrderQueryServiceAdapter != null) {
            ArrayList<ModifyOrder> modifyOrderList = new ArrayList<>();
            PriceLevel orderRow;
            List<PlainOptions> orderRowList;
            for (double key : mOrderDataMap.keySet()) {
                orderRow = mOrderDataMap.get(key);
                if (orderRow == null) {
                    continue;
                }
                if (buySell == OrderSide.B) {
                    orderRowList = orderRow.mBidOrderRowList;
                } else {
                    orderRowList = orderRow.mAskOrderRowList;
                }
                if (orderRowList == null) {
                    return;
                }
                for (PlainOptions orderOptions : orderRowList) {
                    if (orderOptions == null || orderOptions.getOrder() == null) {
                        continue;
                    }
                    if (orderOptions.isDetail()) {
                        // toOrderRequest copies the order's fields, so only the action has to be
                        // set here.
                        ModifyOrder modifyOrder = toOrderRequest(orderOptions.getOrder(), accountType);
                        modifyOrder.action = OrderAction.Cancel;
                        modifyOrderList.add(modifyOrder);
                    }
                }
            }
            boolean isSubmited = mOrderQueryServiceAdapter.placeOrders(modifyOrderList,
                    this,
                    this);
            if (isSubmited && mFlashPlaceOrderQueryListener != null) {
                mFlashPlaceOrderQueryListener.onOrdersSubmitted();
            }
        }
    }

    /**
     * 委託單改價
     */
    public void changeOrderPrice(List<PlainOptions> orderRowList, AccountType accountType, double orderPrice) {
        // The list must not be null, since the for-each loop dereferences it. Only isSorted rows
        // are repriced, each to the same orderPrice. Unlike the cancel methods, this one does not
        // call onOrdersSubmitted.
        ArrayList<ModifyOrder> modifyOrderList = new ArrayList<>();
        for (PlainOptions orderRow : orderRowList) {
            if (orderRow == null || orderRow.getOrder() == null) {
                continue;
            }
            if (orderRow.isSorted()) {
                ModifyOrder modifyOrder = toOrderRequest(orderRow.getOrder(), accountType);
                modifyOrder.action = OrderAction.ChangePrice;
                modifyOrder.price = orderPrice;
                modifyOrderList.add(modifyOrder);
            }
        }

        mOrderQueryServiceAdapter.placeOrders(modifyOrderList,
                this,
                this);//可修改價格的委託單
    }

    /**
     * Cancels only the rows marked isDetail and skips null rows and rows without an order. The
     * listener hears onOrdersSubmitted only when placeOrders returns true.
     */
    public void cancelOrders(List<PlainOptions> orderRowList, AccountType accountType) {
        ArrayList<ModifyOrder> modifyOrderList = new ArrayList<>();
        for (PlainOptions orderRow : orderRowList) {
            if (orderRow == null || orderRow.getOrder() == null) {
                continue;
            }
            if (orderRow.isDetail()) {
                ModifyOrder modifyOrder = toOrderRequest(orderRow.getOrder(), accountType);
                modifyOrder.action = OrderAction.Cancel;
                modifyOrderList.add(modifyOrder);
            }
        }
        boolean isSubmited = mOrderQueryServiceAdapter.placeOrders(modifyOrderList,
                this,
                this);
        if (isSubmited && mFlashPlaceOrderQueryListener != null) {
            mFlashPlaceOrderQueryListener.onOrdersSubmitted();
        }
    }

    /**
     * 依價格與買賣別找出可執行該動作的委託單
     */
    public List<PlainOptions> findOrderRows(OrderAction orderAction, OrderSide orderPlaceType, String orderPrice) {
        // Numeric text selects that price's bucket. Text that fails to parse but equals the
        // market-price label (ignoring case) selects the bucket onFieldsUpdated uses for market
        // orders. Any other text, and null (Double.valueOf throws, then equalsIgnoreCase(null) is
        // false), leaves orderRow null, so the method returns null. A found bucket yields a list
        // that may be empty.
        double priceBD = Double.MIN_VALUE;
        PriceLevel orderRow = null;
        try {
            priceBD = Double.valueOf(orderPrice);
            orderRow = mOrderDataMap.get(priceBD);
        } catch (Exception e) {
            if (mMarketPriceStr.equalsIgnoreCase(orderPrice)) {
                // This is the same key onFieldsUpdated assigns to market-price rows, so the two
                // methods meet on it.
                priceBD = Double.valueOf("999999999");
                orderRow = mOrderDataMap.get(priceBD);
            }
            logger.info("find order fail: {}", orderPrice);
        }

        if (orderRow == null) {
            return null;
        }

        List<PlainOptions> orderRowList;
        if (orderPlaceType == OrderSide.B) {
            orderRowList = orderRow.mBidOrderRowList;
        } else {
            orderRowList = orderRow.mAskOrderRowList;
        }

        List<PlainOptions> orderList = new ArrayList<>();
        for (PlainOptions orderOptions : orderRowList) {
            if (orderOptions == null) {
                continue;
            }

            // Each action has its own row flag: ChangePrice needs isSorted, ChangeQty needs
            // isRefreshing, and Cancel needs isDetail. Any other action adds nothing.
            switch (orderAction) {
                case ChangePrice:
                    if (orderOptions.isSorted()) {
                        orderList.add(orderOptions);
                    }
                    break;
                case ChangeQty:
                    if (orderOptions.isRefreshing()) {
                        orderList.add(orderOptions);
                    }
                    break;
                case Cancel:
                    if (orderOptions.isDetail()) {
                        orderList.add(orderOptions);
                    }
                    break;
            }
        }

        return orderList;
    }


    /**
     * The quantity comes from qtyMax, and the account type comes from the caller rather than from
     * the order. A missing session becomes "0". Callers set action, and for repricing the price,
     * after this returns.
     */
    private ModifyOrder toOrderRequest(OrderEntry order, AccountType accountType) {

        ModifyOrder modifyOrder = new ModifyOrder();

        modifyOrder.price = order.price;
        modifyOrder.cond = order.cond;
        modifyOrder.pt = order.pt;
        modifyOrder.qty = order.qtyMax;
        modifyOrder.tradeId1 = order.tradeID;
        modifyOrder.tradeId2 = order.tradeID2;
        modifyOrder.accType = accountType;
        modifyOrder.orderKey = order.rid;
        modifyOrder.isPreOrder = order.isPreOrder;
        modifyOrder.tdate = order.tdate;

        modifyOrder.aid = order.aid;
        modifyOrder.tt = order.tt;
        modifyOrder.session = order.session != null ? order.session : "0";
        modifyOrder.orderNo = order.orderNo;

        return modifyOrder;
    }

    /**
     * 委託單刷新
     */
    public void refreshOrders() {
        if (mOrderQueryServiceAdapter != null) {
            mOrderQueryServiceAdapter.onRefresh();
        }
    }

    @Override
    public void onFieldsUpdated(int datatype, int[] fids) {
        // The map is cleared first, so the buckets reflect only the current listing. The row count
        // comes from the agent, and rows are read by index from the view's data entry. Rows are
        // skipped when they lack field 40012, have an empty value there, or have no order.
        final int size = mTradeEntryAgent.getCount();
        mOrderDataMap.clear();

        for (int idx = 0; idx < size; idx += 1) {
            final PlainOptions data = (PlainOptions) mOrderQueryServiceAdapter.getTradeDataEntry().getItemAt(idx);
            Field field = data.getFieldByFID(40012);
            if (field == null) {
                continue;
            }

            if (!DjHelper.isNullOrEmpty(field.value)) {

                OrderEntry order = data.getOrder();
                if (order == null) {
                    continue;
                }

                // Double.MIN_VALUE marks a price not yet parsed. If the text is neither numeric
                // nor the market-price label, the order's float pricef is used, passed through
                // Float.toString. For example, 10.1f becomes key 10.1 instead of 10.100000381...,
                // which keeps it equal to a parsed "10.1".
                double priceDB = Double.MIN_VALUE;
                PriceLevel orderRow = null;
                try {
                    priceDB = Double.valueOf(field.value);
                } catch (Exception e) {
                    if (mMarketPriceStr.equalsIgnoreCase(field.value)) {
                        priceDB = Double.valueOf("999999999");
                    }
                    logger.info("onModelDataUpdate error, index"
                                    + "{}, field.value:{}, precef:{}",
                            idx,
                            field.value,
                            data.getOrder().pricef);
                }
                // 無法解析的價格改用委託單本身的價格
                if (priceDB == Double.MIN_VALUE) {
                    priceDB = Double.valueOf(new Float(data.getOrder().pricef).toString());
                }
                orderRow = mOrderDataMap.get(priceDB);
                if (orderRow == null) {
                    orderRow = new PriceLevel();
                    mOrderDataMap.put(priceDB, orderRow);
                }


                // Buy and sell totals accumulate separately. An order on any other side still
                // creates its bucket but adds no quantities or rows. The remaining quantity adds
                // qtyCurrent minus qtyMatch, so 5 current with 2 matched adds 3.
                if (order.bs == OrderSide.B) {
                    orderRow.mBidQtyCurrent = orderRow.mBidQtyCurrent + order.qtyCurrent;
                    orderRow.mBidQtyCurrentRemoveMatch += order.qtyCurrent - order.qtyMatch;

                    orderRow.mBidQtyTotalMatch += getMatchedQty(order, QtyMatchType.TOTAL);
                    orderRow.mBidQtySingleMatch += getMatchedQty(order, QtyMatchType.SINGLE);
                    orderRow.mBidOrderRowList.add(data);

                } else if (order.bs == OrderSide.S) {
                    orderRow.mAskQtyCurrent = orderRow.mAskQtyCurrent + order.qtyCurrent;
                    orderRow.mAskQtyCurrentRemoveMatch += order.qtyCurrent - order.qtyMatch;

                    orderRow.mAskQtyTotalMatch += getMatchedQty(order, QtyMatchType.TOTAL);
                    orderRow.mAskQtySingleMatch += getMatchedQty(order, QtyMatchType.SINGLE);
                    orderRow.mAskOrderRowList.add(data);
                }
                // The last row processed sets both values. mOrderPrice keeps the raw cell text,
                // and mPrice rounds pricef half-up to two decimals, so 10.125 becomes 10.13.
                orderRow.mOrderPrice = field.value;

                orderRow.mPrice = new BigDecimal(order.pricef).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        // The listener gets a new list of the buckets in HashMap order, not sorted by price.
        if (mFlashPlaceOrderQueryListener != null) {
            mFlashPlaceOrderQueryListener.onOrderDataUpdate(new ArrayList<PriceLevel>(mOrderDataMap.values()));
        }
    }


    /**
     * TOTAL counts qtyMatch for Complete or Partial fills, while SINGLE counts it only for
     * Partial. For example, a Complete order with qtyMatch 4 gives 4 for TOTAL and 0 for SINGLE.
     * Every other fill status gives 0.
     */
    protected int getMatchedQty(OrderEntry order, QtyMatchType type) {
        int qty = 0;
        switch (type) {
            case TOTAL:
                if (order.matchFlag == FillStatus.Complete || order.matchFlag == FillStatus.Partial) {
                    qty = order.qtyMatch;
                }
                break;
            case SINGLE:
                if (order.matchFlag == FillStatus.Partial) {
                    qty = order.qtyMatch;
                }
                break;
        }
        return qty;
    }

    @Override
    public void onFieldsUpdatedFlagged(int i, int[] ints, boolean b) {
        // the order listing (OrderQueryView.onComplete2) hands its rows over in this form
        onFieldsUpdated(i, ints);
    }

    /**
     * Cancel-status, symbol-data and certificate-flow callbacks do nothing. Only order responses
     * and errors reach the listener.
     */
    @Override
    public void onStatusChanged(CancelStatus cancelStatus) {
    }

    @Override
    public void onResponse(String id, boolean accepted, OrderResponse response) {
        if (mFlashPlaceOrderQueryListener != null) {
            mFlashPlaceOrderQueryListener.onTradeResult(id, accepted, response);
        }
    }

    @Override
    public void onError(NamedItem data) {
        if (mFlashPlaceOrderQueryListener != null) {
            mFlashPlaceOrderQueryListener.onError(data);
        }
    }

    @Override
    public void onSymbolData(Object idx, NamedItem result) {
    }

    @Override
    public void onSymbolDataUpdate(Object idx, CommandStatus result) {
    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult iCertOperationResult) {
    }

    @Override
    public void onCertFlowNotify(ICertProvider iCertProvider, CertFlowContext certFlowContext) {

    }

    @Override
    public void onCertFlowError(CertFlowContext certFlowContext, ICertOperationResult iCertOperationResult) {

    }

    @Override
    public void onCertFlowCancel() {

    }


    /**
     * onOrderDataUpdate fires after every rebuild of the price buckets. onOrdersSubmitted comes
     * only from the two cancel methods, after a successful submission. onTradeResult and onError
     * relay the view's callbacks.
     */
    public interface FlashPlaceOrderListener {
        public void onTradeResult(String symbolId, boolean isSuccess, OrderResponse response);

        void onError(NamedItem item);

        void onOrderDataUpdate(List<PriceLevel> orderDataList);

        void onOrdersSubmitted();
    }
}
