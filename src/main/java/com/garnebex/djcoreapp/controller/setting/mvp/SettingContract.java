/*
 * Declares both sides of the notification-settings screen: the view methods the presenter calls to
 * draw groups, redraw one item and show prompts, and the presenter methods the view calls to load
 * items, report changes and read item data.
 */
package com.garnebex.djcoreapp.controller.setting.mvp;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

import java.util.List;

public class SettingContract {

    public interface View2 {

        void refreshItem(String hint, SettingData dataModel);

        void showAdviserAuthPrompt();

        void showSettingGroups(List<SettingGroup> settingList);

        void showFastTradeEnableTip();
    }

    public interface Presenter {

        void loadItems();

        CharSequence getItemSummary(String hint);

        void onSettingChanged(String hint, String value);

        String getSettingKey(String hint);

        List<? extends ValueOption> getHideTimeOptions();

        void refreshNotificationStatus();
    }
}
