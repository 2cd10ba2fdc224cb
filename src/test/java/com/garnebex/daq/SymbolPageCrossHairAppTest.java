package com.garnebex.daq;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.garnebex.djcoreapp.R;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapHolder;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapSurfaceView;

/**
 * The trend chart's cross-hair: after the chart's expand button, a long press on the line draws
 * the cross-hair (its line and time). (A class of its own: see SymbolPageAlertAppTest.)
 */
@Config(qualifiers = "w411dp-h891dp", shadows = SymbolPageChartAppTest.BitmapSurfaceView.class)
public class SymbolPageCrossHairAppTest extends AppDriver {

	@Test
	public void showsTheCrossHairOnATouch() throws Exception {
		BitmapHolder surface = SymbolPageChartAppTest.trendSurface(this);
		android.view.SurfaceView chart = surface.view;
		// the chart's expand button, then a long press on the line: the cross-hair, its line and time
		activity.findViewById(R.id.id_symbol_subpage_chartmode_adjust_size_btn).performClick();
		SymbolPageAppTest.idle(3000);
		assertTrue("the expanded chart draws nothing", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-trend-expanded") > 500);
		Bitmap before = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		long t = SystemClock.uptimeMillis();
		float x = chart.getWidth() / 3f, y = chart.getHeight() / 3f;
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		SymbolPageAppTest.idle(1500);
		SymbolPageChartAppTest.drawn(this, surface, "symbol-page-crosshair");
		int changed = 0;
		for (int i = 0; i < before.getWidth(); i++) for (int j = 0; j < before.getHeight(); j++) if (before.getPixel(i, j) != surface.bitmap.getPixel(i, j)) changed++;
		assertTrue("no cross-hair drawn on the touch: " + changed + " pixels changed", changed > 300);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
