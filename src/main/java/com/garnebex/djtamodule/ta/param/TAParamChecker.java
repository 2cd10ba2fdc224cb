/*
 * Checks a TA parameter object and, when it reports itself invalid, shows an OK-only message box
 * whose title and text depend on the indicator type. Only MACD and SAR have their own strings. The
 * static entry point builds a new checker for each call, so the context, the parameter and the
 * message box live only for that one check. The result is the parameter's own IsParamValid answer.
 */
package com.garnebex.djtamodule.ta.param;

import android.content.Context;

import com.chart.res.ChartResources.IndicatorStringRes;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

public class TAParamChecker {
    protected Context mContext = null;
    protected MessageBox mMessageBox = null;
    protected TAParam mParam = null;


    private TAParamChecker() {
    }

    private TAParamChecker(Context context, TAParam iparam) {
        mContext = context;
        mParam = iparam;
    }


    /**
     * Package-private entry point. A null parameter returns false and shows no message. Because
     * each call makes a new checker, mMessageBox starts null and a new box is created every time.
     */
    static boolean isTAParamValid(Context context, TAParam iparam) {
        return new TAParamChecker(context, iparam).isParamValid();
    }

    private boolean isParamValid() {
        if (mParam == null) {
            return false;
        }

        boolean isValid = mParam.IsParamValid();

        if (!isValid) {
            String title = "", msg = "";

            switch (mParam.getTAType()) {
                case MACD:
                    title = mContext.getString(IndicatorStringRes.symbol_ta_parameter_masd_difs_large_difl_error);
                    msg = mContext.getString(IndicatorStringRes.symbol_ta_parameter_masd_difs_large_difl_error_message);
                    break;

                case SAR:
                    title = mContext.getString(IndicatorStringRes.symbol_ta_parameter_sar_start_highest_error);
                    msg = mContext.getString(IndicatorStringRes.symbol_ta_parameter_sar_start_highest_error_message);
                    break;

            }

            showMessage(mContext, title, msg);
        }

        return isValid;
    }

    /**
     * The title and the OK button type are set only when the box is created. The message is set
     * and the box shown again on every call.
     */
    private void showMessage(Context context, String title, String msg) {
        if (mMessageBox == null) {
            mMessageBox = MessageBox.MessageBoxFactory.create(context, true);
            mMessageBox.setTitle(title);
            mMessageBox.setType(MessageBox.MessageType.MB_OK);
            mMessageBox.buildAndShow();
        }

        mMessageBox.setMessage(msg);
        mMessageBox.show();
    }
}
