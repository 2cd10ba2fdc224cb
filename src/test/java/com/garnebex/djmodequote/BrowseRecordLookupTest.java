package com.garnebex.djmodequote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcoreview.view.quote.BrowseRecordStore;
import com.garnebex.djcoreview.view.quote.column.SubGroupRecord;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The future/option quote tree (quote module) reopens the sub group the user last browsed: the
 * record of the first group wins, the second group is the fallback, and a record without a
 * selection does not count. Filters match when every code is in the target's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseRecordLookupTest {

    private static SubGroupRecord record(String root, String selected) {
        return new SubGroupRecord(root, root + "/B", selected, 0, 0);
    }

    @Before
    public void setUp() {
        AppContextHolder.initialize(RuntimeEnvironment.getApplication());
        AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());
    }

    @Test
    public void lastBrowsedSubGroupIsFoundFirstInItsOwnGroup() {
        HashMap<String, SubGroupRecord> g1 = new HashMap<>();
        BrowseRecordStore.saveBrowseRecord("G1", g1, record("R1", "S1"));
        BrowseRecordStore.saveBrowseRecord("G1", g1, record("R2", ""));
        BrowseRecordStore.saveBrowseRecord("G2", new HashMap<String, SubGroupRecord>(), record("R2", "S2"));

        assertEquals("S1", FutureOptionUtils.findSubGroupRecord("G1", "G2", "r1").mSelectedID);
        // G1 has R2 but nothing selected there: G2's record is used
        assertEquals("S2", FutureOptionUtils.findSubGroupRecord("G1", "G2", "R2").mSelectedID);
        assertNull(FutureOptionUtils.findSubGroupRecord("G1", "G2", "R3"));
        assertNull(FutureOptionUtils.findSubGroupRecord("G1", "G2", null));
        assertNull(FutureOptionUtils.findSubGroupRecord("NONE", "NONE2", "R1"));
    }

    @Test
    public void filterCodesMustAllBeInTheTarget() {
        assertTrue(FutureOptionUtils.isSubsetOfCodes("TXO,TXF", "TXF,MXF,TXO"));
        assertFalse(FutureOptionUtils.isSubsetOfCodes("TXO,TEO", "TXF,MXF,TXO"));
        assertFalse(FutureOptionUtils.isSubsetOfCodes("", "TXF"));
        assertFalse(FutureOptionUtils.isSubsetOfCodes("TXF", null));
    }
}
