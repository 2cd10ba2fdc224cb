/*
 * Pairs the view and presenter operations of the trade notification settings screen, where each
 * switch is keyed by broker id.
 */
package com.garnebex.djcoreapp.controller.setting.trade;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class TradeSettingContract {

    public interface View2 {
        void showSettingGroups(List<SettingGroup> groupList); // init

        /**
         * Refreshes one item view after its value changed.
         */
        void updateItemView(String key, SettingItemData data);
    }

    public interface Presenter {
        PushMsgType getPushMsgType();

        void loadSettings();

        void setSettingValue(String key, String newValue);

        void saveSettings();
    }
}
