package com.garnebex.djtamodule.dataagent.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.QuoteRecord;
import com.garnebex.djcore.util.DataInputWrapper;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Aligator;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MA;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MTM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The moving average line of the TA chart, computed over bars the test gives. Index 0 is the
 * newest bar; the line is seeded with the simple average of the oldest full window and then
 * smoothed towards each newer close with the factor 2 / (period + 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MovingAverageConverterTest {

    private static KLineItem bar(String date, double close) {
        return new KLineItem(date, close, close, close, close, 1000);
    }

    /** Bars newest first, merged the way the chart merges them before converting. */
    private static RealTimeMergeConverter bars(KLineItem... newestFirst) {
        RealTimeMergeConverter kline = new RealTimeMergeConverter();
        Vector<KLineItem> items = new Vector<>();
        for (KLineItem item : newestFirst) {
            items.add(item);
        }
        kline.setRTItems(items);
        kline.checkAckDate("2330");
        kline.markConvertReady();
        return kline;
    }

    private static MovingAverageConverter converter(RealTimeMergeConverter kline, int period) {
        TAParam_MA param = new TAParam_MA();
        param.m_periods[0] = period;
        MovingAverageConverter ma = new MovingAverageConverter();
        ma.setParam(param);
        ma.setKLineInfo(kline);
        ma.markConvertReady();
        return ma;
    }

    @Test
    public void threeBarLineOverFiveCloses() {
        // Closes, oldest to newest: 10, 11, 12, 14, 15.
        MovingAverageConverter ma = converter(bars(bar("20240105", 15), bar("20240104", 14),
                bar("20240103", 12), bar("20240102", 11), bar("20240101", 10)), 3);

        // Seed at the oldest full window: (12 + 11 + 10) / 3 = 11.
        assertEquals(11.0, ma.getValueAt(2, 0), 1e-9);
        // Factor 2 / (3 + 1) = 0.5: 11 + 0.5 * (14 - 11) = 12.5, then 12.5 + 0.5 * (15 - 12.5) = 13.75.
        assertEquals(12.5, ma.getValueAt(1, 0), 1e-9);
        assertEquals(13.75, ma.getValueAt(0, 0), 1e-9);
        // The two oldest bars have no full window behind them.
        assertEquals(DataConverter.ERROR_VALUE, ma.getValueAt(3, 0), 0);
    }

    @Test
    public void aLineLongerThanTheBarsStaysEmpty() {
        MovingAverageConverter ma = converter(bars(bar("20240103", 12), bar("20240102", 11),
                bar("20240101", 10)), 3);

        assertEquals(11.0, ma.getValueAt(0, 0), 1e-9);
        // Line 1 keeps its default period of 10: three bars are not enough.
        assertEquals(DataConverter.ERROR_VALUE, ma.getValueAt(0, 1), 0);
    }

    @Test
    public void mtmLinesEmptyWhenTheNextBarsAreTooFew() {
        TAParam_MTM param = new TAParam_MTM();
        param.mDay = 3;
        MtmConverter mtm = new MtmConverter();
        mtm.setParam(param);
        mtm.setKLineInfo(bars(bar("20240105", 15), bar("20240104", 14), bar("20240103", 12),
                bar("20240102", 11), bar("20240101", 10)));
        mtm.markConvertReady();
        // The newest close less the close three bars before: 15 - 11 = 4.
        assertEquals(4.0, mtm.getValueAt(0, 0), 1e-9);

        // Three bars of another symbol are too few for a 3-day MTM: no value of the last ones stays.
        mtm.setKLineInfo(bars(bar("20240105", 30), bar("20240104", 29), bar("20240103", 28)));
        mtm.markConvertReady();
        assertEquals(DataConverter.ERROR_VALUE, mtm.getValueAt(0, 0), 0);
    }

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

    @Test
    public void anAlligatorLineReachingItsPeriodByRealtimeBars() throws IOException {
        // Ten stored minutes and the realtime 09:11: eleven bars, fewer than the jaw's 13.
        MinKLineConverter kline = new MinKLineConverter();
        Vector<QuoteRecord> hist = new Vector<>();
        for (int i = 0; i < 10; i++) {
            hist.add(minute(910 - i, 10 + i));
        }
        kline.setHistItems(hist);
        Vector<KLineItem> rt = new Vector<>();
        rt.add(bar("202401050911", 9));
        kline.setRTItems(rt);
        kline.checkAckDate("20240105");
        kline.markConvertReady();
        AlligatorConverter alligator = new AlligatorConverter();
        alligator.setParam(new TAParam_Aligator());
        alligator.setKLineInfo(kline);
        alligator.markConvertReady();

        // 09:12 and 09:13 arrive: thirteen bars, the jaw's period.
        rt.add(0, bar("202401050912", 8));
        rt.add(0, bar("202401050913", 7));
        kline.setRTItems(rt);
        kline.checkAckDate("20240105");
        kline.markConvertReady();

        assertTrue(alligator.markConvertReady());
        // The jaw needs 13 + 8 bars to be drawn; the lip (5, shifted 3) has 13 - 5 - 3 + 1 points.
        assertEquals(0, alligator.getObjectCountFor(0));
        assertEquals(6, alligator.getObjectCountFor(2));
    }

    @Test
    public void theWeeklyBarsTellTheYearsApart() {
        WeeklyRealTimeMerger weekly = new WeeklyRealTimeMerger();
        // Week 1 of 2024 and week 1 of 2025 are two weeks; 31 Dec 2024 and 2 Jan 2025 share one.
        assertFalse(weekly.isSameWeek(new GregorianCalendar(2024, 0, 3).getTime(), new GregorianCalendar(2025, 0, 2).getTime()));
        assertTrue(weekly.isSameWeek(new GregorianCalendar(2024, 11, 31).getTime(), new GregorianCalendar(2025, 0, 2).getTime()));
    }
}
