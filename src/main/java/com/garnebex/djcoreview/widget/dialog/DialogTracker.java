/*
 * Keeps a static list of currently shown dialogs so dismissAll can close every one of them. show
 * wraps each dialog in a TrackedDialog, puts it at the front of the list, and installs a dismiss
 * listener. That listener forwards to the caller's listener, then removes the entry and clears its
 * references. dismissAll walks a copy of the list, because each dismiss removes an entry from the
 * original.
 */
package com.garnebex.djcoreview.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Iterator;
import java.util.LinkedList;

public class DialogTracker {
  /**
   * Newest first, since show uses addFirst.
   */
  private static LinkedList<TrackedDialog> gTrackerList = new LinkedList<>();
  
  
  private static class TrackedDialog {
    public Dialog mDialog = null;
    public DialogInterface.OnDismissListener mListener = null;
    
    
    public void showDialog(Dialog dialog, DialogInterface.OnDismissListener listener) {
      mDialog = dialog;
      mListener = listener;
      
      // Replaces any dismiss listener already set on the dialog; the caller's listener is only
      // reached through this wrapper.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (mListener != null) {
            mListener.onDismiss(dialog);
          }
  
          // Untracking happens after the caller's listener has run.
          untrack(TrackedDialog.this);
          mDialog = null;
          mListener = null;
        }
      });
  
      dialog.show();
    }
    
    public void dismissDialog() {
      if (mDialog != null) {
        mDialog.dismiss();
      }
    }
  }
  
  
  public static void show(Dialog dialog, DialogInterface.OnDismissListener listener) {
    TrackedDialog trackedDialog = new TrackedDialog();
    gTrackerList.addFirst(trackedDialog);
    trackedDialog.showDialog(dialog, listener);
  }
  
  public static void dismissAll() {
    if (gTrackerList.size() == 0) {
      return;
    }
    
    // 複製一份，避免 dismiss 時從原列表移除造成迭代錯誤
    LinkedList<TrackedDialog> trackersCopy = new LinkedList<>(gTrackerList);
    for (Iterator<TrackedDialog> iterator = trackersCopy.iterator(); iterator.hasNext();) {
      TrackedDialog trackedDialog = iterator.next();
      trackedDialog.dismissDialog();
    }
  }
  
  /**
   * TrackedDialog does not override equals, so removal is by identity; an entry that isn't present
   * leaves the list unchanged.
   */
  public static void untrack(TrackedDialog trackedDialog) {
    gTrackerList.remove(trackedDialog);
  }
}
