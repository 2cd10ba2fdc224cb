/*
 * Exercises the StrategyPkgManager singleton and StockPackage, with packages built by hand or
 * parsed from server-shaped JSON. Unique copy names are derived from the names in the manager's
 * list, and fullness compares that list's size with the upper limit. A deep copy is edited without
 * touching its source. A package's freshness is judged from its strategies' update times against
 * its trading date. StrategyEditAdapter reorders the list it is given in place.
 */
package com.garnebex.djmodestockstrategy.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djmodestockstrategy.adapter.StrategyEditAdapter;
import com.garnebex.djmodestockstrategy.stockpackage.StockPackage;
import com.garnebex.djmodestockstrategy.stockpackage.StrategyItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The user's own strategy packages (job 27): copy names never clash, the package limit, and
 * editing a copy of a package from the server, and reordering them in the edit list.
 */
public class StrategyPackageRulesTest {

    private static StockPackage pkg(String json) {
        return GsonUtil.fromJson(json, StockPackage.class);
    }

    private static StockPackage named(String name) {
        StockPackage p = new StockPackage();
        p.setName(name);
        return p;
    }

    private static StrategyItem item(String id) {
        StrategyItem i = new StrategyItem();
        i.setId(id);
        return i;
    }

    /**
     * The manager is one shared instance, so its list and limit are reset after each test;
     * otherwise names or a limit set here would carry into the next test.
     */
    @After
    public void tearDown() {
        StrategyPkgManager.getInstance().setMyStockStrategyPkgList(new ArrayList<StockPackage>());
        StrategyPkgManager.getInstance().setMyStrategyPkgUpperLimit(0);
    }

    @Test
    public void copyNamesTakeTheNextFreeNumberAndLimitCountsPackages() {
        StrategyPkgManager m = StrategyPkgManager.getInstance();
        m.setMyStockStrategyPkgList(new ArrayList<>(Arrays.asList(named("Value"), named("Value(1)"), named("Growth(2)"))));

        // With Value and Value(1) taken, the first free number is 2. A source name that already
        // ends in (n) is cut back to its base first, so Value(1) also gives Value(2) rather than
        // Value(1)(1).
        assertEquals("Value(2)", m.makeUniqueName("Value"));
        // a copy of a copy does not stack suffixes
        assertEquals("Value(2)", m.makeUniqueName("Value(1)"));
        // Growth(2) reduces to Growth, and (1) is free because only Growth(2) exists.
        assertEquals("Growth(1)", m.makeUniqueName("Growth(2)"));
        // A name that no package uses still gets the (1) suffix.
        assertEquals("New(1)", m.makeUniqueName("New"));

        // The list holds three packages. A limit of 4 leaves room and a limit of 3 counts as full,
        // so the list is full once its size reaches the limit.
        m.setMyStrategyPkgUpperLimit(4);
        assertFalse(m.isMyStrategyPkgFull());
        m.setMyStrategyPkgUpperLimit(3);
        assertTrue(m.isMyStrategyPkgFull());
    }

    @Test
    public void editingACopyLeavesTheServerPackageAlone() throws Exception {
        StockPackage server = pkg("{\"ID\":\"P1\",\"Name\":\"Value\",\"TradingDate\":\"20261210\","
                + "\"StockList\":[\"2330.TW\",\"2317.TW\"],"
                + "\"StrategyList\":[{\"ID\":\"S1\",\"UpdateTime\":20261201,\"GroupType\":0},"
                + "{\"ID\":\"S2\",\"UpdateTime\":20261211,\"GroupType\":1}]}");
        assertEquals(2, server.getSimpleStrategyList().size());

        // Every edit below goes to the copy; the later checks on server show that its strategy
        // list and order are unchanged.
        StockPackage copy = server.copyDeep();
        assertTrue(copy.containsStrategyId("S1"));
        copy.addStrategy(item("S1"));     // already in: ignored
        copy.addStrategy(item("S3"));
        copy.removeStrategy(item("S2"));
        copy.removeStrategy(item("S9"));  // not in: ignored

        List<String> ids = new ArrayList<>();
        for (StrategyItem i : copy.getSimpleStrategyList()) {
            ids.add(i.getId());
        }
        assertEquals(Arrays.asList("S1", "S3"), ids);
        assertEquals(2, server.getSimpleStrategyList().size());
        assertEquals("S2", server.getSimpleStrategyList().get(1).getId());
        assertEquals(Arrays.asList("2330.TW", "2317.TW"), copy.getStockList());
    }

    @Test
    public void aPackageIsOutdatedOnlyWhenNoStrategyIsFresh() {
        // All three cases share this trading date; only the strategies' UpdateTime values change
        // between them.
        String head = "{\"ID\":\"P1\",\"Name\":\"Value\",\"TradingDate\":\"20261210\",\"StrategyList\":[";
        // every strategy updated on the trading date: current
        assertFalse(pkg(head + "{\"ID\":\"S1\",\"UpdateTime\":20261210},{\"ID\":\"S2\",\"UpdateTime\":20261210}]}").isOutdated());
        // one strategy left before it, the other fresh: still current
        assertFalse(pkg(head + "{\"ID\":\"S1\",\"UpdateTime\":20261201},{\"ID\":\"S2\",\"UpdateTime\":20261210}]}").isOutdated());
        // none updated since before the trading date: outdated
        assertTrue(pkg(head + "{\"ID\":\"S1\",\"UpdateTime\":20261201}]}").isOutdated());
    }

    @Test
    public void draggingAPackageMovesItAndKeepsTheOthersInOrder() {
        List<StockPackage> list = new ArrayList<>(Arrays.asList(named("A"), named("B"), named("C")));
        StrategyEditAdapter adapter = new StrategyEditAdapter(null);
        adapter.setStrategies(list);
        // Dropping index 0 at index 2 takes A out and puts it last, and B and C each move up one
        // place. The asserts read the same list object, so the adapter changes the list it was
        // handed, not a copy.
        adapter.drop(0, 2);
        assertEquals("B", list.get(0).getName());
        assertEquals("C", list.get(1).getName());
        assertEquals("A", list.get(2).getName());
    }
}
