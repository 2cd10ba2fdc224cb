/*
 * Passes settings screen actions to the repository and pushes the results back to the view; it
 * keeps no setting values itself.
 */
package com.garnebex.djcoreapp.controller.setting.system2;

public class SystemSettingPresenter implements SystemSettingContract.Presenter {
    private SystemSettingView mView;
    private SystemSettingRepository mRepository;

    public SystemSettingPresenter(SystemSettingView view, SystemSettingRepository repository) {
        mView = view;
        mRepository = repository;
    }

    @Override
    public void loadSettings() {
        mView.showSettingGroups(mRepository.getSettingGroupList());
    }

    @Override
    public void setSettingValue(String key, String newValue) {
        // An unknown key leaves the view untouched, since the repository reports failure and
        // nothing changed.
        if (!mRepository.updateItemValue(key, newValue)) {
            return;
        }

        mView.updateItemView(key, mRepository.getItem(key));
    }

    @Override
    public void saveSettings() {
        mRepository.saveAll();
    }
}
