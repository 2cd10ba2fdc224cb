/*
 * Shows a grid of billing menu buttons for the active trading account. Construction reads the
 * broker configuration and the shared billing helper, then inflates the layout. Whenever the
 * active account is set, and on start, menus for all account types of the account's broker are
 * cached by type code and the grid is rebuilt from the menu matching the active account's type.
 * Tapping a button opens that billing item through the helper and asks the mode host to open a
 * billing page. setOpenTradePageOption opens a billing item directly, chosen by a one-character
 * account type prefix and an optional menu index. The view listens for match reports between
 * onStart2 and onPause.
 */
package com.garnebex.djcoreapp.mode.trade.more.billing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.BillingConfig.BillingMenuConfig.BillingAccount.BillingMenuItem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.widget.buttongridview.ButtonGridView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.view.TradeBillingViewControllerBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaqBillingCategoryView extends TradeBillingViewControllerBase implements KeyEventListener, MatchReportCallbacks.MatchReportListener{
    private static final Logger logger = LoggerFactory.getLogger(DaqBillingCategoryView.class);

    /**
     * Filled from the trade data manager's cache in initConfig; its brokers are looked up by the
     * account's TSID.
     */
    protected BrokerConfiguration mBrokerConfig;

    public DaqBillingCategoryView(Context context) {
        this(context, null);
    }

    /**
     * initConfig runs here, so the layout and its buttons exist before any setter below is called.
     */
    public DaqBillingCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initConfig();
    }

    protected ShadowTextView mManageAccountBtn;

    protected BillingModeBase mBillingHelper;
    protected ButtonGridView mCategoryView;

    private boolean mIsEnabled = true;
    /**
     * Keyed by account type code. The first map holds every account type of the broker, the second
     * only the active account's type.
     */
    private Map<Integer, BillingAccount> mTypeAllBillingMenuMap = new TreeMap<>();
    private Map<Integer, BillingAccount> mTypeBillingMenuMap = new TreeMap<>();
    private List<String> mEnableMenuItemList = new Vector<>();

    private boolean mIsShowItemView = false;
    private boolean mIsAllAccLogout = false;

    public void initConfig() {
        mBrokerConfig = TradeDataManager.getInstance().getTradeCache();
        mBillingHelper = (BillingModeBase) BillingConfigManager.getInstance().getBillingHelper();
        loadData();
    }

    /**
     * Does nothing when there is no active account.
     */
    public void reloadBillingAccount() {
        if (mActiveAccount!=null) {
            mBillingHelper.onAccountChanged(mActiveAccount);
        }
    }

    public void refreshMenu(boolean refreshData) {
        // The manage-account button is hidden when no account is active. Without refreshData, only
        // this visibility is updated.
        if (mManageAccountBtn!=null) mManageAccountBtn.setVisibility(mActiveAccount==null ? View.GONE : View.VISIBLE);
        if (refreshData) {
            // Maps are emptied before being refilled unless mIsShowItemView is set, so types from
            // an earlier broker do not linger.
            if (!mIsShowItemView) clearMenuMaps();
            fillAccountMenus();
            buildCategoryMenu();
        }
    }

    private void clearMenuMaps() {
        mTypeAllBillingMenuMap.clear();
        mTypeBillingMenuMap.clear();
    }

    @Override
    public void setTradeOrderActiveAccount(TradeAccount tradeOrderActiveAccount) {
        super.setTradeOrderActiveAccount(tradeOrderActiveAccount);

        // Each change of active account refills the maps and rebuilds the grid.
        refreshMenu(true);
    }

    @Override
    public void setOpenTradePageOption(TradeParams option) {
        super.setOpenTradePageOption(option);

        String billingModeName = option.mBillingModeName;
        String menuIndex = option.mBillingModeIndex;

        if (billingModeName!=null) {
            // Only the first character of the mode name selects the account type, so an empty name
            // throws on substring.
            int accountType = AccountType.fromString(billingModeName.substring(0,1)).getVersionCode();
            // When the type matches the active account, the helper is re-notified with that
            // account; otherwise it switches to the first account of the requested type.
            if (mActiveAccount!=null && accountType==mActiveAccount.getAccType().getVersionCode()) {
                mBillingHelper.onAccountChanged(mActiveAccount);
                accountType = mActiveAccount.getAccType().getVersionCode();
            } else {
                // switch account
                List<TradeAccount> accounts = AccountService.getInstance().getAccountsByType(AccountType.fromString(billingModeName.substring(0,1)), null);
                if (accounts!=null && accounts.size()>0) {
                    mBillingHelper.onAccountChanged(accounts.get(0));
                    // accountType is read again from mActiveAccount, so the map lookup below uses
                    // whichever account is active after the helper call.
                    accountType = mActiveAccount.getAccType().getVersionCode();
                }
            }
            // Uses the all-types map, so it finds a menu only if fillAccountMenus has already
            // stored that type for the broker.
            BillingAccount menu = mTypeAllBillingMenuMap.get(accountType);
            if (menu!=null) {
                List<BillingMenuItem> menuItemList = menu.menuItemList;
                BillingMenuItem item;
                if (menuIndex!=null) {
                    // menuIndex is a decimal, zero-based position in the menu list; a non-numeric
                    // value throws NumberFormatException and an out-of-range value throws
                    // IndexOutOfBoundsException.
                    int index = Integer.parseInt(menuIndex);
                    item = menuItemList.get(index);
                } else {
                    // no index given: create a menu item for the mode directly
                    item = new BrokerList().new Broker().new BillingConfig().new BillingMenuConfig().new BillingAccount().new BillingMenuItem();
                    // Prefixing "BILLING" gives the item the same id form as configured menu
                    // items.
                    item.id = "BILLING" + option.mBillingModeName;
                    item.Url = option.mCmdUrl;
                }
                // Opened with true here, whereas a tap on the grid opens with false.
                mBillingHelper.openBilling(menu, item, true);
            }
        }
    }

    @Override
    public void loadData() {
        final LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated directly into this view, so findViewById below searches its children.
        inflater.inflate(AppResources.LayoutRes.layout_daq_billing_category, DaqBillingCategoryView.this, true);

        mCategoryView = (ButtonGridView) findViewById(AppResources.IdRes.id_billing_category_view);
        mManageAccountBtn = findViewById(AppResources.IdRes.id_billing_category_manage_account_btn);

        mManageAccountBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener, not the view, is passed as the source of the
                // notification.
                mBillingHelper.getBillingModel().notifyModeWindow(this, ModeAction.OpenTradeAccount, null, null, false);
            }
        });
    }

    @Override
    public void onStart2() {
        // Registered here and removed in onPause, which also runs on every grid tap.
        MatchReportCallbacks.addListener(this);

        reloadBillingAccount();
        refreshMenu(true);
    }

    @Override
    public void onPause() {
        MatchReportCallbacks.removeListener(this);
    }

    /**
     *    Fill menus for all account types of the active account's broker.
     */
    private void fillAccountMenus() {
        if (mActiveAccount!=null) {
            // Every menu of the broker is stored by type, so a later menu with the same type
            // replaces an earlier one.
            Broker broker = mBrokerConfig.brokers.getBroker(mActiveAccount.getTSID());
            if (broker!=null) {
                if (broker.billing.billingMenu.accountList!=null) {
                    for (BillingAccount menu : broker.billing.billingMenu.accountList) {
                        mTypeAllBillingMenuMap.put(menu.type, menu);
                        if (menu.type==mActiveAccount.getAccType().getVersionCode()) {
                            mTypeBillingMenuMap.put(menu.type, menu);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier list; the enabled flag is applied to the grid the next time
     * buildCategoryMenu runs.
     */
    public void setEnableMenuItems(String [] menuItemIds, boolean isEnable) {
        mEnableMenuItemList.clear();
        mEnableMenuItemList.addAll(Arrays.asList(menuItemIds));
        mIsEnabled = isEnable;
    }

    private void buildCategoryMenu() {
        // Parallel lists: the item and its button text share an index, so a button position
        // selects the matching item. With no active account or no matching menu, both stay empty
        // and the grid shows no buttons.
        final List<BillingMenuItem> supportMenuItemList = new ArrayList<BillingMenuItem>();
        final List<String> menuShowList = new ArrayList<String>();

        final BillingAccount billingMenu;
        if (mActiveAccount!=null) {
            billingMenu = findBillingMenu(mActiveAccount.getTSID(), mActiveAccount.getAccType());
            if (billingMenu!=null) {
                // Also records the found menu in the active-type map, keyed by the active
                // account's type code.
                mTypeBillingMenuMap.put(mActiveAccount.getAccType().getVersionCode(), billingMenu);

                if(billingMenu.menuItemList != null) {
                    for(BillingMenuItem item : billingMenu.menuItemList) {
                        String menuId = item.id.replaceAll("BILLING", "");

                        supportMenuItemList.add(item);
                        menuShowList.add(item.text);
                    }
                }
            }
        } else {
            billingMenu = null;
        }

        mCategoryView.setEnabled(mIsEnabled);
        mCategoryView.setCircularScroll(false);
        mCategoryView.setWrapContentHeight(true);
        mCategoryView.setEnableHighlightText(false);

        // One button is created per entry of menuShowList, in list order.
        mCategoryView.setDatasourceWithResId(AppResources.LayoutRes.layout_billing_gridview_xbutton, menuShowList);
        mCategoryView.setBottonClickListener(new ButtonGridView.OnButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // Stops listening for match reports before a billing page opens.
                onPause();
                if (mActiveAccount!=null) {
                    mBillingHelper.clearBillingViews();

                    // The position indexes supportMenuItemList, which is parallel to the button
                    // texts.
                    BillingMenuItem item = supportMenuItemList.get(position);
                    mBillingHelper.openBilling(billingMenu, item, false);

                    TradeParams option = new TradeParams();
                    option.mTradeMode = TradeParams.TradeMode.Billing;
                    option.mAccountType = mActiveAccount.getAccType();
                    String billingId = item.id;
                    // BILLING_WITHDRAWING is opened as mode 2052
                    option.mBillingModeName = (billingId.equalsIgnoreCase("BILLING_WITHDRAWING") ? "2052" : billingId).replace("BILLING","").replace("_","");
                    // The anonymous listener is passed as the source of the notification.
                    mModeHost.onModeWindowNotify(this, ModeAction.OpenBillingPage, null, option);
                }
            }
        });
    }

    /**
     * Returns the first menu whose type equals the account type code; it returns null for an empty
     * broker ID, an unknown broker, a missing account list or no match.
     */
    private BillingAccount findBillingMenu(final String brokerId, final AccountType accountType) {
        if (!DjHelper.isNullOrEmpty(brokerId)) {
            Broker broker = mBrokerConfig.brokers.getBroker(brokerId);
            if (broker!=null) {
                if (broker.billing.billingMenu.accountList!=null) {
                    for (BillingAccount menu : broker.billing.billingMenu.accountList) {
                        if (menu.type==accountType.getVersionCode()) {
                            return menu;
                        }
                    }
                }
            }
        }
        return null;
    }

    public int getMenuItemCount() {
        // Returns 0 until the grid has an adapter.
        if (mCategoryView.getAdapter()!=null) {
            return mCategoryView.getAdapter().getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onDestroy2() {

    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType type) {

    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Always returns false.
        return false;
    }
}
