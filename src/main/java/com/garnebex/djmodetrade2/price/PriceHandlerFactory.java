/*
 * Process-wide factory that hands out the price-step handler for a product type. Stock, EmgStock,
 * Oversea and any unlisted type get StockPriceHandler. Future, FutureM and Option get
 * FutureOptionPriceHandler, and OptionM gets OptionMPriceHandler.
 */
package com.garnebex.djmodetrade2.price;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;

import java.util.HashMap;
import java.util.Map;

/**
 * order handler生成工廠:生出每個下單類型的加減處理
 */
public class PriceHandlerFactory {
    protected Context mContext;
    private static PriceHandlerFactory mInstance;
    protected Map<ProductType, BasePriceHandler> mTradeTypeTradeOrderPriceHandlerMap;

    private PriceHandlerFactory(Context context) {
        mContext = context;
        mTradeTypeTradeOrderPriceHandlerMap = new HashMap<>();
    }

    /**
     * Lazily creates the single instance with the first context passed. Contexts given on later
     * calls are ignored.
     */
    public static PriceHandlerFactory getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PriceHandlerFactory(context);
        }
        return mInstance;
    }

    public BasePriceHandler getHandler(ProductType tradeType) {
        // A handler already stored in the map for this type is returned first; otherwise one is
        // built here. For the stock and futures/options handlers, callers still have to set symbol
        // info before stepping prices.
        BasePriceHandler basePriceHandler = mTradeTypeTradeOrderPriceHandlerMap.get(tradeType);
        if (basePriceHandler == null) {
            switch (tradeType) {
                case Stock:
                case EmgStock:
                case Oversea:
                    basePriceHandler = new StockPriceHandler(mContext, tradeType);
                    break;
                case Future:
                case FutureM:
                case Option:
                    basePriceHandler = new FutureOptionPriceHandler(mContext, tradeType);
                    break;
                case OptionM:
                    basePriceHandler = new OptionMPriceHandler(mContext, tradeType);
                    break;
                default:
                    //其他商品使用股票處理物件
                    basePriceHandler = new StockPriceHandler(mContext, tradeType);
                    break;
            }
        }
        return basePriceHandler;
    }
}
