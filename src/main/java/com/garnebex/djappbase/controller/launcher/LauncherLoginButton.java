/*
 * Shows a text label and an image that reflect whether the user is logged in. The child views are
 * looked up once inflation finishes, and setIsLogin swaps the label and picks one of two stored
 * image paths. setImagePaths stores the paths and then reapplies the current state, so the image
 * refreshes straight away. Both setters use the children, so they need onFinishInflate to have run
 * first.
 */
package com.garnebex.djappbase.controller.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.RCTextView;

public class LauncherLoginButton extends RelativeLayout {

    protected RCTextView mTextView = null;
    protected BitmapFitImageView mBitmapFitImageView = null;
    /**
     * Last state passed to setIsLogin; setImagePaths reuses it to redraw with the new paths.
     */
    protected boolean mIsLogin = false;
    protected String mLoginImagePath = "";
    protected String mLogoutImagePage = "";

    public LauncherLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagePaths(String loginImagePath, String logoutImagePage) {
        mLoginImagePath = loginImagePath;
        mLogoutImagePage = logoutImagePage;
        setIsLogin(mIsLogin);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = findViewById(AppResources.AppId.id_launcher_login_button_button);
        mBitmapFitImageView = findViewById(AppResources.AppId.id_launcher_login_button_Image_view);
    }

    public void setIsLogin(boolean is_login) {
        this.mIsLogin = is_login;

        // A logged-in user sees the logout label and a logged-out user sees the login label, so
        // the text names the action a tap would take.
        mTextView.setText(is_login ?
                getContext().getString(AppResources.AppString.homepage_logout_text) :
                getContext().getString(AppResources.AppString.homepage_login_text)
        );

        // Chooses mLoginImagePath when not logged in and mLogoutImagePage when logged in, matching
        // the label above.
        mBitmapFitImageView.setBitmap(!mIsLogin ? mLoginImagePath: mLogoutImagePage);
    }
}
