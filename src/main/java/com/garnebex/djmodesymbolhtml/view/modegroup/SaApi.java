/*
 * Static helpers for a WebView-based symbol page. They convert alert subscription conditions
 * (Cond) to and from JSON shaped as {code: {condId: {"Subscribe": "1" or "0"}}}, update
 * subscription lists, and configure a WebView. They also check server-name and URL values and
 * resolve an item group ID and a display name from a StockDetail.
 * buildAlertUserSubscribeJsonString relies on filterAlertUserSubscribeMap to collapse duplicate
 * conditions, and the two JSON/list readers create Cond objects through the listener's
 * parseAlertSubscribe. setServerName writes global static state that other config classes read.
 */
package com.garnebex.djmodesymbolhtml.view.modegroup;

import android.view.View;
import android.webkit.WebView;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.ModeMappingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.uiconfig.UiModeConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djmodesymbolhtml.R;
import com.garnebex.djmodesymbolhtml.view.type.view.SAViewV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaApi {

    /**
     * Key of the per-condition JSON object, used both when writing the subscription JSON and when
     * reading it back.
     */
    private static final String TAG_SUBSCRIBE = "Subscribe";
    public static final String EMPTY_URL = "about:blank";
    private static final Logger logger = LoggerFactory.getLogger(SaApi.class);




    public enum SaSource {
        UrlSa,
        SymbolSa;
    }


    /**
     * Builds the JSON for one stock from the conditions matching its code. Example: code "2330"
     * with condition A enabled and B disabled gives
     * {"2330":{"A":{"Subscribe":"1"},"B":{"Subscribe":"0"}}}. Returns "" when stockDetail is null.
     * alertUserSubscribeList must be non-null, since its size is logged.
     */
    public static String buildAlertUserSubscribeJsonString (final StockDetail stockDetail, final List<Cond> alertUserSubscribeList) {
        String userSubscribeJsonString = "";
        if (stockDetail == null) {
            return userSubscribeJsonString;
        }

        // Keeps only conditions whose symbol matches this code, one action per condition id.
        final Map<String, ActionType> alertUserSubscribeMap = SaApi.filterAlertUserSubscribeMap(stockDetail.getCode(), alertUserSubscribeList);
        logger.debug("SAApi, buildAlertUserSubscribeJsonString, alertUserSubscribeList.size={}, filterAlertUserSubscribeMap.size={}", alertUserSubscribeList.size(), alertUserSubscribeMap.size());

        JSONObject conditionsObj = new JSONObject();
        for ( String condId : alertUserSubscribeMap.keySet() ) {
            ActionType actType = alertUserSubscribeMap.get(condId);

            JSONObject conditionObj = new JSONObject();
            try {
                // Only ENABLE is written as "1"; every other action type becomes "0".
                conditionObj.put(TAG_SUBSCRIBE, (actType == ActionType.ENABLE) ?"1" : "0" );
                conditionsObj.put(condId, conditionObj);
            } catch (JSONException e) {
                e.printStackTrace();
                conditionsObj = null;
            }
        }

        // rootObj stays null when conditionsObj was nulled by a failed put, so the method then
        // returns "".
        JSONObject rootObj = null;
        if (conditionsObj != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put(stockDetail.getCode(), conditionsObj);
                rootObj = obj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        logger.debug("SAApi, buildAlertUserSubscribeJsonString, rootObj={}",(rootObj==null)? "Null" : rootObj.toString());

        if (rootObj != null) {
            userSubscribeJsonString = rootObj.toString();
        }

        return userSubscribeJsonString;
    }

    /**
     * Null entries are skipped, and symbol ids are compared case-insensitively. For repeated
     * condition ids, a stored ENABLE is never replaced, while any other stored value is
     * overwritten by the later entry. Example: X DISABLE, then X ENABLE, then X DISABLE yields X
     * ENABLE. A null list throws.
     */
    private static Map<String, ActionType> filterAlertUserSubscribeMap(final String symbolId, final List<Cond> alertUserSubscribeList) {
        Map<String, ActionType> alertUserSubscribeMap = new HashMap<>();

        for(Cond alertUserSubscribe : alertUserSubscribeList ) {
            if ( alertUserSubscribe != null ) {

                if (alertUserSubscribe.SymID.compareToIgnoreCase(symbolId) == 0) {

                    ActionType condValue = alertUserSubscribeMap.get(alertUserSubscribe.CondID);
                    // Reaching the final put with a null condValue means this condition id was not
                    // seen before.
                    if (condValue != null) {

                        // 已為 ENABLE 的條件不再覆蓋
                        if (condValue == ActionType.ENABLE) {
                            continue;
                        }
                        else {
                            alertUserSubscribeMap.put(alertUserSubscribe.CondID, alertUserSubscribe.getActType());
                            continue;
                        }
                    }

                    alertUserSubscribeMap.put(alertUserSubscribe.CondID, alertUserSubscribe.getActType());
                }
            }
        }
        return alertUserSubscribeMap;

    }

    /**
     * Walks symbols and then their conditions, and returns the first Cond that the listener builds
     * non-null, with ActType set from that condition. Any later conditions are ignored. Returns
     * null for a null listener, a null or empty string, any parse error, or no usable condition. A
     * missing "Subscribe" key throws inside the try, so it also leads to null.
     */
    public static Cond buildAlertUserSubscribeWithJson (final String jsonString, final SAViewV2.ISAViewUserDataListener listener) {
        if (listener == null) {
            return null;
        }

        if (DjHelper.isNullOrEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject stockObj = new JSONObject(jsonString);
            Iterator keys = stockObj.keys();

            while (keys.hasNext()) {
                String symbolKey = (String)keys.next();
                JSONObject symbolObj = stockObj.getJSONObject(symbolKey);
                if (symbolObj != null) {

                    Iterator symbolKeysIter = symbolObj.keys();
                    while (symbolKeysIter.hasNext()) {

                        String condKey = (String) symbolKeysIter.next();
                        JSONObject conditionObj = symbolObj.getJSONObject(condKey);
                        if (conditionObj != null) {

                            String value = conditionObj.getString(TAG_SUBSCRIBE);
                            // compareToIgnoreCase with "1" matches only the exact string "1", so
                            // any other value, such as "0" or "true", gives DISABLE.
                            ActionType actType = (value !=null && (value.compareToIgnoreCase("1") == 0)) ? ActionType.ENABLE : ActionType.DISABLE;

                            Cond alertUserSubscribe = listener.parseAlertSubscribe(symbolKey, condKey);
                            if (alertUserSubscribe != null) {

                                logger.debug("setUserConditionData, buildAlertUserSubscribeWithJson, actType.value()={}",actType.getName());

                                alertUserSubscribe.ActType = actType.getName();

                                return alertUserSubscribe;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns (edited, list). Original entries matching both the symbol and the condition id
     * (case-insensitive) are changed in place to the new actType and collected. If none match, a
     * new Cond from the listener is added, with empty order volume. A null list or any empty
     * argument returns (false, empty list). Example: no match, with the listener present, gives
     * (false, [new Cond]).
     */
    public static Pair2<Boolean, List<Cond>> filterAlertUserSubscribeList(final String symbolId, final String condId, final String actType, final List<Cond> origAlertUserSubscribeList, final SAViewV2.ISAViewUserDataListener listener) {
        List<Cond> filterAlertUserSubscribeList = new ArrayList<>();
        boolean isAlertUserSubscribeEdit = false;

        if (origAlertUserSubscribeList != null) {
            if (!DjHelper.isNullOrEmpty(symbolId) && !DjHelper.isNullOrEmpty(condId) && !DjHelper.isNullOrEmpty(actType)) {

                for(Cond alertUserSubscribe : origAlertUserSubscribeList ) {
                    if ( alertUserSubscribe != null ) {

                        if ((alertUserSubscribe.SymID.compareToIgnoreCase(symbolId) == 0) &&
                                (alertUserSubscribe.CondID.compareToIgnoreCase(condId) == 0)) {
                            logger.debug("setUserConditionData, filterAlertUserSubscribeList, actType={}",actType);

                            // The original Cond object is mutated, so callers holding
                            // origAlertUserSubscribeList see the new action too.
                            alertUserSubscribe.ActType = actType;
                            filterAlertUserSubscribeList.add(alertUserSubscribe);

                            isAlertUserSubscribeEdit = true;
                        }
                    }
                }

                if (!isAlertUserSubscribeEdit) {
                    if (listener != null) {
                        // parseAlertSubscribe must return non-null here, because the result is
                        // used without a check.
                        final Cond alertUserSubscribe = listener.parseAlertSubscribe(symbolId, condId);
                        alertUserSubscribe.ActType = actType;
                        alertUserSubscribe.setOrderVol("");
                        filterAlertUserSubscribeList.add(alertUserSubscribe);
                    }

                }
            }
        }

        return new Pair2<>(isAlertUserSubscribeEdit, filterAlertUserSubscribeList);
    }

    /**
     * Returns the value cast to String, or null for null and for every non-String object.
     */
    public static String toStringOrNull(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        return null;
    }

    //WebView基本設定
    public static void initWebViewSetting(final WebView mWebView) {
        // A null WebView is silently ignored.
        if (mWebView != null) {

            // Shared preparation runs first, and the settings below are applied on top of it.
            ViewUtils.prepareWebView(mWebView);

            // Fixing text zoom at 100 keeps page text from following the system font scale.
            mWebView.getSettings().setTextZoom(100);
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            //禁用滚动条
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            //開啟 JavaScript
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            // DOM storage lets the loaded page use the web storage API.
            mWebView.getSettings().setDomStorageEnabled(true);

            mWebView.setScrollbarFadingEnabled(true);

            // The background comes from the current theme's default black color.
            mWebView.setBackgroundColor( ThemeManager.getInstance().getColor( R.color.color_default_black ) );

            // The user agent string is logged because it carries the WebView engine version.
            logger.info("initWebViewSetting：WebView Version = {}", mWebView.getSettings().getUserAgentString());
        }
    }

    /**
     * True only for the literal sentinel "ServerNameNull"; null or any other name gives false. The
     * next method applies the same check.
     */
    public static boolean isURLSAServerNameNull(String urlSAServerName) {
        boolean b = "ServerNameNull".equals(urlSAServerName);
        if (b) {
            logger.error("isURLSAServerNameNull：主機名稱為Null");
        }
        return b;
    }
    public static boolean isSymbolSAServerNameNull(String symbolSAServerName) {
        boolean b = "ServerNameNull".equals(symbolSAServerName);
        if (b) {
            logger.error("isSymbolSAServerNameNull：主機名稱為Null");
        }
        return b;
    }


    /**
     * True for a null or empty URL, which is logged as an error.
     */
    public static boolean isSAURLNullOrEmpty(String url2p) {
        boolean bn = DjHelper.isNullOrEmpty(url2p);
        if (bn) {
            logger.error("isSAURLNullOrEmpty：盤後網址為空");
        }

        return bn;
    }



    /**
     * Writes the same name into static fields of both ModeMappingConfig and UiModeConfig, changing
     * it for every reader of those classes.
     */
    public static void setServerName(String serverName) {
        ModeMappingConfig.mServerName = serverName;
        UiModeConfig.mServerName = serverName;
    }


    /**
     * 以 apiID 取得商品所屬 ModeMapping 的 ItemGroupID
     */
    public static String getItemGroupID(StockDetail symbolInfo, String findApiID) {
        // Stays "" when symbolInfo is null, its market type is missing, or the market type object
        // is null; each case is logged.
        String mItemGroupID = "";
        if (symbolInfo != null) {
            // The item group is looked up only when hasMarketType() is true; otherwise the result is
            // "". getSymbolName below treats this flag the same way.
            if (symbolInfo.hasMarketType()) {
                MarketType ST = symbolInfo.getMarketType();
                if (ST != null) {
                    // Quote type and sub symbol type together select the mode mapping table
                    // searched below.
                    int marketType = ST.getQuoteType();
                    int ecType = symbolInfo.getSubSymbolType();

                    mItemGroupID = getItemGroupIDByApiID(marketType, ecType, findApiID);
                }
                else {
                    logger.error("getItemGroupID：ST為Null");
                }
            }
            else {
                logger.warn("getItemGroupID：SymbolInfo尚未Ready");
            }
        }
        else {
            logger.error("getItemGroupID：SymbolInfo為Null");
        }

        return mItemGroupID;
    }
    /**
     * Returns the itemGroupID of the first mapping group that contains a mode with this apiID, or
     * "" when the apiID is empty, no table exists, or nothing matches. When several groups hold
     * the same apiID, the map's iteration order decides which one wins.
     */
    public static String getItemGroupIDByApiID(int bstkQuoteType, int ecType, String findApiID) {
        String itemGroupId = "";

        if (!DjHelper.isNullOrEmpty(findApiID)) {

            // A UIConfig must be present in AppObjectStore, since the result is used without a
            // null check.
            UIConfig configuration = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            Map<String, UiModeConfig.ModeMapping> modeMapping = configuration.getSymbolSAMap(bstkQuoteType, ecType);
            if (modeMapping != null) {

                for (Map.Entry<String, UiModeConfig.ModeMapping> entry : modeMapping.entrySet()) {
                    if (entry.getValue().list != null) {
                        for (UiModeConfig.Mode item : entry.getValue().list) {
                            if (findApiID.contentEquals(item.apiID)) {
                                return entry.getValue().itemGroupID;
                            }
                        }
                    }
                }

            }
            else {
                logger.error("getItemGroupID：ModeMappingMap為Null");
            }
        }
        else {
            logger.error("getItemGroupID：findApiID為空");
        }
        return itemGroupId;
    }

    /**
     * 取得 股票名稱
     */
    public static String getSymbolName(StockDetail symbolInfo) {
        // Stays "" only when symbolInfo is null.
        String symbolName = "";
        if (symbolInfo != null) {
            // When hasMarketType() is false, the normalized code is returned without looking at any
            // name field.
            if (!symbolInfo.hasMarketType()) {
                return SymbolId.normalizeBaseId(symbolInfo.getCode());
            }
            // Non-standard exchanges use the primary name; others use the regular name.
            if (QuoteFormatUtil.isNonStandardExchange(symbolInfo.getMarketType() , symbolInfo.getMarket())) {
                symbolName = symbolInfo.getPrimaryName();
            }
            else {
                symbolName = symbolInfo.getName();
            }

            // An empty name falls back to the normalized code, so a non-null symbolInfo yields the
            // code whenever no name is set.
            if (DjHelper.isNullOrEmpty(symbolName)) {
                symbolName = SymbolId.normalizeBaseId(symbolInfo.getCode());
            }
        }
        else {
            logger.error("getSymbolName：SymbolInfo為Null");
        }
        return symbolName;
    }


}
