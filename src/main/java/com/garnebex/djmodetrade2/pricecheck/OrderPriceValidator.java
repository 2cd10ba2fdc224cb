/*
 * Checks order input before submission and returns a QtyCheckResult whose status and localized
 * message say whether a quantity or price can be used. The quantity path first sets up the static
 * QtyRuleCenter with product, symbol, trade type and lot size, then asks it for a checker and
 * hands the work to that checker. The four price paths each start from a valid result with an
 * empty message and replace it as checks fail. RESULT_PRICE_INVALID marks text that is empty or
 * not a usable number. RESULT_PRICE_INVALID_CONTINUE marks a well-formed price that breaks a tick,
 * bound, floor or range rule.
 */
package com.garnebex.djmodetrade2.pricecheck;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.checker.BaseOrderQtyChecker;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djmodetrade2.AppResIds;
import price.step.PriceLimitCalculator;
import price.step.PriceStepValidator;

/**
 * Holds no fields, and every method is static and builds a fresh result, so calls share no state
 * here apart from what QtyRuleCenter keeps.
 */
public class OrderPriceValidator {

    /**
     * 下單數量檢查
     */
    public static QtyCheckResult validateOrderWithStock(Context context, TradeAccount account, ProductType productType, SymbolInfo sInfo, String qty,
                                               com.garnebex.djcoretrade.data.order.ProductType oldTradeType, String price) {
        // isSell and tradeUnit keep their defaults, false and empty, except for emergency stock
        // given an odd-lot trade type; isSell later picks pattern argument 0 instead of 1.
        boolean isSell = false;
        String tradeUnit = "";

        // 緊急登錄重新定義型別
        if (productType == ProductType.EmgStock) {
            if (oldTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                isSell = true;
                // The trade unit is read while oldTradeType still holds STK_ODD; moving this below
                // the reassignment would pass STK_EMG instead.
                tradeUnit = TradeUtil.getTradeUnit(context, account, productType, oldTradeType, qty, sInfo);
            }
            // Every emergency stock order is checked under STK_EMG from here on, whatever trade
            // type the caller gave, so both the version code and validateQty see STK_EMG.
            oldTradeType = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        }

        // A null sInfo, or a symbol with no detail, leaves detail null and stockCode empty, and
        // both are still passed to QtyRuleCenter.
        StockDetail detail = null;
        String stockCode = "";
        if (sInfo != null) {
            detail = sInfo.getDetail();
        }
        if (detail != null) {
            stockCode = detail.getCode();
        }

        // 重新設定數量規則後再取得對應的檢查器
        QtyRuleCenter.setTradeType(productType);
        // The rule center is set up through static setters and then queried, so these calls must
        // stay ahead of getPattern; clearData is keyed by the stock code found above.
        QtyRuleCenter.clearData(stockCode);
        QtyRuleCenter.setSymbolInfo(detail);
        QtyRuleCenter.setTradeTypeCode(oldTradeType);
        QtyRuleCenter.setLotSize(qty);
        // productType and oldTradeType are dereferenced here for their version codes, so neither
        // may be null at this point.
        BaseOrderQtyChecker currentQtyChecker = QtyRuleCenter.getPattern(account,
                productType.getVersionCode(),
                oldTradeType.getVersionCode(),
                isSell ? 0 : 1
        );
        // The checker supplies its own max and min quantity text, which go back into its
        // validateQty together with the trade unit found for odd-lot emergency orders.
        return currentQtyChecker.validateQty(context,
                account,
                productType,
                sInfo,
                qty,
                oldTradeType,
                price,
                currentQtyChecker.getMaxQtyText(),
                currentQtyChecker.getMinQtyText(),
                tradeUnit);
    }

    /**
     * 依價格類型檢查價格
     */
    public static QtyCheckResult validatePriceWithType(Context context,
                                  TradeSymbolInfo tradeSymbolInfo,
                                  ProductType productType,
                                  com.garnebex.djcoretrade.data.order.ProductType tradeType,
                                  PriceType priceType,
                                  boolean isRefPrice,
                                  String price,
                                  String maxPrice,
                                  String minPrice) {

        // Starts valid with an empty message; each failing branch below replaces both fields, and
        // the branches form else-if chains, so at most one problem is reported.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        // 股票盤後交易不檢查價格
        if (productType == ProductType.Stock) {
            // Stock after-hours orders skip every check, including the empty-price check, and
            // return the valid default.
            if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                return result;
            }
        }

        // Apart from the after-hours case above, an empty price is rejected outright whatever the
        // price type.
        if (DjHelper.isNullOrEmpty(price)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_empty_price);
        } else if (priceType == PriceType.None) {
            // With no special price type the text must be numeric; invalid is set only when the
            // text cannot be read as a number.
            boolean invalid = false;
            if (TradeUtil.isNumeric(price)) {
                // Checks run in the order zero, negative, tick, then bounds, and stop at the first
                // hit; "0" is a hard RESULT_PRICE_INVALID while "-1" is a continuable failure
                // reported with the step message.
                if (Double.parseDouble(price) == 0) {
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                    result.msg = context.getResources().getString(AppResIds.StringIds.err_msg_price_zero);
                } else if (Double.parseDouble(price) < 0) {
                    // 金額小於 0 為不合理的價格
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                } else if (tradeSymbolInfo != null && tradeSymbolInfo.getDp() > 0 && !PriceStepValidator.isValidTick(price, tradeSymbolInfo.getSp(), tradeSymbolInfo.getDp())) {
                    // 金額檢查若沒有通過級距, 提示錯誤
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    // Reached when symbol info is present with a positive dp and
                    // PriceStepValidator rejects the price for that sp and dp; a dp of zero skips
                    // the tick check entirely.
                    result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                } else if (!isRefPrice && !DjHelper.isNullOrEmpty(maxPrice) && !DjHelper.isNullOrEmpty(minPrice)) {
                    // Bounds apply only to non-reference prices with both bounds given, and the
                    // upper bound is tested first: with max "12" and min "10", "12.5" reports
                    // high, "9.5" reports low and "11" stays valid.
                    if (TradeUtil.isNumeric(maxPrice) && Double.parseDouble(price) > Double.parseDouble(maxPrice)) {
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        result.msg = context.getResources().getString(AppResIds.StringIds.err_msg_price_high);
                    } else if (TradeUtil.isNumeric(minPrice) && Double.parseDouble(price) < Double.parseDouble(minPrice)) {
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        result.msg = context.getResources().getString(AppResIds.StringIds.err_msg_price_low);
                    }
                }
            } else {
                // Non-numeric text with no special price type lands here and gets the
                // invalid-price message below.
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        } else {
            boolean invalid = false;
            // Limit-up, limit-down, reference, market and market-range types accept any non-empty
            // text in this method; every other type still needs numeric text.
            if (priceType == PriceType.UPLIMIT ||
                    priceType == PriceType.DOWNLIMIT ||
                    priceType == PriceType.REFPRICE ||
                    priceType == PriceType.MARKET ||
                    priceType == PriceType.MARKETRANGE) {
                // 這個狀況下代入代碼是沒問題的
            } else if (!TradeUtil.isNumeric(price)) {
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        }

        return result;
    }

    /**
     * Same shape as validatePriceWithType, but with no after-hours exemption and no zero or
     * negative checks, and market types must match their localized label exactly.
     */
    public static QtyCheckResult validatePriceWithStep(Context context, TradeSymbolInfo tradeSymbolInfo,
                                  com.garnebex.djcoretrade.data.order.ProductType tradeType,
                                  PriceType priceType,
                                  boolean isRefPrice,
                                  String price,
                                  String maxPrice,
                                  String minPrice) {
        // With no trade-type exemption, an empty price is always the first thing rejected.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if (DjHelper.isNullOrEmpty(price)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_empty_price);
        } else if (priceType == PriceType.None) {
            boolean invalid = false;
            if (TradeUtil.isNumeric(price)) {
                // The tick check needs only non-null symbol info and has no dp guard, so a symbol
                // with dp zero is still passed to PriceStepValidator.
                if (tradeSymbolInfo != null && !PriceStepValidator.isValidTick(price, tradeSymbolInfo.getSp(), tradeSymbolInfo.getDp())) {
                    // 金額檢查若沒有通過級距, 提示錯誤
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                }

                // This bound check is a separate if rather than part of a chain, so a price that
                // fails both the tick and a bound ends with the high or low message; maxPrice and
                // minPrice are screened only through TradeUtil.isNumeric.
                if (!isRefPrice) {
                    if (TradeUtil.isNumeric(maxPrice) && Double.parseDouble(price) > Double.parseDouble(maxPrice)) {
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        result.msg = context.getResources().getString(AppResIds.StringIds.err_msg_price_high);
                    } else if (TradeUtil.isNumeric(minPrice) && Double.parseDouble(price) < Double.parseDouble(minPrice)) {
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        result.msg = context.getResources().getString(AppResIds.StringIds.err_msg_price_low);
                    }
                }
            } else {
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        } else {
            boolean invalid = false;
            // MARKET and MARKETRANGE prices must equal the localized labels string_market_price
            // and string_marketrange_price; any other type, including limit-up, limit-down and
            // reference, needs numeric text here, unlike in validatePriceWithType.
            if (priceType == PriceType.MARKET) {
                if (!price.equals(context.getResources().getString(AppResIds.StringIds.string_market_price))) {
                    invalid = true;
                }
            } else if (priceType == PriceType.MARKETRANGE) {
                if (!price.equals(context.getResources().getString(AppResIds.StringIds.string_marketrange_price))) {
                    invalid = true;
                }
            } else if (!TradeUtil.isNumeric(price)) {
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        }

        return result;
    }

    /**
     * 價格檢查，另檢查價格下限
     */
    public static QtyCheckResult validatePriceWithFee(Context context, TradeSymbolInfo tradeSymbolInfo,
                                                      com.garnebex.djcoretrade.data.order.ProductType tradeType,
                                                      PriceType priceType,
                                                      boolean isRefPrice,
                                                      String price,
                                                      String maxPrice,
                                                      String minPrice) {

        // Follows the same pattern as the other price checks; in the None branch, once the tick
        // check has run, a price floor of 1 is also enforced.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if (DjHelper.isNullOrEmpty(price)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_empty_price);
        } else if (priceType == PriceType.None) {
            boolean invalid = false;
            if (TradeUtil.isNumeric(price)) {
                // Zero is a hard rejection and a negative price a continuable one; these two
                // messages come from ResourceIds.Strings, while the rest come from AppResIds.
                if (Double.parseDouble(price) == 0) {
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                    result.msg = context.getResources().getString(ResourceIds.Strings.err_msg_price_zero);
                } else if (Double.parseDouble(price) < 0) {
                    // 金額小於 0 為不合理的價格
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    result.msg = context.getResources().getString(ResourceIds.Strings.action_msg_invalid_step);
                } else {
                    // Reached only for positive prices; without symbol info the tick check is
                    // skipped and only the floor applies.
                    if (tradeSymbolInfo != null && !PriceStepValidator.isValidTick(price, tradeSymbolInfo.getSp(), tradeSymbolInfo.getDp())) {
                        // 金額檢查若沒有通過級距, 提示錯誤
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                    }

                    // The floor is checked after the tick test and overwrites its message, so
                    // "0.5" ends with err_msg_price_under_fee even when it is also off-tick, while
                    // "1" passes this step.
                    int checkFeePrice = 1; // 價格檢查下限
                    if (Double.parseDouble(price) < checkFeePrice) {
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        result.msg = context.getResources().getString(AppResIds.StringIds.err_msg_price_under_fee);
                    }
                }
            } else {
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        } else {
            boolean invalid = false;
            // Market and market-range prices must equal their localized labels; any other non-None
            // type needs numeric text.
            if (priceType == PriceType.MARKET) {
                if (!price.equals(context.getResources().getString(AppResIds.StringIds.string_market_price))) {
                    invalid = true;
                }
            } else if (priceType == PriceType.MARKETRANGE) {
                if (!price.equals(context.getResources().getString(AppResIds.StringIds.string_marketrange_price))) {
                    invalid = true;
                }
            } else if (!TradeUtil.isNumeric(price)) {
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        }

        return result;
    }

    /**
     * 驗證買賣價格
     */
    public static QtyCheckResult validatePriceRange(Context context,
                                                    com.garnebex.djcoretrade.data.order.ProductType tradeType,
                                                    PriceType priceType,
                                                    boolean isRefPrice,
                                                    String price,
                                                    OrderSide buyOrderSide,
                                                    OrderSide sellOrderSide,
                                                    TradeSymbolInfo tradeSymbolInfoBuy,
                                                    TradeSymbolInfo tradeSymbolInfoSell,
                                                    Pair2<String, String> prohibitPriceRangeBuy,
                                                    Pair2<String, String> prohibitPriceRangeSell) {


        // Checks one price against a buy symbol and a sell symbol, each with its own symbol info
        // and an optional prohibited range whose first item is read as the high bound and second
        // as the low bound.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if (DjHelper.isNullOrEmpty(price)) {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_empty_price);
        } else if (priceType == PriceType.None) {
            boolean invalid = false;
            if (TradeUtil.isNumeric(price)) {
                // When both order sides are equal, a price at or below zero is flagged; with
                // different sides, zero and negative prices pass this step.
                if (buyOrderSide == sellOrderSide &&
                        priceType != PriceType.MARKET &&
                        Double.parseDouble(price) <= 0) {
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                }

                // Both symbol infos are dereferenced without a null check, so callers must supply
                // both; isAlignedToTicks receives the sp and dp of each.
                int scaleBuy = tradeSymbolInfoBuy.getSp();
                int scaleSell = tradeSymbolInfoSell.getSp();
                // 金額檢查若沒有通過級距, 提示錯誤
                if (!PriceStepValidator.isAlignedToTicks(
                        price,
                        scaleBuy,
                        tradeSymbolInfoBuy.getDp(),
                        scaleSell,
                        tradeSymbolInfoSell.getDp())) {
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                }

                // buyLow is declared early and set only together with sellLow, in the lows block
                // below.
                Double buyLow = null;

                String buyStopHigh;
                String buyStopLow;
                if (prohibitPriceRangeBuy != null) {
                    buyStopHigh = prohibitPriceRangeBuy.first;
                    buyStopLow = prohibitPriceRangeBuy.second;
                } else {
                    buyStopHigh = null;
                    buyStopLow = null;
                }

                String sellStopHigh;
                String sellStopLow;
                if (prohibitPriceRangeSell != null) {
                    sellStopHigh = prohibitPriceRangeSell.first;
                    sellStopLow = prohibitPriceRangeSell.second;
                } else {
                    sellStopHigh = null;
                    sellStopLow = null;
                }

                Double buyHigh;
                Double sellHigh;
                // Highs are parsed only when both sides supply numeric high text, and lows only
                // when both supply numeric low text; otherwise that pair stays null.
                if (TradeUtil.isNumeric(buyStopHigh) && TradeUtil.isNumeric(sellStopHigh)) {
                    buyHigh = Double.parseDouble(buyStopHigh);
                    sellHigh = Double.parseDouble(sellStopHigh);
                } else {
                    buyHigh = null;
                    sellHigh = null;
                }

                Double sellLow;
                if (TradeUtil.isNumeric(buyStopLow) && TradeUtil.isNumeric(sellStopLow)) {
                    buyLow = Double.parseDouble(buyStopLow);
                    sellLow = Double.parseDouble(sellStopLow);
                } else {
                    sellLow = null;
                }

                // buyHigh and buyLow are both non-null only when all four bounds parsed, so this
                // test means full range data for both sides; otherwise the else below reports that
                // no range data exists.
                if (buyHigh != null && buyLow != null) {
                    // Same-side orders allow prices from buyLow+sellLow up to buyHigh+sellHigh:
                    // with a buy range of 95 to 105 and a sell range of 48 to 52, that is 143 to
                    // 157.
                    if (buyOrderSide == sellOrderSide) {
                        if (buyHigh != null && sellHigh != null) {
                            Double resultHigh = PriceLimitCalculator.add(buyHigh, sellHigh);
                            if (Double.parseDouble(price) > resultHigh) {
                                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                            }
                        }
                        if (buyLow != null && sellLow != null) {
                            Double resultLow = PriceLimitCalculator.add(buyLow, sellLow);
                            if (Double.parseDouble(price) < resultLow) {
                                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                            }
                        }
                    } else {
                        // Opposite sides allow prices from sellLow-buyHigh up to sellHigh-buyLow:
                        // with the same ranges, that is 48-105 = -57 up to 52-95 = -43, so "-50"
                        // passes.
                        if (sellHigh != null && buyLow != null) {
                            Double resultHigh = PriceLimitCalculator.subtract(sellHigh, buyLow);
                            if (Double.parseDouble(price) > resultHigh) {
                                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                            }
                        }
                        if (sellLow != null && buyHigh != null) {
                            Double resultLow = PriceLimitCalculator.subtract(sellLow, buyHigh);
                            if (Double.parseDouble(price) < resultLow) {
                                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                            }
                        }
                    }
                } else {
                    // 沒有價格區間資料
                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    // Missing or non-numeric bounds for either side count as a continuable step
                    // failure rather than a hard rejection.
                    result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_step);
                }
            } else {
                invalid = true;
            }

            // Only non-numeric text in the None branch reaches the hard RESULT_PRICE_INVALID here.
            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }

        } else {
            boolean invalid = false;
            // Market types are matched against their localized labels, and any other type needs
            // numeric text.
            if (priceType == PriceType.MARKET) {
                if (!price.equals(context.getResources().getString(AppResIds.StringIds.string_market_price))) {
                    invalid = true;
                }
            } else if (priceType == PriceType.MARKETRANGE) {
                if (!price.equals(context.getResources().getString(AppResIds.StringIds.string_marketrange_price))) {
                    invalid = true;
                }
            } else if (!TradeUtil.isNumeric(price)) {
                invalid = true;
            }

            if (invalid) {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                result.msg = context.getResources().getString(AppResIds.StringIds.action_msg_invalid_price);
            }
        }


        // Later checks overwrite earlier ones, but every tick and range failure in this method
        // shares action_msg_invalid_step, so the message is the same whichever check fired.
        return result;
    }


}
