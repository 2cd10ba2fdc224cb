package price.step;

import static org.junit.Assert.assertEquals;

import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.util.Pair2;

import java.util.Collections;

import org.junit.Test;

/**
 * The price axis step of a chart whose prices move by the ticks of a spread table, and the change
 * text the axis shows against a base price.
 */
public class SpreadPriceStepTest {

    private static SpreadPriceStep step(double tick) {
        Spread spread = new Spread(1, 2, Collections.singletonList(new Spread.Band(0, 50, tick)));
        return new SpreadPriceStep(spread, null, 1, 0, 1);
    }

    @Test
    public void axisStepIsNeverFinerThanTheTick() {
        // 0.2 over 4 grids is 0.05 a grid: the scan 0.8, 0.6, ... 0.05 stops at 0.04, the first step below it.
        SpreadPriceStep fine = step(0.01);
        fine.updateRange(10.2, 10.0, 4, 0.01, -1);
        assertEquals(0.04, fine.getValue(), 1e-12);

        // Prices here move by 0.05, so 0.04 is raised to the tick.
        SpreadPriceStep coarse = step(0.05);
        coarse.updateRange(10.2, 10.0, 4, 0.01, -1);
        assertEquals(0.05, coarse.getValue(), 1e-12);
    }

    @Test
    public void previousCloseMarkTakesTheNearestGridPrice() {
        // Grid 0.04: 10.13 lies between 10.12 and 10.16, and six pixels of 0.01 reach both.
        SpreadPriceStep fine = step(0.01);
        fine.updateRange(10.2, 10.0, 4, 0.01, -1);
        assertEquals(10.12, fine.formatWithDigits(10.13, 0.01, 6, false).first, 1e-9);
    }

    @Test
    public void changeAgainstTheBaseCarriesTrendAndSign() {
        SpreadPriceStep s = step(0.05);

        Pair2<Integer, String> up = s.rangeOf(10.0, 10.5);
        assertEquals(Integer.valueOf(1), up.first);
        assertEquals("+0.50", up.second);

        Pair2<Integer, String> down = s.rangeOf(10.0, 9.95);
        assertEquals(Integer.valueOf(-1), down.first);
        assertEquals("-0.05", down.second);

        Pair2<Integer, String> flat = s.rangeOf(10.0, 10.0);
        assertEquals(Integer.valueOf(0), flat.first);
        assertEquals("0.00", flat.second);
    }
}
