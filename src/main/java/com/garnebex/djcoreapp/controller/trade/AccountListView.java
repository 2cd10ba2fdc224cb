/*
 * Shows a list of trade accounts with close, edit and add buttons. It keeps two lists in step, one
 * AccountItemData and one AccountListItemView per LoginInfo from the manager's getAccounts(),
 * where entry i describes account i. Edit mode is toggled by the edit button. Deleting a row only
 * queues its LoginInfo. The queued accounts are logged out and removed from the manager when edit
 * mode is left, and dropped if the close button cancels instead. Login, add and query actions hand
 * control to the manager through setInputBounds with an action code, and most of them also stop
 * key-event delivery.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.button.XButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class AccountListView extends LinearLayout implements KeyEventListener, TradeKeyEventHandler, AccountListItemView.OnAccountItemListener, MatchReportCallbacks.MatchReportListener {
    private AccountListAdapter mAccListAdapter;
    private ListView mAccListView;
    private XButton mAddAccBtn;
    private XButton mCloseBtn;
    private XButton mEditBtn;
    private TradeAccViewContract mTradeAccManager;
    /**
     * The adapter holds this same list instance, so changes made to it in place reach the ListView
     * once notifyDataSetChanged is called.
     */
    private List<AccountListItemView> mAccItemViewList = new ArrayList();
    private List<AccountItemData> mAccItemDataList = new ArrayList();
    /**
     * Login records deleted in edit mode but not yet logged out or removed from the manager's
     * accounts.
     */
    private List<LoginInfo> mDeleteItemList = new ArrayList();
    private boolean mIsEditMode = false;
    /**
     * Set true by a row tap and false by the add button. loginByType reads it to choose between
     * code 10 and the mapped login code.
     */
    private boolean mIsFromItemView = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    /**
     * The manager must be stored before initViews runs, because initViews already calls
     * addAccountView on it.
     */
    public AccountListView(Context context, AttributeSet attrs, TradeAccViewContract tradeAccManager) {
        super(context, attrs);
        this.mTradeAccManager = tradeAccManager;
        initViews();
    }

    public AccountListView(Context context, TradeAccViewContract tradeAccManager) {
        this(context, null, tradeAccManager);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        // attachToRoot is true, so the inflated children become children of this LinearLayout, and
        // the findViewById calls below can find them.
        inflater.inflate(AppResources.LayoutRes.layout_trade_acc_display_edit, this, true);
        this.mCloseBtn = (XButton) findViewById(AppResources.IdRes.close_btn);
        // Style code 1 is the same code updateEditButton uses for an enabled edit button. It uses
        // 4 when the button is disabled.
        this.mTradeAccManager.addAccountView(this.mCloseBtn, 1);
        this.mCloseBtn.setPressedDrawable(this.mCloseBtn.getBackground(), true, false);
        this.mEditBtn = (XButton) findViewById(AppResources.IdRes.edit_btn);
        this.mEditBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Edit));
        this.mTradeAccManager.addAccountView(this.mEditBtn, 1);
        this.mEditBtn.setPressedDrawable(this.mEditBtn.getBackground(), true, false);
        this.mAddAccBtn = (XButton) findViewById(AppResources.IdRes.add_acc_btn);
        this.mAddAccBtn.setPressedDrawable(this.mAddAccBtn.getBackground(), true, false);
        this.mAccListView = (ListView) findViewById(AppResources.IdRes.acc_list);
        this.mAccListAdapter = new AccountListAdapter();
        this.mAccListAdapter.setAccItemListView(this.mAccItemViewList);
        this.mAccListView.setAdapter(this.mAccListAdapter);
        this.mAccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is set before the edit-mode check, so a tap made in edit mode still marks
                // the next login as coming from a row.
                AccountListView.this.mIsFromItemView = true;
                if (AccountListView.this.mIsEditMode) {
                    return;
                }
                // The position indexes getAccounts() directly. This holds because reloadItems
                // builds row i from account i.
                AccountListView.this.mTradeAccManager.showPage(position);
                // A logged-in account is logged out and the login flow restarts with code 8. A
                // logged-out account that is not embedded starts a login by its resolved type. A
                // logged-out embedded account only gets its page shown.
                if (AccountListView.this.mTradeAccManager.getAccounts().get(position).mIsLogined) {
                    AccountListView.this.logoutAccount(position);
                    AccountListView.this.startLogin();
                } else if (AccountListView.this.mTradeAccManager.getAccounts().get(position).mLoginType != LoginType.Embedded) {
                    AccountListItemView item = (AccountListItemView) view;
                    AccountListView.this.mTradeAccManager.setLoadingVisible(false);
                    AccountListView.this.loginByType(item.getUILoginType());
                }
            }
        });
        this.mAccListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // In edit mode a touch refreshes every row. Returning false lets the ListView go
                // on handling the touch.
                if (AccountListView.this.mIsEditMode) {
                    AccountListView.this.refreshItemViews();
                }
                return false;
            }
        });
        this.mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountListView.this.onCloseClicked();
            }
        });
        this.mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountListView.this.mIsEditMode = !AccountListView.this.mIsEditMode;
                // Queued deletions are committed before the views and the edit button are updated.
                // If no rows remain after that, a query is started with code 1.
                if (!AccountListView.this.mIsEditMode) {
                    AccountListView.this.commitDeletions();
                }
                AccountListView.this.setEditMode(AccountListView.this.mIsEditMode);
                AccountListView.this.refreshItemViews();
                AccountListView.this.updateEditButton();
                if (AccountListView.this.mAccItemDataList.size() == 0) {
                    AccountListView.this.startQuery();
                }
            }
        });
        this.mAddAccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountListView.this.mIsFromItemView = false;
                // Outside the default broker, exactly one account group preselects index 0 and
                // logs in with that broker's add-sub-user login type. If the broker is not found,
                // nothing more happens. Zero or several groups open the add-account flow. With the
                // default broker, the first row's login type is used, and an empty list does
                // nothing.
                if (!BaseApp.getInstance().getAppBuildInfo().isDefaultBroker()) {
                    List<SecurityLoginInfo> securityLoginInfoList = AccountListView.this.mTradeAccManager.getAccountGroups();
                    if (securityLoginInfoList.size() == 1) {
                        AccountListView.this.mTradeAccManager.setLoadingVisible(true);
                        AccountListView.this.mTradeAccManager.setInteractive(true);
                        AccountListView.this.mTradeAccManager.selectAccountIndex(0);
                        SecurityLoginInfo param = securityLoginInfoList.get(0);
                        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(param.getTSID());
                        if (broker != null) {
                            AccountListView.this.loginByType(LoginType.fromValue(broker.addSubUserLoginDefine.loginType));
                            return;
                        }
                        return;
                    }
                    AccountListView.this.startAddAccount();
                    return;
                }
                if (AccountListView.this.mAccItemViewList.size() > 0) {
                    AccountListItemView item = AccountListView.this.mAccItemViewList.get(0);
                    AccountListView.this.mTradeAccManager.setLoadingVisible(false);
                    AccountListView.this.mTradeAccManager.setInteractive(true);
                    AccountListView.this.loginByType(item.getUILoginType());
                }
            }
        });
        // With sub-accounts disabled by the build, both the add and the edit controls are hidden.
        if (AppContextHolder.getAppBuildInfo().mDisableAddSubAccount) {
            this.mAddAccBtn.setEnabled(false);
            this.mAddAccBtn.setVisibility(View.GONE);
            this.mEditBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 4 is KeyEvent.KEYCODE_BACK. Back behaves like the close button: it cancels
            // edit mode or closes the view.
            case 4:
                onCloseClicked();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDeleteModeEntered(int index) {
        // Every row is told which index entered delete mode, including the row that triggered it.
        for (int i = 0; i < this.mAccItemViewList.size(); i++) {
            this.mAccItemViewList.get(i).onOtherItemSelected(index);
        }
    }

    @Override
    public void onDeleteClicked(int index) {
        // The index must be valid for all three lists, because the data list shrinks while the
        // manager's accounts stay unchanged until commitDeletions.
        if (index < 0 || index >= this.mAccItemViewList.size() || index >= this.mAccItemDataList.size() || index >= this.mTradeAccManager.getAccounts().size()) {
            return;
        }
        // Only the local data list loses the entry. The manager's accounts keep it, so cancelling
        // can restore it through reloadItems. Row clicks are ignored in edit mode, so the index
        // mismatch this creates is not used for logins.
        AccountItemData deleteData = this.mAccItemDataList.remove(index);
        boolean isSecurityLoginMode = !BaseApp.getInstance().getAppBuildInfo().isDefaultBroker();
        this.mDeleteItemList.add(deleteData.getLoginParam());
        // The views are rebuilt so that indexes and the main account flag are recomputed after the
        // removal. Each view gets its login type resolved the same way as in reloadItems.
        this.mAccItemViewList.clear();
        for (int i = 0; i < this.mAccItemDataList.size(); i++) {
            AccountItemData item = this.mAccItemDataList.get(i);
            item.setIndex(i);
            // For example, deleting index 1 of three rows renumbers the remaining rows to 0 and 1.
            // With the default broker, row 0 stays the main account.
            item.setMainAccount(i == 0 && !isSecurityLoginMode);
            AccountListItemView itemView = new AccountListItemView(getContext(), this.mTradeAccManager, item);
            // Rebuilt rows keep the current edit mode. reloadItems does not set it.
            itemView.setEditMode(this.mIsEditMode);
            itemView.setAccListItemHandler(this);
            itemView.setUILoginType(resolveLoginType(item.getLoginParam().mTSID));
            this.mAccItemViewList.add(itemView);
        }
        this.mAccListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRegisterKeyEvent(boolean isSet) {
        if (isSet) {
            EventBus.register("CALLBACK_KEYEVENT", this);
        } else {
            EventBus.unregister("CALLBACK_KEYEVENT", this);
        }
    }

    @Override
    public void onDismiss2() {
        this.mCloseBtn.setEnabled(true);
        reloadItems();
        int count = this.mAccItemViewList.size();
        for (int i = 0; i < count; i++) {
            AccountListItemView itemView = this.mAccItemViewList.get(i);
            if (itemView != null) {
                itemView.hideDeleteButton();
            }
        }
        updateEditButton();
        this.mTradeAccManager.setInteractive(false);
        EventBus.register("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.addListener(this);
    }

    private void commitDeletions() {
        // A logout that throws is printed and skipped, so later deletions still run. The account
        // is removed from the manager's list by equals even when its logout failed.
        for (LoginInfo item : this.mDeleteItemList) {
            try {
                TradeAuthManager.getInstance2().logout(item, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mTradeAccManager.getAccounts().remove(item);
        }
        this.mDeleteItemList.clear();
    }

    /**
     * An empty list counts as all embedded, so updateEditButton disables editing when there are no
     * accounts.
     */
    private boolean allEmbedded() {
        Iterator<AccountItemData> it = this.mAccItemDataList.iterator();
        while (it.hasNext()) {
            AccountItemData item = it.next();
            if (item.getLoginParam().mLoginType != LoginType.Embedded) {
                return false;
            }
        }
        return true;
    }

    private void updateEditButton() {
        // Editing is disabled when the only row is the main account or every account is embedded.
        // With the default broker a single account is main, so editing is disabled. In
        // security-login mode no row is main, so a single non-embedded account stays editable.
        if ((this.mAccItemDataList.size() == 1 && this.mAccItemDataList.get(0).isMainAccount()) || allEmbedded()) {
            this.mTradeAccManager.addAccountView(this.mEditBtn, 4);
            this.mEditBtn.setPressedDrawable(this.mEditBtn.getBackground(), true, false);
            this.mEditBtn.setTextColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.trade_acc_disable_text));
            this.mEditBtn.setEnabled(false);
            return;
        }
        this.mTradeAccManager.addAccountView(this.mEditBtn, 1);
        this.mEditBtn.setPressedDrawable(this.mEditBtn.getBackground(), true, false);
        // -1 is 0xFFFFFFFF, which is opaque white.
        this.mEditBtn.setTextColor(-1);
        this.mEditBtn.setEnabled(true);
    }

    private void clearItems() {
        // Both lists are cleared in place, and the adapter is not notified here. reloadItems
        // notifies after refilling, but the close path calls this alone.
        if (this.mAccItemViewList.size() > 0) {
            for (AccountListItemView itemView : this.mAccItemViewList) {
            }
            this.mAccItemViewList.clear();
        }
        if (this.mAccItemDataList.size() > 0) {
            this.mAccItemDataList.clear();
        }
        System.gc();
    }

    /**
     * Builds one data item and one view per account, in the manager's order, so index i matches
     * account i. Only row 0 is marked main, and only with the default broker.
     */
    private void reloadItems() {
        clearItems();
        TradeDataManager.getInstance().getTradeCache();
        boolean isSecurityLoginMode = !BaseApp.getInstance().getAppBuildInfo().isDefaultBroker();
        for (int i = 0; i < this.mTradeAccManager.getAccounts().size(); i++) {
            LoginInfo loginInfo = this.mTradeAccManager.getAccounts().get(i);
            AccountItemData item = new AccountItemData();
            item.setIndex(i);
            item.setMainAccount(i == 0 && !isSecurityLoginMode);
            item.setLoginParam(loginInfo);
            this.mAccItemDataList.add(item);
            AccountListItemView itemView = new AccountListItemView(getContext(), this.mTradeAccManager, item);
            itemView.setAccListItemHandler(this);
            itemView.setUILoginType(resolveLoginType(loginInfo.mTSID));
            this.mAccItemViewList.add(itemView);
        }
        this.mAccListAdapter.notifyDataSetChanged();
    }

    /**
     * Falls back to PID when the broker is unknown or its login-type value cannot be parsed as a
     * number.
     */
    private LoginType resolveLoginType(String tsid) {
        LoginType uiLoginType = LoginType.PID;
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(tsid);
        if (broker != null) {
            try {
                return LoginType.fromValue(broker.addSubUserLoginDefine.loginType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return LoginType.PID;
            }
        }
        return uiLoginType;
    }

    private void refreshItemViews() {
        int count = this.mAccItemViewList.size();
        for (int i = 0; i < count; i++) {
            AccountListItemView itemView = this.mAccItemViewList.get(i);
            if (itemView != null) {
                itemView.refresh();
            }
        }
    }

    /**
     * Besides swapping labels and showing or hiding the add button, entering edit mode adds the
     * match-report listener and leaving it removes the listener.
     */
    private void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            this.mCloseBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Cancel));
            this.mEditBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Complete));
            this.mAddAccBtn.setVisibility(View.GONE);
            MatchReportCallbacks.addListener(this);
        } else {
            this.mCloseBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Close));
            this.mEditBtn.setText(ThemeManager.getInstance().getUIText(AppResources.StringRes.string_UIT_Edit));
            this.mAddAccBtn.setVisibility(View.VISIBLE);
            MatchReportCallbacks.removeListener(this);
        }
        int count = this.mAccItemViewList.size();
        for (int i = 0; i < count; i++) {
            AccountListItemView itemView = this.mAccItemViewList.get(i);
            if (itemView != null) {
                itemView.setEditMode(isEditMode);
            }
        }
    }

    private void onCloseClicked() {
        // In edit mode, close acts as cancel. Queued deletions are cleared first, so the
        // edit-button click that follows finds nothing to commit and only leaves edit mode, over
        // rows rebuilt from the unchanged accounts.
        if (this.mIsEditMode) {
            this.mDeleteItemList.clear();
            reloadItems();
            this.mEditBtn.callOnClick();
            return;
        }
        // Close stays disabled until onDismiss2 enables it again.
        this.mCloseBtn.setEnabled(false);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.removeListener(this);
        this.mTradeAccManager.refreshAccounts();
        clearItems();
    }

    private void startAddAccount() {
        // The first argument is the action code. Add account uses 2, relogin uses 8, query uses 1,
        // and login uses 10 or the code mapped from the login type.
        this.mTradeAccManager.setInputBounds(2, 3, 2, 5);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }

    private void loginByType(LoginType loginType) {
        int resultCode = TradeAccViewContract.LoginTypeCodes.toCode(loginType);
        // For example, the add button with SimID while the manager is editing sends 10. A row tap
        // with SimID sends the code mapped from SimID.
        if (!this.mIsFromItemView && loginType == LoginType.SimID && this.mTradeAccManager.isEditing()) {
            this.mTradeAccManager.setInputBounds(10, 3, 2, 5);
        } else {
            this.mTradeAccManager.setInputBounds(resultCode, 3, 2, 5);
        }
        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }

    private void startLogin() {
        this.mTradeAccManager.setInputBounds(8, 3, 2, 5);
        EventBus.unregister("CALLBACK_KEYEVENT", this);
    }

    private void startQuery() {
        // Unlike the other handoffs, a query keeps key-event registration.
        this.mTradeAccManager.setInputBounds(1, 3, 1, 5);
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType msgType) {
        // The close click that follows runs onCloseClicked. In edit mode that cancels the edits.
        // Otherwise it closes the view.
        EventBus.unregister("CALLBACK_KEYEVENT", this);
        MatchReportCallbacks.removeListener(this);
        this.mCloseBtn.performClick();
    }

    private void logoutAccount(int index) {
        // Reads the account from the manager's list by position, not from the local data list.
        LoginInfo param = this.mTradeAccManager.getAccounts().get(index);
        if (param != null) {
            String tsid = param.mTSID;
            String userID = param.mUserID;
            TradeAuthManager.getInstance2().logout(param, null);
        }
    }

    /**
     * Matches by equals and marks every matching row as logged out. It relies on data item i and
     * view i describing the same account.
     */
    public void setAccLogoutStatusByParam(LoginInfo loginParam) {
        for (int i = 0; i < this.mAccItemDataList.size(); i++) {
            AccountItemData item = this.mAccItemDataList.get(i);
            if (item.getLoginParam().equals(loginParam)) {
                this.mAccItemViewList.get(i).setLoginStatus(false, true, "");
            }
        }
    }

    public void refresh() {
        // reloadItems already notifies the adapter. The adapter is handed the same list instance
        // again.
        reloadItems();
        if (this.mAccListAdapter != null) {
            this.mAccListAdapter.setAccItemListView(this.mAccItemViewList);
            this.mAccListAdapter.notifyDataSetChanged();
        }
    }
}
