/*
 * Builds quantity-check results for stock and overseas orders by choosing a rule pattern from
 * QtyRuleCenter and passing the order to its validateQty, and validates order prices for stock,
 * market, fee and two-leg orders. Each price validator is a static method with no shared state. It
 * starts from a RESULT_PRICE_VALID QtyCheckResult with an empty message and downgrades it as
 * checks fail, so a later check overwrites an earlier one. Free-typed numeric prices go through
 * tick, zero and limit checks, while named price types must exactly match the corresponding string
 * from the Context resources. A non-numeric or mismatched price ends as RESULT_PRICE_INVALID with
 * the generic invalid-price message.
 */
package com.garnebex.djmodetrade.order.base;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djmodetrade.AppResources;
import price.step.PriceLimitCalculator;
import price.step.PriceStepValidator;

/*
    委託建單與價格驗證工具類別
*/
public class OrderPriceValidator {

    //股票建單規則。
    public static QtyCheckResult createStockOrder(Context context, TradeAccount tacc, ProductType aProductType, SymbolInfo aSymbolInfo,
                                                  String aPriceStr, com.garnebex.djcoretrade.data.order.ProductType aCode, String aQtyStr, String aLimitTsTrigger, String aLimitTsLoss)
    {
        // The odd-lot flag passed to QtyRuleCenter.getPattern stays 1 in every case except an
        // emerging-market odd-lot order.
        int StockOddLot = 1;  //興櫃零股時為 0
        String TradeUnitStr = "";
        // Holds the product code used for both the pattern lookup and validateQty; it differs from
        // aCode only for emerging-market stock.
        com.garnebex.djcoretrade.data.order.ProductType StockOddLotProductCode = aCode;

        if (aProductType == ProductType.EmgStock) {
            if (aCode == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                StockOddLot = 0;
                // The trade unit string is resolved only for emerging-market odd lots; every other
                // path passes an empty string to validateQty.
                TradeUnitStr = TradeUtil.getTradeUnit(context, tacc, aProductType, aCode, aPriceStr, aSymbolInfo);
            }
            // Every emerging-market order, odd lot or not, is looked up and validated as STK_EMG.
            // For example, EmgStock with STK_ODD gives code STK_EMG with flag 0, while EmgStock
            // with any other code gives STK_EMG with flag 1.
            StockOddLotProductCode = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        }

        // The pattern is chosen by account, product version code, adjusted code version and
        // odd-lot flag. The same adjusted code is then handed to validateQty, so the lookup and
        // the validation agree on the product.
        QtyCheckResult QCR = QtyRuleCenter.getPattern(tacc
                , aProductType.getVersionCode()
                , StockOddLotProductCode.getVersionCode()
                , StockOddLot)
                .validateQty(context, tacc, aProductType, aSymbolInfo
                , aPriceStr, StockOddLotProductCode, aQtyStr, aLimitTsTrigger, aLimitTsLoss, TradeUnitStr);
        return QCR;
    }

    //海外建單規則。
    public static QtyCheckResult createOverseaOrder(Context context, TradeAccount tacc, String aPriceStr
            , com.garnebex.djcoretrade.data.order.ProductType aCode, String aQtyStr, String aLimitTsTrigger, String aLimitTsLoss)
    {
        // Overseas orders always use the Oversea product type, odd-lot flag 1, a null SymbolInfo
        // and an empty trade unit string.
        QtyCheckResult QCR = QtyRuleCenter.getPattern(tacc, com.garnebex.djcore.data.trade.ProductType.Oversea.getVersionCode(), aCode.getVersionCode(), 1)  //StockOddLot
                .validateQty(context, tacc
                , com.garnebex.djcore.data.trade.ProductType.Oversea, null, aPriceStr
                , aCode, aQtyStr, aLimitTsTrigger, aLimitTsLoss, "");
        return QCR;
    }

    // =====================================================================
    // ==========  各商品類型的價格驗證 ==========

    /**
     * 驗證股票系列委託的價格
     */
    public static QtyCheckResult validateStockPrice(Context ctx,
                                                    TradeSymbolInfo si, ProductType  productType , com.garnebex.djcoretrade.data.order.ProductType  code
                , PriceType priceType , boolean porder_stock_pr , String price
                , String UpLimit , String DownLimit) {

        // The result starts valid with an empty message. Each failing check below replaces both
        // fields, so the last failing check decides what the caller sees.
        QtyCheckResult qr = new QtyCheckResult();
        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        qr.msg = "";

        //盤後股 不需檢查
        if ( productType == com.garnebex.djcore.data.trade.ProductType.Stock && code == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            // An after-hours stock order returns as valid before the empty check runs, so even an
            // empty price passes here.
            return qr;
        }

        //1.必空值判斷
        if (DjHelper.isNullOrEmpty(price)) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_empty_price);
            return qr;
        }

        //2.價格型態為 PRICETYPE.None，須為數值且需符合股票規則

        boolean bInvalid = false;

        // Only a free-typed price (None) gets the numeric, tick, zero and limit checks; every
        // named price type is checked further down by string match.
        if (priceType == PriceType.None) {
            //須為數值
            if (TradeUtil.isNumeric(price)) {

                //--- check step ---
                if (si != null) {
                    // Tick validity is judged from the symbol's getSp and getDp values; without
                    // symbol info the tick check is skipped entirely.
                    boolean bValidStep = PriceStepValidator.isValidTick(price, si.getSp(), si.getDp());
                    if (!bValidStep) {
                        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }
                }

                // The zero and negative checks run after the step check and overwrite its result,
                // so a zero price ends as RESULT_PRICE_INVALID even when the step also failed; it
                // returns at once, so the limit check below cannot soften it. A negative price
                // reuses the step message rather than a dedicated one.
                if (Double.parseDouble(price) == 0) {
                    qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
                    qr.msg = ctx.getResources().getString(AppResources.StringIds.err_msg_price_zero);
                    return qr;
                } else if (Double.parseDouble(price) < 0) {
                    qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                }

                //--- 漲跌停檢查 ---
                if (!porder_stock_pr) {
                    // When porder_stock_pr is set, the limit check is skipped. Otherwise, limits
                    // apply only when both limit strings are present, and each side is then used
                    // only if it is numeric. The high-limit message is written after the step
                    // message, so a price of 105 against UpLimit 100 reports err_msg_price_high
                    // even if its tick was also wrong.
                    if (!DjHelper.isNullOrEmpty(UpLimit) && !DjHelper.isNullOrEmpty(DownLimit)) {
                        if( TradeUtil.isNumeric(UpLimit)
                                &&  Double.parseDouble(price) > Double.parseDouble(UpLimit))
                        {
                            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                            qr.msg = ctx.getResources().getString(AppResources.StringIds.err_msg_price_high);
                        }
                        else if( TradeUtil.isNumeric(DownLimit)
                                && Double.parseDouble(price) < Double.parseDouble(DownLimit))
                        {
                            // The low-limit check runs only when the high-limit check did not
                            // fire, so at most one limit message is produced.
                            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                            qr.msg = ctx.getResources().getString(AppResources.StringIds.err_msg_price_low);
                        }
                    }
                }
            } else {
                // A non-numeric free-typed price falls through to the shared invalid-price result
                // below.
                bInvalid = true;
            }
        }
        //非PRICETYPE.None，價格須等於對應的價格字串
        else if (priceType == PriceType.UPLIMIT) { // 漲停
            // A named price must equal the resource string exactly, so the comparison depends on
            // the strings that the Context's resources currently return.
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_uplimit_price))) {
                //使用者亂輸入
                bInvalid = true;
            }
        } else if (priceType == PriceType.DOWNLIMIT) { //跌停
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_downlimit_price))) {
                bInvalid = true;
            }
        } else if (priceType == PriceType.REFPRICE) { // 參考價
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_pre_price))) {
                bInvalid = true;
            }
        } else if (priceType == PriceType.MARKET) { //市價
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_market_price))) {
                bInvalid = true;
            }
        } else if (priceType == PriceType.MARKETRANGE) { //市價區間
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                bInvalid = true;
            }
        } else {

            // Any other price type only needs a numeric price, with no tick or limit check.
            if (!TradeUtil.isNumeric(price)) {
                bInvalid = true;
            }
        }

        // bInvalid is set only on paths that left qr untouched, so this overwrite loses no earlier
        // finding.
        if (bInvalid) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
        }

        return qr;
    }

    /**
     * 驗證市價單的價格
     */
    public static QtyCheckResult validateMarketPrice(Context ctx
            , TradeSymbolInfo si , com.garnebex.djcoretrade.data.order.ProductType code , PriceType priceType
            , boolean porder_market_pr , String price , String UpLimit , String DownLimit) {

        // Follows the same contract as validateStockPrice, but with no after-hours shortcut, no
        // zero or negative check, and only MARKET and MARKETRANGE as named price types.
        QtyCheckResult qr = new QtyCheckResult();
        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        qr.msg = "";

        //1.必空值判斷
        if (DjHelper.isNullOrEmpty(price)) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_empty_price);
            return qr;
        }

        boolean bInvalid = false;

        if (priceType == PriceType.None) {
            //須為數值
            if (TradeUtil.isNumeric(price)) {

                //--- check step ---
                if (si != null) {
                    boolean bValidStep = PriceStepValidator.isValidTick(price, si.getSp(), si.getDp());
                    if (!bValidStep) {
                        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }
                }

                //--- 漲跌停檢查 ---
                if (!porder_market_pr) {

                    // Unlike the stock variant, each limit is checked on its own whenever it is
                    // numeric, so a non-numeric DownLimit does not turn off the UpLimit check.
                    if( TradeUtil.isNumeric(UpLimit)
                            &&  Double.parseDouble(price) > Double.parseDouble(UpLimit))
                    {
                        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        qr.msg = ctx.getResources().getString(AppResources.StringIds.err_msg_price_high);
                    }
                    else if( TradeUtil.isNumeric(DownLimit)
                            && Double.parseDouble(price) < Double.parseDouble(DownLimit))
                    {
                        // This is reached only when the price is not above a numeric UpLimit, so
                        // at most one limit message is set.
                        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                        qr.msg = ctx.getResources().getString(AppResources.StringIds.err_msg_price_low);
                    }
                }

            } else {
                bInvalid = true;
            }
        }
        //非PRICETYPE.None，必須是下列值：市價、市價區間
        else if (priceType == PriceType.MARKET) { //市價
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_market_price))) {
                //使用者亂輸入
                bInvalid = true;
            }
        } else if (priceType == PriceType.MARKETRANGE) { //市價區間
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                bInvalid = true;
            }
        } else {
            // Any price type other than None, MARKET and MARKETRANGE is accepted here as long as
            // TradeUtil.isNumeric accepts the price.
            if (!TradeUtil.isNumeric(price)) {
                bInvalid = true;
            }
        }

        if (bInvalid) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
        }

        return qr;
    }

    /**
     * 驗證費用類委託的價格（不可低於 1）
     */
    public static QtyCheckResult validateFeePrice(Context ctx
            , TradeSymbolInfo si , com.garnebex.djcoretrade.data.order.ProductType code , PriceType priceType
            , boolean porder_market_pr , String price , String UpLimit , String DownLimit) {

        // Fee prices get no tick or limit check; the only numeric rule is a floor of 1.
        QtyCheckResult qr = new QtyCheckResult();
        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        qr.msg = "";

        //1.必空值判斷
        if (DjHelper.isNullOrEmpty(price)) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_empty_price);
            return qr;
        }

        boolean bInvalid = false;

        if (priceType == PriceType.None) {
              //須為數值
              if(TradeUtil.isNumeric(price)){

                  // For example, 0.5 is flagged with err_msg_price_under_fee under
                  // RESULT_PRICE_INVALID_CONTINUE, while 1 and above pass unchanged.
                  if( Double.parseDouble(price) < 1){
                      qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                      qr.msg = ctx.getResources().getString(AppResources.StringIds.err_msg_price_under_fee);
                  }

              }else{
                  bInvalid = true;
              }
        }
        //非PRICETYPE.None，必須是下列值：市價、市價區間
        else if (priceType == PriceType.MARKET) { //市價
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_market_price))) {
                //使用者亂輸入
                bInvalid = true;
            }
        } else if (priceType == PriceType.MARKETRANGE) { //市價區間
            if (!price.equals(ctx.getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                bInvalid = true;
            }
        } else {
            if(!TradeUtil.isNumeric(price)){
                bInvalid = true;
            }
        }

        if (bInvalid) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = ctx.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
        }

        return qr;
    }


    /**
     *  雙腳委託價格限制檢查
     *  - 檢查委託價格是否符合兩腳的價位跳動與漲跌停限制
     *
     * @param context     上下文
     * @param code        商品子類型代碼
     * @param reftype     價格限制類型 (None / MARKET / MARKETRANGE 等)
     * @param porder_gtc_pr 未使用
     * @param price       使用者輸入的委託價格
     * @param ptype1      第一腳委託買賣別 (買/賣)
     * @param ptype2      第二腳委託買賣別 (買/賣)
     * @param si1         第一腳商品資訊（價位跳動檢查用）
     * @param si2         第二腳商品資訊
     * @param b1          第一腳行情資料（漲停、跌停）
     * @param b2          第二腳行情資料
     * @return QtyCheckResult 檢查結果
     */
    public static QtyCheckResult validateLimitPrice(Context context, com.garnebex.djcoretrade.data.order.ProductType code, PriceType reftype
                , boolean porder_gtc_pr
                , String price, OrderSide ptype1, OrderSide ptype2
                , TradeSymbolInfo si1, TradeSymbolInfo si2
                , QuoteFields b1, QuoteFields b2)
    {
        // Checks one price quoted for a two-leg order against the ticks and price limits of both
        // legs. The bounds used depend on whether the two legs trade on the same side.
        QtyCheckResult qr = new QtyCheckResult();
        qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        qr.msg = "";

        //1.必空值判斷
        if (DjHelper.isNullOrEmpty(price)) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_price);
            return qr;
        }

        boolean bInvalid = false;

        if (reftype == PriceType.None) {
            //須為數值
            if(TradeUtil.isNumeric(price)){

                // The non-positive check applies only when both legs are on the same side. With
                // opposite sides, a zero or negative price goes straight on to the tick and limit
                // checks.
                if( ptype1 == ptype2)
                {
                    if( reftype == PriceType.MARKET
                    ) {

                    } else {
                        if (Double.parseDouble(price) <= 0) {
                            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                            qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                        }
                    }
                }

                // si1, si2, b1 and b2 are all read on this path, so the caller must supply all
                // four whenever reftype is None and the price is numeric.
                int SP = si1.getSp();
                int USP = si1.getDp();
                int SP2 = si2.getSp();
                int USP2 = si2.getDp();

                // The tick settings of both legs go to isAlignedToTicks together. A failure here
                // overwrites the non-positive finding but carries the same step message.
                boolean bValidStep = PriceStepValidator.isAlignedToTicks( price, SP, USP ,SP2,USP2);
                if( !bValidStep ) {
                    qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                }

                String UpLimit1 = b1.mUpLimit;
                String UpLimit2 = b2.mUpLimit;

                String DownLimit1 = b1.mDownLimit;
                String DownLimit2 = b2.mDownLimit;

                Double dUpLimitL = null;
                Double dUpLimitS = null;
                Double dDownLimitL = null;
                Double dDownLimitS = null;

                // Each pair of limits is parsed only when both legs' values are numeric. So
                // dUpLimitL and dUpLimitS are either both set or both null, and the same holds for
                // the down limits.
                if( TradeUtil.isNumeric(UpLimit1)
                        && TradeUtil.isNumeric(UpLimit2) ) {
                    dUpLimitL = Double.parseDouble(UpLimit1);
                    dUpLimitS = Double.parseDouble(UpLimit2);
                }
                if( TradeUtil.isNumeric(DownLimit1)
                        && TradeUtil.isNumeric(DownLimit2) ) {
                    dDownLimitL = Double.parseDouble(DownLimit1);
                    dDownLimitS = Double.parseDouble(DownLimit2);
                }

                // If either pair is missing, the else branch flags the price with the step
                // message, so a leg without numeric limits never yields a valid result on this
                // path.
                if( dUpLimitL != null && dDownLimitL != null )
                {
                    if (ptype1 == ptype2 ) {
                        if( dUpLimitL != null && dUpLimitS != null )
                        {
                            // For same-side legs, the bounds come from combining like limits of
                            // both legs with PriceLimitCalculator.add: the two up limits give the
                            // ceiling and the two down limits give the floor.
                            Double dLimitU = PriceLimitCalculator.add(dUpLimitL,dUpLimitS);
                            if( Double.parseDouble(price) > dLimitU)
                            {
                                qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                            }
                        }

                        if( dDownLimitL != null && dDownLimitS != null) {
                            // The floor check runs after the ceiling check and uses the same
                            // status and message, so the order of the two checks does not change
                            // the outcome.
                            Double dLimitB = PriceLimitCalculator.add(dDownLimitL, dDownLimitS);

                            if( Double.parseDouble(price) < dLimitB)
                            {
                                qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                            }
                        }
                    }else {
                        if( dUpLimitS != null && dDownLimitL != null) {
                            // For opposite sides, the ceiling is PriceLimitCalculator.subtract
                            // applied to the second leg's up limit and the first leg's down limit.
                            // The floor applies it to the second leg's down limit and the first
                            // leg's up limit.
                            Double dLimitU = PriceLimitCalculator.subtract(dUpLimitS, dDownLimitL);
                            if (Double.parseDouble(price) > dLimitU) {
                                qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                            }
                        }

                        if( dDownLimitS != null && dUpLimitL != null ) {
                            Double dLimitB = PriceLimitCalculator.subtract( dDownLimitS, dUpLimitL);
                            if (Double.parseDouble(price) < dLimitB) {
                                qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                                qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                            }
                        }
                    }
                }else
                {
                    // Missing limits are reported under the continue status, with the step message
                    // instead of a message of their own.
                    qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;
                    qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                }

            } else {
                bInvalid = true;
            }
        }
        //非PRICETYPE.None，必須是下列值：市價、市價區間
        else if (reftype == PriceType.MARKET) { //市價
            if (!price.equals(context.getResources().getString(AppResources.StringIds.string_market_price))) {
                //使用者亂輸入
                bInvalid = true;
            }
        } else if (reftype == PriceType.MARKETRANGE) { //市價區間
            if (!price.equals(context.getResources().getString(AppResources.StringIds.string_marketrange_price))) {
                bInvalid = true;
            }
        } else {
            if(!TradeUtil.isNumeric(price)){
                bInvalid = true;
            }
        }

        // Only the non-numeric and mismatched-string paths set bInvalid, so this never overrides a
        // tick or limit finding.
        if (bInvalid) {
            qr.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;
            qr.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
        }
        return qr;
    }

}
