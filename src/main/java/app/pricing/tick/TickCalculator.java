package app.pricing.tick;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;

/**
 * Calibrate sets the step state that getTickSize, roundPrice and findNearestPrice read, so it
 * should run first.
 */
public interface TickCalculator {

    /**
     * 依Y座标最大、最小值计算小数点位数与价格跳动。
     *
     * @param maxValuePoint Y座标最大值
     * @param minValuePoint Y座标最小值
     * @param nGridNum      格线条数
     */
    void calibrate(double maxValuePoint, double minValuePoint, int nGridNum, double fPriceStepPerDigital);

    /* 获得目前的使用的 tick size */
    double getTickSize();

    /**
     * 下价格最近的 Tick。
     *
     * @param nearValuePoint 输入值。
     * @param top            最大范围值。
     * @param bottom         最小范围值。
     * @param preferMax      距离相同时是否优先取较高值。
     * @return 依相关条件进位或退位后的新值。
     */
    Pair2<Double, String> findNearestPrice(double nearValuePoint, double top, double bottom, boolean preferMax);

    /**
     * fUp true rounds toward the upper tick, false toward the lower; an excluded result is the
     * shared invalid pair.
     */
    Pair2<Double, String> roundPrice(double inPrice, boolean fUp);

    void setSymbolInfo(StockDetail symbolInfo);
}
