/*
 * Declares the two halves of the system settings screen: a Presenter that loads settings, applies
 * edited values, handles the fingerprint prompt and exposes option lists, and a View2 that it
 * drives to show groups, refresh items, show messages and open the fingerprint and limit dialogs.
 */
package com.garnebex.djcoreapp.controller.setting.system3;

import android.content.Context;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class SettingContract {
    public interface Presenter {
        void start(Context context);

        void loadSettings();

        void onValueChanged(SettingData item, String newValue);

        void onSettingChanged(String id, String value);

        void onFingerprintPrompt();

        void onFingerprintResult(CharSequence text, boolean authSuccess);

        CharSequence getItemText(String id);

        List<SettingOptionData> getSettingItems();

        List<SettingOptionData> getSettingGroups();        
    }

    public interface View2 {
        void showItems(List<SettingGroup> items);
        void updateItem(SettingData item);
        void updateItemValue(String id, SettingData item);
        void showMessage(CharSequence text);
        void showFingerprintDialog();
        /**
         * Receives the item that failed validation along with the inclusive minimum and maximum
         * its value must fall within.
         */
        void showLimitDialog(SettingData item, Pair2<Integer, Integer> limit);        
    }
}
