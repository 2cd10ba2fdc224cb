/*
 * Merges one realtime minute into two stored minute bars of the same day, 09:03 with close 12 and
 * 09:02 with close 11. It then checks the count, the order and the close of the merged K line
 * items. The helper calls the converter in a fixed order: stored bars, realtime items, the
 * acknowledged date, then setConvertReady. Only the realtime minute's time string changes between
 * the tests.
 */
package com.garnebex.djchartmode.dataagent.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.QuoteRecord;
import com.garnebex.djcore.util.DataInputWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The minute K line of the older TA chart: stored minute bars (newest first) merged with the
 * realtime minutes. A realtime minute newer than the stored ones goes in front; one that is already
 * stored adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeMinuteConverterTest {

    /**
     * The bytes follow the field order the IntradayOhlcBar stream constructor is given here: a
     * long date, fixed at 20240105; a long time written as a number such as 903; open, high, low
     * and close all equal to close; and a volume of 100.
     */
    private static IntradayOhlcBar minute(long time, double close) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(20240105);
        out.writeLong(time);
        for (int i = 0; i < 4; i++) {
            out.writeDouble(close);
        }
        out.writeDouble(100);
        return new IntradayOhlcBar(new DataInputWrapper(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * The realtime bar uses a yyyyMMddHHmm string, a close of 13 and a volume of 50, so its close
     * can be told apart from the stored ones.
     */
    private static RealtimeMinuteConverter merged(String realtimeMinute) throws IOException {
        RealtimeMinuteConverter converter = new RealtimeMinuteConverter();
        converter.setHistItems(new ArrayList<QuoteRecord>(Arrays.asList(minute(903, 12), minute(902, 11))));
        converter.setRTItems(new ArrayList<>(Arrays.asList(new KLineItem(realtimeMinute, 13, 13, 13, 13, 50))));
        // The acknowledged date is the stored bars' day, 20240105.
        converter.checkAckDate("20240105");
        assertTrue(converter.setConvertReady());
        return converter;
    }

    private static String dateAt(RealtimeMinuteConverter converter, int i) {
        return ((KLineItem) converter.getObjects().get(i)).mDate;
    }

    @Test
    public void aNewerRealtimeMinuteGoesInFront() throws IOException {
        RealtimeMinuteConverter converter = merged("202401050904");

        // 09:04 is later than the newest stored 09:03, so the minute counts as new.
        assertFalse(converter.isRTInfoExistInDB());
        // Two stored bars plus the one realtime bar give 3.
        assertEquals(3, converter.getObjectCount());
        assertEquals("202401050904", dateAt(converter, 0));
        assertEquals("202401050903", dateAt(converter, 1));
        // The oldest stored bar, 09:02 with close 11, ends up last.
        assertEquals(11.0, ((KLineItem) converter.getObjects().get(2)).mClose, 0);
        assertTrue(converter.isConvertReady());
    }

    @Test
    public void aStoredRealtimeMinuteAddsNothing() throws IOException {
        RealtimeMinuteConverter converter = merged("202401050903");

        // 202401050903 equals the stored 09:03 bar, so it is reported as already in storage.
        assertTrue(converter.isRTInfoExistInDB());
        assertEquals(2, converter.getObjectCount());
        assertEquals("202401050903", dateAt(converter, 0));
        // The item keeps the stored close of 12, not the realtime close of 13.
        assertEquals(12.0, ((KLineItem) converter.getObjects().get(0)).mClose, 0);
    }
}
