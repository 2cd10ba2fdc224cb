package com.garnebex.djcoreapp.mode.home.shortcut;

import android.content.Context;

import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.main.page.home.type.HomeModeType;
import com.garnebex.djcoreapp.mode.home.HomeMode;

import java.lang.ref.WeakReference;

/**
 * Home helper of the shortcut section: makes the shortcut widget and hands it the launcher data
 * the home page loaded.
 */
public class HomeShortcutController extends HomeMode {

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
    public void release() {
        mMode = null;
        mLauncherData = null;
    }
}
