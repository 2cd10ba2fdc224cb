/*
 * Holds the url, mode and modemapping fields read by Gson, with modes kept as plain Objects, plus
 * the URL tokens and callback constants also declared in UiModeConfig. The two SparseArray fields
 * are transient, so Gson skips them, and nothing in this class assigns them, so they stay null.
 * encodeKey packs a symbol type and subtype into one int.
 */
package com.garnebex.djcore.data.uiconfig;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UiConfigBase {
    private static final Logger logger = LoggerFactory.getLogger(UiConfigBase.class);

    private static final String URL_DJCMD_SAVEWEBDATA = "saveWebData";
    private static final String URL_SCHEME_DJCMD = "djcmd";
    private static final String SymbolWebData_Key_STSST = "stsst";
    private static final String SymbolWebData_Key_SWDID = "swdid";

    private static final String SYMBOL_WEB_DATA_CALLBACK =
            new StringBuilder(URL_SCHEME_DJCMD)
                    .append("://")
                    .append(URL_DJCMD_SAVEWEBDATA)
                    .append("?")
                    .toString();
    public static final String WEB_ENCODING = "UTF-8";

    protected static final String TokenHtmlServer = "[HTMLSERVER]";
    protected static final String TokenType = "[Type]";
    protected static final String TokenApiID = "[APIID]";
    protected static final String TokenSymbolID = "[SymbolID]";
    protected static final String TokenCallback = "[Callback]";
    protected static final String TokenParams = "[Params]";

    protected static final String SA_CONFIG_KEY = "SA";

    @SerializedName("url")
    @Since(1.0)
    protected String mUrl;

    @SerializedName("mode")
    @Since(1.0)
    private ArrayList<Object> mModeList = new ArrayList<Object>();

    @SerializedName("modemapping")
    @Since(1.0)
    private ArrayList<Object> mModeMappingList = new ArrayList<Object>();

    protected transient SparseArray<Object> mModeMap;
    protected transient SparseArray<List<Object>> mModeMappingMap;

    protected String mText = "";

    public UiConfigBase() {
    }

    /**
     * Uses the same packing as UiModeConfig.combineCode: ST=2, SST=5 gives 2005, and codes stay
     * distinct only while SST is between 0 and 999.
     */
    public static int encodeKey(int ST, int SST) {
        return ST * 1000 + SST;
    }
}
