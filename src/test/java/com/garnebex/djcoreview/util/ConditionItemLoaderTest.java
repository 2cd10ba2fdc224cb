/*
 * Checks that ConditionItemLoader.copyBaseItems fills an edited condition list's items from the
 * root list returned by a DataManager's ConditionManager. Both managers are dynamic proxies that
 * answer only the calls the loader is expected to make and throw UnsupportedOperationException for
 * any other. An unexpected call therefore fails the test. condition() and list() build the plain
 * data objects the loader reads and writes.
 */
package com.garnebex.djcoreview.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The warrant search conditions take their items from the market data's master (root) list. */
@RunWith(RobolectricTestRunner.class)
public class ConditionItemLoaderTest {

    /**
     * Sets the public ID and items fields directly. The tests pass null items for a condition that
     * should be filled from the root list.
     */
    private static Condition condition(String id, List<ConditionItem> items) {
        Condition c = new Condition();
        c.ID = id;
        c.items = items;
        return c;
    }

    private static ConditionList list(Condition... conditions) {
        ConditionList l = new ConditionList();
        // The list is copied into an ArrayList so that conditions can be changed in size, since
        // Arrays.asList alone is fixed-size.
        l.conditions = new ArrayList<>(Arrays.asList(conditions));
        return l;
    }

    /** A DataManager whose getConditionManager() is a ConditionManager with the given root list. */
    private static DataManager dataManagerWithRoot(ConditionList root) {
        // Returns root for getRootList, runs default interface methods through invokeDefault, and
        // throws for every other method.
        InvocationHandler cmHandler = (proxy, method, args) -> {
            if (method.getName().equals("getRootList")) return root;
            // Default methods keep their own bodies, so a default that calls getRootList on the
            // proxy still gets root.
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            throw new UnsupportedOperationException(method.getName());
        };
        ConditionManager cm = (ConditionManager) Proxy.newProxyInstance(ConditionManager.class.getClassLoader(),
                new Class<?>[]{ConditionManager.class}, cmHandler);
        // This handler answers only getConditionManager, with cm. Unlike the ConditionManager
        // handler, it throws for default methods too.
        InvocationHandler dmHandler = (proxy, method, args) -> {
            if (method.getName().equals("getConditionManager")) return cm;
            throw new UnsupportedOperationException(method.getName());
        };
        return (DataManager) Proxy.newProxyInstance(DataManager.class.getClassLoader(),
                new Class<?>[]{DataManager.class}, dmHandler);
    }

    @Test
    public void copyBaseItemsSharesTheMasterItemsOfTheSameFieldAndKeepsOthers() {
        // The root has Kind with one item and SID with none. The edited list has Kind with null
        // items and Share, which the root lacks.
        List<ConditionItem> masterKindItems = new ArrayList<>(Arrays.asList(new ConditionItem()));
        List<ConditionItem> ownShareItems = new ArrayList<>();
        ConditionList root = list(condition("Kind", masterKindItems), condition("SID", new ArrayList<>()));
        ConditionList edited = list(condition("Kind", null), condition("Share", ownShareItems));

        ConditionItemLoader.copyBaseItems(dataManagerWithRoot(root), edited);

        // assertSame shows that Kind now holds the root's own list object, not a copy, so a change
        // through either is seen by both.
        assertSame(masterKindItems, edited.conditions.get(0).items);
        // Share has no condition of that ID in the root, so it keeps its own list.
        assertSame(ownShareItems, edited.conditions.get(1).items);
    }

    @Test
    public void copyBaseItemsWithoutAMasterListLeavesTheConditionsAlone() {
        ConditionList edited = list(condition("Kind", null));

        // When getRootList returns null, copyBaseItems must neither throw nor set items.
        ConditionItemLoader.copyBaseItems(dataManagerWithRoot(null), edited);

        assertNull(edited.conditions.get(0).items);
    }
}
