/*
 * Drives the price field of a trade order form from the symbol type given at construction and the
 * trade type set later. Symbol loads and trade-type changes decide whether the field is enabled.
 * setResetToDefault picks one of three refresh routines by symbol type. Each routine either shows
 * a hint text and disables the field, or copies the presenter's mCurrentPrice into the view.
 * mForceUpdate is a one-shot flag that the stock and emerging routines consume when they copy the
 * price.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.AppResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PriceViewPresenter extends AbsTradeOrderPresenter {

    /**
     * Recorded by setOrderType only when the symbol type is Stock.
     */
    protected AccountType mCurrentOT;
    /**
     * Fully qualified because its simple name clashes with the imported symbol ProductType. It
     * decides enablement in setTradeType and setSymbolData, and which branch the stock refresh
     * takes.
     */
    protected com.garnebex.djcoretrade.data.order.ProductType mCurrentTT;
    protected String mTSID;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();
    /**
     * When set, the next stock or emerging refresh copies mCurrentPrice into the view even if the
     * order is not valid, then clears the flag. The oversea refresh ignores it.
     */
    protected boolean mForceUpdate = false;

    public PriceViewPresenter(Context context, AbsTradeOrderView2 view, ProductType symbolType) {
        super(context, view, symbolType);
    }

    @Override
    public void refreshPrice() {
        // Clears the cached limits and price but only disables the view; any text already in the
        // view stays as it is.
        mUplimitPrice = "";
        mDownlimitPrice = "";
        mCurrentPrice = "";
        mView.setPriceEnabled(false);
    }

    @Override
    public void resetPrice() {
        mCurrentPrice = "";
        logger.debug("{}, clearPriceView, mCurrentPrice={}", TAG, mCurrentPrice);
        // Unlike refreshPrice, this asks the view to redraw after clearing mCurrentPrice.
        mView.refreshPrice();
    }

    /**
     * Drops the symbol, spread and cached prices without touching the view.
     */
    public void resetData() {
        mSymbolData = null;
        mSuperSymbolInfo = null;
        mCurrentSpread = null;
        mUplimitPrice = "";
        mDownlimitPrice = "";
        mCurrentPrice = "";
        logger.debug("{}, resetData, uplimitPrice={}", TAG, mUplimitPrice);
    }

    @Override
    public void updatePriceLimit() {
        resetData();
        // Passing true sends every refresh routine into its default branch, so the view shows the
        // select-price hint and the field is disabled whatever symbol was loaded.
        setResetToDefault(true);
    }

    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        super.setSymbolData(symbolData);

        // After a symbol load the field is re-enabled unless the trade type is STK_AFTER, and only
        // while the view is in NORMAL state.
        if (mCurrentTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
                mView.setPriceEnabled(true);
            }
        }

        // With trade settings off, a numeric price already in the view is cleared through
        // resetPrice. For example, a view showing "12.5" ends with mCurrentPrice "" and a redrawn
        // view.
        if (!TradeUtil.isTradeSettingEnabled()) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                resetPrice();
            }
        }
    }

    @Override
    public void setTradeType(com.garnebex.djcoretrade.data.order.ProductType type) {
        mCurrentTT = type;
        logger.debug("{}, setTradeType, mCurrentTT={}", TAG, type);

        // STK_AFTER always disables the field. Any other type enables it only when a symbol is
        // loaded and the view is NORMAL. With a symbol loaded but the view not NORMAL, the enabled
        // state is left unchanged.
        if (type == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            mView.setPriceEnabled(false);
        } else if (mSymbolData != null) {
            if (mView.getViewState() == AbsTradeOrderView2.ViewState.NORMAL) {
                mView.setPriceEnabled(true);
            }
        } else {
            mView.setPriceEnabled(false);
        }
    }

    @Override
    public void setOrderType(AccountType currentOT) {
        // Other symbol types ignore the order type.
        if (mSymbolType == ProductType.Stock) {
            mCurrentOT = currentOT;
        }
    }

    // Returns true when the entered price is missing, not positive or one of the placeholder texts.
    @Override
    public boolean isPriceValid() {
        String strNewText = mView.getCurrentPrice();

        // A NaN result is treated as an unparseable entry in the checks below.
        double dblPrice = parsePrice(strNewText);

        if (mSymbolType == ProductType.Stock) {
            // For Stock, the three placeholder label texts count alongside the numeric checks. For
            // example, "0" gives 0 <= 0 and returns true.
            if (strNewText.length() == 0
                || Double.isNaN(dblPrice)
                || !Double.isNaN(dblPrice) && dblPrice <= 0
                || strNewText.equals(mContext.getResources().getString(AppResources.StringIds.string_uplimit_price))
                || strNewText.equals(mContext.getResources().getString(AppResources.StringIds.string_downlimit_price))
                || strNewText.equals(mContext.getResources().getString(AppResources.StringIds.string_pre_price))) {
                return true;
            }
        } else if (mSymbolType == ProductType.EmgStock || mSymbolType == ProductType.Oversea) {
            if (strNewText.length() == 0
                || Double.isNaN(dblPrice)
                || !Double.isNaN(dblPrice) && dblPrice <= 0
                ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setForceUpdate(boolean isForceUpdate) {
        mForceUpdate = isForceUpdate;
    }

    @Override
    public void setResetToDefault(boolean isDefault) {
        // Symbol types other than these three leave the view untouched.
        if (mSymbolType == ProductType.Stock) {
            refreshStockPriceView(isDefault);
        } else if (mSymbolType == ProductType.EmgStock) {
            refreshEmergePriceView(isDefault);
        } else if (mSymbolType == ProductType.Oversea) {
            refreshOverseaPriceView(isDefault);
        }

    }

    private void refreshStockPriceView(boolean isDefault) {

        logger.debug("{}, refreshStockPriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);

        // Without symbol data the default hint is shown even when isDefault is false.
        if (isDefault || mSymbolData == null) {
            logger.debug("{}, refreshStockPriceView, DEFAULT forceClear = {}, mSymbolData = {}", TAG, isDefault, mSymbolData);
            mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshStockPriceView, mCurrentTT={}", TAG, mCurrentTT);
            if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                logger.debug("{}, refreshStockPriceView, STK_NORMAL or STK_ODD, mCurrentPrice={}", TAG, mCurrentPrice);

                // viewPrice is only read for the log line below.
                String viewPrice = mView.getCurrentPrice();

                logger.debug("{}, refreshStockPriceView, viewPrice={}, progress={}, mCurrentPrice={}", TAG, viewPrice, mView.isOrderValid(), mCurrentPrice);

                // The copy happens only when forced, or when the view reports a valid order and
                // mCurrentPrice is numeric. For example, mCurrentPrice "" without force leaves the
                // view unchanged and the flag still set.
                if (mForceUpdate || (mView.isOrderValid() && TradeUtil.isNumeric(mCurrentPrice))) {
                    mView.setCurrentPrice(mCurrentPrice);
                    mForceUpdate = false;
                }
            } else if (mCurrentTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                logger.debug("{}, refreshStockPriceView, STK_AFTER", TAG);
                mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_after_price));
            }
        }

    }

    private void refreshEmergePriceView(boolean isDefault) {

        logger.debug("{}, refreshEmergePriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);

        // Same default rule as the stock routine, but with no split by trade type in the other
        // branch.
        if (isDefault == true || mSymbolData == null) {
            logger.debug("{}, refreshPriceSelectPicker, DEFAULT forceClear = {}, mSymbolData = {}", TAG, isDefault, mSymbolData);
            mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshEmergePriceView, mCurrentTT={}, mCurrentPrice={}", TAG, mCurrentTT, mCurrentPrice);
            mView.getCurrentPrice();
            if (mForceUpdate || (mView.isOrderValid() && TradeUtil.isNumeric(mCurrentPrice))) {
                mView.setCurrentPrice(mCurrentPrice);
                mForceUpdate = false;
            }
        }
    }

    private void refreshOverseaPriceView(boolean isDefault) {

        logger.debug("{}, refreshOverseaPriceView, DEFAULT, mSymbolData={}", TAG, mSymbolData);

        // Oversea also needs symbolBaseInfo. The default branch still refreshes the currency unit,
        // which keeps showing the broker/currency text when mSymbolData itself is set.
        if (isDefault == true || mSymbolData == null || mSymbolData.symbolBaseInfo == null) {
            logger.debug("{}, refreshOverseaPriceView, DEFAULT forceClear = {}, mSymbolData = {}", TAG, isDefault, mSymbolData);
            refreshCurrencyView();
            mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_hint_select_price));
            mView.setPriceEnabled(false);
        } else {
            logger.debug("{}, refreshOverseaPriceView, mCurrentTT={}, mCurrentPrice={}, mSymbolData.preClose={}", TAG, mCurrentTT, mCurrentPrice, mSymbolData.preClose);

            mView.setPriceHasUnit(true);

            String viewPrice = mView.getCurrentPrice();

            // Only an empty view is filled, and only with a numeric mCurrentPrice, so a price the
            // view already holds is never overwritten here.
            if (mView.getCurrentPrice().length() == 0) {
                if (TradeUtil.isNumeric(mCurrentPrice) && !mCurrentPrice.equals(viewPrice)) {
                    mView.setCurrentPrice(mCurrentPrice);
                }
            }

            // A view still empty after the fill is redrawn; otherwise both enabled flags are set.
            if (mView.getCurrentPrice().length() == 0) {
                mView.refreshPrice();
            } else {
                mView.setPriceEnabledFlags(true, true);
            }
            refreshCurrencyView();
        }
    }

    /**
     * The unit text comes from TradeUtil.resolveBrokerName with the trade account's TSID, or ""
     * when there is no account, plus the symbol's currency code. Without a symbol the unit is
     * cleared and hidden.
     */
    private void refreshCurrencyView() {
        if (mSymbolData != null) {
            String strBroker = "";
            if (mView.getTradeAccount() != null) {
                strBroker = mView.getTradeAccount().getTSID();
            }
            String strCurrencyCode = this.mSymbolData.currencyCode;
            mView.setPriceUnitText(TradeUtil.resolveBrokerName(strBroker, strCurrencyCode));
        } else {
            mView.setPriceUnitText("");
            mView.setPriceHasUnit(false);
            mView.setPriceEnabledFlags(false, true);
        }
    }
}
