package com.garnebex.djchartmode.dataagent.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.model.HistItem;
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
 * The day bars of the older TA chart: stored history rows merged with the quote's bar, newest
 * first. A quote whose day is already stored adds nothing; a new day arriving later goes in front.
 */
@RunWith(RobolectricTestRunner.class)
public class HistMergeConverterTest {

    private static HistItem hist(long date, double close) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(date);
        out.writeDouble(close);   // open
        out.writeDouble(close);   // high
        out.writeDouble(close);   // low
        out.writeDouble(close);   // close
        out.writeDouble(1000);    // volume
        return new HistItem(new DataInputWrapper(new ByteArrayInputStream(bytes.toByteArray())));
    }

    private static KLineItem quote(String date, double close) {
        return new KLineItem(date, close, close, close, close, 500);
    }

    private static String dateAt(HistMergeConverter merge, int i) {
        return ((KLineItem) merge.getObjects().get(i)).mDate;
    }

    @Test
    public void aQuoteOfAStoredDayAddsNoBar() throws IOException {
        HistMergeConverter merge = new HistMergeConverter();
        merge.setHistItems(new ArrayList<>(Arrays.asList(hist(20240103, 12), hist(20240102, 11))));
        merge.setRTItems(new ArrayList<>(Arrays.asList(quote("20240103", 12.5))));
        merge.setAckDate("20240103");

        merge.checkAckDate("2330");
        assertTrue(merge.setConvertReady());

        assertTrue(merge.isRTInfoExistInDB());
        assertEquals(2, merge.getObjectCount());
        assertEquals("20240103", dateAt(merge, 0));
        assertEquals(12.0, ((KLineItem) merge.getObjects().get(0)).mClose, 0);
        assertEquals(0, merge.getHistUpdateStart());
        assertEquals(1, merge.getHistUpdateEnd());
    }

    @Test
    public void aNewStoredDayGoesInFrontOfTheBars() throws IOException {
        HistMergeConverter merge = new HistMergeConverter();
        merge.setHistItems(new ArrayList<>(Arrays.asList(hist(20240102, 11), hist(20240101, 10))));
        merge.setRTItems(new ArrayList<>(Arrays.asList(quote("20240102", 11))));
        merge.setAckDate("20240102");
        merge.checkAckDate("2330");
        merge.setConvertReady();

        // The next day is stored and acknowledged: one more history row, newest first.
        merge.setHistItems(new ArrayList<>(Arrays.asList(hist(20240103, 12), hist(20240102, 11),
                hist(20240101, 10))));
        merge.setRTItems(new ArrayList<>(Arrays.asList(quote("20240103", 12))));
        merge.setAckDate("20240103");
        merge.checkAckDate("2330");
        assertTrue(merge.setConvertReady());

        assertEquals(3, merge.getObjectCount());
        assertEquals("20240103", dateAt(merge, 0));
        assertEquals("20240101", dateAt(merge, 2));
        // The new bar is reported as both updated and added at index 0.
        assertEquals(0, merge.getRTAddStart());
        assertEquals(0, merge.getRTAddEnd());
    }
}
