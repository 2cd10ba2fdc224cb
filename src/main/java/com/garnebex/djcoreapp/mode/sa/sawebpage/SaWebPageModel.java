/*
 * Resolves a URL-mode page entry from the UI configuration and turns it into loadable URLs for a
 * web page presenter. setSaParams copies the API, list-group and item-group IDs and then looks up
 * the matching ItemEntry, which getTitle, getUrl and getSymbolId read afterwards. When no entry
 * matched, each of those three returns an empty string. getTitle sets SaApi's server name from the
 * current market server before formatting the entry's URL, and getUrl calls getTitle, so the
 * server name is refreshed on every call to either one. refreshSession clears all state, after
 * which getSaParams returns null, and the symbol-related members return empty or null values.
 */
package com.garnebex.djcoreapp.mode.sa.sawebpage;

import android.net.Uri;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.ModeMappingConfig;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djmodesymbolhtml.view.modegroup.SaApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaWebPageModel implements SaSessionModel {

    public static final Logger logger = LoggerFactory.getLogger(SaWebPageModel.class);

    /**
     * An empty string means the ID is absent; both getSaParams and loadSaModeData treat it that
     * way.
     */
    private String mApiID = "";
    private String mListGroupID = "";
    private String mItemGroupID = "";
    private ModeWindowListener mModeWindowNotify;
    /**
     * Holds the entry matched by loadSaModeData, or null when any ID is empty or no match was
     * found; every getter checks it before use.
     */
    private ModeMappingConfig.ItemEntry mSaModeData;

    public SaWebPageModel() {

    }

    @Override
    public void clearSession() {

    }

    @Override
    public void setSaParams(SaWebPageParam param) {
        mApiID = param.getApiID();
        mListGroupID = param.getListGroupID();
        mItemGroupID = param.getItemGroupID();
        mModeWindowNotify = param.getModeWindowNotify();
        // The lookup runs on every call, so an entry found for earlier params is either replaced
        // or cleared to null.
        loadSaModeData();
    }

    @Override
    public String getTitle() {
        if (mSaModeData == null) {
            return "";
        }

        // 取得網址前先設置目前的伺服器名稱
        SaApi.setServerName(ServerManager.getCurrentMarketServer().mWebServer);
        // Returns the entry's formatted URL, not display text; the presenter loads this plain URL
        // when the web view is not visible.
        return mSaModeData.getFormattedUrl();
    }

    @Override
    public String getUrl() {
        if (mSaModeData == null) {
            return "";
        }
        String url = getTitle();

        // A URL with no page or no server name yields an empty string, which the presenter skips.
        if (SaApi.isSAURLNullOrEmpty(url) || SaApi.isURLSAServerNameNull(url)) {
            return "";
        }

        Uri uri = Uri.parse(url);
        String javaScriptUrlTemplate = ThemeManager.getInstance().getUIText(AppResources.string.string_sa_url_web_mode_js_navigate_to_page_url);
        String params = "";
        try {
            params = URLEncoder.encode("djcmd://saveWebData?", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            logger.error("getJavaScriptUrl：UrlEncoder ErrorMessage = {}", e.getMessage());
        }

        // The template takes the URL path first and the encoded prefix second, so the URL's
        // scheme, host and query are dropped.
        return String.format(javaScriptUrlTemplate, uri.getPath(), params);
    }

    @Override
    public List<String> getExchs() {
        // Returns a new empty list each time. The presenter therefore hides the symbol-switch
        // button, and its changeSymbol returns early.
        return new ArrayList<>();
    }

    @Override
    public void refreshSession() {
        mSaModeData = null;
        mApiID = "";
        mListGroupID = "";
        mItemGroupID = "";
        mModeWindowNotify = null;
    }

    @Override
    public SaWebPageParam getSaParams() {
        // The rebuilt param carries only the three IDs and the listener, with needStack left
        // false.
        if (DjHelper.isNullOrEmpty(mApiID)) return null;

        SaWebPageParam saParams = new SaWebPageParam(SaApi.SaSource.UrlSa);
        saParams.setListGroupID(mListGroupID);
        saParams.setApiID(mApiID);
        saParams.setItemGroupID(mItemGroupID);
        saParams.setModeWindowNotify(mModeWindowNotify);
        return saParams;
    }

    @Override
    public ModeWindowListener getModeHost() {
        return mModeWindowNotify;
    }

    /**
     * 依 ApiID、ListGroupID 與 ItemGroupID 找出對應的 Mode 資料
     */
    private void loadSaModeData() {
        if (DjHelper.isNullOrEmpty(mApiID)) {
            logger.error("setupUrlSaModeData：ApiID為空");
            mSaModeData = null;
            return;
        }
        if (DjHelper.isNullOrEmpty(mListGroupID)) {
            logger.error("setupUrlSaModeData：listGroupID為空");
            mSaModeData = null;
            return;
        }
        if (DjHelper.isNullOrEmpty(mItemGroupID)) {
            logger.error("setupUrlSaModeData：ItemGroupID為空");
            mSaModeData = null;
            return;
        }

        //此處就只有單純的url模式
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        List<ModeMappingConfig.ItemGroup> itemGroupList = uiConfig.getURLSAItemGroups(mListGroupID);

        ModeMappingConfig.ItemEntry saModeData;
        // Groups are matched by itemGroupID, and inside each matching group the entries are
        // matched by id. The first hit is kept and ends the search, and null groups are skipped.
        for (ModeMappingConfig.ItemGroup itemGroup : itemGroupList) {
            if (itemGroup == null) {
                logger.error("setupSaModeData：ModeMapping為Null");
                continue;
            }

            if (!mItemGroupID.equals(itemGroup.itemGroupID))
                continue;

            for (ModeMappingConfig.ItemEntry itemEntry : itemGroup.list) {
                if (mApiID.equals(itemEntry.id)) {
                    saModeData = itemEntry;
                    mSaModeData = saModeData;
                    return;
                }
            }
        }

        logger.error("setupUrlSaModeData：未沒找到對應Mode");
        mSaModeData = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // 多模型部分的SA功能UrlSA的 不適用
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public String getSymbolId() {
        if (mSaModeData == null) {
            return "";
        }

        // The presenter shows the entry's text as the page title.
        return mSaModeData.text;
    }

    @Override
    public void setSymbolId(String symbolId) {

    }

    @Override
    public StockDetail getSymbolInfo() {
        return null;
    }

    @Override
    public String getExchange() {
        return "";
    }

    @Override
    public String getJDKey() {
        return "";
    }

    @Override
    public SaJavaScriptApi getSaData() {
        return null;
    }
}
