/*
 * Runs the older TA chart's data side end to end: one day's minute bars go into the converter
 * manager, become the K line, and feed index converters such as MA, VR and Alligator. The K line
 * must be converted before an index converter can be created. Each index test derives its expected
 * point counts from the bar count and the period, for example 5 bars and a 3-bar MA give 5 - 3 + 1
 * = 3 values. The VR and Alligator tests drive RealtimeMinuteConverter directly, and check that a
 * realtime update keeps the index line counts right.
 */
package com.garnebex.djchartmode.dataagent.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.QuoteRecord;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DataInputWrapper;
import com.garnebex.djcoreview.ta.param.TAParam_Aligator;
import com.garnebex.djcoreview.ta.param.TAParam_MA;
import com.garnebex.djcoreview.ta.param.TAParam_VR;

import app.chart2.IndicatorType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data side of the older TA chart: minute bars handed to the converter manager become the
 * chart's K line (newest first) and the moving average line is computed over them.
 */
@RunWith(RobolectricTestRunner.class)
public class TADataConverterManagerTest {

    /**
     * Each test starts with the TA config from the app's assets in the shared object store.
     */
    @Before
    public void loadTaConfig() throws Exception {
        UIConfig config = new UIConfig();
        config.loadXTAConfig(RuntimeEnvironment.getApplication().getAssets().open("appfiles/ta_v2.json"));
        AppObjectStore.put(DataTableType.UIConfig, config);
    }

    /**
     * The fields are written in the same order as a stored minute bar: date, HHMM time, the four
     * prices all set to close, and a volume of 100.
     */
    private static IntradayOhlcBar minute(long date, long time, double close) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(date);
        out.writeLong(time);
        out.writeDouble(close);   // open
        out.writeDouble(close);   // high
        out.writeDouble(close);   // low
        out.writeDouble(close);   // close
        out.writeDouble(100);     // volume
        return new IntradayOhlcBar(new DataInputWrapper(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** Closes newest first: 15, 14, 12, 11, 10 (09:05 back to 09:01). */
    private static TADataConverterManager managerWithFiveMinutes(List<int[]> klineUpdates) throws IOException {
        TADataConverterManager manager = new TADataConverterManager();
        manager.setSymbolID("2330");
        manager.setFreq(FreqType.MIN_1);
        // Only the history start and end reach the list; the realtime and added ranges are
        // dropped.
        manager.setKLineDataEventCallback((histStart, histEnd, rtStart, rtEnd, addStart, addEnd) ->
                klineUpdates.add(new int[]{histStart, histEnd}));
        double[] closes = {15, 14, 12, 11, 10};
        for (int i = 0; i < closes.length; i++) {
            // Bars are added newest first: i = 0 gives 09:05 with close 15, and i = 4 gives 09:01
            // with close 10.
            manager.addHistItem(minute(20240105, 905 - i, closes[i]));
        }
        return manager;
    }

    @Test
    public void minuteBarsBecomeTheKLineNewestFirst() throws IOException {
        List<int[]> updates = new ArrayList<>();
        TADataConverterManager manager = managerWithFiveMinutes(updates);

        // The K line must be converted before any index converter.
        assertTrue(manager.convertKLine(IndicatorType.MID_1MinData));

        assertTrue(manager.isCurrentKLineDataReady());
        assertEquals(5, manager.getConverterCount(IndicatorType.MID_1MinData));
        // Index 0 is the newest bar, 09:05 with close 15, and index 4 is the oldest, 09:01 with
        // close 10.
        assertEquals(15.0, manager.getKLineItems(IndicatorType.MID_1MinData, 0, 0).get(0).getClose(), 0);
        assertEquals(10.0, manager.getKLineItems(IndicatorType.MID_1MinData, 4, 4).get(0).getClose(), 0);
        // The chart is told that the whole history range changed.
        assertEquals(1, updates.size());
        // The single reported range, 0 to 4, covers all five bars.
        assertEquals(0, updates.get(0)[0]);
        assertEquals(4, updates.get(0)[1]);
    }

    @Test
    public void simpleMovingAverageOverTheGivenBars() throws IOException {
        TADataConverterManager manager = managerWithFiveMinutes(new ArrayList<>());
        manager.convertKLine(IndicatorType.MID_1MinData);
        TAParam_MA param = new TAParam_MA();
        param.m_periods[0] = 3;

        assertTrue(manager.createIndexConverter(IndicatorType.MID_MA, param));

        // Line 0, newest window first: (15+14+12)/3, (14+12+11)/3, (12+11+10)/3.
        assertEquals(41.0 / 3, manager.getConverterDoubleValue(IndicatorType.MID_MA, 0, 0), 1e-9);
        // 14 + 12 + 11 = 37, divided by 3.
        assertEquals(37.0 / 3, manager.getConverterDoubleValue(IndicatorType.MID_MA, 0, 1), 1e-9);
        // 12 + 11 + 10 = 33, and 33 / 3 = 11.
        assertEquals(11.0, manager.getConverterDoubleValue(IndicatorType.MID_MA, 0, 2), 1e-9);
        // Five bars and a period of 3 leave 5 - 3 + 1 = 3 values.
        assertEquals(3, manager.getConverterIntValue(IndicatorType.MID_MA, 0));
        // Line 1 keeps its 10-bar period: five bars give it no value.
        assertEquals(0, manager.getConverterIntValue(IndicatorType.MID_MA, 1));
        // A line with no values returns DataConverter.ERROR_VALUE instead of a number.
        assertEquals(DataConverter.ERROR_VALUE, manager.getConverterDoubleValue(IndicatorType.MID_MA, 1, 0), 0);
    }

    @Test
    public void aPeriodRaisedAboveTheBarsEmptiesItsLine() throws IOException {
        // An MA line with period 3 is built first, so the rebuild with period 6 has to replace its
        // three values.
        TADataConverterManager manager = managerWithFiveMinutes(new ArrayList<>());
        manager.convertKLine(IndicatorType.MID_1MinData);
        TAParam_MA param = new TAParam_MA();
        param.m_periods[0] = 3;
        manager.createIndexConverter(IndicatorType.MID_MA, param);
        TAParam_MA longer = new TAParam_MA();
        longer.m_periods[0] = 6;

        // Rebuilding still succeeds when the new period leaves the line empty.
        assertTrue(manager.createIndexConverter(IndicatorType.MID_MA, longer));

        // Five bars give a 6-bar line no value; the 3-bar averages are not shown under it.
        assertEquals(0, manager.getConverterIntValue(IndicatorType.MID_MA, 0));
        assertEquals(DataConverter.ERROR_VALUE, manager.getConverterDoubleValue(IndicatorType.MID_MA, 0, 0), 0);
    }

    @Test
    public void aVRPeriodEqualToTheBarsTakesARealtimeUpdate() throws IOException {
        // Two stored minutes and the realtime 09:04: three bars, as many as the VR period.
        RealtimeMinuteConverter kline = new RealtimeMinuteConverter();
        // Two stored bars plus the realtime 09:04 give three K line bars.
        kline.setHistItems(new ArrayList<>(Arrays.asList(minute(20240105, 903, 12), minute(20240105, 902, 11))));
        kline.setRTItems(new ArrayList<>(Arrays.asList(new KLineItem("202401050904", 13, 13, 13, 13, 50))));
        kline.checkAckDate("20240105");
        kline.setConvertReady();
        TAParam_VR param = new TAParam_VR();
        param.mDay = 3;
        VRConverter vr = new VRConverter();
        vr.setParam(param);
        vr.setKLineInfo(kline);
        vr.setConvertReady();

        // 09:04 trades again: the realtime bar changes, no bar is added.
        kline.setRTItems(new ArrayList<>(Arrays.asList(new KLineItem("202401050904", 13, 14, 13, 14, 80))));
        // The update is reported at index 0, the realtime bar that changed, so the bar count stays
        // at 3.
        kline.setServerRTItemUpdateRange(0, 0, 0);
        kline.setConvertReady();

        assertTrue(vr.setConvertReady());
        assertEquals(0, vr.getObjectCountAt(0));
    }

    @Test
    public void anAlligatorLineReachingItsPeriodByRealtimeBars() throws IOException {
        // Ten stored minutes and the realtime 09:11: eleven bars, fewer than the jaw's 13.
        RealtimeMinuteConverter kline = new RealtimeMinuteConverter();
        // i = 0 gives 09:10 with close 10, down to i = 9 at 09:01 with close 19, newest first.
        ArrayList<QuoteRecord> hist = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            hist.add(minute(20240105, 910 - i, 10 + i));
        }
        kline.setHistItems(hist);
        // The realtime 09:11 with close 9 makes eleven bars.
        kline.setRTItems(new ArrayList<>(Arrays.asList(new KLineItem("202401050911", 9, 9, 9, 9, 50))));
        kline.checkAckDate("20240105");
        kline.setConvertReady();
        AlligatorAgent alligator = new AlligatorAgent();
        alligator.setParam(new TAParam_Aligator());
        alligator.setKLineInfo(kline);
        alligator.setConvertReady();

        // 09:12 and 09:13 arrive: thirteen bars, the jaw's period.
        kline.setRTItems(new ArrayList<>(Arrays.asList(new KLineItem("202401050913", 7, 7, 7, 7, 50),
                new KLineItem("202401050912", 8, 8, 8, 8, 50), new KLineItem("202401050911", 9, 9, 9, 9, 50))));
        // The acknowledged date is given again after the new realtime items are set, as in the
        // first merge.
        kline.checkAckDate("20240105");
        kline.setConvertReady();

        // The alligator recomputes once the K line has grown to thirteen bars.
        assertTrue(alligator.setConvertReady());
        // The jaw needs 13 + 8 bars to be drawn; the lip (5, shifted 3) has 13 - 5 - 3 + 1 points.
        assertEquals(0, alligator.getObjectCountAt(0));
        // Index 2 is the lip, so its count is the 6 given by 13 - 5 - 3 + 1.
        assertEquals(6, alligator.getObjectCountAt(2));
    }

    @Test
    public void anIndexLineNeedsTheKLineFirst() throws IOException {
        // The K line is never converted here.
        TADataConverterManager manager = managerWithFiveMinutes(new ArrayList<>());

        // Without a converted K line the MA converter is refused and is not marked ready.
        assertFalse(manager.createIndexConverter(IndicatorType.MID_MA, new TAParam_MA()));
        assertFalse(manager.isConverterReady(IndicatorType.MID_MA));
    }
}
