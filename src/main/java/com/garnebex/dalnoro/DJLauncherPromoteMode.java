/*
 * Shows the app-store promotion area: a frame with a themed background image under the shortcut
 * grid page, plus a badge count sent to the host. The view is built once and reused, and building
 * it also computes the badge and applies the background. The badge counts items whose promotion
 * has not ended before the user's last update and whose id, read as a package name, has no launch
 * intent.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djmodelauncher.LauncherResources;
import com.garnebex.djmodelauncher.LauncherShortcutMode;
import com.garnebex.djmodelauncher.theme.ThemeManager;

import java.util.Date;

public class DJLauncherPromoteMode extends LauncherShortcutMode {
    protected FrameLayout mView = null;
    protected BitmapFitImageView mBitmapImageView = null;

    public DJLauncherPromoteMode(Context context) {
        super(context);
        mMenuItemType = LauncherData.LauncherArea.APP_STORE;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Built only on the first call; later calls return the same frame. The base class's view
        // is not used here.
        if (mView == null) {
            super.onCreateView(inflater, container);
            mView = (FrameLayout)inflater.inflate(LauncherResources.LayoutRes.layout_mode_promote, container, false);
            mBitmapImageView = (BitmapFitImageView)mView.findViewById(LauncherResources.IdRes.id_promote_mode_image_view);
            mBitmapImageView.setImageAlign(BitmapFitImageView.ImageAlign.bottom);

            // The page view is added after the inflated layout's children, so the FrameLayout
            // draws the grid on top of the background image.
            mView.addView(mPage.createView(mView), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            updateBadgeCount();
            updateView();
        }
        return mView;
    }

    @Override
    protected void updateBadgeCount() {
        // The user's last update date is the cutoff for counting promotions.
        Date userDate = mHost.UserSvc().getLastUpdate();
        int badgeCount = 0;

        for (int i = 0; i < mGridAdapterBase.getCount(); ++i) {
            MenuItem2 menuItem = (MenuItem2) mGridAdapterBase.getItem(i);
            Date promoteDate = checkTime(menuItem.promoteTime);

            // 促銷期限已過則不計
            if (promoteDate == null || promoteDate.compareTo(userDate) < 0) {
                continue;
            }

            // Ids without a dot are not treated as package names and are never counted.
            if (!menuItem.id.contains(".")) {
                continue;
            }

            // 判斷有無安裝該第三方 APP
            if (mContext.getPackageManager().getLaunchIntentForPackage(menuItem.id) == null) {
                ++badgeCount;
            }
        }

        mHost.onModeWindowNotify(this, ModeAction.LauncherUpdateBadgeCount, null, badgeCount);
    }

    protected Date checkTime(String strTime) {
        Date retDate = null;
        if (strTime == null || strTime.isEmpty()) {
            return retDate;
        }
        try {
            // Only 8-character strings are parsed as yyyyMMdd; other lengths and parse failures
            // give null.
            if (strTime.length() == 8) {
                retDate = DateUtils.parse2(strTime, "yyyyMMdd");
            }
        } catch (Exception ex) {
        }
        return retDate;
    }

    @Override
    protected void onActive(boolean create, boolean refresh) {
        super.onActive(create, refresh);
        // Focus is requested only when both flags are set, and it is posted to the main thread so
        // it runs after the current pass.
        if (create && refresh) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    mPage.getView().requestFocus();
                }
            });
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        setBackgroundDrawable(ThemeManager.get().getDrawable(mContext, "drawable_launcher_mode_bg"));
    }

    public void setBackgroundDrawable(int res) {
        Drawable d = ViewUtils.getDrawable(mContext, res);
        // A bitmap is shown through the bottom-aligned image view; any other drawable hides the
        // image and becomes the frame's background.
        if (d instanceof BitmapDrawable) {
            mBitmapImageView.setBitmap(res);
            mBitmapImageView.setVisibility(View.VISIBLE);
        } else {
            mBitmapImageView.setVisibility(View.GONE);
            ViewUtils.setBackground(mView, d);
        }
    }
}
