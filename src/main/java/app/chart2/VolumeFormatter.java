/*
 * Turns indicator values into display strings for charts. The public entry points formatValue,
 * formatOverlayValue and formatVolumeValue switch on the IndicatorType and pass the value to a
 * per-type helper. That helper picks a layout by the integer style, and sometimes by valueType,
 * and returns the number text paired with a unit label. The volume helpers also return the
 * VolumeUnit they scaled by; a non-null toUnit forces that unit through formatByUnit instead of
 * the style's default. Scaling divides in BigDecimal to two places with HALF_UP, and results pass
 * through formatZeroAware. Unhandled types, styles or units throw UnsupportedTypeException.
 */
package app.chart2;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcoreview.view.ResourceIds;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class VolumeFormatter
{
    static final String unit_percent = "%";
    static final int defaultDividScale = 2;
    /**
     * Unit labels are read from ThemeManager once, when the class is first initialised; these
     * fields never change afterwards.
     */
    static final String stockUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_StockUnit);
    static final String futureUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_FutureUnit);
    static final String chinaUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_GEN_ChinaUnit);
    static final String distriIndexUnit = ThemeManager.getInstance().getUIText(ResourceIds.Strings.string_TAT_DistriIndex_Unit);

    /**
     * Shared formatters left at DecimalFormat's default HALF_EVEN rounding. noPointFormater prints
     * 2.5 as 2 and 3.5 as 4. defaultPointFormater keeps at most two decimals and drops trailing
     * zeros, so 1.50 prints as 1.5.
     */
    static final DecimalFormat noPointFormater = new DecimalFormat("#0");
    static final DecimalFormat defaultPointFormater = new DecimalFormat("#0.##");
    /**
     * Thresholds compared against the absolute value: 1e9, 1e6 and 1e4 for formatAutoVolume, and
     * 1e8 and 1e4 for formatLargeVolume.
     */
    static final double value_B = 1000000000;
    static final double value_M = 1000000;
    static final double value_10K = 10000;
    static final double value_OneTenthB = 100000000;

    /**
     * Handles the Data types that need no unit choice. Any other type, including the volume types
     * served by formatVolumeValue, throws UnsupportedTypeException. The result pairs number text
     * with a unit label.
     */
    public static Pair2<String, String> formatValue(IndicatorType type, double value, int style, int valueType) {
        switch (type)
        {
        case MID_OpenInterest:
            return formatFuture(value, style);
        case MID_Value:
            return formatCountValue(value, style, valueType);
        case MID_MFRatio:
            return formatPercentByType(value, style);
        case MID_DayReversal:
            return formatAmountShares(value, style);
        case MID_FinancingUsage:
        case MID_BearishUse:
            return formatRatioPercent(value, style);
        case MID_ForeignRatio:
            return formatForeignPercent(value, style);
        case MID_TrustRatio:
            return formatTrustPercent(value, style);
        case MID_DealersRatio:
            return formatDealerPercent(value, style);
        case MID_LegalPersonRatio:
            return formatDealerPercent(value, style);
        case MID_Top3CorporationSize:
        case MID_Top3CorporationOI:
            return formatCountUnit(value, style);
        case MID_BranchesOfTrading:
            return formatAutoVolumeValue(value, style);
        case MID_DistriIndex:
            return formatDistriIndex(value, style);
        case MID_ShareHoldingMajor:
        case MID_ShareHoldingRetail:
            return formatShareHolding(value, style);
        case MID_MonthlyIncome:
            return formatTransAmount(value, style);
        default:
            throw new UnsupportedTypeException();
        }
    }

    /**
     * Accepts only the six types MID_MA to MID_SAR. Their text comes from the spread table for
     * dataType and valueType, not from a style.
     */
    public static String formatOverlayValue(IndicatorType type, double value, int dataType, int valueType) {
        switch (type)
        {
        case MID_MA:
        case MID_Aligator:
        case MID_CDP:
        case MID_MATrack:
        case MID_BBand:
        case MID_SAR:
            return formatSpread(value, dataType, valueType);
        default:
            throw new UnsupportedTypeException();
        }

    }

    /**
     * Builds a new formatter on each call, with grouping, exactly two decimals and HALF_UP; e.g.
     * 1234.5 becomes 1,234.50 with unit %.
     */
    public static Pair2<String, String> formatPercent(double value) {
        DecimalFormat formater = new DecimalFormat("#,##0.00");
        formater.setRoundingMode(RoundingMode.HALF_UP);
        return Pair2.of(formater.format(value), unit_percent);
    }

    public static String formatAmount(double value) {
        DecimalFormat formater = new DecimalFormat("#,##0.00");
        formater.setRoundingMode(RoundingMode.HALF_UP);
        return formater.format(value);
    }

    // 高精度 例如 10.1234
    public static String formatPrecise(double value) {
        // Same as formatAmount but with four decimals, e.g. 1234.5 becomes 1,234.5000.
        DecimalFormat formater = new DecimalFormat("#,##0.0000");
        formater.setRoundingMode(RoundingMode.HALF_UP);
        return formater.format(value);
    }

    // 以型態呼叫
    public static Pair2<Pair2<String, String>, VolumeUnit> formatVolumeValue(IndicatorType type, double value, int style, int valueType, VolumeUnit toUnit) {
        // Returns ((text, unit label), VolumeUnit used). toUnit may be null to let the style
        // choose the unit. MID_StockDayTrade shares the margin rules, and MID_OBBSAmount shares
        // the large-transaction rules.
        switch (type)
        {
        case MID_Finance:
            return formatFinanceVolume(value, style, toUnit);
        case MID_Margin:
        case MID_StockDayTrade:
            return formatMarginVolume(value, style, toUnit);
        case MID_Foreign:
            return formatForeignVolume(value, style, toUnit);
        case MID_Trust:
            return formatTrustVolume(value, style, toUnit);
        case MID_Dealers:
            return formatDealersVolume(value, style, toUnit);
        case MID_LegalPerson:
            return formatLegalPersonVolume(value, style, toUnit);
        case MID_LargeTrans:
        case MID_OBBSAmount:
            return formatShareVolume(value, style, toUnit);
        default:
            throw new UnsupportedTypeException();
        }
    }

    // 依資料數量級自動轉換 K M B
    protected static String formatAutoVolume(double value) {
        // Compares the absolute value so negatives get the same unit as positives. E.g. -2,500,000
        // goes to formatVolumeM, 50,000 goes to formatVolumeK, and 9,999 is printed as is with up
        // to two decimals.
        double absValue = Math.abs(value);

        if (absValue >= value_B) {
            return formatVolumeB(value);
        } else if (absValue >= value_M) {
            return formatVolumeM(value);
        } else if (absValue >= value_10K) {
            return formatVolumeK(value);
        } else {
            return formatZeroAware(value, defaultPointFormater.format(value));
        }
    }

    // 僅轉換大量數值至 億、萬，其他數字顯示原值
    protected static String formatLargeVolume(double value) {
        double absValue = Math.abs(value);

        // Example: 150,000,000 reaches the 1e8 branch, 25,000 reaches the 10K branch with
        // totalCutFirst false, and 999 falls through unscaled.
        if (absValue >= value_OneTenthB) {
            return formatVolume100M(value);
        } else if (absValue >= value_10K) {
            return formatVolume10K(value, false).first;
        } else {
            return formatZeroAware(value, defaultPointFormater.format(value));
        }
    }

    /**
     * 轉換為數值文字與百分比單位
     */
    protected static Pair2<String, String> formatPercentValue(double value) {
        return Pair2.of(formatZeroAware(value, defaultPointFormater.format(value)), unit_percent);
    }

    // 億
    protected static String formatVolume100M(double value) {
        // new BigDecimal(value) takes the exact binary value of the double. divide rounds to two
        // places HALF_UP, defaultPointFormater then drops trailing zeros, and the unit description
        // is appended. formatZeroAware gets the original value, so a tiny nonzero result shows as
        // 0.00.
        BigDecimal oiBig = new BigDecimal(value).divide(VolumeUnit.Volume100M.getBidDecimal(), defaultDividScale, RoundingMode.HALF_UP);
        return formatZeroAware(value, defaultPointFormater.format(oiBig)) + VolumeUnit.Volume100M.getDesc();
    }

    // 萬
    // 用為直接轉換時，小於萬並不換單位 totalCutFirst -> true
    protected static Pair2<String, VolumeUnit> formatVolume10K(double value, boolean totalCutFirst) {

        // With totalCutFirst true, values under 10,000 in size are not scaled: e.g. 9,999 returns
        // 9999 with VolumeBase. The returned unit tells callers which scaling was applied. With
        // false, the value is always divided.
        if (totalCutFirst && Math.abs(value) < value_10K) {
            return Pair2.of(formatInteger(value), VolumeUnit.VolumeBase);
        }
        BigDecimal oiBig = new BigDecimal(value).divide(VolumeUnit.Volume10K.getBidDecimal(), defaultDividScale, RoundingMode.HALF_UP);
        return Pair2.of(formatZeroAware(value, defaultPointFormater.format(oiBig)) + VolumeUnit.Volume10K.getDesc(), VolumeUnit.Volume10K);
    }

    // 千
    protected static String formatVolumeK(double value) {
        BigDecimal oiBig = new BigDecimal(value).divide(VolumeUnit.VolumeK.getBidDecimal(), defaultDividScale, RoundingMode.HALF_UP);
        return formatZeroAware(value, defaultPointFormater.format(oiBig)) + VolumeUnit.VolumeK.getDesc();
    }

    // 百萬
    protected static String formatVolumeM(double value) {
        BigDecimal oiBig = new BigDecimal(value).divide(VolumeUnit.VolumeM.getBidDecimal(), defaultDividScale, RoundingMode.HALF_UP);
        return formatZeroAware(value, defaultPointFormater.format(oiBig)) + VolumeUnit.VolumeM.getDesc();
    }

    // 十億
    protected static String formatVolumeB(double value) {
        BigDecimal oiBig = new BigDecimal(value).divide(VolumeUnit.VolumeB.getBidDecimal(), defaultDividScale, RoundingMode.HALF_UP);
        return formatZeroAware(value, defaultPointFormater.format(oiBig)) + VolumeUnit.VolumeB.getDesc();
    }

    /**
     * 不用千號及單位
     */
    public static String formatInteger(double value) {
        // No grouping and no decimals, with HALF_EVEN rounding: 12345.5 prints as 12346 and
        // 12344.5 as 12344.
        return noPointFormater.format(value);
    }

    // 以資料單位轉換
    protected static String formatByUnit(double value, VolumeUnit unit) {
        // unit must be non-null, because switching on a null enum throws NullPointerException.
        // VolumeBase is printed as a plain integer, and Volume10K always scales because
        // totalCutFirst is false here.
        switch (unit)
        {
        case VolumeB:
            return formatVolumeB(value);
        case VolumeM:
            return formatVolumeM(value);
        case VolumeK:
            return formatVolumeK(value);
        case Volume100M:
            return formatVolume100M(value);
        case Volume10K:
            return formatVolume10K(value, false).first;
        case VolumeBase:
            return formatInteger(value);
        default:
            throw new UnsupportedTypeException();
        }
    }

    // 非零值格式化後為 "0" 時改顯示 "0.00"
    protected static String formatZeroAware(double value, String formated) {
        // Exact zero keeps its formatted text. A nonzero value whose text is exactly "0" is shown
        // as 0.00 instead, e.g. 0.001 formats to 0 and is returned as 0.00.
        if(value == 0) {
            return formated;
        }
        if(formated.equals("0")) {
            return "0.00";
        }
        return formated;
    }

    // =====================================================
    // 以下為以資料類型呼叫
    // =====================================================

    /**
     * 期貨未平倉
     */
    protected static Pair2<String, String> formatFuture(double value, int style) {
        // Only styles 6, 9 and 13 are accepted; the value is printed as a whole number with the
        // futures unit label.
        if ((style == 6) || (style == 9) || (style == 13))
        {
            return Pair2.of(formatInteger(value), futureUnit);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 計數值，大數值以億、萬表示，不帶單位
     */
    protected static Pair2<String, String> formatCountValue(double value, int style, int valueType) {
        // Styles 1 and 12 always pass; style 16 passes only with valueType 7, 8 or 9. The label is
        // empty because formatLargeVolume puts any unit description into the text itself when it
        // scales.
        if ((style == 1) || (style == 12))
        {
            return Pair2.of(formatLargeVolume(value), "");
        } else if ((style == 16) && ((valueType == 7) || (valueType == 8) || (valueType == 9)))
        {
            return Pair2.of(formatLargeVolume(value), "");
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 財報
     *
     * @param style
     *            資料類型
     * @param toUnit
     *            轉換單位，null 時依資料類型決定
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatFinanceVolume(double value, int style, VolumeUnit toUnit) {
        // 不轉換時依資料類型決定單位
        if (toUnit == null) {
            // Styles 2 and 16 are both scaled by Volume100M with an empty label. Styles 3 and 4
            // use formatVolume10K with totalCutFirst, so small values keep VolumeBase.
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if (style == 2) {
                return Pair2.of(Pair2.of(formatVolume100M(value), ""), VolumeUnit.Volume100M);
            } else if ((style == 3) || (style == 4)) {
                Pair2<String, VolumeUnit> formated = formatVolume10K(value, true);
                return Pair2.of(Pair2.of(formated.first, stockUnit), formated.second);
            } else if (style == 16) {
                return Pair2.of(Pair2.of(formatVolume100M(value), ""), VolumeUnit.Volume100M);
            }
        } else {
            // 依決定的單位轉換
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if (style == 2) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), ""), toUnit);
            } else if ((style == 3) || (style == 4)) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), stockUnit), toUnit);
            } else if (style == 16) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), ""), toUnit);
            }
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 融資融券、當沖
     *
     * @param style
     *            資料類型
     * @param toUnit
     *            轉換單位，null 時依資料類型決定
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatMarginVolume(double value, int style, VolumeUnit toUnit) {
        // 不轉換時依資料類型決定單位
        if (toUnit == null) {
            // Unlike formatFinanceVolume, style 2 here joins styles 3 and 4 under the 10K rule,
            // and style 16 is scaled by VolumeM.
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if ((style == 2) || (style == 3) || (style == 4)) {
                Pair2<String, VolumeUnit> formated = formatVolume10K(value, true);
                return Pair2.of(Pair2.of(formated.first, stockUnit), formated.second);
            } else if (style == 16) {
                return Pair2.of(Pair2.of(formatVolumeM(value), ""), VolumeUnit.VolumeM);
            }
        } else {
            // 依決定的單位轉換
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if ((style == 2) || (style == 3) || (style == 4) || (style == 16)) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), stockUnit), toUnit);
            }
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 第一個元素是數字文字，第二個元素是百分比單位
     */
    protected static Pair2<String, String> formatPercentByType(double value, int style) {
        // Only styles 1 to 4 are accepted; the value is not scaled, only trimmed to at most two
        // decimals.
        if ((style == 1) || (style == 2) || (style == 3) || (style == 4)) {

            return formatPercentValue(value);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 日轉，第一個元素是顯示數字，第二個元素是單位文字
     */
    protected static Pair2<String, String> formatAmountShares(double value, int style) {

        if (style == 1) {
            return Pair2.of(formatInteger(value), stockUnit);
        } else if ((style == 2) || (style == 3) || (style == 4)) {
            // Styles 2 to 4 go through formatVolume10K with totalCutFirst true, so values under
            // 10,000 in size stay unscaled integers. Only the text is kept, not the unit.
            return Pair2.of(formatVolume10K(value, true).first, stockUnit);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 融資、融券使用率
     */
    protected static Pair2<String, String> formatRatioPercent(double value, int style) {

        if (style == 1) {
            return formatPercentValue(value);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 外資
     *
     * @param style
     *            資料類型
     * @param toUnit
     *            轉換單位，null 時依資料類型決定
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatForeignVolume(double value, int style, VolumeUnit toUnit) {
        // 不轉換時依資料類型決定單位
        if (toUnit == null) {
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if (style == 2) {
                return Pair2.of(Pair2.of(formatVolume100M(value), ""), VolumeUnit.Volume100M);
            } else if ((style == 3) || (style == 4)) {
                Pair2<String, VolumeUnit> formated = formatVolume10K(value, true);
                return Pair2.of(Pair2.of(formated.first, stockUnit), formated.second);
            } else if (style == 12) {
                // Style 12 prints the value unscaled with up to two decimals in both branches.
                // Only the reported unit differs: VolumeBase here and toUnit in the other branch.
                return Pair2.of(Pair2.of(formatZeroAware(value, defaultPointFormater.format(value)), stockUnit), VolumeUnit.VolumeBase);
            }
        } else {
            // 依決定的單位轉換
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if (style == 2) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), ""), toUnit);
            } else if ((style == 3) || (style == 4)) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), stockUnit), toUnit);
            } else if (style == 12) {
                return Pair2.of(Pair2.of(formatZeroAware(value, defaultPointFormater.format(value)), stockUnit), toUnit);
            }
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 投信
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatTrustVolume(double value, int style, VolumeUnit toUnit) {

        // Trust, dealer and legal-person volumes follow the foreign-investor rules exactly, so any
        // change to formatForeignVolume changes all four.
        return formatForeignVolume(value, style, toUnit);
    }

    /**
     * 自營
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatDealersVolume(double value, int style, VolumeUnit toUnit) {

        return formatForeignVolume(value, style, toUnit);
    }

    /**
     * 法人
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatLegalPersonVolume(double value, int style, VolumeUnit toUnit) {

        return formatForeignVolume(value, style, toUnit);
    }

    /**
     * 外資 比重，第一個元素是顯示數字，第二個元素是單位文字
     */
    protected static Pair2<String, String> formatForeignPercent(double value, int style) {
        if ((style == 1) || (style == 12)) {
            return formatPercentValue(value);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 投信 比重，第一個元素是顯示數字，第二個元素是單位文字
     */
    protected static Pair2<String, String> formatTrustPercent(double value, int style) {
        // Trust and dealer percentages use the foreign rules, and so does MID_LegalPersonRatio
        // through formatDealerPercent: styles 1 or 12 only.
        return formatForeignPercent(value, style);
    }

    /**
     * 自營 比重，第一個元素是顯示數字，第二個元素是單位文字
     */
    protected static Pair2<String, String> formatDealerPercent(double value, int style) {
        return formatForeignPercent(value, style);
    }

    /**
     * 前三大法人，整數不帶單位
     */
    protected static Pair2<String, String> formatCountUnit(double value, int style) {

        // Only styles 6 and 7; the count is printed as a whole number with no label.
        if ((style == 6) || (style == 7)) {
            return Pair2.of(formatInteger(value), "");
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 依資料值自動轉換 K M B
     */
    protected static Pair2<String, String> formatAutoVolumeValue(double value, int style) {

        if (style == 1) {
            // Any K, M or B scaling happens inside formatAutoVolume, so the separate label stays
            // empty.
            return Pair2.of(formatAutoVolume(value), "");
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 集保指標
     */
    protected static Pair2<String, String> formatDistriIndex(double value, int style) {
        if (style == 1) { // 集保指標
            // Uses its own grouped whole-number formatter with HALF_UP, e.g. 1234.5 becomes 1,235.
            DecimalFormat formater = new DecimalFormat("#,##0");
            formater.setRoundingMode(RoundingMode.HALF_UP);
            return Pair2.of(formater.format(value), distriIndexUnit);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 月營收
     */
    protected static Pair2<String, String> formatTransAmount(double value, int style) {

        if (style == 1) {
            // Always scaled by Volume100M, with the unit description inside the text and an empty
            // label.
            return Pair2.of(formatVolume100M(value), "");
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 大戶 散戶指標
     */
    protected static Pair2<String, String> formatShareHolding(double value, int style) {
        if (style == 1) { // 大戶 散戶指標
            // Reuses formatPercent, so the text always has grouping and two decimals.
            // formatPercentValue, by contrast, drops trailing zeros.
            return formatPercent(value);
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 大額交易等成交量
     *
     * @param toUnit
     *            轉換單位，null 時依資料類型決定
     */
    protected static Pair2<Pair2<String, String>, VolumeUnit> formatShareVolume(double value, int style, VolumeUnit toUnit) {
        // 不轉換時依資料類型決定單位
        if (toUnit == null) {
            // Same shape as the finance rules for styles 1 to 3, but style 3 alone takes the 10K
            // rule; styles 4 and 16 throw here.
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if (style == 2) {
                return Pair2.of(Pair2.of(formatVolume100M(value), ""), VolumeUnit.Volume100M);
            } else if (style == 3) {
                Pair2<String, VolumeUnit> formated = formatVolume10K(value, true);
                return Pair2.of(Pair2.of(formated.first, stockUnit), formated.second);
            }
        } else {
            // 依決定的單位轉換
            if (style == 1) {
                return Pair2.of(Pair2.of(formatInteger(value), stockUnit), VolumeUnit.VolumeBase);
            } else if (style == 2) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), ""), toUnit);
            } else if (style == 3) {
                return Pair2.of(Pair2.of(formatByUnit(value, toUnit), stockUnit), toUnit);
            }
        }
        throw new UnsupportedTypeException();
    }

    /**
     * 依價位跳動表格式化價格
     */
    static String formatSpread(double value, int dataType, int valueType) {
        // Reads the SpreadTable from AppObjectStore on every call; a ClassCastException results if
        // the stored object is another type. The Spread computes the precision passed to format
        // from the value and its own scale.
        SpreadTable sp = (SpreadTable) AppObjectStore.get(DataTableType.SpreabTable);
        Spread spread = sp.getSpread(dataType, valueType);
        return spread.format(value, spread.getPrecision(value, spread.getScale()));
    }

    /**
     * Unchecked, so callers need not declare it. The dispatchers and style helpers throw it for
     * any type, style or unit they do not handle.
     */
    public static class UnsupportedTypeException extends RuntimeException {
        private static final long serialVersionUID = -1554079463310772179L;
    }
}
