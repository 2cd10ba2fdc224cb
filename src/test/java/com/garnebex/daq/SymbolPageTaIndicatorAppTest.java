package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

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
		// a tap on the main chart's indicator title, at the chart's top left
		float x = activity.getResources().getDimensionPixelSize(R.dimen.dimen_ta_mode_title_indicator_title_width) / 2f;
		float y = activity.getResources().getDimensionPixelSize(R.dimen.dimen_ta_mode_title_indicator_height_main_chart) / 2f;
		long t = SystemClock.uptimeMillis();
		surface.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		TAParamView chooser = waitFor(TAParamView.class);
		assertNotNull("no indicator chooser on a tap on the indicator title", chooser);
		ListView list = chooser.findViewById(R.id.id_symbol_ta_mainchart_list);
		// its list of main chart indicators (ta_v2.json's), and BBand picked there
		View row = await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) if (seen(list.getChildAt(i)) && shownText(list.getChildAt(i), "BBand") != null) return list.getChildAt(i);
			return null;
		});
		System.out.println("indicator chooser: " + save("symbol-page-ta-chooser.png"));
		assertNotNull("the chooser lists no BBand", row);
		list.performItemClick(row, list.getPositionForView(row), 0);
		chooser.findViewById(R.id.id_ta_setting_close).performClick();
		SymbolPageChartAppTest.TextCanvas.texts.clear();
		SymbolPageAppTest.idle(5000);
		// the main chart's title gives BBand's bands (its lookup texts), and its lines are drawn over the K bars
		String band = String.format(activity.getString(R.string.string_TAT_BBand_LookupUB), "");
		assertTrue("the main chart's title gives no BBand values", SymbolPageChartAppTest.TextCanvas.texts.stream().anyMatch(text -> text.startsWith(band)));
		assertTrue("the TA chart draws nothing after the pick", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-ta-indicator") > 500);
		int changed = 0;
		for (int i = 0; i < before.getWidth(); i++) for (int j = 0; j < before.getHeight() / 2; j++) if (before.getPixel(i, j) != surface.bitmap.getPixel(i, j)) changed++;
		assertTrue("the main chart keeps its indicator: " + changed + " pixels changed", changed > 1000);
	}
}
