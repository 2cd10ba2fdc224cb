/*
 * Drives the lighting-order settings screen. It loads groups from SettingRepository, and on each
 * edit it writes the new value into the repository item first and then into AppPreferences.
 * Turning orderConfirm or deleteOrderConfirm off, or dragChangePrice on, goes through a
 * confirmation dialog before it is applied. Save flushes preferences and redraws each item whose
 * current value differs from the value recorded at load, while cancel restores preferences from
 * storage. A tag that failed volume input is remembered and blocks saving while it is set.
 */
package com.garnebex.djcoreapp.controller.setting.lightingorder;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.lightingorder.LightingOrderPriceType;
import com.garnebex.djcore.data.lightingorder.TransactionRevealType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingPresenterImpl implements SettingContract.SettingPresenter {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private SettingContract.SettingView mView;
    private SettingRepository mRepository;
    private AppPreferences mAppPreference;
    private Pair2<Integer, Integer> mAutoLockLimit = new Pair2<>(60, 900);
    /**
     * Tag of the item whose last volume input failed the check. It is null while nothing is
     * pending, and onSave flushes only while it is null or empty.
     */
    private String mInvalidVolumeItemTag = null;
    private Set<String> mChangedOptionSet = new HashSet<>();

    public SettingPresenterImpl(SettingContract.SettingView v, SettingRepository r) {
        mView = v;
        mRepository = r;
        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    @Override
    public void loadSettings() {
        mView.showGroups(mRepository.getSettingGroupList());
    }

    @Override
    public void onValueChanged(String tag, String value, boolean triggerCallback) {
        // With triggerCallback true, the three risky changes stop here and open the dialog. For
        // example, tag "orderConfirm" with value "0" opens the dialog, while value "1" is applied
        // at once. With triggerCallback false, the same change skips the dialog and reaches
        // applyValue.
        if(triggerCallback &&
                ((tag.equalsIgnoreCase("orderConfirm") && !isOn(value)) ||
                (tag.equalsIgnoreCase("deleteOrderConfirm") && !isOn(value)) ||
                (tag.equalsIgnoreCase("dragChangePrice") && isOn(value)))
        ) {
            mView.showConfirmDialog(mRepository.getSettingItem(tag), value);
            return;
        }
        applyValue(tag, value);
    }

    private void applyValue(String tag, String value) {
        // The repository returns false for an unknown tag or an item without data, and then
        // neither preferences nor the view are touched.
        if (!mRepository.setItemValue(tag, value)) return;
        boolean refreshAll = false;
        // Switching lightingOrder also enables or disables every other item, so the whole group
        // list is redrawn instead of a single item.
        if (tag.equalsIgnoreCase("lightingOrder")) {
            mAppPreference.setLightingOrderEnable(isOn(value));
            mRepository.setAllItemsEnabled(isOn(value));
            refreshAll = true;
        } else if (tag.equalsIgnoreCase("riskWarning")) {
            mAppPreference.setRiskWarningEnable(isOn(value));
        } else if (tag.equalsIgnoreCase("orderConfirm")) {
            mAppPreference.setOrderConfirmEnable(isOn(value));
        } else if (tag.equalsIgnoreCase("deleteOrderConfirm")) {
            mAppPreference.setDeleteOrderConfirmEnable(isOn(value));
        } else if (tag.equalsIgnoreCase("stockFlagPrice")) {
            // A value that is not an integer parses to 0 through parseIntSafe, so fromValue(0) is
            // what gets stored.
            mAppPreference.setStockFlagPriceType(LightingOrderPriceType.fromValue(parseIntSafe(value)));
        } else if (tag.equalsIgnoreCase("optionFlagPrice")) {
            mAppPreference.setOptionFlagPriceType(LightingOrderPriceType.fromValue(parseIntSafe(value)));
        } else if (tag.equalsIgnoreCase("autoLock")) {
            mAppPreference.setAutoLockSec(parseIntSafe(value));
        } else if (tag.equalsIgnoreCase("transactionReveal")) {
            mAppPreference.setTransactionRevealType(TransactionRevealType.fromValue(parseIntSafe(value)));
        } else if (tag.equalsIgnoreCase("dragChangePrice")) {
            mAppPreference.setDragChangePriceEnable(isOn(value));
        }

        if (refreshAll) {
            mView.refreshGroups(mRepository.getSettingGroupList());
        } else {
            mView.showItemOptions(tag, mRepository.getSettingItem(tag));
        }
    }

    @Override
    public void onItemSelected(String tag) {
        mView.showItemOptions(tag, mRepository.getSettingItem(tag));
    }

    @Override
    public void onVolumeInput(SettingData settingItem, String value) {
        // The item's hint serves as its tag, the same key the repository uses for lookups.
        String tag = settingItem.getHint();
        Pair2<Integer, Integer> volumeRange = getVolumeRange(tag);
        // Because getVolumeRange returns null, the range check always passes and the result rests
        // only on TradeUtil.isNumeric. A valid value clears a pending error for this same tag and
        // goes through onValueChanged with triggerCallback true.
        if (isVolumeInRange(volumeRange, value) && TradeUtil.isNumeric(value)) {
            if (tag.equalsIgnoreCase(mInvalidVolumeItemTag)) mInvalidVolumeItemTag = null;
            mView.setVolumeValid(settingItem.getHint());
            onValueChanged(settingItem.getHint(), value, true);
        } else {
            // On failure the tag is remembered and the item is disabled, which makes onSave
            // re-enable it instead of saving.
            mInvalidVolumeItemTag = tag;
            mView.setItemEnabled(tag, false);
        }
    }

    @Override
    public void onVolumeConfirm(SettingData settingItem, String value, boolean yes) {
        // Acts only when the user agreed and a volume error is pending. If the confirmed item is
        // not the failed one, it clears the confirmed item's error, re-enables the failed item and
        // reapplies its range. The failed tag stays recorded.
        if(!yes) return;
        if (DjHelper.isNullOrEmpty(mInvalidVolumeItemTag)) return;
        if (!settingItem.getHint().equalsIgnoreCase(mInvalidVolumeItemTag)) {
            mView.clearVolumeError(settingItem.getHint());
            mView.setItemEnabled(mInvalidVolumeItemTag, true);
            mView.setVolumeRange(mInvalidVolumeItemTag, getVolumeRange(mInvalidVolumeItemTag));
        }
    }

    // no volume range is applied to any item
    private Pair2<Integer, Integer> getVolumeRange(String tag) {
        return null;
    }

    private boolean isVolumeInRange(Pair2<Integer, Integer> volumeRange, String value) {
        if (volumeRange == null) return true;

        int upperLimit = volumeRange.second;
        int lowerLimit = volumeRange.first;

        // A value that is not numeric keeps -1, which fails any range whose lower limit is above
        // -1.
        int intValue = -1;

        try {
            if(TradeUtil.isNumeric(value)) {
                intValue = Integer.valueOf(value);
            }
        } catch (NumberFormatException e) {
            return false;
        }

        if (intValue < lowerLimit) return false;
        if (intValue > upperLimit) return false;

        return true;
    }

    @Override
    public void onSave() {
        // Saving proceeds only with no pending volume error. Otherwise the failed item is
        // re-enabled, its range is reapplied, and nothing is flushed.
        if (DjHelper.isNullOrEmpty(mInvalidVolumeItemTag)) {
            mAppPreference.flushIfDirty();
            mView.showSaved();

            // The repository fills this map at construction and again on each reset, with the
            // values read from preferences at that time.
            Map<String, String> initValueMap = mRepository.getInitValueMap();

            //Check setting changes, refresh changed items
            refreshChangedItems(initValueMap);
            mView.refreshAll();
        } else {
            mView.setItemEnabled(mInvalidVolumeItemTag, true);
            mView.setVolumeRange(mInvalidVolumeItemTag, getVolumeRange(mInvalidVolumeItemTag));
        }
    }

    private void refreshChangedItems(Map<String, String> initValueMap) {
        for (String tag: initValueMap.keySet()) {
            SettingData item = mRepository.getSettingItem(tag);
            if (item == null) continue;

            // The comparison ignores case. An item whose current value still equals its load-time
            // value, for example "1" against "1", is not redrawn.
            if (!item.getCurrentValue().equalsIgnoreCase(initValueMap.get(tag))) {
                mView.refreshItem(tag, item);
            }
        }
    }

    @Override
    public void onCancel() {
        // Reloads preferences from storage and redraws the view. The repository items are not
        // touched by this method.
        mAppPreference.restoreFromStore();
        mView.refreshAll();
    }

    @Override
    public void onItemClick(SettingData settingItem) {
        String tag = settingItem.getHint();
        if (tag.equalsIgnoreCase("resetLightingDefault")) {
            resetToDefault();
        } else if (tag.equalsIgnoreCase("autoLock")) {
            mView.showAutoLockOptions(settingItem, mRepository.getAutoLockTimeList());
        }
    }

    /**
     * Calls loadSettingConfig on preferences, then re-reads every item value and the initial-value
     * map from them. It reapplies enablement from the lightingOrder flag and redraws all groups.
     */
    public void resetToDefault() {
        mAppPreference.loadSettingConfig();
        mRepository.initSettings(mAppPreference);
        mRepository.setAllItemsEnabled(mAppPreference.isLightingOrderEnable());
        mView.refreshGroups(mRepository.getSettingGroupList());
    }

    // 1 / 0
    private boolean isOn(String value) {
        // Only the exact string "1" counts as on. "0", "true" or any other text counts as off.
        return value.equals("1");
    }

    private int parseIntSafe(String value) {
        // Returns 0 for text that is not an integer, for example "abc" or "12.5", after logging
        // the exception message at debug level.
        int out = 0;
        try {
            out = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            logger.debug(e.getMessage());
        }
        return out;
    }
}
