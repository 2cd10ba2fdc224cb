package com.garnebex.djcoretrade.defaults;

import static org.junit.Assert.assertEquals;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcoretrade.i.c.a.algorithm.LotQtyAlgorithm;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The up/down buttons of the order boxes: the price moves by the tick of the band it stands in
 * (SymbolTradeHelper), the quantity by whole lots inside the limits (LotQtyAlgorithm).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStepRulesTest {

    private static final double EPS = 1e-9;

    @Before
    public void setUp() {
        // The quantity parsing reads quote blanks through QuoteFormatUtil, whose texts need the
        // app's context.
        AppDebug.setContext(RuntimeEnvironment.getApplication());
    }

    /** A stock tick table: 0.01 up to 10, 0.05 up to 50, 0.1 up to 100. */
    private static Spread stockTicks() {
        return new Spread(1, 2, Arrays.asList(
                new Spread.Band(0, 10, 0.01),
                new Spread.Band(10, 50, 0.05),
                new Spread.Band(50, 100, 0.1)));
    }

    @Test
    public void priceStepsByTheTickOfItsBandAndTakesTheNextBandAcrossAnEdge() {
        Spread ticks = stockTicks();
        int stock = 1;

        assertEquals(0.01, SymbolTradeHelper.getNextTickUp(5.0, stock, ticks), EPS);
        assertEquals(0.05, SymbolTradeHelper.getNextTickDown(20.0, stock, ticks), EPS);
        // At the top edge of a band, going up leaves the band: the upper band's tick is used.
        assertEquals(0.05, SymbolTradeHelper.getNextTickUp(10.0, stock, ticks), EPS);
        assertEquals(0.1, SymbolTradeHelper.getNextTickUp(50.0, stock, ticks), EPS);
        // Going down from that edge stays inside the band it belongs to.
        assertEquals(0.01, SymbolTradeHelper.getNextTickDown(10.0, stock, ticks), EPS);
        // The last band has no band above it and keeps its own tick.
        assertEquals(0.1, SymbolTradeHelper.getNextTickUp(100.0, stock, ticks), EPS);
    }

    @Test
    public void priceStepIsFixedForAnInvalidProductAndZeroWithoutATable() {
        assertEquals(0.01, SymbolTradeHelper.getNextTickUp(20.0, -1, stockTicks()), EPS);
        assertEquals(0.01, SymbolTradeHelper.getNextTickDown(20.0, -1, stockTicks()), EPS);
        assertEquals(0, SymbolTradeHelper.getNextTickUp(20.0, 1, null), EPS);
        assertEquals(0, SymbolTradeHelper.getNextTickUp(Double.NaN, 1, stockTicks()), EPS);
    }

    /** The quantity checkers always give their algorithm a 9-digit cap. */
    private static LotQtyAlgorithm lotsAsTheCheckersUseThem() {
        LotQtyAlgorithm lots = new LotQtyAlgorithm();
        lots.setUplimitDigits(9);
        return lots;
    }

    @Test
    public void quantityMovesByWholeLotsAndStaysInsideTheLotLimits() {
        LotQtyAlgorithm lots = lotsAsTheCheckersUseThem();
        // Limits are in lots: at least 1, at most 10 lots of 1000.
        assertEquals(2000, lots.getNextQty("1000", 1000, "10", "1", 1000));
        assertEquals(1000, lots.getPrevQty("2000", 1000, "10", "1", 1000));
        assertEquals(10000, lots.getNextQty("10000", 1000, "10", "1", 1000));
        // Below one lot the quantity goes back to one lot.
        assertEquals(1000, lots.getPrevQty("1000", 1000, "10", "1", 1000));
    }

    @Test
    public void anOffLotQuantityIsRoundedToALotAndABadOneFallsBackToTheUnit() {
        LotQtyAlgorithm lots = lotsAsTheCheckersUseThem();
        assertEquals(3000, lots.getNextQty("2500", 1000, "10", "1", 1000));
        assertEquals(2000, lots.getPrevQty("2500", 1000, "10", "1", 1000));
        // Over the up limit it is brought down to the limit.
        assertEquals(10000, lots.getNextQty("12000", 1000, "10", "1", 1000));
        assertEquals(1000, lots.getNextQty("", 1000, "10", "1", 1000));
    }

    @Test
    public void withoutALotSizeTheQuantityIsKeptInsteadOfDividingByZero() {
        LotQtyAlgorithm lots = lotsAsTheCheckersUseThem();
        assertEquals(5, lots.getNextQty("5", 1, "10", "1", 0));
    }

    @Test
    public void theDigitCapStopsTheQuantityAtTheLastWholeLotBelowIt() {
        LotQtyAlgorithm lots = new LotQtyAlgorithm();
        lots.setUplimitDigits(4);
        // No up limit ("0"), so only the 4-digit cap 9999 holds the quantity at 9000.
        assertEquals(9000, lots.getNextQty("9000", 1000, "0", "1", 1000));
        assertEquals(8000, lots.getNextQty("7000", 1000, "0", "1", 1000));
    }
}
