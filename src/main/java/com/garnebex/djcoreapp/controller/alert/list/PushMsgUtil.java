/*
 * Static helpers for the alert list screens. They build registry keys by joining a push type name
 * with an alert condition's type and subtype ids, format price directions and ratios with marks
 * and theme colours, test versions and symbols against fixed strings, and dispatch a dialog or
 * browser command. Key building and isSpecialSymbol both look the condition up through the symbol
 * data manager and fall back to empty ids when none is found. The only state held is one shared
 * DecimalFormat.
 */
package com.garnebex.djcoreapp.controller.alert.list;

import android.content.Context;
import android.view.View;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.message.list.MessageCenterPage;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PushMsgUtil {

    private static final String ADVISER_WEBSITE_URL = "https://adviser-forms.example/IC/Form/Index";
    /**
     * US symbols fix the decimal separator to a dot on any device locale, and "#0.00" always gives
     * two decimals and at least one integer digit, e.g. 0.5 becomes "0.50".
     */
    private static final DecimalFormat RatioChangeFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Direction values compared by sign in getPriceColor and withPriceMark, so any positive or
     * negative int also works; sign() produces exactly these three.
     */
    public static final int PRICE_UP = 1;
    public static final int PRICE_UNCHANGED = 0;
    public static final int PRICE_DOWN = -1;

    /**
     * Uses the condition found for the code, if any. For example, type "A" with TypeID "3" and
     * SubTypeID "1" gives "A31", and a code with no condition gives just "A".
     */
    public static String buildSymbolKey(String typeId, String stockCode) {
        AlertCondition alert = SymbolDataManager.getInstance().getAlertConditionSvc().getCondition(stockCode);
        String condTypeId = "";
        String subTypeId = "";
        if (alert != null) {
            condTypeId = alert.TypeID;
            subTypeId = alert.SubTypeID;
        }

        return joinKey(typeId, condTypeId, subTypeId);
    }

    public static String joinKey(String type, String condTypeId, String subTypeId) {
        // Plain concatenation with no separator; a null part is written as the text "null" by
        // String.format.
        return String.format("%s%s%s", type, condTypeId, subTypeId);
    }
    
    public static int getPriceColor(Context ctx, int priceDirection) {
    	// Positive directions use theme field 2, negative use field 3, and zero uses field 1, each
    	// taking the foreground colour.
    	if (priceDirection >= PRICE_UP){
    		return ThemeManager.getInstance().getFieldColor(2) .foreground;
    	}else if (priceDirection <=PRICE_DOWN ){
    		return ThemeManager.getInstance().getFieldColor(3) .foreground;
    	}else{
    		return ThemeManager.getInstance().getFieldColor(1) .foreground;
    	}
    }

    public static String formatRatio(double ratio) {
        // Default half-even rounding to two places, with a plus sign only for positive input. For
        // example, 1.234 gives "+1.23%", -0.5 gives "-0.50%", and 0.004 gives "+0.00%" because the
        // sign test uses the unrounded value.
        String result = RatioChangeFormat.format(ratio) + "%";
        return (ratio > 0) ? ("+" + result) : result;
    }

    public static String withPriceMark(Context ctx, String price, int priceDirection) {
        if (priceDirection >= PRICE_UP) {
            return ctx.getString(AppResources.StringRes.string_message_center_upMark) + price;
        } else if (priceDirection <= PRICE_DOWN){
            // Down prices lose every minus sign after the down mark is added, e.g. "-1.20" becomes
            // the mark followed by "1.20"; an unchanged direction returns the price as given.
            return ctx.getString(AppResources.StringRes.string_message_center_downMark) + price.replace("-","");
        }
        return price;
    }

    public static boolean isSpecialVersion(String version) {
        // Exact string match, so null or any other text returns false.
        return "3.1".equals(version);
    }

    public static boolean isSpecialSymbol(String stockCode) {
        AlertCondition alert = SymbolDataManager.getInstance().getAlertConditionSvc().getCondition(stockCode);
        String condTypeId = "";
        String subTypeId = "";
        if (alert != null) {
            condTypeId = alert.TypeID;
            subTypeId = alert.SubTypeID;
        }

        // True only when a condition is found with TypeID "3" and SubTypeID "2"; a code with no
        // condition returns false.
        return "3".equals(condTypeId) && "2".equals(subTypeId);
    }

    public static String getMessageText(MessageCenterPage page) {
        switch (page) {
            case PURCHASE_EVENT:
                // The purchase page asks for the message type name under a key built with fixed
                // ids "3" and "1"; every other page uses the visible name of its push type.
                String key = PushMsgUtil.joinKey(page.getPushMsgType().getName(), "3", "1");
                return PushMsgRegistry.getInstance().getMsgTypeName(key);
            default:
                return PushMsgRegistry.getInstance().getVisibleName(page.getPushMsgType().getName());
        }
    }

    public static void showNoAuthDialog(Context ctx, View.OnClickListener confirmListener, View.OnClickListener moreListener) {
        // The confirm button gets confirmListener, and the cancel-side button, labelled with the
        // "more" text, gets moreListener.
        DialogFactory.getInstance().createTitleMessageDialog(ctx)
                .setTitleRes(AppResources.StringRes.string_message_center_no_auth_title)
                .setMessageRes(AppResources.StringRes.string_message_center_no_auth_message)
                .setCancelVisible(true)
                .setConfirmButton(AppResources.StringRes.string_message_center_no_auth_confirm, confirmListener)
                .setCancelButton(AppResources.StringRes.string_message_center_no_auth_more, moreListener)
                .apply();
    }

    public static void openAdviserWebsite() {
        // The address is added to the web view's allow list before the browser command is
        // dispatched. The menu options are cleared with null, and the page closes when the user
        // leaves it.
        InAppWebView.addWhiteList(ADVISER_WEBSITE_URL);
        InAppWebViewOptions options = new InAppWebViewOptions(ADVISER_WEBSITE_URL);
        options.setMenuOptions((InAppWebViewOptions.MenuOption[])null);
        options.setDismissWhenLeave(true);
        UrlCommand cmd = new UrlCommand(CommandId.OPEN_BROWSER);
        cmd.mUserObj = options;
        CommandBus.dispatchCommand(cmd);
    }

    public static int sign(double num) {
        // NaN fails both comparisons and returns 0, the same as zero.
        if (num > 0) {
            return 1;
        } else if (num < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
