/*
 * Implements the click, scroll, popup dismiss and pull-to-refresh callbacks with empty bodies. One
 * instance can be registered as any of these listeners, and every event is ignored.
 */
package com.garnebex.djcore.util;

import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NoOpListener implements View.OnClickListener,
		AbsListView.OnScrollListener, PopupWindow.OnDismissListener,
		SwipeRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh() {

	}

	@Override
	public void onDismiss() {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {

	}

}
