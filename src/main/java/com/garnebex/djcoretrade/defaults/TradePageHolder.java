/*
 * Keeps, for each product type, the last TradeParams passed to setTradePage, plus the product type
 * most recently set, all in static fields shared across the process. getTradePageMap creates the
 * map on first use, so a lookup before any store returns null instead of failing.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.trade.ProductType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradePageHolder {
    private static Map<ProductType, TradeParams> mCurrentTradePagePotionMap; //  各類型上次的交易資訊
    private static ProductType mCurrentTradeType;
    private static final Logger logger = LoggerFactory.getLogger(ActiveAccountManager.class);
    /**
     * A null or None type is logged and ignored. Otherwise it becomes the current type, and its
     * params replace any earlier entry; a null params value is stored too.
     */
    public static void setTradePage(ProductType productType, TradeParams tradeParams) {

        if (productType == null || productType == ProductType.None) {
            logger.warn("setCurrentSymbol ： 未指定TradeType");
            return;
        }

        setCurrentTradeType(productType);
        getTradePageMap().put(productType,tradeParams);

    }

    private static Map<ProductType, TradeParams>  getTradePageMap(){
        if(mCurrentTradePagePotionMap == null){

            mCurrentTradePagePotionMap = new HashMap<ProductType,TradeParams>();

        }
        return mCurrentTradePagePotionMap;
    }

    public static TradeParams getTradePage(ProductType productType)
    {
        return getTradePageMap().get(productType);
    }

    /**
     * Does nothing when the type is null, the map was never created, or no entry exists for the
     * type.
     */
    public static void removeTradePage(ProductType productType) {
        if (productType == null)
        {
            return;
        }

        if ( mCurrentTradePagePotionMap == null || !mCurrentTradePagePotionMap.containsKey(productType) )
        {
            return;
        }

        mCurrentTradePagePotionMap.remove(productType);
    }

    public static void setCurrentTradeType(ProductType productType){
        mCurrentTradeType = productType;
    }

    public static ProductType getCurrentTradeType(){
        return mCurrentTradeType;
    }


}
