/*
 * Drives an overseas stock order-entry screen from view-state groups that the presenter builds,
 * keyed by field id: symbol picker, buy/sell tabs, quantity and price pickers, the five-price
 * keyboard, trade-info rows, and the area and currency tab groups. Each update method first
 * decodes its event object, which is a Pair2 of EventType and ClearMode, a ChangeType, or null for
 * a delete-all refresh. It turns that into local flags, then redraws only when a flag or a default
 * item asks for it. The area and currency tabs are rebuilt as inflated radio buttons from the
 * group's items. Picking an area goes through setSelectArea, which builds an AREA_CHANGE item map
 * and hands it to onChange; most update methods here have their own AREA_CHANGE branch. The
 * selected and default area and currency fields are shared state, read by getExtraInfo, the symbol
 * control and the tab-selection callbacks.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.DaqAbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.text.FieldTextView;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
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
import java.util.Set;
import java.util.Vector;

/**
 * 海外基礎型的下單View
 */
public abstract class DaqAbsTradeBaseTradeOrderOverseaPresenterCbView extends DaqAbsBaseTradeOrderStockEmgViewV2 {
    /**
     * tab地區選項
     */
    protected List<TradeMarketInfo> mSupportAreaList = new ArrayList<>();
    /**
     * Kept index-aligned with mSupportAreaList: setupAreaGroup adds a button and its market in the
     * same loop pass, so position i in both lists refers to the same area.
     */
    protected List<DJOrderRadioButton> mSupportAreaBtnList = new ArrayList<>();
    /**
     * tab幣別選項
     */
    protected List<CurrencyItem> mSupportCurrencyList = new ArrayList<>();
    /**
     * Index-aligned with mSupportCurrencyList, because both are filled in the same loop pass.
     * isCurrencyDisabled relies on this, using an item's list index to fetch its button.
     */
    protected List<DJOrderRadioButton> mSupportCurrencyBtnList = new ArrayList<>();
    /**
     * 地區選項
     */
    protected List<TradeMarketInfo> mAreaList;//所有地區清單
    /**
     * Changed only through setSelectArea. It is read by getExtraInfo, by the AREA_CHANGE branch of
     * updateSymbolItem and by onAreaButtonSelected, and it may be null.
     */
    protected TradeMarketInfo mSelectArea;//已選地區
    /**
     * Taken from the area group's defaultViewItem. If a later group has no default, the earlier
     * value is kept.
     */
    protected TradeMarketInfo mDefaultArea;//預設地區
    /**
     * 幣別選項
     */
    protected List<CurrencyItem> mCurrencyList;//所有幣別清單
    /**
     * After each currency rebuild it is re-resolved by name against the new list, so contains()
     * and the tag lookups match the fresh instance. It becomes null when the currency is no longer
     * offered.
     */
    protected CurrencyItem mSelectCurrency;//已選幣別
    /**
     * Taken from the currency group's defaultViewItem, and kept from an earlier rebuild when the
     * new group has none. onCurrencyButtonSelected falls back to it.
     */
    protected CurrencyItem mDefaultCurrency;//預設幣別
    //控制項
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;
    protected FieldTextView mSelectSymbolName;

    /**
     * The children of this group are removed and re-inflated on every updateAreaGroup call.
     */
    protected DJRadioGroup mAreaGroup;
    protected DJRadioGroup mCurrencyGroup;

    /**
     * Its buttons are found by the view id that getTabIdForType returns for each OrderSide key.
     */
    protected DJRadioGroup mBSGroup;
    protected FlashPlaceWidget mTradeFivePriceKeyboard;//五檔

    protected XNumberPicker mPriceSelectPicker;
    protected XNumberPicker mQtySelectPicker;

    //交易資訊
    protected TextView mInfoCalcStockValueView;
    protected TextView mInfoCalcStockLabel;
    protected XProgressBar mInfoCalcStockProgress;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitView;

    protected TextView mInfoTradeUnitStringView;
    protected TextView mInfoTradeUnitLabel;

    public DaqAbsTradeBaseTradeOrderOverseaPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 取得目前產品的代碼.
     */
    protected String getID() {
        // updatePriceItem disables the price controls whenever this returns null.
        return TradeUtil.getSymbolOrTradeId(mSymbolData);
    }

    /**
     * 通知ViewSatateMap發生改變
     */
    @Override
    protected void updateViewItems(Object extraObject,
                                      Map<TradeFieldId, ViewStateItemGroup> groupItemMap) {
        // The superclass handles the shared field ids first. Only the two overseas group ids are
        // routed here; every other key falls through the switch untouched.
        super.updateViewItems(extraObject, groupItemMap);
        if (groupItemMap == null || groupItemMap.size() == 0) {
            return;
        }

        Set<TradeFieldId> keys = groupItemMap.keySet();
        for (TradeFieldId key : keys) {
            ViewStateItemGroup itemGroup = groupItemMap.get(key);
            switch (key) {
                case FIELD_ID_OVERSEA_AREA_GROUP:
                    updateAreaGroup(extraObject, itemGroup);
                    break;
                case FIELD_ID_OVERSEA_CURRENCY_GROUP:
                    updateCurrencyGroup(extraObject, itemGroup);
                    break;
            }
        }
    }

    /**
     * 取得額外資訊,海外地區時帶入已選地區.
     */
    @Override
    public ExtraInfo getExtraInfo(ExtraType extraType) {
        // The superclass result is returned unchanged, except for EXTRA_TYPE_OVERSEA_AREA. For
        // that type a fresh ExtraInfo is built whose single object is mSelectArea, which may be
        // null.
        ExtraInfo extraInfo = super.getExtraInfo(extraType);

        switch (extraType) {
            case EXTRA_TYPE_OVERSEA_AREA:
                extraInfo = new ExtraInfo();
                extraInfo.mType = ExtraType.EXTRA_TYPE_OVERSEA_AREA;
                extraInfo.mTypeObjs = new Vector<>();
                extraInfo.mTypeObjs.add(mSelectArea);
                break;
        }

        return extraInfo;
    }

    /**
     * 更新產品的代碼名稱
     */
    @Override
    protected void updateSymbolItem(Object extraObject, ViewStateItemGroup itemGroup) {
        // Both the symbol control and a group are required; without them the event is dropped.
        if(mSelectSymbolControl == null || itemGroup == null) {
            return;
        }

        boolean isChanged = false;
        // In a Pair2 event only DISABLE and CLEAR force a refresh. The other ClearMode values
        // leave isChanged false, so the control is left as it was.
        if(extraObject instanceof Pair2) {
            Pair2 first = (Pair2) extraObject;
            EventType type = (EventType) first.first;
            ClearMode mode = (ClearMode) first.second;

            switch (mode) {
                case DISABLE:
                case CLEAR:
                    isChanged = true;
                    break;
            }
        } else if(extraObject instanceof ChangeType) {
            final ChangeType _extraObject = (ChangeType) extraObject;
            if(_extraObject != null) {
                switch (_extraObject) {
                    // Narrows the symbol search to the exchanges of the newly selected area. The
                    // refresh still runs when no area is selected.
                    case AREA_CHANGE:
                        if(mSelectArea != null) {
                            mSelectSymbolControl.setSupportExchIDs(TradeUtil.toMarketList(mSelectArea.exchList));
                        }
                        isChanged = true;
                        break;
                    case ACCOUNT_CHANGE:
                        // The account is only handed to the control here. isChanged stays false,
                        // so this path neither re-evaluates the enabled state nor calls onStart.
                        mSelectSymbolControl.setTradeAccount(mSelectAccount);
                        break;
                }
            }
        }

        // A null event is treated as a delete-all, which always refreshes.
        boolean isDeleteAllEvent = extraObject == null;
        if(itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", extraObject, itemGroup, isChanged);

        // The refresh first recomputes the enabled state. Then onStart() is called once for each
        // String item whose value is null or empty; for example, a map holding two entries with ""
        // calls onStart twice.
        if(isDeleteAllEvent || isChanged) {
            updateSymbolControlState();

            if(itemGroup.viewItemMap != null) {
                Set<?> keys = itemGroup.viewItemMap.keySet();
                Iterator<?> iters = keys.iterator();

                for(; iters.hasNext(); ) {
                    Object key = iters.next();
                    final ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    if(viewItem != null && viewItem.value instanceof String) {
                        String value = viewItem.value.toString();
                        if(DjHelper.isNullOrEmpty(value)) {
                            onStart();
                        }
                    }
                }
            }
        }


    }

    /**
     * The symbol control and its name view are enabled together, and only when an account is
     * selected and at least one supported area exists. Both views must be non-null before this is
     * called.
     */
    protected void updateSymbolControlState() {
        if (mSelectAccount == null) {
            mSelectSymbolControl.setEnabled(false);
            mSelectSymbolName.setEnabled(false);
        } else {
            boolean isAreaListNull = (mSupportAreaList == null || mSupportAreaList.size() == 0);
            if (isAreaListNull) {
                mSelectSymbolControl.setEnabled(false);
                mSelectSymbolName.setEnabled(false);
            } else {
                mSelectSymbolControl.setEnabled(true);
                mSelectSymbolName.setEnabled(true);
            }
        }
    }

    /**
     * 更新買賣按鈕
     */
    @Override
    protected void updateBsItem(Object result, ViewStateItemGroup itemGroup) {
        // Without the radio group or an item group there is nothing to draw, so the method
        // returns.
        if (mBSGroup == null || itemGroup == null) {
            return;
        }

        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", result, itemGroup);

        ViewStateItemGroup stateGroup = null;
        boolean isChanged = false;
        boolean isEnable = true;
        boolean isUseDefault = false;

        // DISABLE disables all tabs, CLEAR only redraws them, and DEFAULT also forces the default
        // side to be checked. Any other mode leaves isChanged false.
        if(result instanceof Pair2) {
            Pair2 first = (Pair2) result;
            EventType type = (EventType) first.first;
            ClearMode mode = (ClearMode) first.second;

            switch (mode) {
                case DISABLE:
                    isEnable = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    isChanged = true;
                    break;
                case DEFAULT:
                    isUseDefault = true;
                    isChanged = true;
                    break;
            }
            stateGroup = itemGroup;
        } else if(result instanceof ChangeType) {
            final ChangeType _extraObject = (ChangeType) result;
            if(_extraObject != null) {
                switch (_extraObject) {
                    // When getHoldingToOrderBS() returns a value, the method returns and the
                    // current buy/sell tabs are kept. Otherwise an account change redraws them.
                    case ACCOUNT_CHANGE:
                        if (getHoldingToOrderBS() != null) {
                            return;
                        }
                        isChanged = true;
                        break;
                }
            }
        }

        boolean isDeleteAllEvent = result == null;

        // For ChangeType and null events a state group is built by the presenter from
        // itemGroup.resetToDefault. Only its defaultViewItem is consulted below.
        if(stateGroup == null) {
            Vector<Object> params = new Vector<>();
            params.add(itemGroup.resetToDefault);
            stateGroup = mPresenter.createOtItem(params);
        }

        // A DEFAULT mode keeps isUseDefault true. Otherwise it becomes true only when the state
        // group carries a default item. The per-button test below then compares against
        // itemGroup.defaultViewItem.
        isUseDefault = isUseDefault != false ? true : stateGroup.defaultViewItem != null;

        if(isDeleteAllEvent || isChanged) {
            mBSGroup.setEnabled(isEnable);
            DJOrderRadioButton button;
            boolean useDefault;
            // Only OrderSide keys are handled. Each matching button is enabled or disabled,
            // relabelled and tagged with the item's value, and it is checked when it holds the
            // default item and defaults are in use.
            Set<?> keys = itemGroup.viewItemMap.keySet();
            Iterator<?> iters = keys.iterator();

            for(; iters.hasNext(); ) {
                Object key = iters.next();
                if (key instanceof OrderSide) {
                    OrderSide side = (OrderSide) key;
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(side);
                    button = (DJOrderRadioButton) mBSGroup.findViewById(getTabIdForType(side));
                    if (button != null && viewItem != null) {
                        button.setEnabled(isEnable);
                        button.setTimeText(viewItem.dispValue);
                        button.setTag(viewItem.value);
                        useDefault = isUseDefault && viewItem == itemGroup.defaultViewItem;

                        if (useDefault) {
                            mBSGroup.check(button.getId());
                        }
                    } else if (side == OrderSide.None) {
                        useDefault = isUseDefault && viewItem == itemGroup.defaultViewItem;
                        if(useDefault) {
                            mBSGroup.clearCheck();
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新股數
     */
    @Override
    protected void updateQtyItem(Object extraObject, ViewStateItemGroup itemGroup) {
        // Both the item group and the quantity picker are required.
        if(itemGroup == null || mQtySelectPicker == null) {
            return;
        }

        ViewStateItemGroup stateGroup = null;
        boolean isChanged = false;
        boolean isEnable = true;
        boolean isUseKeepValue = false;
        // KEEP redraws but keeps the current quantity, because isUseKeepValue skips the default
        // write. On a product change it stays enabled only when symbol info exists. DEFAULT and
        // CLEAR both redraw enabled.
        if(extraObject instanceof Pair2) {
            Pair2 first = (Pair2) extraObject;
            EventType type = (EventType) first.first;
            ClearMode mode = (ClearMode) first.second;

            switch (mode) {
                case DISABLE:
                    isEnable = false;
                    isChanged = true;
                    break;
                case DEFAULT:
                case CLEAR:
                    isEnable = true;
                    isChanged = true;
                    break;
                case KEEP:
                    isEnable = (type == EventType.CHANGE_PRODUCT) ? hasSymbolInfo() : true;
                    isChanged = true;
                    isUseKeepValue = true;
                    break;
            }
            stateGroup = itemGroup;
        } else if(extraObject instanceof ChangeType) {
            final ChangeType _extraObject = (ChangeType) extraObject;
            if(_extraObject != null) {
                switch (_extraObject) {
                    case VISIBLE_CHANGE:
                        // VISIBLE_CHANGE redraws enabled only when the view is visible, trade
                        // settings are enabled and the symbol is a stock. Otherwise nothing
                        // changes.
                        boolean isQtyEnable = mIsVisible && TradeUtil.isTradeSettingEnabled() && isStockSymbol(mSymbolData);
                        if (isQtyEnable) {
                            isEnable = true;
                            isChanged = true;
                        }
                        break;

                    case TT_CHANGE:
                        // On a trade-type change the flag passed on is true for odd-lot products
                        // or an empty quantity. The quantity picker itself is not redrawn here.
                        boolean shouldSetQtyNull = getTT() == ProductType.STK_ODD || DjHelper.isNullOrEmpty(mCurrentQty);
                        setPriceEnabled(shouldSetQtyNull);
                        break;
                    case QTY_INCREASE:
                    case QTY_DECREASE:
                        updateStockHint();
                        break;
                }
            }
        }

        // Without symbol info the quantity is always disabled, whatever the event asked for.
        if(!hasSymbolInfo()) {
            isEnable = false;
        }

        // A delete-all uses the incoming group as is. A ChangeType event gets a group built by the
        // presenter from itemGroup.params instead.
        boolean isDeleteAllEvent = extraObject == null;
        if(isDeleteAllEvent) {
            stateGroup = itemGroup;
        }
        if(stateGroup == null) {
            stateGroup = mPresenter.createBsItem(itemGroup.params);
        }

        // A default item in the chosen group forces a redraw even when the event set no flag.
        isChanged = stateGroup.defaultViewItem != null || isChanged;

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",extraObject, isChanged, stateGroup.defaultViewItem != null, itemGroup.resetToDefault, isEnable);

        // setViewState gets the enabled flag and whether a quantity is present. For example,
        // enabled with mCurrentQty "100" gives (true, true), enabled with it empty gives (true,
        // false), and disabled always gives (false, false).
        if(isDeleteAllEvent || isChanged) {
            if (isEnable) {
                if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                    setViewState(true, true);
                } else {
                    setViewState(true, false);
                }
            } else {
                setViewState(false, false);
            }

            // This applies the default quantity unless the mode is KEEP. A non-null dispValue
            // replaces the quantity; a null one only clears it when no symbol info exists.
            if (!isUseKeepValue && stateGroup.defaultViewItem != null) {
                if (stateGroup.defaultViewItem.dispValue != null) {
                    clearQty();
                    setCurrentQty(stateGroup.defaultViewItem.dispValue);
                } else if (!hasSymbolInfo()) {
                    clearQty();
                }
            }
        }
    }

    /**
     * 更新5檔
     */
    @Override
    protected void updateButtonItem(Object extraObject, ViewStateItemGroup itemGroup) {
        // Both the item group and the keyboard widget are required.
        if(itemGroup == null || mTradeFivePriceKeyboard == null) {
            return;
        }
        boolean isChanged = false;
        boolean isShowFlashPlace = true;
        boolean isUpdatePrice = false;
        boolean isUpdateProduct = false;
        if(extraObject instanceof Pair2) {
            Pair2 first = (Pair2) extraObject;
            EventType type = (EventType) first.first;
            ClearMode mode = (ClearMode) first.second;
            switch (mode) {
                case DISABLE:
                    isShowFlashPlace = false;
                    isChanged = true;
                    break;
                case DEFAULT:
                    // DEFAULT loads the last price only after a product change and only when a
                    // symbol id is present.
                    isUpdatePrice = type == EventType.CHANGE_PRODUCT && !DjHelper.isNullOrEmpty(mSymbolID);
                    isChanged = true;
                    break;
                case CLEAR:
                    // CLEAR resets the keyboard on an explicit clear event or when no symbol id is
                    // present. In every case it counts as changed.
                    if (type == EventType.ON_CLEAR || DjHelper.isNullOrEmpty(mSymbolID)) {
                        isUpdateProduct = true;
                    }

                    isChanged = true;
                    break;
            }
        } else if(extraObject instanceof ChangeType) {
            final ChangeType _extraObject = (ChangeType) extraObject;
            if(_extraObject != null) {
                switch (_extraObject) {
                    // A new area always resets the keyboard and never loads a price.
                    case AREA_CHANGE:
                        isChanged = true;
                        isUpdatePrice = false;
                        isUpdateProduct = true;
                        break;
                    // Visibility is handled at once, without setting isChanged. With a symbol id,
                    // a visible view refreshes its prices and a hidden one calls startTrading.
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
                }
            }
        }

        boolean isDeleteAllEvent = extraObject == null;
        if(isDeleteAllEvent || isChanged) {
            // DISABLE resets the keyboard and returns before the price and product flags are
            // looked at.
            if(!isShowFlashPlace) {
                mTradeFivePriceKeyboard.reset();
                return;
            }

            if(isUpdatePrice) {
                mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }

            if(isUpdateProduct) {
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * 更新價格
     */
    @Override
    protected void updatePriceItem(Object extraObject, ViewStateItemGroup itemGroup) {
        // Both the item group and the price picker are required.
        if(itemGroup == null || mPriceSelectPicker == null) {
            return;
        }

        ViewStateItemGroup stateGroup = null;
        boolean isChanged = false;
        boolean isEnable = true;
        boolean isNeedCheckLivePrice = false;
        boolean isNeedCheckRequest = false;
        boolean isKeepInput = false;
        boolean isResetInput = false;

        if(extraObject instanceof Pair2) {
            Pair2 first = (Pair2) extraObject;
            EventType type = (EventType) first.first;
            ClearMode mode = (ClearMode) first.second;

            switch (mode) {
                case DISABLE:
                    isEnable = false;
                    isChanged = true;
                    isResetInput = true;
                    break;
                case DEFAULT:
                    // After a product change or a sent order, the live price is queried only when
                    // a symbol id exists. Automatic price updates are turned on only for stock
                    // symbols, and the input is reset. Other event types only redraw.
                    if (type == EventType.CHANGE_PRODUCT || type == EventType.SEND_ORDER) {
                        isNeedCheckLivePrice = !DjHelper.isNullOrEmpty(mSymbolID);
                        isNeedCheckRequest = isNeedCheckLivePrice;
                        if(!isStockSymbol(mSymbolData)) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        isResetInput = true;
                    }
                    isChanged = true;
                    break;
                case CLEAR:
                    isChanged = true;
                    isResetInput = true;
                    break;
                // KEEP leaves isChanged false, so a redraw happens only when the group has a
                // default item. After a product change the loading state is shown only for stock
                // symbols.
                case KEEP:
                    isResetInput = false;
                    if (type == EventType.CHANGE_PRODUCT) {
                        if(isStockSymbol(mSymbolData)) {
                            setLoading(true);
                        } else {
                            setLoading(false);
                        }
                    }
                    break;
            }
            stateGroup = itemGroup;
        } else if(extraObject instanceof ChangeType) {
            final ChangeType _extraObject = (ChangeType) extraObject;
            if(_extraObject != null) {
                switch (_extraObject) {
                    case AREA_CHANGE:
                        isChanged = true;
                        isResetInput = true;
                        break;
                    // Price button, increase and decrease trigger a query only when the default
                    // item has no display value and a symbol id exists. For increase or decrease
                    // with a Clear quote field and a non-numeric current price, the setting-based
                    // price update is turned off.
                    case PRICE_BUTTON_CLICK:
                    case PRICE_INCREASE:
                    case PRICE_DECREASE:
                        isResetInput = false;
                        isKeepInput = false;
                        if(itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null
                                && !DjHelper.isNullOrEmpty(mSymbolID)) {
                            isChanged = true;
                            isNeedCheckRequest = true;
                            isNeedCheckLivePrice = true;
                            setIsUpdatePrice(true);
                            if (_extraObject == ChangeType.PRICE_INCREASE || _extraObject == ChangeType.PRICE_DECREASE) {
                                QuoteField mQuoteField = mPresenter.getQuoteField(mBSType);
                                if(mQuoteField != null) {
                                    if(mQuoteField == QuoteField.Clear) {
                                        if(!TradeUtil.isNumeric(mCurrentPrice)) {
                                            isTradePriceUpdateWithSetting = false;
                                            mIsPriceSelectNeedUpdate = true;
                                        }
                                    }
                                }
                            }
                        }
                        stateGroup = itemGroup;
                        break;
                    // When visible and trade settings are enabled, the price is fully refreshed
                    // with a live query. When settings are off, a shown hint keeps the current
                    // input after the query; otherwise it refreshes without the setting. When
                    // hidden, the symbol's price is requested and marked dirty.
                    case VISIBLE_CHANGE:
                        if(mIsVisible) {
                            boolean isQtyEnable = TradeUtil.isTradeSettingEnabled();

                            if(isQtyEnable) {
                                isTradePriceUpdateWithSetting = true;
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                                isChanged = true;
                                isNeedCheckRequest = true;
                                isNeedCheckLivePrice = true;
                            } else {
                                boolean hasHintInPrice = isHintVisible(mCurrentPrice);
                                isChanged = true;
                                isNeedCheckRequest = true;
                                if(!hasHintInPrice) {
                                    isTradePriceUpdateWithSetting = false;
                                    mIsTradePriceDataDirty = true;
                                    setIsUpdatePrice(true);
                                    isNeedCheckLivePrice = true;
                                } else {
                                    //價格顯示提示時,查詢後保留目前的輸入
                                    isKeepInput = true;
                                }
                            }
                        } else {
                            if(mSymbolData != null) {
                                requestSymbolPrice(mSymbolID);
                                mIsTradePriceDataDirty = true;
                            }
                        }
                        break;
                }
            }
        }

        // Without a product id the price controls are disabled, although the redraw below still
        // runs.
        if(getID() == null) {
            isEnable = false;
        }

        boolean isDeleteAllEvent = extraObject == null;
        // When no branch supplied a group, the presenter builds one from itemGroup.params. Its
        // default item decides what price is applied.
        if(stateGroup == null) {
            stateGroup = mPresenter.createPriceItem(itemGroup.params);
        }

        // A default item forces a redraw even when the event set no flag.
        isChanged = stateGroup.defaultViewItem != null || isChanged;

        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", extraObject, isChanged, stateGroup.defaultViewItem != null, itemGroup.resetToDefault, isNeedCheckRequest, isEnable);
        if(isDeleteAllEvent || isChanged) {
            // The loading state mirrors the enabled flag. The trade type is re-applied before any
            // price is written.
            setLoading(isEnable);

            onTradeTypeSelected(getTT());
            ViewStateItem defaultViewItem = stateGroup.defaultViewItem;

            // The input is cleared before the default is applied, so a default price lands on an
            // empty picker.
            if(isResetInput) {
                resetPriceInput();
            }

            // With an event, a non-null display value is written along with its PriceType, and an
            // empty one stops automatic updates. A null display value instead queries the price,
            // resetting the input unless isKeepInput and showing the unit once a request is sent.
            // A delete-all writes dispValue directly, even when it is null.
            if(defaultViewItem != null) {
                if(extraObject != null) {
                    if(defaultViewItem.dispValue != null) {
                        mCurrentPrice = defaultViewItem.dispValue;
                        setCurrentPrice(defaultViewItem.dispValue);
                        onPriceTypeChanged((PriceType) defaultViewItem.value);
                        if(DjHelper.isNullOrEmpty(defaultViewItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else {
                        if (isNeedCheckRequest) {
                            boolean isSendRequest = queryTradePrice(isNeedCheckLivePrice);

                            if (!isKeepInput) {
                                resetPriceInput();
                                if(isSendRequest) {
                                    setUnitVisible(true);
                                }
                            }
                        }
                    }
                } else {
                    mCurrentPrice = defaultViewItem.dispValue;
                    setCurrentPrice(defaultViewItem.dispValue);
                    onPriceTypeChanged((PriceType) defaultViewItem.value);
                }
            }
        }
    }

    /**
     * 更新交易資訊
     */
    @Override
    protected void updateInfoItem(Object extraObject, ViewStateItemGroup itemGroup) {
        // Without an item group there are no info rows to update.
        if (itemGroup == null)
            return;

        boolean isChanged = false;
        boolean isUpdateCost = false;
        boolean isUpdateLotSize = false;
        if (extraObject instanceof Pair2) {
            Pair2 first = (Pair2) extraObject;
            EventType type = (EventType) first.first;
            ClearMode mode = (ClearMode) first.second;

            // CLEAR redraws the labels and recomputes the cost text. DEFAULT only redraws the
            // labels and visibility.
            switch (mode) {
                case CLEAR:
                    isChanged = true;
                    isUpdateCost = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    break;
            }
        } else if (extraObject instanceof ChangeType) {
            final ChangeType _extraObject = (ChangeType) extraObject;
            if(_extraObject != null) {
                switch (_extraObject) {
                    // A trade-type change recomputes the lot-size text, and an area change
                    // recomputes the cost and unit texts.
                    case TT_CHANGE:
                        isUpdateLotSize = true;
                        isChanged = true;
                        break;

                    case AREA_CHANGE:
                        isUpdateCost = true;
                        isChanged = true;
                        break;
                }
            }
        }

        boolean isDeleteAllEvent = extraObject == null;
        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}",
                extraObject, itemGroup.resetToDefault);
        // Besides a delete-all or a flagged event, the group's own resetToDefault flag also forces
        // the redraw.
        if (isDeleteAllEvent || itemGroup.resetToDefault || isChanged) {
            for (Object key : itemGroup.viewItemMap.keySet()) {
                if (key instanceof TradeInfoType) {
                    TradeInfoType type = (TradeInfoType) key;
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    if (viewItem != null) {
                        // Cost row: the label is replaced only by a non-empty display value.
                        // Visibility follows isCalcStockVisible, and the cost text is recomputed
                        // only when the event asked for it.
                        if (type == TradeInfoType.TRADE_INFO_COST) {
                            if (!DjHelper.isNullOrEmpty(viewItem.dispValue))
                                mInfoCalcStockLabel.setText(viewItem.dispValue);
                            setCalcStockVisible(isCalcStockVisible());

                            if (isUpdateCost) {
                                updateCostText();
                            }
                        } else if (type == TradeInfoType.TRADE_INFO_UNIT) {
                            if (!DjHelper.isNullOrEmpty(viewItem.dispValue))
                                mInfoTradeUnitLabel.setText(viewItem.dispValue);
                            setTradeUnitVisible(isNonOddLot());

                            if (isUpdateLotSize) {
                                updateLotSizeText();
                            }

                            if (isUpdateCost) {
                                updateUnitText();
                            }
                        }
                    }
                }
            }
        }
    }

    //=================================================================== 地區更新
    protected boolean isCalcStockVisible() {
        // The calculated-cost row is hidden for sell actions.
        return !TradeViewHelper.isSellAction(mBSType);
    }

    protected void updateAreaGroup(Object extraObject, ViewStateItemGroup itemGroup) {
        if (itemGroup == null || mAreaGroup == null) {
            return;
        }

        logger.debug("updateAreaGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", extraObject, itemGroup.resetToDefault);
        // The tabs are rebuilt on every call, whatever the event type.
        setupAreaGroup(itemGroup, mAreaGroup);
    }

    protected void setupAreaGroup(ViewStateItemGroup itemGroup, DJRadioGroup areaGroup) {
        if (itemGroup == null)
            return;

        // A new supported-area list is created and the button list is emptied, so they stay
        // aligned with the buttons inflated below. mAreaList receives the group's ViewStateItem
        // values.
        mSupportAreaList = new ArrayList<>();
        mSupportAreaBtnList.clear();
        mAreaList = new ArrayList(itemGroup.viewItemMap.values());

        //抓出預設的地區
        if (itemGroup.defaultViewItem != null) {
            mDefaultArea = (TradeMarketInfo) itemGroup.defaultViewItem.value;
        }

        // The old tab views are dropped before new ones are inflated, so tabs are never duplicated
        // across calls.
        areaGroup.removeAllViews();

        DJOrderRadioButton button;

        for (ViewStateItem viewItem : itemGroup.viewItemMap.values()) {
            if (viewItem != null) {
                int layoutId = AppResources.LayoutRes.layout_trade_order_oversea_area_radio_btn;
                // Each button carries two tags: the market info under a resource key, and the
                // market name as the plain tag. findTabView looks buttons up by that plain tag.
                button = (DJOrderRadioButton) mInflater.inflate(layoutId, null);
                button.setTimeText(viewItem.dispValue);
                if (viewItem.value instanceof TradeMarketInfo) {
                    TradeMarketInfo marketItem = (TradeMarketInfo) viewItem.value;
                    button.setTag(AppResources.IdRes.id_trade_place_oversea_area, marketItem);
                    button.setTag(marketItem.name); //for find
                }
                mSupportAreaBtnList.add(button);

                // Item values are expected to be TradeMarketInfo or null; any other type fails
                // this cast.
                mSupportAreaList.add((TradeMarketInfo) viewItem.value);
            }
        }

        // The width is estimated from the first button's text and applied to all buttons when they
        // are distributed. Tab taps come back through onAreaButtonSelected with their position.
        if (mSupportAreaBtnList.size() > 0) {
            button = mSupportAreaBtnList.get(0);
            String estWidthText = button.getEstWidthText();
            final int buttonWidth = TradeViewHelper.getButtonWidth(getContext(), button, estWidthText);

            TradeViewHelper.distributeRadioButtons(getContext(), buttonWidth, areaGroup, mSupportAreaBtnList, new SelectListener() {
                @Override
                public void onSelect(int position) {
                    onAreaButtonSelected(position);
                }
            });
        } else {
            // With no areas the selection is forced to null, which still sends an AREA_CHANGE so
            // that dependent fields clear.
            setSelectArea((TradeMarketInfo) null, true);
        }
    }

    /**
     * 設定已選地區,有變更時通知地區改變
     */
    protected void setSelectArea(TradeMarketInfo item, final boolean isForced) {
        // The change fires when forced, when nothing is selected yet, or when the new name differs
        // ignoring case. For example, selected "US" with item "us" does nothing, and a null item
        // over an existing selection does nothing unless forced. The map then gets cost and unit
        // info params before onChange.
        if (isForced || mSelectArea == null
                || (item != null && !item.name.equalsIgnoreCase(mSelectArea.name))) {
            mSelectArea = item;
            final Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.AREA_CHANGE);
            addInfoParams(map, true, TradeInfoType.TRADE_INFO_COST);
            addInfoParams(map, true, TradeInfoType.TRADE_INFO_UNIT);
            onChange(ChangeType.AREA_CHANGE, map);
        }
    }

    //選擇地區
    protected void onAreaButtonSelected(int mSelectTabId) {
        // The current area is kept if its name still appears among the supported areas; otherwise
        // the default area is checked. The tapped position is used only to set the font sizes.
        boolean isDefaultToUse = true;

        if (mSelectArea != null && (mSupportAreaList != null && mSupportAreaList.size() > 0)) {
            for (TradeMarketInfo info : mSupportAreaList) {
                if (info != null) {
                    if (info.name.equalsIgnoreCase(mSelectArea.name)) isDefaultToUse = false;
                }
            }
        }

        if (isDefaultToUse) {
            onAreaSelected(mDefaultArea);
        } else {
            selectAreaButton(mSelectArea);
        }

        TradeViewHelper.applyRadioButtonFontSize(getContext(), mSelectTabId, mSupportAreaBtnList);
    }

    protected void onAreaSelected(TradeMarketInfo item) {
        selectAreaButton(item);
    }

    /**
     * Looks a button up by the area name set as its plain tag. It returns null for null arguments
     * or when no button matches.
     */
    protected DJOrderRadioButton findTabView(DJRadioGroup areaGroup, TradeMarketInfo areaItem) {
        if (areaGroup == null || areaItem == null) {
            return null;
        }

        DJOrderRadioButton button = (DJOrderRadioButton) areaGroup.findViewWithTag(areaItem.name);
        if (button != null) {
            return button;
        }

        return null;
    }

    protected void selectAreaButton(TradeMarketInfo areaItem) {
        DJOrderRadioButton button = findTabView(mAreaGroup, areaItem);
        if (button != null) {
            mAreaGroup.check(button.getId());
        }
    }

    /**
     * 透過Code選擇tab大地區
     */
    public void selectAreaByCode(String code, ExchangeCodeType codeType) {
        // An empty code or a missing code type is ignored.
        if (DjHelper.isNullOrEmpty(code) || codeType == null) {
            return;
        }

        selectAreaButton(findAreaByCode(code, codeType));
    }

    protected TradeMarketInfo findAreaByCode(String code, ExchangeCodeType codeType) {
        int position = TradeDefaults.getAreaIndex(code, codeType);
        // The index comes from TradeDefaults, not this list, so it is checked against the size of
        // mSupportAreaList.
        if (position >= 0 && mSupportAreaList != null && position < mSupportAreaList.size()) {
            return mSupportAreaList.get(position);
        }

        // A negative or out-of-range index yields null, and selectAreaButton then does nothing.
        return null;
    }

    /**
     * True only when the code maps to a supported area and that area's tab button currently exists
     * in mAreaGroup.
     */
    protected boolean hasAreaForCode(String code, ExchangeCodeType codeType) {
        TradeMarketInfo info = findAreaByCode(code, codeType);
        DJOrderRadioButton button = findTabView(mAreaGroup, info);
        return button != null;
    }

    //=================================================================== 地區更新END

    //=================================================================== 幣別更新
    protected void updateCurrencyGroup(Object extraObject, ViewStateItemGroup itemGroup) {
        if (itemGroup == null || mCurrencyGroup == null) {
            return;
        }

        logger.debug("updateCurrencyGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", extraObject, itemGroup.resetToDefault);
        // Unlike the area tabs, setupCurrencyGroup returns early when the offered currencies have
        // not changed.
        setupCurrencyGroup(itemGroup, mCurrencyGroup);
    }

    protected void setupCurrencyGroup(ViewStateItemGroup itemGroup, DJRadioGroup currencyGroup) {
        if (itemGroup == null)
            return;

        // Item values are expected to be CurrencyItem; a null value is still added to the list.
        List<CurrencyItem> newList = new ArrayList<>();
        for (ViewStateItem viewItem : itemGroup.viewItemMap.values()) {
            if (viewItem != null) {
                newList.add((CurrencyItem) viewItem.value);
            }
        }

        // Since mSupportCurrencyList starts empty, the first non-empty group differs in size and
        // triggers a build. If both old and new lists are empty, nothing is rebuilt and the
        // group's visibility is left as it was.
        if (!isCurrencyListChanged(mSupportCurrencyList, newList)) {
            //no change
            return;
        }

        mSupportCurrencyList = new ArrayList<>();
        mSupportCurrencyBtnList.clear();
        mCurrencyList = new ArrayList(itemGroup.viewItemMap.values());

        //抓出預設的幣別
        if (itemGroup.defaultViewItem != null) {
            mDefaultCurrency = (CurrencyItem) itemGroup.defaultViewItem.value;
        }

        currencyGroup.removeAllViews();

        DJOrderRadioButton button;

        for (ViewStateItem viewItem : itemGroup.viewItemMap.values()) {
            if (viewItem != null) {
                int layoutId = AppResources.LayoutRes.layout_trade_order_oversea_area_radio_btn;
                button = (DJOrderRadioButton) mInflater.inflate(layoutId, null);

                CurrencyItem currency = (CurrencyItem) viewItem.value;
                // Each button is tagged with the CurrencyItem object itself, which
                // findCurrencyButton matches through findViewWithTag. It is disabled when the
                // currency's enable flag is not "1".
                boolean isCurrencyEnable = isCurrencyEnabled(currency);

                button.setTimeText(viewItem.dispValue);
                button.setTag(viewItem.value);
                button.setEnabled(isCurrencyEnable);

                mSupportCurrencyBtnList.add(button);
                mSupportCurrencyList.add((CurrencyItem) viewItem.value);
            }
        }

        // Re-resolving by name swaps in the instance from the new list, or null if that currency
        // is gone, so contains() in onCurrencyButtonSelected sees the fresh items.
        if(mSelectCurrency != null) {
            mSelectCurrency = findCurrencyByName(mSelectCurrency.currencyName);

        }

        // With buttons the group is shown and laid out. With none it is made INVISIBLE, keeping
        // its space, and the selection is cleared.
        if (mSupportCurrencyBtnList != null && mSupportCurrencyBtnList.size() > 0) {
            mCurrencyGroup.setVisibility(View.VISIBLE);
            button = mSupportCurrencyBtnList.get(0);
            String estWidthText = button.getEstWidthText();
            final int buttonWidth = TradeViewHelper.getButtonWidth(getContext(), button, estWidthText);
            TradeViewHelper.distributeRadioButtons(getContext(), buttonWidth, currencyGroup,
                    mSupportCurrencyBtnList, new SelectListener() {
                        @Override
                        public void onSelect(int position) {
                            onCurrencyButtonSelected(position);
                        }
                    });

        } else {
            mCurrencyGroup.setVisibility(View.INVISIBLE);
            mSelectCurrency = null;
        }
    }

    //選擇幣別
    protected void onCurrencyButtonSelected(int mSelectTabId) {
        // If the selected currency is no longer offered, the default is applied instead.
        // applyCurrency then substitutes the first enabled currency when the choice is disabled.
        final boolean isCurrentCurrencyInList = mSupportCurrencyList.contains(mSelectCurrency);
        if (!isCurrentCurrencyInList) {
            applyCurrency(mDefaultCurrency);
        } else {
            applyCurrency(mSelectCurrency);
        }

        TradeViewHelper.applyRadioButtonFontSize(getContext(), mSelectTabId, mSupportCurrencyBtnList);
    }

    /**
     * A disabled or unlisted currency is replaced by the first enabled one in list order.
     */
    protected void applyCurrency(CurrencyItem item) {
        if(isCurrencyDisabled(item)) {
            selectCurrencyButton(getFirstEnableCurrency());
        } else {
            selectCurrencyButton(item);
        }
    }

    /**
     * Scans in list order and returns the first enabled currency, or null when none is enabled.
     */
    protected CurrencyItem getFirstEnableCurrency() {
        for(CurrencyItem item : mSupportCurrencyList) {
            if(item != null) {
                if(isCurrencyEnabled(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    protected boolean isCurrencyEnabled(CurrencyItem item) {
        // Enabled only when the flag equals "1", ignoring case. A null item counts as not enabled.
        return item != null && item.currencyEnable.equalsIgnoreCase("1");
    }

    /**
     * 判斷幣別是否被disable
     * true:無效.
     */
    private boolean isCurrencyDisabled(CurrencyItem item) {
        // Disabled when the item is not in the list at all. Otherwise it reports whether the
        // button at the same index, in the index-aligned button list, is disabled.
        int toIndex = mSupportCurrencyList.indexOf(item);
        if(!mSupportCurrencyList.contains(item)) {
            return true;
        }

        if(toIndex < mSupportCurrencyList.size()) {
            DJOrderRadioButton button = mSupportCurrencyBtnList.get(toIndex);
            if(button != null) {
                return !button.isEnabled();
            }
        }
        return false;
    }

    /**
     * A null list on either side counts as no change. A size difference counts as a change.
     * Otherwise each old item must find a new item with the same name, enable flag and order flag,
     * ignoring case; for example, USD with flag "1" against USD with flag "0" counts as changed.
     */
    protected boolean isCurrencyListChanged(List<CurrencyItem> oldList, List<CurrencyItem> newList) {
        if (oldList == null || newList == null) {
            return false;
        }

        if (oldList.size() != newList.size()) {
            return true;
        }

        for (CurrencyItem oldItem : oldList) {
            boolean isFound = false;
            for (CurrencyItem newItem : newList) {
                boolean isEqual = oldItem.currencyName.equalsIgnoreCase(newItem.currencyName) &&
                        oldItem.currencyEnable.equalsIgnoreCase(newItem.currencyEnable) &&
                        oldItem.currencyOrderFlag.equalsIgnoreCase(newItem.currencyOrderFlag);
                if (isEqual) {
                    isFound = true;
                }
            }

            if (!isFound) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first supported currency whose name matches ignoring case. It returns null for
     * an empty code or no match.
     */
    protected CurrencyItem findCurrencyByName(String currencyCode) {
        if (!DjHelper.isNullOrEmpty(currencyCode)) {
            for (CurrencyItem item : mSupportCurrencyList) {
                if (item != null && item.currencyName.equalsIgnoreCase(currencyCode)) {
                    return item;
                }
            }
        }

        return null;
    }

    protected void selectCurrencyButton(CurrencyItem item) {
        DJOrderRadioButton button = findCurrencyButton(mCurrencyGroup, item);
        // Only an enabled button is checked. A disabled target leaves the current selection
        // unchanged.
        if (button != null && button.isEnabled()) {
            mCurrencyGroup.check(button.getId());
        }
    }

    protected DJOrderRadioButton findCurrencyButton(DJRadioGroup currencyGroup, CurrencyItem currencyItem) {
        if (currencyGroup != null) {
            DJOrderRadioButton button = (DJOrderRadioButton) currencyGroup.findViewWithTag(currencyItem);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    //=================================================================== 幣別更新END

    protected void setCalcStockVisible(boolean isVisible) {
        // The cost row uses INVISIBLE, so it keeps its layout space, while the trade-unit view
        // below uses GONE.
        if (isVisible) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    public void setTradeUnitVisible(boolean isVisible) {
        if (isVisible) {
            mInfoTradeUnitView.setVisibility(View.VISIBLE);
        } else {
            mInfoTradeUnitView.setVisibility(View.GONE);
        }
    }

    /**
     * This view updates no conditional-order fields.
     */
    @Override
    protected void updateCondItem(Object extraObject, ViewStateItemGroup itemGroup) {

    }

    @Override
    protected void onFunctionClick() {
        // The function action clears the symbol search input when the control exists.
        if (mSelectSymbolControl != null)
            mSelectSymbolControl.clearEditControl();
    }

    /**
     * The view makes no updates for this item group.
     */
    @Override
    protected void updateOtItem(Object extraObject, ViewStateItemGroup itemGroup) {

    }
}
