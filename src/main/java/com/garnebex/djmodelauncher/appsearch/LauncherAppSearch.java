/*
 * Full-screen app search panel that leaves its host's popup mode when back is pressed. Back
 * presses are consumed and sent to close. close tells the host to end the popup, drops the host
 * and callback references, and hides the soft keyboard.
 */
package com.garnebex.djmodelauncher.appsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.mode.BackPressListener;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreview.widget.button.XIconButton;

public class LauncherAppSearch extends LinearLayout implements BackPressListener {
	protected ModeHost mHost = null;
	protected LauncherSettings mLauncherConfig = null;
	protected XIconButton mBackButton = null;
	protected View mEditHintContainer = null;
	protected EditText mSearchEditText = null;
	protected ExpandableListView mListView = null;
	protected SearchResultAdapter mAdapter = null;
	protected SearchCallback mCallback = null;

	public interface SearchCallback {
	}

	public LauncherAppSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returning true marks the back press as handled, so it goes no further.
	 */
	@Override
	public boolean onBackPressed() {
		close();
		return true;
	}

	protected void close() {
		// The host is notified before mHost is cleared, because the call needs that reference.
		mHost.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
		mHost  = null;
		mCallback = null;
		hideKeyboard();
	}

	private void hideKeyboard() {
		// Uses this view's window token to find the window whose keyboard is hidden.
		InputMethodManager imm = (InputMethodManager)	getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}
}
