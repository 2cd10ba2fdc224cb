/*
 * Base for a buy/sell order-entry layout that holds the selected side, account, price type, symbol
 * data and the current price and quantity text. Subclasses build the UI in initView and supply the
 * abstract hooks. A tab change is turned into an OrderSide, stored, and then passed to the
 * subclass and the registered TabTypeChangeListener. The shared helpers decide whether toolbar
 * buttons are enabled from the account's TSID. Long-press numeric input is delegated by posting a
 * KeyboardConfig on the EventBus.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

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

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 受託下單的view
 *
 */
public abstract class AbsTradeOrderView extends LinearLayout implements View.OnClickListener, DJRadioGroup.OnCheckedChangedListener {
    /**
     * The logger and TAG use getClass(), so log lines carry the concrete subclass name rather than
     * this abstract class.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();
    public static final String INIT_PRICE = "";
    public static final String INIT_QTY = "";
    public static final String RESET_CALCSTOCK_VALUE = "-";
    /**
     * Stays null until setTabType first runs with a non-null side; getTabId maps null to -1.
     */
    protected OrderSide mTabType;//目前的買賣別
    protected int mBuyTabId = AppResources.IdRes.id_trade_order_tab_buy;
    protected int mSellTabId = AppResources.IdRes.id_trade_order_tab_sell;
    protected TradeAccount mSelectAccount;
    protected PriceType mPriceType;
    protected List<TradeAccount> mAccountList;
    protected SymbolQuery mSymbolData;
    protected TabTypeChangeListener mTabTypeChangeListener;
    protected SymbolSelectClickListener mSelectSymbolClickListener;
    protected AccountChangeListener mAccountChangeListener;
    protected PriceChangeListener mPriceChangeListener;
    protected PriceSelectClickListener mPriceSelectClickListener;
    protected QtySelectClickListener mQtySelectClickListener;
    protected QtyChangeListener mQtyChangeListener;
    protected FunctionClickListener mFuntionClickListener;
    /**
     * Only read here through isPricePickerEdit; subclasses are the ones that change it.
     */
    protected boolean mIsPricePickerEdit = false; // 是否正獲取報價
    protected String mCurrentQty = INIT_QTY;
    protected String mCurrentPrice = INIT_PRICE;
    protected PairLotSizeResult mTradeIDResult = null;//僅股票才有此屬性

    /**
     * initView runs inside this constructor, before any subclass field initializers. Fields
     * declared in this class, such as mBuyTabId, are already set, but subclass fields still hold
     * default values while initView runs.
     */
    public AbsTradeOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 買賣別頁籤
     *
     * @param mTabType
     */
    public void setTabType(OrderSide mTabType) {
        // Passing the current side again does nothing, so applyTabType runs only on a real change.
        // The != test is identity, which is exact for enum constants.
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
     *
     * @param response
     */
    public void setTradeIDResult(PairLotSizeResult response) {
        mTradeIDResult = response;
    }

    public abstract void setSymbolCode(String code);

    public abstract void setLimitPriceData(Pair2<String, String> lastPriceInfo,
                                           Pair2<String, String> limitPriceInfo);

    public abstract void setSelectedTabIndex(int tabIndex);

    /**
     * Both B and MB map to the buy tab, S maps to the sell tab, and any other side or null gives
     * -1. For example, MB returns mBuyTabId.
     */
    protected int getTabId(OrderSide orderType) {
        if (orderType == OrderSide.B || orderType == OrderSide.MB) {
            return mBuyTabId;
        } else if (orderType == OrderSide.S) {
            return mSellTabId;
        }
        return -1;
    }

    /**
     * Only B or S ever comes back, never MB. So MB mapped through getTabId and back here becomes
     * B, and an id matching neither tab yields null.
     */
    protected OrderSide getTabTypeById(int id) {
        if (id == mBuyTabId) return OrderSide.B;
        if (id == mSellTabId) return OrderSide.S;
        return null;
    }

    /**
     * Order matters here: the state is updated first, then the subclass hook runs, then the
     * external listener.
     */
    public void onTabChanged(int checkedId) {
        // An unknown checkedId gives null, which is stored as the side and then handed to both the
        // hook and the listener.
        OrderSide orderType = getTabTypeById(checkedId);
        setTabType(orderType);

        logger.debug("{}, Mira, onTabChanged, mTabType={}", TAG, mTabType);
        // Runs even when setTabType saw no change, so re-checking the same tab still triggers the
        // hook and the listener.
        onTabTypeChanged(orderType);

        if (mTabTypeChangeListener != null)
            mTabTypeChangeListener.onTabTypeSelected(orderType);
    }

    /**
     * 當tab切換後的相關行為
     *
     * @param orderType
     */
    protected abstract void onTabTypeChanged(OrderSide orderType);

    /**
     * True only when the account is non-null, reports isStockCredit, and the type is STK_NORMAL or
     * STK_AFTER. For example, STK_ODD with a credit account gives false.
     */
    protected boolean canOrderStock(ProductType tradeType,
                                    TradeAccount account) {
        return account != null && account.isStockCredit()
                && (tradeType == ProductType.STK_NORMAL || tradeType == ProductType.STK_AFTER);
    }

    /**
     * Applies exactly the same three tests as canOrderStock, so both methods return the same
     * result for any pair of arguments.
     */
    protected boolean canOrderStockAfter(ProductType tradeType,
                                         TradeAccount account) {
        return account != null && account.isStockCredit()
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
        this.mFuntionClickListener = listener;
    }

    /**
     * 功能鍵接口
     */
    public interface FunctionClickListener {
        void onQuickOrder();
        void onCancelOrder();
        void onResetOrder();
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


    /**
     * 單位交易下單 edittext設定
     */
    protected abstract void updateAccountInfo();

    public abstract void setQtyUnitText(String unitText);

    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }

    /**
     * Null-safe: with no account selected this returns false rather than throwing.
     */
    public boolean getAccountHasStockCredit() {
        return mSelectAccount != null && mSelectAccount.isStockCredit();
    }

    public abstract void setQtyHasUnit(boolean hasUnit);

    public abstract void setQtyUnitAndValueVisibility(boolean valueVisible, boolean unitVisible);

    public boolean isPricePickerEdit() {
        return this.mIsPricePickerEdit;
    }

    public abstract String getCurrentPrice();

    public abstract String getCurrentQty();

    public abstract void setCurrentPrice(String price);

    public abstract void setCurrentQty(String qty);


    /**
     * 下單交易長按顯示鍵盤
     *
     * @param keyboardType :鍵盤型態
     * @param editText :顯示內容欄位
     * @param listener :完成紐事件
     */
    public void showNumericKeyboard(KeyboardType keyboardType, NumericEditText editText, View listener) {
        // The symbol ID is read only when both mSymbolData and its symbolBaseInfo are present;
        // otherwise the initial value is kept.
        String symbolCode = "";
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            symbolCode = mSymbolData.symbolBaseInfo.getSymbolID();
        }

        // 下單風險警語
        String dangerStr = "";

        // The third constructor argument is passed as null, and dangerStr is sent exactly as
        // assigned above.
        KeyboardConfig keyboardConfig = new KeyboardConfig(keyboardType,
                editText, null, symbolCode, dangerStr, listener);

        // No keyboard is opened here; the config is only posted under these two string keys.
        // Whatever is subscribed to them receives the target NumericEditText and the completion
        // view.
        EventBus.post("KeyboardControllerReceiver",
                "KeyboardControllerOpen",
                keyboardConfig);
    }

    /**
     * 依帳號與 isStkPrice 設定按鈕是否可用
     *
     * @param account
     * @param button
     * @param isStkPrice 市價
     */
    protected void updateButtonEnabled(
            TradeAccount account, DJToolbarRadioButton button, boolean isStkPrice) {

        // A null button makes the call a no-op, so callers may pass a lookup result without
        // checking it first.
        if (button == null) return;

        // An account with a non-empty TSID that DjHelper classes as sys-trade or sys-campus always
        // disables the button. Otherwise the button follows isStkPrice. For example, a null
        // account with isStkPrice true leaves the button enabled.
        if (account != null && !DjHelper.isNullOrEmpty(account.getTSID())
                && (DjHelper.isSysTrade(account.getTSID()) || DjHelper.isSysCampus(account.getTSID()))) {
            button.setEnabled(false);
        } else {
            button.setEnabled(isStkPrice);
        }
    }

    /**
     * 依帳號設定按鈕是否可用，預設可用
     * @param account
     * @param button
     */
    protected void updateButtonEnabledDefault(
            TradeAccount account, DJToolbarRadioButton button) {

        // Uses the same TSID test as updateButtonEnabled, but every account that does not match
        // leaves the button enabled, including a null account.
        if (button == null) return;

        if (account != null && !DjHelper.isNullOrEmpty(account.getTSID())
                && (DjHelper.isSysTrade(account.getTSID()) || DjHelper.isSysCampus(account.getTSID()))) {
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * 檢查目前輸入資料是否一致
     * @return
     */
    public abstract boolean isOrderValid();

    /**
     * 初始化畫面
     */
    protected abstract void initView();

}
