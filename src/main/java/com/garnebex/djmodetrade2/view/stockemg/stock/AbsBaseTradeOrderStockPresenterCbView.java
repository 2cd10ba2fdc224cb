/*
 * Applies presenter view-state updates to a stock order-entry form. Each update*Item method
 * receives a ViewStateItemGroup plus an event, which is a Pair2 of EventType and ClearMode, a
 * ChangeType, or null. It turns the event into enabled, changed and default flags and returns
 * early when a non-null event changed nothing; otherwise it writes display text and tags onto the
 * symbol control, order-side tabs, quantity and price pickers, price keyboard, mTT label, mOT
 * radio group and info dock, and may apply the group's default item. Shared fields such as
 * mBSType, mOT, mTT, mSupportOTList, mTTDatas, mIsDayTradeSelect and mStockMarginInfo link these
 * paths, so one update often changes what a later one sees. Order-side tab changes flow through
 * onTabChanged into checkDayTradeBtnState, which shows, enables or leaves the day-trade tab, and
 * visibility changes in the info dock re-measure the extra top margin of the symbol control.
 */
package com.garnebex.djmodetrade2.view.stockemg.stock;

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
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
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
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Widget fields start null. Every update method except updateInfoItem returns early while its
 * widget is null, so views must be bound before presenter updates that should take effect.
 * updateInfoItem and the info visibility setters dereference the info views directly and need them
 * bound first.
 */
public abstract class AbsBaseTradeOrderStockPresenterCbView extends AbsBaseTradeOrderStockEmgViewV2 {

    protected boolean mIsLimitButtonClicked = false;

    //Info
    protected ViewGroup mInfoCalcStockViewGroup;
    /**
     * Receives the non-empty display text of the TRADE_INFO_COST item. Its parent
     * mInfoCalcStockViewGroup is hidden with INVISIBLE, so the dock keeps its height when the cost
     * row is off.
     */
    protected TextView mInfoCalcStockLabel;
    protected TextView mInfoCalcStockValueView;
    /**
     * Shown only while isNotOddLot() holds when a TRADE_INFO_UNIT item arrives, and hidden with
     * INVISIBLE rather than GONE.
     */
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitStringView;
    protected TextView mInfoTradeUnitView;
    /**
     * The five description views from here through mInfoMainControlDesc get their text through
     * setInfoText and are hidden with GONE. Each visibility change can therefore alter the dock
     * height, which is why every one of them calls updateTopMaskMargin.
     */
    protected TextView mInfoMarkShortSellDesc;
    protected TextView mInfoMarkWarnMsgDesc;
    protected TextView mInfoMarkDT;
    protected TextView mInfoQtyMargesDesc;
    protected TextView mInfoMainControlDesc;
    protected XProgressBar mInfoCalcStockProgress;
    /**
     * Parent of the info rows. updateTopMaskMargin measures it to push the symbol control's top
     * mask below it, and setInfoText passes it to TradeViewHelper.updateSlashSeparators after
     * every text change.
     */
    protected ViewGroup mTradeInfoDock;
    //keyboard
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    /**
     * A click requests a trade price with checkRequestEnable false (see initRequestPriceButton).
     * Its enabled state is copied from the price picker's active mode in updatePriceEnableState.
     */
    protected TextView mRequestPriceBtn;
    /**
     * Enabled or disabled by updateSymbolItem, and given an extra top mask margin equal to the
     * visible info dock's outer height.
     */
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;
    //BS
    protected DJRadioGroup mBSGroup;
    //OT
    protected DJRadioGroup mOTGroup;
    //TT
    protected TextView mTTGroup;
    /**
     * Visible only while mTTDatas holds two or more selectable entries; otherwise
     * updateTTIconVisibility sets it INVISIBLE.
     */
    protected View mTTIcon;
    protected View mTTGroupDock;
    //綁定了當沖專用的Tab所對應的按鈕ID
    protected int ID_DAY_TRADE_TAB = AppResIds.id.id_action_type_stk_day_trade;

    //選到當沖Tab的時候會將這個flag設為true
    protected boolean mIsDayTradeSelect;
    /**
     * updateQtyItem returns at once while this picker is null.
     */
    protected XNumberPicker mQtySelectPicker;
    /**
     * updatePriceItem returns at once while this is null, and getCurrentPriceEnable reads its
     * active mode without a null check.
     */
    protected XNumberPicker mPriceSelectPicker;

    /**
     * Read by checkDayTradeBtnState for canDayTrade and by updateInfoItem for mainControlDesc.
     * While it is null, canSymbolDayTrade is passed as false, and every description row other than
     * the stock-margin-info text is hidden.
     */
    protected StockMarginInfo mStockMarginInfo;
    /**
     * Only forwards to the superclass; widget fields stay null until bound.
     */
    public AbsBaseTradeOrderStockPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void refreshAccountChange() {
        // Builds the ACCOUNT_CHANGE parameter map, asks for the cost row and every description row
        // to be refreshed, and hands the map to onChange with the same ChangeType.
        Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.ACCOUNT_CHANGE);
        addInfoParams(params, true
                , TradeInfoType.TRADE_INFO_COST
                , TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC
                , TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC
                , TradeInfoType.TRADE_INFO_MARK_DT
                , TradeInfoType.TRADE_INFO_MARGES_DESC
                , TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);

        // The order-side parameter is added only before the account is initialised and while no
        // side has been chosen, so an existing mBSType survives account switches.
        if (!mIsAccountInitReady && (mBSType == null)) {
            addBsParam(params, true);
        }

        onChange(ChangeType.ACCOUNT_CHANGE, params);
    }


    /**
     * Only ClearMode DISABLE and CLEAR count as changes. DEFAULT, KEEP and every ChangeType leave
     * isChanged false, so those events return before the control is touched. For example, a Pair2
     * with DISABLE disables mSelectSymbolControl and then scans the group.
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {
        if (mSelectSymbolControl == null || itemGroup == null) {
            return;
        }

        boolean isEnabled = true;
        boolean isChanged = false;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    isEnabled = true;
                    isChanged = true;
                    break;
                case DEFAULT:
                    break;
                case KEEP:
                    break;
            }
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case ACCOUNT_CHANGE:
                    break;
            }
        }

        // A null event is the clear path: it proceeds with the control enabled even though
        // isChanged stays false.
        boolean isClear = event == null;

        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }
        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}",
                event,itemGroup,isChanged);
        if (!isClear && !isChanged) return;

        mSelectSymbolControl.setEnabled(isEnabled);

        // After the enable change, each item whose value is an empty String triggers
        // refreshQtyText; non-String and null values are ignored. With several empty items the
        // refresh runs once per item.
        if (itemGroup.viewItemMap != null) {
            for (Object tag : itemGroup.viewItemMap.keySet()) {
                final ViewStateItem viewItem = itemGroup.viewItemMap.get(tag);

                if (viewItem != null && viewItem.value instanceof String) {
                    if (DjHelper.isNullOrEmpty((String) viewItem.value)) {
                        refreshQtyText();
                    }
                }
            }
        }

    }


    /**
     * DISABLE disables the tabs, and DEFAULT re-enables them and forces the default tab. CLEAR,
     * KEEP and every ChangeType change nothing and return early, while a null event proceeds with
     * the tabs enabled. For Pair2 events the incoming group decides useDefault; otherwise a group
     * built by mPresenter.createOtItem from itemGroup.resetToDefault decides it.
     */
    @Override
    protected void updateBsItem(Object event,ViewStateItemGroup itemGroup) {
        if (mBSGroup == null || itemGroup == null) {
            return;
        }
        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}",event,itemGroup);
        boolean isEnabled = true;
        boolean defaultClear = false;
        boolean isChanged = false;
        ViewStateItemGroup defaultGroup = null;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    break;
                case DEFAULT:
                    defaultClear = true;
                    isEnabled = true;
                    isChanged = true;
                    break;
                case KEEP:
                    break;
            }
            defaultGroup = itemGroup;
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case ACCOUNT_CHANGE:
                    break;
            }
        }

        boolean isClear = event == null;
        // 非清除模式的事件由presenter取得預設項目
        if(defaultGroup == null){
            Vector<Object> params = new Vector<>();
            params.add(itemGroup.resetToDefault);
            defaultGroup = mPresenter.createOtItem(params);
        }

        // useDefault holds when the chosen group has a default item or the event was DEFAULT. The
        // tab actually selected is the one holding itemGroup.defaultViewItem, so a DEFAULT event
        // whose group has no default item selects nothing.
        final boolean useDefault = (defaultGroup.defaultViewItem != null) || defaultClear;

        if (!isClear && !isChanged) return;

        mBSGroup.setEnabled(isEnabled);

        // Only OrderSide tags map to tabs. Other tags, tabs missing from the layout and null items
        // are skipped. The button tag receives the item's value, and its time text receives the
        // display value.
        for (Object tag : itemGroup.viewItemMap.keySet()) {
            if (tag instanceof OrderSide) {
                final ViewStateItem viewItem = itemGroup.viewItemMap.get(tag);
                final OrderSide side = (OrderSide) tag;
                final int tabId = getBSTabId(side, false);
                final DJOrderRadioButton orderBtn = (DJOrderRadioButton) mBSGroup.findViewById(tabId);
                if (orderBtn == null || viewItem == null) {
                    continue;
                }
                orderBtn.setEnabled(isEnabled);
                orderBtn.setTimeText(viewItem.dispValue);
                orderBtn.setTag(viewItem.value);

                // Calls onTabChanged with the default tab's id, which updates mBSType, notifies
                // the order side and re-checks the day-trade tab state.
                if (useDefault && viewItem == itemGroup.defaultViewItem) {
                    onTabChanged(orderBtn.getId());
                }
            }
        }

    }

    /**
     * 修改數量選擇盤的狀態
     * @param event
     * @param itemGroup
     *            選擇盤列表中所選的數值, 可能指定單位的數量或金額，也可能是單位倍數,依下單商品決定
     */
    @Override
    protected void updateQtyItem(Object event,
                                              ViewStateItemGroup itemGroup) {
        // Flags come from the event. DISABLE disables, KEEP preserves the current quantity text,
        // and CLEAR and DEFAULT re-enable; all four count as changes. A ChangeType counts as a
        // change only for VISIBLE_CHANGE under the conditions below.
        if(itemGroup == null || mQtySelectPicker == null){
            return;
        }
        boolean isEnabled = true;
        boolean isClear = false;
        boolean isKeep = false;
        boolean isChanged = false;
        ViewStateItemGroup stateGroup = null;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    break;

                case KEEP:
                    // On KEEP the input stays open unless the product changed, in which case
                    // isQtyInputEnabled decides. For example, CHANGE_PRODUCT to EmgStock with
                    // STK_ODD yields false.
                    isEnabled = eventType != EventType.CHANGE_PRODUCT || isQtyInputEnabled();
                    isChanged = true;
                    isKeep = true;
                    break;
                case CLEAR:
                case DEFAULT:
                    isEnabled = true;
                    isChanged = true;
                    break;
            }

            // Every Pair2 path is then narrowed by isQtyInputEnabled, so even CLEAR or DEFAULT
            // cannot open the input for EmgStock with STK_ODD.
            isEnabled = isQtyInputEnabled() && isEnabled;
            stateGroup = itemGroup;
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // Becoming hidden does nothing. When shown with a quantity carried over from
                    // holdings, the method returns so that quantity is not overwritten; otherwise
                    // the input reopens only if trade settings are enabled and mSymbolData is
                    // complete.
                    if (!mIsVisible) break;
                    if (getHoldingToOrderQty() != null) return;
                    if(TradeUtil.isTradeSettingEnabled() && isFullSymbolInfo(mSymbolData)){
                        isEnabled = true;
                        isChanged = true;
                    }
                    break;
                case TT_CHANGE:

                    // TT_CHANGE only toggles the price input. Outside STK_ODD, an entered quantity
                    // disables price (for example, STK_NORMAL with mCurrentQty "5"), while STK_ODD
                    // always enables it. isChanged stays false, so the method ends at the change
                    // check unless the presenter group carries a default item.
                    if (mTT != ProductType.STK_ODD) {
                        if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                            setPriceEnabled(false);
                        } else {
                            setPriceEnabled(true);
                        }
                    } else {
                        setPriceEnabled(true);
                    }
                    break;
                // Step events only refresh the lot hint; without a default item they return before
                // the enable logic.
                case QTY_INCREASE:
                case QTY_DECREASE:
                    refreshLotHint();
                    break;

            }
        }else{
            isEnabled = true;
        }

        isClear = event == null;
        if(isClear){
            stateGroup = itemGroup;
        }
        // Non-null events that are not Pair2 take the group whose default item is used from
        // mPresenter.createBsItem with itemGroup.params. Pair2 and null events use itemGroup
        // itself.
        if(stateGroup == null){
            stateGroup = mPresenter.createBsItem(itemGroup.params);
        }
        // Any default item forces the update, so even a TT_CHANGE or step event can rewrite the
        // quantity when the presenter supplies a default.
        final boolean useDefault = stateGroup.defaultViewItem != null;
        if(useDefault){
            isChanged = true;
        }
        logger.debug("updateQtyWithOrderViewStateItemGroup, event={},"
                        + " isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                event,
                isChanged,
                useDefault,
                itemGroup.resetToDefault,
                isEnabled);
        if (!isClear && !isChanged) return;

        // The second setViewEnabled argument is true only when a quantity is already entered.
        if(isEnabled) {
            if(!DjHelper.isNullOrEmpty(mCurrentQty)) {
                setViewEnabled(true, true);
            } else {
                setViewEnabled(true, false);
            }
        }else{
            setViewEnabled(false, false);
        }

        // KEEP never writes quantity text. A default with display text clears the quantity and
        // then sets it. A default with null text clears only when quantity input is closed, and
        // leaves typed text alone otherwise.
        if(!isKeep) {
            final ViewStateItem defaultItem = stateGroup.defaultViewItem;
            if (defaultItem != null) {
                if (defaultItem.dispValue != null) {
                    clearQty();
                    setCurrentQty(defaultItem.dispValue);
                } else if(!isQtyInputEnabled()){
                    clearQty();
                }
            }
        }
    }

    /**
     * 修改五檔盤的狀態
     * @param event
     * @param itemGroup
     */
    @Override
    protected void updateButtonItem(Object event,
                                                   ViewStateItemGroup itemGroup) {
        // Only DISABLE, CLEAR and DEFAULT reach the lower block. ChangeType events act on the
        // keyboard immediately and then return, because isRefresh stays false. A null event passes
        // the check but sets no action flag, so it does nothing further.
        if(itemGroup == null || mTradeFivePriceKeyboard == null){
            return;
        }

        boolean isVisible = true;
        boolean isRefresh = false;
        boolean isSetPrice = false;
        boolean isTradeOrderReady = false;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isVisible = false;
                    isRefresh = true;
                    break;
                case CLEAR:
                    isVisible = true;
                    isRefresh = true;
                    // CLEAR prepares the keyboard for a fresh order only after an explicit
                    // ON_CLEAR or when no symbol is selected. A CLEAR during any other event with
                    // a symbol selected keeps the current keyboard state.
                    if (eventType == EventType.ON_CLEAR
                            || DjHelper.isNullOrEmpty(mSymbolID)) {
                        isTradeOrderReady = true;
                    }
                    break;
                case DEFAULT:
                    isVisible = true;
                    isRefresh = true;
                    // DEFAULT loads the symbol's last price into the keyboard only when the
                    // product changed and a symbol exists.
                    if (eventType == EventType.CHANGE_PRODUCT
                            && !DjHelper.isNullOrEmpty(mSymbolID)) {
                        isSetPrice = true;
                    }
                    break;
                case KEEP:
                    break;
            }

        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // Becoming visible refreshes prices and becoming hidden calls startTrading;
                    // both happen only when a symbol is selected.
                    if (mIsVisible) {
                        if (!DjHelper.isNullOrEmpty(
                                mSymbolID)) {
                            mTradeFivePriceKeyboard.refreshPrices();
                        }
                    } else {
                        if (!DjHelper.isNullOrEmpty(
                                mSymbolID)) {
                            mTradeFivePriceKeyboard.startTrading();
                        }
                    }
                    break;
                // Keeps the keyboard in step with mTT; nothing else runs for TT_CHANGE.
                case TT_CHANGE:
                    mTradeFivePriceKeyboard.setTT(mTT);
                    break;
            }
        }

        boolean isClear = event == null;
        if (!isClear && !isRefresh) return;
        // DISABLE resets the keyboard and skips any price or receiver set-up.
        if(!isVisible){
            mTradeFivePriceKeyboard.reset();
            return;
        }
        if(isSetPrice){
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }
        if(isTradeOrderReady){
            registerKeyboardReceivers();
            mTradeFivePriceKeyboard.reset();
        }

    }

    /**
     * 修改成交方式下拉盤選項
     * @param event
     * @param itemGroup 成交方式列表中所選的數值
     */
    @Override
    protected void updatePriceItem(Object event,ViewStateItemGroup itemGroup) {
        // DISABLE and CLEAR mark a change and ask for onTradeTypeChanged. DEFAULT and KEEP act
        // only for the product-change event, and DEFAULT also for the send-order event. Each
        // ChangeType case decides separately whether to request a price. For Pair2 events the
        // incoming group supplies the default item.
        if(itemGroup == null || mPriceSelectPicker == null){
            return;
        }
        boolean isEnabled = true;
        boolean isClear = false;
        boolean isChanged = false;
        boolean checkRequestEnable = false;
        boolean isSetPrice = false;
        boolean needRefreshPrice = false;
        ViewStateItemGroup stateGroup = null;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    needRefreshPrice = true;
                    break;
                case CLEAR:
                    isEnabled = true;
                    isChanged = true;
                    needRefreshPrice = true;
                    break;
                case DEFAULT:
                    isEnabled = true;
                    isChanged = true;
                    // After a product change or a sent order, price auto-update follows whether
                    // mSymbolData is complete, the picker is marked for refresh and setting-driven
                    // prices are allowed. A price request is queued only if a symbol is selected.
                    if(eventType == EventType.CHANGE_PRODUCT
                            || eventType == EventType.SEND_ORDER){
                        if(!DjHelper.isNullOrEmpty(mSymbolID)) {
                            isSetPrice = true;
                            checkRequestEnable = true;
                        }

                        if (!isFullSymbolInfo(mSymbolData)) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        needRefreshPrice = true;
                    }
                    break;
                case KEEP:
                    // KEEP on a product change only syncs the price enable state. isChanged stays
                    // false, so the method returns at the change check unless the group has a
                    // default item.
                    if(eventType == EventType.CHANGE_PRODUCT) {
                        if (isFullSymbolInfo(mSymbolData)) {
                            updatePriceEnableState(true, mTT);
                        } else {
                            updatePriceEnableState(false, mTT);
                        }
                    }
                    break;

            }
            stateGroup = itemGroup;
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // On show, a price carried over from holdings or missing symbol data skips the
                    // refresh; otherwise the data is marked dirty and a request is queued. On
                    // hide, updates for mSymbolID stop and the data is marked dirty, so the next
                    // show fetches again.
                    if (mIsVisible) {
                        if (getHoldingToOrderPrice() != null || mSymbolData == null) break;
                        isTradePriceUpdateWithSetting = TradeUtil.isTradeSettingEnabled();
                        mIsTradePriceDataDirty = true;
                        setIsUpdatePrice(true);
                        isSetPrice = true;
                        checkRequestEnable = true;
                        isChanged = true;
                    } else if (mSymbolData != null) {
                        stopPriceUpdate(mSymbolID);
                        mIsTradePriceDataDirty = true;
                    }
                    break;
                case TT_CHANGE:
                    // The price is re-requested without setting-driven updates in two cases: a
                    // market order under STK_ODD, or, under STK_NORMAL or STK_ODD, an
                    // mCurrentPrice that is neither a recognised price type nor numeric. For
                    // example, mPriceType MARKET with mTT STK_ODD always matches.
                    if ((mPriceType == PriceType.MARKET && mTT == ProductType.STK_ODD)
                            || ((mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_ODD)
                            && TradeViewHelper.parsePriceType(mCurrentPrice) == null
                            && !TradeUtil.isNumeric(mCurrentPrice))) {
                        isTradePriceUpdateWithSetting = false;
                        mIsPriceSelectNeedUpdate = true;
                        setIsUpdatePrice(true);
                        isSetPrice = true;
                        checkRequestEnable = true;
                        isChanged = true;
                    }
                    break;
                case PRICE_BUTTON_CLICK:
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    // Step and button events use itemGroup as the state group. They continue only
                    // when the default item exists with null display text and a symbol is
                    // selected. A default item with display text breaks out here but still forces
                    // the update below, where it is applied as a fixed price.
                    stateGroup = itemGroup;
                    if (itemGroup.defaultViewItem == null || itemGroup.defaultViewItem.dispValue != null
                            || DjHelper.isNullOrEmpty(mSymbolID)) break;
                    setIsUpdatePrice(true);
                    if(changeType == ChangeType.PRICE_INCREASE
                            || changeType == ChangeType.PRICE_DECREASE){
                        QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                        // With QuoteField.Clear and a non-numeric current price, an increase or
                        // decrease turns off setting-driven updates and marks the picker for
                        // refresh.
                        if(quoteField != null
                                && quoteField  == QuoteField.Clear){
                            //如果是要設定的漲跌價則清空
                            if(!TradeUtil.isNumeric(mCurrentPrice)) {
                                isTradePriceUpdateWithSetting = false;
                                mIsPriceSelectNeedUpdate = true;
                            }
                        }
                    }
                    isSetPrice = true;
                    checkRequestEnable = true;
                    isChanged = true;
                    break;
            }

        }else{
            isEnabled = true;
        }

        isClear = event == null;
        if(isClear){
            stateGroup = itemGroup;
        }
        // Other non-Pair2 events take their default from mPresenter.createPriceItem with
        // itemGroup.params.
        if(stateGroup == null){
            stateGroup = mPresenter.createPriceItem(itemGroup.params);
        }
        boolean useDefault = stateGroup.defaultViewItem != null;
        if(useDefault){
            isChanged = true;
        }

        // Under STK_AFTER, the follow-up onTradeTypeChanged and the trade button enabling after a
        // price request are skipped.
        boolean isAfter = (mTT == ProductType.STK_AFTER);
        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}"
                        + ", isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}",
                event,isChanged,useDefault,itemGroup.resetToDefault,
                isSetPrice,isEnabled);
        if (!isClear && !isChanged) return;
        // The enable state and onTradeTypeUpdated run on every update that passes the check.
        // onTradeTypeChanged runs here only for DISABLE, CLEAR and the DEFAULT product-change or
        // send-order path.
        updatePriceEnableState(isEnabled, mTT);
        onTradeTypeUpdated(mTT);

        final ViewStateItem defaultItem = stateGroup.defaultViewItem;
        if (needRefreshPrice) {
            onTradeTypeChanged(mTT);
        }
        // Without a default item nothing is written or requested, even if isSetPrice was set. For
        // example, a VISIBLE_CHANGE whose presenter group has no default stops here.
        if (defaultItem == null) return;
        if(event != null){
            // A default with display text becomes the fixed price. Its value must be a PriceType
            // because it is cast for onTradeInfoChanged, and empty display text also turns off
            // automatic price updates.
            if (defaultItem.dispValue != null) {
                logger.debug("TRACE_PRICE_CHANGE, updatePriceWithOrderViewStateItemGroup, mCurrentPrice={}, mPT={}", mCurrentPrice, mPriceType);
                mCurrentPrice = defaultItem.dispValue;
                setCurrentPrice(defaultItem.dispValue);
                onTradeInfoChanged((PriceType) defaultItem.value);
                if(DjHelper.isNullOrEmpty(defaultItem.dispValue)){
                    setIsUpdatePrice(false);
                }
            }
            else if(isSetPrice ){
                boolean isChecked = requestTradePrice(checkRequestEnable);
                if(!isAfter) {
                    onTradeTypeChanged(mTT);
                    if(isChecked)setTradeButtonEnabled(true);
                }
            }
        }else{
            mCurrentPrice = defaultItem.dispValue;
            setCurrentPrice(defaultItem.dispValue);
            onTradeInfoChanged((PriceType) defaultItem.value);
        }

    }

    @Override
    protected void updateInfoItem(Object event,ViewStateItemGroup itemGroup) {
        // Rows are rewritten only for a null event, a group flagged resetToDefault, or a CLEAR or
        // DEFAULT event; CLEAR also blanks the cost text and the message. DISABLE, KEEP and
        // ChangeType events without resetToDefault change nothing.
        if(itemGroup == null) return;

        boolean isClear = false;
        boolean isDefault = false;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    break;
                case CLEAR:
                    isClear = true;
                    isDefault = true;
                    break;
                case DEFAULT:
                    isDefault = true;
                    break;
                case KEEP:
                    break;

            }
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    break;
            }

        }

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}"
                        + ", itemGroup.resetToDefault={}",
                event,
                itemGroup.resetToDefault);

        if ((event != null) && !itemGroup.resetToDefault && !isDefault) return;
        for (Object tag : itemGroup.viewItemMap.keySet()) {

            if (tag instanceof TradeInfoType) {
                final TradeInfoType type = (TradeInfoType) tag;
                final ViewStateItem viewItem = itemGroup.viewItemMap.get(tag);
                if (viewItem == null) continue;
                if (type == TradeInfoType.TRADE_INFO_COST) {
                    // The label updates only for non-empty text, so an empty item keeps the
                    // previous label.
                    if(!DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                        mInfoCalcStockLabel.setText(viewItem.dispValue);
                    }

                    // 依買賣別與委託種類決定是否顯示估算股數
                    boolean isShowCost;

                    AppContextHolder.getAppBuildInfo();
                    boolean isForceShowStockQtyDesc = AppConfig.mForceShowStockQtyDescForAllOT;
                    // On the buy side the expression reduces to mOT != STK_MARGIN_SHORT for either
                    // flag value: STK_CASH shows the row and STK_MARGIN_SHORT hides it. On the
                    // sell side it shows only for an mOT other than STK_CASH, STK_MARGIN_LONG, and
                    // F_DAYTRADE when forced or STK_DAYTRADE when not. With neither side it always
                    // shows.
                    if (TradeViewHelper.isBuyAction(mBSType)) {
                        if(isForceShowStockQtyDesc) {
                            isShowCost = mOT == AccountType.STK_CASH
                                    || mOT == AccountType.F_DAYTRADE
                                    || mOT == AccountType.STK_MARGIN_LONG
                                    || mOT != AccountType.STK_MARGIN_SHORT;
                        }
                        else{
                            isShowCost = mOT == AccountType.STK_CASH
                                    || mOT == AccountType.F_DAYTRADE
                                    || mOT == AccountType.STK_MARGIN_LONG
                                    || mOT != AccountType.STK_MARGIN_SHORT;
                        }
                    }
                    else if(TradeViewHelper.isSellAction(mBSType)) {
                        if(isForceShowStockQtyDesc) {
                            isShowCost = (mOT != AccountType.STK_CASH
                                    && mOT != AccountType.F_DAYTRADE
                                    && mOT != AccountType.STK_MARGIN_LONG);

                        }else{
                            isShowCost = (mOT != AccountType.STK_CASH
                                    && mOT != AccountType.STK_DAYTRADE
                                    && mOT != AccountType.STK_MARGIN_LONG);
                        }
                    }
                    else{
                        isShowCost = true;
                    }

                    // INVISIBLE keeps the row's space when the cost estimate is off.
                    setInfoCalcStockVisible(isShowCost);
                    if (isClear) setCostText("");
                } else if (type == TradeInfoType.TRADE_INFO_UNIT) {
                    // Unit row visibility follows isNotOddLot on each pass, and a CLEAR also
                    // empties the message through showMessage.
                    setInfoTradeUnitVisible(isNotOddLot());
                    if(!DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                        mInfoTradeUnitLabel.setText(viewItem.dispValue);
                    }
                    if (isClear) {
                        showMessage("", "");
                    }
                }else if(type == TradeInfoType.TRADE_INFO_STOCK_MARGIN_INFO){
                    // The stock-margin-info value must be a String or null. It is copied into all
                    // five description views without changing their visibility.
                    String descString = (String)viewItem.value;
                    setInfoText(mInfoMarkShortSellDesc,descString);
                    setInfoText(mInfoMarkWarnMsgDesc,descString);
                    setInfoText(mInfoQtyMargesDesc,descString);
                    setInfoText(mInfoMainControlDesc,descString);
                    setInfoText(mInfoMarkDT,descString);
                }else{
                    // The remaining types are description rows, and each is hidden while
                    // mStockMarginInfo is null. With the force flag, a row shows only for a
                    // non-empty String value. Without it, a row shows when a symbol is selected
                    // unless its value is an empty String. TRADE_INFO_MAIN_CONTROL_DESC ignores
                    // both rules and shows whenever mainControlDesc is non-empty. Values must be
                    // String or null for the casts below.
                    boolean isShow = false;

                    if (mStockMarginInfo != null) {
                        AppContextHolder.getAppBuildInfo();
                        boolean isForceShowStockQtyDesc = AppConfig.mForceShowStockQtyDescForAllOT;
                        if (isForceShowStockQtyDesc) {
                            isShow = viewItem.value instanceof String
                                    && !DjHelper.isNullOrEmpty((String) viewItem.value);
                        } else {
                            isShow = TradeViewHelper.isNotEmpty(mSymbolID);
                            if (viewItem.value != null && viewItem.value instanceof String && DjHelper.isNullOrEmpty((String) viewItem.value)) {
                                isShow = false;
                            }
                        }
                        if (type == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC) {
                            isShow = !DjHelper.isNullOrEmpty(mStockMarginInfo.mainControlDesc);
                        }
                    }
                    if (type == TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC) {
                        setInfoMarkWarnMsgDescVisible(isShow);
                        setInfoText(mInfoMarkWarnMsgDesc,(String)viewItem.value);
                    } else if (type == TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC) {
                        setInfoMarkShortSellDescVisible(isShow);
                        setInfoText(mInfoMarkShortSellDesc,(String)viewItem.value);
                    } else if (type == TradeInfoType.TRADE_INFO_MARK_DT) {
                        setInfoMarkDTVisible(isShow);
                        setInfoText(mInfoMarkDT,(String)viewItem.value);
                    } else if (type == TradeInfoType.TRADE_INFO_MARGES_DESC) {
                        setInfoQtyMargesDescVisible(isShow);
                        setInfoText(mInfoQtyMargesDesc,(String)viewItem.value);
                    } else if (type == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC) {
                        setInfoMainControlDescVisible(isShow);
                        setInfoText(mInfoMainControlDesc,(String)viewItem.value);
                    }
                }


            }

        }


    }

    /**
     * Null and empty values both become an empty string. Separators across the dock are recomputed
     * after every call, and requestLayout lets the new text resize the row.
     */
    private void setInfoText(TextView view,String dispValue){
        if(DjHelper.isNullOrEmpty(dispValue)){
            view.setText("");
        }
        else{
            view.setText(dispValue);
        }
        TradeViewHelper.updateSlashSeparators(mTradeInfoDock);
        view.requestLayout();
    }

    /**
     * DISABLE disables and DEFAULT re-enables the mTT label, both as changes. ACCOUNT_CHANGE and a
     * null event count as clears. CLEAR, KEEP and other ChangeTypes change nothing unless the
     * group has a default item, which always forces the update. Passing the check rebuilds both
     * mTT lists from the group.
     */
    @Override
    protected void updateTtItem(Object event,ViewStateItemGroup itemGroup) {
        if (mTTGroup == null || itemGroup == null) {
            return;
        }
        boolean isEnabled = true;
        boolean isClear = false;
        boolean isChanged = false;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    break;
                case DEFAULT:
                    isEnabled = true;
                    isChanged = true;
                    break;
                case KEEP:
                    break;
            }
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case ACCOUNT_CHANGE:
                    isClear = true;
                    break;
            }
        }
        if(event == null) isClear = true;

        final boolean useDefault = itemGroup.defaultViewItem != null;
        if(useDefault){
            isChanged = true;
        }
        logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={},"
                        + " isChanged={}, useDefault={}, itemGroup.resetToDefault={}",
                event,isChanged,useDefault,itemGroup.resetToDefault);

        if (!isClear && !isChanged) return;
        mTTGroup.setEnabled(isEnabled);


        // Both lists are replaced, not merged. mSupportTTList receives every ProductType tag,
        // while mTTDatas keeps only the non-null items that resolveOddLotFlag allows for the
        // selected account, so it can be shorter.
        mTTDatas = new Vector<>();
        mSupportTTList = new ArrayList<>();
        for (Object tag : itemGroup.viewItemMap.keySet()) {
            if (tag instanceof ProductType) {
                final ProductType tt = (ProductType) tag;
                mSupportTTList.add(tt);
                final ViewStateItem viewItem = itemGroup.viewItemMap.get(tag);
                boolean addTT = true;
                //判斷目前的帳號是否允許此交易類別
                addTT = resolveOddLotFlag(mSelectAccount, addTT, tt);

                if(viewItem != null && addTT){
                    mTTDatas.add(viewItem);
                }
            }
        }
        // setTTFromViewItem ignores a default equal to the current mTT. updateTTIconVisibility may
        // then switch away from a type the account no longer allows.
        if (useDefault) {
            setTTFromViewItem(itemGroup.defaultViewItem);
        }
        updateTTIconVisibility();
    }

    /**
     * DISABLE and DEFAULT are changes, and a null event is a clear. Every ChangeType is a change
     * except VISIBLE_CHANGE with an mOT carried over from holdings, which returns at once. CLEAR
     * and KEEP change nothing unless the group has a default item.
     */
    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
        if (itemGroup == null || mOTGroup == null) return;

        boolean isEnabled = true;
        boolean isClear = false;
        boolean isChanged = false;
        if(event instanceof Pair2){
            Pair2<EventType,ClearMode> pair2 = (Pair2< EventType,ClearMode>) event;
            EventType eventType = pair2.first;
            ClearMode clearMode = pair2.second;
            switch (clearMode){
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    break;
                case DEFAULT:
                    isEnabled = true;
                    isChanged = true;
                    break;
                case KEEP:
                    break;
            }
        }else if(event instanceof ChangeType){
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    if (getHoldingToOrderOT() != null) return;
                    break;
            }
            isChanged = true;

        }
        isClear = event == null;
        if(itemGroup == null){
            itemGroup = mPresenter.createTtItem((Vector) null);
        }

        final boolean useDefault = itemGroup.defaultViewItem  != null;
        if(useDefault){
            isChanged = true;
        }
        if (!isClear && !isChanged) return;
        mOTGroup.setEnabled(isEnabled);

        // mSupportOTList is rebuilt in the group's key order, and that order decides the fallbacks
        // in cancelCostTask and selectOT.
        mSupportOTList = new ArrayList<>();
        for (Object tag : itemGroup.viewItemMap.keySet()) {
            if (tag instanceof AccountType) {
                final AccountType ot = (AccountType) tag;
                mSupportOTList.add(ot);
                final ViewStateItem viewItem = itemGroup.viewItemMap.get(tag);
                final DJOrderRadioButton orderBtn = (DJOrderRadioButton) mOTGroup
                        .findViewById(getButtonIdForOTType(ot));

                if (orderBtn == null || viewItem == null) continue;

                orderBtn.setTimeText(viewItem.dispValue);
                orderBtn.setVisibility(View.VISIBLE);

                // When the group is enabled, STK_MARGIN_LONG and STK_MARGIN_SHORT follow
                // isOTSupportedForTT, so both are disabled under STK_ODD. When it is disabled,
                // each button keeps its previous enabled state while the group itself is disabled.
                if (isEnabled) {
                    boolean isOTEnabled = isEnabled;
                    if(ot == AccountType.STK_MARGIN_LONG) {
                        isOTEnabled = isOTSupportedForTT(AccountType.STK_MARGIN_LONG,mTT);
                    }
                    else if(ot == AccountType.STK_MARGIN_SHORT){
                        isOTEnabled = isOTSupportedForTT(AccountType.STK_MARGIN_SHORT,mTT);
                    }

                    orderBtn.setEnabled(isOTEnabled);
                }
                orderBtn.setTag(viewItem.value);
            }
        }

        // The default is selected first; cancelCostTask then moves the selection off mOT if its
        // button is missing or disabled.
        if (useDefault) {
            selectOT((AccountType) itemGroup.defaultViewItem.value);
        }
        cancelCostTask();

    }

    /**
     * Checks the button for the current mOT. If it is missing or disabled and more than one mOT is
     * supported, the first list entry is selected, and selectOT moves on to the first enabled
     * entry if that one is disabled too. With one or no supported entries nothing changes. For
     * example, STK_MARGIN_SHORT under STK_ODD is disabled, so the selection falls back.
     */
    protected void cancelCostTask() {
        final DJOrderRadioButton orderBtn = (DJOrderRadioButton) mOTGroup
                .findViewById(getButtonIdForOTType(mOT));

        if(orderBtn == null || !orderBtn.isEnabled()){
            if(mSupportOTList != null
                    && mSupportOTList.size() > 1){
                selectOT(mSupportOTList.get(0));
            }
        }
    }

    /**
     * Only STK_ODD restricts anything: under it STK_MARGIN_LONG and STK_MARGIN_SHORT return false.
     * Every other pair, including a null mTT, returns true.
     */
    protected boolean isOTSupportedForTT(AccountType ot,ProductType tt) {
        if (tt == ProductType.STK_ODD) {
            if (ot == AccountType.STK_MARGIN_LONG) {
                return false;
            } else if (ot == AccountType.STK_MARGIN_SHORT) {
                return false;
            }
        }
        return true;
    }



    /**
     * INVISIBLE keeps the row's layout space, unlike the description rows, which collapse with
     * GONE.
     */
    protected void setInfoCalcStockVisible(boolean isVisible) {
        if (isVisible) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null type does nothing, and so does a type with no button in the layout. A disabled target
     * is replaced by the first enabled button among mSupportOTList entries, which must already be
     * built; if none is enabled, nothing is checked. An already checked button is not checked
     * again.
     */
    protected void selectOT(AccountType ot) {
        if (ot == null) return;
        final DJOrderRadioButton orderBtn = (DJOrderRadioButton) mOTGroup
                .findViewById(getButtonIdForOTType(ot));
        boolean isEnabled = true;
        if(orderBtn != null
                && !orderBtn.isEnabled()){
            isEnabled = false;
        }

        if(!isEnabled){
            for(AccountType supportOT : mSupportOTList){
                if(supportOT != null){
                    final DJOrderRadioButton supportBtn = (DJOrderRadioButton) mOTGroup
                            .findViewById(getButtonIdForOTType(supportOT));
                    if(supportBtn != null
                            && supportBtn.isEnabled()){
                        mOTGroup.check(supportBtn.getId());
                        return;
                    }
                }
            }
            return;

        }
        if (orderBtn != null && !orderBtn.isChecked()) {
            mOTGroup.check(orderBtn.getId());
        }
    }

    /**
     * 選擇TT的時候要順便設定下單交易的控制項
     * @param newItem
     */
    protected void setTTFromViewItem(ViewStateItem newItem) {
        // newItem.value must be a ProductType. Choosing the current mTT does nothing; otherwise
        // the label text is set before changeTradeType switches the form.
        if (newItem == null
                || ((ProductType) newItem.value) == mTT) return;
        mTTGroup.setText(newItem.dispValue);
        changeTradeType((ProductType) newItem.value);

    }

    /**
     * Hidden with INVISIBLE, so the row keeps its space.
     */
    protected void setInfoTradeUnitVisible(boolean isVisible) {
        if (isVisible) {
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * If the dock has no child that is present and not GONE, the margin drops to 0 at once;
     * INVISIBLE children count as present. Otherwise the height is read after the next global
     * layout so it reflects the new visibility, and the listener removes itself so it fires once
     * per call. The value is mTradeInfoDock's measured height plus its top and bottom margins,
     * e.g. 60 + 8 + 4 = 72. Its layout params must be MarginLayoutParams.
     */
    public void updateTopMaskMargin(final ViewGroup tradeInfoDock){
        if(tradeInfoDock == null) return;
        boolean isGone = true;
        for(int i = 0 ; i < tradeInfoDock.getChildCount(); ++i){
            View child = tradeInfoDock.getChildAt(i);
            if(child == null
                    || child.getVisibility() == View.GONE){
                continue;
            }
            isGone = false;
            break;
        }

        if(isGone){
            mSelectSymbolControl.setTopMaskExtraMargin(0);
        }
        else{
            tradeInfoDock.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            tradeInfoDock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) mTradeInfoDock.getLayoutParams());
                            int height = mTradeInfoDock.getMeasuredHeight() + params.topMargin + params.bottomMargin;

                            mSelectSymbolControl.setTopMaskExtraMargin(height);

                        }
                    });
        }


    }

    /**
     * Each info setter below hides with GONE and then recomputes the top mask margin, because the
     * dock height may have changed.
     */
    public void setInfoMarkDTVisible(boolean isVisible) {
        if (isVisible) {
            mInfoMarkDT.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkDT.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);

    }

    public void setInfoMarkShortSellDescVisible(boolean isVisible) {
        if (isVisible) {
            mInfoMarkShortSellDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkShortSellDesc.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    public void setInfoMarkWarnMsgDescVisible(boolean isVisible) {
        if (isVisible) {
            mInfoMarkWarnMsgDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkWarnMsgDesc.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    public void setInfoQtyMargesDescVisible(boolean isVisible) {

        if (isVisible) {
            mInfoQtyMargesDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoQtyMargesDesc.setVisibility(View.GONE);
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    /**
     * Visibility is written only when it differs, yet the margin is recomputed on every call.
     */
    public void setInfoMainControlDescVisible(boolean isVisible) {
        if (isVisible) {

            if(mInfoMainControlDesc.getVisibility() != View.VISIBLE){
                mInfoMainControlDesc.setVisibility(View.VISIBLE);
            }

        } else {
            if(mInfoMainControlDesc.getVisibility() == View.VISIBLE) {
                mInfoMainControlDesc.setVisibility(View.GONE);
            }
        }
        updateTopMaskMargin(mTradeInfoDock);
    }

    @Override
    public void showBSType(OrderSide newType) {
        // Tab ids of 0 or less, including -1 for an unmapped side, leave the group unchanged.
        int newTabId = getTabIdForBSType(newType);
        if (newTabId > 0) {
            mBSGroup.check(newTabId);
        }
    }

    @Override
    public void onTabChanged(int tabId) {
        // A tab with no OrderSide counts as day trade only when it is ID_DAY_TRADE_TAB. Entering
        // that mode switches mOT to STK_CASH if needed, sets mIsDayTradeSelect and assigns
        // OrderSide.S to mBSType directly. Pressing the tab again while already in the mode leaves
        // result null. Any mapped tab leaves the mode.
        OrderSide result = getBSTypeForTabId(tabId);
        if (result == null) {
            //選了當沖
            if (tabId == ID_DAY_TRADE_TAB) {
                if (!mIsDayTradeSelect) {
                    OrderSide action = OrderSide.S;
                    if (mOT != AccountType.STK_CASH) {
                        mOTGroup.check(getButtonIdForOTType(AccountType.STK_CASH));
                    }
                    mIsDayTradeSelect = true;
                    mBSType = action;
                    result = action;
                }
            }
        } else {
            mIsDayTradeSelect = false;
        }


        // Work runs when the side changes or while in day-trade mode. In that mode setBSType is
        // skipped because mBSType was already assigned above. For example, tapping the day-trade
        // tab with mOT STK_MARGIN_LONG checks the cash button, notifies OrderSide.S and
        // re-evaluates the day-trade tab.
        if (result != mBSType || mIsDayTradeSelect) {
            if (!mIsDayTradeSelect) setBSType(result);

            logger.debug("onTabChanged, mBSType={}", mBSType);
            updateBSType(result);
            notifyOrderSide(result);


            checkDayTradeBtnState(mTT,mSelectAccount,mStockMarginInfo);
        }
    }

    /**
     * Visibility asks TradeDefaults.isShowSellDayTrade with S, STK_NORMAL and true, so it depends
     * on the account alone. Enablement asks again with the real tt and the symbol's canDayTrade,
     * which is false without margin info. A hidden tab keeps its previous enabled state, and the
     * mode is left at the end if the tab became unusable.
     */
    protected void checkDayTradeBtnState(ProductType tt,TradeAccount selectAccount,StockMarginInfo stockMarginInfo){
        boolean canSymbolDayTrade = false;
        if(stockMarginInfo != null){
            canSymbolDayTrade = stockMarginInfo.canDayTrade;
        }
        boolean showDayTrade = TradeDefaults.isShowSellDayTrade(OrderSide.S,
                ProductType.STK_NORMAL,
                selectAccount,
                true);
        logger.debug("TRACE_DAY_TRADE, checkDayTradeBtnState, stockMarginInfo={}, canSymbolDayTrade={}, showDayTrade={}",
                stockMarginInfo, canSymbolDayTrade, showDayTrade);
        onTradingChanged(showDayTrade);
        if(showDayTrade) {
            boolean enableDayTrade = TradeDefaults.isShowSellDayTrade(OrderSide.S,
                    tt,
                    selectAccount, canSymbolDayTrade);

            if(enableDayTrade){
                setDayTradeTabEnabled(true);
            }
            else{
                setDayTradeTabEnabled(false);
            }
        }

        selectDayTradeTabIfNeeded();
    }

    /**
     * Visibility is written only when it differs. Backgrounds are recomputed only then, since only
     * then has the count of visible order-side tabs changed.
     */
    private void onTradingChanged(boolean isTrading){
        final View broker = getDayTradeTab();
        boolean isChanged = false;
        if(broker != null){
            if(isTrading) {
                if(broker.getVisibility() != View.VISIBLE){
                    isChanged = true;
                    broker.setVisibility(View.VISIBLE);
                }
            }
            else{
                if(broker.getVisibility() == View.VISIBLE){
                    isChanged = true;
                    broker.setVisibility(View.GONE);
                }
            }
        }

        if(isChanged){
            updateBSGroupBackground();
        }

    }

    /**
     * refreshTTSelection runs first, so mTT may switch before the icon is judged. A null or
     * single-entry mTTDatas hides the icon with INVISIBLE.
     */
    protected void updateTTIconVisibility() {
        refreshTTSelection();
        if (mTTDatas == null || mTTDatas.size() < 2) {
            if (mTTIcon.getVisibility() == View.VISIBLE) {
                mTTIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mTTIcon.getVisibility() != View.VISIBLE) {
                mTTIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Acts only when the current mTT is STK_AFTER or STK_ODD and resolveOddLotFlag no longer
     * allows it, given whether mTTDatas holds that type. Each allowed entry is then passed to
     * setTTFromViewItem in list order, and entries equal to the current mTT are skipped there.
     */
    protected void refreshTTSelection() {
        final ViewStateItem afterViewItem = findViewItemByType(mTTDatas, ProductType.STK_AFTER);

        final ViewStateItem oddViewItem = findViewItemByType(mTTDatas, ProductType.STK_ODD);

        boolean afterAllow = resolveOddLotFlag(mSelectAccount, afterViewItem != null, ProductType.STK_AFTER);
        boolean oddAllow = resolveOddLotFlag(mSelectAccount, oddViewItem != null, ProductType.STK_ODD);

        boolean checkChangeAfter = (!afterAllow && (mTT == ProductType.STK_AFTER));
        boolean checkChangeOdd = (!oddAllow && (mTT == ProductType.STK_ODD));
        boolean isNeedFlushTTList = (checkChangeAfter || checkChangeOdd);

        if (isNeedFlushTTList) {
            for (ViewStateItem data : mTTDatas) {
                if (data != null) {
                    final ProductType addTT = (ProductType) data.value;

                    final ViewStateItem viewItem = findViewItemByType(mTTDatas, addTT);
                    boolean addCurrentTT = resolveOddLotFlag(mSelectAccount, viewItem != null, addTT);

                    if (!addCurrentTT) continue;
                    setTTFromViewItem(data);
                }
            }
        }

    }

    /**
     * 自訂背景圖
     */
    private void updateBSGroupBackground(){
        // Only visible children count. A single visible tab gets the center drawable. With
        // several, the first gets the left rounded drawable, the last the right rounded one and
        // the rest the center one; three visible tabs become left, center, right, and hiding one
        // leaves left, right.
        if(mBSGroup == null){
            return;
        }

        List<View> views = new ArrayList<>();

        final int childCount = mBSGroup.getChildCount();
        if(childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View view = mBSGroup.getChildAt(i);
                if(view != null){
                    if(view.getVisibility() == View.VISIBLE){
                        views.add(view);
                    }
                }
            }

            for (int i = 0;i <views.size();++i){
                View view = views.get(i);
                if(i == 0){
                    if(views.size() == 1){
                        view.setBackgroundResource(
                                AppResIds.drawable.drawable_trade_order_bg_corner_0dp_sell_center);
                    }
                    else {
                        view.setBackgroundResource(
                                AppResIds.drawable.drawable_trade_order_bg_corner_5dp_buy_left);
                    }
                }
                else if(i == views.size() - 1){
                    view.setBackgroundResource(
                            AppResIds.drawable.drawable_trade_order_bg_corner_5dp_sell_right);
                }
                else{
                    view.setBackgroundResource(
                            AppResIds.drawable.drawable_trade_order_bg_corner_0dp_sell_center);
                }
            }
        }

    }

    /**
     * 如果選到當沖Tab，但是狀態又不允許這時候需要選回當沖Tab
     */
    protected void selectDayTradeTabIfNeeded(){
        // Runs only in day-trade mode with the tab present. If the tab is hidden or disabled, or
        // mOT is a margin type, the tab for OrderSide.S is checked through selectDayTradeTab.
        boolean isNeedSelect = false;
        if(mIsDayTradeSelect){
            View dayTradeTab = getDayTradeTab();
            if(dayTradeTab != null) {
                if (dayTradeTab.getVisibility() != View.VISIBLE
                        || !dayTradeTab.isEnabled()
                        || (mOT == AccountType.STK_MARGIN_LONG)
                        || (mOT == AccountType.STK_MARGIN_SHORT)) {
                    isNeedSelect = true;
                }
            }
        }

        if(isNeedSelect){
            selectDayTradeTab();
        }
    }

    /**
     * 選擇當沖Tab的動作
     */
    protected void selectDayTradeTab(){
        // Checks the tab mapped to OrderSide.S with no fallback, so an unmapped side passes -1 to
        // check.
        mBSGroup.check(getBSTabId(OrderSide.S, false));

    }

    /**
     * Looks up the tab for a null side. show lets a missing tab fall back to ID_DAY_TRADE_TAB, and
     * a remaining -1 falls back to the OrderSide.S tab; for example, show false with no null-side
     * tab gives the S tab.
     */
    protected void setDayTradeTabChecked(boolean show){
        if(mBSGroup == null){
            return;
        }
        int id = getBSTabId(null,show);
        if(id == -1){
            id = getTabIdForBSType(OrderSide.S);
        }
        mBSGroup.check(id);
    }

    /**
     * 取得BS Tab的RadioButtonId
     * @param side
     * @param ifNotFound
     * @return
     */
    protected int getBSTabId(OrderSide side,boolean ifNotFound){
        // A -1 from getTabIdForBSType means no tab. ifNotFound turns it into ID_DAY_TRADE_TAB;
        // otherwise -1 is returned.
        int resultId = getTabIdForBSType(side);
        if(resultId == -1){
            if(ifNotFound){
                resultId = ID_DAY_TRADE_TAB;
            }
        }
        return resultId;
    }
    /**
     * Does nothing when the group or the day-trade tab is absent.
     */
    protected void setDayTradeTabEnabled(boolean enabled){
       View tab = getDayTradeTab();
        if (tab != null) {
            tab.setEnabled(enabled);
        }
    }
    /**
     * Returns null when mBSGroup is unbound or holds no view with ID_DAY_TRADE_TAB; all three
     * callers check for null.
     */
    protected View getDayTradeTab(){
        View tab = null;
        if(mBSGroup != null){
            tab = mBSGroup.findViewById(ID_DAY_TRADE_TAB);
        }
        return tab;
    }

    /**
     * A request to enable becomes false under STK_AFTER or when no symbol is selected, and
     * otherwise stays true; a disable request passes through unchanged. The request button then
     * mirrors the picker's active mode, read after setUnitEnabled.
     */
    protected void updatePriceEnableState(boolean enable,ProductType tt){
        boolean isEnable = enable;

        if(enable){
            if (tt == ProductType.STK_AFTER
                    || DjHelper.isNullOrEmpty(mSymbolID)) {
                isEnable = false;
            } else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                isEnable = true;
            }
        }

        setUnitEnabled(isEnable);

          setRequestPriceBtnEnabled(getCurrentPriceEnable());
    }

    /**
     * Quantity input is closed only for odd-lot emerging-stock orders, the rule the presenter
     * applies to the quantity field (BaseTradeOrderPresenter.isQtyAdjustable).
     */
    protected boolean isQtyInputEnabled() {
        // Compares two distinct ProductType types: mTradeType against the djcore EmgStock, and mTT
        // against STK_ODD. For example, EmgStock with STK_NORMAL gives true.
        return !(mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock && mTT == ProductType.STK_ODD);
    }

    /**
     * Must run after mRequestPriceBtn is bound, since a null button gets no listener. A manual
     * click passes false, unlike the presenter-driven requests in updatePriceItem, which pass
     * checkRequestEnable.
     */
    protected void initRequestPriceButton(){
        if(mRequestPriceBtn != null) {
            mRequestPriceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestTradePrice(false);
                }
            });
        }
    }

    //現價是否是可選擇
    protected boolean getCurrentPriceEnable(){
        // Callers must ensure mPriceSelectPicker is bound, since it is read without a null check.
        return mPriceSelectPicker.getActiveMode();
    }

    protected void setRequestPriceBtnEnabled(boolean enabled){
        if(mRequestPriceBtn != null) {
           mRequestPriceBtn.setEnabled(enabled);
        }
    }

    /**
     * Condition items are ignored: the override has no body, so presenter condition updates leave
     * this form unchanged.
     */
    @Override
    protected void updateCondItem(Object event,ViewStateItemGroup itemGroup) {
    }
}
