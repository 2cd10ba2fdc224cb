/*
 * Checks a technical-indicator parameter and, when it is rejected, tells the user why through an
 * OK-only message box. The package-level isTAParamValid builds a one-off checker holding the
 * context and parameter, and isParamValid then decides the result, calling showMessage only on
 * rejection. The message box lives on the checker and is built on first use, so each failed check
 * made through the static entry builds its own box.
 */
package com.garnebex.djchartmode.ta.param;

import android.content.Context;

import com.garnebex.app.AppResources;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

public class TAParamChecker {

	protected Context mContext = null;
	protected MessageBox mMessageBox = null;
	protected TAParam mParam = null;

	private TAParamChecker() { }

	private TAParamChecker(Context context, TAParam param) {
		mContext = context;
		mParam = param;
	}

	/**
	 * Each call gets a fresh checker, so no message box or parameter carries over from an earlier
	 * check.
	 */
	static boolean isTAParamValid(Context context, TAParam param) {

		// 建立檢查物件
		TAParamChecker checker = new TAParamChecker(context, param);

		// 判定指標參數是否有效
		return checker.isParamValid();
	}

	private boolean isParamValid() {

		// A null parameter fails quietly, with no message shown.
		if (mParam == null) {
			return false;
		}

		if (mParam.IsParamValid() == false) {

			String title = "";
			String message = "";

			// Only MACD and SAR have their own texts; any other type falls to default and shows a
			// box with empty title and message.
			switch(mParam.getTAType()){
			case MACD:
				title = mContext.getString(AppResources.StringRes.symbol_ta_parameter_masd_difs_large_difl_error);
				message = mContext.getString(AppResources.StringRes.symbol_ta_parameter_masd_difs_large_difl_error_message);
				break;
			case SAR:
				title = mContext.getString(AppResources.StringRes.symbol_ta_parameter_sar_start_highest_error);
				message = mContext.getString(AppResources.StringRes.symbol_ta_parameter_sar_start_highest_error_message);
				break;
			default:
				break;
			}

			showMessage(mContext, title, message);
			return false;
		}

		return true;
	}

	private void showMessage(Context context, String title, String message){

		// The title is applied only when the box is first built, while the message is set and the
		// box shown on every call.
		if (mMessageBox == null){
			mMessageBox = MessageBox.MessageBoxFactory.create(context, true);
			mMessageBox.setTitle(title);
			mMessageBox.setType(MessageBox.MessageType.MB_OK);
			mMessageBox.buildAndShow();
		}

		mMessageBox.setMessage(message);
		mMessageBox.show();
	}

}
