package com.garnebex.djcore.data.spread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tick-size table of one market type: price bands, each with the step a price moves by inside
 * it, and the number of decimals its prices are shown with.
 */
public class Spread {

    /** One price band: prices from min to max move by step. */
    public static class Band {
        public final double min;
        public final double max;
        public final double step;

        public Band(double min, double max, double step) {
            this.min = min;
            this.max = max;
            this.step = step;
        }

        public boolean contains(double price) {
            return price >= min && price <= max;
        }
    }

    private final int mType;
    private final int mScale;
    private final List<Band> mBands;

    /** bands are kept in the order given, which is the order of rising prices. */
    public Spread(int type, int scale, List<Band> bands) {
        mType = type;
        mScale = scale;
        mBands = Collections.unmodifiableList(new ArrayList<>(bands));
    }

    public int getType() {
        return mType;
    }

    /** The decimals the prices of this table are shown with. */
    public int getScale() {
        return mScale;
    }

    public List<Band> getBands() {
        return mBands;
    }

    /** The band that holds price, or null when no band does. */
    public Band getBand(double price) {
        for (Band band : mBands) {
            if (band.contains(price)) {
                return band;
            }
        }
        return null;
    }

    /** The step at price, NaN when no band holds it. */
    public double getTickSize(double price) {
        Band band = getBand(price);
        return band == null ? Double.NaN : band.step;
    }

    /**
     * The decimals needed to show value on the grid of its band: the step's decimals, never fewer
     * than scale; scale itself when no band holds value.
     */
    public int getPrecision(double value, int scale) {
        Band band = getBand(value);
        if (band == null || Double.isNaN(band.step) || Double.isInfinite(band.step)) {
            return scale;
        }
        int stepDecimals = Math.max(0, BigDecimal.valueOf(band.step).stripTrailingZeros().scale());
        return Math.max(stepDecimals, scale);
    }

    /** value with exactly precision decimals, rounded half up. */
    public String format(double value, int precision) {
        return BigDecimal.valueOf(value).setScale(Math.max(0, precision), RoundingMode.HALF_UP).toPlainString();
    }

    /** A price with the decimals of its band, at least dp. */
    public String formatPrice(double price, int dp) {
        return format(price, getPrecision(price, dp));
    }

    /** A value sent scaled by 10^dp, brought back to its real size. */
    public String scaleValue(double value, int dp) {
        return BigDecimal.valueOf(value).movePointLeft(Math.max(0, dp)).stripTrailingZeros().toPlainString();
    }

    /**
     * Drops trailing zero decimals that this table's scale does not ask for: "12.500" becomes
     * "12.50" at scale 2. Text that is no number is given back as it is.
     */
    public String applyClearFields(String value) {
        if (value == null) {
            return null;
        }
        int dot = value.indexOf('.');
        if (dot < 0) {
            return value;
        }
        int end = value.length();
        int keep = dot + 1 + Math.max(0, mScale);
        while (end > keep && value.charAt(end - 1) == '0') {
            end--;
        }
        if (end == dot + 1) {
            end = dot;
        }
        return value.substring(0, end);
    }

    /** The number of bands in this table. */
    public int count() {
        return mBands.size();
    }

    /**
     * The price on the grid of price's band nearest to it: at or above it when isGreat, else at or
     * below it. A price no band holds is given back as it is.
     */
    public double nearestSpread(double price, boolean isGreat) {
        Band band = getBand(price);
        if (band == null || !(band.step > 0) || Double.isInfinite(band.step)) {
            return price;
        }
        BigDecimal step = BigDecimal.valueOf(band.step);
        BigDecimal units = BigDecimal.valueOf(price).divide(step, 0, isGreat ? RoundingMode.CEILING : RoundingMode.FLOOR);
        return units.multiply(step).doubleValue();
    }

    /** A price with the decimals of its band, never fewer than this table's scale. */
    public String formatSpread(double price) {
        return formatPrice(price, mScale);
    }

    /** value with exactly dp decimals. */
    public String formatSpread(double value, int dp) {
        return format(value, dp);
    }
}
