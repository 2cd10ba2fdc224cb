/*
 * Drives the two-leg option order form. It wires view callbacks, takes a chosen two-leg selection,
 * looks up any leg that still needs symbol info, and then rebinds the price, quantity, info and
 * symbol handlers and requests trade prices. changeSymbolData and onSymbolInfoReady share
 * mSymbolQuoteID and mSymbolQuoteID2: a non-empty id makes changeSymbolData request that symbol's
 * info and return, and the matching reply clears the id, rebuilds the selection and calls
 * changeSymbolData again, so a selection is applied only once both ids are empty. After that,
 * quantity, price and order condition are refreshed only when info for both legs is held. The
 * field-id list callbacks reset or restore single fields, and many steps depend on
 * TradeUtil.isTradeSettingEnabled().
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;

import java.util.List;

public class OptionMOrderController extends OptionMBaseController{


	/**
	 * The default condition is read from mCurrentAccount as it stands after the superclass
	 * constructor has run, and this controller also listens for changes to the trade quantity
	 * limit.
	 */
	public OptionMOrderController(Context ctx, TradeOrderOptionView2 optionView, AbsTradeOrderMultiSubView2 parentView, AbsTradeOrderController2 ctr) {
		super(ctx, optionView, parentView, ctr);
		mView.setOnAccountChangeListener(this);
		mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.OptionM);
		mTradeQtyLimitEntry.addCallback(this);
	}

	@Override
	protected void onInit() {
		// Points the view's symbol-select, tab, quantity, price and limit-price callbacks at this
		// controller.
		mView.setOnSelectSymbolClickListener(this);
		mView.setOnTabTypeChangeListener(this);
		mView.setOnQtyChangeListener(this);
		mView.setOnPriceChangeListener(this);
		mView.setOnLimitPriceClickListener(this);
	}

	@Override
	protected void onReset() {
		// Every reset builds a new OptionPriceViewHandler, so state held by the old one (such as
		// its force-update flag) is dropped. The view's price-select listener is set after the
		// handler is created so that the view calls the new instance.
		super.onReset();
		mPriceHandler = new OptionPriceViewHandler(mContext, mView, com.garnebex.djcore.data.trade.ProductType.OptionM);
		mPriceHandler.refreshPrice();
		mView.setOnQtySelectClickListener(mQtyHandler);
		mView.setOnPriceSelectClickListener(mPriceHandler);
	}

	@Override
	public void onSymbolFilter(SymbolSelection optionMSymbolData) {
		logger.debug("{}, onOptionMSelected, disp={}, strategy={}, symbolID1={}, symbol1.BS={}, symbolID2={}, mSymbol2.BS={}",
				TAG, optionMSymbolData.mCtrName, optionMSymbolData.mStrategy, optionMSymbolData.mFirstSymbolID, optionMSymbolData.mFirstBS, optionMSymbolData.mSecondSymbolID, optionMSymbolData.mSecondBS);
		// When trade settings are off, quantity handling and price updates are switched back on
		// before the selection is converted for its strategy and applied.
		if (!TradeUtil.isTradeSettingEnabled()) {
			setQtyHandlerEnabled(true);
			setUpdatePrice(true);
		}

		changeSymbolData(convertSymbolWithStrategy(optionMSymbolData));
	}

	@Override
	protected void changeSymbolData(SymbolSelection optionMSymbolData) {
		// Quantity and price are saved here so that onPositionList can restore them after the
		// reset below.
		mPreQty = mView.getCurrentQty();
		mPrePrice = mView.getCurrentPrice();
		// The second leg's info is built from its symbol id in advance, so buildOptionSymbol in
		// onSymbolInfoReady has a second-leg value even if only the first leg has to be looked up.
		mRequestSymbolInfo2 = buildSymbolInfo(optionMSymbolData.mSecondSymbolID);

		mTmpOptionMSymbolData = optionMSymbolData;
		// 選定商品後再確認有商品有空缺交易商品查詢
		if (!DjHelper.isNullOrEmpty(optionMSymbolData.mNID1)) {
			// The N id wins over the quote id. If both are empty, mSymbolQuoteID keeps its earlier
			// value, which onSymbolInfoReady sets to "" after a matching reply.
			mSymbolQuoteID = optionMSymbolData.mNID1;
		} else if (!DjHelper.isNullOrEmpty(optionMSymbolData.mQuoteID1)){
			mSymbolQuoteID = optionMSymbolData.mQuoteID1;
		}
		if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
			// Legs are looked up one at a time: this method returns here and runs again from
			// onSymbolInfoReady with a rebuilt selection, so the second leg is looked up only
			// after the first id has been cleared.
			requestSymbolInfo(mSymbolQuoteID);
			return;
		}

		if (!DjHelper.isNullOrEmpty(optionMSymbolData.mNID2)) {
			mSymbolQuoteID2 = optionMSymbolData.mNID2;
		} else if (!DjHelper.isNullOrEmpty(optionMSymbolData.mQuoteID2)){
			mSymbolQuoteID2 = optionMSymbolData.mQuoteID2;
		}
		if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
			requestSymbolInfo(mSymbolQuoteID2);
			return;
		}

		// keep the previous selection so its symbols can be released below
		final SymbolSelection symbolSelection = mOptionMSymbolData;
		logger.debug("{}, trace disconnect, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}, mIsDisconnect={}",
				TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()), mIsDisconnect);

		if(!TradeUtil.isTradeSettingEnabled()) {
			mPriceHandler.updatePriceLimit();
			if (mIsDisconnect) {
				if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
					mPriceHandler.updatePriceLimit();
				}
				mIsDisconnect = false;
			}
		}
		// resetSymbolSelection reads the old mOptionMSymbolData, so it has to run before the
		// pending selection replaces it on the next line.
		resetSymbolSelection();
		mOptionMSymbolData = mTmpOptionMSymbolData;
		logger.debug("{}, changeOptionMSymbolData, {} symbol1={} {} {} {} {}, mTradePriceItem1={}, mSymbol2={} {} {} {} {}, mTradePriceItem2={}, strategy={}",
				TAG, mOptionMSymbolData.mCtrName, mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mFirstBS, mOptionMSymbolData.mFirstMonth, mOptionMSymbolData.mFirstExercise, mOptionMSymbolData.mFirstCPType, mTradePriceItem1,
				mOptionMSymbolData.mSecondSymbolID, mOptionMSymbolData.mSecondBS, mOptionMSymbolData.mSecondMonth, mOptionMSymbolData.mSecondExercise, mOptionMSymbolData.mSecondCPType, mTradePriceItem2, mOptionMSymbolData.mStrategy);

		mView.setSymbols(optionMSymbolData.mFirstSymbolID, optionMSymbolData.mSecondSymbolID);
		mQtyHandler.setSymbolData(optionMSymbolData.mFirstSymbolID);
		// The tab type follows the buy/sell side of the second leg.
		setTabType(optionMSymbolData.mSecondBS);
		// update order info
		mInfoHandler.setOrderType(mOrderType);
		mInfoHandler.refresh();

		if (AppConfig.mEnableTDateRef && mCurrentAccount != null)
			prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.OptionM, ProductType.F_OPTION, mOptionMSymbolData.mFirstSymbolID);

		// These flags make the calls below fetch prices again for the new legs rather than reuse
		// data left over from the old ones.
		isTradePriceDataDirty = true;
		mIsPriceSelectNeedUpdate = true;

		// Price subscriptions for the old legs are released only after the new selection is in
		// place. On a first selection, symbolSelection is null and nothing is released.
		if (symbolSelection != null) {
			releaseTradePrice(symbolSelection.mFirstSymbolID);
			releaseTradePrice(symbolSelection.mSecondSymbolID);
		}
		// The parent resets its fields for a product change before symbol info and trade prices
		// are requested for the new legs.
		mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);
		requestSymbolInfoIfDirty(true);
		requestTradePrices(true);
		// The account state is refreshed last, after the change event and price request have run.
		refreshAccountState();
	}

	@Override
	public void onSendOrder(OrderSide orderSide) {
		// Without a built order object nothing happens. Otherwise the account state is refreshed,
		// quantity and price are saved for a later restore, and onCertReady carries on with the
		// send.
		if (mOrderObj == null) return;
		notifyAccountChanged(mCurrentAccount, true);
		mPreQty = mView.getCurrentQty();
		mPrePrice = mView.getCurrentPrice();
		onCertReady();
	}

	@Override
	public void onSymbolInfoReady(String symbolID, final SymbolInfoCallback info, TradeSymbolInfo symbolInfo) {
		// Nothing happens while the page is hidden.
		if (!isVisible()) return;
		// This reply answers a pending first-leg lookup. The id is cleared so changeSymbolData
		// won't request it again, and the selection is rebuilt from both held infos and applied
		// again.
		if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {
			mSymbolQuoteID = "";
			mRequestSymbolInfo1 = symbolInfo;
			changeSymbolData(buildOptionSymbol(mRequestSymbolInfo1, mRequestSymbolInfo2));
			return;
		}

		if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(symbolID)) {
			mSymbolQuoteID2 = "";
			mRequestSymbolInfo2 = symbolInfo;
			changeSymbolData(buildOptionSymbol(mRequestSymbolInfo1, mRequestSymbolInfo2));
			return;
		}

		// Any other reply belongs to an active leg. If both legs share one symbol id, the reply
		// fills both slots.
		if (mOptionMSymbolData != null) {
			logger.debug("{}, onSymbolInfoReady, symbolInfo={}", TAG, symbolInfo.toString());
			if (mOptionMSymbolData.mFirstSymbolID.equals(symbolID)) {
				mSymbolInfo1 = symbolInfo;
				isSymbolInfo1DataDirty = false;
			}
			if (mOptionMSymbolData.mSecondSymbolID.equals(symbolID)) {
				mSymbolInfo2 = symbolInfo;
				isSymbolInfo2DataDirty = false;
			}

			// Everything below waits for both legs. For example, if only the first leg's info has
			// arrived, just checkBuySellButtonState runs.
			if (mSymbolInfo1 != null && mSymbolInfo2 != null) {
				updateSymbolInfo(mOptionMSymbolData, mSymbolInfo1, mSymbolInfo2);
				mOptionMSymbolData.mIsShowStrategy = isShowStrategy(mOptionMSymbolData.mStrategy, new Pair2<>(mOptionMSymbolData.mFirstCPType, mOptionMSymbolData.mFirstExercise),
						new Pair2<>(mOptionMSymbolData.mSecondCPType, mOptionMSymbolData.mSecondExercise));

				mSymbolSelectHandler.setSymbolData(mOptionMSymbolData);
				mSymbolSelectHandler.refreshView();

				mView.setSymbols(mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mSecondSymbolID);
				mPriceHandler.setSymbolData(mOptionMSymbolData.mFirstSymbolID);
				mQtyHandler.setCurrentTT(ProductType.F_OPTION);
				if(!TradeUtil.isTradeSettingEnabled()) {
					mQtyHandler.setQtyEnabled(false);
				}

				// A quantity carried over from a holding is applied once and then cleared, so
				// later replies don't apply it again.
				if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
					mView.setCurrentQty(mView.getHoldingToOrderQty());
					mView.setHoldingToOrderQty("");
				}

				if (!TradeUtil.isTradeSettingEnabled()) {
					mPriceHandler.setResetToDefault(false);
				}
				mView.setInfoProgressVisible(true);
				mQtyHandler.setSymbolInfo(mSymbolInfo1.getDetail());
				// The generic update uses the unit from the leg that just arrived, while
				// setSymbolInfo uses the first leg's detail.
				updateQtyHandler(ProductType.F_OPTION, symbolInfo.getDetail());
				if(!TradeUtil.isTradeSettingEnabled()) {
					setQtyHandlerEnabled(false);
				}

				// The lot-size flag is only ever set here, never cleared.
				if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1, mTradeIDResult))
					mIsLotSizeUpdate = true;

				// Trade prices are force-requested only when trade settings are off.
				if (!TradeUtil.isTradeSettingEnabled()) {
					requestTradePrices(true);
				} else {
					requestTradePrices(false);
				}
				requestTradeIdIfDirty(true);
			}

			checkBuySellButtonState();
		}
	}

	@Override
	protected void resetSymbolSelection() {
		// The full reset runs only when a selection was active. With trade settings on, the
		// condition is reset to the account default every time, even with no selection.
		if (mOptionMSymbolData != null) {
			resetAllState();
			mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
			if (!TradeUtil.isTradeSettingEnabled()) {
				mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
			}
			mView.setInfoProgressVisible(false);
			mSymbolSelectHandler.clearSymbol();
			if (!TradeUtil.isTradeSettingEnabled()) {
				mQtyHandler.resetQty();
			}
			mPriceHandler.updatePriceLimit();

			mInfoHandler.refresh();
		}
		if(TradeUtil.isTradeSettingEnabled()) {
			TimeInForce timeInForce = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
			mParentView.updateConditionWithReset(timeInForce, true);
		}
	}

	@Override
	protected void onTradeInfoList(List<TradeFieldId> fieldIDs) {
		// Each field id is handled on its own, and a null or empty list does nothing.
		if (fieldIDs != null && fieldIDs.size() > 0) {
			for (TradeFieldId fieldID : fieldIDs) {
				// A symbol-name entry releases both legs' price subscriptions and clears state,
				// the info panel and the shown symbol.
				if (fieldID == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
					if (mOptionMSymbolData != null) {
						releaseTradePrice(mOptionMSymbolData.mFirstSymbolID);
						releaseTradePrice(mOptionMSymbolData.mSecondSymbolID);
					}
					resetAllState();
					mInfoHandler.refresh();
					mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
					mView.setInfoProgressVisible(false);
					mSymbolSelectHandler.clearSymbol();
				} else if (fieldID == TradeFieldId.FIELD_ID_QTY) {
					mPreQty = "";
					if (mOptionMSymbolData != null) {
						mQtyHandler.updateQtyUI();
					} else {
						mQtyHandler.resetQty();
					}
				} else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
					// A price entry clears the dirty flag and the saved price and disables price
					// input. With a selection the handler resets the price; without one only the
					// limits are refreshed.
					isTradePriceDataDirty = false;
					mPrePrice = "";
					setUpdatePrice(false);
					mView.setPriceEnabled(false);
					if (mOptionMSymbolData != null) {
						mPriceHandler.resetPrice();
					} else {
						mPriceHandler.updatePriceLimit();
					}
				} else if (fieldID == TradeFieldId.FIELD_ID_INFO) {
					mInfoHandler.refresh();
				} else if (fieldID == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
					mView.setInfoProgressVisible(false);
				}
			}
		}
	}

	@Override
	protected void onBuyList(List<TradeFieldId> fieldIDs) {
		if (fieldIDs != null && fieldIDs.size() > 0) {
			// resetInput runs once before the loop, not once per field.
			resetInput();
			for (TradeFieldId fieldID : fieldIDs) {
				if (fieldID == TradeFieldId.FIELD_ID_QTY) {
					refreshPrice();
					if (mOptionMSymbolData != null) {
						mQtyHandler.setQtyEnabled(true);
					}
				} else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
					refreshLotSize();
					if (mOptionMSymbolData != null) {
						// With a selection, price data is marked dirty and trade prices are
						// requested again.
						isTradePriceDataDirty = true;
						setUpdatePrice(true);
						requestTradePrices(true);
					}
				}
			}
		}
	}

	@Override
	protected void onPositionList(List<TradeFieldId> fieldIDs) {
		if (fieldIDs != null && fieldIDs.size() > 0) {
			for (TradeFieldId fieldID : fieldIDs) {
				// Symbol-name entries are ignored when restoring from a position.
				if (fieldID == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
				} else if (fieldID == TradeFieldId.FIELD_ID_QTY) {
					// Restores the quantity saved by changeSymbolData or onSendOrder.
					mView.setCurrentQty(mPreQty);
				} else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
					// The force flag makes OptionPriceViewHandler.setResetToDefault(false) write
					// the held price into the view even when the order isn't ready or the price
					// isn't numeric, and then clears the flag.
					setUpdatePrice(false);
					mPriceHandler.setCurrentPriceValue(mPrePrice);
					mPriceHandler.setForceUpdate(true);
					mPriceHandler.setResetToDefault(false);
				}
			}
		}
	}

	@Override
	public void onPriceTypeChanged(PriceType newPriceType) {
		// A null type clears price state and stops updates. PriceType.None stores the type and
		// requests prices. LIMIT stores the type and sets the update flag without a request. Any
		// other type stores, copies the view price and requests only when it differs from the
		// current type, so choosing the same type twice requests once.
		if (newPriceType != null) {

			if(!TradeUtil.isTradeSettingEnabled()) {

				// isResetCond is read before resetCond runs, and resetCond runs on every non-null
				// change while trade settings are off.
				if (newPriceType == PriceType.None && mParentView.isResetCond()) {
					mParentView.updateConditionWithReset(TimeInForce.IOC, true);
				}
				mParentView.resetCond();
			}
			if (newPriceType != PriceType.None) {
				if (newPriceType == PriceType.LIMIT) {
					mPriceType = newPriceType;
					mIsPriceUpdate = true;
				} else {
					if (mPriceType != newPriceType) {
						mPriceType = newPriceType;
						mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
						requestTradePrices(true);
					}
				}
			} else {
				mPriceType = newPriceType;
				requestTradePrices(true);
			}
		} else {
			mPriceType = newPriceType;
			mIsPriceUpdate = false;
			clearTradePriceState();
		}
		checkBuySellButtonState();
	}
}
