/*
 * Checks StrategyHelper's static rules with strategies and packages built in memory. A list of
 * strategies is reduced to one trade Direction. Escaped line-break markers are turned into real
 * newlines or removed. A package with one strategy passes as a single condition, while a second
 * entry raises a RuntimeException. Strategies are parsed from short JSON strings through GsonUtil,
 * so only the fields these rules read are set.
 */
package com.garnebex.djmodestockstrategy.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djmodestockstrategy.model.Strategy;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StrategyItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Rules of the strategy screener (job 27) kept in StrategyHelper: the trade side a package's
 * strategies lead to, the server's escaped line breaks, and the single-condition check.
 */
public class StrategyHelperTest {

    /**
     * Gson fills only StrategyID and BuySellType, and every other field keeps its default; for 2
     * the JSON is {"StrategyID":"S2","BuySellType":2}.
     */
    private static Strategy strategy(int buySell) {
        return GsonUtil.fromJson("{\"StrategyID\":\"S" + buySell + "\",\"BuySellType\":" + buySell + "}", Strategy.class);
    }

    @Test
    public void anyBuyStrategyMakesTheTradeABuy() {
        // Expected sides: a type 1 anywhere in the list gives BUY. Types 2 and 0 together give
        // SELL. A lone 0 and an empty list both come out as BUY.
        assertEquals(Direction.BUY, StrategyHelper.resolveTradeType(Arrays.asList(strategy(2), strategy(1))));
        assertEquals(Direction.SELL, StrategyHelper.resolveTradeType(Arrays.asList(strategy(2), strategy(0))));
        assertEquals(Direction.BUY, StrategyHelper.resolveTradeType(Arrays.asList(strategy(0))));
        assertEquals(Direction.BUY, StrategyHelper.resolveTradeType(Collections.<Strategy>emptyList()));
    }

    @Test
    public void escapedLineBreaksFromTheServer() {
        // The input holds a backslash followed by n, two characters rather than a newline.
        // Unescape turns each pair into one newline, strip drops the pair, and text without
        // markers comes back unchanged.
        assertEquals("a\nb\nc", StrategyHelper.unescapeNewlines("a\\nb\\nc"));
        assertEquals("abc", StrategyHelper.stripNewlineMarkers("a\\nb\\nc"));
        assertEquals("plain", StrategyHelper.unescapeNewlines("plain"));
    }

    @Test
    public void conditionPackageHoldsExactlyOneStrategy() throws Exception {
        StockPackage pkg = new StockPackage();
        StrategyItem item = new StrategyItem();
        item.setId("S1");
        item.setOriStrategy(GsonUtil.fromJson("{\"StrategyID\":\"S1\",\"ParamInfo\":{\"Range\":[],\"Combination\":[]}}", Strategy.class));
        pkg.setSimpleStrategyList(new ArrayList<>(Arrays.asList(item)));
        assertTrue(StrategyHelper.isSingleStrategy(pkg));

        // copyDeep gives a second item with the same id S1, so the check counts entries, not
        // distinct ids; the thrown message must also be non-empty.
        pkg.setSimpleStrategyList(new ArrayList<>(Arrays.asList(item, item.copyDeep())));
        try {
            StrategyHelper.isSingleStrategy(pkg);
            fail("two strategies are not a condition package");
        } catch (RuntimeException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
