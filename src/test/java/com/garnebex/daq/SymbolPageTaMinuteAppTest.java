/*
 * Drives the TA sub-page from its day bars to its 5-minute bars and checks the change by pixels.
 * It copies the day chart first, opens the Min k tab's menu and saves a picture of that dialog. It
 * then clicks the menu's "5 min" row and compares the upper half of the new chart with the copy.
 * Last, it checks that the tab's text now names the period.
 */
package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.garnebex.djcoreapp.R;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapHolder;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

/**
 * The TA chart's minute bars. (A class of its own: the app's singletons carry the minute period
 * chosen here into the next test's TA chart in the same JVM.)
 */
@Config(qualifiers = "w411dp-h891dp", shadows = SymbolPageChartAppTest.BitmapSurfaceView.class)
public class SymbolPageTaMinuteAppTest extends AppDriver {

	/** The TA sub-page's tab Min k: its menu of minute periods; 5 minutes: the chart draws the 5-minute bars of the quote stand-in's day (op 13, a minute c). */
	@Test
	public void drawsTheMinuteBars() throws Exception {
		BitmapHolder surface = SymbolPageChartAppTest.taSurface(this);
		// The copy is a fixed snapshot: surface.bitmap is read again after the period changes, so
		// comparing with it directly would compare the chart with itself.
		Bitmap days = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		DJTabBar tabs = activity.findViewById(R.id.id_symbol_sub_page_ta_mode_tab_bar);
		tabs.getTabViewByName(activity.getString(R.string.string_UIT_Min_K)).performClick();
		SymbolPageAppTest.idle(1000);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(dialog.getWidth(), dialog.getHeight(), Bitmap.Config.ARGB_8888);
		dialog.draw(new Canvas(shot));
		write(shot, new File(save("symbol-page-ta-minute.png").getParentFile(), "symbol-page-ta-minute-menu.png"));
		ListView menu = dialog.findViewById(R.id.id_ta_toolbar_minute_table);
		View five = null;
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView label = menu.getChildAt(i).findViewById(R.id.id_minute_label);
			// Rows with zero height are skipped. If several rows match, the last one wins.
			if (label.getText().toString().equals("5 min") && label.getHeight() > 0) five = menu.getChildAt(i);
		}
		assertNotNull("the minute menu shows no 5 minutes row", five);
		menu.performItemClick(five, menu.indexOfChild(five), 0);
		SymbolPageAppTest.idle(5000);
		assertTrue("the TA chart draws nothing after 5 minutes", SymbolPageChartAppTest.drawn(this, surface, "symbol-page-ta-minute") > 500);
		int changed = 0, up = activity.getColor(R.color.color_TAC_KbarUp_bg), ups = 0;
		// Only rows 0 to height/2 - 1 are scanned; for a bitmap 800 high, y stops at 399.
		for (int x = 0; x < days.getWidth(); x++) for (int y = 0; y < days.getHeight() / 2; y++) {
			if (days.getPixel(x, y) != surface.bitmap.getPixel(x, y)) changed++;
			// Only pixels exactly equal to the rising-bar colour are counted, so blended edge
			// pixels add nothing.
			if (surface.bitmap.getPixel(x, y) == up) ups++;
		}
		assertTrue("5 minutes leaves the day bars: " + changed + " pixels changed", changed > 1000);
		assertTrue("no rising minute bars drawn: " + ups, ups > 100);
		TextView tab = find(tabs.getTabViewByName(activity.getString(R.string.string_UIT_Min_K)), TextView.class);
		// The tab's text must be the period and the tab's own label joined by a space, e.g. "5 "
		// followed by the Min k string.
		assertTrue("the minute tab is not named after its period: " + tab.getText(), tab.getText().toString().equals("5 " + activity.getString(R.string.string_UIT_Min_K)) && tab.getWidth() > 0);
	}
}
