package app.pricing.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.chart.PriceFormatter;
import com.garnebex.djcore.util.Pair2;

import org.junit.Test;

/**
 * The price axis step that the log tick calculator picks from the visible range, the grid count
 * and the smallest price step, and the grid price it snaps to.
 */
public class LogTickCalculatorTest {

    private static LogTickCalculator calibrated(double max, double min, int grids, double minStep) {
        LogTickCalculator calc = new LogTickCalculator(null);
        calc.calibrate(max, min, grids, minStep);
        return calc;
    }

    @Test
    public void stepIsTheLargestNiceStepBelowTheRangePerGrid() {
        // 12 over 4 grids is 3 a grid; from 8, 6, 5, 4, 2 the first below 3 is 2.
        assertEquals(2.0, calibrated(112, 100, 4, 0.01).getTickSize(), 1e-9);
        // 0.6 over 4 grids is 0.15: the scan goes down through 8 ... 1, 0.8 ... 0.2 to 0.1.
        assertEquals(0.1, calibrated(10.6, 10.0, 4, 0.01).getTickSize(), 1e-9);
    }

    @Test
    public void stepNeverGoesBelowTheSmallestPriceStep() {
        // Same range, but the price moves in 0.25: 0.2 is too fine, so the last step kept, 0.4, is used.
        assertEquals(0.4, calibrated(10.6, 10.0, 4, 0.25).getTickSize(), 1e-9);
    }

    @Test
    public void nearestGridPriceBreaksTiesByPreferenceAndRespectsTheBounds() {
        LogTickCalculator calc = calibrated(112, 100, 4, 0.01);

        // 105 lies halfway between the grid prices 104 and 106.
        Pair2<Double, String> high = calc.findNearestPrice(105, 200, 0, true);
        assertEquals(106.0, high.first, 1e-9);
        assertEquals("106", high.second);
        assertEquals(104.0, calc.findNearestPrice(105, 200, 0, false).first, 1e-9);
        // Not a tie: 105.5 is nearer 106.
        assertEquals(106.0, calc.findNearestPrice(105.5, 200, 0, false).first, 1e-9);

        // The nearest grid price above the top bound is no price at all.
        assertSame(PriceFormatter.InvalidPricePair, calc.findNearestPrice(105, 105.5, 0, true));
    }
}
