package com.garnebex.djcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.SymbolTree;

import org.junit.Test;

/**
 * Watch groups (portfolio job 9, recent symbols of search job 12): a group keeps its symbols in
 * order, moves a symbol opened again to the front, never lists one twice, and finds a group's
 * details by its code anywhere in the tree.
 */
public class SymbolGroupTest {

    @Test
    public void recentSymbolMovesToFrontWithoutDuplicates() {
        DefaultSymbolGroup recent = new DefaultSymbolGroup(new GroupInfo("RECENTSYMBOL", "Recent"));
        recent.insertSymbol(0, "2330.TW");
        recent.insertSymbol(1, "2317.TW");
        recent.insertSymbol(2, "2330.TW");
        assertEquals(2, recent.getPairs().size());

        recent.moveSymbolToFront("2317.TW");
        assertEquals("2317.TW", recent.getPairs().get(0).first);
        recent.moveSymbolToFront("0050.TW");
        assertEquals("0050.TW", recent.getPairs().get(0).first);
        assertEquals(3, recent.getPairs().size());
    }

    @Test
    public void groupDetailsAreFoundByCodeInTheTree() {
        DefaultSymbolGroup root = new DefaultSymbolGroup(new GroupInfo("24,TW,00", "Market"));
        GroupInfo optionInfo = new GroupInfo("24,TW,OPT", "Options");
        optionInfo.setGroupType("OPTION");
        DefaultSymbolGroup options = new DefaultSymbolGroup(optionInfo);
        options.setKind(SymbolTree.NodeKind.SymbolList);
        root.addChild(options);

        assertSame(optionInfo, root.findGroupInfo("24,TW,OPT"));
        // A node whose item has no details is passed over.
        assertNull(root.findGroupInfo("24,TW,00"));
        assertEquals("TW", root.getName());
    }
}
