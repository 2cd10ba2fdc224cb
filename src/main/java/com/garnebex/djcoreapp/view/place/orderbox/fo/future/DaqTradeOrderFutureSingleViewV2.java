/*
 * Single-leg futures order entry view. It snapshots its current field values into OrderParams for
 * the FutureOrderEntry helper and into an OrderEntry for confirmation. At setup it moves the
 * buy/sell group out of the symbol-select control into its own dock. Choosing a symbol clears
 * search state, held order values and UI before applySymbolData loads the new data. The
 * time-in-force value mCond and its option list mConds are filled by updateCondItem and
 * onTradeParamsChanged, changed by the picker through onItemClick2, and shown by updateCondText.
 * The COND field flag marks mCond as explicitly set, so default view states leave it alone.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.FutureOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DaqTradeOrderFOSelectSymbolControl;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.symbol2.BsTypeChangeInfo;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSelectSymbolFutureComboOrderBox;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSide;
import com.garnebex.djcoreview.trade.symbolselect.widget.OnSymbolSelectedListener;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.LinkedList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class DaqTradeOrderFutureSingleViewV2 extends DaqBaseTradeOrderPresenterCbView
        implements DaqTradeOrderFOSelectSymbolControl.SymbolBoxLauncher, TradeRefreshListener, OnSymbolSelectedListener,
        ActionSheet.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(DaqTradeOrderFutureSingleViewV2.class);

    // BS Group.
    protected ViewGroup mBSGroupDock;
    // Cond
    protected View mCondBlock;
    /**
     * Time-in-force options shown by the picker and looked up by updateCondText and onItemClick2;
     * replaced wholesale whenever updateCondItem receives a non-empty item map.
     */
    protected Vector<ViewStateItem> mConds;
    protected TextView mCondTxt;
    protected Vector<ViewStateItem> mCondList;

    public DaqTradeOrderFutureSingleViewV2(Context context) {
        // Used by DaqTradeOrderFutureSingleControllerV2.prepareView, which has only a context to
        // pass.
        this(context, null);
    }

    public DaqTradeOrderFutureSingleViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_daq_trade_order_future_single;
    }

    @Override
    String getFlashPlaceSymbolID() {
        return mSymbolID;
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        // Always a FutureOrderEntry, which is the type setExtraDataToOrderHelper checks for before
        // handing over the price picker.
        return new FutureOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected OrderParams getOrderSetting() {
        // A fresh snapshot of the current field values on each call. When no symbol info is loaded
        // yet, a TradeSymbolInfo built from mSymbolID is used, so mSymbolInfo is never null in the
        // result.
        OrderParams orderParams = new OrderParams();
        orderParams.mTDate = mTDate;
        orderParams.mTradeIDResult = mTradeIDResult;
        orderParams.mChangeSymbolData = mSymbolData;
        orderParams.mTradeAccount = mSelectAccount;
        orderParams.mTradeType = mTradeType;
        orderParams.mSymbolInfo = mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        orderParams.mLotSize = mLotSize;
        orderParams.mBS = mBSType;
        orderParams.mTT = mTT;
        orderParams.mOT = mOT;
        orderParams.mCond = mCond;
        orderParams.mQty = mCurrentQty;
        orderParams.mPT = mPriceType;
        orderParams.mUpLimit = mUplimit;
        orderParams.mDownLimit = mDownLimit;
        orderParams.mPrice = mCurrentPrice;
        return orderParams;
    }

    @Override
    protected void setExtraDataToOrderHelper(BaseOrderPresenter baseOrderPresenter) {
        // Null helpers and helpers of any other type are left unchanged.
        if (baseOrderPresenter == null) return;
        if (baseOrderPresenter instanceof FutureOrderEntry) {
            FutureOrderEntry stockOrderEntry = (FutureOrderEntry) baseOrderPresenter;
            stockOrderEntry.setPriceSelectPicker(mPriceSelectPicker);
        }
    }

    @Override
    protected void initView() {
        // Assigned before super.initView() so the trade type is already Future during base
        // initialization and when the five-price keyboard is configured below.
        mTradeType = ProductType.Future;
        super.initView();

        setupBSGroupDock();

        // set 5 prices keyboard's trade type
        mTradeFivePriceKeyboard.setTradeInfo(mTradeType);

        // cond
        mCondBlock = findViewById(AppResources.IdRes.id_tradebar_cond_block);
        mCondTxt = findViewById(AppResources.IdRes.id_tradebar_cond_text);
        // Must come after the findViewById above, since the listener is attached to mCondBlock.
        setupCondBlockListener();
    }

    protected void setupCondBlockListener() {
        mCondBlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current value is wrapped with its label so the picker can show the present
                // choice. The picker reports back through onItemClick2 because this view is passed
                // as the ActionSheet.OnItemClickListener.
                ViewStateItem current = new ViewStateItem(
                        TradeViewHelper.getTimeInForceLabel(getContext(), mCond),
                        mCond
                );
                TradeViewHelper.showOptionPicker(getContext(), mConds, current, DaqTradeOrderFutureSingleViewV2.this);
            }
        });
    }

    private void setupBSGroupDock() {
        mTradeBarSymbolSelectControl.setCloseSymbolSearchListener(this);
        mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        mBSGroupDock = findViewById(AppResources.IdRes.id_bs_group_dock);
        ViewGroup vBSGroup = mTradeBarSymbolSelectControl.getBSGroup();
        // Android throws if a view that already has a parent is added elsewhere, so the buy/sell
        // group is detached first and then fills the dock.
        if (vBSGroup.getParent() != null) {
            ViewGroup vBSGroupParent = (ViewGroup) vBSGroup.getParent();
            vBSGroupParent.removeView(vBSGroup);
        }
        mBSGroupDock.addView(vBSGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void applySymbolData(SymbolQuery symbolQuery, boolean isSymbolBar) {
        // If the pre-check rejects the query, nothing below runs, including the base apply.
        if (!preChangeSymbolData(symbolQuery)) return;

        if (isValidSymbolBaseInfo(symbolQuery.symbolBaseInfo)) {
            setSymbolIds(symbolQuery.symbolBaseInfo.getSymbolId(), null);
        }

        // The old data is captured before super.applySymbolData, which comes last, so the
        // comparison sees the previous symbol.
        SymbolQuery oldSymbolQuery = mSymbolData;
        if (isSymbolChanged(oldSymbolQuery, symbolQuery)) {
            requestQuote(new String[] { oldSymbolQuery.symbolBaseInfo.getSymbolId() });
        }

        super.applySymbolData(symbolQuery, isSymbolBar);
    }

    @Override
    public void onSymbolSelected(BsTypeChangeInfo info) {
        // cancel previous symbol search
        cancelSearch();

        // reset all
        resetFieldFlags();
        // reset UIs
        clearSymbolUI();
        // clear order entry data
        clearHoldingToOrderBS();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderCond();

        // set new bs type.
        setBSType(info.bsType);

        mTradeBarSymbolSelectControl.setSymbolData(info);

        setFivePriceSymbol();

        // report the page view manually.
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);

        // refresh
        applySymbolData(info.changeSymbolData, true);
    }

    public void onCloseSymbolSearch() {
        cancelSearch();
    }

    @Override
    protected void onClearButtonClicked() {
        // A quote is requested for the current symbol before the base clear runs; a null or empty
        // mSymbolID requests nothing.
        refreshSymbolIds();
        super.onClearButtonClicked();
    }

    @Override
    protected void onDefaultApplied(ViewStateItemGroup defaultItemGroup) {
        refreshSymbolIds();
        super.onDefaultApplied(defaultItemGroup);
    }

    private void refreshSymbolIds() {
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            requestQuote(new String[] {mSymbolID});
        }
    }

    @Override
    public void onTradeParamsChanged(TradeAccount selectAccount, TradeParams param) {
        super.onTradeParamsChanged(selectAccount, param);
        // if cond is present
        if (TimeInForce.isPresent(param.mCond)) {
            if (TimeInForce.None != param.mCond) {
                setHoldingToOrderCond(param.mCond);
                mCond = param.mCond;
                setFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.COND);
            }
            updateCondText();
        }
    }

    @Override
    public void openSymbolBox() {
        // close existing search dialog.
        dismissSearchBox();
        // start to create new search dialog.
        mSearchBox = new TradeSelectSymbolFutureComboOrderBox(getContext());

        // The callback is looked up lazily and taken only when exactly one receiver is registered
        // under "TRADE_FO_OPEN_SEARCH". With zero or several receivers it stays null, and the
        // method returns after creating the box without calling setParams.
        if (mFOSearchCallback == null) {
            LinkedList<Object> list = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
            if (list.size()==1)
                mFOSearchCallback = (TradeDataCallback)list.get(0);
        }
        if (mFOSearchCallback == null) return;

        mSearchBox.setParams();
        mFOSearchCallback.notifyResultWithWidget(this, mTradeType, this, this, getSelectSymbolListID(), TradeSide.Sell, null, mSearchBox);
    }

    @Override
    protected void refreshTradeSettings() {
        super.refreshTradeSettings();
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs) {
        // Returns null until both an account and symbol data are set.
        if (mSelectAccount == null || mSymbolData == null) return null;
        OrderEntry order = new OrderEntry();
        order.bs = bs;
        order.aid = mSelectAccount.getDisplayAID();
        order.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        // The trade id is taken from mTradeIDResult first, then from mSymbolInfo, and is empty
        // when neither has one.
        if (mTradeIDResult != null && !DjHelper.isNullOrEmpty(mTradeIDResult.tradeID1)) {
            order.tradeId1 = mTradeIDResult.tradeID1;
        } else if (mSymbolInfo != null && !DjHelper.isNullOrEmpty(mSymbolInfo.getTradeID())) {
            order.tradeId1 = mSymbolInfo.getTradeID();
        } else {
            order.tradeId1 = "";
        }
        order.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        order.tradeType = ProductType.Future;
        order.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        order.ot = mOT;
        order.cond = mCond;
        order.pt = mPriceType;
        order.qty = mCurrentQty;
        // The session is empty when no trade date is loaded.
        order.session = mTDate != null ? mTDate.getSession() : "";
        // A price is copied only for PriceType.None or LIMIT; other price types leave order.price
        // unset.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            order.price = mCurrentPrice;
        }
        return order;
    }

    @Override
    protected void onResetView() {
        // Nothing is reset while no symbol data is loaded. showStockInfo reads the symbol id
        // before clearSymbolData() runs.
        if (mSymbolData != null) {
            onUpdateUI();
            showStockInfo(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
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
            mExchID = Omits.OmitInt;
            mUplimit = null;
            mDownLimit = null;
            mQtyLimitItem = null;
            mSymbolQuoteID = "";
            mListID = "";
            mIsSendOrderNew = false;
            mIsTradeIDUpdate = false;
            mIsPriceUpdate = false;
            isCostDirty = true;
            mIsLotSizeUpdate = false;
            mForceNoUpdatePriceUI = false;
            // After all per-symbol fields are cleared, the symbol info is marked dirty.
            markSymbolInfoDirty();
        }
    }

    @Override
    protected void onReleaseView() {
        // The selection is cleared before the reference is dropped. After release,
        // setupBSGroupDock and setTradeBarSymbolSelectControl can no longer be used, because both
        // dereference this control.
        mTradeBarSymbolSelectControl.clearSelection();
        mTradeBarSymbolSelectControl = null;
        mFOSearchCallback = null;
    }

    @Override
    protected void releaseViews() {
        // Cond references are dropped before the base releases its own views.
        mCondBlock = null;
        mConds = null;
        mCondTxt = null;

        super.releaseViews();
    }

    @Override
    protected void setTradeBarSymbolSelectControl(SymbolQuery symbolQuery) {
        // The chip title is the first element of the quote id pair. The progress indicator is
        // hidden when the title is null or empty and shown otherwise.
        String chipTitle = getQuoteIdPair(symbolQuery).first;
        mTradeBarSymbolSelectControl.applySymbolData(symbolQuery, mBSType);
        if (DjHelper.isNullOrEmpty(chipTitle)) {
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, false);
        } else {
            mTradeBarSymbolSelectControl.setProgressVisible(mTradeType, true);
        }
    }

    private void cancelSearch() {
        // The search callback is told its data is ready before the box is hidden and its reference
        // cleared.
        if (mFOSearchCallback != null) mFOSearchCallback.onDataReady();
        dismissSearchBox();
    }

    private void dismissSearchBox() {
        if (mSearchBox != null) {
            mSearchBox.hide();
            mSearchBox = null;
        }
    }

    @Override
    protected void onSetupComplete() {
        requestQuote(mSymbolID);
    }

    @Override
    protected void updateCondItem(Object message, ViewStateItemGroup orderPriceViewState) {
        // Without a view state, or after releaseViews has nulled mCondBlock, nothing is updated.
        if (orderPriceViewState == null || mCondBlock == null) return;
        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup.viewItemMap.size={}",
                orderPriceViewState.viewItemMap == null ? 0 : orderPriceViewState.viewItemMap.size());

        if (message instanceof Pair2) {
            @SuppressWarnings("unchecked")
            Pair2<EventType, ClearMode> pair2 = (Pair2) message;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            // After a CHANGE_PRODUCT event with the DEFAULT clear mode, a held time-in-force value
            // makes the method return early, keeping mCond, mConds and the label as they were.
            // Otherwise the COND flag is cleared so the default below can apply.
            switch (clearMode) {
                case DEFAULT:
                    // apply after switch product
                    if (eventType == EventType.CHANGE_PRODUCT) {
                        if (this.getHoldingToOrderCond() != null) return;
                        clearFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.COND);
                    }
                    break;
                default:
                    break;
            }
        } else if (message instanceof ChangeType) {
            ChangeType changeType = (ChangeType) message;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // A visibility change follows the same rule: keep everything while a held
                    // value exists, otherwise let the default apply.
                    if (this.getHoldingToOrderCond() != null) return;
                    clearFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.COND);
                    break;
                default:
                    break;
            }
        }

        // The default replaces mCond only when COND is not flagged, meaning no explicit value has
        // been set.
        if (orderPriceViewState.defaultViewItem != null && !hasFieldFlag(DaqBaseTradeOrderFutureView.FieldFlag.COND)) {
            mCond = (TimeInForce) orderPriceViewState.defaultViewItem.value;
        }
        // Only keys of type TimeInForce with a non-null item are kept, in the map's key-set order.
        // An empty or null map keeps the previous list.
        if (orderPriceViewState.viewItemMap != null && orderPriceViewState.viewItemMap.size() > 0) {
            mConds = new Vector<>();
            for(Object o : orderPriceViewState.viewItemMap.keySet()) {
                if (o instanceof TimeInForce && orderPriceViewState.viewItemMap.get(o) != null)
                    mConds.add(orderPriceViewState.viewItemMap.get(o));
            }
        }

        // If mCond is null or not among the options, it falls back to the first option. For
        // example, with option values A and B and mCond C, mCond becomes A.
        boolean hasCond = false;
        if (mCond != null) {
            for (ViewStateItem condItem : mConds) {
                if (mCond.equals(condItem.value)) hasCond = true;
            }
        }
        if (!hasCond) {
            // fall back to the first cond
            mCond = (TimeInForce) mConds.get(0).value;
        }
        updateCondText();
    }

    @Override
    public void onItemClick2(int id, int tag) {
        // The id is 1-based: id 1 selects mConds.get(0). The label is set directly, and the value
        // goes through setCond.
        mCondTxt.setText(mConds.get(id - 1).dispValue);
        setCond((TimeInForce) mConds.get(id - 1).value);
    }

    protected void updateCondText() {
        // Cleared first, so the label stays blank when mCond is null or matches no option.
        mCondTxt.setText("");
        if (mCond != null) {
            for (int i = 0; i < mConds.size(); i++) {
                if (mConds.get(i).value.equals(mCond)) {
                    mCondTxt.setText(mConds.get(i).dispValue);
                    return;
                }
            }
        }
    }

}
