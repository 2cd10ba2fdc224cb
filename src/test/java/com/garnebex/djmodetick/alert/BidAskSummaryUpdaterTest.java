/*
 * Runs BidAskSummaryUpdater against a hand-built MarketData whose tick lists are keyed by
 * QuoteDataType, and reads the resulting TickSummaryFields by index. Each row is a map from an
 * integer key to a value: order figures are strings and up/down counts are integers. The updater
 * reads the quote only through a SymbolQuoteTable wrapped around the fake. One test traces full
 * numbers through the differences, ratios and signs. The other drops the warrant rows and checks
 * that the order fields keep their prior text while the counts still update.
 */
package com.garnebex.djmodetick.alert;

import static org.junit.Assert.assertEquals;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcoretrade.calculate.SymbolQuoteTable;
import com.garnebex.djmodetick.view.basummary.TickSummaryFields;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bid/ask summary of the tick page (job 26): order differences net of warrants, in units of
 * ten thousand, their ratios and signs, and the up/down counts.
 */
@RunWith(RobolectricTestRunner.class)
public class BidAskSummaryUpdaterTest {

    /**
     * Runs before each test, so both tests start with the context already set.
     */
    @Before
    public void setUp() {
        // QuoteFormatUtil's theme lookup reads the app context when the class loads.
        AppDebug.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Pairs alternate arguments as key then value, so row(40, "500000") gives {40="500000"}. A
     * non-Integer key fails the cast with ClassCastException, and an odd argument count reads past
     * the end of the array.
     */
    private static HashMap<Integer, Object> row(Object... keyValues) {
        HashMap<Integer, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((Integer) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /**
     * Reports data as present and answers tick lists from the given map. EnumMap.get gives null
     * for a type that was never put, which is how a missing warrant list reaches the updater. Any
     * value lookup gives null and the trade date is 0.
     */
    private static MarketData quote(final Map<QuoteDataType, List<HashMap>> lists) {
        return new MarketData() {
            public boolean hasData() { return true; }
            public SettleState getSettleFlag() { return null; }
            public SettleState getSettleFlagAlt() { return null; }
            public List<HashMap> getTickMaps(QuoteDataType t) { return lists.get(t); }
            public Object getValue(int id) { return null; }
            public int getTDate() { return 0; }
        };
    }

    @Test
    public void differencesNetOfWarrantsGiveRatiosAndSignedSums() {
        Map<QuoteDataType, List<HashMap>> lists = new EnumMap<>(QuoteDataType.class);
        // Keys 40 and 41 carry the two whole-market order sides, and keys 97 and 98 carry the
        // figures behind the 1.50 ratio. The warrant rows below set 97 and 98 to "0".
        lists.put(QuoteDataType.WholeBidAsk, Collections.<HashMap>singletonList(row(40, "500000", 41, "1000000", 97, "90000", 98, "60000")));
        lists.put(QuoteDataType.BidWarrantBidAsk, Collections.<HashMap>singletonList(row(40, "120000", 41, "200000", 97, "0", 98, "0")));
        lists.put(QuoteDataType.AskWarrantBidAsk, Collections.<HashMap>singletonList(row(40, "80000", 41, "200000", 97, "0", 98, "0")));
        lists.put(QuoteDataType.ExceptWarrantUpDown, Collections.<HashMap>singletonList(row(56, 300, 57, 120)));

        BidAskSummaryUpdater updater = new BidAskSummaryUpdater();
        // The updater pulls all four lists in one call, and the fields are read afterwards from
        // getBidAskItem.
        updater.update(new SymbolQuoteTable(quote(lists)));
        TickSummaryFields f = updater.getBidAskItem();

        // 500000 - (120000 + 80000) = 300000, shown as 30 (ten thousands); 1000000 - 400000 -> 60.
        assertEquals("30", f.getField(0).value);
        assertEquals("60", f.getField(1).value);
        // Matches 300000 / 600000 (30 over 60) printed with two decimals.
        assertEquals("0.50", f.getField(2).value);
        // Keys 42/43 are absent: differences 0 and a ratio of 0, not a division by zero.
        assertEquals("0", f.getField(5).value);
        assertEquals("1.50", f.getField(8).value);
        assertEquals("+30", f.getField(9).value);
        assertEquals(2, f.getField(9).color);
        // A zero divisor makes the bias 0 with the even color and no sign.
        assertEquals("0.00", f.getField(11).value);
        assertEquals(1, f.getField(11).color);
        // Keys 56 and 57 of the ExceptWarrantUpDown row come out as plain integer text, with no
        // unit scaling.
        assertEquals("300", f.getField(12).value);
        assertEquals("120", f.getField(13).value);
    }

    @Test
    public void missingWarrantRowsLeaveTheOrderFieldsButStillCountUpDown() {
        Map<QuoteDataType, List<HashMap>> lists = new EnumMap<>(QuoteDataType.class);
        // Only WholeBidAsk and the up/down row exist, so both warrant lists come back null from
        // the fake.
        lists.put(QuoteDataType.WholeBidAsk, Collections.<HashMap>singletonList(row(40, "500000")));
        lists.put(QuoteDataType.ExceptWarrantUpDown, Collections.<HashMap>singletonList(row(58, 7)));

        BidAskSummaryUpdater updater = new BidAskSummaryUpdater();
        // The value is captured before the update, so the test does not depend on what the initial
        // text of field 0 is.
        String before = updater.getBidAskItem().getField(0).value;
        updater.update(new SymbolQuoteTable(quote(lists)));

        assertEquals(before, updater.getBidAskItem().getField(0).value);
        // Key 58 of the up/down row is read even though the order fields were skipped.
        assertEquals("7", updater.getBidAskItem().getField(14).value);
    }
}
