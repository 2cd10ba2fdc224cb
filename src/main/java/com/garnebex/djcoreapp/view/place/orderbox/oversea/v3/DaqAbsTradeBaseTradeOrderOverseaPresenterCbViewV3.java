/*
 * Runs the overseas order-entry panel. It turns presenter updates for the symbol picker, buy/sell
 * side, quantity, price, five-price keyboard and info text into widget changes, and it rebuilds
 * the market-area and currency radio groups from their field groups. Each update method receives
 * one of three inputs: a Pair2 of EventType and ClearMode, a ChangeType, or null for a full
 * refresh. It turns that input into local flags (changed, enabled, clear, keep, use default) and
 * touches widgets only when those flags or a null input call for it. The area and currency
 * rebuilds fill a value list and a button list in the same order, so one index addresses both.
 * Later selection finds buttons by their tag.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.DaqAbsBaseTradeOrderStockEmgViewV3;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.SelectListener;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ExtraInfo.ExtraType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.CurrencyItem;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * None of the protected widget fields are assigned in this class, so they must be bound before the
 * update methods can act. Most update methods return early when their widget is null, which
 * quietly skips that part of the panel.
 */
public abstract class DaqAbsTradeBaseTradeOrderOverseaPresenterCbViewV3 extends DaqAbsBaseTradeOrderStockEmgViewV3 {

    //<editor-fold desc="Widgets :: Protected">
    protected DJRadioGroup mBSGroup;
    // 市場選取群組 : single select
    protected DJRadioGroup mAreaGroup;
    /**
     * Market areas in the order their buttons were built, so index i here matches index i of
     * mSupportAreaBtnList. findAreaByCode reads it by the index that TradeDefaults.getAreaIndex
     * returns.
     */
    protected List<TradeMarketInfo> mSupportAreaList = new ArrayList<TradeMarketInfo>();
    protected List<DJOrderRadioButton> mSupportAreaBtnList = new ArrayList<DJOrderRadioButton>();
    /**
     * Replaced on each area rebuild by a raw copy of the field group's viewItemMap values.
     */
    protected List<TradeMarketInfo> mAreaList; // 支援的市場地區
    /**
     * Sent out through getExtraInfo for EXTRA_TYPE_OVERSEA_AREA. On AREA_CHANGE its exchList is
     * passed to the symbol picker.
     */
    protected TradeMarketInfo mSelectArea; //被選到的市場
    /**
     * Taken from the group's defaultViewItem on rebuild. It keeps the earlier value when a later
     * group has no default. onAreaButtonClicked falls back to it.
     */
    protected TradeMarketInfo mDefaultArea;
    // 幣別標記群組 : single select
    protected DJRadioGroup mCurrencyGroup;
    /**
     * Replaced only when isCurrencyListChanged reports a difference. Its indexes line up with
     * mSupportCurrencyBtnList, and isCurrencyButtonDisabled depends on that.
     */
    protected List<CurrencyItem> mSupportCurrencyList = new ArrayList<CurrencyItem>();
    protected List<DJOrderRadioButton> mSupportCurrencyBtnList = new ArrayList<DJOrderRadioButton>();
    protected List<CurrencyItem> mCurrencyList; // 支援的幣別
    protected CurrencyItem mSelectCurrency; // 被選到的幣別標記
    protected CurrencyItem mDefaultCurrency; // 預設幣別標記
    // 訊息顯示相關控制項
    protected TextView mInfoTradeUnitView;
    protected TextView mInfoCalcStockValueView;
    protected XProgressBar mInfoCalcStockProgress;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitStringView;
    protected TextView mInfoCalcStockLabel;
    protected ViewGroup mInfoTradeUnitGroup;
    //顯示按鈕數字的NumberPicker
    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;
    //五檔鍵盤
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    //查詢股票名稱
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;


    /**
     * Left empty, so order-type updates from the presenter change nothing in this view.
     */
    @Override
    protected void updateOtItem(Object info, ViewStateItemGroup itemGroup) {

    }

    //</editor-fold>

    public DaqAbsTradeBaseTradeOrderOverseaPresenterCbViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegates to TradeUtil on mSymbolData. updatePriceItem turns price input off when this
     * returns null.
     */
    protected String getID() {
        return TradeUtil.getSymbolOrTradeId(mSymbolData);
    }

    /**
     * Upper-cases the symbol for keyboard price lookups, for example "abc" becomes "ABC". A null
     * or empty ID is returned unchanged, so toUpperCase is never called on null.
     */
    protected String getTradeFivePriceKeyboardID() {
        if(DjHelper.isNullOrEmpty(mSymbolID)){
            return mSymbolID;
        }
        return mSymbolID.toUpperCase();
    }

    /**
     * Same upper-casing as getTradeFivePriceKeyboardID. It is a separate protected method, so
     * subclasses can override symbol-info lookups alone.
     */
    protected String getSymbolInfoID() {
        if(DjHelper.isNullOrEmpty(mSymbolID)){
            return mSymbolID;
        }
        return mSymbolID.toUpperCase();
    }

    /**
     * Same upper-casing again, used for trade price lookups.
     */
    protected String getTradePriceID() {
        if(DjHelper.isNullOrEmpty(mSymbolID)){
            return mSymbolID;
        }
        return mSymbolID.toUpperCase();
    }

    @Override
    protected void updateViewItems(Object info, Map<TradeFieldId, ViewStateItemGroup> fieldItemGroups) {

        // The base class handles the shared fields first. Only the two oversea groups are handled
        // below, and every other field ID falls to default.
        super.updateViewItems(info, fieldItemGroups);
        // 判斷回來多少組資料，錯誤處理
        if (fieldItemGroups == null || fieldItemGroups.size() == 0) return;

        // 更新相關顯示資料
        ViewStateItemGroup itemGroup;
        // Keys are visited in the map's own iteration order. The area and currency rebuilds do not
        // depend on each other, so that order does not matter.
        for(TradeFieldId fieldId : fieldItemGroups.keySet()) {
            itemGroup = fieldItemGroups.get(fieldId);
            switch (fieldId) {
                // 海外市場別選單
                case FIELD_ID_OVERSEA_AREA_GROUP:
                    updateAreaGroupState(info, itemGroup);
                    break;

                // 海外幣別選單
                case FIELD_ID_OVERSEA_CURRENCY_GROUP:
                    updateCurrencyGroupState(info, itemGroup);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public ExtraInfo getExtraInfo(ExtraType extraType) {
        // The superclass result is kept for every type except EXTRA_TYPE_OVERSEA_AREA. For that
        // type it is replaced by a new ExtraInfo whose mTypeObjs holds only the current
        // mSelectArea, which may be null.
        ExtraInfo extraInfo = super.getExtraInfo(extraType);

        switch (extraType) {
            case EXTRA_TYPE_OVERSEA_AREA:
                extraInfo = new ExtraInfo();
                extraInfo.mType = extraType;
                extraInfo.mTypeObjs = new Vector<Object>();
                extraInfo.mTypeObjs.add(mSelectArea);
                break;

            default:
                break;
        }

        return extraInfo;
    }

    // 商品名稱
    @Override
    protected void updateSymbolItem(Object baseInfo, ViewStateItemGroup itemGroup) {
        if(mSelectSymbolControl == null || itemGroup == null) return;

        boolean isChanged = false;
        // For a Pair2, DISABLE and CLEAR mark a change so the enabled state is recomputed. DEFAULT
        // and KEEP leave the picker untouched.
        if(baseInfo instanceof Pair2) {
            Pair2 pair2 = (Pair2) baseInfo;
            EventType eventType = (EventType) pair2.first;
            ClearMode clearMode = (ClearMode) pair2.second;

            switch (clearMode) {
                case DISABLE:
                case CLEAR:
                    isChanged = true;
                    break;
                case DEFAULT:
                case KEEP:
                default:
                    break;
            }
        }else if(baseInfo instanceof ChangeType) {
            ChangeType changeType = (ChangeType) baseInfo;

            switch (changeType) {
                case ACCOUNT_CHANGE:
                    // 帳號改變時帶入帳號
                    mSelectSymbolControl.setTradeAccount(mSelectAccount);
                    break;

                case AREA_CHANGE:
                     // 市場改變要帶市場代碼
                     mSelectSymbolControl.setSupportExchIDs(TradeUtil.toMarketList(mSelectArea.exchList));
                     isChanged = true;
                     break;

                default:
                    break;
            }
        }

        // A null baseInfo means a full refresh: the enabled state is recomputed and the quantity
        // may be reset.
        boolean isBaseInfoNull = baseInfo == null;
        if(itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", baseInfo, itemGroup, isChanged);
        if(isBaseInfoNull || isChanged) {
            updateSymbolControlState();

            // 商品名稱為空時重置數量
            if(itemGroup.viewItemMap != null) {
                // Any item whose value is a null or empty String resets the quantity, for example
                // a value of "" calls onQtyReset. Non-String values are ignored. Several empty
                // items call onQtyReset several times.
                Iterator iterator = itemGroup.viewItemMap.keySet().iterator();
                ViewStateItem viewStateItem;
                String dispValue;
                while(iterator.hasNext()) {
                    viewStateItem = itemGroup.viewItemMap.get(iterator.next());
                    if(viewStateItem != null && viewStateItem.value instanceof String) {
                        dispValue = (String)viewStateItem.value;
                        if(DjHelper.isNullOrEmpty(dispValue)) {
                            onQtyReset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets only the enabled state of the symbol control. The control is
     * enabled only when an account is selected and at least one area is supported.
     */
    protected void updateSymbolControlState() {
        // The account check comes first, so with no account the picker stays disabled even when
        // areas exist.
        if(mSelectAccount == null) {
            mSelectSymbolControl.setEnabled(false);
        }else if (mSupportAreaList == null || mSupportAreaList.size() == 0) {
            mSelectSymbolControl.setEnabled(false);
        }else {
            mSelectSymbolControl.setEnabled(true);
        }
    }

    // 買賣別
    @Override
    protected void updateBsItem(Object baseInfo, ViewStateItemGroup itemGroup) {
        if (mBSGroup == null || itemGroup == null) {
            return;
        }

        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", baseInfo, itemGroup);

        ViewStateItemGroup defaultItemGroup = null;
        boolean isChanged = false;
        boolean isBSButtonsEnable = true;
        boolean isDefaultActionUsed = false;
        // For a Pair2, DISABLE greys the side buttons, CLEAR re-enables them, DEFAULT forces the
        // default side to be selected, and KEEP skips the redraw. The incoming group itself serves
        // as the source of defaults.
        if(baseInfo instanceof Pair2) {
            Pair2 pair2 = (Pair2) baseInfo;
            EventType eventType = (EventType) pair2.first;
            ClearMode clearMode = (ClearMode) pair2.second;

            switch (clearMode) {
                case DISABLE:
                    isBSButtonsEnable = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    isBSButtonsEnable = true;
                    isChanged = true;
                    break;
                case DEFAULT:
                    isDefaultActionUsed = true;
                    isChanged = true;
                    break;
                case KEEP:
                default:
                    break;
            }
            defaultItemGroup = itemGroup;
        }else if(baseInfo instanceof ChangeType) {
            ChangeType changeType = (ChangeType) baseInfo;

            switch (changeType) {
                    case ACCOUNT_CHANGE:
                        // 已有庫存帶入的買賣別時不更新
                        if(getHoldingToOrderBS() != null) {
                            // Returning here skips the redraw below entirely, so the side that
                            // came from holdings stays checked after the account switch.
                            return;
                        }
                        isChanged = true;
                        break;
                default:
                    break;
            }
        }

        boolean isBaseInfoNull = baseInfo == null;
        // Paths other than Pair2 ask the presenter for a group. They pass a one-element vector
        // holding the incoming resetToDefault flag.
        if(defaultItemGroup == null) {
            Vector<Object> xinfo = new Vector<Object>();
            xinfo.add(Boolean.valueOf(itemGroup.resetToDefault));
            defaultItemGroup = mPresenter.createOtItem(xinfo);
        }

        // 有預設項目時一律套用預設
        isDefaultActionUsed = isDefaultActionUsed || (defaultItemGroup.defaultViewItem != null);
        if(isBaseInfoNull || isChanged) {
            mBSGroup.setEnabled(isBSButtonsEnable);

            // 重新畫上buttons
            DJOrderRadioButton radioButton;
            // Only OrderSide keys are handled. Each matching button found by getBSTabId gets the
            // enabled flag, the display text and the item value as its tag. The default is matched
            // by reference against itemGroup.defaultViewItem.
            Iterator iterator = itemGroup.viewItemMap.keySet().iterator();
            Object object;
            ViewStateItem viewStateItem;
            while(iterator.hasNext()) {
                object = iterator.next();
                if(object instanceof OrderSide) {
                    viewStateItem = itemGroup.viewItemMap.get(object);
                    OrderSide orderSide = (OrderSide)object;
                    radioButton = (DJOrderRadioButton) mBSGroup.findViewById(getBSTabId(orderSide));
                    if (radioButton != null && viewStateItem != null) {
                        radioButton.setEnabled(isBSButtonsEnable);
                        radioButton.setTimeText(viewStateItem.dispValue);
                        radioButton.setTag(viewStateItem.value);
                        // 預設選取
                        if (isDefaultActionUsed && viewStateItem == itemGroup.defaultViewItem) {
                            mBSGroup.check(radioButton.getId());
                        }
                    }else if (orderSide == OrderSide.None){
                        if (isDefaultActionUsed && viewStateItem == itemGroup.defaultViewItem) {
                            mBSGroup.clearCheck();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateQtyItem(Object commonParams, ViewStateItemGroup itemGroup) {
        // 錯誤處理
        if (itemGroup == null || mQtySelectPicker == null) {
            return;
        }

        // 變數宣告
        ViewStateItemGroup qtyItemGroup = null;
        boolean isQtySelectPickerEnable = true;
        boolean isKeeping = false;
        boolean isClearing = false;
        boolean isChange = false;
        boolean isChangeDefault = false;

        // 更改顯示狀態等級
        if (commonParams instanceof Pair2) {
            Pair2 pair2 = (Pair2)commonParams;
            EventType eventType = (EventType)pair2.first;
            ClearMode clearMode = (ClearMode)pair2.second;

            // 狀態切換
            switch (clearMode) {
                case DISABLE:
                    isQtySelectPickerEnable = false;
                    isChange = true;
                    break;

                case KEEP:
                    // CHANGE_PRODUCT with no symbol data gives false. Any other event gives true,
                    // which the check below can still override.
                    isQtySelectPickerEnable = eventType != EventType.CHANGE_PRODUCT || hasSymbolData();
                    isKeeping = true;
                    isChange = true;
                    break;

                case CLEAR:
                    isClearing = true;
                    isChange = true;
                    break;

                case DEFAULT:
                    isChange = true;
                    break;

                default:
                    break;
            }

            // With no symbol data the picker is disabled, whatever the ClearMode case decided
            // above.
            if(!hasSymbolData()) {
                isQtySelectPickerEnable = false;
            }

            qtyItemGroup = itemGroup;
        }else if(commonParams instanceof ChangeType) {
            ChangeType changeType = (ChangeType) commonParams;
            switch (changeType) {
                // VISIBLE_CHANGE counts as a change only when the view is visible, trade settings
                // are on and the symbol event is valid. Otherwise nothing is updated.
                case VISIBLE_CHANGE:
                    if (mIsVisible && TradeUtil.isTradeSettingEnabled()) {
                        boolean isDatasValid = isValidSymbolEvent(mSymbolData) ;
                        // 商品資料無效時不更新
                        if(!isDatasValid) {
                            break;
                        }

                        isChange = true;
                    }
                    break;
                case TT_CHANGE:
                    // An odd-lot product or an empty quantity calls refreshQtyState(true), and
                    // anything else calls false. isChange is not set here, so the UI block below
                    // runs only if the group has a default item.
                    if(getTT() == ProductType.STK_ODD || DjHelper.isNullOrEmpty(mCurrentQty)) {
                        refreshQtyState(true);
                    }else {
                        refreshQtyState(false);
                    }
                    break;
                case QTY_INCREASE:
                case QTY_DECREASE:
                    // Stepping the quantity up or down only refreshes the lot state in this
                    // method.
                    updateLotState();
                    break;

                default:
                    break;
            }
        }


        // A null input means a full refresh that uses the incoming group directly.
        boolean isCommonParamsNull = commonParams == null;
        if(isCommonParamsNull) {
            qtyItemGroup = itemGroup;
        }

        // ChangeType paths reach here with no group. The presenter then builds one from
        // itemGroup.params.
        if (qtyItemGroup == null) {
            qtyItemGroup = mPresenter.createBsItem(itemGroup.params);
        }

        // Any default item forces the UI block, even for ChangeType events that set no change.
        if(qtyItemGroup.defaultViewItem != null) {
            isChange = true;
            isChangeDefault = true;
        }

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                commonParams, isChange, isChangeDefault, itemGroup.resetToDefault, isQtySelectPickerEnable);
        if(isCommonParamsNull || isChange) {
            // UI 更新
            if(isQtySelectPickerEnable) {
                // The picker is enabled in either case. The second argument tells whether a
                // quantity is already entered.
                if(!DjHelper.isNullOrEmpty(mCurrentQty)) {
                    setQtyEnabled(true, true);
                }else {
                    setQtyEnabled(true, false);
                }
            }else {
                setQtyEnabled(false, false);
            }

            // 數量處理
            if(isClearing) {
                clearCurrentQty();
            }else if(!isKeeping) {
                ViewStateItem defaultViewItem = qtyItemGroup.defaultViewItem;
                if (defaultViewItem != null) {
                    if (defaultViewItem.dispValue != null) {
                        clearCurrentQty();
                        setCurrentQty(defaultViewItem.dispValue);
                    }else if(!hasSymbolData()){
                        clearCurrentQty();
                    }
                }
            }
        }
    }

    @Override
    protected void updateButtonItem(Object commonParams, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }
        if(mTradeFivePriceKeyboard == null) return;

        // 變數宣告
        boolean isShowKeyBoard = true, isChanged = false;
        boolean needUpdateLastPrice = false; // 是否需要顯示五檔最新價格
        boolean canTradingCommand = false; // 是否可以接受交易
        // 更改顯示狀態等級
        if (commonParams instanceof Pair2) {
            Pair2 pair2 = (Pair2)commonParams;
            EventType eventType = (EventType)pair2.first;
            ClearMode clearMode = (ClearMode)pair2.second;

            // 狀態切換
            switch (clearMode) {
                case CLEAR:
                    isChanged = true;
                    if (eventType == EventType.ON_CLEAR || DjHelper.isNullOrEmpty(mSymbolID)) {
                        canTradingCommand = true;
                    }
                    break;

                case DEFAULT:
                    isChanged = true;
                    if (eventType == EventType.CHANGE_PRODUCT && !DjHelper.isNullOrEmpty(mSymbolID)) {
                        needUpdateLastPrice = true;
                    }
                    break;

                case DISABLE:
                    isChanged = true;
                    isShowKeyBoard = false;
                    break;

                default:
                    break;
            }
        } else if(commonParams instanceof ChangeType) {
            ChangeType changeType = (ChangeType) commonParams;
            switch (changeType) {
                // VISIBLE_CHANGE acts at once and sets no change flag. When shown with a symbol
                // the keyboard refreshes its prices, and when hidden with a symbol it calls
                // startTrading.
                case VISIBLE_CHANGE:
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

                case AREA_CHANGE:
                    // An area switch readies the keyboard for trading, with the same steps as a
                    // cleared symbol.
                    isChanged = true;
                    canTradingCommand = true;
                    break;

                default:
                    break;
            }
        }

        if(commonParams == null) {
            isChanged = true;
        }

        // UI 更新
        if(commonParams == null || isChanged) {
            // Reset-and-return comes before the other steps, so DISABLE never shows a last price
            // and never signals readiness.
            if (!isShowKeyBoard) {
                mTradeFivePriceKeyboard.reset();
                return;
            }

            if (needUpdateLastPrice) {
                mTradeFivePriceKeyboard.setLastPrice(getTradeFivePriceKeyboardID());
            }
            // onTradeOrderReady runs before the keyboard reset, in that order.
            if (canTradingCommand) {
                this.onTradeOrderReady();
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    @Override
    protected void updatePriceItem(Object commonParams, ViewStateItemGroup itemGroup) {
        // 錯誤處理
        if (itemGroup == null || mPriceSelectPicker == null) {
            return;
        }

        // 變數宣告
        ViewStateItemGroup priceItemGroup = null;
        boolean needQueryPrice = false;
        boolean queryFirstPrice = false;
        boolean isChange = false;
        boolean isEnableToUserInput = true;
        boolean isClearToCenterPrice = false;
        boolean needCheckRequest = false; // 送出報價請求後不重設價格
        // 更改顯示狀態等級
        if (commonParams instanceof Pair2) {
            Pair2 pair2 = (Pair2)commonParams;
            EventType eventType = (EventType)pair2.first;
            ClearMode clearMode = (ClearMode)pair2.second;

            // 狀態切換
            switch (clearMode) {
                case DISABLE:
                    isChange = true;
                    isEnableToUserInput = false;
                    isClearToCenterPrice = true;
                    break;

                case KEEP:
                    // KEEP sets the enabled state at once and marks no change, so the UI block
                    // runs only if the group has a default item.
                    if (eventType == EventType.CHANGE_PRODUCT) {
                        if(isValidSymbolEvent(mSymbolData)) {
                            setPriceEnabled(true);
                        }
                        else {
                            setPriceEnabled(false);
                        }
                    }
                    break;

                case CLEAR:
                    isChange = true;
                    isClearToCenterPrice = true;
                    break;

                case DEFAULT:
                    isChange = true;

                    // A first-price query is queued only when a symbol ID exists. Price text
                    // updates are allowed only for a valid symbol event. The flags set below make
                    // the picker and the setting-based price refresh, and recentre the price
                    // first.
                    if(eventType == EventType.CHANGE_PRODUCT || eventType == EventType.SEND_ORDER) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            needQueryPrice = true;
                            queryFirstPrice = true;
                        }

                        if(!isValidSymbolEvent(mSymbolData)) {
                            // 設定無法更新Price文字不需更動CurrentPrice數值
                            setIsUpdatePrice(false);
                        }else{
                            // 設定可以更新Price文字
                            setIsUpdatePrice(true);
                        }

                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        isClearToCenterPrice = true;
                    }

                    break;

                default:
                    break;
            }

            priceItemGroup = itemGroup;
        }else if(commonParams instanceof ChangeType) {
            ChangeType changeType = (ChangeType) commonParams;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // When shown there are three outcomes. With trade settings on, the first price
                    // is queried and the setting applied. With a valid entered price, the price is
                    // queried but kept, because needCheckRequest is set. Otherwise the first price
                    // is queried without the setting. When hidden with symbol data, the quote is
                    // queried again and marked dirty.
                    if (mIsVisible) {
                        if (TradeUtil.isTradeSettingEnabled()) {
                            isTradePriceUpdateWithSetting = true;
                            mIsTradePriceDataDirty = true;
                            setIsUpdatePrice(true);
                            needQueryPrice = true;
                            queryFirstPrice = true;
                        } else if (isValidInput(mCurrentPrice)) {
                            needQueryPrice = true;
                            needCheckRequest = true;
                        } else {
                            isTradePriceUpdateWithSetting = false;
                            mIsTradePriceDataDirty = true;
                            setIsUpdatePrice(true);
                            needQueryPrice = true;
                            queryFirstPrice = true;
                        }

                        isChange = true;
                    } else {
                        if (mSymbolData != null) {
                            // 切換到未顯示畫面, 重新查詢報價資料
                            queryPriceBySymbol(mSymbolID);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;

                case PRICE_BUTTON_CLICK:
                case PRICE_DECREASE:
                case PRICE_INCREASE:
                    // All three conditions must hold: a default item exists, its display text is
                    // still null, and a symbol ID is set.
                    if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null && !DjHelper.isNullOrEmpty(mSymbolID)) { //Just do query Price for initial product
                        needQueryPrice = true;
                        queryFirstPrice = true;
                        isChange = true;

                        setIsUpdatePrice(true);

                        if(changeType == ChangeType.PRICE_INCREASE || changeType == ChangeType.PRICE_DECREASE) {
                            // 價格為清除狀態且目前價格非數值時, 不依設定更新價格
                            QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                            if(quoteField != null && quoteField == QuoteField.Clear) {
                                if(!TradeUtil.isNumeric(mCurrentPrice)) {
                                    isTradePriceUpdateWithSetting = false;
                                    mIsPriceSelectNeedUpdate = true;
                                }
                            }
                        }
                    }
                    // These three click events always use the incoming group, whether or not the
                    // inner condition held. VISIBLE_CHANGE leaves it null, so the presenter builds
                    // one below.
                    priceItemGroup = itemGroup;
                    break;

                default:
                    break;
            }
        }

        // With no symbol or trade ID, price input is disabled, whatever any case above decided.
        if(getID() == null) {
            isEnableToUserInput = false;
        }

        // 是否為空
        boolean useDefaultPrice = false;
        boolean isCommonParamsNull = commonParams == null;
        if(priceItemGroup == null) {
            priceItemGroup = mPresenter.createPriceItem(itemGroup.params);
        }
        if(priceItemGroup.defaultViewItem != null) {
            isChange = true; //defalue value was changed. needs to update to view.
            useDefaultPrice = true;
        }

        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}",
                commonParams, isChange, useDefaultPrice, itemGroup.resetToDefault, needQueryPrice, isEnableToUserInput);

        // UI 更新
        if (isCommonParamsNull || isChange) {
            // 設定顯示狀態
            setPriceEnabled(isEnableToUserInput);
            // Every UI pass sets the enabled state and then reapplies the current product type.
            onProductTypeChanged(getTT());

            ViewStateItem defaultViewItem = priceItemGroup.defaultViewItem;
            // The centre-price reset comes before the default handling, so a default price below
            // overwrites it.
            if (isClearToCenterPrice) {
                onPriceReset();
            }

            if (defaultViewItem != null) {
                // With an event, a default with display text is applied as the price together with
                // its value cast to PriceType, so that value must be a PriceType. An empty text,
                // for example "", sets the price and then stops later price updates.
                if (!isCommonParamsNull) {
                    if (defaultViewItem.dispValue != null) {
                        mCurrentPrice = defaultViewItem.dispValue;
                        setCurrentPrice(defaultViewItem.dispValue);
                        onPriceTypeSelected((PriceType)defaultViewItem.value);

                        // 價格為空時關閉Price更新
                        if(DjHelper.isNullOrEmpty(defaultViewItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else if (needQueryPrice) {
                        // 要去行情請求
                        boolean hasValidQuery = queryPrice(queryFirstPrice);

                        if(!needCheckRequest) {
                            onPriceReset();
                            if(hasValidQuery) {
                                setPriceLoading(true);
                            }
                        }
                    }
                } else {
                    // On a full refresh the default is applied as is, even when its display text
                    // is null.
                    mCurrentPrice = defaultViewItem.dispValue;
                    setCurrentPrice(defaultViewItem.dispValue);
                    onPriceTypeSelected((PriceType)defaultViewItem.value);
                }
            }
        }
    }

    @Override
    protected void updateCondItem(Object info, ViewStateItemGroup itemGroup) {
        // currently, we do not use it
    }


    // 下單資訊文字
    @Override
    protected void updateInfoItem(Object info, ViewStateItemGroup itemGroup) {
        // 錯誤處理
        if (itemGroup == null) {
            return;
        }

        // 變數宣告
        boolean isUpdateView = false, isChanged = false;

        // 狀態切換
        if(info instanceof Pair2) {
            Pair2 pair2 = (Pair2)info;
            EventType eventType = (EventType)pair2.first;
            ClearMode clearMode = (ClearMode)pair2.second;

            // 狀態切換
            switch (clearMode) {
                case CLEAR:
                    // 清除狀態時要整個重新弄資料上去
                    isChanged = true;
                    isUpdateView = true;
                    break;

                case DEFAULT:
                    isUpdateView = true;
                    break;

                default:
                    break;
            }
        } else if(info instanceof ChangeType) {
            ChangeType changeType = (ChangeType) info;
            switch (changeType) {
                case AREA_CHANGE:
                    isUpdateView = true;
                    isChanged = true;
                    break;

                default:
                    break;
            }
        }

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", info, itemGroup.resetToDefault);

        // The labels are also redrawn whenever the group asks for resetToDefault, even when the
        // event itself asked for nothing.
        if(info == null || itemGroup.resetToDefault || isUpdateView) {
            ViewStateItem valueItem = null;
            Iterator iterator = itemGroup.viewItemMap.keySet().iterator();
            Object object;
            while(iterator.hasNext()) {
                object = iterator.next();
                // Only TradeInfoType keys are handled. Other keys are skipped.
                if(object instanceof TradeInfoType) {
                    TradeInfoType tradeInfoType = (TradeInfoType)object;
                    valueItem = itemGroup.viewItemMap.get(object);

                    if(valueItem != null) {
                        // 預估交易成本
                        if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                            // 設定顯示Label
                            if (!DjHelper.isNullOrEmpty(valueItem.dispValue)) {
                                // The label is replaced only by non-empty text, so an empty value
                                // keeps the previous label.
                                mInfoCalcStockLabel.setText(valueItem.dispValue);
                            }

                            // 非賣出時顯示預估交易成本
                            AppContextHolder.getAppBuildInfo();
                            boolean mForceShowStockQtyDescForAllOT = AppConfig.mForceShowStockQtyDescForAllOT;
                            // The cost row is shown unless the current side is a sell action. It
                            // becomes INVISIBLE rather than GONE, so it keeps its space in the
                            // layout.
                            boolean isViewable = !TradeViewHelper.isSellAction(mBSType);
                            setCalcStockVisible(isViewable);

                            if(isChanged) {
                                showCostInfo();
                            }
                        }
                        // 單位
                        else if(tradeInfoType == TradeInfoType.TRADE_INFO_UNIT) {
                            // 設定顯示或者隱藏
                            setTradeUnitVisible(isNotOddLot());
                            // 設定顯示Label
                            if (!DjHelper.isNullOrEmpty(valueItem.dispValue)) {
                                // The unit group is visible only when isNotOddLot. As with the
                                // cost label, empty text leaves the old label in place.
                                mInfoTradeUnitLabel.setText(valueItem.dispValue);
                            }

                            if(isChanged) {
                                showUnitHint();
                            }
                        }
                    }
                }
            }
        }
    }




    // 市場選單
    protected void updateAreaGroupState(Object info, ViewStateItemGroup fieldItemGroup) {
        // 錯誤處理
        if (fieldItemGroup == null || mAreaGroup == null) {
            return;
        }

        logger.debug("updateAreaGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", info, fieldItemGroup.resetToDefault);

        // Areas are rebuilt on every call. The currency group, by contrast, skips the rebuild when
        // its list has not changed.
        rebuildAreaGroup(fieldItemGroup, mAreaGroup);
    }

    // 市場選單
    protected void rebuildAreaGroup(ViewStateItemGroup fieldItemGroup, DJRadioGroup areaGroup) {
        // validate
        if(fieldItemGroup == null) {
            return;
        }

        // 市場
        // 取得進行比較用的市場別List
        mSupportAreaList = new ArrayList<TradeMarketInfo>();
        // Both lists are reset together before the loop so that their indexes stay aligned.
        mSupportAreaBtnList.clear();
        mAreaList = new ArrayList(fieldItemGroup.viewItemMap.values());
        // When the new group has no default, mDefaultArea keeps its value from an earlier call.
        if(fieldItemGroup.defaultViewItem != null) {
            mDefaultArea = (TradeMarketInfo)fieldItemGroup.defaultViewItem.value;
        }
        // Old buttons are removed first. Null items are skipped in the loop, and they are skipped
        // in both lists alike.
        areaGroup.removeAllViews();

        ViewStateItem viewStateItem;
        DJOrderRadioButton estimateRadio;
        Iterator iterator = fieldItemGroup.viewItemMap.values().iterator();
        while(iterator.hasNext()) {
            viewStateItem = (ViewStateItem)iterator.next();
            if(viewStateItem == null) {
                continue;
            }

            // 建構可以建立的Market List
            estimateRadio = (DJOrderRadioButton) mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_oversea_area_radio_btn, null);
            // The button's tag is the TradeMarketInfo value, which findAreaButton later looks up.
            estimateRadio.setTimeText(viewStateItem.dispValue);
            estimateRadio.setTag(viewStateItem.value);
            mSupportAreaBtnList.add(estimateRadio);

            // 建構可以比較用的Market別List
            mSupportAreaList.add((TradeMarketInfo)viewStateItem.value);
        }

        // 計算按鈕的等比分配寬度
        // 有可能因為沒有找到而為null
        estimateRadio = null;
        // The first button's text sets the width for every button. With no buttons nothing is
        // distributed, and the group stays empty.
        if(mSupportAreaBtnList.size() > 0)
            estimateRadio = mSupportAreaBtnList.get(0);

        // 需要透過內容物來決定想顯示的按鈕寬度
        int buttonWidth = 0;
        if(estimateRadio != null) {
            String originLabel = estimateRadio.getEstWidthText();
            buttonWidth = TradeViewHelper.getButtonWidth(this.getContext(), estimateRadio, originLabel);

            // The listener passes the chosen position on to onAreaButtonClicked.
            TradeViewHelper.distributeRadioButtons(this.getContext(), buttonWidth, areaGroup, mSupportAreaBtnList, new SelectListener() {
                @Override
                public void onSelect(int position) {
                    onAreaButtonClicked(position);
                }
            });
        }
    }

    protected void onAreaButtonClicked(int checkedId) {
        // If the current selection is no longer among the supported areas, the default area is
        // selected. Otherwise the current area is checked again. After that, the font size follows
        // the clicked position.
        if(!mSupportAreaList.contains(mSelectArea)) {
            onSymbolSelected(mDefaultArea);
        }else {
            buildTradeOrder(mSelectArea);
        }

        TradeViewHelper.applyRadioButtonFontSize(this.getContext(), checkedId, mSupportAreaBtnList);
    }

    protected void onSymbolSelected(TradeMarketInfo area) {
        // Selecting an area only checks its button. Subclasses can override this to do more.
        buildTradeOrder(area);
    }

    protected DJOrderRadioButton findAreaButton(DJRadioGroup areaGroup, TradeMarketInfo selectArea) {
        DJOrderRadioButton nextArea;
        if(areaGroup != null) {
            // findViewWithTag compares tags with equals, so any TradeMarketInfo equal to a
            // button's tag finds that button. A null group or no match returns null.
            nextArea = (DJOrderRadioButton)areaGroup.findViewWithTag(selectArea);
            if(nextArea != null) {
                return nextArea;
            }
        }

        return null;
    }

    //用來設定Area Button Check
    protected void buildTradeOrder(TradeMarketInfo selectArea) {
        DJOrderRadioButton nextArea = findAreaButton(mAreaGroup, selectArea);
        // If no button carries the area, nothing is checked and the current selection stays.
        if(nextArea != null) {
            mAreaGroup.check(nextArea.getId());
        }
    }

    public void selectAreaByCode(String areaCode, ExchangeCodeType exchangeType) {
        // Both the code and the exchange type are required. If either is missing the current area
        // is left alone.
        if(DjHelper.isNullOrEmpty(areaCode) || exchangeType == null) {
            return;
        }

        // 解析出相關的市場別
        TradeMarketInfo tradeMarketInfo = findAreaByCode(areaCode, exchangeType);
        // 選擇相關的市場別
        buildTradeOrder(tradeMarketInfo);
    }

    protected TradeMarketInfo findAreaByCode(String areaCode, ExchangeCodeType exchangeType) {
        // The index is used only within the list's bounds. For example, index 2 with three areas
        // returns the third area, while 3 or -1 returns null.
        int area = TradeDefaults.getAreaIndex(areaCode, exchangeType);
        if(area >= 0 && mSupportAreaList != null && area < mSupportAreaList.size()) {
            return mSupportAreaList.get(area);
        }

        return null;
    }

    /**
     * Returns true only when a button tagged with the resolved area exists in mAreaGroup. The
     * symbolId argument is resolved as an area code.
     */
    protected boolean isAreaSupported(String symbolId, ExchangeCodeType symbolType) {
        DJOrderRadioButton nextArea;

        // 解析出相關的市場別
        TradeMarketInfo tradeMarketInfo = findAreaByCode(symbolId, symbolType);
        // 查詢該市場別的按鈕
        nextArea = findAreaButton(mAreaGroup ,tradeMarketInfo);
        if(nextArea == null) {
            return false;
        }

        return true;
    }


    // 幣別
    protected void updateCurrencyGroupState(Object info, ViewStateItemGroup fieldItemGroup) {
        // 錯誤處理
        if (fieldItemGroup == null || mCurrencyGroup == null) {
            return;
        }

        logger.debug("updateCurrencyGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", info, fieldItemGroup.resetToDefault);
        rebuildCurrencyGroup(fieldItemGroup, mCurrencyGroup);
    }

    protected void rebuildCurrencyGroup(ViewStateItemGroup fieldItemGroup, DJRadioGroup currencyGroup) {
        // validate
        if(fieldItemGroup == null) {
            return;
        }

        // The new items are collected first so they can be compared. If nothing differs, the
        // method returns and the existing buttons and selection stay as they are.
        List<CurrencyItem> currentCurrencyList = new ArrayList<CurrencyItem>();
        Iterator iterator = fieldItemGroup.viewItemMap.values().iterator();
        ViewStateItem viewStateItem;
        while (iterator.hasNext()) {
            viewStateItem = (ViewStateItem) iterator.next();
            if (viewStateItem != null) {
                // 建構可以比較用的幣別List
                currentCurrencyList.add((CurrencyItem) viewStateItem.value);
            }
        }

        // 檢查新舊列表是否有修改過
        if (!this.isCurrencyListChanged(mSupportCurrencyList, currentCurrencyList)) {
            return;
        }

        // 取得進行比較用的幣別List
        mSupportCurrencyList = new ArrayList<CurrencyItem>();
        mSupportCurrencyBtnList.clear();

        mCurrencyList = new ArrayList(fieldItemGroup.viewItemMap.values());
        if (fieldItemGroup.defaultViewItem != null) {
            mDefaultCurrency = (CurrencyItem) fieldItemGroup.defaultViewItem.value;
        }
        currencyGroup.removeAllViews();

        DJOrderRadioButton estimateRadio;
        CurrencyItem currencyItem;
        boolean isCurrencyEnabled = true;
        // The second pass builds the buttons. Each one is enabled only when isCurrencyEnabled
        // holds for its item.
        iterator = fieldItemGroup.viewItemMap.values().iterator();
        while (iterator.hasNext()) {
            viewStateItem = (ViewStateItem) iterator.next();

            if (viewStateItem != null) {
                // 建構幣別按鈕
                estimateRadio = (DJOrderRadioButton) mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_oversea_area_radio_btn, null);
                currencyItem = (CurrencyItem) viewStateItem.value;
                isCurrencyEnabled = isCurrencyEnabled(currencyItem);
                estimateRadio.setTimeText(viewStateItem.dispValue);
                estimateRadio.setTag(currencyItem);
                estimateRadio.setEnabled(isCurrencyEnabled);
                mSupportCurrencyBtnList.add(estimateRadio);

                // 建構可以比較用的幣別List
                mSupportCurrencyList.add((CurrencyItem) viewStateItem.value);
            }
        }

        //根據Name在選取新的CurrencyItem
        if(mSelectCurrency !=null){
            // The selection is looked up again by name so that it points at an item in the new
            // list. It becomes null if that name is gone.
            mSelectCurrency = findCurrencyByName(mSelectCurrency.currencyName);
        }

        estimateRadio = null;

        // 沒有幣別按鈕時隱藏
        if (mSupportCurrencyBtnList == null || mSupportCurrencyBtnList.size() <= 0) {
            // 隱藏Group
            mCurrencyGroup.setVisibility(View.GONE);
            // 重設Select狀態
            mSelectCurrency = null;
            return;
        }

        // At least one button exists from here on, so get(0) below has an element.
        mCurrencyGroup.setVisibility(View.VISIBLE);

        // 取得第一個幣別按鈕，來做為參考按銒的大小
        estimateRadio = mSupportCurrencyBtnList.get(0);

        // 需要透過內容物來決定想顯示的按鈕寬度
        int buttonWidth = 0;
        String originLabel = estimateRadio.getEstWidthText();
        buttonWidth = TradeViewHelper.getButtonWidth(this.getContext(), estimateRadio, originLabel);

        // The listener passes the chosen position on to onCurrencyButtonClicked.
        TradeViewHelper.distributeRadioButtons(this.getContext(), buttonWidth, currencyGroup, mSupportCurrencyBtnList, new SelectListener() {
            @Override
            public void onSelect(int position) {
                onCurrencyButtonClicked(position);
            }
        });
    }

    protected void onCurrencyButtonClicked(int checkedId) {
        // A selection that is missing from the list falls back to the default currency. Otherwise
        // the current one is checked again, and then the font size follows the clicked position.
        if(!mSupportCurrencyList.contains(mSelectCurrency)) {
            selectCurrency(mDefaultCurrency);
        }else {
            selectCurrency(mSelectCurrency);
        }

        TradeViewHelper.applyRadioButtonFontSize(this.getContext(), checkedId, mSupportCurrencyBtnList);
    }

    protected void selectCurrency(CurrencyItem currencyItem) {
        // If the chosen currency is missing or its button is disabled, the first enabled currency
        // in list order is checked instead.
        if (this.isCurrencyButtonDisabled(currencyItem)) {
          checkCurrencyButton(getFirstEnableCurrency());
        } else {
          checkCurrencyButton(currencyItem);
        }
    }

    protected CurrencyItem getFirstEnableCurrency() {
        // Null entries and entries that are not enabled are skipped. If none qualifies, the result
        // is null.
        for (CurrencyItem currencyItem : mSupportCurrencyList) {
            if (currencyItem != null && isCurrencyEnabled(currencyItem)) {
                return currencyItem;
            }
        }

        return null;
    }

    protected boolean isCurrencyEnabled(CurrencyItem currencyItem) {
        // An item counts as enabled only when currencyEnable equals "1", ignoring case. A null
        // item gives false.
        return (currencyItem != null) && currencyItem.currencyEnable.equalsIgnoreCase("1");
    }

  /**
   * The item's index in mSupportCurrencyList picks its button, which relies on the two lists being
   * filled in step.
   */
  private boolean isCurrencyButtonDisabled(CurrencyItem currencyItem) {
      if (!mSupportCurrencyList.contains(currencyItem)) {
          return true;
      }

      int currencyIndex = mSupportCurrencyList.indexOf(currencyItem);
      if (currencyIndex < mSupportCurrencyList.size()) {
          DJOrderRadioButton radioButton = mSupportCurrencyBtnList.get(currencyIndex);
          if (radioButton != null && !radioButton.isEnabled()) {
              return true;
          }
      }
      return false;
  }

    protected boolean isCurrencyListChanged(List<CurrencyItem> currentList, List<CurrencyItem> newList) {
        // A null list on either side counts as unchanged, so no rebuild happens.
        if (currentList == null || newList == null) {
            return false;
        }

        // 先比較Size
        if (currentList.size() != newList.size()) {
            return true;
        }

        // 進行相互比較
        boolean isItemNotFound = true;
        // 利用2組List的數量都一樣來進行反向比較
        for(CurrencyItem item : currentList) {
            isItemNotFound = true;
            for(CurrencyItem newItem : newList) {
                // 2筆item有找到
                if (item.currencyName.equalsIgnoreCase(newItem.currencyName)
                    && item.currencyEnable.equalsIgnoreCase(newItem.currencyEnable)
                    && item.currencyOrderFlag.equalsIgnoreCase(newItem.currencyOrderFlag)) {
                    isItemNotFound = false;
                }
            }

            // 有其中一個資料沒有找到，表示內部數據有修改
            if (isItemNotFound) {
                return true;
            }
        }

        return false;
    }

    protected CurrencyItem findCurrencyByName(String currencyName) {
        if(!DjHelper.isNullOrEmpty(currencyName)) {
            // The name match ignores case and the first match wins. An empty name returns null.
            for (CurrencyItem item : mSupportCurrencyList) {
                if (item != null) {
                    if (item.currencyName.equalsIgnoreCase(currencyName)) {
                        return item;
                    }
                }
            }
        }
            return null;
    }

    //用來Set幣別 Button Check
    protected void checkCurrencyButton(CurrencyItem currencyItem) {
        DJOrderRadioButton nextCurrency = findCurrencyButton(mCurrencyGroup, currencyItem);
        // A matching but disabled button is never checked, so the group keeps its previous
        // selection.
        if (nextCurrency != null && nextCurrency.isEnabled()) {
            mCurrencyGroup.check(nextCurrency.getId());
        }
    }

    protected DJOrderRadioButton findCurrencyButton(DJRadioGroup currencyGroup, CurrencyItem currencyItem) {
        DJOrderRadioButton nextArea;
        if (currencyGroup != null) {
            // findViewWithTag compares with equals, so the currency button is found by an item
            // equal to its tag.
            nextArea = (DJOrderRadioButton) currencyGroup.findViewWithTag(currencyItem);
            if (nextArea != null) {
                return nextArea;
            }
        }

        return null;
    }

    protected void setCalcStockVisible(boolean isVisible) {
        // INVISIBLE keeps the cost row's space, while the empty currency group uses GONE.
        if(isVisible) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        }else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    protected void setTradeUnitVisible(boolean isVisible) {
        // INVISIBLE here likewise keeps the unit row's space when odd lots hide it.
        if(isVisible) {
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        }else {
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
        }
    }
}
