package com.garnebex.djcoreapp.controller.alert.model;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.BsFlag;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.SensorPushMsg;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.alert.list.PushMsgUtil;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * A symbol row of the alert and message list: the pushed sensor message together with what the
 * list keeps for its symbol (quote, min ticks, bid/ask fields, symbol info), turned into the texts,
 * colours and flags the row shows.
 */
public class SensorMessageViewModel extends SensorMessageItem {

    /** Theme field colours of the buy and sell direction. */
    private static final int FIELD_COLOR_BUY = 17;
    private static final int FIELD_COLOR_SELL = 18;

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    private final DataManager mDataManager;
    private final Map<String, QuoteTable> mQuoteTableMap;
    private final Map<String, Object> mMinTickMap;
    private final Map<String, Field[]> mFieldMap;
    private final Map<String, StockDetail> mSymbolInfoMap;

    public SensorMessageViewModel(SensorPushMsg sensorData, DataManager dataManager, Map<String, QuoteTable> quoteTableMap,
                                  Map<String, Object> minTickMap, Map<String, Field[]> fieldMap,
                                  Map<String, StockDetail> symbolInfoMap) {
        super(sensorData);
        mDataManager = dataManager;
        mQuoteTableMap = quoteTableMap;
        mMinTickMap = minTickMap;
        mFieldMap = fieldMap;
        mSymbolInfoMap = symbolInfoMap;
    }

    // ---- direction (long / short) ----

    public String getDirectionText(Context context) {
        if (mSensorData.mDir == BsFlag.B) {
            return context.getString(R.string.string_sensor_bs_dec_buy);
        } else if (mSensorData.mDir == BsFlag.S) {
            return context.getString(R.string.string_sensor_bs_dec_sell);
        }
        return context.getString(R.string.string_sensor_bs_dec_none);
    }

    public int getDirectionColor(Context context) {
        if (mSensorData.mDir == BsFlag.B) {
            return ThemeManager.getInstance().getFieldColor(FIELD_COLOR_BUY).foreground;
        } else if (mSensorData.mDir == BsFlag.S) {
            return ThemeManager.getInstance().getFieldColor(FIELD_COLOR_SELL).foreground;
        }
        return ViewUtils.getColor(context, R.color.alert_list_item_beware_color);
    }

    public int getDirectionIcon() {
        if (mSensorData.mDir == BsFlag.B) {
            return R.drawable.alert_list_item_trade_buy_bg;
        } else if (mSensorData.mDir == BsFlag.S) {
            return R.drawable.alert_list_item_trade_sell_bg;
        }
        return R.drawable.alert_list_item_trade_bg;
    }

    /** Only a buy or sell message shows the direction tag. */
    public int getDirectionVisibility() {
        return (mSensorData.mDir == BsFlag.B || mSensorData.mDir == BsFlag.S) ? View.VISIBLE : View.GONE;
    }

    // ---- category, name, kind ----

    /**
     * The category: an alert is named after its condition's message type (for example a stock
     * purchase alert), anything else after its visible push type.
     */
    public String getTypeName() {
        PushMsgRegistry registry = PushMsgRegistry.getInstance();
        if (PushMsgType.SC_Alert == mSensorData.mSensorType) {
            String name = registry.getMsgTypeName(PushMsgUtil.buildSymbolKey(PushMsgType.SC_Alert.getName(), mSensorData.mCondID));
            if (!DjHelper.isNullOrEmpty(name)) {
                return name;
            }
        }
        String name = registry.getVisibleNameByCategory(mSensorData.mSensorType);
        return (name != null) ? name : "";
    }

    /** The name of the sensor, strategy or alert condition that sent the message. */
    public String getMessageId() {
        return (mSensorData.mSensorName != null) ? mSensorData.mSensorName : "";
    }

    /** An alert raised by an event condition (condition type 3, sub type 2) rather than a price. */
    public boolean isAlertEvent() {
        return PushMsgType.SC_Alert == mSensorData.mSensorType && PushMsgUtil.isSpecialSymbol(mSensorData.mCondID);
    }

    public boolean isHawkEye() {
        return PushMsgType.SC_HawkEye == mSensorData.mSensorType;
    }

    public boolean isAutoTrade() {
        return PushMsgType.SC_Auto_Trade == mSensorData.mSensorType
                || PushMsgType.SC_Auto_Trade.hasChild(mSensorData.mSensorType);
    }

    /** The text an event row shows in place of the price: the description, else the message. */
    public String getContentText() {
        if (!DjHelper.isNullOrEmpty(mSensorData.mDesc)) {
            return mSensorData.mDesc;
        }
        return (mSensorData.mMsg != null) ? mSensorData.mMsg : "";
    }

    // ---- symbol ----

    /**
     * The symbol name followed by its id; TW and TE symbols show only their base id.
     */
    public String getSymbolTitle() {
        String id = mSensorData.mSymbolID;
        Exchange exchange = SymbolId.parseExchange(id, false);
        if (exchange == Exchange.TE || exchange == Exchange.TW) {
            id = SymbolId.getBaseId(id, false);
        }
        String name = mSensorData.mSymbolName;
        if (DjHelper.isNullOrEmpty(name)) {
            StockDetail detail = getSymbolInfo();
            name = (detail != null) ? detail.getDisplayName() : "";
        }
        return DjHelper.isNullOrEmpty(name) ? id : name + " " + id;
    }

    public String getLabel() {
        return (mSensorData.mLabel != null) ? mSensorData.mLabel : "";
    }

    /** The symbol's info as last received with its quote, or null before the first quote. */
    public StockDetail getSymbolInfo() {
        return mSymbolInfoMap.get(getSymbolId());
    }

    public QuoteTable getQuoteTable() {
        return mQuoteTableMap.get(getSymbolId());
    }

    public Object getMinTick() {
        return mMinTickMap.get(getSymbolId());
    }

    // ---- price at the trigger ----

    /** A missing price, or one starting with '0', shows as "--". */
    public String getPriceText() {
        String price = mSensorData.mPrice;
        if (price == null || price.isEmpty() || price.charAt(0) == '0') {
            return "--";
        }
        return price;
    }

    private int getPriceDirection() {
        double ratio = mSensorData.mPriceRatioChange;
        if (ratio > 0) {
            return PushMsgUtil.PRICE_UP;
        } else if (ratio < 0) {
            return PushMsgUtil.PRICE_DOWN;
        }
        return PushMsgUtil.PRICE_UNCHANGED;
    }

    public int getPriceColor(Context context) {
        return PushMsgUtil.getPriceColor(context, getPriceDirection());
    }

    /** The change ratio in percent, for example "+1.23%". */
    public String getPriceChange() {
        return PushMsgUtil.formatRatio(mSensorData.mPriceRatioChange);
    }

    /** The price change with the up or down mark, or "--" when the message has none. */
    public String getPriceRatioText(Context context) {
        if (DjHelper.isNullOrEmpty(mSensorData.mPriceRatio)) {
            return "--";
        }
        return PushMsgUtil.withPriceMark(context, mSensorData.mPriceRatio, getPriceDirection());
    }

    public String getTriggerTimeText() {
        if (mSensorData.mTriggerTime == null) {
            return "";
        }
        return mTimeFormat.format(mSensorData.mTriggerTime);
    }

    // ---- fast trade ----

    /** The buy and sell buttons show while the user has turned them on for alert records. */
    public boolean isShowFastTrade() {
        return AppContextHolder.getAppSetting().getBoolean(PreferenceKey.ALERT_RECORD_SHOW_TRADE_BUTTON, false);
    }

    private Field getTradeField(int index) {
        Field[] fields = mFieldMap.get(getSymbolId());
        if (fields == null || fields.length <= index) {
            return null;
        }
        return fields[index];
    }

    private static String getFieldText(Field field) {
        return (field == null || DjHelper.isNullOrEmpty(field.value)) ? "--" : field.value;
    }

    private static int getFieldForeground(Field field) {
        return ThemeManager.getInstance().getFieldColor(field != null ? field.color : 0).foreground;
    }

    /** The bid (field 6006), the price of a buy. */
    public String getValueText() {
        return getFieldText(getTradeField(0));
    }

    public int getValueForeground() {
        return getFieldForeground(getTradeField(0));
    }

    /** The ask (field 6007), the price of a sell. */
    public String getSecondValueText() {
        return getFieldText(getTradeField(1));
    }

    public int getSecondValueForeground() {
        return getFieldForeground(getTradeField(1));
    }

    /** An alert's order volume when its condition sets one, else "-". */
    public String getFastTradeQuantity() {
        if (PushMsgType.SC_Alert == mSensorData.mSensorType && mDataManager != null) {
            Cond cond = mDataManager.getSubscribeManager().getAlert(mSensorData.mCondSubscribeID);
            if (cond != null && !DjHelper.isNullOrEmpty(cond.getOrderVol())) {
                return cond.getOrderVol();
            }
        }
        return "-";
    }

    /** Tradable once the symbol's info is known and the symbol can be traded. */
    public boolean isTradable() {
        StockDetail detail = getSymbolInfo();
        return detail != null && TradeUtil.isTradeableSymbol(detail);
    }
}
