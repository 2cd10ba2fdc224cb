package com.garnebex.djcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.util.symbol.SymbolId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Symbol keys (quote, search and symbol-page jobs 8, 12, 13): a symbol is keyed "base.EXCH" for
 * the user and "base,exchangeId" for the quote server, and each form reads back to the same
 * symbol.
 */
@RunWith(RobolectricTestRunner.class)
public class SymbolKeyTest {

    @Test
    public void bothKeyFormsReadBack() {
        SymbolId named = SymbolId.parseKey("2330.TW", false);
        assertEquals("2330", named.mBaseID);
        assertSame(Exchange.TW, named.mExchID);
        assertEquals("2330,1", named.toKey(true));

        SymbolId fixed = SymbolId.parseKey("TXF1.A,3", true);
        assertEquals("TXF1.A", fixed.mBaseID);
        assertSame(Exchange.TF, fixed.mExchID);
        assertEquals("TXF1.A.TF", fixed.toKey(false));

        // No separator: no symbol.
        SymbolId none = SymbolId.parseKey("2330", false);
        assertEquals("", none.mBaseID);
        assertNull(none.mExchID);
    }

    @Test
    public void keyIsValidOnlyWithKnownExchange() {
        assertTrue(SymbolId.isValidKey("2330.tw", false));
        assertFalse(SymbolId.isValidKey("2330.ZZ", false));
        assertFalse(SymbolId.isValidKey(".TW", false));
        assertEquals("2330", SymbolId.getBaseId("2330,1", true));
        assertEquals("TW", SymbolId.getBaseId("TW", false));
    }
}
