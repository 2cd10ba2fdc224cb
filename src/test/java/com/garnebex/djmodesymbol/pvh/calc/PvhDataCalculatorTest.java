/*
 * Drives PvhDataCalculator, and PriceVolumeLayout for the tick-band case, with a SymbolKey made
 * from java.lang.reflect proxies that answer from the test's fields. mItems feeds the price rows,
 * mQuote the quote values by field number, mScaling the scaling factor, and mReady whether the
 * symbol's market type is known. Each run calls run() on the test thread and then idles the main
 * Looper, so anything posted there runs, including the callback that stores the PvhTask in
 * mResult. The tests then read the PvhRowData rows for price order, labels, totals, ratios, bar
 * widths, best bid/ask marks and the empty answer.
 */
package com.garnebex.djmodesymbol.pvh.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.PvhData;
import com.garnebex.djcore.data.model.PvhItem;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolKey;
import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcore.data.spread.SpreadTable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The price-volume histogram of the symbol page (job 14), computed by the module's own calculator
 * from price rows the test gives: rows in rising price order, totals and ratios, the scaling
 * factor, the best bid/ask rows and the answer when the symbol is not ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PvhDataCalculatorTest {

    /**
     * These fields are shared by the fakes in symbolKey(). The lambdas read them at call time, so
     * a change between two runs in the same test takes effect; mClosed counts closePvhData calls.
     */
    private final List<PvhItem> mItems = new ArrayList<>();
    private final Map<Integer, String> mQuote = new HashMap<>();
    private int mScaling = 1;
    private boolean mReady = true;
    private int mClosed = 0;
    private PvhTask mResult;

    @Before
    public void setUp() {
        // the volume and price texts go through QuoteFormatUtil, whose texts need the app context
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        // A fresh empty SpreadTable replaces whatever an earlier test stored, such as the band
        // test's table, so each test starts without tick bands.
        AppObjectStore.put(DataTableType.SpreabTable, new SpreadTable());
        mQuote.put(6, "5000");   // reference price
        mQuote.put(8, "5100");   // high
        mQuote.put(9, "5000");   // low
        mQuote.put(48, "5050");  // close
        mQuote.put(10, "");
        mQuote.put(11, "");
    }

    private void item(String price, String in, String out, String avg) {
        PvhItem it = new PvhItem();
        it.mPrice = price;
        it.mInVolume = in;
        it.mOutVolume = out;
        it.mAvgVolume = avg;
        mItems.add(it);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        // Proxy can only implement interfaces, so StockDetail, MarketData and SymbolKey must be
        // interfaces here. Every call goes to the handler, and a null answer for a method with a
        // primitive return type would throw when unboxed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }

    private SymbolKey symbolKey() {
        final StockDetail detail = proxy(StockDetail.class, (p, m, a) -> {
            switch (m.getName()) {
                case "hasMarketType": return mReady;
                case "getCode": return "2330";
                // Precision 2 makes the raw price 5000 read as 50.00 in the row labels.
                case "getPrecision": return 2;
                case "getSpreadType": return 1;
                case "getMarketType": return MarketType.TW_STOCK;
                case "getMarket": return Exchange.TW;
                default: return null;
            }
        });
        final MarketData quote = proxy(MarketData.class, (p, m, a) ->
                m.getName().equals("getValue") ? mQuote.get((Integer) a[0]) : null);
        // Only these four methods are overridden; the rest of PvhData keeps its own behaviour.
        final PvhData pvh = new PvhData() {
            public Collection<PvhItem> getPvhValues() { return mItems; }
            public int getServerCount() { return mItems.size(); }
            public int getScalingFactor() { return mScaling; }
            public int getTDate() { return 20261213; }
        };
        return proxy(SymbolKey.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getStockDetail": return detail;
                case "getMarketData": return quote;
                case "getPvhData": return pvh;
                case "closePvhData": mClosed++; return null;
                default: return null;
            }
        });
    }

    /**
     * Each call makes a new calculator, so runs within one test share only the test's fields. The
     * flag is set before run(), which is called directly here. mResult must be set once the main
     * Looper is idle, even when there are no rows.
     */
    private PvhRowData[] run(boolean bestPriceOnly) {
        PvhDataCalculator calc = new PvhDataCalculator(symbolKey());
        calc.mShowBestPriceOnly = bestPriceOnly;
        calc.mPvhDataUpdateFinish = task -> mResult = task;
        calc.run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mResult);
        PvhRowData[] rows = new PvhRowData[mResult.result.length];
        for (int i = 0; i < rows.length; i++) rows[i] = (PvhRowData) mResult.result[i];
        return rows;
    }

    @Test
    public void histogramRowsTotalsAndRatiosComeFromThePriceRows() {
        item("5100", "10", "20", "10");
        item("5000", "30", "10", "20");
        item("5050", "40", "50", "10");

        PvhRowData[] rows = run(false);

        assertEquals(3, rows.length);
        // rising price order, labels with the price's decimals
        assertEquals("50.00", rows[0].mPrice);
        assertEquals("50.50", rows[1].mPrice);
        assertEquals("51.00", rows[2].mPrice);
        // row total = in + out + avg; ratio = total / all (200)
        assertEquals("60", rows[0].mTotalAllVolume);
        assertEquals("100", rows[1].mTotalAllVolume);
        assertEquals("30.0", rows[0].mTotalVolumeRatio);
        assertEquals("50.0", rows[1].mTotalVolumeRatio);
        assertEquals("20.0", rows[2].mTotalVolumeRatio);
        assertEquals(50.0, mResult.largestVolumeRatio, 1e-6);
        // the largest row draws a full bar, split by in/avg/out
        assertEquals(100.0, rows[1].mInVolumeBarRatio + rows[1].mAvgVolumeBarRatio + rows[1].mOutVolumeBarRatio, 1e-6);
        // Bar parts are percentages of the largest row's total. The in-volume 40 of 100 gives
        // 40.0, and the 51.00 row's total of 40 fills 40.0 across its three parts.
        assertEquals(40.0, rows[1].mInVolumeBarRatio, 1e-6);
        assertEquals(40.0, rows[2].mInVolumeBarRatio + rows[2].mAvgVolumeBarRatio + rows[2].mOutVolumeBarRatio, 1e-6);
        assertTrue(mResult.allPvhDownload);
        // the pvh data is closed once the result is built
        assertEquals(1, mClosed);
    }

    @Test
    public void scalingFactorMultipliesVolumesAndANonPositiveOneCountsAsOne() {
        item("5000", "1", "2", "3");
        mScaling = 1000;
        // 1 + 2 + 3 = 6, times 1000 gives 6000; with a factor of 0 it is treated as 1 and the
        // total stays 6.
        assertEquals("6000", run(false)[0].mTotalAllVolume);

        mScaling = 0;
        assertEquals("6", run(false)[0].mTotalAllVolume);
    }

    @Test
    public void bestBidAskRowsAreAddedAndCanBeShownAlone() {
        item("5000", "1", "1", "1");
        item("5050", "1", "1", "1");
        mQuote.put(17, "5100");  // best bid 1 price, at a price without pvh row
        mQuote.put(22, "7");
        mQuote.put(27, "5050");  // best ask 1 price, on an existing row
        mQuote.put(32, "3");

        PvhRowData[] rows = run(false);
        assertEquals(3, rows.length);
        // The 51.00 row is added for the best bid price 5100 and has mIndex 1. The 50.50 row,
        // where the best ask falls on an existing row, has -1. The 50.00 row has neither and keeps
        // 0. So the bid adds a third row while the ask reuses one.
        assertEquals(1, rows[2].mIndex);
        assertEquals(-1, rows[1].mIndex);
        assertEquals(0, rows[0].mIndex);

        // With best prices only, just the two rows carrying a bid or ask mark remain, in rising
        // price order.
        rows = run(true);
        assertEquals(2, rows.length);
        assertEquals("50.50", rows[0].mPrice);
        assertEquals("51.00", rows[1].mPrice);
    }

    @Test
    public void aRangeOverTwoTickBandsGetsARowForEachTickOfEachBand() {
        SpreadTable spreads = new SpreadTable();
        spreads.put(new Spread(1, 2, Arrays.asList(new Spread.Band(10, 50, 0.05), new Spread.Band(50, 100, 0.1))));
        AppObjectStore.put(DataTableType.SpreabTable, spreads);
        item("4900", "1", "1", "1");
        item("5100", "1", "1", "1");
        PriceVolumeLayout calc = new PriceVolumeLayout(symbolKey());
        calc.mPvhDataUpdateFinish = task -> mResult = task;
        calc.run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // 51.00 down to 50.10 by 0.10, then 50.00 down to 49.00 by 0.05
        assertEquals(31, mResult.result.length);
        // Rows rise from the lowest price, so index 20 is 49.00 + 20 × 0.05 = 50.00. The count is
        // 21 prices from 49.00 to 50.00 plus 10 steps of 0.10 up to 51.00.
        assertEquals("50.00", ((PvhRowData) mResult.result[20]).mPrice);
    }

    @Test
    public void aSymbolWithoutDataStillGetsAnEmptyAnswer() {
        item("5000", "1", "1", "1");
        // hasMarketType now answers false, so the row in mItems is ignored, yet the callback still
        // receives a task with zero rows.
        mReady = false;
        assertEquals(0, run(false).length);
    }
}
