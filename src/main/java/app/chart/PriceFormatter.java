/*
 * Declares a price-formatting contract close to PriceConverter's but wider: it adds a validity
 * check, full-length and digit-specific range formatting, scaled and percent output, and short or
 * full time text. Its updateRange also takes a digit count.
 */
package app.chart;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

/*
* Price format的interface
* */
public interface PriceFormatter {
    /**
     * Declared apart from PriceConverter.InvalidPricePair, so code using only this interface does
     * not need the other one.
     */
    Pair2<Double, String> InvalidPricePair = Pair2.of(DataConstants.INVALID_VALUE, "");

    double getValue();
    boolean isValid();

    Pair2<Integer, String> rangeOf(final double min, final double max);
    Pair2<Double, String> formatRange(double valueMin, double valueMax, double max_range, boolean bConvertRangeIfFail);
    Pair2<Double, String> formatRangeFull(double valueMin, double valueMax, double max_range, boolean bConvertRangeIfFail, boolean bShowFull);
    Pair2<Double, String> formatWithDigits(double value, double valueRange, int digits,boolean bConvertRangeIfFail);
    Pair2<Double, String> formatPair(double value, boolean truncated, double valueMax, boolean bShowFull);
    String formatPrice(double value);

    String formatWithScale(double value, int smallScale);

    String formatTime(TimeOfDay value, boolean bShowFull);

    String formatTimeShort(TimeOfDay value, boolean from1430);

    String formatPercent(final double value);

    void updateRange(final double min, final double max,final int start, final double range, int ndigits);

    /**
     * 取margin
     */
    double spread(double top, double bottom);

    /**
     * 縮放取值
     */
    double getScale();
}
