/*
 * Holds named null constants and getters for common view, listener, web client and adapter types.
 * Every field and method yields null, so passing one to a setter passes null while the call site
 * stays typed.
 */
package com.garnebex.djcore.util;

import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

public class EmptyViews {
	/**
	 * The fields are public and non-final, so any caller can reassign them and change what later
	 * readers get.
	 */
	public static Object EMPTY_OBJECT = null;
	public static Void EMPTY_VOID = null;
	public static Drawable EMPTY_DRAWABLE = null;
	public static WebViewClient EMPTY_WEBVIEW_CLIENT = null;
	public static WebChromeClient EMPTY_WEB_CHROME_CLIENT = null;
	public static TextView.OnEditorActionListener EMPTY_ON_EDITOR_ACTION_LISTENER = null;
	public static TextWatcher EMPTY_TEXT_WATCHER = null;
	public static AbsListView.OnScrollListener EMPTY_ON_SCROLL_LISTENER = null;
	public static View.OnClickListener EMPTY_ON_CLICK_LISTENER = null;
	public static View.OnTouchListener EMPTY_ON_TOUCH_LISTENER = null;
	public static SwipeRefreshLayout.OnRefreshListener EMPTY_ON_REFRESH_LISTENER = null;
	
	public static View getEmptyView() {
		return null;
	}

	public static CompoundButton.OnCheckedChangeListener getEmptyCheckedChangeListener() {
		return null;
	}
	
	public static PagerAdapter getEmptyPagerAdapter() {
		return null;
	}
}
