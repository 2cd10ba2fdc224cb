package com.garnebex.djcoreapp.mode.home.shortcut;

import android.content.Context;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.MyFavoriteList;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.controller.home.main.HomePage;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.HomeMode;
import com.garnebex.djmodelauncher.bookmark.ShortcutEditorView;
import com.garnebex.djmodelauncher.theme.ThemeManager;

import java.lang.ref.WeakReference;

/**
 * Home helper of the shortcut section: makes the shortcut widget and hands it the launcher data
 * the home page loaded; edit shortcut opens the launcher's editor on the home's launcher settings.
 */
public class HomeShortcutController extends HomeMode implements ShortcutEditorView.ShortcutEditorListener {

    protected final Context mContext;
    protected LauncherData mLauncherData;
    protected WeakReference<HomeShortcutPagerMode> mMode;

    public HomeShortcutController(Context context) {
        super(HomeModeType.ShortcutMode.getName());
        mContext = context;
    }

    @Override
    public boolean accepts(DalnoRoBase mode) {
        return (mode instanceof HomeShortcutPagerMode);
    }

    @Override
    public DalnoRoBase[] createModes(Context context, ModeHost modeHost) {
        HomeShortcutPagerMode mode = new HomeShortcutPagerMode(context);
        mode.setIModeHost(modeHost);
        mode.setLauncherData(mLauncherData);
        mMode = new WeakReference<>(mode);
        return new DalnoRoBase[]{mode};
    }

    /**
     * Takes the launcher data (a LauncherData, or null when none is loaded) and passes it on to
     * the live widget.
     */
    @Override
    public void onData(Object data) {
        mLauncherData = (data instanceof LauncherData) ? (LauncherData) data : null;
        HomeShortcutPagerMode mode = mMode != null ? mMode.get() : null;
        if (mode != null) {
            mode.setLauncherData(mLauncherData);
        }
    }

    @Override
    public void onAttach(Context context, ModeHost host, Object object) {
        UserLogDispatcher.logEventWithTag(object, UserLogConstants.PageId.PAGE_HOME_EDIT_SHORTCUT.getValue(), "3");
        // the launcher's theme, as the launcher sets it up before its views
        ThemeManager.initialize(context);
        ShortcutEditorView editor = new ShortcutEditorView(context, this, "", "");
        host.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, editor.attach(host, ((HomePage) object).getLauncherSettings(), "0"));
    }

    /** The edited favourites replace the home's, saved as the launcher saves them, and the widget shows them. */
    @Override
    public void onShortcutEditorViewOK(MyFavoriteList myFavoriteList) {
        if (mLauncherData != null) {
            mLauncherData.myFavorite = myFavoriteList;
            mLauncherData.serializeFavoritesAt(BaseApp.getInstance().getDataSource().getLastUpdate());
            onData(mLauncherData);
        }
        onShortcutEditorViewCancel();
    }

    @Override
    public void onShortcutEditorViewCancel() {
        mModeHost.get().onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
    }

    @Override
    public void release() {
        mMode = null;
        mLauncherData = null;
    }
}
