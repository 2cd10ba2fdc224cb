/*
 * Feeds a RecyclerView one row per TradeAccount of the selected login, each showing the account's
 * display AID and an optional password-change link. updateAccountStatus looks up the login's
 * account data through TradeAccountManager and takes its account list. setShowChangePassword sets
 * whether the link is visible. The caller must call notifyDataSetChanged after either of these,
 * because neither refreshes rows itself.
 */
package com.garnebex.djcoreapp.controller.trade.accountdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;

import java.util.ArrayList;
import java.util.List;

public class AccountStatusAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and is replaced by the list from the account data, not copied, so it may become
     * null; getItemCount allows for that.
     */
    private List<TradeAccount> mAccStatusList = new ArrayList<>();
    private boolean mIsShowChangePassword;
    private TradeAccountManager mTradeAccountManager;
    private LayoutInflater mInflater;
    /**
     * Shared by every holder as the click listener of the modify-password text.
     */
    private View.OnClickListener mModifyPasswordClickListener;

    public AccountStatusAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTradeAccountManager = TradeAccountManager.getInstance();
    }

    public void updateAccountStatus(LoginInfo loginParam) {
        UserAccountData accountData = mTradeAccountManager.getAccountService().getAccountData(loginParam);
        // When no account data is found, the previous list is kept unchanged.
        if (accountData != null) {
            mAccStatusList = accountData.getAccounts();
        }
    }

    public void setShowChangePassword(boolean showChangePassword) {
        mIsShowChangePassword = showChangePassword;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind happens on it.
        return mAccStatusList == null ? 0 : mAccStatusList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemViewHolder((AccountStatusViewHolder) viewHolder, i);
    }

    public AccountStatusViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(AppResources.LayoutRes.layout_trade_account_detail_list_item, viewGroup, false);
        return new AccountStatusViewHolder(view, mModifyPasswordClickListener);
    }

    public void bindItemViewHolder(AccountStatusViewHolder holder, int i) {
        holder.bind(mAccStatusList.get(i), i, mIsShowChangePassword);
    }

    /**
     * Each holder stores its row position as the tag of the modify-password text, so one shared
     * click listener can tell which row was tapped.
     */
    static class AccountStatusViewHolder extends RecyclerView.ViewHolder {
        private TextView mAccountTextView;
        private TextView mModifyPasswordTextView;

        public AccountStatusViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            mAccountTextView = itemView.findViewById(AppResources.IdRes.id_trade_status_account_accountTextView);
            mModifyPasswordTextView = itemView.findViewById(AppResources.IdRes.id_trade_status_account_modifyPasswordTextView);
            mModifyPasswordTextView.setOnClickListener(onClickListener);
        }

        public void bind(TradeAccount tradeAccount, int position, boolean isShowChangePassword) {
            mAccountTextView.setText(tradeAccount.getDisplayAID());
            mModifyPasswordTextView.setTag(position);
            // The same flag applies to every row; it is either visible on all rows or hidden on
            // all rows.
            mModifyPasswordTextView.setVisibility(isShowChangePassword ? View.VISIBLE: View.GONE);
        }

    }


}
