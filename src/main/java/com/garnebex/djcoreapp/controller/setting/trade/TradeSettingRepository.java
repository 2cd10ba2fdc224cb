/*
 * Builds one group of on/off switches, one for each broker from the trade cache, for either order
 * or match push hints, and saves them back to the app preferences. Loading the brokers also
 * records, for each broker, which push message types support APNS; item building then reads that
 * record to pick a plain item or one whose title carries a styled not-supported hint. Item values
 * live in memory until saveAll writes each as an order or match hint flag by broker id and
 * flushes.
 */
package com.garnebex.djcoreapp.controller.setting.trade;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import androidx.core.content.ContextCompat;

import com.garnebex.djappbase.BaseResources;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreview.util.ShadowColorSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeSettingRepository {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private Context mContext;
    private SettingValues mValueHelper;

    private PushMsgType mPushMsgType; // which type this instance associates with

    private List<SettingGroup> mSettingGroupList;

    private AppPreferences mAppPreference;

    /**
     * Filled by addBroker from the push registry; isApnsSupported reads it by broker id and push
     * type name.
     */
    private Map<String/*brokerId*/, Map<String/*PushMsgType name*/, Boolean/*support apns*/>> mTSIDSupportAPNSMap = new HashMap<>();

    /**
     * key: broker id, value: item
     * */
    private Map<String, SettingItemData> mItemMap = new HashMap<>();

    public TradeSettingRepository (Context context, PushMsgType type) {
        mContext = context;
        mValueHelper = new SettingValues(context);

        mPushMsgType = type;

        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        // Restored before building the groups, because item values are read straight from these
        // preferences.
        mAppPreference.restoreFromStore();

        // loadBrokers runs first as an argument, so the APNS map is complete before
        // buildSettingGroups asks about support.
        mSettingGroupList = buildSettingGroups(loadBrokers(), mAppPreference, mPushMsgType);
    }

    public List<SettingGroup> getSettingGroupList() {
        return mSettingGroupList;
    }

    private List<BrokerList.Broker> loadBrokers() {
        List<BrokerList.Broker> brokers = new ArrayList<>();

        BrokerConfiguration data = TradeDataManager.getInstance().getTradeCache();
        if (data == null || data.brokers == null || data.brokers.brokers == null) {
            // No trade cache or broker list yields an empty list and thus a group with no items.
            return brokers;
        }

        // hard-coded ordering: system broker first, then supported brokers
        // add system broker
        BrokerList.Broker brokerItem = data.brokers.findBroker(TradeSystem.SYSTRADE.getSID());
        // The system broker is placed first only if the cache has it.
        if (brokerItem != null) {
            addBroker(brokers, brokerItem);
        }

        // add supported brokers
        for (String brokerId : PushMsgRegistry.getInstance().getBrokerIds()) {
            brokerItem = data.brokers.findBroker(brokerId);
            // Registry ids missing from the cache are skipped, and an id already added, such as
            // the system broker's, is added again.
            if (brokerItem == null) {
                continue;
            }

            addBroker(brokers, brokerItem);
        }

        return brokers;
    }

    /**
     * Adds broker to list and cache APNS registry
     * */
    private void addBroker(List<BrokerList.Broker> brokers, BrokerList.Broker broker) {
        // The broker is listed even when the registry has no entry for it; only the APNS record is
        // skipped then.
        brokers.add(broker);

        if (!PushMsgRegistry.getInstance().hasBroker(broker.tsid)) {
            return;
        }

        List<MsgTypeDef> types = PushMsgRegistry.getInstance().getBrokerMsgTypes(broker.tsid);

        for (MsgTypeDef type : types) {
            Map<String, Boolean> pushMsgTypeFlagMap = mTSIDSupportAPNSMap.get(broker.tsid);
            // The map for a broker is created on its first type; a later type with the same name
            // overwrites the earlier flag.
            if (pushMsgTypeFlagMap == null) {
                pushMsgTypeFlagMap = new HashMap<>();
                mTSIDSupportAPNSMap.put(broker.tsid, pushMsgTypeFlagMap);
            }

            pushMsgTypeFlagMap.put(type.mType, type.isSupportApns());
        }
    }

    private List<SettingGroup> buildSettingGroups(List<BrokerList.Broker> brokers, AppPreferences preferences,
                                                  PushMsgType pushMsgType) {
        // Cleared so a rebuild keeps no broker ids from an earlier build.
        mItemMap.clear();

        List<SettingGroup> groupList = new ArrayList<>();

        com.garnebex.djcore.data.settings.SettingGroup dataGroup = new com.garnebex.djcore.data.settings.SettingGroup();
        SettingGroupData group = new SettingGroupData(dataGroup);

        // one item per broker
        for (BrokerList.Broker broker : brokers) {
            SettingItem item = new SettingItem();
            item.name = broker.name;
            // Only order and match types read a value; for any other type the item value is not
            // assigned here and saveAll writes nothing.
            if (PushMsgType.TradeOrder == pushMsgType) {
                item.value = preferences.isShowOrderHintFor(broker.tsid) ? "1" : "0";
            } else if (PushMsgType.TradeMatch == pushMsgType) {
                item.value = preferences.isShowMatchHintFor(broker.tsid) ? "1" : "0";
            }
            // The broker id becomes the tag, the map key used by getItem and updateItemValue.
            item.tag = broker.tsid;
            item.mode = mContext.getString(AppResources.StringRes.system_setting_type_switcher);
            item.visible = true;

            dataGroup.items.add(item);

            SettingItemData itemData;
            if (isApnsSupported(broker)) {
                itemData = new SettingItemData(item);
            } else {
                // Brokers without APNS for this push type get the name followed by the tip string
                // from buildHintText as their title.
                itemData = new ApnsUnsupportedItem(item, buildHintText(item.name));
            }
            itemData.setOptionMap(mValueHelper.getEnableDisableValueMap());
            group.addItem(itemData);
            // A broker listed twice adds two items to the group, but the map keeps only the later
            // one.
            mItemMap.put(item.tag, itemData);
        }

        groupList.add(group);

        return groupList;
    }

    private boolean isApnsSupported(BrokerList.Broker broker) {
        if (TradeSystem.isSystemTrade(broker.tsid)) { // system message always supports APNS
            return true;
        }

        // Other brokers are supported only when the registry recorded a true flag for this push
        // type's name; a missing broker or type counts as unsupported.
        Map<String, Boolean> pushMsgTypeFlagMap = mTSIDSupportAPNSMap.get(broker.tsid);
        if (pushMsgTypeFlagMap == null) {
            return false;
        }

        Boolean isSupport = pushMsgTypeFlagMap.get(mPushMsgType.getName());
        return isSupport != null ? isSupport : false;
    }

    private CharSequence buildHintText(String text) {
        String postFix = mContext.getString(AppResources.StringRes.string_setting_orderMatchHintAPNSNotSupportTip);
        // The tip string is appended to the name, and the spans below style the two parts
        // separately.
        SpannableString spanText = new SpannableString(text + postFix);

        // For a name of length 5 and a tip of length 12, the first ShadowColorSpan covers 0 to 5
        // and the second one plus the 12sp size cover 5 to 17; exclusive-exclusive spans do not
        // grow when text is inserted at their edges.
        spanText.setSpan(new ShadowColorSpan(ContextCompat.getColor(mContext,
                AppResources.ColorRes.color_setting_name_text),
                ViewUtils.getDimension(mContext, BaseResources.AppDimen.dimen_shadow_radius),
                ViewUtils.getDimension(mContext, BaseResources.AppDimen.dimen_shadow_dx),
                ViewUtils.getDimension(mContext, BaseResources.AppDimen.dimen_shadow_dy)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ShadowColorSpan(ContextCompat.getColor(mContext, AppResources.ColorRes.color_default_32),
                ViewUtils.getDimension(mContext, BaseResources.AppDimen.dimen_shadow_radius),
                ViewUtils.getDimension(mContext, BaseResources.AppDimen.dimen_shadow_dx),
                ViewUtils.getDimension(mContext, BaseResources.AppDimen.dimen_shadow_dy)),
                text.length(), spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_text_12sp)), text.length(), spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }



    public PushMsgType getPushMsgType() {
        return mPushMsgType;
    }

    public void saveAll() {
        for (SettingItemData item : mItemMap.values()) {
            if (PushMsgType.TradeOrder == mPushMsgType) {
                // The item hint is used as broker id; only the exact value "1" stores the hint as
                // shown.
                mAppPreference.setShowOrderHintFor(item.getHint(), item.getCurrentValue().equals("1"));
            } else if (PushMsgType.TradeMatch == mPushMsgType) {
                mAppPreference.setShowMatchHintFor(item.getHint(), item.getCurrentValue().equals("1"));
            }
        }

        // Flushes once after all items, and runs even when the push type matched neither branch.
        mAppPreference.flushIfDirty();
    }

    /**
     * Update currentValue of item
     * @return false if error occurs, or true if update was done
     * */
    public boolean updateItemValue(String key, String newValue) {
        SettingItemData item = getItem(key);
        if (item == null || item.getData() == null) {
            return false;
        }

        // Stored in memory only; it reaches the preferences on saveAll.
        item.getData().value = newValue;
        return true;
    }

    public SettingItemData getItem(String brokerId) {
        SettingItemData item = mItemMap.get(brokerId);
        if (item == null) {
            // A miss is logged and null returned, which updateItemValue turns into false.
            logger.error("Cannot find system setting item {}", brokerId);
        }
        return item;
    }

    /**
     * A setting item of a broker whose apns is unsupported.
     * */
    private static class ApnsUnsupportedItem extends SettingItemData {
        /**
         * Replaces the plain name as the title shown for this broker.
         */
        private CharSequence mNameText;

        public ApnsUnsupportedItem(SettingItem data, CharSequence nameText) {
            super(data);
            mNameText = nameText;
        }

        @Override
        public CharSequence getTitle() {
            // Returns the styled name and tip; the underlying item's name is left unchanged.
            return mNameText;
        }
    }
}
