/*
 * Keeps one lazily created instance bound to the application context that opens a registration
 * flow chosen by user type. setUserInfo stores the user's type and IDs and dispatches: new users
 * get the sign-up web window, Facebook users the transform window, and the third type is sent
 * back, logged out of Facebook, reported to the account listener and shown a message. The three
 * notify methods all forward the given ID to the same listener.
 */
package com.garnebex.djappbase.support;

import android.content.Context;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.webview.PopupWebViewController;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.account.UserTypeInfo;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcoreview.facebook.FacebookHelper;
import com.garnebex.djcoreview.view.account.AccountUpdateListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;

public class RegistrationManager
{
    private static RegistrationManager gInstance = null;
    /**
     * Integer values of the user types, compared with UserTypeInfo.getUserType during dispatch.
     */
    private static final int NEWUSER = UserTypeInfo.UserType.NEWUSER.getValue();
    private static final int FBUSER = UserTypeInfo.UserType.FBUSER.getValue();
    private static final int XQLITEUSER = UserTypeInfo.UserType.XQLITEUSER.getValue();
    private Context mContext;
    private int mUserType;
    private String mFacebookID;
    private String mUserIDFull;
    private AccountUpdateListener mAccUpdateNotify;

    /**
     * Replaced by a new controller on every setUserInfo call.
     */
    public PopupWebViewController mRegisterContentView;

    public static RegistrationManager getInstance()
    {
        if(gInstance == null) {
            gInstance = new RegistrationManager();
            // The application context from BaseApp is bound on first creation; setContext can
            // replace it later.
            gInstance.setContext(BaseApp.getInstance().getContext());
        }
        return gInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setAccUpdateNotify(AccountUpdateListener n) {
        mAccUpdateNotify = n;
    }

    public void setUserInfo(UserTypeInfo usertypeinfo, String facebookID) {
        mUserType = usertypeinfo.getUserType();
        mFacebookID = facebookID;
        mUserIDFull = usertypeinfo.getUserIDFull();
        // Dispatch reads the stored Facebook and full user IDs, so they are assigned before this
        // call.
        dispatchByUserType(mUserType);
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void notifyAccountChanged(String id) {
        if (mAccUpdateNotify != null)
            mAccUpdateNotify.onAccountUpdate(id);
    }

    public void notifyUserChanged(String id) {
        if (mAccUpdateNotify != null)
            mAccUpdateNotify.onAccountUpdate(id);
    }

    public void notifyFacebookChanged(String id) {
        if (mAccUpdateNotify != null)
            mAccUpdateNotify.onAccountUpdate(id);
    }

    private void dispatchByUserType(int usertype) {

        mRegisterContentView = new PopupWebViewController(mContext);

        // Any other type value still creates a new controller but opens nothing.
        if (usertype == NEWUSER) {
            showNewUserRegister();
        }
        else if (usertype==FBUSER) {
            showFacebookRegister(mFacebookID);
        }
        else if (usertype==XQLITEUSER) {
            showExistingAccountDialog();
        }
    }

    private void showNewUserRegister() {
        mRegisterContentView.openSignUpWindow();
    }

    private void showFacebookRegister(String id) {
        mRegisterContentView.openTransformWindow(id);
    }

    private void showExistingAccountDialog() {

        // Steps run in order: navigate back, log out of Facebook, notify the listener with the
        // full user ID, then show the message.
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
        FacebookHelper.logOut2();
        if (mAccUpdateNotify != null) {
            mAccUpdateNotify.onAccountUpdate(mUserIDFull);
        }

        ThemeManager uiTheme = ThemeManager.getInstance();
        // The themed template is formatted with the full user ID as its argument.
        String message =  String.format(
                uiTheme.getUIText(AppResources.AppResources2.string_LOG_XQAccountExists), mUserIDFull);

        // The title is the app name from Android resources, and the single OK button uses a themed
        // label.
        MessageBox msgBox = MessageBox.MessageBoxFactory.create(mContext)
                .setType(MessageBox.MessageType.MB_OK)
                .setButtonText(MessageBox.ButtonType.OK, AppResources.AppResources2.string_LOG_XQOKMsg)
                .setMessage(message)
                .setTitle(mContext.getResources().getString(AppResources.AppResources2.app_name))
                .buildAndShow();
        msgBox.show();
    }
}
