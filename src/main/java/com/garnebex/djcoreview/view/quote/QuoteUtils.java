/*
 * Stateless static helpers that turn quote codes and strings into display values: market-type and
 * order-side codes are remapped by fixed tables, comma strings are split, exchange IDs become
 * string resource IDs, and a symbol is looked up under a portfolio folder. parseMarketType,
 * getExchangeDescResId and the split helpers fall back to 0 or an empty string for unmatched
 * input.
 */
package com.garnebex.djcoreview.view.quote;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.field.SymbolIdxDefField;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.view.ViewResources.StringResources;

public class QuoteUtils {

    /**
     * Case-insensitive mapping of the code text: for example "3" gives 4, "4" gives 5 and "5"
     * gives 1 like "1"; "21", null and unknown codes give 0, and no input gives 3.
     */
    public static int parseMarketType(final String data) {

        if (data == null)
            return 0;

        if (data.equalsIgnoreCase("0"))
            return 0;
        else if (data.equalsIgnoreCase("1") ||
                 data.equalsIgnoreCase("5"))
            return 1;
        else if (data.equalsIgnoreCase("2"))
            return 2;
        else if (data.equalsIgnoreCase("3"))
            return 4;
        else if (data.equalsIgnoreCase("4"))
            return 5;
        else if (data.equalsIgnoreCase("6"))
            return 6;
        else if (data.equalsIgnoreCase("20"))
            return 7;
        else if (data.equalsIgnoreCase("21")) {
        } else
            return 0;

        return 0;
    }

    /**
     * Rendered width of a theme text in font 0 divided by 4 and rounded; for example 130 px gives
     * 32.5, rounded to 33.
     */
    public static int getEstimatedColumnWidth(Context context) {
        return Math.round(ThemeManager.getInstance().getFont(0)
                .getBounds(ThemeManager.getInstance().getUIText(StringResources.estWidthText_Text_1)).width() / 4f);
    }

    /**
     * Example: "a,b,c" gives "b"; "a,b" or "a,b,c,d" gives "". Trailing empty parts are dropped by
     * split, so "a,b," gives "".
     */
    public static String extractMiddlePart(String input) {
        if (DjHelper.isNullOrEmpty(input)) {
            return "";
        }

        String[] parts = input.split("\\,");
        if (parts.length == 3) {
            return parts[1];
        } else {
            return "";
        }
    }

    /**
     * Same split rule: "a,b,c" gives "c" and "a,,c" also gives "c", while any count other than
     * three gives "".
     */
    public static String extractLastPart(String input) {
        if (DjHelper.isNullOrEmpty(input)) {
            return "";
        }

        String[] parts = input.split("\\,");
        if (parts.length == 3) {
            return parts[2];
        } else {
            return "";
        }
    }

    /**
     * Field 999 is cast to SymbolIdxDefField; an exchange description is returned only when its
     * exchange ID fails QuoteFormatUtil.isValidExchange, otherwise "".
     */
    public static String getTradeSymbolId(TradeDataSource tds) {

        String eid = "";
        Field field = tds.getField(999);

        if (field != null) {
            SymbolIdxDefField symbolField = (SymbolIdxDefField) field;
            if (!DjHelper.isNullOrEmpty(symbolField.symbolID) && symbolField.exchID != null) {
                if (QuoteFormatUtil.isValidExchange(symbolField.exchID) == false) {
                    eid = QuoteFormatUtil.getExchangeDesc(symbolField.symbolID);
                }
            }
        }
        return eid;
    }

    /**
     * The text IDs "1" and "2" win over the enum: exchID "2" with Exchange.HK still gives the OTC
     * description; no match on either gives 0.
     */
    public static int getExchangeDescResId(String exchID, Exchange exch) {
        int resId = 0;
        if (exchID != null) {
            if (exchID.equalsIgnoreCase("1")) {
                resId = StringResources.string_exch_desc_tw;
            } else if (exchID.equalsIgnoreCase("2")) {
                resId = StringResources.string_exch_desc_tw_otc;
            }
        }
        if (resId != 0) return resId;

        if (exch != null) {
            if (Exchange.TW.equals(exch)) {
                resId = StringResources.string_exch_desc_tw;
            } else if (Exchange.TE.equals(exch)) {
                resId = StringResources.string_exch_desc_te;
            } else if (Exchange.FX.equals(exch)) {
                resId = StringResources.string_exch_desc_fx;
            } else if (Exchange.FS.equals(exch)) {
                resId = StringResources.string_exch_desc_fs;
            } else if (Exchange.HK.equals(exch)) {
                resId = StringResources.string_exch_desc_hk;
            } else if (Exchange.SH.equals(exch)) {
                resId = StringResources.string_exch_desc_sh;
            } else if (Exchange.SZ.equals(exch)) {
                resId = StringResources.string_exch_desc_sz;
            } else if (Exchange.KS.equals(exch)) {
                resId = StringResources.string_exch_desc_ks;
            } else if (Exchange.JP.equals(exch)) {
                resId = StringResources.string_exch_desc_jp;
            } else if (Exchange.US.equals(exch)) {
                resId = StringResources.string_exch_desc_us;
            }
        }
        return resId;
    }

    public static boolean isTreasuryStock(final SymbolNode symbolNode, final DataManager dataManager) {
        if (symbolNode != null) {
            return isTreasuryStock(symbolNode.getSymbol(), dataManager);
        }
        return false;
    }

    /**
     * True only when the SidebarPortfolio group has a TREASURYSTOCK child folder holding a child
     * named by symbolID; a missing ID, manager or folder gives false.
     */
    public static boolean isTreasuryStock(final String symbolID, final DataManager dataManager) {
        final boolean isMissingParam = DjHelper.isNullOrEmpty(symbolID) || dataManager == null;
        if (!isMissingParam) {
            final String treasuryNodeName = "TREASURYSTOCK";
            final SymbolTree treasuryFolder = dataManager.getGroup(DataCategory.SidebarPortfolio).findChild(treasuryNodeName);

            if (treasuryFolder != null) {
                if (treasuryFolder.findChild(symbolID) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Action types 2 and 7 give 2; every other value gives 1.
     */
    public static int toOrderSide(int actionType) {
        if (actionType != 2 && actionType != 7) {
            return 1;
        }
        return 2;
    }
}
