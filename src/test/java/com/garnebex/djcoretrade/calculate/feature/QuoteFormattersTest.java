/*
 * Checks two feature-chain formatters on a SymbolQuoteTable built over an inline MarketData whose
 * getValue reads a map keyed by field id. FeatureContext carries a proxied StockDetail that
 * answers the market type and 0 for every other method. One test runs PercentFieldFormatter for a
 * TW option value; the other runs PriceChangeFormatter with the price-diff flag on and expects
 * field 225 to stay unset.
 */
package com.garnebex.djcoretrade.calculate.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.field.TextField;
import com.garnebex.djcoretrade.calculate.FeatureContext;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quote-table formatters of the feature chain. */
@RunWith(RobolectricTestRunner.class)
public class QuoteFormattersTest {

    @Before
    public void setUp() {
        // AppDebug needs the application context before any formatter runs.
        AppDebug.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Ids missing from the map read as null, while hasData reports true.
     */
    private static SymbolQuoteTable table(final Map<Integer, String> values) {
        return new SymbolQuoteTable(new MarketData() {
            public boolean hasData() { return true; }
            public SettleState getSettleFlag() { return null; }
            public SettleState getSettleFlagAlt() { return null; }
            public List<HashMap> getTickMaps(QuoteDataType t) { return null; }
            public Object getValue(int id) { return values.get(id); }
            public int getTDate() { return 0; }
        });
    }

    /**
     * The proxy returns an Integer for every method but getMarketType; a method with a non-int
     * return type would fail with ClassCastException.
     */
    private static FeatureContext context(final MarketType st, boolean priceDiff) {
        StockDetail detail = (StockDetail) Proxy.newProxyInstance(StockDetail.class.getClassLoader(),
                new Class<?>[]{StockDetail.class}, (p, m, a) -> m.getName().equals("getMarketType") ? st : 0);
        return new FeatureContext(null, priceDiff, false, detail);
    }

    @Test
    public void twOptionWithZeroDecimalsShowsTheRawValue() {
        Map<Integer, String> values = new HashMap<>();
        values.put(143, "1234");
        SymbolQuoteTable t = table(values);
        new PercentFieldFormatter().process(t, context(MarketType.TW_OPTION, false));
        // Field 143 keeps the raw text in both the field and the quote-field views.
        assertEquals("1234", t.getField2(143).value);
        assertEquals("1234", t.getQuoteField(143).getFieldValue());
    }

    @Test
    public void priceDiffSentinelWritesNoABGap() {
        Map<Integer, String> values = new HashMap<>();
        values.put(9, "-999999999");
        values.put(8, "101");
        SymbolQuoteTable t = table(values);
        // Field 6 is set on the table directly before the formatter runs; the inline MarketData
        // supplies fields 9 and 8.
        t.setField(6, new TextField("100"));
        new PriceChangeFormatter().process(t, context(MarketType.TW_FUTURE, true));
        assertNull(t.getField2(225));
    }
}
