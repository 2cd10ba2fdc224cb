/*
 * Holds dialog-like objects until the caller is ready, then shows them in the order they were
 * added and empties the queue. Objects that are not a Dialog, MessageBox or BaseDialog are
 * accepted but skipped when shown.
 */
package com.garnebex.djcoreview.util;

import android.app.Dialog;

import com.garnebex.djcoreview.widget.dialog3.BaseDialog;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

import java.util.LinkedList;

public class DialogQueue {

    protected LinkedList<Object> mDialogNeedToShow = new LinkedList<Object>();

    public void enqueue(Object dialog) {
        mDialogNeedToShow.add(dialog);
    }

    public void showQueued() {
        if (mDialogNeedToShow.size() > 0) {
            for (Object dialog : mDialogNeedToShow) {
                if (dialog instanceof Dialog) {
                    Dialog dialog1 = (Dialog) dialog;
                    dialog1.show();
                } else if (dialog instanceof MessageBox) {
                    MessageBox messageBox = (MessageBox) dialog;
                    messageBox.show();
                } else if (dialog instanceof BaseDialog) {
                    BaseDialog baseDialog = (BaseDialog) dialog;
                    baseDialog.apply();
                }
            }
            // Clearing after the loop means each enqueued object is shown at most once.
            mDialogNeedToShow.clear();
        }
    }
}
