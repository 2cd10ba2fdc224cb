/*
 * Tracks open popups, both PopupWindow and PopupView, in one static list so each can have a
 * dismiss callback and all can be closed together. Trackers are looked up by equals and created on
 * first use, so repeated calls for the same popup reuse one entry. When a tracker's onDismiss
 * runs, it calls its callbacks, removes itself from the list, clears its references and hides the
 * shared MaskPopup mask.
 */
package com.garnebex.djcoreview.widget.h;

import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.garnebex.djcoreview.widget.h.PopupView.PopupViewDismissListener;

import java.util.Iterator;
import java.util.LinkedList;

public class PopupTracker {
	
	/**
	 * New trackers go to the front, so dismissAll closes the most recently tracked popup first.
	 */
	private static LinkedList<Tracker> gTrackerList = new LinkedList<Tracker>();
	
	private static class Tracker implements OnDismissListener, PopupViewDismissListener {
				
		private PopupView mPopupView = null;
		private PopupWindow mPopupWindow = null;
		
		private PopupViewDismissListener mPopupViewListener = null;
		private OnDismissListener mPopupWindowListener = null;
		
		public Tracker(PopupWindow window) {
			mPopupWindow = window;
			// This takes over the window's single dismiss listener, so callbacks must be
			// registered through addWindowDismissListener rather than on the window directly.
			window.setOnDismissListener(this);
		}
		
		public Tracker(PopupView view) {
			mPopupView = view;
		}
		
		public void setViewListener(PopupViewDismissListener listener) {
			mPopupViewListener = listener;
		}
		
		public void setWindowListener(OnDismissListener listener) {
			mPopupWindowListener = listener;
		}
		
		@Override
		public void onDismiss() {
			
			if (mPopupWindowListener != null) mPopupWindowListener.onDismiss();
			if (mPopupViewListener != null) mPopupViewListener.onDismiss();
			
			// Once removed, the tracker no longer matches any lookup, so tracking the same popup
			// again creates a fresh tracker.
			removeTracker(this);
			
			mPopupView = null;
			mPopupWindow = null;
			mPopupViewListener = null;
			mPopupWindowListener = null;
			
			MaskPopup.hideMask();
		}
		
		public void dismiss() {
			if (mPopupView != null) mPopupView.dismiss();
			else if (mPopupWindow != null) mPopupWindow.dismiss();
		}
	}
	
	// ========== PopupView ==========
	
	private static Tracker getTrackerForView(PopupView view) {
		for (Tracker t : gTrackerList) {
			if (t.mPopupView != null && t.mPopupView.equals(view)) return t;
		}
		
		// 找不到節點時自行加入一個
		Tracker tracker = new Tracker(view);
		gTrackerList.addFirst(tracker);
		
		return tracker;
	}
	
	public static void addViewDismissListener(PopupView view, PopupViewDismissListener listener) {
		getTrackerForView(view).setViewListener(listener);
	}
	
	// ========== PopupWindow ==========
	private static Tracker getTrackerForWindow(PopupWindow window) {
		for (Tracker t : gTrackerList) {
			if (t.mPopupWindow != null && t.mPopupWindow.equals(window)) return t;
		}
		
		// 找不到節點時自行加入一個
		Tracker tracker = new Tracker(window);
		gTrackerList.addFirst(tracker);
		
		return tracker;
	}
	
	public static void addWindowDismissListener(PopupWindow window, OnDismissListener listener) {
		getTrackerForWindow(window).setWindowListener(listener);
	}
	
	// ========== commons ==========
	public static void trackView(PopupView view) {
		getTrackerForView(view);
	}
	
	public static void trackWindow(PopupWindow window) {
		getTrackerForWindow(window);
	}
	
	public static void dismissView(PopupView view) {
		// Runs the dismiss callbacks directly without closing the PopupView itself; an untracked
		// view gets a tracker created just to be dismissed.
		getTrackerForView(view).onDismiss();
	}
	
	public static void dismissAll() {
		if (gTrackerList.size() == 0) return;
		
		// Iterates over a copy because dismissing a window can call back into onDismiss, which
		// removes entries from gTrackerList while the loop runs.
		LinkedList<Tracker> trackers = new LinkedList<Tracker>(gTrackerList);
		Iterator<Tracker> it = trackers.iterator();
		while (it.hasNext()) {
			Tracker t = it.next();
			t.dismiss();
		}
	}
	
	public static void removeTracker(Tracker tracker) {
		gTrackerList.remove(tracker);
	}
}
