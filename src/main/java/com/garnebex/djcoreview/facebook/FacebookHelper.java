/*
 * Static helpers around the Facebook SDK: initialisation from a Context, one lazily created
 * callback manager shared by all callers, and a login check and logout that first confirm the SDK
 * is initialised and a current access token exists.
 */
package com.garnebex.djcoreview.facebook;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public class FacebookHelper {

    public static final String PERMISSION = "publish_actions";
    protected static CallbackManager gManager;
    
    public static void initialize(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
    
    /**
     * Created on the first call and returned unchanged afterwards, so every caller gets the same
     * callback manager.
     */
    public static CallbackManager getCallbackManager() {
        if (gManager == null) {
            gManager = CallbackManager.Factory.create();
        }
        return gManager;
    }
    
    public static void logOut2() {
        // Logout is attempted only when a current token exists (none without the SDK initialised).
        if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null) {
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    public static boolean isLoggedIn() {
        return FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null;
    }

}
