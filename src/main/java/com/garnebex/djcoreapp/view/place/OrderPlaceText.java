/*
 * Builds the localized text pieces of an order placement and confirmation screen: the confirm
 * line, the price and quantity labels with their units, and one or two symbol strings per order.
 * Every method is static and keeps no state besides two format constants. Strings come from the
 * Context's resources or from ThemeManager UI text. toProductType turns an OrderEntry into the
 * screen-level ProductType that buildOrderConfirmText, appendUnit and getSymbolDisplay branch on,
 * and getQuantityWithUnit chains it into appendUnit. Most builders start from "" and append
 * pieces, so an input no branch matches yields an empty string rather than null.
 */
package com.garnebex.djcoreapp.view.place;

import android.content.Context;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.ModeTradeResources;
import com.garnebex.djmodetrade2.TradeViewHelper;

/**
 * Two different ProductType enums meet here. The imported one is the screen-level kind (Stock,
 * EmgStock, Oversea, Future, FutureM and so on). The fully qualified order ProductType is the
 * order's session or instrument kind (STK_NORMAL, STK_ODD, F_FUTURE and so on). Methods take one,
 * the other, or both.
 */
public class OrderPlaceText {

    /**
     * Parenthesises the oversea side word, so String.format with a side string S gives "(S)" right
     * after the market name.
     */
    protected static final String FORMAT_OVERSEA_BS = "(%s)";
    /**
     * With a bare "%s" pattern, String.format returns its argument unchanged, so session pieces
     * are appended as they are.
     */
    protected static final String FORMAT_STK_TT = "%s";

    /**
     * Appends pieces in a fixed order. For the generic branch the order is: an optional session
     * prefix, then order type plus side, then time-in-force, then a session suffix. Example:
     * productType Stock, STK_CASH, side B, STK_NORMAL gives the cash text, then the bid text, then
     * the normal-session text. The ROD text sits between them unless isStockNormal rejects
     * STK_NORMAL.
     */
    public static String buildOrderConfirmText(Context context, TradeAccount tradeAccount, ProductType productType, com.garnebex.djcoretrade.data.order.ProductType oProductType, AccountType oAccountType, TimeInForce orderCondition, OrderSide buyOrSell) {

        // A non-empty custom day-trade resource replaces the whole line. It is checked before the
        // productType null test, so it is returned even when productType is null. An empty
        // resource falls through to normal building, where STK_DAYTRADE gets its standard text.
        if (oAccountType == AccountType.STK_DAYTRADE &&
                !DjHelper.isNullOrEmpty(context.getResources().getString(AppResources.StringRes.string_confirm_view_custom_day_trade_text))) {
            return context.getResources().getString(AppResources.StringRes.string_confirm_view_custom_day_trade_text);
        }

        // Starting from "" means a null productType, or a combination no branch matches, yields an
        // empty line and never null.
        String confirm_text = "";
        if (productType == null)
            return confirm_text;

        // The emerging-stock line ends with the side. No order type, time-in-force or session text
        // is added for it, because those are appended only in the final else branch.
        if (productType == ProductType.EmgStock) {//若下單內容包含 emerging market馬上顯示”新興”字樣
            confirm_text += context.getResources().getString(AppResources.StringRes.string_emerge);
            //若下單內容包含 emerging market馬上顯示”買進”字樣，buy請秀買進，sell請秀賣出
            if (buyOrSell == OrderSide.B)
                confirm_text += context.getResources().getString(AppResources.StringRes.string_GEN_Bid);
            else if (buyOrSell == OrderSide.S)
                confirm_text += context.getResources().getString(AppResources.StringRes.string_GEN_Ask);
        } else if (productType == ProductType.Oversea) {
            // The market lookup needs the account's TSID, so without an account the oversea line
            // stays empty, including the side.
            if (tradeAccount != null) {
                //顯示市場簡稱
                Broker.OverseaSetting.ExchangeCodeType overseaArea = TradeUtil.findOverseaArea(tradeAccount.getTSID(), oProductType);
                // When no area matches the TSID and order product, only the parenthesised side is
                // shown. The side test goes through TradeViewHelper rather than comparing with
                // OrderSide.B and OrderSide.S directly.
                if(overseaArea != null)
                    confirm_text += overseaArea.name;
                //顯示BS
                if (TradeViewHelper.isBuyAction(buyOrSell))
                    confirm_text += String.format(FORMAT_OVERSEA_BS, context.getResources().getString(AppResources.StringRes.string_TRA_Buy));
                else if (TradeViewHelper.isSellAction(buyOrSell))
                    confirm_text += String.format(FORMAT_OVERSEA_BS, context.getResources().getString(AppResources.StringRes.string_TRA_Sell));
            }
        } else {
            //Trade type
            if (oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER ||
                    (TradeUtil.isFeatureEnabled() && oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD))
                confirm_text += String.format(FORMAT_STK_TT, context.getResources().getString(AppResources.StringRes.string_trade_order_confirm_stk_tt_after));

            //O:A:現股 B:A:現沖 C:A:融資 D:A:補券賣出;  O:F:新倉 C:F:平倉 D:F:自動
            if (oAccountType != null) {

                // Each account type picks one resource id. The private getOrderTypeText then adds
                // the side for all of them except FutureM and OptionM. STK_DAYTRADE appends fixed
                // text with no side, and it is reached only when the custom day-trade text at the
                // top was empty.
                if (oAccountType == AccountType.STK_CASH)
                    confirm_text += getOrderTypeText(context, productType, AppResources.StringRes.string_trade_order_confirm_stk_ot_cash, buyOrSell);
                else if (oAccountType == AccountType.STK_DAYTRADE)
                    confirm_text += context.getResources().getString(AppResources.StringRes.string_trade_order_confirm_stk_day_trade);
                else if (oAccountType == AccountType.STK_SELL_SHORT)
                    confirm_text += getOrderTypeText(context, productType, AppResources.StringRes.string_trade_order_confirm_stk_ot_sell_short, buyOrSell);
                else if (oAccountType == AccountType.STK_MARGIN_LONG)
                    confirm_text += getOrderTypeText(context, productType, AppResources.StringRes.string_trade_order_confirm_stk_ot_margin_long, buyOrSell);
                else if (oAccountType == AccountType.STK_MARGIN_SHORT)
                    confirm_text += getOrderTypeText(context, productType, AppResources.StringRes.string_trade_order_confirm_stk_ot_margin_short, buyOrSell);
                else if (oAccountType == AccountType.F_OPENINT)
                    confirm_text += getOrderTypeText(context, productType, AppResources.StringRes.string_trade_order_confirm_fo_ot_openint, buyOrSell);
                else if (oAccountType == AccountType.F_OFFSET)
                    confirm_text += getOrderTypeText(context, productType, AppResources.StringRes.string_trade_order_confirm_fo_ot_offset, buyOrSell);
                else if (oAccountType == AccountType.F_AUTO || oAccountType == AccountType.F_DAYTRADE) {
                    // F_AUTO and F_DAYTRADE differ only in the resource id, so they share one
                    // getOrderTypeText call.
                    int type = AppResources.StringRes.string_trade_order_confirm_fo_ot_auto;
                    if (oAccountType == AccountType.F_DAYTRADE)
                        type = AppResources.StringRes.string_trade_order_confirm_fo_day_trade;

                    confirm_text += getOrderTypeText(context, productType, type, buyOrSell);
                }

                // Time-in-force and the session suffix are nested inside the account-type check. A
                // null oAccountType therefore leaves only the session prefix, if any.
                if (orderCondition != null) {

                    // Stock orders whose session fails isStockNormal get no condition text. Every
                    // other product type reaching here, such as futures and options, gets ROD, IOC
                    // or FOK text.
                    if (productType == ProductType.Stock && !TradeUtil.isStockNormal(oProductType)) {
                        // no order condition text for this stock trade type
                    } else {
                        // Only these three conditions produce text; any other TimeInForce value
                        // adds nothing.
                        if (orderCondition == TimeInForce.ROD)
                            confirm_text += context.getResources().getString(AppResources.StringRes.string_cond_rod);
                        else if (orderCondition == TimeInForce.IOC)
                            confirm_text += context.getResources().getString(AppResources.StringRes.string_cond_ioc);
                        else if (orderCondition == TimeInForce.FOK)
                            confirm_text += context.getResources().getString(AppResources.StringRes.string_cond_fok);
                    }
                }

                // Session suffix. Only STK_NORMAL, STK_ODD and STK_QUOTE_ODD add text; other order
                // product types add nothing here.
                if (oProductType != null) {

                    if (oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
                        confirm_text += String.format(FORMAT_STK_TT, context.getResources().getString(AppResources.StringRes.string_trade_order_confirm_stk_tt_normal));
                    } else if (oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD || oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD) {
                        // With the feature on, both odd kinds get the string_tt_odd_s text.
                        // STK_ODD then also carries the after-session prefix added near the top,
                        // so its line starts with that prefix and ends with the odd text. With the
                        // feature off, both odd kinds get the generic odd text and no prefix.
                        if (TradeUtil.isFeatureEnabled()) {
                            if(oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
                                confirm_text += String.format(FORMAT_STK_TT, context.getResources().getString(AppResources.StringRes.string_tt_odd_s));
                            else if(oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD)
                                confirm_text += String.format(FORMAT_STK_TT, context.getResources().getString(AppResources.StringRes.string_tt_odd_s));
                        } else {
                            confirm_text += String.format(FORMAT_STK_TT, context.getResources().getString(AppResources.StringRes.string_trade_order_confirm_stk_tt_odd));
                        }
                    }
                }
            }
        }
        // May still be "" when oAccountType is null and no session prefix applied.
        return confirm_text;
    }

    /**
     * Reads labels through ThemeManager, so no Context is needed. Only the order product kind is
     * switched on. STK_QUOTE_ODD, the futures and oversea kinds, and null all return "".
     */
    public static String getTradeTypeText(com.garnebex.djcoretrade.data.order.ProductType oProductType, AccountType oAccountType) {
        if(oProductType != null) {
            switch (oProductType) {
                case STK_NORMAL:
                    return ThemeManager.getInstance().getUIText(AppResources.StringRes.string_trade_place_cache_tt_type_normal);
                case STK_ODD:
                    return ThemeManager.getInstance().getUIText(AppResources.StringRes.string_trade_place_cache_tt_type_odd);
                case STK_AFTER:
                    return ThemeManager.getInstance().getUIText(AppResources.StringRes.string_trade_place_cache_tt_type_after);
                // Both emerging kinds, board lot and odd, share one label.
                case STK_EMG:
                case STK_EMG_ODD:
                    return ThemeManager.getInstance().getUIText(AppResources.StringRes.string_trade_place_cache_tt_type_emg);
            }
        }
        return "";
    }

    /**
     * Public overload keyed by account type. Java tells it apart from the private overload by the
     * parameter types. Each stock case passes ProductType.Stock to the private builder, so the
     * side is appended whenever buyOrSell is B or S.
     */
    public static String getOrderTypeText(Context context, AccountType oAccountType, OrderSide buyOrSell, com.garnebex.djcoretrade.data.order.ProductType oProductType) {
        if(oAccountType != null) {
            switch (oAccountType) {
                // For the generic STOCK account type, emerging odd-lot orders show the odd session
                // text in place of an order type. Any other product falls back to the cash text.
                case STOCK:
                    if(oProductType == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG_ODD) {
                        return getOrderTypeText(context, ProductType.Stock, AppResources.StringRes.string_trade_order_confirm_stk_tt_odd, buyOrSell);
                    } else {
                        return getOrderTypeText(context, ProductType.Stock, AppResources.StringRes.string_trade_order_confirm_stk_ot_cash, buyOrSell);
                    }
                case STK_CASH:
                    return getOrderTypeText(context, ProductType.Stock, AppResources.StringRes.string_trade_order_confirm_stk_ot_cash, buyOrSell);
                case STK_MARGIN_LONG:
                    return getOrderTypeText(context, ProductType.Stock, AppResources.StringRes.string_trade_order_confirm_stk_ot_margin_long, buyOrSell);
                case STK_MARGIN_SHORT:
                    return getOrderTypeText(context, ProductType.Stock, AppResources.StringRes.string_trade_order_confirm_stk_ot_margin_short, buyOrSell);
                // Day trade shows fixed text with no side, as in buildOrderConfirmText.
                case STK_DAYTRADE:
                    return context.getResources().getString(AppResources.StringRes.string_trade_order_confirm_stk_day_trade);
                // Sell short always appends the ask text, whatever buyOrSell holds, since a short
                // sale is a sell.
                case STK_SELL_SHORT:
                    String confirm_text = context.getResources().getString(AppResources.StringRes.string_trade_order_confirm_stk_ot_sell_short);
                    confirm_text += context.getResources().getString(AppResources.StringRes.string_GEN_Ask);
                    return confirm_text;
            }
        }
        // Futures account types, null, and any type not listed give "".
        return "";
    }

    /**
     * Unit word for a session kind, read from ThemeManager. The stock_unit label covers normal,
     * after-hours and emerging board-lot orders, and the odd_unit label covers both odd kinds.
     * Anything else, including null, gives "".
     */
    public static String getUnitText(com.garnebex.djcoretrade.data.order.ProductType oProductType) {
        if(oProductType != null) {
            switch (oProductType) {
                case STK_NORMAL:
                case STK_AFTER:
                case STK_EMG:
                    return ThemeManager.getInstance().getUIText(AppResources.StringRes.stock_unit);
                case STK_ODD:
                case STK_EMG_ODD:
                    return ThemeManager.getInstance().getUIText(AppResources.StringRes.odd_unit);
            }
        }
        return "";
    }

    /**
     * Shared builder for order type plus side. A resource id of 0 adds nothing, leaving only the
     * side. FutureM and OptionM skip the side because getSymbolDisplay shows a side on each leg
     * for those types. Example: cash id and side S gives the cash text followed by the ask text.
     */
    private static String getOrderTypeText(Context context, ProductType productType, int orderTypeId, OrderSide buyOrSell) {

        //OrderTypeId
        String confirm_text = "";
        if (orderTypeId != 0)
            confirm_text += context.getResources().getString(orderTypeId);

        //BS是“買進”或”賣出”
        if (productType != ProductType.FutureM && productType != ProductType.OptionM && buyOrSell != null) {
            // A null side is excluded above, and a side other than B or S adds nothing.
            if (buyOrSell == OrderSide.B)
                confirm_text += context.getResources().getString(AppResources.StringRes.string_GEN_Bid);
            else if (buyOrSell == OrderSide.S)
                confirm_text += context.getResources().getString(AppResources.StringRes.string_GEN_Ask);
        }
        return confirm_text;
    }

    /**
     * Switches on order.tt, so order and that field must be non-null, since a Java switch on a
     * null enum throws NullPointerException. Futures and options split on symbol2: null or ""
     * gives the single-leg Future or Option, and any non-empty value gives FutureM or OptionM.
     * Example: F_OPTION with a non-empty symbol2 gives OptionM.
     */
    public static ProductType toProductType(OrderEntry order) {
        switch (order.tt) {
            // After-hours orders are stock orders, so confirm text for them shows the
            // after-hours tag and order type.
            case STK_NORMAL:
            case STK_ODD:
            case STK_AFTER:
                return ProductType.Stock;
            case STK_EMG:
            case STK_EMG_ODD:
                return ProductType.EmgStock;
            // None is listed explicitly even though the fallthrough after the switch returns the
            // same value.
            case None:
                return ProductType.None;
            case F_FUTURE:
                if(DjHelper.isNullOrEmpty(order.symbol2))
                    return ProductType.Future;
                return ProductType.FutureM;
            case F_OPTION:
                if(DjHelper.isNullOrEmpty(order.symbol2))
                    return ProductType.Option;
                return ProductType.OptionM;
            // Each SUB_ kind maps to Oversea, which routes confirm text through the market-area
            // branch.
            case SUB_HK:
            case SUB_JP:
            case SUB_US:
            case SUB_SHHK:
            case SUB_SZHK:
                return ProductType.Oversea;
        }
        // Order kinds not listed, such as STK_QUOTE_ODD, also end up as None.
        return ProductType.None;
    }

    /**
     * 委託價格
     */
    public static String getPriceLabel(Context context, TradeAccount tradeAccount, com.garnebex.djcoretrade.data.order.ProductType productType, PriceType priceType, String gsLabel, String currencyId) {
        // The after-hours session overrides the price type and gets its own label. For LIMIT or
        // None, gsLabel, the caller's label, is followed by a unit chosen by account type, and
        // tradeAccount must then be non-null. Every other price type gets a fixed label without
        // gsLabel, and a null or unlisted price type returns "".
        String priceLabel = "";
        if (productType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            priceLabel += context.getResources().getString(AppResources.StringRes.string_after_price);
        } else if (priceType != null) {
            if (priceType == PriceType.None || priceType == PriceType.LIMIT) {
                //若是期貨顯示：”限價”加上期貨長單位
                if (tradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Future) {
                    priceLabel += gsLabel + context.getResources().getString(AppResources.StringRes.future_unit);
                } else if (tradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Sub && !DjHelper.isNullOrEmpty(currencyId)) {
                    priceLabel += gsLabel + TradeUtil.resolveBrokerName(tradeAccount.getTSID(), currencyId);
                } else {
                    priceLabel += gsLabel + context.getResources().getString(AppResources.StringRes.price_unit);
                }
            } else if (priceType == PriceType.UPLIMIT) {
                priceLabel += context.getResources().getString(AppResources.StringRes.string_uplimit_price);
            } else if (priceType == PriceType.DOWNLIMIT) {
                priceLabel += context.getResources().getString(AppResources.StringRes.string_downlimit_price);
            } else if (priceType == PriceType.REFPRICE) {
                priceLabel += context.getResources().getString(AppResources.StringRes.string_pre_price);
            } else if (priceType == PriceType.MARKET) {
                priceLabel += context.getResources().getString(AppResources.StringRes.string_market_price);
            } else if (priceType == PriceType.MARKETRANGE) {
                priceLabel += context.getResources().getString(AppResources.StringRes.string_marketrange_price);
            }
        }
        return priceLabel;
    }


    /**
     * 委託數量
     */
    public static String getQuantityWithUnit(Context context, TradeAccount tradeAccount, OrderEntry order, SymbolInfo qi, boolean isShowSingle) {
        // The quantity is turned into a string by concatenation, and the screen ProductType comes
        // from toProductType. order.tt and order.ot are passed as the session category and the
        // account type that appendUnit reads.
        return appendUnit(context, tradeAccount, toProductType(order), order.tt, order.ot, order.qtyCurrent + "", qi, isShowSingle);
    }

    /**
     * Returns gsLabel with a unit appended according to the account type; the productType
     * parameter is not read. tradeAccount must be non-null. Example: gsLabel "3" on a Stock
     * account with STK_NORMAL and isShowSingle false gives "3" plus the stock_unit text. A null or
     * unlisted category, or a Future account with another account type, returns gsLabel unchanged.
     */
    public static String appendUnit(Context context, TradeAccount tradeAccount, ProductType productType, com.garnebex.djcoretrade.data.order.ProductType productCategory, AccountType orderTypeFO, String gsLabel, SymbolInfo qi, boolean isShowSingle) {
        if (tradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Stock) {
            if (productCategory != null) {
                if (productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER ||
                        productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
                    // In single mode the unit depends on the symbol's market and sub type through
                    // TradeUtil. Without symbol info it falls back to the string_unit resource.
                    if(!isShowSingle)
                        gsLabel += context.getResources().getString(AppResources.StringRes.stock_unit);
                    else {
                        if(qi != null)
                            gsLabel += TradeUtil.getUnitTextByType(context, productCategory, qi.getMarketType(), qi.getSubType());
                        else
                            gsLabel += context.getResources().getString(AppResources.StringRes.string_unit);
                    }
                } else if (productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD ||
                        productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG_ODD) {
                    // Both odd kinds get the odd_unit text whether or not isShowSingle is set.
                    if(!isShowSingle)
                        gsLabel += context.getResources().getString(AppResources.StringRes.odd_unit);
                    else
                        gsLabel += context.getResources().getString(AppResources.StringRes.odd_unit);
                }
            }
        } else if (tradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Future) {
            // All four futures account types end with the same ftropt_unit text.
            if (orderTypeFO == AccountType.F_AUTO || orderTypeFO == AccountType.F_DAYTRADE)
                gsLabel += context.getResources().getString(AppResources.StringRes.ftropt_unit);
            else if (orderTypeFO == AccountType.F_OFFSET || orderTypeFO == AccountType.F_OPENINT)
                gsLabel += context.getResources().getString(AppResources.StringRes.ftropt_unit);
        }
        else if(tradeAccount.getAccType() == com.garnebex.djcore.data.account.AccountType.Sub) {
            // Sub accounts always get the odd_unit text, with no check on the category.
            gsLabel += context.getResources().getString(AppResources.StringRes.odd_unit);
        }
        return gsLabel;
    }

    /**
     * The type of object depends on productType. Oversea takes a SymbolQuery or a Pair2 of
     * SymbolQuery and OverseaItem. OptionM takes a SymbolSelection, and every other case takes a
     * SymbolQuery. An object of the wrong type makes the builder run with null, which yields empty
     * strings. productType must be non-null because it is switched on. A null object returns two
     * empty strings.
     */
    public static Pair2<String, String> getSymbolDisplay(Context context, ProductType productType, OrderSide buyOrSell, Object object) {
        if (object != null) {
            switch (productType) {
                case Oversea: {
                    SymbolQuery symbolQuery = null;
                    OverseaItem overseaItem = null;
                    if (object instanceof SymbolQuery)
                        symbolQuery = (SymbolQuery) object;
                    else if (object instanceof Pair2) {
                        // Raw cast: the pair is expected to hold a SymbolQuery first and an
                        // OverseaItem second. Its elements are not type-checked here.
                        Pair2<SymbolQuery, OverseaItem> pair = (Pair2) object;
                        symbolQuery = pair.first;
                        overseaItem = pair.second;
                    }
                    // A bare SymbolQuery leaves the area null, and that null is passed on to
                    // buildQuoteInfoFromTrade.
                    return getOverseaSymbolPair(symbolQuery, overseaItem);
                }
                case Future:
                    if (object instanceof SymbolQuery)
                        return getSingleSymbolPair((SymbolQuery) object);
                    return getSingleSymbolPair(null);
                case Option:
                    if (object instanceof SymbolQuery)
                        return getSingleSymbolPair((SymbolQuery) object);
                    return getSingleSymbolPair(null);
                case FutureM:
                    if (object instanceof SymbolQuery)
                        return getBsSymbolPair(context, buyOrSell, (SymbolQuery) object);
                    return getBsSymbolPair(context, buyOrSell, null);
                case OptionM:
                    if (object instanceof SymbolSelection)
                        return getSymbolSelectPair(context, (SymbolSelection) object);
                    return getSymbolSelectPair(context, null);
                default:
                    if (object instanceof SymbolQuery)
                        return getDefaultSymbolPair((SymbolQuery) object);
                    return getDefaultSymbolPair(null);
            }
        }
        return new Pair2<>("", "");
    }

    /**
     * joinSymbolName with an empty ID returns the name alone, so the first string is just the
     * symbol ID; the second is always empty.
     */
    private static Pair2<String, String> getSingleSymbolPair(SymbolQuery qi) {
        String symbolName = "";
        if (qi != null && qi.symbolBaseInfo != null)
            symbolName = joinSymbolName("", qi.symbolBaseInfo.getSymbolId());

        return new Pair2<>(symbolName, "");
    }

    /**
     * Builds one line per leg: side word, a space, then the symbol name and its ID. Example: first
     * leg side B, ID X, name N gives the buy text, then " N X". A side other than B or S leaves
     * the line starting with the space. A null selection yields two empty strings.
     */
    public static Pair2<String, String> getSymbolSelectPair(Context context, SymbolSelection selection) {
        String pair1st = "";
        String pair2nd = "";
        if (selection != null) {
            String string_trade_buy = context.getResources().getString(AppResources.StringRes.string_trade_buy);
            String string_trade_sell = context.getResources().getString(AppResources.StringRes.string_trade_sell);

            StringBuilder sbFirst = new StringBuilder();
            if (selection.mFirstBS == OrderSide.B)
                sbFirst.append(string_trade_buy);
            else if (selection.mFirstBS == OrderSide.S)
                sbFirst.append(string_trade_sell);

            sbFirst.append(" ")
                    .append(joinSymbolName(selection.mFirstSymbolID, selection.mFirstSymbolName));
            pair1st = sbFirst.toString();

            StringBuilder sbSecond = new StringBuilder();
            if (selection.mSecondBS == OrderSide.B)
                sbSecond.append(string_trade_buy);
            else if (selection.mSecondBS == OrderSide.S)
                sbSecond.append(string_trade_sell);

            sbSecond.append(" ")
                    .append(joinSymbolName(selection.mSecondSymbolID, selection.mSecondSymbolName));
            pair2nd = sbSecond.toString();
        }

        return new Pair2<>(pair1st, pair2nd);
    }

    /**
     * Needs both legs' base info; otherwise both strings stay empty, as they do for a side other
     * than B or S. With side B, the first leg is labelled with the sell word and the second with
     * the buy word; side S reverses this. Labels come from ModeTradeResources, unlike
     * getSymbolSelectPair, which reads AppResources.
     */
    private static Pair2<String, String> getBsSymbolPair(Context context, OrderSide buyOrSell, SymbolQuery qi) {
        String pair1st = "";
        String pair2nd = "";
        if (qi != null && qi.symbolBaseInfo != null && qi.symbolBaseInfo2 != null) {
            String string_trade_buy = context.getResources().getString(ModeTradeResources.Strings.string_trade_buy);
            String string_trade_sell = context.getResources().getString(ModeTradeResources.Strings.string_trade_sell);
            if (buyOrSell == OrderSide.B) {
                pair1st = string_trade_sell + " " + qi.symbolBaseInfo.getSymbolId();
                pair2nd = string_trade_buy + " " + qi.symbolBaseInfo2.getSymbolId();
            } else if (buyOrSell == OrderSide.S) {
                pair1st = string_trade_buy + " " + qi.symbolBaseInfo.getSymbolId();
                pair2nd = string_trade_sell + " " + qi.symbolBaseInfo2.getSymbolId();
            }
        }
        return new Pair2<>(pair1st, pair2nd);
    }

    /**
     * A non-zero sub type shows the raw symbol ID. For sub type zero, the shown name is the ID of
     * a quote info rebuilt through TradeUtil from the base info and the OverseaItem, followed by
     * the parent exchange code found from the symbol ID and qi.tradeID. The second string is
     * always empty.
     */
    private static Pair2<String, String> getOverseaSymbolPair(SymbolQuery qi, OverseaItem area) {
        String pair1st = "";
        String pair2nd = "";
        if (qi != null && qi.symbolBaseInfo != null) {
            if (qi.symbolBaseInfo.getSubType() != 0) {
                pair1st = qi.symbolBaseInfo.getSymbolId();
            } else {
                String exCode = TradeUtil.getParentCode(qi.symbolBaseInfo.getSymbolId(), qi.tradeID);
                pair1st = joinSymbolName(exCode, TradeUtil.buildQuoteInfoFromTrade(qi.symbolBaseInfo, area, null).symbolBaseInfo.getSymbolId());
            }
        }
        return new Pair2<>(pair1st, pair2nd);
    }

    /**
     * For sub type zero, the display ID is the code and pickDisplayName picks the name. Example:
     * display ID X and symbol ID Y gives "Y X". A non-zero sub type shows the symbol ID alone.
     */
    private static Pair2<String, String> getDefaultSymbolPair(SymbolQuery qi) {
        String pair1st = "";
        if (qi != null && qi.symbolBaseInfo != null) {
            if (qi.symbolBaseInfo.getSubType() != 0) {
                pair1st = qi.symbolBaseInfo.getSymbolId();
            } else {
                String exCode = qi.symbolBaseInfo.getDisplaySymbolId();
                String name = pickDisplayName(exCode, qi.symbolBaseInfo.getSymbolId());
                pair1st = joinSymbolName(exCode, name);
            }
        }
        return new Pair2<>(pair1st, "");
    }

    /**
     * Prefers long_name. It falls back to exCode, or to "" when exCode is empty as well.
     */
    private static String pickDisplayName(String exCode, String long_name) {
        String name = exCode;
        if (!DjHelper.isNullOrEmpty(long_name))
            name = long_name;
        else if (DjHelper.isNullOrEmpty(exCode))
            name = "";

        return name;
    }

    /**
     * Output puts the name first, then a space and the ID, even though the ID is the first
     * parameter. An empty ID adds nothing, so ("", "A") gives "A".
     */
    private static String joinSymbolName(String symbolID, String symbolName) {
        StringBuilder sb = new StringBuilder();
        sb.append(symbolName);
        if(!DjHelper.isNullOrEmpty(symbolID))
            sb.append(" ").append(symbolID);
        return sb.toString();
    }

    /**
     * Only Stock mode restricts orders. Margin long and short need a non-null account with stock
     * credit and a category other than STK_ODD, while sell short is refused only for STK_ODD.
     * Example: STK_MARGIN_LONG on a non-credit account returns false. Every other mode or account
     * type returns true, even with null arguments.
     */
    public static boolean isOrderAllowed(ProductType placeMode, com.garnebex.djcoretrade.data.order.ProductType productCategory, AccountType orderType, TradeAccount tradeAccount) {
        if (placeMode == ProductType.Stock) {
            if (orderType == AccountType.STK_MARGIN_LONG || orderType == AccountType.STK_MARGIN_SHORT) {
                if (tradeAccount == null || !tradeAccount.isStockCredit() || productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
                    return false;
            } else if (orderType == AccountType.STK_SELL_SHORT) {
                if (productCategory == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
                    return false;
            }
        }
        return true;
    }

    /**
     * Maps a screen kind back to an order product kind. Single and multi-leg variants share one
     * instrument, and Stock maps to the normal session. Other kinds return null, and a null
     * dataType throws NullPointerException from the switch.
     */
    public static com.garnebex.djcoretrade.data.order.ProductType toInstrumentType(ProductType dataType) {
        switch (dataType) {
            case Future:
            case FutureM:
                return com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
            case Option:
            case OptionM:
                return com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
            case Stock:
                return com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
        }
        return null;
    }
}
