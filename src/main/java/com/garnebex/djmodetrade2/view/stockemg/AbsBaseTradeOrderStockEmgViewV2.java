/*
 * Provides the shared behaviour of a stock order-entry view. It maps buy/sell tabs and
 * account-type buttons to OrderSide and AccountType values. It turns side, account-type and
 * product-type changes into presenter-built change maps, each with a cost info entry, and passes
 * them to onChange. The trade-price, margin-info, symbol-info and cost queries are guarded by
 * dirty flags and mIsVisible, so a forced call marks data dirty but only a visible view sends the
 * request. Cost queries are debounced on a main-looper handler through CostQueryTask, and
 * subclasses supply the widgets plus the canQueryCost and getRequestCost* inputs.
 */
package com.garnebex.djmodetrade2.view.stockemg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsBaseTradeOrderStockEmgViewV2 extends AbsTradeOrderViewV2 implements ResultReceiver,
		OrderParams {
	protected static final Logger logger = LoggerFactory.getLogger(AbsBaseTradeOrderStockEmgViewV2.class);

	/**
	 * Created in initTradeOrderSettings. scheduleCostQuery and cancelCostTask post to it and
	 * remove from it, so it must exist before the first cost query.
	 */
	protected Handler mHandler;

	/**
	 * Set by a forced requestTradePrice or by markPriceDirtyAndReload, and cleared by
	 * resetPriceState. While it is false, requestTradePrice(boolean) sends nothing.
	 */
	protected boolean mIsTradePriceDataDirty = false;
	protected boolean mIsPriceUpdate = false;
	/**
	 * Raised by reloadPriceData and by a forced requestTradePrice, and lowered by resetPriceState.
	 */
	protected boolean mIsPriceSelectNeedUpdate = false;
	protected QtyChangeListener mQtyChangeListener;
	/**
	 * Holds the last argument given to reloadPriceData.
	 */
	protected boolean isTradePriceUpdateWithSetting = true;
	/**
	 * Set to true by queryCost(true).
	 */
	protected boolean isCostDirty = true;
	/**
	 * Shared gate for queryTSInfoIfDirty and updateSymbolInfo. A forced call to either sets it,
	 * and without it neither proceeds. Its initial true lets the first visible call through.
	 */
	protected boolean isTSInfoDirty = true;

	/**
	 * Reset to false in initTradeOrderSettings. refreshLotHint only ever sets it to true, while
	 * refreshNonLotHint sets it either way.
	 */
	protected boolean mIsNonLotSize;
	protected boolean mIsLotSizeUpdate = false;
	/**
	 * Gates querySymbolInfo. It starts true and is set again by querySymbolInfo(true).
	 */
	protected boolean isSymbolInfoDataDirty = true;

	protected FunctionClickListener mFuntionClickListener;

	protected ResultReceiver mSelectStockListener;
	/**
	 * The one pending debounced cost task. cancelCostTask cancels it, unposts it and nulls it
	 * before a new one is created.
	 */
	protected CostQueryTask mCostTsk;
	protected Vector<ViewStateItem> mTTDatas;
	protected PriceChangeListener mPriceChangeListener;
	protected TabTypeChangeListener mTabTypeChangeListener;

	/**
	 * These ids are non-final protected fields, so a subclass may assign other ids. The tab and
	 * button mapping methods compare against whatever value the field holds at call time.
	 */
	protected int ID_BUY_TAB = R.id.id_action_type_buy;
	protected int ID_SELL_TAB = R.id.id_action_type_sell;
	protected int ID_OT_CASH_BTN = R.id.id_tradebar_stock_btn_ot_cash;
	protected int ID_OT_MARGIN_LONG_BTN = R.id.id_tradebar_stock_btn_ot_margin_long;
	protected int ID_OT_MARGIN_SHORT_BTN = R.id.id_tradebar_stock_btn_ot_margin_short;

	protected boolean FORCE_DISABLE_PRICE_UNIT = true;
	protected boolean FORCE_DISABLE_QTY_UNIT = true;

	public AbsBaseTradeOrderStockEmgViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initTradeOrderSettings() {
		// Bound to the main looper, so posted CostQueryTask instances run on the UI thread
		// whichever thread scheduled them.
		mHandler = new Handler(Looper.getMainLooper());
		mIsNonLotSize = false;
	}

	public interface QtyChangeListener {
		void onChange();
	}

	public interface PriceChangeListener {

	}

	public interface TabTypeChangeListener {

	}

	public interface FunctionClickListener {

	}

	/**
	 * A query flagged needClearData never reaches mEventListener. An empty symbol id unregisters
	 * the keyboard receivers, and any other id clears the field views only when trade settings are
	 * disabled.
	 */
	@Override
	public void onResultReceived(SymbolQuery query) {
		if (query != null && query.needClearData) {
			if (DjHelper.isNullOrEmpty(query.symbolBaseInfo.getSymbolId())) {
				unregisterKeyboardReceivers();
			} else if (!TradeUtil.isTradeSettingEnabled()) {
				resetFieldViews();
			}
			return;
		}
		if (mEventListener != null)
			mEventListener.onSymbolDataUpdate(query);
	}

	@Override
	public void setBSType(OrderSide bsType) {
		// Only a real change reaches super.setBSType and showBSType, so selecting the current side
		// again does not redraw it.
		if (bsType != mBSType) {
			super.setBSType(bsType);
			showBSType(bsType);
		}
	}

	protected abstract void showBSType(OrderSide bsType);

	/**
	 * Unknown tab ids map to a null side, which then goes through setBSType, updateBSType and
	 * notifyOrderSide.
	 */
	public void onTabChanged(int id) {
		OrderSide bstype = getBSTypeForTabId(id);
		setBSType(bstype);
		logger.debug("onTabChanged, mBSType={}", mBSType);

		// updateBSType and notifyOrderSide run even when setBSType skipped an unchanged side, so
		// repeating a tab click still sends a BS_CHANGE map.
		updateBSType(bstype);

		notifyOrderSide(bstype);
	}

	/**
	 * Inverse of getBSTypeForTabId. It gives -1 for any side that TradeViewHelper reports as
	 * neither buy nor sell.
	 */
	protected int getTabIdForBSType(OrderSide bstype) {
		if (TradeViewHelper.isBuyAction(bstype)) {
			return ID_BUY_TAB;
		} else if (TradeViewHelper.isSellAction(bstype)) {
			return ID_SELL_TAB;
		} else {
			return -1;
		}
	}

	protected OrderSide getBSTypeForTabId(int id) {
		if (id == ID_BUY_TAB) {
			return OrderSide.B;
		} else if (id == ID_SELL_TAB) {
			return OrderSide.S;
		} else {
			return null;
		}
	}

	protected abstract void updateBSType(OrderSide bsType);

	@Override
	protected void notifyOrderSide(OrderSide bstype) {
		super.notifyOrderSide(bstype);
		// The presenter builds the BS_CHANGE map, a cost info request is added with flag true, and
		// onChange dispatches it.
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
		addInfoParams(changeMap, true, TradeInfoType.TRADE_INFO_COST);
		onChange(ChangeType.BS_CHANGE, changeMap);
	}

	/**
	 * Any other account type, including null, maps to -1.
	 */
	protected int getButtonIdForOTType(AccountType ot) {
		if (ot == AccountType.STK_CASH) {
			return ID_OT_CASH_BTN;
		} else if (ot == AccountType.STK_MARGIN_LONG) {
			return ID_OT_MARGIN_LONG_BTN;
		} else if (ot == AccountType.STK_MARGIN_SHORT) {
			return ID_OT_MARGIN_SHORT_BTN;
		}
		return -1;
	}

	protected AccountType getOTTypeForButtonIdValue(int id) {
		if (id == ID_OT_CASH_BTN) {
			return AccountType.STK_CASH;
		} else if (id == ID_OT_MARGIN_LONG_BTN) {
			return AccountType.STK_MARGIN_LONG;
		} else if (id == ID_OT_MARGIN_SHORT_BTN) {
			return AccountType.STK_MARGIN_SHORT;
		}
		return null;
	}

	/**
	 * An unrecognised id maps to null. For example, with mOT at STK_CASH, updateOrderType stores
	 * null, skips the group view update and still fires OT_CHANGE.
	 */
	public void onOTButtonSelected(int id) {
		updateOrderType(getOTTypeForButtonIdValue(id));
	}

	protected void updateOrderType(AccountType ot) {
		// Selecting the current account type again returns here without building a change map.
		if (this.mOT == ot)
			return;

		this.mOT = ot;
		updateOrderTypeGroupView(ot);
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
		addInfoParams(changeMap, true, TradeInfoType.TRADE_INFO_COST);
		onChange(ChangeType.OT_CHANGE, changeMap);
	}

	public void updateOrderTypeGroupView(AccountType orderType) {
		if (orderType == null)
			return;
		// A null type has already returned, so only real types are logged.
		logger.debug("TRACE_ORDER_TYPE, updateOrderTypeGroupView, orderType={}", orderType);
	}

	public abstract void setButtonsVisible(boolean visible, boolean disable);

	public abstract void setViewEnabled(boolean enableKeyboard, boolean enabled);

	/**
	 * Empty hook. changeTradeType calls it after mTT already holds the new value.
	 */
	public void onTradeTypeUpdated(ProductType tt) {

	}

	public abstract void setUnitEnabled(boolean enabled);

	/**
	 * Example: with full symbol info and a numeric quantity, STK_NORMAL to STK_EMG gives
	 * forceQueryTS false, while STK_NORMAL to STK_ODD gives true. Without full symbol info it is
	 * always false.
	 */
	protected void changeTradeType(ProductType tradeType) {
		// 在零股與其他交易方式之間切換，或數量不是數字時，需強制重查
		boolean forceQueryTS = isFullSymbolInfo(mSymbolData)
				&& (tradeType == ProductType.STK_ODD && this.mTT != ProductType.STK_ODD
						|| tradeType != ProductType.STK_ODD && this.mTT == ProductType.STK_ODD
						|| !TradeUtil.isNumeric(mCurrentQty));
		// Assigned only after forceQueryTS is computed, because that check compares the new type
		// with the previous mTT.
		this.mTT = tradeType;
		onTradeTypeUpdated(tradeType);

		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.TT_CHANGE);
		addInfoParams(changeMap, true, TradeInfoType.TRADE_INFO_COST);
		addInfoParams(changeMap, true, TradeInfoType.TRADE_INFO_UNIT);
		// A null price parameter goes with the TT_CHANGE map, and the quantity parameter carries
		// the force flag computed above.
		addPriceParam(changeMap, (Object) null);
		addQtyParam(changeMap, forceQueryTS);
		onChange(ChangeType.TT_CHANGE, changeMap);
	}

	@Override
	public void onAccountChanged(boolean isFrgOnTop, TradeAccount account) {
		super.onAccountChanged(isFrgOnTop, account);
		// Queries run only with a symbol selected. Margin info is queried only for the Stock trade
		// type, but cost is always forced.
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Stock)
				queryTSInfoIfDirty(true);
			queryCost(true);
		}

	}

	@Override
	public void onSymbolSelected(SymbolQuery query) {
		// Same needClearData handling as onResultReceived. Otherwise the stored holding-to-order
		// price, quantity, account type and condition are cleared before the new symbol data is
		// applied.
		if (query != null && query.needClearData) {
			if (DjHelper.isNullOrEmpty(query.symbolBaseInfo.getSymbolId())) {
				unregisterKeyboardReceivers();
			} else if (!TradeUtil.isTradeSettingEnabled()) {
				resetFieldViews();
			}
			return;
		}
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();
		setSymbolData(query);
	}

	@Override
	protected void setSymbolData(SymbolQuery query) {
		// Only full info (not SimpleSymbolInfo) updates the symbol ids, and the second id is
		// passed as null.
		if (isFullSymbolInfo(query)) {
			setSymbolIds(query.symbolBaseInfo.getSymbolId(), null);
		}
		super.setSymbolData(query);
	}

	protected void onTradeInfoChanged(PriceType priceType) {}

	/**
	 * Clears the button group, quantity, price and info fields in one clearFields call.
	 */
	protected void resetFieldViews() {
		List<TradeFieldId> fieldList = new ArrayList<TradeFieldId>();

		fieldList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
		fieldList.add(TradeFieldId.FIELD_ID_QTY);
		fieldList.add(TradeFieldId.FIELD_ID_PRICE);
		fieldList.add(TradeFieldId.FIELD_ID_INFO);

		clearFields(fieldList);
	}

	protected void reloadPriceData(boolean isTradePriceUpdateWithSetting) {
		// After-hours trading leaves the price fields and request state untouched.
		if (mTT == ProductType.STK_AFTER)
			return;
		// The price text is cleared only when the picker is not being edited and full symbol info
		// is present, so an open picker keeps its text.
		if (!isPricePickerEditing() && isFullSymbolInfo(mSymbolData))
			setPriceText(null);
		clearPriceInput();
		mIsPriceSelectNeedUpdate = true;
		this.isTradePriceUpdateWithSetting = isTradePriceUpdateWithSetting;
		setIsUpdatePrice(true);
		requestTradePrice(true);
	}

	/**
	 * Returns false without a request when the symbol data is only simple info (after resetting
	 * the price state), when the view is hidden, or when the data is not dirty. A null mSymbolData
	 * passes the first check. Otherwise the result comes from the Vector overload.
	 */
	protected boolean requestTradePrice(boolean isForce) {
		if (isForce) {
			mIsTradePriceDataDirty = true;
			mIsPriceSelectNeedUpdate = true;
		}

		if (mSymbolData != null && !isFullSymbolInfo(mSymbolData)) {
			resetPriceState();
			return false;
		}

		if (mIsVisible && mIsTradePriceDataDirty) {
			Vector<String> tempKeyVector = new Vector<String>();
			tempKeyVector.add(mSymbolID);
			return requestTradePrice(tempKeyVector);
		}

		return false;

	}

	/**
	 * Unlike requestTradePrice(boolean), this ignores both the dirty flag and visibility.
	 */
	protected boolean queryTradePriceFor(String symbolID) {
		Vector<String> tempKeyVector = new Vector<String>();
		tempKeyVector.add(symbolID);

		return requestTradePrice(tempKeyVector);
	}

	/**
	 * Stops the trade-price subscription of one symbol, the counterpart of queryTradePriceFor.
	 */
	protected boolean stopPriceUpdate(String symbolID) {
		Vector<String> symbolIDs = new Vector<String>();
		symbolIDs.add(symbolID);
		return requestCancelPrice(symbolIDs);
	}

	/**
	 * Marks the data dirty but requests without force, so mIsPriceSelectNeedUpdate is left as it
	 * is and the update-price flag is set to false.
	 */
	protected void markPriceDirtyAndReload() {
		mIsTradePriceDataDirty = true;
		setIsUpdatePrice(false);
		requestTradePrice(false);
	}

	/**
	 * The price input is cleared only when the update-price flag is set, but all three price flags
	 * are lowered and the trade button is disabled in every case.
	 */
	protected void resetPriceState() {
		if (getIsUpdatePrice()) {
			clearPriceInput();
		}
		mIsTradePriceDataDirty = false;
		mIsPriceSelectNeedUpdate = false;
		mIsPriceUpdate = false;

		setTradeButtonEnabled(false);
	}

	public abstract void setPriceText(String price);

	protected void onTradeTypeChanged(ProductType tt) {
		hideAutoSuggestionMask();

		showPriceHintText(tt);
	}

	/**
	 * The after-hours text appears only when a symbol is selected. Without a symbol the
	 * select-price hint is always used.
	 */
	private void showPriceHintText(ProductType tt) {
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if (tt == ProductType.STK_AFTER) {
				setPriceText(getContext().getResources().getString(R.string.string_after_price));
			} else {
				setPriceText(getContext().getResources().getString(R.string.string_hint_select_price));
			}

		} else {
			setPriceText(getContext().getResources().getString(R.string.string_hint_select_price));
		}
	}

	public abstract void setCurrentPrice(String text);

	public abstract String getCurrentPrice();

	protected void clearQty() {
		setCurrentQty("");
	}

	@Override
	protected String getRequestTDateID() {
		return mSymbolID;
	}

	protected void refreshUnitLabel() {
		TradeInfoType type = TradeInfoType.TRADE_INFO_UNIT;
		// The presenter key is a two-element vector: a list holding the info types to build, then
		// the flag true. The unit text is shown through showMessage only if the item value is a
		// String.
		Vector<Object> viewItemGroupKey = new Vector<Object>();
		Vector<TradeInfoType> unitKeyList = new Vector<TradeInfoType>();
		unitKeyList.add(type);
		viewItemGroupKey.add(unitKeyList);
		viewItemGroupKey.add(true);
		ViewStateItemGroup viewItemGroup = mPresenter.createViewItem(viewItemGroupKey);
		if (viewItemGroup != null) {
			ViewStateItem unitItem = viewItemGroup.viewItemMap.containsKey(type) ? viewItemGroup.viewItemMap.get(type)
					: null;
			if (unitItem != null && (unitItem.value instanceof String)) {
				showMessage((String) unitItem.value, "");
			}
		}
	}

	public boolean isPricePickerEditing() {
		return mIsPricePickerEdit;
	}

	public abstract void clearPriceInput();

	public abstract void setCurrentQty(String text);

	public abstract String getCurrentQty();

	public abstract void setQtyEnabled(boolean isQtyEnabled);

	public abstract void setQtyHint(String hint);

	public abstract void setQtyText(String text);

	public abstract void refreshQtyText();

	public abstract void setPriceEnabled(boolean isPricEnabled);

	public abstract void setTradeButtonEnabled(boolean isEnabled);

	public abstract void onRangeChanged(int start, int end);

	public abstract boolean isValidInput(String text);

	protected void refreshCostLabel() {

		TradeInfoType type = TradeInfoType.TRADE_INFO_COST;

		// Uses the same key shape as refreshUnitLabel, but writes the value to the cost label
		// instead.
		Vector<Object> viewItemGroupKey = new Vector<Object>();
		Vector<TradeInfoType> costKeyList = new Vector<TradeInfoType>();
		costKeyList.add(type);
		viewItemGroupKey.add(costKeyList);
		viewItemGroupKey.add(true);
		ViewStateItemGroup viewItemGroup = mPresenter.createViewItem(viewItemGroupKey);
		if (viewItemGroup != null) {
			ViewStateItem costItem = viewItemGroup.viewItemMap.containsKey(type) ? viewItemGroup.viewItemMap.get(type)
					: null;
			if (costItem != null && (costItem.value instanceof String))
				setCostText((String) costItem.value);
		}
	}

	/**
	 * A forced call marks cost dirty even when the view is hidden or canQueryCost fails. In that
	 * case nothing is scheduled and the flag stays set.
	 */
	protected void queryCost(boolean isForce) {
		if (isForce)
			isCostDirty = true;

		logger.debug("costTrace, queryCost, isForce={}", isForce);
		if (mIsVisible && canQueryCost()) {
			cancelCost();

			scheduleCostQuery(isForce);
		}
	}

	/**
	 * Each call replaces the pending task. For example, calls at 0 ms and 200 ms leave only the
	 * second, which runs about 500 ms after the first, and the replaced task triggers
	 * onCostResult(false).
	 */
	protected void scheduleCostQuery(boolean isForce) {
		cancelCostTask();

		logger.debug("costTrace, requestWithTimmer, canRequestCost={}", canQueryCost());
		mCostTsk = new CostQueryTask();
		int timerCost = 300;
		mHandler.postDelayed(mCostTsk, timerCost);
	}

	/**
	 * The isCancel flag backs up removeCallbacks for a run that is already dequeued. run rechecks
	 * canQueryCost, and runQuery rechecks mIsVisible, because the view state may change during the
	 * delay.
	 */
	private class CostQueryTask implements Runnable {
		private boolean isCancel = false;

		public void cancel() {
			isCancel = true;
		}

		@Override
		public void run() {
			logger.debug("costTrace, run, isCancel={}", isCancel);
			if (isCancel) {
				return;
			}
			if (canQueryCost()) {
				runQuery();
			}
		}

		private void runQuery() {
			if (mIsVisible) {
				// The cost label is refreshed only after a real request, but onCostResult is
				// called either way while the view is visible.
				boolean isRealRequest = doCostRequest();
				if (isRealRequest)
					refreshCostLabel();

				logger.debug("costTrace, runQueryTask, isRealRequest={}", isRealRequest);
				onCostResult(isRealRequest);
			}
		}
	}

	protected abstract ProductType getRequestCostTT();

	protected abstract AccountType getRequestCostOT();

	protected abstract String getRequestCostQty();

	/**
	 * 在{@link CostQueryTask}內呼叫，用來執行實際的request。
	 *
	 * @return 是否實際執行了request
	 */
	protected boolean doCostRequest() {
		return requestCostStock(mSelectAccount, mSymbolID, mBSType, getRequestCostTT(), getRequestCostOT(),
				mPriceType, getRequestCostQty(), mCurrentPrice, mTradePriceItem);
	}

	/**
	 * 在request cost後或取消cost查詢時呼叫。
	 *
	 * @param isRealRequest
	 *            是否實際執行了request
	 */
	protected abstract void onCostResult(boolean isRealRequest);

	private void cancelCostTask() {
		if (mCostTsk != null) {
			mCostTsk.cancel();
			mHandler.removeCallbacks(mCostTsk);
			mCostTsk = null;
			// Reported only when a task was actually pending, so cancelling with nothing scheduled
			// produces no callback.
			onCostResult(false);
		}
	}

	protected abstract void registerKeyboardReceivers();

	protected abstract void unregisterKeyboardReceivers();

	public abstract void hideAutoSuggestionMask();

	protected abstract void setCostText(String costText);

	protected abstract boolean canQueryCost();

	/**
	 * Returns the requestStockMarginInfo result. The dirty flag is not cleared here.
	 */
	protected boolean queryTSInfoIfDirty(boolean isForce) {
		if (isForce)
			isTSInfoDirty = true;

		if (mIsVisible && isTSInfoDirty) {
			return requestStockMarginInfo(mSelectAccount, mSymbolID);
		} else
			return false;
	}

	/**
	 * Unlike queryTSInfoIfDirty, this does not report whether a request was sent.
	 */
	protected void querySymbolInfo(boolean isForce) {
		logger.debug("querySymbolInfo = " + isForce);
		if (isForce)
			isSymbolInfoDataDirty = true;

		if (mIsVisible && isSymbolInfoDataDirty) {
			requestSymbolInfo(mSymbolID);
		}
	}

	@Override
	protected void updateSymbolInfo(boolean isForce) {
		// Shares isTSInfoDirty with queryTSInfoIfDirty, so a forced call to either method lets the
		// other proceed too.
		if (isForce)
			isTSInfoDirty = true;
		if (mIsVisible && isTSInfoDirty) {
			super.updateSymbolInfo(isForce);
		}
	}

	public void setOnTabTypeChangeListener(TabTypeChangeListener listener) {
		mTabTypeChangeListener = listener;
	}

	public void setFunctionButtonClickListener(FunctionClickListener listener) {
		mFuntionClickListener = listener;
	}

	protected void refreshStockHint() {
		if (mSymbolData != null) {
			// The Oversea check comes first, so an Oversea symbol takes this branch even when mTT
			// is STK_ODD. Any other product type leaves the hint untouched.
			if ((mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea)
					|| (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER || mTT == ProductType.STK_EMG)) {
				resetQtyToDefault();
				setQtyHint(getContext().getResources().getString(R.string.string_hint_select_qty));
				refreshNonLotHint();
			} else if (mTT == ProductType.STK_ODD) {
				setQtyEnabled(true);

				resetQtyToDefault();
				// For odd lots, an empty quantity shows the buttons and enables the keyboard but
				// not the view, while a non-empty quantity enables both in the NORMAL state.
				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					setButtonsVisible(true, false);
					if (getViewState() == ViewState.NORMAL)
						setViewEnabled(true, false);
				} else {
					if (getViewState() == ViewState.NORMAL)
						setViewEnabled(true, true);
				}

				setQtyHint(getContext().getResources().getString(R.string.string_hint_select_stk));
				setQtyText(getContext().getResources().getString(R.string.odd_unit));
			}
		} else {
			showSelectHint(mTradeType, mTT);
		}
	}

	/**
	 * Odd-lot or Oversea gets the select-stock hint, and every other case gets the select-quantity
	 * hint. The quantity input and view are always disabled here.
	 */
	protected void showSelectHint(com.garnebex.djcore.data.trade.ProductType type, ProductType tt) {
		if ((tt != null && tt == ProductType.STK_ODD) || (type == com.garnebex.djcore.data.trade.ProductType.Oversea))
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_stk));
		else
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_qty));

		setQtyEnabled(false);
		setViewEnabled(false, true);
	}

	protected void refreshLotHint() {
		// The normal, after-hours and emerging types are checked before Oversea, so an Oversea
		// symbol with one of those types gets the quantity hint.
		if (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER || mTT == ProductType.STK_EMG) {
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_qty));

			if (TradeUtil.isOddQtyLot(mLotSize)) {
				mIsNonLotSize = true;
				setQtyEnabled(true);
			} else
				setQtyEnabled(false);
		} else if (mTT == ProductType.STK_ODD || mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_stk));

			setQtyEnabled(true);
		}
	}

	/**
	 * Example: getLotSize 500 gives 500 % 1000 = 500, so the non-lot branch sets the unit text
	 * from the stock key. 2000 and -1 both take the else branch.
	 */
	protected void refreshNonLotHint() {
		if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea)
			return;

		int lotSize = getLotSize();
		if (lotSize != -1 && lotSize % 1000 != 0) {
			mIsNonLotSize = true;
			Pair2 stockKey = TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo);
			if (stockKey != null)
				setQtyText(TradeUtil.getUnitText(getContext(), mTradeType, (Integer) stockKey.first,
						(Integer) stockKey.second));
			else
				setQtyText("");

			// In the non-lot case the quantity input is enabled only when a quantity is already
			// present.
			if (!DjHelper.isNullOrEmpty(mCurrentQty))
				setQtyEnabled(true);
			else
				setQtyEnabled(false);

			if (getViewState() == ViewState.NORMAL)
				setViewEnabled(true, true);
		} else {
			mIsNonLotSize = false;
			setQtyEnabled(false);
			if (getViewState() == ViewState.NORMAL)
				setViewEnabled(true, true);
		}
	}

	// 更新拍賣方式的 Quantity Limit data
	protected void setQtyLimitItem(QtyItem qtyLimitItem) {
		// The item is stored only when its tt code matches the current mTT. Otherwise the previous
		// limit item is kept.
		if (qtyLimitItem != null && mTT == ProductType.fromCode(qtyLimitItem.tt)) {
			mQtyLimitItem = qtyLimitItem;
		}
	}

	// 設定寫在UIConfig
	protected boolean checkOddLotLimit(TradeAccount account, PairLotSizeResult lotData, SymbolQuery symbolData) {
		// Starts true and becomes false only when a stock key is found and isSupportEmergeOdd
		// accepts its two parts as strings. resolveOddLotFlag then applies the account rule with
		// STK_ODD.
		boolean isNonLotSize = true;

		if (symbolData != null) {
			Pair2 stockKey = TradeHelper.getStockKey(lotData, symbolData.symbolBaseInfo);
			if (stockKey != null) {
				UIConfig config = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
				if (config.isSupportEmergeOdd(String.valueOf(stockKey.first), String.valueOf(stockKey.second)))
					isNonLotSize = false;
			}
		}

		return resolveOddLotFlag(account, isNonLotSize, ProductType.STK_ODD);
	}

	/**
	 * For STK_ODD or STK_AFTER, a non-empty account accepted by isSysTrade or isSysCampus forces
	 * false. Every other case returns the input unchanged.
	 */
	protected boolean resolveOddLotFlag(TradeAccount account, boolean isNonLotSize, ProductType tt) {
		boolean newIsNonLotSize = isNonLotSize;

		if ((tt == ProductType.STK_ODD || tt == ProductType.STK_AFTER) && account != null
				&& !DjHelper.isNullOrEmpty(account.getAccount())
				&& (DjHelper.isSysTrade(account.getAccount()) || DjHelper.isSysCampus(account.getAccount())))
		{
			newIsNonLotSize = false;
		}

		return newIsNonLotSize;
	}

	protected boolean isNotOddLot() {
		return mTT != ProductType.STK_ODD;
	}

	public abstract void showTradeResult(String errMsg, String orderNo, SettleState state);

	protected abstract void showMessage(String message, String code);

	public boolean getAccountHasStockCredit() {
		return (mSelectAccount != null && mSelectAccount.isStockCredit());
	}

	/**
	 * Quote data counts as present when either the previous close or the price value is non-blank.
	 */
	public boolean hasQuoteData(QuoteFields quoteFields) {
		return quoteFields != null
				&& (!QuoteFormatUtil.isBlankValue(quoteFields.mPreClose)
				|| !QuoteFormatUtil.isBlankValue(quoteFields.mPriceValue));
	}

	/**
	 * True only when symbolBaseInfo is non-null and is not a SimpleSymbolInfo.
	 */
	public boolean isFullSymbolInfo(SymbolQuery query) {
		return query != null && query.symbolBaseInfo != null
				&& (query.symbolBaseInfo == null || !(query.symbolBaseInfo instanceof SimpleSymbolInfo));
	}

	protected boolean hasSymbolBaseInfo() {
		return mSymbolData != null && mSymbolData.symbolBaseInfo != null;
	}

	/**
	 * Compares the item value by identity and returns the first match, or null for a null or
	 * unmatched vector.
	 */
	protected ViewStateItem findViewItemByType(Vector<ViewStateItem> viewItems, ProductType type) {
		if (viewItems != null) {
			for (ViewStateItem item : viewItems) {
				if (item != null && item.value == type) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	protected void updatePriceFields(PriceType priceType, String value) {
		// After-hours trading ignores price field updates. Otherwise the input is cleared before
		// super applies the new value.
		if (mTT == ProductType.STK_AFTER)
			return;
		clearPriceInput();
		super.updatePriceFields(priceType, value);
	}
}
