/*
 * Keeps the price field of a multi-leg order in step with the selected symbol. A pending force
 * flag can push the cached price into the view even when the order is not ready. Cached state is
 * three price strings (up limit, down limit, current) plus symbol data, symbol info, price item
 * and spread. refreshPrice clears only the strings; resetData clears everything. updatePriceLimit
 * wipes all of it and then calls setResetToDefault(true), which shows the select-price hint and
 * turns limit mode off. A new symbol clears a numeric price already shown, but only while trade
 * settings are disabled.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  價 */
public class ForceUpdatePricePresenter extends AbsTradeOrderMultiPriceHelper2 {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected String TAG = this.getClass().getSimpleName();

    public ForceUpdatePricePresenter(Context context, AbsTradeOrderMultiSubView2 view, ProductType symbolType) {
        super(context, view, symbolType);
    }

    
    @Override
    public void refreshPrice() {
        // Symbol data and the price item survive here, unlike resetData, so only the three price
        // strings start over.
        this.mUplimitPrice = "";
        this.mDownlimitPrice = "";
        this.mCurrentPrice = "";
        logger.debug("{}, init, mCurrentPrice={}", TAG, mCurrentPrice);
    }

    
    @Override
    public void resetPrice() {
        logger.debug("{}, refreshPriceView, clearPriceView", TAG);
        this.mView.setCurrentPrice("");
        this.mView.refreshPrice();
    }


    /** resetData */
    public void resetData(){
        this.mSymbolData = null;
        this.mSuperSymbolInfo = null;
        this.mTradePriceItem = null;
        this.mCurrentSpread = null;
        this.mUplimitPrice = "";
        this.mDownlimitPrice = "";
        this.mCurrentPrice = "";
        logger.debug("{}, resetData, mCurrentPrice={}", TAG, mCurrentPrice);
    }

    @Override
    public void updatePriceLimit() {
        // resetData runs first so that later calls with false also see no symbol data and take the
        // hint branch instead of pushing an old price.
        resetData();
        setResetToDefault(true);
        logger.debug("{}, clearViewAndData, mCurrentPrice={}", TAG, mCurrentPrice);
    }


  
    @Override
    public void setSymbolData(String symbolCode) {
        super.setSymbolData(symbolCode);
        // With trade settings enabled, a typed numeric price survives the symbol change. With them
        // disabled, a view showing "12.5" is cleared and redrawn.
        if(!TradeUtil.isTradeSettingEnabled() && TradeUtil.isNumeric(mView.getCurrentPrice())) {
            resetPrice();
        }
    }

    

    @Override
    public boolean isPriceValid() {
        boolean blnValid = false;
        String price = this.mView.getCurrentPrice();

        // check price
        double dbPrice = this.parsePrice(price);

        // For Future and Option the result is true only when the view text is empty, parses to
        // NaN, parses to zero or less, or equals one of the two market-price labels. A positive
        // number such as "100" leaves it false. Inside the try, the result is set true unless
        // reading the price item throws.
        if (this.mSymbolType == ProductType.Future || this.mSymbolType == ProductType.Option) {
            if (price.length() == 0 || Double.isNaN(dbPrice)
                    || (!Double.isNaN(dbPrice) && dbPrice <= 0)
                    || price.equals(this.mContext.getResources().getString(R.string.string_market_price))
                    || price.equals(this.mContext.getResources().getString(R.string.string_marketrange_price))) {

                // check bid price
                try {
                    if (this.mSuperSymbolInfo != null && this.mTradePriceItem != null) {
                        String bidPrice = this.mTradePriceItem.mPriceValue;
                        if (!QuoteFormatUtil.isBlankValue(bidPrice)) {
                            // result is not used
                            TradeUtil.isNumeric(bidPrice);
                        }
                    }
                    blnValid = true;

                } catch (Exception ex) {
                }

            }
        } else if (this.mSymbolType == ProductType.FutureM) {

            // FutureM drops the non-positive test, so "0" stays false here. OptionM below accepts
            // only the plain market label, not the range label. Any other product type returns
            // false.
            if (price.length() == 0 || Double.isNaN(dbPrice)
                    || price.equals(this.mContext.getResources().getString(R.string.string_market_price))
                    || price.equals(this.mContext.getResources().getString(R.string.string_marketrange_price))) {
                blnValid = true;
            }

        } else if (this.mSymbolType == ProductType.OptionM) {

            if (price.length() == 0 || Double.isNaN(dbPrice)
                    || price.equals(this.mContext.getResources().getString(R.string.string_market_price))) {
                blnValid = true;
            }

        }

        return blnValid;
    }


    @Override
    public void setResetToDefault(boolean flag) {
        //check symbol data
        if (!flag && mSymbolData != null) {
            
            logger.debug("{}, refreshPriceView, mCurrentPrice={}, view.mPrice={}, isNumeric={}", TAG, this.mCurrentPrice, this.mView.getCurrentPrice(), TradeUtil.isNumeric(this.mCurrentPrice));
            
            this.mView.getCurrentPrice();
            // && binds before ||. A pending mForceUpdate therefore pushes mCurrentPrice even when
            // the order is not ready or the cached price is not numeric; without it, both
            // conditions must hold. The flag is cleared after one push.
            if (this.mForceUpdate || this.mView.isOrderReady() && TradeUtil.isNumeric(this.mCurrentPrice)) {
                logger.debug("{}, refreshPriceView, update");
                this.mView.setCurrentPrice(this.mCurrentPrice);
                mForceUpdate = false;
            }

        } else {

            //reset price與ui設定
            this.mView.setPriceHintText(mContext.getResources().getString(R.string.string_hint_select_price));
            // Reached when flag is true or no symbol data is cached.
            this.mView.setLimitMode(false);
        }
    }
}
