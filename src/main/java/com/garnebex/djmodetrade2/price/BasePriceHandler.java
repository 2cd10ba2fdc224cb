/*
 * Holds the state shared by the order-price step handlers: the product type fixed at construction,
 * the current symbol info, and the tick Spread looked up from the app-wide SpreadTable by the
 * symbol's sp and dp. Subclasses implement increasePrice and decreasePrice against that spread. In
 * the stock and futures/options handlers, setSymbolInfo must run before stepping, or they return
 * the input unchanged.
 */
package com.garnebex.djmodetrade2.price;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

/**
 * 委託單價格加減處理，使用方式:
 *  {@link PriceHandlerFactory#getHandler} 取得處理物件
 * {@link BasePriceHandler#increasePrice} {@link BasePriceHandler#decreasePrice} 會(加)(減)價格
 * {@link StockPriceHandler#isInvalidPrice} 此價格目前是否無效，各自有不同判斷(ex:無報價時無法(加)(減)價)
 */
public abstract class BasePriceHandler {
    protected static final String DEFAULT_PRICE = "";
    /**
     * Upper bound on a stepped price's string length. The subclasses keep the original price when
     * a result formats longer than this.
     */
    protected static final int DEFAULT_PRICE_LENGTH = 9;

    protected Context mContext;
    protected Spread mCurrentSpread;
    protected TradeSymbolInfo mSymbolInfo;
    protected TradeSymbolInfo mSymbolInfo2;
    protected ProductType mTradeType;

    public BasePriceHandler(Context context, ProductType tradeType) {
        mContext = context;
        mTradeType = tradeType;
    }

    /**
     * 將此商品要加減的單價設定進來
     */
    public void setSymbolInfo(TradeSymbolInfo symbolInfo) {
        // Symbol info is compared by reference, so passing the same object again skips the table
        // lookup. Passing null clears mSymbolInfo but leaves the previous mCurrentSpread in place.
        if (mSymbolInfo != symbolInfo) {
            mSymbolInfo = symbolInfo;
            updateSpread(symbolInfo);
        }
    }

    private void updateSpread(TradeSymbolInfo symbolInfo) {
        if (symbolInfo != null) {
            int sp = symbolInfo.getSp();
            int dp = symbolInfo.getDp();
            mCurrentSpread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(sp, dp);
        }
    }

    /**
     * 沒有特別需求的話請直接用最小單位加減
     * params1:傳原本價格
     * params2:如果商品有漲停價(upLimitPrice)和跌停價(downLimitPrice)就傳進來
     * return:加(減)後的價格
     */
    public abstract String increasePrice(String price, Pair2<String, String> limitPrice);

    public abstract String decreasePrice(String price, Pair2<String, String> limitPrice);

    /**
     * Yields NaN instead of throwing when the input is blank or rejected by Double.parseDouble.
     * For example, "12.5" gives 12.5 and "abc" gives NaN. formatPrice and isInvalidPrice test the
     * result with Double.isNaN.
     */
    protected double parsePrice(String price) {
        double parsedValue = Double.NaN; //返回預設值為NaN
        try {
            if (!QuoteFormatUtil.isBlankValue(price)) {
                parsedValue = Double.parseDouble(price);
            }
        } catch (Exception e) {
        }

        return parsedValue;
    }
}
