/*
 * Abstract base for one order-entry panel that tracks a pair of symbols and passes both to the
 * numeric keyboard request. It keeps the account, order side, price type, current price and
 * quantity, and the callback listeners installed by the enclosing view. It also holds a
 * NORMAL/DISABLE view-state flag and a flag recording whether the limit/market buttons were
 * clicked. Subclasses create widgets in initView, called from the constructor, and implement the
 * display, validation and readiness operations. This class only stores state, picks the
 * symbol-name color and posts the keyboard event.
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
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 下單頁 基類-國內
 */
public abstract class AbsTradeOrderMultiSubView2 extends LinearLayout implements View.OnClickListener {

    /**
     * Two-state flag read back through getViewState. enableView and disableView only change this
     * value and touch no widget themselves.
     */
    public enum ViewState {
        NORMAL,
        DISABLE
    }

    public static final String INIT_QTY = "";
    public static final String INIT_PRICE = "";

    public static final String RESET_INFO_VALUE = "-";

    /*
    -------------------------- 共用資訊 在單式裡是單一個、在複式裡是多個 需要---------------------------
     */
    protected String mSymbolData;
    /**
     * Second symbol of the pair. setSymbols overwrites it only with non-null values, so it can
     * outlive a change of the first symbol.
     */
    protected String mSymbolData2;

    protected TradeQueryToolbarView mAccountSpinner;
    protected TradeAccount mSelectAccount;
    protected List<TradeAccount> mAccountList;

    protected AbsTradeOrderView2.AccountChangeListener mAccountChangeListener;

    protected OrderSide mTabType = OrderSide.B;
    protected PriceType mPriceType;//一開始就有null指標

    protected AbsTradeOrderView2.TabTypeChangeListener mTabTypeChangeListener;
    protected AbsTradeOrderView2.SymbolSelectClickListener mSelectSymbolClickListener;

    protected XButton mMarketButton,mLimitButton;
    protected TradeOrderFutureView.LimitPriceClickListener mLimitPriceClickListener;

    /*
    -------------------------- 下單頁 各自資訊 在單式裡是單一個、在複式裡是多個 需要---------------------------
     */

    protected AbsTradeOrderView2.QtySelectClickListener mQtySelectClickListener;
    protected AbsTradeOrderView2.QtyChangeListener mQtyChangeListener;
    protected boolean mIsPricePickerEdit = false;
    protected String mCurrentQty = INIT_QTY;
    protected XNumberPicker mQtySelectPicker;

    protected AbsTradeOrderView2.PriceSelectClickListener mPriceSelectClickListener;
    protected AbsTradeOrderView2.PriceChangeListener mPriceChangeListener;
    protected String mCurrentPrice = INIT_PRICE;
    protected XNumberPicker mPriceSelectPicker;

    /**
     * 紀錄可下單數量
     */
    protected String mHoldingToOrderQty = "";

    /**
     * 初始化下單頁元件
     */
    protected abstract void initView();

    /**
     * 用來記錄 限/市 兩個button
     * 確認是否被點擊過
     */
    protected boolean mIsLimitBtnClicked = false;

    /**
     * Public and mutable, so callers can also change it directly without going through enableView
     * or disableView.
     */
    public ViewState mViewState = ViewState.NORMAL;

    /**
     * 給外部用的函式
     */
    public void enableView(){
        mViewState = ViewState.NORMAL;
    }

    public void disableView(){
        mViewState = ViewState.DISABLE;
    }

    public ViewState getViewState(){
        return mViewState;
    }

    /**
     * The first symbol is always replaced, even by null, while a null second symbol leaves the
     * previous one in place. For example, setSymbols("A","B") then setSymbols("C",null) leaves
     * mSymbolData as "C" and mSymbolData2 as "B". Replacing the second symbol needs a non-null
     * value.
     */
    public void setSymbols(String symb,String symb2) {
        this.mSymbolData = symb;
        if(symb2 != null) {
            this.mSymbolData2 = symb2;
        }
    }

    public abstract void refreshInfoValue(String value);

    /**
     * Each setter keeps one listener of its kind and replaces the previous one; null clears it.
     * This class never calls the listeners itself.
     */
    public void setOnAccountChangeListener(AbsTradeOrderView2.AccountChangeListener listener) {
        mAccountChangeListener = listener;
    }

    public void setOnTabTypeChangeListener(AbsTradeOrderView2.TabTypeChangeListener listener) {
        mTabTypeChangeListener = listener;
    }

    public void setOnLimitPriceClickListener(TradeOrderFutureView.LimitPriceClickListener listener) {
        mLimitPriceClickListener = listener;
    }

    public void setOnQtyChangeListener(AbsTradeOrderView2.QtyChangeListener listener) {
        this.mQtyChangeListener = listener;
    }

    public void setOnPriceSelectClickListener(AbsTradeOrderView2.PriceSelectClickListener listener) {
        this.mPriceSelectClickListener = listener;
    }

    public void setOnPriceChangeListener(AbsTradeOrderView2.PriceChangeListener listener) {
        this.mPriceChangeListener = listener;
    }

    public void setOnQtySelectClickListener(AbsTradeOrderView2.QtySelectClickListener listener) {
        this.mQtySelectClickListener = listener;
    }

    public abstract void setOnSelectSymbolClickListener(AbsTradeOrderView2.SymbolSelectClickListener listener);

    /**
     * Returns null until a subclass assigns mSelectAccount, since this class never sets it.
     */
    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }

    public OrderSide getTabType() {
        return mTabType;
    }

    /**
     * Replaces each null symbol with an empty string before building the config, so the keyboard
     * controller always receives two non-null symbol strings along with the edited view and its
     * parent. The request takes effect only if something on the event bus listens for this
     * receiver and action pair.
     */
    public void openNumericKeyboard(TradeKeyboardConstants.KeyboardType keyboardType, NumericEditText currentView, View parent) {
        String symb = "";
        String symb2 = "";
        if(mSymbolData != null) {
            symb = mSymbolData;
        }
        if(mSymbolData2 != null) {
            symb2 = mSymbolData2;
        }
        // 通知鍵盤控制器開啟數字鍵盤
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerOpen", new TradeKeyboardConstants.KeyboardConfig(keyboardType, currentView, null, symb, symb2, parent));
    }

    /**
     * Stores the quantity text unparsed and unvalidated.
     */
    public void setHoldingToOrderQty(String mHoldingToOrderQty) {
        this.mHoldingToOrderQty = mHoldingToOrderQty;
    }

    public String getHoldingToOrderQty() {
        return mHoldingToOrderQty;
    }

    /**
     * History symbols take the hint color first. Otherwise SimulateTrading4, ExtendTrading and
     * StopTrading share the settle color, and all other states get the normal color. With
     * isHistorySymbol false, a null settleState throws NullPointerException at the switch.
     */
    protected int getSymbolNameColor(boolean isHistorySymbol, SettleState settleState) {
        if (isHistorySymbol) {
            return AppResources.ColorIds.color_TRA_OptionMSymblNameHint;
        } else {
            switch (settleState) {
                case SimulateTrading4:
                case ExtendTrading:
                case StopTrading:
                    return AppResources.ColorIds.color_TRA_OptionMSymblNameSettle;
            }
            return AppResources.ColorIds.color_TRA_OptionMSymblName;
        }
    }

    private String TAG = getClass().getSimpleName();
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * initView runs after this class's field initializers, so mViewState, mTabType, the strings
     * and the flags already hold their defaults. It runs before any subclass field initializer,
     * however. A subclass field with an initializer replaces whatever initView assigned to it.
     */
    public AbsTradeOrderMultiSubView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewState = ViewState.NORMAL;
        initView();
    }

    public abstract void setMarketEnabled(boolean enable);
    public abstract void setPriceHintText(String hintText);
    public abstract void updateSymbolInfo(String symbolCode, String lotSize, SettleState settle);
    public abstract void setPriceLoading(boolean loading);
    public abstract void setControlsEnabled(boolean isTradeLocked, boolean updateLimitMarketState);
    protected abstract void resetView();
    public abstract void setQtyHintText(String hintText);
    public abstract void setLimitMode(boolean isLimit);
    public abstract void showNoAccount();
    public abstract void setSelectAccount(TradeAccount account);
    public abstract void setPriceEnabled(boolean enable);
    public abstract void refreshPrice();
    public abstract boolean isValidPrice(String price);
    public abstract void setQtyEnabled(boolean enable);
    public abstract void reloadLimitPrice();
    public abstract void loadDefaults();
    public abstract String getCurrentPrice();
    public abstract String getCurrentQty();
    public abstract void setCurrentPrice(String price);
    public abstract void setCurrentQty(String qty);
    /** Shows or hides the progress bar of the info value (premium or margin). */
    public abstract void setInfoProgressVisible(boolean visible);
    /**
     * 判斷是否啟用送出按鈕，
     *  true 可送出鈕
     */
    public abstract boolean isOrderReady();
    public abstract void showPriceSelector();
    public abstract void clearSymbolData();

    /**
     * mIsLimitBtnClicked starts false, and this class only ever clears it; any true value comes
     * from subclass code. Callers use resetLimitClicked to start over and isLimitBtnClicked to
     * test the flag.
     */
    public void resetLimitClicked() {
        mIsLimitBtnClicked = false;
    }

    public boolean isLimitBtnClicked() {
        return mIsLimitBtnClicked;
    }

}
