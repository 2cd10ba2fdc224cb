package com.garnebex.djappbase.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.launcher.LauncherController;
import com.garnebex.djappbase.controller.mainframe.MainFrameControllerBase;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.base.AppInitializer;
import com.garnebex.djcore.base.callbacks.AppStateCallback.AppState;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.util.FullScreenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity that sets the app going: it initialises the context holders and the application
 * objects, creates the main frame controller, shows its view and forwards the life cycle, keys and
 * intents to it.
 */
public abstract class HostActivity extends FragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(HostActivity.class);

    /** Intent extra holding the bundle of a push message, a link or another app's request. */
    public static final String EXTRA_INIT_PAGE_BUNDLE = "garnebex_init_page_bundle";
    /** Key, inside that bundle, of the request command given to handleXpnsRequest. */
    public static final String KEY_INIT_PAGE_REQUEST_ID = "garnebex_init_page_request_id";

    /**
     * Listener of the host's callbacks. A permission listener hears onPermissionGranted when the
     * permission request is granted; the host listener hears clearHostListener when the user comes
     * back from a screen started for a result.
     */
    public interface HostActivityListener {
        default void onPermissionGranted() {
        }

        default void clearHostListener() {
        }
    }

    protected MainFrameControllerBase mController;
    protected HostActivityListener mHostActivityListener;
    protected HostActivityListener mPermissionListener;
    protected UserSession mUserSession;

    protected abstract MainFrameControllerBase createMainFrameController();

    /**
     * The launcher (home) controller of the app; null means the app has no launcher page.
     */
    protected LauncherController createLauncherController() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page fragments are rebuilt by the controller, so saved fragments are not restored.
        super.onCreate(null);
        logger.info("onCreate");

        AppInitializer.init(getApplicationContext());
        FullScreenHelper.setActivity(this);

        // initApp creates the services (symbol service, bundles) that the controller's
        // initData uses, so it runs before the controller is created.
        try {
            BaseApp.getInstance().initApp(this);
        } catch (Exception e) {
            logger.error("initApp exception", e);
        }

        mController = createMainFrameController();
        LauncherController launcher = createLauncherController();
        if (launcher != null) {
            mController.setHomePage(launcher);
        }
        mController.onCreate(this);

        View dock = mController.getViewDock();
        if (dock != null) {
            setContentView(dock);
        }

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A bundle under EXTRA_INIT_PAGE_BUNDLE carries a request (push message, link from another
     * app); an intent with a data URI is a URL-scheme link; any other intent with extras (shared
     * text) is kept by the controller until the main page can take it.
     */
    protected void handleIntent(Intent intent) {
        if (intent == null || mController == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra(EXTRA_INIT_PAGE_BUNDLE);
        if (bundle != null) {
            String command = bundle.getString(KEY_INIT_PAGE_REQUEST_ID);
            if (command != null) {
                mController.handleXpnsRequest(command, bundle);
            }
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            mController.handleXpnsUri(uri);
            return;
        }
        if (intent.getExtras() != null) {
            mController.handleBundleExtra(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FullScreenHelper.setActivity(this);
        mController.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    protected void onPause() {
        mController.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mController.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mController.onDestroy();
        if (FullScreenHelper.getActivity() == this) {
            FullScreenHelper.setActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mController.onConfigurationChanged(newConfig);
    }

    /**
     * When the system is about to drop the process, the logged-in controller releases its pages
     * and data (LowMemory); onStart builds them again.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE && mController != null) {
            mController.switchAppState(AppState.LowMemory, "");
        }
    }

    @Override
    public void onBackPressed() {
        if (!mController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mController.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == HostPermissionHelper.REQUEST_CODE_PERMISSION
                && mPermissionListener != null
                && HostPermissionHelper.isGranted(grantResults)) {
            mPermissionListener.onPermissionGranted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHostActivityListener != null) {
            mHostActivityListener.clearHostListener();
        }
    }

    public void setHostActivityListener(HostActivityListener listener) {
        mHostActivityListener = listener;
    }

    public void setPermissionListener(HostActivityListener listener) {
        mPermissionListener = listener;
    }

    public void setUserSession(UserSession session) {
        mUserSession = session;
    }

    public UserSession getUserSession() {
        return mUserSession;
    }

    /**
     * The session and the listeners of the logged-out user are dropped.
     */
    public void onLogoutCompleted() {
        mUserSession = null;
        mPermissionListener = null;
        mHostActivityListener = null;
    }

    /**
     * Starts the app's activity afresh in a new task and finishes this one. A command is handed to
     * the new activity as a request bundle, which opens it after start-up.
     */
    public void restartApp(String cmd) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            intent = new Intent(this, getClass());
        }
        if (cmd != null && !cmd.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putString(XpnsMessage.XPNS_DJ_CMD, cmd);
            bundle.putString(KEY_INIT_PAGE_REQUEST_ID, XpnsMessage.XPNS_REQUEST_ID);
            intent.putExtra(EXTRA_INIT_PAGE_BUNDLE, bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }
}
