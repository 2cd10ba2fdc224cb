/*
 * Abstract order-screen container that switches between single and multi trade modes and buy/sell
 * tabs, mapping order sides to tab button ids and back. It stores the initial single and multi tab
 * sides, the selected account and symbol, and one listener of each kind. Tab changes reach the tab
 * listener through notifyTabChanged. Subclasses build the layout in initView, called from the
 * constructor, and implement tab, event and price/quantity handling. isProductTabAllowed lets them
 * test a product's flags for a tab.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djmodetrade.AppResources;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeOrderMultiView extends RelativeLayout implements View.OnClickListener, DJRadioGroup.OnCheckedChangedListener {

    public enum TradeMode {
        SINGLE,//單式
        MULTI,//複式
    }

    public enum FunctionType {
        LIMIT,
        UPLIMIT,
        DOWNLIMIT,
        PRECLOSE,
        FIVEPRICE,
        BUY,
        SELL,
        CLEAR,
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    protected int mBuyTabId = AppResources.IdRes.id_trade_order_tab_buy;
    protected int mSellTabId = AppResources.IdRes.id_trade_order_tab_sell;

    /**
     * Separate sides for single and multi mode. Both are null until setInitialTabType,
     * setInitialMultiTabType or a subclass assigns them.
     */
    protected OrderSide mTabType,mTabType_M;
    protected TradeAccount mSelectAccount;
    protected List<TradeAccount> mAccountList;

    protected SymbolQuery mSymbolData;
    protected TabTypeChangeListener mTabTypeChangeListener;
    protected AccountChangeListener mAccountChangeListener;
    protected SelectSymbolClickListener mSelectSymbolClickListener;
    protected PriceSelectClickListener mPriceSelectClickListener;
    protected PriceChangeListener mPriceChangeListener;
    protected QtySelectClickListener mQtySelectClickListener;
    protected QtyChangeListener mQtyChangeListener;
    protected FunctionClickListener mFuntionClickListener;

    protected int mSingleBtnId = AppResources.IdRes.id_tradebar_btn_single;
    protected int mMultiBtnId = AppResources.IdRes.id_tradebar_btn_multi;

    /**
     * Starts true. resetCond sets it back to true, and nothing in this class sets it to false.
     */
    protected boolean mIsResetCond = true;

    protected abstract void initView();

    public abstract void showTradeEvent(TimeInForce timeInForce);

    public abstract void updateTabState(boolean visibility, OrderSide tabType, TradeMode mode);

    public abstract void handleCommand(AccountType type);

    public abstract void setTabType(OrderSide tabType);

    public abstract void setTabMode(TradeMode type, OrderSide tabType);

    protected abstract void hideTabMode(TradeMode type, OrderSide tabType);

    public abstract void hideTradeEvent(TimeInForce timeInForce);

    /**
     * The tab ids, button ids and mIsResetCond already hold their defaults when initView runs. It
     * runs before any subclass field initializer, though, so it must not depend on or assign
     * subclass fields that have initializers.
     */
    public AbsTradeOrderMultiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only records the side and logs it. Unlike notifyTabChanged, it notifies no listener.
     */
    public void setInitialTabType(OrderSide tabType) {
        logger.debug("{}, initSingleTabType, tabType={}", TAG, tabType);
        this.mTabType = tabType;
    }

    public void setInitialMultiTabType(OrderSide tabType_M) {
        logger.debug("{}, initMultiTabType, tabType={}", TAG, tabType_M);
        this.mTabType_M = tabType_M;
    }

    /**
     * B and MB share the buy tab, and S and MS share the sell tab. Any other side, including null,
     * gives -1, which matches no view id.
     */
    protected int getTabButtonId(OrderSide type) {
        if (type == OrderSide.B || type == OrderSide.MB) {
            return mBuyTabId;
        } else if (type == OrderSide.S || type == OrderSide.MS) {
            return mSellTabId;
        }
        return -1;
    }

    /**
     * Unknown ids fall back to OrderSide.B, and MB or MS never come back. For example,
     * getTabButtonId(OrderSide.MB) gives mBuyTabId, which maps back to OrderSide.B, not MB.
     */
    protected OrderSide getTabTypeById(int id) {
        if (id == mBuyTabId) {
            return OrderSide.B;
        } else if (id == mSellTabId) {
            return OrderSide.S;
        } else {
            return OrderSide.B;
        }
    }

    /**
     * Only logs when no tab listener has been set.
     */
    public void notifyTabChanged(OrderSide tabType) {
        logger.debug("{}, Jordan, onTabChanged, tabType={}", TAG, tabType);
        if (mTabTypeChangeListener != null)
            mTabTypeChangeListener.onTabTypeChanged(tabType);
    }

    public void setSymbolData(SymbolQuery data){
        this.mSymbolData = data;
    };

    public void setOnTabTypeChangeListener(TabTypeChangeListener lis) {
        mTabTypeChangeListener = lis;
    }

    public void setOnAccountChangeListener(AccountChangeListener listener) {
        mAccountChangeListener = listener;
    }

    public void setFunctionButtonClickListener(FunctionClickListener listener) {
        mFuntionClickListener = listener;
    }

    public void setSelectAccount(TradeAccount account) {
        this.mSelectAccount = account;
    }

    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }

    public boolean isResetCond() {
        return mIsResetCond;
    }

    public void resetCond() {
        mIsResetCond = true;
    }

    /**
     * Future is first replaced by ProductType.FutureM and Option by ProductType.OptionM, so both
     * are checked against those types' flags. Every other product type returns false before any
     * flag check.
     */
    protected boolean isProductTabAllowed(int flag, ProductType productType) {
        if (productType == ProductType.Future)
            productType = ProductType.FutureM;
        else if (productType == ProductType.Option)
            productType = ProductType.OptionM;

        if (productType == ProductType.FutureM || productType == ProductType.OptionM)
            return ProductType.containsFlag(productType, flag);

        return false;
    }

    public abstract String getCurrentPrice();

    public abstract String getCurrentQty();

    public abstract void setCurrentPrice(String price);

    public abstract void setCurrentQty(String qty);

    /**
     * 回調介面：Tab頁切換監聽器
     */
    public interface TabTypeChangeListener {
        void onTabTypeChanged(OrderSide tabType);
    }

    /**
     * These listener interfaces declare no callbacks. Fields of these types are only stored, and
     * nothing here calls through them.
     */
    public interface AccountChangeListener {
    }

    public interface SelectSymbolClickListener {
    }

    public interface PriceSelectClickListener {
    }

    public interface PriceChangeListener {
    }

    public interface QtySelectClickListener {
    }

    public interface QtyChangeListener {
    }

    /**
     * Three click callbacks stored by setFunctionButtonClickListener. Which buttons trigger each
     * one is up to the subclass.
     */
    public interface FunctionClickListener {
        void onPrimaryClick();

        void onSecondaryClick();

        void onTertiaryClick();
    }

}
