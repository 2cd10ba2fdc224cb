/*
 * Presents the system settings screen and also performs a full reset of the app's data. An edit
 * flows from the view into onValueChanged, which range-checks the value, and then into
 * onSettingChanged, which stores it in the SystemSettingManager, writes the matching
 * AppPreferences field for known ids and asks the view to refresh that item. The fingerprint
 * switch is split across calls: turning it on only opens the dialog, and onFingerprintPrompt or
 * onFingerprintResult then set the biometric flag. start runs the reset: it deletes certificates,
 * account settings, stored files and caches, asks the server to delete user data, resets chart and
 * TA parameters, and finally dispatches a logout command.
 */
package com.garnebex.djcoreapp.controller.setting.system3;

import android.content.Context;
import android.util.Log;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.announce.AnnounceManagerImpl;
import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.controller.message.InstantMessageView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataRoot;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.titletable.TitleTableManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.account.cache.UidAccountStore;
import com.garnebex.djcoreapp.controller.msgcount.UnreadCountManager;
import com.garnebex.djcoreapp.controller.login.LoginSettingStore;
import com.garnebex.djcoreapp.controller.login.helper.LoginPreferences;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.holding.api.HoldingDataService;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.history.HistorySymbolManager;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DeleteUserDataInfo;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParamPrefence;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingPresenterImpl implements SettingContract.Presenter {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private SettingContract.View2 mSettingView;
    private SystemSettingManager mRepository;
    private AppPreferences mAppPreference;

    private static final String FAV_APP_DATA_TYPE = "XQM.FavAppV1";
    private static final String BROWSER_HISTORY_DATA_TYPE = "XQM.BrowseHistory";
    private static final String HOME_PAGE_INFO_DATA_TYPE = "XQM.HomePageInfo";
    /**
     * Data types sent to the server for deletion, in the order HOME_PAGE_INFO, BROWSER_HISTORY,
     * FAV_APP; buildDeleteUserDataInfo makes one delete entry per element.
     */
    private static final String[] USER_DATA_TYPE_ARRAY = {HOME_PAGE_INFO_DATA_TYPE,
            BROWSER_HISTORY_DATA_TYPE, FAV_APP_DATA_TYPE};

    private static final int AUTO_LOGOUT_PERIOD_MIN = 1;
    private static final int AUTO_LOGOUT_PERIOD_MAX = 999;

    /**
     * Inclusive bounds that every value passed through onValueChanged is checked against: 1 and
     * 999 pass, while 0 and 1000 are rejected.
     */
    private Pair2<Integer, Integer> mLogoutPeriodLimit =
            new Pair2<>(AUTO_LOGOUT_PERIOD_MIN, AUTO_LOGOUT_PERIOD_MAX);

    /**
     * Keeps the view and repository for later calls; the AppPreferences instance is fetched from
     * AppObjectStore once, here, and reused by every save helper and reset step.
     */
    public SettingPresenterImpl(SettingContract.View2 view, SystemSettingManager repo) {
        mSettingView = view;
        mRepository = repo;
        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
    }

    @Override
    public void loadSettings() {
        // The repository's group list is handed to the view as is, without filtering.
        mSettingView.showItems(mRepository.getSettingGroupList());
    }

    @Override
    public List<SettingOptionData> getSettingItems() {
        // Returns the repository's hide-time option list.
        return mRepository.getHideTimeList();
    }

    @Override
    public List<SettingOptionData> getSettingGroups() {
        // Returns the repository's logout-time option list.
        return mRepository.getLogoutTimeList();
    }

    @Override
    public void onValueChanged(SettingData item, String newValue) {
        // A value that fails to parse or falls out of range is rejected before the view or
        // repository is touched; the view instead shows the limit dialog with the same bounds.
        if (!isValidPeriod(mLogoutPeriodLimit, newValue)) {
            mSettingView.showLimitDialog(item, mLogoutPeriodLimit);
            return;
        }
        // The view is refreshed with the item before the value is stored; onSettingChanged later
        // pushes the repository's copy again through updateItemValue.
        mSettingView.updateItem(item);
        // The item's hint is used as the setting id that onSettingChanged dispatches on.
        onSettingChanged(item.getHint(), newValue);
    }

    private boolean isValidPeriod(Pair2<Integer, Integer> limit, String value) {
        // With no limit every value passes, including values that are not numbers.
        if (Objects.isNull(limit)) {
            return true;
        }

        BigDecimal inputValue = null;
        try {
            // BigDecimal accepts decimals and exponents, so "5.9" and "5E1" both parse, while
            // "abc" lands in the catch and is rejected.
            inputValue = new BigDecimal(value);
        } catch (NumberFormatException e) {
            logger.error("Auto Logout Period input no Number:{}", value);
            return false;
        }

        int minValue = limit.first;
        int maxValue = limit.second;

        // intValue truncates toward zero before the comparison, so "999.9" becomes 999 and passes,
        // while "0.5" becomes 0 and fails.
        if ((inputValue.intValue() < minValue) || (inputValue.intValue() > maxValue)) {
            return false;
        }
        return true;
    }

    @Override
    public void onSettingChanged(String id, String value) {
        // If the repository refuses the value, nothing is written to the preferences and the view
        // is not refreshed.
        if (!mRepository.setItemValue(id, value)) {
            return;
        }

        // Ids are compared ignoring case; an id that matches none of these branches is kept only
        // in the repository, with no preference write, but its view is still refreshed.
        if (id.equalsIgnoreCase("autoLogoutPeriod")) {
            saveAutoLogoutPeriod(parseInt(value));
        } else if (id.equalsIgnoreCase("fingerPrintLogin")) {
            // Switching on only opens the dialog, and the biometric flag is set later by
            // onFingerprintPrompt; switching off clears the flag at once.
            if (isTrue(value)) {
                mSettingView.showFingerprintDialog();
            } else {
                BiometricLoginManager.getInstance().setCurrentUserBiometricEnabled(false);
            }
        } else if (id.equalsIgnoreCase("wakeLock")) {
            saveWakeLock(isTrue(value));
        } else if (id.equalsIgnoreCase("showQuoteSubTitle")) {
            saveQuoteSubTitle(isTrue(value));
        } else if (id.equalsIgnoreCase("showOrderHint")) {
            saveOrderHint(isTrue(value));
        } else if (id.equalsIgnoreCase("showMatchHint")) {
            saveMatchHint(isTrue(value));
        } else if (id.equalsIgnoreCase("matchHintAutoHide")) {
            saveMatchHintAutoHide(parseInt(value));
        } else if (id.equalsIgnoreCase("showMatchHintTone")) {
            saveMatchHintTone(isTrue(value));
        }
        // Runs after every accepted change, so the view shows the item as the repository now holds
        // it.
        mSettingView.updateItemValue(id, mRepository.getItem(id));
    }

    @Override
    public void onFingerprintPrompt() {
        // Called when the dialog prompts, so biometric login is flagged on for the current user
        // before the outcome is known.
        BiometricLoginManager.getInstance().setCurrentUserBiometricEnabled(true);
    }

    @Override
    public void onFingerprintResult(CharSequence text, boolean authSuccess) {
        // Whatever the outcome, the flag is cleared and the switch is set back to "0" and redrawn;
        // the text is shown only when authSuccess is true.
        BiometricLoginManager.getInstance().setCurrentUserBiometricEnabled(false);
        mRepository.setItemValue("fingerPrintLogin", "0");
        mSettingView.updateItemValue("fingerPrintLogin",
                mRepository.getItem("fingerPrintLogin"));
        if (authSuccess) {
            mSettingView.showMessage(text);
        }
    }

    @Override
    public CharSequence getItemText(String id) {
        SettingData item = mRepository.getItem(id);
        // Returns null when the repository has no item with this id.
        return Objects.isNull(item) ? null : item.getTitle();
    }

    private void saveAutoLogoutPeriod(int period) {
        // Each save helper sets one AppPreferences field and then calls flushIfDirty; the helpers
        // below follow the same two steps.
        mAppPreference.setAutoLogoutPeriod(period);
        mAppPreference.flushIfDirty();
    }

    private void saveWakeLock(boolean enable) {
        mAppPreference.setWakeLock(enable);
        mAppPreference.flushIfDirty();
    }

    private void saveQuoteSubTitle(boolean enable) {
        mAppPreference.setShowSubtitle(enable);
        mAppPreference.flushIfDirty();
    }

    private void saveOrderHint(boolean enable) {
        mAppPreference.setShowOrderHint(enable);
        mAppPreference.flushIfDirty();
    }

    private void saveMatchHint(boolean enable) {
        mAppPreference.setShowMatchHint(enable);
        mAppPreference.flushIfDirty();
    }

    private void saveMatchHintAutoHide(int period) {
        mAppPreference.setMatchHintAutoHidePeriod(period);
        mAppPreference.flushIfDirty();
    }

    private void saveMatchHintTone(boolean enable) {
        mAppPreference.setShowMatchHintTone(enable);
        mAppPreference.flushIfDirty();
    }

    @Override
    public void start(Context context) {        
        SymbolDataManager.getInstance().pauseNews();

        // Local data is cleared first; clearAppData catches its own exceptions, so a failure there
        // does not stop the server delete or the cache clearing that follow.
        clearAppData(context);

        // This only starts the server delete request; its result is logged by the callback, and
        // nothing in start checks it.
        clearUserData();
        clearTradeCache(context);
        clearQuoteCache();

        // reset quote center
        resetQuoteCenter();

        // reset TA parameters
        resetTAParams();

        // reset chart parameters
        resetChartParams();

        // reset "don't show version too old" prompt
        resetVersionPrompt();        

        try {
            // Holding services for each TSID are refreshed before logout; any exception in this
            // block is only logged and also skips the logout command.
            TradeManagerService tradeService = DataAgentFactory.getTradeManager("");
            for (String key : tradeService.getTSIDList()) {
                ((HoldingDataService) tradeService.getTradeSvc(key).getService(SubSvcType.MSNQuery)).refresh();
            }

            // logout from app
            UrlCommand command = new UrlCommand(CommandId.LOGOUT);
            // Tags the logout command with ResetSetting as its reason.
            command.mUserObj = AccountListener.LogoutReason.ResetSetting;
            CommandBus.dispatchCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("{}", e);
        }
    }

    private void clearUserData() {
        // Clears the history-changed marker, then asks the server to delete the
        // USER_DATA_TYPE_ARRAY entries for this app id, the encrypted full user id and the current
        // session id.
        HistorySymbolManager.resetHistoryChanged();
        String companyId = AppContextHolder.getInstance().getAppID();
        String userFullId = TradeAuthManager.getInstance2().getUserInfo().getEncryptUserFullID();
        String sessionId = ServerManager.mSessionSvc;
        WebServiceHelper.getDataModel().deleteUserData(companyId, userFullId, sessionId, buildDeleteUserDataInfo(),
                new RequestCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        logger.debug("Clear user data success");
                    }

                    @Override
                    public void onError(ServiceException error) {
                        logger.error("Clear user data fail:", error);
                    }
                });
    }

    private DeleteUserDataInfo buildDeleteUserDataInfo() {
        // Produces one DeleteData per type in USER_DATA_TYPE_ARRAY, three entries in all, each
        // carrying only its DataType.
        DeleteUserDataInfo deleteInfo = new DeleteUserDataInfo();
        deleteInfo.DeleteList = new ArrayList<>();
        for (String type : USER_DATA_TYPE_ARRAY) {
            deleteInfo.DeleteList.add(buildDeleteData(type));
        }
        return deleteInfo;
    }

    private DeleteUserDataInfo.DeleteData buildDeleteData(String dataType) {
        DeleteUserDataInfo.DeleteData deleteData = new DeleteUserDataInfo.DeleteData();
        deleteData.DataType = dataType;
        return deleteData;
    }

    protected void clearAppData(Context context) {
        // All steps share one try block, so if one throws, the later ones are skipped; for
        // example, a failure in deleteCaFiles leaves the account stores and the data directory
        // untouched.
        try {
            // clear certificate
            deleteCaFiles();
            clearAccount();
            clearCertificates(context);
            // Stores the file-name form of the encrypted full user id as the preference user id.
            mAppPreference.setUserId(TradeAuthManager.getInstance2().getUserInfo().getEncryptUserFullIDForFileName());
            // clear biometric settings
            BiometricLoginManager.getInstance().clearBiometricSettings();
            // delete messages stored in the device
            InstantMessageView.clearStoredMessages(context);
            // delete all announcement records
            AnnounceManagerImpl.clearRecords(context);

            // delete the app data directory and the data root
            clearCacheDir(context);
            DataRoot.clearRootDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("{}", e);
        }
    }

    private void clearAccount() {
        UserSession session = TradeAuthManager.getInstance2().getUserInfo();
        // Login parameters are cleared by the current session's TSID and user id, while the other
        // two stores are addressed by TSID only.
        new LoginStore(AppContextHolder.getAppSetting()).clearLoginParams(session.getTSID(), session.getUserID());
        new LoginSettingStore(AppContextHolder.getAppSetting()).encryptId(session.getTSID());
        new LoginPreferences(session.getTSID()).clearSettings();
    }

    private void clearCertificates(Context context) {
        new UidAccountStore(context).clear();
    }

    // clears the parent of the cache dir, i.e. the whole app data directory
    private void clearCacheDir(Context context) {
        // With a null context nothing is deleted; otherwise a cache dir of <dataDir>/cache leads
        // to <dataDir> itself being cleared.
        if (Objects.nonNull(context)) {
            String path = context.getCacheDir().getParent();
            AppFileUtil.clearFolder(new File(path));
        }
    }

    private void deleteCaFiles() {
        // Handles the current login first, then every login returned by getAllLogins.
        LoginInfo loginInfo = TradeAuthManager.getInstance2().getCurrentLogin();

        UserAccountData userAccount = TradeAuthManager.getInstance2().findUIDAccountByParam(loginInfo);
        // Only the first trade account of the UID account is checked, and its CA file is deleted
        // only when it has CA account data; a missing account or an empty account list is skipped.
        if (Objects.nonNull(userAccount) && Objects.nonNull(userAccount.getAccounts())
                && !userAccount.getAccounts().isEmpty()) {
            TradeAccount tradeAccount = userAccount.getAccounts().get(0);

            if (Objects.nonNull(tradeAccount) && Objects.nonNull(tradeAccount.getCAAccData())) {
                CertCenter.getInstance().deleteCaFile(tradeAccount);
            }
        }

        List<LoginInfo> arrLoginInfo = TradeAuthManager.getInstance2().getAllLogins();
        for (LoginInfo info : arrLoginInfo) {
            UserAccountData userAccount1 = TradeAuthManager.getInstance2().findUIDAccountByParam(info);
            if (Objects.nonNull(userAccount1) && Objects.nonNull(userAccount1.getAccounts())
                    && !userAccount1.getAccounts().isEmpty()) {
                TradeAccount tradeAccount = userAccount1.getAccounts().get(0);

                if (Objects.nonNull(tradeAccount) && Objects.nonNull(tradeAccount.getCAAccData())) {
                    CertCenter.getInstance().deleteCaFile(tradeAccount);
                }
            }
        }
    }

    private void clearTradeCache(Context context) {
        // clear trading cache
        TradeUtil.clearPrefs(context, "trade_match_query");
        TradeUtil.clearPrefs(context, "trade_holding_query");
        TradeUtil.clearPrefs(context, "billing_pref");
    }

    private void clearQuoteCache() {
        // reset quote data
        for (GroupType type : GroupType.values()) {
            AppContextHolder.getAppSetting().removeEntry(
                    mAppPreference.getUserKeyFor("QUOTEKEY" + type));
            AppContextHolder.getAppSetting().removeEntry(mAppPreference
                    .getUserKeyFor(type + PreferenceKey.QUOTE_GROUP_PARENT_NAME.getKey()));
            AppContextHolder.getAppSetting().removeEntry(mAppPreference
                    .getUserKeyFor(type + PreferenceKey.QUOTE_LAST_GROUP_ROOT_ID.getKey()));
            AppContextHolder.getAppSetting()
                    .removeEntry(mAppPreference.getUserKeyFor("STYLEID" + type));
        }

        // The title table is dropped from its preference, its scoped entry, the AppObjectStore
        // slot and the bundle manager's titletable.json file.
        AppContextHolder.getQuoteTitleSetting().removePreference(PreferenceKey.QUOTE_TITLE_TABLE);
        AppContextHolder.getQuoteTitleSetting().removeEntry(TitleTableManager.getScopedKeyName(PreferenceKey.QUOTE_TITLE_TABLE));
        AppObjectStore.put(DataTableType.TitleTable, null);
        BaseApp.getInstance().getBundleManager().deleteFile("titletable.json");

        if (mAppPreference != null) {
            String browseHistoryPreferenceKey = mAppPreference.buildKey(PreferenceKey.QUOTE_SIDE_BAR_ALL_BROWSE_RECORD_KEY);

            // The entry is read before it is removed, so the keys listed in it can be removed too.
            String value = AppContextHolder.getAppSetting().getString(browseHistoryPreferenceKey, false);
            AppContextHolder.getAppSetting().removeEntry(browseHistoryPreferenceKey);
            if (!DjHelper.isNullOrEmpty(value)) {
                // The stored value is a comma-separated list of keys, so "a,b" removes the entries
                // a and b.
                String[] keys = value.split(",");

                for (String key : keys) {
                    AppContextHolder.getAppSetting().removeEntry(key);
                    Log.i("test", "remove key:" + key);
                }
            }
        }
    }

    private void resetQuoteCenter() {
        UnreadCountManager.getInstance().reset();
    }

    private void resetTAParams() {
        TAParamPrefence.getInstance().resetToDefault();
    }

    private void resetChartParams() {
        ChartParamPrefence.getInstance().resetToDefault();
    }

    private void resetVersionPrompt() {
        AppContextHolder.getAppSetting().removePreference(PreferenceKey.DONT_SHOW_VERSION_TOO_OLD);
    }

    private boolean isTrue(String value) {
        // Only the exact string "1" counts as true; "true" or "0" both give false.
        return value.equals("1");
    }

    private int parseInt(String value) {
        int result = 0;
        try {
            // Parses through BigDecimal, so "12.9" gives 12; a value that does not parse, or null,
            // yields 0 after a debug log.
            result = new BigDecimal(value).intValue();
        } catch (NumberFormatException | NullPointerException e) {
            logger.debug(e.getMessage());
        }
        return result;
    }


}
