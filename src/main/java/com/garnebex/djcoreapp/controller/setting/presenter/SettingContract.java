/*
 * Defines the two sides of a trade settings screen: View2 lists the calls that draw setting
 * groups, single rows, volume errors and allowed ranges, and report a successful submit, while
 * Presenter lists the user actions. SettingPresenter implements Presenter and drives a View2
 * through these calls.
 */
package com.garnebex.djcoreapp.controller.setting.presenter;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class SettingContract {

    public interface View2 {
        void showItems(List<SettingGroup> items);

        void refreshItems(List<SettingGroup> items);

        void showItem(String itemTag, SettingData data);

        /**
         * The presenter passes hasFocus as false when a volume input is just rejected, and as true
         * when it pulls the user back to a row still left invalid.
         */
        void setItemError(String itemTag, boolean hasFocus);

        void showVolumeRange(String itemTag, Pair2<Integer, Integer> data);

        void clearItemError(String itemTag);

        void onSubmitSuccess();

        void setVolumeValid(String itemTag);
    }

    public interface Presenter {
        void loadItems();

        void onValueChanged(String itemTag, String selectedValue);

        void checkVolume(SettingData data, String input);

        void onVolumeFocusChange(SettingData data, String input, boolean hasFocus);

        void reloadSettings();

        void submit();
    }
}
