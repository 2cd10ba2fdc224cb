/*
 * An abstract stock order-entry view that adds price refresh, delayed cost queries, buy/sell and
 * order-type tab mapping, and quantity/unit display rules on top of DaqAbsTradeOrderViewV2, while
 * subclasses supply the widgets through the abstract setters and getters. Symbol events come in
 * through onResultReceived and onSymbolSelected, which either clear fields or apply the new
 * symbol. Side, time-in-force and order-type changes each build a presenter view-item map with
 * cost info attached and dispatch it through onChange. Dirty flags for price, trade-symbol info
 * and symbol info let requests go out only while mIsVisible and only after being marked. Cost
 * requests run 300 ms late on a main-looper Handler, so initTradeOrderSettings must run before
 * queryCost.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsTradeOrderViewV2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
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

public abstract class DaqAbsBaseTradeOrderStockEmgViewV3 extends DaqAbsTradeOrderViewV2 implements ResultReceiver, OrderParams {

	protected static final Logger logger = LoggerFactory.getLogger(DaqAbsBaseTradeOrderStockEmgViewV3.class);

	/** interface **/
	public interface TabTypeChangeListener{

	}

	public interface FunctionClickListener {

	}


	public interface PriceChangeListener {

	}

	public interface QtyChangeListener {
		void onQtyChanged();
	}

	/**
	 * Cleared together with the other price flags by clearPriceState.
	 */
	protected boolean mIsPriceUpdate = false;


	protected PriceChangeListener mPriceChangeListener;
	protected QtyChangeListener mQtyChangeListener;

	/* 委託類別 listener */
	protected TabTypeChangeListener mTabTypeChangeListener;
	/* 上方功能按鈕listener */
	protected FunctionClickListener mFuntionClickListener;

	protected ResultReceiver mSelectStockListener;
	protected ResultReceiver mSymbolControlSelectStockListener;

	/** flag 區 **/

	protected boolean mIsTradePriceDataDirty = false;

	/**
	 * Set by refreshPrice and by a forced queryPrice; clearPriceState resets it to false.
	 */
	protected boolean mIsPriceSelectNeedUpdate = false;
	/**
	 * Holds the isClear argument of the most recent refreshPrice call.
	 */
	protected boolean isTradePriceUpdateWithSetting = true;


	//是否急需更新花費
	protected boolean isCostDirty = true;
	//是否急需更新unit , tstrade
	protected boolean isTSInfoDirty = true;
	//是否最小交易單位非 1張
	protected boolean mIsNonLotSize;

	protected boolean mIsLotSizeUpdate = false;
	/**
	 * Starts true, so the first querySymbolInfo(false) made while visible still sends a request.
	 */
	protected boolean isSymbolInfoDataDirty = true;

	/**
	 * Bound to the main looper in initTradeOrderSettings and null before that; cost tasks are
	 * posted here, so they run on the UI thread.
	 */
	protected Handler mHandler;
	/**
	 * At most one pending cost task: requestCostWithTimer replaces it and cancelCostTask nulls it.
	 */
	protected CostQueryTask mCostTsk;

	protected Vector<ViewStateItem> mTTDatas;

	//元件ID 區
	protected int ID_BUY_TAB = R.id.id_action_type_buy;
	/**
	 * Plain, non-final fields, so a subclass can point them at its own layout; getBSTabId and
	 * getBSTypeByTabId compare against whatever values they hold.
	 */
	protected int ID_SELL_TAB = R.id.id_action_type_sell;

	//01, 02 切換
	protected int ID_OT_CASH_BTN = R.id.id_tradebar_stock_btn_ot_cash;
	/**
	 * The three order-type ids feed getOrderTypeTabId and getOrderTypeByTabId; an id matching none
	 * of them maps to -1 or null.
	 */
	protected int ID_OT_MARGIN_LONG_BTN = R.id.id_tradebar_stock_btn_ot_margin_long;
	protected int ID_OT_MARGIN_SHORT_BTN = R.id.id_tradebar_stock_btn_ot_margin_short;

	//是否強制停用 price Unit，true 表示是。
	protected boolean FORCE_DISABLE_PRICE_UNIT = true;
	//是否強制停用 qty Unit，true 表示是。
	protected boolean FORCE_DISABLE_QTY_UNIT = true;


	/** 抽象區 **/

	//Unit 相關內容
	public abstract void setUnitHint(String unitHint);
	public abstract void setUnitVisible(boolean unitState);
	/**
	 * showUnitHint passes the presenter's unit text here with an empty volume text.
	 */
	protected abstract void setUnitInfo(String unitText, String volText);

	public abstract void setPriceEnabled(boolean enable);

	//tab UI相關改變
	protected abstract void updateBSView(OrderSide type);

	public abstract void setTabStyle(int targetId, int style);

	//下單鍵Enable控制
	public abstract void refreshQtyState(boolean needWaiting);

	/**
	 * Called by setBSType only when the side actually changes, after super.setBSType has stored
	 * it.
	 */
	protected abstract void onBSTypeChanged(OrderSide type);

	public abstract void onQtyReset();

	public abstract void updateSettleInfo(String settNormal, String settEmg, SettleState emgState);

	public abstract void onHintReset();

	/**
	 * Invoked by refreshPrice, by updatePriceFields outside after-hours, and by clearPriceState
	 * when getIsUpdatePrice reports true.
	 */
	public abstract void onPriceReset();

	public abstract boolean isValidInput(String price);

	public abstract void setQtyHint(String qtyHint);

	public abstract void setPriceHint(String priceHint);

	public abstract void setCurrentPrice(String priceText);

	public abstract String getCurrentPrice();

	public abstract void setCurrentQty(String qtyText);

	public abstract String getCurrentQty();

	/**
	 * The base version only logs; a null type returns before logging. setOrderType calls it after
	 * mOT has been updated.
	 */
	public void updateOrderTypeGroupView(AccountType orderType) {
		if (orderType == null) {
			return;
		}
		logger.debug("TRACE_ORDER_TYPE, updateOrderTypeGroupView, orderType={}", orderType);
	}

	protected abstract void onInfoReset();

	public abstract void setQtyVisibility(boolean showUnit, boolean showValue);
	public abstract void setQtyEnabled(boolean enabled, boolean reset);

	/**
	 * Checked twice, once in queryCost before a task is scheduled and again in CostQueryTask.run
	 * when it fires, so a state change during the 300 ms delay suppresses the request.
	 */
	protected abstract boolean canRequestCost();
	protected abstract void setCostLoading(boolean isLoading);
	protected abstract void setCostText(String costText);
	/**
	 * This and the two request getters below are read by runCostRequest when the task fires, not
	 * when it is scheduled.
	 */
	protected abstract AccountType getRequestCostOT();

	public abstract void setPriceLoading(boolean isLoading);

	/**
	 * Empty hook; onTimeInForceChanged calls it after mTT holds the new type and before the change
	 * map is built.
	 */
	public void onTTChanged(ProductType tt) {
	}

	/**
	 * Called when a clear-data symbol event carries an empty symbol id.
	 */
	protected abstract void clearSymbolData2();

	protected abstract String getRequestCostQty();
	protected abstract ProductType getRequestCostTT();

	/** 去得成本 **/
	protected void queryCost(boolean isNowForce) {
		// A forced call marks isCostDirty. When the view is hidden, or canRequestCost is false,
		// nothing is scheduled.
		if (isNowForce) {
			isCostDirty = true;
		}
		logger.debug("costTrace, queryCost, isForce={}", isNowForce);
		if (mIsVisible) {
			if (!canRequestCost()) {
				return;
			}
			cancelCost();
			// requestCostWithTimer drops any pending task first, so calls that come within 300 ms
			// of each other collapse into one request. Example: calls at 0, 100 and 200 ms produce
			// a single request near 500 ms.
			requestCostWithTimer(isNowForce);
		}
	}

	@Override
	protected void initTradeOrderSettings() {
		// The Handler must exist before any cost timer is posted, or requestCostWithTimer hits a
		// null mHandler.
		mHandler = new Handler(Looper.getMainLooper());
		mIsNonLotSize = false;
	}

	/**
	 * Clears only the button group, quantity, price and info fields; the selected symbol is left
	 * alone.
	 */
	protected void resetFields() {
		List<TradeFieldId> idList = new ArrayList<>();
		idList.add(TradeFieldId.FIELD_ID_BUTTON_GROUP);
		idList.add(TradeFieldId.FIELD_ID_QTY);
		idList.add(TradeFieldId.FIELD_ID_PRICE);
		idList.add(TradeFieldId.FIELD_ID_INFO);
		clearFields(idList);
	}

	@Override
	public void onResultReceived(SymbolQuery resultData) {
		// For clear-data events, an empty symbol id wipes the symbol data, and a present id resets
		// the four fields only when trade settings are disabled; with settings enabled nothing
		// changes. Every other event, including null, is forwarded to mEventListener.
		if (resultData != null && resultData.needClearData) {
			if (DjHelper.isNullOrEmpty(resultData.symbolBaseInfo.getSymbolId())) {
				clearSymbolData2();
			} else if (!TradeUtil.isTradeSettingEnabled()) {
				resetFields();
			}
		} else {
			if (mEventListener != null) {
				mEventListener.onSymbolDataUpdate(resultData);
			}
		}
	}

	@Override
	public void onSymbolSelected(SymbolQuery resultData) {
		// Same clear-data branching as onResultReceived. A normal selection first drops the
		// held-over order price, quantity, order type and condition, then applies the new symbol.
		if (resultData != null && resultData.needClearData) {
			if (DjHelper.isNullOrEmpty(resultData.symbolBaseInfo.getSymbolId())) {
				clearSymbolData2();
			} else if (!TradeUtil.isTradeSettingEnabled()) {
				resetFields();
			}
		} else {
			clearHoldingToOrderPrice();
			clearHoldingToOrderQty();
			clearHoldingToOrderOT();
			clearHoldingToOrderCond();
			setSymbolData(resultData);
		}
	}

	@Override
	protected void setSymbolData(SymbolQuery resultData) {
		// The name is updated only for full symbol records; super.setSymbolData runs in every
		// case.
		if (isSymbolValidForOrder(resultData)) {
			setSymbolIds(resultData.symbolBaseInfo.getSymbolId(), null);
		}
		super.setSymbolData(resultData);
	}

	/**
	 * 是否能進行下單
	 */
	public boolean isSymbolValidForOrder(SymbolQuery symbolQuery) {
		// False for null queries and for lightweight SimpleSymbolInfo results.
		return isValidSymbolEvent(symbolQuery);
	}

	/**
	 * In after-hours mode it returns at once and leaves price state as it is. Otherwise it resets
	 * the price, records isClear, marks the update as requested and forces a price query.
	 */
	protected void refreshPrice(boolean isClear) {
		//盤後不呼叫 price update
		if (mTT == ProductType.STK_AFTER) {
			return;
		}
		if (isPriceRequired()) {
			setPriceHint((String) null);
		}
		onPriceReset();
		mIsPriceSelectNeedUpdate = true;
		isTradePriceUpdateWithSetting = isClear;
		setIsUpdatePrice(true);
		queryPrice(true);
	}

	protected boolean isPriceRequired() {
		// True only when the price picker is not being edited, the symbol is a full record, its
		// trading state is 0, and its market type is not ST_NONE.
		return !isPricePickerEdit() && isValidSymbolEvent(mSymbolData) && mSymbolData.symbolBaseInfo.getTradingState() == 0
				&& mSymbolData.symbolBaseInfo.getMarketType() != MarketType.ST_NONE.getVersionCode();
	}

	/** 去得報價 **/
	protected boolean queryPrice(boolean isNowForce) {
		// A forced call marks both price flags dirty. A non-null but lightweight symbol clears the
		// price state and returns false, while a null mSymbolData skips that check. A request is
		// sent only when visible and dirty, and its result is returned.
		if (isNowForce) {
			mIsTradePriceDataDirty = true;
			mIsPriceSelectNeedUpdate = true;
		}

		if (mSymbolData != null && !isValidSymbolEvent(mSymbolData)) {
			clearPriceState();
			return false;
		}
		if (mIsVisible && mIsTradePriceDataDirty) {
			Vector<String> idList = new Vector<>();
			idList.add(mSymbolID);
			return requestTradePrice(idList);
		}
		return false;
	}

	/**
	 * Unlike refreshPrice, it passes false to setIsUpdatePrice and does not force, so queryPrice
	 * requests only when visible.
	 */
	protected void markPriceDirty() {
		mIsTradePriceDataDirty = true;
		setIsUpdatePrice(false);
		queryPrice(false);
	}

	protected void clearPriceState() {
		// The price widget is reset only when an update was requested; the flags and loading
		// indicator are always cleared.
		if (getIsUpdatePrice()) {
			onPriceReset();
		}

		mIsTradePriceDataDirty = false;
		mIsPriceSelectNeedUpdate = false;
		mIsPriceUpdate = false;
		setPriceLoading(false);
	}

	@Override
	protected void updatePriceFields(PriceType priceType, String currentPrice) {
		//非盤後才需要
		if (mTT != ProductType.STK_AFTER) {
			onPriceReset();
			super.updatePriceFields(priceType, currentPrice);
		}
	}

	protected void onPriceTypeSelected(PriceType priceType) {
	}

	/**
	 * Wraps the single id in a vector for requestCancelPrice and returns its result, with no
	 * visibility or dirty-flag check.
	 */
	protected boolean queryPriceBySymbol(String symbolID) {
		Vector<String> idList = new Vector<>();
		idList.add(symbolID);
		return requestCancelPrice(idList);
	}

	/**
	 * An unknown tab id becomes OrderSide.None. The page-view log fires only on a real change to
	 * buy or sell, but setBSType, updateBSView and notifyOrderSide run every time.
	 */
	public void onBSTabChanged(int buttonId) {
		OrderSide bsType = getBSTypeByTabId(buttonId);
		if (bsType == null) {
			bsType = OrderSide.None;
		}
		if (mBSType != bsType) {
			if (TradeViewHelper.isBuyAction(bsType)) {
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
			} else if (TradeViewHelper.isSellAction(bsType)) {
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
			}
		}
		setBSType(bsType);
		logger.debug("onTabChanged, mBSType={}", mBSType);
		updateBSView(bsType);
		notifyOrderSide(bsType);
	}

	@Override
	protected void notifyOrderSide(OrderSide bsType) {
		// Builds the BS_CHANGE map from the presenter and adds a cost-info request, so cost is
		// recalculated for the new side before onChange dispatches it.
		Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
		addInfoParams(dataMap, true, TradeInfoType.TRADE_INFO_COST);
		onChange(ChangeType.BS_CHANGE, dataMap);
	}

	/**
	 * Returns -1 for None or any non-buy, non-sell side; findViewById with -1 returns null.
	 */
	protected int getBSTabId(OrderSide type) {
		if (TradeViewHelper.isBuyAction(type)) {
			return ID_BUY_TAB;
		} else if (TradeViewHelper.isSellAction(type)) {
			return ID_SELL_TAB;
		} else {
			return -1;
		}
	}

	/**
	 * Returns null for unrecognised ids; onBSTabChanged turns that into OrderSide.None.
	 */
	protected OrderSide getBSTypeByTabId(int id) {
		if (id == ID_BUY_TAB) {
			return OrderSide.B;
		}
		if (id == ID_SELL_TAB) {
			return OrderSide.S;
		}
		return null;
	}

	@Override
	public void setBSType(OrderSide type) {
		// The guard makes onBSTypeChanged fire once per actual change, not once per tab click.
		if (type != mBSType) {
			super.setBSType(type);
			onBSTypeChanged(type);
		}
	}

	protected View findBSTabView(DJRadioGroup DJRadioGroup, OrderSide type) {
		if (DJRadioGroup == null || type == null) {
			return null;
		}
		return DJRadioGroup.findViewById(getBSTabId(type));
	}

	@Override
	protected void updateSymbolInfo(boolean force) {
		if (force) {
			isTSInfoDirty = true;
		}
		if (mIsVisible && isTSInfoDirty) {
			super.updateSymbolInfo(force);
		}
	}

	/** 去 ts 成本 **/
	protected void showCostInfo() {
		// The parameter vector holds the requested info-type list followed by true. Only a String
		// value under the cost key reaches setCostText; a missing group, a missing key or a
		// non-String value leaves the text unchanged.
		Vector<Object> paramVect = new Vector<>();
		TradeInfoType infoType = TradeInfoType.TRADE_INFO_COST;
		Vector<TradeInfoType> infoList = new Vector<>();
		infoList.add(infoType);
		paramVect.add(infoList);
		paramVect.add(true);
		ViewStateItemGroup itemGroup = mPresenter.createViewItem(paramVect);
		if (itemGroup != null && itemGroup.viewItemMap.containsKey(infoType)) {
			ViewStateItem item = itemGroup.viewItemMap.get(infoType);
			if (item != null && item.value instanceof String) {
				setCostText((String) item.value);
			}
		}
	}

	/**
	 * 去 ts unit
	 */
	protected void showUnitHint() {
		// Same presenter lookup as showCostInfo, for the unit key; the volume text is always
		// passed empty.
		Vector<Object> paramVect = new Vector<>();
		TradeInfoType infoType = TradeInfoType.TRADE_INFO_UNIT;
		Vector<TradeInfoType> infoList = new Vector<>();
		infoList.add(infoType);
		paramVect.add(infoList);
		paramVect.add(true);
		ViewStateItemGroup itemGroup = mPresenter.createViewItem(paramVect);
		if (itemGroup != null && itemGroup.viewItemMap.containsKey(infoType)) {
			ViewStateItem item = itemGroup.viewItemMap.get(infoType);
			if (item != null && item.value instanceof String) {
				setUnitInfo((String) item.value, "");
			}
		}
	}

	@Override
	public void onAccountChanged(boolean isSuccess, TradeAccount account) {
		// With no symbol selected, nothing beyond the superclass runs. For stock trade types the
		// margin info is re-queried with force, then the cost text is refreshed and a forced cost
		// query is scheduled.
		super.onAccountChanged(isSuccess, account);
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Stock) {
				queryTradeSymbolInfo(true);
			}
			showCostInfo();
			queryCost(true);
		}
	}

	protected void requestCostWithTimer(boolean isNowForce) {
		cancelCostTask();
		logger.debug("costTrace, requestWithTimmer, canRequestCost={}", canRequestCost());
		mCostTsk = new CostQueryTask();
		// The 300 ms delay debounces bursts of input changes into one cost request.
		mHandler.postDelayed(mCostTsk, 300);
	}

	/**
	 * Reads side, price type, price, quantity and account when the task fires, so input made
	 * during the delay is included. Returns whether a request was actually sent.
	 */
	protected boolean runCostRequest() {
		ProductType tt = getRequestCostTT();
		AccountType ot = getRequestCostOT();
		String qty = getRequestCostQty();
		return requestCostStock(mSelectAccount, mSymbolID, mBSType, tt, ot, mPriceType, qty, mCurrentPrice, mTradePriceItem);
	}

	/**
	 * 取消得時間
	 */
	private void cancelCostTask() {
		// The cancel flag makes run a no-op for this instance even if the Handler still dispatches
		// it. The loading indicator is switched off because this request will not fire.
		if (mCostTsk != null) {
			mCostTsk.cancel();
			mHandler.removeCallbacks(mCostTsk);
			mCostTsk = null;
			setCostLoading(false);
		}
	}

	protected boolean queryTradeSymbolInfo(boolean isNowForce) {
		// Force marks isTSInfoDirty; returns requestStockMarginInfo's result, or false when hidden
		// or not dirty.
		if (isNowForce) {
			isTSInfoDirty = true;
		}
		if (mIsVisible && isTSInfoDirty) {
			return requestStockMarginInfo(mSelectAccount, mSymbolID);
		}
		return false;
	}

	/**
	 * Force marks the symbol info dirty; the request goes out only while visible.
	 */
	protected void querySymbolInfo(boolean isRequest) {
		logger.debug("querySymbolInfo = " + isRequest);
		if (isRequest) {
			isSymbolInfoDataDirty = true;
		}
		if (mIsVisible && isSymbolInfoDataDirty) {
			requestSymbolInfo(mSymbolID);
		}
	}

	protected void clearCurrentQty() {
		setCurrentQty("");
	}

	/**
	 * 會影響 qty box 呈現，有沒有 unit
	 */
	protected void updateQtyState() {
		// With no symbol, updateHintState disables quantity input. Oversea and board-lot types get
		// the lot hint and the lot-size check in updateNonLotState. Odd-lot shows the unit and
		// enables quantity, resetting it only when a quantity already exists and the view is
		// NORMAL. Other types change nothing.
		if (mSymbolData != null) {
			if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea || mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER ||
					mTT == ProductType.STK_EMG) {
				resetQtyToDefault();
				setQtyHint(getContext().getResources().getString(R.string.string_hint_select_qty));
				updateNonLotState();
			} else if (isOddLotType(mTT)) {
				setUnitVisible(true);
				resetQtyToDefault();

				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					setQtyVisibility( true, false);

					if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
						//無數量時，lock down order btn.
						setQtyEnabled(true, false);
					}
				} else {
					if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
						setQtyEnabled(true, true);
					}
				}
				setQtyHint(getContext().getResources().getString(R.string.string_hint_select_stk));
				setUnitHint(getContext().getResources().getString(R.string.odd_unit));
			}
		} else {
			updateHintState(mTradeType, mTT);
		}
	}

	/**
	 * Odd-lot or oversea trading gets the share hint and everything else the lot hint; the unit is
	 * hidden and quantity input disabled either way.
	 */
	protected void updateHintState(com.garnebex.djcore.data.trade.ProductType tradeType, ProductType tt) {
		if ((tt != null && isOddLotType(tt)) || tradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_stk));
		} else {
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_qty));
		}
		setUnitVisible(false);
		setQtyEnabled(false, true);
	}

	/**
	 * For board-lot types the unit shows only when TradeUtil.isOddQtyLot(mLotSize) is true, which
	 * also sets mIsNonLotSize; this method never sets it back to false. Odd-lot and oversea always
	 * show the unit.
	 */
	protected void updateLotState() {
		if (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER ||
				mTT == ProductType.STK_EMG) {
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_qty));
			if (TradeUtil.isOddQtyLot(mLotSize)) {
				mIsNonLotSize = true;
				setUnitVisible(true);
			} else {
				setUnitVisible(false);
			}
		} else if (isOddLotType(mTT) || mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
			setQtyHint(getContext().getResources().getString(R.string.string_hint_select_stk));
			setUnitVisible(true);
		}
	}

	/**
	 * Oversea returns at once. A lot size of -1 or any multiple of 1000 takes the standard branch.
	 * Example: 500 % 1000 = 500, so 500 is non-lot; 2000 % 1000 = 0, so 2000 is standard. Both
	 * branches enable quantity with reset in NORMAL state.
	 */
	protected void updateNonLotState() {
		if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {
			return;
		}
		int lotSize = getLotSize();
		if (lotSize != -1 && (lotSize % 1000) != 0) {
			mIsNonLotSize = true;
			// mSymbolData is dereferenced here without a check; updateQtyState calls this only
			// after confirming it is non-null.
			Pair2<Integer, Integer> stockKey = TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo);
			if (stockKey != null) {
				setUnitHint(TradeUtil.getUnitText(getContext(), mTradeType, stockKey.first, stockKey.second));
			} else {
				setUnitHint("");
			}
			if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
				// In non-lot mode the unit appears only once a quantity has been entered.
				setUnitVisible(true);
			} else {
				setUnitVisible(false);
			}

			if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
				setQtyEnabled(true, true);
			}
		} else {
			mIsNonLotSize = false;
			setUnitVisible(false);
			if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
				setQtyEnabled(true, true);
			}
		}
	}

	/**
	 * qtyLimitItem 是否配合目前下單 tt 有回應
	 */
	protected void onQtyLimitReceived(QtyItem qtyItem) {
		// A null item is ignored. An item is stored only when its tt code maps to the current mTT,
		// so a response for a different type is dropped.
		if (qtyItem != null) {
			if (mTT == ProductType.fromCode(qtyItem.tt)) {
				mQtyLimitItem = qtyItem;
			}
			mPresenter.destroy();
		}
	}

	public void setOnTabTypeChangeListener(TabTypeChangeListener listener) {
		mTabTypeChangeListener = listener;
	}

	public void setFunctionButtonClickListener(FunctionClickListener listener) {
		mFuntionClickListener = listener;
	}

	/**
	 * needPriceQty is computed before mTT is overwritten, so it compares the old and new types.
	 * Example: NORMAL to ODD with quantity "2" gives true; NORMAL to EMG with "2" gives false. A
	 * lightweight or missing symbol always gives false.
	 */
	protected void onTimeInForceChanged(ProductType newTT) {
		//配合 資料清除判別
		boolean needPriceQty = isValidSymbolEvent(mSymbolData) &&
				(isOddLotType(newTT) || isOddLotType(mTT) ||
						!TradeUtil.isNumeric(mCurrentQty));

		mTT = newTT;
		onTTChanged(newTT);
		Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.TT_CHANGE);
		addInfoParams(dataMap, true, TradeInfoType.TRADE_INFO_COST);
		addInfoParams(dataMap, true, TradeInfoType.TRADE_INFO_UNIT);
		addPriceParam(dataMap, (Object) null);
		addQtyParam(dataMap, needPriceQty);
		onChange(ChangeType.TT_CHANGE, dataMap);
	}

	/**
	 * Hints are reset first, then the price hint is chosen; the after-hours text is used only when
	 * a symbol is selected.
	 */
	protected void onProductTypeChanged(ProductType tt) {
		onHintReset();
		setPriceHintByType(tt);
	}

	private void setPriceHintByType(ProductType tt) {

		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if ( tt == ProductType.STK_AFTER) {
				setPriceHint(getContext().getResources().getString(R.string.string_after_price));
			} else {
				setPriceHint(getContext().getResources().getString(R.string.string_hint_select_price));
			}
		} else {
			setPriceHint(getContext().getResources().getString(R.string.string_hint_select_price));
		}
	}

	/**
	 * Only STK_ODD counts as odd-lot.
	 */
	protected boolean isOddLotType(ProductType type) {
		return type == ProductType.STK_ODD;
	}

	/**
	 * 委託類別選擇
	 */
	public void onOrderTypeTabChanged(int idType) {
		// An unknown tab id becomes a null order type, which setOrderType stores as mOT when it
		// differs.
		setOrderType(getOrderTypeByTabId(idType));
	}

	protected void setOrderType(AccountType orderType) {
		// The equality guard means repeated clicks on the same tab neither rebuild nor dispatch a
		// change.
		if (mOT == orderType) {
			return;
		}
		mOT = orderType;
		//更新button view
		updateOrderTypeGroupView(orderType);

		Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
		addInfoParams(dataMap, true, TradeInfoType.TRADE_INFO_COST);
		onChange(ChangeType.OT_CHANGE, dataMap);
	}

	protected boolean isNotOddLot() {
		return !isOddLotType(mTT);
	}

	public boolean getAccountHasStockCredit() {
		return  mSelectAccount != null && mSelectAccount.isStockCredit();
	}

	public boolean isPricePickerEdit() {
		return mIsPricePickerEdit;
	}

	/**
	 * True when either the previous close or the current price is non-blank.
	 */
	public boolean hasPriceData(QuoteFields quote) {
		return quote != null && (!QuoteFormatUtil.isBlankValue(quote.mPreClose)
				|| !QuoteFormatUtil.isBlankValue(quote.mPriceValue));
	}

	/** 排除 SimpleSymbolInfo **/
	public boolean isValidSymbolEvent(SymbolQuery symbolQuery) {
		// Requires a non-null query and base info, and rejects SimpleSymbolInfo instances, so
		// lightweight lookups never count as orderable.
		return symbolQuery != null && symbolQuery.symbolBaseInfo != null
				&& (symbolQuery.symbolBaseInfo == null || !(symbolQuery.symbolBaseInfo instanceof SimpleSymbolInfo));
	}

	/**
	 * Compares by reference, which holds for enum constants, and returns the first match or null.
	 */
	protected ViewStateItem findItemByValue(Vector<ViewStateItem> datas, ProductType value) {
		if (datas != null) {
			for (ViewStateItem item : datas) {
				if (item != null && item.value == value) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	protected String getRequestTDateID() {
		return mSymbolID;
	}

	protected boolean hasSymbolData() {
		return mSymbolData != null && mSymbolData.symbolBaseInfo != null;
	}

	/**
	 * Only odd-lot or after-hours types with a non-empty TSID that passes isSysTrade or
	 * isSysCampus force false; every other case returns isComm unchanged. Example: STK_ODD with
	 * such a TSID and true gives false, while STK_NORMAL returns true.
	 */
	protected boolean resolveAccountFlag(TradeAccount account, boolean isComm, ProductType type) {
		if (type == ProductType.STK_ODD || type == ProductType.STK_AFTER) {
			if (account != null && !DjHelper.isNullOrEmpty(account.getTSID())) {
				if (DjHelper.isSysTrade(account.getTSID()) || DjHelper.isSysCampus(account.getTSID())) {
					isComm = false;
				}
			}
		}
		return isComm;
	}

	/**
	 * Inverse of getOrderTypeByTabId; unmapped types give -1.
	 */
	protected int getOrderTypeTabId(AccountType orderType) {
		if (orderType == AccountType.STK_CASH) {
			return ID_OT_CASH_BTN;
		} else if (orderType == AccountType.STK_MARGIN_LONG) {
			return ID_OT_MARGIN_LONG_BTN;
		} else if (orderType == AccountType.STK_MARGIN_SHORT) {
			return ID_OT_MARGIN_SHORT_BTN;
		}
		return -1;
	}

	protected AccountType getOrderTypeByTabId(int tabId) {
		if (tabId == ID_OT_CASH_BTN) {
			return AccountType.STK_CASH;
		} else if (tabId == ID_OT_MARGIN_LONG_BTN) {
			return AccountType.STK_MARGIN_LONG;
		} else if (tabId == ID_OT_MARGIN_SHORT_BTN) {
			return AccountType.STK_MARGIN_SHORT;
		}
		return null;
	}

	/**
	 * A delayed cost request that can be cancelled before it fires; it runs on the main thread
	 * through mHandler.
	 */
	private class CostQueryTask implements Runnable {

		private boolean isCancel = false;

		public void cancel() {
			this.isCancel = true;
		}

		@Override
		public void run() {
			logger.debug("costTrace, run, isCancel={}", isCancel);
			// canRequestCost is checked again here because conditions may have changed during the
			// delay.
			if (!isCancel && canRequestCost()) {
				executeQuery();
			}
		}

		private void executeQuery() {
			// A hidden view skips the request. The loading indicator follows whether a request was
			// really sent, so it is cleared when none was.
			if (mIsVisible) {
				boolean isRealRequest = runCostRequest();
				if(isRealRequest) {
					showCostInfo();
				}
				logger.debug("costTrace, runQueryTask, isRealRequest={}", isRealRequest);
				setCostLoading(isRealRequest);
			}

		}
	}

	/**
	 * Only forwards to the superclass; mHandler stays null until initTradeOrderSettings runs.
	 */
	public DaqAbsBaseTradeOrderStockEmgViewV3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
