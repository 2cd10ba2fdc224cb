/*
 * Shows foreign ownership data as three series: series 0 and 2 are lines, series 1 a bar, labelled
 * OWN, EXCEED and ALL_EXCEED. Which series carry values depends on the symbol's market type. The
 * TW stock group uses series 0 and 1, TW_TSE uses 1 and 2, and any other series gets a blank
 * entry. Values are formatted in volume units, with the unit chosen by the line series and reused
 * by the bar. Labels and colours are loaded once into static fields shared by all instances.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.res.AppResources.ColorRes;
import com.garnebex.res.AppResources.StringRes;
import com.garnebex.djchartmode.ta.indicator.BaseIndicator;
import app.chart.ChartSettings;
import app.chart.style.api.DefaultTextStyle;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.pricing.tick.AlternateScaledTickCalculator;
import dj.util.Triple;

public class ForeignOwnershipIndicator extends MarkerDrawer {

    protected static String OWN;
    protected static String EXCEED;

    protected static String ALL_EXCEED;

    /**
     * Volume unit most recently chosen for series 0 or 2; series 1 formats with it so the bar
     * matches a line's unit.
     */
    protected VolumeUnit mCurrentVolumeFactor;

    public ForeignOwnershipIndicator(ChartSettings chartSettings) {
        super(chartSettings);
        initLineColors();
        initLineColors2();
    }

    /**
     * One null test on OWN guards all three labels, so they are always set together.
     */
    protected static void initLineColors() {
        if (OWN == null) {
            OWN = ThemeManager.getInstance().getUIText(StringRes.string_TAT_Foreign_Own);
            EXCEED = ThemeManager.getInstance().getUIText(StringRes.string_TAT_Foreign_Exceed);
            ALL_EXCEED = ThemeManager.getInstance().getUIText(StringRes.string_TAT_Foreign_Allexceed);
        }
    }

    /**
     * Holds one colour per series, indexed 0 to 2; series 0 takes SubIndicator2 and series 1 takes
     * SubIndicator1.
     */
    private static int[] lineColor;

    private static void initLineColors2() {
        if (lineColor == null) {
            lineColor = new int[3];
            lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator1).foreground;
            lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator2).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SubIndicator3).foreground;
        }
    }

    /**
     * index must be 0, 1 or 2; any other value falls outside lineColor.
     */
    @Override
    public int getLineColor(int index) {
        return lineColor[index];
    }

    /**
     * Creates the grid formatter from mSymbolInfo only the first time; later calls keep it.
     */
    @Override
    public void initStrings() {
        if (mPriceGridFormatter == null) {
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    /**
     * TW_TSE is not in this group; it is tested on its own by isTseType.
     */
    private boolean isTwStockType(int marketType) {
        if (marketType == MarketType.TW_STOCK.getCode()
                ||
                marketType == MarketType.TW_SECTOR.getCode()
                ||
                marketType == MarketType.TW_DJSECTOR.getCode()
                ||
                marketType == MarketType.TW_EMGSTOCK.getCode()) {
            return true;
        }
        return false;
    }

    private boolean isTseType(int marketType) {
        if (marketType == MarketType.TW_TSE.getCode()) {
            return true;
        }
        return false;
    }


    @Override
    protected Triple<Pair2<String, String>, DefaultTextStyle, BaseIndicator.MarkType> buildEntry(int line, int index) {
        int marketType = mSymbolInfo.getMarketType().getCode();
        // only the series that apply to this market type show a value
        if ((isTwStockType(marketType) && (line == 0 || line == 1)) || (isTseType(marketType) && (line == 1 || line == 2))) {
            return super.buildEntry(line, index);
        } else {
            DefaultTextStyle textStyle = getLineStyle(line);
            String content = EmptyString;
            BaseIndicator.MarkType markType = BaseIndicator.MarkType.none;
            return Triple.of(Pair2.of(content, ""), textStyle, markType);
        }
    }

    /**
     * Uses the same market and line test as buildEntry, so a series hidden there is also blank
     * when its value is invalid.
     */
    @Override
    protected Triple<Pair2<String, String>, DefaultTextStyle, BaseIndicator.MarkType> buildInvalidEntry(int line, int index) {
        int marketType = mSymbolInfo.getMarketType().getCode();
        if ((isTwStockType(marketType) && (line == 0 || line == 1)) || (isTseType(marketType) && (line == 1 || line == 2))) {
            return super.buildInvalidEntry(line, index);
        } else {
            DefaultTextStyle textStyle = getLineStyle(line);
            BaseIndicator.MarkType markType = BaseIndicator.MarkType.none;
            return Triple.of(Pair2.of("", ""), textStyle, markType);
        }
    }

    /**
     * Series 1's unit depends on call order: it uses whichever unit series 0 or 2 set last.
     */
    @Override
    protected Pair2<String, String> formatValue(double value, int index) {

        IndicatorType type = IndicatorType.fromMid(mTA.getMid());
        if (mCurrentVolumeFactor == null) {
            //first formating, check whether unit factor has initialized
            Pair2<Pair2<String, String>, VolumeUnit> ret = VolumeFormatter.formatVolumeValue(
                    type, value, mSymbolInfo.getMarketType().getCode(), mSymbolInfo.getCategory().getId(), null);
            mCurrentVolumeFactor = ret.second;
        }

        if (index == 0 || index == 2) {
            //series 0 and 2 keep updating the unit factor
            Pair2<Pair2<String, String>, VolumeUnit> ret = VolumeFormatter.formatVolumeValue(
                    type, value, mSymbolInfo.getMarketType().getCode(), mSymbolInfo.getCategory().getId(), null);

            mCurrentVolumeFactor = ret.second;
            return ret.first;
        } else if (mCurrentVolumeFactor != null) {
            //other series just keep the current factor
            Pair2<Pair2<String, String>, VolumeUnit> ret = VolumeFormatter.formatVolumeValue(
                    type, value, mSymbolInfo.getMarketType().getCode(), mSymbolInfo.getCategory().getId(), mCurrentVolumeFactor);

            return ret.first;
        }
        // Reached only when no unit is stored, which can happen only if the formatter returned
        // none.
        return Pair2.of("", "");
    }


    @Override
    public String formatLabel(int index) {
        if (index == 0) {
            return OWN;
        } else if (index == 1) {
            return EXCEED;
        } else if (index == 2) {
            return ALL_EXCEED;
        }
        return EmptyString;
    }

    /**
     * Bar versus line decides which position getPositionForLine picks; indexes past 2 get
     * DrawType.none.
     */
    @Override
    protected DrawType getDrawType(int index) {
        if (index == 0) {
            return DrawType.line;
        } else if (index == 1) {
            return DrawType.bar;
        } else if (index == 2) {
            return DrawType.line;
        }
        return DrawType.none;
    }

    /**
     * Disabled lines and DrawType.none return null. For example, index 0 on TW_TSE is a line but
     * not the priced one, so it also gets null.
     */
    @Override
    protected IndicatorSeries getPositionForLine(int index) {
        if (mParam.isLineEnable(index)) {
            int marketType = mSymbolInfo.getMarketType().getCode();
            DrawType shape = getDrawType(index);
            //a line uses the price position only for index 0 on tw stock types or index 2 on tse,
            //a bar always uses the symmetric price position
            if (shape == DrawType.line) {
                if ((isTwStockType(marketType) && index == 0) || (isTseType(marketType) && index == 2)) {
                    return mPricePosition;
                } else {
                    return null;
                }
            } else if (shape == DrawType.bar) {
                return mSymbetryPricePostition;
            }
        }
        return null;
    }

    @Override
    protected IndicatorSeries getPricePosition() {
        return mPricePosition;
    }

}
