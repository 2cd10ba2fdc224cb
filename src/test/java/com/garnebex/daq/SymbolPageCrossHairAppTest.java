package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.os.SystemClock;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

import com.garnebex.djcoreapp.R;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapHolder;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapSurfaceView;

/**
 * The trend chart's cross-hair: a long press on the chart as the user first sees it draws the
 * cross-hair (its line and time) and the value window above the chart; a press on the TA chart that a parent cancels
 * draws none. (A class of its own: see SymbolPageAlertAppTest.)
 */
@Config(qualifiers = "w411dp-h891dp", shadows = {SymbolPageChartAppTest.BitmapSurfaceView.class, SymbolPageChartAppTest.TextCanvas.class})
public class SymbolPageCrossHairAppTest extends AppDriver {

	@BeforeClass
	public static void marketSteppedByTheTest() {
		System.setProperty("stub.quote.play", "0");
	}

	@Test
	public void showsTheCrossHairOnATouch() throws Exception {
		// the market stepped to 2330's trade of 09:45 (its 12th) before the page opens, so the page has the day at once
		while (stubs.quote.market().book("2330,1").ticks.size() < 12) stubs.quote.playNext();
		BitmapHolder surface = SymbolPageChartAppTest.trendSurface(this);
		android.view.SurfaceView chart = surface.view;
		// the day's high framed: the chart drawn with the day
		SymbolPageChartAppTest.awaitColour(surface, activity.getColor(R.color.color_CHA_HighFrameFG_bg), 1);
		// the chart as the user first sees it, then a long press on the line: the cross-hair, its line and time
		assertTrue("the chart draws nothing", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-trend-first") > 500);
		Bitmap before = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		long t = SystemClock.uptimeMillis();
		// right of the line's last point, 09:45 (the stand-in plays no trade of its own here)
		float x = chart.getWidth() / 3f - 5, y = chart.getHeight() / 3f;
		List<String> texts = SymbolPageChartAppTest.TextCanvas.texts;
		texts.clear();
		// what the press changed: the top strip (the value window, its height the chart's lookup space), drawn by the chart's own thread when it gets to it
		int top = activity.getResources().getDimensionPixelSize(R.dimen.dimen_chart_mode_lookup_height);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		await(() -> SymbolPageChartAppTest.changed(before, surface.bitmap, 0, top) > 1000 ? surface : null);
		SymbolPageAppTest.idle(500);
		SymbolPageChartAppTest.drawn(this, surface, "symbol-page-crosshair");
		// then the column of most changes below it (the line), beside the line in the time axis' rows (its time)
		Bitmap after = surface.bitmap;
		int w = after.getWidth(), h = after.getHeight(), window = SymbolPageChartAppTest.changed(before, after, 0, top);
		int lineX = 0, line = 0, time = 0;
		for (int i = 0; i < w; i++) {
			int n = 0;
			for (int j = top; j < h; j++) if (before.getPixel(i, j) != after.getPixel(i, j)) n++;
			if (n > line) { line = n; lineX = i; }
		}
		for (int i = Math.max(0, lineX - 30); i < Math.min(w, lineX + 30); i++) for (int j = h - 25; j < h; j++) if (Math.abs(i - lineX) > 1 && before.getPixel(i, j) != after.getPixel(i, j)) time++;
		System.out.println("cross-hair: window " + window + ", line x " + lineX + " " + line + " px, time " + time);
		assertTrue("no value window drawn on the touch: " + window, window > 1000);
		assertTrue("no cross-hair line drawn: " + line + " of " + (h - top), line > (h - top) / 2);
		assertTrue("no time under the cross-hair: " + time, time > 50);
		// the window's time, quantity and total quantity: that minute's volume and the day's to it, in lots
		String minute = texts.get(texts.lastIndexOf(activity.getString(R.string.string_GEN_Time)) + 1);
		String quantity = texts.get(texts.lastIndexOf(activity.getString(R.string.string_TRA_Qty)) + 1);
		String total = texts.get(texts.lastIndexOf(activity.getString(R.string.string_TRA_TotalQty)) + 1);
		assertEquals("the window's quantities are not the minute's and the day's (trades.txt: 2330 at 09:45)", "09:45 130lots 3858lots", minute + " " + quantity + " " + total);
		chart.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A press on the TA chart's K bars that a parent takes over (a cancel, not a lift) draws no cross-hair after the long press's delay. */
	@Test
	public void drawsNoCrossHairOnACancelledPress() throws Exception {
		BitmapHolder surface = SymbolPageChartAppTest.taSurface(this);
		android.view.SurfaceView chart = surface.view;
		Bitmap before = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		long t = SystemClock.uptimeMillis();
		float x = chart.getWidth() / 2f, y = chart.getHeight() / 4f;
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, x, y, 0));
		SymbolPageAppTest.idle(5000);
		// the column of most changes (a cross-hair's line runs down the whole chart)
		Bitmap after = surface.bitmap;
		int line = 0;
		for (int i = 0; i < after.getWidth(); i++) line = Math.max(line, column(before, after, i));
		SymbolPageChartAppTest.drawn(this, surface, "symbol-page-ta-cancelled-press");
		assertTrue("a cross-hair drawn after a cancelled press: " + line + " px of " + after.getHeight(), line < after.getHeight() / 2);
	}

	private static int column(Bitmap before, Bitmap after, int x) {
		int n = 0;
		for (int j = 0; j < after.getHeight(); j++) if (before.getPixel(x, j) != after.getPixel(x, j)) n++;
		return n;
	}
}
