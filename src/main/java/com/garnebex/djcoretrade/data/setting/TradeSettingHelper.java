/*
 * Keeps one trade-settings record per TSID as a single JSON string in the app's encrypted
 * preferences, and hands the record for the current TSID to callers. Construction picks the TSID,
 * then either writes factory defaults when nothing is stored, or parses the stored JSON into a
 * TSID-keyed map and adds and saves defaults for a TSID the map lacks. toJsonObject and its build
 * methods write the blocks that parseSetting and its helpers read back, so a tag or item layout
 * changed on one side must change on the other. The loaded record sits in a static field shared by
 * every instance. getSettingValue and getDefaultQty answer lookups from that record by setting key
 * or product type.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.DefaultTradeSettings;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易設定檔管理，初始化帳號設定或讀取設定檔
 */
public class TradeSettingHelper
{
    private static final Logger logger = LoggerFactory.getLogger(TradeSettingHelper.class);

    /**
     * The one preference entry that holds the whole JSON map for all TSIDs. Every read and write
     * in this class goes through this key, so entries for different TSIDs are never stored apart.
     */
    protected static final String PREFERENCE_NAME = PreferenceKey.TradeSettingDataPreference.getKey();
    /////////////////////////////////////////////
    // Tag For Json
    /////////////////////////////////////////////
    protected static final String TAG_TRADE_CONFIRM              = "TradeConfirm";
    protected static final String TAG_TRADE_BS_DIRECT            = "TradeBSDirect";
    protected static final String TAG_TRADETYPE                  = "TradeType";
    protected static final String TAG_DEFAULT_PRICE_TYPE         = "PriceType";
    protected static final String TAG_DEFAULT_TRADE_BS_FLAG      = "TradeBSFlag";
    protected static final String TAG_DEFAULT_TT_TYPE            = "TTType";
    protected static final String TAG_DEFAULT_VOLUME             = "Volume";
    /**
     * Only written, never read: it tells the two emerging-stock items apart, because both carry
     * the same product and order type codes. "1" marks the item with the board-lot volume and "0"
     * the one with the odd-lot volume.
     */
    protected static final String TAG_IS_EMG_TTTYPE_NORMAL       = "IsEmgTTTypeNormal";
    protected static final String TAG_COND                       = "Cond";
    protected static final String TAG_ITEM                       = "Item";
    /**
     * Top-level tags of each TSID object. The Default* condition, price type, volume and
     * order-action blocks are objects that wrap their array under TAG_ITEM.
     */
    protected static final String TAG_DEFAULT_TRADE_STOCK_TT     = "DefaultTradeStockTT";
    protected static final String TAG_DEFAULT_TRADE_OT           = "DefaultTradeOT";
    protected static final String TAG_DEFAULT_TRADE_CONDITION    = "DefaultTradeCondition";
    protected static final String TAG_DEFAULT_TRADE_PRICE_TYPE   = "DefaultTradePriceType";
    protected static final String TAG_DEFAULT_TRADE_VOLUME       = "DefaultTradeVolume";
    /**
     * Order-action items pair an EventType value with a field code ("0", "1" or "2") and a
     * ClearMode name.
     */
    protected static final String TAG_DEFAULT_ORDER_ACTION_FOR_RESET   = "DefaultOrderActionForReset";
    protected static final String TAG_DEFAULT_ORDER_ITEM         = "OrderItem";
    protected static final String TAG_DEFAULT_ORDER_ACTION       = "OrderAction";
    protected static final String TAG_DEFAULT_RESET_ACTION       = "ResetAction";

    /**
     * These share their strings with TAG_DEFAULT_TT_TYPE and TAG_DEFAULT_VOLUME without clashing,
     * because they only appear inside items of the MaxTradeVolume array. That array is stored bare
     * at the top level, not wrapped under Item.
     */
    protected static final String TAG_MAX_TT_TYPE               = "TTType";
    protected static final String TAG_MAX_VOLUME                = "Volume";
    protected static final String TAG_MAX_TRADE_VOLUME          = "MaxTradeVolume";
    /**
     * Stored as a JSON boolean; parseSetting reads it with optBoolean, so a missing tag means
     * false.
     */
    protected static final String TAG_MAX_TRADE_VOLUME_SWITCH   = "MaxTradeVolumeSwitch";

    /**
     * Static store, reassigned on every construction before loadSettings runs. saveToPrefs and
     * both load paths need it set, so no method may touch prefs before initData.
     */
    private static EncryptedPreference mPrefs = null;

    /**
     * Key under which this instance reads and writes its record. It is "SYSTRADE" for system-trade
     * users and the current login's TSID otherwise. It keeps its initial value when there is no
     * current login.
     */
    private String mTSID = "";

    /**
     * Static, so whatever the most recently constructed instance loaded is what every caller sees.
     * setTradeSettingData also replaces it.
     */
    private static TradeSettingData mTradeSettingData = null;

    //custom getInstance()
    private static TradeSettingHelper mTradeSettingHelper = null;

    /**
     * Lazily created and not synchronized. clearInstance resets only the helper, while mPrefs and
     * mTradeSettingData stay static; re-creation reloads them for the current TSID.
     */
    public static TradeSettingHelper getInstance()
    {
        if(mTradeSettingHelper == null)
            mTradeSettingHelper = new TradeSettingHelper();

        return mTradeSettingHelper;
    }

    /**
     * Leaves the static record and prefs alone, so a reference to the old instance keeps reading
     * the same record until a new instance loads over it.
     */
    public static void clearInstance()
    {
        mTradeSettingHelper = null;
    }

   /**
    * Protected, so a subclass can override createSetting, parseSetting or toJsonObject. initData
    * runs inside this constructor, which means those overrides execute before the subclass's own
    * field initializers have run.
    */
   protected TradeSettingHelper()
   {
       initData();
   }

    /**
     * Order matters here. The TSID has to be settled before loadSettings, because every map
     * lookup, default creation and save is keyed by it.
     */
    private void initData()
    {
        // System trade is judged from the user info's TSID. Every such user shares the fixed key
        // instead of getting an entry of their own.
        boolean isSysTrade = TradeSystem.isSystemTrade(AccountService.getInstance().getUserInfo().getTSID());
        if(isSysTrade)
        {
            mTSID = "SYSTRADE";
        }
        else
        {
            LoginInfo loginInfo = AccountService.getInstance().getCurrentLogin();
            if(loginInfo != null)
                mTSID = loginInfo.mTSID;
        }
        logger.debug("initData, mTSID={}", mTSID);

        // Assigned before loadSettings, which reads the stored string through it.
        mPrefs = AppContextHolder.getAppSetting();
        loadSettings();

        // A null record here means the default factory returned null. The raw stored JSON is
        // logged next to the TSID so the failing entry can be traced.
        if(mTradeSettingData == null)
        {
            logger.error("TradeSettingData null:{}\n{}", mTSID, mPrefs.getStringOrDefault(PREFERENCE_NAME, null, false));
        }
    }

    /**
     * 設定檔不存在，需預設設定檔；一定要產生設定檔
     */
    private void loadSettings()
    {
        //create default setting file
        if(mPrefs.getStringOrDefault(PREFERENCE_NAME, null, false) == null) {
            // Only a missing preference lands here, and it is written as a one-entry map. A stored
            // empty string is not null, so it goes to loadCurrentSetting instead. There
            // parseSettingMap returns an empty map and defaults are added the same way.
            createDefaultSetting();
        }
        else {
            // mTradeSettingData is static, so it is always re-read for the current TSID rather
            // than reusing settings loaded by an earlier instance.
            loadCurrentSetting();
        }
    }

    /**
     * 產生預設設定並直接存檔
     */
    private void createDefaultSetting()
    {
        // Defaults come from the factory through getTradeSetting. If that returns null, nothing is
        // saved and the preference stays absent, so the next construction takes this path again.
        mTradeSettingData = getTradeSetting();

        if(mTradeSettingData != null)
        {
            //store as json
            Map<String, TradeSettingData> map = new HashMap<>();
            map.put(mTSID, mTradeSettingData);
            saveSettingMap(map);
        }
    }

    /**
     * @param map
     * key: TSID, value: TradeSetting data
     */
    private void saveSettingMap(Map<String, TradeSettingData> map)
    {
        // toJsonString returns an empty string rather than null when nothing serializes, and
        // saveToPrefs drops empty strings. So an empty result leaves the stored value untouched
        // and this null check never fires.
        String jsonStr = serialize(map);
        if(jsonStr != null)
        {
            saveToPrefs(jsonStr);
        }
    }

    /**
     * Shared by both save paths and setTradeSettingData. It delegates to the public toJsonString,
     * so per-entry layout is controlled by toJsonObject.
     */
    private String serialize(Map<String, TradeSettingData> map)
    {
        return toJsonString(map);
    }

    /**
     * 讀取已存的設定；沒有目前TSID的設定時，產生後存檔
     */
    private void loadCurrentSetting()
    {
        // Reads the full multi-TSID map so that the other TSIDs' entries are written back
        // unchanged when a new TSID is added below.
        String strSetting = mPrefs.getStringOrDefault(PREFERENCE_NAME, null, false);
        Map<String, TradeSettingData> settingMap = parseSettingMap(strSetting);
        TradeSettingData data = settingMap.get(mTSID);
        // On the first use of a TSID, defaults are put next to the existing entries and the whole
        // map is rewritten. A TSID already present is used exactly as parsed, with no save.
        if(data == null)
        {
            mTradeSettingData = createSetting(mTSID);
            settingMap.put(mTSID, mTradeSettingData);
            saveSettingMap(settingMap);
        }
        else
        {
            mTradeSettingData = data;
        }

    }

    /**
     * @return
     * key: TSID, value: TradeSetting data
     */
    private Map<String, TradeSettingData> parseSettingMap(String jsonStr)
    {
        // Returns a fresh mutable map even for null or empty input, because loadCurrentSetting
        // puts the new TSID's defaults into it.
        Map<String, TradeSettingData> map = new HashMap<>();
        if(DjHelper.isNullOrEmpty(jsonStr)) return map;

        // One try covers the whole loop. A JSONException from any entry stops parsing at that
        // point: entries already parsed stay in the map, while the failing TSID and any keys not
        // yet visited are left out. Key order follows JSONObject.keys().
        try
        {
            JSONObject rootObj = new JSONObject(jsonStr);
            Iterator<String> iter = rootObj.keys();
            String key;
            JSONObject jsonObj;
            while (iter.hasNext())
            {
                key = iter.next();
                jsonObj = rootObj.getJSONObject(key);
                if(jsonObj == null) continue;

                map.put(key, parseSetting(key, jsonObj));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 將json解析為TradeSettingData
     * @param jsonObject
     * @return TradeSettingData
     * @throws JSONException
     */
    protected TradeSettingData parseSetting(String key, JSONObject jsonObject) throws JSONException
    {
        // Starts from the factory defaults for this TSID. Any part a tolerant parser skips
        // (confirm flags, max volumes, stock TT mode, max switch) therefore keeps its default
        // value.
        TradeSettingData tradeSettingData = createSetting(key);

        // Merges into the default confirm map. Product types missing from the JSON keep their
        // default flag instead of being cleared.
        parseTradeConfirm(jsonObject, tradeSettingData.confirmMap);

        // TradeBSDirect and DefaultTradeOT are required: getString throws JSONException when
        // either tag is absent, and the whole entry fails. The direction was written as a
        // ReverseMode name.
        tradeSettingData.mBSDirect = ReverseMode.fromValue(jsonObject.getString(TAG_TRADE_BS_DIRECT));

        // optString passes an empty string when the tag is absent, and OddLotMode.fromValue
        // decides what that maps to.
        tradeSettingData.mDefaultTradeStockTT = OddLotMode.fromValue(jsonObject.optString(TAG_DEFAULT_TRADE_STOCK_TT));

        // Read as a string, although toJsonObject writes it as whatever getVersionCode returns.
        // fromCodeString also gets the STOCK account type's version code as its first argument.
        AccountType tradeStockOT = AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), jsonObject.getString(TAG_DEFAULT_TRADE_OT));
        tradeSettingData.mDefaultStockOT = tradeStockOT;
        // The condition, price type, volume and order-action blocks are required. Each parser
        // calls getJSONObject on its tag, which throws when the tag is missing and fails the
        // entry.
        parseDefaultCondition(jsonObject, tradeSettingData);

        parseDefaultPriceType(jsonObject, tradeSettingData);

        //volume parsing
        parseDefaultVolume(jsonObject, tradeSettingData);

        //orderAction parsing
        parseOrderActionReset(jsonObject, tradeSettingData);

        //max volume parsing
        tradeSettingData.mMaxQtyEnable = jsonObject.optBoolean(TAG_MAX_TRADE_VOLUME_SWITCH, false);
        // Max volumes are optional. Pairs the stored array does not match keep their factory
        // values.
        parseMaxVolume(jsonObject, tradeSettingData);

        return tradeSettingData;
    }

    /**
     * factory method
     */
    protected TradeSettingData createSetting(String tsid)
    {
        return DefaultTradeSettings.getTradeDefaultSetting(tsid);
    }

    /**
     * A missing or non-object TradeConfirm is logged at debug level and leaves the whole confirm
     * map at its defaults. Inside it, each product type except None is looked up by its version
     * code as a string key, the same key toJsonObject writes. A missing or non-boolean key is
     * logged and only that type is skipped.
     */
    private void parseTradeConfirm(JSONObject jsonObject, Map<ProductType, Boolean> confirmMap)
    {
        JSONObject confirmObj;

        try {
            confirmObj = jsonObject.getJSONObject(TAG_TRADE_CONFIRM);
        }
        catch (JSONException e)
        {
            logger.debug(e.getMessage());
            return;
        }


        for(ProductType type: ProductType.values())
        {
            if(type == ProductType.None) continue;

            Boolean value = null;
            try
            {
                value = confirmObj.getBoolean(String.valueOf(type.getVersionCode()));
            }
            catch (JSONException e)
            {
                logger.debug(e.getMessage());
            }
            if(value == null) continue;
            confirmMap.put(type, value);
        }
    }

    /**
     * Items are matched by product type. Stock, Future and Option each set their own field. The
     * FutureM and OptionM items that buildConditionArray also writes match no branch and are
     * ignored, since they only copy the Future and Option values.
     */
    private void parseDefaultCondition(JSONObject jsonObject, TradeSettingData tradeSettingData) throws JSONException
    {
        JSONArray array = jsonObject.getJSONObject(TAG_DEFAULT_TRADE_CONDITION).getJSONArray(TAG_ITEM);

        for(int i = 0; i < array.length(); ++i)
        {
            JSONObject item = array.getJSONObject(i);
            if(item == null) continue;

            // TradeType is stored as a string holding the version code, so it is parsed to an int
            // before ProductType.fromValue.
            ProductType tradeType = ProductType.fromValue(Integer.parseInt(item.getString(TAG_TRADETYPE)));
            TimeInForce cond = TimeInForce.fromString(item.getString(TAG_COND));

            if(tradeType == ProductType.Stock)
            {
                tradeSettingData.mDefaultStockCond = cond;
            }
            else if(tradeType == ProductType.Future)
            {
                tradeSettingData.mDefaultFutureCond = cond;
            }
            else if(tradeType == ProductType.Option)
            {
                tradeSettingData.mDefaultOptionCond = cond;
            }
        }
    }

    /**
     * Only items whose side is B or S are used; any other side is read and ignored. If two items
     * share a side, the later one overwrites the earlier.
     */
    private void parseDefaultPriceType(JSONObject jsonObject, TradeSettingData tradeSettingData) throws JSONException
    {
        JSONArray array = jsonObject.getJSONObject(TAG_DEFAULT_TRADE_PRICE_TYPE).getJSONArray(TAG_ITEM);

        for(int i = 0; i < array.length(); ++i)
        {
            JSONObject item = array.getJSONObject(i);
            if(item == null) continue;

            OrderSide side = OrderSide.fromString(item.getString(TAG_DEFAULT_TRADE_BS_FLAG));
            QuoteField priceType = QuoteField.fromValue(item.getString(TAG_DEFAULT_PRICE_TYPE));

            if(side == OrderSide.B)
            {
                tradeSettingData.mTradePriceType_B = priceType;
            }
            else if(side == OrderSide.S)
            {
                tradeSettingData.mTradePriceType_S = priceType;
            }
        }
    }

    /**
     * Non-numeric volume falls back to 1
     * @param jsonObject
     * @param tradeSettingData
     * @throws JSONException
     */
    private void parseDefaultVolume(JSONObject jsonObject, TradeSettingData tradeSettingData) throws JSONException
    {
        // Volumes are stored as strings. Only four (product type, order type) pairs are read back:
        // Stock with STK_NORMAL, Stock with STK_ODD, Future with F_FUTURE and Option with
        // F_OPTION. The after-hours, emerging and M items written by buildVolumeArray match no
        // branch, which loses nothing because they hold copies of those four values.
        JSONArray array = jsonObject.getJSONObject(TAG_DEFAULT_TRADE_VOLUME).getJSONArray(TAG_ITEM);

        for(int i = 0; i < array.length(); ++i)
        {
            JSONObject item = array.getJSONObject(i);
            if(item == null) continue;

            ProductType tradeType = ProductType.fromValue(Integer.parseInt(item.getString(TAG_TRADETYPE)));
            com.garnebex.djcoretrade.data.order.ProductType ttType = com.garnebex.djcoretrade.data.order.ProductType.fromString(item.getString(TAG_DEFAULT_TT_TYPE));
            String str = item.getString(TAG_DEFAULT_VOLUME);
            // A value that fails isNumeric becomes 1. For example, "abc" gives 1 and "5" gives 5.
            str = TradeUtil.isNumeric(str) ? item.getString(TAG_DEFAULT_VOLUME) : "1";
            int volume = Integer.parseInt(str);

            if(tradeType == ProductType.Stock && ttType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL)
            {
                tradeSettingData.mDefaultSTKQty = volume;
            }
            else if(tradeType == ProductType.Stock && ttType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
            {
                tradeSettingData.mDefaultSTKOddQty = volume;
            }
            else if(tradeType == ProductType.Future && ttType == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE)
            {
                tradeSettingData.mDefaultFUTQty = volume;
            }
            else if(tradeType == ProductType.Option && ttType == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION)
            {
                tradeSettingData.mDefaultOPTQty = volume;
            }
        }
    }

    /**
     * Unlike the other parsers, this one replaces the factory map outright. Any action and field
     * pair absent from the JSON is gone after loading, not defaulted.
     */
    private void parseOrderActionReset(JSONObject jsonObject, TradeSettingData tradeSettingData) throws JSONException
    {
        JSONArray array = jsonObject.getJSONObject(TAG_DEFAULT_ORDER_ACTION_FOR_RESET).getJSONArray(TAG_ITEM);
        tradeSettingData.mOrderActionResetActionMap = new HashMap<>();

        for(int i = 0; i < array.length(); ++i)
        {
            JSONObject item = array.getJSONObject(i);
            if(item == null) continue;

            String order = item.getString(TAG_DEFAULT_ORDER_ITEM);
            EventType action = EventType.fromValue(item.getString(TAG_DEFAULT_ORDER_ACTION));
            ClearMode resetAction = ClearMode.fromValue(item.getString(TAG_DEFAULT_RESET_ACTION));

            TradeFieldId fieldId = null;
            // Field codes: "0" is the symbol name, "1" the quantity and "2" the price, matching
            // what buildOrderActionArray writes. Digits have no case, so these compares act as
            // exact equality. Any other code leaves fieldId null.
            if(order.compareToIgnoreCase("0") == 0)
                fieldId = TradeFieldId.FIELD_ID_SYMBOL_NAME;
            else if(order.compareToIgnoreCase("1") == 0)
                fieldId = TradeFieldId.FIELD_ID_QTY;
            else if(order.compareToIgnoreCase("2") == 0)
                fieldId = TradeFieldId.FIELD_ID_PRICE;

            // The inner map for an action is created even when the field code is unknown. Such an
            // item therefore leaves an empty entry for its action in the outer map.
            Map<TradeFieldId, ClearMode> resetMap = tradeSettingData.mOrderActionResetActionMap.get(action);

            if(resetMap == null)
            {
                resetMap = new HashMap<>();
                tradeSettingData.mOrderActionResetActionMap.put(action, resetMap);
            }

            // For a duplicated action and field pair, the ClearMode of the last item wins.
            if(fieldId != null) resetMap.put(fieldId, resetAction);
        }
    }

    /**
     * Tolerant of absence: with no MaxTradeVolume array it returns at once and every max field
     * keeps its factory value. Matching works like parseDefaultVolume, plus one more pair,
     * OverseaFuture with OF_FUTURE.
     */
    private void parseMaxVolume(JSONObject jsonObject, TradeSettingData tradeSettingData) throws JSONException
    {
        JSONArray array = jsonObject.optJSONArray(TAG_MAX_TRADE_VOLUME);
        if(array == null) return;

        for(int i = 0; i < array.length(); ++i)
        {
            JSONObject item = array.getJSONObject(i);
            if(item == null) continue;

            ProductType tradeType = ProductType.fromValue(Integer.parseInt(item.getString(TAG_TRADETYPE)));
            com.garnebex.djcoretrade.data.order.ProductType ttType = com.garnebex.djcoretrade.data.order.ProductType.fromString(item.getString(TAG_MAX_TT_TYPE));
            String str = item.getString(TAG_MAX_VOLUME);
            // The same fallback as the default volumes applies: a non-numeric value such as "abc"
            // gives a maximum of 1.
            str = TradeUtil.isNumeric(str) ? item.getString(TAG_MAX_VOLUME) : "1";
            int volume = Integer.parseInt(str);

            if(tradeType == ProductType.Stock && ttType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL)
            {
                tradeSettingData.mMaxSTKQty = volume;
            }
            else if(tradeType == ProductType.Stock && ttType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)
            {
                tradeSettingData.mMaxSTKOddQty = volume;
            }
            else if(tradeType == ProductType.Future && ttType == com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE)
            {
                tradeSettingData.mMaxFUTQty = volume;
            }
            else if(tradeType == ProductType.Option && ttType == com.garnebex.djcoretrade.data.order.ProductType.F_OPTION)
            {
                tradeSettingData.mMaxOPTQty = volume;
            }
            else if(tradeType == ProductType.OverseaFuture && ttType == com.garnebex.djcoretrade.data.order.ProductType.OF_FUTURE)
            {
                tradeSettingData.mMaxOverseaFUTQty = volume;
            }
        }
    }

    /**
     * Writes inside a begin/commit pair on the encrypted store. Null or empty strings return
     * early, so an empty serialization result does not overwrite what is stored.
     */
    private void saveToPrefs(String confirmStr)
    {
        if(DjHelper.isNullOrEmpty(confirmStr))
            return;

        mPrefs.beginTransaction();
        mPrefs.putString(PREFERENCE_NAME, confirmStr, false);
        mPrefs.commitTransaction();
    }

    /**
     * Builds a root object keyed by TSID, with each value produced by toJsonObject. Null values
     * are skipped, and a JSONException on one entry is printed and skips only that entry. A null
     * map, or a map with no surviving entry, gives an empty string rather than null.
     */
    public String toJsonString(Map<String, TradeSettingData> map)
    {
        if(map == null) return "";

        TradeSettingData data;
        //create outer layer for xml like
        JSONObject rootObject = new JSONObject();
        for(String key: map.keySet())
        {
            data = map.get(key);
            if(data == null) continue;

            try
            {
                JSONObject object = toJsonObject(data);
                // Every non-null entry is written under its own TSID key.
                rootObject.put(key, object);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        if(rootObject.length() == 0) return "";
        return rootObject.toString();
    }

    /**
     * Produces the per-TSID object that parseSetting reads. Most blocks wrap their array in an
     * object under Item, while MaxTradeVolume is put as a bare array, matching the optJSONArray
     * call in parseMaxVolume.
     */
    protected JSONObject toJsonObject(TradeSettingData data) throws JSONException
    {
        JSONObject object = new JSONObject();

        JSONObject confirmObj = new JSONObject();
        // Confirm flags are keyed by the product type's version code as a string, the same keys
        // parseTradeConfirm looks up. Only types present in confirmMap are written.
        for(ProductType type: data.confirmMap.keySet())
        {
            confirmObj.put(String.valueOf(type.getVersionCode()), data.confirmMap.get(type));
        }
        object.put(TAG_TRADE_CONFIRM, confirmObj);
        object.put(TAG_TRADE_BS_DIRECT, data.mBSDirect.getName());
        object.put(TAG_DEFAULT_TRADE_STOCK_TT, data.mDefaultTradeStockTT.getValue());
        // DefaultTradeOT is put as whatever getVersionCode returns, and parseSetting reads it back
        // with getString.
        object.put(TAG_DEFAULT_TRADE_OT, data.mDefaultStockOT.getVersionCode());

        //TradeCondition
        JSONArray conditionArray = buildConditionArray(data);
        JSONObject itemObjCond = new JSONObject();
        itemObjCond.put(TAG_ITEM, conditionArray);
        object.put(TAG_DEFAULT_TRADE_CONDITION, itemObjCond);

        //PriceType
        JSONArray priceArray = buildPriceTypeArray(data);
        JSONObject itemObjPrice = new JSONObject();
        itemObjPrice.put(TAG_ITEM, priceArray);
        object.put(TAG_DEFAULT_TRADE_PRICE_TYPE, itemObjPrice);

        //Volume
        JSONArray volumeArray = buildVolumeArray(data);
        JSONObject itemObjNum = new JSONObject();
        itemObjNum.put(TAG_ITEM, volumeArray);
        object.put(TAG_DEFAULT_TRADE_VOLUME, itemObjNum);

        //Order action
        JSONArray orderActionArray = buildOrderActionArray(data);
        JSONObject itemObjAction = new JSONObject();
        itemObjAction.put(TAG_ITEM, orderActionArray);
        object.put(TAG_DEFAULT_ORDER_ACTION_FOR_RESET, itemObjAction);

        //Max volume
        object.put(TAG_MAX_TRADE_VOLUME_SWITCH, data.mMaxQtyEnable);
        object.put(TAG_MAX_TRADE_VOLUME, buildMaxVolumeArray(data));

        return object;
    }

    /**
     * Writes five items from three stored conditions. cond is not reassigned before the FutureM
     * and OptionM items, so FutureM reuses the future condition and OptionM the option condition.
     */
    private JSONArray buildConditionArray(TradeSettingData data) throws JSONException
    {
        JSONArray arrayCond = new JSONArray();
        TimeInForce cond;
        //Stock
        cond = data.mDefaultStockCond;
        JSONObject objStock = new JSONObject();
        // Product type codes are written as strings, which parseDefaultCondition turns back into
        // ints with Integer.parseInt.
        objStock.put(TAG_TRADETYPE, String.valueOf(ProductType.Stock.getVersionCode()));
        objStock.put(TAG_COND, cond.getVersionCode());
        arrayCond.put(objStock);
        //Future
        cond = data.mDefaultFutureCond;
        JSONObject objFuture = new JSONObject();
        objFuture.put(TAG_TRADETYPE, String.valueOf(ProductType.Future.getVersionCode()));
        objFuture.put(TAG_COND, cond.getVersionCode());
        arrayCond.put(objFuture);
        //FutureM
        JSONObject objFutureM = new JSONObject();
        objFutureM.put(TAG_TRADETYPE, String.valueOf(ProductType.FutureM.getVersionCode()));
        objFutureM.put(TAG_COND, cond.getVersionCode());
        arrayCond.put(objFutureM);
        //Option
        cond = data.mDefaultOptionCond;
        JSONObject objOption = new JSONObject();
        objOption.put(TAG_TRADETYPE, String.valueOf(ProductType.Option.getVersionCode()));
        objOption.put(TAG_COND, cond.getVersionCode());
        arrayCond.put(objOption);
        //OptionM
        JSONObject objOptionM = new JSONObject();
        objOptionM.put(TAG_TRADETYPE, String.valueOf(ProductType.OptionM.getVersionCode()));
        objOptionM.put(TAG_COND, cond.getVersionCode());
        arrayCond.put(objOptionM);

        return arrayCond;
    }

    /**
     * Always writes two items, B then S. Each holds the side name and the price type name, which
     * parseDefaultPriceType reads back through OrderSide.fromString and QuoteField.fromValue.
     */
    private JSONArray buildPriceTypeArray(TradeSettingData data) throws JSONException
    {
        JSONArray arrayPrice = new JSONArray();
        QuoteField priceType;
        //B
        priceType = data.mTradePriceType_B;
        JSONObject objB = new JSONObject();
        objB.put(TAG_DEFAULT_TRADE_BS_FLAG, OrderSide.B.getName());
        objB.put(TAG_DEFAULT_PRICE_TYPE, priceType.getName());
        arrayPrice.put(objB);
        //S
        priceType = data.mTradePriceType_S;
        JSONObject objS = new JSONObject();
        objS.put(TAG_DEFAULT_TRADE_BS_FLAG, OrderSide.S.getName());
        objS.put(TAG_DEFAULT_PRICE_TYPE, priceType.getName());
        arrayPrice.put(objS);

        return arrayPrice;
    }

    /**
     * Writes nine items from four stored volumes. The board-lot stock volume fills the normal,
     * after-hours and first emerging items. The odd-lot volume fills the odd and second emerging
     * items. Future and option volumes each fill their plain and M items. All codes and volumes
     * are written as strings.
     */
    private JSONArray buildVolumeArray(TradeSettingData data) throws JSONException
    {
        JSONArray array = new JSONArray();
        int volume;
        ProductType tradeType;
        com.garnebex.djcoretrade.data.order.ProductType ttType;
        //STK
        volume = data.mDefaultSTKQty;
        String strVol = String.valueOf(volume);
        //normal
        JSONObject objStockNormal = new JSONObject();
        tradeType = ProductType.Stock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
        objStockNormal.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockNormal.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockNormal.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objStockNormal);

        //normal after
        JSONObject objStockAfter = new JSONObject();
        tradeType = ProductType.Stock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER;
        objStockAfter.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockAfter.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockAfter.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objStockAfter);

        //emg
        JSONObject objStockEmg = new JSONObject();
        tradeType = ProductType.EmgStock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        objStockEmg.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockEmg.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockEmg.put(TAG_DEFAULT_VOLUME, strVol);
        // Both emerging items carry EmgStock and STK_EMG, so only this flag tells the board-lot
        // item from the odd-lot one at the same codes.
        objStockEmg.put(TAG_IS_EMG_TTTYPE_NORMAL, "1");
        array.put(objStockEmg);


        //STK ODD
        volume = data.mDefaultSTKOddQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objStockOddNormal = new JSONObject();
        tradeType = ProductType.Stock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_ODD;
        objStockOddNormal.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockOddNormal.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockOddNormal.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objStockOddNormal);

        //emg
        JSONObject objStockOddEmg = new JSONObject();
        tradeType = ProductType.EmgStock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        objStockOddEmg.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockOddEmg.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockOddEmg.put(TAG_DEFAULT_VOLUME, strVol);
        // "0" marks this emerging item as the one holding the odd-lot volume.
        objStockOddEmg.put(TAG_IS_EMG_TTTYPE_NORMAL, "0");
        array.put(objStockOddEmg);

        //FUT
        volume = data.mDefaultFUTQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objFuture = new JSONObject();
        tradeType = ProductType.Future;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        objFuture.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objFuture.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objFuture.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objFuture);

        //future M
        JSONObject objFutureM = new JSONObject();
        tradeType = ProductType.FutureM;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        objFutureM.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objFutureM.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objFutureM.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objFutureM);

        //OPT
        volume = data.mDefaultOPTQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objOpt = new JSONObject();
        tradeType = ProductType.Option;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
        objOpt.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objOpt.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objOpt.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objOpt);

        //optionM
        JSONObject objOptM = new JSONObject();
        tradeType = ProductType.OptionM;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
        objOptM.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objOptM.put(TAG_DEFAULT_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objOptM.put(TAG_DEFAULT_VOLUME, strVol);
        array.put(objOptM);

        return array;
    }

    /**
     * Flattens the action → field → ClearMode map into one item per pair, using the same field
     * codes parseOrderActionReset reads. Pairs with a field other than symbol name, quantity or
     * price, or with a null action or ClearMode, are left out. An action whose inner map is empty
     * writes nothing, so it does not come back on the next load.
     */
    private JSONArray buildOrderActionArray(TradeSettingData data) throws JSONException
    {
        JSONArray array = new JSONArray();

        Map<EventType, Map<TradeFieldId, ClearMode>> actionMap = data.mOrderActionResetActionMap;
        Map<TradeFieldId, ClearMode> resetMap;
        ClearMode resetAction;
        String order = null;

        for(EventType key: actionMap.keySet())
        {
            resetMap = actionMap.get(key);
            for(TradeFieldId fieldId: resetMap.keySet())
            {
                resetAction = resetMap.get(fieldId);
                order = null;
                if(fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME)
                    order = "0";
                else if(fieldId == TradeFieldId.FIELD_ID_QTY)
                    order = "1";
                else if(fieldId == TradeFieldId.FIELD_ID_PRICE)
                    order = "2";

                if(( key != null )&&( order != null )&&( resetAction != null )) {
                    JSONObject obj = new JSONObject();
                    // The action is stored via getValue and read back through EventType.fromValue.
                    // The ClearMode is stored by name and read back through ClearMode.fromValue.
                    obj.put(TAG_DEFAULT_ORDER_ACTION, key.getValue());
                    obj.put(TAG_DEFAULT_ORDER_ITEM, order);
                    obj.put(TAG_DEFAULT_RESET_ACTION, resetAction.getName());

                    array.put(obj);
                }
            }
        }

        return array;
    }

    /**
     * Same layout as buildVolumeArray, but with the max fields and the MaxTradeVolume tags, giving
     * nine items. A tenth item follows for the overseas future maximum, which parseMaxVolume reads
     * back through its OverseaFuture branch.
     */
    private JSONArray buildMaxVolumeArray(TradeSettingData data) throws JSONException
    {
        JSONArray array = new JSONArray();
        int volume;
        ProductType tradeType;
        com.garnebex.djcoretrade.data.order.ProductType ttType;

        //STK
        volume = data.mMaxSTKQty;
        String strVol = String.valueOf(volume);
        //normal
        JSONObject objStockNormal = new JSONObject();
        tradeType = ProductType.Stock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL;
        objStockNormal.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockNormal.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockNormal.put(TAG_MAX_VOLUME, strVol);
        array.put(objStockNormal);

        //normal after
        JSONObject objStockAfter = new JSONObject();
        tradeType = ProductType.Stock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER;
        objStockAfter.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockAfter.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockAfter.put(TAG_MAX_VOLUME, strVol);
        array.put(objStockAfter);

        //emg
        JSONObject objStockEmg = new JSONObject();
        tradeType = ProductType.EmgStock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        objStockEmg.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockEmg.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockEmg.put(TAG_MAX_VOLUME, strVol);
        objStockEmg.put(TAG_IS_EMG_TTTYPE_NORMAL, "1");
        array.put(objStockEmg);


        //STK ODD
        volume = data.mMaxSTKOddQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objStockOddNormal = new JSONObject();
        tradeType = ProductType.Stock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_ODD;
        objStockOddNormal.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockOddNormal.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockOddNormal.put(TAG_MAX_VOLUME, strVol);
        array.put(objStockOddNormal);

        //emg
        JSONObject objStockOddEmg = new JSONObject();
        tradeType = ProductType.EmgStock;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
        objStockOddEmg.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objStockOddEmg.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objStockOddEmg.put(TAG_MAX_VOLUME, strVol);
        objStockOddEmg.put(TAG_IS_EMG_TTTYPE_NORMAL, "0");
        array.put(objStockOddEmg);

        //FUT
        volume = data.mMaxFUTQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objFuture = new JSONObject();
        tradeType = ProductType.Future;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        objFuture.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objFuture.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objFuture.put(TAG_MAX_VOLUME, strVol);
        array.put(objFuture);

        //future M
        JSONObject objFutureM = new JSONObject();
        tradeType = ProductType.FutureM;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;
        objFutureM.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objFutureM.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objFutureM.put(TAG_MAX_VOLUME, strVol);
        array.put(objFutureM);

        //OPT
        volume = data.mMaxOPTQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objOpt = new JSONObject();
        tradeType = ProductType.Option;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
        objOpt.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objOpt.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objOpt.put(TAG_MAX_VOLUME, strVol);
        array.put(objOpt);

        //Option M
        JSONObject objOptM = new JSONObject();
        tradeType = ProductType.OptionM;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
        objOptM.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objOptM.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objOptM.put(TAG_MAX_VOLUME, strVol);
        array.put(objOptM);

        //Oversea Future
        volume = data.mMaxOverseaFUTQty;
        strVol = String.valueOf(volume);
        //normal
        JSONObject objOverseaFuture = new JSONObject();
        tradeType = ProductType.OverseaFuture;
        ttType = com.garnebex.djcoretrade.data.order.ProductType.OF_FUTURE;
        objOverseaFuture.put(TAG_TRADETYPE, String.valueOf(tradeType.getVersionCode()));
        objOverseaFuture.put(TAG_MAX_TT_TYPE, String.valueOf(ttType.getVersionCode()));
        objOverseaFuture.put(TAG_MAX_VOLUME, strVol);
        array.put(objOverseaFuture);

        return array;
    }

    /**
     * Returns a fresh default record from the factory for the current TSID, not the loaded one.
     * getTradeSettingData gives the user's stored settings.
     */
    public TradeSettingData getTradeSetting()
    {
        return createSetting(mTSID);
    }

    /**
     * Null when the factory returned null during load. Callers such as getDefaultQty and
     * getSettingValue check for that.
     */
    public TradeSettingData getTradeSettingData()
    {
        return mTradeSettingData;
    }

    /**
     * Replaces the shared static record, then serializes a map whose only key is the current TSID
     * and writes it to the preference entry.
     */
    public void setTradeSettingData(TradeSettingData tradeSettingData)
    {
        mTradeSettingData = tradeSettingData;
        Map<String, TradeSettingData> map = new HashMap<>();
        map.put(mTSID, mTradeSettingData);
        String jsonStr = serialize(map);
        if(jsonStr != null)
        {
            saveToPrefs(jsonStr);
        }
    }

    /**
     * Returns -1 when no record is loaded, when an argument is null, or for a product type with no
     * case here, such as OverseaFuture. Stock and EmgStock use the odd-lot volume for STK_ODD and
     * STK_QUOTE_ODD, and the board-lot volume for every other order type. FutureM and OptionM
     * share their base product's volume. Example: (EmgStock, STK_QUOTE_ODD) returns
     * mDefaultSTKOddQty.
     */
    public int getDefaultQty(ProductType productType, com.garnebex.djcoretrade.data.order.ProductType orderType) {
        int qty = -1;

        if (mTradeSettingData == null || productType == null || orderType == null)
            return qty;

        switch (productType) {
            case Stock:
            case EmgStock:
                if (orderType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD || orderType == com.garnebex.djcoretrade.data.order.ProductType.STK_QUOTE_ODD) {
                    qty = mTradeSettingData.mDefaultSTKOddQty;
                } else {
                    qty = mTradeSettingData.mDefaultSTKQty;
                }
                break;
            case Future:
            case FutureM:
                qty = mTradeSettingData.mDefaultFUTQty;
                break;
            case Option:
            case OptionM:
                qty = mTradeSettingData.mDefaultOPTQty;
                break;
        }

        return qty;
    }

    /**
     * Passes no product type, so DEFAULT_COND comes back null through this path. Product-specific
     * keys need getSettingValue.
     */
    public Object getSetting(TradeSettingKey settingKey)
    {
        return getSettingValue(null, settingKey);
    }

    /**
     * Reads through getInstance() rather than this instance; after clearInstance, that call builds
     * and loads a new helper. Returns null when no record is loaded, and for DEFAULT_COND with a
     * product type other than Stock, Future, FutureM, Option or OptionM.
     */
    public Object getSettingValue(ProductType productType, TradeSettingKey settingKey)
    {
        Object value = null;
        TradeSettingData data =  TradeSettingHelper.getInstance().getTradeSettingData();

        if(data == null)
        {

            logger.error("TradeSettingData is null");
            return null;
        }

        switch (settingKey)
        {
            case BSDIRECT:
                value = data.mBSDirect;
                break;
            case BSDIRECT_LIST:
                value = data.mBSDirectList;
                break;
            case DEFAULT_STOCK_OT:
                value = data.mDefaultStockOT;
                break;
            // Only Stock maps to the stock condition; EmgStock gets null here, unlike in
            // getDefaultQty.
            case DEFAULT_COND:
                if(productType == ProductType.Stock)
                    value = data.mDefaultStockCond;
                else if(productType == ProductType.Future || productType == ProductType.FutureM)
                    value = data.mDefaultFutureCond;
                else if(productType == ProductType.Option || productType == ProductType.OptionM)
                    value = data.mDefaultOptionCond;
                break;
            case TRADE_PRICE_TYPE_B:
                value = data.mTradePriceType_B;
                break;
            case TRADE_PRICE_TYPE_S:
                value = data.mTradePriceType_S;
                break;
            case DEFAULT_STOCK_QTY_RANGE:
                value = data.mDefaultSTKRangePair;
                break;
            case DEFAULT_STOCK_ODD_QTY_RANGE:
                value = data.mDefaultSTKOddRangePair;
                break;
            case DEFAULT_FUTURE_RANGE:
                value = data.mDefaultFUTRangePair;
                break;
            case DEFAULT_OPTION_RANGE:
                value = data.mDefaultOPTRangePair;
                break;
            case ORDER_ACTION_RESET_ACTION_MAP:
                value = data.mOrderActionResetActionMap;
                break;
            // Returns the per-product confirm flag, or null when the map holds no entry for that
            // product type.
            case ENABLE_CONFIRM_UI:
                value = data.confirmMap.get(productType);
                break;
            case DEFAULT_TRADE_STOCK_TT:
                value = data.mDefaultTradeStockTT;
                break;
        }

        return value;
    }

    /**
     * Looks up the UIConfig stored in AppObjectStore and returns the first index of the key in its
     * setting names. Returns -1 if the list is null or lacks the key.
     */
    public int indexOfFirstConfig(String key) {
        List<String> data = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getSettingNames();
        if (data == null)
            return -1;

        return data.indexOf(key);
    }

    /**
     * Same lookup as indexOfFirstConfig, against the UIConfig setting codes.
     */
    public int indexOfSecondConfig(String key) {
        List<String> data = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getSettingCodes();
        if (data == null)
            return -1;

        return data.indexOf(key);
    }

    /**
     * Same lookup as indexOfFirstConfig, against the UIConfig setting values.
     */
    public int indexOfThirdConfig(String key) {
        List<String> data = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getSettingValues();
        if (data == null)
            return -1;

        return data.indexOf(key);
    }
}
