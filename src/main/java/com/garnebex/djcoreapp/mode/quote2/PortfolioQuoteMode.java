/*
 * Portfolio quote screen: it supplies a portfolio sidebar and a sortable quote list, and tells the
 * host when holding information needs refreshing as the user moves into or out of the
 * ALL_INVENTORY group or a treasury-stock group. On becoming visible it registers for trade
 * connection status, checks the current group and may show a one-time prompt to import broker
 * portfolios. On becoming invisible it unregisters and turns the holding refresh off, and a
 * reconnect reruns the holding check. Account lookups walk every saved user's accounts to match a
 * group symbol against a trade account row key. Group-row changes are logged under the portfolio
 * page, with a tag chosen by the kind of group.
 */
package com.garnebex.djcoreapp.mode.quote2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.portfolio.PortfolioUtils;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarPresenterInterface;
import com.garnebex.djcoreapp.mode.quote.sidebar.SidebarView;
import com.garnebex.djcoreapp.mode.quote2.sidebar.BrokerPortfolioImporter;
import com.garnebex.djcoreapp.mode.quote2.sidebar.trade.PortfolioSidebarMode;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.GroupNavigationView4;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.PortfolioGroupView2;
import com.garnebex.djcoreview.view.quote.QuoteUtils;
import com.garnebex.djcoreview.widget.listview.QuoteListView;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.group.GroupType;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortfolioQuoteMode extends QuoteModeBase implements SpotConnectionManager.StatusChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(PortfolioQuoteMode.class);


    public PortfolioQuoteMode(Context context) {
        super(context);
    }

    public PortfolioQuoteMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortfolioQuoteMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected SidebarPresenterInterface createSidebarPresenter() {
        return new PortfolioSidebarMode( mContext, mHost);
    }

    @Override
    protected SidebarView createGroupSidebar() {
        PortfolioGroupView2 view = new PortfolioGroupView2(mContext);
        view.setIModeHost(mHost);
        view.setTitle(AppResources.StringRes.string_quote_group_title_portfolio);
        // Closing the sidebar is handed back to this mode; the settings click does nothing.
        view.setViewListener(new GroupNavigationView4.ViewListener() {
            @Override
            public void onCloseClicked() {
                PortfolioQuoteMode.this.closeGroupSidebar();
            }

            @Override
            public void onSettingClicked() {

            }
        });
        return view;
    }

    @Override
    protected void onInitialize() {

        mQuoteType = GroupType.Portfolio;
        super.onInitialize();
    }

    @Override
    protected void setupQuoteListView(final View v){
        // The layout must contain a QuoteListView under id_quote_view; the controller built here
        // is a SortableQuoteListMode, which the popup subclasses' casts rely on.
        QuoteListView lv = (QuoteListView) v.findViewById(AppResources.IdRes.id_quote_view);
        lv.setIsShowHintText(true);

        mQuoteListViewController = new SortableQuoteListMode(getContext(), lv, mTitleKey, mStyleKey,
                mQuoteKeyStr, mEntryTitleConfig, mEntryFieldConfig, mHost);
        mQuoteListViewController.setSubtitleFunctionEnabled(true);
        mQuoteListViewController.setEnableCacheMode(true);
        mQuoteListViewController.setQuotelistviewControllerListener(this);
        // The symbol source is the sidebar type of the portfolio group type, the same key used to
        // fetch the symbol tree elsewhere in this class.
        mQuoteListViewController.setSymbolSource( getSidebarType(mQuoteType));

    }


    @Override
    protected void onVisible() {

        super.onVisible();
        // Registered here and removed in onInVisible, so status callbacks arrive only while the
        // screen is visible.
        TradeServiceHost.addStatusCallback(this);
        checkHoldingInfo();
        showImportBrokerDialogOnce();

    }

    private void checkHoldingInfo(){
        // With no current row there is nothing to check. ALL_INVENTORY turns the holding refresh
        // on, while a treasury-stock row asks the host for that account's holdings instead.
        if(mCurrentGroupRowData == null){
            return;
        }
        if ("ALL_INVENTORY".equalsIgnoreCase(mCurrentGroupRowData.getSymbol())) {
            logger.info("checkHoldingInfo: GROUP_ALL_INVENTORY");

            notifyHoldingRefresh(true);
        }else{
            if(mHost!=null && QuoteUtils.isTreasuryStock(mCurrentGroupRowData,  mHost.SymbolSvc())) {
                logger.info("checkHoldingInfo: isTreasuryStock");
                switchQuoteView(mCurrentGroupRowData);
            }
        }
    }

    private void showImportBrokerDialogOnce(){
        String tsid = TradeAuthManager.getInstance2().getUserInfo().getTSID();
        // When either TradeSystem check accepts the user's TSID, the method returns before the
        // shown flag is written.
        if(TradeSystem.isXqOrMdj(tsid) || TradeSystem.isSystemTrade(tsid)){
            return;
        }

        EncryptedPreference settings = AppContextHolder.getAppSetting();
        AppPreferences self = (AppPreferences)AppObjectStore.get(DataTableType.AppPreference);
        // The flag key is built through AppPreferences.buildKey. It is written as true after the
        // check whether or not the prompt was shown, so later visits read true and skip it.
        boolean alreadyPopupDialog  = settings.getBoolean(self.buildKey(PreferenceKey.SHOW_IMPORT_BROKER_PORTFOLIO_DIALOG), false);
        boolean isXtImportStock = TradeAuthManager.getInstance2().getUserInfo().isXTImportStock();

        logger.info("alreadyPopupDialog:{} , isXtImportStock:{}", alreadyPopupDialog, isXtImportStock);

        // The prompt needs both a flag that is still false and user info whose isXTImportStock is
        // false.
        if(!alreadyPopupDialog && !isXtImportStock){
            UserAccountData account = PortfolioUtils.getDefaultTradeAccount();
            BrokerPortfolioImporter importer = new BrokerPortfolioImporter( getContext());
            importer.showFirstImportPrompt(account);
        }
        settings.putBoolean4(self.buildKey(PreferenceKey.SHOW_IMPORT_BROKER_PORTFOLIO_DIALOG), true);

    }
    /**
     * Sends the flag as the only argument of a ChangeAllHoldingInfoRefStatus notification: true
     * when entering ALL_INVENTORY, false when leaving it or a treasury-stock group, and false when
     * the screen goes invisible.
     */
    private void notifyHoldingRefresh(boolean flag){

        List<Object> arg = new ArrayList<Object>();
        arg.add(flag);
        mHost.onModeWindowNotify(this, ModeAction.ChangeAllHoldingInfoRefStatus, arg, null);

    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        TradeServiceHost.removeStatusCallback(this);
        notifyHoldingRefresh(false);
    }

    /**
     * 切換到庫存群組(ALL_INVENTORY)或庫存股群組 => 通知更新庫存資訊
     */
    @Override
    public void onGroupSelected(final SymbolNode node, boolean hidden)
    {
        // Holding notifications run only when there is no current row yet or the new symbol
        // differs from it, ignoring case. Example: moving from ALL_INVENTORY to an ordinary group
        // sends false, while moving to a treasury-stock group queries its holdings instead.
        if (mCurrentGroupRowData == null ||
                (node!=null && !mCurrentGroupRowData.getSymbol().equalsIgnoreCase(node.getSymbol()))) {

            if ("ALL_INVENTORY".equalsIgnoreCase(node.getSymbol())) { // 庫存群組
                notifyHoldingRefresh(true);

            }else{
                if(mHost!=null && QuoteUtils.isTreasuryStock(node,  mHost.SymbolSvc())) {
                    switchQuoteView(node);
                }else{
                    if ((mCurrentGroupRowData != null && "ALL_INVENTORY".equalsIgnoreCase(mCurrentGroupRowData.getSymbol()))||
                            (mHost!=null && QuoteUtils.isTreasuryStock(mCurrentGroupRowData, mHost.SymbolSvc()))
                            ) {
                        notifyHoldingRefresh(false);
                    }
                }
            }
        }
        // The parent's selection handling runs in every case, after any holding notification.
        super.onGroupSelected(node, hidden);

        //判斷非登入狀態
        Pair2<UserAccountData, TradeAccount> result = findTradeAccount(node.getSymbol());
        if(result!=null && result.second!=null && result.second.getLoginState()!= LoginState.LOGINED){
            logger.info("onGroupSelected=> reset ui, account is not login:{}", result.second.getRowKey());
            mActiveQuoteViewController.refreshListView();
        }
    }

    private void switchQuoteView(SymbolNode node){
        // Without a matching account the host is not notified; otherwise the arguments are the
        // user data and then the trade account, in that order.
        Pair2<UserAccountData, TradeAccount> result = findTradeAccount(node.getSymbol());
        if(result == null){
            logger.info("TreasuryStock group selected, tradeAccount is null");
            return;
        }

        List<Object> arg = new ArrayList<Object>();
        arg.add(result.first);  // UserAccountData
        arg.add(result.second); // TradeAccount
        mHost.onModeWindowNotify(this, ModeAction.QueryAccountHoldingInfo, arg, null);

    }

    /**
     * get account from account manager, Maybe Null.
     */
    private Pair2<UserAccountData, TradeAccount> findTradeAccount(String accountId){

        // Searches saved user IDs in order, then each user's account data, then its trade
        // accounts, and returns the first account whose row key equals accountId exactly, with
        // case significant. Empty IDs, null lists and null entries are skipped, and no match gives
        // null.
        if(DjHelper.isNullOrEmpty(accountId)){
            return null;
        }
        ArrayList<String> ids = TradeAuthManager.getInstance2().getSavedUserIds();

        if(ids == null){
            return null;
        }

        for(int i=0; i<ids.size(); i++){
            String id = ids.get(i);
            if(DjHelper.isNullOrEmpty(id)){
                continue;
            }

            ArrayList<UserAccountData> datas = TradeAuthManager.getInstance2().getAccountsForUser(id);

            if(datas == null){
                continue;
            }

            for(int j=0; j<datas.size(); j++){

                UserAccountData item = datas.get(j);
                if(item == null){
                    continue;
                }

                ArrayList<TradeAccount> accounts = item.getAccounts();
                if(accounts==null){
                    continue;
                }

                for(int k=0; k<accounts.size(); k++){
                    TradeAccount account = accounts.get(k);
                    if(account!=null && account.getRowKey().equals(accountId)){
                        return new Pair2<>(item, account);
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onGroupEvent(Object groupRowData) {
        super.onGroupEvent(groupRowData);

        // Continues only for the KGI_FEATURED_PORTFOLIO_ROOT root, while the group ID finder is
        // not updating and a quote key is set.
        if(!"KGI_FEATURED_PORTFOLIO_ROOT".equalsIgnoreCase(mLastGroupRootID) ||
                mGroupIDFinder.isUpdateGroup() || DjHelper.isNullOrEmpty(mQuoteKeyStr)){
            return;
        }

        SymbolTree realSymbolGroupRoot = mHost.SymbolSvc().getSymbolTree(getSidebarType(mQuoteType));
        if (realSymbolGroupRoot == null) {
            return;
        }
        // If the quote key is a child of the loaded tree, the finder is told that the root is
        // ready; the tree is released either way once it has been fetched.
        if(realSymbolGroupRoot.findChild(mQuoteKeyStr)!=null){
            mGroupIDFinder.notifyGroupReady("KGI_FEATURED_PORTFOLIO_ROOT");
        }
        mHost.SymbolSvc().releaseGroup(realSymbolGroupRoot);

    }

    @Override
    protected void onGroupRowChanged(SymbolNode groupRowData) {

        // The treasury-stock check comes first and logs tag 2; rows under
        // KGI_FEATURED_PORTFOLIO_ROOT log 3, and every other row logs 1.
        if(mHost!=null && QuoteUtils.isTreasuryStock(groupRowData,  mHost.SymbolSvc())) {
            // 庫存
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_PORTFOLIO.getValue(), "2");
        }else if(isOptionGroup(groupRowData)){
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_PORTFOLIO.getValue(), "3");
        }else{
            UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_PORTFOLIO.getValue(), "1");
        }
    }

    protected boolean isOptionGroup(SymbolNode groupRowData ){
        // A null row, or a row with no node at level 1, counts as not an option group.
        if(groupRowData != null){
            // Treats a row as an option group when its node at level 1 is the featured portfolio
            // root.
            SymbolNode optionGroup = groupRowData.getNodeAtLevel(1);
            if(optionGroup != null && "KGI_FEATURED_PORTFOLIO_ROOT".equalsIgnoreCase(optionGroup.getSymbol())){
                return true;
            }
        }
        return false;
    }



    @Override
    public void onStatusChange(Object source, String connectionID, SpotConnectionManager.SpotStatus status, ConnectionInfo info) {
        logger.info("onStatusChange: {}", status);
        // Only connected states rerun the holding check; other status changes are just logged.
        if(SpotConnectionManager.SpotStatus.isConnectedState(status)){
            checkHoldingInfo();
        }
    }
}
