/*
 * Shows a bottom-positioned dialog with a message and one action text, registered through
 * DialogTracker. The dialog closes when the action is tapped, which runs the given Runnable first,
 * or after TIME_OUT milliseconds. Everything is built in the constructor, so show only starts the
 * timer and displays it.
 */
package com.garnebex.djcoreview.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreview.view.ResourceIds;

public class TimerDialog {
  /**
   * Milliseconds before showWithListener's posted task dismisses the dialog.
   */
  static final int TIME_OUT = 2000;
  private Dialog mDialog;

  public TimerDialog(Context context, String content, String actionViewText, Runnable onActionConfirm) {
    mDialog = new Dialog(context, ResourceIds.StyleResources.dialog_do_not_dim);
    mDialog.setContentView(ResourceIds.LayoutIds.layout_widget_custom_ui_timer_dialog);
    mDialog.setCanceledOnTouchOutside(true);

    // Bottom gravity plus a y offset of the 80sp dimension in pixels lifts the dialog above the
    // bottom edge.
    WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
    lp.gravity = Gravity.BOTTOM;
    lp.y = ThemeManager.getInstance().getDimensionPixels(ResourceIds.DimenIds.dimen_size_80sp);

    TextView tvMainContent = (TextView) mDialog.findViewById(ResourceIds.IdRes.id_tv_main_content);
    tvMainContent.setText(content);
    TextView tvActionView = (TextView) mDialog.findViewById(ResourceIds.IdRes.id_tv_action_view);
    tvActionView.setText(actionViewText);
    tvActionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The action runs before the dialog closes.
        onActionConfirm.run();
        dismiss();
      }
    });
  }

  public TimerDialog show() {
    return showWithListener(null);
  }

  public TimerDialog showWithListener(DialogInterface.OnDismissListener listener) {
    // 逾時後自動關閉
    MainThread.postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, TIME_OUT);
    DialogTracker.show(mDialog, listener);
    return this;
  }

  /**
   * Dismissing fires the tracker's listener, which forwards to the listener given to
   * showWithListener and untracks the dialog.
   */
  public void dismiss() {
    if (mDialog != null) {
      mDialog.dismiss();
    }
  }
}
