package com.garnebex.daq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import com.garnebex.dalnoro.DJNewsMode2;
import com.garnebex.dalnoro.DJNewsSearchMode;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentView;
import com.garnebex.djcoreapp.mode.news.newscontent.NewsContentWebView;
import com.garnebex.djcoreapp.mode.news.newsprovider.NewsProviderView;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

/**
 * News as a user reaches it: the N01 tab lists the providers' headlines (quote stand-in's news
 * packets, the web stand-in's provider days); a tap opens the story (web stand-in's news text).
 * The news tab's search button opens the search page on its news tab: a typed keyword suggests
 * the phrases of matching headlines, a chosen one lists its headlines, which open the same way;
 * a keyword with no match shows the empty state.
 */
public class NewsAppTest extends AppDriver {

	/** The N01 tab, once its news list shows a row. */
	DJNewsMode2 openNews() throws Exception {
		XToolbarView tabs = startLoggedIn();
		assertNotNull("no main tabs", tabs);
		tabs.findViewWithTag("N01").performClick();
		DJNewsMode2 news = waitFor(DJNewsMode2.class);
		assertNotNull("no news page", news);
		return news;
	}

	/** A tap on the headline's row, then the story as the content page shows it. */
	NewsContentView openStory(View list, String headline, String story) throws Exception {
		TextView row = await(() -> shownText(list, headline));
		assertNotNull("no headline " + headline, row);
		((View) row.getParent().getParent()).performClick();
		NewsContentView content = waitFor(NewsContentView.class);
		assertNotNull("no news content", content);
		assertNotNull("no title in the story", await(() -> shownText(content, headline)));
		// the web view's page is loaded: the host's web view tells its client so
		NewsContentWebView page = await(() -> loaded(content, story));
		assertNotNull("the story is not loaded", page);
		ShadowWebView web = shadowOf(page);
		web.getWebViewClient().onPageFinished(page, web.getLastLoadDataWithBaseURL().baseUrl);
		// (the host's web view engine measures and draws the page; Robolectric's has none, so the
		// story is the page the web view was given, shown once loaded)
		assertNotNull("the story is not shown", await(() -> page.isShown() ? page : null));
		return content;
	}

	@Test
	public void theNewsListShowsHeadlinesThatOpen() throws Exception {
		DJNewsMode2 news = openNews();
		RecyclerView list = news.findViewById(R.id.id_news_list_recycler_view);
		// today's headlines of XN and JN, newest first, and XN's of the day before
		for (String headline : new String[] {"台積電法說會日期公布", "鴻海公布上月營收", "台股開盤前瞻：電子權值股受關注", "台股封關"}) {
			assertNotNull("no headline " + headline, await(() -> shownText(list, headline)));
		}
		System.out.println("news: " + save("news-list.png"));
		// the toolbar's provider and search buttons: images seen, not black squares
		for (int id : new int[] {R.id.id_page1_news_pack_news_toolbar_news_provider_button, R.id.id_page1_news_pack_news_toolbar_news_search_button})
			assertTrue("a toolbar button draws no image", seen(news.findViewById(id)) && drawsLight(news.findViewById(id)));
		// the provider list: the providers by name, and its complete button
		news.findViewById(R.id.id_page1_news_pack_news_toolbar_news_provider_button).performClick();
		NewsProviderView providers = waitFor(NewsProviderView.class);
		assertNotNull("no provider XN", await(() -> shownText(providers, "XN新聞")));
		assertNotNull("no complete button", shownText(providers.findViewById(R.id.id_news_provider_complete_button), activity.getString(R.string.string_UIT_Complete)));
		System.out.println("news providers: " + save("news-providers.png"));
		// JN unticked by a tap on its row: its box is still seen on the dark ground; a second tap ticks it again
		View jn = (View) shownText(providers, "JN新聞").getParent();
		ListView rows = (ListView) jn.getParent();
		rows.performItemClick(jn, rows.getPositionForView(jn), 0);
		CheckBox unticked = await(() -> {
			List<CheckBox> boxes = new ArrayList<>();
			TradePlaceAppTest.collect(providers, CheckBox.class, boxes);
			return boxes.stream().filter(c -> seen(c) && !c.isChecked()).findFirst().orElse(null);
		});
		assertNotNull("no unticked provider", unticked);
		unticked.jumpDrawablesToCurrentState();   // its untick animation at its end, as the screen's frames would run it
		System.out.println("news provider unticked: " + save("news-provider-unticked.png"));
		assertTrue("the unticked box is not seen", drawsLight(unticked));
		rows.performItemClick(jn, rows.getPositionForView(jn), 0);
		// the row bound again as the list reuses it (a relayout after new provider data): still JN
		assertEquals("JN新聞", ((TextView) rows.getAdapter().getView(rows.getPositionForView(jn), jn, rows).findViewById(R.id.id_news_provider_providername)).getText().toString());
		providers.findViewById(R.id.id_news_provider_complete_button).performClick();

		NewsContentView content = openStory(list, "台積電法說會日期公布", "台積電公布本季法說會將於下月舉行。");
		View page = content.getCurrentFocusedView();
		// the story's frame: its title bar at the top, whose back button draws its image
		View back = content.findViewById(R.id.id_news_content_toolbar_news_back_button);
		int[] frame = new int[2], at = new int[2];
		content.getLocationOnScreen(frame);
		back.getLocationOnScreen(at);
		assertTrue("the back button is not seen at the top", seen(back) && drawsLight(back) && frame[1] == at[1]);
		System.out.println("news content: " + save("news-content.png"));
		// the story's date light on the dark page; its font-size, related, share and refresh buttons draw their images
		for (int id : new int[] {R.id.id_news_content_date, R.id.id_news_content_toolbar_news_fontsize_button, R.id.id_news_content_toolbar_news_relation_button, R.id.id_news_content_toolbar_news_share_button, R.id.id_news_content_refresh_btn})
			assertTrue("not seen: " + activity.getResources().getResourceEntryName(id), seen(page.findViewById(id)) && drawsLight(page.findViewById(id)));
		// the related symbols' pop-up: its title over the story's related symbols (the web stand-in's); the font size's: its bar
		page.findViewById(R.id.id_news_content_toolbar_news_relation_button).performClick();
		View related = popup(R.id.id_news_relation_dialog_listView);
		assertTrue("no related symbols' title", drawsLight(related.findViewById(R.id.id_news_relation_dialog_title)));
		assertNotNull("no related symbol listed", await(() -> shownText(related.findViewById(R.id.id_news_relation_dialog_listView), "台積電")));
		System.out.println("news related: " + saveWindow(related.getRootView(), "news-content-related.png"));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		page.findViewById(R.id.id_news_content_toolbar_news_fontsize_button).performClick();
		View size = popup(R.id.id_font_seekbar);
		System.out.println("news font size: " + saveWindow(size.getRootView(), "news-content-fontsize.png"));
		assertSeen(size.findViewById(R.id.id_font_seekbar));
	}

	@Test
	public void aKeywordListsItsHeadlinesAndOneWithNoMatchShowsTheEmptyState() throws Exception {
		DJNewsMode2 news = openNews();
		news.findViewById(R.id.id_page1_news_pack_news_toolbar_news_search_button).performClick();
		assertNotNull("no news search", waitFor(DJNewsSearchMode.class));

		// a keyword that no headline holds, sent by the keyboard's search key
		EditText input = ((ClearableEditText) activity.findViewById(R.id.id_search_edittext)).getEditText();
		input.setText("地震");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View empty = await(() -> {
			DJNewsMode2 l = searchList();
			View v = l == null ? null : l.findViewById(R.id.id_news_list_no_data_view);
			return v != null && v.isShown() && v.getHeight() > 0 ? v : null;
		});
		assertNotNull("no empty state", empty);
		assertNotNull("the empty state shows no word", shownText(empty, activity.getString(R.string.string_NEW_NewsNoData)));
		System.out.println("news search empty: " + save("news-search-empty.png"));
		// the results' back button leads back to the news tab, whose search button opens the search again
		searchList().findViewById(R.id.id_page1_news_pack_news_toolbar_news_search_list_mode_back_button).performClick();
		View searchButton = await(() -> {
			View b = news.findViewById(R.id.id_page1_news_pack_news_toolbar_news_search_button);
			return b.isShown() && searchList() == null ? b : null;
		});
		assertNotNull("no news tab after the back button", searchButton);
		searchButton.performClick();
		DJNewsSearchMode search = waitFor(DJNewsSearchMode.class);
		assertNotNull("no news search", search);
		input = ((ClearableEditText) activity.findViewById(R.id.id_search_edittext)).getEditText();
		input.setText("台股");
		ListView suggestions = search.findViewById(R.id.id_news_search_keyword_listview);
		// the phrases of the web stand-in's headlines holding the keyword
		TextView phrase = await(() -> shownText(suggestions, "台股封關"));
		assertNotNull("no suggestion", phrase);
		System.out.println("news search: " + save("news-search.png"));
		int position = suggestions.getPositionForView(phrase);
		suggestions.performItemClick(suggestions.getChildAt(position - suggestions.getFirstVisiblePosition()), position, position);

		DJNewsMode2 results = await(this::searchList);
		assertNotNull("no search results", results);
		RecyclerView list = results.findViewById(R.id.id_news_list_recycler_view);
		// the result and its story at the web stand-in's time (20231229133500)
		assertNotNull("the result is not at its time", await(() -> shownText(list, "2023/12/29 13:35")));
		assertNotNull("the story is not at its time", shownText(openStory(list, "台股封關", "台股今日封關，全年指數上漲。"), "2023/12/29 13:35"));
		System.out.println("news search content: " + save("news-search-content.png"));
	}

	/** Whether the view draws a light pixel: an image or a box seen on the dark ground. */
	static boolean drawsLight(View v) {
		Bitmap b = drawn(v);
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) > 0x80 && Color.luminance(b.getPixel(x, y)) > 0.3f) return true;
		return false;
	}

	/** The content of the shown pop-up window that holds the view of the id, once laid out. */
	static View popup(int id) throws InterruptedException {
		return await(() -> {
			PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return w != null && w.isShowing() && w.getContentView().findViewById(id) != null && seen(w.getContentView()) ? w.getContentView() : null;
		});
	}

	/** The shown news list in search mode (the one with a back button). */
	DJNewsMode2 searchList() {
		View back = activity.findViewById(R.id.id_page1_news_pack_news_toolbar_news_search_list_mode_back_button);
		DJNewsMode2 mode = find(activity.getWindow().getDecorView(), DJNewsMode2.class);
		return back != null && back.isShown() && mode != null ? mode : null;
	}

	/** The story's web view whose loaded page holds the text. */
	static NewsContentWebView loaded(View v, String text) {
		if (v instanceof NewsContentWebView) {
			ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
			return data != null && data.data.contains(text) ? (NewsContentWebView) v : null;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				NewsContentWebView w = loaded(((android.view.ViewGroup) v).getChildAt(i), text);
				if (w != null) return w;
			}
		}
		return null;
	}
}
