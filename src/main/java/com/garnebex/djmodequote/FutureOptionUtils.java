/*
 * Static helpers for option and future quote trees. They test whether a node is an option group
 * with a given id, resolve the code and display name for a node, walk up parents looking for
 * strategy-type roots, and pick a saved sub-group selection out of stored browse records. They
 * also compare comma-separated code lists and check a group path against a fixed list. The only
 * shared state is that list, which is filled once when the class loads and only read afterwards.
 * getCode and getName both use the private sidebar lookup when the parent is an FREQACT node.
 */
package com.garnebex.djmodequote;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.SelectGroupUtil;
import com.garnebex.djcoreview.view.quote.BrowseRecordStore;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecordList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FutureOptionUtils {

    /**
     * Three-part comma-separated group paths. isFutureGroupWithoutSelect matches against them
     * exactly and case-sensitively, so spacing and letter case must agree.
     */
    private static final List<String> FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST = new ArrayList<>();

    static {
        FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.add("1,G010101,GM1010130");
        FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.add("1,G010101,GM1010140");

        FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.add("1,G011101,GM1110040");
        FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.add("1,G011101,GM11100NK");
        FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.add("1,G011101,GM11100JB");
        FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.add("1,G011101,GM11100CN");
    }

    /**
     * True only for an option group that has group info, where the group id and symbol2 are both
     * non-empty and equal ignoring case; every other case gives false.
     */
    public static boolean isSameSymbol(SymbolNode symbol, String symbol2) {
        if (SelectGroupUtil.isOptionGroup(symbol)) {
            GroupInfo groupInfo = symbol.getGroupInfo();
            if (groupInfo == null) {
                return false;
            }
            if (!DjHelper.isNullOrEmpty(groupInfo.getId()) && !DjHelper.isNullOrEmpty(symbol2)) {
                return groupInfo.getId().equalsIgnoreCase(symbol2);
            }
        }

        return false;
    }

    /**
     * Returns "" when dataManager or the parent is null, or when the warrant lookup finds nothing;
     * symbolNode itself must not be null. Under an FREQACT parent the code comes from the sidebar
     * warrant node; otherwise it is the parent's symbol.
     */
    public static String getCode(SymbolNode symbolNode, DataManager dataManager) {
        String code = "";
        if (dataManager != null && symbolNode.getParent() != null) {
            if ("FREQACT".equalsIgnoreCase(symbolNode.getParent().getSymbol())) {
                SymbolTree warrantNode = findWarrantNode(symbolNode, dataManager);
                if (warrantNode != null) {
                    code = warrantNode.getCode();
                }
            } else {
                code = symbolNode.getParent().getSymbol();
            }
        }
        return code;
    }

    /**
     * Mirrors getCode, but takes the warrant node's title, and outside FREQACT it takes the
     * parent's code rather than its symbol.
     */
    public static String getName(SymbolNode symbolNode, DataManager dataManager) {
        String name = "";
        if (dataManager != null && symbolNode.getParent() != null) {
            if ("FREQACT".equalsIgnoreCase(symbolNode.getParent().getSymbol())) {
                SymbolTree warrantNode = findWarrantNode(symbolNode, dataManager);
                if (warrantNode != null) {
                    name = warrantNode.getTitle();
                }
            } else {
                name = symbolNode.getParent().getCode();
            }
        }
        return name;
    }

    /**
     * Walks from the sidebar tree to its child "WARRANT", then to the child matching this node's
     * symbol. It returns the parent of that match, so the caller gets the node grouping the match
     * rather than the match itself. Any missing step gives null.
     */
    private static SymbolTree findWarrantNode(SymbolNode symbol, DataManager dataManager) {
        if (dataManager == null) {
            return null;
        }

        SymbolTree symbolTree = dataManager.getGroup(DataCategory.Sidebar);
        if (symbolTree != null) {
            symbolTree = symbolTree.findChild("WARRANT");
            if (symbolTree != null) {
                symbolTree = symbolTree.findChild(symbol.getSymbol());
                if (symbolTree != null && symbolTree.getParent() != null) {
                    return symbolTree.getParent();
                }
            }
        }
        return null;
    }

    /**
     * Starts at the parent, so the node's own code is never tested; codes are compared ignoring
     * case.
     */
    public static boolean hasStrategyAncestorNode(SymbolTree symbolNode) {
        if (symbolNode == null) {
            return false;
        }

        SymbolTree current = symbolNode.getParent();
        while (current != null) {
            if ("TWSTOCKSTRATEGY".equalsIgnoreCase(current.getCode())
                    || "INTERNATIONAL".equalsIgnoreCase(current.getCode())
                    || "FUTUREOPTION".equalsIgnoreCase(current.getCode())) {
                return true;
            }
            // A node that is its own parent would make the loop repeat forever, so the walk stops
            // there.
            if (current == current.getParent()) {
                break;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Same walk as hasStrategyAncestorNode, but on SymbolNode and comparing getSymbol instead of
     * getCode.
     */
    public static boolean hasStrategyAncestor(SymbolNode symbolNode) {
        if (symbolNode == null) {
            return false;
        }
        SymbolNode current = symbolNode.getParent();
        while (current != null) {
            if ("TWSTOCKSTRATEGY".equalsIgnoreCase(current.getSymbol())
                    || "INTERNATIONAL".equalsIgnoreCase(current.getSymbol())
                    || "FUTUREOPTION".equalsIgnoreCase(current.getSymbol())) {
                return true;
            }
            if (current == current.getParent()) {
                break;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Searches the browse record stored for groupId_1 first and only falls back to groupId_2 when
     * the first yields no match.
     */
    public static SubGroupRecord findSubGroupRecord(String groupId_1, String groupId_2, String groupIdRoot) {
        SubGroupRecord targetSubGroup = findSubGroupRecordIn(groupIdRoot, BrowseRecordStore.loadBrowseRecord(groupId_1));
        if (targetSubGroup == null) {
            targetSubGroup = findSubGroupRecordIn(groupIdRoot, BrowseRecordStore.loadBrowseRecord(groupId_2));
        }
        return targetSubGroup;
    }

    /**
     * Scans every record without breaking, so with several matches the last one wins. A record
     * counts only if its root id equals groupIdRoot ignoring case and its selected id is
     * non-empty.
     */
    private static SubGroupRecord findSubGroupRecordIn(String groupIdRoot, SubGroupRecordList groupRecordList) {
        SubGroupRecord targetSubGroup = null;
        if (groupIdRoot == null) {
            return null;
        }
        if (groupRecordList != null && groupRecordList.mSubGroupRecords != null) {
            for (SubGroupRecord r : groupRecordList.mSubGroupRecords) {
                if (r != null) {
                    if (groupIdRoot.equalsIgnoreCase(r.mSubGroupRootID) && !DjHelper.isNullOrEmpty(r.mSelectedID)) {
                        targetSubGroup = r;
                    }
                }
            }
        }
        return targetSubGroup;
    }

    /**
     * Each code in codes must appear exactly, case-sensitive and untrimmed, in CODES. "A,B"
     * against "A,B,C" is true and "A,D" is false; "A, B" fails because " B" keeps its space.
     * Either string empty gives false.
     */
    public static boolean isSubsetOfCodes(String codes, String CODES) {
        if (DjHelper.isNullOrEmpty(codes) || DjHelper.isNullOrEmpty(CODES)) {
            return false;
        }
        String[] sub = codes.split(",");
        String[] main = CODES.split(",");
        // A subset with more entries than the main list returns false before any lookup.
        if (main.length < sub.length) {
            return false;
        }
        List list = Arrays.asList(main);
        for (String code : sub) {
            if (!(list.contains(code))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a non-null node whose remark is OptSelect or FutureSelect, ignoring case.
     */
    public static boolean isSelectNode(SymbolTree symbol) {
        return symbol != null && ("OptSelect".equalsIgnoreCase(symbol.getRemark())
                || "FutureSelect".equalsIgnoreCase(symbol.getRemark()));
    }

    public static boolean isFutureGroupWithoutSelect(String symbol) {
        return FUTURE_GROUPS_WITHOUT_FUTURE_SELECT_LIST.contains(symbol);
    }

}
