/*
 * Holds a single static reference to a full-screen, partly transparent black popup used as a
 * shared mask. showMask creates and shows it over the anchor view's window only when no mask is
 * held, and hideMask dismisses it and drops the reference; PopupTracker calls hideMask whenever a
 * tracked popup is dismissed.
 */
package com.garnebex.djcoreview.widget.h;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaskPopup {
	
	private static final Logger logger = LoggerFactory.getLogger(MaskPopup.class);
	
	/**
	 * Shared by all callers; a non-null value is what stops showMask from creating a second mask.
	 */
	protected static PopupWindow gMaskPopupWindow = null;	//遮罩PopWindow
	
	public static PopupWindow createMaskPopup(Context context) {
		// The size comes from the default display's metrics in pixels, so the mask covers the
		// whole screen rather than only the anchor view.
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int SCREEN_WIDTH = dm.widthPixels;
		int SCREEN_HEIGHT = dm.heightPixels;		
		
		// Overwrites the shared field without dismissing any mask it already held.
		gMaskPopupWindow = new PopupWindow(SCREEN_WIDTH, SCREEN_HEIGHT);
		
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(0xbf000000);        		
		gMaskPopupWindow.setContentView(ll);
		
		return gMaskPopupWindow;
	}
	
	public static void showMask(View view) {
				
		if (gMaskPopupWindow == null && view != null) {
			try {
				gMaskPopupWindow = createMaskPopup(view.getContext());
				gMaskPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
			} catch (Exception e) {
				// If showing fails, gMaskPopupWindow is cleared so a later showMask call can try
				// again.
				gMaskPopupWindow = null;
				logger.error("{}", e);
			}
		}
		
	}
	
	public static void hideMask() {
		if (gMaskPopupWindow != null) {
			gMaskPopupWindow.dismiss();
			gMaskPopupWindow = null;
		}
	}
	
}
