/*
 * Checks the quantity and price text of an order form and reports each outcome as a
 * QtyCheckResult, which holds a status and a localized message for the caller to show. All methods
 * are static and stateless. Each one builds a fresh result with a valid status and an empty
 * message, then overwrites both as checks fail, so within one method the last failing check
 * decides the message. Quantity checks take a max and min bound either from product-type defaults
 * or from caller strings, and getUnitSuffix adds the unit word to bound messages. Price checks
 * branch on PriceType: None means a typed numeric price, which is checked for tick steps through
 * PriceStepValidator and against limit prices, while each special price type must equal its exact
 * resource string.
 */
package com.garnebex.djmodetrade.order.base;

import android.content.Context;

import price.step.PriceLimitCalculator;
import price.step.PriceStepValidator;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djmodetrade.AppResources;

/**
 * Holds only static helpers and no fields, so calls may come in any order from any caller that has
 * an Android Context for string lookup.
 */
public class OrderValidator
{
    /**
     * Checks a whole-number quantity string against an upper and a lower bound and returns
     * RESULT_QTY_VALID or RESULT_QTY_INVALID with a message. Blank input and non-numeric input
     * both report the empty-quantity message. The bound checks use Integer.parseInt, so if
     * TradeUtil.isNumeric accepts text that is not a plain int, a NumberFormatException
     * propagates.
     */
    public static QtyCheckResult validateQuantity(Context context, TradeAccount account, ProductType eOrderTradeType, com.garnebex.djcoretrade.data.order.ProductType productType, String strQty, String strMaxQty, String strMinQty)
    {
        // Starts as valid with an empty message; only the failing checks below change it.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID;
        result.msg = "";

        // Blank means null or zero length (see isBlank). This check runs first so that the later
        // parse never gets null.
        if(isBlank(strQty))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_qty);
        }
        else if (!TradeUtil.isNumeric(strQty ))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_qty);
        }
        else
        {
            // These defaults stay in force when productType matches none of the branches below,
            // for example null or STK_EMG.
            int nMaxStandardQty = 499;//預設為整股最大值
            int nMinStandardQty = 1;//預設為整股最小值

            // Only the max default depends on productType; every branch keeps the min at 1.
            if(productType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL)
            {
                nMaxStandardQty = 499;//整股交易最大值為499張
            }
            else if(productType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
            {
                nMaxStandardQty = 499;//盤後交易最大值為499張
            }
            else if(productType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
            {
                // Odd-lot orders allow up to 999 by default. For example, STK_ODD with qty "1200"
                // and no strMaxQty fails with the max message showing 999.
                nMaxStandardQty = 999;//零股交易最大值為999股
            }
            else if(productType == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE || productType == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION)
            {
                nMaxStandardQty = 100;//期貨/選擇權最大值
            }

            // A numeric strMaxQty replaces the product default whether it is larger or smaller.
            // For example, "50" lowers the STK_NORMAL cap from 499 to 50.
            if(TradeUtil.isNumeric(strMaxQty)){
                nMaxStandardQty = Integer.parseInt(strMaxQty);
            }

            // A numeric strMinQty replaces the minimum of 1; any value TradeUtil.isNumeric rejects
            // keeps the 1.
            if(TradeUtil.isNumeric(strMinQty)){
                nMinStandardQty = Integer.parseInt(strMinQty); //最低下單口數，最小值為1
            }

            // The max check runs first, so if a caller passes a minimum above the maximum, a
            // quantity above the maximum reports only the max message.
            if(Integer.parseInt(strQty) > nMaxStandardQty)//數量輸入錯誤
            {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                // The message is the resource text followed by the bound and the unit in
                // parentheses, for example text + "(499" + stock unit + ")".
                result.msg = context.getResources().getString(AppResources.StringIds.action_msg_order_max_qty)+ "(" + nMaxStandardQty +
                             getUnitSuffix(context, account, productType) + ")" ;
            }
            else if (Integer.parseInt(strQty) < nMinStandardQty)//數量輸入錯誤
            {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
                result.msg = context.getResources().getString(AppResources.StringIds.action_msg_order_min_qty)+ "(" + nMinStandardQty +
                             getUnitSuffix(context, account, productType) + ")" ;
            }
        }
        return result;
    }
    
    
    /**
     * 檢查張數是否為整數倍
     * @param	strOrderNameValue 張力
     * @param	strQty         交易張數 
     * @return 	QtyCheckResult
     */
	public static QtyCheckResult validateQuantityRange(Context context,TradeAccount account,
			String strOrderNameValue,
			com.garnebex.djcoretrade.data.order.ProductType productType,
			String strQty, String strMaxQty, String strMinQty) 
	{
		// Works like validateQuantity but uses a flat default max of 999 and adds a lot-size
		// multiple check; strOrderNameValue is the lot-size text.
		QtyCheckResult result = new QtyCheckResult();
		result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID;
		result.msg = "";
		
		if(isBlank(strQty))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_qty);
        }
		else if (!TradeUtil.isNumeric(strQty))
		{
			result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_qty);
		}
		else 
		{
			// When strOrderNameValue is not numeric, every range and lot check is skipped, and a
			// present numeric quantity comes back valid.
			if (TradeUtil.isNumeric(strOrderNameValue)) {
				int nMaxStandardQty = 999;// 預設最大交易張數
				int nMinStandardQty = 1;// 預設最小交易張數

				// Numeric overrides work as in validateQuantity and replace the 999 and the 1.
				if(TradeUtil.isNumeric(strMaxQty)){
		                    nMaxStandardQty = Integer.parseInt(strMaxQty);
				}

				if(TradeUtil.isNumeric(strMinQty)){
					nMinStandardQty = Integer.parseInt(strMinQty); //最低下單口數，最小值為1
				}

				// 超出交易範圍
				if( !(nMaxStandardQty < nMinStandardQty) && Integer.parseInt(strQty) > nMaxStandardQty)// 數量輸入錯誤
				{
					// Reached only when max is not below min. If a caller passes max below min,
					// the max check is skipped and only the min check and the lot check apply. For
					// example, max "5", min "10" and qty "20" pass the range checks and go on to
					// the lot check.
					result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
					result.msg = context.getResources().getString(AppResources.StringIds.action_msg_order_max_qty)+ "(" + nMaxStandardQty +
							getUnitSuffix(context, account, productType) + ")" ;
				}
				else if (Integer.parseInt(strQty) < nMinStandardQty)// 數量輸入錯誤
				{
					result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
					result.msg = context.getResources().getString(AppResources.StringIds.action_msg_order_min_qty)+ "(" + nMinStandardQty +
							getUnitSuffix(context, account, productType) + ")" ;
				}
				else  // 非超出交易範圍
				{
					// The lot check runs only after both range checks pass. A lot size of 0 turns
					// it off; otherwise the quantity must divide evenly. For example, lot "100"
					// with qty "250" leaves 50 and fails, while qty "300" passes.
					int nLotSize = Integer.parseInt(strOrderNameValue);
					int nQtyValue = Integer.parseInt(strQty);
					if (nLotSize != 0 && (nQtyValue % nLotSize) != 0)
					{
						result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID;
						// The message wraps the raw lot-size text between a prefix resource and a
						// suffix resource.
						result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_oversea_qty_prefix) +
								strOrderNameValue +
								context.getResources().getString(AppResources.StringIds.action_msg_invalid_oversea_qty_suffix);
					}
				}
			}
		}
		return result;
	}

    /**
     * Picks the unit word added to quantity bound messages from the account type and the product
     * type. Returns an empty string when either one is null or no case matches.
     */
    private static String getUnitSuffix(Context context, TradeAccount account, com.garnebex.djcoretrade.data.order.ProductType tradeType){
        String strSuffix = "";

        if(account == null || tradeType == null)
        {
            strSuffix = "";
        }
        else if(account.getAccType() == AccountType.Stock)
        {
            if(tradeType != null)
            {
                // Board-lot stock products, STK_EMG included, use the stock unit and STK_ODD uses
                // the odd unit. Any other product on a stock account leaves the suffix empty.
                if(tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL ||
                   tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER ||
                   tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG)
                {
                    strSuffix = context.getResources().getString(AppResources.StringIds.stock_unit);
                }
                else if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
                {
                    strSuffix = context.getResources().getString(AppResources.StringIds.odd_unit);
                }
            }
        }
        else if(account.getAccType() == AccountType.Future)
        {
            // Future accounts use one unit word whatever the product type.
            strSuffix = context.getResources().getString(AppResources.StringIds.ftropt_unit);
        }
        else if (account.getAccType() == AccountType.Sub) {
            // Sub accounts share the odd-lot unit word with STK_ODD.
            strSuffix = context.getResources().getString(AppResources.StringIds.odd_unit);
        }
        return strSuffix;
    }

    /**
     * Treats only null and the zero-length string as blank. A string of spaces is not blank and is
     * left to the numeric checks.
     */
    public static boolean isBlank(String s)
    {
        return (s == null || s.length() == 0);
    }

    /**
     * 檢查價格欄位是否正常(檢查漲停版、跌停板、紅盤、綠盤、空白、文字、一般金額)，並檢查是否超過漲跌停板，並檢查tick。
     *
     * @param	productType 商品類型
     * @param	price   傳入NowPrice
     *
     * @return 	QtyCheckResult
     * 	RESULT_PRICE_VALID 					該欄位為正常可用狀態
     * 	RESULT_PRICE_INVALID_CONTINUE 		該欄位為異常狀態，但提供繼續
     * 	RESULT_PRICE_INVALID 				該欄位為異常狀態
     *
     */
    public static QtyCheckResult validatePrice(Context context, TradeSymbolInfo symbolInfo, ProductType productType, com.garnebex.djcoretrade.data.order.ProductType tradeType, PriceType priceType, boolean bUpdatedMarket, String price, String upLimit, String downLimit) {
        // Checks the price text of an order and returns RESULT_PRICE_VALID,
        // RESULT_PRICE_INVALID_CONTINUE for a warning the user may override, or
        // RESULT_PRICE_INVALID. After-hours stock orders skip every check and are always valid,
        // even when the price is blank.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if(productType == ProductType.Stock && tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
        {
            //盤後無委價
        }
        else if(isBlank(price))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_price);
        }
        else
        {
            // Set by any PriceType branch whose text does not match. When set, it gives
            // RESULT_PRICE_INVALID with the invalid-price message.
            boolean bInValid = false;

            //檢查是否為一般加減商品
            if(priceType  == PriceType.None)
            {
                // PriceType.None means the user typed a numeric price. Three checks run in order:
                // tick, then sign, then limits. Each failing check overwrites the status and
                // message, so the last one wins; for example, an off-tick price above a numeric
                // upLimit ends with the high-price message.
                if(!TradeUtil.isNumeric(price))
                {
                    //不是數字
                    bInValid = true;
                }
                else
                {
                    //檢查Tick
                    if(symbolInfo != null && !PriceStepValidator.isValidTick(price, symbolInfo.getSp(), symbolInfo.getDp()))
                    {
                        // The tick check needs symbolInfo. When symbolInfo is null the tick check
                        // is skipped and only the sign and limit checks run.
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }

                    //檢查價格是否小於等於0
                    if(Double.parseDouble(price) == 0){
                        // A zero price is a hard error that replaces any tick warning. A negative
                        // price is only a warning and reuses the tick-step message.
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//Alert
                        result.msg = context.getResources().getString(AppResources.StringIds.err_msg_price_zero);
                    }
                    else if(Double.parseDouble(price) < 0){
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }

                    //檢查是否超過漲跌停板
                    if(result.result != QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID && !bUpdatedMarket && !isBlank(upLimit) && !isBlank(downLimit))
                    {
                        // Limits are compared only when the price is not already a hard error,
                        // bUpdatedMarket is false and both limits are non-blank. Each limit is
                        // then used only if numeric, and because of the else-if a price above the
                        // upper limit never gets the low-price message.
                        if(TradeUtil.isNumeric(upLimit) && Double.parseDouble(price) > Double.parseDouble(upLimit))
                        {
                            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//Alert
                            result.msg = context.getResources().getString(AppResources.StringIds.err_msg_price_high);
                        }
                        else if(TradeUtil.isNumeric(downLimit) && Double.parseDouble(price) < Double.parseDouble(downLimit))
                        {
                            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//Alert
                            result.msg = context.getResources().getString(AppResources.StringIds.err_msg_price_low);
                        }
                    }
                }
            }
            else if(priceType== PriceType.UPLIMIT)
            {
                // Each special price type requires the field to hold exactly the localized label
                // for that type, compared case-sensitively with String.equals. For example, an
                // UPLIMIT order whose field holds a number is invalid.
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_uplimit_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType== PriceType.DOWNLIMIT)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_downlimit_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType== PriceType.REFPRICE)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_pre_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType==PriceType.MARKET)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_market_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType==PriceType.MARKETRANGE)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_marketrange_price)))
                {
                    bInValid = true;
                }
            }
            else
            {
                //檢查是否為文字
                if(!TradeUtil.isNumeric(price))
                {
                    // Any other PriceType only needs numeric text here; no tick, sign or limit
                    // check runs for it.
                    bInValid = true;
                }
            }

            if(bInValid)
            {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
                result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
            }
        }
        return result;
    }

    /**
     * 檢查價格欄位是否正常(檢查文字)，並檢查是否超過漲跌停板，並檢查tick。
     *
     * @param	tradeType 商品類型
     * @param	price   傳入NowPrice
     *
     * @return 	QtyCheckResult
     * 	RESULT_PRICE_VALID 					該欄位為正常可用狀態
     * 	RESULT_PRICE_INVALID_CONTINUE 		該欄位為異常狀態，但提供繼續
     * 	RESULT_PRICE_INVALID 				該欄位為異常狀態
     *
     */
    public static QtyCheckResult validateMarketPrice(Context context, TradeSymbolInfo symbolInfo, com.garnebex.djcoretrade.data.order.ProductType tradeType, PriceType priceType, boolean bUpdatedMarket, String price, String upLimit, String downLimit) {
        // A variant of validatePrice with no after-hours skip and no zero or negative checks. Only
        // None, MARKET and MARKETRANGE get type-specific handling; any other PriceType passes when
        // its text is numeric.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if(isBlank(price))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_price);
        }
        else
        {
            boolean bInValid = false;

            //檢查是否為一般加減商品
            if(priceType  == PriceType.None)
            {
                if(!TradeUtil.isNumeric(price))
                {
                    //不是數字
                    bInValid = true;
                }
                else
                {
                    //檢查Tick
                    if(symbolInfo != null && !PriceStepValidator.isValidTick(price, symbolInfo.getSp(), symbolInfo.getDp()))
                    {
                        // As in validatePrice, the tick warning comes first, so a later limit
                        // warning replaces its message.
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }

                    //檢查是否超過漲跌停板
                    if(!bUpdatedMarket)
                    {
                        // Unlike validatePrice, the limits are not screened with isBlank and the
                        // check does not depend on an earlier status. Each limit is used only when
                        // TradeUtil.isNumeric accepts it.
                        if(TradeUtil.isNumeric(upLimit) && Double.parseDouble(price) > Double.parseDouble(upLimit))
                        {
                            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//Alert
                            result.msg = context.getResources().getString(AppResources.StringIds.err_msg_price_high);
                        }
                        else if(TradeUtil.isNumeric(downLimit) && Double.parseDouble(price) < Double.parseDouble(downLimit))
                        {
                            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//Alert
                            result.msg = context.getResources().getString(AppResources.StringIds.err_msg_price_low);
                        }
                    }
                }
            }
            else if(priceType==PriceType.MARKET)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_market_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType==PriceType.MARKETRANGE)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_marketrange_price)))
                {
                    bInValid = true;
                }
            }
            else
            {
                //檢查是否為文字
                if(!TradeUtil.isNumeric(price))
                {
                    bInValid = true;
                }
            }

            if(bInValid)
            {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
                result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
            }
        }
        return result;
    }

    /**
     * 檢查手續費最低消費。
     *
     * @param	tradeType 商品類型
     * @param	price   傳入NowPrice
     *
     * @return 	QtyCheckResult
     * 	RESULT_PRICE_VALID 					該欄位為正常可用狀態
     * 	RESULT_PRICE_INVALID_CONTINUE 		該欄位為異常狀態，但提供繼續
     * 	RESULT_PRICE_INVALID 				該欄位為異常狀態
     *
     */
    public static QtyCheckResult validateMinimumPrice(Context context, TradeSymbolInfo symbolInfo, com.garnebex.djcoretrade.data.order.ProductType tradeType, PriceType priceType, boolean bUpdatedMarket, String price, String upLimit, String downLimit) {
        // Warns when a typed numeric price is below 1, using the fee-minimum message. No tick or
        // limit check is done here.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if(isBlank(price))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_price);
        }
        else
        {
            boolean bInValid = false;

            //檢查是否為一般加減商品
            if(priceType  == PriceType.None)
            {
                if(!TradeUtil.isNumeric(price))
                {
                    //不是數字
                    bInValid = true;
                }
                else
                {
                    //檢查金額
                    if(Double.parseDouble(price) < 1){
                        // A price of 1 passes and 0.5 gives RESULT_PRICE_INVALID_CONTINUE. Zero
                        // and negative values fall under this same warning.
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        result.msg = context.getResources().getString(AppResources.StringIds.err_msg_price_under_fee);
                    }
                    // Returns early, so the bInValid handling below never applies to a numeric
                    // None price.
                    return result;
                }
            }
            else if(priceType==PriceType.MARKET)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_market_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType==PriceType.MARKETRANGE)
            {
                if(!price.equals(context.getResources().getString(AppResources.StringIds.string_marketrange_price)))
                {
                    bInValid = true;
                }
            }
            else
            {
                //檢查是否為文字
                if(!TradeUtil.isNumeric(price))
                {
                    bInValid = true;
                }
            }

            if(bInValid)
            {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
                result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
            }
        }
        return result;
    }

    /**
     * 檢查商品的Tick是否正確，含兩個商品之間的Tick。
     * @param TabPriceText        改單頁面委價TabPriceText
     * @param buyInfo          商品資訊
     * @param sellInfo          另一商品資訊
     * @param buyQuoteInfo          商品漲跌停價格
     * @param sellQuoteInfo         另一商品漲跌停價格
     * @return QtyCheckResult
     */
    public static QtyCheckResult validatePriceStep(Context context, com.garnebex.djcoretrade.data.order.ProductType productType, PriceType priceType,boolean bUpdatedMarket, String TabPriceText, OrderSide BuyTab, OrderSide AnotherTab, TradeSymbolInfo buyInfo, TradeSymbolInfo sellInfo, QuoteFields buyQuoteInfo, QuoteFields sellQuoteInfo) {

        // Checks the price of a two-leg order against the tick rules and limit prices of both
        // symbols. In the None branch buyInfo, sellInfo, buyQuoteInfo and sellQuoteInfo are
        // dereferenced directly, so all four must be non-null there. Comparing BuyTab with
        // AnotherTab decides whether the same-side or the cross-side bounds apply.
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        result.msg = "";

        if(isBlank(TabPriceText))
        {
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
            result.msg = context.getResources().getString(AppResources.StringIds.action_msg_empty_price);
        }
        else
        {
            boolean bInValid = false;

            //檢查是否為一般加減商品
            if(priceType  == PriceType.None)
            {
                if(!TradeUtil.isNumeric(TabPriceText))
                {
                    //不是數字
                    bInValid = true;
                }
                else
                {
                    // When both sides match, a price at or below zero gives the step warning. A
                    // cross-side price may be zero or negative.
                    if(BuyTab ==AnotherTab && priceType != PriceType.MARKET && Double.parseDouble(TabPriceText) <= 0){
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }

                    //兩個商品
                    if(!PriceStepValidator.isAlignedToTicks(TabPriceText, buyInfo.getSp(), buyInfo.getDp(), sellInfo.getSp(), sellInfo.getDp()))
                    {
                        // The price must align with the tick rules of both symbols together, as
                        // judged by PriceStepValidator.isAlignedToTicks.
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        result.msg =   context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }

                    // Limit strings come straight from the quote fields. A pair is parsed only
                    // when both legs hold numeric text, so one non-numeric leg leaves both values
                    // of that pair null.
                    String strUpLimit  = buyQuoteInfo.mUpLimit;
                    String strUpLimit2  = sellQuoteInfo.mUpLimit;

                    String strDownLimit  = buyQuoteInfo.mDownLimit;
                    String strDownLimit2 = sellQuoteInfo.mDownLimit;

                    Double dUpLimit=null;
                    Double dDownLimit=null;
                    Double dUpLimit2=null;
                    Double dDownLimit2=null;

                    if(TradeUtil.isNumeric(strUpLimit) && TradeUtil.isNumeric(strUpLimit2)){
                        dUpLimit = Double.parseDouble(strUpLimit);
                        dUpLimit2 = Double.parseDouble(strUpLimit2);
                    }

                    if(TradeUtil.isNumeric(strDownLimit) && TradeUtil.isNumeric(strDownLimit2)){
                        dDownLimit = Double.parseDouble(strDownLimit);
                        dDownLimit2 = Double.parseDouble(strDownLimit2);
                    }

                    if(dUpLimit == null || dDownLimit == null)
                    {
                        //沒有漲跌停資料時視為Tick錯誤
                        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                        // Missing limits count as a step warning. For example, a numeric
                        // buyQuoteInfo.mUpLimit with a non-numeric sellQuoteInfo.mUpLimit leaves
                        // dUpLimit null and flags the price before any range test.
                        result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                    }
                    else
                    {
                        //不同商品之間的價格計算
                        if(BuyTab== AnotherTab)
                        {
                            if(dUpLimit != null && dUpLimit2 != null){
                                // Same-side legs: the upper bound joins both up limits and the
                                // lower bound joins both down limits through
                                // PriceLimitCalculator.add. A price outside either bound gets the
                                // step warning.
                                Double dHighLimit =  PriceLimitCalculator.add(dUpLimit, dUpLimit2);
                                if(Double.parseDouble(TabPriceText) > dHighLimit){
                                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                                    result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                                }
                            }

                            if(dDownLimit != null && dDownLimit2 != null) {
                                Double dLowLimit = PriceLimitCalculator.add(dDownLimit, dDownLimit2);
                                if(Double.parseDouble(TabPriceText) < dLowLimit){
                                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                                    result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                                }
                            }
                        }
                        else//交叉
                        {
                            if(dUpLimit2 != null && dDownLimit != null) {
                                // Cross-side legs: the upper bound comes from subtract(second up
                                // limit, first down limit) and the lower bound from
                                // subtract(second down limit, first up limit).
                                Double dLowLimit = PriceLimitCalculator.subtract(dUpLimit2, dDownLimit);
                                if(Double.parseDouble(TabPriceText) > dLowLimit ){
                                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                                    result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                                }
                            }

                            if(dDownLimit2 != null && dUpLimit != null) {
                                Double dHighLimit = PriceLimitCalculator.subtract(dDownLimit2, dUpLimit);
                                if(Double.parseDouble(TabPriceText) < dHighLimit ){
                                    result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE;//alert
                                    result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_step);
                                }
                            }
                        }
                    }
                }
            }
            else if(priceType==PriceType.MARKET)
            {
                // MARKET and MARKETRANGE need their exact labels. Other non-None types need only
                // numeric text and get no tick or limit checks.
                if(!TabPriceText.equals(context.getResources().getString(AppResources.StringIds.string_market_price)))
                {
                    bInValid = true;
                }
            }
            else if(priceType==PriceType.MARKETRANGE)
            {
                if(!TabPriceText.equals(context.getResources().getString(AppResources.StringIds.string_marketrange_price)))
                {
                    bInValid = true;
                }
            }
            else
            {
                //檢查是否為文字
                if(!TradeUtil.isNumeric(TabPriceText))
                {
                    bInValid = true;
                }
            }

            if(bInValid)
            {
                result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID;//alert
                result.msg = context.getResources().getString(AppResources.StringIds.action_msg_invalid_price);
            }
        }
        return result;
    }
}
