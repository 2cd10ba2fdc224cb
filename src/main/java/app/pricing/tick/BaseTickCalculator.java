/*
 * Holds the rounding state shared by the tick calculators. A subclass's calibrate fills mExceptDp,
 * mExceptStep and mStepDigital. formatPrice passes them to PriceStepValidator.roundToStep, and
 * getTickSize turns them into a step size. findNearestPrice rounds up and down through the
 * subclass's roundPrice, keeps the closer result, and uses PriceFormatter.InvalidPricePair to mark
 * a rejected value. Before calibrate runs, the defaults of 0 decimals and step 1 give a tick of 1.
 */
package app.pricing.tick;

import app.chart.PriceFormatter;
import price.step.PriceStepValidator;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;

/**
 * 基本Tick Calculator。
 */
public abstract class BaseTickCalculator implements TickCalculator {

    // 目标 Symbol Data。
    protected StockDetail mSymbolInfo;

    // 经图形Tick计算的小数点位数。
    protected int mExceptDp = 0;

    // 经图形Tick计算的价格跳动。
    protected int mExceptStep = 1;

    // 实际小数点位数。
    protected int mStepDigital = 0;

    /**
     * @param symbolData Symbol Data。
     */
    public BaseTickCalculator(StockDetail symbolData) {
        mSymbolInfo = symbolData;
    }

    @Override
    public void setSymbolInfo(StockDetail symbolData) {
        mSymbolInfo = symbolData;
    }

    /**
     * 以小数点位数与跳动调整值，进位或舍去价格。
     *
     * @param value                  原始值。
     * @param fPriceDown             不足跳动，是否以下一个点为准。
     * @return                       圆整后的数值。
     */
    protected Pair2<Double, String> formatPrice(double value, boolean fPriceDown) {
        return PriceStepValidator.roundToStep(value, fPriceDown, mExceptDp, mExceptStep, mStepDigital);
    }

    @Override
    public double getTickSize() {
        // For example, step 5 with 2 decimals gives 5 / 100 = 0.05, and step 2 with -1 decimals
        // gives 2 × 10 = 20.
        return mExceptStep / Math.pow(10, mExceptDp);
    }

    /**
     * 下价格最近的 Tick。
     *
     * @param nearValuePoint 目前价格。
     * @param top            最高极限。
     * @param bottom         最低极限。
     * @param preferNearHigh 距离相同时是否优先取较高值。
     * @return               给出最佳的 value。
     */
    @Override
    public Pair2<Double, String> findNearestPrice(double nearValuePoint, double top, double bottom, boolean preferNearHigh) {
        // 找到上下两个值
        Pair2<Double, String> up = roundPrice(nearValuePoint, true);
        // Both directions go through roundPrice, so any subclass scaling applies to the
        // candidates.
        Pair2<Double, String> down = roundPrice(nearValuePoint, false);
        Pair2<Double, String> near = new Pair2<Double, String>(up.first, up.second);

        // 找到同时为已经被排除掉的值。
        if (up == PriceFormatter.InvalidPricePair && down == PriceFormatter.InvalidPricePair) {
            near = PriceFormatter.InvalidPricePair;
        } else if (up == PriceFormatter.InvalidPricePair) {
            near = down;
        } else if (down == PriceFormatter.InvalidPricePair) {
            near = up;
        } else {
            // 都非被排除掉的值。
            double deltaUp = up.first - nearValuePoint;
            double deltaDown = nearValuePoint - down.first;

            // For example, 1.03 between up 1.05 and down 1.00 gives deltaUp 0.02 < deltaDown 0.03,
            // so up is chosen.
            if (deltaUp < deltaDown) {
                near = up;
            } else if (deltaUp > deltaDown) {
                near = down;
            } else {
                // deltaUp == deltaDown
                near = (preferNearHigh) ? up : down;
            }
        }

        // 超出范围则视为无效
        if (near != PriceFormatter.InvalidPricePair && (near.first > top || near.first < bottom)) {
            // The bounds are inclusive: a result equal to top or bottom is kept.
            near = PriceFormatter.InvalidPricePair;
        }

        return near;
    }

    /**
     * Returns false for NaN and both infinities, which calibrate gets from log10 of a zero or
     * negative range.
     */
    protected boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
}
