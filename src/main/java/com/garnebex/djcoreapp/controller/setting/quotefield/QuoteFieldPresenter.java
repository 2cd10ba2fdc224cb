/*
 * Connects the quote field settings screen to its repository. On load it hands the view the
 * repository's groups. On each change it stores the value in the repository, copies the two
 * show/hide flags into app preferences and flushes them, then refreshes the changed item. Tags the
 * repository does not know are dropped without updating the view.
 */
package com.garnebex.djcoreapp.controller.setting.quotefield;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;

public class QuoteFieldPresenter implements SettingContract.SettingChangeListener {
    private AppPreferences mAppPreference;
    private SettingRepository mRepository;
    private SettingContract.SettingView mSettingView;

    public QuoteFieldPresenter(SettingContract.SettingView view, SettingRepository repository) {
        mSettingView = view;
        mRepository = repository;
        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    @Override
    public void onLoad() {
        mSettingView.showSettings(mRepository.getSettingGroups());
    }

    @Override
    public void onValueChanged(String tag, String value) {
        // Tags are matched here ignoring case, while the repository looks them up by the exact
        // tag.
        if (mRepository.setItemValue(tag, value)) {
            if (tag.equalsIgnoreCase("showUpDownMark")) {
                saveUpDownMark(value);
            } else if (tag.equalsIgnoreCase("showSymbolStatus")) {
                saveSymbolStatus(value);
            }
            mSettingView.updateItem(tag, mRepository.getItem(tag));
        }
    }

    private void saveUpDownMark(String value) {
        mAppPreference.setShowUpDownMark(isEnabledValue(value));
        mAppPreference.flushIfDirty();
    }

    private void saveSymbolStatus(String value) {
        mAppPreference.setShowSymbolStatus(isEnabledValue(value));
        mAppPreference.flushIfDirty();
    }

    /**
     * Only the exact string "1" counts as enabled: "0", any other text or an empty string mean
     * disabled, and null throws.
     */
    private boolean isEnabledValue(String value) {
        return value.equals("1");
    }
}
