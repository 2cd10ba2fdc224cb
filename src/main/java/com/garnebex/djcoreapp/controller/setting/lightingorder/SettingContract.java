/*
 * Pairs a view interface and a presenter interface for the lighting-order settings screen. The
 * presenter receives user events such as item selection, value edits, volume input, save and
 * cancel. It answers by calling the view's show, refresh and enable methods, and it names each
 * item by its string tag.
 */
package com.garnebex.djcoreapp.controller.setting.lightingorder;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class SettingContract {

    /**
     * The presenter calls refreshGroups after a change that affects every item, such as the
     * lightingOrder switch, and showItemOptions after a single item changes. It calls
     * showConfirmDialog in place of applying a change that first needs the user's consent.
     */
    public interface SettingView {
        void showGroups(List<SettingGroup> groups);
        void setItemEnabled(String tag, boolean enable);
        void refreshGroups(List<SettingGroup> groups);
        void refreshItem(String tag, SettingData item);
        void refreshAll();

        void showItemOptions(String tag, SettingData settingItem);
        void showAutoLockOptions(SettingData settingItem, List<SettingOptionData> options);
        void setVolumeRange(String tag, Pair2<Integer, Integer> limit);
        void setVolumeValid(String tag);
        void clearVolumeError(String tag);

        void showConfirmDialog(SettingData settingItem, String value);
        void showSaved();
    }

    public interface SettingPresenter {
        void loadSettings();
        void onItemSelected(String tag);
        void onValueChanged(String tag, String value, boolean triggerCallback);
        void onVolumeInput(SettingData settingItem, String value);
        void onVolumeConfirm(SettingData settingItem, String value, boolean yes);
        void onSave();
        void onCancel();
        void onItemClick(SettingData settingItem);
    }
}
