/*
 * Declares a contract for turning prices, ranges and times into display text paired with values,
 * for updating the range it formats against, and for reading its current value and scale.
 */
package app.chart;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

/*
* Price format的interface
**/

public interface PriceConverter {
    /**
     * Interface fields are implicitly public static final, so every implementer shares this one
     * pair of DataConstants.INVALID_VALUE with no text.
     */
    Pair2<Double, String> InvalidPricePair = Pair2.of(DataConstants.INVALID_VALUE, "");

    Pair2<Integer, String> spread(double min, double max);

    double getValue();

    Pair2<Double, String> formatRange(double min, double max, double valueRange, boolean bConvertRangeIfFail);
    String formatPrice(double value);
    String formatTime(int start, TimeOfDay from);
    void updateRange(double min, double max, int start, double valueRange);

    Pair2<Double, String> formatPair(double value, boolean bConvertRangeIfFail, double valueRange);
    Pair2<Integer, String> rangeOf(final double min, final double max);
    double getScale();
}
