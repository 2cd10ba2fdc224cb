/*
 * Pairs a view that draws grouped setting rows and refreshes single rows with a presenter whose
 * start and stop calls bracket the screen's lifetime.
 */
package com.garnebex.djcoreapp.controller.setting.connectstatus;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class ConnectStatusContract {

    public interface View {

        void showSettingGroups(List<SettingGroup> data);

        void showSettingItem(SettingData data);
    }


    public interface Presenter {

        void start();

        void stop();
    }
}
