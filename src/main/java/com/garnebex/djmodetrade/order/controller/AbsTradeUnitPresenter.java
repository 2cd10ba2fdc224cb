/*
 * Abstract presenter that holds the side, symbol data and current product type for a unit-trading
 * field. It turns set and clear calls into the apply hooks that subclasses render. Clearing shows
 * a dash, setCurrentTradeType switches between odd-lot and normal mode, and getUnitLabel picks a
 * unit string from context resources.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djmodetrade.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 單位交易下單的view
 *
 */
public abstract class AbsTradeUnitPresenter {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected String TAG = getClass().getSimpleName();
    protected OrderSide mTabType;
    protected SymbolQuery mSymbolData;
    protected Context mContext;
    protected ProductType mCurrentTT;


    /**
     * mContext must be non-null before getUnitLabel is called, since that method reads resources
     * through it.
     */
    public AbsTradeUnitPresenter(Context context,OrderSide tabType) {
        this.mContext = context;
        this.mTabType = tabType;
    }

    public void setSymbolData(SymbolQuery mSymbolData) {
        this.mSymbolData = mSymbolData;
    }

    public void setTabType(OrderSide tabType) {
        this.mTabType = tabType;
    }

    /**
     * Drops the symbol data and then shows a dash in both the unit value and the unit text.
     */
    public void reset() {
        this.mSymbolData = null;
        clearTradeUnitValue();
        clearUnitText();
    }

    private void refreshUnitMode(){
        // Only STK_ODD selects odd-lot mode, by passing false. Every other type, including a
        // still-null mCurrentTT, passes true.
        if(mCurrentTT ==ProductType.STK_ODD){
            applyOddLotMode(false);
        }else{
            applyOddLotMode(true);
        }
    }


    /**選好帳號與商品需取的零股交易單位
     * @param unitValue
     */
    public void setTradeUnitValue(String unitValue) {
        logger.debug("{}, setInfoTradeUnitValue, value={}", TAG, unitValue);
        applyTradeUnitValue(unitValue);
    }
    /**
     * 取得交易單位的文字
     */
    public String getUnitLabel(int market, int tradeUnit) {
        String result;
        // Only this exact market and unit-code pair selects the first string. For example, the
        // same unit code in any other market falls through to odd_unit.
        if (market == MarketType.TW_EMGSTOCK.getVersionCode() && tradeUnit == 602) {
            result = this.mContext.getResources().getString(AppResources.StringIds.string_GEN_GldUnit_s);
        } else {
            result = this.mContext.getResources().getString(AppResources.StringIds.odd_unit);
        }
        return result;
    }

    public void setCurrentTradeType(ProductType tradeType) {
        // The type must be stored before refreshUnitMode, because that method reads mCurrentTT.
        this.mCurrentTT = tradeType;
        refreshUnitMode();
    }

    public void setUnitText(String unitText) {
        applyUnitText(unitText);
    }

    public void clearUnitText(){
        applyUnitText("-");
    }

    public void setUnitEnabled(boolean isEnable) {
        applyUnitEnabled(isEnable);
    }

    public void clearTradeUnitValue(){
        applyTradeUnitValue("-");
    }


    /**
     * 當零股交易數值變動後的 UI
     *
     * @param unitValue  例如 ：3000 +“ 股”
     */
    protected abstract void applyTradeUnitValue(String unitValue);

    /**
     * 當零股交易單位的文字變動後的 UI
     *
     * @param unitText  例如 ：*1000股/期
     */
    protected abstract void applyUnitText(String unitText);

    /**
     * 當單位欄位可用狀態變動時的 UI
     *
     * @param isEnable
     */
    protected abstract void applyUnitEnabled(boolean isEnable);

    /**
     * 當零股畫面模式變動時執行
     *
     * @param isNormalMode
     */
    protected abstract void applyOddLotMode(boolean isNormalMode);

}
