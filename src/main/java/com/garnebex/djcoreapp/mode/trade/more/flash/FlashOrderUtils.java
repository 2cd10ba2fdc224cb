/*
 * Static helpers for the flash-order screen, with no shared state between them. One maps the core
 * product type onto the trade library's product type, one picks a localized label for an account
 * type from Android string resources, and one checks whether an account type appears in an array.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import android.content.Context;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashOrderUtils {
    private static final Logger logger = LoggerFactory.getLogger(FlashPlacePresenter.class);

    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    /**
     * Each core type collapses onto one trade product type: Stock and Oversea share STK_NORMAL,
     * Option and OptionM share F_OPTION, Future and FutureM share F_FUTURE. A null argument or any
     * constant not listed falls through to null, so callers must handle a null result.
     */
    public static ProductType convertTradeType(com.garnebex.djcore.data.trade.ProductType productType) {
        if(productType!=null){
            switch (productType) {
                case Stock:
                case Oversea:
                    return ProductType.STK_NORMAL;
                case EmgStock:
                    return ProductType.STK_EMG;
                case Option:
                case OptionM:
                    return ProductType.F_OPTION;
                case Future:
                case FutureM:
                    return ProductType.F_FUTURE;
            }
        }

        return null;
    }

    /**
     * Tests the enum constants one at a time and reads the first match's string from the context's
     * resources. An unmatched value, including null, gives an empty string rather than null, so
     * the result can be shown directly.
     */
    public static String getOrderTypeName(Context context,AccountType accountType) {
        if (accountType == AccountType.STK_CASH) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_stock_cash);
        } else if (accountType == AccountType.STK_MARGIN_LONG) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_stock_margin_long);
        } else if (accountType == AccountType.STK_MARGIN_SHORT) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_stock_margin_short);
        } else if (accountType == AccountType.STK_DAYTRADE) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_stock_day_trade);
        } else if (accountType == AccountType.None) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_stock_day_margin_trade);
        } else if (accountType == AccountType.F_AUTO) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_future_auto);
        } else if (accountType == AccountType.F_OPENINT) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_future_openint);
        } else if (accountType == AccountType.F_OFFSET) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_future_offset);
        } else if (accountType == AccountType.F_DAYTRADE) {
            return context.getResources().getString(AppResources.StringRes.string_flash_place_ot_future_day_trade);

        }

        return "";
    }


    /**
     * Linear scan using ==, which is exact for enum constants, so duplicates in the array change
     * nothing. A null or empty array or a null type returns false. For example, [STK_CASH, F_AUTO]
     * with F_AUTO returns true at the second element.
     */
    public static boolean containsOrderType(AccountType[] besAvailableOrderTypes, AccountType accountType) {
        if (null == besAvailableOrderTypes || besAvailableOrderTypes.length == 0 || null == accountType) {

            return false;
        }

        for (int i = 0; i < besAvailableOrderTypes.length; i++) {
            if (besAvailableOrderTypes[i] == accountType) {
                return true;
            }
        }


        return false;
    }

}
