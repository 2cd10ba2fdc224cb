/*
 * Fits a price tick to a Y range expressed in a unit chosen by
 * PriceStepValidator.formatChineseVolume from the maximum value. calibrate divides the minimum and
 * the per-digit step by that unit's factor, then derives decimal places and step from the log10 of
 * the range per grid line. The unit stays in mScale, which getTickSize and roundPrice read to
 * convert between raw and scaled values. calibrate should run first; until then mScale is
 * VolumeBase.
 */
package app.pricing.tick;

import price.step.PriceStepValidator;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.VolumeUnit;

import java.math.BigDecimal;

/**
 * Scaled tick calculator v2。
 */
public class AlternateScaledTickCalculator extends BaseTickCalculator {

    // 目标的比例
    protected VolumeUnit mScale = VolumeUnit.VolumeBase;

    public AlternateScaledTickCalculator(StockDetail symbolData) {
        super(symbolData);
    }

    /**
     * 依Y座标最大、最小值计算小数点位数与价格跳动。
     *
     * @param maxValuePoint Y座标最大值
     * @param minValuePoint Y座标最小值
     * @param nGridNum      格线条数
     */
    @Override
    public void calibrate(double maxValuePoint, double minValuePoint, int nGridNum, double fPriceStepPerDigital) {

        // 取得目标的比例。
        Pair2<String, VolumeUnit> top = PriceStepValidator.formatChineseVolume(new BigDecimal(maxValuePoint));
        // Keeping the unit lets later getTickSize and roundPrice calls use the same factor as this
        // calibration.
        mScale = top.second;
        // The maximum is replaced by its scaled number, so the range below is computed wholly in
        // scaled units.
        maxValuePoint = Double.parseDouble(top.first);

        // 将 minValuePoint 切换到目标比例。
        minValuePoint /= mScale.getBidDecimal().doubleValue();

        // 将 fPriceStepPerDigital 切换到目标比例。
        fPriceStepPerDigital /= mScale.getBidDecimal().doubleValue();

        // 格线跳动
        double fStepRulerRange = Math.log10((maxValuePoint - minValuePoint) / nGridNum);

        // When max equals min the range is 0 and log10 gives -Infinity; a negative range gives
        // NaN. Both fall back to 0.
        if (!isFinite(fStepRulerRange)) {
            fStepRulerRange = 0;
        }

        Pair2<Integer, Integer> rt = PriceStepValidator.computeStep(fStepRulerRange, fPriceStepPerDigital);

        mExceptDp = rt.first;
        mExceptStep = rt.second;
        // A negative mExceptDp means a tick of at least ten, which needs no fractional digits, so
        // the printed digit count is clamped to 0.
        mStepDigital = (mExceptDp < 0) ? 0 : mExceptDp;
    }

    // 乘回目标比例，得到实际的 Tick 大小
    @Override
    public double getTickSize() {
        // For example, a base tick of 0.5 under a factor of 10000 becomes 5000.
        return super.getTickSize() * mScale.getBidDecimal().doubleValue();
    }

    /**
     * 以目标比例进位或舍去价格。
     *
     * @param inPrice 原始比例的价格。
     * @param roundUp 是否进位。
     * @return        还原为原始比例的结果。
     */
    @Override
    public Pair2<Double, String> roundPrice(double inPrice, boolean roundUp) {

        // 处理缩放比例
        inPrice /= mScale.getBidDecimal().doubleValue();

        // 格式化
        Pair2<Double, String> formattedPrice = formatPrice(inPrice, roundUp);

        // 转换原始比例
        Double price = formattedPrice.first * mScale.getBidDecimal().doubleValue();
        // The label keeps the scaled number and appends the unit description.
        String strPrice = formattedPrice.second + mScale.getDesc();

        return Pair2.of(price, strPrice);
    }
}
