package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.quote2.QuoteMode;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreview.widget.text.AbsBaseTextView;
import com.garnebex.djmodesymbol.pvh.DJPVHVolumeListView;
import com.garnebex.mode.DJSymbolQuoteSummaryMode;
import com.garnebex.mode.DJSymbolTitleMode;

import stub.quote.Market;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqOddSymbolChartMode;
import com.garnebex.djcoreapp.mode.symbol.chart.DaqSymbolChartMode;
import com.garnebex.djcoreapp.mode.symbol.ta.DaqSymbolTaMode;
import com.garnebex.djtamodule.ta.view.DJTAView;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.param.ChartParamView;

/**
 * The symbol page's trend chart: the minute bars the quote stand-in sends for 2330 drawn as the
 * day's line; the TA chart: the day K bars of the web stand-in's history with their indicators, then its week bars. (A class of its own: see SymbolPageAlertAppTest.)
 * From the quote list's groups: 鴻海's page with its name and one summary, 聯發科's price volume on first open
 * (here, where no earlier test leaves a page of 2317 open in the JVM's quote service).
 */
@Config(qualifiers = "w411dp-h891dp", shadows = {SymbolPageChartAppTest.BitmapSurfaceView.class, SymbolPageChartAppTest.TextCanvas.class})
public class SymbolPageChartAppTest extends AppDriver {

	/**
	 * The host's surface for the chart (a SurfaceView draws on a surface of its own, which
	 * Robolectric does not give: its holder hands out no canvas): a bitmap of the view's size,
	 * created when the test says the surface is there.
	 */
	@Implements(SurfaceView.class)
	public static class BitmapSurfaceView extends ShadowSurfaceView {
		@RealObject SurfaceView view;
		final BitmapHolder holder = new BitmapHolder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			holder.view = view;
			return holder;
		}
	}

	/** The host's canvas, which also keeps the texts drawn with it: the chart draws its values as text on bitmaps, and a test reads there what the chart shows. */
	@Implements(value = Canvas.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
	public static class TextCanvas extends ShadowNativeCanvas {
		static final List<String> texts = new CopyOnWriteArrayList<>();
		@RealObject Canvas canvas;

		@Implementation
		protected void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			reflector(Drawing.class, canvas).drawText(text, x, y, paint);
		}

		@ForType(Canvas.class)
		interface Drawing {
			@Direct void drawText(String text, float x, float y, Paint paint);
		}
	}

	public static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		SurfaceView view;
		Bitmap bitmap;

		@Override
		public Canvas lockCanvas() {
			if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
			if (bitmap == null || bitmap.getWidth() != view.getWidth() || bitmap.getHeight() != view.getHeight()) {
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		/** The surface is there: the view's holder callbacks are told, as the host tells them. */
		void create() {
			for (SurfaceHolder.Callback c : getCallbacks()) {
				c.surfaceCreated(this);
				c.surfaceChanged(this, PixelFormat.TRANSPARENT, view.getWidth(), view.getHeight());
			}
		}
	}

	/** The symbol page of the first portfolio row, its trend chart given a bitmap surface once laid out. */
	static BitmapHolder trendSurface(AppDriver app) throws Exception {
		SymbolPageAppTest.openSymbolPage(app);
		DaqSymbolChartMode mode = app.waitFor(DaqSymbolChartMode.class);
		assertNotNull("no trend chart", mode);
		return surface(mode);
	}

	/** The chart of the chart mode given a bitmap surface once laid out. */
	static BitmapHolder surface(View mode) throws Exception {
		DJChartView chart = await(() -> {
			DJChartView c = find(mode, DJChartView.class);
			return c != null && c.getWidth() > 0 && c.getHeight() > 0 ? c : null;
		});
		assertNotNull("no chart view with a size", chart);
		BitmapHolder surface = (BitmapHolder) ((BitmapSurfaceView) Shadow.extract(chart)).getHolder();
		surface.create();
		SymbolPageAppTest.idle(3000);
		return surface;
	}

	@Test
	@Config(shadows = {SymbolPageTaIndicatorAppTest.RealTabHost.class, SymbolPageTaIndicatorAppTest.RealTabSpec.class})
	public void drawsTheTrendLine() throws Exception {
		BitmapHolder surface = trendSurface(this);
		assertTrue("the chart draws nothing but its background", drawn(surface, "symbol-page-trend") > 500);
		// expanded, a tap on the chart's indicator title opens its settings: title, close, the tabs' words and the main chart's switch
		activity.findViewById(R.id.id_symbol_subpage_chartmode_adjust_size_btn).performClick();
		ChartParamView settings = tapTitleUntil(surface.view, ChartParamView.class);
		assertNotNull("no chart settings on a tap on the indicator title", settings);
		assertNotNull("the settings show no title", await(() -> shownText(settings, activity.getString(R.string.string_CHART_Setting))));
		for (int word : new int[] {R.string.string_GEN_Close, R.string.string_TAT_TASetting_HideIndicatorItem_MainChart}) assertNotNull("the settings do not show " + activity.getString(word), shownText(settings, activity.getString(word)));
		assertSeen(settings.findViewById(R.id.id_symbol_ta_setting_switch));
		// the tab's word, its letters spaced (ChartParamView.createTab)
		TextView tab = ((android.widget.TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).findViewById(R.id.id_symbol_ta_setting_tabtext);
		assertTrue("the main chart's tab has no word", seen(tab) && tab.getText().toString().replace("\u00A0", "").equals(activity.getString(R.string.main_chart_setting_title)));
		// the main chart's list names the trend chart's indicators (chart_v2.json)
		assertNotNull("the main chart's list does not show Avg", await(() -> shownText(settings.findViewById(R.id.id_symbol_ta_mainchart_list), "Avg")));
		System.out.println("chart settings: " + save("symbol-page-trend-settings.png"));
		// CDP picked on the main tab: its title gives the levels from the day before (history.txt's 2330 on 2023/12/29), over the day's line, kept
		ListView main = settings.findViewById(R.id.id_symbol_ta_mainchart_list);
		View cdp = (View) shownText(main, "CDP").getParent();
		TextCanvas.texts.clear();
		main.performItemClick(cdp, main.getPositionForView(cdp), 0);
		String ah = activity.getString(R.string.string_Chart_CDP_AH) + " 604.75";
		assertNotNull("the chart does not give CDP's levels: " + TextCanvas.texts, await(() -> TextCanvas.texts.contains(ah) ? ah : null));
		SymbolPageAppTest.idle(1000);
		assertTrue("CDP drawn as not supported", !TextCanvas.texts.contains(activity.getString(R.string.ta_indicator_no_support_indicator_text)));
		assertTrue("the chart draws nothing with CDP", drawn(surface, "symbol-page-trend-cdp") > 500);
		int line = activity.getColor(R.color.color_CHA_HighFrameFG), n = count(surface.bitmap, line);
		assertTrue("the day's line is gone with CDP: " + n, n > 500);
		// CDP's lines at their prices on the day's scale: rows mostly of the indicator's yellow, in more than one band
		assertNotNull("CDP's lines are not drawn at different heights", await(() -> {
			int bands = 0, prev = 0, w = surface.bitmap.getWidth();
			for (int y = 0; y < surface.bitmap.getHeight(); y++) {
				int row = yellowIn(surface.bitmap, y);
				bands += (row > w / 2 && prev <= w / 2) ? 1 : 0; prev = row;
			}
			return bands > 1 ? bands : null;
		}));
		// Avg picked on the main tab: the day's average price (field 77 of the quote stand-in's minutes of tick 55) drawn as a line over the day's line, CDP's lines gone
		ChartParamView again = tapTitleUntil(surface.view, ChartParamView.class);
		assertNotNull("no chart settings on a second tap on the indicator title", again);
		ListView main2 = again.findViewById(R.id.id_symbol_ta_mainchart_list);
		View avg = (View) await(() -> shownText(main2, "Avg")).getParent();
		main2.performItemClick(avg, main2.getPositionForView(avg), 0);
		assertNotNull("Avg's line is not drawn", await(() -> {
			int yellow = 0, bands = 0, w = surface.bitmap.getWidth();
			for (int y = surface.bitmap.getHeight() / 10; y < surface.bitmap.getHeight(); y++) {
				int row = yellowIn(surface.bitmap, y);
				yellow += row; bands += row > w / 2 ? 1 : 0;
			}
			return bands == 0 && yellow > 50 ? yellow : null;
		}));
		SymbolPageAppTest.idle(1000);
		assertTrue("the chart draws nothing with Avg", drawn(surface, "symbol-page-trend-avg") > 500);
		int m = count(surface.bitmap, line);
		assertTrue("the day's line is gone with Avg: " + m, m > 500);
		// BASizeDiff picked on the sub chart's tab: the five bid levels' sizes less the five ask levels' (fields 41, 43) drawn as bars about zero in the sub chart under the day
		ChartParamView third = tapTitleUntil(surface.view, ChartParamView.class);
		assertNotNull("no chart settings on a third tap on the indicator title", third);
		((android.widget.TabHost) third.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		ListView sub = third.findViewById(R.id.id_symbol_ta_subchart_list);
		// the favourites' group gives its hint while no indicator is a favourite: gone with BASizeDiff's star ticked, back with it unticked
		assertNotNull("the favourites' group gives no hint", await(() -> groupHint(sub)));
		SymbolPageTaIndicatorAppTest.star(sub, "BASizeDiff").performClick();
		assertNotNull("the hint stays with a favourite", await(() -> groupHint(sub) == null ? sub : null));
		SymbolPageTaIndicatorAppTest.star(sub, "BASizeDiff").performClick();
		assertNotNull("the hint is not back without favourites", await(() -> groupHint(sub)));
		View ba = (View) await(() -> shownText(sub, "BASizeDiff")).getParent();
		TextCanvas.texts.clear();
		sub.performItemClick(ba, sub.getPositionForView(ba), 0);
		assertNotNull("BASizeDiff's bars are not drawn under the day", await(() -> {
			int bars = 0, h = surface.bitmap.getHeight();
			for (int x = 0; x < surface.bitmap.getWidth(); x++) for (int y = h * 6 / 10; y < h; y++) { int c = surface.bitmap.getPixel(x, y); if (Color.red(c) > 2 * Color.green(c) + 8 || Color.green(c) > 2 * Color.red(c) + 8) bars++; }
			return TextCanvas.texts.contains("BASizeDiff") && bars > 2000 ? bars : null;
		}));
		SymbolPageAppTest.idle(1000);
		assertTrue("the chart draws nothing with BASizeDiff", drawn(surface, "symbol-page-trend-basizediff") > 500);
		System.out.println("BASizeDiff: " + save("symbol-page-trend-basizediff.png"));
		// the next symbol (2317) keeps both: Avg at its day's average price (the stand-in's value over volume) and BASizeDiff's bars, not the reading-data text
		TextCanvas.texts.clear();
		activity.findViewById(R.id.id_symbol_title_mode_next_symbol).performClick();
		Market.Book next = stubs.quote.market().book("2317,1");
		String reading = activity.getString(R.string.ta_indicator_reading_data_text);
		Object both = await(() -> {
			int bars = 0, h = surface.bitmap.getHeight();
			for (int x = 0; x < surface.bitmap.getWidth(); x++) for (int y = h * 6 / 10; y < h; y++) { int c = surface.bitmap.getPixel(x, y); if (Color.red(c) > 2 * Color.green(c) + 8 || Color.green(c) > 2 * Color.red(c) + 8) bars++; }
			String avg2317;
			synchronized (stubs.quote.market()) {
				avg2317 = SymbolPageAppTest.price(Math.round((double) next.amount / next.volume));
			}
			List<String> all = new ArrayList<>(TextCanvas.texts), last = all.subList(Math.max(0, all.size() - 40), all.size());
			return last.stream().anyMatch(t -> t.contains(avg2317)) && last.contains("BASizeDiff") && !last.contains(reading) && bars > 2000 ? bars : null;
		});
		List<String> all = new ArrayList<>(TextCanvas.texts);
		System.out.println("2317's indicators: " + drawn(surface, "symbol-page-trend-next") + " " + all.subList(Math.max(0, all.size() - 40), all.size()));
		assertNotNull("2317's Avg and BASizeDiff are not drawn", both);
	}

	/** The odd-lot page's trend chart: the odd-lot day's line (oddtrades.txt), its high mark the odd-lot day's high, not the board lot's, and the title's best bid/ask the odd lot's, at once. */
	@Test
	public void drawsTheOddLotDay() throws Exception {
		DJSymbolTitleMode boardTitle = SymbolPageAppTest.openSymbolPage(this);
		boardTitle.getRootView().findViewById(R.id.id_mode_quote_summary_related_symbol_view_odd_symbol_button).performClick();
		DaqOddSymbolChartMode mode = waitFor(DaqOddSymbolChartMode.class);
		assertNotNull("no odd-lot trend chart", mode);
		TextCanvas.texts.clear();
		BitmapHolder surface = surface(mode);
		Market.Book odd = stubs.quote.market().oddBook("2330,1"), board = stubs.quote.market().book("2330,1");
		DJSymbolTitleMode title = await(() -> {
			DJSymbolTitleMode t = find(activity.getWindow().getDecorView(), DJSymbolTitleMode.class);
			return t != boardTitle ? t : null;
		});
		assertNotNull("the chart does not mark the odd-lot high with the odd-lot bid/ask in the title: " + TextCanvas.texts, await(() -> TextCanvas.texts.contains(SymbolPageAppTest.price(odd.high))
				&& SymbolPageAppTest.fieldTexts(title, R.id.id_symbol_title_mode_buy_price_text_view).equals(List.of(SymbolPageAppTest.price(odd.last)))
				&& SymbolPageAppTest.fieldTexts(title, R.id.id_symbol_title_mode_sell_price_text_view).equals(List.of(SymbolPageAppTest.price(odd.last + odd.step))) ? odd : null));
		assertTrue("the chart draws nothing but its background", drawn(surface, "symbol-page-odd-trend") > 500);
		// the title's odd-lot bid and ask are drawn texts too, and may equal the board lot's high
		assertTrue("the chart marks the board lot's high " + board.high + ": " + TextCanvas.texts, !TextCanvas.texts.contains(SymbolPageAppTest.price(board.high))
				|| List.of(odd.high, odd.last, odd.last + odd.step).contains(board.high));
	}

	/** A tap on a chart's main indicator title, at its top left. */
	/** The hint of the list's favourites' group, where seen. */
	static View groupHint(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View hint = list.getChildAt(i).findViewById(R.id.id_symbol_ta_setting_group_hint);
			if (hint != null && seen(hint)) return hint;
		}
		return null;
	}

	static void tapIndicatorTitle(View chart) {
		float x = chart.getResources().getDimensionPixelSize(R.dimen.dimen_ta_mode_title_indicator_title_width) / 2f;
		float y = chart.getResources().getDimensionPixelSize(R.dimen.dimen_ta_mode_title_indicator_height_main_chart) / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the chart's main indicator title once a second (slower than a double tap) until a view of the type is seen, once the chart has drawn its title. */
	<T extends View> T tapTitleUntil(View chart, Class<T> type) throws InterruptedException {
		T found = null;
		for (int i = 0; i < 60 && found == null; i++) {
			tapIndicatorTitle(chart);
			SymbolPageAppTest.idle(1000);
			found = find(activity.getWindow().getDecorView(), type);
		}
		return found;
	}

	/** The surface's picture saved beside the window's (name.png, name-chart.png): how many pixels are not the background's colour. */
	int drawn(BitmapHolder surface, String name) throws Exception {
		return drawn(this, surface, name);
	}

	/** The pixels that differ between two pictures of the chart in its rows from (inclusive) to (exclusive). */
	/** Waits until the surface has a pixel of the colour in its top 1/part (every second pixel looked at). */
	static void awaitColour(BitmapHolder surface, int colour, int part) throws InterruptedException {
		await(() -> {
			for (int x = 0; surface.bitmap != null && x < surface.bitmap.getWidth(); x += 2) for (int y = 0; y < surface.bitmap.getHeight() / part; y += 2) if (surface.bitmap.getPixel(x, y) == colour) return true;
			return null;
		});
	}

	/** How many of the picture's pixels are of the colour. */
	static int count(Bitmap b, int colour) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == colour) n++;
		return n;
	}

	/** How many pixels of the picture's row y are of the indicators' yellow. */
	static int yellowIn(Bitmap b, int y) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) { int c = b.getPixel(x, y); if (Color.red(c) > 0x50 && Color.green(c) > 0x50 && Color.blue(c) < Color.green(c) / 2) n++; }
		return n;
	}

	static int changed(Bitmap before, Bitmap after, int from, int to) {
		int n = 0;
		for (int i = 0; i < after.getWidth(); i++) for (int j = from; j < to; j++) if (before.getPixel(i, j) != after.getPixel(i, j)) n++;
		return n;
	}

	static int drawn(AppDriver d, BitmapHolder surface, String name) throws Exception {
		Bitmap bitmap = surface.bitmap;
		assertNotNull("nothing drawn on the chart's surface", bitmap);
		File png = write(bitmap, new File(d.save(name + ".png").getParentFile(), name + "-chart.png"));
		System.out.println("chart: " + png);
		Map<Integer, Integer> colours = new TreeMap<>();
		for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight(); y++) colours.merge(bitmap.getPixel(x, y), 1, Integer::sum);
		colours.forEach((c, n) -> { if (n > 20) System.out.println(String.format("colour %08x %d", c, n)); });
		int background = bitmap.getPixel(0, 0), drawn = 0;
		for (Map.Entry<Integer, Integer> e : colours.entrySet()) if (e.getKey() != background) drawn += e.getValue();
		return drawn;
	}

	/** The symbol page's TA chart (the info page's button to it), given a bitmap surface; its day K bars drawn. */
	static BitmapHolder taSurface(AppDriver app) throws Exception {
		SymbolPageAppTest.openSymbolPage(app);
		app.activity.findViewById(R.id.id_symbol_sub_page_info_switch_to_ta_mode).performClick();
		DaqSymbolTaMode mode = app.waitFor(DaqSymbolTaMode.class);
		assertNotNull("no TA chart", mode);
		DJTAView chart = await(() -> find(mode, DJTAView.class));
		assertNotNull("no TA chart view with a size", chart);
		BitmapHolder surface = (BitmapHolder) ((BitmapSurfaceView) Shadow.extract(chart)).getHolder();
		surface.create();
		int up = app.activity.getColor(R.color.color_TAC_KbarUp_bg);
		awaitColour(surface, up, 2); // a rising K bar in the main chart, then the rest of that frame
		SymbolPageAppTest.idle(1000);
		assertTrue("the TA chart draws nothing but its background", drawn(app, surface, "symbol-page-ta") > 500);
		return surface;
	}

	@Test
	public void drawsTheKBars() throws Exception {
		BitmapHolder surface = taSurface(this);
		// the K bars of the web stand-in's daily history (history.txt) in the main chart, the upper half: rising and falling bodies
		Bitmap bitmap = surface.bitmap;
		int up = activity.getColor(R.color.color_TAC_KbarUp_bg), down = activity.getColor(R.color.color_TAC_KbarDown_bg), ups = 0, downs = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) for (int y = 0; y < bitmap.getHeight() / 2; y++) {
			if (bitmap.getPixel(x, y) == up) ups++;
			if (bitmap.getPixel(x, y) == down) downs++;
		}
		assertTrue("no rising K bars drawn: " + ups, ups > 1000);
		assertTrue("no falling K bars drawn: " + downs, downs > 300);
		// under the K bars, the sub-chart's indicator (ta_v2.json's Volume): each day's volume bar in the day's colour
		int volumeUps = 0, volumeDowns = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) for (int y = bitmap.getHeight() / 2; y < bitmap.getHeight(); y++) {
			if (bitmap.getPixel(x, y) == up) volumeUps++;
			if (bitmap.getPixel(x, y) == down) volumeDowns++;
		}
		assertTrue("no volume bars under the K bars: " + volumeUps + " rising, " + volumeDowns + " falling", volumeUps > 2000 && volumeDowns > 2000);
		// the sub-page's tab Week k: the week bars of the same history (op 13 with the week's c) in place of the day bars
		int[] days = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(days, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		DJTabBar tabs = activity.findViewById(R.id.id_symbol_sub_page_ta_mode_tab_bar);
		tabs.getTabViewByName(activity.getString(R.string.string_UIT_Week_K)).performClick();
		// the week bars' bodies (2330's weeks from 2023/07 to 2024/01), wider than the days'
		int[] weeks = new int[days.length];
		int weekUps = 0;
		for (int wait = 0; wait < 20 && weekUps <= ups; wait++) {
			SymbolPageAppTest.idle(1000);
			surface.bitmap.getPixels(weeks, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			weekUps = 0;
			for (int i = 0; i < weeks.length / 2; i++) if (weeks[i] == up) weekUps++;
		}
		int changed = 0;
		for (int i = 0; i < days.length; i++) if (days[i] != weeks[i]) changed++;
		assertTrue("the TA chart draws nothing after Week k", drawn(surface, "symbol-page-ta-week") > 500);
		assertTrue("Week k leaves the day bars: " + changed + " pixels changed", changed > 1000);
		assertTrue("no rising week bars drawn: " + weekUps, weekUps > ups);
		// the tab Month k: the month bars, and the main chart's title gives its indicator's values, not the no-data text
		TextCanvas.texts.clear();
		tabs.getTabViewByName(activity.getString(R.string.string_UIT_Month_K)).performClick();
		SymbolPageAppTest.idle(5000);
		assertTrue("the TA chart draws nothing after Month k", drawn(surface, "symbol-page-ta-month") > 500);
		assertTrue("Month k's title reads no data: " + TextCanvas.texts, !TextCanvas.texts.contains(activity.getString(R.string.ta_indicator_no_data_text)) && TextCanvas.texts.stream().anyMatch(s -> s.startsWith("MA5")));
	}

	/** From the quote list at the default (small) phone size: 鴻海's page from 電子零組件, then 聯發科's price volume on first open. */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void opensSymbolPagesFromQuoteGroups() throws Exception {
		startLoggedIn().findViewWithTag("A05").performClick();
		QuoteMode quote = waitFor(QuoteMode.class);
		assertNotNull("no quote page", quote);
		ListView list = quote.findViewById(R.id.id_quote_listview);
		// the title's groups: 上市, then 電子零組件; a tap on 鴻海's price opens its page: its name and one summary
		pickGroup(quote, "電子零組件");
		tapPrice(list, "鴻海");
		DJSymbolTitleMode title = waitFor(DJSymbolTitleMode.class);
		assertNotNull("no symbol page", title);
		SymbolPageAppTest.idle(2000);
		System.out.println("鴻海 from 電子零組件: " + save("symbol-page-group.png"));
		assertNotNull("no name in the title", shownText(title, "鴻海"));
		List<DJSymbolQuoteSummaryMode> summaries = new ArrayList<>();
		TradePlaceAppTest.collect(activity.getWindow().getDecorView(), DJSymbolQuoteSummaryMode.class, summaries);
		summaries.removeIf(v -> !seen(v));
		assertEquals("not one summary seen", 1, summaries.size());
		activity.onBackPressed();

		// 半導體's 聯發科, once the stand-in has played its run of trades (its next comes some 50 s later)
		pickGroup(quote, "半導體");
		Market.Book book = stubs.quote.market().book("2454,1");
		assertNotNull("2454's trades are not played", await(() -> book.ticks.size() >= 40 ? book : null));
		tapPrice(list, "聯發科");
		int trades = book.ticks.size();
		// the price volume tab, the first opened: 2454's bars drawn before the stand-in plays 2454's next trade
		await(() -> (View) activity.getWindow().getDecorView().findViewWithTag("6")).performClick();
		DJPVHVolumeListView histogram = waitFor(DJPVHVolumeListView.class);
		assertNotNull("no price volume histogram", histogram);
		int bar = activity.getColor(R.color.color_default_14);
		assertNotNull("2454's bars are not drawn before its next trade", await(() -> {
			if (book.ticks.size() != trades) return null;
			Bitmap drawn = Bitmap.createBitmap(histogram.getWidth(), histogram.getHeight(), Bitmap.Config.ARGB_8888);
			histogram.draw(new Canvas(drawn));
			int bars = 0;
			for (int x = 0; x < drawn.getWidth(); x++) for (int y = 0; y < drawn.getHeight(); y++) if (drawn.getPixel(x, y) == bar) bars++;
			return bars > 200 ? bars : null;
		}));
		// its title bar's button to the full price list, seen with its word
		TextView more = activity.findViewById(R.id.id_symbol_mode_pvh_title_bar_more_button);
		assertTrue("the more button is not seen with a word", seen(more) && more.getText().toString().equals(activity.getString(R.string.string_symbol_pvh_all_prices)));
		System.out.println("2454 price volume: " + save("symbol-page-pvh-first.png"));
	}

	/** Opens the quote list's group of 上市 named so from the toolbar title's group list. */
	static void pickGroup(QuoteMode quote, String name) throws InterruptedException {
		await(() -> (View) quote.findViewById(R.id.id_quote_tool_bar_main_text)).performClick();
		GroupNavigationView4 groups = await(() -> find(quote.getRootView(), GroupNavigationView4.class));
		findText(groups, "上市").performClick();
		AbsBaseTextView item = await(() -> SymbolPageAppTest.findField(groups, name));
		assertNotNull("上市 lists no " + name, item);
		ListView rows = (ListView) item.getParent().getParent();
		rows.performItemClick((View) item.getParent(), rows.getPositionForView((View) item.getParent()), 0);
	}

	/** Taps the price of the list's row of the symbol named so, once shown. */
	static void tapPrice(ListView list, String name) throws InterruptedException {
		assertNotNull("no row of " + name, await(() -> QuoteListAppTest.cell(list, name)));
		List<String> rows = QuoteListAppTest.rows(list);
		QuoteListAppTest.firstField(list.getChildAt(rows.indexOf(name + " " + QuoteListAppTest.cell(list, name))).findViewById(R.id.id_quote_info_row_info_container)).performClick();
	}

	/** The trade service released after each test (as TradePlaceAppTest does), so a test's trade status does not reach the next test's app. */
	@org.junit.After
	public void releaseTrade() {
		com.garnebex.djcoretrade.service.TradeServiceHost.releaseDataService();
	}
}
