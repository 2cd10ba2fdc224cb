/*
 * Applies system-setting changes and runs full or partial resets for the settings screen. When the
 * view reports a change, the controller updates the item, the matching field is written into the
 * shared app preference object, the preferences are flushed, and the refreshed item goes back to
 * the view. A reset runs in a fixed order: clear symbol caches, wipe stored files and preferences,
 * drop the version flag, then dispatch a logout. The isClearAllData flag chooses which stores are
 * wiped. The app preference object is fetched once in the constructor and shared by every method.
 */
package com.garnebex.djcoreapp.controller.setting.system;

import android.content.Context;
import android.util.Log;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataRoot;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.FileStore;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreview.facebook.FacebookHelper;
import com.garnebex.djcoreview.chart.ChartPreferences;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.holding.api.HoldingDataService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SystemSettingPresenter implements SystemSettingContract.Presenter {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Taken from the object store in the constructor and may be null; savePreferences and
     * clearQuoteCache check for null before using it.
     */
    private AppPreferences mAppPreference;

    /**
     * Owns the setting items: updateItem reports whether a change actually happened, and getItem
     * supplies the refreshed item that is passed back to the view.
     */
    private SystemSettingController mRepository;
    private SystemSettingContract.View2 mSettingView;

    public SystemSettingPresenter(SystemSettingContract.View2 settingView, SystemSettingController repository) {
        this.mSettingView = settingView;
        this.mRepository = repository;
        this.mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    @Override
    public void savePreferences() {
        // Writes to storage only when a setter has marked the preferences dirty, so calling this
        // with no pending change does nothing.
        if (mAppPreference != null) mAppPreference.flushIfDirty();
    }

    @Override
    public void resetSettings(boolean isClearAllData, Context context) {
        // Symbol data caches are cleared before any file or preference is touched; the later steps
        // then run in order: app data, version flag, logout.
        com.garnebex.djdatasvc.SymbolService.SymbolDataManager.getInstance().clearCaches();

        clearAppData(isClearAllData, context);
        clearVersionFlag();
        logoutAndReset(isClearAllData, context);
    }

    /**
     * Removing this key clears any earlier choice stored under DONT_SHOW_VERSION_TOO_OLD after a
     * reset.
     */
    private void clearVersionFlag() {
        AppContextHolder.getAppSetting().removePreference(PreferenceKey.DONT_SHOW_VERSION_TOO_OLD);
    }

    /**
     * Both branches dispatch the same LOGOUT command with ResetSetting as its reason, each inside
     * its own try, so a failed dispatch is printed and logged at debug level without stopping the
     * steps that follow.
     */
    private void logoutAndReset(boolean isClearAllData, Context context) {

        // In the partial reset, holding services are refreshed for every broker before logout. A
        // failure there is only logged, and trade queries and quote cache are still cleared
        // afterwards.
        if (!isClearAllData) {
            try {

                TradeManagerService tradeManager = DataAgentFactory.getTradeManager("");
                for (String brokerID : tradeManager.getTSIDList()) {
                    // The try wraps the whole loop, so if one broker's MSNQuery service throws,
                    // for example on the cast, the remaining brokers are not refreshed, but the
                    // logout below still runs.
                    HoldingDataService holdingDataService = (HoldingDataService) tradeManager.getTradeSvc(brokerID).getService(SubSvcType.MSNQuery);
                    holdingDataService.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("{}",e);
            }
            try {
                UrlCommand command = new UrlCommand(CommandId.LOGOUT);
                // The reason object lets logout listeners tell a settings reset apart from other
                // logouts.
                command.mUserObj = AccountListener.LogoutReason.ResetSetting;
                CommandBus.dispatchCommand(command);
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("{}",e);
            }
            // clear trade queries
            clearTradeQueries(context);
            clearQuoteCache();
        } else {
            try {
                UrlCommand command = new UrlCommand(CommandId.LOGOUT);
                command.mUserObj = AccountListener.LogoutReason.ResetSetting;
                CommandBus.dispatchCommand(command);
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("{}",e);
            }
        }
    }

    /**
     * Partial reset: deletes everything under the parent of the cache directory, which is the
     * app's data directory, plus the data root and CA files. It then writes the in-memory
     * preferences back to the app setting store so they outlive the wipe, clears chart preferences
     * and logs out of Facebook. Full reset: clears all FileStore files instead. In both cases
     * preferences are reloaded from the store. Any exception skips the remaining steps and is
     * logged at error level.
     */
    private void clearAppData(boolean isClearAllData, Context context) {
        try {
            if (!isClearAllData) {
                // A null context skips only the folder wipe; the other partial-reset steps still
                // run.
                if (null != context) {
                    String cacheFolder = context.getCacheDir().getParent();
                    AppFileUtil.clearFolder(new File(cacheFolder));
                }
                DataRoot.clearRootDirectory();
                deleteCaFiles();
                // This must follow the deletions above, or the freshly saved preferences would be
                // wiped with the rest of the files.
                mAppPreference.saveAllToStore(AppContextHolder.getAppSetting());
                ChartPreferences.clearChartPreferences(context);

                FacebookHelper.logOut2();
            } else {
                FileStore.clearAllFiles();
            }
            ((AppPreferences)AppObjectStore.get(DataTableType.AppPreference)).restoreFromStore();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("{}",e);
        }
    }

    /**
     * Clears four named preference files holding the saved order, match and holding query settings
     * and billing preferences.
     */
    private void clearTradeQueries(Context context) {
        TradeUtil.clearPrefs(context, "trade_order_query");
        TradeUtil.clearPrefs(context, "trade_match_query");
        TradeUtil.clearPrefs(context, "trade_holding_query");
        TradeUtil.clearPrefs(context, "billing_pref");
    }

    /**
     * For each GroupType this removes four keys built from the type's string form. For a type
     * whose string form is A, the keys are "QUOTEKEYA", "STYLEIDA", and A followed by the
     * parent-name and last-root-id preference keys. It then removes the title table from both
     * preference scopes, the object store and the bundle file. Browse records are cleared last,
     * and only if the app preference object exists.
     */
    private void clearQuoteCache() {
        //remove all quote groups
        GroupType[] tableTypes = GroupType.values();

        for (GroupType type : tableTypes) {
            AppContextHolder.getAppSetting().remove("QUOTEKEY" + type);
            AppContextHolder.getAppSetting().remove(type + PreferenceKey.QUOTE_GROUP_PARENT_NAME.getKey());
            AppContextHolder.getAppSetting().remove(type + PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey());
            AppContextHolder.getAppSetting().remove("STYLEID" + type);
        }

        //remove current title table
        AppContextHolder.getQuoteTitleSetting().removePreference(PreferenceKey.QUOTE_TITLE_TABLE);

        // The scoped copy of the title-table key is stored under a different name, so it has to be
        // removed separately from the plain key above.
        AppContextHolder.getQuoteTitleSetting().remove(TitleTableManager.getScopedKeyName(PreferenceKey.QUOTE_TITLE_TABLE));
        AppObjectStore.put(DataTableType.TitleTable, null);
        BaseApp.getInstance().getBundleManager().deleteFile("titletable.json");

        // Building the scoped browse-record key needs the app preference object, so without it the
        // browse-record cleanup is skipped.
        if(null == mAppPreference) return;
        //cleanup browse records
        String scopeRecordKey = mAppPreference.buildKey(PreferenceKey.QUOTE_SIDE_BAR_ALL_BROWSE_RECORD_KEY);
        // The record key is read before it is removed, so the per-record loop runs over the
        // records that were stored.
        String recordCsv = AppContextHolder.getAppSetting().getString(scopeRecordKey, false);
        AppContextHolder.getAppSetting().remove(scopeRecordKey);
        if (DjHelper.isNullOrEmpty(recordCsv)) return;
        // The stored value is a comma-separated list of preference keys. For example, "k1,k2"
        // removes the keys k1 and k2.
        String[] records = recordCsv.split(",");
        for (String record : records) {
            AppContextHolder.getAppSetting().remove(record);
            Log.i("test", "remove key:" + record);
        }
    }


    /**
     * Nothing is saved and the view is not notified when updateItem reports no change. Keys are
     * matched case-insensitively. A key that matches no branch still flushes and still triggers a
     * view update. For numeric options, a non-numeric value makes Integer.valueOf or parseInt
     * throw before the flush.
     */
    public void onSettingChanged(String optionName, ValueOption option) {
        boolean isUpdated = mRepository.updateItem(optionName, option);
        if (!isUpdated) return;

        if (optionName.equalsIgnoreCase("fingerPrintLogin")) {
            boolean enabled = toBoolean(option.getValue());
            BiometricLoginManager.getInstance().setCurrentUserBiometricEnabled(enabled);
        }else if (optionName.equalsIgnoreCase("autoLogoutPeriod")) {
            mAppPreference.setAutoLogoutPeriod(Integer.valueOf(option.getValue()));
        } else if (optionName.equalsIgnoreCase("pushNotificationAutoHide")) {
            mAppPreference.setPushNotifyAutoHidePeriod(Integer.valueOf(option.getValue()));
        } else if (optionName.equalsIgnoreCase("matchHintAutoHide")) {
            mAppPreference.setMatchHintAutoHidePeriod(Integer.valueOf(option.getValue()));
        } else if (optionName.equalsIgnoreCase("wakeLock")) {
            mAppPreference.setWakeLock(toBoolean(option.getValue()));
        } else if (optionName.equalsIgnoreCase("showQuoteSubTitle")) {
            mAppPreference.setShowSubtitle(toBoolean(option.getValue()));
        } else if (optionName.equalsIgnoreCase("showMatchHint")) {
            // Turning the match hint on or off sets the order hint to the same value, and the
            // enabled state of the tone switch is then recalculated from both hints.
            mAppPreference.setShowMatchHint(toBoolean(option.getValue()));
            mAppPreference.setShowOrderHint(toBoolean(option.getValue()));
            updateMatchHintTone();
        } else if (optionName.equalsIgnoreCase("showOrderHint")) {
            mAppPreference.setShowOrderHint(toBoolean(option.getValue()));
            updateMatchHintTone();
        } else if (optionName.equalsIgnoreCase("showMatchHintTone")) {
            mAppPreference.setShowMatchHintTone(toBoolean(option.getValue()));
        } else if (optionName.equalsIgnoreCase("showPurchaseNotification")) {
            mAppPreference.setShowPurchaseNotification(toBoolean(option.getValue()));
        } else if (optionName.equalsIgnoreCase("showPushNotificationTone")) {
            mAppPreference.setShowPushNotificationSound(toBoolean(option.getValue()));
        }else if (optionName.equalsIgnoreCase("simulateUpdate")) {
            mAppPreference.setSimTradeDataPolicy(Integer.parseInt(option.getValue()));
        }else if (optionName.equalsIgnoreCase("showSymbolStatus")) {
            mAppPreference.setShowSymbolStatus(toBoolean(option.getValue()));
        }

        // The flush happens before the view is told, so any listener the view notifies sees the
        // value already stored.
        mAppPreference.flushIfDirty();
        mSettingView.onSettingItemUpdated(optionName, mRepository.getItem(optionName));
    }


    /**
     * The tone switch stays usable while at least one hint is on. For example, match hint off and
     * order hint on gives true. The switch is disabled only when both hints are off.
     */
    private void updateMatchHintTone() {
        boolean open = mAppPreference.isShowMatchHint() || mAppPreference.isShowOrderHint();
        if (open) {
            mSettingView.setShowMatchHintToneEnable(true);
        } else {
            mSettingView.setShowMatchHintToneEnable(false);
        }
    }

    /**
     * Only the exact text "1" counts as true; any other text, including "true", gives false.
     */
    private boolean toBoolean(String text1or0) {
        return text1or0.equals("1");
    }

    /**
     * For each stored login, only the first account of the matching user is checked. Its CA file
     * is deleted when that account has CA data; users with no accounts are skipped.
     */
    private void deleteCaFiles() {
        for (LoginInfo info : TradeAuthManager.getInstance().getAllLogins()) {
            UserAccountData user = TradeAuthManager.getInstance().findUIDAccountByParam(info);

            if (user != null && user.getAccounts() != null && !user.getAccounts().isEmpty()) {
                TradeAccount account = user.getAccounts().get(0);
                if (account != null && account.getCAAccData() != null) {
                    CertCenter.getInstance().deleteCaFile(account);
                }
            }
        }
    }
}
