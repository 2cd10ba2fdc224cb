/*
 * Manages saved order baskets ("cache boxes") for the current account type and drives placing or
 * deleting the orders they hold. The boxes are kept as JSON in encrypted preferences;
 * refreshCacheBoxes loads them, or builds five empty named groups per account type, and wraps the
 * current type's groups in PlaceOrderGroup entries. selectItem then subscribes quotes for the
 * chosen group's symbols and requests trade dates, and quote and trade-date callbacks fill the
 * maps that later feed confirm views and order parameters. placeOrders turns selected rows into
 * OrderEntry objects: a single entry goes through the order helper and a dialog, several go to a
 * full-screen batch view, and onResult3 may delete the sent rows afterwards. setHost,
 * setAccountType and setOrderHelper must be called before load, because load and most other
 * methods use those fields without null checks.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.PriceField;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.BatchOrderConfirmView;
import com.garnebex.djcoreapp.view.place.BatchOrderItem;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.neworder.TradeOrderMarker;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoreapp.view.place.widget.ConfirmViewActionListener;
import com.garnebex.djcoreapp.view.place.widget.TempPlaceConfirmView;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the presenter for the cache-box view, a listener for computed quote fields from the
 * quote service and a listener for new-order results from the order helper.
 */
public class CacheBoxPresenter implements QuoteService.CalculateFieldListener, PlaceCacheBoxContract.PresenterContract, NewOrderHandler.ResultListener {

    private static final Logger logger = LoggerFactory.getLogger(CacheBoxPresenter.class);

    /**
     * Per-group item limit, e.g. a group with 20 items makes addItem show a toast and
     * updateAddButton disable the add button, while 19 items leave it enabled.
     */
    private static final int MAX_CACHE_COUNT = 20;
    /**
     * Number of default groups created for each account type when the preference holds no cache;
     * their names are numbered 1 to 5.
     */
    private static final int ENTRY_COUNT = 5;

    /**
     * Returned by getCalculateFieldID to the quote service; updateQuote reads the same id 48 as a
     * PriceField.
     */
    private final int[] QUOTE_FIELD_ID = {
            48
    };


    private Context mContext;
    private PlaceCacheBoxContract.ViewContract mView;

    protected BaseOrderPresenter mOrderHelper;
    private AccountType mAccountType;
    protected boolean mIsVisible;
    /**
     * Holds one PlaceOrderGroup per CacheGroup of the current account type, in the same order, so
     * mCurrentCacheBoxIndex indexes both this list and getCurrentCacheList().
     */
    protected List<PlaceOrderGroup> mPlaceOrderEntries = new ArrayList<>();
    protected AppPreferences mAppPref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    /**
     * Only selectItem changes it, and only to an index below mPlaceOrderEntries.size(); the other
     * methods still check it against the group list before use.
     */
    protected int mCurrentCacheBoxIndex = 0;
    /**
     * Filled by onTDateUpdated under TradeOrder.getSerialNo() but looked up everywhere else with
     * symbol ids, and updateConfirmViews compares the serial number with the confirm view's
     * symbol, so here the serial number acts as the symbol key.
     */
    protected HashMap<String, TradeOrder> mTDateMap = new HashMap<>();
    /**
     * Symbols of the shown group that are currently subscribed; applyOrderGroup replaces them,
     * updateQuote ignores quotes for any other symbol and release unsubscribes them.
     */
    protected Vector<String> mSymbolIds = new Vector<String>();
    /**
     * Latest quote table per symbol, stored only when updatePrice reports a changed row;
     * buildOrderHelperItem reads the limit fields from it.
     */
    protected HashMap<String, QuoteTable> mQuoteDataTableHashMap = new HashMap<>();
    /**
     * Holds the stock, future and sub lists together; saveCache always writes this whole object,
     * not just the current account type.
     */
    protected CacheBoxData mPlaceOrderCache;
    protected TradeAccount mITradeAccount;
    private ModeHost mIModeHost;

    private OrderEntry mSendOrderEntry;        // 傳送單筆訂單
    private BatchOrderConfirmView mBatchConfirmView;      // 批次下單時使用
    private TempPlaceConfirmView mSingleConfirmView;     // 單筆下單時使用
    private List<OrderEntry> mSendOrderEntryList;    // 傳送多筆訂單
    private List<PlaceOrderData> mDeleterPlaceOrderItemList;    // 刪除時使用
    private MessageBox mConfirmViewMessageBox;  // 確認單的Dialog
    private String mSendOrderToken;
    private List<String> mSendOrderTokenList;
    /**
     * Row indexes from the last placeOrders call, reused by onSendFinished to delete the sent rows
     * when the keep-order box is unchecked.
     */
    private List<Integer> mPlaceOrderIndexList = new ArrayList<>();

    /**
     * Filled from quote configs in updateQuote and cleared on every group switch; a missing entry
     * blocks the batch confirm view and leaves the display name unset in the single one.
     */
    private HashMap<String, StockDetail> mSymbolInfoMap = new HashMap<>();   // 商品詳資訊

    /**
     * Never reassigned in this class; while true, a submitted order turns on the helper's
     * process-dialog flag and onResult3 resets that dialog before it handles the response.
     */
    protected boolean mNeedSendOrderPending = true;


    /**
     * Only stores the context and view; nothing is loaded until load runs.
     */
    public CacheBoxPresenter(Context context, PlaceCacheBoxContract.ViewContract view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
    }

    @Override
    public void selectAccount(TradeAccount account) {
        mITradeAccount = account;
        requestTDate();
    }

    @Override
    public void setOrderHelper(BaseOrderPresenter orderHelper) {
        mOrderHelper = orderHelper;
        orderHelper.setConfirmViewEnable(true);
        mOrderHelper.setOnNewOrderResultListener(this);
        mOrderHelper.setQueryNewOrderListener(new BaseOrderPresenter.QueryNewOrderListener() {
            @Override
            public void onQueryOrder(OrderSide orderSide, TradeOrderMarker tom) {
                if (mSendOrderEntry != null) {
                    showSingleConfirmView(mSendOrderEntry, false);
                }
            }

            @Override
            public void onOrderSubmitted() {
                mSendOrderToken = mOrderHelper.getOrderToken();
                mSendOrderTokenList = mOrderHelper.getOrderTokenList();
                if (mNeedSendOrderPending)
                    mOrderHelper.setProcessDialogFlag(true);
            }

            @Override
            public void onTDateUpdated(TradeOrder[] orders) {
                if(null == orders) return;
                for (TradeOrder order : orders) {
                    if (null != order) {
                        mTDateMap.put(order.getSerialNo(), order);

                        updateConfirmViews(order);
                        Log.i("test", "onTDateUpdate:" + order.getSerialNo());
                    }
                }
            }

            @Override
            public void onOrderCompleted() {
                closeTradeWindow();
            }

            // The single view is updated only when its first symbol equals the order's serial
            // number, while the batch view, once created, receives every update.
            private void updateConfirmViews(TradeOrder tdate) {
                if (mOrderHelper == null) return;

                if (mSingleConfirmView != null) {
                    com.garnebex.djmodetrade2.view.model.OrderEntry orderEntry = mSingleConfirmView.getConfirmData();

                    if (orderEntry != null) {
                        if (!DjHelper.isNullOrEmpty(orderEntry.xqId1) && orderEntry.xqId1.equals(tdate.getSerialNo())) {
                            mSingleConfirmView.setOrderInfo(mOrderHelper.isTradeDateRequired(),tdate, tdate.getSession(),orderEntry.tt);
                        }
                    }
                }

                if (mBatchConfirmView != null) {
                    mBatchConfirmView.updateTDate(tdate);
                }
            }

            @Override
            public void onProcessDismiss() {

            }

            @Override
            public void onOrderCancel() {

            }
        });
    }

    @Override
    public boolean hasChanges() {
        return (!mNeedSendOrderPending || mOrderHelper.isProcessDialogShowing());
    }

    /**
     * Builds a new view on every call. Delete mode hides the trade-date info and disables cancel
     * and the info message, while new-order mode restores the keep-order checkbox from the
     * preference. If there is no account or the symbol is empty, it returns after this setup and
     * no dialog is shown.
     */
    protected void showSingleConfirmView(OrderEntry sendOrderEntry, boolean isDeleter) {

        mSingleConfirmView = new TempPlaceConfirmView(mContext);
        mSingleConfirmView.setOnConfirmViewActionListener(new ConfirmViewActionListener() {
            @Override
            public void onCancel() {
                cancelSingle();
                mConfirmViewMessageBox.getDialog().dismiss();
            }

            @Override
            public void onSymbolSelected(OrderSide orderSide) {
                confirmSingle();
            }

            @Override
            public void onConfirm() {
            }

        });
        mSingleConfirmView.setInfoTDateVisible(!isDeleter);

        if (isDeleter) {
            mSingleConfirmView.setTitle(AppResources.StringRes.string_place_cache_box_confirm_title_del);
            mSingleConfirmView.setCancelEnabled(false);
            mSingleConfirmView.setEnableInfoMessage(false);
        } else {
            mSingleConfirmView.setTitle(AppResources.StringRes.string_place_cache_box_confirm_title_new);
            mSingleConfirmView.setCancelEnabled(true);
            mSingleConfirmView.setEnableInfoMessage(true);
            mSingleConfirmView.setKeepOrderCheckBoxChecked(isKeepOrderAfterSend());
        }

        if (mITradeAccount == null || DjHelper.isNullOrEmpty(sendOrderEntry.symbol)) {
            return;
        }

        com.garnebex.djmodetrade2.view.model.OrderEntry orderEntry = toConfirmOrderEntry(sendOrderEntry);
        mSingleConfirmView.setAccount(mITradeAccount);
        mSingleConfirmView.setTradeType(orderEntry.tradeType);
        mSingleConfirmView.setOrderConfirmData(orderEntry);
        mSingleConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
        // When a trade date is required, the cached date is shown in a loading state until
        // onTDateUpdated updates the view through updateConfirmViews.
        if (mOrderHelper.isTradeDateRequired()) {
            mSingleConfirmView.setTDate(mTDateMap.get(sendOrderEntry.symbol));
            mSingleConfirmView.setLoading(true);
        } else {
            mSingleConfirmView.setTDate(null);
            mSingleConfirmView.setLoading(false);
        }

        mSingleConfirmView.clear();

        showConfirmDialog(mSingleConfirmView);
    }

    /**
     * Shows the view in a message box with no buttons. The dismiss listener always acts on
     * mSingleConfirmView, whichever view was passed in.
     */
    public void showConfirmDialog(View v) {

        mConfirmViewMessageBox = MessageBox.MessageBoxFactory.create(mContext, false)
                .setType(MessageBox.MessageType.MB_NO_BUTTON)
                .setCustomView(v, false)
                .buildAndShow();

        mConfirmViewMessageBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSingleConfirmView.showContent();
                MaskPopup.hideMask();
            }
        });

        Dialog dialog = mConfirmViewMessageBox.getDialog();
        dialog.setCancelable(true);

        // The mask is shown here and hidden in onDismiss, so every dismissal, by cancel or by
        // back, removes it.
        MaskPopup.showMask((View) null);
        dialog.show();
    }


    /**
     * Copies the send entry into the view model. The first symbol becomes xqId1, which
     * updateConfirmViews matches against trade-date serial numbers. dispSymbolPair is filled as
     * "name code" only when the symbol's detail has arrived from quotes.
     */
    private com.garnebex.djmodetrade2.view.model.OrderEntry toConfirmOrderEntry(OrderEntry orderEntry) {
        com.garnebex.djmodetrade2.view.model.OrderEntry mOrderEntry = new com.garnebex.djmodetrade2.view.model.OrderEntry();

        // 買進、賣出
        mOrderEntry.bs = orderEntry.bs;
        // 帳號
        mOrderEntry.aid = orderEntry.aid;
        mOrderEntry.xqId1 = orderEntry.symbol;
        mOrderEntry.xqId2 = orderEntry.symbol2;
        mOrderEntry.tradeId1 = orderEntry.tradeID;
        mOrderEntry.tradeId2 = orderEntry.tradeID2;


        StockDetail stockDetail = mSymbolInfoMap.get(orderEntry.symbol);

        if (stockDetail != null) {
            String symbol = SymbolId.normalizeBaseId(stockDetail.getCode());
            String displayName = stockDetail.getName();
            mOrderEntry.dispSymbolPair = new Pair2<String, String>(displayName + " " + symbol, "");
        }


        // Both emerging-stock trade types, board lot and odd lot, are shown as EmgStock, and every
        // other type as Stock.
        if (orderEntry.tt == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG || orderEntry.tt == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG_ODD) {
            mOrderEntry.tradeType = ProductType.EmgStock;
        } else {
            mOrderEntry.tradeType = ProductType.Stock;
        }
        mOrderEntry.tt = orderEntry.tt;
        mOrderEntry.ot = orderEntry.ot;
        mOrderEntry.pt = orderEntry.pt;
        // Quantity and price become strings, e.g. qtyCurrent 1000 gives "1000" and price 12.5
        // gives "12.5".
        mOrderEntry.qty = orderEntry.qtyCurrent + "";
        mOrderEntry.price = String.valueOf(orderEntry.price);
        mOrderEntry.cond = orderEntry.cond;

        return mOrderEntry;
    }


    @Override
    public void load() {
        mIsVisible = true;
        mIModeHost.QuoteSvc().addListener(this);
        mOrderHelper.setProcessDialogCancelable(true);
        refreshCacheBoxes();
    }

    @Override
    public void release() {
        mIsVisible = false;
        mIModeHost.QuoteSvc().unsubscribeAll(mSymbolIds);
        mIModeHost.QuoteSvc().removeListener(this);
        mOrderHelper.setProcessDialogCancelable(false);
    }

    @Override
    public void setHost(ModeHost modeHost) {
        mIModeHost = modeHost;
    }


    @Override
    public void deleteItems(List<Integer> indexes, boolean needConfirm) {
        if (indexes == null) return;
        List<CacheGroup> groups = getCurrentCacheList();

        if (mCurrentCacheBoxIndex >= groups.size()) return;

        CacheGroup cacheGroup = groups.get(mCurrentCacheBoxIndex);
        ArrayList<PlaceOrderData> deleteItems = new ArrayList<>();
        for (Integer i : indexes) {
            if (i < cacheGroup.mDataList.size()) {
                deleteItems.add(cacheGroup.mDataList.get(i));
            }
        }
        List<OrderEntry> sendOrderEntries = toSendOrderEntries(indexes);
        mDeleterPlaceOrderItemList = deleteItems;

        // The single path deletes only when no send is pending, because confirmSingle handles a
        // pending mSendOrderEntry first.
        if (sendOrderEntries.size() == 1) {
            if (needConfirm == true) {
                showSingleConfirmView(sendOrderEntries.get(0), true);
            } else {
                // onSendFinished calls this with needConfirm false. By then confirmSingle has
                // cleared mSendOrderEntry and sendBatchOrders has cleared mSendOrderEntryList, so
                // these calls go straight to deletion.
                confirmSingle();
            }
        } else {
            if (needConfirm == true) {
                showBatchConfirmView(sendOrderEntries, true);
            } else {
                confirmBatch();
            }
        }
    }

    @Override
    public void placeOrders(List<Integer> indexes, TradeAccount defaultAccount) {

        mPlaceOrderIndexList.clear();
        mPlaceOrderIndexList.addAll(indexes);

        mITradeAccount = defaultAccount;
        List<OrderEntry> sendOrderEntries = toSendOrderEntries(indexes);
        if (sendOrderEntries.size() == 0)
            return;

        if (mITradeAccount != null) {
            for (OrderEntry orderEntry : sendOrderEntries) {
                orderEntry.aid = mITradeAccount.getAID();
            }
        }

        // A single order goes through the helper: the context is applied first, and then
        // onBuySellClicked leads the helper to call onQueryOrder, which opens the single confirm
        // dialog.
        if (sendOrderEntries.size() == 1) {
            OrderEntry sendOrderEntry = sendOrderEntries.get(0);
            mSendOrderEntry = sendOrderEntry;
            OrderParams orderParams = buildOrderHelperItem(sendOrderEntry);
            mOrderHelper.applyOrderContext(orderParams);
            mOrderHelper.onBuySellClicked(false, sendOrderEntry.bs);
        } else {
            // Stored so that confirmBatch sends this list once the batch view is confirmed.
            mSendOrderEntryList = sendOrderEntries;
            showBatchConfirmView(sendOrderEntries, false);
        }

    }


    /**
     * Builds one entry per in-range index, in the given order. The trade date and session are
     * copied only when mTDateMap has an order for the symbol, and both quantities start at the
     * stored quantity. A price string that fails to parse, such as "abc" or null, leaves the
     * entry's price at its default.
     */
    private List<OrderEntry> toSendOrderEntries(List<Integer> indexes) {

        List<OrderEntry> sendOrderEntries = new ArrayList<>();
        List<CacheGroup> groups = getCurrentCacheList();
        if (mCurrentCacheBoxIndex >= groups.size())
            return sendOrderEntries;

        CacheGroup cacheGroup = groups.get(mCurrentCacheBoxIndex);
        for (Integer i : indexes) {
            if (i < cacheGroup.mDataList.size()) {

                PlaceOrderData placeOrderItem = cacheGroup.mDataList.get(i);
                OrderEntry sendOrderEntry = new OrderEntry();
                TradeOrder tDate = mTDateMap.get(placeOrderItem.mSymbolId);
                if (tDate != null) {
                    sendOrderEntry.tdate = tDate.getOrderDate();
                    sendOrderEntry.session = tDate.getSession();
                }
                sendOrderEntry.lotSize = placeOrderItem.mLotSize;
                sendOrderEntry.tradeID = placeOrderItem.mTradeId;
                sendOrderEntry.symbol = placeOrderItem.mSymbolId;
                sendOrderEntry.bs = placeOrderItem.mBS;
                sendOrderEntry.bs1 = placeOrderItem.mBS1;
                sendOrderEntry.bs2 = placeOrderItem.mBS2;
                sendOrderEntry.tt = placeOrderItem.mTT;
                sendOrderEntry.ot = placeOrderItem.mOT;
                sendOrderEntry.pt = placeOrderItem.mPT;
                sendOrderEntry.cond = placeOrderItem.mCond;
                sendOrderEntry.qtyCurrent = placeOrderItem.mOrderQty;
                sendOrderEntry.qtyOriginal = placeOrderItem.mOrderQty;
                sendOrderEntry.aid = placeOrderItem.mAccountAid;
                try {
                    sendOrderEntry.price = Double.valueOf(placeOrderItem.mOrderPrice);
                } catch (Exception e) {
                }
                sendOrderEntries.add(sendOrderEntry);
            }
        }

        return sendOrderEntries;
    }

    /**
     * Without a loaded stock detail, only the trade date is filled. Otherwise the symbol, account,
     * stock type, lot size, order fields and side are set, and the up and down limits come from
     * fields 10 and 11 of the last cached quote when that quote exists.
     */
    private OrderParams buildOrderHelperItem(OrderEntry orderEntry) {
        OrderParams item = new OrderParams();

        item.mTDate = mTDateMap.get(orderEntry.symbol);
        StockDetail stockDetail = mSymbolInfoMap.get(orderEntry.symbol);
        if (stockDetail == null)
            return item;

        item.mChangeSymbolData = TradeUtil.buildQuoteInfo(orderEntry.symbol, stockDetail, "");
        item.mTradeAccount = mITradeAccount;
        item.mTradeType = ProductType.Stock;
        TradeSymbolInfo tradeSymbolInfo = new TradeSymbolInfo(stockDetail);
        item.mSymbolInfo = tradeSymbolInfo;
        if(tradeSymbolInfo!=null)
        {
            item.mLotSize = tradeSymbolInfo.getLotSize();
        }
        item.mTT = orderEntry.tt;
        item.mOT = orderEntry.ot;
        item.mQty = orderEntry.qtyOriginal + "";
        item.mPT = orderEntry.pt;
        item.mCond = orderEntry.cond;

        QuoteTable quoteTable = mQuoteDataTableHashMap.get(orderEntry.symbol);
        if (quoteTable != null) {
            Field field = quoteTable.getFieldById(10);
            if(field != null)
            {
                item.mUpLimit = field.value;
            }
            field = quoteTable.getFieldById(11);
            if(field != null)
            {
                item.mDownLimit = field.value;
            }
        }

        // The price is passed as text, e.g. 12.5 becomes "12.5".
        item.mPrice = orderEntry.price+"";
        item.mBS=orderEntry.bs;

        return item;
    }

    /**
     * 判斷所有的sendOrderEntry是否都有資料
     */
    protected boolean isAllSymbolsLoaded(List<OrderEntry> sendOrderEntries) {
        for (OrderEntry orderEntry : sendOrderEntries) {
            StockDetail stockDetail = mSymbolInfoMap.get(orderEntry.symbol);
            if (stockDetail == null)
                return false;
        }
        return true;
    }

    /**
     * Returns silently while any symbol detail is missing, so the batch view appears only after
     * quotes have arrived for every entry. The view is created once and reused. Its onConfirm
     * reuses onCancel to close the popup, and by then confirmBatch has already cleared the list it
     * acted on.
     */
    protected void showBatchConfirmView(List<OrderEntry> sendOrderEntries, boolean isDeleter) {
        if (isAllSymbolsLoaded(sendOrderEntries) == false)
            return;

        if (mBatchConfirmView == null) {
            mBatchConfirmView = new BatchOrderConfirmView(mContext);
            mBatchConfirmView.setEnableOrderNoRow(false);
            mBatchConfirmView.setTitle(AppResources.StringRes.string_place_cache_box_confirm_title_new);
            mBatchConfirmView.setCheckBoxDesc(AppResources.StringRes.string_keep_order_after_send_checkbox);
            mBatchConfirmView.setOrderConfirmListener(new BatchOrderConfirmView.OrderConfirmListener() {

                @Override
                public void onCancel() {
                    cancelBatch();
                    mIModeHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
                    mBatchConfirmView.setOrders(null);
                }

                @Override
                public void onConfirm() {
                    confirmBatch();
                    // 結束畫面
                    onCancel();
                }
            });
        }

        if (isDeleter) {
            mBatchConfirmView.setEnableDateRow(false);
            mBatchConfirmView.setTitle(AppResources.StringRes.string_place_cache_box_confirm_title_del);
            mBatchConfirmView.setCheckContainerVisible(false);
        } else {
            mBatchConfirmView.setEnableDateRow(true);
            mBatchConfirmView.setTitle(AppResources.StringRes.string_place_cache_box_confirm_title_new);
            mBatchConfirmView.setCheckContainerVisible(true);
            mBatchConfirmView.setCheckBoxChecked(isKeepOrderAfterSend());
        }

        List<BatchOrderItem> orderItems = new ArrayList<>();
        for (OrderEntry orderEntry : sendOrderEntries) {
            BatchOrderItem batchOrderItem = new BatchOrderItem();
            batchOrderItem.mITradeAccount = mITradeAccount;
            StockDetail stockDetail = mSymbolInfoMap.get(orderEntry.symbol);
            batchOrderItem.mChangeSymbolData = TradeUtil.buildQuoteInfo(orderEntry.symbol, stockDetail, "");
            batchOrderItem.mOrderEntry = orderEntry;
            // Each row carries the cached trade date for its symbol and, when a helper is set,
            // whether that date must be checked.
            batchOrderItem.mTDate = mTDateMap.get(orderEntry.symbol);
            if(mOrderHelper!=null)
                batchOrderItem.mIsNeedCheckTDate = mOrderHelper.isTradeDateRequired();
            orderItems.add(batchOrderItem);
        }

        mBatchConfirmView.setOrders(orderItems);

        List params = new ArrayList();
        params.add(2);

        // The popup is opened through the host; onCancel later ends it with
        // EndFullScreenPopupView.
        mIModeHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, mBatchConfirmView);
    }

    /**
     * A pending send takes precedence over a pending delete. The token is read again after
     * confirmOrder, and the keep-order checkbox state is saved as the new default. The view's
     * selection is reset in every case.
     */
    protected void confirmSingle() {
        if (mSendOrderEntry != null) {
            mOrderHelper.confirmOrder();
            mSendOrderToken = mOrderHelper.getOrderToken();
            mSendOrderEntry = null;
            setKeepOrderAfterSend(mSingleConfirmView.isCheckBoxChecked());
        } else if (mDeleterPlaceOrderItemList != null) {
            removeSelectedItems();
        }

        mView.resetSelection();
    }

    /**
     * Clears only one pending state, the send if there is one, otherwise the delete.
     */
    protected void cancelSingle() {
        if (mSendOrderEntry != null) {
            mSendOrderEntry = null;
        } else if (mDeleterPlaceOrderItemList != null) {
            mDeleterPlaceOrderItemList = null;
        }
    }

    /**
     * The send branch takes precedence here as well; both branches end by resetting the view's
     * selection.
     */
    protected void confirmBatch() {
        // 發送
        if (mSendOrderEntryList != null) {
            sendBatchOrders(mSendOrderEntryList, mITradeAccount);
            setKeepOrderAfterSend(mBatchConfirmView.isCheckBoxChecked());
        }
        // 刪除
        else if (mDeleterPlaceOrderItemList != null) {
            removeSelectedItems();
            mDeleterPlaceOrderItemList = null;
        }

        mView.resetSelection();
    }

    protected void cancelBatch() {
        // 發送
        if (mSendOrderEntryList != null) {
            mSendOrderEntryList = null;
        }
        // 刪除
        else if (mDeleterPlaceOrderItemList != null) {
            mDeleterPlaceOrderItemList = null;
        }
    }

    /**
     * Removes the collected items from the current group by equality, saves the whole cache and
     * reloads the entry, which also renews the quote subscriptions and trade-date requests.
     */
    protected void removeSelectedItems() {
        List<CacheGroup> groups = getCurrentCacheList();
        if (mCurrentCacheBoxIndex >= groups.size()) return;

        CacheGroup cacheGroup = groups.get(mCurrentCacheBoxIndex);
        cacheGroup.mDataList.removeAll(mDeleterPlaceOrderItemList);
        saveCache();
        showCacheBox(cacheGroup);
    }

    /**
     * Clearing the list after sending keeps a later confirm or cancel from acting on the same
     * orders again.
     */
    protected void sendBatchOrders(List<OrderEntry> sendOrderEntryList, TradeAccount buildOrderAccount) {
        Log.i("test", "sendOrderEntry");
        mOrderHelper.sendOrders(sendOrderEntryList, buildOrderAccount);
        mSendOrderEntryList = null;
    }

    @Override
    public void onResult3(String token, boolean isOK, OrderResponse orderResponse, boolean isPreOrder) {
        if (null != token && isOK) {
            if (mNeedSendOrderPending) {
                mOrderHelper.resetProcessDialog();
                boolean enabled = mOrderHelper.isProcessDialogEnabled();
                if (enabled) return;
            }
            if (token.equalsIgnoreCase(mSendOrderToken) ||
                    (null != mSendOrderTokenList && mSendOrderTokenList.contains(token))) {
                if (orderResponse.state == OrderState.Error) {
                    if (mNeedSendOrderPending)
                        mOrderHelper.setProcessDialogLoading(false);

                    mOrderHelper.setProcessDialogMessage(orderResponse.error.getCode(), orderResponse.error.getName());

                } else {
                    onSendFinished();
                    mOrderHelper.hideProcessDialog();
                }
            }
            // This second check repeats the token match and only logs the outcome.
            if (isOK && (token.equalsIgnoreCase(mSendOrderToken) ||
                    (null != mSendOrderTokenList && mSendOrderTokenList.contains(token)))) {
                if (orderResponse.state == OrderState.OK) {
                    logger.info("TRACE_NEWORDER_STATE, onNewOrderResult, send NewOrder SUCCESS!!! dispNo={}, stateMsg={}, isPreOrder={}", orderResponse.dispNo, orderResponse.stateMsg, orderResponse.isPreOrder);
                } else if (orderResponse.state == OrderState.Error) {
                    logger.info("TRACE_NEWORDER_STATE, onNewOrderResult, ERROR, errorCode={}, errorMsg={}", orderResponse.error.getCode(),orderResponse.error.getName());
                }
            }
        }
    }

    @Override
    public void onError(NamedItem namedItem) {
        logger.error("TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}", namedItem.getCode(), namedItem.getName());
    }

    /**
     * Navigates back, and then brings up screen 2 only when exactly one receiver is registered for
     * "TRADE_OPEN_FULLSCREEN"; with zero or several receivers nothing more happens.
     */
    private void closeTradeWindow() {
        navigateBack();

        LinkedList<Object> ll = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");

        if (ll.size() == 1) {
            TradeScreenHost tradeScreenHost = (TradeScreenHost) ll.get(0);
            tradeScreenHost.showScreen(2);
        }

    }

    private void navigateBack() {
        List params = new ArrayList();
        params.add(CommandId.NAV_BACK);
        mIModeHost.onModeWindowNotify(null, ModeAction.CommandID, params, null);
    }

    /**
     * The checkbox is chosen by count: one index reads the single view and more indexes read the
     * batch view. When the box is unchecked, the sent rows are deleted without a confirmation,
     * using the indexes saved by placeOrders.
     */
    private void onSendFinished() {
        if (mPlaceOrderIndexList != null) {
            boolean keep = mPlaceOrderIndexList.size() == 1 ? mSingleConfirmView.isCheckBoxChecked() : mBatchConfirmView.isCheckBoxChecked();
            if (!keep) {
                deleteItems(mPlaceOrderIndexList, false);
            }
        }
    }


    @Override
    public void editItem(int index) {
        List<CacheGroup> groups = getCurrentCacheList();
        if (mCurrentCacheBoxIndex >= groups.size()) return;

        CacheGroup cacheGroup = groups.get(mCurrentCacheBoxIndex);
        if (index >= cacheGroup.mDataList.size()) return;

        PlaceOrderData data = cacheGroup.mDataList.get(index);

        List params = new ArrayList();

        TradeParams tradeParams = new TradeParams();
        tradeParams.mTradeMode = TradeParams.TradeMode.Place;
        tradeParams.mTradeType = ProductType.Stock;
        tradeParams.setBS(data.mBS);
        tradeParams.setSymbolBaseInfos(new TradeSymbolInfo(data.mSymbolId), null);
        tradeParams.setListID("");
        tradeParams.setTT(data.mTT);
        tradeParams.setOT(data.mOT);
        tradeParams.setPT(data.mPT);
        tradeParams.setCond(data.mCond);
        tradeParams.setQty(data.mOrderQty + "");
        tradeParams.setPrice(data.mOrderPrice);

        TradePageArgs tradePageArgs = new TradePageArgs();
        tradePageArgs.isNewItem = false;
        tradePageArgs.title = cacheGroup.mName + ThemeManager.getInstance().getUIText(AppResources.StringRes.string_temp_place_title_edit_suffix);
        tradePageArgs.openTradePagePotion = tradeParams;
        tradePageArgs.cookie = index;
        tradePageArgs.mCallback = new PlaceCacheBoxMarker() {
        };

        params.add(tradePageArgs);
        mIModeHost.onModeWindowNotify(this, ModeAction.AppDefined, params, "OPEN_PLACE_TEMP_EDIT_BOX");
    }

    @Override
    public void addItem() {
        List<CacheGroup> groups = getCurrentCacheList();
        if (mCurrentCacheBoxIndex >= groups.size()) return;

        CacheGroup cacheGroup = groups.get(mCurrentCacheBoxIndex);
        if (cacheGroup.mDataList.size() >= MAX_CACHE_COUNT) {
            showMessageToast(AppResources.StringRes.string_place_cache_max_count);
            return;
        }

        List params = new ArrayList();

        TradeParams tradeParams = new TradeParams();
        tradeParams.mTradeMode = TradeParams.TradeMode.Place;
        tradeParams.mTradeType = ProductType.Stock;

        TradePageArgs tradePageArgs = new TradePageArgs();
        tradePageArgs.isNewItem = true;
        tradePageArgs.title = cacheGroup.mName + ThemeManager.getInstance().getUIText(AppResources.StringRes.string_temp_place_title_add_suffix);
        tradePageArgs.openTradePagePotion = tradeParams;
        tradePageArgs.cookie = "";
        tradePageArgs.mCallback = new PlaceCacheBoxMarker() {
        };

        params.add(tradePageArgs);
        mIModeHost.onModeWindowNotify(this, ModeAction.AppDefined, params, "OPEN_PLACE_TEMP_EDIT_BOX");
    }


    /**
     * Builds parallel arrays of trade type and symbol with duplicate symbols removed, keeping the
     * first occurrence and its order. E.g. rows A, B, A give symbols [A, B] with A's first trade
     * type. Nothing is queried without a helper or an account.
     */
    private void requestTDate() {
        //查詢T日
        if (mOrderHelper == null || mITradeAccount == null) return;

        List<CacheGroup> groups = getCurrentCacheList();
        if (mCurrentCacheBoxIndex >= groups.size()) return;

        CacheGroup cacheGroupItem = groups.get(mCurrentCacheBoxIndex);

        if (cacheGroupItem == null || cacheGroupItem.mDataList == null)
            return;

        String strSymbol = "";


        //須過濾重複商品代碼
        Map<String, PlaceOrderData> mapCacheSymbol = new LinkedHashMap<String, PlaceOrderData>();
        for (PlaceOrderData itemNode : cacheGroupItem.mDataList) {
            if (mapCacheSymbol.get(itemNode.mSymbolId) == null) {

                mapCacheSymbol.put(itemNode.mSymbolId, itemNode);
            }
        }

        com.garnebex.djcoretrade.data.order.ProductType[] tradeTypes = new com.garnebex.djcoretrade.data.order.ProductType[mapCacheSymbol.values().size()];
        String[] symbolIds = new String[mapCacheSymbol.values().size()];
        int currentIndex = 0;
        for (PlaceOrderData orderData : mapCacheSymbol.values()) {
            tradeTypes[currentIndex] = orderData.mTT;
            symbolIds[currentIndex] = orderData.mSymbolId;
            strSymbol += orderData.mSymbolId +",";
            currentIndex++;
        }

        mOrderHelper.queryTDate(mITradeAccount, ProductType.Stock, tradeTypes, symbolIds);

        Log.i("test", "requestTDate: " + strSymbol);
        logger.info("reequestTDate: {}",strSymbol);
    }


    private void showMessageToast(int id) {
        ToastHelper.show(mContext, ThemeManager.getInstance().getUIText(id), 2000);
    }

    /**
     * Default groups are built only when parsing yields no cache, and they are not written to
     * preferences until saveCache runs. The entries are rebuilt from the current account type's
     * list.
     */
    protected void refreshCacheBoxes() {
        loadCacheFromPref();
        if (mPlaceOrderCache == null) {
            mPlaceOrderCache = new CacheBoxData();
            fillCacheBoxes(mPlaceOrderCache.mStockCacheList, AccountType.Stock);
            fillCacheBoxes(mPlaceOrderCache.mFutureCacheList, AccountType.Future);
            fillCacheBoxes(mPlaceOrderCache.mSubCacheList, AccountType.Sub);
        }

        List<CacheGroup> groups = getCurrentCacheList();
        mPlaceOrderEntries.clear();
        for (CacheGroup groupItem : groups) {
            PlaceOrderGroup entry = new PlaceOrderGroup();
            entry.setContext(mContext);
            entry.loadGroup(groupItem);
            mPlaceOrderEntries.add(entry);
        }
        // Re-selects the stored index; if that index is now out of range, nothing is selected or
        // subscribed.
        selectItem(mCurrentCacheBoxIndex);
    }

    /**
     * The title format gets the type prefix and a 1-based number, e.g. i = 0 gives "1"; an account
     * type outside the three cases keeps an empty prefix.
     */
    private void fillCacheBoxes(List<CacheGroup> dataList, AccountType accountType) {
        String title = mContext.getResources().getString(AppResources.StringRes.string_place_cache_box_title);
        String preStr = "";


        switch (accountType) {
            case Stock:
                preStr = mContext.getResources().getString(AppResources.StringRes.string_place_cache_box_title_stock_pre);
                break;
            case Future:
                preStr = mContext.getResources().getString(AppResources.StringRes.string_place_cache_box_title_future_pre);
                break;
            case Sub:
                preStr = mContext.getResources().getString(AppResources.StringRes.string_place_cache_box_title_sub_pre);
                break;
        }

        for (int i = 0; i < ENTRY_COUNT; i++) {
            CacheGroup item = new CacheGroup();
            item.mName = String.format(title, preStr, "" + (i + 1));
            dataList.add(item);
        }
    }

    /**
     * Reads the JSON under the account-specific key built by mAppPref and parses it into
     * mPlaceOrderCache, then fills in default conditions.
     */
    private void loadCacheFromPref() {
        EncryptedPreference encryptedPreference = AppContextHolder.getAppSetting();
        String strValue = encryptedPreference.getString(mAppPref.buildKey(PreferenceKey.PLACE_CACHE_LIST), false);
        Gson gson = new Gson();
        mPlaceOrderCache = gson.fromJson(strValue, CacheBoxData.class);


        if(null !=mPlaceOrderCache) {
            applyDefaultCond(mPlaceOrderCache.mStockCacheList);
            applyDefaultCond(mPlaceOrderCache.mFutureCacheList);
            applyDefaultCond(mPlaceOrderCache.mSubCacheList);
        }
    }

    /**
     * Only when TradeUtil.hasTradeableHolding() is true, each STK_NORMAL item whose condition is
     * null or None gets ROD. The change stays in memory until the next saveCache.
     */
    private void applyDefaultCond(List<CacheGroup> groupList){
        if(null ==groupList || groupList.size()==0)
            return;

        for(CacheGroup groupItem: groupList){
            if(null ==groupItem ||null==groupItem.mDataList)
                continue;

            for(PlaceOrderData placeOrderData : groupItem.mDataList ){
                if(TradeUtil.hasTradeableHolding()){
                    if(placeOrderData.mTT== com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL){
                        if(null==placeOrderData.mCond || placeOrderData.mCond== TimeInForce.None)
                            placeOrderData.mCond=TimeInForce.ROD;
                    }
                }
            }
        }

    }



    /**
     * Serializes the whole cache, all three account types, under the same key that
     * loadCacheFromPref reads.
     */
    private void saveCache() {
        Gson gson = new Gson();
        EncryptedPreference encryptedPreference = AppContextHolder.getAppSetting();
        String strValue = gson.toJson(mPlaceOrderCache);
        encryptedPreference.putString(mAppPref.buildKey(PreferenceKey.PLACE_CACHE_LIST), strValue, false);
    }

    /**
     * Returns the live list inside mPlaceOrderCache, so edits made through it are kept by
     * saveCache. An account type outside the three cases gets a new empty list, which the size
     * checks in the callers turn into no action.
     */
    private List<CacheGroup> getCurrentCacheList() {
        List<CacheGroup> dataList = new ArrayList<>();
        switch (mAccountType) {
            case Stock:
                dataList = mPlaceOrderCache.mStockCacheList;
                break;
            case Future:
                dataList = mPlaceOrderCache.mFutureCacheList;
                break;
            case Sub:
                dataList = mPlaceOrderCache.mSubCacheList;
                break;
        }
        return dataList;
    }

    /**
     * Reloads the visible entry from the changed group, then renews its quotes, trade dates and
     * the add button.
     */
    private void showCacheBox(CacheGroup item) {
        if (mCurrentCacheBoxIndex >= mPlaceOrderEntries.size()) return;
        PlaceOrderGroup entry = mPlaceOrderEntries.get(mCurrentCacheBoxIndex);
        entry.loadGroup(item);
        applyOrderGroup(entry);
        updateAddButton(item);
    }

    /**
     * Swaps quote subscriptions to the new group's symbols and clears the symbol details. Until
     * new quotes arrive, the batch confirm view stays unavailable and display names are missing.
     */
    private void applyOrderGroup(PlaceOrderGroup entry) {
        mView.showCacheBox(entry);

        if (mSymbolIds != null && mSymbolIds.size() > 0)
            mIModeHost.QuoteSvc().unsubscribeAll(mSymbolIds);

        mSymbolIds.clear();
        mSymbolInfoMap.clear();
        mSymbolIds.addAll(entry.mSymbolIndexMap.keySet());

        if (mSymbolIds != null && mSymbolIds.size() > 0)
            mIModeHost.QuoteSvc().subscribeAll(mSymbolIds);

        requestTDate();
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    private boolean isKeepOrderAfterSend() {
        EncryptedPreference encryptedPreference = AppContextHolder.getAppSetting();
        return encryptedPreference.getBoolean(mAppPref.buildKey(PreferenceKey.PLACE_CACHE_KEEP_ORDER_AFTER_SENDING), true);
    }

    private void setKeepOrderAfterSend(boolean isKeep) {
        EncryptedPreference encryptedPreference = AppContextHolder.getAppSetting();
        encryptedPreference.putBoolean4(mAppPref.buildKey(PreferenceKey.PLACE_CACHE_KEEP_ORDER_AFTER_SENDING), isKeep);
    }

    private void updateAddButton(CacheGroup item) {
        if (item.mDataList.size() >= MAX_CACHE_COUNT) {
            mView.setAddButtonEnable(false);
        } else {
            mView.setAddButtonEnable(true);
        }
    }

    @Override
    public void selectItem(int index) {
        if (index < mPlaceOrderEntries.size()) {
            mCurrentCacheBoxIndex = index;
            applyOrderGroup(mPlaceOrderEntries.get(index));
            updateAddButton(getCurrentCacheList().get(mCurrentCacheBoxIndex));
        }
    }

    @Override
    public List<PlaceOrderGroup> getPlaces() {
        return mPlaceOrderEntries;
    }

    @Override
    public int[] getCalculateFieldID() {
        return QUOTE_FIELD_ID;
    }

    @Override
    public void onQuoteTableUpdate(String symbolId, QuoteTable quoteTable) {
        MainThread.post(new QuoteUpdateTask(symbolId, quoteTable));
    }

    /**
     * Quotes for symbols outside the shown group, such as late updates after a group switch, are
     * dropped. The quote's config becomes the symbol detail, field 48 goes to the current entry as
     * its price, and every returned row index other than -1 is refreshed in the view.
     */
    private void updateQuote(String symbolId, QuoteTable quoteTable) {
        if (mSymbolIds.contains(symbolId) == false)
            return;

        mSymbolInfoMap.put(symbolId, quoteTable.getConfig());

        List<Integer> updateIds = mPlaceOrderEntries.get(mCurrentCacheBoxIndex).updatePrice(symbolId, (PriceField) quoteTable.getFieldById(48), quoteTable.getConfig());
        //通知相對應的畫面更新
        if (updateIds != null) {
            for (Integer i : updateIds) {
                if (i != -1) {
                    mView.refreshItem(i);

                    //更新暫存行情資料
                    mQuoteDataTableHashMap.put(symbolId, quoteTable);
                }
            }
        }
    }


    /**
     * Captures the symbol and quote table so that updateQuote can run later through
     * MainThread.post.
     */
    class QuoteUpdateTask implements Runnable {
        private String mSymbolID;
        private QuoteTable mQuoteDataTable;

        public QuoteUpdateTask(String symbolID, QuoteTable quoteDataTable) {
            mSymbolID = symbolID;
            mQuoteDataTable = quoteDataTable;
        }

        @Override
        public void run() {
            updateQuote(mSymbolID, mQuoteDataTable);
        }
    }

}
