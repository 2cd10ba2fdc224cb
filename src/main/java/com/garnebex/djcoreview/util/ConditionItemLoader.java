/*
 * Fills each condition in a ConditionList with selectable items from the DataManager's condition
 * root list, then adds sidebar entries for the BaseID and BrokerID conditions. fillConditions runs
 * three passes in a fixed order: copy item lists for all conditions, then handle the first BaseID
 * condition, then the first BrokerID one. Item lists are shared with the root list by reference,
 * so entries appended later also appear there. The sidebar passes depend on the copied items,
 * because the sidebar node is located through the second item's Param.
 */
package com.garnebex.djcoreview.util;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.field.StockField;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.warrant.model.Condition;
import com.garnebex.djcore.data.warrant.model.ConditionItem;
import com.garnebex.djcore.data.warrant.model.ConditionList;
import com.garnebex.djcore.util.DjHelper;

public class ConditionItemLoader {
    /**
     * Fills the given list in place and returns that same list. A null list or a null manager
     * returns the input untouched.
     */
    public static ConditionList fillConditions(DataManager dataManager, ConditionList conditionList) {
        if (conditionList == null || dataManager == null) {
            return conditionList;
        }

        // This pass must run first, because both sidebar passes read condition.items, which it
        // supplies.
        fillAllConditions(conditionList, dataManager);
        fillBaseIdItems(dataManager, conditionList);
        fillBrokerIdItems(dataManager, conditionList);

        return conditionList;
    }

    /**
     * Runs only the copy step and appends no sidebar items.
     */
    public static void copyBaseItems(DataManager dataManager, ConditionList conditionList) {
        if (dataManager.getConditionManager().getRootList() == null ||
                conditionList == null) {
            return;
        }

        for (Condition condition : conditionList.conditions) {
            copyMatchingItems(condition, StockField.fromValue(condition.ID), dataManager);
        }
    }

    private static void fillBaseIdItems(DataManager dataManager, ConditionList conditionList) {
        if (conditionList == null ||
                conditionList.conditions == null) {
            return;
        }

        for (Condition condition : conditionList.conditions) {
            if (condition == null || DjHelper.isNullOrEmpty(condition.ID)) {
                continue;
            }

            StockField conditionField = StockField.fromValue(condition.ID);

            // Items already copied are kept. The copy is retried only when no list was set, and a
            // condition that still has no items is skipped.
            if (condition.items == null) {
                copyMatchingItems(condition, conditionField, dataManager);

                if (condition.items == null) {
                    continue;
                }
            }

            // Only the first BaseID condition is handled, because both the success path and a
            // missing sidebar node end the whole loop.
            if (conditionField == StockField.BaseID) {

                SymbolTree node = findSidebarNode(dataManager, condition, 1);
                if (node == null) break;

                // Items from sidebar
                for (SymbolTree child : node.getChildren()) {
                    ConditionItem item = new ConditionItem();
                    // Each sidebar child becomes an item tagged with Type "3", taking its group id
                    // as Value and its group name as Name.
                    item.Type = "3";
                    item.Value = child.getGroupInfo().getId();
                    item.Name = child.getGroupInfo().getName();

                    // condition.items is the root list's own list, so this also grows the root
                    // list. Running fillConditions again appends the same children a second time.
                    condition.items.add(item);
                }

                break;
            }
        }
    }

    private static void fillBrokerIdItems(DataManager dataManager, ConditionList conditionList) {
        if (conditionList == null ||
                conditionList.conditions == null) {
            return;
        }

        for (Condition condition : conditionList.conditions) {
            if (condition == null || DjHelper.isNullOrEmpty(condition.ID)) {
                continue;
            }

            StockField conditionField = StockField.fromValue(condition.ID);

            if (condition.items == null) {
                copyMatchingItems(condition, conditionField, dataManager);

                if (condition.items == null) {
                    continue;
                }
            }

            // The same scan as the BaseID pass, applied to the first BrokerID condition.
            if (conditionField == StockField.BrokerID) {
                SymbolTree node = findSidebarNode(dataManager, condition, 1);
                if (node == null) break;

                // Items from sidebar
                for (SymbolTree child : node.getChildren()) {
                    ConditionItem item = new ConditionItem();
                    item.Type = "3";
                    item.Value = child.getGroupInfo().getId();
                    item.Name = child.getGroupInfo().getName();

                    boolean isSkipped = DjHelper.isNullOrEmpty("") ? false : "".equals(item.Value);

                    if (!isSkipped) {
                        condition.items.add(item);
                    }
                }

                break;
            }
        }
    }

    private static void fillAllConditions(ConditionList conditionList, DataManager dataManager) {
        if (conditionList == null ||
                conditionList.conditions == null) {
            return;
        }

        for (Condition condition : conditionList.conditions) {
            if (condition == null || DjHelper.isNullOrEmpty(condition.ID)) {
                continue;
            }

            StockField conditionField = StockField.fromValue(condition.ID);

            copyMatchingItems(condition, conditionField, dataManager);
        }
    }

    /**
     * Linear search of the root list. The first root condition with the same StockField wins, and
     * its item list is assigned by reference, not copied. If nothing matches, the condition's
     * items stay as they were.
     */
    private static void copyMatchingItems(Condition condition, StockField conditionField, DataManager dataManager) {
        for (Condition matchCondition : dataManager.getConditionManager().getRootList().conditions) {
            StockField field = StockField.fromValue(matchCondition.ID);
            if (conditionField == field) {
                condition.items = matchCondition.items;
                break;
            }
        }
    }

    /**
     * Takes the item at position index (1, the second item) and finds the sidebar descendant
     * located by that item's Param. It returns that descendant's parent, whose children become the
     * new items. The result is null if the sidebar group is missing, the list is too short, or no
     * descendant is found.
     */
    private static SymbolTree findSidebarNode(DataManager dataManager, Condition condition, int index) {

        SymbolTree node = dataManager.getGroup(DataCategory.Sidebar);
        if (node != null) {
            // The size check guards get(index): with index 1, a one-item list yields null instead
            // of an exception.
            ConditionItem item = condition.items.size() >= index + 1 ? condition.items.get(index) : null;
            if (item == null) return null;

            node = node.findDescendant(item.Param);
            if (node != null) {
                node = node.getParent();
            }
        }

        return node;
    }
}
