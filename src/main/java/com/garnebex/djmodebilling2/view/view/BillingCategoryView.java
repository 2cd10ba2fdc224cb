/*
 * Shows a grid of billing-query categories for the active trade account, with a toolbar for
 * picking that account, and sends a chosen category on to a billing page. Construction reads the
 * broker configuration and the billing helper, then inflates the layout and registers for account
 * events through loadData. Each refresh takes the current account from the helper and syncs the
 * toolbar to it. It then fills two TreeMaps keyed by account-type version code, one with every
 * menu the broker offers and one with the active account's menu, and rebuilds the grid. Account
 * events, toolbar clicks and external open requests all go through the helper's onAccountChanged,
 * refresh(true), or both.
 */
package com.garnebex.djmodebilling2.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.buttongridview.ButtonGridView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingCategoryView extends TradeBillingViewControllerBase implements
        AccountListener, KeyEventListener, MatchReportCallbacks.MatchReportListener,
        TradeQueryToolbarView.ButtonClickListener {

    private static final Logger logger = LoggerFactory.getLogger(BillingCategoryView.class);
    // -------------------- Variable --------------------
    protected final BrokerConfiguration mBrokerConfig;
    protected TradeQueryToolbarView mBillingToolbar;
    protected ButtonGridView mCategoryView;
    protected BillingModeBase mBillingHelper;
    /**
     * Passed to the grid's setEnabled on every rebuild.
     */
    private boolean mIsEnabled = true;
    /* Broker 下的所有 TabMenu */
    protected Map<Integer, BillingAccount> mTypeAllBillingMenuMap = new TreeMap<>();
    /* Broker 下用戶所持有的 TabMenu */
    protected Map<Integer, BillingAccount> mTypeBillingMenuMap  = new TreeMap<>();
    /**
     * When true, refresh keeps both menu maps instead of clearing them first.
     */
    private boolean mIsShowItemView = false; // 標記是否顯示子頁面
    /**
     * Set true when notifyReAuth finds no users left, and reset to false in notifyLogout.
     */
    private boolean mIsAllAccLogout = false;

    public BillingCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBrokerConfig = TradeDataManager.getInstance().getTradeCache();
        // initHelper also runs loadData, so the toolbar and grid children exist as soon as the
        // constructor returns.
        initHelper();
    }

    public BillingCategoryView(Context context) {
        this(context, null);
    }

    public void initHelper() {
        // The cast throws ClassCastException if the configured helper is not a BillingModeBase.
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        loadData();
    }

    /**
     * Pushes the inherited mActiveAccount into the helper; does nothing while no account is set.
     */
    public void updateBillingAccount() {
        if (mActiveAccount != null) {
            mBillingHelper.onAccountChanged(mActiveAccount);
        }
    }

    /**
     * Does nothing when isVisible is false. The steps must run in this order: the maps are
     * cleared, then the account is fixed, then the maps are refilled for that account, and only
     * then is the grid built from them.
     */
    public void refresh(boolean isVisible) {
        if (isVisible) {
            if (!mIsShowItemView)
                clearMenuMaps();
            // The helper, not the toolbar, decides the active account; the toolbar is changed only
            // when isSameAccount reports a different selection.
            mActiveAccount = mBillingHelper.getCurrentAccount();
            if (mBillingToolbar != null && mActiveAccount != null) {
                if (!mActiveAccount.isSameAccount(mBillingToolbar.getSelectedAccount())) {
                    mBillingToolbar.setSelectedTradeAccount(mActiveAccount);
                }
            }
            loadBrokerMenus();
            buildCategoryMenu();
        }
    }

    private void clearMenuMaps() {
        mTypeAllBillingMenuMap.clear();
        mTypeBillingMenuMap.clear();
    }

    @Override
    public void notifyLogout(final Object sender, final String tsId, final String pId) {
        logger.info("onTradeAccountAdded, {}", pId);
        try {
            List<?> accountDatas = AccountService.getInstance().getUsers();
            if (accountDatas != null) {
                // Only when exactly one user remains does its first trade account become active;
                // with several users mActiveAccount is left as it was.
                if (accountDatas.size() == 1) {
                    // 只剩一總帳號, 設為目前帳號
                    mActiveAccount = ((UserAccountData) accountDatas.get(0)).getAccounts().get(0);
                    mBillingHelper.onAccountChanged(mActiveAccount);
                }
            }
            mIsAllAccLogout = false;
            refresh(true);
        } catch (Exception e) {
            // Any exception is logged by message only, and if it is thrown before refresh the view
            // is not rebuilt.
            logger.error(e.getMessage());
        }
    }

    @Override
    public void notifyReAuth(final Object sender, final String tsId, final String pId) {
        logger.info("onTradeAccountRemoved {}", pId);
        try {
            List<?> accountDatas = AccountService.getInstance().getUsers();
            // With no users left the active account is cleared, so the refresh below builds an
            // empty grid.
            if (accountDatas.size() <= 0) {
                mActiveAccount = null;
                mIsAllAccLogout = true;
            }
            // If the active account can no longer be found, the first account of the first user
            // replaces it; an empty list throws inside the try and is only logged.
            if (mActiveAccount != null && AccountService.getInstance().findAccountInfo(mActiveAccount.getTSID(), mActiveAccount.getPID()) == null) {
                mActiveAccount = AccountService.getInstance().getUsers().get(0).getAccounts().get(0);
                mBillingHelper.onAccountChanged(mActiveAccount);
            }
            refresh(true);
        }catch (Exception e){
            logger.error(e.getMessage());
        }
    }

    @Override
    public void onButtonClick() {
        final TradeAccount account = mBillingToolbar.getSelectedAccount();

        // Compares references, so a different object for the same account still triggers a change
        // and a refresh.
        if (account == mActiveAccount)
            return;

        mBillingHelper.onAccountChanged(account);

        // refresh reads the account back from the helper, so the toolbar and grid follow whatever
        // onAccountChanged set.
        refresh(true);
    }

    @Override
    public void setTradeOrderActiveAccount(TradeAccount account) {
        super.setTradeOrderActiveAccount(account);
        refresh(true);
    }

    @Override
    public void setOpenTradePageOption(TradeParams params) {
        super.setOpenTradePageOption(params);
        String modeName = params.mBillingModeName;
        String modeIndex = params.mBillingModeIndex;
        int type = -1;
        if (modeName != null) {
            // Only the first character of the mode name selects the account type; its version code
            // is the key into mTypeAllBillingMenuMap.
            String st = modeName.substring(0, 1);
            type = AccountType.fromString(st).getVersionCode();
            // 先判斷目前帳號
            if ((mActiveAccount != null) && (type == mActiveAccount.getAccType().getVersionCode())) {
                mBillingHelper.onAccountChanged(mActiveAccount);
                type = mActiveAccount.getAccType().getVersionCode();
            } else {
                // 依帳號類型查找帳號
                List<TradeAccount> accountDatas = AccountService.getInstance().getAccountsByType(AccountType.fromString(st), null);
                if (accountDatas != null && accountDatas.size() > 0) {
                    mBillingHelper.onAccountChanged(accountDatas.get(0));
                    type = mActiveAccount.getAccType().getVersionCode();
                }
            }
            // The map is filled by the last refresh, so nothing opens if no refresh has loaded
            // this broker's menus yet.
            final BillingAccount BillingAccountMenu = mTypeAllBillingMenuMap
                    .get(type);
            if (BillingAccountMenu != null) {
                final List<BillingMenuItem> menuItemList = BillingAccountMenu.menuItemList;
                BillingMenuItem item;
                if (modeIndex != null) {
                    // modeIndex is a position in the menu list. A non-numeric or out-of-range
                    // value throws here, and this method does not catch it.
                    item = menuItemList.get(Integer.parseInt(modeIndex));
                } else {
                    // Builds a menu item for the link: for a mode name "A1" the id becomes
                    // "BILLINGA1" and the Url is taken from mCmdUrl.
                    item = new BrokerList().new Broker().new BillingConfig().new BillingMenuConfig().new BillingAccount().new BillingMenuItem();
                    item.id = "BILLING" + params.mBillingModeName;
                    item.Url = params.mCmdUrl;

                }
                // Passes true here, while a grid click passes false for the same argument.
                mBillingHelper.openBilling(BillingAccountMenu, item, true);
            }
        }
    }

    @Override
    public void loadData() {
        // Registers this view so notifyLogout and notifyReAuth reach it.
        AccountService.getInstance().addListener(this);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this as the attached parent, so the ids below are found among this view's
        // own children.
        inflater.inflate(R.layout.layout_trade_billing, this, true);
        mCategoryView = (ButtonGridView) findViewById(R.id.id_billing_category_view);
        mBillingToolbar = (TradeQueryToolbarView) findViewById(R.id.id_billing_account_list_view);
        mBillingToolbar.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mBillingToolbar.initView();
        mBillingToolbar.setOnButtonClickListener(this);
        mBillingToolbar.setAccountType(AccountType.None);
    }

    @Override
    public void onStart2() {
        // The match-report listener added here is removed in onPause, which a grid click also
        // calls.
        MatchReportCallbacks.addListener(this);
        updateBillingAccount();
        refresh(true);
    }

    @Override
    public void onPause() {
        MatchReportCallbacks.removeListener(this);
    }

    @Override
    public void notifyLoggedOut(Object sender, AccountListener.LogoutInfo info) {
    }

    @Override
    public void notifyLoginResult(Object sender, String tsId, String pId) {
    }

    @Override
    public void notifyLoginError(Object sender, String error) {
    }

    @Override
    public void notifyAccountChanged(Object sender, String tsId, boolean isMailChange) {
    }

    @Override
    public void notifyLogin(Object sender) {

    }

    @Override
    public void onDestroy2() {
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Always returns false.
        return false;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {
    }

    /**
     * Returns quietly with no account, no broker for its TSID, or no account list. The billing and
     * billingMenu fields are dereferenced without a null check.
     */
    private void loadBrokerMenus() {
        if (mActiveAccount == null)
            return;

        final BrokerList.Broker broker = mBrokerConfig.brokers.getBroker(mActiveAccount.getTSID());

        if (broker == null || broker.billing.billingMenu.accountList == null)
            return;

        // 放入所有提供項目之Map
        for (final BillingAccount accountMenu : broker.billing.billingMenu.accountList) {
            // If two menus share a type, the later one replaces the earlier one in the map.
            mTypeAllBillingMenuMap.put(accountMenu.type, accountMenu);
            // 根據用戶當前使用帳戶篩選
            if (accountMenu.type == mActiveAccount.getAccType().getVersionCode()) {
                mTypeBillingMenuMap.put(accountMenu.type, accountMenu);
            }
        }
    }

    /**
     * Names and items are added to the two lists in step, so button index i opens
     * supportMenuItemList item i. With no account or no matching menu, the grid gets an empty
     * list.
     */
    private void buildCategoryMenu() {
        List<String> mtlBillingCategoryNames = new ArrayList<String>();
        final List<BillingMenuItem> supportMenuItemList = new ArrayList<BillingMenuItem>();
        BillingAccount billingMenu = null;

        if (mActiveAccount != null) {
            billingMenu = findBillingMenu(mActiveAccount.getTSID(), mActiveAccount.getAccType());

            // 設定當前使用TabMenu
            if (billingMenu != null) {
                // 放入當前使用之Map
                mTypeBillingMenuMap.put(mActiveAccount.getAccType().getVersionCode(), billingMenu);

                // 取得子項目
                if (billingMenu.menuItemList != null) {
                    for (final BillingMenuItem menuItem : billingMenu.menuItemList) {
                        menuItem.id.replaceAll("BILLING", "");
                        supportMenuItemList.add(menuItem);
                        mtlBillingCategoryNames.add(menuItem.text);
                    }
                }
            }
        }

        /* 開啟帳務明細查詢首頁 */
        mCategoryView.setEnabled(mIsEnabled);
        mCategoryView.setCircularScroll(false);
        mCategoryView.setWrapContentHeight(true);
        mCategoryView.setEnableHighlightText(false);
        mCategoryView.setDatasource(mtlBillingCategoryNames);

        // Copied into a final local so the click handler below can capture it.
        final BillingAccount finalBillingMenu = billingMenu;
        mCategoryView.setBottonClickListener(new ButtonGridView.OnButtonClickListener() {

            @Override
            public void onButtonClick(int btnIndex) {
                // Detaches the match-report listener before leaving for the billing page.
                onPause();
                // 清除所有子頁面
                mBillingHelper.clearBillingViews();
                BillingMenuItem menuItem = supportMenuItemList.get(btnIndex);

                mBillingHelper.openBilling(finalBillingMenu, menuItem, false);
                TradeParams params = new TradeParams();
                params.mTradeMode = TradeParams.TradeMode.Billing;
                params.mAccountType = mActiveAccount.getAccType();
                String id = menuItem.id;
                // This one id is replaced by "2052" before the prefix is stripped.
                if (id.equalsIgnoreCase("BILLING_WITHDRAWING"))
                    id = "2052"; // 改用 2052 之 menuItem id
                // Strips "BILLING" and every underscore: "BILLING_ABC" becomes "_ABC" and then
                // "ABC".
                params.mBillingModeName = id.replace("BILLING", "")
                        .replace("_", "");
                // Router, 開啟
                mModeHost.onModeWindowNotify(this, ModeAction.OpenBillingPage, null, params);
            }
        });
    }

    /**
     * Returns the first menu whose type matches, whereas loadBrokerMenus keeps the last one for
     * each type. Returns null for a null or empty broker id, an unknown broker, or no match.
     */
    private BillingAccount findBillingMenu(final String brokerId,
                                               final AccountType accType) {
        if (!DjHelper.isNullOrEmpty(brokerId)) {
            final BrokerList.Broker broker = mBrokerConfig.brokers.getBroker(brokerId);

            if (broker != null && broker.billing.billingMenu.accountList != null) {
                for (final BillingAccount menu : broker.billing.billingMenu.accountList)
                    if (menu.type == accType.getVersionCode())
                        return menu;
            }
        }

        return null;
    }

}
