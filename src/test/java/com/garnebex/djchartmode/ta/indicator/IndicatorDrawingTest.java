package com.garnebex.djchartmode.ta.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.dataagent.data.TADataConverterManager;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djchartmode.ta.tickstore.BarTimeAxis;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.IntradayOhlcBar;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DataInputWrapper;
import com.garnebex.djcoreview.ta.param.TAParam_MA;

import app.chart.style.ChartTheme2;
import app.chart2.IndicatorType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import price.step.VolumeScaleCalculator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The older TA chart draws an indicator from bars: the factory's MA drawer takes the line the
 * converter computed over the given closes and strokes it at the bars' x slots and the values'
 * heights on the price scale.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndicatorDrawingTest {

    private TADataConverterManager manager;
    private TAParam_MA param;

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

    @Before
    public void threeBarAverageOverFiveCloses() throws Exception {
        AppDebug.setContext(RuntimeEnvironment.getApplication());
        UIConfig config = new UIConfig();
        config.loadXTAConfig(RuntimeEnvironment.getApplication().getAssets().open("appfiles/ta_v2.json"));
        AppObjectStore.put(DataTableType.UIConfig, config);

        manager = new TADataConverterManager();
        manager.setSymbolID("2330");
        manager.setFreq(FreqType.MIN_1);
        double[] closes = {15, 14, 12, 11, 10};   // newest first
        for (int i = 0; i < closes.length; i++) {
            manager.addHistItem(minute(905 - i, closes[i]));
        }
        manager.convertKLine(IndicatorType.MID_1MinData);
        param = new TAParam_MA();
        param.m_periods[0] = 3;
        param.m_enables[1] = false;
        param.m_enables[2] = false;
        manager.createIndexConverter(IndicatorType.MID_MA, param);
    }

    /** The chart reads indicator values through the agent; here they come from the manager. */
    private ITADataAgent agent() {
        return (ITADataAgent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ITADataAgent.class},
                (proxy, method, args) -> method.getName().equals("getValueAt")
                        ? manager.getConverterDoubleValue((IndicatorType) args[0], (int) args[1], (int) args[2])
                        : manager.getConverterIntValue((IndicatorType) args[0], (int) args[1]));
    }

    @Test
    public void theAverageLineIsDrawnThroughItsValues() {
        ThemeManager theme = ThemeManager.getInstance();
        BaseIndicator ma = IndicatorFactory.create(TechnicalIndicator.MA,
                ChartTheme2.create(RuntimeEnvironment.getApplication(), theme.getFont(9), theme.getFont(7)));
        ma.setTA(TechnicalIndicator.MA, param);
        ma.setSupport(true);
        ma.setTADataAgent(agent());
        ma.setRange(2, 3);                         // the three windows, index 0 the newest
        BarTimeAxis axis = new BarTimeAxis();
        axis.setRange(0, 200);
        axis.setCount(3);                          // slots at x = 50, 100, 150
        ma.setTimePosition(axis);
        PaddedPriceScale scale = new PaddedPriceScale(0, 0, 100, 0, true, 0);
        scale.isAboveValue(14);
        scale.isBelowValue(10);                    // 10 at y 100, 14 at y 0
        ma.setPricePosition(scale);

        ma.refresh();
        Bitmap bitmap = Bitmap.createBitmap(200, 110, Bitmap.Config.ARGB_8888);
        ma.drawIndicator(new Canvas(bitmap));

        int color = ma.getLineColor(0);
        // A bar's slot counts back from the range start, so the newest window is the rightmost:
        // (12+11+10)/3 = 11 at x 50, (14+12+11)/3 at x 100, (15+14+12)/3 at x 150.
        assertLineAt(bitmap, color, 50, 75);
        assertLineAt(bitmap, color, 100, scale.indexOfValue(37.0 / 3));
        assertLineAt(bitmap, color, 150, scale.indexOfValue(41.0 / 3));
        // Nothing is drawn right of the newest window.
        assertEquals(0, Color.alpha(bitmap.getPixel(180, scale.indexOfValue(41.0 / 3))));
    }

    @Test
    public void theIndexVolumeStepIsInTheUnitItsVolumesComeIn() {
        // The index's volumes come in 10,000s and show in 億: 4,000,000 is 400億, a step of 80億 is 800,000.
        VolumeScaleCalculator volume = new VolumeScaleCalculator(null);
        volume.calculateVolumeStep(MarketType.TW_TSE.getVersionCode(), 0, 4000000, 0, 4, 0);
        assertEquals(800000, volume.getVolumeStep(), 1e-6);
    }

    private static void assertLineAt(Bitmap bitmap, int color, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        assertTrue("no line at " + x + "," + y, Color.alpha(pixel) > 0);
        assertEquals(Color.red(color), Color.red(pixel), 40);
        assertEquals(Color.green(color), Color.green(pixel), 40);
        assertEquals(Color.blue(color), Color.blue(pixel), 40);
    }
}
