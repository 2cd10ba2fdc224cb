/*
 * Turns settings-screen events into edits of a TradeSettingData and saves it on submit. A changed
 * value goes through onValueChanged: the repository accepts or refuses the string, applyValue maps
 * the row tag onto a field of the repository's TradeSettingData, and the view redraws that row.
 * Volume rows pass through checkVolume first, which tests the input against a range for that tag.
 * A rejected tag is kept in mInvalidVolumeItemTag, which blocks submit and draws the error back
 * when another row gains focus. submit hands the data to the TradeSettingHelper singleton and
 * fires a saved event, and reloadSettings reads it back from there.
 */
package com.garnebex.djcoreapp.controller.setting.presenter;

import com.garnebex.djcore.data.tradesetting.TradeSettingTags;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.event.setting.SettingEvents;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.data.setting.ReverseMode;
import com.garnebex.djcoretrade.data.setting.TradeSettingData;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.OddLotMode;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.AccountType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingPresenter implements SettingContract.Presenter {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private SettingContract.View2 mView;
    /**
     * Supplies the setting groups, single items, label text and the TradeSettingData that every
     * edit here is written into before submit saves it.
     */
    protected TradeSettingController mRepository;
    /**
     * Tag of the volume row whose last input failed checkVolume, or null. Only one tag is kept, so
     * a later failure on another row replaces it. While it is set, submit saves nothing.
     */
    private String mInvalidVolumeItemTag = null;

    public SettingPresenter(SettingContract.View2 view, TradeSettingController repository) {
        mView = view;
        mRepository = repository;
    }

    @Override
    public void loadItems() {
        mView.showItems(mRepository.getSettingGroupList());
    }

    /**
     * Tags are compared against these strings, so each branch tested in applyValue and
     * getVolumeRange asks the repository for the text again.
     */
    protected String getString(int resId) {
        return mRepository.getText(resId);
    }

    protected boolean isEnabled(String value) {
        // Only the exact string "1" counts as on, so "true", "0" and " 1" are all off. A null
        // value throws NullPointerException.
        return value.equals("1");
    }

    @Override
    public void onValueChanged(String key, String value) {
        // The repository decides whether the value is taken. When it refuses, applyValue is
        // skipped and the row is not redrawn.
        if (!mRepository.setItemValue(key, value))
            return;

        applyValue(key, value);

        // Redraws just the changed row, using the item the repository now holds.
        mView.showItem(key, mRepository.getItem(key));
    }

    /**
     * Branches are tried in order against the tag text with case ignored, so the first match wins
     * and an unknown key changes nothing. Each confirm switch writes two product types at once:
     * the stock confirm tag sets both Stock and EmgStock to the same flag.
     */
    protected void applyValue(String key, String value) {
        TradeSettingData config = mRepository.getTradeSettingData();

        if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_STOCK_TRADE_CONFIRM))) {
            config.confirmMap.put(ProductType.Stock, isEnabled(value));
            config.confirmMap.put(ProductType.EmgStock, isEnabled(value));
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_FUTURE_TRADE_CONFIRM))) {
            config.confirmMap.put(ProductType.Future, isEnabled(value));
            config.confirmMap.put(ProductType.FutureM, isEnabled(value));
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_OPTION_TRADE_CONFIRM))) {
            config.confirmMap.put(ProductType.Option, isEnabled(value));
            config.confirmMap.put(ProductType.OptionM, isEnabled(value));
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_OVERSEA_FUTURE_TRADE_CONFIRM))) {
            config.confirmMap.put(ProductType.OverseaFuture, isEnabled(value));
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_BUY_SELL_DIRECTION))) {
            config.mBSDirect = ReverseMode.fromValue(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_DEFAULT_TRADE_STOCK_TYPE))) {
            config.mDefaultTradeStockTT = OddLotMode.fromValue(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_TRADE_STOCK_ORDER_TYPE))) {
            // The order type string is decoded together with the stock account type's version
            // code, not looked up by the string alone.
            config.mDefaultStockOT = AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_TRADE_STOCK_CONDITION))) {
            config.mDefaultStockCond = TimeInForce.fromString(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_TRADE_FUTURE_CONDITION))) {
            config.mDefaultFutureCond = TimeInForce.fromString(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_TRADE_OPTION_CONDITION))) {
            config.mDefaultOptionCond = TimeInForce.fromString(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_BUY_PRICE_TYPE))) {
            config.mTradePriceType_B = QuoteField.fromValue(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_SELL_PRICE_TYPE))) {
            config.mTradePriceType_S = QuoteField.fromValue(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_STOCK_VOLUME))) {
            // Integer.parseInt throws NumberFormatException on text that is not a number. Volume
            // rows reach this point through checkVolume, which forwards only input that is in
            // range and that TradeUtil.isNumeric accepts.
            config.mDefaultSTKQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_STOCK_ODD_VOLUME))) {
            config.mDefaultSTKOddQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_FUTURE_VOLUME))) {
            config.mDefaultFUTQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_OPTION_VOLUME))) {
            config.mDefaultOPTQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_ORDER_QTY_SWITCH))) {
            // The switch is stored apart from the maximum quantities, which are written below
            // whatever state the switch is in.
            config.mMaxQtyEnable = isEnabled(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_STOCK_VOLUME))) {
            config.mMaxSTKQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_STOCK_ODD_VOLUME))) {
            config.mMaxSTKOddQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_FUTURE_VOLUME))) {
            config.mMaxFUTQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_OPTION_VOLUME))) {
            config.mMaxOPTQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_OVERSEA_FUTURE_VOLUME))) {
            config.mMaxOverseaFUTQty = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_AFTER_SEND_ORDER_SYMBOL))) {
            // Each of these tags sets a ClearMode for one trade field under an event type: symbol,
            // quantity and price under SEND_ORDER, and quantity and price under CHANGE_PRODUCT.
            updateResetAction(EventType.SEND_ORDER, TradeFieldId.FIELD_ID_SYMBOL_NAME, value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_AFTER_SEND_ORDER_QTY))) {
            updateResetAction(EventType.SEND_ORDER, TradeFieldId.FIELD_ID_QTY, value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_AFTER_SEND_ORDER_PRICE))) {
            updateResetAction(EventType.SEND_ORDER, TradeFieldId.FIELD_ID_PRICE, value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_AFTER_CHANGE_PRODUCT_QTY))) {
            updateResetAction(EventType.CHANGE_PRODUCT, TradeFieldId.FIELD_ID_QTY, value);
        } else if (key.equalsIgnoreCase(getString(TradeSettingTags.TAG_AFTER_CHANGE_PRODUCT_PRICE))) {
            updateResetAction(EventType.CHANGE_PRODUCT, TradeFieldId.FIELD_ID_PRICE, value);
        }
    }

    // Only replaces a field's reset action when the field is already present in the map.
    private void updateResetAction(EventType action, TradeFieldId fieldId, String value) {
        // Each guard returns silently, so an unknown ClearMode, a missing map or a missing event
        // entry leaves the settings as they were and shows no error.
        if (fieldId == null) return;

        ClearMode rsActionType = ClearMode.fromValue(value);
        if (rsActionType == null) return;

        Map<EventType, Map<TradeFieldId, ClearMode>> rsActionMap = mRepository.getTradeSettingData().mOrderActionResetActionMap;
        if (rsActionMap == null) return;

        Map<TradeFieldId, ClearMode> fieldRsActionMap = rsActionMap.get(action);
        if (fieldRsActionMap == null) return;

        // Only keys already in the event's map are written, so the fields a reset rule covers come
        // from the loaded data, never from the view.
        if (fieldRsActionMap.containsKey(fieldId)) {
            fieldRsActionMap.remove(fieldId);
            fieldRsActionMap.put(fieldId, rsActionType);
        }
    }

    @Override
    public void checkVolume(SettingData item, String value) {
        // The item's hint serves as its tag: for the range lookup, for the pending invalid state
        // and for the onValueChanged call below.
        String itemTag = item.getHint();
        Pair2<Integer, Integer> limit = getVolumeRange(itemTag);
        // Both checks are needed. isInRange passes any text when no range exists, and isNumeric
        // then rejects text that is not a number. With a range of 1 to 999, "1000" fails, and
        // "abc" is read as -1 and fails too.
        if (isInRange(limit, value) && TradeUtil.isNumeric(value)) {
            // Only this row's own pending invalid state is cleared; another invalid row stays tracked.
            if (itemTag.equalsIgnoreCase(mInvalidVolumeItemTag)) mInvalidVolumeItemTag = null;

            mView.setVolumeValid(item.getHint());

            onValueChanged(item.getHint(), value);
        } else {
            // A failure on any row overwrites the tag, so an earlier invalid row is no longer
            // tracked even if its text is still wrong.
            mInvalidVolumeItemTag = itemTag;
            mView.setItemError(itemTag, false);
        }
    }

    @Override
    public void onVolumeFocusChange(SettingData item, String value, boolean hasFocus) {
        // Acts only when a different row gains focus while an invalid row is pending. The newly
        // focused row's error is cleared, and the pending row is flagged with focus and shown its
        // allowed range.
        if (!hasFocus) return;
        if (DjHelper.isEmpty(mInvalidVolumeItemTag)) return;
        if (item.getHint().equalsIgnoreCase(mInvalidVolumeItemTag)) return;

        mView.clearItemError(item.getHint());
        mView.setItemError(mInvalidVolumeItemTag, true);
        mView.showVolumeRange(mInvalidVolumeItemTag, getVolumeRange(mInvalidVolumeItemTag));
    }

    // A missing range accepts any value; non-numeric input is checked as -1.
    private boolean isInRange(Pair2<Integer, Integer> limit, String value) {
        if (limit == null) return true;

        int max = limit.second;
        int min = limit.first;

        int intValue;
        try {
            // If TradeUtil.isNumeric accepts text that an int cannot hold, such as a value above
            // 2147483647, Integer.valueOf throws and the catch reports it as out of range.
            if (TradeUtil.isNumeric(value))
                intValue = Integer.valueOf(value);
            else
                intValue = -1;
        } catch (NumberFormatException ex) {
            return false;
        }

        // Both bounds are inclusive. With first as 1 and second as 500, the values 1 and 500 pass,
        // while 0 and 501 fail.
        return !(intValue < min || intValue > max);
    }

    /**
     * Each max-volume row shares the range of the matching default row; the max stock tag, for
     * example, returns mDefaultSTKRangePair. Oversea future appears only as a max row. Any other
     * tag returns null, and isInRange then accepts any value.
     */
    protected Pair2<Integer, Integer> getVolumeRange(String itemTag) {
        TradeSettingData config = mRepository.getTradeSettingData();
        if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_STOCK_VOLUME))) {
            return config.mDefaultSTKRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_STOCK_ODD_VOLUME))) {
            return config.mDefaultSTKOddRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_FUTURE_VOLUME))) {
            return config.mDefaultFUTRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_OPTION_VOLUME))) {
            return config.mDefaultOPTRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_STOCK_VOLUME))) {
            return config.mDefaultSTKRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_STOCK_ODD_VOLUME))) {
            return config.mDefaultSTKOddRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_FUTURE_VOLUME))) {
            return config.mDefaultFUTRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_OPTION_VOLUME))) {
            return config.mDefaultOPTRangePair;
        } else if (itemTag.equalsIgnoreCase(getString(TradeSettingTags.TAG_MAX_OVERSEA_FUTURE_VOLUME))) {
            return config.mDefaultOverseaFUTRangePair;
        } else {
            return null;
        }
    }

    @Override
    public void reloadSettings() {
        // When the helper returns null, nothing changes. Otherwise the repository takes the stored
        // data and the view gets the rebuilt group list through refreshItems rather than
        // showItems.
        TradeSettingData data = getConfigManager().getTradeSetting();
        if (data != null) {
            mRepository.updateTradeSettingData(data);
            mView.refreshItems(mRepository.getSettingGroupList());
        }
    }

    @Override
    public void submit() {
        // Saves only while no volume row is pending invalid. Otherwise it flags that row with
        // focus and shows its range, leaving the edits unsaved.
        if (DjHelper.isEmpty(mInvalidVolumeItemTag)) {
            saveSettings();
            mView.onSubmitSuccess();
        } else {
            mView.setItemError(mInvalidVolumeItemTag, true);
            mView.showVolumeRange(mInvalidVolumeItemTag, getVolumeRange(mInvalidVolumeItemTag));
        }
    }

    private void saveSettings() {
        TradeSettingData config = mRepository.getTradeSettingData();
        // The store is updated before the saved event fires, so anything reacting to the event can
        // read the new settings from the helper.
        getConfigManager().setTradeSettingData(config);

        SettingEvents.notifySaved();
    }

    /**
     * Being protected, this can be overridden to supply another helper. reloadSettings and
     * saveSettings both read and write through it.
     */
    protected TradeSettingHelper getConfigManager() {
        return TradeSettingHelper.getInstance();
    }
}
