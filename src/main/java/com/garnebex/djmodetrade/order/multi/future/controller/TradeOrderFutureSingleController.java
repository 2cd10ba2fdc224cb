/*
 * Runs the single-leg futures order form: it hooks itself to the view's listeners, builds fresh
 * symbol, quantity, price and info sub-presenters on each view reset, and reacts to symbol,
 * account, price-type, quantity and order-type changes. A new symbol clears the old one, then
 * requests symbol info, TS info (the lot-size and trade-ID answer) and a trade-price subscription.
 * Each async answer (onSymbolInfoReady, onEvent, onLotSizeResult, onStrResult) then updates
 * limits, price, margin and tab state. Requests go out only while the panel is visible and their
 * dirty flag is set, so visibility changes, reconnects and TS ID changes re-mark the flags. Buy
 * and sell pass a trade-ID check, quantity and price validation and an optional confirm view
 * before a NewOrderHandler sends the order.
 */
package com.garnebex.djmodetrade.order.multi.future.controller;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView;
import com.garnebex.djmodetrade.order.multi.BaseTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter;
import com.garnebex.djmodetrade.order.multi.QtySubPresenter;
import com.garnebex.djmodetrade.order.multi.SymbolTitlePresenter;
import com.garnebex.djmodetrade.order.multi.TradeInfoController;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One object serves as the callback for the view, the sub-presenters, the symbol info wrapper, the
 * trade-price query, the quantity-limit source, the trade services and the confirm view, so every
 * async answer arrives here and is filtered by visibility and by which source or token sent it.
 */
public class TradeOrderFutureSingleController extends BaseTradeOrderSubPresenter implements EventReceiver, SymbolInfoCallback,
        TradeService.TradeCallback,
        TradeRefreshListener,
        ResultListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener,
        TradeOrderFutureView.LimitPriceClickListener,
        TradeOrderFutureView.OrderTypeChangeListener,
        AbsTradeOrderView.AccountChangeListener,
        AbsTradeOrderView.FunctionClickListener,
        AbsTradeOrderView.PriceChangeListener,
        AbsTradeOrderView.QtyChangeListener,
        AbsTradeOrderView.SymbolSelectClickListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Prefix for the log lines written by this controller.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Built in onViewReset and replaced on every reset, so it is null before the first reset.
     */
    protected SymbolTitlePresenter mSymbolSelectHandler;
    /**
     * The handler of the last placed order, kept so onCancelOrder2 can cancel it; it is dropped
     * when the TS ID changes.
     */
    protected NewOrderHandler mNewOrderHandler;
    protected boolean mIsSearchVisible = false;
    /**
     * Full symbol info delivered by onSymbolInfoReady for the current symbol. It is read for the
     * trading state, the quantity limits, the org ID and validation, and it is cleared in
     * clearSymbolData.
     */
    protected TradeSymbolInfo mSymbolInfo;
    /**
     * Starts true so the first requestSymbolInfo sends; only onSymbolInfoReady for the current
     * symbol sets it false.
     */
    protected boolean isSymbolInfoDataDirty = true;
    /**
     * A quote ID or market name taken from an incoming symbol whose full info must be fetched
     * first. When it is not empty, onSymbolInfoReady treats a matching answer as that resolution
     * rather than as an update.
     */
    protected String mSymbolQuoteID = "";
    /**
     * The list ID of the last incoming symbol, copied into the SymbolQuery that buildSymbolData
     * makes after resolution.
     */
    protected String mListID;
    /**
     * True only while onSymbolInfoReady re-enters onTabTypeSelected with resolved data, so that
     * call skips the resolution step instead of requesting the info again.
     */
    private boolean mIsQuoteIDResolved = false;

    public TradeOrderFutureSingleController(Context context, TradeOrderFutureView view,
                                       AbsTradeOrderMultiSubView parentView,
                                       AbsTradeOrderController parentController) {
        super(context, view, parentView, parentController);

        // The default time-in-force comes from TradeDefaults for the current account and the
        // futures product.
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Future);

        mView.setOnAccountChangeListener(this);
        // This callback is removed only in unregisterListener, so it stays attached until that is
        // called.
        mTradeQtyLimitEntry.addCallback(this);
    }

    /**
     * The symbol, tab, quantity, price and limit-price listeners are attached only once the symbol
     * is ready; the account listener was attached in the constructor.
     */
    @Override
    protected void onSymbolReady() {
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    /**
     * Creates new sub-presenters on every reset and rebinds the view's select-click listeners to
     * them, because the view would otherwise still point at the previous instances.
     */
    @Override
    protected void onViewReset() {
        mSymbolSelectHandler = new SymbolTitlePresenter(mContext, mView, false, com.garnebex.djcore.data.trade.ProductType.Future);
        mSymbolSelectHandler.refresh();

        mQtyHandler = new QtySubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Future);
        // The quantity presenter gets the futures trade type before its limits are refreshed.
        mQtyHandler.setCurrentTT(ProductType.F_FUTURE);
        mQtyHandler.refreshQtyLimit();

        mPriceHandler = new PriceSubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Future);
        mPriceHandler.refreshPrice();

        mInfoHandler = new TradeInfoController(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Future);
        mInfoHandler.reset();

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    public void unregisterListener() {
        super.unregisterListener();
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Handles a symbol change in two phases. A symbol carrying a quote ID or market name is not
     * applied yet: the ID is stored, its info is requested and the method returns.
     * onSymbolInfoReady later calls back here with the resolved SymbolQuery and mIsQuoteIDResolved
     * set, which skips the first block. Otherwise the old symbol is cleared, the new one is pushed
     * to every sub-presenter, and symbol info, TS info and price are requested again.
     */
    @Override
    protected void onTabTypeSelected(SymbolQuery symbolData) {
        // Compares references, so a new SymbolQuery for the same symbol is still processed.
        if (mSymbolData == symbolData) {
            return;
        }
        // Stored before the possible early return so buildSymbolData can reuse the list ID after
        // resolution.
        mListID = symbolData.listID;
        if (!mIsQuoteIDResolved && symbolData.symbolBaseInfo.getDetail() != null) {
            // The quote ID wins over the market name; if both are empty, mSymbolQuoteID keeps
            // whatever value it already had.
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getQuoteId())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getDetail().getQuoteId();
            } else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getMarketName())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getDetail().getMarketName();
            }

            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
                // Marks the symbol info dirty and requests it only while the panel is visible.
                refreshSymbolInfo(mSymbolQuoteID, true);
                return;
            }
        }

        // kept before the reset below, which clears mSymbolData
        SymbolQuery previousSymbolData = mSymbolData;
		logger.debug("{}, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}, mIsDisconnect={}",
									TAG, mPriceType,
											  mView.getCurrentPrice(),TradeUtil.isNumeric(mView.getCurrentPrice()), mIsDisconnect);
		// Price limits are refreshed on every change, and once more after a disconnect when the
		// current price text is numeric; the disconnect flag is then cleared.
		mPriceHandler.updatePriceLimit();
		if(mIsDisconnect) {
			if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
				mPriceHandler.updatePriceLimit();
			}
			mIsDisconnect = false;
		}
        // Does nothing when no symbol was set; otherwise it nulls mSymbolData and clears the
        // sub-presenters.
        resetSymbolSelection();

        // The next line reads mSymbolData, which resetSymbolSelection has just nulled, so it
        // depends on the base call storing the new symbol.
        super.onTabTypeSelected(symbolData);

        updateQtyLimit(ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getDetail());

		logger.debug("QTY issue, changeSymbolData, symbolData.symbolBaseInfo.getSymbolID()={}",symbolData.symbolBaseInfo.getSymbolId());
        mParentView.setSymbolData(symbolData);

        mView.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mSymbolSelectHandler.setSymbolData(symbolData);
        mPriceHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mQtyHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());

        mSymbolSelectHandler.refreshView();

        // Keeps the quantity field disabled while the new symbol's data loads.
        mQtyHandler.setQtyEnabled(false);

        // A quantity handed over from a holding is moved into the field once and then cleared, so
        // only the next symbol receives it.
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        mPriceHandler.setResetToDefault(false);
        mView.setMarketEnabled(false);
        mInfoHandler.updateInfoGroupLayout();

        // With the trade-date reference enabled, the trade order (date and session) is built now
        // from the account's TS ID and the symbol ID; otherwise checkTradeIdThenSubmit builds it
        // at submit time.
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            mTDate = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Future,
                    ProductType.F_FUTURE, symbolData.symbolBaseInfo.getSymbolId());
        }

        // Forces the next requestTradePrice to send and the next ready price to be written into
        // the field.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;

        logger.debug("{}, changeSymbolData, mIsPriceNeedUpdate={}", TAG, mIsPriceUpdate);

        // onResult turns reset-to-default on before calling here; it is turned off again after the
        // quantity presenter has received the symbol above.
        refreshQtyHandler(false);

        // Unsubscribes the price of the symbol that was current before this change, using the
        // reference saved before the reset.
        if (previousSymbolData != null) {
            unRequestTradePrice(previousSymbolData.symbolBaseInfo.getSymbolId());
        }

        mParentController.clearFieldsByAction(EventType.CHANGE_PRODUCT);

        // An empty ID sends nothing, because requestSymbolInfo skips empty IDs.
        refreshSymbolInfo(mSymbolData != null && mSymbolData.symbolBaseInfo != null ? mSymbolData.symbolBaseInfo.getSymbolId() : "", true);

        refreshTsInfo(true);
    }

    /**
     * The parent's tab is enabled when an account and a symbol exist and the price and quantity
     * texts are both non-empty. The text is not checked for validity here, so a price of "abc"
     * still enables the tab; validation happens in validateAndSubmit.
     */
    private void updateBuySellButtonState() {
		logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mSymbolInfo={}, mPrice={}, qty={}",
									TAG, mCurrentAccount, mSymbolInfo, mView.getCurrentPrice(), mView.getCurrentQty());

        if (mCurrentAccount != null && mSymbolData != null && !DjHelper.isNullOrEmpty(mView.getCurrentPrice())
                && !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mParentView.updateTabState(true, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
        } else {
            mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
        }
    }

	@Override
	public void onSymbolSelected(Object sender) {
		// A click on the symbol selector always opens the search.
		showSymbolSearch();
	}

    public void showSymbolSearch() {
        openSearchView();
    }

	/**
	 * The search opens only when exactly one receiver is registered under "TRADE_FO_OPEN_SEARCH";
	 * with none or several, nothing happens. This controller is passed in the callback positions,
	 * along with the current list ID or an empty string.
	 */
	private void openSearchView() {
            String listID = mSymbolData != null ? mSymbolData.listID : "";
            LinkedList<Object> receivers = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
            if (receivers.size() == 1) {
                TradeDataCallback receiver = (TradeDataCallback) receivers.get(0);
                receiver.notifyResult(this, com.garnebex.djcore.data.trade.ProductType.Future, this, this, listID, null, null);
            }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            onBecomeVisible();
        } else {
            onBecomeInvisible();
        }
    }

    /**
     * Chooses the account in order: the active account; the view's own account if it is among the
     * futures accounts; the parent's futures account; otherwise a no-account message. Then, if a
     * symbol is set, it restores the price state and re-requests only the data that is still
     * marked dirty.
     */
    private void onBecomeVisible() {
        if (getActiveAccount() != null) {
            mView.setSelectAccount(getActiveAccount());
        } else if (containsAccount(AccountType.Future, mView.getTradeAccount())) {
            // Passing false adopts the view's account without sending an account-change notice.
            onAccountCheckedChanged(false);
        } else {
            TradeAccount account = mParentController.getAccountByType(AccountType.Future);
            if (account != null) {
                mView.setSelectAccount(account);
            } else {
                mView.showNoAccount();
            }
        }

        // The quantity-limit source follows the current account, even when that account is null.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

		logger.debug("{}, onVisible, orderType={}, mCond={}", TAG, mOrderType, mCondType);
        mParentView.showTradeEvent(mCondType);
        mParentView.handleCommand(mOrderType);
        mParentView.hideTradeEvent(mCondType);

        updateBuySellButtonState();

        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                mTDate = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Future,
                        ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getSymbolId());
            }
            // Reports the cached price state, or a not-ready state when no price item is cached.
            if (mTradePriceItem != null) {
                notifyTradeResult(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                notifyTradeResult(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            }

			logger.debug("{}, onVisible, mPrice={}, isValidPrice={}", TAG, mView.getCurrentPrice(), mView.isValidPrice(mView.getCurrentPrice()));
            // An invalid price is reset and a fresh market price is fetched with the flags forced.
            // A valid typed price is kept, and the price is requested only if it is still marked
            // dirty.
            if (!mView.isValidPrice(mView.getCurrentPrice())) {
                mPriceHandler.resetPrice();
                onLimitPriceClick();
            } else {
                refreshTradePrice(false);
            }

            mIsPriceSelectNeedUpdate = true;

            updateTradePriceView();

            // These non-forced refreshes resend only if their flags are still dirty from an
            // earlier change.
            refreshTsInfo(false);
            refreshCost(false);
        }
    }

    /**
     * Drops the price subscription and callback, and marks the price dirty so that becoming
     * visible again re-queries it.
     */
    private void onBecomeInvisible() {
		logger.debug("{}, onInVisible, mSymbolData={}", TAG, mSymbolData);
        if (mSymbolData != null) {
            unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
            releaseTradePriceEntry();

            isTradePriceDataDirty = true;

            notifyTradeResult(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
        }
    }

    @Override
    public boolean isOrderReady() {
        if (isConfirmViewVisible()) {
            closeConfirmView();
            return true;
        }

        return false;
    }

    /*********************************
     * Callback Interface
     ***********************************/
    @Override
    public void onAccountCheckedChanged(boolean hasAccountHint) {
        TradeAccount account = mView.getTradeAccount();
        if (account != mCurrentAccount) {
            if (hasAccountHint) {
                notifyAccountChanged(account, false);
            }

            mCurrentAccount = account;

            mTradeQtyLimitEntry.setAccount(mCurrentAccount);

            setActiveAccount(mCurrentAccount);

            if (mSymbolData != null) {
                if (AppConfig.mEnableTDateRef && account != null) {
                    mTDate = createTradeOrder(account, account.getTSID(), com.garnebex.djcore.data.trade.ProductType.Future,
                            ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getSymbolId());
                }

                refreshTsInfo(true);
            }

            updateBuySellButtonState();

            mParentView.setSelectAccount(account);
        }
    }

    @Override
    public void onPriceTypeChanged(PriceType priceType) {
        logger.debug("{}, onPriceChanged, mPrice={}, changeType={}, mPriceType={}", TAG, mView.getCurrentPrice(), priceType, mPriceType);
        if (priceType != null) {
            if (mPriceType != priceType) {
                mParentView.showTradeEvent(mCondType);
            }

            // When the type is None and the parent asks for a condition reset, the ROD event is
            // hidden.
            if (priceType == PriceType.None && mParentView.isResetCond()) {
                mParentView.hideTradeEvent(TimeInForce.ROD);
            }

            mParentView.resetCond();

            if (priceType != PriceType.None) {
                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;

                    mIsPriceUpdate = true;
                } else {
                    if (mPriceType != priceType) {
                        mPriceType = priceType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    }
                }
            } else {
                mPriceType = priceType;
            }
        } else {
            mPriceType = priceType;

            mIsPriceUpdate = false;
        }

        updateBuySellButtonState();
    }

    @Override
    public void onQtyChanged() {
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            clearQtyInfo();
        } else {
            refreshCost(true);
        }

        updateBuySellButtonState();
    }

    @Override
    public void onResult(final SymbolQuery symbolData) {
        refreshQtyHandler(true);
        setUpdatePrice(true);
        onTabTypeSelected(symbolData);
    }

    public void refreshQtyHandler(boolean isResetDefault) {

        mQtyHandler.setResetToDefault(isResetDefault);
    }

    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType ot) {
        if (mOrderType != ot) {
            logger.debug("{}, onOrderTypeChanged, orderType={}", TAG, ot);
            mOrderType = ot;

            if (isVisible()) {
                updateOrderTypeViews(ot);

                if (ot == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO ||
                        ot == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT ||
                        ot == com.garnebex.djcoretrade.data.order.AccountType.F_DAYTRADE) {
                    refreshCost(true);
                }
            }
        }
    }

    /**
     * The quantity field is enabled only while its text is empty; updateTradePriceView may then
     * write a price, because mIsPriceSelectNeedUpdate is set first.
     */
    protected void updateOrderTypeViews(com.garnebex.djcoretrade.data.order.AccountType ot) {
        if (isVisible()) {
            mIsPriceSelectNeedUpdate = true;

            if (mView.getCurrentQty().length() == 0) {
                mQtyHandler.setQtyEnabled(true);
            } else {
                mQtyHandler.setQtyEnabled(false);
            }

            updateTradePriceView();

            mInfoHandler.setOrderType(ot);
            mInfoHandler.updateInfoGroupLayout();
        }
    }

    @Override
    public void onSymbolSelected(TimeInForce cond) {
        logger.debug("{}, onCondTypeChanged, mCond={}", TAG, cond);
        if (mCondType != cond) {
            mCondType = cond;
        }
    }

    @Override
    public void onTabTypeSelected(OrderSide side) {
        updateBuySellButtonState();
    }

    @Override
    public void onLimitPriceClick() {
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);

        refreshTradePrice(true);
    }

    /**
     * The dirty flag is set whether or not the panel is visible; the request itself goes out only
     * while visible.
     */
    protected void refreshSymbolInfo(String symbolID, boolean isSetDirty) {
        if (isSetDirty) {
            isSymbolInfoDataDirty = true;
        }
        if (isVisible()) {
            requestSymbolInfo(symbolID);
        }
    }

    private void requestSymbolInfo(String symbolID) {
        // The wrapper is the shared singleton, obtained on first use. A clean flag or an empty ID
        // sends nothing.
        if (isSymbolInfoDataDirty && !DjHelper.isNullOrEmpty(symbolID)) {
            if (null == mSymbolInfoWrapper) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }
			logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    /**
     * 移除報價
     */
    public void unRequestTradePrice(String productValue) {
        // Does nothing when no price entry exists. The cached item is cleared only if it belongs
        // to this symbol, so an item for a newer symbol survives.
        if(mTradePriceEntry!=null){
			logger.debug("{}, unRequestTradePrice, symbolID={}",
										TAG, productValue);
            mTradePriceEntry.removeSymbols(productValue);
			if(mTradePriceItem != null && mTradePriceItem.getSymbolId().equals(productValue)) {
				mTradePriceItem = null;
			}
        }
    }

    /**
     * Setting the price dirty also asks for the price field to be updated once a ready item
     * arrives.
     */
    protected void refreshTradePrice(boolean isSetDirty) {
        if (isSetDirty) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isVisible()) {
            requestTradePrice();
        }
    }

    /**
     * Needs a dirty flag and the base checks on the symbol and its info to pass; onSymbolInfoReady
     * re-runs this after storing mSymbolInfo. The cached item read right after querySymbols may be
     * missing or not ready. In that case updateTradePriceView returns early and the spinner stays
     * until onEvent brings a ready item.
     */
    private void requestTradePrice() {
		if (!isTradePriceDataDirty || !checkSymbol(mSymbolData) || !checkOrder(mSymbolInfo)) {
			return;
		}

        ensureTradePriceEntry();
		logger.debug("{}, reqeustTradePrice, mPriceType={}",
									TAG, mPriceType);
        // The loading indicator is shown only for null, LIMIT or None types, the types whose price
        // comes from the market.
        if (mPriceType == null || mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) {
            mView.setPriceLoading(true);
        }
        mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
        mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
		logger.debug("{}, reqeustTradePrice, symbolID={}, mTradePriceItem={}",
									TAG, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem);
        updateTradePriceView();
    }

    protected void refreshTsInfo(boolean isSetDirty) {
        if (isSetDirty) {
            isTSInfoDirty = true;
        }
        if (isVisible()) {
            requestTsInfo();
        }
    }

    private void requestTsInfo() {
        // The service is looked up from the account's TS ID. The token is not kept;
        // onLotSizeResult matches answers by service and symbol ID instead. When no service
        // exists, an error is logged and the flag stays dirty, so a later refresh retries.
        if (isVisible() && isTSInfoDirty && checkSymbol(mSymbolData) && mCurrentAccount != null) {
            mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());
            if (mCurrentTsInfoSvc != null) {
                Object token = new Object();
                mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, mSymbolData.symbolBaseInfo.getExchangeID(), this, token);
            } else {
				logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }

    protected void refreshCost(boolean isSetDirty) {
        // no cost query for offset orders
        if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            if (isSetDirty) {
                isCostDirty = true;
            }
            if (isVisible()) {
                // Dropping the current receiver token makes onStrResult ignore any late answer to
                // the previous query.
                clearCostQuery();
                scheduleCostQuery(isSetDirty);
            }
        }
    }

    /**
     * Debounces cost queries: each call cancels the pending task and posts a new one 300 ms later.
     * If "1", "12" and "120" are typed within 300 ms of each other, only one query runs, for 120.
     */
    private void scheduleCostQuery(boolean isDataDirty) {
        cancelCostQuery();

        if (shouldQueryCost()) {
            mCostTsk = new BaseTradeOrderSubPresenter.CostTask();
            mHandler.postDelayed(mCostTsk, 300L);
        }
    }

    /**
     * The progress indicator is hidden only when a pending task was actually cancelled.
     */
    private void cancelCostQuery() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;

            mView.setInfoProgressVisible(false);
        }
    }

	protected boolean shouldQueryCost() {
		// For example, "12" passes; "0", "abc" and "3000000000" return false; an empty or null
		// text returns false before parsing.
		if (isCostDirty && mCurrentAccount != null && mSymbolData != null) {
			String qtyStr = mView.getCurrentQty();
			if (qtyStr != null && qtyStr.length() > 0) {
				// Non-numeric text or values beyond int range never query cost. A quantity of 0
				// never queries cost.
				int qty;
				try {
					qty = Integer.parseInt(qtyStr);
				} catch (NumberFormatException e) {
					return false;
				}
				if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET && qty != 0) {
					return true;
				}
			}
		}

		return false;
	}

    /**
     * Nulling the token means an answer to the earlier query no longer matches in onStrResult.
     */
    protected void clearCostQuery() {
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;

            mView.setInfoProgressVisible(false);
        }
    }

    protected void clearQtyInfo() {
        // Shows an empty margin value while the quantity is cleared.
        if (isVisible()) {
            mInfoHandler.showEmptyBailMoney();
        }
    }

    @Override
    protected boolean requestCost() {
        if (isCostDirty && mCurrentAccount != null && checkSymbol(mSymbolData)) {
            String qtyStr = mView.getCurrentQty();
            if (qtyStr != null && qtyStr.length() > 0) {
                int qty = Integer.parseInt(qtyStr);
                if (qty != 0) {
                    logger.debug("{}, requestCost, tsID={}", TAG, mCurrentAccount.getTSID());
                    logger.debug("{}, requestCost, mCurrentTsInfoSvc={}", TAG, DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()));
                    mQueryCostEntry = new Object();
                    DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID());
                    if(dataProvider != null) {
                        // The session comes from mTDate, or is empty without one; when orders are
                        // not available, "0" is sent instead.
                        String tDate = mTDate != null ? mTDate.getSession() : "";
                        if(!isOrderAvailable()) {
                            tDate = "0";
                        }
                        // This overwrites mCurrentTsInfoSvc, the same field that onLotSizeResult
                        // compares its data source against.
                        mCurrentTsInfoSvc = (TradeService) dataProvider.getService(SubSvcType.InfoQuery);
                        mCurrentTsInfoSvc.sendQueryByTrade(mSymbolData.symbolBaseInfo.getSymbolId(),
                                mOrderType, qty,
                                tDate, this, mQueryCostEntry);

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Does nothing until a ready price item exists. Then it sets the up and down limits, reports
     * the state and, if an update is pending, writes a price. A trading state of -1 resets the
     * field; otherwise the last price is used, or the previous close when the last price is blank.
     * For example, a blank last price with a previous close of "17250" writes "17250", and only if
     * isUpdatePrice() allows it.
     */
    protected void updateTradePriceView() {
        if (isVisible()) {
			logger.debug("{}, updateTradePriceItemView, mTradePriceItem={}",TAG, mTradePriceItem);
            if (mTradePriceItem == null) {
                return;
            } else if (!mTradePriceItem.mIsReady) {
                return;
            }

			logger.debug("{}, updateTradePriceItemView, mView.getCurrentPrice().length()={}",TAG, mView.getCurrentPrice().length());
			logger.debug("{}, updateTradePriceItemView, mIsPriceSelectNeedUpdate={}, mIsPriceUpdate={}",TAG, mIsPriceSelectNeedUpdate, mIsPriceUpdate);

            updateUpDownLimit();
            notifyTradeResult(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                    mPriceHandler.resetPrice();
                } else if (checkTradePrice(mTradePriceItem)) {
                    String priceString = mTradePriceItem.mPriceValue;
                    if (QuoteFormatUtil.isBlankValue(priceString)) {
                        priceString = mTradePriceItem.mPreClose;
                    }
					logger.debug("{}, updateTradePriceItemView, mIsPriceDataDirty={}, mTradePriceItem={}, priceString={}",
											TAG, mIsPriceSelectNeedUpdate, mTradePriceItem, priceString);
                    if (priceString != null && priceString.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString)) {
						logger.debug("{}, updateTradePriceItemView, trace, mPriceHandler, priceString={}",TAG, priceString);
                        if (isUpdatePrice()) {
                            mPriceHandler.setCurrentPriceValue(priceString);
                            mPriceHandler.setResetToDefault(false);
                        }
                    }
                }

                // Both pending flags are cleared even when no price was written, so the next write
                // needs a new request.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            // The spinner and the dirty flag are cleared only once a ready item has arrived.
            mView.setPriceLoading(false);
            isTradePriceDataDirty = false;
        }
    }

    private void updateUpDownLimit() {
        // The limits are passed on as the strings received, and only when the base price check
        // passes.
        if (checkTradePrice(mTradePriceItem)) {
            String uplimitString = mTradePriceItem.mUpLimit;
            String downlimitString = mTradePriceItem.mDownLimit;
			logger.debug("updateUpDownLimit, uplimitString={}, downlimitString={}",uplimitString, downlimitString);
            mPriceHandler.setUplimitPrice(uplimitString);
            mPriceHandler.setDownlimitPrice(downlimitString);
        }
    }

    /**
     * Checks run in this order: build the trade order now when the date reference is off, using
     * the org ID or an empty string; stop with an error if orders are available but no trade order
     * exists; ask yes or no if the trade-ID check fails; otherwise validate and submit.
     */
    private void checkTradeIdThenSubmit(final OrderSide side) {
        if (!AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            String orgId = mSymbolInfo != null ? mSymbolInfo.getOrgId() : "";
            mTDate = createTradeOrder(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Future,
                    ProductType.F_FUTURE, orgId);
        }
        if(isOrderAvailable() && mTDate == null) {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
        } else if (!checkTradeInfo(mTradeIDResult, mSymbolInfo, null)) {
            showMessageBoxYesNo(AppResources.StringIds.app_name, AppResources.StringIds.err_msg_trade_order_trade_id, side);
        } else {
            validateAndSubmit(side);
        }
    }

    /**
     * Only a yes answer continues to validation; cancel does nothing.
     */
    private void showMessageBoxYesNo(int title, int msg, final OrderSide side) {
        MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                .setTitle(FullScreenHelper.getActivity().getString(title))
                .setType(MessageBox.MessageType.MB_YESNO)
                .setMessage(mContext.getResources().getString(msg), Gravity.CENTER)
                .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                .buildAndShow()
                .setResultCallback(new MessageBox.ResultCallback() {

                    @Override
                    public void onResult(MessageBox.DialogResult dr, Object tag) {
                        if (dr == MessageBox.DialogResult.IDYES) {
                            validateAndSubmit(side);
                        }
                    }
                });
    }

    /**
     * Quantity is validated first and price second. A valid price builds the entry and goes to the
     * confirm view or is sent directly. A price that may continue asks yes or no first. An invalid
     * price shows its message. When buildOrderEntry returns null, nothing happens and no message
     * is shown.
     */
    private void validateAndSubmit(final OrderSide side) {
        QtyCheckResult qtyResult = OrderValidator.validateQuantity(mContext, mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Future,
                ProductType.F_FUTURE, mView.getCurrentQty(),
                mQtyHandler.getUplimitQty(), mQtyHandler.getDownlimitQty());

		logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}",
									TAG, qtyResult.result, qtyResult.msg);
        if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
			logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mPriceType={}, mTDate={}",
										TAG, mSymbolInfo, mPriceType, mTDate);
            // Pre-order is true when orders are not available, or when the trade order's type is
            // PreOrder; an available state without a trade order counts as not pre-order.
            boolean isPreOrder = !isOrderAvailable() || (isOrderAvailable() && mTDate != null &&
                    mTDate.getOrderType() == OrderType.PreOrder);
            QtyCheckResult priceResult = OrderValidator.validatePrice(mContext, mSymbolInfo, com.garnebex.djcore.data.trade.ProductType.Future,
                    ProductType.F_FUTURE, mPriceType, isPreOrder,
                    mView.getCurrentPrice(), mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());

			logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
										TAG, priceResult.result, priceResult.msg);
            if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                // Kept in mOrderObj so that onSendOrder from the confirm view can send it later.
                mOrderObj = buildOrderEntry(side);
                if (mOrderObj != null) {
                    if (mIsConfirmViewEnable) {
                        showConfirmView(side);
                    } else {
                        submitOrder(mOrderObj);
                    }
                }
            } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(priceResult.msg, Gravity.CENTER)
                        .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                        .buildAndShow()
                        .setResultCallback(new MessageBox.ResultCallback() {

                            @Override
                            public void onResult(MessageBox.DialogResult dr, Object tag) {
                                if (dr == MessageBox.DialogResult.IDYES) {
                                    mOrderObj = buildOrderEntry(side);
                                    if (mOrderObj != null) {
                                        if (mIsConfirmViewEnable) {
                                            showConfirmView(side);
                                        } else {
                                            submitOrder(mOrderObj);
                                        }
                                    }
                                }
                            }
                        });
            } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
            }
        } else {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }
    }

    @Override
    public void onCancelOrder() {
        if (mSymbolData != null) {
            unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
        }

        clearSymbolData();
        setUpdatePrice(true);

        mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
        mView.setMarketEnabled(false);
        mView.setPriceLoading(false);

        mParentController.clearFieldsByAction(EventType.ON_CLEAR);
        mParentView.showTradeEvent(mCondType);
    }

    @Override
    public void onResetOrder() {
        checkTradeIdThenSubmit(OrderSide.B);
    }

    @Override
    public void onQuickOrder() {
        checkTradeIdThenSubmit(OrderSide.S);
    }

    /**
     * Runs only when a symbol is set; it also clears the selector, quantity and info presenters,
     * which clearSymbolData does not touch.
     */
    private void resetSymbolSelection() {
        if (mSymbolData != null) {
            clearSymbolData();

            mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
            mView.setMarketEnabled(false);

            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }
    }

    /**
     * Resets everything tied to the current symbol: price subscription, pending cost task, trade
     * order, trade-ID result, pending order, info and flags. It does nothing when no symbol is
     * set.
     */
    private void clearSymbolData() {
        if (mSymbolData != null) {
            mView.showNoAccount();

            if (AppConfig.mEnableTDateRef) {
                notifyTradeAccount(mCurrentAccount);
            }

			releaseTradePriceEntry();

            cancelCostQuery();

            // Must run before mSymbolData is nulled below, because it reads the symbol ID.
            notifyTradeResult(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

            mTradePriceItem = null;
            mSymbolData = null;
            mIsLotSizeUpdate = false;
            mIsTradeIDUpdate = false;
            mTradeIDResult = null;
            mOrderObj = null;
            mSymbolInfo = null;
            mTDate = null;

            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mSymbolQuoteID = "";
            mListID = "";

            mIsSendOrderNew = false;
        }
    }

    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide orderSide) {
        // Returns null when hidden, or when the account, symbol, quantity text or trade order is
        // missing, or when the price type is None with an empty price. The trade order is required
        // even when orders are not available; then only an empty session is set.
        if (!isVisible()) return null;

        if (mCurrentAccount == null
                || mSymbolData == null
                || mView.getCurrentQty().equals("")
                || mTDate == null
                || (mPriceType == PriceType.None && mView.getCurrentPrice().equals(""))) {
            return null;
        }

        com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
        order.aid = mCurrentAccount.getAID();
        fillSymbolAndBs(mSymbolData, orderSide, order);
        order.pt = mPriceType;
        fillPrice(mPriceType, order);
        order.ot = mOrderType;
        order.cond = mCondType;
        // The quantity text is parsed as an int; validateAndSubmit checks it before this is
        // called.
        order.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
        order.tt = ProductType.F_FUTURE;
        if(isOrderAvailable()) {
            order.tdate = mTDate.getTDate();
            order.session = mTDate.getSession();
        } else {
            order.session = "";
        }
        return order;
    }

    /********************************
     * ConfirmView
     **********************************/
    private void showConfirmView(final OrderSide orderSide) {
        // The confirm view is created once, reused afterwards and shared with the parent
        // controller; this controller listens to its actions. It is attached only when exactly one
        // receiver is registered under "TRADE_OPEN_FULLSCREEN".
        setConfirmViewVisible(true);

        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        mParentController.mConfirmView = mConfirmView;
        if (mCurrentAccount != null && mSymbolData != null) {
            OrderEntry orderEntry = new OrderEntry();
            orderEntry.bs = orderSide;
            orderEntry.aid = mCurrentAccount.getDisplayAID();
            orderEntry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
			orderEntry.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo);
            orderEntry.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getSymbolName(), "");
            orderEntry.tradeType = com.garnebex.djcore.data.trade.ProductType.Future;
            orderEntry.tt = ProductType.F_FUTURE;
            orderEntry.ot = mOrderType;
            orderEntry.cond = mCondType;
            orderEntry.pt = mPriceType;
            orderEntry.qty = mView.getCurrentQty();
            // mTDate cannot be null here, because buildOrderEntry returned non-null only with a
            // trade order.
            orderEntry.session = mTDate.getSession();
            if (mPriceType == PriceType.None) {
                orderEntry.price = mView.getCurrentPrice();
            } else if (mPriceType == PriceType.LIMIT) {
                orderEntry.price = mView.getCurrentPrice();
            }

            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.Future);
            mConfirmView.setOrderConfirmData(orderEntry);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            if(isOrderAvailable()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isOrderAvailable());
            mConfirmView.populate();

            LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (receivers.size() == 1) {
                ViewAttachListener receiver = (ViewAttachListener) receivers.get(0);
                receiver.onAttach2(mConfirmView);
            }
        }
    }

    /**
     * Fills the trade IDs again from the current mTradeIDResult, which may have changed since the
     * entry was built. A new handler is made for every order, and the confirm view receives
     * results only in confirm mode. On success the parent clears its send-order fields and the
     * order token is passed to any confirm view.
     */
    private boolean submitOrder(com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        boolean ret = false;

        if (isVisible() && mCurrentAccount != null) {
            mIsTradeIDUpdate = false;

            fillTradeIds(order, mTradeIDResult, mSymbolInfo, null);

            mNewOrderHandler = new NewOrderHandler(order, mCurrentAccount, isOrderAvailable(), this);
            if (mIsConfirmViewEnable && mConfirmView != null) {
                mNewOrderHandler.setResultListener(mConfirmView);
            }
            ret = mNewOrderHandler.placeOrder();
        }

        if (ret) {
            mParentController.clearFieldsByAction(EventType.SEND_ORDER);
            // the confirm view does not exist when orders are sent without confirmation
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }

        return ret;
    }

    public void onCancelOrder2() {
        // Cancels the last order handler, if any.
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    @Override
    public void onQuery() {
        closeConfirmView();
        refreshController();
    }

    @Override
    public void onSendOrder(OrderSide os) {
        if (mOrderObj != null) {
            notifyAccountChanged(mCurrentAccount, true);
            sendOrder();
        }
    }

    @Override
    protected void sendOrder() {
        mIsSendOrderNew = submitOrder(mOrderObj);
        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }


    @Override
    protected void onTradeInfoUpdated(List<TradeFieldId> list) {
        if(list != null && list.size() > 0) {
            for(TradeFieldId fieldId : list) {
                if(fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) {
                        unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                    clearSymbolData();
                    mInfoHandler.refresh();
                    mParentView.updateTabState(false, mView.getTabType(), AbsTradeOrderMultiView.TradeMode.SINGLE);
                    mView.setMarketEnabled(false);
                    mSymbolSelectHandler.clearSymbol();
                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    if(mSymbolData != null) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    setUpdatePrice(true);
                    mView.setPriceLoading(false);
                    if(mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_INFO) {
                    mInfoHandler.refresh();
                } else if (fieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    mView.setMarketEnabled(false);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    /**
     * Detaches the view only when exactly one fullscreen receiver exists, but resets it in every
     * case.
     */
    private void closeConfirmView() {
        setConfirmViewVisible(false);

        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            ViewAttachListener receiver = (ViewAttachListener) receivers.get(0);
            receiver.onDetach2(mConfirmView);
        }

        mConfirmView.reset();
    }

    /**
     * The price is written only for None, LIMIT or null price types. Other types leave order.price
     * at its default, and a non-numeric price string throws NumberFormatException.
     */
    private void fillPrice(PriceType mPT, com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        if (mPT == null || mPT == PriceType.None || mPT == PriceType.LIMIT) {
            order.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    /**
     * The symbol ID is taken from mSymbolData, not from the symbolData argument, and the same side
     * is written to both bs and bs1.
     */
    private void fillSymbolAndBs(SymbolQuery symbolData, OrderSide side, com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry) {
        orderEntry.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
        orderEntry.bs = side;
        orderEntry.bs1 = side;
        fillTradeIds(orderEntry, mTradeIDResult, mSymbolInfo, null);
    }

    //SymbolInfoCallback
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
        if(!isVisible()) {
            return;
        }

        logger.debug("onSymbolInfoReady, mSymbolQuoteID={}, symbolId={}", mSymbolQuoteID, symbolID);

        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {
            // Cleared before re-entry so the nested onTabTypeSelected does not treat this ID as
            // pending again.
            mSymbolQuoteID = "";
            SymbolQuery symbolData = buildSymbolData(symbolInfo);
            mIsQuoteIDResolved = true;
            // The finally block clears the flag even if the symbol change throws, so later changes
            // resolve again.
            try {
                onTabTypeSelected(symbolData);
            } finally {
                mIsQuoteIDResolved = false;
            }
        } else {
            // A held quantity is applied on every non-resolution answer, including answers for
            // other symbols.
            if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
                mView.setCurrentQty(mView.getHoldingToOrderQty());
                mView.setHoldingToOrderQty("");
            }

            if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
                mSymbolInfo = symbolInfo;

                mPriceHandler.setSuperSymbolInfo(symbolInfo);

                // The full info replaces the base info inside the current SymbolQuery, so the
                // parent and the selector see the detailed data.
                mSymbolData.symbolBaseInfo = symbolInfo;
                mParentView.setSymbolData(mSymbolData);

                mSymbolSelectHandler.setSymbolData(mSymbolData);
                mSymbolSelectHandler.refreshView();

                logger.debug("{}, onSymbolInfoReady, id={}, GType={}, orgName={}, month={}, QuoteID={}",
                        TAG, mSymbolData.symbolBaseInfo.getSymbolId(), symbolInfo.getGType(), symbolInfo.getOrgName(),
                        mSymbolInfo.getMonth(), mSymbolInfo.getDetail().getMarketName());

                updateQtyLimit(ProductType.F_FUTURE, symbolInfo.getDetail());

                // The same check runs in onLotSizeResult, because symbol info and the lot-size
                // answer can arrive in either order; clearSymbolData resets the flag for the next
                // symbol.
                if (checkOrderQty(mIsLotSizeUpdate, mQtyHandler, symbolInfo, mTradeIDResult)) {
                    mIsLotSizeUpdate = true;
                }

                isSymbolInfoDataDirty = false;
                // The price can be requested now, since mSymbolInfo is set.
                refreshTradePrice(true);

                updateBuySellButtonState();

            }
        }
    }

    @Override
    public void onSymbolInfoError(String symbolID, String errCode, String errMsg) {
        if(!isVisible()) {
            return;
        }
		logger.error("{}, onDataError errCode = {}, errorMsg = {}",TAG, errCode, errMsg);
    }

    private SymbolQuery buildSymbolData(SymbolInfo symbolInfo) {
        // Wraps resolved info with the list ID saved from the incoming symbol.
        SymbolQuery symbolQuery = new SymbolQuery();
        symbolQuery.listID = mListID;
        symbolQuery.symbolBaseInfo = symbolInfo;
        return symbolQuery;
    }

    @Override
    public void onEvent(Object entry, Object data) {
        if(!isVisible()) {
            return;
        }
        if (mTradePriceEntry == entry) {
            if (data instanceof String) {
                String symbolID = (String) data;
                if (symbolID.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
                    mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);
                    logger.debug("{}, onDataUpdate, mTradePriceItem={}", TAG, mTradePriceItem);
                    updateTradePriceView();
                    updateBuySellButtonState();
                }
            }
        } else if (mTradeQtyLimitEntry == entry) {
            QtyItem qtyItem = (QtyItem) data;
            ProductType productType = ProductType.fromCode(qtyItem.tt);
            if(productType == ProductType.F_FUTURE && mSymbolInfo != null) {
                updateQtyLimit(ProductType.F_FUTURE, mSymbolInfo.getDetail());
            }
        }
    }

    @Override
    public void onEventWithData(Object entry, String errCode, String errMsg) {
        if(!isVisible()) {
            return;
        }
        if (mTradePriceEntry == entry) {
            logger.error("{}, onDataError errCode = {}, errorMsg = {}",TAG, errCode, errMsg);
        }
    }

    @Override
    public void onStrResult(TradeService dataSource, StrResult strResult, Object receiver) {
        if(!isVisible()) {
            return;
        }
        if (receiver == mQueryCostEntry) {
            if (strResult == null) {
                return;
            }

            if (strResult.error != null) {
				logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}",strResult.error.getMsg() +
												 "(" + strResult.error.getCode() + ")");
            } else {
				logger.debug("onCalcResult, cost={}",strResult.strResult);
                mInfoHandler.setBailMoneyValue(strResult.strResult);
            }
            mInfoHandler.setInfoEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void onInfoResult(TradeService dataSource, MarginInfoResult marginInfo) {

    }

    @Override
    public void onOverseaResult(TradeService service, OverseaItemMapResult result) {

    }

    @Override
    public void onLotSizeResult(TradeService dataSource, PairLotSizeResult lotSize) {
        if(!isVisible()) {
            return;
        }
        if (dataSource == mCurrentTsInfoSvc && mSymbolData != null && mSymbolData.symbolBaseInfo != null &&
                lotSize != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(lotSize.symbolID1)) {
            mTradeIDResult = lotSize;
            isTSInfoDirty = false;

            if (checkOrderQty(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, mTradeIDResult)) {
                mIsLotSizeUpdate = true;
            }

            if (lotSize.error != null) {
				logger.error("{}, error={}({})", TAG, lotSize.error.getMsg(), lotSize.error.getCode());
            }
        }
    }

    @Override
    public void onQueryError(Object receiver, NamedItem data) {
    }

    @Override
    public void setTDate(String symbolId, TradeOrder order) {
        super.setTDate(symbolId, order);

        if (mSymbolData != null) {
            refreshCost(true);
        }
    }

    /**
     * Uses the shared price-query singleton and registers this callback once per acquisition;
     * releaseTradePriceEntry undoes both.
     */
    private void ensureTradePriceEntry() {
        if(mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * Unsubscribes the current symbol and removes the callback; the next request gets the
     * singleton again and re-registers.
     */
    private void releaseTradePriceEntry() {
        if(mTradePriceEntry != null) {
            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }

            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

	@Override
	public void refresh() {
	}

    @Override
    protected void onReconnected() {
        releaseTradePriceEntry();
        mTradePriceItem = null;
        isTradePriceDataDirty = true;
        refreshSymbolInfo(mSymbolData != null && mSymbolData.symbolBaseInfo != null ? mSymbolData.symbolBaseInfo.getSymbolId() : "", false);
        setUpdatePrice(true);
        refreshTradePrice(true);
    }

    @Override
    protected void onTsIdChanged(String newTsID) {
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;

        refreshCost(false);
        refreshTsInfo(false);

        if (mSymbolInfo != null) {
            updateQtyLimit(ProductType.F_FUTURE, mSymbolInfo.getDetail());
        }
    }


}
