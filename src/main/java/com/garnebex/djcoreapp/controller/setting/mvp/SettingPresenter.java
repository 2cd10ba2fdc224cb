/*
 * Turns a user's change to a setting into a stored preference. The view reports a tag and a string
 * value, and the presenter writes the value into the repository's item. It then saves the matching
 * AppPreferences field and asks the view to redraw that item. Three fixed tags map to the
 * auto-hide period, push tone and fast-trade flags. Tags carrying the notification prefix map to
 * per-type push flags, keyed by the text after the prefix. Values are strings, where "1" means on.
 */
package com.garnebex.djcoreapp.controller.setting.mvp;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingPresenter implements SettingContract.Presenter {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private SettingContract.View2 mView;
    private SettingRepository mRepository;
    private AppPreferences mAppPreference;

    public SettingPresenter(SettingContract.View2 view, SettingRepository repository) {
        mView = view;
        mRepository = repository;
        // The preferences object is fetched once, here, and each save method calls flushIfDirty
        // right after its setter.
        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    @Override
    public void loadItems() {
        mView.showSettingGroups(mRepository.getSettingGroups());
    }

    @Override
    public CharSequence getItemSummary(String hint) {
        SettingData itemData = mRepository.getItem(hint);
        return itemData == null ? null : itemData.getTitle();
    }

    @Override
    public List<? extends ValueOption> getHideTimeOptions() {
        return mRepository.getHideTimeList();
    }

    @Override
    public void onSettingChanged(String hint, String value) {
        // A tag the repository does not know, or one whose item has no data, stops here, so
        // nothing is saved and the view is not refreshed.
        if (!mRepository.setItemValue(hint, value)) {
            return;
        }

        if (hint.equalsIgnoreCase("autoHideAlertMessage")) {
            saveAutoHideTime(parseTimePeriod(value));

        } else if (hint.equalsIgnoreCase("showPushNotificationTone")) {
            savePushTone(isEnabledFlag(value));

        } else if (hint.equalsIgnoreCase("showAlertFastTrade")) {
            saveFastTrade(isEnabledFlag(value));

            //顯示快速下單提示
            if (isEnabledFlag(value)) {
                // Only turning fast trade on shows the tip; turning it off shows nothing.
                mView.showFastTradeEnableTip();
            }

        } else if (hint.startsWith("TAG_NOTIFICATION_SETTING_PREFIX_")) {

            // Turning on the "9.1,9.2" key without a paid adviser level sets the item back to "0"
            // and shows the prompt instead of saving. The stored preference keeps its old value,
            // and the refresh below draws the switch off.
            if (isEnabledFlag(value) && getSettingKey(hint).equalsIgnoreCase("9.1,9.2") && !TradeAuthManager.getInstance().getUserInfo().getAdviserAuthLevel()
                    .isPayedMember()) {
                mRepository.setItemValue(hint, "0");
                mView.showAdviserAuthPrompt();
            } else {
                saveNotificationSetting(getSettingKey(hint), isEnabledFlag(value));
            }
        }

        mView.refreshItem(hint, mRepository.getItem(hint));
    }

    @Override
    public String getSettingKey(String hint) {
        // Strips the prefix, so "TAG_NOTIFICATION_SETTING_PREFIX_3.1" gives "3.1". Callers check
        // the prefix first, because a hint shorter than the prefix would make substring throw.
        return hint.substring("TAG_NOTIFICATION_SETTING_PREFIX_".length());
    }

    @Override
    public void refreshNotificationStatus() {
        mRepository.refresh();
        // 單獨刷新通知狀態條目，其他的條目不刷新
        mView.refreshItem("offlinePushMessage", mRepository.getItem("offlinePushMessage"));
    }

    private void saveAutoHideTime(int timePeriod) {
        mAppPreference.setPushNotifyAutoHidePeriod(timePeriod);
        mAppPreference.flushIfDirty();
    }

    private void savePushTone(boolean isEnable) {
        mAppPreference.setShowPushNotificationSound(isEnable);
        mAppPreference.flushIfDirty();
    }

    private void saveFastTrade(boolean isEnable) {
        mAppPreference.setShowAlertFastTrade(isEnable);
        mAppPreference.flushIfDirty();
    }

    private void saveNotificationSetting(String settingKey, boolean isEnable) {
        mAppPreference.setShowPushNotificationFor(settingKey, isEnable);
        mAppPreference.flushIfDirty();
    }

    protected boolean isEnabledFlag(String value) {
        return value.equals("1");
    }

    protected int parseTimePeriod(String strValue) {
        int value = 0;
        try {
            // Text that is not a plain integer, such as "abc", is logged at debug level and yields
            // 0.
            value = Integer.valueOf(strValue);
        } catch (NumberFormatException nfe) {
            logger.debug(nfe.getMessage());
        }
        return value;
    }
}
