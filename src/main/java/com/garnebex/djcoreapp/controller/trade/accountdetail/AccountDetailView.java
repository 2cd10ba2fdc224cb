/*
 * Shows one trade account's detail screen: its masked ID in the title bar, its sub-account list,
 * and an action sheet for changing the password, logging out or deleting. setData receives a
 * Params2, registers listeners and hands the LoginInfo to the presenter, whose refreshView calls
 * back into showAccount. Action sheet choices are forwarded to the presenter, some only after a
 * confirm dialog. The presenter then answers through the View2 callbacks, which clear the loading
 * overlay, show a message or close the screen through the view controller. Subclasses supply the
 * presenter and fill the status container.
 */
package com.garnebex.djcoreapp.controller.trade.accountdetail;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccControllerImpl;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewDismissListener;
import com.garnebex.djcoreapp.controller.trade.account.ViewParam;
import com.garnebex.djcoreapp.controller.trade.modifypassword.ModifyPasswordView;
import com.garnebex.djcoreapp.controller.trade.modifypassword.browser.ChangePasswordBrowser;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易帳號詳細資料View abstract類別.
 */
public abstract class AccountDetailView extends FrameLayout implements
        KeyEventListener, AccountDetailContract.View2, ViewContainer, MatchReportCallbacks.MatchReportListener {
    private static final Logger logger = LoggerFactory.getLogger(AccountDetailView.class);

    /**
     * Tags attached to action sheet items; onSheetItemClick switches on them, so each value must
     * stay distinct.
     */
    protected static final int TAG_MODIFY_PASSWORD = 0;
    protected static final int TAG_LOGOUT_ACCOUNT = 1;
    protected static final int TAG_DELETE_ACCOUNT = 2;


    protected TradeAccControllerImpl mViewController;
    protected AccountDetailContract.Presenter mPresenter;
    protected TradeAccountManager mTradeAccountManager;

    protected RecyclerView mSubAccountListRecyclerView;
    protected AccountStatusAdapter mListAdapter;

    protected ViewGroup mStatusViewContainer;
    protected View mStatusViewDivider;

    private TitleBar mTitleBar;
    protected View mLoadingView;

    /**
     * Opens the web password-change page when the broker defines a web flow.
     */
    protected ChangePasswordBrowser mChangeMimaWebHelper = new ChangePasswordBrowser();

    /**
     * The only parameter type setData accepts; loginParam picks the account shown, and the view ID
     * also serves as the view key.
     */
    public static class Params2 implements ViewParam {
        private String mViewID;
        private Integer mAnimationID;
        public LoginInfo loginParam;

        public Params2(final String _viewID,
                       final Integer _animationID) {
            mViewID = _viewID;
            mAnimationID = _animationID;
        }
        @Override
        public String getViewID2() {
            return mViewID;
        }

        @Override
        public Integer getAnimationID() {
            return mAnimationID;
        }

        @Override
        public String getViewKey() {
            return mViewID;
        }
    }

    /**
     * createPresenter and bindStatusContainer are called from this constructor, so in a subclass
     * they run before that subclass's own field initializers. mPresenter is assigned before
     * initViews, so it is already set when bindStatusContainer runs.
     */
    public AccountDetailView(final Context context, TradeAccControllerImpl viewController) {
        super(context);

        mViewController = viewController;
        mTradeAccountManager = TradeAccountManager.getInstance();
        mPresenter = createPresenter();

        initViews();
    }

    protected abstract AccountDetailContract.Presenter createPresenter();

    protected void initViews() {
        // Inflated with attachToRoot true, so the findViewById calls that follow search this
        // view's own children.
        LayoutInflater.from(getContext()).inflate
                (AppResources.LayoutRes.layout_trade_account_detail, this, true);
        initTitleBar();
        initAccountList();
        initStatusView();

        mLoadingView = findViewById(AppResources.IdRes.id_common_loading_rootLayout);
    }

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle(AppResources.StringRes.trade_acc_login_status);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageResource(AppResources.DrawableRes.icon_28_g_16);
        mTitleBar.setRightImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before closing so further taps on the back arrow are ignored;
                // showAccountTitle enables it again.
                mTitleBar.setLeftImageEnabled(false);
                closeView();
            }
        });
    }

    private void initAccountList() {
        mListAdapter = new AccountStatusAdapter(getContext());
        mSubAccountListRecyclerView = (RecyclerView) findViewById(AppResources.IdRes.id_trade_acc_subAccountListView);
        mSubAccountListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mSubAccountListRecyclerView.setAdapter(mListAdapter);
    }

    protected void initStatusView() {
        mStatusViewDivider = findViewById(AppResources.IdRes.id_trade_account_detail_statusViewDivider);
        mStatusViewContainer = (ViewGroup) findViewById(AppResources.IdRes.id_trade_account_detail_statusViewContainer);
        bindStatusContainer(mStatusViewContainer);
    }

    protected abstract void bindStatusContainer(ViewGroup container);

    @Override
    public View getView() {
        return this;
    }

    /**
     * Returns false on key down; the back key is handled on key up instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key closes the screen and consumes the event; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeView();
            return true;
        }
        return false;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType pushMsgType) {
        closeView();
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }

    @Override
    public void setData(final Object param) {
        // Any other parameter type is ignored, and no listener is registered for it.
        if (!(param instanceof AccountDetailView.Params2))
        {
            return;
        }

        // These registrations are undone in recycle, so every setData that passes this check
        // should be paired with a recycle.
        MatchReportCallbacks.addListener(this);
        mTradeAccountManager.addListener(mAccRefreshListener);

        mPresenter.setLoginParam(((AccountDetailView.Params2) param).loginParam);

        mPresenter.refreshView();
    }

    @Override
    public void recycle() {
        MatchReportCallbacks.removeListener(this);
        mTradeAccountManager.removeListener(mAccRefreshListener);
    }

    /**
     * When the account manager fires onDismiss, the presenter is asked to reload the accounts.
     */
    private ViewDismissListener mAccRefreshListener = new ViewDismissListener() {
        @Override
        public void onDismiss() {
            mPresenter.reloadAccounts();
        }
    };

    @Override
    public void showAccount(LoginInfo loginParam) {
        // Order: title, then list, then reload, and only then hide the loading overlay and
        // re-enable the menu button.
        showAccountTitle(loginParam.mTSID, loginParam.mUserID);
        updateAccountList(loginParam);
        mPresenter.reloadAccounts();
        showContent();
    }

    private void showAccountTitle(String tsid, String userId) {
        // The real ID is registered with the masker before the display ID is asked for, so the
        // title shows the masked form.
        LoginIdMasker.putRealId(tsid, userId);
        mTitleBar.setTitle(LoginIdMasker.getDisplayId(tsid, userId));
        mTitleBar.setLeftImageEnabled(true);

        //還是用currentLogin的資料
        if (shouldShowLoginStatus()) {
            // The menu is hidden in this case because addSheetItems would add no items for it.
            mTitleBar.setRightImageVisible(false);
        }
    }

    /**
     * True only for the current account when its password cannot be changed. For example, with the
     * current account and no password support, addSheetItems adds no modify, logout or delete
     * item, so the sheet would be empty.
     */
    private boolean shouldShowLoginStatus() {
        if (!isCurrentAccount()) { //還是用currentLogin的資料
            return false;
        }
        return !canModifyPassword();
    }

    private void updateAccountList(LoginInfo loginParam) {
        // The password-change link in each row is always hidden here; the action sheet is the only
        // entry point for changing the password.
        if (mListAdapter != null) {
            mListAdapter.updateAccountStatus(loginParam);
            //預設false不改變密碼
            mListAdapter.setShowChangePassword(false);
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void showActionSheet() {
        // Built fresh on each tap, so its items reflect the account state at that moment.
        ActionSheet sheet = new ActionSheet(getContext())
                .create()
                .setCancelable(false)
                .setCancelOnTouchOutside(true);
        addSheetItems(sheet);
        sheet.show();
    }

    protected void addSheetItems(ActionSheet sheet) {
        // Current account: only "modify password", and only if the broker supports it. Another
        // account: "modify password" if sub-account change is supported, then "logout", then
        // "delete" only when hasTsid is false.
        boolean isCurrentAccount = isCurrentAccount();
        //還是用currentLogin的資料
        boolean shouldShowModifyPassword = (isCurrentAccount && canModifyPassword()) || (!isCurrentAccount && canChangeSubAccountPassword());
        if (shouldShowModifyPassword) { //顯示修改密碼
            sheet.addItem(getContext().getString(AppResources.StringRes.trade_acc_modify_password), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_MODIFY_PASSWORD);
        }
        if (!isCurrentAccount) { //帳號是非當前登入者時，顯示登出視窗
            sheet.addItem(getContext().getString(AppResources.StringRes.trade_acc_logout_this_trade_account), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_LOGOUT_ACCOUNT);
        }
        if (!isCurrentAccount && !mPresenter.hasTsid()) { //帳號是非當前登入者時，顯示刪除帳號視窗
            sheet.addItem(getContext().getString(AppResources.StringRes.trade_acc_delete_this_trade_account), ActionSheet.ItemColor.Normal, sheetItemClickListener, TAG_DELETE_ACCOUNT);
        }
    }

    private boolean isCurrentAccount() {
        return mPresenter.isCurrentAccount();
    }

    private boolean canModifyPassword() {
        return mPresenter.isPasswordChangeSupported();
    }

    private boolean canChangeSubAccountPassword() {
        return mPresenter.canChangeSubAccountPassword();
    }

    protected ActionSheet.OnItemClickListener sheetItemClickListener = new ActionSheet.OnItemClickListener() {
        @Override
        public void onItemClick2(int position, int actionItem) {
            onSheetItemClick(position, actionItem);
        }
    };

    /**
     * Tags that match no case are ignored.
     */
    protected void onSheetItemClick(int position, int actionItem) {
        switch (actionItem) {
            case TAG_MODIFY_PASSWORD: //執行修改密碼
                mPresenter.changePassword();
                break;
            case TAG_LOGOUT_ACCOUNT: //執行登出此帳戶
                confirmLogout();
                break;
            case TAG_DELETE_ACCOUNT: //刪除此交易帳號
                confirmDelete();
                break;
        }
    }

    /**
     * 登出週邊顯示
     */
    @Override
    public void showLoading() {
        mLoadingView.setVisibility(VISIBLE);
        mTitleBar.setRightImageEnabled(false);
    }

    /**
     * 登出完成後顯示
     */
    private void showContent() {
        mLoadingView.setVisibility(GONE);
        mTitleBar.setRightImageEnabled(true);
    }

    /**
     * Logout runs only after the user confirms; the result comes back through onLogoutSuccess or
     * showLogoutError.
     */
    private void confirmLogout() {
        DialogFactory.getInstance().createTitleMessageCancelDialogAlt(getContext())
                .setMessageRes(AppResources.StringRes.string_trade_acc_confirm_logout_account)
                .setConfirmClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.logout();
                    }
                })
                .apply();
    }

    //登出成功後關閉視窗
    @Override
    public void onLogoutSuccess() {
        showContent();
        closeView();
    }

    /**
     * The loading overlay is always removed, but a dialog appears only when the message is
     * non-empty; tsid, userID and code are not used here.
     */
    @Override
    public void showLogoutError(String tsid, String userID, String code, String message) {
        showContent();
        if (!DjHelper.isNullOrEmpty(message)) {
            showMessage(message);
        }
    }

    private void showMessage(String message) {
        DialogFactory.getInstance().createProgressDialog(getContext())
                .setMessage(message)
                .apply();
    }

    /**
     * Deletion runs only after the user confirms; removeAccount then calls onAccountDeleted.
     */
    private void confirmDelete() {
        DialogFactory.getInstance().createTitleMessageCancelDialogAlt(getContext())
                .setMessageRes(AppResources.StringRes.string_trade_acc_confirm_delete_account)
                .setConfirmClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.removeAccount();
                    }
                })
                .apply();
    }

    @Override
    public void onAccountDeleted() {
        closeView();
    }

    @Override
    public void onDeleteFailed() {
        // An empty detail string means only the base error text is shown.
        showDeleteError("");
    }

    protected void showDeleteError(String retMsg) {
        // With retMsg "X", the message becomes the base error text, a newline, then "X"; with a
        // null or empty retMsg only the base text is shown.
        String msg = getContext().getString(AppResources.StringRes.string_trade_acc_delete_account_error);
        if (!DjHelper.isNullOrEmpty(retMsg)) {
            msg += "\n" + retMsg;
        }
        showMessage(msg);
    }

    @Override
    public void showChangePasswordWeb(LoginInfo loginParam, String urlDefine) {
        mChangeMimaWebHelper.openChangePasswordPage(loginParam, urlDefine);
    }

    @Override
    public void showChangePasswordPage(LoginInfo loginParam) {
        // Hands a ModifyPasswordParam built from this account to the view controller's
        // removeAttachView.
        mViewController.removeAttachView(new ModifyPasswordView.ModifyPasswordParam(2, loginParam));
    }

    /**
     * Every exit path goes through here: the back key, the title bar arrow, a notification tap, a
     * successful logout and a deletion.
     */
    protected void closeView() {
        mViewController.release();
    }
}
