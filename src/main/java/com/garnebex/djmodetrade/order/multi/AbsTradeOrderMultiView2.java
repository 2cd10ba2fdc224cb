/*
 * Abstract base for an order entry view that switches between single and multi order modes and
 * between buy and sell tabs. It holds the selected account, the symbol query and a separate tab
 * side for each mode, and passes tab changes to a registered listener. Layout, price and quantity
 * fields, and mode and condition updates are left to subclasses through abstract methods. It also
 * maps order sides to tab ids and back, and checks product permissions, treating futures and
 * options in multi mode as their multi variants.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.AbsBaseTradeOrderView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderMultiView2 extends AbsBaseTradeOrderView implements View.OnClickListener, DJRadioGroup.OnCheckedChangedListener {
    public enum OrderMode {
        SINGLE,
        MULTI
    }

    public enum QuickPriceType {
        LIMIT,
        UPLIMIT,
        DOWNLIMIT,
        PRECLOSE,
        FIVEPRICE,
        BUY,
        SELL,
        CLEAR
    }
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG  = this.getClass().getSimpleName();

    /**
     * getTabIdByType and getTabTypeById compare against these fields, so a subclass that assigns
     * other ids changes both mappings.
     */
    protected int mBuyTabId = AppResources.IdRes.id_trade_order_tab_buy;
    protected int mSellTabId = AppResources.IdRes.id_trade_order_tab_sell;
    protected int mSingleBtnId = AppResources.IdRes.id_tradebar_btn_single;
    protected int mMultiBtnId = AppResources.IdRes.id_tradebar_btn_multi;

    /**
     * mTabType keeps the side for single mode and mTabType_M the side for multi mode; each is set
     * by its own init method.
     */
    protected OrderSide mTabType;
    protected OrderSide mTabType_M;

    /**
     * Starts true, and resetCond sets it back to true; nothing in this class sets it to false.
     */
    protected boolean mIsResetCond = true;

    protected TradeAccount mSelectAccount;
    protected List<TradeAccount> mAccountList;
    protected SymbolQuery mSymbolData;

    protected SelectSymbolClickListener mSelectSymbolClickListener;
    protected PriceChangeListener mPriceChangeListener;
    protected QtyChangeListener mQtyChangeListener;
    protected TabTypeChangeListener mTabTypeChangeListener;
    protected AccountChangeListener mAccountChangeListener;
    protected PriceSelectClickListener mPriceSelectClickListener;
    protected QtySelectClickListener mQtySelectClickListener;


    public AbsTradeOrderMultiView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs inside this constructor, before any subclass field initializers, so an
        // override must not rely on fields those initializers set.
        initView();
    }

    abstract protected void initView();

    public void initSingleTabType(OrderSide tabType) {
        logger.debug("{}, initSingleTabType, tabType={}", TAG,tabType);
        this.mTabType = tabType;
    }

    public void initMultiTabType(OrderSide tabType) {
        logger.debug("{}, initMultiTabType, tabType={}", TAG,tabType);
        this.mTabType_M = tabType;
    }

    /** @return R.id.xxx */
    protected int getTabIdByType(OrderSide tabType) {
        // Plain and multi sides share a tab: B and MB map to buy, S and MS map to sell, and any
        // other side, including null, gives -1.
        if (tabType == OrderSide.B || tabType == OrderSide.MB) {
            return mBuyTabId;
        } else if (tabType == OrderSide.S || tabType == OrderSide.MS) {
            return mSellTabId;
        }
        return -1;
    }

    /**
     * The reverse mapping only ever returns B or S, so MB and MS do not survive a round trip, and
     * an unknown id falls back to B.
     */
    protected OrderSide getTabTypeById(int tabId) {
        if (tabId == mBuyTabId) {
            return OrderSide.B;
        } else if (tabId == mSellTabId) {
            return OrderSide.S;
        }
        return OrderSide.B;
    }

    abstract public void setTabType(OrderSide tabType);

    /**
     * The change is forwarded only when a listener is registered; without one it is just logged.
     */
    public void onTabChanged(OrderSide tabType) {
        logger.debug("{}, Cindy, onTabChanged, tabType={}", TAG, tabType);
        if (mTabTypeChangeListener != null) {
            mTabTypeChangeListener.onTabTypeChanged(tabType);
        }
    }

    abstract public void updateView(boolean isClearAll, OrderSide side, OrderMode mode);

    abstract protected void applyOrderMode(OrderMode mode, OrderSide side);

    public void setSymbolData(SymbolQuery symbolData) {
        this.mSymbolData = symbolData;
    }

    public void setOnTabTypeChangeListener(TabTypeChangeListener l) {
        this.mTabTypeChangeListener = l;
    }
    public void setOnAccountChangeListener(AccountChangeListener changeListener) {
        mAccountChangeListener = changeListener;
    }

    public void setFunctionButtonClickListener(FunctionClickListener listener) {
        mFuntionClickListener = listener;
    }
    public interface TabTypeChangeListener {
        void onTabTypeChanged(OrderSide tabType);
    }
    public interface AccountChangeListener {
    }
    public interface FunctionClickListener {
        void onFirstButtonClick();
        void onSecondButtonClick();
        void onThirdButtonClick();
    }

    public interface SelectSymbolClickListener {
    }

    protected FunctionClickListener mFuntionClickListener;


    public void setSelectAccount(TradeAccount selectAccount) {
        this.mSelectAccount = selectAccount;
    }


    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }


    public TimeInForce getDefaultCond() {
        // mDefaultCond is inherited from AbsBaseTradeOrderView.
        return mDefaultCond;
    }



    public boolean isResetCond() {
        return mIsResetCond;
    }

    public void resetCond() {
        mIsResetCond = true;
    }

    abstract public void updateOrderMode(OrderMode mode, OrderSide side);

    abstract public void updateCondition(TimeInForce tif);

    abstract public void updateConditionWithReset(TimeInForce tif, boolean resetCond);

    abstract public void showQuote(AccountType type);

    public interface PriceChangeListener {
    }

    public interface QtyChangeListener {
    }

    public interface PriceSelectClickListener {
    }

    public interface QtySelectClickListener {
    }

    abstract public String getCurrentPrice();

    abstract public String getCurrentQty();

    abstract public void setCurrentPrice(String pString);

    abstract public void setCurrentQty(String qString);

    /**
     * Plain futures and options are first promoted, so the flag is always tested against the multi
     * variant: Option is checked as OptionM. Every other product type returns false without
     * checking any flag.
     */
    protected boolean checkMultiAuthority(int stateFlag, ProductType type) {
        if (type == ProductType.Future) {
            type = ProductType.FutureM;
        } else if (type == ProductType.Option) {
            type = ProductType.OptionM;
        }
        if (type == ProductType.FutureM || type == ProductType.OptionM) {
            return ProductType.containsFlag(type, stateFlag);
        }
        return false;
    }

    /**
     * Uses the selected account. In MULTI mode futures and options are checked as FutureM and
     * OptionM; in any other mode they are checked as themselves. Product types other than futures
     * and options return true in both modes.
     */
    protected boolean checkAccountPermission(ProductType productType, OrderMode mode) {
        if (mode == OrderMode.MULTI) {
            if (productType == ProductType.Future) {
                return TradeDefaults.isDefaultConditionEnabled(mSelectAccount, ProductType.FutureM);
            } else if (productType == ProductType.Option) {
                return TradeDefaults.isDefaultConditionEnabled(mSelectAccount, ProductType.OptionM);
            }
        } else {
            if (productType == ProductType.Future) {
                return TradeDefaults.isDefaultConditionEnabled(mSelectAccount, ProductType.Future);
            } else if (productType == ProductType.Option) {
                return TradeDefaults.isDefaultConditionEnabled(mSelectAccount, ProductType.Option);
            }
        }
        return true;
    }
}
