/*
 * Static helpers that turn order data into display text for the order box and find tab positions.
 * They provide a unit label chosen from a market and unit id pair, a label for each account order
 * type, and the index of the first enabled tab.
 */
package com.garnebex.djcoreapp.view.place.orderbox;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import pkt.field.values.Omits;

public class OrderBoxUtils {

    public static String getUnitText(Context context, Pair2<Integer, Integer> unitPair) {
        if (unitPair != null) {
            // The pair holds the market id first and the unit id second. Only TW_EMGSTOCK combined
            // with unit id 602 gets the string_GEN_GldUnit_s label; every other pair, or a null
            // pair, falls through to odd_unit.
            final int marketId = unitPair.first;
            final int unitId = unitPair.second;
            if (marketId == MarketType.TW_EMGSTOCK.getVersionCode() && unitId == 602) {
                return context.getResources().getString(AppResources.StringRes.string_GEN_GldUnit_s);
            }
        }

        return context.getResources().getString(AppResources.StringRes.odd_unit);
    }

    // 找到第一個可被選擇的tab，沒有就回傳 Omits.OmitInt
    public static int findFirstEnabledTab(DJTabBar tabBar) {
        // Tabs are checked in index order. For example, with tabs 0 and 1 disabled and tab 2
        // enabled, the result is 2. Callers must check for Omits.OmitInt before using the result
        // as an index.
        if (tabBar != null) {
            final int itemCount = tabBar.getTabCount();
            for (int i = 0; i < itemCount; i++) {
                final View child = tabBar.getTabView(i);
                if (child != null && child.isEnabled()) {
                    return i;
                }
            }
        }
        return Omits.OmitInt;
    }

    /**
     * Compares against each order type in turn and returns its string resource. A null or unlisted
     * type gives an empty string instead of null, so the result can be displayed directly.
     */
    public static String getOrderTypeText(Context context, AccountType orderType) {
        if (orderType == AccountType.STK_CASH)
            return context.getResources().getString(AppResources.StringRes.string_ot_cash);

        if (orderType == AccountType.STK_MARGIN_LONG)
            return context.getResources().getString(AppResources.StringRes.string_ot_margin_long);

        if (orderType == AccountType.STK_MARGIN_SHORT)
            return context.getResources().getString(AppResources.StringRes.string_ot_margin_short);

        if (orderType == AccountType.STK_DAYTRADE)
            return context.getResources().getString(AppResources.StringRes.string_stk_day_trade);

        if (orderType == AccountType.F_AUTO)
            return context.getResources().getString(AppResources.StringRes.string_ot_auto);

        if (orderType == AccountType.F_OPENINT)
            return context.getResources().getString(AppResources.StringRes.string_ot_openint);

        if (orderType == AccountType.F_OFFSET)
            return context.getResources().getString(AppResources.StringRes.string_ot_offset);

        if (orderType == AccountType.F_DAYTRADE)
            return context.getResources().getString(AppResources.StringRes.string_ot_f_daytrade);

        return "";
    }

    public static void refreshOrderBox(Context context, View rootView, OrderSide bsType) {
    }
}
