/*
 * Sits between the system-info page and its repository. loadSettings pushes the repository's
 * prepared groups to the view in one call, and handleItemClick maps a tag to a stored URL and asks
 * the view to open it.
 */
package com.garnebex.djcoreapp.controller.setting.systeminfo;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class SettingPresenterImpl implements SettingContract.SettingPresenter {

    private SettingContract.SettingView mSettingView;
    private SettingRepository mRepository;

    public SettingPresenterImpl(SettingContract.SettingView settingView, SettingRepository repository) {
        mSettingView = settingView;
        mRepository = repository;
    }

    @Override
    public void loadSettings() {
        mSettingView.showSettingGroups(mRepository.getSettingGroups());
    }

    @Override
    public void handleItemClick(String tag, SettingData settingData) {
        // Tags are matched ignoring case, and any tag other than these two is ignored. The row's
        // title becomes the fixed page title.
        if (tag.equalsIgnoreCase("userGuide")) {
            // 使用者教學
            mSettingView.openWebPage(mRepository.getUserGuideUrl(), settingData.getTitle().toString());
        } else if (tag.equalsIgnoreCase("newFeature")) {
            // 新功能介紹
            mSettingView.openWebPage(mRepository.getNewFeatureUrl(), settingData.getTitle().toString());
        }
    }
}
