/*
 * Validates a ChartParam using a throwaway checker instance. The static isChartParamValid wraps
 * the context and param, and isParamValid returns false for a null param or for one whose own
 * IsParamValid() fails. In the failing case it also shows an OK message box.
 */
package com.garnebex.djmodechart2.chart.param;

import android.content.Context;

import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;

public class ChartParamChecker {
    protected Context mContext = null;
    protected MessageBox mMessageBox = null;
    protected ChartParam mParam = null;

    private ChartParamChecker() {
    }

    private ChartParamChecker(Context context, ChartParam param) {
        this.mContext = context;
        this.mParam = param;
    }

    /**
     * Each call builds a fresh checker, so mMessageBox is always null on entry and every invalid
     * param builds and shows a new box.
     */
    static boolean isChartParamValid(Context context, ChartParam param) {
        return new ChartParamChecker(context, param).isParamValid();
    }

    private boolean isParamValid() {
        ChartParam chartParam = this.mParam;
        if (chartParam == null) {
            return false;
        }
        if (!chartParam.IsParamValid()) {
            showMessage(this.mContext, "", "");
            return false;
        }
        return true;
    }

    private void showMessage(Context context, String title, String message) {
        // Title and type are fixed before buildAndShow, and only the message is set again on later
        // calls.
        if (this.mMessageBox == null) {
            this.mMessageBox = MessageBox.MessageBoxFactory.create(context, true);
            this.mMessageBox.setTitle(title);
            this.mMessageBox.setType(MessageBox.MessageType.MB_OK);
            this.mMessageBox.buildAndShow();
        }
        this.mMessageBox.setMessage(message);
        this.mMessageBox.show();
    }
}
