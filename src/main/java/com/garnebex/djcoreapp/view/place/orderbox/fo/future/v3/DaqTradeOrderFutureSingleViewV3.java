/*
 * Drives a single-symbol futures order box, holding the chosen symbol, side, quantity, price type,
 * price, price limits and trade date in inherited fields. That state is copied into order settings
 * for the helper, into a display entry for confirmation and into the order entry that is sent, and
 * it is checked against the presenter before use. A new symbol comes from a search box opened
 * through an EventBus receiver, or from a side change; either path resets search, field flags and
 * symbol view and then reapplies symbol data. resetTradeState clears the per-symbol state when the
 * symbol is dropped.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future.v3;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.FutureOrderEntry;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.symbol2.BsTypeChangeInfo;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.trade.symbolselect.widget.OnSymbolSelectedListener;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class DaqTradeOrderFutureSingleViewV3 extends DaqBaseTradeOrderPresenterCbViewV3
        implements TradeRefreshListener, OnSymbolSelectedListener, TradeOrderFOSelectSymbolControl.BsChangeListener, TradeOrderFOSelectSymbolControl.SymbolBoxLauncher {

	private static final Logger logger = LoggerFactory.getLogger (DaqTradeOrderFutureSingleViewV3.class);

	public DaqTradeOrderFutureSingleViewV3(Context context) {
		this(context, null);
	}

	public DaqTradeOrderFutureSingleViewV3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutRes()
	{
		return AppResources.LayoutRes.layout_daq_trade_order_future_single_v3;
	}

	@Override
	String getFlashPlaceSymbolID()
	{
		return mSymbolID;
	}

	@Override
	protected BaseOrderPresenter createOrderHelper() 
	{
		FutureOrderEntry session = new FutureOrderEntry(
						getContext(),
						this,
						mPresenter,
						this,
						isSupportedOrderMode());

		return session;
	}

	@Override
	protected OrderParams getOrderSetting()
	{
		OrderParams params = new OrderParams();
		params.mTDate  = mTDate;
		params.mTradeIDResult = mTradeIDResult;
		params.mChangeSymbolData = mSymbolData;
		params.mTradeAccount = mSelectAccount;
		params.mTradeType = mTradeType;
		// Without loaded symbol info, a TradeSymbolInfo built from the bare symbol ID is passed
		// instead, so this field is never null.
		params.mSymbolInfo = (mSymbolInfo != null) ?
						mSymbolInfo :
						new TradeSymbolInfo (mSymbolID);
		params.mLotSize = mLotSize;
		params.mBS = mBSType;
		params.mTT = mTT;
		params.mOT = mOT;
		params.mCond = mCond;
		params.mQty = mCurrentQty;
		params.mPT = mPriceType;
		params.mUpLimit = mUplimit;
		params.mDownLimit = mDownLimit;
		params.mPrice = mCurrentPrice;
		return params;
	}

	@Override
	protected void initView()
	{
		// The type is set before super.initView() runs, so anything read during base
		// initialisation already sees Future.
		mTradeType = ProductType.Future;
		super.initView();
		mTradeBarSymbolSelectControl.setCloseSymbolSearchListener(this);
		mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
		mTradeBarSymbolSelectControl.addBsListener (this);
		mTradeFivePriceKeyboard.setTradeInfo(mTradeType);
	}

	@Override
	protected void onRelease()
	{
		// Closing the search first notifies any pending search callback and hides the box before
		// the base release runs.
		resetSearch ();
		super.onRelease();
	}

	@Override
	protected void applySymbolData(SymbolQuery symbolData, boolean isPush)
	{
		// Symbol data that fails hasFlag is dropped entirely, including the field request for the
		// old symbol.
		if (hasFlag(symbolData))
		{
			SymbolQuery oldSymbolData = mSymbolData;
			if (isSymbolChanged(oldSymbolData, symbolData))
			{
				// Before the new data is applied, field-only data is requested for the symbol
				// being replaced, using its ID from the current data.
				requestFieldsOnly(new String[]{oldSymbolData.symbolBaseInfo.getSymbolID()});
			}


			super.applySymbolData(symbolData, isPush);
		}
	}

	@Override
	public void onSymbolSelected(BsTypeChangeInfo bsChanged)
	{
		resetSearch();
		resetFieldFlags();
		resetSymbolView();

		OrderSide bs = bsChanged.bsType;
		// A click is logged only when the side actually changes. Reselecting the current side logs
		// nothing, and a side that is neither buy nor sell also logs nothing.
		if (bs != mBSType)
		{
			if (TradeViewHelper.isBuyAction (bs))
			{
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(),null);
			}
			else if (TradeViewHelper.isSellAction (bs))
			{
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(),null);
			}
		}

		setBSType (bs);
		// set symbol box
		mTradeBarSymbolSelectControl.setSymbolData (bsChanged);
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(),true);
		// The new data is applied as a push and still passes the hasFlag check in applySymbolData.
		applySymbolData(bsChanged.changeSymbolData, true);
	}

	public void refresh3()
	{
		resetSearch ();
	}

    @Override
    protected void onClearButtonClicked() {
        // Field data for the current symbol is requested before the base clear handling runs. An
        // empty ID skips the request.
        applySymbolID ();
        super.onClearButtonClicked();
    }

    @Override
    protected void onViewStateGroupChanged(ViewStateItemGroup itemGroup) {
        applySymbolID ();
        super.onViewStateGroupChanged(itemGroup);
    }

	private void applySymbolID()
	{
        if (!DjHelper.isNullOrEmpty(mSymbolID))
        {
            requestFieldsOnly(new String[]{mSymbolID});
        }
	}

	@Override
	public void onBsChanged(OrderSide bs)
	{
		changeBsType(bs, true);
	}

	@Override
	public void launch()
	{
		// Any box still open from an earlier launch is hidden and dropped before a new one is
		// built.
		releaseSearchBox();
		mSearchBox = new TradeSelectSymbolFutureComboOrderBox(getContext());
		// The callback is resolved lazily and only when exactly one receiver is registered; with
		// zero or several it stays null and the search does not open.
		if (mFOSearchCallback == null)
		{
			LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
			if (list.size() == 1)
				mFOSearchCallback = (TradeDataCallback) list.get(0);
		}
		if (mFOSearchCallback == null)
		{
			// No callback means nothing can show the box, so the box just created is dropped
			// again.
			releaseSearchBox();
			return;
		}

		mSearchBox.setParams();
		// The side passed to the search is fixed at TradeSide.Sell, whatever mBSType is.
		mFOSearchCallback.notifyResultWithWidget(
						this,
						mTradeType,
						this,
						this,
						getSelectSymbolListID(),
						TradeSide.Sell,
						null,
						mSearchBox);
	}

	@Override
	protected void refreshTradeSettings()
	{
		super.refreshTradeSettings();
	}

	@Override
	protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide bs)
	{
		// Returns null unless both an account and symbol data are present.
		if ((mSelectAccount != null) && (mSymbolData != null) )
		{
			com.garnebex.djmodetrade2.view.model.OrderEntry entry = new com.garnebex.djmodetrade2.view.model.OrderEntry();

			entry.bs = bs;
			entry.aid = mSelectAccount.getDisplayAID ();
			entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();

			// The trade ID is taken first from mTradeIDResult.tradeID1, then from the symbol info,
			// and falls back to an empty string. For example, an empty tradeID1 with symbol info
			// ID "X1" gives "X1".
			if ((mTradeIDResult != null) &&
							(!DjHelper.isNullOrEmpty (mTradeIDResult.tradeID1)) )
			{
				entry.tradeId1 = mTradeIDResult.tradeID1;
			}
			else if ((mSymbolInfo != null) &&
							(!DjHelper.isNullOrEmpty(mSymbolInfo.getTradeID())))
			{
				entry.tradeId1 = mSymbolInfo.getTradeID();
			}
            else
            {
                entry.tradeId1 = "";
            }
            
			entry.dispSymbolPair =
							OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
            
			entry.tradeType = ProductType.Future;
			entry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;

			entry.ot = mOT;
			entry.cond = mCond;
			entry.pt = mPriceType;
			entry.qty = mCurrentQty;
			entry.session = (mTDate != null) ?
							mTDate.getSession() :
							"";

			// Only a None or LIMIT price type puts a price in the entry; other types leave
			// entry.price unset.
			if ((mPriceType == PriceType.None) ||
							(mPriceType == PriceType.LIMIT))
			{
				entry.price = mCurrentPrice;
			}

			return entry;
		}

		return null;
	}

	@Override
	protected QtyCheckResult checkPrice(boolean isQtyOnly)
	{
		// With isQtyOnly true the presenter is not consulted and a RESULT_PRICE_VALID result is
		// returned, so a quantity-only check never fails on price.
		QtyCheckResult result = null;
		if (!isQtyOnly)
		{
			OrderInfo orderInfo = new OrderInfo();

			orderInfo.symbolInfo = mSymbolInfo;
			orderInfo.tradeType = mTradeType;

			orderInfo.tt = mTT;
			orderInfo.pt = mPriceType;
			orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
			orderInfo.strPrice = mCurrentPrice;
			orderInfo.limitPair = new Pair2 <>(mUplimit, mDownLimit);

			result = mPresenter.checkOrderPrice(orderInfo);
		}
		else
		{
			result = new QtyCheckResult();
			result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
		}

		return result;
	}

	@Override
	protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry (OrderSide bs)
	{
		// note: any regular complete check
		if ( (!mIsVisible) ||
						(mSelectAccount == null) ||
						TextUtils.isEmpty (mSymbolID) ||
						TextUtils.isEmpty (mCurrentQty) ||
						(mPriceType == null) ||
						( mPriceSelectPicker.getActiveMode() &&
                                (mPriceType == PriceType.None) && ("".equals (mCurrentPrice))) )
			return null;

		// Reached only when the view is visible, an account, symbol ID and quantity are set and a
		// price type is chosen. The active price picker also fails the check when the type is None
		// and the price is "".
		com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry ();
		orderObj.aid = mSelectAccount.getAID ();
		orderObj.symbol = mSymbolID;
		orderObj.bs = bs;
		// A single-symbol order uses the same side for both bs and bs1.
		orderObj.bs1 = bs;

		updateTradeIds (orderObj, mTradeIDResult, mSymbolInfo, null);

		orderObj.pt = mPriceType;
		if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT)
		{
			// Only a None or LIMIT price type carries an explicit price; a non-numeric or empty
			// mCurrentPrice makes parseDouble throw.
			orderObj.price = Double.parseDouble (mCurrentPrice);
		}

		orderObj.ot = mOT;
		orderObj.cond = mCond;
		// The quantity must parse as an integer; a value such as "1.5" or "" makes parseInt throw
		// NumberFormatException.
		orderObj.qtyOriginal = Integer.parseInt (mCurrentQty);

		orderObj.tt = mTT;

		// The trade date and session are sent only when a trade date is required and known.
		// Otherwise the session is "" and tdate keeps its default.
		if (isTDateRequired () && (mTDate != null))
		{
			orderObj.tdate = mTDate.getTDate();
			orderObj.session = mTDate.getSession();
		}
		else
		{
			orderObj.session = "";
		}

		logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}",
						orderObj.cond, orderObj.pt);
		return orderObj;
	}

	@Override
	protected void resetTradeState()
	{
		// With no symbol data there is nothing to reset, and the cost view is not updated.
		if (mSymbolData == null)
			return;

		updateCostView ();
		// The symbol ID is read from mSymbolData here, before clearSymbolData() runs.
		requestFieldsRefresh(false, mSymbolData.symbolBaseInfo.getSymbolID(), null, null, null);

		clearSymbolData();

		mTradePriceItem = null;

		mIsLotSizeUpdate = false;
		mIsTradeIDUpdate = false;
		mTradeIDResult = null;
		mQtyLimitItem = null;
		mOrderObj = null;

		mTDate = null;
		mIsPriceUpdate = false;
		mIsPriceSelectNeedUpdate = false;
		// The exchange ID is reset to the Omits.OmitInt marker, not to zero.
		mExchID = Omits.OmitInt;
		mUplimit = null;
		mDownLimit = null;
		mQtyLimitItem = null;
		mSymbolQuoteID = "";
		mListID = "";

		mIsSendOrderNew = false;

		mIsTradeIDUpdate = false;
		mIsPriceUpdate = false;
		// The cost is marked dirty and the symbol info is marked dirty at the end, so both are
		// recomputed for the next symbol.
		isCostDirty = true;
		mIsLotSizeUpdate = false;
		mForceNoUpdatePriceUI = false;
		markSymbolInfoDirty();
	}

	@Override
	protected void releaseSubViews()
	{
		// The control is reset before its reference is dropped. The search callback is cleared
		// too, so the next launch resolves it from EventBus again.
		mTradeBarSymbolSelectControl.reset();
		mTradeBarSymbolSelectControl = null;
		mFOSearchCallback = null;
	}

	@Override
	protected void setTradeBarSymbolSelectControl(SymbolQuery symbolData)
	{
		// Only the first quote ID is used. The progress indicator is set to false when it is null
		// or empty and to true otherwise.
		final String id1 = resolveQuoteIds(symbolData).first;

		mTradeBarSymbolSelectControl.applySingleSymbol(
						symbolData, mBSType);

		if (DjHelper.isNullOrEmpty(id1))
			mTradeBarSymbolSelectControl.setProgressByType(mTradeType, false);
		else
			mTradeBarSymbolSelectControl.setProgressByType(mTradeType, true);
	}
	
	private void resetSearch ()
	{
		// The pending search callback is told data is ready before the box is hidden. The callback
		// reference itself is kept for later launches.
		if (mFOSearchCallback != null)
			mFOSearchCallback.onDataReady ();

		releaseSearchBox ();
	}

	private void releaseSearchBox()
	{
		if (mSearchBox != null)
		{
			mSearchBox.hide ();
			mSearchBox = null;
		}
	}

	@Override
	protected void updateTradeInfoView()
	{
		// Unlike applySymbolID, this requests fields without first checking that mSymbolID is
		// non-empty.
		requestFieldsOnly(new String[]{mSymbolID});
	}
}
