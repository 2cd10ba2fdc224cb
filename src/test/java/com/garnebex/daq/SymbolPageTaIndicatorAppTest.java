package com.garnebex.daq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import com.garnebex.djcoreapp.R;
import com.garnebex.daq.SymbolPageChartAppTest.BitmapHolder;
import com.garnebex.djcoreview.widget.button.XIconButton;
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

	@Test
	public void ticksFavouriteStars() throws Exception {
		ListView list = open(SymbolPageChartAppTest.taSurface(this), 1, R.id.id_symbol_ta_subchart_list);
		// the sub chart's list opens with the favourites' group (ta_v2.json's first group), its edit word and hint
		assertNotNull("no favourites' group", await(() -> shownText(list, "Favorite indicators")));
		assertNotNull("no edit word on the favourites' group", shownText(list, activity.getString(R.string.string_UIT_Edit)));
		String hint = activity.getString(R.string.string_ta_setting_group_hint_common_usage);
		assertNotNull("no hint on the favourites' group while it is empty", shownText(list, hint));
		Bitmap unticked = drawn(star(list, "KD"));
		star(list, "KD").performClick();
		assertNotNull("the favourites' hint stays after the first star", await(() -> shownText(list, hint) == null ? list : null));
		star(list, "MACD").performClick();
		assertTrue("KD's star is not ticked", star(list, "KD").isSelected() && SymbolPageChartAppTest.changed(unticked, drawn(star(list, "KD")), 0, unticked.getHeight()) > 200);
		System.out.println("favourites: " + save("symbol-page-ta-favourites.png"));
		// a third star: the limit of two favourites (MAX_FAVORITE_INDICATOR_COUNT) is told, RSI stays unticked
		Dialog before = ShadowDialog.getLatestDialog();
		star(list, "RSI").performClick();
		Dialog limit = dialogAfter(before);
		assertNotNull("no message of the favourites' limit", limit == null ? null : findText(limit.getWindow().getDecorView(), activity.getString(R.string.exceed_max_fav_indicator_count)));
		System.out.println("favourites' limit: " + saveWindow(limit.getWindow().getDecorView(), "symbol-page-ta-favourite-limit.png"));
		findText(limit.getWindow().getDecorView(), activity.getString(R.string.messageBoxConfirm)).performClick();
		assertTrue("RSI is ticked past the limit", !star(list, "RSI").isSelected());
		// unticked again, the star is drawn as before
		star(list, "KD").performClick();
		star(list, "MACD").performClick();
		assertTrue("KD's star stays ticked", !star(list, "KD").isSelected() && SymbolPageChartAppTest.changed(unticked, drawn(star(list, "KD")), 0, unticked.getHeight()) == 0);
	}

	/** The star of the list's row of that name, once seen. */
	static XIconButton star(ListView list, String name) throws InterruptedException {
		return await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = list.getChildAt(i).findViewById(R.id.id_symbol_ta_setting_item_text);
				if (text != null && seen(text) && text.getText().toString().equals(name)) return list.getChildAt(i).findViewById(R.id.id_symbol_ta_setting_checkbox);
			}
			return null;
		});
	}

	/** A tap on the main chart's indicator title opens the chooser; the row named there in the given tab's list is picked. */
	private void pick(BitmapHolder surface, int tab, int listId, String name) throws Exception {
		ListView list = open(surface, tab, listId);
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

	/** A tap on the main chart's indicator title opens the chooser: the given tab's list, once it has rows. */
	private ListView open(BitmapHolder surface, int tab, int listId) throws Exception {
		SymbolPageChartAppTest.tapIndicatorTitle(surface.view);
		TAParamView chooser = waitFor(TAParamView.class);
		assertNotNull("no indicator chooser on a tap on the indicator title", chooser);
		// the tab once the chooser has its lists (it gets them after it opens)
		ListView main = chooser.findViewById(R.id.id_symbol_ta_mainchart_list);
		assertNotNull("the chooser lists no main chart indicators", await(() -> main.getChildCount() > 0 ? main : null));
		((TabHost) chooser.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		ListView list = chooser.findViewById(listId);
		assertNotNull("the tab lists nothing", await(() -> list.getChildCount() > 0 ? list : null));
		return list;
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
