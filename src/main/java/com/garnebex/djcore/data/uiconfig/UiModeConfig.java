/*
 * Holds menu modes with URL templates, plus mode mappings that choose which modes apply for each
 * list group, item group and symbol type (ST/SST). After the url, mode and modemapping lists are
 * filled by Gson or by putUrl, addMode and addModeMapping, init builds a mode-by-id map and a
 * two-level map of listGroupID to itemGroupID_code to mapping. It also hands each mode its URL
 * template and a reference to that map. Lookups read the inner map chosen by
 * AppConfig.mEnableNewSymbolPageHTMLMenu. Mode.buildUrl fills the template tokens from the static
 * mServerName, the type code and an encoded callback URL.
 */
package com.garnebex.djcore.data.uiconfig;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.QueryType;
import com.garnebex.djcore.util.DjHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiModeConfig {
    private static final Logger logger = LoggerFactory.getLogger(UiModeConfig.class);

    private static final String URL_DJCMD_SAVEWEBDATA = "saveWebData";
    private static final String URL_SCHEME_DJCMD = "djcmd";
    private static final String SymbolWebData_Key_STSST = "stsst";
    private static final String SymbolWebData_Key_SWDID = "swdid";

    public static final String SYMBOL_WEB_DATA_CALLBACK =
            new StringBuilder(URL_SCHEME_DJCMD)
                    .append("://")
                    .append(URL_DJCMD_SAVEWEBDATA)
                    .append("?")
                    .toString();
    public static final String WEB_ENCODING = "UTF-8";

    /**
     * Mode.buildUrl returns this in place of a URL when mServerName is null or empty.
     */
    public static final String SERVER_NAME_NULL = "ServerNameNull";
    public static final int ITEMGROUP_COLUMNS_DEFAULT = 3;
    public static final boolean ITEMGROUP_IS_DEFAULT_ITEMGROUP = false;
    public static final String ITEMGROUP_NAME_DEFAULT = "";
    public static final String ITEMGROUP_ID_V2_DEFAULT = "0";
    public static final String ITEMGROUP_ID_DEFAULT = "";
    /**
     * currentListGroupKey returns this "0" when the new symbol page menu flag is on and the ""
     * below when it is off, so only mappings with those listGroupIDs are looked up.
     */
    public static final String LISTGROUP_ID_V2_DEFAULT = "0";
    public static final String LISTGROUP_ID_DEFAULT = "";
    public static final QueryType LISTGROUPTYPE_DEFAULT = QueryType.NONE;

    protected static final String TokenHtmlServer = "[HTMLSERVER]";
    protected static final String TokenType = "[Type]";
    protected static final String TokenApiID = "[APIID]";
    protected static final String TokenSymbolID = "[SymbolID]";
    protected static final String TokenCallback = "[Callback]";
    protected static final String TokenParams = "[Params]";

    protected static final String SA_CONFIG_KEY = "SA";

    /**
     * Keys have the form type name, "_", list group id, "_", V2 id, as built by buildUrlKey.
     */
    @SerializedName("url")
    @Since(1.0)
    protected Map<String, String> mUrlMap = new HashMap<String, String>();

    /**
     * The outer key is a mapping's listGroupID and the inner key is makeKey(itemGroupID, combined
     * type code), for example "A_2005"; init creates this map, so it is null before init runs.
     */
    protected transient Map<String /*ListGroupID*/, Map<String /*ItemGroupID, LookupKey*/, ModeMapping>> mSymbolListGroupModeMappingMap;
    @SerializedName("mode")
    @Since(1.0)
    private ArrayList<Mode> mModeList = new ArrayList<Mode>();

    @SerializedName("modemapping")
    @Since(1.0)
    private ArrayList<ModeMapping> mModeMappingList = new ArrayList<ModeMapping>();

    protected transient HashMap<String, Mode> mModeMap;

    protected String mText = "";

    /**
     * Static and shared by every Mode; URLs can only be built once this is set to a non-empty
     * name.
     */
    public static String mServerName;


    /**
     * ST=2, SST=5 gives 2005; codes stay distinct only while SST is between 0 and 999.
     */
    public static int combineCode(int ST, int SST) {
        return ST * 1000 + SST;
    }

    public void setText(String text) {
        mText = text;
    }

    public void putUrl(QueryType listGroupType, String listGroupID, String ListGroupV2ID, String url) {
        mUrlMap.put(buildUrlKey(listGroupType, listGroupID, ListGroupV2ID), url);
    }

    /**
     * Null parts fall back to their defaults, so for a null type and null ids the key is NONE's
     * name followed by "__".
     */
    private String buildUrlKey(QueryType listGroupType, String listGroupID, String ListGroupV2ID) {
        if (listGroupType == null) {
            listGroupType = LISTGROUPTYPE_DEFAULT;
        }
        if (listGroupID == null) {
            listGroupID = LISTGROUP_ID_DEFAULT;
        }
        if (ListGroupV2ID == null) {
            ListGroupV2ID = LISTGROUP_ID_DEFAULT;
        }
        return listGroupType.getName() + "_" + listGroupID + "_" + ListGroupV2ID;
    }

    public void addMode(Mode mode) {
        mModeList.add(mode);
    }

    public void addModeMapping(ModeMapping modeMapping) {
        mModeMappingList.add(modeMapping);
    }

    /**
     * Must run after the lists are filled and before any lookup. Modes are indexed first because
     * resolveModes reads that index, and each mode keeps a reference to the outer map, so mappings
     * added to it afterwards are visible to buildUrl.
     */
    public void init() {
        mModeMap = new HashMap<String, Mode>();

        mSymbolListGroupModeMappingMap = new LinkedHashMap<>();
        initModes();
        initModeMappings();
    }

    private void initModes() {
        Mode mode;
        for (int i = 0, l = mModeList.size(); i < l; i++) {
            mode = mModeList.get(i);
            mModeMap.put(mode.id, mode);

            String listGroupID, oldListGroupID;
            QueryType listGroupType = QueryType.fromValue(mode.type);

            // A type-0 mode reads the URL stored under ids "0" and "0", and every other type reads
            // the one under "" and ""; a missing entry leaves the mode's URL null.
            if (listGroupType == QueryType.TYPE_0){
                oldListGroupID = "0";
                listGroupID = ITEMGROUP_ID_V2_DEFAULT;
            }else{
                oldListGroupID = ITEMGROUP_ID_DEFAULT;
                listGroupID = ITEMGROUP_ID_DEFAULT;
            }

            String key = buildUrlKey(listGroupType, oldListGroupID, listGroupID);

            mode.bindUrl(mUrlMap.get(key), mSymbolListGroupModeMappingMap);
        }
    }

    private void initModeMappings() {
        ModeMapping modeMapping;
        for (int i = 0, l = mModeMappingList.size(); i < l; i++) {
            modeMapping = mModeMappingList.get(i);
            modeMapping.resolveModes(mModeMap);

            // Mappings are grouped by their own listGroupID, and the inner map is created on first
            // use.
            Map<String, ModeMapping> modeMappingMap = mSymbolListGroupModeMappingMap.get(modeMapping.listGroupID);

            if (modeMappingMap == null) {
                modeMappingMap = new LinkedHashMap<>();
                mSymbolListGroupModeMappingMap.put(modeMapping.listGroupID, modeMappingMap);
            }

            // ModeMapping.hashCode is the combined type code, so this key equals
            // makeSubKey(itemGroupID, ST, SST) and lookups can rebuild it; a later mapping with
            // the same item group and types replaces the earlier one.
            modeMappingMap.put(makeKey(modeMapping.itemGroupID, modeMapping.hashCode()), modeMapping);
        }
    }

    /**
     * For ST=2, SST=5 it tries key_2005 and then key_2000; with no match it returns a new empty
     * list rather than null.
     */
    public List<Mode> getModeList(String key, int ST, int SST) {

        ModeMapping mm = findModeMapping(key, ST, SST);
        // fall back to the mapping of the main symbol type
        if (mm == null) {
            mm = findModeMapping(key, ST, 0);
        }
        List<Mode> list = mm != null ? mm.list : null;
        return list == null ? new ArrayList<Mode>() : list;
    }

    public ModeMapping findModeMapping(String key, int ST, int SST) {

        Map<String, ModeMapping> modeMappingMap = getModeMappingMap();

        ModeMapping modeMapping = null;
        if (modeMappingMap != null && modeMappingMap.size() > 0) {
            modeMapping = modeMappingMap.get(makeSubKey(key, ST, SST));

            if (modeMapping == null) {
                modeMapping = modeMappingMap.get(0);
            }
        }
        logger.debug("lookupModeMappingMap, ST={}, SST={}, modeMapping={}", ST, SST, modeMapping);

        return modeMapping;
    }

    /**
     * Each stored key is cut back to its item group id by getKeyPrefix and looked up again with
     * the given types. The result therefore holds at most one mapping per item group, keyed like
     * "A_2005", in the inner map's insertion order.
     */
    public Map<String, ModeMapping> filterModeMappings(int ST, int SST) {

        Map<String, ModeMapping> filterModeMapping = new LinkedHashMap<String, ModeMapping>();
        Map<String, ModeMapping> modeMappingMap = getModeMappingMap();

        if (modeMappingMap != null && modeMappingMap.size() > 0) {
            for (Map.Entry<String, ModeMapping> entry : modeMappingMap.entrySet()) {
                String key = getKeyPrefix(entry.getKey());

                if (!filterModeMapping.containsKey(key)) {
                    ModeMapping modeMapping = modeMappingMap.get(makeSubKey(key, ST, SST));
                    if (modeMapping != null) {
                        filterModeMapping.put(makeSubKey(key, ST, SST), modeMapping);
                    }
                }
            }

        }
        logger.debug("lookupModeMappingMap, ST={}, SST={}, filterModeMapping.size={}", ST, SST, filterModeMapping.size());

        return filterModeMapping;
    }

    public Map<String, ModeMapping> getModeMappingMap() {
        return mSymbolListGroupModeMappingMap.get(currentListGroupKey());
    }

    /**
     * Returns the first filtered mapping whose resolved list is not empty and whose modes string
     * contains the given text as a substring; for example, "a,b" matches modes "a,b,c".
     */
    public ModeMapping findModeMappingByModes(int ST, int SST, String modes) {

        Map<String, ModeMapping> filterModeMapping = filterModeMappings(ST, SST);
        ModeMapping findMMbyModes = null;

        if (!DjHelper.isNullOrEmpty(modes) && filterModeMapping != null && filterModeMapping.size() > 0) {

            for (Map.Entry<String, ModeMapping> entry : filterModeMapping.entrySet()) {
                ModeMapping mm = entry.getValue();

                if (mm != null && mm.list != null && mm.list.size() > 0 && mm.modeListString.contains(modes)) {
                    findMMbyModes = mm;
                    break;
                }
            }
        }
        return findMMbyModes;
    }

    public static String makeKey(String listGroupID, int hashCode) {
        return listGroupID + "_" + hashCode;
    }

    public static String makeSubKey(String listGroupID, int ST, int SST) {
        return listGroupID + "_" + combineCode(ST, SST);
    }

    /**
     * The prefix is the text before the last "_", so an itemGroupID that contains "_" is kept
     * whole. A key without "_" is its own prefix; an empty or null key gives "".
     */
    public static String getKeyPrefix(String key) {

        if (!DjHelper.isNullOrEmpty(key)) {
            int end = key.lastIndexOf("_");
            return end != -1 ? key.substring(0, end) : key;
        }
        return "";
    }

    private static String currentListGroupKey() {
        return AppConfig.mEnableNewSymbolPageHTMLMenu
                ? LISTGROUP_ID_V2_DEFAULT
                : LISTGROUP_ID_DEFAULT;
    }

    /**
     * A menu entry whose URL template is set by bindUrl during init; buildUrl needs init to have
     * run, because it reads the bound outer map.
     */
    public static class Mode {
        @Since(1.0)
        public String id;
        @Since(1.0)
        public String text;
        @Since(1.0)
        public String apiID;
        @Since(1.0)
        public String mCustomUrl;
        public String type;
        protected transient String mUrl;
        protected transient Map<String /*ListGroupID*/, Map<String /*ItemGroupID, LookupKey*/, ModeMapping>> mSymbolListGroupModeMappingMap;

        public Mode() {
        }

        protected void bindUrl(String url, Map<String, Map<String, ModeMapping>> symbolListGroupModeMappingMap) {
            mUrl = url;
            mSymbolListGroupModeMappingMap = symbolListGroupModeMappingMap;

        }

        public String buildUrl(String symbolId, int ST, int SST, String key, String sourceId, String params) throws UnsupportedEncodingException {
            return resolveUrl(mUrl, symbolId, ST, SST, key, sourceId, params);
        }

        /**
         * The [Type] value depends on whether the current list group has a mapping under key_code.
         * For ST=2, SST=5 it is 2005 when such a mapping exists and 2000 otherwise, while the
         * callback keeps 2005 either way. String.replace fills every occurrence of each token.
         */
        private String resolveUrl(String url, String symbolId, int ST, int SST, String key, String sourceId, String params) throws UnsupportedEncodingException {
            if (!DjHelper.isNullOrEmpty(mServerName)) {

                String mixUrl = url.replace(TokenHtmlServer, mServerName)
                        .replace(TokenType, String.valueOf(combineCode(ST, SST)))
                        .replace(TokenApiID, apiID)
                        .replace(TokenSymbolID, symbolId)
                        .replace(TokenCallback, buildCallbackUrl(ST, SST, sourceId))
                        .replace(TokenParams, params);

                // The lookup map is null if no mappings exist for the current list group, and
                // then no mapping is found.
                Map<String, ModeMapping> modeMappingMap = mSymbolListGroupModeMappingMap.get(currentListGroupKey());
                ModeMapping modeMapping = modeMappingMap != null ? modeMappingMap.get(makeSubKey(key, ST, SST)) : null;

                List<Mode> list = modeMapping != null ? modeMapping.list : null;

                if (list == null) {
                    url = url.replace(TokenHtmlServer, mServerName)
                            .replace(TokenType, String.valueOf(combineCode(ST, 0)))
                            .replace(TokenApiID, apiID)
                            .replace(TokenSymbolID, symbolId)
                            .replace(TokenCallback, buildCallbackUrl(ST, SST, sourceId))
                            .replace(TokenParams, params);
                } else {
                    url = mixUrl;
                }

            } else {
                return SERVER_NAME_NULL;
            }
            return url;
        }

    }

    public static String buildCallbackUrl(int ST, int SST, String sourceId) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(SYMBOL_WEB_DATA_CALLBACK)
                .append(SymbolWebData_Key_STSST)
                .append("=")
                .append(combineCode(ST, SST))
                .append("&")
                .append(SymbolWebData_Key_SWDID)
                .append("=")
                .append(sourceId)
                .append("&");
        return URLEncoder.encode(sb.toString(), WEB_ENCODING);
    }

    /**
     * One modemapping entry: ST and SST select the symbol type, modes is a comma-separated list of
     * mode ids, and resolveModes fills list from it.
     */
    public static class ModeMapping {
        public static final String DELIM = ",";
        @SerializedName("ST")
        @Since(1.0)
        public int ST;
        @SerializedName("SST")
        @Since(1.0)
        public int SST;
        @SerializedName("modes")
        @Since(1.0)
        public String modeListString;
        public int itemGroupColumns;
        public String itemGroupID;
        public String itemGroupName;
        public boolean isDefaultItemGroup = ITEMGROUP_IS_DEFAULT_ITEMGROUP;
        public String listGroupID;
        public transient List<Mode> list;

        public ModeMapping() {
        }

        @Override
        public int hashCode() {
            return combineCode(ST, SST);
        }

        /**
         * Resolves ids in order, so the list keeps the order of the modes string. An id missing
         * from modeMap adds null, because HashMap.get returns null, and a null modes string leaves
         * the list empty.
         */
        public void resolveModes(
                HashMap<String, Mode> modeMap) {

            list = new ArrayList<Mode>();

            if (modeListString != null) {
                // StringTokenizer skips empty tokens, so "a,,b" yields two ids.
                for (StringTokenizer st = new StringTokenizer(modeListString, DELIM); st.hasMoreElements(); ) {
                    String mid = st.nextToken();
                    try {
                        list.add(modeMap.get(mid));
                    } catch (Exception ex) {
                        logger.error(String.format("init() parsing error %s", mid));
                    }
                }
            }
        }
    }
}
