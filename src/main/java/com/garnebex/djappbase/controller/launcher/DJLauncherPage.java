/*
 * Builds the launcher page's DrawerLayout once and returns the same view on later onCreateView
 * calls. It then sets up the sidebar, login button, logo and pane container, and shows the first
 * pane. The sidebar drawer is usable only when launcher config exists, the launcher is enabled and
 * the app store has menu items; otherwise the open button is gone and the drawer is locked closed.
 * Tapping a sidebar row sends the matching app store menu item to the page host as a
 * LauncherLaunchItem notification.
 */
package com.garnebex.djappbase.controller.launcher;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.page.PaneLayoutContainer;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.text.RCTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJLauncherPage extends LauncherPage {

    private static final Logger logger = LoggerFactory.getLogger(DJLauncherPage.class);

    protected DrawerLayout mMainView = null;
    protected View mPageView = null;

    // side bar
    private ImageButton mSidebarOpenButton = null;
    private ImageButton mSidebarCloseButton = null;

    private ListView mSidebarListView = null;

    private LauncherMenuAdapter mSidebarAdapter = null;

    // upper left logo
    private BitmapFitImageView mTitleLogo;

    @Override
    protected ViewGroup onCreateView(LayoutInflater inflater, ViewGroup parent) {
        // Returning the cached view skips inflating again and skips re-running every init step
        // below.
        if (mMainView != null) {
            return mMainView;
        }
        // Inflated against the parent for layout parameters but not attached, leaving attachment
        // to the caller.
        mMainView = (DrawerLayout) inflater.inflate(AppResources.AppLayout.layout_launcher_page, parent, false);
        mLayout = (PaneLayoutContainer) mMainView.findViewById(AppResources.AppId.id_launcher_pane_container);
        mLoginBtn = (LauncherLoginButton) mMainView.findViewById(AppResources.AppId.id_launcher_login_button);

        // setup sidebar button
        initSidebarButton();

        // setup login button
        initLoginBtn();

        // setup logo
        initLogo();

        // setup pane container
        initPaneContainer();

        // show the first pane
        showPane();

        return mMainView;
    }

    private void initSidebarButton() {
        mSidebarOpenButton = (ImageButton) mMainView.findViewById(AppResources.AppId.id_launcher_sidebar_open_button);
        // Short-circuit order means menuItems is read only when config is present and the launcher
        // is enabled. Locking closed also stops the drawer from being swiped open, and the close
        // button and list are left unset in that case.
        if (mLauncherConfig == null
                || !mLauncherConfig.isLauncherEnabled()
                || mLauncherData.appStore.menuItems.isEmpty()) {
            mSidebarOpenButton.setVisibility(View.GONE);

            // lock the side bar
            mMainView.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            return;
        }

        mSidebarOpenButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMainView.openDrawer(Gravity.START);
                    }
                }
        );

        mSidebarCloseButton = (ImageButton) mMainView.findViewById(AppResources.AppId.id_launcher_sidebar_close_button);
        mSidebarCloseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMainView.closeDrawer(Gravity.START);
                    }
                }
        );

        // init sidebar
        initSidebar();
    }

    private void initSidebar() {
        mSidebarListView = (ListView) mMainView.findViewById(AppResources.AppId.id_launcher_sidebar_list);
        mSidebarListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // callback
                        MenuItem2 item = mLauncherData.appStore.menuItems.get(position);
                        // Inside the listener, "this" is the anonymous listener, so the page is
                        // passed explicitly as the sender.
                        mIPageHost.onModeWindowNotify(DJLauncherPage.this, ModeAction.LauncherLaunchItem, null, item);
                    }
                }
        );

        RCTextView sidebarTitle = (RCTextView) mMainView.findViewById(AppResources.AppId.id_launcher_sidebar_title);
        RCTextView sidebarTitleDesc = (RCTextView) mMainView.findViewById(AppResources.AppId.id_launcher_sidebar_title_description);

        sidebarTitle.setText(mLauncherData.appStore.title);
        sidebarTitleDesc.setText(mLauncherData.appStore.desc);

        // The adapter is built from the same app store object whose menuItems the click listener
        // indexes.
        mSidebarAdapter = new LauncherMenuAdapter(getContext(), mLauncherData.appStore);
        mSidebarListView.setAdapter(mSidebarAdapter);
    }

    /**
     * Skipped when there is no launcher data. Otherwise the bundle manager reads the resource at
     * the logo path and the result is set as the title logo bitmap.
     */
    private void initLogo() {
        if ( mLauncherData == null) {
            return;
        }

        mTitleLogo = (BitmapFitImageView) mMainView.findViewById(AppResources.AppId.id_launcher_title_logo);
        mTitleLogo.setBitmap(BaseApp.getInstance().getBundleManager().readText(mLauncherData.logo));
    }
}
