/*
 * Static helpers around CertCenter that check whether the account's certificate is usable, show a
 * dialog offering to apply for one, and sign an order. BatchNewOrderHandler calls isCertValid
 * first and signs with signOrder when it passes; otherwise it shows the dialog, whose apply action
 * passes its outcome to the supplied ICertFlowCallback.
 */
package com.garnebex.djmodetrade2.order;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;
import com.garnebex.djmodetrade2.AppResIds;

public class CertFlowHelper {
	
	/**
	 * Return validation of certificate
	 * TRUE - valid, no more operation needed
	 * FALSE - invalid, trigger the certificate flow operation
	 */
	public static boolean isCertValid(TradeAccount account) {
		boolean isOkay;
		
		ICertOperationResult result = CertCenter.getInstance().getCertData(account); 
		
		// A null result counts as valid, and so does ERR_CAWILLEXPIRED, so a will-expire result
		// still allows signing; every other result code returns false.
		isOkay = result == null 
				|| result.resultCode() == ICertOperationResult.CertResultCode.NOERROR
				|| result.resultCode() == ICertOperationResult.CertResultCode.ERR_CAWILLEXPIRED;
	
		return isOkay;
	}
	
	/**
	 * Show dialog while have no CA.
	 */
	public static void showCertRequiredDialog(final Context context,
			final TradeAccount account, final ICertFlowCallback callBack, NewOrder newOrder) {

		final TitleMessageDialog2 tmd2 = new TitleMessageDialog2(context);
		tmd2.setTitle(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_trade_order_fail));
		tmd2.setMessage(ThemeManager.getInstance().getUIText(AppResIds.StringIds.string_broker_cer_missing));

		// Cancel is turned off for this dialog. The sub action only shows a CA notice, while the
		// main action starts the APPLY flow.
		tmd2.getDialog().setCancelable(false);
		tmd2.setSubAction(AppResIds.StringIds.string_msg_ca_apply_hint_no, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCaNotice(context);
			}
		});
		tmd2.setMainAction(AppResIds.StringIds.string_msg_ca_apply_hint_yes, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The outcome of the APPLY flow goes to callBack, not to any caller of this
				// method.
				CertCenter.getInstance().performCertFlow(CertFlowContext.FlowCode.APPLY,
						account, callBack);
			}
		});

		tmd2.show();
	}

	private static void showCaNotice(Context context)
	{
		String tmtit = context.getString(AppResIds.StringIds.messageBoxTitle);
		String tmmsg = context.getString(AppResIds.StringIds.string_widget_ca_notice);

		TitleMessageDialog tmd = DialogFactory.getInstance().createTitleMessageDialog(context).setTitle(tmtit).setMessage(tmmsg);
		// The notice can be closed with cancel but not by a touch outside it.
		tmd.getDialog().setCancelable(true);
		tmd.getDialog().setCanceledOnTouchOutside(false);
		tmd.apply();
	}

	/**
	 * Sign the order data
	 */
	public static CertSignature signOrder(TradeAccount account, NewOrder order, ICertFlowCallback callback) {
		
		ICertOperationResult result = CertCenter.getInstance().signData(account, 
				order, 
				callback, 
				CASignType.UNDEFINED);
		
		// Only a NOERROR result yields the signature, cast to CertSignature; any other code gives
		// null, which callers must treat as having no signature.
		return result.resultCode() == ICertOperationResult.CertResultCode.NOERROR ? 
				(CertSignature)result.resultData() : null;
	}	
	
}
