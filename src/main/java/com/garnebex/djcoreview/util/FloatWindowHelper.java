/*
 * Shows a bitmap snapshot of a view as an overlay window placed over the view's screen position,
 * then lets the caller drag it by passing in finger coordinates. show records how far the touch
 * point sits from the snapshot's top-left corner. updatePosition subtracts that offset, so the
 * snapshot keeps the same grip under the finger. dismiss removes the overlay. updatePosition does
 * nothing before show or after dismiss, because mFloatView is null then.
 */
package com.garnebex.djcoreview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatWindowHelper {
    private WindowManager mWinManager;
    private View mFloatView;
    private WindowManager.LayoutParams mParams;
    /**
     * Touch point minus the view's on-screen top-left corner, captured in show and reused by every
     * updatePosition call.
     */
    private int _offsetX, _offsetY;

    public void show(View view , float x , float y, float scale) {
        mFloatView = createSnapshotView(view);
        mWinManager = (WindowManager) mFloatView.getContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = createLayoutParams(view);
        // scale changes only the window size; x and y still start at the unscaled view's top-left
        // corner.
        mParams.width = (int) (view.getWidth() * scale);
        mParams.height = (int) (view.getHeight() * scale);

        int[] location = getScreenLocation(view);

        mParams.x = location[0];
        mParams.y = location[1];
        // Example: view at (100, 400) and touch at (130, 420) give offsets of 30 and 20.
        _offsetX = (int) (x- location[0]);
        _offsetY = (int) (y- location[1]);

        mWinManager.addView(mFloatView, mParams);
    }

    private View createSnapshotView(View view) {
        ImageView snapshot = new ImageView(view.getContext());
        // Destroying the old cache first makes getDrawingCache render the view's current content
        // instead of returning an earlier bitmap.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        final Bitmap b = view.getDrawingCache();
        // If no usable bitmap is produced, an empty ImageView is still returned and added as the
        // overlay.
        if (null != b && !b.isRecycled()) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            snapshot.setLayoutParams(params);
            snapshot.setImageBitmap(b);
        }
        return snapshot;
    }

    private int[] getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * 建立 WindowManager.LayoutParams
     *
     * @param token 很重要用來 attach 到某個window
     */
    private WindowManager.LayoutParams createLayoutParams(View token) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = token.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public void updatePosition(int x, int y) {
        if (mFloatView != null) {
            // Continuing the example, a finger at (200, 500) moves the window to (170, 480).
            mParams.x = x - _offsetX;
            mParams.y = y - _offsetY;
            mWinManager.updateViewLayout(mFloatView, mParams);
        }
    }

    public void dismiss() {
        if (mFloatView != null && mWinManager != null) {
            mWinManager.removeView(mFloatView);
        }
        mFloatView = null;
        mWinManager = null;
    }
}
