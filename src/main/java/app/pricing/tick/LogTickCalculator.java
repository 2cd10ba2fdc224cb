/*
 * Fits a price tick without unit scaling. The step exponent is log10 of the range per grid line,
 * capped by log10 of the absolute minimum. The tick therefore stays within the order of magnitude
 * of the axis minimum. roundPrice rounds directly with formatPrice, so labels carry no unit
 * suffix.
 */
package app.pricing.tick;

import price.step.PriceStepValidator;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;

/**
 * LOG Tick Calculator.
 */
public class LogTickCalculator extends BaseTickCalculator {

    public LogTickCalculator(StockDetail symbolData) {
        super(symbolData);
    }

    @Override
    public void calibrate(double maxValuePoint, double minValuePoint, int nGridNum, double fPriceStepPerDigital) {
        // 格线跳动
        double fStepRulerRange = Math.log10((maxValuePoint - minValuePoint) / nGridNum);

        // 数值判断
        double fYAxleMaxLog10 = Math.log10(Math.abs(minValuePoint));
        // Example: max 1000, min 10 and 10 grids give log10(99) ≈ 2.0, while log10(10) = 1, so the
        // exponent becomes 1.
        double fYAxleMin = Math.min(fStepRulerRange, fYAxleMaxLog10);

        if (isFinite(fStepRulerRange) && isFinite(fYAxleMaxLog10)) {
            fStepRulerRange = Math.min(fStepRulerRange, fYAxleMaxLog10);
        } else if (!isFinite(fStepRulerRange) && isFinite(fYAxleMaxLog10)) {
            // A zero range gives -Infinity, so the minimum's magnitude alone sets the exponent.
            fStepRulerRange = fYAxleMaxLog10;
        } else if (isFinite(fStepRulerRange) && !isFinite(fYAxleMaxLog10)) {
            // 仅格线跳动有效时维持原值
        } else if (!isFinite(fStepRulerRange) && !isFinite(fYAxleMaxLog10)) {
            // Both values are not finite, for example when max and min are both 0, so the exponent
            // falls back to 0.
            fStepRulerRange = 0;
        } else {
            fStepRulerRange = fYAxleMin;
        }

        // 将目标指标依精分要求定义。
        Pair2<Integer, Integer> rt = PriceStepValidator.computeStep(fStepRulerRange, fPriceStepPerDigital);

        mExceptDp = rt.first;
        mExceptStep = rt.second;
        // A negative decimal count means a tick of ten or more, so no fractional digits are
        // printed.
        mStepDigital = (mExceptDp < 0) ? 0 : mExceptDp;
    }

    @Override
    public Pair2<Double, String> roundPrice(double inPrice, boolean fUp) {
        return formatPrice(inPrice, fUp);
    }
}
