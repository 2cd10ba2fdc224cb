/*
 * Builds one group of on/off switches, one for each sub type of the given push message type that
 * is visible in settings, and keeps their values in step with the app preferences. The constructor
 * finds the matching type definition, builds the items into a tag-keyed map, then overwrites each
 * value from the preferences. Edits change item values in memory only; saveAll writes every item
 * back as a preference flag and flushes once.
 */
package com.garnebex.djcoreapp.controller.setting.system2;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.SubMsgType;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSettingRepository {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private Context mContext;
    private SettingValues mValueHelper;

    private List<SettingGroup> mSettingGroupList;

    private MsgTypeDef mSubType; // message type definition matching the given push message type

    private AppPreferences mAppPreference;

    /**
     * key: item tag, value: item
     * */
    private Map<String, SettingItemData> mItemMap = new HashMap<>();

    public SystemSettingRepository (Context context, PushMsgType pushMsgType) {
        mContext = context;
        mValueHelper = new SettingValues(context);

        // Matching compares each definition's type string with the push type's name and takes the
        // first hit.
        mSubType = findSubType(PushMsgRegistry.getInstance().getMsgTypes(), pushMsgType);

        mSettingGroupList = buildSettingGroups(mSubType);

        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        mAppPreference.restoreFromStore();

        // Runs after buildSettingGroups because it writes into items found through mItemMap, and
        // after restoreFromStore so the stored flags replace the sub types' default setting
        // values.
        syncFromPreference(mAppPreference); // init values for each item
    }

    public List<SettingGroup> getSettingGroupList() {
        return mSettingGroupList;
    }

    private MsgTypeDef findSubType(Collection<MsgTypeDef> msgTypes, PushMsgType pushMsgType) {
        for (MsgTypeDef msgType : msgTypes) {
            if (msgType.mType.equals(pushMsgType.getName())) {
                return msgType;
            }
        }
        return null;
    }

    private List<SettingGroup> buildSettingGroups(MsgTypeDef msgTypeDef) {
        // Cleared so a rebuild drops tags from an earlier build.
        mItemMap.clear();

        List<SettingGroup> groupList = new ArrayList<>();

        com.garnebex.djcore.data.settings.SettingGroup dataGroup = new com.garnebex.djcore.data.settings.SettingGroup();
        SettingGroupData group = new SettingGroupData(dataGroup);

        // sub types within a group
        for (SubMsgType subType : msgTypeDef.mSubTypeList) {
            if (!subType.isSettingVisible()) { // filter out types hidden from the settings
                continue;
            }

            SettingItem item = new SettingItem();
            item.name = subType.mName;
            // Starts as the sub type's own setting value; syncFromPreference replaces it with "1"
            // or "0" afterwards.
            item.value = subType.mSettingValue;
            item.tag = buildItemTag(subType.mEnableFlag);
            item.mode = mContext.getString(AppResources.StringRes.system_setting_type_switcher);
            item.visible = true;

            dataGroup.items.add(item);

            // build option map
            SettingItemData itemData = new SettingItemData(item);
            itemData.setOptionMap(mValueHelper.getEnableDisableValueMap());

            group.addItem(itemData);
            // Two visible sub types with the same enable flag share a tag, so the later one
            // replaces the earlier in the map while both stay in the group.
            mItemMap.put(item.tag, itemData);
        }

        groupList.add(group);

        return groupList;
    }

    // identify each switch
    private String buildItemTag(String key) {
        // For example an enable flag "abc" gives "TAG_NOTIFICATION_SETTING_PREFIX_abc";
        // stripTagPrefix turns it back into "abc".
        return "TAG_NOTIFICATION_SETTING_PREFIX_" + key;
    }

    private String stripTagPrefix(String tag) {
        // Assumes the tag starts with the prefix; it just drops that many leading characters.
        return tag.substring("TAG_NOTIFICATION_SETTING_PREFIX_".length());
    }

    public void syncFromPreference(AppPreferences appPreference) {
        for (SubMsgType subType : mSubType.mSubTypeList) {
            if (!subType.isSettingVisible()) { // filter out types hidden from the settings
                continue;
            }

            // Uses the same visibility filter as buildSettingGroups, so every flag it sets has a
            // matching item.
            setItemFlag(subType.mEnableFlag, appPreference.isShowPushNotificationFor(subType.mEnableFlag));
        }
    }

    public SettingItemData getItem(String key) {
        SettingItemData item = mItemMap.get(key);
        if (item == null) {
            // The miss is logged and null returned; callers here treat null as nothing to update.
            logger.error("Cannot find system setting item {}", key);
        }
        return item;
    }

    private void setItemFlag(String itemFlag, boolean flag) {
        applyItemFlag(getItem(buildItemTag(itemFlag)), flag);
    }

    private void applyItemFlag(SettingItemData item, boolean flag) {
        if (item == null || item.getData() == null) {
            return;
        }

        // Switch values are stored as the strings "1" for on and "0" for off.
        item.getData().value = flag ? "1" : "0";
    }

    /**
     * Update currentValue of data item
     * @return false if error occurs, or true if update was done
     * */
    public boolean updateItemValue(String key, String newValue) {
        SettingItemData item = getItem(key);
        if (item == null || item.getData() == null) {
            return false;
        }

        // The value is stored as given and only reaches the preferences when saveAll runs.
        item.getData().value = newValue;
        return true;
    }

    public void saveAll() {
        for (SettingItemData item : mItemMap.values()) {
            // Each item's hint is read as a prefixed tag and stripped back to the enable flag key.
            mAppPreference.setShowPushNotificationFor(stripTagPrefix(item.getHint()),
                    parseFlag(item.getCurrentValue()));
        }

        // Written once after the loop rather than for each item.
        mAppPreference.flushIfDirty();
    }

    protected boolean parseFlag(String flag) {
        // Only the exact string "1" counts as on; "0" or any other value is off.
        return flag.equals("1");
    }

}
