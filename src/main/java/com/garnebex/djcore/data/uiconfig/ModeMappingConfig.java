/*
 * Groups URL menu entries into item groups and returns every group belonging to one list group.
 * Groups are stored in insertion order under a "listGroupID_itemGroupID" key. Each ItemEntry keeps
 * a URL template whose tokens are filled at read time with the server name, the entry's URL id and
 * an encoded callback. The server name is one static field that every ItemEntry constructor
 * overwrites, so all entries format against the name given to the most recent constructor.
 */
package com.garnebex.djcore.data.uiconfig;

import com.garnebex.djcore.data.model.QueryType;
import com.garnebex.djcore.util.DjHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModeMappingConfig {

    /**
     * Shared by all entries; when null or empty, getFormattedUrl returns SERVER_NAME_NULL instead
     * of a URL.
     */
    public static String mServerName;

    public static class ItemGroup
    {
        public String listGroupID, listGroupName;
        public String itemGroupID, itemGroupName;
        public int itemGroupColumns;
        public boolean isDefaultItemGroup = false;
        public List<ItemEntry> list = new ArrayList<>();

        public void addItem(ItemEntry entry) {
            list.add(entry);
        }
    }

    public static class ItemEntry
    {

        public String id,
                text;

        public String urlId;

        /**
         * Computed once in the constructor from the template, so later changes to url do not
         * update it.
         */
        public boolean isContainsURLID;

        protected String url;

        public ItemEntry(String id_, String urlId_, String text_, String serverName_, String url_) {

            id = id_;

            urlId = urlId_;

            mServerName = serverName_;

            text = text_;

            url = url_;

            if (!DjHelper.isNullOrEmpty(url_) && url.contains(ModeMappingConfig.TokenUrlID)) {
                isContainsURLID = true;
            } else {
                isContainsURLID = false;
            }
        }

        /**
         * Substitution happens only when the template contains [URLID]; otherwise the template is
         * returned as is, even if it holds other tokens. Example: "[HTMLSERVER]/q?id=[URLID]" with
         * server "s1" and id "7" becomes "s1/q?id=7". Any exception, such as a null urlId_ meeting
         * a token, is logged and yields an empty string.
         */
        private String formatUrl(String url_, String urlId_, String serverName) {

            try {

                if (!DjHelper.isNullOrEmpty(url_) && url_.contains(ModeMappingConfig.TokenUrlID)) {

                    return url_.replace(ModeMappingConfig.TokenHtmlServer, serverName)
                            .replace(ModeMappingConfig.TokenUrlID, urlId_)
                            .replace(ModeMappingConfig.TokenCallback,
                                    encodeCallback(urlId_));
                } else {
                    return url_;
                }
            } catch (Exception ex) {

                ex.printStackTrace();

                logger.error("formatURL, ex.msg={}", ex.getMessage());

                return "";
            }
        }

        private String encodeCallback(String urlId_) throws UnsupportedEncodingException {

            return URLEncoder.encode(ModeMappingConfig.SYMBOL_WEB_DATA_CALLBACK, ModeMappingConfig.WEB_ENCODING);
        }

        public String getFormattedUrl() {
            if (DjHelper.isNullOrEmpty(mServerName)) {
                return SERVER_NAME_NULL;
            }
            return formatUrl(url, urlId, mServerName);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(ModeMappingConfig.class);

    protected static final String TokenHtmlServer = "[HTMLSERVER]";
    protected static final String TokenUrlID = "[URLID]";
    protected static final String TokenCallback = "[Callback]";

    private static final String URL_SCHEME_DJCMD = "djcmd";
    private static final String URL_DJCMD_SAVEWEBDATA = "saveWebData";
    private static final String SymbolWebData_Key_SWDID = "swdid";

    public static final String SYMBOL_WEB_DATA_CALLBACK = URL_SCHEME_DJCMD + "://" + URL_DJCMD_SAVEWEBDATA + "?";

    public static final String SERVER_NAME_NULL = "ServerNameNull";

    public static final int ITEMGROUP_COLUMNS_DEFAULT = 3;
    public static final String ITEMGROUP_ID_DEFAULT = "";
    public static final String ITEMGROUP_ID_V2_DEFAULT = "0";
    public static final String ITEMGROUP_NAME_DEFAULT = "";
    public static final boolean ITEMGROUP_IS_DEFAULT_ITEMGROUP = false;
    public static final String WEB_ENCODING = "UTF-8";
    public static final String LISTGROUP_ID_DEFAULT = "";
    public static final String LISTGROUP_ID_V2_DEFAULT = "0";
    public static final QueryType LISTGROUPTYPE_DEFAULT = QueryType.TYPE_1;

    protected String mText = "";

    public void setText(final String text) {
        mText = text;
    }

    private Map<String, ItemGroup> mModeMappingMap = new LinkedHashMap<>();

    public void addModeMapping(ItemGroup mode) {
        // A group whose two ids match an existing key replaces it but keeps the original position
        // in the LinkedHashMap.
        mModeMappingMap.put(buildKey(mode.listGroupID, mode.itemGroupID), mode);
    }

    private String buildKey(String listGroupID_, String itemGroupID_) {

        return listGroupID_ + "_" + itemGroupID_;
    }

    /**
     * Returns the text before the first underscore, so a list group id that itself contains an
     * underscore is matched only by its leading part; null comes only from a split that yields no
     * pieces.
     */
    private String extractListGroupId(String key) {
        String[] items = key.split("_");
        if (items != null && items.length > 0) {
            return items[0];
        }
        return null;
    }

    public List<ItemGroup> getItemGroupsByListGroup(String listGroupID_) {

        List<ItemGroup> result = new ArrayList<>();
        String listGroupID;

        Map<String, ItemGroup> map = mModeMappingMap;

        for (final Map.Entry<String, ItemGroup> entry : map.entrySet()) {

            listGroupID = extractListGroupId(entry.getKey());

            if (listGroupID == null) {
                continue;
            }

            // The match ignores case, so "ABC" and "abc" select the same groups, and results
            // follow insertion order.
            if (listGroupID.compareToIgnoreCase(listGroupID_) == 0) {

                final ItemGroup item = entry.getValue();

                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
