/*
 * Manages a column title layout (TitleLayout) built from JSON, and keeps per-user copies of the
 * quote and trade layouts in the preferences returned by AppContextHolder.getQuoteTitleSetting().
 * The load methods read the stored JSON under a user-scoped key; when nothing is stored they seed
 * it from a default table and write that back, so later loads read the stored copy.
 * updateQuoteFields and updateTradeFields replace one column's segments in the held layout and
 * save the whole layout as JSON, while saveFieldOption saves an edited copy to a separate
 * preferences file.
 */
package com.garnebex.djcore.data.titletable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataMarker;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.schema.TradeTitleTableManager;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.PrefsEditorWriter;
import com.garnebex.djcore.version.KeyedItem;

import dj.util.Charsets;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TitleTableManager {

    private static final Logger logger = LoggerFactory.getLogger(TitleTableManager.class);
    public static final String QUOTE_FIELD_OPTION_PREF = "quote_field_option";
    private TitleLayout m_tblTitle = new TitleLayout();

    private DataMarker m_callback;

    private AppPreferences mAppPreference;

    public static TitleTableManager fromStream(InputStream inputStream) throws Exception {
        return fromString(AppFileUtil.readText(inputStream, Charsets.UTF_8));
    }

    public static TitleTableManager fromString(String json) {
        TitleTableManager manager = new TitleTableManager();
        manager.m_tblTitle = TitleLayout.fromJson3(json);
        return manager;
    }

    public static TitleTableManager loadQuoteTitleTable() {
        String fileName = AppContextHolder.getQuoteTitleSetting().getString(getScopedKeyName(PreferenceKey.QUOTE_TITLE_TABLE), false);
        // A missing or empty entry means this user has no saved layout yet: the default from
        // AppObjectStore is serialised, stored unencrypted, then parsed just like a stored one.
        if (DjHelper.isNullOrEmpty(fileName)) {
            TitleTableManager manager = (TitleTableManager) AppObjectStore.get(DataTableType.TitleTable);
            fileName = manager.getTitleTable().toJson2();
            AppContextHolder.getQuoteTitleSetting().putString(getScopedKeyName(PreferenceKey.QUOTE_TITLE_TABLE), fileName, false);
        }
        return fromString(fileName);
    }

    public static TitleTableManager loadTradeTitleTable() {
        String fileName = AppContextHolder.getQuoteTitleSetting().getString(getScopedKeyName(PreferenceKey.TRADE_TITLE_TABLE), false);
        if (DjHelper.isNullOrEmpty(fileName)) {
            // Seeded from TradeTitleTableManager's current table, whereas reloadTradeTitleTable
            // takes the TradeTitleTable entry from AppObjectStore.
            TitleTableManager manager = TradeTitleTableManager.getInstance().getCurrentTable();
            fileName = manager.getTitleTable().toJson2();
            AppContextHolder.getQuoteTitleSetting().putString(getScopedKeyName(PreferenceKey.TRADE_TITLE_TABLE), fileName, false);
        }
        return fromString(fileName);
    }

    public static TitleTableManager reloadTradeTitleTable() {
        TitleTableManager manager = (TitleTableManager) AppObjectStore.get(DataTableType.TradeTitleTable);
        String json = manager.getTitleTable().toJson2();
        // Overwrites whatever trade layout this user had saved.
        AppContextHolder.getQuoteTitleSetting().putString(getScopedKeyName(PreferenceKey.TRADE_TITLE_TABLE), json, false);
        return fromString(json);
    }

    public static TitleTableManager loadDefaultTitleTable() {
        // Returns a manager parsed from the default layout's JSON and writes nothing to
        // preferences.
        return fromString(((TitleTableManager) AppObjectStore.get(DataTableType.TitleTable)).getTitleTable().toJson2());
    }

    public static String getScopedKeyName(KeyedItem item) {
        return prefixWithUserId(item.getKey());
    }

    /**
     * The prefix comes from getEncryptUserFullIDForFileName(): with ID "u1", the key
     * "QuoteTitleTable" becomes "u1_QuoteTitleTable". With no user info or an empty ID the key
     * stays as given, so every case without an ID shares one entry.
     */
    public static String prefixWithUserId(String prefsName) {
        String enFullUserId;
        if (AccountService.getInstance().getUserInfo() == null) {
            enFullUserId = "";
        } else {
            enFullUserId = AccountService.getInstance().getUserInfo().getEncryptUserFullIDForFileName();
        }

        if (!DjHelper.isNullOrEmpty(enFullUserId)) {
            prefsName = enFullUserId + "_" + prefsName;
        }

        return prefsName;
    }

    public void setCallback(DataMarker callback) {
        m_callback = callback;
    }

    public boolean containsGroup(int id) {
        return m_tblTitle.isSortable(id);
    }

    public PageTitle findGroupOrNew(String id) {
        PageTitle group = m_tblTitle.getTitle(id);
        // A missing group gives a fresh PageTitle that m_tblTitle does not hold, so update calls
        // on it change nothing that is later saved.
        return group == null ? new PageTitle() : group;
    }

    public TitleLayout getTitleTable() {
        return m_tblTitle;
    }

    public boolean updateQuoteFields(String groupId, String colId, SegmentList fieldOption) {
        PageTitle group = findGroupOrNew(groupId);
        PageStyle sCS = group.getStyle(colId);
        SegmentList segments = sCS.getSegments();
        // Clearing and then adding replaces the column's segments in place, so the change is
        // already in m_tblTitle when it is serialised and stored under the user-scoped key.
        segments.clear();
        segments.addAll(fieldOption);
        AppContextHolder.getQuoteTitleSetting().putString(getScopedKeyName(PreferenceKey.QUOTE_TITLE_TABLE), m_tblTitle.toJson2(), false);
        return false;
    }

    public boolean updateTradeFields(String groupId, String colId, SegmentList fieldOption) {
        PageTitle group = findGroupOrNew(groupId);
        PageStyle sCS = group.getStyle(colId);
        SegmentList segments = sCS.getSegments();
        segments.clear();
        segments.addAll(fieldOption);
        AppContextHolder.getQuoteTitleSetting().putString(getScopedKeyName(PreferenceKey.TRADE_TITLE_TABLE), m_tblTitle.toJson2(), false);
        return false;
    }

    public void saveFieldOption(TitleLayout titleLayout, String dataId, String fieldId, SegmentList fieldOption) {
        // Round-trips the layout through JSON so the edits go to a separately parsed layout rather
        // than to titleLayout.
        String fieldOptionJson = titleLayout.toJson2();
        TitleLayout clonedTitleLayout = TitleLayout.fromJson3(fieldOptionJson);
        PageTitle pageTitle = clonedTitleLayout.getTitle(dataId);
        PageStyle colStyle = pageTitle.getStyle(fieldId);
        SegmentList segments = colStyle.getSegments();
        segments.clear();
        segments.addAll(fieldOption);
        Activity activity = FullScreenHelper.getActivity();
        // Uses a preferences file separate from the quote title settings, keyed by dataId with no
        // user prefix, and needs FullScreenHelper to return an Activity.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(QUOTE_FIELD_OPTION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        PrefsEditorWriter.putString(editor, dataId, clonedTitleLayout.toJson2());
        // apply() writes in the background and reports no result, unlike the commit() used by
        // EncryptedPreference.
        editor.apply();

    }
}
