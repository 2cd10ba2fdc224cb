/*
 * Drives a price-ladder order screen: it feeds quote updates and resting-order levels into a
 * FlashPriceTable and forwards the table's changes to the view. From ladder taps it places single
 * or stepped batch orders, cancels orders or moves them to a new price, with optional confirmation
 * dialogs. It tracks the active trade account, the current symbol's key, trade info and lot-size
 * result, and shows the results as timed processing messages. setModeHost must run before reload
 * and any host-backed call. A symbol change flows through applySymbolId, then
 * handleSymbolInfoReady, then requestTradeInfo, and the lot-size result enables quantity and order
 * actions.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.lightingorder.LightingOrderPriceType;
import com.garnebex.djcore.data.lightingorder.TransactionRevealType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.mode.trade.more.flash.symbolselect.FlashSymbolSelector;
import com.garnebex.djcoreapp.mode.trade.more.flash.symbolselect.SymbolSelectedListener;
import com.garnebex.djcoreapp.view.place.BatchOrderConfirmView;
import com.garnebex.djcoreapp.view.place.BatchOrderItem;
import com.garnebex.djcoreapp.view.place.OrderBoxController;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.neworder.TradeOrderMarker;
import com.garnebex.djcoreapp.view.place.orderentry.FutureMOrderEntry;
import com.garnebex.djcoreapp.view.place.orderentry.FutureOrderEntry;
import com.garnebex.djcoreapp.view.place.orderentry.OptionOrderEntry2;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoreapp.view.place.widget.ConfirmViewActionListener;
import com.garnebex.djcoreapp.view.place.widget.FlashPlaceConfirmView;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderAction;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.plain.query.PlainOptions;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageShadowDialog;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.qty.DetailQtyCalc;
import com.garnebex.djmodetrade2.qty.QtyCalcBase;
import com.garnebex.djmodetrade2.qty.SimpleQtyCalc;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashPlacePresenter
    implements FlashPlaceContract.Presenter, QuoteService.QuoteFieldListener, DataEventDispatcher.SymbolDataListener,
        SymbolSelectedListener, FlashPlaceOrderHelper.FlashPlaceOrderListener,
        FlashPriceTable.OnDataChangeListener, TradeService.TradeCallback, StatusListener,
        com.garnebex.djmodetrade2.presenter.OrderParams, SpotConnectionManager.StatusChangeListener {

    /**
     * Milliseconds after which showCountdownProcessingMsn posts the hide notification for the
     * result message it just showed.
     */
    private static final int TRANSMIT_RESULT_TIME = 1000;
    protected static final Logger logger = LoggerFactory.getLogger(FlashPlacePresenter.class);
    private FlashPlaceContract.View2 mView;
    /**
     * Taken from the shared object store once at construction; the confirm-preference writers
     * still check it for null before use.
     */
    private AppPreferences mAppPreference =
        (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);

    private Context mContext;
    /**
     * mOrderCount and mOrderStep come from updateStepOrder, and mEnableStepOrder from
     * setStepOrderEnabled; sendNewOrder reads all three to build extra ladder prices.
     */
    private int mOrderCount;
    private int mOrderStep;
    private boolean mEnableStepOrder;
    /**
     * Set by applySymbolData so that the next handleSymbolInfoReady derives trade and account type
     * from the newly picked symbol; cleared after that one use.
     */
    private boolean mQuerySymbolInfoForChangeSymbol;
    private AccountType mAccountType;
    private ProductType mTradeType;
    private String mSymbolId;
    /**
     * Null until refreshTradeIdQty builds it; setAccountType nulls it so the next lot-size result
     * creates a calculator that matches the new account type.
     */
    private QtyCalcBase mOrderQtyHandler;
    /**
     * Chosen by loadMarket from preferences; it decides which concrete price type buyAtUpLimit and
     * sellAtDownLimit send.
     */
    private LightingOrderPriceType mFlagPriceType;
    private SymbolQuery mSymbolData;
    private TradeSymbolInfo mSuperSymbolInfo;
    /**
     * Lot-size result for the current symbol; changeSymbol clears it, and sendNewOrder,
     * increaseQty and decreaseQty refuse to act while it is null.
     */
    private PairLotSizeResult mTradeIDResult;
    /**
     * isEmpty gates every order action on this field; reloadAccountList and setPosition are the
     * only writers.
     */
    private TradeAccount mActiveTradeAccount;
    /**
     * reloadAccountList may replace this with null when the account type is None or unset, and
     * getHoldings hands the list out as is.
     */
    private List<TradeAccount> mAccountList =
        new ArrayList<>();
    /**
     * Created lazily by setPosition for the first active account; every path that touches resting
     * orders logs and returns while it is null.
     */
    private FlashPlaceOrderHelper mFlashPlaceOrderQueryHelper;
    private FlashPlaceOrderQueryHelper mFlashPlaceHoldingQueryHelper;
    private TradeService mInfoQuerySvc;
    private FlashPriceTable mDataHolder;
    private MessageBox mConfirmViewMessageBox;
    /**
     * Pending state for the open confirmation: mNewOrderEntryList for a stepped batch,
     * mNewOrderParam with mSingleOrderHelper for a single order, and mDeleteRowList for a cancel;
     * confirm handlers check mDeleteRowList first, so a pending cancel wins.
     */
    protected List<OrderEntry> mNewOrderEntryList;
    protected OrderParams mNewOrderParam;
    protected BaseOrderPresenter mSingleOrderHelper;

    /**
     * Records whether a quote subscription is held so setQuoteRef issues subscribe and unsubscribe
     * at most once each.
     */
    private boolean mIsQuoteRef;
    private ModeHost mIModeHost;
    private BatchOrderConfirmView mBatchConfirmView;
    private FlashPlaceConfirmView mSingleConfirmView;
    /**
     * True while a single or batch confirmation is showing; both show methods return early while
     * it is set, so a second dialog can't stack.
     */
    private boolean mIsConfirming = false;
    /**
     * Key obtained from the host's symbol service for the current symbol; applySymbolId releases
     * it when the symbol changes.
     */
    private SymbolKey mISymbolKey;
    private FlashSymbolSelector mSymbolPicker;
    /**
     * Localized market-price label; a ladder price whose text equals it, ignoring case, turns the
     * order into a market order in sendNewOrder.
     */
    private String mMarketPriceStr;
    /**
     * When false, changeSymbol turns off price scrolling while the new symbol loads.
     */
    private boolean mIsOpenOnStart = true;
    /**
     * Used only to fetch the trade date; its listener stores the result in mTDate rather than
     * placing orders.
     */
    private OrderBoxController mRequestTDateHelper;
    /**
     * Copied into each batch entry's tdate and session, into OrderParams, and into both
     * confirmation views.
     */
    private TradeOrder mTDate;
    /**
     * When the connection reports continued failure while this is true, onStatusChange replaces
     * the pending message with a failure message.
     */
    private boolean mIsProcessingMsnShowing = false;
    /**
     * True between reload and onStop; symbol-info events and countdown messages are ignored while
     * it is false.
     */
    private boolean mVisible;
    /**
     * Lets the submit callbacks close the batch confirmation once orders go out.
     */
    private boolean mIsBatchConfirmPopup;
    protected List<PlainOptions> mDeleteRowList;

    /**
     * Builds the ladder table with the view's header quote field ids and the saved order-summary
     * reveal type, and registers this presenter as its change listener. mIModeHost is not set
     * here, so setModeHost must be called before reload, showSymbolSelector or showBatchConfirm.
     */
    public FlashPlacePresenter(FlashPlaceContract.View2 view, Context context) {
        mView = view;
        mContext = context;

        mDataHolder = new FlashPriceTable(view.getContext(), view.getHeaderQuoteFieldID());
        mDataHolder.setOrderSummaryType(mAppPreference.getTransactionRevealType());
        mDataHolder.setDataChangeListener(this);

        mMarketPriceStr =
            mContext.getResources().getString(AppResources.StringRes.string_market_price);

        mSymbolPicker = new FlashSymbolSelector(mContext,
            new FlashSymbolSelector.DataProvider() { });

        mRequestTDateHelper = new OrderBoxController(mContext, this, null, null);
        // Of this listener's callbacks only onTDateUpdated acts; the others are empty because this
        // controller never places orders.
        mRequestTDateHelper.setQueryNewOrderListener(new BaseOrderPresenter.QueryNewOrderListener() {
            @Override
            public void onQueryOrder(OrderSide side, TradeOrderMarker info) {

            }

            @Override
            public void onOrderSubmitted() {

            }

            @Override
            public void onOrderCompleted() {

            }

            @Override
            public void onOrderCancel() {

            }

            @Override
            public void onProcessDismiss() {

            }

            @Override
            public void onTDateUpdated(TradeOrder[] tDates) {
                // Only a result with exactly one trade date is accepted; null, empty or
                // multi-entry arrays leave mTDate unchanged.
                if (tDates != null && tDates.length == 1) {
                    mTDate = tDates[0];
                    updateTDateUi(mTDate);
                }
            }

            private void updateTDateUi(TradeOrder tDate) {
                // The new date is pushed into the views only while a confirmation is open and a
                // single-order helper exists; the batch view is refreshed inside the same
                // condition.
                if (mIsConfirming && mSingleOrderHelper != null && mSingleConfirmView != null) {
                    com.garnebex.djmodetrade2.view.model.OrderEntry o = mSingleConfirmView.getConfirmData();
                    if (o != null) {
                        mSingleConfirmView.setOrderInfo(mSingleOrderHelper.isTradeDateRequired(),
                            tDate, tDate.getSerialNo(), o.tt);
                    }
                    if (mBatchConfirmView != null) {
                        mBatchConfirmView.updateTDate(tDate);
                    }
                }
            }
        });
    }

    @Override
    public void setTradeData(ProductType tradeType) {
        mTradeType = tradeType;
        mDataHolder.setTradeType(tradeType);
    }

    @Override
    public ProductType getTradeType() {
        if (mSuperSymbolInfo == null) {
            return mTradeType;
        }

        StockDetail stock = mSuperSymbolInfo.getStockDetail();
        if (stock != null && stock.isValid()) {
            return TradeUtil.getTradeType(stock.getMarketType().getCode(), stock.getSubType());
        }
        return mTradeType;
    }

    @Override
    public void deleteBidOrders() {
        if (!isEmpty()) {
            return;
        }

        if (mFlashPlaceOrderQueryHelper == null) {
            logger.info("deleteAllBidOrder, mFlashPlaceOrderQueryHelper is null");
            return;
        }

        IconMessageDialog2 d = new IconMessageDialog2(mContext);
        d.setMessage(AppResources.StringRes.string_flash_place_del_all_bid);
        d.setMainAction(AppResources.StringRes.string_UIT_Submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlashPlaceOrderQueryHelper.cancelAllOrders(mActiveTradeAccount.getAccType(), OrderSide.B);
                mView.restartAutoLockTimer();
            }
        });
        d.setSubAction(AppResources.StringRes.string_UIT_Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.restartAutoLockTimer();
            }
        });

        mView.stopAutoLockTimer();
        d.show();
    }

    @Override
    public void deleteAskOrders() {
        if (!isEmpty()) {
            return;
        }

        if (mFlashPlaceOrderQueryHelper == null) {
            logger.info("deleteAllAskOrder, mFlashPlaceOrderQueryHelper is null");
            return;
        }

        IconMessageDialog2 n = new IconMessageDialog2(mContext);
        n.setMessage(AppResources.StringRes.string_flash_place_del_all_ask);
        n.setMainAction(AppResources.StringRes.string_UIT_Submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlashPlaceOrderQueryHelper.cancelAllOrders(mActiveTradeAccount.getAccType(), OrderSide.S);
            }
        });
        n.setSubAction(AppResources.StringRes.string_UIT_Cancel, null);
        n.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mView.restartAutoLockTimer();
            }
        });

        mView.stopAutoLockTimer();
        n.show();
    }

    @Override
    public void buyAtUpLimit() {
        if (!isEmpty()) {
            return;
        }
        placeOrderWithPriceType(mFlagPriceType, PriceType.UPLIMIT, OrderSide.B);
    }

    @Override
    public void sellAtDownLimit() {
        if (!isEmpty()) {
            return;
        }
        placeOrderWithPriceType(mFlagPriceType, PriceType.DOWNLIMIT, OrderSide.S);
    }

    private void placeOrderWithPriceType(LightingOrderPriceType flagPriceType, PriceType limitPriceType,
        OrderSide side) {
        PriceType priceType = PriceType.None;

        switch (flagPriceType) {
            case LimitUpDown: {
                priceType = limitPriceType;
                break;
            }

            case MarketPrice: {
                priceType = PriceType.MARKET;
                break;
            }

            case RangeMarketPrice: {
                priceType = PriceType.MARKETRANGE;
                break;
            }
        }

        // szPrice is a localized label rather than a number; in the single-order path it becomes
        // params.mPrice, and PriceType.None gets an empty string.
        String szPrice;
        switch (priceType) {
            case UPLIMIT: {
                szPrice = mContext.getResources()
                    .getString(AppResIds.StringIds.string_uplimit_price);
                break;
            }
            case DOWNLIMIT: {
                szPrice = mContext.getResources()
                    .getString(AppResIds.StringIds.string_downlimit_price);
                break;
            }
            case REFPRICE: {
                szPrice = mContext.getResources()
                    .getString(AppResIds.StringIds.string_pre_price);
                break;
            }
            case MARKET: {
                szPrice = mContext.getResources()
                    .getString(AppResIds.StringIds.string_market_price);
                break;
            }
            case MARKETRANGE: {
                szPrice = mContext.getResources()
                    .getString(AppResIds.StringIds.string_marketrange_price);
                break;
            }
            default:
                szPrice = "";
                break;
        }

        sendNewOrder(side, priceType, szPrice);
    }

    @Override
    public void sendBidOrder(String szPrice) {
        if (!isEmpty()) {
            return;
        }
        sendNewOrder(OrderSide.B, PriceType.None, szPrice);
    }

    @Override
    public void sendAskOrder(String szPrice) {
        if (!isEmpty()) {
            return;
        }
        sendNewOrder(OrderSide.S, PriceType.None, szPrice);
    }

    @Override
    public void deleteOrders(OrderSide side, String szPrice) {
        if (!isEmpty()) {
            return;
        }
        if (mFlashPlaceOrderQueryHelper == null) {
            logger.info("onDeleteOrder, mFlashPlaceOrderQueryHelper is null");
            return;
        }

        final List<PlainOptions> rowHolders =
            mFlashPlaceOrderQueryHelper.findOrderRows(OrderAction.Cancel, side, szPrice);

        if (rowHolders == null || rowHolders.size() == 0) {
            return;
        }

        List<OrderEntry> orderEntrys = new ArrayList<OrderEntry>();
        for (PlainOptions rowHolder : rowHolders) {
            orderEntrys.add(rowHolder.getOrder());
        }
        if (isDeleteOrderConfirmEnabled()) {
            mDeleteRowList = rowHolders;
            if (rowHolders.size() == 1) {
                showSingleConfirm(orderEntrys.get(0), true, szPrice);
            } else {
                showBatchConfirm(orderEntrys, true, null);
            }
        } else {
            deleteOrders(rowHolders);
        }
    }

    protected boolean isDeleteOrderConfirmEnabled() {
        return mAppPreference.isDeleteOrderConfirmEnable();
    }

    protected boolean isNewOrderConfirmEnabled() {
        return mAppPreference.isOrderConfirmEnable();
    }

    // True when a trade account is active; otherwise asks the user to open one.
    @Override
    public boolean isEmpty() {
        if (mActiveTradeAccount == null) {
            showNoAccountHint();
            return false;
        }

        return true;
    }

    @Override
    public TradeSymbolInfo getSymbolInfo() {
        return mSuperSymbolInfo;
    }

    @Override
    public void refreshOrderCondition() {
        queryHolding();
    }

    private void showNoAccountHint() {
        TitleMessageShadowDialog d = new TitleMessageShadowDialog(mContext);
        d.setMessage(AppResources.StringRes.string_flash_place_no_account_hint);
        d.setMainAction(AppResources.StringRes.string_UIT_Yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIModeHost.onModeWindowNotify(this,
                    ModeAction.OpenTradeAccount, null, null);
            }
        });
        d.setSubActionText(AppResources.StringRes.string_UIT_No);
        d.show();
    }

    @Override
    public int getMaxChangeQty(OrderSide side, String szPrice) {
        if (mFlashPlaceOrderQueryHelper == null) {
            logger.info("getCanChangePriceVolume, mFlashPlaceOrderQueryHelper is null");
            return 0;
        }

        int volume = 0;
        List<PlainOptions> rows =
            mFlashPlaceOrderQueryHelper.findOrderRows(OrderAction.ChangePrice, side, szPrice);
        if (rows != null) {
            for (PlainOptions row : rows) {
                OrderEntry order = row.getOrder();
                if (order != null) {
                    volume += order.qtyMax;
                }
            }
        }

        return volume;
    }

    private void deleteOrders(List<PlainOptions> rowHolders) {
        if (rowHolders != null || rowHolders.size() != 0) {
            if (mFlashPlaceOrderQueryHelper == null) {
                logger.info("deleteOrder, mFlashPlaceOrderQueryHelper is null");
                return;
            }

            mFlashPlaceOrderQueryHelper.cancelOrders(rowHolders, mActiveTradeAccount.getAccType());
        }
    }

    /**
     * Copies the trade entry into the view model used by FlashPlaceConfirmView; b true means a
     * cancel, which shows the order-number row and disables the view's cancel control.
     */
    protected void showSingleConfirm(OrderEntry entry, boolean b, String szPrice) {
        if (mIsConfirming) {
            return;
        }

        com.garnebex.djmodetrade2.view.model.OrderEntry data = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        data.bs = entry.bs;
        data.aid = entry.aid;
        data.xqId1 = entry.symbol;
        data.xqId2 = entry.symbol2;
        data.tradeId1 = entry.tradeID;
        data.tradeId2 = entry.tradeID2;
        data.dispSymbolPair = OrderPlaceText.getSymbolDisplay(mContext, mTradeType,
            entry.bs, mSymbolData);
        data.tradeType = mTradeType;
        data.tt = entry.tt;
        data.ot = entry.ot;
        data.pt = entry.pt;
        data.qty = entry.qtyCurrent + "";
        data.price = szPrice;
        data.dispNo = entry.orderNo;
        // Time in force is copied only when the account has tradeable holdings, or when it doesn't
        // but is a Future account.
        if (!TradeUtil.isTradeableHolding(mActiveTradeAccount)) {
            if (mActiveTradeAccount != null
                && mActiveTradeAccount.getAccType() == AccountType.Future) {
                data.cond = entry.cond;
            }
        } else {
            data.cond = entry.cond;
        }

        FlashPlaceConfirmView v = new FlashPlaceConfirmView(mContext);
        mSingleConfirmView = v;
        v.setTitle(getConfirmTitleRes(b, mActiveTradeAccount));
        v.setCheckBoxDesc(
            b ? AppResources.StringRes.string_disable_confirm_view_checkbox_del
                : AppResources.StringRes.string_disable_confirm_view_checkbox_new);
        v.setOrderConfirmData(data);
        v.setAccount(mActiveTradeAccount);
        v.setTradeType(mTradeType);
        v.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
        v.setTDate(mTDate);

        v.setInfoOrderNoVisible(b);
        v.setCancelEnabled(!b);
        v.clear();
        // onConfirm is empty; the view reports acceptance through onSymbolSelected, which runs
        // confirmSingleOrder. Cancel resets pending state and dismisses the message box, whose
        // dismiss listener then runs its own cleanup.
        v.setOnConfirmViewActionListener(new ConfirmViewActionListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                resetSingleConfirm();
                mConfirmViewMessageBox.getDialog().dismiss();
            }

            @Override
            public void onSymbolSelected(OrderSide side) {
                confirmSingleOrder();
            }
        });

        showConfirmMessageBox(v);
    }

    /**
     * Wraps each entry with the symbol data, account and trade date; price labels match entries by
     * index, so entries past the end of szPrices get none. The view is created once, and its
     * listener is bound only at creation.
     */
    protected void showBatchConfirm(List<OrderEntry> entries, boolean b, List<String> szPrices) {
        if (mIsConfirming) {
            return;
        }

        List<BatchOrderItem> data = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            OrderEntry o = entries.get(i);
            BatchOrderItem _data = new BatchOrderItem();
            _data.mChangeSymbolData = mSymbolData;
            _data.mOrderEntry = o;
            _data.mITradeAccount = mActiveTradeAccount;
            _data.mTDate = mTDate;
            _data.mIsNeedCheckTDate = AppConfig.DEFAULT_CHECK_TDATE;
            if (szPrices != null && i < szPrices.size()) {
                _data.priceDesc = szPrices.get(i);
            }

            data.add(_data);
        }

        if (mBatchConfirmView == null) {
            mBatchConfirmView = new BatchOrderConfirmView(mContext);
            mBatchConfirmView.setOrderConfirmListener(new BatchOrderConfirmView.OrderConfirmListener() {
                @Override
                public void onCancel() {
                    closeBatchConfirm();
                }

                @Override
                public void onConfirm() {
                    confirmBatchOrder();
                }
            });
        }
        // b true adds the order-number and cancel-quantity rows; the same view is reused for new
        // orders with those rows off.
        mBatchConfirmView.setEnableOrderNoRow(b);
        mBatchConfirmView.setEnableDeleteQtyRow(b);
        mBatchConfirmView.setTitle(getConfirmTitleRes(b, mActiveTradeAccount));
        mBatchConfirmView.setCheckBoxDesc(
            b ? AppResources.StringRes.string_disable_confirm_view_checkbox_del
                : AppResources.StringRes.string_disable_confirm_view_checkbox_new);
        mBatchConfirmView.setOrders(data);
        if (mTDate != null) {
            mBatchConfirmView.updateTDate(mTDate);
        }
        List arr = new ArrayList<>();
        arr.add(Integer.valueOf(2));
        // The batch view is shown as a full-screen stacked view through the host, and the
        // confirming flags are raised afterwards.
        mIModeHost.onModeWindowNotify(FlashPlacePresenter.this,
            ModeAction.StartFullScreenStackView, arr, mBatchConfirmView);
        mIsConfirming = true;
        mIsBatchConfirmPopup = true;
        mView.stopAutoLockTimer();
    }

    /**
     * Clears the pending list, asks the host to end the full-screen view, restarts the lock timer
     * and empties the view's items; it expects mBatchConfirmView to exist from an earlier
     * showBatchConfirm.
     */
    protected void closeBatchConfirm() {
        resetBatchConfirm();
        mIModeHost.onModeWindowNotify(FlashPlacePresenter.this,
            ModeAction.EndFullScreenPopupView, null, null);

        mIsConfirming = false;
        mView.restartAutoLockTimer();
        mBatchConfirmView.setOrders((List<BatchOrderItem>) null);
    }

    /**
     * The checkbox is a "don't ask again" switch, so the saved preference is its negation: checked
     * means confirmation is off next time.
     */
    protected void confirmSingleOrder() {
        if (mDeleteRowList != null) {
            deleteOrders(mDeleteRowList);
            saveDeleteOrderConfirmPref(!mSingleConfirmView.isCheckBoxChecked());
        } else if (mSingleOrderHelper != null) {
            mSingleOrderHelper.confirmOrder();
            saveOrderConfirmPref(!mSingleConfirmView.isCheckBoxChecked());
        }
    }

    /**
     * Clears whichever pending single action exists; mSingleConfirmView must already be set, which
     * showSingleConfirm guarantees before any path can reach here.
     */
    protected void resetSingleConfirm() {
        if (mDeleteRowList != null) {
            mDeleteRowList = null;
        } else if (mNewOrderParam != null) {
            mNewOrderParam = null;
            mSingleOrderHelper = null;
        }

        mSingleConfirmView.showContent();
    }

    /**
     * A pending cancel list takes precedence over a pending new-order list; each confirm path
     * saves its own preference.
     */
    protected void confirmBatchOrder() {
        if (mDeleteRowList != null) {
            deleteOrders(mDeleteRowList);
            saveDeleteOrderConfirmPref(!mBatchConfirmView.isCheckBoxChecked());
        } else if (mNewOrderEntryList != null) {
            submitNewOrders(mNewOrderEntryList);
            saveOrderConfirmPref(!mBatchConfirmView.isCheckBoxChecked());
        }
    }

    /**
     * Clears the popup flag so later submit callbacks don't try to close an already closed view.
     */
    protected void resetBatchConfirm() {
        mIsBatchConfirmPopup = false;
        if (mDeleteRowList != null) {
            mDeleteRowList = null;
        } else if (mNewOrderEntryList != null) {
            mNewOrderEntryList = null;
        }
    }

    /**
     * Updates the in-memory preference and persists it as 1 or 0 under the key that AppPreferences
     * builds for APP_ORDER_CONFIRM.
     */
    private void saveOrderConfirmPref(boolean b) {
        if (mAppPreference == null) {
            return;
        }

        mAppPreference.setOrderConfirmEnable(b);
        AppContextHolder.getAppSetting().putInt2(mAppPreference
                .buildKey(PreferenceKey.APP_ORDER_CONFIRM),
            b ? 1 : 0);
    }

    /**
     * Same as saveOrderConfirmPref but for the cancel-confirmation setting and its
     * APP_DELETE_ORDER_CONFIRM key.
     */
    private void saveDeleteOrderConfirmPref(boolean b) {
        if (mAppPreference == null) {
            return;
        }

        mAppPreference.setDeleteOrderConfirmEnable(b);
        AppContextHolder.getAppSetting().putInt2(mAppPreference
                .buildKey(PreferenceKey.APP_DELETE_ORDER_CONFIRM),
            b ? 1 : 0);
    }

    /**
     * Hosts the custom view in a MessageBox with no buttons over a screen mask. Because the dialog
     * is cancelable, a back press triggers the same dismiss cleanup: hide the mask, reset pending
     * state, restart the lock timer and clear mIsConfirming.
     */
    private void showConfirmMessageBox(View view) {
        mConfirmViewMessageBox =
            MessageBox.MessageBoxFactory.create(mContext, false)
            .setType(MessageBox.MessageType.MB_NO_BUTTON)
            .setCustomView(view, false)
            .build();
        mConfirmViewMessageBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MaskPopup.hideMask();

                resetSingleConfirm();
                mView.restartAutoLockTimer();
                FlashPlacePresenter.this.mIsConfirming = false;
            }
        });

        mConfirmViewMessageBox.getDialog().setCancelable(true);
        MaskPopup.showMask((View) null);
        mView.stopAutoLockTimer();
        mConfirmViewMessageBox.show();
        mIsConfirming = true;
    }

    @Override
    public void changeOrderPrice(OrderSide side, String szOldPrice, String szNewPrice) {
        if (!isEmpty()) {
            return;
        }
        if (mFlashPlaceOrderQueryHelper == null) {
            logger.info("onChangeOrder, mFlashPlaceOrderQueryHelper is null");
            return;
        }

        final List<PlainOptions> rowHolders =
            mFlashPlaceOrderQueryHelper.findOrderRows(OrderAction.ChangePrice, side, szOldPrice);

        if (rowHolders == null || rowHolders.size() == 0) {
            return;
        }

        int index = mDataHolder.indexOfPrice(szNewPrice);
        double price = mDataHolder.getPriceDoubleAt(index);

        mFlashPlaceOrderQueryHelper.changeOrderPrice(rowHolders, mActiveTradeAccount.getAccType(), price);
    }

    public void sendNewOrder(OrderSide side, PriceType priceType, String szPrice) {
        // Both the symbol info and the lot-size result must be loaded, or the request is logged
        // and dropped.
        if (mSuperSymbolInfo == null) {
            logger.info("sendQueryNewOrder\uff1aSuperSymbolInfo\u70baNull");
            return;
        }

        if (mTradeIDResult == null) {
            logger.info("sendQueryNewOrder\uff1aTradeIDResult\u70baNull");
            return;
        }

        boolean isConfirmEnabled = isNewOrderConfirmEnabled();
        boolean isNeedHint = true;
        // Explicit limit and market price types turn off the step-order expansion; only
        // PriceType.None, or a type not listed here, keeps it.
        if (priceType != null) {
            switch (priceType) {
                case UPLIMIT:
                case DOWNLIMIT:
                case MARKET:
                case MARKETRANGE:
                    isNeedHint = false;
                    break;
            }
        }

        // Step orders: besides the chosen price, add mOrderCount prices spaced mOrderStep rows apart.
        List<String> prices = new ArrayList<>();
        if (mEnableStepOrder && isNeedHint) {
            prices.add(szPrice);
            int startIndex = mDataHolder.indexOfPrice(szPrice);
            // When the base price is the market row, the start index is nudged first: at index 0 a
            // buy moves to 1, and anywhere else a sell moves back one.
            if (mMarketPriceStr.equalsIgnoreCase(szPrice)) {
                if (startIndex == 0) {
                    if (side == OrderSide.B)
                        startIndex += 1;
                } else {
                    if (side == OrderSide.S)
                        startIndex -= 1;
                }
            }
            // Each pass moves mOrderStep rows, forward for a buy and backward for a sell. Example:
            // a buy at index 5 with step 2 and count 3 visits 7, 9 and 11; empty prices are
            // skipped and the market row is never added as an extra.
            for (int i = 0; i < mOrderCount; i++) {
                int step = mOrderStep;
                if (side == OrderSide.B) {
                    startIndex += step;
                } else {
                    startIndex -= step;
                }

                String szOrderPrice = mDataHolder.getPriceAt(startIndex);
                if (DjHelper.isNullOrEmpty(szOrderPrice))
                    continue;

                if (!mMarketPriceStr.equalsIgnoreCase(szOrderPrice))
                    prices.add(szOrderPrice);
            }
        }

        // More than one collected price becomes a batch of entries; otherwise, including a step
        // expansion that found no extra prices, the order goes through the single-order helper.
        if (prices.size() > 1) {
            List<OrderEntry> orderEntries = new ArrayList<OrderEntry>();
            for (String szOrderPrice : prices) {
                OrderEntry orderEntry = new OrderEntry();
                if (mTDate != null) {
                    orderEntry.tdate = mTDate.getOrderDate();
                    orderEntry.session = mTDate.getSerialNo();
                }

                // The lot size comes from TradeUtil as text and is parsed to an int; the quantity
                // is parsed from the view's text the same way.
                orderEntry.lotSize = Integer.parseInt(TradeUtil.getLotSize(getTradeType(), mTradeIDResult));
                orderEntry.tradeID = mSuperSymbolInfo.getTradeID();
                orderEntry.symbol = mSuperSymbolInfo.getSymbolId();
                orderEntry.bs = side;
                orderEntry.bs1 = side;
                orderEntry.bs2 = side;
                orderEntry.tt = FlashOrderUtils.convertTradeType(mTradeType);
                orderEntry.ot = resolveOrderType(getOT(), side);
                orderEntry.pt = priceType;
                if (!TradeUtil.isTradeableHolding(mActiveTradeAccount)) {
                    if (mActiveTradeAccount != null
                        && mActiveTradeAccount.getAccType() == AccountType.Future) {
                        orderEntry.cond = getCondition();
                    }
                } else {
                    orderEntry.cond = getCondition();
                }
                orderEntry.qtyCurrent = Integer.valueOf(getQty());
                orderEntry.qtyOriginal = orderEntry.qtyCurrent;
                orderEntry.aid = mActiveTradeAccount.getAID();
                // The market label doesn't parse as a number, so price keeps its default and the
                // next check makes the entry a market order.
                try {
                    orderEntry.price = Double.valueOf(szOrderPrice);
                } catch (Exception e) {

                }
                if (mMarketPriceStr.equalsIgnoreCase(szOrderPrice)) {
                    orderEntry.pt = PriceType.MARKET;
                    // For Future accounts a market entry can't stay ROD, so it is switched to IOC.
                    if (mAccountType == AccountType.Future) {
                        if (orderEntry.cond == TimeInForce.ROD) {
                            orderEntry.cond = TimeInForce.IOC;
                        }
                    }
                }
                orderEntries.add(orderEntry);
            }
            // With confirmation on, the entries are parked in mNewOrderEntryList for
            // confirmBatchOrder; otherwise they are sent at once.
            if (isConfirmEnabled) {
                mNewOrderEntryList = orderEntries;
                showBatchConfirm(orderEntries, false, prices);
            } else {
                submitNewOrders(orderEntries);
            }
        } else {
            OrderParams params = new OrderParams();
            params.mTDate = mTDate;
            params.mTradeIDResult = mTradeIDResult;
            params.mChangeSymbolData = mSymbolData;
            params.mTradeAccount = mActiveTradeAccount;
            params.mTradeType = mTradeType;
            params.mSymbolInfo = mSuperSymbolInfo;
            params.mLotSize = TradeUtil.getLotSize(getTradeType(), mTradeIDResult);
            params.mTT = FlashOrderUtils.convertTradeType(mTradeType);
            params.mOT = resolveOrderType(getOT(), side);
            params.mQty = getQty();
            params.mPT = priceType;
            // Time in force follows the same rule as batch entries: set when the account has
            // tradeable holdings, or when it is a Future account.
            if (!TradeUtil.isTradeableHolding(mActiveTradeAccount)) {
                if (mActiveTradeAccount != null
                    && mActiveTradeAccount.getAccType() == AccountType.Future) {
                    params.mCond = getCondition();
                }
            } else {
                params.mCond = getCondition();
            }
            // For Future accounts, ROD with MARKET or MARKETRANGE becomes IOC; otherwise a tap on
            // the market row forces MARKET and turns ROD into IOC. Other accounts only force
            // MARKET for the market row.
            if (mAccountType == AccountType.Future) {
                if (params.mCond == TimeInForce.ROD &&
                    (priceType == PriceType.MARKET || priceType == PriceType.MARKETRANGE)) {
                    params.mCond = TimeInForce.IOC;
                } else if (mMarketPriceStr.equalsIgnoreCase(szPrice)) {
                    params.mPT = PriceType.MARKET;
                    if (params.mCond == TimeInForce.ROD) {
                        params.mCond = TimeInForce.IOC;
                    }
                }
            } else {
                if (mMarketPriceStr.equalsIgnoreCase(szPrice)) {
                    params.mPT = PriceType.MARKET;
                }
            }
            params.mUpLimit = mDataHolder.getUpLimitPrice();
            params.mDownLimit = mDataHolder.getDownLimitPrice();
            params.mPrice = szPrice;
            params.mBS = side;

            // Both branches go through the order helper; the flag decides whether it confirms.
            // mNewOrderParam is stored only when confirming, because onQueryOrder builds the
            // single confirmation from it.
            if (isConfirmEnabled) {
                mNewOrderParam = params;
                showNewOrderConfirm(params, true);
            } else {
                showNewOrderConfirm(params, false);
            }
        }
    }

    @Override
    public String getQty() {
        return mView.getCurrentQty();
    }

    /**
     * None maps to margin long for a buy and margin short for a sell, and a day-trade buy becomes
     * cash. Callers pass getOT(), so both checks see the view's current value.
     */
    private com.garnebex.djcoretrade.data.order.AccountType resolveOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType, OrderSide bs) {
        if (orderType == com.garnebex.djcoretrade.data.order.AccountType.None) {
            return bs == OrderSide.B ? com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG
                : com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT;
        } else if (getOT() == com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE &&
            bs == OrderSide.B) {
            return com.garnebex.djcoretrade.data.order.AccountType.STK_CASH;
        }

        return getOT();
    }

    /**
     * Builds a new helper per call with its own confirmation off; if the trade type has no helper,
     * the entries are dropped without notice.
     */
    private void submitNewOrders(List<OrderEntry> orderEntries) {
        BaseOrderPresenter helper = createOrderHelper();
        if (helper != null) {
            helper.setConfirmViewEnable(false);
            helper.sendOrders(orderEntries, mActiveTradeAccount);
        }
    }

    /**
     * Loads the order context into a new helper and simulates a buy or sell click on it. The
     * helper is kept only when confirming, so confirmSingleOrder can later call confirmOrder on
     * it.
     */
    private void showNewOrderConfirm(OrderParams data, boolean b) {
        BaseOrderPresenter helper = createOrderHelper();
        if (helper != null) {
            helper.setConfirmViewEnable(b);
            helper.applyOrderContext(data);
            helper.onBuySellClicked(false, data.mBS);
        }

        if (b) {
            mSingleOrderHelper = helper;
        }
    }

    /**
     * Chooses the helper from mTradeType: Stock, Future (mini or regular, decided by the symbol
     * detail) or Option; any other type yields null. Each helper gets token-filtered result
     * handling so only its own submissions update the messages.
     */
    private BaseOrderPresenter createOrderHelper() {
        BaseOrderPresenter orderHelper = null;
        boolean d = TradeUtil.hasTradeableHolding();

        switch (mTradeType) {
            case Stock: {
                orderHelper = new OrderBoxController(mContext, this, null, this);
                break;
            }

            case Future: {
                if (TradeUtil.isFutureMiniSymbol(mSuperSymbolInfo.getStockDetail())) {
                    orderHelper = new FutureMOrderEntry(mContext, this, null, this, d);
                } else {
                    orderHelper = new FutureOrderEntry(mContext, this, null, this, d);
                }
                break;
            }

            case Option: {
                orderHelper = new OptionOrderEntry2(mContext, this, null, this, d);
                break;
            }
        }

        if (orderHelper == null) {
            return null;
        }

        final BaseOrderPresenter finalOrderHelper = orderHelper;
        orderHelper.setQueryNewOrderListener(
            new BaseOrderPresenter.QueryNewOrderListener() {
                // Runs when the helper asks for confirmation and builds a trade entry from
                // mNewOrderParam for showSingleConfirm. Parsing stops at the first failure, so a
                // market-label price leaves price and pricef at their defaults while lot size and
                // quantity are kept.
                @Override
                public void onQueryOrder(OrderSide side, TradeOrderMarker info) {
                    if (mNewOrderParam != null) {
                        OrderEntry o = new OrderEntry();
                        if (mNewOrderParam.mTDate != null) {
                            o.tdate = mNewOrderParam.mTDate.getOrderDate();
                            o.session = mNewOrderParam.mTDate.getSerialNo();
                        }
                        try {
                            o.lotSize = Integer.parseInt(mNewOrderParam.mLotSize);
                            o.qtyCurrent = Integer.parseInt(mNewOrderParam.mQty);
                            o.price = Double.parseDouble(mNewOrderParam.mPrice);
                            o.pricef = Float.parseFloat(mNewOrderParam.mPrice);
                        } catch (Exception e) {

                        }
                        o.tradeID = mSuperSymbolInfo.getTradeID();
                        o.symbol = mSuperSymbolInfo.getSymbolId();
                        o.bs = mNewOrderParam.mBS;
                        o.bs1 = mNewOrderParam.mBS;
                        o.bs2 = mNewOrderParam.mBS2;
                        o.tt = mNewOrderParam.mTT;
                        o.ot = mNewOrderParam.mOT;
                        o.pt = mNewOrderParam.mPT;
                        o.cond = mNewOrderParam.mCond;
                        o.qtyOriginal = mOrderCount;
                        o.aid = mActiveTradeAccount.getAID();
                        showSingleConfirm(o, false, mNewOrderParam.mPrice);
                    }
                }

                @Override
                public void onOrderSubmitted() {
                    // Submission closes the batch confirmation if it is up and shows the
                    // processing message until a result arrives.
                    if (mIsBatchConfirmPopup) {
                        closeBatchConfirm();
                    }

                    showProcessingMsn(true, ThemeManager.getInstance()
                        .getString(AppResources.StringRes.string_flash_place_send_order_processing_msn));
                }

                @Override
                public void onOrderCompleted() {

                }

                @Override
                public void onOrderCancel() {

                }

                @Override
                public void onProcessDismiss() {

                }

                @Override
                public void onTDateUpdated(TradeOrder[] tDates) {
                }
            }
        );

        orderHelper.setOnNewOrderResultListener(new NewOrderHandler.ResultListener() {
            @Override
            public void onResult3(String szToken, boolean b, OrderResponse resp, boolean b1) {
                // Results whose token is neither this helper's current token nor in its token list
                // belong to another submission and are ignored.
                if (!isOrderToken(szToken) && !isInOrderTokenList(szToken)) {
                    return;
                }

                if (!b) {
                    return;
                }

                showProcessingMsn(false, ThemeManager.getInstance()
                    .getString(AppResources.StringRes.string_flash_place_send_order_processing_msn));
                // An error result shows the failure title with the error name as detail; otherwise
                // a success message is shown. Either one hides itself after TRANSMIT_RESULT_TIME.
                if (resp.state == OrderState.Error) {
                    logger.info("onNewOrderResult ErrorCode\uff1a{} ErrorMessage\uff1a{}", resp.error.getCode(),
                        resp.error.getName());
                    showCountdownProcessingMsn(new Triple(AppResources.DrawableRes.icon_d_01, ThemeManager.getInstance()
                        .getString(AppResources.StringRes.string_flash_place_send_order_fail), resp.error.getName()));
                } else {
                    showCountdownProcessingMsn(new Pair2(AppResources.DrawableRes.icon_d_02, ThemeManager.getInstance()
                        .getString(AppResources.StringRes.string_flash_place_send_order_transmit_success_msn)));
                }
            }

            @Override
            public void onError(NamedItem error) {
                logger.info("onNewOrderError ErrorCode\uff1a{} ErrorMessage\uff1a{}", error.getCode(), error.getName());
                showCountdownProcessingMsn(new Pair2(AppResources.DrawableRes.icon_d_01, ThemeManager.getInstance()
                    .getString(AppResources.StringRes.string_flash_place_send_order_transmit_fail_msn)));
            }

            // An empty or null token never matches.
            private boolean isOrderToken(String szToken) {
                return !DjHelper.isNullOrEmpty(szToken) &&
                    szToken.equals(finalOrderHelper.getOrderToken());
            }

            private boolean isInOrderTokenList(String szToken) {
                if (DjHelper.isNullOrEmpty(szToken)) {
                    return false;
                }

                List<String> tokens = finalOrderHelper.getOrderTokenList();
                if (tokens == null) {
                    return false;
                }

                return tokens.contains(szToken);
            }
        });

        return orderHelper;
    }

    @Override
    public void showSymbolSelector() {
        String szSymbol = mSuperSymbolInfo != null ? mSuperSymbolInfo.getSymbolId() : "";
        String listId = mSymbolData != null ? mSymbolData.listID : "";

        mSymbolPicker.showSymbolSelect(mIModeHost, mTradeType, listId, szSymbol, this);
    }

    @Override
    public void setAccountType(AccountType accountType) {
        mAccountType = accountType;
        mOrderQtyHandler = null;
        reloadAccountList();
    }

    @Override
    public void selectSymbol(String symbolId) {
        changeSymbol(symbolId);
    }

    @Override
    public List<TradeAccount> getHoldings() {
        return mAccountList;
    }

    @Override
    public void setModeHost(ModeHost modeHost) {
        mIModeHost = modeHost;
    }

    @Override
    public void setPosition(int newIndex) {
        TradeAccount previousActiveTradeAccount = mActiveTradeAccount;
        if (mAccountList != null && newIndex < mAccountList.size()) {
            mActiveTradeAccount = mAccountList.get(newIndex);
        }

        mView.showAccount(mActiveTradeAccount, mAccountType);

        if (mActiveTradeAccount == null) {
            return;
        }

        if (mSuperSymbolInfo != null) {
            requestTradeInfo();
        }

        ActiveAccountManager.setActiveAccount(mActiveTradeAccount);

        if (previousActiveTradeAccount == null
            || !previousActiveTradeAccount.getTSID().equalsIgnoreCase(mActiveTradeAccount.getTSID())) {
            mInfoQuerySvc = getInfoQuerySvc(mActiveTradeAccount);
        }

        if (mFlashPlaceOrderQueryHelper == null) {
            logger.info("setActiveTraceAccount, create FlashPlaceOrderQueryHelper");
            mFlashPlaceOrderQueryHelper = new FlashPlaceOrderHelper();
            mFlashPlaceOrderQueryHelper.setFlashPlaceOrderListener(this);
        }

        if (mFlashPlaceHoldingQueryHelper == null) {
            mFlashPlaceHoldingQueryHelper =
                new FlashPlaceOrderQueryHelper();
            mFlashPlaceHoldingQueryHelper
                .publishHoldings(new FlashPlaceOrderQueryHelper.HoldingQueryListener() {
                    @Override
                    public void onHoldingLoaded(OrderSide side, String symbolId, String dispTT,
                        String dispBS, String price, String qty, double profit) {
                        mView.showHoldingDetail(side, symbolId, dispTT, dispBS, price, qty, profit);
                    }
                });
        }

        if (previousActiveTradeAccount == null) {
            mFlashPlaceOrderQueryHelper.setActiveTraceAccount(mActiveTradeAccount);
            mFlashPlaceHoldingQueryHelper.onAccountChanged(mActiveTradeAccount);
            queryOrders();
            queryHolding();
        } else if (!previousActiveTradeAccount.getAccount()
            .equalsIgnoreCase(mActiveTradeAccount.getAccount())) {
            mFlashPlaceOrderQueryHelper.setOrderAccount(mActiveTradeAccount);
            mFlashPlaceHoldingQueryHelper
                .onAccountChanged(mActiveTradeAccount);
            queryHolding();
        }
    }

    @Override
    public void setRange(int startIndex, int endIndex) {
        mDataHolder.scrollTo(startIndex, endIndex);
    }

    @Override
    public int indexOf(String szPrice) {
        return mDataHolder.indexOfPrice(szPrice);
    }

    @Override
    public void increaseQty() {
        if (mOrderQtyHandler == null) {
            logger.info("increaseQty\uff1aOrderQtyHandler\u70baNull");
            return;
        }

        if (mSuperSymbolInfo == null) {
            logger.info("increaseQty\uff1aSuperSymbolInfo\u70baNull");
            return;
        }

        if (mTradeIDResult == null) {
            logger.info("increaseQty\uff1aTradeIDResult\u70baNull");
            return;
        }

        // The calculator returns the next quantity text from the current one; decreaseQty uses the
        // sell-side builder in the same way.
        String s = mOrderQtyHandler
            .buildBuyQtyText(getOrderQtyInfo(), true);
        mView.showQty(s);
    }

    @Override
    public void decreaseQty() {
        if (mOrderQtyHandler == null) {
            logger.info("decreaseQty\uff1aOrderQtyHandler\u70baNull");
            return;
        }

        if (mSuperSymbolInfo == null) {
            logger.info("decreaseQty\uff1aSuperSymbolInfo\u70baNull");
            return;
        }

        if (mTradeIDResult == null) {
            logger.info("decreaseQty\uff1aTradeIDResult\u70baNull");
            return;
        }

        String s = mOrderQtyHandler
            .buildSellQtyText(getOrderQtyInfo(), true);
        mView.showQty(s);
    }

    /**
     * Orders are queried for the current symbol, with the instrument type derived from
     * getTradeType, so a loaded symbol's own type takes precedence.
     */
    private void queryOrders() {
        if (DjHelper.isNullOrEmpty(mSymbolId) || mFlashPlaceOrderQueryHelper == null) {
            return;
        }

        mFlashPlaceOrderQueryHelper.queryOrders(mSymbolId,
            OrderPlaceText.toInstrumentType(getTradeType()));
    }

    private void queryHolding() {
        if (DjHelper.isNullOrEmpty(mSymbolId) || mFlashPlaceHoldingQueryHelper == null) {
            return;
        }

        // Holdings are filtered by the active account, current symbol and the order type currently
        // selected in the view.
        mFlashPlaceHoldingQueryHelper.queryBilling(mActiveTradeAccount, mSymbolId, getOT());
    }

    /**
     * Assumes mSuperSymbolInfo and mTradeIDResult are non-null; increaseQty and decreaseQty check
     * both before calling.
     */
    private OrderQtyInfo getOrderQtyInfo() {
        OrderQtyInfo oqi = new OrderQtyInfo();
        oqi.tradeAccount = mActiveTradeAccount;
        oqi.viewQty = mView.getCurrentQty();
        oqi.symbolID = mSuperSymbolInfo.getSymbolId();
        oqi.symbolInfo = mSuperSymbolInfo.getStockDetail();
        oqi.tt = FlashOrderUtils.convertTradeType(mTradeType);
        oqi.lotSize = TradeUtil.getLotSize(getTradeType(), mTradeIDResult);
        oqi.qtyLimit =
            new QtyItem(FlashOrderUtils.convertTradeType(mTradeType).getValue(),
                mTradeIDResult.symbolID1,
                mTradeIDResult.tradeID1, 1, 499);
        return oqi;
    }

    @Override
    public void setStepOrderEnabled(boolean b) {
        mEnableStepOrder = b;
    }

    @Override
    public void updateStepOrder(int step, int times) {
        mOrderStep = step;
        mOrderCount = times;
    }

    @Override
    public void loadMarket(AccountType accountType) {
        if (accountType == null) {
            return;
        }

        switch (accountType) {
            case Stock: {
                if (TradeUtil.hasTradeableHolding()) {
                    mFlagPriceType = mAppPreference.getStockFlagPriceType();
                } else {
                    mFlagPriceType = LightingOrderPriceType.LimitUpDown;
                }
                break;
            }

            case Future: {
                mFlagPriceType = mAppPreference.getOptionFlagPriceType();
                break;
            }
        }

        if (mFlagPriceType != null) {
            String bidText = "";
            String askText = "";
            switch (mFlagPriceType) {
                case LimitUpDown: {
                    bidText = mContext.getResources()
                        .getString(AppResources.StringRes.string_flash_place_price_up_limit_bid);
                    askText = mContext.getResources()
                        .getString(AppResources.StringRes.string_flash_place_price_down_limit_ask);
                    break;
                }

                case MarketPrice: {
                    bidText = mContext.getResources()
                        .getString(AppResources.StringRes.string_flash_place_market_price_bid);
                    askText = mContext.getResources()
                        .getString(AppResources.StringRes.string_flash_place_market_price_ask);
                    break;
                }

                case RangeMarketPrice: {
                    bidText = mContext.getResources()
                        .getString(AppResources.StringRes.string_flash_place_market_range_price_bid);
                    askText = mContext.getResources()
                        .getString(AppResources.StringRes.string_flash_place_market_range_price_ask);
                    break;
                }
            }
            mView.setQuoteText(bidText, askText);
        }

        // The reveal type is re-read each time so a preference change takes effect without
        // rebuilding the table.
        mDataHolder.setOrderSummaryType(mAppPreference.getTransactionRevealType());
    }

    @Override
    public void reload() {
        mVisible = true;
        // reload registers every listener and onStop removes them, so the two calls must stay
        // paired.
        TradeServiceHost.addStatusCallback(this);
        DataEventDispatcher.addListener(this);
        mIModeHost.QuoteSvc().addListener(this);
        DataAgentFactory.getTradeManager("").addAccountChangeListener(this);
        // Resubscribes quotes only when a ready symbol key exists; setQuoteRef ignores the call
        // otherwise.
        setQuoteRef(true);

        // Orders and holdings are refreshed only if an account was already activated before the
        // screen returned.
        if (mFlashPlaceOrderQueryHelper != null && mActiveTradeAccount != null) {
            mFlashPlaceOrderQueryHelper.setActiveTraceAccount(mActiveTradeAccount);
            queryOrders();
            queryHolding();
        }
    }

    @Override
    public void onStop() {
        mVisible = false;
        TradeServiceHost.removeStatusCallback(this);
        DataEventDispatcher.removeListener(this);
        DataAgentFactory.getTradeManager("").removeAccountChangeListener(this);
        setQuoteRef(false);
        mIModeHost.QuoteSvc().removeListener(this);

        if (mFlashPlaceOrderQueryHelper != null) {
            mFlashPlaceOrderQueryHelper.refreshOrders();
        }

        if (mFlashPlaceHoldingQueryHelper != null) {
            mFlashPlaceHoldingQueryHelper.onStart();
        }
    }

    @Override
    public void setOpenOnStart(boolean b) {
        mIsOpenOnStart = b;
    }

    @Override
    public void onSymbolSelected(SymbolQuery symbolQuery) {
        applySymbolData(symbolQuery);
    }

    @Override
    public void onAccountAdded(Object owner, String szAID, String szAcc) {
        boolean bAccListEmpty = mActiveTradeAccount == null;
        reloadAccountList();

        if (bAccListEmpty) {
            if (mSuperSymbolInfo != null) {
                requestTradeInfo();
            }
        }
    }

    @Override
    public void onAccountRemoved(Object owner, String tsID, String aid) {
        reloadAccountList();
    }


    @Override
    public void onQuoteTableUpdate(String symbol, SettleState settleState,
        QuoteValue[] values, Field[] fields) {
        if (mISymbolKey != null && mISymbolKey.matches(symbol)) {
            logger.info("onQuoteTableUpdate: {}", symbol);
            mDataHolder.updateQuote(fields, mSuperSymbolInfo);
        }
    }

    @Override
    public int[] getQuoteDataItemFieldID() {
        return FlashPriceTable.FIELD_ID;
    }

    @Override
    public int[] getQuoteFieldID() {
        return FlashPriceTable.FIELD_ID;
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        if (mVisible && mISymbolKey != null
            && event.mKind == DataEvent.DataEventKind.SymbolInfo) {
            // The event's first element is a comma-separated symbol list; every entry that matches
            // the current key refreshes it and rebuilds the symbol info, so a duplicate entry does
            // so twice.
            String[] symbols = ((String) ((Pair2) event.mTypeObj).first).split(",");
            for (String szSymbol : symbols) {
                if (mISymbolKey.matches(szSymbol)) {
                    mISymbolKey.refresh();
                    handleSymbolInfoReady();
                }
            }
        }
    }

    @Override
    public void onFlashPriceListChanged(List<FlashPrice> datas, int scrollX, int scrollY,
        int pos, boolean b) {
        logger.info("onPriceUpdate:{}", datas.size());
        mView.setLoadingViewVisibility(false);
        mView.updatePrice(datas, scrollX, scrollY, pos, b);
    }

    @Override
    public void onHeaderFieldsChanged(Field[] fields) {
        mView.showFields(fields);
    }

    @Override
    public void onFlashTotalsChanged(String szBid, String szAsk) {
        mView.showOrderInfoPrices(szBid, szAsk);
    }

    @Override
    public void onOrderDataUpdate(List<PriceLevel> priceLevels) {
        logger.info("onOrderDataChanged:{}");
        mDataHolder.updateOrderData(priceLevels);
    }

    /**
     * Rebuilds the symbol info from the key's detail and wraps it in a new SymbolQuery, replacing
     * any picker data. It then requests trade info, subscribes to quotes and publishes the trade
     * page parameters for the resulting product type.
     */
    private void handleSymbolInfoReady() {
        String szSymbol = mISymbolKey.getDetail() != null ? mISymbolKey.getDetail().getSymbolCode() : null;
        logger.info("handleSymbolInfoReady:{}", szSymbol);

        mSuperSymbolInfo = new TradeSymbolInfo(mISymbolKey.getDetail());
        mSymbolData = new SymbolQuery();
        mSymbolData.symbolBaseInfo = mSuperSymbolInfo;

        // Only a symbol chosen through the picker can switch the trade and account type here.
        if (mQuerySymbolInfoForChangeSymbol) {
            updateTradeTypeFromSymbol(mSuperSymbolInfo);
            mQuerySymbolInfoForChangeSymbol = false;
        }

        mView.showSymbolInfo(mISymbolKey.getDetail());

        requestTradeInfo();
        setQuoteRef(true);

        showAccountType(mISymbolKey.getDetail());

        ProductType productType = getTradeType();

        TradeParams dto = new TradeParams();
        dto.mSymbolData = mSymbolData;
        dto.setTradeType(productType);
        TradePageHolder.setTradePage(productType, dto);
    }

    /**
     * Maps the detail's market code and subtype to a product type, then to a market category for
     * the view.
     */
    private void showAccountType(StockDetail info) {
        AccountType accountType = TradeUtil.toMarketCategory(TradeUtil.getTradeType(
            info.getMarketType().getCode(),
            info.getSubType()));
        mView.showMarket(accountType);
    }


    /**
     * Runs the trade-info, stock-info and trade-date requests in that order; mSuperSymbolInfo must
     * be non-null.
     */
    private void requestTradeInfo() {
        logger.info("requestTradeRelatedInfo");
        queryTsInfo(mSuperSymbolInfo.getStockDetail());
        queryStockInfo(mSuperSymbolInfo.getStockDetail());
        requestTDate();
    }

    /**
     * Needs a valid detail, a non-empty code and an active account. The exchange id is parsed from
     * the symbol code, with 0 when none is found; replies are accepted only while their source is
     * this mInfoQuerySvc instance.
     */
    private void queryTsInfo(StockDetail info) {
        if (info == null || !info.isValid()) {
            return;
        }

        String szSymbol = info.getSymbolCode();
        if (DjHelper.isNullOrEmpty(szSymbol)) {
            return;
        }

        if (mActiveTradeAccount == null) {
            return;
        }

        mInfoQuerySvc = getInfoQuerySvc(mActiveTradeAccount);
        if (mInfoQuerySvc != null) {
            Exchange exchange =
                SymbolId.parseExchange(szSymbol, false);
            int excCode = exchange != null ? exchange.getId() : 0;
            mInfoQuerySvc.requestWithType(szSymbol, "", excCode, this, null);
        }

    }

    /**
     * Only Stock and EmgStock symbols ask for margin and day-trade info; a missing market type is
     * treated as ST_NONE.
     */
    private void queryStockInfo(StockDetail info) {
        if (mActiveTradeAccount == null) {
            return;
        }

        if (info != null && info.isValid()) {
            MarketType marketType = info.getMarketType();
            if (marketType == null) {
                marketType = MarketType.ST_NONE;
            }
            ProductType productType = TradeUtil.getTradeType(marketType.getCode(),
                info.getSubType());

            if (productType != ProductType.Stock && productType != ProductType.EmgStock) {
                return;
            }

            String szSymbol = info.getSymbolCode();
            if (DjHelper.isNullOrEmpty(szSymbol)) {
                return;
            }

            if (mInfoQuerySvc == null && mActiveTradeAccount != null) {
                mInfoQuerySvc = getInfoQuerySvc(mActiveTradeAccount);
            }

            if (mInfoQuerySvc != null) {
                mInfoQuerySvc.requestSimple(mActiveTradeAccount.getAID(),
                    szSymbol, this);
            }
        }
    }

    /**
     * The result arrives in the constructor's listener, which stores it in mTDate.
     */
    private void requestTDate() {
        if (mActiveTradeAccount != null) {
            mRequestTDateHelper.setSymbolInfo(mSuperSymbolInfo);
            mRequestTDateHelper.updateTDate(mActiveTradeAccount,
                mActiveTradeAccount.getTSID(), mTradeType, FlashOrderUtils.convertTradeType(mTradeType));
        }
    }

    private void onTradeIdResult(PairLotSizeResult result) {
        mTradeIDResult = result;
        refreshTradeIdQty();
    }

    /**
     * Errors are logged and leave the view unchanged. The description is quotaDisplayDesc when
     * present; otherwise the non-empty day-trade, short-sell and margin descriptions are joined
     * with "/". Example: "X", "" and "Z" give "X/Z".
     */
    private void onInfoQueryComplete(MarginInfoResult result) {
        if (result == null) {
            return;
        }

        if (result.error != null) {
            logger.error("TradeService, onComplete, error.msg={}",
                result.error.getName() +
                "(" +
                result.error.getCode() +
                ")");
            return;
        }

        String searchText = result.info.quotaDisplayDesc;
        if (DjHelper.isNullOrEmpty(searchText)) {
            StringBuilder msg = new StringBuilder();
            String[] tmp = new String[]{result.info.dtDesc,
                result.info.markShortDellDesc,
                result.info.qtyMargesDesc};
            for (int i = 0; i < tmp.length; i++) {
                String dispText = tmp[i];
                if (DjHelper.isNullOrEmpty(dispText)) {
                    continue;
                }
                if (msg.length() != 0) {
                    msg.append("/");
                }
                msg.append(dispText);
            }
            searchText = msg.toString();
        }
        mView.showSymbolDescription(searchText);
        boolean canDoDayTrade = false;
        if (result.info != null) {
            canDoDayTrade = result.info.canDayTrade;
        }

        mView.setSymbolSupportDayTrade(canDoDayTrade);
    }

    /**
     * No account type or None gives no accounts, and an empty list clears the active account.
     */
    private void reloadAccountList() {
        if (mAccountType == null || mAccountType == AccountType.None) {
            mAccountList = null;
        } else {
            mAccountList =
                AccountService.getInstance().getAccountsByType(mAccountType, null);
        }
        if (mAccountList == null || mAccountList.size() == 0) {
            mActiveTradeAccount = null;
            mView.showAccount(null, mAccountType);
            return;
        }

        // The account saved for this type is preferred over the current one; the first matching
        // index wins, and index 0 is used when nothing matches.
        TradeAccount savedAccount = ActiveAccountManager
                .getActiveAccountFor(mAccountType);
        TradeAccount tradeAccount = savedAccount == null ? mActiveTradeAccount : savedAccount;

        int newIndex = 0;
        for (int i = 0; i < mAccountList.size(); i++) {
            if (mAccountList.get(i).isSameAccount(tradeAccount)) {
                newIndex = i;
                break;
            }
        }

        // setPosition is skipped only when an account is active and it is the same object as the
        // saved one.
        boolean b = mActiveTradeAccount != savedAccount;
        if (mActiveTradeAccount != null && !b) {
            return;
        }
        setPosition(newIndex);
    }

    /**
     * Only data with a non-empty symbol id triggers a change, and the flag makes the ready handler
     * re-derive trade and account type.
     */
    private void applySymbolData(SymbolQuery symbolData) {
        if (symbolData != null && symbolData.symbolBaseInfo != null) {
            mSymbolData = symbolData;
            SymbolInfo symbolBaseInfo = symbolData.symbolBaseInfo;
            if (symbolBaseInfo != null && !DjHelper.isNullOrEmpty(symbolBaseInfo.getSymbolId())) {
                mQuerySymbolInfoForChangeSymbol = true;
                changeSymbol(symbolBaseInfo.getSymbolId());
            }
        }
    }

    /**
     * A new product type also refetches the trade date; a new market category resets the account
     * type, which reloads accounts, then refreshes the quick-order price setting.
     */
    private void updateTradeTypeFromSymbol(SymbolInfo info) {
        ProductType pt = TradeUtil.getTradeType(info.getMarketCode(), info.getSubType());
        if (pt != mTradeType) {
            setTradeData(pt);
            requestTDate();
        }

        AccountType accountType = TradeUtil.toMarketCategory(mTradeType);
        if (accountType != mAccountType) {
            setAccountType(accountType);
            loadMarket(mAccountType);
        }
    }

    /**
     * Clearing the lot-size result blocks ordering and quantity buttons until the new symbol's
     * result arrives; the holding panel is blanked before the new holding query.
     */
    private void changeSymbol(String szSymbol) {
        logger.info("changeSymbol:{}", szSymbol);

        if (!DjHelper.isNullOrEmpty(szSymbol)) {
            mView.setLoadingViewVisibility(true);
        }

        if (!mIsOpenOnStart) {
            mView.setPriceScrollable(false);
        }

        mTradeIDResult = null;

        applySymbolId(szSymbol);
        queryOrders();

        mView.showHoldingDetail(OrderSide.None, "", "", "", "", "", 0);
        queryHolding();
    }

    /**
     * Nothing is done without a ready key, so a subscription is never issued for a symbol whose
     * code isn't loaded.
     */
    private void setQuoteRef(boolean b) {
        if (mISymbolKey == null || !mISymbolKey.isReady()) {
            return;
        }

        if (b) {
            if (!mIsQuoteRef) {
                mIsQuoteRef = true;
                mIModeHost.QuoteSvc().subscribe(mISymbolKey.getDetail().getSymbolCode());
            }
        } else {
            if (mIsQuoteRef) {
                mIsQuoteRef = false;
                mIModeHost.QuoteSvc().unsubscribe(mISymbolKey.getDetail().getSymbolCode());
            }
        }
    }

    /**
     * Re-applying the current symbol keeps its key, table and data. Otherwise the old key is
     * unsubscribed and released and the ladder emptied; a key that is already ready is handled at
     * once, while any other waits for onSymbolDataEventCallback.
     */
    private void applySymbolId(String szSymbol) {
        mSymbolId = szSymbol;

        if (mISymbolKey != null) {
            if (mISymbolKey.matches(szSymbol)) {
                return;
            }

            setQuoteRef(false);
            mIModeHost.SymbolSvc().releaseSymbolKey(mISymbolKey);
            mISymbolKey = null;
            mSuperSymbolInfo = null;
        }

        mDataHolder.clear();
        mDataHolder.setQuoteUpdateSymbolID(szSymbol);
        mView.updatePrice(null, -1, -1, -1, false);
        mSymbolData = null;

        if (!DjHelper.isNullOrEmpty(szSymbol)) {
            mISymbolKey = mIModeHost.SymbolSvc()
                .getSymbolKey(szSymbol);
            if (mISymbolKey != null && mISymbolKey.isReady()) {
                handleSymbolInfoReady();
            }
        }
    }

    /**
     * Returns the InfoQuery sub-service of the trade service registered for the account's TSID, or
     * null with an error log when that service is absent.
     */
    private TradeService getInfoQuerySvc(TradeAccount tradeAccount) {
        DataProvider tradeSpotSvc =
            DataAgentFactory.getTradeManager(null)
            .getTradeSvc(tradeAccount.getTSID());
        if (tradeSpotSvc != null) {
            return (TradeService) tradeSpotSvc
                .getService(SubSvcType.InfoQuery);
        } else {
            logger.error("getTsInfoSvc, tradeAccount.tsID={}, tradeSpotSvc is null",
                tradeAccount.getTSID());
            return null;
        }
    }

    /**
     * Future accounts use the simple calculator; every other account type uses the detailed one.
     */
    private QtyCalcBase createOrderQtyHandler(AccountType accountType, ProductType productType) {
        if (accountType == AccountType.Future) {
            return new SimpleQtyCalc(this, productType);
        } else {
            return new DetailQtyCalc(this, productType);
        }
    }

    private void initOrderQtyHandler() {
        if (mAccountType == null || mTradeType == null) {
            return;
        }

        mOrderQtyHandler = createOrderQtyHandler(mAccountType, mTradeType);
    }

    private void refreshTradeIdQty() {
        // The calculator is created on the first lot-size result after the account type is set,
        // once both the account type and the trade type are known.
        if (mOrderQtyHandler == null) {
            initOrderQtyHandler();
        }

        // The calculator computes a default quantity for the active account, which replaces the
        // view's quantity.
        if (mOrderQtyHandler != null) {
            int qty = mOrderQtyHandler
                .calcQty(mActiveTradeAccount,
                    true, true, true);
            mView.showQty(String.valueOf(qty));
        }
    }

    /**
     * Raises or clears mIsProcessingMsnShowing together with the host notification, so
     * onStatusChange knows whether a request is pending.
     */
    public void showProcessingMsn(boolean b, String tips) {
        if (mIModeHost == null) {
            logger.info("showProcessingMsn\uff1aModeHost\u70baNull");
            return;
        }

        if (b) {
            mIModeHost.onModeWindowNotify(this, ModeAction.ShowProcessingMsn, null,
                tips);
            mIsProcessingMsnShowing = true;
        } else {
            mIModeHost.onModeWindowNotify(this, ModeAction.HideProcessingMsn, null,
                tips);
            mIsProcessingMsnShowing = false;
        }
    }

    /**
     * Shows a result message, then hides it after TRANSMIT_RESULT_TIME on the main thread. When
     * the screen is hidden nothing is shown, and the processing flag is left as it was.
     */
    private void showCountdownProcessingMsn(Object useObject) {
        if (mIModeHost == null) {
            logger.error("sendCountdownProcessingMsnNotify\uff1aModeHost\u70baNull");
            return;
        }
        if (!mVisible) {
            logger.info("sendCountdownProcessingMsnNotify\uff1aIvVisible\u72c0\u614b\u4e0d\u505a\u8655\u7406");
            return;
        }

        mIModeHost.onModeWindowNotify(this, ModeAction.ShowProcessingMsn, null,
            useObject);

        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIModeHost.onModeWindowNotify(this, ModeAction.HideProcessingMsn, null,
                    useObject);
            }
        }, TRANSMIT_RESULT_TIME);

        mIsProcessingMsnShowing = false;
    }

    /**
     * Four title resources, chosen by whether the account is cert-related and whether the action
     * is a cancel.
     */
    private int getConfirmTitleRes(boolean b, TradeAccount act) {
        if (TradeUtil.isCertRelated(act)) {
            return b ?
                AppResources.StringRes.string_flash_place_systrade_del_order
                : AppResources.StringRes.string_place_cache_box_confirm_systrade_title_new;
        } else {
            return b ?
                AppResources.StringRes.string_flash_place_del_order
                : AppResources.StringRes.string_place_cache_box_confirm_title_new;
        }
    }

    @Override
    public void onInfoResult(TradeService src, MarginInfoResult result) {
        if (src == mInfoQuerySvc) {
            onInfoQueryComplete(result);
        }
    }

    @Override
    public void onLotSizeResult(TradeService src, PairLotSizeResult result) {
        if (src == mInfoQuerySvc) {
            onTradeIdResult(result);
        }
    }

    @Override
    public void onStrResult(TradeService src, StrResult s, Object useObject) {

    }

    @Override
    public void onOverseaResult(TradeService src, OverseaItemMapResult s) {

    }

    @Override
    public void onTradeResult(String s, boolean b, OrderResponse resp) {
        if (!b) {
            return;
        }

        showProcessingMsn(false, ThemeManager.getInstance()
            .getString(AppResources.StringRes.string_flash_place_delete_order_processing_msn));
        if (resp.state == OrderState.Error) {
            logger.info("onDeleteOrderResult ErrorCode\uff1a{} ErrorMessage\uff1a{}", resp.error.getCode(),
                resp.error.getName());
            showCountdownProcessingMsn(new Triple(AppResources.DrawableRes.icon_d_01, ThemeManager.getInstance()
                .getString(AppResources.StringRes.string_flash_place_send_order_fail), resp.error.getName()));
        } else {
            showCountdownProcessingMsn(new Pair2(AppResources.DrawableRes.icon_d_02, ThemeManager.getInstance()
                .getString(AppResources.StringRes.string_flash_place_send_order_transmit_success_msn)));
        }
    }

    @Override
    public void onError(NamedItem error) {
        logger.info("onDeleteOrderError ErrorCode\uff1a{} ErrorMessage\uff1a{}", error.getCode(), error.getName());
        showCountdownProcessingMsn(new Pair2(AppResources.DrawableRes.icon_d_01,
        ThemeManager.getInstance()
        .getString(AppResources.StringRes.string_flash_place_send_order_transmit_fail_msn)));
    }

    @Override
    public void onOrdersSubmitted() {
        if (mIsBatchConfirmPopup) {
            closeBatchConfirm();
        }

        showProcessingMsn(true, ThemeManager.getInstance()
            .getString(AppResources.StringRes.string_flash_place_delete_order_processing_msn));
    }

    @Override
    public TradeAccount getTradeAccount() {
        return mActiveTradeAccount;
    }

    @Override
    public OrderSide getBS() {
        return null;
    }

    @Override
    public PriceType getPT() {
        return null;
    }

    @Override
    public com.garnebex.djcoretrade.data.order.ProductType getTT() {
        return FlashOrderUtils.convertTradeType(mTradeType);
    }

    @Override
    public com.garnebex.djcoretrade.data.order.AccountType getOT() {
        return mView.getOT();
    }

    public TimeInForce getCondition() {
        return mView.getCond();
    }

    @Override
    public String getPrice() {
        return null;
    }

    @Override
    public void onStatusChange(Object owner, String tsid, SpotConnectionManager.SpotStatus newStatus,
        ConnectionInfo disconnectInfo) {
        TradeAccount activeTradeAccount = mActiveTradeAccount;
        if (activeTradeAccount == null) {
            logger.info("IDSConnectionStatusCallback_onStatusChange\uff1aActiveTradeAccount\u70baNull");
            return;
        }

        String szActiveTSID = activeTradeAccount.getTSID();
        if (!tsid.equals(szActiveTSID)) {
            logger.info("IDSConnectionStatusCallback_onStatusChange\uff1a\u65b7\u7dda\u7684TSID\u8207Active\u4e0d\u540c\uff0c\u65b7\u7ddaTSID = {} \uff0c Active TSID = {}", tsid, szActiveTSID);
            return;
        }

        if (newStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            logger.info("onStatusChange\uff1a\u91cd\u9023\u63a5\u7e8c\u5931\u6557");

            if (mFlashPlaceOrderQueryHelper != null) {
                mFlashPlaceOrderQueryHelper.setActiveTraceAccount(mActiveTradeAccount);
                queryOrders();
            }

            if (mFlashPlaceHoldingQueryHelper != null) {
                mFlashPlaceHoldingQueryHelper.onAccountChanged(mActiveTradeAccount);
                queryHolding();
            }

            if (mSuperSymbolInfo != null) {
                requestTradeInfo();
            } else {
                logger.info("IDSConnectionStatusCallback_onStatusChange\uff1a\u91cd\u9023\u63a5\u7e8c\u5931\u6557 SuperSymbolInfo\u70baNull");
            }

            if (mIsProcessingMsnShowing) {
                logger.info("onStatusChange\uff1a\u91cd\u9023\u63a5\u7e8c\u5931\u6557\uff0c\u6536\u6389\u300c\u59d4\u8a17\u50b3\u7b97\u4e2d\u300d\u4e26\u986f\u793a\u300c\u50b3\u9001\u5931\u6557\u300d");
                showCountdownProcessingMsn(new Pair2(AppResources.DrawableRes.icon_d_01, ThemeManager.getInstance()
                    .getString(AppResources.StringRes.string_flash_place_send_order_transmit_fail_msn)));
            }

        } else if (newStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            logger.info("onStatusChange\uff1a\u91cd\u9023\u63a5\u7e8c\u6210\u529f");
            queryOrders();
        }
    }

    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType type) {
        return null;
    }

    @Override
    public String getSymbolID() {
        return null;
    }
}
