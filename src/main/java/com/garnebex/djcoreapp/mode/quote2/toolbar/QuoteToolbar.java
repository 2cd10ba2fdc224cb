/*
 * Holds private toolbar fields (a context, two linear layouts, a popup and an item listener), and
 * has no methods and an empty listener interface.
 */
package com.garnebex.djcoreapp.mode.quote2.toolbar;

import android.content.Context;
import android.widget.LinearLayout;

import com.garnebex.djcoreview.widget.h.PopupView;

public class QuoteToolbar {

	private OnItemSelectedListener mOnItemSelectedListener;

	private Context mContext;

	private LinearLayout mView;

	private LinearLayout mDock;

	private PopupView mPopWindow; // 彈出視窗

	public interface OnItemSelectedListener {
	}

}
