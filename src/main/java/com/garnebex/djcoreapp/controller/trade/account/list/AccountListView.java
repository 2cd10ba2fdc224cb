/*
 * Builds the trade account management screen: a main account row, a sub-account list in a
 * RecyclerView, and a title bar whose buttons change with a delete mode. Data comes from the
 * presenter created in the constructor into showAccounts, which tags the main row with its
 * LoginItem, fills the adapter with the remaining items and fetches certificate status when none
 * is cached. Clicks on the main row and on list items share one listener that opens the detail
 * view or a login dialog. Delete mode is held in one flag and switched only through setDeleteMode,
 * which also registers or removes this view as a match-report listener and refreshes the presenter
 * on exit.
 */
package com.garnebex.djcoreapp.controller.trade.account.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoreapp.controller.trade.account.login.spinner.LoginDialog;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailView;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListAdapter;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 類別作用：帳號清單的 View
 */

public class AccountListView extends FrameLayout implements KeyEventListener, AccountContract.View2,
        ViewContainer, MatchReportCallbacks.MatchReportListener {

    /**
     * Created in initTitleBar and reconfigured by updateTitleBar whenever delete mode changes.
     */
    private TitleBar mTitleBar;

    /**
     * Receives user actions and calls back into this view through AccountContract.View2; it is
     * started in setData and stopped in recycle.
     */
    private AccountContract.Presenter mPresenter;
    /**
     * Holds only the sub-account items, meaning every item after the first one passed to
     * showAccounts.
     */
    private AccountListAdapter mListAdapter;
    private RecyclerView mRecyclerView;
    private ImageView mAddSubAccountImageView;
    private ImageView mDeleteSubAccountImageView;
    private TextView mCAValidateTextView;
    private TextView mAccountTextView;
    /**
     * Assigned before initView runs, because initAccountViews and initListView attach this same
     * listener to the main row and the adapter.
     */
    private View.OnClickListener mItemClickListener;
    /**
     * Changed only in setDeleteMode; onKeyUp reads it to decide whether Back leaves delete mode or
     * leaves the screen.
     */
    private boolean mIsDeleteMode;
    /**
     * Navigation host used here for going back, opening the detail view and starting the named
     * animations.
     */
    private ViewController mViewController;
    private View mLoadingView;

    private View mAccountLayout;
    private View mAddSubAccountLayout;
    private View mSetDefaultAccountLayout;
    private View mSubAccountTitleLayout;

    /**
     * Shared by the add icon in the sub-account title and the larger add-account row, so both ask
     * the presenter to add an account.
     */
    private View.OnClickListener addSubAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            mPresenter.addAccount();
        }
    };

    public AccountListView(Context context, ViewController viewController) {
        super(context);

        // Attached to the main row and to the adapter rows; the clicked view's tag must be a
        // LoginItem, otherwise the click is ignored.
        mItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!(view.getTag() instanceof LoginItem)) {
                    return;
                }

                LoginInfo params = ((LoginItem) view.getTag()).getLoginParam();

                // A logged-in account opens its detail page; any other account gets a login dialog
                // built from the same LoginInfo.
                if (params.mIsLogined) {
                    showAccountDetail(params);
                } else {
                    showLoginDialog(params);
                }
            }
        };

        mViewController = viewController;

        // The presenter is created before initView, so it already exists when any button listener
        // set up there can fire.
        mPresenter = createPresenter(this);

        initView(context);
    }

    private AccountContract.Presenter createPresenter(AccountContract.View2 view) {
        return new BaseAccountPresenter(view);
    }

    private void initView(Context context) {
        // Inflates into this FrameLayout; every findViewById in the init methods depends on those
        // ids existing in that layout.
        inflate(context, AppResources.LayoutRes.layout_xt_trade_account_list, this);
        setBackgroundResource(AppResources.ColorRes.color_default_79);

        // All fields that setDeleteMode touches are assigned by these init calls, so setDeleteMode
        // must not run before initView finishes.
        initTitleBar();

        // 帳號資訊
        initAccountViews();

        // 子帳號
        initSubAccountViews();

        // 子帳號清單
        initListView();

        // 設為預設
        initSetDefaultButton();

        // 讀取畫面
        mLoadingView = findViewById(AppResources.IdRes.id_common_loading_rootLayout);
    }

    /**
     * 初始化 TitleBar
     */
    private void initTitleBar() {

        TradeAuthManager authManager = TradeAuthManager.getInstance2();
        TradeDataManager tdm = TradeDataManager.getInstance();
        // The broker is looked up by the logged-in user's TSID, and its name is formatted into the
        // initial title.
        Broker broker = tdm.getTradeCache().brokers.findBroker(authManager.getUserInfo().getTSID());

        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle(getContext().getString(AppResources.StringRes.string_trade_account_xxx_account_manager, broker.name));
        // Left image goes back and right text asks for logout confirmation; updateTitleBar later
        // toggles which title bar controls are visible.
        mTitleBar.showImageButtons();
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        mTitleBar.setRightImageVisible(false);


        mTitleBar.setRightTextVisible(true);
        mTitleBar.setRightText(getContext().getString(AppResources.StringRes.trade_acc_logout_btn));
        mTitleBar.setRightTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutDialog.showLogoutConfirm(getContext());
            }
        });
        // updateTitleBar makes the left text visible only in delete mode, so this listener serves
        // only to cancel that mode.
        mTitleBar.setLeftTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDeleteMode(false);
            }
        });

    }

    private void goBack() {
        // Resets the controller; used by the Back key, the title bar's left image and a
        // match-report notification click.
        mViewController.reset();
    }

    ////////////////////////////////////////////////////////

    /**
     * 初始化帳號資訊 View
     */
    private void initAccountViews() {
        mAccountLayout = findViewById(AppResources.IdRes.id_trade_acc_accountLayout);
        // The main row shares the item listener, and showAccounts stores the main account's
        // LoginItem as this row's tag for that listener.
        mAccountLayout.setOnClickListener(mItemClickListener);
        mAccountTextView = (TextView) findViewById(AppResources.IdRes.id_trade_acc_accountTextView);
        mCAValidateTextView = (TextView) findViewById(AppResources.IdRes.id_trade_acc_validateTextView);
    }

    /**
     * 顯示某筆帳號的詳細頁面
     */
    private void showAccountDetail(LoginInfo params) {
        // The detail view receives the clicked account's LoginInfo through Params2 with the id
        // "TRADE_ACC_DETAIL_REAL".
        AccountDetailView.Params2 params2 = new AccountDetailView.Params2("TRADE_ACC_DETAIL_REAL", 2);
        params2.loginParam = params;
        mViewController.removeAttachView(params2);
    }

    /**
     * 顯示指定帳號的登入窗
     */
    private void showLoginDialog(LoginInfo params) {
        LoginDialog.LoginDialogParams params2 = new LoginDialog.LoginDialogParams();
        // Reuses the tagged LoginInfo so the dialog targets the clicked account.
        params2.loginParam = params;

        LoginDialog dialog = new LoginDialog(getContext(), params2);
        dialog.dismissSafely();
    }

    ////////////////////////////////////////////////////////

    /**
     * 初始化子帳號 View
     */
    private void initSubAccountViews() {
        mSubAccountTitleLayout = findViewById(AppResources.IdRes.id_trade_acc_subAccountTitleLayout);

        mAddSubAccountImageView = (ImageView) findViewById(AppResources.IdRes.id_trade_acc_addSubAccountImageView);
        mAddSubAccountImageView.setOnClickListener(addSubAccountClickListener);

        mDeleteSubAccountImageView = (ImageView) findViewById(AppResources.IdRes.id_trade_acc_deleteSubAccountImageView);
        mDeleteSubAccountImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting is routed to a named animation on the controller rather than calling
                // setDeleteMode directly.
                mViewController.addAnimation("TRADE_ACC_DELETE_ACCOUNT", null);
            }
        });
    }

    ////////////////////////////////////////////////////////

    @Override
    public void showBrokerLimit() {
        // Presenter callback that shows a tip saying the broker supports only one account.
        ToastHelper.show(getContext(), getContext().getString(AppResources.StringRes.string_trade_account_only_one_account_supported_tip), 2000);
    }

    @Override
    public void openAddAccount(LoginDialog.LoginDialogParams params) {
        // Presenter callback; the presenter supplies the dialog parameters for the new account.
        LoginDialog dialog = new LoginDialog(getContext(), params);
        dialog.dismissSafely();
    }

    /**
     * 是否為刪除模式
     */
    private void setDeleteMode(boolean isDelete) {

        mIsDeleteMode = isDelete;

        if (mIsDeleteMode) {
            // The listener is registered only while delete mode lasts, so a match-report
            // notification click can cancel it.
            MatchReportCallbacks.addListener(this);
        } else {
            MatchReportCallbacks.removeListener(this);
        }

        // Title, main row, default button and adapter are updated together so they never disagree
        // about the mode.
        updateTitleBar(mIsDeleteMode);

        // 主帳號是否能點選
        mAccountLayout.setEnabled(!mIsDeleteMode);

        // 刪除模式下隱藏「設為預設」
        mSetDefaultAccountLayout.setVisibility(mIsDeleteMode ? GONE : VISIBLE);

        // The adapter must be told the mode and then notified so each row rebinds with or without
        // its delete state.
        mListAdapter.setDeleteMode(mIsDeleteMode);
        mListAdapter.notifyDataSetChanged();

        // Leaving delete mode reloads the accounts; entering it keeps the current list so
        // selections in the adapter survive.
        if (!mIsDeleteMode) {
            mPresenter.refresh();
        }
    }

    /**
     * 更新標題列
     *
     * @param isDeleteMode true:刪除模式
     */
    private void updateTitleBar(boolean isDeleteMode) {

        // In delete mode the title becomes the delete title; otherwise the plain manager title is
        // used instead of the broker-formatted one from initTitleBar.
        mTitleBar.setTitle(isDeleteMode
                ? AppResources.StringRes.string_trade_account_deleteSubAccount
                : AppResources.StringRes.string_trade_account_manager);

        if (isDeleteMode) {

            // In delete mode the left text cancels and the right text saves; outside it the left
            // image goes back and the right text logs out again.
            mTitleBar.setLeftTextVisible(true);
            mTitleBar.setLeftImageVisible(false);
            mTitleBar.setRightText(getContext().getString(AppResources.StringRes.string_titleBar_save));
            // Each call sets a new listener over the previous one, so the right text always acts
            // for the current mode.
            mTitleBar.setRightTextClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });

        } else {

            mTitleBar.setLeftTextVisible(false);
            mTitleBar.setLeftImageVisible(true);
            mTitleBar.setRightText(getContext().getString(AppResources.StringRes.trade_acc_logout_btn));
            mTitleBar.setRightTextClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogoutDialog.showLogoutConfirm(getContext());
                }
            });
        }

    }

    /**
     * 刪除模式：確定 dialog
     */
    private void confirmDelete() {

        // Nothing is deleted until the user confirms; cancelling leaves both delete mode and the
        // selection untouched.
        DialogFactory.getInstance().createTitleMessageCancelDialogAlt(getContext())
                .setMessageRes(AppResources.StringRes.string_trade_account_confirm_delete_accounts)
                .setConfirmClickListener( new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's delete list, gathered while in delete mode, is handed to
                        // the presenter.
                        mPresenter.deleteAccounts(mListAdapter.getDeleteList());
                    }
                })
                .apply();
    }

    ////////////////////////////////////////////////////////

    /**
     * 初始化子帳號清單
     */
    private void initListView() {
        mListAdapter = new AccountListAdapter(getContext());
        mListAdapter.setItemClickListener(mItemClickListener);

        mRecyclerView = (RecyclerView) findViewById(AppResources.IdRes.id_xt_trade_account_accountListRecyclerView);
        // Vertical list of sub-accounts; its rows use the same click listener as the main account
        // row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mListAdapter);

        mAddSubAccountLayout = findViewById(AppResources.IdRes.id_trade_acc_addSubAccountLayout);
        // Shown by showAccounts only when there are no sub-accounts and the user's broker is not
        // TISC.
        mAddSubAccountLayout.setOnClickListener(addSubAccountClickListener);

    }

    ////////////////////////////////////////////////////////

    /**
     * 初始化「設為預設」Button
     */
    private void initSetDefaultButton() {
        mSetDefaultAccountLayout = findViewById(AppResources.IdRes.id_trade_acc_setDefaultAccountLayout);
        Button setDefaultAccountButton = (Button) findViewById(AppResources.IdRes.id_trade_acc_setDefaultAccountButton);
        setDefaultAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultAccount();
            }
        });
    }

    private void setDefaultAccount() {
        // Setting the default account is routed to a named animation on the controller.
        mViewController.addAnimation("TRADE_ACC_SET_DEFAULT_ACCOUNT", null);
    }

    ////////////////////////////////////////////////////////

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed: in delete mode it only leaves that mode, otherwise it goes
        // back; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsDeleteMode) {
                setDeleteMode(false);
            } else {
                goBack();
            }
            return true;
        }

        return false;
    }

    @Override
    public void setData(Object data) {
        // The data argument is ignored; the presenter is started and then asked to load the
        // accounts.
        mPresenter.start();
        mPresenter.refresh();
    }

    @Override
    public void recycle() {
        mPresenter.stop();
        // Removing the listener here covers the case where the view is recycled while still in
        // delete mode.
        MatchReportCallbacks.removeListener(this);
    }

    @Override
    public void showAccounts(List<ItemType> itemList) {

        // The list must be non-empty and its first item must be a LoginItem for the main account,
        // or this cast and get fail.
        LoginItem accountItem = (LoginItem) itemList.get(0);
        mAccountLayout.setTag(accountItem);

        showAccountInfo(accountItem.getLoginParam(), accountItem.getCertResult());

        List<ItemType> subAccountItems = new ArrayList<ItemType>();

        if (itemList.size() > 1) {
            // For example, three items give the main account at index 0 and two sub-accounts from
            // indexes 1 and 2; subList is a view backed by itemList, not a copy.
            subAccountItems = itemList.subList(1, itemList.size());
        }

        /* 若子帳號清單為空：
            券商只支援單一帳號：不顯示「管理子帳號」與「新增帳號」按鈕；
            券商支援多帳號：不顯示「管理子帳號」，顯示「新增帳號」按鈕。
            */
        if (subAccountItems.isEmpty()) {

            TradeAuthManager authManager = TradeAuthManager.getInstance2();

            // A TISC user sees neither the sub-account title nor the add row; users of other
            // brokers see both so a first sub-account can be added.
            if (TradeSystem.TISC.matchesId(authManager.getUserInfo().getTSID())) {
                mSubAccountTitleLayout.setVisibility(GONE);
                mAddSubAccountLayout.setVisibility(GONE);
            } else {
                mSubAccountTitleLayout.setVisibility(VISIBLE);
                mAddSubAccountLayout.setVisibility(VISIBLE);
            }

            // With no sub-accounts the add and delete icons and the list are hidden whatever the
            // broker.
            mAddSubAccountImageView.setVisibility(GONE);
            mDeleteSubAccountImageView.setVisibility(GONE);
            mRecyclerView.setVisibility(GONE);

        } else {
            mSubAccountTitleLayout.setVisibility(VISIBLE);
            mAddSubAccountImageView.setVisibility(VISIBLE);
            mDeleteSubAccountImageView.setVisibility(VISIBLE);
            // Once sub-accounts exist, adding goes through the icon in the title, so the large add
            // row is hidden.
            mAddSubAccountLayout.setVisibility(GONE);

            mRecyclerView.setVisibility(VISIBLE);
        }

        // An empty list is still passed so the adapter drops rows left from a previous call.
        mListAdapter.setAccountDataList(subAccountItems);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 顯示帳號資訊
     */
    private void showAccountInfo(LoginInfo params, ICertOperationResult certResult) {

        mAccountTextView.setText(params.mDisplayUserName);

        // A result cached on the LoginItem from an earlier lookup is shown at once and no new
        // request is made.
        if (certResult != null) {
            showCertResult(certResult);
            return;
        }

        // Clears the previous text and restores the light grey colour first, so an account without
        // a CA lookup shows an empty, neutral field.
        mCAValidateTextView.setText("");
        mCAValidateTextView.setTextColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.color_default_FFB3B3B3));

        String tsid = params.mTSID;
        String account = params.mUserID;

        // The main account is found by TSID and user id; if none is found the field stays empty.
        TradeAccount mainAccount = TradeAccountManager.getInstance().getAccountService().findTradeAccount(tsid, account);

        if (mainAccount == null) {
            return;
        }

        // 如果沒 CA，就到此為止……
        if (!mainAccount.hasCA()) {
            return;
        }

        // 如果有 CA 但沒有 CAAccData，就顯示「無 CA」
        if (mainAccount.getCAAccData() == null) {
            mCAValidateTextView.setText(AppResources.StringRes.no_ca);
            return;
        }

        // Turns off the notice-message flag on the shared CertCenter before asking for the
        // certificate status.
        CertCenter.getInstance().setShowNoticeMsg(false);

        // 如果有 CA ，就取得效期
        CertCenter.getInstance().getCertStatus(mainAccount, true, new ICertOperationResultCallback() {

            @Override
            public void onComplete(TradeAccount account, final ICertOperationResult cor) {

                // The result is stored on the item tagged on the main row when the callback runs,
                // so a later showAccounts can show it without a new request.
                LoginItem accountItem = (LoginItem) mAccountLayout.getTag();
                accountItem.setCertResult(cor);

                // A null result leaves the field as it was reset above.
                if (cor == null) {
                    return;
                }

                // The text view is not touched inside the callback itself; the update is posted to
                // the main thread.
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {

                        showCertResult(cor);

                    }
                });
            }

        });
    }

    /**
     * 顯示 Cert 結果，有效的顯示淺色，不然就顯示深色
     */
    private void showCertResult(ICertOperationResult cor) {
        mCAValidateTextView.setText(cor.resultMsg());

        // NOERROR uses the same light grey as the reset in showAccountInfo; every other result
        // code uses the darker colour.
        if (cor.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
            mCAValidateTextView.setTextColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.color_default_FFB3B3B3));
        } else {
            mCAValidateTextView.setTextColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.color_default_33));
        }
    }

    @Override
    public void showProgress() {
        // Covers the screen while the presenter is working.
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        mLoadingView.setVisibility(GONE);
        // Hiding progress also leaves delete mode, and setDeleteMode(false) in turn calls
        // mPresenter.refresh().
        setDeleteMode(false);
    }

    ////////////////////////////////////////////////////////

    @Override
    public void onMatchReportNotificationClick(PushMsgType notification) {
        // A match-report notification click leaves delete mode, which also unregisters this
        // listener, and then leaves the screen.
        setDeleteMode(false);
        goBack();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getViewID() {
        // Fixed id string this view reports through getViewID.
        return "TRADE_ACC_XT_ACCOUNT_LIST_VIEW";
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        return true;
    }
    //////////////////////////////////////////////////////////////////
}
