/*
 * Runs the main screen on top of the base main controller: it registers the portfolio, quote, news
 * and alert pages, keeps the TRADE and ALERT toolbar badges current, and reacts to settings,
 * connectivity, trade-connection, match-count, account and holdings callbacks. initServices
 * obtains the trade manager, subscribes to match counts for the trade accounts and registers the
 * listeners, which releaseResources2 later removes. Most setting callbacks either forward a
 * ModeEvent with a one-element parameter list to the pages or call ExitCallbacks.notifyExit. The
 * match total in mMatchCount drives both the TRADE badge text and the trade mode chosen when TRADE
 * is clicked. Push-notification flags are sent per login through each trade service's
 * PushNotification handler.
 */
package com.garnebex.djcoreapp.controller.main;

import android.content.Context;
import android.view.View;

import com.garnebex.djappbase.login.ChangePasswordLayout;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.controller.main.XToolbarView;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.gcm.GcmRegistrar;
import com.garnebex.djappbase.support.PushSettings;
import com.garnebex.djcore.base.callbacks.ConnectivityCallbacks;
import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountGroup;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.alert.AlertSearchMode;
import com.garnebex.djcoreapp.controller.login.biometric.BiometricLoginView;
import com.garnebex.djcoreapp.controller.login.biometric.LoginResultListener;
import com.garnebex.djcoreapp.controller.main.page.base.ModePage;
import com.garnebex.djcoreapp.controller.main.page.news.NewsPage;
import com.garnebex.djcoreapp.controller.main.page.alert.AlertPage;
import com.garnebex.djcoreapp.controller.main.page.portfolio.PortfolioPage;
import com.garnebex.djcoreapp.controller.main.page.quote.QuotePage;
import com.garnebex.djcoreapp.controller.main.type.PageType;
import com.garnebex.djcoreapp.controller.msgcount.UnreadCountManager;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioController2;
import com.garnebex.djcoreapp.controller.setting.SettingsRegistry;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.warrant.WarrantDataListener;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.count.CountListener;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.holding.result.ResultHandler;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.ServiceCallback;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoreview.view.draw.TextDrawer;
import com.garnebex.djcoreview.widget.button.BadgeButton;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemMenuCaptionItem;
import com.garnebex.djmodequote.HoldingQuoteListener;
import com.garnebex.djmodequote.HoldingQuoteManager;
import com.garnebex.djmodesearch.warning.SearchCallbackHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//這行是主畫面MainController程式碼

public class MainController extends com.garnebex.djappbase.controller.main.MainController
   implements ChangePasswordLayout.ChangePasswordEventListener, ConnectivityCallbacks.ConnectivityListener, SettingChangeListener,
   WarrantDataListener, CountListener, StatusListener, HoldingQuoteListener
{
   private static final Logger logger = LoggerFactory.getLogger(MainController.class);

   /**
    * Latest unread count per sub-account number, written by onCountChanged; a repeated sub-account
    * overwrites its entry, and the badge total comes from the match-count API, not from this map.
    */
   private HashMap<String, Integer> mUnReadCountMap = new HashMap<String, Integer>();
   /**
    * Set in subscribeTradeStatus; initServices and updateTradeBadge dereference it, so
    * subscribeTradeStatus must run before either of them.
    */
   protected TradeManagerService mTradeManagerSvc;
   /**
    * Created in initServices and set to null in releaseResources2; several callbacks check for
    * null before using it.
    */
   protected HoldingQuoteManager mHoldingEntryWrapper = null;

   /**
    * Badge cap read from an integer resource; totals above it show mMaxUnreadMatchCountDescription
    * instead of the number.
    */
   protected int mMaxUnreadMatchCount;
   protected String mMaxUnreadMatchCountDescription;
   /**
    * Last total from countOf; a value above zero makes a TRADE click open the trade page in Match
    * mode.
    */
   protected int mMatchCount = 0;

   /**
    * One-shot guard: after the first call, showBiometricLoginAnnounce returns true at once for the
    * rest of this controller's life.
    */
   protected boolean mHasCheckBiometricLoginAnnounceView = false;


   @Override
   protected PageBase createPage()
   {
      return new ModePage("");//這行表示呼叫首頁類別
      
   }

   @Override
   protected void initServices()
   {
      logger.info("init");


      // Base services start first because the fields used below, such as the toolbar and the
      // status map, come from the base controller.
      super.initServices();
      UnreadCountManager.getInstance().start();

      // Both registrations are undone in releaseResources2, keeping add and remove paired.
      SettingsRegistry.register(this);
      ConnectivityCallbacks.addListener(this);

      mHoldingEntryWrapper = new HoldingQuoteManager();
      // Registers this controller so holdings changes reach onHoldingUpdate.
      mHoldingEntryWrapper.addCallback(this);

      mMaxUnreadMatchCount = getActivity().getApplicationContext().getResources().getInteger(R.integer.max_unread_matchcount);
      mMaxUnreadMatchCountDescription = getActivity().getResources().getString(R.string.string_max_unread_match_count_description);

      // Must come before updateTradeBadge and the TSID loop, since it assigns mTradeManagerSvc.
      subscribeTradeStatus();
      updateTradeBadge();

      if (AppContextHolder.getAppBuildInfo().isTradeMode()) {
         // In trade mode the push state is applied once at start-up through the same path a
         // push-setting change takes.
         onPushSettingChanged();
      }

      // Seeds the status map with the current connection status of every trade system listed by
      // the manager.
      for (String tsid : mTradeManagerSvc.getTSIDList()) {
         mTradeStatusMap.put(tsid, TradeServiceHost.getConnectionStatus(tsid));
      }

      mTradeManagerSvc.addAccountChangeListener(this);
      TradeAccountManager.getInstance().refreshCampusData();

      // Applies the stored up/down-mark preference at start so pages and TextDrawer match the
      // saved setting.
      onShowUpDownMarkChanged();
   }

   @Override
   protected void initialize()
   {
      // Each page is registered under its PageType name, the same id used as mCurrentPageID
      // elsewhere.
      addCustomizedPage(PageType.PORTFOLIO.getName(), new PortfolioPage(PageType.PORTFOLIO.getName()));
      addCustomizedPage(PageType.QUOTE.getName(), new QuotePage(PageType.QUOTE.getName()));
      addCustomizedPage(PageType.NEWS.getName(), new NewsPage(PageType.NEWS.getName()));
      addCustomizedPage(PageType.ALERT.getName(), new AlertPage(PageType.ALERT.getName()));
   }

   @Override
   protected void initToolbar()
   {
      super.initToolbar();

      // The toolbar can be absent after base initialisation; the badge needs a toolbar button to
      // attach to.
      if (mToolbarView != null) {
         updateAlertBadge();
      }
   }

   protected void updateAlertBadge()
   {
      // If the toolbar has no button with id "ALERT", no badge is attached.
      BadgeButton alertBtn = mToolbarView.getButtonByID("ALERT");
      if (alertBtn != null) {
         mGlobalSensorDataHolder.attachBadgeButton(alertBtn);
      }
   }

   @Override
   public void deactivate()
   {
      // Only for trade systems where isXqOrMdj is false; the current login is sent when present,
      // with an empty list otherwise.
      if (!TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID())) {
         ArrayList<LoginInfo> tmpList = new ArrayList<LoginInfo>();
         LoginInfo currentLogin = TradeAuthManager.getInstance2().getCurrentLogin();
         if (currentLogin != null) {
            tmpList.add(currentLogin);
         }

         enableTradeMatchNotification(tmpList, false);
      }
   }

   @Override
   public void onItemsLoaded(List<Object> itemList)
   {
      // Forwards the loaded warrant items to the pages as a WarrantSearchCondition event.
      dispatchModeAction(ModeEvent.WarrantSearchCondition,
                         this,
                         itemList,
                         null);
   }

   public void handleAlertKeyword(List<?> params)
   {
      // Compared case-insensitively; mCurrentPageID must not be null here.
      boolean isAlertPage = mCurrentPageID.equalsIgnoreCase("ALERT");

      // When the alert page is showing and resumed it handles the keyword itself; otherwise a
      // full-screen AlertSearchMode popup is opened with it.
      if (isResumed() && isAlertPage) {
         setLauncherVisible(false);
         mCurrentDJPageBase.action(ModeEvent.AlertKeywordChange, this, params, null);
      }
      else {
         // The keyword is expected at index 1, so params needs at least two elements and that
         // element must be a String.
         String keyword = (String) params.get(1);

         AlertSearchMode mode = new AlertSearchMode(getContext());
         mode.setKeyword(keyword);

         mIPageContainerHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView,
                                                null, mode);
      }
   }

   @Override
   public void showMatchReportView(boolean showSplashScreen)
   {
      super.showMatchReportView(showSplashScreen);
   }

   protected void subscribeTradeStatus()
   {
      String campusId = "";
      // An empty campus id is used, the same key queryUnreadMatches and
      // enableTradeMatchNotification pass to getTradeManager.
      mTradeManagerSvc = DataAgentFactory.getTradeManager(campusId);

      // Every account of every group of every trade system is subscribed with ProductType.ALL;
      // onAccountAdded calls this again, so all accounts are subscribed once more, not only the
      // new one.
      for (String tradeSys : mTradeManagerSvc.getTSIDList()) {
         DataProvider provider = mTradeManagerSvc.getTradeSvc(tradeSys);
         List<AccountGroup> grpList = provider.getAccountQuery().getAccountGroups();

         for (AccountGroup g : grpList) {
            ArrayList<TradeAccount> accounts = g.getAccounts();

            for (TradeAccount ac : accounts) {
               ProductType pt = ProductType.ALL;
               // The account key is subscribed in its string form.
               mTradeManagerSvc.getMatchCountApi()
                  .subscribe(this, tradeSys, String.valueOf(ac.getAccKey()), pt);
            }
         }
      }
   }

   @Override
   public void onHoldingUpdate(String tsid, int accKey, String accNo,
                               List<String> symbols)
   {
      // Passes the changed holding symbols on to the symbol data manager.
      SymbolDataManager.getInstance().onInventoryChanged(tsid, accKey, accNo, symbols);
   }

   @Override
   public boolean onBackPressed()
   {
      return super.onBackPressed();
   }

   @Override
   public void handleResume()
   {
      super.handleResume();

      // The login and password checks below happen only in trade mode.
      if (AppContextHolder.getAppBuildInfo().isTradeMode()) {
         LoginInfo mLoginInfo = TradeAuthManager.getInstance2().getCurrentLogin();

         if (mLoginInfo != null) {
            UserAccountData account = TradeAuthManager.getInstance2().findAccountInfo(
               mLoginInfo.mTSID, mLoginInfo.mUserID);

            if (account != null) {
               // Accounts past their first login go straight to handleShow; on a first login the
               // password change opens either as a browser page, when the broker filter asks for
               // it, or as an in-app ChangePasswordLayout.
               if (account.isFirstLogin() == false) {
                  handleShow(mFirstLaunchApp);
               }
               else if (BrokerFilters.isChangeMimaWeb(mLoginInfo.mTSID)) {
                  UrlCommand text = new UrlCommand(CommandId.OPEN_BROWSER_LOGOUT);
                  text.mUrl = BrokerFilters.getUrl("ChangePasswordLink");
                  CommandBus.dispatchCommand(text);
               }
               else {
                  ChangePasswordLayout view =
                     (ChangePasswordLayout) BaseApp
                        .getInstance()
                        .createPageView(
                           getActivity(),
                           mLoginInfo);
                  // This controller receives the password-change events and the layout is placed
                  // into the main dock.
                  view.setOnChangePasswordEventHandler(this);
                  view.attachToContainer(mMainDock);
               }
            }
            else {
               // No account info was found for the current login, so the biometric-login
               // announcement is tried instead.
               checkBiometricLogin(mFirstLaunchApp);
            }
         }
      }
   }

   private void checkBiometricLogin(boolean firstTime)
   {
      // The result is not acted on here; the popup itself closes on its own result.
      showBiometricLoginAnnounce(new LoginResultListener()
      {
         @Override
         public void onResult(boolean result)
         {
         }
      });
   }

   @Override
   public void onStart()
   {
      super.onStart();

      // When starting on the alert page the pane is stopped, the same as when ALERT is chosen in
      // onItemClick.
      boolean isAlertPage =
         mCurrentPageID.equalsIgnoreCase("ALERT");

      if (isAlertPage) {
         stopPane();
      }
   }

   @Override
   public void releaseResources2()
   {
      super.releaseResources2();

      // Disposed and set to null so the null checks in updateHoldingAccount, setHoldingEnabled and
      // onStatusChange skip it afterwards.
      if (mHoldingEntryWrapper != null) {
         mHoldingEntryWrapper.disposeAll();
         mHoldingEntryWrapper = null;
      }

      // Unsubscribes this listener from the match-count API, ending the subscriptions made in
      // subscribeTradeStatus.
      queryUnreadMatches();
      startPane();

      SearchCallbackHolder.clearCallback();

      SettingsRegistry.unregister(this);
      ConnectivityCallbacks.removeListener(this);

      // Guarded because mTradeManagerSvc is only set once initServices has run.
      if (mTradeManagerSvc != null)
         mTradeManagerSvc.removeAccountChangeListener(this);

      UnreadCountManager.getInstance().stop();
   }

   @Override
   public void startPane()
   {
      super.startPane();
   }

   public void queryUnreadMatches()
   {
      String account = "";

      // Unsubscribes with an empty account and ProductType.ALL on the manager for the empty campus
      // id.
      DataAgentFactory.getTradeManager("").getMatchCountApi().unsubscribe(this, account, "", ProductType.ALL);
   }

   @Override
   public void onConnectivityChanged(boolean connected)
   {
      // Copies the connectivity flag into both the edit-mode field and the sidebar panel.
      mbInEditMode = connected;
      mSidebarPanel.setInEditMode(connected);


   }
 
   @Override
   public void onCountChanged(String accNo, String sub_acc_no, ProductType type, int unreadCount)
   {
      // Counts with an empty sub-account number are ignored; any other count is stored and the
      // badge refreshed.
      if (!(sub_acc_no.isEmpty())) {
         mUnReadCountMap.put(sub_acc_no, unreadCount);
         updateTradeBadge();
      }
   }

   protected void updateTradeBadge()
   {
      // Empty account keys with ProductType.ALL ask for the total; it is stored before the toolbar
      // check so onItemClick sees it even without a toolbar.
      mMatchCount = mTradeManagerSvc.getMatchCountApi().countOf("", "", ProductType.ALL);

      if (mToolbarView == null) return;

      BadgeButton tradeBtn = mToolbarView.getButtonByID("TRADE");

      if (tradeBtn != null) {
         // With a cap of 99, a total of 150 shows the description text, 5 shows "5", and 0 hides
         // the badge; INVISIBLE keeps the badge's layout space.
         if (mMatchCount > 0) {
            if (mMatchCount > mMaxUnreadMatchCount) {
               tradeBtn.getTopBadge().setText(mMaxUnreadMatchCountDescription);
            }
            else {
               tradeBtn.getTopBadge().setText(String.valueOf(mMatchCount));
            }

            tradeBtn.getTopBadge().setVisibility(View.VISIBLE);
         }
         else {
            tradeBtn.getTopBadge().setVisibility(View.INVISIBLE);
         }
      }
   }

   @Override
   public void notifyLoggedOut(Object sender, AccountListener.LogoutInfo info)
   {
      super.notifyLoggedOut(sender, info);
      // The portfolio controller instance is cleared after the base logout handling so it is not
      // reused after logout.
      PortfolioController2.clearInstance();
   }

   //Command Method Start===//////////////////////////////////
   @Override
   public void onExitSettingChanged()
   {
      ExitCallbacks.notifyExit();
   }

   @Override
   public void onPushSettingChanged()
   {
      // Tells the host that push messages were switched, then refreshes the match report only if
      // its view exists.
      if (mIPageContainerHost != null) {
         mIPageContainerHost.onModeWindowNotify(this, ModeAction.PushMsgOnOff, null, null);
      }

      if (mMatchReportService != null &&
          mMatchReportService.getView() != null) {
         mMatchReportService.refreshView();
      }
   }

   @Override
   public void onServerSettingChanged()
   {
      ExitCallbacks.notifyExit();
   }

   @Override
   public void onSimTradeDatePolicyChanged()
   {
      // The first sim-trade update is skipped once and the flag cleared, so only later changes
      // reach the page.
      if (mIngoreFirstSimulateUpdate) {
         mIngoreFirstSimulateUpdate = false;
         return;
      }

      AppPreferences prefs =
         (AppPreferences) AppObjectStore
            .get(DataTableType.AppPreference);

      // The policy is sent only to the current page, unlike the other preferences, which go
      // through dispatchModeAction.
      int newDate = prefs.getSimTradeDataPolicy();
      List<Object> params = new ArrayList<Object>();
      params.add(new Integer(newDate));

      getCurrentPage().action(
         ModeEvent.SimTradeDatePolicyChange,
         this,
         params,
         null);
   }

   @Override
   public void onTradeServiceChanged(boolean changeTradeServices)
   {
      ExitCallbacks.notifyExit();
   }

   public void onColorSettingChanged()
   {
      AppPreferences prefs =
         (AppPreferences) AppObjectStore
            .get(DataTableType.AppPreference);

      boolean useDefaultColor = prefs.isUseDefaultColorSetting();
      List<Object> params = new ArrayList<Object>();
      params.add(new Boolean(useDefaultColor));

      // Sends the default-color flag to the pages as a ColorSettingChanged event.
      dispatchModeAction(ModeEvent.ColorSettingChanged, this, params, null);
   }

   @Override
   public void onShowSymbolStatusChanged()
   {
      AppPreferences prefs =
         (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);

      boolean showSymbolStatus = prefs.isShowSymbolStatus();
      List<Object> params = new ArrayList<Object>();
      params.add(new Boolean(showSymbolStatus));

      // Sends the symbol-status flag to the pages as a ShowSymbolStatusChanged event.
      dispatchModeAction(ModeEvent.ShowSymbolStatusChanged,
                         this, params, null);
   }

   @Override
   public void onShowUpDownMarkChanged()
   {
      AppPreferences prefs =
         (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);

      boolean showUpDownMark = prefs.isShowUpDownMark();
      List<Object> params = new ArrayList<Object>();
      params.add(new Boolean(showUpDownMark));

      dispatchModeAction(ModeEvent.ShowUpDownMarkChanged,
                         this, params, null);

      // The static TextDrawer flag is set too, so text drawing follows the same preference as the
      // pages.
      TextDrawer.setShowUpDownMark(showUpDownMark);

   }

   @Override
   public void onMatchNotificationChanged()
   {
      List<LoginInfo> loginInfoList = new ArrayList<LoginInfo>();

      // The current login is added for systems where isXqOrMdj is false, then every login is
      // appended, so the current one can be present as well as in the full list.
      if (!TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID())) {
         loginInfoList.add(TradeAuthManager.getInstance2().getCurrentLogin());
      }
      loginInfoList.addAll(TradeAuthManager.getInstance2().getAllLogins());

      // Sends each login's flags from PushSettings before exit is notified and the host is told
      // that push switched.
      enableTradeMatchNotification(loginInfoList, false);

      ExitCallbacks.notifyExit();

      if (mIPageContainerHost != null) {
         mIPageContainerHost.onModeWindowNotify(this, ModeAction.PushMsgOnOff, null, null);
      }
   }

   @Override
   public void onMatchReportStart()
   {
      if (mMatchReportService != null &&
          mMatchReportService.getView() != null) {
         mMatchReportService.setMsnEnabled(false); // the flag pauses the messages
      }
   }

   @Override
   public void onMatchReportStop()
   {
      if (mMatchReportService != null &&
          mMatchReportService.getView() != null) {
         // Turns the messages back on once the match report stops.
         mMatchReportService.setMsnEnabled(true);
      }
   }

   @Override
   public void onMatchNotificationReset()
   {
      // A reset goes through the same path as a change.
      onMatchNotificationChanged();

   }

   @Override
   public void onSystemAlertChanged(boolean add)
   {
      try {
         // Adding builds one alert from the "ConditionID_33" template with an empty symbol, its
         // first trigger quota and an empty order volume; removing deletes every subscribed alert
         // with that condition id by its SubID.
         AlertController service =
            SymbolDataManager.getInstance().getAlertController();

         if (add) {
            AlertCondition condition = SymbolDataManager.getInstance()
               .getAlertConditionSvc().getCondition("ConditionID_33");

            Cond cond = new Cond();
            cond.CondID = condition.CondID;
            cond.SymID = "";
            // An empty quota array or a missing condition throws here; the catch below only logs
            // the message.
            cond.TriggerQuota = condition.Trigger_Quotas[0];
            cond.ParamCnt = condition.ParamCnt;
            cond.ExtCnt = condition.ExtCnt;
            cond.ExtID = condition.ExtID;
            cond.ExtVal = condition.ExtVal;
            cond.setOrderVol("");

            service.addAlert(cond);
         }
         else {
            List<Cond> alerts =
               SymbolDataManager.getInstance().getSubscribeManager().getAllAlerts();

            for (Cond a : alerts) {
               if (a.CondID.equals("ConditionID_33"))
                  service.removeAlert(a.SubID);
            }
         }
      }
      catch (Exception ex) {
         logger.error(ex.getMessage());
      }
   }

   //Command Method End====//////////////////////////////////


   @Override
   protected boolean isItemAvailable(XToolbarView.Item item)
   {
      if (item.id.equals("ALERT")) {
         AppContextHolder.getAppBuildInfo().setAlertMode(true);
         if (!AppContextHolder.getAppBuildInfo().isAlertMode()) {
            return false;
         }

         // A Facebook login hides the ALERT item; items other than ALERT return true.
         if (mbIsFacebookLogin) {
            return false;
         }
      }

      return true;
   }

   @Override
   public void onStatusChange(Object source, String tsid, SpotConnectionManager.SpotStatus status,
                              ConnectionInfo connectionInfo)
   {
      super.onStatusChange(source, tsid, status, connectionInfo);

      // For every system except XQ, reaching a connected state refreshes that system's holdings.
      if (!tsid.equals(TradeSystem.XQ.getSID())) {
         if (SpotConnectionManager.SpotStatus.isConnectedState(status)) {
            if (mHoldingEntryWrapper != null) {
               mHoldingEntryWrapper.refreshHoldings(tsid);
            }
         }
      }

   }

   @Override
   public void onAccountAdded(Object sender, String tsid, String accountId)
   {
      // The account id is masked before logging.
      logger.info("onAccountAdded {} {} {}", sender, tsid, DjHelper.maskString(accountId));

      // Order on add: refresh the match report view, re-subscribe match counts, recompute the
      // badge, reload inventory, then add the holding entry for the account's info.
      updateMatchReportView();
      subscribeTradeStatus();
      updateTradeBadge();

      SymbolDataManager.getInstance().reloadInventory();

      UserAccountData userAccount = TradeAuthManager.getInstance2()
         .findAccountInfo(tsid, accountId);

      mHoldingEntryWrapper.addEntry(userAccount);
   }

   @Override
   public void onAccountRemoved(Object sender, String tsid, String accountId)
   {
      logger.info("onAccountRemoved {} {} {}", sender, tsid, DjHelper.maskString(accountId));

      updateMatchReportView();
      updateTradeBadge();

      SymbolDataManager.getInstance().reloadInventory();
      // Inventory is reloaded before the account's holding is removed from the wrapper.
      mHoldingEntryWrapper.removeHolding(tsid, accountId);
   }

   public void updateHoldingAccount(String tsId, TradeAccount accountInfo)
   {
      if (mHoldingEntryWrapper != null) {
         // Skips the update when the wrapper is disposed or no account is given.
         if (accountInfo != null) {
            mHoldingEntryWrapper.updateHoldingQuery(tsId, accountInfo);
         }
      }
   }

   public void setHoldingEnabled(boolean enabled)
   {
      if (mHoldingEntryWrapper != null) {
         // Switches all holding queries on or off together.
         mHoldingEntryWrapper.setAllActive(enabled);
      }
   }

   @Override
   public View onItemClick(View sender,
                           String pageId,
                           String url,
                           View extraView)
   {
      // The result says whether the pane was already shut down; for non-TRADE items that leads to
      // resumePane.
      boolean alreadyShutDown = shutdown();

      if (pageId.equals("TRADE")) {
         // The badge is refreshed first so the mode choice below reads an up-to-date mMatchCount.
         updateTradeBadge();

         UrlCommand uc = UrlParser.parseUrl(url);

         TradeParams params = new TradeParams();
         params.mTradeMode = TradeParams.TradeMode.None;
         params.mCmdUrl = uc.mArgs.get("page");

         // Example: 3 unread matches give Match mode, using the menu item's alert URL page when it
         // has one; 0 matches with forced reset give Place mode; otherwise "&KeepIndex=1" is
         // appended to the page argument.
         if (mMatchCount > 0) {
            ElemMenuCaptionItem menuItem = findMenuCaption(pageId);

            // A non-empty alert URL from the TRADE menu item replaces the page argument;
            // findMenuCaption must return an item for this id.
            if (!menuItem.mAlertUrl.isEmpty()) {
               uc = UrlParser.parseUrl(menuItem.mAlertUrl);
               params.mCmdUrl = uc.mArgs.get("page");
            }

            params.mTradeMode = TradeParams.TradeMode.Match;
         }
         else if (AppConfig.mIsForceResetToStockOrder) {
            params.mTradeMode = TradeParams.TradeMode.Place;
         }
         else {
            params.mCmdUrl += "&KeepIndex=1";
         }

         // The host opens the trade page with these parameters rather than this controller
         // queueing a page.
         mIPageContainerHost.onModeWindowNotify(this, ModeAction.OpenTradePage,
                                                null, params);
      }
      else {
         if (alreadyShutDown) {
            resumePane();
         }

         // A non-empty URL switches to that page; an empty one shows the top-menu popup for the
         // item instead.
         if (!url.isEmpty()) {
            // Keeps the previous page so a tap on the already active page can be told apart from a
            // switch.
            PageBase prevPage = mCurrentDJPageBase;
            mCurrentPageID = pageId;
            UrlCommand uc = UrlParser.parseUrl(url);
            queuePage(uc.mCtx, uc.mArgs, uc.mUserObj);

            if (pageId.equals("ALERT")) {
               // Choosing ALERT stops the pane, as onStart does when the alert page is current.
               stopPane();
            }

            // Same page, not shut down and not null means the user tapped the current item again,
            // so it gets an ActivateClick event.
            if (prevPage == mCurrentDJPageBase && alreadyShutDown == false &&
                mCurrentDJPageBase != null) {
               mCurrentDJPageBase.action(
                  ModeEvent.ActivateClick,
                  null,
                  null,
                  null);
            }
         }
         else {
            showTopMenuPopup(sender, pageId);
         }
      }

      // The clicked view itself is returned for every path.
      return sender;
   }

   protected void enableTradeMatchNotification(List<LoginInfo> loginInfoList,
                                               boolean enabled)
   {
      for (LoginInfo login : loginInfoList) {
         String enableFlag = "";
         // With enabled false, the flag is the enabled types for system-trade TSIDs or the
         // per-TSID flags otherwise; with enabled true the flag stays empty.
         if (!enabled) {
            if(TradeSystem.isSystemTrade(login.mTSID))
            {
               enableFlag = PushSettings.getEnabledTypes();
            }
            else
            {
               enableFlag = PushSettings.getEnabledFlagsFor(login.mTSID);
            }

         }
         
         logger.info("enableTradeMatchNotification TSID:{} enableFlag:{}", login.mTSID, enableFlag);   

         TradeManagerService svc = DataAgentFactory.getTradeManager("");

         // Logins whose TSID has no trade service are skipped.
         DataProvider dataProvider = svc.getTradeSvc(login.mTSID);

         if (dataProvider != null) {
            ResultHandler handler = (ResultHandler) dataProvider
               .getService(SubSvcType.PushNotification);

            // The GCM registration id is read from the full-screen activity; nothing is sent when
            // it is null or empty.
            String regId = GcmRegistrar
               .getRegistrationId((Context) (FullScreenHelper.getActivity()));

            String deviceId = DeviceInfo.getDeviceId();

            if (regId != null && regId.length() > 0) {

               // The handler receives the full user id, device id, registration id and the flag
               // chosen above.
               handler.handleResult(login.mFullUserID, deviceId, regId,
                                    enableFlag);

            }
         }
      }

   }

   @Override
   public void notifyLogout(Object sender, String tsid, String accountId)
   {
      // Uses the sub-account logins of that trade system; logout passes false, while reauth below
      // passes true.
      List<LoginInfo> loginInfoList = TradeAuthManager.getInstance2()
         .getSubAccountLoginParams(tsid);

      enableTradeMatchNotification(loginInfoList, false);
   }

   @Override
   public void notifyReAuth(Object sender, String tsid, String accountId)
   {
      List<LoginInfo> loginInfoList = TradeAuthManager.getInstance2()
         .getSubAccountLoginParams(tsid);

      enableTradeMatchNotification(loginInfoList, true);
   }

   @Override
   public void terminate()
   {
      super.terminate();
      // Clears the billing parameter accessor after base termination.
      DataAgentFactory.setBillingParamAccessor((ServiceCallback) null);
   }

   protected boolean showBiometricLoginAnnounce(LoginResultListener listener)
   {
      // Returning true means no popup was shown.
      if (mHasCheckBiometricLoginAnnounceView) return true;

      mHasCheckBiometricLoginAnnounceView = true;

      BiometricLoginManager mgr = BiometricLoginManager.getInstance();

      // Shown only when the SDK supports it, biometrics are ready, the current user has not
      // enabled it and "don't ask again" is unset.
      final boolean eligible = mgr.isSdkSupported()
         && mgr.isBiometricLoginReady(getContext())
         && !mgr.isCurrentUserBiometricEnabled()
         && !mgr.getNoAskAgainFlag();

      if (!eligible) return true;

      BiometricLoginView view = new BiometricLoginView(getContext(),
         new LoginResultListener()
         {
            @Override
            public void onResult(boolean result)
            {
               // On any result the popup is closed with a NAV_BACK command before the caller's
               // listener is told.
               onModeWindowNotify(MainController.this, ModeAction.CommandID, null, CommandId.NAV_BACK);
               listener.onResult(result);
            }
         });

      onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, view);

      // False tells the caller the popup is now showing.
      return false;
   }
   
   @Override
   protected String getPageTag()
   {
      // Tag under which the base controller identifies this page.
      return "MainController";
   }
}
