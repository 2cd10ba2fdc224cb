/*
 * Applies presenter view-state to the stock order box's controls. Each update…Item method reads
 * its event either as a Pair2 of EventType and ClearMode or as a ChangeType, and turns it into
 * reset, enable and default flags. It then applies the ViewStateItemGroup's items to one control,
 * and a null event applies the group without further conditions. The TT and OT updates rebuild
 * mTTDatas, mSupportTTList and mSupportOTList, which later selection checks read. Info-mark
 * visibility changes go through updateTopMaskMargin, and the day-trade tab links the BS group to
 * the OT group through mIsDayTradeSelect.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import static com.garnebex.djcoretrade.data.order.AccountType.STK_CASH;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_DAYTRADE;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG;
import static com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
import static com.garnebex.djcoretrade.data.order.ProductType.STK_ODD;

public abstract class DaqAbsBaseTradeOrderStockPresenterCbViewV3 extends DaqAbsBaseTradeOrderStockEmgViewV3 {

    /**
     * Holds the OrderSide tabs plus the day-trade tab (ID_DAY_TRADE_TAB). The BS and day-trade
     * methods that touch it skip their work when it is null.
     */
    protected DJRadioGroup mBSGroup;
    /**
     * Holds one tab per AccountType. updateOtItem returns early when this is null, but selectOT,
     * selectValidOT and onBSTabChanged call it directly and so need it to be set.
     */
    protected DJRadioGroup mOTGroup;

    /**
     * Shows the display text of the selected ProductType item, written by updateTTSelection.
     * updateTtItem does nothing while it is null.
     */
    protected TextView mTTGroup;
    protected View mTTGroupDock;
    /**
     * Made visible only when mTTDatas has at least two entries; see updateTTIcon, which reads it
     * without a null check.
     */
    protected View mTTIcon;
    protected TextView mInfoCalcStockValueView;
    protected TextView mInfoTradeUnitStringView;

    /**
     * Per-symbol margin data. It is cleared on every account change. While it is null, the margin
     * description marks in updateInfoItem stay hidden, and checkDayTradeButton treats the symbol
     * as not day-tradable.
     */
    protected StockMarginInfo mStockMarginInfo;
    /**
     * Toggled between VISIBLE and INVISIBLE, so it keeps its layout space when hidden.
     */
    protected ViewGroup mInfoCalcStockViewGroup;
    protected TextView mInfoCalcStockLabel;
    protected XProgressBar mInfoCalcStockProgress;
    /**
     * Toggled between VISIBLE and INVISIBLE by setTradeUnitVisible according to isNotOddLot.
     */
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitView;

    /**
     * Its click handler is installed by bindRequestPriceClick. Its enabled state copies the price
     * picker's active mode after every updatePriceEnabled call.
     */
    protected TextView mRequestPriceBtn;
    protected boolean mIsLimitButtonClicked=false;

    /**
     * These five marks get their text from updateInfoItem and are hidden with GONE, so
     * updateTopMaskMargin can tell whether the dock shows anything.
     */
    protected TextView mInfoMarkShortSellDesc;
    protected TextView mInfoMarkWarnMsgDesc;
    protected TextView mInfoQtyMargesDesc;
    protected TextView mInfoMainControlDesc;
    protected TextView mInfoMarkDT;
    /**
     * updateButtonItem does nothing while this is null.
     */
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    /**
     * Parent of the info marks. Its children's visibility decides the symbol control's top mask
     * margin, and setInfoText refreshes its slash separators after every text change.
     */
    protected ViewGroup mTradeInfoDock;

    /**
     * Read without a null check by getCurrentPriceEnable. updatePriceItem requires it to be
     * non-null before doing anything.
     */
    protected XNumberPicker mPriceSelectPicker;
    protected XNumberPicker mQtySelectPicker;
    /**
     * Receives the top mask margin computed from mTradeInfoDock, and is enabled or disabled by
     * updateSymbolItem.
     */
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;

    public DaqAbsBaseTradeOrderStockPresenterCbViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the margin info before delegating, so code run by the superclass call reads a null
     * mStockMarginInfo rather than the previous account's data.
     */
    @Override
    public void onAccountChanged(boolean isSuccess,TradeAccount tradeAccount) {
        clearStockMarginInfo();
        super.onAccountChanged(isSuccess,tradeAccount);
    }

    @Override
    protected void refreshAccountChange() {

        // Starts from the presenter's ACCOUNT_CHANGE map and adds entries to it before handing it
        // to onChange.
        Map<TradeFieldId, Vector<Object>> tempParams = mPresenter.buildViewItemMap(ChangeType.ACCOUNT_CHANGE);

        // clearParams is the same map object as tempParams, so whatever addInfoParams and
        // addBsParam put into it is what onChange receives.
        Map<TradeFieldId, Vector<Object>> clearParams = tempParams;
        // The true argument with these six info types asks for their marks to be cleared, so an
        // account switch never leaves the old account's cost or margin descriptions on screen.
        addInfoParams(clearParams, true
                , TradeInfoType.TRADE_INFO_COST
                , TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC
                , TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC
                , TradeInfoType.TRADE_INFO_MARK_DT
                , TradeInfoType.TRADE_INFO_MARGES_DESC
                , TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC
        );

        // The BS entry is added only before account initialisation completes and while no side has
        // been chosen yet. Later account changes keep the user's side.
        if (!mIsAccountInitReady && mBSType == null) {
            addBsParam(clearParams, true);
        }

        // onChange gets ACCOUNT_CHANGE as its ChangeType, which is what updateBsItem, updateTtItem
        // and updateOtItem branch on.
        onChange(ChangeType.ACCOUNT_CHANGE, tempParams);
    }

    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {
        if (mSelectSymbolControl != null && itemGroup != null) {

            boolean isWithReset = false;
            boolean isUpdateable = true;
            if (event instanceof Pair2) {
                Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
                EventType eventType = tempEvent.first;
                switch (tempEvent.second) {
                    case DISABLE:
                        isWithReset = true;
                        isUpdateable = false;
                        break;
                    case CLEAR:
                        isWithReset = true;
                        isUpdateable = true;
                        break;
                }
            }else if(event instanceof  ChangeType){
                ChangeType changeType = (ChangeType) event;
            }

            // A null event means "apply as given", so the enable and quantity-reset step runs even
            // without a clear mode.
            boolean skipUpdate = event == null;
            if (itemGroup == null) {
                itemGroup = mPresenter.createQtyItem(null);
            }

            logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event, itemGroup, isWithReset);

            if (skipUpdate || isWithReset) {
                // isUpdateable stays true for a null event, so a null event always leaves the
                // picker enabled.
                mSelectSymbolControl.setEnabled(isUpdateable);

                if (itemGroup.viewItemMap != null) {
                    // onQtyReset runs once for each String item that is null or empty. A group
                    // with two such items triggers it twice.
                    for (Object key : itemGroup.viewItemMap.keySet()) {
                        ViewStateItem temp = itemGroup.viewItemMap.get(key);
                        if (temp == null) continue;
                        if (temp.value instanceof String) {
                            if (DjHelper.isNullOrEmpty((String) temp.value)) {
                                onQtyReset();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup itemGroup) {
        if (mBSGroup != null && itemGroup != null) {
            logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);

            // group used for the default check; the event's own group only for clear-mode events
            ViewStateItemGroup stateGroup = null;
            boolean isWithReset = false;
            boolean isWithDefault = false;
            boolean isUpdateable = true;

            if (event instanceof Pair2) {
                Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
                EventType eventType = tempEvent.first;
                switch (tempEvent.second) {
                    case DISABLE:
                        isWithReset = true;
                        isUpdateable = false;
                        break;
                    case CLEAR:
                        isWithReset = true;
                        isUpdateable = true;
                        break;
                    case DEFAULT:
                        isWithReset = true;
                        isUpdateable = true;
                        isWithDefault = true;
                        break;
                }
                // Every Pair2 event uses the incoming group for the default check, whichever clear
                // mode it carries.
                stateGroup = itemGroup;
            } else if (event instanceof ChangeType) {
                ChangeType changeType = (ChangeType) event;
                switch (changeType) {
                    case ACCOUNT_CHANGE:
                        Object holdingValue = getHoldingToOrderBS();
                        // A pending holding-to-order side means the side comes from the holding,
                        // so the account change leaves the tabs as they are.
                        if (holdingValue != null) return;
                        isWithReset = true;
                        break;
                }
            }

            boolean skipUpdate = event == null;
            if (stateGroup == null) {
                // The fallback group is built only from itemGroup.resetToDefault, and only its
                // defaultViewItem is read below.
                Vector<Object> params = new Vector<>();
                params.add(itemGroup.resetToDefault);
                stateGroup = mPresenter.createOtItem(params);
            }

            // A default item in the state group turns default selection on even for a ChangeType
            // event. The tabs are still touched only on a reset or a null event.
            if (stateGroup.defaultViewItem != null) {
                isWithDefault = true;
            }

            if (skipUpdate || isWithReset) {
                mBSGroup.setEnabled(isUpdateable);

                // viewItemMap is dereferenced without a check, so groups reaching this point must
                // carry a map. Keys that are not OrderSide are skipped.
                for (Object key : itemGroup.viewItemMap.keySet()) {
                    if (!(key instanceof OrderSide)) continue;
                    ViewStateItem temp = itemGroup.viewItemMap.get(key);
                    OrderSide bsType = (OrderSide) key;

                    // Passing false means a side with no tab of its own never resolves to the
                    // day-trade tab. Such keys fall into the missing-tab branch.
                    DJOrderRadioButton bsTab = mBSGroup.findViewById(getBSTabId(bsType, false));
                    if (bsTab == null || temp == null) {
                        // OrderSide.None has no tab. When it is the default item, the group's
                        // check is cleared so that no side stays selected.
                        if(bsType == OrderSide.None && isWithDefault && temp == itemGroup.defaultViewItem){
                            mBSGroup.clearCheck();
                        }
                        continue;
                    }

                    bsTab.setEnabled(isUpdateable);
                    bsTab.setTimeText(temp.dispValue);
                    bsTab.setTag(temp.value);

                    // The default is matched by identity with defaultViewItem, not by value. Only
                    // the very item object the group marks as default triggers a selection.
                    if (isWithDefault && temp == itemGroup.defaultViewItem) {
                        // The default side goes through the same handler as a user tap. Page-view
                        // logging, setBSType, notifyOrderSide and the day-trade check all run as
                        // they would for a click.
                        onBSTabChanged(bsTab.getId());
                    }
                }
            }
        }
    }

    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup != null && mQtySelectPicker != null) {

            ViewStateItemGroup stateGroup = null;
            boolean isWithReset = false;
            boolean isUpdateable = true;
            boolean isValid = true;
            boolean isWithDefault = false;
            // KEEP leaves the current quantity untouched
            boolean isKeep = false;

            if (event instanceof Pair2) {
                Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
                EventType eventType = tempEvent.first;
                switch (tempEvent.second) {
                    case KEEP:
                        isWithReset = true;
                        isKeep = true;
                        // Example: KEEP on a CHANGE_PRODUCT event takes validity from
                        // isQtyEditable. KEEP on any other event starts out valid.
                        isValid = eventType == EventType.CHANGE_PRODUCT ? isQtyEditable() : true;
                        break;
                    case DISABLE:
                        isWithReset = true;
                        isValid = false;
                        break;
                    case CLEAR:
                    case DEFAULT:
                        isWithReset = true;
                        isValid = true;
                        break;
                }
                // Whatever the clear mode decided, a quantity that isQtyEditable rejects ends up
                // invalid. This covers KEEP, CLEAR and DEFAULT alike.
                isValid = !isQtyEditable() ? false : isValid;
                stateGroup = itemGroup;
            } else if (event instanceof ChangeType) {
                ChangeType changeType = (ChangeType) event;
                switch (changeType) {
                    case TT_CHANGE:
                        // On a type change the input is locked when the type is odd-lot or no
                        // quantity is entered; refreshQtyState receives the inverse flag. This
                        // path sets no reset flag, so the enable step below runs only if the group
                        // has a default.
                        isUpdateable = !isOddLotType(mTT) && !DjHelper.isNullOrEmpty(mCurrentQty);
                        refreshQtyState(!isUpdateable);
                        break;
                    case VISIBLE_CHANGE:
                        // Only becoming visible can reset the quantity. It also needs no
                        // holding-supplied quantity, trade settings enabled and a symbol that is
                        // valid for ordering.
                        if(mIsVisible) {
                            Object holdingValue = getHoldingToOrderQty();
                            if (holdingValue != null) return;
                            if (TradeUtil.isTradeSettingEnabled()) {
                                if (isSymbolValidForOrder(mSymbolData)) {
                                    isWithReset = true;
                                }
                            }
                        }
                        break;
                    case QTY_INCREASE:
                    case QTY_DECREASE:
                        // Stepping the quantity only updates lot state. It causes no reset unless
                        // the group carries a default item.
                        updateLotState();
                        break;
                }
            }

            boolean skipUpdate = event == null;
            if (skipUpdate) {
                stateGroup = itemGroup;
            }
            if (stateGroup == null) {
                // For ChangeType events the default comes from a group the presenter builds from
                // the incoming params rather than from itemGroup itself.
                stateGroup = mPresenter.createBsItem(itemGroup.params);
            }

            // Any default item forces a reset, so even a QTY_INCREASE event with a defaulted group
            // rewrites enablement and the quantity.
            if (stateGroup.defaultViewItem != null) {
                isWithReset = true;
                isWithDefault = true;
            }

            logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                    event, isWithReset, isWithDefault, itemGroup.resetToDefault, isValid);
            if (skipUpdate || isWithReset) {

                if (isValid) {
                    if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                        // The second flag is true only when a quantity is already entered.
                        // Example: a valid state with an empty mCurrentQty calls
                        // setQtyEnabled(true, false).
                        setQtyEnabled(true, true);
                    } else {
                        setQtyEnabled(true, false);
                    }
                } else {
                    setQtyEnabled(false, false);
                }

                // KEEP never overwrites the quantity. A default with display text replaces it, and
                // a default without text clears it only when the quantity cannot be edited.
                if (!isKeep && stateGroup.defaultViewItem != null) {
                    ViewStateItem temp = stateGroup.defaultViewItem;
                    if (temp.dispValue != null) {
                        clearCurrentQty();
                        setCurrentQty(temp.dispValue);
                    } else if (!isQtyEditable()) {
                        clearCurrentQty();
                    }
                }
            }
        }
    }

    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup != null && mTradeFivePriceKeyboard != null) {

            boolean isUpdateable = true;
            boolean isChanged = false;
            boolean isWithReset = false;
            boolean isWithSymbol = false;

            if (event instanceof Pair2) {
                Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
                EventType eventType = tempEvent.first;
                switch (tempEvent.second) {
                    case CLEAR:
                        isUpdateable = true;
                        isChanged = true;
                        // Example: CLEAR coming from a CHANGE_PRODUCT event with mSymbolID set
                        // leaves isWithReset false, so the keyboard keeps its prices.
                        isWithReset = eventType == EventType.ON_CLEAR || DjHelper.isNullOrEmpty(mSymbolID);
                        break;
                    case DISABLE:
                        isUpdateable = false;
                        isChanged = true;
                        break;
                    case DEFAULT:
                        isChanged = true;
                        if(eventType == EventType.CHANGE_PRODUCT && !DjHelper.isNullOrEmpty(mSymbolID)){
                            isWithSymbol = true;
                        }
                        break;
                }
            }else if(event instanceof  ChangeType){
                ChangeType changeType = (ChangeType) event;
                switch (changeType) {
                    case VISIBLE_CHANGE:
                        // Both branches require a symbol: becoming visible refreshes the prices,
                        // becoming hidden calls startTrading.
                        if (mIsVisible) {
                            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                                mTradeFivePriceKeyboard.refreshPrices();
                            }
                        } else {
                            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                                mTradeFivePriceKeyboard.startTrading();
                            }
                        }
                        break;
                    case TT_CHANGE:
                        mTradeFivePriceKeyboard.setTT(mTT);
                        break;
                }
            }

            boolean skipUpdate = event == null;
            if (skipUpdate || isChanged) {

                // A disabled keyboard is reset and the method returns at once, so neither the last
                // price nor onTradeOrderReady is applied.
                if (!isUpdateable) {
                    mTradeFivePriceKeyboard.reset();
                    return;
                }

                if (isWithSymbol) {
                    mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
                }

                if (isWithReset) {
                    // onTradeOrderReady runs before the keyboard reset, so the keyboard is reset
                    // after that call returns.
                    onTradeOrderReady();
                    mTradeFivePriceKeyboard.reset();
                }
            }
        }
    }

    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup != null && mPriceSelectPicker != null) {

            // group used for the default price; fetched from the presenter when the event brings none
            ViewStateItemGroup stateGroup = null;
            boolean isWithReset = false;
            boolean isWithReset1 = false;
            boolean isUpdateable =true;
            boolean isWithDefault = false;
            boolean isNeedCheckPriceRequest = false;
            if (event instanceof Pair2) {
                Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
                EventType eventType = tempEvent.first;
                switch (tempEvent.second) {
                    case CLEAR:
                        isWithReset = true;
                        isWithReset1 = true;
                        isNeedCheckPriceRequest = false;
                        isUpdateable = true;
                        break;
                    // KEEP only re-evaluates enablement on a product change, according to whether
                    // the symbol is valid for ordering. It sets no reset flag, so a default item
                    // in the group is the only thing that applies more.
                    case KEEP:
                        if(eventType == EventType.CHANGE_PRODUCT){
                            if(isSymbolValidForOrder(mSymbolData)){
                                updatePriceEnabled(true,mTT);
                            }else{
                                updatePriceEnabled(false,mTT);
                            }
                        }
                        break;
                    case DEFAULT:
                        isWithReset = true;
                        isUpdateable = true;
                        // Only product changes and sent orders clear the price and arm a query;
                        // the query also needs a symbol. The update flag follows symbol validity,
                        // and the setting-based price update is switched on.
                        if(eventType == EventType.CHANGE_PRODUCT || eventType == EventType.SEND_ORDER) {
                            isWithReset1 = true;
                            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                                isNeedCheckPriceRequest = true;
                            } else {
                                isNeedCheckPriceRequest = false;
                            }
                            if (isSymbolValidForOrder(mSymbolData)) {
                                setIsUpdatePrice(true);
                            } else {
                                setIsUpdatePrice(false);
                            }
                            mIsPriceSelectNeedUpdate = true;
                            isTradePriceUpdateWithSetting = true;
                        }
                        break;
                    case DISABLE:
                        isUpdateable = false;
                        isWithReset = true;
                        isWithReset1 = true;
                        break;
                }
                stateGroup = itemGroup;
            } else if (event instanceof ChangeType) {
                ChangeType changeType = (ChangeType) event;
                switch (changeType) {
                    case TT_CHANGE:{
                        // The price is reset in two cases: a market price on an odd-lot type, or,
                        // for STK_NORMAL or STK_ODD, a current price that neither parses as a
                        // PriceType nor is numeric. In either case the setting-based update is
                        // switched off and a query is armed.
                        boolean isUpdateFutureOption = mPriceType == PriceType.MARKET && isOddLotType(mTT);
                        boolean isUpdateGenernalType = mTT == STK_NORMAL
                                || mTT == STK_ODD
                                ? TradeViewHelper.parsePriceType(mCurrentPrice) == null && !TradeUtil.isNumeric(mCurrentPrice) : false;
                        isWithReset = isUpdateFutureOption || isUpdateGenernalType;
                        if (isWithReset) {
                            isTradePriceUpdateWithSetting = false;

                            mIsPriceSelectNeedUpdate = true;

                            setIsUpdatePrice(true);
                            isNeedCheckPriceRequest = true;
                        }
                        break;
                    }
                    case VISIBLE_CHANGE:
                        // Becoming visible with symbol data and no holding-supplied price marks
                        // the price data dirty and arms a query. isTradePriceUpdateWithSetting
                        // copies TradeUtil.isTradeSettingEnabled. Becoming hidden queries the
                        // price for the symbol and also marks the data dirty.
                        if (mIsVisible) {
                            Object holdingValue = getHoldingToOrderPrice();
                            if (holdingValue == null && mSymbolData != null) {
                                if (!TradeUtil.isTradeSettingEnabled()) {
                                    isTradePriceUpdateWithSetting = false;
                                } else {
                                    isTradePriceUpdateWithSetting = true;
                                }
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                                isWithReset = true;
                                isNeedCheckPriceRequest = true;
                            }
                        }else{
                            if (mSymbolData != null) {
                                queryPriceBySymbol(mSymbolID);
                                mIsTradePriceDataDirty = true;
                            }
                        }
                        break;
                    case PRICE_BUTTON_CLICK:
                    case PRICE_INCREASE:
                    case PRICE_DECREASE:
                        // Price button and step events act only when the group's default item has
                        // no display text and a symbol is set.
                        if (itemGroup.defaultViewItem != null) {
                            if (itemGroup.defaultViewItem.dispValue == null) {
                                if(!DjHelper.isNullOrEmpty(mSymbolID)){
                                    setIsUpdatePrice(true);
                                    if (changeType == ChangeType.PRICE_INCREASE || changeType == ChangeType.PRICE_DECREASE) {
                                        QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                                        // For a step while the quote field for the current side is
                                        // QuoteField.Clear and the price is not numeric, the
                                        // setting-based update is turned off and the picker is
                                        // flagged for update.
                                        if (quoteField != null
                                                && quoteField == QuoteField.Clear
                                                && !TradeUtil.isNumeric(mCurrentPrice)) {
                                            isTradePriceUpdateWithSetting = false;
                                            mIsPriceSelectNeedUpdate = true;

                                        }
                                    }
                                    isWithReset = true;
                                    isUpdateable = true;
                                    isNeedCheckPriceRequest = true;
                                }
                            }
                        }
                        // These events take their default from the incoming group, not from a
                        // presenter-built one.
                        stateGroup = itemGroup;
                        break;
                }
            }

            boolean skipUpdate = event == null;
            if (skipUpdate) {
                stateGroup = itemGroup;
            }
            if (stateGroup == null) {
                // Other ChangeType events, and Pair2 events are excluded, fall back to the
                // presenter's price group built from the incoming params.
                stateGroup = mPresenter.createPriceItem(itemGroup.params);
            }

            if (stateGroup.defaultViewItem != null) {
                isWithReset = true;
                isWithDefault = true;
            }

            // True only when mTT is STK_AFTER. It blocks the reset-and-query branch below, and
            // updatePriceEnabled also disables the price for that type.
            boolean isMarginLong = mTT == STK_AFTER;

            logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", event, isWithReset, isWithDefault, itemGroup.resetToDefault, isNeedCheckPriceRequest, isUpdateable);
            if (skipUpdate || isWithReset) {
                // Each applied pass first sets price enablement for the current type, then
                // notifies the product type, before any value is written.
                updatePriceEnabled(isUpdateable, mTT);
                onProductTypeChanged(mTT);

                ViewStateItem temp = stateGroup.defaultViewItem;

                if (isWithReset1) {
                    // Clearing first means a default written below lands on an emptied price.
                    onPriceReset();
                }

                if (temp != null) {
                    if (event != null) {
                        // A default with display text sets the text, mCurrentPrice and the price
                        // type from temp.value, which must be a PriceType or null. An empty
                        // display text also stops further price updates.
                        if (temp.dispValue != null) {
                            logger.debug("TRACE_PRICE_CHANGE, updatePriceWithOrderViewStateItemGroup, mCurrentPrice={}, mPT={}", mCurrentPrice, mPriceType);
                            mCurrentPrice = temp.dispValue;
                            setCurrentPrice(temp.dispValue);
                            onPriceTypeSelected((PriceType) temp.value);

                            if (DjHelper.isNullOrEmpty(temp.dispValue)) {
                                setIsUpdatePrice(false);
                            }
                        } else if (isNeedCheckPriceRequest) {
                            // With no default text and a query armed, the price is cleared and
                            // re-queried only when isPriceRequired holds. STK_AFTER skips both
                            // steps.
                            boolean needRequest = isPriceRequired();
                            if (!isMarginLong) {
                                onPriceReset();
                                if (needRequest) {
                                    queryPrice(true);
                                }
                            }
                        }
                    } else {
                        // A null event writes the default's display value and price type as they
                        // are, even when the display value is null.
                        mCurrentPrice = temp.dispValue;
                        setCurrentPrice(temp.dispValue);
                        onPriceTypeSelected((PriceType) temp.value);
                    }
                }
            }
        }
    }

    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
    }

    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) return;

        // Starts false, and only the margin-description branch sets it, per item.
        boolean isUpdateable = false;
        boolean isSkipCheckEnabled = false;
        boolean isWithReset = false;
        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
            EventType eventType = tempEvent.first;
            switch (tempEvent.second) {
                case CLEAR:
                    isWithReset = true;
                    isSkipCheckEnabled = true;
                    break;
                case DEFAULT:
                    isWithReset = true;
                    break;
            }
        }else if(event instanceof  ChangeType){
            ChangeType changeType = (ChangeType) event;
        }

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", event, itemGroup.resetToDefault);

        if (event == null || itemGroup.resetToDefault || isWithReset) {

            for (Object key : itemGroup.viewItemMap.keySet()) {
                if (!(key instanceof TradeInfoType)) continue;
                TradeInfoType tradeInfoType = (TradeInfoType) key;
                ViewStateItem temp = itemGroup.viewItemMap.get(key);
                if (temp == null) {
                    continue;
                }

                // The label text changes only for a non-empty display value, so an empty value
                // keeps the previous label.
                if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                    if (!DjHelper.isNullOrEmpty(temp.dispValue)) {
                        mInfoCalcStockLabel.setText(temp.dispValue);
                    }
                    AppContextHolder.getAppBuildInfo();
                    boolean isEnabled = AppConfig.mForceShowStockQtyDescForAllOT;
                    boolean isVisible;
                    if (TradeViewHelper.isBuyAction(mBSType)) {
                        if (isEnabled) {
                            isVisible = mOT == STK_CASH || mOT == AccountType.F_DAYTRADE || mOT == STK_MARGIN_LONG || mOT != STK_MARGIN_SHORT;
                        } else {
                            isVisible = mOT == STK_CASH || mOT == AccountType.F_DAYTRADE || mOT == STK_MARGIN_LONG || mOT != STK_MARGIN_SHORT;
                        }
                    } else if (TradeViewHelper.isSellAction(mBSType)) {
                        if (isEnabled) {
                            isVisible = mOT != STK_CASH && mOT != AccountType.F_DAYTRADE && mOT != STK_MARGIN_LONG;
                        } else {
                            isVisible = mOT != STK_CASH && mOT != STK_DAYTRADE && mOT != STK_MARGIN_LONG;
                        }
                    } else {
                        isVisible = true;
                    }
                    setCalcStockVisible(isVisible);

                    if (isSkipCheckEnabled) {
                        showCostInfo();
                    }
                } else if (tradeInfoType == TradeInfoType.TRADE_INFO_UNIT) {
                    // The unit row is visible only when isNotOddLot holds. Its label, like the
                    // cost label, keeps old text when the new value is empty.
                    setTradeUnitVisible(isNotOddLot());
                    if (!DjHelper.isNullOrEmpty(temp.dispValue)) {
                        mInfoTradeUnitLabel.setText(temp.dispValue);
                    }

                    if (isSkipCheckEnabled) {
                        showUnitHint();
                    }
                } else if (tradeInfoType == TradeInfoType.TRADE_INFO_STOCK_MARGIN_INFO) {
                    // The same string goes to all five marks. Only their text changes here, not
                    // their visibility, and temp.value must be a String or null for the cast.
                    String desc = (String) temp.value;
                    setInfoText(mInfoMarkShortSellDesc,desc);
                    setInfoText(mInfoMarkWarnMsgDesc,desc);
                    setInfoText(mInfoQtyMargesDesc,desc);
                    setInfoText(mInfoMainControlDesc,desc);
                    setInfoText(mInfoMarkDT,desc);
                } else {
                    isUpdateable = false;
                    // Without margin info every description mark is hidden. With the forced-show
                    // flag, visibility needs a non-empty String value. Without it, visibility
                    // needs a symbol, and an empty String value hides the mark. Example: the flag
                    // is clear, a symbol is set and temp.value is an Integer, so the mark is
                    // visible.
                    if(mStockMarginInfo != null) {
                        boolean isUseSymboId;
                        AppContextHolder.getAppBuildInfo();
                        if (AppConfig.mForceShowStockQtyDescForAllOT) {
                            isUseSymboId = temp.value instanceof String && !DjHelper.isNullOrEmpty((String) temp.value);
                        } else {
                            isUseSymboId = TradeViewHelper.isNotEmpty(mSymbolID);
                            isUseSymboId = temp.value != null && temp.value instanceof String? DjHelper.isNullOrEmpty((String) temp.value) ? false : isUseSymboId : isUseSymboId;
                        }
                        if(tradeInfoType == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC){
                            // The main-control mark ignores the rules above: it is visible exactly
                            // when mStockMarginInfo.mainControlDesc is non-empty.
                            isUseSymboId = !DjHelper.isNullOrEmpty(mStockMarginInfo.mainControlDesc)? true :false;
                        }
                        isUpdateable = isUseSymboId;
                    }
                    if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC) {
                        setMarkWarnMsgVisible(isUpdateable);
                        setInfoText(mInfoMarkWarnMsgDesc,(String) temp.value);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC) {
                        setMarkShortSellVisible(isUpdateable);
                        setInfoText(mInfoMarkShortSellDesc,(String) temp.value);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_DT) {
                        setDayTradeVisibleMark(isUpdateable);
                        setInfoText(mInfoMarkDT,(String) temp.value);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARGES_DESC) {
                        setQtyMargesVisible(isUpdateable);
                        setInfoText(mInfoQtyMargesDesc, (String) temp.value);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC) {
                        setMainControlDescVisible(isUpdateable);
                        setInfoText(mInfoMainControlDesc,(String)temp.value);
                    }
                }
            }
        }
    }

    /**
     * Empty or null content becomes an empty text. Every call also re-runs updateSlashSeparators
     * on the whole dock, so updating five marks runs it five times.
     */
    private void setInfoText(TextView textView, String content){
        if(DjHelper.isNullOrEmpty(content)){
            textView.setText("");
        }else {
            textView.setText(content);
        }
        TradeViewHelper.updateSlashSeparators(mTradeInfoDock);
        textView.requestLayout();
    }

    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
        if (mTTGroup != null && itemGroup != null) {

            boolean isWithReset = false;
            boolean isWithDefault = false;
            boolean isUpdateable = true;
            boolean skipUpdate = false;

            if (event instanceof Pair2) {
                Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
                EventType eventType = tempEvent.first;
                switch (tempEvent.second) {
                    case DISABLE:
                        isWithReset = true;
                        isUpdateable = false;
                        break;
                    case DEFAULT:
                        isWithReset = true;
                        isUpdateable = true;
                        break;
                }
            }else if(event instanceof  ChangeType){
                ChangeType changeType = (ChangeType) event;
                switch (changeType) {
                    case ACCOUNT_CHANGE:
                        skipUpdate = true;
                        break;
                }
            }

            if (event == null) {
                skipUpdate = true;
            }
            if (itemGroup.defaultViewItem != null) {
                isWithReset = true;
                isWithDefault = true;
            }

            logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}", event, isWithReset, isWithDefault, itemGroup.resetToDefault);
            if (skipUpdate || isWithReset) {
                mTTGroup.setEnabled(isUpdateable);
                // Both collections are replaced, not cleared, so references taken earlier keep the
                // old contents.
                mTTDatas = new Vector<>();
                mSupportTTList = new ArrayList<>();
                for (Object key : itemGroup.viewItemMap.keySet()) {
                    if (!(key instanceof ProductType)) continue;
                    ProductType tt = (ProductType) key;
                    // mSupportTTList records every ProductType key, while mTTDatas keeps only the
                    // items the selected account supports (resolveAccountFlag starting from true)
                    // that also have an item.
                    mSupportTTList.add(tt);
                    ViewStateItem temp = itemGroup.viewItemMap.get(key);
                    boolean isTTSupport = resolveAccountFlag(mSelectAccount, true, tt);
                    if (temp != null && isTTSupport) {
                        mTTDatas.add(temp);
                    }
                }

                if (isWithDefault) {
                    // updateTTSelection does nothing when the default type equals mTT.
                    updateTTSelection(itemGroup.defaultViewItem);
                }
                // updateTTIcon also runs checkTTQualification, so after every rebuild a selection
                // on an unsupported after-hours or odd-lot type is moved.
                updateTTIcon();
            }
        }
    }

    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);

        if (itemGroup == null) return;
        if (mOTGroup == null) return;

        boolean isUpdateable = true;
        boolean isWithReset = false;
        boolean isWithDefault = false;

        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> tempEvent = (Pair2<EventType, ClearMode>) event;
            EventType eventType = tempEvent.first;
            switch (tempEvent.second) {
                case DISABLE:
                    isWithReset = true;
                    isUpdateable = false;
                    break;
                case DEFAULT:
                    isWithReset = true;
                    isUpdateable = true;
                    break;
            }
        }else if(event instanceof  ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    Object holdingValue = getHoldingToOrderOT();
                    if (holdingValue != null) return;
                    break;
            }
            isWithReset = true;
        }

        boolean skipUpdate = event == null;
        if (itemGroup == null) {
            itemGroup = mPresenter.createTtItem(null);
        }

        if (itemGroup.defaultViewItem != null) {
            isWithReset = true;
            isWithDefault = true;
        }

        if (skipUpdate || isWithReset) {
            mOTGroup.setEnabled(isUpdateable);
            // The list gets every AccountType key, including those without a tab or an item.
            // selectOT and selectValidOT walk it in the map's key order.
            mSupportOTList = new ArrayList<>();
            for (Object key : itemGroup.viewItemMap.keySet()) {
                if (!(key instanceof AccountType)) continue;
                AccountType ot = (AccountType) key;
                mSupportOTList.add(ot);

                ViewStateItem temp = itemGroup.viewItemMap.get(key);

                DJOrderRadioButton otTab = mOTGroup.findViewById(getOrderTypeTabId(ot));
                if (otTab == null || temp == null) continue;
                otTab.setTimeText(temp.dispValue);
                otTab.setVisibility(View.VISIBLE);
                // Enabled states are written only on an enabled pass. The two margin tabs follow
                // isOTAvailable for the current type, and the others are enabled. A DISABLE pass
                // disables the group but leaves each tab's own state as it was.
                if (isUpdateable) {
                    if (ot == STK_MARGIN_LONG) {
                        otTab.setEnabled(isOTAvailable(STK_MARGIN_LONG, mTT));
                    } else if (ot == STK_MARGIN_SHORT) {
                        otTab.setEnabled(isOTAvailable(STK_MARGIN_SHORT, mTT));
                    } else {
                        otTab.setEnabled(isUpdateable);
                    }
                }
                otTab.setTag(temp.value);
            }

            if (isWithDefault) {
                // defaultViewItem.value must be an AccountType; selectOT ignores null.
                selectOT((AccountType) itemGroup.defaultViewItem.value);
            }
            // Runs after the default selection, so a current type whose tab is missing or disabled
            // still moves to a usable tab.
            selectValidOT();
        }
    }

    /**
     * Acts only when the current type's tab is missing or disabled and more than one type is
     * supported. Example: mSupportOTList with a single entry leaves the selection alone. Otherwise
     * the first listed type goes through selectOT, which itself falls back to the first enabled
     * tab.
     */
    protected void selectValidOT() {
        DJOrderRadioButton currentButton = mOTGroup.findViewById(getOrderTypeTabId(mOT));
        boolean isRequestChecked = currentButton == null || !currentButton.isEnabled();
        if (isRequestChecked && mSupportOTList != null && mSupportOTList.size() > 1) {
            selectOT(mSupportOTList.get(0));
        }
    }

    /**
     * Both margin account types are unavailable for a type that isOddLotType accepts. Every other
     * combination is available.
     */
    protected boolean isOTAvailable(AccountType ot, ProductType ttType) {
        if (isOddLotType(ttType)) {
            if (ot == STK_MARGIN_LONG) {
                return false;
            } else if (ot == STK_MARGIN_SHORT) {
                return false;
            }
        }
        return true;
    }

    /**
     * A type counts as selectable only if ProductType.isPresent accepts it, mTTDatas has an item
     * for it, and resolveAccountFlag keeps the flag true for the selected account.
     */
    protected boolean isTTSelectable(ProductType tt) {
        if (ProductType.isPresent(tt)) {
            boolean isTTSupport = findItemByValue(mTTDatas, tt)!=null;
            isTTSupport = resolveAccountFlag(mSelectAccount,isTTSupport, tt);
            return isTTSupport;
        }
        return false;
    }

    protected void setCalcStockVisible(boolean isVisible) {
        if (isVisible) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks the tab for the given type. If that tab exists but is disabled, the first enabled tab
     * in mSupportOTList order is checked instead; if none is enabled, nothing changes. A missing
     * tab also changes nothing, and an already checked tab is not checked again.
     */
    protected void selectOT(AccountType ot) {
        if (ot == null) return;

        DJOrderRadioButton button = mOTGroup.findViewById(getOrderTypeTabId(ot));
        boolean isNextAvailable = button != null && !button.isEnabled();
        if (isNextAvailable) {
            // the requested tab is disabled: fall back to the first enabled one
            for (AccountType otTemp : mSupportOTList) {
                if (otTemp != null) {
                    DJOrderRadioButton temp = mOTGroup.findViewById(getOrderTypeTabId(otTemp));
                    if (temp != null && temp.isEnabled()) {
                        mOTGroup.check(temp.getId());
                        break;
                    }
                }
            }
            return;
        }

        if (button != null && !button.isChecked()) {
            mOTGroup.check(button.getId());
        }
    }

    protected void updateTTSelection(ViewStateItem item) {
        // The text and the time-in-force change are applied only when the item's type differs from
        // mTT, so re-selecting the current type does nothing.
        if (item != null && (ProductType) item.value != mTT) {
            mTTGroup.setText(item.dispValue);
            onTimeInForceChanged((ProductType) item.value);
        }
    }

    protected void setTradeUnitVisible(boolean isVisible) {
        if (isVisible) {
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the symbol control's extra top mask margin from the info dock. An empty dock, or one
     * whose non-null children are all GONE, gets 0 at once. Otherwise a one-shot layout listener
     * waits for measurement and then uses the measured height plus the top and bottom margins.
     * Example: 120 + 8 + 4 gives 132.
     */
    public void updateTopMaskMargin(ViewGroup tradeInfoDock) {
        if (tradeInfoDock == null) return;
        if (mSelectSymbolControl == null) return;

        boolean goneAll = true;
        for (int i = 0; i < tradeInfoDock.getChildCount(); ++i) {
            View child = tradeInfoDock.getChildAt(i);
            if (child != null) {
                if (child.getVisibility() != View.GONE) {
                    goneAll = false;
                    break;
                }
            }
        }
        if (goneAll) {
            mSelectSymbolControl.setTopMaskExtraMargin(0);
        } else {
            ViewTreeObserver observer = tradeInfoDock.getViewTreeObserver();
            // Each call registers its own listener, so several visibility changes before one
            // layout pass queue several listeners, each writing the same height.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it run once per registration instead of on
                    // every later layout.
                    tradeInfoDock.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Measures mTradeInfoDock rather than the parameter; every caller shown passes
                    // mTradeInfoDock. The cast requires the dock's layout params to be
                    // MarginLayoutParams.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTradeInfoDock.getLayoutParams();
                    int height = mTradeInfoDock.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                    mSelectSymbolControl.setTopMaskExtraMargin(height);
                }
            });
        }
    }

    /**
     * Hidden marks use GONE so updateTopMaskMargin can tell whether anything is left showing. The
     * same pattern holds for the other mark setters below.
     */
    public void setDayTradeVisibleMark(boolean isVisible) {
        if (isVisible) {
            mInfoMarkDT.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkDT.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    public void setMarkShortSellVisible(boolean isVisible) {
        if (isVisible) {
            mInfoMarkShortSellDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkShortSellDesc.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    public void setMarkWarnMsgVisible(boolean isVisible) {
        if (isVisible) {
            mInfoMarkWarnMsgDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkWarnMsgDesc.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    public void setQtyMargesVisible(boolean isVisible) {
        if (isVisible) {
            mInfoQtyMargesDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoQtyMargesDesc.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    /**
     * Visibility is written only when it differs, but the mask margin is recomputed on every call.
     */
    public void setMainControlDescVisible(boolean isVisible) {
        if (isVisible) {
            if (mInfoMainControlDesc.getVisibility() != View.VISIBLE) {
                mInfoMainControlDesc.setVisibility(View.VISIBLE);
            }
        } else {
            if (mInfoMainControlDesc.getVisibility() == View.VISIBLE) {
                mInfoMainControlDesc.setVisibility(View.GONE);
            }
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    /**
     * True while the day-trade tab stands for the selected side. Choosing a tab that maps to an
     * OrderSide resets it.
     */
    protected boolean mIsDayTradeSelect;
    @Override
    public void updateBSView(OrderSide bsType){
        // Checks the tab findBSTabView returns for the side; when no tab is found, the current
        // check stays.
        if(mBSGroup != null) {
            View findTab = findBSTabView(mBSGroup, bsType);
            if(findTab != null) {
                mBSGroup.check(findTab.getId());
            }
        }
    }

    /**
     * Tab id that getBSTabId(bsType, true) returns when the side has no tab of its own.
     */
    protected int ID_DAY_TRADE_TAB = AppResIds.Ids.id_action_type_stk_day_trade;
    @Override
    public void onBSTabChanged(int tabId) {
        OrderSide switchBSType = getBSTypeByTabId(tabId);
        if(switchBSType == null){
            // the day-trade tab has no side of its own: it sells on a cash account
            if(tabId == ID_DAY_TRADE_TAB){
                // While mIsDayTradeSelect is already true, a second day-trade selection leaves
                // switchBSType null, and the calls below then receive null.
                if(!mIsDayTradeSelect){
                    switchBSType = OrderSide.S;
                    if(mOT != STK_CASH){
                        mOTGroup.check(getOrderTypeTabId(STK_CASH));
                    }
                    mIsDayTradeSelect = true;
                    mBSType = switchBSType;
                }
            }
        }else{
            mIsDayTradeSelect = false;
        }
        if(mBSType != switchBSType){
            if(TradeViewHelper.isBuyAction(switchBSType)){
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(),null);
            }else if(TradeViewHelper.isSellAction(switchBSType)) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(),null);
            }
        }
        // Runs on a real side change, and also on every call made while day trade is selected.
        // setBSType is skipped in the latter case because mBSType was already set.
        if (switchBSType != mBSType || mIsDayTradeSelect) {
            if(!mIsDayTradeSelect) {
                setBSType(switchBSType);
            }
            logger.debug("onTabChanged, mBSType={}", mBSType);
            updateBSView(switchBSType);
            notifyOrderSide(switchBSType);
            checkDayTradeButton(mTT, mSelectAccount,mStockMarginInfo);
        }
    }

    /**
     * The tab's visibility uses a fixed query (side S, STK_NORMAL, the account, and true), so it
     * ignores the current type and symbol. Enabling uses the real type and the symbol's
     * canDayTrade, which is false when no margin info is set. updateDayTradeCheck then moves off
     * the tab if it became unusable.
     */
    protected  void checkDayTradeButton(ProductType ttType, TradeAccount selectedAcc, StockMarginInfo symbolData) {
        boolean canSymbolDayTrade = symbolData != null? symbolData.canDayTrade :false;
        boolean showDayTrade = TradeDefaults.isShowSellDayTrade(OrderSide.S, ProductType.STK_NORMAL, selectedAcc, true);

        logger.debug("TRACE_DAY_TRADE, checkDayTradeBtnState, stockMarginInfo={}, canSymbolDayTrade={}, showDayTrade={}", symbolData, canSymbolDayTrade, showDayTrade);

        setDayTradeVisible(showDayTrade);

        if (showDayTrade) {
            boolean enableDayTrade = TradeDefaults.isShowSellDayTrade(OrderSide.S, ttType, selectedAcc, canSymbolDayTrade);
            if (enableDayTrade) {
                setDayTradeEnabled(true);
            } else {
                setDayTradeEnabled(false);
            }
        }
        updateDayTradeCheck();
    }

    protected void setDayTradeVisible(boolean isVisible){
        // Visibility is written only when it changes. A hidden tab uses GONE.
        View dayTradeTab = getDayTradeTab();
        if(dayTradeTab != null) {
            if (isVisible) {
                if (dayTradeTab.getVisibility() != View.VISIBLE) {
                    dayTradeTab.setVisibility(View.VISIBLE);
                }
            } else {
                if (dayTradeTab.getVisibility() == View.VISIBLE) {
                    dayTradeTab.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void updateTTIcon() {
        // The qualification check runs first, so the selection is corrected before the icon is
        // decided. Example: one entry in mTTDatas makes the icon INVISIBLE, two or more make it
        // VISIBLE.
        checkTTQualification();
        if (mTTDatas == null || mTTDatas.size() < 2) {
            if(mTTIcon.getVisibility() == View.VISIBLE) {
                mTTIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if(mTTIcon.getVisibility() != View.VISIBLE) {
                mTTIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    // moves the selection off an after-hours or odd-lot type the account does not support
    protected void checkTTQualification() {
        // Presence in mTTDatas is combined with the account's flag for each type before it is
        // compared with the current mTT.
        boolean aftExist = findItemByValue(mTTDatas, STK_AFTER) != null;
        boolean oddExist = findItemByValue(mTTDatas, STK_ODD) != null;
        aftExist = resolveAccountFlag(mSelectAccount, aftExist, ProductType.STK_AFTER);
        oddExist = resolveAccountFlag(mSelectAccount, oddExist, ProductType.STK_ODD);
        if ((!aftExist && mTT == STK_AFTER) || (!oddExist && mTT == STK_ODD)) {
            // Only the first supported type in mTTDatas is selected.
            for(ViewStateItem item : mTTDatas){
                if(item != null){
                    ProductType tt = (ProductType) item.value;
                    boolean isTTSelectable = findItemByValue(mTTDatas, tt) != null;
                    isTTSelectable = resolveAccountFlag(mSelectAccount, isTTSelectable, tt);
                    if(isTTSelectable){
                        updateTTSelection(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * While day trade is selected, the tab for OrderSide.S is checked instead if the day-trade tab
     * is not visible, is disabled, or the account type is STK_MARGIN_LONG or STK_MARGIN_SHORT. If
     * the tab cannot be found, nothing changes.
     */
    protected void updateDayTradeCheck(){
        boolean selectDayTrade = false;
        if(mIsDayTradeSelect){
            View dayTradeTab = getDayTradeTab();
            if(dayTradeTab != null){
                if(dayTradeTab.getVisibility() != View.VISIBLE
                        || !dayTradeTab.isEnabled()
                        || mOT == STK_MARGIN_LONG
                        || mOT == STK_MARGIN_SHORT){
                    selectDayTrade = true;
                }
            }
        }
        if(selectDayTrade)
        checkDayTradeTab();
    }

    protected void checkDayTradeTab() {
        if (mBSGroup != null) {
            mBSGroup.check(getBSTabId(OrderSide.S,false));
        }
    }

    /**
     * With isChecked true, a null side resolves to ID_DAY_TRADE_TAB when the plain lookup gives
     * -1. With false the lookup stays -1 and the tab for OrderSide.S is checked instead.
     */
    protected void setDayTradeTabChecked(boolean isChecked) {
        if (mBSGroup == null) return;
        int tabId = getBSTabId(null,isChecked);
        if(tabId == -1){
            tabId = getBSTabId(OrderSide.S);
        }
        mBSGroup.check(tabId);
    }

    /**
     * Example: the plain lookup gives -1 and isDayTrade is true, so the result is
     * ID_DAY_TRADE_TAB; with isDayTrade false the result stays -1.
     */
    protected int getBSTabId(OrderSide bsType, boolean isDayTrade){
        int tabId = getBSTabId(bsType);
        if(tabId == -1 && isDayTrade){
            tabId = ID_DAY_TRADE_TAB;
        }
        return tabId;
    }

    protected void setDayTradeEnabled(boolean isEnabled) {
        View dayTrade = getDayTradeTab();
        if (dayTrade != null) {
            dayTrade.setEnabled(isEnabled);
        }
    }

    protected View getDayTradeTab(){
        if(mBSGroup != null) {
            return mBSGroup.findViewById(ID_DAY_TRADE_TAB);
        }
        return null;
    }

    /**
     * A request to enable is turned off for STK_AFTER or when no symbol is set; a request to
     * disable always stays disabled. The request-price button then copies the picker's active mode
     * as it stands after setPriceEnabled.
     */
    protected void updatePriceEnabled(boolean isEnabled, ProductType ttType){
        if(isEnabled) {
            if (ttType == STK_AFTER || DjHelper.isNullOrEmpty(mSymbolID)) {
                isEnabled = false;
            } else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                isEnabled = true;
            }
        }
        setPriceEnabled(isEnabled);
        setRequestPriceEnabled(getCurrentPriceEnable());
    }

    protected void bindRequestPriceClick() {
        if(mRequestPriceBtn != null) {
            mRequestPriceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manual tap queries with false; the automatic queries in updatePriceItem
                    // pass true.
                    queryPrice(false);
                }
            });
        }
    }

    protected boolean getCurrentPriceEnable(){
        return mPriceSelectPicker.getActiveMode();
    }

    protected void setRequestPriceEnabled(boolean isEnabled){
        if(mRequestPriceBtn!= null){
            mRequestPriceBtn.setEnabled(isEnabled);
        }
    }

    public void clearStockMarginInfo() {
        mStockMarginInfo = null;
    }

    /**
     * Stores the reference. updateInfoItem and checkDayTradeButton read it the next time they run.
     */
    public void setStockMarginInfo(StockMarginInfo data){
        mStockMarginInfo = data;
    }

    // Quantity stays editable except for odd-lot emerging-stock orders (the presenter's qty rule).
    protected boolean isQtyEditable() {
        // mTradeType is compared with the djcore ProductType, while mTT uses the djcoretrade
        // ProductType imported above.
        return !(mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock && mTT == ProductType.STK_ODD);
    }
}
