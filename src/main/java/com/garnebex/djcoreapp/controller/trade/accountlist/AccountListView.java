/*
 * Base view for a trade account list page. It inflates the layout, creates its presenter through a
 * subclass hook, and wires an AccountListAdapter whose row taps come back here. Tapping an account
 * opens its detail page when logged in, or otherwise picks a login route by account kind. Tapping
 * the add row opens broker or group selection, depending on the presenter's account type. refresh
 * asks the presenter to reload, and the presenter answers through showAccounts.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.accountdetail.AccountDetailView;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeLoginKey;
import com.garnebex.djcoreapp.controller.trade.account.login.spinner.LoginDialog;

import java.util.List;

public abstract class AccountListView implements AccountListContract.AccountView {
    protected ViewController mViewController;
    protected Context mContext;
    protected AccountListContract.AccountPresenter mPresenter;

    protected RecyclerView mRecyclerView;
    protected View mLoadingView;
    protected AccountListAdapter mListAdapter;

    protected View mContentView;
    protected TextView mAddAccountTextView;

    public AccountListView(Context pContext, ViewGroup pParent, ViewController pViewController) {
        mContext = pContext;
        mViewController = pViewController;
        // The content view is inflated before createPresenter and initViews, which look up child
        // views in it.
        mContentView = LayoutInflater.from(mContext).inflate(getLayoutId(), pParent, false);

        // createPresenter and initAddAccountView are called from this constructor, so in a
        // subclass they run before that subclass's own field initializers.
        mPresenter = createPresenter(this);
        initViews(mContext, mContentView);
    }

    protected int getLayoutId() {
        return AppResources.LayoutRes.layout_trade_account_list;
    }

    protected void initViews(Context pContext, View pRoot) {
        initRecyclerView(pContext, pRoot);

        mAddAccountTextView = pRoot.findViewById(AppResources.IdRes.id_trade_account_addAccountTextView);
        initAddAccountView(mAddAccountTextView);

        mLoadingView = pRoot.findViewById(AppResources.IdRes.id_common_loading_rootLayout);
    }

    protected abstract void initAddAccountView(TextView pAddTextView);

    private void initRecyclerView(Context pContext, View pRoot) {
        mListAdapter = new AccountListAdapter(pContext);
        // The listener fields are initialized before the constructor body runs, so the adapter
        // receives non-null listeners here.
        mListAdapter.setItemClickListener(mItemClickListener);
        mListAdapter.setAddAccountClickListener(mAddAccountClickListener);
        mRecyclerView = pRoot.findViewById(AppResources.IdRes.id_trade_account_list_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(pContext));
        mRecyclerView.setAdapter(mListAdapter);
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row views carry their item as tag. By default only LoginItem tags are acted on;
            // subclasses may override onItemClick to handle other items.
            onItemClick(v.getTag());
        }
    };

    protected void onItemClick(Object tag) {
        if (tag instanceof LoginItem) {
            onLoginItemClick((LoginItem) tag);
        }
    }

    protected void onLoginItemClick(LoginItem loginItem) {
        LoginInfo loginInfo = loginItem.getLoginParam();

        // For an account that is not logged in, there are three routes. A simulated system-trade
        // account connects at once through the presenter, any other simulated account opens the
        // login dialog, and a real account opens the trade login page. For example, a sim account
        // whose TSID matches SYSTRADE goes straight to connectAccount, and its row shows progress.
        if (loginInfo.mIsLogined) { //已登入 開帳號詳細頁
            openAccountDetail(loginInfo);
        } else {
            //模擬下單帳號
            if (TradeAccountManager.getInstance().isSimAccount(loginInfo)) {
                if (TradeSystem.SYSTRADE.matchesId(loginInfo.mTSID)) {
                    mPresenter.connectAccount(loginItem);
                } else {
                    openCertLogin(loginInfo);
                }
            } else {
                openTradeLogin(loginInfo);
            }
        }
    }

    private void openAccountDetail(LoginInfo loginInfo) {
        String key = null;
        int type = 2;
        //模擬下單帳號
        if (TradeAccountManager.getInstance().isSimAccount(loginInfo)) {
            key = "TRADE_ACC_DETAIL_SIM";
        } else {
            key = "TRADE_ACC_DETAIL_REAL";
        }

        AccountDetailView.Params2 params = new AccountDetailView.Params2(key, type);
        params.loginParam = loginInfo;
        mViewController.removeAttachView(params);
    }

    private void openCertLogin(LoginInfo loginInfo) {
        LoginDialog.LoginDialogParams params = new LoginDialog.LoginDialogParams();
        params.loginParam = loginInfo;
        LoginDialog dialog = new LoginDialog(mContext, params);
        dialog.dismissSafely();
    }

    protected void openTradeLogin(LoginInfo loginInfo) {
        TradeLoginKey loginItem = new TradeLoginKey(loginInfo.mTSID, 2);
        loginItem.mLoginParam = loginInfo;
        mViewController.removeAttachView(loginItem);
    }

    private View.OnClickListener mAddAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountType accountType = mPresenter.getAccountType();

            // Account types other than real and simulated do nothing.
            if (AccountType.RealAccount == accountType) {
                mViewController.addAnimation("TRADE_ACC_SELECT_BROKER", null);
            } else if (AccountType.SimAccount == accountType) {
                mViewController.addAnimation("TRADE_ACC_SELECT_GROUP", null);
            }
        }
    };

    public View getContentView() {
        return mContentView;
    }

    public void onStart() {
        mPresenter.onStart();

        // refresh runs after the presenter's onStart, so any state that onStart sets up is in
        // place before data loads.
        refresh();
    }

    public void onStop() {
        mPresenter.onStop();
    }

    public void refresh() {
        mPresenter.updateView();
    }

    /**
     * The loading view is hidden once accounts are shown, and this class never shows it again.
     */
    protected void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    public void show() {
        mContentView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mContentView.setVisibility(View.GONE);
    }

    public void setDeleteMode(boolean isDeleteMode) {
        // The add-account text is hidden in delete mode, and the adapter's delete list is cleared
        // on each switch. Rebinding all rows applies the new mode to every holder.
        mAddAccountTextView.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
        mListAdapter.setDeleteMode(isDeleteMode);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Live list from the adapter, valid until delete mode is set again.
     */
    public List<LoginInfo> getDeletedList() {
        return mListAdapter.getDeleteList();
    }

    public void setDeleteListener(AccountListAdapter.AccountDeleteListener pListener) {
        mListAdapter.setChangeListener(pListener);
    }

    //--- AccountPresenter

    protected abstract AccountListContract.AccountPresenter createPresenter(AccountListContract.AccountView pView);

    //--- AccountView

    @Override
    public void showAccounts(List<ItemType> accountList, boolean isShowAddAccountTextView) {
        hideLoading();
        mListAdapter.setAccountDataList(accountList);
        mListAdapter.notifyDataSetChanged();

        // The presenter passes true here only when its data is not empty.
        mAddAccountTextView.setVisibility(isShowAddAccountTextView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyDataChanged() {
        mListAdapter.notifyDataSetChanged();
    }
}
