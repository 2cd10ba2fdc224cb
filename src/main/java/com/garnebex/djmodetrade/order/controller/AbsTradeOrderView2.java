/*
 * Second-generation base for a buy/sell order-entry view, built on AbsBaseTradeOrderView. It adds
 * a NORMAL/DISABLE view state, an odd-lot button check and a pending holding quantity to the state
 * kept by the first version. A tab id is converted to an OrderSide, stored via setTabType, and
 * then pushed to onTabTypeChanged and the TabTypeChangeListener. Button enabling depends on the
 * account's TSID and on a price flag. Numeric input is delegated by posting a KeyboardConfig on
 * the EventBus.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardConfig;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants.KeyboardType;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.AbsBaseTradeOrderView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderView2 extends AbsBaseTradeOrderView implements View.OnClickListener, DJRadioGroup.OnCheckedChangedListener {
    /**
     * Built from getClass(), so logs name the concrete subclass.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();
    public static final String INIT_PRICE = "";                 //預設數值 （空白）
    public static final String INIT_QTY = "";
    public static final String RESET_CALCSTOCK_VALUE = "-";
    /**
     * Null until the first non-null setTabType; getTabId maps null to -1.
     */
    protected OrderSide mTabType;                               //目前的買賣別
    protected int mBuyTabId = AppResources.IdRes.id_trade_order_tab_buy;
    protected int mSellTabId = AppResources.IdRes.id_trade_order_tab_sell;
    protected TradeAccount mSelectAccount;                      //目前的帳號
    protected PriceType mPriceType;                             //目前的價格種類
    protected List<TradeAccount> mAccountList;                  //有的帳號列表
    protected SymbolQuery mSymbolData;                          //下單的商品資料
    protected TabTypeChangeListener mTabTypeChangeListener;
    protected SymbolSelectClickListener mSelectSymbolClickListener;
    protected AccountChangeListener mAccountChangeListener;
    protected PriceChangeListener mPriceChangeListener;
    protected PriceSelectClickListener mPriceSelectClickListener;
    protected QtySelectClickListener mQtySelectClickListener;
    protected QtyChangeListener mQtyChangeListener;
    protected FunctionClickListener mFuntionClickListener;
    protected boolean mIsPricePickerEdit = false; // 是否正獲取報價
    protected String mCurrentQty = INIT_QTY;
    protected String mCurrentPrice = INIT_PRICE;
    protected PairLotSizeResult mTradeIDResult = null;          //僅股票才有此屬性
    /**
     * Starts null and clearHoldingToOrderQty puts it back to null, so callers of
     * getHoldingToOrderQty must handle null.
     */
    protected String mHoldingToOrderQty = null;

    /**
     * Public and mutable; setViewNormal and setViewDisabled only store the value. Nothing in this
     * class reads it apart from getViewState, so subclasses must check it themselves.
     */
    public ViewState mViewState = ViewState.NORMAL;
    public enum ViewState{
        NORMAL,
        DISABLE
    }

    /**
     * mViewState is set before initView, so initView can rely on NORMAL. Subclass field
     * initializers have not run yet when initView executes.
     */
    public AbsTradeOrderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewState = ViewState.NORMAL;
        initView();
    }

    /**
     * 買賣別頁籤
     *
     * @param mTabType
     */
    public void setTabType(OrderSide mTabType) {
        // Identity comparison of enum constants; repeating the current side skips applyTabType.
        if (mTabType != this.mTabType) {
            this.mTabType = mTabType;

            applyTabType(mTabType);
        }
    }

    /**
     * 當買賣別切換時的 UI
     *
     * @param tabType
     */
    protected abstract void applyTabType(OrderSide tabType);

    /**
     * 股票才有的功能
     * @param response
     */
    public void setTradeIDResult(PairLotSizeResult response) {
        mTradeIDResult = response;
    }

    /**
     * 設定為在常規的狀態
     */
    public void setViewNormal(){
        // Only the flag changes; no view is enabled or redrawn here.
        mViewState = ViewState.NORMAL;
    }

    /**
     * 設定為不能操作的狀態
     */
    public void setViewDisabled(){
        mViewState = ViewState.DISABLE;
    }

    public ViewState getViewState(){
        return mViewState;
    }


    /**由買賣別轉ＩＤ
     * @param orderType
     * @return
     */
    protected int getTabId(OrderSide orderType) {
        // B and MB share the buy tab, S maps to the sell tab, and anything else, including null,
        // returns -1.
        if (orderType == OrderSide.B || orderType == OrderSide.MB) {
            return mBuyTabId;
        } else if (orderType == OrderSide.S) {
            return mSellTabId;
        }
        return -1;
    }

    /**由ＩＤ轉買賣別
     * @param id
     * @return
     */
    protected OrderSide getTabTypeById(int id) {
        // Never returns MB, so MB to id and back to side ends as B. Unmatched ids return null.
        if (id == mBuyTabId) return OrderSide.B;
        if (id == mSellTabId) return OrderSide.S;
        return null;
    }

    /**由頁籤ID轉為mTabType
     * @param checkedIndex
     */
    public void onTabChanged(int checkedIndex) {
        // Despite the parameter name, the value is compared against view ids, not positions. A
        // value that matches neither tab id produces a null side.
        OrderSide orderType = getTabTypeById(checkedIndex);
        setTabType(orderType);
        logger.debug("{}, Mira, onTabChanged, mTabType={}", TAG, mTabType);
        // Called even when setTabType made no change, so selecting the same tab again still
        // reaches the hook and the listener, in that order.
        onTabTypeChanged(orderType);

        if (mTabTypeChangeListener != null)
            mTabTypeChangeListener.onTabTypeSelected(orderType);
    }

    /**當tab切換後的相關行為
     * @param orderType
     */
    protected abstract void onTabTypeChanged(OrderSide orderType);

    /**判斷帳號是否有融資
     * @param tradeType
     * @param account
     * @return
     */
    protected boolean canOrderStock(ProductType tradeType,TradeAccount account) {
        // True only for a non-null credit account and a type of STK_NORMAL or STK_AFTER. For
        // example, STK_ODD always yields false.
        return account != null
                && account.isStockCredit()
                && (tradeType == ProductType.STK_NORMAL || tradeType == ProductType.STK_AFTER);
    }
    /**判斷帳號是否有融券
     * @param tradeType
     * @param account
     * @return
     */
    protected boolean canOrderStockAfter(ProductType tradeType, TradeAccount account) {
        // The condition is identical to canOrderStock, so the two methods return the same value
        // for any inputs.
        return account != null
                && account.isStockCredit()
                && (tradeType == ProductType.STK_NORMAL || tradeType == ProductType.STK_AFTER);
    }

    /**
     * 重置輸入項目設定
     */
    protected abstract void resetInputs();

    public void setSymbolData(SymbolQuery mSymbolData) {
        this.mSymbolData = mSymbolData;
    }

    public void setOnTabTypeChangeListener(TabTypeChangeListener tabTypeChangeListener) {
        this.mTabTypeChangeListener = tabTypeChangeListener;
    }

    public interface TabTypeChangeListener {
        void onTabTypeSelected(OrderSide tabType);
    }

    public void setOnAccountChangeListener(AccountChangeListener accountChangeListener) {
        this.mAccountChangeListener = accountChangeListener;
    }

    public interface AccountChangeListener {
        void onAccountCheckedChanged(boolean isAccountSelected);
    }

    public interface SymbolSelectClickListener {
        void onSymbolSelected(Object data);
    }


    /**
     * 設定功能按鈕事件
     * @param listener
     */
    public void setFunctionButtonClickListener(FunctionClickListener listener) {
        // Only one listener is held; a later call replaces the previous one.
        this.mFuntionClickListener = listener;
    }

    /**
     * 功能鍵接口
     */
    public interface FunctionClickListener {
        /**
         * These callbacks differ from the first-version interface of the same name, so listeners
         * cannot be shared between the two view classes.
         */
        void onBuyOrder();
        void onSellOrder();
        void onClearOrder();
    }

    public enum QuickPriceAction {
        LIMIT,
        UPLIMIT,
        DOWNLIMIT,
        PRECLOSE,
        FIVEPRICE,
        BUY,
        SELL,
        CLEAR
    }

    public abstract void refreshQuote();

    public abstract void setPriceUnitText(String unitText);

    public abstract void setPriceHasUnit(boolean hasUnit);

    public abstract void setQtyEnabledFlags(boolean enabled, boolean showUnitByValue);

    public abstract void reloadLimitPrice();

    public abstract void setPriceHintText(String hintText);

    public abstract void setPriceEnabled(boolean enabled);

    public abstract void setPriceEnabledFlags(boolean enabled, boolean showUnitByValue);

    public interface PriceChangeListener {
        void onPriceTypeChanged(PriceType type);
    }


    public interface QtyChangeListener {
        void onQtyChanged();
    }

    public abstract void refreshPrice();

    public interface PriceSelectClickListener {
        void onPriceUp();
        void onPriceDown();
    }

    public interface QtySelectClickListener {
        void onQtyUp();
        void onQtyDown();
    }

    public abstract void setSymbolCode(String code);

    public abstract void setQtyHasUnit(boolean hasUnit);

    public abstract void setQtyUnitAndValueVisibility(boolean valueVisible, boolean unitVisible);

    public abstract void setQtyUnitText(String unitText);

    public abstract void setSelectedTabIndex(int tabIndex);

    public abstract boolean isOrderValid();

    public abstract void setLimitPriceData(Pair2<String, String> lastPriceInfo,
                                           Pair2<String, String> limitPriceInfo);

    /**
     * 下單交易長按顯示鍵盤
     *
     * @param keyboardType :鍵盤型態
     * @param editText     :顯示內容欄位
     * @param listener     :完成紐事件
     */
    public void showNumericKeyboard(KeyboardType keyboardType, NumericEditText editText, View listener) {
        // The symbol ID is taken only when mSymbolData and its symbolBaseInfo are both non-null.
        String symbolCode = "";
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            symbolCode = mSymbolData.symbolBaseInfo.getSymbolID();
        }

        // 下單風險警語
        String dangerStr = "";

        // The third argument is always null.
        KeyboardConfig keyboardConfig = new KeyboardConfig(keyboardType,
                editText, null, symbolCode, dangerStr, listener);

        // The view only posts the config under these two keys and keeps no reference to it
        // afterwards.
        EventBus.post("KeyboardControllerReceiver",
                "KeyboardControllerOpen",
                keyboardConfig);
    }

    /**依帳號與 isStkPrice 設定按鈕是否可用
     * @param account
     * @param button
     * @param isStkPrice 市價
     */
    protected void updateButtonEnabled(TradeAccount account, DJToolbarRadioButton button, boolean isStkPrice) {

        // A null button returns immediately, with no state change.
        if (button == null) return;

        // A non-empty TSID matching DjHelper's sys-trade or sys-campus test forces the button off.
        // Any other account, including null, takes the isStkPrice value. For example, a normal
        // account with isStkPrice false is disabled.
        if (account != null && !DjHelper.isNullOrEmpty(account.getTSID())
                && (DjHelper.isSysTrade(account.getTSID()) || DjHelper.isSysCampus(account.getTSID()))) {
            button.setEnabled(false);
        } else {
            button.setEnabled(isStkPrice);
        }
    }

    /**
     * 在tt Button全部打開之後，塞入可用零股的判斷
     * @param account
     * @param grp
     * @param isStkPrice
     */
    protected void updateOddLotButton(TradeAccount account, DJRadioGroup grp,  boolean isStkPrice){
        // Looks up the STK_ODD button in grp and applies the same TSID and isStkPrice rule. If the
        // lookup gives null, updateButtonEnabled leaves everything unchanged.
        updateButtonEnabled(account, findTTButton(grp,ProductType.STK_ODD), isStkPrice);
    }

    protected String getHoldingToOrderQty() {
        return mHoldingToOrderQty;
    }

    protected void clearHoldingToOrderQty() {
        mHoldingToOrderQty = null;
    }

    /**初始化畫面
     */
    protected abstract void initView();

    protected abstract void updateAccountInfo();

    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }

    public boolean getAccountHasStockCredit(){
        // Null-safe: false when no account is selected.
        return mSelectAccount!=null&&mSelectAccount.isStockCredit();
    }
    public boolean isPricePickerEdit() {
        return this.mIsPricePickerEdit;
    }

    public abstract String getCurrentPrice();

    public abstract String getCurrentQty();

    public abstract void setCurrentPrice(String price);

    public abstract void setCurrentQty(String qty);
}
