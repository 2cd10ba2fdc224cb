package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import com.garnebex.djcoreapp.R;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapHolder;
import com.garnebex.djtamodule.ta.param.TAParamView;

/**
 * The TA chart's indicator chooser: a tap on the main chart's indicator title opens it, and
 * another indicator picked there is drawn. (A class of its own: the picked indicator is kept in
 * the app's preferences, which the next test's TA chart in the same JVM would read.)
 */
@Config(qualifiers = "w411dp-h891dp", shadows = {SymbolPageChartAppTest.BitmapSurfaceView.class, SymbolPageTaIndicatorAppTest.RealTabHost.class, SymbolPageTaIndicatorAppTest.RealTabSpec.class, SymbolPageChartAppTest.TextCanvas.class})
public class SymbolPageTaIndicatorAppTest extends AppDriver {

	/** The host's TabHost and its tabs as they are (Robolectric's stand-ins make no tab content and find the TabWidget only in the activity's window). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	public void picksAnotherIndicator() throws Exception {
		BitmapHolder surface = SymbolPageChartAppTest.taSurface(this);
		Bitmap before = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// the main chart's list (ta_v2.json's main chart indicators), and BBand picked there
		pick(surface, 0, R.id.id_symbol_ta_mainchart_list, "BBand");
		// the main chart's title gives BBand's bands (its lookup texts), and its lines are drawn over the K bars
		assertDrawn(R.string.string_TAT_BBand_LookupUB, "");
		assertTrue("the TA chart draws nothing after the pick", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-ta-indicator") > 500);
		assertTrue("the main chart keeps its indicator", changed(before, surface, 0) > 1000);
	}

	@Test
	public void picksSubChartIndicators() throws Exception {
		BitmapHolder surface = SymbolPageChartAppTest.taSurface(this);
		Bitmap volume = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// the sub chart's tab of the chooser lists the indicators computed from the K bars; KD, then MACD, picked there
		pick(surface, 1, R.id.id_symbol_ta_subchart_list, "KD");
		assertDrawn(R.string.string_TAT_KD_Lookup_K, 9, 3);
		assertTrue("the sub chart draws nothing after KD", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-ta-kd") > 500);
		assertTrue("the sub chart keeps Volume", changed(volume, surface, 1) > 1000);
		Bitmap kd = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		pick(surface, 1, R.id.id_symbol_ta_subchart_list, "MACD");
		assertDrawn(R.string.string_TAT_MACD_Lookup_DIF, 12, 26);
		assertTrue("the sub chart draws nothing after MACD", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-ta-macd") > 500);
		assertTrue("the sub chart keeps KD", changed(kd, surface, 1) > 1000);
	}

	/** A tap on the main chart's indicator title opens the chooser; the row named there in the given tab's list is picked. */
	private void pick(BitmapHolder surface, int tab, int listId, String name) throws Exception {
		// a tap on the main chart's indicator title, at the chart's top left
		float x = activity.getResources().getDimensionPixelSize(R.dimen.dimen_ta_mode_title_indicator_title_width) / 2f;
		float y = activity.getResources().getDimensionPixelSize(R.dimen.dimen_ta_mode_title_indicator_height_main_chart) / 2f;
		long t = SystemClock.uptimeMillis();
		surface.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		TAParamView chooser = waitFor(TAParamView.class);
		assertNotNull("no indicator chooser on a tap on the indicator title", chooser);
		// the tab once the chooser has its lists (it gets them after it opens)
		ListView main = chooser.findViewById(R.id.id_symbol_ta_mainchart_list);
		assertNotNull("the chooser lists no main chart indicators", await(() -> main.getChildCount() > 0 ? main : null));
		((TabHost) chooser.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		ListView list = chooser.findViewById(listId);
		View row = await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) if (seen(list.getChildAt(i)) && shownText(list.getChildAt(i), name) != null) return list.getChildAt(i);
			return null;
		});
		System.out.println("indicator chooser: " + save("symbol-page-ta-chooser-" + tab + ".png"));
		assertNotNull("the chooser lists no " + name, row);
		// the pick closes the chooser (its close button then would close the symbol page under it)
		list.performItemClick(row, list.getPositionForView(row), 0);
		SymbolPageChartAppTest.TextCanvas.texts.clear();
		SymbolPageAppTest.idle(5000);
		assertTrue("the chart is not seen after the pick", seen(surface.view));
	}

	/** The chart's title draws the indicator's lookup text (the string with these parameters, before its value). */
	private void assertDrawn(int format, Object... args) {
		String label = String.format(activity.getString(format), args);
		assertTrue("the chart's title gives no " + label + ": " + SymbolPageChartAppTest.TextCanvas.texts, SymbolPageChartAppTest.TextCanvas.texts.stream().anyMatch(text -> text.startsWith(label)));
	}

	/** The pixels changed in the chart's top (0) or bottom (1) half. */
	private static int changed(Bitmap before, BitmapHolder surface, int half) {
		int h = before.getHeight() / 2;
		return SymbolPageChartAppTest.changed(before, surface.bitmap, half * h, (half + 1) * h);
	}
}
