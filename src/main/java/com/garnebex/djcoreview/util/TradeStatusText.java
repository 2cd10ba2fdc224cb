/*
 * Turns trade-state, settlement and symbol-status codes into display strings looked up through
 * ThemeManager. buildStatusTexts joins them into one space-separated line: trade state first,
 * settlement only if the trade state gave no text, then symbol statuses. Each lookup helper picks
 * short or full text by isShort and returns an empty string for an unrecognised code.
 * getOrderCmdText formats a name and code pair for order command results.
 */
package com.garnebex.djcoreview.util;

import android.content.Context;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class TradeStatusText {

    /**
     * Returns a two-element list: the combined status line, then an empty string.
     */
    public static List<String> buildStatusTexts(Context context, String source, SettleState settleState, String txtTradeState, String txtSymbolState) {
        StringBuilder builderMain = new StringBuilder();
        if (txtTradeState != null) {
            builderMain.append(TradeStatusText.getTradeStateText(context, txtTradeState, false));
        }
        // Settlement text is a fallback, used only when the trade state is null or maps to no
        // text.
        if (builderMain.toString().equals("")) {
            if (settleState != null) {
                builderMain.append(TradeStatusText.getSettlementText(context, settleState, false));
            }
        }
        if (txtSymbolState != null) {
            String[] strings = txtSymbolState.split(",");
            // Several comma-separated codes go through the display-order loop; a single code is
            // looked up directly in the else branch.
            if (strings.length > 1) {
                String[] checkList = QuoteFormatUtil.SYMBOL_STATUS_DISPLAY_ORDER;
                // Looping over SYMBOL_STATUS_DISPLAY_ORDER on the outside makes the output follow
                // that array, not the input order. Codes missing from it are dropped. The break
                // shows each listed code at most once, even if the input repeats it.
                for (String s : checkList) {
                    for (String string : strings) {
                        if (string.equals(s)) {
                            String statusText = TradeStatusText.getSymbolStatusText(context, string, false);
                            if (!statusText.equals("")) {
                                // A space is added only between non-empty parts, so the line never
                                // starts with a separator.
                                if (!builderMain.toString().equals("")) {
                                    builderMain.append(" ");
                                }
                                builderMain.append(statusText);
                            }
                            break;
                        }
                    }
                }
            } else {
                // A single code is not filtered by the display-order array.
                String statusText = TradeStatusText.getSymbolStatusText(context, strings[0], false);
                if (!statusText.equals("")) {
                    if (!builderMain.toString().equals("")) {
                        builderMain.append(" ");
                    }
                    builderMain.append(statusText);
                }
            }
        }
        List<String> statusTexts = new ArrayList<>();
        statusTexts.add(builderMain.toString());
        statusTexts.add("");
        return statusTexts;
    }

    public static String getTradeStateText(Context context, String tradeState, boolean isShort) {
        String txt = "";
        // "2" gives the up texts and "1" the down texts. Any other value, including null, leaves
        // the empty string, because equalsIgnoreCase(null) is false.
        if (String.valueOf(2).equalsIgnoreCase(tradeState)) {
            if (isShort)
                txt = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.tradestate_up_short);
            else
                txt = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.tradestate_up);
        } else if (String.valueOf(1).equalsIgnoreCase(tradeState)) {
            if (isShort)
                txt = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.tradestate_down_short);
            else
                txt = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.tradestate_down);
        }
        return txt;
    }

    public static String getSettlementText(Context context, SettleState settleType, boolean isShort) {
        // The early return is needed because a switch on a null enum throws NullPointerException.
        if (settleType == null) return "";
        String str = "";
        switch (settleType) {
            // StopTrading and the SimTrade cases ignore isShort and always use full text.
            case StopTrading:
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_stop_trading);
                break;
            case ExtendTrading:
                if (isShort)
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_extend_trading_short);
                else
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_extend_trading);
                break;
            // All three SimTrade values share one pause text.
            case SimTrade1:
            case SimTrade2:
            case SimTrade3:
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_pause_sim_trade);
                break;
            case SimulateTrading4:
                if (isShort)
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_pause_trading_short_txt);
                else
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_pause_trading);
                break;
            case HK_CAS:
                if (isShort)
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_hk_cas_short_txt);
                else
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_hk_cas);
                break;
            case HK_VCM:
                if (isShort)
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_hk_vcm_short_txt);
                else
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_hk_vcm);
                break;
            case HK_PreOpeningSession:
                if (isShort)
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_hk_pre_opening_session_short_txt);
                else
                    str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.settlement_hk_pre_opening_session);
                break;
        }
        // SettleState values without a case leave the empty string.
        return str;
    }

    public static String getSymbolStatusText(Context context, String status, boolean isShort) {
        String str = "";
        if ("1".equals(status)) //警戒
        {
            if (isShort)
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_alerting_short);
            else
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_alerting);
        } else if ("2".equals(status)) //注意
        {
            if (isShort)
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_attention_short);
            else
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_attention);
        } else if ("3".equals(status)) //當日沖銷交易(先買後賣)
        {
            if (isShort)
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_day_trading_buy_sell_short);
            else
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_day_trading_buy_sell);
        } else if ("4".equals(status))
        {
            if (isShort)
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_day_trading_buy_first_short);
            else
                str = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.symbolstatus_day_trading_buy_first);
        }
        // Codes other than "1" to "4", and null, return the empty string.
        return str;
    }

    public static String getOrderCmdText(Context context, NamedItem item) {
        String str;
        // The comparison ignores case. A timeout code shows the theme's timeout text in place of
        // the item name; any other code shows the name, e.g. "<name> (<code>)".
        if ((item.getCode().compareToIgnoreCase(ErrorCode.E_TIMEOUT.getCode())) == 0)
            str = String.format("%s (%s)", ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_order_cmd_timeout), item.getCode());
        else
            str = String.format("%s (%s)", item.getName(), item.getCode());
        return str;
    }

}
