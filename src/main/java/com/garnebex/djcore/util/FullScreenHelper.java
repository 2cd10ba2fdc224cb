/*
 * Holds one static Activity and sets or clears its window's full-screen flag by reference count,
 * so nested callers can each ask for full screen and release it. Each setFullScreen(true) adds one
 * and each setFullScreen(false) removes one without going below zero; the flag stays set while the
 * count is positive. setActivity must be called before any method that touches the window, since
 * those dereference gActivity directly.
 */
package com.garnebex.djcore.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

public class FullScreenHelper
{
    private static Activity gActivity;

    private static AtomicInteger gSetFullScreenCount = new AtomicInteger();

    public static Activity getActivity()
    {
        return gActivity;
    }

    public static void setActivity(Activity activity)
    {
        gActivity = activity;
    }

    public static void setFullScreen(boolean enable)
    {
        int count;
        // Example: two enables then one disable leave the count at 1, so the screen stays full; a
        // disable at count 0 stays at 0.
        if (enable)
            count = gSetFullScreenCount.incrementAndGet();
        else
            count = gSetFullScreenCount.get() > 0 ? gSetFullScreenCount.decrementAndGet() : 0;

        Window window = gActivity.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();

        if (count > 0)
        {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        else
        {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // On Android P and later, the cutout mode is reapplied on every call, both when entering
        // and leaving full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        window.setAttributes(lp);

        if (!enable && count == 0)
        {
            // 非全螢幕的時候需要再設定這個
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static boolean isFullScreen()
    {
        return gSetFullScreenCount.get() > 0;
    }

    private static boolean gStatusBarShown = false;

    public static boolean isStatusBarShown()
    {
        return gStatusBarShown;
    }

    /**
     * Shown forces the status bar visible over full screen; not shown leaves it to setFullScreen.
     */
    public static void setStatusBarShown(boolean shown)
    {
        gStatusBarShown = shown;
        Window window = gActivity.getWindow();
        if (shown)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * True only on Android P or later, and only when the decor view currently reports a cutout;
     * the root insets exist only once the view is attached.
     */
    public static Boolean isCutoutSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getDisplayCutout() != null)
        {
            return true;
        }

        return false;
    }

    public static DisplayCutout getDisplayCutout()
    {
        Window window = gActivity.getWindow();

        View decorView = window.getDecorView();

        WindowInsets insets = decorView.getRootWindowInsets();

        if (insets == null)
            return null;

        DisplayCutout dc = insets.getDisplayCutout();

        return dc;
    }
}
