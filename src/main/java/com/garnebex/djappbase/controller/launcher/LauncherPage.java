/*
 * Launcher page that holds the configuration, login state and callbacks handed down by
 * LauncherController. It builds its pane as a LauncherPane from that configuration and keeps the
 * login button and first pane in step with login state. A login-button click either asks to log
 * out or passes an empty command to the home page listener.
 */
package com.garnebex.djappbase.controller.launcher;

import android.view.View;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djcore.base.callbacks.AppStateCallback;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djappbase.controller.startup.ResultCallback;
import com.garnebex.djappbase.app.BaseApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherPage extends PageBase {
    //Launcher Data
    protected LauncherSettings mLauncherConfig		= null;
    protected LauncherData  	    mLauncherData		= null;

    protected LauncherLoginButton mLoginBtn;
    protected boolean               mIsLogin							= false;

    protected AppStateCallback      mAppStateNotification			= null;
    protected ResultCallback mHomePageEventListener 		= null;
	private static final Logger logger = LoggerFactory.getLogger(LauncherPage.class);

    /**
     * Every pane request returns a new LauncherPane built from mLauncherConfig; the pane argument
     * is not used.
     */
    @Override
    protected DJPaneBase getCustomizedPane(EPane pane) {
        return new LauncherPane(mContext, mLauncherConfig);
    }

    /**
     * A null config leaves mLauncherData unchanged.
     */
    public void setLauncherConfig(LauncherSettings launcherConfig) {
        mLauncherConfig = launcherConfig;

        if (mLauncherConfig != null)
            mLauncherData = mLauncherConfig.getLauncherData();
    }

    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;

        updateLoginState();
    }

    /**
     * Does nothing before the root view exists. Afterwards it updates the button and sends
     * SetLoginState with the boolean to pane 0.
     */
    protected void updateLoginState() {
        if (mRootView == null) {
            return;
        }

        if (mLoginBtn != null)
            mLoginBtn.setIsLogin(mIsLogin);

        getPane(0).dispatchAction(
                ModeEvent.SetLoginState
                , this
                , null
                , mIsLogin
        );
    }

    public void setAppStateNotification(AppStateCallback appStateCallback) {
        mAppStateNotification = appStateCallback;
    }

    public void setHomePageEventListener(ResultCallback homePageEventListener) {
        mHomePageEventListener = homePageEventListener;
    }

    /**
     * Image paths for both states come from the LAUNCHER_LOGIN and LAUNCHER_LOGOUT bundle texts.
     */
    protected void initLoginBtn() {
        if (mLoginBtn == null)
            return;

        String loginImgPath = BaseApp.getInstance().getBundleManager().readText("LAUNCHER_LOGIN");
        String logoutImgPath = BaseApp.getInstance().getBundleManager().readText("LAUNCHER_LOGOUT");

        mLoginBtn.setImagePaths(loginImgPath, logoutImgPath);

        mLoginBtn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled for 500 ms after each click so repeated taps do not
                    // open several dialogs or requests.
                    mLoginBtn.setEnabled(false);
                    if (mIsLogin) {
                        LogoutDialog.showLogoutConfirm(mContext);
                    } else {
                        mHomePageEventListener.onResult2("");
                    }

                    mLoginBtn.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mLoginBtn.setEnabled(true);
                                }
                            }
                            , 500
                    );
                }
            }
        );
    }
}
