/*
 * Abstract base for one order-entry panel inside an order screen. It holds the selected symbol,
 * account, order side, price type, current price and quantity, plus callback listeners that the
 * enclosing view installs through the setter methods. Subclasses build their widgets in initView,
 * which the constructor calls, and implement the display and validation operations such as price
 * refresh, limit/market mode and order readiness. The concrete behaviour here stores state and
 * listeners, picks a symbol-name color from the settle state, and asks a keyboard controller over
 * the event bus to open a numeric keyboard.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 下單頁 基類-國內
 */
public abstract class AbsTradeOrderMultiSubView extends LinearLayout implements View.OnClickListener {

    /**
     * Starting values for mCurrentQty and mCurrentPrice, so both hold a non-null string before any
     * input arrives.
     */
    public static final String INIT_QTY = "";
    public static final String INIT_PRICE = "";

    public static final String RESET_INFO_VALUE = "-";

    /*
    -------------------------- 共用資訊 在單式裡是單一個、在複式裡是多個 需要---------------------------
     */
    protected String mSymbolData;

    protected TradeQueryToolbarView mAccountSpinner;
    protected TradeAccount mSelectAccount;
    protected List<TradeAccount> mAccountList;

    protected AbsTradeOrderView.AccountChangeListener mAccountChangeListener;

    /**
     * Defaults to the buy side, so getTabType returns OrderSide.B until a subclass changes it.
     */
    protected OrderSide mTabType = OrderSide.B;
    protected PriceType mPriceType;//一開始就有null指標

    protected AbsTradeOrderView.TabTypeChangeListener mTabTypeChangeListener;
    protected AbsTradeOrderView.SymbolSelectClickListener mSelectSymbolClickListener;

    protected XButton mLimitButton;
    protected TradeOrderFutureView.LimitPriceClickListener mLimitPriceClickListener;
    protected XButton mMarketButton;

    /*
    -------------------------- 下單頁 各自資訊 在單式裡是單一個、在複式裡是多個 需要---------------------------
     */

    protected AbsTradeOrderView.QtySelectClickListener mQtySelectClickListener;
    protected AbsTradeOrderView.QtyChangeListener mQtyChangeListener;
    protected boolean mIsPricePickerEdit = false;
    protected String mCurrentQty = INIT_QTY;
    protected XNumberPicker mQtySelectPicker;

    protected AbsTradeOrderView.PriceSelectClickListener mPriceSelectClickListener;
    protected AbsTradeOrderView.PriceChangeListener mPriceChangeListener;
    protected String mCurrentPrice = INIT_PRICE;
    protected XNumberPicker mPriceSelectPicker;

    /**
     * 記錄可下單數量
     */
    protected String mHoldingToOrderQty = "";

    /**
     * 初始化下單頁元件
     */
    protected abstract void initView();

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    /**
     * Calls initView after this class's field initializers have run, so mTabType, mCurrentQty and
     * mCurrentPrice already hold their defaults. It runs before any subclass field initializer,
     * however. A subclass field that has an initializer is assigned again after initView returns,
     * so initView must not rely on such fields or set them.
     */
    public AbsTradeOrderMultiSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Sets the price picker's hint text.
     */
    public abstract void setPriceHintText(String hintText);

    /**
     * 更新商品資訊
     */
    public abstract void updateSymbolInfo(String symbolCode, String lotSize, SettleState settle);

    /**
     * Stores the symbol as given. A null is allowed, and openNumericKeyboard sends it as an empty
     * string.
     */
    public void setSymbolData(String symb) {
        this.mSymbolData = symb;
    }

    public String getSymbolData() {
        return mSymbolData;
    }

    public abstract void setPriceLoading(boolean loading);

    /**
     * 更新在此下單頁的所有控件開關
     *
     * @param isTradeLocked          是否被鎖住
     * @param updateLimitMarketState 是否要更新[市價][限價]狀態
     */
    public abstract void setControlsEnabled(boolean isTradeLocked, boolean updateLimitMarketState);

    protected abstract void resetView();

    public abstract void setQtyHintText(String hintText);

    public abstract void setLimitMode(boolean isLimit);

    /**
     * Shows the no-account hint and tells the account listener the account changed.
     */
    public abstract void showNoAccount();

    public abstract void refreshInfoValue(String value);

    public abstract void setSelectAccount(TradeAccount account);

    public abstract void setPriceEnabled(boolean enable);

    public abstract void refreshPrice();

    public abstract boolean isValidPrice(String price);

    public abstract void setQtyEnabled(boolean enable);

    /**
     * Shows or hides the progress bar of the info value (premium or margin).
     */
    public abstract void setInfoProgressVisible(boolean visible);

    /**
     * 判斷是否啟用送出按鈕
     *
     * @return true 可送出鈕
     */
    public abstract boolean isOrderReady();

    /**
     * History symbols always take the hint color, whatever the settle state. Otherwise
     * StopTrading, ExtendTrading and SimulateTrading4 fall through to the settle color, and every
     * other state gets the normal name color. For example, (false, ExtendTrading) gives
     * color_TRA_OptionMSymblNameSettle. A null settleState with isHistorySymbol false throws
     * NullPointerException at the switch.
     */
    protected int getSymbolNameColor(boolean isHistorySymbol, SettleState settleState) {
        if (isHistorySymbol) {
            return AppResources.ColorIds.color_TRA_OptionMSymblNameHint;
        } else {
            switch (settleState) {
                case StopTrading:
                case ExtendTrading:
                case SimulateTrading4:
                    return AppResources.ColorIds.color_TRA_OptionMSymblNameSettle;
            }
            return AppResources.ColorIds.color_TRA_OptionMSymblName;
        }
    }

    /**
     * Copies mSymbolData into a local, so a null symbol is sent as an empty string, and leaves the
     * config's second symbol slot empty. The request goes out by name through EventBus, so it
     * takes effect only if something listens for this receiver and action pair.
     */
    public void openNumericKeyboard(TradeKeyboardConstants.KeyboardType type, NumericEditText view, View parentView) {
        String symb = "";
        if (mSymbolData != null) {
            symb = mSymbolData;
        }
        // 通知鍵盤控制器開啟數字鍵盤
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerOpen", new TradeKeyboardConstants.KeyboardConfig(type, view, null, symb, "", parentView));
    }

    public abstract void reloadLimitPrice();

    public abstract void setMarketEnabled(boolean enable);

    public abstract void loadDefaults();

    /**
     * Each listener setter keeps a single listener and replaces any earlier one, and passing null
     * clears it. Nothing in this class invokes these listeners, so subclasses decide when they
     * fire.
     */
    public void setOnQtySelectClickListener(AbsTradeOrderView.QtySelectClickListener listener) {
        this.mQtySelectClickListener = listener;
    }

    public void setOnQtyChangeListener(AbsTradeOrderView.QtyChangeListener listener) {
        this.mQtyChangeListener = listener;
    }

    public abstract void clearSymbolData();

    public abstract void setOnSelectSymbolClickListener(AbsTradeOrderView.SymbolSelectClickListener listener);

    public void setOnAccountChangeListener(AbsTradeOrderView.AccountChangeListener listener) {
        mAccountChangeListener = listener;
    }

    public void setOnTabTypeChangeListener(AbsTradeOrderView.TabTypeChangeListener listener) {
        mTabTypeChangeListener = listener;
    }

    public void setOnLimitPriceClickListener(TradeOrderFutureView.LimitPriceClickListener listener) {
        mLimitPriceClickListener = listener;
    }

    public void setOnPriceSelectClickListener(AbsTradeOrderView.PriceSelectClickListener listener) {
        this.mPriceSelectClickListener = listener;
    }

    public void setOnPriceChangeListener(AbsTradeOrderView.PriceChangeListener listener) {
        this.mPriceChangeListener = listener;
    }

    public abstract void showPriceSelector();

    /**
     * Nothing in this class assigns mSelectAccount, so this returns null until a subclass sets it,
     * for example in its setSelectAccount.
     */
    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }

    public OrderSide getTabType() {
        return mTabType;
    }

    public abstract String getCurrentPrice();

    public abstract String getCurrentQty();

    public abstract void setCurrentPrice(String price);

    public abstract void setCurrentQty(String qty);

    /**
     * Stores the quantity text unparsed; this class never validates or converts it.
     */
    public void setHoldingToOrderQty(String mHoldingToOrderQty) {
        this.mHoldingToOrderQty = mHoldingToOrderQty;
    }

    public String getHoldingToOrderQty() {
        return mHoldingToOrderQty;
    }

}
