/*
 * Builds the trade account management screen from a title bar, a tab bar and one list view per
 * account type, all stacked in one container. Only the list for the selected tab is shown. The
 * title bar switches between an image-button mode (back, add-account sheet) and a text-button
 * delete mode (cancel, confirm delete). Confirming a delete gathers the marked accounts from every
 * list and hands them to the presenter, which calls showLoading and later hideLoading. hideLoading
 * then leaves delete mode and reloads the lists. setData registers the account-manager listener
 * and starts the lists; recycle removes both listeners and stops the lists.
 */
package com.garnebex.djcoreapp.controller.trade.accountoverview;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.ViewDismissListener;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListAdapter;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListView;
import com.garnebex.djcoreapp.controller.trade.account.manage.list.real.RealAccountView;
import com.garnebex.djcoreapp.controller.trade.account.manage.list.sim.SimAccountView;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.tab.DJTabBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountOverviewLayout extends FrameLayout implements KeyEventListener, ViewContainer, AccountOverviewContract.AccountOverviewView, MatchReportCallbacks.MatchReportListener {

    private AccountOverviewContract.AccountOverviewPresenter mPresenter;
    private ViewController mViewController;
    /**
     * Shared singleton that supplies every account checked by hasSubAccountsToDelete and fires the
     * dismiss events handled by mAccRefreshListener.
     */
    private TradeAccountManager mAccountManager = TradeAccountManager.getInstance();

    private TitleBar mTitleBar;
    private DJTabBar mDJTabBar;
    /**
     * A LinkedHashMap keeps iteration in AccountType declaration order, so lists are added to the
     * container, titled and collected in that order.
     */
    private Map<AccountType, AccountListView> mAccountTypeListViewMap;
    private View mLoadingView;
    /**
     * Null until the first tab click, so the RealAccount click made in refreshAccountLists always
     * passes the equality check and sets list visibility.
     */
    private AccountType mCurrentType = null;
    /**
     * Decides what the back key does in onKeyUp: leave delete mode, or navigate back.
     */
    private boolean mIsDeleteMode;
    /**
     * updateTitleBar disables the confirm-delete text button on entering delete mode; any list
     * reporting a marked account turns it back on, so confirming needs at least one mark.
     */
    private AccountListAdapter.AccountDeleteListener mDeleteItemChangeListener = new AccountListAdapter.AccountDeleteListener() {
        @Override
        public void onAccountDeleted(LoginInfo loginInfo) {
            mTitleBar.setRightTextEnabled(true);
        }
    };
    /**
     * Matches the clicked index against the TAG constants given to addItem. The first three open
     * other screens by view ID through the controller, while delete stays here and switches every
     * list into delete mode.
     */
    private ActionSheet.OnItemClickListener sheetItemClickListener = new ActionSheet.OnItemClickListener() {
        @Override
        public void onItemClick2(int group, int index) {
            switch (index){
                case TAG_ADD_REAL_ACCOUNT:{
                    mViewController.addAnimation("TRADE_ACC_SELECT_BROKER", null);
                    break;
                }
                case TAG_ADD_SIM_ACCOUNT:{
                    mViewController.addAnimation("TRADE_ACC_SELECT_GROUP", null);
                    break;
                }
                case TAG_SET_DEFAULT_ACCOUNT:{
                    mViewController.addAnimation("TRADE_ACC_SET_DEFAULT_ACCOUNT", null);
                    break;
                }
                case TAG_DELETE_ACCOUNT:{
                    setDeleteMode(true);
                    break;
                }
            }
        }
    };
    /**
     * Registered in setData and removed in recycle; each dismiss event from the account manager
     * refreshes every list.
     */
    private ViewDismissListener mAccRefreshListener = new ViewDismissListener() {
        @Override
        public void onDismiss() {
            reloadAccountLists();
        }
    };

    /**
     * Tags attached to the action sheet items and matched in sheetItemClickListener; the four
     * values must stay distinct.
     */
    private static final int TAG_ADD_REAL_ACCOUNT = 0;
    private static final int TAG_ADD_SIM_ACCOUNT = 1;
    private static final int TAG_SET_DEFAULT_ACCOUNT = 2;
    private static final int TAG_DELETE_ACCOUNT = 3;

    /**
     * Only builds views and the presenter; the account listener and list startup wait for setData.
     */
    public AccountOverviewLayout(Context context, ViewController viewController){
        super(context);
        mViewController = viewController;;
        mPresenter = createPresenter();
        initView(context);
    }

    private AccountOverviewContract.AccountOverviewPresenter createPresenter() {
        return new AccountOverviewPresenterImpl(this);
    }

    private void initView(Context context) {
        // Inflates into this layout itself, so the findViewById calls below resolve against the
        // inflated children.
        inflate(context, AppResources.LayoutRes.layout_trade_account_overview, this);

        setupTitleBar();
        // Must run before setupDJTabBar, which reads the keys of the map filled here to set the
        // tab titles.
        setAccountListContainer(context);
        setupDJTabBar(context);

        mLoadingView = findViewById(AppResources.IdRes.id_trade_account_overview_loadingLayout);
    }

    /**
     * The left image navigates back and the right image opens the add sheet. The text buttons
     * appear only in delete mode, where the left one cancels and the right one asks for
     * confirmation.
     */
    private void setupTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle(AppResources.StringRes.string_trade_account_manager);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageResource(AppResources.DrawableRes.drawable_28_g_16);
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        mTitleBar.setRightImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAccountSheet();
            }
        });
        mTitleBar.setLeftTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDeleteMode();
            }
        });
        mTitleBar.setRightTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });
    }

    private void setAccountListContainer(Context context) {
        ViewGroup container = (ViewGroup) findViewById(AppResources.IdRes.id_trade_account_overview_accountListContainer);
        mAccountTypeListViewMap = new LinkedHashMap<>();
        // Creates one list per AccountType, attaches the shared delete listener and adds its
        // content view to the container.
        for (AccountType accountType : AccountType.values()){
            AccountListView accountListView = createAccountTypeView(context, container, mViewController, accountType);
            accountListView.setDeleteListener(mDeleteItemChangeListener);
            container.addView(accountListView.getContentView());
            mAccountTypeListViewMap.put(accountType, accountListView);
        }
    }

    /**
     * Maps RealAccount and SimAccount to their list views; any other type yields null.
     */
    private AccountListView createAccountTypeView(Context context, ViewGroup container, ViewController viewController, AccountType accountType) {
        if(AccountType.RealAccount == accountType){
            return new RealAccountView(context, container, viewController);
        }

        if(AccountType.SimAccount == accountType){
            return new SimAccountView(context, container, viewController);
        }

        return null;
    }

    private void setupDJTabBar(final Context context) {
        mDJTabBar = (DJTabBar) findViewById(AppResources.IdRes.id_trade_account_overview_djTabBar);
        for (AccountType accountType : mAccountTypeListViewMap.keySet()){
            // Each tab is keyed by the enum constant's name, which lets onTabBarItemClick convert
            // the name back with valueOf.
            mDJTabBar.updateTabTitle(accountType.name(), context.getString(accountType.getNameRes()));
        }

        mDJTabBar.addTabClickListener(new DJTabBar.TabClickListener() {
            @Override
            public boolean onPreTabBarItemClick(int i, String s, View view) {
                return false;
            }

            @Override
            public void onTabBarItemClick(int i, String s, View view) {
                // The tab name is an AccountType name; a name that matches no constant would make
                // valueOf throw IllegalArgumentException.
                final AccountType targetBrandId = AccountType.valueOf(s);
                // Clicking the tab that is already selected changes nothing.
                if(mCurrentType == targetBrandId){
                    return;
                }

                mCurrentType = targetBrandId;
                // Shows the selected type's list and hides all the others, so exactly one list is
                // visible.
                for (AccountType accountType : mAccountTypeListViewMap.keySet()){
                    if(accountType == mCurrentType){
                        mAccountTypeListViewMap.get(accountType).show();
                    } else {
                        mAccountTypeListViewMap.get(accountType).hide();
                    }

                }
            }
        });
    }

    /**
     * Add-real and add-sim items are always listed. Set-default appears only when there is an
     * active account, and delete only when some account is not a system trade.
     */
    private void showAddAccountSheet() {
        ActionSheet sheet = new ActionSheet(getContext()).create().setCancelable(false).setCancelOnTouchOutside(true);
        sheet.addItem(getContext().getString(AppResources.StringRes.string_trade_account_addRealAccount), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_ADD_REAL_ACCOUNT);
        sheet.addItem(getContext().getString(AppResources.StringRes.string_trade_account_addSimAccount), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_ADD_SIM_ACCOUNT);
        if(canSetDefaultAccount()){
            sheet.addItem(getContext().getString(AppResources.StringRes.string_trade_account_setDefaultAccount), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_SET_DEFAULT_ACCOUNT);
        }
        if(hasSubAccountsToDelete()){
            sheet.addItem(getContext().getString(AppResources.StringRes.string_trade_account_deleteSubAccount), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_DELETE_ACCOUNT);
        }
        sheet.show();
    }

    private boolean canSetDefaultAccount() {
        // True when TradeAuthManager reports at least one active account.
        return !TradeAuthManager.getInstance2().getActiveAccounts().isEmpty();
    }

    private boolean hasSubAccountsToDelete() {
        // Returns true at the first account whose mTSID is not a system trade; with no accounts it
        // returns false.
        for(LoginInfo i : mAccountManager.getAllAccounts()){
            if(!DjHelper.isSysTrade(i.mTSID)){
                return true;
            }
        }

        return false;
    }

    private void showDeleteConfirmDialog() {
        DialogFactory.getInstance().createTitleMessageCancelDialogAlt(getContext()).setMessageRes(AppResources.StringRes.string_trade_account_confirm_delete_accounts).setConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is collected when confirm is clicked, not when the dialog opens,
                // so the latest marks are sent.
                mPresenter.deleteAccounts(collectSelectedAccounts());
            }
        }).apply();
    }

    /**
     * Joins each list's getDeletedList in map order, real accounts first and then sim; duplicates
     * are not removed.
     */
    private List<LoginInfo> collectSelectedAccounts(){
        List<LoginInfo> selectedList = new ArrayList<>();
        for (AccountListView accountListView : mAccountTypeListViewMap.values()){
            selectedList.addAll(accountListView.getDeletedList());
        }
        return selectedList;
    }

    /**
     * Used by the cancel text button and the back key; unlike a bare setDeleteMode(false), it also
     * reloads every list.
     */
    private void exitDeleteMode(){
        setDeleteMode(false);
        reloadAccountLists();
    }

    /**
     * Registers for match reports only while in delete mode and unregisters on leaving it. It
     * keeps the title bar and every list in the same mode.
     */
    private void setDeleteMode(boolean deleteMode){
        mIsDeleteMode = deleteMode;
        if(mIsDeleteMode){
            MatchReportCallbacks.addListener(this);
        } else {
            MatchReportCallbacks.removeListener(this);
        }
        updateTitleBar(mIsDeleteMode);
        for (AccountListView accountListView : mAccountTypeListViewMap.values()){
            accountListView.setDeleteMode(deleteMode);
        }
    }

    private void updateTitleBar(boolean enableDelete) {
        // The title reads "delete sub account" in delete mode and "account manager" otherwise.
        mTitleBar.setTitle(enableDelete ? AppResources.StringRes.string_trade_account_deleteSubAccount: AppResources.StringRes.string_trade_account_manager);
        if(enableDelete){
            mTitleBar.showTextButtons();
            // Confirm stays disabled until mDeleteItemChangeListener reports a marked account.
            mTitleBar.setRightTextEnabled(false);
        } else {
            mTitleBar.showImageButtons();
        }
    }

    @Override
    public void showLoading() {
        // Called by the presenter just before deletion starts, to cover the screen with the
        // loading view.
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Also ends delete mode and reloads the lists. The presenter calls this after deletion
        // finishes and for an empty selection, so the screen always returns to normal mode.
        mLoadingView.setVisibility(GONE);
        setDeleteMode(false);
        reloadAccountLists();
    }

    @Override
    public void setData(Object data) {
        // The data argument is ignored. This registers the refresh listener, then starts each list
        // and selects the RealAccount tab.
        mAccountManager.addListener(mAccRefreshListener);
        refreshAccountLists();
    }

    @Override
    public void recycle() {
        // Removes both listeners; removing the match report listener also covers the case where
        // delete mode was never entered.
        mAccountManager.removeListener(mAccRefreshListener);
        MatchReportCallbacks.removeListener(this);
        // stop all account list views
        Set<AccountType> types = mAccountTypeListViewMap.keySet();
        for(AccountType t : types){
            AccountListView c = mAccountTypeListViewMap.get(t);
            if(c != null){
                c.onStop();
            }
        }
    }

    /**
     * Calls onStart on each non-null list, then simulates a click on the RealAccount tab. Because
     * mCurrentType starts null, that click shows the real list and hides the others.
     */
    private void refreshAccountLists(){
        Set<AccountType> types = mAccountTypeListViewMap.keySet();
        for(AccountType t : types){
            AccountListView c = mAccountTypeListViewMap.get(t);
            if(c == null){
                continue;
            }
            c.onStart();
        }

        // default
        mDJTabBar.performTabClickByName(AccountType.RealAccount.name());
    }

    /**
     * Calls refresh on each list, unlike refreshAccountLists, which calls onStart and resets the
     * tab.
     */
    private void reloadAccountLists(){
        for(AccountListView accountListView : mAccountTypeListViewMap.values()){
            accountListView.refresh();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are never consumed here.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is handled; returning true consumes it, whichever branch runs.
        if(keyCode != KeyEvent.KEYCODE_BACK){
            return false;
        }

        if(mIsDeleteMode){
            exitDeleteMode();
        } else {
            navigateBack();
        }
        return true;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType message) {
        // reset UI after match report
        setDeleteMode(false);
        navigateBack();
    }

    private void navigateBack(){
        // Navigating back means resetting the view controller; back image, back key and match
        // report clicks all go through here.
        mViewController.reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getViewID() {
        // The ID this container reports, in the same form as the IDs passed to addAnimation.
        return "TRADE_ACC_OVERVIEW";
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }
}
