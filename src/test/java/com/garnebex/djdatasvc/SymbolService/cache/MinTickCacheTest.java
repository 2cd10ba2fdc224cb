package com.garnebex.djdatasvc.SymbolService.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djdatasvc.SymbolService.Component.SparseObjectCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkts.MinTickUpdatePacket;

/**
 * Minute bars from the quote server kept per kind and frequency: the frequency's slot width, the
 * volume multiplier, the reset on a new trade date, and refused packets.
 */
@RunWith(RobolectricTestRunner.class)
public class MinTickCacheTest {

    static MinTickUpdatePacket packet(String err, int tdate, int ls, String... list) {
        MinTickUpdatePacket.Data d = new MinTickUpdatePacket.Data(tdate, 845, 0, 130, 0, 130, 0,
                100, 200, 10, 20, ls, new MinTickUpdatePacket.MinTickData(list));
        return new MinTickUpdatePacket(1, err, "", "2330.TW", "Close", 0, FreqType.MIN_5.getVersionCode(), d);
    }

    @Test
    public void fiveMinuteBars() {
        SymbolStore store = new SymbolStore();
        SymbolId sid = null;

        TickCache cache = store.setMinTick(sid, packet("", 20240105, 1000,
                "0000", "1000", "5-5000",
                "0004", "1010", "2-2020",      // same 5-minute slot as 0000: replaces it
                "0130", "1020", "3-3000"));
        assertEquals(FreqType.MIN_5, cache.mFreqType);
        assertEquals(5, cache.mTimeFreq);
        assertEquals(2, cache.mRecords.size());

        SparseObjectCache first = cache.mRecords.get(1);
        assertEquals(1010, first.getValue(48));
        assertEquals(2000L, first.getValue(51));      // volume times the lot size
        assertEquals(2020L, first.getValue(229));
        SparseObjectCache last = cache.mRecords.get(19);   // 01:30 is 90 minutes in: slot 90 / 5 + 1
        assertEquals(101500, last.getValue(47));       // 08:45 + 01:30

        // the same kind and frequency go to the same cache; a new trade date starts it afresh
        assertSame(cache, store.setMinTick(sid, packet("", 20240108, 0, "0010", "990", "7-700")));
        assertEquals(1, cache.mRecords.size());
        assertEquals(7L, cache.mRecords.get(3).getValue(51));   // no lot size: factor 1

        // a packet with an error code is refused
        assertNull(store.setMinTick(sid, packet("E1", 20240108, 0, "0015", "1", "1-1")));
    }
}
