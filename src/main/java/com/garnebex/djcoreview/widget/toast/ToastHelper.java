/*
 * Static helpers that show custom-layout toasts and cancel them after a set time. A single static
 * Toast is shared, and each new show cancels the previous one first, so at most one of these
 * toasts is showing at a time. show puts the default layout 80 dp above the bottom for a
 * caller-given time; the message, warning and action variants pick a layout and show it for 1000
 * ms. showForDuration shows the toast and uses a one-shot Timer to cancel it.
 */
package com.garnebex.djcoreview.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.view.ResourceIds.IdRes;
import com.garnebex.djcoreview.view.ResourceIds.LayoutIds;

import java.util.Timer;
import java.util.TimerTask;

public class ToastHelper {
    private static Toast mToast;

    public static void show(Context context, CharSequence cs, int duringTime) {
        if (null != mToast) {
            mToast.cancel();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(LayoutIds.layout_widget_custom_ui_toast_view, null);

        TextView textView = (TextView) layout.findViewById(IdRes.id_widget_custom_ui_toast_textview);
        textView.setText(cs);

        // The toast is created with the long duration; the timer in showForDuration cancels it
        // earlier when the given time is shorter.
        mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        mToast.setView(layout);

        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, ViewUtils.dpToPx(context, 80));

        showForDuration(mToast, duringTime);
    }

    public static void showMessage(Context context, String message) {
        showInternal(context, LayoutIds.layout_widget_custom_ui_toast_view, message, "");
    }

    public static void showWarning(Context context, String message) {
        showInternal(context, LayoutIds.layout_widget_custom_ui_toast01_view, message, "");
    }

    public static void showWithAction(Context context, String message, String action) {
        showInternal(context, LayoutIds.layout_widget_custom_ui_toast02_view, message, action);
    }

    public static void cancelToast() {
        if (null != mToast) {
            mToast.cancel();
        }
    }

    /**
     * Only the action layout has a second text view, so the action text is filled only for that
     * layout and ignored for the others. No gravity is set here, so these toasts use the default
     * toast position.
     */
    private static void showInternal(Context context, int layoutId, String message, String action) {
        if (null != mToast) {
            mToast.cancel();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(layoutId, null);

        TextView messageTextView = (TextView) layout.findViewById(IdRes.id_widget_custom_ui_toast_textview);
        messageTextView.setText(message);

        if (layoutId == LayoutIds.layout_widget_custom_ui_toast02_view) {
            TextView actionTextView = (TextView) layout.findViewById(IdRes.id_widget_custom_ui_toast_textview02);
            actionTextView.setText(action);
        }

        mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        mToast.setView(layout);

        showForDuration(mToast, 1000);
    }

    /**
     * Each call starts its own Timer; after cancelling the toast, the task cancels its Timer so
     * the timer's thread ends.
     */
    private static void showForDuration(final Toast toast, int duration) {
        toast.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, duration);
    }
}
