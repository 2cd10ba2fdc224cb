/*
 * Checks that the older TA chart's data wrapper cuts a history update down to the bar range the
 * chart last asked for. Before the wrapper is built, the setup puts the TA config from the app's
 * assets into the shared object store. It then records every list the wrapper hands to its
 * callback. The test sets a request range, pushes one status whose range runs past it, runs the
 * main looper and reads the newest delivered status.
 */
package com.garnebex.djchartmode.dataagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnebex.djchartmode.dataagent.data.TADataAgentListener.UpdateStatus;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.UIConfig;

import app.chart2.IndicatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The window of the older TA chart: the wrapper keeps the range of bars the chart asked for and
 * clips data updates to it before handing them to the chart on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TADataAgentWrapperTest {

    /**
     * Each onDataUpdate call appends its list here, so the newest delivery is always the last
     * element.
     */
    private final List<List<UpdateStatus>> delivered = new ArrayList<>();
    private TADataAgentWrapper wrapper;

    @Before
    public void wrapperWithPagesOf50() throws Exception {
        // The config is stored under DataTableType.UIConfig before the wrapper exists, so it is
        // already in place when the wrapper is constructed.
        UIConfig config = new UIConfig();
        config.loadXTAConfig(RuntimeEnvironment.getApplication().getAssets().open("appfiles/ta_v2.json"));
        AppObjectStore.put(DataTableType.UIConfig, config);

        // The callback ignores symbol info and only keeps the update lists.
        wrapper = new TADataAgentWrapper(null, null, 50, new TADataAgentApi.DataCallback() {
            @Override
            public void onSymbolInfoReady(StockDetail stockDetail) {
            }

            @Override
            public void onDataUpdate(List<UpdateStatus> list) {
                delivered.add(list);
            }
        });
    }

    private UpdateStatus lastDelivered() {
        // Posted deliveries run only when the main looper is idled, so this must come before
        // reading. If nothing was delivered, get(-1) throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        List<UpdateStatus> list = delivered.get(delivered.size() - 1);
        return list.get(0);
    }

    @Test
    public void anUpdatePastTheWindowIsClippedToIt() {
        // The chart asks for bars 0 to 40.
        wrapper.setUIRequestRange(0, 40);

        // Only the history range is set, 0 to 120, which reaches 80 bars past the requested end.
        wrapper.onStatusUpdate(Collections.singletonList(
                new UpdateStatus(IndicatorType.MID_DayData, 0, 120, -1, -1, -1, -1)));

        UpdateStatus status = lastDelivered();
        assertEquals(0, status.UPDATE_HIST_START);
        // The end is cut to the window: 120 becomes 40, while the start of 0 already lies inside
        // it.
        assertEquals(40, status.UPDATE_HIST_END);
    }
}
