/*
 * Shows an OK/Cancel message box asking the user to confirm logging out and, only when OK is
 * chosen, dispatches the logout command on the command bus.
 */
package com.garnebex.djappbase.support;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

public class LogoutDialog {

	private static ThemeManager mUITheme = ThemeManager.getInstance();
	
	public static void showLogoutConfirm(Context context) {
		//登出訊息;
		MessageBox messageBox = MessageBox.MessageBoxFactory.create(context, true)
				.setType(MessageBox.MessageType.MB_OKCANCEL)
                .setMessage(mUITheme.getUIText(AppResources.AppResources2.string_GEN_LogoutMessage), Gravity.CENTER)
				.setButtonText(MessageBox.ButtonType.OK, AppResources.AppResources2.messageBoxConfirm)
                .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.AppResources2.messageBoxCancel)
				.buildAndShow();
		
		// The title comes from Android string resources rather than theme text and is set on the
		// box after it is already shown.
		messageBox.setTitle(context.getResources().getString(AppResources.AppResources2.string_widget_system_setting_logout_message_title), Gravity.CENTER);
		
		// Cancel and any other result leave the session untouched.
		messageBox.setResultCallback(new MessageBox.ResultCallback() {
			@Override
            public void onResult(MessageBox.DialogResult dlgResult, Object extraData) {
				
				if(dlgResult == MessageBox.DialogResult.IDOK) {
					CommandBus.dispatchCommandId(CommandId.LOGOUT);
				}
			}
		});
	}
}
