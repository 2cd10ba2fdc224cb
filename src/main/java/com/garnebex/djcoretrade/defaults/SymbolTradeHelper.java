/*
 * Opens the trade page for a chosen symbol, and provides static tick, arithmetic and formatting
 * helpers for order entry. initOrder stores the side and price and requests symbol info with this
 * object as callback. onSymbolInfoReady then builds trade parameters from the symbol, except for a
 * TW future with sub type 1, which is first converted into two leg symbols. notifyTradeOrder maps
 * the broker product type onto the trade type fields, posts the parameters on the event bus and
 * asks the host to open the trade page.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

import java.math.BigDecimal;
import java.text.NumberFormat;

import pkt.field.values.Omits;

/**
 * (1) 點選商品後 開啟交易下單(可選擇當沖零股)
 * (2) 價格檔位、數字格式等計算
 */
public class SymbolTradeHelper implements SymbolInfoCallback {
    private OrderSide mBS = OrderSide.None;
    private String mSymbolID = "";
    private String mQuailty;
    private String mPrice;
    private boolean mInDayTradeOddMode = false;
    private SymbolInfoWrapper mSymbolInfoWrapper;
    private ModeHost mHost;

    public SymbolTradeHelper () {
    }

    public SymbolTradeHelper(boolean isInDayTradeOddMode) {
        mInDayTradeOddMode = isInDayTradeOddMode;
    }

    /**
     * Must run before symbol info arrives, since the callbacks read the wrapper, symbol, side,
     * price and host stored here.
     */
    public void initOrder(ModeHost host, String symbolID, OrderSide bs, String quality, String price) {
        mHost = host;
        mSymbolID = symbolID;
        mBS = bs;
        mQuailty = quality;
        mPrice = price;
        mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        registerSymbolListener(symbolID);
    }

    @Override
    public void onSymbolInfoError(String strError, String strSymbolID, String strCPID) {
    }

    @Override
    public void onSymbolInfoReady(String strSymbolID, SymbolInfoCallback symbolInfoCallback,
            TradeSymbolInfo stockInfo) {

        // A symbol id that TradeUtil does not accept as a positive number ends the flow without
        // opening anything.
        if(!TradeUtil.isPositiveNumber(stockInfo.getSymbolId())){ //商品代號不是有效數字時 不開啟交易頁
            return;
        }

        if (stockInfo.getMarketType() == MarketType.TW_FUTURE.getVersionCode() && stockInfo.getSubType() == 1) {
            // 組合商品 轉換成兩檔商品後再開啟交易
            mSymbolInfoWrapper.getSymbolService().setTradeOption(stockInfo.getSymbolId(),
                    new ConversionListener() {
                        @Override
                        public void onSymbolConverted(SymbolConversion conversionOrder) {
                            // Conversions for other symbols are ignored, because the first source
                            // must match the symbol from initOrder. The two result IDs are read
                            // from indexes 0 and 1.
                            if (conversionOrder.matchesFirstSource(mSymbolID) && !conversionOrder.hasError()) {
                                String resultSymbolID1 = conversionOrder.mResultSymbolID.get(0);
                                String resultSymbolID2 = conversionOrder.mResultSymbolID.get(1);

                                SymbolKey resultSymbol1 = mSymbolInfoWrapper.getSymbolService().createSymbolKey
                                        (resultSymbolID1);
                                SymbolKey resultSymbol2 = mSymbolInfoWrapper.getSymbolService().createSymbolKey
                                        (resultSymbolID2);

                                TradeSymbolInfo stockInfo1 = new TradeSymbolInfo(resultSymbol1
                                        .getStockDetail());
                                TradeSymbolInfo stockInfo2 = new TradeSymbolInfo(resultSymbol2
                                        .getStockDetail());

                                // Both keys are handed back to the symbol service before the trade
                                // page is notified; the legs keep their details.
                                mSymbolInfoWrapper.getSymbolService().releaseSymbolKey(resultSymbol1);
                                mSymbolInfoWrapper.getSymbolService().releaseSymbolKey(resultSymbol2);

                                // The first leg becomes the main symbol with side mBS, and the
                                // second becomes the combo leg.
                                notifyTradeOrder(mBS, stockInfo1, stockInfo2);
                            }
                        }
                    }
            );
        } else {
            notifyTradeOrder(mBS, stockInfo, null);
        }
    }

    private void registerSymbolListener(String symbolID) {
        mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
    }

    private void notifyTradeOrder(OrderSide side, TradeSymbolInfo symbolInfo, TradeSymbolInfo
            comboSymbolInfo) {

        if (symbolInfo == null) {
            return;
        }

        TradeParams params = new TradeParams();
        params.setBS(side);
        params.setSymbolBaseInfos(symbolInfo, comboSymbolInfo);

        // The broker product type comes from market type and sub type. A type that matches no
        // branch below leaves trade type, TT and OT unset.
        ProductType brokerTradeProdType = TradeUtil.getTradeType(symbolInfo.getMarketType(), symbolInfo.getSubType());
        if (brokerTradeProdType == ProductType.Stock) {
            params.setTradeType(ProductType.Stock);
            // Odd-lot mode changes TT only for stocks.
            if (mInDayTradeOddMode) {
                params.setTT(com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD);
            } else {
                params.setTT(com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL);
            }
            params.setOT(AccountType.None);
        } else if (brokerTradeProdType == ProductType.Future && comboSymbolInfo == null) {
            params.setTradeType(ProductType.Future);
            params.setTT(com.garnebex.djcoretrade.data.order.ProductType.None);
            params.setOT(AccountType.None);
        } else if (brokerTradeProdType == ProductType.Future) {
            params.setTradeType(ProductType.Future);
            params.setTT(com.garnebex.djcoretrade.data.order.ProductType.None);
            params.setOT(AccountType.None);
            // The second leg takes the opposite side. B gives S, and any other side, S or None,
            // gives B.
            if (side == OrderSide.B) {
                params.setBS2(OrderSide.S);
            } else {
                params.setBS2(OrderSide.B);
            }
        } else if (brokerTradeProdType == ProductType.Option) {
            params.setTradeType(ProductType.Option);
            params.setTT(com.garnebex.djcoretrade.data.order.ProductType.None);
            params.setOT(AccountType.None);
        } else if (brokerTradeProdType == ProductType.EmgStock) {
            params.setTradeType(ProductType.EmgStock);
            params.setTT(com.garnebex.djcoretrade.data.order.ProductType.None);
            params.setOT(AccountType.None);
        } else if (brokerTradeProdType == ProductType.Oversea) {
            params.setTradeType(ProductType.Oversea);
            params.setTT(com.garnebex.djcoretrade.data.order.ProductType.None);
            params.setOT(AccountType.None);
        }

        //交易參數準備好後 通知開啟交易頁
        if (mPrice != null && !mPrice.isEmpty()) {
            params.setPrice(mPrice);
        }
        // The same params object goes to the event bus and to the host, which initOrder must have
        // set.
        EventBus.postOrQueue("CALLBACK_SYMBOL_TO_TRADE_ORDER", "", params);

        mHost.onModeWindowNotify(this, ModeAction.OpenTradePage, null, params);
    }



    /** 商品類型無效時 檔位固定為0.01 */
    public static double getPriceStep(int prodType, double priceStep) {
        if (TradeUtil.isInvalid(prodType)) {
            return 1 / Math.pow(10, 2);
        }
        return priceStep;
    }

    /**
     * Returns a step size, not the next price. curPrice plus the tick is computed, and if that sum
     * exceeds the max of curPrice's band, the next band's step is returned. Example: if getBand
     * places 10 in a band with max 10 and step 0.01, and the following band has step 0.05, then 10
     * + 0.01 = 10.01 exceeds the max and 0.05 is returned.
     */
    public static double getNextTickUp(double curPrice, int prodType, Spread tickTable) {
        if (null != tickTable) {
            double priceSpread = getPriceStep(prodType, tickTable.getTickSize(curPrice));
            // An invalid product type skips the band lookup and returns the fixed step.
            if (TradeUtil.isInvalid(prodType)) {
                return priceSpread;
            }
            // A NaN price or tick yields 0.
            if (!Double.isNaN(curPrice) && !Double.isNaN(priceSpread)) {
                priceSpread = addPrecise(curPrice, priceSpread);
                Spread.Band band2 = tickTable.getBand(curPrice);

                // Bands change only when the table has more than one band. A band that is the last
                // one keeps its own step.
                if (null != band2 && tickTable.getBands().size() > 1) {
                    if (priceSpread > band2.max) {
                        int idx = tickTable.getBands().indexOf(band2);
                        if (idx < tickTable.getBands().size() - 1) {//保護 band2為檔位區間最後band 不會overStock
                            band2 = tickTable.getBands().get(idx + 1);
                        }
                    }
                }
                priceSpread = band2.step;
            } else {
                return 0;
            }
            return priceSpread;
        }
        return 0;
    }



    /**
     * Mirror of getNextTickUp. If curPrice minus the tick falls below the band's min, the previous
     * band's step is used. Example: a band with min 10 and step 0.05, after a band with step 0.01,
     * turns a price of 10 into 9.95 < 10, so 0.01 is returned.
     */
    public static double getNextTickDown(double curPrice, int prodType, Spread tickTable) {
        if (null != tickTable) {
            double priceSpread = getPriceStep(prodType, tickTable.getTickSize(curPrice));
            if (TradeUtil.isInvalid(prodType)) {
                return priceSpread;
            }

            if (!Double.isNaN(curPrice) && !Double.isNaN(priceSpread)) {

                priceSpread = subtractPrecise(curPrice, priceSpread);
                Spread.Band band2 = tickTable.getBand(curPrice);

                if (null != band2 && tickTable.getBands().size() > 1) {
                    if (priceSpread < band2.min) {
                        int idx = tickTable.getBands().indexOf(band2);
                        // The first band has no earlier band, so its own step stays.
                        if (idx > 0) {//保護 band2為檔位區間前段band 不會overStock
                            band2 = tickTable.getBands().get(idx - 1);
                        }
                    }
                }
                priceSpread = band2.step;
            } else {
                return 0;
            }
            return priceSpread;
        }
        return 0;
    }

    /**
     * Going through Double.toString makes BigDecimal use the shortest decimal form, so 0.3 minus
     * 0.1 gives 0.2 rather than 0.19999999999999998.
     */
    public static Double subtractPrecise(Double minuend, Double subtrahend) {
        return (new BigDecimal(minuend.toString())).subtract(new BigDecimal(subtrahend.toString())).doubleValue();
    }

    /**
     * The same string-based BigDecimal route gives 0.1 + 0.2 = 0.3 rather than
     * 0.30000000000000004.
     */
    public static Double addPrecise(Double augend, Double addend) {
        return (new BigDecimal(augend.toString())).add(new BigDecimal(addend.toString())).doubleValue();
    }

    // 依最小/最大小數位數格式化, 不使用千分位
    public static String formatNumber(String value, int minPoint, int maxPoint) {
        // Uses the default locale's format. A limit equal to Omits.OmitInt keeps that format's
        // default. Example: "3.5" with limits 2 and 4 gives "3.50". A non-numeric value throws
        // NumberFormatException from parseDouble.
        NumberFormat numberFormat = NumberFormat.getInstance();
        if (minPoint != Omits.OmitInt) {
            numberFormat.setMinimumFractionDigits(minPoint);
        }
        if (maxPoint != Omits.OmitInt) {
            numberFormat.setMaximumFractionDigits(maxPoint);
        }
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(Double.parseDouble(value));
    }

    /** 小數位數是否介於2到4位 */
    public static boolean isValidPriceFormat(String value) {
        if (!DjHelper.isNullOrEmpty(value)) {
            int decimalPlaces = countDecimals(value);
            return decimalPlaces >= 2 && decimalPlaces <= 4;
        }
        return false;
    }

    /** 小數點後的位數 */
    private static int countDecimals(String value) {
        int pos = value.indexOf(".");
        // Every character after the dot counts, trailing zeros included, so "1.500" has 3.
        return pos != -1 ? value.length() - (pos + 1) : 0;
    }

    /** 興櫃商品於零股模式時 數量除以最小交易單位 */
    public static String adjustQuantity(ProductType productType, boolean isInDayTradeOddMode,
            String minQty, String inputString) {
        // Integer division truncates. With minQty "1000", an EmgStock in odd mode turns "3000"
        // into "3" and "2500" into "2". Any exception, such as unparsable input, returns
        // inputString unchanged.
        try {
            int qty = Integer.parseInt(inputString);
            String minQuantity = minQty;
            if (TradeUtil.isPositiveNumber(minQuantity)) {
                int minQuality = Integer.valueOf(minQuantity);
                if (productType == ProductType.EmgStock && isInDayTradeOddMode) {
                    qty = qty / minQuality;
                }
            }
            return String.valueOf(qty);
        } catch (Exception ex) {
            return inputString;
        }
    }

    /** 是否強制清除無帳號提示文字 */
    public static boolean isForceClearNoAccountHint() {
        // Simply reports the AppConfig flag.
        if (AppConfig.mForceClearNoAccountHintText) {
            return true;
        }
        return false;
    }
}
