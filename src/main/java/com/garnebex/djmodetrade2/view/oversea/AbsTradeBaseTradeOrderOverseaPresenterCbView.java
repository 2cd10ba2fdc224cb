/*
 * Adds an overseas-market area selector and a currency selector to the stock order screen, and
 * reacts to presenter updates for the symbol, buy/sell, quantity, quick-price keyboard, price and
 * info rows. Each update hook reads its change value in one of three forms: a Pair2 of EventType
 * and ClearMode, a ChangeType, or null, which means a full reset. From that value it sets local
 * flags such as isChanged and isReset, and then redraws its widgets. When a hook receives
 * something other than a Pair2 or null, it usually asks mPresenter to build a fresh item group.
 * Area and currency buttons are rebuilt from ViewStateItemGroup maps and kept in support lists
 * that match the button lists index for index. Buttons are then found again by their tag to check
 * them.
 */
package com.garnebex.djmodetrade2.view.oversea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.SelectListener;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djmodetrade2.widget.CurrencyItem;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class AbsTradeBaseTradeOrderOverseaPresenterCbView extends AbsBaseTradeOrderStockEmgViewV2
{
    /**
     * Label text for the cost row comes from the TRADE_INFO_COST item's dispValue in
     * updateInfoItem, and only when that value is non-empty.
     */
    protected TextView mInfoCalcStockLabel;
    protected TextView mInfoCalcStockValueView;
    protected XProgressBar mInfoCalcStockProgress;
    /**
     * Container that setCalcStockVisible shows for buy sides and makes invisible for sell sides.
     */
    protected ViewGroup mInfoCalcStockViewGroup;

    /**
     * Radio group whose children are rebuilt by updateAreaButtons. Each button's tag is its
     * TradeMarketInfo, so findAreaButton locates buttons by tag equality.
     */
    protected DJRadioGroup mAreaGroup;
    protected DJRadioGroup mBSGroup;
    protected DJRadioGroup mCurrencyGroup;

    protected XNumberPicker mPriceSelectPicker;
    protected XNumberPicker mQtySelectPicker;
    protected FlashPlaceWidget mTradeFivePriceKeyboard;

    /**
     * Container shown or hidden by setTradeUnitVisible, depending on isNotOddLot.
     */
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitView;
    protected TextView mInfoTradeUnitStringView;

    /**
     * Symbol picker. cancelCostTask enables it, the AREA_CHANGE branch of updateSymbolItem sets
     * its exchanges, and the ACCOUNT_CHANGE branch sets its account.
     */
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;

    /**
     * Copy of every value in the last area group, null entries included, in the map's iteration
     * order.
     */
    protected List<TradeMarketInfo> mAreaList;

    /**
     * Read by getExtraInfo and by the AREA_CHANGE branch of updateSymbolItem. onAreaButtonSelected
     * replaces the check with mDefaultArea when this value is not in mSupportAreaList.
     */
    protected TradeMarketInfo mSelectArea;
    /**
     * Taken from the area group's defaultViewItem. If a later group has no default, the previous
     * value is kept.
     */
    protected TradeMarketInfo mDefaultArea;

    /**
     * Kept parallel to mSupportAreaBtnList: both are appended in the same loop over non-null
     * items, so index i in one belongs to index i in the other.
     */
    protected List<TradeMarketInfo> mSupportAreaList = new ArrayList<TradeMarketInfo>();
    protected List<DJOrderRadioButton> mSupportAreaBtnList = new ArrayList<DJOrderRadioButton>();

    /**
     * Copy of every value in the last currency group that caused a rebuild, null entries included.
     */
    protected List<CurrencyItem> mCurrencyList;
    protected CurrencyItem mSelectCurrency;
    protected CurrencyItem mDefaultCurrency;

    /**
     * Kept parallel to mSupportCurrencyBtnList by index. isCurrencyDisabled relies on this to
     * reach a currency's button.
     */
    protected List<CurrencyItem> mSupportCurrencyList = new ArrayList<CurrencyItem>();
    protected List<DJOrderRadioButton> mSupportCurrencyBtnList = new ArrayList<DJOrderRadioButton>();

    /**
     * Layout-inflation constructor; all setup is left to the superclass.
     */
    public AbsTradeBaseTradeOrderOverseaPresenterCbView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Lets the superclass handle the common fields first, then handles only the two overseas group
     * ids here. Every other key falls through the default case. A null or empty map skips the
     * loop.
     */
    @Override
    protected void updateViewItems(Object changeType, Map<TradeFieldId, ViewStateItemGroup> fieldToStateItemGroupMap)
    {
        super.updateViewItems(changeType, fieldToStateItemGroupMap);

        if (fieldToStateItemGroupMap != null && fieldToStateItemGroupMap.size() != 0)
        {
            // Raw Set and Iterator are used, so each key is cast to TradeFieldId. The switch below
            // would throw NullPointerException on a null key.
            Set fieldIds = fieldToStateItemGroupMap.keySet();
            Iterator iterator = fieldIds.iterator();
            while (iterator.hasNext())
            {
                TradeFieldId fieldId = (TradeFieldId) iterator.next();
                ViewStateItemGroup itemGroup = fieldToStateItemGroupMap.get(fieldId);

                switch (fieldId)
                {
                    case FIELD_ID_OVERSEA_AREA_GROUP:
                        updateAreaGroup(changeType, itemGroup);
                        break;
                    case FIELD_ID_OVERSEA_CURRENCY_GROUP:
                        updateCurrencyGroup(changeType, itemGroup);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the superclass result for every type except EXTRA_TYPE_OVERSEA_AREA. For that type,
     * a new ExtraInfo carrying mSelectArea as its only object replaces it. A null mSelectArea is
     * still added.
     */
    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType mType)
    {
        ExtraInfo extraInfo = super.getExtraInfo(mType);
        switch (mType)
        {
            case EXTRA_TYPE_OVERSEA_AREA:
                {
                    extraInfo = new ExtraInfo();
                    extraInfo.mType = mType;
                    extraInfo.mTypeObjs = new Vector<Object>();
                    extraInfo.mTypeObjs.add(mSelectArea);
                }
                break;
        }
        return extraInfo;
    }

    //當顯示商品切換, 更新商品名字
    @Override
    protected void updateSymbolItem(Object changeType, ViewStateItemGroup symbolNameGroup)
    {
        // Does nothing unless the symbol control and the group both exist. isChanged becomes true
        // only for ClearMode DISABLE or CLEAR, or for ChangeType AREA_CHANGE, and a null change
        // value counts as a reset.
        if (mSelectSymbolControl != null && symbolNameGroup != null)
        {
            boolean isChanged;
            // Only the ClearMode half of the pair is used here; the EventType half is read but
            // does not affect the result.
            if (changeType instanceof Pair2)
            {
                Pair2<EventType, ClearMode> changeTypePair = (Pair2<EventType, ClearMode>) changeType;
                EventType productChangeType = changeTypePair.first;
                ClearMode productStateType = changeTypePair.second;
                switch (productStateType)
                {
                    case DISABLE:
                    case CLEAR:
                        isChanged = true;
                        break;
                    default:
                        isChanged = false;
                        break;

                }
            }
            else if (changeType instanceof ChangeType)
            {
                ChangeType oType = (ChangeType) changeType;
                switch (oType)
                {
                    // Dereferences mSelectArea.exchList, so a selected area must exist before an
                    // AREA_CHANGE arrives. The area's exchange list is converted with
                    // TradeUtil.toMarketList before being handed to the symbol control.
                    case AREA_CHANGE:
                        mSelectSymbolControl.setSupportExchIDs(TradeUtil.toMarketList(mSelectArea.exchList));
                        isChanged = true;
                        break;
                    // Passes the current account to the symbol control but leaves isChanged false,
                    // so the refresh below is skipped for an account switch.
                    case ACCOUNT_CHANGE:
                        mSelectSymbolControl.setTradeAccount(mSelectAccount);
                        isChanged = false;
                        break;
                    default:
                        isChanged = false;
                        break;
                }
            }
            else
            {
                isChanged = false;
            }

            boolean isReset = changeType == null;
            if (symbolNameGroup == null)
            {
                symbolNameGroup = mPresenter.createQtyItem(null);
            }
            logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", changeType, symbolNameGroup, isChanged);
            // Example: a Pair2 with KEEP gives isChanged false, and since the value is not null
            // isReset is false too, so neither cancelCostTask nor refreshQtyText runs.
            if (isReset || isChanged)
            {
                // Runs before the item scan so the symbol control's enabled state matches the
                // current account and area list.
                cancelCostTask();
                if (symbolNameGroup.viewItemMap != null)
                {
                    Set obsKeys = symbolNameGroup.viewItemMap.keySet();
                    Iterator iterator = obsKeys.iterator();
                    while (iterator.hasNext())
                    {
                        Object objKey = iterator.next();
                        ViewStateItem viewStateItem = symbolNameGroup.viewItemMap.get(objKey);
                        // Only String values are inspected. refreshQtyText runs once for each
                        // entry whose string is null or empty, so two empty entries refresh twice.
                        if (viewStateItem != null && viewStateItem.value instanceof String)
                        {
                            String dispCode = (String) viewStateItem.value;
                            if (DjHelper.isNullOrEmpty(dispCode))
                            {
                                //更新委託狀態
                                refreshQtyText();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Disables the symbol control when no account is selected, or when the last area build
     * produced no supported area. It enables the control only when both an account and at least
     * one area exist. mSelectSymbolControl must be non-null here; updateSymbolItem checks this
     * before calling.
     */
    protected void cancelCostTask()
    {
        if (mSelectAccount == null)
        {
            mSelectSymbolControl.setEnabled(false);
        }
        else
        {
            if (mSupportAreaList == null || mSupportAreaList.size() == 0)
            {
                mSelectSymbolControl.setEnabled(false);
            }
            else
            {
                mSelectSymbolControl.setEnabled(true);
            }
        }
    }

    @Override
    protected void updateBsItem(Object changeType, ViewStateItemGroup bsGroupState)
    {
        //更新買賣組
        if (mBSGroup != null && bsGroupState != null)
        {
            logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", changeType, bsGroupState);
            ViewStateItemGroup itemGroup = null;
            boolean isChanged = false;
            boolean isReset = changeType == null;
            boolean enabled = true;
            boolean isDefaultUI = false;

            if (changeType instanceof Pair2)
            {
                Pair2<EventType, ClearMode> changeTypePair = (Pair2<EventType, ClearMode>) changeType;
                EventType productChangeType = changeTypePair.first; //市場狀態更新
                ClearMode productStateType = changeTypePair.second; //市場狀態

                // DISABLE redraws with every tab disabled. DEFAULT redraws enabled and allows the
                // default tab to be checked. Any other mode leaves isChanged false, so no redraw
                // happens for it.
                switch (productStateType)
                {
                    case DISABLE:
                        isChanged = true;
                        enabled = false;
                        break;
                    case DEFAULT:
                        isChanged = true; //刷新
                        isDefaultUI = true; //設定預設值
                        enabled = true;
                        break;
                    default:
                        break;
                }

                itemGroup = bsGroupState;
            }
            else if (changeType instanceof ChangeType)
            {
                ChangeType oType = (ChangeType) changeType;
            }

            // This path is reached for ChangeType and any other non-Pair2 change. The group is
            // rebuilt through the presenter with resetToDefault as its only parameter.
            if (itemGroup == null)
            {
                Vector<Object> params = new Vector<Object>();
                params.add(bsGroupState.resetToDefault);
                itemGroup = mPresenter.createOtItem(params);
            }

            // A default on the rebuilt group turns on default selection. The tab actually checked
            // below is still the one whose item is, by reference, the same object as
            // bsGroupState.defaultViewItem.
            if (itemGroup.defaultViewItem != null)
            {
                isDefaultUI = true;
            }

            // For a ChangeType or any other non-Pair2 value, isChanged stays false and isReset is
            // false, so the group built above leads to no redraw.
            if (isReset || isChanged)
            {
                //刷新UI
                mBSGroup.setEnabled(enabled);
                // Buttons are looked up by the id that handleBuySellClicked returns for each
                // OrderSide key. Keys that are not OrderSide, and ids with no matching button, are
                // skipped.
                Set keys = bsGroupState.viewItemMap.keySet();
                Iterator iterator = keys.iterator();
                while (iterator.hasNext())
                {
                    Object o = iterator.next();
                    if (o instanceof OrderSide)
                    {
                        ViewStateItem viewItem = bsGroupState.viewItemMap.get(o);
                        OrderSide bsType = (OrderSide) o;
                        int checkID = getTabIdForBSType(bsType);
                        DJOrderRadioButton btn = (DJOrderRadioButton) mBSGroup.findViewById(checkID);
                        if (btn != null && viewItem != null)
                        {
                            btn.setEnabled(enabled);
                            btn.setTimeText(viewItem.dispValue);
                            // The tag carries the side's value, and the text shown comes from
                            // dispValue via setTimeText.
                            btn.setTag(viewItem.value);
                            if (isDefaultUI)
                            {
                                // Identity comparison: only the item that is the same object as
                                // the group's default is checked, and mBSGroup.check is given the
                                // button's own view id.
                                if (viewItem == bsGroupState.defaultViewItem)
                                {
                                    mBSGroup.check(btn.getId());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateQtyItem(Object changeType, ViewStateItemGroup qtyState)
    {
        // Redraws the quantity picker. Flags start as "clear to default, enabled, not changed";
        // the change value then adjusts them before the shared redraw at the end.
        if (qtyState != null && mQtySelectPicker != null)
        {
            ViewStateItemGroup itemGroup = null;
            // Only ClearMode KEEP turns this off, which keeps whatever quantity the user had
            // typed.
            boolean isClearQtyUI = true;
            boolean isChanged = false;
            boolean isDefaultUI = false;
            boolean isReset = false;
            boolean enable = true;
            //刷新數量
            if (changeType instanceof Pair2)
            {
                Pair2<EventType, ClearMode> changeTypePair = (Pair2<EventType, ClearMode>) changeType;
                EventType productChangeType = changeTypePair.first; //市場狀態更新
                ClearMode productStateType = changeTypePair.second; //市場狀態

                // Example: a Pair2 of CHANGE_PRODUCT and KEEP for a symbol with no base info gives
                // isChanged true, enable false and isClearQtyUI false. The picker is disabled but
                // its text is left as it was.
                switch (productStateType)
                {
                    case DISABLE:
                        isChanged = true;
                        enable = false;
                        break;
                    case DEFAULT:
                    case CLEAR:
                        isChanged = true;
                        break;
                    case KEEP:
                        isChanged = true;
                        isClearQtyUI = false;
                        if (productChangeType == EventType.CHANGE_PRODUCT)
                        {
                            enable = hasSymbolBaseInfo();
                        }
                        break;
                    default:
                        break;
                }

                //無商品訊息, 則停用數量
                if (hasSymbolBaseInfo() == false)
                {
                    enable = false;
                }

                itemGroup = qtyState;
            }
            else if (changeType instanceof ChangeType)
            {
                ChangeType oType = (ChangeType) changeType;
                switch (oType)
                {
                    case VISIBLE_CHANGE:
                        // Redraws only when the view is visible, trade settings are enabled and
                        // the symbol data is complete. Otherwise a VISIBLE_CHANGE alone leaves the
                        // picker untouched.
                        if (mIsVisible && TradeUtil.isTradeSettingEnabled() && isFullSymbolInfo(mSymbolData))
                        {
                            isChanged = true;
                        }
                        break;
                    case TT_CHANGE:
                        // Price entry stays enabled for odd-lot trading, or while no quantity is
                        // entered. This branch adjusts the price field directly and does not set
                        // isChanged.
                        if (getTT() == ProductType.STK_ODD || DjHelper.isNullOrEmpty(mCurrentQty))
                        {
                            setPriceEnabled(true);
                        }
                        else
                        {
                            setPriceEnabled(false);
                        }
                        break;
                    case QTY_INCREASE:
                    case QTY_DECREASE:
                        // Quantity steps only refresh the lot hint; a redraw happens afterwards
                        // only if the rebuilt group carries a default.
                        refreshLotHint();
                        break;
                    default:
                        break;
                }
            }

            // A null change value means a full reset, and the passed group is used as-is instead
            // of being rebuilt.
            if (changeType == null)
            {
                isReset = true;
                itemGroup = qtyState;
            }

            if (itemGroup == null)
            {
                // Reached for ChangeType values: the group is rebuilt by the presenter from
                // qtyState.params.
                itemGroup = mPresenter.createBsItem(qtyState.params);
            }

            //是否有預設值
            if (itemGroup.defaultViewItem != null)
            {
                isChanged = true;
                isDefaultUI = true;
            }

            logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", changeType, isChanged, isDefaultUI, qtyState.resetToDefault, enable);
            if (isReset || isChanged)
            {
                if (enable)
                {
                    // When enabled, the second argument to setViewEnabled is true only if a
                    // quantity is already entered. When disabled, both arguments are false.
                    if (!DjHelper.isNullOrEmpty(mCurrentQty))
                    {
                        setViewEnabled(true, true);
                    }
                    else
                    {
                        setViewEnabled(true, false);
                    }
                }
                else
                {
                    setViewEnabled(false, false);
                }

                if (isClearQtyUI)
                {
                    // With no default item the quantity text is left alone. With a default whose
                    // dispValue is null, the quantity is cleared only when the symbol has no base
                    // info.
                    ViewStateItem defaultViewItem = itemGroup.defaultViewItem;
                    if (defaultViewItem != null)
                    {
                        if (defaultViewItem.dispValue != null)
                        {
                            // Clears before writing, so the default replaces the old quantity
                            // rather than being combined with it.
                            clearQty();
                            setCurrentQty(defaultViewItem.dispValue);
                        }
                        else
                        {
                            //不是有商品訊息的狀態, 直接清空數量
                            if (!hasSymbolBaseInfo())
                            {
                                clearQty();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateButtonItem(Object changeType, ViewStateItemGroup fivePriceKeyboardState)
    {
        // Drives the quick-price keyboard. isReset selects whether anything happens at the end;
        // isClearUI chooses between a bare reset and the fuller path; useDefault and
        // isRefreshLastPrice choose what that path does.
        if (fivePriceKeyboardState != null && mTradeFivePriceKeyboard != null)
        {
            boolean isRefreshLastPrice = false;
            boolean isReset = false;
            boolean useDefault = false;
            boolean isClearUI = true;

            if (changeType instanceof Pair2)
            {
                Pair2<EventType, ClearMode> changeTypePair = (Pair2<EventType, ClearMode>) changeType;
                EventType productChangeType = changeTypePair.first; //市場狀態更新
                ClearMode productStateType = changeTypePair.second; //市場狀態

                switch (productStateType)
                {
                    // DISABLE turns off isClearUI, which makes the reset branch below call reset()
                    // and return without touching the last price or default.
                    case DISABLE:
                        isClearUI = false;
                        isReset = true;
                        useDefault = false;
                        break;
                    // Example: a Pair2 of CHANGE_PRODUCT and CLEAR while mSymbolID is set makes
                    // useDefault false. isRefreshLastPrice is also false, so the reset branch runs
                    // but calls nothing. With ON_CLEAR, the default path runs instead.
                    case CLEAR:
                        isClearUI = true;
                        isReset = true;
                        useDefault = true;
                        if (productChangeType != EventType.ON_CLEAR)
                        {
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                useDefault = false;
                            }
                        }
                        break;
                    case DEFAULT:
                        isClearUI = true;
                        isReset = true;
                        useDefault = false;
                        // Only a product change with a symbol loads the last price for that symbol
                        // into the keyboard.
                        if (productChangeType == EventType.CHANGE_PRODUCT)
                        {
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                isRefreshLastPrice = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            else if (changeType instanceof ChangeType)
            {
                ChangeType oType = (ChangeType) changeType;
                switch (oType)
                {
                    // Visibility changes act immediately and set no reset flag. When shown, prices
                    // are refreshed; when hidden, startTrading is called. Both happen only when a
                    // symbol is set.
                    case VISIBLE_CHANGE:
                        if (mIsVisible)
                        {
                            //開啟狀態下
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                mTradeFivePriceKeyboard.refreshPrices();
                            }
                        }
                        else
                        {
                            //關閉狀態下
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                mTradeFivePriceKeyboard.startTrading();
                            }
                        }
                        break;
                    // Handled like an ON_CLEAR CLEAR: the keyboard goes back to its default state
                    // after onTradeOrderReady.
                    case AREA_CHANGE:
                        isClearUI = true;
                        isReset = true;
                        useDefault = true;
                        break;
                    default:
                        break;
                }

            }

            // Example: a null change value sets only isReset. isClearUI is true and the other two
            // flags are false, so the block below makes no call.
            if (changeType == null)
            {
                isReset = true;
            }

            if (isReset)
            {
                if (!isClearUI)
                {
                    mTradeFivePriceKeyboard.reset();
                    return;
                }

                if (isRefreshLastPrice)
                {
                    mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
                }

                if (useDefault)
                {
                    // onTradeOrderReady runs before the keyboard reset when the default path is
                    // taken.
                    onTradeOrderReady();
                    mTradeFivePriceKeyboard.reset();
                }
            }
        }
    }

    @Override
    protected void updatePriceItem(Object changeType, ViewStateItemGroup priceState)
    {
        // Redraws the price input. The flags decide whether to clear the input, whether to ask for
        // a trade price (needCheckRequest gates the call, needRequest is passed to it), whether a
        // typed price survives (keepPriceInput), and whether the control is enabled.
        if (priceState != null && mPriceSelectPicker != null)
        {
            boolean isChanged = false;
            boolean isReset = false;
            boolean needCheckRequest = false;
            boolean needRequest = false;
            boolean keepPriceInput = false;

            boolean useDefault = false;
            boolean useNull = false;

            boolean enable = true;
            ViewStateItemGroup itemGroup = null;
            if (changeType instanceof Pair2)
            {
                Pair2<EventType, ClearMode> changeTypePair = (Pair2<EventType, ClearMode>) changeType;
                EventType productChangeType = changeTypePair.first; //市場狀態更新
                ClearMode productStateType = changeTypePair.second; //市場狀態

                switch (productStateType)
                {
                    // DISABLE clears the input, sends no price request and disables the unit
                    // control in the redraw below.
                    case DISABLE:
                        isChanged = true;
                        useDefault = false;
                        useNull = true;
                        needCheckRequest = false;
                        needRequest = false;
                        enable = false;
                        break;
                    // CLEAR empties the input without requesting a price. The control stays
                    // enabled unless mSymbolID is empty.
                    case CLEAR:
                        isChanged = true;
                        useNull = true;
                        needCheckRequest = false;
                        needRequest = false;
                        break;
                    case DEFAULT:
                        // After a product change or a sent order, a quote request is armed when a
                        // symbol exists. Automatic price update follows whether the symbol data is
                        // complete, the input is cleared, and the price is marked to be refilled
                        // according to the trade settings.
                        if (productChangeType == EventType.CHANGE_PRODUCT || productChangeType == EventType.SEND_ORDER)
                        {
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                //每次切換商品發送行情請求
                                needCheckRequest = true;
                                needRequest = true;
                            }

                            if (!isFullSymbolInfo(mSymbolData))
                            {
                                setIsUpdatePrice(false);
                            }
                            else
                            {
                                setIsUpdatePrice(true);
                            }

                            useNull = true;
                            //重新設定價格資訊
                            isChanged = true;
                            //是否從報價取得, 由設定決定
                            mIsPriceSelectNeedUpdate = true;
                            isTradePriceUpdateWithSetting = true;
                        }
                        else
                        {
                            // Any other DEFAULT event simply forces a redraw with the current
                            // group.
                            isChanged = true;
                        }
                        break;
                    case KEEP:
                        // KEEP does not set isChanged. Its only effect is to enable the unit
                        // control on a product change when the symbol data is complete.
                        if (productChangeType == EventType.CHANGE_PRODUCT)
                        {
                            //每次切換商品判斷委託單位是否啟用
                            if (isFullSymbolInfo(mSymbolData))
                            {
                                setUnitEnabled(true);
                            }
                            else
                            {
                                setUnitEnabled(false);
                            }
                        }
                        break;
                    default:
                        break;
                }

                itemGroup = priceState;
            }
            else if (changeType instanceof ChangeType)
            {
                ChangeType oType = (ChangeType) changeType;
                switch (oType)
                {
                    case VISIBLE_CHANGE:
                        // When hidden, the trade price is queried and marked dirty so it can be
                        // reapplied later. When shown, a redraw is forced and the settings decide
                        // whether a fresh price is requested.
                        if (!mIsVisible)
                        {
                            //關閉
                            if (mSymbolData != null)
                            {
                                queryTradePriceFor(mSymbolID);
                                mIsTradePriceDataDirty = true;
                            }
                        }
                        else
                        {
                            isChanged = true;
                            needCheckRequest = true;
                            if (!TradeUtil.isTradeSettingEnabled())
                            {
                                //設定若未開啟, 則先拿本地值
                                if (isValidInput(mCurrentPrice))
                                {
                                    //有價格, 則保留目前輸入
                                    keepPriceInput = true;
                                }
                                else
                                {
                                    //無資訊, 則更新為真
                                    needRequest = true;
                                    isTradePriceUpdateWithSetting = false;
                                    mIsTradePriceDataDirty = true;
                                    setIsUpdatePrice(true);
                                }
                            }
                            else
                            {
                                //設定開啟的狀況
                                needRequest = true;
                                isTradePriceUpdateWithSetting = true;
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                            }
                        }
                        break;
                    case PRICE_BUTTON_CLICK:
                    case PRICE_INCREASE:
                    case PRICE_DECREASE:
                        // Price buttons and steps update only when the group's default exists but
                        // has no display value, and only when a symbol is set. For steps, a
                        // QuoteField.Clear setting on a non-numeric price switches off
                        // setting-driven updates.
                        if (priceState.defaultViewItem != null && priceState.defaultViewItem.dispValue == null)
                        {
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                // 僅在特定條件下允許更新(無設定但有預設值的狀況下)
                                isChanged = true;
                                needCheckRequest = true;
                                needRequest = true;
                                setIsUpdatePrice(true);
                                if (oType == ChangeType.PRICE_INCREASE || oType == ChangeType.PRICE_DECREASE)
                                {
                                    QuoteField priceContentType = mPresenter.getQuoteField(mBSType);
                                    if (priceContentType != null && priceContentType == QuoteField.Clear && !TradeUtil.isNumeric(mCurrentPrice))
                                    {
                                        isTradePriceUpdateWithSetting = false;
                                        mIsPriceSelectNeedUpdate = true;
                                    }
                                }
                            }
                        }
                        // Unlike other ChangeType values, these three keep priceState as the
                        // group, so no presenter rebuild happens for them.
                        itemGroup = priceState;
                        break;
                    default:
                        break;
                }
            }

            //無商品訊息
            if (DjHelper.isNullOrEmpty(mSymbolID))
            {
                enable = false;
            }

            if (changeType == null)
            {
                isReset = true;
            }

            if (itemGroup == null)
            {
                // Reached for other ChangeType values, such as VISIBLE_CHANGE, and for
                // unrecognised change values. The group is rebuilt from priceState.params.
                itemGroup = mPresenter.createPriceItem(priceState.params);
            }

            //有預設值
            if (itemGroup.defaultViewItem != null)
            {
                useDefault = true;
                isChanged = true;
            }

            logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", changeType, isChanged, useDefault, priceState.resetToDefault, needCheckRequest
                    , enable);

            //刷新UI
            if (isReset || isChanged)
            {
                // Every redraw first applies the enabled state and re-runs the trade-type handling
                // for the current getTT().
                setUnitEnabled(enable);
                onTradeTypeChanged(getTT());

                ViewStateItem defaultViewItem = itemGroup.defaultViewItem;

                // Clearing happens before the default is written, so a default price always lands
                // in an empty field.
                if (useNull)
                {
                    clearPriceInput();
                }

                if (defaultViewItem != null)
                {
                    // For real events, a default with a display value is written directly, and an
                    // empty display value then stops automatic price updates. A default without a
                    // display value triggers a price request when one was armed.
                    if (changeType != null)
                    {
                        if (defaultViewItem.dispValue != null)
                        {
                            mCurrentPrice = defaultViewItem.dispValue;
                            setCurrentPrice(defaultViewItem.dispValue);
                            // The default item's value must be a PriceType; the cast throws
                            // ClassCastException otherwise.
                            onTradeInfoChanged((PriceType) defaultViewItem.value);
                            if (DjHelper.isNullOrEmpty(defaultViewItem.dispValue))
                            {
                                setIsUpdatePrice(false);
                            }
                        }
                        else
                        {
                            //無輸入金額資訊則需要重新更新金額
                            if (needCheckRequest)
                            {
                                // Example: a VISIBLE_CHANGE while shown, with settings off and a
                                // valid current price, gives keepPriceInput true and needRequest
                                // false. requestTradePrice(false) runs, and the typed price is
                                // kept. Otherwise the input is cleared, and the trade button is
                                // enabled when the request call returns true.
                                boolean checkReuqestFinked = requestTradePrice(needRequest);
                                if (!keepPriceInput)
                                {
                                    clearPriceInput();
                                    if (checkReuqestFinked)
                                    {
                                        setTradeButtonEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // On a null reset the default is written even if its display value is
                        // null.
                        mCurrentPrice = defaultViewItem.dispValue;
                        setCurrentPrice(defaultViewItem.dispValue);
                        onTradeInfoChanged((PriceType) defaultViewItem.value);
                    }
                }
            }
        }
    }

    @Override
    protected void updateInfoItem(Object changeType, ViewStateItemGroup infoGroupState)
    {
        // Returns at once for a missing group, so none of the info views are touched.
        if (infoGroupState == null)
        {
            return;
        }
        boolean isReset = false;
        boolean isClearData = false;
        if (changeType instanceof Pair2)
        {
            Pair2<EventType, ClearMode> changeTypePair = (Pair2<EventType, ClearMode>) changeType;
            EventType productChangeType = changeTypePair.first; //市場狀態更新
            ClearMode productStateType = changeTypePair.second; //市場狀態

            // CLEAR resets and clears derived data, DEFAULT resets only, and other modes leave
            // both false. Only AREA_CHANGE among ChangeType values has an effect, and it acts like
            // CLEAR.
            switch (productStateType)
            {
                case CLEAR:
                    isReset = true;
                    isClearData = true;
                    break;
                case DEFAULT:
                    isReset = true;
                    isClearData = false;
                    break;
                default:
                    break;
            }
        }
        else if (changeType instanceof ChangeType)
        {
            ChangeType oType = (ChangeType) changeType;
            switch (oType)
            {
                case AREA_CHANGE:
                    isReset = true;
                    isClearData = true;
                    break;
                default:
                    break;
            }
        }

        if (changeType == null)
        {
            isReset = true;
        }

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", changeType, infoGroupState.resetToDefault);
        // A group flagged resetToDefault is redrawn even when the event alone would not reset it.
        // Only TradeInfoType keys with a non-null item are processed.
        if (isReset || infoGroupState.resetToDefault)
        {
            Set obsKeys = infoGroupState.viewItemMap.keySet();
            Iterator iterators = obsKeys.iterator();
            while (iterators.hasNext())
            {
                Object objKey = iterators.next();
                if (objKey instanceof TradeInfoType)
                {
                    TradeInfoType dateType = (TradeInfoType) objKey;
                    ViewStateItem viewStateItem = infoGroupState.viewItemMap.get(objKey);
                    if (viewStateItem != null)
                    {
                        //更新金額欄位
                        if (dateType == TradeInfoType.TRADE_INFO_COST)
                        {
                            if (!DjHelper.isNullOrEmpty(viewStateItem.dispValue))
                            {
                                mInfoCalcStockLabel.setText(viewStateItem.dispValue);
                            }
                            boolean isUsableStkCostTaskUI = false;

                            isUsableStkCostTaskUI = AppContextHolder.getAppBuildInfo().mForceShowStockQtyDescForAllOT;
                            //隱藏股數計算功能功能
                            if (TradeViewHelper.isSellAction(mBSType))
                            {
                                setCalcStockVisible(false);
                            }
                            else
                            {
                                setCalcStockVisible(true);
                            }

                            if (isClearData)
                            {
                                refreshCostLabel();
                            }
                        }
                        else if (dateType == TradeInfoType.TRADE_INFO_UNIT)
                        {
                            //根據情況顯示可不可交易單位標籤(非整股)
                            setTradeUnitVisible(isNotOddLot());

                            if (!DjHelper.isNullOrEmpty(viewStateItem.dispValue))
                            {
                                mInfoTradeUnitLabel.setText(viewStateItem.dispValue);
                            }
                            if (isClearData)
                            {
                                refreshUnitLabel();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the area buttons from the presenter's area group for the current account, with its
     * default area selected.
     */
    protected void refreshAreaGroup()
    {
        // Two presenter steps: buildViewItemMap gives per-field parameters for an account change,
        // and buildViewItemMapWith turns them into groups. If the area group is missing,
        // updateAreaGroup receives null and does nothing.
        Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.ACCOUNT_CHANGE);
        Map<TradeFieldId, ViewStateItemGroup> groups = mPresenter.buildViewItemMapWith(ChangeType.ACCOUNT_CHANGE, params);
        updateAreaGroup(ChangeType.ACCOUNT_CHANGE, groups.get(TradeFieldId.FIELD_ID_OVERSEA_AREA_GROUP));
    }

    /**
     * Rebuilds the area buttons when both the group and the radio group exist. The event is used
     * only for logging.
     */
    protected void updateAreaGroup(Object event, ViewStateItemGroup itemGroup)
    {
        if (itemGroup != null && mAreaGroup != null)
        {
            logger.debug("updateAreaGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", event, itemGroup.resetToDefault);
            updateAreaButtons(itemGroup, mAreaGroup);
        }
    }

    /**
     * Rebuilds every area button from the group's items. It refills the support and button lists,
     * measures button width from the first button, and lets TradeViewHelper lay them out with
     * onAreaButtonSelected as the selection callback.
     */
    protected void updateAreaButtons(ViewStateItemGroup areaGroup, DJRadioGroup areaRadioGroup)
    {
        if (areaGroup == null)
        {
            return;
        }

        // The support list is replaced by a new object while the button list is cleared in place,
        // so references held to the old support list keep their old contents.
        mSupportAreaList = new ArrayList<TradeMarketInfo>();
        mSupportAreaBtnList.clear();
        mAreaList = new ArrayList(areaGroup.viewItemMap.values());
        //0.取得預設註記
        if (areaGroup.defaultViewItem != null)
        {
            mDefaultArea = (TradeMarketInfo) areaGroup.defaultViewItem.value;
        }
        // All old buttons are removed before new ones are inflated, so stale tags cannot be found
        // by findAreaButton.
        areaRadioGroup.removeAllViews();
        //1. 並未透過此處一併判斷委託狀態(與其他不同的點)
        for (ViewStateItem viewItem : areaGroup.viewItemMap.values())
        {
            if (viewItem != null)
            {
                // Each button is inflated without a parent and is attached later by
                // distributeRadioButtons.
                DJOrderRadioButton radioButton = (DJOrderRadioButton) mInflater.inflate(R.layout.layout_trade_order_oversea_area_radio_btn, null);
                radioButton.setTimeText(viewItem.dispValue);
                radioButton.setTag(viewItem.value);
                mSupportAreaBtnList.add(radioButton);
                mSupportAreaList.add((TradeMarketInfo) viewItem.value);
            }
        }

        DJOrderRadioButton sampleButton = null;
        if (mSupportAreaBtnList.size() > 0)
        {
            sampleButton = mSupportAreaBtnList.get(0);
        }

        // With no non-null items no button exists, so the group stays empty and no selection
        // callback is installed.
        if (sampleButton != null)
        {
            final String text = sampleButton.getEstWidthText();
            int calcWidth = TradeViewHelper.getButtonWidth(getContext(), sampleButton, text);
            //設置子園形box
            TradeViewHelper.distributeRadioButtons(getContext(), calcWidth, areaRadioGroup, mSupportAreaBtnList, new SelectListener()
            {
                @Override
                public void onSelect(int position)
                {
                    onAreaButtonSelected(position);
                }
            });
        }
    }

    protected void onAreaButtonSelected(int position)
    {
        // The position argument affects only font sizing. The checked area is the current one if
        // it is still supported, otherwise the default. Example: a current area absent from the
        // new list makes mDefaultArea the checked button.
        if (mSupportAreaList.contains(mSelectArea) == false)
        {
            setSelectArea(mDefaultArea);
        }
        else
        {
            checkAreaButton(mSelectArea);
        }

        TradeViewHelper.applyRadioButtonFontSize(getContext(), position, mSupportAreaBtnList);
    }

    /**
     * Only checks the matching button; mSelectArea itself is not assigned here.
     */
    protected void setSelectArea(TradeMarketInfo area)
    {
        checkAreaButton(area);
    }

    protected DJOrderRadioButton findAreaButton(DJRadioGroup radioGroup, TradeMarketInfo area)
    {
        if (radioGroup != null)
        {
            // findViewWithTag matches by equals on the tag, so a null area matches no button and
            // this returns null.
            DJOrderRadioButton findBtn = radioGroup.findViewWithTag(area);
            if (findBtn != null)
            {
                return findBtn;
            }
        }
        return null;
    }

    protected void checkAreaButton(TradeMarketInfo tradeMarketInfo)
    {
        // No button matches when the area is null or was not in the last build, and the check is
        // then skipped.
        DJOrderRadioButton button = findAreaButton(mAreaGroup, tradeMarketInfo);
        if (button != null)
        {
            mAreaGroup.check(button.getId());
        }
    }

    /**
     * 根據Code取得球別地區選項
     *
     * @param exchCode 交易所代碼
     * @param apiType  Code源, 可認為交易所所使用的API族群
     */
    public void selectAreaByCode(String exchCode, ExchangeCodeType apiType)
    {
        // A null or empty code, or a null code source, leaves the selection unchanged.
        if (DjHelper.isNullOrEmpty(exchCode) || apiType == null)
        {
            return;
        }
        checkAreaButton(findAreaByCode(exchCode, apiType));
    }

    /**
     * The index from TradeDefaults is used directly against mSupportAreaList. This assumes the
     * support list has the same order as TradeDefaults. A negative index, or one beyond the end
     * of the support list, means not found.
     */
    protected TradeMarketInfo findAreaByCode(String exchCode, ExchangeCodeType apiType)
    {
        // Example: getAreaIndex returning 2 with four supported areas gives the third entry, while
        // with two supported areas it gives null.
        int codeIdx = TradeDefaults.getAreaIndex(exchCode, apiType);
        if (codeIdx >= 0 && mSupportAreaList != null && codeIdx < mSupportAreaList.size())
        {
            return mSupportAreaList.get(codeIdx);
        }
        return null;
    }

    /**
     * True only when the code resolves to an area and a button tagged with that area exists in
     * mAreaGroup; an unresolved code gives false.
     */
    protected boolean hasAreaByCode(String exchCode, ExchangeCodeType apiType)
    {
        TradeMarketInfo getArea = findAreaByCode(exchCode, apiType);
        return findAreaButton(mAreaGroup, getArea) != null;
    }


    /**
     * Rebuilds the currency buttons when both the group and the radio group exist. The event is
     * used only for logging.
     */
    protected void updateCurrencyGroup(Object event, ViewStateItemGroup itemGroup)
    {
        if (itemGroup != null && mCurrencyGroup != null)
        {
            logger.debug("updateCurrencyGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", event, itemGroup.resetToDefault);
            updateCurrencyButtons(itemGroup, mCurrencyGroup);
        }
    }

    protected void updateCurrencyButtons(ViewStateItemGroup currencyGroup, DJRadioGroup currencyRadioGroup)
    {
        // Rebuilds the currency buttons only when the offered set differs from the current one.
        // Buttons are enabled per currency, the selection is re-resolved by name, and the whole
        // row is hidden when no currency is offered.
        if (currencyGroup == null)
        {
            return;
        }

        List<CurrencyItem> tempNewList = new ArrayList<CurrencyItem>();
        for (ViewStateItem viewItem : currencyGroup.viewItemMap.values())
        {
            if (viewItem == null)
            {
                continue;
            }

            tempNewList.add((CurrencyItem) viewItem.value);
        }

        // Example: a current list of one enabled currency and a new list with the same currency
        // disabled differ in currencyEnable, so the rebuild proceeds. An identical list returns
        // here with buttons and selection untouched.
        if (!isCurrencyListChanged(mSupportCurrencyList, tempNewList))
        {
            return;
        }

        mSupportCurrencyList = new ArrayList<CurrencyItem>();
        mSupportCurrencyBtnList.clear();
        // Copies every group value, null entries included, in the map's iteration order.
        mCurrencyList = new ArrayList(currencyGroup.viewItemMap.values());
        //0. 取得預設註記 != null, 則使用
        if (currencyGroup.defaultViewItem != null)
        {
            mDefaultCurrency = (CurrencyItem) currencyGroup.defaultViewItem.value;
        }
        currencyRadioGroup.removeAllViews();
        for (ViewStateItem viewItem : currencyGroup.viewItemMap.values())
        {
            if (viewItem == null)
            {
                continue;
            }
            // Currency buttons reuse the area button layout. Disabled currencies still get a
            // button, shown but not enabled.
            DJOrderRadioButton radioButton = (DJOrderRadioButton) mInflater.inflate(R.layout.layout_trade_order_oversea_area_radio_btn, null);
            CurrencyItem value = (CurrencyItem) viewItem.value;
            boolean isEnabled = isCurrencyEnabled(value);
            radioButton.setTimeText(viewItem.dispValue);
            radioButton.setTag(viewItem.value);
            radioButton.setEnabled(isEnabled);

            mSupportCurrencyBtnList.add(radioButton);
            mSupportCurrencyList.add((CurrencyItem) viewItem.value);
        }

        // Re-resolves the selection by name so it refers to the instance in the new list. It
        // becomes null when that name is no longer offered.
        if (mSelectCurrency != null)
        {
            //使用名字來設定
            mSelectCurrency = findCurrencyByName(mSelectCurrency.currencyName);
        }

        // With at least one button the row is shown and laid out like the area row. Otherwise it
        // is hidden and the selection is dropped.
        if (mSupportCurrencyBtnList != null && mSupportCurrencyBtnList.size() > 0)
        {
            mCurrencyGroup.setVisibility(View.VISIBLE);
            DJOrderRadioButton sampleButton = mSupportCurrencyBtnList.get(0);
            final String text = sampleButton.getEstWidthText();
            int calcWidth = TradeViewHelper.getButtonWidth(getContext(), sampleButton, text);
            //設置子園形box
            TradeViewHelper.distributeRadioButtons(getContext(), calcWidth, currencyRadioGroup, mSupportCurrencyBtnList, new SelectListener()
            {
                @Override
                public void onSelect(int position)
                {
                    onCurrencyButtonSelected(position);
                }
            });
        }
        else
        {
            mCurrencyGroup.setVisibility(View.GONE);
            mSelectCurrency = null;
        }
    }

    protected void onCurrencyButtonSelected(int position)
    {
        // The position argument only sets font sizes. An unsupported current currency falls back
        // to mDefaultCurrency, and setSelectCurrency then skips disabled choices.
        if (mSupportCurrencyList.contains(mSelectCurrency) == false)
        {
            setSelectCurrency(mDefaultCurrency);
        }
        else
        {
            setSelectCurrency(mSelectCurrency);
        }

        TradeViewHelper.applyRadioButtonFontSize(getContext(), position, mSupportCurrencyBtnList);
    }

    /**
     * A currency that is unsupported, or whose button is disabled, is replaced by the first
     * enabled currency. If none is enabled, checkCurrencyButton receives null and checks nothing.
     */
    protected void setSelectCurrency(CurrencyItem area)
    {
        if (isCurrencyDisabled(area))
        {
            checkCurrencyButton(getFirstEnableCurrency());
        }
        else
        {
            checkCurrencyButton(area);
        }
    }

    /**
     * Scans in support-list order and returns null when every entry is null or disabled.
     */
    protected CurrencyItem getFirstEnableCurrency()
    {
        //找出第一個允許的
        for (CurrencyItem currencyItem : mSupportCurrencyList)
        {
            if (currencyItem == null)
            {
                continue;
            }

            if (isCurrencyEnabled(currencyItem))
            {
                return currencyItem;
            }
        }
        return null;
    }

    /**
     * Only a currencyEnable equal to "1", ignoring case, counts as enabled. A non-null item must
     * carry a non-null currencyEnable.
     */
    protected boolean isCurrencyEnabled(CurrencyItem item)
    {
        return item != null && item.currencyEnable.equalsIgnoreCase("1");
    }

    private boolean isCurrencyDisabled(CurrencyItem currencyItem)
    {
        // contains uses equals, so a null or unlisted currency counts as disabled. After this
        // check the index is always within range.
        if (mSupportCurrencyList.contains(currencyItem) == false)
        {
            return true;
        }
        int idxOfTarget = mSupportCurrencyList.indexOf(currencyItem);
        if (idxOfTarget < mSupportCurrencyList.size())
        {
            // Relies on the button list sharing the support list's order. A missing button counts
            // as enabled, while a disabled button counts as disabled.
            DJOrderRadioButton button = mSupportCurrencyBtnList.get(idxOfTarget);
            if (button == null)
            {
                return false;
            }
            if (!button.isEnabled())
            {
                return true;
            }
        }
        return false;
    }

    protected boolean isCurrencyListChanged(List<CurrencyItem> listOne, List<CurrencyItem> listTwo)
    {
        // A null list on either side reports "unchanged", and a size difference reports "changed"
        // without comparing items.
        if (listOne == null || listTwo == null)
        {
            return false;
        }

        if (listOne.size() != listTwo.size())
        {
            return true;
        }

        // isExist stays true only when no item in listTwo matches this item on name, enable flag
        // and order flag, all compared ignoring case. One unmatched item makes the lists differ.
        for (CurrencyItem currencyItemA : listOne)
        {
            boolean isExist = true;
            for (CurrencyItem currencyItemB : listTwo)
            {
                if (currencyItemA.currencyName.equalsIgnoreCase(currencyItemB.currencyName) == true &&
                        currencyItemA.currencyEnable.equalsIgnoreCase(currencyItemB.currencyEnable) == true &&
                        currencyItemA.currencyOrderFlag.equalsIgnoreCase(currencyItemB.currencyOrderFlag) == true)
                {
                    isExist = false;
                }
            }

            //找不到其中相依
            if (isExist)
            {
                return true;
            }
        }

        return false;
    }

    protected CurrencyItem findCurrencyByName(String currency)
    {
        // A null or empty name returns null. Otherwise the first support entry whose name matches
        // ignoring case is returned.
        if (DjHelper.isNullOrEmpty(currency))
        {
            return null;
        }
        for (CurrencyItem currencyItem : mSupportCurrencyList)
        {
            if (currencyItem == null)
            {
                continue;
            }

            if (currencyItem.currencyName.equalsIgnoreCase(currency))
            {
                return currencyItem;
            }
        }
        return null;
    }

    protected void checkCurrencyButton(CurrencyItem tradeCurrencyItem)
    {
        // Disabled buttons are never checked, and a currency with no button leaves the current
        // check as it is.
        DJOrderRadioButton button = findCurrencyButton(mCurrencyGroup, tradeCurrencyItem);
        if (button != null && button.isEnabled())
        {
            mCurrencyGroup.check(button.getId());
        }
    }

    protected DJOrderRadioButton findCurrencyButton(DJRadioGroup radioGroup, CurrencyItem tradeCurrencyItem)
    {
        if (radioGroup != null)
        {
            // Lookup is by tag equality, so the CurrencyItem must equal the instance stored when
            // the button was built.
            DJOrderRadioButton findBtn = radioGroup.findViewWithTag(tradeCurrencyItem);
            if (findBtn != null)
            {
                return findBtn;
            }
        }
        return null;
    }

    /**
     * INVISIBLE keeps the container's layout space, so the rows around it do not shift when it is
     * hidden.
     */
    protected void setCalcStockVisible(boolean visible)
    {
        if (visible)
        {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides with INVISIBLE, not GONE, so the unit row keeps its space when hidden.
     */
    protected void setTradeUnitVisible(boolean visible)
    {
        if (visible)
        {
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty override without a super call: condition groups cause no change in this view.
     */
    @Override
    protected void updateCondItem(Object changeType, ViewStateItemGroup extraGroup)
    {

    }

    /**
     * Empty override without a super call: order-type groups cause no change in this view.
     */
    @Override
    protected void updateOtItem(Object changeType, ViewStateItemGroup confirmGroup)
    {

    }


}
