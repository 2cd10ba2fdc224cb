/*
 * Drives the regular-board and odd-lot five-price keyboards of the stock order page from presenter
 * callbacks. updateButtonItem reads either an event/clear-mode pair or a ChangeType and then loads
 * the last price, resets both keyboards, or starts or stops live trading on whichever keyboard is
 * visible. mIsTTSet records which keyboard a trading-session change is sent to.
 * checkTTQualification moves the session selection off the after-hours session when the selected
 * account does not qualify for it.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.quoteodd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.DaqAbsBaseTradeOrderStockPresenterCbViewV3;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

/**
 * 類別描述: 股票下單頁面，個股盤中零股交易 abstract 父類別<br/>
 **/

public abstract class DaqAbsBaseTradeOrderStockQuoteOddPresenterCbView extends DaqAbsBaseTradeOrderStockPresenterCbViewV3
{
    /**
     * Radio group for choosing between the regular-board and odd-lot session sets.
     */
    protected DJRadioGroup mTTSetOddGroup;
    protected DJRadioGroup mOddTTGroup;
    protected FlashPlaceWidget mOddTradeFivePriceKeyboard;
    protected ViewGroup mTTOddGroupDock;
    protected ViewGroup mTTSetGroupDock;
    /**
     * True while the regular-board keyboard owns session changes; false routes them to the odd-lot
     * keyboard. Starts on the regular board.
     */
    protected boolean mIsTTSet = true;
    protected boolean mForceUpdateSetOddPrice = true;
    /**
     * Resource ids the subclasses use to identify the regular-board and odd-lot buttons in the
     * radio groups.
     */
    protected int mTTSetBtnId = AppResources.IdRes.id_tt_set_btn;
    protected int mTTOddBtnId = AppResources.IdRes.id_tt_odd_btn;
    /**
     * 零股盤中 id
     */
    protected int mOddTTIntradayBtnId = AppResources.IdRes.id_stock_odd_intraday;
    /**
     * 零股盤後 id
     */
    protected int mOddTTAfterBtnId = AppResources.IdRes.id_stock_odd_after;

    /**
     * DaqAbsBaseTradeOrderStockQuoteOddPresenterCbView
     *
     * @param context      Context
     * @param attributeSet AttributeSet
     */
    public DaqAbsBaseTradeOrderStockQuoteOddPresenterCbView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Description: 依事件狀態更新整股與零股五檔鍵盤
     *
     * @param pairObj Object
     * @param group   ViewStateItemGroup
     */
    @Override
    protected void updateButtonItem(Object pairObj, ViewStateItemGroup group)
    {
        // Both keyboards are dereferenced below, but only the regular one is null-checked here, so
        // the odd-lot keyboard must be bound before any callback arrives.
        if (group != null && mTradeFivePriceKeyboard != null)
        {
            boolean needRefresh = false;
            boolean needLoading;
            // The flags start as no-ops. Each branch turns on only the work its event needs, and
            // the shared block after the branches carries it out.
            EventType eventType = null;
            ClearMode clearModel;
            boolean needLastPrice = false;
            boolean needClearBottomDynamic = false;
            //用 needClearBottomDynamic 判斷是否需要清單(下單 tab 的內容)
            if (pairObj instanceof Pair2)
            {
                needRefresh = true;
                Pair2<EventType, ClearMode> pair2 = (Pair2<EventType, ClearMode>) pairObj;
                eventType = pair2.first;
                clearModel = pair2.second;
                // DISABLE resets both keyboards. DEFAULT with a product change and a known symbol
                // reloads the last price. CLEAR with an explicit clear event, or with no symbol,
                // readies a fresh order and resets both keyboards. Any other mode does nothing
                // further.
                switch (clearModel)
                {
                    case DISABLE:
                    {
                        needLoading = false;
                    }
                    break;
                    case DEFAULT:
                    {
                        needLoading = true;
                        if (eventType == EventType.CHANGE_PRODUCT)
                        {
                            if (!DjHelper.isNullOrEmpty(mSymbolID))
                            {
                                needLastPrice = true;
                            }
                        }
                    }
                    break;
                    case CLEAR:
                    {
                        needLoading = true;
                        if (eventType == EventType.ON_CLEAR)
                            needClearBottomDynamic = true;
                        else if (DjHelper.isNullOrEmpty(mSymbolID))
                            needClearBottomDynamic = true;

                    }
                    break;
                    default:
                    {
                        needLoading = true;
                    }
                    break;
                }
            }
            else
            {
                // A ChangeType is handled fully inside this branch. The flags are then forced to
                // no-op values, so the shared block below is skipped because pairObj is non-null
                // and needRefresh is false.
                if (pairObj instanceof ChangeType)
                {
                    switch ((ChangeType) pairObj)
                    {
                        case TT_CHANGE:
                        {
                            // mTT is sent only to the keyboard for the active board, so the
                            // inactive keyboard keeps its previous session.
                            if (mIsTTSet)
                            {
                                mTradeFivePriceKeyboard.setTT(mTT);
                            }
                            else
                            {
                                mOddTradeFivePriceKeyboard.setTT(mTT);
                            }
                        }
                        break;
                        case VISIBLE_CHANGE:
                        {
                            // Start or stop applies only to keyboards that are currently visible,
                            // and only once a symbol is chosen. Without a symbol neither keyboard
                            // is touched.
                            if (mIsVisible)
                            {
                                if (!DjHelper.isNullOrEmpty(mSymbolID))
                                {
                                    if (mTradeFivePriceKeyboard.getVisibility() == VISIBLE)
                                    {
                                        mTradeFivePriceKeyboard.startTrading();
                                    }

                                    if (mOddTradeFivePriceKeyboard.getVisibility() == VISIBLE)
                                    {
                                        mOddTradeFivePriceKeyboard.startTrading();
                                    }
                                }
                            }
                            else
                            {
                                if (!DjHelper.isNullOrEmpty(mSymbolID))
                                {
                                    if (mTradeFivePriceKeyboard.getVisibility() == VISIBLE)
                                    {
                                        mTradeFivePriceKeyboard.stopTrading();
                                    }
                                    if (mOddTradeFivePriceKeyboard.getVisibility() == VISIBLE)
                                    {
                                        mOddTradeFivePriceKeyboard.stopTrading();
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                // A null pairObj also reaches this point. It passes the pairObj == null test
                // below, but with needLastPrice and needClearBottomDynamic false it changes
                // nothing.
                needRefresh = false;
                needLastPrice = false;
                needClearBottomDynamic = false;
                needLoading = true;
            }

            if (pairObj == null || needRefresh)
            {
                if (needLoading)
                {
                    // Example: DEFAULT plus CHANGE_PRODUCT with a symbol set gives needLoading
                    // true and needLastPrice true, so each visible keyboard loads that symbol's
                    // last price.
                    if (needLastPrice)
                    {
                        if (mTradeFivePriceKeyboard.getVisibility() == VISIBLE)
                        {
                            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
                        }
                        if (mOddTradeFivePriceKeyboard.getVisibility() == VISIBLE)
                        {
                            mOddTradeFivePriceKeyboard.setLastPrice(mSymbolID);
                        }
                    }
                    if (needClearBottomDynamic)
                    {
                        // The order is first readied for a new entry, and then both keyboards drop
                        // their state, so neither keeps stale prices.
                        onTradeOrderReady();
                        mTradeFivePriceKeyboard.reset();
                        mOddTradeFivePriceKeyboard.reset();
                    }
                }
                else
                {
                    // Reached only for DISABLE, which clears both keyboards whether or not they
                    // are visible.
                    mTradeFivePriceKeyboard.reset();
                    mOddTradeFivePriceKeyboard.reset();
                }
            }
        }
    }

    @Override
    protected void checkTTQualification()
    {
        //判斷一般盤有沒有盤後，如果沒有就把盤後改為當日有效
        boolean otherToDay = findItemByValue(mTTDatas, ProductType.STK_AFTER) != null;

        // The account's after-hours eligibility is resolved with a flag that records whether the
        // session list offers STK_AFTER at all.
        boolean isMaket = resolveAccountFlag(mSelectAccount, otherToDay, ProductType.STK_AFTER);
        //如果現在一般盤是盤後，沒有盤後資格，要修正為當日有效
        if (!isMaket && (mTT == ProductType.STK_AFTER))
        {
            // Only the first allowed item in mTTDatas is passed to updateTTSelection and selected.
            for (ViewStateItem item : mTTDatas)
            {
                if (item != null)
                {
                    // Each item's value is taken to be a ProductType. An item holding anything
                    // else would raise a ClassCastException.
                    ProductType type = (ProductType) (item.value);
                    boolean isOtherTTTypeExist = findItemByValue(mTTDatas, type) != null;
                    // If no item passes the account check, the loop finishes without a change and
                    // STK_AFTER stays selected.
                    if (resolveAccountFlag(mSelectAccount, isOtherTTTypeExist, type))
                    {
                        updateTTSelection(item);
                        break;
                    }
                }
            }
        }
    }


}
