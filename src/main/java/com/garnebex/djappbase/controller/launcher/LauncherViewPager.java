/*
 * Builds a row of mode buttons and a ViewPager of mode pages from the pane's mode list. A tapped
 * button sets the pager to the same index and saves it in app settings, and the next build uses
 * that saved index to restore the page. setSelectedModeIndex stops the previously selected mode
 * and starts the new one. onFinishInflate must run before setPane, because building uses the
 * pager. Each build appends buttons without clearing earlier ones.
 */
package com.garnebex.djappbase.controller.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djmodelauncher.LauncherModeButton;
import com.garnebex.djmodelauncher.LauncherResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LauncherViewPager extends LinearLayout {

    protected LauncherSettings mLauncherConfig = null;
    protected DJRadioGroup mCategoryGroup = null;
    /**
     * Buttons in creation order; a button's position here equals its view id and its pager page.
     */
    protected ArrayList<View> mCategoryButtonList = new ArrayList<>();
    /**
     * Maps a mode ID to its button; if two modes share an ID, the later button wins.
     */
    protected HashMap<String, LauncherModeButton> mCategoryButtonMap = new HashMap<>();
    protected ViewPager mCategoryPager = null;
    protected LauncherPagerAdapter mCategoryPagerAdapter = null;
    protected DJPaneBase mPaneBase = null;
    /**
     * -1 means nothing selected yet; getActiveMode turns a negative value into 0.
     */
    protected int mCurrentSelectedIndex = -1;
    protected boolean mShowModeButtons = true;

    public LauncherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is stored even without a tab group, so populateModeButtons can apply it later.
     */
    public void setShowModeButtons(boolean showModeButtons) {

        mShowModeButtons = showModeButtons;

        if (mCategoryGroup != null) {
            if (showModeButtons) {
                mCategoryGroup.setVisibility(VISIBLE);
            } else {
                mCategoryGroup.setVisibility(GONE);
            }
        }
    }

    public ViewPager getViewPager() {
        return mCategoryPager;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCategoryGroup = findViewById(AppResources.AppId.id_launcher_category_tab);
        mCategoryPager = findViewById(AppResources.AppId.id_launcher_category_viewpager);
    }

    public void setLauncherConfig(LauncherSettings config) {
        mLauncherConfig = config;
        populateModeButtons();
    }

    public void setPane(DJPaneBase paneBase) {
        mPaneBase = paneBase;
        populateModeButtons();
    }

    /**
     * Runs from both setters, but only once a pane is set; the config alone never builds anything.
     */
    private void populateModeButtons() {
        if (mPaneBase == null)
            return;

        List<EMode> modeData = mPaneBase.getModeData();

        int index = 0;
        for (EMode m : modeData) {
            LauncherModeButton btn = (LauncherModeButton) LayoutInflater
                    .from(getContext())
                    .inflate(LauncherResources.LayoutRes.layout_launcher_mode_button, mCategoryGroup, false);
            btn.setImagePaths(mPaneBase.BundleManager().readText(m.Image),
                    mPaneBase.BundleManager().readText(m.ImageSelected));
            btn.setText(m.Name);
            btn.setTag(m.ID);

            // Ids run 0, 1, 2 in mode order, so the third mode's button gets id 2 and check(2)
            // matches it.
            btn.setId(index++);

            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onModeButtonClick(v);
                }
            });
            // Without a tab group, buttons are still recorded and clickable through the list and
            // map, but never shown.
            if (mCategoryGroup != null) {
                mCategoryGroup.addView(btn);
            }
            mCategoryButtonList.add(btn);
            mCategoryButtonMap.put(m.ID, btn);
        }

        // Re-applies the requested visibility before the single-button check below.
        setShowModeButtons(mShowModeButtons);

        // With zero or one button the row is hidden, overriding mShowModeButtons.
        if (mCategoryGroup != null && mCategoryGroup.getChildCount() <= 1) {
            mCategoryGroup.setVisibility(View.GONE);
        }

        // set tab pages
        mCategoryPager.setOffscreenPageLimit(modeData.size());
        mCategoryPagerAdapter = new LauncherPagerAdapter(getContext());
        mCategoryPagerAdapter.setPane(mPaneBase);
        mCategoryPager.setAdapter(mCategoryPagerAdapter);

        // restore the last active mode, or the pane's default tab
        int lastActiveModeIndex = AppContextHolder.getAppSetting().getInt(PreferenceKey.LAUNCHER_LAST_ACTIVE_MODE_INDEX, -1);
        if (lastActiveModeIndex >= 0) {
            setModeButtonClick(lastActiveModeIndex);
        } else {
            setModeButtonClick(mPaneBase.getPaneData().Tabs.Active);
        }

        // set select
        setSelectedModeIndex(mCategoryPager.getCurrentItem());
    }

    private void onModeButtonClick(View v) {
        // A view missing from the list gives -1, which only clears the group check.
        setModeButtonClick(mCategoryButtonList.indexOf(v));
    }

    private void setModeButtonClick(int index) {
        if (mCategoryGroup != null) {
            mCategoryGroup.check(index);
        }

        // Negative indices skip paging and are never saved.
        if (index >= 0) {
            mCategoryPager.setCurrentItem(index,true);

            // save
            AppContextHolder.getAppSetting().beginTransaction();
            AppContextHolder.getAppSetting().putInt(PreferenceKey.LAUNCHER_LAST_ACTIVE_MODE_INDEX, index);
            AppContextHolder.getAppSetting().commitTransaction();
        }
    }

    /**
     * Drops the adapter, config and listeners; afterwards mCategoryPager is null, so paging
     * methods need a fresh setup.
     */
    public void release() {
        mLauncherConfig = null;

        if (mCategoryPager != null) {
            mCategoryPager.setAdapter(null);
            mCategoryPager = null;
        }

        if (mCategoryPagerAdapter != null) {
            mCategoryPagerAdapter.release();
            mCategoryPagerAdapter = null;
        }

        for (View v : mCategoryButtonList) {
            v.setOnClickListener(null);
        }
        mCategoryButtonMap.clear();

        removeAllViews();
    }

    public int getCurrentPageIndex() {
        return mCategoryPager.getCurrentItem();
    }

    public int selectNextPage() {
        // Wraps around: with 4 pages, page 3 goes to 0.
        int index = mCategoryPager.getCurrentItem() + 1;
        if (index >= mCategoryPagerAdapter.getCount()) {
            index = 0;
        }

        mCategoryPager.setCurrentItem(index, true);
        return index;
    }

    public LauncherModeButton getModeButton(String modeId) {
        return mCategoryButtonMap.get(modeId);
    }

    /**
     * Checks the button, then goes through the click path, so the page also changes and the index
     * is saved.
     */
    public void selectModeButton(String modeId) {
        LauncherModeButton btn = mCategoryButtonMap.get(modeId);
        if (btn != null) {
            btn.setChecked(true);
            onModeButtonClick(btn);
        }
    }

    /**
     * The previous mode is stopped before the new one starts; passing the current index stops and
     * restarts that mode.
     */
    public void setSelectedModeIndex(int modeIndex) {
        // stop current index
        DalnoRoBase pre_mode = mPaneBase.getModeByIndex(mCurrentSelectedIndex);
        if (pre_mode != null) {
            pre_mode.stop();
        }

        mCurrentSelectedIndex = modeIndex;
        if (mCategoryGroup != null) {
            mCategoryGroup.check(mCurrentSelectedIndex);
        }

        // start current index
        DalnoRoBase current_mode = mPaneBase.getModeByIndex(mCurrentSelectedIndex);
        if (current_mode != null){
            current_mode.start();
        }

    }

    public DalnoRoBase getActiveMode() {
        // A negative index is clamped to 0 and stored, so before any selection the first mode is
        // returned.
        if (mCurrentSelectedIndex < 0) {
            mCurrentSelectedIndex = 0;
        }
        return mPaneBase.getModeByIndex(mCurrentSelectedIndex);
    }

}
