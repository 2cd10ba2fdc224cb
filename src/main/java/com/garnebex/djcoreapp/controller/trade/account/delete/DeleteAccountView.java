/*
 * Hosts the account-deletion screen: a title bar, a RecyclerView backed by AccountListAdapter and
 * a DeleteAccountPresenter that feeds it accounts. setData registers a match-report listener and
 * loads the list, and recycle unregisters that listener. Delete taps are only collected in the
 * adapter. Once the user confirms the right title button's dialog, the presenter deletes them, and
 * hideLoading then closes the screen through the controller.
 */
package com.garnebex.djcoreapp.controller.trade.account.delete;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccControllerImpl;
import com.garnebex.djcoreapp.controller.trade.account.ViewContainer;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import java.util.List;

public class DeleteAccountView extends FrameLayout implements KeyEventListener, DeleteAccountContract.View2, ViewContainer {

    private DeleteAccountContract.Presenter mPresenter = null;
    private TradeAccControllerImpl mViewController = null;

    private View mLoadingView;
    private AccountListAdapter mListAdapter;
    private TitleBar mTitleBar;

    /**
     * The presenter is created before the layout is inflated, but it only calls back into this
     * view from loadAccounts and deleteAccounts, which run after initViews.
     */
    public DeleteAccountView(Context context, TradeAccControllerImpl controller) {
        super(context, null);
        mViewController = controller;
        mPresenter = createPresenter(this);
        inflate(context, AppResources.LayoutRes.layout_trade_account_delete_account, this);
        initViews();
    }

    private DeleteAccountContract.Presenter createPresenter(DeleteAccountContract.View2 view) {
        return new DeleteAccountPresenter(view);
    }

    private void initViews() {
        setupTitleBar();
        setupList();
        // showLoading and hideLoading rely on this view being found in the inflated layout.
        mLoadingView = findViewById(AppResources.IdRes.id_common_loading_rootLayout);
    }

    private void setupTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.setTitle(AppResources.StringRes.string_trade_account_deleteSubAccount);
        // The left text button closes without deleting; the right one asks for confirmation first.
        mTitleBar.showTextButtons();

        mTitleBar.setLeftTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });

        mTitleBar.setRightTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeleteConfirm();
            }
        });
    }

    /**
     * Confirming sends the adapter's collected deleted list as it is; cancelling leaves it
     * unchanged, so later taps add to it.
     */
    private void showDeleteConfirm() {
        DialogFactory.getInstance().createTitleMessageCancelDialogAlt(getContext())
                .setMessageRes(AppResources.StringRes.string_trade_account_confirm_delete_accounts).setConfirmClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteAccounts(mListAdapter.getDeletedAccountList());
            }
        }).apply();
    }

    private void setupList() {
        mListAdapter = new AccountListAdapter(getContext());
        mListAdapter.setChangeListener(new AccountListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(LoginInfo account) {
                // The right button becomes enabled after a row is deleted; showAccounts disables
                // it again each time a list is shown.
                mTitleBar.setRightTextEnabled(true);
            }
        });

        RecyclerView recyclerView = findViewById(AppResources.IdRes.id_trade_acc_deleteAccountRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mListAdapter);
    }

    private void closeView() {
        mViewController.release();
    }

    /**
     * Key down is never consumed; back is handled on key up instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed, but the screen closes only when the presenter reports no
        // deletion in progress, so a running deletion keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPresenter.handleBack())
                closeView();

            return true;
        }
        return false;
    }


    @Override
    public void setData(Object obj) {
        // Paired with removeListener in recycle; loading the accounts here fills the list each
        // time data is set.
        MatchReportCallbacks.addListener(notificationCallback);

        mPresenter.loadAccounts();
    }

    @Override
    public void recycle() {
        MatchReportCallbacks.removeListener(notificationCallback);
    }

    private MatchReportCallbacks.MatchReportListener notificationCallback = new MatchReportCallbacks.MatchReportListener() {
        @Override
        public void onMatchReportNotificationClick(PushMsgType messageType) {
            // Tapping a match-report notification closes this screen.
            closeView();
        }

        @Override
        public boolean onMatchReportShowLeaveDialog() {
            return true;
        }
    };

    @Override
    public void showAccounts(List<LoginInfo> accountList) {
        // Disabled until the user deletes a row from the newly shown list.
        mTitleBar.setRightTextEnabled(false);
        mListAdapter.setAccountList(accountList);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the screen, so it ends the screen's work both after a finished deletion and when
     * nothing was chosen.
     */
    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        closeView();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getViewID() {
        return "TRADE_ACC_DELETE_ACCOUNT";
    }

}
