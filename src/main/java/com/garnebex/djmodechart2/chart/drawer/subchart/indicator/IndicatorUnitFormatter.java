/*
 * Turns raw indicator values into display text, mostly as a pair of formatted number and unit
 * label. formatByMid picks a helper by mid, and each helper accepts only certain proof codes,
 * throwing UnsupportedMidException for anything else. formatSpreadByMid formats the average and
 * CDP lines through the spread table, and formatWithUnit picks a layout from a numeric type code.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.ResourceIds;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IndicatorUnitFormatter {
    /**
     * These labels are fixed when the class first initializes, so text changed in ThemeManager
     * afterwards does not reach them.
     */
    static final String stockUnit = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_StockUnit);
    static final String futureUnit = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_FutureUnit);
    static final String chinaUnit = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_ChinaUnit);
    static final String distriIndexUnit = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TAT_DistriIndex_Unit);
    static final String sizeUnit = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_SizeUnit);
    static final String sizeOddUnit = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_OddUnit);

    static final double value_B = 1000000000.0d;
    static final double value_OneTenthB = 100000000.0d;
    static final double value_10K = 10000.0d;
    static final double value_M = 1000000.0d;
    static final String unit_percent = "%";
    static final int defaultDividScale = 2;
    static final DecimalFormat noPointFormater = new DecimalFormat("#0");
    static final DecimalFormat defaultPointFormater = new DecimalFormat("#0.##");

    // 取得指標單位
    public static Pair2<String, String> formatByMid(IndicatorMid mid, double value, int proof, int deciml) {
        switch (mid) {
        case MID_BidMatchDiff:
            return formatStockAmount(value, proof);
        case MID_AccuBTATSize:
        case MID_BTATSize:
            return formatStockVolume(value, proof);
        case MID_BADiff:
            return formatFutureValue(value, proof);
        case MID_BASizeDiff:
            return formatSizeValue(value, proof);
        case MID_AccuBAMatchSizeDiff:
            return formatSizeAmount(value, proof);
        case MID_BigAccBuySellOver:
        case MID_RetailAccBuySellOver:
        case MID_BigBuySellOver:
            return formatStockRatio(value, proof);
        case MID_WholeOddDiff:
            return formatPlainAmount(value, proof);

        default:
            throw new UnsupportedMidException();
        }
    }

    /**
     * Only MID_AVG and MID_CDP are accepted; any other mid throws UnsupportedMidException rather
     * than returning text.
     */
    public static String formatSpreadByMid(IndicatorMid mid, double value, int proof, int deciml) {
        switch (mid) {
        case MID_AVG:
        case MID_CDP:
            return formatSpread(value, proof, deciml);

        default:
            throw new UnsupportedMidException();
        }
    }

    /**
     * The type code picks the layout. Type 0 shows an HHmmss time as HH:mm, types 1 and 2 show two
     * decimals with thousands separators, and types 3 and 4 show a whole number with stockUnit or
     * sizeOddUnit depending on isStock. Any other type shows a bare whole number.
     */
    public static Pair2<String, String> formatWithUnit(final int type, final double value, final boolean isStock) {
        if (type == 0) { // 時間 (HHmmss)
            // The cast truncates any fraction, so 93015.7 is treated as 93015.
            int time = (int) value;
            String displayText;
            try {
                // Zero-padding to six digits lets early times parse: 93015 becomes 093015 and
                // shows as 09:30. The fixed date only gives the parser a full timestamp.
                String targetDataString = "2000-01-01 " + String.format("%06d", time); //6碼,不足補0
                Date targetTime = new SimpleDateFormat("yyyy-MM-dd HHmmss").parse(targetDataString);
                displayText = new SimpleDateFormat("HH:mm").format(targetTime);
                
            } catch (Exception e) {
                // If parsing fails, the raw integer is shown instead of throwing.
                displayText = "" + time;
            }
            return Pair2.of(displayText, "");
        } else if (1 == type) {
            return Pair2.of(formatAmount(value), "");
        } else if (2 == type) { // 正值加上 "+" 號
            // Zero and negative values get no plus sign, and negatives keep DecimalFormat's minus:
            // 1234.5 gives +1,234.50, while -3 gives -3.00.
            if (value > 0) {
                return Pair2.of("+" + formatAmount(value), "");
            } else {
                return Pair2.of(formatAmount(value), "");
            }
        } else if ((3 == type) || (4 == type)) {
            if (isStock) {
                return Pair2.of(formatNoDecimal(value), stockUnit);
            } else {
                return Pair2.of(formatNoDecimal(value), sizeOddUnit);
            }
        } else {
            return Pair2.of(formatNoDecimal(value), "");
        }
    }

    // 千分位, 固定兩位小數, 四捨五入
    public static String formatAmount(double value) {
        // A new DecimalFormat is built on each call. HALF_UP rounds exact halves away from zero,
        // so 0.125 gives 0.13.
        DecimalFormat df = new DecimalFormat("#,##0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    static String formatSpread(double value, int proof, int deciml) {
        // Looks up the spread rule for this proof and deciml in the SpreadTable held by
        // AppObjectStore, then formats at that rule's own scale.
        Spread spread = ((SpreadTable) AppObjectStore.get(DataTableType.SpreabTable)).getSpread(proof, deciml);
        return spread.format(value, spread.getScale());
    }

    /**
     * 無小數點
     *
     * @param value 顯示的值
     * @return 格式化後的字串
     */
    public static String formatNoDecimal(double value) {
        // Uses DecimalFormat's default HALF_EVEN rounding, so 2.5 gives 2 and 3.5 gives 4, unlike
        // the HALF_UP used in formatAmount.
        return noPointFormater.format(value);

    }

    protected static Pair2<String, String> formatStockAmount(double value, int proof) {
        switch (proof) {
        case 2:
        case 6:
        case 9:
            return Pair2.of(formatNoDecimal(value), stockUnit);

        default:
            throw new UnsupportedMidException();
        }
    }

    protected static Pair2<String, String> formatStockVolume(double value, int proof) {
        switch (proof) {
        case 1:
        case 6:
        case 9:
            return Pair2.of(formatNoDecimal(value), stockUnit);

        default:
            throw new UnsupportedMidException();
        }
    }

    /**
     * Proof 2 takes stockUnit, while proofs 6 and 9 take futureUnit; any other proof throws.
     */
    protected static Pair2<String, String> formatFutureValue(double value, int proof) {
        switch (proof) {
        case 2:
            return Pair2.of(formatNoDecimal(value), stockUnit);

        case 6:
        case 9:
            return Pair2.of(formatNoDecimal(value), futureUnit);

        default:
            throw new UnsupportedMidException();
        }
    }

    /**
     * Returns no unit, and the number keeps two decimals via formatAmount instead of being rounded
     * to a whole number.
     */
    protected static Pair2<String, String> formatPlainAmount(double value, int proof) {
        switch (proof) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 9:
            return Pair2.of(formatAmount(value), "");

        default:
            throw new UnsupportedMidException();
        }
    }

    protected static Pair2<String, String> formatSizeValue(double value, int proof) {
        switch (proof) {
        case 2:
            return Pair2.of(formatNoDecimal(value), sizeUnit);

        case 6:
        case 9:
            return Pair2.of(formatNoDecimal(value), sizeUnit);

        default:
            throw new UnsupportedMidException();
        }
    }

    /**
     * Only proof 1 is accepted for the three buy-sell-over mids routed here.
     */
    protected static Pair2<String, String> formatStockRatio(double value, int proof) {
        switch (proof) {
        case 1:
            return Pair2.of(formatNoDecimal(value), stockUnit);

        default:
            throw new UnsupportedMidException();
        }
    }

    protected static Pair2<String, String> formatSizeAmount(double value, int proof) {
        switch (proof) {
        case 6:
        case 9:
            return Pair2.of(formatNoDecimal(value), sizeUnit);
        default:
            throw new UnsupportedMidException();
        }
    }

    /**
     * Unchecked, so callers of formatByMid, formatSpreadByMid and the helpers are not forced to
     * catch it; it carries no message.
     */
    public static class UnsupportedMidException extends RuntimeException {
        private static final long serialVersionUID = -1554079463310772179L;
    }
}
